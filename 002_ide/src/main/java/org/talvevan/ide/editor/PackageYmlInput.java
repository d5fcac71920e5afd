/*
 * Wraps a PackageYmlDto as an Eclipse editor input, taking name and tooltip from its info.
 */
package org.talvevan.ide.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PackageYmlInput implements IEditorInput{
	private PackageYmlDto data;
	public PackageYmlInput(PackageYmlDto data) {
		this.data = data;
	}

	/**
	 * Returning false here and null from getPersistable keeps the input out of recent-file history
	 * and session restore.
	 */
	public boolean exists() {
		return false;
	}

	public String getName() {
		return data.getInfo().getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return data.getInfo().getDescription();
	}

	public Object getAdapter(Class adapter) {
		return null;
	}
	
	public PackageYmlDto getData() {
		return data;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

}
