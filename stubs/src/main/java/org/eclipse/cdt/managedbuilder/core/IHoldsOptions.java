/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions {
	String getId();

	String getName();

	IOption[] getOptions();

	IOption getOptionBySuperClassId(String id);

	/** The option with this id or definition id. */
	IOption getOption(String id);
}
