/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;

public class CommandLauncher implements ICommandLauncher {
	protected Process fProcess;

	@Override
	public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory, IProgressMonitor monitor)
			throws CoreException {
		List<String> command = new ArrayList<>(List.of(commandPath.toOSString()));
		command.addAll(List.of(args));
		try {
			fProcess = new ProcessBuilder(command).directory(workingDirectory.toFile()).start();
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot run " + command.get(0), e));
		}
		return fProcess;
	}

	@Override
	public int waitAndRead(OutputStream output, OutputStream err, IProgressMonitor monitor) {
		if (fProcess == null) {
			return -1;
		}
		Thread errCopy = new Thread(() -> copy(fProcess.getErrorStream(), err));
		errCopy.start();
		copy(fProcess.getInputStream(), output);
		try {
			errCopy.join();
			fProcess.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Cancellation is read only after the process has ended, and the process is never stopped,
		// whereas CDT's launcher ends a canceled process.
		return monitor != null && monitor.isCanceled() ? 1 : 0;
	}

	private static void copy(InputStream in, OutputStream out) {
		try {
			in.transferTo(out);
			out.flush();
		} catch (IOException e) {
			// the process ended
		}
	}
}
