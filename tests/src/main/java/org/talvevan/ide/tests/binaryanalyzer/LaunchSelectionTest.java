/*
 * Checks how the launch bar follows the Project Explorer selection. Each test creates C projects
 * with saved OpenOCD and QEMU launch configurations, sets an active descriptor, activates the
 * workbench window and selects projects or .launch files, reading the bar's active descriptor
 * after each selection. The expected choice for a project is the descriptor last used for it, else
 * its OpenOCD configuration, else a QEMU one. A configuration that names no project gives way to
 * the selected project's own. cProject is also how BinaryAnalyzerTest and CpuInfoViewTest make
 * their bare C projects.
 */
package org.talvevan.ide.tests.binaryanalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.launchbar.core.ILaunchDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.tests.gcov.GcovHexDumpTest;

/** Selecting a project or a .launch file in the Project Explorer switches the launch bar's active descriptor. */
public class LaunchSelectionTest {

	/**
	 * Type ids of the two kinds of configuration saved by the tests; which kind the bar picks for
	 * a project is what the tests check.
	 */
	private static final String OPENOCD = "ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType";
	private static final String QEMU = "org.talvevan.debug.gdbjtag.qemu.riscv.launchConfigurationType";

	/** An open C project. */
	public static IProject cProject(String name) throws CoreException {
		// create throws a CoreException when a project of that name already exists, so every test
		// uses its own names. Only the C nature is set; callers that need a build configuration
		// write .cproject themselves.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { "org.eclipse.cdt.core.cnature" });
		project.setDescription(description, null);
		return project;
	}

	private static void config(IProject project, String name, String type) throws CoreException {
		// With the project as container, the .launch file is saved inside that project, which is
		// the file a test later selects; PROJECT_ATTR binds the configuration to the project by
		// name.
		ILaunchConfigurationWorkingCopy copy = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(type)
				.newInstance(project, name);
		copy.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName());
		copy.doSave();
	}

	private static String select(CommonNavigator explorer, Object element) throws CoreException {
		// the tree first shows the configurations just saved, then the selection reaches the listeners
		GcovHexDumpTest.select(explorer, element);
		// A descriptor's name is the configuration name, which is what the assertions compare
		// against.
		return CDebugCorePlugin.getService(ILaunchBarManager.class).getActiveLaunchDescriptor().getName();
	}

	@Test
	void selectionSwitchesByHistoryThenOpenOcdThenQemu() throws Exception {
		IProject a = cProject("switchA");
		IProject b = cProject("switchB");
		config(a, "a-qemu", QEMU);
		config(a, "a-openocd", OPENOCD);
		config(b, "b-qemu", QEMU);
		ILaunchBarManager bar = CDebugCorePlugin.getService(ILaunchBarManager.class);
		// b-qemu is made active first, so the first selection of a has to move the bar away from
		// another project's descriptor.
		for (ILaunchDescriptor descriptor : bar.getLaunchDescriptors()) {
			if (descriptor.getName().equals("b-qemu")) {
				bar.setActiveLaunchDescriptor(descriptor);
			}
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		// the user works in the window: the window manager activates it (there is none under Xvfb)
		window.getShell().notifyListeners(SWT.Activate, new Event());
		CommonNavigator explorer = (CommonNavigator) window.getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER);

		// a has no history yet, so its OpenOCD configuration wins over its QEMU one. Selecting the
		// a-qemu.launch file then picks that exact configuration and makes it a's last choice,
		// which the final assertion expects again.
		assertEquals("a-openocd", select(explorer, a));
		assertEquals("a-qemu", select(explorer, a.getFile("a-qemu.launch")));
		assertEquals("b-qemu", select(explorer, b));
		// the configuration that was active for a project is chosen again
		assertEquals("a-qemu", select(explorer, a));
	}

	@Test
	void selectionSwitchesFromAConfigurationWithoutProject() throws Exception {
		IProject c = cProject("switchC");
		config(c, "c-openocd", OPENOCD);
		// kept in the project's folder, but naming no project
		DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(QEMU).newInstance(c, "c-unbound").doSave();
		ILaunchBarManager bar = CDebugCorePlugin.getService(ILaunchBarManager.class);
		for (ILaunchDescriptor descriptor : bar.getLaunchDescriptors()) {
			if (descriptor.getName().equals("c-unbound")) {
				bar.setActiveLaunchDescriptor(descriptor);
			}
		}
		assertEquals("c-unbound", bar.getActiveLaunchDescriptor().getName());
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		window.getShell().notifyListeners(SWT.Activate, new Event());
		CommonNavigator explorer = (CommonNavigator) window.getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER);

		// Selecting c replaces the unbound configuration with c's own OpenOCD configuration.
		assertEquals("c-openocd", select(explorer, c));
	}
}
