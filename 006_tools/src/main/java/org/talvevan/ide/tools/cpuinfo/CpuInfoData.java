/*
 * Holds the identification data for one hart: IDs and ISA details as text, raw command output, a
 * key/value map of raw fields, and the misa register in raw, XLEN, extension-string and per-letter
 * forms. It is a plain mutable bean; every field stays at Java's default (0, false or null) until
 * a setter runs, and no field is derived from another. Callers fill it and then read it back, and
 * rawInfo is the only container, which setRawInfo can swap out.
 */
package org.talvevan.ide.tools.cpuinfo;

import java.util.HashMap;
import java.util.Map;

/**
 * CPU info data model class.
 */
public class CpuInfoData {
    
    // basic info
    private int hartId;
    /**
     * The ID registers are kept as text here, unlike the long fields of CpuFaultData; no parsing
     * or formatting is done, so values appear exactly as the caller stored them.
     */
    private String marchid;
    private String mhartid;
    private String mimpid;
    private String isa;
    private String extension;
    private String version;
    
    // raw info map
    private Map<String, String> rawInfo = new HashMap<>();
    
    // raw command output
    private String rawOutput;
    /**
     * rawOutput and riscvInfoOutput are two independent text captures; this class parses neither.
     */
    private String riscvInfoOutput;
    
    // MISA register info
    private long misaRawValue;
    /**
     * misaXlen is stored as given and is not computed from misaRawValue.
     */
    private int misaXlen;
    private String misaExtensions;
    
    /**
     * Holds one flag per misa letter. Nothing here ties these flags to misaRawValue; in the
     * standard misa layout bit n belongs to letter 'A'+n (bit 12 is M), so a caller that sets both
     * must keep them in agreement.
     */
    private boolean misaA;
    private boolean misaB;
    private boolean misaC;
    private boolean misaD;
    private boolean misaE;
    private boolean misaF;
    private boolean misaG;
    private boolean misaH;
    private boolean misaI;
    private boolean misaJ;
    private boolean misaK;
    private boolean misaL;
    private boolean misaM;
    private boolean misaN;
    private boolean misaO;
    private boolean misaP;
    private boolean misaQ;
    private boolean misaR;
    private boolean misaS;
    private boolean misaT;
    private boolean misaU;
    private boolean misaV;
    private boolean misaW;
    private boolean misaX;
    private boolean misaY;
    private boolean misaZ;

    public int getHartId() {
        return hartId;
    }

    /**
     * hartId (int) is separate from the mhartid string; setting one does not update the other.
     */
    public void setHartId(int hartId) {
        this.hartId = hartId;
    }

    public String getMarchid() {
        return marchid;
    }

    public void setMarchid(String marchid) {
        this.marchid = marchid;
    }

    public String getMhartid() {
        return mhartid;
    }

    public void setMhartid(String mhartid) {
        this.mhartid = mhartid;
    }

    public String getMimpid() {
        return mimpid;
    }

    public void setMimpid(String mimpid) {
        this.mimpid = mimpid;
    }

    public String getIsa() {
        return isa;
    }

