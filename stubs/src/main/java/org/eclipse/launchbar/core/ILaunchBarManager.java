/* Stand-in for the LaunchBar (org.eclipse.launchbar.core), which no reachable registry serves. */
package org.eclipse.launchbar.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.launchbar.core.target.ILaunchTarget;

public interface ILaunchBarManager {
	ILaunchDescriptor[] getLaunchDescriptors() throws CoreException;

	ILaunchDescriptor getActiveLaunchDescriptor() throws CoreException;

	void setActiveLaunchDescriptor(ILaunchDescriptor descriptor) throws CoreException;

	ILaunchConfiguration getActiveLaunchConfiguration() throws CoreException;

	ILaunchConfiguration getLaunchConfiguration(ILaunchDescriptor descriptor, ILaunchTarget target) throws CoreException;
}
