/*
 * Maps a launch configuration to a probe kind by comparing its launch-type identifier with two
 * fixed type ids; a null config, any other id, or a failure reading the type all give UNKNOWN.
 */
package org.talvevan.ide.tools.cpuinfo.probe;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Enum representing the debug probe type used for launching a debug session.
 */
public enum DebugProbe {
	OPENOCD,
	JLINK,
	UNKNOWN;

	// Launch configuration type identifiers
	public static final String OPENOCD_LAUNCH_TYPE = "ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType";
	public static final String JLINK_LAUNCH_TYPE = "ilg.gnumcueclipse.debug.gdbjtag.jlink.launchConfigurationType";

	/**
	 * Determine the debug probe type from a launch configuration.
	 *
	 * @param config the launch configuration to inspect
	 * @return the detected debug probe, or UNKNOWN if not recognized
	 */
	public static DebugProbe fromLaunchConfiguration(ILaunchConfiguration config) {
		if (config == null) {
			return UNKNOWN;
		}
		try {
			String typeId = config.getType().getIdentifier();
			if (OPENOCD_LAUNCH_TYPE.equals(typeId)) {
				return OPENOCD;
			}
			if (JLINK_LAUNCH_TYPE.equals(typeId)) {
				return JLINK;
			}
		} catch (CoreException e) {
			// The failure is logged and falls through to UNKNOWN rather than being rethrown.
			Logging.logError("Failed to read launch configuration type", e, "DebugProbe");
		}
		return UNKNOWN;
	}
}
