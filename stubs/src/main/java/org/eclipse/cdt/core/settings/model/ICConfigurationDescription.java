/* Stand-in for the CDT core project model (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core.settings.model;

public interface ICConfigurationDescription {
	String getId();

	String getName();
}
