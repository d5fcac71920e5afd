/*
 * Switches the launch bar's active launch descriptor to match either a project or a launch file
 * name. For a project, it first records the currently active configuration under its owning
 * project in a shared static map. It then picks a configuration name for the target project, from
 * that map or else from the project's configurations by type. Finally it activates the launch bar
 * descriptor that has that name. The string overload skips the search and activates a descriptor
 * by the given name directly; core exceptions are printed and not rethrown.
 */
package org.talvevan.ide.tools.riscv.managedbuilder;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.embedcdt.core.EclipseUtils;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.launchbar.core.ILaunchDescriptor;

public class LaunchSelection {
	/**
	 * Launch configuration type identifiers, compared against getType().getIdentifier(); the scans
	 * below try them in the order OpenOCD, J-Link, QEMU.
	 */
	private static String KEY_OPENOCD = "ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType";
	private static String KEY_JLINK = "ilg.gnumcueclipse.debug.gdbjtag.jlink.launchConfigurationType";
	private static String KEY_QEMU = "org.talvevan.debug.gdbjtag.qemu.riscv.launchConfigurationType";
	//Record history of launching
	private static Map<String,String> historyLaunch = new HashMap<String,String>();
	/**
	 * comply with Launch config
	 * priority : OpenOCD > J-Link > QEMU > others
	 */
	public static void doLaunchSelection(ICProject cproj) throws ExecutionException{
		//Default project
		IProject prj = cproj.getProject();
		String proName = prj.getName();
		//Launch config Manager
		ILaunchBarManager launchBarManager = CDebugCorePlugin.getService(ILaunchBarManager.class);
		//Remember the active launch configuration of its project; stop if there is none
		try {
			// This step runs before the target project is handled. For example, moving from
			// project A with "A Debug" active to project B stores A -> "A Debug", so selecting A
			// later restores it.
			ILaunchConfiguration launchConfig = launchBarManager.getActiveLaunchConfiguration();
			// With no active configuration, or one without a workspace file (stored locally), the
			// whole method returns and no switch takes place.
			if(launchConfig == null || launchConfig.getFile() == null){
				return;
			}
			IProject proOf = EclipseUtils.getProjectByLaunchConfiguration(launchConfig);
			if(proOf != null){
				historyLaunch.put(proOf.getName(), launchConfig.getName());
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		//Priority: OpenOCD > J-Link > QEMU > others
		if (prj.isOpen()) {
			String selecLaunchNameString = "";
			try {
				// A remembered name wins over every type scan, since each scan below runs only
				// while the name is still empty.
				if(historyLaunch.containsKey(proName)){
					selecLaunchNameString = historyLaunch.get(proName);
				}
				ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
				// All configurations in the workspace; each scan filters them by the name of the
				// owning project.
				ILaunchConfiguration[] iLaunchConfigurations = launchManager.getLaunchConfigurations();
				if(selecLaunchNameString.length() == 0){//OpenOCD`s
					for(ILaunchConfiguration iLaunchConfiguration:iLaunchConfigurations){
						IProject ipro = EclipseUtils.getProjectByLaunchConfiguration(iLaunchConfiguration);
						if(ipro != null){
							String iproName = ipro.getName();
							if(iproName.equals(proName)){
								if(iLaunchConfiguration.getType().getIdentifier().equals(KEY_OPENOCD)){
									selecLaunchNameString = iLaunchConfiguration.getName();
									break;
								}
							}
						}
					}
				}
				if(selecLaunchNameString.length() == 0){//J-Link`s
					for(ILaunchConfiguration iLaunchConfiguration:iLaunchConfigurations){
						IProject ipro = EclipseUtils.getProjectByLaunchConfiguration(iLaunchConfiguration);
						if(ipro != null){
							String iproName = ipro.getName();
							if(iproName.equals(proName)){
								if(iLaunchConfiguration.getType().getIdentifier().equals(KEY_JLINK)){
									selecLaunchNameString = iLaunchConfiguration.getName();
									break;
								}
							}
						}
					}
				}
				// This scan also records every other configuration of the project as it goes. A
				// QEMU one ends the loop at once; without one, the last project configuration in
				// array order is chosen. An empty result means the project has no configuration.
				if(selecLaunchNameString.length() == 0){//QEMU`s
					for(ILaunchConfiguration iLaunchConfiguration:iLaunchConfigurations){
						IProject ipro = EclipseUtils.getProjectByLaunchConfiguration(iLaunchConfiguration);
						if(ipro != null){
							String iproName = ipro.getName();
							if(iproName.equals(proName)){
								if(iLaunchConfiguration.getType().getIdentifier().equals(KEY_QEMU)){
									selecLaunchNameString = iLaunchConfiguration.getName();
									break;
								}
								selecLaunchNameString = iLaunchConfiguration.getName();
							}
						}
					}
				}
				//Judge the current launch file is the same as the desired launch file that you selected
				ILaunchDescriptor configDesc = launchBarManager.getActiveLaunchDescriptor();
				ILaunchDescriptor[] descs = launchBarManager.getLaunchDescriptors();
				//Switch the launch configuration
				if(selecLaunchNameString.length() > 0 && !selecLaunchNameString.equals(configDesc.getName())){
					for(ILaunchDescriptor iLaunchDescriptor:descs){
						if(iLaunchDescriptor.getName().equals(selecLaunchNameString)){
							launchBarManager.setActiveLaunchDescriptor(iLaunchDescriptor);
						}
					}
				}
			} catch (CoreException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * comply with Launch config
	 */
	public static void doLaunchSelection(String launchfile) throws ExecutionException{
		final ILaunchBarManager launchBarManager = CDebugCorePlugin.getService(ILaunchBarManager.class);
		// A null or empty name, a name equal to the active descriptor, or a name with no matching
		// descriptor leaves the launch bar unchanged.
		if(launchfile != null && launchfile.length() > 0){
			try {
				ILaunchDescriptor configDesc = launchBarManager.getActiveLaunchDescriptor();
				ILaunchDescriptor[] descs = launchBarManager.getLaunchDescriptors();
				//Switch the launch configuration if needed
				if(!launchfile.equals(configDesc.getName())){
					for(ILaunchDescriptor iLaunchDescriptor:descs){
						if(iLaunchDescriptor.getName().equals(launchfile)){
							launchBarManager.setActiveLaunchDescriptor(iLaunchDescriptor);
						}
					}
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
}
