/*
 * Describes one configuration entry as a plain serializable bean whose getters return their fields
 * unchanged, so any of them may be null. The option source is chosen by the caller: MultiChoice
 * uses choices when that list is non-empty, otherwise the name and description lists of param.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a configuration section: its control type, description, default and current value,
 * whether it is shown (global), tooltip and hint texts, and its choices, param or cascader_param
 * options. No getter supplies a default.
 */
public class Conf implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String description;
	/**
	 * MultiChoice reads this as a bracketed, comma-separated list of names, e.g. ["a","b"]
	 * preselects a and b; a blank value preselects nothing.
	 */
	private String default_value;
	private String value;
	/**
	 * A Boolean object, so an unset entry is null, and unboxing it straight into a boolean throws
	 * NullPointerException.
	 */
	private Boolean global;
	private String tips;
	private String hints;
	private List<Choices> choices;
	private Param param;
	/**
	 * The element type is left open as Object, so each element keeps whatever type the loader
	 * produced and must be checked before a cast.
	 */
	private List<Object> cascader_param;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDefault_value() {
		return default_value;
	}
	public void setDefault_value(String default_value) {
		this.default_value = default_value;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public Boolean getGlobal() {
		return global;
	}
	public void setGlobal(Boolean global) {
		this.global = global;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public String getHints() {
		return hints;
	}
	public void setHints(String hints) {
		this.hints = hints;
	}
	public List<Choices> getChoices() {
		return choices;
	}
	public void setChoices(List<Choices> choices) {
		this.choices = choices;
	}
	public Param getParam() {
		return param;
	}
	public void setParam(Param param) {
		this.param = param;
	}
	public List<Object> getCascader_param() {
		return cascader_param;
	}
	public void setCascader_param(List<Object> cascader_param) {
		this.cascader_param = cascader_param;
	}
}
