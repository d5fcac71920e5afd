/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICElement;

public interface IIndexManager {
	void reindex(ICElement element);
}
