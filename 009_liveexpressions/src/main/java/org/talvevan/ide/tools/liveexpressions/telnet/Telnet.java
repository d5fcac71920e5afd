/*
 * Keeps one instance per project that reads and writes target memory with mbatch commands over a
 * shared telnet client, whose host and port come from the project's running launch. setTelnet
 * builds a write command from an expression's address, size and hex-encoded value, and getTelnet
 * builds a read command. Both send the command, wait for the reply with retries, decode the
 * returned hex and publish a ResultData under a fresh request id. Publishing touches three
 * structures in a fixed order: the static result map, the static queue of ready ids, then this
 * instance's semaphore. A consumer can therefore acquire a permit, poll an id and look it up.
 * Every reconnect and every restData clears all three and restarts request ids at 1.
 */
package org.talvevan.ide.tools.liveexpressions.telnet;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.ResultData;
import org.talvevan.ide.tools.liveexpressions.livewatch.LineView;
import org.talvevan.ide.tools.liveservice.telnet.EndianConverter;
import org.talvevan.ide.tools.liveservice.telnet.TelnetClient;
import org.talvevan.ide.tools.liveservice.telnet.TelnetData;

public class Telnet {
	private static final Logger LOGGER = Logger.getLogger(Telnet.class.getName());
	private static final int DEFAULT_PORT_NUMBER_DEFAULT = 4444; // Default telnet port number
	private static final String ATTR_PORT_NUMBER = "ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbServerTelnetPortNumber";
	private static final String DEFAULT_IP_ADDRESS = "127.0.0.1";
	private static final String ATTR_IP_ADDRESS = "org.eclipse.cdt.debug.gdbjtag.core.ipAddress";

	/**
	 * One instance per project; getInstance replaces the entry with a freshly connected instance
	 * whenever the shared connection flag is false.
	 */
	private static final Map<IProject, Telnet> projectToTelnetMap = new ConcurrentHashMap<>();
	/**
	 * Shared by every instance and keyed by request id; entries stay until a reconnect or restData
	 * clears the map.
	 */
	private static final ConcurrentHashMap<Integer, ResultData> resultMap = new ConcurrentHashMap<>();
	/**
	 * Ids in the order their results were stored, one id per result.
	 */
	private static final BlockingQueue<Integer> resultReadyQueue = new LinkedBlockingQueue<>();
	/**
	 * Shared across instances and reset to 0 by each connect and each restData, so the first
	 * request after either gets id 1.
	 */
	private static final AtomicInteger requestCounter = new AtomicInteger(0);

	/**
	 * Gets one permit per stored result, released only after the map entry and the queued id
	 * exist.
	 */
	private final Semaphore resultSemaphore = new Semaphore(0);
	private final ExecutorService executor = Executors.newFixedThreadPool(10); // 10 threads

	private IProject project;
	private TelnetClient telnetClient;
	private boolean isShutdown = false;
	/**
	 * Set once an error dialog has been shown and cleared by the next non-negative status, so a
	 * run of failures opens only one dialog.
	 */
	private boolean isShowErrorMessage = false;
	private int counterror = 0;

	/**
	 * Static, so the latest connect attempt from any project decides whether getInstance reuses a
	 * cached instance for every project.
	 */
	private static boolean istelnetconnect = false;

	private Telnet(IProject project) {
		this.project = project;
		connectToTelnet();
	}

	/**
	 * A new instance connects inside its constructor before it is put in the map, replacing any
	 * older entry for the project.
	 */
	public static Telnet getInstance(IProject project) {
		Telnet telnetInstance = projectToTelnetMap.get(project);

		if (istelnetconnect && telnetInstance != null && projectToTelnetMap.get(project) != null) {
			return telnetInstance;
		} else {
			telnetInstance = new Telnet(project);
			projectToTelnetMap.put(project, telnetInstance);
			return telnetInstance;
		}
	}

	public int getCountError() {
		return this.counterror;
	}

