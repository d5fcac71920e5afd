/*
 * Adds a checksum to a firmware image in place, choosing a HEX, ELF or raw-binary path from the
 * file extension. Each path works out an inclusive range from configured bounds or the image
 * extent, computes the checksum over those bytes and picks a placement address. Unless this is a
 * dry run, it writes the checksum, reads the written file back through verify() and stores a
 * report. Diagnostics accumulate in the Result passed through every helper, and the private
 * helpers set its skipped and report fields directly.
 */
package org.talvevan.ide.flashchecksum;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Computes and places a flash checksum into an image so that an application can verify its own
 * flash content at runtime.
 * <p>
 * The checksum is computed over the configured address range and stored either in a slot reserved
 * by a placement symbol or right after the range. The range bounds may be linker symbols
 * ({@code _bilm}, {@code _eilm}); they are resolved from the ELF image or from the ELF next to the
 * image.
 * </p>
 */
public final class FlashChecksumProcessor {

    /** File extension recognised as an Intel HEX image. */
    private static final String EXT_HEX = "hex"; //$NON-NLS-1$

    /** File extension recognised as a raw binary image. */
    private static final String EXT_BIN = "bin"; //$NON-NLS-1$

    /** File extensions recognised as ELF images. */
    private static final String EXT_ELF = "elf"; //$NON-NLS-1$
    /**
     * Both .elf and .axf go down the ELF path through isElf().
     */
    private static final String EXT_AXF = "axf"; //$NON-NLS-1$

    /** Severity of a diagnostic message. */
    public enum Severity {
        /**
         * toString() returns the display text rather than the constant name, so VERIFY_OK prints
         * as "VERIFY OK" with a space.
         */
        NOTE("NOTE"), //$NON-NLS-1$
        WARNING("WARNING"), //$NON-NLS-1$
        VERIFY_OK("VERIFY OK"), //$NON-NLS-1$
        VERIFY_FAILED("VERIFY FAILED"); //$NON-NLS-1$

        private final String text;

        Severity(String text)
        {
            this.text = text;
        }

        @Override
        public String toString()
        {
            return text;
        }
    }

    /** A single diagnostic produced while processing an image. */
    public static final class Message {
        private final Severity severity;
        private final String text;

        /**
         * Package-private, so only code in this package creates messages.
         */
        Message(Severity severity, String text)
        {
            this.severity = severity;
            this.text = text;
        }

        public Severity getSeverity()
        {
            return severity;
        }

        public String getText()
        {
            return text;
        }
    }

    /** Outcome of processing one image. */
    public static final class Result {
        /**
         * Only the ELF path sets this, when the placement symbol is missing or lies outside
         * file-backed data; report then stays null.
         */
        private boolean skipped;
        private String report;
        /**
         * Messages are appended in the order they are produced, and verify() adds exactly one
         * VERIFY_OK or VERIFY_FAILED entry per written image.
         */
        private final List<Message> messages = new ArrayList<>();

        /** {@code true} when the image was intentionally not processed (no error). */
        public boolean isSkipped()
        {
            return skipped;
        }

        /** Human-readable summary of what was (or would be) written. */
        public String getReport()
        {
            return report;
        }

        /** All diagnostics produced while processing this image. */
        public List<Message> getMessages()
        {
            // A read-only view over the live list, so callers cannot add messages.
            return Collections.unmodifiableList(messages);
        }
    }

    /**
     * Static-only utility; never instantiated.
     */
    private FlashChecksumProcessor()
    {
    }

    /**
     * Processes one image file.
     *
     * @param path the image file (.hex, .elf/.axf, or anything else as raw binary)
     * @param options checksum configuration
     * @param dryRun when {@code true} the range is evaluated and the result computed but the file is
     *            not modified
     * @return the processing outcome (never {@code null})
     * @throws IOException on read/write failure or an invalid checksum configuration for this target
     */
    public static Result process(Path path, ChecksumOptions options, boolean dryRun) throws IOException
    {
        // Extensions are compared case-insensitively, and a file with no extension or an unknown
        // one is treated as raw binary.
        Result result = new Result();
        String name = path.getFileName().toString();
        String extension = extensionOf(name);
        if (EXT_HEX.equalsIgnoreCase(extension)) {
            processHex(path, name, options, dryRun, result);
        } else if (isElf(extension)) {
            processElf(path, name, options, dryRun, result);
        } else {
            processBinary(path, name, options, dryRun, result);
        }
        return result;
    }

    // HEX

