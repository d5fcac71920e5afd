/*
 * Turns an image byte array into a checksum of the options' size and byte order. compute resolves
 * width, polynomial and reflection from the algorithm, or from the options for CUSTOM. toUnits
 * then packs the bytes into units, and the initial value is either preloaded into the register or
 * prepended as a unit. computeSum or computeCrc folds the units. Complement or custom xorout,
 * truncation of the result, and byte serialisation follow in that order, each masked through
 * maskForBits.
 */
package org.talvevan.ide.flashchecksum;

/**
 * Calculates checksums over already extracted image byte arrays.
 */
public class ChecksumCalculator {

    /**
     * Calculates a checksum over the given data.
     *
     * @param data    bytes to checksum
     * @param options checksum parameters
     * @return checksum result bytes in the target byte order
     */
    public static byte[] compute(byte[] data, ChecksumOptions options) {
        ChecksumAlgorithm algorithm = options.getAlgorithm();
        boolean custom = algorithm.isCustom();
        // A custom CRC takes its width from the result size, so size 2 means a 16-bit register.
        int width = custom ? options.getSize() * 8 : algorithm.getWidth();
        long polynomial = custom ? options.getCustomPolynomialLong() : algorithm.getPolynomial();
        boolean refin = custom ? options.isCustomRefin() : algorithm.isRefin();
        boolean refout = custom ? options.isCustomRefout() : algorithm.isRefout();

        long widthMask = maskForBits(width);
        boolean useAsInput = options.isUseAsInput();
        // When the initial value is used as input, the register starts at zero and the value is
        // fed in as data below instead.
        long init = useAsInput ? 0 : options.getInitialValueLong() & widthMask;
        // A unit never exceeds the register. With CRC8 and a unit size of 32, units are single
        // bytes, which keeps the alignment shift in computeCrc non-negative.
        int unitBits = Math.min(options.getUnitSize(), width);

        long[] units = toUnits(data, unitBits, options.isReverseByteOrderInWord());
        if (useAsInput) {
            // prepend the initial value as input data
            long[] withInit = new long[units.length + 1];
            // The prefixed unit is masked to the unit width, not the register width, so with 8-bit
            // units an initial value of 0x1234 enters as 0x34.
            withInit[0] = options.getInitialValueLong() & maskForBits(unitBits);
            System.arraycopy(units, 0, withInit, 1, units.length);
            units = withInit;
        }

        long value;
        if (algorithm.isCrc()) {
            value = computeCrc(units, width, polynomial, init, refin, refout, unitBits, widthMask);
        } else {
            value = computeSum(units, width, widthMask);
        }

        // In the custom XOR below, Java binds & before ^, so it computes value ^ (xorout & mask),
        // and the outer mask keeps the result within the width.
        if (custom) {
            // user-defined polynomial: xorout is explicit, the complement is not applied
            value = (value ^ options.getCustomXorOutLong() & widthMask) & widthMask;
        } else {
            String complement = options.getComplement();
            // Any other complement text, such as NONE, leaves the value unchanged. With width 8
            // and value 0x05, ONES gives 0xFA and TWOS gives 0xFB.
            if ("ONES".equals(complement)) {
                value = (~value) & widthMask;
            } else if ("TWOS".equals(complement)) {
                value = (-value) & widthMask;
            }
        }

        // CRC algorithms always use the full size; arithmetic sums keep only
        // one byte unless the full size is requested. Remaining bytes are zero.
        int size = options.getSize();
        // Example: a SUM32 value of 0x12345678 with size 4 and no full-size request is cut to
        // 0x78. It is written as 00 00 00 78 in big-endian order or 78 00 00 00 otherwise.
        int resultSize = algorithm.isCrc() || options.isResultInFullSize() ? size : 1;
        value &= maskForBits(resultSize * 8);

        byte[] out = new byte[size];
        // Only the exact text BIG selects big endian; any other byte order writes the least
        // significant byte first.
        if ("BIG".equals(options.getByteOrder())) {
            for (int i = 0; i < size; i++) {
                out[i] = (byte) ((value >>> ((size - 1 - i) * 8)) & 0xFF);
            }
        } else {
            for (int i = 0; i < size; i++) {
                out[i] = (byte) ((value >>> (i * 8)) & 0xFF);
            }
        }
        return out;
    }

