package org.talvevan.ide.tools.liveservice.telnet;

/**
 * Turns a value as gdb shows it in a number format (NATURAL.Format, HEX.Format, ...) into the
 * value's hex bits and its natural C value, for the C type: "-1" of an int gives 0xffffffff and -1,
 * "0x2a" of an unsigned char gives 0x2a and 42. A value or type EndianConverter cannot encode is
 * shown as gdb gave it in both.
 */
public class GdbValueConverter {

	public static class ConvertedValue {
		public final String hexDisplay;
		public final String cppDisplay;

		ConvertedValue(String hexDisplay, String cppDisplay) {
			this.hexDisplay = hexDisplay;
			this.cppDisplay = cppDisplay;
		}
	}

	public static ConvertedValue convert(String value, String format, String type, int cpu) {
		if (value == null) {
			return new ConvertedValue("", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// gdb adds the character to a char ("65 'A'") and the symbol to a pointer ("0x8000 <main>")
		String number = value.trim().split("\\s+")[0]; //$NON-NLS-1$
		String encoding = format;
		if (number.startsWith("0x")) { //$NON-NLS-1$
			number = number.substring(2);
			encoding = "HEX.Format"; //$NON-NLS-1$
		} else if (!"BINARY.Format".equals(format) && !"OCTAL.Format".equals(format)) { //$NON-NLS-1$ //$NON-NLS-2$
			encoding = "DECIMAL.Format"; //$NON-NLS-1$
			if (type.matches(".*\\bchar\\b.*|.*int8_t.*") && number.matches("-?\\d+")) { //$NON-NLS-1$ //$NON-NLS-2$
				number = Integer.toHexString(Integer.parseInt(number) & 0xff);
				encoding = "HEX.Format"; //$NON-NLS-1$
			}
		}
		try {
			String bytes = EndianConverter.cVariableToHex(number, type, encoding, cpu);
			StringBuilder hex = new StringBuilder("0x"); //$NON-NLS-1$
			for (int i = bytes.length() - 2; i >= 0; i -= 2) {
				hex.append(bytes, i, i + 2);
			}
			return new ConvertedValue(hex.toString(), String.valueOf(EndianConverter.hexToCVariable(bytes, type, "NATURAL.Format", cpu))); //$NON-NLS-1$
		} catch (RuntimeException e) {
			return new ConvertedValue(value, value);
		}
	}
}
