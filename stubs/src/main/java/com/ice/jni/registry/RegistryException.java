/* Stand-in for the Windows registry library com.ice.jni.registry, which no reachable registry serves. */
package com.ice.jni.registry;

public class RegistryException extends Exception {
	private static final long serialVersionUID = 1L;

	RegistryException(String message) {
		super(message);
	}
}
