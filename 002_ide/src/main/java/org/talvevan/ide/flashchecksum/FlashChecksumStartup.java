/*
 * At workbench startup, registers the checksum listener with the workspace so it receives
 * POST_BUILD resource-change events after builds.
 */
package org.talvevan.ide.flashchecksum;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IStartup;

/**
 * Attaches the checksum post-build listener once the workbench is up.
 */
public class FlashChecksumStartup implements IStartup {

    @Override
    public void earlyStartup()
    {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(new FlashChecksumPostBuildListener(),
                IResourceChangeEvent.POST_BUILD);
    }
}
