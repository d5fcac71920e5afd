/*
 * Wraps an IProject as a settings node. Two models are equal, and have the same hash, when they
 * wrap equal projects.
 */
package org.talvevan.ide.importHandler;

import org.eclipse.core.resources.IProject;

public class SettingModel extends PropertiesContainer {
	
	private IProject project;
	
	/**
	 * hashCode and equals dereference project, so a null project makes them throw.
	 */
	public SettingModel(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}
	
	@Override
	public int hashCode() {
		return project.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SettingModel) {
			return project.equals(((SettingModel) obj).project);
		}
		return super.equals(obj);
	}

}
