/*
 * Drives a GNU MCU GDB launch that can start a model server through DSF and wait for it.
 * createGdbLaunch reads the start flag from the configuration and builds the Launch; launch then
 * passes debug and run modes to launchDebugger, which clears the trace file, sets up progress and
 * calls launchDebugSession. When the flag is set, launchDebugSession installs the server service
 * factory, initializes the launch and runs the server services sequence on the session executor.
 * It then polls the backend's exit status once per second until the launch ends or a countdown
 * expires. The flag is per-delegate state, so createGdbLaunch must run before launch on the same
 * instance.
 */
package org.talvevan.ide.tools.model.dsf;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.launching.LaunchMessages;
import org.eclipse.cdt.dsf.gdb.launching.ServicesLaunchSequence;
import org.eclipse.cdt.dsf.gdb.service.SessionType;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.launch.LaunchUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.embedcdt.core.EclipseUtils;
import org.eclipse.embedcdt.debug.gdbjtag.core.DebugUtils;
import org.eclipse.embedcdt.debug.gdbjtag.core.dsf.AbstractGnuMcuLaunchConfigurationDelegate;
import org.eclipse.embedcdt.debug.gdbjtag.core.dsf.GnuMcuServerServicesLaunchSequence;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.model.Activator;
import org.talvevan.ide.tools.model.Configuration;

/**
 * Deprecation warnings are suppressed because launchDebugSession builds a SubProgressMonitor.
 */
@SuppressWarnings("deprecation")
public class LaunchConfigurationDelegate extends AbstractGnuMcuLaunchConfigurationDelegate {

	/**
	 * Initialises an object of this type.
	 */
	public LaunchConfigurationDelegate() {
	}

	/**
	 * Holds the configuration passed to the most recent newServiceFactoryNucleiModel call.
	 */
	ILaunchConfiguration fConfig = null;
	/**
	 * Reset from the configuration's non-stop setting each time launchDebugSession passes its
	 * early checks.
	 */
	private boolean fIsNonStopSession = false;
	/**
	 * Called from launchDebugSession before launch.initialize(), so the session's services come
	 * from the factory built here for the launch mode.
	 */
	protected IDsfDebugServicesFactory newServiceFactoryNucleiModel(ILaunchConfiguration config, final String mode) {
		if (Activator.getInstance().isDebugging()) {
			System.out.println(
					"openocd.LaunchConfigurationDelegate.newServiceFactory(" + config.getName() + "," + mode + ") " + this);
		}
		fConfig = config;
		return new ServicesFactoryNucleiModel(mode);
	}

	/**
	 * Defaults to false, in which case launchDebugger skips the trace file deletion and
	 * launchDebugSession stops after the binary check without starting a server.
	 */
	private boolean fDoStartNucleiModel = false;

	@Override
	protected GdbLaunch createGdbLaunch(ILaunchConfiguration configuration, String mode, ISourceLocator locator)
			throws CoreException {
		if (Activator.getInstance().isDebugging()) {
			System.out.println(
					"openocd.LaunchConfigurationDelegate.createGdbLaunch(" + configuration.getName() + "," + mode + ") " + this);
		}
		// This value is kept in a field because launchDebugger and launchDebugSession read it
		// later without the configuration attribute.
		fDoStartNucleiModel = Configuration.getDoStartNucleiModel(configuration);
		return new Launch(configuration, mode, locator);
	}
	@Override
	protected String getGDBVersion(ILaunchConfiguration config) throws CoreException {
		// The client command is resolved from the configuration, and DebugUtils reports that
		// command's version, which is returned unchanged.
		String gdbClientCommand = Configuration.getGdbClientCommand(config, null);
		String version = DebugUtils.getGDBVersion(config, gdbClientCommand);
		if (Activator.getInstance().isDebugging()) {
			Logging.logInfo("[LOG] openocd.LaunchConfigurationDelegate.getGDBVersion " + version, "");
		}
		return version;		
	}

