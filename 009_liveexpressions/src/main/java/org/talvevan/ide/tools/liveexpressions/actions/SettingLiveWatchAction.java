/*
 * Opens the live-watch settings dialog for the current project, handing it the view's data model,
 * the project and the line plot view.
 */
package org.talvevan.ide.tools.liveexpressions.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.liveexpressions.Common;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;
import org.talvevan.ide.tools.liveexpressions.dialog.LiveWatchSettingDialog;

public class SettingLiveWatchAction extends Action
{
	Image image_icon;
	
	private LiveExpressionsView view;

	public SettingLiveWatchAction(LiveExpressionsView view)
	{
		image_icon = ImageDescriptor
				.createFromURL(Platform.getBundle(
						"org.talvevan.ide.tools.liveexpressions").getEntry("icons/settings.gif")).createImage();
		setText("Live Watch Settings"); //$NON-NLS-1$
		setToolTipText("Live Watch Settings"); //$NON-NLS-1$
		setDisabledImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		setImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		image_icon.dispose();
		this.view = view;
	}

	@Override
	public void run()
	{
		try
		{
			// The shell stays null when there is no active workbench window, and the dialog is
			// then opened with a null parent.
			Shell parentShell = null;
			IWorkbenchWindow workwindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (workwindow != null)
				parentShell = workwindow.getShell();

			// Retrieve the current selected project
			IProject project = Common.getCurrentProject();
			// Without a current project the action does nothing.
			if (project != null)
			{
				LiveWatchSettingDialog lwDialog = new LiveWatchSettingDialog(view.getDataModel(), project, view.getLineView());
				lwDialog.openChooseFileShell(parentShell);
			}
		}
		catch(Exception e)
		{
			// Any exception from building or opening the dialog is caught here, and only its
			// message is printed to standard output.
			System.out.println(e.getMessage());
		}
	}
}
