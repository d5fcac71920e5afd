/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A stack frame of gdb's MI output: level, function, file and line. */
public class MIFrame {
	private final MITuple fields;

	public MIFrame(MITuple fields) {
		this.fields = fields;
	}

	public int getLevel() {
		return Integer.parseInt(fields.getString("level", "0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getFunction() {
		return fields.getString("func", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The source file as compiled, or null when the frame has no line information. */
	public String getFile() {
		return fields.getString("file", null); //$NON-NLS-1$
	}

	/** The source file's full path, or null. */
	public String getFullname() {
		return fields.getString("fullname", null); //$NON-NLS-1$
	}

	public int getLine() {
		return Integer.parseInt(fields.getString("line", "0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getAddress() {
		return fields.getString("addr", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
