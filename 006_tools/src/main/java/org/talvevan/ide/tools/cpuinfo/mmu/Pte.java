/*
 * Decodes one raw page-table-entry word into immutable fields and turns them into display text.
 * parse picks the PPN width and whether the PBMT and N extension bits are read from the MmuMode,
 * then hands every decoded value to the private constructor; all later queries and formatters only
 * read those fields. getAttributeSummary builds on getExtensionAttributeText, and
 * getFlagsDescription on isReservedEncoding, so the text views always agree with the predicates.
 */
package org.talvevan.ide.tools.cpuinfo.mmu;

/**
 * One Page Table Entry (as defined by the RISC-V Privileged Spec):
 * <pre>
 *  bits    description
 *  63      N    (Svnapot / nonstandard)   [RV64 with Svnapot extension]
 *  62:61   PBMT (Svpbmt)                  [RV64 with Svpbmt extension]
 *  60:54   Reserved
 *  53:28   PPN[2]
 *  27:19   PPN[1]
 *  18:10   PPN[0]  (Sv39 / Sv48 / Sv57; leaf superpage pages cover lower PPNs)
 *   9:8    RSW     (reserved for software)
 *   7      D       Dirty
 *   6      A       Accessed
 *   5      G       Global
 *   4      U       User
 *   3      X       Execute
 *   2      W       Write
 *   1      R       Read
 *   0      V       Valid
 * </pre>
 * For Sv32 PTEs only bits 31..10 (PPN) and 9..0 are used; PBMT/N are absent.
 * <p>
 * A valid PTE with R=W=X=0 is a pointer to the next-level page table;
 * R=1 or X=1 makes it a leaf. R=0, W=1 is a reserved
 * encoding -- the parser still reports the raw bits, but
 * {@link #isReservedEncoding()} flags it so the UI can mark the entry as bogus.
 */
public class Pte {

    /**
     * The undecoded word is kept as given, so getRawValue returns exactly what parse received,
     * including bits the mode ignores.
     */
    private final long rawValue;
    private final MmuMode mode;

    // Decoded fields.
    private final long ppn;          // packed PPN[2|1|0] (+ extended bits)
    private final boolean v, r, w, x, u, g, a, d;
    // Extension fields (RV64 only; ignored by the Sv32 decoder).
    private final int pbmt;          // 0=none, 1=NC, 2=IO, 3=reserved
    private final boolean n;         // Svnapot NAPOT contiguity bit
    /**
     * Software bits 9:8, decoded for every mode, so always 0..3.
     */
    private final int rsw;

    private Pte(long rawValue, MmuMode mode, long ppn,
                boolean v, boolean r, boolean w, boolean x,
                boolean u, boolean g, boolean a, boolean d,
                int pbmt, boolean n, int rsw) {
        this.rawValue = rawValue;
        this.mode = mode;
        this.ppn = ppn;
        this.v = v;
        this.r = r;
        this.w = w;
        this.x = x;
        this.u = u;
        this.g = g;
        this.a = a;
        this.d = d;
        this.pbmt = pbmt;
        this.n = n;
        this.rsw = rsw;
    }

    /**
     * Parses a Page Table Entry value according to {@code mode}.
     * @param pteValue raw 64- or 32-bit value (widened into the low 64 bits)
     * @param mode     the MMU mode the entry belongs to
     */
    public static Pte parse(long pteValue, MmuMode mode) {
        long ppn;
        int pbmt = 0;
        boolean n = false;
        // Only SV32 takes the narrow layout; every other mode, BARE or UNKNOWN included, is
        // decoded with the 44-bit PPN and the extension bits. Bits above 31 of a widened Sv32
        // value never reach ppn because of the 22-bit mask.
        if (mode == MmuMode.SV32) {
            // Sv32: bits 31..10 hold PPN[1:0] (22 bits)
            ppn = (pteValue >>> 10) & 0x3FFFFFL;
        } else {
            // Sv39 / Sv48 / Sv57 share the 44-bit PPN field in bits 53..10.
            ppn = (pteValue >>> 10) & 0xFFFFFFFFFFFL;
            // PBMT is bits 62:61 masked to 0..3, so bit 62 alone gives 2 (IO); for Sv32 pbmt stays
            // 0 and n stays false, so Sv32 text never shows them.
            pbmt = (int) ((pteValue >>> 61) & 0x3L);
            n = ((pteValue >>> 63) & 1L) != 0L;
        }
        // RSW is read the same way in both layouts, so Sv32 entries report it too.
        int rsw = (int) ((pteValue >>> 8) & 0x3L);
        // Each flag is one low bit, V at 1 through D at 128. Example: raw 0x80000C01 in Sv39 gives
        // ppn 0x200003 (0x80000C01 >>> 10), rsw 0 and only V set, so isPointer is true and
        // getNextTablePhys is 0x200003000.
        return new Pte(pteValue, mode, ppn,
                (pteValue & 1L) != 0L,
                (pteValue & 2L) != 0L,
                (pteValue & 4L) != 0L,
                (pteValue & 8L) != 0L,
                (pteValue & 16L) != 0L,
                (pteValue & 32L) != 0L,
                (pteValue & 64L) != 0L,
                (pteValue & 128L) != 0L,
                pbmt, n, rsw);
    }

