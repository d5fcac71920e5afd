/*
 * Finds GNU binary tools for the workspace project that owns a given file and builds CDT wrappers
 * around them. Each factory method that takes a file first records that file's project in the
 * shared project field. The path getters then look up each tool in three steps: the project's
 * toolchain bin folder through ToolChainPath, then the extension's configured data, then the bare
 * tool name. A wrapper whose path is empty, or whose constructor throws an IOException, is
 * returned as null.
 */
package org.talvevan.ide.tools.riscv.binaryanalyzer.utils;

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
import org.talvevan.ide.tools.riscv.binaryanalyzer.nl.ToolChainPath;
import org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory.ToolNM;
import org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory.ToolObjdump;
import org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory.ToolReadelf;
import org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory.ToolStrings;

public class RVToolFactory extends DefaultGnuToolFactory implements IRVToolFactory{

	/**
	 * Set by getProjectByFile and never cleared. A file outside the workspace leaves the previous
	 * project in place, and getCPPFilt, which takes no file, resolves against whichever project
	 * was last recorded.
	 */
	IProject project = null;
	
	public RVToolFactory(final ICExtension extension) {
		super(extension);
		this.fExtension = extension;
	}
	
	protected void getProjectByFile(IPath file) {
        // getFileForLocation maps an absolute file-system location to a workspace file and yields
        // null when no workspace file matches it.
        IFile f= ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(file);
        if (f != null) {
            project= f.getProject();
        }
 	}
	
	@Override
	public Addr2line getAddr2line(IPath elf) {
		// The project has to be recorded first, because getAddr2linePath reads it to pick the
		// toolchain's addr2line.
		this.getProjectByFile(elf);
		
		IPath addr2linepath = getAddr2linePath();
		Addr2line addr2line = null;
		// An empty path is treated like a missing one and no process is started, so callers must
		// handle a null result.
		if (addr2linepath != null && !addr2linepath.isEmpty()) {
			try {
				addr2line = new Addr2line(addr2linepath.toOSString(), elf.toOSString());
			} catch (IOException e) {
				// do nothing
			}
		}
		return addr2line;
	}

	@Override
	public CPPFilt getCPPFilt() {
		IPath cppfiltpath = getCPPFiltPath();
		CPPFilt cppfilt = null;
		if (cppfiltpath != null && !cppfiltpath.isEmpty()) {
			try {
				cppfilt = new CPPFilt(cppfiltpath.toOSString());
			} catch (IOException e) {
				// do nothing
			}
		}
		return cppfilt;
	}

	@Override
	public Objdump getObjdump(IPath elf) {
		this.getProjectByFile(elf);
		
		IPath objdumppath = getObjdumpPath();
		String objdumpargs = getObjdumpArgs();
		Objdump objdump = null;
		if (objdumppath != null && !objdumppath.isEmpty()) {
			try {
				objdump = new Objdump(objdumppath.toOSString(), objdumpargs, elf.toOSString());
			} catch (IOException e) {
				// do nothing
			}
		}
		return objdump;
	}

	@Override
	public NM getNM(IPath elf) {
		this.getProjectByFile(elf);
		
		IPath nmpath = getNMPath();
		String nmargs = getNMArgs();
		NM nm = null;
		if (nmpath != null && !nmpath.isEmpty()) {
			try {
				nm = new NM(nmpath.toOSString(), nmargs, elf.toOSString());
			} catch (IOException e) {
				// do nothing
			}
		}
		return nm;
	}

	@Override
	protected IPath getAddr2linePath() {
		String value = null;
		// First choice is the tool in the project's toolchain bin folder; this step is skipped
		// when no project has been recorded.
		if (this.project != null)
			value = ToolChainPath.getToolChainGCCBinPath(project, "addr2line");
		// A null or zero-length result at any step falls through to the next source.
		if (value == null || value.length() == 0) {
			ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
			if (ref != null) {
				value = ref.getExtensionData("addr2line"); //$NON-NLS-1$
			}
		}
		if (value == null || value.length() == 0) {
			// The bare name is the last resort, so the returned path is never empty and the
			// empty-path check in the wrapper factories passes.
			value = "addr2line"; //$NON-NLS-1$
		}
		return new Path(value);
	}


