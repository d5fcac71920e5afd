/*
 * The simulator model stage: runs the Nuclei Model on the program for its execution time, writing
 * the instruction trace; its output goes to the launch's console.
 */
package org.talvevan.ide.tools.rvprof.dsf;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.talvevan.ide.tools.rvprof.Activator;
import org.talvevan.ide.tools.rvprof.Configuration;

public class GdbServerBackendNucleiModel extends GdbServerBackend {

	public GdbServerBackendNucleiModel(DsfSession session, ILaunchConfiguration launchConfiguration) {
		super(session, launchConfiguration, "Nuclei Model", Configuration::checkNucleiModelFile,
				Configuration::getNucleiModelCommandLineArray, Configuration::getDoAddNucleiModelServerConsole);
	}

	/** The seconds of the command line's --timeout option (the time the model runs the program); 0 without one. */
	@Override
	public int getExecutionTime() {
		String[] commandLine = getServerCommandLineArray();
		if (commandLine != null) {
			for (String argument : commandLine) {
				if (argument.startsWith("--timeout=")) {
					return parse(argument.substring("--timeout=".length()), 0);
				}
			}
		}
		return 0;
	}

	/** The host processor cores the model is set to use. */
	public int getExecutionProcessorCores() {
		try {
			return parse(fLaunchConfiguration.getAttribute("org.talvevan.ide.tools.rvprof.nucleiModelExecutableProcessorCores",
					Activator.getInstance().getPersistentPreferences().getNucleiModelProcessorCores()), 1);
		} catch (CoreException e) {
			Activator.log(e);
			return 1;
		}
	}
}
