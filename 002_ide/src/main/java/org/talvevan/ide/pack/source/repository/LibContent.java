/*
 * Serializable pair of a libs string and a condition string. Unlike Content, libs here is a single
 * string, and both getters return null when unset.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

public class LibContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String libs;
	private String condition;
	
	public String getLibs() {
		return libs;
	}
	public void setLibs(String libs) {
		this.libs = libs;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
}
