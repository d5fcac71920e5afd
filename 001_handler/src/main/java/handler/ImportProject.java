/*
 * Starts an import wizard, found by a fixed ID in the workbench's import-wizard registry, when
 * this welcome page action runs. The descriptor instantiates the wizard and a WizardDialog on the
 * active shell displays it, first creating its controls and then opening. An unknown ID prints to
 * stderr and returns; any other exception is logged.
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

public class ImportProject implements IIntroAction {
	public void run(IIntroSite site, Properties params) {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		try {
			IWizardDescriptor importWizardAction = workbench.getImportWizardRegistry().findWizard("org.eclipse.ui.wizards.import.ExternalProject");
			// Without a registered wizard of that ID the descriptor is null, and the method
			// returns before calling createWizard on it.
			if (importWizardAction == null) {
			    System.err.println("找不到ID为org.eclipse.ui.wizards.import.ExternalProject的向导");
			    return;
			}
			IWorkbenchWizard wizard = importWizardAction.createWizard();
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			// Creating the dialog first builds its controls, which open() then shows.
			dialog.create();
			dialog.open();
		} catch (Exception e) {
			Logging.logError("Exception occurred", e, "");
	    }
    }
}
