/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core;

import java.io.IOException;
import java.io.OutputStream;

/** A stream of the build console that takes whole strings. */
public abstract class ConsoleOutputStream extends OutputStream {
	public void write(String text) throws IOException {
		write(text.getBytes());
	}
}
