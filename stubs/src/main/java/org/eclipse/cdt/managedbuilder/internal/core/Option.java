/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * Holds one option's kind, command, enumerated names and commands, and a value that starts as a
 * copy of the default; copy gives the new option its own value list.
 */
public class Option implements IOption {
	static final String[] TYPES = { "boolean", "enumerated", "string", "stringList", "includePath", "definedSymbols",
			"libs", "userObjs", "includeFiles", "libPaths", "libFiles", "symbolFiles" };

	final String id;
	final String name;
	final int valueType;
	final String command;
	/** Enumerated values: id to name, and id to command. */
	final Map<String, String> enumNames = new LinkedHashMap<>();
	final Map<String, String> enumCommands = new LinkedHashMap<>();
	final Object defaultValue;
	Object value;

	Option(String id, String name, int valueType, String command, Object defaultValue) {
		this.id = id;
		this.name = name;
		this.valueType = valueType;
		this.command = command;
		this.defaultValue = defaultValue;
		this.value = copyOf(defaultValue);
	}

	Option copy() {
		Option o = new Option(id, name, valueType, command, defaultValue);
		o.enumNames.putAll(enumNames);
		o.enumCommands.putAll(enumCommands);
		o.value = copyOf(value);
		return o;
	}

	@SuppressWarnings("unchecked")
	private static Object copyOf(Object v) {
		return v instanceof List ? new ArrayList<>((List<String>) v) : v;
	}

	void set(Object newValue) {
		// A String[] becomes a mutable list, as getValue hands back for list kinds; any other
		// value, a List included, is stored as given.
		value = newValue instanceof String[] ? new ArrayList<>(Arrays.asList((String[]) newValue)) : newValue;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getBaseId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getValueType() {
		return valueType;
	}

	@Override
	public Object getValue() {
		// a list option that was set to nothing reads as the empty list, as a new one does
		return value == null && valueType >= STRING_LIST ? new ArrayList<String>() : value;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public boolean getBooleanValue() throws BuildException {
		if (valueType != BOOLEAN) {
			throw new BuildException("not a boolean option: " + id);
		}
		return Boolean.TRUE.equals(value);
	}

	@Override
	public String getStringValue() throws BuildException {
		if (valueType != STRING && valueType != ENUMERATED) {
			throw new BuildException("not a string option: " + id);
		}
		return value == null ? "" : (String) value;
	}

	@Override
	public String getSelectedEnum() throws BuildException {
		if (valueType != ENUMERATED) {
			throw new BuildException("not an enumerated option: " + id);
		}
		return (String) value;
	}

	@Override
	public String[] getApplicableValues() {
		return enumNames.values().toArray(new String[0]);
	}

	@Override
	public String getId(String enumName) {
		for (Map.Entry<String, String> e : enumNames.entrySet()) {
			if (e.getValue().equals(enumName)) {
				return e.getKey();
			}
		}
		return null;
	}

	@Override
	public String getEnumName(String enumId) {
		return enumNames.get(enumId);
	}

	@Override
	public String getCommand() {
		return command;
	}

	@Override
	public String getCommand(String enumId) {
		return enumCommands.get(enumId);
	}
}
