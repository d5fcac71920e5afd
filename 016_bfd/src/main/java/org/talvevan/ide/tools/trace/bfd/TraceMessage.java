/*
 * Wraps one native trace-message record in a Java object that holds only a numeric handle to it
 * and reaches every field through static calls on TraceDecoderJNI. The public constructor
 * allocates and owns a fresh native record; the protected constructor attaches to an existing
 * handle with an ownership flag. delete(), finalize() and swigRelease() share the handle and that
 * flag, and decide whether the native record is freed or handed off; after any of them the handle
 * is 0. Each accessor forwards the handle plus the wrapper itself, and enum-typed fields are
 * turned into and back from integer codes on the way through.
 */
package org.talvevan.ide.tools.trace.bfd;

import java.math.BigInteger;

public class TraceMessage {
  /**
   * Handle to the native record. 0 means there is none: the wrapper was built around 0, or the
   * handle was already deleted or released.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native record. delete() frees only in that case, and both
   * delete() and swigRelease() clear it before the handle is dropped, so the same record is never
   * freed twice through this wrapper.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Attaches to an existing native record without allocating; cMemoryOwn decides whether a later
   * delete() frees it. For example, new TraceMessage(p, false) gives a view whose delete() only
   * zeroes its own handle and leaves the record at p untouched.
   */
  protected TraceMessage(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns the raw handle to pass to native code, with null mapped to 0. A null wrapper therefore
   * reaches the native side as a 0 handle instead of throwing here.
   */
  protected static long getCPtr(TraceMessage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands ownership of the native record out of this wrapper and returns its handle; a null
   * argument returns 0. Throws if the wrapper does not own the record, since there is then no
   * ownership to transfer.
   */
  protected static long swigRelease(TraceMessage obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Clearing ownership first makes the delete() call below skip the native free and only zero
      // the handle, so the returned pointer still refers to a live record while the wrapper
      // becomes empty. Example: an owned wrapper with handle h returns h, and afterwards getCPtr
      // on it gives 0.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  /**
   * Lets garbage collection free an owned record that was never deleted explicitly; the annotation
   * silences the warning for overriding the deprecated Object.finalize.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native record only when it is owned, then drops the handle in every case. It is
   * synchronized so that an explicit call and the finalizer cannot both pass the checks at the
   * same moment. Repeat calls do nothing: the second one sees a 0 handle and returns.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native delete, so even if that call throws, a later
        // delete() or finalize() will not try to free the same record again.
        swigCMemOwn = false;
        TraceDecoderJNI.delete_TraceMessage(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Allocates a new native record through new_TraceMessage and takes ownership of it, so delete()
   * or finalization frees it.
   */
  public TraceMessage() {
    this(TraceDecoderJNI.new_TraceMessage(), true);
  }

  /**
   * The text is built by native code from this record. mode is passed through unchanged, and its
   * range is not checked on the Java side.
   */
  public String messageToString(int mode) {
    return TraceDecoderJNI.TraceMessage_messageToString(swigCPtr, this, mode);
  }

  /**
   * Computed by native code from this record on every call and returned as a double. Nothing is
   * cached in the wrapper.
   */
  public double seconds() {
    return TraceDecoderJNI.TraceMessage_seconds(swigCPtr, this);
  }

  /**
   * No handle is passed, so the target frequency is one static value shared by all TraceMessage
   * instances and is not a field of any single record.
   */
  public static void setTargetFrequency(long value) {
    TraceDecoderJNI.TraceMessage_targetFrequency_set(value);
  }

  public static long getTargetFrequency() {
    return TraceDecoderJNI.TraceMessage_targetFrequency_get();
  }

  /**
   * Every instance accessor below has this shape: the current handle and the wrapper itself go to
   * a TraceDecoderJNI function named after the field. Passing this keeps the wrapper reachable for
   * the length of the call, so the finalizer cannot free the record while native code uses it.
   * After delete() or swigRelease() the handle passed is 0.
   */
  public void setMsgNum(int value) {
    TraceDecoderJNI.TraceMessage_msgNum_set(swigCPtr, this, value);
  }

  public int getMsgNum() {
    return TraceDecoderJNI.TraceMessage_msgNum_get(swigCPtr, this);
  }

  public void setDecodemode(long value) {
    TraceDecoderJNI.TraceMessage_decodemode_set(swigCPtr, this, value);
  }

  public long getDecodemode() {
    return TraceDecoderJNI.TraceMessage_decodemode_get(swigCPtr, this);
  }

  public void setArchsize(long value) {
    TraceDecoderJNI.TraceMessage_archsize_set(swigCPtr, this, value);
  }

  public long getArchsize() {
    return TraceDecoderJNI.TraceMessage_archsize_get(swigCPtr, this);
  }

  public void setTssize(long value) {
    TraceDecoderJNI.TraceMessage_tssize_set(swigCPtr, this, value);
  }

  public long getTssize() {
    return TraceDecoderJNI.TraceMessage_tssize_get(swigCPtr, this);
  }

  public void setRawDataLen(int value) {
    TraceDecoderJNI.TraceMessage_rawDataLen_set(swigCPtr, this, value);
  }

  public int getRawDataLen() {
    return TraceDecoderJNI.TraceMessage_rawDataLen_get(swigCPtr, this);
  }

  public void setDatatrace(short value) {
    TraceDecoderJNI.TraceMessage_datatrace_set(swigCPtr, this, value);
  }

  public short getDatatrace() {
    return TraceDecoderJNI.TraceMessage_datatrace_get(swigCPtr, this);
  }

  public void setType(short value) {
    TraceDecoderJNI.TraceMessage_type_set(swigCPtr, this, value);
  }

  public short getType() {
    return TraceDecoderJNI.TraceMessage_type_get(swigCPtr, this);
  }

  public void setAddress_width(short value) {
    TraceDecoderJNI.TraceMessage_address_width_set(swigCPtr, this, value);
  }

  public short getAddress_width() {
    return TraceDecoderJNI.TraceMessage_address_width_get(swigCPtr, this);
  }

  public void setData_width(short value) {
    TraceDecoderJNI.TraceMessage_data_width_set(swigCPtr, this, value);
  }

  public short getData_width() {
    return TraceDecoderJNI.TraceMessage_data_width_get(swigCPtr, this);
  }

  public void setIndex_width(short value) {
    TraceDecoderJNI.TraceMessage_index_width_set(swigCPtr, this, value);
  }

  public short getIndex_width() {
    return TraceDecoderJNI.TraceMessage_index_width_get(swigCPtr, this);
  }

  public void setNo_addr(short value) {
    TraceDecoderJNI.TraceMessage_no_addr_set(swigCPtr, this, value);
  }

  public short getNo_addr() {
    return TraceDecoderJNI.TraceMessage_no_addr_get(swigCPtr, this);
  }

  public void setNo_value(short value) {
    TraceDecoderJNI.TraceMessage_no_value_set(swigCPtr, this, value);
  }

  public short getNo_value() {
    return TraceDecoderJNI.TraceMessage_no_value_get(swigCPtr, this);
  }

  /**
   * Enum fields cross the boundary as the integer code from swigValue(). A null argument throws
   * NullPointerException here, before any native call is made.
   */
  public void setDformat(BfdCommon.Dformat value) {
    TraceDecoderJNI.TraceMessage_dformat_set(swigCPtr, this, value.swigValue());
  }

  /**
   * The integer code read from the record is mapped back to a Dformat constant by swigToEnum; the
   * other enum getters below work the same way with their own types.
   */
  public BfdCommon.Dformat getDformat() {
    return BfdCommon.Dformat.swigToEnum(TraceDecoderJNI.TraceMessage_dformat_get(swigCPtr, this));
  }

  public void setAmo_dstype(BfdCommon.AMO_Dstype value) {
    TraceDecoderJNI.TraceMessage_amo_dstype_set(swigCPtr, this, value.swigValue());
  }

  public BfdCommon.AMO_Dstype getAmo_dstype() {
    return BfdCommon.AMO_Dstype.swigToEnum(TraceDecoderJNI.TraceMessage_amo_dstype_get(swigCPtr, this));
  }

  public void setCsr_dstype(BfdCommon.CSR_Dstype value) {
    TraceDecoderJNI.TraceMessage_csr_dstype_set(swigCPtr, this, value.swigValue());
  }

  public BfdCommon.CSR_Dstype getCsr_dstype() {
    return BfdCommon.CSR_Dstype.swigToEnum(TraceDecoderJNI.TraceMessage_csr_dstype_get(swigCPtr, this));
  }

  /**
   * Only a pointer is written into the record: the handle taken from the wrapper by getCPtr, not
   * the value it points to. The memory behind that wrapper has to stay valid for as long as the
   * record refers to it.
   */
  public void setLast_daddress(SWIGTYPE_p_unsigned_long_long value) {
    TraceDecoderJNI.TraceMessage_last_daddress_set(swigCPtr, this, SWIGTYPE_p_unsigned_long_long.getCPtr(value));
  }

  /**
   * A 0 pointer comes back as null. Otherwise each call builds a new wrapper marked as not owning,
   * so two calls give distinct Java objects for the same native address.
   */
  public SWIGTYPE_p_unsigned_long_long getLast_daddress() {
    long cPtr = TraceDecoderJNI.TraceMessage_last_daddress_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_long_long(cPtr, false);
  }

  /**
   * Wide numeric fields travel as BigInteger in both directions. Each getter returns a new value
   * read from native code, not a field cached in Java.
   */
  public void setDaddress_c(BigInteger value) {
    TraceDecoderJNI.TraceMessage_daddress_c_set(swigCPtr, this, value);
  }

  public BigInteger getDaddress_c() {
    return TraceDecoderJNI.TraceMessage_daddress_c_get(swigCPtr, this);
  }

  public void setDaddress(BigInteger value) {
    TraceDecoderJNI.TraceMessage_daddress_set(swigCPtr, this, value);
  }

  public BigInteger getDaddress() {
    return TraceDecoderJNI.TraceMessage_daddress_get(swigCPtr, this);
  }

  public void setSize(short value) {
    TraceDecoderJNI.TraceMessage_size_set(swigCPtr, this, value);
  }

  public short getSize() {
    return TraceDecoderJNI.TraceMessage_size_get(swigCPtr, this);
  }

  public void setIndex(BigInteger value) {
    TraceDecoderJNI.TraceMessage_index_set(swigCPtr, this, value);
  }

  public BigInteger getIndex() {
    return TraceDecoderJNI.TraceMessage_index_get(swigCPtr, this);
  }

  public void setDiff(short value) {
    TraceDecoderJNI.TraceMessage_diff_set(swigCPtr, this, value);
  }

  public short getDiff() {
    return TraceDecoderJNI.TraceMessage_diff_get(swigCPtr, this);
  }

  public void setResp(short value) {
    TraceDecoderJNI.TraceMessage_resp_set(swigCPtr, this, value);
  }

  public short getResp() {
    return TraceDecoderJNI.TraceMessage_resp_get(swigCPtr, this);
  }

  public void setOp_len(short value) {
    TraceDecoderJNI.TraceMessage_op_len_set(swigCPtr, this, value);
  }

  public short getOp_len() {
    return TraceDecoderJNI.TraceMessage_op_len_get(swigCPtr, this);
  }

  public void setOperand(BigInteger value) {
    TraceDecoderJNI.TraceMessage_operand_set(swigCPtr, this, value);
  }

  public BigInteger getOperand() {
    return TraceDecoderJNI.TraceMessage_operand_get(swigCPtr, this);
  }

  public void setAddr_msbs(short value) {
    TraceDecoderJNI.TraceMessage_addr_msbs_set(swigCPtr, this, value);
  }

  public short getAddr_msbs() {
    return TraceDecoderJNI.TraceMessage_addr_msbs_get(swigCPtr, this);
  }

  public void setAddr_lsbs(short value) {
    TraceDecoderJNI.TraceMessage_addr_lsbs_set(swigCPtr, this, value);
  }

  public short getAddr_lsbs() {
    return TraceDecoderJNI.TraceMessage_addr_lsbs_get(swigCPtr, this);
  }

  public void setCsr_addr(long value) {
    TraceDecoderJNI.TraceMessage_csr_addr_set(swigCPtr, this, value);
  }

  public long getCsr_addr() {
    return TraceDecoderJNI.TraceMessage_csr_addr_get(swigCPtr, this);
  }

  public void setData_len(short value) {
    TraceDecoderJNI.TraceMessage_data_len_set(swigCPtr, this, value);
  }

  public short getData_len() {
    return TraceDecoderJNI.TraceMessage_data_len_get(swigCPtr, this);
  }

  public void setData(BigInteger value) {
    TraceDecoderJNI.TraceMessage_data_set(swigCPtr, this, value);
  }

  public BigInteger getData() {
    return TraceDecoderJNI.TraceMessage_data_get(swigCPtr, this);
  }

  public void setAmo_data(BigInteger value) {
    TraceDecoderJNI.TraceMessage_amo_data_set(swigCPtr, this, value);
  }

  public BigInteger getAmo_data() {
    return TraceDecoderJNI.TraceMessage_amo_data_get(swigCPtr, this);
  }

  /**
   * As with the other enum setters, a null Fcode throws before native code is reached.
   */
  public void setFcode(BfdCommon.Fcode value) {
    TraceDecoderJNI.TraceMessage_fcode_set(swigCPtr, this, value.swigValue());
  }

  public BfdCommon.Fcode getFcode() {
    return BfdCommon.Fcode.swigToEnum(TraceDecoderJNI.TraceMessage_fcode_get(swigCPtr, this));
  }

  public void setSfcode(BfdCommon.Sfcode value) {
    TraceDecoderJNI.TraceMessage_sfcode_set(swigCPtr, this, value.swigValue());
  }

  public BfdCommon.Sfcode getSfcode() {
    return BfdCommon.Sfcode.swigToEnum(TraceDecoderJNI.TraceMessage_sfcode_get(swigCPtr, this));
  }

  public void setBranches(short value) {
    TraceDecoderJNI.TraceMessage_branches_set(swigCPtr, this, value);
  }

  public short getBranches() {
    return TraceDecoderJNI.TraceMessage_branches_get(swigCPtr, this);
  }

  public void setBranch_map(long value) {
    TraceDecoderJNI.TraceMessage_branch_map_set(swigCPtr, this, value);
  }

  public long getBranch_map() {
    return TraceDecoderJNI.TraceMessage_branch_map_get(swigCPtr, this);
  }

  public void setEcause(short value) {
    TraceDecoderJNI.TraceMessage_ecause_set(swigCPtr, this, value);
  }

  public short getEcause() {
    return TraceDecoderJNI.TraceMessage_ecause_get(swigCPtr, this);
  }

  public void setAddress(BigInteger value) {
    TraceDecoderJNI.TraceMessage_address_set(swigCPtr, this, value);
  }

  public BigInteger getAddress() {
    return TraceDecoderJNI.TraceMessage_address_get(swigCPtr, this);
  }

  public void setTvalepc(BigInteger value) {
    TraceDecoderJNI.TraceMessage_tvalepc_set(swigCPtr, this, value);
  }

  public BigInteger getTvalepc() {
    return TraceDecoderJNI.TraceMessage_tvalepc_get(swigCPtr, this);
  }

  /**
   * Boolean fields pass straight through as Java booleans, with no code mapping.
   */
  public void setHas_address(boolean value) {
    TraceDecoderJNI.TraceMessage_has_address_set(swigCPtr, this, value);
  }

  public boolean getHas_address() {
    return TraceDecoderJNI.TraceMessage_has_address_get(swigCPtr, this);
  }

  public void setNotify(short value) {
    TraceDecoderJNI.TraceMessage_notify_set(swigCPtr, this, value);
  }

  public short getNotify() {
    return TraceDecoderJNI.TraceMessage_notify_get(swigCPtr, this);
  }

  public void setUpdiscon(short value) {
    TraceDecoderJNI.TraceMessage_updiscon_set(swigCPtr, this, value);
  }

  public short getUpdiscon() {
    return TraceDecoderJNI.TraceMessage_updiscon_get(swigCPtr, this);
  }

  public void setIrreport(short value) {
    TraceDecoderJNI.TraceMessage_irreport_set(swigCPtr, this, value);
  }

  public short getIrreport() {
    return TraceDecoderJNI.TraceMessage_irreport_get(swigCPtr, this);
  }

  public void setIrdepth(short value) {
    TraceDecoderJNI.TraceMessage_irdepth_set(swigCPtr, this, value);
  }

  public short getIrdepth() {
    return TraceDecoderJNI.TraceMessage_irdepth_get(swigCPtr, this);
  }

  public void setBranch(short value) {
    TraceDecoderJNI.TraceMessage_branch_set(swigCPtr, this, value);
  }

  public short getBranch() {
    return TraceDecoderJNI.TraceMessage_branch_get(swigCPtr, this);
  }

  public void setPrivilege(short value) {
    TraceDecoderJNI.TraceMessage_privilege_set(swigCPtr, this, value);
  }

  public short getPrivilege() {
    return TraceDecoderJNI.TraceMessage_privilege_get(swigCPtr, this);
  }

  public void setContext(BigInteger value) {
    TraceDecoderJNI.TraceMessage_context_set(swigCPtr, this, value);
  }

  public BigInteger getContext() {
    return TraceDecoderJNI.TraceMessage_context_get(swigCPtr, this);
  }

  /**
   * time, timestamp, last_timestamp and full_time are separate fields of the record. Setting one
   * here does not change the others on the Java side.
   */
  public void setTime(BigInteger value) {
    TraceDecoderJNI.TraceMessage_time_set(swigCPtr, this, value);
  }

  public BigInteger getTime() {
    return TraceDecoderJNI.TraceMessage_time_get(swigCPtr, this);
  }

  public void setInterrupt(short value) {
    TraceDecoderJNI.TraceMessage_interrupt_set(swigCPtr, this, value);
  }

  public short getInterrupt() {
    return TraceDecoderJNI.TraceMessage_interrupt_get(swigCPtr, this);
  }

  public void setThaddr(short value) {
    TraceDecoderJNI.TraceMessage_thaddr_set(swigCPtr, this, value);
  }

  public short getThaddr() {
    return TraceDecoderJNI.TraceMessage_thaddr_get(swigCPtr, this);
  }

  public void setIenable(short value) {
    TraceDecoderJNI.TraceMessage_ienable_set(swigCPtr, this, value);
  }

  public short getIenable() {
    return TraceDecoderJNI.TraceMessage_ienable_get(swigCPtr, this);
  }

  public void setEncoder_mode(short value) {
    TraceDecoderJNI.TraceMessage_encoder_mode_set(swigCPtr, this, value);
  }

  public short getEncoder_mode() {
    return TraceDecoderJNI.TraceMessage_encoder_mode_get(swigCPtr, this);
  }

  public void setQual_status(short value) {
    TraceDecoderJNI.TraceMessage_qual_status_set(swigCPtr, this, value);
  }

  public short getQual_status() {
    return TraceDecoderJNI.TraceMessage_qual_status_get(swigCPtr, this);
  }

  public void setIoptions(short value) {
    TraceDecoderJNI.TraceMessage_ioptions_set(swigCPtr, this, value);
  }

  public short getIoptions() {
    return TraceDecoderJNI.TraceMessage_ioptions_get(swigCPtr, this);
  }

  public void setDenable(short value) {
    TraceDecoderJNI.TraceMessage_denable_set(swigCPtr, this, value);
  }

  public short getDenable() {
    return TraceDecoderJNI.TraceMessage_denable_get(swigCPtr, this);
  }

  public void setDloss(short value) {
    TraceDecoderJNI.TraceMessage_dloss_set(swigCPtr, this, value);
  }

  public short getDloss() {
    return TraceDecoderJNI.TraceMessage_dloss_get(swigCPtr, this);
  }

  public void setDoptions(short value) {
    TraceDecoderJNI.TraceMessage_doptions_set(swigCPtr, this, value);
  }

  public short getDoptions() {
    return TraceDecoderJNI.TraceMessage_doptions_get(swigCPtr, this);
  }

  /**
   * haveTimestamp is stored independently of timestamp; the wrapper does not tie the two together.
   */
  public void setHaveTimestamp(boolean value) {
    TraceDecoderJNI.TraceMessage_haveTimestamp_set(swigCPtr, this, value);
  }

  public boolean getHaveTimestamp() {
    return TraceDecoderJNI.TraceMessage_haveTimestamp_get(swigCPtr, this);
  }

  public void setTimestamp(BigInteger value) {
    TraceDecoderJNI.TraceMessage_timestamp_set(swigCPtr, this, value);
  }

  public BigInteger getTimestamp() {
    return TraceDecoderJNI.TraceMessage_timestamp_get(swigCPtr, this);
  }

  public void setLast_timestamp(BigInteger value) {
    TraceDecoderJNI.TraceMessage_last_timestamp_set(swigCPtr, this, value);
  }

  public BigInteger getLast_timestamp() {
    return TraceDecoderJNI.TraceMessage_last_timestamp_get(swigCPtr, this);
  }

  public void setCurrentAddress(BigInteger value) {
    TraceDecoderJNI.TraceMessage_currentAddress_set(swigCPtr, this, value);
  }

  public BigInteger getCurrentAddress() {
    return TraceDecoderJNI.TraceMessage_currentAddress_get(swigCPtr, this);
  }

  public void setFull_time(BigInteger value) {
    TraceDecoderJNI.TraceMessage_full_time_set(swigCPtr, this, value);
  }

  public BigInteger getFull_time() {
    return TraceDecoderJNI.TraceMessage_full_time_get(swigCPtr, this);
  }

  public void setSrcId(short value) {
    TraceDecoderJNI.TraceMessage_srcId_set(swigCPtr, this, value);
  }

  public short getSrcId() {
    return TraceDecoderJNI.TraceMessage_srcId_get(swigCPtr, this);
  }

  public void setOffset(long value) {
    TraceDecoderJNI.TraceMessage_offset_set(swigCPtr, this, value);
  }

  public long getOffset() {
    return TraceDecoderJNI.TraceMessage_offset_get(swigCPtr, this);
  }

  /**
   * Same pointer-passing shape as setLast_daddress: the wrapper's handle is written into the
   * record, not the bytes it points to.
   */
  public void setRawData(SWIGTYPE_p_unsigned_char value) {
    TraceDecoderJNI.TraceMessage_rawData_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  /**
   * Returns null for a 0 pointer. Otherwise it returns a new non-owning wrapper around the same
   * native bytes; the wrapper carries no length, which is held separately in rawDataLen.
   */
  public SWIGTYPE_p_unsigned_char getRawData() {
    long cPtr = TraceDecoderJNI.TraceMessage_rawData_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  /**
   * Unlike the field getters, this calls a native method of the record instead of reading a stored
   * field. The address is computed on each call, and nothing is kept on the Java side.
   */
  public java.math.BigInteger getNextAddr() {
    return TraceDecoderJNI.TraceMessage_getNextAddr(swigCPtr, this);
  }

}
