/*
 * Keeps three data files current by hashing each remote copy with MD5 as it streams and comparing
 * the result with the cached copy or, failing that, the bundle's web/ copy. A mismatch or a
 * missing local copy triggers a full download into the cache directory. checkAndUpdate runs the
 * whole pass on one background thread, but only when isCheckDue finds the time recorded in
 * last_check.txt at least a week old. When the pass finishes it writes a new time.
 * getEffectiveFileUrl and getEffectiveFile let readers prefer the cached copy. Every network, file
 * or bundle error is swallowed and becomes null, false or "check due".
 */
package org.talvevan.ide.tools.riscv.reference;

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

/**
 * 远程数据文件更新服务。
 *
 * <p>每周最多一次，通过 HTTP GET 获取远程文件并计算其 MD5，
 * 与本地缓存或 bundle 中的文件 MD5 比对，若不一致则下载远程文件到缓存目录。</p>
 */
public class RemoteDataUpdateService {

	/**
	 * Each data file name is appended to this base to form its download address.
	 */
	private static final String REMOTE_BASE_URL = "https://docs.vendor.example/tools/refdata/";

	/**
	 * System property that replaces REMOTE_BASE_URL, e.g. a server on this machine.
	 */
	private static final String REMOTE_BASE_URL_PROPERTY = "talvevan.refdata.url";

	/**
	 * These names are also looked up under web/ in the bundle and used as file names in the cache
	 * directory.
	 */
	private static final String[] DATA_FILES = {
		"riscv_disasm_data.js",
		"csr_fields_data.js",
		"iregion.js"
	};

	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
	 */
	private static final long CHECK_INTERVAL_MS = 7L * 24 * 60 * 60 * 1000; // 一周

	/**
	 * Holds one line with the epoch milliseconds of the last completed pass.
	 */
	private static final String LAST_CHECK_FILE = "last_check.txt";

	private final File cacheDir;

