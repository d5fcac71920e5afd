/*
 * Chooses the probe adapter used to read CPU info. The launch configuration's probe setting wins,
 * and only an unknown setting leads to querying the live session. A new adapter instance is
 * returned on every call, so state such as the J-Link XLEN cache is never shared between callers.
 */
package org.talvevan.ide.tools.cpuinfo.probe;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.talvevan.ide.tools.cpuinfo.CpuInfoGdbCommand;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Factory for creating the appropriate {@link IDebugProbeAdapter}.
 * Uses the probe setting from the launch configuration if available,
 * otherwise falls back to runtime detection.
 */
public final class ProbeAdapterFactory {

    private ProbeAdapterFactory() {
    }

    /**
     * Creates a probe adapter based on the launch configuration probe setting
     * or by probing the connected GDB session.
     *
     * @param config  the launch configuration
     * @param session the CPU info GDB session for runtime probing
     * @return an appropriate probe adapter implementation
     */
    public static IDebugProbeAdapter create(ILaunchConfiguration config, CpuInfoGdbCommand session) {
        DebugProbe probe = DebugProbe.fromLaunchConfiguration(config);
        switch (probe) {
        case OPENOCD:
            return new OpenOcdProbeAdapter();
        case JLINK:
            return new JLinkProbeAdapter();
        case UNKNOWN:
        default:
            // UNKNOWN and any unlisted enum value both go to runtime detection, the only path that
            // uses session.
            return detectAtRuntime(session);
        }
    }

    private static IDebugProbeAdapter detectAtRuntime(CpuInfoGdbCommand session) {
        // A null session, a thrown exception, or a reply lacking both markers all end with the
        // J-Link adapter, so this method never returns null.
        if (session != null) {
            try {
                String output = session.executeMonitorCommand("monitor nuclei cpuinfo");
                // A plain case-sensitive substring check on the raw reply; either marker is enough
                // to pick OpenOCD.
                if (output != null && (output.contains("MARCHID") || output.contains("ISA"))) {
                    return new OpenOcdProbeAdapter();
                }
            } catch (Exception e) {
                Logging.logError("Runtime probe detection failed", e, ProbeAdapterFactory.class.getSimpleName());
            }
        }
        return new JLinkProbeAdapter();
    }

}
