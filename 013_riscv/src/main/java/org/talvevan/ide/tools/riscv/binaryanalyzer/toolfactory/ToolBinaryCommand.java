/*
 * Runs one toolchain analysis command and returns its output as bytes. The constructors build an
 * argument array of tool name, options and input file. getOutput then starts two reader threads
 * and a process thread, and polls the exitVal field, which the process thread sets when the
 * command ends. The readers spin until the process thread publishes stdoutReader and stderrReader,
 * then append everything they read into two StringBuffers. The working directory is dirFile when
 * set, otherwise the input file's parent folder.
 */
package org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.riscv.binaryanalyzer.nl.Messages;

/**
 * 运行工具链中的二进制分析工具命令，并收集其标准输出和错误输出。
 * */
public class ToolBinaryCommand {

	private Thread processThread = null;// 任务控制线程
	private Thread stdoutReadThread = null;// 标准输出线程
	private Thread stderrReadThread = null;// 错误输出线程

	private volatile boolean stdoutReadRunning = true;
	private volatile boolean stderrReadRunning = true;

	private volatile BufferedReader stdoutReader = null;// 输出读取器
	private volatile BufferedReader stderrReader = null;// 错误输出读取器

	/**
	 * -1 means the command has not finished; getOutput waits until the process thread replaces it
	 * with the real exit code.
	 */
	private int exitVal = -1;
	private int len = 0;
	private Process process = null;
	/**
	 * The lock is the class object, so it is shared by every instance, and notifyAll in one
	 * instance also wakes waiters in others.
	 */
	private final Object fLock = ToolBinaryCommand.class;// 对象锁
	private StringBuffer stdoutStringbuffer = new StringBuffer();
	private StringBuffer stderrStringbuffer = new StringBuffer();
	private char[] buf = new char[512];// 内存缓存器
	private String[] args;
	private File binaryParentFile = null;
	private File dirFile = null;
	private static final String EMPTY_STR = "";

	public ToolBinaryCommand(String processName, String strParam, String stdInFile) throws IOException {
		String[] param;
		// 按空白拆分参数字符串
		if (strParam != null && strParam.length() != 0) {
			List<String> list = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(strParam);
			while (st.hasMoreTokens()) {
				list.add(st.nextToken());
			}
			param = new String[list.size()];
			list.toArray(param);
		} else {
			param = new String[0];
		}
		init(processName, param, stdInFile);
	}

	public ToolBinaryCommand(String processName, String[] param, String stdInFile) throws IOException {
		init(processName, param, stdInFile);
	}

	public ToolBinaryCommand(String processName, String stdInFile) throws IOException {
		this(processName, new String[0], stdInFile);
	}

	/**
	 * 初始化对象
	 */
	protected void init(String processName, String[] strParam, String stdInFile) throws IOException {
		File f = new File(stdInFile);
		if (f.exists()) {
			// The parent is remembered only if the input file exists; otherwise binaryParentFile
			// stays null and exec uses the IDE's current directory.
			if (f.getParentFile() != null && f.getParentFile().exists())
				binaryParentFile = f.getParentFile();
		}
		if (strParam != null && strParam.length != 0) {
			args = new String[strParam.length + 2];
			args[0] = processName;
			//将要执行命令的参数拷贝进数组之中
			System.arraycopy(strParam, 0, args, 1, strParam.length);
			// For example, tool "size", params ["-A"] and file "a.elf" give ["size","-A","a.elf"].
			args[args.length - 1] = stdInFile;	//把文件名作为最后参数放到参数变量中，结合在一起一个系统命令传进去
		} else {
			// With no options the same call gives ["size","-C","a.elf"].
			args = new String[] { processName, "-C", stdInFile };	//无参数时默认使用 -C 选项
		}
	}

	public byte[] getOutput() throws IOException {
		// Reset so that a repeated call waits for the new run instead of returning at once.
		exitVal = -1;
		stdoutStringbuffer.setLength(0);
		stderrStringbuffer.setLength(0);

		// The readers start before the process, so they are already polling when the streams
		// appear.
		startStdoutReadThread();
		startStderrReadThread();
		startThread();

		int times = 100;
		while (true) {// 轮询等待进程结束
			// 100 waits of 50 ms give a limit of about five seconds; after that a still running
			// command is destroyed and an empty array is returned.
			if (times-- <= 0) {
				Process p = process;
				if (p != null) {
					p.destroy();
				}
				return EMPTY_STR.getBytes();
			}
			if (exitVal != -1)
				break;
			try {
				synchronized (fLock) {
					fLock.wait(50);// 等待50毫秒
				}
			} catch (InterruptedException e) {
				Logging.logError("Exception occurred", e,"");
			}
		}

		// A non-zero exit code returns what the tool wrote to stderr instead of stdout.
		if (exitVal == 0) {
			return stdoutStringbuffer.toString().getBytes();
		} else {
			return stderrStringbuffer.toString().getBytes();
		}
	}

	/**
	 * process 线程
	 */
	private void startThread() {
		Runnable runnable = new ProcessRunnable();
		processThread = new Thread(runnable);
		processThread.setName(Messages.ToolBinaryCommand_AnalyzeThread);
		processThread.start();// 启动进程线程
	}

