/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core.templateengine.process;

/** A step of a project template failed. */
public class ProcessFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProcessFailureException(String message) {
		super(message);
	}
}
