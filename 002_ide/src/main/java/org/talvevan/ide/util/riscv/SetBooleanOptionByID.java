/*
 * Writes boolean RISC-V managed-build options into one named configuration of a workspace project.
 * The constructor resolves the project handle and creates a single SetMBSBooleanOptionValue that
 * every setter reuses. Each fixed-id setter passes its option id, the caller's value string and an
 * empty path and build type to that writer, and returns its boolean result unchanged.
 * setOptionTarget instead takes the id from a supplied IOption and retries with that option's base
 * id.
 */
package org.talvevan.ide.util.riscv;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talvevan.ide.processes.SetMBSBooleanOptionValue;

public class SetBooleanOptionByID {
	/**
	 * These fields hold the project and configuration passed to this instance's constructor.
	 */
	String ProjectName;
	String ConfigurationActive;
	/**
	 * Resolved by name once; the configuration is handed to the writer by name, not as an object.
	 */
	IProject projectHandle;

	/**
	 * One writer instance, created in the constructor and shared by all setters of this object.
	 */
	SetMBSBooleanOptionValue setMBSBooleanOptionValue;

	public SetBooleanOptionByID(String Project, String ConfActive) {

		ProjectName = Project;
		ConfigurationActive = ConfActive;
		projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
		setMBSBooleanOptionValue = new SetMBSBooleanOptionValue();
	}

	/**
	 * Sets the ISA atomic option for the configuration held in this instance's fields.
	 */
	public boolean setARCHatomic(String value) throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.atomic";
		String path = "";
		String buildType = "";
		// The value is passed through as text, so SetMBSBooleanOptionValue decides which strings
		// it accepts.
		return setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setARCHcompressed(String value) throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.compressed";
		String path = "";
		String buildType = "";
		return setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	// -----RVB----------------

	public boolean setRVBextension(String value) throws BuildException, ProcessFailureException {
		// The extension setters below differ only in the option id they write.
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extension.rvb";
		String path = "";
		String buildType = "";
		return setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	
	// -----RVK----------------

	public boolean setRVKextension(String value) throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extension.rvk";
		String path = "";
		String buildType = "";
		return setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}
	
	// -----DSP extension----------------

	public boolean setDSPextension(String value) throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extension.dsp";
		String path = "";
		String buildType = "";
		return setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	// -----Vector extension----------------

	public boolean setVectorextension(String value) throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extension.vector";
		String path = "";
		String buildType = "";
		return setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	/**
	 * Writes the same usenewlibnosys option as setUserNewlibnosys.
	 */
	public boolean setNewlibUsenewlibnosys(String value) throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.usenewlibnosys";
		String path = "";
		String buildType = "";
		return setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setNewlibuseprintffloat(String value) throws BuildException, ProcessFailureException {
		// Same id as setLinkerUseprintffloat, so both methods write the same option.
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.useprintffloat";
		String path = "";
		String buildType = "";
		return setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setLinkerUseprintffloat(String value) throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.useprintffloat";
		String path = "";
		String buildType = "";
		return setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setLinkerUsercanffloat(String value) throws BuildException, ProcessFailureException {
		// Writes the usescanffloat option, despite the method's spelling.
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.usescanffloat";
		String path = "";
		String buildType = "";
		return setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	public boolean setLinkerUsernewlibnano(String value) throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.usenewlibnano";
		String path = "";
		String buildType = "";
		return setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	
	public boolean setUserNewlibnosys(String value) throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.usenewlibnosys";
		String path = "";
		String buildType = "";
		return setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	
	
	/**
	 * Writes an option given as an IOption instead of a fixed id; option has to be non-null
	 * because both of its ids are read from it directly.
	 */
	public boolean setOptionTarget(IOption option, String value) throws BuildException, ProcessFailureException {
		String path = "";
		String buildType = "";
		boolean setOptionValue = setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive,
				option.getId(), value, path, buildType);
		// Retry with the option's base id if the concrete id was not accepted
		if (!setOptionValue) {
			// Made only when the first call returns false, and the result of this second call is
			// returned whether or not it succeeds.
			setOptionValue = setMBSBooleanOptionValue.setOptionValue(projectHandle, ConfigurationActive,
					option.getBaseId(), value, path, buildType);
		}

		return setOptionValue;
	}

}
