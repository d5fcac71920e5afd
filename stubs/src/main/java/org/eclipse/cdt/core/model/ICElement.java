/*
 * Stand-in for CDT's ICElement (org.eclipse.cdt.core.model): an element of the C model, seen for a
 * resource of a C/C++ project; only the members the project's code calls.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

public interface ICElement extends IAdaptable {

	ICElement getParent();

	ICProject getCProject();

	IResource getResource();

	String getElementName();
}
