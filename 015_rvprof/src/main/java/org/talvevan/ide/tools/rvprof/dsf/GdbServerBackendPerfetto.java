/*
 * The Perfetto stage: the trace processor loads the profile's JSON trace and serves it to the web
 * page (trace_processor_shell --httpd); its output goes to the launch's console.
 */
package org.talvevan.ide.tools.rvprof.dsf;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.talvevan.ide.tools.rvprof.Configuration;

public class GdbServerBackendPerfetto extends GdbServerBackend {

	public GdbServerBackendPerfetto(DsfSession session, ILaunchConfiguration launchConfiguration) {
		super(session, launchConfiguration, "Perfetto", Configuration::checkPerfettoFile,
				Configuration::getPerfettoCommandLineArray, Configuration::getDoAddPerfettoServerConsole);
	}
}
