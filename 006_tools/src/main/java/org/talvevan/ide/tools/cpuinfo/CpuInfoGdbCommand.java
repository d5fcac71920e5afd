/*
 * Runs GDB console commands through a DSF session and parses register and CPU-information text
 * from what they print. Each command is wrapped in a Python one-liner that captures the command's
 * output with to_string and writes it to a temporary file. That file is read back once the queued
 * MI command completes, fails or times out. The register helpers build an "info reg" command line,
 * call executeMonitorCommand, and pass the text to parseRegisterOutput, which the multi-thread
 * parser reuses for each thread section. The static parsers need no session: parseCpuInfoOutput
 * fills a CpuInfoData with CSR values normalised by matchCsrField and toHexValue, and
 * parseRiscvInfoOutput collects key-value lines.
 */
package org.talvevan.ide.tools.cpuinfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.talvevan.ide.tools.logging.Logging;

/**
 * GDB interaction helpers for CPU information detection.
 * 1. executeMonitorCommand(String) returns the raw command output string.
 * 2. executeInfoReg(String...) executes "info reg XXX" for multiple registers and returns a map of reg->value.
 */
public class CpuInfoGdbCommand
{
    /**
     * Upper bound on waiting for one queued MI command. On expiry the query is cancelled, but the
     * temp file is still read, so the result may be partial or empty rather than null.
     */
    private static final int TIMEOUT_SECONDS = 10;

    /**
     * All three services must be non-null, otherwise every command method returns null without
     * running anything.
     */
    private final DsfSession session;
    private final IMICommandControl commandControl;
    private final IExpressions expressionService;

    public CpuInfoGdbCommand(DsfSession session, IMICommandControl commandControl,
                             IExpressions expressionService)
    {
        this.session = session;
        this.commandControl = commandControl;
        this.expressionService = expressionService;
    }

    /**
     * Execute GDB command and return raw output string.
     * Examples: "riscv.cpu info", "info reg a0", etc.
     * Output is captured via GDB Python `to_string` and written to a temporary file.
     */
    public String executeMonitorCommand(String command)
    {
        // The result is null when the session, a service or the executor is missing. Otherwise it
        // is the captured text, which is "" when nothing was written or the read failed.
        String output = executeMonitorCommandInternal(command);
        CpuInfoConsole.echo(command, output);
        return output;
    }

