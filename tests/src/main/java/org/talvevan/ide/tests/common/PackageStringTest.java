/*
 * Checks PackageString's expansion of strings: each ${key} is replaced by the map's value, and
 * $(…) expressions are evaluated as JavaScript, either to text or to a boolean. Every test builds
 * a fresh map holding count=20, so no test sees another's keys.
 */
package org.talvevan.ide.tests.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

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

	@Test
	void arithmeticOfAMapValueIsEvaluatedByTheJavaScriptEngine() throws Exception {
		// 20*2+1 gives 41. In the condition, 20 > 19 holds and 20%7 is 6, so both sides are true.
		assertEquals("41", PackageString.toTranslationVariableToString("$(arithop(\"${count}*2+1\"))", map()));
		assertTrue(PackageString.toTranslationVariableToBoolean("${count} > 19 && $(arithop(\"${count}%7\")) == 6", map()));
	}

	@Test
	void aValueWithQuotesStaysOneStringInACondition() throws Exception {
		Map<String, Object> map = map();
		map.put("greeting", "say \"hi\"");
		// The expected literal carries escaped quotes, so the comparison holds only if the
		// substituted value stays one JavaScript string.
		assertTrue(PackageString.toTranslationVariableToBoolean("${greeting} == \"say \\\"hi\\\"\"", map));
	}

	@Test
	void definedFindsAKeyEndingInS() throws Exception {
		Map<String, Object> map = map();
		map.put("sources", "main.c");
		assertTrue(PackageString.toTranslationVariableToBoolean("$(defined(sources))", map));
	}

	@Test
	void aNumberBeyondIntIsCompared() throws Exception {
		Map<String, Object> map = map();
		map.put("size", "4294967296");
		// 4294967296 is 2^32, past the range of a 32-bit int, so the comparison must hold for
		// numbers of that size.
		assertTrue(PackageString.toTranslationVariableToBoolean("${size} > 65536", map));
	}

	@Test
	void aMalformedExpressionIsLoggedAndLeftAsText() throws Exception {
		String before = Logging.getSys();
		// The broken arithmetic 20* comes back as quoted text instead of a number, and the broken
		// condition counts as false. Both leave a ScriptException in the system log, read as the
		// part appended since the test began.
		assertEquals("\"20*\"", PackageString.toTranslationVariableToString("$(arithop(\"${count}*\"))", map()));
		assertFalse(PackageString.toTranslationVariableToBoolean("${count} >", map()));
		String logged = Logging.getSys().substring(before.length());
		assertTrue(logged.contains("ScriptException"), logged);
	}
}
