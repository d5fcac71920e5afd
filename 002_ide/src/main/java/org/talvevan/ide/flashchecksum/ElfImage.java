/*
 * Reads an ELF file fully into memory, decodes its section header table once, and then answers
 * address and symbol queries against that copy while letting it be modified. imageMin and imageMax
 * give the span of allocated, non-empty, file-backed sections, and getRangeBytes lays those
 * sections into a fill-padded buffer indexed from a start address. fileOffsetForAddress maps an
 * address to a file position for patch and readAt, and addAbsoluteSymbol either rewrites an
 * existing symbol entry or appends new string and symbol table copies to the end of the file.
 * Every change lands in the shared data array, which getData hands back for writing out.
 */
package org.talvevan.ide.flashchecksum;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Minimal ELF section directory reader sufficient to compute the image span, assemble the bytes
 * that a checksum operates over, patch bytes in place and define absolute symbols.
 *
 * <p>Sections are treated as image data where {@code SHT_NOBITS} is false, the size is non-zero,
 * and the section is {@code SHF_ALLOC} — which covers everything placed in flash except pure
 * debug/compile metadata (.comment, .riscv.attributes, .symtab, ...) that is not allocated.
 */
final class ElfImage {

	/**
	 * Section type, flag and special section index values from the ELF format, compared against
	 * the decoded Section fields.
	 */
	private static final int SHT_SYMTAB   = 2;
	private static final int SHT_NOBITS   = 8;
	private static final int SHF_ALLOC    = 2;
	/**
	 * Packs binding 1 (global) in the high nibble and type 1 (object) in the low nibble of
	 * st_info.
	 */
	private static final byte ST_INFO_GLOBAL_OBJECT = 0x11;
	private static final short SHN_ABS    = (short) 0xFFF1;
	// A region larger than this is certainly wrong; bail out before allocating gigabytes.
	private static final long MAX_RANGE_BYTES = 512L * 1024 * 1024;

	/**
	 * Decoded copy of one section header; addAbsoluteSymbol rewrites offset and size so later
	 * lookups follow the relocated tables.
	 */
	private static final class Section {
		int type;
		int flags;
		long addr;
		long offset;
		long size;
		int link;
	}

	/**
	 * Whole file contents; buf wraps the same array, so a write through either is seen by both,
	 * and addAbsoluteSymbol replaces the two together.
	 */
	private byte[] data;
	private ByteBuffer buf;
	private final boolean is64;
	private final ByteOrder order;
	private final long eShoff;
	private final int eShentsize;
	private final int eShnum;
	private Section[] sections;

	private ElfImage(final byte[] data) {
		this.data = data;
		this.buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		// Only the magic bytes are checked; a file shorter than the fixed header then fails with
		// an IndexOutOfBoundsException from the buffer reads below.
		if (data.length < 16 || data[0] != 0x7F || data[1] != 'E' ||
				data[2] != 'L' || data[3] != 'F') {
			throw new IllegalArgumentException("not an ELF file");
		}
		final int eiClass = data[4] & 0xFF;
		final int eiData = data[5] & 0xFF;
		// Any class value other than 2 is read as 32-bit, and any encoding other than 2 as
		// little-endian.
		this.is64 = (eiClass == 2);
		this.order = (eiData == 2) ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
		// Switches to the file's byte order before any multi-byte field is read; the magic check
		// above used single bytes, so the first order did not matter.
		this.buf.order(this.order);

		// Walks the fixed header by field widths: in a 64-bit file e_shoff lands at offset 40 and
		// e_shentsize/e_shnum at 58/60, in a 32-bit file at 32 and 46/48.
		int p = 16 + 2 + 2 + 4; // e_type,e_machine,e_version
		final long eShoff;
		if (is64) {
			p += 8; // e_entry
			p += 8; // e_phoff
			eShoff = this.buf.getLong(p);
			p += 8;
		} else {
			p += 4; // e_entry
			p += 4; // e_phoff
			// Masking keeps the 32-bit offset unsigned, so 0x80000000 stays positive as a long.
			eShoff = this.buf.getInt(p) & 0xFFFFFFFFL;
			p += 4;
		}
		p += 4; // e_flags
		p += 2; // e_ehsize
		p += 2; // e_phentsize
		p += 2; // e_phnum
		final int eShentsize = this.buf.getShort(p) & 0xFFFF;
		p += 2;
		final int eShnum = this.buf.getShort(p) & 0xFFFF;
		p += 2;
		this.eShoff = eShoff;
		this.eShentsize = eShentsize;
		this.eShnum = eShnum;
		// Runs last because it needs eShoff, eShentsize and eShnum already set.
		parseSections();
	}

