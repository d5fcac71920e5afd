/*
 * Builds one shared instance when the class loads, taking the output folder and the write interval
 * from the current project's live-watch preferences and creating the empty file at that point.
 * startWritingContent schedules a task on a single-thread scheduler that runs at once and then
 * every intervalMinutes. Each run truncates the file and writes a header plus one row per result.
 * stop raises a volatile flag so that later scheduled runs return early, writes once more itself,
 * then shuts the scheduler down. Both write paths are synchronized on the instance, so the final
 * write never interleaves with a scheduled one.
 */
package org.talvevan.ide.tools.liveexpressions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.tools.liveexpressions.dialog.LiveWatchPreferenceStore;
import org.talvevan.ide.tools.liveexpressions.livewatch.LiveDate;

/**
 * Singleton that periodically rewrites a CSV file with every entry in LiveDate's result map, which
 * the reads through gdb and through telnet both fill. The file is named after the project plus a
 * second-resolution timestamp, for example "proj_live_watch_data_20240101_120000.csv".
 */
public class PeriodicMapToFileWriter {
	private static final Logger LOGGER = Logger.getLogger(PeriodicMapToFileWriter.class.getName());

	/**
	 * Stays null when no project is current at load; writeMapToFile checks for that.
	 */
	private Path filePath = null; // 文件路径
	/**
	 * The default of 10 survives only when no project is current. scheduleAtFixedRate takes this
	 * value as its period, so a preference of zero or less makes it throw
	 * IllegalArgumentException.
	 */
	private int intervalMinutes = 10; // 间隔时间（分钟）
	/**
	 * One thread, so scheduled runs are serialized with each other.
	 */
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(); // 调度器
	/**
	 * Volatile so that a stop() on the UI thread is seen by the scheduler thread.
	 */
	private volatile boolean stopFlag = false; // 停止标志

	/**
	 * Eager creation means the project, timestamp and preferences are fixed the first time the
	 * class is used.
	 */
	private static final PeriodicMapToFileWriter INSTANCE = new PeriodicMapToFileWriter(); // 单例

	private LiveWatchPreferenceStore liveWatchStore;

