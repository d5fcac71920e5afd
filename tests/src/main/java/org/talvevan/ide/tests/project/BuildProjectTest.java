/*
 * Builds a real project and checks both the compiled output and the build console text. The test
 * installs the test packages, creates a project from a board and an example through
 * ProjectCreator, adds a C source with a non-ASCII name, and checks that the project's command
 * launcher is EncodingAwareCommandLauncher. It then runs the workbench's Build Project command on
 * the project selected in the Project Explorer, with auto-build off, and waits for the manual
 * build job family. Afterwards it checks the ELF file and polls the build console until make's
 * final line appears.
 */
package org.talvevan.ide.tests.project;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.cdt.core.CommandLauncherManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.build.EncodingAwareCommandLauncher;
import org.talvevan.ide.cli.ProjectCreator;
import org.talvevan.ide.tests.TestPackages;

/**
 * Building (Project > Build Project) a project made from the packages compiles it with the real
 * toolchain; make's output reaches the build console through the launcher of the registered
 * CommandLauncherFactory in the workspace charset.
 */
public class BuildProjectTest {

	@Test
	void buildProjectCompilesTheElfAndShowsMakeInTheBuildConsole() throws Exception {
		TestPackages.install();
		IProject project = ProjectCreator.create("buildcount", "qemu-virt-rv", "app-counter", null, null);
		// a source whose name is not ASCII: make names it in its output
		project.getFile("application/src/grüße.c").create(
				new ByteArrayInputStream("int gruesse(void) { return 1; }\n".getBytes(StandardCharsets.UTF_8)), true, null);
		// Checked before building, so a failure here points at the launcher registration rather
		// than at the build.
		assertInstanceOf(EncodingAwareCommandLauncher.class, CommandLauncherManager.getInstance().getCommandLauncher(project));

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();
		// Auto-build is switched off so that the only build is the manual one that the join below
		// waits for. The finally block turns it back on even if the build throws.
		description.setAutoBuilding(false);
		workspace.setDescription(description);
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// Build Project acts on the selection of the active part, so the explorer is shown,
			// given the project as its selection and made the active part before the command runs.
			CommonNavigator explorer = (CommonNavigator) window.getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER);
			explorer.selectReveal(new StructuredSelection(project));
			window.getActivePage().activate(explorer);
			window.getService(IHandlerService.class).executeCommand("org.eclipse.ui.project.buildProject", null);
			// Blocks until every job in the manual build family has finished, so the ELF file
			// exists before it is checked.
			Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);
		} finally {
			description.setAutoBuilding(true);
			workspace.setDescription(description);
		}

		assertTrue(project.getFile("Debug/buildcount.elf").exists());
		TextConsole console = null;
		// The CDT console is found by its name, which ends with the project name in brackets. If
		// no console has that name, console stays null.
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if (c.getName().equals("CDT Build Console [buildcount]")) {
				console = (TextConsole) c;
			}
		}
		// Console output can still arrive after the build job ends. The loop polls for up to 10
		// seconds, pumping UI events so the console document can update, and sleeps 20 ms only
		// when no event was waiting. Display.getCurrent needs the UI thread.
		long end = System.currentTimeMillis() + 10000;
		while (!console.getDocument().get().contains("Build Finished") && System.currentTimeMillis() < end) {
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		String text = console.getDocument().get();
		// The umlaut file name must appear intact, which holds only if make's output was decoded
		// in the right charset. The compiler prefix and the final target line show that the real
		// toolchain ran.
		assertTrue(text.contains("Building file: ../application/src/grüße.c") && text.contains("riscv64-unknown-elf-gcc")
				&& text.contains("Finished building target: buildcount.elf"), text);
	}
}
