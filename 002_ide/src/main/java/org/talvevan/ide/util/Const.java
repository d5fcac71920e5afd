/*
 * Constants shared by the whole plug-in: the texts, ids, switches and server URLs of the resource
 * bundle, the line and path separators, and the folders and data files under the user's
 * nuclei-pack-npk-v2 folder (the one the logs use). UserPath and GlobalPath are the two roots
 * packages are installed under; they start as the paths page saved them and change with it.
 */
package org.talvevan.ide.util;

import java.io.File;
import java.util.Enumeration;
import java.util.ResourceBundle;

import org.talvevan.ide.pack.ui.PackageYmlManagePathPage;
import org.talvevan.ide.tools.logging.Logging;

public class Const {

	/**
	 * The texts and settings of org/talvevan/ide/util/resource.properties. The server URLs there
	 * start with ${server}, which is replaced on each read by the system property talvevan.server
	 * (default http://localhost:8080), so the property may be set at any time. A missing key
	 * throws MissingResourceException, as any bundle does.
	 */
	public static final ResourceBundle resource = new ResourceBundle() {
		private final ResourceBundle bundle = ResourceBundle.getBundle("org.talvevan.ide.util.resource");

		@Override
		protected Object handleGetObject(String key) {
			String server = System.getProperty("talvevan.server", "http://localhost:8080");
			return bundle.getString(key).replace("${server}", server);
		}

		@Override
		public Enumeration<String> getKeys() {
			return bundle.getKeys();
		}
	};

	public static final boolean ISWINDOWS = System.getProperty("os.name").toLowerCase().startsWith("win");
	public static final String SEPARATOR = File.separator;
	public static final String LINE_FEED = System.lineSeparator();

	/**
	 * Licenses the package editors offer; any other text may be typed as well.
	 */
	public static final String[] LICENSE_LIST = { "Apache-2.0", "BSD-2-Clause", "BSD-3-Clause", "MIT", "GPL-2.0",
			"GPL-3.0", "LGPL-2.1", "LGPL-3.0", "MPL-2.0", "EPL-2.0", "Proprietary" };

	/** The user's data folder, the one the logs sit in. */
	private static final String BASE_BATH = Logging.USER + SEPARATOR + Logging.BASE_DIR_NAME + SEPARATOR;
	public static final String RISCV_YML_CFGs_BATH = Logging.RISCV_YML_CFGs_BATH;
	public static final String BASE_ZIP_BATH = BASE_BATH + "zips" + SEPARATOR;
	public static final String READ_ME_BATH = BASE_BATH + "README.txt";

	/** Serialized map of the installed package.yml entries ("allList", "tools", "templates"...). */
	public static final String RISCVYML_DATA_BATH = RISCV_YML_CFGs_BATH + "riscvyml.data";
	public static final String UPDATE_BATH = RISCV_YML_CFGs_BATH + "update.data";
	public static final String TEMPLATE_DATA_PATH = RISCV_YML_CFGs_BATH + "template.data";
	public static final String LOGIN_DATA = RISCV_YML_CFGs_BATH + "login.data";
	public static final String VARIABLES_DATA = RISCV_YML_CFGs_BATH + "variables.data";
	public static final String JSON_DATA_PATH = RISCV_YML_CFGs_BATH + "cloud_packages.json";
	public static final String LOCAL_JSON_DATA_PATH = RISCV_YML_CFGs_BATH + "local_packages.json";
	public static final String CLOUD_VERSION_FILE = RISCV_YML_CFGs_BATH + "cloud_version.json";
	/** Properties file of the global and user paths, written by the paths page. */
	public static final String USERORGLOBAL_BATH = RISCV_YML_CFGs_BATH + "path.properties";

	/** Folders below UserPath or GlobalPath. */
	public static final String RISCV_YML_TEMPORARY_BATH = SEPARATOR + Logging.BASE_DIR_NAME + SEPARATOR + "temporary"
			+ SEPARATOR;
	public static final String BASE_INSTALL_BATH = SEPARATOR + Logging.BASE_DIR_NAME + SEPARATOR + "NPKs" + SEPARATOR;

	/** Folder of each package type below BASE_INSTALL_BATH and the owner. */
	public static final String BASE_INSTALL_SDK_BATH = "Software_Development_Kit" + SEPARATOR;
	public static final String BASE_INSTALL_CSP_BATH = "Core_Support_Package" + SEPARATOR;
	public static final String BASE_INSTALL_SSP_BATH = "SoC_Support_Package" + SEPARATOR;
	public static final String BASE_INSTALL_BSP_BATH = "Board_Support_Package" + SEPARATOR;
	public static final String BASE_INSTALL_OSP_BATH = "RTOS_Support_Package" + SEPARATOR;
	public static final String BASE_INSTALL_MWP_BATH = "Middleware_Package" + SEPARATOR;
	public static final String BASE_INSTALL_APP_BATH = "Application_Package" + SEPARATOR;
	public static final String BASE_INSTALL_BDP_BATH = "Bundle_Package" + SEPARATOR;
	public static final String BASE_INSTALL_TOOL_BATH = "Tool_Package" + SEPARATOR;
	public static final String BASE_INSTALL_TPP_BATH = "Template_Package" + SEPARATOR;

	public static String UserPath = PackageYmlManagePathPage.getPath("User path");
	public static String GlobalPath = PackageYmlManagePathPage.getPath("Global path");

	public static void setUserPath(String userPath) {
		UserPath = userPath;
	}

	public static void setGlobalPath(String globalPath) {
		GlobalPath = globalPath;
	}
}
