/*
 * Opens LivePeripheralSettingDialog for the project returned by Common.getCurrentProject and hands
 * it the view's live data model. The parent shell is the active workbench window's, or null when
 * there is none. With no current project nothing opens, and any exception raised while opening is
 * logged rather than passed on.
 */
package org.talvevan.ide.tools.liveperipheral.action;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.liveperipheral.Common;
import org.talvevan.ide.tools.liveperipheral.dialog.LivePeripheralSettingDialog;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralView;
import org.talvevan.ide.tools.logging.Logging;

public class SettingAction extends Action {

	/**
	 * Used only to get the data model when the dialog is built.
	 */
	private LivePeripheralView view;

	ImageDescriptor icon_descriptor = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").getEntry("icons/settings.gif"));

	public SettingAction(LivePeripheralView view) {
		setText("Live Peripheral Settings");
		setToolTipText("Live Peripheral Settings");
		setDisabledImageDescriptor(icon_descriptor);
		setImageDescriptor(icon_descriptor);

		this.view = view;
	}

	@Override
	public void run() {
		try {
			Shell parentShell = null;
			IWorkbenchWindow workwindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (workwindow != null)
				parentShell = workwindow.getShell();

			// The project comes from Common, not from the view's project state.
			IProject project = Common.getCurrentProject();
			if (project != null) {
				LivePeripheralSettingDialog lwDialog = new LivePeripheralSettingDialog(view.getDataModel(), project);
				lwDialog.openChooseFileShell(parentShell);
			}
		} catch (Exception e) {
			// The log entry uses the exception's own message, which may be null.
			Logging.logError(e.getMessage(), e, "org.talvevan.ide.tools.liveperipheral");
		}
	}

}
