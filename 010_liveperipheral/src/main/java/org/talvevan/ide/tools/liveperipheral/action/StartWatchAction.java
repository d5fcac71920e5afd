/*
 * A toolbar button that toggles the live watch pause flag held by the view's LiveUpdater, swapping
 * its icon and text to show the next action. run reads the current flag, sets the button's look
 * for the state after the toggle, then writes the inverted flag back. setEnabled uses the flag
 * read at the last run to choose between two pause icons.
 */
package org.talvevan.ide.tools.liveperipheral.action;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralView;
import org.talvevan.ide.tools.liveperipheral.view.LiveUpdater;

public class StartWatchAction extends Action {

	private LivePeripheralView view;
	/**
	 * A copy of the model's pause flag as read at the start of the last run, before that run
	 * inverted it; it is false until run is first called.
	 */
	boolean pause = false;

	Image pause_icon = sharedIcon("icons/pause.png");
	Image pause_enabled_icon = sharedIcon("icons/play-pause.png");
	Image start_icon = sharedIcon("icons/start_livewatch.png");

	private static Image sharedIcon(String path) {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		String key = "org.talvevan.ide.tools.liveperipheral/" + path;
		Image image = registry.get(key);
		if (image == null) {
			registry.put(key, ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").getEntry(path)));
			image = registry.get(key);
		}
		return image;
	}

	public StartWatchAction(LivePeripheralView view) {
		setText("Supend Live Watch");
		setToolTipText("Supend Live Watch");
		setDisabledImageDescriptor(ImageDescriptor.createFromImage(pause_icon));
		setImageDescriptor(ImageDescriptor.createFromImage(pause_icon));

		this.view = view;
	}

	@Override
	public void run() {
		LiveUpdater dataModel = view.getDataModel();
		pause = dataModel.getLiveWatchPause();
		// If the model is paused now, it will be running after this call, so the button offers
		// suspending. Otherwise the button shows the start icon and offers starting.
		if (pause) {
			setDisabledImageDescriptor(ImageDescriptor.createFromImage(pause_icon));
			setImageDescriptor(ImageDescriptor.createFromImage(pause_icon));
			setText("Supend All Live Watch");
			setToolTipText("Supend All Live Watch");
		} else {
			setDisabledImageDescriptor(ImageDescriptor.createFromImage(start_icon));
			setImageDescriptor(ImageDescriptor.createFromImage(start_icon));
			setText("Start All Live Watch");
			setToolTipText("Start All Live Watch");
		}
		// The model is updated last, after the button's look is set.
		dataModel.setLiveWatchPause(!pause);
	}

	@Override
	public void setEnabled(boolean b) {

		// Icons are swapped only when the last run found the model paused; otherwise only the
		// enabled state changes.
		if (pause) {

			if (b) {
				setDisabledImageDescriptor(ImageDescriptor.createFromImage(pause_icon));
				setImageDescriptor(ImageDescriptor.createFromImage(pause_icon));
			} else {
				setDisabledImageDescriptor(ImageDescriptor.createFromImage(pause_enabled_icon));
				setImageDescriptor(ImageDescriptor.createFromImage(pause_enabled_icon));
			}
		}

		super.setEnabled(b);
	}
}
