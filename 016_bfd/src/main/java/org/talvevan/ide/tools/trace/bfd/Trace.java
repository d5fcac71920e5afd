/*
 * Drives trace decoding through one handle returned by one of three constructors, which differ
 * only in how many trailing arguments (label, archSize) they pass. Every instance method forwards
 * that handle and the wrapper to TraceDecoderJNI. Most operations return a BfdCommon.DQErr made by
 * mapping the int result through DQErr.swigToEnum, and enum arguments cross as their swigValue.
 * NextInstruction takes Instruction, TraceMessage and Source wrappers by handle, so callers create
 * these first and read them after the call. TraceFlags names the single-bit flag values.
 */
package org.talvevan.ide.tools.trace.bfd;

import java.math.BigInteger;

public class Trace {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected Trace(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(Trace obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Throws if the wrapper is not owned. Otherwise it clears ownership so delete skips
	 * delete_Trace, and returns the handle to the caller.
	 */
	protected static long swigRelease(Trace obj) {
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

	/**
	 * Calls delete_Trace only when owned, but always zeroes the handle, so any later instance call
	 * passes 0.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				TraceDecoderJNI.delete_Trace(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * All three constructors pass true, so delete or finalize frees the handle that
	 * new_Trace__SWIG_n returned.
	 */
	public Trace(String traceFile, String infoFile, int flags, int pathType, int numTSBits, int startAddress, int endAddress, String objDumpPath, long label, int archSize) {
		this(TraceDecoderJNI.new_Trace__SWIG_0(traceFile, infoFile, flags, pathType, numTSBits, startAddress, endAddress, objDumpPath, label, archSize), true);
	}

	public Trace(String traceFile, String infoFile, int flags, int pathType, int numTSBits, int startAddress, int endAddress, String objDumpPath, long label) {
		this(TraceDecoderJNI.new_Trace__SWIG_1(traceFile, infoFile, flags, pathType, numTSBits, startAddress, endAddress, objDumpPath, label), true);
	}

	public Trace(String traceFile, String infoFile, int flags, int pathType, int numTSBits, int startAddress, int endAddress, String objDumpPath) {
		this(TraceDecoderJNI.new_Trace__SWIG_2(traceFile, infoFile, flags, pathType, numTSBits, startAddress, endAddress, objDumpPath), true);
	}

	/**
	 * Leaves swigCPtr and ownership unchanged, so delete is still needed afterwards to free the
	 * handle.
	 */
	public void cleanUp() {
		TraceDecoderJNI.Trace_cleanUp(swigCPtr, this);
	}

	/**
	 * Static with no handle, so it can be called before any Trace exists.
	 */
	public static String version() {
		return TraceDecoderJNI.Trace_version();
	}

	public BfdCommon.DQErr setTSSize(int value) {
		return BfdCommon.DQErr.swigToEnum(TraceDecoderJNI.Trace_setTSSize(swigCPtr, this, value));
	}

	public BfdCommon.DQErr setPathType(BfdCommon.pathType tp) {
		return BfdCommon.DQErr.swigToEnum(TraceDecoderJNI.Trace_setPathType(swigCPtr, this, tp.swigValue()));
	}

	public BfdCommon.DQErr subSrcPath(String oldPath, String newPath) {
		return BfdCommon.DQErr.swigToEnum(TraceDecoderJNI.Trace_subSrcPath(swigCPtr, this, oldPath, newPath));
	}

	public BfdCommon.DQErr getStatus() {
		return BfdCommon.DQErr.swigToEnum(TraceDecoderJNI.Trace_getStatus(swigCPtr, this));
	}

	/**
	 * Each wrapper goes both as its getCPtr handle, which is 0 for null, and as the object itself.
	 * The exception is traceSize, which goes only as its handle.
	 */
	public BfdCommon.DQErr NextInstruction(Instruction inst, TraceMessage msg, Source src, SWIGTYPE_p_int traceSize) {
		return BfdCommon.DQErr.swigToEnum(TraceDecoderJNI.Trace_NextInstruction(swigCPtr, this, Instruction.getCPtr(inst), inst, TraceMessage.getCPtr(msg), msg, Source.getCPtr(src), src, SWIGTYPE_p_int.getCPtr(traceSize)));
	}

	public BfdCommon.DQErr getTraceFileOffset(SWIGTYPE_p_int bytes, SWIGTYPE_p_int tics) {
		return BfdCommon.DQErr.swigToEnum(TraceDecoderJNI.Trace_getTraceFileOffset(swigCPtr, this, SWIGTYPE_p_int.getCPtr(bytes), SWIGTYPE_p_int.getCPtr(tics)));
	}

	public BfdCommon.DQErr Disassemble(BigInteger startAddress) {
		return BfdCommon.DQErr.swigToEnum(TraceDecoderJNI.Trace_Disassemble(swigCPtr, this, startAddress));
	}

	public int getArchSize() {
		return TraceDecoderJNI.Trace_getArchSize(swigCPtr, this);
	}

	public int getAddressSize() {
		return TraceDecoderJNI.Trace_getAddressSize(swigCPtr, this);
	}

	public String analyticsToString(int numInsts) {
		return TraceDecoderJNI.Trace_analyticsToString(swigCPtr, this, numInsts);
	}

	public BigInteger processTS(BigInteger relativeFrom, BigInteger currentTS, BigInteger lastTS) {
		return TraceDecoderJNI.Trace_processTS(swigCPtr, this, relativeFrom, currentTS, lastTS);
	}

	public BfdCommon.DQErr clearTics() {
		return BfdCommon.DQErr.swigToEnum(TraceDecoderJNI.Trace_clearTics(swigCPtr, this));
	}

	/**
	 * The InstType crosses as its swigValue int.
	 */
	public boolean isSendPacketInst(BfdCommon.InstType type) {
		return TraceDecoderJNI.Trace_isSendPacketInst(swigCPtr, this, type.swigValue());
	}

	public boolean isDataTraceInst(BfdCommon.InstType type, int isLast) {
		return TraceDecoderJNI.Trace_isDataTraceInst(swigCPtr, this, type.swigValue(), isLast);
	}

	public BfdCommon.DQErr getInstructionByAddress(BigInteger address, SWIGTYPE_p_unsigned_int index) {
		return BfdCommon.DQErr.swigToEnum(TraceDecoderJNI.Trace_getInstructionByAddress(swigCPtr, this, address, SWIGTYPE_p_unsigned_int.getCPtr(index)));
	}

	public BfdCommon.DQErr getNumBytesInSWTQ(SWIGTYPE_p_int numBytes) {
		return BfdCommon.DQErr.swigToEnum(TraceDecoderJNI.Trace_getNumBytesInSWTQ(swigCPtr, this, SWIGTYPE_p_int.getCPtr(numBytes)));
	}

	public void setNoAddr(int val) {
		TraceDecoderJNI.Trace_setNoAddr(swigCPtr, this, val);
	}

	public void setNoValue(int val) {
		TraceDecoderJNI.Trace_setNoValue(swigCPtr, this, val);
	}

	/**
	 * Named flag values, each a distinct single bit (1, 2, 4, 8, 16), so several can be OR'ed into
	 * one int.
	 */
	public final static class TraceFlags {
		public final static TraceFlags TF_INSTRUCTION = new TraceFlags("TF_INSTRUCTION", 0x01);
		public final static TraceFlags TF_ADDRESS = new TraceFlags("TF_ADDRESS", 0x02);
		public final static TraceFlags TF_DISSASEMBLE = new TraceFlags("TF_DISSASEMBLE", 0x04);
		public final static TraceFlags TF_TIMESTAMP = new TraceFlags("TF_TIMESTAMP", 0x08);
		public final static TraceFlags TF_TRACEINFO = new TraceFlags("TF_TRACEINFO", 0x10);

		public final int swigValue() {
			return swigValue;
		}

		public String toString() {
			return swigName;
		}

		/**
		 * Tries the value as an array index first, which only hits when a constant's value equals
		 * its position. No constant here matches its position, so the scan decides. For 2,
		 * swigValues[2] is TF_DISSASEMBLE (4), so the loop finds TF_ADDRESS. For 0, or a combined
		 * value such as 3, nothing matches and it throws IllegalArgumentException.
		 */
		public static TraceFlags swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
				return swigValues[swigValue];
			for (int i = 0; i < swigValues.length; i++)
				if (swigValues[i].swigValue == swigValue)
					return swigValues[i];
			throw new IllegalArgumentException("No enum " + TraceFlags.class + " with value " + swigValue);
		}

		private TraceFlags(String swigName) {
			this.swigName = swigName;
			swigValue = swigNext++;
		}

		private TraceFlags(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = swigValue+1;
		}

		private TraceFlags(String swigName, TraceFlags swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue+1;
		}

		/**
		 * Declared after the constants because static fields initialize in textual order. If it
		 * were placed earlier, the array would hold nulls and swigToEnum would throw
		 * NullPointerException.
		 */
		private static TraceFlags[] swigValues = { TF_INSTRUCTION, TF_ADDRESS, TF_DISSASEMBLE, TF_TIMESTAMP, TF_TRACEINFO };
		private static int swigNext = 0;
		private final int swigValue;
		private final String swigName;
	}

}
