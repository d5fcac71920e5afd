/*
 * Resolves a GNU tool name such as "objdump" to a full executable path for a project. It reads the
 * toolchain name option of the project's default build configuration and looks up that toolchain's
 * definition for its prefix. The stored toolchain folder comes from the persistent preferences,
 * with variables expanded. The path is then built as folder, separator, prefix, name and, on
 * Windows, ".exe".
 */
package org.talvevan.ide.tools.arm.binaryanalyzer.nl;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.embedcdt.internal.managedbuild.cross.arm.core.Activator;
import org.eclipse.embedcdt.managedbuild.cross.arm.core.ToolchainDefinition;
import org.eclipse.embedcdt.managedbuild.cross.core.preferences.PersistentPreferences;
import org.talvevan.ide.tools.logging.Logging;

public class ToolChainPath {

	/**
	 * Get toolchain binary file and full path
	 * @param project  Current Project
	 * @param binName   binary filename
	 * @return String   a full path image file
	 */
	public static String getToolChainGCCBinPath(IProject project, String binName){
		// The empty string is the result for a null project, a missing toolchain folder or a null
		// binName.
		String strPath = "";
		if(project == null){
			return strPath;
		}
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		IConfiguration configuration = buildInfo.getDefaultConfiguration();

		IOption option = configuration.getToolChain().getOptionBySuperClassId(
				"ilg.gnuarmeclipse.managedbuild.cross.option.toolchain.name"); //$NON-NLS-1$

		String toolchainName = (String)option.getValue();
		int index = 0;
		// The definition is found in two steps: the name gives an index, and the index gives the
		// definition, whose prefix is put before binName.
		index = ToolchainDefinition.findToolchainByName(toolchainName);
		ToolchainDefinition td = ToolchainDefinition.getToolchain(index);
		String prefixString= td.getPrefix();
	    PersistentPreferences fPersistentPreferences = Activator.getInstance().getPersistentPreferences();
		// The folder is looked up by toolchain id, name and project, so it can differ between
		// projects.
		String toolchainPath = fPersistentPreferences.getToolchainPath(td.getId(), td.getName(), project);
	    IStringVariableManager varManager = VariablesPlugin.getDefault().getStringVariableManager();
	    // Variable references are expanded only in a non-empty path. If expansion fails, the
	    // failure is logged and the unexpanded text is used as the folder.
	    if (toolchainPath !=null && !toolchainPath.isEmpty()){
	      try {
		        	toolchainPath = varManager.performStringSubstitution(toolchainPath);
		    } catch (CoreException e) {
		    	Logging.logError("Exception occurred", e, ""); //$NON-NLS-1$
		    }
	    }
	    File toolchainPathDir = new File(toolchainPath);
		if(!toolchainPathDir.exists() || binName == null) return strPath;
	    String binPath = binName;
	    // Example: folder /opt/tc/bin, prefix "p-" and binName "objdump" on Windows give
	    // "/opt/tc/bin/p-objdump.exe", or the same path without ".exe" elsewhere.
	    binPath = toolchainPathDir + System.getProperty("file.separator")+ prefixString + binName + getFileType(); //$NON-NLS-1$ //$NON-NLS-2$
	    File f = new File(binPath);
		if (f.exists()){
			return binPath;
		}else{
			// If the prefixed file does not exist, the bare binName is returned unchanged, not the
			// empty string.
			return binName;
		}

	}

	/**
	 * if win os, return filetype is ".exe".
	 * @return ".exe" on Windows, otherwise an empty string
	 */
	public static String getFileType(){
		String os = System.getProperty("os.name");
		// os.name is lower-cased, so any value starting with "windows" in any case counts.
		if (os != null && os.toLowerCase().startsWith("windows")) { //$NON-NLS-1$
			return ".exe"; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

}
