/*
 * Decodes raw RISC-V CSR values into fields, flags and display text: misa, mcause/scause,
 * mtvec/stvec, privilege level, delegation bits, and several vendor configuration and status
 * registers. Every method is static and keeps no state, so calls can come in any order. Each
 * method either fills a result holder (MisaInfo, CauseInfo, TrapModeInfo) or returns a String.
 * Shared lookup tables turn codes into names. The width and CLIC flags that parseCause and
 * isDelegated take correspond to MisaInfo.is32Bit and TrapModeInfo.isClic, and
 * buildExtensionString formats a MisaInfo produced by parseMisa.
 */
package org.talvevan.ide.tools.cpuinfo;

/**
 * Pure-logic parser for RISC-V CPU CSR values into human-readable descriptions.
 * All methods take values as long.
 */
public class CpuInfoParser {

	// ========== misa ==========

	/** Decode misa into extensions and XLEN. */
	public static MisaInfo parseMisa(long misaValue) {
		MisaInfo info = new MisaInfo();
		info.rawValue = misaValue;

		// XLEN: bits [63:62] for RV64, bits [31:30] for RV32
		long mxl = (misaValue >> 62) & 0x3;
		// The RV32 reading is used only when bits 63:62 are both zero, so a 32-bit register value
		// reaches it only when passed without sign extension into the long.
		if (mxl == 0) {
			// Try checking bits [31:30] for RV32
			mxl = (misaValue >> 30) & 0x3;
			// is32Bit is set even when bits 31:30 are also zero; the switch below then falls to
			// its default of 32.
			info.is32Bit = true;
		}
		// For example, 0x8000000000141105 gives mxl=2, so xlen=64 and is32Bit stays false.
		switch ((int) mxl) {
			case 1: info.xlen = 32; break;
			case 2: info.xlen = 64; break;
			case 3: info.xlen = 128; break;
			default: info.xlen = 32; break;
		}

		// Extensions: bits [25:0] for A-Z
		long ext = misaValue & 0x3FFFFFFL;
		// Bit n stands for the letter 'a'+n. In 0x141105 the set bits are 0, 2, 8, 12, 18 and 20,
		// which give A, C, I, M, S and U.
		info.a = (ext & (1 << 0)) != 0;
		info.b = (ext & (1 << 1)) != 0;
		info.c = (ext & (1 << 2)) != 0;
		info.d = (ext & (1 << 3)) != 0;
		info.e = (ext & (1 << 4)) != 0;
		info.f = (ext & (1 << 5)) != 0;
		info.g = (ext & (1 << 6)) != 0;
		info.h = (ext & (1 << 7)) != 0;
		info.i = (ext & (1 << 8)) != 0;
		info.j = (ext & (1 << 9)) != 0;
		info.k = (ext & (1 << 10)) != 0;
		info.l = (ext & (1 << 11)) != 0;
		info.m = (ext & (1 << 12)) != 0;
		info.n = (ext & (1 << 13)) != 0;
		info.o = (ext & (1 << 14)) != 0;
		info.p = (ext & (1 << 15)) != 0;
		info.q = (ext & (1 << 16)) != 0;
		info.r = (ext & (1 << 17)) != 0;
		info.s = (ext & (1 << 18)) != 0;
		info.t = (ext & (1 << 19)) != 0;
		info.u = (ext & (1 << 20)) != 0;
		info.v = (ext & (1 << 21)) != 0;
		info.w = (ext & (1 << 22)) != 0;
		info.x = (ext & (1 << 23)) != 0;
		info.y = (ext & (1 << 24)) != 0;
		info.z = (ext & (1 << 25)) != 0;

		return info;
	}

	/**
	 * Result of parseMisa: the raw value, the decoded width, whether the RV32 field position was
	 * used, and one flag per misa letter bit.
	 */
	public static class MisaInfo {
		public long rawValue;
		public int xlen;
		public boolean is32Bit;
		public boolean a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x, y, z;
	}

	// ========== mcause / scause ==========

