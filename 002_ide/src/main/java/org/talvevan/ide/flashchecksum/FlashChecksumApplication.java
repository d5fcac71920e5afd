/*
 * Takes the application arguments from the launch context, passes them to ChecksumCli with
 * standard output as its stream, and turns the returned code into the application exit value.
 */
package org.talvevan.ide.flashchecksum;

import java.io.PrintStream;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Headless Eclipse application that runs the checksum engine from the command line.
 *
 * <p>The application arguments are handed to {@link ChecksumCli}, which prints to standard output;
 * a non-zero result code is returned as the application exit value.
 */
public class FlashChecksumApplication implements IApplication {

	public FlashChecksumApplication() {
		// no state
	}

	@Override
	public Object start(final IApplicationContext context) throws Exception {
		final Object raw = context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// A missing or non-array argument entry becomes an empty argument list.
		final String[] args = (raw instanceof String[]) ? (String[]) raw : new String[0];
		final PrintStream out = System.out;
		final int code = ChecksumCli.run(args, out);
		// Zero maps to EXIT_OK; any other code is returned boxed so it becomes the exit value.
		return (code == 0) ? IApplication.EXIT_OK : Integer.valueOf(code);
	}

	@Override
	public void stop() {
		// nothing to clean up
	}

}
