/*
 * Drives the RISC-V reference view through its SWT widgets and checks the instruction search, the
 * opcode lookup, the CSR field breakdown, the batch decoder, the decode command on an editor
 * selection, the remote data refresh and the read-only drop-down. The view is opened once in
 * openView and shared by every test through the static page and view fields. Private widgets are
 * reached by reflection through field, filled by setText or by firing Selection events on buttons,
 * and read back as string rows by rows. Work that finishes later on the UI thread is awaited with
 * waitUntil, which keeps the event loop turning until a condition holds.
 */
package org.talvevan.ide.tests.riscv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.stubs.server.StaticFileServer;
import org.talvevan.ide.tools.riscv.reference.ReadOnlyDropDown;
import org.talvevan.ide.tools.riscv.reference.RemoteDataUpdateService;
import org.talvevan.ide.tools.riscv.reference.RiscvEncoderDecoder;
import org.talvevan.ide.tools.riscv.reference.RiscvReferenceView;

import com.sun.net.httpserver.HttpServer;

/** Queries through the opened view, handlers on a text selection, refresh from the stand-in server. */
public class RiscvReferenceTest {

	private static IWorkbenchPage page;
	private static RiscvReferenceView view;
	/**
	 * Cache folder under the user's home that the refresh test reads, writes and partly deletes;
	 * last_check.txt in it marks a finished update pass.
	 */
	private static final File CACHE = new File(System.getProperty("user.home"), "nuclei-pack-npk-v2/CFGs");

	/**
	 * Runs once before all tests, on the UI thread, so every test finds the view already open in
	 * the active page.
	 */
	@BeforeAll
	static void openView() throws Exception {
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		view = (RiscvReferenceView) page.showView(RiscvReferenceView.ID);
	}

	@AfterAll
	static void closeView() {
		page.closeAllEditors(false);
		page.hideView(view);
	}