    private String executeMonitorCommandInternal(String command)
    {
        // Returning null here, rather than "", lets callers tell "not attempted" apart from "ran
        // but captured nothing".
        if (session == null || commandControl == null || expressionService == null)
        {
            // Silently skip, caller controls logging
            return null;
        }
        DsfExecutor executor = session.getExecutor();

        if (executor == null)
        {
            // Silently skip, caller controls logging
            return null;
        }

        // Create temp file to capture the output of the GDB command
        File tmpFile;
        try
        {
            // A fresh file is created on every call, so two calls never write to the same capture
            // file.
            tmpFile = File.createTempFile("nuclei_cpuinfo_", ".txt");
        }
        catch (IOException e)
        {
            Logging.logError("Failed to create temp file for GDB command capture: " + command, e, "");
            return null;
        }

        // Use forward slashes so the path can be embedded in the Python command
        String fsPath = tmpFile.getAbsolutePath().replace('\\', '/');

        // Build MI request to run the GDB command through Python and write to the temp file
        CommandFactory comFac = commandControl.getCommandFactory();
        // The expression context built from the command text only serves as the DM context that
        // the console command below is created with.
        final IExpressions.IExpressionDMContext exprCtx =
            expressionService.createExpression(commandControl.getContext(), command);
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, it's becomes it\'s.
        String escapedCmd = escapeForPythonSingleQuote(command);
        // The r'' raw string keeps the path literal. The "or ''" turns a None result into an empty
        // string, and the text is UTF-8 encoded into a binary-mode file, matching the UTF-8 decode
        // in readFileSilently.
        String pythonCmd = "python open(r'" + fsPath + "', 'wb')" +
                           ".write((gdb.execute('" + escapedCmd + "', to_string=True) or '')" +
                           ".encode('utf-8'))";
        // The Python line is sent as a console command through MI, so GDB runs it in its CLI
        // interpreter rather than parsing it as MI.
        final ICommand<MIInfo> miCommand = comFac.createMIInterpreterExecConsole(exprCtx, pythonCmd);

        // The Query runs execute on the DSF executor. The command control completes rm when the MI
        // reply arrives, and that is what releases query.get.
        Query<MIInfo> query = new Query<MIInfo>()
        {
            @Override
            protected void execute(DataRequestMonitor<MIInfo> rm)
            {
                commandControl.queueCommand(miCommand, rm);
            }
        };

        try
        {
            executor.execute(query);
            // This blocks the calling thread for up to TIMEOUT_SECONDS. The returned MIInfo is
            // ignored, because the output comes from the file, not from the MI reply.
            query.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        catch (TimeoutException e)
        {
            // cancel(false) does not interrupt a running task, and execution still falls through
            // to reading the file.
            query.cancel(false);
            // The queued command may still write the file later, so remove it at exit as well.
            tmpFile.deleteOnExit();
            Logging.logError("Timeout executing GDB command: " + command, e, "");
        }
        catch (Exception e)
        {
            // Failures are logged, not thrown, so the method still reads whatever reached the
            // file.
            Logging.logError("Error executing GDB command: " + command, e, "");
        }

        // The read happens on every path after the query, including timeout and error. The file is
        // deleted afterwards whether or not the read succeeded.
        String result = readFileSilently(tmpFile);
        // Clean up temp file
        tmpFile.delete();
        return result;
    }

    private static String escapeForPythonSingleQuote(String s)
    {
        // A null command becomes an empty string, so Python receives gdb.execute('').
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static String readFileSilently(File f)
    {
        try
        {
            // A missing file reads as "", the same as a file with no content.
            if (f == null || !f.exists()) return "";
            byte[] bytes = Files.readAllBytes(f.toPath());
            return new String(bytes, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            Logging.logError("Failed to read captured GDB command output", e, "");
            return "";
        }
    }

    /**
     * Execute: info reg REG1 REG2 REG3 ... and parse into reg->value map.
     * Accepts one or more register names.
     */
    public Map<String, String> executeInfoReg(String... registers)
    {
        // Null means nothing was run: a service is missing or no register names were given.
        if (session == null || commandControl == null || expressionService == null || registers.length == 0)
        {
            // Silently skip
            return null;
        }

        // For example, executeInfoReg("a0", "marchid") builds "info reg a0 marchid".
        StringBuilder sb = new StringBuilder("info reg");
        for (String reg : registers)
        {
            sb.append(" ").append(reg);
        }
        String output = executeMonitorCommand(sb.toString());
        if (output == null)
        {
            return null;
        }
        
        // If output is empty, return a map with null values for all registers
        // This indicates the query was attempted but returned no data
        if (output.isEmpty())
        {
            // Every requested name maps to null, unlike the null return above. This marks the
            // query as attempted but empty.
            Map<String, String> result = new HashMap<>();
            for (String reg : registers)
            {
                result.put(reg, null);
            }
            return result;
        }
        
        return parseRegisterOutput(output, registers);
    }

    /**
     * Execute: thread apply all monitor info reg REG1 REG2 ...
     * Executes the command on all threads and parses the multi-thread output.
     * Accepts one or more register names.
     *
     * @param registers Variable number of register names to query
     * @return Map of thread ID to register values,
     *         or null if execution failed
     */
    public Map<Integer, Map<String, String>> executeThreadApplyAllInfoReg(String... registers)
    {
        if (session == null || commandControl == null || expressionService == null || registers.length == 0)
        {
            // Silently skip
            return null;
        }

        // Each thread runs the monitor command, and GDB prefixes each thread's output with a
        // "Thread N (...)" header, which parseMultiThreadRegisterOutput splits on.
        StringBuilder sb = new StringBuilder("thread apply all monitor info reg");
        for (String reg : registers)
        {
            sb.append(" ").append(reg);
        }

        String output = executeMonitorCommand(sb.toString());
        if (output == null)
        {
            return null;
        }

        // Empty output is not special-cased here; the parser returns an empty map for it.
        return parseMultiThreadRegisterOutput(output, registers);
    }

    /**
     * Execute any monitor command under all threads: thread apply all monitor ...
     */
    public String executeThreadApplyAllMonitor(String command)
    {
        // The command text is appended verbatim after the monitor prefix.
        return executeMonitorCommand("thread apply all monitor " + command);
    }

    /**
     * Parse register output for multiple registers.
     * Supports formats:
     *  - "a0             0xcb40    -13504"
     *  - "a0:           0xcb40    -13504"
     *  - "a0             50"
     *  - "a0:           50"
     */
    public Map<String, String> parseRegisterOutput(String output, String[] registers)
    {
        // The map always gets one key per requested register, whose value is null when none of the
        // four forms matches.
        Map<String, String> result = new HashMap<>();

        if (output == null || output.isEmpty())
        {
            for (String reg : registers)
            {
                result.put(reg, null);
            }
            return result;
        }

        // The forms are tried in order and the first hit wins. Hex comes before decimal because
        // for "a0   0xcb40   -13504" the decimal pattern would capture just "0" from "0xcb40".
        // Each find() takes the earliest match anywhere in the text.
        for (String reg : registers)
        {
            boolean found = false;

            // Format 1: "reg  0x..." or "reg 0x..."
            // Word boundary avoids matching a register name that is the tail of a longer word
            Pattern pattern1 = Pattern.compile("\\b" + reg + "\\s+0x([0-9a-fA-F]+)");
            java.util.regex.Matcher matcher1 = pattern1.matcher(output);
            if (matcher1.find())
            {
                result.put(reg, "0x" + matcher1.group(1));
                found = true;
            }

            // Format 2: "reg: ..." with hex value
            if (!found)
            {
                // Needed because the colon after the name stops the whitespace-only pattern above
                // from matching "a0: 0xcb40".
                Pattern pattern2 = Pattern.compile("\\b" + reg + ":\\s*0x([0-9a-fA-F]+)");
                java.util.regex.Matcher matcher2 = pattern2.matcher(output);
                if (matcher2.find())
                {
                    result.put(reg, "0x" + matcher2.group(1));
                    found = true;
                }
            }

            // Format 3: "reg  number"
            if (!found)
            {
                // Captures digits only and stores them without a prefix, so "a0   50" yields "50",
                // not "0x32".
                Pattern pattern3 = Pattern.compile("\\b" + reg + "\\s+(\\d+)");
                java.util.regex.Matcher matcher3 = pattern3.matcher(output);
                if (matcher3.find())
                {
                    result.put(reg, matcher3.group(1));
                    found = true;
                }
            }

            // Format 4: "reg: number"
            if (!found)
            {
                Pattern pattern4 = Pattern.compile("\\b" + reg + ":\\s*(\\d+)");
                java.util.regex.Matcher matcher4 = pattern4.matcher(output);
                if (matcher4.find())
                {
                    result.put(reg, matcher4.group(1));
                    found = true;
                }
            }

            // Default to null if no parse match
            if (!found)
            {
                result.put(reg, null);
            }
        }

        return result;
    }
    
    /**
     * Parse output from "thread apply all" command for multiple registers.
     * Format: Each thread's output is prefixed by "Thread X (name)"
     *
     * @param output The raw output from thread apply command
     * @param registers The registers to parse
     * @return Map of thread ID to register values
     */
    private Map<Integer, Map<String, String>> parseMultiThreadRegisterOutput(String output, String[] registers)
    {
        // Keys are GDB's thread numbers taken from the headers, not hart IDs.
        Map<Integer, Map<String, String>> result = new HashMap<>();
        
        if (output == null || output.isEmpty())
        {
            return result;
        }
        
        // Split output by thread markers
        // Thread markers look like: "Thread 1 (name):" or "Thread 1 (name)"
        // Use (?m) flag to enable multi-line mode so ^ matches at line start
        Pattern threadPattern = Pattern.compile("(?m)^Thread\\s+(\\d+)\\s*\\([^)]*\\)\\s*:?");
        java.util.regex.Matcher threadMatcher = threadPattern.matcher(output);
        
        // Each header closes the previous section at its own start. lastEnd marks where the
        // current section's text begins, after its header. For example, "Thread 2 (x):\na0
        // 0x1\nThread 1 (y):\na0 0x2" yields {2:{a0=0x1}, 1:{a0=0x2}}.
        int lastEnd = 0;
        Integer currentThread = null;
        
        while (threadMatcher.find())
        {
            if (currentThread != null)
            {
                // Parse the previous thread's output section
                String threadOutput = output.substring(lastEnd, threadMatcher.start());
                Map<String, String> regValues = parseRegisterOutput(threadOutput, registers);
                result.put(currentThread, regValues);
            }
            
            currentThread = Integer.parseInt(threadMatcher.group(1));
            lastEnd = threadMatcher.end();
        }
        
        // Parse the last thread's output section
        if (currentThread != null)
        {
            // The last section runs to the end of the output.
            String threadOutput = output.substring(lastEnd);
            Map<String, String> regValues = parseRegisterOutput(threadOutput, registers);
            result.put(currentThread, regValues);
        }
        
        // If no thread markers found, treat as single thread output (thread ID 0)
        if (result.isEmpty())
        {
            // The map has one entry per requested register, so the isEmpty test only filters an
            // empty register list. Otherwise thread 0 is added even when every value is null.
            Map<String, String> regValues = parseRegisterOutput(output, registers);
            if (!regValues.isEmpty())
            {
                result.put(0, regValues);
            }
        }
        
        return result;
    }

    /**
     * Convert a raw CSR value to a standardized hex string. Decimal values
     * such as 'MARCHID : 3' are normalised to lowercase hex with 0x prefix
     * for consistency (0x3).
     */
    private static String toHexValue(String raw)
    {
        if (raw == null)
        {
            // Null passes through so callers can leave a field unset.
            return null;
        }
        String v = raw.trim();
        try
        {
            // Already hex?
            if (v.startsWith("0x") || v.startsWith("0X"))
            {
                // parseUnsignedLong lets full 64-bit values such as 0x6000001643100dab parse.
                // toHexString gives lowercase with no leading zeros, so "0X00ABC" becomes "0xabc".
                return "0x" + Long.toHexString(Long.parseUnsignedLong(v.substring(2), 16));
            }
            // Decimal input is converted, for example "3" becomes "0x3".
            return "0x" + Long.toHexString(Long.parseUnsignedLong(v));
        }
        catch (NumberFormatException e)
        {
            // Text that is not a valid unsigned 64-bit number, such as a negative value or more
            // than 16 hex digits, is returned trimmed but unchanged.
            return v;
        }
    }

    /**
     * Parse CPU info output from monitor riscv.cpu info command.
     *
     * Example lines:
     *   "RISC-V Nuclei CPU machine-level CSR information:"
     *   "MARCHID  : 3"
     *   "MHARTID  : 0"
     *   "MIMPID   : 0x6000001643100dab"
     */
    public static CpuInfoData parseCpuInfoOutput(String output, int hartId)
    {
        // The object is always returned with hartId set, even for empty output, so callers never
        // get null.
        CpuInfoData data = new CpuInfoData();
        data.setHartId(hartId);

        if (output == null || output.isEmpty())
        {
            return data;
        }

        // MARCHID / MHARTID / MIMPID parsing:
        // 1. Banner lines ("MARCHID : 3") describe the current thread and are preferred
        // 2. Detected lines ("marchid - 0x3") are used only when no banner line is present
        String marchid = matchCsrField(output, "MARCHID", "marchid");
        if (marchid != null)
        {
            data.setMarchid(marchid);
        }
        // Prefer banner value for MHARTID; if missing, fall back to passed hartId
        String mhartid = null;
        // Matching is case-insensitive and accepts hex or decimal.
        Pattern mhartidBanner = Pattern.compile("(?i)\\bMHARTID\\s*:\\s*(0x[0-9a-fA-F]+|\\d+)");
        java.util.regex.Matcher mhartidMatcher = mhartidBanner.matcher(output);
        if (mhartidMatcher.find())
        {
            mhartid = toHexValue(mhartidMatcher.group(1));
        }
        else
        {
            // mhartid is therefore always set. For example, hartId 10 becomes "0xa".
            mhartid = toHexValue(String.valueOf(hartId));
        }
        data.setMhartid(mhartid);
        String mimpid = matchCsrField(output, "MIMPID", "mimpid");
        if (mimpid != null)
        {
            data.setMimpid(mimpid);
        }

        // Extract ISA letters (pattern: "ISA : RV32...ACIMSU..."), join spaces -> compress
        // Example capture: "ISA : RV32 B M S U ACIMSU A B C G I M S U"
        Pattern isaPattern = Pattern.compile("(?i)\\bISA\\s*:\\s*([A-Z0-9][A-Z0-9 \\t]*?)(?:,|\\r|\\n|$)");
        java.util.regex.Matcher isaMatcher = isaPattern.matcher(output);
        String isa = null;
        // Find the longest ISA string captured (in case multiple sections)
        while (isaMatcher.find())
        {
            String cand = isaMatcher.group(1).trim().replace(" ", "");
            if (!cand.isEmpty())
            {
                if (isa == null || cand.length() > isa.length())
                {
                    isa = cand;
                }
            }
        }
        if (isa != null)
        {
            data.setIsa(isa);
        }

        // Extract Extensions: Extension: NICE
        Pattern extPattern = Pattern.compile("Extension[s]?\\s*:\\s*([^\\r\\n]+)", Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher extMatcher = extPattern.matcher(output);
        if (extMatcher.find())
        {
            String ext = extMatcher.group(1).trim();
            // Collapse commas to spaces and compress whitespace
            ext = ext.replace(",", " ").replaceAll("\\s+", " ").trim();
            data.setExtension(ext);
        }

        // Extract version (look for vX.Y.Z patterns)
        Pattern versionPattern = Pattern.compile("v(\\d+\\.\\d+\\.\\d+)");
        java.util.regex.Matcher versionMatcher = versionPattern.matcher(output);
        if (versionMatcher.find())
        {
            data.setVersion(versionMatcher.group(1));
        }

        // Store all raw key-value pairs
        String[] lines = output.split("\\r?\\n");
        for (String line : lines)
        {
            line = line.trim();
            // This strips MI console-stream wrapping: a leading @" and a trailing literal
            // backslash-n quote. For example, @"MARCHID : 3\n" becomes MARCHID : 3.
            if (line.startsWith("@\""))
            {
                line = line.substring(2);
            }
            // The longer escaped CR-LF suffix is checked first, because the shorter one is also
            // its tail. 5 and 3 are the suffix lengths.
            if (line.endsWith("\\r\\n\""))
            {
                line = line.substring(0, line.length() - 5);
            }
            else if (line.endsWith("\\n\""))
            {
                line = line.substring(0, line.length() - 3);
            }

            // Lines starting with "-" are skipped, and so are the detected-section lines such as
            // "marchid - 0x3" handled earlier.
            if (line.isEmpty() || line.startsWith("-"))
            {
                continue;
            }
            if (line.contains(":"))
            {
                // The limit of 2 keeps later colons in the value, so "a: b:c" gives key "a" and
                // value "b:c".
                String[] parts = line.split(":", 2);
                if (parts.length == 2)
                {
                    data.addRawInfo(parts[0].trim(), parts[1].trim());
                }
            }
        }
        return data;
    }

    /**
     * Try to match the current-thread CSR value from the banner line first
     * (e.g. 'MARCHID : 3').  Falls back to the detected section (e.g.
     *  'marchid - 0x3') only if no banner line is present.
     */
    private static String matchCsrField(String output, String bannerLabel, String detectedLabel)
    {
        // Banner: e.g. 'MARCHID : 3'
        Pattern banner = Pattern.compile("(?i)\\b" + bannerLabel + "\\s*:\\s*(0x[0-9a-fA-F]+|\\d+)");
        java.util.regex.Matcher m = banner.matcher(output);
        if (m.find())
        {
            // Either hit is normalised, so "MARCHID : 3" and "marchid - 0x3" both yield "0x3".
            return toHexValue(m.group(1));
        }
        // Detected: e.g. 'marchid - 0x3'
        Pattern detected = Pattern.compile("(?i)\\b" + detectedLabel + "\\s*-\\s*(0x[0-9a-fA-F]+|\\d+)");
        m = detected.matcher(output);
        if (m.find())
        {
            return toHexValue(m.group(1));
        }
        return null;
    }

    /**
     * Parse "key: value" lines of riscv.cpu info output into a map.
     */
    public static Map<String, String> parseRiscvInfoOutput(String output)
    {
        // Keys come straight from the text, and a later duplicate key overwrites an earlier one.
        Map<String, String> result = new HashMap<>();
        if (output == null || output.isEmpty())
        {
            return result;
        }

        String[] lines = output.split("\\r?\\n");
        for (String rawLine : lines)
        {
            String line = rawLine.trim();
            // Skip decorative and structural lines
            if (line.contains("Nuclei CPU Detected") || line.startsWith("riscv.cpu") || line.startsWith("Thread "))
            {
                continue;
            }
            if (line.startsWith("@\""))
            {
                line = line.substring(2);
            }
            // The same suffix stripping as in parseCpuInfoOutput, with the longer suffix checked
            // first.
            if (line.endsWith("\\r\\n\""))
            {
                line = line.substring(0, line.length() - 5);
            }
            else if (line.endsWith("\\n\""))
            {
                line = line.substring(0, line.length() - 3);
            }

            if (line.isEmpty())
            {
                continue;
            }
            // Lines without a colon are dropped, and unlike parseCpuInfoOutput, lines starting
            // with "-" are kept if they contain one.
            if (line.contains(":"))
            {
                String[] parts = line.split(":", 2);
                if (parts.length == 2)
                {
                    result.put(parts[0].trim(), parts[1].trim());
                }
            }
        }
        return result;
    }
}
