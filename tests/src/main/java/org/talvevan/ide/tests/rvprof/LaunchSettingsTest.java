/*
 * Checks the names under which each launch type reads its settings, and the order in which the
 * RVProf executable's folder is looked up. Wizard-written "model" and "rvprof" configurations
 * share the key ncycm_timeout with different values, and each one is read through the
 * Configuration class of its own plug-in. The model tab group is then applied to show that nothing
 * is saved under RVProf's attribute prefix. The second test sets a workspace preference first,
 * then saves a folder on the project's property page through its OK button and expects the project
 * value to win.
 */
package org.talvevan.ide.tests.rvprof;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talvevan.ide.tests.binaryanalyzer.BinaryAnalyzerTest.find;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.tools.model.ui.TabGroup;
import org.talvevan.ide.tools.rvprof.Activator;
import org.talvevan.ide.tools.rvprof.Configuration;

/**
 * The settings both launch types read: the model type's under its own names (as the wizard writes
 * them and its tab applies them), RVProf's under the RVProf plug-in's; the executables where the
 * project's preference page says, before the workspace's.
 */
public class LaunchSettingsTest {

	@Test
	void eachLaunchTypeReadsTheSettingsUnderItsOwnNames() throws Exception {
		IProject project = ModelLaunchTest.profiledProject("settings");
		ILaunchConfiguration model = ModelLaunchTest.writeLaunch(project, "model", Map.of("ncycm_path", "/opt/model/nm", "ncycm_timeout", "7"));
		ILaunchConfiguration rvprof = ModelLaunchTest.writeLaunch(project, "rvprof", Map.of("ncycm_timeout", "9", "doStartNucleiModel", "false"));

		// The model configuration never sets doStartNucleiModel, yet it reads true.
		assertTrue(org.talvevan.ide.tools.model.Configuration.getDoStartNucleiModel(model));
		// The command is the model path, -t with the project-relative trace path, --timeout=7 from
		// this configuration only, and the absolute path of the ELF file.
		assertEquals(List.of("/opt/model/nm", "-t", "Debug/settings.rvtrace", "--timeout=7", project.getLocation() + "/Debug/settings.elf"),
				List.of(Configuration.getNucleiModelCommandLineArray(model)));
		assertFalse(Configuration.getDoStartNucleiModel(rvprof));
		// With the model turned off in this configuration, the RVProf reader gives no model
		// command line.
		assertEquals(null, Configuration.getNucleiModelCommandLineArray(rvprof));

		// the model's tab shows the model's values and applies them under the model's names
		ILaunchConfiguration applied = RVProfLaunchTest.applyTabs(model, new TabGroup());
		// The value is stored under the model plug-in's attribute name.
		assertEquals("7", applied.getAttribute("org.talvevan.ide.tools.model.nucleiModelExecutableTimeOut", ""));
		// On failure, the message lists every saved attribute.
		assertFalse(applied.getAttributes().keySet().stream().anyMatch(k -> k.startsWith("org.talvevan.ide.tools.rvprof.")),
				applied.getAttributes().toString());
	}

	@Test
	void theProjectsPagePlacesRVProfBeforeTheWorkspacesPreference() throws Exception {
		IProject project = ModelLaunchTest.profiledProject("paths");
		ILaunchConfiguration rvprof = ModelLaunchTest.writeLaunch(project, "rvprof", Map.of());
		InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID).put("rvprof.install.folder", "/workspace/rvprof");
		// The command is the preferred folder with "/rvprof" appended.
		assertEquals("/workspace/rvprof/rvprof", Configuration.getRVProfCommand(rvprof, null));

		Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(window, project, "org.talvevan.ide.tools.rvprof.projectPropertiesPage", null, null);
		// Not blocking on open lets the test work the dialog's widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The first Text of the selected page is taken as the folder field.
		List<Text> fields = find((Composite) ((IPreferencePage) dialog.getSelectedPage()).getControl(), Text.class, new ArrayList<>());
		fields.get(0).setText(new File("/project/rvprof").getPath());
		for (Button button : find(dialog.getShell(), Button.class, new ArrayList<>())) {
			// The OK button is the one whose data is IDialogConstants.OK_ID; firing its Selection
			// saves the page.
			if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData())) {
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
		// The project's folder now comes before the workspace preference set above.
		assertEquals("/project/rvprof/rvprof", Configuration.getRVProfCommand(rvprof, null));
	}
}
