/*
 * Bundle lifecycle hook that exposes the running instance through getDefault and announces start
 * and stop through Logging, always passing PLUGIN_ID instead of relying on stack inference.
 */
package org.talvevan.ide.tools.logging;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
    private static Activator plugin;
    
    public static final String PLUGIN_ID = "org.talvevan.ide.tools.logging";
    
    public static Activator getDefault() {
        return plugin;
    }
    
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        
        // Debug mode is only ever switched on here, when the property equals "true" in any letter
        // case; any other value leaves Logging's current setting alone.
        String debugOption = System.getProperty("talvevan.debug");
        if ("true".equalsIgnoreCase(debugOption)) {
            Logging.setDebugMode(true);
            Logging.logInfo("RISC-V Studio Logging plugin started in debug mode", PLUGIN_ID);
        } else {
            Logging.logInfo("RISC-V Studio Logging plugin started", PLUGIN_ID);
        }
    }
    
    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        Logging.logInfo("RISC-V Studio Logging plugin stopped", PLUGIN_ID);
        super.stop(context);
    }
}
