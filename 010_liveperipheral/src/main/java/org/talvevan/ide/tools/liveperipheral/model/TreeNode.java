/*
 * Builds the register tree shown by the live peripheral view: each node holds a name, a
 * description and a HexOrDecimal value, and links to its parent, its ordered children and a
 * separate list of templates. setValue marks a node dirty only when the value actually changes,
 * and it stamps the update time. getPath walks the parent links upward to build a slash-joined
 * path. The children and template lists stay null until the first add, so a null list marks a
 * leaf, and the getters hand out read-only views.
 */
package org.talvevan.ide.tools.liveperipheral.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TreeNode {

	public static String NODE_PATH_SEPARATOR = "/"; //$NON-NLS-1$

	private String name;
	private HexOrDecimal value = HexOrDecimal.NO_VALUE;
	private String description;
	private boolean dirty;
	private RegisterModel fModel;
	private long fLastUpdateTime;

	/**
	 * Contains children of the node.
	 *
	 * The list is initialized lazily, therefore the null value is used to signify leaf nodes.
	 */
	private List<TreeNode> children;
	
	private List<TreeNode> templates;
	
	/**
	 * parent node. The root node has no parent.
	 */
	private TreeNode parent;

	public TreeNode(String name, String description, RegisterModel model) {
		this(name, description, HexOrDecimal.NO_VALUE, model);
	}

	public TreeNode(String name, String description, HexOrDecimal value, RegisterModel model) {
		this.name = name;
		this.description = description;
		this.value = value;
		this.dirty = false;
		this.fLastUpdateTime = 0L;
		setModel(model);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public HexOrDecimal getValue() {
		return value;
	}

	public void setValue(HexOrDecimal newVal) {
		// newVal must be non-null, since equals is called on it. Writing an equal value clears the
		// dirty flag, yet the timestamp is refreshed on every call.
		dirty = !newVal.equals(this.value); // update dirty flag
		this.value = newVal;
		this.fLastUpdateTime = System.currentTimeMillis();
	}

	public long getTimeOfLastUpdate() {
		return fLastUpdateTime;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public TreeNode getParent() {
		return parent;
	}

	/**
	 * Returns a path to this node, with all group nodes above, e.g. group/subgroup/name.
	 * Root node is excluded from the path.
	 * 
	 * @return the path to this node starting at the root group node.
	 */
	public String getPath() {
		// A parent with an empty name ends the recursion, so under an unnamed root, register R in
		// group G yields G/R.
		if(parent == null || parent.getName().isEmpty()) {
			return this.name;
		} else {
			return parent.getPath() + NODE_PATH_SEPARATOR + this.name;
		}
	}

	@Override
	public String toString() {
		return getName();
	}
	
	public void addTemplate(TreeNode template) {
		if (templates == null) {
			templates = new ArrayList<>();
		}
		
		templates.add(template);
		template.setParent(this);
	}
	
	public List<TreeNode> getTemplates() {
		if (this.templates == null)
			return Collections.emptyList();
		else
			return Collections.unmodifiableList(this.templates);
	}

	/**
	 * Duplicates are allowed, and the child stays in any earlier parent's list; only its parent
	 * link moves here.
	 */
	public void addChild(TreeNode child) {
		if (children == null) {
			children = new ArrayList<>();
		}

		children.add(child);
		child.setParent(this);
	}

	public void removeChild(TreeNode child) {
		if (children != null) {
			children.remove(child);
		}
		// The parent link is cleared even when the node was not in this list.
		child.setParent(null);
	}

	public List<TreeNode> getChildren() {
		if (children == null)
			return Collections.emptyList();
		else
			return Collections.unmodifiableList(children);
	}

	public boolean hasChildren() {
		return !getChildren().isEmpty();
	}

	public void setModel(RegisterModel model4Node) {
		this.fModel = model4Node;
	}

	public void removeChildren() {
		// Only direct children lose their model, and their parent links stay. Nulling the list
		// afterwards turns this node back into a leaf.
		for (TreeNode child : getChildren()) {
			child.setModel(null);
		}
		this.children = null;
	}
	
	public RegisterModel getModel() {
		return fModel;
	}
}
