/*
 * Supplies the analysis report's detail cards with CSR facts from CsrDataService: a one-line
 * summary of a register and the breakdown of a value into the register's fields.
 */
package org.talvevan.ide.tools.riscv.reference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分析报告数据生成器
 */
public class AnalysisReportGenerator {

	/**
	 * Address, privilege and short description of the CSR of that name, or "" when none is known.
	 */
	public String getItemInfo(String name) {
		CsrDataService.CsrInfo info = CsrDataService.getInstance().lookup(name);
		if (info == null) {
			return "";
		}
		return "Address " + info.getAddress() + " | Privilege " + info.getPrivilege() + " | "
				+ info.getShortDescription();
	}

	/**
	 * One row per field of the CSR (bits, name, type, description, value). The value column holds
	 * the field decoded from the register value, "0xA (10)", or "-" when the value or the field's
	 * bits cannot be read. An unknown CSR gives an empty list.
	 */
	public List<Map<String, String>> getCsrFields(String name, String value) {
		List<Map<String, String>> rows = new ArrayList<>();
		CsrDataService.CsrInfo info = CsrDataService.getInstance().lookup(name);
		if (info == null) {
			return rows;
		}
		Long regValue = parseValue(value);
		for (RiscvReferenceView.CsrField field : info.getFields()) {
			Map<String, String> row = new HashMap<>();
			row.put("bits", field.getBits());
			row.put("name", field.getName());
			row.put("type", field.getType());
			row.put("description", field.getDescription());
			Long fieldValue = regValue == null ? null : extractField(field.getBits(), regValue);
			row.put("value", fieldValue == null ? "-"
					: "0x" + Long.toHexString(fieldValue).toUpperCase() + " (" + fieldValue + ")");
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Reads the value as the detail card does: 0x hex, 0b binary, else hex and then decimal.
	 */
	private static Long parseValue(String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		String v = value.trim().replace("_", "");
		try {
			if (v.startsWith("0x") || v.startsWith("0X")) {
				return Long.parseUnsignedLong(v.substring(2), 16);
			}
			if (v.startsWith("0b") || v.startsWith("0B")) {
				return Long.parseUnsignedLong(v.substring(2), 2);
			}
			try {
				return Long.parseUnsignedLong(v, 16);
			} catch (NumberFormatException e) {
				return Long.parseLong(v, 10);
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Bits are "high:low" or a single bit number, e.g. "12:11" of 0x1888 gives 3.
	 */
	private static Long extractField(String bits, long value) {
		try {
			String[] parts = bits.split(":");
			int high = Integer.parseInt(parts[0].trim());
			int low = Integer.parseInt(parts[parts.length - 1].trim());
			int width = high - low + 1;
			if (width <= 0 || low < 0 || high > 63) {
				return null;
			}
			long mask = width >= 64 ? -1L : (1L << width) - 1L;
			return (value >>> low) & mask;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
