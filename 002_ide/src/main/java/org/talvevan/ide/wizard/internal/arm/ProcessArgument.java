/*
 * Turns a project's package description into Eclipse CDT build settings, copied source files,
 * debug launch entries and a package list file. makeProject resets all static state and flattens
 * the description's map into packageYmlMap with variables resolved. It then uses reflection to
 * walk every field of the description whose type is a list of PackageYmlIndexDto, three times:
 * first to collect inherited build types, then to register dependencies and exclusions, then to
 * copy files and gather directories, libraries, flags and debug entries. The gathered flags, minus
 * their "un" counterparts, go into one BuildToolConfig that is applied to every build
 * configuration. Three tasks then run in parallel and the project is refreshed. All state is
 * static, so calls must not overlap.
 */
package org.talvevan.ide.wizard.internal.arm;

import com.esotericsoftware.yamlbeans.YamlConfig;
import com.esotericsoftware.yamlbeans.YamlWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.embedcdt.internal.managedbuild.cross.arm.core.Activator;
import org.eclipse.embedcdt.managedbuild.cross.arm.core.ToolchainDefinition;
import org.eclipse.embedcdt.managedbuild.cross.core.preferences.PersistentPreferences;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.talvevan.ide.common.PackageString;
import org.talvevan.ide.common.PackageUrl;
import org.talvevan.ide.pack.source.repository.BuildToolConfig;
import org.talvevan.ide.pack.source.repository.BuildTools;
import org.talvevan.ide.pack.source.repository.ConfigInfo;
import org.talvevan.ide.pack.source.repository.Content;
import org.talvevan.ide.pack.source.repository.DebugTools;
import org.talvevan.ide.pack.source.repository.PackageYmlIndex;
import org.talvevan.ide.pack.source.repository.PackageYmlIndexDto;
import org.talvevan.ide.pack.source.repository.ProjectPackageYml;
import org.talvevan.ide.pack.source.repository.Steps;
import org.talvevan.ide.processes.Common;
import org.talvevan.ide.processes.ConditionalCopyFiles;
import org.talvevan.ide.processes.ConditionalExcludeFiles;
import org.talvevan.ide.processes.ConditionalGetFiles;
import org.talvevan.ide.processes.GetConfiguration;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.wizard.internal.ProcessDir;
import org.talvevan.ide.wizard.internal.launch.ProjectLaunch;

/**
 * @class: ProcessArgument process user config argument
 */
public class ProcessArgument {

    /**
     * Taken from the project handle in makeProject; used to look up the build configurations and
     * to name the package list file.
     */
    private static String projectName;
    /**
     * The description's values keyed by their flat names, with variables already resolved; every
     * later variable and condition lookup goes through this map. "yml_conf_data" is kept as its
     * original object.
     */
    private static Map<String, Object> packageYmlMap;
    /**
     * Include folders found under the packages' install directories; each becomes a "-I" entry in
     * common_flags once all packages are processed.
     */
    private static ArrayList<String> pro_incdirs;
    /**
     * Library folders found the same way; each becomes a "-L" entry in common_flags.
     */
    private static ArrayList<String> pro_libdirs;
    /**
     * Library names; each becomes a "-l" entry in common_flags.
     */
    private static ArrayList<String> pro_ldlibs;
    /**
     * Accumulates every merged build setting; buildConfig fills type, toolchains and steps
     * directly, and makeProject sets the flag and define lists at the end.
     */
    private static BuildToolConfig buildtoolconfig;
    /**
     * Flag strings collected per build tool entry; each entry may hold several space-separated
     * flags, which removeUnCmd later filters.
     */
    static List<String> common_flags;
    /**
     * Starts as "true" on every makeProject call; the last matching build tool entry that gives
     * "true" or "false" wins.
     */
    static String grouplibrary;
    /**
     * Link script paths resolved under the install directory; passed to buildtoolconfig
     * unfiltered.
     */
    static List<String> linkscript;
    static List<String> ldflags;
    static List<String> cflags;
    static List<String> asmflags;
    static List<String> cxxflags;
    static List<String> common_defines;
    static List<String> asmdefines;
    static List<String> cdefines;
    static List<String> cxxdefines;
    /**
     * Debug settings keyed by debug type followed by launch name, so entries with the same pair
     * from different packages merge into one map.
     */
    static Map<String, Map<String, String>> debugLaunchConfig;
    /**
     * Build tool types whose entries are merged in addition to buildconfig.type; holds "common"
     * when no matching entry declares an inherit list.
     */
    static List<String> inherit;
    /**
     * Supplies the install directory for each description field, keyed by the field's own name.
     */
    static ProcessDir processDir;

    // @formatter:off
	static List<String> uncommon_flags;
	/**
	 * Each "un" list holds fragments that removeUnCmd strips from the matching list before it
	 * reaches buildtoolconfig; "unldflags", for example, filters ldflags.
	 */
	static List<String> unldflags;
	static List<String> uncflags;
	static List<String> unasmflags;
	static List<String> uncxxflags;
	static List<String> uncommon_defines;
	static List<String> unasmdefines;
	static List<String> uncdefines;
	static List<String> uncxxdefines;
	// @formatter:on