	/** Exception code names indexed by code (NMI is handled separately). */
	private static final String[] EXCEPTION_CODES = {
		// 0-15: standard RISC-V exception codes
		"Instruction address misaligned",   // 0
		"Instruction access fault",         // 1
		"Illegal instruction",              // 2
		"Breakpoint",                       // 3
		"Load address misaligned",          // 4
		"Load access fault",                // 5
		"Store/AMO address misaligned",     // 6
		"Store/AMO access fault",           // 7
		"Environment call from U-mode or VU-mode",  // 8
		"Environment call from S-mode or HS-mode",  // 9
		"Environment call from VS-mode",           // 10
		"Environment call from M-mode",            // 11
		"Instruction page fault",           // 12
		"Load page fault",                  // 13
		"Reserved (14)",                    // 14
		"Store/AMO page fault",            // 15
		// Hypervisor extension exception codes
		"Reserved (16)",                    // 16
		"Reserved (17)",                    // 17
		"Reserved (18)",                    // 18
		"Reserved (19)",                    // 19
		"Instruction guest-page fault",     // 20
		"Load guest-page fault",            // 21
		"Virtual instruction fault",        // 22
		"Store/AMO guest-page fault",       // 23
		// Stack checking
		"Stack Overflow",                   // 24
		"Stack Underflow",                  // 25
		// Special: NMI is reported with cause code 0xFFF
	};

	/** Special exception code for NMI Exception */
	private static final int EXCCODE_NMI = 0xFFF;

	/** Interrupt code names indexed by code (after masking off the interrupt bit). */
	private static final String[] INTERRUPT_CODES = {
		// 0-15: standard RISC-V interrupt codes (non-CLIC)
		"User software interrupt",      // 0
		"Supervisor software interrupt", // 1
		"Virtual supervisor software interrupt", // 2
		"Machine software interrupt",    // 3
		"User timer interrupt",         // 4
		"Supervisor timer interrupt",    // 5
		"Virtual supervisor timer interrupt", // 6
		"Machine timer interrupt",       // 7
		"User external interrupt",      // 8
		"Supervisor external interrupt", // 9
		"Virtual supervisor external interrupt", // 10
		"Machine external interrupt",          // 11
		"Supervisor guest external interrupt", // 12
		"Counter-overflow interrupt",          // 13
		"Reserved (14)",                       // 14
		"Reserved (15)",                       // 15
	};

	/** ECLIC mode interrupt ID names indexed by ID (0-18). */
	private static final String[] ECLIC_INTERRUPT_CODES = {
		"Reserved (0)",                     // 0
		"Supervisor software interrupt",    // 1
		"Reserved (2)",                     // 2
		"Machine software interrupt",       // 3
		"Reserved (4)",                     // 4
		"Supervisor timer interrupt",       // 5
		"Reserved (6)",                     // 6
		"Machine timer interrupt",          // 7
		"Reserved (8)",                     // 8
		"Reserved (9)",                     // 9
		"Reserved (10)",                    // 10
		"Reserved (11)",                    // 11
		"Reserved (12)",                    // 12
		"Reserved (13)",                    // 13
		"Reserved (14)",                    // 14
		"Reserved (15)",                    // 15
		"Inter-core interrupt by CIDU",     // 16
		"L2 interrupt",                     // 17
		"Memory bus error interrupt",       // 18
		// 19 and above: "External interrupt (ECLIC ID N)"
	};

	/**
	 * Decode mcause/scause. In CLIC mode, use ECLIC layout:
	 * [CAUSE(12)|MPIL(8)|MPIE(1)|MPP(2)|MINHV(1)].
	 */
	public static CauseInfo parseCause(long causeValue, boolean is32Bit) {
		// Decodes with CLIC mode off, so the standard layout and the standard interrupt table are
		// used.
		return parseCause(causeValue, is32Bit, false);
	}

