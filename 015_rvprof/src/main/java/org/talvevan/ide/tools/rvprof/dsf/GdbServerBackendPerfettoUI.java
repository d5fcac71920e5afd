/* The Perfetto UI stage: RVProf serves the profile's web page on the configured address and port (rvprof webui-dev-server). */
package org.talvevan.ide.tools.rvprof.dsf;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.talvevan.ide.tools.rvprof.Configuration;

public class GdbServerBackendPerfettoUI extends GdbServerBackend {

	public GdbServerBackendPerfettoUI(DsfSession session, ILaunchConfiguration launchConfiguration) {
		super(session, launchConfiguration, "Perfetto UI", Configuration::checkPerfettoUIFile,
				Configuration::getPerfettoUICommandLineArray, c -> false);
	}
}
