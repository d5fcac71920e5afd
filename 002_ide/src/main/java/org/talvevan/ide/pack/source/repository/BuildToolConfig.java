/*
 * Serializable holder for a build tool's settings. It keeps flags, defines and link scripts as
 * plain string lists rather than the FlagInfo, Defines and ScriptInfo lists used by BuildTools.
 * Each field is reached through a getter and setter pair whose name keeps the field's underscores,
 * such as getCross_prefix. Only getToolchains replaces a missing value; every other getter returns
 * null when its field was never set.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildToolConfig implements Serializable{

	/**
	 * Keeping this value fixed lets Java serialization still read older streams after fields are
	 * added. Fields missing from such a stream stay null.
	 */
	private static final long serialVersionUID = 1L;
	
	private String type;
	private List<String> inherit;
	private String description;
	private String cross_prefix;
	private String toolchain_name;
	/**
	 * This map is read through getToolchains, which never returns null.
	 */
	private Map<String,String> toolchains;
	private String grouplibrary;
	private List<String> linkscript;
	private List<String> common_flags;
	private List<String> ldflags;
	private List<String> cflags;
	private List<String> asmflags;
	private List<String> cxxflags;
	private List<String> common_defines;
	private List<String> cdefines;
	private List<String> asmdefines;
	private List<String> cxxdefines;
	/**
	 * Steps objects are stored and returned by reference, so changes made through a returned
	 * instance show up in this config.
	 */
	private Steps prebuild_steps;
	private Steps postbuild_steps;
	
	/**
	 * The list getters return the stored list itself, so a caller that edits the returned list
	 * edits this config.
	 */
	public List<String> getInherit() {
		return inherit;
	}
	public void setInherit(List<String> inherit) {
		this.inherit = inherit;
	}
	public String getGrouplibrary() {
		return grouplibrary;
	}
	public void setGrouplibrary(String grouplibrary) {
		this.grouplibrary = grouplibrary;
	}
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
	public String getCross_prefix() {
		return cross_prefix;
	}
	public void setCross_prefix(String cross_prefix) {
		this.cross_prefix = cross_prefix;
	}
	public List<String> getLinkscript() {
		return linkscript;
	}
	public void setLinkscript(List<String> linkscript) {
		this.linkscript = linkscript;
	}
	public List<String> getCommon_flags() {
		return common_flags;
	}
	public void setCommon_flags(List<String> common_flags) {
		this.common_flags = common_flags;
	}
	public List<String> getLdflags() {
		return ldflags;
	}
	public void setLdflags(List<String> ldflags) {
		this.ldflags = ldflags;
	}
	public List<String> getCflags() {
		return cflags;
	}
	public void setCflags(List<String> cflags) {
		this.cflags = cflags;
	}
	public List<String> getAsmflags() {
		return asmflags;
	}
	public void setAsmflags(List<String> asmflags) {
		this.asmflags = asmflags;
	}
	public List<String> getCxxflags() {
		return cxxflags;
	}
	public void setCxxflags(List<String> cxxflags) {
		this.cxxflags = cxxflags;
	}
	public Steps getPrebuild_steps() {
		return prebuild_steps;
	}
	public void setPrebuild_steps(Steps prebuild_steps) {
		this.prebuild_steps = prebuild_steps;
	}
	public Steps getPostbuild_steps() {
		return postbuild_steps;
	}
	public void setPostbuild_steps(Steps postbuild_steps) {
		this.postbuild_steps = postbuild_steps;
	}
	public List<String> getCommon_defines() {
		return common_defines;
	}
	public void setCommon_defines(List<String> common_defines) {
		this.common_defines = common_defines;
	}
	public List<String> getCdefines() {
		return cdefines;
	}
	public void setCdefines(List<String> cdefines) {
		this.cdefines = cdefines;
	}
	public List<String> getAsmdefines() {
		return asmdefines;
	}
	public void setAsmdefines(List<String> asmdefines) {
		this.asmdefines = asmdefines;
	}
	public List<String> getCxxdefines() {
		return cxxdefines;
	}
	public void setCxxdefines(List<String> cxxdefines) {
		this.cxxdefines = cxxdefines;
	}
	public Map<String, String> getToolchains() {
		// When no map was set, each call builds a new empty HashMap without storing it, so entries
		// put into it are lost. Pass a map to setToolchains to keep it.
		if(toolchains != null) {
			return toolchains;
		}
		return new HashMap<String,String>();
	}
	public void setToolchains(Map<String, String> toolchains) {
		this.toolchains = toolchains;
	}
	public String getToolchain_name() {
		return toolchain_name;
	}
	public void setToolchain_name(String toolchain_name) {
		this.toolchain_name = toolchain_name;
	}
	
}
