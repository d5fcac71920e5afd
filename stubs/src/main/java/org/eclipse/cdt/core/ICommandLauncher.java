/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core;

import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ICommandLauncher {
	/** Copies the started process's output and error to the streams until it ends. */
	int waitAndRead(OutputStream output, OutputStream err, IProgressMonitor monitor);
}
