/*
 * Stand-in for CDT's ICConfigExtensionReference (org.eclipse.cdt.core.settings.model): the settings
 * a build configuration keeps for an extension; only the member the project's code calls.
 */
package org.eclipse.cdt.core.settings.model;

public interface ICConfigExtensionReference {

	String getExtensionData(String key);
}
