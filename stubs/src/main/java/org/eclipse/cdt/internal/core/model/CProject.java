/*
 * Stand-in for CDT's C project element (org.eclipse.cdt.internal.core.model.CProject).
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;

public class CProject extends CElement implements ICProject {

	public CProject(IProject project) {
		super(project);
	}

	@Override
	public ICProject getCProject() {
		return this;
	}

	@Override
	public IProject getProject() {
		return (IProject) getResource();
	}

	@Override
	public IBinaryContainer getBinaryContainer() {
		// A new container on each call, while CDT keeps one per project.
		return new BinaryContainer(getProject());
	}
}
