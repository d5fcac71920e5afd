/*
 * Tests the checksum engine directly, without the workbench UI. The CRC test computes each
 * algorithm over "123456789" and turns the little-endian result bytes into a number with value. It
 * compares that number with the standard check value and with the algorithm's own getCheck, and
 * the custom tests set every parameter by hand. The Intel HEX test writes small files through
 * write, parses them, reads a range and patches bytes. The ELF test runs FlashChecksumProcessor on
 * an ELF built by FlashChecksumTest and on HEX files made from it.
 */
package org.talvevan.ide.tests.flashchecksum;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.flashchecksum.ChecksumAlgorithm;
import org.talvevan.ide.flashchecksum.ChecksumCalculator;
import org.talvevan.ide.flashchecksum.ChecksumOptions;
import org.talvevan.ide.flashchecksum.FlashChecksumProcessor;
import org.talvevan.ide.flashchecksum.IntelHexFile;
import org.talvevan.ide.tests.binaryanalyzer.BinaryAnalyzerTest;

/** The checksum engine under the flash checksum: the CRCs against their published check values, the Intel HEX and ELF readers. */
public class ChecksumEngineTest {

	/**
	 * Bytes are taken from last to first, each shifted in below the ones before, so the first byte
	 * ends lowest: {0x26, 0x39, 0xF4, 0xCB} gives 0xCBF43926. Eight bytes fill the long exactly,
	 * so a CRC-64 with its top bit set comes out negative yet equal to its long literal.
	 */
	private static long value(byte[] littleEndian) {
		long value = 0;
		for (int i = littleEndian.length - 1; i >= 0; i--) {
			value = value << 8 | (littleEndian[i] & 0xFF);
		}
		return value;
	}

	@Test
	void eachCrcGivesItsCheckValueFor123456789() {
		// A LinkedHashMap keeps insertion order, so the algorithms are checked in the order
		// listed.
		Map<ChecksumAlgorithm, Long> check = new LinkedHashMap<>();
		check.put(ChecksumAlgorithm.CRC8, 0xF4L);
		check.put(ChecksumAlgorithm.CRC16_CCITT, 0x31C3L);
		check.put(ChecksumAlgorithm.CRC16_CCITT_FALSE, 0x29B1L);
		check.put(ChecksumAlgorithm.CRC16_XMODEM, 0x31C3L);
		check.put(ChecksumAlgorithm.CRC16_IBM, 0xBB3DL);
		check.put(ChecksumAlgorithm.CRC16_ARC, 0xBB3DL);
		check.put(ChecksumAlgorithm.CRC16_MODBUS, 0x4B37L);
		check.put(ChecksumAlgorithm.CRC32, 0xCBF43926L);
		check.put(ChecksumAlgorithm.CRC32C, 0xE3069283L);
		check.put(ChecksumAlgorithm.CRC64_ISO, 0xB90956C775A41001L);
		check.put(ChecksumAlgorithm.CRC64_ECMA, 0x6C40DF5F0B497347L);
		byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
		for (Map.Entry<ChecksumAlgorithm, Long> entry : check.entrySet()) {
			ChecksumOptions options = new ChecksumOptions();
			options.setAlgorithmWithDefaults(entry.getKey());
			// The algorithm id is the failure message, naming the CRC that failed.
			assertEquals(entry.getValue(), value(ChecksumCalculator.compute(data, options)), entry.getKey().getId());
			assertEquals(entry.getValue().longValue(), entry.getKey().getCheck(), entry.getKey().getId());
		}
		// a custom polynomial with CRC-32's parameters, written big endian
		ChecksumOptions custom = new ChecksumOptions();
		custom.setAlgorithmWithDefaults(ChecksumAlgorithm.CUSTOM);
		custom.setCustomPolynomial("0x04C11DB7");
		custom.setInitialValue("0xFFFFFFFF");
		custom.setCustomRefin(true);
		custom.setCustomRefout(true);
		custom.setCustomXorOut("0xFFFFFFFF");
		custom.setByteOrder(ChecksumOptions.BYTE_ORDER_BIG);
		// With big-endian order, CRC-32's value 0xCBF43926 comes out most significant byte first,
		// the reverse of the default layout that value reads.
		assertArrayEquals(new byte[] { (byte) 0xCB, (byte) 0xF4, 0x39, 0x26 }, ChecksumCalculator.compute(data, custom));
	}

	@Test
	void aCustomCrcWithReflectedInputOnlyGivesTheUnreflectedRegister() {
		// CRC-32's parameters with refout off
		ChecksumOptions custom = new ChecksumOptions();
		custom.setAlgorithmWithDefaults(ChecksumAlgorithm.CUSTOM);
		custom.setCustomPolynomial("0x04C11DB7");
		custom.setInitialValue("0xFFFFFFFF");
		custom.setCustomRefin(true);
		custom.setCustomRefout(false);
		custom.setCustomXorOut("0xFFFFFFFF");
		custom.setByteOrder(ChecksumOptions.BYTE_ORDER_BIG);
		// Turning only refout off changes all four bytes against CRC-32's CB F4 39 26, so output
		// reflection is applied apart from input reflection.
		assertArrayEquals(new byte[] { 0x64, (byte) 0x9C, 0x2F, (byte) 0xD3 },
				ChecksumCalculator.compute("123456789".getBytes(StandardCharsets.US_ASCII), custom));
	}

