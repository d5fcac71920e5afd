/* The launch of a model configuration: its session runs the simulator model, whose output the launch shows in a console. */
package org.talvevan.ide.tools.model.dsf;

import java.util.Arrays;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

public class Launch extends org.talvevan.ide.tools.rvprof.dsf.Launch {

	public Launch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

	/**
	 * The model is the only stage: the launch ends when the model's program has, so the delegate's
	 * wait ends then and not at its timeout.
	 */
	@Override
	public boolean isTerminated() {
		IProcess[] processes = getProcesses();
		return getSession() == null || processes.length > 0 && Arrays.stream(processes).allMatch(IProcess::isTerminated);
	}
}
