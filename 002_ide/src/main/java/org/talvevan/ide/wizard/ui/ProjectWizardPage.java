/*
 * Lets the user pick a package from a cached catalogue and records the choice for the wizard. It
 * reads the catalogue from serialized data, rebuilding it once if reading fails, and shows it as a
 * four-level tree: vendor, then SSP, then BSP, then package. Branches with no packages are pruned
 * and the rest expanded. Selecting a package leaf stores its MatchSspBsp in pageData under
 * "select", completes the page, and draws SSP then BSP details as 20-pixel rows placed by hand.
 * createControl must see loadData succeed before it builds the widgets and attaches the listeners.
 */
package org.talvevan.ide.wizard.ui;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.wizards.NewMakeProjFromExistingPage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.talvevan.ide.handlers.PackageHandler;
import org.talvevan.ide.pack.source.repository.Doc;
import org.talvevan.ide.pack.source.repository.ExtrakData;
import org.talvevan.ide.pack.source.repository.MatchSspBsp;
import org.talvevan.ide.pack.source.repository.PackageYmlIndex;
import org.talvevan.ide.pack.source.repository.PackageYmlIndexDto;
import org.talvevan.ide.pack.source.repository.PackageYmlPackinfo;
import org.talvevan.ide.pack.ui.PackManage;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.PackageUtils;
import org.talvevan.ide.util.ProjectUtils;

@SuppressWarnings("restriction")
public class ProjectWizardPage extends NewMakeProjFromExistingPage {
	private String name;
	/**
	 * Catalogue list read from the "allList" entry; loadData also puts it into pageData under the
	 * same key.
	 */
	private List<PackageYmlIndexDto> packages = new ArrayList<PackageYmlIndexDto>();
	protected IWizardPage next;
	/**
	 * Pixel width given to every detail row; each label and link is sized width by 20.
	 */
	private int width = 600;
	protected static final int TREE_WIDTH = 300;
	/**
	 * Static, so every page instance shares one handler; initData is called on it when the data
	 * file is missing or the cached data cannot be read.
	 */
	private static PackageHandler packageHandler = new PackageHandler();
	private Set<String> vendors = new HashSet<String>();
	/**
	 * Vendor name to the SSP names shown under that vendor in the tree.
	 */
	private Map<String, Set<String>> vendorSspMapping = new HashMap<String, Set<String>>();
	/**
	 * SSP name to the BSP names shown under that SSP.
	 */
	private Map<String, Set<String>> sspBspMapping = new HashMap<String, Set<String>>();
	/**
	 * Keyed by the SSP name and BSP name joined with no separator; each value holds the package
	 * leaves for that pair.
	 */
	private Map<String, List<MatchSspBsp>> sspBspPackageMapping = new HashMap<String, List<MatchSspBsp>>();

	private Tree tree;
	/**
	 * Has no layout manager: every child is positioned with setLocation or setBounds, so the y
	 * offsets computed below decide the whole arrangement.
	 */
	private Composite detailArea;
	private ScrolledComposite sc;
	

	Font font = JFaceResources.getFont(JFaceResources.TEXT_FONT);
	/**
	 * Bold font for the group title and the SoC and BSP heading rows; it is built on the display
	 * of the thread that constructs the page.
	 */
	Font boldFont = new Font(Display.getCurrent(), "Arial", 10,
			SWT.BOLD);

	public ProjectWizardPage(ISelection selection) {
		
		this.setTitle("Create "+Const.resource.getString("Core_Vendor")+" RISC-V C/C++ Project");
		this.setDescription(Const.resource.getString("Select_Board"));
		// The page starts incomplete; only selecting a package leaf in displayPackageDetails
		// completes it.
		this.setPageComplete(false);
		
		
	}

	/**
	 * State shared with the wizard: "allList" is set once by loadData and "select" each time a
	 * package leaf is chosen.
	 */
	Map<String, Object> pageData = new HashMap<>();

	public Map<String, Object> getPageData() {

		return pageData;
	}

	@Override
	public void createControl(Composite parent) {
		
		// A null result means the catalogue could not be read or is empty and the user has already
		// been told; only an empty control is set in that case.
		Map<String, Object> dataMap = loadData();

		if (dataMap == null) {
			setControl(new Composite(parent, SWT.NULL));
			return;
		}

		// createUI must come first, because addListeners attaches to the tree built there.
		createUI(parent);
		addListeners();
	}


