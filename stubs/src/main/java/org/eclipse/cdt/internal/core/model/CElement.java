/*
 * Stand-in for CDT's C model element (org.eclipse.cdt.internal.core.model.CElement): a resource of
 * an open C/C++ project (one with the C nature) seen as an element of the C model. create gives the
 * element of a resource: the project, a folder, or a file that holds an ELF image; others have none.
 */
package org.eclipse.cdt.internal.core.model;

import java.io.IOException;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;

public abstract class CElement extends PlatformObject implements ICElement {

	/** The nature of C projects (C++ projects have it too). */
	public static final String C_NATURE_ID = "org.eclipse.cdt.core.cnature"; //$NON-NLS-1$

	private final IResource resource;

	protected CElement(IResource resource) {
		this.resource = resource;
	}

	public static ICElement create(IResource resource) {
		try {
			if (resource == null || !resource.getProject().isOpen() || !resource.getProject().hasNature(C_NATURE_ID)) {
				return null;
			}
		} catch (CoreException e) {
			return null;
		}
		if (resource instanceof IProject) {
			return new CProject((IProject) resource);
		}
		if (resource instanceof IFolder) {
			return new CContainer(resource);
		}
		if (resource instanceof IFile && resource.getLocation() != null) {
			try {
				new Elf(resource.getLocation().toOSString()).dispose();
				return new Binary((IFile) resource);
			} catch (IOException e) {
				// not an ELF image
			}
		}
		return null;
	}

	@Override
	public ICElement getParent() {
		return create(resource.getParent());
	}

	@Override
	public ICProject getCProject() {
		return new CProject(resource.getProject());
	}

	@Override
	public IResource getResource() {
		return resource;
	}

	@Override
	public String getElementName() {
		return resource.getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(resource)) {
			return adapter.cast(resource);
		}
		return super.getAdapter(adapter);
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && ((CElement) obj).resource.equals(resource);
	}

	@Override
	public int hashCode() {
		return resource.hashCode();
	}

	@Override
	public String toString() {
		return resource.getName();
	}
}