    private static void processHex(Path path, String name, ChecksumOptions options, boolean dryRun,
            Result result) throws IOException
    {
        IntelHexFile hex = IntelHexFile.parse(path);
        if (hex.isEmpty()) {
            throw new IOException("HEX file contains no data records"); //$NON-NLS-1$
        }

        // No ELF is passed here, so symbolic bounds are resolved from the sibling .elf and fail
        // with an IOException when there is none.
        Long start = resolveRangeBound(path, null, options.getStartAddress());
        Long end = resolveRangeBound(path, null, options.getEndAddress());
        // A missing bound falls back to the lowest or highest address covered by the HEX data.
        long rangeStart = start != null ? start.longValue() : hex.imageMin();
        long rangeEnd = end != null ? end.longValue() : hex.imageMax();
        checkRange(rangeStart, rangeEnd);

        String symbolName = options.getChecksumSymbol();
        // The placement symbol is optional for HEX: any lookup failure yields null, and the
        // checksum is then appended after the range.
        Long symbolAddr = resolveSymbolAddress(path, symbolName);

        // Exclude the reserved placement slot so the checksum does not depend on its content.
        long checksumExStart = -1L;
        long checksumExLen = 0L;
        if (symbolAddr != null) {
            checksumExStart = symbolAddr.longValue();
            checksumExLen = options.getSize();
        }

        // getRangeBytes() is given the fill byte for the range plus the excluded slot, so the
        // checksum input does not depend on the slot's current content.
        byte[] rangeData = hex.getRangeBytes(rangeStart, rangeEnd, options.getFillByte(),
                checksumExStart, checksumExLen);
        byte[] checksum = ChecksumCalculator.compute(rangeData, options);

        long checksumAddress;
        if (symbolAddr != null) {
            checksumAddress = symbolAddr.longValue();
            noteExcludedSlot(result, checksumAddress, rangeStart, rangeEnd);
        } else {
            // Without a placement symbol the checksum goes right after the range, aligned.
            checksumAddress = alignUp(rangeEnd + 1, options.getAlignment());
        }

        if (dryRun) {
            result.report = buildReport(name, rangeStart, rangeEnd, checksumAddress, checksum, options, true);
            return;
        }

        if (symbolAddr != null) {
            // The slot is read with zero fill before hex.write() changes it; doing this after the
            // write would compare against the checksum itself.
            warnWhenSlotNotZero(result, symbolName, checksumAddress,
                    hex.getRangeBytes(checksumAddress, checksumAddress + checksum.length - 1, (byte) 0x00),
                    checksum.length);
        }
        // hex.write() places the checksum at checksumAddress in the file at path.
        hex.write(path, checksumAddress, checksum);

        // Re-read the written image and check that it reproduces the same checksum.
        verify(path, name, extensionOf(name), rangeStart, rangeEnd, checksumAddress, checksumExStart,
                checksumExLen, checksum, options, result);
        // The report is built only after verify(), so a VERIFY_FAILED message is already in the
        // result when the caller reads it.
        result.report = buildReport(name, rangeStart, rangeEnd, checksumAddress, checksum, options, false);
    }

    // ELF

