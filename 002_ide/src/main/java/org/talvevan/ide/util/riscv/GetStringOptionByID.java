/*
 * Reads RISC-V managed-build option values from one named configuration of a workspace project and
 * returns them as strings, mostly as flag text. The constructor resolves the project handle and
 * picks the configuration whose name matches. Each getter then calls GetMBSStringOptionValue with
 * that project, the configuration name, a fixed option id and an empty path and build type.
 * Enumerated options such as ISA base, floating point, ABI and optimization level are cut down to
 * their last dot-separated segment, and the two floating-point getters then map that segment to
 * letters. getOptionTarget is the only method that uses the resolved configuration object, which
 * it needs to turn enumerated ids into option commands.
 */
package org.talvevan.ide.util.riscv;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talvevan.ide.processes.GetMBSStringOptionValue;

public class GetStringOptionByID {
	/**
	 * These fields hold the project and configuration passed to this instance's constructor.
	 */
	String ProjectName;
	String ConfigurationActive;
	/**
	 * Workspace handle for ProjectName, resolved once in the constructor and passed to every
	 * lookup.
	 */
	IProject projectHandle;
	IConfiguration [] projectConfigs;
	/**
	 * Configuration whose name equals ConfigurationActive, or null when none matches; only
	 * getOptionTarget reads it.
	 */
	IConfiguration config;

	public GetStringOptionByID(String Project, String ConfActive) {

		ProjectName = Project;
		ConfigurationActive = ConfActive;
		projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
		// Assumes the project has managed build info, since each call in this chain is made on the
		// previous result without a null check.
		projectConfigs = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject().getConfigurations();
		// There is no break, so if several configurations share the name the last one wins; if
		// none matches, config stays null.
		for (IConfiguration configuration : projectConfigs) {

			if (ConfigurationActive.equals(configuration.getName())) {
				config = configuration;
			}
		}
	}

	public String getARCHbase() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.base";
		String path = "";
		String buildType = "";

