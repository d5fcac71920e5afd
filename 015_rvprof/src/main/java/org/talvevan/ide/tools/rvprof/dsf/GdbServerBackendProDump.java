/*
 * The objdump stage: disassembles the program with its source (objdump -S -d) into the project's
 * dump file, which RVProf reads; the stage ends when objdump has.
 */
package org.talvevan.ide.tools.rvprof.dsf;

import java.lang.ProcessBuilder.Redirect;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.talvevan.ide.tools.rvprof.Activator;
import org.talvevan.ide.tools.rvprof.Configuration;

public class GdbServerBackendProDump extends GdbServerBackend {

	public GdbServerBackendProDump(DsfSession session, ILaunchConfiguration launchConfiguration) {
		super(session, launchConfiguration, "objdump", Configuration::checkProDumpFile,
				Configuration::getProDumpCommandLineArray, c -> false);
	}

	/** The listing goes to Debug/PROJECT.dump . */
	@Override
	protected Redirect getServerOutput() {
		try {
			ICProject cproject = LaunchUtils.getCProject(fLaunchConfiguration);
			return Redirect.to(Configuration.verifyProgramPath(fLaunchConfiguration, cproject, Configuration.getDebugDumpName(cproject)).toFile());
		} catch (CoreException e) {
			Activator.log(e);
			return Redirect.DISCARD;
		}
	}

	@Override
	protected boolean isStartedWhenEnded() {
		return true;
	}
}
