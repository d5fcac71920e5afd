/*
 * Filters project viewer trees so that any resource or CDT container named Traces is hidden, along
 * with everything below it. It does this by walking each element's parent chain up to the root.
 */
package org.talvevan.ide.tools.flamegraph;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.internal.core.model.CContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Our filter for the viewer trees in TalveVan CDT projects. Hides anything inside
 * a "Traces" folder from the viewer tree.
 *
 */
public class TmfShadowProjectFilter extends ViewerFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof IResource) {
            IResource resource = (IResource) element;
            while (resource != null) {
                if (("Traces").equals(resource.getName())) {
                    return false;
                }
                resource = resource.getParent();
            }
        } else if (element instanceof CContainer) {
            ICElement container = (CContainer) element;
            while (container != null) {
                if (("Traces").equals(container.getElementName())) {
                    return false;
                }
                container = container.getParent();
            }
        }
        return true;
    }
}
