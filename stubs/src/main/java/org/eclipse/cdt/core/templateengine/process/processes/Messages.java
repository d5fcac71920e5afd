/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core.templateengine.process.processes;

import java.util.ResourceBundle;

/** The texts of the template processes, from messages.properties beside this class. */
public class Messages {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(Messages.class.getPackageName() + ".messages");

	public static String getString(String key) {
		return BUNDLE.getString(key);
	}
}
