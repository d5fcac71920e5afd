/*
 * Models ISA extension categories as a tree and loads them from a JSON array. The built-in roots
 * BASE and OTHER are shared static objects. loadFromJson seeds a name-keyed map with the current
 * roots and walks each JSON object recursively through parseCategory. A child constructor links
 * itself into its parent's children list. Once the walk is done, ROOT_CATEGORIES is replaced in
 * place by every parentless category, sorted by sortOrder.
 */
package org.talvevan.ide.importHandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ExtensionCategory {

	private final String name;
	private final String displayName;
	private final int sortOrder;
	private final List<ExtensionCategory> children;
	private final ExtensionCategory parent;

	/**
	 * With sortOrder 0 and 999, BASE sorts first and OTHER last unless a loaded category uses a
	 * value outside that range.
	 */
	public static final ExtensionCategory BASE = new ExtensionCategory("BASE", "Base ISA", 0);
	public static final ExtensionCategory OTHER = new ExtensionCategory("OTHER", "Other Extensions", 999);

	public static final List<ExtensionCategory> ROOT_CATEGORIES = new ArrayList<>(
			Arrays.asList(BASE, OTHER));

	private ExtensionCategory(String name, String displayName, int sortOrder) {
		this(name, displayName, sortOrder, null);
	}

	/**
	 * Linking into the parent happens as a side effect of construction, so a parent's children
	 * keep their construction order.
	 */
	private ExtensionCategory(String name, String displayName, int sortOrder, ExtensionCategory parent) {
		this.name = name;
		this.displayName = displayName;
		this.sortOrder = sortOrder;
		this.parent = parent;
		this.children = new ArrayList<>();
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Returns the live list, so callers can change the tree through it.
	 */
	public List<ExtensionCategory> getChildren() {
		return children;
	}

	public ExtensionCategory getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public static ExtensionCategory createSubCategory(String name, String displayName, int sortOrder,
			ExtensionCategory parent) {
		return new ExtensionCategory(name, displayName, sortOrder, parent);
	}

	@Override
	public String toString() {
		return displayName;
	}

	/**
	 * Duplicate names replace earlier map entries, and a replaced root drops out of the rebuilt
	 * list. After a first call, ROOT_CATEGORIES holds the loaded roots, so a second call seeds
	 * those instead of only BASE and OTHER.
	 */
	public static Map<String, ExtensionCategory> loadFromJson(JsonArray categoriesJson) {
		Map<String, ExtensionCategory> categoryMap = new HashMap<>();

		for (ExtensionCategory root : ROOT_CATEGORIES) {
			categoryMap.put(root.getName(), root);
		}

		for (JsonElement elem : categoriesJson) {
			JsonObject catObj = elem.getAsJsonObject();
			parseCategory(catObj, null, categoryMap);
		}

		// Rebuild the root list from all categories without a parent
		ROOT_CATEGORIES.clear();
		for (ExtensionCategory cat : categoryMap.values()) {
			if (cat.getParent() == null) {
				ROOT_CATEGORIES.add(cat);
			}
		}

		// Ties in sortOrder keep the HashMap's iteration order, which is unspecified.
		ROOT_CATEGORIES.sort(Comparator.comparingInt(ExtensionCategory::getSortOrder));

		return categoryMap;
	}

	private static void parseCategory(JsonObject catObj, ExtensionCategory parent,
			Map<String, ExtensionCategory> categoryMap) {
		// name and displayName are required; if either is missing, get returns null and the
		// exception escapes loadFromJson.
		String name = catObj.get("name").getAsString();
		String displayName = catObj.get("displayName").getAsString();
		// A missing sortOrder defaults to 0, the same value as BASE.
		int sortOrder = catObj.has("sortOrder") ? catObj.get("sortOrder").getAsInt() : 0;

		ExtensionCategory category = null;
		if (parent == null) {
			category = new ExtensionCategory(name, displayName, sortOrder);
			categoryMap.put(name, category);
		} else {
			category = new ExtensionCategory(name, displayName, sortOrder, parent);
			categoryMap.put(name, category);
		}

		// Recursion passes this category as the parent, so nesting can go to any depth.
		if (catObj.has("children")) {
			JsonArray children = catObj.getAsJsonArray("children");
			for (JsonElement child : children) {
				parseCategory(child.getAsJsonObject(), category, categoryMap);
			}
		}
	}
}
