/*
 * Static helpers that turn BaseConfigLoader's core, tune and code-model tables, and the linker
 * scripts found in a project, into choice lists, default indexes and rewritten build-option
 * arrays. Core rows are name, ARCH, ABI and an optional display label. They are fetched again on
 * every call for the SoC type detected from the linker script paths, and getCoreListByExtend can
 * add a row for a core named by an __IDE_RV_CORE define. Download rows are mode name,
 * DOWNLOAD_MODE define, linker script path and DOWNLOAD_MODE_STRING define. The make* methods
 * write a chosen row back into option arrays, often in place. Loader failures are logged and
 * become empty tables.
 */
package org.talvevan.ide.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talvevan.ide.common.PackageUrl;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.riscv.SetStringOptionByID;
import org.talvevan.ide.wizard.internal.ProjectFiles;

public class BaseProperties {
	/**
	 * Cached loader, read only by getCoreListBylinkerScriptfile; the other lookups call
	 * BaseConfigLoader.getInstance() directly.
	 */
	private static BaseConfigLoader configLoader;

	/**
	 * Detects the SoC type from the linker script paths, then fetches that SoC's core rows; the
	 * result is empty if loading fails.
	 */
	public static String[][] getCoreListBylinkerScriptfile(String[] linkerScriptfile) {
		BaseConfigLoader loader = getConfigLoader();
		String SocType = loader.detectSoCType(linkerScriptfile);
		return getCoreConfig(SocType);
	}

	/**
	 * Get or lazy-init the config loader
	 */
	private static BaseConfigLoader getConfigLoader() {
		// Filled on the first call and reused after that.
		if (configLoader == null) {
			configLoader = BaseConfigLoader.getInstance();
		}
		return configLoader;
	}

	/**
	 * Get core list for the given SoC type from the unified config
	 */
	private static String[][] getCoreConfig(String SocType) {
		try {
			return BaseConfigLoader.getInstance().getCoreList(SocType);
		} catch (Exception e) {
			Logging.logError("Failed to load core config for: " + SocType, e);
			// Zero rows, so callers that loop over the result produce empty lists.
			return new String[0][3];
		}
	}

	/**
	 * Returns the configured rows, plus one extra row {IDERVCORE, defaultARCH, defaultABI} when
	 * idervCORE is not blank and no row has its uppercased name. For example, with rows N300 and
	 * N600 and idervCORE "n900", a new array of length 3 is returned that ends in {"N900",
	 * defaultARCH, defaultABI}. The configured array itself is left unchanged.
	 */
	public static String[][] getCoreListByExtend(String[] linkerScriptfile, String idervCORE, String defaultARCH,
			String defaultABI) {
		// get整个配置列表
		String[][] CoreList = getCoreListBylinkerScriptfile(linkerScriptfile);
		if (StringUtils.isNotBlank(idervCORE)) {
			boolean inlist = false;
			int coreLength = CoreList.length;
			for (int i = 0; i < coreLength; i++) {
				// Only idervCORE is uppercased, so a match needs the configured names to be stored
				// in uppercase.
				if (CoreList[i][0].toString().equals(idervCORE.toUpperCase())) {
					inlist = true;
					break;
				}
			}
			if (!inlist) {
				// A new array is built because Java arrays cannot grow; the existing row
				// references are shared, not copied.
				String[][] NewCoreList = new String[coreLength + 1][];
				for (int j = 0; j < coreLength; j++) {
					NewCoreList[j] = CoreList[j];
				}
				String[] eCore = { idervCORE.toUpperCase(), defaultARCH, defaultABI };
				NewCoreList[coreLength] = eCore;
				return NewCoreList;
			}
		}
		return CoreList;
	}

	/**
	 * Scans the project for .ld and .lds files and makes one four-column row per file. The rows
	 * keep the order that ProjectFiles.getFileByPattern returns, and the index-based methods below
	 * depend on that order.
	 */
	public static String[][] getDownLoadListByPattern(String ProjectName) throws ProcessFailureException {
		IProject projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
		// Formatted project location; it is later stripped from each file path to make the script
		// path relative to the project.
		String relativePath = PackageUrl.formatUrl(projectHandle.getLocation().toString());
		String pattern = "*.ld|*.lds";
		List<String> FileList = ProjectFiles.getFileByPattern(relativePath, pattern);
		String[][] DownLoadList = new String[FileList.size()][4];
		for (int i = 0; i < FileList.size(); i++) {
			String FileUrl = FileList.get(i);
			String SoCname = PackageUrl.getSoCNameByDir(FileUrl);
			String FileName = FileUrl.substring(FileUrl.lastIndexOf(File.separator) + 1);
			// Takes the text before the first dot, then the part after its last underscore:
			// "soc_x_ilm.ld" gives "soc_x_ilm" and then "ilm".
			String DownLoadName = FileName.substring(0, FileName.indexOf("."))
					.substring(FileName.substring(0, FileName.indexOf(".")).lastIndexOf("_") + 1);
			String strlkscript = PackageUrl
					.incDirToString(PackageUrl.formatUrl(FileUrl).replace(relativePath, ""));
			// A file gets a named download mode only when its name holds "_<SoC>_". With SoC "x",
			// "soc_x_ilm.ld" gives the row ILM, DOWNLOAD_MODE=DOWNLOAD_MODE_ILM, the script path,
			// and DOWNLOAD_MODE_STRING with the mode name in escaped quotes.
			if (SoCname != "" && FileName.toLowerCase().contains("_" + SoCname.toLowerCase() + "_")) {
				DownLoadList[i][0] = DownLoadName.toUpperCase();
				DownLoadList[i][1] = "DOWNLOAD_MODE=DOWNLOAD_MODE_" + DownLoadName.toUpperCase();
				DownLoadList[i][2] = strlkscript;
				DownLoadList[i][3] = "DOWNLOAD_MODE_STRING=\\\"" + DownLoadName.toUpperCase() + "\\\"";
			} else {
				// Any other script is a plain linker script: its uppercased name without the
				// extension ("custom.lds" gives "CUSTOM"), with null defines. getProDownLoad
				// reports such rows through isLinkerScript.
				DownLoadList[i][0] = FileName.endsWith(".lds") ? FileName.toUpperCase().substring(0, FileName.length() - 4) : FileName.toUpperCase().substring(0, FileName.length() - 3);
				DownLoadList[i][1] = null;
				DownLoadList[i][2] = strlkscript;
				DownLoadList[i][3] = null;
			}
		}
		return DownLoadList;
	}

