/*
 * Holds an Intel HEX image in memory so that its bytes can be read back by address range and the
 * file can be written out again with extra bytes added. parse reads the records line by line,
 * tracks the current upper address base, and feeds every data record into addData. addData keeps
 * the segment map sorted, disjoint and non-touching. getRangeBytes reads from that map with gaps
 * filled in. write first adds the checksum bytes through addData and then turns the map back into
 * records, choosing segment or linear address records from what parse saw.
 */
package org.talvevan.ide.flashchecksum;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Parses an Intel HEX file and writes it back.
 * <p>
 * The image is kept as a sorted map of address segments; overlapping or
 * touching segments are merged when data is added. On write, the checksum
 * bytes are added as ordinary data at the given address and every segment is
 * emitted as data records of at most 16 bytes that never cross a 64 KiB page.
 */
public class IntelHexFile {

	/**
	 * Record type codes as they appear in the type byte of each record.
	 */
	private static final int RECORD_DATA = 0;
	private static final int RECORD_EOF = 1;
	private static final int RECORD_EXT_SEGMENT = 2;
	private static final int RECORD_START_SEGMENT = 3;
	private static final int RECORD_EXT_LINEAR = 4;
	private static final int RECORD_START_LINEAR = 5;

	/**
	 * Upper-case digits, so every byte written by appendHexByte is two upper-case hex characters.
	 */
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private static final int BYTES_PER_RECORD = 16;
	private static final int PAGE_BITS = 16; // 64 KiB address pages

	/**
	 * Keyed by absolute start address. addData merges on insert, so no two entries ever overlap or
	 * touch, and iteration order is ascending address.
	 */
	private final TreeMap<Long, byte[]> segments = new TreeMap<Long, byte[]>();

	/**
	 * The four data bytes of the last start record of each kind that had exactly four bytes, kept
	 * as read and written back unchanged by write.
	 */
	private byte[] startSegmentAddress;
	private byte[] startLinearAddress;

	/**
	 * Read only by write: segment (type 02) records are emitted only when the input had type 02
	 * records and no type 04 records.
	 */
	private boolean sawExtendedSegment;
	private boolean sawExtendedLinear;

