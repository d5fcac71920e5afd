/* Stand-in for CDT's DSF-GDB MI commands, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.commands;

import java.util.function.Function;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

/** An MI command: its operation, parameters and how its answer is read. */
public class MICommand<V extends MIInfo> implements ICommand<V> {
	private final IDMContext context;
	private final String operation;
	private final String[] parameters;
	private final Function<MIOutput, V> result;

	public MICommand(IDMContext context, String operation, Function<MIOutput, V> result, String... parameters) {
		this.context = context;
		this.operation = operation;
		this.result = result;
		this.parameters = parameters;
	}

	@Override
	public IDMContext getContext() {
		return context;
	}

	public String getOperation() {
		return operation;
	}

	public V getResult(MIOutput output) {
		return result.apply(output);
	}

	/** Whether the command starts or stops the target, which gdb takes while the target runs. */
	public boolean isExecCommand() {
		return operation.startsWith("-exec-") || operation.equals("-gdb-exit"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The command line: a parameter holding blanks, quotes or backslashes, or none at all, becomes a C string. */
	public String constructCommand() {
		StringBuilder line = new StringBuilder(operation);
		for (String parameter : parameters) {
			line.append(' ');
			if (parameter.isEmpty() || parameter.matches(".*[\\s\"\\\\].*")) { //$NON-NLS-1$
				line.append('"').append(parameter.replace("\\", "\\\\").replace("\"", "\\\"")).append('"'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			} else {
				line.append(parameter);
			}
		}
		return line.toString();
	}

	@Override
	public String toString() {
		return constructCommand();
	}
}
