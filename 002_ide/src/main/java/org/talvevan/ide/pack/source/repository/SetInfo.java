package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

/**
 * One setconfig rule: the configuration it sets, the value (an expression, kept as YAML gave it)
 * and an optional condition.
 */
public class SetInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String config;
	private Object value;
	private String condition;

	public String getConfig() {
		return config;
	}
	public void setConfig(String config) {
		this.config = config;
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