	static ElfImage parse(final Path path) throws IOException {
		return new ElfImage(Files.readAllBytes(path));
	}

	private void parseSections() {
		this.sections = new Section[this.eShnum];
		for (int i = 0; i < this.eShnum; i++) {
			// Entries are stepped by e_shentsize rather than a fixed size; the sum is cast to int
			// because buffer access is int-indexed.
			final int base = (int) (this.eShoff + (long) i * this.eShentsize);
			final Section s = new Section();
			int p = base;
			p += 4; // sh_name
			s.type = this.buf.getInt(p);
			p += 4;
			if (this.is64) { // Elf64_Shdr: type(4) flags(8) addr(8) offset(8) size(8)
				s.flags = (int) this.buf.getLong(p);
				p += 8;
				s.addr = this.buf.getLong(p);
				p += 8;
				s.offset = this.buf.getLong(p);
				p += 8;
				s.size = this.buf.getLong(p);
				p += 8;
			} else { // Elf32_Shdr: type(4) flags(4) addr(4) offset(4) size(4)
				s.flags = this.buf.getInt(p);
				p += 4;
				s.addr = this.buf.getInt(p) & 0xFFFFFFFFL;
				p += 4;
				s.offset = this.buf.getInt(p) & 0xFFFFFFFFL;
				p += 4;
				s.size = this.buf.getInt(p) & 0xFFFFFFFFL;
				p += 4;
			}
			// Both layouts put sh_link right after sh_size (offset 40 in Elf64, 24 in Elf32); for
			// a symbol table it names the string table, and only its low 16 bits are kept.
			s.link = this.buf.getInt(p) & 0xFFFF;
			this.sections[i] = s;
		}
	}

	/**
	 * Image sections must occupy file bytes, have content and be loaded into memory; the three
	 * tests are independent, so their order does not matter.
	 */
	private static boolean isImageSection(final Section s) {
		if (s.type == SHT_NOBITS) {
			return false;
		}
		if (s.size == 0L) {
			return false;
		}
		if ((s.flags & SHF_ALLOC) == 0) {
			return false;
		}
		return true;
	}

	/** Lowest address of any allocated image section (0 if the image is empty). */
	long imageMin() {
		// -1 means nothing found yet, so the first image section seeds the minimum.
		long min = -1L;
		for (final Section s : this.sections) {
			if (isImageSection(s)) {
				if (min < 0 || s.addr < min) {
					min = s.addr;
				}
			}
		}
		return (min < 0) ? 0L : min;
	}

	/** Highest inclusive address of any allocated image section (0 if the image is empty). */
	long imageMax() {
		long max = -1L;
		for (final Section s : this.sections) {
			if (isImageSection(s)) {
				// Inclusive end: a section at 0x1000 with size 0x200 ends at 0x11FF.
				final long end = s.addr + s.size - 1;
				if (max < 0 || end > max) {
					max = end;
				}
			}
		}
		return (max < 0) ? 0L : max;
	}

	/**
	 * Assembles the image bytes for an inclusive address range, filling every gap (holes between
	 * sections) with {@code fill}. The result index {@code i} corresponds to address {@code start + i}.
	 */
	byte[] getRangeBytes(final long start, final long end, final byte fill) throws IOException {
		return getRangeBytes(start, end, fill, -1L, 0L);
	}

