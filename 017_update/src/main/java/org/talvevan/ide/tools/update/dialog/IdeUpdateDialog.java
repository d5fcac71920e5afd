/*
 * A JFace dialog that lets the user pick a version from a list of `Content` entries, read its
 * changelog and size, choose an install directory and a check frequency, then download or install
 * the chosen archive. The OK button's label is the state: `isExistZipFile` looks for the archive
 * under `Const.BASE_ZIP_BATH`, and `buttonPressed` reads the label to choose between
 * `DownloadContent` and `installContent`. Each of those runs on its own thread and reaches the UI
 * only through `Display.syncExec`/`asyncExec`. A download registers a `ProgressManager` job under
 * `id`, checks the MD5 and then offers to install. An install shows the shared static
 * `InstallDialog`, unzips, records the version through `LocalInfoHandler` and offers to launch the
 * result.
 */
package org.talvevan.ide.tools.update.dialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.update.Download;
import org.talvevan.ide.tools.update.LocalInfoHandler;
import org.talvevan.ide.tools.update.PermissionChecker;
import org.talvevan.ide.tools.update.ProgressManager;
import org.talvevan.ide.tools.update.repository.Content;
import org.talvevan.ide.tools.update.repository.LocalInfo;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.util.UnzipUtils;

public class IdeUpdateDialog extends Dialog {
	/**
	 * Combo entries are added in list order, so a combo selection index is used directly as an
	 * index into this list; an empty list makes `contentList.get(0)` in `createDialogArea` throw.
	 */
	private List<Content> contentList;
	private Combo versionCombo;
	private Text descriptionText;
	private Text installPathText;
	/**
	 * Updated by the version combo and by path edits; read by `buttonPressed` and by the MD5
	 * checks in both worker threads.
	 */
	private Content selectedContent;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Static and overwritten by every constructor call; worker threads use it as the parent of
	 * their message boxes.
	 */
	private static Shell shell;
	/**
	 * Serves as both the shell title and the `ProgressManager` job key used to detect a download
	 * that is already running.
	 */
	private String id = "Nuclei Studio Upgrade";
	/**
	 * Built when the class is initialized, with whatever value `shell` holds at that moment, and
	 * then reused by every install.
	 */
	private static InstallDialog installDialog = new InstallDialog(shell);
	private ProgressManager.ProgressController progressController = null;
	/**
	 * Assigned only when the post-download install prompt is created, and exposed through
	 * `getDialog`.
	 */
	private static MessageBox dialog;

	public static MessageBox getDialog() {
		return dialog;
	}

	public static InstallDialog getInstallDialog() {
		return installDialog;
	}

