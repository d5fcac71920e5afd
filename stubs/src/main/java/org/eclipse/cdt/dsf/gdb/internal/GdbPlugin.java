/* Stand-in for CDT's DSF-GDB (org.eclipse.cdt.dsf.gdb), which no reachable registry serves. */
package org.eclipse.cdt.dsf.gdb.internal;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class GdbPlugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.dsf.gdb"; //$NON-NLS-1$

	public static BundleContext getBundleContext() {
		return FrameworkUtil.getBundle(GdbPlugin.class).getBundleContext();
	}
}
