package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.List;

/**
 * Parameters of a configuration entry: parallel name and description lists, or a range such as
 * "[0,100,5]". No getter supplies a default.
 */
public class Param implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<String> name;
	private List<String> description;
	private String range;

	public List<String> getName() {
		return name;
	}
	public void setName(List<String> name) {
		this.name = name;
	}
	public List<String> getDescription() {
		return description;
	}
	public void setDescription(List<String> description) {
		this.description = description;
	}
	public String getRange() {
		return range;
	}
	public void setRange(String range) {
		this.range = range;
	}
}