    public void setIsa(String isa) {
        this.isa = isa;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the current map itself rather than a copy, so edits made by the caller show up here.
     */
    public Map<String, String> getRawInfo() {
        return rawInfo;
    }

    /**
     * Replaces the map reference and drops the default empty map. Passing null makes later
     * addRawInfo calls throw NullPointerException, and passing an unmodifiable map makes them
     * throw UnsupportedOperationException.
     */
    public void setRawInfo(Map<String, String> rawInfo) {
        this.rawInfo = rawInfo;
    }
    
    /**
     * Writes into whichever map is current, including one passed to setRawInfo, so that caller's
     * map is changed; a repeated key overwrites the earlier value.
     */
    public void addRawInfo(String key, String value) {
        this.rawInfo.put(key, value);
    }

    public String getRawOutput() {
        return rawOutput;
    }

    public void setRawOutput(String rawOutput) {
        this.rawOutput = rawOutput;
    }

    public String getRiscvInfoOutput() {
        return riscvInfoOutput;
    }

    public void setRiscvInfoOutput(String riscvInfoOutput) {
        this.riscvInfoOutput = riscvInfoOutput;
    }

    public long getMisaRawValue() {
        return misaRawValue;
    }

    /**
     * Only the raw value is stored; misaXlen, misaExtensions and the letter flags keep their old
     * values.
     */
    public void setMisaRawValue(long misaRawValue) {
        this.misaRawValue = misaRawValue;
    }

    public int getMisaXlen() {
        return misaXlen;
    }

    public void setMisaXlen(int misaXlen) {
        this.misaXlen = misaXlen;
    }

    public String getMisaExtensions() {
        return misaExtensions;
    }

    public void setMisaExtensions(String misaExtensions) {
        this.misaExtensions = misaExtensions;
    }

    /**
     * Each letter getter returns the stored flag and never inspects misaRawValue.
     */
    public boolean isMisaA() {
        return misaA;
    }

    public void setMisaA(boolean misaA) {
        this.misaA = misaA;
    }

    public boolean isMisaB() {
        return misaB;
    }

    public void setMisaB(boolean misaB) {
        this.misaB = misaB;
    }

    public boolean isMisaC() {
        return misaC;
    }

    public void setMisaC(boolean misaC) {
        this.misaC = misaC;
    }

    public boolean isMisaD() {
        return misaD;
    }

    public void setMisaD(boolean misaD) {
        this.misaD = misaD;
    }

    public boolean isMisaE() {
        return misaE;
    }

    public void setMisaE(boolean misaE) {
        this.misaE = misaE;
    }

    public boolean isMisaF() {
        return misaF;
    }

    public void setMisaF(boolean misaF) {
        this.misaF = misaF;
    }

    public boolean isMisaG() {
        return misaG;
    }

    public void setMisaG(boolean misaG) {
        this.misaG = misaG;
    }

    public boolean isMisaH() {
        return misaH;
    }

    public void setMisaH(boolean misaH) {
        this.misaH = misaH;
    }

    public boolean isMisaI() {
        return misaI;
    }

    public void setMisaI(boolean misaI) {
        this.misaI = misaI;
    }

    public boolean isMisaJ() {
        return misaJ;
    }

    public void setMisaJ(boolean misaJ) {
        this.misaJ = misaJ;
    }

    public boolean isMisaK() {
        return misaK;
    }

    public void setMisaK(boolean misaK) {
        this.misaK = misaK;
    }

    public boolean isMisaL() {
        return misaL;
    }

    public void setMisaL(boolean misaL) {
        this.misaL = misaL;
    }

    public boolean isMisaM() {
        return misaM;
    }

    public void setMisaM(boolean misaM) {
        this.misaM = misaM;
    }

    public boolean isMisaN() {
        return misaN;
    }

    public void setMisaN(boolean misaN) {
        this.misaN = misaN;
    }

    public boolean isMisaO() {
        return misaO;
    }

    public void setMisaO(boolean misaO) {
        this.misaO = misaO;
    }

    public boolean isMisaP() {
        return misaP;
    }

    public void setMisaP(boolean misaP) {
        this.misaP = misaP;
    }

    public boolean isMisaQ() {
        return misaQ;
    }

    public void setMisaQ(boolean misaQ) {
        this.misaQ = misaQ;
    }

    public boolean isMisaR() {
        return misaR;
    }

    public void setMisaR(boolean misaR) {
        this.misaR = misaR;
    }

    public boolean isMisaS() {
        return misaS;
    }

    public void setMisaS(boolean misaS) {
        this.misaS = misaS;
    }

    public boolean isMisaT() {
        return misaT;
    }

    public void setMisaT(boolean misaT) {
        this.misaT = misaT;
    }

    public boolean isMisaU() {
        return misaU;
    }

    public void setMisaU(boolean misaU) {
        this.misaU = misaU;
    }

    public boolean isMisaV() {
        return misaV;
    }

    public void setMisaV(boolean misaV) {
        this.misaV = misaV;
    }

    public boolean isMisaW() {
        return misaW;
    }

    public void setMisaW(boolean misaW) {
        this.misaW = misaW;
    }

    public boolean isMisaX() {
        return misaX;
    }

    public void setMisaX(boolean misaX) {
        this.misaX = misaX;
    }

    public boolean isMisaY() {
        return misaY;
    }

    public void setMisaY(boolean misaY) {
        this.misaY = misaY;
    }

    public boolean isMisaZ() {
        return misaZ;
    }

    /**
     * Like every letter setter, this leaves misaExtensions unchanged, so the string and the flags
     * can disagree until both are set.
     */
    public void setMisaZ(boolean misaZ) {
        this.misaZ = misaZ;
    }
}