	/**
	 * Must run on the UI thread, since Display.getCurrent is null elsewhere; it fails the test
	 * after 60 seconds without the condition holding.
	 */
	private static void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				// The empty timer wakes sleep within 50 ms, so the condition is checked again even
				// when no other event arrives.
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
	}

	/**
	 * Reads a private field of the open view by name; a wrong name throws NoSuchFieldException and
	 * a wrong type throws ClassCastException where the value is used.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(String name) throws Exception {
		Field f = RiscvReferenceView.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(view);
	}

	/** Types into the view's text box, presses the button of that label beside it, returns the table's rows. */
	private static List<String[]> query(String textField, String text, String button, String viewer) throws Exception {
		Text box = field(textField);
		box.setText(text);
		// Only sibling buttons of the text box are searched; every one with that label fires, and
		// if none matches, the table is returned as it stood.
		for (Control c : box.getParent().getChildren()) {
			if (c instanceof Button && button.equals(((Button) c).getText())) {
				c.notifyListeners(SWT.Selection, new Event());
			}
		}
		// Drains queued events without waiting for later work, so only results produced during the
		// drain are seen.
		while (Display.getCurrent().readAndDispatch()) {
		}
		return rows(viewer);
	}

	/**
	 * Each table item becomes an array holding the text of every column, in column order.
	 */
	private static List<String[]> rows(String viewer) throws Exception {
		Table table = ((TableViewer) field(viewer)).getTable();
		return Arrays.stream(table.getItems()).map(item -> {
			String[] cells = new String[table.getColumnCount()];
			for (int i = 0; i < cells.length; i++) {
				cells[i] = item.getText(i);
			}
			return cells;
		}).toList();
	}

	/** Field name to Value column of the CSR detail pane. */
	private static Map<String, String> csrFieldValues(String value) throws Exception {
		((Text) field("csrCurrentValueText")).setText(value);
		// LinkedHashMap keeps the table's row order; a repeated field name keeps its last value.
		Map<String, String> values = new LinkedHashMap<>();
		// Column 1 holds the field name and column 4 its decoded value; the rows are read straight
		// after setText, with no event dispatch in between.
		rows("csrFieldsViewer").forEach(row -> values.put(row[1], row[4]));
		return values;
	}

	/**
	 * Searches for the CSR, expects it as the first row, then selects that row; setSelection sends
	 * no event in SWT, so Selection is fired by hand for the detail pane to follow.
	 */
	private static void selectCsr(String name) throws Exception {
		List<String[]> csrs = query("csrNameText", name, "Search", "csrViewer");
		assertEquals(name, csrs.get(0)[1]);
		Table table = ((TableViewer) field("csrViewer")).getTable();
		table.setSelection(0);
		table.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void viewQueriesInstructionsCsrsAndDecoder() throws Exception {
		// The order of the search results is not asserted, so the names are sorted before
		// comparing.
		assertEquals(List.of("add", "addi", "addiw", "addw"),
				query("searchText", "add", "Search", "instructionsViewer").stream().map(r -> r[0]).sorted().toList());
		// Clears the search so that the opcode lookup below does not depend on the "add" filter.
		query("searchText", "", "Search", "instructionsViewer");

		((Text) field("opcodeText")).setText("0x00b50533");
		// The opcode lookup may fill the table later, so this waits for exactly one row.
		waitUntil(() -> {
			try {
				return rows("instructionsViewer").size() == 1;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		String[] add = rows("instructionsViewer").get(0);
		// Mask and match fit the word: 0x00b50533 & 0xfe00707f keeps funct7 0, funct3 0 and opcode
		// 0x33, giving 0x00000033.
		assertEquals(List.of("add", "I", "0xfe00707f", "0x00000033", "add a0, a0, a1"),
				List.of(add[0], add[2], add[3], add[4], add[7]));
		((Text) field("opcodeText")).setText("");

		selectCsr("mstatus");
		// 0x1888 sets bit 3 (MIE), bit 7 (MPIE) and bits 11 and 12 (MPP = 3), and leaves bit 1
		// (SIE) clear.
		Map<String, String> fields = csrFieldValues("0x1888");
		assertEquals("0x1 (1)", fields.get("MIE"));
		assertEquals("0x1 (1)", fields.get("MPIE"));
		assertEquals("0x3 (3)", fields.get("MPP"));
		assertEquals("0x0 (0)", fields.get("SIE"));

		// The batch table shows the assembly in column 1, the word as upper-case hex in column 2
		// and the disassembly in column 11.
		List<String[]> decoded = query("decodeInputText", "0x00b50533", "Decode", "decodeBatchTableViewer");
		assertEquals("add a0, a0, a1", decoded.get(0)[1]);
		assertEquals("0x00B50533", decoded.get(0)[2]);
		assertEquals("add a0, a0, a1", decoded.get(0)[11], "Disassembly column");
		// A character that is not hex puts the error text in the assembly column rather than
		// leaving the row out.
		decoded = query("decodeInputText", "0x12G4", "Decode", "decodeBatchTableViewer");
		assertEquals("Error: Invalid hex format: 0x12G4", decoded.get(0)[1]);
	}

	@Test
	void decoderRendersEachFormatFromTheData() {
		// The decoder is built from the view's instruction data.
		RiscvEncoderDecoder decoder = new RiscvEncoderDecoder(view.getAllInstructions());
		// words assembled by riscv64-unknown-elf-as
		Map<String, String> expected = new LinkedHashMap<>();
		expected.put("ffb58513", "addi a0, a1, -5");
		// srai and srli differ only in bit 30 (0x40000000), so the shift encodings check that the
		// decoder tells them apart.
		expected.put("4035d513", "srai a0, a1, 3");
		expected.put("0035d513", "srli a0, a1, 3");
		// Branch targets are printed relative to pc: 0x00b50463 jumps 8 forward and 0xfeb51ee3
		// jumps 4 back.
		expected.put("00b50463", "beq a0, a1, pc+8");
		expected.put("feb51ee3", "bne a0, a1, pc-4");
		expected.put("ffc5a503", "lw a0, -4(a1)");
		expected.put("00a5b423", "sd a0, 8(a1)");
		expected.put("12345537", "lui a0, 0x12345");
		expected.put("008000ef", "jal ra, 8");
		expected.put("02c5c533", "div a0, a1, a2");
		expected.put("00100073", "ebreak");
		expected.forEach((word, assembly) -> assertEquals(assembly, decoder.decode(word).assembly, word));
		// "0" is padded to eight hex digits in the message.
		assertEquals("Unknown instruction: 0x00000000", decoder.decode("0").error);
		assertEquals("Invalid hex format: addi", decoder.decode("addi").error);
	}

	@Test
	void decoderRefusesWordsWiderThan32Bits() {
		RiscvEncoderDecoder decoder = new RiscvEncoderDecoder(view.getAllInstructions());
		// Nine hex digits need 33 bits; this error differs from the invalid-hex one, so the limit
		// is on width, not on the characters.
		assertEquals("Cannot parse hex value: 100b50533", decoder.decode("100b50533").error);
	}

	@Test
	void csrFieldsDecodeSingleBitsRangesTopBitAndValueForms() throws Exception {
		selectCsr("mstatus");
		// Bit 63 set puts the value above Long.MAX_VALUE, so this checks that the top bit still
		// parses.
		assertEquals("0x1 (1)", csrFieldValues("0x8000000000000000").get("SD"));
		// The underscore is accepted as a separator: 0x1800 sets bits 11 and 12, so MPP is 3.
		assertEquals("0x3 (3)", csrFieldValues("0x18_00").get("MPP"));
		// 0b1000 is binary 8, which is bit 3.
		assertEquals("0x1 (1)", csrFieldValues("0b1000").get("MIE"));
		// Read as hex, 80 is 0x80, bit 7; read as decimal it would be 0x50, which leaves MPIE
		// clear.
		assertEquals("0x1 (1)", csrFieldValues("80").get("MPIE"), "unprefixed digits are hex");
		// An unparsable value and an empty one each show "-" for every field.
		assertTrue(csrFieldValues("0x18G8").values().stream().allMatch("-"::equals));
		assertTrue(csrFieldValues("").values().stream().allMatch("-"::equals));
		selectCsr("satp");
		// MODE is bits 63 to 60 (8), ASID bits 59 to 44 (0) and PPN bits 43 to 0 (0x80400, which
		// is 525312).
		Map<String, String> satp = csrFieldValues("0x8000000000080400");
		assertEquals("0x8 (8)", satp.get("MODE"));
		assertEquals("0x0 (0)", satp.get("ASID"));
		assertEquals("0x80400 (525312)", satp.get("PPN"));
	}

	@Test
	void decodeHandlerOnEditorSelectionFillsBatchImport() throws Exception {
		// Project and file are created only when missing, so a second run reuses them as they are.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("riscv-reference");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile("regs.txt");
		if (!file.exists()) {
			file.create(new ByteArrayInputStream("mstatus = 0x8\nmepc = 0x80000000\n".getBytes(StandardCharsets.UTF_8)), true, null);
		}
		// The handler reads a tree selection of the active shell before the editor's text, so the
		// Project Explorer selection that earlier tests leave behind is cleared first.
		IViewPart explorer = page.findView(IPageLayout.ID_PROJECT_EXPLORER);
		if (explorer instanceof CommonNavigator) {
			((CommonNavigator) explorer).getCommonViewer().setSelection(StructuredSelection.EMPTY);
		}
		ITextEditor editor = (ITextEditor) IDE.openEditor(page, file, "org.eclipse.ui.DefaultTextEditor");
		// Selects just the first line, "mstatus = 0x8", 13 characters long.
		editor.selectAndReveal(0, "mstatus = 0x8".length());
		// Makes the editor the active part, so the command finds the text selection there.
		page.activate(editor);

		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("org.talvevan.ide.tools.riscv.reference.decodeRegisterValue", null);
		// The command fills the import table later, so this waits for its first row.
		waitUntil(() -> {
			try {
				return !rows("importResultTableViewer").isEmpty();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		List<String[]> imported = rows("importResultTableViewer");
		assertEquals(1, imported.size());
		// Columns 1 to 3 hold the register name, the value as eight hex digits and the matched
		// CSR.
		assertEquals(List.of("mstatus", "00000008", "mstatus"), Arrays.asList(imported.get(0)).subList(1, 4));
		Table table = ((TableViewer) field("importResultTableViewer")).getTable();
		assertEquals("mstatus = 0x8", ((Map<?, ?>) table.getItem(0).getData()).get("title")); // drawn cell
		assertEquals(1, rows("selectedItemsViewer").size());
	}

	@Test
	void refreshReplacesChangedFileAndLeavesUnchangedOne() throws Exception {
		File lastCheck = new File(CACHE, "last_check.txt");
		// Waits for the check run at startup, so it cannot overwrite the files set up below.
		waitUntil(lastCheck::exists); // the startup pass
		File served = Files.createTempDirectory("refdata").toFile();
		File bundled = new File(FileLocator.toFileURL(
				Platform.getBundle("org.talvevan.ide.tools.riscv.reference").getEntry("web/iregion.js")).toURI());
		// Differs from the bundled iregion.js, so a refresh has to replace the cached copy.
		byte[] changed = "var allUnits = [];\n".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(served, "iregion.js").toPath(), changed);
		// The served CSR data is the bundled file byte for byte.
		Files.copy(new File(bundled.getParentFile(), "csr_fields_data.js").toPath(), new File(served, "csr_fields_data.js").toPath());
		File cachedCsr = new File(CACHE, "csr_fields_data.js");
		Files.copy(new File(served, "csr_fields_data.js").toPath(), cachedCsr.toPath());
		// The cached CSR copy gets a fixed modification time; finding that same time after the
		// refresh shows the unchanged file was not rewritten.
		assertTrue(cachedCsr.setLastModified(1_000_000_000L));
		File cachedIRegion = new File(CACHE, "iregion.js");
		// With no cached iregion.js yet, the service resolves the file to the bundle.
		assertEquals(bundled.toURI().toURL(), new RemoteDataUpdateService().getEffectiveFileUrl("iregion.js"));

		// Port 0 picks a free port, which is then written into the URL property the service reads.
		HttpServer server = StaticFileServer.start(served, 0);
		System.setProperty("talvevan.refdata.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			// Deleting the marker makes a check due again.
			assertTrue(lastCheck.delete());
			new RemoteDataUpdateService().checkAndUpdate();
			// checkAndUpdate finishes in the background; the marker is written again when the pass
			// ends.
			waitUntil(lastCheck::exists);
			assertTrue(Arrays.equals(changed, Files.readAllBytes(cachedIRegion.toPath())));
			// Once cached, the file resolves to the cache rather than the bundle.
			assertEquals(cachedIRegion.toURI().toURL(), new RemoteDataUpdateService().getEffectiveFileUrl("iregion.js"));
			assertEquals(1_000_000_000L, cachedCsr.lastModified());
			assertFalse(new File(CACHE, "riscv_disasm_data.js").exists(), "not served: no copy");

			// refreshed at most once a week
			Files.write(new File(served, "iregion.js").toPath(), "var allUnits = [ ];\n".getBytes(StandardCharsets.UTF_8));
			// The marker was just written, so no check is due and the changed served file must not
			// be fetched.
			assertFalse(new RemoteDataUpdateService().isCheckDue());
			new RemoteDataUpdateService().checkAndUpdate();
			// Gives a background run time to act before the cached copy is compared again.
			Thread.sleep(500);
			assertTrue(Arrays.equals(changed, Files.readAllBytes(cachedIRegion.toPath())));
		} finally {
			// Clears the URL, stops the server and deletes both cached files, so later runs
			// resolve to the bundle again.
			System.clearProperty("talvevan.refdata.url");
			server.stop(0);
			cachedIRegion.delete();
			cachedCsr.delete();
		}
	}

	@Test
	void theExtensionDropDownBrowsesByKeyAndPicksOnAClick() {
		// Disposing this shell in finally also disposes the popup shell it owns.
		Shell shell = new Shell(Display.getCurrent());
		try {
			ReadOnlyDropDown dropDown = new ReadOnlyDropDown(shell, SWT.READ_ONLY | SWT.BORDER);
			for (String item : new String[] { "All", "RV32I", "RV32M" }) {
				dropDown.add(item);
			}
			List<String> picked = new ArrayList<>();
			dropDown.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> picked.add(dropDown.getText())));
			shell.open();
			// A mouse down on the first child opens the popup as the first child shell.
			dropDown.getChildren()[0].notifyListeners(SWT.MouseDown, new Event());
			Shell popup = shell.getShells()[0];
			org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) popup.getChildren()[0];
			// an arrow key moves the list's selection, which the list reports as a selection
			list.setSelection(1);
			list.notifyListeners(SWT.Selection, new Event());
			assertTrue(popup.isVisible());
			assertEquals(List.of(), picked);
			// Only the mouse up picks the selected item and closes the popup; the Selection event
			// before it left the popup open and picked nothing.
			list.notifyListeners(SWT.MouseUp, new Event());
			assertEquals(List.of("RV32I"), picked);
			assertFalse(popup.isVisible());
		} finally {
			shell.dispose();
		}
	}
}
