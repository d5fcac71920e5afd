/*
 * Supplies tree content to a JFace viewer whose input is either the whole register model or a
 * FavoritesModel. inputChanged records the input, and getChildren uses it to decide whether to
 * return every child or only the children on a favorite branch. In both cases getElements starts
 * at the invisible root.
 */
package org.talvevan.ide.tools.liveperipheral.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.talvevan.ide.tools.liveperipheral.model.RegisterModel;
import org.talvevan.ide.tools.liveperipheral.model.TreeNode;

public class ContentProvider implements IStructuredContentProvider, ITreeContentProvider {
	private Object currentInput = null;
	@Override
	public Object[] getElements(Object treeNode) {
		if (treeNode instanceof RegisterModel model) {
			return model.getInvisibleRoot().getChildren().toArray();
		}
		else if (treeNode instanceof FavoritesModel model) {
			return getChildren(((FavoritesModel) model).getRegisterModel().getInvisibleRoot());
		}
		return getChildren(treeNode);
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// getChildren relies on this being set before the viewer asks for children; with any other
		// input it returns no children.
		currentInput = newInput;
	}

	@Override
	public Object[] getChildren(Object treeNode) {
		if(treeNode instanceof TreeNode) {
			if(currentInput instanceof RegisterModel) {
				return ((TreeNode)treeNode).getChildren().toArray();
			}
			else if(currentInput instanceof FavoritesModel) {
				FavoritesModel model = (FavoritesModel)currentInput;
				List<TreeNode> allNodes = ((TreeNode)treeNode).getChildren();
				ArrayList<TreeNode> favoritesNodes = new ArrayList<>();
				// Filtering applies at each level, so a node hidden here also hides its whole
				// subtree.
				for(TreeNode nodeToCheck : allNodes) {
					if(checkIfFavorite(nodeToCheck.getPath(), model.getFavorites())) {
						favoritesNodes.add(nodeToCheck);
					}
				}
				return favoritesNodes.toArray();
			}
		}
		return new Object[0];
	}
	
	boolean checkIfFavorite(String nodeToCheck, List<String> favorites) {
		for(String favorite : favorites) {
			if(checkIfFavorite(nodeToCheck, favorite)) return true;
		}
		return false;
	}
	
	// A node is shown if it is a favorite, lies below one, or is an ancestor of one
	boolean checkIfFavorite(String nodeToCheck, String favorite) {		
		Path favoritePath = new Path(favorite);
		Path nodeToCheckPath = new Path(nodeToCheck);
		if(favoritePath.isPrefixOf(nodeToCheckPath)) return true;
		if(nodeToCheckPath.isPrefixOf(favoritePath)) return true;
		return false;		
	}

	@Override
	public Object getParent(Object treeNode) {
		if(treeNode instanceof TreeNode) {
			return ((TreeNode)treeNode).getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object treeNode) {
		if(treeNode instanceof TreeNode) {
			return  ((TreeNode)treeNode).hasChildren();
		}
		return false;
	}

	public void initialize() {
		
	}

}
