package org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory;

import java.io.IOException;

/**
 * Runs the toolchain's nm on an image file.
 */
public class ToolNM extends ToolBinaryCommand {

	public ToolNM(String toolPath, String file) throws IOException {
		super(toolPath, file);
	}
}
