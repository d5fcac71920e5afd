/* Stand-in for CDT managed build UI (org.eclipse.cdt.managedbuilder.ui), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

public class ManagedBuilderUIPlugin {
	public static void log(Throwable e) {
		ILog.of(ManagedBuilderUIPlugin.class).log(Status.error(e.getMessage() == null ? e.toString() : e.getMessage(), e));
	}
}
