/*
 * Reads a boolean option from a CDT managed-build project and returns true if it is true in any
 * holder it is looked up in. getOptionValue picks configurations by build type and by a name
 * regex, then chooses the option holders: a file's resource configuration tools, the
 * configuration's tools, or its tool chain plus tools. It ORs together what the helpers report for
 * each holder.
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

@SuppressWarnings({"restriction", "unused"})
public class GetMBSBooleanOptionValue
{
	public  boolean getOptionValue(IProject projectHandle, String ConfigurationActive, String id, String path, String buildType)
			throws BuildException, ProcessFailureException {
		final IConfiguration[] projectConfigs = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject().getConfigurations();
		boolean resource = (path != null && !path.equals("") && !path.equals("/")) ? true : false; //$NON-NLS-1$ //$NON-NLS-2$
		boolean optionValue = false;

		for (final IConfiguration config : projectConfigs) {
				// ConfigurationActive is a regular expression matched against the whole
				// configuration name, so ".*" keeps every configuration that passes the build type
				// check.
				if (Utils.isBuildType(config, buildType) && config.getName().toString().matches(ConfigurationActive)) {
					IResourceConfiguration resourceConfig = null;
					if (resource) {
						resourceConfig = config.getResourceConfiguration(path);
						// With no resource configuration for the path, the configuration's tools
						// are read instead and continue skips the resource-level lookup.
						if (resourceConfig == null) {
							IFile file = projectHandle.getFile(path);
							if (file == null) {
								throw new ProcessFailureException(Messages.getString("SetMBSBooleanOptionValue.3") + path); //$NON-NLS-1$
							}
							for (final ITool tool : config.getTools()) {
								optionValue |= getOptionForConfig(id, config, tool.getOptions(), tool);
							}
							continue;
						}
						for (final ITool tool : resourceConfig.getTools()) {
							optionValue |= getOptionForResourceConfig(id, resourceConfig, tool.getOptions(), tool);
						}
					}
					else {
						final IToolChain toolChain = config.getToolChain();
						optionValue |= getOptionForConfig(id, config, toolChain.getOptions(), toolChain); 
						for (final ITool tool : config.getTools()) {
							optionValue |= getOptionForConfig(id,  config, tool.getOptions(), tool); 
						}
					}
				}
		}
		return optionValue;
	}

	// Both the id and each base id are lowercased and the id is matched as a regular expression
	// over the whole base id, e.g. "Foo.Bar" becomes "foo.bar" and matches "FOO-BAR" since "."
	// matches any character. Non-boolean options are ignored, and the last matching boolean option
	// in the array decides the result.
	private  boolean getOptionForResourceConfig(String id, IResourceConfiguration resourceConfig, IOption[] options, IHoldsOptions optionHolder) throws BuildException{
		boolean newValue = false;
		String _id = id.toLowerCase();
		for(IOption option : options)
		{
			String _baseId = option.getBaseId().toLowerCase();
			if ( _baseId.matches(_id) )
			{
				if( ( option.getValueType() == IOption.BOOLEAN ) //the option's value is of the boolean type
						) {
					newValue = Boolean.parseBoolean(option.getValue().toString()) ;
				}
				
				
			}
		}

		return newValue;
	}

	// Same rules as getOptionForResourceConfig, applied to tool-chain and tool options of a whole
	// configuration; returns false when nothing matches.
	private  boolean getOptionForConfig(String id, IConfiguration config, IOption[] options, IHoldsOptions optionHolder) throws BuildException{
		boolean newValue = false;
		String _id = id.toLowerCase();
		for(IOption option : options)
		{
			String _baseId = option.getBaseId().toLowerCase();
			if ( _baseId.matches(_id) )
			{
				if( ( option.getValueType() == IOption.BOOLEAN ) //the option's value is of the boolean type
						) {
					newValue = Boolean.parseBoolean(option.getValue().toString()) ;
				}				
			}
		}
		return newValue;
	}

}
