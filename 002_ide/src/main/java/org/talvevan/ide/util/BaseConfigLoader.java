/*
 * Loads the base configuration shipped with the plug-in (org/talvevan/ide/util/base_config.json)
 * once and serves its tables: the core rows of each SoC type (name, ARCH, ABI and an optional
 * display label), the tune, code-model and optimization-level rows (option id and display text),
 * the RVV vector lengths and the SMP counts (value and display text). A file that cannot be read
 * is logged and leaves every table empty.
 */
package org.talvevan.ide.util;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.talvevan.ide.common.PackageUrl;
import org.talvevan.ide.tools.logging.Logging;

import com.google.gson.Gson;

public class BaseConfigLoader {

	/** SoC type whose cores are used when the linker scripts name no configured SoC. */
	private static final String DEFAULT_SOC_TYPE = "default";

	private static BaseConfigLoader instance;

	/** The tables as the JSON file holds them; Gson fills the fields by name. */
	private static class BaseConfigData {
		Map<String, String[][]> cores = new HashMap<String, String[][]>();
		String[][] tune = new String[0][2];
		String[][] codemodel = new String[0][2];
		String[][] optimization = new String[0][2];
		String[] rvvlength = new String[0];
		String[][] smpcount = new String[0][2];
	}

	private BaseConfigData data = new BaseConfigData();

	private BaseConfigLoader() {
		try (Reader reader = new InputStreamReader(
				BaseConfigLoader.class.getResourceAsStream("base_config.json"), StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(reader, BaseConfigData.class);
		} catch (Exception e) {
			Logging.logError("Failed to load base_config.json", e);
		}
	}

	public static synchronized BaseConfigLoader getInstance() {
		if (instance == null) {
			instance = new BaseConfigLoader();
		}
		return instance;
	}

	/**
	 * The SoC folder (the one after "SoC") of the first linker script whose SoC has a core table,
	 * or "default" when none has.
	 */
	public String detectSoCType(String[] linkerScriptfile) {
		if (linkerScriptfile != null) {
			for (String script : linkerScriptfile) {
				String socName = script == null ? "" : PackageUrl.getSoCNameByDir(script);
				if (data.cores.containsKey(socName)) {
					return socName;
				}
			}
		}
		return DEFAULT_SOC_TYPE;
	}

	/**
	 * Core rows of the SoC type, or of the default type when the type has none.
	 */
	public String[][] getCoreList(String socType) {
		String[][] cores = data.cores.get(socType);
		return cores != null ? cores : data.cores.getOrDefault(DEFAULT_SOC_TYPE, new String[0][3]);
	}

	public String[][] getTuneDefault() {
		return data.tune;
	}

	public String[][] getCodeModelDefault() {
		return data.codemodel;
	}

	public String[][] getOptimizationLevels() {
		return data.optimization;
	}

	public String[] getRVVlength() {
		return data.rvvlength;
	}

	public String[][] getCountList() {
		return data.smpcount;
	}
}
