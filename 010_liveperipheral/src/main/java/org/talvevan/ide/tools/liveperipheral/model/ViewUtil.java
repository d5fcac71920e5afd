/*
 * Gathers static helpers for register values. They convert between numbers and hex, binary,
 * decimal and octal strings keyed by an int format code, pack byte arrays in either byte order,
 * look up the project name from a debug launch, and add an offset to a base address. The
 * formatting helpers swallow failures and return null, whereas toDecimal and getAbsoluteAddress
 * throw. Codes 0 and 1 mean hex, 2 binary, 3 decimal and 4 octal, but not every helper accepts
 * every code.
 */
package org.talvevan.ide.tools.liveperipheral.model;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.talvevan.ide.tools.logging.Logging;

public class ViewUtil {

	private static final String _0X = "0x";
	private static final String EMPTY_STRING = "";

	// Reg value limits
	public static long BIT_WIDTH32_MAX_VALUE = 0xFFFFFFFFL;
	public static long BIT_WIDTH32_MIN_VALUE = 0x0;
	public static long BIT_WIDTH16_MAX_VALUE = 0xFFFF;
	public static long BIT_WIDTH16_MIN_VALUE = 0x0;
	public static long BIT_WIDTH8_MAX_VALUE = 0xFF;
	public static long BIT_WIDTH8_MIN_VALUE = 0x0;

