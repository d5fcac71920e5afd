/*
 * Gives the live views blocking access to gdb in one DSF session. Each query builds an MI command
 * from the session's command factory and passes it to execute, which queues it on the session
 * executor and waits up to TIMEOUT_SECONDS for the answer. sessionStarted creates and registers an
 * instance when the session's launch type is in LAUNCH_TYPES. The command control is looked up
 * again on every call, so once the session's control service is gone, calls return null instead of
 * failing.
 */
package org.talvevan.ide.tools.liveservice.debug.launch.livedata;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataWriteMemoryInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIStackListFramesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarInfoPathExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.MemoryByte;
import org.talvevan.ide.tools.liveservice.debug.utils.MISymbolInfoVariablesInfo;
import org.talvevan.ide.tools.logging.Logging;

/**
 * IGDBLiveDataService over the session's MI command control. One is registered in every session of
 * the OpenOCD, J-Link and QEMU RISC-V launch types when the session starts.
 */
@SuppressWarnings("nls")
public class GDBLiveDataService extends AbstractDsfService implements IGDBLiveDataService {
	/**
	 * Launch configuration type identifiers; sessionStarted compares the launch's type against
	 * these, and sessions of any other type get no service.
	 */
	private static final Set<String> LAUNCH_TYPES = Set.of("ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType",
			"ilg.gnumcueclipse.debug.gdbjtag.jlink.launchConfigurationType",
			"org.talvevan.debug.gdbjtag.qemu.riscv.launchConfigurationType");
	/** GDB has had -symbol-info-variables, which the live views' symbol lookup sends, since release 10. */
	private static final int FIRST_CURRENT_GDB_RELEASE = 10;
	/**
	 * For "GNU gdb (Debian 13.1-3) 13.1", the earlier "13.1-3)" cannot match because text follows
	 * it before the end, so group 1 is the final "13"; the trailing \s* also accepts a line
	 * ending.
	 */
	private static final Pattern GDB_RELEASE = Pattern.compile("^GNU gdb .*?(\\d+)\\.\\d+\\S*\\s*$");
	/**
	 * How long execute waits for gdb before it gives up and returns null.
	 */
	private static final long TIMEOUT_SECONDS = 10;
	/**
	 * Maps the views' format keys to the names -var-set-format takes; setFormatVar falls back to
	 * "natural" for any other key.
	 */
	private static final Map<String, String> MI_FORMATS = Map.of("NATURAL.Format", "natural", "HEX.Format", "hexadecimal",
			"DECIMAL.Format", "decimal", "OCTAL.Format", "octal", "BINARY.Format", "binary");

	public GDBLiveDataService(DsfSession session) {
		super(session);
	}

	/** Registers the service in a new session of the launch types it serves. */
	public static void sessionStarted(DsfSession session) {
		// Sessions with no launch adapter get no service.
		ILaunch launch = (ILaunch) session.getModelAdapter(ILaunch.class);
		try {
			if (launch != null && LAUNCH_TYPES.contains(launch.getLaunchConfiguration().getType().getIdentifier())) {
				// initialize completes synchronously, so this parentless monitor needs no
				// follow-up.
				new GDBLiveDataService(session).initialize(new RequestMonitor(session.getExecutor(), null));
			}
		} catch (CoreException e) {
			// The session keeps running, just without a live-data service.
			Logging.logError("Exception occurred", e, "");
		}
	}

	@Override
	public void initialize(RequestMonitor rm) {
		// Registered under both names: AbstractDebugView looks it up by the interface, and
		// DebugContextManager.getDebugger by the class.
		register(new String[] { IGDBLiveDataService.class.getName(), GDBLiveDataService.class.getName() }, null);
		rm.done();
	}

	private IMICommandControl control() {
		// A fresh tracker on each call, so the result is null as soon as the session no longer
		// offers a command control.
		return new DsfServicesTracker(GdbPlugin.getBundleContext(), getSession().getId()).getService(IMICommandControl.class);
	}

	private CommandFactory factory() {
		IMICommandControl control = control();
		// With no control, a plain factory still builds the command, and execute then returns null
		// for it.
		return control == null ? new CommandFactory() : control.getCommandFactory();
	}

