/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core.model;

public interface ICElement {
	ICProject getCProject();
}
