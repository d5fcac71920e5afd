/*
 * Reads RISC-V CPU identification CSRs through J-Link monitor ReadCSR commands and builds one
 * CpuInfoData per detected hart. fetchCpuInfo gets hart ids from detectHarts, then calls
 * readRegister for each name in INFO_CSRS. readRegister maps a name to an address and reads it
 * through readCsrViaMonitor, which trims the reply to XLEN bits; it falls back to the superclass
 * read when no address is known, the session has several harts or the monitor read yields
 * nothing. XLEN is read once from misa
 * and kept in cachedXlen, so the first trimmed read also causes an untrimmed misa read. The "priv"
 * pseudo-register of a single hart is derived from dcsr instead of the address table.
 */
package org.talvevan.ide.tools.cpuinfo.probe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talvevan.ide.tools.cpuinfo.CpuInfoData;
import org.talvevan.ide.tools.cpuinfo.CpuInfoGdbCommand;
import org.talvevan.ide.tools.cpuinfo.CpuInfoParser;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Probe adapter for J-Link based debug sessions.
 * Reads CSRs through monitor ReadCSR commands.
 */
public class JLinkProbeAdapter extends AbstractProbeAdapter {

    /**
     * Read for every hart by fetchCpuInfo, in this order. misa, marchid, mimpid and mhartid also
     * fill typed fields, while the rest go only into the raw info map. Every name here has an
     * entry in CSR_ADDRESSES, so each one tries the monitor path first.
     */
    private static final String[] INFO_CSRS = new String[] {
        "misa", "mvendorid", "mhartid", "marchid", "mimpid", "mcfg_info", "micfg_info", "mdcfg_info"
    };

    /** dcsr CSR address (0x7B0) */
    private static final int DCSR_ADDR = 0x7B0;

    /** CSR name to address mapping for J-Link monitor ReadCSR */
    private static final Map<String, Integer> CSR_ADDRESSES = new HashMap<>();
    static {
        // M-mode CSRs
        CSR_ADDRESSES.put("mstatus", 0x300);
        // getXlen looks this entry up directly and unboxes it, so removing it would make that
        // lookup throw a NullPointerException.
        CSR_ADDRESSES.put("misa", 0x301);
        CSR_ADDRESSES.put("medeleg", 0x302);
        CSR_ADDRESSES.put("mideleg", 0x303);
        CSR_ADDRESSES.put("mtvec", 0x305);
        CSR_ADDRESSES.put("mcounteren", 0x306);
        CSR_ADDRESSES.put("mstatush", 0x310);
        CSR_ADDRESSES.put("mcountinhibit", 0x320);
        CSR_ADDRESSES.put("mepc", 0x341);
        CSR_ADDRESSES.put("mcause", 0x342);
        CSR_ADDRESSES.put("mtval", 0x343);
        CSR_ADDRESSES.put("marchid", 0xF12);
        CSR_ADDRESSES.put("mimpid", 0xF13);
        CSR_ADDRESSES.put("mhartid", 0xF14);
        CSR_ADDRESSES.put("mvendorid", 0xF11);
        // S-mode CSRs
        CSR_ADDRESSES.put("sstatus", 0x100);
        CSR_ADDRESSES.put("stvec", 0x105);
        CSR_ADDRESSES.put("scounteren", 0x106);
        CSR_ADDRESSES.put("sepc", 0x141);
        CSR_ADDRESSES.put("scause", 0x142);
        CSR_ADDRESSES.put("stval", 0x143);
        CSR_ADDRESSES.put("satp", 0x180);
        // Nuclei vendor CSRs
        CSR_ADDRESSES.put("mtvt", 0x307);
        CSR_ADDRESSES.put("mintstatus", 0x346);
        CSR_ADDRESSES.put("sintstatus", 0x146);
        CSR_ADDRESSES.put("micfg_info", 0xFC0);
        CSR_ADDRESSES.put("mdcfg_info", 0xFC1);
        CSR_ADDRESSES.put("mcfg_info", 0xFC2);
        CSR_ADDRESSES.put("mdcause", 0x7C9);
        CSR_ADDRESSES.put("mnvec", 0x7C3);
        CSR_ADDRESSES.put("msubm", 0x7C4);
        CSR_ADDRESSES.put("mtvt2", 0x7EC);
        CSR_ADDRESSES.put("sdcause", 0x9C0);
        CSR_ADDRESSES.put("ssubm", 0x9C4);
    }

    @Override
    public String readRegister(CpuInfoGdbCommand session, int hartId, boolean multiHart, String name) {
        // priv has no entry in CSR_ADDRESSES and is computed from dcsr instead: a dcsr reply of
        // 0x40000003 gives "3", and 0x40000000 gives "0". Multi-hart sessions read it through the
        // superclass as well, since the dcsr read is of the selected hart.
        if ("priv".equals(name) && !multiHart) {
            // Privilege mode is taken from the low two bits of dcsr
            String dcsrVal = readCsrViaMonitor(session, DCSR_ADDR);
            if (dcsrVal != null) {
                try {
                    long v = parseValue(dcsrVal);
                    return String.valueOf(v & 0x3L);
                } catch (NumberFormatException ignored) {
                    // fall through to default
                }
            }
            // Reached when dcsr could not be read or parsed, so the generic superclass read for
            // priv is tried instead.
            return super.readRegister(session, hartId, multiHart, name);
        }

        // Names without a known address, and known CSRs whose monitor read fails or returns a
        // placeholder, both fall back to the superclass read.
        Integer csrAddr = CSR_ADDRESSES.get(name);
        if (csrAddr != null && !multiHart) {
            // The ReadCSR command names no hart and reads the selected one, so multi-hart
            // sessions use the superclass read, which is given hartId.
            String value = readCsrViaMonitor(session, csrAddr);
            if (value != null) {
                return value;
            }
        }
        return super.readRegister(session, hartId, multiHart, name);
    }