	/**
	 * Builds the same path the download writes to: the base directory plus the file name taken
	 * from the URL. Only an existing regular file counts, so a directory with that name yields
	 * false and the button reads "Download".
	 */
	public Boolean isExistZipFile(Content selectedContent) {
		String downloadUrl = selectedContent.getUrl();
		String fileName = Download.getFileNameFromURL(downloadUrl);
		String filePath = Const.BASE_ZIP_BATH + fileName;
		File zipFile = new File(filePath);
		if (zipFile.exists() && zipFile.isFile()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Stores the parent in the static `shell`, so the most recently constructed dialog decides the
	 * parent of every later message box.
	 */
	protected IdeUpdateDialog(Shell parentShell, List<Content> contentList, InstallCallback installCallback) {
		super(parentShell);
		shell = parentShell;
		this.contentList = contentList;
		this.callback = installCallback;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(id);
		newShell.setSize(1000, 450);
	}

	@Override
	protected void constrainShellSize() {
		super.constrainShellSize();
		// Recenters over the parent after JFace has fitted the fixed 1000x450 size to the display.
		ProjectUtils.centerByParentShell(getShell());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// The grid uses 20 equal columns, and each row's spans add up to 20: version row 4+3+3,
		// then the frequency cells 6+4; the description group takes 20; the path row is 4+12+4.
		GridLayout layout = new GridLayout(20, true);
		container.setLayout(layout);

		Label label = new Label(container, SWT.NONE);
		label.setText("  Updated version:");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 4, 1));

		versionCombo = new Combo(container, SWT.READ_ONLY);
		versionCombo.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 3, 1));

		for (Content content : contentList) {
			versionCombo.add(content.getVersion());
		}

		Label tishiLabel = new Label(container, SWT.NONE);
		tishiLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		// The selection index picks the matching `Content`. A null changelog shows as empty text,
		// and the button is relabelled from the archive check. Exceptions are logged so the dialog
		// stays usable.
		versionCombo.addListener(SWT.Selection, event -> {

			try {
				selectedContent = contentList.get(versionCombo.getSelectionIndex());
				String changeLog = selectedContent.getChangelog()==null ? "" : String.join("\n", selectedContent.getChangelog());
				descriptionText.setText(changeLog);
				tishiLabel.setText("Size: " + UpdateSelectionDialog.formatBytes(selectedContent.getSize()));
				if (isExistZipFile(selectedContent)) {
					okButton.setText("Intsall");
				} else {
					okButton.setText("Download");
				}
			} catch (Exception e) {
				Logging.sys(e);
			}

		});
		// A programmatic `select` does not fire the Selection listener, so the initial content,
		// size and changelog below are set by hand.
		versionCombo.select(0);

		selectedContent = contentList.get(0);
		tishiLabel.setText("Size: " + UpdateSelectionDialog.formatBytes(selectedContent.getSize()));

		Label missLabel = new Label(container, SWT.NONE);
		missLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true, 6, 1));
		missLabel.setText("Check Frequency:     ");

		Combo timeCombo = new Combo(container, SWT.READ_ONLY);
		timeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 4, 1));
		// Items follow the key order of the map returned by `getComboMap`.
		for (String timeText : LocalInfoHandler.getComboMap().keySet()) {
			timeCombo.add(timeText);
		}

		LocalInfo current = LocalInfoHandler.getUpdateTime();
		String text = current.getUpdate_interval_time();
		timeCombo.setText(text);

		Group descriptionGroup = new Group(container, SWT.NONE);
		descriptionGroup.setText("Update content");

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 20, 1);
		data.heightHint = 210;
		descriptionGroup.setLayoutData(data);
		descriptionGroup.setLayout(new GridLayout(1, false));

		descriptionText = new Text(descriptionGroup, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);

		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		String changeLog = selectedContent.getChangelog()==null ? "" :String.join("\n", selectedContent.getChangelog());
		descriptionText.setText(changeLog);
		descriptionText.setEditable(false);

		Label installPathLabel = new Label(container, SWT.NONE);
		installPathLabel.setText("  Installation Path:");
		installPathLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));

		installPathText = new Text(container, SWT.BORDER | SWT.WRAP);
		installPathText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 12, 1));

		Button browseButton = new Button(container, SWT.PUSH);
		browseButton.setText("File System...");
		browseButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));

		browseButton.addListener(SWT.Selection, event -> {
			DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SHEET);
			dialog.setText("Select installation path");
			String path = dialog.open();
			if (path != null) {
				installPathText.setText(path);
				installPathText.setSelection(installPathText.getText().length());

			}
		});

		// This is the only place OK becomes enabled, so a non-blank path is required before
		// anything can run. On each edit the selected content and button label are refreshed
		// again.
		installPathText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (StringUtils.isBlank(installPathText.getText())) {
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);

					selectedContent = contentList.get(versionCombo.getSelectionIndex());
					if (isExistZipFile(selectedContent)) {
						okButton.setText("Intsall");
					} else {
						okButton.setText("Download");
					}
				}

			}

		});

		// Each choice is saved at once, independent of OK or Cancel.
		timeCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// set the time
				LocalInfo current = LocalInfoHandler.getUpdateTime();
				current.setUpdate_interval_time(timeCombo.getText());
				LocalInfoHandler.save(current);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Starts as "Download" and disabled; the label text is what `buttonPressed` later branches
		// on.
		okButton = createButton(parent, IDialogConstants.OK_ID, "Download", false);
		okButton.setEnabled(false);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);

	}

	/**
	 * Receives `true` on Cancel and after an attempt to launch the installed program.
	 */
	public interface InstallCallback {
		void onInstallFinished(boolean success);
	}

	private InstallCallback callback;

	/**
	 * Every early `return` below leaves the dialog open. Otherwise `super.buttonPressed` closes
	 * it, while any started worker thread keeps running.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			String installPath = installPathText.getText();
			if (installPath == null) {
				return;
			}

			if ("Download".equals(okButton.getText())) {
				DownloadContent(selectedContent, installPath);
			} else {
				// Checks the chosen path against the platform install location; on false the
				// dialog stays open.
				if (!PermissionChecker.checkPathInUserHome(
						Path.fromOSString(Platform.getInstallLocation().getURL().getPath()).toOSString(), installPath,
						shell)) {
					return;
				}
				// Blocks installing while the download job under `id` is still registered and not
				// completed.
				if (!ProgressManager.isCompleted() && ProgressManager.getProgressjobs().containsKey(id)) {
					Display.getDefault().syncExec(() -> {
						MessageBox dialog = new MessageBox(shell, SWT.ICON_WARNING);
						dialog.setText(Const.resource.getString("Tips"));
						dialog.setMessage("Please wait for the download to complete.");
						dialog.open();
					});
					return;
				}
				installContent(selectedContent, installPath);
			}

		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			if (callback != null) {
				// This already runs on the UI thread, so `syncExec` runs the callback inline
				// before the dialog closes.
				Display.getDefault().syncExec(() -> {
					callback.onInstallFinished(true);
				});

			}
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Downloads on a background thread. If a progress entry for `id` already exists, that view is
	 * shown and no second download starts. On success it verifies the MD5, then either tells the
	 * user to wait or asks whether to install.
	 */
	private void DownloadContent(Content content, String installPath) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String downloadUrl = content.getUrl();
				String fileName = Download.getFileNameFromURL(downloadUrl);
				String filePath = Const.BASE_ZIP_BATH + fileName;

				if (ProgressManager.isExistProgressAndShowView(id)) {
					return;
				}
				progressController = ProgressManager.getOrCreateProgress(id);
				Download download = null;
				try {
					progressController.updateSubTask("Start downloading " + content.getUrl() + "...");
					download = new Download(downloadUrl, filePath);
					ProgressManager.setDownload(id, download);
					download.startDownload();
					// Waits at most 600 seconds; a timeout or any failure goes to the catch block.
					long fileSize = download.awaitCompletion(600, TimeUnit.SECONDS);
					Logging.info("Download completed, size: " + fileSize + " bytes");
				} catch (Exception e) {
					Logging.sys(e);
					// A user-cancelled download ends quietly; any other failure cancels the
					// progress and the download and shows a warning.
					if (download == null || !download.isCancelled()) {
						progressController.cancel();
						if (download != null) {
							download.cancelDownload();
						}
						Display.getDefault().syncExec(() -> {
							MessageBox dialog = new MessageBox(shell, SWT.ICON_WARNING);
							dialog.setText(Const.resource.getString("Tips"));
							dialog.setMessage(
									"Download failed, please refer to the logs or contact the administrator for details.");
							dialog.open();
						});
					}
					return;
				} finally {
					// Runs on every exit from the try, including the `return` in the catch, so the
					// download executor is always shut down.
					if (download != null) {
						download.getExecutor().shutdown();
					}
				}
				// Reached only after a completed download.
				progressController.finish();
				File toolsZip = new File(filePath);
				if (toolsZip.exists() && toolsZip.isFile()) {
					try {
						// The hash is compared with `selectedContent`, not the `content`
						// parameter. On a mismatch the file is deleted, and the warning in
						// `finally` appears even when deletion fails.
						if (!ProjectUtils.getMD5(filePath).equals(selectedContent.getMd5())) {
							try {
								FileUtils.forceDelete(new File(filePath));
							} catch (IOException e) {
								Logging.sys(e);
								return;
							} finally {
								Display.getDefault().syncExec(() -> {
									MessageBox dialog = new MessageBox(shell, SWT.ICON_WARNING);
									dialog.setText(Const.resource.getString("Tips"));
									dialog.setMessage(filePath
											+ " file verification failed.The file has been deleted. Please download and install it again.");
									dialog.open();
								});
							}
							return;
						}
					} catch (Exception e) {
						Display.getDefault().syncExec(() -> {
							MessageBox dialog = new MessageBox(shell, SWT.ICON_WARNING);
							dialog.setText(Const.resource.getString("Tips"));
							dialog.setMessage("The downloaded file verification did not pass.");
							dialog.open();
						});
						return;
					}

					// `&&` binds tighter than `||`: this is true either when the install dialog of
					// `UpdateSelectionDialog` is open, or when that class has a message box set.
					// In that case the user is only told to install later.
					if (UpdateSelectionDialog.getInstallDialog() != null
							&& UpdateSelectionDialog.getInstallDialog().getShell() != null
							&& !UpdateSelectionDialog.getInstallDialog().getShell().isDisposed()
							|| UpdateSelectionDialog.getDialog() != null) {
						Display.getDefault().syncExec(() -> {
							MessageBox dialog = new MessageBox(shell, SWT.ICON_WARNING);
							dialog.setText(Const.resource.getString("Tips"));
							dialog.setMessage(
									"The download of Nuclei Studio IDE has been completed. Please wait for other content upgrades to complete before attempting to update. You can install it directly at that time.");
							dialog.open();
						});
					} else {
						// The prompt runs inside `syncExec`, so the worker thread waits for the
						// answer. Choosing Yes repeats the permission check before installing.
						Display.getDefault().syncExec(() -> {
							dialog = new MessageBox(shell, SWT.YES | SWT.NO);
							dialog.setText(Const.resource.getString("Tips"));
							dialog.setMessage("Nuclei Studio IDE download completed, do you want to install?");
							int result = dialog.open();
							if (result == SWT.YES) {
								if (!PermissionChecker.checkPathInUserHome(Path
										.fromOSString(Platform.getInstallLocation().getURL().getPath()).toOSString(),
										installPath, shell)) {
									return;
								}
								installContent(content, installPath);
							}
						});
					}
				} else {
					// The download reported success but no regular file exists at the path.
					Display.getDefault().syncExec(() -> {
						MessageBox dialog = new MessageBox(shell, SWT.ICON_WARNING);
						dialog.setText(Const.resource.getString("Tips"));
						dialog.setMessage("Download failed.");
						dialog.open();
					});
				}

			}

		});
		thread.start();
	}

	/**
	 * Installs on a background thread. It opens `installDialog`, re-verifies the MD5, unzips to
	 * the install path and saves the new version. It then offers to launch the program; any
	 * failure is shown in an error box.
	 */
	private void installContent(Content content, String installPath) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// `open` blocks, so it is queued asynchronously. Messages posted afterwards are
				// queued behind it and run inside the dialog's event loop, once its widgets exist.
				Display.getDefault().asyncExec(() -> {
					installDialog.open();
				});
				String downloadUrl = content.getUrl();
				String fileName = Download.getFileNameFromURL(downloadUrl);
				String filePath = Const.BASE_ZIP_BATH + fileName;
				installDialog.updateInstallMessage("Preparing to start installation ...");
				try {
					// On a hash mismatch the file is deleted, a warning is shown and the method
					// returns; the outer `finally` still closes the install dialog.
					if (!ProjectUtils.getMD5(filePath).equals(selectedContent.getMd5())) {
						try {
							FileUtils.forceDelete(new File(filePath));
						} catch (IOException e) {
							Logging.sys(e);
							return;
						} finally {
							Display.getDefault().syncExec(() -> {
								MessageBox dialog = new MessageBox(shell, SWT.ICON_WARNING);
								dialog.setText(Const.resource.getString("Tips"));
								dialog.setMessage(filePath
										+ " file verification failed.The file has been deleted. Please download and install it again.");
								dialog.open();
							});
						}
						return;
					}
					installDialog.updateInstallMessage("Start updating " + content.getName());
					// A null result means success; any returned string is treated as an error
					// message and rethrown to reach the error box.
					String uncompress = UnzipUtils.uncompress(filePath, installPath);
					if (uncompress != null) {
						throw new Exception(uncompress);
					}

					// The version is recorded only after the unzip succeeds.
					LocalInfo current = LocalInfoHandler.getUpdateTime();
					current.setIdeVer(content.getVersion());
					LocalInfoHandler.save(current);
					installDialog.updateInstallMessage(content.getName() + " installation completed.");

					Display.getDefault().asyncExec(() -> {
						MessageBox dialog = new MessageBox(shell, SWT.YES | SWT.NO);
						dialog.setText(Const.resource.getString("Tips"));
						dialog.setMessage(
								"Installation successful, do you want to open a new version of Nuclei Studio IDE?");
						int result = dialog.open();
						if (result == SWT.YES) {
							// A separate thread keeps the directory walk and the wait on the child
							// process off the UI thread.
							new Thread(() -> {
								try {
									java.nio.file.Path startPath = Paths.get(installPath);
									Optional<java.nio.file.Path> exePath;
									// Walks the whole install tree and takes the first file whose
									// name matches case-insensitively; if none matches, nothing is
									// launched.
									try (Stream<java.nio.file.Path> paths = Files.walk(startPath)) {
										exePath = paths
												.filter(path -> path.getFileName().toString()
														.equalsIgnoreCase("NucleiStudio.exe"))
												.findFirst();
									}

									if (exePath.isPresent()) {
										// Start the process.
										String[] command = new String[] { exePath.get().toString() };
										// Reading standard output until end of stream blocks this
										// thread until the child closes its output.
										Process process = Runtime.getRuntime().exec(command);

										try (BufferedReader reader = new BufferedReader(
												new InputStreamReader(process.getInputStream()))) {
											// Wait for the process to complete.
											while (reader.readLine() != null) {
												// do nothing
											}
										}
									}
								} catch (Exception e) {
									Logging.sys(e);
									Display.getDefault().asyncExec(() -> {
										MessageBox errorDialog = new MessageBox(shell,
												SWT.ICON_ERROR | SWT.OK);
										errorDialog.setText("Error");
										errorDialog.setMessage("Failed to launch IDE: " + e.getMessage());
										errorDialog.open();
									});
								}

								// Runs after the launch attempt whether it succeeded, found
								// nothing or failed. The callback fires unless
								// `UpdateSelectionDialog`'s install dialog is open and a
								// "Components Upgrade" job is registered. Answering No to the
								// launch prompt fires no callback.
								Display.getDefault().asyncExec(() -> {
									if ((UpdateSelectionDialog.getInstallDialog() == null
											|| UpdateSelectionDialog.getInstallDialog().getShell() == null
											|| UpdateSelectionDialog.getInstallDialog().getShell().isDisposed()
											|| !ProgressManager.getProgressjobs().containsKey("Components Upgrade"))) {
										if (callback != null) {
											callback.onInstallFinished(true);
										}
									}
								});
							}).start();

						}
					});

				} catch (Exception e) {
					Logging.sys(e);
					Display.getDefault().asyncExec(() -> {
						MessageBox errorDialog = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						errorDialog.setText("Error");
						errorDialog.setMessage("An error occurred during the installation process:" + e.getMessage());
						errorDialog.open();
					});
				} finally {
					// `finish` sets the flag that lets the modal dialog close; it runs on every
					// outcome of the try.
					Display.getDefault().asyncExec(() -> {
						installDialog.finish();
					});
				}

			}

		});
		thread.start();
	}

	/**
	 * `open` blocks by default, so this returns only after the dialog has closed.
	 */
	public static void open(Shell shell, List<Content> contentList, InstallCallback installCallback) {
		IdeUpdateDialog dialog = new IdeUpdateDialog(shell, contentList, installCallback);
		dialog.open();
	}

}
