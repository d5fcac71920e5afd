/*
 * Carries one SDK build setting as strings (toolchain, arch, abi, cmodel, mtune, core, archext,
 * optlevel, stdclib, download and five extra_ flag values) plus a list of package yml strings.
 * Every field is an unchecked get/set pair that starts null, so consumers must handle absent
 * values themselves.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.List;

public class SdkSettingInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * Its setter takes a parameter named ymlInfo but stores it here unchanged, keeping the list by
     * reference.
     */
    private List<String> packageYmlInfo;
    /**
     * Each string field is independent: setting one never clears or derives another.
     */
    private String toolchain;
    private String arch;
    private String abi;
    private String cmodel;
    private String mtune;
    private String core;
    private String archext;
    private String download;
    private String optlevel;
    /**
     * The five extra_ flag fields are each held as a single string; this class does not split,
     * join or validate them.
     */
    private String extra_commonflags;
    private String extra_asmflags;
    private String extra_cflags;
    private String extra_cxxflags;
    private String extra_ldflags;
    /**
     * The last field; like the others, it stays null until setStdclib runs and is returned exactly
     * as stored.
     */
    private String stdclib;
    public List<String> getPackageYmlInfo() {
        return packageYmlInfo;
    }
    public void setPackageYmlInfo(List<String> ymlInfo) {
        this.packageYmlInfo = ymlInfo;
    }
    public String getToolchain() {
        return toolchain;
    }
    public void setToolchain(String toolchain) {
        this.toolchain = toolchain;
    }
    public String getArch() {
        return arch;
    }
    public void setArch(String arch) {
        this.arch = arch;
    }
    public String getAbi() {
        return abi;
    }
    public void setAbi(String abi) {
        this.abi = abi;
    }
    public String getCmodel() {
        return cmodel;
    }
    public void setCmodel(String cmodel) {
        this.cmodel = cmodel;
    }
    public String getMtune() {
        return mtune;
    }
    public void setMtune(String mtune) {
        this.mtune = mtune;
    }
    public String getCore() {
        return core;
    }
    public void setCore(String core) {
        this.core = core;
    }
    public String getArchext() {
        return archext;
    }
    public void setArchext(String archext) {
        this.archext = archext;
    }
    public String getDownload() {
        return download;
    }
    public void setDownload(String download) {
        this.download = download;
    }
    public String getOptlevel() {
        return optlevel;
    }
    public void setOptlevel(String optlevel) {
        this.optlevel = optlevel;
    }
    public String getExtra_commonflags() {
        return extra_commonflags;
    }
    public void setExtra_commonflags(String extra_commonflags) {
        this.extra_commonflags = extra_commonflags;
    }
    public String getExtra_asmflags() {
        return extra_asmflags;
    }
    public void setExtra_asmflags(String extra_asmflags) {
        this.extra_asmflags = extra_asmflags;
    }
    public String getExtra_cflags() {
        return extra_cflags;
    }
    public void setExtra_cflags(String extra_cflags) {
        this.extra_cflags = extra_cflags;
    }
    public String getExtra_cxxflags() {
        return extra_cxxflags;
    }
    public void setExtra_cxxflags(String extra_cxxflags) {
        this.extra_cxxflags = extra_cxxflags;
    }
    public String getExtra_ldflags() {
        return extra_ldflags;
    }
    public void setExtra_ldflags(String extra_ldflags) {
        this.extra_ldflags = extra_ldflags;
    }
    public String getStdclib() {
        return stdclib;
    }
    public void setStdclib(String stdclib) {
        this.stdclib = stdclib;
    }
    
}
