/*
 * Tests the IDE update and the component update end to end against a local HTTP server that serves
 * a temporary copy of the test bundle's update/ folder. serve() starts the server once, and each
 * test starts from the same recorded versions (IDE 1.0.0, openocd 1.0.0) with no downloaded
 * archives. Before it triggers a command, a test queues the dialogs and message boxes it expects
 * in steps through onDialog and onMessage. A UI timer, started per test and stopped after it,
 * calls answerNext every 100 ms, and answerNext answers only the step at the head of the queue.
 * waitUntil keeps the event loop running until a condition holds or the test's 60-second deadline
 * passes.
 */
package org.talvevan.ide.tests.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.stubs.server.StaticFileServer;
import org.talvevan.ide.tests.MessageBoxes;
import org.talvevan.ide.tools.update.IdeUpdate;
import org.talvevan.ide.tools.update.LocalInfoHandler;
import org.talvevan.ide.tools.update.dialog.IdeUpdateDialog;
import org.talvevan.ide.tools.update.dialog.UpdateSelectionDialog;
import org.talvevan.ide.tools.update.repository.Content;
import org.talvevan.ide.tools.update.repository.LocalInfo;
import org.talvevan.ide.util.Const;

import com.sun.net.httpserver.HttpServer;

/**
 * U1 IDE update at startup and from Help, U2 components update, against the stand-in server that
 * serves the bundle's update/ folder (the version info, the archives). The dialogs the update opens
 * are answered as they come, in the order the test expects them.
 */
public class UpdateTest {

	/**
	 * Command ids run through the workbench's handler service by execute().
	 */
	private static final String IDE = "org.talvevan.ide.tools.update.CheckUpdateHandler.IDE";
	private static final String COMPONENTS = "org.talvevan.ide.tools.update.CheckUpdateHandler.Components";
	private static HttpServer server;
	private static File installLocation;
	/**
	 * Each entry is either {dialog class, Consumer<Shell>} or {message text, SWT button id};
	 * entries are used strictly from the front, so they must be queued in the order the dialogs
	 * will appear.
	 */
	private final Deque<Object[]> steps = new ArrayDeque<>();
	/** the message boxes and dialogs seen, in order */
	private final List<String> seen = new ArrayList<>();
	/** the windows (JFace dialogs) shown; one that opens and closes between two answers is seen here */
	private final List<Object> shown = new ArrayList<>();
	/**
	 * A JFace Window stores itself as its shell's data, so this records the dialog object when its
	 * shell is shown; closed() relies on that.
	 */
	private final Listener show = event -> shown.add(event.widget.getData());
	/**
	 * While true, the timer keeps rescheduling itself; stopAnswering clears it so the chain ends
	 * with the test.
	 */
	private boolean answering;
	/**
	 * Set when the test instance is built, shared by waitUntil (which fails past it) and
	 * answerNext (which then disposes open dialogs).
	 */
	private final long deadline = System.currentTimeMillis() + 60_000;

