/*
 * Keeps named lists of node paths, one list per tree context id, in a plain map that Gson can
 * serialize as part of the project state. A list must be created with createList before add stores
 * anything. remove prunes whole subtrees by path prefix. The static helpers test a path against
 * any list for an exact match or for an ancestor.
 */
package org.talvevan.ide.tools.liveperipheral.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.Path;

/**
 * Represents a set of favorites. Can be serialized to JSON.
 */
public class Favorites {
	
	Map<String, List<String>> fLists = new HashMap<>();

	public void add(String nodePath, String treeContextId) {
		// Adding to a list that was never created is silently ignored, and duplicate paths are
		// kept.
		List<String> favorites = fLists.get(treeContextId);
		if (favorites != null) {
			favorites.add(nodePath);
		}
	}

	/**
	 * Removes the given node and all favorites below it from the named list.
	 */
	public void remove(String nodePath, String treeContextId) {
		List<String> favorites = fLists.get(treeContextId);
		if (favorites != null) {
			List<String> obsolete = new ArrayList<>();
			for (String existingFav : favorites) {
				// Path compares whole segments, so removing A/B drops A/B and A/B/C but keeps
				// A/BC. Matches are collected first, because removing while iterating would throw
				// ConcurrentModificationException.
				if (!(new Path(nodePath).isPrefixOf(new Path(existingFav)))) {
					continue;
				}
				obsolete.add(existingFav);
			}
			for (String obs : obsolete) {
				favorites.remove(obs);
			}
		}
	}
	
	/**
	 * Adds a reference to a named list.
	 * @param listId name of the list to create
	 * @return false if a list with the given name already exists
	 */
	public boolean createList(String listId) {
		boolean ret = true;
		if (fLists.containsKey(listId)) {
			ret = false;
		} else {
			fLists.put(listId, new ArrayList<>());
		}
		return ret;
	}
	
	/**
	 * Removes a named list.
	 * @param listId name of the list to delete
	 */
	public void deleteList(String listId) {
		fLists.remove(listId);
	}

	/**
	 * Returns all existing favorites.
	 * 
	 * @return HashMap of all favorites
	 */
	public Map<String, List<String>> getFavorites() {
		// Returns the live map, so changes made by callers alter this state directly.
		return this.fLists;
	}

	/**
	 * Returns all favorites of the specified view.
	 * 
	 * @param viewName Name of the view to return the favorites for
	 * @return Favorites of the given view or null.
	 */
	public List<String> getFavorites(String viewName) {
		return fLists.get(viewName);
	}

	/**
	 * Checks if the given node is a favorite.
	 * 
	 * @param nodeToCheck fully qualified node name, e.g. MyRegGroup/1/2/MyReg[1]
	 * @param favorites a list of string representations of fully qualified
	 * node names to check against
	 * 
	 * @return true if the node is found in the favorites
	 */
	public static boolean isFavorite(String nodeToCheck, List<String> favorites) {
		for (String favorite : favorites) {
			if(favorite.equals(nodeToCheck)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks for an ancestor among a list of favorites for the given node. 
	 * 
	 * @param nodeToCheck fully qualified node name, e.g. MyRegGroup/1/2/MyReg[1]
	 * @param favorites a list of string representations of fully qualified
	 * node names to check against
	 * 
	 * @return a favorite being an ancestor of the given node or null
	 */
	public static String findAncestor(String nodeToCheck, List<String> favorites) {
		for (String favorite : favorites) {
			// The node itself is skipped. The first ancestor in list order wins, which may not be
			// the closest one.
			if (!(Objects.equals(nodeToCheck, favorite)) && (new Path(favorite).isPrefixOf(new Path(nodeToCheck)))) {
				return favorite;
			}
		}
		return null;
	}
}
