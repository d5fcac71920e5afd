/*
 * The base ISA width an extension applies to; the display name is the upper-case base, which
 * lower-cased also serves as the base arch string.
 */
package org.talvevan.ide.importHandler;

public enum Architecture {
	RV32("RV32"),

	RV64("RV64");

	private final String displayName;

	Architecture(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
