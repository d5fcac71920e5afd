package org.talvevan.ide.tools.arm.binaryanalyzer.toolfactory;

import java.io.IOException;

/**
 * Runs the toolchain's readelf on an image file.
 */
public class ToolReadelf extends ToolBinaryCommand {

	public ToolReadelf(String toolPath, String file) throws IOException {
		super(toolPath, file);
	}
}
