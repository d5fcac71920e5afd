/*
 * Checks that renaming a project rewrites its own .launch files. The first test builds a project
 * from the packages and renames it with the rename command in the Project Explorer, with
 * answerRename filling the dialog. It then checks the launch contents, that the old binary and a
 * Latin-1 source keep every byte, and that a rebuild works. The second test renames a bare project
 * through the refactoring API and checks that a launch file named for a different project is left
 * byte for byte. launch builds the minimal launch XML the second test writes.
 */
package org.talvevan.ide.tests.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.resource.RenameResourceDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.cli.ProjectCreator;
import org.talvevan.ide.tests.TestPackages;
import org.talvevan.ide.tests.binaryanalyzer.BinaryAnalyzerTest;

/**
 * Renaming a built project made from the packages renames its .launch files and points them at
 * the new name; its binaries and sources stay byte for byte, and it builds again.
 */
public class RenameProjectTest {

	/** Answers the rename dialog, once it is open, with the new name. */
	private static void answerRename(String oldName, String newName) {
		Display display = Display.getCurrent();
		// The rename dialog is modal, so this timer is armed before the command runs and fires
		// inside the dialog's event loop.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					for (Text text : BinaryAnalyzerTest.find(shell, Text.class, new ArrayList<>())) {
						// Any shell with a text field holding the old name is taken to be the
						// rename dialog.
						if (text.getText().equals(oldName)) {
							text.setText(newName);
							BinaryAnalyzerTest.find(shell, Button.class, new ArrayList<>()).stream()
									.filter(b -> b.getText().equals("OK")).findFirst().orElseThrow()
									.notifyListeners(SWT.Selection, new Event());
							// Returning here stops the polling; otherwise the runnable is queued
							// again for the next 100 ms.
							return;
						}
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	@Test
	void renamingTheProjectRewritesItsLaunchFiles() throws Exception {
		TestPackages.install();
		IProject project = ProjectCreator.create("oldcount", "qemu-virt-rv", "app-counter", null, null);
		assertTrue(project.getFile("oldcount_debug_qemu.launch").exists());
		// a source in ISO-8859-1, and the built program
		project.getFile("application/src/latin1.c").create(
				new ByteArrayInputStream("/* Grüße, 20 °C */\n".getBytes(StandardCharsets.ISO_8859_1)), true, null);
		// A full build produces Debug/oldcount.elf, whose bytes are compared after the rename.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		byte[] elf = Files.readAllBytes(project.getFile("Debug/oldcount.elf").getLocation().toFile().toPath());
		byte[] source = Files.readAllBytes(project.getFile("application/src/latin1.c").getLocation().toFile().toPath());

		// Rename… (F2) on the project in the Project Explorer
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		CommonNavigator explorer = (CommonNavigator) window.getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER);
		// The project is selected and the explorer activated so that the rename command acts on
		// this project.
		explorer.selectReveal(new StructuredSelection(project));
		window.getActivePage().activate(explorer);
		answerRename("oldcount", "newcount");
		window.getService(IHandlerService.class).executeCommand("org.eclipse.ui.edit.rename", null);

		IProject renamed = ResourcesPlugin.getWorkspace().getRoot().getProject("newcount");
		assertTrue(renamed.exists());
		// The old launch file is gone because it was renamed, not copied.
		assertFalse(renamed.getFile("oldcount_debug_qemu.launch").exists());
		String text = Files.readString(renamed.getFile("newcount_debug_qemu.launch").getLocation().toFile().toPath());
		assertTrue(text.contains("key=\"org.eclipse.cdt.launch.PROJECT_ATTR\" value=\"newcount\"")
				&& text.contains("key=\"org.eclipse.cdt.launch.PROGRAM_NAME\" value=\"Debug/newcount.elf\"")
				&& text.contains("value=\"/newcount\"") && !text.contains("oldcount"), text);
		// The existing binary keeps its old name and content; only the rebuild below produces
		// newcount.elf.
		assertArrayEquals(elf, Files.readAllBytes(renamed.getFile("Debug/oldcount.elf").getLocation().toFile().toPath()));
		assertArrayEquals(source, Files.readAllBytes(renamed.getFile("application/src/latin1.c").getLocation().toFile().toPath()));
		renamed.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		assertTrue(renamed.getFile("Debug/newcount.elf").exists());
	}

	/**
	 * The three places a launch names its project are the program path, the project attribute and
	 * the mapped resource path.
	 */
	private static String launch(String project) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
				+ "<launchConfiguration type=\"org.eclipse.cdt.launch.applicationLaunchType\">\n"
				+ "    <stringAttribute key=\"org.eclipse.cdt.launch.PROGRAM_NAME\" value=\"Debug/" + project + ".elf\"/>\n"
				+ "    <stringAttribute key=\"org.eclipse.cdt.launch.PROJECT_ATTR\" value=\"" + project + "\"/>\n"
				+ "    <listAttribute key=\"org.eclipse.debug.core.MAPPED_RESOURCE_PATHS\">\n"
				+ "        <listEntry value=\"/" + project + "\"/>\n"
				+ "    </listAttribute>\n"
				+ "</launchConfiguration>\n";
	}

	@Test
	void renamingLeavesTheLaunchFileOfAnotherProjectAsItIs() throws Exception {
		// A bare project with no build setup is enough, since only its launch files matter here.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("blinky");
		project.create(null);
		project.open(null);
		project.getFile("blinky_debug.launch").create(
				new ByteArrayInputStream(launch("blinky").getBytes(StandardCharsets.UTF_8)), true, null);
		// the launch file of project blinky2, kept in this project's folder
		byte[] other = launch("blinky2").getBytes(StandardCharsets.UTF_8);
		// Its name begins with "blinky", so a rename that matched by prefix would wrongly turn it
		// into led2.
		project.getFile("blinky2_debug.launch").create(new ByteArrayInputStream(other), true, null);

		RenameResourceDescriptor descriptor = (RenameResourceDescriptor) RefactoringCore
				.getRefactoringContribution(RenameResourceDescriptor.ID).createDescriptor();
		descriptor.setResourcePath(project.getFullPath());
		descriptor.setNewName("led");
		// ALL_CONDITIONS runs the initial and final condition checks before the change is
		// performed.
		new PerformRefactoringOperation(descriptor.createRefactoring(new RefactoringStatus()),
				CheckConditionsOperation.ALL_CONDITIONS).run(null);

		IProject renamed = ResourcesPlugin.getWorkspace().getRoot().getProject("led");
		String own = Files.readString(renamed.getFile("led_debug.launch").getLocation().toFile().toPath());
		assertTrue(own.contains("key=\"org.eclipse.cdt.launch.PROJECT_ATTR\" value=\"led\""), own);
		// blinky2's file is not renamed to led2 even though its name begins with the old project
		// name.
		assertFalse(renamed.getFile("led2_debug.launch").exists());
		assertArrayEquals(other, Files.readAllBytes(renamed.getFile("blinky2_debug.launch").getLocation().toFile().toPath()));
		// The project is deleted here because no cleanup method covers it.
		renamed.delete(true, null);
	}
}
