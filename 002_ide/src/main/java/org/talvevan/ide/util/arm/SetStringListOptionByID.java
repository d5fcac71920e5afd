/*
 * Writes string-list build options of one named project and build configuration through the
 * managed-build list setter. The constructor resolves the workspace project handle once from the
 * name. Each fixed-id setter then pairs a hard-coded option id with the caller's array, creates a
 * fresh SetMBSStringListOptionValues and returns its boolean result. setOptionTarget instead takes
 * the id from the caller and reads the option's current list first. It writes back a merge of old
 * and new entries, so it extends the list rather than replacing it.
 */
package org.talvevan.ide.util.arm;

import java.util.LinkedHashSet;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talvevan.ide.processes.SetMBSStringListOptionValues;

public class SetStringListOptionByID {
    /**
     * These fields hold the project and configuration passed to this instance's constructor.
     */
    String ProjectName;
    String ConfigurationActive;
	IProject projectHandle;
    
    /**
     * Has to run before any setter, since every one writes through projectHandle and
     * ConfigurationActive. The workspace root hands back a project handle by name without checking
     * that the project exists, so a wrong name is not detected here.
     */
    public SetStringListOptionByID(String Project, String ConfActive)
    {
    	ProjectName = Project;
    	ConfigurationActive = ConfActive;
    	projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
    }
    
    /**
     * Passes value unchanged under the assembler defines id, with no merge against the current
     * list. Each fixed-id setter below follows this same pattern and differs only in the id.
     */
    public boolean SetAssemblerDefs(String[] value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.defs";
  	    String path="", buildType="";
        return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean SetCCompilerDefs(String[] value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.defs";
  	    String path="", buildType="";
        return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean SetCppCompilerDefs(String[] value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.defs";
  	    String path="", buildType="";
        return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean SetLinkerScriptfile(String[] value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.scriptfile";
  	    String path="", buildType="";
        return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean SetLinkerLibs(String[] value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.libs";
  	    String path="", buildType="";
        return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean SetAssemblerIncludePaths(String[] value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.include.paths";
  	    String path="", buildType="";
        return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean SetCCompilerIncludePaths(String[] value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.include.paths";
  	    String path="", buildType="";
        return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean SetCPPCompilerIncludePaths(String[] value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.include.paths";
  	    String path="", buildType="";
        return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    /**
     * Uses the same option id as SetLinkerLibs, so both write the same list.
     */
    public boolean SetCPPLinkerLibs(String[] value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.libs";
  	    String path="", buildType="";
        return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean SetCPPLinkerPaths(String[] value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.paths";
  	    String path="", buildType="";
        return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    
    /**
     * Merges value into the option's current list and writes the result. A null value writes
     * nothing and reports true. When the option has no current entries, value is written as given.
     */
    public boolean setOptionTarget(String id, String[] value) throws BuildException, ProcessFailureException
    {
	    if(value == null)return true;
	    String path="", buildType="";
	    String[] existvalue = null, newvalue;
		// Reads the current list through the getter in the riscv package, using the same project
		// name and configuration as this instance.
		org.talvevan.ide.util.riscv.GetStringListOptionByID GetTargetProps = new org.talvevan.ide.util.riscv.GetStringListOptionByID(ProjectName, ConfigurationActive);
		existvalue = GetTargetProps.getOptionTarget(id);
		if(existvalue != null && existvalue.length > 0)
		{
			// For the two linker library ids, entries are appended with duplicates kept; for
			// example, existing [a, b] plus [b, c] gives [a, b, b, c].
			if( "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.libs".equals(id) || 
				"ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.libs".equals(id))
			{
				newvalue = new String[existvalue.length + value.length];
				System.arraycopy(existvalue, 0, newvalue, 0, existvalue.length);
				System.arraycopy(value, 0, newvalue, existvalue.length, value.length);
			}
			else //Set as unique values for include pathes, library pathes and other
			{
		        // LinkedHashSet drops repeats but keeps first-seen order, with existing entries
		        // before new ones: [a, b] plus [b, c] gives [a, b, c].
		        LinkedHashSet<String> unique = new LinkedHashSet<String>();
		        for(int i=0;i<existvalue.length;i++)
			        unique.add(existvalue[i]);
		        for(int i=0;i<value.length;i++)
			        unique.add(value[i]);
		        newvalue = new String[unique.size()];
			    newvalue = unique.toArray(newvalue);
			}
		    // The merged array, not value, is what goes to the setter here.
		    return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, newvalue, path, buildType);
	    }
	    else
	    {
		    return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	    }
    }
    
}
