/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IProject;

/**
 * Keeps a managed project and configuration ids; an unset or unknown default id yields the first
 * configuration, or null when there is none.
 */
public class ManagedBuildInfo implements IManagedBuildInfo {
	final IProject project;
	ManagedProject managedProject;
	String defaultConfigurationId;
	String selectedConfigurationId;

	public ManagedBuildInfo(IProject project) {
		this.project = project;
		this.managedProject = new ManagedProject(project);
	}

	public void setManagedProject(ManagedProject managedProject) {
		this.managedProject = managedProject;
	}

	@Override
	public IManagedProject getManagedProject() {
		return managedProject;
	}

	private IConfiguration find(String id) {
		IConfiguration c = id == null ? null : managedProject.getConfiguration(id);
		if (c == null && !managedProject.configurations.isEmpty()) {
			c = managedProject.configurations.get(0);
		}
		return c;
	}

	@Override
	public IConfiguration getDefaultConfiguration() {
		return find(defaultConfigurationId);
	}

	public void setDefaultConfiguration(IConfiguration configuration) {
		defaultConfigurationId = configuration.getId();
	}

	public void setSelectedConfiguration(IConfiguration configuration) {
		selectedConfigurationId = configuration.getId();
	}
}
