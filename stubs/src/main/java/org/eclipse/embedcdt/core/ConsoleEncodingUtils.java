/* Stand-in for Embedded CDT's ConsoleEncodingUtils, which no reachable registry serves. */
package org.eclipse.embedcdt.core;

public class ConsoleEncodingUtils {
	/** The charset in which programs started on this machine write their output. */
	public static String getProcessOutputEncoding() {
		return System.getProperty("native.encoding");
	}
}
