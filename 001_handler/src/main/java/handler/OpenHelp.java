/*
 * Shows the workbench help system's contents when this intro action runs, using neither the site
 * nor the params it receives.
 */
package handler;

import java.util.Properties;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class OpenHelp implements IIntroAction {

  @Override
  public void run(final IIntroSite site, final Properties params) {
      IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
      // 直接显示帮助内容
      helpSystem.displayHelp();
  }

}
