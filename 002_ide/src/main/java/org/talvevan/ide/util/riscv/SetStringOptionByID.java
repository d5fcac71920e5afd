/*
 * Writes single-string build options of a RISC-V managed-build configuration in one workspace
 * project. The constructor resolves the project handle and creates one SetMBSStringOptionValue
 * that all setters share. Each setter pairs a fixed option id with the value and calls
 * setOptionValue with an empty path and build type, returning its boolean. Two setters derive the
 * stored value instead of passing it through: setARCHbase appends the argument to an id prefix,
 * and setARCHfp maps a letter string onto one of three fixed values. setOptionTarget takes the id
 * from an IOption and retries with its base id when the first write returns false.
 */
package org.talvevan.ide.util.riscv;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talvevan.ide.processes.SetMBSStringOptionValue;

public class SetStringOptionByID {
	/**
	 * These fields hold the project and configuration passed to this instance's constructor.
	 */
	String ProjectName;
	String ConfigurationActive;
	/**
	 * Handle looked up by ProjectName in the constructor; every setter writes through it rather
	 * than through the name.
	 */
	IProject projectHandle;
	/**
	 * One writer instance, created in the constructor and reused by every setter on this object.
	 */
	SetMBSStringOptionValue setMBSStringOptionValue;

	public SetStringOptionByID(String Project, String ConfActive) {
		ProjectName = Project;
		ConfigurationActive = ConfActive;
		final IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();	
		// Resolved here so every setter reuses one handle; after this line the class never reads
		// ProjectName again.
		projectHandle = workspaceRoot.getProject(ProjectName);
		setMBSStringOptionValue = new SetMBSStringOptionValue();
	}

	public boolean setARCHbase(String value)  throws BuildException, ProcessFailureException {
		// The stored value is itself an id built from the argument, not the argument alone.
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.base";
		String path="";
		String buildType="";
		// Plain concatenation with no check: value "x" stores the prefix followed by x, an empty
		// value stores the bare prefix ending in a dot, and a null value appends the text null.
		String baseStr=(new StringBuilder("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.")).append(value).toString();
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, baseStr, path, buildType);
	}
	public boolean setARCHfp(String value)  throws BuildException, ProcessFailureException {
		// Stores one of three fixed option values chosen from the letters in value, so the caller
		// never passes an option id.
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.fp";
		String path="";
		String buildType="";
		//none | single | double
		String baseStr="ilg.gnumcueclipse.managedbuild.cross.riscv.option.isa.fp.none";
		
		// This is a substring test, not a letter-by-letter parse: "imaf" gives single and "imac"
		// keeps none; a null value throws NullPointerException here.
		if(value.contains("f"))
			baseStr="ilg.gnumcueclipse.managedbuild.cross.riscv.option.isa.fp.single";
		
		// Checked after the f test so that it overrides it: "imafd" first matches f, then fd, and
		// ends as double. The letters must be adjacent, so "imadf" stays single.
		if(value.contains("fd"))
			baseStr="ilg.gnumcueclipse.managedbuild.cross.riscv.option.isa.fp.double";
		
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, baseStr, path, buildType);
	}	
	public boolean setExtraCommonFlags(String value)  throws BuildException, ProcessFailureException {
		// Same id as setTargetOther; whichever of the two runs last decides the stored flags.
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	public boolean setOptimizationOther(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	public boolean setTargetOther(String value)  throws BuildException, ProcessFailureException {
		// Writes the same option as setExtraCommonFlags.
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	public boolean setWarningsOther(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.warnings.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	public boolean setAssemblerOtherwarnings(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.otherwarnings";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}	
	public boolean setCCompilerOtheroptimizations(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.otheroptimizations";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}	
	public boolean setCCompilerOtherwarnings(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.otherwarnings";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}	
	public boolean setCppCompilerOtheroptimizations(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.otheroptimizations";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	public boolean setCppCompilerOtherwarnings(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.otherwarnings";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	
	public boolean setCreateflashOther(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.createflash.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	public boolean setCreatelistingOther(String value)  throws BuildException, ProcessFailureException {
		// The listing, flash and size setters replace their tool's extra-option string with value
		// unchanged.
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.createlisting.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	public boolean setPrintsizeOther(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.printsize.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	public boolean setDebuggingOther(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.debugging.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	public boolean setExtraCFlags(String value)  throws BuildException, ProcessFailureException {
		// The extra-flag setters pass value through unchanged, unlike setARCHbase and setARCHfp.
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setExtraCppFlags(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setExtraASMFlags(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setExtraCLinkFlags(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setExtraLinkFlags(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.other";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	
	public boolean setOptimizationActive(String value)  throws BuildException, ProcessFailureException {
		// No translation is done here, unlike in setARCHfp, so the caller must supply the exact
		// value the option stores.
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.level";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	
	public boolean setOptionTargetTuneActive(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	
	public boolean setOptionTargetCodeModelActive(String value)  throws BuildException, ProcessFailureException {
		// Same id as setOptionTargetCodeModel; both methods store the value unchanged, so either
		// one works.
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.codemodel";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	
	public boolean setDebuggingLevelActive(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.debugging.level";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	
	public boolean setOptionCommandPrefix(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.prefix";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	public boolean setOptionCommandC(String value)  throws BuildException, ProcessFailureException {
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.c";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setOptionTargetCodeModel(String value)  throws BuildException, ProcessFailureException {
		// Shares its id with setOptionTargetCodeModelActive above.
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.codemodel";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	
	public boolean setOptionTargetIsaExtensions(String value)  throws BuildException, ProcessFailureException {
		// Extensions are stored as given; unlike the base and fp setters, no id prefix is added
		// and no letters are inspected.
		String id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extensions";
		String path="";
		String buildType="";
		return setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	
	/**
	 * Writes value under an id taken from the IOption rather than under a fixed string; option
	 * must be non-null because getId is called on it.
	 */
	public boolean setOptionTarget(IOption option, String value)  throws BuildException, ProcessFailureException {
		String path="";
		String buildType="";
		// Only a false return triggers the retry below; an exception from this first write
		// propagates without trying the base id.
		boolean setOptionValue = setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, option.getId(), value, path, buildType);	
		// fall back to the base id when the option id is not found
		if(!setOptionValue) {
			// The result of this second write, true or false, becomes the method's result, and the
			// first attempt's false is discarded.
			setOptionValue = setMBSStringOptionValue.setOptionValue(projectHandle, ConfigurationActive, option.getBaseId(), value, path, buildType);
		}
		return setOptionValue;
	}
}
