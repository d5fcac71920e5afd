/*
 * Keeps one workbench-wide tree of a device's peripherals, registers and bit fields. The tree is
 * rebuilt from the SVD file named by the active launch configuration of the project the user last
 * selected. Selection events and explicit refresh calls pick a project, and refresh decides
 * whether a rebuild is needed. initRegisterModel then clears the tree and loadDeviceFile finds and
 * reads the XML. parse uses the schemaVersion attribute to choose one of two parsers, which build
 * Device, Group, Peripheral, Register and BitField nodes under an invisible root. After every
 * rebuild attempt, the registered listeners are told through svdModelChanged; the current project,
 * root, interrupt map and isrefresh flag are shared state that each refresh overwrites.
 */
package org.talvevan.ide.tools.liveperipheral.model;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.embedcdt.debug.gdbjtag.core.datamodel.SvdUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.talvevan.ide.tools.liveperipheral.Common;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Acts as a selection listener, so selecting a resource, a launch or a file in an editor switches
 * the model to that project; get the instance only through getInstance, since the constructor is
 * private.
 */
public class RegisterModel implements ISelectionListener {

    /**
     * Created lazily by the first getInstance call and never cleared afterwards.
     */
    private static RegisterModel instance = null; //The only Model instance

    /**
     * Project whose SVD data the tree currently shows, null until one is picked; refresh compares
     * against it to skip rebuilds for the same project.
     */
    private IProject currentProject = null; // The active project

    //Empty string
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    //Root node of the model
    private TreeNode invisibleRoot = new TreeNode(EMPTY_STRING, EMPTY_STRING, this);

    //Listener for the model changes. Views or Editors
    private ListenerList<RegisterModelListener> listeners = new ListenerList<>();

    //Controls whether selection change events are processed
    private boolean handleSelectionChanged = true;

    /**
     * Interrupts found by the 1.x parser, keyed by the decimal string of their vector value;
     * resetRegisterModel swaps in a new empty map on every rebuild.
     */
    private Map<String, IRQ> irqByValue;

    // If true, an error dialog is shown when no SVD path is configured
    private boolean isrefresh = false;

    /**
     * Initializes the model from the current selection and registers it as
     * selection listener of the active workbench window
     */
    private RegisterModel() {
        IWorkbench wb = PlatformUI.getWorkbench();
        IWorkbenchWindow win;
        // With no workbench or no active window, no listener is registered and the tree stays
        // empty until refresh is called directly.
        if (wb != null && (win = wb.getActiveWorkbenchWindow()) != null) {
            ISelectionService selectionService = win.getSelectionService();
            // Passes the current selection through the normal handler before registering, so the
            // model is filled for the project that is already selected before any later events
            // arrive.
            selectionChanged(null, selectionService.getSelection());
            selectionService.addSelectionListener(this);
        }
    }

    /**
     *
     * @return The only Register Model instance
     */
    public static synchronized RegisterModel getInstance() {
        // Synchronized so that two threads calling at the same time cannot both construct an
        // instance, since each construction registers itself with the selection service.
        if(instance == null)
            instance = new RegisterModel();

        return instance;
    }

    /**
     * Returns the status of the model for event processing
     *
     * @return If true selection change events are processed
     */
    public boolean isHandleSelectionChanged() {
        return handleSelectionChanged;
    }

    /**
     * Enables or disables the processing of selection change events.
     *
     * @param value True/False
     */
    public void setHandleSelectionChanged(boolean value) {
        // While false, selectionChanged ignores every event, so the shown project stays fixed
        // until refresh is called explicitly.
        this.handleSelectionChanged = value;
    }

    /**
     * This will add a {@link RegisterModelListener} to the model listener collection
     * Whenever there is a data change in the model, the listener will triggered
     *
     * IMPORTANT: remember to remove your model listener if you create in the
     * dispose life cycle event of your view. Otherwise a memory leak will occur
     *
     * @param listener
     */
    @Deprecated
    public void addEventListener(RegisterModelListener listener) {
        addListener(listener);
    }

    public void addListener(RegisterModelListener listener) {
        // ListenerList ignores a listener that is already registered, so adding the same one twice
        // still gives a single svdModelChanged call per rebuild.
        listeners.add(listener);
    }

    /**
     * This will remove a {@link RegisterModelListener} from the listener collection
     * @param listener
     */
    @Deprecated
    public void removeEventListener(RegisterModelListener listener) {
        removeListener(listener);
    }

