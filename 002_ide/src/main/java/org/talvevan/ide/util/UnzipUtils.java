/*
 * Extracts a zip archive, or a tar archive compressed with gzip, bzip2 or xz, into a folder named
 * after the archive, and keeps the folder's earlier contents in a ".bak" copy until the extraction
 * succeeds. The public uncompress method moves the target aside, picks a decompressor by file
 * suffix and runs extractTar or extractZip. If either returns a message or throws, it moves the
 * backup back. Moves, deletes and entry writes go through retryOperationWithConfirmation, which
 * may ask the user through a dialog on the shell given to initialize. A shared cancel flag stops
 * the entry loops and the retries.
 */
package org.talvevan.ide.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.talvevan.ide.tools.logging.Logging;

public class UnzipUtils {

	/**
	 * Total attempts for each retried operation: the user is asked at most twice, after the first
	 * and second failures, and a third failure ends the loop without a prompt.
	 */
	private static final int MAX_RETRIES = 3;
	private static final long RETRY_DELAY_MS = 500;
	/**
	 * Shared by all calls; uncompress clears it on entry and in its finally block, so a cancel
	 * issued before a call starts has no effect on that call.
	 */
	private static final AtomicBoolean operationCancelled = new AtomicBoolean(false);

    /**
     * Owner of the retry dialogs; while null, promptForRetry answers no, so a failing step gives
     * up after its first attempt.
     */
    private static Shell parentShell;

    public static void initialize(Shell shell) {
        parentShell = shell;
    }

	/**
	 * Cancel all ongoing operations
	 */
	public static void cancelAllOperations() {
		operationCancelled.set(true);
	}


	/**
	 * Extracts into the archive's own parent directory.
	 */
	public static String uncompress(String spath) throws Exception {
		File file = new File(spath);
		String saveDirPath = file.getParent();
		return uncompress(spath, saveDirPath);
	}

	/**
	 * Returns null on success and otherwise a message. Most failures are reported as text instead
	 * of being thrown, apart from the directory creation that happens before the try block.
	 */
	public static String uncompress(String spath, String saveDirPath) throws Exception {
		operationCancelled.set(false);

		Path path = Paths.get(spath);
		String fileName = path.getFileName().toString();
		// Only the last extension is stripped, so "lib.tar.gz" extracts into "lib.tar" and "a.zip"
		// into "a".
		String directoryName = fileName.replaceFirst("[.][^.]+$", "");

		Path uncompressDir = Paths.get(saveDirPath, directoryName);
		Path backupDir = Paths.get(saveDirPath, directoryName + ".bak");

		// The folder is created first so that the in-use check below can list it.
		Files.createDirectories(uncompressDir);

		InputStream inputStream = null;
		try {
			if (isDirectoryInUse(uncompressDir)) {
				return "Target directory is in use: " + uncompressDir;
			}

			// Moves the current target folder to the ".bak" path, first deleting any older backup
			// that is still there.
			handleBackupDirectory(uncompressDir, backupDir);

			inputStream = Files.newInputStream(path);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

			String resultInfo;
			// The suffix of the full path selects the decompressor wrapped around the buffered
			// file stream, and all three tar variants share extractTar.
			if (spath.endsWith(".tar.gz") || spath.endsWith(".tgz")) {
				GzipCompressorInputStream gzipIn = new GzipCompressorInputStream(bufferedInputStream);
				resultInfo = extractTar(gzipIn, uncompressDir.toString());
			} else if (spath.endsWith(".tar.bz2")) {
				BZip2CompressorInputStream bzip2In = new BZip2CompressorInputStream(bufferedInputStream);
				resultInfo = extractTar(bzip2In, uncompressDir.toString());
			} else if (spath.endsWith(".tar.xz")) {
				XZCompressorInputStream xzIn = new XZCompressorInputStream(bufferedInputStream);
				resultInfo = extractTar(xzIn, uncompressDir.toString());
			} else if (spath.endsWith(".zip")) {
				resultInfo = extractZip(bufferedInputStream, uncompressDir.toString());
			} else {
				restoreBackup(uncompressDir, backupDir);
				return "Unsupported file format: " + spath;
			}

			// A non-null result is an error message, such as an entry that would land outside the
			// target folder.
			if (resultInfo != null) {
				restoreBackup(uncompressDir, backupDir);
				return resultInfo;
			}

			//delete backup only if success
			safeDeleteDirectory(backupDir);
			return resultInfo;

		} catch (Exception e) {
			// Cancellation arrives here as an InterruptedException, so it also puts the backup
			// back.
			restoreBackup(uncompressDir, backupDir);
			Logging.sys(e);
			// The backup still exists only if restoring it failed, so the message tells the user
			// where the old content is.
			if (Files.exists(backupDir)) {
				return "Failed to uncompress file: " + spath + "; previous content remains in " + backupDir;
			}
			return "Failed to uncompress file: " + spath;
		} finally {
			IOUtils.closeQuietly(inputStream);
			operationCancelled.set(false);
		}
	}

