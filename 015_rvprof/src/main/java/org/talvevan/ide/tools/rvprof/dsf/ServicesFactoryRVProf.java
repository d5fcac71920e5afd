/* The services of the RVProf stage: its server backend. */
package org.talvevan.ide.tools.rvprof.dsf;

public class ServicesFactoryRVProf extends ServicesFactory {

	public ServicesFactoryRVProf(String mode) {
		super(mode, GdbServerBackendRVProf::new);
	}
}