	/** Parses a HEX file from disk. */
	public static IntelHexFile parse(Path path) throws IOException {
		// Reading as US-ASCII makes any non-ASCII byte fail the read with an IOException.
		List<String> lines = Files.readAllLines(path, StandardCharsets.US_ASCII);
		IntelHexFile hex = new IntelHexFile();

		// Applies to every later data record until the next type 02 or 04 record replaces it;
		// whichever of the two came last wins.
		long upperBase = 0;
		boolean eofSeen = false;
		int lineNo = 0;

		for (String rawLine : lines) {
			lineNo++;
			String line = rawLine.trim();
			if (line.isEmpty()) {
				continue;
			}
			// Blank lines after EOF are still allowed; any other line is rejected.
			if (eofSeen) {
				throw new IOException("Intel HEX: data after EOF record at line " + lineNo);
			}
			if (line.charAt(0) != ':') {
				throw new IOException("Intel HEX: missing ':' at line " + lineNo);
			}
			// A valid line is ':' plus two hex digits per byte, so its length is odd; 11 is ':'
			// plus the five fixed bytes (length, two address bytes, type, checksum).
			if (line.length() < 11 || line.length() % 2 == 0) {
				// Smallest record: : LL AAAA TT CC  (no data)
				throw new IOException("Intel HEX: bad record length at line " + lineNo);
			}

			// For example, a line of length 11 gives 5 bytes, and a 16-byte data record (length
			// 43) gives 21 bytes.
			byte[] record = new byte[(line.length() - 1) / 2];
			try {
				for (int i = 0; i < record.length; i++) {
					record[i] = (byte) Integer.parseInt(line.substring(1 + i * 2, 3 + i * 2), 16);
				}
			} catch (NumberFormatException e) {
				throw new IOException("Intel HEX: invalid hex digit at line " + lineNo);
			}

			// Sum of all bytes including the checksum is 0 modulo 256.
			int sum = 0;
			for (byte b : record) {
				// The running sum is kept to 8 bits; the checksum byte is chosen so the total
				// comes out 0.
				sum = (sum + (b & 0xFF)) & 0xFF;
			}
			if (sum != 0) {
				throw new IOException("Intel HEX: record checksum error at line " + lineNo);
			}

			int dataLength = record[0] & 0xFF;
			// The five fixed bytes are not data, so a 21-byte record must declare a length of 16.
			if (dataLength != record.length - 5) {
				throw new IOException("Intel HEX: length field mismatch at line " + lineNo);
			}
			int address = ((record[1] & 0xFF) << 8) | (record[2] & 0xFF);
			int type = record[3] & 0xFF;
			byte[] data = new byte[dataLength];
			System.arraycopy(record, 4, data, 0, dataLength);

			switch (type) {
				case RECORD_DATA:
					// The 16-bit offset is added to the base without wrapping, so a record that
					// runs past offset 0xFFFF continues into the next 64 KiB of absolute
					// addresses.
					hex.addData(upperBase + address, data);
					break;
				case RECORD_EOF:
					eofSeen = true;
					break;
				case RECORD_EXT_SEGMENT:
					if (dataLength != 2) {
						throw new IOException("Intel HEX: bad extended segment record at line " + lineNo);
					}
					// The segment value is multiplied by 16; for example 0x1234 gives a base of
					// 0x12340.
					upperBase = ((long) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) << 4);
					hex.sawExtendedSegment = true;
					break;
				case RECORD_EXT_LINEAR:
					if (dataLength != 2) {
						throw new IOException("Intel HEX: bad extended linear record at line " + lineNo);
					}
					// The value becomes the upper 16 address bits; for example 0x0800 gives a base
					// of 0x08000000.
					upperBase = ((long) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) << 16);
					hex.sawExtendedLinear = true;
					break;
				case RECORD_START_SEGMENT:
					// Start records that do not have four data bytes are dropped silently.
					if (dataLength == 4) {
						hex.startSegmentAddress = data;
					}
					break;
				case RECORD_START_LINEAR:
					if (dataLength == 4) {
						hex.startLinearAddress = data;
					}
					break;
				default:
					// Ignore unknown record types.
					break;
			}
		}

		// A file without an EOF record is rejected even when data records were read.
		if (!eofSeen) {
			throw new IOException("Intel HEX: missing EOF record");
		}
		return hex;
	}

	public boolean isEmpty() {
		return segments.isEmpty();
	}

	/** Lowest address covered by the image. */
	public long imageMin() {
		if (segments.isEmpty()) {
			throw new IllegalStateException("HEX image contains no data");
		}
		// Because segments are disjoint and sorted, the first key is the lowest address.
		return segments.firstKey();
	}

	/** Highest address covered by the image (inclusive). */
	public long imageMax() {
		if (segments.isEmpty()) {
			throw new IllegalStateException("HEX image contains no data");
		}
		Map.Entry<Long, byte[]> last = segments.lastEntry();
		// For a last segment at 0x100 holding 0x20 bytes, this gives 0x11F.
		return last.getKey() + last.getValue().length - 1;
	}

	/**
	 * Adds data at an absolute address. Overlapping and adjacent segments are
	 * merged into one segment.
	 */
	public void addData(long address, byte[] data) {
		// Returning early keeps zero-length segments out of the map.
		if (data.length == 0) {
			return;
		}
		long mergeStart = address;
		// mergeEnd is exclusive.
		long mergeEnd = address + data.length;

		// Gather all segments that touch the new range.
		java.util.List<Map.Entry<Long, byte[]>> involved = new java.util.ArrayList<Map.Entry<Long, byte[]>>();
		// floorEntry finds the segment starting at or below address. If that segment ends before
		// address with a gap in between, the scan starts from the next segment instead. A segment
		// ending exactly at address is kept, so adjacent data merges.
		Map.Entry<Long, byte[]> entry = segments.floorEntry(address);
		if (entry == null || entry.getKey() + entry.getValue().length < address) {
			entry = segments.ceilingEntry(address);
		}
		// Using <= takes in a segment that starts exactly at mergeEnd. mergeEnd grows as segments
		// are absorbed.
		while (entry != null && entry.getKey() <= mergeEnd) {
			long segStart = entry.getKey();
			long segEnd = segStart + entry.getValue().length;
			if (segEnd < mergeStart) {
				break;
			}
			involved.add(entry);
			mergeStart = Math.min(mergeStart, segStart);
			mergeEnd = Math.max(mergeEnd, segEnd);
			entry = segments.higherEntry(entry.getKey());
		}

		if (involved.isEmpty()) {
			// The caller's array is cloned so later changes to it do not reach the image.
			segments.put(address, data.clone());
			return;
		}

		// Old segments are copied in first and the new data last, so new bytes win where they
		// overlap. For example, 4 bytes at 0x108 over a segment 0x100..0x10F replace bytes 8..11,
		// and 4 bytes at 0x110 extend that segment to 0x100..0x113.
		byte[] merged = new byte[(int) (mergeEnd - mergeStart)];
		for (Map.Entry<Long, byte[]> e : involved) {
			System.arraycopy(e.getValue(), 0, merged, (int) (e.getKey() - mergeStart), e.getValue().length);
			segments.remove(e.getKey());
		}
		System.arraycopy(data, 0, merged, (int) (address - mergeStart), data.length);
		segments.put(mergeStart, merged);
	}

	/**
	 * Extracts a contiguous byte range. Holes between segments are filled with
	 * {@code fill} bytes.
	 */
	public byte[] getRangeBytes(long start, long endInclusive, byte fill) {
		// A reversed range yields an empty array rather than an error.
		if (endInclusive < start) {
			return new byte[0];
		}
		byte[] out = new byte[(int) (endInclusive - start + 1)];
		// Every address not covered by a segment keeps the fill byte.
		java.util.Arrays.fill(out, fill);

		for (Map.Entry<Long, byte[]> segment : segments.entrySet()) {
			long segStart = segment.getKey();
			long segEnd = segStart + segment.getValue().length;
			// Segments ending at or before start are skipped. Since keys ascend, the first segment
			// starting past the range ends the scan.
			if (segEnd <= start) {
				continue;
			}
			if (segStart > endInclusive) {
				break;
			}
			// The copy is clipped to both the segment and the range. A segment at 0x100 of 0x20
			// bytes read for 0x110..0x1FF copies its last 16 bytes to out[0..15].
			long from = Math.max(segStart, start);
			long to = Math.min(segEnd, endInclusive + 1);
			System.arraycopy(segment.getValue(), (int) (from - segStart),
					out, (int) (from - start), (int) (to - from));
		}
		return out;
	}

	/**
	 * Extracts a contiguous byte range; bytes inside the excluded range
	 * {@code rx_ram_addr .. rx_ram_addr + rx_ram_size - 1} are set to {@code fill}.
	 */
	public byte[] getRangeBytes(long start, long endInclusive, byte fill, long rx_ram_addr, long rx_ram_size) {
		byte[] out = getRangeBytes(start, endInclusive, fill);

		// The excluded window is clipped to the requested range. If the two do not overlap,
		// range_start exceeds range_end and nothing changes. For start 0x1000, end 0x1FFF,
		// rx_ram_addr 0x1800 and size 0x100, out[0x800..0x8FF] is set to fill.
		if (rx_ram_size > 0){
			long range_start = Math.max(start, rx_ram_addr);
			long range_end = Math.min(endInclusive, rx_ram_addr + rx_ram_size - 1);

			for (long i = range_start; i <= range_end; i++) {
				out[(int) (i - start)] = fill;
			}
			return out;
		} else {
			return out;
		}
	}

	/**
	 * Writes the image to a file.
	 *
	 * @param checksumAddress address of the checksum bytes; they are emitted as
	 *        plain data records (type {@code 00}).
	 */
	public void write(Path path, long checksumAddress, byte[] checksumData) throws IOException {
		// The checksum goes into the image itself, overwriting any image bytes at that address,
		// and stays there after write returns.
		addData(checksumAddress, checksumData);

		// When neither record kind was seen, linear (type 04) records are used.
		boolean useSegmentRecords = sawExtendedSegment && !sawExtendedLinear;

		StringBuilder sb = new StringBuilder();
		// Starting at -1 forces an extended address record before the first data record, even for
		// page 0.
		long currentPage = -1;

		for (Map.Entry<Long, byte[]> segment : segments.entrySet()) {
			long pos = segment.getKey();
			byte[] data = segment.getValue();
			int offset = 0;
			while (offset < data.length) {
				long page = pos >>> PAGE_BITS;
				if (page != currentPage) {
					if (useSegmentRecords) {
						// Shifting the page left by 12 gives a segment value whose base (value
						// times 16) is the page start; page 3 gives 0x3000, a base of 0x30000.
						// Only the low 16 bits of that value are kept.
						int segmentValue = (int) ((page << 12) & 0xFFFF);
						emitRecord(sb, 0, RECORD_EXT_SEGMENT,
								new byte[] { (byte) (segmentValue >>> 8), (byte) segmentValue });
					} else {
						int linearValue = (int) (page & 0xFFFF);
						emitRecord(sb, 0, RECORD_EXT_LINEAR,
								new byte[] { (byte) (linearValue >>> 8), (byte) linearValue });
					}
					currentPage = page;
				}

				// A chunk ending at a page boundary is cut short there. At pos 0x1FFF8 with 16
				// bytes left, pageEnd is 0x20000 and chunk becomes 8, so the next loop pass emits
				// a new extended address record for page 2.
				int chunk = Math.min(BYTES_PER_RECORD, data.length - offset);
				// Never let a record cross a 64 KiB page boundary.
				long pageEnd = (page + 1) << PAGE_BITS;
				chunk = (int) Math.min(chunk, pageEnd - pos);

				byte[] recordData = new byte[chunk];
				System.arraycopy(data, offset, recordData, 0, chunk);
				// Only the offset within the current 64 KiB page goes into the record's address
				// field.
				emitRecord(sb, (int) (pos & 0xFFFF), RECORD_DATA, recordData);

				pos += chunk;
				offset += chunk;
			}
		}

		// Start records come after all data and before EOF.
		if (startSegmentAddress != null) {
			emitRecord(sb, 0, RECORD_START_SEGMENT, startSegmentAddress);
		}
		if (startLinearAddress != null) {
			emitRecord(sb, 0, RECORD_START_LINEAR, startLinearAddress);
		}
		// With no data, the sum is 1 and the checksum is 0xFF, giving :00000001FF.
		emitRecord(sb, 0, RECORD_EOF, new byte[0]);

		Files.write(path, sb.toString().getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * The checksum is the two's complement of the low byte of the sum of the length, both address
	 * bytes, the type and all data. Every line ends with CR LF.
	 */
	private static void emitRecord(StringBuilder sb, int address, int type, byte[] data) {
		int sum = data.length + ((address >>> 8) & 0xFF) + (address & 0xFF) + type;
		sb.append(':');
		appendHexByte(sb, data.length);
		appendHexByte(sb, (address >>> 8) & 0xFF);
		appendHexByte(sb, address & 0xFF);
		appendHexByte(sb, type);
		for (byte b : data) {
			sum += b & 0xFF;
			appendHexByte(sb, b & 0xFF);
		}
		appendHexByte(sb, (~sum + 1) & 0xFF);
		sb.append("\r\n");
	}

	/**
	 * Writes the high nibble first; value is expected to be in 0..255.
	 */
	private static void appendHexByte(StringBuilder sb, int value) {
		sb.append(HEX_DIGITS[(value >>> 4) & 0x0F]);
		sb.append(HEX_DIGITS[value & 0x0F]);
	}

}
