/*
 * Pairs a tree node with a map of string properties keyed by name.
 */
package org.talvevan.ide.tools.liveperipheral.state;

import java.util.HashMap;
import java.util.Map;

import org.talvevan.ide.tools.liveperipheral.model.TreeNode;

/**
 * Holds properties of a single node
 */
public class NodeProperties {

	/**
	 * Associated node.
	 */
	private transient TreeNode fNode; 
	
	/**
	 * Generic container of properties keyed by name
	 */
	private Map<String, String> fNodeProperties = new HashMap<>();
	

	public NodeProperties(TreeNode node) {
		this.fNode = node;
	}

	/**
	 * @return properties of this element
	 */
	public Map<String, String> getProperties() {
		return fNodeProperties; 
	}

	/**
	 * @return the nodes associated to the properties
	 */
	public TreeNode getNode() {
		return fNode;
	}

	/**
	 * The node field is transient, so Gson skips it. A deserialized instance has no node until
	 * this is called.
	 */
	public void setNode(TreeNode node) {
		this.fNode = node;
	}
}
