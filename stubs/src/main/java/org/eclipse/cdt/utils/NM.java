/*
 * Stand-in for CDT's nm wrapper (org.eclipse.cdt.utils.NM): keeps the tool and the
 * file it is made for. Only the constructor is written: the project's code calls nothing else.
 */
package org.eclipse.cdt.utils;

import java.io.IOException;

public class NM {

	protected final String command;
	protected final String param;
	protected final String file;

	public NM(String command, String param, String file) throws IOException {
		this.command = command;
		this.param = param;
		this.file = file;
	}
}
