/*
 * Builds tiny ELF binaries with the RISC-V and ARM cross assembler and linker from /usr/bin inside
 * new managed C projects, then drives the Binary Analyzer the way a user would: select the binary
 * in the Project Explorer, pick the popup menu entry, fill in the command dialog. Each result is
 * the text of the analyzer's editor, compared with what objdump prints when run directly on the
 * same file. The project helper writes a .cproject naming the toolchain, so the menu offers only
 * the analyzer of that toolchain. answerDialog has to be armed before the menu item fires, because
 * the dialog it fills opens during that selection event.
 */
package org.talvevan.ide.tests.binaryanalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.internal.core.model.Binary;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.tools.riscv.binaryanalyzer.nl.ToolChainPath;
import org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory.ToolBinaryCommand;

/** The Binary Analyzer run on a binary selected in the Project Explorer shows the tool's output in its editor. */
public class BinaryAnalyzerTest {

	/**
	 * The toolchain option ids put into the generated .cproject; analyze expects exactly one
	 * Binary Analyzer entry, the one matching the id used.
	 */
	private static final String RISCV = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.toolchain.name";
	private static final String ARM = "ilg.gnuarmeclipse.managedbuild.cross.option.toolchain.name";

	/**
	 * Runs the command with stderr merged into stdout and returns everything it printed. All
	 * output is read before waitFor, so a tool that fills the pipe cannot stall, and a non-zero
	 * exit fails the test with that output as the message.
	 */
	public static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
		return output;
	}

	/** A managed C project of the toolchain holding Debug/app.elf, made by that toolchain's assembler and linker. */
	static IFile project(String name, String toolchainOption, String toolchainName, String prefix) throws Exception {
		// The analyzer's tool lookup follows this property, as toolPathAndOutputRules shows by
		// pointing it at a missing folder; it is set here so each project's tools resolve under
		// /usr/bin.
		System.setProperty("toolchain.path", "/usr/bin");
		IProject project = LaunchSelectionTest.cProject(name);
		// The .cproject holds one Debug configuration whose toolchain option has the toolchain
		// name as its default value; it is created with force true.
		project.getFile(".cproject").create(new ByteArrayInputStream(("<cproject><configuration id=\"debug\" name=\"Debug\">"
				+ "<toolChain id=\"tc\" name=\"" + toolchainName + "\"><option id=\"" + toolchainOption
				+ "\" name=\"Toolchain name\" valueType=\"string\" defaultValue=\"" + toolchainName + "\"/></toolChain>"
				+ "</configuration></cproject>").getBytes()), true, null);
		// Debug is made with java.io on the project's location, outside the workspace API, which
		// is why refreshLocal follows; without it the workspace would not know app.elf.
		File debug = new File(project.getLocation().toFile(), "Debug");
		debug.mkdirs();
		// A one-instruction program that exports _start, so ld finds its default entry symbol
		// without any C runtime.
		Files.writeString(new File(debug, "app.s").toPath(), ".globl _start\n_start:\n\tnop\n");
		// The prefix selects the cross tools: riscv64-unknown-elf- gives
		// /usr/bin/riscv64-unknown-elf-as. The object and the ELF land next to the source in
		// Debug.
		run("/usr/bin/" + prefix + "as", "-o", debug + "/app.o", debug + "/app.s");
		run("/usr/bin/" + prefix + "ld", "-o", debug + "/app.elf", debug + "/app.o");
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project.getFile("Debug/app.elf");
	}

	/**
	 * Depth-first collection of every descendant control of the given type, in child order, into
	 * found, which is also returned. Callers take element 0, so they rely on that order.
	 */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				find((Composite) child, type, found);
			}
		}
		return found;
	}

	/** Answers the command dialog, once it is open, with the command and its arguments. */
	private static void answerDialog(String command, String args) {
		// Display.getCurrent is non-null only on the UI thread, so this must be called there. The
		// timer polls every 100 ms because the command dialog opens during the menu selection, and
		// the dialog's event loop is what runs these timers.
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// The dialog shell is recognized by the simple class name of its data object;
					// shells with other data, or with null data, are skipped.
					if (shell.getData() != null && shell.getData().getClass().getSimpleName().equals("BinaryAnalyzerCommandDialog")) {
						// The first combo gets the command and the first text field gets the
						// arguments, in the order find walks the dialog's controls.
						find(shell, Combo.class, new ArrayList<>()).get(0).setText(command);
						find(shell, Text.class, new ArrayList<>()).get(0).setText(args);
						for (Button button : find(shell, Button.class, new ArrayList<>())) {
							// The OK button is the one whose data is OK_ID; sending it a selection
							// event presses it without a real click.
							if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData())) {
								button.notifyListeners(SWT.Selection, null);
							}
						}
						return;
					}
				}
				// The dialog is not open yet: the same runnable is rescheduled, so polling goes on
				// until the dialog appears.
				display.timerExec(100, this);
			}
		});
	}

	/** Selects the binary in the Project Explorer, runs Binary Analyzer from its popup menu and gives what the editor shows. */
	private static String analyze(IFile elf, String editorClass) throws Exception {
		// Tests run on the UI thread, because the runner calls them through asyncExec, so the
		// active window and page are available here.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		CommonNavigator explorer = (CommonNavigator) page.showView(IPageLayout.ID_PROJECT_EXPLORER);
		// The selection is a CDT Binary wrapping the file rather than the IFile itself, matching
		// the element kind the assertion below expects.
		explorer.selectReveal(new StructuredSelection(new Binary(elf)));
		// the tree holds the ELF file as a binary element
		assertEquals(new Binary(elf), explorer.getCommonViewer().getStructuredSelection().getFirstElement());
		Menu popup = explorer.getCommonViewer().getTree().getMenu();
		// Sending SWT.Show lets the menu's show listeners fill in the contributed items, so the
		// items are read only after it; SWT.Hide is sent once the entry has run.
		popup.notifyListeners(SWT.Show, new Event());
		List<MenuItem> items = Arrays.stream(popup.getItems()).filter(i -> i.getText().equals("Binary Analyzer")).toList();
		assertEquals(1, items.size(), "one analyzer, the one of the project's toolchain");
		// Scheduled before the selection event so the polling timer is already running when the
		// command dialog opens. The dialog gets objdump with -h, the section-header listing that
		// the tests compare.
		answerDialog("objdump", "-h");
		items.get(0).notifyListeners(SWT.Selection, new Event());
		popup.notifyListeners(SWT.Hide, new Event());
		IEditorPart editor = page.getActiveEditor();
		assertEquals(editorClass, editor.getClass().getName());
		// The editor keeps its output in a private field named text, read by reflection;
		// assertInstanceOf fails the test unless it is a StyledText and returns it cast.
		Field text = editor.getClass().getDeclaredField("text");
		text.setAccessible(true);
		return assertInstanceOf(StyledText.class, text.get(editor)).getText();
	}

	@Test
	void objdumpSectionHeadersOfTheSelectedBinaryInTheEditor() throws Exception {
		// The RISC-V and ARM projects differ in option id, toolchain name and tool prefix. Each
		// one must open its own toolchain's editor class and show exactly what that toolchain's
		// objdump -h prints.
		IFile rv = project("analyzeRv", RISCV, "RISC-V GCC/Newlib", "riscv64-unknown-elf-");
		assertEquals(run("/usr/bin/riscv64-unknown-elf-objdump", "-h", rv.getLocation().toOSString()),
				analyze(rv, "org.talvevan.ide.tools.riscv.binaryanalyzer.ui.BinaryAnalyzerFileEditor"));
		IFile arm = project("analyzeArm", ARM, "GNU Tools for ARM Embedded Processors", "arm-none-eabi-");
		assertEquals(run("/usr/bin/arm-none-eabi-objdump", "-h", arm.getLocation().toOSString()),
				analyze(arm, "org.talvevan.ide.tools.arm.binaryanalyzer.ui.BinaryAnalyzerFileEditor"));
	}

	@Test
	void binaryInTheProjectRoot() throws Exception {
		IFile rv = project("analyzeRootRv", RISCV, "RISC-V GCC/Newlib", "riscv64-unknown-elf-");
		// The linked ELF is copied to the project root, outside any build configuration folder, to
		// check that the analyzer still finds the project's toolchain there.
		IFile root = rv.getProject().getFile("app.elf");
		rv.copy(root.getFullPath(), true, null);
		assertEquals(run("/usr/bin/riscv64-unknown-elf-objdump", "-h", root.getLocation().toOSString()),
				analyze(root, "org.talvevan.ide.tools.riscv.binaryanalyzer.ui.BinaryAnalyzerFileEditor"));
	}

	@Test
	void toolPathAndOutputRules() throws Exception {
		IFile elf = project("analyzeRules", RISCV, "RISC-V GCC/Newlib", "riscv64-unknown-elf-");
		String file = elf.getLocation().toOSString();
		// the toolchain's prefixed program in the toolchain folder, else the bare name; nothing without the folder
		assertEquals("/usr/bin/riscv64-unknown-elf-objdump", ToolChainPath.getToolChainGCCBinPath(elf.getProject(), "objdump"));
		assertEquals("no-such-tool", ToolChainPath.getToolChainGCCBinPath(elf.getProject(), "no-such-tool"));
		// Changing the property changes the result of the very next call, so the lookup reads the
		// folder anew each time rather than per project.
		System.setProperty("toolchain.path", "/no/such/folder");
		assertEquals("", ToolChainPath.getToolChainGCCBinPath(elf.getProject(), "objdump"));
		// Restored before the command checks, because all tests run in one JVM and share system
		// properties.
		System.setProperty("toolchain.path", "/usr/bin");
		// without arguments the tool gets -C; objdump then fails and its error output is returned
		assertTrue(new String(new ToolBinaryCommand("/usr/bin/riscv64-unknown-elf-objdump", "", file).getOutput())
				.startsWith("Usage: /usr/bin/riscv64-unknown-elf-objdump"));
		// a tool that cannot be started gives nothing
		assertEquals("", new String(new ToolBinaryCommand("no-such-tool", "-h", file).getOutput()));
	}
}