    private static void processElf(Path path, String name, ChecksumOptions options, boolean dryRun,
            Result result) throws IOException
    {
        ElfImage elf = ElfImage.parse(path);
        Long start = resolveRangeBound(path, elf, options.getStartAddress());
        Long end = resolveRangeBound(path, elf, options.getEndAddress());
        // The parsed ELF is passed in, so symbolic bounds come from this file and need no sibling
        // lookup.
        long rangeStart = start != null ? start.longValue() : elf.imageMin();
        long rangeEnd = end != null ? end.longValue() : elf.imageMax();
        checkRange(rangeStart, rangeEnd);

        String symbolName = options.getChecksumSymbol();
        // Unlike HEX, ELF placement needs the symbol: without it the image is marked skipped and
        // left untouched, and no exception is raised.
        Long symbolAddr = elf.getSymbolAddress(symbolName);
        if (symbolAddr == null) {
            result.skipped = true;
            result.messages.add(new Message(Severity.NOTE,
                    "no '" + symbolName + "' symbol reserved in the firmware; skipping ELF checksum. " + //$NON-NLS-1$ //$NON-NLS-2$
                    "To checksum the ELF in place, add 'uint32_t " + symbolName + //$NON-NLS-1$
                    " __attribute__((section(\".flash_checksum\"), used)) = 0;' placed in FLASH.")); //$NON-NLS-1$
            return;
        }

        // Stable-input exclusion of the reserved slot.
        byte[] rangeData = elf.getRangeBytes(rangeStart, rangeEnd, options.getFillByte(),
                symbolAddr.longValue(), options.getSize());
        // The checksum is computed before the file-offset check, so a skip below discards it
        // without writing anything.
        byte[] checksum = ChecksumCalculator.compute(rangeData, options);

        // A negative offset means the symbol address has no bytes in the file, for example a RAM
        // section, so there is nothing to patch.
        long fileOffset = elf.fileOffsetForAddress(symbolAddr.longValue());
        if (fileOffset < 0) {
            result.skipped = true;
            result.messages.add(new Message(Severity.NOTE,
                    "symbol '" + symbolName + "' is not in a file-backed (flash) section; " + //$NON-NLS-1$ //$NON-NLS-2$
                    "skipping ELF checksum. Place it in FLASH, not RAM (.bss/.data).")); //$NON-NLS-1$
            return;
        }
        long checksumAddress = symbolAddr.longValue();
        noteExcludedSlot(result, checksumAddress, rangeStart, rangeEnd);

        if (dryRun) {
            result.report = buildReport(name, rangeStart, rangeEnd, checksumAddress, checksum, options, true);
            return;
        }

        // The old slot bytes are read at the file offset before patch() overwrites them.
        warnWhenSlotNotZero(result, symbolName, checksumAddress,
                elf.readAt(fileOffset, checksum.length), checksum.length);
        elf.patch(fileOffset, checksum);

        // Expose the checksum value as debug symbols (low 32 bits, plus the high part for wider sums).
        long value = toValue(checksum, options);
        boolean added = elf.addAbsoluteSymbol(symbolName + "_value", value & 0xFFFFFFFFL); //$NON-NLS-1$
        if (checksum.length > 4) {
            elf.addAbsoluteSymbol(symbolName + "_high", value >>> 32); //$NON-NLS-1$
        }
        // The note appears only when addAbsoluteSymbol() reports that the _value symbol was added.
        if (added) {
            result.messages.add(new Message(Severity.NOTE, "added debug symbol '" + symbolName + "_value'" //$NON-NLS-1$ //$NON-NLS-2$
                    + " = 0x" + Long.toHexString(value & 0xFFFFFFFFL).toUpperCase())); //$NON-NLS-1$
        }
        // The patched checksum and any added symbols live in the ELF buffer and reach disk in this
        // single write.
        Files.write(path, elf.getData());

        // EXT_ELF makes verify() reparse the file as ELF, and that branch excludes the slot at
        // checksumAddress itself, so the -1/0 exclusion arguments have no effect here.
        verify(path, name, EXT_ELF, rangeStart, rangeEnd, checksumAddress, -1L, 0L, checksum,
                options, result);
        result.report = buildReport(name, rangeStart, rangeEnd, checksumAddress, checksum, options, false);
    }

    // BIN

