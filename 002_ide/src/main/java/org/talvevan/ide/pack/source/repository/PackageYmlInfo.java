/*
 * Holds the General-section values of a package.yml as plain properties, each with a getter and
 * setter that store and return the field exactly as given, with no checks or defaults.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.List;

/**
 * The base information of a package.yml as the editor edits it. The editor lays out its fields in
 * declaration order, two per row, so the order here is the order of its General section.
 */
public class PackageYmlInfo implements Serializable {
	/**
	 * The fixed serialVersionUID lets instances serialized earlier still be read after compatible
	 * changes to the class; changing it makes such stored data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every string field starts null and nothing here trims or validates it, so an empty string
	 * and null stay distinct.
	 */
	private String name;
	private String description;
	private String version;
	private String owner;
	private String type;
	private String license;
	private String category;
	private String homepage;
	/**
	 * The list getters return the stored list itself, so a caller that edits the returned list
	 * edits this object; each list is null until set.
	 */
	private List<String> keywords;
	private List<String> contributors;
	/**
	 * The nested packinfo and dependency entries are stored by reference, so later changes to
	 * those objects show through this one.
	 */
	private PackageYmlPackinfo packinfo;
	private List<Dependencie> dependencies;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getHomepage() {
		return homepage;
	}
	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}
	public List<String> getKeywords() {
		return keywords;
	}
	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}
	public List<String> getContributors() {
		return contributors;
	}
	public void setContributors(List<String> contributors) {
		this.contributors = contributors;
	}
	public PackageYmlPackinfo getPackinfo() {
		return packinfo;
	}
	public void setPackinfo(PackageYmlPackinfo packinfo) {
		this.packinfo = packinfo;
	}
	public List<Dependencie> getDependencies() {
		return dependencies;
	}
	public void setDependencies(List<Dependencie> dependencies) {
		this.dependencies = dependencies;
	}
}
