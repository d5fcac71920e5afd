/* Stand-in for Trace Compass's trace type description (org.eclipse.tracecompass.tmf.core.project.model), which no reachable registry serves: a trace type's id and name. */
package org.eclipse.tracecompass.tmf.core.project.model;

public class TraceTypeHelper {
	private final String id;
	private final String name;

	public TraceTypeHelper(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getTraceTypeId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