	/**
	 * Assembles the image bytes for an inclusive address range, filling every gap (holes between
	 * sections) with {@code fill}, and forcing bytes inside the checksum storage slot
	 * {@code [exStart, exStart + exLen)} back to {@code fill} — so the computed checksum is
	 * deterministic regardless of whether the storage slot already holds a previously written
	 * checksum. The result index {@code i} corresponds to address {@code start + i}.
	 */
	byte[] getRangeBytes(final long start, final long end, final byte fill,
			final long exStart, final long exLen) throws IOException {
		// Inclusive range, so start 0x1000 and end 0x10FF give 256 bytes; end before start gives a
		// non-positive length and is rejected along with oversized spans, which also keeps the int
		// cast below from overflowing.
		final long lenL = end - start + 1;
		if ((lenL <= 0) || (lenL > MAX_RANGE_BYTES)) {
			throw new IOException("checksum range 0x" + Long.toHexString(start).toUpperCase() +
					"-0x" + Long.toHexString(end).toUpperCase() + " is empty or too large (" + lenL +
					" bytes); set explicit start/end addresses.");
		}
		final int len = (int) lenL;
		final byte[] out = new byte[len];
		// Pre-filling leaves the fill byte at every address that no section covers.
		Arrays.fill(out, fill);
		for (final Section s : this.sections) {
			if (!isImageSection(s)) {
				continue;
			}
			final long sStart = s.addr;
			final long sEnd = s.addr + s.size; // exclusive
			// sEnd is exclusive and compared with <=, while end is inclusive and compared with >.
			if (sEnd <= start || sStart > end) {
				continue;
			}
			// Clips the section to the window: a section covering 0x0F00-0x10FF with start 0x1000
			// contributes only from 0x1000 on.
			final long lo = Math.max(start, sStart);
			final long hi = Math.min(end, sEnd - 1);
			for (long a = lo; a <= hi; a++) {
				final long filePos = s.offset + (a - s.addr);
				// Bytes whose file position lies outside the loaded data keep the fill value
				// instead of throwing.
				if (filePos < 0 || filePos >= this.data.length) {
					continue;
				}
				// Sections are visited in header order, so where two overlap the later one's bytes
				// win.
				out[(int) (a - start)] = this.buf.get((int) filePos);
			}
		}
		// Force the checksum storage slot to the fill value (see Javadoc above).
		if (exLen > 0) {
			// Clipping to the range resets only the overlap, or nothing when lo exceeds hi;
			// exStart 0x10FC with exLen 4 in range 0x1000-0x10FF sets indexes 0xFC-0xFF. Running
			// after the copy makes the reset win over section bytes.
			final long lo = Math.max(start, exStart);
			final long hi = Math.min(end, exStart + exLen - 1);
			for (long a = lo; a <= hi; a++) {
				out[(int) (a - start)] = fill;
			}
		}
		return out;
	}

	/** Looks up the value of a symbol by name, or {@code null} if it is not defined. */
	Long getSymbolAddress(final String name) {
		if (name == null) {
			return null;
		}
		for (final Section s : this.sections) {
			if (s.type != SHT_SYMTAB) {
				continue;
			}
			// A symbol table's sh_link names its string table; an out-of-range index leaves no
			// table to read names from.
			final Section str = (s.link >= 0 && s.link < this.sections.length)
					? this.sections[s.link] : null;
			// Uses the fixed ELF symbol entry sizes rather than the section's own sh_entsize.
			final int entsize = this.is64 ? 24 : 16;
			if (entsize <= 0) {
				continue;
			}
			final long count = s.size / entsize;
			for (long j = 0; j < count; j++) {
				final int base = (int) (s.offset + j * entsize);
				final int stName = this.buf.getInt(base);
				final long stValue;
				if (this.is64) {
					// st_value is at byte 8 in Elf64_Sym and byte 4 in Elf32_Sym, because the two
					// layouts order their fields differently.
					stValue = this.buf.getLong(base + 8);
				} else {
					stValue = this.buf.getInt(base + 4) & 0xFFFFFFFFL;
				}
				final String symName = (str != null) ? readStr(str.offset + stName) : "";
				// The first matching entry across all symbol tables wins, whatever its binding or
				// section index.
				if (name.equals(symName)) {
					return stValue;
				}
			}
		}
		return null;
	}

	/**
	 * Finds the file offset of the first non-NOBITS, non-empty section covering the given virtual
	 * address, or -1.
	 */
	long fileOffsetForAddress(final long addr) {
		for (final Section s : this.sections) {
			// Unlike isImageSection, no allocation flag is required, so a non-loaded section
			// covering the address can also match; the first in header order is used.
			if (s.type == SHT_NOBITS || s.size == 0) {
				continue;
			}
			if (addr >= s.addr && addr < s.addr + s.size) {
				// Same linear mapping as getRangeBytes: address 0x1010 in a section at 0x1000 with
				// file offset 0x200 maps to 0x210.
				return s.offset + (addr - s.addr);
			}
		}
		return -1L;
	}

	/** Overwrites {@code bytes.length} bytes at the given file offset. */
	void patch(final long fileOffset, final byte[] bytes) throws IOException {
		// Checked before copying, so an out-of-range request never partly modifies the image.
		if (fileOffset < 0 || fileOffset + bytes.length > this.data.length) {
			throw new IOException("cannot patch checksum at file offset 0x" + Long.toHexString(fileOffset).toUpperCase()
					+ ": it is outside the ELF image (size 0x" + Long.toHexString(this.data.length).toUpperCase() + ")");
		}
		// Writes into the shared array, so buf, readAt and getData all see the patched bytes.
		System.arraycopy(bytes, 0, this.data, (int) fileOffset, bytes.length);
	}

