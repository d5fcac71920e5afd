/*
 * Supplies the label text and icon for SettingModel elements in a JFace viewer. A null element,
 * and any other kind of element, gets no icon and null text. The icon is loaded once into the
 * public image field, reused by every later getImage call, and released by dispose.
 */
package org.talvevan.ide.importHandler;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.talvevan.ide.util.Const;

public class DebugInfoLabelProvider implements ILabelProvider {

	public Image image = null;

	@Override
	public Image getImage(Object element) {
		if (null == element) {
			return null;
		}
		if (element instanceof IResource) {

		} else if (element instanceof SettingModel) {
			// The image is created on the first SettingModel request and then shared, so each row
			// does not hold its own native SWT image handle.
			if (null == image) {
				InputStream resourceAsStream = getClass().getResourceAsStream("/icons/projectEditor.png");
				image = new Image(null, resourceAsStream);
				try {
					// The stream is closed once Image has read it. A failure to close is ignored
					// because the image has already been built.
					resourceAsStream.close();
				} catch (IOException e) {
				}
			}
			return image;
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		String text = null;
		if (element instanceof IResource) {

		} else if (element instanceof SettingModel) {
			text = Const.resource.getString("Project_Settings");
		}
		return text;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {
		if (null != image) {
			image.dispose();
			// Clearing the field makes a later getImage call load a fresh image rather than return
			// a disposed one.
			image = null;
		}
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false tells the viewer that no property change ever requires the label to be
		// recomputed.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

}
