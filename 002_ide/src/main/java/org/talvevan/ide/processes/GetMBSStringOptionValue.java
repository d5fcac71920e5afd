/*
 * Looks up a single-valued string option in a CDT managed-build project, returning the last
 * non-empty value found or null. getOptionValue filters configurations by build type and name
 * regex. It visits a file's resource configuration tools, the whole configuration's tools, or the
 * tool chain and then the tools, and each later non-empty result overwrites the earlier one.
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

@SuppressWarnings("restriction")
public class GetMBSStringOptionValue
{
	public  String getOptionValue(IProject projectHandle, String ConfigurationActive, String id, String path, String buildType)
			throws BuildException, ProcessFailureException {
		final IConfiguration[] projectConfigs = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject().getConfigurations();
		// A path other than null, empty or "/" means the option is read per resource rather than
		// for the whole configuration.
		boolean resource = (path != null && !path.equals("") && !path.equals("/")) ? true : false; //$NON-NLS-1$ //$NON-NLS-2$
		String optionValue = null;

		for (final IConfiguration config : projectConfigs) {
			if (Utils.isBuildType(config, buildType) && config.getName().toString().matches(ConfigurationActive)) {
				IResourceConfiguration resourceConfig = null;
				if (resource) {
					resourceConfig = config.getResourceConfiguration(path);
					// Without a resource configuration for the path, the configuration's own tools
					// supply the value and continue skips the resource branch.
					if (resourceConfig == null) {
						IFile file = projectHandle.getFile(path);
						if (file == null) {
							throw new ProcessFailureException(Messages.getString("SetMBSStringOptionValue.3") + path); //$NON-NLS-1$
						}
						for (final ITool tool : config.getTools()) {
							final String newOptionValue = getOptionForConfig(id, config, tool.getOptions(), tool);
							// An empty string counts as no value, so it never overwrites one found
							// earlier, e.g. tools giving "O2", "" then null leave "O2".
							if( (newOptionValue != null) && (newOptionValue.length() > 0) )
							{
								optionValue = newOptionValue;
							}
						}
						continue;
					}
					for (final ITool tool : resourceConfig.getTools()) {
						final String newOptionValue = getOptionForResourceConfig(id, resourceConfig, tool.getOptions(), tool);
                        if( (newOptionValue != null) && (newOptionValue.length() > 0) )
                        {
                            optionValue = newOptionValue;
                        }
					}	
				}
				else {
					final IToolChain toolChain = config.getToolChain();
					String newOptionValue = getOptionForConfig(id, config, toolChain.getOptions(), toolChain); 
                    if( (newOptionValue != null) && (newOptionValue.length() > 0) )
                    {
                        optionValue = newOptionValue;
                    }
						
					for (final ITool tool : config.getTools()) {
						newOptionValue = getOptionForConfig(id,  config, tool.getOptions(), tool);
	                    if( (newOptionValue != null) && (newOptionValue.length() > 0) )
	                    {
	                        optionValue = newOptionValue;
	                    }						
					}						
				}
			}
		}
		return optionValue;
	}

	/**
	 * The id is lowercased and matched as a regular expression against the whole lowercased base
	 * id of each option. For string, enumerated and value type 12 options the value's toString is
	 * kept, and the last match in the array wins.
	 */
	private  String getOptionForResourceConfig(String id, IResourceConfiguration resourceConfig, IOption[] options, IHoldsOptions optionHolder) throws BuildException{
		String newValue = null;
		String _id = id.toLowerCase();
		for(IOption option : options)
		{
			String _baseId = option.getBaseId().toLowerCase();
			if ( _baseId.matches(_id) )
			{
				int optionType = option.getValueType();
                switch (optionType) {
                case IOption.STRING:
                case IOption.ENUMERATED:
                case 12:
                	  newValue = (String)option.getValue().toString();
                    break;
				}
			}
		}
		return newValue;
	}

	/**
	 * Same matching as getOptionForResourceConfig for the tool chain and tools of a whole
	 * configuration; returns null when no option of those types matches.
	 */
	private  String getOptionForConfig(String id, IConfiguration config, IOption[] options, IHoldsOptions optionHolder) throws BuildException{
		String newValue = null;
		String _id = id.toLowerCase();
		for(IOption option : options)
		{
			String _baseId = option.getBaseId().toLowerCase();
			if ( _baseId.matches(_id) )
			{
				int optionType = option.getValueType();
                switch (optionType) {
                case IOption.STRING:
                case IOption.ENUMERATED:
                case 12:
                	  newValue = (String)option.getValue().toString();
                    break;
				}
			}
		}
		return newValue;
	}

}
