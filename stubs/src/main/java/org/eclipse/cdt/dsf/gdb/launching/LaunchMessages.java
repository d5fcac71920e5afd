/* Stand-in for CDT's DSF-GDB (org.eclipse.cdt.dsf.gdb), which no reachable registry serves. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.Map;

/** The texts of the launch's progress. */
@SuppressWarnings("nls")
public class LaunchMessages {
	private static final Map<String, String> MESSAGES = Map.of("GdbLaunchDelegate.0", "Launching debugger session",
			"GdbLaunchDelegate.1", "Debugging remote C/C++ application", "GdbLaunchDelegate.2", "Post Mortem Debugging",
			"GdbLaunchDelegate.3", "Debugging local C/C++ application");

	public static String getString(String key) {
		return MESSAGES.getOrDefault(key, key);
	}
}
