/*
 * Walks a project's managed-build configurations, writes one value into every matching option,
 * then saves the build info. setValue picks configurations by build type and name and visits
 * either a file's resource-configuration tools or the toolchain and all its tools; setOptions
 * matches options by base id and value type and calls the setter for the value's runtime type.
 * Subclasses change only takes and newValue.
 */
package org.talvevan.ide.processes;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.processes.Messages;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * The setter counterpart of GetMBSStringOptionValue: writes value into every string or enumerated
 * option whose base id matches id, in the configurations whose name matches ConfigurationActive,
 * and saves the build info. The boolean and string-list setters reuse the same walk.
 */
public class SetMBSStringOptionValue
{
	public boolean setOptionValue(IProject projectHandle, String ConfigurationActive, String id, String value, String path, String buildType)
			throws BuildException, ProcessFailureException {
		return setValue(projectHandle, ConfigurationActive, id, value, path, buildType);
	}

	protected boolean setValue(IProject projectHandle, String ConfigurationActive, String id, Object value, String path, String buildType)
			throws BuildException, ProcessFailureException {
		final IConfiguration[] projectConfigs = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject().getConfigurations();
		// A path other than null, "" or "/" means a single file, so options are set on its
		// resource configuration instead of the project-wide one.
		boolean resource = (path != null && !path.equals("") && !path.equals("/")) ? true : false; //$NON-NLS-1$ //$NON-NLS-2$
		boolean modified = false;

		for (final IConfiguration config : projectConfigs) {
			// ConfigurationActive is a regular expression matched against the whole name, so ".*"
			// takes every configuration and "Debug" only the one named exactly so.
			if (Utils.isBuildType(config, buildType) && config.getName().toString().matches(ConfigurationActive)) {
				if (resource) {
					IResourceConfiguration resourceConfig = config.getResourceConfiguration(path);
					if (resourceConfig == null) {
						IFile file = projectHandle.getFile(path);
						if (file == null) {
							throw new ProcessFailureException(Messages.getString("SetMBSStringOptionValue.3") + path); //$NON-NLS-1$
						}
						// A file with no resource configuration of its own gets one created here
						// so it can carry file-level option values.
						resourceConfig = config.createResourceConfiguration(file);
					}
					for (final ITool tool : resourceConfig.getTools()) {
						// The compound |= still evaluates setOptions for each tool, so every tool
						// is written even after one has reported a change.
						modified |= setOptions(id, value, config, resourceConfig, tool);
					}
				}
				else {
					final IToolChain toolChain = config.getToolChain();
					modified |= setOptions(id, value, config, null, toolChain);
					for (final ITool tool : config.getTools()) {
						modified |= setOptions(id, value, config, null, tool);
					}
				}
			}
		}
		// Saving runs even when nothing matched; the returned flag tells the caller whether any
		// option was written.
		ManagedBuildManager.saveBuildInfo(projectHandle, true);
		return modified;
	}

	private boolean setOptions(String id, Object value, IConfiguration config, IResourceConfiguration resourceConfig, IHoldsOptions optionHolder) throws BuildException {
		boolean modified = false;
		// The lowercased id is a regular expression matched against the whole lowercased base id,
		// so a "." in an id matches any character.
		String _id = id.toLowerCase();
		for (IOption option : optionHolder.getOptions()) {
			if (option.getBaseId().toLowerCase().matches(_id) && takes(option.getValueType())) {
				Object newValue = newValue(option, value);
				// String arrays and Booleans go to their typed setters; any other value is cast to
				// String.
				if (newValue instanceof String[]) {
					if (resourceConfig != null) {
						resourceConfig.setOption(optionHolder, option, (String[]) newValue);
					} else {
						config.setOption(optionHolder, option, (String[]) newValue);
					}
				} else if (newValue instanceof Boolean) {
					if (resourceConfig != null) {
						resourceConfig.setOption(optionHolder, option, (Boolean) newValue);
					} else {
						config.setOption(optionHolder, option, (Boolean) newValue);
					}
				} else if (resourceConfig != null) {
					resourceConfig.setOption(optionHolder, option, (String) newValue);
				} else {
					config.setOption(optionHolder, option, (String) newValue);
				}
				modified = true;
			}
		}
		return modified;
	}

	/** Whether an option of this value type is written. */
	protected boolean takes(int valueType) {
		return valueType == IOption.STRING || valueType == IOption.ENUMERATED;
	}

	/** The value written into the option. */
	protected Object newValue(IOption option, Object value) {
		return value;
	}
}
