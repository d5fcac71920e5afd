/*
 * Stand-in for CDT's labels in the Project Explorer (org.eclipse.cdt.internal.ui.navigator): a C
 * model element is labelled as its resource.
 */
package org.eclipse.cdt.internal.ui.navigator;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class CNavigatorLabelProvider extends LabelProvider {

	private final WorkbenchLabelProvider resources = new WorkbenchLabelProvider();

	@Override
	public String getText(Object element) {
		return element instanceof ICElement ? resources.getText(((ICElement) element).getResource()) : null;
	}

	@Override
	public Image getImage(Object element) {
		return element instanceof ICElement ? resources.getImage(((ICElement) element).getResource()) : null;
	}

	@Override
	public void dispose() {
		resources.dispose();
		super.dispose();
	}
}
