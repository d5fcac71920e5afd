/*
 * Opens the preferences dialog on the page whose ID arrives in the pageId parameter, parented on
 * the active workbench window's shell. If the parameter is absent, nothing is opened.
 */
package handler;

import java.util.Properties;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class OpenSettings implements IIntroAction {

  @Override
  public void run(IIntroSite site, Properties params) {

	  String pageId = params.getProperty("pageId");
        
      // 检查是否有pageId参数
      if (pageId != null) {
          PreferencesUtil.createPreferenceDialogOn(
    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),pageId,null,null).open();
      }
  
       
  }

}
