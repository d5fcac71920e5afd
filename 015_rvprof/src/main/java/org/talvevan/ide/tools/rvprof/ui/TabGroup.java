/* The tabs of an RVProf launch configuration: the program, the RVProf and Nuclei Model servers, the startup settings and the common ones. */
package org.talvevan.ide.tools.rvprof.ui;

import org.eclipse.cdt.launch.ui.CMainTab;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class TabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		TabStartup tabStartup = new TabStartup();
		setTabs(new ILaunchConfigurationTab[] { new CMainTab(), new TabDebugger(tabStartup), tabStartup, new CommonTab() });
	}
}