    private static void processBinary(Path path, String name, ChecksumOptions options, boolean dryRun,
            Result result) throws IOException
    {
        byte[] content = Files.readAllBytes(path);
        if (content.length == 0) {
            throw new IOException("binary file is empty"); //$NON-NLS-1$
        }

        // Bounds are file offsets here; absent bounds default to the whole file.
        Long start = resolveRangeBound(path, null, options.getStartAddress());
        Long end = resolveRangeBound(path, null, options.getEndAddress());
        // Example: for a 0x100-byte file with no bounds set, the range is 0x0 to 0xFF.
        long rangeStart = start != null ? start.longValue() : 0L;
        long rangeEnd = end != null ? end.longValue() : content.length - 1;
        // Example: with a 0x100-byte file the last valid offset is 0xFF, so a start of 0x100
        // throws.
        if (start != null && rangeStart > content.length - 1) {
            throw new IOException("start offset 0x" + Long.toHexString(rangeStart).toUpperCase() + //$NON-NLS-1$
                    " exceeds binary file length 0x" + Long.toHexString(content.length).toUpperCase()); //$NON-NLS-1$
        }
        if (end != null && rangeEnd > content.length - 1) {
            throw new IOException("end offset 0x" + Long.toHexString(rangeEnd).toUpperCase() + //$NON-NLS-1$
                    " exceeds binary file length 0x" + Long.toHexString(content.length).toUpperCase()); //$NON-NLS-1$
        }
        // A negative resolved bound is clamped to the first byte (start) or the last byte (end) of
        // the file.
        if (rangeStart < 0) {
            rangeStart = 0;
        }
        if (rangeEnd < 0) {
            rangeEnd = content.length - 1;
        }
        checkRange(rangeStart, rangeEnd);

        // The bounds checks above keep both offsets inside the file, so the int casts and
        // copyOfRange stay within the array.
        byte[] rangeData = Arrays.copyOfRange(content, (int) rangeStart, (int) rangeEnd + 1);
        byte[] checksum = ChecksumCalculator.compute(rangeData, options);

        // A flat image has no reserved slot: place at the aligned range end, or after the file
        // content when that lies further out (growing the image).
        long checksumAddress = alignUp(rangeEnd + 1, options.getAlignment());
        if (checksumAddress < content.length) {
            checksumAddress = alignUp(content.length, options.getAlignment());
        }

        if (dryRun) {
            result.report = buildReport(name, rangeStart, rangeEnd, checksumAddress, checksum, options, true);
            return;
        }

        // The new file is content, then fill bytes up to checksumAddress, then the checksum; the
        // range lies before checksumAddress, so the checksummed bytes are unchanged.
        byte[] out = new byte[(int) checksumAddress + checksum.length];
        System.arraycopy(content, 0, out, 0, content.length);
        Arrays.fill(out, content.length, (int) checksumAddress, options.getFillByte());
        System.arraycopy(checksum, 0, out, (int) checksumAddress, checksum.length);
        Files.write(path, out);

        verify(path, name, EXT_BIN, rangeStart, rangeEnd, checksumAddress, -1L, 0L, checksum, options,
                result);
        result.report = buildReport(name, rangeStart, rangeEnd, checksumAddress, checksum, options, false);
    }

    // Helpers

    /**
     * Re-reads the written image and recomputes the checksum over the range, both ends included.
     */
    private static void verify(Path path, String name, String extension, long rangeStart, long rangeEnd,
            long checksumAddress, long checksumExStart, long checksumExLen, byte[] checksum,
            ChecksumOptions options, Result result) throws IOException
    {
        // verify() reparses the file from disk, so it checks what was actually written rather than
        // the in-memory copy.
        byte[] verifyData;
        if (EXT_HEX.equalsIgnoreCase(extension)) {
            IntelHexFile verifyHex = IntelHexFile.parse(path);
            verifyData = verifyHex.getRangeBytes(rangeStart, rangeEnd, options.getFillByte(),
                    checksumExStart, checksumExLen);
        } else if (isElf(extension)) {
            ElfImage verifyElf = ElfImage.parse(path);
            // The ELF branch always excludes options.getSize() bytes at checksumAddress, matching
            // the exclusion used when the checksum was computed.
            verifyData = verifyElf.getRangeBytes(rangeStart, rangeEnd, options.getFillByte(),
                    checksumAddress, options.getSize());
        } else {
            byte[] verifyContent = Files.readAllBytes(path);
            // Binary verification uses no exclusion, which matches processBinary, where the
            // checksum is placed after the range.
            verifyData = Arrays.copyOfRange(verifyContent, (int) rangeStart, (int) rangeEnd + 1);
        }
        byte[] verifyChecksum = ChecksumCalculator.compute(verifyData, options);
        // A mismatch is recorded as a VERIFY_FAILED message rather than thrown, so the report is
        // still produced.
        if (!Arrays.equals(verifyChecksum, checksum)) {
            result.messages.add(new Message(Severity.VERIFY_FAILED,
                    "written " + toHexString(checksum) + " but recomputed " + toHexString(verifyChecksum))); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            result.messages.add(new Message(Severity.VERIFY_OK, ""));  //$NON-NLS-1$
        }
    }

    private static void noteExcludedSlot(Result result, long checksumAddress, long rangeStart, long rangeEnd)
    {
        // Both range ends are inclusive; this only emits a note, since the callers already exclude
        // the slot from the checksum input.
        if (checksumAddress >= rangeStart && checksumAddress <= rangeEnd) {
            result.messages.add(new Message(Severity.NOTE,
                    "placement address 0x" + Long.toHexString(checksumAddress).toUpperCase() + //$NON-NLS-1$
                    " lies inside the checksummed range; that slot is excluded from the checksum input.")); //$NON-NLS-1$
        }
    }