    /**
     * @function: makeProject
     * @param projectHandle
     * @param yml
     * @throws Exception
     */
    public static void makeProject(final IProject projectHandle, final ProjectPackageYml yml) throws Exception {
        // Every static collection is recreated here so a second call starts from empty state
        // instead of appending to the previous project's values.
        grouplibrary = "true";
        processDir = new ProcessDir(yml);
        packageYmlMap = new HashMap<String, Object>();
        pro_incdirs = new ArrayList<String>();
        pro_libdirs = new ArrayList<String>();
        pro_ldlibs = new ArrayList<String>();
        buildtoolconfig = new BuildToolConfig();
        common_flags = new ArrayList<String>();
        linkscript = new ArrayList<String>();
        ldflags = new ArrayList<String>();
        cflags = new ArrayList<String>();
        asmflags = new ArrayList<String>();
        cxxflags = new ArrayList<String>();
        common_defines = new ArrayList<String>();
        asmdefines = new ArrayList<String>();
        cdefines = new ArrayList<String>();
        cxxdefines = new ArrayList<String>();
        debugLaunchConfig = new HashMap<String, Map<String, String>>();

        uncommon_flags = new ArrayList<String>();
        unldflags = new ArrayList<String>();
        uncflags = new ArrayList<String>();
        unasmflags = new ArrayList<String>();
        uncxxflags = new ArrayList<String>();
        uncommon_defines = new ArrayList<String>();
        unasmdefines = new ArrayList<String>();
        uncdefines = new ArrayList<String>();
        uncxxdefines = new ArrayList<String>();
        // Common's exclude and dependency lists are shared as well; clearing them before the
        // reflection passes keeps the previous project's entries out.
        Common.clearExcludeFiles();
        Common.clearDependenciesPackages();
        projectName = projectHandle.getProject().getName();
        Iterator<Entry<String, Object>> iterator = yml.getMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            String mapKey = entry.getKey();
            // This key keeps its raw object and skips variable translation; every other value is
            // stringified below.
            if (mapKey.equals("yml_conf_data")) {
                packageYmlMap.put(mapKey, entry.getValue());
                continue;
            }
            // String concatenation turns a null value into "null". Variables here are resolved
            // against the raw map from the description, because packageYmlMap is still being
            // built.
            String mapVal = PackageString.toTranslationVariableToString(entry.getValue() + "", yml.getMap());
            // Blank keys are dropped, so they can never be looked up later.
            if (StringUtils.isNotBlank(mapKey)) {
                packageYmlMap.put(mapKey, mapVal);
            }

        }

        // Selects which build tool entries apply, both in the first pass below and in buildConfig.
        String buildconfigType = (String) packageYmlMap.get("buildconfig.type");

