/*
 * Holds a handle to the raw byte buffer of a TraceMessage (getRawData, setRawData). It ignores
 * cMemoryOwn and never frees the handle.
 */
package org.talvevan.ide.tools.trace.bfd;

public class SWIGTYPE_p_unsigned_char {
	private transient long swigCPtr;

	protected SWIGTYPE_p_unsigned_char(long cPtr, boolean cMemoryOwn) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_unsigned_char() {
		swigCPtr = 0;
	}

	protected static long getCPtr(SWIGTYPE_p_unsigned_char obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected static long swigRelease(SWIGTYPE_p_unsigned_char obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
