/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.core;

/** A kind of project with the configurations (tool chain, tools, options) new projects copy. */
public interface IProjectType {
	String getId();

	String getName();

	IConfiguration[] getConfigurations();
}
