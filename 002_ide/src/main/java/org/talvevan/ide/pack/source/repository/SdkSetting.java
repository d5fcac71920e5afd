/*
 * Wraps one map from string keys to SDK setting entries; it is null until set and shared by
 * reference.
 */
package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.Map;

public class SdkSetting implements Serializable{
    /**
     * Declared explicitly so Java serialization does not compute one from the class shape; adding
     * or removing fields leaves it at 1L unless it is changed by hand.
     */
    private static final long serialVersionUID = 1L;
    private Map<String, SdkSettingInfo> map;

    public Map<String, SdkSettingInfo> getMap() {
        return map;
    }

    public void setMap(Map<String, SdkSettingInfo> map) {
        this.map = map;
    }
}
