/*
 * Stand-in for CDT's addr2line wrapper (org.eclipse.cdt.utils.Addr2line): keeps the tool and the
 * file it is made for. Only the constructor is written: the project's code calls nothing else.
 */
package org.eclipse.cdt.utils;

import java.io.IOException;

public class Addr2line {

	protected final String command;
	protected final String file;

	public Addr2line(String command, String file) throws IOException {
		this.command = command;
		this.file = file;
	}
}
