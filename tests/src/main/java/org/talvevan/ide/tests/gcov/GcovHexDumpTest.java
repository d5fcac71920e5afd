/*
 * Checks the gcov hex-dump commands. A .gcda dumped as hex text in a log, taken from a file
 * selected in the Project Explorer or from text selected in a console, is written back. gcov-dump
 * must then read it exactly as recorded in main.gcda.dump. The public helpers data, project, page,
 * answerDialog and select are also used by other test classes. Direct calls to BinaryGenerator pin
 * down the log rules: where a dump starts and stops, how hex lines join, CREATE lines, odd digits
 * and paths outside the project. Calls to ProfilingErrorDiagnostic check the messages it makes
 * from target error lines.
 */
package org.talvevan.ide.tests.gcov;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.console.TextConsolePage;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.part.PageBookView;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;
import org.talvevan.ide.tools.riscv.gcov.operation.BinaryGenerator;
import org.talvevan.ide.tools.riscv.gcov.operation.ProfilingErrorDiagnostic;

/**
 * The hex dump of a real .gcda (host gcc --coverage build of data/gcov/main.c) in a log
 * file, or selected in the Console, is written back as main.gcda that gcov-dump reads as the original.
 */
public class GcovHexDumpTest {

	public static String data(String path) throws Exception {
		// Reads a resource of the test bundle as UTF-8 text; the stream is closed even if reading
		// fails.
		try (InputStream in = FrameworkUtil.getBundle(GcovHexDumpTest.class).getEntry(path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		return project;
	}

	/** The workbench window, activated as the window manager would (there is none under Xvfb). */
	public static IWorkbenchPage page() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		// Sending Activate by hand makes this the active window, so commands and views find an
		// active page.
		window.getShell().notifyListeners(SWT.Activate, new Event());
		return window.getActivePage();
	}

	/**
	 * Depth-first, in child order: non-empty label texts, and every text field's contents, empty
	 * or not.
	 */
	private static void texts(Composite parent, List<String> found) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Label && !((Label) child).getText().isEmpty()) {
				found.add(((Label) child).getText());
			} else if (child instanceof Text) {
				found.add(((Text) child).getText());
			} else if (child instanceof Composite) {
				texts((Composite) child, found);
			}
		}
	}

	/** Once a dialog is open, keeps its title and the texts it shows, and presses its default button (OK). */
	public static List<String> answerDialog() {
		List<String> shown = new ArrayList<>();
		Display display = Display.getCurrent();
		// Armed before the command runs; when a dialog opens during it, the timer, polling every
		// 100 ms, takes the first visible shell whose data is a Dialog. The list is filled only
		// then, so callers read it after the command returns.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof Dialog) {
						shown.add(shell.getText());
						texts(shell, shown);
						shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		return shown;
	}

	/** Selects the element in the Project Explorer and lets the selection reach the workbench. */
	public static void select(CommonNavigator explorer, Object element) {
		while (Display.getCurrent().readAndDispatch()) {
			// pending view activations, such as a console shown by an earlier build, happen first
		}
		// The explorer is activated first so that its selection becomes the workbench selection
		// the handlers read.
		explorer.getSite().getPage().activate(explorer);
		explorer.selectReveal(new StructuredSelection(element));
		while (Display.getCurrent().readAndDispatch()) {
			// the selection service learns of it
		}
	}

	private static void execute(String command) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
	}

	private static String gcovDump(IFile gcda) throws Exception {
		// gcov-dump runs in the file's folder on the file's name, with stderr merged into stdout.
		Process process = new ProcessBuilder("gcov-dump", "-l", gcda.getName()).directory(gcda.getParent().getLocation().toFile())
				.redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a full pipe cannot stall the process; a
		// non-zero exit fails with the output as the message.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
		return output;
	}

	@Test
	void logFileSelectedInProjectExplorerIsWrittenBackAsGcda() throws Exception {
		IProject project = project("gcovFile");
		IFile log = project.getFile("coverage.log");
		log.create(new ByteArrayInputStream(data("data/gcov/coverage.log").getBytes(StandardCharsets.UTF_8)), true, null);
		IFile plain = project.getFile("plain.log");
		// A log with no dump in it, used below for the no-file message.
		plain.create(new ByteArrayInputStream("sum of squares 0..2 = 5\n".getBytes(StandardCharsets.UTF_8)), true, null);
		CommonNavigator explorer = (CommonNavigator) page().showView(IPageLayout.ID_PROJECT_EXPLORER);

		select(explorer, log);
		List<String> shown = answerDialog();
		execute("org.talvevan.ide.tools.riscv.gcov.hexFile");
		IFile gcda = project.getFile("main.gcda");
		assertTrue(gcda.exists(), "the project is refreshed");
		// gcov-dump's listing must equal the stored one, so every record of the gcda came back.
		assertEquals(data("data/gcov/main.gcda.dump"), gcovDump(gcda));
		// The dialog's title, then its label and its text field: the path in OS form followed by a
		// newline.
		assertEquals(List.of("Parse and Generate HexDump Finish", "The generated files are as follows :", gcda.getLocation().toOSString() + "\n"),
				shown);

		page(); // the window is active again once the dialog is closed
		select(explorer, plain);
		shown = answerDialog();
		execute("org.talvevan.ide.tools.riscv.gcov.hexFile");
		// For a log without a dump there is only a title and one message.
		assertEquals(List.of("Message", "No files have been generated."), shown);
	}

	@Test
	void textSelectedInTheConsoleIsWrittenBackAsGcda() throws Exception {
		IProject project = project("gcovConsole");
		IWorkbenchPage page = page();
		// the console's name names no launch: the project is the one selected in the Project Explorer
		select((CommonNavigator) page.showView(IPageLayout.ID_PROJECT_EXPLORER), project);
		// "boot\n" is five characters, so the selection starting at offset 5 begins just after it.
		String text = "boot\n" + data("data/gcov/coverage.log");
		MessageConsole console = new MessageConsole("Target output", null);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		try (MessageConsoleStream out = console.newMessageStream()) {
			out.print(text);
		}
		PageBookView view = (PageBookView) page.showView(IConsoleConstants.ID_CONSOLE_VIEW);
		long end = System.currentTimeMillis() + 30_000;
		// Waits up to 30 s until the console page is shown and all of the stream's text has
		// reached the document, asking the view to display the console each time round.
		while (!(view.getCurrentPage() instanceof TextConsolePage) || console.getDocument().getLength() < text.length()) {
			assertTrue(System.currentTimeMillis() < end, "the console shows the text");
			((IConsoleView) view).display(console);
			Display.getCurrent().readAndDispatch();
		}
		// the dump and the lines around it, without the first line
		((TextConsolePage) view.getCurrentPage()).getViewer().setSelectedRange(5, text.length() - 5);
		// Activating the console view makes its text selection the one the command reads.
		page.activate(view);

		List<String> shown = answerDialog();
		execute("org.talvevan.ide.tools.riscv.gcov.hexLog");
		IFile gcda = project.getFile("main.gcda");
		assertEquals(data("data/gcov/main.gcda.dump"), gcovDump(gcda));
		// Unlike the file command, this message reads "were generated" and gives the path in
		// portable form.
		assertEquals(List.of("Parse and Generate HexDump Finish", "The following files were generated:", gcda.getLocation().toString() + "\n"),
				shown);
		// Removed so that later tests see no extra console.
		ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { console });
	}

	@Test
	void logParsingRules() throws Exception {
		IProject project = project("gcovRules");
		// This path lies in a subfolder that does not exist yet.
		String inside = project.getLocation().append("Debug/src/a.gcda").toOSString();
		String one = project.getLocation().append("one.bin").toOSString();
		Map<String, Path> files = BinaryGenerator.generateBinaryFromLog("boot 0a0b\n" // before a dump: not data
				+ "Dump gcov data start\n0102\n  0304\n\nCREATE: one.bin\n" // lines of one file joined, blanks skipped
				+ "5\nCREATE: none.bin\n" // less than a byte: no file, the dump goes on
				+ "a0B1\nCREATE: " + inside + "\n" // an absolute path in the project: its folders are made
				+ "Dump gcov data finish\nffff\nCREATE: after.bin\n", project);
		// Keys are OS paths of the files written; none.bin and after.bin are not among them.
		assertEquals(Set.of(one, inside), files.keySet());
		// 0102 and 0304 join into four bytes; the leading spaces and the blank line are ignored.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(files.get(one)));
		// Upper and lower case hex digits both parse: a0B1 gives 0xa0 0xb1.
		assertArrayEquals(new byte[] { (byte) 0xa0, (byte) 0xb1 }, Files.readAllBytes(files.get(inside)));
		assertFalse(new File(project.getLocation().toFile(), "none.bin").exists());
		assertFalse(new File(project.getLocation().toFile(), "after.bin").exists());

		// a file written again holds the new bytes alone
		BinaryGenerator.generateBinaryFromLog("Dump x start\n09\nCREATE: one.bin\nDump x finish\n", project);
		// The path from the first call still names one.bin, which now holds only 0x09.
		assertArrayEquals(new byte[] { 9 }, Files.readAllBytes(files.get(one)));

		// a path outside the project stops the parsing there; the user is told
		String outside = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("outside.gcda").toOSString();
		List<String> shown = answerDialog();
		files = BinaryGenerator.generateBinaryFromLog(
				"Dump x start\n0a\nCREATE: two.bin\n0b\nCREATE: " + outside + "\n0c\nCREATE: three.bin\nDump x finish\n", project);
		assertEquals(Set.of(project.getLocation().append("two.bin").toOSString()), files.keySet());
		assertFalse(new File(outside).exists());
		assertFalse(new File(project.getLocation().toFile(), "three.bin").exists());
		assertEquals(List.of("Message", "File '" + outside + "' does not belong to project 'gcovRules', please confirm and check it."), shown);

		// An empty log yields null, not an empty map.
		assertNull(BinaryGenerator.generateBinaryFromLog("", project));
	}

	@Test
	void anOddDigitAtTheEndOfADumpIsLeftOutAndTheLogGoesOn() throws Exception {
		IProject project = project("gcovOdd");
		// "01020" has five digits: 01 and 02 become bytes and the last 0 is dropped, and the
		// following 0a still goes to next.bin.
		Map<String, Path> files = BinaryGenerator.generateBinaryFromLog(
				"Dump x start\n01020\nCREATE: odd.bin\n0a\nCREATE: next.bin\nDump x finish\n", project);
		assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(files.get(project.getLocation().append("odd.bin").toOSString())));
		assertArrayEquals(new byte[] { 10 }, Files.readAllBytes(files.get(project.getLocation().append("next.bin").toOSString())));
	}

	@Test
	void diagnosisNamesEachFailedFileOnce() {
		// The input mixes CRLF and LF line ends.
		ProfilingErrorDiagnostic.Result result = ProfilingErrorDiagnostic.diagnose("gprof_collect: unable to malloc enough memory to store gprof data\r\n"
				+ "mcount: tos overflow\nUnable to open gmon.out file\nCan't allocate gcda buffer for\nUnable to open /p/main.gcda file\n");
		// One message per failure, in input order: the gmon.out heap failure, the gcda heap
		// failure without a name, and the named gcda that could not be opened; next to the gprof
		// heap failure, the tos overflow line adds no message.
		assertEquals(List.of("Failed to generate gmon.out, because the heap memory is insufficient.",
				"Failed to generate .gcda file, because the heap memory is insufficient.",
				"Failed to generate /p/main.gcda, because the file could not be opened on the target (check semihosting / file system)."),
				List.copyOf(result.getMessages()));
		// without a heap failure an overflow is told
		assertEquals(List.of("gmon.out may be incomplete, because the call-arc table overflowed (tos overflow); some call relations were lost."),
				List.copyOf(ProfilingErrorDiagnostic.diagnose("_mcleanup: tos overflow").getMessages()));
		// Ordinary output and a dump start line count as no error.
		assertFalse(ProfilingErrorDiagnostic.diagnose("sum of squares 0..2 = 5\nDump coverage data start\n").hasError());
	}

	@Test
	void anOverflowIsToldBesideAGcdaHeapFailure() {
		// Here the heap failure is the gcda's, named from its line, and the overflow message is
		// kept after it.
		assertEquals(List.of("Failed to generate main.gcda, because the heap memory is insufficient.",
				"gmon.out may be incomplete, because the call-arc table overflowed (tos overflow); some call relations were lost."),
				List.copyOf(ProfilingErrorDiagnostic.diagnose("mcount: tos overflow\nCan't allocate gcda buffer for main.gcda\n").getMessages()));
	}
}
