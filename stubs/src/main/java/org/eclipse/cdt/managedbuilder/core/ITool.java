/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.core;

public interface ITool extends IHoldsOptions {
	/** The program the tool runs, without the tool chain's prefix. */
	String getToolCommand();
}
