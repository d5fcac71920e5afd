/* Stand-in for the Windows registry library com.ice.jni.registry, which no reachable registry serves. */
package com.ice.jni.registry;

public class Registry {
	public static final RegistryKey HKEY_CLASSES_ROOT = new RegistryKey("HKEY_CLASSES_ROOT");
}
