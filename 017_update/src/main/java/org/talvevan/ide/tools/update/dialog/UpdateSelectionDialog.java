/*
 * Offers the plugin and component updates that IdeUpdate.checkComponentUpdate found, one checked
 * row per name with a combo of its versions (newest first). Install downloads each chosen archive
 * into the zips folder under the "Components Upgrade" progress job, refuses one whose MD5 does not
 * match, asks whether to install the rest, unpacks them into the IDE's install location while an
 * InstallDialog is shown, and records each installed version in the local info (localVersion.json).
 */
package org.talvevan.ide.tools.update.dialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.update.Download;
import org.talvevan.ide.tools.update.IdeUpdate;
import org.talvevan.ide.tools.update.LocalInfoHandler;
import org.talvevan.ide.tools.update.PermissionChecker;
import org.talvevan.ide.tools.update.ProgressManager;
import org.talvevan.ide.tools.update.repository.Content;
import org.talvevan.ide.tools.update.repository.LocalInfo;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.util.UnzipUtils;

/**
 * The table rows, the entries of rows and versionCombos share one index: row i is the i-th entry
 * of rows and uses combo i, which selectedContent relies on.
 */
public class UpdateSelectionDialog extends Dialog {
	/**
	 * Static and exposed through the getters so other code can reach the dialogs while the worker
	 * threads run; installDialog is assigned just before installContents starts.
	 */
	private static InstallDialog installDialog;
	/**
	 * Holds the install question only while it is open; okPressed clears it once open returns.
	 */
	private static MessageBox dialog;
	/**
	 * Kept to tell plugin rows from component rows, both for the Installed column and for where
	 * installContents records the version.
	 */
	private final Map<String, List<Content>> pluginMap;
	/** name to its versions, plugins first; the rows of the table in this order */
	private final Map<String, List<Content>> rows = new LinkedHashMap<>();
	private final List<Combo> versionCombos = new ArrayList<>();
	private Table table;
	private Text descriptionText;
	private Shell shell;
	/**
	 * Used both as the shell title and as the key of the progress job in ProgressManager.
	 */
	private String id = "Components Upgrade";

	public static InstallDialog getInstallDialog() {
		return installDialog;
	}

	public static MessageBox getDialog() {
		return dialog;
	}