	/**
	 * Sends the command on the session's executor and waits for gdb's answer; null without one. On
	 * the executor itself, which handles the answer, the command is sent and null returned at once.
	 */
	public <V extends MIInfo> V execute(ICommand<V> command) {
		IMICommandControl control = control();
		if (control == null) {
			return null;
		}
		CompletableFuture<V> answer = new CompletableFuture<>();
		// The monitor runs on the session executor and completes the future on success and on
		// failure. An error answer therefore reaches the caller as data instead of an exception.
		DataRequestMonitor<V> rm = new DataRequestMonitor<V>(getExecutor(), null) {
			@Override
			protected void handleCompleted() {
				answer.complete(getData());
			}
		};
		// Blocking here would wait for handleCompleted, which needs this same executor thread,
		// until the timeout.
		if (getExecutor().isInExecutorThread()) {
			control.queueCommand(command, rm);
			return null;
		} else {
			// queueCommand is handed to the session executor because DSF services are driven on
			// that thread.
			getExecutor().execute(() -> control.queueCommand(command, rm));
		}
		try {
			// A timeout or an interruption yields null, the same as no answer.
			return answer.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (Exception e) {
			return null;
		}
	}

	private MIInfo console(String command) {
		// Runs a CLI command through -interpreter-exec console; its text arrives as console stream
		// records, not result fields.
		return execute(factory().createMIInterpreterExecConsole(context(), command));
	}

	private IMICommandControl.ICommandControlDMContext context() {
		IMICommandControl control = control();
		return control == null ? null : control.getContext();
	}

	@Override
	public MIInfo infoCPUMisa() {
		return console("info registers misa");
	}

	@Override
	public MIVarCreateInfo createVar(String expression) {
		return execute(factory().createMIVarCreate(context(), expression));
	}

	@Override
	public MIInfo deleteVar(String varName) {
		return execute(factory().createMIVarDelete(context(), varName));
	}

	@Override
	public MIVarAssignInfo assignVar(String varName, String expression) {
		return execute(factory().createMIVarAssign(context(), varName, expression));
	}

	@Override
	public MIVarUpdateInfo updateVar(String varName) {
		return execute(factory().createMIVarUpdate(context(), varName));
	}

	@Override
	public MIVarShowAttributesInfo showVarAttributes(String varName) {
		return execute(factory().createMIVarShowAttributes(context(), varName));
	}

	@Override
	public MIVarCreateInfo infoVarSizeExpression(String expression) {
		// For char buf[16], expression "buf" creates a variable object for sizeof(buf) whose value
		// is 16.
		MIVarCreateInfo size = createVar("sizeof(" + expression + ")");
		// The gdb-side object is deleted at once, since only its value is wanted. The returned
		// info still carries that value and the now-deleted name.
		if (size != null && !size.isError()) {
			deleteVar(size.getName());
		}
		return size;
	}

	@Override
	public MIVarInfoPathExpressionInfo infoVarPathExpression(String varName) {
		return execute(factory().createMIVarInfoPathExpression(context(), varName));
	}

	@Override
	public MIVarListChildrenInfo listVarChildren(String varName, int from, int toExclusive) {
		return execute(factory().createMIVarListChildren(context(), varName, from, toExclusive));
	}

	@Override
	public String evaluateVarExpression(String varName) {
		MIVarEvaluateExpressionInfo info = execute(factory().createMIVarEvaluateExpression(context(), varName));
		// Both a missing answer and an error answer become null.
		return info == null || info.isError() ? null : info.getValue();
	}

	@Override
	public String evaluateExpression(String expression) {
		MIDataEvaluateExpressionInfo info = execute(factory().createMIDataEvaluateExpression(context(), expression));
		return info == null || info.isError() ? null : info.getValue();
	}

	@Override
	public MIVarSetFormatInfo setFormatVar(String varName, String format) {
		// For example, "HEX.Format" is sent as "hexadecimal".
		return execute(factory().createMIVarSetFormat(context(), varName, MI_FORMATS.getOrDefault(format, "natural")));
	}

	@Override
	public MIStackListFramesInfo gdbWhereLocation() {
		return execute(factory().createMIStackListFrames(context()));
	}

	/** gdb's first console line reads like "GNU gdb (Debian 13.1-3) 13.1"; the release is the number at its end. */
	@Override
	public boolean checkGDBIsOld() {
		// Any version that cannot be read counts as old, so the method returns true without an
		// answer or a matching line.
		MIInfo version = execute(factory().createMIGDBVersion(context()));
		if (version != null) {
			for (MIOOBRecord record : version.getMIOutput().getMIOOBRecords()) {
				// Records that are not console stream output are matched against "" and never
				// match.
				Matcher release = GDB_RELEASE.matcher(
						record instanceof MIConsoleStreamOutput ? ((MIConsoleStreamOutput) record).getString() : "");
				if (release.find()) {
					// The first matching line decides. Release 13 gives false, and release 9 gives
					// true.
					return Integer.parseInt(release.group(1)) < FIRST_CURRENT_GDB_RELEASE;
				}
			}
		}
		return true;
	}

	@Override
	public MISymbolInfoVariablesInfo gdbInfosymbolInfoVariables() {
		// Built as a raw MICommand whose output is parsed by MISymbolInfoVariablesInfo.
		return execute(new MICommand<>(context(), "-symbol-info-variables", MISymbolInfoVariablesInfo::new));
	}

	@Override
	public MemoryByte[] readMemory(String address, int length) {
		MIDataReadMemoryInfo info = readMemoryByAddress(address, length);
		// Unlike readMemoryByAddress, this hides error answers and returns null for them.
		return info == null || info.isError() ? null : info.getMIMemoryBlock();
	}

	@Override
	public void readMemory(String address, int length, DataRequestMonitor<MIDataReadMemoryInfo> rm) {
		// Asynchronous variant: it never blocks, so it may be called from any thread, the executor
		// included, and rm gets gdb's answer.
		IMICommandControl control = control();
		if (control == null) {
			// Without a control, the monitor fails right away rather than never completing.
			rm.setStatus(Status.error("The debug session has ended"));
			rm.done();
			return;
		}
		// Reuses the control already looked up for its factory and context, instead of two more
		// lookups.
		getExecutor().execute(() -> control.queueCommand(control.getCommandFactory().createMIDataReadMemoryBytes(control.getContext(), address, 0, length), rm));
	}

	@Override
	public MIDataReadMemoryInfo readMemoryByAddress(String address, int length) {
		// Offset 0: exactly length bytes read from address.
		return execute(factory().createMIDataReadMemoryBytes(context(), address, 0, length));
	}

	/** Writes the value as one word of the given number of bytes. */
	public MIDataWriteMemoryInfo writeMemory(String address, String value, int bytes) {
		// Offset 0, word format 'x' (hex), one word of the given size. For example, bytes 4 writes
		// the value as a single 4-byte word at the address.
		return execute(factory().createMIDataWriteMemory(context(), 0, address, 'x', bytes, value));
	}
}