	private Map<String, Object> loadData() {
		
		// Package setup runs before anything tries to read the serialized catalogue.
		PackageUtils.initPackage();
		Map<String, Object> dataMap = new HashMap<String, Object>();

		// If the data file is missing, it is regenerated before the first read is attempted.
		if (!new File(Const.RISCVYML_DATA_BATH).exists()) {
			packageHandler.initData();
		}
		try {
			// If readObject returns null, dataMap stays empty and every field keeps its empty
			// default; in this first pass each key is optional and is applied only when present.
			Object object = ProjectUtils.readObject();
			if (object != null) {
				dataMap = (Map<String, Object>) object;
			}
			if (dataMap.get("allList") != null) {
				packages = (List<PackageYmlIndexDto>) dataMap.get("allList");
			}
			if (dataMap.get("vendorSet") != null) {
				vendors = (Set<String>) dataMap.get("vendorSet");
			}
			if (dataMap.get("vendorSspMap") != null) {
				vendorSspMapping = (Map<String, Set<String>>) dataMap
						.get("vendorSspMap");
			}
			if (dataMap.get("sspBspMap") != null) {
				sspBspMapping = (Map<String, Set<String>>) dataMap
						.get("sspBspMap");
			}
			if (dataMap.get("sspBspPackMap") != null) {
				sspBspPackageMapping = (Map<String, List<MatchSspBsp>>) dataMap
						.get("sspBspPackMap");
			}
		} catch (Exception e) {
			// Fallback when the first read throws: regenerate the data and read again. Here keys
			// are not checked, so a null map or a failed cast raises e2 and leads to the
			// corrupt-package message.
			try {
				packageHandler.initData();
				dataMap = (Map<String, Object>) ProjectUtils.readObject();
				packages = (List<PackageYmlIndexDto>) dataMap.get("allList");
				vendors = (Set<String>) dataMap.get("vendorSet");
				vendorSspMapping = (Map<String, Set<String>>) dataMap
						.get("vendorSspMap");
				sspBspMapping = (Map<String, Set<String>>) dataMap
						.get("sspBspMap");
				sspBspPackageMapping = (Map<String, List<MatchSspBsp>>) dataMap
						.get("sspBspPackMap");
			} catch (Exception e2) {
				MessageBox dialog = new MessageBox(this.getShell(), SWT.ICON_INFORMATION | SWT.OK);
				dialog.setText(Const.resource.getString("Tips"));
				dialog.setMessage(Const.resource.getString("Err_Package_Corrupt"));
				dialog.open();

				Logging.sys(e2);
				// Returning null makes createControl stop before any widget is built.
				return null;
			}

		}

		// With no SSP-to-BSP entries there is nothing to list, so the user is told, the package
		// manager is opened, and setup stops.
		if (sspBspMapping == null || sspBspMapping.size() == 0) {
			MessageBox messageBox = new MessageBox(this.getShell(),
					SWT.YES);
			messageBox.setText(Const.resource.getString("Tips"));
			messageBox.setMessage(Const.resource.getString("Tip_Available_Package_List"));
			messageBox.open();

			Logging.info(Const.resource.getString("Tip_Available_Package_List"));
			
			PackManage.show();
			return null;
		}

		// The same stop applies when SSP/BSP pairs exist but none has a matching package list.
		if (sspBspPackageMapping == null || sspBspPackageMapping.size() == 0) {
			MessageBox messageBox = new MessageBox(this.getShell(),
					SWT.YES);
			messageBox.setText(Const.resource.getString("Tips"));
			messageBox.setMessage(Const.resource.getString("Tip_Available_Package_List"));
			messageBox.open();

			Logging.info(Const.resource.getString("Tip_Available_Package_List"));

			PackManage.show();
			return null;
		}

		// Store the package list in the page data
		pageData.put("allList", packages);
		// Any non-null map signals success to createControl; its content is not read there.
		return dataMap;
	}

	/**
	 * Create the UI for the wizard page.
	 * 
	 * @param parent
	 *            The parent composite
	 */
	private void createUI(Composite parent) {
		
		Composite container = createContainer(parent);
		// setControl runs before the tree is filled, so the page owns its container even though
		// the tree is still empty.
		setControl(container);
		createMainComponents(container);
		buildTreeStructure();
		// Pruning has to follow building, because a branch is only known to be empty after every
		// level has been added.
		cleanupAndExpandTree();
	}