	@Override
	public IPath getObjdumpPath() {
		String value = null;
		if (this.project != null)
			value = ToolChainPath.getToolChainGCCBinPath(project, "objdump");
		if (value == null || value.length() == 0) {
			ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
			if (ref != null) {
				value = ref.getExtensionData("objdump"); //$NON-NLS-1$
			}
		}
		if (value == null || value.length() == 0) {
			value = "objdump"; //$NON-NLS-1$
		}
		return new Path(value);
	}

	/**
	 * Read from the extension's configured data only, since the toolchain folder holds tools, not
	 * arguments. The final fallback is an empty string, never null.
	 */
	@Override
	protected String getObjdumpArgs() {
		String value = null;
		if (value == null || value.length() == 0) {
			ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
			if (ref != null) {
				value = ref.getExtensionData("objdumpArgs"); //$NON-NLS-1$
			}
		}
		if (value == null || value.length() == 0) {
			value = ""; //$NON-NLS-1$
		}
		return value;
	}

	@Override
	protected IPath getCPPFiltPath() {
		String value = null;
		if (this.project != null)
			value = ToolChainPath.getToolChainGCCBinPath(project, "c++filt");
		if (value == null || value.length() == 0) {
			ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
			if (ref != null) {
				value = ref.getExtensionData("c++filt"); //$NON-NLS-1$
			}
		}
		if (value == null || value.length() == 0) {
			value = "c++filt"; //$NON-NLS-1$
		}
		return new Path(value);
	}


	/**
	 * Uses the same three-step lookup as the other path getters, here for the strip tool.
	 */
	protected IPath getStripPath() {
		String value = null;
		if (this.project != null)
			value = ToolChainPath.getToolChainGCCBinPath(project, "strip");
		if (value == null || value.length() == 0) {
			ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
			if (ref != null) {
				value = ref.getExtensionData("strip"); //$NON-NLS-1$
			}
		}
		if (value == null || value.length() == 0) {
			value = "strip"; //$NON-NLS-1$
		}
		return new Path(value);
	}

	@Override
	public IPath getNMPath() {
		String value = null;
		if (this.project != null)
			value = ToolChainPath.getToolChainGCCBinPath(project, "nm");
		if (value == null || value.length() == 0) {
			ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
			if (ref != null) {
				value = ref.getExtensionData("nm"); //$NON-NLS-1$
			}
		}
		if (value == null || value.length() == 0) {
			value = "nm"; //$NON-NLS-1$
		}
		return new Path(value);
	}

	@Override
	protected String getNMArgs() {
		// Unlike getObjdumpArgs, this also asks the toolchain lookup first, under the key nmArgs,
		// before the extension data; the final fallback is an empty string, never null.
		String value = null;
		if (this.project != null)
			value = ToolChainPath.getToolChainGCCBinPath(project, "nmArgs");
		if (value == null || value.length() == 0) {
			ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
			if (ref != null) {
				value = ref.getExtensionData("nmArgs"); //$NON-NLS-1$
			}
		}
		if (value == null || value.length() == 0) {
			value = ""; //$NON-NLS-1$
		}
		return value;
	}

	@Override
	public IPath getStringsPath() {
		return null;
	}

	@Override
	public IPath getReadElfPath() {
		return null;
	}

	@Override
	public ToolObjdump getToolObjdump(IPath program) {
		
		// The project is recorded before getObjdumpPath runs so that the toolchain's objdump is
		// chosen; unlike getObjdump, no extra arguments are passed to the wrapper.
		this.getProjectByFile(program);
		
		IPath objdumppath = getObjdumpPath();
		ToolObjdump objdump = null;
		if (objdumppath != null && !objdumppath.isEmpty()) {
			try {
				objdump = new ToolObjdump(objdumppath.toOSString(), program.toOSString());
			} catch (IOException e) {
				// do nothing
			}
		}
		return objdump;
	}

	@Override
	public ToolNM getToolNM(IPath program) {
		return null;
	}

	@Override
	public ToolReadelf getToolReadelf(IPath program) {
		return null;
	}

	@Override
	public ToolStrings getToolStrings(IPath program) {
		return null;
	}

}
