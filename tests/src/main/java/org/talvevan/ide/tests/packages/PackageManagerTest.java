/*
 * Drives the package manager window from the test's own thread: each test queues steps with on,
 * each a readiness check paired with an action, and run then opens the manager or a command while
 * a display timer takes the steps in order as their checks turn true. Windows the manager opens
 * are answered the same way, and what they show is gathered into lists that are asserted once run
 * returns. Before all tests a local server serves the published package set, its URL goes into the
 * talvevan.server property, and the user path moves to a temporary folder. Tests rely on their
 * Order: each later one finds the earlier ones' installs.
 */
package org.talvevan.ide.tests.packages;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talvevan.ide.tests.binaryanalyzer.BinaryAnalyzerTest.find;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.FrameworkUtil;
import org.talvevan.ide.pack.source.repository.CloudPackageData;
import org.talvevan.ide.pack.source.repository.LocalPackageData;
import org.talvevan.ide.pack.ui.PackManage;
import org.talvevan.ide.pack.ui.PackageYmlManagePathPage;
import org.talvevan.ide.startup.VariableInit;
import org.talvevan.ide.stubs.server.StaticFileServer;
import org.talvevan.ide.tests.MessageBoxes;
import org.talvevan.ide.tests.TestPackages;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.DownloadUtils;
import org.talvevan.ide.util.PackageUtils;
import org.talvevan.ide.util.ProjectUtils;

import com.sun.net.httpserver.HttpServer;

