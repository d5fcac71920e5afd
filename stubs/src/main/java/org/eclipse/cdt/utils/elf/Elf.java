/*
 * Stand-in for CDT's ELF reader (org.eclipse.cdt.utils.elf.Elf): reads the identification and the
 * machine of an ELF header from a file or from bytes, and names the CPU of the machines these
 * toolchains build for; only the members the project's code uses.
 */
package org.eclipse.cdt.utils.elf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public class Elf {

	private static final Map<Integer, String> CPUS = Map.of(3, "x86", 62, "x86_64", 40, "arm", 183, "aarch64", 243, "riscv"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private ELFhdr ehdr;

	public class ELFhdr {
		public short e_machine;

		protected ELFhdr() throws IOException {
		}

		protected ELFhdr(byte[] bytes) throws IOException {
			if (bytes.length < 20 || bytes[0] != 0x7f || bytes[1] != 'E' || bytes[2] != 'L' || bytes[3] != 'F') {
				throw new IOException("Not ELF"); //$NON-NLS-1$
			}
			// e_ident[EI_DATA] 2 is big-endian, 1 little-endian
			e_machine = (short) (bytes[5] == 2 ? (bytes[18] & 0xff) << 8 | bytes[19] & 0xff : (bytes[19] & 0xff) << 8 | bytes[18] & 0xff);
		}
	}

	public static class Attribute {
		private String cpu = "none"; //$NON-NLS-1$

		public String getCPU() {
			return cpu;
		}
	}

	protected Elf() {
	}

	public Elf(String file) throws IOException {
		byte[] bytes = new byte[20];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) { //$NON-NLS-1$
			bytes = in.read(bytes) == bytes.length ? bytes : new byte[0];
		}
		ehdr = new ELFhdr(bytes);
	}

	public ELFhdr getELFhdr() throws IOException {
		return ehdr;
	}

	public static Attribute getAttributes(String file) throws IOException {
		return new Elf(file).getAttributes();
	}

	public static Attribute getAttributes(byte[] bytes) throws IOException {
		Elf elf = new Elf();
		elf.ehdr = elf.new ELFhdr(bytes);
		return elf.getAttributes();
	}

	private Attribute getAttributes() {
		Attribute attribute = new Attribute();
		attribute.cpu = CPUS.getOrDefault(ehdr.e_machine & 0xffff, attribute.cpu);
		return attribute;
	}

	public void dispose() {
	}
}
