/* The services of a model launch: the server backend that runs the simulator model. */
package org.talvevan.ide.tools.model.dsf;

import org.talvevan.ide.tools.rvprof.dsf.ServicesFactory;

public class ServicesFactoryNucleiModel extends ServicesFactory {

	public ServicesFactoryNucleiModel(String mode) {
		super(mode, GdbServerBackendNucleiModel::new);
	}
}
