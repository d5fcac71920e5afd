/*
 * Stand-in for CDT's binary container (org.eclipse.cdt.internal.core.model.BinaryContainer): the
 * files of a C/C++ project that hold an ELF image.
 */
package org.eclipse.cdt.internal.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class BinaryContainer extends CElement implements IBinaryContainer {

	public BinaryContainer(IProject project) {
		super(project);
	}

	@Override
	public IBinary[] getBinaries() throws CModelException {
		List<IBinary> binaries = new ArrayList<>();
		try {
			// Each call walks the project's whole resource tree and opens every file to test it
			// for ELF, unlike CDT, which answers from its cached C model.
			getResource().accept(resource -> {
				if (resource instanceof IFile && create(resource) instanceof IBinary binary) {
					binaries.add(binary);
				}
				return true;
			});
		} catch (CoreException e) {
			throw new CModelException(e.getStatus());
		}
		return binaries.toArray(new IBinary[0]);
	}
}
