/*
 * Turns a resolved package selection into a configured Eclipse C/C++ project. It reads every
 * package list on the yml object by reflection, copies and excludes package files, and gathers
 * include, library, linker-script, flag and define settings. It then writes those settings into
 * each build configuration. All working data lives in static fields that makeProject resets at the
 * start of each call, and the private helpers fill these fields in place, so the helpers only make
 * sense when called from makeProject in its order. Variable text and conditions are resolved
 * through packageYmlMap, and three background tasks then create debug launches, write the package
 * list file and set toolchain preferences.
 */
package org.talvevan.ide.wizard.internal.riscv;

import com.esotericsoftware.yamlbeans.YamlConfig;
import com.esotericsoftware.yamlbeans.YamlWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.embedcdt.internal.managedbuild.cross.riscv.core.Activator;
import org.eclipse.embedcdt.managedbuild.cross.core.preferences.PersistentPreferences;
import org.eclipse.embedcdt.managedbuild.cross.riscv.core.ToolchainDefinition;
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
 * Every member is static and makeProject reinitialises the shared lists and maps, so their
 * contents belong to one project creation at a time.
 */
public class ProcessArgument {
	/**
	 * Name of the project being created; makeProject sets it, and makeNuproject uses it to name
	 * the package list file.
	 */
	private static String projectName;
	//私有变量
	static private Map<String, Object> packageYmlMap;
	/**
	 * These three lists collect include dirs, library dirs and library names from incDirs, libDirs
	 * and ldLibs. makeProject later turns them into -I, -L and -l options appended to
	 * common_flags, after all flags that buildConfig added.
	 */
	private static ArrayList<String> pro_incdirs;
	private static ArrayList<String> pro_libdirs;
	private static ArrayList<String> pro_ldlibs;
	//条件成立的buildConfig信息存储
	private static BuildToolConfig buildtoolconfig;
	//共有配置信息变量 
	static List<String> common_flags;
	/**
	 * Holds "true" or "false" in lower case. It starts as "true" in makeProject, and buildConfig
	 * overwrites it with the value of the last matching build tool that gives one of those two
	 * words.
	 */
	static String grouplibrary;// 链接顺序
	static List<String> linkscript;// 链接脚本linker
	static List<String> ldflags;// 链接时参数
	static List<String> cflags;// c编译参数
	static List<String> asmflags;// 汇编编译参数
	static List<String> cxxflags;// c++编译参数
	static List<String> common_defines;//公共env变量
	static List<String> asmdefines;// 汇编宏
	static List<String> cdefines;// C宏
	static List<String> cxxdefines;// C++宏
	/**
	 * Keyed by debug type followed by launch name. Each value is the merged key/value settings
	 * that debugLaunch built for that pair, later handed to ProjectLaunch.createLaunch.
	 */
	static Map<String,Map<String,String>> debugLaunchConfig;//debug配置项
	//继承类型
	static List<String> inherit;// 继承类型
	/**
	 * Supplies the base directory for each package list, looked up by field name, which every
	 * helper uses as the target root inside the project.
	 */
	static ProcessDir processDir;

