/*
 * Shows a modal SWT window for managing component packages. It lists packages from a cloud index
 * JSON and from a local installed-package JSON in a four-level check tree (type, owner, name,
 * version), and lets the user import zip archives, download, remove and refresh them. An import
 * runs on a background thread along this path: unpack or download into oldPath, validate with
 * checkPackage (which also computes newPath), ask about missing dependencies, move the folder to
 * newPath, then update allLocalPackageList, allList, templates and tools and persist them to the
 * local JSON and the serialized dataMap. The worker and the UI thread coordinate through
 * syncExec/asyncExec and the int fields status and complete, which dialogs set and the worker
 * polls in 10 ms sleeps. Widgets, the package lists and the download state are static, so they are
 * shared by every instance and by static helpers such as setStatus.
 */
package org.talvevan.ide.pack.ui;

import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.Semver.SemverType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.UIManager;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.osgi.framework.Version;
import org.talvevan.ide.handlers.PackageHandler;
import org.talvevan.ide.handlers.PackageTppHandler;
import org.talvevan.ide.handlers.VariablesHandler;
import org.talvevan.ide.pack.source.repository.BuildTools;
import org.talvevan.ide.pack.source.repository.CloudPackageData;
import org.talvevan.ide.pack.source.repository.Dependencie;
import org.talvevan.ide.pack.source.repository.LocalPackageData;
import org.talvevan.ide.pack.source.repository.PackageTemplateInfo;
import org.talvevan.ide.pack.source.repository.PackageYmlFile;
import org.talvevan.ide.pack.source.repository.PackageYmlIndex;
import org.talvevan.ide.pack.source.repository.PackageYmlIndexDto;
import org.talvevan.ide.pack.source.repository.ReturnMessage;
import org.talvevan.ide.pack.source.repository.TreeItemDto;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.DownloadUtils;
import org.talvevan.ide.util.PackageUtils;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.util.StudioUtils;
import org.talvevan.ide.util.ZipUtils;

/**
 * This class provides the main interface for the application that allows users
 * to manage all the component packages
 *
 */
public class PackManage<V> extends Shell {

	// tree view instance
	private static Tree tree;
	/**
	 * Composite that covers the tree with the loading image while a refresh runs; the Refresh
	 * handler creates it on the UI thread and disposes it once the tree has been rebuilt.
	 */
	private Composite treeCom;
	// data processing object for all resource packages
	private PackageHandler packageHandler = new PackageHandler();
	/**
	 * Reads template ("tpp") packages; importPackage uses it only in its template branch, while
	 * every other type goes through packageHandler.
	 */
	private PackageTppHandler tppHandler = new PackageTppHandler();

	// list of information data for all resource packages
	private static List<PackageYmlIndexDto> allList = new ArrayList<PackageYmlIndexDto>();
	/**
	 * Installed packages, the source of the installed rows in the tree. getPackageDataByJson
	 * replaces it from LOCAL_JSON_DATA_PATH, and install and remove write it back to that file, so
	 * the in-memory list and the file are kept in step after every change.
	 */
	private static List<LocalPackageData> allLocalPackageList = new ArrayList<LocalPackageData>();
	/**
	 * Template entries of installed tpp packages; install and remove filter them by path, and
	 * importPackage stores the list in dataMap under "templates".
	 */
	private static List<PackageTemplateInfo> templates = new ArrayList<PackageTemplateInfo>();
	/**
	 * Entries of installed tool packages; installNpk recomputes this list from allList by type
	 * "tool", and Remove filters it by path.
	 */
	private List<PackageYmlIndexDto> tools = new ArrayList<>();
	/**
	 * Cloud index entries for the current OS. getPackageDataByJson refills it only when
	 * Support_Refresh_Download is "true", and createTreeInfo merges it with the installed list.
	 */
	private static List<CloudPackageData> cloudDataList = new ArrayList<CloudPackageData>();
	/**
	 * Cached data read with ProjectUtils.readObject and written to RISCVYML_DATA_BATH; the code
	 * here uses the keys "allList", "allLocalPackageList", "templates", "tools" and "zipOpenPath".
	 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	// source path and target path of service package
	private String oldPath;
	/**
	 * Final install folder of the current import, set by checkPackage or by the template branch.
	 * The catch block and the Cancel button delete it, so it must stay blank until a destination
	 * is really chosen.
	 */
	private String newPath;

	/**
	 * Handshake for the overwrite prompt: 0 while waiting, 1 when the user answered Yes, 2 for No
	 * or after a failure; the worker resets it to 0 once it has read the answer.
	 */
	private int complete = 0;
	/**
	 * Handshake between the worker and the dependency and result dialogs: 0 waiting, 1 go on, 2
	 * cancelled. The dialogs set it on the UI thread and the worker polls it and resets it to 0.
	 */
	private int status = 0;

	private static ProgressBar progressBar;
	private static Button refreshButton;
	private static Button progressButton;
	private static Button downButton;
	private static Button importButton;
	private static Button removeButton;
	/**
	 * Index chosen in the save-location combo: 0 stores installs under Const.UserPath and 1 under
	 * Const.GlobalPath. It also becomes the package's isUser flag.
	 */
	private static int savePath;

	private Shell shell = this;
	/**
	 * Import type of the running import (1 local zip, 2 cloud download, 3 folder used in place);
	 * the Cancel handler reads it to decide which folders to delete.
	 */
	private int mode;
	/**
	 * Downloads of the current import. A copy-on-write list is used because the worker adds to it
	 * while the progress bar's paint listener iterates it on the UI thread.
	 */
	private static List<DownloadUtils> downList;
	/**
	 * Set by the Cancel button; the worker checks it after executeDownLoad returns, so a cancelled
	 * download is deleted instead of being installed.
	 */
	private static Boolean isCancelDownload;
	// images of the package tree, shared by all rows and released with the shell
	private Map<String, Image> treeImages = new HashMap<String, Image>();

	/**
	 * Builds the window and runs the SWT event loop until it is disposed, so the caller blocks for
	 * as long as the window is open.
	 */
	public static void show() {
		try {
			Display display = Display.getDefault();
			PackManage shell = new PackManage(display);
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			Logging.sys(e);
		}

	}

	@Override
	public void close() {
		System.gc();
	}

