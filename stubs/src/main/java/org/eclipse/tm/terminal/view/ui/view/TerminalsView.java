/*
 * Stand-in for TM Terminal's Terminal view (org.eclipse.tm.terminal.view.ui.view), which no
 * reachable registry serves. A terminal emulator with its connections is not rebuilt: the view is
 * not registered and opens no terminals.
 */
package org.eclipse.tm.terminal.view.ui.view;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class TerminalsView extends ViewPart {

	@Override
	public void createPartControl(Composite parent) {
	}

	@Override
	public void setFocus() {
	}
}
