/*
 * Serializable bean holding one opcode string and three string-to-string maps (funct3, funct7,
 * params), each read and written through a plain getter/setter pair; every field stays null until
 * its setter is called.
 */
package org.talvevan.ide.model.nice;

import java.io.Serializable;
import java.util.Map;

public class NiceData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String opcode;
	private Map<String, String> funct3;
	private Map<String, String> funct7;
	private Map<String, String> params;
	
	public NiceData() {
		super();
	}

	public String getOpcode() {
		return opcode;
	}

	public void setOpcode(String opcode) {
		this.opcode = opcode;
	}

	/**
	 * Returns the stored map itself rather than a copy, so changes made through it show up in this
	 * object.
	 */
	public Map<String, String> getFunct3() {
		return funct3;
	}

	public void setFunct3(Map<String, String> funct3) {
		this.funct3 = funct3;
	}

	public Map<String, String> getFunct7() {
		return funct7;
	}

	public void setFunct7(Map<String, String> funct7) {
		this.funct7 = funct7;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
