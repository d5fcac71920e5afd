/*
 * Declares the Java side of a native trace decoder. Every method is a static native entry point
 * whose body lives in a native library, so any call throws UnsatisfiedLinkError unless that
 * library has already been loaded into the JVM. Native objects (Instruction, TraceMessage, Source,
 * Trace, BfdCommon and small value cells) are created by a new_ method that returns a long handle,
 * read and written through paired _get/_set methods, and released by the matching delete_ method.
 * Per-object methods take the handle followed by the Java proxy, and a few accessors take no
 * handle at all and act on state shared by every object of that kind.
 */
package org.talvevan.ide.tools.trace.bfd;

import java.math.BigInteger;

/** Java Native Interface path to DQR library. */
public class TraceDecoderJNI {

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    // //// Common
    // ///////////////////////////////////////////////////////////////////////////////////////////////
    public static final native long new_intp();

    /**
     * Allocates a native int cell already holding jarg1 and returns its handle, so copy_intp(5)
     * followed by intp_value on the result reads 5 without a separate intp_assign. A handle from
     * new_intp or copy_intp must be passed to delete_intp exactly once and not used after that.
     */
    public static final native long copy_intp(int jarg1);

    /**
     * Frees the cell behind the handle; the Java side keeps no record of freed handles, so nothing
     * stops a later call from passing the same number again.
     */
    public static final native void delete_intp(long jarg1);

    /**
     * Overwrites the cell in place, so every holder of the same handle sees the change: after
     * intp_assign(h, 7), intp_value(h) returns 7 until the next assign.
     */
    public static final native void intp_assign(long jarg1, int jarg2);

    /**
     * Reads the current contents of the cell; useful after a native call that was given the handle
     * and may have written into it.
     */
    public static final native int intp_value(long jarg1);

    /**
     * The boolp family follows the same create, copy, assign, read and delete contract as the intp
     * family, with a boolean payload.
     */
    public static final native long new_boolp();

    public static final native long copy_boolp(boolean jarg1);

    public static final native void delete_boolp(long jarg1);

    public static final native void boolp_assign(long jarg1, boolean jarg2);

    public static final native boolean boolp_value(long jarg1);

    /**
     * The doublep family repeats the cell contract for double values; a handle from one family
     * should only be passed to the same family's methods.
     */
    public static final native long new_doublep();

    public static final native long copy_doublep(double jarg1);

    public static final native void delete_doublep(long jarg1);

    public static final native void doublep_assign(long jarg1, double jarg2);

    public static final native double doublep_value(long jarg1);

    /**
     * Takes no object handle, so the flag is one process-wide value; setting it affects every
     * decoder object in the JVM, not just one Trace.
     */
    public static final native void globalDebugFlag_set(int jarg1);

    /**
     * Returns whatever was last stored through globalDebugFlag_set, or the native initial value if
     * it was never set.
     */
    public static final native int globalDebugFlag_get();

    /**
     * Reads a string constant from the native library, with no object required.
     */
    public static final native String DQR_VERSION_get();

    /**
     * Field accessors on nlStrings take the native handle and then its Java proxy; passing the
     * proxy as an argument keeps it reachable, and so not collectable, until the native call
     * returns.
     */
    public static final native void BfdCommon_nlStrings_nf_set(long jarg1, BfdCommon.nlStrings jarg1_, int jarg2);

    public static final native int BfdCommon_nlStrings_nf_get(long jarg1, BfdCommon.nlStrings jarg1_);

    public static final native void BfdCommon_nlStrings_signedMask_set(long jarg1, BfdCommon.nlStrings jarg1_, int jarg2);

    public static final native int BfdCommon_nlStrings_signedMask_get(long jarg1, BfdCommon.nlStrings jarg1_);

    /**
     * The String is handed across the boundary as a Java string; reading it back goes through
     * BfdCommon_nlStrings_format_get rather than any Java-side copy.
     */
    public static final native void BfdCommon_nlStrings_format_set(long jarg1, BfdCommon.nlStrings jarg1_, String jarg2);

    public static final native String BfdCommon_nlStrings_format_get(long jarg1, BfdCommon.nlStrings jarg1_);

    /**
     * Returns a fresh handle owned by the caller; it stays valid until delete_BfdCommon_nlStrings
     * is called on it.
     */
    public static final native long new_BfdCommon_nlStrings();

    public static final native void delete_BfdCommon_nlStrings(long jarg1);