	/**
	 * Create the main container.
	 * 
	 * @param parent
	 *            The parent composite
	 * @return The created container
	 */
	private Composite createContainer(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NULL);
		FormLayout formLayout = new FormLayout();
		formLayout.spacing = 5;
		formLayout.marginHeight = 10;
		formLayout.marginWidth = 10;
		container.setLayout(formLayout);
		return container;
	}

	/**
	 * Create main UI components.
	 * 
	 * @param container
	 *            The main container
	 */
	private void createMainComponents(Composite container) {
	
		tree = new Tree(container, SWT.NONE);
		tree.setLinesVisible(true);
		FormData fdTree = new FormData();
		fdTree.left = new FormAttachment(0, 0);
		// The tree fills the left 35 percent of the container, 10 pixels down from the top.
		fdTree.right = new FormAttachment(35, 0);
		fdTree.top = new FormAttachment(0, 10);
		fdTree.bottom = new FormAttachment(100, 0);

		tree.setLayoutData(fdTree);

		Group group = createGroup(container);
		createScrolledComposite(group);
	}

	/**
	 * Create the group container.
	 * 
	 * @param container
	 *            The main container
	 * @return The created group
	 */
	private Group createGroup(Composite container) {
		
		// The group is attached to the tree's right edge with a 6-pixel gap and stops 24 pixels
		// short of the container's right edge.
		Group group = new Group(container, 513);
		group.setBackgroundMode(SWT.INHERIT_FORCE);
		FormData fd_group = new FormData();
		fd_group.left = new FormAttachment(tree, 6);
		fd_group.right = new FormAttachment(100, -24);
		fd_group.top = new FormAttachment(0, 10);
		fd_group.bottom = new FormAttachment(100, 0);
		group.setLayoutData(fd_group);
		group.setText(Const.resource.getString("Details"));
		group.setFont(boldFont);
		FormLayout groupLayout = new FormLayout();
		groupLayout.spacing = 5;
		groupLayout.marginHeight = 10;
		groupLayout.marginWidth = 10;
		group.setLayout(groupLayout);

		return group;
	}

	/**
	 * Create the scrolled composite.
	 * 
	 * @param group
	 *            The group container
	 */
	private void createScrolledComposite(Group group) {
		
		// Only vertical scrolling is enabled, and rows are a fixed width. The 400-pixel minimum
		// height is replaced by the real content height once a package is shown.
		sc = new ScrolledComposite(group, SWT.V_SCROLL);
		FormData fd_composite = new FormData();
		fd_composite.left = new FormAttachment(0, 0);
		fd_composite.right = new FormAttachment(100, 0);
		fd_composite.top = new FormAttachment(0, -5);
		fd_composite.bottom = new FormAttachment(100, 0);
		sc.setLayoutData(fd_composite);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setMinHeight(400);

		detailArea = new Composite(sc, SWT.NONE);
		detailArea.setBackground(new Color(null, 255, 255, 255));
		// The scrolled composite scrolls detailArea, so its minimum height must be updated
		// whenever detailArea is filled again.
		sc.setContent(detailArea);
	}

	/**
	 * Build the vendor, SSP, BSP and package tree structure.
	 */
	private void buildTreeStructure() {
		// One root item per vendor, in the set's iteration order; vendors that have no SSPs are
		// disposed later by cleanupAndExpandTree.
		for (String vendor : vendors) {
			createVendorItem(vendor);
		}
	}

	/**
	 * Create a vendor item in the tree.
	 * 
	 * @param vendor
	 *            The vendor name
	 * @return The created tree item
	 */
	private TreeItem createVendorItem(String vendor) {
		
		TreeItem vendorItem = new TreeItem(tree, SWT.NONE);
		vendorItem.setText(vendor);
		// Scans every entry and compares keys, which finds the same SSP set as a direct lookup but
		// visits the whole map.
		for (Entry<String, Set<String>> entry : vendorSspMapping.entrySet()) {
			if (entry.getKey().equals(vendor)) {
				for (String ssp : entry.getValue()) {
					createSSPItem(vendorItem, ssp);
				}
			}
		}
		return vendorItem;
	}

	/**
	 * Create an SSP item in the tree.
	 * 
	 * @param vendorItem
	 *            The parent vendor item
	 * @param ssp
	 *            The SSP name
	 * @return The created tree item
	 */
	private TreeItem createSSPItem(TreeItem vendorItem, String ssp) {
		
		TreeItem sspItem = new TreeItem(vendorItem, SWT.NONE);
		sspItem.setText(ssp);
		for (Entry<String, Set<String>> entry : sspBspMapping.entrySet()) {
			if (entry.getKey().equals(ssp)) {
				for (String bsp : entry.getValue()) {
					createBSPItem(sspItem, bsp);
				}
			}
		}
		return sspItem;
	}

	/**
	 * Create a BSP item in the tree.
	 * 
	 * @param sspItem
	 *            The parent SSP item
	 * @param bsp
	 *            The BSP name
	 * @return The created tree item
	 */
	private TreeItem createBSPItem(TreeItem sspItem, String bsp) {
		
		TreeItem bspItem = new TreeItem(sspItem, SWT.NONE);
		bspItem.setText(bsp);
		// The parent SSP's tree text gives the first half of the lookup key.
		String ssp = sspItem.getText();
		for (Entry<String, List<MatchSspBsp>> entry : sspBspPackageMapping
				.entrySet()) {
			// Key example: SSP "s1" with BSP "b2" matches the entry "s1b2".
			if (entry.getKey().equals(ssp + bsp)) {
				for (MatchSspBsp matchSspBsp : entry.getValue()) {
					createPackageItem(bspItem, matchSspBsp);
				}
			}
		}
		return bspItem;
	}

	/**
	 * Create a package item in the tree.
	 * 
	 * @param bspItem
	 *            The parent BSP item
	 * @param matchSspBsp
	 *            The matched SSP-BSP data
	 */
	private void createPackageItem(TreeItem bspItem, MatchSspBsp matchSspBsp) {
		
		TreeItem packItem = new TreeItem(bspItem, SWT.NONE);
		// The label defaults to the BSP index but uses its main package index when one exists,
		// e.g. "pkg  @1.0.0".
		PackageYmlIndexDto dto = matchSspBsp.getBsp();
		if (matchSspBsp.getBsp().getMainPackageYmlIndex() != null) {
			dto = matchSspBsp.getBsp().getMainPackageYmlIndex();
		}
		packItem.setText(dto.getPackageYmlIndex().getName() + "  "
				+ "@" + dto.getPackageYmlIndex().getVersion());
		// The leaf carries its MatchSspBsp; displayPackageDetails reads it back from the selected
		// item.
		packItem.setData(matchSspBsp);
	}

	/**
	 * Remove empty entries and expand the tree structure.
	 */
	private void cleanupAndExpandTree() {
		
		// getItems returns an array copy, so disposing items inside the loop does not disturb the
		// iteration.
		for (TreeItem vendor : tree.getItems()) {
			// A vendor with no SSP children is removed at once; the others are opened and their
			// subtrees pruned.
			if (vendor.getItemCount() == 0) {
				vendor.dispose();
			} else {
				vendor.setExpanded(true);
				cleanupAndExpandSSPNodes(vendor);
			}
		}
	}

	/**
	 * Remove empty entries and expand SSP nodes.
	 * 
	 * @param vendor
	 *            The vendor item
	 */
	private void cleanupAndExpandSSPNodes(TreeItem vendor) {
		
		for (TreeItem ssp : vendor.getItems()) {
			if (ssp.getItemCount() == 0) {
				ssp.dispose();
				// If disposing this SSP leaves the vendor with no children, the vendor goes too;
				// that SSP was its last child, so the loop ends on the next check.
				if (vendor.getItemCount() == 0) {
					vendor.dispose();
				}
			} else {
				ssp.setExpanded(true);
				cleanupAndExpandBSPNodes(ssp, vendor);
			}
		}
	}

	/**
	 * Remove empty entries and expand BSP nodes.
	 * 
	 * @param ssp
	 *            The SSP item
	 * @param vendor
	 *            The parent vendor item
	 */
	private void cleanupAndExpandBSPNodes(TreeItem ssp, TreeItem vendor) {
		
		for (TreeItem bsp : ssp.getItems()) {
			// A BSP with no package leaves is removed, and the removal cascades upward. Example:
			// vendor V, SSP S and BSP B with no packages: B is disposed, S is now empty and
			// disposed, then V is empty and disposed.
			if (bsp.getItemCount() == 0) {
				bsp.dispose();
				if (ssp.getItemCount() == 0) {
					ssp.dispose();
					if (vendor.getItemCount() == 0) {
						vendor.dispose();
					}
				}
			} else {
				// Only BSP nodes with packages stay and are expanded, so every remaining leaf is
				// visible without clicking.
				bsp.setExpanded(true);
			}
		}
	}

	/**
	 * Add listeners to the tree and other UI components.
	 */
	private void addListeners() {
		
		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleTreeSelection(e);
			}
		});

		// Temp directories are deleted once, when the controls are first created.
		cleanupTempFiles();
	}

	/**
	 * Handle tree item selection.
	 * 
	 * @param e
	 *            The selection event
	 */
	private void handleTreeSelection(SelectionEvent e) {
		
		// The detail area is cleared on every selection, so selecting a vendor, SSP or BSP leaves
		// it empty and marks the page incomplete.
		clearGroupComContent();
		TreeItem ti = (TreeItem) e.item;
		// The leaf list is rebuilt on each selection, so it always matches the pruned tree.
		TreeItem[] packageItems = collectAllPackageItems();
		if (isPackageItem(ti, packageItems)) {
			displayPackageDetails(ti);
		} else {
			setPageComplete(false);
		}
	}

	/**
	 * Clear the content of the detail area.
	 */
	private void clearGroupComContent() {
		
		for (Control control : detailArea.getChildren()) {
			control.dispose();
		}
	}

	/**
	 * Collect all package items in the tree.
	 * 
	 * @return An array of all package items
	 */
	private TreeItem[] collectAllPackageItems() {
		
		TreeItem[] vendorItems = tree.getItems();
		TreeItem[] sspItems = null;
		TreeItem[] bspItems = null;
		TreeItem[] packageItems = null;

		for (TreeItem vendorItem : vendorItems) {
			// ArrayUtils.addAll treats a null first array as empty and returns a new joined array,
			// so each loop collects one tree level in order.
			sspItems = (TreeItem[]) ArrayUtils.addAll(sspItems,
					vendorItem.getItems());
		}

		for (TreeItem sspItem : sspItems) {
			bspItems = (TreeItem[]) ArrayUtils.addAll(bspItems,
					sspItem.getItems());
		}

		for (TreeItem bspItem : bspItems) {
			packageItems = (TreeItem[]) ArrayUtils.addAll(packageItems,
					bspItem.getItems());
		}
		return packageItems;
	}

	/**
	 * Check if the selected item is a package item.
	 * 
	 * @param ti
	 *            The tree item to check
	 * @param packageItems
	 *            The array of all package items
	 * @return True if the item is a package item, false otherwise
	 */
	private boolean isPackageItem(TreeItem ti, TreeItem[] packageItems) {
		
		// A selection counts as a package only if it is one of the collected leaves and has
		// non-blank text.
		if (Arrays.asList(packageItems).contains(ti)
				&& StringUtils.isNotBlank(ti.getText())) {
			return true;
		}
		return false;
	}

	/**
	 * Display package details in the detail area.
	 * 
	 * @param ti
	 *            The selected tree item
	 */
	private void displayPackageDetails(TreeItem ti) {
		
		clearGroupComContent();
		MatchSspBsp matchSspBsp = (MatchSspBsp) ti.getData();
		// Storing the selection and completing the page lets the wizard go on; later pages read
		// the choice through getPageData.
		pageData.put("select", matchSspBsp);
		setPageComplete(true);

		PackageYmlIndex sspYml = matchSspBsp.getSsp().getPackageYmlIndex();
		PackageYmlPackinfo sspInfo = sspYml.getPackinfo();
		PackageYmlIndex bspYml = matchSspBsp.getBsp().getPackageYmlIndex();
		PackageYmlPackinfo bspInfo = bspYml.getPackinfo();
		// The reflection in the display methods calls getClass on the Doc, so an empty Doc is put
		// in place of a null one first.
		ensureDocExists(sspInfo);
		ensureDocExists(bspInfo);
		int[] heights = displaySSPAndBSPDetails(matchSspBsp, sspInfo, sspYml, bspInfo,
				bspYml);
		// The scroll minimum is the sum of both section heights. Example: SSP rows total 100 and
		// the BSP section, starting from 30, adds 120 for 150, so the minimum becomes 250.
		sc.setMinHeight(heights[0] + heights[1]);
		detailArea.layout(true, true);
	}

	/**
	 * Ensure that the Doc object exists in PackageYmlPackinfo.
	 * 
	 * @param packinfo
	 *            The PackageYmlPackinfo object
	 */
	private void ensureDocExists(PackageYmlPackinfo packinfo) {
		
		if (packinfo.getDoc() == null) {
			packinfo.setDoc(new Doc());
		}
	}

	/**
	 * Display SSP and BSP details in the detail area.
	 * 
	 * @param matchSspBsp
	 *            The matched SSP-BSP data
	 * @param sspInfo
	 *            The SSP package info
	 * @param sspYml
	 *            The SSP package index
	 * @param bspInfo
	 *            The BSP package info
	 * @param bspYml
	 *            The BSP package index
	 * @return An array containing the total heights of SSP and BSP sections
	 */
	private int[] displaySSPAndBSPDetails(MatchSspBsp matchSspBsp,
			PackageYmlPackinfo sspInfo, PackageYmlIndex sspYml,
			PackageYmlPackinfo bspInfo, PackageYmlIndex bspYml) {
		
		int sspHeight = 0;
		// The BSP counter starts at 30, which leaves a 30-pixel gap between the sections, because
		// BSP rows are placed at sspHeight plus bspHeight; the returned BSP height includes that
		// gap.
		int bspHeight = 30;
		sspHeight = displaySSPDetails(matchSspBsp, sspInfo, sspYml, sspHeight);
		bspHeight = displayBSPDetails(matchSspBsp, bspInfo, bspYml, sspHeight,
				bspHeight);
		return new int[] { sspHeight, bspHeight };
	}

	/**
	 * Display SSP details.
	 * 
	 * @param matchSspBsp
	 *            The matched SSP-BSP data
	 * @param sspInfo
	 *            The SSP package info
	 * @param sspYml
	 *            The SSP package index
	 * @param sspHeight
	 *            The current SSP height
	 * @return The updated SSP height
	 */
	private int displaySSPDetails(MatchSspBsp matchSspBsp,
			PackageYmlPackinfo sspInfo, PackageYmlIndex sspYml, int sspHeight) {
		
		// The bold SoC heading and the vendor row are added only when their text is non-blank.
		// Each added row moves the running height down by 20.
		sspHeight = displayBasicInfo(sspInfo.getName(), "SoC", sspHeight, true);
		sspHeight = displayBasicInfo(sspInfo.getVendor(), "Vendor", sspHeight,
				false);
		// Unlike the name and vendor rows, the version row is added without a blank check.
		sspHeight = displayVersionInfo(sspYml.getVersion(), sspHeight);

		// Both labels are created here and get text and a position only when their value is
		// non-blank.
		Label labelDesc = new Label(detailArea, SWT.WRAP);
		Label labelCore = new Label(detailArea, SWT.WRAP);
		sspHeight = displayDescriptionAndCore(sspYml.getDescription(),
				sspInfo.getCore_vendor(), labelDesc, labelCore, sspHeight);

		// true makes relative document paths resolve against the SSP package path.
		sspHeight = displayDocumentFields(sspInfo.getDoc(), matchSspBsp,
				sspHeight, true);
		return sspHeight;
	}

	/**
	 * Display basic information in the detail area.
	 * 
	 * @param text
	 *            The text to display
	 * @param label
	 *            The label of the text
	 * @param height
	 *            The current height
	 * @param bold
	 *            Whether the text should be bold
	 * @return The updated height
	 */
	private int displayBasicInfo(String text, String label, int height,
			boolean bold) {
		
		if (StringUtils.isNotBlank(text)) {
			Label lbl = new Label(detailArea, SWT.WRAP);
			// A bold heading is indented with spaces, while a normal row gets a dash bullet.
			String prefix = bold ? "    " : "  - ";
			lbl.setText(prefix + label + ": " + text);
			if (bold) {
				lbl.setFont(boldFont);
			}
			lbl.setLocation(0, height);
			lbl.setSize(width, 20);
			height += 20;
		}
		return height;
	}

	/**
	 * Display version information in the detail area.
	 * 
	 * @param version
	 *            The version string
	 * @param height
	 *            The current height
	 * @return The updated height
	 */
	private int displayVersionInfo(String version, int height) {
		
		Label lbl = new Label(detailArea, SWT.WRAP);
		lbl.setText("  - Version: " + version);
		lbl.setLocation(0, height);
		lbl.setSize(width, 20);
		height += 20;
		return height;
	}

	/**
	 * Display description and core vendor information in the detail area.
	 * 
	 * @param description
	 *            The description string
	 * @param coreVendor
	 *            The core vendor string
	 * @param labelDesc
	 *            The description label
	 * @param labelCore
	 *            The core vendor label
	 * @param height
	 *            The current height
	 * @return The updated height
	 */
	private int displayDescriptionAndCore(String description,
			String coreVendor, Label labelDesc, Label labelCore, int height) {
		
		if (StringUtils.isNotBlank(description)) {
			labelDesc.setText("  - description: " + description);
			labelDesc.setLocation(0, height);
			labelDesc.setSize(width, 20);
			height += 20;
		}
		if (StringUtils.isNotBlank(coreVendor)) {
			labelCore.setText("  - core_vendor: " + coreVendor);
			labelCore.setLocation(0, height);
			labelCore.setSize(width, 20);
			height += 20;
		}
		return height;
	}

	/**
	 * Display document fields in the detail area.
	 * 
	 * @param doc
	 *            The Doc object
	 * @param matchSspBsp
	 *            The matched SSP-BSP data
	 * @param height
	 *            The current height
	 * @param isSSP
	 *            Whether the fields are for SSP
	 * @return The updated height
	 */
	private int displayDocumentFields(Object doc, MatchSspBsp matchSspBsp,
			int height, boolean isSSP) {
		
		// Each non-null declared field of the Doc becomes one row, named after the field.
		// serialVersionUID is skipped, and "extra" is read as a list of ExtrakData.
		// getDeclaredFields has no guaranteed order, so the row order follows what reflection
		// returns.
		Field[] fields = doc.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			f.setAccessible(true);
			String key = f.getName();
			if (key.equals("serialVersionUID"))
				continue;
			Object fieldValue = null;
			try {
				fieldValue = f.get(doc);
			} catch (Exception e1) {
				Logging.sys(e1);
			}
			if (fieldValue == null)
				continue;
			if (key.equals("extra")) {
				height = displayExtraDocuments(fieldValue, matchSspBsp,
						height, isSSP);
			} else {
				height = displaySingleField(fieldValue, key, matchSspBsp,
						height, isSSP);
			}
		}
		return height;
	}

	/**
	 * Display document fields with offset in the detail area.
	 * 
	 * @param doc
	 *            The Doc object
	 * @param matchSspBsp
	 *            The matched SSP-BSP data
	 * @param sspHeight
	 *            The SSP height
	 * @param bspHeight
	 *            The current BSP height
	 * @param isSSP
	 *            Whether the fields are for SSP
	 * @return The updated BSP height
	 */
	private int displayDocumentFieldsWithOffset(Object doc,
			MatchSspBsp matchSspBsp, int sspHeight, int bspHeight,
			boolean isSSP) {
		
		// Same walk as displayDocumentFields, except rows are placed at sspHeight plus bspHeight,
		// and only the BSP height is returned and advanced.
		Field[] fields = doc.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			f.setAccessible(true);
			String key = f.getName();
			if (key.equals("serialVersionUID"))
				continue;
			Object fieldValue = null;
			try {
				fieldValue = f.get(doc);
			} catch (Exception e1) {
				Logging.sys(e1);
			}
			if (fieldValue == null)
				continue;
			if (key.equals("extra")) {
				bspHeight = displayExtraDocumentsWithOffset(fieldValue,
						matchSspBsp, sspHeight, bspHeight, isSSP);
			} else {
				bspHeight = displaySingleFieldWithOffset(fieldValue, key,
						matchSspBsp, sspHeight, bspHeight, isSSP);
			}
		}
		return bspHeight;
	}

	/**
	 * Display extra documents in the detail area.
	 * 
	 * @param extraList
	 *            The list of extra documents
	 * @param matchSspBsp
	 *            The matched SSP-BSP data
	 * @param height
	 *            The current height
	 * @param isSSP
	 *            Whether the documents are for SSP
	 * @return The updated height
	 */
	private int displayExtraDocuments(Object extraList,
			MatchSspBsp matchSspBsp, int height, boolean isSSP) {
		
		List<ExtrakData> extras = (List<ExtrakData>) extraList;
		Link headerLink = null;
		// This first pass only decides whether any extra entry has a non-blank URI. If one does, a
		// single header row is added and the loop breaks.
		for (ExtrakData eData : extras) {
			if (!StringUtils.isNotBlank(eData.getUri()))
				continue;
			headerLink = new Link(detailArea, SWT.NONE);
			headerLink.setText("  - extra documents:");
			headerLink.setBounds(0, height, width, 20);
			height += 20;
			break;
		}
		// With no usable entry, no header and no rows are added and the height is unchanged.
		if (headerLink == null)
			return height;

		for (ExtrakData eData : extras) {
			if (StringUtils.isBlank(eData.getUri()))
				continue;
			Link link = new Link(detailArea, SWT.NONE);
			// A URL shows the localized link caption. Any other value shows only its last path
			// segment.
			boolean isUrl = ProjectUtils.isUrl(eData.getUri());
			if (isUrl) {
				link.setText("      - "
						+ eData.getDescription()
						+ ":  <a href=\"https://eclipse.org\">"
						+ Const.resource.getString("Click_Details") + "</a>");
			} else {
				String uri = eData.getUri();
				// '/' is tried before '\\'. Examples: "doc/a.pdf" gives "a.pdf", "doc\\a.pdf"
				// gives "a.pdf", and "x/y\\z.pdf" gives "y\\z.pdf", since a '/' was found.
				int index = uri.lastIndexOf("/") != -1 ? uri.lastIndexOf("/")
						: uri.lastIndexOf("\\");
				uri = index == -1 ? uri : uri.substring(index + 1);
				link.setText("      - "
						+ eData.getDescription()
						+ ":  <a href=\"https://eclipse.org\">" + uri + "</a>");
			}
			// What a click opens: a URL as it is, or otherwise the SSP or BSP package path joined
			// directly to the URI, with no separator added. Example: path "/p/" with "doc/a.pdf"
			// gives "/p/doc/a.pdf".
			final String val = isUrl ? eData.getUri() : (isSSP ? matchSspBsp
					.getSsp().getPath() : matchSspBsp.getBsp().getPath())
					+ eData.getUri();
			addLinkListener(link, val);

			link.setBounds(0, height, width, 20);
			height += 20;
		}
		return height;
	}

	/**
	 * Display extra documents with offset in the detail area.
	 * 
	 * @param extraList
	 *            The list of extra documents
	 * @param matchSspBsp
	 *            The matched SSP-BSP data
	 * @param sspHeight
	 *            The SSP height
	 * @param bspHeight
	 *            The current BSP height
	 * @param isSSP
	 *            Whether the documents are for SSP
	 * @return The updated BSP height
	 */
	private int displayExtraDocumentsWithOffset(Object extraList,
			MatchSspBsp matchSspBsp, int sspHeight, int bspHeight, boolean isSSP) {
		
		// Same as displayExtraDocuments, but each row sits at sspHeight plus bspHeight, and only
		// bspHeight advances.
		List<ExtrakData> extras = (List<ExtrakData>) extraList;
		Link headerLink = null;
		for (ExtrakData eData : extras) {
			if (!StringUtils.isNotBlank(eData.getUri()))
				continue;
			headerLink = new Link(detailArea, SWT.NONE);
			headerLink.setText("  - extra documents:");
			headerLink.setBounds(0, sspHeight + bspHeight, width, 20);
			bspHeight += 20;
			break;
		}
		if (headerLink == null)
			return bspHeight;

		for (ExtrakData eData : extras) {
			if (StringUtils.isBlank(eData.getUri()))
				continue;
			Link link = new Link(detailArea, SWT.NONE);
			boolean isUrl = ProjectUtils.isUrl(eData.getUri());
			if (isUrl) {
				link.setText("      - "
						+ eData.getDescription()
						+ ":  <a href=\"https://eclipse.org\">"
						+ Const.resource.getString("Click_Details") + "</a>");
			} else {
				String uri = eData.getUri();
				int index = uri.lastIndexOf("/") != -1 ? uri.lastIndexOf("/")
						: uri.lastIndexOf("\\");
				uri = index == -1 ? uri : uri.substring(index + 1);
				link.setText("      - "
						+ eData.getDescription()
						+ ":  <a href=\"https://eclipse.org\">" + uri + "</a>");
			}
			final String val = isUrl ? eData.getUri() : (isSSP ? matchSspBsp
					.getSsp().getPath() : matchSspBsp.getBsp().getPath())
					+ eData.getUri();
			addLinkListener(link, val);
			link.setBounds(0, sspHeight + bspHeight, width, 20);
			bspHeight += 20;
		}
		return bspHeight;
	}

	/**
	 * Display a single field in the detail area.
	 * 
	 * @param fieldValue
	 *            The field value
	 * @param key
	 *            The field key
	 * @param matchSspBsp
	 *            The matched SSP-BSP data
	 * @param height
	 *            The current height
	 * @param isSSP
	 *            Whether the field is for SSP
	 * @return The updated height
	 */
	private int displaySingleField(Object fieldValue, String key,
			MatchSspBsp matchSspBsp, int height, boolean isSSP) {
		
		Link link = new Link(detailArea, SWT.NONE);
		// The value is turned into a string by concatenation, so any field type can be tested as a
		// URL and shown.
		boolean isUrl = ProjectUtils.isUrl("" + fieldValue);
		if (isUrl) {
			link.setText("  - " + key + ":<a href=\"https://eclipse.org\">"
					+ Const.resource.getString("Click_Details") + "</a>");
		} else {
			String uri = "" + fieldValue;
			int index = uri.lastIndexOf("/") != -1 ? uri.lastIndexOf("/")
					: uri.lastIndexOf("\\");
			uri = index == -1 ? uri : uri.substring(index + 1);
			link.setText("  - " + key
					+ ":  <a href=\"https://eclipse.org\">" + uri + "</a>");
		}
		// URL values are launched as they are; other values are joined to the SSP or BSP package
		// path chosen by isSSP.
		final String val = isUrl ? "" + fieldValue : (isSSP ? matchSspBsp
				.getSsp().getPath() : matchSspBsp.getBsp().getPath())
				+ fieldValue;
		addLinkListener(link, val);
		link.setBounds(0, height, width, 20);
		height += 20;
		return height;
	}

	/**
	 * Display a single field with offset in the detail area.
	 * 
	 * @param fieldValue
	 *            The field value
	 * @param key
	 *            The field key
	 * @param matchSspBsp
	 *            The matched SSP-BSP data
	 * @param sspHeight
	 *            The SSP height
	 * @param bspHeight
	 *            The current BSP height
	 * @param isSSP
	 *            Whether the field is for SSP
	 * @return The updated BSP height
	 */
	private int displaySingleFieldWithOffset(Object fieldValue, String key,
			MatchSspBsp matchSspBsp, int sspHeight, int bspHeight, boolean isSSP) {
		
		Link link = new Link(detailArea, SWT.NONE);
		boolean isUrl = ProjectUtils.isUrl("" + fieldValue);
		if (isUrl) {
			link.setText("  - "
					+ key
					+ ":  <a href=\"https://eclipse.org\">"
					+ Const.resource.getString("Click_Details") + "</a>");
		} else {
			String uri = "" + fieldValue;
			int index = uri.lastIndexOf("/") != -1 ? uri.lastIndexOf("/")
					: uri.lastIndexOf("\\");
			uri = index == -1 ? uri : uri.substring(index + 1);
			link.setText("  - " + key
					+ ":  <a href=\"https://eclipse.org\">" + uri + "</a>");
		}
		final String val = isUrl ? "" + fieldValue : (isSSP ? matchSspBsp
				.getSsp().getPath() : matchSspBsp.getBsp().getPath())
				+ fieldValue;
		addLinkListener(link, val);

		// The y position adds the SSP height to the running BSP height. The return value adds 20
		// to the BSP height alone, which keeps the two counts separate for the final sum.
		int totalHeight = sspHeight + bspHeight;
		link.setBounds(0, totalHeight, width, 20);
		bspHeight += 20;
		return bspHeight;
	}

	/**
	 * Add a listener to the link component.
	 * 
	 * @param link
	 *            The link component
	 * @param val
	 *            The value to be launched
	 */
	private void addLinkListener(Link link, final String val) {
		
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A click ignores the href in the link text and hands val to Program.launch, which
				// opens it with the program the platform associates with it.
				Program.launch(val);
			}
		});
	}
	/**
	 * Display BSP details in the detail area.
	 * 
	 * @param matchSspBsp
	 *            The matched SSP-BSP data
	 * @param bspInfo
	 *            The BSP package info
	 * @param bspYml
	 *            The BSP package index
	 * @param sspHeight
	 *            The SSP height
	 * @param bspHeight
	 *            The current BSP height
	 * @return The updated BSP height
	 */
	private int displayBSPDetails(MatchSspBsp matchSspBsp,
			PackageYmlPackinfo bspInfo, PackageYmlIndex bspYml, int sspHeight,
			int bspHeight) {
		
		// The first argument to each helper is the absolute y position, computed fresh from the
		// updated bspHeight. Example: sspHeight 100 and bspHeight 30 put the BSP name at y 130;
		// bspHeight becomes 50, and the vendor row follows at y 150.
		bspHeight = displayBasicInfoWithOffset(bspInfo.getName(), "BSP",
				sspHeight + bspHeight, bspHeight, true);
		bspHeight = displayBasicInfoWithOffset(bspInfo.getVendor(), "Vendor",
				sspHeight + bspHeight, bspHeight, false);
		bspHeight = displayVersionInfoWithOffset(bspYml.getVersion(),
				sspHeight + bspHeight, bspHeight);

		Label labelDesc = new Label(detailArea, SWT.WRAP);
		Label labelCore = new Label(detailArea, SWT.WRAP);
		bspHeight = displayDescriptionAndCoreWithOffset(
				bspYml.getDescription(), bspInfo.getCore_vendor(), labelDesc,
				labelCore, sspHeight + bspHeight, bspHeight);

		// false makes relative document paths resolve against the BSP package path.
		bspHeight = displayDocumentFieldsWithOffset(bspInfo.getDoc(),
				matchSspBsp, sspHeight, bspHeight, false);
		return bspHeight;
	}

	/**
	 * Display basic information with offset in the detail area.
	 * 
	 * @param text
	 *            The text to display
	 * @param label
	 *            The label of the text
	 * @param totalHeight
	 *            The total height
	 * @param currentHeight
	 *            The current height
	 * @param bold
	 *            Whether the text should be bold
	 * @return The updated current height
	 */
	private int displayBasicInfoWithOffset(String text, String label,
			int totalHeight, int currentHeight, boolean bold) {
		
		if (StringUtils.isNotBlank(text)) {
			Label lbl = new Label(detailArea, SWT.WRAP);
			String prefix = bold ? "    " : "  - ";
			lbl.setText(prefix + label + ": " + text);
			if (bold) {
				lbl.setFont(boldFont);
			}
			// Placed at the absolute position the caller passes, while only the section-relative
			// height is advanced and returned.
			lbl.setLocation(0, totalHeight);
			lbl.setSize(width, 20);
			currentHeight += 20;
		}
		return currentHeight;
	}

	/**
	 * Display version information with offset in the detail area.
	 * 
	 * @param version
	 *            The version string
	 * @param totalHeight
	 *            The total height
	 * @param currentHeight
	 *            The current height
	 * @return The updated current height
	 */
	private int displayVersionInfoWithOffset(String version, int totalHeight,
			int currentHeight) {
		
		Label lbl = new Label(detailArea, SWT.WRAP);
		lbl.setText("  - Version: " + version);
		lbl.setLocation(0, totalHeight);
		lbl.setSize(width, 20);
		currentHeight += 20;
		return currentHeight;
	}

	/**
	 * Display description and core vendor information with offset in the
	 * detail area.
	 * 
	 * @param description
	 *            The description string
	 * @param coreVendor
	 *            The core vendor string
	 * @param labelDesc
	 *            The description label
	 * @param labelCore
	 *            The core vendor label
	 * @param totalHeight
	 *            The total height
	 * @param currentHeight
	 *            The current height
	 * @return The updated current height
	 */
	private int displayDescriptionAndCoreWithOffset(String description,
			String coreVendor, Label labelDesc, Label labelCore,
			int totalHeight, int currentHeight) {
		
		if (StringUtils.isNotBlank(description)) {
			labelDesc.setText("  - description: " + description);
			labelDesc.setLocation(0, totalHeight);
			labelDesc.setSize(width, 20);
			currentHeight += 20;
			// The local absolute position is also advanced, so the core vendor label lands below
			// the description instead of over it.
			totalHeight += 20;
		}
		if (StringUtils.isNotBlank(coreVendor)) {
			labelCore.setText("  - core_vendor: " + coreVendor);
			labelCore.setLocation(0, totalHeight);
			labelCore.setSize(width, 20);
			currentHeight += 20;
		}
		return currentHeight;
	}
	/**
	 * Clean up temporary files.
	 */
	private void cleanupTempFiles() {
		
		// The temporary folder under the user path is checked first. The global path is used only
		// when it is non-blank.
		File userFile = new File(Const.UserPath
				+ Const.RISCV_YML_TEMPORARY_BATH);
		// Only an existing directory is handed off for deletion; a missing path or a plain file is
		// left alone.
		if (userFile.exists() && userFile.isDirectory()) {
			startCleanupThread(userFile);
		}

		if (StringUtils.isNotBlank(Const.GlobalPath)) {
			File globalFile = new File(Const.GlobalPath
					+ Const.RISCV_YML_TEMPORARY_BATH);
			if (globalFile.exists() && globalFile.isDirectory()) {
				startCleanupThread(globalFile);
			}
		}
	}

	/**
	 * Start a thread to delete a temporary directory.
	 * 
	 * @param file
	 *            The directory to delete
	 */
	private void startCleanupThread(final File file) {
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The thread only posts work to the UI thread through asyncExec, so forceDelete
				// runs later on the UI thread, after the current event work.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							FileUtils.forceDelete(file);
						} catch (IOException e) {
							// A failed delete is only logged, and page creation goes on.
							Logging.sys(e);
						}
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Set the visibility of the wizard page.
	 * 
	 * @param visible
	 *            The visibility state
	 */
	@Override
	public void setVisible(boolean visible) {
		
		if (visible) {
			// Each time the page is shown, the shell is resized to 1100 by 800. The shell is
			// re-centred on every visibility change.
			this.getShell().setSize(1100, 800);
		} else {
			pageData.get("select");
		}
		ProjectUtils.centerByParentShell(this.getShell());
		super.setVisible(visible);
	}

	@Override
	public void dispose() {
		super.dispose();
		boldFont.dispose();
	}

	/**
	 * Get the wizard associated with this page.
	 * 
	 * @return The wizard
	 */
	@Override
	public IWizard getWizard() {
		
		return super.getWizard();
	}

	/**
	 * Get the name of the project.
	 * 
	 * @return The project name
	 */
	public String getProjectName() {
		
		return name;
	}

	/**
	 * Check if the project is a C++ project.
	 * 
	 * @return True if the project is a C++ project, false otherwise
	 */
	public boolean isCPP() {
		
		// Always true, so projects made through this page are treated as C++ in every case.
		return true;
	}

	/**
	 * Get the selected build configurations.
	 * 
	 * @return The selected configurations
	 */
	public IConfiguration[] getSelectedConfigurations() {
		
		// Looks up a fixed managed-build project type and returns all of its configurations, not a
		// user selection.
		IProjectType projectType = ManagedBuildManager
				.getExtensionProjectType("ilg.gnumcueclipse.managedbuild.cross.riscv.target.elf");
		return projectType.getConfigurations();
	}

	/**
	 * Get the tool chain for the selected configuration.
	 * 
	 * @return The tool chain
	 */
	public IToolChain getToolChain() {
		
		// Takes the tool chain of the first configuration, so at least one configuration must
		// exist.
		return getSelectedConfigurations()[0].getToolChain();
	}

	/**
	 * Get the project type.
	 * 
	 * @return The project type
	 */
	protected IProjectType getProjectType() {
		
		// The project type whose configurations getSelectedConfigurations returns.
		return ManagedBuildManager.getExtensionProjectType("ilg.gnumcueclipse.managedbuild.cross.riscv.target.elf");
	}

	/**
	 * Get the next wizard page.
	 * 
	 * @return The next wizard page
	 */
	@Override
	public IWizardPage getNextPage() {
		
		return super.getNextPage();
	}

	/**
	 * Perform operations when finishing the wizard.
	 */

	protected void performFinish() {
		
		// Only writes a log entry; no project is created here.
		Logging.logInfo("[LOG] perform Finish", "");
	}
}
