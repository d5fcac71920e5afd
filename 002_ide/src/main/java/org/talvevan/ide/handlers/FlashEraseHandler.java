/*
 * Erases target flash through OpenOCD. It takes the active Launch Bar configuration and requires
 * the OpenOCD launch type. It then opens FlashEraseDialog on a working copy of that configuration
 * and launches the same working copy in "erase" mode only when the dialog closes with OK.
 */
package org.talvevan.ide.handlers;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.embedcdt.debug.gdbjtag.openocd.ui.FlashEraseDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class FlashEraseHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ILaunchBarManager launchBarManager =
				CDebugCorePlugin.getService(ILaunchBarManager.class);
		
		// Stays null if getActiveLaunchConfiguration throws, so that failure ends in the "no
		// configuration" dialog below.
		ILaunchConfiguration config = null;
		try {
			if (launchBarManager != null) {
				config = launchBarManager.getActiveLaunchConfiguration();
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (config == null) {
			// No configuration available - show error
			MessageDialog.openError(
					window.getShell(),
					"Flash Erase Error",
					"No launch configuration is available for the current project in the Launch Bar. "
							+ "Please select or create a valid configuration.");
			return null;
		}
		
		// Check if the launch configuration is supported (only OpenOCD)
		try {
			// Only the exact OpenOCD type identifier passes.
			if (!config.getType().getIdentifier().equals("ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType")){  					//$NON-NLS-1$
				MessageDialog.openError(window.getShell(), "Flash Erase Required", "Flash Erase requires OpenOCD.\nPlease select an OpenOCD configuration in the Launch Bar.");
				return null;
			}
		} catch (CoreException e1) {
			e1.printStackTrace();
			MessageDialog.openError(window.getShell(), "Flash Erase Error", "Error accessing launch configuration: " + e1.getMessage());
			return null;
		}
		
		try {
			// The dialog and the launch share one working copy, so whatever the dialog writes into
			// it is what the erase launch sees.
			ILaunchConfigurationWorkingCopy workingCopy = config.getWorkingCopy();
			FlashEraseDialog dialog=new FlashEraseDialog(window.getShell(),workingCopy);
			int result = dialog.open();
			// Cancel or closing the dialog launches nothing.
			if (result == Dialog.OK) {
				DebugUITools.launch(workingCopy, "erase"); //$NON-NLS-1$
			}	
		} catch (Exception err) {
			// Any exception from creating the working copy, running the dialog or launching is
			// reported here.
			MessageDialog.openError(
					window.getShell(),
					"Flash Erase Error",
					"Error accessing launch configuration: " + err.getMessage());
		}
		
		return null;
	}

}