    /**
     * Creates a BfdCommon object; the handle must later be released with delete_BfdCommon, not
     * with the nlStrings delete.
     */
    public static final native long new_BfdCommon();

    public static final native void delete_BfdCommon(long jarg1);

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Instruction
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final native String Instruction_addressToString(long jarg1, Instruction jarg1_, int jarg2);

    /**
     * Unlike addressToString, this takes no int argument, so its output depends only on the
     * instruction's stored fields.
     */
    public static final native String Instruction_addressLabelToString(long jarg1, Instruction jarg1_);

    /**
     * The int argument is passed through unchanged to the native formatter, which decides how it
     * shapes the text.
     */
    public static final native String Instruction_instructionToString(long jarg1, Instruction jarg1_, int jarg2);

    /**
     * No handle is passed, so this sets one value shared by every Instruction at once; changing it
     * while instructions are being printed affects all of them.
     */
    public static final native void Instruction_addrSize_set(int jarg1);

    public static final native int Instruction_addrSize_get();

    /**
     * Also class-wide: the print width applies to every Instruction, not to a single object.
     */
    public static final native void Instruction_addrPrintWidth_set(int jarg1);

    public static final native int Instruction_addrPrintWidth_get();

    /**
     * The Java short gives room for the native value without a sign change; the getter returns the
     * same short.
     */
    public static final native void Instruction_srcId_set(long jarg1, Instruction jarg1_, short jarg2);

    public static final native short Instruction_srcId_get(long jarg1, Instruction jarg1_);

    public static final native void Instruction_brFlags_set(long jarg1, Instruction jarg1_, int jarg2);

    public static final native int Instruction_brFlags_get(long jarg1, Instruction jarg1_);

    /**
     * The address crosses as a BigInteger, which lets values above Long.MAX_VALUE arrive intact:
     * 2^64-1 comes back as 18446744073709551615 where a long would read -1.
     */
    public static final native void Instruction_address_set(long jarg1, Instruction jarg1_, BigInteger jarg2);

    public static final native BigInteger Instruction_address_get(long jarg1, Instruction jarg1_);

    public static final native void Instruction_instSize_set(long jarg1, Instruction jarg1_, int jarg2);

    public static final native int Instruction_instSize_get(long jarg1, Instruction jarg1_);

    /**
     * The instruction word is carried in a long, which holds a 32-bit value with its top bit set,
     * such as 0x80000000, as the positive 2147483648.
     */
    public static final native void Instruction_instruction_set(long jarg1, Instruction jarg1_, long jarg2);

    public static final native long Instruction_instruction_get(long jarg1, Instruction jarg1_);

    /**
     * Writes the instruction text into the native object; later reads must go through
     * Instruction_instructionText_get.
     */
    public static final native void Instruction_instructionText_set(long jarg1, Instruction jarg1_, String jarg2);

    public static final native String Instruction_instructionText_get(long jarg1, Instruction jarg1_);

    public static final native void Instruction_addressLabelOffset_set(long jarg1, Instruction jarg1_, int jarg2);

    public static final native int Instruction_addressLabelOffset_get(long jarg1, Instruction jarg1_);

    /**
     * Timestamps use BigInteger for the same reason as the address: the full unsigned range fits
     * without wrapping negative.
     */
    public static final native void Instruction_timestamp_set(long jarg1, Instruction jarg1_, BigInteger jarg2);

    public static final native BigInteger Instruction_timestamp_get(long jarg1, Instruction jarg1_);

    /**
     * Creates an Instruction and returns its handle; each handle must be released once with
     * delete_Instruction.
     */
    public static final native long new_Instruction();

    public static final native void delete_Instruction(long jarg1);

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // TraceMessage
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final native long new_TraceMessage();

    /**
     * Formats one message as text; the int argument is forwarded unchanged to native code.
     */
    public static final native String TraceMessage_messageToString(long jarg1, TraceMessage jarg1_, int jarg2);

    /**
     * Returns a double computed on the native side from this message; nothing on the Java side
     * caches the result.
     */
    public static final native double TraceMessage_seconds(long jarg1, TraceMessage jarg1_);

    /**
     * Takes no handle, so the frequency is shared by every TraceMessage rather than stored per
     * message.
     */
    public static final native void TraceMessage_targetFrequency_set(long jarg1);

    public static final native long TraceMessage_targetFrequency_get();

    /**
     * Per-message accessors from here on all follow the handle-then-proxy convention used by
     * Instruction.
     */
    public static final native void TraceMessage_msgNum_set(long jarg1, TraceMessage jarg1_, int jarg2);