	/**
	 * In CLIC mode with is32Bit, 0xB8FF0013 gives an interrupt with code 19, minhv=0, mpp=3,
	 * mpie=1 and mpil=0xff. The description is "External interrupt (ECLIC ID 19) [CLIC: mpp=M,
	 * mpie=1, minhv=0, mpil=0xff]".
	 */
	public static CauseInfo parseCause(long causeValue, boolean is32Bit, boolean clicMode) {
		CauseInfo info = new CauseInfo();
		info.rawValue = causeValue;
		info.clic = clicMode;

		// Check interrupt bit
		if (is32Bit) {
			// The interrupt flag is the register's top bit: bit 31 for RV32, bit 63 for RV64.
			info.isInterrupt = ((causeValue >> 31) & 1) != 0;
		} else {
			info.isInterrupt = ((causeValue >> 63) & 1) != 0;
		}

		if (clicMode) {
			// ECLIC mode: [CAUSE(12)|MPIL(8)|MPIE(1)|MPP(2)|MINHV(1)]
			// mcause bit30 = MINHV, bit29:28 = MPP, bit27 = MPIE, bit23:16 = MPIL, bit11:0 = CAUSE
			info.code = (int) (causeValue & 0xFFF);
			// These four fields are only filled in CLIC mode. Otherwise they keep their default of
			// 0.
			info.minhv = (int) ((causeValue >> 30) & 1);
			info.mpp = (int) ((causeValue >> 28) & 0x3);
			info.mpie = (int) ((causeValue >> 27) & 1);
			info.mpil = (int) ((causeValue >> 16) & 0xFF);
		} else {
			if (is32Bit) {
				// Outside CLIC the code is the whole value with the interrupt bit cleared. For
				// example, 0x80000007 gives code 7, "Machine timer interrupt".
				info.code = (int) (causeValue & 0x7FFFFFFF);
			} else {
				// The int cast keeps only the low 32 bits of the masked 64-bit value.
				info.code = (int) (causeValue & 0x7FFFFFFFFFFFFFFFL);
			}
		}

		if (info.isInterrupt) {
			// The CLIC mask limits the code to 0..4095. IDs 19 and above get a generated name with
			// the ID, and lower IDs come from the ECLIC table.
			if (clicMode) {
				// ECLIC interrupt IDs
				if (info.code >= 19) {
					info.description = "External interrupt (ECLIC ID " + info.code + ")";
				} else if (info.code < ECLIC_INTERRUPT_CODES.length) {
					info.description = ECLIC_INTERRUPT_CODES[info.code];
				} else {
					info.description = "Unknown interrupt (" + info.code + ")";
				}
			} else {
				if (info.code < INTERRUPT_CODES.length) {
					info.description = INTERRUPT_CODES[info.code];
				} else {
					info.description = "Unknown interrupt (" + info.code + ")";
				}
			}
		} else {
			// 0xFFF is tested before the table bounds check; otherwise it would fall into the
			// "Unknown exception" branch.
			if (info.code == EXCCODE_NMI) {
				info.description = "NMI Exception";
			} else if (info.code < EXCEPTION_CODES.length) {
				info.description = EXCEPTION_CODES[info.code];
			} else {
				info.description = "Unknown exception (" + info.code + ")";
			}
		}

		// Append ECLIC fields to description for CLIC mode
		if (clicMode) {
			// This suffix is added after whichever description was chosen, so it appears for both
			// interrupts and exceptions in CLIC mode.
			info.description += " [CLIC: mpp=" + privShortName(info.mpp)
				+ ", mpie=" + info.mpie + ", minhv=" + info.minhv
				+ ", mpil=0x" + Integer.toHexString(info.mpil) + "]";
		}

		return info;
	}

	/**
	 * Gives a one-letter privilege name. Value 2 has no letter and is shown as the digit "2".
	 */
	private static String privShortName(int priv) {
		switch (priv) {
			case 0: return "U";
			case 1: return "S";
			case 3: return "M";
			default: return String.valueOf(priv);
		}
	}

	/**
	 * Result of parseCause. code holds the cause with the interrupt bit removed, or only the low
	 * 12 bits in CLIC mode.
	 */
	public static class CauseInfo {
		public long rawValue;
		public boolean isInterrupt;
		public int code;
		public String description;
		// ECLIC fields (valid when clic == true)
		public boolean clic;
		public int minhv;
		public int mpp;
		public int mpie;
		public int mpil;
	}

	// ========== mtvec / stvec ==========

	/** Decode mtvec/stvec into base address and mode. ECLIC mode is mode 3. */
	public static TrapModeInfo parseTrapVector(long tvecValue, boolean is32Bit) {
		TrapModeInfo info = new TrapModeInfo();
		info.rawValue = tvecValue;
		// The mode is the low two bits. For example, 0x20000101 gives mode 1 "Vector" with base
		// 0x20000100, and mode 2 is reported as "Reserved (2)".
		info.mode = (int) (tvecValue & 0x3);
		// Mode 3 clears the low 6 bits for the base, so 0x20000043 gives base 0x20000040. The RV32
		// masks also drop everything above bit 31.
		if (info.mode == 3) {
			info.modeName = "ECLIC";
			info.isClic = true;
			// For ECLIC the base is taken with the low 6 bits cleared
			info.base = tvecValue & (is32Bit ? 0xFFFFFFC0L : 0xFFFFFFFFFFFFFFC0L);
		} else {
			info.base = tvecValue & (is32Bit ? 0xFFFFFFFCL : 0xFFFFFFFFFFFFFFFCL);
			switch (info.mode) {
				case 0: info.modeName = "Direct"; break;
				case 1: info.modeName = "Vector"; break;
				default: info.modeName = "Reserved (" + info.mode + ")"; break;
			}
		}
		return info;
	}

