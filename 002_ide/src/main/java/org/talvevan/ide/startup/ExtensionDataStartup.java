/*
 * Runs ExtensionDataUpdateService.checkAndUpdate once, on a new instance, during workbench early
 * start-up.
 */
package org.talvevan.ide.startup;

import org.eclipse.ui.IStartup;
import org.talvevan.ide.importHandler.ExtensionDataUpdateService;

public class ExtensionDataStartup implements IStartup{

    @Override
    public void earlyStartup() {
        new ExtensionDataUpdateService().checkAndUpdate();
    }
}