	/**
	 * Returns null when the project is null, after shutdown, when no connection is made, for a
	 * blank address, on a negative status or on any exception. The whole exchange holds this
	 * instance's lock, so each instance has only one command in flight. cpuplatform is passed to
	 * both hex conversions.
	 */
	public TelnetData setTelnet(Expression expr, String expression, int cpuplatform) {
		if (project != null && !isShutdown) {
			try {
				TelnetData response;
				synchronized (this) {
					if (telnetClient == null || !telnetClient.isConnected()) {
						connectToTelnet();
					}
					// connectToTelnet logs its own failures, so a disconnected client ends here
					// without sending anything. A null client throws instead, and the catch then
					// returns null.
					if (!telnetClient.isConnected()) {
						return null;
					}
					int requestId = requestCounter.incrementAndGet();
					String exprstr = EndianConverter.cVariableToHex(expression, expr.getType(), expr.getFormat(),
							cpuplatform);
					String command = mkwMbatchCommand(requestId, expr, exprstr);
					if (command == null) {
						return null;
					}
					telnetClient.sendCommand(command);

					long startTime = System.currentTimeMillis();
					// Waits up to 5000 ms for a reply and resends the command, for 3 attempts in
					// all. After the last timeout it throws, and the catch returns null.
					response = telnetClient.getResponseWithRetries(5000, 3, command);
					// The status is the signed number from the reply line. Example: status -1
					// raises counterror, opens the dialog if none has been shown since the last
					// success, and returns null without storing a result.
					if (Integer.parseInt(response.getStatus()) < 0) {
						this.counterror++;
						if (!this.isShowErrorMessage) {
							this.isShowErrorMessage = true;
							// syncExec blocks this thread until the modal dialog is closed, and
							// the thread still holds the instance lock while it waits.
							Display.getDefault().syncExec(() -> {
								String error_message = response.getErrormsg() == null ? "Telnet request exception"
										: response.getErrormsg();

								error_message = error_message + "(" + response.getStatus() + ")";
								MessageDialog.openError(
										PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error",
										error_message);

							});
						}

						return null;
					} else {
						this.isShowErrorMessage = false;
					}

					// For a positive status, rdata stays empty but is still stored and signalled,
					// so consumers can receive a ResultData with unset fields.
					ResultData rdata = new ResultData();
					long endTime = System.currentTimeMillis();
					if (response != null && Integer.parseInt(response.getStatus()) == 0) {
						response.setExpression(expr.getExpression());
						response.setAddress(expr.getAddress());
						response.setType(expr.getType());
						// For a write, the reply carries the value the expression already holds,
						// while rdata gets the value decoded from the returned hex.
						response.setValue(expr.getValue());
						response.setStartTime(startTime);
						response.setEndTime(endTime);
						response.setExpr(expr);

						rdata.setHexdata(response.getHexdata());
						rdata.setBatchNumber(response.getBatchNumber());
						// Decoded with the fixed "NATURAL.Format" instead of the expression's
						// format, so stored results do not depend on the display format.
						rdata.setValue(String.valueOf(EndianConverter.hexToCVariable(response.getHexdata(),
								expr.getType(), "NATURAL.Format", cpuplatform)));
						rdata.setStartTime(startTime);
						rdata.setEndTime(endTime);
						rdata.setExpr(expr);
						rdata.setRequestId(requestId);
					}

					// The map entry comes first, then the queued id, then the permit, so a
					// consumer woken by the permit finds both the id and its data.
					resultMap.put(requestId, rdata);
					resultReadyQueue.offer(requestId);
					resultSemaphore.release();
				}
				return response;
			} catch (Exception e) {
				LOGGER.severe("Error in setTelnet: " + e.getMessage());
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Follows the same flow and lock as setTelnet. The returned reply's value is decoded in the
	 * expression's own format, while the stored ResultData uses the natural format. Its error
	 * dialog leaves out the status number.
	 */
	public TelnetData getTelnet(Expression expr, int cpuplatform) {
		if (project != null && !isShutdown) {
			try {
				TelnetData response;
				synchronized (this) {
					if (telnetClient == null || !telnetClient.isConnected()) {
						connectToTelnet();
					}
					if (!telnetClient.isConnected()) {
						return null;
					}
					int requestId = requestCounter.incrementAndGet();
					String command = mkrMbatchCommand(requestId, expr);
					if (command == null) {
						return null;
					}
					// Record the start time
					long startTime = System.currentTimeMillis();
					telnetClient.sendCommand(command);

					response = telnetClient.getResponseWithRetries(5000, 3, command);
					if (Integer.parseInt(response.getStatus()) < 0) {
						this.counterror++;
						if (!this.isShowErrorMessage) {
							this.isShowErrorMessage = true;
							Display.getDefault().syncExec(() -> {
								String error_message = response.getErrormsg() == null ? "Telnet request exception"
										: response.getErrormsg();

								MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
										"Error", error_message);
							});
						}

						return null;
					} else {
						this.isShowErrorMessage = false;
					}
					// Record the end time
					long endTime = System.currentTimeMillis();
					ResultData rdata = new ResultData();
					if (response != null && Integer.parseInt(response.getStatus()) == 0) {
						response.setExpression(expr.getExpression());
						response.setAddress(expr.getAddress());
						response.setType(expr.getType());
						response.setValue(String.valueOf(EndianConverter.hexToCVariable(response.getHexdata(),
								expr.getType(), expr.getFormat(), cpuplatform)));
						response.setStartTime(startTime);
						response.setEndTime(endTime);
						response.setExpr(expr);

						rdata.setHexdata(response.getHexdata());
						rdata.setBatchNumber(response.getBatchNumber());
						rdata.setValue(String.valueOf(EndianConverter.hexToCVariable(response.getHexdata(),
								expr.getType(), "NATURAL.Format", cpuplatform)));
						rdata.setStartTime(startTime);
						rdata.setEndTime(endTime);
						rdata.setExpr(expr);
						rdata.setRequestId(requestId);
					}

					resultMap.put(requestId, rdata);
					resultReadyQueue.offer(requestId);
					resultSemaphore.release();
				}
				return response;
			} catch (Exception e) {
				LOGGER.severe("Error in getTelnet: " + e.getMessage());
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Clears all shared results, ids and permits before connecting, so results from before a
	 * reconnect are dropped for every project. Failures are only logged and clear the connection
	 * flag, so callers must check telnetClient themselves.
	 */
	private void connectToTelnet() {
		if (project != null) {
			resultReadyQueue.clear();
			resultMap.clear();
			requestCounter.set(0);
			// Called from the constructor before this instance is in the map, so its own semaphore
			// has to be drained apart from the others.
			resultSemaphore.drainPermits();
			drainResultPermits();
			try {
				String host = getTelnetHost();
				int port = getTelnetPort();
				telnetClient = TelnetClient.getInstance(host, port, project);
				if (!telnetClient.isConnected()) {
					setIstelnetconnect(false);
					// Throw exception if connection fails
					throw new IllegalStateException("Failed to connect to the Telnet server.");
				} else {
					setIstelnetconnect(true);
				}

			} catch (Exception e) {
				LOGGER.severe("Error connecting to Telnet: " + e.getMessage());
				setIstelnetconnect(false);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds "mbatch <id> w:<addr>:<access>:<count>:<hex>" and returns null for a blank address.
	 * Example: address 0x20000004 with size 8 gives access 4 and count 2, while 0x20000002 with
	 * size 3 gives access 1 and count 3. A non-hex address throws NumberFormatException, and the
	 * caller's catch turns that into null.
	 */
	private String mkwMbatchCommand(int requestId, Expression expr, String expression) {
		String addr = expr.getAddress();
		if (addr.trim().length() <= 0) {
			return null;
		}
		int size = expr.getSize();
		// Remove the "0x" prefix from addr
		String saddr = addr.startsWith("0x") ? addr.substring(2) : addr;
		int alignment = TelnetClient.getAlignment(Long.parseLong(saddr.trim(), 16));
		int accesssize;
		int count = size;
		if (size % alignment == 0) {
			accesssize = alignment;
			count = size / accesssize;
		} else {
			accesssize = 1;
		}
		// Construct the command with formatting
		StringBuilder command = new StringBuilder("mbatch ").append(requestId).append(" w:").append(addr).append(":")
				.append(accesssize).append(":").append(count).append(":").append(expression);
		return command.toString();
	}

	/**
	 * Read form without data, see TelnetClient.readCommand.
	 */
	private String mkrMbatchCommand(int requestId, Expression expr) {
		return TelnetClient.readCommand(requestId, expr.getAddress(), expr.getSize());
	}

	/**
	 * Falls back to the default when no running launch matches the project or the attribute is
	 * absent.
	 */
	private String getTelnetHost() throws CoreException {

		String telnetHost = DEFAULT_IP_ADDRESS; // Default Telnet address
		ILaunchConfiguration configuration = getExistingLaunchConfiguration();
		if (configuration != null) {
			telnetHost = configuration.getAttribute(ATTR_IP_ADDRESS, DEFAULT_IP_ADDRESS);
		}
		return telnetHost;
	}

	private int getTelnetPort() throws CoreException {
		int telnetPort = DEFAULT_PORT_NUMBER_DEFAULT; // Default Telnet port
		ILaunchConfiguration configuration = getExistingLaunchConfiguration();
		if (configuration != null) {
			telnetPort = configuration.getAttribute(ATTR_PORT_NUMBER, DEFAULT_PORT_NUMBER_DEFAULT);
		}
		return telnetPort;
	}

	/**
	 * Scans the current processes for a RuntimeProcess whose launch configuration names this
	 * project in its project attribute, and returns the first match or null. A configuration whose
	 * attributes cannot be read is logged and skipped.
	 */
	private ILaunchConfiguration getExistingLaunchConfiguration() {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		if (project != null) {
			for (IProcess process : launchManager.getProcesses()) {
				if (process instanceof RuntimeProcess) {
					RuntimeProcess runProcess = (RuntimeProcess) process;
					ILaunchConfiguration configDesc = runProcess.getLaunch().getLaunchConfiguration();
					try {
						Map<String, Object> attributes = configDesc.getAttributes();
						String projectName = (String) attributes.get("org.eclipse.cdt.launch.PROJECT_ATTR");
						if (projectName != null && projectName.equals(project.getName())) {
							return configDesc;
						}
					} catch (CoreException e) {
						LOGGER.severe("Error getting launch configuration: " + e.getMessage());
						e.printStackTrace();
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Returns the live shared map, not a copy, so consumers remove or read entries in place.
	 */
	public static Map<Integer, ResultData> getResultMap() {
		return resultMap;
	}

	public Semaphore getResultSemaphore() {
		return resultSemaphore;
	}

	public static BlockingQueue<Integer> getResultReadyQueue() {
		return resultReadyQueue;
	}

	/**
	 * Later setTelnet and getTelnet calls return null once this runs. The client, which is shared
	 * per project, is disconnected, and the executor gets 60 seconds before it is forced to stop.
	 * The instance stays in projectToTelnetMap.
	 */
	public void shutdown() {
		isShutdown = true;
		if (telnetClient != null) {
			telnetClient.disconnect();
		}
		executor.shutdown();
		try {
			if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
				executor.shutdownNow();
			}
		} catch (InterruptedException e) {
			executor.shutdownNow();
			// Restores the interrupt flag that awaitTermination cleared, so callers can still see
			// it.
			Thread.currentThread().interrupt();
		}
	}

	public boolean getIstelnetconnect() {
		return istelnetconnect;
	}

	// Setter
	public void setIstelnetconnect(boolean istnconnect) {
		istelnetconnect = istnconnect;
	}

	/**
	 * Discards results, ids and permits for all projects the same way a reconnect does, without
	 * touching any connection.
	 */
	public static void restData() {
		resultReadyQueue.clear();
		resultMap.clear();
		requestCounter.set(0);
		drainResultPermits();
		LineView.clearData();
	}

	/**
	 * Results are shared globally but permits belong to each instance, so every registered
	 * semaphore is drained.
	 */
	private static void drainResultPermits() {
		for (Telnet t : projectToTelnetMap.values()) {
			t.resultSemaphore.drainPermits();
		}
	}
}
