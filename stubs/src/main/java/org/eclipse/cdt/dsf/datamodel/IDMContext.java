/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.datamodel;

/** Names the session a request is made in. */
public interface IDMContext {
	String getSessionId();
}
