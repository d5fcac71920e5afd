/* The launch of a model configuration: its session runs the simulator model, whose output the launch shows in a console. */
package org.talvevan.ide.tools.model.dsf;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ISourceLocator;

public class Launch extends org.talvevan.ide.tools.rvprof.dsf.Launch {

	public Launch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

	/** The model is the only stage: the launch and its session end when the model's program has. */
	@Override
	protected void fireTerminate() {
		shutdownSession();
		super.fireTerminate();
	}
}