	/** Reads {@code length} bytes at the given file offset, or {@code null} if out of range. */
	byte[] readAt(final long fileOffset, final int length) {
		if (fileOffset < 0 || length < 0 || fileOffset + length > this.data.length) {
			return null;
		}
		final byte[] out = new byte[length];
		System.arraycopy(this.data, (int) fileOffset, out, 0, length);
		return out;
	}

	/** Returns the byte offset of an existing symbol-table entry named {@code name}, or -1. */
	private long findSymbolEntryOffset(final String name) {
		for (final Section s : this.sections) {
			if (s.type != SHT_SYMTAB) {
				continue;
			}
			// Unlike getSymbolAddress, a table without a valid string table is skipped entirely.
			final Section str = (s.link >= 0 && s.link < this.sections.length) ? this.sections[s.link] : null;
			if (str == null) {
				continue;
			}
			final int entsize = this.is64 ? 24 : 16;
			final long count = s.size / entsize;
			for (long j = 0; j < count; j++) {
				final int base = (int) (s.offset + j * entsize);
				// Stops at the end of the file data even if sh_size claims more entries.
				if (base + entsize > this.data.length) {
					break;
				}
				final int stName = this.buf.getInt(base); // st_name: first field, same offset in Elf32/Elf64
				if (name.equals(readStr(str.offset + stName))) {
					return base;
				}
			}
		}
		return -1L;
	}

	/**
	 * Defines (or updates) an absolute symbol {@code name} with value {@code value}. If the symbol
	 * already exists in the symbol table it is updated in place; otherwise it is <em>appended</em> to
	 * the symbol table (and to its string table), growing the file image and re-pointing the symtab/
	 * strtab section headers at the new data. The symbol is an <em>absolute</em> {@code SHN_ABS}
	 * symbol.
	 *
	 * <p>Returns {@code true} on success, {@code false} if no usable symbol table exists to append to.
	 */
	boolean addAbsoluteSymbol(final String name, final long value) {
		// 1) Update in place if it already exists.
		final long existingEntry = findSymbolEntryOffset(name);
		// An existing entry keeps its name, binding and size; only its section index and value
		// change.
		if (existingEntry >= 0) {
			// st_shndx: Elf64 at offset+6, Elf32 at offset+14.
			this.buf.putShort((int) existingEntry + (this.is64 ? 6 : 14), SHN_ABS);
			if (this.is64) {
				this.buf.putLong((int) existingEntry + 8, value);
			} else {
				this.buf.putInt((int) existingEntry + 4, (int) value);
			}
			return true;
		}

		// 2) Locate the symbol table section and its string table.
		int symIdx = -1;
		// Only the first symbol table in header order receives appended symbols.
		for (int i = 0; i < this.sections.length; i++) {
			if (this.sections[i].type == SHT_SYMTAB) {
				symIdx = i;
				break;
			}
		}
		if (symIdx < 0) {
			return false;
		}
		final Section sym = this.sections[symIdx];
		if (sym.link < 0 || sym.link >= this.sections.length) {
			return false;
		}
		final Section str = this.sections[sym.link];
		final int entsize = this.is64 ? 24 : 16;
		if (sym.size <= 0 || str.size <= 0) {
			return false; // unhandled corner case (no existing entries to model from)
		}
		// Both tables must lie fully inside the data, so the copies below stay within the array.
		if (sym.offset < 0 || str.offset < 0 || sym.offset + sym.size > this.data.length
				|| str.offset + str.size > this.data.length) {
			return false;
		}

		// 3) Build a new string table = old content + name + NUL, and a new symbol entry.
		final byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
		// A 100-byte string table and the name "foo" give 104 bytes, and the new name starts at
		// offset 100, the old size.
		final byte[] newStr = new byte[(int) str.size + nameBytes.length + 1];
		System.arraycopy(this.data, (int) str.offset, newStr, 0, (int) str.size);
		System.arraycopy(nameBytes, 0, newStr, (int) str.size, nameBytes.length);
		newStr[newStr.length - 1] = 0;
		final int nameOffset = (int) str.size;

		final byte[] entry = new byte[entsize];
		// Encoded in the file's byte order so the new entry matches the existing ones.
		final ByteBuffer eb = ByteBuffer.wrap(entry).order(this.order);
		eb.putInt(0, nameOffset); // st_name
		if (this.is64) {
			// Elf64_Sym orders name, info, other, shndx, value, size; the Elf32_Sym branch puts
			// value and size before info.
			eb.put(4, ST_INFO_GLOBAL_OBJECT); // st_info
			eb.put(5, (byte) 0); // st_other
			eb.putShort(6, SHN_ABS); // st_shndx
			eb.putLong(8, value); // st_value
			eb.putLong(16, 0L); // st_size
		} else {
			eb.putInt(4, (int) value); // st_value
			eb.putInt(8, 0); // st_size
			eb.put(12, ST_INFO_GLOBAL_OBJECT); // st_info
			eb.put(13, (byte) 0); // st_other
			eb.putShort(14, SHN_ABS); // st_shndx
		}

		// 4) Concatenate: old file + new string table + grown-by-one symbol table.
		final byte[] newSym = new byte[(int) sym.size + entsize];
		System.arraycopy(this.data, (int) sym.offset, newSym, 0, (int) sym.size);
		System.arraycopy(entry, 0, newSym, (int) sym.size, entsize);

		// The string table goes right after the current end of file and the symbol table after it;
		// the old copies stay in place but the headers no longer point at them.
		final int newStrOff = this.data.length;
		final int newSymOff = newStrOff + newStr.length;
		// copyOf keeps every existing byte, including the section header table, so the header
		// fields can then be rewritten inside newData.
		byte[] newData = Arrays.copyOf(this.data, newSymOff + newSym.length);
		System.arraycopy(newStr, 0, newData, newStrOff, newStr.length);
		System.arraycopy(newSym, 0, newData, newSymOff, newSym.length);

		// 5) Re-point the symtab/strtab section headers' offset+size, in both the new file buffer
		//    (so the on-disk image is right) and the cached view used for lookups.
		writeSectionField(newData, symIdx, true, newSymOff);
		writeSectionField(newData, symIdx, false, newSym.length);
		writeSectionField(newData, sym.link, true, newStrOff);
		writeSectionField(newData, sym.link, false, newStr.length);

		// data and buf are swapped together after the headers are rewritten, so every later read
		// uses the grown image.
		this.data = newData;
		this.buf = ByteBuffer.wrap(newData).order(this.order);
		// Updating the cached sections lets a second call for the same name find the appended
		// entry and update it in place.
		sym.offset = newSymOff;
		sym.size = newSym.length;
		str.offset = newStrOff;
		str.size = newStr.length;
		return true;
	}

