/*
 * Wraps a source location behind a handle and gives its file, line and function as strings. It
 * also lets srcId, cutPathIndex and sourceLineNum be set and read, each through TraceDecoderJNI
 * with the handle and the wrapper. Only an owned handle is freed by delete, which both finalize
 * and swigRelease reach, and the handle is zeroed afterwards.
 */
package org.talvevan.ide.tools.trace.bfd;

public class Source {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected Source(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(Source obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Throws for a non-owning wrapper. Otherwise it drops ownership before delete, so the handle
	 * is not freed and is returned to the caller.
	 */
	protected static long swigRelease(Source obj) {
		long ptr = 0;
		if (obj != null) {
			if (!obj.swigCMemOwn) throw new RuntimeException("Cannot release ownership as memory is not owned");
			ptr = obj.swigCPtr;
			obj.swigCMemOwn = false;
			obj.delete();
		}
		return ptr;
	}

	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				TraceDecoderJNI.delete_Source(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Two overloads go to separate entries: __SWIG_0 takes no path and __SWIG_1 takes sourcePath.
	 */
	public String sourceFileToString() {
		return TraceDecoderJNI.Source_sourceFileToString__SWIG_0(swigCPtr, this);
	}

	public String sourceFileToString(String sourcePath) {
		return TraceDecoderJNI.Source_sourceFileToString__SWIG_1(swigCPtr, this, sourcePath);
	}

	public String sourceLineToString() {
		return TraceDecoderJNI.Source_sourceLineToString(swigCPtr, this);
	}

	public String sourceFunctionToString() {
		return TraceDecoderJNI.Source_sourceFunctionToString(swigCPtr, this);
	}

	public void setSrcId(short value) {
		TraceDecoderJNI.Source_srcId_set(swigCPtr, this, value);
	}

	public short getSrcId() {
		return TraceDecoderJNI.Source_srcId_get(swigCPtr, this);
	}

	public void setCutPathIndex(int value) {
		TraceDecoderJNI.Source_cutPathIndex_set(swigCPtr, this, value);
	}

	public int getCutPathIndex() {
		return TraceDecoderJNI.Source_cutPathIndex_get(swigCPtr, this);
	}

	public void setSourceLineNum(long value) {
		TraceDecoderJNI.Source_sourceLineNum_set(swigCPtr, this, value);
	}

	public long getSourceLineNum() {
		return TraceDecoderJNI.Source_sourceLineNum_get(swigCPtr, this);
	}

	/**
	 * Owns the handle from new_Source, so delete frees it.
	 */
	public Source() {
		this(TraceDecoderJNI.new_Source(), true);
	}

}
