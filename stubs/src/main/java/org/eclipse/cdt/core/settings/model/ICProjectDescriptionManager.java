/* Stand-in for the CDT core project model (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface ICProjectDescriptionManager {
	ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException;

	ICProjectDescription getProjectDescription(IProject project, boolean write);

	void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException;
}
