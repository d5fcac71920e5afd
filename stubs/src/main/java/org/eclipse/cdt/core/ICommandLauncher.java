/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core;

import java.io.OutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICommandLauncher {
	/** Starts the command with its arguments in the working directory; the stand-in's process keeps the IDE's environment. */
	Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory, IProgressMonitor monitor)
			throws CoreException;


	/** Copies the started process's output and error to the streams until it ends. */
	int waitAndRead(OutputStream output, OutputStream err, IProgressMonitor monitor);
}
