/*
 * Reads boolean build options of one project's active build configuration and turns each into a
 * string fragment for later use. The constructor finds the workspace project by name, loads its
 * managed build configurations and keeps the one whose name equals the active name. Each getter
 * passes the project handle, the active configuration name, a fixed option id and an empty path
 * and build type to a new GetMBSBooleanOptionValue, then maps the boolean to a result: an ISA
 * letter or "", "1" or "0", or a linker argument or "". The letter getters for b, k, p and v call
 * their matching Boolean getters. Only getOptionTarget reads the matched configuration.
 */
package org.talvevan.ide.util.riscv;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talvevan.ide.processes.GetMBSBooleanOptionValue;

public class GetBooleanOptionByID {

	/**
	 * These three are per instance, like projectConfigs and config, so each instance reads its own
	 * project and configuration.
	 */
	String ProjectName;
	String ConfigurationActive;
	/**
	 * Resolved once from the workspace root in the constructor; every getter passes this same
	 * handle on.
	 */
	IProject projectHandle;
	IConfiguration[] projectConfigs;
	/**
	 * Set only when a configuration's name equals ConfigurationActive and left null when none
	 * does; only getOptionTarget reads it.
	 */
	IConfiguration config;
	
	
	public GetBooleanOptionByID(String Project, String ConfActive)
	{
		ProjectName = Project;
		ConfigurationActive = ConfActive;
	    projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
	    
	    // Reads every configuration of the project's managed build info, so the loop below can
	    // choose among them by name.
	    projectConfigs = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject().getConfigurations();
		  
	    // Remember the configuration whose name matches the active one
	    for(IConfiguration configuration : projectConfigs) {
	    	// equals is called on ConfigurationActive, so a null active name throws here. The loop
	    	// does not break, so if two configurations share the name, the later one is kept.
	    	if(ConfigurationActive.equals(configuration.getName()))
	    	{config = configuration; } }
	}
	
	/**
	 * Example: when the option reads true the result is "m", otherwise "". The atomic and
	 * compressed getters below follow the same pattern with "a" and "c".
	 */
	public String getARCHmultiply() throws BuildException, ProcessFailureException
	{
	    String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.multiply";
	    String path = "";
	    String buildType="";
	    boolean ARCHmultiply = false;
	    
	    /**
	     * Obtain Option Value
	     */
		ARCHmultiply = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);  
		
