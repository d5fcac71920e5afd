/* Stand-in for the CDT core project model (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

/**
 * A project's description: the configurations of its managed build info (the default one is the
 * active one), or, before the project has any, those created on the description.
 */
public class CProjectDescription implements ICProjectDescription {
	/** The manager: descriptions are views of the build info, so setting one stores nothing more. */
	public static final ICProjectDescriptionManager MANAGER = new ICProjectDescriptionManager() {
		@Override
		public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) {
			return new CProjectDescription(project);
		}

		@Override
		public ICProjectDescription getProjectDescription(IProject project, boolean write) {
			return new CProjectDescription(project);
		}

		@Override
		public void setProjectDescription(IProject project, ICProjectDescription description) {
		}
	};

	private record Cfg(String getId, String getName) implements ICConfigurationDescription {
	}

	private final IProject project;
	private final List<ICConfigurationDescription> created = new ArrayList<>();

	CProjectDescription(IProject project) {
		this.project = project;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public ICConfigurationDescription getActiveConfiguration() {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		IConfiguration c = info == null ? null : info.getDefaultConfiguration();
		if (c != null) {
			return new Cfg(c.getId(), c.getName());
		}
		return created.isEmpty() ? null : created.get(0);
	}

	@Override
	public ICConfigurationDescription createConfiguration(String buildSystemId, CConfigurationData data) {
		ICConfigurationDescription c = new Cfg(data.getId(), data.getName());
		created.add(c);
		return c;
	}
}