    public static final native int TraceMessage_msgNum_get(long jarg1, TraceMessage jarg1_);

    /**
     * decodemode, archsize and tssize cross as long values, so a native unsigned 32-bit field
     * keeps its positive value in Java.
     */
    public static final native void TraceMessage_decodemode_set(long jarg1, TraceMessage jarg1_, long jarg2);

    public static final native long TraceMessage_decodemode_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_archsize_set(long jarg1, TraceMessage jarg1_, long jarg2);

    public static final native long TraceMessage_archsize_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_tssize_set(long jarg1, TraceMessage jarg1_, long jarg2);

    public static final native long TraceMessage_tssize_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_rawDataLen_set(long jarg1, TraceMessage jarg1_, int jarg2);

    public static final native int TraceMessage_rawDataLen_get(long jarg1, TraceMessage jarg1_);

    /**
     * Byte-sized flags such as datatrace, type and the width fields travel as short, which keeps
     * values 128 to 255 positive.
     */
    public static final native void TraceMessage_datatrace_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_datatrace_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_type_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_type_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_address_width_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_address_width_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_data_width_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_data_width_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_index_width_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_index_width_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_no_addr_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_no_addr_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_no_value_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_no_value_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_dformat_set(long jarg1, TraceMessage jarg1_, int jarg2);

    public static final native int TraceMessage_dformat_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_amo_dstype_set(long jarg1, TraceMessage jarg1_, int jarg2);

    public static final native int TraceMessage_amo_dstype_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_csr_dstype_set(long jarg1, TraceMessage jarg1_, int jarg2);

    public static final native int TraceMessage_csr_dstype_get(long jarg1, TraceMessage jarg1_);

    /**
     * last_daddress is a long, while the neighbouring daddress and daddress_c are BigInteger;
     * callers must use the matching Java type for each field.
     */
    public static final native void TraceMessage_last_daddress_set(long jarg1, TraceMessage jarg1_, long jarg2);

    public static final native long TraceMessage_last_daddress_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_daddress_c_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_daddress_c_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_daddress_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_daddress_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_size_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_size_get(long jarg1, TraceMessage jarg1_);

    /**
     * index is a BigInteger, unlike the short widths nearby, so it can carry values wider than 64
     * signed bits can show.
     */
    public static final native void TraceMessage_index_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_index_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_diff_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_diff_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_resp_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_resp_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_op_len_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_op_len_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_operand_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_operand_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_addr_msbs_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_addr_msbs_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_addr_lsbs_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_addr_lsbs_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_csr_addr_set(long jarg1, TraceMessage jarg1_, long jarg2);

    public static final native long TraceMessage_csr_addr_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_data_len_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_data_len_get(long jarg1, TraceMessage jarg1_);

    /**
     * data and amo_data are both BigInteger, so values beyond the signed 64-bit range arrive
     * intact.
     */
    public static final native void TraceMessage_data_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_data_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_amo_data_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_amo_data_get(long jarg1, TraceMessage jarg1_);

    /**
     * fcode and sfcode travel as int, which keeps a native unsigned 16-bit value positive.
     */
    public static final native void TraceMessage_fcode_set(long jarg1, TraceMessage jarg1_, int jarg2);

    public static final native int TraceMessage_fcode_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_sfcode_set(long jarg1, TraceMessage jarg1_, int jarg2);

    public static final native int TraceMessage_sfcode_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_branches_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_branches_get(long jarg1, TraceMessage jarg1_);

    /**
     * branch_map is a long, so a native 32-bit map with bit 31 set still reads as a positive
     * number.
     */
    public static final native void TraceMessage_branch_map_set(long jarg1, TraceMessage jarg1_, long jarg2);

    public static final native long TraceMessage_branch_map_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_ecause_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_ecause_get(long jarg1, TraceMessage jarg1_);

    /**
     * address, tvalepc and the other address-like fields below use BigInteger, unlike the short
     * address width field set further up.
     */
    public static final native void TraceMessage_address_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_address_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_tvalepc_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_tvalepc_get(long jarg1, TraceMessage jarg1_);

    /**
     * has_address is a plain boolean flag kept alongside address; the setter does not check or
     * change address.
     */
    public static final native void TraceMessage_has_address_set(long jarg1, TraceMessage jarg1_, boolean jarg2);

