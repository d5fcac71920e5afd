/* Stand-in for Embedded CDT's OpenOCD debugging UI, which no reachable registry serves. */
package org.eclipse.embedcdt.debug.gdbjtag.openocd.ui;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/** Asks whether to erase the flash of the target the OpenOCD launch configuration names. */
public class FlashEraseDialog extends MessageDialog {
	public FlashEraseDialog(Shell shell, ILaunchConfigurationWorkingCopy configuration) {
		super(shell, "Flash Erase", null, "Erase the flash of the target of " + configuration.getName() + "?",
				QUESTION, 0, "OK", "Cancel");
	}
}
