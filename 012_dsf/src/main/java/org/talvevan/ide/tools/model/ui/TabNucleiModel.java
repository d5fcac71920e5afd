/*
 * The Nuclei Model tab of a model launch configuration: the RVProf plug-in's debugger tab with its
 * Nuclei Model group alone. That tab shows and stores the settings under the RVProf plug-in's
 * names; this one hands it the configuration's model settings under those names and stores what
 * it applies under the model type's own names (org.talvevan.ide.tools.model.), which the launch
 * reads, as the project wizard writes them.
 */
package org.talvevan.ide.tools.model.ui;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talvevan.ide.tools.model.Activator;
import org.talvevan.ide.tools.rvprof.ui.TabDebugger;

public class TabNucleiModel extends TabDebugger {

	private static final String RVPROF = "org.talvevan.ide.tools.rvprof.";
	private static final String MODEL = "org.talvevan.ide.tools.model.";

	public TabNucleiModel() {
		super(null);
	}

	@Override
	public String getName() {
		return "Nuclei Model";
	}

	@Override
	public String getId() {
		return "org.talvevan.ide.tools.model.ui.nucleimodeltab";
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// the RVProf group: a model launch runs the simulator alone
		Control rvprof = ((Composite) getControl()).getChildren()[1];
		((GridData) rvprof.getLayoutData()).exclude = true;
		rvprof.setVisible(false);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			ILaunchConfigurationWorkingCopy view = configuration.getWorkingCopy();
			copy(view, MODEL, RVPROF, false);
			super.initializeFrom(view);
		} catch (CoreException e) {
			Activator.log(e);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		super.performApply(configuration);
		copy(configuration, RVPROF, MODEL, true);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		super.setDefaults(configuration);
		copy(configuration, RVPROF, MODEL, true);
	}

	/** Copies the Nuclei Model settings from one prefix to the other; moving drops every setting under the first. */
	private static void copy(ILaunchConfigurationWorkingCopy configuration, String from, String to, boolean move) {
		try {
			for (Map.Entry<String, Object> attribute : configuration.getAttributes().entrySet()) {
				String name = attribute.getKey();
				if (name.startsWith(from)) {
					if (move) {
						configuration.removeAttribute(name);
					}
					if (name.toLowerCase().contains("nucleimodel")) {
						configuration.setAttribute(to + name.substring(from.length()), attribute.getValue());
					}
				}
			}
		} catch (CoreException e) {
			Activator.log(e);
		}
	}
}
