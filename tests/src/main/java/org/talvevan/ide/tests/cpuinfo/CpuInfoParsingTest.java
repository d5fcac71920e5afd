/*
 * Exercises the CPU information parsers without a debugger. session subclasses CpuInfoGdbCommand
 * so that executeMonitorCommand answers from a map of commands to printed text, which lets the
 * probe factory and the OpenOCD and J-Link adapters run against fixed output. The tests cover the
 * banner and register text parsers, the split into harts, and the CSR decoders of CpuInfoParser.
 */
package org.talvevan.ide.tests.cpuinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.talvevan.ide.tools.cpuinfo.CpuInfoData;
import org.talvevan.ide.tools.cpuinfo.CpuInfoGdbCommand;
import org.talvevan.ide.tools.cpuinfo.CpuInfoParser;
import org.talvevan.ide.tools.cpuinfo.probe.JLinkProbeAdapter;
import org.talvevan.ide.tools.cpuinfo.probe.OpenOcdProbeAdapter;
import org.talvevan.ide.tools.cpuinfo.probe.ProbeAdapterFactory;

/** The rules by which the CPU information view reads what gdb and the probe print, and decodes the CSRs. */
public class CpuInfoParsingTest {

	/** A session whose commands print the given text (a command not given prints nothing). */
	private static CpuInfoGdbCommand session(Map<String, String> printed) {
		// The constructor arguments are null; the override answers each command from the map, and
		// any unlisted command gets an empty string.
		return new CpuInfoGdbCommand(null, null, null) {
			@Override
			public String executeMonitorCommand(String command) {
				return printed.getOrDefault(command, "");
			}
		};
	}

	@Test
	void cpuinfoBannerWinsOverDetectedLinesAndHexIsNormalised() {
		// The hart id argument 2 becomes mhartid 0x2. The uppercase MARCHID : 3 line overrides the
		// earlier marchid - 0x9 and is shown as 0x3. Spaces are dropped from the ISA, and only the
		// text before the comma of the second ISA line is kept. Extension separators become single
		// spaces, and the raw map keeps the unformatted 3.
		CpuInfoData data = CpuInfoGdbCommand.parseCpuInfoOutput(
				"marchid - 0x9\nMARCHID : 3\nmimpid - 0x12\nISA : RV32 I M\nISA : RV32 I M A C, more\nExtension: zba,zbb  zbs\nv1.2.3\n", 2);
		assertEquals("0x3", data.getMarchid());
		assertEquals("0x12", data.getMimpid());
		assertEquals("0x2", data.getMhartid());
		assertEquals("RV32IMAC", data.getIsa());
		assertEquals("zba zbb zbs", data.getExtension());
		assertEquals("1.2.3", data.getVersion());
		assertEquals("3", data.getRawInfo().get("MARCHID"));

		// Only the quoted MI console line yields a pair, with its escaped newline removed; the
		// thread banner, the riscv.cpu line and the note do not appear in the result.
		Map<String, String> info = CpuInfoGdbCommand.parseRiscvInfoOutput("Thread 1 (hart 0):\nriscv.cpu: x\n@\"misa: 0x40101105\\n\"\nnote\n");
		assertEquals(Map.of("misa", "0x40101105"), info);

		// Register lines may separate fields with spaces, tabs or a colon, and a bare decimal
		// value is kept as given. s1 must not match the s10 line, and t0, absent from the text,
		// maps to null.
		Map<String, String> regs = session(Map.of()).parseRegisterOutput("s10            0x7\t7\na0:   0xcb40  -13504\ns1   50\n",
				new String[] { "s1", "a0", "s10", "t0" });
		assertEquals("0x7", regs.get("s10"));
		assertEquals("0xcb40", regs.get("a0"));
		assertEquals("50", regs.get("s1"));
		assertNull(regs.get("t0"));
	}

