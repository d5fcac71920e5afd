package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

/**
 * A name and value pair carried by a choice of a configuration entry. Both may be null.
 */
public class ConfigInfo2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
