/*
 * Builds a local package record from one of three sources: a template description, a package yml
 * index entry, or a cloud package record. Each constructor copies metadata through the inherited
 * setters, and the class adds a reference to a parsed package yml file. The constructors fill
 * fields independently, and nothing links the source and the copy afterwards.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

public class LocalPackageData extends CloudPackageData implements Serializable{
    
    private static final long serialVersionUID = 1L;
    /**
     * Stays null after every constructor; only setPackageYmlFile fills it.
     */
    private PackageYmlFile packageYmlFile;
    
    

    public PackageYmlFile getPackageYmlFile() {
        return packageYmlFile;
    }

    public void setPackageYmlFile(PackageYmlFile packageYmlFile) {
        this.packageYmlFile = packageYmlFile;
    }
    



    /**
     * Copies nine fields, while size, md5 and ide_version keep their inherited defaults because
     * this source is not read for them.
     */
    public LocalPackageData(PackageTemplateInfo packageTemplateInfo){
        this.setName(packageTemplateInfo.getName());
        this.setOs(packageTemplateInfo.getOs());
        this.setVersion(packageTemplateInfo.getVersion());
        this.setType(packageTemplateInfo.getType());
        this.setOwner(packageTemplateInfo.getOwner());
        this.setDescription(packageTemplateInfo.getDescription());
        this.setHomepage(packageTemplateInfo.getHomepage());
        this.setLicense(packageTemplateInfo.getLicense());
        this.setDependencies(packageTemplateInfo.getDependencies());
    }

    /**
     * Reads the same nine fields, each through getPackageYmlIndex(), so a dto whose index is null
     * throws NullPointerException on the first line.
     */
    public LocalPackageData(PackageYmlIndexDto packageYmlIndexDto){
        this.setName(packageYmlIndexDto.getPackageYmlIndex().getName());
        this.setOs(packageYmlIndexDto.getPackageYmlIndex().getOs());
        this.setVersion(packageYmlIndexDto.getPackageYmlIndex().getVersion());
        this.setType(packageYmlIndexDto.getPackageYmlIndex().getType());
        this.setOwner(packageYmlIndexDto.getPackageYmlIndex().getOwner());
        this.setDescription(packageYmlIndexDto.getPackageYmlIndex().getDescription());
        this.setHomepage(packageYmlIndexDto.getPackageYmlIndex().getHomepage());
        this.setLicense(packageYmlIndexDto.getPackageYmlIndex().getLicense());
        this.setDependencies(packageYmlIndexDto.getPackageYmlIndex().getDependencies());
    }
    /**
     * The only constructor that also carries size, md5 and ide_version, twelve copied fields in
     * all.
     */
    public LocalPackageData(CloudPackageData cloudPackageData){
        this.setName(cloudPackageData.getName());
        this.setOs(cloudPackageData.getOs());
        this.setVersion(cloudPackageData.getVersion());
        this.setType(cloudPackageData.getType());
        this.setSize(cloudPackageData.getSize());
        this.setOwner(cloudPackageData.getOwner());
        this.setDescription(cloudPackageData.getDescription());
        this.setHomepage(cloudPackageData.getHomepage());
        this.setLicense(cloudPackageData.getLicense());
        this.setMd5(cloudPackageData.getMd5());
        this.setIde_version(cloudPackageData.getIde_version());
        this.setDependencies(cloudPackageData.getDependencies());
    }
    public LocalPackageData(){
        
    }
}
