/*
 * Builds and runs a modal window in which the user edits live watch settings: the data source, the
 * sampling speed, the limits, the plot preview size, and where and how often data is auto-saved.
 * The constructor binds a preference store to the project. openChooseFileShell then builds the
 * window through the two static create methods, which fill the static widget fields.
 * setDefaultSetting loads current values from the LiveExpressions object and the store. A
 * validation listener on the path field controls the Save button. Save calls saveSetting, which
 * pushes values into LiveExpressions, LineView and the store, persists the store and closes the
 * window. The order matters: widgets must exist before they are loaded, and loading happens before
 * the listener is attached.
 */
package org.talvevan.ide.tools.liveexpressions.dialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.talvevan.ide.tools.liveexpressions.Common;
import org.talvevan.ide.tools.liveexpressions.LiveExpressions;
import org.talvevan.ide.tools.liveexpressions.livewatch.LineView;
import org.talvevan.ide.tools.liveservice.debug.ui.views.EditableSpinner;

public class LiveWatchSettingDialog extends PreferencePage implements IWorkbenchPropertyPage {

    /**
     * These are static so the static create methods can assign them; they always point at the
     * widgets of the most recently built window.
     */
    private static Button gdbRadio;
    private static Button telnetRadio;
    private static EditableSpinner speedSpinner;
    private static EditableSpinner watchLimit;
    private static EditableSpinner plotLimit;
    private static EditableSpinner plotPreviewSize;
    private static Text savedataPath;
    private static EditableSpinner savedataSpeed;
    private static Button createButtonSave;
    private static Shell shell;
    /**
     * Loaded when the class loads, and again when a window opens after it was disposed, from the
     * plugin bundle's icons/settings.gif, and shared
     * by every window this class opens.
     */
    private static Image image_icon = ImageDescriptor.createFromURL(Platform.getBundle(LiveWatchSettingConstants.PLUGIN_ID).getEntry("icons/settings.gif")).createImage();
    private LiveExpressions expressions;
    private IProject project;
    private LineView lineview;
    public LiveWatchPreferenceStore liveWatchStore;

    public LiveWatchSettingDialog(LiveExpressions expressions, IProject project, LineView lineview) {
        this.expressions = expressions;
        this.project = project;
        this.lineview = lineview;
        // Creating the store here also repoints the static store inside LiveWatchPreferenceStore
        // at this project.
        this.liveWatchStore = new LiveWatchPreferenceStore(project);
    }

