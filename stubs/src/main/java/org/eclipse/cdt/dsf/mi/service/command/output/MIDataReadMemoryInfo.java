/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.io.ByteArrayOutputStream;

import org.eclipse.debug.core.model.MemoryByte;

/** The answer to -data-read-memory-bytes: the bytes read, in memory order. */
public class MIDataReadMemoryInfo extends MIInfo {
	public MIDataReadMemoryInfo(MIOutput output) {
		super(output);
	}

	public MemoryByte[] getMIMemoryBlock() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (MIValue block : getFields().getList("memory")) { //$NON-NLS-1$
			String contents = ((MITuple) block).getString("contents", ""); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i + 1 < contents.length(); i += 2) {
				bytes.write(Integer.parseInt(contents.substring(i, i + 2), 16));
			}
		}
		byte[] raw = bytes.toByteArray();
		MemoryByte[] memory = new MemoryByte[raw.length];
		for (int i = 0; i < raw.length; i++) {
			memory[i] = new MemoryByte(raw[i]);
		}
		return memory;
	}
}