    private static void warnWhenSlotNotZero(Result result, String symbolName, long address, byte[] slot,
            int expectedSize)
    {
        // A null or empty slot read produces no warning.
        if (slot != null && slot.length != 0 && !isAllZero(slot)) {
            result.messages.add(new Message(Severity.WARNING,
                    "the " + expectedSize + "-byte slot reserved for '" + symbolName + "' at 0x" + //$NON-NLS-1$ //$NON-NLS-2$
                    Long.toHexString(address).toUpperCase() +
                    " did not contain only zeroes; the reserved space may be too small or overlap other content.")); //$NON-NLS-1$
        }
    }

    private static void checkRange(long rangeStart, long rangeEnd) throws IOException
    {
        // Equal start and end are allowed and select a single byte.
        if (rangeEnd < rangeStart) {
            throw new IOException("invalid address range (start > end)"); //$NON-NLS-1$
        }
    }

    /**
     * Locates and parses the ELF sitting next to the image: {@code <name>.elf} in the same
     * directory.
     *
     * @return the parsed ELF, or {@code null} when no sibling is found
     */
    private static ElfImage parseSiblingElf(Path imagePath) throws IOException
    {
        String name = imagePath.getFileName().toString();
        // Only the last extension is replaced: "fw.app.hex" becomes "fw.app.elf"; a name without a
        // dot is left unchanged.
        String elfName = name.replaceFirst("[.][^.]+$", ".elf"); //$NON-NLS-1$ //$NON-NLS-2$
        Path elfPath = imagePath.resolveSibling(elfName);
        if (!Files.exists(elfPath)) {
            return null;
        }
        return ElfImage.parse(elfPath);
    }

    /**
     * Resolves a linker symbol used as the checksum placement address. The symbol name is looked up
     * in the sibling ELF of the image; failures are silent and yield {@code null}.
     */
    private static Long resolveSymbolAddress(Path imagePath, String symbolName)
    {
        // No configured symbol means the HEX checksum is placed after the range.
        if (symbolName == null || symbolName.isEmpty()) {
            return null;
        }
        // Only IOException is caught; any other exception from parsing propagates.
        try {
            ElfImage elf = parseSiblingElf(imagePath);
            return elf == null ? null : elf.getSymbolAddress(symbolName);
        } catch (IOException e) {
            return null;
        }
    }

    /** A linker symbol with an optional +/-N hex offset. */
    private static final Pattern SYMBOL_EXPR =
            Pattern.compile("^([A-Za-z_][A-Za-z0-9_]*)(?:\\s*([+-])\\s*(?:0[xX])?([0-9a-fA-F]+))?$"); //$NON-NLS-1$

    /**
     * Resolves a range bound preference value into an address / offset.
     * <p>
     * Accepted forms (checked in this order):
     * <ul>
     * <li>hex literal as accepted by {@link ChecksumOptions#parseHex(String)}: {@code 0x80000000}</li>
     * <li>linker symbol with optional offset: {@code _bilm}, {@code _eilm - 1}</li>
     * <li>empty / {@code null}: no user value, the image default applies</li>
     * </ul>
     * Symbols are resolved from the passed ELF when available, otherwise from the sibling ELF of the
     * image. A value that is neither a hex literal nor a symbol expression is a configuration error.
     * </p>
     *
     * @return the absolute address / offset, or {@code null} when nothing is configured
     * @throws IOException on a malformed expression or an unresolvable symbol
     */
    private static Long resolveRangeBound(Path imagePath, ElfImage elf, String raw) throws IOException
    {
        if (raw == null) {
            return null;
        }
        String s = raw.trim();
        if (s.isEmpty()) {
            return null;
        }

        // A hex literal is tried first; the symbol form is used only when parseHex() returns null.
        Long hex = ChecksumOptions.parseHex(s);
        if (hex != null) {
            return hex;
        }

        Matcher m = SYMBOL_EXPR.matcher(s);
        if (!m.matches()) {
            throw new IOException("invalid address expression '" + raw + "': use a hex literal (0x...)" + //$NON-NLS-1$ //$NON-NLS-2$
                    " or a linker symbol with an optional +N/-N offset (e.g. '_eilm - 1')."); //$NON-NLS-1$
        }
        String sym = m.group(1);
        long off = 0;
        if (m.group(2) != null) {
            // The regex guarantees group 3 is hex digits, so the offset is read as hex: "_bilm +
            // 10" adds 0x10.
            long v = ChecksumOptions.parseHex(m.group(3)).longValue();
            off = m.group(2).equals("+") ? v : -v; //$NON-NLS-1$
        }

        // An ELF passed in by the caller is preferred, and the sibling lookup happens only for HEX
        // and binary images.
        ElfImage resolved = elf;
        if (resolved == null) {
            resolved = parseSiblingElf(imagePath);
            if (resolved == null) {
                throw new IOException("cannot resolve linker symbol '" + sym + "' for " + //$NON-NLS-1$ //$NON-NLS-2$
                        imagePath.getFileName() + ": no sibling .elf found; set an explicit " + //$NON-NLS-1$
                        "hex range or checksum the .elf instead."); //$NON-NLS-1$
            }
        }
        Long addr = resolved.getSymbolAddress(sym);
        if (addr == null) {
            throw new IOException("linker symbol '" + sym + "' not found in " + //$NON-NLS-1$ //$NON-NLS-2$
                    imagePath.getFileName());
        }
        // Example: with _eilm at 0x80010000, "_eilm - 1" resolves to 0x8000FFFF.
        return addr.longValue() + off;
    }

