/* The services of the Perfetto stage: its server backend. */
package org.talvevan.ide.tools.rvprof.dsf;

public class ServicesFactoryPerfetto extends ServicesFactory {

	public ServicesFactoryPerfetto(String mode) {
		super(mode, GdbServerBackendPerfetto::new);
	}
}
