/*
 * Opens the workbench preferences dialog preselected on one fixed page, on the active workbench
 * window's shell. The null displayed-IDs argument keeps all other preference pages listed as well.
 */
package handler;

import java.util.Properties;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class McuSettingsToolchain implements IIntroAction {


  @Override
  public void run(IIntroSite site, Properties params) {

  PreferencesUtil.
  createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
  .getShell(),"org.eclipse.embedcdt.internal.managedbuild.cross.riscv.ui.preferencePage.globalToolchainsPaths"
  , null, null)
  .open();
  
  }

}
