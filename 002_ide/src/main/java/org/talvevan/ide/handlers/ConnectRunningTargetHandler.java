/*
 * Starts a debug session against an already running target. It takes the active Launch Bar
 * configuration, checks that its type is one of the two allowed identifiers, and launches it in
 * "attach" mode. Each failure before the launch shows an error dialog on the active window's shell
 * and returns without launching. The handler always returns null.
 */
package org.talvevan.ide.handlers;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Handler for connecting to a running OpenOCD or J-Link target.
 * Launches the active Launch Bar configuration in "attach" mode.
 *
 */
public class ConnectRunningTargetHandler extends AbstractHandler {

	// OpenOCD and J-Link launch configuration type identifiers (supported types)
	private static final String OPENOCD_LAUNCH_TYPE =
			"ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType";
	/**
	 * Type identifiers are compared by exact string equality with the configuration type's
	 * identifier.
	 */
	private static final String JLINK_LAUNCH_TYPE =
			"ilg.gnumcueclipse.debug.gdbjtag.jlink.launchConfigurationType";

	@Override
	public Object execute(ExecutionEvent event) {
		IWorkbenchWindow window =
				PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Without a window or shell no dialog can be shown, so the handler returns silently.
		if (window == null || window.getShell() == null) {
			return null;
		}

		// Get Launch Bar manager
		ILaunchBarManager launchBarManager =
				CDebugCorePlugin.getService(ILaunchBarManager.class);
		if (launchBarManager == null) {
			MessageDialog.openError(
					window.getShell(),
					"Error",
					"Launch Bar service is not available.");
			return null;
		}

		// Get active launch configuration from Launch Bar
		ILaunchConfiguration config;
		try {
			config = launchBarManager.getActiveLaunchConfiguration();
		} catch (CoreException e) {
			// The failure is passed to the StatusManager and also shown to the user, with the
			// exception message appended.
			StatusManager.getManager().handle(e,
					"Failed to get active launch configuration.");
			MessageDialog.openError(
					window.getShell(),
					"Error",
					"Unable to retrieve the active launch configuration.\n"
							+ e.getMessage());
			return null;
		}

		// getActiveLaunchConfiguration can return null without throwing when nothing is selected.
		if (config == null) {
			// No configuration available - show error
			MessageDialog.openError(
					window.getShell(),
					"No Launch Configuration",
					"No launch configuration is selected in the Launch Bar.\n"
							+ "Please select or create a valid OpenOCD or J-Link debug configuration.");
			return null;
		}

		// Check if the launch configuration is supported (OpenOCD or J-Link only)
		try {
			String typeId = config.getType().getIdentifier();
			boolean isSupported = OPENOCD_LAUNCH_TYPE.equals(typeId)
					|| JLINK_LAUNCH_TYPE.equals(typeId);

			if (!isSupported) {
				MessageDialog.openError(
						window.getShell(),
						"Unsupported Debug Interface",
						"Connect to Running Target is only supported for OpenOCD and J-Link.\n"
								+ "Please select an OpenOCD or J-Link debug configuration in the Launch Bar.");
				return null;
			}
		} catch (CoreException e) {
			// When reading the type throws, the error is logged and shown, and nothing is
			// launched.
			Logging.logError("Exception occurred", e, "");
			MessageDialog.openError(
					window.getShell(),
					"Error",
					"Unable to determine the launch configuration type.\n"
							+ e.getMessage());
			return null;
		}

		// Attach to running target using the selected launch configuration
		DebugUITools.launch(config, "attach"); //$NON-NLS-1$

		return null;
	}

}