	/**
	 * Builds one display label per row of the extended core list. Column 3 is used when it is
	 * present; otherwise the label is synthesized, so {"N300","rv32imac","ilp32"} gives "N300
	 * Core(ARCH=rv32imac,ABI=ilp32)". getCoreBycoreName reverses this mapping.
	 */
	public static String[] getProCore(String[] linkerScriptfile, String idervCORE, String defaultARCH,
			String defaultABI) {
		// get整个配置列表
		String[][] CoreList = getCoreListByExtend(linkerScriptfile, idervCORE, defaultARCH, defaultABI);
		int coreLength = CoreList.length;
		String[] ProCore = new String[coreLength];
		for (int i = 0; i < coreLength; i++) {
			if (CoreList[i] == null || CoreList[i].length <= 3 || CoreList[i][3] == null)
				ProCore[i] = CoreList[i][0].toString() + " Core(ARCH=" + CoreList[i][1].toString() + ",ABI="
						+ CoreList[i][2].toString() + ")";
			else
				ProCore[i] = CoreList[i][3].toString();
		}
		return ProCore;
	}

	/**
	 * Finds a row from a label made by getProCore, accepting either the column-3 label or the
	 * synthesized form; the first match wins and null means no row matched.
	 */
	public static String[] getCoreBycoreName(String[][] CoreList, String coreName) {
		for (String[] core : CoreList) {
			if (core.length > 3 && core[3] != null && core[3].equals(coreName)) {
				return core;
			}
			if ((core[0].toString() + " Core(ARCH=" + core[1].toString() + ",ABI=" + core[2].toString() + ")")
					.equals(coreName)) {
				return core;
			}
		}
		return null;
	}

	/**
	 * ARCH column of the unextended core list, index-aligned with getCoreListBylinkerScriptfile.
	 */
	public static String[] getProARCHList(String[] linkerScriptfile) {
		// get整个配置列表
		String[][] CoreList = getCoreListBylinkerScriptfile(linkerScriptfile);
		int coreLength = CoreList.length;
		String[] ARCHList = new String[coreLength];
		for (int i = 0; i < coreLength; i++) {
			ARCHList[i] = CoreList[i][1].toString();
		}
		return ARCHList;
	}

	/**
	 * Turns the label into its row, then looks up the ARCH by core name; if several rows share a
	 * name, the last one put into the map wins.
	 */
	public static String getProARCH(String coreName, String[] linkerScriptfile, String idervCORE, String defaultARCH,
			String defaultABI) {
		// get整个配置列表
		String[][] CoreList = getCoreListByExtend(linkerScriptfile, idervCORE, defaultARCH, defaultABI);
		String[] realcore = getCoreBycoreName(CoreList, coreName);
		Map<String, String> mapProARCH = new HashMap<String, String>();
		for (String[] Core : CoreList) {
			mapProARCH.put(Core[0], Core[1]);
		}
		return mapProARCH.containsKey(realcore[0]) ? mapProARCH.get(realcore[0]) : null;
	}

	/**
	 * Same lookup as getProARCH, but it returns the ABI column.
	 */
	public static String getProABI(String coreName, String[] linkerScriptfile, String idervCORE, String defaultARCH,
			String defaultABI) {
		// get整个配置列表
		String[][] CoreList = getCoreListByExtend(linkerScriptfile, idervCORE, defaultARCH, defaultABI);
		String[] realcore = getCoreBycoreName(CoreList, coreName);
		Map<String, String> mapProABI = new HashMap<String, String>();
		for (String[] Core : CoreList) {
			mapProABI.put(Core[0], Core[2]);
		}
		return mapProABI.containsKey(realcore[0]) ? mapProABI.get(realcore[0]) : null;
	}

