/* Stand-in for the LaunchBar (org.eclipse.launchbar.core), which no reachable registry serves. */
package org.eclipse.launchbar.core;

/** One entry of the launch bar: here, one launch configuration of the workspace. */
public interface ILaunchDescriptor {
	String getName();
}
