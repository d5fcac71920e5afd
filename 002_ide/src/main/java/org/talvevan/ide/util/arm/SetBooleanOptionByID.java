/*
 * Writes boolean build options of one project configuration through SetMBSBooleanOptionValue. The
 * constructor resolves the workspace project handle from its name once. Each setter passes that
 * handle, the stored configuration name, an option id, the caller's value string and empty path
 * and build-type strings to a new helper instance, and returns the helper's boolean result. The
 * value arrives as a String and this class does no parsing of it. Each fixed setter writes an
 * option id that one of GetBooleanOptionByID's getters reads, and setOptionTarget accepts any id.
 */
package org.talvevan.ide.util.arm;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.processes.SetMBSBooleanOptionValue;

public class SetBooleanOptionByID {
	
	/**
	 * These fields hold the project and configuration passed to this instance's constructor.
	 */
	String ProjectName;
	String ConfigurationActive;
	IProject projectHandle;

	public SetBooleanOptionByID(String Project,String ConfActive){
		this.ProjectName = Project;
		this.ConfigurationActive = ConfActive;	
		// getProject only builds a handle and does not check existence, so a missing project is
		// not detected here.
		projectHandle = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
	}

	public boolean setARCHmultiply(String value) throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.multiply";
		String path = "";
		String buildType = "";
		// The helper's boolean result is passed through unchanged; this class adds no checks on
		// value before forwarding it.
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setARCHatomic(String value) throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.atomic";
		String path = "";
		String buildType = "";

		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setARCHcompressed(String value) throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.compressed";
		String path = "";
		String buildType = "";
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	/**
	 * Writes the option that getRVBBoolean and getRVBextension read back.
	 */
	public boolean setRVBextension(String value) throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.extension.rvb";
		String path = "";
		String buildType = "";
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	/**
	 * Writes the option read by getRVKBoolean and getRVKextension.
	 */
	public boolean setRVKextension(String value) throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.extension.rvk";
		String path = "";
		String buildType = "";
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	/**
	 * Writes the option read by getDSPBoolean and getDSPextension.
	 */
	public boolean setDSPextension(String value) throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.extension.dsp";
		String path = "";
		String buildType = "";
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	
	/**
	 * Writes the option read by getVectorBoolean and getVectorextension.
	 */
	public boolean setVectorextension(String value) throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.target.isa.extension.vector";
		String path = "";
		String buildType = "";
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	

	
	
	/**
	 * Writes the same option id as setUserNewlibnosys, so either setter changes what both newlib
	 * nosys getters return.
	 */
	public boolean setNewlibUsenewlibnosys(String value) throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.usenewlibnosys";
		String path = "";
		String buildType = "";
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	/**
	 * Shares its option id with setLinkerUseprintffloat; calling either has the same target.
	 */
	public boolean setNewlibuseprintffloat(String value) throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.useprintffloat";
		String path = "";
		String buildType = "";
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setLinkerUseprintffloat(String value) throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.useprintffloat";
		String path = "";
		String buildType = "";
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	/**
	 * Writes the usescanffloat option that getLinkerUsercanffloat reads.
	 */
	public boolean setLinkerUsercanffloat(String value) throws BuildException, ProcessFailureException{
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.usescanffloat";
		String path = "";
		String buildType = "";
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	/**
	 * Writes the option that getLinkerUsernewlibnano turns into "--specs=nano.specs".
	 */
	public boolean setLinkerUsernewlibnano(String value) throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.usenewlibnano";
		String path = "";
		String buildType = "";
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);			
	}

	public boolean setUserNewlibnosys(String value) throws BuildException, ProcessFailureException {
		String id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.usenewlibnosys";
		String path = "";
		String buildType = "";
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	
	/**
	 * Generic setter: the caller gives the full option id, and nothing here checks that it names a
	 * boolean option. The ids used by the fixed setters work here as well.
	 */
	public boolean setOptionTarget(String id, String value) throws BuildException, ProcessFailureException {
		String path = "";
		String buildType = "";
		return new SetMBSBooleanOptionValue().setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

}
