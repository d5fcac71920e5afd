/*
 * Checks PageTableWalker's translation, full map and reverse search against page tables held in
 * the ptes map. Each test fills ptes through pte and then builds a walker whose reader serves
 * those entries as little-endian bytes. This lets Sv32 and Sv39 walks, their superpages and their
 * error messages be checked without a target.
 */
package org.talvevan.ide.tests.cpuinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.talvevan.ide.tools.cpuinfo.mmu.MmuMapEntry;
import org.talvevan.ide.tools.cpuinfo.mmu.MmuMode;
import org.talvevan.ide.tools.cpuinfo.mmu.PageTableWalker;
import org.talvevan.ide.tools.cpuinfo.mmu.Satp;
import org.talvevan.ide.tools.cpuinfo.mmu.TranslationResult;

/** The page-table walk of the MMU view over page tables in a memory of the test's own. */
public class PageTableWalkerTest {

	/**
	 * PTE flag bits in the RISC-V layout: valid, read, write, execute, accessed, dirty.
	 */
	private static final long V = 0x01, R = 0x02, W = 0x04, X = 0x08, A = 0x40, D = 0x80;

	/** Page-table entries by physical address; the rest of memory reads as zeros, pages above 0xF00000000 not at all. */
	private final Map<Long, Long> ptes = new HashMap<>();

	/**
	 * The reader fills the requested size one PTE at a time, low byte first. Entries are 4 bytes
	 * for Sv32 and 8 for Sv39, as mode reports. An absent address reads as zero, which the walker
	 * sees as V=0.
	 */
	private PageTableWalker walker(MmuMode mode, long root) {
		return new PageTableWalker(mode, root, (address, size) -> {
			if (address >= 0xF00000000L) {
				return null;
			}
			byte[] bytes = new byte[size];
			for (int offset = 0; offset < size; offset += mode.getPteSize()) {
				long value = ptes.getOrDefault(address + offset, 0L);
				for (int i = 0; i < mode.getPteSize(); i++) {
					bytes[offset + i] = (byte) (value >>> 8 * i);
				}
			}
			return bytes;
		});
	}

	/**
	 * The PPN is the physical address shifted right by 12 and placed from bit 10, e.g. 0x80001000
	 * with V gives 0x80001 << 10 | 1 = 0x20000401.
	 */
	private static long pte(long pa, long flags) {
		return pa >>> 12 << 10 | flags;
	}

	@Test
	void sv32WalksTwoLevelsToA34BitAddressAndChecksMegapages() {
		// satp bit 31 selects Sv32 and its low 22 bits, 0x80000, are the root PPN, so the root is
		// 0x80000000.
		Satp satp = Satp.parse(0x80080000L, 32);
		assertEquals(MmuMode.SV32, satp.getMode());
		assertEquals(0x80000000L, satp.getRootTablePhys());
		// VA 0x00402abc splits into VPN1 1, VPN0 2 and offset 0xabc; these two entries lead to
		// frame 0x300002000, beyond 32 bits.
		ptes.put(0x80000000L + 1 * 4, pte(0x80001000L, V));
		ptes.put(0x80001000L + 2 * 4, pte(0x300002000L, V | R | W | A | D));
		// Entry 3 is a level-1 leaf, a 4 MB megapage, so VA 0x00c12345 gives 0x81400000 + 0x12345.
		// Entry 4's frame 0x81401000 has nonzero low PPN bits, hence the misaligned error.
		ptes.put(0x80000000L + 3 * 4, pte(0x81400000L, V | R | X));
		ptes.put(0x80000000L + 4 * 4, pte(0x81401000L, V | R));
		PageTableWalker walker = walker(MmuMode.SV32, satp.getRootTablePhys());

		TranslationResult page = walker.translate(0x00402abcL);
		assertTrue(page.isSuccess(), page.getErrorMessage());
		assertEquals(0x300002abcL, page.getPa());
		assertEquals(4096, page.getPageSize());
		assertEquals(List.of(1, 0), page.getSteps().stream().map(step -> step.level).toList());

		TranslationResult megapage = walker.translate(0x00c12345L);
		assertEquals(0x81412345L, megapage.getPa());
		assertEquals(4L << 20, megapage.getPageSize());

		assertEquals("Misaligned superpage at level 1", walker.translate(0x01000000L).getErrorMessage());
		// VPN0 3 of table 0x80001000 was never stored, so it reads as zero.
		assertEquals("Invalid PTE (V=0) at level 0", walker.translate(0x00403000L).getErrorMessage());
		assertFalse(walker.translate(0x100000000L).isSuccess());
	}

