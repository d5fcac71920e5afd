/*
 * Finds the full path of a toolchain executable for a project. It reads the toolchain-name option
 * from the project's default managed build configuration, looks up the matching
 * ToolchainDefinition for its prefix, and asks the embedCDT persistent preferences for the
 * toolchain folder. It returns folder, prefix, tool name and OS suffix joined together when that
 * file exists, and the bare name otherwise. It returns an empty string when the project, the
 * folder or the name is missing.
 */
package org.talvevan.ide.tools.riscv.binaryanalyzer.nl;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.embedcdt.internal.managedbuild.cross.riscv.core.Activator;
import org.eclipse.embedcdt.managedbuild.cross.core.preferences.PersistentPreferences;
import org.eclipse.embedcdt.managedbuild.cross.riscv.core.ToolchainDefinition;
import org.talvevan.ide.tools.logging.Logging;

public class ToolChainPath {
	
	public static String getToolChainGCCBinPath(IProject project,String binName){
		
		String strPath = "";
		
		if(project == null){
			return strPath;			
		}
		
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		
		IConfiguration configuration = buildInfo.getDefaultConfiguration();
		
		// Matched by superclass id, so the option is found even when the configuration uses a
		// derived option.
		IOption option = configuration.getToolChain().getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.toolchain.name");	//$NON-NLS-1$
		
		String toolchainName = (String) option.getValue();
		
		int index = 0;
		index = ToolchainDefinition.findToolchainByName(toolchainName);
		ToolchainDefinition td = ToolchainDefinition.getToolchain(index);
		String prefixString = td.getPrefix();
		
		PersistentPreferences fPersistentPreferences = Activator.getInstance().getPersistentPreferences();
		// The stored folder can be set per project and may contain variable references.
		String toolchainPath = fPersistentPreferences.getToolchainPath(td.getId(), td.getName(),project);		
		IStringVariableManager varManager = VariablesPlugin.getDefault().getStringVariableManager();
		if((toolchainPath != null) && !(toolchainPath.isEmpty())){
			try {
				// Expands variable references in the stored path; if that fails, the error is
				// logged and the unexpanded path is kept.
				toolchainPath = varManager.performStringSubstitution(toolchainPath);
			} catch (CoreException e) {
				Logging.logError("Exception occurred", e,"");
			}
		}
		
		File toolchainPathDir = new File(toolchainPath);
		
		if(!(toolchainPathDir.exists())){
			return strPath;
		}
		
		if(binName ==  null){
			return strPath;
		}
		
		String binPath = binName;
		// For example, folder /opt/tc/bin, prefix "pfx-" and name "size" give
		// /opt/tc/bin/pfx-size, with ".exe" added on Windows.
		binPath = toolchainPathDir + System.getProperty("file.separator") + prefixString + binName + getFileType();
		File file =new File(binPath);
        if(file.exists())  
        {  
        	return binPath;  
        }
        else{
        	// A bare name can still be run if the tool is on the system search path.
        	return binName;
        }
	}
	public static String getFileType(){
		String os = System.getProperty("os.name");
		// The test ignores case, so any os.name beginning with "Windows" gives ".exe".
		if(os!=null &&  os.toLowerCase().startsWith("windows"))
		    return ".exe";
		else
			return "";
	}
	
}
