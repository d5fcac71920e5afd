/*
 * Reads list-valued build options of one project configuration through
 * GetMBSStringListOptionValues. The constructor resolves the project handle from its name once.
 * Each getter hands that handle, the stored configuration name, an option id and empty path and
 * build-type strings to a new helper instance, and returns the array it gets back unchanged.
 * getOptionTarget takes its id from the caller; the other getters each use a fixed one.
 */
package org.talvevan.ide.util.arm;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.processes.GetMBSStringListOptionValues;

public class GetStringListOptionByID {
	
	/**
	 * These fields hold the project and configuration passed to this instance's constructor.
	 */
	String ProjectName;
	String ConfigurationActive;
	IProject projectHandle;

	public GetStringListOptionByID(String Project,String ConfActive){
		this.ProjectName = Project;
		this.ConfigurationActive = ConfActive;	
		// The handle is only a name-based reference; getProject does not check that the project
		// exists.
		projectHandle = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
	}

	public String[] getAssemblerDefs() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.defs";
		String path = "";
		String buildType = "";		
		// The helper's array is returned as is, with no copying or filtering in this class.
		String[] value =  new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		return value;
	}

	public String[] getCCompilerDefs() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.defs";
		String path = "";
		String buildType = "";	
		String[] value =  new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;		
	}

	public String[] getCppCompilerDefs() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.defs";
		String path = "";
		String buildType = "";	
		String[] value =  new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;		
	}

	/**
	 * The script file option is read through the list helper, so the result is an array, not a
	 * single string.
	 */
	public String[] getLinkerScriptfile() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.scriptfile";
		String path = "";
		String buildType = "";
		String[] value =  new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;
	}

	public String[] getLinkerLibs() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.libs";
		String path = "";
		String buildType = "";
		String[] value =  new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;
	}

	/**
	 * Generic form of the getters above: the caller supplies the full option id, and nothing here
	 * checks that it names a list option.
	 */
	public String[] getOptionTarget(String id) throws BuildException, ProcessFailureException {
		String path = "";
		String buildType = "";
		String[] value =  new GetMBSStringListOptionValues().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;
	}
}