	@BeforeAll
	static void serve() throws Exception {
		// FileLocator.toFileURL turns the bundle entry into a file: URL so the folder can be
		// copied like a plain directory.
		File data = new File(FileLocator.toFileURL(
				Platform.getBundle("org.talvevan.ide.tests").getEntry("update/")).toURI());
		// The data is copied so the info file can be rewritten below without touching the bundle
		// itself.
		File served = Files.createTempDirectory("update").toFile();
		FileUtils.copyDirectory(data, new File(served, "update"));
		// Port 0 lets the system choose a free port; the URL is built from the port actually
		// bound.
		server = StaticFileServer.start(served, 0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		File info = new File(served, "update/info");
		// Replaces the ${server} placeholder in the served info file with this server's URL, so
		// the links it holds point here.
		Files.writeString(info.toPath(), Files.readString(info.toPath()).replace("${server}", url));
		System.setProperty("talvevan.server", url);
		installLocation = new File(Platform.getInstallLocation().getURL().getPath());
	}

	@AfterAll
	static void stop() throws Exception {
		System.clearProperty("talvevan.server");
		server.stop(0);
		// Removes the component folder that the component test unpacks into the install location.
		FileUtils.deleteDirectory(new File(installLocation, "openocd-1.1.0"));
	}

	@BeforeEach
	void localInfo() {
		// Resets the recorded versions before each test, because the tests change them (the IDE
		// test records 2.0.0, the component test openocd 1.1.0).
		LocalInfo local = LocalInfoHandler.getUpdateTime();
		local.setIdeVer("1.0.0");
		local.setComponents(new HashMap<>(Map.of("openocd", "1.0.0")));
		local.setUpdate_interval_time("Every Start");
		LocalInfoHandler.save(local);
		// Deletes archives that an earlier test downloaded or wrote, so each test decides for
		// itself whether an archive is already present.
		for (String zip : List.of("ide-2.0.0.zip", "openocd-1.1.0.zip", "qemu-1.0.0.zip")) {
			new File(Const.BASE_ZIP_BATH + zip).delete();
		}
		answering = true;
		Display display = Display.getCurrent();
		display.addFilter(SWT.Show, show);
		// The timer runs on the UI thread; because it reschedules before answering, it keeps
		// firing inside the nested event loop of a modal dialog that an answer opens.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				if (answering) {
					// scheduled first: an answer may open the next dialog and wait in it
					display.timerExec(100, this);
					answerNext(display);
				}
			}
		});
	}

	@AfterEach
	void stopAnswering() {
		answering = false;
		Display.getCurrent().removeFilter(SWT.Show, show);
	}

	@Test
	void ideUpdateOfferedAtStartupAndFromHelpIsDownloadedCheckedAndUnpacked() throws Exception {
		// at startup: the newer IDE for this OS is offered; Cancel goes on to the components
		List<String> offered = new ArrayList<>();
		// Startup case: the offered versions are read from the first Combo before Cancel is
		// pressed.
		onDialog(IdeUpdateDialog.class, shell -> {
			offered.addAll(Arrays.asList(find(shell, Combo.class).get(0).getItems()));
			press(shell, IDialogConstants.CANCEL_ID);
		});
		onDialog(UpdateSelectionDialog.class, shell -> press(shell, IDialogConstants.CANCEL_ID));
		// earlyStartup runs off the UI thread so that this thread can keep dispatching events in
		// waitUntil, where the timer answers the dialogs.
		Thread startup = new Thread(() -> new IdeUpdate().earlyStartup());
		startup.start();
		waitUntil(() -> !startup.isAlive());
		assertEquals(List.of("2.0.0"), offered);
		// Comparing seen shows that no unexpected message box came between the two dialogs.
		assertEquals(List.of("IdeUpdateDialog", "UpdateSelectionDialog"), seen);

		// from Help: download, MD5, install into the path given, a folder that is made for it
		File installPath = new File(Files.createTempDirectory("ide").toFile(), "new");
		onDialog(IdeUpdateDialog.class, shell -> {
			// The first editable Text in the dialog is taken as the install path field.
			Text path = find(shell, Text.class).stream().filter(Text::getEditable).findFirst().get();
			path.setText(installPath.getPath());
			press(shell, IDialogConstants.OK_ID);
		});
		onMessage("download completed, do you want to install?", SWT.YES);
		onMessage("Installation successful", SWT.NO);
		// The command runs on this thread; its dialogs are answered by the timer inside their
		// modal loops, and waitUntil then waits for the install dialog to have opened and closed.
		execute(IDE);
		waitUntil(() -> steps.isEmpty() && closed(IdeUpdateDialog.getInstallDialog()));
		assertEquals("IDE 2.0.0\n", Files.readString(new File(installPath, "ide-2.0.0/release.txt").toPath()));
		assertEquals("2.0.0", LocalInfoHandler.getUpdateTime().getIdeVer());
		// The version is checked both through LocalInfoHandler and in localVersion.json under the
		// install location.
		assertTrue(Files.readString(new File(installLocation, "localVersion.json").toPath()).contains("\"ideVer\":\"2.0.0\""));

		// the same version: nothing is offered
		onMessage("It is already the latest version.", SWT.OK);
		execute(IDE);
		// An empty queue right after execute returns shows that the "latest version" box was shown
		// and answered during the command.
		assertTrue(steps.isEmpty());
		FileUtils.deleteDirectory(installPath.getParentFile());
	}

	@Test
	void downloadedIdeWhoseMd5DoesNotMatchIsRefused() throws Exception {
		// A wrong file is put where the archive is expected, so the OK press installs from it
		// without downloading; the MD5 check then fails.
		File zip = new File(Const.BASE_ZIP_BATH + "ide-2.0.0.zip");
		zip.getParentFile().mkdirs();
		Files.writeString(zip.toPath(), "not the served archive");
		File installPath = Files.createTempDirectory("ide").toFile();
		onDialog(IdeUpdateDialog.class, shell -> {
			find(shell, Text.class).stream().filter(Text::getEditable).findFirst().get().setText(installPath.getPath());
			press(shell, IDialogConstants.OK_ID); // "Intsall": the archive is there already
		});
		onMessage("ide-2.0.0.zip file verification failed", SWT.OK);
		execute(IDE);
		waitUntil(() -> steps.isEmpty() && closed(IdeUpdateDialog.getInstallDialog()));
		// After the failed check the archive is deleted, nothing is unpacked and the recorded IDE
		// version stays 1.0.0.
		assertFalse(zip.exists());
		assertEquals(0, installPath.list().length);
		assertEquals("1.0.0", LocalInfoHandler.getUpdateTime().getIdeVer());
		installPath.delete();
	}

	@Test
	void componentUpdateOfferedChosenInstalledAndRecorded() throws Exception {
		Map<String, List<String>> rows = new HashMap<>();
		onDialog(UpdateSelectionDialog.class, shell -> {
			rows.putAll(rows(shell));
			press(shell, IDialogConstants.OK_ID);
		});
		// The served qemu archive fails verification and is answered OK; openocd goes on to the
		// install prompt.
		onMessage("qemu-1.0.0.zip file verification failed", SWT.OK);
		onMessage("Components download completed, do you want to install?", SWT.YES);
		execute(COMPONENTS);
		waitUntil(() -> steps.isEmpty() && closed(UpdateSelectionDialog.getInstallDialog()));
		// openocd 1.2.0 needs IDE 2.0.0 or later; qemu is not installed, so all its versions count
		assertEquals(Map.of("openocd", List.of("1.1.0"), "qemu", List.of("1.0.0")), rows);
		assertEquals("openocd 1.1.0\n",
				Files.readString(new File(installLocation, "openocd-1.1.0/openocd/version.txt").toPath()));
		// Only openocd is recorded: qemu, whose archive failed, is not added to the components.
		assertEquals(Map.of("openocd", "1.1.0"), LocalInfoHandler.getUpdateTime().getComponents());
		assertTrue(Files.readString(new File(installLocation, "localVersion.json").toPath()).contains("\"openocd\":\"1.1.0\""));

		// what is recorded is no longer offered
		rows.clear();
		// A second run with openocd now at 1.1.0; Cancel ends it after the rows are read.
		onDialog(UpdateSelectionDialog.class, shell -> {
			rows.putAll(rows(shell));
			press(shell, IDialogConstants.CANCEL_ID);
		});
		execute(COMPONENTS);
		assertEquals(Map.of("qemu", List.of("1.0.0")), rows);
	}

	@Test
	void versionComparisonAndOsFilter() {
		assertTrue(IdeUpdate.isGreaterThan("1.10", "1.9.9"), "numbers, not text");
		assertTrue(IdeUpdate.isGreaterThan("2", "1.9"), "missing parts are 0");
		assertFalse(IdeUpdate.isGreaterThan("01.02", "1.2.0"), "leading zeros do not count");
		assertTrue(IdeUpdate.isGreaterThan("1.0.0", null), "nothing installed");
		assertTrue(IdeUpdate.isContain(">=2024.6", "2024.09"));
		assertFalse(IdeUpdate.isContain(">=2.0.0", "1.5"));
		assertTrue(IdeUpdate.isContain(">=1.2.3 <1.5.0", "1.4.0"), "both bounds of a range");
		assertTrue(IdeUpdate.isContain("", "1.0.0"), "no dependency fits every IDE");
		assertFalse(IdeUpdate.isContain(">=1.0.0", ""), "an unknown IDE fits no dependency");

		List<Content> contents = new ArrayList<>();
		// Four contents whose os is linux, win, empty and null; the expected result keeps linux,
		// the empty and the null os and drops win, in input order.
		for (String os : new String[] { "linux", "win", "", null }) {
			Content content = new Content();
			content.setOs(os);
			contents.add(content);
		}
		assertEquals(Arrays.asList("linux", "", null),
				IdeUpdate.filterContentByOs(contents).stream().map(Content::getOs).toList());
	}

	private void onDialog(Class<?> dialog, Consumer<Shell> answer) {
		// Queued at the back; answerNext consumes steps from the front.
		steps.add(new Object[] { dialog, answer });
	}

	private void onMessage(String text, int button) {
		steps.add(new Object[] { text, button });
	}

	/**
	 * Answers the next expected dialog once it is open. A message box the code opens is a native
	 * GTK dialog: it is answered by emitting its "response" signal with the button's id, which is
	 * what its open() returns. One that is not expected is answered Cancel and recorded.
	 */
	@SuppressWarnings("unchecked")
	private void answerNext(Display display) {
		// Disposing the dialog shells ends their modal loops, so control returns to waitUntil,
		// whose assertion then fails with what was left and seen.
		if (System.currentTimeMillis() > deadline) {
			// a dialog left open (one that refuses to close) would hold the test in its loop
			Arrays.stream(display.getShells()).filter(shell -> shell.getData() instanceof Dialog).forEach(Shell::dispose);
		}
		// peek, not poll: a step is removed only once the window it expects has been found.
		Object[] step = steps.peek();
		MessageBox box = MessageBoxes.open(display);
		// A message box is handled first, whatever the next step is; if its text does not contain
		// the expected string, it is answered Cancel and the step stays queued.
		if (box != null) {
			seen.add(box.getMessage());
			boolean expected = step != null && step[0] instanceof String text && box.getMessage().contains(text);
			if (expected) {
				steps.poll();
			}
			MessageBoxes.answer(box, expected ? (Integer) step[1] : SWT.CANCEL);
			return;
		}
		// A dialog step waits for a visible shell whose data is an instance of the class; until
		// then each tick simply returns.
		if (step == null || !(step[0] instanceof Class<?> dialog)) {
			return;
		}
		for (Shell shell : display.getShells()) {
			if (shell.isVisible() && dialog.isInstance(shell.getData())) {
				// The step is removed before the answer runs, because the answer may open the next
				// dialog and block in its loop, where the following ticks must already see the
				// next step.
				steps.poll();
				seen.add(dialog.getSimpleName());
				((Consumer<Shell>) step[1]).accept(shell);
				return;
			}
		}
	}

	/** The install dialog was shown and is closed again: the installation ended. */
	private boolean closed(Window dialog) {
		// Before open() and after close() getShell() returns null, so the shown check is what
		// separates "closed" from "never opened yet".
		return shown.contains(dialog) && dialog.getShell() == null;
	}

	private void execute(String command) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
	}

	private static Map<String, List<String>> rows(Shell shell) {
		Table table = find(shell, Table.class).get(0);
		// One version Combo per row, found in widget order; a row is paired with the Combo at its
		// own index, so this assumes both orders agree.
		List<Combo> versions = find(table, Combo.class);
		Map<String, List<String>> rows = new HashMap<>();
		for (TableItem item : table.getItems()) {
			// The key is the first column's text, the component name.
			rows.put(item.getText(0), Arrays.asList(versions.get(table.indexOf(item)).getItems()));
		}
		return rows;
	}

	private static void press(Shell shell, int id) {
		for (Button button : find(shell, Button.class)) {
			// JFace dialog buttons carry their id as data, so the button is matched by id and not
			// by its label.
			if (Integer.valueOf(id).equals(button.getData())) {
				// Sends a Selection event to the button's listeners directly, as a click would,
				// without going through the native widget; if no button matches, nothing happens.
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
	}

	/**
	 * Depth-first through all descendants in child order, so get(0) is the first matching control
	 * in layout order.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				found.addAll(find(composite, type));
			}
		}
		return found;
	}

	private void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out; left " + steps.size() + " steps, seen " + seen);
			// When no event is pending, a 50 ms timer is scheduled to wake sleep(), so the
			// condition is checked again even if nothing else happens.
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
	}
}
