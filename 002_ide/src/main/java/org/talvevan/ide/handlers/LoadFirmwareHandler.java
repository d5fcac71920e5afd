/*
 * Programs the target's flash with the active Launch Bar configuration, which must be of the
 * OpenOCD type and must start the GDB server. It works out which file would be flashed, asks for
 * confirmation when that file exceeds 16 MB, and then launches the configuration in "download"
 * mode. Dialogs give every early exit, and exceptions are logged through Logging.logError.
 */
package org.talvevan.ide.handlers;

import java.io.File;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.embedcdt.debug.gdbjtag.core.DebugUtils;
import org.eclipse.embedcdt.debug.gdbjtag.openocd.core.Configuration;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.logging.Logging;

public class LoadFirmwareHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		ILaunchBarManager launchBarManager =
				CDebugCorePlugin.getService(ILaunchBarManager.class);
		
		// Stays null if the Launch Bar service is missing or the lookup throws, which leads to the
		// "no configuration" dialog.
		ILaunchConfiguration config = null;
		try {
			if (launchBarManager != null) {
				config = launchBarManager.getActiveLaunchConfiguration();
			}
		} catch (CoreException e) {
            Logging.logError("Exception occurred", e, "");
		}

		IWorkbenchWindow window =
	            PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (config == null) {
			// No configuration available - show error
			MessageDialog.openError(
					window.getShell(),
					"Message",
					"No launch configuration is available for the current project in the Launch Bar. Please select or create a valid configuration.");
					
			return null;
		}
		
		// Check if the launch configuration is supported (only OpenOCD)
		try {
			// Only the exact OpenOCD type identifier passes; if reading the type throws, the error
			// is logged and shown, and nothing is launched.
			if (!config.getType().getIdentifier().equals("ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType")){  					//$NON-NLS-1$
				MessageDialog.openError(window.getShell(), "Start OpenOCD Required", "Flash Programming requires OpenOCD.\nPlease select an OpenOCD configuration in the Launch Bar.");
				return null;
			}
		} catch (CoreException e1) {
            Logging.logError("Exception occurred", e1, "");
			MessageDialog.openError(window.getShell(), "Message", "Error accessing launch configuration: " + e1.getMessage());
			return null;
		}
		
		try {
			// flash the project binary: default is true
			String flashFile = null;
			boolean useProjectBinaryForFlash =
				config.getAttribute("ilg.gnumcueclipse.debug.gdbjtag.openocd.doUseProjectBinaryForFlash",
						true);
			
			// flash a differentiated binary instead of the project binary: default is false
			boolean useFileForFlash =
				config.getAttribute("ilg.gnumcueclipse.debug.gdbjtag.openocd.doUseFileForFlash",
						false);
			
			// check that the configuration starts OpenOCD
			boolean fDoStartGdbServer = Configuration.getDoStartGdbServer(config);
			// The handler returns here whatever the user answers, so nothing is downloaded until
			// the setting is enabled.
			if (fDoStartGdbServer == false) {
				MessageDialog.openConfirm(window.getShell(),
						"Load Firmware Message", "OpenOCD not started in current debug config. Please enable it to load firmware.");
				return null;
			}
			
			// get the program path from the configuation
			if (useProjectBinaryForFlash) {
				try {
					// If this fails, flashFile stays null and the size check below is skipped.
					flashFile = CDebugUtils.getProgramName(config);
				} catch (CoreException err) {
		            Logging.logError("Exception occurred", err, "");
				}
			}
			
			// Get the flash file path from the configuation
			if (useFileForFlash) {
				// Checked after the project binary, so when both flags are set this file replaces
				// the project binary as flashFile.
				String flashFileName =
					config.getAttribute("ilg.gnumcueclipse.debug.gdbjtag.openocd.flashFileName",
							"");
				String path = flashFileName.trim();
				try {
					flashFile = DebugUtils.resolveAll(path, config.getAttributes());
				} catch (CoreException err) {
		            Logging.logError("Exception occurred", err, "");
				}
			}
			
			// The size check runs only for a resolved path naming an existing non-empty file. In
			// every other case the download starts without any prompt.
			if (flashFile != null) {
				File pathfile = new File(flashFile);
				if (pathfile.isFile() && pathfile.length() > 0) {
					// Get the file sizes to determine whether to open or not
					final long fileSize = pathfile.length();
					long maxFileSizeToOpenInBytes = 16777216L; // maximum size is 16MB

					// For example, 20,000,000 bytes exceeds 16,777,216, so the user is asked, and
					// declining cancels the download.
					if (fileSize > maxFileSizeToOpenInBytes) { //If the maximum size is exceeded
						boolean continueOpen = showConfirmDialog(fileSize);
						if (!continueOpen) {
							return null;
						}
					}
				}
			}
				
			// Upload the latest Flash files
			DebugUITools.launch(config, "download");  			//$NON-NLS-1$
		} catch (CoreException err) {
            // A failure reading the configuration attributes is logged and nothing is launched.
            Logging.logError("Exception occurred", err, "");
		}

		return null;
	}

	/**
	 * Returns false when no window is active, which cancels the download. The size is shown in
	 * whole megabytes rounded down, so 20,000,000 bytes shows as 19 MB.
	 */
	private static boolean showConfirmDialog(long fileSize) {
		IWorkbenchWindow window =
	            PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			return MessageDialog.openConfirm(window.getShell(),
					"Load Firmware Message", "The load firmware file size is " + fileSize / 1048576L + " MB. Do you want to continue opening the file?");
		}
		return false;
	}

}
