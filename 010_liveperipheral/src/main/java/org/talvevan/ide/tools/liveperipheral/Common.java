/*
 * Static helpers of the live peripheral view: the SVD's number, access and bit-range notations,
 * a register's address and byte width, and target memory bytes as a value. The project lookup is
 * the IDE core's, the path helper the Live Watch view's.
 */
package org.talvevan.ide.tools.liveperipheral;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.model.MemoryByte;
import org.talvevan.ide.tools.liveperipheral.model.Register;

public class Common {

	/** An SVD bitRange: "[msb:lsb]", e.g. [7:4]. */
	private static final Pattern BIT_RANGE = Pattern.compile("\\[\\d{1,2}:\\d{1,2}\\]"); //$NON-NLS-1$

	/**
	 * Parses a number written as in an SVD file: decimal (31), hex (0x1F) or binary (#11111), with
	 * an optional sign; hex and binary may fill all 64 bits. Returns null for text that is no such
	 * number.
	 */
	public static Long parseHexOrDecimal(String value) {
		if (value == null) {
			return null;
		}
		String text = value.trim();
		boolean negative = text.startsWith("-"); //$NON-NLS-1$
		if (negative || text.startsWith("+")) { //$NON-NLS-1$
			text = text.substring(1);
		}
		try {
			long number;
			if (text.startsWith("0x") || text.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
				number = Long.parseUnsignedLong(text.substring(2), 16);
			} else if (text.startsWith("#")) { //$NON-NLS-1$
				number = Long.parseUnsignedLong(text.substring(1), 2);
			} else {
				number = Long.parseLong(text);
			}
			return negative ? -number : number;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Whether the text is one of the SVD's access types. */
	public static boolean validAccessPermission(String access) {
		return getModelAccessPermission(access) != null;
	}

	/**
	 * The model's permission for an SVD access type: read-only RO, write-only WO, read-write RW,
	 * writeOnce W1, read-writeOnce RW1; null for any other text.
	 */
	public static String getModelAccessPermission(String access) {
		if (access == null) {
			return null;
		}
		switch (access) {
		case "read-only": //$NON-NLS-1$
			return Register.ACCESS_PERM_RO;
		case "write-only": //$NON-NLS-1$
			return Register.ACCESS_PERM_WO;
		case "read-write": //$NON-NLS-1$
			return Register.ACCESS_PERM_RW;
		case "writeOnce": //$NON-NLS-1$
			return Register.ACCESS_PERM_W1;
		case "read-writeOnce": //$NON-NLS-1$
			return Register.ACCESS_PERM_RW1;
		default:
			return null;
		}
	}

	/** Whether the text is an SVD bitRange, "[msb:lsb]". */
	public static boolean validBitRangeFormat(String bitRange) {
		return bitRange != null && BIT_RANGE.matcher(bitRange).matches();
	}

	/**
	 * The value of target memory bytes, least significant byte first as on the RISC-V and Arm
	 * targets, as hex text (0x...); null when there are no bytes.
	 */
	public static String rawToValueString(MemoryByte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		long value = 0;
		for (int i = Math.min(bytes.length, 8) - 1; i >= 0; i--) {
			value = (value << 8) | (bytes[i].getValue() & 0xFF);
		}
		return "0x" + Long.toHexString(value); //$NON-NLS-1$
	}

	/**
	 * The value of target memory bytes given as hex text in memory order, e.g. "78563412" of a
	 * telnet read, least significant byte first, as hex text (0x...); null when there are none.
	 */
	public static String rawToValueString(String hexBytes) {
		if (hexBytes == null || hexBytes.length() < 2) {
			return null;
		}
		StringBuilder value = new StringBuilder("0x"); //$NON-NLS-1$
		for (int i = Math.min(hexBytes.length() / 2, 8) - 1; i >= 0; i--) {
			value.append(hexBytes, 2 * i, 2 * i + 2);
		}
		return value.toString();
	}

	/** The register's address as hex text (0x...), or null when it has none. */
	public static String getRegisterAddress(Register reg) {
		return reg.getAddress() == null ? null : reg.getAddress().hexString();
	}

	/** The register's width in bytes, from its size in bits; -1 when the size is unknown. */
	public static int getWordSize(Register reg) {
		if (reg.getSize() == null || !reg.getSize().isDefined()) {
			return -1;
		}
		return (reg.getSize().intValue() + 7) / 8;
	}

	/** The project of the active launch configuration, else of the Project Explorer's selection. */
	public static IProject getCurrentProject() {
		return org.talvevan.ide.common.Common.getCurrentProject();
	}

	public static String formatPathBySystem(String url) {
		return org.talvevan.ide.tools.liveexpressions.Common.formatPathBySystem(url);
	}
}
