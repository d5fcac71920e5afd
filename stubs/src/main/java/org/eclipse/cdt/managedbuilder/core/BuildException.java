/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.core;

public class BuildException extends Exception {
	private static final long serialVersionUID = 1L;

	public BuildException(String message) {
		super(message);
	}
}
