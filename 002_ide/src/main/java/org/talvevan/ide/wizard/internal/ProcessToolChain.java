/*
 * Works out which toolchain a project yml asks for and whether that toolchain is RISC-V or ARM.
 * getProjectToolchainName expands the yml's variables and reads buildconfig.type. It then uses
 * reflection to scan every package list for a matching buildconfig entry, falling back to a
 * default by build type. isRiscv, isArm and getprojectTypeID each probe both embedcdt toolchain
 * tables and store the results in shared static flags, which the gcc fallback later reads.
 */
package org.talvevan.ide.wizard.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.embedcdt.managedbuild.cross.riscv.core.ToolchainDefinition;
import org.talvevan.ide.common.PackageString;
import org.talvevan.ide.pack.source.repository.BuildTools;
import org.talvevan.ide.pack.source.repository.PackageYmlIndexDto;
import org.talvevan.ide.pack.source.repository.ProjectPackageYml;
import org.talvevan.ide.processes.Common;

public class ProcessToolChain {
	/**
	 * Results of the most recent getToolChainByName probe; both stay false until a probe runs.
	 */
	private static boolean isArm = false;
	private static boolean isRiscv = false;
	
	private static String riscvprojectTypeID = "ilg.gnumcueclipse.managedbuild.cross.riscv.target.rvelf";
	private static String armprojectTypeID = "ilg.gnuarmeclipse.managedbuild.cross.target.armelf";
	public static String getProjectToolchainName(ProjectPackageYml yml) throws Exception{
		Map<String, Object> packageYmlMap = new HashMap<String, Object>();
		String toolchainName = null;
		
		Common.clearExcludeFiles();//清空排除文件
		Common.clearDependenciesPackages();//清空依赖列表
		for (Map.Entry<String, Object> entry : yml.getMap().entrySet()) {  
			String mapKey = entry.getKey();
			// Each value is turned into a string, then its variable references are expanded
			// against the same yml map. Entries with blank keys are dropped.
			String mapVal = PackageString.toTranslationVariableToString(entry.getValue() + "", yml.getMap());
			if(StringUtils.isNotBlank(mapKey)) {
				packageYmlMap.put(mapKey, mapVal);
			}
		 }
		// This is null when the yml has no buildconfig.type. Then no entry can match, since
		// toString never equals null, and neither fallback branch applies, so the method returns
		// null.
		String buildconfigType = (String) packageYmlMap.get("buildconfig.type");
		// Class.toString() gives "class " plus the name, and substring(6) removes that prefix. The
		// result matches the generic type text of fields declared as List<PackageYmlIndexDto>.
		String equalType = "java.util.List<" + PackageYmlIndexDto.class.toString().substring(6) + ">";
		Field[] fields = yml.getClass().getDeclaredFields();
		for(Field field : fields) {
			String name = field.getName();
			// Capitalises the first letter to build the getter name; for example, field sdk
			// becomes getSdk.
			name = name.replaceFirst(name.substring(0, 1), name.substring(0, 1).toUpperCase());
			String type = field.getGenericType().toString() ;
			if(type.equals(equalType)){
				// Expects a public no-arg getter for every such field. getMethod throws
				// NoSuchMethodException otherwise, and it propagates to the caller.
				Method m = yml.getClass().getMethod("get" + name);
				@SuppressWarnings("unchecked")
				List<PackageYmlIndexDto>  packageYmlDto = (List<PackageYmlIndexDto>)  m.invoke(yml);
				if(packageYmlDto != null) {
					for(int dtoIndex=0;dtoIndex < packageYmlDto.size(); dtoIndex++) {
						List<BuildTools> buildtools = packageYmlDto.get(dtoIndex).getPackageYmlIndex().getBuildconfig();
						if(buildtools != null) {
							for(int j=0;j< buildtools.size();j++) {
								// Later matches overwrite earlier ones, across all lists and
								// entries. getDeclaredFields guarantees no order, so which of
								// several matches wins follows reflection's order.
								if(buildtools.get(j).getType().toString().equals(buildconfigType)) {
									if(buildtools.get(j).getToolchain_name() != null) {
										toolchainName = buildtools.get(j).getToolchain_name();
									}
								}
							}
						}
					}
				}
			}
		}
		// "clang" always gets the Clang name. "gcc" depends on flags left by an earlier isRiscv,
		// isArm or getprojectTypeID call; with no prior probe both are false and null is returned.
		if(toolchainName == null) {
			if("clang".equals(buildconfigType)) {
				toolchainName = "RISC-V Clang/Newlib";
			}else if("gcc".equals(buildconfigType)) {
				if(isArm) {
					toolchainName = "GNU Tools for ARM Embedded Processors";
				}else if(isRiscv) {
					toolchainName = "RISC-V Nuclei GCC";
				}
			}
		}
		return toolchainName;
	}

	/**
	 * Each flag is true when its lookup returns without throwing, and false when it throws. Both
	 * flags can end up true.
	 */
	private static void getToolChainByName(String toolchainName) {
		try {
			ToolchainDefinition.findToolchainByName(toolchainName);
			isRiscv = true;
		}catch(Exception e){
			isRiscv = false;
		}
		try {
			org.eclipse.embedcdt.managedbuild.cross.arm.core.ToolchainDefinition.findToolchainByName(toolchainName);
			isArm = true;
		}catch(Exception e){
			isArm = false;
		}
	}
	//riscv
	public static boolean isRiscv(String toolchainName) {
		getToolChainByName(toolchainName);
		return isRiscv;
	}
	//arm
	public static boolean isArm(String toolchainName) {
		getToolChainByName(toolchainName);
		return isArm;
	}
	
	/**
	 * RISC-V is checked first, so a name found in both tables gets the RISC-V id. A name found in
	 * neither gets an empty string.
	 */
	public static String getprojectTypeID(String toolchainName) {
		getToolChainByName(toolchainName);
		if(isRiscv) {
			return riscvprojectTypeID;
		} else if(isArm){
			return armprojectTypeID;
		} else {
			return "";
		}
	}
}
