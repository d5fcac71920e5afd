package org.talvevan.ide.tools.liveperipheral.state;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * This interface is used for getting data from the target.
 */
public interface ITargetDataProvider {

	/**
	 * Asynchronously reads memory from the target
	 * @param address Address to read from
	 * @param numBytes Number of bytes to read
	 * @param promise Call back to notify when the memory read is completed
	 */
	void readMemory(String address, int numBytes, DataRequestMonitor<MIDataReadMemoryInfo> promise);
	
	/**
	 * Synchronously reads memory from the target.
	 * @param address Address to read from
	 * @param numBytes Number of bytes to read
	 * @return memory content
	 */
	MemoryByte[] readMemory(String address, int numBytes);

}
