package org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory;

import java.io.IOException;

/**
 * Runs the toolchain's objdump on an image file.
 */
public class ToolObjdump extends ToolBinaryCommand {

	public ToolObjdump(String toolPath, String file) throws IOException {
		super(toolPath, file);
	}
}
