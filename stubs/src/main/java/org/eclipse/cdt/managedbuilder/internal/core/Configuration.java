/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IResource;

public class Configuration implements IConfiguration, IBuilder {
	final String id;
	final String name;
	ToolChain toolChain;
	ManagedProject managedProject;
	/** Artifact name and extension, build steps, target tool id and other plain attributes. */
	final Map<String, String> attributes = new LinkedHashMap<>();
	final Map<String, ResourceConfiguration> resourceConfigurations = new LinkedHashMap<>();

	Configuration(String id, String name, ToolChain toolChain) {
		this.id = id;
		this.name = name;
		this.toolChain = toolChain;
	}

	public Configuration(ManagedProject managedProject, IToolChain toolChain, String id, String name) {
		this(id, name, toolChain == null ? new ToolChain(id + ".toolchain", name) : ((ToolChain) toolChain).copy());
		this.managedProject = managedProject;
		managedProject.configurations.add(this);
	}

	Configuration copy(String newId) {
		Configuration c = new Configuration(newId, name, toolChain.copy());
		c.attributes.putAll(attributes);
		resourceConfigurations.values().forEach(r -> c.resourceConfigurations.put(r.path, r.copy()));
		return c;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IToolChain getToolChain() {
		return toolChain;
	}

	@Override
	public ITool[] getTools() {
		return toolChain.getTools();
	}

	@Override
	public ITool getTargetTool() {
		for (Tool tool : toolChain.tools) {
			if (tool.id.equals(attributes.get("targetTool"))) {
				return tool;
			}
		}
		return null;
	}

	/**
	 * Always true in this stub; CDT decides from whether the configuration's tool chain is
	 * supported.
	 */
	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public void setArtifactName(String artifactName) {
		attributes.put("artifactName", artifactName);
	}

	@Override
	public String getArtifactName() {
		return attributes.getOrDefault("artifactName", "${ProjName}");
	}

	@Override
	public String getArtifactExtension() {
		return attributes.getOrDefault("artifactExtension", "");
	}

	@Override
	public String getPrebuildStep() {
		return attributes.getOrDefault("prebuildStep", "");
	}

	@Override
	public String getPreannouncebuildStep() {
		return attributes.getOrDefault("preannouncebuildStep", "");
	}

	@Override
	public String getPostbuildStep() {
		return attributes.getOrDefault("postbuildStep", "");
	}

	@Override
	public String getPostannouncebuildStep() {
		return attributes.getOrDefault("postannouncebuildStep", "");
	}

	@Override
	public void setPrebuildStep(String step) {
		attributes.put("prebuildStep", step);
	}

	@Override
	public void setPostbuildStep(String step) {
		attributes.put("postbuildStep", step);
	}

	@Override
	public void setPreannouncebuildStep(String announcement) {
		attributes.put("preannouncebuildStep", announcement);
	}

	@Override
	public void setPostannouncebuildStep(String announcement) {
		attributes.put("postannouncebuildStep", announcement);
	}

	@Override
	public IResourceConfiguration getResourceConfiguration(String path) {
		return resourceConfigurations.get(path);
	}

	@Override
	public IResourceConfiguration createResourceConfiguration(IResource resource) {
		String path = resource.getProjectRelativePath().toString();
		ResourceConfiguration r = new ResourceConfiguration(path);
		toolChain.tools.forEach(tool -> r.tools.add(tool.copy()));
		resourceConfigurations.put(path, r);
		return r;
	}

	static IOption set(IOption option, Object value) throws BuildException {
		if (!(option instanceof Option)) {
			throw new BuildException("no such option");
		}
		((Option) option).set(value);
		return option;
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException {
		return set(option, value);
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException {
		return set(option, value);
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException {
		return set(option, value);
	}

	/** The configuration's data as the CDT project description holds it. */
	public CConfigurationData getConfigurationData() {
		// Builds a new object holding only the id and name on every call, where CDT hands back the
		// one data object the configuration keeps.
		return new CConfigurationData(id, name);
	}

	/** The configuration is its own builder here: it only records whether managed build is on. */
	public IBuilder getEditableBuilder() {
		return this;
	}

	@Override
	public void setManagedBuildOn(boolean on) {
		attributes.put("managedBuildOn", String.valueOf(on));
	}

	public void setParallelDef(boolean parallel) {
		attributes.put("parallelBuildOn", String.valueOf(parallel));
	}
}
