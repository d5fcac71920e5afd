/*
 * Loads the binary analyzer's texts into static fields through the Eclipse NLS mechanism.
 */
package org.talvevan.ide.tools.arm.binaryanalyzer.nl;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the binary analyzer, read from messages.properties beside this class.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "org.talvevan.ide.tools.arm.binaryanalyzer.nl.messages"; //$NON-NLS-1$

	/**
	 * NLS fills each field from the key of the same name, so renaming a field means renaming its
	 * key too.
	 */
	public static String ToolBinaryCommand_AnalyzeThread;
	public static String ToolBinaryCommand_AnalyzeStdoutThread;
	public static String ToolBinaryCommand_AnalyzeStderrThread;
	public static String BinaryAnalyzerCommandDialog_Title;
	public static String BinaryAnalyzerCommandDialog_Command;
	public static String BinaryAnalyzerCommandDialog_Args;

	static {
		// Runs once when the class loads, before any field is read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances; fields are static.
	 */
	private Messages() {
	}
}
