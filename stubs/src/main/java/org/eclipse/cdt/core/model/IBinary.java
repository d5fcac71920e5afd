/*
 * Stand-in for CDT's IBinary (org.eclipse.cdt.core.model): an executable or object file of a C/C++
 * project in the C model.
 */
package org.eclipse.cdt.core.model;

public interface IBinary extends ICElement {
}
