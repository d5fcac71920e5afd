/*
 * Produces the gdb command that sources a temporary copy of the plugin's gcov.stp script.
 * getTraceCommond drives the copy through writeFromPartialScript and prefixes "source " to the
 * returned path. The status accessors only hold a boolean flag that callers set and read.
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

public class GprofOperateDump implements GcovOperateFactory {
	String traceOperate = "source ";
	boolean tstatus = false;
	private String partialScriptPath;
	
	public GprofOperateDump(IProject selectProject) {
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
		// An IOException leaves scriptPath empty, so callers receive "source " alone. The failure
		// only reaches the log.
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
		// The file name is appended directly to the plugin location, with no separator added.
		partialScriptPath = Activator.getPluginLocation() + "gcov.stp";
		String toWrite = "";
		String temp = "";
		File partialScript = new File(partialScriptPath);
		try ( BufferedReader scriptReader = new BufferedReader(new FileReader(partialScript))) {
            while ((temp = scriptReader.readLine()) != null) {
            	// Rejoining each line with "\n" normalises line endings and adds a trailing
            	// newline after the last line.
            	toWrite += temp + "\n";
            }
        }
		// Every call creates a fresh temp file with a timestamped prefix. Earlier copies are left
		// in place.
		File script = File.createTempFile("org.talvevan.ide.tools.riscv.gcov" + System.currentTimeMillis(), ".gdb");
		try (FileOutputStream scriptWriter = new FileOutputStream(script)) {
			// getBytes encodes with the platform default charset, the same charset FileReader used
			// to decode the source.
			scriptWriter.write(toWrite.getBytes());
		}
		return script.getAbsolutePath();
	}	
}
