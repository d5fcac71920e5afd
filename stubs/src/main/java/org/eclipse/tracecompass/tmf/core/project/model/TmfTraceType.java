/*
 * Stand-in for Trace Compass's registry of trace types (org.eclipse.tracecompass.tmf.core.project.model),
 * which no reachable registry serves. It knows the one type its events editor reads: the trace-event
 * format, Chrome's JSON files of trace events.
 */
package org.eclipse.tracecompass.tmf.core.project.model;

public final class TmfTraceType {
	/** The trace-event format's type. */
	public static final TraceTypeHelper TRACE_EVENT = new TraceTypeHelper("org.eclipse.tracecompass.incubator.traceevent.core.trace", //$NON-NLS-1$
			"Trace Event format"); //$NON-NLS-1$

	private TmfTraceType() {
	}

	/** The type of that id, or null for a type the stand-in does not know. */
	public static TraceTypeHelper getTraceType(String id) {
		return TRACE_EVENT.getTraceTypeId().equals(id) ? TRACE_EVENT : null;
	}
}
