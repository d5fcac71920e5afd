/*
 * Static helpers for a QEMU debug launch configuration. Most of them turn option names (machine
 * bit, download mode, RVV vector length, board, core, SMP count) into list indices for selection,
 * returning the last matching index or a fixed default. The rest tidy paths, find files by pattern
 * and rewrite the gdb "set arch" line. The RVV and SMP lists come from the BaseConfigLoader
 * singleton, and the other lists are built here. getCoreList filters its core table by the machine
 * name, and getCoreListByBoard and getCoreSelect both build on it, so their indices line up.
 */
package org.talvevan.ide.debug.gdbjtag.qemu.core.preferences;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.talvevan.ide.util.BaseConfigLoader;

/**
 * Base information configuration
 * 
 */
public class BaseConfig {

	/**
	 * Order matters: getMachineBitSelect returns positions in this array, and getCoreList looks
	 * for "riscv32" or "riscv64" inside these names.
	 */
	private static String[] Machine_Bit_List = { "qemu-system-riscv32", "qemu-system-riscv64" };

	/**
	 * setArchRisc removes any line that contains this text anywhere, not just lines equal to it.
	 */
	private static String baseArchRisc = "set arch riscv";

	public BaseConfig() {
	}

	/**
	 * Drops any existing "set arch riscv" line and, if a bit suffix is given,
	 * appends "set arch riscv:" followed by it
	 */
	public static String setArchRisc(String archRisc, String RVBit) {
		String newArchRisc = "";
		// Splits on LF or CRLF, and each kept line is rejoined with "\n". Example: "target remote
		// :3333\r\nset arch riscv:rv32" with RVBit "rv64" gives "target remote :3333\nset arch
		// riscv:rv64".
		for (String line : archRisc.split("\\r?\\n")) {
			if (!line.contains(baseArchRisc)) {
				newArchRisc += line + "\n";
			}
		}

		// With a null or empty RVBit the old arch line is dropped and nothing replaces it; the
		// appended line has no trailing newline.
		if (RVBit != null && RVBit.length() > 0) {
			newArchRisc += baseArchRisc + ":" + RVBit;
		}
		return newArchRisc;
	}

	public static String[] getMachineBitList() {
		return Machine_Bit_List;
	}

	public static int getMachineBitSelect(String MachineBitName) {
		String[] machineBits = getMachineBitList();
		// A null or unknown name falls back to index 0; the loop does not break, so with
		// duplicates the last match wins.
		int DefaultIndex = 0;
		for (int i = 0; i < machineBits.length; i++) {
			if (machineBits[i].equals(MachineBitName)) {
				DefaultIndex = i;
			}
		}
		return DefaultIndex;
	}

