package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.List;

/**
 * The update record: the IDE and plugin versions offered by the server with their URL and change
 * notes, and the IDE and plugin versions installed when the record was last written.
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ideVersion;
	private String pluginVersion;
	private String url;
	private List<String> description;
	private String localIdeVersion;
	private String localPluginVersion;

	public String getIdeVersion() {
		return ideVersion;
	}
	public void setIdeVersion(String ideVersion) {
		this.ideVersion = ideVersion;
	}
	public String getPluginVersion() {
		return pluginVersion;
	}
	public void setPluginVersion(String pluginVersion) {
		this.pluginVersion = pluginVersion;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public List<String> getDescription() {
		return description;
	}
	public void setDescription(List<String> description) {
		this.description = description;
	}
	public String getLocalIdeVersion() {
		return localIdeVersion;
	}
	public void setLocalIdeVersion(String localIdeVersion) {
		this.localIdeVersion = localIdeVersion;
	}
	public String getLocalPluginVersion() {
		return localPluginVersion;
	}
	public void setLocalPluginVersion(String localPluginVersion) {
		this.localPluginVersion = localPluginVersion;
	}
}
