/*
 * Gathers CPU info from OpenOCD through its nuclei cpuinfo and riscv info monitor commands, issued
 * to all threads at once. When the combined cpuinfo reply contains thread sections, each section
 * is parsed into its own CpuInfoData and merged with that thread's riscv info fields. Missing
 * mhartid, marchid and mimpid are then filled by CSR reads through the superclass. Otherwise the
 * replies, or single-target monitor commands when those replies are blank, are parsed as one hart
 * 0 entry. detectHarts repeats the cpuinfo query only to list thread ids.
 */
package org.talvevan.ide.tools.cpuinfo.probe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.talvevan.ide.tools.cpuinfo.CpuInfoData;
import org.talvevan.ide.tools.cpuinfo.CpuInfoGdbCommand;

/**
 * Probe adapter for OpenOCD-based debug sessions.
 * Uses nuclei cpuinfo and riscv info monitor commands.
 */
public class OpenOcdProbeAdapter extends AbstractProbeAdapter {

    @Override
    public String getProbeName() {
        return "OpenOCD";
    }

    /**
     * Only the three id fields are checked; any other parsed content does not stop an entry from
     * counting as empty.
     */
    private static boolean isCpuInfoEmpty(CpuInfoData info) {
        return info.getMarchid() == null
                && info.getMimpid() == null
                && info.getMhartid() == null;
    }

    /**
     * Reads only the fields that are still null, in the order mhartid, marchid, mimpid; a failed
     * read leaves its field null.
     */
    private void fillMissingFromCsr(CpuInfoGdbCommand session, int hartId, boolean multiHart, CpuInfoData info) {
        if (session == null) {
            return;
        }
        if (info.getMhartid() == null) {
            String v = readRegister(session, hartId, multiHart, "mhartid");
            if (v != null) {
                info.setMhartid(v);
            }
        }
        if (info.getMarchid() == null) {
            String v = readRegister(session, hartId, multiHart, "marchid");
            if (v != null) {
                info.setMarchid(v);
            }
        }
        if (info.getMimpid() == null) {
            String v = readRegister(session, hartId, multiHart, "mimpid");
            if (v != null) {
                info.setMimpid(v);
            }
        }
    }

    @Override
    public List<CpuInfoData> fetchCpuInfo(CpuInfoGdbCommand session) {
        List<CpuInfoData> result = new ArrayList<CpuInfoData>();

        // Both queries always run. Whether the cpuinfo reply contains "Thread" decides between the
        // per-thread path and the single-hart path.
        String multiCpuInfoOutput = session.executeThreadApplyAllMonitor("nuclei cpuinfo");
        String multiRiscvInfoOutput = session.executeThreadApplyAllMonitor("riscv info");

        if (multiCpuInfoOutput != null && multiCpuInfoOutput.contains("Thread")) {
            Map<Integer, String> cpuInfoPerThread = parseThreadApplyAllOutput(multiCpuInfoOutput);
            Map<Integer, String> riscvInfoPerThread = parseThreadApplyAllOutput(multiRiscvInfoOutput);

            for (Map.Entry<Integer, String> entry : cpuInfoPerThread.entrySet()) {
                // The key from parseThreadApplyAllOutput is used as the hart id for parsing and
                // for the CSR reads.
                int hartId = entry.getKey().intValue();
                String cpuInfo = entry.getValue();

                CpuInfoData info = CpuInfoGdbCommand.parseCpuInfoOutput(cpuInfo, hartId);
                if (isCpuInfoEmpty(info)) {
                    // The retry passes text through cleanMiOutput; a blank section is replaced by
                    // the whole combined reply, so every hart is then parsed from the same text.
                    String hartChunk = cpuInfoPerThread.get(hartId);
                    String reparse = (hartChunk != null && !hartChunk.trim().isEmpty())
                            ? hartChunk
                            : multiCpuInfoOutput;
                    info = CpuInfoGdbCommand.parseCpuInfoOutput(cleanMiOutput(reparse), hartId);
                }
                // multiHart is passed as true even when only one thread section was found.
                fillMissingFromCsr(session, hartId, true, info);
                if (riscvInfoPerThread.containsKey(hartId)) {
                    Map<String, String> riscvInfo =
                            CpuInfoGdbCommand.parseRiscvInfoOutput(riscvInfoPerThread.get(hartId));
                    // riscv info fields are merged after the CSR fill, and entries with the same
                    // key replace earlier ones.
                    info.getRawInfo().putAll(riscvInfo);
                }

                // Every hart's entry carries the full combined replies, not just its own section.
                info.setRawOutput(multiCpuInfoOutput);
                info.setRiscvInfoOutput(multiRiscvInfoOutput);

                result.add(info);
            }
            return result;
        }

        // A non-blank combined reply without thread sections is still used as is; only a null or
        // blank one leads to the single-target monitor command.
        String cpuInfoOutput = (multiCpuInfoOutput != null && !multiCpuInfoOutput.trim().isEmpty())
                ? multiCpuInfoOutput
                : session.executeMonitorCommand("monitor nuclei cpuinfo");
        String riscvInfoOutput = (multiRiscvInfoOutput != null && !multiRiscvInfoOutput.trim().isEmpty())
                ? multiRiscvInfoOutput
                : session.executeMonitorCommand("monitor riscv info");

        // If even the fallback cpuinfo reply is null, the result is empty. A null riscv info reply
        // only skips the merge, which here runs before the CSR fill.
        if (cpuInfoOutput != null) {
            CpuInfoData info = CpuInfoGdbCommand.parseCpuInfoOutput(cpuInfoOutput, 0);
            if (riscvInfoOutput != null) {
                Map<String, String> riscvInfo = CpuInfoGdbCommand.parseRiscvInfoOutput(riscvInfoOutput);
                info.getRawInfo().putAll(riscvInfo);
            }
            fillMissingFromCsr(session, 0, false, info);
            info.setRawOutput(cpuInfoOutput);
            info.setRiscvInfoOutput(riscvInfoOutput);
            result.add(info);
        }

        return result;
    }

    @Override
    public List<Integer> detectHarts(CpuInfoGdbCommand session) {
        String multiCpuInfoOutput = session.executeThreadApplyAllMonitor("nuclei cpuinfo");
        Map<Integer, String> cpuInfoPerThread = parseThreadApplyAllOutput(multiCpuInfoOutput);

        // Unlike JLinkProbeAdapter, a single parsed thread is returned under its own id rather
        // than being replaced by hart 0.
        if (cpuInfoPerThread != null && !cpuInfoPerThread.isEmpty()) {
            List<Integer> ids = new ArrayList<Integer>(cpuInfoPerThread.keySet());
            Collections.sort(ids);
            return ids;
        }

        return Collections.singletonList(Integer.valueOf(0));
    }

}
