/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.Arrays;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The nature of a managed build project: it gives the project the managed makefile builder, which,
 * as CDT's, builds when asked to (Project > Build, clean), not on every change of the workspace.
 */
public class ManagedCProjectNature implements IProjectNature {
	public static final String MNG_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.managedBuildNature";
	public static final String BUILDER_ID = "org.eclipse.cdt.managedbuilder.core.genmakebuilder";

	private IProject project;

	public static void addManagedNature(IProject project, IProgressMonitor monitor) throws CoreException {
		CProjectNature.addNature(project, MNG_NATURE_ID, monitor);
	}

	@Override
	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		if (Arrays.stream(commands).noneMatch(c -> BUILDER_ID.equals(c.getBuilderName()))) {
			ICommand command = description.newCommand();
			command.setBuilderName(BUILDER_ID);
			command.setBuilding(IncrementalProjectBuilder.AUTO_BUILD, false);
			commands = Arrays.copyOf(commands, commands.length + 1);
			commands[commands.length - 1] = command;
			description.setBuildSpec(commands);
			project.setDescription(description, null);
		}
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
