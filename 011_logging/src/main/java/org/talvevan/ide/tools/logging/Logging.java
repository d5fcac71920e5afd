/*
 * Static logging facade in which every logError, logWarning, logInfo and logDebug overload funnels
 * into log. That method records an IStatus in the Eclipse platform log, echoes the message to the
 * console, then calls logToFile to append a timestamped entry to a per-severity, per-month file
 * under LOG_BASE_DIR. After each file write, cleanupOldLogFiles deletes .log files unmodified for
 * 30 days. A separate legacy API (info, sys, getInfo, getSys) writes and reads the same monthly
 * files in an older line format and never touches the Eclipse log. All state is static: the debug
 * flag, path constants and shared date formatters.
 */
package org.talvevan.ide.tools.logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * RISC-V Studio 日志工具:
 * 1. 兼容 Eclipse ILog 行为，输出到原版 .metadata/.log。
 * 2. 按类型和月份保存日志文件，条目时间格式为 yyyy-MM-dd HH:mm:ss.SSS（旧版接口为 yyyy-MM-dd HH:mm:ss）。
 * <p>
 * 日志目录结构（保持历史路径）：
 * $HOME/nuclei-pack-npk-v2/CFGs/logs/
 * ├── info/
 * ├── error/
 * ├── warn/
 * └── sys/
 * 每种类型按月命名文件：yyyy-MM.log
 */
public class Logging {
    
    // 调试开关 - 可以通过系统属性控制
    private static boolean debugMode = false;
    
    // 兼容旧版目录布局的路径常量。
    public static final String USER = System.getProperty("user.home");
    public static final String SEPARATOR = File.separator;
    public static final String BASE_DIR_NAME = "nuclei-pack-npk-v2";
    public static final String RISCV_YML_CFGs_BATH = USER + SEPARATOR + BASE_DIR_NAME + SEPARATOR + "CFGs" + SEPARATOR;
    /**
     * Root scanned by cleanupOldLogFiles; it equals the prefix built by getMonthlyLogFilePath and
     * getLegacyLogPath, so every type directory they create falls under it.
     */
    private static final String LOG_BASE_DIR = RISCV_YML_CFGs_BATH + "logs";
    
    // 常用格式
    private static final SimpleDateFormat ENTRY_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * 设置调试模式
     * @param enabled 是否启用调试模式
     */
    public static void setDebugMode(boolean enabled) {
        // Read by logDebug on every call; Activator sets it to true at bundle start when the
        // talvevan.debug property is "true".
        debugMode = enabled;
    }
    
    /**
     * 检查是否处于调试模式
     * @return true 如果处于调试模式
     */
    public static boolean isDebugMode() {
        return debugMode;
    }
    
    /**
     * 获取日志文件目录的绝对路径
     * @return 日志文件根目录的绝对路径
     */
    public static String getLogDirectory() {
        return LOG_BASE_DIR;
    }
    
    /**
     * 获取今天的日志文件路径（info级别）
     * @return 日志文件路径
     */
    public static String getTodayLogFile() {
        // Resolves to the current month's info file, the one that logInfo, logDebug and the legacy
        // info helpers append to.
        return getMonthlyLogFilePath("info");
    }
    
    /**
     * 获取当前月份的日志文件路径
     */
    private static String getMonthlyLogFilePath(String type) {
        // 获取当前月份
        Date now = new Date();
        String year = new SimpleDateFormat("yyyy").format(now);
        String month = new SimpleDateFormat("MM").format(now);
        
        // Year and month come from one Date, so a call at a month boundary cannot mix two months;
        // type "warn" yields .../CFGs/logs/warn/<yyyy>-<MM>.log, one file per severity per
        // calendar month.
        return RISCV_YML_CFGs_BATH + "logs" + SEPARATOR + type + SEPARATOR + 
               year + "-" + month + ".log";
    }
    
    /**
     * 记录错误日志
     */
    public static void logError(String message, Throwable throwable, String pluginId) {
        log(IStatus.ERROR, message, throwable, pluginId);
    }
    
    /**
     * 记录错误日志（使用默认插件 ID）
     */
    public static void logError(String message, Throwable throwable) {
        logError(message, throwable, getDefaultPluginId());
    }
    
    /**
     * 记录错误日志（仅消息）
     */
    public static void logError(String message, String pluginId) {
        logError(message, null, pluginId);
    }
    
    /**
     * 记录警告日志
     */
    public static void logWarning(String message, Throwable throwable, String pluginId) {
        log(IStatus.WARNING, message, throwable, pluginId);
    }
    
    /**
     * 记录警告日志（使用默认插件 ID）
     */
    public static void logWarning(String message, Throwable throwable) {
        logWarning(message, throwable, getDefaultPluginId());
    }
    
