package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

/**
 * A package.yml snippet of the editor: id, name, the section type it belongs to, its description
 * and its text. The description property is spelled dsecription, as its accessors are.
 */
public class PackageYmlTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	private String dsecription;
	private String data;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDsecription() {
		return dsecription;
	}
	public void setDsecription(String dsecription) {
		this.dsecription = dsecription;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
