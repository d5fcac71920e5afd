package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Build tool settings in which each flag, define and link script is a structured entry, unlike the
 * plain strings in BuildToolConfig. The serialVersionUID is fixed at 1, so incompatible field
 * changes break reading instances stored earlier.
 */
public class BuildTools implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private List<String> inherit;
	private String description;
	private String cross_prefix;
	private String toolchain_name;
	private Map<String, String> toolchains;
	private String grouplibrary;
	private List<ScriptInfo> linkscript;
	private List<FlagInfo> common_flags;
	private List<FlagInfo> ldflags;
	private List<FlagInfo> cflags;
	private List<FlagInfo> asmflags;
	private List<FlagInfo> cxxflags;
	private List<Defines> common_defines;
	private List<Defines> cdefines;
	private List<Defines> asmdefines;
	private List<Defines> cxxdefines;
	private Steps prebuild_steps;
	private Steps postbuild_steps;

	/**
	 * @return the inherit
	 */
	public List<String> getInherit() {
		return inherit;
	}

	/**
	 * @param inherit the inherit to set
	 */
	public void setInherit(List<String> inherit) {
		this.inherit = inherit;
	}

	/**
	 * @return the grouplibrary
	 */
	public String getGrouplibrary() {
		return grouplibrary;
	}

	/**
	 * @param grouplibrary the grouplibrary to set
	 */
	public void setGrouplibrary(String grouplibrary) {
		this.grouplibrary = grouplibrary;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the cross_prefix
	 */
	public String getCross_prefix() {
		// Never returns null: an unset prefix becomes "", so it can be joined straight onto a tool
		// name. Without this, null + "gcc" would give "nullgcc".
		return cross_prefix == null ? "" : cross_prefix;
	}

	/**
	 * @param cross_prefix the cross_prefix to set
	 */
	public void setCross_prefix(String cross_prefix) {
		this.cross_prefix = cross_prefix;
	}

	/**
	 * @return the common_flags
	 */
	public List<FlagInfo> getCommon_flags() {
		if (common_flags != null) {
			return common_flags;
		}
		return new ArrayList<FlagInfo>();
	}

	/**
	 * @param common_flags the common_flags to set
	 */
	public void setCommon_flags(List<FlagInfo> common_flags) {
		this.common_flags = common_flags;
	}

	/**
	 * @return the ldflags
	 */
	public List<FlagInfo> getLdflags() {
		if (ldflags != null) {
			return ldflags;
		}
		return new ArrayList<FlagInfo>();
	}

	/**
	 * @param ldflags the ldflags to set
	 */
	public void setLdflags(List<FlagInfo> ldflags) {
		this.ldflags = ldflags;
	}

	/**
	 * @return the cflags
	 */
	public List<FlagInfo> getCflags() {
		if (cflags != null) {
			return cflags;
		}
		return new ArrayList<FlagInfo>();
	}

	/**
	 * @param cflags the cflags to set
	 */
	public void setCflags(List<FlagInfo> cflags) {
		this.cflags = cflags;
	}

	/**
	 * @return the asmflags
	 */
	public List<FlagInfo> getAsmflags() {
		if (asmflags != null) {
			return asmflags;
		}
		return new ArrayList<FlagInfo>();
	}

	/**
	 * @param asmflags the asmflags to set
	 */
	public void setAsmflags(List<FlagInfo> asmflags) {
		this.asmflags = asmflags;
	}

	/**
	 * @return the cxxflags
	 */
	public List<FlagInfo> getCxxflags() {
		if (cxxflags != null) {
			return cxxflags;
		}
		return new ArrayList<FlagInfo>();
	}

	/**
	 * @param cxxflags the cxxflags to set
	 */
	public void setCxxflags(List<FlagInfo> cxxflags) {
		this.cxxflags = cxxflags;
	}

	/**
	 * @return the common_defines
	 */
	public List<Defines> getCommon_defines() {
		if (common_defines != null) {
			return common_defines;
		}
		return new ArrayList<Defines>();
	}

	/**
	 * @param common_defines the common_defines to set
	 */
	public void setCommon_defines(List<Defines> common_defines) {
		this.common_defines = common_defines;
	}

	/**
	 * @return the prebuild_steps
	 */
	public Steps getPrebuild_steps() {
		return prebuild_steps;
	}

	/**
	 * @param prebuild_steps the prebuild_steps to set
	 */
	public void setPrebuild_steps(Steps prebuild_steps) {
		this.prebuild_steps = prebuild_steps;
	}

	/**
	 * @return the postbuild_steps
	 */
	public Steps getPostbuild_steps() {
		return postbuild_steps;
	}

	/**
	 * @param postbuild_steps the postbuild_steps to set
	 */
	public void setPostbuild_steps(Steps postbuild_steps) {
		this.postbuild_steps = postbuild_steps;
	}

	/**
	 * @return the linkscript
	 */
	public List<ScriptInfo> getLinkscript() {
		if (linkscript != null) {
			return linkscript;
		}
		return new ArrayList<ScriptInfo>();
	}

	/**
	 * @param linkscript the linkscript to set
	 */
	public void setLinkscript(List<ScriptInfo> linkscript) {
		this.linkscript = linkscript;
	}

	/**
	 * @return the cdefines
	 */
	public List<Defines> getCdefines() {
		if (cdefines != null) {
			return cdefines;
		}
		return new ArrayList<Defines>();
	}

	/**
	 * @param cdefines the cdefines to set
	 */
	public void setCdefines(List<Defines> cdefines) {
		this.cdefines = cdefines;
	}

	/**
	 * @return the asmdefines
	 */
	public List<Defines> getAsmdefines() {
		if (asmdefines != null) {
			return asmdefines;
		}
		return new ArrayList<Defines>();
	}

	/**
	 * @param asmdefines the asmdefines to set
	 */
	public void setAsmdefines(List<Defines> asmdefines) {
		this.asmdefines = asmdefines;
	}

	/**
	 * @return the cxxdefines
	 */
	public List<Defines> getCxxdefines() {
		if (cxxdefines != null) {
			return cxxdefines;
		}
		return new ArrayList<Defines>();
	}

	/**
	 * @param cxxdefines the cxxdefines to set
	 */
	public void setCxxdefines(List<Defines> cxxdefines) {
		this.cxxdefines = cxxdefines;
	}

	/**
	 * @return the toolchains
	 */
	public Map<String, String> getToolchains() {
		return toolchains;
	}

	/**
	 * @param toolchains the toolchains to set
	 */
	public void setToolchains(Map<String, String> toolchains) {
		this.toolchains = toolchains;
	}

	/**
	 * @return the toolchain_name
	 */
	public String getToolchain_name() {
		return toolchain_name;
	}

	/**
	 * @param toolchain_name the toolchain_name to set
	 */
	public void setToolchain_name(String toolchain_name) {
		this.toolchain_name = toolchain_name;
	}

}
