/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/**
 * Declares a build configuration's id, name, tool chain and tools, artifact, pre- and post-build
 * steps, per-resource configurations and typed option setters.
 */
public interface IConfiguration {
	String getId();

	String getName();

	IToolChain getToolChain();

	ITool[] getTools();

	/** The tool that makes the build artifact (the linker). */
	ITool getTargetTool();

	boolean isSupported();

	void setArtifactName(String name);

	String getArtifactName();

	String getArtifactExtension();

	String getPrebuildStep();

	String getPreannouncebuildStep();

	String getPostbuildStep();

	String getPostannouncebuildStep();

	void setPrebuildStep(String step);

	void setPreannouncebuildStep(String announcement);

	void setPostbuildStep(String step);

	void setPostannouncebuildStep(String announcement);

	IResourceConfiguration getResourceConfiguration(String path);

	IResourceConfiguration createResourceConfiguration(IResource resource);

	IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException;
}