    /**
     * Convert a byte array into the computation units of {@code unitBits} bits,
     * zero padding the last unit and assembling each unit MSB first.
     */
    private static long[] toUnits(byte[] data, int unitBits, boolean reverseBytesInWord) {
        // Units shorter than a byte still take one byte. With 16-bit units, the bytes 12 34 56
        // give 0x1234 and 0x5600. With bytes reversed in the word they give 0x3412 and 0x0056,
        // because the reversed index reads the missing padding byte first.
        int unitBytes = Math.max(1, unitBits / 8);
        if (data.length == 0) {
            return new long[0];
        }
        int count = (data.length + unitBytes - 1) / unitBytes;
        long[] units = new long[count];
        for (int i = 0; i < count; i++) {
            long word = 0;
            for (int b = 0; b < unitBytes; b++) {
                int index = i * unitBytes + (reverseBytesInWord ? (unitBytes - 1 - b) : b);
                long v = index < data.length ? (data[index] & 0xFFL) : 0;
                word = (word << 8) | v;
            }
            units[i] = word;
        }
        return units;
    }

    private static long computeSum(long[] units, int width, long widthMask) {
        long sum = 0;
        for (long unit : units) {
            // Each unit is masked to the width before adding, so a 32-bit unit added into SUM8
            // contributes only its low byte, and the sum wraps modulo 2^width.
            sum = (sum + (unit & widthMask)) & widthMask;
        }
        return sum;
    }

    private static long computeCrc(long[] units, int width, long polynomial, long init,
                                   boolean refin, boolean refout, int unitBits, long widthMask) {
        long crc = init & widthMask;
        // The reflected loop shifts the register right, so the polynomial is reversed over the
        // width to match. For example, 0x8005 over 16 bits becomes 0xA001.
        if (refin) {
            // reflected (LSB first) algorithm, used by CRC16-IBM, CRC16-MODBUS and CRC32
            long reflectedPoly = reflect(polynomial, width);
            for (long unit : units) {
                // the input is XORed as-is, without pre-reflecting it
                crc ^= (unit & widthMask);
                for (int bit = 0; bit < unitBits; bit++) {
                    if ((crc & 1L) != 0) {
                        crc = (crc >>> 1) ^ reflectedPoly;
                    } else {
                        crc = crc >>> 1;
                    }
                    crc &= widthMask;
                }
            }
        } else {
            // direct (MSB first) algorithm, used by the CCITT and CRC8 variants
            long topBit = 1L << (width - 1);
            // The unit is aligned to the top of the register: width 16 with 8-bit units gives a
            // shift of 8, so the byte 0x31 is XORed in as 0x3100. For width 64, topBit is the sign
            // bit, which the nonzero test still detects.
            int shift = width - unitBits;
            for (long unit : units) {
                long x = unit & widthMask;
                if (shift >= 0) {
                    crc ^= (x << shift) & widthMask;
                } else {
                    crc ^= x >>> (-shift) & widthMask;
                }
                for (int bit = 0; bit < unitBits; bit++) {
                    if ((crc & topBit) != 0) {
                        crc = ((crc << 1) ^ polynomial) & widthMask;
                    } else {
                        crc = (crc << 1) & widthMask;
                    }
                }
            }
        }
        // A reflected run leaves the result in LSB-first order and a direct run in MSB-first
        // order, so the register is reversed whenever refout differs from refin.
        if (refout != refin) {
            crc = reflect(crc, width);
        }
        return crc & widthMask;
    }

    /**
     * Reverse the lowest {@code bits} of a value, for example for the
     * reflected CRC polynomial in the LSB bit ordering algorithms.
     */
    private static long reflect(long value, int bits) {
        // Bit i moves to position bits-1-i, and bits above the given width are dropped; for
        // example, reflect(0x1, 4) is 0x8.
        long result = 0;
        for (int i = 0; i < bits; i++) {
            if ((value & (1L << i)) != 0) {
                result |= 1L << (bits - 1 - i);
            }
        }
        return result;
    }

    private static long maskForBits(int bits) {
        if (bits >= 64) {
            return -1L;
        }
        return (1L << bits) - 1L;
    }
}
