package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

/**
 * One key and value of a debug configuration with an optional condition. Key and value keep the
 * type the YAML gave them, so callers read them through toString.
 */
public class ConfigInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private Object key;
	private Object value;
	private String condition;

	public Object getKey() {
		return key;
	}
	public void setKey(Object key) {
		this.key = key;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
}