    /**
     * 记录警告日志（仅消息）
     */
    public static void logWarning(String message, String pluginId) {
        logWarning(message, null, pluginId);
    }
    
    /**
     * 记录信息日志
     */
    public static void logInfo(String message, String pluginId) {
        log(IStatus.INFO, message, null, pluginId);
    }
    
    /**
     * 记录信息日志（使用默认插件 ID）
     */
    public static void logInfo(String message) {
        logInfo(message, getDefaultPluginId());
    }
    
    /**
     * 记录调试日志
     */
    public static void logDebug(String message, String pluginId) {
        // Debug text is tagged "[DEBUG]" but logged at INFO, so it prints as [INFO] and lands in
        // the info file; when debugMode is false nothing is written anywhere.
        if (debugMode) {
            // 以 INFO 级别记录
            log(IStatus.INFO, "[DEBUG] " + message, null, pluginId);
        }
    }
    
    /**
     * 记录调试日志（使用默认插件 ID）
     */
    public static void logDebug(String message) {
        logDebug(message, getDefaultPluginId());
    }
    
    /**
     * 统一的日志记录方法
     * 这个方法保持Eclipse ILog功能不变，并添加文件存储功能
     */
    private static void log(int severity, String message, Throwable throwable, String pluginId) {
        // 确定插件 ID
        if (pluginId == null || pluginId.trim().isEmpty()) {
            // Null or blank IDs fall back to stack inference; the resulting ID is what logToFile
            // records, while the Eclipse status uses the bundle's symbolic name.
            pluginId = getDefaultPluginId();
        }
        
        // 获取当前插件 Bundle
        Bundle bundle = FrameworkUtil.getBundle(Logging.class);
        // FrameworkUtil returns the bundle that loaded Logging, so under OSGi the status is
        // attributed to this logging bundle whatever pluginId says; looking up pluginId is only
        // the fallback when no bundle context exists.
        if (bundle == null) {
            // 如果无法获取 Bundle，使用传入的插件 ID
            bundle = Platform.getBundle(pluginId);
        }
        
        // 获取 Bundle 的符号名
        String symbolicName = bundle != null ? bundle.getSymbolicName() : pluginId;
        
        // 创建 Status 对象，使用 Bundle 的符号名
        IStatus status = new Status(severity, symbolicName, message, throwable);
        
        // 记录到 Eclipse Log（如果插件存在）
        ILog log = Platform.getLog(bundle != null ? bundle : Platform.getBundle(pluginId));
        // A failure in the platform log is reduced to one stderr line so that the console echo and
        // file write below still run.
        try {
            log.log(status);
        } catch (Exception e) {
            // Eclipse 日志记录可能因为某种原因失败
            System.err.println("[Eclipse Log Failed] " + symbolicName + ": " + message);
        }
        
        // 控制台输出（保持原有功能）
        if (throwable != null) {
            // With a throwable the line goes to stderr without a level tag, followed by the stack
            // trace; otherwise it goes to stdout with the level, e.g. "[bundle] [WARN] msg".
            System.err.println("[" + symbolicName + "] " + message);
            throwable.printStackTrace(System.err);
        } else {
            String levelStr = getSeverityString(severity);
            System.out.println("[" + symbolicName + "] [" + levelStr + "] " + message);
        }
        // 写入文件日志
        logToFile(severity, message, throwable, pluginId);
    }
    
    /**
     * 写入日志到文件（按类型和月份存储，并支持旧版目录布局）
     */
    private static void logToFile(int severity, String message, Throwable throwable, String pluginId) {
        try {
            
            // 获取日志类型
            String type = getSeverityString(severity).toLowerCase();
            // The directory name derives from the severity label: ERROR goes to error, WARNING to
            // warn, INFO and tagged debug messages to info.
            String logFile = getMonthlyLogFilePath(type);
            File logDir = new File(logFile).getParentFile();
            // Directories are created on the first write of each type; the result of mkdirs is
            // ignored, and if the directory is still missing, opening the FileWriter throws and
            // the catch below reports it.
            if (logDir != null && !logDir.exists()) {
                logDir.mkdirs();
            }
            
            // 准备日志条目
            String severityStr = getSeverityString(severity);
            String timestamp;
            synchronized (ENTRY_DATE_FORMAT) {
                timestamp = ENTRY_DATE_FORMAT.format(new Date());
            }
            
            // Entry shape is "[yyyy-MM-dd HH:mm:ss.SSS] [ERROR] [id] message", with the stack
            // trace on the following lines when a throwable is present.
            StringBuilder entry = new StringBuilder();
            entry.append("[").append(timestamp).append("] ");
            entry.append("[").append(severityStr).append("] ");
            // Records pluginId, caller-given or inferred, rather than the bundle symbolic name
            // used in the Eclipse status, so the file shows which component logged.
            entry.append("[").append(pluginId).append("] ");
            entry.append(message);
            
            if (throwable != null) {
                StringWriter sw = new StringWriter();
                throwable.printStackTrace(new PrintWriter(sw));
                entry.append("\n").append(sw.toString());
            }
            
            // 写入文件
            try (FileWriter fw = new FileWriter(logFile, true)) {
                // Append mode keeps the month's earlier entries; FileWriter uses the platform
                // default charset, unlike the UTF-8 legacy writer. The file just written has a
                // fresh modification time, so the cleanup that follows never removes it.
                fw.write(entry.toString() + "\n");
            }
            
            // 清理超过30天的日志文件
            cleanupOldLogFiles();
            
        } catch (IOException e) {
            // 不再调用日志方法，避免递归日志记录
            System.err.println("Failed to write to log file: " + e.getMessage());
        }
    }
    
