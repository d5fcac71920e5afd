/* Stand-in for the CDT managed build's makefile generator (org.eclipse.cdt.managedbuilder.makegen.gnu), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.makegen.gnu;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Writes the makefile of a managed project's configuration into the configuration's build folder
 * (named after it): one rule per C, C++ and assembler source of the project, one link rule for the
 * artifact, and the flash image, listing and size steps the tool chain's options turn on. Every
 * flag comes from the configuration's stored options: the tool chain's target, optimization,
 * debugging and other options go to every tool, each tool's own options (defines, include paths,
 * linker scripts, libraries, other flags) to that tool, each as its option's command followed by
 * its value. A RISC-V tool chain's ISA and ABI options make -march and -mabi.
 */
public class GnuMakefileGenerator implements IManagedBuilderMakefileGenerator {
	private static final List<String> C = List.of("c");
	private static final List<String> CPP = List.of("cpp", "cc", "cxx", "c++");
	private static final List<String> ASM = List.of("S", "s", "asm");

	private IProject project;
	private IConfiguration configuration;
	private String prefix;

	public void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor) {
		this.project = project;
		this.configuration = info.getDefaultConfiguration();
	}

	/** The folder the makefile is written to and make runs in. */
	public IFolder getBuildFolder() {
		return project.getFolder(configuration.getName());
	}

	/**
	 * Writes one makefile holding every rule, rewritten whole on each call; CDT's generator also
	 * writes sources.mk, objects.mk and a subdir.mk per source folder, and forms each command from
	 * the tool's own command and command-line pattern.
	 */
	public void generateMakefiles(IProgressMonitor monitor) throws CoreException, BuildException {
		IToolChain toolChain = configuration.getToolChain();
		for (IOption option : toolChain.getOptions()) {
			if (option.getBaseId().endsWith(".command.prefix")) {
				prefix = option.getBaseId().substring(0, option.getBaseId().length() - "command.prefix".length());
			}
		}
		List<IResource> sources = new ArrayList<>();
		collectSources(project, sources);
		String common = commonFlags(toolChain);
		ITool assembler = tool("assembler");
		ITool cCompiler = tool("c.compiler");
		ITool cppCompiler = tool("cpp.compiler");
		// a C++ project links with the C++ linker's options; the C++ driver only when it has C++ sources
		ITool linker = tool(project.hasNature("org.eclipse.cdt.core.ccnature") ? "cpp.linker" : "c.linker");
		String cc = command("c");
		String cxx = command("cpp");
		boolean hasCpp = false;

		StringBuilder rules = new StringBuilder();
		List<String> objects = new ArrayList<>();
		for (IResource source : sources) {
			String path = source.getProjectRelativePath().toString();
			String extension = source.getFileExtension();
			String object = path.substring(0, path.length() - extension.length()) + "o";
			objects.add(object);
			String line;
			if (ASM.contains(extension)) {
				// Assembler sources go through the C command taken from the tool chain's command
				// options, with -x assembler-with-cpp, and the assembler tool lends only its
				// flags; CDT runs each tool's own command.
				line = cc + " " + common + toolFlags(assembler) + " -x assembler-with-cpp";
			} else if (CPP.contains(extension)) {
				hasCpp = true;
				line = cxx + " " + common + toolFlags(cppCompiler);
			} else {
				line = cc + " " + common + toolFlags(cCompiler);
			}
			rules.append(object).append(": ../").append(path).append("\n")
					.append("\t@echo 'Building file: $<'\n\t@mkdir -p $(@D)\n\t")
					.append(line).append(" -c -MMD -MP -MF\"$(@:%.o=%.d)\" -MT\"$@\" -o \"$@\" \"$<\"\n")
					.append("\t@echo 'Finished building: $<'\n\n");
		}

		String artifact = resolve(configuration.getArtifactName());
		String elf = artifact + (configuration.getArtifactExtension().isEmpty() ? "" : "." + configuration.getArtifactExtension());
		List<String> targets = new ArrayList<>(List.of(elf));
		StringBuilder make = new StringBuilder("# Makefile of ").append(project.getName()).append(" (")
				.append(configuration.getName()).append("), written by the managed build from the project's build settings.\n\n")
				.append("OBJS :=").append(objects.isEmpty() ? "" : " \\\n\t" + String.join(" \\\n\t", objects)).append("\n\n");
		StringBuilder extra = new StringBuilder();
		if (isSet(toolChain, "addtools.createflash")) {
			targets.add(artifact + ".hex");
			extra.append(artifact).append(".hex: ").append(elf).append("\n\t")
					.append(command("objcopy")).append(toolFlags(tool("createflash"))).append(" -O ihex \"$<\" \"$@\"\n\n");
		}
		if (isSet(toolChain, "addtools.createlisting")) {
			targets.add(artifact + ".lst");
			extra.append(artifact).append(".lst: ").append(elf).append("\n\t")
					.append(command("objdump")).append(toolFlags(tool("createlisting")))
					.append(" --source --all-headers --demangle --line-numbers --wide \"$<\" > \"$@\"\n\n");
		}
		String all = "all: " + (configuration.getPrebuildStep().isEmpty() ? "" : "pre-build ") + String.join(" ", targets) + "\n";
		if (isSet(toolChain, "addtools.printsize")) {
			all += "\t" + command("size") + toolFlags(tool("printsize")) + " --format=berkeley \"" + elf + "\"\n";
		}
		all += step(configuration.getPostannouncebuildStep(), configuration.getPostbuildStep());
		make.append(all).append("\n");
		if (!configuration.getPrebuildStep().isEmpty()) {
			make.append("pre-build:\n").append(step(configuration.getPreannouncebuildStep(), configuration.getPrebuildStep()))
					.append("\n$(OBJS): | pre-build\n\n");
		}
		make.append(rules)
				.append(elf).append(": $(OBJS)\n\t@echo 'Building target: $@'\n\t")
				.append(hasCpp ? cxx : cc).append(" ").append(common).append(toolFlags(linker))
				.append(" -o \"$@\" $(OBJS)").append(libraries(linker)).append("\n\t@echo 'Finished building target: $@'\n\n")
				.append(extra)
				.append("clean:\n\t-rm -f $(OBJS) $(OBJS:.o=.d) ").append(String.join(" ", targets)).append("\n\n")
				.append("-include $(OBJS:.o=.d)\n\n.PHONY: all clean pre-build\n");

		IFolder folder = getBuildFolder();
		if (!folder.exists()) {
			folder.create(true, true, monitor);
		}
		IFile makefile = folder.getFile("makefile");
		ByteArrayInputStream in = new ByteArrayInputStream(make.toString().getBytes(StandardCharsets.UTF_8));
		if (makefile.exists()) {
			makefile.setContents(in, true, false, monitor);
		} else {
			makefile.create(in, true, monitor);
		}
	}

	/** The project's sources, outside the build folders of its configurations. */
	private void collectSources(IContainer container, List<IResource> sources) throws CoreException {
		// Every file with a C, C++ or assembler extension counts as a source unless its name or a
		// folder above it starts with a dot or it lies in a top-level folder named like a
		// configuration; CDT takes sources from the configuration's source entries and their
		// exclusions.
		for (IResource member : container.members()) {
			if (member.getName().startsWith(".")) {
				continue;
			}
			if (member instanceof IContainer) {
				if (!(container instanceof IProject && isBuildFolder(member.getName()))) {
					collectSources((IContainer) member, sources);
				}
			} else {
				String extension = member.getFileExtension();
				if (extension != null && (C.contains(extension) || CPP.contains(extension) || ASM.contains(extension))) {
					sources.add(member);
				}
			}
		}
	}

	private boolean isBuildFolder(String name) {
		return Arrays.stream(ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations())
				.anyMatch(c -> c.getName().equals(name));
	}

	private ITool tool(String suffix) {
		for (ITool tool : configuration.getTools()) {
			if (tool.getId().endsWith(".tool." + suffix)) {
				return tool;
			}
		}
		return null;
	}

	/** The tool chain's prefix and the named command, e.g. riscv64-unknown-elf-gcc. */
	private String command(String name) throws BuildException {
		return resolve(option(configuration.getToolChain(), "command.prefix") + option(configuration.getToolChain(), "command." + name));
	}

	private String option(IToolChain toolChain, String suffix) throws BuildException {
		IOption option = toolChain.getOption(prefix + suffix);
		return option == null ? "" : option.getStringValue();
	}

	private boolean isSet(IToolChain toolChain, String suffix) throws BuildException {
		IOption option = toolChain.getOption(prefix + suffix);
		return option != null && option.getBooleanValue();
	}

	/** The tool chain's flags, for every tool. */
	private String commonFlags(IToolChain toolChain) throws BuildException {
		StringBuilder flags = new StringBuilder();
		// This generator builds -march and -mabi itself from the ISA and ABI options, where CDT's
		// generic generator only joins each option's own command; for example a base whose command
		// is rv32i, with multiply, atomic and compressed on and empty fp and extension values,
		// gives -march=rv32imac.
		IOption base = toolChain.getOption(prefix + "target.isa.base");
		if (base != null) {
			flags.append("-march=").append(enumCommand(base))
					.append(isSet(toolChain, "target.isa.multiply") ? "m" : "")
					.append(isSet(toolChain, "target.isa.atomic") ? "a" : "")
					.append(enumCommand(toolChain.getOption(prefix + "target.isa.fp")))
					.append(isSet(toolChain, "target.isa.compressed") ? "c" : "")
					.append(option(toolChain, "target.isa.extensions").trim())
					.append(" -mabi=").append(enumCommand(toolChain.getOption(prefix + "target.abi.integer")))
					.append(enumCommand(toolChain.getOption(prefix + "target.abi.fp")));
		}
		for (IOption option : toolChain.getOptions()) {
			String id = option.getBaseId();
			if (id.contains(".command.") || id.contains(".toolchain.") || id.contains(".addtools.")
					|| id.contains(".target.isa.") || id.contains(".target.abi.")) {
				continue;
			}
			flags.append(flags(option));
		}
		return flags.toString().trim();
	}

	/** A tool's own flags, its libraries aside. */
	private String toolFlags(ITool tool) throws BuildException {
		StringBuilder flags = new StringBuilder();
		if (tool != null) {
			for (IOption option : tool.getOptions()) {
				if (option.getValueType() != IOption.LIBRARIES && !option.getBaseId().endsWith(".grouplibs")) {
					flags.append(flags(option));
				}
			}
		}
		return flags.toString();
	}

	/** The linker's libraries, after the objects; in one group when the linker groups them. */
	private String libraries(ITool linker) throws BuildException {
		String libraries = "";
		boolean group = false;
		for (IOption option : linker.getOptions()) {
			if (option.getValueType() == IOption.LIBRARIES) {
				libraries += flags(option);
			} else if (option.getBaseId().endsWith(".grouplibs")) {
				group = option.getBooleanValue();
			}
		}
		return group && !libraries.isEmpty() ? " -Wl,--start-group" + libraries + " -Wl,--end-group" : libraries;
	}

	/** An option's part of a command line, each part led by a space. */
	@SuppressWarnings("unchecked")
	private String flags(IOption option) throws BuildException {
		String command = option.getCommand() == null ? "" : option.getCommand();
		switch (option.getValueType()) {
		case IOption.BOOLEAN:
			return option.getBooleanValue() && !command.isEmpty() ? " " + command : "";
		case IOption.ENUMERATED:
			String selected = enumCommand(option);
			return selected.isEmpty() ? "" : " " + selected;
		case IOption.STRING:
			String value = option.getStringValue().trim();
			return value.isEmpty() ? "" : " " + command + resolve(value);
		default:
			StringBuilder flags = new StringBuilder();
			Object values = option.getValue();
			for (String v : values instanceof String[] ? Arrays.asList((String[]) values) : (List<String>) values) {
				if (!v.isBlank()) {
					flags.append(" ").append(command).append(resolve(v.trim()));
				}
			}
			return flags.toString();
		}
	}

	private static String enumCommand(IOption option) throws BuildException {
		if (option == null || option.getSelectedEnum() == null) {
			return "";
		}
		String command = option.getCommand(option.getSelectedEnum());
		return command == null ? "" : command;
	}

	private String step(String announcement, String command) {
		return (announcement.isEmpty() ? "" : "\t@echo '" + resolve(announcement) + "'\n")
				+ (command.isEmpty() ? "" : "\t" + resolve(command) + "\n");
	}

	/** Expands the build macros ${ProjName} and ${ConfigName}, then the workspace's string variables. */
	private String resolve(String text) {
		// Only these two build macros are replaced by name; CDT's generator expands its whole set
		// of build macros.
		text = text.replace("${ProjName}", project.getName()).replace("${ConfigName}", configuration.getName());
		try {
			return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(text, false);
		} catch (CoreException e) {
			return text;
		}
	}
}
