/*
 * Tests the welcome intro page: each link runs one action class of the welcome bundle, and the
 * tests check what each action opens. links() shows the intro and maps each link's "class"
 * parameter to its URL. click() runs a link's URL as a click does. clickAndAnswer() first
 * schedules a polling timer that hands the first window of a given type to a callback, and only
 * then clicks, because the click blocks in that window's modal loop until the callback ends it.
 * Results opened outside the IDE are caught by recordOpened(), which makes the user's default
 * applications append each opened target to a file that firstLine() reads.
 */
package org.talvevan.ide.tests.welcome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talvevan.ide.tests.binaryanalyzer.BinaryAnalyzerTest.find;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.embedcdt.internal.managedbuild.cross.riscv.core.Activator;
import org.eclipse.embedcdt.managedbuild.cross.riscv.core.ToolchainDefinition;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.ui.internal.ide.ChooseWorkspaceDialog;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.internal.intro.impl.model.AbstractIntroElement;
import org.eclipse.ui.internal.intro.impl.model.IntroLink;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.config.CustomizableIntroPart;
import org.eclipse.ui.intro.config.IIntroAction;
import org.eclipse.ui.intro.config.IIntroURL;
import org.eclipse.ui.intro.config.IntroURLFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.talvevan.ide.pack.ui.PackManage;
import org.talvevan.ide.tests.TestPackages;

/** W1–W5: the welcome page's links run the welcome bundle's actions through the platform's intro. */
@SuppressWarnings("restriction")
public class WelcomeTest {

	/**
	 * Id of the welcome bundle, whose handler package holds the actions and which the links name
	 * as pluginId.
	 */
	private static final String BUNDLE = "org.talvevan.ide.tools.welcome";

	@AfterAll
	static void closeWelcome() {
		// Closes the intro that links() opened, once after all tests.
		IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
		intro.closeIntro(intro.getIntro());
	}

	@BeforeEach
	void activateWindow() {
		// the actions parent their dialogs on the active window: the window manager activates it (none under Xvfb)
		PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().notifyListeners(SWT.Activate, new Event());
	}

	/** The links of the welcome page that Help > Welcome shows, by the class of the action they run. */
	private static Map<String, String> links() {
		// showIntro returns the intro part; its type is checked so that the intro model read below
		// is the configured one.
		assertInstanceOf(CustomizableIntroPart.class, PlatformUI.getWorkbench().getIntroManager()
				.showIntro(PlatformUI.getWorkbench().getWorkbenchWindows()[0], false));
		// Keyed by the link's "class" parameter, for example handler.OpenLink, and sorted so it
		// can be compared with the sorted set of action classes.
		Map<String, String> links = new TreeMap<>();
		for (Object link : IntroPlugin.getDefault().getIntroModelRoot().getHomePage()
				.getChildrenOfType(AbstractIntroElement.LINK)) {
			String url = ((IntroLink) link).getUrl();
			links.put(IntroURLFactory.createIntroURL(url).getParameter("class"), url);
		}
		return links;
	}

	/** Runs a link of the welcome page as a click on it does. */
	private static void click(String action) {
		// The URL is the one the page holds for the action; execute() reports whether the intro
		// ran it.
		assertTrue(IntroURLFactory.createIntroURL(links().get("handler." + action)).execute());
	}

