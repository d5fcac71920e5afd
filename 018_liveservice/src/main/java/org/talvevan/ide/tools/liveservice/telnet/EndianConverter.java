/*
 * Converts between hex strings of raw memory bytes and typed C values, in both directions, always
 * using little-endian byte order. hexToCVariable decodes hex pairs into bytes and reads one value
 * of the named C type from the front of them. It then renders that value in the requested display
 * format. cVariableToHex parses value text according to the format, writes it into a buffer
 * exactly as wide as the type, and hex-encodes that buffer. Both methods strip qualifiers with the
 * shared compiled pattern and pick the width of long from cpuplatform. The output of
 * cVariableToHex can be passed back to hexToCVariable with the same type.
 */
package org.talvevan.ide.tools.liveservice.telnet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

/**
 * Converts a string of hex characters to a C variable byte, char, int, float or
 * double, and C variable values back to hex strings.
 */
public class EndianConverter {
    /**
     * Word boundaries keep qualifiers from matching inside longer identifiers; only whole words
     * are removed, so "const int" becomes " int" before trimming.
     */
    private static final Pattern MODIFIERS_PATTERN = Pattern.compile("\\b(const|volatile|restrict|_Atomic)\\b");
    
	/**
	 * hexToCVariable. Interprets the hex data as little endian bytes.
	 * 
	 * @param hexString is the hex data to be cast. 
	 * @param type is the C type to cast the data to; type qualifiers are ignored
	 * @param format is the display format of the result
	 * @param cpuplatform is the width of long in bits (32 or 64)
	 * @return the converted value, or the hex string for unsupported types
	 */
	public static Object hexToCVariable(String hexString, String type, String format, int cpuplatform) {
	   // Qualifiers must be removed before the type switch, because case labels match plain type
	   // names exactly, e.g. "volatile uint32_t" ends up as "uint32_t".
	   type= MODIFIERS_PATTERN.matcher(type).replaceAll("");
	    type=type.trim();
		// Each byte needs exactly two hex characters, so an odd length is rejected before any
		// decoding.
		if (hexString.length() % 2 != 0) {
			throw new IllegalArgumentException("Hex string length must be even.");
		}

		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int index = i * 2;
			// High nibble shifted left four plus low nibble, e.g. "1a" gives (1<<4)+10 = 26 and
			// "ff" gives 255, which the byte cast stores as -1.
			bytes[i] = (byte) ((Character.digit(hexString.charAt(index), 16) << 4)
					+ Character.digit(hexString.charAt(index + 1), 16));
		}

