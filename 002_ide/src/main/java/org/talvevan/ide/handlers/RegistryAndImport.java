/*
 * Runs a registration script from the application's install location, picked by registry():
 * registry.bat on Windows, registry.sh otherwise. Either step returns without running anything if
 * its script file does not exist.
 */
package org.talvevan.ide.handlers;

import com.ice.jni.registry.Registry;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.osgi.service.datalocation.Location;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.LogsUtil;

/**
 * Registry of Environment
 *
 */
public class RegistryAndImport {

	public static void registryForWin() {
		Location location = InternalPlatform.getDefault().getInstallLocation();
		String bat = location.getURL().getPath() + "registry.bat";
		LogsUtil.info("bat:   " + bat);
		File file = new File(bat);
		if (!file.exists()) {
			return;
		}

		// The batch file runs only when opening the file type's shell\open\command key throws, so
		// a key that opens leaves the registry untouched.
		try {
			Registry.HKEY_CLASSES_ROOT
			.openSubKey(
					Const.resource.getString("Project_Settings_File_type") + "\\shell\\open\\command");
		} catch (Exception e) {
			callCmd(bat);
		}
	}

	private static void registryForLinux() {
		Location location = InternalPlatform.getDefault().getInstallLocation();
		String shell = location.getURL().getPath() + "registry.sh";
		File file = new File(shell);
		if (!file.exists()) {
			return;
		}
		callCmd(shell);
	}

	private static void callCmd(String path) {
		try {
			StringBuilder sb = new StringBuilder();
			// Passing the path as a one-element array runs the script itself as the command,
			// without splitting the path on spaces.
			Process child = Runtime.getRuntime().exec(new String[] { path });
			InputStream in = child.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
			String line;
			// Reading standard output to its end before waitFor keeps the child from stalling on a
			// full output pipe.
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}
			in.close();
			try {
				child.waitFor();
			} catch (InterruptedException e) {
				LogsUtil.sys(e);
			}
		} catch (Exception e) {
			LogsUtil.sys(e);
		}
	}

	public static void registry() {
		if (Const.ISWINDOWS) {
			registryForWin();
		} else {
			registryForLinux();
		}
	}

}
