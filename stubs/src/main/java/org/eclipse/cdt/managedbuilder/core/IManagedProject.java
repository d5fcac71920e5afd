/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedProject {
	String getName();

	/** The project type the project was made from. */
	IProjectType getProjectType();

	IConfiguration[] getConfigurations();

	/** A copy of parent under the new id, added to this project. */
	IConfiguration createConfiguration(IConfiguration parent, String id);

	String getDefaultArtifactName();
}
