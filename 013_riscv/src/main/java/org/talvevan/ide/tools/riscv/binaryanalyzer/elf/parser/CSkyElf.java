/*
 * Extends CDT's Elf reader so that ELF files built for the CSKY machine report the CPU "csky".
 * Both getAttributes variants let the base Elf compute the attributes first and then pass them to
 * setAttributeCPU. That method checks e_machine and writes the private cpu field of Attribute by
 * reflection, because Attribute has no setter for it.
 */
package org.talvevan.ide.tools.riscv.binaryanalyzer.elf.parser;

import java.io.IOException;
import java.lang.reflect.Field;

import org.eclipse.cdt.utils.elf.Elf;
import org.talvevan.ide.tools.logging.Logging;

public class CSkyElf extends Elf {
	
	public class CSkyELFhdr extends ELFhdr
	{
		protected CSkyELFhdr(byte[] bytes) throws IOException
		{
			super(bytes);
		}
	}
	public static final int EM_CSKY = 0x00FC; /* CSKY CPU */
	public static final int EM_CKCORE = 39;
	private CSkyELFhdr cskyehdr;
	
	public static Attribute getAttributes(String exefile) throws IOException {
		Attribute attrib = Elf.getAttributes(exefile);
		Elf elf = new Elf(exefile);

		setAttributeCPU(elf,attrib);

		// The temporary Elf is disposed once its header has been read, which releases its file
		// handle.
		elf.dispose();
		return attrib;
	}

	public static Attribute getAttributes(byte array[]) throws IOException{
		Attribute attrib = Elf.getAttributes(array);
		CSkyElf cskyelf = new CSkyElf();
		cskyelf.cskyehdr = cskyelf.new CSkyELFhdr(array);
		setAttributeCPU(cskyelf,attrib);
		cskyelf.dispose();
		return attrib;
	}
	
	//为了保持私有属性的封装性，但又要跳过该过程直接访问，需要使用java反射的方式来完成
	public static void setAttributeCPU(Elf elf,Attribute attrib) throws IOException{
		// If we have not been able to determine what CPU we "likely" have,
		// take a closer look at the elf header.
		if (attrib.getCPU() == "none") {							//判断，只有属性的cpu变量没有赋值，或者确定不了的时候才进行处理。
			// e_machine is masked to its low 16 bits, and both 0x00FC (EM_CSKY) and 39 (EM_CKCORE)
			// count as CSKY.
			if (((elf.getELFhdr().e_machine & 0xffff) == EM_CSKY)||
				((elf.getELFhdr().e_machine & 0xffff) == EM_CKCORE)) {
				//利用反射的方式设置其cpu字段，将cpu的类型设定为CSKY
				//如果不借助于反射，通用ELF中是无法设定这个属性的。
				String fieldName = "cpu";
				try {
					Field field = Attribute.class.getDeclaredField(fieldName);
					field.setAccessible(true);
					// If reflection fails, the error is only logged and the CPU keeps its "none"
					// value.
					field.set(attrib, "csky");
				} catch (Exception e) {
					Logging.logError("Exception occurred", e,"");
				}
				
			}
		}
	}

	@Override
	public Elf.ELFhdr getELFhdr() throws IOException 
	{
		return cskyehdr;
	}
}