	@Test
	void probeAdaptersSplitHartsTrimAndFallBack() {
		// Two harts reported in reverse order, each in its own Thread block separated by blank
		// lines.
		String cpuinfo = "\nThread 2 (Thread 1.2 (hart 1)):\nMARCHID : 0x5\nMHARTID : 1\n\nThread 1 (Thread 1.1 (hart 0)):\nMARCHID : 0x5\nMHARTID : 0\n";
		CpuInfoGdbCommand openOcd = session(Map.of("thread apply all monitor nuclei cpuinfo", cpuinfo,
				"thread apply all monitor riscv info", "\nThread 1 (Thread 1.1 (hart 0)):\nmisa: 0x40101105\n",
				"thread apply 1 info reg mimpid", "mimpid         0x77\t119\n"));
		// A session that answers the plain nuclei cpuinfo command is classed as OpenOCD by the
		// factory.
		assertTrue(ProbeAdapterFactory.create(null, session(Map.of("monitor nuclei cpuinfo", cpuinfo))) instanceof OpenOcdProbeAdapter);
		List<CpuInfoData> harts = new OpenOcdProbeAdapter().fetchCpuInfo(openOcd);
		// Sorted because the adapter's order is not asserted. Hart ids 1 and 2 follow the gdb
		// thread numbers, while mhartid comes from the MHARTID lines, so thread 1 carries 0x0.
		harts.sort((a, b) -> a.getHartId() - b.getHartId());
		assertEquals(List.of(1, 2), harts.stream().map(CpuInfoData::getHartId).toList());
		assertEquals(List.of("0x0", "0x1"), harts.stream().map(CpuInfoData::getMhartid).toList());
		// mimpid is answered only for thread 1, so only that hart gets 0x77 and the other keeps
		// null; the riscv info of thread 1 lands in its raw map.
		assertEquals("0x77", harts.get(0).getMimpid());
		assertNull(harts.get(1).getMimpid());
		assertEquals("0x40101105", harts.get(0).getRawInfo().get("misa"));

		// J-Link: CSR values cut to XLEN, the placeholder refused (then gdb's register), priv from dcsr
		CpuInfoGdbCommand jLink = session(Map.of("monitor ReadCSR 0x301", "CSR 0x301: 0x40101105",
				"monitor ReadCSR 0xf11", "CSR 0xF11: 0x00000001000005a5", "monitor ReadCSR 0xf12", "CSR 0xF12: 0x00000000deadbeef",
				"info reg marchid", "marchid        0x8\t8\n", "monitor ReadCSR 0x7b0", "CSR 0x7B0: 0x40000003"));
		// This session answers ReadCSR commands but not nuclei cpuinfo, and the factory classes it
		// as J-Link.
		assertTrue(ProbeAdapterFactory.create(null, jLink) instanceof JLinkProbeAdapter);
		JLinkProbeAdapter adapter = new JLinkProbeAdapter();
		// The 64-bit mvendorid reply is cut to eight hex digits because misa 0x40101105 has XLEN
		// 32, as csrsDecode confirms. The placeholder reply is refused, so marchid falls back to
		// gdb's answer 0x8. mimpid is answered by neither source and stays null.
		assertEquals("0x000005a5", adapter.readRegister(jLink, 0, false, "mvendorid"));
		assertEquals("0x8", adapter.readRegister(jLink, 0, false, "marchid"));
		assertEquals("3", adapter.readRegister(jLink, 0, false, "priv"));
		assertNull(adapter.readRegister(jLink, 0, false, "mimpid"));
	}

	@Test
	void csrsDecode() {
		// The expected strings put the standard letters IMAFDC first and the mode letters S, U and
		// H after them, rather than in alphabetical order.
		CpuInfoParser.MisaInfo rv32 = CpuInfoParser.parseMisa(0x40101105L);
		assertEquals(32, rv32.xlen);
		assertEquals("RV32IMACU", CpuInfoParser.buildExtensionString(rv32));
		CpuInfoParser.MisaInfo rv64 = CpuInfoParser.parseMisa(0x80000000001411adL);
		assertEquals(64, rv64.xlen);
		assertFalse(rv64.is32Bit);
		assertEquals("RV64IMAFDCSUH", CpuInfoParser.buildExtensionString(rv64));

		// With the flag set, 0x80000007 counts as interrupt 7, the machine timer, while the plain
		// 13 is an exception, a load page fault.
		CpuInfoParser.CauseInfo interrupt = CpuInfoParser.parseCause(0x80000007L, true);
		assertTrue(interrupt.isInterrupt);
		assertEquals("Machine timer interrupt", interrupt.description);
		CpuInfoParser.CauseInfo fault = CpuInfoParser.parseCause(13, false);
		assertFalse(fault.isInterrupt);
		assertEquals("Load page fault", fault.description);
		// The extra flag turns on CLIC decoding. The low bits give ECLIC ID 19 (0x13), and the
		// mpp, mpie, minhv and mpil fields are listed in brackets.
		assertEquals("External interrupt (ECLIC ID 19) [CLIC: mpp=M, mpie=1, minhv=0, mpil=0xff]",
				CpuInfoParser.parseCause(0xB8FF0013L, true, true).description);
		// Bit 13 of 0xb109 and bit 5 of 0x20 are set, and both calls report delegation.
		assertTrue(CpuInfoParser.isDelegated(13, 0xb109, false, false));
		assertTrue(CpuInfoParser.isDelegated(0x80000005L, 0x20, true, true));
		// The low two bits of 0x43 are 3, which the test expects to be shown as ECLIC mode; they
		// are masked off the base, so 0x80000043 gives base 0x80000040.
		assertEquals("ECLIC", CpuInfoParser.parseTrapVector(0x80000043L, true).modeName);
		assertEquals(0x80000040L, CpuInfoParser.parseTrapVector(0x80000043L, true).base);
	}
}
