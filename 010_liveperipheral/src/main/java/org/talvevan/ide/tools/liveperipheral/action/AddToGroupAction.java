/*
 * Adds the node selected in the current register tab to a favorites group the user picks in
 * FavoriteSelectionDialog. run gets the tab, its active node and the project's Favorites state. It
 * then either creates a new list and opens a new favorite tab for it, or appends to an existing
 * list and refreshes that list's tab. If there is no tab, no selection, the dialog is cancelled or
 * the id is empty, the action changes nothing.
 */
package org.talvevan.ide.tools.liveperipheral.action;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.talvevan.ide.tools.liveperipheral.dialog.FavoriteSelectionDialog;
import org.talvevan.ide.tools.liveperipheral.model.TreeNode;
import org.talvevan.ide.tools.liveperipheral.state.Favorites;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralTabInfo;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralView;

public class AddToGroupAction extends Action {

	public static final String ACTION_LABEL_ADD_AS_FAVORITE = "Add to Group";
	/**
	 * The image is created once per action instance from the plug-in bundle and serves as both the
	 * enabled and the disabled icon.
	 */
	Image image_icon = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral")
			.getEntry("icons/group.png")).createImage();
	private LivePeripheralView view;

	public AddToGroupAction(final LivePeripheralView view) {
		this.view = view;

		setText(ACTION_LABEL_ADD_AS_FAVORITE);
		setDisabledImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		setImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		image_icon.dispose();
	}

	@Override
	public void run() {

		// The tab is looked up with a null argument; a null result ends the action with no effect.
		LivePeripheralTabInfo tabInfo = view.getRegisterTabs().getTabInfo(null);
		if (tabInfo != null) {
			TreeNode selectedNode = tabInfo.getViewer().getActiveNode();
			if (selectedNode != null) {
				Favorites favoritesState = view.getProjectState().getFavorites();
				FavoriteSelectionDialog dlg = new FavoriteSelectionDialog(view.getViewSite().getShell(), selectedNode,
						favoritesState);

				// 0 is the OK return code of the dialog
				if (dlg.open() == 0) {
					String listId = dlg.getListId();
					// An empty list id leaves the favorites unchanged.
					if (!listId.isEmpty()) {

						List<String> list = favoritesState.getFavorites(listId);
						// A null list means no group with this id exists yet, so this path creates
						// one.
						if (list == null) {

							// create a new favorite
							if (favoritesState.createList(listId)) {
								// The node is added only when createList reports success. The new
								// tab uses the id as both its id and its title, and receives the
								// list that now holds the node's path.
								favoritesState.add(selectedNode.getPath(), listId);
								view.createFavoriteTab(listId, listId, favoritesState.getFavorites(listId));
							}
						} else {

							// add to existing favorite
							favoritesState.add(selectedNode.getPath(), listId);
							// Refreshes the tab whose id matches the group so that it shows the
							// added path.
							view.getRegisterTabs().refreshTab(listId);
						}
					}
				}
			}
		}
	}
}