/**
 * The package manager window against the stand-in package server, which serves the test package
 * set as TestPackages.publish lays it out; a project's package imported from its popup; the
 * tool variables restored at startup and removed with their package; the package paths page.
 * The windows the manager opens (the dependency choice, the installation result, the removal's
 * question) are answered as they open. Packages go to a user path of the test; the package lists
 * and paths of the shared home are put back afterwards.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PackageManagerTest {

	/**
	 * The manager's title; shell matches titles by prefix, so this finds the window even if its
	 * title carries more text.
	 */
	private static final String MANAGER = Const.resource.getString("Package_Management");
	private static final String DEPENDENCIES = "Select the dependent component package";
	private static final String RESULTS = "Installation Tips";
	/**
	 * The shared-home files that the manager and the startup write; putBack writes back each one's
	 * saved bytes, or deletes it if it had none.
	 */
	private static final List<File> KEPT = List.of(new File(Const.LOCAL_JSON_DATA_PATH), new File(Const.RISCVYML_DATA_BATH),
			new File(Const.JSON_DATA_PATH), new File(Const.VARIABLES_DATA), new File(Const.USERORGLOBAL_BATH));
	/**
	 * The bytes of each KEPT file that existed before any test; a file with no entry is deleted in
	 * putBack.
	 */
	private static final Map<File, byte[]> kept = new HashMap<>();
	/**
	 * Published packages by name: test 1 checks the offered names against its key set, and tests 1
	 * and 2 take the expected MD5 from it.
	 */
	private static final Map<String, CloudPackageData> index = new HashMap<>();
	private static HttpServer server;
	private static File served;
	private static File user;
	/**
	 * The user and global paths as they were before the test moved them, set back in putBack.
	 */
	private static String userPath;
	private static String globalPath;
	/** what to do once the manager is in the state asked for: {BooleanSupplier, Runnable} */
	private final Deque<Object[]> steps = new ArrayDeque<>();
	/**
	 * Each test gets a fresh instance, so every test has 60 seconds from its construction; both
	 * the timer and run's own loop check this same value.
	 */
	private final long deadline = System.currentTimeMillis() + 60_000;

	@BeforeAll
	static void servePackages() throws Exception {
		// The files are read before the index file is deleted and before anything is installed, so
		// what is kept is the state before the tests.
		for (File file : KEPT) {
			if (file.exists()) {
				kept.put(file, Files.readAllBytes(file.toPath()));
			}
		}
		served = Files.createTempDirectory("served").toFile();
		// Port 0 lets the system pick a free port, and the URL is then built from the port
		// actually bound.
		server = StaticFileServer.start(served, 0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		// Each published package is keyed by name, so a name published twice keeps only the last
		// one.
		for (CloudPackageData data : TestPackages.publish(served, url)) {
			index.put(data.getName(), data);
		}
		// The server's address goes into this property until putBack clears it.
		System.setProperty("talvevan.server", url);
		// the window fetches the index when it has none
		new File(Const.JSON_DATA_PATH).delete();
		// Both paths are saved before any change; test 5 writes the user path through the
		// preference page.
		userPath = Const.UserPath;
		globalPath = Const.GlobalPath;
		user = Files.createTempDirectory("user").toFile();
		Const.setUserPath(user.getPath());
	}

	@AfterAll
	static void putBack() throws Exception {
		// The server is stopped first, then every KEPT file is restored, so the next start reads
		// the lists and paths as they were.
		server.stop(0);
		System.clearProperty("talvevan.server");
		for (File file : KEPT) {
			if (kept.containsKey(file)) {
				Files.write(file.toPath(), kept.get(file));
			} else {
				file.delete();
			}
		}
		FileUtils.deleteDirectory(user);
		Const.setUserPath(userPath);
		Const.setGlobalPath(globalPath);
		FileUtils.deleteDirectory(served);
		// Any tool-hello_ variable still present is dropped, which covers test 4 failing before
		// its own removal.
		IStringVariableManager variables = VariablesPlugin.getDefault().getStringVariableManager();
		variables.removeVariables(Arrays.stream(variables.getValueVariables())
				.filter(v -> v.getName().startsWith("tool-hello_")).toArray(IValueVariable[]::new));
		// The project made by test 3 goes with its content on disk (force and deleteContent are
		// both true).
		ResourcesPlugin.getWorkspace().getRoot().getProject("pkgproj").delete(true, true, null);
	}

	@Test
	@Order(1)
	void downloadInstallsThePackageWithItsDependency() throws Exception {
		// the set's SDK holds no ssp, bsp and app npk.yml, which the manager asks of an SDK package:
		// it is installed as the wizards' tests install it, and the ssp's dependency on it is met
		TestPackages.install("sdk-tiny");
		// Filled inside the steps on the UI thread and asserted only after run has returned; the
		// TreeMaps keep rows sorted by "name version".
		Map<String, String> offered = new TreeMap<>();
		Map<String, String> installed = new TreeMap<>();
		List<String> dependencies = new ArrayList<>();
		List<String> results = new ArrayList<>();
		on(PackageManagerTest::managerIdle, () -> {
			offered.putAll(rows());
			// Only the bsp version row is checked; the dependency window that follows must offer
			// its ssp dependency.
			version("bsp-qemu-virt-rv").setChecked(true);
			click(button(shell(MANAGER), Const.resource.getString("Download")));
		});
		on(() -> shell(DEPENDENCIES) != null, () -> {
			// Each dependency row is joined from columns 0, 2 and 3, for example "ssp-virt-rv
			// 1.0.0 Downloadable".
			for (TreeItem item : find(shell(DEPENDENCIES), Tree.class, new ArrayList<>()).get(0).getItems()) {
				dependencies.add(item.getText(0) + " " + item.getText(2) + " " + item.getText(3));
			}
			click(button(shell(DEPENDENCIES), "OK"));
		});
		answerResults(results);
		// Download is enabled again once the install has finished, so these rows show the state
		// after installation.
		on(PackageManagerTest::managerIdle, () -> {
			installed.putAll(rows());
			shell(MANAGER).dispose();
		});
		run(PackManage::show);

		// Row keys are "name version", so splitting on the space and keeping the first part leaves
		// the package name.
		assertEquals(index.keySet(), offered.keySet().stream().map(row -> row.split(" ")[0]).collect(Collectors.toSet()));
		assertEquals("Not installed", offered.get("bsp-qemu-virt-rv 1.0.0"));
		assertEquals("Installed(User)", offered.get("sdk-tiny 1.0.0"));
		assertEquals(List.of("ssp-virt-rv 1.0.0 Downloadable"), dependencies);
		assertEquals(Set.of("Installation successful. bsp-qemu-virt-rv@talvevan@1.0.0",
				"Installation successful. ssp-virt-rv@talvevan@1.0.0"), Set.copyOf(results));
		assertEquals("Installed(User)", installed.get("bsp-qemu-virt-rv 1.0.0"));
		assertEquals("Installed(User)", installed.get("ssp-virt-rv 1.0.0"));
		// Each pair is a package name and its type folder, from which the expected install folder
		// is built.
		for (String[] pack : new String[][] { { "bsp-qemu-virt-rv", Const.BASE_INSTALL_BSP_BATH },
				{ "ssp-virt-rv", Const.BASE_INSTALL_SSP_BATH } }) {
			// The folder is user path, install base, "talvevan", type folder plus name, then
			// version, each ending in a separator, for example ...talvevan/<ssp
			// folder>ssp-virt-rv/1.0.0/.
			String folder = Const.UserPath + Const.BASE_INSTALL_BATH + "talvevan" + File.separator + pack[1] + pack[0]
					+ File.separator + "1.0.0" + File.separator;
			assertTrue(new File(folder, pack[0] + "/npk.yml").isFile(), folder);
			assertEquals(folder, local(pack[0]).getUrl());
			// the archive stays in the cache under its checked MD5
			String md5 = index.get(pack[0]).getMd5();
			// A cached archive passes only if its name starts with the published MD5 and its
			// content hashes to that same MD5.
			assertTrue(Arrays.stream(new File(Const.BASE_ZIP_BATH).listFiles())
					.anyMatch(zip -> zip.getName().startsWith(md5) && md5.equals(ProjectUtils.getMD5(zip.getPath()))));
		}
	}

	@Test
	@Order(2)
	void downloadWhoseMd5DoesNotMatchIsRefused() throws Exception {
		TestPackages.install("sdk-tiny");
		// One zero byte is appended to the served archive, so its content no longer hashes to the
		// MD5 in the index the manager fetched.
		Files.write(new File(served, "packages/app-counter-1.0.0.zip").toPath(), new byte[] { 0 }, StandardOpenOption.APPEND);
		List<String> results = new ArrayList<>();
		on(PackageManagerTest::managerIdle, () -> {
			version("app-counter").setChecked(true);
			click(button(shell(MANAGER), Const.resource.getString("Download")));
		});
		answerResults(results);
		on(PackageManagerTest::managerIdle, () -> shell(MANAGER).dispose());
		run(PackManage::show);

		assertEquals(List.of("The file is incomplete or downloading in the background. Please refresh and try again. "
				+ "app-counter@talvevan@1.0.0"), results);
		assertEquals(null, local("app-counter"));
		String md5 = index.get("app-counter").getMd5();
		assertFalse(Arrays.stream(new File(Const.BASE_ZIP_BATH).list()).anyMatch(zip -> zip.startsWith(md5)));
	}

	@Test
	@Order(3)
	void importPackageRegistersThePackageOfTheSelectedProjectInPlace() throws Exception {
		TestPackages.install("sdk-tiny");
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("pkgproj");
		// The project holds a copy of the app-counter test package; refreshLocal makes the
		// workspace see the copied files.
		project.create(null);
		project.open(null);
		FileUtils.copyDirectory(new File(FileLocator.toFileURL(FrameworkUtil.getBundle(getClass())
				.getEntry("data/packages/app-counter/")).toURI()), project.getLocation().toFile());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		// The project is selected in the Project Explorer before the import command runs, since
		// the command works on that selection.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		((ISetSelectionTarget) window.getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER))
				.selectReveal(new StructuredSelection(project));
		List<String> results = new ArrayList<>();
		answerResults(results);
		on(PackageManagerTest::managerIdle, () -> shell(MANAGER).dispose());
		// Running the command opens the manager; the steps record the result window, then close
		// the manager once it is idle.
		run(() -> {
			try {
				window.getService(IHandlerService.class).executeCommand("org.talvevan.ide.commands.importPackage", null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		assertEquals(List.of("Installation successful. app-counter@talvevan@1.0.0"), results);
		LocalPackageData data = local("app-counter");
		// The package is recorded at the project's own location, not copied into the user path.
		assertEquals(project.getLocation().toString(), data.getUrl());
		assertEquals(-1, data.getPackageYmlFile().getIsUser(), "not the manager's: Remove leaves its folder");
		assertTrue(project.getFile("npk.yml").exists() && project.getFile("src/main.c").exists());
	}

	@Test
	@Order(4)
	void toolVariablesAreSetOnImportRestoredAtStartupAndRemovedWithThePackage() throws Exception {
		// The archive is taken straight from the served folder, so no download is involved.
		String zip = new File(served, "packages/tool-hello-1.0.0.zip").getPath();
		List<Integer> kinds = new ArrayList<>();
		// Once the manager is idle, the check and the import are called directly, without the file
		// dialog.
		on(PackageManagerTest::managerIdle, () -> {
			// what Import does with the zip file chosen in its file dialog
			PackManage<?> manager = (PackManage<?>) shell(MANAGER);
			try {
				kinds.add(manager.zipChecker(zip));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			manager.importPackage(1, zip);
		});
		answerResults(new ArrayList<>());
		on(PackageManagerTest::managerIdle, () -> shell(MANAGER).dispose());
		run(PackManage::show);

		assertEquals(List.of(2), kinds, "an NPK package");
		// Expected executable path: install base, "talvevan", the tool type folder, then
		// tool-hello/1.0.0/tool-hello/bin/tool-hello.
		String program = new File(Const.UserPath + Const.BASE_INSTALL_BATH + "talvevan" + File.separator
				+ Const.BASE_INSTALL_TOOL_BATH + "tool-hello/1.0.0/tool-hello/bin/tool-hello").getPath();
		IStringVariableManager variables = VariablesPlugin.getDefault().getStringVariableManager();
		// Both variables together must rebuild the path to the program.
		assertEquals(program, variables.performStringSubstitution("${tool-hello_path}/${tool-hello_executable}"));
		// a workspace that has not seen the variables: the startup sets them from the stored file
		variables.removeVariables(new IValueVariable[] { variables.getValueVariable("tool-hello_path"),
				variables.getValueVariable("tool-hello_executable") });
		// After the variables are removed from the manager, the startup alone must set them again.
		new VariableInit().earlyStartup();
		assertEquals(program, variables.performStringSubstitution("${tool-hello_path}/${tool-hello_executable}"));

		// Remove in the manager takes both variables of the package, also from the stored file; another tool's stay
		IValueVariable[] other = { variables.newValueVariable("other-tool_path", null, false, "/opt/other-tool/bin"),
				variables.newValueVariable("other-tool_executable", null, false, "other-tool") };
		variables.addVariables(other);
		on(PackageManagerTest::managerIdle, () -> {
			version("tool-hello").setChecked(true);
			click(button(shell(MANAGER), Const.resource.getString("Remove")));
		});
		// Remove asks for confirmation in a message box, which is answered Yes.
		on(() -> MessageBoxes.open(Display.getCurrent()) != null,
				() -> MessageBoxes.answer(MessageBoxes.open(Display.getCurrent()), SWT.YES));
		on(PackageManagerTest::managerIdle, () -> shell(MANAGER).dispose());
		run(PackManage::show);
		// Running the startup again after Remove shows that the stored file no longer holds
		// tool-hello's variables.
		new VariableInit().earlyStartup();
		try {
			assertEquals(null, variables.getValueVariable("tool-hello_path"));
			assertEquals(null, variables.getValueVariable("tool-hello_executable"));
			assertEquals("/opt/other-tool/bin/other-tool", variables.performStringSubstitution("${other-tool_path}/${other-tool_executable}"));
		} finally {
			// The other tool's variables are removed even when an assertion fails.
			variables.removeVariables(other);
		}
	}

	@Test
	@Order(5)
	void pathsPageMovesTheUserPath() throws Exception {
		File moved = Files.createTempDirectory("moved").toFile();
		// With blocking turned off, open returns at once and the test stays on the same thread to
		// fill the page.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell(), Const.resource.getString("Package_Yml_Manage_Path_Page_ID"), null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// the global path, then the user path
		List<Text> paths = find((Composite) ((IPreferencePage) dialog.getSelectedPage()).getControl(), Text.class, new ArrayList<>());
		// Index 1 is the user path, following the order noted above.
		paths.get(1).setText(moved.getPath());
		// The OK button is the one whose data is OK_ID; a Selection event on it goes through the
		// dialog's normal OK handling, which stores the page.
		find(dialog.getShell(), Button.class, new ArrayList<>()).stream()
				.filter(b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());

		try {
			assertEquals(moved.getPath(), Const.UserPath);
			// The stored value is checked as well as Const.UserPath, since the next start reads
			// the stored value.
			assertEquals(moved.getPath(), PackageYmlManagePathPage.getPath("User path"), "what the next start reads");
			// Storing the path creates the install base folder under the new user path.
			assertTrue(new File(moved, Const.BASE_INSTALL_BATH).isDirectory());
		} finally {
			FileUtils.deleteDirectory(moved);
		}
	}

	@Test
	@Order(6)
	void downloadFromAServerWithoutRangesGetsTheWholeFile() throws Exception {
		// The 100,000 bytes follow a pattern that does not repeat in step with the buffer, so a
		// shifted, repeated or partial copy fails the array comparison.
		byte[] body = new byte[100_000];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 31 + i / 256);
		}
		// answers every GET with the whole file (200), whatever Range it asks for
		HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		whole.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		whole.setExecutor(Executors.newCachedThreadPool());
		whole.start();
		// The download is expected under the zip cache with the name passed as its second
		// argument, so the cache folder is created first.
		File file = new File(Const.BASE_ZIP_BATH + "whole.zip");
		file.getParentFile().mkdirs();
		try {
			DownloadUtils.setIsGoOn(true);
			// The download must report success and leave a file equal to the body byte for byte.
			assertTrue(new DownloadUtils(null, "http://127.0.0.1:" + whole.getAddress().getPort() + "/whole.zip", "whole.zip", "whole")
					.executeDownLoad());
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		} finally {
			whole.stop(0);
			file.delete();
		}
	}

	/**
	 * Steps run first in, first out: a step's check is looked at only after every step before it
	 * has been taken.
	 */
	private void on(BooleanSupplier ready, Runnable action) {
		steps.add(new Object[] { ready, action });
	}

	/** Records the rows of the installation result ("description resource") and presses OK. */
	private void answerResults(List<String> results) {
		on(() -> shell(RESULTS) != null, () -> {
			for (TableItem item : find(shell(RESULTS), Table.class, new ArrayList<>()).get(0).getItems()) {
				results.add(item.getText(0) + " " + item.getText(1));
			}
			click(button(shell(RESULTS), "OK"));
		});
	}

	/**
	 * Runs start (which may hold its own event loop until the manager closes) while the steps are
	 * taken as they become ready, and waits until all are taken.
	 */
	private void run(Runnable start) {
		// The workbench shell is captured so that the timeout path can close every other window
		// without closing the workbench.
		Display display = Display.getCurrent();
		Shell workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Because the timer fires from the display's event loop, steps are taken even while start
		// is blocked inside the manager's own loop.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				// With no steps left the timer is not set again, which ends the chain.
				if (steps.isEmpty()) {
					return;
				}
				// The timer is set again before the action runs, so an action that opens a
				// blocking window does not stop later steps from being checked.
				display.timerExec(100, this);
				if (System.currentTimeMillis() > deadline) {
					// a window left open would hold the manager's loop
					Arrays.stream(display.getShells()).filter(shell -> shell != workbench).forEach(Shell::dispose);
					return;
				}
				Object[] step = steps.peek();
				// Only the head step is checked; if its check is false, it waits for the next
				// tick.
				if (((BooleanSupplier) step[0]).getAsBoolean()) {
					steps.poll();
					((Runnable) step[1]).run();
				}
			}
		});
		// If start returns before the steps are done, as when a command returns at once, the loop
		// below keeps the events flowing.
		start.run();
		while (!steps.isEmpty()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out with " + steps.size() + " steps left");
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Also fails a run whose steps finished only after the deadline.
		assertTrue(System.currentTimeMillis() < deadline, "timed out");
	}

	/**
	 * Returns the first visible, undisposed window whose title starts with the given text, or null
	 * if there is none.
	 */
	private static Shell shell(String title) {
		return Arrays.stream(Display.getCurrent().getShells())
				.filter(shell -> !shell.isDisposed() && shell.isVisible() && shell.getText().startsWith(title)).findFirst()
				.orElse(null);
	}

	/** The manager is open and waits for the user (nothing is being installed). */
	private static boolean managerIdle() {
		Shell manager = shell(MANAGER);
		// Null when the manager is closed or has no Download button, so false in both cases.
		Button download = manager == null ? null : button(manager, Const.resource.getString("Download"));
		return download != null && download.isEnabled();
	}

	private static Button button(Shell shell, String text) {
		return find(shell, Button.class, new ArrayList<>()).stream().filter(b -> b.getText().equals(text)).findFirst()
				.orElse(null);
	}

	/** The manager's buttons act on the mouse, some when it is pressed, some when it is let go. */
	private static void click(Button button) {
		// Mouse button 1 is sent as a press and then a release; the release is skipped if the
		// press has already disposed the button, for example by closing its window.
		Event event = new Event();
		event.button = 1;
		button.notifyListeners(SWT.MouseDown, event);
		if (!button.isDisposed()) {
			button.notifyListeners(SWT.MouseUp, event);
		}
	}

	/** The version rows of the manager's tree (type > owner > name > version): "name version" to status. */
	private static Map<String, String> rows() {
		// Example: a version item "1.0.0" under the name item "sdk-tiny" with status
		// "Installed(User)" in column 2 gives "sdk-tiny 1.0.0" → "Installed(User)"; a name with
		// two versions gives two rows.
		Map<String, String> rows = new TreeMap<>();
		for (TreeItem version : versions()) {
			rows.put(version.getParentItem().getText() + " " + version.getText(0), version.getText(2));
		}
		return rows;
	}

	private static TreeItem version(String name) {
		// Returns the first version row under that name; throws if the name has none.
		return versions().stream().filter(v -> v.getParentItem().getText().equals(name)).findFirst().orElseThrow();
	}

	private static List<TreeItem> versions() {
		List<TreeItem> versions = new ArrayList<>();
		// Walks exactly four levels, from type to owner to name to version; items at any other
		// depth are not collected.
		for (TreeItem type : find(shell(MANAGER), Tree.class, new ArrayList<>()).get(0).getItems()) {
			for (TreeItem owner : type.getItems()) {
				for (TreeItem name : owner.getItems()) {
					versions.addAll(Arrays.asList(name.getItems()));
				}
			}
		}
		return versions;
	}

	/** The installed package of that name in the manager's local list, or null. */
	private static LocalPackageData local(String name) {
		// The local list is read from disk on every call, so it shows whatever the manager last
		// wrote.
		return PackageUtils.readFile(Const.LOCAL_JSON_DATA_PATH, LocalPackageData.class).stream()
				.filter(data -> name.equals(data.getName())).findFirst().orElse(null);
	}
}
