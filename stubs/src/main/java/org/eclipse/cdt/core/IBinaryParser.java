/*
 * Stand-in for CDT's IBinaryParser (org.eclipse.cdt.core): only the type of a parsed binary file,
 * which the project's code names.
 */
package org.eclipse.cdt.core;

public interface IBinaryParser {

	interface IBinaryObject {
	}
}
