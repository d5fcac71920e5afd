/*
 * Keeps one state object per project, holding favorites and node properties, and stores it as JSON
 * in the project-scoped Eclipse preferences under a single key. refresh switches projects by
 * saving the old project's state and then loading the new one, and dispose saves the current one.
 * After loading, each stored property entry is re-attached to the matching node of the register
 * model singleton by walking its path, so that model should already be built when a project is
 * loaded.
 */
package org.talvevan.ide.tools.liveperipheral.state;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.talvevan.ide.tools.liveperipheral.model.RegisterModel;
import org.talvevan.ide.tools.liveperipheral.model.TreeNode;

public class ProjectStateManager {
	private static final String PROJECT_PREFERENCE_LPVIEWSTATE_KEY = "lpviewstate";
	
	private IProject fCurrentProject;
	private ProjectState fState = new ProjectState();
	
	/**
	 * Saving must come before loading because both use the single fState field; loading first
	 * would write the new project's state under the old project. With a null project, fState keeps
	 * its previous contents.
	 */
	public synchronized void refresh(IProject project) {
		if(!Objects.equals(project, fCurrentProject)) {
			if(fCurrentProject != null) persistState(fCurrentProject);		
			if(project != null) loadState(project);
			fCurrentProject = project;
		}
	}
	
	public IProject getProject() {
		return fCurrentProject;
	}
	
	public synchronized Favorites getFavorites() {
		return fState.getFavorites();
	}
	
	public synchronized Properties getProperties() {
		return fState.getProperties();
	}

	public synchronized void dispose() {
		if(fCurrentProject != null) persistState(fCurrentProject) ;		
	}
	
	/**
	 * Returns true only when the preference flush succeeds.
	 */
	private boolean persistState(IProject project) {
		boolean ret = false;
		IEclipsePreferences node = new ProjectScope(project).getNode("org.talvevan.ide.tools.liveperipheral");
		if(node != null) {
			node.put(PROJECT_PREFERENCE_LPVIEWSTATE_KEY, ProjectState.toJson(fState));	
			try {
				node.flush();
				ret = true;
			} catch (BackingStoreException e) {
			}
		}
		return ret;
	}
	
	private boolean loadState(IProject project) {
		boolean ret = false;
		IEclipsePreferences node = new ProjectScope(project).getNode("org.talvevan.ide.tools.liveperipheral");
		if(node != null) {	
			fState = ProjectState.fromJson(node.get(PROJECT_PREFERENCE_LPVIEWSTATE_KEY,""));
			Properties properties = fState.getProperties();
			// Re-link the loaded properties to the nodes of the current register model
			for(Map.Entry<String, NodeProperties> entry : properties.getProperties().entrySet()) {
				TreeNode link = findNode(entry.getKey());
				entry.getValue().setNode(link);;
			}
			ret = true;
		}
		return ret;	
	}	
	
	/**
	 * String.split treats the separator as a regular expression. Each segment is matched by name
	 * among the current children, starting at the top-level nodes. For a two-segment path, the
	 * second segment is looked up under the first match, and a miss at any level returns null.
	 */
	private TreeNode findNode(String nodePath) {
		TreeNode ret = null;
		String [] segments = nodePath.split(TreeNode.NODE_PATH_SEPARATOR);
		List<TreeNode> children = RegisterModel.getInstance().getInvisibleRoot().getChildren();
		for(String segment : segments) {
			ret = findNode(segment, children);
			if(ret != null) {
				children = ret.getChildren();
			}
			else {
				ret = null;
				break;
			}		
		}
		return ret;
	}

	private TreeNode findNode(String name, List<TreeNode> list) {		
		for(TreeNode node : list) {
			if(node.getName().equals(name)) {
				return node;
			}
		}
		return null;
	}
}
