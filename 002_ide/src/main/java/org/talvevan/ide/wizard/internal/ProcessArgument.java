/*
 * Routes project creation by toolchain. It resolves the toolchain name from the yml, then hands
 * the project to the RISC-V builder when the name is missing or RISC-V, and otherwise to the ARM
 * builder.
 */
package org.talvevan.ide.wizard.internal;

import org.eclipse.core.resources.IProject;
import org.talvevan.ide.pack.source.repository.ProjectPackageYml;
import org.talvevan.ide.tools.logging.Logging;

public class ProcessArgument {
	
	public static void makeProject(IProject projectHandle, ProjectPackageYml yml) throws Exception
	{
		String toolchainName= ProcessToolChain.getProjectToolchainName(yml);
		// A null name skips the probe and goes straight to RISC-V. isRiscv is tried before isArm,
		// so a name found in both tables is built as RISC-V.
		if(toolchainName == null || ProcessToolChain.isRiscv(toolchainName)) {//未指定或riscv
			makeRiscvProject.makeProject(projectHandle, yml);
		}else if(ProcessToolChain.isArm(toolchainName)) {
			makeARMProject.makeProject(projectHandle,yml);
		}else {
			Logging.logInfo("[LOG] 111111111111111111", "");
			makeARMProject.makeProject(projectHandle,yml);
		}
	}
}
