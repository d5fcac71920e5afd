/*
 * Stand-in for CDT's IGnuToolFactory (org.eclipse.cdt.utils): makes the GNU tool wrappers for a
 * binary; only the members the project's code overrides.
 */
package org.eclipse.cdt.utils;

import org.eclipse.core.runtime.IPath;

public interface IGnuToolFactory {

	Addr2line getAddr2line(IPath path);

	CPPFilt getCPPFilt();

	Objdump getObjdump(IPath path);

	NM getNM(IPath path);
}
