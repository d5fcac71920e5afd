/*
 * Builds GNU binutils wrappers (addr2line, c++filt, objdump, nm) for a binary file, resolving each
 * tool's executable in three steps: the project's toolchain bin path, then the CDT extension data,
 * then the bare tool name. getAddr2line and getObjdump first record the workspace project that
 * owns the given file in a shared field, and every path lookup that tries the project step reads
 * that field. As a result, what getCPPFilt, getNM and getToolObjdump resolve depends on which file
 * an earlier call passed. When a wrapper constructor throws an IOException, the getter returns
 * null. The Strings and Readelf paths and the NM, Readelf and Strings adaptors are always null.
 */
package org.talvevan.ide.tools.arm.binaryanalyzer.utils;

import java.io.IOException;

import org.eclipse.cdt.core.ICExtension;
import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.cdt.utils.Addr2line;
import org.eclipse.cdt.utils.CPPFilt;
import org.eclipse.cdt.utils.DefaultGnuToolFactory;
import org.eclipse.cdt.utils.NM;
import org.eclipse.cdt.utils.Objdump;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talvevan.ide.tools.arm.binaryanalyzer.nl.ToolChainPath;
import org.talvevan.ide.tools.arm.binaryanalyzer.toolfactory.ToolNM;
import org.talvevan.ide.tools.arm.binaryanalyzer.toolfactory.ToolObjdump;
import org.talvevan.ide.tools.arm.binaryanalyzer.toolfactory.ToolReadelf;
import org.talvevan.ide.tools.arm.binaryanalyzer.toolfactory.ToolStrings;

/**
 * Factory to construct Tool-set
 *
 */

public class ARMToolFactory extends DefaultGnuToolFactory implements IARMToolFactory {

	/**
	 * Set only as a side effect of getProjectByFile, which getAddr2line and getObjdump call. The other tool
	 * getters use whatever project an earlier such call left here, or fall back to the
	 * global setting if there is none.
	 */
	IProject project = null;
	
	public ARMToolFactory(ICExtension ext) {
		super(ext);
		// fExtension supplies the global extension data read by every lookup below.
		this.fExtension = ext;
	}
	
    /**
     * getFileForLocation maps an absolute file system path to a workspace file; for a file outside
     * the workspace it returns null, and the project field keeps its previous value instead of
     * being cleared.
     */
    protected void getProjectByFile(IPath file)
    {
        IFile f = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(file);
        if (f != null) {
            project = f.getProject();
        }
    }

    @Override
	public Addr2line getAddr2line( IPath path ) {
		getProjectByFile(path);
		IPath addr2LinePath = getAddr2linePath();
		Addr2line addr2line = null;
		// The lookup always falls back to at least "addr2line", so the path is non-empty; an
		// IOException from the constructor makes this method return null instead of throwing.
		if ( addr2LinePath != null && !addr2LinePath.isEmpty() ) {
			try {
				addr2line = new Addr2line( addr2LinePath.toOSString(), path.toOSString() );
			}
			catch( IOException e ) {
				addr2line = null;
			}
		}
		return addr2line;
	}

	@Override
	public CPPFilt getCPPFilt() {
		// c++filt is not tied to a binary, so only the executable path is passed and no project is
		// recorded first.
		IPath cppFiltPath = getCPPFiltPath();
		CPPFilt cppfilt = null;
		if ( cppFiltPath != null && !cppFiltPath.isEmpty() ) {
			try {
				cppfilt = new CPPFilt( cppFiltPath.toOSString() );
			}
			catch( IOException e ) {
				cppfilt = null;
			}
		}
		return cppfilt;
	}

    @Override
	public Objdump getObjdump( IPath path ) {
		getProjectByFile(path);
		IPath objdumpPath = getObjdumpPath();
        // Objdump is built with the arguments from getObjdumpArgs.
        String objdumpArgs = getObjdumpArgs();
		Objdump objdump = null;
		if ( objdumpPath != null && !objdumpPath.isEmpty() ) {
			try {
				// The argument string may be empty but is never null, because getObjdumpArgs
				// defaults to "".
				objdump = new Objdump( objdumpPath.toOSString(), objdumpArgs, path.toOSString() );
			}
			catch( IOException e ) {
				objdump = null;
			}
		}
		return objdump;
    }


