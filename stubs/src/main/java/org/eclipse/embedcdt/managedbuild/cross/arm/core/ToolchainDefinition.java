/* Stand-in for Embedded CDT's Arm toolchain definitions, which no reachable registry serves. */
package org.eclipse.embedcdt.managedbuild.cross.arm.core;

import java.util.List;

import org.eclipse.embedcdt.managedbuild.cross.core.CrossToolchainDefinition;

/** The Arm toolchain the project names; its programs are the arm-none-eabi- ones. */
public class ToolchainDefinition extends CrossToolchainDefinition {
	private static final List<ToolchainDefinition> LIST = List.of(
			new ToolchainDefinition("GNU Tools for ARM Embedded Processors"));

	private ToolchainDefinition(String name) {
		super(name, "arm-none-eabi-", "gcc", "g++");
	}

	public static List<ToolchainDefinition> getList() {
		return LIST;
	}

	public static ToolchainDefinition getToolchain(int index) {
		return LIST.get(index);
	}

	public static int findToolchainByName(String name) {
		return find(LIST, name);
	}
}