    public long getRawValue() {
        return rawValue;
    }

    public MmuMode getMode() {
        return mode;
    }

    public long getPpn() {
        return ppn;
    }

    public boolean isValid() {
        return v;
    }

    /** True for a leaf entry (R=1 or X=1). */
    public boolean isLeaf() {
        // V is not consulted here, so callers check isValid separately when V=0 matters.
        return r || x;
    }

    /** True for a non-leaf pointer (V=1, R=W=X=0). */
    public boolean isPointer() {
        // Requires V=1 as well as R=W=X=0, so an all-zero entry is not a pointer.
        return v && !r && !w && !x;
    }

    /** Reserved encoding: W=1 with R=0. */
    public boolean isReservedEncoding() {
        return w && !r;
    }

    public boolean isReadable() {
        return r;
    }

    public boolean isWritable() {
        return w;
    }

    public boolean isExecutable() {
        return x;
    }

    public boolean isUser() {
        return u;
    }

    public boolean isGlobal() {
        return g;
    }

    public boolean isAccessed() {
        return a;
    }

    public boolean isDirty() {
        return d;
    }

    /** Svpbmt PBMT field: 0=none, 1=NC (non-cacheable), 2=IO, 3=reserved (RV64). */
    public int getPbmt() {
        return pbmt;
    }

    /** Human-readable Svpbmt memory type; "None" when no Svpbmt attribute is set. */
    public String getPbmtDescription() {
        // pbmt comes from a two-bit mask in parse, so default is reached only for 0.
        switch (pbmt) {
        case 1: return "NC";
        case 2: return "IO";
        case 3: return "Reserved";
        default: return "None";
        }
    }

    /** Svnapot NAPOT contiguity bit N (RV64). */
    public boolean isNapot() {
        // Returns the bit-63 value decoded in parse; always false for Sv32.
        return n;
    }

    public int getRsw() {
        return rsw;
    }

    /**
     * Formats the Svpbmt / NAPOT extension attributes for display, e.g.
     * {@code "PBMT=NC, N=1, RSW=3"}. Empty string when no attribute is present
     * (PBMT and N are never shown for Sv32).
     */
    public String getExtensionAttributeText() {
        // Separators are added only when something precedes, so RSW=2 alone gives "RSW=2" with no
        // leading comma.
        StringBuilder sb = new StringBuilder();
        if (mode != MmuMode.SV32) {
            if (pbmt != 0) {
                sb.append("PBMT=").append(getPbmtDescription());
            }
            if (n) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append("N=1");
            }
        }
        // RSW is shown in every mode, Sv32 included.
        if (rsw != 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append("RSW=").append(rsw);
        }
        return sb.toString();
    }

    /**
     * Compact attribute summary, e.g. {@code "RWX U G / PBMT=NC"} or
     * {@code "R-X - -"}. The permission triple and U/G markers are always shown;
     * the extension attributes follow after a {@code " / "} separator when present.
     */
    public String getAttributeSummary() {
        StringBuilder sb = new StringBuilder();
        // Permission triple: RWX with '-' placeholders.
        sb.append(r ? 'R' : '-').append(w ? 'W' : '-').append(x ? 'X' : '-');
        // Example: R, X and G set with PBMT=1 in Sv39 gives "R-X - G / PBMT=NC".
        sb.append(' ').append(u ? 'U' : '-').append(' ').append(g ? 'G' : '-');
        String ext = getExtensionAttributeText();
        if (!ext.isEmpty()) {
            sb.append(" / ").append(ext);
        }
        return sb.toString();
    }

    /** Physical address of the next-level page table (valid pointer only). */
    public long getNextTablePhys() {
        // Shifting by 12 multiplies by the 4 KiB page size; a 22-bit Sv32 PPN yields at most a
        // 34-bit address, which still fits a long. The value is computed for any entry, pointer or
        // not.
        return ppn << 12;
    }

    /** Compact 8-char flags string, e.g. "VRWXUGAD". */
    public String getFlagsString() {
        // Always eight characters in fixed V R W X U G A D order, with '-' for each clear bit, so
        // columns line up.
        StringBuilder sb = new StringBuilder(8);
        sb.append(v ? 'V' : '-');
        sb.append(r ? 'R' : '-');
        sb.append(w ? 'W' : '-');
        sb.append(x ? 'X' : '-');
        sb.append(u ? 'U' : '-');
        sb.append(g ? 'G' : '-');
        sb.append(a ? 'A' : '-');
        sb.append(d ? 'D' : '-');
        return sb.toString();
    }

    /** Detailed flags description, e.g. "V R W U G A D" or "V" for a pointer. */
    public String getFlagsDescription() {
        // An invalid entry returns early, so the reserved-encoding note is only added for valid
        // entries.
        if (!v) {
            return "invalid (V=0)";
        }
        StringBuilder sb = new StringBuilder();
        sb.append('V');
        if (r) sb.append(" R");
        if (w) sb.append(" W");
        if (x) sb.append(" X");
        if (u) sb.append(" U");
        if (g) sb.append(" G");
        if (a) sb.append(" A");
        if (d) sb.append(" D");
        if (isReservedEncoding()) {
            sb.append(" (reserved: W=1, R=0)");
        }
        return sb.toString();
    }
}
