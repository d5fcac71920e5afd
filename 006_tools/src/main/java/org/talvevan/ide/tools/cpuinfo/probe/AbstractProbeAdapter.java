/*
 * Supplies a shared readRegister for probe adapters plus static parsers for GDB console output.
 * readRegister builds an info reg command, prefixed with thread apply and the hart number when
 * multi-core, sends it through executeMonitorCommand and passes the reply to
 * parseSingleThreadRegisterOutput. Both parsers first strip MI quoting with cleanMiOutput, and
 * parseValue turns a returned token into a number.
 */
package org.talvevan.ide.tools.cpuinfo.probe;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talvevan.ide.tools.cpuinfo.CpuInfoGdbCommand;

/**
 * Abstract base class for debug probe adapters.
 * <p>
 * Provides common functionality shared across different probe types,
 * such as parsing MI output and register values.
 */
public abstract class AbstractProbeAdapter implements IDebugProbeAdapter {

	@Override
	public String readRegister(CpuInfoGdbCommand gdb, int hartId, boolean isMultiCore, String regName) {
		// Read a single register via monitor command
		String cmd;
		if (isMultiCore) {
			cmd = "thread apply " + hartId + " info reg " + regName;
		} else {
			cmd = "info reg " + regName;
		}
		// Null or empty output gives null; a reply without a line for regName also yields null
		// from the map lookup.
		String output = gdb.executeMonitorCommand(cmd);
		if (output == null || output.isEmpty()) {
			return null;
		}
		// Parse single register output
		Map<String, String> result = parseSingleThreadRegisterOutput(output, new String[]{regName});
		return result.get(regName);
	}

	/**
	 * Clean MI output by removing extra escaping and markers.
	 * <ul>
	 *   <li>Remove ~" and @" markers</li>
	 *   <li>Replace escaped \r\n and \n with actual newlines</li>
	 * </ul>
	 */
	protected static String cleanMiOutput(String output) {
		if (output == null) {
			return "";
		}
		// Remove GDB MI string markers (~", @")
		String cleaned = output.replace("~\"", "").replace("@\"", "");
		
		// Replace escaped newlines with actual newlines
		cleaned = cleaned.replace("\\r\\n", "\n");
		// The escaped \r\n pair must be replaced before the lone \n, otherwise it would leave a
		// literal \r in front of the newline.
		cleaned = cleaned.replace("\\n", "\n");
		cleaned = cleaned.replace("\\t", "\t");
		
		return cleaned;
	}

	/**
	 * Parse 'thread apply all ...' output into per-thread sections.
	 * Each section starts with a header line like "Thread 1 (...):".
	 * Returns map: thread number -> trimmed section text following its header
	 */
	protected static Map<Integer, String> parseThreadApplyAllOutput(String output) {
		Map<Integer, String> result = new HashMap<>();
		if (output == null || output.isEmpty()) {
			return result;
		}
		
		// Clean up GDB MI escaping
		String cleanedOutput = cleanMiOutput(output);
		
		// Split by thread sections using regex
		Pattern threadPattern = Pattern.compile("(?m)^Thread\\s+(\\d+)\\s*\\([^)]*\\)\\s*:?");
		
		// The header pattern matches "Thread", the number, a parenthesised description and an
		// optional colon at a line start; only the number is captured.
		Matcher matcher = threadPattern.matcher(cleanedOutput);
		
		int lastEnd = 0;
		Integer currentThread = null;
		
		// Each header closes the previous section, whose text runs from the end of its header to
		// the start of the next. Text before the first header is dropped, and a repeated thread
		// number keeps only its last section.
		while (matcher.find()) {
			if (currentThread != null) {
				// Save previous thread section
				String threadOutput = cleanedOutput.substring(lastEnd, matcher.start());
				result.put(currentThread, threadOutput.trim());
			}
			currentThread = Integer.parseInt(matcher.group(1));
			lastEnd = matcher.end();
		}
		
		// Handle last thread
		if (currentThread != null) {
			String threadOutput = cleanedOutput.substring(lastEnd);
			result.put(currentThread, threadOutput.trim());
		}
		
		return result;
	}

	/**
	 * Parse 'info reg' output for a single thread.
	 * Returns map: register name -> second whitespace-separated token of its line
	 */
	protected static Map<String, String> parseSingleThreadRegisterOutput(String output, String[] registers) {
		Map<String, String> result = new HashMap<>();
		if (output == null || output.isEmpty()) {
			return result;
		}
		
		// Clean up GDB MI escaping
		String cleanedOutput = cleanMiOutput(output);
		
		// Normalize newlines
		cleanedOutput = cleanedOutput.replace("\r\n", "\n").replace("\r", "\n");
		
		// Remove quotes and trim
		cleanedOutput = cleanedOutput.replace("\"", "").trim();
		
		// Split into lines
		String[] lines = cleanedOutput.split("\n");
		
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			
			// Try to parse "regName  value" format
			for (String reg : registers) {
				// The space, tab or colon after the name stops a prefix match on a longer
				// register, so "s1" does not pick up a line starting "s10 ".
				if (line.startsWith(reg + " ") || line.startsWith(reg + "\t") || line.startsWith(reg + ":")) {
					String[] parts = line.split("\\s+");
					if (parts.length >= 2) {
						// Example: "pc 0x80000010 0x80000010 <main+4>" gives "0x80000010"; for
						// "pc: 0x10" the first token is "pc:", so the value is still "0x10". A
						// later line for the same register overwrites an earlier one.
						String value = parts[1]; // Get value after register name
						result.put(reg, value);
					}
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Parse hex value from string like "0x1234" or decimal number.
	 */
	protected static long parseValue(String valStr) throws NumberFormatException {
		valStr = valStr.trim();
		if (valStr.startsWith("0x") || valStr.startsWith("0X")) {
			// Both branches parse as unsigned, so 0xFFFFFFFFFFFFFFFF comes back as -1 instead of
			// failing.
			return Long.parseUnsignedLong(valStr.substring(2), 16);
		} else {
			return Long.parseUnsignedLong(valStr);
		}
	}
}
