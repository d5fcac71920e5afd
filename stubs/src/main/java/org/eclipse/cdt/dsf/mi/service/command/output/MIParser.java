/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses one line of gdb's MI output (gdb's documented MI grammar): [token]^class,results is a
 * result record, [token]*|+|=class,results an asynchronous record, ~|@|&"c-string" a stream
 * record. A value is a "c-string", a {tuple} or a [list] of values or of name=value pairs.
 */
public class MIParser {
	private final String line;
	private int pos;

	private MIParser(String line) {
		this.line = line;
	}

	/** An MIResultRecord or an MIOOBRecord; null for the (gdb) prompt and for text that is no MI record. */
	public static Object parse(String text) {
		MIParser parser = new MIParser(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text); //$NON-NLS-1$
		try {
			return parser.record();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Object record() {
		int start = pos;
		while (pos < line.length() && Character.isDigit(line.charAt(pos))) {
			pos++;
		}
		int token = pos > start ? Integer.parseInt(line.substring(start, pos)) : -1;
		if (pos == line.length()) {
			return null;
		}
		char kind = line.charAt(pos++);
		switch (kind) {
		case '^':
			return new MIResultRecord(token, word(), results());
		case '*':
		case '+':
		case '=':
			return new MIAsyncRecord(kind, word(), results());
		case '~':
			return new MIConsoleStreamOutput(cstring());
		case '@':
			return new MITargetStreamOutput(cstring());
		case '&':
			return new MILogStreamOutput(cstring());
		default:
			return null;
		}
	}

	private String word() {
		int start = pos;
		while (pos < line.length() && line.charAt(pos) != ',' && line.charAt(pos) != '=' && "{}[]\"".indexOf(line.charAt(pos)) < 0) { //$NON-NLS-1$
			pos++;
		}
		return line.substring(start, pos);
	}

	/** ,name=value pairs up to the end of the line. */
	private MITuple results() {
		List<MIResult> results = new ArrayList<>();
		while (pos < line.length() && line.charAt(pos) == ',') {
			pos++;
			results.add(result());
		}
		return new MITuple(results);
	}

	private MIResult result() {
		String name = word();
		expect('=');
		return new MIResult(name, value());
	}

	private MIValue value() {
		char c = line.charAt(pos);
		if (c == '"') {
			return new MIConst(cstring());
		}
		if (c == '{') {
			pos++;
			List<MIResult> results = new ArrayList<>();
			while (line.charAt(pos) != '}') {
				results.add(result());
				if (line.charAt(pos) == ',') {
					pos++;
				}
			}
			pos++;
			return new MITuple(results);
		}
		expect('[');
		List<MIValue> values = new ArrayList<>();
		List<MIResult> results = new ArrayList<>();
		while (line.charAt(pos) != ']') {
			char first = line.charAt(pos);
			if (first == '"' || first == '{' || first == '[') {
				values.add(value());
			} else {
				results.add(result());
			}
			if (line.charAt(pos) == ',') {
				pos++;
			}
		}
		pos++;
		return new MIList(values, results);
	}

	/** A C string; gdb escapes quotes, backslashes and control characters, others as octal. */
	private String cstring() {
		expect('"');
		StringBuilder text = new StringBuilder();
		for (char c = line.charAt(pos++); c != '"'; c = line.charAt(pos++)) {
			if (c != '\\') {
				text.append(c);
				continue;
			}
			char e = line.charAt(pos++);
			if (e >= '0' && e <= '7') {
				int end = pos - 1;
				while (end < pos + 2 && line.charAt(end) >= '0' && line.charAt(end) <= '7') {
					end++;
				}
				text.append((char) Integer.parseInt(line.substring(pos - 1, end), 8));
				pos = end;
			} else {
				text.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'f' ? '\f' : e);
			}
		}
		return text.toString();
	}

	private void expect(char c) {
		if (line.charAt(pos++) != c) {
			throw new IllegalArgumentException(line);
		}
	}
}
