/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The answer to -stack-list-frames: the frames, innermost first. */
public class MIStackListFramesInfo extends MIInfo {
	public MIStackListFramesInfo(MIOutput output) {
		super(output);
	}

	public MIFrame[] getMIFrames() {
		MIValue[] stack = getFields().getList("stack"); //$NON-NLS-1$
		MIFrame[] frames = new MIFrame[stack.length];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new MIFrame((MITuple) stack[i]);
		}
		return frames;
	}
}
