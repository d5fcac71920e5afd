/*
 * Holds the settings for one external-program launch as String fields read and written through
 * plain getter and setter pairs. Of its fourteen fields, thirteen default to the empty string and
 * only editedByExternalToolsMainTab starts as "true". Setters store what they are given without
 * any check, so empty, null or badly formed values pass straight through to whatever reads them.
 */
package org.talvevan.ide.wizard.internal.launch;

public class ProjectLaunchProgram {
	private String	ATTR_MERGE_OUTPUT = "";
	private String	ATTR_REFRESH_SCOPE = "";
	
	/**
	 * Both environment settings are single Strings; nothing here splits them into separate
	 * variables or reads a list format.
	 */
	private String	appendEnvironmentVariables = "";
	private String	environmentVariables = "";

	private String	ATTR_APPEND_TO_FILE = "";
	private String	ATTR_CAPTURE_IN_FILE = "";
	private String	ATTR_CAPTURE_STDIN_FILE = "";
	/**
	 * No space before "=", unlike the other fields; it has no effect on the value.
	 */
	private String	ATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE= "";
	private String	ATTR_LOCATION = "";
	private String	ATTR_TOOL_ARGUMENTS = "";
	private String	ATTR_WORKING_DIRECTORY = "";
	private String	ATTR_CONSOLE_OUTPUT_ON = "";
	private String	ATTR_LAUNCH_IN_BACKGROUND = "";
	/**
	 * The only field with a non-empty default, so a new object differs from an all-empty one in
	 * this value alone.
	 */
	private String	editedByExternalToolsMainTab = "true";

	/**
	 * Empty body; the defaults come from the field initializers, which run as part of
	 * construction.
	 */
	public ProjectLaunchProgram() {
	}

	public String getATTR_MERGE_OUTPUT() {
		return ATTR_MERGE_OUTPUT;
	}

	/**
	 * As with every setter here, the value replaces the old one outright, and the setters do not
	 * touch each other's fields.
	 */
	public void setATTR_MERGE_OUTPUT(String aTTR_MERGE_OUTPUT) {
		ATTR_MERGE_OUTPUT = aTTR_MERGE_OUTPUT;
	}

	public String getATTR_REFRESH_SCOPE() {
		return ATTR_REFRESH_SCOPE;
	}

	public void setATTR_REFRESH_SCOPE(String aTTR_REFRESH_SCOPE) {
		ATTR_REFRESH_SCOPE = aTTR_REFRESH_SCOPE;
	}

	public String getAppendEnvironmentVariables() {
		return appendEnvironmentVariables;
	}

	public void setAppendEnvironmentVariables(String appendEnvironmentVariables) {
		this.appendEnvironmentVariables = appendEnvironmentVariables;
	}

	public String getEnvironmentVariables() {
		return environmentVariables;
	}

	public void setEnvironmentVariables(String environmentVariables) {
		this.environmentVariables = environmentVariables;
	}

	public String getATTR_APPEND_TO_FILE() {
		return ATTR_APPEND_TO_FILE;
	}

	public void setATTR_APPEND_TO_FILE(String aTTR_APPEND_TO_FILE) {
		ATTR_APPEND_TO_FILE = aTTR_APPEND_TO_FILE;
	}

	public String getATTR_CAPTURE_IN_FILE() {
		return ATTR_CAPTURE_IN_FILE;
	}

	public void setATTR_CAPTURE_IN_FILE(String aTTR_CAPTURE_IN_FILE) {
		ATTR_CAPTURE_IN_FILE = aTTR_CAPTURE_IN_FILE;
	}

	public String getATTR_CAPTURE_STDIN_FILE() {
		return ATTR_CAPTURE_STDIN_FILE;
	}

	public void setATTR_CAPTURE_STDIN_FILE(String aTTR_CAPTURE_STDIN_FILE) {
		ATTR_CAPTURE_STDIN_FILE = aTTR_CAPTURE_STDIN_FILE;
	}

	public String getATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE() {
		return ATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE;
	}

	public void setATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE(String aTTR_LAUNCH_CONFIGURATION_BUILD_SCOPE) {
		ATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE = aTTR_LAUNCH_CONFIGURATION_BUILD_SCOPE;
	}

	public String getATTR_LOCATION() {
		return ATTR_LOCATION;
	}

	public void setATTR_LOCATION(String aTTR_LOCATION) {
		ATTR_LOCATION = aTTR_LOCATION;
	}

	public String getATTR_TOOL_ARGUMENTS() {
		return ATTR_TOOL_ARGUMENTS;
	}

	public void setATTR_TOOL_ARGUMENTS(String aTTR_TOOL_ARGUMENTS) {
		ATTR_TOOL_ARGUMENTS = aTTR_TOOL_ARGUMENTS;
	}

	public String getATTR_WORKING_DIRECTORY() {
		return ATTR_WORKING_DIRECTORY;
	}

	public void setATTR_WORKING_DIRECTORY(String aTTR_WORKING_DIRECTORY) {
		ATTR_WORKING_DIRECTORY = aTTR_WORKING_DIRECTORY;
	}

	public String getATTR_CONSOLE_OUTPUT_ON() {
		return ATTR_CONSOLE_OUTPUT_ON;
	}

	public void setATTR_CONSOLE_OUTPUT_ON(String aTTR_CONSOLE_OUTPUT_ON) {
		ATTR_CONSOLE_OUTPUT_ON = aTTR_CONSOLE_OUTPUT_ON;
	}

	public String getATTR_LAUNCH_IN_BACKGROUND() {
		return ATTR_LAUNCH_IN_BACKGROUND;
	}

	public void setATTR_LAUNCH_IN_BACKGROUND(String aTTR_LAUNCH_IN_BACKGROUND) {
		ATTR_LAUNCH_IN_BACKGROUND = aTTR_LAUNCH_IN_BACKGROUND;
	}

	public String getEditedByExternalToolsMainTab() {
		return editedByExternalToolsMainTab;
	}

	public void setEditedByExternalToolsMainTab(String editedByExternalToolsMainTab) {
		this.editedByExternalToolsMainTab = editedByExternalToolsMainTab;
	}

}
