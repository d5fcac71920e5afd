/* Stand-in for Embedded CDT's global RISC-V toolchains paths preference page, which no reachable registry serves. */
package org.eclipse.embedcdt.internal.managedbuild.cross.riscv.ui;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.embedcdt.internal.managedbuild.cross.riscv.core.Activator;
import org.eclipse.embedcdt.managedbuild.cross.riscv.core.ToolchainDefinition;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The folder of each RISC-V toolchain's programs, for the whole workspace: the preference
 * "toolchain.path.ID" that PersistentPreferences.getToolchainPath reads when a project sets none.
 */
public class ToolchainsPathsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public ToolchainsPathsPreferencePage() {
		super(GRID);
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, Activator.PLUGIN_ID));
		setDescription("The folders of the RISC-V toolchains, used by every project that sets none.");
	}

	@Override
	public void init(IWorkbench workbench) {
		// the store is the plug-in's workspace preferences
	}

	@Override
	protected void createFieldEditors() {
		for (ToolchainDefinition toolchain : ToolchainDefinition.getList()) {
			addField(new DirectoryFieldEditor("toolchain.path." + toolchain.getId(), toolchain.getName(),
					getFieldEditorParent()));
		}
	}
}
