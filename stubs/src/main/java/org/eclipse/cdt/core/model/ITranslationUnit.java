/*
 * Stand-in for CDT's ITranslationUnit (org.eclipse.cdt.core.model): a source file in the C model;
 * only the type, which the project's code tests for.
 */
package org.eclipse.cdt.core.model;

public interface ITranslationUnit extends ICElement, ISourceReference {
}
