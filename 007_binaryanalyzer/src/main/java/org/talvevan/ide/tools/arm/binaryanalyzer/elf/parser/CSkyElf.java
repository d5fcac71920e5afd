/*
 * Gives CSKY images the CPU name "csky" in their ELF attributes, which the base CDT reader leaves
 * unset. Both getAttributes variants first take the base attributes, then pass an Elf and those
 * attributes to setAttributeCPU. That method reads the header's machine field and writes the CPU
 * name by reflection.
 */
package org.talvevan.ide.tools.arm.binaryanalyzer.elf.parser;

import java.io.IOException;
import java.lang.reflect.Field;

import org.eclipse.cdt.utils.elf.Elf;
import org.talvevan.ide.tools.logging.Logging;

/**
 * CSKY ELF.
 */
public class CSkyElf extends Elf {

	/**
	 * CSKY machine types
	 */
	public static final int EM_CKCORE = 39;
	public static final int EM_CSKY = 252;

	private CSkyELFhdr cskyehdr;

	public class CSkyELFhdr extends ELFhdr {
		protected CSkyELFhdr(byte[] bytes) throws IOException {
			super(bytes);
		}
	}

	public static Attribute getAttributes(String name) throws IOException {
		Attribute attrib = Elf.getAttributes(name);

		/*
		 * Elf.getAttributes() leaves the CPU as "none" for CSKY images; set it
		 * from the ELF header.
		 */
		Elf elf = new Elf(name);
		// The Elf is opened only so its header can be read, and dispose releases it once the CPU
		// has been set.
		setAttributeCPU(elf, attrib);
		elf.dispose();

		return attrib;
	}

	public static Attribute getAttributes(byte[] buf) throws IOException {

		Attribute attrib = Elf.getAttributes(buf);

		/*
		 * Elf.getAttributes() leaves the CPU as "none" for CSKY images; set it
		 * from the ELF header.
		 */
		CSkyElf emptyElf = new CSkyElf();
		emptyElf.cskyehdr = emptyElf.new CSkyELFhdr(buf);
		setAttributeCPU(emptyElf, attrib);
		emptyElf.dispose();
		return attrib;
	}

	public static void setAttributeCPU(Elf elf, Attribute attrib) throws IOException {
		// The CPU is replaced only when it is still "none". e_machine is masked to 16 bits so it
		// is compared as an unsigned half-word against 252 or 39.
		if (attrib.getCPU() == "none"
				&& ((elf.getELFhdr().e_machine & 0xffff) == CSkyElf.EM_CSKY || (elf.getELFhdr().e_machine & 0xffff) == CSkyElf.EM_CKCORE)) {
			try {
				// Attribute has no setter for the CPU name
				Field field = Attribute.class.getDeclaredField("cpu");
				field.setAccessible(true);
				field.set(attrib, "csky");
			} catch (Exception e) {
				// Any reflection failure, such as a missing field, is logged, and the attribute
				// keeps its original CPU.
				Logging.logError("Exception occurred", e, ""); //$NON-NLS-1$
			}

		}
	}

	@Override
	public Elf.ELFhdr getELFhdr() throws IOException {

		return cskyehdr;
	}

}
