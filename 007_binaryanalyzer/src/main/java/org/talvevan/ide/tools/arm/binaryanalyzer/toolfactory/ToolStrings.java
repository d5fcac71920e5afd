package org.talvevan.ide.tools.arm.binaryanalyzer.toolfactory;

import java.io.IOException;

/**
 * Runs the toolchain's strings on an image file.
 */
public class ToolStrings extends ToolBinaryCommand {

	public ToolStrings(String toolPath, String file) throws IOException {
		super(toolPath, file);
	}
}
