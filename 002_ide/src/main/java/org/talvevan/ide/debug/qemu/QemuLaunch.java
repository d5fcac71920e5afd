/*
 * Writes one attribute into QEMU RISC-V debug launch configurations belonging to a named project,
 * through the Eclipse launch manager. Each update takes a working copy, sets the attribute and
 * saves it with doSave. setStringValue matches by project attribute or by the workspace project
 * holding the file, while setBooleanValue matches only by project attribute.
 */
package org.talvevan.ide.debug.qemu;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class QemuLaunch {

	
	
	public static void setStringValue(String projectName,String id,String value) throws Exception{
	      
		ILaunchConfigurationWorkingCopy config=null;
		
		ILaunchManager launchManager=DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfiguration[] launchConfigurations =launchManager.getLaunchConfigurations();
		
		// If several projects share the name, the last match wins; if none does, this stays null
		// and no file-based configuration matches below.
		IProject project=null;
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for(IProject iproject:projects){
			if(iproject.getName().equals(projectName)){
				project=iproject;
			}
		}
		
		for(ILaunchConfiguration configuration:launchConfigurations){
			// Each configuration without a workspace file triggers a pass over all QEMU-type
			// configurations, matched by their project attribute.
			if(configuration.getFile()==null){
	        	 ILaunchConfigurationType type = launchManager.getLaunchConfigurationType("org.talvevan.debug.gdbjtag.qemu.riscv.launchConfigurationType");
	        	 // The outer loop keeps iterating the array it read at its start, despite this
	        	 // reassignment.
	        	 launchConfigurations=launchManager.getLaunchConfigurations(type);
	        	 for(ILaunchConfiguration launchConfiguration:launchConfigurations) {
	    			String configProjectName=launchConfiguration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
	    			if(configProjectName.equals(projectName)) {
	    				config = launchConfiguration.getWorkingCopy();
	    				config.setAttribute(id, value);
	    				config.doSave();
	    			}
	    		}
			}else if(configuration.getFile().getProject()==project){
				config = configuration.getWorkingCopy();
				// Only configurations of the QEMU type are changed.
				if(config.getType().getIdentifier().equals("org.talvevan.debug.gdbjtag.qemu.riscv.launchConfigurationType")){
				config.setAttribute(id, value);
				config.doSave();
			}
		}
		}
		
	}
	
	public static void setBooleanValue(String projectName,String id,String value) throws Exception{
		  ILaunchConfiguration launConfiguration=null;
			
		  ILaunchConfigurationWorkingCopy config=null;
		  
		  ILaunchManager launchManager=DebugPlugin.getDefault().getLaunchManager();
		  
		  ILaunchConfigurationType type = launchManager.getLaunchConfigurationType("org.talvevan.debug.gdbjtag.qemu.riscv.launchConfigurationType");
     	  ILaunchConfiguration[] launchConfigurations=launchManager.getLaunchConfigurations(type);
     	  for(ILaunchConfiguration launchConfiguration:launchConfigurations) {
     	  	String configProjectName=launchConfiguration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
     	  	if(configProjectName.equals(projectName)) {
     	  		launConfiguration=launchConfiguration;
     	  	}
     	  }
     	  
     	  // No matching configuration means nothing is written; with several, the last one found
     	  // is updated.
     	  if(launConfiguration==null) {
     	  	return;
     	  }
     	  config = launConfiguration.getWorkingCopy();
		  // Boolean.valueOf gives true only for "true" in any letter case, so "TRUE" sets true
		  // while "yes" or null set false.
		  config.setAttribute(id, Boolean.valueOf(value).booleanValue());
	      config.doSave();
	}

}
