/* Stand-in for CDT managed build UI (org.eclipse.cdt.managedbuilder.ui), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;

/** The base of a new-project wizard page; the pages build their own controls. */
public abstract class NewMakeProjFromExistingPage extends WizardPage {
	protected NewMakeProjFromExistingPage() {
		super(NewMakeProjFromExistingPage.class.getSimpleName());
	}
}