	private static void handleBackupDirectory(Path uncompressDir, Path backupDir) throws Exception {
		if (Files.exists(uncompressDir)) {
			retryOperationWithConfirmation(() -> {
					if (Files.exists(backupDir)) {
						try {
							safeDeleteDirectory(backupDir);
						} catch (Exception e) {
								Logging.logError("Exception occurred", e, "");
						}
					}
					Files.move(uncompressDir, backupDir, StandardCopyOption.REPLACE_EXISTING);
					return null;
				},
				"File Operation Failed",
				"Failed to move directory to backup. Retry?"
			);
		}
	}

	/**
	 * Reports the folder as in use if any direct child is not both readable and writable, or if
	 * the listing fails; deeper levels are not checked.
	 */
	private static boolean isDirectoryInUse(Path directory) {
		try {
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory)) {
				for (Path entry : stream) {
					if (!Files.isReadable(entry) || !Files.isWritable(entry)) {
						return true;
					}
				}
			}
			return false;
		} catch (IOException e) {
			return true;
		}
	}

	private static String extractTar(InputStream inputStream, String outputFolder) throws Exception {
			Path outputPath = Paths.get(outputFolder);
			Files.createDirectories(outputPath);

			try (TarArchiveInputStream tarIn = new TarArchiveInputStream(inputStream)) {
				TarArchiveEntry entry;
				while ((entry = tarIn.getNextTarEntry()) != null && !operationCancelled.get()) {
					// Check for cancellation
					checkCancellation();

					// For example, "../x" under /out/lib normalizes to /out/x, which fails
					// startsWith. Extraction then stops with a message, and entries already
					// written stay until the backup restore replaces the folder.
					Path targetPath = outputPath.resolve(entry.getName()).normalize();

					if (!targetPath.startsWith(outputPath)) {
						return "Entry is outside of the target dir: " + entry.getName();
					}

					if (entry.isDirectory()) {
						Files.createDirectories(targetPath);
					} else {
						// Parent folders are created here because a file entry can come before its
						// directory entry, or without one.
						Files.createDirectories(targetPath.getParent());

						extractEntry(tarIn, targetPath);
					}
				}
				return null;
			}
	}

	private static String extractZip(InputStream inputStream, String outputFolder) throws Exception {
			Path outputPath = Paths.get(outputFolder);
			Files.createDirectories(outputPath);

			try (ZipInputStream zipIn = new ZipInputStream(inputStream)) {
				ZipEntry entry;
				while ((entry = zipIn.getNextEntry()) != null && !operationCancelled.get()) {
					// Check for cancellation
					checkCancellation();

					Path targetPath = outputPath.resolve(entry.getName()).normalize();

					if (!targetPath.startsWith(outputPath)) {
						return "Entry is outside of the target dir: " + entry.getName();
					}

					if (entry.isDirectory()) {
						Files.createDirectories(targetPath);
					} else {
						Files.createDirectories(targetPath.getParent());

						extractEntry(zipIn, targetPath);
					}
					// Skips whatever is left unread of the entry before the next one is read.
					zipIn.closeEntry();
				}
				return null;
			}
	}

	/**
	 * Writes the current archive entry to targetPath. The entry is read once into a temporary file
	 * beside the target, so a retried write starts again from the whole entry.
	 */
	private static void extractEntry(InputStream entryIn, Path targetPath) throws Exception {
		// The temporary file sits in the target's own folder and is deleted in the finally block
		// whether or not the write succeeds.
		Path tempFile = Files.createTempFile(targetPath.getParent(), null, ".part");
		try {
			Files.copy(entryIn, tempFile, StandardCopyOption.REPLACE_EXISTING);
			retryOperationWithConfirmation(() -> {
				try (OutputStream out = Files.newOutputStream(targetPath)) {
					Files.copy(tempFile, out);
					return null;
				}
			}, "File Extraction Failed", "Failed to extract file: " + targetPath.getFileName() + ". Retry?");
		} finally {
			Files.deleteIfExists(tempFile);
		}
	}

	/**
	 * Only an IOException leads to another attempt; any other exception, including the
	 * InterruptedException from checkCancellation, leaves at once. Once attempts run out or the
	 * user declines, it throws an IOException whose message is the dialog text and whose cause is
	 * the last failure.
	 */
	private static <T> T retryOperationWithConfirmation(IOOperation<T> operation, String dialogTitle, String dialogMessage) throws Exception {
		IOException lastException = null;

		for (int i = 0; i < MAX_RETRIES; i++) {
			try {
				// Check for cancellation before each retry
				checkCancellation();
				return operation.execute();
			} catch (IOException e) {
				lastException = e;
				if (i < MAX_RETRIES - 1) {
					boolean shouldRetry = promptForRetry(dialogTitle, dialogMessage);
					if (!shouldRetry) {
						break;
					}
				}
			}
		}
		throw new IOException(dialogMessage, lastException);
	}

	/**
	* Prompt user and wait for response in UI thread
	*/
	private static boolean promptForRetry(String title, String message) {
		if (parentShell == null) {
			return false;
		}

		AtomicReference<Boolean> result = new AtomicReference<>(false);
		// syncExec blocks the calling thread until the dialog closes on the UI thread.
		parentShell.getDisplay().syncExec(() -> {
			MessageDialog dialog = new MessageDialog(
				parentShell,
				title,
				null,
				message,
				MessageDialog.QUESTION,
				new String[]{"Retry", "Cancel"},
				0
			);
			int response = dialog.open();
			// Button index 0 is "Retry"; any other response counts as Cancel.
			result.set(response == 0);
		});
		return result.get();
	}

	/**
	* Check if operation has been cancelled
	*/
	private static void checkCancellation() throws InterruptedException {
		if (operationCancelled.get()) {
			throw new InterruptedException("Operation was cancelled by user");
		}
	}

	/**
	 * Replaces the target folder with the backup when a backup exists; a failure is only printed
	 * to stderr, so the caller carries on and returns its own message.
	 */
	private static void restoreBackup(Path uncompressDir, Path backupDir) {
		try {
			if (Files.exists(backupDir)) {
				if (Files.exists(uncompressDir)) {
					safeDeleteDirectory(uncompressDir);
				}
				Files.move(backupDir, uncompressDir);
			}
		} catch (Exception e) {
			System.err.println("Failed to restore backup: " + e.getMessage());
		}
	}

	/**
	* Clean up after cancellation
	*/
	private static String cleanUpAfterCancel(Path uncompressDir, Path backupDir) {
		try {
			if (Files.exists(uncompressDir)) {
				safeDeleteDirectory(uncompressDir);
			}
			if (Files.exists(backupDir)) {
				Files.move(backupDir, uncompressDir);
			}
			return null;
		} catch (Exception e) {
			return  "Cleanup after cancellation failed: " + e.getMessage();
		}
	}

	/**
	 * FileUtils.deleteDirectory removes the whole tree; a path that does not exist is skipped
	 * without any retry.
	 */
	private static void safeDeleteDirectory(Path directory) throws Exception {
		if (Files.exists(directory)) {
			retryOperationWithConfirmation(() -> {
				FileUtils.deleteDirectory(directory.toFile());
				return null;
			}, "Delete Operation Failed", "Failed to delete directory: " + directory + ". Retry?");
		}
	}

	//Function interface for IO Operation
	@FunctionalInterface
	private interface IOOperation<T> {
		/**
		 * Declares IOException so that lambdas can throw it and retryOperationWithConfirmation can
		 * catch it.
		 */
		T execute() throws IOException;
	}
}
