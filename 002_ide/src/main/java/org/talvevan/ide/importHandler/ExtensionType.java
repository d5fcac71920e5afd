/*
 * Maps a type string case-insensitively to an extension kind; null or unknown text falls back to
 * STANDARD.
 */
package org.talvevan.ide.importHandler;

enum ExtensionType {
	STANDARD("standard"),

	CUSTOM("custom"),

	SINGLE("single");

	private final String value;

	ExtensionType(String value) {
		this.value = value;
	}

	public static ExtensionType fromString(String s) {
		if (s == null) {
			return STANDARD;
		}
		for (ExtensionType t : values()) {
			if (t.value.equalsIgnoreCase(s)) {
				return t;
			}
		}
		return STANDARD;
	}
}
