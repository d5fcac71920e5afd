/*
 * Lists the checksum kinds the calculator supports. Each entry fixes a register width in bits, a
 * default result size in bytes, default texts for the initial value, bit order and complement,
 * and, for CRCs, the polynomial, reflection flags, final XOR and a reference check value.
 * ChecksumCalculator reads isCrc, width, polynomial, refin and refout from standard entries, but
 * takes these from the options for CUSTOM. The CLI resolves entries through fromId and prints
 * getParametersSummary.
 */
package org.talvevan.ide.flashchecksum;

/**
 * Checksum and CRC algorithms supported by {@link ChecksumCalculator}.
 *
 * <p>Arithmetic sums are plain additions modulo 2^width. The CRC entries are
 * described by their poly/init/refin/refout/xorout parameters. A {@link #CUSTOM}
 * entry lets the user define an arbitrary CRC polynomial.</p>
 */
public enum ChecksumAlgorithm {

    /**
     * Arguments follow the constructor order: id, display name, size in bytes, initial value text,
     * bit order, complement, CRC flag, width, polynomial, refin, refout, xorout, check. The sums
     * pass false as the CRC flag, so the calculator sends them to computeSum, and their zero
     * polynomial, reflection and xorout play no part.
     */
    SUM8("SUM8", "Arithmetic sum", 1, "0x0", "MSB", "NONE", false, 8, 0x0, false, false, 0, 0),
    SUM16("SUM16", "Arithmetic sum (16-bit)", 2, "0x0", "MSB", "NONE", false, 16, 0x0, false, false, 0, 0),
    SUM32("SUM32", "Sum32", 4, "0x0", "MSB", "NONE", false, 32, 0x0, false, false, 0, 0),
    /**
     * Polynomials are written in unreflected form. computeCrc reverses them over the width itself
     * when refin is set, so 0x8005 is used as 0xA001 for the IBM, ARC and MODBUS entries.
     */
    CRC16_CCITT("CRC16_CCITT", "CRC16-CCITT/XMODEM", 2, "0x0", "MSB", "NONE", true, 16, 0x1021, false, false, 0x0, 0x31C3),
    CRC16_CCITT_FALSE("CRC16_CCITT_FALSE", "CRC16-CCITT-FALSE", 2, "0xFFFF", "MSB", "NONE", true, 16, 0x1021, false, false, 0x0, 0x29B1),
    CRC16_XMODEM("CRC16_XMODEM", "CRC16-XMODEM", 2, "0x0", "MSB", "NONE", true, 16, 0x1021, false, false, 0x0, 0x31C3),
    CRC16_IBM("CRC16_IBM", "CRC16-IBM", 2, "0x0", "LSB", "NONE", true, 16, 0x8005, true, true, 0x0, 0xBB3D),
    CRC16_ARC("CRC16_ARC", "CRC16-ARC", 2, "0x0", "LSB", "NONE", true, 16, 0x8005, true, true, 0x0, 0xBB3D),
    CRC16_MODBUS("CRC16_MODBUS", "CRC16-MODBUS", 2, "0xFFFF", "LSB", "NONE", true, 16, 0x8005, true, true, 0x0, 0x4B37),
    CRC8("CRC8", "CRC8", 1, "0x0", "MSB", "NONE", true, 8, 0x07, false, false, 0x0, 0xF4),
    CRC32("CRC32", "CRC32", 4, "0xFFFFFFFF", "LSB", "ONES", true, 32, 0x04C11DB7, true, true, 0xFFFFFFFFL, 0xCBF43926L),
    CRC32C("CRC32C", "CRC32C", 4, "0xFFFFFFFF", "LSB", "ONES", true, 32, 0x1EDC6F41, true, true, 0xFFFFFFFFL, 0xE3069283L),
    /**
     * parseUnsignedLong turns the check text into the matching 64-bit pattern, which is negative
     * as a long. The xorout of -1L sets all 64 bits.
     */
    CRC64_ISO("CRC64_ISO", "CRC64-ISO", 8, "0xFFFFFFFFFFFFFFFF", "LSB", "ONES", true, 64, 0x1BL, true, true, -1L, Long.parseUnsignedLong("B90956C775A41001", 16)),
    CRC64_ECMA("CRC64_ECMA", "CRC64-ECMA", 8, "0x0", "MSB", "NONE", true, 64, 0x42F0E1EBA9EA3693L, false, false, 0x0, 0x6C40DF5F0B497347L),
    /**
     * The CRC parameters here are placeholders. For CUSTOM the calculator takes the width from the
     * option size times eight and takes polynomial, refin, refout and xorout from the custom
     * options, and it skips the complement step.
     */
    CUSTOM("CUSTOM", "CRC polynomial (custom)", 4, "0x0", "MSB", "NONE", true, 32, 0x0, false, false, 0x0, 0x0);

