/*
 * Drives the MMU view through its widgets, reaching them by field name through
 * CpuInfoViewTest.field. The test reads the addresses of root and page from the launched program,
 * then checks the satp status line, two translations and the memory map table. It goes on to the
 * root table loaded into the tree and a Bare satp set by hand in the settings dialog. Each step
 * clicks a button and then waits with waitFor until the view's text changes.
 */
package org.talvevan.ide.tests.cpuinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talvevan.ide.tests.cpuinfo.CpuInfoViewTest.click;
import static org.talvevan.ide.tests.cpuinfo.CpuInfoViewTest.field;
import static org.talvevan.ide.tests.debug.DebugStackTest.waitFor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.tests.binaryanalyzer.BinaryAnalyzerTest;

/** The RISC-V MMU view on the test program tests/data/riscv/sv39.c, stopped in S-mode with its Sv39 tables on. */
public class RiscvMmuViewTest {

	static final String VIEW = "org.talvevan.ide.tools.cpuinfo.mmu.RiscvMmuView";

	/**
	 * Clearing the detail text first keeps the wait from ending on the previous translation's
	 * output, which also contains "Result".
	 */
	private static String translate(IViewPart view, String address) throws Exception {
		((Text) field(view, "vaText")).setText(address);
		Text result = field(view, "translationDetailText");
		result.setText("");
		click(field(view, "translateButton"));
		waitFor(() -> result.getText().contains("Result"), "the translation of " + address);
		return result.getText();
	}

	/**
	 * Zero-padded 16 upper-case hex digits, the form the view prints 64-bit values in.
	 */
	private static String hex(long value) {
		return String.format("0x%016X", value);
	}

	@Test
	void translatesThroughTheTargetsPageTables() throws Exception {
		ILaunch launch = CpuInfoViewTest.launch("mmu", "supervisor");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			long root = CpuInfoViewTest.value(launch, "&root");
			long mapped = CpuInfoViewTest.value(launch, "&page");

			// shown, the view reads satp
			IViewPart view = page.showView(VIEW);
			Label status = field(view, "statusLabel");
			waitFor(() -> status.getText().startsWith("MMU mode"), "satp");
			// An Sv39 satp holds MODE 8 in bits 63 to 60 with the root's PPN below it, e.g. a root
			// at 0x80002000 gives 0x8000000000080002.
			assertEquals("MMU mode: Sv39 (RV64), satp=" + hex(8L << 60 | root >> 12) + ", Root=" + hex(root) + ", ASID=0x0 [OpenOCD, hart 1]",
					status.getText());

			String translation = translate(view, "0x40000000");
			assertTrue(translation.contains("Result          : VA 0x0000000040000000 -> PA " + hex(mapped)), translation);
			assertTrue(translation.contains("Level 0: table @ "), translation);
			translation = translate(view, "0x40001000");
			// The next page has no entry in the level-0 table.
			assertTrue(translation.contains("FAILED - Invalid PTE (V=0) at level 0"), translation);

			// the memory map: RAM mapped to itself, the page, and the holes
			Label mapStatus = field(view, "mapStatusLabel");
			click(field(view, "loadMapButton"));
			waitFor(() -> mapStatus.getText().contains("entries"), "the memory map");
			// Two mappings, the page and the 1 GB RAM leaf, found across the root, level-1 and
			// level-0 tables.
			assertEquals("2 entries, 3 tables", mapStatus.getText());
			List<String> map = new ArrayList<>();
			for (TableItem item : ((TableViewer) field(view, "mapTableViewer")).getTable().getItems()) {
				map.add(item.getText(0) + " " + item.getText(2) + " " + item.getText(3) + " " + item.getText(5));
			}
			// Holes fill the gaps. From 0x40001000 to 0x80000000 is 1 GB less 4 KB, shown as
			// 1024.0 MB, and from 0xC0000000 to the top of the lower half at 0x4000000000 is 253
			// GB.
			assertEquals(List.of("0x0000000000000000 1 GB - <unmapped>", "0x0000000040000000 4 KB " + hex(mapped) + " VRW---AD",
					"0x0000000040001000 1024.0 MB - <unmapped>", "0x0000000080000000 1 GB 0x0000000080000000 VRWX--AD",
					"0x00000000C0000000 253 GB - <unmapped>", "0xFFFFFFC000000000 256 GB - <unmapped>"), map);

			// the root table's entries, invalid ones coalesced
			TreeViewer tree = field(view, "pageTreeViewer");
			TreeItem rootItem = tree.getTree().getItem(0);
			Event expand = new Event();
			expand.item = rootItem;
			// The view fills the table once it gets an SWT.Expand event, which expanding from code
			// does not send, so the event is fired by hand before expandToLevel.
			tree.getTree().notifyListeners(SWT.Expand, expand);
			Label treeStatus = field(view, "treeStatusLabel");
			waitFor(() -> treeStatus.getText().endsWith("entries in the expanded table"), "the root table");
			tree.expandToLevel(2);
			List<String> entries = new ArrayList<>();
			for (TreeItem item : rootItem.getItems()) {
				entries.add(item.getText(0) + " " + item.getText(1) + " " + item.getText(2));
			}
			// Root entries 3 to 511, that is 509 invalid entries, are shown as one Fault row.
			assertEquals(List.of("0x0000000000000000 Fault -", "0x0000000040000000 Page Table -> " + hex(root + 0x1000),
					"0x0000000080000000 1 GB Page 0x0000000080000000", "0x00000000C0000000 Fault (x509) -"), entries);

			// the settings dialog sets satp by hand: Bare, no translation
			Display display = Display.getCurrent();
			// Queued before the click so that it runs while the settings dialog is open. It
			// unselects the first button, selects the second, enters satp 0x0 (MODE 0, Bare) and
			// presses OK.
			display.timerExec(200, () -> {
				for (Shell shell : display.getShells()) {
					if ("MMU Settings".equals(shell.getText())) {
						List<Button> buttons = BinaryAnalyzerTest.find(shell, Button.class, new ArrayList<>());
						buttons.get(0).setSelection(false);
						buttons.get(1).setSelection(true);
						BinaryAnalyzerTest.find(shell, Text.class, new ArrayList<>()).get(0).setText("0x0");
						buttons.stream().filter(b -> "OK".equals(b.getText())).findFirst().get().notifyListeners(SWT.Selection, new Event());
					}
				}
			});
			click(field(view, "settingsButton"));
			waitFor(() -> status.getText().endsWith("[custom]"), "the custom satp");
			assertEquals("MMU mode: Bare (no translation) (RV64), satp=0x0000000000000000 [OpenOCD, hart 1] [custom]", status.getText());
			((Text) field(view, "vaText")).setText("0x40000000");
			click(field(view, "translateButton"));
			// Asserted without waitFor, so for Bare the view sets the text while it handles the
			// click.
			assertEquals("satp.MODE = Bare: no address translation (VA == PA)", ((Text) field(view, "translationDetailText")).getText());
		} finally {
			// Runs CpuInfoViewTest.end even when an assertion fails.
			CpuInfoViewTest.end();
		}
	}
}
