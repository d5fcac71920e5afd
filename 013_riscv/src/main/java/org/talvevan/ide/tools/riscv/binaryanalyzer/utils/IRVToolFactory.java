package org.talvevan.ide.tools.riscv.binaryanalyzer.utils;

import org.eclipse.cdt.utils.IGnuToolFactory;
import org.eclipse.core.runtime.IPath;
import org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory.ToolNM;
import org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory.ToolObjdump;
import org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory.ToolReadelf;
import org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory.ToolStrings;

/**
 * Adds path lookups and program-bound wrappers for objdump, nm, readelf and strings to the GNU
 * tool factory.
 */
public interface IRVToolFactory extends IGnuToolFactory {

	/**
	 * Get the full path for the objdump utility.
	 * 
	 * @return an IPath to the executable.
	 */
	public IPath getObjdumpPath();
	
	/**
	 * Get the full path for the NM utility.
	 * 
	 * @return an IPath to the executable.
	 */
	public IPath getNMPath();

	/**
	 * Get the full path for the strings utility.
	 * 
	 * @return an IPath to the executable.
	 */
	public IPath getStringsPath();

	/**
	 * Get the full path for the readelf utility.
	 * 
	 * @return an IPath to the executable.
	 */
	public IPath getReadElfPath();
	
	/**
	 * Callers must handle null. The shown factory returns null when a tool has no path, fails to
	 * start, or is not provided.
	 */
	public ToolObjdump getToolObjdump(IPath program);
	
	public ToolNM getToolNM(IPath program);
	
	public ToolReadelf getToolReadelf(IPath program);
	
	public ToolStrings getToolStrings(IPath program);
	
}
