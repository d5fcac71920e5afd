/*
 * Walks RISC-V page tables in target physical memory, fetched through PhysMemReader, for a fixed
 * mode and root table address. translate follows one VA down the levels and records each step.
 * buildFullMap and translateReverse recurse over every valid PTE from the root: the first builds
 * VA ranges, the second collects pages that contain a given PA. readTableLevel and
 * readTableLevelAll decode a single table for a tree view. Every reader decodes little-endian PTEs
 * of the mode's size, and the recursive walks skip unreadable tables, count them, and honour
 * cancellation and result caps.
 */
package org.talvevan.ide.tools.cpuinfo.mmu;

import java.util.ArrayList;
import java.util.List;

/**
 * Обходчик таблиц страниц (трансляция VA->PA и обратно), читающий физическую память
 * через {@link PhysMemReader}.
 */
public class PageTableWalker {

	/** Получает сведения о ходе обхода; вызывается после каждой 64-й прочитанной таблицы. */
	@FunctionalInterface
	public interface ProgressListener {
		/**
		 * Вызывается во время обхода.
		 *
		 * @param entryCount число найденных записей на данный момент
		 * @param tableCount число прочитанных таблиц на данный момент
		 */
		void onProgress(int entryCount, int tableCount);
	}

	/** Проверка отмены; опрашивается перед каждой таблицей и каждые 64 записи. */
	@FunctionalInterface
	public interface CancellationCheck {
		boolean isCancelled();
	}

	/** Запись таблицы страниц для отображения в дереве. */
	public static class PageTableNode {
		public final int level;
		public final long index;
		public final long pteAddr;
		public final long pteValue;
		public final Pte pte;
		/**
		 * True only for a valid non-leaf entry above level 0. targetPhys is filled in even when
		 * this is false.
		 */
		public final boolean pointer;
		public final long targetPhys; // адрес дочерней таблицы, если pointer

		public PageTableNode(int level, long index, long pteAddr, long pteValue, Pte pte, boolean pointer,
				long targetPhys) {
			this.level = level;
			this.index = index;
			this.pteAddr = pteAddr;
			this.pteValue = pteValue;
			this.pte = pte;
			this.pointer = pointer;
			this.targetPhys = targetPhys;
		}
	}

	/** Результат полного обхода таблиц страниц. */
	public static class MapBuildResult {
		/**
		 * Entries are added in table index order during the walk and are merged by mergeAdjacent
		 * afterwards.
		 */
		public final List<MmuMapEntry> entries = new ArrayList<>();
		public boolean truncated;    // достигнут лимит числа записей
		public boolean cancelled;
		public int readErrors;       // число таблиц, которые не удалось прочитать
		public int visitedTables;
	}

	/** Одно найденное отображение физического адреса на виртуальный. */
	public static class ReverseHit {
		/**
		 * va is the exact address that maps the queried PA. vaStart and paBase are the page
		 * starts, so va - vaStart equals pa - paBase.
		 */
		public final long va;
		public final long vaStart;
		public final long paBase;
		public final long pageSize;
		public final String flags;
		public final int level;

		ReverseHit(long va, long vaStart, long paBase, long pageSize, String flags, int level) {
			this.va = va;
			this.vaStart = vaStart;
			this.paBase = paBase;
			this.pageSize = pageSize;
			this.flags = flags;
			this.level = level;
		}
	}

	/** Результат обратной трансляции; один PA может отображаться на несколько VA. */
	public static class ReverseResult {
		public final List<ReverseHit> hits = new ArrayList<>();
		public boolean truncated;
		public boolean cancelled;
		public int readErrors;
		public int visitedTables;
	}

	/** Максимальное число записей при построении полной карты. */
	private static final int MAX_ENTRIES = 100_000;
	/** Максимальное число совпадений при обратной трансляции. */
	private static final int MAX_REVERSE_HITS = 512;
	/** Размер одной таблицы страниц в байтах. */
	private static final int TABLE_BYTES = 4096;

	private final MmuMode mode;
	private final long rootTablePhys;
	private final PhysMemReader reader;

	public PageTableWalker(MmuMode mode, long rootTablePhys, PhysMemReader reader) {
		// Zero-level modes are rejected here, so the later loops always have at least one level
		// and a nonzero vpnBits.
		if (mode == null || !mode.isSupported()) {
			throw new IllegalArgumentException("unsupported MMU mode");
		}
		if (reader == null) {
			throw new IllegalArgumentException("reader must not be null");
		}
		this.mode = mode;
		this.rootTablePhys = rootTablePhys;
		this.reader = reader;
	}

