/* The services of the objdump stage: its server backend. */
package org.talvevan.ide.tools.rvprof.dsf;

public class ServicesFactoryProDump extends ServicesFactory {

	public ServicesFactoryProDump(String mode) {
		super(mode, GdbServerBackendProDump::new);
	}
}
