/* Stand-in for the CDT core project model (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core.settings.model.extension;

/** What a build system hands the project description for one of its configurations. */
public class CConfigurationData {
	private final String id;
	private final String name;

	public CConfigurationData(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
