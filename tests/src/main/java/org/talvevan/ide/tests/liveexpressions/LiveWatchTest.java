package org.talvevan.ide.tests.liveexpressions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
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
import org.talvevan.ide.tests.debug.DebugStackTest;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.LiveExpressions;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;
import org.talvevan.ide.tools.liveexpressions.Messages;
import org.talvevan.ide.tools.liveexpressions.ViewState;
import org.talvevan.ide.tools.liveexpressions.actions.SaveCSVAction;
import org.talvevan.ide.tools.liveexpressions.livewatch.LineView;
import org.talvevan.ide.tools.liveexpressions.livewatch.LiveDate;

/**
 * The Live Watch view on the test program tests/data/riscv/counter.c, run by QEMU and
 * gdb-multiarch behind a launch of the OpenOCD type in non-stop mode; the values are sampled over
 * the OpenOCD telnet stand-in (the project's default data source).
 */
public class LiveWatchTest {

	private static final String VIEW = "org.talvevan.ide.tools.liveexpressions.LiveExpressionsView";

	/** Makes the configuration the launch bar's active one, as choosing it there does. */
	static void activate(ILaunchConfiguration configuration) throws Exception {
		ILaunchBarManager bar = CDebugCorePlugin.getService(ILaunchBarManager.class);
		for (ILaunchDescriptor descriptor : bar.getLaunchDescriptors()) {
			if (descriptor.getName().equals(configuration.getName())) {
				bar.setActiveLaunchDescriptor(descriptor);
			}
		}
	}

	/** The text field of the cell editor that is open, or null. */
	private static Text cellEditor(TreeViewer viewer) {
		for (Control child : viewer.getTree().getChildren()) {
			// shown in its tree, which an earlier test's layout may keep out of sight
			if (child instanceof Text && child.getVisible()) {
				return (Text) child;
			}
		}
		return null;
	}

	/** Types the text into the cell of the element in the view and presses Enter. */
	private static void type(LiveExpressionsView view, Object element, int column, String text) {
		TreeViewer viewer = view.getViewer();
		// gdb's console comes to the front after the commands of the last edit: the user goes back to the view
		DebugStackTest.waitFor(() -> {
			// the user works in the window: the window manager activates it (there is none under Xvfb)
			view.getSite().getShell().notifyListeners(SWT.Activate, new Event());
			view.getSite().getPage().activate(view);
			viewer.editElement(element, column);
			return cellEditor(viewer) != null;
		}, "the cell editor of " + element);
		Text editor = cellEditor(viewer);
		editor.setText(text);
		editor.notifyListeners(SWT.DefaultSelection, new Event());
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
		// the view follows the latest debug session: no other is left running
		new DebugStackTest().terminateLaunches();
		ILaunchConfigurationWorkingCopy copy = DebugStackTest.counterProgram("livewatch", DebugStackTest.OPENOCD).getWorkingCopy();
		copy.setAttribute("org.eclipse.cdt.dsf.gdb.NON_STOP", true);
		ILaunchConfiguration configuration = copy.doSave();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("livewatch");
		File folder = project.getLocation().toFile();
		LiveExpressionsView view = (LiveExpressionsView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().showView(VIEW);
		TreeViewer viewer = view.getViewer();
		// the project is the one selected in the Project Explorer, which makes its launch the active one
		IViewPart explorer = view.getSite().getPage().findView(IPageLayout.ID_PROJECT_EXPLORER);
		if (explorer instanceof CommonNavigator) {
			((CommonNavigator) explorer).selectReveal(new StructuredSelection(project));
		}
		activate(configuration);
		ILaunch launch = DebugStackTest.launch(configuration, "debug");
		try {
			DebugStackTest.waitFor(() -> view.getViewState() == ViewState.DEBUG_LIVE, "the live session");
			DebugStackTest.waitFor(() -> launch.getDebugTarget() != null && launch.getDebugTarget().isSuspended(), "the program to stop at main");
			launch.getDebugTarget().resume();
			// the view reads the session's settings (non-stop mode: expressions can be added) after it shows it live
			long settled = System.currentTimeMillis() + 2000;
			DebugStackTest.waitFor(() -> System.currentTimeMillis() > settled, "the view to read the session");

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
			DebugStackTest.waitFor(() -> viewer.testFindItem(bad) != null, "the rows");
			viewer.refresh();
			assertEquals(Messages.ValueColumnLabelProvider_failedToEvaluateExpression, ((TreeItem) viewer.testFindItem(bad)).getText(2));

			// sampled live while the program runs
			DebugStackTest.waitFor(() -> !counter.isPristine(), "a sample");
			long first = value(counter);
			DebugStackTest.waitFor(() -> value(counter) > first, "the counter to count");

			// the program counts on from the assigned value, half the counter's range away from where it was
			long assigned = (value(counter) + (1L << 31)) % (1L << 32);
			type(view, counter, 2, Long.toString(assigned));
			DebugStackTest.waitFor(() -> LiveDate.getResultMap().values().stream()
					.anyMatch(read -> read.getExpr() == counter && afterAssigned(Long.parseLong(read.getValue()), assigned)), "a sample of the assigned value");

			contextMenu(view, counter, "Number Format", "Hex");
			assertEquals(LiveExpressions.FORMAT_HEX, view.getDataModel().getNumberFormat(counter));
			DebugStackTest.waitFor(() -> counter.getValue().startsWith("0x"), "a hex sample");

			contextMenu(view, counter, "Toggle Live Plot");
			assertTrue(counter.isLiveplot());
			DebugStackTest.waitFor(() -> {
				TimeSeries series = LineView.getMap().get("counter");
				return series != null && series.getItemCount() > 2;
			}, "plotted samples");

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
			DebugStackTest.waitFor(launch::isTerminated, "the launch to end");
		}
		// on exit the samples are saved into the project's Debug folder
		File debug = new File(folder, "Debug");
		DebugStackTest.waitFor(() -> {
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
		}, "the saved samples");
	}
}
