/*
 * Shows a debug view of a memory-mapped register model as a tree of devices, peripherals,
 * registers and bit fields. The tree sits in a tab folder with one fixed "All" tab and one tab per
 * saved favorites list. When the debugged project matches the model's project, expanding,
 * filtering or switching tabs sends the visible registers to a LiveUpdater, which reads them
 * through the debugger. Edits in the value column are written back to target memory and then
 * re-read. Selecting a node fills a description pane and, for registers and bit fields, a bit
 * widget. Model-change callbacks rebuild the favorites tabs and refresh single rows.
 */
package org.talvevan.ide.tools.liveperipheral.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataWriteMemoryInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.progress.WorkbenchJob;
import org.talvevan.ide.tools.liveperipheral.Common;
import org.talvevan.ide.tools.liveperipheral.action.AddToGroupAction;
import org.talvevan.ide.tools.liveperipheral.action.NumberFormatMenu;
import org.talvevan.ide.tools.liveperipheral.action.RefreshAction;
import org.talvevan.ide.tools.liveperipheral.action.RemoveAction;
import org.talvevan.ide.tools.liveperipheral.action.SaveCSVAction;
import org.talvevan.ide.tools.liveperipheral.action.SettingAction;
import org.talvevan.ide.tools.liveperipheral.action.StartWatchAction;
import org.talvevan.ide.tools.liveperipheral.action.ToggleLiveWatchAction;
import org.talvevan.ide.tools.liveperipheral.model.BitField;
import org.talvevan.ide.tools.liveperipheral.model.Device;
import org.talvevan.ide.tools.liveperipheral.model.Group;
import org.talvevan.ide.tools.liveperipheral.model.HexOrDecimal;
import org.talvevan.ide.tools.liveperipheral.model.Peripheral;
import org.talvevan.ide.tools.liveperipheral.model.Register;
import org.talvevan.ide.tools.liveperipheral.model.RegisterModel;
import org.talvevan.ide.tools.liveperipheral.model.RegisterModelListener;
import org.talvevan.ide.tools.liveperipheral.model.TreeNode;
import org.talvevan.ide.tools.liveperipheral.model.ViewUtil;
import org.talvevan.ide.tools.liveperipheral.state.Favorites;
import org.talvevan.ide.tools.liveperipheral.state.ITargetDataProvider;
import org.talvevan.ide.tools.liveperipheral.state.NodeProperties;
import org.talvevan.ide.tools.liveperipheral.state.ProjectStateManager;
import org.talvevan.ide.tools.liveperipheral.state.Properties;
import org.talvevan.ide.tools.liveservice.debug.launch.livedata.IGDBLiveDataService;
import org.talvevan.ide.tools.liveservice.debug.ui.views.AbstractDebugView;
import org.talvevan.ide.tools.liveservice.telnet.Telnet;

public class LivePeripheralView extends AbstractDebugView implements RegisterModelListener {
	/**
	 * Returned by label and tooltip methods wherever a column has nothing to show, and used to
	 * clear the description pane.
	 */
	public static final String EMPTY_STRING = "";

	/**
	 * Label shown on the fixed tab that displays the whole register model; the tab is looked up by
	 * MAIN_LP_MODEL_TAB_ID, which is stored as the tab's data.
	 */
	public static final String MAIN_LP_MODEL_TAB_NAME = "All";
	public static final String MAIN_LP_MODEL_TAB_ID = "main_tab";
	/**
	 * Used both as the favorites list id and as the tab id for registers whose "autoupdate"
	 * property is set; a tab with this id gets the live icon instead of the group icon.
	 */
	public static final String AUTO_UPDATE_FAV_ID = "Live";

	private TreeViewer fTreeView;
	private RegisterBitWidget bitsComp;
	private Composite baseControl;
	private SashForm sashForm;
	private Text descText;
	/**
	 * Set by handleDebugContext and cleared by handleUnsupportedContext; inDebugContext also
	 * requires the debugged project to equal the model's project.
	 */
	private boolean fInDebugContext;

	private Action actionRemove;
	private Action actionAddToGroup;
	private Action actionToggleLiveWatch;
	private Action actionRefresh;
	private Action saveCSV;
	private StartWatchAction startWatchAction;
	private NumberFormatMenu numberFormatMenu;
	private SettingAction settingLiveWatchAction;
	/**
	 * Format code passed to ViewUtil.format. The tooltips use 0 for hex, 2 for binary and 3 for
	 * decimal. It is read and written only through synchronized accessors.
	 */
	private int valueFormat;
	private BitField activeBitField = null;
	/**
	 * Last selection passed to showBitButtons. The fields are kept even while the bit widget is
	 * hidden, so refreshBitButtons and forceReadRegister can reuse them.
	 */
	private Register activeRegister = null;
	
	/**
	 * Non-null only while forceReadRegister refreshes the tree. During that refresh, registers at
	 * this address show their value instead of their read-action text.
	 */
	private HexOrDecimal forceReadAddress = null;

	private ProjectStateManager fProjectState = new ProjectStateManager();
	private LivePeripheralTabFolder fRegisterTabs;
	private LiveUpdater fLiveUpdater;
	
	/**
	 * Adapter that sends memory reads to the context manager's debugger; LiveUpdater receives it
	 * on every readRegisterData call.
	 */
	private ITargetDataProvider fDebugDataProvider;


	/**
	 * The model gets selection-change handling turned on here; handleDebugContext turns it off
	 * again before refreshing the model for the debugged project.
	 */
	public LivePeripheralView() {
		RegisterModel model = RegisterModel.getInstance();
		if (model != null) {
			model.setHandleSelectionChanged(true);
		}
		fLiveUpdater = new LiveUpdater(this);
	}
		