	public static class TrapModeInfo {
		public long rawValue;
		public long base;
		public int mode;
		public String modeName;
		public boolean isClic;
	}

	// ========== Privilege mode ==========

	/** Decode a privilege mode value into its name. */
	public static String parsePrivMode(long privValue) {
		// Only 0, 1 and 3 have names. Value 2, like any other value, gives "Unknown (n)".
		switch ((int) privValue) {
			case 0: return "User (U)";
			case 1: return "Supervisor (S)";
			case 3: return "Machine (M)";
			default: return "Unknown (" + privValue + ")";
		}
	}

	// ========== Delegation ==========

	/** Check if a specific exception/interrupt is delegated. */
	public static boolean isDelegated(long causeValue, long delegValue, boolean isInterrupt, boolean is32Bit) {
		return isDelegated(causeValue, delegValue, isInterrupt, is32Bit, false);
	}

	/**
	 * The cause is reduced to its code, so the interrupt bit never picks the delegation bit. For
	 * example, cause 8 with medeleg 0x100 tests bit 8 and returns true, and on RV32 cause
	 * 0x80000007 tests bit 7.
	 */
	public static boolean isDelegated(long causeValue, long delegValue, boolean isInterrupt, boolean is32Bit, boolean clicMode) {
		long bit;
		if (clicMode) {
			bit = causeValue & 0xFFF;
		} else if (is32Bit) {
			bit = causeValue & 0x7FFFFFFF;
		} else {
			bit = causeValue & 0x7FFFFFFFFFFFFFFFL;
		}
		// Codes above 63 do not fit in the delegation register
		if (bit > 63) return false;
		// The guard above keeps the shift count within 0..63, so every tested bit is a real bit of
		// the delegation value.
		return ((delegValue >> (int) bit) & 1) != 0;
	}

	// ========== Extension string builder ==========

	/** Build a string representation of misa extensions like "RV64IMAFDCSU". */
	public static String buildExtensionString(MisaInfo info) {
		// Letters follow a fixed order (IMAFDCSUHVNGE, then the rest alphabetically) rather than
		// bit order. The MisaInfo from 0x8000000000141105 gives "RV64IMACSU".
		StringBuilder sb = new StringBuilder();
		sb.append("RV").append(info.xlen);
		if (info.i) sb.append("I");
		if (info.m) sb.append("M");
		if (info.a) sb.append("A");
		if (info.f) sb.append("F");
		if (info.d) sb.append("D");
		if (info.c) sb.append("C");
		if (info.s) sb.append("S");
		if (info.u) sb.append("U");
		if (info.h) sb.append("H");
		if (info.v) sb.append("V");
		if (info.n) sb.append("N");
		if (info.g) sb.append("G");
		if (info.e) sb.append("E");
		if (info.b) sb.append("B");
		if (info.j) sb.append("J");
		if (info.k) sb.append("K");
		if (info.l) sb.append("L");
		if (info.o) sb.append("O");
		if (info.p) sb.append("P");
		if (info.q) sb.append("Q");
		if (info.r) sb.append("R");
		if (info.t) sb.append("T");
		if (info.w) sb.append("W");
		if (info.x) sb.append("X");
		if (info.y) sb.append("Y");
		if (info.z) sb.append("Z");
		return sb.toString();
	}

	// ========== Vendor extension CSR helpers ==========

	/** Get detailed mdcause textual description based on exccode. */
	public static String parseMdCauseDetail(int exccode, long mdcause) {
		// Returns null when mdcause is 0 or when exccode is not 1, 5, 7, 12, 13 or 15, so callers
		// must handle null. For a listed exccode, an unrecognised mdcause is returned as text
		// instead.
		if (mdcause == 0) return null;
		switch (exccode) {
			case 1: // Instruction access fault
				switch ((int) mdcause) {
					case 1: return "PMP violation";
					case 2: return "Bus error";
					case 7: return "ECC error";
					default: return "Unknown mdcause (" + mdcause + ")";
				}
			case 5: // Load access fault
				switch ((int) mdcause) {
					case 1: return "PMP violation";
					case 2: return "Core memory read bus error";
					case 3: return "NICE writeback bus error";
					case 7: return "ECC error";
					default: return "Unknown mdcause (" + mdcause + ")";
				}
			case 7: // Store access fault
				switch ((int) mdcause) {
					case 1: return "PMP violation";
					case 2: return "Core memory write bus error";
					case 7: return "ECC error";
					default: return "Unknown mdcause (" + mdcause + ")";
				}
			case 12: // Instruction page fault
			case 13: // Load page fault
			case 15: // Store page fault
				switch ((int) mdcause) {
					case 5: return "MMU page fault";
					case 6: return "SMPU permission violation";
					case 7: return "ECC error";
					default: return "Unknown mdcause (" + mdcause + ")";
				}
			default: return null;
		}
	}

