/*
 * Starts a chain of external tool servers around a DSF GDB launch and then opens a Perfetto trace
 * viewer in a workbench browser. createGdbLaunch copies two flags from the launch configuration.
 * launch hands debug and run modes to launchDebugger, which deletes old output files and starts
 * progress reporting. launchDebugSession then runs up to five stages in a fixed order:
 * NucleiModel, ProDump, RVProf, PerfettoUI and Perfetto. Each stage sets a fresh service factory
 * on the same GdbLaunch, runs a server services sequence on the session executor, and sets the
 * shared local succeed flag that gates every later stage.
 */
package org.talvevan.ide.tools.rvprof.dsf;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.rvprof.Activator;
import org.talvevan.ide.tools.rvprof.Configuration;
import org.talvevan.ide.tools.rvprof.ui.Messages;

/**
 * Launch delegate whose per-launch state lives in instance fields, so createGdbLaunch must run on
 * the same instance before launch for the flags to be current.
 */
public class LaunchConfigurationDelegate extends AbstractGnuMcuLaunchConfigurationDelegate {
	/**
	 * Set to the configuration passed to the most recent newServiceFactory* call, so it always
	 * follows the stage currently being started.
	 */
	ILaunchConfiguration fConfig = null;

	/**
	 * Overwritten from the configuration's non-stop setting each time launchDebugSession runs.
	 */
	private boolean fIsNonStopSession = false;
	/**
	 * Copied from the configuration in createGdbLaunch; when true, the NucleiModel stage runs and
	 * its trace file is deleted up front.
	 */
	private boolean fDoStartNucleiModel = false;
	/**
	 * Copied from the configuration in createGdbLaunch; gates the ProDump, RVProf, Perfetto stages
	 * and the browser, and selects which dump and json files are deleted.
	 */
	private boolean fDoStartRVProf = false;

	/**
	 * Each newServiceFactory* method records the configuration and returns the factory for one
	 * stage. launchDebugSession calls them in the order NucleiModel, ProDump, RVProf, PerfettoUI,
	 * Perfetto, and each call replaces the factory set by the one before on the same launch.
	 */
	protected IDsfDebugServicesFactory newServiceFactoryNucleiModel(ILaunchConfiguration config, String mode) {
		if (Activator.getInstance().isDebugging())
			System.out.println("openocd.LaunchConfigurationDelegate.newServiceFactory(" + config.getName() + "," //$NON-NLS-1$ //$NON-NLS-2$
					+ mode + ") " + this); //$NON-NLS-1$
		fConfig = config;
		return new ServicesFactoryNucleiModel(mode);
	}

	protected IDsfDebugServicesFactory newServiceFactoryProDump(ILaunchConfiguration config, String mode) {
		if (Activator.getInstance().isDebugging())
			System.out.println("openocd.LaunchConfigurationDelegate.newServiceFactory(" + config.getName() + "," //$NON-NLS-1$ //$NON-NLS-2$
					+ mode + ") " + this); //$NON-NLS-1$
		fConfig = config;
		return new ServicesFactoryProDump(mode);
	}

	protected IDsfDebugServicesFactory newServiceFactoryRVProf(ILaunchConfiguration config, String mode) {
		if (Activator.getInstance().isDebugging())
			System.out.println("openocd.LaunchConfigurationDelegate.newServiceFactory(" + config.getName() + "," //$NON-NLS-1$ //$NON-NLS-2$
					+ mode + ") " + this); //$NON-NLS-1$
		fConfig = config;
		return new ServicesFactoryRVProf(mode);
	}

	protected IDsfDebugServicesFactory newServiceFactoryPerfettoUI(ILaunchConfiguration config, String mode) {
		if (Activator.getInstance().isDebugging())
			System.out.println("openocd.LaunchConfigurationDelegate.newServiceFactory(" + config.getName() + "," //$NON-NLS-1$ //$NON-NLS-2$
					+ mode + ") " + this); //$NON-NLS-1$
		fConfig = config;
		return new ServicesFactoryPerfettoUI(mode);
	}

