/*
 * Removes the selected node from the favorites group shown in the current tab. Afterwards it
 * either refreshes that tab or, when the group's list is empty, closes the tab and deletes the
 * list. If the node is present only because a parent path is in the list, the user is asked to
 * remove that parent instead. On the "Live" tab, removing a register also clears its autoupdate
 * flag and drops it from the live watch items.
 */
package org.talvevan.ide.tools.liveperipheral.action;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.talvevan.ide.tools.liveperipheral.model.Register;
import org.talvevan.ide.tools.liveperipheral.model.TreeNode;
import org.talvevan.ide.tools.liveperipheral.state.Favorites;
import org.talvevan.ide.tools.liveperipheral.state.Properties;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralTabInfo;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralView;

public class RemoveAction extends Action {
	public static final String ACTION_LABEL_REMOVE_AS_FAVORITE = "Remove";
	Image image_icon = ImageDescriptor
			.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").getEntry("icons/dlcl16/rem_co.gif")).createImage();
	private LivePeripheralView view;

	public RemoveAction(final LivePeripheralView view) {
		this.view = view;

		setDisabledImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		setImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		image_icon.dispose();
		setText(ACTION_LABEL_REMOVE_AS_FAVORITE);
	}

	@Override
	public void run() {

		LivePeripheralTabInfo tabInfo = view.getRegisterTabs().getTabInfo(null);
		// The main tab is not a favorites group and is skipped. Below, the tab id doubles as the
		// favorites list id.
		if (tabInfo != null && !"main_tab".equals(tabInfo.getId())) {
			TreeNode selectedNode = tabInfo.getViewer().getActiveNode();
			if (selectedNode != null) {
				Favorites favoritesState = view.getProjectState().getFavorites();
				List<String> favoList = favoritesState.getFavorites(tabInfo.getId());
				// A tab with no matching favorites list leaves everything unchanged.
				if (favoList != null) {

					// is this register a (indirect) favorite by a parent group ?
					String ancestor = Favorites.findAncestor(selectedNode.getPath(), favoList);
					Properties properties = view.getProjectState().getProperties();

					if (ancestor != null) {
						String msg = "'" + selectedNode.getPath() + "' is indirectly added by parent group '" + ancestor
								+ "'.\n\nConfirm removal of parent group '" + ancestor + "'?";
						// Declining the confirm leaves the list as it is and skips the steps after
						// this branch.
						if (MessageDialog.openConfirm(view.getViewSite().getShell(), ACTION_LABEL_REMOVE_AS_FAVORITE, msg)) {
							favoritesState.remove(ancestor, tabInfo.getId());
						} else {
							return;
						}
					} else {

						// remove the selected node from the group
						favoritesState.remove(selectedNode.getPath(), tabInfo.getId());
					}

					// 手动切换live watch时
					if ("Live".equals(tabInfo.getId()) && selectedNode instanceof Register) {
						Register reg = (Register) selectedNode;

						// A missing flag counts as true here, so a register that was never toggled
						// is treated as live and gets switched off.
						boolean is_live = properties.getProperty(selectedNode, "autoupdate", true);
						if (is_live) {

							properties.setProperty(selectedNode, "autoupdate", false);

							// 删除 live watch 列表
							view.getDataModel().removeWatchItem(reg);
						}
					}

					// if no more favorites exist (for the favorites tab), remove the entire group
					if (favoList.size() <= 0) {
						// The tab is disposed first, then the list is deleted from the project's
						// favorites state.
						view.disposeFavoritesTab(tabInfo.getId());
						view.getProjectState().getFavorites().deleteList(tabInfo.getId());
					} else {

						// otherwise simply refresh the content and keep the list
						view.getRegisterTabs().refreshTab(tabInfo.getId());
					}
				}
			}
		}
	}

}
