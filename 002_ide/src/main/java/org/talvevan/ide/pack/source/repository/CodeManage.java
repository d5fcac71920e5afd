/*
 * Serializable holder for copy, exclude, include-directory, library-directory and ldlibs settings,
 * each kept as a list of Content entries, plus three string settings. Every list getter returns
 * the stored list, or a new empty ArrayList when none was set, so readers can loop without null
 * checks. The string getters return null when unset.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CodeManage implements Serializable{

	private static final long serialVersionUID = 1L;
	private String installdir;//变量installdir
	private String custom;//变量custom
	private String srcroot;//变量srcroot
	private List<Content> copyfiles;//拷贝文件
	private List<Content> excludefiles;//排除文件
	private List<Content> incdirs;//添加头文件
	private List<Content> libdirs;//添加库文件
	private List<Content> ldlibs;//添加ldlibs
	
	public String getInstalldir() {
		return installdir;
	}
	public void setInstalldir(String installdir) {
		this.installdir = installdir;
	}
	public List<Content> getCopyfiles() {
		// The empty list returned for an unset field is not stored, so items added to it vanish.
		// Build the list first and pass it to the setter instead.
		if(copyfiles != null) {
			return copyfiles;
		}
		return new ArrayList<Content>();
	}
	public void setCopyfiles(List<Content> copyfiles) {
		this.copyfiles = copyfiles;
	}

	/**
	 * An empty stored list and a field that was never set look the same to callers of this getter.
	 */
	public List<Content> getIncdirs() {
		if(incdirs != null) {
			return incdirs;
		}
		return new ArrayList<Content>();
	}
	public void setIncdirs(List<Content> incdirs) {
		this.incdirs = incdirs;
	}
	public List<Content> getLibdirs() {
		if(libdirs != null) {
			return libdirs;
		}
		return new ArrayList<Content>();
	}
	public void setLibdirs(List<Content> libdirs) {
		this.libdirs = libdirs;
	}
	public List<Content> getLdlibs() {
		if(ldlibs != null) {
			return ldlibs;
		}
		return new ArrayList<Content>();
	}
	public void setLdlibs(List<Content> ldlibs) {
		this.ldlibs = ldlibs;
	}
	public List<Content> getExcludefiles() {
		if(excludefiles != null) {
			return excludefiles;
		}
		return new ArrayList<Content>();
	}
	public void setExcludefiles(List<Content> excludefiles) {
		this.excludefiles = excludefiles;
	}
	public String getCustom() {
		return custom;
	}
	public void setCustom(String custom) {
		this.custom = custom;
	}
	/**
	 * srcroot has no fallback and may be null.
	 */
	public String getSrcroot() {
		return srcroot;
	}
	public void setSrcroot(String srcroot) {
		this.srcroot = srcroot;
	}
	
}
