package org.talvevan.ide.tools.liveservice.telnet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

/**
 * One socket per project. A background thread parses each line and stores the latest reply in
 * tdata, and callers wait on condition for it.
 */
public class TelnetClient implements AutoCloseable {
	private static final Map<IProject, TelnetClient> projectToInstanceMap = new ConcurrentHashMap<>();
	public final Socket socket;
	private final BufferedReader reader;
	private final OutputStream writer;
	private final Lock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();
	/**
	 * Single slot: a newer reply overwrites one nobody has taken yet.
	 */
	private volatile TelnetData tdata = null;
	private volatile boolean isConnected = false;
	private String strcommand = null;
	private String strerror = null;

	private TelnetClient(String host, int port, IProject project) throws IOException {
		// Initialize socket connection
		socket = new Socket(host, port);
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		writer = socket.getOutputStream();
		isConnected = true;
		// Start a thread to read responses from Telnet server
		startReading();
	}

	public static TelnetClient getInstance(String host, int port, IProject project) throws IOException {
		TelnetClient instance = projectToInstanceMap.get(project);
		// Re-checked under the class lock so two callers cannot both open a socket for one
		// project. Host and port only matter when a new socket is opened.
		if (instance == null || !instance.isConnected) {
			synchronized (TelnetClient.class) {
				instance = projectToInstanceMap.get(project);
				// Check the connection status
				if (instance == null || !instance.isConnected) {
					instance = new TelnetClient(host, port, project);
					projectToInstanceMap.put(project, instance);
				}
			}
		}
		return instance;
	}

	// Send command method
	public void sendCommand(String command) throws IOException {
		// Remembered so the reader can tell the server's echo of this command from other output, and
		// its reply from a late one to an earlier batch; a reply nobody took is stale from now on.
		lock.lock();
		try {
			tdata = null;
			strcommand = command;
		} finally {
			lock.unlock();
		}
		writer.write((command + "\r\n").getBytes());
		writer.flush();

	}

