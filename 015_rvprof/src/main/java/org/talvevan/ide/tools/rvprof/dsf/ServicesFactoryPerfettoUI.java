/* The services of the PerfettoUI stage: its server backend. */
package org.talvevan.ide.tools.rvprof.dsf;

public class ServicesFactoryPerfettoUI extends ServicesFactory {

	public ServicesFactoryPerfettoUI(String mode) {
		super(mode, GdbServerBackendPerfettoUI::new);
	}
}
