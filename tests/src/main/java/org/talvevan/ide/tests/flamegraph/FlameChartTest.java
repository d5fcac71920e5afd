/*
 * Checks how a trace-event file is opened from a project and how its Traces folder is shown. The
 * first test opens a .gtef file, answers the confirmation through answerDialog, and follows the
 * file to a copy under Traces/ that carries a trace type; it then reads the editor's event table
 * and output label. The second test makes a C project with Traces and src folders. It checks that
 * the Project Explorer lists only src and that the filter also rejects a C model folder under
 * Traces.
 */
package org.talvevan.ide.tests.flamegraph;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talvevan.ide.tests.cpuinfo.CpuInfoViewTest.field;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.internal.core.model.CContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.tracecompass.tmf.ui.project.model.TmfTraceTypeUIUtils;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.tests.gcov.GcovHexDumpTest;
import org.talvevan.ide.tools.flamegraph.OpenEventTraceAction;
import org.talvevan.ide.tools.flamegraph.TmfShadowProjectFilter;

/** A trace-event file opened from a project goes to Traces/ and opens as a trace with its outputs; Traces is hidden. */
public class FlameChartTest {

	@Test
	void traceFileOpenedFromAProjectOpensAsTraceWithItsOutputs() throws Exception {
		IProject project = GcovHexDumpTest.project("flame");
		IFile trace = project.getFile("calls.gtef");
		byte[] events = GcovHexDumpTest.data("data/flamegraph/calls.gtef").getBytes(StandardCharsets.UTF_8);
		// The file is created from the bundled bytes so they can be compared with the copy byte
		// for byte later.
		trace.create(new ByteArrayInputStream(events), true, null);
		IWorkbenchPage page = GcovHexDumpTest.page();

		// Armed before opening, since the confirmation appears during openEditor; the list gets
		// the dialog's title first, then its texts.
		List<String> confirm = GcovHexDumpTest.answerDialog();
		IDE.openEditor(page, trace); // the editor registered for .gtef files is the launcher
		assertEquals("Message", confirm.get(0));
		assertTrue(confirm.get(1).endsWith("display the Flame Chart. Do you want to continue?"));
		// Answering OK gives the project the trace nature and copies the file unchanged to
		// Traces/calls.json, typed as an event trace.
		assertTrue(project.hasNature(OpenEventTraceAction.NatureID));
		IFile copy = project.getFile("Traces/calls.json");
		assertArrayEquals(events, copy.getContents().readAllBytes());
		assertEquals(OpenEventTraceAction.TraceTypeID, TmfTraceTypeUIUtils.getTraceTypeId(copy));

		IEditorPart editor = page.getActiveEditor();
		// The editor that ends up active shows the copy, not the .gtef file.
		assertEquals(copy, editor.getEditorInput().getAdapter(IFile.class));
		Table table = (Table) field(editor, "table");
		// Column 2 of each row in table order; repeated names such as square and compute each keep
		// their own row.
		assertEquals(List.of("thread_name", "main", "init", "load_config", "compute", "square", "square", "compute", "main"),
				Arrays.stream(table.getItems()).map(item -> item.getText(2)).toList());
		// Two outputs are listed, statistics and flame chart, each of the call stack analysis, in
		// that order.
		assertEquals("Outputs: " + OpenEventTraceAction.StatisticsID + " of " + OpenEventTraceAction.CallstackID + ", "
				+ OpenEventTraceAction.FlamechartID + " of " + OpenEventTraceAction.CallstackID,
				((Label) field(editor, "outputLabel")).getText());
		page.closeAllEditors(false);
	}

	@Test
	void tracesFolderIsHiddenInTheProjectExplorer() throws Exception {
		IProject project = GcovHexDumpTest.project("shadow");
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { "org.eclipse.cdt.core.cnature" }); // a C project: its folders are C model elements
		project.setDescription(description, null);
		project.getFolder("Traces").create(true, true, null);
		project.getFile("Traces/calls.json").create(new ByteArrayInputStream(new byte[0]), true, null);
		project.getFolder("src").create(true, true, null);
		CommonNavigator explorer = (CommonNavigator) GcovHexDumpTest.page().showView(IPageLayout.ID_PROJECT_EXPLORER);
		CommonViewer viewer = explorer.getCommonViewer();
		// Expands one level below the project so its direct children become tree items.
		viewer.expandToLevel(new TreePath(new Object[] { project }), 1);
		TreeItem item = Arrays.stream(viewer.getTree().getItems()).filter(i -> project.equals(i.getData())).findFirst().get();
		// Only src is listed: Traces is filtered out although it exists and holds a file.
		assertEquals(List.of(project.getFolder("src")), Arrays.stream(item.getItems()).map(TreeItem::getData).toList());
		// a folder of the C model named Traces, and what lies in it, too
		assertFalse(new TmfShadowProjectFilter().select(viewer, project, new CContainer(project.getFolder("Traces/sub"))));
	}
}
