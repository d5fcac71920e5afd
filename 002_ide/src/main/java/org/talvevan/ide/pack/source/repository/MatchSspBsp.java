/*
 * Pairs one ssp entry with one bsp entry, each a package yml index dto held as given; both start
 * null and are set independently through the setters.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

public class MatchSspBsp implements Serializable{
    
    private static final long serialVersionUID = 1L;
    private PackageYmlIndexDto ssp;
    private PackageYmlIndexDto bsp;
    
    public PackageYmlIndexDto getSsp() {
        return ssp;
    }
    public void setSsp(PackageYmlIndexDto ssp) {
        this.ssp = ssp;
    }
    public PackageYmlIndexDto getBsp() {
        return bsp;
    }
    public void setBsp(PackageYmlIndexDto bsp) {
        this.bsp = bsp;
    }
    
}
