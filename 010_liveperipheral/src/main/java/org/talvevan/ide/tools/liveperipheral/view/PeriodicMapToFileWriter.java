/*
 * Periodically dumps the shared result map from LiveDate into a CSV file, one row per ResultData
 * with register name, value, hex data, address and elapsed time. The single shared instance
 * resolves the output path and the write interval from the project's live-watch preferences when
 * it is constructed. startWritingContent schedules rewrites every `intervalMinutes` minutes on a
 * single-thread scheduler. stop raises the flag, does one last write and shuts the scheduler down.
 * Each write truncates and rewrites the whole file, so the file mirrors the map's current contents
 * rather than accumulating history.
 */
package org.talvevan.ide.tools.liveperipheral.view;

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
import org.talvevan.ide.tools.liveperipheral.Common;
import org.talvevan.ide.tools.liveperipheral.model.Register;
import org.talvevan.ide.tools.logging.Logging;

/**
 * A class that periodically writes content of a map to a file.
 */
public class PeriodicMapToFileWriter {

    private static final Logger LOGGER = Logger.getLogger(PeriodicMapToFileWriter.class.getName());
    private Path filePath = null;
    /**
     * Interval in minutes between scheduled writes. It defaults to 10 and is overwritten by
     * createCSVFile from the preference store; the scheduler reads it only once, when
     * startWritingContent is called.
     */
    private int intervalMinutes = 10;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private volatile boolean stopFlag = false;
    /**
     * Created eagerly when the class loads, so createCSVFile runs at that moment. If no current
     * project exists then, filePath stays null until a later write resolves it again.
     */
    private static final PeriodicMapToFileWriter INSTANCE = new PeriodicMapToFileWriter();
    private LiveWatchPreferenceStore liveWatchStore;



    PeriodicMapToFileWriter() {
    	this.createCSVFile();
    }

    public static PeriodicMapToFileWriter getInstance() {
        return INSTANCE;
    }

    /**
     * Start periodically writing the content of the map to a file.
     */
    public void startWritingContent() {
    	// An initial delay of 0 makes the first write happen immediately. Changing intervalMinutes
    	// afterwards does not alter the rate of a task that is already scheduled.
    	scheduler.scheduleAtFixedRate(this::writeMapToFileIfNotStopped, 0, intervalMinutes, TimeUnit.MINUTES);
    }