    private final String id;
    private final String displayName;
    private final int defaultSize;
    private final String defaultInitialValue;
    private final String defaultBitOrder;
    private final String defaultComplement;
    private final boolean crc;
    private final int width;
    /**
     * computeCrc uses this as written for MSB-first entries and bit-reversed over the width for
     * refin entries.
     */
    private final long polynomial;
    private final boolean refin;
    private final boolean refout;
    private final long xorOut;
    /**
     * Zero means there is no reference value, which also hides the check part of the summary.
     */
    private final long check;

    ChecksumAlgorithm(String id, String displayName, int defaultSize, String defaultInitialValue,
                      String defaultBitOrder, String defaultComplement, boolean crc, int width,
                      long polynomial, boolean refin, boolean refout, long xorOut, long check) {
        this.id = id;
        this.displayName = displayName;
        this.defaultSize = defaultSize;
        this.defaultInitialValue = defaultInitialValue;
        this.defaultBitOrder = defaultBitOrder;
        this.defaultComplement = defaultComplement;
        this.crc = crc;
        this.width = width;
        this.polynomial = polynomial;
        this.refin = refin;
        this.refout = refout;
        this.xorOut = xorOut;
        this.check = check;
    }

    /**
     * @return the stable identifier of the algorithm.
     */
    public String getId() {
        return id;
    }

    /**
     * @return the descriptive algorithm name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the default checksum or CRC size in bytes for the algorithm.
     */
    public int getDefaultSize() {
        return defaultSize;
    }

    /**
     * @return the default initial checksum or CRC value.
     */
    public String getDefaultInitialValue() {
        return defaultInitialValue;
    }

    /**
     * @return the default bit order: {@code MSB} or {@code LSB}.
     */
    public String getDefaultBitOrder() {
        return defaultBitOrder;
    }

    /**
     * @return the default output complement: {@code NONE}, {@code ONES} or {@code TWOS}.
     */
    public String getDefaultComplement() {
        return defaultComplement;
    }

    /**
     * @return {@code true} when the algorithm is a CRC, {@code false} for a plain sum.
     */
    public boolean isCrc() {
        return crc;
    }

    /**
     * @return the register width of the algorithm in bits.
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the CRC generator polynomial of the algorithm.
     */
    public long getPolynomial() {
        return polynomial;
    }

    /**
     * @return whether the input bytes are reflected (refin).
     */
    public boolean isRefin() {
        return refin;
    }

    /**
     * @return whether the result is reflected (refout).
     */
    public boolean isRefout() {
        return refout;
    }

    /**
     * @return the XOR-out value applied to the result.
     */
    public long getXorOut() {
        return xorOut;
    }

    /**
     * @return the reference check value of {@code crc("123456789")}, or 0 if unknown.
     */
    public long getCheck() {
        return check;
    }

    /**
     * @return {@code true} for the user-defined polynomial entry.
     */
    public boolean isCustom() {
        return "CUSTOM".equals(id);
    }

    /**
     * @return a short summary of the algorithm parameters.
     */
    public String getParametersSummary() {
        // CUSTOM returns a fixed hint because its stored parameters are placeholders.
        if (isCustom()) {
            return "Custom CRC: set the polynomial, refin, refout and xor-out below.";
        }
        // The mask trims xorout to the width for display, and for 64-bit entries maskForBits
        // returns -1L. The hex text is unpadded, so CRC8 gives width=8, poly=0x7, init=0x0,
        // refin=false, refout=false, xorout=0x0, check("123456789")=0xF4.
        long mask = maskForBits(width);
        StringBuilder sb = new StringBuilder();
        sb.append("width=").append(width);
        sb.append(", poly=0x").append(Long.toHexString(polynomial).toUpperCase());
        sb.append(", init=").append(defaultInitialValue);
        sb.append(", refin=").append(refin);
        sb.append(", refout=").append(refout);
        sb.append(", xorout=0x").append(Long.toHexString(xorOut & mask).toUpperCase());
        if (check != 0) {
            sb.append(", check(\"123456789\")=0x").append(Long.toHexString(check).toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Resolve an algorithm by its stable identifier, falling back to CRC32.
     *
     * @param id the algorithm identifier
     * @return the matching algorithm, or {@link #CRC32} when {@code null} or unknown
     */
    public static ChecksumAlgorithm fromId(String id) {
        // Matching is exact and case-sensitive, so an unknown text such as crc16_modbus falls back
        // to CRC32. Callers that must reject unknown input compare the returned id with their
        // input, as the CLI does.
        if (id != null) {
            for (ChecksumAlgorithm algorithm : values()) {
                if (algorithm.id.equals(id)) {
                    return algorithm;
                }
            }
        }
        return CRC32;
    }

    private static long maskForBits(int bits) {
        // Java masks a long shift distance to six bits, so 1L << 64 would yield 1 and a mask of 0.
        // Widths of 64 and over therefore return all ones. For example, 16 gives 0xFFFF.
        if (bits >= 64) {
            return -1L;
        }
        return (1L << bits) - 1L;
    }
}