	/** Get human-readable description of mintstatus (MIL/UIL hardware interrupt level states). */
	public static String parseMintstatus(long mintstatus) {
		// mintstatus[31:24] = MIL, mintstatus[7:0] = UIL (on CLIC mode)
		long mil = (mintstatus >> 24) & 0xFF;
		// For example, 0x03000001 gives "MIL=0x3, UIL=0x1". Bits 23:8 are not shown.
		long uil = mintstatus & 0xFF;
		return "MIL=0x" + Long.toHexString(mil) + ", UIL=0x" + Long.toHexString(uil);
	}

	/** Feature names for mcfg_info bits 0-16. */
	private static final String[] MCFG_FEATURE_BITS = {
		"TEE", "ECC", "ECLIC", "PLIC", "FIO", "PPI", "NICE", "ILM", "DLM",
		"I-Cache", "D-Cache", "SMP", "DSP_N1", "DSP_N2", "DSP_N3",
		"ZC_XLCZ_EXT", "IREGION",
	};

	/** Get CPU features string from mcfg_info CSR. */
	public static String parseMCfgInfo(long value) {
		// Output order is bits 0-16 by table index, then XLCZ, Smwg, ETRACE, VNICE, ZILSD, SSTC,
		// SLOW_MODE and Safety. Bits 17 and 18 are not read. For example, 0x1000005 gives "TEE,
		// ECLIC".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < MCFG_FEATURE_BITS.length; i++) {
			if (((value >> i) & 1) != 0) {
				if (sb.length() > 0) sb.append(", ");
				sb.append(MCFG_FEATURE_BITS[i]);
			}
		}
		// XLCZ (bit 24=0 means not disabled)
		if (((value >> 24) & 1) == 0) {
			// This flag is inverted: XLCZ is listed when bit 24 is clear. So a value of 0 yields
			// "XLCZ", not "None".
			sb.append(sb.length() > 0 ? ", " : "").append("XLCZ");
		}
		// Bit 19: Smwg
		if (((value >> 19) & 1) != 0) {
			sb.append(sb.length() > 0 ? ", " : "").append("Smwg");
		}
		// Bit 20: ETRACE
		if (((value >> 20) & 1) != 0) {
			sb.append(sb.length() > 0 ? ", " : "").append("ETRACE");
		}
		// Bit 23: VNICE
		if (((value >> 23) & 1) != 0) {
			sb.append(sb.length() > 0 ? ", " : "").append("VNICE");
		}
		// Bit 25: ZILSD
		if (((value >> 25) & 1) != 0) {
			sb.append(sb.length() > 0 ? ", " : "").append("ZILSD");
		}
		// Bit 26: Sstc
		if (((value >> 26) & 1) != 0) {
			sb.append(sb.length() > 0 ? ", " : "").append("SSTC");
		}
		// Bit 27: Slow mode
		if (((value >> 27) & 1) != 0) {
			sb.append(sb.length() > 0 ? ", " : "").append("SLOW_MODE");
		}
		// Bits [22:21]: Safety mode
		int safetyBits = (int) ((value >> 21) & 0x3);
		// The two-bit field indexes remap. The empty entry at 0 is never used because of this
		// check; 0x600000 gives "Safety=ASIL-B".
		if (safetyBits != 0) {
			final String[] remap = {"", "Lockstep", "Lockstep+Split", "ASIL-B"};
			sb.append(sb.length() > 0 ? ", " : "").append("Safety=").append(remap[safetyBits]);
		}
		// "None" appears only when nothing was appended, which requires bit 24 to be set.
		return sb.length() > 0 ? sb.toString() : "None";
	}

	/** Get human-readable I-cache/ILM info from micfg_info CSR. */
	public static String parseMICfgInfo(long value) {
		StringBuilder sb = new StringBuilder();
		// The local-memory size field is bits 20:16. The same value also supplies the cache
		// geometry read from bits 9:0.
		int lmsize = (int) ((value >> 16) & 0x1F);
		sb.append("ILM: ").append(decodeLmsize(lmsize));
		// ILM flags
		StringBuilder flags = new StringBuilder();
		// Flag bits 21, 22 and 23 are joined with commas and shown in parentheses only when at
		// least one is set.
		if (((value >> 21) & 1) != 0) flags.append("XONLY");
		if (((value >> 22) & 1) != 0) flags.append(flags.length() > 0 ? ", ECC" : "ECC");
		if (((value >> 23) & 1) != 0) flags.append(flags.length() > 0 ? ", share DLM" : "share DLM");
		if (flags.length() > 0) sb.append(" (").append(flags).append(")");
		// I-cache
		sb.append("; I-Cache: ").append(decodeCacheGeometry(value));
		return sb.toString();
	}

	/** Get human-readable D-cache/DLM info from mdcfg_info CSR. */
	public static String parseMDCfgInfo(long value) {
		StringBuilder sb = new StringBuilder();
		// This uses the same bit 20:16 size encoding as the ILM field. Only bit 21 is read as a
		// flag here.
		int dlmSize = (int) ((value >> 16) & 0x1F);
		sb.append("DLM: ").append(decodeLmsize(dlmSize));
		if (((value >> 21) & 1) != 0) sb.append(" (ECC)");
		// D-cache
		sb.append("; D-Cache: ").append(decodeCacheGeometry(value));
		return sb.toString();
	}

	private static String decodeLmsize(int lmsize) {
		if (lmsize == 0) return "None";
		// The size doubles per step. For example, lmsize 9 gives 1<<16 = 65536 bytes, shown as
		// "64KB", and the largest field value 31 gives 1<<38.
		long bytes = 1L << (lmsize + 7); // lmsize=1 -> 256B, lmsize=2 -> 512B, etc.
		return formatSize(bytes);
	}

	private static String decodeCacheGeometry(long cfgInfo) {
		// cache size (data storage only): line_size(bits 9:7) × ways(bits 6:4) × sets(bits 3:0)
		int lineSize = (int) ((cfgInfo >> 7) & 0x7);
		// A zero line-size field means no cache, so ways and sets are not decoded.
		if (lineSize == 0) return "None";
		int lineBytes = 4 << lineSize; // 3→32B, 4→64B
		int waysEncoded = (int) ((cfgInfo >> 4) & 0x7);
		// An encoded way count of 0 means one way; any other value n means n+1 ways, so 1 gives
		// 2-way.
		int ways = (waysEncoded == 0) ? 1 : (waysEncoded + 1);
		// For example, cfgInfo 0x195 gives line field 3 (32B), ways field 1 (2 ways) and sets
		// field 5 (8<<5 = 256 sets).
		int sets = 8 << (int) (cfgInfo & 0xF); // BASE_SIZE=8
		// The cast to long comes before the multiply. With 0x195 the total is 256*2*32 = 16384
		// bytes, shown as "16KB (32B line, 2-way)".
		long totalBytes = (long) sets * ways * lineBytes;
		return formatSize(totalBytes) + " (" + lineBytes + "B line, "
			+ (waysEncoded == 0 ? "direct-mapped" : ways + "-way") + ")";
	}

	private static String formatSize(long bytes) {
		// A unit is used only for exact multiples, checked from the largest unit down. So 1536
		// prints as "1536B", and sizes above 1 GB still print in MB.
		if (bytes >= 1024 * 1024 && (bytes % (1024 * 1024)) == 0) {
			return (bytes / (1024 * 1024)) + "MB";
		} else if (bytes >= 1024 && (bytes % 1024) == 0) {
			return (bytes / 1024) + "KB";
		}
		return bytes + "B";
	}

	/** Parse msubm CSR to description. Bits[7:6]=type, Bits[9:8]=ptyp */
	public static String parseMsubm(long msubm) {
		// Both fields are two bits wide, so the default case in subModeName is never reached from
		// here. For example, 0x1C0 gives "NMI Handling (before trap: Interrupt Handling)".
		int typ = (int) ((msubm >> 6) & 0x3);
		int ptyp = (int) ((msubm >> 8) & 0x3);
		return subModeName(typ) + " (before trap: " + subModeName(ptyp) + ")";
	}

	/**
	 * Names the four trap-handling states encoded in a two-bit field.
	 */
	private static String subModeName(int typ) {
		switch (typ) {
			case 0: return "Normal";
			case 1: return "Interrupt Handling";
			case 2: return "Exception Handling";
			case 3: return "NMI Handling";
			default: return "Unknown (" + typ + ")";
		}
	}

}
