/* The service of a model launch that runs the simulator model on the program for its execution time. */
package org.talvevan.ide.tools.model.dsf;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GdbServerBackendNucleiModel extends org.talvevan.ide.tools.rvprof.dsf.GdbServerBackendNucleiModel {

	public GdbServerBackendNucleiModel(DsfSession session, ILaunchConfiguration launchConfiguration) {
		super(session, launchConfiguration);
	}
}