    /**
     * Reads a CSR via monitor ReadCSR, keeps at most XLEN bits of the value
     * and rejects 0xDEADBEEF placeholder values.
     */
    private String readCsrViaMonitor(CpuInfoGdbCommand session, int csrAddr) {
        String raw = rawReadCsr(session, csrAddr);
        if (raw == null) {
            return null;
        }
        // When misa could not be read, xlen is 0 and the reply is returned untrimmed.
        int xlen = getXlen(session);
        if (xlen > 0) {
            // Four bits per hex digit, so XLEN 32 keeps 8 digits and XLEN 64 keeps 16.
            int width = xlen / 4;
            // rawReadCsr only returns strings matched by its lowercase "0x" pattern, so the first
            // two characters are always that prefix.
            String stripped = raw.substring(2); // remove "0x" prefix
            // Example: with XLEN 32, 0x00000000DEADBEEF keeps its last 8 digits, becomes
            // 0xDEADBEEF and is then rejected below.
            if (stripped.length() > width) {
                // Truncate from the LEFT (MSB) to keep lowest xlen bits
                stripped = stripped.substring(stripped.length() - width);
            }
            // Replies shorter than the width are not zero-padded, so the digit count of returned
            // values can vary.
            raw = "0x" + stripped;
        }
        // Reject placeholder values
        if (raw.equalsIgnoreCase("0xDEADBEEF") || raw.equalsIgnoreCase("0xDEADBEEFDEADBEEF")) {
            return null;
        }
        return raw;
    }

    /**
     * Execute a single monitor ReadCSR and return the last hex value in its output.
     */
    private String rawReadCsr(CpuInfoGdbCommand session, int csrAddr) {
        // The address is written in lowercase hex without padding, for example "monitor ReadCSR
        // 0x7b0" for dcsr.
        String output = session.executeMonitorCommand("monitor ReadCSR 0x" + Integer.toHexString(csrAddr));
        if (output != null && !output.isEmpty()) {
            // Only a 0x value that follows a colon counts, and the loop keeps the last one, so
            // earlier values in the reply are ignored; no match returns null.
            Pattern p = Pattern.compile(":\\s*(0x[0-9a-fA-F]+)");
            Matcher m = p.matcher(output);
            String last = null;
            while (m.find()) {
                last = m.group(1);
            }
            return last;
        }
        return null;
    }

    /** Cached XLEN to prevent re-reading misa on every CSR read */
    private int cachedXlen = 0;

    /**
     * Detects the XLEN from misa CSR.
     */
    private int getXlen(CpuInfoGdbCommand session) {
        // 0 means not yet known. A failed or unparseable misa read leaves it at 0, so every later
        // call tries misa again.
        if (cachedXlen == 0) {
            // Uses rawReadCsr rather than readCsrViaMonitor because trimming needs XLEN and would
            // call back into this method.
            String misa = rawReadCsr(session, CSR_ADDRESSES.get("misa"));
            if (misa != null) {
                try {
                    long val = parseValue(misa);
                    cachedXlen = CpuInfoParser.parseMisa(val).xlen;
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return cachedXlen;
    }

    @Override
    public String getProbeName() {
        return "J-Link";
    }

    @Override
    public List<CpuInfoData> fetchCpuInfo(CpuInfoGdbCommand session) {
        List<CpuInfoData> result = new ArrayList<CpuInfoData>();
        // With multiHart set, readRegister skips the monitor reads and uses the superclass read
        // of each hart.
        List<Integer> harts = detectHarts(session);
        boolean multiHart = harts.size() > 1;

        for (Integer hid : harts) {
            int hartId = hid.intValue();
            CpuInfoData info = new CpuInfoData();
            info.setHartId(hartId);

            for (String csr : INFO_CSRS) {
                String value = readRegister(session, hartId, multiHart, csr);
                if (value != null) {
                    info.addRawInfo(csr, value);
                    switch (csr) {
                    case "misa":
                        info.setIsa(deriveIsaString(value));
                        break;
                    case "marchid":
                        info.setMarchid(value);
                        break;
                    case "mimpid":
                        info.setMimpid(value);
                        break;
                    case "mhartid":
                        info.setMhartid(value);
                        break;
                    default:
                        break;
                    }
                }
            }

            // A hart for which no CSR could be read is dropped, so the result can be empty.
            if (!info.getRawInfo().isEmpty()) {
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public List<Integer> detectHarts(CpuInfoGdbCommand session) {
        // Only more than one parsed thread is treated as multi-hart; the hart ids are the keys
        // produced by parseThreadApplyAllOutput, sorted ascending.
        String output = session.executeMonitorCommand("thread apply all info reg mhartid");
        Map<Integer, String> byThread = parseThreadApplyAllOutput(output);

        if (byThread.size() > 1) {
            List<Integer> ids = new ArrayList<Integer>(byThread.keySet());
            Collections.sort(ids);
            return ids;
        }

        // Zero or one parsed thread both fall back to hart 0 alone.
        return Collections.singletonList(Integer.valueOf(0));
    }

    /**
     * Returns null when misa cannot be parsed, and fetchCpuInfo passes that null on to setIsa.
     */
    private String deriveIsaString(String misaValue) {
        try {
            long misa = parseValue(misaValue);
            CpuInfoParser.MisaInfo info = CpuInfoParser.parseMisa(misa);
            return CpuInfoParser.buildExtensionString(info);
        } catch (NumberFormatException e) {
            Logging.logError("Failed to parse misa value: " + misaValue, e, JLinkProbeAdapter.class.getSimpleName());
            return null;
        }
    }

}
