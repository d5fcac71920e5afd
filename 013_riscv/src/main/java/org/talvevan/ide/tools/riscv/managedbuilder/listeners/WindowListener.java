/*
 * Attaches the shared ResourceSelectionListener to a window's selection service when that window
 * opens or becomes active. It detaches the listener when the window closes or is deactivated, so a
 * window stops forwarding selections once it loses activation. The isActivated flag reflects the
 * last add or remove across all windows, not per window, and setActivated can overwrite it.
 */
package org.talvevan.ide.tools.riscv.managedbuilder.listeners;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;

public class WindowListener implements IWindowListener {

    private static final WindowListener INSTANCE = new WindowListener();
    /**
     * Set to true by each add and to false by each remove, whichever window triggered it; a null
     * window leaves it unchanged.
     */
    private boolean isActivated = false;

    public static WindowListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void windowActivated(IWorkbenchWindow window) {
        addSelectionListener(window);
    }

    @Override
    public void windowDeactivated(IWorkbenchWindow window) {
        removeSelectionListener(window);
    }

    @Override
    public void windowOpened(IWorkbenchWindow window) {
        addSelectionListener(window);
    }

    @Override
    public void windowClosed(IWorkbenchWindow window) {
        removeSelectionListener(window);
    }

    private void addSelectionListener(IWorkbenchWindow window) {
        if (window != null) {
            window.getSelectionService()
                    .addSelectionListener(ResourceSelectionListener.getInstance());
            isActivated = true;
        }
    }

    private void removeSelectionListener(IWorkbenchWindow window) {
        if (window != null) {
            window.getSelectionService()
                    .removeSelectionListener(ResourceSelectionListener.getInstance());
            isActivated = false;
        }
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setActivated(boolean isActivated) {
        this.isActivated = isActivated;
    }

}
