/* Stand-in for the LaunchBar (org.eclipse.launchbar.core), which no reachable registry serves. */
package org.eclipse.launchbar.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public interface ILaunchBarManager {
	ILaunchDescriptor[] getLaunchDescriptors() throws CoreException;

	ILaunchDescriptor getActiveLaunchDescriptor() throws CoreException;

	void setActiveLaunchDescriptor(ILaunchDescriptor descriptor) throws CoreException;

	ILaunchConfiguration getActiveLaunchConfiguration() throws CoreException;

	/** The launch configuration of the descriptor; the stand-in has no launch targets, so target is not read. */
	ILaunchConfiguration getLaunchConfiguration(ILaunchDescriptor descriptor, Object target) throws CoreException;
}
