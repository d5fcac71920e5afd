/*
 * Holds string key/value settings for each register tree node, keyed by the node's path so that
 * entries survive reloads and can be re-linked to new nodes. Booleans are stored as the strings
 * "true" and "false".
 */
package org.talvevan.ide.tools.liveperipheral.state;

import java.util.HashMap;
import java.util.Map;

import org.talvevan.ide.tools.liveperipheral.model.TreeNode;

public class Properties {
	public static final String PROPERTY_AUTOUPDATE = "autoupdate";
	private Map<String, NodeProperties> fNodeProperties = new HashMap<>();
	
	/**
	 * Creates the node's entry on the first write and keeps the node it was created from; later
	 * writes to the same path reuse that entry and overwrite the key.
	 */
	public void setNodeProperty(TreeNode node, String key, String value) {
		NodeProperties nodeState = fNodeProperties.get(node.getPath());
		if(nodeState == null) {
			nodeState = new NodeProperties(node);
			fNodeProperties.put(node.getPath(), nodeState);
		}
		nodeState.getProperties().put(key, value);
	}
	
	/**
	 * Falls back to defaultValue only when the path or key is absent; any stored value other than
	 * exactly "true" reads as false.
	 */
	public boolean getProperty(String path, String key, boolean defaultValue) {
		boolean ret = defaultValue;
		String prop = getNodeProperty(path, key);
		if(prop != null) {
			ret = prop.equals("true");
		}
		return ret;	
	}
	
	public boolean getProperty(TreeNode node, String key, boolean defaultValue) {
		return getProperty(node.getPath(), key, defaultValue);
	}
	
	public void setProperty(TreeNode node, String key, boolean value) {
		setNodeProperty(node, key, value?"true":"false");
	}
	
	public String getNodeProperty(TreeNode node, String key) {
		return getNodeProperty(node.getPath(), key);
	}
	
	public String getNodeProperty(String path, String key) {
		NodeProperties nodeState = fNodeProperties.get(path);
		if(nodeState != null) {
			return nodeState.getProperties().get(key);
		}
		return null;
	}
	
	/**
	 * Returns the live map, which ProjectStateManager iterates to re-link nodes.
	 */
	public Map<String, NodeProperties> getProperties() {
		return fNodeProperties;
	}
	
	public NodeProperties getNodeProperties(TreeNode node) {
		return getNodeProperties(node.getPath());
	}
	
	public NodeProperties getNodeProperties(String path) {		
		return fNodeProperties.get(path);
	}
}
