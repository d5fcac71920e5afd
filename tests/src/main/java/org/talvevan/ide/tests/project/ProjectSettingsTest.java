/*
 * Drives the Project Settings editor through SWT on the UI thread. Projects are made with the
 * createproject application and opened from the Project Explorer node or by openSettings. Controls
 * are located by their data key, changed, saved, and checked in the managed build options, the
 * .cproject, the launch file and the .nuproject settings file. A timer armed before each test
 * answers every message box so modal boxes never block, and it records their texts in answered for
 * assertions; closeEditors stops it after each test. waitFor pumps the event loop so asynchronous
 * UI and background work can finish, and further tests cover the weekly extension data refresh
 * against a local HTTP server, the extension selector, the configuration switch prompt, and the
 * workspace and library settings files.
 */
package org.talvevan.ide.tests.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceFilterDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;
import org.talvevan.ide.importHandler.DebugInfoContentProvider;
import org.talvevan.ide.importHandler.ExtensionSelectorDialog;
import org.talvevan.ide.importHandler.ProjectEditor;
import org.talvevan.ide.importHandler.SettingModel;
import org.talvevan.ide.startup.ExtensionDataStartup;
import org.talvevan.ide.stubs.server.StaticFileServer;
import org.talvevan.ide.tests.MessageBoxes;
import org.talvevan.ide.tests.binaryanalyzer.BinaryAnalyzerTest;
import org.talvevan.ide.util.BaseProperties;
import org.talvevan.ide.util.Const;

import com.sun.net.httpserver.HttpServer;

/**
 * The Project Settings editor of a project made from the test packages shows and saves its
 * options; the workspace and library settings files; the weekly extension data refresh
 * that the extension selector reads.
 */
public class ProjectSettingsTest {

	/**
	 * Resolved once when the class loads, so the class must be loaded on the UI thread while a
	 * workbench window is active.
	 */
	private static final IWorkbenchPage PAGE = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	private static final String OPTION = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.";
	/**
	 * Every project the tests create; deleteProjects removes them all after the last test,
	 * including settingsLib, which is not made by project().
	 */
	private static final List<String> PROJECTS = List.of("settingsSave", "settingsFloat", "settingsExtensions", "settingsLib",
			"settingsCore", "settingsConfiguration");

	/** The texts of the message boxes answered so far. */
	private final List<String> answered = new ArrayList<>();
	/**
	 * Set by answerMessageBoxes and cleared by closeEditors; once it is false the answering timer
	 * stops rescheduling itself.
	 */
	private boolean answering;
	/** The answer to a Yes/No box. */
	private int yesOrNo = SWT.YES;