	/** Writes a section-header field (file offset or size) into {@code target} at index {@code index}. */
	private void writeSectionField(final byte[] target, final int index, final boolean offsetField, final long value) {
		// Same header location arithmetic as parseSections; a header that would run past the
		// target is left unwritten without error.
		final int base = (int) (this.eShoff + (long) index * this.eShentsize);
		if (base < 0 || base + this.eShentsize > target.length) {
			return;
		}
		final ByteBuffer tb = ByteBuffer.wrap(target).order(this.order);
		if (this.is64) { // Elf64_Shdr: name(4) type(4) flags(8) addr(8) offset(8) size(8)
			// sh_offset sits at 24 and sh_size at 32 in Elf64_Shdr, and at 16 and 20 in
			// Elf32_Shdr, matching the positions parseSections reads.
			tb.putLong(offsetField ? base + 24 : base + 32, value);
		} else { // Elf32_Shdr: name(4) type(4) flags(4) addr(4) offset(4) size(4)
			tb.putInt(offsetField ? base + 16 : base + 20, (int) value);
		}
	}

	/** The (possibly appended-to) file image, for writing back to disk. */
	byte[] getData() {
		// Returns the live array rather than a copy, so it reflects every patch and append made so
		// far.
		return this.data;
	}

	/**
	 * Reads a NUL-terminated string byte by byte, mapping each byte to the char with the same
	 * value; it stops at the end of data when no terminator is found.
	 */
	private String readStr(final long off) {
		final StringBuilder sb = new StringBuilder();
		int p = (int) off;
		while (p >= 0 && p < this.data.length) {
			final int c = this.buf.get(p) & 0xFF;
			if (c == 0) {
				break;
			}
			sb.append((char) c);
			p++;
		}
		return sb.toString();
	}

}
