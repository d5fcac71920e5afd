/*
 * Holds one package record of the cloud index as a plain serializable bean. Every getter returns
 * its field unchanged except the dependency and yml lists, so the remaining fields, ide_version
 * included, read as null when unset. A package's identity is the name, owner and version trio, and
 * Dependencie compares on the same three fields.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A package of the cloud index: its identity, size, md5 and download urls, its dependencies and
 * the package.yml entries it holds. Local packages extend it and keep their install folder in url.
 */
public class CloudPackageData implements Serializable {
	/**
	 * Fixed at 1 so compatible field changes keep earlier serialized records readable; changing it
	 * makes Java deserialization of those records throw InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String owner;
	private String version;
	private String type;
	private String os;
	/**
	 * Size is plain text, so no unit, number format or range is enforced here.
	 */
	private String size;
	private String description;
	private String homepage;
	private String license;
	/**
	 * The md5 is stored exactly as given; nothing here checks its length, case or characters.
	 */
	private String md5;
	private List<String> ide_version;
	/**
	 * url and fasturl are two separate download locations; nothing in this class picks between
	 * them or falls back from one to the other.
	 */
	private String url;
	private String fasturl;
	private List<Dependencie> dependencies;
	private List<PackageYmlIndex> ymlList;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getHomepage() {
		return homepage;
	}
	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public List<String> getIde_version() {
		return ide_version;
	}
	public void setIde_version(List<String> ide_version) {
		this.ide_version = ide_version;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getFasturl() {
		return fasturl;
	}
	public void setFasturl(String fasturl) {
		this.fasturl = fasturl;
	}
	/**
	 * Both lists are defaulted. When unset they yield a new empty list that is not stored;
	 * add through the setters.
	 */
	public List<Dependencie> getDependencies() {
		// Only null triggers the default. An explicitly set empty list is returned as the stored
		// object, so adding to it does persist, while adding to the list returned when the field
		// is null is lost.
		if (dependencies != null) {
			return dependencies;
		}
		return new ArrayList<Dependencie>();
	}
	public void setDependencies(List<Dependencie> dependencies) {
		this.dependencies = dependencies;
	}
	/**
	 * The same null-only default as getDependencies applies, so code that iterates needs no null
	 * check, e.g. a record without ymlList simply yields zero entries.
	 */
	public List<PackageYmlIndex> getYmlList() {
		if (ymlList != null) {
			return ymlList;
		}
		return new ArrayList<PackageYmlIndex>();
	}
	public void setYmlList(List<PackageYmlIndex> ymlList) {
		this.ymlList = ymlList;
	}
}