	/**
	 * Launches the debugger.
	 *
	 * @param config    the launch configuration
	 * @param launch    the launch
	 * @param monitorObject the monitor
	 */
	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitorObject)
			throws CoreException {
		if (Activator.getInstance().isDebugging()) {
			System.out.println(
					"openocd.LaunchConfigurationDelegate.launch(" + config.getName() + "," + mode + ") " + this);
		}
		// by default, enable the dsf activity, even if GDB launch is not used
		LaunchUtils.enableActivity("org.eclipse.cdt.debug.dsfgdbActivity", true); //$NON-NLS-1$

		// A null monitor is replaced so the progress and cancel calls further down never need null
		// checks.
		IProgressMonitor monitor = monitorObject;
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		// Any other launch mode returns without doing anything.
		if (mode.equals(ILaunchManager.DEBUG_MODE) || mode.equals(ILaunchManager.RUN_MODE)) {
			launchDebugger(config, launch, monitor);
		}
	}

	private void launchDebugger(ILaunchConfiguration config, ILaunch launch,
			IProgressMonitor monitor) throws CoreException {
		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.LaunchConfigurationDelegate.launchDebugger(" + config.getName() + ") " + this);
		}
		// Progress units for beginTask: 10 normally, or 11 when the server is started.
		int totalWork = 10;

		if (fDoStartNucleiModel) {
			//add one for starting the server
			totalWork += 1;
		}

		ICProject cproject = org.eclipse.cdt.dsf.gdb.launching.LaunchUtils.getCProject(config);
		try {
			// The trace file left by an earlier run is deleted before the new launch. A
			// CoreException from the delete is only printed, so a missing file does not stop the
			// launch.
			if(fDoStartNucleiModel){
				IResource memFile = ResourcesPlugin.getWorkspace().getRoot().
						getProject(cproject.getElementName()).getFile(Configuration.getDebugRVtraceName(cproject));
				memFile.delete(true, monitor);
			}
		} catch (CoreException e) {
			System.out.println("delete fail" + e.getMessage());
		}finally {
			// This done() call comes before beginTask below, so the deletion is not counted in
			// totalWork.
			monitor.done();
		}
		
		monitor.beginTask(LaunchMessages.getString("GdbLaunchDelegate.0"), totalWork); //$NON-NLS-1$
		// A cancel request made during the deletion is honoured here, before any session exists.
		if (monitor.isCanceled()) {
			cleanupLaunch(launch);
			return;
		}

		try {
			launchDebugSession(config, launch, monitor);
		} finally {
			monitor.done();
		}
	}

	protected void launchDebugSession(ILaunchConfiguration config, ILaunch l, IProgressMonitor monitor)
			throws CoreException {
		// Prints the "org.eclipse.cdt.dsf.gdb" attribute of every IOConsole to standard output.
		// The loop has no other effect.
		IConsole consoles[] = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
		for (IConsole console : consoles) {
			if (console instanceof IOConsole) {
				IOConsole pc = (IOConsole) console;

				System.out.println(pc.getAttribute("org.eclipse.cdt.dsf.gdb"));
			}
		}

		if (Activator.getInstance().isDebugging()) {
			System.out.println(
					"openocd.LaunchConfigurationDelegate.launchDebugSession(" + config.getName() + ") " + this);
		}
		if (monitor.isCanceled()) {
			cleanupLaunch(l);
			return;
		}
		IProject projectHandle = EclipseUtils.getProjectByLaunchConfiguration(config);

		SessionType sessionType = org.eclipse.cdt.dsf.gdb.launching.LaunchUtils.getSessionType(config);
		boolean attach = org.eclipse.cdt.dsf.gdb.launching.LaunchUtils.getIsAttach(config);
		GdbLaunch launch = (GdbLaunch) l;

		// The subtask label matches the session type. Only LOCAL is expected besides REMOTE and
		// CORE, and this is checked only when assertions are enabled.
		if (sessionType == SessionType.REMOTE) {
			monitor.subTask(LaunchMessages.getString("GdbLaunchDelegate.1")); //$NON-NLS-1$
		} else if (sessionType == SessionType.CORE) {
			monitor.subTask(LaunchMessages.getString("GdbLaunchDelegate.2")); //$NON-NLS-1$
		} else {
			assert sessionType == SessionType.LOCAL : "Unexpected session type: " + sessionType.toString(); //$NON-NLS-1$
			monitor.subTask(LaunchMessages.getString("GdbLaunchDelegate.3")); //$NON-NLS-1$
		}

		// Attach sessions skip the binary check because no executable is loaded.
		if (!attach) {
			// Verify that the binary is available and built
			checkBinaryDetails(config);
		}

		monitor.worked(1);

		fIsNonStopSession = org.eclipse.cdt.dsf.gdb.launching.LaunchUtils.getIsNonStopMode(config);

		boolean succeed = false;
		// The server sequence reports into 4 of the parent's totalWork units, and its subtask
		// labels are hidden.
		SubProgressMonitor subMon = new SubProgressMonitor(monitor, 4, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);

		if(fDoStartNucleiModel){
			// The factory must be set before initialize(), because initialize creates the DSF
			// session whose services the sequence starts.
			launch.setServiceFactory(newServiceFactoryNucleiModel(config, launch.getLaunchMode()));
			launch.initialize();
			DsfSession session = launch.getSession();
			// Without a session there is no executor to run the sequence, so the launch is cleaned
			// up and nothing else runs.
			if(session == null){
				Logging.logError("Cannot start nucleimodel: DSF session is null right after launch.initialize()", "");
				cleanupLaunch(launch);
				return;
			}
			// This backend instance supplies only the execution time and server name used below.
			// Status is read from the backend registered in the session.
			final GdbServerBackendNucleiModel backendNncleiModel = new GdbServerBackendNucleiModel(session, config);
			//create the nucleimodel launch sequence
			Sequence nucleimodelLaunchSequence = getServerServicesSequence(session, launch, subMon);
			// launch the server and start the debug session.
			try {
				// The sequence runs on the DSF executor while this thread waits at most 10 000 ms.
				// Interruption and sequence failure become DebugExceptions with codes 5013 and
				// 5012, and cancellation returns quietly. A timeout is logged and returns, and the
				// finally block still cleans up the launch, because succeed stays false.
				session.getExecutor().execute(nucleimodelLaunchSequence);
				nucleimodelLaunchSequence.get(10000, TimeUnit.MILLISECONDS);
				succeed = true;
			} catch (InterruptedException e) {
				throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
						5013, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
			} catch (ExecutionException e) {
				throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
						5012, "Error in services launch sequence", e.getCause())); //$NON-NLS-1$
			} catch (CancellationException e) {
				// Ignore, breaking out of the sequence and terminating the launch
				// for some reason.
				if (Activator.getInstance().isDebugging()) {
					System.out.println("openocd.LaunchConfigurationDelegate.launchDebugger() aborted, so exit cleanly");
				}
				return;
			}catch (TimeoutException e) {
				Logging.logError("Exception occurred", e, "");	
				return;
			} finally {
				if (!succeed) {
					cleanupLaunch(launch);
				}
			}
						
			IProcess newProcess = ((Launch) launch).initializeNucleiModelServerConsole(monitor);
			IOConsole console = null;

			boolean nmlock = true;//only lock once
			// Each pass of the wait loop takes about one second, so this counts seconds. For
			// example, an execution time of 20 gives 25 polls.
			int cymodeltimeout = backendNncleiModel.getExecutionTime() + 5;//dly and tolerance
			IStatus serverStatus = null;

			try {
				// Runs on the session executor and looks up the registered backend service by
				// session id. It returns that backend's exit status, an error status if the
				// session is gone, or throws a CoreException if no backend is registered.
				final Callable<IStatus> callable = new Callable<IStatus>() {
					@Override
					public IStatus call() throws CoreException {
						DsfSession callableSession = launch.getSession();
						if(callableSession == null){
							Logging.logError("Nucleimodel server status check aborted: DSF session was already disposed", "");
							return new Status(IStatus.ERROR, "org.talvevan.ide.tools.model",
									"DSF session was disposed while waiting for the server.");
						}
						DsfServicesTracker tracker = new DsfServicesTracker(GdbPlugin.getBundleContext(), callableSession.getId());
						GdbServerBackendNucleiModel backend = tracker.getService(GdbServerBackendNucleiModel.class);
						if (backend != null) {
							return backend.getServerExitStatus();
						}
						throw new CoreException(new Status(IStatus.ERROR, "org.talvevan.ide.tools.model",
								"Could not start " + backendNncleiModel.getServerName() + " server."));
					}
				};

				// The loop ends when the launch terminates, the countdown reaches zero or the
				// session is disposed. A cancel request cleans up the launch and returns.
				while (true) {
					if (launch.isTerminated() || cymodeltimeout <= 0) {
						break;
					}
					if (monitor.isCanceled()) {
						if (Activator.getInstance().isDebugging()) {
							System.out
									.println("LaunchConfigurationDelegate.launchDebugSession() sleep cancelled" + this);
						}
						cleanupLaunch(launch);
						return;
					}
					if (newProcess != null) {
						console = Configuration.getConsole(newProcess);
					}

					if (console != null && nmlock == true) {
						nmlock = false;
					}
					Thread.sleep(1000);
					
					DsfSession waitSession = launch.getSession();
					if(waitSession == null){
						Logging.logError("Nucleimodel server wait aborted: DSF session was already disposed", "");
						break;
					}
					// Blocks until the callable finishes on the executor. A CoreException thrown
					// there arrives as an ExecutionException, which is caught, logged and thrown below.
					serverStatus = waitSession.getExecutor().submit(callable).get();
					cymodeltimeout--;
					if (Activator.getInstance().isDebugging()) {
						System.out.print('!');
					}
				}
				// When the countdown ran out, the backend is destroyed and a timeout message goes
				// to the server console, if one exists.
				if (cymodeltimeout <= 0) {

					DsfSession timeoutSession = launch.getSession();
					if (timeoutSession == null){
						Logging.logError("Cannot destroy nucleimodel backend after timeout: DSF session was already disposed", "");
					}
					else{
						final DsfServicesTracker tracker = new DsfServicesTracker(GdbPlugin.getBundleContext(),
								timeoutSession.getId());
						GdbServerBackendNucleiModel backend = tracker.getService(GdbServerBackendNucleiModel.class);
						if (backend != null) {
							backend.destroy();
						}
					}
					if (newProcess != null) {
						console = Configuration.getConsole(newProcess);
					}
					if (console != null) {
						try (IOConsoleOutputStream out = console.newOutputStream()) {
							out.write(backendNncleiModel.getServerName() + " timeout, please set its timeout to be longer" + "\n");
						} catch (IOException e) {
							Logging.logError("Exception occurred", e, "");
						}
					}
				}
				// The comparison is by reference, so only the shared Status.OK_STATUS instance
				// counts as success. A status whose message is "TERMINATED" ends the launch
				// quietly, and any other status is thrown.
				if (serverStatus != null && serverStatus != Status.OK_STATUS) {
					succeed = false;
					if("TERMINATED".equals(serverStatus.getMessage())){
						cleanupLaunch(launch);
						return;
					}
					if (Activator.getInstance().isDebugging()) {
						System.out.println(
								"qemu.LaunchConfigurationDelegate.launchDebugSession() " + serverStatus);
					}
					throw new CoreException(serverStatus);
				}

			} catch (InterruptedException e) {
				Activator.log(e);
				Thread.currentThread().interrupt();
				cleanupLaunch(launch);
				throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
						5013, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
			} catch (ExecutionException e) {
				Activator.log(e);
				cleanupLaunch(launch);
				throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
						5012, "Error in services launch sequence", e.getCause())); //$NON-NLS-1$
			}
			
			if (Activator.getInstance().isDebugging()) {
				System.out.println("qemu.LaunchConfigurationDelegate.launchDebugSession() * Server start confirmed. *");
			}
			// A full-depth refresh makes files that the run created or changed in the workspace
			// visible.
			projectHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
	}

	// Returns the sequence to be used to launch a debug session
	protected Sequence getServicesSequence(DsfSession session, ILaunch launch, IProgressMonitor progressMonitor) {
		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.LaunchConfigurationDelegate.getServicesSequence()");
		}
		return new ServicesLaunchSequence(session, (GdbLaunch) launch, progressMonitor);
	}

	/**
	 * Builds the GNU MCU server services sequence that launchDebugSession runs on the session
	 * executor. It needs a GdbLaunch, just like getServicesSequence.
	 */
	protected Sequence getServerServicesSequence(DsfSession session, ILaunch launch, IProgressMonitor progressMonitor){
		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.LaunchConfigurationDelegate.getServerServicesSequence()");
		}
		return new GnuMcuServerServicesLaunchSequence(session, (GdbLaunch)launch, progressMonitor);
	}


}
