/*
 * Tests the flash checksum end to end on a RISC-V program compiled for each test: after a project
 * build, from the property page with its Preview, and from the command-line application. buildElf,
 * symbol and flash call the cross toolchain. checksumAndSlot computes the expected CRC-32 on its
 * own with java.util.zip.CRC32 and reads what the slot holds, so every test compares the tool's
 * work with this reference. console polls the build console, button and click drive SWT widgets,
 * and application starts the registered application with its output captured.
 */
package org.talvevan.ide.tests.flashchecksum;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.CRC32;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;
import org.talvevan.ide.flashchecksum.ChecksumSettings;
import org.talvevan.ide.tests.binaryanalyzer.BinaryAnalyzerTest;

/**
 * The flash checksum after a build, on the property page with Preview and from the command-line application, on the test program
 * flashchecksum/app.c built by Debian's RISC-V toolchain (its __checksum slot lies in flash).
 */
public class FlashChecksumTest {

	/**
	 * Prefix of the cross toolchain's executables; gcc, nm and objcopy are appended to it.
	 */
	private static final String BIN = "/usr/bin/riscv64-unknown-elf-";

	/** Builds the test program into the folder as app.elf. */
	static File buildElf(File folder) throws Exception {
		// The source is copied out of the test bundle over any older copy, so each build starts
		// from the same app.c.
		folder.mkdirs();
		File source = new File(folder, "app.c");
		try (InputStream in = FrameworkUtil.getBundle(FlashChecksumTest.class).getEntry("flashchecksum/app.c").openStream()) {
			Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		File elf = new File(folder, "app.elf");
		// Compiled for RV32IMAC with the ilp32 ABI, picolibc and -Os; the ELF is written anew each
		// time, so an ELF patched earlier is replaced.
		BinaryAnalyzerTest.run(BIN + "gcc", "-march=rv32imac", "-mabi=ilp32", "--specs=picolibc.specs", "-Os", "-o", elf.getPath(), source.getPath());
		return elf;
	}

	static long symbol(File elf, String name) throws Exception {
		// Each nm line holds an address, a type letter and a name; the line whose last field is
		// the name gives the address, parsed as unsigned hex. A missing symbol fails the test
		// instead of returning a value.
		for (String line : BinaryAnalyzerTest.run(BIN + "nm", elf.getPath()).split("\n")) {
			String[] fields = line.trim().split(" ");
			if (fields[fields.length - 1].equals(name)) {
				return Long.parseUnsignedLong(fields[0], 16);
			}
		}
		throw new AssertionError("no symbol " + name);
	}

	/** The flash bytes of the ELF (its code sections, gaps filled with 0xFF), as objcopy gives them. */
	static byte[] flash(File elf) throws Exception {
		File bin = File.createTempFile("flash", ".bin");
		// Only .init and .text are taken, with the gaps between them filled with 0xff; the
		// temporary file is removed once it has been read.
		BinaryAnalyzerTest.run(BIN + "objcopy", "-O", "binary", "-j", ".init", "-j", ".text", "--gap-fill", "0xff", elf.getPath(), bin.getPath());
		byte[] flash = Files.readAllBytes(bin.toPath());
		bin.delete();
		return flash;
	}

	private static long crc32(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	private static long littleEndian(byte[] data, int offset) {
		// Four bytes from the offset, least significant first: 0x78 0x56 0x34 0x12 gives
		// 0x12345678.
		return (data[offset] & 0xFFL) | (data[offset + 1] & 0xFFL) << 8 | (data[offset + 2] & 0xFFL) << 16
				| (data[offset + 3] & 0xFFL) << 24;
	}

	/** What the checksum of the ELF's flash is (CRC-32, the 4-byte slot read as the fill byte), and what its slot holds. */
	static long[] checksumAndSlot(File elf) throws Exception {
		byte[] flash = flash(elf);
		// The slot's offset in the flash bytes is its distance from _start, which holds as long as
		// the flash bytes begin at _start, as the reported ranges do.
		int slot = (int) (symbol(elf, "__checksum") - symbol(elf, "_start"));
		long held = littleEndian(flash, slot);
		// The slot is read before it is overwritten; the CRC is then taken with its four bytes as
		// 0xFF, so a filled slot and an empty one give the same expected value.
		Arrays.fill(flash, slot, slot + 4, (byte) 0xFF);
		return new long[] { crc32(flash), held };
	}

	private static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// create fails if a project of that name already exists, so each test uses its own name.
		project.create(null);
		project.open(null);
		return project;
	}

	/** The text of the project's build console, once it shows the expected text (or after 10 s). */
	private static String console(IProject project, String expected) {
		String text = "";
		// Polls until the text appears or 10 s pass, rereading the console named after the
		// project; it returns what it last read, possibly empty, and the caller's assertion shows
		// it.
		for (long end = System.currentTimeMillis() + 10000; !text.contains(expected) && System.currentTimeMillis() < end;) {
			for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
				if (console.getName().equals("CDT Build Console [" + project.getName() + "]")) {
					text = ((MessageConsole) console).getDocument().get();
				}
			}
			// When no event is pending, a 50 ms timer wakes the sleeping display so the loop
			// checks the time and the console again.
			if (!Display.getCurrent().readAndDispatch()) {
				Display.getCurrent().timerExec(50, () -> { });
				Display.getCurrent().sleep();
			}
		}
		return text;
	}

