/*
 * Describes each RISC-V satp translation mode by its level count, index bits per level, PTE size
 * in bytes and virtual address width. PageTableWalker uses these values to compute table indices,
 * PTE addresses, page sizes and canonical address checks. UNKNOWN and BARE have zero levels, so
 * isSupported is false for them and the walker's constructor rejects them.
 */
package org.talvevan.ide.tools.cpuinfo.mmu;

import java.util.ArrayList;
import java.util.List;

/**
 * Режим трансляции адресов MMU с параметрами, которые использует обходчик таблиц страниц.
 * UNKNOWN — неизвестный или зарезервированный режим, BARE — трансляция отключена.
 */
public enum MmuMode {

	UNKNOWN(0, 0, 0, 0, "Unknown/Reserved"), //$NON-NLS-1$
	BARE(0, 0, 0, 0, "Bare (no translation)"), //$NON-NLS-1$
	/**
	 * Sv32 uses two levels of 10-bit indices with 4-byte PTEs. The 64-bit modes use 9-bit indices
	 * and 8-byte PTEs, adding one level for every 9 extra VA bits.
	 */
	SV32(2, 10, 4, 32, "Sv32"), //$NON-NLS-1$
	SV39(3, 9, 8, 39, "Sv39"), //$NON-NLS-1$
	SV48(4, 9, 8, 48, "Sv48"), //$NON-NLS-1$
	SV57(5, 9, 8, 57, "Sv57"); //$NON-NLS-1$

	private final int levels;
	private final int vpnBits; // бит на VPN-сегмент = бит индекса в таблице
	private final int pteSize; // размер записи таблицы PTE в байтах
	private final int vaBits; // значащие биты виртуального адреса
	private final String displayName;

	MmuMode(int levels, int vpnBits, int pteSize, int vaBits, String displayName) {
		this.levels = levels;
		this.vpnBits = vpnBits;
		this.pteSize = pteSize;
		this.vaBits = vaBits;
		this.displayName = displayName;
	}

	public int getLevels() { return levels; }

	public int getVpnBits() { return vpnBits; }

	public int getPteSize() { return pteSize; }

	public int getVaBits() { return vaBits; }

	public String displayName() { return displayName; }

	public boolean isSupported() { return levels > 0; }

	/** Размер страницы, отображаемой листовой записью на уровне {@code level} (0 = страница 4 КиБ). */
	public long pageSizeAtLevel(int level) { return 1L << (12 + level * vpnBits); }

	/** Расширяет знак {@code va} от старшего значащего бита виртуального адреса.
	 * Для Sv32 возвращает 32-битный адрес, дополненный нулями. */
	public long signExtendVa(long va) {
		if (vaBits >= 64) {
			return va;
		}
		if (vaBits == 32) {
			return va & 0xFFFFFFFFL;
		}
		// Shifting left and then arithmetically right copies bit vaBits-1 into all upper bits. For
		// Sv39, 0x4000000000 becomes 0xFFFFFFC000000000.
		int shift = 64 - vaBits;
		return (va << shift) >> shift;
	}

	/** Допустимые диапазоны VA в виде пар [начало, конец]. Для Sv32 — один диапазон 0..0xFFFFFFFF;
	 * для остальных режимов — нижняя и верхняя канонические половины (верхняя со знаковым расширением).
	 * Для неподдерживаемых режимов список пуст. */
	public List<long[]> getAddressableRanges() {
		List<long[]> ranges = new ArrayList<>();
		if (!isSupported()) {
			return ranges;
		}
		if (vaBits == 32) {
			ranges.add(new long[] { 0L, 0xFFFFFFFFL });
			return ranges;
		}
		// half is the first VA whose top significant bit is set. For Sv39 the lower range ends at
		// 0x3FFFFFFFFF and the upper range starts at 0xFFFFFFC000000000.
		long half = 1L << (vaBits - 1);
		ranges.add(new long[] { 0L, half - 1 });
		ranges.add(new long[] { signExtendVa(half), -1L }); // верхняя половина до 0xFFFF...FFFF
		return ranges;
	}

}