	/**
	 * Create the shell.
	 * 
	 * @param display
	 */
	public PackManage(Display display) {
		// Application-modal window with normal trim; the splash, the data load and all widgets are
		// set up in this constructor before the final open.
		super(display, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);

		// The loading image is kept in this local because the Refresh handler later draws it again
		// over the tree.
		Image image = new Image(null, this.getClass().getResourceAsStream("/icons/loading.png"));
		Rectangle imageBounds = image.getBounds();
		int imageWidth = imageBounds.width;
		int imageHeight = imageBounds.height;

		int newWidth = 900;
		int newHeight = 600;
		double scaleX = (double) newWidth / imageWidth;
		double scaleY = (double) newHeight / imageHeight;
		// Scales to fit 900x600 while keeping the aspect ratio by taking the smaller factor; for a
		// 300x100 image scaleX is 3.0 and scaleY is 6.0, so it is drawn at 900x300.
		double scale = Math.min(scaleX, scaleY);

		int scaledWidth = (int) (imageWidth * scale);
		int scaledHeight = (int) (imageHeight * scale);

		Image scaledImage = new Image(shell.getDisplay(), scaledWidth, scaledHeight);
		GC gc = new GC(scaledImage);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(image, 0, 0, imageWidth, imageHeight, 0, 0, scaledWidth, scaledHeight);
		gc.dispose();
		// The scaled image serves as a splash background while the package data loads further
		// down.
		shell.setBackgroundImage(scaledImage);
		shell.open();

		// Any resize removes the splash background, so it does not stay behind the widgets once
		// the layout starts.
		addListener(SWT.Resize, e -> shell.setBackgroundImage(null));
		// Releases every cached tree icon together with the shell; getTreeImage depends on this,
		// because it never disposes icons itself.
		addListener(SWT.Dispose, e -> treeImages.values().forEach(Image::dispose));

		// Title, icon and size are set first. functionController then runs after initPackage, and
		// it may prune the static cloudDataList or delete the cloud index before any data is read.
		createContents();

		// Perform initialization work
		PackageUtils.initPackage();
		functionController();

		// get all package data
		try {
			// Prefers the cached dataMap. When none exists, it rebuilds the data through
			// refreshResources and setAllVariables and reads the cache again.
			Object object = ProjectUtils.readObject();
			if (object != null) {
				dataMap = (Map<String, Object>) object;
			} else {
				refreshResources();
				VariablesHandler.setAllVariables();
				dataMap = (Map<String, Object>) ProjectUtils.readObject();
			}
			if (dataMap.get("allList") != null) {
				allList = (List<PackageYmlIndexDto>) dataMap.get("allList");
			}
			if (dataMap.get("allLocalPackageList") != null) {
				allLocalPackageList = (List<LocalPackageData>) dataMap.get("allLocalPackageList");
			}
			if (dataMap.get("templates") != null) {
				templates = (List<PackageTemplateInfo>) dataMap.get("templates");
			}
			if (dataMap.get("tools") != null) {
				tools = (List<PackageYmlIndexDto>) dataMap.get("tools");
			}
		} catch (Exception e3) {
			// Any failure above, such as a cast error or a missing cache, triggers one full
			// rebuild. If that also fails, the corrupt-package notice is shown and the constructor
			// returns before any widget is built.
			try {
				packageHandler.initData();
				dataMap = (Map<String, Object>) ProjectUtils.readObject();
				allLocalPackageList = (List<LocalPackageData>) dataMap.get("allLocalPackageList");
				allList = (List<PackageYmlIndexDto>) dataMap.get("allList");
				templates = (List<PackageTemplateInfo>) dataMap.get("templates");
				tools = (List<PackageYmlIndexDto>) dataMap.get("tools");
			} catch (Exception e2) {
				MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				dialog.setText(Const.resource.getString("Tips"));
				dialog.setMessage(Const.resource.getString("Err_Package_Corrupt"));
				dialog.open();
				Logging.sys(e2);
				return;
			}
		}

		setLayout(new FormLayout());

		Group grpTt = new Group(shell, SWT.NONE);
		grpTt.setTouchEnabled(true);
		grpTt.setText(Const.resource.getString("Source_Package"));
		grpTt.setLayout(new FormLayout());
		FormData fd_grpTt = new FormData();
		fd_grpTt.top = new FormAttachment(0, 10);
		fd_grpTt.bottom = new FormAttachment(100, -46);
		fd_grpTt.left = new FormAttachment(0, 10);
		fd_grpTt.right = new FormAttachment(100, -10);
		grpTt.setLayoutData(fd_grpTt);

		// Check tree whose rows form four levels (type, owner, name, version); only version rows
		// carry data, either LocalPackageData or CloudPackageData.
		tree = new Tree(grpTt, SWT.CHECK | SWT.BORDER);
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		FormData fd_tree = new FormData();
		fd_tree.left = new FormAttachment(0, 10);
		fd_tree.right = new FormAttachment(100, -10);
		fd_tree.bottom = new FormAttachment(100, -45);
		fd_tree.top = new FormAttachment(0, 10);
		tree.setLayoutData(fd_tree);

		// On a selection, click pushes the row's check state down to its descendants, and click2
		// then recomputes the checked or grayed state of every ancestor.
		tree.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				TreeItem ti = (TreeItem) e.item;
				tree.setSelection(ti);
				click(ti);
				click2(ti);
			}
		});

		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				// Column 5 is Homepage, so only clicks between the end of column 4 and the end of
				// column 5 count. With the default widths, min is 280+80+150+100+250 = 860 and max
				// is 1110.
				int min = tree.getColumn(0).getWidth() + tree.getColumn(1).getWidth() + tree.getColumn(2).getWidth()
						+ tree.getColumn(3).getWidth() + tree.getColumn(4).getWidth();
				int max = min + tree.getColumn(5).getWidth();
				if (e.x < min || e.x > max) {
					return;
				}

				// open the homepage of the package whose row lies under the click
				for (TreeItem treeItem : tree.getItems()) {
					for (TreeItem treeItem2 : treeItem.getItems()) {
						for (TreeItem treeItem3 : treeItem2.getItems()) {
							for (TreeItem treeItem4 : treeItem3.getItems()) {
								// Hit-tests only version rows, by vertical bounds. Only a
								// not-installed (cloud) row with a non-blank homepage opens the
								// browser; installed rows are ignored here.
								if (treeItem4.getBounds().y < e.y
										&& (treeItem4.getBounds().y + treeItem4.getBounds().height) > e.y) {
									if (treeItem4.getData() != null) {
										Object object = treeItem4.getData();
										if (object instanceof CloudPackageData) {
											String homepage = ((CloudPackageData) object).getHomepage();
											if (StringUtils.isNotBlank(homepage)) {
												Program.launch(homepage);
												return;
											}
										}
									}
								}
							}
						}
					}
				}

			}
		});

		TreeColumn trclmnNewColumn = new TreeColumn(tree, SWT.CENTER);
		trclmnNewColumn.setWidth(280);
		trclmnNewColumn.setText(Const.resource.getString("Name"));

		TreeColumn trclmnNewColumn_3 = new TreeColumn(tree, SWT.CENTER);
		trclmnNewColumn_3.setWidth(80);
		trclmnNewColumn_3.setText(Const.resource.getString("Size"));

		TreeColumn trclmnNewColumn_2 = new TreeColumn(tree, SWT.CENTER);
		trclmnNewColumn_2.setWidth(150);
		trclmnNewColumn_2.setText(Const.resource.getString("Status"));

		TreeColumn trclmnNewColumn_4 = new TreeColumn(tree, SWT.CENTER);
		trclmnNewColumn_4.setWidth(100);
		trclmnNewColumn_4.setText(Const.resource.getString("Owner"));

		TreeColumn trclmnNewColumn_5 = new TreeColumn(tree, SWT.CENTER);
		trclmnNewColumn_5.setWidth(250);
		trclmnNewColumn_5.setText(Const.resource.getString("Description"));

		TreeColumn trclmnNewColumn_6 = new TreeColumn(tree, SWT.CENTER);
		trclmnNewColumn_6.setWidth(250);
		trclmnNewColumn_6.setText(Const.resource.getString("Homepage"));

		TreeColumn trclmnNewColumn_7 = new TreeColumn(tree, SWT.CENTER);
		trclmnNewColumn_7.setWidth(100);
		trclmnNewColumn_7.setText(Const.resource.getString("License"));

		TreeColumn trclmnNewColumn_8 = new TreeColumn(tree, SWT.CENTER);
		trclmnNewColumn_8.setWidth(250);
		trclmnNewColumn_8.setText(Const.resource.getString("IdeVersion"));

		importButton = new Button(grpTt, SWT.NONE);
		FormData fd_btnNewButton_3 = new FormData();

		// The buttons are chained from right to left: Remove sits at the right edge, Import to its
		// left, then Download, then the save-location combo.
		removeButton = new Button(grpTt, SWT.NONE);
		fd_btnNewButton_3.top = new FormAttachment(removeButton, 0, SWT.TOP);
		fd_btnNewButton_3.right = new FormAttachment(removeButton, -6);
		importButton.setLayoutData(fd_btnNewButton_3);
		importButton.setText(Const.resource.getString("Import"));

		FormData fd_btnNewButton_4 = new FormData();
		fd_btnNewButton_4.top = new FormAttachment(tree, 16);
		fd_btnNewButton_4.right = new FormAttachment(100, -10);
		removeButton.setLayoutData(fd_btnNewButton_4);
		removeButton.setText(Const.resource.getString("Remove"));

		removeButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {

				// Validation pass. A checked row still marked No_Install aborts with a message. A
				// checked installed row sets boo, but break only leaves the innermost loop, so a
				// later not-installed row in another name group still aborts.
				Boolean boo = false;
				for (TreeItem treeItem : tree.getItems()) {
					for (TreeItem treeItem2 : treeItem.getItems()) {
						for (TreeItem treeItem3 : treeItem2.getItems()) {
							for (TreeItem treeItem4 : treeItem3.getItems()) {
								if (treeItem4.getChecked() && treeItem4.getData() != null) {
									if (treeItem4.getText(2).equals(Const.resource.getString("No_Install"))) {
										boo = false;
										MessageBox dialog = new MessageBox(shell, SWT.YES);
										dialog.setText(Const.resource.getString("Tips"));
										dialog.setMessage(Const.resource.getString("Tip_Remove_No_Download"));
										dialog.open();
										return;
									} else {
										boo = true;
										break;
									}

								}
							}
						}
					}

				}

				if (!boo) {
					MessageBox dialog = new MessageBox(shell, SWT.YES);
					dialog.setText(Const.resource.getString("Tips"));
					dialog.setMessage(Const.resource.getString("Select_Package"));
					dialog.open();
					return;
				}
				// Only a left-button press goes on to the confirmation; any other button ends the
				// handler after the selection check.
				if (e.button == 1) {
					MessageBox dialog = new MessageBox(shell, SWT.NO | SWT.YES);
					dialog.setText(Const.resource.getString("Tips"));
					dialog.setMessage(Const.resource.getString("Tip_Remove"));
					if (dialog.open() != SWT.YES) {
						return;
					}
				} else {
					return;
				}
				// Removal pass: each checked installed row is unregistered and its folder deleted.
				for (TreeItem treeItem : tree.getItems()) {
					for (TreeItem treeItem2 : treeItem.getItems()) {
						for (TreeItem treeItem3 : treeItem2.getItems()) {
							for (TreeItem treeItem4 : treeItem3.getItems()) {
								if (treeItem4.getChecked() && treeItem4.getData() != null) {
									Object data = treeItem4.getData();
									if (data instanceof LocalPackageData) {
										LocalPackageData localPackageData = (LocalPackageData) data;
										String url = localPackageData.getUrl();

										// The cleanup depends on the type. A tool also loses its
										// environment variables; each type's entries are dropped
										// from tools, templates or allList by matching their paths
										// against the package's own entries.
										if (localPackageData.getType().equals("tool")) {
											VariablesHandler.removeVariable(url);
											Set<String> collect = localPackageData.getPackageYmlFile().getPackageYmlList()
													.stream().map(PackageYmlIndexDto::getPath).collect(Collectors.toSet());
											tools = tools.stream().filter(m -> !collect.contains(m.getPath()))
													.collect(Collectors.toList());
										} else if (localPackageData.getType().equals("tpp")) {
											Set<String> collect = localPackageData.getPackageYmlFile()
													.getPackageTemplateInfos().stream().map(PackageTemplateInfo::getPath)
													.collect(Collectors.toSet());
											templates = templates.stream().filter(m -> !collect.contains(m.getPath()))
													.collect(Collectors.toList());
										} else {
											Set<String> collect = localPackageData.getPackageYmlFile().getPackageYmlList()
													.stream().map(PackageYmlIndexDto::getPath).collect(Collectors.toSet());
											allList = allList.stream().filter(m -> !collect.contains(m.getPath()))
													.collect(Collectors.toList());
										}

										// Prefix match, so every registered package whose url
										// starts with this one is dropped too; removing
										// ".../a/1.0/" also drops an entry at ".../a/1.0/sub".
										Iterator<LocalPackageData> iterator = allLocalPackageList.iterator();
										while (iterator.hasNext()) {
											LocalPackageData local = iterator.next();
											if (local.getUrl().startsWith(url)) {
												iterator.remove();
											}
										}
										// isUser -1 marks a package registered in place (import
										// type 3), whose folder belongs to the user and is left on
										// disk.
										if (url != null && localPackageData.getPackageYmlFile().getIsUser() != -1) {
											deleteFile(url);
										}

									}
								}
							}
						}
					}

				}
				try {
					// Persists the pruned list before rebuilding the tree, because createTree
					// reloads allLocalPackageList from that JSON file.
					ProjectUtils.writeFileByJson(allLocalPackageList, Const.LOCAL_JSON_DATA_PATH);
				} catch (IOException e1) {
					Logging.logError("Exception occurred", e1, "");
				}
				createTree();
				// Regenerates the cached data on a daemon thread so the window stays responsive
				// and exiting is not blocked by it.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						packageHandler.initData();
					}
				});

				t.setDaemon(true);
				t.start();
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});
		fd_btnNewButton_3.top = new FormAttachment(removeButton, 0, SWT.TOP);
		fd_btnNewButton_3.right = new FormAttachment(removeButton, -6);

		Button logButton = new Button(this, SWT.NONE);
		FormData fd_logButton = new FormData();
		fd_logButton.left = new FormAttachment(100, -160);
		fd_logButton.top = new FormAttachment(grpTt, 6);

		downButton = new Button(grpTt, SWT.NONE);
		downButton.setText(Const.resource.getString("Download"));
		FormData fd_btnNewButton_3_1 = new FormData();
		fd_btnNewButton_3_1.top = new FormAttachment(importButton, 0, SWT.TOP);
		fd_btnNewButton_3_1.right = new FormAttachment(importButton, -6);
		downButton.setLayoutData(fd_btnNewButton_3_1);

		refreshButton = new Button(grpTt, SWT.NONE);
		refreshButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {
				// The tree bounds are captured on the UI thread before the worker starts, because
				// the cover composite and the later restore both need the original rectangle.
				Display display = Display.getDefault();
				Point size = tree.getSize();
				Rectangle re = tree.getBounds();

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// cover the tree with the loading image while refreshing
						display.asyncExec(new Runnable() {
							@Override
							public void run() {
								Image imageTree = new Image(shell.getDisplay(), re.width, re.height);
								GC gc = new GC(imageTree);
								gc.setAntialias(SWT.ON);
								gc.setInterpolation(SWT.HIGH);
								gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0,
										imageTree.getBounds().width, imageTree.getBounds().height);
								gc.dispose();
								// The tree is shrunk to zero size rather than hidden, and a
								// composite drawn with the loading image takes its place until the
								// rebuild is done.
								tree.setBounds(0, 0, 0, 0);
								treeCom = new Composite(grpTt, SWT.NONE);
								treeCom.setBounds(re);
								treeCom.setBackgroundImage(imageTree);
								shell.setEnabled(false);
							}
						});

						try {
							// Downloads a fresh cloud index, regenerates the local data and sets
							// the environment variables, in that order, all off the UI thread.
							StudioUtils.updateCouldPackageFile();
							refreshResources();
							VariablesHandler.setAllVariables();
						} catch (Exception e2) {
							Logging.sys(e2);
						} finally {
							// Both restore steps sit in finally so the window is re-enabled even
							// on failure. asyncExec runs them in posting order, so the tree is
							// rebuilt before the cover is disposed.
							display.asyncExec(new Runnable() {
								@Override
								public void run() {
									createTree();
								}
							});
							display.asyncExec(new Runnable() {
								@Override
								public void run() {
									treeCom.dispose();
									tree.setBounds(re);
									shell.setEnabled(true);
								}
							});
						}

					}
				});
				thread.start();
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});
		refreshButton.setText(Const.resource.getString("Refresh"));
		FormData fd_btnNewButton_3_1_1 = new FormData();
		fd_btnNewButton_3_1_1.top = new FormAttachment(importButton, 0, SWT.TOP);
		fd_btnNewButton_3_1_1.left = new FormAttachment(tree, 0, SWT.LEFT);
		refreshButton.setLayoutData(fd_btnNewButton_3_1_1);

		downButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {

				// Download accepts exactly one checked not-installed row. A checked installed row
				// or a second checked cloud row ends the handler with a message.
				CloudPackageData cloudData = null;
				List<CloudPackageData> datas = new ArrayList<CloudPackageData>();
				for (TreeItem treeItem : tree.getItems()) {
					for (TreeItem treeItem2 : treeItem.getItems()) {
						for (TreeItem treeItem3 : treeItem2.getItems()) {
							for (TreeItem treeItem4 : treeItem3.getItems()) {
								if (treeItem4.getChecked() && treeItem4.getData() != null) {
									if (treeItem4.getData() instanceof LocalPackageData) {
										MessageBox dialog = new MessageBox(shell, SWT.YES);
										dialog.setText(Const.resource.getString("Tips"));
										dialog.setMessage("Please select the component package that has not been downloaded!");
										dialog.open();
										return;
									} else {
										if (cloudData != null) {
											MessageBox dialog = new MessageBox(shell, SWT.YES);
											dialog.setText(Const.resource.getString("Tips"));
											dialog.setMessage(Const.resource.getString("Tip_Only_One_Package"));
											dialog.open();
											return;
										}
										cloudData = (CloudPackageData) treeItem4.getData();
									}
								}
							}
						}
					}
				}

				if (cloudData == null) {
					MessageBox dialog = new MessageBox(shell, SWT.YES);
					dialog.setText(Const.resource.getString("Tips"));
					dialog.setMessage(Const.resource.getString("Tip_Select_Package"));
					dialog.open();
					return;
				}
				// Each non-empty ide_version entry has its dashes turned into dots and is parsed
				// as an OSGi Version, so "1-2-3" becomes 1.2.3. A match with the running studio
				// version downloads at once; otherwise the user must confirm the incompatibility
				// first.
				if (e.button == 1) {
					List<String> ide_version = cloudData.getIde_version();
					if (CollectionUtils.isNotEmpty(ide_version)) {
						for (String ver : ide_version) {
							if (StringUtils.isNotEmpty(ver)) {
								Version version = new Version(ver.replace("-", "."));
								if (version.equals(StudioUtils.getStudioVersion())) {
									importPackage(2, cloudData);
									return;
								}
							}
						}
					}
					MessageBox dialog = new MessageBox(shell, SWT.NO | SWT.YES);
					dialog.setText(Const.resource.getString("Tips"));
					dialog.setMessage(Const.resource.getString("Tip_Incompatible"));
					if (dialog.open() == SWT.YES) {
						importPackage(2, cloudData);
					}
				} else {
					return;
				}

			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});

		fd_logButton.right = new FormAttachment(100, -24);

		logButton.setLayoutData(fd_logButton);
		logButton.setText(Const.resource.getString("View_Log"));

		// Indeterminate bar that setStatus shows only while an import runs; its paint listener
		// draws the status text over it.
		progressBar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.INDETERMINATE);
		progressBar.setVisible(false);
		FormData fd_progressBar = new FormData();
		fd_progressBar.right = new FormAttachment(logButton, -101);
		fd_progressBar.bottom = new FormAttachment(logButton, 0, SWT.BOTTOM);
		fd_progressBar.top = new FormAttachment(grpTt, 6);
		fd_progressBar.left = new FormAttachment(grpTt, 0, SWT.LEFT);
		progressBar.setLayoutData(fd_progressBar);

		progressBar.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Point point = progressBar.getSize();
				e.gc.setFont(tree.getFont());
				e.gc.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
				FontMetrics fontMetrics = e.gc.getFontMetrics();
				int charWidth = fontMetrics.getAverageCharWidth();
				int stringHeight = fontMetrics.getHeight();

				// Centres the text vertically. A bar 30 px high with a 16 px font gives y = 7; off
				// Windows, y becomes 0 when the centred value is below 5 and 5 otherwise.
				int y = (point.y - stringHeight) / 2;
				if (!Const.ISWINDOWS) {
					y = y < 5 ? 0 : 5;
				}
				if (CollectionUtils.isNotEmpty(downList)) {
					for (DownloadUtils dUtils : downList) {
						// The getters are static on DownloadUtils, so every element of downList
						// draws the same current download; with an empty list the install message
						// is drawn instead.
						if (DownloadUtils.getStatus()) {
							if (StringUtils.isNotBlank(DownloadUtils.getPackageName()) && StringUtils.isNotBlank(DownloadUtils.getSecondDownSize())) {
								// Draws the name, the bytes done and the total (joined by the
								// platform file separator), then the speed; for example "pkg
								// 1.2MB/10MB,300KB/s" where the separator is "/".
								e.gc.drawString((DownloadUtils.getPackageName() + "  " + ProjectUtils.getSize(DownloadUtils.getDownSize()) + File.separator
										+ ProjectUtils.getSize(DownloadUtils.getLength()) + "," + DownloadUtils.getSecondDownSize() + "/s"), progressBar.getSize().x / 5, y, true);
							} else {
								e.gc.drawString(Const.resource.getString("Tip_Ready_Download"), progressBar.getSize().x / 3, y, true);
							}
						}
					}
				} else {
					e.gc.drawString(Const.resource.getString("Tip_Installing"), progressBar.getSize().x / 2, y, true);
				}
			}
		});

		Link link = new Link(grpTt, SWT.NONE);
		FormData fd_link = new FormData();
		fd_link.top = new FormAttachment(importButton, 5, SWT.TOP);
		fd_link.left = new FormAttachment(refreshButton, 10);
		link.setLayoutData(fd_link);
		// Help link; the target address comes from the resource bundle and opens in the system
		// browser.
		link.setText("<a>" + Const.resource.getString("PackagePage_Tip_Url_Name") + "</a>");
		link.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {
				Program.launch(Const.resource.getString("Nuclei_Studio_FAQ"));
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});

		logButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Separate modal window showing the current log text; setTopIndex with
				// Integer.MAX_VALUE scrolls it to the last line.
				Shell shell = new Shell(SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
				shell.setText(Const.resource.getString("View_Log"));
				shell.setSize(1000, 500);
				try {
					Text text = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
					text.setSize(1000, 460);
					text.setText(Logging.getInfo());
					text.setTopIndex(Integer.MAX_VALUE);
					ProjectUtils.setMonitor(shell);
					ProjectUtils.centerByParentShell(shell);
					shell.open();
				} catch (Exception e1) {
					Logging.sys(e1);
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});

		importButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Only a left-button press starts an import.
				if (e.button == 1) {

					// Set theme
					if (Const.ISWINDOWS) {
						try {
							UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
						} catch (Exception e2) {
							Logging.sys(e2);
						}
					}

					// create a FileDialog
					FileDialog filedlg = new FileDialog(shell, SWT.NONE);
					filedlg.setText(Const.resource.getString("Select_Zip"));
					// Reopens the folder of the last imported archive, which is stored in dataMap
					// under "zipOpenPath"; otherwise it falls back to the default archive folder.
					if (dataMap != null && dataMap.containsKey("zipOpenPath") && StringUtils.isNotBlank((String) dataMap.get("zipOpenPath"))) {
						filedlg.setFilterPath((String) dataMap.get("zipOpenPath"));
					} else {
						filedlg.setFilterPath(Const.BASE_ZIP_BATH);
					}
					filedlg.setFilterExtensions(new String[] { "*.zip" });
					String selected = filedlg.open();
					if (StringUtils.isBlank(selected)) {
						return;
					}

					// Keeps everything up to and including the last Const.SEPARATOR, i.e. the
					// folder of the chosen archive, and persists it right away for the next
					// dialog.
					String addBuffer = selected.substring(0, selected.lastIndexOf(Const.SEPARATOR) + 1);
					try {
						dataMap.put("zipOpenPath", addBuffer);
						ProjectUtils.writeObject(dataMap, Const.RISCVYML_DATA_BATH);
					} catch (Exception e1) {
						Logging.sys(e1);
					}

					try {
						// zipChecker returns 1 when the archive holds both a package descriptor
						// and a project, 2 for a package only, 3 for a project only and 0 for
						// neither.
						int zipChecker = zipChecker(selected);
						if (zipChecker == 1) {
							// the archive holds both a package and an IDE project, let the user choose
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {

									Shell shell = Display.getDefault().getActiveShell();
									// The option dialog returns 0 to import as a package and 1 to
									// open it as an IDE project; any other result disposes the
									// active shell.
									ThreeOptionDialog dialog = new ThreeOptionDialog(shell);
									int result = dialog.open();

									switch (result) {
									case 0:
										importPackage(1, selected);
										break;
									case 1:
										importIdeProject(selected);
										break;
									default:
										shell.dispose();
										break;
									}
								}

							});

						} else if (zipChecker == 2) {
							importPackage(1, selected);
						} else if (zipChecker == 3) {
							importIdeProject(selected);
						} else {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									MessageBox dialog = new MessageBox(shell, SWT.YES);
									dialog.setText(Const.resource.getString("Tips"));
									dialog.setMessage("Only supports importing NPK software packages and IDE projects.");
									dialog.open();
									return;
								}
							});

						}

					} catch (Exception e1) {
						Logging.sys(e1);
						Logging.logError("Exception occurred", e1, "");
					}

				} else {
					return;
				}

			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});

		progressButton = new Button(shell, SWT.NONE);
		progressButton.setText("Cancel");
		FormData fd_btnNewButton_3_1_2 = new FormData();
		fd_btnNewButton_3_1_2.top = new FormAttachment(grpTt, 6);
		// Save-location combo, where index 0 is the user path and index 1 the global path; the
		// chosen index ends up in savePath.
		Combo spaceCombo = new Combo(grpTt, SWT.READ_ONLY);
		spaceCombo.add("Save to user path");
		spaceCombo.add("Save to global path");
		spaceCombo.select(0);
		savePath = 0;
		spaceCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// When the chosen path is set, exists and is readable and writable, the index is
				// taken at once. Otherwise the path preference page opens, and afterwards the
				// index is stored whatever the user did there.
				if (spaceCombo.getSelectionIndex() == 1) {
					if (StringUtils.isNotBlank(Const.GlobalPath)) {
						File file = new File(Const.GlobalPath);
						if (file.exists() && file.canWrite() && file.canRead()) {
							savePath = spaceCombo.getSelectionIndex();
							return;
						}
					}
				} else {
					if (StringUtils.isNotBlank(Const.UserPath)) {
						File file = new File(Const.UserPath);
						if (file.exists() && file.canWrite() && file.canRead()) {
							savePath = spaceCombo.getSelectionIndex();
							return;
						}
					}
				}

				PreferencesUtil.createPreferenceDialogOn(getShell(), Const.resource.getString("Package_Yml_Manage_Path_Page_ID"), null, null).open();
				// Shows a notice when the global path is still blank after the preference page
				// closes.
				if (spaceCombo.getSelectionIndex() == 1 && StringUtils.isBlank(Const.GlobalPath)) {
					display.asyncExec(new Runnable() {

						@Override
						public void run() {
							MessageBox dialog = new MessageBox(shell, SWT.YES);
							dialog.setText(Const.resource.getString("Tips"));
							dialog.setMessage("Global path is not set and has been switched to save to user path.");
							dialog.open();
						}
					});
				}
				savePath = spaceCombo.getSelectionIndex();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		FormData fd_downButton_1 = new FormData();
		fd_downButton_1.bottom = new FormAttachment(importButton, 0, SWT.BOTTOM);
		// With refresh/download unsupported, the Download button is disposed and the combo anchors
		// to Import instead; this is why setStatus checks isDisposed before using it.
		if (!"true".equals(Const.resource.getString("Support_Refresh_Download"))) {
			downButton.dispose();
			fd_downButton_1.right = new FormAttachment(importButton, -6);
		} else {
			fd_downButton_1.right = new FormAttachment(downButton, -6);
		}
		spaceCombo.setLayoutData(fd_downButton_1);

		fd_btnNewButton_3_1_2.right = new FormAttachment(progressBar, 89, SWT.RIGHT);
		fd_btnNewButton_3_1_2.left = new FormAttachment(progressBar, 6);
		progressButton.setLayoutData(fd_btnNewButton_3_1_2);
		progressButton.setVisible(false);
		progressButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Stops the transfer first. Only while an import runs (bar visible) are the
				// downloads closed, the buttons reset and the folders removed.
				DownloadUtils.setIsGoOn(false);
				isCancelDownload = true;
				if (progressBar.getVisible()) {
					for (DownloadUtils dUtils : downList) {
						DownloadUtils.close();
					}
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							setStatus(2);
							// Modes 1 and 2 delete both the temporary unpack folder and the
							// install target; mode 3 deletes only newPath, because oldPath is the
							// user's own folder.
							if (mode == 1) {
								if (StringUtils.isNotBlank(oldPath)) {
									deleteFile(oldPath);
								}
								if (StringUtils.isNotBlank(newPath)) {
									deleteFile(newPath);
								}
							} else if (mode == 2) {
								if (StringUtils.isNotBlank(oldPath)) {
									deleteFile(oldPath);
								}
								if (StringUtils.isNotBlank(newPath)) {
									deleteFile(newPath);
								}
							} else if (mode == 3) {
								if (StringUtils.isNotBlank(newPath)) {
									deleteFile(newPath);
								}
							}
						}
					});
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});

		/*
		 * Create all trees in the interface
		 */
		createTree();

		shell.addShellListener(new ShellListener() {
			@Override
			public void shellIconified(ShellEvent e) {

			}

			@Override
			public void shellDeiconified(ShellEvent e) {

			}

			@Override
			public void shellDeactivated(ShellEvent e) {

			}

			@Override
			public void shellClosed(ShellEvent e) {
				// Vetoes closing the window while the progress bar shows that an import is
				// running.
				if (progressBar.getVisible()) {
					int style = SWT.APPLICATION_MODAL | SWT.OK;
					MessageBox messageBox = new MessageBox(shell, style);
					messageBox.setText(Const.resource.getString("Tips"));
					messageBox.setMessage(Const.resource.getString("Tip_Close_Shell"));
					messageBox.open();
					e.doit = false;
				}
			}

			@Override
			public void shellActivated(ShellEvent e) {

			}
		});

		shell.open();
	}

	/**
	 * Classifies a zip by its file entries (directory entries are skipped). A project counts only
	 * when ".project" and ".cproject" share one parent folder, and entries at the archive root get
	 * the parent ".". For example, "p/.project", "p/.cproject" and then "k/npk.yml" returns 1 at
	 * the third entry, while ".project" and "x/.cproject" in different folders never form a
	 * project.
	 */
	public int zipChecker(String path) throws IOException {
		Set<String> set = new HashSet<>(Set.of("npk.yml", ".cproject", ".project"));
		Set<String> cprojectDirs = new HashSet<>();
		Set<String> projectDirs = new HashSet<>();
		boolean hasNpk = false;
		boolean hasCproject = false;
		try (ZipFile zip = new ZipFile(path)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();

			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}

				String name = entry.getName();
				File file = new File(name);
				String fileName = file.getName();
				String parent = file.getParent() == null ? "." : file.getParent();

				// Names are removed from the set once they are found, so later entries with the
				// same name are skipped cheaply.
				if (!set.contains(fileName)) {
					continue;
				}

				switch (fileName) {
				case ".project":
					projectDirs.add(parent);
					if (cprojectDirs.contains(parent)) {
						if (hasNpk) {
							return 1;
						}
						set.remove(".cproject");
						set.remove(".project");
						hasCproject = true;
					}
					break;
				case ".cproject":
					cprojectDirs.add(parent);
					if (projectDirs.contains(parent)) {
						if (hasNpk) {
							return 1;
						}
						set.remove(".cproject");
						set.remove(".project");
						hasCproject = true;
					}
					break;
				case "npk.yml":
					if (hasCproject) {
						return 1;
					}
					set.remove("npk.yml");
					hasNpk = true;
					break;
				}
			}
		}
		// Any archive with both a package and a project has already returned 1 inside the loop, so
		// at most one of these flags can be true here.
		if (hasNpk) {
			return 2;
		}
		if (hasCproject) {
			return 3;
		}
		return 0;
	}

	/**
	 * Import a component package and manage dependencies
	 * 
	 * @param importType Import mode
	 * @param data       Data source
	 */
	public void importPackage(int importType, Object data) {

		// Resets all per-import state before the worker starts: downloads may go on, there is no
		// cancel yet, the download list is empty, both paths are blank, and mode remembers the
		// import type for the Cancel button.
		DownloadUtils.setIsGoOn(true);
		isCancelDownload = false;
		downList = new CopyOnWriteArrayList<DownloadUtils>();

		oldPath = newPath = "";
		mode = importType;
		Display display = getDisplay();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				// One ReturnMessage per package, shown together at the end. Local packages use a
				// synthetic CloudPackageData key that holds only the name, version and owner.
				Map<CloudPackageData, ReturnMessage> returnMessageMap = new HashMap<>();
				PackageYmlFile packageYmlFile = null;
				ReturnMessage returnMes = new ReturnMessage();
				try {

					// syncExec makes sure the buttons are disabled and the bar is shown before any
					// slow work starts.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							setStatus(1);
						}
					});

					CloudPackageData cData = null;
					List<PackageYmlIndexDto> npkIndexDtos = null;
					// Type 1 unpacks the chosen archive into a temporary folder. Type 3 uses the
					// given folder in place. Anything else is a cloud download and needs a
					// CloudPackageData with a fast URL or a normal URL.
					if (importType == 1) {
						String select = (String) data;
						oldPath = ZipUtils.unZip(select, returnMes);
					} else if (importType == 3) {
						oldPath = oldPath + data;
					} else {

						if (data == null) {
							returnMes.addError("Component package exception.");
							throw new Exception();
						} else if (data instanceof CloudPackageData) {
							CloudPackageData cloudPackageData = (CloudPackageData) data;
							if (StringUtils.isEmpty(cloudPackageData.getFasturl()) && StringUtils.isEmpty(cloudPackageData.getUrl())) {
								Logging.info("Component package URL exception.");
								returnMes.addError("Component package URL exception.");
								returnMessageMap.put(cloudPackageData, returnMes);
								throw new Exception();
							}
						} else {
							returnMes.addError("Component package exception.");
							throw new Exception();
						}
					}

					Boolean isTpp = false;
					if (importType != 2) {
						Path directory = Paths.get(oldPath);
						try (Stream<Path> walk = Files.walk(directory)) {
							// Path.endsWith compares whole trailing path elements, so
							// "a/b/tpl.yml" matches the name "tpl.yml" but "a/mytpl.yml" does not;
							// any such file anywhere in the tree marks a template package.
							isTpp = walk.anyMatch(path -> path.endsWith(Const.resource.getString("Yml_Template_Name")));
						}
					}

					if (isTpp || (data instanceof CloudPackageData && ((CloudPackageData) data).getType().equals("tpp"))) {
						Logging.info("----------" + Const.resource.getString("Start_Import") + data);
						if (!("true".equals(Const.resource.getString("Support_Template")))) {
							returnMes.addError("TPP related content is currently not supported.");
							returnMessageMap.put((CloudPackageData) data, returnMes);
							throw new Exception();
						}

						// For a download, an archive already present in the zip folder is reused
						// when its name starts with the expected MD5 and its computed MD5 matches.
						// Otherwise the file is downloaded as "<md5><millis>" so that names never
						// clash.
						if (importType == 2) {

							CloudPackageData cloudPackageData = (CloudPackageData) data;
							String url = cloudPackageData.getUrl();
							String fasturl = cloudPackageData.getFasturl();

							File zipDir = new File(Const.BASE_ZIP_BATH);
							File existsFile = null;
							for (File file : zipDir.listFiles()) {
								if (StringUtils.isNotBlank(cloudPackageData.getMd5()) && file.getName().startsWith(cloudPackageData.getMd5())
										&& ProjectUtils.getMD5(file.getPath()).equals(cloudPackageData.getMd5())) {
									existsFile = file;
									break;
								}
							}

							String select = "";
							String time = System.currentTimeMillis() + "";
							if (existsFile != null) {
								select = existsFile.getPath();
							} else {
								DownloadUtils downloadUtils = new DownloadUtils(fasturl, url, cloudPackageData.getMd5() + time, cloudPackageData.getName());
								downList.add(downloadUtils);
								select = Const.BASE_ZIP_BATH + cloudPackageData.getMd5() + time;
								if (downloadUtils.executeDownLoad()) {
									File file = new File(select);
									// A cancel that arrives during the download discards the
									// result messages, deletes the partial file and throws, so the
									// catch block removes the folders.
									if (isCancelDownload) {
										returnMes.setError(new ArrayList<>());
										returnMes.setWarning(new ArrayList<>());
										returnMes.addError("Cancel Download.");
										while (file.exists()) {
											file.delete();
										}
										returnMessageMap.put(cloudPackageData, returnMes);
										Logging.info("----------" + Const.resource.getString("Cancel_Import") + data.toString());
										throw new Exception();
									}
									// A digest that is missing or differs adds an error and
									// deletes the downloaded file.
									String md5 = ProjectUtils.getMD5(select);
									if (StringUtils.isBlank(cloudPackageData.getMd5()) || !cloudPackageData.getMd5().equals(md5)) {
										returnMes.addError("The file is incomplete or downloading in the background. Please refresh and try again.");
										while (file.exists()) {
											file.delete();
										}
									}
								}
							}
							// Unzip
							oldPath = ZipUtils.unZip(select, returnMes);
						}

						LocalPackageData localPackageData = null;
						if (StringUtils.isBlank(oldPath)) {
							returnMes.addError(Const.resource.getString("Err_Decompression"));
							throw new Exception();
						}

						// The size is measured before the move; "0B" stands for an unpacked folder
						// with no content.
						String size = ProjectUtils.getDirSize(oldPath);
						packageYmlFile = tppHandler.getPackageTemplate(oldPath);
						
						
						// isUser -1 marks an in-place registration (type 3); otherwise it records
						// the chosen save location.
						if(importType==3) {
							packageYmlFile.setIsUser(-1);
						}else {
							packageYmlFile.setIsUser(savePath);
						}
						List<PackageTemplateInfo> npkTemplates = packageYmlFile.getPackageTemplateInfos();
						PackageTemplateInfo mainTemplateInfo = packageYmlFile.getMainPackageTemplateInfo();

						if (importType!=3) {
							String fix=savePath==0? Const.UserPath:Const.GlobalPath;
							File f=new File(fix);
							// The chosen root must be writable before anything is moved.
							if(!f.canWrite()) {
								returnMes.addError(fix+ " No write permission,Please reset the relevant path!");
								throw new Exception();
							}

							
							// Layout: root, BASE_INSTALL_BATH, owner, the template subfolder,
							// name, then version. isInsideFolder rejects names that climb out,
							// such as an owner of "..", which normalizes to a path outside the
							// base.
							String installPath = fix+Const.BASE_INSTALL_BATH + mainTemplateInfo.getOwner() + Const.SEPARATOR + Const.BASE_INSTALL_TPP_BATH
									+ mainTemplateInfo.getName() + Const.SEPARATOR + mainTemplateInfo.getVersion() + Const.SEPARATOR;
							if (!isInsideFolder(fix + Const.BASE_INSTALL_BATH, installPath)) {
								returnMes.addError("The package name, owner or version is not a valid folder name.");
								throw new Exception();
							}
							newPath = installPath;
							File newFile = new File(newPath);
							if (newFile.exists()) {

								if (!size.equals("0B")) {
									// syncExec blocks until the user answers, so complete is
									// already set when the polling loop starts, and the loop exits
									// on its first pass.
									Display.getDefault().syncExec(new Runnable() {
										@Override
										public void run() {
											MessageBox dialog = new MessageBox(shell, SWT.NO | SWT.YES);
											dialog.setText(Const.resource.getString("Tips"));
											dialog.setMessage(mainTemplateInfo.getName() + " @" + mainTemplateInfo.getOwner() + " @" + mainTemplateInfo.getVersion()
													+ " already exists. Installing will overwrite existing files. Do you want to continue?");
											if (dialog.open() != SWT.YES) {
												if (importType == 1 || importType == 2) {
													deleteFile(oldPath);
												}
												setStatus(2);
												complete = 2;
											} else {
												complete = 1;
											}
										}
									});

									int i = 0;
									for (; i < 1000000; i++) {
										if (complete == 0) {
											try {
												Thread.sleep(10);
											} catch (InterruptedException e) {
												Logging.logError("Exception occurred", e, "");
											}
										} else {
											break;
										}
									}
									// only act on the answer when the wait did not time out
									if (i < 1000000) {
										// No ends the import here, with finally still showing
										// messages and rebuilding the tree. Yes deletes the
										// existing install so the move below starts from an empty
										// target.
										if (complete != 1) {
											complete = 0;
											return;
										}
										complete = 0;
										System.gc();
										if (importType == 1 || importType == 2) {
											deleteFile(newPath);
										}
									}

								} else {
									// An empty unpacked package also removes the existing folder
									// at the target.
									deleteFile(newPath);
								}

							}

							// On Linux the target is created with mkdir -p and the content is
							// moved with mv. If the unpacked folder holds a single entry, that
							// entry (the archive's top folder) is moved instead of its parent.
							if (System.getProperty("os.name").toLowerCase().contains("lin")) {
								if (!(new File(newPath).exists())) {
									String cmd[] = { "mkdir", "-p", newPath };
									// waited for: mv below moves into the folder only once it is there
									Runtime.getRuntime().exec(cmd).waitFor();
								}
								String linOldPath = oldPath;
								if (new File(linOldPath).listFiles().length == 1) {
									linOldPath = new File(linOldPath).listFiles()[0].getPath();
								}
								String cmd[] = { "mv", linOldPath, newPath };
								Process process = Runtime.getRuntime().exec(cmd);
								InputStreamReader rd = new InputStreamReader(process.getInputStream());
								BufferedReader input = new BufferedReader(rd);
								// Drains the mv output until the process ends, so the worker does
								// not go on before the move has finished.
								while (input.readLine() != null) {
								}

							} else {
								// Replace the folder
								FileUtils.moveDirectory(new File(oldPath), new File(newPath));
							}
						} else {
							newPath = oldPath;
						}

						// Delete the original data
						Iterator<LocalPackageData> iterator = allLocalPackageList.iterator();
						while (iterator.hasNext()) {
							LocalPackageData data1 = iterator.next();
							if (data1.getUrl().replace("\\", "/").equals(newPath.replace("\\", "/"))
									|| (data1.getName().equals(packageYmlFile.getMainPackageTemplateInfo().getName()) && data1.getOwner().equals(packageYmlFile.getMainPackageTemplateInfo().getOwner()) && data1.getVersion().equals(packageYmlFile.getMainPackageTemplateInfo().getVersion()))) {
								iterator.remove();
								List<PackageTemplateInfo> packageYmlList = data1.getPackageYmlFile().getPackageTemplateInfos();
								if (packageYmlList != null) {
									Set<String> collect = packageYmlList.stream().map(PackageTemplateInfo::getPath).collect(Collectors.toSet());
									templates = templates.stream().filter(m -> !collect.contains(m.getPath())).collect(Collectors.toList());
								}
							}
						}

						Logging.info(Const.resource.getString("Import_Succees") + newPath);
						// Rebases template paths from the temporary folder onto the install
						// folder; with oldPath "/tmp/x" and newPath "/pk/y", "/tmp/x/a.yml"
						// becomes "/pk/y/a.yml". In-place imports keep their paths.
						npkTemplates = npkTemplates.stream().map(m -> {

							String path = m.getPath();

							if (path.replace("\\", "/").startsWith(oldPath.replace("\\", "/")) && !oldPath.replace("\\", "/").equals(newPath.replace("\\", "/"))) {
								m.setPath(path.replace("\\", "/").replace(oldPath.replace("\\", "/"), newPath.replace("\\", "/")));
							}
							return m;
						}).collect(Collectors.toList());

						templates.addAll(npkTemplates);
						dataMap.put("templates", templates);
						// Saves the templates into the cached dataMap, then records the package in
						// the installed list and writes that list to its JSON file.
						ProjectUtils.writeObject(dataMap, Const.RISCVYML_DATA_BATH);

						if (data instanceof CloudPackageData) {
							localPackageData = new LocalPackageData((CloudPackageData) data);
						} else {
							localPackageData = new LocalPackageData(packageYmlFile.getMainPackageTemplateInfo());
						}
						localPackageData.setUrl(newPath);
						localPackageData.setSize(size);
						localPackageData.setPackageYmlFile(packageYmlFile);
						allLocalPackageList.add(localPackageData);
						ProjectUtils.writeFileByJson(allLocalPackageList, Const.LOCAL_JSON_DATA_PATH);
						packageHandler.initData();

						returnMes.addInfo("Installation successful.");

						CloudPackageData localDto = new CloudPackageData();
						if (packageYmlFile != null) {
							localDto.setName(mainTemplateInfo.getName());
							localDto.setVersion(mainTemplateInfo.getVersion());
							localDto.setOwner(mainTemplateInfo.getOwner());
						}
						returnMessageMap.put(localDto, returnMes);
						// Returning here still runs finally, which shows the result dialog and
						// rebuilds the tree.
						return;
					}
					// Maps each archive path to its cloud data. The user's own unpacked package is
					// stored under oldPath with a null value, which the install loop below uses to
					// tell the two apart.
					HashMap<String, CloudPackageData> map = new HashMap<>();
					Set<CloudPackageData> lackCloudPackage = new HashSet<CloudPackageData>();
					Set<LocalPackageData> lackLocalPackage = new HashSet<LocalPackageData>();
					if (importType != 2) {
						Logging.info("----------" + Const.resource.getString("Start_Import") + data);
						if (StringUtils.isBlank(oldPath)) {
							returnMes.addError(Const.resource.getString("Err_Decompression"));
							throw new Exception();
						}

						packageYmlFile = packageHandler.getPackageYmlIndexDtosOfOne(oldPath, returnMes);
						if (packageYmlFile == null) {
							throw new Exception();
						}
						if(importType == 3) {
							packageYmlFile.setIsUser(-1);
						}else {
							packageYmlFile.setIsUser(savePath);
						}
						npkIndexDtos = packageYmlFile.getPackageYmlList();
						map.put(oldPath, null);

						// Gathers every dependency of every descriptor in the package. A
						// dependency without an owner takes its descriptor's owner, or the main
						// package's owner when the descriptor has none.
						Set<Dependencie> dependencies = npkIndexDtos.stream().flatMap(npkIndexDto -> {
							return npkIndexDto.getPackageYmlIndex().getDependencies().stream().map(dependencie -> {
								if (dependencie.getOwner() == null) {
									if (npkIndexDto.getPackageYmlIndex().getOwner() == null && npkIndexDto.getMainPackageYmlIndex() != null) {
										dependencie.setOwner(npkIndexDto.getMainPackageYmlIndex().getPackageYmlIndex().getOwner());
									} else {
										dependencie.setOwner(npkIndexDto.getPackageYmlIndex().getOwner());
									}
								}
								return dependencie;
							});
						}).collect(Collectors.toCollection(LinkedHashSet::new));

						if (dependencies != null) {
							// Groups the dependencies by "name@owner" and then by version. When a
							// group has several versions and one of them is "*", the wildcard
							// entry is dropped; "foo@bar" with "*" and "^1.2.0" keeps only
							// "^1.2.0".
							Map<String, Map<String, Dependencie>> map1 = new HashMap<>();
							for (Dependencie dependencie : dependencies) {
								String key = dependencie.getName() + "@" + dependencie.getOwner();
								Map<String, Dependencie> map2 = new HashMap<>();
								if (map1.containsKey(key)) {
									map1.get(key).put(dependencie.getVersion(), dependencie);
									continue;
								} else {
									map2.put(dependencie.getVersion(), dependencie);
									map1.put(key, map2);
								}
							}

							// a wildcard dependency is dropped when a concrete version is also required
							for (Entry<String, Map<String, Dependencie>> entry : map1.entrySet()) {
								if (entry.getValue().size() > 1) {
									if (entry.getValue().containsKey("*")) {
										dependencies.remove(entry.getValue().get("*"));
									}
								}
							}
						}

						// What the package provides itself: one name, version and owner triple per
						// descriptor, with the owner falling back to the main package's owner like
						// above.
						Set<Dependencie> dependenciesList = npkIndexDtos.stream().map(pkg -> {
							Dependencie dependencie = new Dependencie();
							dependencie.setName(pkg.getPackageYmlIndex().getName());
							if (pkg.getPackageYmlIndex().getName() != null) {
								dependencie.setName(pkg.getPackageYmlIndex().getName());
							}
							if (pkg.getPackageYmlIndex().getVersion() != null) {
								dependencie.setVersion(pkg.getPackageYmlIndex().getVersion());
							}

							if (pkg.getPackageYmlIndex().getOwner() != null) {
								dependencie.setOwner(pkg.getPackageYmlIndex().getOwner());
							} else if (pkg.getMainPackageYmlIndex() != null) {
								dependencie.setOwner(pkg.getMainPackageYmlIndex().getPackageYmlIndex().getOwner());
							}
							return dependencie;
						}).collect(Collectors.toCollection(LinkedHashSet::new));

						// dependencies satisfied by the package itself are not missing
						removeMatched: for (Dependencie itemToRemove : dependenciesList) {
							for (Iterator<Dependencie> iterator = dependencies.iterator(); iterator.hasNext();) {
								Dependencie itemInDependencies = iterator.next();
								if (Objects.equals(itemToRemove.getName(), itemInDependencies.getName()) && Objects.equals(itemToRemove.getOwner(), itemInDependencies.getOwner())) {
									if (("*".equals(itemInDependencies.getVersion())) || Objects.equals(itemToRemove.getVersion(), itemInDependencies.getVersion())) {
										iterator.remove();
										continue removeMatched;
									}
								}
							}
						}

						// The dependencies left over are carried by a placeholder LocalPackageData
						// for the resolver below.
						if (CollectionUtils.isNotEmpty(dependencies)) {
							LocalPackageData localPackageData = new LocalPackageData();
							localPackageData.setPackageYmlFile(packageYmlFile);
							localPackageData.setDependencies(new ArrayList<>(dependencies));
							lackLocalPackage.add(localPackageData);
						}
					} else {
						cData = (CloudPackageData) data;
						if (StringUtils.isNotBlank(cData.getFasturl())) {
							Logging.info("----------" + Const.resource.getString("Start_Import") + cData.getFasturl());
						} else {
							Logging.info("----------" + Const.resource.getString("Start_Import") + cData.getUrl());
						}

						// For a download, the requested package itself is the first entry of the
						// cloud set that the resolver extends.
						lackCloudPackage.add(cData);
					}
					Set<Dependencie> endLackDependencie = new HashSet<Dependencie>();
					// The resolver receives the cloud index, the installed list and both lack
					// sets. The code below reads lackCloudPackage for packages to fetch and
					// endLackDependencie for dependencies that cannot be found.
					packageHandler.getDependencieDownload3(cloudDataList, allLocalPackageList, lackCloudPackage, lackLocalPackage, endLackDependencie);
					CloudPackageData cData2 = cData;
					// The dialog appears only when more than the requested package must be
					// fetched, or a dependency cannot be found. A plain download with nothing
					// extra (set size 1, no missing entries) skips it.
					if ((cData != null && lackCloudPackage.size() > 1) || (cData == null && lackCloudPackage.size() > 0)|| endLackDependencie.size() > 0) {
						display.asyncExec(new Runnable() {
							@Override
							public void run() {
								tipAndGetPackage(lackCloudPackage, cData2, endLackDependencie);
							}
						});

						// wait for the user's choice in the dependency dialog
						for (int i = 0; i < 1000000; i++) {
							if (status == 0) {
								Thread.sleep(10);
							} else {
								if (status == 1) {
									status = 0;
									break;
								} else {
									status = 0;
									return;
								}
							}
						}

					}
					// Each package to fetch gets its own ReturnMessage. Entries without any URL
					// are only warned about, and a cancelled or corrupt download skips to the next
					// package instead of stopping the others.
					for (CloudPackageData cloudPackageData : lackCloudPackage) {
						String url = cloudPackageData.getUrl();
						String fasturl = cloudPackageData.getFasturl();

						ReturnMessage returnMessage = new ReturnMessage();
						returnMessageMap.put(cloudPackageData, returnMessage);
						File zipDir = new File(Const.BASE_ZIP_BATH);
						File existsFile = null;

						if (cloudPackageData != null && StringUtils.isEmpty(url) && StringUtils.isEmpty(fasturl)) {
							returnMessage.addWarning(cloudPackageData.toString() + " url error.");
							continue;
						}

						for (File file : zipDir.listFiles()) {
							if (StringUtils.isNotBlank(cloudPackageData.getMd5()) && file.getName().startsWith(cloudPackageData.getMd5())
									&& ProjectUtils.getMD5(file.getPath()).equals(cloudPackageData.getMd5())) {
								existsFile = file;
								break;
							}
						}
						String select = "";
						String time = "" + System.currentTimeMillis();
						if (existsFile != null) {
							select = existsFile.getPath();
						} else {
							DownloadUtils downloadUtils = new DownloadUtils(fasturl, url, cloudPackageData.getMd5() + time, cloudPackageData.getName());
							downList.add(downloadUtils);
							select = Const.BASE_ZIP_BATH + cloudPackageData.getMd5() + time;
							if (downloadUtils.executeDownLoad()) {
								File file = new File(select);
								if (isCancelDownload) {
									returnMessage.setError(new ArrayList<>());
									returnMessage.setWarning(new ArrayList<>());
									returnMessage.addError("Cancel Download.");
									while (file.exists()) {
										file.delete();
									}
									Logging.info("----------" + Const.resource.getString("Cancel_Import") + cloudPackageData.toString());
									continue;
								}
								String md5 = ProjectUtils.getMD5(select);
								if (StringUtils.isBlank(cloudPackageData.getMd5()) || !cloudPackageData.getMd5().equals(md5)) {
									returnMessage.addError("The file is incomplete or downloading in the background. Please refresh and try again.");
									while (file.exists()) {
										file.delete();
									}
									continue;
								}
							}
						}

						// the reason a download of this package failed; a cached archive was not downloaded
						if (existsFile == null && StringUtils.isNotBlank(DownloadUtils.getErrorInfo())) {
							returnMessage.addError(DownloadUtils.getErrorInfo());
						}

						map.put(select, cloudPackageData);
					}
					// Installs the archives that collected no errors, as type 2. The null-valued
					// entry is the user's own package, installed with the original import type.
					// oldPath is reassigned each time because installNpk reads the field.
					for (Entry<String, CloudPackageData> entry : map.entrySet()) {
						if (entry.getValue() != null) {
							ReturnMessage returnMesOne = returnMessageMap.get(entry.getValue());
							if (CollectionUtils.isEmpty(returnMesOne.getError())) {
								oldPath = ZipUtils.unZip(entry.getKey(), returnMesOne);
								installNpk(2, entry.getValue(), returnMesOne);
							}
						} else {
							PackageYmlIndex packageYmlIndex = packageYmlFile.getMainPackageYmlIndex().getPackageYmlIndex();
							CloudPackageData localDto = new CloudPackageData();
							localDto.setName(packageYmlIndex.getName());
							localDto.setVersion(packageYmlIndex.getVersion());
							localDto.setOwner(packageYmlIndex.getOwner());
							returnMessageMap.put(localDto, returnMes);
							oldPath = entry.getKey();
							installNpk(importType, entry.getValue(), returnMes);
						}
					}
					packageHandler.initData();
				} catch (Exception e1) {
					// On failure the buttons are reset, complete is set to 2, and the temporary
					// folder (types 1 and 2 only) and any chosen install folder are deleted.
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							setStatus(2);
							Logging.sys(e1);
						}
					});
					complete = 2;
					if (importType == 1 || importType == 2) {
						deleteFile(oldPath);
					}
					if (StringUtils.isNotBlank(newPath)) {
						deleteFile(newPath);
					}

				} finally {
					try {
						// A failure before any package was keyed still gets one entry, named after
						// the parsed package when there is one, so its messages are shown.
						if (returnMessageMap.isEmpty() && !returnMes.isNull()) {
							CloudPackageData localDto = new CloudPackageData();
							if (packageYmlFile != null) {
								PackageYmlIndex packageYmlIndex = packageYmlFile.getMainPackageYmlIndex().getPackageYmlIndex();
								localDto.setName(packageYmlIndex.getName());
								localDto.setVersion(packageYmlIndex.getVersion());
								localDto.setOwner(packageYmlIndex.getOwner());
							}
							returnMessageMap.put(localDto, returnMes);
						}
						if (returnMessageMap.size() > 0) {
							// The result dialog is opened only once, listing every package, as
							// soon as one entry has something to show. The worker then waits until
							// the dialog sets status to 1.
							for (Entry<CloudPackageData, ReturnMessage> entry : returnMessageMap.entrySet()) {
								if (entry.getValue() != null && !entry.getValue().isNull()) {
									display.asyncExec(new Runnable() {
										@Override
										public void run() {
											tipWaringAndError(returnMessageMap);
										}
									});
									for (int i = 0; i < 1000000; i++) {
										if (status == 0) {
											Thread.sleep(10);
										} else if (status == 1) {
											status = 0;
											break;
										}
									}
									break;
								}
							}
						}

					} catch (Exception e) {
						Logging.sys(e);
					}
					// Always rebuilds the tree and re-enables the buttons, whether the import
					// succeeded, failed or was cancelled.
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							createTree();
							setStatus(2);
						}
					});
				}
			}
		});
		thread.start();

	}

	private void importIdeProject(String selected) {
		// Closes the manager, then opens the standard external-project import wizard, preselected
		// with the chosen archive file.
		shell.dispose();
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWizardDescriptor descriptor = workbench.getImportWizardRegistry().findWizard("org.eclipse.ui.wizards.import.ExternalProject");
		if (descriptor == null) {
			Logging.sys("找不到ID为org.eclipse.ui.wizards.import.ExternalProject的向导");
			return;
		}

		IWorkbenchWizard wizard = null;
		try {
			wizard = descriptor.createWizard();
		} catch (CoreException e) {
			Logging.sys(e);
			Logging.logError("Exception occurred", e, "");
		}

		IStructuredSelection selection = new StructuredSelection(new File(selected));
		wizard.init(workbench, selection);
		WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
		dialog.create();
		dialog.open();
	}

	/**
	 * Type 1 enters the busy state: bar and Cancel are shown and every action button is disabled.
	 * Any other value restores the idle state. Each caller in this class runs it on the UI thread.
	 */
	private static void setStatus(int type) {
		if (type == 1) {
			progressBar.setVisible(true);
			progressButton.setVisible(true);
			refreshButton.setEnabled(false);
			removeButton.setEnabled(false);
			importButton.setEnabled(false);
			if (!downButton.isDisposed()) {
				downButton.setEnabled(false);
			}
		} else {
			progressBar.setVisible(false);
			progressButton.setVisible(false);
			refreshButton.setEnabled(true);
			removeButton.setEnabled(true);
			importButton.setEnabled(true);
			if (!downButton.isDisposed()) {
				downButton.setEnabled(true);
			}
		}
	}

	/**
	 * Delete file
	 * 
	 * @param path file path
	 */
	public void deleteFile(String path) {
		// Up to 10 attempts, with a garbage collection before each; that can release handles still
		// held by unreachable streams. Failures are logged, not thrown, and a path that does not
		// exist is a no-op.
		File file = new File(path);

		// to remove file
		for (int i = 0; file.exists() && i < 10; i++) {
			System.gc();
			try {
				FileUtils.forceDelete(file);
			} catch (IOException e) {
				Logging.sys(e);
			}
		}
	}

	/**
	 * Create tree
	 */
	public void createTree() {
		// Reloads the cloud and installed lists. On failure it regenerates the data and tries once
		// more, then rebuilds every row from scratch.
		try {
			getPackageDataByJson();
		} catch (Exception e) {
			refreshResources();
			try {
				getPackageDataByJson();
			} catch (Exception e2) {
				Logging.sys(e2);
			}
		}

		TreeItem t[] = tree.getItems();
		if (t != null && t.length > 0) {
			for (TreeItem treeItem : t) {
				treeItem.dispose();
			}
		}

		// Types appear in this fixed order, and createTreeInfo skips any type with neither cloud
		// nor installed entries.
		createTreeInfo("sdk", "Software Development Kit");
		createTreeInfo("ssp", "SoC Support Package");
		createTreeInfo("csp", "Core Support Package");
		createTreeInfo("bsp", "Board Support Package");
		createTreeInfo("app", "Application Package");
		createTreeInfo("osp", "RTOS Support Package");
		createTreeInfo("mwp", "Middle-ware Package");
		createTreeInfo("bdp", "Bundle Package");
		createTreeInfo("tpp", "Template Package");
		createTreeInfo("tool", "Tool Package");

		// Expands the type and owner levels so package names are visible; version rows stay
		// collapsed under their name.
		for (TreeItem treeItem : tree.getItems()) {
			treeItem.setExpanded(true);
			for (TreeItem treeItem2 : treeItem.getItems()) {
				treeItem2.setExpanded(true);
			}
		}
		shell.layout();
	}

	/**
	 * Create a specific subtree
	 * 
	 * @param type     component package type
	 * @param describe component package description
	 */
	public void createTreeInfo(String type, String describe) {
		// Only entries whose type equals the given string are shown; an entry with a null type
		// matches no group.
		List<CloudPackageData> cloudList = cloudDataList.stream().filter(m -> type.equals(m.getType())).collect(Collectors.toList());
		List<LocalPackageData> localList = allLocalPackageList.stream().filter(m -> type.equals(m.getType())).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(cloudList) && CollectionUtils.isEmpty(localList)) {
			return;
		}

		TreeItem l1 = new TreeItem(tree, SWT.NONE);
		l1.setText(describe);
		l1.setImage(getTreeImage("/icons/" + type + ".png"));

		// owner -> name -> version -> package data
		TreeMap<String, TreeMap<String, TreeMap<String, Object>>> map = new TreeMap<String, TreeMap<String, TreeMap<String, Object>>>();
		for (CloudPackageData data : cloudList) {
			map.putIfAbsent(data.getOwner(), new TreeMap<String, TreeMap<String, Object>>());
			TreeMap<String, TreeMap<String, Object>> map1 = map.get(data.getOwner());

			map1.putIfAbsent(data.getName(), new TreeMap<String, Object>());
			TreeMap<String, Object> map2 = map1.get(data.getName());
			map2.put(data.getVersion(), data);
		}
		// Installed entries are added after cloud entries, so an installed version replaces the
		// cloud entry with the same owner, name and version and is shown as installed.
		for (LocalPackageData data : localList) {
			map.putIfAbsent(data.getOwner(), new TreeMap<String, TreeMap<String, Object>>());
			TreeMap<String, TreeMap<String, Object>> map1 = map.get(data.getOwner());

			map1.putIfAbsent(data.getName(), new TreeMap<String, Object>());
			TreeMap<String, Object> map2 = map1.get(data.getName());
			map2.put(data.getVersion(), data);
		}

		for (Entry<String, TreeMap<String, TreeMap<String, Object>>> entry1 : map.entrySet()) {
			String owner = entry1.getKey();
			TreeItem ownerTree = new TreeItem(l1, SWT.NONE);
			ownerTree.setImage(getTreeImage("/icons/owner.png"));
			ownerTree.setText(owner);

			for (Entry<String, TreeMap<String, Object>> entry2 : entry1.getValue().entrySet()) {
				String name = entry2.getKey();
				TreeItem nameTree = new TreeItem(ownerTree, SWT.NONE);
				nameTree.setImage(getTreeImage("/icons/name.png"));
				nameTree.setText(name);

				for (Entry<String, Object> entry3 : entry2.getValue().entrySet()) {
					String version = entry3.getKey();
					Object data = entry3.getValue();
					TreeItem versionTree = new TreeItem(nameTree, SWT.NONE);
					versionTree.setImage(getTreeImage("/icons/version.png"));

					if (data instanceof LocalPackageData) {
						LocalPackageData l = (LocalPackageData) data;
						String png = "/icons/installed.png";
						// isUser 1 shows the global label; 0 and -1 (registered in place) both
						// show the user label.
						String status = Const.resource.getString("Install") + "(User)";
						String ideVersion = "";

						if (CollectionUtils.isNotEmpty(l.getIde_version())) {
							ideVersion = String.join(" | ", l.getIde_version());
						}

						if (l.getPackageYmlFile().getIsUser()==1) {
							status = Const.resource.getString("Install") + "(Global)";
						}
						// A package with broken files gets the yellow status icon instead of the
						// installed one.
						if (l.getPackageYmlFile().getBrokenFileNum() > 0) {
							png = "/icons/yellow.png";
						}

						// The text order follows the columns; the version goes in the Name column
						// because owner and name are the parent rows.
						versionTree.setText(new String[] { version, l.getSize(), status, owner, l.getDescription(), l.getHomepage(), l.getLicense(), ideVersion });
						versionTree.setImage(2, getTreeImage(png));
						versionTree.setData(l);
					} else if (data instanceof CloudPackageData) {
						CloudPackageData c = (CloudPackageData) data;
						String ideVersion = "";
						if (CollectionUtils.isNotEmpty(c.getIde_version())) {
							ideVersion = String.join(" | ", c.getIde_version());
						}

						versionTree.setText(new String[] { version, c.getSize(), Const.resource.getString("No_Install"), owner, c.getDescription(), c.getHomepage(),
								c.getLicense(), ideVersion });
						versionTree.setImage(2, getTreeImage("/icons/noinstalled.png"));
						versionTree.setData(c);
					}

					// Homepage text is blue because clicking that column opens the page for cloud
					// rows.
					versionTree.setForeground(5, getDisplay().getSystemColor(SWT.COLOR_BLUE));
				}
			}
		}
		sortItem(l1);
	}

	/**
	 * One Image per icon path, created on first use and shared by all rows; the shell's dispose
	 * listener releases them all.
	 */
	private Image getTreeImage(String path) {
		return treeImages.computeIfAbsent(path, p -> new Image(getDisplay(), this.getClass().getResourceAsStream(p)));
	}

	/**
	 * Sort the version items under each package name from newest to oldest
	 * 
	 * @param item type item of the tree
	 */
	public void sortItem(TreeItem item) {

		// Handles only name rows with two or more versions. Text, data, the column 2 image and the
		// column 5 color are copied out, sorted and written back row by row, while check states
		// stay with their row positions.
		for (TreeItem ownerItem : item.getItems()) {
			for (TreeItem nameItem : ownerItem.getItems()) {
				TreeItem[] versionItems = nameItem.getItems();
				if (versionItems == null || versionItems.length < 2) {
					continue;
				}
				List<TreeItem> itemList = Arrays.asList(versionItems);
				List<TreeItemDto> list = new ArrayList<>();
				itemList.stream().forEach(m -> {
					TreeItemDto treeItemDto = new TreeItemDto();
					treeItemDto.setVersion(new Semver(m.getText(0), SemverType.NPM));
					treeItemDto.setData(m.getData());

					List<String> textList = new ArrayList<>();
					for (int i = 0; i < 10; i++) {
						textList.add(m.getText(i));
					}

					treeItemDto.setText(textList);
					treeItemDto.setColor(m.getForeground(5));
					treeItemDto.setImage(m.getImage(2));
					list.add(treeItemDto);
				});

				// Sorts newest first by NPM semantic version, not by text, so "1.2.0", "2.0.0" and
				// "1.10.0" become 2.0.0, 1.10.0, 1.2.0.
				List<TreeItemDto> nlist = list.stream().sorted((m, n) -> {
					if (m.getVersion().isGreaterThan(n.getVersion())) {
						return -1;
					} else {
						return 1;
					}
				}).collect(Collectors.toList());

				for (int i = 0; i < nlist.size(); i++) {
					TreeItemDto dto = nlist.get(i);
					TreeItem versionTree = nameItem.getItem(i);
					versionTree.setData(dto.getData());
					for (int j = 0; j < dto.getText().size(); j++) {
						versionTree.setText(j, dto.getText().get(j));
					}
					versionTree.setImage(2, dto.getImage());
					versionTree.setForeground(5, dto.getColor());
				}
			}
		}
	}

	/**
	 * Refresh all component package file data
	 */
	@SuppressWarnings("unchecked")
	public void refreshResources() {
		// Regenerates the cache with initData, then reads the four lists back. A null read keeps
		// the previous dataMap, and any exception is only logged.
		try {
			packageHandler.initData();
			Object object = ProjectUtils.readObject();
			if (object != null) {
				dataMap = (Map<String, Object>) object;
			}
			allLocalPackageList = (List<LocalPackageData>) dataMap.get("allLocalPackageList");
			allList = (List<PackageYmlIndexDto>) dataMap.get("allList");
			templates = (List<PackageTemplateInfo>) dataMap.get("templates");
			tools = (List<PackageYmlIndexDto>) dataMap.get("tools");

		} catch (Exception e) {
			Logging.sys(e);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	public void functionController() {
		// With refresh/download disabled, the cloud index file is deleted so no cloud rows can
		// appear.
		if (!("true".equals(Const.resource.getString("Support_Refresh_Download")))) {
			File file = new File(Const.JSON_DATA_PATH);
			if (file.exists()) {
				deleteFile(Const.JSON_DATA_PATH);
			}
		}

		// With templates disabled, tpp entries are removed from the cloud list and the file is
		// rewritten. cloudDataList is static, so this only takes effect when an earlier window
		// already loaded it.
		if (!("true".equals(Const.resource.getString("Support_Template")))) {
			File file = new File(Const.JSON_DATA_PATH);
			if (file.exists() && CollectionUtils.isNotEmpty(cloudDataList)) {
				cloudDataList.removeIf(m -> "tpp".equals(m.getType()));
				try {
					ProjectUtils.writeFileByJson(cloudDataList, Const.JSON_DATA_PATH);
				} catch (IOException e) {
					Logging.sys(e);
				}
			}
		}
	}

	public void getPackageDataByJson() {
		// The cloud list is rebuilt only when refresh/download is supported, and only entries for
		// the current OS are kept. Otherwise it keeps its previous contents.
		if ("true".equals(Const.resource.getString("Support_Refresh_Download"))) {
			List<CloudPackageData> cloudDatas = PackageUtils.readFile(Const.JSON_DATA_PATH, CloudPackageData.class);
			cloudDataList.clear();
			if (CollectionUtils.isNotEmpty(cloudDatas)) {
				for (CloudPackageData cloudData : cloudDatas) {
					if (ProjectUtils.isSameOs(cloudData.getOs())) {
						cloudDataList.add(cloudData);
					}
				}
			}
		}

		// A missing or unreadable local file yields an empty list, so later streams and iterators
		// never see null.
		allLocalPackageList = PackageUtils.readFile(Const.LOCAL_JSON_DATA_PATH, LocalPackageData.class);
		if (allLocalPackageList == null) {
			allLocalPackageList = new ArrayList<LocalPackageData>();
		}
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		try {
			setImage(new Image(getDisplay(), this.getClass().getResourceAsStream("/icons/sdkmanage.png")));
			URI uri = Platform.getInstallLocation().getURL().toURI();
			File file0 = new File(uri);
			String ver = "0.0";
			if (file0.exists() && file0.isDirectory()) {
				// The version shown in the title comes from a file in the install folder named
				// "Ver.<version>.txt"; "Ver.2.1.0.txt" gives "2.1.0", and without such a file it
				// stays "0.0".
				for (File f : file0.listFiles()) {
					if (f.getName().startsWith("Ver.")) {
						ver = f.getName().substring(4).replace(".txt", "");
						break;
					}
				}
			}

			setText(Const.resource.getString("Package_Management") + ver);
			setSize(900, 600);

			ProjectUtils.centerByParentShell(shell);
		} catch (Exception e) {
			Logging.sys(e);
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Copies the row's check state to every descendant and clears their gray state, recursing
	 * through all levels. A row that is checked and grayed at once is left alone.
	 */
	public void click(TreeItem item) {
		if (item.getChecked() && item.getGrayed()) {
			return;
		}

		item.setGrayed(false);
		if (item.getItemCount() > 0) {
			for (TreeItem item2 : item.getItems()) {
				item2.setChecked(item.getChecked());
				item2.setGrayed(false);
				if (item2.getItemCount() > 0) {
					click(item2);
				}
			}
		} else {
			return;
		}

	}

	/**
	 * Recomputes each ancestor up to the root. All children fully checked makes the parent
	 * checked; none checked makes it unchecked; anything else makes it checked and grayed, as with
	 * 2 checked children out of 3.
	 */
	public void click2(TreeItem item) {
		TreeItem parentItem = item.getParentItem();
		if (parentItem == null) {
			return;
		}
		// A partly checked child makes the parent partly checked without counting its siblings.
		if (item.getChecked() && item.getGrayed()) {
			parentItem.setChecked(true);
			parentItem.setGrayed(true);
		} else {

			int count1 = 0;
			int count2 = 0;
			for (TreeItem item2 : parentItem.getItems()) {
				if (item2.getChecked() && !item2.getGrayed()) {
					count1++;
				} else if (item2.getChecked() && item2.getGrayed()) {
					count2++;
				}
			}

			if (count1 == parentItem.getItemCount()) {
				parentItem.setChecked(true);
				parentItem.setGrayed(false);
			} else if (count1 == 0 && count2 == 0) {
				parentItem.setChecked(false);
				parentItem.setGrayed(false);
			} else {
				parentItem.setChecked(true);
				parentItem.setGrayed(true);
			}

		}
		click2(parentItem);
	}

	/**
	 * Install service package
	 * 
	 * @param importType       mode
	 * @param cloudPackageData data
	 * @param returnMessage    collected messages
	 * @throws Exception Abnormal
	 */
	public void installNpk(int importType, CloudPackageData cloudPackageData, ReturnMessage returnMessage) throws Exception {

		LocalPackageData localPackageData = null;
		PackageYmlFile packageYmlFile = null;

		// oldPath must already hold the unpacked package. Every early return leaves its reason in
		// returnMessage and installs nothing.
		if (StringUtils.isBlank(oldPath)) {
			returnMessage.addError(Const.resource.getString("Err_Decompression"));
			return;
		}
		String size = ProjectUtils.getDirSize(oldPath);
		List<PackageYmlIndexDto> npkIndexDtos = null;
		packageYmlFile = packageHandler.getPackageYmlIndexDtosOfOne(oldPath, returnMessage);
		if (packageYmlFile == null) {
			if (cloudPackageData == null) {
				returnMessage.addError("The package is illegal.");
			} else {
				returnMessage.addError(cloudPackageData.toString() + " import failed.");
			}
			return;
		}
		PackageYmlIndex mainNpk = packageYmlFile.getMainPackageYmlIndex().getPackageYmlIndex();
		
		if(importType == 3) {
			packageYmlFile.setIsUser(-1);
		}else {
			packageYmlFile.setIsUser(savePath);
		}
		
		npkIndexDtos = packageYmlFile.getPackageYmlList();
		// checkPackage validates the structure and, except for type 3, sets newPath to the install
		// folder; any error stops the install.
		returnMessage = checkPackage(npkIndexDtos, importType, returnMessage);
		if (returnMessage.getError().size() > 0) {
			return;
		}

		if (importType!=3) {
			File newFile = new File(newPath);
			if (newFile.exists()) {

				if (!size.equals("0B")) {
					// Same overwrite handshake as the template branch: the answer is in complete
					// before the loop runs, No returns early and Yes deletes the old install.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageBox dialog = new MessageBox(shell, SWT.NO | SWT.YES);
							dialog.setText(Const.resource.getString("Tips"));
							dialog.setMessage(
									mainNpk.getName() + " @" + mainNpk.getOwner() + " @" + mainNpk.getVersion() + " already exists. Installing will overwrite existing files. Do you want to continue?");
							if (dialog.open() != SWT.YES) {

								if (importType!=3) {
									deleteFile(oldPath);
								}
								setStatus(2);
								complete = 2;
							} else {
								complete = 1;
							}
						}
					});

					int i = 0;
					for (; i < 1000000; i++) {
						if (complete == 0) {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								Logging.logError("Exception occurred", e, "");
							}
						} else {
							break;
						}
					}

					// only act on the answer when the wait did not time out
					if (i < 1000000) {
						if (complete != 1) {
							complete = 0;
							return;
						}
						complete = 0;
						System.gc();

						if (importType!=3) {
							deleteFile(newPath);
						}
					}
				} else {
					deleteFile(newPath);
				}
			}

			// On Linux the content is moved with mkdir -p and mv, and the command's output lines
			// are logged. Elsewhere FileUtils.moveDirectory needs the target to be absent, which
			// the deletion above ensures.
			if (System.getProperty("os.name").toLowerCase().contains("lin")) {
				if (!(new File(newPath).exists())) {
					String cmd[] = { "mkdir", "-p", newPath };
					// waited for: mv below moves into the folder only once it is there
					Runtime.getRuntime().exec(cmd).waitFor();
				}
				String linOldPath = oldPath;
				if (new File(linOldPath).listFiles().length == 1) {
					linOldPath = new File(linOldPath).listFiles()[0].getPath();
				}
				String cmd[] = { "mv", linOldPath, newPath };
				Process process1 = Runtime.getRuntime().exec(cmd);
				InputStreamReader rd = new InputStreamReader(process1.getInputStream());
				BufferedReader input = new BufferedReader(rd);
				String line;
				while ((line = input.readLine()) != null) {
					Logging.info(line);
				}
			} else {
				FileUtils.moveDirectory(new File(oldPath), new File(newPath));
			}
		} else {
			newPath = oldPath;
		}

		// Delete the original data
		Iterator<LocalPackageData> iterator = allLocalPackageList.iterator();
		while (iterator.hasNext()) {
			LocalPackageData data = iterator.next();
			if (data.getUrl().replace("\\", "/").equals(newPath.replace("\\", "/")) || (data.getName().equals(mainNpk.getName()) && data.getOwner().equals(mainNpk.getOwner()) && data.getVersion().equals(mainNpk.getVersion()))) {
				iterator.remove();
				List<PackageYmlIndexDto> packageYmlList = data.getPackageYmlFile().getPackageYmlList();

				if (packageYmlList != null) {
					Set<String> collect = packageYmlList.stream().map(PackageYmlIndexDto::getPath).collect(Collectors.toSet());
					allList = allList.stream().filter(m -> !collect.contains(m.getPath())).collect(Collectors.toList());
				}
			}
		}

		Logging.info(Const.resource.getString("Import_Succees") + newPath);
		npkIndexDtos = npkIndexDtos.stream().map(m -> {

			String path = m.getPath();

			if (path.replace("\\", "/").startsWith(oldPath.replace("\\", "/")) && !oldPath.replace("\\", "/").equals(newPath.replace("\\", "/"))) {
				// Rebases the first occurrence of oldPath onto newPath. Pattern.quote and
				// Matcher.quoteReplacement make the regex treat both paths literally, so
				// "/tmp/x(1)/a.yml" becomes "/pk/y/a.yml" when oldPath is "/tmp/x(1)".
				m.setPath(path.replace("\\", "/").replaceFirst(Pattern.quote(oldPath.replace("\\", "/")), Matcher.quoteReplacement(newPath.replace("\\", "/"))));
			}
			return m;
		}).collect(Collectors.toList());

		allList.addAll(npkIndexDtos);
		dataMap.put("allList", allList);

		// A tool package also registers its environment variables, and the tool list is recomputed
		// from allList.
		if (newPath.contains(Const.BASE_INSTALL_TOOL_BATH)) {
			VariablesHandler.setVariables(newPath);
			tools = allList.stream().filter(m -> "tool".equals(m.getPackageYmlIndex().getType())).collect(Collectors.toList());
			dataMap.put("tools", tools);
		}

		if (cloudPackageData != null) {
			localPackageData = new LocalPackageData(cloudPackageData);
		} else {
			localPackageData = new LocalPackageData(packageYmlFile.getMainPackageYmlIndex());
		}
		localPackageData.setUrl(newPath);
		localPackageData.setSize(size);
		localPackageData.setPackageYmlFile(packageYmlFile);
		allLocalPackageList.add(localPackageData);

		ProjectUtils.writeFileByJson(allLocalPackageList, Const.LOCAL_JSON_DATA_PATH);
		returnMessage.addInfo("Installation successful.");
	}

	/**
	 * @param npkIndexDtos  npkIndexDtos
	 * @param importType    Operating modes
	 * @param returnMessage returnMessage
	 * @return returnMessage
	 * @throws Exception
	 */
	public ReturnMessage checkPackage(List<PackageYmlIndexDto> npkIndexDtos, int importType, ReturnMessage returnMessage) throws Exception {

		// Works on a copy, so a null input counts as an empty package. Errors are added to
		// returnMessage and the same object is returned.
		List<PackageYmlIndexDto> newYmlList = new ArrayList<PackageYmlIndexDto>();
		if (npkIndexDtos != null) {
			newYmlList.addAll(npkIndexDtos);
		}

		ml: for (PackageYmlIndexDto p : newYmlList) {
			List<BuildTools> buildconfig = p.getPackageYmlIndex().getBuildconfig();

			if (CollectionUtils.isNotEmpty(buildconfig)) {
				// Adds one warning, at most, when any build configuration uses this particular
				// cross-compiler prefix; break ml stops the scan after the first hit.
				for (BuildTools buildTools : buildconfig) {
					if (StringUtils.isNotEmpty(buildTools.getCross_prefix()) && buildTools.getCross_prefix().equals("riscv-nuclei-elf-")) {
						returnMessage.addWarning("The gcc10 used in this component package does not match the IDE and needs to be upgraded and updated to function properly. Please click on " + Const.resource.getString("PackagePage_Tip_Url_Name") + " below for specific content. The link has been copied to the clipboard.");
						break ml;
					}
				}

			}
		}

		if (CollectionUtils.isEmpty(newYmlList)) {
			returnMessage.addError(Const.resource.getString("Tip_Import_Err"));
			return returnMessage;
		}

		// The main descriptor is the first one without a main reference; if every entry has one,
		// get() throws NoSuchElementException.
		PackageYmlIndexDto packageYmlIndexDto = newYmlList.stream().filter(m -> m.getMainPackageYmlIndex() == null).findFirst().get();
		if ("tool".equals(packageYmlIndexDto.getPackageYmlIndex().getType())) {
			if (!ProjectUtils.isSameOs(packageYmlIndexDto.getPackageYmlIndex().getOs())) {
				returnMessage.addError("This component package does not support running in this system.");
				return returnMessage;
			}
		} else {
			// An SDK needs at least one ssp, bsp and app, and at least one bsp must depend on an
			// ssp by name and owner with a range its version satisfies; ssp "soc" 1.2.0 satisfies
			// a bsp dependency "soc ^1.0.0".
			if ("sdk".equals(packageYmlIndexDto.getPackageYmlIndex().getType())) {
				List<PackageYmlIndexDto> list1 = newYmlList.stream().filter(m -> "ssp".equals(m.getPackageYmlIndex().getType())).collect(Collectors.toList());
				List<PackageYmlIndexDto> list2 = newYmlList.stream().filter(m -> "bsp".equals(m.getPackageYmlIndex().getType())).collect(Collectors.toList());
				List<PackageYmlIndexDto> list3 = newYmlList.stream().filter(m -> "app".equals(m.getPackageYmlIndex().getType())).collect(Collectors.toList());
				if (CollectionUtils.isEmpty(list1) || CollectionUtils.isEmpty(list2) || CollectionUtils.isEmpty(list3)) {
					returnMessage.addError("At least one " + Const.resource.getString("Yml_Package_Name") + " of ssp,bsp and app type exists in the SDK package.");
					return returnMessage;
				}

				Boolean boo = false;
				for (PackageYmlIndexDto ssp : list1) {
					for (PackageYmlIndexDto bsp : list2) {
						for (Dependencie d : bsp.getPackageYmlIndex().getDependencies()) {
							String sspOwner = ssp.getPackageYmlIndex().getOwner();
							String dOwner = d.getOwner();
							if (d.getName().equals(ssp.getPackageYmlIndex().getName()) && sspOwner.equals(dOwner)) {
								Semver semStrict = new Semver(ssp.getPackageYmlIndex().getVersion(), SemverType.NPM);
								if (semStrict.satisfies(d.getVersion())) {
									boo = true;
								}
							}
						}
					}
				}
				if (!boo) {
					returnMessage.addError("The sdk package must contain at least one ssp and bsp files that depend on the ssp.");
					return returnMessage;
				}
			} else if ("bdp".equals(packageYmlIndexDto.getPackageYmlIndex().getType())) {
				// A bundle may hold only bdp and app descriptors, and at least two apps; a bdp
				// with one app fails.
				int count = 0;
				Boolean ver = true;
				for (PackageYmlIndexDto yml : newYmlList) {
					if ("app".equals(yml.getPackageYmlIndex().getType())) {
						count++;
					} else if (!"bdp".equals(yml.getPackageYmlIndex().getType())) {
						ver = false;
					}
				}
				if (!ver || count < 2) {
					returnMessage.addError(Const.resource.getString("Tip_Bdp_Contain"));
					return returnMessage;
				}
			} else {
				// Every other descriptor (by a name other than the main one) must depend on the
				// main package by name and owner, with a blank version or a range that the main
				// version satisfies. Main "core" 2.0.0 passes ">=1.0.0" but fails "~1.4.0".
				for (PackageYmlIndexDto ymlDto : newYmlList) {
					if (ymlDto.getPackageYmlIndex().getName().equals(packageYmlIndexDto.getPackageYmlIndex().getName())) {
						continue;
					}

					Boolean boo1 = false;

					for (Dependencie d : ymlDto.getPackageYmlIndex().getDependencies()) {
						String owner = packageYmlIndexDto.getPackageYmlIndex().getOwner();
						String dOwner = d.getOwner();
						if (d.getName().equals(packageYmlIndexDto.getPackageYmlIndex().getName()) && owner.equals(dOwner)) {
							Semver semStrict = new Semver(packageYmlIndexDto.getPackageYmlIndex().getVersion(), SemverType.NPM);
							if (StringUtils.isBlank(d.getVersion()) || semStrict.satisfies(d.getVersion())) {
								boo1 = true;
								break;
							}
						}
					}
					if (!boo1) {
						returnMessage.addError("The " + Const.resource.getString("Yml_Package_Name") + " contained in a package of non SDK type must explicitly depend on the package.");
						return returnMessage;
					}
				}
			}
		}
		// Type 3 installs in place, so the target is the source folder and no install path is
		// built.
		if (importType == 3) {
			newPath = oldPath;
			return returnMessage;
		}

		String type = "";
		// Picks the type subfolder; a type not listed here leaves it empty, so the name folder
		// sits right under the owner.
		switch (packageYmlIndexDto.getPackageYmlIndex().getType()) {
		case "sdk":
			type = Const.BASE_INSTALL_SDK_BATH;
			break;
		case "ssp":
			type = Const.BASE_INSTALL_SSP_BATH;
			break;
		case "csp":
			type = Const.BASE_INSTALL_CSP_BATH;
			break;
		case "bsp":
			type = Const.BASE_INSTALL_BSP_BATH;
			break;
		case "app":
			type = Const.BASE_INSTALL_APP_BATH;
			break;
		case "osp":
			type = Const.BASE_INSTALL_OSP_BATH;
			break;
		case "mwp":
			type = Const.BASE_INSTALL_MWP_BATH;
			break;
		case "tool":
			type = Const.BASE_INSTALL_TOOL_BATH;
			break;
		case "bdp":
			type = Const.BASE_INSTALL_BDP_BATH;
			break;
		}

		String fix = savePath == 0 ? Const.UserPath : Const.GlobalPath;
		File f = new File(fix);
		if (!f.canWrite()) {
			returnMessage.addError(fix + " No write permission,Please reset the relevant path!");
			return returnMessage;
		}

		// Layout: root, BASE_INSTALL_BATH, owner, type folder, name, then version, each followed
		// by a separator; isInsideFolder then rejects names that escape the base.
		String installPath = fix + Const.BASE_INSTALL_BATH + packageYmlIndexDto.getPackageYmlIndex().getOwner() + Const.SEPARATOR + type + packageYmlIndexDto.getPackageYmlIndex().getName() + Const.SEPARATOR + packageYmlIndexDto.getPackageYmlIndex().getVersion()+Const.SEPARATOR;
		if (!isInsideFolder(fix + Const.BASE_INSTALL_BATH, installPath)) {
			returnMessage.addError("The package name, owner or version is not a valid folder name.");
			return returnMessage;
		}
		newPath = installPath;
		return returnMessage;
	}

	/**
	 * Both paths are made absolute and normalized, and the target must lie strictly below the
	 * base. With base "/p", the path "/p/../x" normalizes to "/x" and "/p" equals the base, so
	 * both give false, as does a path string that cannot be parsed.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			Path basePath = Paths.get(base).toAbsolutePath().normalize();
			Path target = Paths.get(path).toAbsolutePath().normalize();
			return target.startsWith(basePath) && !target.equals(basePath);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Modal dialog for missing dependencies. Downloadable packages start checked, except the one
	 * being downloaded, which is not listed. Dependencies that cannot be found are shown in red
	 * and cannot stay checked.
	 */
	public void tipAndGetPackage(Set<CloudPackageData> lackPackage, CloudPackageData cData, Set<Dependencie> lackDependencie) {
		Shell shell = new Shell(SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Select the dependent component package");
		shell.setSize(620, 340);

		// Create the form layout for the shell
		FormLayout formLayout = new FormLayout();
		shell.setLayout(formLayout);

		// Create the label
		Label infoLabel = new Label(shell, SWT.WRAP);
		infoLabel.setText("Please select the component packages that are required for installing and using this component package."
				+ "  Red marks indicate that the component package is missing and needs to be imported manually.");
		FormData labelFormData = new FormData();
		labelFormData.top = new FormAttachment(0, 10);
		labelFormData.left = new FormAttachment(0, 10);
		labelFormData.right = new FormAttachment(100, -10);
		infoLabel.setLayoutData(labelFormData);

		Tree tree = new Tree(shell, SWT.CHECK | SWT.BORDER);
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		TreeColumn trclmnNewColumn = new TreeColumn(tree, SWT.CENTER);
		trclmnNewColumn.setWidth(200);
		trclmnNewColumn.setText("Name");

		TreeColumn trclmnNewColumn_3 = new TreeColumn(tree, SWT.CENTER);
		trclmnNewColumn_3.setWidth(120);
		trclmnNewColumn_3.setText("Owner");

		TreeColumn trclmnNewColumn_2 = new TreeColumn(tree, SWT.CENTER);
		trclmnNewColumn_2.setWidth(120);
		trclmnNewColumn_2.setText("Version");

		TreeColumn trclmnNewColumn_4 = new TreeColumn(tree, SWT.CENTER);
		trclmnNewColumn_4.setWidth(120);
		trclmnNewColumn_4.setText("Status");

		for (CloudPackageData cloudPackageData : lackPackage) {

			if (cData != null && (cloudPackageData.getName().equals(cData.getName()) && cloudPackageData.getOwner().equals(cData.getOwner()) && cloudPackageData.getVersion().equals(cData.getVersion()))) {
				continue;
			}

			TreeItem item = new TreeItem(tree, SWT.NONE);
			item.setText(new String[] { cloudPackageData.getName(), cloudPackageData.getOwner(), cloudPackageData.getVersion(), "Downloadable" });
			item.setChecked(true);
			item.setData(cloudPackageData);
		}

		for (Dependencie dependencie : lackDependencie) {
			TreeItem item = new TreeItem(tree, SWT.NONE);
			item.setText(new String[] { dependencie.getName(), dependencie.getOwner(), dependencie.getVersion(), "Non-existent" });
			item.setForeground(new Color(getDisplay(), 255, 0, 0));
		}

		FormData treeFormData = new FormData();
		treeFormData.top = new FormAttachment(infoLabel, 10);
		treeFormData.bottom = new FormAttachment(100, -50);
		treeFormData.left = new FormAttachment(0, 20);
		treeFormData.right = new FormAttachment(100, -20);
		tree.setLayoutData(treeFormData);

		Button button1 = new Button(shell, SWT.NONE);
		button1.setText("OK");
		FormData buttonFormData1 = new FormData();
		buttonFormData1.top = new FormAttachment(100, -40);
		buttonFormData1.bottom = new FormAttachment(100, -10);
		buttonFormData1.left = new FormAttachment(0, 120);
		buttonFormData1.right = new FormAttachment(0, 200);
		button1.setLayoutData(buttonFormData1);

		Button button2 = new Button(shell, SWT.NONE);
		button2.setText("Cancel");
		FormData buttonFormData2 = new FormData();
		buttonFormData2.top = new FormAttachment(100, -40);
		buttonFormData2.bottom = new FormAttachment(100, -10);
		buttonFormData2.left = new FormAttachment(100, -200);
		buttonFormData2.right = new FormAttachment(100, -120);
		button2.setLayoutData(buttonFormData2);
		ProjectUtils.centerByParentShell(shell);

		button1.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				// OK rebuilds lackPackage in place, which is the set the worker reads: the
				// requested package first, then every checked row. status 1 lets the worker go on.
				lackPackage.clear();
				if (cData != null) {
					lackPackage.add(cData);
				}
				for (TreeItem item : tree.getItems()) {
					if (item.getChecked()) {
						lackPackage.add((CloudPackageData) item.getData());
					}
				}
				status = 1;
				// dispose, unlike close, does not raise shellClosed, so status stays 1 here
				// instead of being turned into a cancel.
				shell.dispose();
			}

			@Override
			public void mouseDown(MouseEvent e) {

			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});

		button2.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Closing goes through shellClosed, which resets the buttons and sets status 2 so
				// the waiting worker ends the import.
				shell.close();
			}

			@Override
			public void mouseDown(MouseEvent e) {

			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});

		tree.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				TreeItem ti = (TreeItem) e.item;
				// Rows marked Non-existent are unchecked again right after any click, so they
				// never reach lackPackage.
				if ("Non-existent".equals(ti.getText(3))) {
					ti.setChecked(false);
					ti.setGrayed(false);
				}

			}
		});

		// Closing the window cancels the import
		shell.addShellListener(new ShellListener() {
			@Override
			public void shellIconified(ShellEvent e) {
			}

			@Override
			public void shellDeiconified(ShellEvent e) {
			}

			@Override
			public void shellDeactivated(ShellEvent e) {
			}

			@Override
			public void shellClosed(ShellEvent e) {
				setStatus(2);
				status = 2;
			}

			@Override
			public void shellActivated(ShellEvent e) {
			}
		});

		// Open the shell
		shell.open();
	}

	/**
	 * Modal result dialog. The label names every package that has errors, and the table lists
	 * warnings, then errors, then infos for each package.
	 */
	public void tipWaringAndError(Map<CloudPackageData, ReturnMessage> returnMessageMap) {

		Shell shell = new Shell(SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Installation Tips");
		shell.setSize(820, 340);

		// Create the form layout for the shell
		FormLayout formLayout = new FormLayout();
		shell.setLayout(formLayout);

		// Create the label
		Label infoLabel = new Label(shell, SWT.WRAP);
		infoLabel.setText("  Installed successfully.");
		ArrayList<String> list = new ArrayList<String>();
		for (Map.Entry<CloudPackageData, ReturnMessage> entry : returnMessageMap.entrySet()) {
			if (entry.getValue().getError().size() > 0) {
				list.add(entry.getKey().getName());
			}
		}
		if (list.size() > 0) {
			infoLabel.setText("  " + StringUtils.join(list, ",") + "  installation failed.\n  Please refer to the following information for details or troubleshooting guidance.");
		}

		FormData labelFormData = new FormData();
		labelFormData.top = new FormAttachment(0, 10);
		labelFormData.left = new FormAttachment(0, 10);
		labelFormData.right = new FormAttachment(100, -10);
		infoLabel.setLayoutData(labelFormData);

		Table table = new Table(shell, SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		FormData treeFormData = new FormData();
		treeFormData.top = new FormAttachment(infoLabel, 10);
		treeFormData.bottom = new FormAttachment(100, -50);
		treeFormData.left = new FormAttachment(0, 20);
		treeFormData.right = new FormAttachment(100, -20);
		table.setLayoutData(treeFormData);

		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setWidth(500);
		column.setText("Description");

		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setWidth(500);
		column2.setText("Resource");

		for (Map.Entry<CloudPackageData, ReturnMessage> entry : returnMessageMap.entrySet()) {
			CloudPackageData cData = entry.getKey();
			// Rows are tagged "name@owner@version", or left blank when the key has no name.
			String resource = cData.getName() + "@" + cData.getOwner() + "@" + cData.getVersion();
			if (cData.getName() == null) {
				resource = "";
			}
			ReturnMessage message = entry.getValue();
			for (String warning : message.getWarning()) {
				TableItem tableItem = new TableItem(table, SWT.NONE);
				tableItem.setText(new String[] { warning, resource });
				tableItem.setImage(ProjectUtils.imageZoom(Display.getDefault().getSystemImage(SWT.ICON_WARNING)));
			}

			for (String error : message.getError()) {
				TableItem tableItem = new TableItem(table, SWT.NONE);
				tableItem.setText(new String[] { error, resource });
				tableItem.setImage(ProjectUtils.imageZoom(Display.getDefault().getSystemImage(SWT.ICON_ERROR)));
			}

			for (String info : message.getInfo()) {
				TableItem tableItem = new TableItem(table, SWT.NONE);
				tableItem.setText(new String[] { info, resource });
				tableItem.setImage(ProjectUtils.imageZoom(Display.getDefault().getSystemImage(SWT.ICON_INFORMATION)));
			}
		}

		Button button1 = new Button(shell, SWT.NONE);
		button1.setText("OK");
		FormData buttonFormData1 = new FormData();
		buttonFormData1.top = new FormAttachment(100, -40);
		buttonFormData1.bottom = new FormAttachment(100, -10);
		buttonFormData1.left = new FormAttachment(100, -200);
		buttonFormData1.right = new FormAttachment(100, -100);
		button1.setLayoutData(buttonFormData1);

		button1.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// The worker waits for status 1 after opening this dialog, so OK and a window
				// close both set it.
				status = 1;
				shell.dispose();
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		// Closing the window releases the waiting import thread
		shell.addShellListener(new ShellListener() {
			@Override
			public void shellIconified(ShellEvent e) {
			}

			@Override
			public void shellDeiconified(ShellEvent e) {
			}

			@Override
			public void shellDeactivated(ShellEvent e) {
			}

			@Override
			public void shellClosed(ShellEvent e) {
				status = 1;
			}

			@Override
			public void shellActivated(ShellEvent e) {
			}
		});
		ProjectUtils.centerByParentShell(shell);
		// Open the shell
		shell.open();
	}
}
