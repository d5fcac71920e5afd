/*
 * Runs an external tool on an image file and returns what it printed. Three threads take part: one
 * starts the process and waits for it, and two drain stdout and stderr into buffers. getOutput
 * starts both readers first, then the process thread, and polls exitVal until it leaves -1. The
 * process thread publishes the stream readers that the drain threads wait for. When the process
 * ends, that thread stops both readers before setting exitVal. Arguments are built once by the
 * constructors and can be rewritten by addArgs before a run.
 */
package org.talvevan.ide.tools.arm.binaryanalyzer.toolfactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.talvevan.ide.tools.arm.binaryanalyzer.nl.Messages;
import org.talvevan.ide.tools.logging.Logging;

/**
 * <p>
 * Runs a binary tool command and collects its output.
 *
 */
public class ToolBinaryCommand {

	private static final String EMPTY_STR = ""; //$NON-NLS-1$


	private Thread processThread = null;
	private Thread stdoutReadThread = null;
	private Thread stderrReadThread = null;
	/**
	 * These loop flags keep the reader threads spinning. They are set at thread start and cleared
	 * only by the stop methods, which the process thread calls.
	 */
	private volatile boolean stdoutReadRunning = true;
	private volatile boolean stderrReadRunning = true;
	/**
	 * The readers are null until the process thread has started the tool, so the reader loops idle
	 * until then.
	 */
	private volatile BufferedReader  stdoutReader = null;
	private volatile BufferedReader  stderrReader = null;
	/**
	 * -1 means no result yet. getOutput resets it and waits for any other value.
	 */
	private int exitVal = -1;
	private int len = 0;
	private Process process = null;
	/**
	 * The lock is the class object, so all instances share one monitor for wait and notifyAll.
	 */
	private final Object fLock = ToolBinaryCommand.class;
	private StringBuffer stdoutStringbuffer = new StringBuffer();
	private StringBuffer stderrStringbuffer = new StringBuffer();
	/**
	 * buf and len are used by the stdout reader runnable and hold up to 512 chars per read.
	 */
	private char[] buf = new char[512];
	private String[] args;
	/**
	 * This is the working directory used when setDirFile was not called. It is set only if the
	 * image and its parent exist.
	 */
	private File binaryParentFile = null;
	private File dirFile = null;

	/**
	 * Constructor
	 *
	 * @param command command
	 * @param param parameter
	 * @param cFilename image file
	 */
	public ToolBinaryCommand(String command, String param, String cFilename) throws IOException
	{
		super();
		String[] params;
		// A null or empty string gives no parameters. Otherwise it is split on whitespace, so "-h
		// -w" gives {"-h", "-w"}.
		if (param == null || param.length() == 0) {
			params = new String[0];
		}else{
			List<String> list = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(param);
			while (st.hasMoreTokens()){
				list.add(st.nextToken());
			}
			params = new String[list.size()];
			list.toArray(params);
		}

		init(command, params, cFilename);

	}


	/**
	 * Constructor
	 *
	 * @param command command
	 * @param params parameters
	 * @param cFilename image file
	 */
	public ToolBinaryCommand(String command, String[] params, String cFilename) throws IOException
	{
		super();

		init(command, params, cFilename);
	}

	/**
	 * Constructor
	 *
	 * @param command command
	 * @param cFilename image file
	 */
	public ToolBinaryCommand(String command, String cFilename) throws IOException
	{
		this(command, new String[0], cFilename);
	}

	/**
	 * Init tools command
	 *
	 * @param command tool commannd
	 * @param params tool parameters
	 * @param cFilename image file
	 */
	protected void init(String command, String[] params, String cFilename)
			throws IOException {

		File f = new File(cFilename);
		if (f.exists() && f.getParentFile().exists()) {
			binaryParentFile = f.getParentFile();
		}
		if (params == null || params.length == 0) {
			// With no parameters the tool gets "-C" before the file, e.g. {cmd, "-C", "a.elf"}.
			args = new String[] { command, "-C", cFilename}; //$NON-NLS-1$
		} else {

			// Otherwise the layout is command, then params in order, then the file last: two
			// params give an array of length 4.
			args = new String[params.length + 2];
			args[0] = command;
			System.arraycopy(params, 0, args, 1, params.length);
			args[params.length + 1] = cFilename;
		}

	}

