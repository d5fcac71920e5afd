/*
 * Hands project setup to the riscv package's ProcessArgument, adding no logic of its own.
 */
package org.talvevan.ide.wizard.internal;

import org.eclipse.core.resources.IProject;
import org.talvevan.ide.pack.source.repository.ProjectPackageYml;

public class makeRiscvProject {

	public static void makeProject(IProject projectHandle, ProjectPackageYml yml) throws Exception {
		// The fully qualified name selects the riscv variant over the arm ProcessArgument with the
		// same simple name.
		org.talvevan.ide.wizard.internal.riscv.ProcessArgument.makeProject(projectHandle,  yml);
		
	}

}