		return ARCHmultiply ? "m" : ""; 
	}
	
	public String getARCHatomic() throws BuildException, ProcessFailureException
	{
	    String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.atomic";
	    String path = "";
	    String buildType="";
	    boolean value = false;
	    
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);  
		
		return value ? "a" : "";
	}
	
	public String getARCHcompressed() throws BuildException, ProcessFailureException
	{
	    String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.compressed";
	    String path = "";
	    String buildType="";
	    boolean value = false;
	    
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);  
		
		return value ? "c" : "";
	}
	
	/**
	 * Returns the raw option value; getRVBextension turns it into a letter. getRVKBoolean,
	 * getDSPBoolean and getVectorBoolean are built the same way.
	 */
	public boolean getRVBBoolean() throws BuildException, ProcessFailureException
	{
	    String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extension.rvb";
	    String path = "";
	    String buildType="";
	    boolean value = false;
	    
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType); 		
		return value;
	}
	
	public boolean getRVKBoolean() throws BuildException, ProcessFailureException
	{
	    String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extension.rvk";
	    String path = "";
	    String buildType="";
	    boolean value = false;
	    
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType); 		
		return value;	
	}

	public boolean getDSPBoolean() throws BuildException, ProcessFailureException
	{
	    String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extension.dsp";
	    String path = "";
	    String buildType="";
	    boolean value = false;
	    
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType); 		 
		return value;	
	}
	
	    
	/**
	 * Example: getRVBBoolean true gives "b", false gives "".
	 */
	public String getRVBextension() throws BuildException, ProcessFailureException
	{		
		return getRVBBoolean() ? "b" : ""; 
	}
	
	public String getRVKextension() throws BuildException, ProcessFailureException
	{				
		return getRVKBoolean() ? "k" : ""; 
	}

	public String getDSPextension() throws BuildException, ProcessFailureException
	{				
		return  getDSPBoolean() ? "p" : ""; 
	}


	public boolean getVectorBoolean() throws BuildException, ProcessFailureException
	{
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extension.vector";
	    String path = "";
	    String buildType="";
	    boolean value = false;
	    
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType); 		 
		return value;		
	}
 	
	 
	public String getVectorextension() throws BuildException, ProcessFailureException
	{				
		return  getVectorBoolean() ? "v" : ""; 
	}
	
	/**
	 * Unlike the letter getters, false gives "0" here rather than an empty string.
	 */
	public String getNewlibUsenewlibnosys() throws BuildException, ProcessFailureException
	{
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.usenewlibnosys";
	    String path = "";
	    String buildType="";
	    boolean value = false;
	    
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType); 		 
		return value ? "1" : "0";				
	}
	
	/**
	 * Reads the same option id as getLinkerUseprintffloat but yields "1" or "0" instead of a
	 * linker argument.
	 */
	public String getNewlibuseprintffloat() throws BuildException, ProcessFailureException
	{
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.useprintffloat";
	    String path = "";
	    String buildType="";
	    boolean value = false;
	    
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType); 		 
		return value ? "1" : "0";				
	}
	
	

	/**
	 * When the option is true the result is "-u _printf_float", otherwise "".
	 */
	public String getLinkerUseprintffloat() throws BuildException, ProcessFailureException
	{
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.useprintffloat";
	    String path = "";
	    String buildType="";
	    boolean strFlag = false;
		strFlag = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType); 		 
		return (strFlag ) ? "-u _printf_float" : "";		
	
	}
	
	public String getLinkerUsercanffloat() throws BuildException, ProcessFailureException
	{
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.usescanffloat";
	    String path = "";
	    String buildType="";
	    boolean strFlag = false;
		strFlag = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType); 		 
		return (strFlag ) ? "-u _scanf_float" : "";
	
	}
	
	/**
	 * When the option is true the result is "--specs=nano.specs", otherwise "".
	 */
	public String getLinkerUsernewlibnano() throws BuildException, ProcessFailureException
	{
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.usenewlibnano";
	    String path = "";
	    String buildType="";
	    boolean strFlag = false;
		strFlag = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType); 		 
		return  (strFlag ) ? "--specs=nano.specs" : "";
	
	}
	
	/**
	 * Reads the same id as getNewlibUsenewlibnosys; true yields "--specs=nosys.specs" and false
	 * yields "".
	 */
	public String getUserNewlibnosys() throws BuildException, ProcessFailureException
	{
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.usenewlibnosys";
	    String path = "";
	    String buildType="";
	    boolean strFlag = false;
		strFlag = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType); 		 
		return  (strFlag ) ? "--specs=nosys.specs" : "";
	
	}
	

	
	
 
	
	/**
	 * Works for any option id. The boolean value decides whether the option's own command string
	 * is returned, so the caller does not need to know that string.
	 */
	public String getOptionTarget (String id) throws BuildException, ProcessFailureException
	{
	    String path = "";
	    String buildType="";
		boolean value = false;
	    
		// The value comes from the named configuration through the helper; the command string
		// comes from the configuration object matched in the constructor.
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType); 
		
		// Look the option up on the toolchain first, then on each tool
		IOption op = config.getToolChain().getOption(id);
		if(  op == null ){
		    // Searched only when the toolchain lacks the option. Tools are searched in order, and
		    // the first tool that defines the id wins.
		    for( ITool iTool : config.getTools() ){ 
		        op  = iTool.getOption(id); 
		        if( op != null) { break;    } 
		        }
		} 
		// If no option with this id is found on the toolchain or any tool, the result is "" even
		// when the value is true.
		if(op != null){
			String command = op.getCommand();
			return value ? command : "";
		} 
		else return "";
				
		 
	}
	
	
	
}
