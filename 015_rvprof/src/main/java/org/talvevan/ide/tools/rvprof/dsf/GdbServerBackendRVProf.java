/*
 * The RVProf stage: turns the model's instruction trace and the objdump listing into the
 * profile's JSON trace (rvprof trace-convert), within its execution time; its output goes to the
 * launch's console.
 */
package org.talvevan.ide.tools.rvprof.dsf;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.talvevan.ide.tools.rvprof.Activator;
import org.talvevan.ide.tools.rvprof.Configuration;

public class GdbServerBackendRVProf extends GdbServerBackend {

	public GdbServerBackendRVProf(DsfSession session, ILaunchConfiguration launchConfiguration) {
		super(session, launchConfiguration, "RVProf", Configuration::checkRVProfFile,
				Configuration::getRVProfCommandLineArray, Configuration::getDoAddRVProfServerConsole);
	}

	@Override
	public int getExecutionTime() {
		try {
			return parse(fLaunchConfiguration.getAttribute("org.talvevan.ide.tools.rvprof.RVProfExecutableTimeOut",
					Activator.getInstance().getPersistentPreferences().getRVProfTimeout()), 0);
		} catch (CoreException e) {
			Activator.log(e);
			return 0;
		}
	}
}
