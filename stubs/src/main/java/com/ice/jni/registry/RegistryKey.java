/* Stand-in for the Windows registry library com.ice.jni.registry, which no reachable registry serves. */
package com.ice.jni.registry;

/** A key of the Windows registry; this machine has none below the roots. */
public class RegistryKey {
	private final String name;

	RegistryKey(String name) {
		this.name = name;
	}

	public RegistryKey openSubKey(String subKey) throws RegistryException {
		throw new RegistryException("no registry key " + name + "\\" + subKey);
	}
}
