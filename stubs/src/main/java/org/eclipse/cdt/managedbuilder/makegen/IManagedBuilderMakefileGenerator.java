/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.makegen;

/** A makefile generator; the project's code reaches its methods by reflection. */
public interface IManagedBuilderMakefileGenerator {
}
