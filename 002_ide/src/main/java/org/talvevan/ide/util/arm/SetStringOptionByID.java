/*
 * Writes single-string build options of one named project and build configuration through
 * SetMBSStringOptionValue, one call per setter. The constructor resolves the project handle once.
 * Each setter then pairs a fixed option id with a value and returns the setter's boolean result.
 * Most setters pass the value through unchanged. The four architecture and ABI setters instead
 * derive an enumerated option value from a short string, either by prefixing it or by testing
 * which of the letters f and d it contains. setOptionTarget accepts any id from the caller.
 */
package org.talvevan.ide.util.arm;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talvevan.ide.processes.SetMBSStringOptionValue;

public class SetStringOptionByID {
    
	/**
	 * These fields hold the project and configuration passed to this instance's constructor.
	 */
	String ProjectName;
    String ConfigurationActive;
	IProject projectHandle;
    
    /**
     * Has to run before any setter, because each one writes through projectHandle and
     * ConfigurationActive. The handle comes from the workspace root by name, and its existence is
     * not checked here.
     */
    public SetStringOptionByID(String Project, String ConfActive)
    {
    	ProjectName = Project;
    	ConfigurationActive = ConfActive;
    	projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
    }

    /**
     * Builds the enumerated value by prefixing the caller's string with the architecture id
     * prefix, so an input X becomes that prefix followed by X. The input is not checked against
     * any list here, and a null input becomes the text null through string concatenation.
     */
    public boolean setARCHbase(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.base";
  	    String path="", buildType="";
	    value = "ilg.gnuarmeclipse.managedbuild.cross.option.target.arch." + value;
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    /**
     * Picks the ISA floating-point value from letters in value, which must not be null. The two
     * tests run in order and the later one wins. A string containing the substring fd gives
     * double, one with f but not fd gives single, and anything else, including a d with no f,
     * gives none. For example, xfd gives double, xf gives single and xd gives none.
     */
    public boolean setARCHfp(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.fp";
  	    String path="", buildType="";
	    String FP = "ilg.gnuarmeclipse.managedbuild.cross.option.isa.fp.none";
	    if(value.contains("f")) FP = "ilg.gnuarmeclipse.managedbuild.cross.option.isa.fp.single";
	    if(value.contains("fd")) FP = "ilg.gnuarmeclipse.managedbuild.cross.option.isa.fp.double";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, FP, path, buildType);
    }
    
    /**
     * Strips every f and every d anywhere in value, not only at the end, then prefixes what is
     * left. For example, xyfd becomes xy, so the integer ABI id ends in xy. A null value throws
     * NullPointerException at replace.
     */
    public boolean setABIbase(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.abi.integer";
  	    String path="", buildType="";
	    value = value.replace("f","").replace("d","");
        value = "ilg.gnuarmeclipse.managedbuild.cross.option.abi.integer." + value;
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    /**
     * Unlike setARCHfp, f is tested first and the else stops there, so any string with an f gives
     * single even if it also holds a d. Double needs a d with no f, and a string with neither
     * letter gives none. For example, xfd gives single, xd gives double and x gives none. value
     * must not be null.
     */
    public boolean setABIfp(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.abi.fp";
  	    String path="", buildType="";
	    String FP = "ilg.gnuarmeclipse.managedbuild.cross.option.abi.fp.none";
	    if(value.contains("f")) FP = "ilg.gnuarmeclipse.managedbuild.cross.option.abi.fp.single";
	    else if(value.contains("d")) FP = "ilg.gnuarmeclipse.managedbuild.cross.option.abi.fp.double";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, FP, path, buildType);
    }
    
    /**
     * Uses the same option id as setTargetOther.
     */
    public boolean setExtraCommonFlags(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.other";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    /**
     * This and the other pass-through setters below hand value over unchanged, with no null check
     * and no merge with the option's current text.
     */
    public boolean setOptimizationOther(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.optimization.other";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean setTargetOther(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.other";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean setWarningsOther(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.warnings.other";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean setDebuggingOther(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.debugging.other";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean setExtraCFlags(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.other";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean setExtraCppFlags(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.other";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean setExtraASMFlags(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.other";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean setExtraLinkFlags(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.other";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    /**
     * Unlike setARCHbase, no prefix is added here, so value is written exactly as the caller gives
     * it.
     */
    public boolean setOptimizationActive(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.optimization.level";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean setOptionTargetTuneActive(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.tune";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    /**
     * Uses the same option id as setOptionTargetCodeModel below.
     */
    public boolean setOptionTargetCodeModelActive(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.codemodel";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }

    public boolean setDebuggingLevelActive(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.debugging.level";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }

    public boolean setOptionCommandPrefix(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.command.prefix";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }

    public boolean setOptionCommandC(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.command.c";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
    public boolean setOptionTargetCodeModel(String value) throws BuildException, ProcessFailureException
    {
        String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.codemodel";
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
    
	   
    //Work for: Arch, ABI, Optimization, ...
    public boolean setOptionTarget(String id, String value) throws BuildException, ProcessFailureException
    {
  	    // Unlike the list version, this writes value as given. There is no read of the current
  	    // value, no merge and no null check, and the id is not validated here.
  	    String path="", buildType="";
	    return new SetMBSStringOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
    }
}
