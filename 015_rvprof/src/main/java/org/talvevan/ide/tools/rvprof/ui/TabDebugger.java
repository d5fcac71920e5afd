/*
 * Builds the launch-configuration tab that decides whether a Nuclei Model server and an RVProf
 * server are started, and with which executable, timeout, port and options. createControl lays out
 * one group per server and wires every edit to scheduleUpdateJob, so the launch dialog revalidates
 * through isValid and canSave and later calls performApply. initializeFrom copies stored launch
 * attributes into the widgets, falling back to persistent preferences. performApply writes the
 * widgets back into both the working copy and those persistent preferences. fConfiguration must be
 * set by initializeFrom before the executable fields change, because their listeners resolve the
 * displayed command from it.
 */
package org.talvevan.ide.tools.rvprof.ui;

import java.io.File;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.gdbjtag.ui.GDBJtagImages;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.embedcdt.core.EclipseUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.rvprof.Activator;
import org.talvevan.ide.tools.rvprof.Configuration;
import org.talvevan.ide.tools.rvprof.preferences.DefaultNucleiModelPreferences;
import org.talvevan.ide.tools.rvprof.preferences.DefaultRVProfPreferences;
import org.talvevan.ide.tools.rvprof.preferences.PersistentRVProfPreferences;

/**
 * DebuggerTab controller, realizing of dialog.
 * 
 * Main entry point to configuration of RV Prof and Nuclei Model servers.
 */
@SuppressWarnings("restriction")
public class TabDebugger extends AbstractLaunchConfigurationTab {

	// ---- Fields ------------------------------------------------------------

	/**
	 * Name of this tab.
	 */
	private final static String TAB_NAME = "RVProf";

	/**
	 * Identifier returned by getId for the launch dialog to tell this tab apart from others.
	 */
	private final static String TAB_ID = "org.talvevan.ide.tools.rvprof.ui.debuggertab";
	/**
	 * Null until initializeFrom runs; the path-refresh methods and the project preference link
	 * assert it is set before using it.
	 */
	private ILaunchConfiguration fConfiguration;

	// ---- UI Fields: NucleiModel Executable -------------------------------
	private Button fDoStartNucleiModel;
	/**
	 * Raw executable text as typed or browsed; its modify listener recomputes the resolved command
	 * shown in fNucleiModelPathLabel.
	 */
	private Text fNucleiModelExecutable;
	private Button fNucleiModelBrowseButton;
	private Button fNucleiModelVariablesButton;
	/**
	 * Read-only text holding the command built by Configuration.getNucleiModelCommand, not the raw
	 * field contents.
	 */
	private Text fNucleiModelPathLabel;
	private Text fNucleiModelOtherOptions;
	private Button fDoNucleiModelAllocateConsole;
	/**
	 * Created disabled, and doStartNucleiModelChanged never enables it, so it only shows and saves
	 * the stored selection.
	 */
	private Button fDoNucleiModelAllocateTelnetConsole;
	/**
	 * Timeout in seconds kept as free text; it is stored as a string attribute without being
	 * parsed.
	 */
	private Text fDoNucleiModelTimeout;
	/**
	 * Core count kept as free text and stored as a string attribute, with no numeric check.
	 */
	private Text fDoNucleiModelProcessorCores;
	// ---- UI Fields: Nuclei Model Trace Path ---------------------------------
	private Button fDoNucleiModelAllowTrace;
	/**
	 * Editable only while the allow-trace checkbox is ticked; its text is still saved whatever
	 * that state is.
	 */
	private Text fNucleiModelTracePath;
	// ---- UI Fields: RVProf Executable --------------------------------
	private Button fDoStartRVProf;
	/**
	 * Raw RVProf executable text; its modify listener refreshes fRVProfPathLabel via
	 * Configuration.getRVProfCommand.
	 */
	private Text fRVProfExecutable;
	private Button fRVProfBrowseButton;
	private Button fRVProfVariablesButton;
	/**
	 * Read-only display of the resolved RVProf command.
	 */
	private Text fRVProfPathLabel;
	/**
	 * Timeout in seconds stored as an unparsed string attribute.
	 */
	private Text fDoRVProfTimeout;
	/**
	 * Loaded from the gdbjtag ipAddress attribute, and reset to "localhost" whenever the RVProf
	 * start checkbox is ticked.
	 */
	private Text fRVProfIpAddress;
	/**
	 * Free text that performApply parses to an int; an empty or non-numeric value is logged and
	 * the port attribute is not written.
	 */
	private Text fRVProfPort;
	/**
	 * Multi-line extra options, saved trimmed.
	 */
	private Text fRVProfOtherOptions;
	private Button fDoRVProfAllocateConsole;
	/**
	 * Created disabled and excluded from doStartRVProfChanged, so its stored selection is only
	 * shown and saved.
	 */
	private Button fDoRVProfAllocateTelnetConsole;
	// ---- Link to Preferences -----------------------------------------
	private Link fLink;

	/**
	 * Global, default preferences.
	 */
	private DefaultRVProfPreferences fDefaultPreferences = Activator.getInstance().getDefaultPreferences();
	/**
	 * Persistent preferences.
	 */
	private PersistentRVProfPreferences fPersistentPreferences = Activator.getInstance().getPersistentPreferences();

	// ---- Create and Initialize Controls ------------------------------------
	/**
	 * Creates the tab; the controls are built later in createControl().
	 * 
	 * @param tabStartup - parent tab.
	 */
	protected TabDebugger(TabStartup tabStartup) {
		// Creates no widgets, so every control field stays null until createControl; that is why
		// isValid and canSave null-check them.
		super();
	}

	/**
	 * Getter, name of tab.
	 */
	@Override
	public String getName() {
		return TAB_NAME;
	}

	/**
	 * Getter, icon of tabulation mark.
	 */
	@Override
	public Image getImage() {
		// Reuses the debugger-tab icon from the GDB JTAG UI plugin.
		return GDBJtagImages.getDebuggerTabImage();
	}

	/**
	 * Create controls of dialogue.
	 */
	@Override
	public void createControl(Composite parent) {
		// Diagnostic output is printed only while the plugin runs in debugging mode.
		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.TabDebugger.createControl() ");
		}

		Composite comp = new Composite(parent, SWT.NONE);
		// Registers the composite as the tab's top-level control, which the launch dialog shows
		// and disposes.
		setControl(comp);

