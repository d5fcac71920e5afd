/* The services of the NucleiModel stage: its server backend. */
package org.talvevan.ide.tools.rvprof.dsf;

public class ServicesFactoryNucleiModel extends ServicesFactory {

	public ServicesFactoryNucleiModel(String mode) {
		super(mode, GdbServerBackendNucleiModel::new);
	}
}
