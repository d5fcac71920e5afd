/*
 * Flattens gdb's -symbol-info-variables answer into variable names. It walks every file entry
 * under symbols.debug and every symbol inside each file, keeping the order gdb gave. For
 * {debug=[{filename="main.c",symbols=[{name="counter"},{name="buf"}]}]}, the result is counter,
 * then buf.
 */
package org.talvevan.ide.tools.liveservice.debug.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MITuple;
import org.eclipse.cdt.dsf.mi.service.command.output.MIValue;

/**
 * The answer to gdb's -symbol-info-variables: the global and static variables that have debug
 * information, per source file (symbols={debug=[{filename,symbols=[{name,type,...}]}]}).
 */
public class MISymbolInfoVariablesInfo extends MIInfo {

	public static class GlobalVariable {
		private final String name;

		GlobalVariable(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public MISymbolInfoVariablesInfo(MIOutput output) {
		super(output);
	}

	public List<GlobalVariable> getVariables() {
		List<GlobalVariable> variables = new ArrayList<>();
		MIValue symbols = getFields().getField("symbols"); //$NON-NLS-1$
		// An answer without a symbols tuple, such as an error answer, gives an empty list.
		if (symbols instanceof MITuple) {
			for (MIValue file : ((MITuple) symbols).getList("debug")) { //$NON-NLS-1$
				for (MIValue symbol : ((MITuple) file).getList("symbols")) { //$NON-NLS-1$
					// Names are not merged, so a static of the same name in two files appears
					// twice. A symbol without a name field gives a null name.
					variables.add(new GlobalVariable(((MITuple) symbol).getString("name", null))); //$NON-NLS-1$
				}
			}
		}
		return variables;
	}
}