	/**
	 * The un* lists hold text to strip from the matching positive lists. removeUnCmd applies them
	 * just before the settings are stored, so one package can remove an option that another
	 * package added.
	 */
	static List<String> uncommon_flags;
	static List<String> unldflags;// 链接时参数
	static List<String> uncflags;// c编译参数
	static List<String> unasmflags;// 汇编编译参数
	static List<String> uncxxflags;// c++编译参数
	static List<String> uncommon_defines;//公共env变量
	static List<String> unasmdefines;// 汇编宏
	static List<String> uncdefines;// C宏
	static List<String> uncxxdefines;// C++宏
	// 配置
	public static void makeProject(IProject projectHandle,ProjectPackageYml yml) throws Exception
	{	
		// Every static field is reinitialised here, before any helper runs, so settings from an
		// earlier project creation do not carry into this one.
		grouplibrary="true";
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
		debugLaunchConfig = new HashMap<String, Map<String,String>>();

		uncommon_flags = new ArrayList<String>();
		unldflags = new ArrayList<String>();// 链接时参数
		uncflags = new ArrayList<String>();// c编译参数
		unasmflags = new ArrayList<String>();// 汇编编译参数
		uncxxflags = new ArrayList<String>();// c++编译参数
		uncommon_defines = new ArrayList<String>();//公共env变量
		unasmdefines = new ArrayList<String>();// 汇编宏
		uncdefines = new ArrayList<String>();// C宏
		uncxxdefines = new ArrayList<String>();// C++宏

		//清空exclude中的数据
		Common.clearExcludeFiles();
		//清空Dependencies中的数据
		Common.clearDependenciesPackages();
		projectName=projectHandle.getProject().getName();
		// Copies the yml map into packageYmlMap, resolving variables in each value against the raw
		// yml map. The yml_conf_data entry is kept as the original object, and entries with blank
		// keys are dropped.
		for (Map.Entry<String, Object> entry : yml.getMap().entrySet()) {
			String ChineseToString ="";
			String keyString =entry.getKey();
			if(keyString.equals("yml_conf_data"))
			{
				packageYmlMap.put(keyString, entry.getValue());
				continue;
			}
			ChineseToString = PackageString.toTranslationVariableToString( entry.getValue()+"",yml.getMap());
			if (StringUtils.isNotBlank(keyString)) {
				packageYmlMap.put(keyString, ChineseToString);
			}
		}
		// The selected build type; it filters build tools both in the inherit pass below and in
		// buildConfig.
		String buildconfigType=(String)packageYmlMap.get("buildconfig.type");
		// core_flag names a key prefix. With core_flag "cpu" and "cpu.name" holding "x1", the
		// define __IDE_RV_CORE=x1 is added; nothing is added when the .name key is absent.
		if(packageYmlMap.get("core_flag")!= null)
		{	
			String core="";
			String core_flagname=packageYmlMap.get("core_flag").toString()+".name";
			if(packageYmlMap.containsKey(core_flagname))
			{
				core=packageYmlMap.get(core_flagname).toString();
				common_defines.add("__IDE_RV_CORE="+core);
			}
		}
		// Only fields whose generic type is exactly List<PackageYmlIndexDto> are treated as
		// package lists; all three passes below use the same test.
		final String dtoListType = "java.util.List<" + PackageYmlIndexDto.class.getCanonicalName() + ">";		
		Field[] fields = yml.getClass().getDeclaredFields();
		//所有的buildconfig类型
		List<BuildTools> buList=new ArrayList<BuildTools>();
		// First pass: collects the inherit lists of build tools whose type equals the selected
		// type. If none of them declares inherit at all, "common" is inherited by default. A
		// declared but empty list still turns that default off.
		Boolean isDefault=true;
		inherit=new ArrayList<>();
		for (Field field : fields) {
			String name = field.getName();
			// Builds the getter name by upper-casing the first letter, so field bsp is read
			// through getBsp.
			name = name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase());
			String type = field.getGenericType().toString();
			if (type.equals(dtoListType)) {
				Method m = yml.getClass().getMethod("get" + name);
				@SuppressWarnings("unchecked")
				List<PackageYmlIndexDto> ymlList = (List<PackageYmlIndexDto>) m.invoke(yml);
				if (ymlList != null) {
					for (int i = 0; i < ymlList.size(); i++) {
						List<BuildTools> buildtools=ymlList.get(i).getPackageYmlIndex().getBuildconfig();
						if (!CollectionUtils.isEmpty(buildtools))
						{
							// 只获取条件成立的buildtools
							List<BuildTools> matchedBuildTools = buildtools.stream().filter(bt ->
									buildconfigType.equals(bt.getType())
							).collect(Collectors.toList());
							if (CollectionUtils.isNotEmpty(matchedBuildTools))
							{
								//保存所有的BuildTools
							    buList.addAll(matchedBuildTools);
							    for (BuildTools buildTool : matchedBuildTools) {
								//继承BuildTool配置项
								if(buildTool.getInherit()!= null)
								{
									isDefault=false;
									if(buildTool.getInherit().size()>0)
									{
										inherit.addAll(buildTool.getInherit());
									}
								}
							}
							}
						}
					}
				}
			}
		}

