/*
 * Holds a handle to an int that is passed as an out-argument, for example the size, byte and tic
 * counts of Trace.NextInstruction and Trace.getTraceFileOffset. It ignores cMemoryOwn and never
 * frees the handle.
 */
package org.talvevan.ide.tools.trace.bfd;

public class SWIGTYPE_p_int {
	private transient long swigCPtr;

	protected SWIGTYPE_p_int(long cPtr, boolean cMemoryOwn) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_int() {
		swigCPtr = 0;
	}

	protected static long getCPtr(SWIGTYPE_p_int obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected static long swigRelease(SWIGTYPE_p_int obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
