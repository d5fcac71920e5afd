/*
 * The preference and property pages where RVProf and the Nuclei Model simulator are installed:
 * each tool's folder and executable name, which ${rvprof_path}, ${rvprof_executable},
 * ${nucleimodel_path} and ${nucleimodel_executable} resolve to. One class serves every page; the
 * page's registration names its scope (global: the configuration area, workspace, project) and
 * its tools after the class name, as in "...ExecutablePathsPage:global,rvprof".
 */
package org.talvevan.ide.tools.rvprof.ui;

import java.io.IOException;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.talvevan.ide.tools.rvprof.Activator;

public class ExecutablePathsPage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage, IWorkbenchPropertyPage, IExecutableExtension {

	private String fScope = "workspace";
	private String[] fTools = { "rvprof" };
	private IAdaptable fElement;

	public ExecutablePathsPage() {
		super(GRID);
	}

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		if (data instanceof String) {
			String[] parts = ((String) data).split(",");
			fScope = parts[0];
			fTools = Arrays.copyOfRange(parts, 1, parts.length);
		}
		setDescription("Where the tools are installed (the " + fScope
				+ " values; a project's values come before the workspace's, those before the global ones).");
	}

	@Override
	public void init(IWorkbench workbench) {
		// the store is made on first use
	}

	@Override
	public IAdaptable getElement() {
		return fElement;
	}

	@Override
	public void setElement(IAdaptable element) {
		fElement = element;
	}

	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		IScopeContext scope = "global".equals(fScope) ? ConfigurationScope.INSTANCE
				: "project".equals(fScope) ? new ProjectScope(fElement.getAdapter(IProject.class)) : InstanceScope.INSTANCE;
		return new ScopedPreferenceStore(scope, Activator.PLUGIN_ID);
	}

	@Override
	protected void createFieldEditors() {
		for (String tool : fTools) {
			String name = "rvprof".equals(tool) ? "RVProf" : "Nuclei Model";
			addField(new DirectoryFieldEditor(tool + ".install.folder", name + " folder:", getFieldEditorParent()));
			addField(new StringFieldEditor(tool + ".executable.name", name + " executable:", getFieldEditorParent()));
		}
	}

	@Override
	public boolean performOk() {
		boolean ok = super.performOk();
		try {
			((ScopedPreferenceStore) getPreferenceStore()).save();
		} catch (IOException e) {
			Activator.log(e);
		}
		return ok;
	}
}