		if(isDefault){
			inherit.add("common");
		}
		//依赖包的处理
		for (Field field : fields) {
			// Second pass: records dependency packages and exclude rules for every list before any
			// file is copied in the third pass.
			String name = field.getName();
			name = name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase());
			String type = field.getGenericType().toString();
			if (type.equals(dtoListType)) {
				Method m = yml.getClass().getMethod("get" + name);
				@SuppressWarnings("unchecked")
				List<PackageYmlIndexDto> ymlList = (List<PackageYmlIndexDto>) m.invoke(yml);
				if (ymlList != null) {
					getDependenciesPackage(projectHandle,ymlList, processDir.getBaseDir(field.getName()));
					excludeFiles(projectHandle,ymlList, processDir.getBaseDir(field.getName()));
				}
			}
		}
		//拷贝文件及编译配置的处理
		for (Field field : fields) {
			// Third pass: for each list, files are copied first, so that incDirs and libDirs can
			// check folders under the target base. Build and debug settings follow. A failure in
			// one list is logged, and the next list still runs.
			try {
				String name = field.getName();
				name = name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase());
				String type = field.getGenericType().toString();
				if (type.equals(dtoListType)) {
					Method m = yml.getClass().getMethod("get" + name);
					@SuppressWarnings("unchecked")
					List<PackageYmlIndexDto> ymlList = (List<PackageYmlIndexDto>) m.invoke(yml);
					if (ymlList != null) {
						copyFiles(projectHandle,ymlList, processDir.getBaseDir(field.getName()));
						incDirs(projectHandle,ymlList, processDir.getBaseDir(field.getName()));
						libDirs(projectHandle,ymlList, processDir.getBaseDir(field.getName()));
						ldLibs(projectHandle,ymlList, processDir.getBaseDir(field.getName()));
						buildConfig(ymlList,buildconfigType, processDir.getBaseDir(field.getName()));
						debugLaunch(projectHandle,ymlList, processDir.getBaseDir(field.getName()));
					}
				}
			} catch (Exception e) {
				Logging.sys(e);
					
			}
		}

		// Path options go after the flags from buildConfig. For example, common_flags ["-O2"] with
		// one include dir "inc" becomes ["-O2", "-Iinc"].
		pro_incdirs.forEach(incDir -> {
			common_flags.add("-I"+incDir);
		});
		pro_libdirs.forEach(libDir -> {
			common_flags.add("-L"+libDir);
		});
		pro_ldlibs.forEach(ldLib -> {
			common_flags.add("-l"+ldLib);
		});
		//参数过滤,删除删除标签的内容
		buildtoolconfig.setLinkscript(linkscript);
		// Linker scripts and grouplibrary are stored as gathered; every other list is filtered
		// through removeUnCmd against its un* counterpart.
		buildtoolconfig.setGrouplibrary(grouplibrary);
		buildtoolconfig.setCommon_flags(removeUnCmd(common_flags,uncommon_flags));
		buildtoolconfig.setLdflags(removeUnCmd(ldflags,unldflags));
		buildtoolconfig.setCflags(removeUnCmd(cflags,uncflags));
		buildtoolconfig.setAsmflags(removeUnCmd(asmflags,unasmflags));
		buildtoolconfig.setCxxflags(removeUnCmd(cxxflags,uncxxflags));
		buildtoolconfig.setCommon_defines(removeUnCmd(common_defines,uncommon_defines));
		buildtoolconfig.setCdefines(removeUnCmd(cdefines,uncdefines));
		buildtoolconfig.setAsmdefines(removeUnCmd(asmdefines,unasmdefines));
		buildtoolconfig.setCxxdefines(removeUnCmd(cxxdefines,uncxxdefines));

		// The same buildtoolconfig is written into every build configuration of the project, with
		// toolchain settings written before build settings.
		String[] listConfiguration = GetConfiguration.getConfiguration(projectName);
		for(int i=0;i<listConfiguration.length;i++)
		{
			//写入到project
			ProcessToolChainConfig.setToolChainConfig(projectHandle, listConfiguration[i], buildtoolconfig);
			ProcessBuildToolConfig.setBuildToolConfig(projectHandle, listConfiguration[i], buildtoolconfig);
		}

		// Three independent tasks run on a cached pool. The latch count of 3 matches them, and
		// each task counts down in finally, so await returns even when a task throws.
		final ExecutorService taskExecutor = Executors.newCachedThreadPool();

		final CountDownLatch latch = new CountDownLatch(3);
		Runnable run = new Runnable(){

			@Override
			public void run() {
				try {
					// Launches are only created when debugLaunch gathered at least one type.
					if(debugLaunchConfig.size()>0)
					{
						ProjectLaunch.createLaunch(projectHandle,debugLaunchConfig);
					}
				} catch (Exception e) {
					Logging.sys(e);
				} finally {
					latch.countDown();
				}
			}									
		};
		taskExecutor.execute(run);

		Runnable ymlRun=new Runnable(){

			@Override
			public void run() {
				try {
					// The package list file is written only when the resource key
					// Support_Settings_Project reads exactly "true".
					String Makeprojectflag = Const.resource.getString("Support_Settings_Project");
					if ("true".equals(Makeprojectflag)) {
						makeNuproject(projectHandle,yml);
					}
				} catch (Exception e) {
					Logging.sys(e);
				} finally {
					latch.countDown();
				}
			}									
		};
		taskExecutor.execute(ymlRun);


		Runnable arm=new Runnable(){

			@Override
			public void run() {
				try {
					// Resolves the toolchain named by buildconfig.toolchain_name and copies its
					// configured path and prefix into the project-scoped preferences of the Linux
					// tools launch plugin. It also sets that plugin's system environment path
					// option to false.
					int toolchaintype = ToolchainDefinition
							.findToolchainByName("" + packageYmlMap.get("buildconfig.toolchain_name"));
					ToolchainDefinition td = ToolchainDefinition.getToolchain(toolchaintype);
					PersistentPreferences fPersistentPreferences = Activator.getInstance().getPersistentPreferences();
					String toolchainPath = fPersistentPreferences.getToolchainPath(td.getId(), td.getName(), projectHandle);
					toolchainPath = ProjectUtils.normalizePathSeparator(toolchainPath);

					String linuxtools_plugin_id = "org.eclipse.linuxtools.tools.launch.core";
					ScopedPreferenceStore store = new ScopedPreferenceStore(new ProjectScope(projectHandle), linuxtools_plugin_id);
					store.setValue(linuxtools_plugin_id + ".LinuxtoolsPath", toolchainPath);
					store.setValue(linuxtools_plugin_id + ".LinuxtoolsPathCombo", toolchainPath);
					store.setValue(linuxtools_plugin_id + ".LinuxtoolsPrefix", td.getPrefix());
					store.setValue(linuxtools_plugin_id + ".LinuxtoolsSystemEnvPath", "false");
					store.save();
				} catch (Exception e) {
					Logging.sys(e);
				} finally {
					latch.countDown();
				}
			}									
		};
		taskExecutor.execute(arm);


		try {
			// Blocks until all three tasks have counted down. If the wait is interrupted, the
			// error is logged, and the method still shuts the pool down and refreshes.
			latch.await();
		} catch (InterruptedException e) {
			Logging.logError("Exception occurred", e, "");
		}

		taskExecutor.shutdown();

		// Refreshes the whole project tree so the workspace sees files that the helpers and tasks
		// wrote directly to disk.
		projectHandle.refreshLocal(IProject.DEPTH_INFINITE, null);
	}
	//收集调试启动配置
	private static void debugLaunch(IProject projectHandle,List<PackageYmlIndexDto> list,String baseDir)
	{
		// Builds one settings map per debug type and launch name. For type "gdb" and launch "jtag"
		// the key is "gdbjtag", and every entry across all packages with that key adds to the same
		// map, with later values replacing earlier ones for the same setting.
		for (int i = 0; i < list.size(); i++) {
			try {
				List<DebugTools> debugconfigs=list.get(i).getPackageYmlIndex().getDebugconfig();
				if(debugconfigs.size()>0)
				{
					for(int j=0;j<debugconfigs.size();j++)
					{
						String type=verficationVariable(debugconfigs.get(j).getType());
						String executable=verficationVariable(debugconfigs.get(j).getExecutable());

						String launch=verficationVariable(debugconfigs.get(j).getLaunch());
						String mode=verficationVariable(debugconfigs.get(j).getMode());
						String svd =verficationVariable(debugconfigs.get(j).getSvd());
						String configCFG = null;
						String strlaunchtypeString=type+(launch!=null?launch:"");
						Map<String, String> debugTypeconfig=new HashMap<String, String>();
						
						if(debugLaunchConfig.containsKey(strlaunchtypeString))
						{
							debugTypeconfig=debugLaunchConfig.get(strlaunchtypeString);
						}
						String svdpath=null;
						// An svd file is given relative to the package base dir. The path is
						// formed as separator, baseDir, separator, svd before PackageUrl converts
						// it into the svdpath value.
						if(StringUtils.isNotBlank(svd))
						{
							svdpath=Const.SEPARATOR+baseDir+Const.SEPARATOR+svd;
							debugTypeconfig.put("svdpath",PackageUrl.configDirToString(svdpath));
						}
						// The architecture is read from the "<core_flag>.arch" entry of
						// packageYmlMap when that entry exists.
						if(packageYmlMap.get("core_flag")!= null)
						{		
							String arch=null;
							String arch_flagname=verficationVariable(packageYmlMap.get("core_flag").toString()+".arch");
							if(packageYmlMap.containsKey(arch_flagname))
							{
								arch=verficationVariable(packageYmlMap.get(arch_flagname).toString());
							}
							if(arch!=null)
							{
								debugTypeconfig.put("arch", arch);
							}
						}
						if(type!=null){
							debugTypeconfig.put("type", type);
						}
						if(StringUtils.isNotEmpty(executable)){
							debugTypeconfig.put("executable", executable);
						}

						if(launch!=null){
							debugTypeconfig.put("launch", launch);
						}
						if(StringUtils.isNotEmpty(mode)){
							debugTypeconfig.put("mode", mode);
						}
						// Each config entry whose condition holds is copied under its own key. A
						// "config" entry also has the referenced file under baseDir passed through
						// PackageUrl.getConfigCFG and stored as config_cfg.
						List<ConfigInfo> configs=debugconfigs.get(j).getConfigs();
						if(configs.size()>0)
						{
							for(int z=0;z<configs.size();z++)
							{
								String condition=configs.get(z).getCondition();
								if(verificationCondition(condition))
								{
									String debugconfigs_key=null;
									String debugconfigs_value=null;
									if(configs.get(z).getKey()!= null)
									{
										debugconfigs_key=configs.get(z).getKey().toString();
									}
									if(configs.get(z).getValue()!= null)
									{
										debugconfigs_value=verficationVariable(configs.get(z).getValue().toString());
									}
									if(debugconfigs_key.equals("config") && debugconfigs_value!= null)
									{
										//获取config.cfg中所有的内容
										configCFG=baseDir+"/"+debugconfigs_value;
										debugTypeconfig.put("config_cfg", PackageUrl.getConfigCFG(configCFG));
									}
									if(!debugTypeconfig.containsKey("arch")&&debugconfigs_key.equals("arch"))
									{
										if(debugconfigs_value!= null)
											debugTypeconfig.put("arch", debugconfigs_value);
									}
									if(debugconfigs_value!= null)
										debugTypeconfig.put(debugconfigs_key, debugconfigs_value);
								}
							}
						}
						debugLaunchConfig.put(strlaunchtypeString, debugTypeconfig);

					}

				}
			} catch (Exception e) {
				// A failing package is logged twice, and the loop moves on to the next package.
				Logging.sys(e);
				Logging.logError("Exception occurred", e, "");
			}
		}
	}
	private static void  getDependenciesPackage(IProject projectHandle,List<PackageYmlIndexDto> list,String baseDir)
	{
		// Records each package in the list in Common as owner:name, with this list's base dir as
		// its install dir. Packages lacking an owner or name, or whose index can't be read, are
		// skipped.
		for (int i = 0; i < list.size(); i++) {
			try{
				String ymlOwner=list.get(i).getPackageYmlIndex().getOwner();
				String ymlName=list.get(i).getPackageYmlIndex().getName();
				String ymlInstalldir=baseDir;
				if(ymlOwner!= null && ymlName!= null)
				{
					//记录依赖包信息
					Common.setDependenciesPackages(ymlOwner+":"+ymlName);
					Common.setDependenciesPackagesInstallDir(ymlOwner+":"+ymlName,ymlInstalldir);
				}
			}catch(Exception e)
			{

			}
		}	
	}

	private static void  excludeFiles(IProject projectHandle,List<PackageYmlIndexDto> list,String baseDir)
	{
		// For each exclude entry whose condition holds, PackageUrl.checkPattern splits every path
		// into a folder and a file pattern. The folder is resolved both under the package's own
		// path and under the target base dir, and both paths are handed with the pattern to
		// ConditionalExcludeFiles.
		for (int i = 0; i < list.size(); i++) 
		{
			try {
				List<Content> excludefiles=list.get(i).getPackageYmlIndex().getCodemanage().getExcludefiles();
				for(int j=0;j<excludefiles.size();j++)
				{
					String condition=excludefiles.get(j).getCondition();
					if(verificationCondition(condition))
					{	
						for(int z=0;z<excludefiles.get(j).getPath().size();z++)
						{
							String basePath = verficationVariable(PackageUrl.formatUrl(list.get(i).getPath()));
							Map<String, String> pattern = PackageUrl.checkPattern(excludefiles.get(j).getPath().get(z).toString());
							String folderSourcePath = basePath+File.separator+verficationVariable(pattern.get("path"));
							String folderTargetPath =  baseDir+File.separator+verficationVariable(pattern.get("path"));
							
							ConditionalExcludeFiles.getExcludeFiles(projectHandle, PackageUrl.formatUrl(folderSourcePath),
									PackageUrl.formatUrl(folderTargetPath), verficationVariable(pattern.get("pattern")));
						}
					}
				}
			} catch (Exception e) {
				Logging.sys(e);
			}

		}
	}
	private static void copyFiles(IProject projectHandle,List<PackageYmlIndexDto> list, String baseDir)
	{
		try{
			// Uses the same path scheme as excludeFiles, except that the package's srcroot, when
			// set, is appended to the source base. With package path p, srcroot "src" and entry
			// path "drivers", files go from p/src/drivers to baseDir/drivers.
			for (int i = 0; i < list.size(); i++) 
			{
				List<Content> copyfiles=list.get(i).getPackageYmlIndex().getCodemanage().getCopyfiles();
				String custom = list.get(i).getPackageYmlIndex().getCodemanage().getSrcroot();
				for(int j=0;j<copyfiles.size();j++)
				{
					long strtimeStart=System.currentTimeMillis();
					String condition=copyfiles.get(j).getCondition();
					if(verificationCondition(condition))
					{
						for (int z = 0; z < copyfiles.get(j).getPath().size(); z++)
						{
							String basePath =verficationVariable(PackageUrl.formatUrl(list.get(i).getPath()));
							if(custom!=""&&custom!= null)
								basePath+=File.separator+custom;

							Map<String, String> pattern = PackageUrl.checkPattern(copyfiles.get(j).getPath().get(z).toString());
							String folderSourcePath = basePath+File.separator+verficationVariable(pattern.get("path"));
							String folderTargetPath =  baseDir+File.separator+verficationVariable(pattern.get("path"));
							ConditionalCopyFiles.doCopyFolders(projectHandle, PackageUrl.formatUrl(folderSourcePath),
									PackageUrl.formatUrl(folderTargetPath), verficationVariable(pattern.get("pattern")));
						}
					}
				}
			}
			// Refreshes the project once after all copies for this list, so the workspace knows
			// about the copied files.
			projectHandle.refreshLocal(IProject.DEPTH_INFINITE, null);
		}catch(Exception e)
		{
			Logging.sys(e);
		}
	}

	/**
	 * 获取依赖包的头文件路径
	 * @param list
	 */
	private static void incDirs(IProject projectHandle,List<PackageYmlIndexDto> list, String baseDir) {
		try {
			// Only the target side is used here: each conditional path is resolved under baseDir,
			// and ConditionalGetFiles.iFolderExists decides it with its pattern. A null result
			// adds nothing. Because the try wraps the whole loop, one exception stops the rest of
			// this list.
			for (int i = 0; i < list.size(); i++) {
				List<Content> incdirs=list.get(i).getPackageYmlIndex().getCodemanage().getIncdirs();
				for(int j=0;j<incdirs.size();j++)
				{
					String condition=incdirs.get(j).getCondition();
					if(verificationCondition(condition))
					{
						for (int z = 0; z < incdirs.get(j).getPath().size(); z++) 
						{

							//add the process baseDir of the path
							Map<String, String> pattern = PackageUrl.checkPattern(incdirs.get(j).getPath().get(z).toString());
							String folderTargetPath =  baseDir+File.separator+verficationVariable(pattern.get("path"));

							String incdir = ConditionalGetFiles.iFolderExists(projectHandle, PackageUrl.formatUrl(folderTargetPath),verficationVariable(pattern.get("pattern"))) ;
							if(incdir!=null)
								pro_incdirs.add(PackageUrl.incDirToString(incdir).replaceAll(System.getProperty("line.separator")," "));
						}
					}
				}
			}
		} catch (Exception e) {
			Logging.sys(e);
		}
	}


	private static void libDirs(IProject projectHandle,List<PackageYmlIndexDto> list, String baseDir) {
		// Same lookup as incDirs, but the try sits inside the package loop, so one failing package
		// does not stop the others.
		for (int i = 0; i < list.size(); i++) {
			try {
				List<Content> libdirs=list.get(i).getPackageYmlIndex().getCodemanage().getLibdirs();
				for(int j=0;j<libdirs.size();j++)
				{
					String condition=libdirs.get(j).getCondition();
					if(verificationCondition(condition))
					{
						
						for (int z = 0; z < libdirs.get(j).getPath().size(); z++) 
						{
							String folderTargetPath ="";
							Map<String, String> pattern = PackageUrl.checkPattern(libdirs.get(j).getPath().get(z).toString());
							folderTargetPath =  baseDir+File.separator+verficationVariable(pattern.get("path"));
							String sindir = ConditionalGetFiles.iFolderExists(projectHandle, PackageUrl.formatUrl(folderTargetPath),verficationVariable(pattern.get("pattern"))) ;
							if(sindir!=null)
								pro_libdirs.add(PackageUrl.incDirToString(sindir).replaceAll(System.getProperty("line.separator"), " "));
						}
					}
				}
			}catch (Exception e) {
				Logging.sys(e);
			}
		}
	}

	private static void ldLibs(IProject projectHandle,List<PackageYmlIndexDto> list, String baseDir) {
		// Library names are taken as written after variable substitution, and empty results are
		// skipped. makeProject later prefixes each name with -l, so "m" becomes -lm.
		for (int i = 0; i < list.size(); i++) {
			try {		
				List<Content> ldLibs=list.get(i).getPackageYmlIndex().getCodemanage().getLdlibs();
				for(int j=0;j<ldLibs.size();j++)
				{
					String condition=ldLibs.get(j).getCondition();
					if(verificationCondition(condition))
					{
						for(int z=0;z<ldLibs.get(j).getLibs().size();z++)
						{
							String lib=verficationVariable(ldLibs.get(j).getLibs().get(z).toString());
							if(!lib.isEmpty())
								pro_ldlibs.add(lib.replaceAll(System.getProperty("line.separator"), " "));
						}
					}
				}
			}catch (Exception e) {
				Logging.sys(e);
			}
		}
	}
	/**
	 * Merges the settings of every build tool whose type is the selected type or one of the
	 * inherited types, in list order. Each flag or define entry whose condition holds adds its
	 * value to the positive list and its un value to the matching un* list, and blank results are
	 * dropped. Defines are only read when the defines text is non-null.
	 */
	private static void buildConfig(List<PackageYmlIndexDto> list,String buildconfigType, String baseDir) throws Exception {
		String flagValue=null;
		String unflagValue=null;
		for (int i = 0; i < list.size(); i++) {
			List<BuildTools> buildtools=list.get(i).getPackageYmlIndex().getBuildconfig();
			if (!CollectionUtils.isEmpty(buildtools))
			{
				for (int j = 0; j < buildtools.size(); j++) {
					if(buildconfigType.equals(buildtools.get(j).getType())||inherit.contains(buildtools.get(j).getType()))
					{
						//验证
						if(buildtools.get(j).getLinkscript()!= null)
						{
							for(int z=0;z<buildtools.get(j).getLinkscript().size();z++)
							{
								if(verificationCondition(buildtools.get(j).getLinkscript().get(z).getCondition()))
								{
									// Script paths are resolved against baseDir and normalised by
									// PackageUrl. Every script whose condition holds is kept, so
									// several packages can each contribute linker scripts.
									String linkscriptdir=PackageUrl.formatUrl((baseDir+File.separator+PackageUrl.formatUrl(verficationVariable(buildtools.get(j).getLinkscript().get(z).getScript()))));
									linkscript.add(PackageUrl.incDirToString(linkscriptdir).replaceAll(System.getProperty("line.separator"), " "));
								}
							}
						}
						// Only "true" or "false" in any letter case is accepted; a later matching
						// tool overrides an earlier one.
						if(buildtools.get(j).getGrouplibrary()!= null)
						{
							if(buildtools.get(j).getGrouplibrary().equalsIgnoreCase("true")||buildtools.get(j).getGrouplibrary().equalsIgnoreCase("false"))
								grouplibrary=buildtools.get(j).getGrouplibrary().toLowerCase();
						}

						//修改扫描的字符串中的系统变量
						//1:验证
						//2:转换
						if(buildtools.get(j).getCommon_flags()!= null)
						{
							for(int z=0;z<buildtools.get(j).getCommon_flags().size();z++)
							{
								if(verificationCondition(buildtools.get(j).getCommon_flags().get(z).getCondition()))
								{
									flagValue=verficationVariable(buildtools.get(j).getCommon_flags().get(z).getFlags());
									if(StringUtils.isNotBlank(flagValue))
										common_flags.add(flagValue);
									unflagValue=verficationVariable(buildtools.get(j).getCommon_flags().get(z).getUnflags());
									if(StringUtils.isNotBlank(unflagValue))
										uncommon_flags.add(unflagValue);
								}
							}
						}
						if(buildtools.get(j).getLdflags()!= null)
						{
							for(int z=0;z<buildtools.get(j).getLdflags().size();z++)
							{
								if(verificationCondition(buildtools.get(j).getLdflags().get(z).getCondition()))
								{
									flagValue=verficationVariable(buildtools.get(j).getLdflags().get(z).getFlags());
									if(StringUtils.isNotBlank(flagValue))
										ldflags.add(flagValue);
									unflagValue=verficationVariable(buildtools.get(j).getLdflags().get(z).getUnflags());
									if(StringUtils.isNotBlank(unflagValue))
										unldflags.add(unflagValue);
								}
							}
						}
						if(buildtools.get(j).getCflags()!= null)
						{
							for(int z=0;z<buildtools.get(j).getCflags().size();z++)
							{
								if(verificationCondition(buildtools.get(j).getCflags().get(z).getCondition()))
								{
									flagValue=verficationVariable(buildtools.get(j).getCflags().get(z).getFlags());
									if(StringUtils.isNotBlank(flagValue))
										cflags.add(flagValue);
									unflagValue=verficationVariable(buildtools.get(j).getCflags().get(z).getUnflags());
									if(StringUtils.isNotBlank(unflagValue))
										uncflags.add(unflagValue);
								}
							}
						}
						if(buildtools.get(j).getAsmflags()!= null)
						{
							for(int z=0;z<buildtools.get(j).getAsmflags().size();z++)
							{
								if(verificationCondition(buildtools.get(j).getAsmflags().get(z).getCondition()))
								{
									flagValue=verficationVariable(buildtools.get(j).getAsmflags().get(z).getFlags());
									if(StringUtils.isNotBlank(flagValue))
										asmflags.add(flagValue);
									unflagValue=verficationVariable(buildtools.get(j).getAsmflags().get(z).getUnflags());
									if(StringUtils.isNotBlank(unflagValue))
										unasmflags.add(unflagValue);
								}
							}
						}
						if(buildtools.get(j).getCxxflags()!= null)
						{
							for(int z=0;z<buildtools.get(j).getCxxflags().size();z++)
							{
								if(verificationCondition(buildtools.get(j).getCxxflags().get(z).getCondition()))
								{
									flagValue=verficationVariable(buildtools.get(j).getCxxflags().get(z).getFlags());
									if(StringUtils.isNotBlank(flagValue))
										cxxflags.add(flagValue);
									unflagValue=verficationVariable(buildtools.get(j).getCxxflags().get(z).getUnflags());
									if(StringUtils.isNotBlank(unflagValue))
										uncxxflags.add(unflagValue);
								}
							}
						}
						if(buildtools.get(j).getCommon_defines()!= null)
						{
							for(int z=0;z<buildtools.get(j).getCommon_defines().size();z++)
							{
								if(verificationCondition(buildtools.get(j).getCommon_defines().get(z).getCondition())
										&& buildtools.get(j).getCommon_defines().get(z).getDefines()!= null)
								{
									flagValue=verficationVariable(buildtools.get(j).getCommon_defines().get(z).getDefines());
									if(StringUtils.isNotBlank(flagValue))
										common_defines.add(flagValue);
									unflagValue=verficationVariable(buildtools.get(j).getCommon_defines().get(z).getUndefines());
									if(StringUtils.isNotBlank(unflagValue))
										uncommon_defines.add(unflagValue);
								}
							}
						}
						if(buildtools.get(j).getCdefines()!= null)
						{
							for(int z=0;z<buildtools.get(j).getCdefines().size();z++)
							{
								if(verificationCondition(buildtools.get(j).getCdefines().get(z).getCondition())
										&& buildtools.get(j).getCdefines().get(z).getDefines()!= null)
								{
									flagValue=verficationVariable(buildtools.get(j).getCdefines().get(z).getDefines());
									if(StringUtils.isNotBlank(flagValue))
										cdefines.add(flagValue);
									unflagValue=verficationVariable(buildtools.get(j).getCdefines().get(z).getUndefines());
									if(StringUtils.isNotBlank(unflagValue))
										uncdefines.add(unflagValue);
								}
							}
						}
						if(buildtools.get(j).getAsmdefines()!= null)
						{
							for(int z=0;z<buildtools.get(j).getAsmdefines().size();z++)
							{
								if(verificationCondition(buildtools.get(j).getAsmdefines().get(z).getCondition())
										&& buildtools.get(j).getAsmdefines().get(z).getDefines()!= null)
								{
									flagValue=verficationVariable(buildtools.get(j).getAsmdefines().get(z).getDefines());
									if(StringUtils.isNotBlank(flagValue))
										asmdefines.add(flagValue);
									unflagValue=verficationVariable(buildtools.get(j).getAsmdefines().get(z).getUndefines());
									if(StringUtils.isNotBlank(unflagValue))
										unasmdefines.add(unflagValue);
								}
							}
						}
						if(buildtools.get(j).getCxxdefines()!= null)
						{
							for(int z=0;z<buildtools.get(j).getCxxdefines().size();z++)
							{
								if(verificationCondition(buildtools.get(j).getCxxdefines().get(z).getCondition())
										&& buildtools.get(j).getCxxdefines().get(z).getDefines()!= null)
								{
									flagValue=verficationVariable(buildtools.get(j).getCxxdefines().get(z).getDefines());
									if(StringUtils.isNotBlank(flagValue))
										cxxdefines.add(flagValue);
									unflagValue=verficationVariable(buildtools.get(j).getCxxdefines().get(z).getUndefines());
									if(StringUtils.isNotBlank(unflagValue))
										uncxxdefines.add(unflagValue);
								}
							}
						}
						//Steps 
						Steps prebuild_steps=new Steps();
						// A step is only taken when it has a command; its description is carried
						// along with it.
						if(buildtools.get(j).getPrebuild_steps() !=null && buildtools.get(j).getPrebuild_steps().getCommand()!=null)
						{
							prebuild_steps.setCommand(verficationVariable(buildtools.get(j).getPrebuild_steps().getCommand()));
							prebuild_steps.setDescription(verficationVariable(buildtools.get(j).getPrebuild_steps().getDescription()));

						}
						Steps postbuild_steps=new Steps();
						if(buildtools.get(j).getPostbuild_steps() !=null && buildtools.get(j).getPostbuild_steps().getCommand()!=null)
						{
							postbuild_steps.setCommand(verficationVariable(buildtools.get(j).getPostbuild_steps().getCommand()));
							postbuild_steps.setDescription(verficationVariable(buildtools.get(j).getPostbuild_steps().getDescription()));

						}

						//toolchains类型
						Map<String,String> toolchains=new HashMap<>();
						// Toolchain entries accumulate in buildtoolconfig across tools. The
						// existing map is reused, and each non-null value overwrites the same key,
						// so later tools win.
						if(buildtoolconfig.getToolchains()!= null)
						{
							toolchains=buildtoolconfig.getToolchains();
						}
						if(buildtools.get(j).getToolchains()!= null)
						{
							for (Map.Entry<String, String> entry : buildtools.get(j).getToolchains().entrySet()) {
								String mapKey=entry.getKey();
								String mapValue=entry.getValue();
								if(mapValue!=null)
									toolchains.put(mapKey,mapValue);
							}
						}
						//type
						if(buildtools.get(j).getType() !=null && !"common".equals(buildtools.get(j).getType()))
						{
							// Only a non-common tool sets the type and cross prefix. The toolchain
							// name stays as it was unless the tool gives one.
							buildtoolconfig.setType(buildtools.get(j).getType());
							buildtoolconfig.setCross_prefix(buildtools.get(j).getCross_prefix());
							if(buildtools.get(j).getToolchain_name()!= null)
								buildtoolconfig.setToolchain_name(buildtools.get(j).getToolchain_name());
						}
						//prebuild_steps
						if(prebuild_steps.getCommand()!= null && (buildtoolconfig.getPrebuild_steps()== null || !"common".equals(buildtools.get(j).getType())) )
							buildtoolconfig.setPrebuild_steps(prebuild_steps);

						// For both step kinds, a common tool only fills a step that is still
						// unset, while a non-common tool always replaces it. The selected type's
						// steps therefore win whatever order the tools come in.
						if(postbuild_steps.getCommand()!= null && (buildtoolconfig.getPostbuild_steps()== null || !"common".equals(buildtools.get(j).getType())))
							buildtoolconfig.setPostbuild_steps(postbuild_steps);

						//toolchain 存在则赋值
						if(toolchains.size()>0)
						{
							buildtoolconfig.setToolchains(toolchains);
						}
					}
				}
			}
		}
	}


	/**
	 * Writes the set of packages used by the project as YAML under NPK_PACKS. The file sits in the
	 * project folder and is named after the project plus the Project_Settings_File_type resource
	 * suffix. Packages come from seven lists, and when a dto has a main package index, that index
	 * is recorded instead. Duplicates are removed by the key owner@name@version, each remaining
	 * package becomes a name/owner/version map, and the file is overwritten rather than appended.
	 */
	private static void makeNuproject(IProject projectHandle,ProjectPackageYml yml){
		File file=new File(projectHandle.getLocation().toFile(),projectName+Const.resource.getString("Project_Settings_File_type"));
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Logging.sys(e);
			}
		}
		List<PackageYmlIndexDto> list=new ArrayList<>();
		list.addAll(CollectionUtils.emptyIfNull(yml.getApp()));
		list.addAll(CollectionUtils.emptyIfNull(yml.getBsp()));
		list.addAll(CollectionUtils.emptyIfNull(yml.getCsp()));
		list.addAll(CollectionUtils.emptyIfNull(yml.getMwp()));
		list.addAll(CollectionUtils.emptyIfNull(yml.getOsp()));
		list.addAll(CollectionUtils.emptyIfNull(yml.getSdk()));
		list.addAll(CollectionUtils.emptyIfNull(yml.getSsp()));
		Map<String, PackageYmlIndex> map=new HashMap<>();
		for(PackageYmlIndexDto dto:list) {
			PackageYmlIndex packageYml=dto.getMainPackageYmlIndex()==null?dto.getPackageYmlIndex():dto.getMainPackageYmlIndex().getPackageYmlIndex();
			map.put(packageYml.getOwner()+"@"+packageYml.getName()+"@"+packageYml.getVersion(), packageYml);
		}
		List<Map<String, String>> dList=new ArrayList<Map<String,String>>();
		for(Map.Entry<String, PackageYmlIndex> entry:map.entrySet() ) {
			Map<String, String> entryMap=new HashMap<>();
			entryMap.put("name", entry.getValue().getName());
			entryMap.put("owner", entry.getValue().getOwner());
			entryMap.put("version", entry.getValue().getVersion());
			dList.add(entryMap);
		}
		Map<String, List<Map<String, String>>> npkMap=new HashMap<>();
		npkMap.put("NPK_PACKS", dList);

		YamlWriter writer=null;
		FileWriter fileWriter=null;
		try {
			fileWriter=new FileWriter(file,false);
			writer = new YamlWriter(fileWriter);
			YamlConfig config = writer.getConfig();
			// Produces plain maps without class names or tags, and writes non-ASCII characters as
			// they are.
			config.writeConfig.setAlwaysWriteClassname(false);
			config.writeConfig.setWriteRootTags(false);
			config.writeConfig.setWriteRootElementTags(false);
			config.writeConfig.setEscapeUnicode(false);
			// 写数据
			writer.write(npkMap);
		}catch (Exception e) {
			Logging.sys(e);
		}finally {
			try {
				writer.close();
				fileWriter.close();
			} catch (Exception e) {
				Logging.sys(e);
			}
		}
	}
	/**
	 * 字符串变量验证
	 * @param variableStr
	 * @throws Exception 
	 */
	public static String verficationVariable(String variableStr) throws Exception
	{
		// Null or empty input returns the empty string, never null. Otherwise variables are
		// replaced from packageYmlMap, and every platform line separator becomes a space, so
		// multi-line values stay on one command line.
		if( ! (variableStr== null)&&!variableStr.isEmpty())
		{
			//字符串变量
			return PackageString. toTranslationVariableToString(variableStr,packageYmlMap).replaceAll(System.getProperty("line.separator"), " ");
		}
		return "";	
	}
	/**
	 * condition验证
	 * @param condition
	 * @throws Exception 
	 */
	private static boolean verificationCondition(String condition) throws Exception
	{
		// An absent or empty condition counts as true, so entries without a condition always
		// apply; otherwise PackageString evaluates the condition against packageYmlMap.
		if( ! (condition== null)&&!condition.isEmpty())
		{
			return PackageString.toTranslationVariableToBoolean(condition,packageYmlMap);
		}else
		{
			//如果没有或者是值空的，则默认true
			return true;
		}	
	}
	/**
	 * 剔除参数中的不值
	 * @param cmd
	 * @param uncmd
	 * @return
	 */
	public static List<String> removeUnCmd(List<String> cmd,List<String> uncmd)
	{
		// Whitespace runs collapse to one space and both ends are padded, so removal matches whole
		// tokens only. For example, cmd "-O2  -g -g3" with uncmd ["-g"] becomes " -O2 -g -g3 ",
		// then " -g " is replaced by a space, and after trim "-O2 -g3" remains. -g3 survives
		// because it lacks the trailing space. Entries left blank are dropped.
		List<String> end=new ArrayList<String>();
		for(String str:cmd)
		{
			if(StringUtils.isNotBlank(str))
			{
				//合并空白并在两端补空格，便于整词匹配
				str=(" "+str+" ").replaceAll("\\s+"," ");
				for(String unstr:uncmd)
				{
					unstr =  (" "+unstr+" ").replaceAll("\\s+"," ");
					str=str.replace(unstr, " ");
				}
				str=str.trim();
				if(!"".equals(str))
				{
					end.add(str);
				}
			}
		}
		return end;
	}	
}
