/*
 * Runs the createproject application in the test's own process. run builds an IApplicationContext
 * whose only real answer is the argument array, installs the test packages, and captures
 * System.out while start runs. It then restores the stream, echoes the captured text to the real
 * output and returns it. The tests list the boards and examples, create and build a RISC-V project
 * with a configuration value, and check that an unknown board fails without creating a project.
 */
package org.talvevan.ide.tests.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.talvevan.ide.cli.CreateProjectApplication;
import org.talvevan.ide.tests.TestPackages;

/** The createproject application lists the test packages, creates a project from them headless and builds it. */
public class CreateProjectApplicationTest {

	/** Runs the application with these arguments as the launcher hands them on; gives what it printed. */
	static String run(String... args) throws Exception {
		// Only getArguments matters to the application here. The branding getters return null, and
		// applicationRunning and setResult do nothing.
		IApplicationContext context = new IApplicationContext() {
			@Override
			public Map<String, Object> getArguments() {
				// The arguments go under APPLICATION_ARGS as a String array, as the launcher
				// passes them on.
				return Map.of(APPLICATION_ARGS, args);
			}

			@Override
			public void applicationRunning() {
			}

			@Override
			public String getBrandingApplication() {
				return null;
			}

			@Override
			public String getBrandingName() {
				return null;
			}

			@Override
			public String getBrandingDescription() {
				return null;
			}

			@Override
			public String getBrandingId() {
				return null;
			}

			@Override
			public String getBrandingProperty(String key) {
				return null;
			}

			@Override
			public Bundle getBrandingBundle() {
				return null;
			}

			@Override
			public void setResult(Object result, IApplication application) {
			}
		};
		TestPackages.install();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The second argument turns on autoflush, so everything printed is in the buffer when
		// start returns. toString decodes it with the default charset.
		System.setOut(new PrintStream(printed, true));
		try {
			// start must return EXIT_OK even when the run fails; a failure is reported only in the
			// printed text, as the unknown-board test shows.
			assertEquals(IApplication.EXIT_OK, new CreateProjectApplication().start(context));
		} finally {
			// The real stream is restored in finally, so a throwing start does not leave
			// System.out redirected for later tests.
			System.setOut(out);
		}
		// The captured text is echoed so that it still appears in the test log.
		out.print(printed);
		return printed.toString();
	}

	@Test
	void listsTheBoardsThenCreatesAndBuildsTheProjectHeadless() throws Exception {
		String list = run("--list");
		assertTrue(list.contains("--board bsp-qemu-virt-rv@1.0.0") && list.contains("--board bsp-mps2-an385@1.0.0")
				&& list.contains("app-counter  versions=[1.0.0]"), list);

		// --config passes counter_limit=5, which must reach the makefile as -DCOUNTER_LIMIT=5.
		String out = run("--name", "clicount", "--board", "qemu-virt-rv", "--example", "app-counter@1.0.0", "--build",
				"--config", "counter_limit=5");
		assertTrue(out.contains("Build ok: clicount"), out);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("clicount");
		byte[] elf = Files.readAllBytes(project.getFile("Debug/clicount.elf").getLocation().toFile().toPath());
		// An ELF file starts with the byte 0x7f followed by "ELF".
		assertEquals("\u007fELF", new String(elf, 0, 4));
		// Byte 18 is the low byte of the ELF e_machine field, which comes first in a little-endian
		// file; 243 is the value assigned to RISC-V.
		assertEquals(243, elf[18] & 0xff, "a RISC-V executable");
		String makefile = Files.readString(project.getFile("Debug/makefile").getLocation().toFile().toPath());
		// The march and mabi flags come from the qemu-virt-rv board, and the define comes from the
		// --config value.
		assertTrue(makefile.contains("-march=rv32imac -mabi=ilp32") && makefile.contains("-DCOUNTER_LIMIT=5"), makefile);
	}

	@Test
	void aBoardThatIsNotInstalledEndsInTheErrorListingTheBoards() throws Exception {
		String out = run("--name", "nocount", "--board", "nosuch-board", "--example", "app-counter");
		assertTrue(out.contains("ERROR: Board 'nosuch-board' not found. Available:") && out.contains("--board bsp-mps2-an385@1.0.0")
				&& out.contains("RESULT: failed"), out);
		// The failed run must not leave a project behind.
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("nocount").exists());
	}
}
