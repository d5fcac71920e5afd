/*
 * Reads list-valued build options of one project's active configuration and returns them as string
 * arrays. The constructor finds the workspace project by name. Each getter passes the handle, the
 * active configuration name, a fixed option id and an empty path and build type to a new
 * GetMBSStringListOptionValues. It returns that helper's array unchanged. getOptionTarget does the
 * same for any id the caller supplies.
 */
package org.talvevan.ide.util.riscv;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talvevan.ide.processes.GetMBSStringListOptionValues;

public class GetStringListOptionByID {
	
	/**
	 * These fields hold the project and configuration passed to this instance's constructor.
	 */
	String ProjectName;
	String ConfigurationActive;
	/**
	 * Looked up by name from the workspace root once in the constructor and shared by all getters.
	 */
	IProject projectHandle;
	
	
	public GetStringListOptionByID (String Project, String ConfActive)
	{
		ProjectName = Project;
		ConfigurationActive = ConfActive;
	    projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
	}

	/**
	 * Reads the assembler defines list. The two compiler getters below differ only in the id, one
	 * for C and one for C++.
	 */
	public String[] getAssemblerDefs() throws BuildException, ProcessFailureException
	{
	    String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.defs"; 
	    String path = "";
	    String buildType="";
	    
	    String[] value;
	    
		value = new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		
		return value;		
	}
	
	public String[] getCCompilerDefs() throws BuildException, ProcessFailureException
	{
	    String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.defs"; 
	    String path = "";
	    String buildType="";
	    
	    String[] value;
	    
		value = new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		
		return value;		
	}
	
	public String[] getCppCompilerDefs() throws BuildException, ProcessFailureException
	{
	    String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.defs"; 
	    String path = "";
	    String buildType="";
	    
	    String[] value;
	    
		value = new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		
		return value;		
	}
	
    /**
     * The linker script setting is read through the list helper, so the result is an array rather
     * than a single path.
     */
    public String[] getLinkerScriptfile() throws BuildException, ProcessFailureException
	{
	    String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.scriptfile"; 
	    String path = "";
	    String buildType="";
	    
	    String[] value;
	    
		value = new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		
		return value;		
	}
    
    /**
     * C linker libraries; getLinkerLibs below reads the separate C++ linker list under its own id.
     */
    public String[] getCLinkerLibs() throws BuildException, ProcessFailureException
	{
	    String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.libs"; 
	    String path = "";
	    String buildType="";
	    
	    String[] value;
	    
		value = new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		
		return value;		
	}
    
    public String[] getLinkerLibs() throws BuildException, ProcessFailureException
	{
	    String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.libs"; 
	    String path = "";
	    String buildType="";
	    
	    String[] value;
	    
		value = new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		
		return value;		
	}
	
    
	
	
	
	/**
	 * General form of the getters above: the caller supplies the id, and the array is returned
	 * without any mapping.
	 */
	public String[] getOptionTarget(String id) throws BuildException, ProcessFailureException
	{
	    String path = "";
	    String buildType="";
		String value[] ;
	    
		value = new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;
				
	}
}
