/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IProject;

/**
 * Holds a project, its optional project type and configurations looked up by linear id scan;
 * createConfiguration adds a copy of the parent owned by this project.
 */
public class ManagedProject implements IManagedProject {
	final IProject project;
	final List<Configuration> configurations = new ArrayList<>();
	IProjectType projectType;

	ManagedProject(IProject project) {
		this.project = project;
	}

	public ManagedProject(ICProjectDescription description) {
		this(description.getProject());
	}

	@Override
	public String getName() {
		// the managed project is named after its project type ("Static Library", ...)
		return projectType != null ? projectType.getName() : project.getName();
	}

	@Override
	public IProjectType getProjectType() {
		return projectType;
	}

	@Override
	public IConfiguration[] getConfigurations() {
		return configurations.toArray(new IConfiguration[0]);
	}

	IConfiguration getConfiguration(String id) {
		for (Configuration c : configurations) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	@Override
	public IConfiguration createConfiguration(IConfiguration parent, String id) {
		Configuration c = ((Configuration) parent).copy(id);
		c.managedProject = this;
		configurations.add(c);
		return c;
	}

	@Override
	public String getDefaultArtifactName() {
		return "${ProjName}";
	}
}
