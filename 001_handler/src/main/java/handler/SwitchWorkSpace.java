/*
 * Lets the user choose a workspace directory and then restarts the workbench. The choice is made
 * in the IDE's workspace chooser dialog; cancelling leaves the current workspace and session as
 * they are.
 */
package handler;

import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.ui.internal.ide.ChooseWorkspaceDialog;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.talvevan.ide.tools.logging.Logging;

public class SwitchWorkSpace implements IIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
		//Choose a workspace directory
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		ChooseWorkspaceData launchData = new ChooseWorkspaceData("");
		ChooseWorkspaceDialog wsdialog = new ChooseWorkspaceDialog(shell, launchData, true, false);
		int result = wsdialog.open();

		// Only OK leads to the logging and restart; any other result ends the action without
		// changes.
		if (result == IDialogConstants.OK_ID) {
			// The dialog records the chosen path in the launchData it was given, so the selection
			// is read from that same object after open returns.
			String selectedPath = launchData.getSelection();
			Logging.logInfo("[LOG] Selected workspace: " + selectedPath, "");
			// The chosen path goes first among the recent workspaces of the configuration area,
			// where the restart (ide.sh) reads the workspace it opens.
			launchData.writePersistedData();

			// 重启 Eclipse 以加载新的工作区路径
			PlatformUI.getWorkbench().restart();
		}
	}
}
