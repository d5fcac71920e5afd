/* Stand-in for CDT's DSF-GDB MI command factory, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataWriteMemoryInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIStackListFramesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarInfoPathExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;

/** Makes the MI commands of gdb's manual that the session's users send. */
@SuppressWarnings("nls")
public class CommandFactory {

	/** A CLI command run by gdb's console interpreter; its text comes back as console records. */
	public ICommand<MIInfo> createMIInterpreterExecConsole(IDMContext ctx, String cmd) {
		return new MICommand<>(ctx, "-interpreter-exec", MIInfo::new, "console", cmd);
	}

	public ICommand<MIInfo> createMIGDBSet(IDMContext ctx, String... params) {
		return new MICommand<>(ctx, "-gdb-set", MIInfo::new, params);
	}

	/**
	 * The answer is a plain MIInfo in this stub; CDT's factory returns a version info that parses
	 * gdb's version text.
	 */
	public ICommand<MIInfo> createMIGDBVersion(IDMContext ctx) {
		return new MICommand<>(ctx, "-gdb-version", MIInfo::new);
	}

	public ICommand<MIInfo> createMIGDBExit(IDMContext ctx) {
		return new MICommand<>(ctx, "-gdb-exit", MIInfo::new);
	}

	public ICommand<MIInfo> createMIFileExecAndSymbols(IDMContext ctx, String file) {
		return new MICommand<>(ctx, "-file-exec-and-symbols", MIInfo::new, file);
	}

	/**
	 * Always sends the plain remote target kind; CDT's factory takes an extra flag that can select
	 * extended-remote, and that choice is missing here.
	 */
	public ICommand<MIInfo> createMITargetSelect(IDMContext ctx, String host, String port) {
		return new MICommand<>(ctx, "-target-select", MIInfo::new, "remote", host + ":" + port);
	}

	public ICommand<MIInfo> createMITargetDownload(IDMContext ctx) {
		return new MICommand<>(ctx, "-target-download", MIInfo::new);
	}

	public ICommand<MIInfo> createMITargetDetach(IDMContext ctx) {
		return new MICommand<>(ctx, "-target-detach", MIInfo::new);
	}

	/**
	 * The answer is only an MIInfo, not CDT's MIBreakInsertInfo, so the bkpt tuple has to be read
	 * from the output's result record.
	 */
	public ICommand<MIInfo> createMIBreakInsert(IDMContext ctx, boolean isTemporary, String location) {
		return isTemporary ? new MICommand<>(ctx, "-break-insert", MIInfo::new, "-t", location)
				: new MICommand<>(ctx, "-break-insert", MIInfo::new, location);
	}

	public ICommand<MIInfo> createMIExecContinue(IDMContext ctx) {
		return new MICommand<>(ctx, "-exec-continue", MIInfo::new);
	}

	public ICommand<MIInfo> createMIExecInterrupt(IDMContext ctx) {
		return new MICommand<>(ctx, "-exec-interrupt", MIInfo::new);
	}

	public ICommand<MIStackListFramesInfo> createMIStackListFrames(IDMContext ctx) {
		return new MICommand<>(ctx, "-stack-list-frames", MIStackListFramesInfo::new);
	}

	public ICommand<MIDataEvaluateExpressionInfo> createMIDataEvaluateExpression(IDMContext ctx, String expression) {
		return new MICommand<>(ctx, "-data-evaluate-expression", MIDataEvaluateExpressionInfo::new, expression);
	}

	public ICommand<MIDataReadMemoryInfo> createMIDataReadMemoryBytes(IDMContext ctx, String address, long offset, int count) {
		return new MICommand<>(ctx, "-data-read-memory-bytes", MIDataReadMemoryInfo::new, "-o", Long.toString(offset), address,
				Integer.toString(count));
	}

	/** Writes the value as one word of wordSize bytes; wordFormat is MI's letter, x for hexadecimal. */
	public ICommand<MIDataWriteMemoryInfo> createMIDataWriteMemory(IDMContext ctx, long offset, String address, char wordFormat,
			int wordSize, String value) {
		return new MICommand<>(ctx, "-data-write-memory", MIDataWriteMemoryInfo::new, "-o", Long.toString(offset), address,
				String.valueOf(wordFormat), Integer.toString(wordSize), value);
	}

	/** Writes the hex bytes, repeated to fill count bytes when count is given. */
	public ICommand<MIInfo> createMIDataWriteMemoryBytes(IDMContext ctx, String address, String contents, long count) {
		// count is sent in every case, not only when a caller means to fill, so gdb always gets a
		// byte count as the third argument.
		return new MICommand<>(ctx, "-data-write-memory-bytes", MIInfo::new, address, contents, Long.toString(count));
	}

	/** A variable object for the expression in the current frame. */
	public ICommand<MIVarCreateInfo> createMIVarCreate(IDMContext ctx, String expression) {
		return new MICommand<>(ctx, "-var-create", MIVarCreateInfo::new, "-", "*", expression);
	}

	public ICommand<MIInfo> createMIVarDelete(IDMContext ctx, String name) {
		return new MICommand<>(ctx, "-var-delete", MIInfo::new, name);
	}

	public ICommand<MIVarAssignInfo> createMIVarAssign(IDMContext ctx, String name, String expression) {
		return new MICommand<>(ctx, "-var-assign", MIVarAssignInfo::new, name, expression);
	}

	public ICommand<MIVarUpdateInfo> createMIVarUpdate(IDMContext ctx, String name) {
		return new MICommand<>(ctx, "-var-update", MIVarUpdateInfo::new, "--all-values", name);
	}

	public ICommand<MIVarShowAttributesInfo> createMIVarShowAttributes(IDMContext ctx, String name) {
		return new MICommand<>(ctx, "-var-show-attributes", MIVarShowAttributesInfo::new, name);
	}

	public ICommand<MIVarInfoPathExpressionInfo> createMIVarInfoPathExpression(IDMContext ctx, String name) {
		return new MICommand<>(ctx, "-var-info-path-expression", MIVarInfoPathExpressionInfo::new, name);
	}

	/** The children from index from to to (exclusive); all of them when both are 0. */
	public ICommand<MIVarListChildrenInfo> createMIVarListChildren(IDMContext ctx, String name, int from, int to) {
		return from == 0 && to == 0 ? new MICommand<>(ctx, "-var-list-children", MIVarListChildrenInfo::new, "--all-values", name)
				: new MICommand<>(ctx, "-var-list-children", MIVarListChildrenInfo::new, "--all-values", name, Integer.toString(from),
						Integer.toString(to));
	}

	/** format is MI's: natural, hexadecimal, decimal, octal or binary. */
	public ICommand<MIVarSetFormatInfo> createMIVarSetFormat(IDMContext ctx, String name, String format) {
		return new MICommand<>(ctx, "-var-set-format", MIVarSetFormatInfo::new, name, format);
	}

	public ICommand<MIVarEvaluateExpressionInfo> createMIVarEvaluateExpression(IDMContext ctx, String name) {
		return new MICommand<>(ctx, "-var-evaluate-expression", MIVarEvaluateExpressionInfo::new, name);
	}
}