    /**
     * 获取严重性级别的字符串表示
     */
    private static String getSeverityString(int severity) {
        // Any other severity, such as IStatus.OK or CANCEL, maps to "DEBUG" and would be filed
        // under a debug directory, but no method here passes one.
        switch (severity) {
            case IStatus.ERROR: return "ERROR";
            case IStatus.WARNING: return "WARN";
            case IStatus.INFO: return "INFO";
            default: return "DEBUG";
        }
    }
    
    /**
     * 清理超过30天的日志文件
     */
    private static void cleanupOldLogFiles() {
        try {
            File logBase = new File(LOG_BASE_DIR);
            if (!logBase.exists()) return;
            
            File[] typeDirs = logBase.listFiles();
            if (typeDirs == null) return;
            
            // Thirty days is 2,592,000,000 ms, above int's maximum of 2,147,483,647, so the 30L
            // keeps the product in long arithmetic.
            long thirtyDaysAgo = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000);
            
            for (File typeDir : typeDirs) {
                if (typeDir.isDirectory()) {
                    // Only names ending in ".log" in immediate subdirectories are considered, sys
                    // and legacy-written files included; files directly in the base directory or
                    // nested deeper are untouched.
                    File[] logFiles = typeDir.listFiles((dir, name) -> name.endsWith(".log"));
                    if (logFiles != null) {
                        for (File logFile : logFiles) {
                            if (logFile.lastModified() < thirtyDaysAgo) {
                                // Delete failures are ignored and any exception in the scan is
                                // swallowed, so cleanup never interrupts the logging call that
                                // triggered it.
                                logFile.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 静默失败
        }
    }
    
    /**
     * 获取默认插件 ID
     */
    private static String getDefaultPluginId() {
        // 可以尝试从堆栈跟踪中推断调用者插件
        try {
            // The first element is normally Thread.getStackTrace itself, skipped below; frames
            // from this package are skipped too, so the first remaining frame belongs to the
            // external caller.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : stack) {
                String className = element.getClassName();
                // 跳过 Thread.getStackTrace 自身的栈帧
                if (className.equals(Thread.class.getName())) {
                    continue;
                }
                // 跳过日志包本身
                if (!className.startsWith("org.talvevan.ide.tools.logging")) {
                    // 尝试从类名推断包名，然后获取包根
                    int lastDot = className.lastIndexOf('.');
                    // Classes in the default package have no dot and are passed over while the
                    // walk continues; if no frame qualifies, the fixed default below is returned.
                    if (lastDot > 0) {
                        // For example, caller org.talvevan.ide.tools.build.internal.Runner
                        // gives "org.talvevan.ide.tools.build"; every occurrence of ".internal"
                        // and ".src" is removed, not only a trailing one.
                        String packageName = className.substring(0, lastDot);
                        // 移除常见的子包名
                        return packageName.replace(".internal", "").replace(".src", "");
                    }
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
        
        // 回退到默认值
        return "org.talvevan.ide.tools";
    }
    
    /**
     * 创建 Status 对象的辅助方法
     */
    public static IStatus createStatus(int severity, String message, Throwable throwable, String pluginId) {
        // 获取符号名
        Bundle bundle = FrameworkUtil.getBundle(Logging.class);
        // Same bundle resolution as log, so a status built here carries the same plugin name as
        // the ones log produces.
        if (bundle == null) {
            bundle = Platform.getBundle(pluginId);
        }
        String symbolicName = bundle != null ? bundle.getSymbolicName() : pluginId;
        
        return new Status(severity, symbolicName, message, throwable);
    }
    
    /**
     * 记录已存在的 Status 对象
     */
    public static void logStatus(IStatus status, String pluginId) {
        // Null statuses are dropped; unlike log, this writes only to the Eclipse log, with no
        // console or file output.
        if (status == null) return;
        
        // 获取当前的 ILog
        Bundle bundle = FrameworkUtil.getBundle(Logging.class);
        if (bundle == null) {
            bundle = Platform.getBundle(pluginId);
        }
        ILog log = Platform.getLog(bundle != null ? bundle : Platform.getBundle(pluginId));
        log.log(status);
    }
    
    // ========== Legacy compatibility helpers ==========
    private static final SimpleDateFormat LEGACY_ENTRY_DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static String getLegacyLogPath(String type) {
        Date now = new Date();
        String year = new SimpleDateFormat("yyyy").format(now);
        String month = new SimpleDateFormat("MM").format(now);
        // Builds the same path as getMonthlyLogFilePath, so legacy and new entries interleave in
        // one monthly file per type, in two different line formats.
        return RISCV_YML_CFGs_BATH + "logs" + SEPARATOR + type + SEPARATOR +
                year + "-" + month + ".log";
    }

    private static void writeLegacyLog(String type, String message) {
        String path = getLegacyLogPath(type);
        File file = new File(path);
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            // A new file is opened without append, which is equivalent because it was just created
            // empty; existing files are opened in append mode.
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
            } else {
                fos = new FileOutputStream(file, true);
            }
            osw = new OutputStreamWriter(fos, "UTF-8");
            // Legacy line format is "yyyy-MM-dd HH:mm:ss  -message", ending in CRLF and encoded as
            // UTF-8.
            String legacyTimestamp;
            synchronized (LEGACY_ENTRY_DATE_FORMAT) {
                legacyTimestamp = LEGACY_ENTRY_DATE_FORMAT.format(new Date());
            }
            osw.write(legacyTimestamp + "  -" + message + "\r\n");
        } catch (Exception e) {
            System.err.println("[Legacy Log Failed] " + type + ": " + e.getMessage());
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String readLegacyLog(String type) {
        String result = "";
        String path = getLegacyLogPath(type);
        File file = new File(path);
        // When the current month's file is missing, falls back to the most recently modified
        // regular file in the type directory, whatever its name or extension.
        if (!file.exists() || file.isDirectory()) {
            file = null;
            String dir = RISCV_YML_CFGs_BATH + "logs" + SEPARATOR + type + SEPARATOR;
            File dirFile = new File(dir);
            if (dirFile.exists()) {
                File[] entries = dirFile.listFiles();
                if (entries != null) {
                    long latest = 0;
                    for (File f : entries) {
                        if (f.isFile()) {
                            long time = f.lastModified();
                            // The first file is taken unconditionally; later ones replace it only
                            // if strictly newer, so ties keep the earlier one in listing order.
                            if (file == null || time > latest) {
                                file = f;
                                latest = time;
                            }
                        }
                    }
                }
            }
        }
        if (file == null) {
            // Returns an empty string when no file exists; read errors also yield an empty string,
            // because result is assigned only after a full read.
            return result;
        }

        StringBuilder sb = new StringBuilder();
        FileInputStream in = null;
        BufferedReader br = null;
        try {
            in = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String data;
            while ((data = br.readLine()) != null) {
                // readLine strips CR and LF, so CRLF-terminated legacy lines come back joined by
                // "\n".
                sb.append(data).append("\n");
            }
            result = sb.toString();
        } catch (Exception e) {
            // swallow read errors
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    private static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            // Null yields "", so info(Exception) and sys(Exception) given null write a line
            // holding only the timestamp and separator.
            return "";
        }
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** Legacy info helper with exception message and detail. */
    public static void info(String message, Exception e, String message2) {
        // Produces "message:exceptionMessage message2"; a null exception or message2 contributes
        // nothing, but a null message is written as "null".
        writeLegacyLog("info", message + ":" + (e != null ? e.getMessage() : "") + " " + (message2 != null ? message2 : ""));
    }

    public static void info(String message, Exception e) {
        writeLegacyLog("info", message + ":" + (e != null ? e.getMessage() : ""));
    }

    public static void info(String message, String message2) {
        writeLegacyLog("info", message + ":" + (message2 != null ? message2 : ""));
    }

    public static void info(String message) {
        writeLegacyLog("info", message != null ? message : "");
    }

    public static void info(Exception exception) {
        writeLegacyLog("info", getStackTraceString(exception));
    }

    public static void sys(String message) {
        // sys entries go only to logs/sys, which no newer-style method writes to, though cleanup
        // still prunes it.
        writeLegacyLog("sys", message != null ? message : "");
    }

    public static void sys(Exception exception) {
        writeLegacyLog("sys", getStackTraceString(exception));
    }

    public static String getInfo() {
        // Returns the whole current-month info file, including newer-format entries from logInfo,
        // or the latest info file if this month has none.
        return readLegacyLog("info");
    }

    public static String getSys() {
        return readLegacyLog("sys");
    }
}