	/**
	 * Returns the 32bit binary representation of the input register value
	 * 
	 * @param regVal the register value for conversion to 32bit binary string
	 * @return the 32bit binary representation string of the input register value
	 */
	public static String to32bitBinary(HexOrDecimal regVal) {
		try {
			String regValBin = regVal.binString();
			String bin32Str = EMPTY_STRING;
			// Pads to exactly 32 characters with leading zeros, so 101 becomes 29 zeros then 101.
			// A longer string gives a negative count, skips the loop and is returned whole. Any
			// exception, such as a null regVal, yields null.
			int paddingZeroes = 32 - regValBin.length(); // Field width set
			for (int i = 0; i < paddingZeroes; i++) { // Pad with zeroes
				bin32Str += "0";
			}
			bin32Str = bin32Str.concat(regValBin);
			return bin32Str;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the binary representation of the input register value
	 *
	 * @param regVal the decimal register value for conversion to a binary string
	 * @return the binary representation string of the input register value,
	 *         or null if it cannot be parsed
	 */
	public static String toBitBinary(String regVal) {
		try {
			// Long parsing accepts values above the int range, so 3000000000 gives its 32 bits. A
			// negative comes back as 32-bit two's complement, so -1 gives 32 ones.
			long regLong = Long.parseLong(regVal);
			return regLong < 0 ? Integer.toBinaryString(Math.toIntExact(regLong)) : Long.toBinaryString(regLong);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Formats a decimal value string in the given format.
	 * 
	 * @param val the decimal value string
	 * @param fmt the format to convert to
	 * @return the formatted value, or null if the value cannot be converted
	 */
	public static String format(String val, int fmt) {
		if (val == null || val.isEmpty())
			return val;

		try {
			// Only codes 0, 2 and 3 are handled. Under 0, 255 gives 0xff; 2 gives binary; 3 breaks
			// out and returns the string unchanged. Every other code, including 1, returns an
			// empty string. A negative under 0 prints its full 64-bit pattern.
			switch (fmt) {
			case 0: // "Hexadecimal";
				return _0X + Long.toHexString(Long.parseLong(val));
			case 2: // "Binary";
				return toBitBinary(val);
			case 3:
				break;
			default:
				return EMPTY_STRING;
			}
		} catch (Exception e) {
			return null;
		}

		return val;
	}

	/**
	 * Formats a value in the given format.
	 * 
	 * @param val the value to format
	 * @param fmt the format to convert to
	 * @return the formatted value, or null if there is no value
	 */
	public static String format(HexOrDecimal val, int fmt) {
		// A value that holds no number is treated like a missing one and gives null.
		if (val == null || val.longValue() == null)
			return null;

		try {
			// Codes 0 and 1 both produce hex. An unknown code falls out of the switch and gives an
			// empty string.
			switch (fmt) {
			case 0: // "Hexadecimal";
				return val.hexString();
			case 1:
				return val.hexString();
			case 2: // "Binary";
				return val.binString();
			case 3: // "Decimal";
				return val.decString();
			case 4: // "Octal";
				return val.octalString();
			}
		} catch (Exception e) {
			return null;
		}

		return EMPTY_STRING;
	}

	/**
	 * Returns a long value by converting the given number which is formatted as indicated.
	 * 
	 * @param number The string representation of the number in it's format
	 * @param format The format of the string number
	 * @return the parsed value
	 * @throws Exception if the number cannot be parsed in the given format
	 */
	public static long toDecimal(String number, int format) throws Exception {
		if (number == null)
			throw new IllegalArgumentException("Value string is null"); //$NON-NLS-1$
		number = number.trim();
		if (number.isEmpty())
			throw new IllegalArgumentException("Value string is empty"); //$NON-NLS-1$

		try {
			switch (format) {
			case 0: // Hexa
			case 1:
				// Hex and binary parse as unsigned, so sixteen F digits yield -1, which is the
				// same 64-bit pattern. Decimal under code 3 is signed.
				if (number.startsWith(_0X) || number.startsWith("0X")) //$NON-NLS-1$
					return Long.parseUnsignedLong(number.substring(2), 16);
				return Long.parseUnsignedLong(number, 16);

			case 2: // Binary
				if (number.startsWith("0b") || number.startsWith("0B")) //$NON-NLS-1$ //$NON-NLS-2$
					return Long.parseUnsignedLong(number.substring(2), 2);
				return Long.parseUnsignedLong(number, 2);

			case 3: // Decimal
				return Long.parseLong(number);

			case 4: // Octal
				// One leading zero is dropped as the octal marker, so 017 yields 15. A lone 0
				// keeps its digit and parses as 0.
				if (number.startsWith("0")) { //$NON-NLS-1$
					if (number.length() > 1 && !number.startsWith("0x") && !number.startsWith("0X")) //$NON-NLS-1$ //$NON-NLS-2$
						return Long.parseUnsignedLong(number.substring(1), 8);
				}
				return Long.parseUnsignedLong(number, 8);
			}
			// Reached only for codes outside 0 to 4. It escapes unwrapped, because the catch below
			// takes only NumberFormatException.
			throw new IllegalArgumentException("Unsupported value format: " + format); //$NON-NLS-1$
		} catch (NumberFormatException nfe) {
			// Parse failures are rewrapped with the format code and the trimmed text, keeping the
			// original exception as the cause.
			throw new Exception("Invalid number format for format " + format + ": '" + number + "'", nfe); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Takes an unsigned32bit int as a 4 byte array and converts
	 * it to a long.
	 * @param b An unsigned 32bit int as a 4 byte array.
	 * @return A long representing the unsigned int.
	 */
	public static final long unsignedIntToLong(byte[] b)
	{
		long l = 0;
		// Big-endian: b[0] is the top byte, so 12 34 56 78 yields 0x12345678. Masking each byte
		// with 0xFF stops sign extension for bytes of 0x80 and above. Only the first four bytes
		// are read.
		l |= b[0] & 0xFF;
		l <<= 8;
		l |= b[1] & 0xFF;
		l <<= 8;
		l |= b[2] & 0xFF;
		l <<= 8;
		l |= b[3] & 0xFF;
		return l;
	}

	/**
	 * Converts a little endian byte array to a primitive long.
	 * Returns 0 if <code>little</code> is false.
	 */
	public static final long bytesToLong(byte[] i, boolean little) {
		long result = 0;

		if (little) {
			// For little-endian, start from the first byte
			for (int j = 0; j < i.length; j++) {
				// Byte j lands at bit 8*j, so 78 56 34 12 yields 0x12345678. With up to eight
				// bytes the shifted bytes never overlap, so adding equals OR-ing.
				result += ((long) (i[j]&0xFF)) << (8 * j);
			}
		}

		return result;
	}

	/***************************************************************************************************************
	 * Converts a primitive long to a little endian byte array *
	 * @param value The long value to be converted to a byte array
	 * @param little <code>true</code> if the array should be little endian
	 * @return The byte array which is 4 bytes long, or null if <code>little</code> is false
	 **************************************************************************************************************/
	public static byte[] LongToBytes(long value, boolean little) {
		if (little) {
			// Keeps only the low 32 bits, least significant byte first, so 0x12345678 becomes 78
			// 56 34 12. bytesToLong with true reverses it.
			return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
		}
		return null;
	}

	public static String getProjectName(GdbLaunch gdbLaunch) {
		String projectNameStr = null;
		try {
			// The CDT project attribute defaults to an empty string, which is then reported as
			// null, just like a lookup failure.
			projectNameStr = gdbLaunch.getLaunchConfiguration()
					.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (CoreException e) {
			Logging.logError("Exception occurred", e, ""); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		if (projectNameStr == null || projectNameStr.isEmpty()) {
			return null;
		}
		return projectNameStr;
	}

	public static String getProjectName(final IDebugTarget debugTarget) {
		String projectName;
		try {
			projectName = debugTarget.getLaunch().getLaunchConfiguration()
					.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (CoreException e) {
			Logging.logError("Exception occurred", e, ""); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		if (projectName.isEmpty()) {
			return null;
		}
		return projectName;
	}

	/**
	 * Returns a value representation of a possible register base address by adding
	 * a given offset to the base address
	 * 
	 * @param baseAddress The register model's base address
	 * @param offset   The value of the offset given by a monitored register
	 * 
	 * @return A value containing the base address + offset value
	 * @throws Exception On illegal inputs
	 */
	public static HexOrDecimal getAbsoluteAddress(Long baseAddress, Long offset) throws Exception {
		if(baseAddress == null || offset == null) {
			throw new Exception("illegal input"); //$NON-NLS-1$
		}
		// Plain long addition: base 0x40000000 plus offset 0x10 gives 0x40000010.
		return HexOrDecimal.fromLong(baseAddress + offset);
	}

	/**
	 * @param modelBaseAddressOpt The register model's base address
	 * @param offset The value of the offset given by a monitored register
	 * 
	 * @return A value containing the base address + offset value
	 * @throws Exception On illegal inputs
	 */
	public static HexOrDecimal getAbsoluteAddress(HexOrDecimal modelBaseAddressOpt, HexOrDecimal offset) throws Exception {
		if(modelBaseAddressOpt == null || offset == null) {
			throw new Exception("illegal input"); //$NON-NLS-1$
		}
		// Either longValue may be null, and the Long overload then throws the same illegal-input
		// exception.
		return getAbsoluteAddress(modelBaseAddressOpt.longValue(), offset.longValue());
	}

	/**
	 * @param modelBaseAddressOpt The register model's base address
	 * @param offset The value of the offset given by a monitored register
	 * 
	 * @return A value containing the base address + offset value
	 * @throws Exception On illegal inputs
	 */
	public static HexOrDecimal getAbsoluteAddress(HexOrDecimal modelBaseAddressOpt, Long offset) throws Exception {
		if(modelBaseAddressOpt == null || offset == null) {
			throw new Exception("illegal input"); //$NON-NLS-1$
		}
		return getAbsoluteAddress(modelBaseAddressOpt.longValue(), offset);
	}
}
