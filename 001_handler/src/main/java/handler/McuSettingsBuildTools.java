/*
 * Opens the workbench preferences dialog with one fixed page selected, parented on the active
 * workbench window's shell. Passing null for the displayed page IDs leaves every preference page
 * available in the dialog.
 */
package handler;

import java.util.Properties;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class McuSettingsBuildTools implements IIntroAction {

	  @Override
	  public void run(IIntroSite site, Properties params) {
	
	  PreferencesUtil.
	  createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
	  .getShell(),"org.eclipse.embedcdt.internal.managedbuild.cross.ui.preferencePage.globalToolsPaths"
	  , null, null)
	  .open();
	  }
}