	/**
	 * Run command and get output
	 *
	 * @return output byte[]
	 */
	public byte[] getOutput() throws IOException {

		exitVal = -1;
		stdoutStringbuffer.setLength(0);
		stderrStringbuffer.setLength(0);
		startStdoutReadThread();
		startStderrReadThread();

		startThread();
		// 100 waits of 50 ms bound the run to about five seconds, after which a still running
		// tool is destroyed and empty bytes are returned.
		int times = 100;
		while (true)
		{
			// Give up with empty output when the process does not finish in time
			if (times-- <= 0)
			{
				Process p = process;
				if (p != null) {
					p.destroy();
				}
				return EMPTY_STR.getBytes();
			}
			if (exitVal != -1)
			{
				break;
			}
			try {
				synchronized (fLock)
				{
					// notifyAll in stopToolStdoutReadThread wakes this wait early when the process
					// ends, and the timeout covers all other cases.
					fLock.wait(50);
				}
			} catch (InterruptedException e) {
				Logging.logError("Exception occurred", e, ""); //$NON-NLS-1$
			}
		}

		// Save the analyze result
		if (exitVal == 0) {
			return stdoutStringbuffer.toString().getBytes();
		}
		else
		{
			return stderrStringbuffer.toString().getBytes();

		}

	}

	/**
	 * Start Binary Analyze Thread
	 */
	private void startThread() {

		ProcessRunnable runnable = new ProcessRunnable();

		processThread = new Thread(runnable);
		processThread.setName(Messages.ToolBinaryCommand_AnalyzeThread);
		processThread.start();

	}

	/**
	 * Start Stdout Read Thread
	 */
	private void startStdoutReadThread() {
		StdoutReadRunnable runnable = new StdoutReadRunnable();
		stdoutReadThread = new Thread(runnable);

		// The flag is set before start so that a second getOutput on the same object gets a reader
		// loop that does not exit at once.
		stdoutReadRunning = true;
		stdoutReadThread.setName(Messages.ToolBinaryCommand_AnalyzeStdoutThread);
		stdoutReadThread.start();

	}

	/**
	 * Start Stderr Read Thread
	 */
	private void startStderrReadThread() {
		StderrReadRunnable sr = new StderrReadRunnable();
		stderrReadThread = new Thread(sr);

		stderrReadRunning = true;
		stderrReadThread.setName(Messages.ToolBinaryCommand_AnalyzeStderrThread);
		stderrReadThread.start();

	}

	/**
	 * Stop Stdout read Thread
	 */
	private void stopToolStdoutReadThread() {

		// The flag is cleared under fLock so that notifyAll also wakes getOutput's polling wait.
		synchronized (fLock)
		{
			stdoutReadRunning = false;
			fLock.notifyAll();
		}
		try {
			if (stdoutReadThread.isAlive())
			{
				// The reader thread is interrupted, then joined for at most one second, and an
				// InterruptedException is ignored.
				stdoutReadThread.interrupt();
				stdoutReadThread.join(1000);
			}

		} catch (InterruptedException e) {

		}


	}

	/**
	 * Stop stderr read thread
	 */
	private void stopToolStderrReadThread() {

		stderrReadRunning = false;
		try {
			if (stderrReadThread.isAlive())
			{
				stderrReadThread.interrupt();
				stderrReadThread.join(1000);
			}

		} catch (InterruptedException e) {

		}

	}

	/**
	 * Get the active status of tool process.
	 *
	 * @return true if the tool process is running
	 */
	public boolean isToolProcessAlive() {

		// This is false after a run, because the process thread nulls process in its finally
		// block.
		if (process != null && processThread != null && processThread.isAlive()) {
			return true;
		}

		return false;
	}

