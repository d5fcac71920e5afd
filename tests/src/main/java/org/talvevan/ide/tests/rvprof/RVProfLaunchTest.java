package org.talvevan.ide.tests.rvprof;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;
import org.talvevan.ide.tests.welcome.WelcomeTest;
import org.talvevan.ide.tools.rvprof.Activator;
import org.talvevan.ide.tools.rvprof.ui.TabGroup;

/**
 * An RVProf configuration, as the wizard writes it and the launch dialog's tabs apply it, with
 * RVProf and the simulator model where the workspace's preferences say, runs every stage (model,
 * objdump, RVProf, Perfetto UI, trace processor) and opens the browser on the profile's page,
 * which lists the functions of the test program as they ran.
 */
public class RVProfLaunchTest {

	/** Applies the tabs of the configuration's launch dialog, as its Apply button does. */
	static ILaunchConfiguration applyTabs(ILaunchConfiguration configuration, org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup group)
			throws Exception {
		ILaunchConfigurationWorkingCopy copy = configuration.getWorkingCopy();
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			group.createTabs(null, "run");
			for (ILaunchConfigurationTab tab : group.getTabs()) {
				tab.createControl(shell);
				tab.initializeFrom(copy);
			}
			group.performApply(copy);
		} finally {
			group.dispose();
			shell.dispose();
		}
		return copy.doSave();
	}

	@Test
	void rvprofLaunchRunsEveryStageAndTheBrowserShowsTheProfile() throws Exception {
		Preferences workspace = InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID);
		workspace.put("rvprof.install.folder", new File(ModelLaunchTest.TOOLS, "rvprof").getPath());
		workspace.put("nucleimodel.install.folder", new File(ModelLaunchTest.TOOLS, "nucleimodel").getPath());
		workspace.put("nucleimodel.executable.name", "nucleimodel");
		System.setProperty("toolchain.path", "/usr/bin");
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		IProject project = ModelLaunchTest.profiledProject("profiled");
		ILaunchConfiguration configuration = applyTabs(ModelLaunchTest.writeLaunch(project, "rvprof",
				Map.of("ncycm_timeout", "2", "rvprof_timeout", "2", "RVProfPortNumber", Integer.toString(port))), new TabGroup());
		Path opened = WelcomeTest.recordOpened();
		Files.deleteIfExists(opened);

		ILaunch launch = ModelLaunchTest.launch(configuration);
		try {
			for (String file : new String[] { "rvtrace", "dump", "json" }) {
				assertTrue(project.getFile("Debug/profiled." + file).exists(), file);
			}
			String url = WelcomeTest.firstLine(opened);
			assertEquals("http://localhost:" + port, url);
			String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page.contains("Profile of " + project.getLocation() + "/Debug/profiled.elf"), page);
			// fib(15) calls itself 1972 times; squares runs its loop 1000 times
			assertTrue(page.contains("<tr><td>fib</td><td>1973</td>") && page.contains("<tr><td>squares</td><td>1</td>")
					&& page.contains("<tr><td>main</td><td>1</td>"), page);
			String rvprof = ModelLaunchTest.console(launch, "rvprof", "calls, profile written to");
			assertTrue(rvprof.contains("RVProf (stand-in)"));
			// each stage's wait ended with its program, not at its timeout
			String model = ModelLaunchTest.console(launch, "nucleimodel", "squares(1000)");
			assertFalse(model.contains("timeout") || rvprof.contains("timeout"), model + rvprof);
		} finally {
			launch.terminate();
			while (Display.getCurrent().readAndDispatch()) {
				// the consoles follow the end
			}
		}

		// RVProf alone profiles the trace that the model wrote
		ILaunchConfigurationWorkingCopy alone = configuration.getWorkingCopy();
		alone.setAttribute("org.talvevan.ide.tools.rvprof.doStartNucleiModel", false);
		Files.deleteIfExists(opened);
		launch = ModelLaunchTest.launch(alone.doSave());
		try {
			assertEquals("http://localhost:" + port, WelcomeTest.firstLine(opened));
			assertTrue(ModelLaunchTest.console(launch, "rvprof", "calls, profile written to").contains("RVProf (stand-in)"));
			assertTrue(project.getFile("Debug/profiled.json").exists());
		} finally {
			launch.terminate();
			while (Display.getCurrent().readAndDispatch()) {
				// the consoles follow the end
			}
		}
	}
}
