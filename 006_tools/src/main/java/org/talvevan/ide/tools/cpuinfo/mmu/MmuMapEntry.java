/*
 * Holds one virtual-to-physical range, which PageTableWalker creates for each leaf page and again
 * when it merges neighbouring pages. It also formats sizes, and the walker reuses that formatting
 * in its step outcomes. Both ends are inclusive: vaEnd and getPaEnd name the last byte of the
 * range. Unmapped gaps come only from the unmapped factory, which sets level -1, PA 0 and a marker
 * flag text. The memory attribute text is never null, so text building and equality checks can use
 * it directly.
 */
package org.talvevan.ide.tools.cpuinfo.mmu;

import java.util.Locale;

/**
 * Один диапазон отображения (виртуальный адрес -> физический адрес) с флагами доступа.
 */
public class MmuMapEntry {

	private final long vaStart;
	private final long vaEnd; // включительно
	private final long paStart;
	private final long size; // в байтах
	private final String flags; // строка флагов PTE
	private final String memoryAttrs; // дополнительные атрибуты памяти из расширений PTE
	private final int level; // уровень таблицы страниц, на котором найдено отображение, -1 = неотображённая область
	private final boolean unmapped; // запись описывает неотображённую область VA

	public MmuMapEntry(long vaStart, long vaEnd, long paStart, long size, String flags, int level) {
		this(vaStart, vaEnd, paStart, size, flags, level, ""); //$NON-NLS-1$
	}

	public MmuMapEntry(long vaStart, long vaEnd, long paStart, long size, String flags, int level,
			String memoryAttrs) {
		this(vaStart, vaEnd, paStart, size, flags, level, memoryAttrs, false);
	}

	private MmuMapEntry(long vaStart, long vaEnd, long paStart, long size, String flags, int level, String memoryAttrs,
			boolean unmapped) {
		this.vaStart = vaStart;
		this.vaEnd = vaEnd;
		this.paStart = paStart;
		this.size = size;
		this.flags = flags;
		// A null attribute text becomes empty, so getAttributesText and the walker's equals
		// comparison never receive null.
		this.memoryAttrs = memoryAttrs == null ? "" : memoryAttrs; //$NON-NLS-1$
		this.level = level;
		this.unmapped = unmapped;
	}

	public static MmuMapEntry unmapped(long vaStart, long vaEnd) {
		// The size comes from the inclusive bounds. For example, 0x1000..0x1FFF gives 0x1000
		// bytes.
		return new MmuMapEntry(vaStart, vaEnd, 0L, vaEnd - vaStart + 1, "<unmapped>", -1, "", true); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isUnmapped() {
		return unmapped;
	}

	public long getVaStart() {
		return vaStart;
	}

	public long getVaEnd() {
		return vaEnd;
	}

	public long getPaStart() {
		return paStart;
	}

	public long getPaEnd() {
		// This is the inclusive last physical byte. For a 4 KiB page at 0x80000000 it is
		// 0x80000FFF.
		return paStart + size - 1;
	}

	public long getSize() {
		return size;
	}

	public String getFlags() {
		return flags;
	}

	public String getMemoryAttributes() {
		return memoryAttrs;
	}

	public String getAttributesText() {
		if (memoryAttrs.isEmpty()) {
			return flags;
		}
		// Flags and extension attributes are joined as "flags / attrs" only when attribute text
		// exists.
		return flags + " / " + memoryAttrs; //$NON-NLS-1$
	}

	public int getLevel() {
		return level;
	}

	public String getSizeString() {
		return formatSize(size);
	}

	/**
	 * Picks the largest binary unit that does not exceed the value, and prints negative inputs as
	 * they are. For example, 2097152 gives "2 MB", 1536 gives "1.5 KB" and 1000 gives "1000 B".
	 */
	public static String formatSize(long bytes) {
		if (bytes < 0) {
			return String.valueOf(bytes);
		}
		if (bytes >= (1L << 40)) {
			return formatUnits(bytes, 1L << 40, "TB"); //$NON-NLS-1$
		}
		if (bytes >= (1L << 30)) {
			return formatUnits(bytes, 1L << 30, "GB"); //$NON-NLS-1$
		}
		if (bytes >= (1L << 20)) {
			return formatUnits(bytes, 1L << 20, "MB"); //$NON-NLS-1$
		}
		if (bytes >= (1L << 10)) {
			return formatUnits(bytes, 1L << 10, "KB"); //$NON-NLS-1$
		}
		return bytes + " B"; //$NON-NLS-1$
	}

	private static String formatUnits(long bytes, long unit, String suffix) {
		// Exact multiples print as whole numbers. Other values round to one decimal, and
		// Locale.ROOT keeps the decimal separator a dot.
		if (bytes % unit == 0) {
			return (bytes / unit) + " " + suffix; //$NON-NLS-1$
		}
		double value = (double) bytes / unit;
		return String.format(Locale.ROOT, "%.1f %s", value, suffix); //$NON-NLS-1$
	}

}