	/** 
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Actions must exist before any tree viewer is built, because the context menu and
		// evaluateActions refer to them.
		createActions();
		GridLayout gl_parent = new GridLayout(1, false);
		gl_parent.marginWidth = 0;
		gl_parent.marginHeight = 0;
		gl_parent.horizontalSpacing = 0;
		gl_parent.verticalSpacing = 0;
		parent.setLayout(gl_parent);

		baseControl = new Composite(parent, SWT.NONE);
		baseControl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		baseControl.setLayout(layout);

		sashForm = new SashForm(baseControl, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 
						1, 1));

		// The tab folder must be created before createTreeViewer, which parents each filtered tree
		// inside it.
		fRegisterTabs = new LivePeripheralTabFolder(sashForm);
		fRegisterTabs.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 
					1, 1));

		fRegisterTabs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (event.item instanceof CTabItem) {
					String tabId = (String) ((CTabItem) event.item).getData();
					tabActivated(tabId);
				}
			}
		});

		fRegisterTabs.addCTabFolder2Listener(new CTabFolder2Listener() {
			
			@Override
			public void showList(CTabFolderEvent arg0) {}
			@Override
			public void restore(CTabFolderEvent arg0) {}
			@Override
			public void minimize(CTabFolderEvent arg0) {}
			@Override
			public void maximize(CTabFolderEvent arg0) {}
			
			@Override
			public void close(CTabFolderEvent event) {
				// Closing is vetoed by default and allowed only after confirmation, so a cancelled
				// dialog keeps both the tab and its saved favorites list.
				event.doit = false;

				String tabLabel = ((CTabItem) event.item).getText();
				String tabId = (String) event.item.getData();

				if (MessageDialog.openConfirm(getViewSite().getShell(), "Delete favorites", 
							tabLabel + " will be deleted. Proceed?")) { 
					fProjectState.getFavorites().deleteList(tabId);
					event.doit = true;
				}
			}
		});

		// The main tab gets no close button (last argument false), unlike favorites tabs, so its
		// list can never be deleted through the close handler.
		LivePeripheralTreeViewer filtered = createTreeViewer();
		fRegisterTabs.createTab(MAIN_LP_MODEL_TAB_ID, MAIN_LP_MODEL_TAB_NAME, allIcon , filtered, false);
		fRegisterTabs.activateTab(MAIN_LP_MODEL_TAB_ID);
		tabActivated(MAIN_LP_MODEL_TAB_ID);

		Composite composite = new Composite(sashForm, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true, 
					1, 1));
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		gl_composite.verticalSpacing = 0;
		gl_composite.horizontalSpacing = 0;
		composite.setLayout(gl_composite);

		// The bit widget and the description text go into the lower pane of the sash; both must
		// exist before svdModelChanged runs, since it hides the one and clears the other.
		bitsComp = new RegisterBitWidget(composite, SWT.NONE, this);
		RegisterModel lpModel = RegisterModel.getInstance();

		descText = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		descText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 
					1, 1));

		// Show hex values as default. This has to be set after the creation of the
		// tree viewer.
		setValueFormat(0);
		bitsComp.setVisible(false);

		// Gives the tab folder 70% of the vertical space and the detail pane 30%.
		int[] weigths = { 70, 30 };
		sashForm.setWeights(weigths);

		// Fills the main tab with the current model and rebuilds the favorites tabs from saved
		// project state before this view starts listening for model changes.
		svdModelChanged();
		
		lpModel.addListener(this);
		
		// Both overloads fetch the debugger at call time, so reads always go to whichever debug
		// session the context manager currently holds.
		fDebugDataProvider = new ITargetDataProvider() {
			@Override
			public MemoryByte[] readMemory(String address, int nrBytes) {
				return getContextManager().getDebugger().readMemory(address, nrBytes);
			}
			@Override
			public void readMemory(String address, int nrBytes, DataRequestMonitor<MIDataReadMemoryInfo> requestMonitor) {
				getContextManager().getDebugger().readMemory(address, nrBytes, requestMonitor);
			}
		};

		super.createPartControl(parent);
	}

	/**
	 * Builds one filtered tree with name, address and value columns; each tab gets its own
	 * instance. The method also repoints fTreeView to the new viewer, so fTreeView always refers
	 * to the most recently created tree.
	 */
	private LivePeripheralTreeViewer createTreeViewer() {
		LivePeripheralTreeViewer filtered = new LivePeripheralTreeViewer(fRegisterTabs);

		fTreeView = filtered.getViewer();
		Tree tree = fTreeView.getTree();

		GridData gd_tree = new GridData(GridData.FILL, GridData.FILL, true, true, 
					1, 1);
		// Only a preferred height; the GridData still fills and grabs both directions.
		gd_tree.heightHint = 350;

		tree.setLayoutData(gd_tree);

		TreeViewerColumn col0 = new TreeViewerColumn(fTreeView, SWT.LEFT, 0);
		col0.setLabelProvider(new LivePeripheralViewLabelProvider(this, 0));

		TreeViewerColumn col1 = new TreeViewerColumn(fTreeView, SWT.LEFT, 1);
		col1.setLabelProvider(new LivePeripheralViewLabelProvider(this, 1));

		TreeViewerColumn col2 = new TreeViewerColumn(fTreeView, SWT.LEFT, 2);
		col2.setLabelProvider(new LivePeripheralViewLabelProvider(this, 2));
		// Only the value column is editable; ValueColumnEditingSupport receives this view so it
		// can request register writes.
		col2.setEditingSupport(new ValueColumnEditingSupport(fTreeView, this));

		col0.getColumn().setText(Messages.LivePeripheralView_REGISTER);
		col0.getColumn().pack();
		// Each column is packed first and then given a fixed width, so the fixed width is the one
		// shown.
		col0.getColumn().setWidth(200);

		col1.getColumn().setText(Messages.LivePeripheralView_ADDRESS);
		col1.getColumn().pack();
		col1.getColumn().setWidth(90);

		col2.getColumn().setText(Messages.LivePeripheralView_VALUE);
		col2.getColumn().pack();
		col2.getColumn().setWidth(130);

		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		fTreeView.setContentProvider(new ContentProvider());

		MenuManager menuMgr = new MenuManager();
		Menu menu = menuMgr.createContextMenu(fTreeView.getControl());
		// The menu is emptied before every showing, so fillTreeContextMenu can offer different
		// entries for the current tab and selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillTreeContextMenu(manager);
			}
		});
		fTreeView.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, fTreeView);

		// Expanding a peripheral reads its registers right away instead of waiting for the next
		// full update of visible registers.
		tree.addTreeListener(new TreeAdapter() {
			public void treeExpanded(TreeEvent e) {
				if (e.getSource() instanceof Tree && e.item.getData() instanceof Peripheral) {
					Peripheral periph = (Peripheral) e.item.getData();
					handlePeripheralNodeExpanded(periph);
				}
			}

		});

		tree.addSelectionListener(new PeripheralTreeSelectionListener());

		// Tooltips: the description in the name column, the value as dec, hex
		// and bin in the value column.
		ColumnViewerToolTipSupport.enableFor(fTreeView, ToolTip.RECREATE); 

		return filtered;
	}

	/**
	 * Works on the selected tab (null argument) rather than on the tree that was clicked. Nothing
	 * is added when no node is selected, "Remove" is left out on the main tab, and live-watch
	 * toggling and CSV saving are offered only for registers.
	 */
	private void fillTreeContextMenu(IMenuManager manager) {
		LivePeripheralTabInfo tabInfo = fRegisterTabs.getTabInfo(null);
		LivePeripheralTreeViewer viewer;
		if (tabInfo != null && (viewer = tabInfo.getViewer()) != null) {
			TreeNode activeNode = viewer.getActiveNode();
			if (activeNode != null) {
				manager.add(actionAddToGroup);

				boolean mainModelTab = MAIN_LP_MODEL_TAB_ID.equals(tabInfo.getId());
				if (!mainModelTab) {
					manager.add(actionRemove);
				}

				if (activeNode instanceof Register) {
					manager.add(actionToggleLiveWatch);
					manager.add(saveCSV);
				}
			}
		}
	}

	private void createActions() {
		actionRefresh = new RefreshAction(Messages.LivePeripheralView_REFRESH_SVD_DATA, this);
        saveCSV=new SaveCSVAction(this);
		actionRemove = new RemoveAction(this);
		actionAddToGroup = new AddToGroupAction(this);
		actionToggleLiveWatch = new ToggleLiveWatchAction(this);
		settingLiveWatchAction = new SettingAction(this);
		startWatchAction = new StartWatchAction(this);
		numberFormatMenu = new NumberFormatMenu(this);

		// Stays disabled until evaluateActions finds at least one register in the LiveUpdater's
		// in-context set.
		startWatchAction.setEnabled(false);

		// Toolbar buttons
		final IActionBars bars = getViewSite().getActionBars();
		IToolBarManager toolBarManager = bars.getToolBarManager();
		toolBarManager.add(new Separator());
		toolBarManager.add(new Separator());
		toolBarManager.add(actionRefresh);
		toolBarManager.add(startWatchAction);
		// Create actions for the menu
		IMenuManager menuManager = bars.getMenuManager();
		menuManager.add(actionRefresh);
		menuManager.add(numberFormatMenu);
		menuManager.add(settingLiveWatchAction);	}

	/**
	 * Called after tab switches and favorites changes. The start-watch button follows the size of
	 * the LiveUpdater's in-context collection: it is enabled for one or more entries and disabled
	 * for zero.
	 */
	public void evaluateActions() {
		LivePeripheralTabInfo tabInfo = fRegisterTabs.getTabInfo(null);
		if (tabInfo != null) {
			if (MAIN_LP_MODEL_TAB_ID.equals(tabInfo.getId())) {
				actionRemove.setEnabled(false);
			} else {
				actionRemove.setEnabled(true);
			}
		}
		
		startWatchAction.setEnabled(fLiveUpdater.getInContext().size() > 0); 
	}
	
	/**
	 * Outside a debug session only labels are redrawn; inside one, the registers under expanded
	 * peripherals of the new tab are read from the target.
	 */
	private void tabActivated(String tabId) {
		if (inDebugContext()) {
			readDataForVisibleRegisters();
		} else {
			fRegisterTabs.refreshTab(null);
		}
		evaluateActions();
	}

	@Override
	public void dispose() {
		RegisterModel lpModel;
		if ((lpModel = getRegisterModel()) != null) {
			lpModel.removeListener(this);
		}
		
		fProjectState.dispose();
		// isstart and writercsv are static, so this resets state shared by every instance of the
		// view and lets the next debug context restart live updates and the CSV writer.
		isstart = false;
		if(writercsv !=null) {
			writercsv. stop();
		}
		fLiveUpdater.delLiveRegister();
		for (Image img : new Image[] { register_autoupdate, allIcon, groupIcon, liveIcon, register,
				periph_group, bitfield, cpu, periph }) {
			if (img != null && !img.isDisposed()) {
				img.dispose();
			}
		}
		
		// Call super after our dispose! (Important)
		super.dispose();
	}

	/**
	 * Only direct Register children are collected; other child node types are filtered out before
	 * the read request.
	 */
	private void handlePeripheralNodeExpanded(Peripheral periph) {
		if (inDebugContext()) {
			List<Register> registers = periph.getChildren().stream().filter((child) -> child instanceof Register)
					.map((child) -> (Register) child).collect(Collectors.toList());
			fLiveUpdater.readRegisterData(registers, fDebugDataProvider);
		}
	}

	public void readDataForVisibleRegisters() {
		if (inDebugContext()) {
			fLiveUpdater.readRegisterData(getVisibleRegisters(), fDebugDataProvider);
		}
	}

	public void requestWriteRegister(Register lpReg, long val) {
		writeRegister(lpReg, val);
	}

	/**
	 * The value is sent as a hex literal through the debugger. For example, 255 becomes "0xff",
	 * and -1 becomes sixteen f digits, since Long.toHexString writes the two's-complement bits.
	 * Nothing is written when the address is missing or the word size is -1.
	 */
	private void writeRegister(Register lpReg, long val) {
		String address = Common.getRegisterAddress(lpReg);
		int bytesToWrite = Common.getWordSize(lpReg);

		if (address == null || address.isEmpty() || -1 == bytesToWrite) {
			return;
		}

		String valStr = "0x" + Long.toHexString(val);
		MIDataWriteMemoryInfo writeInfo = getDebugger().writeMemory(address, valStr, bytesToWrite);
		if (writeInfo == null || writeInfo.isError()) {
			final String message = (writeInfo == null? 
					"Writing to flash memory forbidden in this context": writeInfo.getErrorMsg());
			 // The error dialog and the follow-up re-read are both posted to the UI thread with
			 // asyncExec, so the caller does not wait for them.
			 Display.getDefault().asyncExec(new Runnable() {
				 	@Override 
			    	public  void  run() {                
				 		MessageDialog.openError(PlatformUI.getWorkbench()
				 				.getDisplay().getActiveShell(),
				 				"Write failed", message);
			    	}
			 	});
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				@Override 
		    	public  void  run() {                
		    		readDataForVisibleRegisters();
		    	}
		 	});
		}
	}

	/**
	 * The tree may only be touched on the UI thread, so its expanded elements are collected with
	 * syncExec and passed out through a one-element array; a lambda cannot assign a local
	 * variable. Only children of expanded Peripheral nodes are returned.
	 */
	private List<Register> getVisibleRegisters() {
		final Object[][] expanded = new Object[1][];
		Display.getDefault().syncExec(new Runnable() {
						@Override
			public void run() {
				LivePeripheralTabInfo tabInfo = fRegisterTabs.getTabInfo(null);
				LivePeripheralTreeViewer view;
				if (tabInfo != null && (view = tabInfo.getViewer()) != null) {
					expanded[0] = view.getViewer().getVisibleExpandedElements();
				}
			}
		});

		ArrayList<Register> expandedRegisters = new ArrayList<Register>();
		for (Object obj : expanded[0]) {
			if (obj instanceof Peripheral) {
				Peripheral periph = (Peripheral) obj;
				for (TreeNode child : periph.getChildren()) {
					expandedRegisters.add((Register) child);
				}
			}
		}
		return expandedRegisters;
	}

	/**
	 * Redraws the bit widget for the stored selection; it does nothing after a non-register node
	 * was selected, because showBitButtons then stored two nulls.
	 */
	public void refreshBitButtons() {
		if (activeBitField != null || activeRegister != null) {
			showBitButtons(true, activeBitField, activeRegister);
		}
	}

	/**
	 * Changing the format redraws only the currently selected tab; other tabs pick it up when they
	 * are refreshed.
	 */
	synchronized public void setValueFormat(int format) {
		valueFormat = format;
		fRegisterTabs.refreshTab(null);
	}
	
	/**
	 * Reads only the selected register. forceReadAddress is set before the read and cleared only
	 * after the synchronous refresh, so that one redraw shows the value read instead of the
	 * read-action text. Afterwards the registers under expanded peripherals are read again.
	 */
	synchronized public void forceReadRegister() {
		if (activeRegister  == null) {
			return;
		}
		if (inDebugContext()) {
			forceReadAddress = activeRegister.getAddress();	
			ArrayList<Register> registers = new ArrayList<Register>();
			registers.add(activeRegister);
			fLiveUpdater.readRegisterData(registers, fDebugDataProvider);
			
			Display.getDefault().syncExec(new Runnable() {
						@Override
				public void run() {
					fRegisterTabs.refreshTab(null);
					refreshBitButtons();
					forceReadAddress = null;
					readDataForVisibleRegisters();
				}
			});
		}
	}
	
	/** 
	 * Tells whether the given address is being force-read, so that registers
	 * with a read action show their value instead of the read action.
	 */
	synchronized public boolean isForcedReadAddress(HexOrDecimal addr) {
		if (forceReadAddress != null) {
			return forceReadAddress.equals(addr);
		}
		return false;
	}
	
	synchronized public int getValueFormat() {
		return valueFormat;
	}

	/**
	 * The selection is stored even when visible is false; the widget's content is replaced only
	 * when it is being shown.
	 */
	public void showBitButtons(boolean visible, BitField bitField, Register register) {
		this.activeBitField = bitField;
		this.activeRegister = register;
		if (visible) {
			bitsComp.showBitButtons(bitField, register);
		}
		bitsComp.setVisible(visible);
	}

	/**
	 * Builds a plain-text report for the node: a section title, then label/value lines padded to a
	 * common width, then a description block. Node types that match no branch leave the pane
	 * empty; the text is trimmed before display.
	 */
	public void showDetails(TreeNode node) {
		descText.setText(EMPTY_STRING);
		if (node == null)
			return;

		StringBuilder sb = new StringBuilder();

		int maxLabelLength = getMaxLabelLength(node);

		if (node instanceof Register) {
			Register reg = (Register) node;
			appendSectionTitle(sb, "REGISTER INFO", maxLabelLength);
			appendField(sb, "Name", reg.getName(), maxLabelLength);
			appendField(sb, "Path", reg.getPath(), maxLabelLength);
			appendField(sb, "Address", safeHex(reg.getAddress()), maxLabelLength);
			appendField(sb, "Value", safeHex(reg.getValue()), maxLabelLength);
			appendField(sb, "Size (bits)", safeInt(reg.getSize()), maxLabelLength);
			appendField(sb, "Reset Value", safeHex(reg.getResetValue()), maxLabelLength);
			appendField(sb, "Reset Mask", reg.getResetMask(), maxLabelLength);
			appendField(sb, "Access", reg.getAccessPermission(), maxLabelLength);
			appendField(sb, "Read Action", reg.getReadAction(), maxLabelLength);

			// The "Disabled By" line appears only when the value equals the sentinel marking a
			// read blocked by a disable condition; the condition text comes from the owning
			// peripheral.
			if (isDisableCondition(reg.getValue())) {
				String dcText = getDisableConditionText(reg);
				appendField(sb, "Disabled By", dcText, maxLabelLength);
			}

			appendDescription(sb, reg.getDescription());

		} else if (node instanceof Peripheral) {
			Peripheral periph = (Peripheral) node;
			appendSectionTitle(sb, "PERIPHERAL INFO", maxLabelLength);
			appendField(sb, "Name", periph.getName(), maxLabelLength);
			appendField(sb, "Path", periph.getPath(), maxLabelLength);
			appendField(sb, "Base Address", safeHex(periph.getBaseAddress()), maxLabelLength);
			appendDescription(sb, periph.getDescription());

		} else if (node instanceof BitField) {
			BitField bf = (BitField) node;
			appendSectionTitle(sb, "BIT FIELD INFO", maxLabelLength);
			appendField(sb, "Name", bf.getName(), maxLabelLength);
			appendField(sb, "Path", bf.getPath(), maxLabelLength);
			appendField(sb, "LSB", safeInt(bf.getLsb()), maxLabelLength);
			appendField(sb, "MSB", safeInt(bf.getMsb()), maxLabelLength);
			appendField(sb, "Width", safeInt(bf.getSize()), maxLabelLength);
			appendField(sb, "Reset Value", safeHex(bf.getResetValue()), maxLabelLength);
			appendField(sb, "Access", bf.getAccessPermission(), maxLabelLength);
			appendField(sb, "Read Action", bf.getReadAction(), maxLabelLength);

			if (isDisableCondition(bf.getValue())) {
				String dcText = getDisableConditionText(bf);
				appendField(sb, "Disabled By", dcText, maxLabelLength);
			}

			appendDescription(sb, bf.getDescription());

		} else if (node instanceof Device) {
			Device dev = (Device) node;
			appendSectionTitle(sb, "DEVICE INFO", maxLabelLength);
			appendField(sb, "Name", dev.getName(), maxLabelLength);
			appendField(sb, "Version", dev.getVersion(), maxLabelLength);
			appendDescription(sb, dev.getDescription());
		}

		descText.setText(sb.toString().trim());
		descText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	}

	/**
	 * Returns the widest label for the node type plus 2 characters. Register: max of "Reset Mask"
	 * (10) and "Read Action" (11) gives 13. Peripheral: "Base Address" (12) gives 14. BitField
	 * gives 13 and Device ("Version", 7) gives 9. Any other node gives 2.
	 */
	private int getMaxLabelLength(TreeNode node) {
		int maxLength = 0;
		if (node instanceof Register) {
			maxLength = Math.max(maxLength, "Reset Mask".length());
			maxLength = Math.max(maxLength, "Read Action".length());
		} else if (node instanceof Peripheral) {
			maxLength = Math.max(maxLength, "Base Address".length());
		} else if (node instanceof BitField) {
			maxLength = Math.max(maxLength, "Read Action".length());
			maxLength = Math.max(maxLength, "Reset Value".length());
		} else if (node instanceof Device) {
			maxLength = Math.max(maxLength, "Version".length());
		}
		return maxLength + 2;
	}

	private void appendSectionTitle(StringBuilder sb, String title, int labelWidth) {
		sb.append("\n");
		sb.append("=== ").append(title).append(" ===\n\n");
	}

	private void appendField(StringBuilder sb, String label, Object value, int labelWidth) {
		if (value == null)
			value = "";
		String valStr = value.toString();
		// Left-justifies the label with its colon in a field of labelWidth characters. With width
		// 13, "Name:" gets 8 trailing spaces, so the values line up in one column.
		String formattedLabel = String.format("%-" + labelWidth + "s", label + ":");
		sb.append(formattedLabel).append(valStr).append("\n");
	}

	private void appendDescription(StringBuilder sb, String description) {
		sb.append("\n--- Description ---\n");
		// A null or blank description is shown as "(no description)" so the section is never
		// empty.
		if (description == null || description.trim().isEmpty()) {
			sb.append("(no description)");
		} else {
			sb.append(description.trim());
		}
		sb.append("\n");
	}

	private String safeHex(HexOrDecimal hex) {
		return hex != null ? hex.hexString() : "";
	}

	private String safeInt(HexOrDecimal num) {
		// Gives an empty string when either the wrapper or its long value is null; otherwise the
		// value is printed as a decimal int.
		return num != null && num.longValue() != null ? String.valueOf(num.intValue()) : "";
	}

	private boolean isDisableCondition(HexOrDecimal value) {
		return HexOrDecimal.DISABLE_CONDITION_VALUE.equals(value);
	}

	/**
	 * "..." stands in whenever the register's parent is not a Peripheral.
	 */
	private String getDisableConditionText(Register reg) {
		if (reg.getParent() instanceof Peripheral) {
			return ((Peripheral) reg.getParent()).getDisableCondition();
		}
		return "...";
	}

	/**
	 * Walks up two levels, bit field to register to peripheral, and falls back to "..." if either
	 * link has another type.
	 */
	private String getDisableConditionText(BitField bf) {
		TreeNode parent = bf.getParent();
		if (parent instanceof Register) {
			TreeNode grandParent = parent.getParent();
			if (grandParent instanceof Peripheral) {
				return ((Peripheral) grandParent).getDisableCondition();
			}
		}
		return "...";
	}

	@Override
	public void setFocus() {
		// Focus goes to the tree of the selected tab, since each tab has its own viewer.
		LivePeripheralTabInfo tabInfo = fRegisterTabs.getTabInfo(null);
		LivePeripheralTreeViewer activeView;
		if (tabInfo != null && (activeView = tabInfo.getViewer()) != null) {
			activeView.getViewer().getControl().setFocus();
		}
	}

	public void showErrorDialog(String title, String msg) {
		MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), title, msg);
	}

	private RegisterModel getRegisterModel() {
		return RegisterModel.getInstance();
	}
	
	/**
	 * Walks exactly three levels below the invisible root (device, peripheral, register). The
	 * first flag clears dirty marks on peripherals and registers; the second sets every register
	 * to NO_VALUE. Bit fields are not visited.
	 */
	private void resetModelRuntimeState(boolean dirtyState, boolean valueState) {
		TreeNode root = getRegisterModel().getInvisibleRoot();
		for (TreeNode device : root.getChildren()) {
			for (TreeNode peripheral: device.getChildren()) {
				if (dirtyState) {
					peripheral.setDirty(false);
				}
				for (TreeNode register: peripheral.getChildren()) {
					if (dirtyState) {
						register.setDirty(false);
					}
					if (valueState) {
						register.setValue(HexOrDecimal.NO_VALUE);
					}
				}		
			}
		}
	}
	
	/**
	 * Both the flag and a project match are required. For example, if a different project from the
	 * one loaded in the model is being debugged, all reads are skipped and the value column is
	 * blank.
	 */
	public boolean inDebugContext() {
		IProject projectInDebug = getContextManager().getProject();
		IProject projectInModel = getRegisterModel().getCurrentProject();

		if (fInDebugContext && projectInDebug != null && projectInModel != null 
				&& projectInDebug.equals(projectInModel)) {
			return true;
		}
		return false;
	}
	
	
	@Override
	public void handleUnsupportedContext() {
		fInDebugContext = false;
		
		// The updater stays for the next session; it drops the ended session's service and telnet
		// channel by itself, as they report unregistered and unconnected.
		refreshGUILater();
	}

	/**
	 * Selection-change handling is turned off before the model is refreshed for the debugged
	 * project. The live-watch toggle is enabled only if the services tracker supplies an
	 * IGDBLiveDataService, and a Telnet connection is passed on only when it reports connected.
	 */
	@Override
	public void handleDebugContext() {
		fInDebugContext = true;
		
		IProject project = getContextManager().getProject();
		if (project != null) {
			getRegisterModel().setHandleSelectionChanged(false);
			// This runs on the context manager's thread; the model's listeners redraw the view.
			Display.getDefault().syncExec(() -> getRegisterModel().refresh(project));
		}
		
		IGDBLiveDataService liveService;
		if((liveService= getContextManager().getServicesTracker().
						getService(IGDBLiveDataService.class)) != null) {
			fLiveUpdater.setLiveService(liveService);
			actionToggleLiveWatch.setEnabled(true);
			
			 Telnet telnetService = new Telnet();	
			 if(telnetService !=null) { 
			        telnetService.getInstance();	
			    	if(telnetService.isConnect()){	
			    		fLiveUpdater.setLiveTelnet(telnetService);
			    	}	
			    }	
		} else {
			actionToggleLiveWatch.setEnabled(false);
		}
		
		// The static isstart flag makes live register updating and the periodic CSV writer start
		// only once, until handleExited or dispose clears it.
		if(!isstart) {
			isstart = true;
			fLiveUpdater.updateLiveRegister();
			writercsv = new PeriodicMapToFileWriter();
			writercsv.startWritingContent();
		}
	}
	
	@Override
	public void handleExited() {
		isstart=false;
		fLiveUpdater.delLiveRegister();
		fLiveUpdater.setCheckedGDB(false);
		if(writercsv !=null) {
			writercsv. stop();
		}
		super.handleExited();
	}

	public void handleSetLaunchConfiguration(ILaunchConfiguration configuration) {
		if (fLiveUpdater == null) {
			return;
		}
		// Non-stop mode is read from the launch configuration and stored in the updater; nothing
		// is done while no updater exists.
		fLiveUpdater.setNonStop(
				org.talvevan.ide.tools.liveexpressions.Common.isNonStopModeEnabled(configuration));
	}

	@Override
	public void handleResume() {
	}

	public void handleOther() {
	}

	public void handleLivewatchCanBeUse(boolean b) {
	}

	@Override
	protected void refreshGUI() {
		fRegisterTabs.refreshTab(null);
		refreshBitButtons();
	}

	@Override
	protected void updateData() {
		if (inDebugContext()) {
			resetModelRuntimeState(true, false);
			fLiveUpdater.readRegisterData(getVisibleRegisters(), fDebugDataProvider);
		}
	}


	public void onToggleFavorite(String tabId, boolean pinned) {
	}

	@Override
	public void svdModelChanged() {
		LivePeripheralTabInfo mainTabInfo;
		LivePeripheralTreeViewer mainView;
		if ((mainTabInfo = fRegisterTabs.getTabInfo(MAIN_LP_MODEL_TAB_ID)) != null
				&& (mainView = mainTabInfo.getViewer()) != null) {
			mainView.getViewer().setInput(getRegisterModel());
		}

		activeRegister = null;
		activeBitField = null;

		bitsComp.setVisible(false);
		descText.setText("");

		fRegisterTabs.disposeFavorites();
		fProjectState.refresh(RegisterModel.getInstance().getCurrentProject());

		Map<String, List<String>> favoritesList = fProjectState.getFavorites().getFavorites();
		for (Map.Entry<String, List<String>> entry : favoritesList.entrySet()) {
			createFavoriteTab(entry.getKey(), entry.getKey(), entry.getValue());
		}
	    syncAutoUpdateFavorites();
	}

	/**
	 * Each favorites tab gets a new filtered tree whose input is a FavoritesModel built from the
	 * list and the shared RegisterModel; its tab can be closed.
	 */
	public void createFavoriteTab(String tabId, String tabLabel, List<String> favorites) {
		LivePeripheralTreeViewer viewer = createTreeViewer();
		viewer.getViewer().setInput(new FavoritesModel(favorites, RegisterModel.getInstance()));
		fRegisterTabs.createTab(tabId, tabLabel, tabId.equals(AUTO_UPDATE_FAV_ID) ? liveIcon : groupIcon, viewer,
				true);
	}

	public void disposeFavoritesTab(String tabId) {
		fRegisterTabs.disposeTab(tabId);
	}

	private class PeripheralTreeSelectionListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			Object evData = e.item.getData();
			
			if (evData instanceof Device) {
				Device device = (Device)evData;
				showDetails(device);
				
				showBitButtons(false, null, null);
			} else if (evData instanceof Group) {
				Group grp = (Group)evData;
				showDetails(grp);
				
				showBitButtons(false, null, null);
			} else if (evData instanceof Peripheral) {			
				Peripheral periph = (Peripheral)evData;
				showDetails(periph);
				
				showBitButtons(false, null, null);
			} else if (evData instanceof Register) {
				Register reg = (Register)evData;
				showDetails(reg);

				showBitButtons(true, null, reg);
			} else if (evData instanceof BitField) {
				BitField bitField = (BitField)evData;
				showDetails(bitField);

				Register reg = (Register)bitField.getParent();				
				showBitButtons(true, bitField, reg);
			}
		}
	}

	/**
	 * Filtered tree used by every tab; setAutoExpandLevel(2) opens the first two levels when input
	 * is set.
	 */
	public class LivePeripheralTreeViewer extends FilteredTree {
		public LivePeripheralTreeViewer(Composite parent) {
			super(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL, new PatternFilter(), true /* useNewLook */);
			getViewer().getTree().setVisible(true);
			getViewer().setAutoExpandLevel(2);
		}

		@Override
		protected WorkbenchJob doCreateRefreshJob() {
			WorkbenchJob job = super.doCreateRefreshJob();
			return new WorkbenchJob(job.getName()) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					if (!getViewer().getControl().isDisposed()) {
						job.runInUIThread(monitor);

						if (inDebugContext()) {
							ArrayList<Register> visibleRegs = new ArrayList<Register>();
							findVisibleRegisters(visibleRegs, getViewer().getTree().getItems());
							if (!visibleRegs.isEmpty()) {
								fLiveUpdater.readRegisterData(visibleRegs, fDebugDataProvider);

								Object[] visibleOrDecedant = visibleRegs.stream()
										.flatMap(p -> Stream.concat(Stream.of(p), p.getChildren().stream())).toArray();

								getViewer().update(visibleOrDecedant, null);
							}
						}
						return Status.OK_STATUS;
					}
					return Status.CANCEL_STATUS;
				}

				// Descends only into items whose data is a Device or a Peripheral; a register is
				// collected without looking at its children.
				private void findVisibleRegisters(List<Register> visibleRegs, TreeItem[] items) {
					for (TreeItem item : items) {
						if (item.getData() instanceof Register) {
							visibleRegs.add((Register) item.getData());
						} else if (item.getData() instanceof Device || item.getData() instanceof Peripheral) {
							findVisibleRegisters(visibleRegs, item.getItems());
						}
					}
				}

			};
		}

		/**
		 * Returns the first selected element when it is a TreeNode, otherwise null, including when
		 * nothing is selected.
		 */
		public TreeNode getActiveNode() {
			final TreeNode[] ret = new TreeNode[1];
			ret[0] = null;
			ITreeSelection treeSel = getViewer().getStructuredSelection();
			Object element;
			if (treeSel != null && (element = treeSel.getFirstElement()) instanceof TreeNode) {
				ret[0] = (TreeNode) element;
			}
			return ret[0];
		}
	}
	
	/**
	 * One instance per column; columnIndex 0 is the name, 1 the address or bit range, 2 the value.
	 */
	private  class LivePeripheralViewLabelProvider extends ColumnLabelProvider {
		private final LivePeripheralView view;
		private final int columnIndex;

		public LivePeripheralViewLabelProvider(LivePeripheralView view, int columnIndex) {
			this.view = view;
			this.columnIndex = columnIndex;
		}

		@Override
		public String getToolTipText(Object element) {
			if (columnIndex == 0) {
				if (element instanceof TreeNode) {
					return ((TreeNode) element).getDescription();
				}
			} else if (columnIndex == 2) {
				if (!view.inDebugContext()) {
					return null;
				}
				if (element instanceof Register) {
					HexOrDecimal regValue = ((Register) element).getValue();
					if (regValue != null && regValue.isDefined()) {
						String ttip = "";
						
						ttip += Messages.LivePeripheralViewLabelProvider_DEC + ": "
								+ ViewUtil.format(regValue, 3);
						ttip += "\n" + Messages.LivePeripheralViewLabelProvider_HEX + ": "
								+ ViewUtil.format(regValue, 0);
						ttip += "\n" + Messages.LivePeripheralViewLabelProvider_BIN + ": "
								+ ViewUtil.format(regValue, 2);

						return ttip;
					}
				} else {
					HexOrDecimal value;
					if (element instanceof BitField && 
							(value = ((BitField) element).getValue()) != null && value.isDefined()) {
						String ttip = "";

						ttip += Messages.LivePeripheralViewLabelProvider_DEC + ": "
								+ ViewUtil.format(value, 3);
						ttip += "\n" + Messages.LivePeripheralViewLabelProvider_HEX + ": "
								+ ViewUtil.format(value, 0);
						ttip += "\n" + Messages.LivePeripheralViewLabelProvider_BIN + ": "
								+ ViewUtil.format(value, 2);

						return ttip;
					}
				}
			}
			return null;
		}

		@Override
		public Point getToolTipShift(Object object) {
			// Tooltips appear 15 px right and 5 px below the pointer after 500 ms and stay for
			// 5000 ms.
			return new Point(15, 5);
		}

		@Override
		public int getToolTipDisplayDelayTime(Object object) {
			return 500;
		}

		@Override
		public int getToolTipTimeDisplayed(Object object) {
			return 5000;
		}

		@Override
		public Image getImage(Object element) {
			if (columnIndex == 0) {
				if (element instanceof Register) {
					// A register whose "autoupdate" property is true gets a distinct icon,
					// matching the registers that syncAutoUpdateFavorites puts into the "Live"
					// list.
					Properties properties = fProjectState.getProperties();
					if (properties.getProperty((Register)element, "autoupdate", false)) {
						return register_autoupdate;
					}
					return register;
				} else if (element instanceof Group) {
					return periph_group;
				} else if (element instanceof BitField) {
					return bitfield;
				} else if (element instanceof Device) {
					return cpu;
				} else if (element instanceof Peripheral) {
					return periph;
				}
			}
			return null;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof TreeNode) {
				TreeNode node = (TreeNode) element;
				
				switch (columnIndex) {
				case 0:
					// Nodes whose parent has an empty name show their full path instead of their
					// short name.
					if (node.getParent().getName().isEmpty()) {
						return node.getPath();
					} else {
						return node.getName();
					}
				case 1:
					if (node instanceof Register) {
						return ((Register) node).getAddress().hexString();
					} else if (node instanceof BitField) {
						return ((BitField) node).getRangeString();
					}
					return EMPTY_STRING;
				case 2:
					if (!view.inDebugContext()) {
						return EMPTY_STRING;
					}
					if (node instanceof Register) {
						Register reg = (Register) node;
						// The checks run in a fixed order. A read-action register that is not
						// being force-read shows its read-action text, or a default message if
						// that text is empty. Otherwise the formatted value is shown. A null value
						// gives an empty cell for "WO" access and the disable-condition message
						// for the sentinel. Any other case reads as an error.
						String value = ViewUtil.format(reg.getValue(), view.getValueFormat());
						if (reg.getReadActionFlag() && !view.isForcedReadAddress(reg.getAddress())) {
							String readAction = reg.getReadAction();
							if (readAction.isEmpty()) {
								return Messages.LivePeripheralView_READ_ACTION;
							}
							return readAction;
						} else if (value != null) {
							return value;
						} else if (reg.getAccessPermission().equals("WO")) {
							return EMPTY_STRING;
						} else if (HexOrDecimal.DISABLE_CONDITION_VALUE.equals(reg.getValue())) {
							String dcText;
							if (reg.getParent() instanceof Peripheral) {
								Peripheral perip = ((Peripheral) reg.getParent());
								dcText = perip.getDisableCondition();
							} else {
								dcText = "...";
							}
							return NLS.bind(Messages.LivePeripheralViewLabelProvider_DISABLE_CONDITION_INHIBITS_READING,
									new String[] { dcText });
						} else {
							return Messages.LivePeripheralViewLabelProvider_ERROR_READING_VALUE;
						}
					} else if (node instanceof BitField) {
						BitField bf = (BitField) node;
						// Bit fields follow their parent register: its read-action flag,
						// force-read address and access permission decide what is shown, not the
						// field's own.
						Register parentReg = (Register) bf.getParent();

						String value = ViewUtil.format(bf.getValue(), view.getValueFormat());
						if (parentReg.getReadActionFlag() && !view.isForcedReadAddress(parentReg.getAddress())) {
							return bf.getReadAction();
						} else if (value != null) {
							return value;
						} else if (parentReg.getAccessPermission().equals("WO")) {
							return EMPTY_STRING;
						} else if (HexOrDecimal.DISABLE_CONDITION_VALUE.equals(bf.getValue())) {
							String dcText;
							if (parentReg.getParent() instanceof Peripheral) {
								Peripheral perip = ((Peripheral) parentReg.getParent());
								dcText = perip.getDisableCondition();
							} else {
								dcText = "...";
							}
							return NLS.bind(Messages.LivePeripheralViewLabelProvider_DISABLE_CONDITION_INHIBITS_READING,
									new String[] { dcText });
						} else {
							return Messages.LivePeripheralViewLabelProvider_ERROR_READING_VALUE;
						}
					} else {
						return EMPTY_STRING;
					}
				default:
					break;
				}
			}
			return element.toString();
		}

		@Override
		public Color getBackground(Object element) {

			// Highlighting happens only in a debug context. A peripheral is highlighted if any of
			// its direct children is dirty, so a changed register stays visible when its
			// peripheral is collapsed.
			if (view.inDebugContext()) {
				if (element instanceof Register || element instanceof BitField) {
					TreeNode node = (TreeNode) element;
					if (node.isDirty()) {
						return DebugUIPlugin
								.getPreferenceColor("org.eclipse.debug.ui.PREF_CHANGED_VALUE_BACKGROUND");
					}
				} else if (element instanceof Peripheral) {
					Peripheral periph = (Peripheral) element;
					for (TreeNode child : periph.getChildren()) {
						Register reg = (Register) child;
						if (reg.isDirty()) {
							return DebugUIPlugin
									.getPreferenceColor("org.eclipse.debug.ui.PREF_CHANGED_VALUE_BACKGROUND");
						}
					}
				}
			}
			return null;
		}
	}

	public ProjectStateManager getProjectState() {
		return fProjectState;
	}

	public LivePeripheralTabFolder getRegisterTabs() {
		return fRegisterTabs;
	}
	
	public LiveUpdater getDataModel() {
		return fLiveUpdater;
	}
	
	/**
	 * Brings the "Live" list in line with the "autoupdate" properties. The list is created if
	 * missing, and each register node is added when the flag is set and its path is non-null,
	 * otherwise removed. The "Live" tab is then created and refreshed if the LiveUpdater has
	 * in-context entries, or disposed along with its list if it has none.
	 */
	public void syncAutoUpdateFavorites() {
		Properties properties = fProjectState.getProperties();
		Favorites favoritesState = getProjectState().getFavorites();

		String listId = AUTO_UPDATE_FAV_ID;

		List<String> list = favoritesState.getFavorites(listId);
		if (list == null) {
			favoritesState.createList(listId);
		}

        for (Object propObj : properties.getProperties().values()) {
            if (propObj instanceof NodeProperties) {
                NodeProperties nodeProp = (NodeProperties) propObj;
				TreeNode node = nodeProp.getNode();
				
				if (!(node instanceof Register)) {
                    continue;
                }

				boolean autoUpdate = properties.getProperty(node,
						"autoupdate", false);
				
                if (autoUpdate && node.getPath() != null) {
                    favoritesState.add(node.getPath(), listId);
                } else {
                    favoritesState.remove(node.getPath(), listId);
                }
            }
        }
		if (fLiveUpdater.getInContext().size()  > 0) {
			createFavoriteTab(listId, "Live" ,favoritesState.getFavorites(listId));
			getRegisterTabs().refreshTab(listId);
		} else {
			disposeFavoritesTab(listId);
			getProjectState().getFavorites().deleteList(listId);
		}
		evaluateActions();
		fLiveUpdater.updateLiveRegister();
	}

	/**
	 * Each icon is loaded from this plug-in's bundle when the view object is constructed.
	 */
	Image register_autoupdate = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").
			getEntry("icons/register_autoupdate.gif")).createImage();
	Image allIcon =ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").
			getEntry("icons/allperipheral.png")).createImage();
	Image groupIcon=ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").
			getEntry("icons/group.png")).createImage();
	Image liveIcon=ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").
			getEntry("icons/liveperipheral.png")).createImage();
	Image register=ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").
			getEntry("icons/register.gif")).createImage();
	Image periph_group=ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").
			getEntry("icons/periph_group.gif")).createImage();
	Image bitfield=ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").
			getEntry("icons/bitfield.gif")).createImage();
	Image cpu=ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").
			getEntry("icons/cpu.png")).createImage();
	Image periph=ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveperipheral").
			getEntry("icons/periph.gif")).createImage();
	/**
	 * Static, so one writer and one started flag are shared by every instance of this view.
	 */
	private  static PeriodicMapToFileWriter writercsv = null;
	private static boolean isstart = false;
	@Override
	public void expressionUpdate(Register reg) {
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				if(reg != null){
					fRegisterTabs.getTabInfo(MAIN_LP_MODEL_TAB_ID).getViewer().getViewer().update(reg, null);
				}
				
			}
		});
		
	}
	
}
