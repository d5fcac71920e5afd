/*
 * Collects the record of one virtual-to-physical walk and renders it as text. Steps are appended
 * per level through addStep and the result is finished with setSuccess or setError; these three
 * are package-private, so only the mmu package can fill a result in. toDetailText then prints
 * every step, followed by the physical address or the error, and on success an access check taken
 * from the last decoded PTE.
 */
package org.talvevan.ide.tools.cpuinfo.mmu;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of walking one virtual address through the MMU: the per-level walk
 * steps, plus either a successful physical address (with page size, flags and
 * access check) or the reason the walk stopped.
 */
public class TranslationResult {

    /**
     * One level of the walk: which table the walker indexed, the PTE it found,
     * and what the walker decided.
     */
    public static class WalkStep {
        public int level;            // page table level
        public long tablePhys;       // physical address of the table being read
        public long index;           // VPN index into that table
        public long pteAddr;         // physical address of the PTE
        public long pteValue;        // raw PTE value read from memory
        public Pte pte;              // decoded PTE
        /**
         * A null outcome prints no decision line for that level.
         */
        public String outcome;       // walker's decision for this level, or null
    }

    private final long va;
    private final MmuMode mode;
    private final List<WalkStep> steps = new ArrayList<>();

    /**
     * Stays false until setSuccess runs, so an unfinished result reports failure with "unknown
     * error".
     */
    private boolean success;
    private long pa;
    private long pageSize;
    private String flags;
    private String errorMessage;

    public TranslationResult(long va, MmuMode mode) {
        this.va = va;
        this.mode = mode;
    }

    public long getVa() {
        return va;
    }

    public MmuMode getMode() {
        return mode;
    }

    public List<WalkStep> getSteps() {
        // Returns the internal list itself, so later addStep calls are visible through it and
        // callers can modify it.
        return steps;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getPa() {
        return pa;
    }

    public long getPageSize() {
        return pageSize;
    }

    public String getFlags() {
        return flags;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    void addStep(WalkStep step) {
        steps.add(step);
    }

    /**
     * Does not clear errorMessage; success alone decides which branch toDetailText prints.
     */
    void setSuccess(long pa, long pageSize, String flags) {
        this.success = true;
        this.pa = pa;
        this.pageSize = pageSize;
        this.flags = flags;
    }

    void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }

    /**
     * Renders the full single-address walk as detail text:
     * per-level index/PTE/flags/outcome, then the final result, page size and an
     * access-permission check derived from the leaf PTE flags.
     */
    public String toDetailText() {
        StringBuilder sb = new StringBuilder();
        sb.append("Mode            : ").append(mode.displayName()).append('\n');
        sb.append("Virtual Address : ").append(fmtAddr(va)).append('\n');
        sb.append('\n');
        for (WalkStep s : steps) {
            sb.append("Level ").append(s.level).append(": table @ ").append(fmtAddr(s.tablePhys));
            sb.append(", index 0x").append(Long.toHexString(s.index)).append(" (").append(s.index).append(')');
            sb.append(", PTE @ ").append(fmtAddr(s.pteAddr));
            // A step with no decoded PTE prints only the PTE address, without the raw value or the
            // flags line.
            if (s.pte != null) {
                sb.append(" = ").append(fmtAddr(s.pteValue));
            }
            sb.append('\n');
            if (s.pte != null) {
                sb.append("    PPN=0x").append(Long.toHexString(s.pte.getPpn()));
                sb.append("  flags: ").append(s.pte.getFlagsDescription());
                sb.append("  [").append(s.pte.getFlagsString()).append(']');
                sb.append('\n');
            }
            if (s.outcome != null) {
                sb.append("    -> ").append(s.outcome).append('\n');
            }
        }
        sb.append('\n');
        if (success) {
            sb.append("Result          : VA ").append(fmtAddr(va)).append(" -> PA ").append(fmtAddr(pa)).append('\n');
            sb.append("Page Size       : ").append(MmuMapEntry.formatSize(pageSize)).append('\n');
            sb.append("Permissions     : ").append(flags == null ? "" : flags).append('\n');
            appendAccessCheck(sb);
        } else {
            sb.append("Result          : FAILED - ").append(errorMessage == null ? "unknown error" : errorMessage)
                    .append('\n');
        }
        return sb.toString();
    }

    /** Checks fetch / read / write against the leaf PTE permission flags. */
    private void appendAccessCheck(StringBuilder sb) {
        Pte leaf = null;
        // Scans from the last step backwards and takes the first one with a decoded PTE as the
        // leaf; when no step has one, no access line is written. Example: a leaf with only X set
        // prints "fetch OK | read FAULT (R not set; MXR=1 ...) | write FAULT (W not set)".
        for (int i = steps.size() - 1; i >= 0; i--) {
            if (steps.get(i).pte != null) {
                leaf = steps.get(i).pte;
                break;
            }
        }
        if (leaf == null) {
            return;
        }
        sb.append("Access Check    : ");
        sb.append(leaf.isExecutable() ? "fetch OK" : "fetch FAULT (X not set)");
        sb.append(" | ");
        if (leaf.isReadable()) {
            sb.append("read OK");
        } else if (leaf.isExecutable()) {
            sb.append("read FAULT (R not set; MXR=1 would also allow read since X set)");
        } else {
            sb.append("read FAULT (R not set)");
        }
        sb.append(" | ");
        sb.append(leaf.isWritable() ? "write OK" : "write FAULT (W not set)");
        sb.append('\n');
    }

    private static String fmtAddr(long v) {
        // Always 16 uppercase hex digits with leading zeros; a negative long prints as its
        // two's-complement bits, so -1 becomes 0xFFFFFFFFFFFFFFFF.
        return String.format("0x%016X", v);
    }
}
