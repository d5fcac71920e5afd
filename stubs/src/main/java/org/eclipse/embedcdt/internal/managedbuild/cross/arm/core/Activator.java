/* Stand-in for the plug-in class of Embedded CDT's Arm cross build plug-in, which no reachable registry serves. */
package org.eclipse.embedcdt.internal.managedbuild.cross.arm.core;

import org.eclipse.embedcdt.managedbuild.cross.core.preferences.PersistentPreferences;

public class Activator {
	public static final String PLUGIN_ID = "org.eclipse.embedcdt.managedbuild.cross.arm.core";

	private static final Activator INSTANCE = new Activator();

	private final PersistentPreferences persistentPreferences = new PersistentPreferences(PLUGIN_ID);

	public static Activator getInstance() {
		return INSTANCE;
	}

	public PersistentPreferences getPersistentPreferences() {
		return persistentPreferences;
	}
}
