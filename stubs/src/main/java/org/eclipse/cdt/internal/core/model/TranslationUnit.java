/*
 * Stand-in for CDT's source file element (org.eclipse.cdt.internal.core.model.TranslationUnit).
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;

public class TranslationUnit extends CElement implements ITranslationUnit {

	public TranslationUnit(IFile file) {
		super(file);
	}
}
