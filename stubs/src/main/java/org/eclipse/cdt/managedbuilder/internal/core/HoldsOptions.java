/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

/** What a tool chain and a tool share: an id, a name and their options. */
public abstract class HoldsOptions implements IHoldsOptions {
	final String id;
	final String name;
	final List<Option> options = new ArrayList<>();

	HoldsOptions(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IOption[] getOptions() {
		return options.toArray(new IOption[0]);
	}

	IOption getOptionById(String optionId) {
		for (Option o : options) {
			if (o.id.equals(optionId)) {
				return o;
			}
		}
		return null;
	}

	@Override
	public IOption getOptionBySuperClassId(String optionId) {
		return getOptionById(optionId);
	}

	@Override
	public IOption getOption(String optionId) {
		return getOptionById(optionId);
	}
}
