/*
 * Shows a new-wizard from the workbench's new-wizard registry when the welcome page triggers this
 * action. The wizard is found by a fixed ID, instantiated from its descriptor and hosted in a
 * WizardDialog parented on the active shell. An unregistered ID only prints a message to stderr,
 * and other exceptions are passed to Logging.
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

public class CreateProject implements IIntroAction {
    
    @Override
	public void run(IIntroSite site, Properties params) {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		try {
			IWizardDescriptor newWizardAction = workbench.getNewWizardRegistry().findWizard("myplugintest.wizards.SampleNewWizard");
			// A null descriptor means the ID is not registered, so returning here avoids a
			// NullPointerException on createWizard.
			if (newWizardAction == null) {
			    System.err.println("找不到ID为myplugintest.wizards.SampleNewWizard的向导");
			    return;
			}
			IWorkbenchWizard wizard = newWizardAction.createWizard();
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			// The dialog must be created before it is opened.
			dialog.create();
			dialog.open();
		} catch (Exception e) {
			Logging.logError("Exception occurred", e, "");
		}
	}


}
