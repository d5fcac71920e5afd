/*
 * A toolbar push button that asks the shared RegisterModel instance to refresh; it keeps no
 * reference to the view passed to its constructor.
 */
package org.talvevan.ide.tools.liveperipheral.action;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.talvevan.ide.tools.liveperipheral.model.RegisterModel;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralView;

public class RefreshAction extends Action {

	Image image_icon = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").getEntry("icons/refresh.gif")).createImage();

	/**
	 * text becomes the action's label, and the same bundle icon is used for both the enabled and
	 * disabled states.
	 */
	public RefreshAction(String text, LivePeripheralView view) {
		super(text, Action.AS_PUSH_BUTTON);
		setDisabledImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		setImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		image_icon.dispose();
	}

	@Override
	public void run() {
		RegisterModel.getInstance().refresh();
	}

}