		String ARCHbase = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);

		// A missing or empty value returns "" without splitting.
		if (ARCHbase != null && ARCHbase.length() > 0) {

			// Splits on a literal dot and keeps the final segment, so "a.b.c" gives "c" and a
			// value with no dot comes back whole.
			return ARCHbase.split("\\.")[(ARCHbase.split("\\.").length - 1)];
		}

		return "";
	}

	public String getARCHfp() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.fp";

		String path = "";
		String buildType = "";
		String ARCHfp = "";
		String fb = "";

		ARCHfp = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);

		// A null value skips the mapping, so the method returns "".
		if (ARCHfp != null) {
			String fpValue = ARCHfp.split("\\.")[(ARCHfp.split("\\.").length - 1)];
			// "single" maps to "f" and "double" maps to "fd"; "none" and any segment not listed
			// leave fb as "".
			switch (fpValue) {
				case "single":
					fb = "f";
					break;
				case "double":
					fb = "fd";
					break;
				case "none":
					fb = "";
					break;
			}
		}

		return fb;
	}

	public String getABIbase() throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.abi.integer";
		String path = "";
		String buildType = "";

		String ABIbase = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);
		// Unlike getARCHbase there is no null or empty guard here, so the lookup has to return a
		// non-null value for this id.
		return ABIbase.split("\\.")[(ABIbase.split("\\.").length - 1)];
	}

	public String getABIfp() throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.abi.fp";
		String path = "";
		String buildType = "";
		String fb = "";
		String ABIfp = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);

		// Same last-segment cut as getARCHfp, but here "double" maps to "d" alone rather than
		// "fd"; unlisted segments give "".
		String fpValue = ABIfp.split("\\.")[(ABIfp.split("\\.").length - 1)];

			switch (fpValue) {
				case "single":
					fb = "f";
					break;
				case "double":
					fb = "d";
					break;
				case "none":
					fb = "";
					break;
		}
		

		return fb;

	}

	/**
	 * Reads the same target.other id as getTargetOther, so the two methods return the same text.
	 */
	public String getExtraCommonFlags() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.other";

		String path = "";
		String buildType = "";
		String ExtraCommonFlags = "";
		ExtraCommonFlags = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return ExtraCommonFlags;
	}	
	
	public String getExtraCFlags() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.other";

		String path = "";
		String buildType = "";
		String ExtraCFlags = "";
		// The free-text option getters return the stored value unchanged, with no last-segment
		// cut.
		ExtraCFlags = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return ExtraCFlags;
	}	

	public String getExtraCppFlags() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.other";

		String path = "";
		String buildType = "";
		String ExtraCppFlags = "";
		ExtraCppFlags = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return ExtraCppFlags;
	}	

	public String getExtraASMFlags() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.other";

		String path = "";
		String buildType = "";
		String ExtraASMFlags = "";
		ExtraASMFlags = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return ExtraASMFlags;
	}	
	
	
	public String getExtraCLinkFlags() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.other";

		String path = "";
		String buildType = "";
		String ExtraLinkFlags = "";
		ExtraLinkFlags = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return ExtraLinkFlags;
	}	
	

	/**
	 * Reads the C++ linker's other flags, while getExtraCLinkFlags reads the C linker's id.
	 */
	public String getExtraLinkFlags() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.other";

		String path = "";
		String buildType = "";
		String ExtraLinkFlags = "";
		ExtraLinkFlags = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return ExtraLinkFlags;
	}	
	
	
	public String getCreateflashOther() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.createflash.other";

		String path = "";
		String buildType = "";
		String value = "";
		value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;
	}

	public String getCreatelistingOther() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.createlisting.other";

		String path = "";
		String buildType = "";
		String value = "";
		value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;
	}

	public String getPrintsizeOther() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.printsize.other";

		String path = "";
		String buildType = "";
		String value = "";
		value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
		return value;
	}
	

	public String getOptimizationActive() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.level";
		String path = "";
		String buildType = "";
		
		String OptimizationActive = "";
		OptimizationActive = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);

		// Returns only the last dot-separated segment of the stored level; there is no null guard,
		// as in getABIbase.
		return OptimizationActive.split("\\.")[(OptimizationActive.split("\\.").length - 1)];
	}

	public String getOptimizationOther() throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.other";
		String path = "";
		String buildType = "";
		String value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);

		return value;
	}

	public String getTargetOther() throws BuildException, ProcessFailureException {
		// Same option id as getExtraCommonFlags.
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.other";
		String path = "";
		String buildType = "";
		String value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);

		return value;
	}

	public String getWarningsOther() throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.warnings.other";
		String path = "";
		String buildType = "";
		
		String value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);
		return value;
	}

	public String getAssemblerOtherwarnings() throws BuildException, ProcessFailureException {

		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.otherwarnings";
		String path = "";
		String buildType = "";
		
		String value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);

		return value;
	}

	public String getCCompilerOtheroptimizations() throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.otheroptimizations";
		String path = "";
		String buildType = "";
		
		String value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);
		return value;
	}

	public String getCCompilerOtherwarnings() throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.otherwarnings";
		String path = "";
		String buildType = "";
		
		String value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);
			
		return value;
	}

	public String getCppCompilerOtheroptimizations() throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.otheroptimizations";
		String path = "";
		String buildType = "";
		
		String value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);
		
		return value;
	}

	public String getCppCompilerOtherwarnings() throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.otherwarnings";
		String path = "";
		String buildType = "";
		
		String value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);
		
		return value;
	}

	public String getDebuggingOther() throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.debugging.other";
		String path = "";
		String buildType = "";
		
		String value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);
		
		return value;
	}

	public String getOptionTargetTuneActive() throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune";
		String path = "";
		String buildType = "";
		
		// Returned whole, including any dotted enumerated id; getOptionTarget is the variant that
		// turns such ids into commands.
		return new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
	}

	public String getOptionTargetCodeModelActive() throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.codemodel";
		String path = "";
		String buildType = "";
		
		return new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
	}

	public String getOptionTargetIsaExtensions() throws BuildException, ProcessFailureException {
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extensions";
		String path = "";
		String buildType = "";
		return new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path, buildType);
	}

	/**
	 * Takes any option id and returns its command-line text. The stored value is fetched first,
	 * then the IOption definition is searched for in config, so the constructor must have found a
	 * configuration with the given name.
	 */
	public String getOptionTarget(String id) throws BuildException, ProcessFailureException {

		String path = "";
		String buildType = "";
		String value = new GetMBSStringOptionValue().getOptionValue(projectHandle, ConfigurationActive, id, path,
				buildType);
		// Look the option up in the tool chain first, then in each tool
		IOption op = config.getToolChain().getOption(id);
		// Only when the tool chain lacks the option are the tools searched, in getTools order, and
		// the first tool that defines the id is used.
		if (op == null) {
			for (ITool iTool : config.getTools()) {
				op = iTool.getOption(id);
				if (op != null) {
					break;
				}
			}

		}
		// Without an option definition the fetched value is discarded and "" is returned, even
		// when a value was found.
		if (op != null) {
			if (value == null) {
				return "";
			} else if (value.contains("ilg.gnumcueclipse")) {
				// Enumerated values are stored as ids; map them to their command
				return op.getCommand(value);
			} else {
				// Values without the dotted id prefix are free text and pass through unchanged.
				return value;
			}
		} else {
			return "";
		}
	}

}
