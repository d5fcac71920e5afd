/*
 * Opens the package management UI through PackManage.show, ignoring the site and params of this
 * intro action.
 */
package handler;

import java.util.Properties;

import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.talvevan.ide.pack.ui.PackManage;

public class OpenPackageManage implements IIntroAction {

  @Override
  public void run(IIntroSite site, Properties params) {

	PackManage.show();
  
  }

}
