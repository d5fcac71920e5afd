/*
 * Hands project setup to the arm package's ProcessArgument, adding no logic of its own.
 */
package org.talvevan.ide.wizard.internal;

import org.eclipse.core.resources.IProject;
import org.talvevan.ide.pack.source.repository.ProjectPackageYml;

public class makeARMProject {
	

	public static void makeProject(IProject projectHandle, ProjectPackageYml yml) throws Exception {
		// The fully qualified name picks the arm variant, since a riscv ProcessArgument shares the
		// simple name.
		org.talvevan.ide.wizard.internal.arm.ProcessArgument.makeProject(projectHandle,  yml);
		
	}
}