	@Test
	void aBuildFillsTheChecksumSlotOfTheElfAndThePostBuildStepReportsOnTheBuildConsole() throws Exception {
		IProject project = project("checksumBuild");
		ChecksumSettings settings = new ChecksumSettings(project);
		// a new project: filling on (the checksum is nested under it), the checksum off until the user turns it on
		assertTrue(settings.isFillEnabled());
		assertTrue(settings.isResultInFullSize());
		assertFalse(settings.isEnabled());
		// The enabled setting is saved before the build, which is what makes the post-build step
		// patch the ELF.
		settings.setEnabled(true);
		settings.save();

		// the toolchain links Debug/app.elf, the workspace sees it and the build ends
		File elf = buildElf(new File(project.getLocation().toFile(), "Debug"));
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);

		long[] checksum = checksumAndSlot(elf);
		// The patched slot must equal the reference CRC, which was computed with the slot as 0xFF.
		assertEquals(checksum[0], checksum[1], "the slot holds the CRC-32 of the flash");
		// nm gives the address of __checksum_value, which here must equal the CRC itself.
		assertEquals(checksum[0], symbol(elf, "__checksum_value"), "and a debug symbol its value");
		String text = console(project, "CRC32 =");
		assertTrue(text.contains("[Flash Checksum] VERIFY OK /checksumBuild/Debug/app.elf"), text);
		// The reported range runs from _start to _start plus the flash length minus one, and the
		// CRC is printed as eight hex digits.
		assertTrue(text.contains(String.format("[Flash Checksum] app.elf: range 0x%X-0x%X, CRC32 = 0x%08X",
				symbol(elf, "_start"), symbol(elf, "_start") + flash(elf).length - 1, checksum[0])), text);
		assertTrue(text.contains(String.format("written at 0x%X", symbol(elf, "__checksum"))), text);
	}

	private static Button button(Composite parent, String text) {
		// The first button with exactly that text; get fails the test when there is none.
		return BinaryAnalyzerTest.find(parent, Button.class, new ArrayList<>()).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	private static void click(Button button) {
		// notifyListeners alone leaves a check box's state as it is, so the selection is flipped
		// first, as a user's click would.
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void thePropertyPageSavesTheSettingsAndItsPreviewReportsTheChecksumWithoutWriting() throws Exception {
		IProject project = project("checksumPage");
		File elf = buildElf(new File(project.getLocation().toFile(), "Debug"));
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell, project,
				"org.talvevan.ide.flashchecksum.FlashChecksumPropertyPage", null, null);
		// Without blocking, open returns at once and the test drives the page on the same thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Composite page = (Composite) ((PreferencePage) dialog.getSelectedPage()).getControl();
		assertTrue(button(page, "Fill unused code memory").getSelection());
		Button preview = button(page, "Preview (dry run, no write)");
		// Until Generate checksum is checked, Preview and every combo are disabled; clicking it
		// enables Preview.
		assertFalse(preview.getEnabled(), "no checksum is generated yet");
		assertTrue(BinaryAnalyzerTest.find(page, Combo.class, new ArrayList<>()).stream().noneMatch(Combo::getEnabled));
		click(button(page, "Generate checksum"));
		assertTrue(preview.getEnabled());

		// Preview opens its report in a dialog, which is read and closed
		StringBuilder report = new StringBuilder();
		Display display = Display.getCurrent();
		// The preview dialog opens during click(preview), so this timer, armed first, polls every
		// 100 ms for its shell, gathers its labels' text in order and closes it.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell open : display.getShells()) {
					if (open.getText().equals("Flash Checksum Preview")) {
						BinaryAnalyzerTest.find(open, Label.class, new ArrayList<>()).forEach(l -> report.append(l.getText()));
						open.close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		click(preview);
		// Computed after the preview, so the held value is the slot as the dry run left it.
		long[] checksum = checksumAndSlot(elf);
		assertTrue(report.toString().contains(String.format("PREVIEW app.elf: range 0x%X-", symbol(elf, "_start"))), report.toString());
		assertTrue(report.toString().contains(String.format("CRC32 = 0x%08X", checksum[0])), report.toString());
		assertEquals(0, checksum[1], "a dry run leaves the slot empty");

		// The dialog's OK button is found by its OK_ID data, not by its text; pressing it saves
		// the page, and a fresh ChecksumSettings then reads the stored values.
		click(BinaryAnalyzerTest.find(dialog.getShell(), Button.class, new ArrayList<>()).stream()
				.filter(b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())).findFirst().get());
		ChecksumSettings saved = new ChecksumSettings(project);
		assertTrue(saved.isEnabled() && saved.isFillEnabled());
		assertEquals("0xFF", saved.getFillPattern());
		assertEquals("__checksum", saved.getChecksumSymbol());
	}

	/** Runs the registered application org.talvevan.ide.flashchecksum with the arguments; gives its exit value. */
	private static int application(StringBuilder output, String... args) throws Exception {
		// The application class comes from the first configuration element of the extension and
		// its first run child.
		IApplication application = (IApplication) Platform.getExtensionRegistry()
				.getExtension("org.eclipse.core.runtime.applications", "org.talvevan.ide.flashchecksum").getConfigurationElements()[0]
				.getChildren("run")[0].createExecutableExtension("class");
		// The proxy answers getArguments with the arguments under APPLICATION_ARGS; every other
		// method returns null.
		IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(FlashChecksumTest.class.getClassLoader(),
				new Class<?>[] { IApplicationContext.class },
				(proxy, method, arguments) -> method.getName().equals("getArguments") ? Map.of(IApplicationContext.APPLICATION_ARGS, args) : null);
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Both streams go to one buffer, so output and errors keep their print order; the buffer
		// is added to output even when start throws.
		System.setOut(new PrintStream(printed, true));
		System.setErr(System.out);
		try {
			Object exit = application.start(context);
			// EXIT_OK becomes 0; any other result is read as an Integer exit code.
			return exit == IApplication.EXIT_OK ? 0 : (Integer) exit;
		} finally {
			System.setOut(out);
			System.setErr(err);
			output.append(printed);
		}
	}

	@Test
	void theApplicationPatchesAnElfAHexAndABinAndRefusesAnUnknownAlgorithm() throws Exception {
		File folder = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "checksumCli");
		File elf = buildElf(folder);
		File hex = new File(folder, "app.hex");
		File bin = new File(folder, "image.bin");
		BinaryAnalyzerTest.run(BIN + "objcopy", "-O", "ihex", elf.getPath(), hex.getPath());
		BinaryAnalyzerTest.run(BIN + "objcopy", "-O", "binary", elf.getPath(), bin.getPath());
		byte[] image = Files.readAllBytes(bin.toPath());
		StringBuilder output = new StringBuilder();

		// output is not cleared between these runs, so a failure message shows every run so far.
		assertEquals(0, application(output, elf.getPath(), "--checksum", "__checksum:4,crc32"), output.toString());
		long[] checksum = checksumAndSlot(elf);
		// The ELF's slot now holds the reference CRC.
		assertEquals(checksum[0], checksum[1]);
		// the HEX finds the slot in the ELF beside it and gets the same flash content
		assertEquals(0, application(output, hex.getPath(), "--checksum", "__checksum:4,crc32"), output.toString());
		File fromHex = new File(folder, "hex.bin");
		// The patched HEX, turned back into binary with the same gap fill, must match the ELF's
		// flash bytes, slot included, so the HEX received the same value.
		BinaryAnalyzerTest.run(BIN + "objcopy", "-I", "ihex", "-O", "binary", "--gap-fill", "0xff", hex.getPath(), fromHex.getPath());
		assertArrayEquals(flash(elf), Files.readAllBytes(fromHex.toPath()));
		// a flat image gets the checksum of the --fill range appended
		String range = String.format("0xFF;0x0:0x%X", image.length - 1);
		assertEquals(0, application(output, bin.getPath(), "--checksum", "__checksum:4,crc32", "--fill", range), output.toString());
		byte[] patched = Files.readAllBytes(bin.toPath());
		// The image bytes are unchanged, and the CRC-32 of all of them follows in four
		// little-endian bytes past the old end.
		assertArrayEquals(image, Arrays.copyOf(patched, image.length));
		assertEquals(crc32(image), littleEndian(patched, image.length));
		assertEquals(image.length + 4, patched.length);

		// Cleared so that the error line is the only output compared.
		output.setLength(0);
		assertEquals(1, application(output, bin.getPath(), "--checksum", "__checksum:4,crc33"));
		assertEquals("error: unknown algorithm 'crc33'", output.toString().trim());
	}
}
