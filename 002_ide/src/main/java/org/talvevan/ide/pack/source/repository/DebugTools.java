/*
 * Serializable description of a debug tool: seven string settings plus a list of ConfigInfo
 * entries. Only getConfigs substitutes a value when its field is unset, returning a new empty
 * ArrayList on each call. The string getters return null when unset.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DebugTools  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String   type;
	private String   description;
	private String   executable;
	private String   mode;
	private String   launch;
	private String   svd; 
	private String   tool;
	private List<ConfigInfo> configs;
	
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
	public String getExecutable() {
		return executable;
	}
	public void setExecutable(String executable) {
		this.executable = executable;
	}
	public String getLaunch() {
		return launch;
	}
	public void setLaunch(String launch) {
		this.launch = launch;
	}
	public String getSvd() {
		return svd;
	}
	public void setSvd(String svd) {
		this.svd = svd;
	}
	public List<ConfigInfo> getConfigs() {
		// Items added to the fallback list are not kept. To add entries, build a list and pass it
		// to setConfigs.
		if(configs != null) {
			return configs;
		}
		return new ArrayList<ConfigInfo>();
	}
	public void setConfigs(List<ConfigInfo> configs) {
		this.configs = configs;
	}
	public String getTool() {
		return tool;
	}
	public void setTool(String tool) {
		this.tool = tool;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	
}
