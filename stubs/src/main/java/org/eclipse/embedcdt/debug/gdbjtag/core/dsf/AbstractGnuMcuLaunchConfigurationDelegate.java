/* Stand-in for Embedded CDT's debugging plug-ins, which no reachable registry serves. */
package org.eclipse.embedcdt.debug.gdbjtag.core.dsf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.launching.ServicesLaunchSequence;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.launch.LaunchUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.embedcdt.debug.gdbjtag.core.DebugUtils;

/**
 * Base of the delegates of the GNU MCU debugging launch types: the launch is a GdbLaunch, whose
 * session runs the gdb server's services, then gdb's.
 */
public abstract class AbstractGnuMcuLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		return createGdbLaunch(configuration, mode, null);
	}

	protected GdbLaunch createGdbLaunch(ILaunchConfiguration configuration, String mode, ISourceLocator locator) throws CoreException {
		return new GdbLaunch(configuration, mode, locator);
	}

	protected String getGDBVersion(ILaunchConfiguration config) throws CoreException {
		return DebugUtils.getGDBVersion(config, "gdb-multiarch"); //$NON-NLS-1$
	}

	/** The program must exist and be an ELF file. */
	protected void checkBinaryDetails(ILaunchConfiguration config) throws CoreException {
		IPath program = LaunchUtils.verifyProgramPath(config, LaunchUtils.getCProject(config));
		byte[] magic = new byte[4];
		try (InputStream in = Files.newInputStream(program.toFile().toPath())) {
			if (in.read(magic) != 4 || magic[0] != 0x7f || magic[1] != 'E' || magic[2] != 'L' || magic[3] != 'F') {
				throw new CoreException(Status.error("Program is not an ELF file: " + program)); //$NON-NLS-1$
			}
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot read program " + program, e)); //$NON-NLS-1$
		}
	}

	/** Ends the launch: its session stops gdb and the server. */
	protected void cleanupLaunch(ILaunch launch) throws DebugException {
		launch.terminate();
	}

	protected Sequence getServicesSequence(DsfSession session, ILaunch launch, IProgressMonitor progressMonitor) {
		return new ServicesLaunchSequence(session, (GdbLaunch) launch, progressMonitor);
	}

	protected Sequence getServerServicesSequence(DsfSession session, ILaunch launch, IProgressMonitor progressMonitor) {
		return new GnuMcuServerServicesLaunchSequence(session, (GdbLaunch) launch, progressMonitor);
	}
}
