/*
 * Holds one package.yml as a serializable bean of plain properties. Most getters return their
 * fields unchanged and may give null, while dependencies and debugconfig give an empty list when
 * unset. VariablesHandler reads type, name, owner and version from it to set tool variables, and
 * configuration entries are Conf objects that MultiChoice turns into option lists.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One package.yml: base information, packinfo, dependencies and the configuration, codemanage,
 * setconfig, debugconfig and buildconfig sections. SnakeYAML fills it by property name, so every
 * key a package.yml may hold has a property here.
 */
public class PackageYmlIndex implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The name is also used to build variable names: a tool named gdb gets gdb_path and, when its
	 * program is present, gdb_executable.
	 */
	private String name;
	private String owner;
	private String version;
	private String description;
	/**
	 * VariablesHandler only sets variables when this equals "tool"; since the constant is compared
	 * first, a null type is simply skipped rather than throwing.
	 */
	private String type;
	private String category;
	/**
	 * keywords and contributors are not defaulted and are null when the file omits them.
	 */
	private List<String> keywords;
	private String license;
	private List<String> contributors;
	private String homepage;
	private String os;
	private PackageYmlPackinfo packinfo;
	private List<Dependencie> dependencies;
	/**
	 * A LinkedHashMap, so iterating the configuration returns entries in the order they were put,
	 * not sorted by key.
	 */
	private LinkedHashMap<String,Conf> configuration;
	private CodeManage codemanage;
	/**
	 * setconfig and buildconfig have no default, unlike debugconfig, so a file without them
	 * returns null.
	 */
	private List<SetInfo> setconfig;
	private List<DebugTools> debugconfig;
	private List<BuildTools> buildconfig;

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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public List<String> getKeywords() {
		return keywords;
	}
	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
	public List<String> getContributors() {
		return contributors;
	}
	public void setContributors(List<String> contributors) {
		this.contributors = contributors;
	}
	public String getHomepage() {
		return homepage;
	}
	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public PackageYmlPackinfo getPackinfo() {
		return packinfo;
	}
	public void setPackinfo(PackageYmlPackinfo packinfo) {
		this.packinfo = packinfo;
	}
	/**
	 * Only dependencies and debugconfig are defaulted. When unset they yield a new empty list
	 * that is not stored; add through the setters.
	 */
	public List<Dependencie> getDependencies() {
		// Null-only default: an omitted dependencies key reads as an empty list whose additions
		// are lost, while an explicitly set empty list is returned as stored.
		if (dependencies != null) {
			return dependencies;
		}
		return new ArrayList<Dependencie>();
	}
	public void setDependencies(List<Dependencie> dependencies) {
		this.dependencies = dependencies;
	}
	public LinkedHashMap<String,Conf> getConfiguration() {
		return configuration;
	}
	public void setConfiguration(LinkedHashMap<String,Conf> configuration) {
		this.configuration = configuration;
	}
	public CodeManage getCodemanage() {
		return codemanage;
	}
	public void setCodemanage(CodeManage codemanage) {
		this.codemanage = codemanage;
	}
	public List<SetInfo> getSetconfig() {
		return setconfig;
	}
	public void setSetconfig(List<SetInfo> setconfig) {
		this.setconfig = setconfig;
	}
	public List<DebugTools> getDebugconfig() {
		// Defaulted like dependencies, so a package.yml without debugconfig iterates zero debug
		// entries instead of throwing.
		if (debugconfig != null) {
			return debugconfig;
		}
		return new ArrayList<DebugTools>();
	}
	public void setDebugconfig(List<DebugTools> debugconfig) {
		this.debugconfig = debugconfig;
	}
	/**
	 * Unlike getDebugconfig, this returns null when unset, so callers must guard before iterating
	 * build entries.
	 */
	public List<BuildTools> getBuildconfig() {
		return buildconfig;
	}
	public void setBuildconfig(List<BuildTools> buildconfig) {
		this.buildconfig = buildconfig;
	}
}
