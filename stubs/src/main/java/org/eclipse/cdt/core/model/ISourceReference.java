/*
 * Stand-in for CDT's ISourceReference (org.eclipse.cdt.core.model): a C model element that has
 * source text; only the type, which the project's code tests for.
 */
package org.eclipse.cdt.core.model;

public interface ISourceReference {
}