    /**
     * Stop the scheduled task and release resources.
     */
    public void stop() {
        // The flag is set first so that any scheduled run starting after this point returns
        // without writing, leaving the final write below as the last one.
        stopFlag = true;
        try {
            synchronized (this) {
                writeMapToFile(); // Final write before stopping
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to perform final write before stopping", e);
        }
        try {
            scheduler.shutdown();
            // Gives a write that is already running up to 5 seconds to finish before the worker
            // thread is interrupted.
            if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Interrupted while waiting for scheduled tasks to terminate or releasing resources", e);
        }
    }

    /**
     * Write the contents of the map to a file if not stopped, with synchronization.
     */
    private synchronized void writeMapToFileIfNotStopped() {
        if (stopFlag) return; // Check before starting the write operation

        try {
			writeMapToFile();
		} catch (IOException e) {
			 LOGGER.log(Level.SEVERE, "Failed to write map to file", e);
		}
    }

    private void writeMapToFile() throws IOException {
        Map<Integer, ResultData> resultMap = LiveDate.getResultMap();
        // An empty map leaves the existing file untouched, so an earlier dump is not replaced by a
        // header-only file.
        if (resultMap.size() <= 0)
        	return;

        // Resolves the path again when the file was deleted or when the constructor found no
        // project.
        if (filePath == null || !Files.exists(filePath)) {
            this.createCSVFile();
        }
        if (filePath == null) {
            return;
        }

        // FileWriter is opened without the append flag, so it truncates the file and every pass
        // rewrites the header and all rows.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath.toString()))) {
            String[] header = new String[]{"requestId", "Peripheral", "Value", "Hexdata", "Address", "Time (s)"};
            writer.write(String.join(",", header) + "\n");

            // The time base is the end time of the first row in map iteration order. For example,
            // end times 5000 and 6250 ms produce " 00.000" and " 01.250".
            long startTime = 0;
            for (Map.Entry<Integer, ResultData> entry : resultMap.entrySet()) {
                ResultData data = entry.getValue();
                if (data != null && data.getExpr() != null) {
                    Register expr = data.getExpr();
                    String requestId = String.valueOf(data.getRequestId());
                    String expression = expr.getName();
                    String value = data.getValue();
                    String hexdata = " " + data.getHexdata();
                    String address = expr.getAddress().hexString();

                    String endTimeStr = "";
                    long endTime = data.getEndTime();
                    // A value of 0 or less means the base is not set yet. If the first row's end
                    // time is 0, the next row's end time becomes the base instead.
                    if (startTime <= 0) {
                        startTime = endTime;
                    }
                    // A negative end time leaves the time cell empty instead of showing a negative
                    // duration.
                    if (endTime >= 0) {
                        endTimeStr = " " + formatDuration(startTime, endTime);
                    }

                    String line = String.join(",", requestId, expression, value, hexdata, address, endTimeStr);
                    writer.write(line);
                    writer.newLine();
                }
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Error writing to file", e);
            throw e; // re-throwing the exception to handle it outside
        }
    }



    private void createCSVFile() {
    	IProject project = Common.getCurrentProject();
    	if (project == null) {
    		return;
    	}

    	liveWatchStore = new LiveWatchPreferenceStore(project);
        // The second-resolution timestamp gives each run its own file name instead of overwriting
        // an earlier dump.
        String fileName = project.getName() + "_live_peripheral_data_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + ".csv";
        // Integer.parseInt throws NumberFormatException if the stored interval is not a plain
        // integer.
        this.intervalMinutes = Integer.parseInt(liveWatchStore.getSavePeripheralDateSpeedPreferenceStore());
        String savePath = liveWatchStore.getSavePeripheralDatePathPreferenceStore();

        // First branch: No save path configured; use default path.
        if (savePath == null) {
            IFolder debugFolder = project.getFolder("Debug");
            this.filePath = Paths.get(debugFolder.getLocation().append(fileName).toString());
        } else {
            // Format path according to the current system specifics.
            this.filePath = Paths.get(Common.formatPathBySystem(savePath + File.separator + fileName));


        }

        // If the configured directory cannot be created, the code falls back to the project's
        // Debug folder and stores that folder as the save-path preference, so later runs go
        // straight there.
        Path parentDir = filePath.getParent();
        if (parentDir != null && !Files.exists(parentDir)) {
            try {
                Files.createDirectories(parentDir);
            } catch (IOException e) {
            	IFolder debugFolder = project.getFolder("Debug");
                this.filePath = Paths.get(debugFolder.getLocation().append(fileName).toString());
                liveWatchStore.setSavePeripheralDatePathPreferenceStore(debugFolder.getLocation().toString());
            }
        }
        // A failure here is only logged, and filePath still points at the missing file; the next
        // write's FileWriter tries to create it again.
        if (!Files.exists(filePath)) {
            try {
                Files.createFile(filePath); // This creates a new file at the specified path.
            } catch (IOException e) {
            	Logging.logError("Exception occurred",e, "");
            }
        }

    }

    private static String formatDuration(long startTime, long endTime) {
        Duration duration = Duration.ofMillis(endTime - startTime);
        long seconds = duration.getSeconds();
        // Example: 61250 ms gives seconds 61 and millis 250, formatted "61.250". Seconds do not
        // wrap at 60, and the %02d pattern only pads values below 10.
        int millis = (int) duration.toMillis() % 1000;
        return String.format("%02d.%03d", seconds, millis);
    }

}
