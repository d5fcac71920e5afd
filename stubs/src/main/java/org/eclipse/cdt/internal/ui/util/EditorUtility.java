/*
 * Stand-in for CDT's editor helpers (org.eclipse.cdt.internal.ui.util.EditorUtility); only the member
 * the project's code calls.
 */
package org.eclipse.cdt.internal.ui.util;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.ui.IEditorPart;

public class EditorUtility {

	/** Brings the editor that shows the element to the front. */
	public static void revealInEditor(IEditorPart part, ICElement element) {
		part.getSite().getPage().activate(part);
	}
}