        // The exact generic type string a field must have to be treated as a package list; fields
        // of any other type are skipped in all three passes.
        String equalType = "java.util.List<" + PackageYmlIndexDto.class.getCanonicalName() + ">";
        Field[] fields = yml.getClass().getDeclaredFields();
        List<BuildTools> buList = new ArrayList<BuildTools>();
        // Stays true only if no matching build tool entry declares an inherit list; even an empty
        // list switches off the default.
        Boolean isDefault = true;
        inherit = new ArrayList<String>();
        for (Field field : fields) {
            String fieldName = field.getName();
            // Capitalises the first character to form the getter name; for example, a field "bsp"
            // gives "Bsp" and the call below becomes getBsp().
            fieldName = fieldName.replaceFirst(fieldName.substring(0, 1),
                    fieldName.substring(0, 1).toUpperCase());
            String type = field.getGenericType().toString();
            if (type.equals(equalType)) {
                Method m = yml.getClass().getMethod("get" + fieldName);
                @SuppressWarnings("unchecked")
                List<PackageYmlIndexDto> list = (List<PackageYmlIndexDto>) m.invoke(yml);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        List<BuildTools> buildtools = list.get(i).getPackageYmlIndex().getBuildconfig();
                        if (!CollectionUtils.isEmpty(buildtools)) {
                            // Only entries whose type equals buildconfig.type are considered when
                            // deciding on inheritance. Entries already pulled in by inheritance
                            // are not scanned for further inherit lists.
                            List<BuildTools> list1 = buildtools.stream()
                                    .filter(buildTool -> buildconfigType.equals(buildTool.getType()))
                                    .collect(Collectors.toList());
                            if (CollectionUtils.isNotEmpty(list1)) {
                                buList.addAll(list1);
                                for (BuildTools buildTools2 : list1) {
                                    // A non-null inherit list turns off the "common" default even
                                    // when it is empty; only a non-empty list adds types.
                                    if (buildTools2.getInherit() != null) {
                                        isDefault = false;
                                        if (buildTools2.getInherit().size() > 0) {
                                            inherit.addAll(buildTools2.getInherit());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // With no inherit declared anywhere, entries typed "common" are merged as well as those of
        // buildconfig.type.
        if (isDefault) {
            inherit.add("common");
        }

        // This pass finishes over all fields before the third pass starts, so every package's
        // dependencies and exclusions are recorded in Common before any file is copied.
        for (Field field : fields) {
            // @formatter:off
			String fieldName = field.getName();
			fieldName = fieldName.replaceFirst(fieldName.substring(0, 1),
					fieldName.substring(0, 1).toUpperCase());
			String type = field.getGenericType().toString();
			if (type.equals(equalType)) {
				Method m = yml.getClass().getMethod("get" + fieldName);
				@SuppressWarnings("unchecked")
				List<PackageYmlIndexDto> ymlList = (List<PackageYmlIndexDto>) m
						.invoke(yml);
				if (ymlList != null) {
					// The install directory is looked up by the raw field name, not the
					// capitalised getter name.
					getDependenciesPackage(projectHandle, ymlList, processDir.getBaseDir(field.getName()));
					excludeFiles(projectHandle, ymlList, processDir.getBaseDir(field.getName()));
				}
			}

			// @formatter:on
        }

        // Each field gets its own try block, so a failure in one package list is logged and the
        // remaining fields are still processed.
        for (Field field : fields) {
            // @formatter:off
			try {
				String fieldName = field.getName();
				fieldName = fieldName.replaceFirst(fieldName.substring(0, 1),
						fieldName.substring(0, 1).toUpperCase());
				String type = field.getGenericType().toString();
				if (type.equals(equalType)) {
					Method m = yml.getClass().getMethod("get" + fieldName);
					@SuppressWarnings("unchecked")
					List<PackageYmlIndexDto> list = (List<PackageYmlIndexDto>) m
							.invoke(yml);
					if (list != null) {
						// Copying runs first because incDirs and libDirs below look for folders
						// under the same install directory that copyFiles writes into.
						copyFiles(projectHandle, list, processDir.getBaseDir(field.getName()));// 复制 copyfile
						incDirs(projectHandle, list, processDir.getBaseDir(field.getName()));// 处理 incdirs
						libDirs(projectHandle, list, processDir.getBaseDir(field.getName()));// 处理 libdirs
						ldLibs(projectHandle, list, processDir.getBaseDir(field.getName())); // 处理 ldlibs
						// Relies on inherit having been filled in the first pass to decide which
						// entries to merge.
						buildConfig(list, buildconfigType, processDir.getBaseDir(field.getName())); // 处理 buildconfigType 参数
						debugLaunch(projectHandle, list, processDir.getBaseDir(field.getName()));// DebugLaunchConfig
					}
				}
			} catch (Exception e) {
				Logging.sys(e);
			}

			// @formatter:on
        }
        // Directory and library flags are added only after every package has been processed, so
        // they follow all flag strings from build tool entries. For example, folder "/x/inc"
        // becomes "-I/x/inc" and library "m" becomes "-lm".
        for (String item : pro_incdirs) {
            common_flags.add("-I" + item);
        }
        for (String item : pro_libdirs) {
            common_flags.add("-L" + item);
        }
        for (String item : pro_ldlibs) {
            common_flags.add("-l" + item);
        }
        buildtoolconfig.setLinkscript(linkscript);
        buildtoolconfig.setGrouplibrary(grouplibrary);
        // The generated -I, -L and -l entries also pass through removeUnCmd, so a matching
        // uncommon_flags fragment can remove them.
        buildtoolconfig.setCommon_flags(removeUnCmd(common_flags, uncommon_flags));
        buildtoolconfig.setLdflags(removeUnCmd(ldflags, unldflags));
        buildtoolconfig.setCflags(removeUnCmd(cflags, uncflags));
        buildtoolconfig.setAsmflags(removeUnCmd(asmflags, unasmflags));
        buildtoolconfig.setCxxflags(removeUnCmd(cxxflags, uncxxflags));
        buildtoolconfig.setCommon_defines(removeUnCmd(common_defines, uncommon_defines));
        buildtoolconfig.setCdefines(removeUnCmd(cdefines, uncdefines));
        buildtoolconfig.setAsmdefines(removeUnCmd(asmdefines, unasmdefines));
        buildtoolconfig.setCxxdefines(removeUnCmd(cxxdefines, uncxxdefines));

        // The same merged configuration is written into every build configuration the project has,
        // first the toolchain settings and then the build tool settings.
        String[] listConfiguration = GetConfiguration.getConfiguration(projectName);
        for (int i = 0; i < listConfiguration.length; i++) {
            ProcessToolChainConfig.setToolChainConfig(projectHandle, listConfiguration[i], buildtoolconfig);
            ProcessBuildToolConfig.setBuildToolConfig(projectHandle, listConfiguration[i], buildtoolconfig);
        }

        // The latch counts the three tasks below. Each task counts down in finally, so await
        // returns even when a task throws.
        final ExecutorService taskExecutor = Executors.newCachedThreadPool();
        final CountDownLatch latch = new CountDownLatch(3);
        final Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    // A launch is created only when at least one debug entry was collected across
                    // all packages.
                    if (debugLaunchConfig.size() > 0) {
                        ProjectLaunch.createLaunch(projectHandle, debugLaunchConfig);
                    }
                } catch (Exception e) {
                    Logging.sys(e);
                    return;
                } finally {
                    latch.countDown();
                }
            }
        };
        taskExecutor.execute(run);

        final Runnable run2 = new Runnable() {

            @Override
            public void run() {
                try {
                    // The package list file is written only when the resource flag is exactly
                    // "true".
                    if ("true".equals(Const.resource.getString("Support_Settings_Project"))) {
                        makeNuproject(projectHandle, yml);
                    }
                } catch (Exception e) {
                    Logging.sys(e);
                    return;
                } finally {
                    latch.countDown();
                }

            }

        };
        taskExecutor.execute(run2);

        final Runnable run3 = new Runnable() {

            @Override
            public void run() {
                try {
                    // The toolchain is found by the name held in packageYmlMap; string
                    // concatenation turns a missing key into the text "null".
                    final int index = ToolchainDefinition
                            .findToolchainByName(packageYmlMap.get("buildconfig.toolchain_name") + "");
                    final ToolchainDefinition td = ToolchainDefinition.getToolchain(index);
                    final PersistentPreferences fPersistentPreferences = Activator.getInstance().getPersistentPreferences();
                    String toolchainPath = fPersistentPreferences.getToolchainPath(td.getId(), td.getName(), projectHandle);
                    toolchainPath = ProjectUtils.normalizePathSeparator(toolchainPath);
                    String linuxtools_plugin_id = "org.eclipse.linuxtools.tools.launch.core";
                    // Records the toolchain path and prefix in project-scoped preferences under
                    // the Linux Tools plugin id, and sets it not to use the system environment
                    // path.
                    ScopedPreferenceStore store = new ScopedPreferenceStore(
                            new ProjectScope(projectHandle), linuxtools_plugin_id);
                    store.setValue(linuxtools_plugin_id + ".LinuxtoolsPath", toolchainPath);
                    store.setValue(linuxtools_plugin_id + ".LinuxtoolsPathCombo", toolchainPath);
                    store.setValue(linuxtools_plugin_id + ".LinuxtoolsPrefix", td.getPrefix());
                    store.setValue(linuxtools_plugin_id + ".LinuxtoolsSystemEnvPath", "false");
                    store.save();
                } catch (Exception e) {
                    Logging.sys(e);
                    return;
                } finally {
                    latch.countDown();
                }
            }

        };
        taskExecutor.execute(run3);

        // An interrupt is only logged; shutdown and refresh then run even if tasks have not
        // finished, and shutdown does not stop tasks already running.
        try {
            latch.await();
        } catch (InterruptedException e) {
            Logging.logError("Exception occurred", e, "");
        }
        taskExecutor.shutdown();
        // Refreshes the project so that files written to disk during this call show up in the
        // workspace.
        projectHandle.refreshLocal(2, null);
    }

    /**
     * @function: generate the debug configuration.
     * @param projectHandle
     * @param list
     * @param baseDir
     */
    private static void debugLaunch(IProject projectHandle, List<PackageYmlIndexDto> list, String baseDir) {
        // Each debug entry of each package is merged into debugLaunchConfig. A later package with
        // the same type and launch overwrites earlier values key by key. An exception is logged
        // and skips the rest of that package's entries only.
        for (int i = 0; i < list.size(); i++) {
            try {
                List<DebugTools> debugconfigs = list.get(i).getPackageYmlIndex().getDebugconfig();
                if (debugconfigs.size() > 0) {
                    for (int j = 0; j < debugconfigs.size(); j++) {
                        // verficationVariable turns null into "", so these five values are never
                        // null after this point; an absent type or launch is stored as an empty
                        // string, while an empty executable or mode keeps an earlier package's.
                        String type = verficationVariable(debugconfigs.get(j).getType());
                        String executable = verficationVariable(debugconfigs.get(j).getExecutable());
                        String launch = verficationVariable(debugconfigs.get(j).getLaunch());
                        String mode = verficationVariable(debugconfigs.get(j).getMode());
                        String svd = verficationVariable(debugconfigs.get(j).getSvd());

                        String configCFG = null;
                        // type+launch 表示唯一
                        String strlaunchtypeString = type + (launch != null ? launch : "");
                        Map<String, String> debugTypeconfig = new HashMap<String, String>();
                        // Reusing the map already stored under this key merges this entry into
                        // earlier ones rather than replacing them.
                        if (debugLaunchConfig.containsKey(strlaunchtypeString)) {
                            debugTypeconfig = debugLaunchConfig.get(strlaunchtypeString);
                        }
                        String svdpath = null;
                        // The SVD path is rooted at the install directory with a leading
                        // separator, for example "/" + baseDir + "/" + svd, before
                        // configDirToString converts it.
                        if (StringUtils.isNotBlank(svd)) {
                            svdpath = Const.SEPARATOR + baseDir + Const.SEPARATOR + svd;
                            debugTypeconfig.put("svdpath", PackageUrl.configDirToString(svdpath));
                        }
                        String archVal = null;
                        if (type != null) {
                            debugTypeconfig.put("type", type);
                        }
                        if (StringUtils.isNotEmpty(executable)) {
                            debugTypeconfig.put("executable", executable);
                        }
                        if (launch != null) {
                            debugTypeconfig.put("launch", launch);
                        }
                        if (StringUtils.isNotEmpty(mode)) {
                            debugTypeconfig.put("mode", mode);
                        }
                        if (archVal != null) {
                            debugTypeconfig.put("arch", archVal);
                        }
                        // Each config item whose condition holds is stored under its own key, so
                        // these keys can override type, mode and the other fixed keys set above.
                        List<ConfigInfo> configs = debugconfigs.get(j).getConfigs();
                        if (configs.size() > 0) {
                            for (int z = 0; z < configs.size(); z++) {
                                String condition = configs.get(z).getCondition();
                                if (verificationCondition(condition)) {
                                    String debugconfigs_key = null;
                                    String debugconfigs_value = null;
                                    if (configs.get(z).getKey() != null) {
                                        debugconfigs_key = configs.get(z).getKey().toString();
                                    }

                                    if (configs.get(z).getValue() != null) {
                                        debugconfigs_value = verficationVariable(configs.get(z).getValue().toString());
                                    }
                                    // 使用 debugconfigs_key
                                    if (debugconfigs_key.equals("config") && debugconfigs_value != null) {
                                        configCFG = baseDir + File.separator + debugconfigs_value;
                                        debugTypeconfig.put("config_cfg", PackageUrl.getConfigCFG(configCFG));
                                    }
                                    if (!debugTypeconfig.containsKey("arch")
                                            && debugconfigs_key.equals("arch") && debugconfigs_value != null) {
                                        debugTypeconfig.put("arch", debugconfigs_value);
                                    }
                                    // The value is stored only when the item has a value, so a key
                                    // without one leaves any earlier value for that key in place.
                                    if (debugconfigs_value != null) {
                                        debugTypeconfig.put(debugconfigs_key, debugconfigs_value);
                                    }
                                }
                            }
                        }
                        // type+launch 表示唯一
                        debugLaunchConfig.put(strlaunchtypeString, debugTypeconfig);
                    }
                }

            } catch (Exception e) {
                Logging.sys(e);
            }

        }
    }

    /**
     * @function: generate the dependency project packages.
     * @param projectHandle
     * @param list
     * @param baseDir
     */
    private static void getDependenciesPackage(IProject projectHandle, List<PackageYmlIndexDto> list, String baseDir) {
        // Registers each package as "owner:name" together with its install directory. For example,
        // owner "o" and name "n" give "o:n" mapped to baseDir. Packages lacking an owner or a name
        // are skipped.
        for (int i = 0; i < list.size(); i++) {
            try {
                String ymlOwner = list.get(i).getPackageYmlIndex().getOwner();
                String ymlName = list.get(i).getPackageYmlIndex().getName();
                String ymlInstalldir = baseDir;
                if (ymlOwner != null && ymlName != null) {
                    Common.setDependenciesPackages(ymlOwner + ":" + ymlName);
                    Common.setDependenciesPackagesInstallDir(ymlOwner + ":" + ymlName, ymlInstalldir);
                }
            } catch (Exception e) {
                Logging.sys(e);
            }
        }
    }

    /**
     * @function: generate the exclude files list.
     * @param projectHandle: project handle.
     * @param list: files list in the project.
     * @param baseDir: base directory.
     */
    private static void excludeFiles(IProject projectHandle, List<PackageYmlIndexDto> list, String baseDir) {
        // For each exclude entry whose condition holds, every path is split by checkPattern into a
        // folder part and a pattern part. The folder part is resolved both under the package's
        // source path and under the install directory. Unlike copyFiles, the source root is not
        // added to the source side here.
        for (int i = 0; i < list.size(); i++) {
            try {
                List<Content> excludefiles = list.get(i).getPackageYmlIndex().getCodemanage().getExcludefiles();
                for (int j = 0; j < excludefiles.size(); j++) {
                    String condition = excludefiles.get(j).getCondition();
                    if (verificationCondition(condition)) {
                        for (int z = 0; z < excludefiles.get(j).getPath().size(); z++) {
                            // The source base is the package's own path with variables resolved;
                            // it is the same for every path of the package.
                            String basePath = verficationVariable(PackageUrl.formatUrl(list.get(i).getPath()));
                            Map<String, String> pattern = PackageUrl
                                    .checkPattern(excludefiles.get(j).getPath().get(z).toString());
                            // Source and target share the same relative folder, so the exclusion
                            // mirrors the layout copyFiles produces.
                            String folderSourcePath = basePath + File.separator + verficationVariable(pattern.get("path"));
                            String folderTargetPath = baseDir + File.separator + verficationVariable(pattern.get("path"));
                            ConditionalExcludeFiles.getExcludeFiles(projectHandle, PackageUrl.formatUrl(folderSourcePath),
                                    PackageUrl.formatUrl(folderTargetPath),
                                    verficationVariable(pattern.get("pattern")));
                        }
                    }
                }

            } catch (Exception e) {
                Logging.sys(e);
            }

        }
    }

    /**
     * @function: copy files from source library to target library
     * @param projectHandle: project handle
     * @param list: file source path list
     * @param baseDir: file target path
     */
    private static void copyFiles(IProject projectHandle, List<PackageYmlIndexDto> list, String baseDir) {
        // For each copy entry whose condition holds, copies the matching files from the package
        // path to the install directory. When srcroot is set, it is added to the source side only.
        // For example, package path "P", srcroot "src" and entry folder "d" copy from "P/src/d" to
        // baseDir + "/d".
        for (int i = 0; i < list.size(); i++) {
            try {
                List<Content> copyfiles = list.get(i).getPackageYmlIndex().getCodemanage().getCopyfiles();
                String custom = list.get(i).getPackageYmlIndex().getCodemanage().getSrcroot();
                for (int j = 0; j < copyfiles.size(); j++) {
                    String condition = copyfiles.get(j).getCondition();
                    if (verificationCondition(condition)) {
                        for (int z = 0; z < copyfiles.get(j).getPath().size(); z++) {
                            String basePath = verficationVariable(PackageUrl.formatUrl(list.get(i).getPath()));
                            // An empty srcroot is treated the same as no srcroot.
                            if (custom != null && !custom.isEmpty()) {
                                basePath = basePath + File.separator + custom;
                            }
                            Map<String, String> pattern = PackageUrl
                                    .checkPattern(copyfiles.get(j).getPath().get(z).toString());
                            String folderSourcePath = basePath + File.separator + verficationVariable(pattern.get("path"));
                            String folderTargetPath = baseDir + File.separator + verficationVariable(pattern.get("path"));
                            // Both paths are normalised with formatUrl before copying, and the
                            // pattern part chooses which files in the folder are taken.
                            ConditionalCopyFiles.doCopyFolders(projectHandle, PackageUrl.formatUrl(folderSourcePath),
                                    PackageUrl.formatUrl(folderTargetPath),
                                    verficationVariable(pattern.get("pattern")));
                        }
                    }
                }

            } catch (Exception e) {
                Logging.sys(e);
            }

        }
        // The files were copied on disk: the refresh lets incDirs and libDirs find their folders in
        // the workspace.
        try {
            projectHandle.refreshLocal(IProject.DEPTH_INFINITE, null);
        } catch (Exception e) {
            Logging.sys(e);
        }
    }

    /**
     * @function: get file include directories info.
     * @param projectHandle
     * @param list
     * @param baseDir
     */
    private static void incDirs(IProject projectHandle, List<PackageYmlIndexDto> list, String baseDir) {
        // Looks only under the install directory, the copy target, not the package source. A
        // folder is added only when iFolderExists returns a non-null path for it.
        for (int i = 0; i < list.size(); i++) {
            try {
                List<Content> incdirs = list.get(i).getPackageYmlIndex().getCodemanage().getIncdirs();
                for (int j = 0; j < incdirs.size(); j++) {
                    String condition = incdirs.get(j).getCondition();
                    if (verificationCondition(condition)) {
                        for (int z = 0; z < incdirs.get(j).getPath().size(); z++) {
                            Map<String, String> pattern = PackageUrl.checkPattern(incdirs.get(j).getPath().get(z).toString());
                            String folderTargetPath = baseDir + File.separator + verficationVariable(pattern.get("path"));
                            String incdir = ConditionalGetFiles.iFolderExists(projectHandle, PackageUrl.formatUrl(folderTargetPath),
                                    verficationVariable(pattern.get("pattern")));
                            if (incdir != null) {
                                // Line separators in the converted path become spaces, so one
                                // entry cannot span several lines of the generated flags.
                                pro_incdirs.add(
                                        PackageUrl.incDirToString(incdir).replaceAll(System.getProperty("line.separator"),
                                                " "));
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Logging.sys(e);
            }

        }
    }

    /**
     * @function: get lib directories info.
     * @param projectHandle
     * @param list
     * @param baseDir
     */
    private static void libDirs(IProject projectHandle, List<PackageYmlIndexDto> list, String baseDir) {
        // Works like incDirs, but feeds pro_libdirs, which makeProject turns into "-L" entries.
        for (int i = 0; i < list.size(); i++) {
            try {
                List<Content> libdirs = list.get(i).getPackageYmlIndex().getCodemanage().getLibdirs();
                for (int j = 0; j < libdirs.size(); j++) {
                    String condition = libdirs.get(j).getCondition();
                    if (verificationCondition(condition)) {
                        for (int z = 0; z < libdirs.get(j).getPath().size(); z++) {
                            Map<String, String> pattern = PackageUrl.checkPattern(libdirs.get(j).getPath().get(z).toString());
                            String folderTargetPath = baseDir + File.separator + verficationVariable(pattern.get("path"));
                            String sindir = ConditionalGetFiles.iFolderExists(projectHandle, PackageUrl.formatUrl(folderTargetPath),
                                    verficationVariable(pattern.get("pattern")));
                            if (sindir != null) {
                                pro_libdirs.add(
                                        PackageUrl.incDirToString(sindir).replaceAll(System.getProperty("line.separator"),
                                                " "));
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Logging.sys(e);
            }

        }
    }

    /**
     * @function: get link libraries items.
     * @param projectHandle
     * @param list
     * @param baseDir
     */
    private static void ldLibs(IProject projectHandle, List<PackageYmlIndexDto> list, String baseDir) {
        // Library names are taken as written after variable resolution, with no file system check.
        // A name that resolves to empty, including a null one, is skipped.
        for (int i = 0; i < list.size(); i++) {
            try {
                List<Content> ldLibs = list.get(i).getPackageYmlIndex().getCodemanage().getLdlibs();
                for (int j = 0; j < ldLibs.size(); j++) {
                    String condition = ldLibs.get(j).getCondition();
                    if (verificationCondition(condition)) {
                        for (int z = 0; z < ldLibs.get(j).getLibs().size(); z++) {
                            String lib = verficationVariable(ldLibs.get(j).getLibs().get(z).toString());
                            if (!lib.isEmpty()) {
                                pro_ldlibs.add(lib.replaceAll(System.getProperty("line.separator"), " "));
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Logging.sys(e);
            }

        }
    }

    /**
     * @function: generate the project build-settings.
     * @param list
     * @param buildconfigType
     * @param baseDir
     * @throws Exception
     */
    private static void buildConfig(List<PackageYmlIndexDto> list, String buildconfigType, String baseDir) throws Exception {
        // value and unValue are reused across all entries; each is reassigned before every use, so
        // no value carries over.
        String value = null;
        String unValue = null;
        for (int i = 0; i < list.size(); i++) {
            List<BuildTools> buildtools = list.get(i).getPackageYmlIndex().getBuildconfig();
            if (CollectionUtils.isEmpty(buildtools)) {
                continue;
            }
            
            for (int j = 0; j < buildtools.size(); j++) {
                // An entry is merged when its type equals buildconfig.type or appears in inherit.
                // For example, type "X" with inherit ["common"] merges both "X" and "common"
                // entries, in the order they appear within each package.
                if (!buildconfigType.equals(buildtools.get(j).getType()) &&
                    !inherit.contains(buildtools.get(j).getType())) {
                    continue;
                }
                if (buildtools.get(j).getLinkscript() != null) {
                    for (int z = 0; z < buildtools.get(j).getLinkscript().size(); z++) {
                        // Each link script whose condition holds is resolved relative to the
                        // install directory; scripts whose condition fails are skipped one by one.
                        if (!verificationCondition(buildtools.get(j).getLinkscript().get(z).getCondition())) {
                            continue;
                        }
                        String linkscriptdir = PackageUrl.formatUrl(baseDir + File.separator
                                + PackageUrl.formatUrl(verficationVariable(buildtools.get(j).getLinkscript().get(z).getScript())));
                        linkscript.add(PackageUrl.incDirToString(linkscriptdir)
                                .replaceAll(System.getProperty("line.separator"), " "));
                    }
                }
                // Only "true" or "false" in any letter case are accepted and stored in lower case;
                // any other value leaves the current setting unchanged.
                if (buildtools.get(j).getGrouplibrary() != null && (buildtools.get(j).getGrouplibrary().equalsIgnoreCase("true")
                        || buildtools.get(j).getGrouplibrary().equalsIgnoreCase("false"))) {
                    grouplibrary = buildtools.get(j).getGrouplibrary().toLowerCase();
                }
                // Flags and unflags of one item are collected independently. A false condition
                // skips both, and a blank value is simply not added.
                if (buildtools.get(j).getCommon_flags() != null) {
                    for (int z = 0; z < buildtools.get(j).getCommon_flags().size(); z++) {
                        if (!verificationCondition(buildtools.get(j).getCommon_flags().get(z).getCondition())) {
                            continue;
                        } 
                        value = verficationVariable(buildtools.get(j).getCommon_flags().get(z).getFlags());
                        if (StringUtils.isNotBlank(value)) {
                            common_flags.add(value);
                        }
                        unValue = verficationVariable(buildtools.get(j).getCommon_flags().get(z).getUnflags());
                        if (StringUtils.isNotBlank(unValue)) {
                            uncommon_flags.add(unValue);
                        }
                    }
                }
                if (buildtools.get(j).getLdflags() != null) {
                    for (int z = 0; z < buildtools.get(j).getLdflags().size(); z++) {
                        if (!verificationCondition(buildtools.get(j).getLdflags().get(z).getCondition())) {
                            continue;
                        } 
                        value = verficationVariable(buildtools.get(j).getLdflags().get(z).getFlags());
                        if (StringUtils.isNotBlank(value)) {
                            ldflags.add(value);
                        }
                        unValue = verficationVariable(buildtools.get(j).getLdflags().get(z).getUnflags());
                        if (StringUtils.isNotBlank(unValue)) {
                            unldflags.add(unValue);
                        }
                    }
                }
                if (buildtools.get(j).getCflags() != null) {
                    for (int z = 0; z < buildtools.get(j).getCflags().size(); z++) {
                        if (!verificationCondition(buildtools.get(j).getCflags().get(z).getCondition())) {
                            continue;
                        } 
                        value = verficationVariable(buildtools.get(j).getCflags().get(z).getFlags());
                        if (StringUtils.isNotBlank(value)) {
                            cflags.add(value);
                        }
                        unValue = verficationVariable(buildtools.get(j).getCflags().get(z).getUnflags());
                        if (StringUtils.isNotBlank(unValue)) {
                            uncflags.add(unValue);
                        }
                    }
                }
                if (buildtools.get(j).getAsmflags() != null) {
                    for (int z = 0; z < buildtools.get(j).getAsmflags().size(); z++) {
                        if (!verificationCondition(buildtools.get(j).getAsmflags().get(z).getCondition())) {
                            continue;
                        } 
                        value = verficationVariable(buildtools.get(j).getAsmflags().get(z).getFlags());
                        if (StringUtils.isNotBlank(value)) {
                            asmflags.add(value);
                        }
                        unValue = verficationVariable(buildtools.get(j).getAsmflags().get(z).getUnflags());
                        if (StringUtils.isNotBlank(unValue)) {
                            unasmflags.add(unValue);
                        }
                    }
                }
                if (buildtools.get(j).getCxxflags() != null) {
                    for (int z = 0; z < buildtools.get(j).getCxxflags().size(); z++) {
                        if (!verificationCondition(buildtools.get(j).getCxxflags().get(z).getCondition())) {
                            continue;
                        } 
                        value = verficationVariable(buildtools.get(j).getCxxflags().get(z).getFlags());
                        if (StringUtils.isNotBlank(value)) {
                            cxxflags.add(value);
                        }
                        unValue = verficationVariable(buildtools.get(j).getCxxflags().get(z).getUnflags());
                        if (StringUtils.isNotBlank(unValue)) {
                            uncxxflags.add(unValue);
                        }
                    }
                }
                if (buildtools.get(j).getCommon_defines() != null) {
                    for (int z = 0; z < buildtools.get(j).getCommon_defines().size(); z++) {
                        // Unlike flag items, a define item without defines is skipped entirely, so
                        // its undefines are ignored too.
                        if (!verificationCondition(buildtools.get(j).getCommon_defines().get(z).getCondition())
                                || (buildtools.get(j).getCommon_defines().get(z).getDefines() == null)) {
                            continue;
                        } 
                        value = verficationVariable(buildtools.get(j).getCommon_defines().get(z).getDefines());
                        if (StringUtils.isNotBlank(value)) {
                            common_defines.add(value);
                        }
                        unValue = verficationVariable(buildtools.get(j).getCommon_defines().get(z).getUndefines());
                        if (StringUtils.isNotBlank(unValue)) {
                            uncommon_defines.add(unValue);
                        }
                    }
                }
                if (buildtools.get(j).getCdefines() != null) {
                    for (int z = 0; z < buildtools.get(j).getCdefines().size(); z++) {
                        if (!verificationCondition(buildtools.get(j).getCdefines().get(z).getCondition())
                                || (buildtools.get(j).getCdefines().get(z).getDefines() == null)) {
                            continue;
                        } 
                        value = verficationVariable(buildtools.get(j).getCdefines().get(z).getDefines());
                        if (StringUtils.isNotBlank(value)) {
                            cdefines.add(value);
                        }
                        unValue = verficationVariable(buildtools.get(j).getCdefines().get(z).getUndefines());
                        if (StringUtils.isNotBlank(unValue)) {
                            uncdefines.add(unValue);
                        }
                    }
                }
                if (buildtools.get(j).getAsmdefines() != null) {
                    for (int z = 0; z < buildtools.get(j).getAsmdefines().size(); z++) {
                        if (!verificationCondition(buildtools.get(j).getAsmdefines().get(z).getCondition())
                                || (buildtools.get(j).getAsmdefines().get(z).getDefines() == null)) {
                            continue;
                        } 
                        value = verficationVariable(buildtools.get(j).getAsmdefines().get(z).getDefines());
                        if (StringUtils.isNotBlank(value)) {
                            asmdefines.add(value);
                        }
                        unValue = verficationVariable(buildtools.get(j).getAsmdefines().get(z).getUndefines());
                        if (StringUtils.isNotBlank(unValue)) {
                            unasmdefines.add(unValue);
                        }
                    }
                }
                if (buildtools.get(j).getCxxdefines() != null) {
                    for (int z = 0; z < buildtools.get(j).getCxxdefines().size(); z++) {
                        if (!verificationCondition(buildtools.get(j).getCxxdefines().get(z).getCondition())
                                || (buildtools.get(j).getCxxdefines().get(z).getDefines() == null)) {
                            continue;
                        } 
                        value = verficationVariable(buildtools.get(j).getCxxdefines().get(z).getDefines());
                        if (StringUtils.isNotBlank(value)) {
                            cxxdefines.add(value);
                        }
                        unValue = verficationVariable(buildtools.get(j).getCxxdefines().get(z).getUndefines());
                        if (StringUtils.isNotBlank(unValue)) {
                            uncxxdefines.add(unValue);
                        }
                    }
                }
                // Step objects are created for every entry but filled only when a command is
                // present; an empty command leaves them unused below.
                Steps prebuild_steps = new Steps();
                if (buildtools.get(j).getPrebuild_steps() != null
                        && buildtools.get(j).getPrebuild_steps().getCommand() != null) {
                    prebuild_steps.setCommand(verficationVariable(buildtools.get(j).getPrebuild_steps().getCommand()));
                    prebuild_steps
                            .setDescription(verficationVariable(buildtools.get(j).getPrebuild_steps().getDescription()));
                }
                Steps postbuild_steps = new Steps();
                if (buildtools.get(j).getPostbuild_steps() != null
                        && buildtools.get(j).getPostbuild_steps().getCommand() != null) {
                    postbuild_steps.setCommand(verficationVariable(buildtools.get(j).getPostbuild_steps().getCommand()));
                    postbuild_steps.setDescription(
                            verficationVariable(buildtools.get(j).getPostbuild_steps().getDescription()));
                }
                // Toolchain entries accumulate across all merged entries. When the config already
                // has a map, that same map is extended, and a later key overwrites an earlier one.
                Map<String, String> toolchains = new HashMap<String, String>();
                if (buildtoolconfig.getToolchains() != null) {
                    toolchains = buildtoolconfig.getToolchains();
                }

                if (buildtools.get(j).getToolchains() != null) {
                    Iterator<Entry<String, String>> toolchain_iterator = buildtools.get(j).getToolchains().entrySet()
                            .iterator();
                    while (toolchain_iterator.hasNext()) {
                        Entry<String, String> entry = toolchain_iterator.next();
                        String mapKey = entry.getKey();
                        String mapValue = entry.getValue();
                        // Null values are not stored, so they cannot erase a toolchain set by an
                        // earlier entry.
                        if (mapValue != null) {
                            toolchains.put(mapKey, mapValue);
                        }
                    }
                }

                // Type, cross prefix and toolchain name come only from non-"common" entries. The
                // cross prefix is replaced even when it is null, while a null toolchain name keeps
                // the previous one.
                if (buildtools.get(j).getType() != null && !"common".equals(buildtools.get(j).getType())) {
                    buildtoolconfig.setType(buildtools.get(j).getType());
                    buildtoolconfig.setCross_prefix(buildtools.get(j).getCross_prefix());
                    if (buildtools.get(j).getToolchain_name() != null) {
                        buildtoolconfig.setToolchain_name(buildtools.get(j).getToolchain_name());
                    }
                }
                // Steps from a "common" entry only fill an empty slot, while other entries always
                // replace it. For example, "common" then "X" keeps X's command, and "X" then
                // "common" keeps X's as well.
                if (prebuild_steps.getCommand() != null && (buildtoolconfig.getPrebuild_steps() == null
                        || !"common".equals(buildtools.get(j).getType()))) {
                    buildtoolconfig.setPrebuild_steps(prebuild_steps);
                }
                if (postbuild_steps.getCommand() != null && (buildtoolconfig.getPostbuild_steps() == null
                        || !"common".equals(buildtools.get(j).getType()))) {
                    buildtoolconfig.setPostbuild_steps(postbuild_steps);
                }
                // An empty toolchain map is never written, so an earlier setting is not replaced
                // by an empty one.
                if (toolchains.size() > 0) {
                    buildtoolconfig.setToolchains(toolchains);
                }
            }
        }
    }

    /**
     * @function: generate the nuproject file listing the used packages.
     * @param projectHandle
     * @param yml
     */
    private static void makeNuproject(IProject projectHandle, ProjectPackageYml yml) {
        // The file sits in the project's location and is named after the project plus a suffix
        // read from resources; it is created when missing.
        File file = new File(projectHandle.getLocation().toFile(),
                projectName + Const.resource.getString("Project_Settings_File_type"));
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logging.sys(e);
            }
        }
        // All seven package lists of the description are combined into one list.
        List<PackageYmlIndexDto> list = new ArrayList<PackageYmlIndexDto>();
        list.addAll(CollectionUtils.emptyIfNull(yml.getApp()));
        list.addAll(CollectionUtils.emptyIfNull(yml.getBsp()));
        list.addAll(CollectionUtils.emptyIfNull(yml.getCsp()));
        list.addAll(CollectionUtils.emptyIfNull(yml.getMwp()));
        list.addAll(CollectionUtils.emptyIfNull(yml.getOsp()));
        list.addAll(CollectionUtils.emptyIfNull(yml.getSdk()));
        list.addAll(CollectionUtils.emptyIfNull(yml.getSsp()));
        Map<String, PackageYmlIndex> map = new HashMap<String, PackageYmlIndex>();
        for (PackageYmlIndexDto dto : list) {
            // A package that has a main package is reported under the main package's index instead
            // of its own.
            PackageYmlIndex packageYml = dto.getMainPackageYmlIndex() == null ? dto.getPackageYmlIndex()
                    : dto.getMainPackageYmlIndex().getPackageYmlIndex();
            // Keying by owner@name@version removes duplicates, so a package reached through
            // several lists or sub-packages is written once.
            map.put(packageYml.getOwner() + "@" + packageYml.getName() + "@" + packageYml.getVersion(), packageYml);
        }

        // One name/owner/version map is built per unique package; the order follows the HashMap,
        // so it is not defined.
        List<Map<String, String>> dList = new ArrayList<Map<String, String>>();
        Iterator<Entry<String, PackageYmlIndex>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, PackageYmlIndex> entry = iterator.next();
            Map<String, String> packageMap = new HashMap<String, String>();
            packageMap.put("name", entry.getValue().getName());
            packageMap.put("owner", entry.getValue().getOwner());
            packageMap.put("version", entry.getValue().getVersion());
            dList.add(packageMap);
        }

        final Map<String, List<Map<String, String>>> root = new HashMap<String, List<Map<String, String>>>();
        // Every package entry is written as a list under the single root key "NPK_PACKS".
        root.put("NPK_PACKS", dList);

        YamlWriter writer = null;
        FileWriter fileWriter = null;
        try {
            // Opened with append set to false, so each call replaces the file's previous contents.
            fileWriter = new FileWriter(file, false);
            writer = new YamlWriter(fileWriter);
            // Allow x: b instead of class x: classname.
            YamlConfig config = writer.getConfig();
            config.writeConfig.setAlwaysWriteClassname(false);
            // Disable root tags
            config.writeConfig.setWriteRootTags(false);
            // Disable root element tags
            config.writeConfig.setWriteRootElementTags(false);
            // Don't escape unicode
            config.writeConfig.setEscapeUnicode(false);

            writer.write(root);
        } catch (Exception e) {
            Logging.sys(e);
        } finally {
            // The YAML writer is closed before the underlying file writer it wraps.
            try {
                writer.close();
                fileWriter.close();
            } catch (Exception e2) {
                Logging.sys(e2);
            }
        }
    }

    /**
     * @function: resolve variables in the string, line separators become spaces.
     * @param variableStr
     * @return
     * @throws Exception
     */
    public static String verficationVariable(String variableStr) throws Exception {
        // Variables are resolved against packageYmlMap, so this method gives meaningful results
        // only after makeProject has filled that map for the current project. Line separators are
        // replaced with spaces.
        if (variableStr == null || variableStr.isEmpty()) {
            return "";
        } else {
            return PackageString.toTranslationVariableToString(variableStr, packageYmlMap).replaceAll(
                    System.getProperty("line.separator"), " ");
        }
    }

    /**
     * @function: evaluate the condition, an empty condition is true.
     * @param condition
     * @return
     * @throws Exception
     */
    private static boolean verificationCondition(String condition) throws Exception {
        // A non-empty condition is evaluated against the same packageYmlMap that
        // verficationVariable uses.
        if (condition == null || condition.isEmpty()) {
            return true;
        } else {
            return PackageString.toTranslationVariableToBoolean(condition, packageYmlMap);
        }
    }

    /**
     * @function: remove the uncmd parts from each cmd entry.
     * @param cmd
     * @param uncmd
     * @return
     */
    public static List<String> removeUnCmd(List<String> cmd, List<String> uncmd) {
        // Both sides are padded with spaces and their whitespace is collapsed, so only whole
        // space-separated tokens match. For example, cmd "-O2  -g -Wall" with uncmd "-g" becomes "
        // -O2 -g -Wall " and then "-O2 -Wall", while "-gdwarf" would stay.
        List<String> end = new ArrayList<String>();
        for (String str : cmd) {
            // Blank entries are dropped before any matching is done.
            if (StringUtils.isBlank(str)) {
                continue;
            }
            str = (' ' + str + ' ').replaceAll("\\s+", " ");
            for (String unstr : uncmd) {
                // A multi-token uncmd removes its tokens only where they appear next to each other
                // in the same order within an entry.
                unstr = (' ' + unstr + ' ').replaceAll("\\s+", " ");
                str = str.replace(unstr, " ");
            }
            str = str.trim();
            // An entry emptied by the removals is dropped rather than kept as an empty string.
            if (!"".equals(str)) {
                end.add(str);
            }
        }
        return end;
    }

}