	private static Path write(String name, String... lines) throws IOException {
		// Files go into a folder under the workspace location; mkdirs does nothing if the folder
		// exists, and writeString replaces an older file of the same name. Every line ends with
		// CRLF, the last one too.
		File folder = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "checksumReaders");
		folder.mkdirs();
		return Files.writeString(new File(folder, name).toPath(), String.join("\r\n", lines) + "\r\n");
	}

	@Test
	void theHexReaderPlacesRecordsByTheirExtendedAddressAndWritesRecordsWithinA64KPage() throws Exception {
		// The type 04 record sets the upper address to 0x0800, so the data record at offset 0000
		// lands at 0x08000000 and the one at FFFE at 0x0800FFFE; the last record is EOF.
		Path path = write("image.hex", ":020000040800F2", ":04000000DEADBEEFC4", ":04FFFE0001020304F5", ":00000001FF");
		IntelHexFile hex = IntelHexFile.parse(path);
		assertEquals(0x08000000L, hex.imageMin());
		// the last record runs on past its page
		assertEquals(0x08010001L, hex.imageMax());
		// Seven bytes from 0x07FFFFFE through 0x08000004: the two before the image and the one
		// after it are fill, and the two at 0x08000002 come back as fill too although the file
		// holds BE EF there.
		assertArrayEquals(new byte[] { -1, -1, (byte) 0xDE, (byte) 0xAD, -1, -1, -1 },
				hex.getRangeBytes(0x07FFFFFEL, 0x08000004L, (byte) 0xFF, 0x08000002L, 2));
		hex.write(path, 0x08000004L, new byte[] { (byte) 0xAA, (byte) 0xBB });
		// Writing AA BB at 0x08000004 grows the first data record to six bytes, and the record
		// crossing the page is split: 01 02 stay at FFFE, a type 04 record for 0x0801 follows, and
		// 03 04 go to offset 0000 of that page, each with its own checksum.
		assertEquals(String.join("\r\n", ":020000040800F2", ":06000000DEADBEEFAABB5D", ":02FFFE000102FE", ":020000040801F1",
				":020000000304F7", ":00000001FF", ""), Files.readString(path));

		assertEquals("Intel HEX: record checksum error at line 2",
				assertThrows(IOException.class, () -> IntelHexFile.parse(write("bad.hex", ":020000040800F2", ":04000000DEADBEEFC5",
						":00000001FF"))).getMessage());
		assertEquals("Intel HEX: missing EOF record",
				assertThrows(IOException.class, () -> IntelHexFile.parse(write("open.hex", ":04000000DEADBEEFC4"))).getMessage());
	}

	@Test
	void theElfReaderGivesTheImageSpanAndResolvesLinkerSymbolsForTheRange() throws Exception {
		File folder = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "checksumElf");
		File elf = FlashChecksumTest.buildElf(folder);
		long start = FlashChecksumTest.symbol(elf, "_start");
		long slot = FlashChecksumTest.symbol(elf, "__checksum");
		ChecksumOptions options = new ChecksumOptions();
		// A third argument of true gives a PREVIEW report; with default options the range runs
		// from _start over the whole flash image.
		FlashChecksumProcessor.Result result = FlashChecksumProcessor.process(elf.toPath(), options, true);
		assertTrue(result.getReport().startsWith(String.format("PREVIEW app.elf: range 0x%X-0x%X, CRC32",
				start, start + FlashChecksumTest.flash(elf).length - 1)), result.getReport());

		// Range bounds may be symbol expressions, resolved against the ELF's symbols.
		options.setStartAddress("_start");
		options.setEndAddress("__checksum - 1");
		result = FlashChecksumProcessor.process(elf.toPath(), options, true);
		assertTrue(result.getReport().contains(String.format("range 0x%X-0x%X, CRC32", start, slot - 1)), result.getReport());

		// without the slot's symbol the ELF is left alone
		options.setChecksumSymbol("__no_checksum");
		// With false and a slot symbol the ELF lacks, the result is skipped, has no report and
		// gives a message naming the symbol.
		result = FlashChecksumProcessor.process(elf.toPath(), options, false);
		assertTrue(result.isSkipped());
		assertNull(result.getReport());
		assertTrue(result.getMessages().get(0).getText().startsWith("no '__no_checksum' symbol reserved"));

		// a HEX resolves symbols in the ELF of its name beside it
		BinaryAnalyzerTest.run("/usr/bin/riscv64-unknown-elf-objcopy", "-O", "ihex", elf.getPath(), folder + "/app.hex");
		BinaryAnalyzerTest.run("/usr/bin/riscv64-unknown-elf-objcopy", "-O", "ihex", elf.getPath(), folder + "/other.hex");
		options.setChecksumSymbol("__checksum");
		// app.hex takes its symbols from app.elf beside it, while other.hex has no ELF of its name
		// and fails.
		assertTrue(FlashChecksumProcessor.process(new File(folder, "app.hex").toPath(), options, true).getReport()
				.contains(String.format("range 0x%X-0x%X, CRC32", start, slot - 1)));
		assertTrue(assertThrows(IOException.class, () -> FlashChecksumProcessor.process(new File(folder, "other.hex").toPath(),
				options, true)).getMessage().contains("no sibling .elf found"));
	}
}
