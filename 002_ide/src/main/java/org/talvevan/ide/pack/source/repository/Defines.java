/*
 * Serializable entry holding a defines string, an undefines string and a condition string. Its
 * plain accessors return null for any value that was never set.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

public class Defines implements Serializable {
	private static final long serialVersionUID = 1L;

	private String defines;
	private String condition;
	private String undefines;
	public String getDefines() {
		return defines;
	}
	public void setDefines(String defines) {
		this.defines = defines;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getUndefines() {
		return undefines;
	}
	public void setUndefines(String undefines) {
		this.undefines = undefines;
	}	
}
