/*
 * Stand-in for CDT's DefaultGnuToolFactory (org.eclipse.cdt.utils): the base of a binary parser's
 * tool factory. It keeps the parser's extension and reads the tools and their arguments from the
 * extension's settings, else takes the bare tool name; the project's factories make every tool
 * themselves.
 */
package org.eclipse.cdt.utils;

import org.eclipse.cdt.core.ICExtension;
import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public abstract class DefaultGnuToolFactory implements IGnuToolFactory {

	protected ICExtension fExtension;

	public DefaultGnuToolFactory(ICExtension ext) {
		fExtension = ext;
	}

	private String getExtensionData(String key, String defaultValue) {
		ICConfigExtensionReference ref = fExtension.getConfigExtensionReference();
		String value = ref == null ? null : ref.getExtensionData(key);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	protected IPath getAddr2linePath() {
		return new Path(getExtensionData("addr2line", "addr2line")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected IPath getCPPFiltPath() {
		return new Path(getExtensionData("c++filt", "c++filt")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected String getObjdumpArgs() {
		return getExtensionData("objdumpArgs", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected String getNMArgs() {
		return getExtensionData("nmArgs", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
