/*
 * Splits a raw satp CSR value into mode, ASID and root-table PPN, using the RV32 layout when xlen
 * is 32 and the RV64 layout for any other xlen. The result is immutable, and getRootTablePhys
 * gives the address where a page walk starts.
 */
package org.talvevan.ide.tools.cpuinfo.mmu;

/**
 * Decoded RISC-V satp CSR.
 *
 * <p>RV32 layout:
 * <ul>
 *   <li>MODE: bit 31 (0=Bare, 1=Sv32)</li>
 *   <li>ASID: bits 30..22 (9 bits)</li>
 *   <li>PPN:  bits 21..0  (22 bits)</li>
 * </ul>
 *
 * <p>RV64 layout:
 * <ul>
 *   <li>MODE: bits 63..60 (0=Bare, 8=Sv39, 9=Sv48, 10=Sv57)</li>
 *   <li>ASID: bits 59..44 (16 bits)</li>
 *   <li>PPN:  bits 43..0  (44 bits)</li>
 * </ul>
 */
public class Satp {

    private final long rawValue;
    private final int xlen;
    /**
     * Raw MODE field as read, kept alongside the mapped MmuMode so an unrecognized encoding can
     * still be shown.
     */
    private final int modeEncoding;
    private final MmuMode mode;
    private final long asid;
    private final long ppn;

    private Satp(long rawValue, int xlen, int modeEncoding, MmuMode mode, long asid, long ppn) {
        this.rawValue = rawValue;
        this.xlen = xlen;
        this.modeEncoding = modeEncoding;
        this.mode = mode;
        this.asid = asid;
        this.ppn = ppn;
    }

    /**
     * Parse the raw satp value for a given xlen.
     */
    public static Satp parse(long satpValue, int xlen) {
        if (xlen == 32) {
            // Example: 0x80000123 gives mode 1 (SV32), ASID 0, PPN 0x123 and root table 0x123000.
            // The masks use only bits 31..0, so a sign-extended value decodes the same.
            int modeEncoding = (int) ((satpValue >>> 31) & 0x1L);
            long asid = (satpValue >>> 22) & 0x1FFL;
            long ppn = satpValue & 0x3FFFFFL;
            MmuMode mode = (modeEncoding == 0) ? MmuMode.BARE : MmuMode.SV32;
            return new Satp(satpValue, xlen, modeEncoding, mode, asid, ppn);
        } else {
            int modeEncoding = (int) ((satpValue >>> 60) & 0xFL);
            long asid = (satpValue >>> 44) & 0xFFFFL;
            long ppn = satpValue & 0xFFFFFFFFFFFL;
            MmuMode mode;
            // Encodings 1..7 and 11..15 map to UNKNOWN. Example: 0x8000000000080000 gives mode 8
            // (SV39), ASID 0, PPN 0x80000 and root 0x80000000.
            switch (modeEncoding) {
            case 0:
                mode = MmuMode.BARE;
                break;
            case 8:
                mode = MmuMode.SV39;
                break;
            case 9:
                mode = MmuMode.SV48;
                break;
            case 10:
                mode = MmuMode.SV57;
                break;
            default:
                mode = MmuMode.UNKNOWN;
                break;
            }
            return new Satp(satpValue, xlen, modeEncoding, mode, asid, ppn);
        }
    }

    public long getRawValue() {
        return rawValue;
    }

    public int getXlen() {
        return xlen;
    }

    public int getModeEncoding() {
        return modeEncoding;
    }

    public MmuMode getMode() {
        return mode;
    }

    public long getAsid() {
        return asid;
    }

    public long getPpn() {
        return ppn;
    }

    /** Physical address of the root page table (PPN * 4 KiB). */
    public long getRootTablePhys() {
        return ppn << 12;
    }
}
