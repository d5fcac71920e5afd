/*
 * Reads string-valued build options of one project configuration through GetMBSStringOptionValue.
 * For enumerated options it cuts the stored value down to its last dot-separated segment. The
 * constructor resolves the project handle once; each getter passes it, the configuration name, a
 * fixed option id and empty path and build-type strings to a new helper instance. getARCHfp and
 * getABIfp also map that segment through a switch to a short suffix, while the flag getters return
 * the stored text unchanged. getExtraCommonFlags and getTargetOther read the same option id.
 */
package org.talvevan.ide.util.arm;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.processes.GetMBSStringOptionValue;

public class GetStringOptionByID {

	/**
	 * These fields hold the project and configuration passed to this instance's constructor.
	 */
	String ProjectName;
	String ConfigurationActive;
	IProject projectHandle;
	
	public GetStringOptionByID(String Project,String ConfActive){
		this.ProjectName = Project;
		this.ConfigurationActive = ConfActive;	
		// The handle is name-based; getProject does not check that the project exists, so a wrong
		// name is not caught at construction.
		projectHandle = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
	}
	
	public String getARCHbase() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.base";
		String path = "";
		String buildType = "";
		String ARCHbase =  new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		
		// Keeps only the text after the last dot: "p.q.r" splits into ["p","q","r"] and yields
		// "r". An empty value returns "" without splitting.
		return(ARCHbase.length() > 0 ? ARCHbase.split("\\.")[ARCHbase.split("\\.").length -1] : "");
	}
	
	public String getARCHfp() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.fp";
		String path = "";
		String buildType = "";

		String ARCHfp = "";
		String fb = "";
	
		ARCHfp = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		// Takes the last dot-separated segment as getARCHbase does. For an empty value, split
		// returns [""], so "" reaches the switch.
		String fpValue = ARCHfp.split("\\.")[ARCHfp.split("\\.").length -1];
		
		String fpString = fpValue;
		// Only three segments match: "double" gives "fd", "single" gives "f", and "none" gives "".
		// Any other segment also leaves fb at its initial "".
		switch(fpString) {
	      case "double":
	    	  fb = "fd";
	         break;
	      case "single":
	    	  fb = "f";
	         break;  
	      case "none":
	    	  fb = "";
	         break;

	   } 
		return fb;
	}
	
	public String getABIbase() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.abi.integer";
		String path = "";
		String buildType = "";
		String ABIbase = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		// Returns the last segment with no further mapping; for example, "p.q.r" gives "r".
		return ABIbase.split("\\.")[ABIbase.split("\\.").length -1];
	}
	
	public String getABIfp() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.abi.fp";
		String path = "";
		String buildType = "";
		String fb = "";
		String ABIfp = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		
		String fpValue = ABIfp.split("\\.")[ABIfp.split("\\.").length -1];
		String fpString = fpValue;
		
		// Same mapping as getARCHfp, except that "double" gives "d" rather than "fd"; unmatched
		// segments also give "".
		switch(fpString) {
		      case "double":
		    	  fb = "d";
		         break;
		      case "single":
		    	  fb = "f";
		         break;  
		      case "none":
		    	  fb = "";
		         break;

		   } 
		return fb;
	}	
	
	public String getExtraCommonFlags() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.other";
		String path = "";
		String buildType = "";
		String value = "";
		// Returns the stored text verbatim; it reads the same id as getTargetOther, so both always
		// return the same value.
		value =  new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;
	}
	
	public String getExtraCFlags() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.other";
		String path = "";
		String buildType = "";
		String value = "";
		value =  new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;
	}
	
	public String getExtraCppFlags() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.other";
		String path = "";
		String buildType = "";
		String value = "";
		value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;
	}
	
	public String getExtraASMFlags() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.other";
		String path = "";
		String buildType = "";
		String value = "";
		value =  new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;
	}
	
	public String getExtraLinkFlags() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.other";
		String path = "";
		String buildType = "";
		String value = "";
		value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;
	}
	
	public String getOptimizationActive() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.optimization.level";
		String path = "";
		String buildType = "";
		String value = "";
		value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		// Like getABIbase, keeps only the last dot segment of the stored level; a value with no
		// dot comes back whole.
		return value.split("\\.")[value.split("\\.").length -1];
	}
	
	public String getOptimizationOther() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.optimization.other";
		String path = "";
		String buildType = "";
		String value =  new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;		
	}
	
	public String getTargetOther() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.other";
		String path = "";
		String buildType = "";
		String value =  new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;		
	}
	
	public String getWarningsOther() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.warnings.other";
		String path = "";
		String buildType = "";
		String value =  new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;		
	}
	
	public String getDebuggingOther() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.debugging.other";
		String path = "";
		String buildType = "";
		String value =  new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;		
	}
	
	
	
	/**
	 * Unlike getOptimizationActive, the tune value is returned whole, without cutting at the last
	 * dot.
	 */
	public String getOptionTargetTuneActive() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.tune";
		String path = "";
		String buildType = "";
		return new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
	}
	
	/**
	 * The code-model value is likewise returned whole, with no segment extraction.
	 */
	public String getOptionTargetCodeModelActive() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.codemodel";
		String path = "";
		String buildType = "";
		return new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
	}
}
