/*
 * Stand-in for CDT's ICExtension (org.eclipse.cdt.core): an extension, such as a binary parser,
 * configured for a project; only the member the project's code calls.
 */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;

public interface ICExtension {

	ICConfigExtensionReference getConfigExtensionReference();
}
