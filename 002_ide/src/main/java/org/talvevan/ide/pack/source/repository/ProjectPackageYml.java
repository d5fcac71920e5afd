/*
 * Groups a project's package yml index entries into seven lists, named csp, ssp, bsp, sdk, osp,
 * mwp and app, plus a free-form string-keyed map. Each field is a plain get/set pair and none is
 * initialised, so every getter returns null until its setter has run. The lists and the map that
 * are returned are the same objects the caller passed in.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ProjectPackageYml implements Serializable{
    
    private static final long serialVersionUID = 1L;
    private List<PackageYmlIndexDto> csp;
    private List<PackageYmlIndexDto> ssp;
    private List<PackageYmlIndexDto> bsp;
    private List<PackageYmlIndexDto> sdk;
    private List<PackageYmlIndexDto> osp;
    private List<PackageYmlIndexDto> mwp;
    private List<PackageYmlIndexDto> app;
    /**
     * Values are typed Object, so readers must cast what they fetch; this class enforces no set of
     * keys.
     */
    private Map<String, Object> map;

    
    public List<PackageYmlIndexDto> getCsp() {
        return csp;
    }
    public void setCsp(List<PackageYmlIndexDto> csp) {
        this.csp = csp;
    }
    public List<PackageYmlIndexDto> getSsp() {
        return ssp;
    }
    public void setSsp(List<PackageYmlIndexDto> ssp) {
        this.ssp = ssp;
    }
    public List<PackageYmlIndexDto> getBsp() {
        return bsp;
    }
    public void setBsp(List<PackageYmlIndexDto> bsp) {
        this.bsp = bsp;
    }
    public List<PackageYmlIndexDto> getOsp() {
        return osp;
    }
    public void setOsp(List<PackageYmlIndexDto> osp) {
        this.osp = osp;
    }
    public List<PackageYmlIndexDto> getMwp() {
        return mwp;
    }
    public void setMwp(List<PackageYmlIndexDto> mwp) {
        this.mwp = mwp;
    }
    public List<PackageYmlIndexDto> getApp() {
        return app;
    }
    public void setApp(List<PackageYmlIndexDto> app) {
        this.app = app;
    }
    public List<PackageYmlIndexDto> getSdk() {
        return sdk;
    }
    public void setSdk(List<PackageYmlIndexDto> sdk) {
        this.sdk = sdk;
    }
    public Map<String, Object> getMap() {
        return map;
    }
    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
    
    
    
    
}
