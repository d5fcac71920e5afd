/*
 * Holds what was gathered from package yml data: a main index entry and a main template entry,
 * lists of further index and template entries, a count of broken files and an int user flag. All
 * fields are plain get/set pairs with no checks. Lists are stored and returned by reference, so a
 * caller that edits a returned list changes this object.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.List;

public class PackageYmlFile implements Serializable{
    
    private static final long serialVersionUID = 1L;
    /**
     * Kept as an int rather than a boolean; this class gives its values no meaning, and it starts
     * at 0.
     */
    private int isUser;
    private int brokenFileNum;
    private PackageYmlIndexDto mainPackageYmlIndex;
    private PackageTemplateInfo mainPackageTemplateInfo;
    private List<PackageYmlIndexDto> PackageYmlList;
    private List<PackageTemplateInfo> packageTemplateInfos;
    
    
    
    public int getBrokenFileNum() {
        return brokenFileNum;
    }
    public void setBrokenFileNum(int brokenFileNum) {
        this.brokenFileNum = brokenFileNum;
    }
    public List<PackageYmlIndexDto> getPackageYmlList() {
        return PackageYmlList;
    }
    public void setPackageYmlList(List<PackageYmlIndexDto> packageYmlList) {
        PackageYmlList = packageYmlList;
    }
    public PackageYmlIndexDto getMainPackageYmlIndex() {
        return mainPackageYmlIndex;
    }
    public void setMainPackageYmlIndex(PackageYmlIndexDto mainPackageYmlIndex) {
        this.mainPackageYmlIndex = mainPackageYmlIndex;
    }
    public List<PackageTemplateInfo> getPackageTemplateInfos() {
        return packageTemplateInfos;
    }
    public void setPackageTemplateInfos(List<PackageTemplateInfo> packageTemplateInfos) {
        this.packageTemplateInfos = packageTemplateInfos;
    }
    public PackageTemplateInfo getMainPackageTemplateInfo() {
        return mainPackageTemplateInfo;
    }
    public void setMainPackageTemplateInfo(PackageTemplateInfo mainPackageTemplateInfo) {
        this.mainPackageTemplateInfo = mainPackageTemplateInfo;
    }
    public int getIsUser() {
        return isUser;
    }
    public void setIsUser(int isUser) {
        this.isUser = isUser;
    }
    
    
}
