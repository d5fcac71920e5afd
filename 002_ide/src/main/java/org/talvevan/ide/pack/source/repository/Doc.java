/*
 * Serializable set of four string values plus a list of ExtrakData entries. getExtra returns a new
 * empty ArrayList when no list was set, so callers can iterate it directly. The four string
 * getters return null when unset.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Doc implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String website;
	private String sch;
	private String datasheet;
	private String usermanual;
	private List<ExtrakData> extra;
	
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getDatasheet() {
		return datasheet;
	}
	public void setDatasheet(String datasheet) {
		this.datasheet = datasheet;
	}
	public String getUsermanual() {
		return usermanual;
	}
	public void setUsermanual(String usermanual) {
		this.usermanual = usermanual;
	}
	public String getSch() {
		return sch;
	}
	public void setSch(String sch) {
		this.sch = sch;
	}
	public List<ExtrakData> getExtra() {
		// The fallback list is not stored, so pass a list to setExtra to keep any entries added.
		if(extra != null) {
			return extra;
		}
		return new ArrayList<ExtrakData>();
	}
	public void setExtra(List<ExtrakData> extra) {
		this.extra = extra;
	}
	

}
