/* Stand-in for the toolchain definitions of Embedded CDT's cross build plug-ins, which no reachable registry serves. */
package org.eclipse.embedcdt.managedbuild.cross.core;

import java.util.List;

/** One GNU cross toolchain: its name, the prefix of its programs and the names of its commands. */
public class CrossToolchainDefinition {
	private final String name;
	private final String prefix;
	private final String cmdC;
	private final String cmdCpp;

	protected CrossToolchainDefinition(String name, String prefix, String cmdC, String cmdCpp) {
		this.name = name;
		this.prefix = prefix;
		this.cmdC = cmdC;
		this.cmdCpp = cmdCpp;
	}

	/** The index of the toolchain with this name; IndexOutOfBoundsException when there is none. */
	protected static int find(List<? extends CrossToolchainDefinition> list, String name) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equals(name)) {
				return i;
			}
		}
		throw new IndexOutOfBoundsException("no toolchain named " + name);
	}

	public String getName() {
		return name;
	}

	public int getHash() {
		return name.hashCode();
	}

	public String getId() {
		return String.valueOf(getHash());
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return "";
	}

	public String getCmdC() {
		return cmdC;
	}

	/** The C compiler's program: prefix, command and suffix. */
	public String getFullCmdC() {
		return prefix + cmdC + getSuffix();
	}

	public String getCmdCpp() {
		return cmdCpp;
	}

	public String getCmdAr() {
		return "ar";
	}

	public String getCmdObjcopy() {
		return "objcopy";
	}

	public String getCmdObjdump() {
		return "objdump";
	}

	public String getCmdSize() {
		return "size";
	}

	public String getCmdMake() {
		return "make";
	}

	public String getCmdRm() {
		return "rm";
	}
}
