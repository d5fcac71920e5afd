/* Stand-in for Embedded CDT's RISC-V toolchain definitions, which no reachable registry serves. */
package org.eclipse.embedcdt.managedbuild.cross.riscv.core;

import java.util.List;

import org.eclipse.embedcdt.managedbuild.cross.core.CrossToolchainDefinition;

/** The RISC-V toolchains the project names; their programs are the riscv64-unknown-elf- ones. */
public class ToolchainDefinition extends CrossToolchainDefinition {
	private static final List<ToolchainDefinition> LIST = List.of(
			new ToolchainDefinition("RISC-V GCC/Newlib", "gcc", "g++"),
			new ToolchainDefinition("RISC-V Nuclei GCC", "gcc", "g++"),
			new ToolchainDefinition("RISC-V Clang/Newlib", "clang", "clang++"));

	private ToolchainDefinition(String name, String cmdC, String cmdCpp) {
		super(name, "riscv64-unknown-elf-", cmdC, cmdCpp);
	}

	public static List<ToolchainDefinition> getList() {
		return LIST;
	}

	public static ToolchainDefinition getToolchain(int index) {
		return LIST.get(index);
	}

	/** The index of the default toolchain. */
	public static int getDefault() {
		return 0;
	}

	public static int findToolchainByName(String name) {
		return find(LIST, name);
	}
}
