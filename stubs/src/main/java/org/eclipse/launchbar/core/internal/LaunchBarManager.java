/* Stand-in for the LaunchBar (org.eclipse.launchbar.core), which no reachable registry serves. */
package org.eclipse.launchbar.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.launchbar.core.ILaunchDescriptor;

/**
 * Keeps a descriptor for each launch configuration of the workspace and the active one, remembered
 * by name; while none is chosen (or the chosen one is gone), the first is active.
 */
public class LaunchBarManager implements ILaunchBarManager {
	private static final class Descriptor implements ILaunchDescriptor {
		final ILaunchConfiguration configuration;

		Descriptor(ILaunchConfiguration configuration) {
			this.configuration = configuration;
		}

		@Override
		public String getName() {
			return configuration.getName();
		}
	}

	private String activeName;

	@Override
	public ILaunchDescriptor[] getLaunchDescriptors() throws CoreException {
		List<ILaunchDescriptor> list = new ArrayList<>();
		for (ILaunchConfiguration c : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations()) {
			list.add(new Descriptor(c));
		}
		return list.toArray(new ILaunchDescriptor[0]);
	}

	@Override
	public ILaunchDescriptor getActiveLaunchDescriptor() throws CoreException {
		ILaunchDescriptor[] descriptors = getLaunchDescriptors();
		for (ILaunchDescriptor d : descriptors) {
			if (d.getName().equals(activeName)) {
				return d;
			}
		}
		return descriptors.length > 0 ? descriptors[0] : null;
	}

	@Override
	public void setActiveLaunchDescriptor(ILaunchDescriptor descriptor) {
		activeName = descriptor == null ? null : descriptor.getName();
	}

	@Override
	public ILaunchConfiguration getActiveLaunchConfiguration() throws CoreException {
		ILaunchDescriptor active = getActiveLaunchDescriptor();
		return active == null ? null : ((Descriptor) active).configuration;
	}

	@Override
	public ILaunchConfiguration getLaunchConfiguration(ILaunchDescriptor descriptor, Object target) {
		return descriptor instanceof Descriptor ? ((Descriptor) descriptor).configuration : null;
	}
}
