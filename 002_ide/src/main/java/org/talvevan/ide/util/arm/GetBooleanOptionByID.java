/*
 * Reads boolean build options of one project configuration through GetMBSBooleanOptionValue and
 * turns each one into a string fragment or a plain boolean. The constructor resolves the workspace
 * project handle once. Every getter then passes that handle, the stored configuration name, a
 * fixed option id and empty path and build-type strings to a fresh helper instance. The letter
 * getters return one letter or "", the linker getters return a command-line fragment or "", and
 * getNewlibUsenewlibnosys and getNewlibuseprintffloat return "1" or "0". Nothing is cached here,
 * so each call reads the option again.
 */
package org.talvevan.ide.util.arm;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.processes.GetMBSBooleanOptionValue;

public class GetBooleanOptionByID {
	
	/**
	 * These fields hold the project and configuration passed to this instance's constructor.
	 */
	String ProjectName;
	String ConfigurationActive;
	IProject projectHandle;

	public GetBooleanOptionByID(String Project,String ConfActive){
		this.ProjectName = Project;
		this.ConfigurationActive = ConfActive;	
		// getProject only builds a handle from the name and does not check that the project
		// exists, so a missing project is not detected at construction.
		projectHandle = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
	}

	public String getARCHmultiply() throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.multiply";
		String path = "";
		String buildType = "";
		boolean value = false;
		// A new helper instance is created on every call, so repeated calls never share state
		// through this class.
		value =  new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		// When the option is off the result is "" rather than null, so letter results can be
		// joined directly: multiply on, atomic off and compressed on give "m" + "" + "c" = "mc".
		return (value?"m" : "");
	}

	public String getARCHatomic() throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.atomic";
		String path = "";
		String buildType = "";
		boolean value = false;
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return (value? "a" : "");
	}

	public String getARCHcompressed() throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.compressed";
		String path = "";
		String buildType = "";
		boolean value = false;

		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		return (value? "c" : "");	
	}

	/**
	 * Returns the raw flag; getRVBextension maps this same value to "b" or "".
	 */
	public boolean getRVBBoolean() throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.extension.rvb";
		String path = "";
		String buildType = "";
		boolean value = false;
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		return value;
	}

	public boolean getRVKBoolean() throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.extension.rvk";
		String path = "";
		String buildType = "";
		boolean value = false;
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		return value;
	}

	public boolean getDSPBoolean() throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.extension.dsp";
		String path = "";
		String buildType = "";
		boolean value = false;
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		return value;
	}

	/**
	 * Each extension getter delegates to its Boolean counterpart, so both forms always read the
	 * same option id: true gives "b", false gives "".
	 */
	public String getRVBextension() throws BuildException, ProcessFailureException{
		return getRVBBoolean()?"b":"" ;
	}

	/**
	 * Same pattern as getRVBextension, with "k" for the rvk option.
	 */
	public String getRVKextension() throws BuildException, ProcessFailureException{
		return getRVKBoolean()?"k":"" ;
	}

	/**
	 * Same pattern, with "p" for the dsp option.
	 */
	public String getDSPextension() throws BuildException, ProcessFailureException{
		return getDSPBoolean()?"p":"" ;
	}

	public boolean getVectorBoolean() throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.extension.vector";
		String path = "";
		String buildType = "";
		boolean value = false;
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		return value;
	}

	/**
	 * Same pattern, with "v" for the vector option.
	 */
	public String getVectorextension() throws BuildException, ProcessFailureException{
		return getVectorBoolean()?"v":"" ;
	}
	

	/**
	 * Reads the same option id as getUserNewlibnosys, but encodes it as "1" or "0" instead of a
	 * specs flag.
	 */
	public String getNewlibUsenewlibnosys() throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.usenewlibnosys";
		String path = "";
		String buildType = "";
		boolean value = false;
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		return(value ? "1" : "0");
	}

	/**
	 * Shares its option id with getLinkerUseprintffloat; this form yields "1"/"0" and that one
	 * yields the linker switch.
	 */
	public String getNewlibuseprintffloat() throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.useprintffloat";
		String path = "";
		String buildType = "";
		boolean value = false;
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return (value? "1" : "0");
	}

	public String getLinkerUseprintffloat() throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.useprintffloat";
		String path = "";
		String buildType = "";
		boolean value = false;
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		// When on, the switch and its symbol come back together as one string with an embedded
		// space; when off, the result is "".
		return (value ? "-u _printf_float" : "");
	}

	public String getLinkerUsercanffloat() throws BuildException, ProcessFailureException{
		// Reads the usescanffloat option and returns "-u _scanf_float" when it is set, otherwise
		// "".
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.usescanffloat";
		String path = "";
		String buildType = "";
		boolean value = false;
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		return (value ? "-u _scanf_float" : "") ;
	}

	public String getLinkerUsernewlibnano() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.usenewlibnano";
		String path = "";
		String buildType = "";
		boolean value = false;
		value = new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		// When on, the result is the single argument "--specs=nano.specs"; when off, it is "".
		return (value ? "--specs=nano.specs" : "");			
	}

	public String getUserNewlibnosys() throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.usenewlibnosys";
		String path = "";
		String buildType = "";
		boolean value = false;
		value =  new GetMBSBooleanOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		// Same option as getNewlibUsenewlibnosys; here true becomes "--specs=nosys.specs".
		return (value ? "--specs=nosys.specs" : "");
	}
}