		// A default GridLayout has one column, so the two groups and the link stack vertically.
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);

		// The Nuclei Model group is built first; the RVProf group then reassigns fLink, so the
		// field ends up pointing at the RVProf link.
		createNucleiModeGroup(comp);

		createRVProfGroup(comp);

		Link restoreDefaults = new Link(comp, SWT.NONE);
		restoreDefaults.setText(Messages.getString("DebuggerTab.restoreDefaults_Link"));
		restoreDefaults.setToolTipText(Messages.getString("DebuggerTab.restoreDefaults_ToolTipText"));
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.RIGHT;
		// With the one-column layout the span is 1; grabbing the spare width and right-aligning
		// puts the link at the far right.
		gd.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns;
		restoreDefaults.setLayoutData(gd);
		restoreDefaults.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// initializeFromDefaults only changes widgets; scheduleUpdateJob is needed so the
				// dialog notices the change and later applies it to the configuration.
				initializeFromDefaults();
				scheduleUpdateJob();
			}
		});
	}

	/**
	 * Opens a file chooser starting in the folder of the current path and copies the chosen file
	 * into the text field. For "/opt/tools/bin/model" the filter path becomes "/opt/tools/bin"; a
	 * path with no platform separator opens in the dialog's default folder. Cancelling leaves the
	 * field untouched. Setting the text fires the field's modify listener, which schedules an
	 * update and refreshes the resolved command.
	 */
	private void browseButtonSelected(String title, Text text) {
		FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
		dialog.setText(title);
		String path = text.getText().trim();
		// Uses the platform separator only, so on Windows a path written with forward slashes
		// finds no separator.
		int lastSeparatorIndex = path.lastIndexOf(File.separator);
		if (lastSeparatorIndex != -1) {
			dialog.setFilterPath(path.substring(0, lastSeparatorIndex));
		}
		// FileDialog.open returns null when the user cancels.
		path = dialog.open();
		if (path != null) {
			text.setText(path);
		}
	}

	/**
	 * Lets the user pick a string variable and inserts its expression at the caret, replacing any
	 * selected text rather than the whole field.
	 */
	private void variablesButtonSelected(Text text) {
		StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
		if (dialog.open() == Window.OK) {
			text.insert(dialog.getVariableExpression());
		}
	}

	/**
	 * Builds the Nuclei Model group on a five-column grid in which each row's spans add up to
	 * five, then attaches the listeners. Examples: executable label 1 + button row 4; timeout
	 * label 1 + text 1 + unit label 3; path label 1 + read-only text 4. The start checkbox, trace
	 * row and console row span all five columns.
	 */
	private void createNucleiModeGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridLayout groupLayout = new GridLayout();
		group.setLayout(groupLayout);
		GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(groupData);
		group.setText(Messages.getString("DebuggerTab.rvprofNucleiModelGroup_Text"));

		Composite comp = new Composite(group, SWT.NONE);

		GridLayout compLayout = new GridLayout();
		// Five columns is the width every row below is measured against; changing it means
		// revising every span and the fixed spans of 4.
		compLayout.numColumns = 5;
		compLayout.marginHeight = 0;
		comp.setLayout(compLayout);

		GridData compData = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(compData);
		fDoStartNucleiModel = new Button(comp, SWT.CHECK);
		fDoStartNucleiModel.setText(Messages.getString("DebuggerTab.doStartNucleiModel_Text"));
		fDoStartNucleiModel.setToolTipText(Messages.getString("DebuggerTab.doStartNucleiModel_ToolTipText"));
		GridData startData = new GridData();
		startData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns;
		fDoStartNucleiModel.setLayoutData(startData);

		Label executableLabel = new Label(comp, SWT.NONE);
		executableLabel.setText(Messages.getString("DebuggerTab.NucleiModelExecutable_Label"));
		executableLabel.setToolTipText(Messages.getString("DebuggerTab.NucleiModelExecutable_ToolTipText"));

		// Nested three-column row that keeps the executable text, Browse and Variables buttons
		// together; only the text grabs extra width.
		Composite executableRow = new Composite(comp, SWT.NONE);
		GridLayout rowLayout = new GridLayout();
		rowLayout.numColumns = 3;
		rowLayout.marginHeight = 0;
		rowLayout.marginWidth = 0;
		executableRow.setLayout(rowLayout);
		GridData rowData = new GridData(GridData.FILL_HORIZONTAL);
		// 5 - 1 = 4, filling the columns left after the label.
		rowData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns - 1;
		executableRow.setLayoutData(rowData);

		fNucleiModelExecutable = new Text(executableRow, SWT.SINGLE | SWT.BORDER);
		rowData = new GridData(GridData.FILL_HORIZONTAL);
		fNucleiModelExecutable.setLayoutData(rowData);

		fNucleiModelBrowseButton = new Button(executableRow, SWT.NONE);
		fNucleiModelBrowseButton.setText(Messages.getString("DebuggerTab.NucleiModelExecutableBrowse"));

		fNucleiModelVariablesButton = new Button(executableRow, SWT.NONE);
		fNucleiModelVariablesButton.setText(Messages.getString("DebuggerTab.NucleiModelExecutableVariable"));

		Label pathLabel = new Label(comp, SWT.NONE);
		pathLabel.setText(Messages.getString("DebuggerTab.NucleiModelActualPath_Label"));

		fNucleiModelPathLabel = new Text(comp, SWT.SINGLE | SWT.BORDER);
		GridData pathData = new GridData(SWT.FILL, SWT.NONE, true, false);
		pathData.horizontalSpan = 4;
		fNucleiModelPathLabel.setLayoutData(pathData);
		fNucleiModelPathLabel.setEnabled(true);
		// Enabled but not editable, so the resolved command can be selected and copied but not
		// typed over.
		fNucleiModelPathLabel.setEditable(false);
		// Occupies the first column so the link below lines up under the path text rather than
		// under the labels.
		Label emptyLabel = new Label(comp, SWT.NONE);
		emptyLabel.setText("");

		fLink = new Link(comp, SWT.NONE);
		fLink.setText(Messages.getString("DebuggerTab.NucleiModelActualPath_link"));
		GridData linkData = new GridData();
		linkData.horizontalSpan = 4;
		fLink.setLayoutData(linkData);

		Label timeoutLabel = new Label(comp, SWT.NONE);
		timeoutLabel.setText(Messages.getString("DebuggerTab.NucleiModelTimeout_Label"));
		timeoutLabel.setToolTipText(Messages.getString("DebuggerTab.NucleiModelTimeout_ToolTipText"));

		fDoNucleiModelTimeout = new Text(comp, SWT.BORDER);
		GridData timeoutData = new GridData();
		timeoutData.widthHint = 60;
		fDoNucleiModelTimeout.setLayoutData(timeoutData);

		Label timeoutUnitLabel = new Label(comp, SWT.NONE);
		timeoutUnitLabel.setText("s");
		GridData timeoutUnitData = new GridData();
		// 5 - 2 = 3, so label, text and unit together fill the five columns.
		timeoutUnitData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns - 2;
		timeoutUnitLabel.setLayoutData(timeoutUnitData);

		Label coresLabel = new Label(comp, SWT.NONE);
		coresLabel.setText(Messages.getString("DebuggerTab.NucleiModelProcessorCores_Label"));
		coresLabel.setToolTipText(Messages.getString("DebuggerTab.NucleiModelProcessorCores_ToolTipText"));

		fDoNucleiModelProcessorCores = new Text(comp, SWT.BORDER);
		GridData coresData = new GridData();
		coresData.widthHint = 60;
		fDoNucleiModelProcessorCores.setLayoutData(coresData);

		Label coresUnitLabel = new Label(comp, SWT.NONE);
		coresUnitLabel.setText("cores");
		GridData coresUnitData = new GridData();
		coresUnitData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns - 2;
		coresUnitLabel.setLayoutData(coresUnitData);

		// Line 7
		Composite traceRow = new Composite(comp, SWT.NONE);
		// Three equal columns hold only two children, so the checkbox and the trace path each take
		// a third of the row.
		GridLayout traceLayout = new GridLayout();
		traceLayout.numColumns = 3;
		traceLayout.marginHeight = 0;
		traceLayout.marginWidth = 0;
		traceLayout.makeColumnsEqualWidth = true;
		traceRow.setLayout(traceLayout);
		GridData traceData = new GridData(GridData.FILL_HORIZONTAL);
		traceData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns;
		traceRow.setLayoutData(traceData);

		fDoNucleiModelAllowTrace = new Button(traceRow, SWT.CHECK);
		fDoNucleiModelAllowTrace.setText(Messages.getString("DebuggerTab.NucleiModelAllocateTrace_Label"));
		fDoNucleiModelAllowTrace.setToolTipText(Messages.getString("DebuggerTab.NucleiModelAllocateTrace_ToolTipText"));
		traceData = new GridData(GridData.FILL_HORIZONTAL);
		fDoNucleiModelAllowTrace.setLayoutData(traceData);

		fNucleiModelTracePath = new Text(traceRow, SWT.SINGLE | SWT.BORDER);
		traceData = new GridData(GridData.FILL_HORIZONTAL);
		fNucleiModelTracePath.setLayoutData(traceData);

		// Line 8
		Label otherLabel = new Label(comp, SWT.NONE);
		otherLabel.setText(Messages.getString("DebuggerTab.NucleiModelOther_Label"));
		otherLabel.setToolTipText(Messages.getString("DebuggerTab.NucleiModelOther_ToolTipText"));
		GridData otherData = new GridData();
		otherData.verticalAlignment = SWT.TOP;
		otherLabel.setLayoutData(otherData);

		// Grabs vertical space with a 60-pixel height hint; spans the four columns after its
		// top-aligned label.
		fNucleiModelOtherOptions = new Text(comp, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		otherData = new GridData(SWT.FILL, SWT.FILL, true, true);
		otherData.heightHint = 60;
		otherData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns - 1;
		fNucleiModelOtherOptions.setLayoutData(otherData);

		// Line 9
		Composite consoleRow = new Composite(comp, SWT.NONE);
		// Two equal columns split the row between the console and telnet-console checkboxes.
		GridLayout consoleLayout = new GridLayout();
		consoleLayout.numColumns = 2;
		consoleLayout.marginHeight = 0;
		consoleLayout.marginWidth = 0;
		consoleLayout.makeColumnsEqualWidth = true;
		consoleRow.setLayout(consoleLayout);
		GridData consoleData = new GridData(GridData.FILL_HORIZONTAL);
		consoleData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns;
		consoleRow.setLayoutData(consoleData);

		fDoNucleiModelAllocateConsole = new Button(consoleRow, SWT.CHECK);
		fDoNucleiModelAllocateConsole.setText(Messages.getString("DebuggerTab.NucleiModelAllocateConsole_Label"));
		fDoNucleiModelAllocateConsole
				.setToolTipText(Messages.getString("DebuggerTab.NucleiModelAllocateConsole_ToolTipText"));
		consoleData = new GridData(GridData.FILL_HORIZONTAL);
		fDoNucleiModelAllocateConsole.setLayoutData(consoleData);

		fDoNucleiModelAllocateTelnetConsole = new Button(consoleRow, SWT.CHECK);
		fDoNucleiModelAllocateTelnetConsole
				.setText(Messages.getString("DebuggerTab.NucleiModelAllocateTelnetConsole_Label"));
		fDoNucleiModelAllocateTelnetConsole
				.setToolTipText(Messages.getString("DebuggerTab.NucleiModelAllocateTelnetConsole_ToolTipText"));
		consoleData = new GridData(GridData.FILL_HORIZONTAL);
		fDoNucleiModelAllocateTelnetConsole.setLayoutData(consoleData);
		// Starts disabled; nothing in this class enables it.
		fDoNucleiModelAllocateTelnetConsole.setEnabled(false);

		// ---- Add Listeners to form controls -------------------------------
		ModifyListener scheduleUpdateJobModifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				scheduleUpdateJob();
			}
		};

		// One shared adapter serves the checkboxes whose only effect is to mark the tab for
		// revalidation.
		SelectionAdapter scheduleUpdateJobSelectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				scheduleUpdateJob();
			}
		};
		// Listeners are attached only after every widget exists, since some handlers touch other
		// fields.
		fDoNucleiModelTimeout.addModifyListener(scheduleUpdateJobModifyListener);
		fDoNucleiModelProcessorCores.addModifyListener(scheduleUpdateJobModifyListener);
		fNucleiModelTracePath.addModifyListener(scheduleUpdateJobModifyListener);

		fDoNucleiModelAllowTrace.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only editability follows the checkbox; the path is kept and performApply still
				// stores it.
				boolean enabled = fDoNucleiModelAllowTrace.getSelection();
				fNucleiModelTracePath.setEditable(enabled);
				scheduleUpdateJob();
			}
		});

		fDoStartNucleiModel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Updates enabled states before scheduling, so the dialog revalidates against the
				// new checkbox state.
				doStartNucleiModelChanged();
				scheduleUpdateJob();
			}
		});
		fNucleiModelExecutable.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				scheduleUpdateJob();
				// The resolved-command refresh asserts fConfiguration, so edits to this field are
				// expected only after initializeFrom.
				updateNucleiModelActualPath();
			}
		});
		fNucleiModelBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseButtonSelected(Messages.getString("DebuggerTab.NucleiModelExecutableBrowse_Title"),
						fNucleiModelExecutable);
			}
		});
		fNucleiModelVariablesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				variablesButtonSelected(fNucleiModelExecutable);
			}
		});
		// The event text is the anchor target clicked in the link; "global" and "workspace" open
		// preference pages under the model plugin's ids, "project" opens the rvprof project
		// property page, and any other text does nothing.
		fLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String text = e.text;
				if (Activator.getInstance().isDebugging()) {
					Logging.logInfo("[LOG] " + text, "");
				}
				int ret = -1;
				if ("global".equals(text)) {
					ret = PreferencesUtil.createPreferenceDialogOn(parent.getShell(),
							"org.talvevan.ide.tools.model.globalPreferencePage", null, null).open();
				} else if ("workspace".equals(text)) {
					ret = PreferencesUtil.createPreferenceDialogOn(parent.getShell(),
							"org.talvevan.ide.tools.model.workspacePreferencePage", null, null).open();
				} else if ("project".equals(text)) {
					assert fConfiguration != null;
					// The project is resolved from the loaded launch configuration, so this branch
					// needs initializeFrom to have run.
					IProject project = EclipseUtils.getProjectByLaunchConfiguration(fConfiguration);
					ret = PreferencesUtil.createPropertyDialogOn(parent.getShell(), project,
							"org.talvevan.ide.tools.rvprof.projectPropertiesPage", null, null, 0).open();
				}
			}
		});
		// Options and console checkboxes only need revalidation, so they share the plain
		// listeners.
		fNucleiModelOtherOptions.addModifyListener(scheduleUpdateJobModifyListener);
		fDoNucleiModelAllocateConsole.addSelectionListener(scheduleUpdateJobSelectionAdapter);
		fDoNucleiModelAllocateTelnetConsole.addSelectionListener(scheduleUpdateJobSelectionAdapter);
	}

	// Group RVProf
	private void createRVProfGroup(Composite parent) {
		// Builds the RVProf group on the same five-column grid as the Nuclei Model group, adding
		// IP address and port rows instead of cores and trace.
		Group group = new Group(parent, SWT.NONE);
		GridLayout groupLayout = new GridLayout();
		group.setLayout(groupLayout);
		GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(groupData);
		group.setText(Messages.getString("DebuggerTab.rvprofRVProfGroup_Text"));

		Composite comp = new Composite(group, SWT.NONE);
		GridLayout compLayout = new GridLayout();
		// Every span in this group is measured against these five columns.
		compLayout.numColumns = 5;
		compLayout.marginHeight = 0;
		comp.setLayout(compLayout);
		GridData compData = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(compData);

		// Line 1
		fDoStartRVProf = new Button(comp, SWT.CHECK);
		fDoStartRVProf.setText(Messages.getString("DebuggerTab.doStartRVProf_Text"));
		fDoStartRVProf.setToolTipText(Messages.getString("DebuggerTab.doStartRVProf_ToolTipText"));
		GridData startData = new GridData();
		startData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns;
		fDoStartRVProf.setLayoutData(startData);

		// Line 2
		Label executableLabel = new Label(comp, SWT.NONE);
		executableLabel.setText(Messages.getString("DebuggerTab.RVProfExecutable_Label"));
		executableLabel.setToolTipText(Messages.getString("DebuggerTab.RVProfExecutable_ToolTipText"));

		Composite executableRow = new Composite(comp, SWT.NONE);
		GridLayout rowLayout = new GridLayout();
		rowLayout.numColumns = 3;
		rowLayout.marginHeight = 0;
		rowLayout.marginWidth = 0;
		executableRow.setLayout(rowLayout);
		GridData rowData = new GridData(GridData.FILL_HORIZONTAL);
		// 5 - 1 = 4, the columns after the executable label.
		rowData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns - 1;
		executableRow.setLayoutData(rowData);

		fRVProfExecutable = new Text(executableRow, SWT.SINGLE | SWT.BORDER);
		rowData = new GridData(GridData.FILL_HORIZONTAL);
		fRVProfExecutable.setLayoutData(rowData);

		fRVProfBrowseButton = new Button(executableRow, SWT.NONE);
		fRVProfBrowseButton.setText(Messages.getString("DebuggerTab.RVProfExecutableBrowse"));

		fRVProfVariablesButton = new Button(executableRow, SWT.NONE);
		fRVProfVariablesButton.setText(Messages.getString("DebuggerTab.RVProfExecutableVariable"));

		// Line 3
		Label pathLabel = new Label(comp, SWT.NONE);
		pathLabel.setText(Messages.getString("DebuggerTab.RVProfActualPath_Label"));

		fRVProfPathLabel = new Text(comp, SWT.SINGLE | SWT.BORDER);
		GridData pathData = new GridData(SWT.FILL, SWT.NONE, true, false);
		pathData.horizontalSpan = 4;
		fRVProfPathLabel.setLayoutData(pathData);
		fRVProfPathLabel.setEnabled(true);
		// Shown for selection and copying only; the listener on fRVProfExecutable keeps it
		// current.
		fRVProfPathLabel.setEditable(false);
		Label emptyLabel = new Label(comp, SWT.NONE);
		emptyLabel.setText("");

		// Line link
		fLink = new Link(comp, SWT.NONE);
		// From here fLink refers to this link; the Nuclei Model link keeps its own listener but is
		// no longer reachable through the field.
		fLink.setText(Messages.getString("DebuggerTab.RVProfActualPath_link"));
		GridData linkData = new GridData();
		linkData.horizontalSpan = 4;
		fLink.setLayoutData(linkData);

		// Line 4
		Label otherLabel = new Label(comp, SWT.NONE);
		otherLabel.setText(Messages.getString("DebuggerTab.RVProfOther_Label"));
		otherLabel.setToolTipText(Messages.getString("DebuggerTab.RVProfOther_ToolTipText"));
		GridData otherData = new GridData();
		otherData.verticalAlignment = SWT.TOP;
		otherLabel.setLayoutData(otherData);

		fRVProfOtherOptions = new Text(comp, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		otherData = new GridData(SWT.FILL, SWT.FILL, true, true);
		otherData.heightHint = 60;
		otherData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns - 1;
		fRVProfOtherOptions.setLayoutData(otherData);

		// Line 5
		Label timeoutLabel = new Label(comp, SWT.NONE);
		timeoutLabel.setText(Messages.getString("DebuggerTab.RVProfTimeout_Label"));
		timeoutLabel.setToolTipText(Messages.getString("DebuggerTab.RVProfTimeout_ToolTipText"));

		fDoRVProfTimeout = new Text(comp, SWT.BORDER);
		GridData timeoutData = new GridData();
		timeoutData.widthHint = 60;
		fDoRVProfTimeout.setLayoutData(timeoutData);

		Label timeoutUnitLabel = new Label(comp, SWT.NONE);
		timeoutUnitLabel.setText("s");
		GridData timeoutUnitData = new GridData();
		// Label 1 + text 1 + unit 3 fills the five columns.
		timeoutUnitData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns - 2;
		timeoutUnitLabel.setLayoutData(timeoutUnitData);

		// Line 6
		Label ipLabel = new Label(comp, SWT.NONE);
		ipLabel.setText(Messages.getString("DebuggerTab.RVProfIpAddress_Label"));

		fRVProfIpAddress = new Text(comp, SWT.BORDER);
		GridData ipData = new GridData();
		ipData.widthHint = 250;
		fRVProfIpAddress.setLayoutData(ipData);

		// Line 7
		Label portLabel = new Label(comp, SWT.NONE);
		portLabel.setText(Messages.getString("DebuggerTab.RVProfPort_Label"));
		portLabel.setToolTipText(Messages.getString("DebuggerTab.RVProfPort_ToolTipText"));

		fRVProfPort = new Text(comp, SWT.SINGLE | SWT.BORDER);
		ipData.widthHint = 120;
		ipData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns - 1;
		fRVProfPort.setLayoutData(ipData);

		// Line 8
		Composite consoleRow = new Composite(comp, SWT.NONE);
		GridLayout consoleLayout = new GridLayout();
		consoleLayout.numColumns = 2;
		consoleLayout.marginHeight = 0;
		consoleLayout.marginWidth = 0;
		consoleLayout.makeColumnsEqualWidth = true;
		consoleRow.setLayout(consoleLayout);
		GridData consoleData = new GridData(GridData.FILL_HORIZONTAL);
		consoleData.horizontalSpan = ((GridLayout) comp.getLayout()).numColumns;
		consoleRow.setLayoutData(consoleData);

		fDoRVProfAllocateConsole = new Button(consoleRow, SWT.CHECK);
		fDoRVProfAllocateConsole.setText(Messages.getString("DebuggerTab.RVProfAllocateConsole_Label"));
		fDoRVProfAllocateConsole.setToolTipText(Messages.getString("DebuggerTab.RVProfAllocateConsole_ToolTipText"));
		consoleData = new GridData(GridData.FILL_HORIZONTAL);
		fDoRVProfAllocateConsole.setLayoutData(consoleData);

		fDoRVProfAllocateTelnetConsole = new Button(consoleRow, SWT.CHECK);
		fDoRVProfAllocateTelnetConsole.setText(Messages.getString("DebuggerTab.RVProfAllocateTelnetConsole_Label"));
		fDoRVProfAllocateTelnetConsole
				.setToolTipText(Messages.getString("DebuggerTab.RVProfAllocateTelnetConsole_ToolTipText"));
		consoleData = new GridData(GridData.FILL_HORIZONTAL);
		fDoRVProfAllocateTelnetConsole.setLayoutData(consoleData);
		// Starts disabled; nothing in this class enables it.
		fDoRVProfAllocateTelnetConsole.setEnabled(false);

		// ---- Add Listeners to form controls -------------------------------
		ModifyListener scheduleUpdateJobModifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				scheduleUpdateJob();
			}
		};
		SelectionAdapter scheduleUpdateJobSelectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				scheduleUpdateJob();
			}
		};
		fDoStartRVProf.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enabled states are updated before the IP field is filled, so the new text lands
				// in an already enabled control.
				doStartRVProfChanged();
				if (fDoStartRVProf.getSelection()) {
					// Ticking the box always overwrites the IP field with "localhost"; unticking
					// leaves it unchanged. The setText also fires the field's modify listener.
					fRVProfIpAddress.setText("localhost");
				}
				scheduleUpdateJob();
			}
		});
		fRVProfExecutable.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				scheduleUpdateJob();
				// Refreshes the resolved command, which needs fConfiguration set by
				// initializeFrom.
				updateRVProfActualPath();
			}
		});
		fRVProfBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseButtonSelected(Messages.getString("DebuggerTab.RVProfExecutableBrowse_Title"), fRVProfExecutable);
			}
		});
		fRVProfVariablesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				variablesButtonSelected(fRVProfExecutable);
			}
		});
		// Same dispatch as the Nuclei Model link, but "global" and "workspace" open the rvprof
		// preference pages.
		fLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String text = e.text;
				if (Activator.getInstance().isDebugging()) {
					Logging.logInfo("[LOG] " + text, "");
				}
				int ret = -1;
				if ("global".equals(text)) {
					ret = PreferencesUtil.createPreferenceDialogOn(parent.getShell(),
							"org.talvevan.ide.tools.rvprof.globalPreferencePage", null, null).open();
				} else if ("workspace".equals(text)) {
					ret = PreferencesUtil.createPreferenceDialogOn(parent.getShell(),
							"org.talvevan.ide.tools.rvprof.workspacePreferencePage", null, null).open();
				} else if ("project".equals(text)) {
					assert fConfiguration != null;
					IProject project = EclipseUtils.getProjectByLaunchConfiguration(fConfiguration);
					ret = PreferencesUtil.createPropertyDialogOn(parent.getShell(), project,
							"org.talvevan.ide.tools.rvprof.projectPropertiesPage", null, null, 0).open();
				}
			}
		});
		// Text fields and checkboxes that only need revalidation share the plain listeners.
		fDoRVProfTimeout.addModifyListener(scheduleUpdateJobModifyListener);
		fRVProfIpAddress.addModifyListener(scheduleUpdateJobModifyListener);
		fRVProfPort.addModifyListener(scheduleUpdateJobModifyListener);
		fRVProfOtherOptions.addModifyListener(scheduleUpdateJobModifyListener);
		fDoRVProfAllocateConsole.addSelectionListener(scheduleUpdateJobSelectionAdapter);
		fDoRVProfAllocateTelnetConsole.addSelectionListener(scheduleUpdateJobSelectionAdapter);
	}

	// ---- Update controls by validation results --------------------------
	// Update actual path to Nuclei Model
	private void updateNucleiModelActualPath() {

		// The resolved command needs the loaded configuration; this check runs only when
		// assertions are enabled.
		assert fConfiguration != null;

		// Combines the configuration with the raw field text, so the display can differ from what
		// was typed.
		String fullCommand = Configuration.getNucleiModelCommand(fConfiguration, fNucleiModelExecutable.getText());

		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.TabDebugger.updateNucleiModelActualPath() \"" + fullCommand + "\"");
		}

		fNucleiModelPathLabel.setText(fullCommand);
	}

	// Update actual path to RVProf
	private void updateRVProfActualPath() {

		// Same precondition as the Nuclei Model refresh: initializeFrom must already have stored
		// the configuration.
		assert fConfiguration != null;

		String fullCommand = Configuration.getRVProfCommand(fConfiguration, fRVProfExecutable.getText());
		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.TabDebugger.updateRVProfActualPath() \"" + fullCommand + "\"");
		}

		fRVProfPathLabel.setText(fullCommand);
	}

	/**
	 * Copies the start checkbox state onto every Nuclei Model control except the telnet checkbox.
	 * Called from the checkbox listener, initializeFrom and initializeFromDefaults, because
	 * setSelection from code fires no selection event. Disabled controls keep their values and
	 * performApply still saves them. The fLink call acts on the RVProf link.
	 */
	private void doStartNucleiModelChanged() {

		boolean enabled = fDoStartNucleiModel.getSelection();
		fNucleiModelExecutable.setEnabled(enabled);
		fNucleiModelBrowseButton.setEnabled(enabled);
		fNucleiModelVariablesButton.setEnabled(enabled);
		fDoNucleiModelTimeout.setEnabled(enabled);
		fDoNucleiModelProcessorCores.setEnabled(enabled);
		fNucleiModelOtherOptions.setEnabled(enabled);
		fDoNucleiModelAllowTrace.setEnabled(enabled);
		fNucleiModelTracePath.setEnabled(enabled);
		fDoNucleiModelAllocateConsole.setEnabled(enabled);
		fNucleiModelPathLabel.setEnabled(enabled);
		fLink.setEnabled(enabled);

	}

	/**
	 * Copies the RVProf start checkbox onto the RVProf controls except the telnet checkbox.
	 * Because it runs after doStartNucleiModelChanged in both initializers, the shared fLink ends
	 * up following the RVProf checkbox.
	 */
	private void doStartRVProfChanged() {

		boolean enabled = fDoStartRVProf.getSelection();

		fRVProfExecutable.setEnabled(enabled);
		fRVProfBrowseButton.setEnabled(enabled);
		fRVProfVariablesButton.setEnabled(enabled);
		fRVProfOtherOptions.setEnabled(enabled);
		fDoRVProfTimeout.setEnabled(enabled);
		fRVProfIpAddress.setEnabled(enabled);
		fRVProfPort.setEnabled(enabled);
		fDoRVProfAllocateConsole.setEnabled(enabled);
		fRVProfPathLabel.setEnabled(enabled);
		fLink.setEnabled(enabled);

	}

	/**
	 * fConfiguration - from WorkSpace, the rest - from Persistent
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Loads each widget from its launch attribute and uses the persistent preference only when
		// the attribute is absent.
		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.TabDebugger.initializeFrom() " + configuration.getName());
		}

		// Must come before the setText calls below, which fire the executable listeners that
		// assert fConfiguration is set.
		fConfiguration = configuration;

		// A CoreException from any getAttribute skips the remaining fields and the enable-state
		// updates at the end, leaving those widgets as they were.
		try {
			// ---- Nuclei Model Model ----------------------------------------
			Boolean booleanDefault = fPersistentPreferences.getNucleiModelDoStart();
			// A stored attribute wins over the preference; e.g. an attribute of false stays false
			// even if the preference is true.
			fDoStartNucleiModel.setSelection(configuration
					.getAttribute("org.talvevan.ide.tools.rvprof.doStartNucleiModel", booleanDefault.booleanValue()));

			String stringDefault = fPersistentPreferences.getNucleiModelExecutable();
			// Setting the text fires the modify listener, which refreshes the resolved command
			// using fConfiguration.
			fNucleiModelExecutable.setText(configuration
					.getAttribute("org.talvevan.ide.tools.rvprof.nucleiModelExecutable", stringDefault));

			stringDefault = fPersistentPreferences.getNucleiModelTimeout();
			fDoNucleiModelTimeout.setText(configuration.getAttribute(
					"org.talvevan.ide.tools.rvprof.nucleiModelExecutableTimeOut", stringDefault));

			stringDefault = fPersistentPreferences.getNucleiModelProcessorCores();
			fDoNucleiModelProcessorCores.setText(configuration.getAttribute(
					"org.talvevan.ide.tools.rvprof.nucleiModelExecutableProcessorCores",
					stringDefault));

			stringDefault = fPersistentPreferences.getNucleiModelProcessorCores();
			fDoNucleiModelProcessorCores.setText(configuration.getAttribute(
					"org.talvevan.ide.tools.rvprof.nucleiModelExecutableProcessorCores",
					stringDefault));
			// Defaults to true when the attribute is missing; no preference is consulted.
			fDoNucleiModelAllowTrace.setSelection(configuration.getAttribute(
					"org.talvevan.ide.tools.rvprof.donucleiModelAllowTrace", true));
			ICProject cproject = LaunchUtils.getCProject(configuration);
			// The trace path fallback depends on the C project of this launch configuration.
			stringDefault = fPersistentPreferences.getNucleiModelTracePath(cproject);
			fNucleiModelTracePath.setText(configuration
					.getAttribute("org.talvevan.ide.tools.rvprof.nucleiModelTracePath", stringDefault));
			stringDefault = fPersistentPreferences.getNucleiModelOtherOptions();
			fNucleiModelOtherOptions.setText(configuration.getAttribute(
					"org.talvevan.ide.tools.rvprof.nucleiModelOther", stringDefault));
			// Console defaults to on and telnet console to off when no attribute is stored.
			fDoNucleiModelAllocateConsole.setSelection(configuration.getAttribute(
					"org.talvevan.ide.tools.rvprof.donucleiModelAllocateConsole", true));
			fDoNucleiModelAllocateTelnetConsole
					.setSelection(configuration.getAttribute(
							"org.talvevan.ide.tools.rvprof.donucleiModelAllocateTelnetConsole", false));

			// ---- RVProf Model ----------------------------------------
			booleanDefault = fPersistentPreferences.getRVProfDoStart();
			fDoStartRVProf.setSelection(
					configuration.getAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf", booleanDefault.booleanValue()));

			stringDefault = fPersistentPreferences.getRVProfExecutable();
			fRVProfExecutable.setText(
					configuration.getAttribute("org.talvevan.ide.tools.rvprof.RVProfExecutable", stringDefault));

			stringDefault = fPersistentPreferences.getRVProfTimeout();
			fDoRVProfTimeout.setText(
					configuration.getAttribute("org.talvevan.ide.tools.rvprof.RVProfExecutableTimeOut", stringDefault));

			// Stored as an int; 5000 is the same fallback that setDefaults and
			// initializeFromDefaults use.
			fRVProfPort.setText(Integer.toString(
					configuration.getAttribute("org.talvevan.ide.tools.rvprof.RVProfPortNumber", 5000)));

			// Read from the gdbjtag ipAddress attribute, which performApply sets to "localhost"
			// when RVProf start is ticked.
			fRVProfIpAddress.setText(
					configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost"));

			stringDefault = fPersistentPreferences.getRVProfOtherOptions();
			fRVProfOtherOptions.setText(
					configuration.getAttribute("org.talvevan.ide.tools.rvprof.RVProfOther", stringDefault));

			fDoRVProfAllocateConsole.setSelection(
					configuration.getAttribute("org.talvevan.ide.tools.rvprof.doRVProfAllocateConsole", true));

			fDoRVProfAllocateTelnetConsole.setSelection(
					configuration.getAttribute("org.talvevan.ide.tools.rvprof.doRVProfAllocateTelnetConsole", false));

			// Runs after every widget is filled so enabled states match the loaded checkboxes; the
			// RVProf call comes last and so decides fLink's state.
			doStartNucleiModelChanged();
			doStartRVProfChanged();

		} catch (CoreException e) {
			// The error is logged, not rethrown, so the dialog stays open with whatever values
			// were loaded.
			Activator.log(e.getStatus());
		}

		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.TabDebugger.initializeFrom() completed " + configuration.getName());
		}
	}

	/**
	 * Resets the controls of both groups to the default preferences.
	 */
	public void initializeFromDefaults() {
		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.TabDebugger.initializeFromDefaults()");
		}

		// Both start checkboxes are forced on whatever the preferences say, and values come from
		// the default rather than the persistent preferences. Trace settings and the IP address
		// are not touched.
		fDoStartNucleiModel.setSelection(true);
		String stringDefault = fDefaultPreferences.getNucleiModelExecutable();
		fNucleiModelExecutable.setText(stringDefault);

		stringDefault = fDefaultPreferences.getNucleiModelTimeOutConfig();
		fDoNucleiModelTimeout.setText(stringDefault);

		stringDefault = fDefaultPreferences.getNucleiModelProcessorCoresConfig();
		fDoNucleiModelProcessorCores.setText(stringDefault);

		stringDefault = fDefaultPreferences.getOpenocdConfig();
		fNucleiModelOtherOptions.setText(stringDefault);

		fDoNucleiModelAllocateConsole.setSelection(true);
		fDoNucleiModelAllocateTelnetConsole.setSelection(false);
		// ---- RVProf Model ----------------------------------------
		fDoStartRVProf.setSelection(true);

		stringDefault = fDefaultPreferences.getRVProfExecutable();
		fRVProfExecutable.setText(stringDefault);

		stringDefault = fDefaultPreferences.getRVProfTimeOutConfig();
		fDoRVProfTimeout.setText(stringDefault);
		// Same 5000 port used as the fallback in initializeFrom and setDefaults.
		fRVProfPort.setText(Integer.toString(5000));

		stringDefault = fDefaultPreferences.getOpenocdConfig();
		fRVProfOtherOptions.setText(stringDefault);

		fDoRVProfAllocateConsole.setSelection(true);
		fDoRVProfAllocateTelnetConsole.setSelection(false);

		// Needed because setSelection from code fires no selection listener, so enabled states
		// would not otherwise follow the checkboxes.
		doStartNucleiModelChanged();
		doStartRVProfChanged();
	}

	@Override
	public String getId() {
		return TAB_ID;
	}

	@Override
	public void activated(ILaunchConfigurationWorkingCopy workingCopy) {
		// Only traces; nothing is reloaded when the tab becomes active.
		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.TabDebugger.activated() " + workingCopy.getName());
		}
	}

	@Override
	public void deactivated(ILaunchConfigurationWorkingCopy workingCopy) {
		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.TabDebugger.deactivated() " + workingCopy.getName());
		}
	}

	// ---- Validate and Apply Parameters
	/**
	 * Validates changed values.
	 * 
	 * @return true only if there are consistent values.
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.TabDebugger.isValid() " + launchConfig.getName());
		}

		// Clears messages left by an earlier run before checking again.
		setErrorMessage(null);
		setMessage(null);

		boolean result = true;
		// Records whether either server is ticked; the tab is valid only if at least one is.
		boolean hasContent = false;
		// Widget fields are null until createControl, so each check is guarded.
		if ((fDoStartNucleiModel != null) && (fDoStartNucleiModel.getSelection())) {

			hasContent = true;
			if ((fNucleiModelExecutable != null) && (fNucleiModelExecutable.getText().trim().isEmpty())) {
				setErrorMessage("Nuclei Model server executable path?");
				result = false;
			}

		}
		if ((fDoStartRVProf != null) && (fDoStartRVProf.getSelection())) {

			hasContent = true;
			if ((fRVProfExecutable != null) && (fRVProfExecutable.getText().trim().isEmpty())) {
				// Later failures overwrite the message: with both the RVProf executable and port
				// blank, only "RVProf port?" is shown.
				setErrorMessage("RVProf server executable path?");
				result = false;
			}
			if ((fRVProfPort != null) && !isInteger(fRVProfPort.getText().trim())) {
				setErrorMessage("RVProf port?");
				result = false;
			}
		}

		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.TabDebugger.isValid() " + launchConfig.getName() + " = " + result);
		}

		// When neither server is ticked, the result is false while the error message stays null,
		// so the tab is invalid without explaining why.
		if (hasContent) {
			if (result) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Tells whether the text parses as an int, the same way performApply reads the port.
	 */
	private static boolean isInteger(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Answers whether the configuration may be saved. A ticked Nuclei Model with a blank
	 * executable gives false; a ticked Nuclei Model with a non-blank executable gives true at
	 * once, before the RVProf fields are looked at. Otherwise a ticked RVProf needs a non-blank
	 * executable and port. With neither ticked the result is false. Widgets that are still null
	 * are treated as passing.
	 */
	@Override
	public boolean canSave() {

		if ((fDoStartNucleiModel != null) && (fDoStartNucleiModel.getSelection())) {
			if ((fNucleiModelExecutable != null) && (fNucleiModelExecutable.getText().trim().isEmpty())) {
				return false;
			}
		}

		if ((fDoStartNucleiModel != null) && (fDoStartNucleiModel.getSelection())) {
			return true;
		}
		if ((fDoStartRVProf != null) && (fDoStartRVProf.getSelection())) {
			if ((fRVProfExecutable != null) && (fRVProfExecutable.getText().trim().isEmpty())) {
				return false;
			}
			if ((fRVProfPort != null) && (fRVProfPort.getText().trim().isEmpty())) {
				return false;
			}
		}
		if ((fDoStartRVProf != null) && (fDoStartRVProf.getSelection())) {
			return true;
		}
		return false;

	}

	/**
	 * save all UI values into the configuration but enabled/disable it upon specific conditions. 
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Dirty state is traced before and after, which helps follow when the dialog applies
		// changes.
		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.TabDebugger.performApply() " + configuration.getName() + ", dirty=" + isDirty());
		}

		// The same fixed jtagDevice value is written on every apply, as in setDefaults.
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", "GNU MCU OpenOCD");

		// --- Nuclei Model Values -------------------------
		boolean gdbServerDoStart = fDoStartNucleiModel.getSelection();

		configuration.setAttribute("org.talvevan.ide.tools.rvprof.doStartNucleiModel", gdbServerDoStart);
		// Each value goes to both the working copy and the persistent preferences, so the last
		// applied values become the fallbacks that setDefaults and initializeFrom use for other
		// configurations.
		fPersistentPreferences.putNucleiModelDoStart(gdbServerDoStart);

		// Values are stored trimmed, so leading and trailing spaces typed in the field are
		// dropped.
		String valueRawString = fNucleiModelExecutable.getText().trim();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.nucleiModelExecutable", valueRawString);
		fPersistentPreferences.putNucleiModelExecutable(valueRawString);

		valueRawString = fDoNucleiModelTimeout.getText().trim();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.nucleiModelExecutableTimeOut", valueRawString);
		fPersistentPreferences.putNucleiModelTimeout(valueRawString);

		valueRawString = fDoNucleiModelProcessorCores.getText().trim();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.nucleiModelExecutableProcessorCores",
				valueRawString);
		fPersistentPreferences.putNucleiModelProcessorCores(valueRawString);

		// The allow-trace flag is stored only in the configuration, while the trace path also goes
		// into the preferences.
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.donucleiModelAllowTrace",
				fDoNucleiModelAllowTrace.getSelection());
		valueRawString = fNucleiModelTracePath.getText().trim();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.nucleiModelTracePath", valueRawString);
		fPersistentPreferences.putNucleiModelTracePath(valueRawString);

		valueRawString = fNucleiModelOtherOptions.getText().trim();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.nucleiModelOther", valueRawString);
		fPersistentPreferences.putNucleiModelOtherOptions(valueRawString);

		configuration.setAttribute("org.talvevan.ide.tools.rvprof.donucleiModelAllocateConsole",
				fDoNucleiModelAllocateConsole.getSelection());

		configuration.setAttribute("org.talvevan.ide.tools.rvprof.donucleiModelAllocateTelnetConsole",
				fDoNucleiModelAllocateTelnetConsole.getSelection());

		// --- RVProf Values -------------------------
		boolean RVProfDoStart = fDoStartRVProf.getSelection();

		configuration.setAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf", RVProfDoStart);
		fPersistentPreferences.putRVProfDoStart(RVProfDoStart);

		valueRawString = fRVProfExecutable.getText().trim();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.RVProfExecutable", valueRawString);
		fPersistentPreferences.putRVProfExecutable(valueRawString);

		valueRawString = fDoRVProfTimeout.getText().trim();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.RVProfExecutableTimeOut", valueRawString);
		fPersistentPreferences.putRVProfTimeout(valueRawString);

		// Parsed only when non-blank; e.g. "5000" stores 5000, while "50a0" logs the
		// NumberFormatException and leaves the previous port attribute unchanged. The port is
		// never written to the preferences.
		if (!fRVProfPort.getText().trim().isEmpty()) {
			try {
				int gdbPort = Integer.parseInt(fRVProfPort.getText().trim());
				configuration.setAttribute("org.talvevan.ide.tools.rvprof.RVProfPortNumber", gdbPort);
			} catch (NumberFormatException e) {
				Activator.log(e);
			}
		} else
			Activator.log("empty fRVProfGdbPort");

		valueRawString = fRVProfOtherOptions.getText().trim();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.RVProfOther", valueRawString);
		fPersistentPreferences.putRVProfOtherOptions(valueRawString);

		configuration.setAttribute("org.talvevan.ide.tools.rvprof.doRVProfAllocateConsole",
				fDoRVProfAllocateConsole.getSelection());

		configuration.setAttribute("org.talvevan.ide.tools.rvprof.doRVProfAllocateTelnetConsole",
				fDoRVProfAllocateTelnetConsole.getSelection());

		// ---- GDB connection to the RVProf server ------------------
		if (fDoStartRVProf.getSelection()) {

			// Only when RVProf start is ticked are the gdbjtag connection attributes set, to
			// "localhost" and the same parsed port; otherwise they keep their previous values.
			configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost");
			
			String portText = fRVProfPort.getText().trim();
			if (!portText.isEmpty()) {
				try {
					// A non-numeric port is logged here as well, leaving the gdbjtag portNumber
					// unchanged.
					int port = Integer.parseInt(portText);
					configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", port);
				} catch(NumberFormatException e) {
					Activator.log(e);
				}
			}
		}
		
		// Flush persistent preferences.
		fPersistentPreferences.flush();
		if (Activator.getInstance().isDebugging()) {
			System.out.println(
					"openocd.TabDebugger.performApply() completed " + configuration.getName() + ", dirty=" + isDirty());
		}
	}

	/**
	 * Seeds a new configuration from the persistent preferences and fixed values without touching
	 * any widget, so it works before createControl. The RVProf port default of 5000 matches
	 * initializeFrom's fallback.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		if (Activator.getInstance().isDebugging()) {
			System.out.println("openocd.TabDebugger.setDefaults() " + configuration.getName());
		}

		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", "GNU MCU OpenOCD");

		configuration.setAttribute("org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND", false);

		// ---- Nuclei Model Group ----------------------------------
		boolean booleanDefault = fPersistentPreferences.getNucleiModelDoStart();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.doStartNucleiModel", booleanDefault);

		String stringDefault = fPersistentPreferences.getNucleiModelExecutable();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.nucleiModelExecutable", stringDefault);
		// These connection, port and log attributes are only seeded here; no control in this tab
		// reads or edits them.
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.nucleiModelConnectionAddress", "");
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.nucleiModelGdbPortNumber", DefaultNucleiModelPreferences.NUCLEI_MODEL_GDB_PORT_NUMBER_DEFAULT);
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.nucleiModelTelnetPortNumber", DefaultNucleiModelPreferences.NUCLEI_MODEL_TELNET_PORT_NUMBER_DEFAULT);
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.nucleiModelTclPortNumber", DefaultNucleiModelPreferences.NUCLEI_MODEL_TCL_PORT_NUMBER_DEFAULT);
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.nucleiModelLog", "");

		stringDefault = fPersistentPreferences.getNucleiModelOtherOptions();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.nucleiModelOther", stringDefault);

		configuration.setAttribute("org.talvevan.ide.tools.rvprof.donucleiModelAllocateConsole", true);

		configuration.setAttribute("org.talvevan.ide.tools.rvprof.donucleiModelAllocateTelnetConsole", false);

		// ---- RVProf Model Group --------------------------------
		booleanDefault = fPersistentPreferences.getRVProfDoStart();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf", booleanDefault);

		stringDefault = fPersistentPreferences.getRVProfExecutable();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.RVProfExecutable", stringDefault);
		// This address attribute is not the one the IP field reads, which is the gdbjtag ipAddress
		// attribute.
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.RVProfConnectionAddress", "localhost");
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.RVProfPortNumber", 5000);
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.RVProfTelnetPortNumber", 4444);
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.RVProfTclPortNumber", "6666");
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.RVProfLog", "");

		stringDefault = fPersistentPreferences.getRVProfOtherOptions();
		configuration.setAttribute("org.talvevan.ide.tools.rvprof.RVProfOther", stringDefault);

		configuration.setAttribute("org.talvevan.ide.tools.rvprof.doRVProfAllocateConsole", true);

		configuration.setAttribute("org.talvevan.ide.tools.rvprof.doRVProfAllocateTelnetConsole", false);

		configuration.setAttribute("org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND", false);
	}
}
