/*
 * Flips the "autoupdate" property of the node selected in the current tab, redraws that node, and
 * asks the view to sync the auto-update favorites. For registers, the new flag decides whether the
 * view's data model adds the register to its live watch items or removes it. Nodes that are not
 * registers only get the flip and the refresh.
 */
package org.talvevan.ide.tools.liveperipheral.action;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.talvevan.ide.tools.liveperipheral.model.Register;
import org.talvevan.ide.tools.liveperipheral.model.TreeNode;
import org.talvevan.ide.tools.liveperipheral.state.Properties;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralTabInfo;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralView;

public class ToggleLiveWatchAction extends Action {

	public static final String ACTION_LABEL_TOGGLE_LIVE = "Toggle Live Watch";
	Image image_icon = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").getEntry("icons/liveperipheral.png")).createImage();
	private LivePeripheralView view;

	public ToggleLiveWatchAction(final LivePeripheralView view) {
		this.view = view;

		setText(ACTION_LABEL_TOGGLE_LIVE);
		ImageDescriptor icon_descriptor = ImageDescriptor.createFromImageData(image_icon.getImageData());
		image_icon.dispose();
		setDisabledImageDescriptor(icon_descriptor);
		setImageDescriptor(icon_descriptor);
	}

	@Override
	public void run() {
		LivePeripheralTabInfo tabInfo = view.getRegisterTabs().getTabInfo(null);
		if (tabInfo != null) {
			TreeNode selectedNode = tabInfo.getViewer().getActiveNode();
			if (selectedNode != null) {
				Properties properties = view.getProjectState().getProperties();

				// toggle state
				properties.setProperty(selectedNode, "autoupdate", !properties.getProperty(selectedNode, "autoupdate", false));

				// Read again so that the check below sees the value just written.
				properties = view.getProjectState().getProperties();

				// update tab in which the entry was toggled
				view.getRegisterTabs().updateNode(null, selectedNode);

				// Runs after the node update, so the favorites follow the new flag.
				view.syncAutoUpdateFavorites();

				// 手动切换LiveWatch的情况：需要通过 view.getDataModel() 来更改
				if (selectedNode instanceof Register) {
					Register reg = (Register) selectedNode;
					// Uses the same default as above; a flag going from false to true leads to
					// addWatchItem.
					boolean is_live = properties.getProperty(selectedNode, "autoupdate", false);
					if (is_live) {
						view.getDataModel().addWatchItem(reg);
					}
					else {
						view.getDataModel().removeWatchItem(reg);
					}

				}
			}
		}
	}
}
