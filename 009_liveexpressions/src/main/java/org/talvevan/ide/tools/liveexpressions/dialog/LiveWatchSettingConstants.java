/*
 * Preference keys for the live watch settings; each key is the plugin id plus a suffix, for
 * example DATA_SOURCE is PLUGIN_ID followed by ".DataSource".
 */
package org.talvevan.ide.tools.liveexpressions.dialog;

public interface LiveWatchSettingConstants {
    public static final String PLUGIN_ID = "org.talvevan.ide.tools.liveexpressions";

    public static final String DATA_SOURCE = PLUGIN_ID + ".DataSource";
    public static final String SAVE_VARIBLE_DATA_PATH = PLUGIN_ID + ".SaveVariableDataPath";
    public static final String SAVE_VARIBLE_DATA_SPEED = PLUGIN_ID + ".SaveVariableDataSpeed";
    public static final String SAVE_PERIPHERAL_DATA_PATH =  PLUGIN_ID + ".SavePeripheralDataPath";
    public static final String SAVE_PERIPHERAL_DATA_SPEED = PLUGIN_ID + ".SavePeripheralDataSpeed";
}
