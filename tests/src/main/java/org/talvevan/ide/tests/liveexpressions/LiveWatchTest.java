package org.talvevan.ide.tests.liveexpressions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.launchbar.core.ILaunchDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.jfree.data.time.TimeSeries;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.tests.binaryanalyzer.LaunchSelectionTest;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.LiveExpressions;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;
import org.talvevan.ide.tools.liveexpressions.Messages;
import org.talvevan.ide.tools.liveexpressions.ViewState;
import org.talvevan.ide.tools.liveexpressions.actions.SaveCSVAction;
import org.talvevan.ide.tools.liveexpressions.livewatch.LineView;
import org.talvevan.ide.tools.liveexpressions.livewatch.LiveDate;

/**
 * L1: the Live Watch view on the test program tests/data/riscv/counter.c, run by QEMU and
 * gdb-multiarch behind a launch of the OpenOCD type in non-stop mode; the values are sampled over
 * the OpenOCD telnet stand-in (the project's default data source).
 */
public class LiveWatchTest {

	private static final String VIEW = "org.talvevan.ide.tools.liveexpressions.LiveExpressionsView";
	private static final String OPENOCD = "ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType";

	/** Runs the UI thread's events until the condition holds. */
	static void waitUntil(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	/** The project "name" with the test program built into Debug/counter.elf, and its OpenOCD launch. */
	static ILaunchConfiguration counterProject(String name) throws Exception {
		IProject project = LaunchSelectionTest.cProject(name);
		File folder = project.getLocation().toFile();
		new File(folder, "Debug").mkdirs();
		try (InputStream in = Platform.getBundle("org.talvevan.ide.tests").getEntry("data/riscv/counter.c").openStream()) {
			Files.copy(in, new File(folder, "counter.c").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Process gcc = new ProcessBuilder("riscv64-unknown-elf-gcc", "-march=rv32imac", "-mabi=ilp32", "-g", "-O0", "--specs=picolibc.specs",
				"-Wl,--defsym=__flash=0x80000000,--defsym=__flash_size=0x100000,--defsym=__ram=0x80100000,--defsym=__ram_size=0x100000",
				"-o", "Debug/counter.elf", "counter.c").directory(folder).inheritIO().start();
		assertEquals(0, gcc.waitFor());
		project.refreshLocal(IProject.DEPTH_INFINITE, null);
		ILaunchConfigurationWorkingCopy copy = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(OPENOCD)
				.newInstance(project, name + "-openocd");
		copy.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", name);
		copy.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "Debug/counter.elf");
		copy.setAttribute("org.eclipse.cdt.dsf.gdb.NON_STOP", true);
		ILaunchConfiguration configuration = copy.doSave();
		return configuration;
	}

	/** Makes the configuration the launch bar's active one, as choosing it there does. */
	static void activate(ILaunchConfiguration configuration) throws Exception {
		ILaunchBarManager bar = CDebugCorePlugin.getService(ILaunchBarManager.class);
		for (ILaunchDescriptor descriptor : bar.getLaunchDescriptors()) {
			if (descriptor.getName().equals(configuration.getName())) {
				bar.setActiveLaunchDescriptor(descriptor);
			}
		}
	}

	/** Types the text into the cell of the element in the view and presses Enter. */
	private static void type(LiveExpressionsView view, Object element, int column, String text) {
		// gdb's console comes to the front after the commands of the last edit: the user goes back to the view
		view.getSite().getPage().activate(view);
		TreeViewer viewer = view.getViewer();
		viewer.editElement(element, column);
		for (Control child : viewer.getTree().getChildren()) {
			if (child instanceof Text && child.isVisible()) {
				((Text) child).setText(text);
				child.notifyListeners(SWT.DefaultSelection, new Event());
				return;
			}
		}
		fail("no cell editor opened");
	}

	/** Selects the element and clicks the item of the view's context menu (path: submenu labels, then the item). */
	private static void contextMenu(LiveExpressionsView view, Object element, String... path) {
		view.getViewer().setSelection(new StructuredSelection(element));
		Menu menu = view.getViewer().getTree().getMenu();
		for (String label : path) {
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem found = null;
			for (MenuItem item : menu.getItems()) {
				if (item.getText().replace("&", "").equals(label)) {
					found = item;
				}
			}
			if (found == null) {
				fail("no menu item " + label);
			}
			if (found.getMenu() != null) {
				menu = found.getMenu();
			} else {
				found.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	private static Expression row(LiveExpressionsView view, String text) {
		for (Expression expr : view.getExpressions()) {
			if (text.equals(expr.getExpression())) {
				return expr;
			}
		}
		fail("no row " + text);
		return null;
	}

	private static long value(Expression expr) {
		return Long.decode(expr.getValue().trim());
	}

	/** Whether the count is at most a quarter of the counter's range past the assigned value (counting wraps at 2^32). */
	private static boolean afterAssigned(long count, long assigned) {
		return Math.floorMod(count - assigned, 1L << 32) < 1L << 30;
	}

	@Test
	void watchesAssignsFormatsPlotsAndSavesTheRunningCounter() throws Exception {
		ILaunchConfiguration configuration = counterProject("livewatch");
		File folder = ResourcesPlugin.getWorkspace().getRoot().getProject("livewatch").getLocation().toFile();
		LiveExpressionsView view = (LiveExpressionsView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().showView(VIEW);
		TreeViewer viewer = view.getViewer();
		// the project is the one selected in the Project Explorer, which makes its launch the active one
		IViewPart explorer = view.getSite().getPage().findView(IPageLayout.ID_PROJECT_EXPLORER);
		if (explorer instanceof CommonNavigator) {
			((CommonNavigator) explorer).selectReveal(new StructuredSelection(ResourcesPlugin.getWorkspace().getRoot().getProject("livewatch")));
		}
		activate(configuration);
		CompletableFuture<ILaunch> started = CompletableFuture.supplyAsync(() -> {
			try {
				return configuration.launch("debug", null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		waitUntil("the launch", 60000, started::isDone);
		ILaunch launch = started.join();
		try {
			waitUntil("the live session", 60000, () -> view.getViewState() == ViewState.DEBUG_LIVE);
			waitUntil("the program to stop at main", 60000, () -> launch.getDebugTarget() != null && launch.getDebugTarget().isSuspended());
			launch.getDebugTarget().resume();
			// the view reads the session's settings (non-stop mode: expressions can be added) after it shows it live
			long settled = System.currentTimeMillis() + 2000;
			waitUntil("the view to read the session", 5000, () -> System.currentTimeMillis() > settled);

			Expression placeholder = view.getExpressions().get(view.getExpressions().size() - 1);
			type(view, placeholder, 0, "counter");
			type(view, placeholder, 0, "sample");
			type(view, placeholder, 0, "3counter");
			Expression counter = row(view, "counter");
			assertEquals("volatile unsigned int", counter.getType());
			assertTrue(counter.getAddress().startsWith("0x80"), counter.getAddress());

			// the struct's members, and the array member's elements
			Expression sample = row(view, "sample");
			assertEquals(List.of("last", "history"), sample.getExpressions().stream().map(Expression::getExpression).collect(Collectors.toList()));
			assertEquals(List.of("history[0]", "history[1]", "history[2]", "history[3]"),
					sample.getExpressions().get(1).getExpressions().stream().map(Expression::getExpression).collect(Collectors.toList()));

			// a name that is no C expression gdb can evaluate shows the view's error
			Expression bad = row(view, "3counter");
			waitUntil("the rows", 10000, () -> viewer.testFindItem(bad) != null);
			viewer.refresh();
			assertEquals(Messages.ValueColumnLabelProvider_failedToEvaluateExpression, ((TreeItem) viewer.testFindItem(bad)).getText(2));

			// sampled live while the program runs
			waitUntil("a sample", 20000, () -> !counter.isPristine());
			long first = value(counter);
			waitUntil("the counter to count", 20000, () -> value(counter) > first);

			// the program counts on from the assigned value, half the counter's range away from where it was
			long assigned = (value(counter) + (1L << 31)) % (1L << 32);
			type(view, counter, 2, Long.toString(assigned));
			waitUntil("a sample of the assigned value", 30000, () -> LiveDate.getResultMap().values().stream()
					.anyMatch(read -> read.getExpr() == counter && afterAssigned(Long.parseLong(read.getValue()), assigned)));

			contextMenu(view, counter, "Number Format", "Hex");
			assertEquals(LiveExpressions.FORMAT_HEX, view.getDataModel().getNumberFormat(counter));
			waitUntil("a hex sample", 20000, () -> counter.getValue().startsWith("0x"));

			contextMenu(view, counter, "Toggle Live Plot");
			assertTrue(counter.isLiveplot());
			waitUntil("plotted samples", 20000, () -> {
				TimeSeries series = LineView.getMap().get("counter");
				return series != null && series.getItemCount() > 2;
			});

			File csv = new File(folder, "counter.csv");
			SaveCSVAction.saveTableToCSV(counter, csv.getPath());
			List<String> lines = Files.readAllLines(csv.toPath());
			assertEquals("requestId,Expression,Value,Hexdata,Address,Time (s)", lines.get(0));
			assertTrue(lines.size() > 3, lines.toString());
			String[] last = lines.get(lines.size() - 1).split(",");
			assertEquals("counter", last[1]);
			assertTrue(lines.stream().skip(1).anyMatch(line -> afterAssigned(Long.parseLong(line.split(",")[2]), assigned)), lines.toString());

			// a live update leaves the cell the user types in open (gdb's console may take the focus, which saves it)
			List<String> editor = new ArrayList<>();
			viewer.getColumnViewerEditor().addEditorActivationListener(new ColumnViewerEditorActivationListener() {
				@Override
				public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
					editor.add("opened");
				}

				@Override
				public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {
				}

				@Override
				public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
					editor.add(event.eventType == ColumnViewerEditorDeactivationEvent.EDITOR_CANCELED ? "canceled" : "saved");
				}

				@Override
				public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
				}
			});
			view.getSite().getPage().activate(view);
			viewer.editElement(placeholder, 0);
			view.expressionUpdate(counter);
			while (Display.getCurrent().readAndDispatch()) {
				// the update runs
			}
			assertEquals("opened", editor.get(0));
			assertFalse(editor.contains("canceled"), editor.toString());
			viewer.cancelEditing();
		} finally {
			CompletableFuture.runAsync(() -> {
				try {
					launch.terminate();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			waitUntil("the launch to end", 30000, launch::isTerminated);
		}
		// on exit the samples are saved into the project's Debug folder
		File debug = new File(folder, "Debug");
		waitUntil("the saved samples", 20000, () -> {
			for (File saved : debug.listFiles((dir, name) -> name.startsWith("livewatch_live_watch_data_"))) {
				try {
					if (Files.readAllLines(saved.toPath()).size() > 3) {
						return true;
					}
				} catch (Exception e) {
					// still being written
				}
			}
			return false;
		});
	}
}
