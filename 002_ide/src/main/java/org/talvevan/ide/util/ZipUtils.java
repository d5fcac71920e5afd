/*
 * Extracts zip archives either with the system unzip command, on hosts whose os.name contains
 * "lin", or with java.util.zip everywhere else. unZip creates a new folder under the user path,
 * named with the current time in milliseconds, and calls unZipFiles. It then reads the static
 * status flag that unZipFiles sets to decide whether to return the folder, or to delete it and
 * return an empty string. Errors are logged, and most are also added to the ReturnMessage the
 * caller passes in.
 */
package org.talvevan.ide.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.talvevan.ide.pack.source.repository.ReturnMessage;
import org.talvevan.ide.tools.logging.Logging;

public class ZipUtils {
	/**
	 * 0 means success and 1 failure; it is reset at the start of unZip and read right after
	 * unZipFiles returns.
	 */
	private static int status = 0;

	/**
	 * Unzip zip archive.
	 *
	 * @param sourceZipPath Zip file path
	 * @param info          Information
	 * @return Unzipped file path
	 * @throws IOException {@link IOException}
	 */
	public static String unZip(String sourceZipPath, ReturnMessage info) throws IOException {
		String userPath = Const.UserPath;
		status = 0;
		String time = System.currentTimeMillis() + "";
		String sourceZipAllPath = userPath + Const.RISCV_YML_TEMPORARY_BATH + time + "/";
		// Backslashes become forward slashes so the same path text works with both extraction
		// branches.
		sourceZipPath = sourceZipPath.replace("\\", "/");
		unZipFiles(sourceZipPath, sourceZipAllPath, info);
		if (status == 0) {
			sourceZipAllPath = sourceZipAllPath.replace("\\", "/");
			return sourceZipAllPath;
		} else {
			deleteFile(userPath + Const.RISCV_YML_TEMPORARY_BATH + time + "/");
			return "";
		}
	}

	/**
	 * Decompress zip package.
	 *
	 * @param sourceZipPath Points to the zip package path.
	 * @param destinationDirectory Decompression directory.
	 * @param info          Collects error messages.
	 */
	public static void unZipFiles(String sourceZipPath, String destinationDirectory, ReturnMessage info) {
		File pathFile = new File(destinationDirectory);

		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}

		// A case-insensitive match on "lin" selects the external unzip command.
		if (System.getProperty("os.name").toLowerCase().contains("lin")) {
			try {
				// Check unzip command
				String[] checkCommand = {"which", "unzip"};
				// "which" exits with a non-zero code when unzip is not on the PATH; in that case
				// nothing is extracted and the method returns.
				Process checkProcess = Runtime.getRuntime().exec(checkCommand);
				try {
					// wait for command completion
					checkProcess.waitFor();
					// obtain exit status
					int exitValue = checkProcess.exitValue();
					if (exitValue != 0) {
						status = 1;
						Logging.info("Failed to execute \"which unzip\". unzip command is unavailable. Please install unzip.");
						info.addError("Failed to execute \"which unzip\". unzip command is unavailable. Please install unzip.");
						return;
					}
				} catch (InterruptedException e) {
					status = 1;
					Logging.logError("Exception occurred", e, "");
				}
				// Execute the decompression command
				String[] command = {"unzip", sourceZipPath, "-d", destinationDirectory};
				// Merging stderr into stdout lets the loop below drain both streams through a
				// single reader, echoing each line to the console.
				Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
				InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
				BufferedReader bufferedInputStream = new BufferedReader(inputStreamReader);

				String line;
				while ((line = bufferedInputStream.readLine()) != null) {
					System.out.println(line);
				}
				try {
					// exit code 1: only warnings, the files are extracted
					if (process.waitFor() > 1) {
						status = 1;
						Logging.info("-----Exception in zip package decompression.");
						info.addError("Exception in zip package decompression.");
					}
				} catch (InterruptedException e) {
					status = 1;
					Logging.logError("Exception occurred", e, "");
				}
			} catch (IOException e) {
				Logging.sys(e);
				Logging.info(e);
				status = 1;
			}
		} else {
			ZipFile zipFile = null;
			try {
				// Entry names are decoded as UTF-8 first; if opening fails, the archive is opened
				// again with GB18030.
				zipFile = new ZipFile(new File(sourceZipPath), Charset.forName("UTF-8"));
			} catch (Exception e1) {
				Logging.info("-----Decoding using UTF-8 failed, Attempting to decode using GB18030...");
				try {
					zipFile = new ZipFile(new File(sourceZipPath), Charset.forName("GB18030"));

				}catch (IOException e) {
					info.addError("Failed to decode using GB18030. Please check and modify the zip package and try again.");
					Logging.info("-----Failed to decode using GB18030. Please check and modify the zip package and try again...");
					Logging.sys(e);
					Logging.logError("Exception occurred", e, "");
				}
			} finally {
				try {
					Enumeration<? extends ZipEntry> entries = zipFile.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						String zipEntryName = entry.getName();
						// Rejects names that start with ".." once backslashes are converted and
						// the path is normalized; for example "a/../../x" becomes "../x". Entries
						// written before the rejected one remain on disk.
						if (Paths.get(zipEntryName.replaceAll("\\\\", "/")).normalize().startsWith("..")) {
							throw new IOException("Entry is outside of the target dir: " + zipEntryName);
						}

						InputStream in = zipFile.getInputStream(entry);
						// The entry name is appended directly, so destinationDirectory must end
						// with a slash, as both callers ensure.
						String outPath = (destinationDirectory + zipEntryName).replaceAll("\\\\", "/");
						// Determine if the subdirectory exists
						File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
						if (!file.exists()) {
							file.mkdirs();
						}
						// Determine whether the file is a file or a folder.
						if (new File(outPath).isDirectory()) {
							in.close();
							continue;
						}

						try (OutputStream out = new FileOutputStream(outPath)) {
							byte[] buf1 = new byte[1024];
							int len;
							while ((len = in.read(buf1)) > 0) {
								out.write(buf1, 0, len);
							}
						}
						in.close();
					}
				} catch (Exception e) {
					status = 1;
					info.addError("Exception in zip package decompression.");
					Logging.info("-----Exception in zip package decompression.");
					Logging.sys(e);
				} finally {
					try {
						if (zipFile != null) {
							zipFile.close();
						}
					} catch (IOException e) {
						Logging.info(e);
						Logging.sys(e);
					}
				}
			}
		}
	}

	/**
	 * Unzip the file
	 *
	 * @param sourcePath Zip file path
	 */
	public static void unZipFiles(String sourcePath) {
		File file = new File(sourcePath);
		ReturnMessage rm = new ReturnMessage();
		// Extracts beside the archive; the errors collected in this local ReturnMessage are not
		// passed back, so failures show only in the logs.
		unZipFiles(sourcePath, file.getParent() + "/", rm);
	}

	/**
	 * Delete files
	 *
	 * @param filePath File path
	 */
	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		// Makes up to 10 attempts, stopping as soon as the path no longer exists, and calls
		// System.gc before each one; forceDelete removes directories recursively.
		for (int i = 0; file.exists() && i < 10; i++) {
			System.gc();
			try {
				FileUtils.forceDelete(file);
			} catch (IOException e) {
				Logging.sys(e);
			}
		}
	}

}
