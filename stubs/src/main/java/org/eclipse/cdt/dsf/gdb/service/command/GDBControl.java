/* Stand-in for CDT's DSF-GDB command control, which no reachable registry serves. */
package org.eclipse.cdt.dsf.gdb.service.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.gdb.launching.GDBProcess;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIAsyncRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIParser;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResultRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MITuple;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;

/**
 * Runs Debian's gdb-multiarch with --interpreter=mi2 and sends it the session's MI commands, one
 * at a time, each with a token; the answer's records become the command's result on the session
 * executor. gdb's output is copied to the console of the launch's gdb process.
 *
 * The target behind gdb (QEMU) cannot be read while it runs, which the probes of the real host
 * can: a command other than -exec-* that comes while the target runs is sent between an interrupt
 * and a continue, and those two stops are not reported to the listeners; when the program stops at
 * a breakpoint meanwhile (or the interrupt stops it on one), it stays stopped there.
 */
@SuppressWarnings("nls")
public class GDBControl extends AbstractDsfService implements IMICommandControl {
	private static final long TIMEOUT_SECONDS = 60;

	private final ILaunch launch;
	private final CommandFactory commandFactory = new CommandFactory();
	private final ICommandControlDMContext context = () -> getSession().getId();
	private final ExecutorService commandThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "gdb commands");
		t.setDaemon(true);
		return t;
	});
	private final AtomicInteger nextToken = new AtomicInteger();
	private final Map<Integer, CompletableFuture<MIOutput>> pending = new ConcurrentHashMap<>();
	private final List<MIOOBRecord> records = new ArrayList<>();
	private final List<Consumer<Boolean>> listeners = new CopyOnWriteArrayList<>();
	private Process gdb;
	private OutputStream toGdb;
	private GDBProcess process;
	/** What gdb last reported, and what the listeners were last told (true: suspended). */
	private volatile boolean running;
	private volatile boolean shownSuspended = true;
	private volatile boolean hidden;
	/** Whether the target stopped on its own while a command was sent between an interrupt and a continue. */
	private volatile boolean stoppedItself;
	/** The addresses of the breakpoints set through this control. */
	private final Set<String> breakpoints = ConcurrentHashMap.newKeySet();
	private volatile CompletableFuture<Boolean> stateChange = new CompletableFuture<>();

	public GDBControl(DsfSession session, ILaunch launch) {
		super(session);
		this.launch = launch;
	}

	@Override
	public void initialize(RequestMonitor rm) {
		try {
			gdb = new ProcessBuilder("gdb-multiarch", "--interpreter=mi2", "-nx", "-q").start();
			toGdb = gdb.getOutputStream();
			PipedInputStream console = new PipedInputStream(1 << 16);
			PipedOutputStream copy = new PipedOutputStream(console);
			Thread reader = new Thread(() -> read(gdb.getInputStream(), copy), "gdb output");
			reader.setDaemon(true);
			reader.start();
			process = new GDBProcess(launch, new ConsoleProcess(gdb, console), "gdb-multiarch", null);
			register(new String[] { IMICommandControl.class.getName() }, null);
		} catch (IOException e) {
			rm.setStatus(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID, "Could not start gdb-multiarch", e));
		}
		rm.done();
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		if (gdb != null && gdb.isAlive()) {
			// detached first: gdb's exit would end the board, which its own service ends
			write("-target-detach");
			write("-gdb-exit");
			try {
				gdb.waitFor(2, TimeUnit.SECONDS);
				process.terminate();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (DebugException e) {
				// gdb has ended
			}
		}
		commandThread.shutdownNow();
		super.shutdown(rm);
	}

	@Override
	public ICommandControlDMContext getContext() {
		return context;
	}

	@Override
	public CommandFactory getCommandFactory() {
		return commandFactory;
	}

	public GDBProcess getProcess() {
		return process;
	}

	/** Whether the target is stopped, as last reported to the listeners. */
	public boolean isSuspended() {
		return shownSuspended;
	}

	/** The listener learns each change of the target's state: true when it stopped, false when it runs. */
	public void addRunStateListener(Consumer<Boolean> listener) {
		listeners.add(listener);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <V extends ICommandResult> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm) {
		commandThread.execute(() -> {
			MIOutput output = send((MICommand<?>) command);
			if (output == null) {
				rm.setStatus(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID, "No answer from gdb to " + command));
			} else {
				V result = (V) ((MICommand<?>) command).getResult(output);
				rm.setData(result);
				if ("error".equals(output.getMIResultRecord().getResultClass())) {
					rm.setStatus(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID, output.getMIResultRecord().getFields().getString("msg", "")));
				}
			}
			rm.done();
		});
	}

	/** Sends the command and waits for its answer; null when gdb gives none. For the launch's own steps. */
	public MIOutput runCommand(MICommand<?> command) {
		try {
			return commandThread.submit(() -> send(command)).get();
		} catch (Exception e) {
			return null;
		}
	}

	private MIOutput send(MICommand<?> command) {
		if (!running || command.isExecCommand()) {
			MIOutput output = exchange(command.constructCommand());
			if (output != null && "-break-insert".equals(command.getOperation())
					&& output.getMIResultRecord().getFields().getField("bkpt") instanceof MITuple bkpt) {
				breakpoints.add(bkpt.getString("addr", ""));
			}
			return output;
		}
		hidden = true;
		stoppedItself = false;
		try {
			awaitState(exchange("-exec-interrupt"), true);
			MIOutput output = exchange(command.constructCommand());
			if (!stoppedItself) {
				awaitState(exchange("-exec-continue"), false);
			}
			return output;
		} finally {
			hidden = false;
			if (stoppedItself) {
				// the program stopped at a breakpoint meanwhile: it stays stopped, and the listeners learn so
				stateChanged("stopped", null);
			}
		}
	}

	private void awaitState(MIOutput sent, boolean suspended) {
		try {
			for (CompletableFuture<Boolean> next = stateChange; sent != null && running == suspended; next = stateChange) {
				next.get(10, TimeUnit.SECONDS);
			}
		} catch (Exception e) {
			// the target did not change its state: the command goes on and gdb answers for it
		}
	}

	private MIOutput exchange(String line) {
		int token = nextToken.incrementAndGet();
		CompletableFuture<MIOutput> answer = new CompletableFuture<>();
		pending.put(token, answer);
		try {
			write(token + line);
			return answer.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (Exception e) {
			return null;
		} finally {
			pending.remove(token);
		}
	}

	private synchronized void write(String line) {
		try {
			toGdb.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			toGdb.flush();
		} catch (IOException e) {
			// gdb is gone: the command's answer never comes
		}
	}

	private void read(InputStream in, OutputStream copy) {
		try (BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)); copy) {
			for (String line = lines.readLine(); line != null; line = lines.readLine()) {
				copy.write((line + "\n").getBytes(StandardCharsets.UTF_8));
				Object record = MIParser.parse(line);
				if (record instanceof MIResultRecord result) {
					MIOutput output;
					synchronized (records) {
						output = new MIOutput(result, records.toArray(new MIOOBRecord[0]));
						records.clear();
					}
					CompletableFuture<MIOutput> answer = pending.get(result.getToken());
					if (answer != null) {
						answer.complete(output);
					}
				} else if (record instanceof MIOOBRecord oob) {
					synchronized (records) {
						records.add(oob);
					}
					if (oob instanceof MIAsyncRecord async && async.getKind() == '*') {
						stateChanged(async.getAsyncClass(), async.getFields());
					}
				}
			}
		} catch (IOException e) {
			// gdb ended
		}
		pending.values().forEach(answer -> answer.complete(null));
	}

	private void stateChanged(String asyncClass, MITuple fields) {
		boolean suspended = "stopped".equals(asyncClass);
		if (!suspended && !"running".equals(asyncClass)) {
			return;
		}
		// a stop of its own, or the interrupt's on a breakpoint's address, where the continue would step over the breakpoint
		stoppedItself |= hidden && suspended && (!"signal-received".equals(fields.getString("reason", ""))
				|| fields.getField("frame") instanceof MITuple frame && breakpoints.contains(frame.getString("addr", "")));
		running = !suspended;
		CompletableFuture<Boolean> done = stateChange;
		stateChange = new CompletableFuture<>();
		done.complete(suspended);
		if (!hidden && shownSuspended != suspended) {
			shownSuspended = suspended;
			listeners.forEach(listener -> listener.accept(suspended));
		}
	}

	/** gdb's process, whose standard output is the copy the reader thread writes. */
	private static final class ConsoleProcess extends Process {
		private final Process gdb;
		private final InputStream console;

		ConsoleProcess(Process gdb, InputStream console) {
			this.gdb = gdb;
			this.console = console;
		}

		@Override
		public OutputStream getOutputStream() {
			return OutputStream.nullOutputStream();
		}

		@Override
		public InputStream getInputStream() {
			return console;
		}

		@Override
		public InputStream getErrorStream() {
			return gdb.getErrorStream();
		}

		@Override
		public int waitFor() throws InterruptedException {
			return gdb.waitFor();
		}

		@Override
		public int exitValue() {
			return gdb.exitValue();
		}

		@Override
		public void destroy() {
			gdb.destroy();
		}

		@Override
		public long pid() {
			return gdb.pid();
		}

		@Override
		public ProcessHandle toHandle() {
			return gdb.toHandle();
		}
	}
}