    public static final native boolean TraceMessage_has_address_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_notify_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_notify_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_updiscon_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_updiscon_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_irreport_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_irreport_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_irdepth_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_irdepth_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_branch_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_branch_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_privilege_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_privilege_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_context_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_context_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_time_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_time_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_interrupt_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_interrupt_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_thaddr_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_thaddr_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_ienable_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_ienable_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_encoder_mode_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_encoder_mode_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_qual_status_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_qual_status_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_ioptions_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_ioptions_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_denable_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_denable_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_dloss_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_dloss_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_doptions_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_doptions_get(long jarg1, TraceMessage jarg1_);

    /**
     * haveTimestamp is a separate boolean from timestamp; setting one does not update the other.
     */
    public static final native void TraceMessage_haveTimestamp_set(long jarg1, TraceMessage jarg1_, boolean jarg2);

    public static final native boolean TraceMessage_haveTimestamp_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_timestamp_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_timestamp_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_last_timestamp_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_last_timestamp_get(long jarg1, TraceMessage jarg1_);

    /**
     * currentAddress is a BigInteger like the other address fields; getNextAddr below returns the
     * same type.
     */
    public static final native void TraceMessage_currentAddress_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_currentAddress_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_full_time_set(long jarg1, TraceMessage jarg1_, BigInteger jarg2);

    public static final native BigInteger TraceMessage_full_time_get(long jarg1, TraceMessage jarg1_);

    public static final native void TraceMessage_srcId_set(long jarg1, TraceMessage jarg1_, short jarg2);

    public static final native short TraceMessage_srcId_get(long jarg1, TraceMessage jarg1_);

    /**
     * offset crosses as a long without a paired proxy beyond the message itself.
     */
    public static final native void TraceMessage_offset_set(long jarg1, TraceMessage jarg1_, long jarg2);

    public static final native long TraceMessage_offset_get(long jarg1, TraceMessage jarg1_);

    /**
     * rawData is read and written as a bare long; the Java side attaches no object to it, so
     * whatever it points to is not kept alive by this message's proxy.
     */
    public static final native void TraceMessage_rawData_set(long jarg1, TraceMessage jarg1_, long jarg2);

    public static final native long TraceMessage_rawData_get(long jarg1, TraceMessage jarg1_);

    /**
     * Computes an address on the native side from the message and returns it as a BigInteger; it
     * does not go through currentAddress_set.
     */
    public static final native BigInteger TraceMessage_getNextAddr(long jarg1, TraceMessage jarg1_);

    /**
     * Releases the message behind the handle; the proxy object must not be used with that handle
     * afterwards.
     */
    public static final native void delete_TraceMessage(long jarg1);

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Source
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final native String Source_sourceFileToString__SWIG_0(long jarg1, Source jarg1_);

    /**
     * Second overload of sourceFileToString, told apart from the first only by the extra String
     * argument, which is forwarded to the native formatter.
     */
    public static final native String Source_sourceFileToString__SWIG_1(long jarg1, Source jarg1_, String jarg2);

    /**
     * Returns the source line as text; the numeric line is separately available through
     * Source_sourceLineNum_get.
     */
    public static final native String Source_sourceLineToString(long jarg1, Source jarg1_);

    public static final native String Source_sourceFunctionToString(long jarg1, Source jarg1_);

    public static final native void Source_srcId_set(long jarg1, Source jarg1_, short jarg2);

    public static final native short Source_srcId_get(long jarg1, Source jarg1_);

    /**
     * cutPathIndex is a plain int field with getter and setter; nothing on the Java side checks
     * its range.
     */
    public static final native void Source_cutPathIndex_set(long jarg1, Source jarg1_, int jarg2);

    public static final native int Source_cutPathIndex_get(long jarg1, Source jarg1_);

    /**
     * sourceLineNum crosses as a long, so an unsigned 32-bit line number stays positive.
     */
    public static final native void Source_sourceLineNum_set(long jarg1, Source jarg1_, long jarg2);

    public static final native long Source_sourceLineNum_get(long jarg1, Source jarg1_);

    /**
     * Creates a Source and returns its handle; release it once with delete_Source.
     */
    public static final native long new_Source();

    public static final native void delete_Source(long jarg1);

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Trace
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final native long new_Trace__SWIG_0(String jarg1, String jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7, String jarg8, long jarg9,
            int jarg10);

    /**
     * Same as the ten-argument constructor but without the final int; callers pick an overload by
     * how many trailing arguments they supply.
     */
    public static final native long new_Trace__SWIG_1(String jarg1, String jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7, String jarg8, long jarg9);