	protected IDsfDebugServicesFactory newServiceFactoryPerfetto(ILaunchConfiguration config, String mode) {
		if (Activator.getInstance().isDebugging())
			System.out.println("openocd.LaunchConfigurationDelegate.newServiceFactory(" + config.getName() + "," //$NON-NLS-1$ //$NON-NLS-2$
					+ mode + ") " + this); //$NON-NLS-1$
		fConfig = config;
		return new ServicesFactoryPerfetto(mode);
	}

	@Override
	protected GdbLaunch createGdbLaunch(ILaunchConfiguration configuration, String mode, ISourceLocator locator)
			throws CoreException {
		if (Activator.getInstance().isDebugging())
			System.out.println("openocd.LaunchConfigurationDelegate.createGdbLaunch(" + configuration.getName() + "," //$NON-NLS-1$ //$NON-NLS-2$
					+ mode + ") " + this); //$NON-NLS-1$
		// Both flags are read here because launchDebugger, which runs later on this delegate,
		// sizes its progress task and chooses which files to delete from them.
		fDoStartNucleiModel = Configuration.getDoStartNucleiModel(configuration);
		fDoStartRVProf = Configuration.getDoStartRVProf(configuration);
		// The Launch subtype is required because launchDebugSession casts the launch to Launch to
		// open each server console.
		return new Launch(configuration, mode, locator);
	}

	@Override
	protected String getGDBVersion(ILaunchConfiguration config) throws CoreException {
		String gdbClientCommand = Configuration.getGdbClientCommand(config, null);
		// The version is asked of the GDB client command named in the configuration; it is logged
		// only when the plug-in is debugging.
		String version = DebugUtils.getGDBVersion(config, gdbClientCommand);
		if (Activator.getInstance().isDebugging())
			Logging.logInfo("[LOG] openocd.LaunchConfigurationDelegate.getGDBVersion " + version, ""); //$NON-NLS-1$ //$NON-NLS-2$
		return version;
	}

	@Override
	public void launch(ILaunchConfiguration config, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		if (Activator.getInstance().isDebugging())
			System.out.println("openocd.LaunchConfigurationDelegate.launch(" + config.getName() + "," + mode + ") " //$NON-NLS-1$ //$NON-NLS-2$
					+ this);

		// Turns on the DSF GDB activity before anything else so its debug UI contributions are
		// available for this launch.
		LaunchUtils.enableActivity("org.eclipse.cdt.debug.dsfgdbActivity", true); //$NON-NLS-1$

		// A null monitor is replaced so every later cancel check and progress call can run without
		// null tests.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		// Only debug and run modes start anything; any other mode returns with no servers started.
		if (mode.equals(ILaunchManager.DEBUG_MODE) || mode.equals(ILaunchManager.RUN_MODE)) {
			launchDebugger(config, launch, monitor);
		}
	}

