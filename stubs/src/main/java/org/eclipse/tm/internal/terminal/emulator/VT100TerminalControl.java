/* Stand-in for TM Terminal's terminal control (org.eclipse.tm.internal.terminal.emulator), which no reachable registry serves: the text of a terminal, of which the selected part is read. */
package org.eclipse.tm.internal.terminal.emulator;

import org.eclipse.swt.custom.StyledText;

public class VT100TerminalControl {
	private final StyledText text;

	public VT100TerminalControl(StyledText text) {
		this.text = text;
	}

	public String getSelection() {
		return text.getSelectionText();
	}
}
