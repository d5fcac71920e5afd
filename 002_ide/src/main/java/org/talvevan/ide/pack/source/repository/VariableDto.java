/*
 * Carries one named string variable with its description and value as serializable plain
 * properties; every field starts null and is stored and returned exactly as set.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

/**
 * A stored string variable: name, description and value.
 */
public class VariableDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String value;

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
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