	public RemoteDataUpdateService() {
		this.cacheDir = getCacheDirectory();
		if (cacheDir != null && !cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * 检查是否到了需要检查远程更新的时间（一周一次）。
	 */
	public boolean isCheckDue() {
		File lastCheckFile = new File(cacheDir, LAST_CHECK_FILE);
		// A missing, empty or unparsable record counts as due, so the first run always checks.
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
			// Example: last check at 1,000,000 and now 605,800,000 gives exactly 604,800,000,
			// which is due.
			return (System.currentTimeMillis() - lastCheck) >= CHECK_INTERVAL_MS;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * 执行远程更新检查，实际工作在后台线程中进行。
	 * 逐个比对本地与远程文件的 MD5，不一致则下载覆盖，
	 * 完成后更新最后检查时间。
	 */
	public void checkAndUpdate() {
		if (!isCheckDue()) {
			return;
		}

		// The time is written only when the loop ends, so calls made before then still find the
		// check due.
		new Thread(() -> {
			try {
				for (String fileName : DATA_FILES) {
					checkAndUpdateFile(fileName);
				}
				// Reached even when single files fail, because checkAndUpdateFile reports failure
				// by returning false rather than by throwing.
				updateLastCheckTime();
			} catch (Exception e) {
				// 静默失败，不影响原有功能
			}
		}, "RISC-V-Data-Update").start();
	}

	/**
	 * 检查单个文件是否需要更新，不一致则下载。
	 */
	private boolean checkAndUpdateFile(String fileName) {
		String localMd5 = getLocalFileMd5(fileName);
		String remoteMd5 = fetchRemoteMd5(fileName);
		if (remoteMd5 == null) {
			return false; // 无法获取远程 MD5，跳过
		}
		// A null local hash (no cache and no bundle entry) always leads to a download; both sides
		// come from bytesToHex in lower case.
		if (localMd5 != null && localMd5.equalsIgnoreCase(remoteMd5)) {
			return false; // 一致，无需更新
		}
		// The remote file is requested a second time here, once for the hash and once for the
		// content.
		return downloadRemoteFile(fileName);
	}

	/**
	 * 获取本地文件(cache或bundle)的MD5。
	 */
	private String getLocalFileMd5(String fileName) {
		File cachedFile = new File(cacheDir, fileName);
		if (cachedFile.exists()) {
			return computeMd5(cachedFile);
		}
		return computeBundledMd5(fileName);
	}

	/**
	 * 通过 HTTP GET 获取远程文件并计算其 MD5。
	 * 直接流式计算 MD5，不保存到磁盘。
	 *
	 * @return 远程文件的 MD5，获取失败时返回 null
	 */
	private String fetchRemoteMd5(String fileName) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL url = new URL(System.getProperty(REMOTE_BASE_URL_PROPERTY, REMOTE_BASE_URL) + fileName);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10_000);
			conn.setReadTimeout(30_000);
			conn.setInstanceFollowRedirects(true);

			int responseCode = conn.getResponseCode();
			// Any status other than 200 counts as unavailable, and the file is skipped.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				return null;
			}

			in = conn.getInputStream();
			// The body is consumed only for hashing and never written to disk.
			return computeMd5(in);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException ignored) {}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载远程文件到缓存目录。
	 */
	private boolean downloadRemoteFile(String fileName) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URL url = new URL(System.getProperty(REMOTE_BASE_URL_PROPERTY, REMOTE_BASE_URL) + fileName);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10_000);
			conn.setReadTimeout(30_000);
			conn.setInstanceFollowRedirects(true);

			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				return false;
			}

			File targetFile = new File(cacheDir, fileName);
			File tempFile = new File(cacheDir, fileName + ".part");
			in = conn.getInputStream();
			// The body goes to a temporary file; the cached copy is replaced only once it is complete.
			out = new FileOutputStream(tempFile);
			byte[] buffer = new byte[8192];
			int bytesRead;
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
			out.flush();
			out.close();
			Files.move(tempFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try { out.close(); } catch (IOException ignored) {}
			}
			if (in != null) {
				try { in.close(); } catch (IOException ignored) {}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 计算文件的 MD5。
	 */
	private String computeMd5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return computeMd5(in);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 计算输入流的 MD5。
	 */
	private String computeMd5(InputStream in) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int bytesRead;
			while ((bytesRead = in.read(buffer)) != -1) {
				md.update(buffer, 0, bytesRead);
			}
			// MD5 yields 16 bytes, which become 32 hex characters.
			return bytesToHex(md.digest());
		} catch (NoSuchAlgorithmException | IOException e) {
			return null;
		}
	}

	/**
	 * 计算 bundle 中文件的 MD5。
	 */
	private String computeBundledMd5(String fileName) {
		try {
			Bundle bundle = Platform
				.getBundle("org.talvevan.ide.tools.riscv.reference");
			if (bundle == null) {
				return null;
			}
			URL fileURL = bundle.getEntry("web/" + fileName);
			if (fileURL == null) {
				return null;
			}
			// Resolves the bundle entry to a local file URL before it is opened.
			URL localURL = FileLocator.toFileURL(fileURL);
			try (InputStream in = localURL.openStream()) {
				return computeMd5(in);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取缓存目录。
	 */
	private File getCacheDirectory() {
		String userHome = System.getProperty("user.home");
		// The user home wins; the plugin state location is used only when user.home is missing or
		// blank, and the working directory is the last resort.
		if (userHome != null && !userHome.trim().isEmpty()) {
			return new File(userHome, "nuclei-pack-npk-v2/CFGs");
		}
		try {
			IPath stateLoc = Platform.getStateLocation(
				Platform.getBundle("org.talvevan.ide.tools.riscv.reference"));
			if (stateLoc != null) {
				return stateLoc.append("data_cache").toFile();
			}
		} catch (Exception e) {
			// ignore
		}
		return new File(".", "data_cache");
	}

	/**
	 * 获取指定数据文件的有效 URL（优先缓存目录，回退到 bundle）。
	 */
	public URL getEffectiveFileUrl(String fileName) {
		File cachedFile = new File(cacheDir, fileName);
		// A cached copy is always preferred, whatever the bundle holds.
		if (cachedFile.exists()) {
			try {
				return cachedFile.toURI().toURL();
			} catch (Exception e) {
				// fall through
			}
		}

		try {
			Bundle bundle = Platform
				.getBundle("org.talvevan.ide.tools.riscv.reference");
			if (bundle == null) {
				return null;
			}
			URL fileURL = bundle.getEntry("web/" + fileName);
			if (fileURL == null) {
				return null;
			}
			return FileLocator.toFileURL(fileURL);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取缓存目录中指定数据文件的 File，不存在时返回 null。
	 */
	public File getEffectiveFile(String fileName) {
		File cachedFile = new File(cacheDir, fileName);
		// Unlike getEffectiveFileUrl, this has no bundle fallback.
		if (cachedFile.exists()) {
			return cachedFile;
		}
		return null;
	}

	private void updateLastCheckTime() {
		File lastCheckFile = new File(cacheDir, LAST_CHECK_FILE);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(lastCheckFile)) {
			// Decimal milliseconds with no newline, which readLine in isCheckDue returns whole.
			out.write(String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// ignore
		}
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte becomes two lower-case hex digits, e.g. -1 gives "ff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
