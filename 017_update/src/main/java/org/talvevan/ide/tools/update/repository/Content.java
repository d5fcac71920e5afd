/*
 * One downloadable entry of the cloud version info (an IDE, plugin or component release): its
 * name and version, the operating system it is for (blank: any), the IDE versions it fits (a
 * semver range, blank: any), the URL, MD5 and size in bytes of its archive, and the change notes.
 */
package org.talvevan.ide.tools.update.repository;

import java.io.Serializable;
import java.util.List;

public class Content implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String version;
	private String os;
	private String dependencies;
	private String url;
	private String md5;
	private long size;
	private List<String> changelog;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getDependencies() {
		return dependencies;
	}
	public void setDependencies(String dependencies) {
		this.dependencies = dependencies;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public List<String> getChangelog() {
		return changelog;
	}
	public void setChangelog(List<String> changelog) {
		this.changelog = changelog;
	}
}
