/*
 * Writes string-list build options of a RISC-V managed-build configuration in one workspace
 * project. The constructor resolves the project handle once from the name. Every setter then pairs
 * a fixed option id with the caller's array and hands it to a new SetMBSStringListOptionValues
 * with an empty path and build type, returning that call's boolean. The fixed setters pass the
 * array straight through. setOptionTarget first reads the current list through
 * GetStringListOptionByID and writes back a merged list.
 */
package org.talvevan.ide.util.riscv;

import java.util.LinkedHashSet;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talvevan.ide.processes.SetMBSStringListOptionValues;

public class SetStringListOptionByID {
	/**
	 * These fields hold the project and configuration passed to this instance's constructor.
	 */
	String ProjectName;
	String ConfigurationActive;
	/**
	 * Workspace handle for ProjectName, looked up once in the constructor and shared by every
	 * setter in place of the name.
	 */
	IProject projectHandle;

	public SetStringListOptionByID(String Project, String ConfActive) {
		ProjectName = Project;
		ConfigurationActive = ConfActive;
		// The handle comes from the workspace root by name alone, so the constructor writes no
		// options; options are written only when a setter is called.
		final IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();	
		projectHandle = workspaceRoot.getProject(ProjectName);
	}

	public boolean SetAssemblerDefs(String[] value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.defs";
		// The empty path and build type are passed unchanged to setOptionValue; each fixed setter
		// below uses the same pair and differs only in the option id.
		String path="";
		String buildType="";
		return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean SetCCompilerDefs(String[] value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.defs";
		String path="";
		String buildType="";
		return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean SetCppCompilerDefs(String[] value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.defs";
		String path="";
		String buildType="";
		return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean SetLinkerScriptfile(String[] value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.scriptfile";
		String path="";
		String buildType="";
		return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean SetCLinkerLibs(String[] value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.libs";
		String path="";
		String buildType="";
		return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	/**
	 * Writes the same option id as SetCPPLinkerLibs, so either call overwrites the list set by the
	 * other.
	 */
	public boolean SetLinkerLibs(String[] value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.libs";
		String path="";
		String buildType="";
		return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean SetAssemblerIncludePaths (String[] value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.include.paths";
		String path="";
		String buildType="";
		return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	public boolean SetCCompilerIncludePaths (String[] value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.include.paths";
		String path="";
		String buildType="";
		return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	public boolean SetCPPCompilerIncludePaths (String[] value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.include.paths";
		String path="";
		String buildType="";
		return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);		
	}
	
	/**
	 * Same id as SetLinkerLibs; the two methods write the same option.
	 */
	public boolean SetCPPLinkerLibs(String[] value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.libs";
		String path="";
		String buildType="";
		return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	
	public boolean SetCPPLinkerPaths(String[] value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.paths";
		String path="";
		String buildType="";
		return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	/*
	 * Add parameter value to options, to prevent erase of previous configured parameters.
	 * Library lists are appended as they are; other lists drop duplicates.
	 */
	public boolean setOptionTarget(String id, String[] value)  throws BuildException, ProcessFailureException {
		// A null array returns true without reading or writing anything, so the caller sees it as
		// success.
		if(value==null) return true;
		String path="";
		String buildType="";
		String[] v;
		// Reads the current list through the project and configuration names held in this
		// instance's fields.
		GetStringListOptionByID getStringListOptionByID = new GetStringListOptionByID(ProjectName, ConfigurationActive);
		String[] optionTarget = getStringListOptionByID.getOptionTarget(id);
		// When the option has no stored entries (null or empty), the new array is written as
		// given, keeping any duplicates it contains.
		if(optionTarget!=null && optionTarget.length>0) {
			// Library ids are concatenated so repeats and order survive: existing {m} plus new {c,
			// m} gives {m, c, m}.
			if(("ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.libs").equals(id) || ("ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.libs").equals(id)) {
				v = new String[optionTarget.length+value.length];
				System.arraycopy(optionTarget, 0, v, 0, optionTarget.length);
				System.arraycopy(value, 0, v, optionTarget.length, value.length);		
			} else {
				// Other ids merge through an insertion-ordered set: existing {A, B} plus new {B,
				// C} gives {A, B, C}, and each entry keeps its first position.
				LinkedHashSet<String> set = new LinkedHashSet<String>();
				for (int i=0; i<optionTarget.length; i++) 
					set.add(optionTarget[i]);
				for (int i=0; i<value.length; i++) 
					set.add(value[i]);
				v = new String[set.size()];
				set.toArray(v);
			}

		}else
			return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);

		// Writes back the merged list; v is assigned on every path that reaches here because the
		// case with no stored entries returned above.
		return new SetMBSStringListOptionValues().setOptionValue(projectHandle, ConfigurationActive, id, v, path, buildType);
	}

}
