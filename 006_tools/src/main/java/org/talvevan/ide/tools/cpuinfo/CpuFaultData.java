/*
 * Holds one snapshot of a hart's fault state: machine and supervisor CSR values, privilege and
 * mode-support flags, trap details, the PC with its symbol and source location, and CPU
 * identification registers. It is a plain mutable bean with no logic beyond storage, and every
 * scalar stays at Java's default (0, false or null) until a caller sets it. addRegister gathers
 * named register values and addError gathers per-key error text, and both getters return those
 * same live maps. No field is derived from another, so whoever fills the object must keep related
 * values such as mcause, isInterrupt and exceptionCode consistent.
 */
package org.talvevan.ide.tools.cpuinfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime CPU fault diagnose data model.
 */
public class CpuFaultData {

	// basic info
	private int hartId;
	/**
	 * CSR values are stored as signed Java longs, so a 64-bit value with its top bit set reads as
	 * negative: 0x8000000000000007 is held as -9223372036854775801. Use Long.toHexString or the
	 * unsigned Long helpers when printing or comparing these values.
	 */
	private long misa;
	private long mstatus;
	private long mstatush;
	private long mcause;
	private long mepc;
	private long mtval;
	private long mtvec;
	private long mdcause;
	private long msubm;
	private long priv;

	// m mode CSR
	private long medeleg;
	private long mideleg;
	private long mintstatus;
	private long mnvec;
	private long mtvt;
	private long mtvt2;
	private long mcfgInfo;
	private long mcountinhibit;
	private long mcounteren;

	// s mode supervisor regs
	private long sstatus;
	private long sstatush;
	private long scause;
	private long sepc;
	private long stval;
	private long stvec;
	private long sdcause;
	private long ssubm;
	private long scounteren;
	private long sintstatus;

	/**
	 * The mode-support flags are stored as given and are not computed from misa here; all three
	 * are false until set.
	 */
	private boolean sModeSupported;
	private boolean hModeSupported;
	private boolean uModeSupported;

	/**
	 * is32Bit is likewise independent of misa, and nothing here masks the stored long values down
	 * to 32 bits when it is true.
	 */
	private boolean is32Bit;

	// MISA info
	private String extension;

	/**
	 * isInterrupt and exceptionCode are kept apart from mcause and scause; nothing here splits
	 * either cause register, so the caller must set both parts itself.
	 */
	private boolean isInterrupt;
	private int exceptionCode;
	private String exceptionType;
	private String currentMode;

	// trap config
	private String trapMode;
	/**
	 * The trap fields are separate copies: setting trapEpc, trapTval or trapVector never touches
	 * mepc, sepc, mtval, stval, mtvec or stvec, nor the reverse.
	 */
	private long trapVector;
	private long trapEpc;
	private long trapTval;
	/**
	 * delegated is a stored flag only; it is not computed from medeleg or mideleg.
	 */
	private boolean delegated;

	// CPU info
	private long mhartid;
	/**
	 * pc is independent of mepc and sepc; a caller that wants them equal must set both.
	 */
	private long pc;
	/**
	 * pcSymbol and pcSourceFile stay null until set, so readers must handle null.
	 */
	private String pcSymbol;
	private String pcSourceFile;
	/**
	 * pcSourceLine defaults to 0, which cannot be told apart from an explicitly stored 0.
	 */
	private int pcSourceLine;

	// CPU type id registers
	private long mvendorid;
	private long marchid;
	private long mimpid;

	// all register values helper
	private Map<String, Long> allRegisters = new HashMap<>();

	/**
	 * errors maps a caller-chosen key to message text; it starts empty and this class never
	 * reassigns it, so the reference handed out by getErrors stays valid for the object's life.
	 */
	private Map<String, String> errors = new HashMap<>();

	/**
	 * No other setter changes detailsLoaded, so the caller must mark the snapshot as loaded
	 * explicitly after filling it.
	 */
	private boolean detailsLoaded = false;

	/**
	 * isMultiCore starts false and is not inferred from hartId or mhartid.
	 */
	private boolean isMultiCore = false;

	public boolean isDetailsLoaded() {
		return detailsLoaded;
	}

