/*
 * Stand-in for CDT's c++filt wrapper (org.eclipse.cdt.utils.CPPFilt): keeps the tool. Only the
 * constructor is written: the project's code calls nothing else.
 */
package org.eclipse.cdt.utils;

import java.io.IOException;

public class CPPFilt {

	protected final String command;

	public CPPFilt(String command) throws IOException {
		this.command = command;
	}
}
