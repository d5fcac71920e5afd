/*
 * Toggles the data model's live-watch pause flag and swaps the toolbar icon and label to match.
 * run reads the current flag, updates the appearance and writes the flag's negation back, or warns
 * when the view holds no expressions. setEnabled chooses the pause-state icon from the flag that
 * run last read.
 */
package org.talvevan.ide.tools.liveexpressions.actions;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.LiveExpressions;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;

public class StartWatchAction extends Action
{
	/**
	 * Copy of the model's pause flag as read by the latest run, before it was toggled; setEnabled
	 * relies on it, and it stays false until run first executes.
	 */
	boolean pause = false;
	Image pause_icon;
	Image pause_enabled_icon;
	Image start_icon;
	private LiveExpressionsView view;

	public StartWatchAction(LiveExpressionsView view)
	{
		pause_icon = getSharedImage("icons/pause.png");
		pause_enabled_icon = getSharedImage("icons/play-pause.png");

		start_icon = getSharedImage("icons/start_livewatch.png");
		setText("Supend Live Watch"); //$NON-NLS-1$
		setToolTipText("Supend Live Watch"); //$NON-NLS-1$
		setDisabledImageDescriptor(ImageDescriptor.createFromImage(pause_icon));
		setImageDescriptor(ImageDescriptor.createFromImage(pause_icon));
		this.view = view;
		List<Expression> ecpressions = this.view.getExpressions();
		ecpressions.size();
	}

	@Override
	public void run()
	{
		List<Expression> ecpressions = this.view.getExpressions();
		LiveExpressions expre = this.view.getDataModel();
		if (ecpressions.size() > 0)
		{
			// When the model is paused, the next state is running, so the action shows the pause
			// icon and offers to suspend; when running, it shows the start icon and offers to
			// start.
			pause = expre.getLiveWatchPause();
			if (pause)
			{
				setDisabledImageDescriptor(ImageDescriptor.createFromImage(pause_icon));
				setImageDescriptor(ImageDescriptor.createFromImage(pause_icon));
				setText("Supend All Live Watch"); //$NON-NLS-1$
				setToolTipText("Supend All Live Watch"); //$NON-NLS-1$
			}
			else
			{
				setDisabledImageDescriptor(ImageDescriptor.createFromImage(start_icon));
				setImageDescriptor(ImageDescriptor.createFromImage(start_icon));
				setText("Start All Live Watch"); //$NON-NLS-1$
				setToolTipText("Start All Live Watch"); //$NON-NLS-1$
			}

			// Writing the negation after reading means each call flips the model flag, from paused
			// to running and back.
			expre.setLiveWatchPause(!pause);
		}
		else
		{

			// Retrieve the parentShell of the current windows :
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			Shell shell = window.getShell();

			// 弹出一个警告框，提示用户添加变量
			MessageDialog.openWarning(shell, "Warning", "Please add at least one variable first, as there are no variables available.");
			return;
		}

	}

	@Override
	public void setEnabled(boolean b)
	{
		// Only while the cached flag is true does enabling change the icon: enabled shows the
		// pause icon and disabled shows the play-pause icon; otherwise the current icons are kept.
		if (pause)
		{
			if (b)
			{
				setDisabledImageDescriptor(ImageDescriptor.createFromImage(pause_icon));
				setImageDescriptor(ImageDescriptor.createFromImage(pause_icon));
			}
			else
			{
				setDisabledImageDescriptor(ImageDescriptor.createFromImage(pause_enabled_icon));
				setImageDescriptor(ImageDescriptor.createFromImage(pause_enabled_icon));
			}
		}
		super.setEnabled(b);
	}

	/** The bundle's image at path, made once and kept in the JFace image registry. */
	static Image getSharedImage(String path)
	{
		ImageRegistry registry = JFaceResources.getImageRegistry();
		String key = "org.talvevan.ide.tools.liveexpressions/" + path; //$NON-NLS-1$
		Image image = registry.get(key);
		if (image == null)
		{
			registry.put(key, ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry(path)));
			image = registry.get(key);
		}
		return image;
	}
}
