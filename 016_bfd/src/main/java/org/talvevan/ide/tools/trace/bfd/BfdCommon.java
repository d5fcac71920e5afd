/*
 * Wraps a native BfdCommon object and its nested nlStrings record behind Java handles, and defines
 * the integer-coded constant sets that go to and from TraceDecoderJNI. Each wrapper holds a raw
 * long handle and an ownership flag. The public constructors get a fresh handle from
 * TraceDecoderJNI and own it, while the protected constructors wrap a handle made elsewhere. An
 * owned handle is given back through delete, which requests the native release at most once,
 * whether it is reached directly, from finalize or from swigRelease. The nested final classes act
 * as enumerations: each keeps a fixed array of its instances and maps native integers back to them
 * with swigToEnum, which throws on codes it does not know.
 */
package org.talvevan.ide.tools.trace.bfd;

/**
 * Instances are only handles: the native state lives behind swigCPtr, so two wrappers holding the
 * same handle see the same data, and copying a wrapper reference never copies that state.
 */
public class BfdCommon {
  /**
   * Native handle, where 0 means no object is attached: either none was ever given or delete has
   * already cleared it. Being transient, Java serialization skips it.
   */
  private transient long swigCPtr;
  /**
   * True only while this wrapper must release the handle. delete and swigRelease clear it before
   * anything else, which keeps the native release from being requested twice.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing handle without calling native code. Pass cMemoryOwn true only when no other
   * wrapper will also release the same handle, because every owning wrapper passes its handle to
   * delete_BfdCommon when deleted.
   */
  protected BfdCommon(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Handle lookup that tolerates null, for code that hands a BfdCommon to native calls: a null
   * argument gives 0 instead of a NullPointerException. Ownership stays with the wrapper.
   */
  protected static long getCPtr(BfdCommon obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands ownership of the native object to the caller and detaches this wrapper. Example: an
   * owning wrapper with handle h returns h, and afterwards has swigCPtr 0 and owns nothing. A null
   * argument returns 0 and changes nothing.
   */
  protected static long swigRelease(BfdCommon obj) {
    long ptr = 0;
    if (obj != null) {
      // A non-owning wrapper has no ownership to give away, so the call fails before any field is
      // touched.
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Clearing the flag first is what stops the following delete from releasing the handle being
      // returned; delete then only zeroes swigCPtr.
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  /**
   * Backstop for owning wrappers that were never deleted: when the collector finalizes the
   * wrapper, delete releases the handle. The annotation silences the warning for overriding the
   * deprecated Object.finalize.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Releases the native object if this wrapper owns it, and in every case detaches the handle. It
   * is synchronized so that a direct call and the finalizer, or two threads, cannot both pass the
   * checks and release twice. A second call finds swigCPtr at 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag drops before the native call, so even if that call throws, a later delete will
        // only zero the handle and not release it again.
        swigCMemOwn = false;
        TraceDecoderJNI.delete_BfdCommon(swigCPtr);
      }
      // Non-owning wrappers also reach this point: they forget the handle without releasing it,
      // and whoever owns it stays responsible.
      swigCPtr = 0;
    }
  }

  /**
   * Handle to a native record with three fields, nf, signedMask and format, each read and written
   * one at a time through TraceDecoderJNI. It uses the same ownership and release scheme as
   * BfdCommon, but its own native release call.
   */
  public static class nlStrings {
    /**
     * Handle to the native record, with 0 meaning detached. It is independent of any BfdCommon
     * handle.
     */
    private transient long swigCPtr;
    /**
     * Ownership flag for the record; only an owning wrapper passes its handle to
     * delete_BfdCommon_nlStrings.
     */
    protected transient boolean swigCMemOwn;

    /**
     * Wraps a record made elsewhere. Passing true for a handle that another wrapper also owns
     * would lead to two release requests for one record.
     */
    protected nlStrings(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    /**
     * Gives 0 for a null wrapper, so callers can pass an optional record straight to native code.
     */
    protected static long getCPtr(nlStrings obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Transfers the record to the caller: the returned handle is no longer tied to this wrapper,
     * which ends detached.
     */
    protected static long swigRelease(nlStrings obj) {
      long ptr = 0;
      if (obj != null) {
        // Fails rather than hand out a handle that this wrapper was never allowed to release.
        if (!obj.swigCMemOwn)
          throw new RuntimeException("Cannot release ownership as memory is not owned");
        ptr = obj.swigCPtr;
        // Must precede delete; otherwise delete would release the very record whose handle is
        // being returned.
        obj.swigCMemOwn = false;
        obj.delete();
      }
      return ptr;
    }

    /**
     * Releases an owned record that the program never deleted, once the wrapper is collected.
     */
    @SuppressWarnings("deprecation")
    protected void finalize() {
      delete();
    }

    /**
     * Same once-only release as BfdCommon.delete, but through the record's own native call.
     * Synchronized for the same reason: the finalizer thread may race a direct call.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          // Cleared before the native call so that a repeated delete cannot release the record a
          // second time.
          swigCMemOwn = false;
          TraceDecoderJNI.delete_BfdCommon_nlStrings(swigCPtr);
        }
        // Reached by owning and non-owning wrappers alike; afterwards every accessor passes a zero
        // handle.
        swigCPtr = 0;
      }
    }

    /**
     * Every accessor passes this along with swigCPtr. The argument keeps the wrapper reachable for
     * the whole native call, so its finalizer cannot release the record mid-call. Accessors need a
     * live handle: after delete or swigRelease they pass 0.
     */
    public void setNf(int value) {
      TraceDecoderJNI.BfdCommon_nlStrings_nf_set(swigCPtr, this, value);
    }

    /**
     * Reads the field on each call; nothing is cached on the Java side, so changes made by native
     * code show up at once.
     */
    public int getNf() {
      return TraceDecoderJNI.BfdCommon_nlStrings_nf_get(swigCPtr, this);
    }

    /**
     * The mask travels as a plain int. The Java side does no masking, sign handling or range
     * check.
     */
    public void setSignedMask(int value) {
      TraceDecoderJNI.BfdCommon_nlStrings_signedMask_set(swigCPtr, this, value);
    }

    /**
     * Returns the stored int exactly as native code reports it, with no interpretation here.
     */
    public int getSignedMask() {
      return TraceDecoderJNI.BfdCommon_nlStrings_signedMask_get(swigCPtr, this);
    }

    /**
     * The String goes to native code unchanged; no null or length check happens on this side.
     */
    public void setFormat(String value) {
      TraceDecoderJNI.BfdCommon_nlStrings_format_set(swigCPtr, this, value);
    }

    /**
     * Each call fetches the text anew from native code and returns a fresh String value.
     */
    public String getFormat() {
      return TraceDecoderJNI.BfdCommon_nlStrings_format_get(swigCPtr, this);
    }

    /**
     * Creates a new native record and owns it. Give it back with delete or swigRelease, or it
     * waits for the finalizer.
     */
    public nlStrings() {
      this(TraceDecoderJNI.new_BfdCommon_nlStrings(), true);
    }

  }

  /**
   * Creates a new native BfdCommon and owns it, so this wrapper alone is responsible for releasing
   * it.
   */
  public BfdCommon() {
    this(TraceDecoderJNI.new_BfdCommon(), true);
  }

  /**
   * Seven status codes with dense values 0 to 6 that match their array positions, so swigToEnum
   * always takes its index fast path for a valid code.
   */
  public final static class DQErr {
    /**
     * Each constant passes its value explicitly; the name string is what toString returns.
     */
    public final static DQErr DQERR_OK = new DQErr("DQERR_OK", 0);
    public final static DQErr DQERR_OPEN = new DQErr("DQERR_OPEN", 1);
    public final static DQErr DQERR_EOF = new DQErr("DQERR_EOF", 2);
    public final static DQErr DQERR_EOM = new DQErr("DQERR_EOM", 3);
    public final static DQErr DQERR_BM = new DQErr("DQERR_BM", 4);
    public final static DQErr DQERR_ERR = new DQErr("DQERR_ERR", 5);
    public final static DQErr DQERR_DONE = new DQErr("DQERR_DONE", 6);

    /**
     * The integer to pass to native code. Compare constants with ==, since each value has exactly
     * one instance here.
     */
    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Maps a native code back to its constant. Example: swigToEnum(2) passes both bounds checks,
     * finds DQERR_EOF at index 2 with value 2 and returns it. swigToEnum(7) fails 7 < 7, the scan
     * finds no match, and it throws.
     */
    public static DQErr swigToEnum(int swigValue) {
      // Fast path, valid when a constant's value equals its array position. The bounds checks come
      // first so that a negative or too large code never indexes the array.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      // Fallback scan for sparse or reordered values. It returns the first match, so if two
      // constants shared a value, the earlier one in the array would win.
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      // Unknown codes never fall back to a default constant: the caller gets an exception that
      // names the class and the code.
      throw new IllegalArgumentException("No enum " + DQErr.class + " with value " + swigValue);
    }

    /**
     * Auto-numbering constructor: takes the current swigNext and then advances it. None of the
     * DQErr constants use it.
     */
    @SuppressWarnings("unused")
    private DQErr(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private DQErr(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private DQErr(String swigName, DQErr swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Must stay declared after every constant. Static initializers run in textual order, so an
     * earlier declaration would fill the array with nulls. Array order sets the index the fast
     * path tries.
     */
    private static DQErr[] swigValues = { DQERR_OK, DQERR_OPEN, DQERR_EOF, DQERR_EOM, DQERR_BM, DQERR_ERR, DQERR_DONE };
    /**
     * Read only by the constructors while the class initializes. This initializer runs after all
     * constants exist, so the constructors see the default 0, and this line then resets the
     * counter to 0.
     */
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Eight codes, 0 to 7, in array order; any other integer makes swigToEnum throw.
   */
  public final static class Dformat {
    public final static Dformat DFORMAT_SPLIT_LOAD_ALIGNED = new Dformat("DFORMAT_SPLIT_LOAD_ALIGNED", 0);
    public final static Dformat DFORMAT_SPLIT_LOAD_UNALIGNED = new Dformat("DFORMAT_SPLIT_LOAD_UNALIGNED", 1);
    public final static Dformat DFORMAT_STORE_ALIGNED = new Dformat("DFORMAT_STORE_ALIGNED", 2);
    public final static Dformat DFORMAT_STORE_UNALIGNED = new Dformat("DFORMAT_STORE_UNALIGNED", 3);
    public final static Dformat DFORMAT_SPLIT_LOAD_RESP = new Dformat("DFORMAT_SPLIT_LOAD_RESP", 4);
    public final static Dformat DFORMAT_CSR_OP = new Dformat("DFORMAT_CSR_OP", 5);
    public final static Dformat DFORMAT_ATOMIC = new Dformat("DFORMAT_ATOMIC", 6);
    public final static Dformat DFORMAT_SPLIT_ATOMIC_RESP = new Dformat("DFORMAT_SPLIT_ATOMIC_RESP", 7);

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Example: swigToEnum(5) passes the bounds checks and finds DFORMAT_CSR_OP at index 5 with
     * value 5. swigToEnum(8) fails 8 < 8, the scan finds nothing, and it throws.
     */
    public static Dformat swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Dformat.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Dformat(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private Dformat(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Dformat(String swigName, Dformat swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Lists the constants in value order, which keeps every valid lookup on the fast path.
     */
    private static Dformat[] swigValues = { DFORMAT_SPLIT_LOAD_ALIGNED, DFORMAT_SPLIT_LOAD_UNALIGNED, DFORMAT_STORE_ALIGNED, DFORMAT_STORE_UNALIGNED, DFORMAT_SPLIT_LOAD_RESP, DFORMAT_CSR_OP, DFORMAT_ATOMIC, DFORMAT_SPLIT_ATOMIC_RESP };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Values 0 to 7. The last constant is a valid code that swigToEnum returns like any other; it is
   * not rejected.
   */
  public final static class AMO_Dstype {
    public final static AMO_Dstype AMO_DSTYPE_SWAP = new AMO_Dstype("AMO_DSTYPE_SWAP", 0);
    public final static AMO_Dstype AMO_DSTYPE_ADD = new AMO_Dstype("AMO_DSTYPE_ADD", 1);
    public final static AMO_Dstype AMO_DSTYPE_AND = new AMO_Dstype("AMO_DSTYPE_AND", 2);
    public final static AMO_Dstype AMO_DSTYPE_OR = new AMO_Dstype("AMO_DSTYPE_OR", 3);
    public final static AMO_Dstype AMO_DSTYPE_XOR = new AMO_Dstype("AMO_DSTYPE_XOR", 4);
    public final static AMO_Dstype AMO_DSTYPE_MAX = new AMO_Dstype("AMO_DSTYPE_MAX", 5);
    public final static AMO_Dstype AMO_DSTYPE_MIN = new AMO_Dstype("AMO_DSTYPE_MIN", 6);
    public final static AMO_Dstype AMO_DSTYPE_RESERVED = new AMO_Dstype("AMO_DSTYPE_RESERVED", 7);

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Dense values make the first test succeed for 0 to 7; for example, 3 returns AMO_DSTYPE_OR.
     * Anything else ends in the exception.
     */
    public static AMO_Dstype swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + AMO_Dstype.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private AMO_Dstype(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private AMO_Dstype(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private AMO_Dstype(String swigName, AMO_Dstype swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Must list all eight constants in value order; dropping one would turn its code into an
     * exception.
     */
    private static AMO_Dstype[] swigValues = { AMO_DSTYPE_SWAP, AMO_DSTYPE_ADD, AMO_DSTYPE_AND, AMO_DSTYPE_OR, AMO_DSTYPE_XOR, AMO_DSTYPE_MAX, AMO_DSTYPE_MIN, AMO_DSTYPE_RESERVED };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Four codes, 0 to 3, each at its own array index.
   */
  public final static class CSR_Dstype {
    public final static CSR_Dstype CSR_DSTYPE_RW = new CSR_Dstype("CSR_DSTYPE_RW", 0);
    public final static CSR_Dstype CSR_DSTYPE_RS = new CSR_Dstype("CSR_DSTYPE_RS", 1);
    public final static CSR_Dstype CSR_DSTYPE_RC = new CSR_Dstype("CSR_DSTYPE_RC", 2);
    public final static CSR_Dstype CSR_DSTYPE_RESERVED = new CSR_Dstype("CSR_DSTYPE_RESERVED", 3);

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Example: swigToEnum(2) returns CSR_DSTYPE_RC from index 2; swigToEnum(4) is out of range and
     * not found by the scan, so it throws.
     */
    public static CSR_Dstype swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + CSR_Dstype.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private CSR_Dstype(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private CSR_Dstype(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private CSR_Dstype(String swigName, CSR_Dstype swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static CSR_Dstype[] swigValues = { CSR_DSTYPE_RW, CSR_DSTYPE_RS, CSR_DSTYPE_RC, CSR_DSTYPE_RESERVED };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Four codes, 0 to 3, resolved by direct index.
   */
  public final static class Fcode {
    public final static Fcode FCODE_FORMAT0 = new Fcode("FCODE_FORMAT0", 0);
    public final static Fcode FCODE_FORMAT1 = new Fcode("FCODE_FORMAT1", 1);
    public final static Fcode FCODE_FORMAT2 = new Fcode("FCODE_FORMAT2", 2);
    public final static Fcode FCODE_FORMAT3 = new Fcode("FCODE_FORMAT3", 3);

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Example: swigToEnum(3) returns FCODE_FORMAT3; a negative code skips the fast path, and
     * because the scan finds no match, it throws.
     */
    public static Fcode swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Fcode.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Fcode(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private Fcode(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Fcode(String swigName, Fcode swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static Fcode[] swigValues = { FCODE_FORMAT0, FCODE_FORMAT1, FCODE_FORMAT2, FCODE_FORMAT3 };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Four codes, 0 to 3, kept separate from Fcode: the same integer maps to different constants in
   * the two classes, so pick the class that matches the native field.
   */
  public final static class Sfcode {
    public final static Sfcode SFCODE_FORMAT3_SUB0 = new Sfcode("SFCODE_FORMAT3_SUB0", 0);
    public final static Sfcode SFCODE_FORMAT3_SUB1 = new Sfcode("SFCODE_FORMAT3_SUB1", 1);
    public final static Sfcode SFCODE_FORMAT3_SUB2 = new Sfcode("SFCODE_FORMAT3_SUB2", 2);
    public final static Sfcode SFCODE_FORMAT3_SUB3 = new Sfcode("SFCODE_FORMAT3_SUB3", 3);

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Example: swigToEnum(1) returns SFCODE_FORMAT3_SUB1 through the fast path at index 1.
     */
    public static Sfcode swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Sfcode.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Sfcode(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private Sfcode(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Sfcode(String swigName, Sfcode swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static Sfcode[] swigValues = { SFCODE_FORMAT3_SUB0, SFCODE_FORMAT3_SUB1, SFCODE_FORMAT3_SUB2, SFCODE_FORMAT3_SUB3 };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Ninety-five codes, 0 to 94, each at the array index equal to its value, so every valid code
   * resolves in constant time. Inserting a constant into the array while keeping the existing
   * values would shift positions and push later lookups onto the slower scan.
   */
  public final static class InstType {
    public final static InstType INST_UNKNOWN = new InstType("INST_UNKNOWN", 0);
    public final static InstType INST_JAL = new InstType("INST_JAL", 1);
    public final static InstType INST_JALR = new InstType("INST_JALR", 2);
    public final static InstType INST_BEQ = new InstType("INST_BEQ", 3);
    public final static InstType INST_BNE = new InstType("INST_BNE", 4);
    public final static InstType INST_BLT = new InstType("INST_BLT", 5);
    public final static InstType INST_BGE = new InstType("INST_BGE", 6);
    public final static InstType INST_BLTU = new InstType("INST_BLTU", 7);
    public final static InstType INST_BGEU = new InstType("INST_BGEU", 8);
    public final static InstType INST_C_J = new InstType("INST_C_J", 9);
    public final static InstType INST_C_JAL = new InstType("INST_C_JAL", 10);
    public final static InstType INST_C_JR = new InstType("INST_C_JR", 11);
    public final static InstType INST_C_JALR = new InstType("INST_C_JALR", 12);
    public final static InstType INST_C_BEQZ = new InstType("INST_C_BEQZ", 13);
    public final static InstType INST_C_BNEZ = new InstType("INST_C_BNEZ", 14);
    public final static InstType INST_EBREAK = new InstType("INST_EBREAK", 15);
    public final static InstType INST_C_EBREAK = new InstType("INST_C_EBREAK", 16);
    public final static InstType INST_ECALL = new InstType("INST_ECALL", 17);
    public final static InstType INST_MRET = new InstType("INST_MRET", 18);
    public final static InstType INST_SRET = new InstType("INST_SRET", 19);
    public final static InstType INST_URET = new InstType("INST_URET", 20);
    public final static InstType INST_SCALER = new InstType("INST_SCALER", 21);
    public final static InstType INST_VECT_ARITH = new InstType("INST_VECT_ARITH", 22);
    public final static InstType INST_VECT_LOAD = new InstType("INST_VECT_LOAD", 23);
    public final static InstType INST_VECT_STORE = new InstType("INST_VECT_STORE", 24);
    public final static InstType INST_VECT_AMO = new InstType("INST_VECT_AMO", 25);
    public final static InstType INST_VECT_AMO_WW = new InstType("INST_VECT_AMO_WW", 26);
    public final static InstType INST_VECT_CONFIG = new InstType("INST_VECT_CONFIG", 27);
    public final static InstType INST_CSRRW_JALMNXTI = new InstType("INST_CSRRW_JALMNXTI", 28);
    public final static InstType INST_CM_PUSH = new InstType("INST_CM_PUSH", 29);
    public final static InstType INST_CM_POP = new InstType("INST_CM_POP", 30);
    public final static InstType INST_CM_POPRET = new InstType("INST_CM_POPRET", 31);
    public final static InstType INST_CM_POPRETZ = new InstType("INST_CM_POPRETZ", 32);
    public final static InstType INST_CSRRW = new InstType("INST_CSRRW", 33);
    public final static InstType INST_CSRRS = new InstType("INST_CSRRS", 34);
    public final static InstType INST_CSRRC = new InstType("INST_CSRRC", 35);
    public final static InstType INST_CSRRWI = new InstType("INST_CSRRWI", 36);
    public final static InstType INST_CSRRSI = new InstType("INST_CSRRSI", 37);
    public final static InstType INST_CSRRCI = new InstType("INST_CSRRCI", 38);
    public final static InstType INST_LB = new InstType("INST_LB", 39);
    public final static InstType INST_LH = new InstType("INST_LH", 40);
    public final static InstType INST_LW = new InstType("INST_LW", 41);
    public final static InstType INST_LBU = new InstType("INST_LBU", 42);
    public final static InstType INST_LHU = new InstType("INST_LHU", 43);
    public final static InstType INST_SB = new InstType("INST_SB", 44);
    public final static InstType INST_SH = new InstType("INST_SH", 45);
    public final static InstType INST_SW = new InstType("INST_SW", 46);
    public final static InstType INST_LR_W = new InstType("INST_LR_W", 47);
    public final static InstType INST_SC_W = new InstType("INST_SC_W", 48);
    public final static InstType INST_AMOSWAP_W = new InstType("INST_AMOSWAP_W", 49);
    public final static InstType INST_AMOADD_W = new InstType("INST_AMOADD_W", 50);
    public final static InstType INST_AMOXOR_W = new InstType("INST_AMOXOR_W", 51);
    public final static InstType INST_AMOAND_W = new InstType("INST_AMOAND_W", 52);
    public final static InstType INST_AMOOR_W = new InstType("INST_AMOOR_W", 53);
    public final static InstType INST_AMOMIN_W = new InstType("INST_AMOMIN_W", 54);
    public final static InstType INST_AMOMAX_W = new InstType("INST_AMOMAX_W", 55);
    public final static InstType INST_AMOMINU_W = new InstType("INST_AMOMINU_W", 56);
    public final static InstType INST_AMOMAXU_W = new InstType("INST_AMOMAXU_W", 57);
    public final static InstType INST_LR_D = new InstType("INST_LR_D", 58);
    public final static InstType INST_SC_D = new InstType("INST_SC_D", 59);
    public final static InstType INST_AMOSWAP_D = new InstType("INST_AMOSWAP_D", 60);
    public final static InstType INST_AMOADD_D = new InstType("INST_AMOADD_D", 61);
    public final static InstType INST_AMOXOR_D = new InstType("INST_AMOXOR_D", 62);
    public final static InstType INST_AMOAND_D = new InstType("INST_AMOAND_D", 63);
    public final static InstType INST_AMOOR_D = new InstType("INST_AMOOR_D", 64);
    public final static InstType INST_AMOMIN_D = new InstType("INST_AMOMIN_D", 65);
    public final static InstType INST_AMOMAX_D = new InstType("INST_AMOMAX_D", 66);
    public final static InstType INST_AMOMINU_D = new InstType("INST_AMOMINU_D", 67);
    public final static InstType INST_AMOMAXU_D = new InstType("INST_AMOMAXU_D", 68);
    public final static InstType INST_C_FLD = new InstType("INST_C_FLD", 69);
    public final static InstType INST_C_LW = new InstType("INST_C_LW", 70);
    public final static InstType INST_C_FLW = new InstType("INST_C_FLW", 71);
    public final static InstType INST_C_LD = new InstType("INST_C_LD", 72);
    public final static InstType INST_C_FSD = new InstType("INST_C_FSD", 73);
    public final static InstType INST_C_SW = new InstType("INST_C_SW", 74);
    public final static InstType INST_C_FSW = new InstType("INST_C_FSW", 75);
    public final static InstType INST_C_SD = new InstType("INST_C_SD", 76);
    public final static InstType INST_C_LBU = new InstType("INST_C_LBU", 77);
    public final static InstType INST_C_SB = new InstType("INST_C_SB", 78);
    public final static InstType INST_C_LHU = new InstType("INST_C_LHU", 79);
    public final static InstType INST_C_LH = new InstType("INST_C_LH", 80);
    public final static InstType INST_C_SH = new InstType("INST_C_SH", 81);
    public final static InstType INST_C_FLDSP = new InstType("INST_C_FLDSP", 82);
    public final static InstType INST_C_LWSP = new InstType("INST_C_LWSP", 83);
    public final static InstType INST_C_FLWSP = new InstType("INST_C_FLWSP", 84);
    public final static InstType INST_C_LDSP = new InstType("INST_C_LDSP", 85);
    public final static InstType INST_C_FSDSP = new InstType("INST_C_FSDSP", 86);
    public final static InstType INST_C_SWSP = new InstType("INST_C_SWSP", 87);
    public final static InstType INST_C_FSWSP = new InstType("INST_C_FSWSP", 88);
    public final static InstType INST_C_SDSP = new InstType("INST_C_SDSP", 89);
    public final static InstType INST_CBO_ZERO = new InstType("INST_CBO_ZERO", 90);
    public final static InstType INST_BEQI = new InstType("INST_BEQI", 91);
    public final static InstType INST_BNEI = new InstType("INST_BNEI", 92);
    public final static InstType INST_POPXRET = new InstType("INST_POPXRET", 93);
    public final static InstType INST_CSRRW_JALSNXTI = new InstType("INST_CSRRW_JALSNXTI", 94);

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Example: swigToEnum(94) checks index 94, finds INST_CSRRW_JALSNXTI with value 94 and returns
     * it. swigToEnum(95) fails the bounds check, the scan over all 95 entries finds nothing, and
     * it throws.
     */
    public static InstType swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + InstType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private InstType(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private InstType(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private InstType(String swigName, InstType swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Lists 0 through 94 in sequence; adding a constant means adding it here as well, or its code
     * will not be found.
     */
    private static InstType[] swigValues = { INST_UNKNOWN, INST_JAL, INST_JALR, INST_BEQ, INST_BNE, INST_BLT, INST_BGE, INST_BLTU, INST_BGEU, INST_C_J, INST_C_JAL, INST_C_JR, INST_C_JALR, INST_C_BEQZ, INST_C_BNEZ, INST_EBREAK, INST_C_EBREAK, INST_ECALL, INST_MRET, INST_SRET, INST_URET, INST_SCALER, INST_VECT_ARITH, INST_VECT_LOAD, INST_VECT_STORE, INST_VECT_AMO, INST_VECT_AMO_WW, INST_VECT_CONFIG, INST_CSRRW_JALMNXTI, INST_CM_PUSH, INST_CM_POP, INST_CM_POPRET, INST_CM_POPRETZ, INST_CSRRW, INST_CSRRS, INST_CSRRC, INST_CSRRWI, INST_CSRRSI, INST_CSRRCI, INST_LB, INST_LH, INST_LW, INST_LBU, INST_LHU, INST_SB, INST_SH, INST_SW, INST_LR_W, INST_SC_W, INST_AMOSWAP_W, INST_AMOADD_W, INST_AMOXOR_W, INST_AMOAND_W, INST_AMOOR_W, INST_AMOMIN_W, INST_AMOMAX_W, INST_AMOMINU_W, INST_AMOMAXU_W, INST_LR_D, INST_SC_D, INST_AMOSWAP_D, INST_AMOADD_D, INST_AMOXOR_D, INST_AMOAND_D, INST_AMOOR_D, INST_AMOMIN_D, INST_AMOMAX_D, INST_AMOMINU_D, INST_AMOMAXU_D, INST_C_FLD, INST_C_LW, INST_C_FLW, INST_C_LD, INST_C_FSD, INST_C_SW, INST_C_FSW, INST_C_SD, INST_C_LBU, INST_C_SB, INST_C_LHU, INST_C_LH, INST_C_SH, INST_C_FLDSP, INST_C_LWSP, INST_C_FLWSP, INST_C_LDSP, INST_C_FSDSP, INST_C_SWSP, INST_C_FSWSP, INST_C_SDSP, INST_CBO_ZERO, INST_BEQI, INST_BNEI, INST_POPXRET, INST_CSRRW_JALSNXTI };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Both constants use the auto-numbering constructor. COUNTTYPE_none gets 0 and
   * COUNTTYPE_branchMap gets 1, taken from swigNext in declaration order. Reordering the two
   * declarations would swap the integers sent to native code.
   */
  public final static class CountType {
    public final static CountType COUNTTYPE_none = new CountType("COUNTTYPE_none");
    public final static CountType COUNTTYPE_branchMap = new CountType("COUNTTYPE_branchMap");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    public static CountType swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + CountType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private CountType(String swigName) {
      this.swigName = swigName;
      // swigNext++ hands out the current value and then advances it, so consecutive auto-numbered
      // constants receive 0, 1 and so on.
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private CountType(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private CountType(String swigName, CountType swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Array order matches the auto-assigned values 0 and 1, so both codes use the fast path.
     */
    private static CountType[] swigValues = { COUNTTYPE_none, COUNTTYPE_branchMap };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * REG_0 to REG_31 carry explicit values 0 to 31; only REG_unknown is auto-numbered.
   */
  public final static class Reg {
    public final static Reg REG_0 = new Reg("REG_0", 0);
    public final static Reg REG_1 = new Reg("REG_1", 1);
    public final static Reg REG_2 = new Reg("REG_2", 2);
    public final static Reg REG_3 = new Reg("REG_3", 3);
    public final static Reg REG_4 = new Reg("REG_4", 4);
    public final static Reg REG_5 = new Reg("REG_5", 5);
    public final static Reg REG_6 = new Reg("REG_6", 6);
    public final static Reg REG_7 = new Reg("REG_7", 7);
    public final static Reg REG_8 = new Reg("REG_8", 8);
    public final static Reg REG_9 = new Reg("REG_9", 9);
    public final static Reg REG_10 = new Reg("REG_10", 10);
    public final static Reg REG_11 = new Reg("REG_11", 11);
    public final static Reg REG_12 = new Reg("REG_12", 12);
    public final static Reg REG_13 = new Reg("REG_13", 13);
    public final static Reg REG_14 = new Reg("REG_14", 14);
    public final static Reg REG_15 = new Reg("REG_15", 15);
    public final static Reg REG_16 = new Reg("REG_16", 16);
    public final static Reg REG_17 = new Reg("REG_17", 17);
    public final static Reg REG_18 = new Reg("REG_18", 18);
    public final static Reg REG_19 = new Reg("REG_19", 19);
    public final static Reg REG_20 = new Reg("REG_20", 20);
    public final static Reg REG_21 = new Reg("REG_21", 21);
    public final static Reg REG_22 = new Reg("REG_22", 22);
    public final static Reg REG_23 = new Reg("REG_23", 23);
    public final static Reg REG_24 = new Reg("REG_24", 24);
    public final static Reg REG_25 = new Reg("REG_25", 25);
    public final static Reg REG_26 = new Reg("REG_26", 26);
    public final static Reg REG_27 = new Reg("REG_27", 27);
    public final static Reg REG_28 = new Reg("REG_28", 28);
    public final static Reg REG_29 = new Reg("REG_29", 29);
    public final static Reg REG_30 = new Reg("REG_30", 30);
    public final static Reg REG_31 = new Reg("REG_31", 31);
    /**
     * Gets 32: the REG_31 constructor left swigNext at 31 + 1. So swigToEnum(32) returns
     * REG_unknown through the fast path at index 32.
     */
    public final static Reg REG_unknown = new Reg("REG_unknown");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Accepts 0 to 32. A code of 33 or above, or a negative one, throws rather than mapping to
     * REG_unknown.
     */
    public static Reg swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Reg.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Reg(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private Reg(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Reg(String swigName, Reg swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * REG_unknown is last, at index 32, which matches its auto-assigned value.
     */
    private static Reg[] swigValues = { REG_0, REG_1, REG_2, REG_3, REG_4, REG_5, REG_6, REG_7, REG_8, REG_9, REG_10, REG_11, REG_12, REG_13, REG_14, REG_15, REG_16, REG_17, REG_18, REG_19, REG_20, REG_21, REG_22, REG_23, REG_24, REG_25, REG_26, REG_27, REG_28, REG_29, REG_30, REG_31, REG_unknown };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Values are 0 and the single bits 1, 2, 4, 8, 16 and 32, so values match array positions only
   * for the first three constants.
   */
  public final static class CallReturnFlag {
    public final static CallReturnFlag isNone = new CallReturnFlag("isNone", 0);
    public final static CallReturnFlag isCall = new CallReturnFlag("isCall", 1);
    public final static CallReturnFlag isReturn = new CallReturnFlag("isReturn", 2);
    public final static CallReturnFlag isSwap = new CallReturnFlag("isSwap", 4);
    public final static CallReturnFlag isInterrupt = new CallReturnFlag("isInterrupt", 8);
    public final static CallReturnFlag isException = new CallReturnFlag("isException", 16);
    public final static CallReturnFlag isExceptionReturn = new CallReturnFlag("isExceptionReturn", 32);

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Example: swigToEnum(4) tests swigValues[4], which is isInterrupt with value 8; that does not
     * match, and the scan then finds isSwap. swigToEnum(3) tests isSwap with value 4, the scan
     * finds no 3, and it throws. A combination of bits cannot be turned into one constant here.
     */
    public static CallReturnFlag swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + CallReturnFlag.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private CallReturnFlag(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private CallReturnFlag(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private CallReturnFlag(String swigName, CallReturnFlag swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Declaration order, not value order. Lookups for 4, 8, 16 and 32 always go through the scan.
     */
    private static CallReturnFlag[] swigValues = { isNone, isCall, isReturn, isSwap, isInterrupt, isException, isExceptionReturn };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * BRFLAG_none is fixed at 0 and sets swigNext to 1. The three auto-numbered constants then
   * become BRFLAG_unknown 1, BRFLAG_taken 2 and BRFLAG_notTaken 3.
   */
  public final static class BranchFlags {
    public final static BranchFlags BRFLAG_none = new BranchFlags("BRFLAG_none", 0);
    public final static BranchFlags BRFLAG_unknown = new BranchFlags("BRFLAG_unknown");
    public final static BranchFlags BRFLAG_taken = new BranchFlags("BRFLAG_taken");
    public final static BranchFlags BRFLAG_notTaken = new BranchFlags("BRFLAG_notTaken");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Example: swigToEnum(2) lands on BRFLAG_taken through the fast path, because the
     * auto-numbering made its value equal its index.
     */
    public static BranchFlags swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + BranchFlags.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private BranchFlags(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private BranchFlags(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private BranchFlags(String swigName, BranchFlags swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Matches declaration order, so the auto-assigned values 0 to 3 equal array positions.
     */
    private static BranchFlags[] swigValues = { BRFLAG_none, BRFLAG_unknown, BRFLAG_taken, BRFLAG_notTaken };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * All three constants are auto-numbered: PATH_RAW 0, PATH_TO_WINDOWS 1, PATH_TO_UNIX 2.
   * Reordering the declarations changes the integers exchanged with native code.
   */
  public final static class pathType {
    public final static pathType PATH_RAW = new pathType("PATH_RAW");
    public final static pathType PATH_TO_WINDOWS = new pathType("PATH_TO_WINDOWS");
    public final static pathType PATH_TO_UNIX = new pathType("PATH_TO_UNIX");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Accepts 0 to 2 only; for example, 1 returns PATH_TO_WINDOWS.
     */
    public static pathType swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + pathType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private pathType(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private pathType(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private pathType(String swigName, pathType swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Same order as the declarations, so each auto-assigned value equals its index.
     */
    private static pathType[] swigValues = { PATH_RAW, PATH_TO_WINDOWS, PATH_TO_UNIX };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Auto-numbered 0 to 4 in declaration order, with elfType_unknown at 0 and elfType_64_binary at
   * 4.
   */
  public final static class elfType {
    public final static elfType elfType_unknown = new elfType("elfType_unknown");
    public final static elfType elfType_64_little = new elfType("elfType_64_little");
    public final static elfType elfType_32_little = new elfType("elfType_32_little");
    public final static elfType elfType_32_binary = new elfType("elfType_32_binary");
    public final static elfType elfType_64_binary = new elfType("elfType_64_binary");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Example: swigToEnum(0) returns elfType_unknown. A code of 5 is out of range and not found by
     * the scan, so it throws rather than defaulting to unknown.
     */
    public static elfType swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + elfType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private elfType(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private elfType(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private elfType(String swigName, elfType swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Kept in declaration order so that the fast path covers all five codes.
     */
    private static elfType[] swigValues = { elfType_unknown, elfType_64_little, elfType_32_little, elfType_32_binary, elfType_64_binary };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * These flags each occupy their own bit, 1, 4 and 8, so they combine with | and test with &; for
   * example, 1 | 8 gives 9. Value 2 is not defined here.
   */
  public final static int TRACE_HAVE_INSTINFO = 1;
  public final static int TRACE_HAVE_SRCINFO = 4;
  public final static int TRACE_HAVE_MSGINFO = 8;
  /**
   * -2147483648 is Integer.MIN_VALUE, with only the sign bit set. It shares no bit with the flags
   * above, and any int that has it set is negative.
   */
  public final static int TRACE_ERROR = -2147483648;

}
