/* Stand-in for the CDT core project model (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface ICProjectDescription {
	IProject getProject();

	ICConfigurationDescription getActiveConfiguration();

	ICConfigurationDescription createConfiguration(String buildSystemId, CConfigurationData data) throws CoreException;
}
