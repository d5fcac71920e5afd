/*
 * Checks the package wizard end to end: before all tests a local server serves the packagewizard
 * test data as the sign-in server, and the tpp template is written to the store file in the form
 * the manager uses for installed templates. The first test signs in, fills all three pages and
 * finishes; the second reopens the wizard and relies on the sign-in kept by the first, so Order
 * matters. Widgets are reached through private fields by reflection and driven by setting their
 * text, or by selecting and firing Selection. Afterwards the store file's bytes are written back,
 * or the file is deleted if it did not exist, and the sign-in file and the demo project are
 * removed.
 */
package org.talvevan.ide.tests.packages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.FrameworkUtil;
import org.talvevan.ide.handlers.LoginHandler;
import org.talvevan.ide.handlers.PackageTppHandler;
import org.talvevan.ide.pack.source.repository.MessageData;
import org.talvevan.ide.stubs.server.StaticFileServer;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.wizard.PackageWizard;
import org.talvevan.ide.wizard.ui.PackageWizardPage;
import org.talvevan.ide.wizard.ui.PackageWizardPage2;

import com.sun.net.httpserver.HttpServer;

/**
 * The New package wizard, signed in through the stand-in sign-in server (test data
 * packagewizard/login), creates the package project from the template package packagewizard/tpp.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PackageWizardTest {

	private static HttpServer server;
	private static File data;
	private static final File STORE = new File(Const.RISCVYML_DATA_BATH);
	/**
	 * The store file's bytes before the tests; null means the file did not exist.
	 */
	private static byte[] store;

	/** The wizard's dialog with its Finish button. */
	private static class Dialog extends WizardDialog {
		/**
		 * Parented on the workbench window; open returns at once, so the test keeps running the
		 * event loop itself.
		 */
		Dialog(IWizard wizard) {
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			setBlockOnOpen(false);
		}

		/**
		 * Gives the tests access to the protected Finish handling.
		 */
		void finish() {
			finishPressed();
		}
	}

	@BeforeAll
	static void signInServerAndInstalledTemplate() throws Exception {
		data = new File(FileLocator.toFileURL(FrameworkUtil.getBundle(PackageWizardTest.class).getEntry("packagewizard/")).toURI());
		server = StaticFileServer.start(data, 0);
		System.setProperty("talvevan.server", "http://127.0.0.1:" + server.getAddress().getPort());
		// The saved sign-in is deleted so that the first test goes through the sign-in.
		new File(Const.LOGIN_DATA).delete();
		// the template package recorded as the package manager records an installed one
		STORE.getParentFile().mkdirs();
		store = STORE.exists() ? Files.readAllBytes(STORE.toPath()) : null;
		Map<String, Object> map = new HashMap<>();
		// The template infos of the tpp folder are stored under "templates".
		map.put("templates", new PackageTppHandler().getPackageTemplate(new File(data, "tpp").getPath()).getPackageTemplateInfos());
		ProjectUtils.writeObject(map, Const.RISCVYML_DATA_BATH);
	}

	@AfterAll
	static void cleanUp() throws Exception {
		server.stop(0);
		System.clearProperty("talvevan.server");
		new File(Const.LOGIN_DATA).delete();
		if (store == null) {
			STORE.delete();
		} else {
			Files.write(STORE.toPath(), store);
		}
		ResourcesPlugin.getWorkspace().getRoot().getProject("demo").delete(true, true, null);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Class<?> type, Object object, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(object);
	}

	/**
	 * A programmatic select fires no Selection event, so one is sent to run the page's listener;
	 * an item that is not in the list gives index -1, which select ignores.
	 */
	private static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Depth first: a child of the wanted type is returned before anything inside it is searched;
	 * null if there is none.
	 */
	private static <T extends Control> T first(Composite parent, Class<T> type) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T found = child instanceof Composite ? first((Composite) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the wizard registered under the id that the welcome page's action opens. */
	private static Dialog open() throws Exception {
		// Created from the new-wizard registry by id, the same way the workbench creates it.
		Dialog dialog = new Dialog(PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("myplugintest.wizards.PackageWizard").createWizard());
		dialog.open();
		return dialog;
	}

	/** Signs in, fills the three pages and presses Finish. */
	private static void fillAndFinish(Dialog dialog) throws Exception {
		PackageWizard wizard = (PackageWizard) dialog.getCurrentPage().getWizard();
		PackageWizardPage page = (PackageWizardPage) wizard.getPages()[0];
		// the sign-in dialog shows the served code image and polls until the server names the owners
		assertEquals(Const.resource.getString("Wechat_Scanning"), ((Text) field(LoginHandler.class, null, "text")).getText());
		Combo owner = field(PackageWizardPage.class, page, "owner_combo");
		Display display = Display.getCurrent();
		// Waits up to 30 seconds; the empty 50 ms timer wakes sleep, so the time limit is checked
		// even when no events arrive.
		long end = System.currentTimeMillis() + 30_000;
		while (owner.getItemCount() == 0 && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		// Both owners named by the sign-in server, in its order.
		assertEquals(List.of("talvevan", "tester"), List.of(owner.getItems()));

		((Text) field(PackageWizardPage.class, page, "name_text")).setText("demo");
		select(field(PackageWizardPage.class, page, "type_combo"), "app: Application Package");
		select(owner, "tester");
		((Text) field(PackageWizardPage.class, page, "version_text")).setText("1.0.0");
		((Text) field(PackageWizardPage.class, page, "description_text")).setText("Demo package");
		assertTrue(page.isPageComplete(), page.getErrorMessage());

		PackageWizardPage2 page2 = (PackageWizardPage2) wizard.getPages()[1];
		// Going Back and Next again before choosing a template must keep the chosen owner and
		// leave page 2 incomplete.
		dialog.showPage(page2);
		// Back and Next again, before a template is picked
		dialog.showPage(page);
		assertEquals("tester", owner.getText());
		dialog.showPage(page2);
		assertFalse(page2.isPageComplete());
		select(field(PackageWizardPage2.class, page2, "combo"), "Demo application package");
		// the tree shows the template's folder without its template.yml
		assertEquals(List.of("npk.yml.ftl", "src"), Arrays.stream(((Tree) field(PackageWizardPage2.class, page2, "tree")).getItems())
				.map(TreeItem::getText).sorted().toList());
		// the template's parameter, on the third page's window
		first(page2.getNpkPage3().getShell(), Text.class).setText("demo, wizard");
		dialog.finish();
	}

	@Test
	@Order(1)
	void signedInTheWizardCreatesThePackageProjectFromTheTemplate() throws Exception {
		Dialog dialog = open();
		try {
			fillAndFinish(dialog);
		} finally {
			dialog.close();
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		IFile npk = project.getFile("demo/npk.yml");
		assertTrue(npk.exists(), "in the workspace");
		// The rendered npk.yml holds the first page's entries and the parameter, with keywords
		// rendered as [demo, wizard].
		assertEquals("## Package Base Information\nname: demo\nowner: tester\nversion: 1.0.0\ndescription: Demo package\n"
				+ "type: app\nkeywords: [demo, wizard]\n", Files.readString(npk.getLocation().toFile().toPath()));
		// The template's src/main.c is copied unchanged under the package name, as src/demo.c.
		assertEquals(Files.readString(new File(data, "tpp/src/main.c").toPath()),
				Files.readString(project.getFile("demo/src/demo.c").getLocation().toFile().toPath()));
		assertEquals(List.of("talvevan", "tester"),
				LoginHandler.check().getData().stream().map(MessageData::getOwner).toList(), "the sign-in is kept");
	}

	@Test
	@Order(2)
	void pageOneChecksItsEntries() throws Exception {
		Dialog dialog = open();
		PackageWizardPage page = (PackageWizardPage) dialog.getCurrentPage();
		Combo owner = field(PackageWizardPage.class, page, "owner_combo");
		assertEquals(2, owner.getItemCount(), "owners of the kept sign-in");
		Text name = field(PackageWizardPage.class, page, "name_text");
		Text version = field(PackageWizardPage.class, page, "version_text");
		Text description = field(PackageWizardPage.class, page, "description_text");
		try {
			// "x" and then an empty name, so the page checks an empty name after a change.
			name.setText("x");
			name.setText("");
			assertEquals(Const.resource.getString("Project_Name"), page.getErrorMessage());
			// Each fix brings up the next error, in this order: name, type, owner, description,
			// version.
			name.setText("Demo");
			assertEquals(Const.resource.getString("Err_Project_Name"), page.getErrorMessage());
			name.setText("other");
			assertEquals(Const.resource.getString("Select_Type"), page.getErrorMessage());
			select(field(PackageWizardPage.class, page, "type_combo"), "app: Application Package");
			assertEquals(Const.resource.getString("Enter_Owner"), page.getErrorMessage());
			select(owner, "talvevan");
			assertEquals(Const.resource.getString("Enter_Description"), page.getErrorMessage());
			description.setText("Other package");
			assertEquals(Const.resource.getString("Enter_Version"), page.getErrorMessage());
			assertFalse(page.isPageComplete());
			// "1.2" is rejected while "v1.2.3-beta" is accepted, which clears the error and
			// completes the page.
			version.setText("1.2");
			assertEquals("Illegal version number!", page.getErrorMessage());
			version.setText("v1.2.3-beta");
			assertNull(page.getErrorMessage());
			assertTrue(page.isPageComplete());
		} finally {
			dialog.close();
		}
	}
}
