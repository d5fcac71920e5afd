package org.talvevan.ide.tools.riscv.binaryanalyzer.ui;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.expressions.PropertyTester;

/**
 * Property "isToolchainProject" of a C model element: its project is built with the RISC-V
 * toolchain, through which ToolChainPath finds the tools. The popup menu offers this analyzer only
 * for such binaries.
 */
public class BinaryAnalyzerPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(((ICElement) receiver).getCProject().getProject());
		return buildInfo != null && buildInfo.getDefaultConfiguration().getToolChain()
				.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.toolchain.name") != null; //$NON-NLS-1$
	}
}