	/**
	 * Index of the last row whose ARCH and ABI both equal the defaults; it falls back to 0, so the
	 * first core is preselected when nothing matches.
	 */
	public static int getDefaultSelectCore(String defaultARCH, String defaultABI, String[] linkerScriptfile) {
		// 获取整个配置列表
		String[][] CoreList = getCoreListBylinkerScriptfile(linkerScriptfile);

		int defaultSelectCore = 0;
		for (int i = 0; i < CoreList.length; i++) {
			if (CoreList[i][1].equals(defaultARCH) && CoreList[i][2].equals(defaultABI)) {
				defaultSelectCore = i;
			}
		}
		return defaultSelectCore;
	}

	/**
	 * CordID must be a valid row index of the unextended list; an empty name yields "".
	 */
	public static String getCoreNameByid(String[] linkerScriptfile, int CordID) {
		String CoreName = "";
		// get整个配置列表
		String[][] CoreList = getCoreListBylinkerScriptfile(linkerScriptfile);
		if (!CoreList[CordID][0].isEmpty()) {
			CoreName = CoreList[CordID][0];
		}
		return CoreName;
	}

	/**
	 * getCoreListByExtend appends idervCORE when it is missing, so a non-blank value is always
	 * found. A blank one is not appended, and that usually gives -1.
	 */
	public static int getDefaultSelectCoreByName(String[] linkerScriptfile, String idervCORE, String defaultARCH,
			String defaultABI) {
		// get整个配置列表
		String[][] CoreList = getCoreListByExtend(linkerScriptfile, idervCORE, defaultARCH, defaultABI);
		int defaultSelectCore = -1;
		for (int i = 0; i < CoreList.length; i++) {
			if (CoreList[i][0].equals(idervCORE.toUpperCase())) {
				defaultSelectCore = i;
			}
		}
		return defaultSelectCore;
	}