	/**
	 * Picks the largest power of 1024 not above the value: 1536 gives log(1536)/log(1024) ≈ 1.06,
	 * so unit 1, and 1536/1024 prints "1.5 KB"; values under 1024 print as plain bytes.
	 */
	public static String formatBytes(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		int unit = (int) (Math.log(bytes) / Math.log(1024));
		return String.format("%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
	}

	public UpdateSelectionDialog(Shell parentShell, Map<String, List<Content>> pluginMap,
			Map<String, List<Content>> componentMap) {
		super(parentShell);
		// Without a parent shell, the active workbench window's shell is used for the message
		// boxes.
		shell = parentShell != null ? parentShell : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		this.pluginMap = pluginMap;
		// Plugin entries keep the order and version order of the given map; only component lists
		// are sorted here.
		rows.putAll(pluginMap);
		// Components are added by name in alphabetical order, each version list sorted with
		// compareVersions' arguments swapped so the newest version comes first.
		componentMap.keySet().stream().sorted().forEach(name -> rows.put(name, componentMap.get(name).stream()
				.sorted((m1, m2) -> IdeUpdate.compareVersions(m2.getVersion(), m1.getVersion()))
				.collect(Collectors.toList())));
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(id);
		newShell.setSize(800, 450);
	}

	@Override
	protected void constrainShellSize() {
		super.constrainShellSize();
		// Centers the dialog over its parent after the default size has been constrained.
		ProjectUtils.centerByParentShell(getShell());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		Label label = new Label(container, SWT.NONE);
		label.setText("Select the updates to install:");

		table = new Table(container, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		String[] titles = { "Name", "Installed", "Version", "Size" };
		int[] widths = { 260, 130, 150, 120 };
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[i]);
			column.setWidth(widths[i]);
		}

		// Read once for the Installed column; a name with no recorded version shows a blank cell.
		LocalInfo current = LocalInfoHandler.getUpdateTime();
		for (Map.Entry<String, List<Content>> row : rows.entrySet()) {
			String name = row.getKey();
			List<Content> versions = row.getValue();
			TableItem item = new TableItem(table, SWT.NONE);
			// Every row starts checked, so installing the newest version of everything is the
			// default.
			item.setChecked(true);
			String installed = pluginMap.containsKey(name) ? current.getPluginVer() : current.getComponents().get(name);
			// Each version list needs at least one entry; the size shown at first is that of
			// version 0, matching the combo's initial selection.
			item.setText(new String[] { name, installed == null ? "" : installed, "",
					formatBytes(versions.get(0).getSize()) });

			Combo versionCombo = new Combo(table, SWT.READ_ONLY);
			versions.forEach(content -> versionCombo.add(content.getVersion()));
			versionCombo.select(0);
			versionCombo.addListener(SWT.Selection, event -> {
				// Recomputes the size column for the newly chosen version and selects the row so
				// the changelog below follows the combo.
				item.setText(3, formatBytes(selectedContent(table.indexOf(item)).getSize()));
				table.setSelection(item);
				showChangelog();
			});
			TableEditor editor = new TableEditor(table);
			editor.grabHorizontal = true;
			// The combo is laid over column 2, which is why that column's text was left empty.
			editor.setEditor(versionCombo, item, 2);
			versionCombos.add(versionCombo);
		}
		table.addListener(SWT.Selection, event -> showChangelog());

		descriptionText = new Text(container, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.heightHint = 100;
		descriptionText.setLayoutData(data);
		// Selecting the first row fills the changelog box at once; with no rows the selection
		// index stays -1 and the box stays empty.
		table.setSelection(0);
		showChangelog();
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Install", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	private Content selectedContent(int index) {
		List<Content> versions = new ArrayList<>(rows.values()).get(index);
		// Falls back to the first version when the combo reports no selection (-1).
		return versions.get(Math.max(0, versionCombos.get(index).getSelectionIndex()));
	}

	private void showChangelog() {
		int index = table.getSelectionIndex();
		// No selected row, or a version without a changelog, empties the box.
		List<String> changelog = index < 0 ? null : selectedContent(index).getChangelog();
		descriptionText.setText(changelog == null ? "" : String.join("\n", changelog));
	}

	@Override
	protected void okPressed() {
		List<Content> chosen = new ArrayList<>();
		for (TableItem item : table.getItems()) {
			if (item.getChecked()) {
				chosen.add(selectedContent(table.indexOf(item)));
			}
		}
		// With nothing checked, the dialog stays open and nothing starts.
		if (chosen.isEmpty()) {
			return;
		}
		// Closes the dialog first; downloading then runs on a new thread so the UI stays
		// responsive, and the install question is asked back on the UI thread with syncExec.
		super.okPressed();
		Thread thread = new Thread(() -> {
			List<Content> downloaded = downloadContents(chosen);
			if (downloaded.isEmpty()) {
				return;
			}
			Display.getDefault().syncExec(() -> {
				dialog = new MessageBox(shell, SWT.YES | SWT.NO);
				dialog.setText(Const.resource.getString("Tips"));
				dialog.setMessage("Components download completed, do you want to install?");
				int result = dialog.open();
				dialog = null;
				// The install location's URL path, converted to the operating system's path form,
				// is where the archives are unpacked.
				String installPath = Path.fromOSString(Platform.getInstallLocation().getURL().getPath()).toOSString();
				if (result == SWT.YES && PermissionChecker.checkPathInUserHome(installPath, shell)) {
					installDialog = new InstallDialog(shell);
					// Installation runs on its own thread; installDialog is assigned first because
					// installContents uses it.
					new Thread(() -> installContents(downloaded, installPath)).start();
				}
			});
		});
		thread.start();
	}

	/** Downloads each archive; returns those whose MD5 matches, the others are deleted. */
	private List<Content> downloadContents(List<Content> contents) {
		List<Content> downloaded = new ArrayList<>();
		// While a job with this id already exists, nothing is downloaded and the empty list
		// returns, so okPressed stops there.
		if (ProgressManager.isExistProgressAndShowView(id)) {
			return downloaded;
		}
		ProgressManager.ProgressController progressController = ProgressManager.getOrCreateProgress(id);
		for (Content content : contents) {
			// The archive's file name from its URL, under the zips folder; installContents
			// rebuilds the same path to find the file.
			String filePath = Const.BASE_ZIP_BATH + Download.getFileNameFromURL(content.getUrl());
			progressController.updateSubTask("Start downloading " + content.getUrl() + "...");
			Download download = new Download(content.getUrl(), filePath);
			ProgressManager.setDownload(id, download);
			try {
				download.startDownload();
				// Waits up to 600 seconds; a timeout or any other failure is warned about and only
				// this entry is skipped, the rest still proceed.
				long fileSize = download.awaitCompletion(600, TimeUnit.SECONDS);
				Logging.info("Download completed, size: " + fileSize + " bytes");
			} catch (Exception e) {
				Logging.sys(e);
				warn("Download of " + content.getName()
						+ " failed, please refer to the logs or contact the administrator for details.");
				continue;
			} finally {
				// The download's executor is shut down whether the download succeeded or failed.
				download.getExecutor().shutdown();
			}
			// The file's MD5 must equal the one the content gives; otherwise the file is deleted
			// and left out of the result.
			if (!ProjectUtils.getMD5(filePath).equals(content.getMd5())) {
				FileUtils.deleteQuietly(new File(filePath));
				warn(filePath + " file verification failed.The file has been deleted. Please download and install it again.");
				continue;
			}
			downloaded.add(content);
		}
		progressController.finish();
		return downloaded;
	}

	private void installContents(List<Content> contents, String installPath) {
		// Opened asynchronously on the UI thread while this worker thread unpacks.
		Display.getDefault().asyncExec(() -> installDialog.open());
		try {
			for (Content content : contents) {
				installDialog.updateInstallMessage("Start updating " + content.getName());
				String filePath = Const.BASE_ZIP_BATH + Download.getFileNameFromURL(content.getUrl());
				// A non-null result is an error message; throwing it stops the remaining contents,
				// while those already done stay recorded.
				String uncompress = UnzipUtils.uncompress(filePath, installPath);
				if (uncompress != null) {
					throw new Exception(uncompress);
				}
				// Reloaded and saved for each item so every completed install is recorded even if
				// a later one fails.
				LocalInfo current = LocalInfoHandler.getUpdateTime();
				if (pluginMap.containsKey(content.getName())) {
					current.setPluginVer(content.getVersion());
				} else {
					Map<String, String> components = current.getComponents();
					components.put(content.getName(), content.getVersion());
					current.setComponents(components);
				}
				LocalInfoHandler.save(current);
				installDialog.updateInstallMessage(content.getName() + " installation completed.");
			}
		} catch (Exception e) {
			Logging.sys(e);
			warn("An error occurred during the installation process:" + e.getMessage());
		} finally {
			// Runs in finally so the install dialog is finished after success or failure alike.
			Display.getDefault().asyncExec(() -> installDialog.finish());
		}
	}

	private void warn(String message) {
		// syncExec makes the calling worker thread wait until the warning is closed, so warnings
		// appear one at a time and in order.
		Display.getDefault().syncExec(() -> {
			MessageBox warning = new MessageBox(shell, SWT.ICON_WARNING);
			warning.setText(Const.resource.getString("Tips"));
			warning.setMessage(message);
			warning.open();
		});
	}
}
