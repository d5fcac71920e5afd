/*
 * Forwards selections made in the Project Explorer, the CDT C/C++ Projects view or the Resource
 * Navigator to Utils.extractExecutable, which may switch the launch bar's active configuration.
 * One shared instance exists, and WindowListener adds and removes that same object on each
 * window's selection service. Only the first element of a structured selection is passed on, and
 * the returned value is ignored.
 */
package org.talvevan.ide.tools.riscv.managedbuilder.listeners;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.talvevan.ide.tools.riscv.managedbuilder.Utils;

public class ResourceSelectionListener implements ISelectionListener {
    private static final ResourceSelectionListener INSTANCE = new ResourceSelectionListener();

    public static ResourceSelectionListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection sel) {

        // Check if the view is valid
        if (!isValidPart(part)) {
            return;
        }

        if (!(sel instanceof IStructuredSelection))
            return;

        // With a multi-element selection only the first element is used; an empty selection gives
        // null and stops here.
        Object obj = ((IStructuredSelection) sel).getFirstElement();
        if (obj == null)
            return;
        Utils.extractExecutable(obj);
    }
    
    private boolean isValidPart(IWorkbenchPart part) {
        if (part instanceof IViewPart) {
            String viewId = ((IViewPart) part).getViewSite().getId();

            // Project Explorer
            if ("org.eclipse.ui.navigator.ProjectExplorer".equals(viewId))
                return true;

            // CDT C/C++ Projects view
            if ("org.eclipse.cdt.ui.CView".equals(viewId))
                return true;

            // Resource Navigator
            if ("org.eclipse.ui.views.ResourceNavigator".equals(viewId))
                return true;
        }
        return false;
    }
}
