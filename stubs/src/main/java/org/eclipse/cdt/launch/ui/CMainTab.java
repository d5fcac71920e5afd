/* Stand-in for CDT's launch UI (org.eclipse.cdt.launch.ui), which no reachable registry serves. */
package org.eclipse.cdt.launch.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** The Main tab of a C/C++ launch configuration: its project and its program (C/C++ application), relative to the project. */
@SuppressWarnings("nls")
public class CMainTab extends AbstractLaunchConfigurationTab {
	private static final String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR";
	private static final String PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";

	private Text project;
	private Text program;

	@Override
	public String getName() {
		return "Main";
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		comp.setLayout(new GridLayout(2, false));
		project = field(comp, "Project:");
		program = field(comp, "C/C++ Application:");
	}

	private Text field(Composite comp, String label) {
		new Label(comp, SWT.NONE).setText(label);
		Text text = new Text(comp, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(e -> scheduleUpdateJob());
		return text;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			project.setText(configuration.getAttribute(PROJECT_ATTR, ""));
			program.setText(configuration.getAttribute(PROGRAM_NAME, ""));
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public boolean isValid(ILaunchConfiguration configuration) {
		String name = project.getText().trim();
		// The program field is only checked for being blank, unlike CDT's tab, which also reports
		// a program file that does not exist.
		setErrorMessage(name.isEmpty() || !ResourcesPlugin.getWorkspace().getRoot().getProject(name).isOpen()
				? "Project does not exist or is closed" : program.getText().isBlank() ? "C/C++ Application not specified" : null);
		return getErrorMessage() == null;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(PROJECT_ATTR, project.getText().trim());
		configuration.setAttribute(PROGRAM_NAME, program.getText().trim());
	}

	/** The project of the selected resource, and its program Debug/PROJECT.elf . */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// The program name is made from the project's name, unlike CDT's tab, which takes an
		// executable binary found in the project.
		IResource resource = DebugUITools.getSelectedResource();
		if (resource != null) {
			IProject selected = resource.getProject();
			configuration.setAttribute(PROJECT_ATTR, selected.getName());
			configuration.setAttribute(PROGRAM_NAME, "Debug/" + selected.getName() + ".elf");
		}
	}
}
