/*
 * Builds a gdb "source <path>" command that runs a copy of the plugin's gcov.stp script.
 * getTraceCommond calls writeFromPartialScript on every call, and that method copies the script
 * into a new temporary .gdb file. getStatus and setStatus only read and write the tstatus flag for
 * callers.
 */
package org.talvevan.ide.tools.riscv.gcov.gdb.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.riscv.gcov.Activator;

public class GcovOperateDump implements GcovOperateFactory{
	String traceOperate = "source ";
	boolean tstatus = false;
	private String partialScriptPath;
	
	public GcovOperateDump(IProject selectProject) {
	}
	@Override
	public String getOperateType() {
		return null;
	}
	@Override
	public String getDumpFile() {
		return null;
	}

	@Override
	public String getTraceConfig() {
		return null;
	}

	@Override
	public String getTraceCommond() {
		String scriptPath = "";
		try {
			scriptPath = writeFromPartialScript();
		} catch (IOException e) {
			Logging.logError("Exception occurred", e, "");
		}	
		// If reading or writing the script failed, scriptPath is still empty and the command is
		// just "source " with no path. The error is only logged.
		return traceOperate + scriptPath;
	}

	@Override
	public boolean getStatus() {
		return tstatus;
	}

	@Override
	public void setStatus(boolean status) {
		tstatus = status;
	}

	@Override
	public String getTraceTxtFile(String value) {
		return null;
	}
	
	private String writeFromPartialScript() throws IOException {
		// The plugin location is joined to the file name without a separator, so the location has
		// to end with one for this path to resolve.
		partialScriptPath = Activator.getPluginLocation() + "gcov.stp";
		String toWrite = "";
		String temp = "";
		File partialScript = new File(partialScriptPath);
		try (BufferedReader scriptReader = new BufferedReader(new FileReader(partialScript))) {
            while ((temp = scriptReader.readLine()) != null) {
            	// Each line is rejoined with "\n", so the copy uses "\n" line endings whatever the
            	// source used. A non-empty script always ends with a newline.
            	toWrite += temp + "\n";
            }
        }
		// The millisecond timestamp in the prefix, together with createTempFile's own unique
		// suffix, gives each call a distinct file. Nothing here deletes it.
		File script = File.createTempFile("org.talvevan.ide.tools.riscv.gcov" + System.currentTimeMillis(), ".gdb");
		try (FileOutputStream scriptWriter = new FileOutputStream(script)) {
			scriptWriter.write(toWrite.getBytes());
		}
		return script.getAbsolutePath();
	}
}