    /**
     * Shell.open does not wait for the window to close, so this method returns right away.
     * Settings change only when Save is pressed; closing the window any other way drops the edits.
     */
    public void openChooseFileShell(Shell parentShell) {
        shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        shell.setText("Configuration for Live Watch");
        if (image_icon.isDisposed()) {
            image_icon = ImageDescriptor.createFromURL(Platform.getBundle(LiveWatchSettingConstants.PLUGIN_ID).getEntry("icons/settings.gif")).createImage();
        }
        shell.setImage(image_icon);
        // The size is set before getBounds is read below, so the centering uses the final 650x470
        // size.
        shell.setSize(650, 470);
        shell.setLayout(new FillLayout(SWT.VERTICAL));

        // Center the shell relative to the parent shell
        Rectangle parentBounds = parentShell.getBounds();
        Rectangle shellBounds = shell.getBounds();
        // Centers the window on the parent. For example, a parent at x=100 and 1250 wide gives x =
        // 100 + (1250 - 650) / 2 = 400; the y value follows the same rule with the heights.
        shell.setLocation(parentBounds.x + (parentBounds.width - shellBounds.width) / 2,
                parentBounds.y + (parentBounds.height - shellBounds.height) / 2);
        Composite composite = new Composite(shell, SWT.BORDER);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        composite.setLayoutData(layoutData);
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);
        createSettingArea(composite);
        createSaveFileArea(composite);
        // Must run after both create calls because it writes into the widgets they build. It also
        // runs before the modify listener is attached, so filling in the initial path does not
        // trigger validation warnings.
        setDefaultSetting();
        createButtonSave = new Button(composite, SWT.PUSH);
        createButtonSave.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 10, 1));
        createButtonSave.setText("  Save  ");
        createButtonSave.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent evt) {
                // Settings are written before the shell closes, because closing disposes the
                // widgets that saveSetting reads.
                saveSetting();
                shell.close();
            }
        });

        // Fires on every change to the field, including each typed character and the text set by
        // Browse. Save stays enabled only when the trimmed text names an existing directory. Empty
        // text disables it without a message, while a path that is missing or is not a directory
        // disables it and says why in the path tooltip, not in a modal warning at each keystroke.
        savedataPath.addModifyListener(e -> {
            String newPath = savedataPath.getText().trim();
            if (newPath.isEmpty()) {
                createButtonSave.setEnabled(false);
                return;
            }
            Path path = Paths.get(newPath);
            if (Files.exists(path)) {
                if (Files.isDirectory(path)) {
                    savedataPath.setToolTipText("Automatically save Live Watch data to this directory.");
                    createButtonSave.setEnabled(true);
                    return;
                } else {
                    savedataPath.setToolTipText("Data Save Path is not directory.");
                }
            } else {
                savedataPath.setToolTipText("Data Save Path does not exists.");
            }
            // Reached by both warning branches; the directory branch returns early with Save
            // enabled.
            createButtonSave.setEnabled(false);
        });
        shell.open();
    }

    private void setDefaultSetting() {
        // The GDB choice is offered only when Common reports non-stop mode. Otherwise the radio is
        // greyed out, and both tooltips tell the user how to turn non-stop mode on.
        boolean gdbAvailable = Common.isNonStopModeEnabled();
        gdbRadio.setEnabled(gdbAvailable);
        String gdbHint = "Enable 'GDB non-stop mode to support Live Watch' in the Debug "
                + "Configuration to use the GDB data source.";
        gdbRadio.setToolTipText(
                gdbAvailable ? "Fetch live values through GDB (non-stop mode)." : gdbHint);
        telnetRadio.setToolTipText(
                gdbAvailable ? "Fetch live values through the OpenOCD Telnet channel."
                        : gdbHint);
        // Speed, limits and preview size come from the LiveExpressions object, not from the
        // preference store; only the data source and the save settings are read from the store.
        int defaultValue = expressions.getLiveWatchSpeed();
        speedSpinner.setValue(defaultValue);
        int defaultWatchLimit = expressions.getLiveWatchNumLimit();
        watchLimit.setValue(defaultWatchLimit);
        int defaultPlotLimit = expressions.getLivePlotNumLimit();
        plotLimit.setValue(defaultPlotLimit);
        int defaultProviewSize = expressions.getLivePlotPreviewSize();
        plotPreviewSize.setValue(defaultProviewSize);
        String defaultSaveDataPath = liveWatchStore.getSaveVariableDatePathPreferenceStore();
        String datesource = liveWatchStore.getDataSourcePreferenceStore();
        // "GDB" and "Telnet" are the only values saveSetting writes. Any other stored string
        // leaves the GDB preselection made in createSettingArea.
        if (datesource.equals("GDB")) {
            gdbRadio.setSelection(true);
            telnetRadio.setSelection(false);
        } else if (datesource.equals("Telnet")) {
            gdbRadio.setSelection(false);
            telnetRadio.setSelection(true);
        }

        // Fall back to Telnet when GDB is not available.
        if (!gdbAvailable) {
            gdbRadio.setSelection(false);
            telnetRadio.setSelection(true);
        }
        // The store returns null when no path was saved, so this falls back to the project's Debug
        // folder. For a project located at /ws/app, the field shows /ws/app/Debug.
        if (defaultSaveDataPath == null) {
            IFolder debugFolder = project.getFolder("Debug");
            IPath fileIPath = debugFolder.getLocation();
            defaultSaveDataPath = fileIPath.toString();
        }
        savedataPath.setText(defaultSaveDataPath);
        // The store gives "5" when nothing is saved. A stored string that is not a whole number
        // makes parseInt throw NumberFormatException, and the window would then open without the
        // Save button.
        int defaultSaveDataSpeed = Integer.parseInt(liveWatchStore.getSaveVariableDateSpeedPreferenceStore());
        savedataSpeed.setValue(defaultSaveDataSpeed);
    }

    /**
     * Copies each widget value to where it is used. Runtime values go to LiveExpressions and
     * LineView, while the data source and save settings go to the preference store, which is then
     * written to disk.
     */
    private void saveSetting() {
        int speed = speedSpinner.getValue();
        // The spinner allows 0, but only a positive speed is applied; 0 leaves the previous speed
        // and fetch interval in place. The limits below accept 0.
        if (speed > 0) {
            expressions.setLiveWatchSpeed(speed);
            lineview.setShowNodeTime();
            lineview.setFetchInterval(speed);
        }
        int watchlimit = watchLimit.getValue();
        if (watchlimit >= 0) {
            expressions.setLiveWatchNumLimit(watchlimit);
        }
        // GDB is stored only when its radio is both enabled and selected, so with non-stop mode
        // off the stored source is always "Telnet".
        if (gdbRadio.isEnabled() && gdbRadio.getSelection()) {
            liveWatchStore.setDataSourcePreferenceStore("GDB");
        } else {
            liveWatchStore.setDataSourcePreferenceStore("Telnet");
        }

        int plotlimit = plotLimit.getValue();
        if (plotlimit >= 0) {
            expressions.setLivePlotNumLimit(plotlimit);
        }
        int previewsize = plotPreviewSize.getValue();
        if (previewsize >= 0) {
            expressions.setLivePlotPreviewSize(previewsize);
            // The accepted preview size also sets the LineView's visible time span.
            lineview.setShowTime(previewsize);
        }
        String saveDataPath = savedataPath.getText().trim();
        liveWatchStore.setSaveVariableDatePathPreferenceStore(saveDataPath);
        int saveDataSpeed = savedataSpeed.getValue();
        if (saveDataSpeed >= 0) {
            // Stored as a decimal string, matching the format setDefaultSetting parses back.
            liveWatchStore.setSaveVariableDateSpeedPreferenceStore(String.valueOf(saveDataSpeed));
        }
        // Saving is the last step, so every setter above is persisted in a single write; an
        // IOException is only logged inside save().
        liveWatchStore.save();
    }

    /**
     * Lays out a 4-column grid per row: a label, a spinner spanning two columns, and a unit or
     * empty label. The initial GDB selection and the speed of 10000 set here are replaced by
     * setDefaultSetting.
     */
    private static void createSettingArea(Composite composite) {
        Group settingsGroup = new Group(composite, SWT.NONE);
        settingsGroup.setText("Settings");
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        settingsGroup.setLayoutData(layoutData);
        GridLayout layout = new GridLayout(4, false);
        settingsGroup.setLayout(layout);
        Label dataSourceLabel = new Label(settingsGroup, SWT.NONE);
        dataSourceLabel.setText("Live Watch Data Source:");
        dataSourceLabel.setToolTipText("Select the backend used to fetch live variable values.");
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        dataSourceLabel.setLayoutData(layoutData);
        Composite radioGroup = new Composite(settingsGroup, SWT.NONE);
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
        radioGroup.setLayoutData(layoutData);
        // Both radio buttons share this composite, so SWT keeps at most one of them selected.
        radioGroup.setLayout(new RowLayout(SWT.HORIZONTAL));
        gdbRadio = new Button(radioGroup, SWT.RADIO);
        gdbRadio.setText("GDB");
        gdbRadio.setSelection(true);
        telnetRadio = new Button(radioGroup, SWT.RADIO);
        telnetRadio.setText("Telnet");
        Label speedLabel = new Label(settingsGroup, SWT.NONE);
        speedLabel.setText("Live Watch Speed :");
        speedLabel.setToolTipText("Live watch data sample frequency.");
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        speedLabel.setLayoutData(layoutData);
        speedSpinner = new EditableSpinner(settingsGroup, SWT.NONE);
        // The widget range is 0 to 99999 ms; saveSetting further ignores 0.
        speedSpinner.setRange(0, 99999);
        speedSpinner.setValue(10000);
        speedSpinner.setIncrement(1);
        layoutData = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
        layoutData.widthHint = 200;
        speedSpinner.setLayoutData(layoutData);
        Label speedLabel2 = new Label(settingsGroup, SWT.NONE);
        speedLabel2.setText("ms");
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        speedLabel2.setLayoutData(layoutData);
        Label watchLimitLabel = new Label(settingsGroup, SWT.NONE);
        watchLimitLabel.setText("Live Watch Variable Limit :");
        watchLimitLabel.setToolTipText("Live watch limits the maximum number of variables collecting samples simultaneously.");
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        watchLimitLabel.setLayoutData(layoutData);
        watchLimit = new EditableSpinner(settingsGroup, SWT.NONE);
        watchLimit.setRange(0, 99999);
        watchLimit.setIncrement(1);
        watchLimit.setToolTipText("Live watch limits the maximum number of variables collecting samples simultaneously.");
        layoutData = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
        layoutData.widthHint = 200;
        watchLimit.setLayoutData(layoutData);
        // An empty label fills the fourth column so that the next row starts in the first column.
        Label speedLabel3 = new Label(settingsGroup, SWT.NONE);
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        speedLabel3.setLayoutData(layoutData);

        Label plotLimitLabel = new Label(settingsGroup, SWT.NONE);
        plotLimitLabel.setText("Live Plot Limit :");
        plotLimitLabel.setToolTipText("Maximum number of variables for Live Plot trends.");
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        plotLimitLabel.setLayoutData(layoutData);
        plotLimit = new EditableSpinner(settingsGroup, SWT.NONE);
        plotLimit.setRange(0, 99999);
        plotLimit.setIncrement(1);
        plotLimit.setToolTipText("Maximum number of variables for Live Plot trends.");
        layoutData = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
        layoutData.widthHint = 200;
        plotLimit.setLayoutData(layoutData);
        Label speedLabel4 = new Label(settingsGroup, SWT.NONE);
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        speedLabel4.setLayoutData(layoutData);
        Label plotPreviewSizeLabel = new Label(settingsGroup, SWT.NONE);
        plotPreviewSizeLabel.setText("Live Plot Preview Size :");
        plotPreviewSizeLabel.setToolTipText("Number of points in the visible range.");
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        plotPreviewSizeLabel.setLayoutData(layoutData);
        plotPreviewSize = new EditableSpinner(settingsGroup, SWT.NONE);
        // The range and step are larger than for the other spinners because this value counts plot
        // points rather than milliseconds or variables.
        plotPreviewSize.setRange(0, 99999999);
        plotPreviewSize.setIncrement(100);
        plotPreviewSize.setToolTipText("Number of points in the visible range.");
        layoutData = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
        layoutData.widthHint = 200;
        plotPreviewSize.setLayoutData(layoutData);

        // Fills the last column of the final row.
        Label speedLabel5 = new Label(settingsGroup, SWT.NONE);
        speedLabel5.setToolTipText("set Live Watch Speed");
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        speedLabel5.setLayoutData(layoutData);
    }

    /**
     * Lays out a 3-column grid. The path row uses all three columns: a label, a composite holding
     * the text field and Browse, and an empty label. The speed row uses a label and a composite
     * holding the spinner and its unit.
     */
    private static void createSaveFileArea(Composite composite) {
        Group savedataGroup = new Group(composite, SWT.NONE);
        savedataGroup.setText("Automatically save data");
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        savedataGroup.setLayoutData(layoutData);
        GridLayout layout = new GridLayout(3, false);
        savedataGroup.setLayout(layout);

        Label savedataLabel = new Label(savedataGroup, SWT.NONE);
        savedataLabel.setText("Save Data Path :");
        savedataLabel.setToolTipText("Automatically save Live Watch data to this directory.");
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        savedataLabel.setLayoutData(layoutData);
        Composite pathComposite = new Composite(savedataGroup, SWT.NONE);
        layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        GridLayout pathLayout = new GridLayout(2, false);
        pathComposite.setLayout(pathLayout);
        pathComposite.setLayoutData(layoutData);
        savedataPath = new Text(pathComposite, SWT.BORDER);
        savedataPath.setFont(JFaceResources.getTextFont());
        savedataPath.setToolTipText("Automatically save Live Watch data to this directory.");
        layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        savedataPath.setLayoutData(layoutData);

        Button browseButton = new Button(pathComposite, SWT.PUSH);
        browseButton.setText("Browse...");
        layoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        browseButton.setLayoutData(layoutData);

        // The directory chooser returns null on cancel, and the field is then left unchanged. A
        // chosen directory is set as text, which runs the modify listener and so re-enables Save.
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(composite.getShell(), SWT.NONE);
                dialog.setText("Select Directory");
                dialog.setMessage("Choose a directory to save Live Watch data:");

                String selectedDir = dialog.open();
                if (selectedDir != null && !selectedDir.isEmpty()) {
                    savedataPath.setText(selectedDir);
                }
            }
        });

        Label speedLabel1 = new Label(savedataGroup, SWT.NONE);
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        speedLabel1.setLayoutData(layoutData);

        Label speedLabel = new Label(savedataGroup, SWT.NONE);
        speedLabel.setText("Save Data Speed :");
        speedLabel.setToolTipText("Live watch data will be saved at this frequency.");
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        speedLabel.setLayoutData(layoutData);
        Composite speedComposite = new Composite(savedataGroup, SWT.NONE);
        layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        GridLayout speedLayout = new GridLayout(2, false);
        speedComposite.setLayout(speedLayout);
        speedComposite.setLayoutData(layoutData);

        // The value is saved as a string in the store; there is no positive-only check here as
        // there is for the live watch speed.
        savedataSpeed = new EditableSpinner(speedComposite, SWT.NONE);
        savedataSpeed.setRange(0, 99999);
        savedataSpeed.setIncrement(1);
        savedataSpeed.setToolTipText("Live watch data will be saved at this frequency.");
        layoutData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        layoutData.widthHint = 200;
        savedataSpeed.setLayoutData(layoutData);
        Label speedLabel2 = new Label(speedComposite, SWT.NONE);
        speedLabel2.setText("m");
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        speedLabel2.setLayoutData(layoutData);
    }

    @Override
    public IAdaptable getElement() {
        return null;
    }

    @Override
    public void setElement(IAdaptable element) {
    }

    /**
     * The window's widgets are built by openChooseFileShell, not here.
     */
    @Override
    protected Control createContents(Composite parent) {
        return null;
    }

    public boolean traceConfigsIsEmpty() {
        return false;
    }

    /**
     * Releases the shared icon along with the page; the isDisposed check avoids disposing it twice
     * when several instances are disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (image_icon != null && !image_icon.isDisposed()) {
            image_icon.dispose();
        }
    }
}
