/*
 * Opens a workbench new-wizard, looked up by a fixed ID, in a dialog when this intro (welcome
 * page) action runs. The descriptor found in the new-wizard registry creates the wizard, and a
 * WizardDialog on the active shell hosts it. A missing registration prints to stderr and returns,
 * and any other exception is logged.
 */
package handler;

import java.util.Properties;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.talvevan.ide.tools.logging.Logging;

public class CreateNpkPackage implements IIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		try {
			IWizardDescriptor newWizardAction = workbench.getNewWizardRegistry()
					.findWizard("myplugintest.wizards.PackageWizard");
			// findWizard yields null when no wizard carries that ID, so returning here keeps
			// createWizard from being called on null.
			if (newWizardAction == null) {
				System.err.println("找不到ID为myplugintest.wizards.PackageWizard的向导");
				return;
			}
			IWorkbenchWizard wizard = newWizardAction.createWizard();
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			// create() builds the dialog's controls so that open() can then show the wizard pages.
			dialog.create();
			dialog.open();
		} catch (Exception e) {
			Logging.logError("Exception occurred", e, "");
		}
	}

}