	/**
	 * 标准输出线程
	 */
	private void startStdoutReadThread() {
		StdoutReadRunnable runnable = new StdoutReadRunnable();
		stdoutReadThread = new Thread(runnable);
		stdoutReadRunning = true;
		stdoutReadThread.setName(Messages.ToolBinaryCommand_AnalyzeStdoutThread);// 线程名称输出线程
		stdoutReadThread.start();// 启动输出线程
	}

	/**
	 * 错误输出线程
	 */
	private void startStderrReadThread() {
		StderrReadRunnable runnable = new StderrReadRunnable();
		stderrReadThread = new Thread(runnable);
		stderrReadRunning = true;
		stderrReadThread.setName(Messages.ToolBinaryCommand_AnalyzeStderrThread);
		stderrReadThread.start();
	}

	/**
	 * 停止标准输出读取线程
	 */
	private void stopToolStdoutReadThread() {

		synchronized (fLock) {
			stdoutReadRunning = false;
			fLock.notifyAll();// 唤醒所有线程对象
		}

		try {
			if (stdoutReadThread.isAlive()) {
				stdoutReadThread.interrupt();
				// Waits at most one second for the reader to end.
				stdoutReadThread.join(1000);
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * 停止错误输出读取线程
	 */
	private void stopToolStderrReadThread() {
		stderrReadRunning = false;
		try {
			if (stderrReadThread.isAlive()) {
				stderrReadThread.interrupt();
				stderrReadThread.join(1000);
			}
		} catch (InterruptedException e) {
		}
	}

	public boolean isToolProcessAlive() {
		// True only while the process thread is running and the process field has not been
		// cleared.
		if (process == null || processThread == null || !processThread.isAlive()) {
			return false;
		} else {
			return true;
		}
	}

	public void dispose() {

	}

	public String[] getArgs() {
		return args;
	}

	public void addArgs(String[] arr) {
		String[] newArray = new String[arr.length + 2];
		// Keeps the tool name and the input file and replaces every option between them;
		// ["size","-C","a.elf"] with arr ["-A"] becomes ["size","-A","a.elf"].
		newArray[0] = args[0];
		newArray[arr.length + 1] = args[args.length - 1];
		System.arraycopy(arr, 0, newArray, 1, arr.length);
		args = newArray;
	}

	/**
	 * process线程
	 */
	class ProcessRunnable implements Runnable {
		@Override
		public void run() {

			try {
				if (dirFile == null) {
					// An empty environment array, unlike null, starts the tool without the IDE's
					// environment variables.
					process = Runtime.getRuntime().exec(args, new String[0], binaryParentFile);
				} else {
					process = Runtime.getRuntime().exec(args, new String[0], dirFile);
				}
				if (process != null) {
					stdoutReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					stderrReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				}
				// If exec throws, process stays null, exitVal stays -1 and getOutput gives up
				// after its timeout.
				process.waitFor();
				// the readers end at the end of their streams, so all the output is read before they are stopped
				stdoutReadThread.join();
				stderrReadThread.join();
			} catch (Exception e) {
			} finally {
				// Both readers are stopped, each joined for up to a second, before exitVal is
				// written and getOutput goes on to read the buffers.
				stopToolStdoutReadThread();
				stopToolStderrReadThread();

				if (process != null) {
					process.destroy();
					// Writing the exit code here is what ends the polling loop in getOutput.
					exitVal = process.exitValue();
					process = null;
				}
			}
		}
	}

	/**
	 * 标准输出线程
	 */
	class StdoutReadRunnable implements Runnable {
		@Override
		public void run() {

			char[] buf = new char[512];
			int len = 0;
			// The outer loop spins until the process thread assigns stdoutReader; at end of stream
			// the thread ends.
			while (stdoutReadRunning) {
				if (stdoutReader != null) {
					while (stdoutReadRunning) {
						try {
							len = stdoutReader.read(buf, 0, buf.length);
						} catch (IOException e) {
							Logging.logError("Exception occurred", e,"");
						}
						if (len == -1) {
							break; // the process is terminated
						}
						
						stdoutStringbuffer.append(buf, 0, len);
					}
					break;
				}
			}

			if (stdoutReader != null) {
				try {
					stdoutReader.close();
					stdoutReader = null;
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 错误输出线程
	 */
	class StderrReadRunnable implements Runnable {

		@Override
		public void run() {
			char[] buf = new char[512];
			int len;
			OUT: try {
				while (true) {
					if (!stderrReadRunning) {
						// The label lets the flag check leave both loops at once; any exception
						// from read also ends the thread, and finally closes the reader.
						break OUT;
					}

					if (stderrReader != null) {
						while (stderrReadRunning) {
							len = stderrReader.read(buf, 0, buf.length);
							if (len == -1) {
								break OUT; // the process is terminated
							}
							stderrStringbuffer.append(buf, 0, len);

						}
					}
				}
			} catch (Exception e) {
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
	 * Read by the process thread when it runs, so it must be set before getOutput is called.
	 */
	public void setDirFile(File dirFile){
		this.dirFile = dirFile;
	}
}
