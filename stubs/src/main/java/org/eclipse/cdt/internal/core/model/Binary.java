/*
 * Stand-in for CDT's binary element (org.eclipse.cdt.internal.core.model.Binary): a file of a C/C++
 * project that holds an ELF image (executable or object), as the Project Explorer shows it.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.core.resources.IFile;

public class Binary extends CElement implements IBinary {

	public Binary(IFile file) {
		super(file);
	}
}