	/**
	 * Splits the download rows into parallel name and script arrays with the same indexes.
	 * isLinkerScript is true when at least one row is a plain linker script without mode defines.
	 */
	public static HashMap<String, Object> getProDownLoad(String projectName) throws ProcessFailureException {
		// 获取自适应下载列表
		String[][] DownLoadList = getDownLoadListByPattern(projectName);
		int DownLoadLength = DownLoadList.length;

		String[] downLoadArr = new String[DownLoadLength];
		String[] linkArr = new String[DownLoadLength];
		Boolean isLinkerScript = false;

		for (int i = 0; i < DownLoadLength; i++) {
			if (DownLoadList[i][1] == null) {
				isLinkerScript = true;
			}
			downLoadArr[i] = DownLoadList[i][0];
			String str = DownLoadList[i][2];
			// Strips one pair of surrounding quotes. The length check leaves a bare "" (two quote
			// characters) as it is.
			if (str.length() > 2 && str.startsWith("\"") && str.endsWith("\"")) {
				str = str.substring(1, str.length() - 1);
			}
			linkArr[i] = str;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("isLinkerScript", isLinkerScript);
		map.put("downLoadArr", downLoadArr);
		map.put("linkArr", linkArr);

		return map;
	}

	/**
	 * Returns the index of the first row, in list order, whose script path equals any non-blank
	 * entry of optionTarget, or -1 when none does.
	 */
	public static int getDefaultSelectDownLoad(String[] optionTarget, String projectName) throws Exception {
		// 获取自适应下载列表
		String[][] DownLoadList = getDownLoadListByPattern(projectName);

		String optionInfo;
		for (int i = 0; i < DownLoadList.length; i++) {
			for (String info : optionTarget) {
				if (StringUtils.isNotBlank(info)) {
					optionInfo = info;
					if (StringUtils.isNotBlank(DownLoadList[i][2]) && DownLoadList[i][2].equals(optionInfo)) {
						return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Same search as getDefaultSelectDownLoad, but it returns the row itself or null.
	 */
	public static String[] getSelectDownLoad(String[] optionTarget, String projectName) throws Exception {
		// 获取自适应下载列表
		String[][] DownLoadList = getDownLoadListByPattern(projectName);

		String optionInfo;
		for (int i = 0; i < DownLoadList.length; i++) {
			for (String info : optionTarget) {
				if (StringUtils.isNotBlank(info)) {
					optionInfo = info;
					if (StringUtils.isNotBlank(DownLoadList[i][2]) && DownLoadList[i][2].equals(optionInfo)) {
						return DownLoadList[i];
					}
				}
			}
		}

		return null;
	}

	/**
	 * Takes the text after the last '=' of the last entry containing __IDE_RV_CORE=, so
	 * "__IDE_RV_CORE=N300" gives "N300". It returns "" for a null or empty array or when no entry
	 * matches.
	 */
	public static String getIDERVCORE(String[] DownLoadActive) {
		String IdeRVCode = "";

		if (DownLoadActive == null || DownLoadActive.length <= 0) { return IdeRVCode; }

		for (String DownLoad : DownLoadActive) {
			if (DownLoad.contains("__IDE_RV_CORE=")) {
				String[] strArr = DownLoad.split("=");
				IdeRVCode = strArr[strArr.length - 1].toString();
			}
		}

		return IdeRVCode;
	}

	/**
	 * Chooses a core name for an ARCH and mtune. The steps run in this order: keep an unconfigured
	 * ideCore, normalize the ARCH, filter rows by that exact ARCH, match the mtune's hundreds,
	 * match ideCore exactly or by number series, and finally prefer a family by width. It returns
	 * "" when no step succeeds.
	 */
	public static String getCOREByArchAbiMtune(String[] list, String arch, String abi, String mtune, String ideCore,
			String[] linkerScriptfile) {
		String[][] coreArr = BaseProperties.getCoreListBylinkerScriptfile(linkerScriptfile);

		// 配置支持的Core集合
		List<String> coreList = new ArrayList<String>();
		for (String[] core : coreArr) {
			coreList.add(core[0]);
		}

		// 选配前判断用户设置的核心是否已经是集合之内,配置之外的系统扩展的直接设置为系统扩展的CORE
		if (StringUtils.isNotBlank(ideCore) && !coreList.contains(ideCore.toUpperCase())) { return ideCore
				.toUpperCase(); }

		// Expands the G shorthand so it compares equal to the configured ARCH strings: "rv32gc"
		// becomes "rv32imafdc".
		if (arch.startsWith("rv32g") || arch.startsWith("rv64g")) {
			arch = arch.replaceFirst("g", "imafd");
		}

		// Any ARCH without a 'c' gets one appended: "rv32ima" becomes "rv32imac".
		if (!arch.contains("c")) {
			// 创建工程时默认都带C扩展
			arch = arch + "c";
		}

		// 符合Arch集合的Core
		coreList.clear();
		// Only exact matches on the normalized ARCH survive this filter.
		for (String[] row : coreArr) {
			String rowname = row[0];
			String rowarch = row[1];

			if (rowarch.equals(arch)) {
				coreList.add(rowname);
			}
		}

		// arch下找不到Core时返回空
		if (coreList.size() == 0) { return ""; }

		// Create a new ArrayList object
		List<String> coreList2 = new ArrayList<String>();
		// Add the elements of CoreList to coreList2
		if (CollectionUtils.isEmpty(coreList2)) {
			for (java.lang.String coreStr : coreList) {
				coreList2.add(coreStr);
			}
		}

		// 取出比如N300, N3 得出 300
		int mtuneNum = 0;
		// Substrings are tested from the largest number down, because "n1000" also contains "100".
		// A tune with none of these numbers keeps 0 and matches no core.
		if (mtune.contains("1000")) {
			mtuneNum = 1000;
		} else if (mtune.contains("900")) {
			mtuneNum = 900;
		} else if (mtune.contains("600")) {
			mtuneNum = 600;
		} else if (mtune.contains("300")) {
			mtuneNum = 300;
		} else if (mtune.contains("200")) {
			mtuneNum = 200;
		} else if (mtune.contains("100")) {
			mtuneNum = 100;
		}

		for (String coreStr : coreList2) {
			// Strips the non-digits and rounds down to hundreds: "N307" gives 307 and then 300,
			// which matches a tune containing "300".
			String coreNum = coreStr.replaceAll("[^\\d]+", "");
			int No_Core = Integer.parseInt(coreNum);
			int roundedNoCore = (No_Core / 100) * 100;

			if (roundedNoCore == mtuneNum) { return coreStr; }
		}

		// tune没映射上时候,取CORE跟选择的CORE一样
		if (StringUtils.isNotBlank(ideCore)) {
			// When the mtune gives no match, an ideCore that is among the ARCH-matching cores is
			// kept.
			List<String> collect = coreList2.stream().filter(m -> m.equals(ideCore.toUpperCase()))
					.collect(Collectors.toList());
			if (CollectionUtils.isNotEmpty(collect)) { return ideCore.toUpperCase(); }

			// 取ideCore的数字匹配:位数相同且首位数字相同,比如N300对应的是300系列
			String ideCoreMatcher = ideCore.replaceAll("[^\\d]+", "");
			for (String coreStr : coreList2) {
				String coreNum = coreStr.replaceAll("[^\\d]+", "");
				if (coreNum.length() == ideCoreMatcher.length() && coreNum.charAt(0) == ideCoreMatcher.charAt(0)) {
					return coreStr;
				}
			}
		}

		for (String coreStr : coreList2) {
			if (coreStr.toUpperCase().equals(ideCore.toUpperCase())) { return ideCore.toUpperCase(); }
		}

		// Last resort by family: rv32 takes the first N core that is not NX, then U that is not
		// UX; any other ARCH takes NX, then UX.
		if (arch.startsWith("rv32")) {
			// rv32 优先选N系列,其次U系列
			for (String coreStr : coreList2) {
				if (coreStr.contains("N") && !coreStr.contains("NX")) { return coreStr; }
			}

			for (String coreStr : coreList2) {
				if (coreStr.contains("U") && !coreStr.contains("UX")) { return coreStr; }
			}
		} else {
			// 其他 arch 优先选NX系列,其次UX系列
			for (String coreStr : coreList2) {
				if (coreStr.contains("NX")) { return coreStr; }
			}

			for (String coreStr : coreList2) {
				if (coreStr.contains("UX")) { return coreStr; }
			}
		}

		return "";
	}

	/**
	 * Replaces every __IDE_RV_CORE= entry in the caller's array in place. Only when none exists
	 * does it return a new array with the define appended, so callers must use the return value.
	 */
	public static String[] makeIDERVCORE(String CoreName, String[] cppDefs) {
		// __IDE_RV_CORE=<CoreName>
		boolean append = false;
		String[] IDEVRCore = {"__IDE_RV_CORE=" + CoreName};

		if (cppDefs != null && cppDefs.length > 0) {
			for (int i = 0; i < cppDefs.length; i++) {
				if (cppDefs[i].contains("__IDE_RV_CORE=")) {
					cppDefs[i] = IDEVRCore[0];
					append = true;
				}
			}
		}

		if (!append) {
			cppDefs = concat(cppDefs, IDEVRCore[0]);
		}

		return cppDefs;
	}

	/**
	 * Display names (column 1) of the tune table, in table order.
	 */
	public static String[] getProTune(String projectName) throws ProcessFailureException {
		String[][] TuneList = getTuneDefaultConfig();
		int TuneLength = TuneList.length;
		String[] ProTune = new String[TuneLength];
		for (int i = 0; i < TuneLength; i++) {
			ProTune[i] = TuneList[i][1].toString();
		}
		return ProTune;
	}

	/**
	 * TuneActive is a dotted option ID whose last segment is the tune ID, as in ".tune.n300series"
	 * giving "n300series". The last matching row wins, and the result falls back to 0.
	 */
	public static int getDefaultSelectTune(String TuneActive, String projectName) throws ProcessFailureException {
		// 获取Tune列表
		String[][] TuneList = getTuneDefaultConfig();

		int defaultSelectTune = 0;

		String TuneName = TuneActive.split("\\.")[(TuneActive.split("\\.")).length - 1];
		for (int i = 0; i < TuneList.length; i++) {
			if (TuneList[i][0].equals(TuneName)) {
				defaultSelectTune = i;
			}
		}

		return defaultSelectTune;

	}

	/**
	 * Picks the tune for a core label. The label resolves to its row, and the core name must be
	 * one or two of N/NX/U/UX, then 2 to 5 digits, then up to 10 uppercase letters. The digits,
	 * rounded down to hundreds, form "n<hundreds>series": "NX900FD" gives "n900series". The result
	 * is -1 when the name does not fit or no tune has that ID.
	 */
	public static int getDefaultSelectTuneByCore(String coreName, String projectName, String[] linkerScriptfile)
			throws ProcessFailureException {
		// 获取Tune列表
		String[][] TuneList = getTuneDefaultConfig();
		int defaultSelectTune = -1;

		String[][] CoreList = getCoreListBylinkerScriptfile(linkerScriptfile);
		String[] realcore = getCoreBycoreName(CoreList, coreName);
		if (realcore == null) { return defaultSelectTune; }
		String pattern = "(N|NX|U|UX){1,2}\\d[0-9]{1,4}[A-Z]{0,10}+$";
		coreName = realcore[0];
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(coreName);

		String TuneName = null;

		if (m.matches()) {
			String regEx = "[^0-9]";
			Matcher mp = Pattern.compile(regEx).matcher(coreName);
			int No_core = Integer.parseInt(mp.replaceAll("").trim());
			int roundedNoCore = (No_core / 100) * 100;
			TuneName = "n" + roundedNoCore + "series";
		}

		for (int i = 0; i < TuneList.length; i++) {
			if (TuneList[i][0].equals(TuneName)) {
				defaultSelectTune = i;
			}
		}
		return defaultSelectTune;
	}

	public static void setProTune(String tuneKey, String ProjectName, String ConfigurationActive)
			throws ProcessFailureException {
		String[][] TuneList = getTuneDefaultConfig();
		// tuneKey is a decimal index into the tune table; the row's ID becomes the last segment of
		// the option value.
		String defines = TuneList[Integer.parseInt(tuneKey)][0];
		String baseValueStr = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune";
		String valueStr = baseValueStr + "." + defines;
		// Build failures while setting the option are logged and not rethrown, so the caller
		// cannot tell whether the option changed.
		try {
			new SetStringOptionByID(ProjectName, ConfigurationActive).setOptionTargetTuneActive(valueStr);
		} catch (BuildException e) {
			Logging.sys(e);
		} catch (ProcessFailureException e) {
			Logging.sys(e);
		}
	}

	/**
	 * Display names (column 1) of the code-model table.
	 */
	public static String[] getProCodeModel(String projectName) throws ProcessFailureException {
		String[][] CodeModelList = getCodeModelDefaultConfig();
		int CodeModelLength = CodeModelList.length;
		String[] ProCodeModel = new String[CodeModelLength];
		for (int i = 0; i < CodeModelLength; i++) {
			ProCodeModel[i] = CodeModelList[i][1].toString();
		}
		return ProCodeModel;
	}

	public static int getDefaultSelectCodeModel(String CodeModelActive, String projectName)
			throws ProcessFailureException {
		// 获取CodeModel列表
		String[][] CodeModelList = getCodeModelDefaultConfig();
		int defaultSelectCodeModel = 0;
		// Same last-segment lookup as getDefaultSelectTune.
		String CodeModelName = CodeModelActive.split("\\.")[(CodeModelActive.split("\\.")).length - 1];
		for (int i = 0; i < CodeModelList.length; i++) {
			if (CodeModelList[i][0].equals(CodeModelName)) {
				defaultSelectCodeModel = i;
			}
		}
		return defaultSelectCodeModel;
	}

	public static int getDefaultSelectCodeModelByCore(String ARCHActive, String projectName)
			throws ProcessFailureException {
		// 获取CodeModel列表
		String[][] CodeModelList = getCodeModelDefaultConfig();
		int defaultSelectCodeModel = -1;
		String CodeModelName = null;
		// Reads the first four characters of the ARCH, so it needs at least four of them: rv32
		// maps to "low" and rv64 to "any". Any other prefix leaves the name null, and the result
		// stays -1.
		String No_core = ARCHActive.substring(0, 4);
		if (No_core.equals("rv32")) {
			CodeModelName = "low";
		}

		if (No_core.equals("rv64")) {
			CodeModelName = "any";
		}
		for (int i = 0; i < CodeModelList.length; i++) {
			if (CodeModelList[i][0].equals(CodeModelName)) {
				defaultSelectCodeModel = i;
			}
		}

		return defaultSelectCodeModel;
	}

	
	public static void setProCodeModel(String CodeModelKey, String ProjectName, String ConfigurationActive)
			throws ProcessFailureException {
		String[][] CodeModelList = getCodeModelDefaultConfig();
		// CodeModelKey is a decimal index into the code-model table, used the same way as tuneKey
		// in setProTune.
		String defines = CodeModelList[Integer.parseInt(CodeModelKey)][0];
		String baseValueStr = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.codemodel";
		String valueStr = baseValueStr + "." + defines;
		try {
			new SetStringOptionByID(ProjectName, ConfigurationActive).setOptionTargetCodeModelActive(valueStr);
		} catch (BuildException e) {
			Logging.sys(e);
		} catch (ProcessFailureException e) {
			Logging.sys(e);
		}
	}

	/**
	 * Row at the given index, or null when the index is out of range.
	 */
	public static String[] doSaveDownLoad(String projectName, int parseInt) throws ProcessFailureException {
		// 获取自适应下载列表
		String[][] DownLoadList = getDownLoadListByPattern(projectName);
		if (DownLoadList != null && parseInt > -1 && parseInt < DownLoadList.length) {
			return DownLoadList[parseInt];
		}
		return null;
	}

	/**
	 * True when any single path contains both "hbirdv2" and "mcu200t"; the test is case-sensitive.
	 */
	public static boolean isHbirdv2SDKMCU200T(String[] linkerScriptfile) {
		boolean isHbirdv2SDKMCU200T = false;

		if (linkerScriptfile == null || linkerScriptfile.length <= 0) { return isHbirdv2SDKMCU200T; }

		for (String Scriptfile : linkerScriptfile) {

			if (Scriptfile.contains("hbirdv2") && Scriptfile.contains("mcu200t")) {
				isHbirdv2SDKMCU200T = true;
			}
		}

		return isHbirdv2SDKMCU200T;
	}

	/**
	 * Writes a download row into the assembler defines. Entries are replaced in place and missing
	 * ones are appended. Every VECTOR_TABLE_REMAPPED entry is blanked to "" rather than removed,
	 * and it is appended again only when the mode is FLASH, so switching modes never leaves a
	 * stale copy.
	 */
	public static String[] makeAssemblerDefs(String[] downLoadList, String[] assemblerDefs) {
		boolean append1 = false;
		boolean append3 = false;
		if (assemblerDefs == null) { assemblerDefs = new String[0]; }
		for (int i = 0; i < assemblerDefs.length; i++) {
			// The two patterns do not overlap: "DOWNLOAD_MODE_STRING=..." lacks
			// "DOWNLOAD_MODE=DOWNLOAD_MODE", and the replaced mode define lacks "_STRING". Each
			// entry is therefore claimed by at most one branch.
			if ((assemblerDefs[i] != null) && assemblerDefs[i].contains("DOWNLOAD_MODE=DOWNLOAD_MODE")) {
				// Plain linker-script rows carry null in columns 1 and 3, so entries can become
				// null; this is why every test checks for null first.
				assemblerDefs[i] = downLoadList[1];
				append1 = true;
			}
			if ((assemblerDefs[i] != null) && assemblerDefs[i].contains("DOWNLOAD_MODE_STRING")) {
				assemblerDefs[i] = downLoadList[3];
				append3 = true;
			}
			if ((assemblerDefs[i] != null) && assemblerDefs[i].contains("VECTOR_TABLE_REMAPPED")) {
				// cleared here, re-added below only for FLASH
				assemblerDefs[i] = "";
			}
		}
		if (!append1) {
			assemblerDefs = concat(assemblerDefs, downLoadList[1]);
		}
		if (!append3) {
			assemblerDefs = concat(assemblerDefs, downLoadList[3]);
		}
		if (downLoadList[0].equals("FLASH")) {
			assemblerDefs = concat(assemblerDefs, "VECTOR_TABLE_REMAPPED");
		}
		return assemblerDefs;
	}

	/**
	 * Same rewrite as makeAssemblerDefs, applied to the C compiler defines.
	 */
	public static String[] makeCCompilerDefs(String[] downLoadList, String[] cCompilerDefs) {
		boolean append1 = false;
		boolean append3 = false;
		if (cCompilerDefs == null) { cCompilerDefs = new String[0]; }
		for (int i = 0; i < cCompilerDefs.length; i++) {
			if ((cCompilerDefs[i] != null) && cCompilerDefs[i].contains("DOWNLOAD_MODE=DOWNLOAD_MODE")) {
				cCompilerDefs[i] = downLoadList[1];
				append1 = true;
			}
			if ((cCompilerDefs[i] != null) && cCompilerDefs[i].contains("DOWNLOAD_MODE_STRING")) {
				cCompilerDefs[i] = downLoadList[3];
				append3 = true;
			}
			if ((cCompilerDefs[i] != null) && cCompilerDefs[i].contains("VECTOR_TABLE_REMAPPED")) {
				// cleared here, re-added below only for FLASH
				cCompilerDefs[i] = "";
			}
		}
		if (!append1) {
			cCompilerDefs = concat(cCompilerDefs, downLoadList[1]);
		}
		if (!append3) {
			cCompilerDefs = concat(cCompilerDefs, downLoadList[3]);
		}
		if (downLoadList[0].equals("FLASH")) {
			cCompilerDefs = concat(cCompilerDefs, "VECTOR_TABLE_REMAPPED");
		}
		return cCompilerDefs;
	}

	/**
	 * Same rewrite as makeAssemblerDefs, applied to the C++ compiler defines.
	 */
	public static String[] makeCppCompilerDefs(String[] downLoadList, String[] cppCompilerDefs) {
		boolean append1 = false;
		boolean append3 = false;
		if (cppCompilerDefs == null) { cppCompilerDefs = new String[0]; }
		for (int i = 0; i < cppCompilerDefs.length; i++) {
			if ((cppCompilerDefs[i] != null) && cppCompilerDefs[i].contains("DOWNLOAD_MODE=DOWNLOAD_MODE")) {
				cppCompilerDefs[i] = downLoadList[1];
				append1 = true;
			}
			if ((cppCompilerDefs[i] != null) && cppCompilerDefs[i].contains("DOWNLOAD_MODE_STRING")) {
				cppCompilerDefs[i] = downLoadList[3];
				append3 = true;
			}
			if ((cppCompilerDefs[i] != null) && cppCompilerDefs[i].contains("VECTOR_TABLE_REMAPPED")) {
				// cleared here, re-added below only for FLASH
				cppCompilerDefs[i] = "";
			}
		}
		if (!append1) {
			cppCompilerDefs = concat(cppCompilerDefs, downLoadList[1]);
		}
		if (!append3) {
			cppCompilerDefs = concat(cppCompilerDefs, downLoadList[3]);
		}
		if (downLoadList[0].equals("FLASH")) {
			cppCompilerDefs = concat(cppCompilerDefs, "VECTOR_TABLE_REMAPPED");
		}
		return cppCompilerDefs;

	}

	/**
	 * Entries containing both "_sdk" and "SoC" are treated as the SDK linker script and replaced
	 * in place with the row's script path. If none is found, the path is appended in a new array.
	 * The input must not be null.
	 */
	public static String[] makeLinkerScriptfile(String[] downLoadList, String[] linkerScriptfile) {
		boolean append = false;
		for (int i = 0; i < linkerScriptfile.length; i++) {
			if (linkerScriptfile[i].contains("_sdk") && linkerScriptfile[i].contains("SoC")) {
				linkerScriptfile[i] = downLoadList[2];
				append = true;
			}
		}
		if (!append) {
			linkerScriptfile = concat(linkerScriptfile, downLoadList[2]);
		}
		return linkerScriptfile;
	}

	/**
	 * Looks up the project file matching "*<mode>.ld" (mode "ILM" gives "*ilm.ld") and puts it in
	 * every entry that contains ".ld". Lookup errors are only logged.
	 */
	public static String[] getLinkerScriptfile(String ProjectName, String[] downLoadList, String[] linkerScriptfile) {

		IProject projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
		boolean append = false;
		String p = "*" + downLoadList[0].toLowerCase() + ".ld";
		String lkscript = null;
		try {
			lkscript = ProjectFiles.getFileByName(projectHandle, p, null);
		} catch (Exception e1) {
			Logging.sys(e1);
		}
		// Eclipse workspace and project variables, resolved by the build; the path from
		// getFileByName follows the project name directly.
		String strlkscript = lkscript == null ? downLoadList[2] : "\"${workspace_loc:/${ProjName}" + lkscript + "}\"";

		if (linkerScriptfile != null) {
			for (int i = 0; i < linkerScriptfile.length; i++) {
				if (linkerScriptfile[i].contains(".ld")) {
					linkerScriptfile[i] = strlkscript;
					append = true;
				}
			}
		}

		// When no ".ld" entry exists, the row's own script path is appended, not the path that was
		// just looked up.
		if (!append) {
			linkerScriptfile = concat(linkerScriptfile, downLoadList[2]);
		}
		return linkerScriptfile;
	}

	/**
	 * Removes the seven -u flags that makeExtraLinkFlags adds, then drops triple spaces and trims.
	 * For makeExtraLinkFlags("") the removals leave 7 spaces; two triples are removed, and
	 * trimming the last space gives "". A null input gives "".
	 */
	public static String clearExtraLinkFlags(String string) {
		if (string == null) { return ""; }
		String strExtraLinkFlags = "";

		strExtraLinkFlags = string//
				.replace("-u _isatty", "")//
				.replace("-u _write", "")//
				.replace("-u _sbrk", "")//
				.replace("-u _read", "")//
				.replace("-u _close", "")//
				.replace("-u _fstat", "")//
				.replace("-u _lseek", "")//
				.replace("   ", "")//
				.trim();
		return strExtraLinkFlags;

	}

	public static String makeExtraLinkFlags(String string) {
		// The trailing space keeps the appended flags separate from the last -u option.
		String strExtraLinkFlags = "-u _isatty -u _write -u _sbrk -u _read -u _close -u _fstat -u _lseek ";
		return strExtraLinkFlags.concat(string);
	}

	/**
	 * Always returns a new array. A null or empty input gives a one-element array, so callers can
	 * append to options that are not set.
	 */
	private static String[] concat(String[] arr, String value) {
		if (arr == null || arr.length == 0) { return new String[]{value}; }
		String[] single = new String[1];
		single[0] = value;
		String[] result = new String[arr.length + 1];
		System.arraycopy(arr, 0, result, 0, arr.length);
		System.arraycopy(single, 0, result, arr.length, single.length);
		return result;
	}

	/**
	 * Any entry containing nmsis_dsp_ or nmsis_nn_ is replaced completely with that prefix plus
	 * value: "nmsis_dsp_rv32imac" with value "rv32imafdc" becomes "nmsis_dsp_rv32imafdc". The
	 * array is changed in place.
	 */
	public static String[] makeLinkerLibs(String[] linkerLibs, String[] listARCH, String value) {
		if (linkerLibs != null) {
			for (int i = 0; i < linkerLibs.length; i++) {
				if (linkerLibs[i].contains("nmsis_dsp_")) {
					linkerLibs[i] = "nmsis_dsp_" + value;
				}
				if (linkerLibs[i].contains("nmsis_nn_")) {
					linkerLibs[i] = "nmsis_nn_" + value;
				}
			}
		}
		return linkerLibs;
	}

	/**
	 * Get tune default configuration
	 * 
	 * @return 2D array with [id, name] pairs
	 */
	private static String[][] getTuneDefaultConfig() {
		// Empty on failure, so tune lists come out empty and the default lookups fall back to 0 or
		// -1.
		try {
			return BaseConfigLoader.getInstance().getTuneDefault();
		} catch (Exception e) {
			Logging.logError("Failed to load tune config", e);
			return new String[0][2];
		}
	}

	/**
	 * Same fallback as getTuneDefaultConfig, for the code-model table.
	 */
	private static String[][] getCodeModelDefaultConfig() {
		try {
			return BaseConfigLoader.getInstance().getCodeModelDefault();
		} catch (Exception e) {
			Logging.logError("Failed to load code model config", e);
			return new String[0][2];
		}
	}

	/**
	 * Reverse lookup from a display text (column 1) to its ID (column 0). Rows shorter than two
	 * are skipped. The result is null for blank input, no match, or a loader error.
	 */
	public static String codeModelDetailToId(String detailText) {
		if (StringUtils.isBlank(detailText)) {
			return null;
		}

		try {
			String[][] codeModelList = BaseConfigLoader.getInstance().getCodeModelDefault();
			for (String[] item : codeModelList) {
				if (item.length >= 2 && item[1].equals(detailText)) {
					return item[0];
				}
			}
			return null;
		} catch (Exception e) {
			Logging.logError("Failed to convert code model detail to ID: " + detailText, e);
		}
		return null;
	}

	/**
	 * Same reverse lookup as codeModelDetailToId, over the optimization-level table.
	 */
	public static String optimizationDetailToId(String detailText) {
		if (StringUtils.isBlank(detailText)) {
			return null;
		}

		try {
			String[][] optLevels = BaseConfigLoader.getInstance().getOptimizationLevels();
			for (String[] item : optLevels) {
				if (item.length >= 2 && item[1].equals(detailText)) {
					return item[0];
				}
			}
			return null;
		} catch (Exception e) {
			Logging.logError("Failed to convert optimization detail to ID: " + detailText, e);
		}
		return null;
	}

	/**
	 * Same reverse lookup as codeModelDetailToId, over the tune table.
	 */
	public static String tuneDetailToId(String detailText) {
		if (StringUtils.isBlank(detailText)) {
			return null;
		}

		try {
			String[][] tuneList = BaseConfigLoader.getInstance().getTuneDefault();
			for (String[] item : tuneList) {
				if (item.length >= 2 && item[1].equals(detailText)) {
					return item[0];
				}
			}
			return null;
		} catch (Exception e) {
			Logging.logError("Failed to convert tune detail to ID: " + detailText, e);
		}
		return null;
	}

}
