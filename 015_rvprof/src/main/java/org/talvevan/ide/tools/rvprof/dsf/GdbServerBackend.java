/*
 * The DSF service of one stage of an RVProf launch: it runs the stage's program (the simulator
 * model, objdump, RVProf, the Perfetto UI server or the trace processor) in the project's folder,
 * after the stage's check of its files, and keeps the program's exit status. The launch shows the
 * program's output in a console when the stage has one; the session's end stops the program.
 */
package org.talvevan.ide.tools.rvprof.dsf;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.embedcdt.core.EclipseUtils;
import org.eclipse.embedcdt.core.StringUtils;
import org.eclipse.embedcdt.debug.gdbjtag.core.dsf.IGdbServerBackendService;
import org.talvevan.ide.tools.rvprof.Activator;

public class GdbServerBackend extends AbstractDsfService implements IGdbServerBackendService {

	/** The exit status of a program that the launch or the delegate stopped. */
	public static final String TERMINATED = "TERMINATED";

	/** A setting that the stage reads from the launch configuration. */
	protected interface Setting<T> {
		T of(ILaunchConfiguration configuration) throws CoreException;
	}

	protected final ILaunchConfiguration fLaunchConfiguration;
	private final String fServerName;
	private final Function<ILaunchConfiguration, Map<String, Object>> fCheck;
	private final Function<ILaunchConfiguration, String[]> fCommandLineArray;
	private final Setting<Boolean> fConsole;
	private String[] fCommandLine;
	private Process fProcess;
	private volatile IStatus fServerExitStatus = Status.OK_STATUS;
	private volatile boolean fDestroyed;

	/**
	 * @param serverName  the name that the launch's messages give the program
	 * @param check       the stage's check of its files: "status" false with a "message" when one is
	 *                    missing; null when the check failed
	 * @param commandLine the program and its arguments; null when the stage cannot run
	 * @param console     whether the launch shows the program's output in a console
	 */
	protected GdbServerBackend(DsfSession session, ILaunchConfiguration launchConfiguration, String serverName,
			Function<ILaunchConfiguration, Map<String, Object>> check, Function<ILaunchConfiguration, String[]> commandLine,
			Setting<Boolean> console) {
		super(session);
		fLaunchConfiguration = launchConfiguration;
		fServerName = serverName;
		fCheck = check;
		fCommandLineArray = commandLine;
		fConsole = console;
	}

	public String getServerName() {
		return fServerName;
	}

	public String[] getServerCommandLineArray() {
		return fCommandLineArray.apply(fLaunchConfiguration);
	}

	/** Whether the launch shows the program's output in a console. */
	public boolean hasConsole() {
		try {
			return fConsole.of(fLaunchConfiguration);
		} catch (CoreException e) {
			Activator.log(e);
			return false;
		}
	}

	/** Where the program's output goes: to the launch's console (a pipe that the console reads) or nowhere. */
	protected Redirect getServerOutput() {
		return hasConsole() ? Redirect.PIPE : Redirect.DISCARD;
	}

	/** Whether the stage's services are started only when the program has ended (a program that writes a file). */
	protected boolean isStartedWhenEnded() {
		return false;
	}

	/** The seconds the program is given; 0 when it has no limit. */
	public int getExecutionTime() {
		return 0;
	}

	protected static int parse(String number, int defaultValue) {
		try {
			return Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public void initialize(RequestMonitor rm) {
		Map<String, Object> check = fCheck.apply(fLaunchConfiguration);
		if (check == null || Boolean.FALSE.equals(check.get("status"))) {
			fail(rm, check == null ? "Could not start " + getServerName() + " server." : (String) check.get("message"), null);
			return;
		}
		fCommandLine = getServerCommandLineArray();
		if (fCommandLine == null || fCommandLine.length == 0) {
			fail(rm, "Could not start " + getServerName() + " server.", null);
			return;
		}
		IProject project = EclipseUtils.getProjectByLaunchConfiguration(fLaunchConfiguration);
		ProcessBuilder builder = new ProcessBuilder(fCommandLine).redirectErrorStream(true).redirectOutput(getServerOutput());
		if (project != null && project.getLocation() != null) {
			builder.directory(project.getLocation().toFile());
		}
		try {
			fProcess = builder.start();
		} catch (IOException e) {
			fail(rm, "Could not start " + getServerName() + " server.", e);
			return;
		}
		register(new String[] { IGdbServerBackendService.class.getName(), getClass().getName() }, null);
		Thread waiter = new Thread(() -> {
			int exitCode;
			try {
				exitCode = fProcess.waitFor();
			} catch (InterruptedException e) {
				return;
			}
			fServerExitStatus = fDestroyed ? new Status(IStatus.CANCEL, Activator.PLUGIN_ID, TERMINATED)
					: exitCode == 0 ? Status.OK_STATUS
							: new Status(IStatus.ERROR, Activator.PLUGIN_ID, getServerName() + " ended with exit code " + exitCode + ".");
			if (isStartedWhenEnded()) {
				rm.setStatus(fServerExitStatus);
				rm.done();
			}
		}, getServerName() + " of " + fLaunchConfiguration.getName());
		waiter.setDaemon(true);
		waiter.start();
		if (!isStartedWhenEnded()) {
			rm.done();
		}
	}

	private void fail(RequestMonitor rm, String message, Throwable cause) {
		rm.setStatus(new Status(IStatus.ERROR, Activator.PLUGIN_ID, message, cause));
		rm.done();
	}

	public Process getServerProcess() {
		return fProcess;
	}

	/** The program's name, without its folder. */
	public String getServerCommandName() {
		return StringUtils.extractNameFromPath(fCommandLine[0]);
	}

	public String getServerCommandLine() {
		return StringUtils.join(fCommandLine, " ");
	}

	/** OK while the program runs and when it ended with 0; TERMINATED when it was stopped. */
	public IStatus getServerExitStatus() {
		return fServerExitStatus;
	}

	/** Stops the program. */
	public void destroy() {
		if (fProcess != null && fProcess.isAlive()) {
			fDestroyed = true;
			fProcess.destroy();
		}
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		destroy();
		super.shutdown(rm);
	}
}
