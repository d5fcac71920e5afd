/* Stand-in for Embedded CDT's StringUtils, which no reachable registry serves. */
package org.eclipse.embedcdt.core;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	/** The elements separated by the separator; "" for a null array. */
	public static String join(String[] array, String separator) {
		return array == null ? "" : String.join(separator, array);
	}

	/** Splits a command line's options at blanks outside double quotes; the quotes are dropped. */
	public static List<String> splitCommandLineOptions(String options) {
		List<String> list = new ArrayList<>();
		StringBuilder option = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		for (char c : options.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				any = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (any) {
					list.add(option.toString());
				}
				option.setLength(0);
				any = false;
			} else {
				option.append(c);
				any = true;
			}
		}
		if (any) {
			list.add(option.toString());
		}
		return list;
	}

	/** The last segment of a path (after / or \); null for null. */
	public static String extractNameFromPath(String path) {
		return path == null ? null : path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}
}
