/*
 * Keeps a cached copy of the extension data JSON in step with a remote copy, checking at most once
 * per interval. checkAndUpdate consults isCheckDue, which reads a stored timestamp. It then starts
 * a background thread that compares the MD5 of the local data, cached or else bundled, with the
 * MD5 of the remote body. The thread downloads the remote body only when they differ, then records
 * the check time. Readers call getEffectiveInputStream, which prefers the cached file over the
 * bundled resource. cacheDir is fixed once, at construction.
 */
package org.talvevan.ide.importHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.talvevan.ide.util.Const;

public class ExtensionDataUpdateService {

	/**
	 * Read at construction from Extension_Data_Url, whose ${server} is the talvevan.server setting.
	 */
	private final String remoteUrl = Const.resource.getString("Extension_Data_Url");

	private static final String DATA_FILE_NAME = "riscv_extensions.json";

	/**
	 * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
	 */
	private static final long CHECK_INTERVAL_MS = 7 * 24 * 60 * 60 * 1000L;

	private static final String LAST_CHECK_FILE = "ext_last_check.txt";

	private static final String PLUGIN_ID = "org.talvevan.ide";

	private final File cacheDir;

	public ExtensionDataUpdateService() {
		this.cacheDir = getCacheDirectory();
		// The result of mkdirs is not checked; if the folder can't be made, later reads and writes
		// hit exceptions that are caught.
		if (cacheDir != null && !cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * A missing, empty or unparsable timestamp file makes a check due. For a last check three days
	 * ago, 259,200,000 < 604,800,000, so the result is false.
	 */
	public boolean isCheckDue() {
		File lastCheckFile = new File(cacheDir, LAST_CHECK_FILE);
		if (!lastCheckFile.exists()) {
			return true;
		}
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(lastCheckFile), StandardCharsets.UTF_8))) {
			String line = reader.readLine();
			if (line == null || line.isEmpty()) {
				return true;
			}
			long lastCheck = Long.parseLong(line.trim());
			return System.currentTimeMillis() - lastCheck >= CHECK_INTERVAL_MS;
		} catch (Exception e) {
			return true;
		}
	}

	public void checkAndUpdate() {
		if (!isCheckDue()) {
			return;
		}
		// The update runs off the caller's thread and swallows exceptions. The timestamp is
		// written even when nothing was downloaded, so an unreachable server also waits a full
		// interval before the next try.
		new Thread(() -> {
			try {
				checkAndUpdateFile();
				updateLastCheckTime();
			} catch (Exception e) {
			}
		}, "RISC-V-Extension-Data-Update").start();
	}

	// Downloads the remote file only when its checksum differs from the local copy
	private boolean checkAndUpdateFile() {
		// Uses the cached file if present, otherwise the bundled resource, and is null when
		// neither is readable.
		String localMd5 = getLocalFileMd5();

		String remoteMd5 = fetchRemoteMd5();
		if (remoteMd5 == null) {
			return false;
		}

		// Hex digests are compared case-insensitively, and a null local hash always leads to a
		// download.
		if (localMd5 != null && localMd5.equalsIgnoreCase(remoteMd5)) {
			return false;
		}

		return downloadRemoteFile();
	}

	private String getLocalFileMd5() {
		File cachedFile = new File(cacheDir, DATA_FILE_NAME);
		if (cachedFile.exists()) {
			return computeMd5(cachedFile);
		}

		return computeBundledMd5();
	}

	/**
	 * Hashes the entire response body, so an update fetches the same resource twice.
	 */
	private String fetchRemoteMd5() {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL url = new URL(remoteUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// 10 s to connect and 30 s per read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);

			int responseCode = conn.getResponseCode();
			// Any status other than 200, including other success codes, counts as unavailable.
			if (responseCode != 200) {
				return null;
			}

			in = conn.getInputStream();
			return computeMd5(in);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private boolean downloadRemoteFile() {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		File tempFile = new File(cacheDir, DATA_FILE_NAME + ".tmp");
		try {
			URL url = new URL(remoteUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);

			int responseCode = conn.getResponseCode();
			if (responseCode != 200) {
				return false;
			}

			File targetFile = new File(cacheDir, DATA_FILE_NAME);
			in = conn.getInputStream();
			// Writes to a temporary file that replaces the cached file once complete.
			out = new FileOutputStream(tempFile);

			byte[] buffer = new byte[8192];
			int bytesRead;
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
			out.flush();
			out.close();
			out = null;
			Files.move(tempFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			tempFile.delete();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String computeMd5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return computeMd5(in);
		} catch (Exception e) {
			return null;
		}
	}

	private String computeMd5(InputStream in) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int bytesRead;
			while ((bytesRead = in.read(buffer)) != -1) {
				md.update(buffer, 0, bytesRead);
			}
			// The result is lowercase hex with two digits per byte, 32 characters for MD5.
			return bytesToHex(md.digest());
		} catch (NoSuchAlgorithmException | IOException e) {
			return null;
		}
	}

	private String computeBundledMd5() {
		try {
			Bundle bundle = Platform.getBundle(PLUGIN_ID);
			if (bundle == null) {
				return null;
			}
			URL fileURL = bundle.getEntry("resources/" + DATA_FILE_NAME);
			if (fileURL == null) {
				return null;
			}
			URL localURL = FileLocator.toFileURL(fileURL);
			try (InputStream in = localURL.openStream()) {
				return computeMd5(in);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Prefers a fixed folder under the user's home, then the bundle state location, then a folder
	 * relative to the working directory.
	 */
	private File getCacheDirectory() {
	    String userHome = System.getProperty("user.home");
	    if (userHome != null && !userHome.trim().isEmpty()) {
	        return new File(userHome, "vendor-pack-v2/CFGs");
	    }

	    try {
	        IPath stateLoc = Platform.getStateLocation(
	            Platform.getBundle(PLUGIN_ID));
	        if (stateLoc != null) {
	            return stateLoc.append("extension_data_cache").toFile();
	        }
	    } catch (Exception e) {
	    }

	    return new File(".", "extension_data_cache");
	}

	// Prefers the downloaded copy and falls back to the file bundled with the plug-in
	public InputStream getEffectiveInputStream() {
		File cachedFile = new File(cacheDir, DATA_FILE_NAME);
		if (cachedFile.exists()) {
			try {
				return new FileInputStream(cachedFile);
			} catch (IOException e) {
			}
		}

		try {
			Bundle bundle = Platform.getBundle(PLUGIN_ID);
			if (bundle == null) {
				return null;
			}
			URL fileURL = bundle.getEntry("resources/" + DATA_FILE_NAME);
			if (fileURL == null) {
				return null;
			}
			// FileLocator.toFileURL gives a file: URL for the bundle entry, extracting it first if
			// needed.
			URL localURL = FileLocator.toFileURL(fileURL);
			return localURL.openStream();
		} catch (Exception e) {
			return null;
		}
	}

	private void updateLastCheckTime() {
		File lastCheckFile = new File(cacheDir, LAST_CHECK_FILE);
		// The file is overwritten with epoch milliseconds as text, the format isCheckDue parses.
		try (FileOutputStream out = new FileOutputStream(lastCheckFile)) {
			String timeStr = String.valueOf(System.currentTimeMillis());
			out.write(timeStr.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
		}
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Negative bytes print as their unsigned value, so -1 becomes "ff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
