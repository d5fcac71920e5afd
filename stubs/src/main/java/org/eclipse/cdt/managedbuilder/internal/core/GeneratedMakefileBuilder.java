/* Stand-in for the CDT managed build's project builder (org.eclipse.cdt.managedbuilder.core.genmakebuilder), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.io.IOException;
import java.util.Map;

import org.eclipse.cdt.core.CommandLauncherManager;
import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.ICommandLauncher;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Builds the default configuration of a managed project: writes its makefile, runs make in the
 * configuration's build folder through the registered command launcher, shows what make prints in
 * the project's build console and refreshes the build folder.
 */
public class GeneratedMakefileBuilder extends IncrementalProjectBuilder {

	/**
	 * Ignores kind and args, so every build regenerates the makefile, runs make all and returns no
	 * projects; CDT's builder tells full, incremental and auto builds apart.
	 */
	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		make("all", monitor);
		return null;
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		make("clean", monitor);
	}

	private void make(String goal, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null || info.getDefaultConfiguration() == null) {
			return;
		}
		GnuMakefileGenerator generator = (GnuMakefileGenerator) ManagedBuildManager
				.getBuildfileGenerator(info.getDefaultConfiguration());
		generator.initialize(project, info, monitor);
		IConsole console = CUIPlugin.getDefault().getConsoleManager().getConsole(project);
		try (ConsoleOutputStream out = console.getInfoStream(); ConsoleOutputStream err = console.getInfoStream()) {
			if (!"clean".equals(goal)) {
				generator.generateMakefiles(monitor);
			} else if (!generator.getBuildFolder().getFile("makefile").exists()) {
				return;
			}
			out.write("**** Build of configuration " + info.getDefaultConfiguration().getName() + " for project "
					+ project.getName() + " ****\nmake -j" + Runtime.getRuntime().availableProcessors() + " " + goal + "\n");
			ICommandLauncher launcher = CommandLauncherManager.getInstance().getCommandLauncher(project);
			// The -j count is always the processor count, whatever parallel setting the
			// configuration holds; CDT's builder takes it from its parallel build settings.
			launcher.execute(new Path("make"), new String[] { "-j" + Runtime.getRuntime().availableProcessors(), goal }, null,
					generator.getBuildFolder().getLocation(), monitor);
			launcher.waitAndRead(out, err, monitor);
			out.write("\nBuild Finished.\n");
		} catch (IOException | BuildException e) {
			throw new CoreException(Status.error("Build of " + project.getName() + " failed", e));
		} finally {
			generator.getBuildFolder().refreshLocal(IResource.DEPTH_INFINITE, monitor);
		}
	}
}
