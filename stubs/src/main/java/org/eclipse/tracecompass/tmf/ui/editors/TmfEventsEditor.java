/*
 * Stand-in for Trace Compass's events editor (org.eclipse.tracecompass.tmf.ui.editors), which no
 * reachable registry serves. It lists the events of a trace-event file (Chrome's JSON format: an
 * array of events, or an object whose traceEvents holds them) in the file's order, under the
 * trace's type and the analysis outputs asked for it. The flame chart is a renderer: the stand-in
 * does not draw it.
 */
package org.eclipse.tracecompass.tmf.ui.editors;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.tracecompass.tmf.core.project.model.TmfTraceType;
import org.eclipse.tracecompass.tmf.core.project.model.TraceTypeHelper;
import org.eclipse.tracecompass.tmf.ui.project.model.TmfTraceTypeUIUtils;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class TmfEventsEditor extends EditorPart {
	public static final String ID = "org.eclipse.tracecompass.tmf.ui.editors.events"; //$NON-NLS-1$

	private static final String[] COLUMNS = { "Timestamp", "Phase", "Name", "Category", "Process", "Thread", "Duration" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	private static final String[] KEYS = { "ts", "ph", "name", "cat", "pid", "tid", "dur" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private final List<String> outputs = new ArrayList<>();
	private Label outputLabel;
	private Table table;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IFileEditorInput)) {
			throw new PartInitException("Not a trace file of the workspace: " + input.getName()); //$NON-NLS-1$
		}
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	/** The events of the trace-event file, one row of COLUMNS each. */
	static List<String[]> readEvents(IFile file) throws CoreException, IOException {
		List<String[]> rows = new ArrayList<>();
		try (Reader reader = new InputStreamReader(file.getContents(), file.getCharset())) {
			JsonElement root = JsonParser.parseReader(reader);
			if (root.isJsonObject()) {
				root = root.getAsJsonObject().get("traceEvents"); //$NON-NLS-1$
			}
			if (root == null || !root.isJsonArray()) {
				throw new JsonParseException("no array of trace events"); //$NON-NLS-1$
			}
			for (JsonElement event : root.getAsJsonArray()) {
				String[] row = new String[KEYS.length];
				for (int i = 0; i < KEYS.length; i++) {
					JsonElement value = event.getAsJsonObject().get(KEYS[i]);
					row[i] = value == null || value.isJsonNull() ? "" : value.getAsString(); //$NON-NLS-1$
				}
				rows.add(row);
			}
		}
		return rows;
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		IFile file = ((IFileEditorInput) getEditorInput()).getFile();
		TraceTypeHelper type = TmfTraceType.getTraceType(TmfTraceTypeUIUtils.getTraceTypeId(file));
		new Label(parent, SWT.NONE).setText("Trace type: " + (type == null ? "none" : type.getName())); //$NON-NLS-1$ //$NON-NLS-2$
		outputLabel = new Label(parent, SWT.WRAP);
		outputLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		showOutputs();
		table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		for (String column : COLUMNS) {
			new TableColumn(table, SWT.LEFT).setText(column);
		}
		try {
			for (String[] row : readEvents(file)) {
				new TableItem(table, SWT.NONE).setText(row);
			}
		} catch (CoreException | IOException | RuntimeException e) {
			new Label(parent, SWT.WRAP).setText("Not a readable trace-event file: " + e.getMessage()); //$NON-NLS-1$
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}

	/** Names an analysis output asked for this trace. */
	public void addOutput(String output) {
		if (!outputs.contains(output)) {
			outputs.add(output);
			showOutputs();
		}
	}

	private void showOutputs() {
		if (outputLabel != null && !outputLabel.isDisposed()) {
			outputLabel.setText("Outputs: " + (outputs.isEmpty() ? "none" : String.join(", ", outputs))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			outputLabel.getParent().layout();
		}
	}

	@Override
	public void setFocus() {
		table.setFocus();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