	/** Runs the link; the first shell (or its dialog) of the type that opens meanwhile goes to the answer. */
	private static <T> void clickAndAnswer(String action, Class<T> type, Consumer<T> answer) {
		Display display = Display.getCurrent();
		// Shared between the timer and the click: the timer stops rescheduling once it has
		// answered or once the click has returned.
		AtomicBoolean waiting = new AtomicBoolean(true);
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// Some windows are Shell subclasses themselves (PackManage), while JFace
					// dialogs are found through the shell's data.
					Object opened = type.isInstance(shell) ? shell : shell.getData();
					if (waiting.get() && type.isInstance(opened)) {
						waiting.set(false);
						answer.accept(type.cast(opened));
						return;
					}
				}
				if (waiting.get()) {
					display.timerExec(100, this);
				}
			}
		});
		try {
			click(action);
		} finally {
			// If the click returns or throws before the window appears, this ends the polling
			// chain so it does not act during a later test.
			waiting.set(false);
		}
	}

	private static void pressOk(Shell shell) {
		for (Button button : find(shell, Button.class, new ArrayList<>())) {
			// Every button whose data is the OK id is pressed, not only the first.
			if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData())) {
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	/** Waits, dispatching events, until the file holds a line; the line, the file deleted. */
	public static String firstLine(Path file) throws Exception {
		// Deadline of 20 seconds per call.
		long end = System.currentTimeMillis() + 20000;
		// The file may not exist yet, or exist still empty while the script writes it.
		while (!Files.exists(file) || Files.readAllLines(file).isEmpty()) {
			assertTrue(System.currentTimeMillis() < end, "nothing reached " + file);
			// Pending events are drained between checks so that the launches run.
			while (Display.getCurrent().readAndDispatch()) {
				// the launches run meanwhile
			}
			Thread.sleep(100);
		}
		String line = Files.readAllLines(file).get(0);
		// The file is deleted so that the next call waits for a new line.
		Files.delete(file);
		return line;
	}

	@Test
	void welcomePageLinksEveryActionOfTheBundle() throws Exception {
		assertEquals("org.talvevan.ide.tools.welcome.product", Platform.getProduct().getId());
		Bundle bundle = Platform.getBundle(BUNDLE);
		TreeSet<String> actions = new TreeSet<>();
		// Non-recursive search in the bundle's handler folder; a path such as
		// /handler/OpenLink.class becomes handler.OpenLink.
		for (URL entry : Collections.list(bundle.findEntries("handler", "*.class", false))) {
			actions.add(entry.getPath().substring(1).replace(".class", "").replace('/', '.'));
		}
		Map<String, String> links = links();
		// Set equality: each action class has a link on the page and each link names an existing
		// class.
		assertEquals(actions, links.keySet());
		for (String url : links.values()) {
			IIntroURL link = IntroURLFactory.createIntroURL(url);
			assertEquals("runAction", link.getAction());
			assertEquals(BUNDLE, link.getParameter("pluginId"));
			// The named class is loaded from the welcome bundle and must implement IIntroAction.
			assertTrue(IIntroAction.class.isAssignableFrom(bundle.loadClass(link.getParameter("class"))));
		}
	}

	/** The class of the wizard that the link's dialog shows; the dialog is cancelled. */
	private static String wizardOf(String action) {
		// One-element array so the lambda can hand the name back.
		String[] wizard = new String[1];
		clickAndAnswer(action, WizardDialog.class, dialog -> {
			wizard[0] = dialog.getCurrentPage().getWizard().getClass().getName();
			dialog.close();
		});
		return wizard[0];
	}

	@Test
	void w1LinksOpenTheProjectAndPackageWizardsAndThePlatformsImportAndExport() throws Exception {
		// the project wizard asks for installed packages
		TestPackages.install();
		assertEquals("org.talvevan.ide.wizard.ProjectWizard", wizardOf("CreateProject"));
		assertEquals("org.talvevan.ide.wizard.PackageWizard", wizardOf("CreateNpkPackage"));
		assertEquals("org.eclipse.ui.wizards.datatransfer.ExternalProjectImportWizard", wizardOf("ImportProject"));
		assertEquals("org.eclipse.ui.wizards.datatransfer.ZipFileExportWizard", wizardOf("ExportProject"));
	}

	/** The id of the page that the link's preferences dialog shows; the answer then ends the dialog. */
	private static String preferencePageOf(String action, Consumer<PreferenceDialog> answer) {
		String[] page = new String[1];
		clickAndAnswer(action, PreferenceDialog.class, dialog -> {
			// The id of the node selected in the dialog's tree, that is, the page the link opened.
			page[0] = ((IPreferenceNode) dialog.getTreeViewer().getStructuredSelection().getFirstElement()).getId();
			answer.accept(dialog);
		});
		return page[0];
	}

	@Test
	void w2PreferencePagesOpenAndTheToolchainPathIsTheOnePersistentPreferencesReturns() throws Exception {
		// The toolchain whose path field the test fills and then reads back.
		ToolchainDefinition gcc = ToolchainDefinition.getToolchain(ToolchainDefinition.findToolchainByName("RISC-V GCC/Newlib"));
		String folder = new File(System.getProperty("user.home")).getAbsolutePath();
		try {
			assertEquals("org.eclipse.embedcdt.internal.managedbuild.cross.riscv.ui.preferencePage.globalToolchainsPaths",
					preferencePageOf("McuSettingsToolchain", dialog -> {
						// the fields follow the toolchains' order: RISC-V GCC/Newlib first
						Control page = ((PreferencePage) dialog.getSelectedPage()).getControl();
						find((Composite) page, Text.class, new ArrayList<>()).get(0).setText(folder);
						pressOk(dialog.getShell());
					}));
			// The value saved by OK is read back through the persistent preferences, with null as
			// the default.
			assertEquals(folder, Activator.getInstance().getPersistentPreferences().getToolchainPath(gcc.getId(), gcc.getName(), null));
		} finally {
			// Removes the stored path so later runs start without it.
			InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID).remove("toolchain.path." + gcc.getId());
		}
		assertEquals("org.eclipse.embedcdt.internal.managedbuild.cross.ui.preferencePage.globalToolsPaths",
				preferencePageOf("McuSettingsBuildTools", PreferenceDialog::close));
		// The expected page is the pageId parameter of the link itself.
		String pageId = IntroURLFactory.createIntroURL(links().get("handler.OpenSettings")).getParameter("pageId");
		assertEquals(pageId, preferencePageOf("OpenSettings", PreferenceDialog::close));
	}

	/**
	 * Makes the system's default applications (xdg-open and GIO read them from the user's home)
	 * record what they open, one line each, in the file returned.
	 */
	public static Path recordOpened() throws Exception {
		// Everything is written under user.home, so it takes effect only for the user the tests
		// run as.
		Path home = Path.of(System.getProperty("user.home"));
		Path opened = home.resolve("opened");
		Path recorder = home.resolve("record.sh");
		Files.createDirectories(home.resolve(".local/share/applications"));
		// The script appends its first argument, the URL or path to open, to the opened file.
		Files.writeString(recorder, "#!/bin/sh\necho \"$1\" >> '" + opened + "'\n");
		recorder.toFile().setExecutable(true);
		// The desktop entry passes one URL as %u and declares the http, https and text/markdown
		// types that mimeapps.list then maps to it.
		Files.writeString(home.resolve(".local/share/applications/recorder.desktop"), "[Desktop Entry]\nType=Application\n"
				+ "Name=Recorder\nExec=" + recorder + " %u\nMimeType=x-scheme-handler/http;x-scheme-handler/https;text/markdown;\n");
		Files.createDirectories(home.resolve(".config"));
		Files.writeString(home.resolve(".config/mimeapps.list"), "[Default Applications]\nx-scheme-handler/http=recorder.desktop\n"
				+ "x-scheme-handler/https=recorder.desktop\ntext/markdown=recorder.desktop\n");
		return opened;
	}

	@Test
	void w3LinkHelpAndLocalFileReachTheSystemsApplications() throws Exception {
		Path opened = recordOpened();
		String url = IntroURLFactory.createIntroURL(links().get("handler.OpenLink")).getParameter("url");
		click("OpenLink");
		assertEquals(url, firstLine(opened));

		click("OpenHelp");
		String help = firstLine(opened);
		// The help link opens the platform's help server on the loopback address at some port; the
		// page is fetched to check it answers with the frameset.
		assertTrue(help.matches("http://127\\.0\\.0\\.1:\\d+/help/index\\.jsp.*"), help);
		HttpURLConnection contents = (HttpURLConnection) new URL(help).openConnection();
		assertEquals(200, contents.getResponseCode());
		assertTrue(new String(contents.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<frameset"));

		// The local file link opens README.md from the install location.
		String readme = new File(Platform.getInstallLocation().getURL().getPath(), "README.md").getAbsolutePath();
		assertTrue(new File(readme).isFile());
		click("OpenLocalFile");
		assertTrue(firstLine(opened).endsWith(readme));

		// a missing file: its default application fails, and so does the browser then
		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			// The link's URL with missing.md in place of README.md; execute() still returns true,
			// and the failure shows up only in the platform log.
			assertTrue(IntroURLFactory.createIntroURL(links().get("handler.OpenLocalFile").replace("README.md", "missing.md")).execute());
		} finally {
			Platform.removeLogListener(listener);
		}
		assertTrue(logged.stream().anyMatch(s -> s.getException() instanceof IllegalArgumentException
				&& s.getException().getMessage().contains("missing.md")), logged.toString());
		// Nothing was recorded, as the earlier firstLine calls deleted the file and no application
		// opened missing.md.
		assertTrue(!Files.exists(opened));
	}

	@Test
	void w4PackageManagerOpens() {
		PackManage[] manager = new PackManage[1];
		// The package manager is itself a Shell, so it is disposed directly.
		clickAndAnswer("OpenPackageManage", PackManage.class, shell -> {
			manager[0] = shell;
			shell.dispose();
		});
		assertNotNull(manager[0]);
		assertTrue(manager[0].isDisposed());
	}

	@Test
	void w5SwitchWorkspaceHandsTheChosenFolderToTheRestart() {
		String chosen = new File(System.getProperty("user.home"), "switched-workspace").getAbsolutePath();
		boolean[] restart = new boolean[1];
		// Returning false from preShutdown vetoes the shutdown, so the restart is only recorded
		// and the test run goes on.
		IWorkbenchListener veto = new IWorkbenchListener() {
			@Override
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				restart[0] = true;
				return false;
			}

			@Override
			public void postShutdown(IWorkbench workbench) {
				// vetoed
			}
		};
		PlatformUI.getWorkbench().addWorkbenchListener(veto);
		try {
			clickAndAnswer("SwitchWorkSpace", ChooseWorkspaceDialog.class, dialog -> {
				// The first Combo of the workspace dialog holds the workspace path.
				find(dialog.getShell(), Combo.class, new ArrayList<>()).get(0).setText(chosen);
				pressOk(dialog.getShell());
			});
		} finally {
			PlatformUI.getWorkbench().removeWorkbenchListener(veto);
		}
		assertTrue(restart[0]);
		// ide.sh restarts on the first of the recent workspaces
		assertEquals(chosen, new ChooseWorkspaceData("").getRecentWorkspaces()[0]);
	}
}
