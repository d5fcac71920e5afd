/*
 * Holds one template.yml as a serializable bean whose getters return their fields unchanged, apart
 * from dependencies. Loading fills the file's keys; path is filled separately afterwards and stays
 * null until setPath is called. Dependencies use Dependencie, which compares on name, owner and
 * version, so equal entries can be found with contains or equals.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One template.yml of a template package: its identity, the subtype of package it creates,
 * details, dependencies, configuration entries and templatemanage section. path is the folder of
 * the file, set after loading.
 */
public class PackageTemplateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String owner;
	private String version;
	/**
	 * type and subtype are separate: type is the template's own kind, while subtype names the kind
	 * of package it creates.
	 */
	private String type;
	private String subtype;
	private String os;
	private String description;
	private String details;
	private String homepage;
	private String license;
	private List<Dependencie> dependencies;
	/**
	 * A LinkedHashMap keeps entries in the order they were put, so iterating the configuration
	 * returns them in that order, not sorted by key.
	 */
	private LinkedHashMap<String,Conf> configuration;
	private TemplateManage templatemanage;
	/**
	 * Not a template.yml key to rely on; until setPath is called the getter returns null.
	 */
	private String path;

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
	public String getSubtype() {
		return subtype;
	}
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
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
	/**
	 * Only dependencies is defaulted. When unset it yields a new empty list that is not
	 * stored.
	 */
	public List<Dependencie> getDependencies() {
		// Only null gives the default, so a template with no dependencies key yields an empty list
		// to iterate, but adds to that list are dropped; an explicitly set empty list is kept and
		// can be added to.
		if (dependencies != null) {
			return dependencies;
		}
		return new ArrayList<Dependencie>();
	}
	public void setDependencies(List<Dependencie> dependencies) {
		this.dependencies = dependencies;
	}
	/**
	 * Not defaulted: a template without a configuration section returns null, so callers must
	 * check before iterating.
	 */
	public LinkedHashMap<String,Conf> getConfiguration() {
		return configuration;
	}
	public void setConfiguration(LinkedHashMap<String,Conf> configuration) {
		this.configuration = configuration;
	}
	/**
	 * Not defaulted either; null when the file has no templatemanage section.
	 */
	public TemplateManage getTemplatemanage() {
		return templatemanage;
	}
	public void setTemplatemanage(TemplateManage templatemanage) {
		this.templatemanage = templatemanage;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
