/* Stand-in for CDT's IBinaryContainer (org.eclipse.cdt.core.model): the binaries of a C/C++ project. */
package org.eclipse.cdt.core.model;

public interface IBinaryContainer extends ICElement {

	IBinary[] getBinaries() throws CModelException;
}