	// 构造函数，初始化路径
	PeriodicMapToFileWriter() {
		// Without a project the constructor returns early, leaving filePath null and the interval
		// at 10.
		IProject currentproject = Common.getCurrentProject();
		if (currentproject == null) {
			return;
		}
		// The store also supplies the interval, which goes through Integer.parseInt. A non-numeric
		// value therefore throws NumberFormatException out of class initialization.
		liveWatchStore = new LiveWatchPreferenceStore(currentproject);

		// 格式化当前时间并生成文件名，确保不重复
		String file_name = currentproject.getName() + "_live_watch_data_"
				+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + ".csv";

		// 文件路径
		intervalMinutes = Integer.parseInt(liveWatchStore.getSaveVariableDateSpeedPreferenceStore());
		// A null folder preference puts the file in the project's "Debug" folder, resolved to a
		// file-system location.
		String folder = liveWatchStore.getSaveVariableDatePathPreferenceStore();
		if (folder == null) {
			IFolder debugFolder = currentproject.getFolder("Debug");
			filePath = Paths.get(debugFolder.getLocation().append(file_name).toString());
		} else {
			filePath = Paths.get(Common.formatPathBySystem(folder + File.separator + file_name));
		}

		// 自动创建文件
		if (!Files.exists(filePath)) {
			// If the parent directory is missing, createFile throws and only a stack trace is
			// printed. filePath stays set but the file does not exist, so later writes warn and
			// skip.
			try {
				Files.createFile(filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取 PeriodicMapToFileWriter 单例对象
	 *
	 * @return PeriodicMapToFileWriter 单例对象
	 */
	public static PeriodicMapToFileWriter getInstance() {
		return INSTANCE;
	}

	/**
	 * 开始写入文件内容
	 */
	public void startWritingContent() {
		// 启动定时任务
		scheduler.scheduleAtFixedRate(this::writeMapToFileIfNotStopped, 0, intervalMinutes, TimeUnit.MINUTES);
	}

	/**
	 * 停止写入操作，并尝试关闭调度器。
	 * 停止后会关闭调度器，并等待所有调度的任务终止。
	 * 如果超时，则强制关闭调度器。
	 */
	public void stop() {
		// The flag is set before the final write, so a tick that fires afterwards returns early. A
		// tick already holding the lock finishes first.
		stopFlag = true; // 设置停止标志为 true

		try {
			try {
				// Captures results gathered since the last tick, because shutdown below stops
				// further ticks.
				writeMapToFile();
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, "Failed to write map to file", e);
			}
			// After shutdown the final executor refuses new tasks, so calling startWritingContent
			// again throws RejectedExecutionException.
			scheduler.shutdown(); // 关闭调度器
			// Waits up to 5 s for a running write; shutdownNow then interrupts it.
			if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) { // 等待调度的任务完成
				scheduler.shutdownNow(); // 超时时强制关闭
			}
		} catch (Exception e) {
			// 在等待终止时处理中断
			LOGGER.log(Level.WARNING, "Interrupted while waiting for scheduled tasks to terminate or releasing resources", e);
		}
	}

	/**
	 * 当调度器未停止时，将内容写入文件。
	 * 如果停止标志为true，则不执行任何操作。
	 */
	private synchronized void writeMapToFileIfNotStopped() {
		if (stopFlag) {
			return;
		}
		// The IOException is logged here, not rethrown, because an exception escaping a fixed-rate
		// task cancels all of its later runs.
		try {
			writeMapToFile(); // 将map内容写入文件
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Failed to write map to file", e); // 记录写入文件失败的异常
		}
	}

	/**
	 * 将 Map 作为 CSV 内容写入文件。
	 *
	 * @throws IOException 如果发生文件读写错误，则抛出异常
	 */
	private synchronized void writeMapToFile() throws IOException {
		Map<Integer, ResultData> resultMap = LiveDate.getResultMap();
		// With no results the file is left untouched, so content from an earlier write remains.
		if (resultMap.size() <= 0) {
			return;
		}
		// A missing file is not recreated; the write is skipped with a warning.
		if (filePath == null || !Files.exists(filePath)) {
			LOGGER.warning("File path is not set or file does not exist.");
			return;
		}

		// FileWriter without append truncates, so every run rewrites the whole file rather than
		// adding to it.
		try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(filePath.toString()))) {
			// 写入CSV标题
			String[] headers = { "requestId", "Expression", "Value", "Hexdata", "Address", "Time (s)" };
			bufferedWriter.write(String.join(",", headers) + "\n");

			// 记录开始时间
			long starttime = 0;

			// 遍历结果映射，逐条写入CSV内容
			for (Map.Entry<Integer, ResultData> entry : resultMap.entrySet()) {
				ResultData data = entry.getValue();
				// Entries with no data or no expression produce no row.
				if (data == null || data.getExpr() == null) {
					continue;
				}
				Expression expr = data.getExpr();

				// 格式化CSV行
				String requestId = String.valueOf(data.getRequestId());
				String expression = Common.getFullExpressionPath(expr);
				String value = data.getValue();
				String hexdata = " " + data.getHexdata();
				String address = expr.getAddress();
				String endtime = "";
				long endTime = data.getEndTime();
				// The first row visited with a positive end time becomes the zero point. With end
				// times 1000 and 3456 ms, the rows show " 00.000" and " 02.456".
				if (starttime <= 0) {
					starttime = endTime;
				}
				// A negative end time leaves the time column empty.
				if (endTime >= 0) {
					endtime = " " + formatDuration(starttime, endTime);
				}

				// 写入CSV行并换行
				bufferedWriter.write(String.join(",", requestId, csvField(expression), csvField(value),
						csvField(hexdata), csvField(address), endtime));
				bufferedWriter.newLine();
			}
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Error writing to file", e);
			// Rethrown so that the caller's handler also sees the failure.
			throw e;
		}
	}

	/** A CSV field as written: quoted, with doubled quotes, when it holds a comma, a quote or a line break. */
	public static String csvField(String s) {
		// Plain fields and null pass through unchanged. String.join then writes a null as the text
		// "null".
		if (s == null || (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0)) {
			return s;
		}
		// For example, a,b becomes "a,b", and say "hi" becomes "say ""hi""".
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}

	/**
	 * 根据开始时间和结束时间格式化持续时间。
	 * 将输入的开始时间和结束时间转换为持续时间，并返回格式化后的秒数和毫秒数。
	 *
	 * @param startTime 开始时间（毫秒）
	 * @param endTime 结束时间（毫秒）
	 * @return 格式化的秒数和毫秒数（例如：02.456）
	 */
	private static String formatDuration(long startTime, long endTime) {
		// 将开始时间和结束时间的差值转换为持续时间
		Duration duration = Duration.ofMillis(endTime - startTime);
		// %02d sets only a minimum width: 125000 ms gives seconds 125 and "125.000".
		long seconds = duration.getSeconds(); // 获取持续时间的总秒数
		int millis = (int) duration.toMillis() % 1000; // 毫秒部分

		// 返回格式化的秒数和毫秒数
		return String.format("%02d.%03d", seconds, millis);
	}
}
