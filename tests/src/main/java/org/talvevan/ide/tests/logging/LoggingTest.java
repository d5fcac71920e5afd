package org.talvevan.ide.tests.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.talvevan.ide.tools.logging.Activator;
import org.talvevan.ide.tools.logging.Logging;

/** G1: messages reach the Eclipse log and the month's file per severity; debug mode follows talvevan.debug. */
public class LoggingTest {

	private static String monthFile(String type) throws Exception {
		File file = new File(System.getProperty("user.home"), "nuclei-pack-npk-v2/CFGs/logs/" + type + "/"
				+ new SimpleDateFormat("yyyy-MM").format(new Date()) + ".log");
		return file.exists() ? Files.readString(file.toPath()) : "";
	}

	@AfterEach
	void resetDebug() {
		System.clearProperty("talvevan.debug");
		Logging.setDebugMode(false);
	}

	@Test
	void messagesReachEclipseLogAndMonthFilePerSeverity() throws Exception {
		assertTrue(System.getProperty("user.home").contains("target"), "tests run with a temporary user home");
		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		String info = "info " + UUID.randomUUID();
		String warn = "warn " + UUID.randomUUID();
		String error = "error " + UUID.randomUUID();
		try {
			Logging.logInfo(info, "org.talvevan.ide.tests");
			Logging.logWarning(warn, "org.talvevan.ide.tests");
			Logging.logError(error, new IllegalStateException("broken"));
		} finally {
			Platform.removeLogListener(listener);
		}
		assertEquals(List.of(IStatus.INFO, IStatus.WARNING, IStatus.ERROR), logged.stream().map(IStatus::getSeverity).toList());
		assertEquals(Activator.PLUGIN_ID, logged.get(0).getPlugin());
		assertTrue(Files.readString(Platform.getLogFileLocation().toFile().toPath()).contains(error));
		assertTrue(monthFile("info").contains("[INFO] [org.talvevan.ide.tests] " + info));
		assertTrue(monthFile("warn").contains("[WARN] [org.talvevan.ide.tests] " + warn));
		// the plug-in id is inferred from the caller's package, the trace follows the entry
		assertTrue(monthFile("error").contains("[ERROR] [org.talvevan.ide.tests.logging] " + error + "\njava.lang.IllegalStateException: broken"));
		assertFalse(monthFile("info").contains(warn));
	}

	@Test
	void debugModeFollowsSystemPropertyAtBundleStart() throws Exception {
		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
		System.setProperty("talvevan.debug", "yes");
		bundle.stop();
		bundle.start();
		assertFalse(Logging.isDebugMode());
		String hidden = "hidden " + UUID.randomUUID();
		Logging.logDebug(hidden, "org.talvevan.ide.tests");
		assertFalse(monthFile("info").contains(hidden));

		System.setProperty("talvevan.debug", "TRUE");
		bundle.stop();
		bundle.start();
		assertTrue(Logging.isDebugMode());
		String shown = "shown " + UUID.randomUUID();
		Logging.logDebug(shown, "org.talvevan.ide.tests");
		assertTrue(monthFile("info").contains("[INFO] [org.talvevan.ide.tests] [DEBUG] " + shown));
	}

	@Test
	void legacyHelpersShareTheMonthFile() throws Exception {
		String legacy = "legacy " + UUID.randomUUID();
		Logging.info(legacy, "detail");
		Logging.sys(new IllegalArgumentException("sys trace"));
		assertTrue(Logging.getInfo().contains("  -" + legacy + ":detail\n"));
		assertTrue(Logging.getSys().contains("java.lang.IllegalArgumentException: sys trace"));
	}
}