	public void setDetailsLoaded(boolean detailsLoaded) {
		this.detailsLoaded = detailsLoaded;
	}

	public boolean isMultiCore() {
		return isMultiCore;
	}

	public void setMultiCore(boolean multiCore) {
		this.isMultiCore = multiCore;
	}
	
	public int getHartId() {
		return hartId;
	}

	/**
	 * hartId (int) and mhartid (long) are separate fields; setting one leaves the other unchanged.
	 */
	public void setHartId(int hartId) {
		this.hartId = hartId;
	}

	public long getMisa() {
		return misa;
	}

	public void setMisa(long misa) {
		this.misa = misa;
	}

	public long getMstatus() {
		return mstatus;
	}

	public void setMstatus(long mstatus) {
		this.mstatus = mstatus;
	}

	public long getMstatush() {
		return mstatush;
	}

	public void setMstatush(long mstatush) {
		this.mstatush = mstatush;
	}

	public long getMcause() {
		return mcause;
	}

	public void setMcause(long mcause) {
		this.mcause = mcause;
	}

	public long getMepc() {
		return mepc;
	}

	public void setMepc(long mepc) {
		this.mepc = mepc;
	}

	public long getMtval() {
		return mtval;
	}

	public void setMtval(long mtval) {
		this.mtval = mtval;
	}

	public long getMtvec() {
		return mtvec;
	}

	public void setMtvec(long mtvec) {
		this.mtvec = mtvec;
	}

	public long getMdcause() {
		return mdcause;
	}

	public void setMdcause(long mdcause) {
		this.mdcause = mdcause;
	}

	public long getMsubm() {
		return msubm;
	}

	public void setMsubm(long msubm) {
		this.msubm = msubm;
	}

	public long getPriv() {
		return priv;
	}

	public void setPriv(long priv) {
		this.priv = priv;
	}

	public long getMedeleg() {
		return medeleg;
	}

	public void setMedeleg(long medeleg) {
		this.medeleg = medeleg;
	}

	public long getMideleg() {
		return mideleg;
	}

	public void setMideleg(long mideleg) {
		this.mideleg = mideleg;
	}

	public long getMintstatus() {
		return mintstatus;
	}

	public void setMintstatus(long mintstatus) {
		this.mintstatus = mintstatus;
	}

	public long getMnvec() {
		return mnvec;
	}

	public void setMnvec(long mnvec) {
		this.mnvec = mnvec;
	}

	public long getMtvt() {
		return mtvt;
	}

	public void setMtvt(long mtvt) {
		this.mtvt = mtvt;
	}

	public long getMtvt2() {
		return mtvt2;
	}

	public void setMtvt2(long mtvt2) {
		this.mtvt2 = mtvt2;
	}

	public long getMcfgInfo() {
		return mcfgInfo;
	}

	public void setMcfgInfo(long mcfgInfo) {
		this.mcfgInfo = mcfgInfo;
	}

	public long getMcountinhibit() {
		return mcountinhibit;
	}

	public void setMcountinhibit(long mcountinhibit) {
		this.mcountinhibit = mcountinhibit;
	}

	public long getMcounteren() {
		return mcounteren;
	}

	public void setMcounteren(long mcounteren) {
		this.mcounteren = mcounteren;
	}

	// Supervisor register getters/setters
	public long getSstatus() {
		return sstatus;
	}

	public void setSstatus(long sstatus) {
		this.sstatus = sstatus;
	}

	public long getSstatush() {
		return sstatush;
	}

	public void setSstatush(long sstatush) {
		this.sstatush = sstatush;
	}

	public long getScause() {
		return scause;
	}

	public void setScause(long scause) {
		this.scause = scause;
	}

	public long getSepc() {
		return sepc;
	}

	public void setSepc(long sepc) {
		this.sepc = sepc;
	}

	public long getStval() {
		return stval;
	}

	public void setStval(long stval) {
		this.stval = stval;
	}

	public long getStvec() {
		return stvec;
	}

	public void setStvec(long stvec) {
		this.stvec = stvec;
	}

	public long getSdcause() {
		return sdcause;
	}

	public void setSdcause(long sdcause) {
		this.sdcause = sdcause;
	}

