package org.talvevan.ide.tools.liveservice.telnet;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.embedcdt.core.EclipseUtils;
import org.talvevan.ide.tools.logging.Logging;

/**
 * The live views' telnet channel to OpenOCD: reads target memory with OpenOCD's mbatch command
 * while the target runs. The connection is shared by all instances: getInstance connects it to the
 * telnet port of the running OpenOCD launch (the port the launch holds, else the one its
 * configuration names) and every instance reads through it.
 */
@SuppressWarnings("nls")
public class Telnet {
	private static final String OPENOCD_TYPE = "ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType";
	private static final String ATTR_PORT_NUMBER = "ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbServerTelnetPortNumber";
	private static final int DEFAULT_PORT_NUMBER = 4444;
	private static final String ATTR_IP_ADDRESS = "org.eclipse.cdt.debug.gdbjtag.core.ipAddress";
	private static final String DEFAULT_IP_ADDRESS = "127.0.0.1";
	private static final Telnet INSTANCE = new Telnet();

	private static TelnetClient client;
	private static int countError;

	/** Connects the shared channel when it is not connected and an OpenOCD launch runs. */
	public static synchronized Telnet getInstance() {
		if (client == null || !client.isConnected()) {
			ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
			for (int i = launches.length - 1; i >= 0; i--) {
				try {
					ILaunchConfiguration configuration = launches[i].getLaunchConfiguration();
					IProject project = configuration == null ? null : EclipseUtils.getProjectByLaunchConfiguration(configuration);
					if (!launches[i].isTerminated() && project != null && OPENOCD_TYPE.equals(configuration.getType().getIdentifier())) {
						String port = launches[i].getAttribute(ATTR_PORT_NUMBER);
						client = TelnetClient.getInstance(configuration.getAttribute(ATTR_IP_ADDRESS, DEFAULT_IP_ADDRESS),
								port != null ? Integer.parseInt(port) : configuration.getAttribute(ATTR_PORT_NUMBER, DEFAULT_PORT_NUMBER), project);
						countError = 0;
						break;
					}
				} catch (CoreException | IOException e) {
					Logging.logError("Exception occurred", e, "");
				}
			}
		}
		return INSTANCE;
	}

	public boolean isConnect() {
		TelnetClient connected = client;
		return connected != null && connected.isConnected();
	}

	/** The number of failed reads since the channel connected. */
	public int getCountError() {
		return countError;
	}

	/**
	 * Reads size bytes at the address (0x...). The reply's value is the bytes' hex text in memory
	 * order, which the caller decodes for the CPU width; a failed read counts as an error and gives
	 * a reply with a negative status and no value; null when the channel is down or gives no reply.
	 */
	public TelnetData getTelnet(int requestId, String hexAddr, int size, int cpu) {
		synchronized (Telnet.class) {
			String command = TelnetClient.readCommand(requestId, hexAddr, size);
			if (!isConnect() || command == null) {
				return null;
			}
			try {
				long startTime = System.currentTimeMillis();
				client.sendCommand(command);
				TelnetData response = client.getResponseWithRetries(5000, 3, command);
				response.setStartTime(startTime);
				response.setEndTime(System.currentTimeMillis());
				response.setAddress(hexAddr);
				if (Integer.parseInt(response.getStatus()) == 0) {
					response.setValue(response.getHexdata());
				} else {
					countError++;
				}
				return response;
			} catch (IOException | InterruptedException | RuntimeException e) {
				countError++;
				Logging.logError("Exception occurred", e, "");
				return null;
			}
		}
	}
}
