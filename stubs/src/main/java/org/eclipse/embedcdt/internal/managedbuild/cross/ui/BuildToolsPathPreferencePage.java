/* Stand-in for Embedded CDT's global build tools path preference page, which no reachable registry serves. */
package org.eclipse.embedcdt.internal.managedbuild.cross.ui;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/** No part reads a build tools path: the build tools (make, rm) are the ones on the system PATH. */
public class BuildToolsPathPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public BuildToolsPathPreferencePage() {
		noDefaultAndApplyButton();
		setDescription("The build tools (make, rm) are run from the folders of the system PATH.");
	}

	@Override
	public void init(IWorkbench workbench) {
		// nothing is stored
	}

	@Override
	protected Control createContents(Composite parent) {
		return new Composite(parent, SWT.NONE);
	}
}
