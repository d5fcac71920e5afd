/*
 * Holds a handle that is passed through as an index out-argument, for example by
 * Trace.getInstructionByAddress. It ignores cMemoryOwn and never frees the handle.
 */
package org.talvevan.ide.tools.trace.bfd;

public class SWIGTYPE_p_unsigned_int {
	private transient long swigCPtr;

	protected SWIGTYPE_p_unsigned_int(long cPtr, boolean cMemoryOwn) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_unsigned_int() {
		swigCPtr = 0;
	}

	protected static long getCPtr(SWIGTYPE_p_unsigned_int obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected static long swigRelease(SWIGTYPE_p_unsigned_int obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