		// Little-endian means the first byte is the least significant, so "01000000" read as int
		// gives 1 and "00000001" gives 16777216.
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN); // Set
																					// endianness
																					// to
																					// little

		Object result = null;
		// Only as many bytes as the type needs are read from the start, and any extra bytes are
		// ignored; too few bytes make ByteBuffer throw BufferUnderflowException, e.g. "0100" read
		// as int.
		switch (type) {
		case "unsigned char":
			// Masking the sign-extended byte recovers 0..255, e.g. byte -1 becomes Integer 255.
			result = (int) buffer.get() & 0xFF;
			break;
		case "char":
			// The signed byte is sign-extended before narrowing to char, so 0x41 gives 'A' but
			// 0x80 gives U+FF80.
			result = (char) buffer.get();
			break;
		case "uint8_t":
			result = (int) buffer.get() & 0xFF;
			break;
		case "int8_t":
			// The result stays a Byte, which the format switch below does not test for, so it
			// always ends up as a string from toString().
			result = buffer.get();
			break;
		case "short":
			result = buffer.getShort();
			break;
		case "uint16_t":
			// Masking into an int keeps the top bit as magnitude, e.g. "ffff" reads as short -1
			// and becomes 65535.
			result = (int) buffer.getShort() & 0xFFFF; // Treat as unsigned
			break;
		case "int16_t":
			result = buffer.getShort();
			break;
		case "unsigned short":
			result = (int) buffer.getShort() & 0xFFFF; // Treat as unsigned
			break;
		case "unsigned int":
			// The result is widened to long before masking, e.g. "ffffffff" becomes 4294967295L
			// rather than -1.
			result = (long) buffer.getInt() & 0xFFFFFFFFL; // Treat as unsigned
			break;
		case "int":
			result = buffer.getInt();
			break;
		case "int32_t":
			result = buffer.getInt();
			break;
		case "uint32_t":
			// The mask is applied to a long, so values above 2^31-1 stay positive.
			result = (long) buffer.getInt() & 0xFFFFFFFFL;
			break;
		case "float":
			result = buffer.getFloat();
			break;
		case "double":
			result = buffer.getDouble();
			break;
		case "void":
			// Raw bytes of void have no value to decode, so the caller gets the original hex text
			// back unformatted.
			return hexString;
		case "long":
			// The width of long follows the target platform: 4 bytes for 32 and 8 for 64; any
			// other cpuplatform value leaves result null, and the method returns "" further down.
			if (cpuplatform == 32) {
				result = buffer.getInt();
			} else if (cpuplatform == 64) {
				result = buffer.getLong();
			}
			break;
		case "unsigned long":
			if (cpuplatform == 32) {
				result = ((long) buffer.getInt()) & 0xFFFFFFFFL;
			} else if (cpuplatform == 64) {
				result = buffer.getLong() & 0xFFFFFFFFFFFFFFFFL;
			}
			break;
		case "long long":
			result = buffer.getLong();
			break;
		case "unsigned long long":
			result = buffer.getLong() & 0xFFFFFFFFFFFFFFFFL;
			break;

		// Unlisted types such as pointers or struct names get the hex input back unchanged instead
		// of an exception.
		default:
			return hexString;
		}
		// Only Integer, Long, Float, Double and Character results are returned as objects here.
		// Byte and Short results, from int8_t, short and int16_t, fall through to toString() at
		// the end. For example "ff" as int8_t returns the String "-1".
		switch (format) {
		// The casts only unbox and rebox, so the decimal format returns the decoded number as its
		// own boxed type.
		case "DECIMAL.Format":
			if (result instanceof Integer) {
				return (int) result;
			} else if (result instanceof Long) {
				return (long) result;
			} else if (result instanceof Float) {
				return (float) result;
			} else if (result instanceof Double) {
				return (double) result;
			} else if (result instanceof Character) {
				return (char) result;
			}
			break;
		case "HEX.Format":
			// Integer.toHexString prints two's complement for negatives, so an int of -1 becomes
			// "0xffffffff".
			if (result instanceof Integer) { // Check instance type for
												// hexadecimal representation
				return "0x" + Integer.toHexString((int) result);
			} else if (result instanceof Long) {
				return "0x" + Long.toHexString((long) result);
			}
			break;
		// Floats, doubles and chars match no branch in the radix formats and break out to the
		// toString() fallback.
		case "BINARY.Format":
			if (result instanceof Integer) { // Check instance type for binary
												// representation
				return Integer.toBinaryString((int) result);
			} else if (result instanceof Long) {
				return Long.toBinaryString((long) result);
			}
			break;
		case "OCTAL.Format":
			if (result instanceof Integer) { // Check instance type for octal
												// representation
				return Integer.toOctalString((int) result);
			} else if (result instanceof Long) {
				return Long.toOctalString((long) result);
			}
			break;
		// Unknown format names are treated like natural: integer types return boxed, and others
		// become strings, e.g. a float of 1.5 gives "1.5".
		case "natural":
		case "NATURAL.Format":
		default:
			if (result instanceof Integer) {
				return (int) result;
			} else if (result instanceof Long) {
				return (long) result;
			}
			break;
		}

		// result is null only when a long type met a cpuplatform other than 32 or 64.
		if (result == null) {
			return "";
		}
		return result.toString();
	}

	
	/**
	 * cVariableToHex. Encodes the value as little endian bytes of the given C
	 * type and returns them as a hex string.
	 * 
	 * @param value is the value text, parsed according to format
	 * @param type is the C type; type qualifiers are ignored
	 * @param format is the format the value is written in
	 * @param cpuplatform is the width of long in bits (32 or 64)
	 * @return the hex string
	 */
	public static String cVariableToHex(String value, String type,String format,int cpuplatform) {
		
		// Each case allocates a buffer whose capacity equals the type width and fills it
		// completely, so the hex output is always two characters per byte of the type.
		ByteBuffer buffer = null;
		// The same qualifier stripping as in hexToCVariable, so both directions accept identical
		// type strings.
		type= MODIFIERS_PATTERN.matcher(type).replaceAll("");
		type=type.trim();
		switch (type) {
		case "unsigned short":
			buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				// Parsing as unsigned int and then narrowing keeps only the low 16 bits, e.g. hex
				// "ffff" gives 65535, stored as short -1, and encodes to "ffff".
				buffer.putShort((short) Integer.parseUnsignedInt(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.putShort((short) Integer.parseUnsignedInt(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.putShort((short) Integer.parseUnsignedInt(value, 8));
			} else {
				// parseUnsignedInt rejects a leading minus, so negative decimal text throws
				// NumberFormatException.
				buffer.putShort((short) Integer.parseUnsignedInt(value, 10));
			}
			break;
		case "unsigned char":
			buffer = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				buffer.put((byte) Integer.parseUnsignedInt(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.put((byte) Integer.parseUnsignedInt(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.put((byte) Integer.parseUnsignedInt(value, 8));
			} else {
				buffer.put((byte) Integer.parseUnsignedInt(value, 10));
			}
			break;
		case "char":
			buffer = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				buffer.put((byte) Integer.parseUnsignedInt(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.put((byte) Integer.parseUnsignedInt(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.put((byte) Integer.parseUnsignedInt(value, 8));
			} else {
				// In decimal or natural format a char takes its first character, and only its low
				// 8 bits are stored, e.g. "A" gives "41"; empty text throws
				// StringIndexOutOfBoundsException.
				buffer.put((byte) value.charAt(0));
			}
			break;
		case "int8_t":
			buffer = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				buffer.put((byte) Integer.parseUnsignedInt(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.put((byte) Integer.parseUnsignedInt(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.put((byte) Integer.parseUnsignedInt(value, 8));
			} else {
				// Decimal int8_t accepts signed text, so "-1" encodes to "ff", the same bytes that
				// hex "ff" produces through the unsigned path.
				buffer.put((byte) Integer.parseInt(value));
			}
			break;
		case "uint8_t":
			buffer = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				buffer.put((byte) Integer.parseUnsignedInt(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.put((byte) Integer.parseUnsignedInt(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.put((byte) Integer.parseUnsignedInt(value, 8));
			} else {
				buffer.put((byte) Integer.parseUnsignedInt(value, 10));
			}
			break;
		case "short":
			buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				buffer.putShort((short) Integer.parseUnsignedInt(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.putShort((short) Integer.parseUnsignedInt(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.putShort((short) Integer.parseUnsignedInt(value, 8));
			} else {
				// Short.parseShort accepts only -32768..32767 and throws on anything outside that
				// range, unlike the hex branches, which truncate.
				buffer.putShort(Short.parseShort(value));
			}
			break;
		case "int16_t":
			buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				// int16_t hex goes through Short.parseShort, so it accepts signed text up to
				// "7fff" and "-8000"; "ffff" throws instead of wrapping to -1.
				buffer.putShort(Short.parseShort(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.putShort(Short.parseShort(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.putShort(Short.parseShort(value, 8));
			} else {
				buffer.putShort(Short.parseShort(value));
			}
			break;
		case "uint16_t":
			buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				buffer.putShort((short) Integer.parseUnsignedInt(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.putShort((short) Integer.parseUnsignedInt(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.putShort((short) Integer.parseUnsignedInt(value, 8));
			} else {
				buffer.putShort((short) Integer.parseUnsignedInt(value, 10));
			}
			break;
		case "unsigned int":
			buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				// The unsigned parse lets the full 32-bit range through, e.g. decimal "4294967295"
				// is stored as int -1 and encodes to "ffffffff".
				buffer.putInt(Integer.parseUnsignedInt(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.putInt(Integer.parseUnsignedInt(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.putInt(Integer.parseUnsignedInt(value, 8));
			} else {
				buffer.putInt(Integer.parseUnsignedInt(value, 10));
			}
			break;
		case "int":
			buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				// Hex, binary and octal for int are read as unsigned bit patterns, so "ffffffff"
				// encodes -1; the decimal branch is signed.
				buffer.putInt(Integer.parseUnsignedInt(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.putInt(Integer.parseUnsignedInt(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.putInt(Integer.parseUnsignedInt(value, 8));
			} else {
				buffer.putInt(Integer.parseInt(value));
			}
			break;
		case "int32_t":
			buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				buffer.putInt(Integer.parseUnsignedInt(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.putInt(Integer.parseUnsignedInt(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.putInt(Integer.parseUnsignedInt(value, 8));
			} else {
				buffer.putInt(Integer.parseInt(value));
			}
			break;
		case "uint32_t":
			buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				buffer.putInt(Integer.parseUnsignedInt(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.putInt(Integer.parseUnsignedInt(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.putInt(Integer.parseUnsignedInt(value, 8));
			} else {
				buffer.putInt(Integer.parseUnsignedInt(value, 10));
			}
			break;
		case "float":
			buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			buffer.putFloat(Float.parseFloat(value));
			break;
		case "double":
			buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			buffer.putDouble(Double.parseDouble(value));
			break;
		case "void":
			// void has no bytes to write, so it encodes to an empty hex string.
			return "";
		case "long":
			// The buffer width follows cpuplatform in the same way as the decoding side, so the
			// encoded length matches what hexToCVariable reads back.
			if (cpuplatform == 32) {
				buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN); // Set
																				// endianness
																				// to
																				// little
				if ("HEX.Format".equals(format)) {
					buffer.putInt(Integer.parseUnsignedInt(value, 16));
				} else if ("BINARY.Format".equals(format)) {
					buffer.putInt(Integer.parseUnsignedInt(value, 2));
				} else if ("OCTAL.Format".equals(format)) {
					buffer.putInt(Integer.parseUnsignedInt(value, 8));
				} else {
					buffer.putInt(Integer.parseInt(value));
				}
				
			} else if (cpuplatform == 64) {
				buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN); // Set
																				// endianness
																				// to
																				// little
				if ("HEX.Format".equals(format)) {
					buffer.putLong(Long.parseUnsignedLong(value, 16));
				} else if ("BINARY.Format".equals(format)) {
					buffer.putLong(Long.parseUnsignedLong(value, 2));
				} else if ("OCTAL.Format".equals(format)) {
					buffer.putLong(Long.parseUnsignedLong(value, 8));
				} else {
					// Only this branch and the long long decimal branch trim the text; the other
					// parsers throw NumberFormatException on surrounding spaces.
					buffer.putLong(Long.parseLong(value.trim()));
				}
				
			}
			break;
		case "unsigned long":
			if (cpuplatform == 32) {
				buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN); // Set
																				// endianness
																				// to
																				// little
				if ("HEX.Format".equals(format)) {
					buffer.putInt(Integer.parseUnsignedInt(value, 16));
				} else if ("BINARY.Format".equals(format)) {
					buffer.putInt(Integer.parseUnsignedInt(value, 2));
				} else if ("OCTAL.Format".equals(format)) {
					buffer.putInt(Integer.parseUnsignedInt(value, 8));
				} else {
					buffer.putInt(Integer.parseUnsignedInt(value, 10));
				}
				

			} else if (cpuplatform == 64) {
				buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN); // Set
																				// endianness
																				// to
																				// little
				if ("HEX.Format".equals(format)) {
					buffer.putLong(Long.parseUnsignedLong(value, 16));
				} else if ("BINARY.Format".equals(format)) {
					buffer.putLong(Long.parseUnsignedLong(value, 2));
				} else if ("OCTAL.Format".equals(format)) {
					buffer.putLong(Long.parseUnsignedLong(value, 8));
				} else {
					// parseUnsignedLong accepts up to 18446744073709551615, which encodes to
					// sixteen "f" characters.
					buffer.putLong(Long.parseUnsignedLong(value, 10));
				}
				
			}
			break;
		case "long long":
			buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				buffer.putLong(Long.parseUnsignedLong(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.putLong(Long.parseUnsignedLong(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.putLong(Long.parseUnsignedLong(value, 8));
			} else {
				buffer.putLong(Long.parseLong(value.trim()));
			}
			
			break;
		case "unsigned long long":
			buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN); // Set
																			// endianness
																			// to
																			// little
			if ("HEX.Format".equals(format)) {
				buffer.putLong(Long.parseUnsignedLong(value, 16));
			} else if ("BINARY.Format".equals(format)) {
				buffer.putLong(Long.parseUnsignedLong(value, 2));
			} else if ("OCTAL.Format".equals(format)) {
				buffer.putLong(Long.parseUnsignedLong(value, 8));
			} else {

				buffer.putLong(Long.parseUnsignedLong(value, 10));
			}
			
			break;
		default:
			// Unlike hexToCVariable, which returns its input for unknown types, encoding an
			// unknown type throws.
			throw new IllegalArgumentException("Unsupported type: " + type);
		}

		// Convert ByteBuffer to byte array
		byte[] bytes = buffer.array();

		// Convert byte array to hex string
		StringBuilder hexString = new StringBuilder();
		for (byte b : bytes) {
			// %02x prints a negative byte as its unsigned value, so -1 becomes "ff". The output is
			// lowercase hex, and Character.digit in hexToCVariable reads it back.
			hexString.append(String.format("%02x", b));
		}

		return hexString.toString();
	}

}
