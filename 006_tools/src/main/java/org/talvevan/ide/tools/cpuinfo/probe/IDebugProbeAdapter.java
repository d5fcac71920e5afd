package org.talvevan.ide.tools.cpuinfo.probe;

import java.util.List;

import org.talvevan.ide.tools.cpuinfo.CpuInfoData;
import org.talvevan.ide.tools.cpuinfo.CpuInfoGdbCommand;

/**
 * Strategy interface for debug probe adapters.
 * <p>
 * Each implementation encapsulates the debug-probe-specific logic for retrieving
 * CPU information from a running debug session, including probe-specific
 * command formats and output parsing.
 */
public interface IDebugProbeAdapter {

	/**
	 * Human-readable name of the debug probe.
	 */
	String getProbeName();

	/**
	 * Retrieve CPU information from the debug session.
	 *
	 * @param gdb          CpuInfoGdbCommand for executing commands
	 * @return list of {@link CpuInfoData}, one per hart
	 */
	List<CpuInfoData> fetchCpuInfo(CpuInfoGdbCommand gdb);

	/**
	 * Detect the harts of the debug session.
	 *
	 * @param gdb CpuInfoGdbCommand for executing commands
	 * @return list of hart IDs
	 */
	List<Integer> detectHarts(CpuInfoGdbCommand gdb);

	/**
	 * Read a single register value.
	 *
	 * @param gdb          CpuInfoGdbCommand for executing commands
	 * @param hartId       hart ID to read from (used for multi-core)
	 * @param isMultiCore  whether to use thread apply prefix
	 * @param regName      register name to read
	 * @return register value string, or null if failed
	 */
	String readRegister(CpuInfoGdbCommand gdb, int hartId, boolean isMultiCore, String regName);
}