	@Test
	void sv39WalksMapsAndSearchesBack() {
		Satp satp = Satp.parse(0x8000000000080000L, 64);
		assertEquals(MmuMode.SV39, satp.getMode());
		long root = satp.getRootTablePhys();
		// Root entry 2 is a 1 GB identity leaf. Root entry 1 leads through tables 0x80001000 and
		// 0x80002000 to frames for VA 0x40000000, 0x40001000 and 0x40002000, skipping frame
		// 0x80102000.
		ptes.put(root + 2 * 8, pte(0x80000000L, V | R | W | X | A | D));
		ptes.put(root + 1 * 8, pte(0x80001000L, V));
		ptes.put(0x80001000L, pte(0x80002000L, V));
		ptes.put(0x80002000L, pte(0x80100000L, V | R | W));
		ptes.put(0x80002000L + 8, pte(0x80101000L, V | R | W));
		ptes.put(0x80002000L + 16, pte(0x80103000L, V | R | W));
		// Entry 1 of the level-1 table points at 0xF00000000, which the reader refuses, so VA
		// 0x40200000 fails and the full map counts one read error.
		ptes.put(0x80001000L + 8, pte(0xF00000000L, V));
		// Entry 511 sets W without R, the reserved encoding that VA 0xFFFFFFFFC0000000 reaches at
		// level 2.
		ptes.put(root + 511 * 8, pte(0x80200000L, V | W));
		PageTableWalker walker = walker(MmuMode.SV39, root);

		TranslationResult page = walker.translate(0x40001010L);
		assertEquals(0x80101010L, page.getPa());
		assertEquals(List.of(2, 1, 0), page.getSteps().stream().map(step -> step.level).toList());
		assertEquals(0x80123456L, walker.translate(0x80123456L).getPa());
		assertEquals(1L << 30, walker.translate(0x80123456L).getPageSize());
		// Bit 38 is set while bits 63 to 39 are clear, so the address is not sign-extended.
		assertEquals("VA 0x4000000000 is not a properly sign-extended Sv39 address", walker.translate(0x4000000000L).getErrorMessage());
		assertEquals("Reserved PTE encoding (W=1, R=0) at level 2", walker.translate(0xFFFFFFFFC0000000L).getErrorMessage());
		assertTrue(walker.translate(0x40200000L).getErrorMessage().startsWith("Failed to read PTE"));

		// neighbouring pages with neighbouring frames become one entry; the unreadable table is counted
		PageTableWalker.MapBuildResult map = walker.buildFullMap(null);
		assertEquals(List.of("0x40000000 0x80100000 8 KB", "0x40002000 0x80103000 4 KB", "0x80000000 0x80000000 1 GB"),
				map.entries.stream().map(e -> "0x" + Long.toHexString(e.getVaStart()) + " 0x" + Long.toHexString(e.getPaStart()) + " "
						+ MmuMapEntry.formatSize(e.getSize())).toList());
		assertEquals(1, map.readErrors);

		// PA 0x80103008 is reached both through the 4 KB page at VA 0x40002000 and through the
		// identity gigapage.
		PageTableWalker.ReverseResult back = walker.translateReverse(0x80103008L, null);
		assertEquals(List.of(0x40002008L, 0x80103008L), back.hits.stream().map(hit -> hit.va).toList());
	}
}
