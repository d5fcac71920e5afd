/*
 * Holds a handle without ever owning it: cMemoryOwn is ignored and nothing frees the handle.
 * swigRelease, like getCPtr, just returns the handle, or 0 for null.
 */
package org.talvevan.ide.tools.trace.bfd;

public class SWIGTYPE_p_unsigned_long_long {
	private transient long swigCPtr;

	protected SWIGTYPE_p_unsigned_long_long(long cPtr, boolean cMemoryOwn) {
		swigCPtr = cPtr;
	}

	protected SWIGTYPE_p_unsigned_long_long() {
		swigCPtr = 0;
	}

	protected static long getCPtr(SWIGTYPE_p_unsigned_long_long obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected static long swigRelease(SWIGTYPE_p_unsigned_long_long obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
