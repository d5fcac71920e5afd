/* Stand-in for Trace Compass's registry of trace projects (org.eclipse.tracecompass.tmf.ui.project.model), which no reachable registry serves. */
package org.eclipse.tracecompass.tmf.ui.project.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

public class TmfProjectRegistry {
	private static final Map<IProject, TmfProjectElement> PROJECTS = new ConcurrentHashMap<>();

	/** The trace project element of the project; with force, it is made when the project has none yet. */
	public static TmfProjectElement getProject(IProject project, boolean force) {
		return force ? PROJECTS.computeIfAbsent(project, TmfProjectElement::new) : PROJECTS.get(project);
	}
}
