/*
 * A plain named tree node with a description, no model and no data of its own.
 */
package org.talvevan.ide.tools.liveperipheral.model;

public class Group extends TreeNode {

	public Group(String name, String description) {
		super(name, description, null);
	}
}