	private void launchDebugger(ILaunchConfiguration config, final ILaunch l, IProgressMonitor monitor)
			throws CoreException {
		if (Activator.getInstance().isDebugging())
			System.out.println("openocd.LaunchConfigurationDelegate.launchDebugger(" + config.getName() + ") " + this);
		// Ten base units plus one for each enabled tool. For example, with both flags true the
		// total is 12, and with only RVProf enabled it is 11.
		final int totalWork = 10 + (fDoStartNucleiModel ? 1 : 0) + (fDoStartRVProf ? 1 : 0);

		ICProject cproject = org.eclipse.cdt.dsf.gdb.launching.LaunchUtils.getCProject(config);

		try {
			// Old outputs are deleted forcibly so the workspace refreshes after each stage show
			// only this run's files. A CoreException is printed and the launch goes on, but any
			// deletes after the failing one in this block are skipped.
			if (fDoStartNucleiModel) {
				ResourcesPlugin.getWorkspace().getRoot().getProject(cproject.getElementName())
						.getFile(Configuration.getDebugRVtraceName(cproject)).delete(true, monitor);
			}
			if (fDoStartRVProf) {
				ResourcesPlugin.getWorkspace().getRoot().getProject(cproject.getElementName())
						.getFile(Configuration.getDebugDumpName(cproject)).delete(true, monitor);
				ResourcesPlugin.getWorkspace().getRoot().getProject(cproject.getElementName())
						.getFile(Configuration.getDebugJsonName(cproject)).delete(true, monitor);
			}
		} catch (CoreException e) {
			System.out.println("delete fail" + e.getMessage());
		} finally {
			monitor.done();
		}

		// The task begins only after the deletes; if the user cancels at this point, the launch is
		// cleaned up and nothing is started.
		monitor.beginTask(LaunchMessages.getString("GdbLaunchDelegate.0"), totalWork); //$NON-NLS-1$
		if (monitor.isCanceled()) {
			cleanupLaunch(l);
			return;
		}

		try {
			launchDebugSession(config, l, monitor);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Attribute key looked up on each IO console in launchDebugSession; the values are only
	 * printed.
	 */
	private final static String gDbId = "org.eclipse.cdt.dsf.gdb";

	protected void launchDebugSession(ILaunchConfiguration config, final ILaunch l, IProgressMonitor monitor)
			throws CoreException {
		/*
		 * Print the GDB attribute of every IO console known to the console manager
		 */
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		// Console attributes are written to standard output only and do not affect the launch that
		// follows.
		IConsole[] consoles = manager.getConsoles();

		for (IConsole console : consoles) {

			if (console instanceof IOConsole) {
				IOConsole pc = (IOConsole) console;

				System.out.println(pc.getAttribute(gDbId));
			}
		}

		if (Activator.getInstance().isDebugging())
			System.out.println("openocd.LaunchConfigurationDelegate.launchDebugSession(" + config.getName() + ") " + this);
		if (monitor.isCanceled()) {
			cleanupLaunch(l);
			return;
		}

		// Get the project
		IProject projectHandle = EclipseUtils.getProjectByLaunchConfiguration(config);

		// The session type only picks the progress label below, while the attach flag decides
		// whether the binary is checked.
		final SessionType sessionType = org.eclipse.cdt.dsf.gdb.launching.LaunchUtils.getSessionType(config);

		final boolean attach = org.eclipse.cdt.dsf.gdb.launching.LaunchUtils.getIsAttach(config);
		final GdbLaunch launch = (GdbLaunch) l;

		///////////////////////////////////////////////////////////////////////////
		if (sessionType == SessionType.REMOTE) {
			monitor.subTask(LaunchMessages.getString("GdbLaunchDelegate.1")); //$NON-NLS-1$
		} else if (sessionType == SessionType.CORE) {
			monitor.subTask(LaunchMessages.getString("GdbLaunchDelegate.2")); //$NON-NLS-1$
		} else {
			// This check takes effect only when Java assertions are enabled; otherwise any other
			// session type falls through to the local label.
			assert sessionType == SessionType.LOCAL : "Unexpected session type: " + sessionType.toString();  //$NON-NLS-1$
			monitor.subTask(LaunchMessages.getString("GdbLaunchDelegate.3")); //$NON-NLS-1$
		}

		// If we are not attaching, check if we have valid binary.
		if (!attach) {
			checkBinaryDetails(config);
		}
		// Counts the setup step as one unit of the total set in launchDebugger.
		monitor.worked(1);
		///////////////////////////////////////////////////////////////////////////

		// Get the nonStopMode status
		fIsNonStopSession = org.eclipse.cdt.dsf.gdb.launching.LaunchUtils.getIsNonStopMode(config);

		// Starts false and becomes true when the NucleiModel stage succeeds, or when NucleiModel is
		// disabled and RVProf works on the trace of an earlier run; a failing NucleiModel stage
		// keeps every RVProf, Perfetto and browser step from running.
		boolean succeed = false;

		// One sub-monitor of four units is shared by every server sequence started below.
		SubProgressMonitor gdbmonitor = new SubProgressMonitor(monitor, 4,
				SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);

		if (fDoStartNucleiModel) {
			// The NucleiModel factory must be set before initialize, because initialize creates
			// the session services from whatever factory the launch holds.
			launch.setServiceFactory(newServiceFactoryNucleiModel(config, l.getLaunchMode()));
			// Must call initialize before doing anything with services
			launch.initialize();

			final GdbServerBackendNucleiModel fBackendNucleiModel;

			// This backend object is built here to read configuration values (requested cores,
			// execution time and server name); the running service is found later through a
			// services tracker.
			fBackendNucleiModel = new GdbServerBackendNucleiModel(launch.getSession(), config);
			final int lProcessorCores = Runtime.getRuntime().availableProcessors();

			final int fNucleiModelProcessorCores = fBackendNucleiModel.getExecutionProcessorCores();

			// If the configuration asks for more cores than the host reports, for example 16
			// requested on an 8-core machine, a dialog is posted to the UI thread and no server
			// starts. succeed stays false, so the method then falls through every later stage.
			if (fNucleiModelProcessorCores > lProcessorCores) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageBox dialog = new MessageBox(Display.getDefault().getShells()[0], SWT.YES);
						dialog.setText(Messages.getString("DebuggerTab.NucleiModelProcessorCores_ErrorTipText")); //$NON-NLS-1$
						// The {%n} placeholder in the message is replaced with the requested core
						// count.
						dialog.setMessage(Messages.getString("DebuggerTab.NucleiModelProcessorCores_ErrorText") //$NON-NLS-1$
								.replace("{%n}", Integer.toString(fNucleiModelProcessorCores))); //$NON-NLS-1$
						dialog.open();
					}
				});
				cleanupLaunch(launch);
			} else {
				Sequence nucleimodelLaunchSequence = getServerServicesSequence(launch.getSession(), launch,
						gdbmonitor);

				try {
					// The sequence runs on the session executor, and this thread waits at most ten
					// seconds for it. A timeout is logged, the finally block then cleans up the
					// launch because succeed is still false, and the method returns.
					launch.getSession().getExecutor().execute(nucleimodelLaunchSequence);
					nucleimodelLaunchSequence.get(10, TimeUnit.SECONDS);
					succeed = true;
				} catch (InterruptedException e) {
					throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
							DebugException.INTERNAL_ERROR, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
				} catch (ExecutionException e) {
					throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
							DebugException.REQUEST_FAILED, "Error in services launch sequence", e.getCause())); //$NON-NLS-1$
				} catch (CancellationException ex) {
					// Sequence canceled, we can exit cleanly
					if (Activator.getInstance().isDebugging())
						System.out.println("openocd.LaunchConfigurationDelegate.launchDebugger()" + " aborted, so exit cleanly");
					return;
				} catch (TimeoutException ex) {
					Logging.logError("Exception occurred", ex, ""); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				} finally {
					if (!succeed) {
						cleanupLaunch(launch);
					}
				}

				// The returned process is used only to find the server's IO console for the status
				// messages below.
				IProcess newProcess = ((Launch) l).initializeNucleiModelServerConsole(monitor);

				IOConsole console = null;

				// Ensures the waiting message is written just once; it stays true if the write
				// fails, so the next pass retries.
				boolean nmlock = true;
				// Polling budget in one-second passes. For example, an execution time of 30 gives
				// 35 passes, about 35 seconds of waiting.
				int cymodeltimeout = fBackendNucleiModel.getExecutionTime() + 5;

				try {
					// Runs on the session executor, because DSF services are reached through that
					// thread. If no backend service is registered, it throws, which surfaces here
					// as an ExecutionException that cleans up the launch.
					Callable<IStatus> callable = new Callable<IStatus>() {

						public IStatus call() throws CoreException {
							DsfServicesTracker tracker = new DsfServicesTracker(GdbPlugin.getBundleContext(),
									launch.getSession().getId());
							GdbServerBackendNucleiModel backend = tracker
									.getService(GdbServerBackendNucleiModel.class);
							if (backend != null) {
								return backend.getServerExitStatus();
							}
							throw new CoreException(new Status(IStatus.ERROR, "org.talvevan.ide.tools.rvprof",
									"Could not start " + fBackendNucleiModel.getServerName() + " server."));
						}
					};
					IStatus serverStatus = null;

					// Each pass sleeps one second, writes the waiting message once the console
					// exists, polls the server exit status and spends one unit of budget. The loop
					// ends when the launch terminates or the budget reaches zero.
					while (!l.isTerminated() && (cymodeltimeout > 0)) {
						if (monitor.isCanceled()) {
							if (Activator.getInstance().isDebugging()) {
								System.out.println("LaunchConfigurationDelegate.launchDebugSession() "
										+ "sleep cancelled" + this);
							}
							// A cancel during the wait cleans up the launch and ends the whole
							// method.
							cleanupLaunch(l);
							return;
						}
						Thread.sleep(1000);

						if (null != newProcess) {
							console = Configuration.getConsole(newProcess);
						}
						if (null != console) {

							if (nmlock) {
								try (IOConsoleOutputStream out = console.newOutputStream()) {
									out.write(fBackendNucleiModel.getServerName()
											+ " is running, please wait for " + cymodeltimeout + " seconds\n");
									nmlock = false;
								} catch (IOException e) {
									Logging.logError("Exception occurred", e, ""); //$NON-NLS-1$ //$NON-NLS-2$
								}
							}
						}

						// get blocks this thread until the callable has run on the executor.
						serverStatus = launch.getSession().getExecutor().submit(callable).get();

						cymodeltimeout--;

						if (Activator.getInstance().isDebugging()) {
							System.out.print('!');
						}
					}
					// When the budget runs out, the backend service is destroyed and a timeout
					// note is written to the server console.
					if (cymodeltimeout <= 0) {
						DsfServicesTracker tracker = new DsfServicesTracker(GdbPlugin.getBundleContext(),
								launch.getSession().getId());
						GdbServerBackendNucleiModel backend = tracker.getService(GdbServerBackendNucleiModel.class);
						if (backend != null) {
							backend.destroy();
						}
						if (null != newProcess) {
							console = Configuration.getConsole(newProcess);
						}
						if (null != console) {
							try (IOConsoleOutputStream out = console.newOutputStream()) {
								out.write(fBackendNucleiModel.getServerName()
										+ " timeout, please set its timeout to be longer\n");
							} catch (IOException e) {
								Logging.logError("Exception occurred", e, "");
							}
						}

					}
					// A wait that never polled reads the status once; without a session the launch
					// has ended, which is handled like TERMINATED.
					if (null == serverStatus && null != launch.getSession()) {
						serverStatus = launch.getSession().getExecutor().submit(callable).get();
					}
					// Success is tested by identity, so only the OK_STATUS instance itself counts.
					// A status with the message TERMINATED cleans up the launch and returns
					// quietly, while any other status is thrown to the caller.
					if (Status.OK_STATUS != serverStatus) {
						succeed = false;
						if (null == serverStatus || "TERMINATED".equals(serverStatus.getMessage())) {
							cleanupLaunch(launch);
							return;
						}
						if (Activator.getInstance().isDebugging()) {
							System.out.println("qemu.LaunchConfigurationDelegate.launchDebugSession() " + serverStatus);
						}
						throw new CoreException(serverStatus);
					}
				} catch (InterruptedException e) {
					// Interruption or a failed poll is logged and cleans up the launch so no later
					// stage runs. The stage then continues to the refresh.
					Activator.log(e);
					Thread.currentThread().interrupt();
					succeed = false;
					cleanupLaunch(launch);
				} catch (ExecutionException e) {
					Activator.log(e);
					succeed = false;
					cleanupLaunch(launch);
				}

				if (Activator.getInstance().isDebugging()) {
					System.out.println("qemu.LaunchConfigurationDelegate.launchDebugSession()" + " * " //$NON-NLS-1$ //$NON-NLS-2$
							+ "Server start confirmed." + " *"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// A deep refresh lets the workspace see the files the server wrote.
				projectHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		} else {
			launch.initialize();
			succeed = true;
		}

		// ProDump stage: it reuses the session, swaps the factory and waits with no time limit for
		// the sequence to finish. It then pauses one second before refreshing the project.
		if (fDoStartRVProf && succeed) {
			launch.setServiceFactory(newServiceFactoryProDump(config, l.getLaunchMode()));
			Sequence proDumpLaunchSequence = getServerServicesSequence(launch.getSession(), launch, gdbmonitor);
			try {
				launch.getSession().getExecutor().execute(proDumpLaunchSequence);
				// Wait for the sequence to be executed.
				proDumpLaunchSequence.get();
				// Setting succeed again keeps the following stages enabled.
				succeed = true;
			} catch (InterruptedException e) {
				throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
						DebugException.INTERNAL_ERROR, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
			} catch (ExecutionException e) {
				throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
						DebugException.REQUEST_FAILED, "Error in services launch sequence", e.getCause())); //$NON-NLS-1$
			} catch (CancellationException ex) {
				// Sequence canceled, we can exit cleanly
				if (Activator.getInstance().isDebugging())
					System.out.println("openocd.LaunchConfigurationDelegate.launchDebugger()" + " aborted, so exit cleanly");
				return;
			} finally {
				if (!succeed) {
					cleanupLaunch(launch);
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				Logging.logError("Exception occurred", ex, ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			projectHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
		}

		if (fDoStartRVProf && succeed) {
			// RVProf stage: it follows the same sequence pattern as ProDump and then polls the
			// server like the NucleiModel stage does.
			launch.setServiceFactory(newServiceFactoryRVProf(config, l.getLaunchMode()));

			Sequence rvprofLaunchSequence = getServerServicesSequence(launch.getSession(), launch, gdbmonitor);
			try {
				launch.getSession().getExecutor().execute(rvprofLaunchSequence);
				rvprofLaunchSequence.get();
				succeed = true;
			} catch (InterruptedException e) {
				throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
						DebugException.INTERNAL_ERROR, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
			} catch (ExecutionException e) {
				throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
						DebugException.REQUEST_FAILED, "Error in services launch sequence", e.getCause())); //$NON-NLS-1$
			} catch (CancellationException ex) {
				// Sequence canceled, we can exit cleanly
				if (Activator.getInstance().isDebugging())
					System.out.println("openocd.LaunchConfigurationDelegate.launchDebugger()" + " aborted, so exit cleanly");
				return;
			} finally {
				if (!succeed) {
					cleanupLaunch(launch);
				}
			}
			IProcess newProcess = ((Launch) l).initializeRVProfServerConsole(monitor);

			GdbServerBackendRVProf fBackendRVProf;

			fBackendRVProf = new GdbServerBackendRVProf(launch.getSession(), config);
			// Unlike the NucleiModel budget, no extra seconds are added here. For example, an
			// execution time of 20 allows at most 20 one-second passes.
			int rvproftimeout = fBackendRVProf.getExecutionTime();
			IOConsole console = null;
			try {
				Callable<IStatus> callable = new Callable<IStatus>() {

					public IStatus call() throws CoreException {
						DsfServicesTracker tracker = new DsfServicesTracker(GdbPlugin.getBundleContext(),
								launch.getSession().getId());
						GdbServerBackendRVProf backend = tracker.getService(GdbServerBackendRVProf.class);
						if (backend != null) {
							return backend.getServerExitStatus();
						}
						throw new CoreException(new Status(IStatus.ERROR, "org.talvevan.ide.tools.rvprof",
								"Could not start " + fBackendRVProf.getServerName() + " server."));
					}
				};
				IStatus serverStatus = null;
				while (!l.isTerminated() && (rvproftimeout > 0)) {
					if (monitor.isCanceled()) {
						if (Activator.getInstance().isDebugging()) {
							System.out.println("LaunchConfigurationDelegate.launchDebugSession() " + "sleep cancelled"
									+ this);
						}
						cleanupLaunch(l);
						return;
					}
					if (null != newProcess) {
						console = Configuration.getConsole(newProcess);
					}
					// The waiting message is written on every pass with the remaining seconds, so
					// the console shows a countdown.
					if (null != console) {
						try (IOConsoleOutputStream out = console.newOutputStream()) {
							out.write(fBackendRVProf.getServerName() + " is running, please wait for "
									+ rvproftimeout + " seconds\n");
						} catch (IOException e) {
							Logging.logError("Exception occurred", e, ""); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					// The sleep comes after the message, so the first message appears right away
					// rather than after a second.
					Thread.sleep(1000);
					serverStatus = launch.getSession().getExecutor().submit(callable).get();
					rvproftimeout--;

					if (Activator.getInstance().isDebugging()) {
						System.out.print('!');
					}
				}
				// On timeout, the RVProf backend service is destroyed and a timeout note is
				// written to its console.
				if (rvproftimeout <= 0) {
					DsfServicesTracker tracker = new DsfServicesTracker(GdbPlugin.getBundleContext(),
							launch.getSession().getId());
					GdbServerBackendRVProf backend = tracker.getService(GdbServerBackendRVProf.class);
					if (backend != null) {
						backend.destroy();
					}
					if (null != newProcess) {
						console = Configuration.getConsole(newProcess);
					}
					if (null != console) {
						try (IOConsoleOutputStream out = console.newOutputStream()) {
							out.write(fBackendRVProf.getServerName() + " timeout, please set its timeout to be longer\n");
						} catch (IOException e) {
							Logging.logError("Exception occurred", e, "");
						}
					}

				}
				// This applies the same single poll, identity check and TERMINATED handling as the
				// NucleiModel stage.
				if (null == serverStatus && null != launch.getSession()) {
					serverStatus = launch.getSession().getExecutor().submit(callable).get();
				}
				if (Status.OK_STATUS != serverStatus) {
					succeed = false;
					if (null == serverStatus || "TERMINATED".equals(serverStatus.getMessage())) {
						cleanupLaunch(launch);
						return;
					}
					if (Activator.getInstance().isDebugging()) {
						System.out.println("qemu.LaunchConfigurationDelegate.launchDebugSession() " + serverStatus);
					}
					throw new CoreException(serverStatus);
				}
			} catch (InterruptedException e) {
				Activator.log(e);
				Thread.currentThread().interrupt();
				succeed = false;
				cleanupLaunch(launch);
			} catch (ExecutionException e) {
				Activator.log(e);
				succeed = false;
				cleanupLaunch(launch);
			}

			if (Activator.getInstance().isDebugging()) {
				System.out.println("qemu.LaunchConfigurationDelegate.launchDebugSession()" + " * " //$NON-NLS-1$ //$NON-NLS-2$
						+ "Server start confirmed." + " *"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			projectHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
		}

		if (fDoStartRVProf && succeed) {
			/*
			 * Tell what Service Factory to use
			 */
			launch.setServiceFactory(newServiceFactoryPerfettoUI(config, l.getLaunchMode()));

			Sequence startPerfettoUILaunchSequence = getServerServicesSequence(launch.getSession(), launch, gdbmonitor);
			try {
				launch.getSession().getExecutor().execute(startPerfettoUILaunchSequence);
				startPerfettoUILaunchSequence.get();
				succeed = true;
			} catch (InterruptedException e) {
				throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
						DebugException.INTERNAL_ERROR, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
			} catch (ExecutionException e) {
				throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
						DebugException.REQUEST_FAILED, "Error in services launch sequence", e.getCause())); //$NON-NLS-1$
			} catch (CancellationException ex) {
				// Sequence canceled, we can exit cleanly
				if (Activator.getInstance().isDebugging())
					System.out.println("openocd.LaunchConfigurationDelegate.launchDebugger()" + " aborted, so exit cleanly");
				return;
			} finally {
				if (!succeed) {
					cleanupLaunch(launch);
				}
			}
			try {
				// The one-second pause gives the started server time to begin before the project
				// refresh.
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				Logging.logError("Exception occurred", ex, "");
			}
			projectHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		if (fDoStartRVProf && succeed) {
			/*
			 * Tell what Service Factory to use
			 */
			launch.setServiceFactory(newServiceFactoryPerfetto(config, l.getLaunchMode()));

			Sequence startPerfettoLaunchSequence = getServerServicesSequence(launch.getSession(), launch, gdbmonitor);
			try {
				launch.getSession().getExecutor().execute(startPerfettoLaunchSequence);
				startPerfettoLaunchSequence.get();
				succeed = true;
			} catch (InterruptedException e) {
				throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
						DebugException.INTERNAL_ERROR, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
			} catch (ExecutionException e) {
				throw new DebugException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID,
						DebugException.REQUEST_FAILED, "Error in services launch sequence", e.getCause())); //$NON-NLS-1$
			} catch (CancellationException ex) {
				// Sequence canceled, we can exit cleanly
				if (Activator.getInstance().isDebugging())
					System.out.println("openocd.LaunchConfigurationDelegate.launchDebugger()" + " aborted, so exit cleanly");
				return;
			} finally {
				if (!succeed) {
					cleanupLaunch(launch);
				}
			}
			((Launch) l).initializePerfettoServerConsole(monitor);
			projectHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				Logging.logError("Exception occurred", ex, ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		if (fDoStartRVProf && succeed) {
			// The browser step runs only when every earlier stage, including NucleiModel, left
			// succeed true.
			IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
			IWebBrowser browser = support.createBrowser(" Some_ID "); //$NON-NLS-1$
			// Open the Perfetto UI, falling back to the public one if the local server does not answer
			try {
				// The address and port come from the configuration, with defaults of a local host
				// name and port 5000. For example, with no attributes set, the URL ends in :5000.
				String PerfettoUIURL = "http://" + config.getAttribute("org.talvevan.ide.tools.rvprof.RVProfConnectionAddress",
						"localhost") + ":" + config.getAttribute("org.talvevan.ide.tools.rvprof.RVProfPortNumber", 5000);
				String UiPerfettoDev = "http://ui.perfetto.dev";

				try {
					URL url = new URL(PerfettoUIURL);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					// The local viewer opens only on an HTTP 200 answer. Any other code opens
					// nothing, while an exception such as a refused connection opens the public
					// Perfetto UI instead.
					if (con.getResponseCode() == 200) {
						browser.openURL(url);
					}
				} catch (Exception ex) {
					URL url = new URL(UiPerfettoDev);
					browser.openURL(url);
				}

			} catch (MalformedURLException e) {
				// Reached only if the fallback URL cannot be parsed; the error is logged and no
				// browser page opens.
				Logging.logError("Exception occurred", e, ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Supplies the standard CDT GDB services sequence to the superclass; the cast requires the
	 * launch to be a GdbLaunch, which createGdbLaunch produces.
	 */
	@Override
	protected Sequence getServicesSequence(DsfSession session, ILaunch launch, IProgressMonitor progressMonitor) {
		if (Activator.getInstance().isDebugging())
			System.out.println("openocd.LaunchConfigurationDelegate.getServicesSequence()"); //$NON-NLS-1$
		return new ServicesLaunchSequence(session, (GdbLaunch) launch, progressMonitor);
	}

	/**
	 * Called once per stage in launchDebugSession. Each stage sets its service factory on the
	 * launch just before calling this, and the returned sequence is built from that launch and
	 * session.
	 */
	@Override
	protected Sequence getServerServicesSequence(DsfSession session, ILaunch launch, IProgressMonitor progressMonitor) {
		if (Activator.getInstance().isDebugging())
			System.out.println("openocd.LaunchConfigurationDelegate.getServerServicesSequence()"); //$NON-NLS-1$
		return new GnuMcuServerServicesLaunchSequence(session, (GdbLaunch) launch, progressMonitor);
	}

}
