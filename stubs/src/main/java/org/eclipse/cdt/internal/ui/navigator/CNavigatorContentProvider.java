/*
 * Stand-in for CDT's content of the Project Explorer (org.eclipse.cdt.internal.ui.navigator): in
 * the tree of resources, a file of a C/C++ project that holds an ELF image is shown as its C model
 * element, a Binary.
 */
package org.eclipse.cdt.internal.ui.navigator;

import java.util.Set;

import org.eclipse.cdt.internal.core.model.Binary;
import org.eclipse.cdt.internal.core.model.CElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.IPipelinedTreeContentProvider;
import org.eclipse.ui.navigator.PipelinedShapeModification;
import org.eclipse.ui.navigator.PipelinedViewerUpdate;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CNavigatorContentProvider implements IPipelinedTreeContentProvider {

	// Only files that hold an ELF image become elements here, while CDT's provider also turns a
	// project's folders and source files into C elements.
	private static void toBinaries(Set children, boolean removed) {
		for (Object child : children.toArray()) {
			if (removed && child instanceof IFile) {
				// a removed file can no longer be read: its element goes too, if it had one
				children.add(new Binary((IFile) child));
			} else if (child instanceof IFile) {
				Object element = CElement.create((IFile) child);
				if (element instanceof Binary) {
					children.remove(child);
					children.add(element);
				}
			}
		}
	}

	@Override
	public void getPipelinedChildren(Object aParent, Set theCurrentChildren) {
		toBinaries(theCurrentChildren, false);
	}

	@Override
	public void getPipelinedElements(Object anInput, Set theCurrentElements) {
		toBinaries(theCurrentElements, false);
	}

	@Override
	public Object getPipelinedParent(Object anObject, Object aSuggestedParent) {
		return anObject instanceof Binary ? ((Binary) anObject).getResource().getParent() : aSuggestedParent;
	}

	@Override
	public PipelinedShapeModification interceptAdd(PipelinedShapeModification anAddModification) {
		toBinaries(anAddModification.getChildren(), false);
		return anAddModification;
	}

	@Override
	public PipelinedShapeModification interceptRemove(PipelinedShapeModification aRemoveModification) {
		toBinaries(aRemoveModification.getChildren(), true);
		return aRemoveModification;
	}

	@Override
	public boolean interceptRefresh(PipelinedViewerUpdate aRefreshSynchronization) {
		return false;
	}

	@Override
	public boolean interceptUpdate(PipelinedViewerUpdate anUpdateSynchronization) {
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// No elements, and below no children, unlike CDT's provider, which builds the C model tree
		// itself, so here the tree is only the pipelined resource content.
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return getPipelinedParent(element, null);
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}

	@Override
	public void init(ICommonContentExtensionSite aConfig) {
	}

	@Override
	public void restoreState(IMemento aMemento) {
	}

	@Override
	public void saveState(IMemento aMemento) {
	}
}
