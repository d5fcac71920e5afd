/*
 * Builds a standalone modal shell that edits a project's Live Peripheral settings: the GDB or
 * Telnet data source, the sample speed, and a directory and speed for saving data.
 * openChooseFileShell() calls the static builders createSettingArea() and createSaveFileArea() to
 * fill the static widget fields, then setDefaultSetting() loads values from the
 * LiveWatchPreferenceStore and LiveUpdater into them. Save calls saveSetting(), which writes the
 * values back and persists the store. The widgets are static, so the most recently opened shell
 * owns them, and the builders must run before setDefaultSetting() touches them. The PreferencePage
 * methods are stubs, because createContents() builds nothing.
 */
package org.talvevan.ide.tools.liveperipheral.dialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.liveexpressions.Common;
import org.talvevan.ide.tools.liveexpressions.dialog.LiveWatchPreferenceStore;
import org.talvevan.ide.tools.liveperipheral.view.LiveUpdater;
import org.talvevan.ide.tools.liveservice.debug.ui.views.EditableSpinner;

@SuppressWarnings("restriction")
public class LivePeripheralSettingDialog extends PreferencePage implements IWorkbenchPropertyPage{

	/**
	 * Static widget fields, written by the static builders and read by the instance methods;
	 * opening another shell replaces them all.
	 */
	private static Button gdbRadio;
	private static Button telnetRadio;
	private static EditableSpinner speedSpinner;
	private static Text savedataPath;
	private static EditableSpinner savedataSpeed;
	private static Button createButtonSave;
	private static Shell shell;
	/**
	 * Created once when the class loads and shared by every shell this class opens.
	 */
	private static Image image_icon = ImageDescriptor
			.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry("icons/settings.gif"))
			.createImage();

	/**
	 * Supplies the current live-watch speed that setDefaultSetting() shows in the speed spinner.
	 */
	private LiveUpdater liveupdater;
	
	private IProject project;
	
	/** The preference store used by Live Watch feature. */
	public LiveWatchPreferenceStore liveWatchStore;
	
	public LivePeripheralSettingDialog(LiveUpdater liveupdater, IProject project) {
		this.liveupdater = liveupdater;
		this.project = project;
		// The store is bound to the given project, so every read and write in this dialog goes to
		// that project's settings.
		liveWatchStore = new LiveWatchPreferenceStore(project);
	}
	
	/**
	 * Opens the settings shell and returns at once, because shell.open() does not run an event
	 * loop here.
	 */
	public void openChooseFileShell(Shell parentShell) {
		shell = new Shell(parentShell,
				SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Configuration for Live Peripheral");
		shell.setImage(image_icon);

		// Initialize the size and position of the editor
		// set size
		shell.setSize(560, 380);
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		// Position the window in the center of the main window
		Rectangle parentBounds = parentShell.getBounds();
		Rectangle shellBounds = shell.getBounds();
		// Centers the shell over its parent: with parent x=100 and width 1200 and shell width 560,
		// x = 100 + (1200 - 560) / 2 = 420.
		shell.setLocation(parentBounds.x + (parentBounds.width - shellBounds.width) / 2,
		parentBounds.y + (parentBounds.height - shellBounds.height) / 2);

		Composite composite = new Composite(shell, SWT.BORDER);
		GridData	layoutData 	= new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		composite.setLayoutData(layoutData);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		createSettingArea(composite);
		createSaveFileArea(composite);
		// Runs after both builders, because it writes to the widgets they create. It also runs
		// before the path modify listener is attached, so loading the stored path neither opens
		// warnings nor changes the Save button, which therefore starts enabled.
		setDefaultSetting();

		createButtonSave = new Button(composite, SWT.PUSH);
		createButtonSave.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 10, 1));
		createButtonSave.setText("  Save  ");

		/*
		 * Register a listener for button click events. When the button is clicked,
		 * call the saveSetting() method and close the shell.
		 */
		createButtonSave.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				saveSetting();
				shell.close();
			}
		});

		/*
		 * Add a modifier listener to the path text box to listen for path changes and
		 * update the button status.
		 */
		savedataPath.addModifyListener(e -> {
			// The trimmed text is used only for this check; saveSetting() stores the untrimmed
			// text.
			String newPath = savedataPath.getText().trim();
			if (newPath.isEmpty()) {
				createButtonSave.setEnabled(false);
				return;
			}

			Path path = Paths.get(newPath);
			// This runs on every edit, so a path that is not an existing directory is reported in
			// the path tooltip rather than in a modal warning.
			if (Files.exists(path)) {
				if (Files.isDirectory(path)) {
					savedataPath.setToolTipText("Automatically save Live Peripheral data to this directory.");
					createButtonSave.setEnabled(true);
					return;
				} else {
					// Show the warning in the path tooltip
					savedataPath.setToolTipText("Data Save Path is not directory.");
				}
			} else {
				// Show the warning in the path tooltip
				savedataPath.setToolTipText("Data Save Path does not exists.");
			}

			// Reached for a path that exists but is not a directory and for a path that does not
			// exist, so Save is enabled only for an existing directory.
			createButtonSave.setEnabled(false);
		});
        
		shell.open();
	}
	
	private void setDefaultSetting() {
		// Disable GDB when non-stop mode is unavailable (Telnet only in that case).
		boolean gdbAvailable = Common.isNonStopModeEnabled();
		gdbRadio.setEnabled(gdbAvailable);
		String gdbHint = "Enable 'GDB non-stop mode to support Live Watch' in the Debug Configuration "
				+ "to use the GDB data source."; //$NON-NLS-1$
		gdbRadio.setToolTipText(gdbAvailable ? "Fetch live values through GDB (non-stop mode)." : gdbHint); //$NON-NLS-1$
		telnetRadio.setToolTipText(gdbAvailable ? "Fetch live values through the OpenOCD Telnet channel." : gdbHint); //$NON-NLS-1$

		int defaultValue = liveupdater.getLiveWatchSpeed();
		speedSpinner.setValue(defaultValue);

		String defaultSaveDataPath = liveWatchStore.getSavePeripheralDatePathPreferenceStore();

		String datesource = liveWatchStore.getDataSourcePreferenceStore();
		// A stored value other than "GDB" or "Telnet" changes neither radio, so the GDB selection
		// made in createSettingArea() stays.
		if(datesource.equals("GDB")) {
			gdbRadio.setSelection(true);
			telnetRadio.setSelection(false);
		}
		else if(datesource.equals("Telnet")) {
			gdbRadio.setSelection(false);
			telnetRadio.setSelection(true);
		}
		// Non-stop mode is not enabled: always fall back to Telnet.
		if (!gdbAvailable) {
			gdbRadio.setSelection(false);
			telnetRadio.setSelection(true);
		}

		// With no stored path, the default is the filesystem location of the project's "Debug"
		// folder.
		if(defaultSaveDataPath == null) {
			IFolder debugFolder = project.getFolder("Debug");
			IPath fileIPath = debugFolder.getLocation();
			defaultSaveDataPath = fileIPath.toString();
		}
		
		savedataPath.setText(defaultSaveDataPath);

		// The stored save speed must be a decimal integer string, because Integer.parseInt throws
		// on anything else.
		int defaultSaveDataSpeed = Integer.parseInt(liveWatchStore.getSavePeripheralDateSpeedPreferenceStore());
		savedataSpeed.setValue(defaultSaveDataSpeed);
	}
	
	private void saveSetting() {

		// As in Live Watch, only a positive speed is applied; 0 leaves the previous speed.
		int speed = speedSpinner.getValue();
		if (speed > 0) {
			liveupdater.setLiveWatchSpeed(speed);
		}

		// GDB is stored only when its radio is both enabled and selected, so the forced Telnet
		// fallback is what gets saved when non-stop mode is off.
		if(gdbRadio.isEnabled() && gdbRadio.getSelection()) {
			liveWatchStore.setDataSourcePreferenceStore("GDB");
		}
		else {
			liveWatchStore.setDataSourcePreferenceStore("Telnet");
		}

		String saveDataPath = savedataPath.getText();
		liveWatchStore.setSavePeripheralDatePathPreferenceStore(saveDataPath);

		int saveDataSpeed = savedataSpeed.getValue();
		// A negative value leaves the previously stored save speed unchanged.
		if (saveDataSpeed >= 0) {
			liveWatchStore.setSavePeripheralDateSpeedPreferenceStore(String.valueOf(saveDataSpeed));
		}

		// Persists the store; until save() is called, the setters above are not written out.
		liveWatchStore.save();
	}
	
	private static void createSettingArea(Composite composite) {
        Group settingsGroup = new Group(composite, SWT.NONE);
        settingsGroup.setText("Settings");
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        settingsGroup.setLayoutData(layoutData);
        // Four columns: the data source label plus the radio composite spanning three, then the
        // speed label, the spinner spanning two and the "ms" label.
        GridLayout layout = new GridLayout(4, false);
        settingsGroup.setLayout(layout);

        // "Live Peripheral Data Source"
		Label dataSourceLabel = new Label(settingsGroup, SWT.NONE);
		dataSourceLabel.setText("Live Peripheral Data Source:");
		dataSourceLabel.setToolTipText("Select the backend used to fetch live variable values.");
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER,	false, false, 1, 1);
		dataSourceLabel.setLayoutData(layoutData);

		Composite radioGroup = new Composite(settingsGroup, SWT.NONE);
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER,	false, false, 3, 1);
		radioGroup.setLayoutData(layoutData);
		radioGroup.setLayout(new RowLayout(SWT.HORIZONTAL));

		gdbRadio = new Button(radioGroup, SWT.RADIO);
		gdbRadio.setText("GDB");
		// An initial selection only; setDefaultSetting() replaces it from the stored data source.
		gdbRadio.setSelection(true);

		telnetRadio = new Button(radioGroup, SWT.RADIO);
		telnetRadio.setText("Telnet");

        Label speedLabel = new Label(settingsGroup, SWT.NONE);
        speedLabel.setText("Live Peripheral Speed :");
		speedLabel.setToolTipText("Live Peripheral data sample frequency.");
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER,	false, false, 1, 1);
        speedLabel.setLayoutData(layoutData);

        speedSpinner = new EditableSpinner(settingsGroup, SWT.NONE);
        // The value 10000 is replaced by LiveUpdater's speed in setDefaultSetting().
        speedSpinner.setRange(0, 99999);
        speedSpinner.setValue(10000);
        speedSpinner.setIncrement(1);
        layoutData = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
        layoutData.widthHint = 200;
        speedSpinner.setLayoutData(layoutData);

        Label speedLabel2 = new Label(settingsGroup, SWT.NONE);
        speedLabel2.setText("ms");
        layoutData = new GridData(SWT.BEGINNING, SWT.CENTER,	false, false, 1, 1);
        speedLabel2.setLayoutData(layoutData);
    }
	
	private static void createSaveFileArea(Composite composite) {
        Group savedataGroup = new Group(composite, SWT.NONE);
        savedataGroup.setText("Automatically save data");
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        savedataGroup.setLayoutData(layoutData);
        // Three columns: the path label, the path composite and an empty filler label on the first
        // row, then the speed label and speed composite on the second.
        GridLayout layout = new GridLayout(3, false);
        savedataGroup.setLayout(layout);
        
        Label savedataLabel = new Label(savedataGroup, SWT.NONE);
        savedataLabel.setText("Save Data Path :");
		savedataLabel.setToolTipText("Automatically save Live Peripheral data to this directory.");
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER,	false, false, 1, 1);
        savedataLabel.setLayoutData(layoutData);

        Composite pathComposite = new Composite(savedataGroup, SWT.NONE);
        layoutData 	= new GridData(SWT.FILL, SWT.CENTER, 	true, false, 1, 1);
        GridLayout pathLayout = new GridLayout(2, false);
        pathComposite.setLayout(pathLayout);
        pathComposite.setLayoutData(layoutData);
        
        savedataPath = new Text(pathComposite, SWT.BORDER);
        savedataPath.setFont(JFaceResources.getTextFont());
		savedataPath.setToolTipText("Automatically save Live Peripheral data to this directory.");
		layoutData = new GridData(SWT.FILL, SWT.CENTER,	true,	false, 1, 1);
        savedataPath.setLayoutData(layoutData);

        Button browseButton = new Button(pathComposite, SWT.PUSH);
        browseButton.setText("Browse...");
        layoutData = new GridData(SWT.CENTER, SWT.CENTER,	false, false, 1, 1);
        browseButton.setLayoutData(layoutData);

        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(composite.getShell(), SWT.NONE);
                dialog.setText("Select Directory");
                dialog.setMessage("Choose a directory to save Live Peripheral data:");
                // A null or empty result, as from Cancel, leaves the path unchanged. A chosen
                // directory is set through setText, which fires the path modify listener and so
                // updates the Save button.
                String selectedDir = dialog.open();
                if (selectedDir != null && !selectedDir.isEmpty()) {
                	savedataPath.setText(selectedDir);
                }
            }
        });

        // Empty filler that takes the third cell of the first row, so "Save Data Speed :" starts a
        // new row.
        Label speedLabel1 = new Label(savedataGroup, SWT.NONE);
        layoutData = new GridData(SWT.BEGINNING, SWT.CENTER,	false, false, 1, 1);
        speedLabel1.setLayoutData(layoutData);

        Label speedLabel = new Label(savedataGroup, SWT.NONE);
        speedLabel.setText("Save Data Speed :");
		speedLabel.setToolTipText("Live Peripheral data will be saved at this frequency.");
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER,	false, false, 1, 1);
        speedLabel.setLayoutData(layoutData);

        Composite speedComposite = new Composite(savedataGroup, SWT.NONE);
        layoutData 	= new GridData(SWT.FILL, SWT.CENTER, 	true, false, 1, 1);
        GridLayout speedLayout = new GridLayout(2, false);
        speedComposite.setLayout(speedLayout);
        speedComposite.setLayoutData(layoutData);
        
        savedataSpeed = new EditableSpinner(speedComposite, SWT.NONE);
        savedataSpeed.setRange(0, 99999);
        savedataSpeed.setIncrement(1);
        savedataSpeed.setToolTipText("Live Peripheral data will be saved at this frequency.");
        layoutData = new GridData(SWT.FILL,SWT.FILL,false,false, 1, 1);
        layoutData.widthHint = 200;
        savedataSpeed.setLayoutData(layoutData);
        
        Label speedLabel2 = new Label(speedComposite, SWT.NONE);
        speedLabel2.setText("m");
        layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
        speedLabel2.setLayoutData(layoutData);
    }
	
	@Override
	public IAdaptable getElement() { return null; }

	@Override
	public void setElement(IAdaptable element) { }

	@Override
	protected Control createContents(Composite parent) { return null; }

	public boolean traceConfigsIsEmpty() { return false; }
	
	@Override
	public void dispose() {
		super.dispose(); //Let PreferencePage do its job
		
		// The icon is static, so this disposes the image shared by every instance of this class.
		if(image_icon != null && !image_icon.isDisposed()) {
			image_icon.dispose();
		}
		
	}
}
