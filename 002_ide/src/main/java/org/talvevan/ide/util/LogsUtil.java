package org.talvevan.ide.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * The Class LogsUtil.
 */
public class LogsUtil {
	private static String code = "UTF-8";

	/**
	 * Info.
	 *
	 * @param message
	 *            the message
	 */
	public static void info(String message) {
		write(getInfoPath(), message);
	}

	/**
	 * Info.
	 *
	 * @param exception
	 *            the exception
	 */
	public static void info(Exception exception) {
		write(getInfoPath(), ExceptionUtils.getStackTrace(exception));
	}

	/**
	 * Sys.
	 *
	 * @param message
	 *            the message
	 */
	public static void sys(String message) {
		write(getSysPath(), message);
	}

	/**
	 * Sys.
	 *
	 * @param exception
	 *            the exception
	 */
	public static void sys(Exception exception) {
		write(getSysPath(), ExceptionUtils.getStackTrace(exception));
	}

	/**
	 * Gets the info path.
	 *
	 * @return the info path
	 */
	private static String getInfoPath() {
		return getPath("info");
	}

	/**
	 * Gets the sys path.
	 *
	 * @return the sys path
	 */
	private static String getSysPath() {
		return getPath("sys");
	}

	/**
	 * Gets the path.
	 *
	 * @param type
	 *            the type
	 * @return the path
	 */
	private static String getPath(String type) {
		Calendar cal = Calendar.getInstance();
		String year = cal.get(Calendar.YEAR) + "";
		// Calendar months are zero-based, so index 2 becomes "3"; the month is not zero-padded,
		// giving names like "-3.log".
		String month = cal.get(Calendar.MONTH) + 1 + "";

		// Each type gets one log file per calendar month, so entries roll over to a new file when
		// the month changes.
		return Const.RISCV_YML_CFGs_BATH + "logs/" + type + "/" + year
				+ "-" + month + ".log";
	}

	/**
	 * Write.
	 *
	 * @param path
	 *            the path
	 * @param str
	 *            the str
	 */
	private static void write(String path, String str) {
		File file = new File(path);
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			// A new file is opened without append and an existing one in append mode, so earlier
			// entries are kept.
			if (!file.exists()) {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
				fos = new FileOutputStream(file);
			} else {
				fos = new FileOutputStream(file, true);
			}
			osw = new OutputStreamWriter(fos, code);
			// Each entry starts with a timestamp and ends in CRLF; a stack trace's own line breaks
			// continue the same entry.
			osw.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date())
					+ "  -"
					+ str
					+ "\r\n");
			osw.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Get Info.
	 *
	 * @return String
	 */
	public static String getInfo() {
		return read("info");
	}

	/**
	 * Get Sys.
	 *
	 * @return String
	 */
	public static String getSys() {
		return read("sys");
	}

	/**
	 * Reads the current log of the given type, or the most recently
	 * modified one if the current log does not exist.
	 *
	 * @param type
	 *            the type
	 * @return the log content
	 */
	private static String read(String type) {
		String mString = "";

		// Any type other than "sys" reads the info log.
		String path = getInfoPath();
		if ("sys".equals(type)) {
			path = getSysPath();
		}
		File file = new File(path);

		// If this month's file is absent, for example before the first write of a month, the most
		// recently modified file in the type's directory is read instead.
		if (!file.exists() || file.isDirectory()) {
			file = null;
			String pa = Const.RISCV_YML_CFGs_BATH + "logs/info/";
			if ("sys".equals(type)) {
				pa = Const.RISCV_YML_CFGs_BATH + "logs/sys/";
			}
			File dir = new File(pa);
			if (dir == null) {
				return mString;
			}
			File[] files = dir.listFiles();
			// listFiles gives null for a missing or unreadable directory; both that and an empty
			// directory yield "".
			if (files == null || files.length < 1) {
				return mString;
			}
			long timeDto = 0;
			for (int i = 0; i < files.length; i++) {
				Calendar.getInstance();
				long time = files[i].lastModified();
				if (files[i].isFile()) {
					// Subdirectories are skipped; on equal times the earlier-listed file wins.
					if (file == null || time > timeDto) {
						file = files[i];
						timeDto = time;
					}
				}
			}
		}

		if (file == null) {
			return mString;
		}

		FileInputStream in = null;
		BufferedReader br = null;
		try {
			in = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(in, code));
			String data = null;
			// readLine strips CR and LF, so lines are rejoined with "\n" only.
			while ((data = br.readLine()) != null) {
				mString += data + "\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// After a read error, whatever was read so far is returned.
		return mString;
	}

}