	// Get the response method
	public TelnetData getResponse(long timeout) throws InterruptedException {
		lock.lock();
		try {
			long startTime = System.currentTimeMillis();
			// Lines that are not replies are published with a null status and skipped here. The
			// remaining time is recomputed, so early wakeups never extend the total wait.
			while (tdata == null || tdata.getStatus() == null) {
				long remainingTime = timeout - (System.currentTimeMillis() - startTime);
				if (remainingTime <= 0) {
					throw new RuntimeException("Timeout while waiting for response");
				}
				condition.await(remainingTime, TimeUnit.MILLISECONDS);
			}
			TelnetData result = tdata;
			// Cleared so the same reply is never handed to the next caller.
			tdata = null; // Reset for the next response
			return result;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Attempts to get the response within a specified timeout period. If fails,
	 * retries up to a specified number of times.
	 *
	 * @param timeout    Maximum time to wait for a response, in milliseconds.
	 * @param maxRetries Maximum number of retries.
	 * @param command    Command to resend on each retry.
	 * @return Parsed response data.
	 * @throws InterruptedException If the thread is interrupted while waiting.
	 * @throws IOException          If an I/O error occurs while resending the
	 *                              command.
	 */
	public TelnetData getResponseWithRetries(long timeout, int maxRetries, String command)
			throws InterruptedException, IOException {
		int retries = 0;
		// With maxRetries 3: wait, resend, wait, resend, wait, then throw. Only the timeout
		// triggers a retry; interruption propagates.
		while (retries < maxRetries) {
			try {
				// Try to get the response within the timeout period
				return getResponse(timeout);
			} catch (RuntimeException e) {
				retries++;
				if (retries < maxRetries) {
					sendCommand(command); // Resend the command
				}
			}
		}
		throw new RuntimeException("Failed to get response after " + maxRetries + " attempts");
	}

	// Thread to read responses from Telnet server
	public void startReading() {
		new Thread(() -> {
			String line;
			try {
				// Ends when the server closes the stream, or at the next line after isConnected
				// goes false. Blank lines publish nothing.
				while (isConnected && (line = reader.readLine()) != null) {
					if (line.trim().length() > 0) {
						lock.lock();
						try {
							TelnetData tdata = new TelnetData();
							parseResponse(line, tdata);
							if (tdata.getStatus() != null || this.tdata == null || this.tdata.getStatus() == null) {
								this.tdata = tdata;
							}
							condition.signalAll(); // Notify all waiting threads
						} finally {
							lock.unlock();
						}
					}
				}
				// The server closed the connection.
				disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				disconnect();
			}
		}).start();
	}

	private String expectedBatchNumber() {
		String command = strcommand;
		if (command == null) {
			return null;
		}
		Matcher m = Pattern.compile("^mbatch\\s+(\\d+)").matcher(command.trim());
		return m.find() ? m.group(1) : null;
	}

	// add error message
	public void addLine(String line) {
		if (strerror != null) {
			strerror = strerror + "\n" + line;
		} else {
			strerror = line;
		}
	}

	// Parse the response
	private void parseResponse(String response, TelnetData tdata) {
		// The echo starts a fresh error buffer and every other line is appended, so errormsg
		// carries what the server printed since the last echo.
		if (response != null && strcommand != null && response.contains(strcommand)) {
			this.strerror = null;
		}
		if (response != null && strcommand != null && !response.contains(strcommand)) {
			addLine(response.trim());
		}

		if (response.contains("shutdown command")) {
			try {
				close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return; // We disconnected from the Telnet server. No further response parsing should be
					// done.
		}

		// Status -1 is still published by the reader thread after this returns, so the waiting
		// caller gets the error rather than a timeout.
		if (response.contains("invalid command name \"mbatch\"")) {
			try {
				tdata.setStatus("-1");
				tdata.setErrormsg(
						"Live Expression required Nuclei Openocd with customized match command and CPU need to support SBA, please check!");
				close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return; // We disconnected from the Telnet server. No further response parsing should be
					// done.
		}

		// Define the regular expression pattern for "mbatch" commands
		String commonRegex = "mbatch\\s+\\d+\\s+(r|w):0x[0-9a-fA-F]+:(\\d+):(\\d+)(?::(0x[0-9a-fA-F]+))?$";

		// Check if the response matches the pattern
		Pattern pattern = Pattern.compile(commonRegex);
		Matcher commonMatcher = pattern.matcher(response);

		if (!commonMatcher.find()) {
			// Define the regular expression for parsing responses
			String responseregex = "\\s*mbatch\\((\\d+)\\):\\s*(-?\\d+)(?::([\\da-fA-F]+))?";

			// Compile the pattern
			Matcher responseMatcher = Pattern.compile(responseregex).matcher(response.trim());

			if (responseMatcher.matches()) {
				String batchNumber = responseMatcher.group(1);
				String status = responseMatcher.group(2);
				String hexdata = responseMatcher.group(3);
				String expectedBatch = expectedBatchNumber();
				if (expectedBatch != null && !expectedBatch.equals(batchNumber)) {
					return;
				}

				tdata.setBatchNumber(batchNumber);
				tdata.setStatus(status);
				tdata.setErrormsg(this.strerror);
				tdata.setHexdata(hexdata);
			}
		}
	}

	/**
	 * Read form without data. Example: "0x20000002", size 2 gives "mbatch 5 r:0x20000002:2:1".
	 * Null for a blank address.
	 */
	public static String readCommand(int requestId, String addr, int size) {
		if (addr.trim().length() <= 0) {
			return null;
		}
		// Remove the "0x" prefix from addr
		String saddr = addr.startsWith("0x") ? addr.substring(2) : addr;
		int alignment = getAlignment(Long.parseLong(saddr.trim(), 16));
		int accesssize;
		int count = size;

		if (size % alignment == 0) {
			accesssize = alignment;
			count = size / accesssize;
		} else {
			accesssize = 1;
		}
		// Construct the command with formatting
		StringBuilder command = new StringBuilder("mbatch ").append(requestId).append(" r:").append(addr).append(":")
				.append(accesssize).append(":").append(count);
		return command.toString();
	}

	/**
	 * Widest access up to 4 bytes the address allows: 0x1000 gives 4, 0x1002 gives 2, 0x1001 gives
	 * 1.
	 */
	public static int getAlignment(long address) {
		if ((address & 0x3) == 0) { // Check if the low 2 bits are 0
			return 4;
		} else if ((address & 0x1) == 0) { // Check if the lowest bit is 0
			return 2;
		} else {
			return 1;
		}
	}

	// close method
	@Override
	public void close() throws Exception {
		reader.close();
		writer.close();
		socket.close();
		isConnected = false;

	}

	// Disconnect method
	public void disconnect() {
		if (isConnected) {
			try {
				close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Check connection status
	public boolean isConnected() {
		return isConnected;
	}
}