    private static String buildReport(String name, long rangeStart, long rangeEnd, long checksumAddress,
            byte[] checksum, ChecksumOptions options, boolean dry)
    {
        StringBuilder sb = new StringBuilder();
        // Dry runs get a PREVIEW prefix and a DRY-RUN suffix, but the same range, value and
        // address as a real write.
        sb.append(dry ? "PREVIEW " : ""); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(name);
        sb.append(": range 0x").append(Long.toHexString(rangeStart).toUpperCase()); //$NON-NLS-1$
        sb.append("-0x").append(Long.toHexString(rangeEnd).toUpperCase()); //$NON-NLS-1$
        sb.append(", ").append(options.getAlgorithm().getId()); //$NON-NLS-1$
        if (options.getAlgorithm().isCustom()) {
            sb.append(" (custom poly=0x").append(Long.toHexString(options.getCustomPolynomialLong()).toUpperCase()) //$NON-NLS-1$
                    .append(")"); //$NON-NLS-1$
        }
        sb.append(" = ").append(toValueString(checksum, options)); //$NON-NLS-1$
        sb.append(" (bytes ").append(toHexString(checksum)).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(", written at 0x").append(Long.toHexString(checksumAddress).toUpperCase()); //$NON-NLS-1$
        if (dry) {
            sb.append(" [DRY-RUN, not written]"); //$NON-NLS-1$
        }
        return sb.toString();
    }

    private static String toHexString(byte[] data)
    {
        // Each byte becomes two uppercase digits with zero padding, so bytes 0x0A 0xFF give
        // "0AFF".
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            String hex = Integer.toHexString(b & 0xFF).toUpperCase();
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    private static long toValue(byte[] data, ChecksumOptions options)
    {
        long value = 0;
        // Only exactly "BIG" selects big-endian; any other value is read little-endian. Example:
        // bytes 12 34 give 0x1234 big-endian and 0x3412 little-endian; for more than 8 bytes the
        // earliest shifted bytes drop out of the long.
        if ("BIG".equals(options.getByteOrder())) { //$NON-NLS-1$
            for (byte b : data) {
                value = value << 8 | (b & 0xFFL);
            }
        } else {
            for (int i = data.length - 1; i >= 0; i--) {
                value = value << 8 | (data[i] & 0xFFL);
            }
        }
        return value;
    }

    private static String toValueString(byte[] data, ChecksumOptions options)
    {
        long value = toValue(data, options);
        // The width is two hex digits per byte, so a 4-byte checksum formats with "0x%08X".
        return String.format("0x%0" + (data.length * 2) + "X", value); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static long alignUp(long value, int alignment)
    {
        // An alignment of 1 or less, including zero or a negative value, leaves the value
        // unchanged and avoids division by zero.
        if (alignment <= 1) {
            return value;
        }
        // Example: alignUp(0x1001, 4) = (0x1004 / 4) * 4 = 0x1004, while 0x1000 stays 0x1000.
        return ((value + alignment - 1) / alignment) * alignment;
    }

    private static boolean isAllZero(byte[] data)
    {
        for (byte b : data) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean isElf(String extension)
    {
        // A null extension is never ELF.
        return extension != null && (extension.equalsIgnoreCase(EXT_ELF) || extension.equalsIgnoreCase(EXT_AXF));
    }

    private static String extensionOf(String fileName)
    {
        // The last dot wins: "fw.v1.hex" gives "hex", and a name with no dot gives "", which
        // process() handles as raw binary.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1); //$NON-NLS-1$
    }
}