	/**
	 * Format url's slash
	 */
	public static String formatUrl(String url) {
		// Backslashes become slashes first, so doubled separators of either kind are collapsed.
		// Example: "src\inc\." becomes "src/inc/." and then "src/inc/"; at most one trailing dot
		// and then one trailing slash are removed, giving "src/inc".
		url = url.replaceAll("\\\\", "/");
		url = url.replaceAll("//", "/");
		if (url.endsWith(".")) {
			url = url.substring(0, url.length() - 1);
		}
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * List files depending on the extension pattern
	 * 
	 * @throws ProcessFailureException
	 */
	public static List<String> getFileByPattern(String folderSourcePath, String pattern)
			throws ProcessFailureException {
		// Only a leading "*" triggers the rewrite, and every "*" then becomes "(.*)": "*.c"
		// becomes the regex "(.*).c", where "." still matches any character. Other patterns are
		// used as regexes unchanged.
		pattern = pattern.startsWith("*") ? pattern.replace("*", "(.*)") : pattern;
		List<String> result = new ArrayList<String>();

		// Making folder path
		File dir = new File(folderSourcePath);
		try {
			// A relative path is turned into a file URL and back; an IOException is swallowed and
			// dir stays as given.
			if (!dir.isAbsolute()) {
				URL folderURL = new File(folderSourcePath).toURI().toURL();
				if (folderURL == null)
					throw new ProcessFailureException("ConditionalCopyFolders: folderURL is null");
				dir = new File(URI.create(folderURL.toString()));
			}
		} catch (IOException e) {
		}

		// Make a list of all files and recursively files
		if (dir.isDirectory()) {
			// Subfolders are searched by passing folderSourcePath plus the separator and the child
			// name, so nested results keep the caller's prefix.
			File[] files = dir.listFiles();
			if (files == null) {
				return result;
			}
			for (File child : files) {
				String fileName = child.getName();
				if (child.isDirectory()) {
					result.addAll(getFileByPattern(folderSourcePath + File.separator + fileName, pattern));
				} else {
					// An empty pattern matches nothing, and both sides are lowercased, so matching
					// ignores case.
					if (pattern.length() > 0 && fileName.toLowerCase().matches(pattern.toLowerCase())) {
						result.add(child.getPath());
					}
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Extracts the SoC name from the folder path
	 */
	public static String getSoCNameByDir(String dir) {
		String SoCname = "";

		// The separator is escaped with quoteReplacement so that a backslash works as a regex.
		// Example: "/work/SoC/evalsoc/Common" gives "evalsoc". A path that contains "SoC" only
		// inside a longer segment gives "".
		if (dir.contains("SoC")) {
			String[] SoCArr = dir.split(Matcher.quoteReplacement(File.separator));
			for (int i = 0; i < SoCArr.length; i++) {
				if (SoCArr[i].equals("SoC") && i + 1 < SoCArr.length) {
					SoCname = SoCArr[i + 1];
				}
			}
			return SoCname;
		}

		return SoCname;
	}

	/**
	 * Set path string relative to the project folder
	 */
	public static String incDirToString(String dir) {
		dir = formatUrl(dir);
		// Example: "/inc" gives the text "${workspace_loc:/${ProjName}//inc}" in quotes, and the
		// second formatUrl collapses the "//". It cannot trim a trailing slash there, because the
		// text ends with a quote.
		String dirstr = "\"${workspace_loc:/${ProjName}/" + dir + "}\"";
		return formatUrl(dirstr);
	}

	public static String[] getDownloadList() {
		// A new array is returned on each call, so callers may change it.
		String[] downloadList = { "ddr", "flash", "flashxip", "ilm", "sram" };
		return downloadList;
	}

	public static String[] getRVVLengthList() {
		// getRVVLengthSelect matches this list exactly, with case, and defaults to index 0.
		return BaseConfigLoader.getInstance().getRVVlength();
	}
	
	public static int getDownloadSelect(String DownloadName) {
		String[] downloadList = getDownloadList();
		// When nothing matches, the default is index 2, "flashxip"; matching ignores case.
		int DefaultIndex = 2;
		for (int i = 0; i < downloadList.length; i++) {
			if (downloadList[i].equalsIgnoreCase(DownloadName)) {
				DefaultIndex = i;
			}
		}
		return DefaultIndex;
	}

	public static int getRVVLengthSelect(String RvvLengthName) {
		String[] rvvLengths = getRVVLengthList();
		int DefaultIndex = 0;
		for (int i = 0; i < rvvLengths.length; i++) {
			if (rvvLengths[i].equals(RvvLengthName)) {
				DefaultIndex = i;
			}
		}
		return DefaultIndex;
	}
	
	/*
	 * BOARD START
	 */
	/**
	 * Choose board by machine bit
	 */
	public static String[] getBoardListByMachineBit(String MachineBitName) {
		// The machine bit is ignored, so there is one board and getBoardSelect always returns 0.
		return new String[] { "nuclei_evalsoc" };
	}

	public static int getBoardSelect(String MachineBitName, String BoardName) {
		String[] boards = getBoardListByMachineBit(MachineBitName);
		int DefaultIndex = 0;
		for (int i = 0; i < boards.length; i++) {
			if (boards[i].equals(BoardName)) {
				DefaultIndex = i;
			}
		}
		return DefaultIndex;
	}

	/*
	 * SMP START
	 */
	/**
	 * SMP count list
	 */
	public static String[][] getSMPList() {
		// Rows are read by column: column 1 is shown in getSMPCountList, and column 0 is what
		// getSMPCountSelect compares and getSMPCountName returns.
		return BaseConfigLoader.getInstance().getCountList();
	}
	
	/*
	 * CORE START
	 */	
	/**
	 * Choose CPU relatively
	 */
	public static String[][] getCoreList(String MachineBitName) {
		// Each row is {core name, arch}; the table is rebuilt on every call, and the order of the
		// filtered rows is the index space used for selection.
		final String[][] AllCoreLists = new String[][] {
				// 64 bit cores
				new String[] { "nx600", "rv64" }, 
				new String[] { "nx600f", "rv64" }, 
				new String[] { "nx600fd", "rv64" }, 
				new String[] { "ux600", "rv64" },
				new String[] { "ux600f", "rv64" }, 
				new String[] { "ux600fd", "rv64" },
				new String[] { "nx900", "rv64" },
				new String[] { "nx900f", "rv64" },
				new String[] { "nx900fd", "rv64" },
				new String[] { "ux900", "rv64" },
				new String[] { "ux900f", "rv64" },
				new String[] { "ux900fd", "rv64" },
				new String[] { "nx1000", "rv64" },
				new String[] { "nx1000f", "rv64" },
				new String[] { "nx1000fd", "rv64" },
				new String[] { "ux1000", "rv64" },
				new String[] { "ux1000f", "rv64" },
				new String[] { "ux1000fd", "rv64" },

				// 32 bit cores
				new String[] { "n100", "rv32" },
				new String[] { "n100e", "rv32" },
				new String[] { "n100em", "rv32" },
				new String[] { "n100ezmmul", "rv32" },
				new String[] { "n100m", "rv32" },
				new String[] { "n100zmmul", "rv32" },
				new String[] { "n200", "rv32" },
				new String[] { "n200e", "rv32" },
				new String[] { "n201", "rv32" },
				new String[] { "n201e", "rv32" },				
				new String[] { "n202", "rv32" },
				new String[] { "n202e", "rv32" },
				new String[] { "n203", "rv32" },
				new String[] { "n203e", "rv32" },
				new String[] { "n205", "rv32" },
				new String[] { "n205e", "rv32" },
				new String[] { "n300", "rv32" },
				new String[] { "n300e", "rv32" },
				new String[] { "n300f", "rv32" },
				new String[] { "n300fd", "rv32" },
				new String[] { "n305", "rv32" },
				new String[] { "n307", "rv32" },
				new String[] { "n307fd", "rv32" },
				new String[] { "n600", "rv32" }, 
				new String[] { "n600f", "rv32" },
				new String[] { "n600fd", "rv32" },
				new String[] { "u600", "rv32" },
				new String[] { "u600f", "rv32" },
				new String[] { "u600fd", "rv32" },
				new String[] { "n900", "rv32" },
				new String[] { "n900f", "rv32" },
				new String[] { "n900fd", "rv32" },
				new String[] { "u900", "rv32" },
				new String[] { "u900f", "rv32" },
				new String[] { "u900fd", "rv32" }				
		};
		
		String targetArchPrefix;
		// "riscv32" is checked first; a null name or one with neither substring returns the full
		// table of both widths.
		if (MachineBitName != null && MachineBitName.contains("riscv32")) {
			targetArchPrefix = "rv32";
		} else if (MachineBitName != null && MachineBitName.contains("riscv64")) {
			targetArchPrefix = "rv64";
		} else {
			// unknown
			return AllCoreLists;
		}
		
		List<String[]> filteredCoreList = new ArrayList<>();
		for (String[] core : AllCoreLists) {
			// check targetArchPrefix
			if (core.length > 1 && core[1] != null && core[1].equals(targetArchPrefix)) {
				filteredCoreList.add(core);
			}
		}
		
		return filteredCoreList.toArray(new String[0][]);
	}	
	
	/**
	 * Core names for the given machine bit; the fourth column is used when
	 * present, otherwise the core name
	 */
	public static String[] getCoreListByBoard(String MachineBitName) {
		String[][] corelist = getCoreList(MachineBitName);
		if (corelist != null && corelist.length > 0) {
			int coreLength = corelist.length;
			String[] ProCore = new String[coreLength];
			for (int i = 0; i < coreLength; i++) {
				// Every row in getCoreList has two entries, so column 0, the core name, is always
				// used here.
				ProCore[i] = corelist[i] != null && corelist[i].length > 3 && corelist[i][3] != null ? corelist[i][3]
						: corelist[i][0];
				ProCore[i] = ProCore[i].toString();
			}
			return ProCore;
		} else {
			return null;
		}
	}

	public static int getCoreSelect(String MachineBitName, String CoreName) {
		String[][] corelist = getCoreList(MachineBitName);
		int DefaultIndex = 0;
		for (int i = 0; i < corelist.length; i++) {
			// Compared without case; with no match the result is 0, the first core of the filtered
			// list.
			if (corelist[i][0].toUpperCase().equals(CoreName.toUpperCase())) {
				DefaultIndex = i;
			}
		}
		return DefaultIndex;
	}

	/*
	 * SMP START
	 */
	/**
	 * Choose SMP relatively
	 */
	public static String[] getSMPCountList(String MachineBitName, String BoardName) {
		String[][] SMP_Count_List = getSMPList();
		int SMPCountLength = SMP_Count_List.length;
		String[] ProSMPCount = new String[SMPCountLength];
		for (int i = 0; i < SMPCountLength; i++) {
			// MachineBitName and BoardName are not used; every row's column 1 is listed in loader
			// order.
			ProSMPCount[i] = SMP_Count_List[i][1].toString();
		}
		return ProSMPCount;
	}

	public static int getSMPCountSelect(String MachineBitName, String BoardName, String ProSMPCount) {
		String[][] SMP_Count_List = getSMPList();
		int DefaultIndex = 0;
		for (int i = 0; i < SMP_Count_List.length; i++) {
			// Only the argument is uppercased, so column-0 values must already be uppercase to
			// match.
			if (SMP_Count_List[i][0].equals(ProSMPCount.toUpperCase())) {
				DefaultIndex = i;
			}
		}
		return DefaultIndex;
	}
	
	public static String getSMPCountName(String ProSMPCount) {
		String[][] SMP_Count_List = getSMPList();
		
		// Reverse lookup from column 1 to column 0; "1" is returned when nothing matches.
		String DefaultIndex = "1";
		for (int i = 0; i < SMP_Count_List.length; i++) {
			if (SMP_Count_List[i][1].equals(ProSMPCount)) {
				DefaultIndex = SMP_Count_List[i][0];
			}
		}
		return DefaultIndex;
	}

	public static String getOtherExtensions(String othExtensions) {
		// Returns its argument unchanged.
		return othExtensions;
	}
}
