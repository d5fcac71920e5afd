package org.talvevan.ide.tools.arm.binaryanalyzer.utils;

import org.eclipse.cdt.utils.IGnuToolFactory;
import org.eclipse.core.runtime.IPath;
import org.talvevan.ide.tools.arm.binaryanalyzer.toolfactory.ToolNM;
import org.talvevan.ide.tools.arm.binaryanalyzer.toolfactory.ToolObjdump;
import org.talvevan.ide.tools.arm.binaryanalyzer.toolfactory.ToolReadelf;
import org.talvevan.ide.tools.arm.binaryanalyzer.toolfactory.ToolStrings;

/**
 * Interface to construct Tool-set
 *
 */

public interface IARMToolFactory extends IGnuToolFactory {

    /**
     * Returns path to objdump tool.
     * @return
     */
    public IPath getObjdumpPath();

    /**
     * Returns path to nm tool.
     * @return
     */
    public IPath getNMPath();
    
    /**
     * Returns path to apropriate tool.
     * @return
     */
    public IPath getStringsPath(); 

    /**
     * Returns path to apropriate tool.
     * @return
     */
    public IPath getReadElfPath(); 
    
    /**
     * Returns an Objdump-adaptor for apropriate tool.
     * @param path core file
     */
    public ToolObjdump getToolObjdump(IPath path);

    /**
     * Returns an NM-adaptor for apropriate tool.
     * @param path core file
     */
    public ToolNM getToolNM(IPath path); 
    
    /**
     * Returns an Readelf-adaptor for apropriate tool.
     * @param path core file
     */
    public ToolReadelf getToolReadelf(IPath path); 
    
    /**
     * Returns an Strings-adaptor for apropriate tool.
     * @param path core file
     */
    public ToolStrings getToolStrings(IPath path); 
}
