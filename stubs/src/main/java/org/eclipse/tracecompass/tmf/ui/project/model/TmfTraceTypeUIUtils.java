/* Stand-in for Trace Compass's trace type utilities (org.eclipse.tracecompass.tmf.ui.project.model), which no reachable registry serves: the type of a trace is a persistent property of its file. */
package org.eclipse.tracecompass.tmf.ui.project.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.tracecompass.tmf.core.project.model.TraceTypeHelper;

public class TmfTraceTypeUIUtils {
	private static final QualifiedName TRACE_TYPE = new QualifiedName("org.eclipse.tracecompass.tmf.core", "traceType"); //$NON-NLS-1$ //$NON-NLS-2$

	public static IStatus setTraceType(IResource resource, TraceTypeHelper traceType) throws CoreException {
		resource.setPersistentProperty(TRACE_TYPE, traceType.getTraceTypeId());
		return Status.OK_STATUS;
	}

	public static String getTraceTypeId(IResource resource) {
		try {
			return resource.getPersistentProperty(TRACE_TYPE);
		} catch (CoreException e) {
			return null; // a resource that is gone has no type
		}
	}
}
