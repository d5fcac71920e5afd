/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.core;

/** A build option: a value of one of the types below, stored with the project's configuration. */
public interface IOption {
	int BOOLEAN = 0;
	int ENUMERATED = 1;
	int STRING = 2;
	int STRING_LIST = 3;
	int INCLUDE_PATH = 4;
	int PREPROCESSOR_SYMBOLS = 5;
	int LIBRARIES = 6;
	int OBJECTS = 7;
	int INCLUDE_FILES = 8;
	int LIBRARY_PATHS = 9;
	int LIBRARY_FILES = 10;
	int MACRO_FILES = 11;

	String getId();

	/** The id of the option's definition, shared by every copy of it. */
	String getBaseId();

	String getName();

	int getValueType() throws BuildException;

	/** A Boolean, a String (the selected id of an enumerated option) or a String[] for the list types. */
	Object getValue();

	Object getDefaultValue();

	boolean getBooleanValue() throws BuildException;

	String getStringValue() throws BuildException;

	String getSelectedEnum() throws BuildException;

	/** The names of an enumerated option's values. */
	String[] getApplicableValues();

	/** The id of the enumerated value with this name. */
	String getId(String name) throws BuildException;

	/** The name of the enumerated value with this id. */
	String getEnumName(String id) throws BuildException;

	String getCommand();

	/** The command of the enumerated value with this id. */
	String getCommand(String id) throws BuildException;
}