	/**
	 * Disposing this command
	 */
	public void dispose() {

	}

	class ProcessRunnable implements Runnable {
		public void run() {
			try {
				// A directory set by setDirFile takes priority over the image's parent. The empty
				// environment array starts the tool with no environment variables.
				if (dirFile == null) {
					process = Runtime.getRuntime().exec(args,
							new String[0], binaryParentFile);
				} else {
					process = Runtime.getRuntime().exec(args,
							new String[0], dirFile);
				}

				if (process != null) {
					// The readers are published only after exec succeeds, and the drain threads
					// poll these fields until they are non-null.
					stdoutReader = new BufferedReader(new InputStreamReader(
							process.getInputStream()));
					stderrReader = new BufferedReader(new InputStreamReader(
							process.getErrorStream()));
				}

				process.waitFor();
				// the readers end at the end of their streams, so all the output is read before they are stopped
				stdoutReadThread.join();
				stderrReadThread.join();
			} catch (Exception e) {

			} finally {
				// The finally block always stops both readers before exitVal is set, so their text
				// is in the buffers when getOutput sees the result.
				stopToolStdoutReadThread();
				stopToolStderrReadThread();
				if (process != null) {
					process.destroy();
					// If exec throws, process stays null and exitVal stays -1, so getOutput
					// returns empty bytes after its timeout.
					exitVal = process.exitValue();// process has exited
					process = null;
				}
			}
		}

	}

	class StdoutReadRunnable implements Runnable {
		public void run() {
			// The outer loop spins while the reader is null. The inner loop appends each chunk
			// until end of stream, a read error or a cleared flag, and then the thread ends.
			while (stdoutReadRunning) {
				if (stdoutReader != null) {
					while (stdoutReadRunning) {
						try {
							len = stdoutReader.read(buf, 0, buf.length);
						} catch (IOException e) {
							Logging.logError("Exception occurred", e, ""); //$NON-NLS-1$
							break;
						}
						if (len == -1) {
							break;
						}
						stdoutStringbuffer.append(buf, 0, len);
					}
					break;
				}
			}
			// The reader is closed and nulled when the thread ends.
			if (stdoutReader != null) {
				try {
					stdoutReader.close();
					stdoutReader = null;
				} catch (IOException e) {


				}
			}
		}
	}

	class StderrReadRunnable implements Runnable {
		private final char[] buf = new char[512];
		private int len = 0;
		public void run() {
			try {
				// Unlike the stdout reader, any read exception ends this loop through the outer
				// catch, and the reader is still closed in the finally block.
				while (stderrReadRunning) {
					if (stderrReader != null) {
						while (stderrReadRunning) {
							len = stderrReader.read(buf, 0, buf.length);
							if (len == -1) {
								break;
							}
							stderrStringbuffer.append(buf, 0, len);
						}
						break;
					}
				}
			} catch (Exception e) {
				// do nothing
			} finally {
				if (stderrReader != null) {
					try {
						stderrReader.close();
						stderrReader = null;
					} catch (IOException e) {

					}
				}
			}
		}
	}

	/**
	 * Get Analyze command
	 *
	 * @return String []
	 */
	public String[] getArgs() {
		return args;

	}

	/**
	 * Add analyze command arguments
	 *
	 * @param arr command arguments
	 */
	public void addArgs(String[] arr) {

		// The command and the last element, normally the file, are kept, and everything between is
		// replaced by arr. For example, {cmd, "-C", f} with {"-d"} gives {cmd, "-d", f}.
		String[] newArray = new String[(arr.length + 2)];
		newArray[0] = args[0];
		newArray[(arr.length + 1)] = args[(args.length - 1)];
		System.arraycopy(arr, 0, newArray, 1, arr.length);
		args = newArray;
	}

	/**
	 * Set binary analyze work directory
	 *
	 * @param dirFile analyze work directory
	 */
	public void setDirFile(File dirFile) {
		// dirFile is read when the process thread starts, so it must be set before getOutput to
		// take effect.
		this.dirFile = dirFile;
	}

}