	/** Answers every message box the editor opens ("Saved.") with its first button. */
	@BeforeEach
	void answerMessageBoxes() {
		// the editors are shown, not the welcome page or a view that an earlier test maximized
		PlatformUI.getWorkbench().getIntroManager().closeIntro(PlatformUI.getWorkbench().getIntroManager().getIntro());
		// A view left maximized by an earlier test would hide the editor area, so every maximized
		// view is restored.
		for (IViewReference view : PAGE.getViewReferences()) {
			if (PAGE.getPartState(view) == IWorkbenchPage.STATE_MAXIMIZED) {
				PAGE.setPartState(view, IWorkbenchPage.STATE_RESTORED);
			}
		}
		answering = true;
		Display display = Display.getCurrent();
		// Polls every 100 ms. SWT timers also fire inside the nested event loop that an open modal
		// box runs, which is how a box opened during a save gets answered while the save call is
		// still waiting.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				if (answering) {
					display.timerExec(100, this);
					MessageBox box = MessageBoxes.open(display);
					if (box != null) {
						answered.add(box.getMessage());
						// A box that has a Yes button gets the test's yesOrNo choice; any other
						// box gets OK.
						MessageBoxes.answer(box, (box.getStyle() & SWT.YES) != 0 ? yesOrNo : SWT.OK);
					}
				}
			}
		});
	}

	@AfterEach
	void closeEditors() {
		// The condition never holds, so this pumps events for the full 300 ms, letting pending
		// timers and async work, including a last box, finish before answering stops.
		waitFor(() -> false, 300);
		answering = false;
		// false closes without prompting, discarding any unsaved edits.
		PAGE.closeAllEditors(false);
	}

	@AfterAll
	static void deleteProjects() throws Exception {
		for (String name : PROJECTS) {
			// The first true also deletes the project's files on disk; the second forces deletion
			// of resources that are out of sync.
			ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(true, true, null);
		}
	}

	/** A RISC-V project from the test packages, made by the createproject application. */
	private static IProject project(String name) throws Exception {
		// Every settings project uses the same RISC-V QEMU board and counter example, so they
		// start from identical settings.
		CreateProjectApplicationTest.run("--name", name, "--board", "qemu-virt-rv", "--example", "app-counter");
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/** Runs the event loop until the condition holds or the time is up. */
	private static boolean waitFor(BooleanSupplier condition, long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		// Each pass dispatches one event. When none is queued, a 50 ms no-op timer guarantees that
		// sleep wakes again to recheck the condition and the deadline.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		// Re-evaluated on return, so a condition that became true exactly at the deadline still
		// reports true.
		return condition.getAsBoolean();
	}

	/** The control of the open editor that carries this key as its data (the editor's map key). */
	private static <T extends Control> T control(Class<T> type, Object data) {
		// found is filled from inside the repeatedly run condition; peek before findFirst adds
		// only the first match, and the condition stops being polled once it holds, so found gets
		// one element.
		List<T> found = new ArrayList<>();
		waitFor(() -> BinaryAnalyzerTest.find(PAGE.getWorkbenchWindow().getShell(), type, new ArrayList<>()).stream()
				.filter(c -> data.equals(c.getData())).peek(found::add).findFirst().isPresent(), 5000);
		// orElseThrow fails the test when no control with this key appears within 5 seconds.
		return found.stream().findFirst().orElseThrow();
	}

	private static void select(Combo combo, String prefix) {
		// Items are matched by prefix, so callers pass names such as "NX900 " with a trailing
		// space to match only that name and not a longer one beginning with it.
		combo.select(Arrays.stream(combo.getItems()).filter(i -> i.startsWith(prefix)).findFirst()
				.map(i -> combo.indexOf(i)).orElseThrow());
		// Combo.select sends no Selection event, so the event is sent by hand for the editor's
		// listeners to react as they would to a user's choice.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static String read(IProject project, String file) throws Exception {
		return Files.readString(project.getLocation().append(file).toFile().toPath());
	}

	/**
	 * Searches the tool chain first, then each tool in order, returning the value from the first
	 * holder that defines the id, or null when none does.
	 */
	private static Object value(IProject project, String option) {
		IConfiguration debug = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		if (debug.getToolChain().getOption(OPTION + option) != null) {
			return debug.getToolChain().getOption(OPTION + option).getValue();
		}
		for (ITool tool : debug.getTools()) {
			if (tool.getOption(OPTION + option) != null) {
				return tool.getOption(OPTION + option).getValue();
			}
		}
		return null;
	}

	/** Opens the project's settings as a double click on its Project Settings node does. */
	/**
	 * Presses the open editor's Select... button; once the extension selector shows, act works in
	 * it and its OK is pressed.
	 */
	private static void selectInExtensionSelector(Consumer<Shell> act) {
		// The selector is modal, so this timer must be armed before the button press. The press
		// blocks in the dialog's loop, and the timer, polling every 500 ms inside that loop, finds
		// the dialog, runs act and presses OK, which lets the press return.
		Display display = Display.getCurrent();
		display.timerExec(500, new Runnable() {
			@Override
			public void run() {
				// The dialog's shell is recognized by its data being the ExtensionSelectorDialog,
				// and it must already be visible.
				Shell shell = Arrays.stream(display.getShells())
						.filter(s -> s.isVisible() && s.getData() instanceof ExtensionSelectorDialog).findFirst().orElse(null);
				if (shell == null) {
					display.timerExec(500, this);
					return;
				}
				act.accept(shell);
				BinaryAnalyzerTest.find(shell, Button.class, new ArrayList<>()).stream()
						.filter(b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())).findFirst().orElseThrow()
						.notifyListeners(SWT.Selection, new Event());
			}
		});
		// Pressing Select... in the main window's editor opens the selector that the timer above
		// waits for.
		BinaryAnalyzerTest.find(PAGE.getWorkbenchWindow().getShell(), Button.class, new ArrayList<>()).stream()
				.filter(b -> b.getText().equals("Select...")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
	}

	private static ProjectEditor openFromProjectExplorer(IProject project) throws Exception {
		CommonNavigator explorer = (CommonNavigator) PAGE.showView(IPageLayout.ID_PROJECT_EXPLORER);
		TreeItem[] item = new TreeItem[1];
		// Expansion is retried on each poll because the project's children may show only after the
		// navigator has loaded its content; item is a one-element array so the lambda can hand the
		// node back.
		assertTrue(waitFor(() -> {
			explorer.getCommonViewer().expandToLevel(project, 1);
			item[0] = Arrays.stream(explorer.getCommonViewer().getTree().getItems()).filter(i -> project.equals(i.getData()))
					.flatMap(i -> Arrays.stream(i.getItems())).filter(i -> i.getData() instanceof SettingModel).findFirst()
					.orElse(null);
			return item[0] != null;
		}, 10000));
		TreeItem node = item[0];
		// The node's data must equal a SettingModel of this project, which the editor's opening
		// relies on.
		assertEquals(new SettingModel(project), node.getData());
		assertEquals("Project Settings", node.getText());
		explorer.getCommonViewer().getTree().setSelection(node);
		// The selected node is double-clicked to open the editor; the active editor afterwards
		// must be a ProjectEditor.
		explorer.getCommonViewer().getTree().notifyListeners(SWT.MouseDoubleClick, new Event());
		return assertInstanceOf(ProjectEditor.class, PAGE.getActiveEditor());
	}

	@Test
	void savingChangesTheBuildOptionsTheLaunchAndTheSettingsAndReopeningShowsThem() throws Exception {
		IProject project = project("settingsSave");
		ProjectEditor editor = openFromProjectExplorer(project);
		assertEquals("settingsSave/Project Settings", editor.getTitle());
		// A fresh project shows the RV32IMAC core with its ARCH and ABI, and size optimization.
		Combo core = control(Combo.class, "Core");
		assertEquals("RV32IMAC Core(ARCH=rv32imac,ABI=ilp32)", core.getText());
		assertEquals("rv32imac", control(Text.class, "ARCH").getText());
		assertEquals("ilp32", control(Text.class, "ABI").getText());
		assertEquals("Optimize size (-Os)", control(Combo.class, "Optimization Level").getText());
		// a file without SDK settings gets those of each build configuration on the first open
		String settings = read(project, "settingsSave.nuproject");
		assertTrue(settings.contains("SDK_CONFIG: \n") && settings.contains("   Debug: \n") && settings.contains("   Release: \n")
				&& settings.contains("      arch: rv32imac\n") && settings.contains("NPK_PACKS: \n"), settings);
		assertFalse(editor.isDirty());

		// Choosing the NX900 core refills ARCH and ABI with rv64imac and lp64 before anything is
		// saved.
		select(core, "NX900 ");
		assertEquals("rv64imac", control(Text.class, "ARCH").getText());
		assertEquals("lp64", control(Text.class, "ABI").getText());
		select(control(Combo.class, "Optimization Level"), "Optimize more (-O2)");
		assertTrue(editor.isDirty());
		// false saves without a confirmation prompt; the editor then reports "Saved." in a box
		// that the answering timer closes and records.
		PAGE.saveEditor(editor, false);
		assertFalse(editor.isDirty());
		assertTrue(waitFor(() -> answered.contains("Saved."), 5000), answered.toString());

		assertEquals(OPTION + "target.arch.rv64i", value(project, "target.isa.base"));
		assertEquals(OPTION + "abi.integer.lp64", value(project, "target.abi.integer"));
		assertEquals(OPTION + "optimization.level.more", value(project, "optimization.level"));
		// The tune option follows the chosen core, not the ARCH string.
		assertEquals(OPTION + "target.tune.n900series", value(project, "target.tune"));
		assertEquals(OPTION + "target.codemodel.any", value(project, "target.codemodel"));
		// The core define now carries the core name NX900 rather than an arch string.
		assertTrue(((List<?>) value(project, "c.compiler.defs")).contains("__IDE_RV_CORE=NX900"));
		String cproject = read(project, ".cproject");
		assertTrue(cproject.contains("value=\"" + OPTION + "target.arch.rv64i\"")
				&& cproject.contains("value=\"" + OPTION + "optimization.level.more\""));
		// The save also rewrites the QEMU launch: core name, the 64-bit QEMU binary and the GDB
		// arch command.
		String launch = read(project, "settingsSave_debug_qemu.launch");
		assertTrue(launch.contains("key=\"org.talvevan.debug.gdbjtag.qemu.gdbCoreName\" value=\"NX900\"")
				&& launch.contains("value=\"qemu-system-riscv64\"") && launch.contains("set arch riscv:rv64"), launch);
		settings = read(project, "settingsSave.nuproject");
		assertTrue(settings.contains("      core: NX900\n") && settings.contains("      arch: rv64imac\n")
				&& settings.contains("      optlevel: more\n"), settings);

		PAGE.closeEditor(editor, false);
		// Reopening by openSettings must show the saved core and level, read back from the
		// project.
		DebugInfoContentProvider.openSettings(project);
		assertInstanceOf(ProjectEditor.class, PAGE.getActiveEditor());
		assertEquals("NX900 Core(ARCH=rv64imac,ABI=lp64)", control(Combo.class, "Core").getText());
		assertEquals("Optimize more (-O2)", control(Combo.class, "Optimization Level").getText());
	}

	@Test
	void theArchAbiAndExtensionsOfTheSaveMapToTheIsaAndAbiOptions() throws Exception {
		IProject project = project("settingsFloat");
		ProjectEditor editor = openFromProjectExplorer(project);
		// N300FD gives rv32imafdc; the typed "_zba" is appended, which gives the ARCH asserted
		// below.
		select(control(Combo.class, "Core"), "N300FD ");
		// Text.setText sends a Modify event, which is enough for the editor to recompute ARCH.
		control(Text.class, "Other extensions").setText("_zba");
		assertEquals("rv32imafdc_zba", control(Text.class, "ARCH").getText());
		control(Text.class, "Extra C Flags").setText("-fno-common");
		PAGE.saveEditor(editor, false);
		// the extensions are cut from the ARCH; its letters set the base, floating point and flags
		assertEquals(OPTION + "target.arch.rv32i", value(project, "target.isa.base"));
		// The f and d letters select double precision floating point, and the ABI's floating point
		// part becomes double too.
		assertEquals(OPTION + "isa.fp.double", value(project, "target.isa.fp"));
		assertEquals(List.of(true, true, true), List.of(value(project, "target.isa.multiply"),
				value(project, "target.isa.atomic"), value(project, "target.isa.compressed")));
		assertEquals("_zba", value(project, "target.isa.extensions"));
		assertEquals(OPTION + "abi.integer.ilp32", value(project, "target.abi.integer"));
		assertEquals(OPTION + "abi.fp.double", value(project, "target.abi.fp"));
		assertEquals(OPTION + "target.tune.n300series", value(project, "target.tune"));
		// Extra C Flags ends up in the compiler's other option.
		assertEquals("-fno-common", value(project, "c.compiler.other"));
		// a download mode is written into define lists that hold none
		assertArrayEquals(new String[] { "DOWNLOAD_MODE=DOWNLOAD_MODE_FLASH", "DOWNLOAD_MODE_STRING=\\\"FLASH\\\"", "VECTOR_TABLE_REMAPPED" },
				BaseProperties.makeCCompilerDefs(new String[] { "FLASH", "DOWNLOAD_MODE=DOWNLOAD_MODE_FLASH", "ld/flash.ld",
						"DOWNLOAD_MODE_STRING=\\\"FLASH\\\"" }, null));
	}

	@Test
	void theExtensionDataIsRefreshedAtMostWeeklyAndTheSelectorListsIt() throws Exception {
		// The cache lives under the user's home directory, so this test changes real files there
		// and deletes the data file at its end.
		File cache = new File(System.getProperty("user.home"), "vendor-pack-v2/CFGs");
		File data = new File(cache, "riscv_extensions.json");
		File lastCheck = new File(cache, "ext_last_check.txt");
		File served = Files.createTempDirectory("extensions").toFile();
		String bundled = new String(FrameworkUtil.getBundle(ProjectEditor.class).getEntry("resources/riscv_extensions.json")
				.openStream().readAllBytes());
		// Inserts one entry, Xserved depending on zicsr, at the head of the extensions array, so
		// the refreshed file differs from the bundled one and can be recognized in the selector.
		String refreshed = bundled.replace("\"extensions\": [", "\"extensions\": [\n\t\t{\"name\": \"Xserved\", "
				+ "\"description\": \"Served with the refreshed data\", \"webCategory\": \"integer\", \"dependencies\": [\"zicsr\"]},");
		Files.writeString(new File(served, "studio-extension.html").toPath(), refreshed);
		// Port 0 lets the server pick a free port, read back below through getAddress.
		HttpServer server = StaticFileServer.start(served, 0);
		try {
			// With no data and no record of a check, a refresh is due.
			data.delete();
			lastCheck.delete();
			// due, but the server is unreachable: the check is recorded and the shipped data stays
			int closed;
			// A port bound and released at once has no listener for the moment the test uses it,
			// so the fetch fails to connect.
			try (ServerSocket socket = new ServerSocket(0)) {
				closed = socket.getLocalPort();
			}
			System.setProperty("talvevan.server", "http://127.0.0.1:" + closed);
			new ExtensionDataStartup().earlyStartup();
			// lastCheck appearing while data stays absent shows that a failed fetch still records
			// the check.
			assertTrue(waitFor(lastCheck::exists, 20000));
			assertFalse(data.exists());
			// checked less than a week ago: nothing is fetched
			System.setProperty("talvevan.server", "http://127.0.0.1:" + server.getAddress().getPort());
			new ExtensionDataStartup().earlyStartup();
			// Pumps for a full second so a fetch, if one were started, would have time to land.
			waitFor(() -> false, 1000);
			assertFalse(data.exists());
			// a week later the served data lands in the cache
			Files.writeString(lastCheck.toPath(), String.valueOf(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
			new ExtensionDataStartup().earlyStartup();
			// Waiting on the length as well avoids reading the file while it is still being
			// written.
			assertTrue(waitFor(() -> data.exists() && data.length() == refreshed.length(), 20000));
			assertEquals(refreshed, Files.readString(data.toPath()));
		} finally {
			// Stops the server and clears the property even when an assertion fails, so later
			// tests do not reach the local address.
			server.stop(0);
			System.clearProperty("talvevan.server");
		}

		// Select... lists the served extension, usable once its dependency is ticked
		IProject project = project("settingsExtensions");
		openFromProjectExplorer(project);
		List<String> seen = new ArrayList<>();
		// The lambda runs inside the selector's modal loop; seen carries its observations out to
		// the assertion that follows.
		selectInExtensionSelector(shell -> {
			List<Button> buttons = BinaryAnalyzerTest.find(shell, Button.class, new ArrayList<>());
			Button xserved = buttons.stream().filter(b -> b.getText().equals("Xserved")).findFirst().orElseThrow();
			seen.add("enabled before zicsr: " + xserved.isEnabled());
			// Zicsr is ticked first because Xserved stays disabled until its dependency is
			// selected.
			for (String name : List.of("Zicsr", "Xserved")) {
				Button check = buttons.stream().filter(b -> b.getText().equals(name)).findFirst().orElseThrow();
				check.setSelection(true);
				check.notifyListeners(SWT.Selection, new Event());
			}
			seen.add("enabled after zicsr: " + xserved.isEnabled());
		});
		assertEquals(List.of("enabled before zicsr: false", "enabled after zicsr: true"), seen);
		// The chosen extensions are joined in lower case with leading underscores and appended to
		// the core's ARCH.
		assertEquals("_zicsr_xserved", control(Text.class, "Other extensions").getText());
		assertEquals("rv32imac_zicsr_xserved", control(Text.class, "ARCH").getText());
		// Removes the refreshed cache so later runs start from the bundled data again.
		data.delete();
	}

	@Test
	void theCoreChosenInTheExtensionSelectorBecomesTheProjectsCore() throws Exception {
		IProject project = project("settingsCore");
		openFromProjectExplorer(project);
		// The series combo is the one whose first item is "All Series"; choosing N300FD there is
		// carried back into the editor's Core combo when OK is pressed.
		selectInExtensionSelector(shell -> select(BinaryAnalyzerTest.find(shell, Combo.class, new ArrayList<>()).stream()
				.filter(c -> c.indexOf("All Series") == 0).findFirst().orElseThrow(), "N300FD "));
		assertTrue(control(Combo.class, "Core").getText().startsWith("N300FD "), control(Combo.class, "Core").getText());
	}

	@Test
	void answeringNoToASwitchOfConfigurationKeepsTheConfigurationTheFieldsShow() throws Exception {
		ProjectEditor editor = openFromProjectExplorer(project("settingsConfiguration"));
		// The configuration combo has no data key for control to find, so it is read from the
		// editor's private field.
		Field field = ProjectEditor.class.getDeclaredField("styleConfigurationList");
		field.setAccessible(true);
		Combo configuration = (Combo) field.get(editor);
		String first = configuration.getText();
		String second = Arrays.stream(configuration.getItems()).filter(i -> !i.equals(first)).findFirst().orElseThrow();
		// without unsaved edits the switch is made at once
		select(configuration, second);
		control(Text.class, "Extra C Flags").setText("-fno-common");
		assertTrue(editor.isDirty());
		// From here on, Yes/No boxes are answered No.
		yesOrNo = SWT.NO;
		select(configuration, first);
		// The prompt's text comes from the Tip_switch_build resource; answering No leaves the
		// combo, and the fields, on the second configuration.
		assertTrue(answered.contains(Const.resource.getString("Tip_switch_build")), answered.toString());
		assertEquals(second, configuration.getText());
	}

	@Test
	void theWorkspaceHasItsSettingsFileAndANewLibraryProjectGetsOne() throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The workspace settings file may be written by background work, so this waits up to 20
		// seconds for it.
		assertTrue(waitFor(() -> new File(workspace.getRoot().getLocation().toFile(), "work.nuworkspace").exists(), 20000));
		// a library project as a project wizard makes one, in one workspace operation
		IProject project = workspace.getRoot().getProject("settingsLib");
		// Creating, opening and making the managed project inside one workspace.run batches the
		// resource changes into one notification, as a project wizard does.
		workspace.run(monitor -> {
			project.create(null);
			project.open(null);
			ManagedBuildManager.createManagedProject(project,
					ManagedBuildManager.getExtensionProjectType("ilg.gnumcueclipse.managedbuild.cross.riscv.target.lib"));
			ManagedBuildManager.saveBuildInfo(project, true);
		}, null);
		// the settings file is written and the project hides it behind its Project Settings node
		assertTrue(waitFor(() -> {
			try {
				return project.getFilters().length == 1;
			} catch (Exception e) {
				return false;
			}
		}, 20000));
		assertTrue(project.getLocation().append("settingsLib.nuproject").toFile().exists());
		IResourceFilterDescription filter = project.getFilters()[0];
		// The filter hides the settings file by a name match on *.nuproject, and the file itself
		// still exists on disk.
		assertEquals("1.0-name-matches-false-false-*.nuproject", filter.getFileInfoMatcherDescription().getArguments());
	}
}
