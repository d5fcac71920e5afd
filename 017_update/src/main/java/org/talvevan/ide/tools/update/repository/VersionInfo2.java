/*
 * Extends VersionInfo with lists of Content for plugins, components and IDEs, plus bundles grouped
 * under string keys. Every getter returns the stored reference or null, with no fallback.
 */
package org.talvevan.ide.tools.update.repository;

import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.talvevan.ide.pack.source.repository.VersionInfo;

public class VersionInfo2 extends VersionInfo{
	
    private static final long serialVersionUID = 1L;

    private List<Content> plugins;
    
    private List<Content> components;
    
    private List<Content> ides;
    
    /**
     * Each key maps to a list of OSGi bundles, and the map stays null until setBundles is called.
     */
    private Map<String,List<Bundle>> bundles;

	public List<Content> getPlugins() {
		return plugins;
	}

	public void setPlugins(List<Content> plugins) {
		this.plugins = plugins;
	}

	public List<Content> getComponents() {
		return components;
	}

	public void setComponents(List<Content> components) {
		this.components = components;
	}

	public List<Content> getIdes() {
		return ides;
	}

	public void setIdes(List<Content> ides) {
		this.ides = ides;
	}

	public Map<String, List<Bundle>> getBundles() {
		return bundles;
	}

	public void setBundles(Map<String, List<Bundle>> bundles) {
		this.bundles = bundles;
	}
    
    
}
