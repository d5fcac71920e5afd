/*
 * One kind of profiling data dump that a debug session can ask gdb for (GcovOperateDump for the
 * .gcda files, GprofOperateDump for gmon.out): the gdb command that makes the target dump it, and
 * a status flag that callers set and read.
 */
package org.talvevan.ide.tools.riscv.gcov.gdb.utils;

public interface GcovOperateFactory {

	String getOperateType();

	String getDumpFile();

	String getTraceConfig();

	/** The gdb command that makes the target dump its data. */
	String getTraceCommond();

	boolean getStatus();

	void setStatus(boolean status);

	String getTraceTxtFile(String value);
}
