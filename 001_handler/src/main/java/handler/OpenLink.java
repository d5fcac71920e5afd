/*
 * Opens the address given in the action's url parameter in an external browser. The AWT Desktop
 * BROWSE action is tried first; otherwise a platform command is chosen from the lower-cased
 * os.name property. A malformed address is reported on stderr and logged, as is a failed command
 * launch.
 */
package handler;

import java.awt.Desktop;
import java.net.URI;
import java.util.Properties;

import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.talvevan.ide.tools.logging.Logging;

public class OpenLink implements IIntroAction {
	
    @Override
	public void run(IIntroSite site, Properties params) {
        String url = params.getProperty("url");
		try {
			URI uri = new URI(url);
			// 方法1：使用Desktop API
			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				if (desktop.isSupported(Desktop.Action.BROWSE)) {
					desktop.browse(uri);
					// Returning here stops the command-line fallback from opening the same page a
					// second time.
					return;
				}
			}
			// 方法2：使用命令行
			String os = System.getProperty("os.name").toLowerCase();
			try {
				String target = uri.toString();
				// Substring checks decide the command: an os.name of Windows 11 lowercases to
				// windows 11 and matches win, Mac OS X matches mac, anything else uses xdg-open.
				if (os.contains("win")) {
					Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", target });
				} else if (os.contains("mac")) {
					Runtime.getRuntime().exec(new String[] { "open", target });
				} else {
					Runtime.getRuntime().exec(new String[] { "xdg-open", target });
				}
			} catch (Exception e) {
                System.err.println("无法通过命令行打开网页: " + e.getMessage());
				Logging.logError("Exception occurred", e, "");
			}
		} catch (Exception e) {
			System.err.println("无效的URL格式: " + url);
			Logging.logError("Exception occurred", e, "");
		}
    }
    
}
