/*
 * Serializable holder for locally recorded update state: the IDE and plugin versions, a map of
 * component entries, the update-check interval and the last update timestamp. It holds no logic
 * beyond accessors, so callers decide how these values are read and compared.
 */
package org.talvevan.ide.tools.update.repository;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地信息
 */
public class LocalInfo implements Serializable{
	
	private static final long serialVersionUID = -1L;
	
	private String ideVer;
	private String pluginVer;
	private Map<String,String> components;
	private String update_interval_time;// 更新检测间隔
	
	private long update_last_time ; // 上次更新时间 时间戳
	
	public LocalInfo() {
		
	}
	
	public String getIdeVer() {
		return ideVer;
	}
	public void setIdeVer(String ideVer) {
		this.ideVer = ideVer;
	}
	public String getPluginVer() {
		return pluginVer;
	}
	public void setPluginVer(String pluginVer) {
		this.pluginVer = pluginVer;
	}
	public Map<String,String> getComponents() {
		// When no map was set, a new empty HashMap is returned without being stored, so entries
		// put into it are lost and a later call returns another empty map.
		if(this.components == null)
			return new HashMap<String,String>();
		return components;
	}
	public void setComponents(Map<String,String> components) {
		this.components = components;
	}

	public long getUpdate_last_time() {
		return update_last_time;
	}

	public void setUpdate_last_time(long update_last_time) {
		this.update_last_time = update_last_time;
	}

	public String getUpdate_interval_time() {
		return update_interval_time;
	}

	public void setUpdate_interval_time(String update_interval_time) {
		this.update_interval_time = update_interval_time;
	}

	/**
	 * Leaves the versions and components null, so getComponents falls back to an empty map.
	 */
	public LocalInfo(String update_interval_time, long update_last_time) {
		super();
		this.update_interval_time = update_interval_time;
		this.update_last_time = update_last_time;
	}

	
}