	public long getSsubm() {
		return ssubm;
	}

	public void setSsubm(long ssubm) {
		this.ssubm = ssubm;
	}

	public long getScounteren() {
		return scounteren;
	}

	public void setScounteren(long scounteren) {
		this.scounteren = scounteren;
	}

	public long getSintstatus() {
		return sintstatus;
	}

	public void setSintstatus(long sintstatus) {
		this.sintstatus = sintstatus;
	}

	public boolean issModeSupported() {
		return sModeSupported;
	}

	public void setsModeSupported(boolean sModeSupported) {
		this.sModeSupported = sModeSupported;
	}

	public boolean ishModeSupported() {
		return hModeSupported;
	}

	public void sethModeSupported(boolean hModeSupported) {
		this.hModeSupported = hModeSupported;
	}

	public boolean isuModeSupported() {
		return uModeSupported;
	}

	public void setuModeSupported(boolean uModeSupported) {
		this.uModeSupported = uModeSupported;
	}

	public boolean isIs32Bit() {
		return is32Bit;
	}

	public void setIs32Bit(boolean is32Bit) {
		this.is32Bit = is32Bit;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public boolean isInterrupt() {
		return isInterrupt;
	}

	public void setInterrupt(boolean interrupt) {
		isInterrupt = interrupt;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

	public void setExceptionCode(int exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}

	public String getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(String currentMode) {
		this.currentMode = currentMode;
	}

	public String getTrapMode() {
		return trapMode;
	}

	public void setTrapMode(String trapMode) {
		this.trapMode = trapMode;
	}

	public long getTrapVector() {
		return trapVector;
	}

	public void setTrapVector(long trapVector) {
		this.trapVector = trapVector;
	}

	public long getTrapEpc() {
		return trapEpc;
	}

	public void setTrapEpc(long trapEpc) {
		this.trapEpc = trapEpc;
	}

	public long getTrapTval() {
		return trapTval;
	}

	public void setTrapTval(long trapTval) {
		this.trapTval = trapTval;
	}

	public boolean isDelegated() {
		return delegated;
	}

	public void setDelegated(boolean delegated) {
		this.delegated = delegated;
	}

	public long getMhartid() {
		return mhartid;
	}

	public void setMhartid(long mhartid) {
		this.mhartid = mhartid;
	}

	public long getPc() {
		return pc;
	}

	public void setPc(long pc) {
		this.pc = pc;
	}

	public String getPcSymbol() {
		return pcSymbol;
	}

	public void setPcSymbol(String pcSymbol) {
		this.pcSymbol = pcSymbol;
	}

	public String getPcSourceFile() {
		return pcSourceFile;
	}

	public void setPcSourceFile(String pcSourceFile) {
		this.pcSourceFile = pcSourceFile;
	}

	public int getPcSourceLine() {
		return pcSourceLine;
	}

	public void setPcSourceLine(int pcSourceLine) {
		this.pcSourceLine = pcSourceLine;
	}

	public long getMvendorid() {
		return mvendorid;
	}

	public void setMvendorid(long mvendorid) {
		this.mvendorid = mvendorid;
	}

	public long getMarchid() {
		return marchid;
	}

	public void setMarchid(long marchid) {
		this.marchid = marchid;
	}

	public long getMimpid() {
		return mimpid;
	}

	public void setMimpid(long mimpid) {
		this.mimpid = mimpid;
	}

	/**
	 * Returns the live map rather than a copy, so edits made by the caller are seen by this object
	 * and by later addRegister calls.
	 */
	public Map<String, Long> getAllRegisters() {
		return allRegisters;
	}
	
	/**
	 * A repeated name overwrites the earlier value. HashMap accepts a null value, after which
	 * get(name) returns null just as it does for an absent name; use containsKey to tell the two
	 * apart.
	 */
	public void addRegister(String name, Long value) {
		allRegisters.put(name, value);
	}

	public Map<String, String> getErrors() {
		return errors;
	}

	/**
	 * A repeated key replaces the earlier message, so only the last error per key is kept.
	 */
	public void addError(String key, String error) {
		errors.put(key, error);
	}
}
