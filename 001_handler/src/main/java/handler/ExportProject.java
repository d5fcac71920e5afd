/*
 * Starts an export wizard from the workbench's export-wizard registry as a welcome page action.
 * The registry lookup uses a fixed ID; the resulting descriptor creates the wizard, which is then
 * shown in a WizardDialog on the active shell. An absent wizard leads to a stderr message and an
 * early return, while other exceptions are logged.
 */
package handler;

import java.util.Properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.talvevan.ide.tools.logging.Logging;

public class ExportProject implements IIntroAction {
	public void run(IIntroSite site, Properties params) {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		try {
			IWizardDescriptor exportWizardAction = workbench.getExportWizardRegistry().findWizard("org.eclipse.ui.wizards.export.ZipFile");
			// The export registry returns null for an unknown ID, so the method stops before
			// createWizard is reached.
			if (exportWizardAction == null) {
			    System.err.println("找不到ID为org.eclipse.ui.wizards.export.ZipFile的向导");
			    return;
			}
			IWorkbenchWizard wizard = exportWizardAction.createWizard();
			ISelection selection = site.getWorkbenchWindow().getSelectionService().getSelection();
			wizard.init(workbench, selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			// create() must come before open() so the dialog's controls exist when it is shown.
			dialog.create();
			dialog.open();	
		} catch (Exception e) {
			Logging.logError("Exception occurred", e, "");
		}
    }
}
