/*
 * Serializable entry pairing a list of paths and a list of libs with one condition string. Both
 * list getters fall back to a new, unstored empty ArrayList when unset, while getCondition may
 * return null.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Content implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private List<String> path;
	private String condition;
	private List<String> libs;
	
	
	public List<String> getLibs() {
		if(libs != null) {
			return libs;
		}
		return new ArrayList<String>();
	}
	public void setLibs(List<String> libs) {
		this.libs = libs;
	}
	public List<String> getPath() {
		if(path != null) {
			return path;
		}
		return new ArrayList<String>();
	}
	public void setPath(List<String> path) {
		this.path = path;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	
}
