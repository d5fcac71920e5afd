/*
 * Declares the default objdump executable name as a constant that implementing classes inherit
 * unqualified.
 */
package org.talvevan.ide.tools.trace.bfd;

public interface TraceDecoderConstants {

	String DEFAULTOBJDUMPNAME = "riscv64-unknown-elf-objdump";

}
