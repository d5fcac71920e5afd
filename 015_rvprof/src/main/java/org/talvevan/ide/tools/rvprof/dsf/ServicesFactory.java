/*
 * The services of one stage of an RVProf launch: the server backend service that runs the stage's
 * program. The server services sequence asks the launch's factory for it, with the launch
 * configuration as argument.
 */
package org.talvevan.ide.tools.rvprof.dsf;

import java.util.function.BiFunction;

import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.embedcdt.debug.gdbjtag.core.dsf.IGdbServerBackendService;

public class ServicesFactory implements IDsfDebugServicesFactory {

	/** The launch mode (run or debug). */
	protected final String fMode;
	private final BiFunction<DsfSession, ILaunchConfiguration, ? extends GdbServerBackend> fServerBackend;

	public ServicesFactory(String mode, BiFunction<DsfSession, ILaunchConfiguration, ? extends GdbServerBackend> serverBackend) {
		fMode = mode;
		fServerBackend = serverBackend;
	}

	@Override
	public <V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments) {
		if (clazz == IGdbServerBackendService.class) {
			for (Object argument : optionalArguments) {
				if (argument instanceof ILaunchConfiguration) {
					return clazz.cast(fServerBackend.apply(session, (ILaunchConfiguration) argument));
				}
			}
		}
		return null;
	}
}
