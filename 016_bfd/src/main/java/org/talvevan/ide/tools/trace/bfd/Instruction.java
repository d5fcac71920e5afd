/*
 * Wraps an instruction held behind a handle and sends every accessor and formatter to
 * TraceDecoderJNI along with the wrapper itself. swigCMemOwn decides whether delete frees the
 * handle. finalize and swigRelease both go through delete, which zeroes the handle, so a second
 * call does nothing. addrSize and addrPrintWidth are static and need no instance.
 */
package org.talvevan.ide.tools.trace.bfd;

import java.math.BigInteger;

public class Instruction {
	/**
	 * Passed first to every instance call. It is zero once delete has run, and getCPtr reports
	 * zero for a null wrapper.
	 */
	private transient long swigCPtr;
	/**
	 * True when delete must free the handle. The public constructor sets it, and the protected one
	 * takes it from the caller.
	 */
	protected transient boolean swigCMemOwn;

	protected Instruction(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(Instruction obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Gives the handle to the caller. Ownership is cleared before delete, so delete zeroes the
	 * field without calling delete_Instruction, and the old handle is returned. Throws for a
	 * non-owning wrapper; null yields 0.
	 */
	protected static long swigRelease(Instruction obj) {
		long ptr = 0;
		if (obj != null) {
			if (!obj.swigCMemOwn) throw new RuntimeException("Cannot release ownership as memory is not owned");
			ptr = obj.swigCPtr;
			obj.swigCMemOwn = false;
			obj.delete();
		}
		return ptr;
	}

	/**
	 * Frees an owned handle if delete was never called. After an explicit delete the handle is
	 * already zero, so this does nothing.
	 */
	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	/**
	 * Synchronized so two callers, or finalize and a caller, cannot both pass the nonzero check
	 * and free the handle twice. The flag is cleared before the free call, and the handle is
	 * zeroed even when it is not owned.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				TraceDecoderJNI.delete_Instruction(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public String addressToString(int radix) {
		return TraceDecoderJNI.Instruction_addressToString(swigCPtr, this, radix);
	}

	public String addressLabelToString() {
		return TraceDecoderJNI.Instruction_addressLabelToString(swigCPtr, this);
	}

	public String instructionToString(int sourceId) {
		return TraceDecoderJNI.Instruction_instructionToString(swigCPtr, this, sourceId);
	}

	/**
	 * Static with no handle argument, so it needs no instance and is not stored per wrapper.
	 */
	public static void setAddrSize(int value) {
		TraceDecoderJNI.Instruction_addrSize_set(value);
	}

	public static int getAddrSize() {
		return TraceDecoderJNI.Instruction_addrSize_get();
	}

	public static void setAddrPrintWidth(int value) {
		TraceDecoderJNI.Instruction_addrPrintWidth_set(value);
	}

	public static int getAddrPrintWidth() {
		return TraceDecoderJNI.Instruction_addrPrintWidth_get();
	}

	public void setSrcId(short value) {
		TraceDecoderJNI.Instruction_srcId_set(swigCPtr, this, value);
	}

	public short getSrcId() {
		return TraceDecoderJNI.Instruction_srcId_get(swigCPtr, this);
	}

	public void setBrFlags(int value) {
		TraceDecoderJNI.Instruction_brFlags_set(swigCPtr, this, value);
	}

	public int getBrFlags() {
		return TraceDecoderJNI.Instruction_brFlags_get(swigCPtr, this);
	}

	public void setAddress(BigInteger value) {
		TraceDecoderJNI.Instruction_address_set(swigCPtr, this, value);
	}

	public BigInteger getAddress() {
		return TraceDecoderJNI.Instruction_address_get(swigCPtr, this);
	}

	public void setInstSize(int value) {
		TraceDecoderJNI.Instruction_instSize_set(swigCPtr, this, value);
	}

	public int getInstSize() {
		return TraceDecoderJNI.Instruction_instSize_get(swigCPtr, this);
	}

	public void setInstruction(long value) {
		TraceDecoderJNI.Instruction_instruction_set(swigCPtr, this, value);
	}

	public long getInstruction() {
		return TraceDecoderJNI.Instruction_instruction_get(swigCPtr, this);
	}

	public void setInstructionText(String value) {
		TraceDecoderJNI.Instruction_instructionText_set(swigCPtr, this, value);
	}

	public String getInstructionText() {
		return TraceDecoderJNI.Instruction_instructionText_get(swigCPtr, this);
	}

	public void setAddressLabelOffset(int value) {
		TraceDecoderJNI.Instruction_addressLabelOffset_set(swigCPtr, this, value);
	}

	public int getAddressLabelOffset() {
		return TraceDecoderJNI.Instruction_addressLabelOffset_get(swigCPtr, this);
	}

	public void setTimestamp(BigInteger value) {
		TraceDecoderJNI.Instruction_timestamp_set(swigCPtr, this, value);
	}

	public BigInteger getTimestamp() {
		return TraceDecoderJNI.Instruction_timestamp_get(swigCPtr, this);
	}

	/**
	 * Takes ownership of the handle from new_Instruction, so delete or finalize frees it.
	 */
	public Instruction() {
		this(TraceDecoderJNI.new_Instruction(), true);
	}

}
