/*
 * Stand-in for CDT's ICProject (org.eclipse.cdt.core.model): a C/C++ project in the C model.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject extends ICElement {

	IProject getProject();

	/** The project's files that hold an ELF image. */
	IBinaryContainer getBinaryContainer() throws CModelException;
}
