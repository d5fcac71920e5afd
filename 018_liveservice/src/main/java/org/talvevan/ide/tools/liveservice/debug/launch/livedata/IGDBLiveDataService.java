package org.talvevan.ide.tools.liveservice.debug.launch.livedata;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIStackListFramesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarInfoPathExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.debug.core.model.MemoryByte;
import org.talvevan.ide.tools.liveservice.debug.utils.MISymbolInfoVariablesInfo;

/**
 * The live-data service of a debug session: gdb's variable objects, expressions and memory, read
 * while the target runs. Each call waits for gdb's answer and returns it, an error answer
 * included; null when the session gives none.
 */
public interface IGDBLiveDataService extends IDsfService {

	/** gdb's "info registers misa"; the register's line comes as console output. */
	MIInfo infoCPUMisa();

	/** A variable object for the expression in the current frame. */
	MIVarCreateInfo createVar(String expression);

	MIInfo deleteVar(String varName);

	MIVarAssignInfo assignVar(String varName, String expression);

	MIVarUpdateInfo updateVar(String varName);

	MIVarShowAttributesInfo showVarAttributes(String varName);

	/** The size of the expression in bytes, as the value of a variable object for sizeof(expression). */
	MIVarCreateInfo infoVarSizeExpression(String expression);

	MIVarInfoPathExpressionInfo infoVarPathExpression(String varName);

	/** The children from index from to toExclusive; all of them when both are 0. */
	MIVarListChildrenInfo listVarChildren(String varName, int from, int toExclusive);

	/** The variable object's value, or null. */
	String evaluateVarExpression(String varName);

	/** The expression's value, or null. */
	String evaluateExpression(String expression);

	/** format is one of NATURAL.Format, HEX.Format, DECIMAL.Format, OCTAL.Format, BINARY.Format. */
	MIVarSetFormatInfo setFormatVar(String varName, String format);

	/** The frames of the current thread, innermost first. */
	MIStackListFramesInfo gdbWhereLocation();

	/** Whether the session's gdb is too old for the live views' symbol queries. */
	boolean checkGDBIsOld();

	MISymbolInfoVariablesInfo gdbInfosymbolInfoVariables();

	/** The bytes at the address, or null when they cannot be read. */
	MemoryByte[] readMemory(String address, int length);

	void readMemory(String address, int length, DataRequestMonitor<MIDataReadMemoryInfo> rm);

	MIDataReadMemoryInfo readMemoryByAddress(String address, int length);
}