    /**
     * Shortest constructor form, dropping both the trailing long and int; like the others it
     * returns a handle that must go to delete_Trace.
     */
    public static final native long new_Trace__SWIG_2(String jarg1, String jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7, String jarg8);

    /**
     * Frees the Trace behind the handle; Trace_cleanUp is a separate call and is not invoked from
     * here.
     */
    public static final native void delete_Trace(long jarg1);

    /**
     * Takes the handle and proxy like other per-object calls, but returns nothing, so any failure
     * is not reported to Java.
     */
    public static final native void Trace_cleanUp(long jarg1, Trace jarg1_);

    /**
     * Static: needs no Trace handle and returns a version string from the native library.
     */
    public static final native String Trace_version();

    /**
     * Returns an int status from native code; callers should check it, since no exception is
     * thrown on a rejected size.
     */
    public static final native int Trace_setTSSize(long jarg1, Trace jarg1_, int jarg2);

    public static final native int Trace_setPathType(long jarg1, Trace jarg1_, int jarg2);

    /**
     * Passes two strings to the native trace object and returns an int status.
     */
    public static final native int Trace_subSrcPath(long jarg1, Trace jarg1_, String jarg2, String jarg3);

    /**
     * Reports the native object's status as an int, letting callers check a Trace after
     * construction or after a failed step.
     */
    public static final native int Trace_getStatus(long jarg1, Trace jarg1_);

    /**
     * Passes caller-owned Instruction, TraceMessage and Source objects by handle, each beside its
     * proxy so all three stay reachable for the whole call; the final long is a bare handle with
     * no proxy.
     */
    public static final native int Trace_NextInstruction(long jarg1, Trace jarg1_, long jarg2, Instruction jarg2_, long jarg3, TraceMessage jarg3_, long jarg4,
            Source jarg4_, long jarg5);

    /**
     * Both extra arguments are bare long handles, so the caller must supply valid native handles
     * rather than Java objects.
     */
    public static final native int Trace_getTraceFileOffset(long jarg1, Trace jarg1_, long jarg2, long jarg3);

    /**
     * The address argument is a BigInteger, matching how addresses are carried elsewhere, so the
     * full unsigned range is accepted.
     */
    public static final native int Trace_Disassemble(long jarg1, Trace jarg1_, BigInteger jarg2);

    /**
     * Returns the architecture size reported by the native Trace as an int.
     */
    public static final native int Trace_getArchSize(long jarg1, Trace jarg1_);

    /**
     * Address size is read separately from arch size; the two calls return independent values.
     */
    public static final native int Trace_getAddressSize(long jarg1, Trace jarg1_);

    /**
     * Formats trace analytics as text; the int argument is forwarded to the native formatter.
     */
    public static final native String Trace_analyticsToString(long jarg1, Trace jarg1_, int jarg2);

    /**
     * All three inputs and the result are BigInteger, so timestamp arithmetic is done in native
     * code, not in Java long math.
     */
    public static final native BigInteger Trace_processTS(long jarg1, Trace jarg1_, BigInteger jarg2, BigInteger jarg3, BigInteger jarg4);

    /**
     * Returns an int status from native code after acting on the Trace's state.
     */
    public static final native int Trace_clearTics(long jarg1, Trace jarg1_);

    /**
     * Tests one int value against the Trace and returns a boolean; the int is passed through
     * unchanged.
     */
    public static final native boolean Trace_isSendPacketInst(long jarg1, Trace jarg1_, int jarg2);

    /**
     * Like isSendPacketInst but takes two int values, both forwarded to native code.
     */
    public static final native boolean Trace_isDataTraceInst(long jarg1, Trace jarg1_, int jarg2, int jarg3);

    /**
     * Looks up by a BigInteger address and takes a bare long handle, returning an int status
     * rather than throwing on a miss.
     */
    public static final native int Trace_getInstructionByAddress(long jarg1, Trace jarg1_, BigInteger jarg2, long jarg3);

    /**
     * Takes a bare long handle after the Trace pair and returns the count as an int.
     */
    public static final native int Trace_getNumBytesInSWTQ(long jarg1, Trace jarg1_, long jarg2);

    /**
     * Unlike most Trace setters this returns void, so a rejected value is not reported back to
     * Java.
     */
    public static final native void Trace_setNoAddr(long jarg1, Trace jarg1_, int noAddr);

    /**
     * Mirrors setNoAddr: a void setter that forwards a single int to the Trace.
     */
    public static final native void Trace_setNoValue(long jarg1, Trace jarg1_, int noData);

}
