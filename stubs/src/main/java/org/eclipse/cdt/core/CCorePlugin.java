/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CCorePlugin {
	public static final String C_NATURE_ID = "org.eclipse.cdt.core.cnature";

	private static final CCorePlugin INSTANCE = new CCorePlugin();

	/** The stand-in keeps no source index, so there is nothing to rebuild. */
	private static final IIndexManager INDEX_MANAGER = element -> {
	};

	public static CCorePlugin getDefault() {
		return INSTANCE;
	}

	public static IIndexManager getIndexManager() {
		return INDEX_MANAGER;
	}

	/** Creates and opens the project with the C nature. */
	public IProject createCDTProject(IProjectDescription description, IProject project, IProgressMonitor monitor)
			throws CoreException {
		if (!project.exists()) {
			project.create(description, monitor);
		}
		project.open(monitor);
		CProjectNature.addNature(project, C_NATURE_ID, monitor);
		return project;
	}
}
