/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.core.resources.IProject;

public class CoreModel {
	private static final CoreModel INSTANCE = new CoreModel();

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return CProjectDescription.MANAGER;
	}

	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return CProjectDescription.MANAGER.getProjectDescription(project, write);
	}

	public ICProject create(IProject project) {
		return project == null ? null : new CProject(project);
	}
}