	/** Транслирует один виртуальный адрес и возвращает результат со всеми шагами обхода. */
	public TranslationResult translate(long va) {
		TranslationResult result = new TranslationResult(va, mode);

		// The 64-bit modes require the VA to be sign-extended from bit vaBits-1. For example, Sv39
		// rejects 0x0000004000000000 because bit 38 is set while the bits above it are clear.
		if (mode.getVaBits() > 32 && mode.getVaBits() < 64) {
			int shift = 64 - mode.getVaBits();
			if (((va << shift) >> shift) != va) {
				result.setError("VA 0x" + Long.toHexString(va) //$NON-NLS-1$
						+ " is not a properly sign-extended " + mode.displayName() + " address"); //$NON-NLS-1$ //$NON-NLS-2$
				return result;
			}
		}
		// Sv32 accepts only values whose upper 32 bits are zero.
		if (mode.getVaBits() == 32 && ((va & 0xFFFFFFFF00000000L) != 0L)) {
			result.setError("VA 0x" + Long.toHexString(va) //$NON-NLS-1$
					+ " exceeds the 32-bit " + mode.displayName() + " address space"); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		}

		long vpnMask = (1L << mode.getVpnBits()) - 1;
		long tablePhys = rootTablePhys;

		for (int level = mode.getLevels() - 1; level >= 0; level--) {
			TranslationResult.WalkStep step = new TranslationResult.WalkStep();
			step.level = level;
			step.tablePhys = tablePhys;
			// The index is this level's VPN slice above the 12-bit page offset. For Sv39 at level
			// 2, VA 0x80000000 gives (0x80000000 >>> 30) & 0x1FF = 2, so the PTE sits at table +
			// 2*8.
			step.index = (va >>> (12 + level * mode.getVpnBits())) & vpnMask;
			step.pteAddr = tablePhys + step.index * mode.getPteSize();

			byte[] raw;
			try {
				// Both a thrown exception and a null or short buffer end the walk. Each first
				// records a failed step, so the partial path is still shown.
				raw = reader.read(step.pteAddr, mode.getPteSize());
			} catch (Exception e) {
				step.outcome = "memory read failed: " + e.getMessage(); //$NON-NLS-1$
				result.addStep(step);
				result.setError("Failed to read PTE at 0x" + Long.toHexString(step.pteAddr) + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				return result;
			}
			if (raw == null || raw.length < mode.getPteSize()) {
				step.outcome = "memory read failed (address not accessible)"; //$NON-NLS-1$
				result.addStep(step);
				result.setError("Failed to read PTE at 0x" + Long.toHexString(step.pteAddr)); //$NON-NLS-1$
				return result;
			}

			step.pteValue = loadLittleEndian(raw, 0, mode.getPteSize());
			Pte pte = Pte.parse(step.pteValue, mode);
			step.pte = pte;
			// The step is added before the checks below so that faults still show the decoded PTE.
			// Its outcome is set afterwards on the same object.
			result.addStep(step);

			if (!pte.isValid()) {
				step.outcome = "invalid PTE (V=0) - translation fault"; //$NON-NLS-1$
				result.setError("Invalid PTE (V=0) at level " + level); //$NON-NLS-1$
				return result;
			}
			if (pte.isReservedEncoding()) {
				step.outcome = "reserved PTE encoding (W=1, R=0) - translation fault"; //$NON-NLS-1$
				result.setError("Reserved PTE encoding (W=1, R=0) at level " + level); //$NON-NLS-1$
				return result;
			}

			if (pte.isLeaf()) {
				long pageSize = mode.pageSizeAtLevel(level);
				// Superpage alignment: the low PPN bits below this level must be zero.
				if (level > 0) {
					// A superpage's PPN must have zero low bits for the levels it spans. At Sv39
					// level 1 these are the low 9 PPN bits, which means 2 MiB alignment.
					long lowPpnMask = (1L << (level * mode.getVpnBits())) - 1;
					if ((pte.getPpn() & lowPpnMask) != 0) {
						step.outcome = "misaligned superpage - translation fault"; //$NON-NLS-1$
						result.setError("Misaligned superpage at level " + level); //$NON-NLS-1$
						return result;
					}
				}
				// The PA combines the leaf PPN with the VA's offset inside the page. For a 2 MiB
				// page the low 21 VA bits are kept.
				long pa = (pte.getPpn() << 12) | (va & (pageSize - 1));
				step.outcome = "leaf page, PA base 0x" + Long.toHexString(pte.getPpn() << 12) //$NON-NLS-1$
						+ ", page size " + MmuMapEntry.formatSize(pageSize); //$NON-NLS-1$
				result.setSuccess(pa, pageSize, pte.getFlagsDescription());
				return result;
			}

			step.outcome = "pointer to next level table @ 0x" + Long.toHexString(pte.getNextTablePhys()); //$NON-NLS-1$
			// Descends to the next level's table. If a pointer is still found at level 0, the loop
			// ends and the fallback error below is set.
			tablePhys = pte.getNextTablePhys();
		}

		result.setError("Page table walk ended without a leaf PTE"); //$NON-NLS-1$
		return result;
	}

	/**
	 * Рекурсивно обходит все таблицы страниц и строит карту отображённых диапазонов VA.
	 */
	public MapBuildResult buildFullMap(CancellationCheck cancel) {
		return buildFullMap(cancel, null);
	}

	/**
	 * Рекурсивно обходит все таблицы страниц, сообщая о ходе обхода через {@code progress}
	 * (может быть null). При отмене возвращается частичный результат.
	 */
	public MapBuildResult buildFullMap(CancellationCheck cancel, ProgressListener progress) {
		MapBuildResult result = new MapBuildResult();
		// Recursion starts at the root with vaBase 0. Merging runs once after the whole walk,
		// including on truncated or cancelled partial results.
		walkTableRecursive(rootTablePhys, mode.getLevels() - 1, 0L, result, cancel, progress);
		mergeAdjacent(result.entries);
		return result;
	}

	/**
	 * Считывает одну таблицу уровня <code>level</code> для отображения в дереве.
	 * Возвращаются только действительные записи.
	 */
	public List<PageTableNode> readTableLevel(long tablePhys, int level) throws Exception {
		List<PageTableNode> nodes = new ArrayList<>();
		// Unlike in the recursive walks, read exceptions propagate to the caller here. A null or
		// short buffer yields an empty list.
		byte[] page = reader.read(tablePhys, TABLE_BYTES);
		if (page == null || page.length < TABLE_BYTES) {
			return nodes;
		}
		int nrEntries = 1 << mode.getVpnBits();
		int pteSize = mode.getPteSize();
		for (int i = 0; i < nrEntries; i++) {
			long pteValue = loadLittleEndian(page, i * pteSize, pteSize);
			Pte pte = Pte.parse(pteValue, mode);
			if (!pte.isValid() || pte.isReservedEncoding()) {
				continue;
			}
			// Level-0 entries are never marked as pointers, so the tree does not descend below the
			// last level.
			boolean pointer = pte.isPointer() && level > 0;
			long targetPhys = pte.getNextTablePhys();
			nodes.add(new PageTableNode(level, i, tablePhys + (long) i * pteSize, pteValue, pte, pointer, targetPhys));
		}
		return nodes;
	}

	/**
	 * Считывает одну таблицу уровня <code>level</code>, включая недействительные записи.
	 */
	public List<PageTableNode> readTableLevelAll(long tablePhys, int level) throws Exception {
		List<PageTableNode> nodes = new ArrayList<>();
		byte[] page = reader.read(tablePhys, TABLE_BYTES);
		if (page == null || page.length < TABLE_BYTES) {
			return nodes;
		}
		int nrEntries = 1 << mode.getVpnBits();
		int pteSize = mode.getPteSize();
		for (int i = 0; i < nrEntries; i++) {
			long pteValue = loadLittleEndian(page, i * pteSize, pteSize);
			Pte pte = Pte.parse(pteValue, mode);
			// Every slot is returned: 512 for the 64-bit modes and 1024 for Sv32. Validity only
			// decides the pointer flag.
			boolean valid = pte.isValid() && !pte.isReservedEncoding();
			boolean pointer = valid && pte.isPointer() && level > 0;
			long targetPhys = pte.getNextTablePhys();
			nodes.add(new PageTableNode(level, i, tablePhys + (long) i * pteSize, pteValue, pte, pointer, targetPhys));
		}
		return nodes;
	}

	/**
	 * Выполняет обратную трансляцию PA -> VA. Возвращает все найденные VA,
	 * отображённые на данный PA (не более 512).
	 */
	public ReverseResult translateReverse(long pa, CancellationCheck cancel) {
		ReverseResult result = new ReverseResult();
		walkTableReverse(rootTablePhys, mode.getLevels() - 1, 0L, pa, result, cancel);
		return result;
	}

	/**
	 * Рекурсивно обходит таблицу и собирает листовые записи, страницы которых содержат {@code pa}.
	 * Обход прекращается при достижении лимита совпадений.
	 */
	private void walkTableReverse(long tablePhys, int level, long vaBase, long pa,
			ReverseResult result, CancellationCheck cancel) {
		// Cancellation is checked on entry to each table and every 64 entries, using the 0x3f
		// mask.
		if (cancel != null && cancel.isCancelled()) {
			result.cancelled = true;
			return;
		}
		byte[] page;
		try {
			page = reader.read(tablePhys, TABLE_BYTES);
		} catch (Exception e) {
			result.readErrors++;
			return;
		}
		if (page == null || page.length < TABLE_BYTES) {
			result.readErrors++;
			return;
		}
		result.visitedTables++;
		int nrEntries = 1 << mode.getVpnBits();
		int pteSize = mode.getPteSize();
		int vpnBits = mode.getVpnBits();
		for (int i = 0; i < nrEntries; i++) {
			if ((i & 0x3f) == 0 && cancel != null && cancel.isCancelled()) {
				result.cancelled = true;
				return;
			}
			long pteValue = loadLittleEndian(page, i * pteSize, pteSize);
			Pte pte = Pte.parse(pteValue, mode);
			if (!pte.isValid() || pte.isReservedEncoding()) {
				continue;
			}
			// vaRaw gathers the index bits of every level as the recursion descends. It is
			// sign-extended only when a hit is recorded.
			long vaRaw = vaBase | ((long) i << (12 + level * vpnBits));
			if (pte.isLeaf()) {
				if (level > 0) {
					long lowPpnMask = (1L << (level * vpnBits)) - 1;
					if ((pte.getPpn() & lowPpnMask) != 0) {
						continue; // misaligned superpage, skip
					}
				}
				long pageSize = mode.pageSizeAtLevel(level);
				long paStart = pte.getPpn() << 12;
				// Unsigned comparisons keep PAs with bit 63 set in the right order. The range
				// includes the page's last byte.
				if (Long.compareUnsigned(pa, paStart) >= 0
						&& Long.compareUnsigned(pa, paStart + pageSize - 1) <= 0) {
					long vaStart = signExtend(vaRaw);
					// The hit VA keeps the PA's offset within the page. For example, PA 0x80201234
					// in a 2 MiB page at 0x80200000, mapped at 0xFFFFFFC000200000, gives VA
					// 0xFFFFFFC000201234.
					result.hits.add(new ReverseHit(vaStart + (pa - paStart), vaStart,
							paStart, pageSize, pte.getFlagsString(), level));
					// Reaching 512 hits sets truncated. The check after each recursive call then
					// unwinds the whole recursion.
					if (result.hits.size() >= MAX_REVERSE_HITS) {
						result.truncated = true;
						return;
					}
				}
				continue;
			}
			// Pointers found at level 0 are ignored, which limits recursion depth to the mode's
			// level count.
			if (pte.isPointer() && level > 0) {
				walkTableReverse(pte.getNextTablePhys(), level - 1, vaRaw, pa, result, cancel);
				if (result.truncated || result.cancelled) {
					return;
				}
			}
		}
	}

	/** Начальный VA записи {@code index} таблицы уровня {@code level} с учётом {@code vaBase}. */
	public long vaBaseForIndex(long vaBase, int level, long index) {
		// Builds the VA the same way the walks do, so a tree view can label entries. The result is
		// not sign-extended.
		return vaBase | (index << (12 + level * mode.getVpnBits()));
	}

	private void walkTableRecursive(long tablePhys, int level, long vaBase,
			MapBuildResult result, CancellationCheck cancel, ProgressListener progress) {
		if (cancel != null && cancel.isCancelled()) {
			result.cancelled = true;
			return;
		}
		// This is checked before reading, so no further tables are fetched once the cap is
		// reached.
		if (result.entries.size() >= MAX_ENTRIES) {
			result.truncated = true;
			return;
		}
		byte[] page;
		try {
			page = reader.read(tablePhys, TABLE_BYTES);
		} catch (Exception e) {
			// таблица недоступна: учитываем ошибку и пропускаем поддерево
			result.readErrors++;
			return;
		}
		if (page == null || page.length < TABLE_BYTES) {
			// таблица недоступна для чтения
			result.readErrors++;
			return;
		}
		result.visitedTables++;
		// Progress fires only when visitedTables is a multiple of 64, so walks of fewer than 64
		// tables never report.
		if (progress != null && (result.visitedTables & 0x3f) == 0) {
			progress.onProgress(result.entries.size(), result.visitedTables);
		}

		int nrEntries = 1 << mode.getVpnBits();
		int pteSize = mode.getPteSize();

		for (int i = 0; i < nrEntries; i++) {
			if ((i & 0x3f) == 0 && cancel != null && cancel.isCancelled()) {
				result.cancelled = true;
				return;
			}
			long pteValue = loadLittleEndian(page, i * pteSize, pteSize);
			Pte pte = Pte.parse(pteValue, mode);
			if (!pte.isValid() || pte.isReservedEncoding()) {
				continue;
			}

			long va = vaBase | ((long) i << (12 + level * mode.getVpnBits()));

			if (pte.isLeaf()) {
				// misaligned superpage -> reserved; ignore for overview purposes
				if (level > 0) {
					long lowPpnMask = (1L << (level * mode.getVpnBits())) - 1;
					if ((pte.getPpn() & lowPpnMask) != 0) {
						continue;
					}
				}
				long pageSize = mode.pageSizeAtLevel(level);
				long vaStart = signExtend(va);
				// va has no bits below this level's shift, so the OR leaves paStart equal to the
				// page base taken from the PPN.
				long paStart = (pte.getPpn() << 12) | (va & (pageSize - 1));
				result.entries.add(new MmuMapEntry(vaStart, vaStart + pageSize - 1, paStart, pageSize,
						pte.getFlagsString(), level, pte.getExtensionAttributeText()));
				// The cap is checked after every add, so the list never exceeds 100,000 entries
				// before merging.
				if (result.entries.size() >= MAX_ENTRIES) {
					result.truncated = true;
					return;
				}
				continue;
			}

			if (pte.isPointer() && level > 0) {
				walkTableRecursive(pte.getNextTablePhys(), level - 1, va, result, cancel, progress);
				// Passes truncation or cancellation upward so that every recursion level stops at
				// once.
				if (result.truncated || result.cancelled) {
					return;
				}
			}
		}
	}

	/** Расширяет знак VA согласно текущему режиму. */
	private long signExtend(long va) {
		return mode.signExtendVa(va);
	}

	/**
	 * Объединяет соседние записи с непрерывными VA и PA и одинаковыми уровнем, флагами и атрибутами.
	 */
	private static void mergeAdjacent(List<MmuMapEntry> entries) {
		if (entries.size() < 2) {
			return;
		}
		List<MmuMapEntry> merged = new ArrayList<>(entries.size());
		MmuMapEntry cur = entries.get(0);
		for (int i = 1; i < entries.size(); i++) {
			MmuMapEntry next = entries.get(i);
			// Two entries join only when level, flags and attributes match and both VA and PA
			// continue without a gap. For example, 4 KiB pages mapping VA 0x1000 to PA 0x80001000
			// and VA 0x2000 to PA 0x80002000 become one 8 KiB entry.
			if (cur.getLevel() == next.getLevel()
					&& cur.getFlags().equals(next.getFlags())
					&& cur.getMemoryAttributes().equals(next.getMemoryAttributes())
					&& cur.getVaEnd() + 1 == next.getVaStart()
					&& cur.getPaStart() + cur.getSize() == next.getPaStart()) {
				// Merged entries are rebuilt through the public constructor, so they are never
				// marked unmapped.
				cur = new MmuMapEntry(cur.getVaStart(), next.getVaEnd(), cur.getPaStart(),
						cur.getSize() + next.getSize(), cur.getFlags(), cur.getLevel(),
						cur.getMemoryAttributes());
			} else {
				merged.add(cur);
				cur = next;
			}
		}
		merged.add(cur);
		// The caller's list is refilled in place, so MapBuildResult.entries stays the same object.
		entries.clear();
		entries.addAll(merged);
	}

	private static long loadLittleEndian(byte[] bytes, int offset, int size) {
		long value = 0;
		for (int i = 0; i < size; i++) {
			// Byte i goes into bits 8*i and up, and masking with 0xFF stops negative bytes from
			// sign-extending. For example, bytes 01 02 03 04 give 0x04030201.
			value |= ((long) bytes[offset + i] & 0xFF) << (8 * i);
		}
		return value;
	}

}
