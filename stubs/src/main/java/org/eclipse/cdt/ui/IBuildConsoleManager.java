/* Stand-in for CDT UI (org.eclipse.cdt.ui), which no reachable registry serves. */
package org.eclipse.cdt.ui;

import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;

public interface IBuildConsoleManager {
	IConsole getConsole(IProject project);
}
