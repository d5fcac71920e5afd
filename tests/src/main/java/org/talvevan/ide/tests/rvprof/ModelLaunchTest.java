package org.talvevan.ide.tests.rvprof;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IOConsole;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;
import org.talvevan.ide.cli.ProjectCreator;
import org.talvevan.ide.tests.TestPackages;
import org.talvevan.ide.tests.binaryanalyzer.BinaryAnalyzerTest;
import org.talvevan.ide.tools.model.Configuration;
import org.talvevan.ide.wizard.internal.launch.ProjectLaunch;

/**
 * A model launch configuration, as the project wizard writes it, runs the test program
 * data/riscv/profile.c on the simulator model (the stand-in over QEMU) and shows the model's output
 * in a console; a missing model executable stops the launch.
 */
public class ModelLaunchTest {

	/** The folder of the stand-in programs in the IDE's folder. */
	static final File TOOLS = new File(Platform.getInstallLocation().getURL().getPath(), "tools");

	/** A RISC-V project made from the packages, with the test program built into Debug/NAME.elf . */
	static IProject profiledProject(String name) throws Exception {
		TestPackages.install();
		IProject project = ProjectCreator.create(name, "qemu-virt-rv", "app-counter", null, null);
		File debug = new File(project.getLocation().toFile(), "Debug");
		debug.mkdirs();
		File source = new File(debug, "profile.c");
		try (InputStream in = FrameworkUtil.getBundle(ModelLaunchTest.class).getEntry("data/riscv/profile.c").openStream()) {
			Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		BinaryAnalyzerTest.run("/usr/bin/riscv64-unknown-elf-gcc", "-march=rv32imac", "-mabi=ilp32", "-g", "-O0", "--specs=picolibc.specs",
				"--oslib=semihost", "-Wl,--defsym=__flash=0x80000000,--defsym=__flash_size=0x100000,--defsym=__ram=0x80100000,--defsym=__ram_size=0x100000",
				"-o", new File(debug, name + ".elf").getPath(), source.getPath());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	/** The configuration of the project's launch file NAME_debug_TYPE.launch that the wizard's code writes for these settings. */
	static ILaunchConfiguration writeLaunch(IProject project, String type, Map<String, String> settings) throws Exception {
		Map<String, String> config = new HashMap<>(settings);
		config.put("type", type);
		ProjectLaunch.createLaunch(project, new HashMap<>(Map.of(type, config)));
		return DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfiguration(project.getFile(project.getName() + "_debug_" + type + ".launch"));
	}

	/** Runs the configuration as the platform's launch job does, off the UI thread, while the UI runs. */
	static ILaunch launch(ILaunchConfiguration configuration) throws Exception {
		CompletableFuture<ILaunch> launch = CompletableFuture.supplyAsync(() -> {
			try {
				return configuration.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
			} catch (CoreException e) {
				throw new CompletionException(e);
			}
		});
		while (!launch.isDone()) {
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		try {
			return launch.get();
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		}
	}

	/** The text of the console of the launch's process NAME, once it holds the expected text. */
	static String console(ILaunch launch, String name, String expected) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		String text = "";
		while (!text.contains(expected) && System.currentTimeMillis() < end) {
			for (var process : launch.getProcesses()) {
				IOConsole console = Configuration.getConsole(process);
				if (process.getLabel().equals(name) && console != null) {
					text = console.getDocument().get();
				}
			}
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		return text;
	}

	@Test
	void modelLaunchRunsTheProgramOnTheSimulatorAndShowsItsOutput() throws Exception {
		IProject project = profiledProject("modelrun");
		ILaunchConfiguration configuration = writeLaunch(project, "model",
				Map.of("ncycm_path", new File(TOOLS, "nucleimodel/nucleimodel").getPath(), "ncycm_timeout", "2"));
		ILaunch launch = launch(configuration);
		try {
			String text = console(launch, "nucleimodel", "squares(1000) = 332833500");
			assertTrue(text.contains("Nuclei Model (stand-in): running " + project.getLocation() + "/Debug/modelrun.elf")
					&& text.contains("fib(15) = 610") && text.contains("squares(1000) = 332833500"), text);
			// the model's instruction trace, at the path the wizard gave the configuration
			assertTrue(project.getFile("Debug/modelrun.rvtrace").exists());
			assertTrue(Files.readAllLines(project.getFile("Debug/modelrun.rvtrace").getLocation().toFile().toPath()).size() > 10000);
			// the launch ended with the model, within its execution time
			assertTrue(launch.isTerminated());
			assertFalse(console(launch, "nucleimodel", "timeout").contains("timeout"), "no timeout reported");
		} finally {
			launch.terminate();
		}
	}

	@Test
	void aMissingModelExecutableStopsTheLaunch() throws Exception {
		IProject project = profiledProject("modelmissing");
		ILaunchConfiguration configuration = writeLaunch(project, "model", Map.of("ncycm_path", "/no/such/nucleimodel"));
		CoreException e = assertThrows(CoreException.class, () -> launch(configuration));
		assertEquals("Error in services launch sequence", e.getStatus().getMessage());
		assertEquals("Could not start Nuclei Model server.", e.getStatus().getException().getMessage());
		assertTrue(e.getStatus().getException().getCause().getMessage().contains("/no/such/nucleimodel"));
	}
}
