package org.talvevan.ide.tests.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.common.PackageString;
import org.talvevan.ide.tools.logging.Logging;

/** API of 002: $(…) expressions of package.yml values, with ${key} from the map, evaluated as JavaScript. */
public class PackageStringTest {

	private static Map<String, Object> map() {
		Map<String, Object> map = new HashMap<>();
		map.put("count", "20");
		return map;
	}

	/**
	 * Runs the call in a job: the platform's threads carry Equinox's context class loader, through
	 * which the script engine is found, while the test runner gives this thread the tests' own.
	 */
	private static <T> T inJob(Callable<T> call) throws Exception {
		Object[] result = new Object[2];
		Job job = Job.create("PackageString", monitor -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				result[1] = e;
			}
		});
		job.schedule();
		job.join();
		if (result[1] != null) {
			throw (Exception) result[1];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	@Test
	void arithmeticOfAMapValueIsEvaluatedByTheJavaScriptEngine() throws Exception {
		assertEquals("41", inJob(() -> PackageString.toTranslationVariableToString("$(arithop(\"${count}*2+1\"))", map())));
		assertTrue(inJob(() -> PackageString.toTranslationVariableToBoolean("${count} > 19 && $(arithop(\"${count}%7\")) == 6", map())));
	}

	@Test
	void aMalformedExpressionIsLoggedAndLeftAsText() throws Exception {
		String before = Logging.getSys();
		assertEquals("\"20*\"", inJob(() -> PackageString.toTranslationVariableToString("$(arithop(\"${count}*\"))", map())));
		assertFalse(inJob(() -> PackageString.toTranslationVariableToBoolean("${count} >", map())));
		String logged = Logging.getSys().substring(before.length());
		assertTrue(logged.contains("ScriptException"), logged);
	}
}
