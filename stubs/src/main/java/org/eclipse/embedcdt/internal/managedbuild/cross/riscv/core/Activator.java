/* Stand-in for the plug-in class of Embedded CDT's RISC-V cross build plug-in, which no reachable registry serves. */
package org.eclipse.embedcdt.internal.managedbuild.cross.riscv.core;

import org.eclipse.embedcdt.managedbuild.cross.core.preferences.PersistentPreferences;

public class Activator {
	public static final String PLUGIN_ID = "org.eclipse.embedcdt.managedbuild.cross.riscv.core";

	private static final Activator INSTANCE = new Activator();

	private final PersistentPreferences persistentPreferences = new PersistentPreferences(PLUGIN_ID);

	public static Activator getInstance() {
		return INSTANCE;
	}

	public PersistentPreferences getPersistentPreferences() {
		return persistentPreferences;
	}
}