	@Override
	public NM getNM( IPath path ) {
		// No project is recorded here, so the NM path and arguments come from whatever project an
		// earlier getAddr2line or getObjdump call set.
		IPath nmPath = getNMPath();
        String nmArgs = getNMArgs();
		NM nm = null;
		if ( nmPath != null && !nmPath.isEmpty() ) {
			try {
				nm = new NM( nmPath.toOSString(), nmArgs, path.toOSString() );
			}
			catch( IOException e ) {
				nm = null;
			}
		}
		return nm;
	}

    
    protected IPath getAddr2linePath() 
    { 
        // Example: with no project and extension data "addr2line" set to "my-addr2line", the
        // result is Path("my-addr2line"); with neither set, it is Path("addr2line").
        String value = null;        
        //Пытаемся получить путь из проектной настройки
        if (project != null) value = ToolChainPath.getToolChainGCCBinPath(project, "addr2line");        
        //Пытаемся получить путь из глобальной настройки
        if (value == null || value.length() == 0) {
            ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
            if (ref != null) value = ref.getExtensionData("addr2line");            
        }
        // An empty string counts as unset at every step, so an empty project value falls through
        // to the global setting.
        if (value == null || value.length() == 0) value = "addr2line";
        return new Path(value); 
    }
    
    public IPath getObjdumpPath()
    { 
        String value = null;        
        //Пытаемся получить путь из проектной настройки
        if (project != null) value = ToolChainPath.getToolChainGCCBinPath(project, "objdump");        
        //Пытаемся получить путь из глобальной настройки
        if (value == null || value.length() == 0) {
            ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
            if (ref != null) value = ref.getExtensionData("objdump");            
        }
        // Same three-step lookup as addr2line, ending with the bare name "objdump".
        if (value == null || value.length() == 0) value = "objdump";
        return new Path(value);
    } 

    protected String getObjdumpArgs()
    { 
        String value = null;        
        // The toolchain folder holds tools, not arguments, so only the global setting is read.
        //Пытаемся получить путь из глобальной настройки
        if (value == null || value.length() == 0) {
            ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
            if (ref != null) value = ref.getExtensionData("objdumpArgs");            
        }
        // Returns "" rather than null when unset, so the Objdump constructor always gets a string.
        if (value == null || value.length() == 0) value = "";
        return value;
    }

    protected IPath getCPPFiltPath()
    { 
        String value = null;        
        //Пытаемся получить путь из проектной настройки
        if (project != null) value = ToolChainPath.getToolChainGCCBinPath(project, "c++filt");        
        //Пытаемся получить путь из глобальной настройки
        if (value == null || value.length() == 0) {
            ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
            if (ref != null) value = ref.getExtensionData("c++filt");            
        }
        // Same three-step lookup, ending with the bare name "c++filt".
        if (value == null || value.length() == 0) value = "c++filt";
        return new Path(value);
    }

    protected IPath getStripPath()
    { 
        String value = null;        
        //Пытаемся получить путь из проектной настройки
        if (project != null) value = ToolChainPath.getToolChainGCCBinPath(project, "strip");        
        //Пытаемся получить путь из глобальной настройки
        if (value == null || value.length() == 0) {
            ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
            if (ref != null) value = ref.getExtensionData("strip");            
        }
        // Same three-step lookup, ending with the bare name "strip".
        if (value == null || value.length() == 0) value = "strip";
        return new Path(value);
    }

    public IPath getNMPath()
    { 
        String value = null;        
        //Пытаемся получить путь из проектной настройки
        if (project != null) value = ToolChainPath.getToolChainGCCBinPath(project, "nm");        
        //Пытаемся получить путь из глобальной настройки
        if (value == null || value.length() == 0) {
            ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
            if (ref != null) value = ref.getExtensionData("nm");            
        }
        // Same three-step lookup, ending with the bare name "nm".
        if (value == null || value.length() == 0) value = "nm";
        return new Path(value);
    }

    protected String getNMArgs()
    { 
        String value = null;        
        //Пытаемся получить путь из проектной настройки
        if (project != null) value = ToolChainPath.getToolChainGCCBinPath(project, "nmArgs");        
        //Пытаемся получить путь из глобальной настройки
        if (value == null || value.length() == 0) {
            ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
            if (ref != null) value = ref.getExtensionData("nmArgs");            
        }
        // Defaults to an empty argument string, never null.
        if (value == null || value.length() == 0) value = "";
        return value;
    }

    public IPath getStringsPath()
    { 
        // Always null for this factory, and so is getReadElfPath.
        return null;
    }

    public IPath getReadElfPath()
    { 
        return null;
    }

    public ToolObjdump getToolObjdump(IPath path) {
        // The project is not recorded for this file, so the path comes from any project left by
        // earlier calls; unlike getObjdump, no argument string is passed.
        IPath objdumpPath = getObjdumpPath();
        ToolObjdump objdump = null;
        if ( objdumpPath != null && !objdumpPath.isEmpty() ) {
            try {
                objdump = new ToolObjdump( objdumpPath.toOSString(), path.toOSString() );
            }
            catch( IOException e ) {
                objdump = null;
            }
        }
        return objdump;
    }

    public ToolNM getToolNM(IPath path) {
        // The NM, Readelf and Strings adaptors are always null here, so callers get no adaptor for
        // these tools.
        return null;
    }; 
    public ToolReadelf getToolReadelf(IPath path) {
        return null;
    }; 
    public ToolStrings getToolStrings(IPath path) {
        return null;
    }; 
    
}