    public void removeListener(RegisterModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reconfigure SVD, calls refresh by force
     */
    public void refresh() {
        // Set before the call so that getDefaultDeviceFile shows an error dialog when no SVD path
        // is configured; only this user-requested path turns the dialog on.
        isrefresh = true;
        // Forced, so the model is rebuilt even though the project has not changed, which picks up
        // a changed SVD path or an edited file.
        refresh(currentProject, true);

    }

    /**
     * Does NOT reconfigure SVD, calls refresh only when current project != project
     *
     * @param project project
     */
    public void refresh(IProject project) {
        // Selection-driven refreshes clear the flag, so switching projects never raises a dialog
        // about a missing SVD path.
        isrefresh = false;
        refresh(project, false);
    }

    public void refresh(IProject project, boolean force) {
        // Objects.equals treats two nulls as equal, so a non-forced refresh(null) while no project
        // is current does nothing.
        if(!Objects.equals(project, currentProject) || force) {
            // The project is recorded before loading, so even after a failed load this project
            // stays current and a later non-forced refresh for it is skipped.
            currentProject = project;
            // Failures of any kind are logged and swallowed here, so listeners are still notified
            // below.
            try {
                initRegisterModel(currentProject);
            } catch (Throwable e) {
                Logging.logError("Error initializing register model for project: " + currentProject.getName(), e, "org.talvevan.ide.tools.liveperipheral");
            }
            // Runs after every rebuild attempt, whether it succeeded or not, so views redraw from
            // the new root even when it is empty.
            notifyListeners();
        }
    }

    public void propertiesChanged(IProject project) {
        // equals is called on project, so it must be non-null; property changes of any project
        // other than the current one are ignored.
        if(project.equals(currentProject)) {
            isrefresh = false;
            refresh(currentProject, true);
        }
    }

    public TreeNode getInvisibleRoot() {
        // The root object is replaced on every rebuild, so callers should fetch it again after
        // svdModelChanged rather than keep an old reference.
        return invisibleRoot;
    }

    public IProject getCurrentProject() {
        return currentProject;
    }

    @SuppressWarnings("nls")
    private synchronized void initRegisterModel(IProject project) throws Throwable {
        // Clearing comes first, so a missing or broken SVD file leaves an empty tree rather than
        // the previous project's data.
        resetRegisterModel();
        // A null project just leaves the model empty.
        if (project != null) {
            try {
                // Exceptions from loading and parsing are logged here and not rethrown; only
                // throwables that are not Exceptions reach refresh.
                loadDeviceFile(project);
            } catch (Exception e) {
                Logging.logError("Error loading device file for project: " + project.getName(), e, "org.talvevan.ide.tools.liveperipheral");
            }
        }
    }


    /**
     * Loads and parses the SVD xml data file for the given project.
     *
     * @throws Throwable If error occures
     */
    @SuppressWarnings({ "nls" })
    private void loadDeviceFile(IProject project) throws Throwable {
        // Null means either that no path is configured or that reading failed; both cases have
        // already logged their own details.
        XMLMemento xml = getDefaultDeviceFile(project);
        if (xml != null) {
            // The project name is used only in the error message that parse builds.
            parse(xml, project.getName());
        } else {
            String message = "No valid SVD data file found for project: " + project.getName();
            Logging.logError(message, null, "org.talvevan.ide.tools.liveperipheral");

        }
    }

    /**
     * Loads the SVD file configured in the active launch configuration of the project
     *
     * @return XMLMemento or null if the SVD file does not exist
     */
    @SuppressWarnings("nls")
    private XMLMemento getDefaultDeviceFile(IProject project) {

        // Find a launch configuration associated with the current project
        // to get device specific SVD file location
        String svdPath = null;

        // Any failure while finding the configuration or asking SvdUtils for its SVD path is
        // swallowed and treated the same as no path being configured.
        try {
            // Only the launch bar's active configuration is considered; if it belongs to another
            // project the SVD path stays null.
            ILaunchConfiguration launchConfiguration = findLaunchConfigurationForProject(project);
            if (launchConfiguration != null) {
                IPath ret = SvdUtils.getSvdPath(launchConfiguration);
                if (ret != null) {
                    svdPath = ret.toString();
                }
            }
        } catch (Throwable t) {
        }

        // Read the SVD file if a path is configured
        if (svdPath != null && !svdPath.isEmpty()) {
            // try-with-resources closes both the reader and the stream, and the file bytes are
            // decoded as UTF-8 by the reader.
            try (InputStream inputStream = new FileInputStream(svdPath);
                 Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {

                // createReadRoot reports malformed XML with a WorkbenchException, which lands in
                // the generic Exception handler below, so the method returns null.
                XMLMemento xml = XMLMemento.createReadRoot(reader);
                if (xml == null) {
                    String message = "Failed to parse XML from SVD file. Project: " + project + " path: " + svdPath;
                    Logging.logError(message, null, "org.talvevan.ide.tools.liveperipheral");
                    return null;
                }

                return xml;

            } catch (FileNotFoundException e) {
                // This handler must come before the IOException one, since FileNotFoundException
                // is its subclass and would otherwise never get this more specific message.
                String message = "SVD file not found for project " + project + " path: " + svdPath;
                Logging.logError(message, e, "org.talvevan.ide.tools.liveperipheral");
            } catch (IOException e) {
                String message = "Failed to read SVD file for project " + project + " path: " + svdPath;
                Logging.logError(message, e, "org.talvevan.ide.tools.liveperipheral");
            } catch (Exception e) {
                String message = "Failed to parse SVD for project " + project + " path: " + svdPath + " : " + e.getMessage();
                Logging.logError(message, e, "org.talvevan.ide.tools.liveperipheral");
            }
        } else {
            String message = "No SVD file path configured in the current Debug Configuration.";
            // The dialog appears only on the explicit refresh() path; in both branches the method
            // ends up returning null.
            if(isrefresh) {
            	showSvdConfigurationError(currentProject, message);
            }else {
            	return null;
            }
        }
        return null;
    }

    /**
     * Shows a user-friendly error message regarding SVD file configuration issues.
     *
     * @param project The project the error belongs to.
     * @param message The error message to be displayed.
     */
    private void showSvdConfigurationError(IProject project, String message) {
        // Display.getCurrent is non-null only on the UI thread; any other thread falls back to the
        // default display.
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }

        String finalMsg = "Project: " + project.getName() + "\n\n" + message + "\n\nPlease verify that the 'SVD Path' is correctly set in your current Debug Configuration.";

        // asyncExec queues the dialog on the UI thread and returns at once, so the caller finishes
        // the rebuild and notifies listeners before the dialog opens.
        display.asyncExec(() -> {
            // Display an error dialog
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            MessageDialog.openError(shell, "SVD File Loading Failed", finalMsg);
        });
    }


    /**
     * Returns the active launch configuration if it belongs to the given project.
     *
     * @param project The project to find a launch configuration for.
     * @return An object of type ILaunchConfiguration if found, otherwise null.
     */
    private ILaunchConfiguration findLaunchConfigurationForProject(IProject project) {
        // A null project has no configuration to match.
        if (project == null)
            return null;

        try {
            // The launch bar service gives whichever configuration is selected in the toolbar; a
            // null configuration or any other failure ends in the catch below and yields null.
            ILaunchBarManager launchBarManager = CDebugCorePlugin.getService(ILaunchBarManager.class);
            ILaunchConfiguration cfg = launchBarManager.getActiveLaunchConfiguration();
            // The project name comes from the CDT launch project attribute, and only an exact,
            // case-sensitive match with the given project accepts the configuration.
            String projectName = cfg.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$

            if (projectName == null || !projectName.equals(project.getName())) {
                return null;
            }
            return cfg;

        } catch (Throwable t) {
            return null;
        }
    }


    /**
     * Reads a SVD file to parse as XML
     *
     * @param aFileName Absolute path or URL of the SVD file as String
     * @return XmlMemento from the SVD file
     * @throws Throwable
     */
    @SuppressWarnings("nls")
    private XMLMemento getXmlMemento(String aFileName) throws Throwable {
        if (aFileName == null || aFileName.trim().isEmpty())
            return null;

        // File part
        try (InputStream fileStream = new FileInputStream(aFileName);
             Reader reader = new InputStreamReader(fileStream, StandardCharsets.UTF_8))
        {
            return XMLMemento.createReadRoot(reader);
        } catch (FileNotFoundException fnfe) {
            // URL part
            try (InputStream urlStream = new URL(aFileName).openStream();
                 Reader reader = new InputStreamReader(urlStream, StandardCharsets.UTF_8))
            {
                return XMLMemento.createReadRoot(reader);
            } catch (IOException | WorkbenchException iow) {
            }
        } catch (IOException | WorkbenchException iow) {
        }

        return null;
    }

    /**
     * Clears the model
     */
    private void resetRegisterModel() {
        // The old root's children are detached before a new root is created, so anything still
        // holding the old root sees an empty tree.
        if (invisibleRoot != null) {
            invisibleRoot.removeChildren();
            invisibleRoot = new TreeNode(EMPTY_STRING, EMPTY_STRING, this); //$NON-NLS-1$
        }
        // The interrupt map is rebuilt for each load, so interrupts of a previous device never mix
        // with the new one.
        irqByValue = new HashMap<>();

    }

    /**
     * Trigger the registered listeners for an event
     */
    private void notifyListeners() {
        // getListeners returns an array snapshot, so a listener may add or remove listeners during
        // its own notification without disturbing this loop.
        for (Object listener : listeners.getListeners()) {
            if (listener instanceof RegisterModelListener) {
                ((RegisterModelListener) listener).svdModelChanged();
            }
        }

    }

    /**
     * SVD parser
     * @param xml root element of the SVD
     * @throws Exception
     */
    @SuppressWarnings("nls")
    private void parse(IMemento xml, String projectName) throws Exception {
        String version;
        // schemaVersion is read as an attribute of the root element; a missing attribute falls to
        // the default branch below.
        String ver = xml.getString("schemaVersion");
        version = ver == null ? "" : ver;

        try
        {
            switch(version)
            {

                // Schema versions 1.0 to 1.3 share one parser; passing false makes it shift
                // interrupt numbers from these files into vector numbers.
                case "1.0":
                case "1.1":
                case "1.2":
                case "1.3":
                    parseCMSIS_SVD_1_0_Alpha(xml, false);
                    break;
                default:
                    // Any other version, including a missing one, is read with the older element
                    // layout; if the root is still empty afterwards, that is reported as a parse
                    // error.
                    parseCMSIS_0_9(xml);
                    if(!invisibleRoot.hasChildren())
                        throw new Exception();
                    break;
            }
        }

        catch (Exception e)
        {
            // Every parser failure is logged with the schema version and rethrown wrapped; the 1.x
            // parser attaches the device only at its very end, so a failure there leaves the tree
            // empty.
            String message = "CMSIS-SVD " + version + " parse error for project " + projectName;
            Logging.logError(message, e, "org.talvevan.ide.tools.liveperipheral");
            throw new Exception(message, e);
        }
    }

    /**
     * SVD parser
     * @param root root element of the svd
     */
    private void parseCMSIS_0_9(IMemento root) {
        /**
         * The device IO peripheral model
         */
        IMemento memDevice;
        //Hold this in Device type for fast access
        HexOrDecimal deviceRegisterSize;
        /**
         * Device level: device container for all the peripherals
         */
        Device lpDevice;
        /**
         * All peripheral memory nodes for the device
         */
        List<IMemento> memPeripheralGroups;
        /**
         * Current processed node
         */
        IMemento memPeriphGroup;
        /**
         * Corresponding peripheral group model, which is a group inside the device
         */
        Group lpPeriphGroup;
        /**
         * All peripheral memory nodes for the peripheral group
         */
        List<IMemento> memPeripherals;
        /**
         * Current processed peripheral node
         */
        IMemento memPeripheral;
        /**
         * Peripheral memory model
         */
        Peripheral lpPeriph;
        /**
         * All the registers for a peripheral node. Can hold a single register node.
         */
        List<IMemento> memRegisters;
        /**
         * Current register node
         */
        IMemento memRegister;
        /**
         * Current register model node
         */
        Register lpRegister;
        /**
         * All the bitfield childs of this register
         */
        List<IMemento> memBitFields;
        /**
         * Current bitfield. Temporary variable
         */
        IMemento memBitField;
        /**
         * Current bitfield node
         */
        BitField lpBitField;


        //Bit field properties
        String bitFieldName;
        String bitFieldDescr;
        HexOrDecimal bitFieldLsb;
        HexOrDecimal bitFieldSize;
        String bitFieldAccessPerm;
        HexOrDecimal bitFieldResetVal;
        HexOrDecimal bitFieldMsb;

        //Register properties
        String regName;
        String regDescr;
        HexOrDecimal regAddress;
        HexOrDecimal regSize;
        String regAccessPerm;
        String regAccessTypes;
        HexOrDecimal regResetVal;
        HexOrDecimal regOffset;

        //Peripheral properties
        String periphName;
        String periphDescr;
        HexOrDecimal periphBaseAdr;
        HexOrDecimal periphEndAdr;
        HexOrDecimal periphSize;

        //Peripheral group properties
        String periphGroupName;
        String periphGroupDescr;

        /**
         * Device properties
         */
        String deviceName, deviceDescr, deviceVersion;

        // The older layout is a strict nesting of device, peripheral_group, peripheral, register
        // and bitfield, each read entirely from the text of child elements.
        memDevice = root;

        // Only the device name gets a non-null default; other missing text becomes null and
        // missing numbers become HexOrDecimal.NO_VALUE.
        deviceName = getChildText(memDevice, "name", ""); //$NON-NLS-1$ //$NON-NLS-2$
        deviceDescr = getChildText(memDevice, "description"); //$NON-NLS-1$
        deviceVersion = getChildText(memDevice, "version"); //$NON-NLS-1$
        // The device's register_size is passed to every Register built below as its fallback size.
        deviceRegisterSize = getChildTextHexOrDec(memDevice, "register_size"); //$NON-NLS-1$

        lpDevice = new Device(deviceName, deviceDescr, deviceVersion, deviceRegisterSize);

        // getChildren returns an empty list when no such element exists, so the loop simply runs
        // zero times.
        memPeripheralGroups = getChildren(memDevice, "peripheral_group");

        for (Iterator<IMemento> peripheralGroupsIterator = memPeripheralGroups.iterator(); peripheralGroupsIterator.hasNext();) {
            memPeriphGroup = peripheralGroupsIterator.next();
            periphGroupName = getChildText(memPeriphGroup, "name"); //$NON-NLS-1$
            periphGroupDescr = getChildText(memPeriphGroup, "description"); //$NON-NLS-1$

            lpPeriphGroup = new Group(periphGroupName, periphGroupDescr);

            memPeripherals = getChildren(memPeriphGroup, "peripheral");

            for (Iterator<IMemento> peripheralsIterator = memPeripherals.iterator(); peripheralsIterator.hasNext();) {
                memPeripheral = peripheralsIterator.next();
                periphName = getChildText(memPeripheral, "name"); //$NON-NLS-1$
                periphDescr = getChildText(memPeripheral, "description"); //$NON-NLS-1$
                periphBaseAdr = getChildTextHexOrDec(memPeripheral, "base_address"); //$NON-NLS-1$
                periphEndAdr = getChildTextHexOrDec(memPeripheral, "end_address"); //$NON-NLS-1$
                periphSize = getChildTextHexOrDec(memPeripheral, "size"); //$NON-NLS-1$

                lpPeriph = new Peripheral(periphName, periphDescr, periphBaseAdr, periphEndAdr, periphSize);

                memRegisters = getChildren(memPeripheral, "register"); //$NON-NLS-1$

                for (Iterator<IMemento> registersIterator = memRegisters.iterator(); registersIterator.hasNext();) {
                    memRegister = registersIterator.next();
                    regName = getChildText(memRegister, "name"); //$NON-NLS-1$
                    regDescr = getChildText(memRegister, "description"); //$NON-NLS-1$
                    regAddress = getChildTextHexOrDec(memRegister, "address"); //$NON-NLS-1$
                    regSize = getChildTextHexOrDec(memRegister, "size"); //$NON-NLS-1$
                    regAccessPerm = getChildText(memRegister, "access_permission"); //$NON-NLS-1$
                    regAccessTypes = getChildText(memRegister, "access_types"); //$NON-NLS-1$
                    regResetVal = getChildTextHexOrDec(memRegister, "reset_value"); //$NON-NLS-1$
                    regOffset = getChildTextHexOrDec(memRegister, "offset"); //$NON-NLS-1$
                    // Register addresses here are taken straight from the file as given; unlike
                    // the 1.x parser, nothing is computed from the peripheral base address.
                    lpRegister = new Register(regName, regDescr, regAddress, regSize, regAccessPerm, regAccessTypes, regResetVal, regOffset, deviceRegisterSize, this);

                    memBitFields = getChildren(memRegister, "bitfield"); //$NON-NLS-1$

                    for (Iterator<IMemento> bitFieldsIterator = memBitFields.iterator(); bitFieldsIterator.hasNext();) {
                        memBitField = bitFieldsIterator.next();
                        bitFieldName = getChildText(memBitField, "name"); //$NON-NLS-1$
                        bitFieldDescr = getChildText(memBitField, "description"); //$NON-NLS-1$
                        bitFieldLsb = getChildTextHexOrDec(memBitField, "lsb"); //$NON-NLS-1$
                        bitFieldSize = getChildTextHexOrDec(memBitField, "size"); //$NON-NLS-1$
                        bitFieldAccessPerm = getChildText(memBitField, "access_permission"); //$NON-NLS-1$
                        bitFieldResetVal = getChildTextHexOrDec(memBitField, "reset_value"); //$NON-NLS-1$
                        bitFieldMsb = getChildTextHexOrDec(memBitField, "msb"); //$NON-NLS-1$

                        // lsb, size and msb are each stored as read, and no check of their
                        // agreement is made here.
                        lpBitField = new BitField(bitFieldName, bitFieldDescr, bitFieldLsb, bitFieldSize, bitFieldAccessPerm, bitFieldResetVal, bitFieldMsb);

                        lpRegister.addChild(lpBitField);
                    }
                    // Check if all bitfields are read-only and set register's access permission to RO if true
                    boolean allReadOnly = !lpRegister.getChildren().isEmpty() && lpRegister.getChildren().stream()
                            .map(child -> ((BitField) child).getAccessPermission())
                            .allMatch(perm -> "RO".equals(perm)); //$NON-NLS-1$
                    // A register becomes RO only when every one of its fields is RO; a single
                    // field with another or a null permission keeps the register's own permission.
                    if (allReadOnly) {
                        lpRegister.setAccessPermission("RO"); //$NON-NLS-1$
                    }
                    // Nodes are attached bottom-up, each level only after its own children are
                    // complete.
                    lpPeriph.addChild(lpRegister);
                }
                lpPeriphGroup.addChild(lpPeriph);
            }
            lpDevice.addChild(lpPeriphGroup);
        }
        // The finished device is attached once, after the whole file has been read.
        addDeviceToModel(lpDevice);
    }




    /**
     * Builds the device tree from the 1.x layout: first the device properties, then each
     * peripheral with its address blocks, interrupts, registers and fields. Size, access, reset
     * value and reset mask cascade downward whenever a lower level omits them. derivedFrom copies
     * an earlier node, and dim registers expand into arrays. Any structural problem throws, which
     * abandons the whole device.
     */
    @SuppressWarnings("nls")
    private void parseCMSIS_SVD_1_0_Alpha(IMemento root, boolean interruptAsVector) throws Exception {

        /**
         * The device IO peripheral model, The whole xml
         */
        IMemento memDevice;
        /**
         * Device level: device container for all the peripherals
         */
        Device lpDevice;
        /**
         * Current process peripheral node
         */
        IMemento memPeripheral;
        /**
         * Peripheral model
         */
        Peripheral lpPeriph;
        /**
         * All the registers for the peripheral being processed
         */
        IMemento memPeriphRegisters;
        /**
         * Current register node to process
         */
        IMemento memRegister;
        /**
         * Current register model node
         */
        Register lpRegister;
        /**
         * Current register fields node to be processed
         */
        IMemento memRegFields;
        /**
         * Current register field node to be processed
         */
        IMemento memField;
        /**
         * Current register field node model
         */
        BitField lpBitField;

        // Interrupt elements of the current peripheral; their values are shifted unless
        // interruptAsVector is true.
        List<IMemento> memPeriphIrqs;

        /**
         * Address block nodes of the peripheral
         */
        List<IMemento> memPeriphAddrBlk;

        /**
         * Device properties
         */
        String deviceName, deviceVersion, deviceDescr, deviceAddrUbits;
        /**
         * Hold this in Device type for fast access
         */
        HexOrDecimal deviceWidth, deviceSize, deviceResetVal;
        /**
         * Hold this in Device type for fast access
         */
        String deviceAccess, deviceResetMask;

        /**
         * Peripheral properties
         */
        String periphName, periphDescr, periphDerivedFromId, periphVersion,
                periphDisableCond, periphSize, periphAccess, periphResetMsk;
        HexOrDecimal periphBaseAddr, periphResetVal;

        /**
         * Register properties
         */
        String regName, regDescr, regDerivedFromId, regAccess, regResetMask,
                regDimIndex, regDispName, regAltGrp, regWriteConstr,
                regModWriteVal, regReadAction;
        HexOrDecimal regAddrOffset, regSize, regResetVal, regDim, regDimIncr;
        /**
         * Field properties
         */
        String fieldName, fieldDescr, fieldDerivedFromId, fieldBitRange,
                fieldAccess, fieldModWriteValues, fieldWriteConstraint, fieldReadAction;
        HexOrDecimal fieldBitOffset, fieldBitWidth, fieldLsb, fieldMsb;
        memDevice = root;

        deviceName = getChildText(memDevice, "name", ""); //$NON-NLS-1$ //$NON-NLS-2$
        deviceVersion = getChildText(memDevice, "version"); //$NON-NLS-1$
        deviceDescr = getChildText(memDevice, "description"); //$NON-NLS-1$
        deviceAddrUbits = getChildText(memDevice, "addressUnitBits"); //$NON-NLS-1$
        deviceWidth = getChildTextHexOrDec(memDevice, "width"); //$NON-NLS-1$
        deviceSize = getChildTextHexOrDec(memDevice, "size"); //$NON-NLS-1$
        deviceAccess = getChildText(memDevice, "access"); //$NON-NLS-1$
        deviceResetVal = getChildTextHexOrDec(memDevice, "resetValue"); //$NON-NLS-1$
        deviceResetMask = getChildText(memDevice, "resetMask"); //$NON-NLS-1$

        // Device-level values are stored so that peripherals lacking their own size, access or
        // reset settings can inherit them below.
        lpDevice = new Device(deviceName, deviceDescr);
        lpDevice.setVersion(deviceVersion);

        lpDevice.setAddrUnitBits(deviceAddrUbits);
        lpDevice.setWidth(deviceWidth);
        lpDevice.setSize(deviceSize);
        lpDevice.setAccess(Common.getModelAccessPermission(deviceAccess));
        lpDevice.setResetValue(deviceResetVal);
        lpDevice.setResetMask(deviceResetMask);

        // This is all peripherals node
        IMemento memPeripheralsNode = memDevice.getChild("peripherals");

        // Get all peripherals
        List<IMemento> memPeripherals = getChildren(memPeripheralsNode, "peripheral");

        // Peripherals are handled in document order; this matters because derivedFrom can only
        // name a peripheral that has already been added to lpDevice.
        for (IMemento iMemento : memPeripherals) {
            memPeripheral = iMemento;

            // Get address block, register, interrupt nodes for the peripheral
            memPeriphAddrBlk = getChildren(memPeripheral, "addressBlock");
            memPeriphRegisters = memPeripheral.getChild("registers");

            periphName = getChildText(memPeripheral, "name"); //$NON-NLS-1$
            periphBaseAddr = getChildTextHexOrDec(memPeripheral, "baseAddress"); //$NON-NLS-1$
            periphDescr = getChildText(memPeripheral, "description"); //$NON-NLS-1$
            // derivedFrom is read as an attribute of the peripheral element, not as a child
            // element.
            periphDerivedFromId = memPeripheral.getString("derivedFrom"); //$NON-NLS-1$
            periphVersion = getChildText(memPeripheral, "version"); //$NON-NLS-1$
            periphDisableCond = getChildText(memPeripheral, "disableCondition"); //$NON-NLS-1$
            periphSize = getChildText(memPeripheral, "size"); //$NON-NLS-1$
            periphAccess = getChildText(memPeripheral, "access"); //$NON-NLS-1$
            periphResetVal = getChildTextHexOrDec(memPeripheral, "resetValue"); //$NON-NLS-1$
            periphResetMsk = getChildText(memPeripheral, "resetMask"); //$NON-NLS-1$
            memPeriphIrqs = getChildren(memPeripheral, "interrupt");

            // A derived peripheral starts as a copy of its parent, found among the device's
            // children added so far; only values present in this element override the copy.
            if (periphDerivedFromId != null) {
                Peripheral parentPeriph = (Peripheral) findChildWithName(lpDevice, periphDerivedFromId);

                if (parentPeriph == null)
                    throw new Exception("XML parse error. Derived from = " + periphDerivedFromId + " not found");

                // Set field attributes as per the derivedFrom parent
                lpPeriph = parentPeriph.getCopy();
            } else {
                // Create a brand new peripheral field
                lpPeriph = new Peripheral(periphName, periphDescr);
            }
            // A name and a defined base address are required even for derived peripherals, because
            // both are always replaced.
            if (periphName != null && (periphBaseAddr != null && periphBaseAddr.isDefined())) {
                lpPeriph.setName(periphName);
                lpPeriph.setBaseAddress(periphBaseAddr);
            } else {
                throw new Exception("XML parse error. Peripheral name or base address missing");
            }
            if (periphDescr != null)
                lpPeriph.setDescription(periphDescr);

            {
                List<AddressBlock> blockList;

                // The list is stored only when at least one address block is present; otherwise
                // whatever the peripheral already holds is left as it is.
                if (!(blockList = memPeriphAddrBlk.stream().map(
                        mem -> {
                            // offset, size and usage go to AddressBlock as raw strings, with
                            // missing ones passed as null.
                            String blockOffset = getChildText(mem, "offset"); //$NON-NLS-1$
                            String blockSize = getChildText(mem, "size"); //$NON-NLS-1$
                            String blockUsage = getChildText(mem, "usage"); //$NON-NLS-1$

                            return new AddressBlock(blockOffset, blockSize, blockUsage);
                        }).collect(Collectors.toList())).isEmpty())
                    lpPeriph.setAddressBlockList(blockList);
            }

            if (periphVersion != null)
                lpPeriph.setVersion(periphVersion);

            if (periphDisableCond != null)
                lpPeriph.setDisableCondition(periphDisableCond);

            if (periphSize != null)
                lpPeriph.setSize(HexOrDecimal.fromString(periphSize));

            // Access text is trimmed and used only if Common.validAccessPermission accepts it; any
            // other value leaves access unset, so it is inherited from the device below.
            if(periphAccess != null && Common.validAccessPermission(periphAccess.trim()))
                lpPeriph.setAccess(Common.getModelAccessPermission(periphAccess.trim()));

            if(periphResetVal != null && periphResetVal.isDefined())
                lpPeriph.setResetValue(periphResetVal);

            if(periphResetMsk != null)
                lpPeriph.setResetMask(periphResetMsk);

            // inherit if missing
            if (lpPeriph.getSize() == null || !lpPeriph.getSize().isDefined())
                lpPeriph.setSize(lpDevice.getSize());

            if (lpPeriph.getAccess() == null)
                lpPeriph.setAccess(lpDevice.getAccess());

            // A reset value counts as missing when it is undefined as well as when it is null,
            // matching how getChildTextHexOrDec reports absent elements.
            if(lpPeriph.getResetValue() == null || !lpPeriph.getResetValue().isDefined())
                lpPeriph.setResetValue(lpDevice.getResetValue());

            if (lpPeriph.getResetMask() == null)
                lpPeriph.setResetMask(lpDevice.getResetMask());

            // Processing peripheral registers

            // clear register map
            if (memPeriphRegisters != null) {
                // Only a peripheral with its own registers element drops the registers copied from
                // a derivedFrom parent; without one, the copied registers stay and are
                // re-addressed at the end of this loop.
                lpPeriph.removeChildren();
            }

            // handle interrupts
            List<IRQ> irqList = new ArrayList<>();
            for (IMemento memPeriphIrq : memPeriphIrqs) {
                String irqName = getChildText(memPeriphIrq, "name"); //$NON-NLS-1$
                HexOrDecimal irqValue = getChildTextHexOrDec(memPeriphIrq, "value"); //$NON-NLS-1$

                if(!interruptAsVector && irqValue.isDefined()) {
                    // translate to interrupt vector value
                    try {
                        long irqValueLong = irqValue.longValue();
                        // Shifts the file's interrupt number by 16, as the existing comment notes;
                        // for example, value 5 is stored as vector 21.
                        irqValue = HexOrDecimal.fromLong(irqValueLong + 16); // +Exceptions
                    } catch (Exception e) {
                        // Any exception while converting the value aborts the whole device with an
                        // invalid-interrupt error.
                        throw new Exception("XML parse error (" + lpPeriph.getName() + "). Invalid interrupt value.");

                    }
                }
                // Interrupts lacking a name or a defined value are skipped without an error.
                if (irqName != null && irqValue != null && irqValue.isDefined()) {
                    // The IRQ takes the peripheral name read from this element, not one inherited
                    // through derivedFrom.
                    IRQ lpIrq = new IRQ(periphName, irqName, irqValue);
                    irqList.add(lpIrq);
                    // A later interrupt with the same vector value replaces the earlier map entry,
                    // while both stay in their own peripherals' lists.
                    irqByValue.put(irqValue.decString(), lpIrq);
                }
            }
            // An empty list is not stored, which leaves in place any list the peripheral already
            // holds.
            if (!irqList.isEmpty()) {
                lpPeriph.setIrqList(irqList);
            }

            // registers processing
            if (memPeriphRegisters != null) {
                // Registers are handled in document order; a register's derivedFrom may name an
                // earlier register of this peripheral or a dim template kept through addTemplate.
                for (IMemento iMemento2 : memPeriphRegisters.getChildren("register")) {
                    memRegister = iMemento2;
                    regDerivedFromId = memRegister.getString("derivedFrom"); //$NON-NLS-1$
                    memRegFields = memRegister.getChild("fields"); //$NON-NLS-1$

                    regName = getChildText(memRegister, "name"); //$NON-NLS-1$
                    regDescr = getChildText(memRegister, "description"); //$NON-NLS-1$
                    regAddrOffset = getChildTextHexOrDec(memRegister,"addressOffset"); //$NON-NLS-1$
                    regSize = getChildTextHexOrDec(memRegister, "size"); //$NON-NLS-1$
                    regAccess = getChildText(memRegister, "access"); //$NON-NLS-1$
                    regResetVal = getChildTextHexOrDec(memRegister, "resetValue"); //$NON-NLS-1$
                    regResetMask = getChildText(memRegister, "resetMask"); //$NON-NLS-1$
                    regDim = getChildTextHexOrDec(memRegister, "dim"); //$NON-NLS-1$
                    regDimIncr = getChildTextHexOrDec(memRegister, "dimIncrement"); //$NON-NLS-1$
                    regDimIndex = getChildText(memRegister, "dimIndex"); //$NON-NLS-1$
                    regDispName = getChildText(memRegister, "displayName"); //$NON-NLS-1$
                    regAltGrp = getChildText(memRegister, "alternateGroup"); //$NON-NLS-1$
                    regModWriteVal = getChildText(memRegister, "modifiedWriteValues"); //$NON-NLS-1$
                    regWriteConstr = getChildText(memRegister, "writeConstraint"); //$NON-NLS-1$
                    regReadAction = getChildText(memRegister, "readAction"); //$NON-NLS-1$

                    if (regDerivedFromId != null) {
                        // findChildWithName checks the peripheral's registers first and then its
                        // templates.
                        Register parentReg = (Register) findChildWithName(lpPeriph, regDerivedFromId);
                        if (parentReg == null)
                            throw new Exception("XML parse error. Derived from = " + regDerivedFromId + " not found");

                        // Clone the current fields data and set requested fields from parent
                        lpRegister = parentReg.getCopy();
                    } else {
                        // Create a brand new register field
                        lpRegister = new Register(regName, regDescr, this);
                    }

                    // Set name and address offset
                    if (regName != null && (regAddrOffset != null && regAddrOffset.isDefined())) {
                        lpRegister.setName(regName);

                        // The offset is stored, and the absolute address is computed from this
                        // peripheral's base; for a dim array this becomes the address of element
                        // zero.
                        lpRegister.setAddressOffset(regAddrOffset);

                        // Calculate absolute address
                        lpRegister.setAddress(ViewUtil.getAbsoluteAddress(lpPeriph.getBaseAddress(), regAddrOffset));

                    } else {
                        throw new Exception("XML parse error. Peripheral name or base address missing");
                    }

                    // Access text passes the same trim and validity check as at the peripheral
                    // level; a rejected value is filled in by inheritance below.
                    if (regAccess != null && Common.validAccessPermission(regAccess.trim()))
                        lpRegister.setAccessPermission(Common.getModelAccessPermission(regAccess.trim()));

                    if (regDescr != null)
                        lpRegister.setDescription(regDescr);

                    // size is in bits
                    if (regSize != null && regSize.isDefined()) {
                        // A declared size of 0 is replaced by 32 bits; an absent size is left for
                        // inheritance from the peripheral below.
                        if(regSize.intValue() == 0)
                            regSize = HexOrDecimal.fromLong(32L); // force to 32

                        lpRegister.setSize(regSize);
                    }

                    if(regResetVal != null && regResetVal.isDefined())
                        lpRegister.setResetValue(regResetVal);

                    if(regResetMask != null)
                        lpRegister.setResetMask(regResetMask);

                    // dim, dimIncrement and dimIndex are stored on the template register so that
                    // copies made below carry them too.
                    if (regDim != null && regDim.isDefined()) {
                        lpRegister.setDim(regDim);
                    }

                    if (regDimIncr != null && regDimIncr.isDefined()) {
                        lpRegister.setDimIncrement(regDimIncr);
                    }

                    if (regDimIndex != null) {
                        lpRegister.setDimIndex(regDimIndex);
                    }

                    if (regDispName != null)
                        lpRegister.setDisplayName(regDispName);

                    if (regAltGrp != null)
                        lpRegister.setAlternateGroup(regAltGrp);

                    if(regModWriteVal != null)
                        lpRegister.setModWriteValues(regModWriteVal);

                    if(regWriteConstr != null)
                        lpRegister.setWriteConstraints(regWriteConstr);

                    // The register's readAction flag starts from the register element and may
                    // still be switched on by any of its fields below.
                    if(regReadAction != null) {
                        lpRegister.setReadAction(regReadAction);
                        lpRegister.setReadActionFlag(true);
                    }else {
                        lpRegister.setReadAction(""); //$NON-NLS-1$
                        lpRegister.setReadActionFlag(false);
                    }

                    // inherit if missing
                    if (lpRegister.getSize() == null || !lpRegister.getSize().isDefined())
                        lpRegister.setSize(lpPeriph.getSize());

                    // Access falls back to the peripheral's, and to RW when neither the register
                    // nor the peripheral defines one.
                    if (lpRegister.getAccessPermission() == null) {
                        if(lpPeriph.getAccess() != null)
                            lpRegister.setAccessPermission(lpPeriph.getAccess());
                        else lpRegister.setAccessPermission("RW");
                    }
                        
                    // Reset value and reset mask fall back to the peripheral's, which may
                    // themselves have come from the device.
                    if(lpRegister.getResetValue() == null || !lpRegister.getResetValue().isDefined())
                        lpRegister.setResetValue(lpPeriph.getResetValue());

                    if (lpRegister.getResetMask() == null)
                        lpRegister.setResetMask(lpPeriph.getResetMask());

                    // bit fields processing
                    if (memRegFields != null) {
                        // A fields element replaces all fields copied from a derivedFrom register;
                        // without one, the copied fields stay untouched.
                        lpRegister.removeChildren();

                        // Fields are handled in order, so a field's derivedFrom can only name a
                        // field already added to this register.
                        for (IMemento iMemento3 : getChildren(memRegFields, "field")) {

                            memField = iMemento3;

                            fieldName = getChildText(memField, "name"); //$NON-NLS-1$
                            fieldDescr = getChildText(memField, "description"); //$NON-NLS-1$
                            fieldBitOffset = getChildTextHexOrDec(memField, "bitOffset"); //$NON-NLS-1$
                            fieldBitWidth = getChildTextHexOrDec(memField, "bitWidth"); //$NON-NLS-1$
                            fieldLsb = getChildTextHexOrDec(memField, "lsb"); //$NON-NLS-1$
                            fieldMsb = getChildTextHexOrDec(memField, "msb"); //$NON-NLS-1$
                            fieldBitRange = getChildText(memField, "bitRange"); //$NON-NLS-1$
                            fieldDerivedFromId = memField.getString("derivedFrom"); //$NON-NLS-1$
                            fieldAccess = getChildText(memField, "access"); //$NON-NLS-1$
                            fieldModWriteValues = getChildText(memField, "modifiedWriteValues"); //$NON-NLS-1$
                            fieldWriteConstraint = getChildText(memField, "writeConstraint"); //$NON-NLS-1$
                            fieldReadAction = getChildText(memField, "readAction"); //$NON-NLS-1$

                            if (fieldDerivedFromId != null) {
                                BitField parentBitField = (BitField) findChildWithName(lpRegister, fieldDerivedFromId);
                                if (parentBitField == null)
                                    throw new Exception("XML parse error. Derived from = " + fieldDerivedFromId + " not found");

                                // Set field attributes as per the derivedFrom parent
                                lpBitField = parentBitField.getCopy();
                            } else {
                                // Create a brand new field
                                lpBitField = new BitField(fieldName, fieldDescr, this);
                            }

                            // A field name is required even for derived fields.
                            if (fieldName != null) {
                                lpBitField.setName(fieldName);
                            } else {
                                throw new Exception("XML parse error. Field name missing");
                            }

                            if (fieldDescr != null) {
                                lpBitField.setDescription(fieldDescr);
                            }

                            // Determine bit range from available parameters
                            if (fieldBitOffset.isDefined() && fieldBitWidth.isDefined()) {
                                // If bit offset and bit width present
                                lpBitField.setLsb(fieldBitOffset);
                                // bitOffset with bitWidth takes precedence; lsb/msb and then
                                // bitRange are consulted only when that pair is incomplete, and a
                                // derived field with no bitWidth keeps its parent's size.
                                lpBitField.setSize(fieldBitWidth);

                            } else if (fieldLsb.isDefined() && fieldMsb.isDefined()) {
                                // Else if lsb and msb are present
                                lpBitField.setLsb(fieldLsb);
                                // Size is the inclusive span: lsb 4 and msb 7 give |4-7|+1 = 4
                                // bits, and the absolute value accepts the two in either order.
                                lpBitField.setSize(HexOrDecimal.fromLong(Math.abs(fieldLsb.longValue() - fieldMsb.longValue()) + 1));

                            } else if (fieldBitRange != null && Common.validBitRangeFormat(fieldBitRange)) {
                                // Else if bitrange present
                                fieldBitRange = fieldBitRange.substring(1, fieldBitRange.length() - 1);
                                // After the brackets are stripped, [7:4] becomes 7:4, so parts[0]
                                // is the msb 7 and parts[1] the lsb 4, each parsed by
                                // Common.parseHexOrDecimal.
                                String[] parts = fieldBitRange.split(":");

                                long msb = Common.parseHexOrDecimal(parts[0]);
                                long lsb = Common.parseHexOrDecimal(parts[1]);

                                lpBitField.setLsb(HexOrDecimal.fromLong(lsb));
                                // This is the same inclusive span as above: lsb 4 and msb 7 give a
                                // size of 4.
                                lpBitField.setSize(HexOrDecimal.fromLong(Math.abs(lsb - msb) + 1));

                            } else if (fieldDerivedFromId != null && (!fieldBitWidth.isDefined())) {
                                // If derivedFrom and the complete field should be inherited from
                                // parent (none of lsb, msb, bitRange are defined for this field)
                                if (fieldBitOffset.isDefined())
                                    lpBitField.setLsb(fieldBitOffset);

                            } else {
                                // If none of the above cases are suitable, throw an exception
                                throw new Exception("XML parse error. Field size info missing or incorrect format");
                            }

                            // Field access passes the same trim and validity check; a rejected or
                            // missing value is inherited from the register below.
                            if(fieldAccess != null && Common.validAccessPermission(fieldAccess.trim()))
                                lpBitField.setAccessPermission(Common.getModelAccessPermission(fieldAccess.trim()));

                            if(fieldModWriteValues != null)
                                lpBitField.setModifiedWriteValues(fieldModWriteValues);

                            if(fieldWriteConstraint != null)
                                lpBitField.setWriteConstraint(fieldWriteConstraint);

                            if(fieldReadAction != null) {
                                lpBitField.setReadAction(fieldReadAction);
                                // A readAction on any field sets the register's flag, even when
                                // the register element itself had no readAction.
                                lpRegister.setReadActionFlag(true);
                            }else {
                                lpBitField.setReadAction("");
                            }


                            // Inherit from register if field access missing
                            if (lpBitField.getAccessPermission() == null)
                                lpBitField.setAccessPermission(lpRegister.getAccessPermission());


                            // The register's access was already resolved above, so a field without
                            // its own access ends up with the register's, peripheral's, device's
                            // or the RW default.
                            lpRegister.addChild(lpBitField);
                        }
                        // Check if all bitfields are read-only and set register's access permission to RO if true
                        boolean allReadOnly = !lpRegister.getChildren().isEmpty() && lpRegister.getChildren().stream()
                                .map(child -> ((BitField) child).getAccessPermission())
                                .allMatch(perm -> "RO".equals(perm)); //$NON-NLS-1$
                        // A fields element with no field entries keeps the register's own
                        // permission.
                        if (allReadOnly) {
                            lpRegister.setAccessPermission("RO"); //$NON-NLS-1$
                        }

                    }
                    // create the regs
                    if (regDim != null && regDim.longValue() != null) {
                        if (!regDimIncr.isDefined()) {
                            throw new Exception("XML parse error (" + lpRegister.getName() + "). dimIncr mandatory");
                        }

                        String[] dimIndexes = null;

                        // With no dimIndex, the indexes are 0 through dim-1; for example, dim 4
                        // gives 0, 1, 2, 3.
                        if (regDimIndex != null) {
                            // parse the dimIndex

                            // case .. [n,n,n]
                            if (regDimIndex.contains(",")) {
                                // A comma list such as A,B,C gives one index per entry, used as
                                // written.
                                dimIndexes = regDimIndex.split(",");
                            } else {
                                String[] range = regDimIndex.split("-"); //$NON-NLS-1$
                                // A range such as 0-3 expands to 0, 1, 2, 3 inclusive, with both
                                // ends parsed as decimal integers, and a letter range such as A-C
                                // expands to A, B, C; any other shape leaves
                                // dimIndexes null and is rejected below.
                                if (range.length == 2) {
                                    String first = range[0].trim();
                                    String last = range[1].trim();
                                    if (first.length() == 1 && last.length() == 1 && Character.isLetter(first.charAt(0)) && Character.isLetter(last.charAt(0))) {
                                        // case .. [A-Z]
                                        dimIndexes = IntStream.rangeClosed(first.charAt(0), last.charAt(0)).mapToObj(c -> String.valueOf((char) c)).toArray(String[]::new);
                                    } else {
                                        // case .. [n-m]
                                        int start = Integer.parseInt(first);
                                        int stop = Integer.parseInt(last);

                                        dimIndexes = IntStream.rangeClosed(start, stop).mapToObj(i -> Integer.toString(i)).toArray(String[]::new);
                                    }
                                }
                            }
                        } else {
                            // case dimIndex is not defined
                            dimIndexes = IntStream.range(0, regDim.intValue()).mapToObj(i -> Integer.toString(i)).toArray(String[]::new);
                        }

                        if (dimIndexes == null) {
                            throw new Exception("XML parse error (" + lpRegister.getName() + "). illegal dim construct.");
                        }

                        // The number of indexes must equal dim exactly; for example, dim 4 with
                        // dimIndex 0-2 gives three indexes and is rejected.
                        if (dimIndexes.length != regDim.intValue()) {
                            throw new Exception("XML parse error (" + lpRegister.getName() + "). dimIndex not matching dim");
                        }

                        // One copy of the template is made per index; for example, CH%s with dim
                        // 4, dimIndex 0-3 and dimIncrement 4 gives CH0 to CH3 at offsets +0, +4,
                        // +8 and +12.
                        for (int dimCtr = 0; dimCtr < regDim.intValue(); dimCtr++) {
                            Register reg = lpRegister.getCopy();
                            // set proper name and offset
                            reg.setName(lpRegister.getName().replaceAll("%s", dimIndexes[dimCtr]));
                            if (lpRegister.getDisplayName() != null)
                                reg.setDisplayName(reg.getDisplayName().replaceAll("%s", dimIndexes[dimCtr]));

                            // Each copy starts from the template's absolute address plus dimCtr
                            // times dimIncrement; with an increment of 4, copy 3 sits 12 bytes
                            // past the template.
                            reg.setAddress(ViewUtil.getAbsoluteAddress(reg.getAddress(), dimCtr * regDimIncr.longValue()));
                            // Its own offset too, which a peripheral derived from this one adds to its base.
                            reg.setAddressOffset(ViewUtil.getAbsoluteAddress(reg.getAddressOffset(), dimCtr * regDimIncr.longValue()));
                            lpPeriph.addChild(reg);
                        }

                        // add template to peripehral
                        lpPeriph.addTemplate(lpRegister);

                    } else {
                        // A plain register is added as is, with no template.
                        lpPeriph.addChild(lpRegister);
                    }

                } // registers
            } else {
                // fix the addresses
                for (TreeNode tmpChild : lpPeriph.getChildren()) {
                    if (!(tmpChild instanceof Register)) {
                        continue;
                    }
                    Register tmpReg = (Register) tmpChild;
                    tmpReg.setAddress(ViewUtil.getAbsoluteAddress(lpPeriph.getBaseAddress(), tmpReg.getAddressOffset()));
                }
            }
            // The peripheral joins the device only after all its registers succeed, so later
            // peripherals can derive from it.
            lpDevice.addChild(lpPeriph);
        } // peripherals

        // The device is attached only after every peripheral has succeeded, so any exception above
        // leaves the root empty.
        addDeviceToModel(lpDevice);

    }


    /**
     * Returns the value of an XmlMemento child node as HexOrDecimal
     *
     * @param parent The parent node holding the key node name
     * @param childName The key name what we are looking for
     * @return The parsed value, or HexOrDecimal.NO_VALUE if the node is missing
     */
    private HexOrDecimal getChildTextHexOrDec(IMemento parent, String childName) {
        // An absent element, or one without text, yields NO_VALUE rather than null, so callers
        // test isDefined; present text goes through HexOrDecimal.fromString.
        String str = getChildText(parent, childName, null);
        if (str != null) {
            return HexOrDecimal.fromString(str);
        }
        return HexOrDecimal.NO_VALUE;
    }

    private String getChildText(IMemento parent, String childName) {
        return getChildText(parent, childName, null);
    }

    /**
     * Returns a string value from the XmlMemento child node, or the default
     * value if the parent, the child or its text is missing
     *
     * @param parent Parent XmlMemento
     * @param childName Node name
     * @param defaultVal Default value
     * @return Node value as string
     */
    private String getChildText(IMemento parent, String childName, String defaultVal) {
        IMemento child;
        String text;
        // A null parent is allowed and returns the default, which lets callers look under optional
        // elements without checks; only the first child with that name is read.
        if (parent != null) {
            child = parent.getChild(childName);
            if (child != null) {
                text = child.getTextData();
                if (text != null) {
                    return text;
                }
            }
        }
        return defaultVal;
    }

    /**
     * Returns a list of Memento node children defined by the name parameter
     *
     * @param parent Parent XmlMemento
     * @param childName Child node name
     * @return List of XmlMemento children corresponding to childName
     */
    private List<IMemento> getChildren(IMemento parent, String childName) {
        IMemento[] children;
        if (parent != null) {
            // Arrays.asList returns a fixed-size view backed by the array, so callers must not add
            // to or remove from the list.
            children = parent.getChildren(childName);
            if (children != null) {
                return Arrays.asList(children);
            }
        }
        return Collections.emptyList();
    }


    /****** Searches for the {@link TreeNode} children with the given name ******/
    private TreeNode findChildWithName(TreeNode node, String name) {
        if (node == null || name == null)
            return null;

        // Regular children are searched before templates, so a regular child wins when both share
        // a name.
        TreeNode child = findChildWithName(node.getChildren(), name);

        if (child == null)
            child = findChildWithName(node.getTemplates(), name);

        return child;
    }

    private TreeNode findChildWithName(List<TreeNode> nodes, String name) {
        if (nodes == null || name == null)
            return null;

        // The name match is exact, and the first match in list order is returned.
        return nodes.stream().filter(child -> name.equals(child.getName())).findFirst().orElse(null);
    }

    /****** Add processed information to the model (Device child first level) ******/
    private void addDeviceToModel(TreeNode device) {
        // Devices become first-level children of the invisible root.
        invisibleRoot.addChild(device);
    }


    /** ISelectionListener STUFF a.k.a Events handler **/

    /**
     * Model listener for selection change event.
     * Only works if the handleSelectionChanged is true.
     */
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {

        // Determine if selection affects current project 
        IProject selectedProject;
        try {
            // A project is resolved only while handling is enabled, and closed projects are
            // ignored; the non-forced refresh means selecting more items from the current project
            // does not rebuild anything.
            if(handleSelectionChanged && (selectedProject = getProjectForSelection(selection)) != null && selectedProject.isOpen()) {
                refresh(selectedProject);
            }
        } catch (CoreException e) {
            // Failures while reading the launch configuration are only logged, so the model keeps
            // its current project.
            Logging.logError("Error handling selection change", e, "org.talvevan.ide.tools.liveperipheral");
        }
    }

    /**
     * Find current project bound to the selection in the Project Explorer.
     *
     * @param selection selection
     * @return project or null when the selection is not bound to a workspace project
     * @throws CoreException on error
     */
    @SuppressWarnings("nls")
    private IProject getProjectForSelection(ISelection selection) throws CoreException {

        // Only the first element of a structured selection is considered.
        if(selection instanceof StructuredSelection ss) {

            Object selectedObject = ss.getFirstElement();

            // A selected launch or debug element is mapped to the project named in its launch
            // configuration; this is checked before the generic IAdaptable branch.
            ILaunch launch = DebugUIPlugin.getLaunch(selectedObject);
            if(launch != null) {

                String projectName = "";
                ILaunchConfiguration launchConfig = launch.getLaunchConfiguration();
                if(launchConfig == null) return null;

                projectName = launchConfig.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
                // getProject returns a handle even when no such project exists; selectionChanged
                // then filters it out, because such a handle is not open.
                return(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
            }else if(selectedObject instanceof IAdaptable) {
                // Any element that adapts to IResource, such as a file or folder, gives its
                // containing project; other adaptable elements yield null.
                Object adapt = ((IAdaptable) selectedObject).getAdapter(IResource.class);
                if(adapt != null) {
                    IResource res = (IResource) adapt;
                    return(res.getProject());
                } else return(null);
            }
        } else { // being invoked by editor part
            IPartService partService;
            // Selections that are not structured, such as text selections, fall back to the active
            // part, and an editor on a workspace file gives that file's project.
            if ((partService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IPartService.class)) != null) {

                IWorkbenchPart part = partService.getActivePart();
                if(part instanceof IEditorPart) {
                    IEditorInput input = ((IEditorPart) part).getEditorInput();
                    if(input instanceof IFileEditorInput) {
                        return(((IFileEditorInput) input).getFile().getProject());
                    }

                }
            }
        }
        // Structured selections of other kinds and editors without a file input yield null, which
        // leaves the model unchanged.
        return(null);
    }

}
