/*
 * Opens a file whose path, taken from the url parameter, is resolved against the product's install
 * directory. It acts only while the named welcome bundle is installed. The system's default
 * application is tried first, and the browser is used with a file URI only when that attempt
 * fails.
 */
package handler;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.osgi.framework.Bundle;
import org.talvevan.ide.tools.logging.Logging;

public class OpenLocalFile implements IIntroAction {

    @Override
	public void run(IIntroSite site, Properties params) {
        // 从params中获取文件路径
        String url = params.getProperty("url");
        
        Bundle bundle = Platform.getBundle("org.talvevan.ide.tools.welcome");
        // When the bundle is absent the action does nothing; the bundle is only checked here and
        // not used further.
        if (bundle != null) {
        	// 构建文件的绝对路径（相对于安装目录）
        	String installDir = "";
			try {
				// getSchemeSpecificPart drops the file: scheme and decodes escapes, so an install
				// URL of file:/opt/ide/ yields /opt/ide/.
				installDir = Platform.getInstallLocation().getURL().toURI().getSchemeSpecificPart();
			} catch (Exception e) {
				Logging.info(e);
				Logging.logError("Exception occurred", e, "");
			}
             
            // url is used as a path relative to the install directory: /opt/ide/ with
            // docs/guide.pdf gives /opt/ide/docs/guide.pdf.
            File file = new File(installDir, url);
            String filePath = file.getAbsolutePath();
            // The browser fallback runs only when openWithDefaultApp returns false.
            if (!openWithDefaultApp(file)) {
                openWithBrowser(filePath);
            }
            
            
        }
    }
    
    /**
     * 使用操作系统默认应用程序打开文件
     * @return 如果成功打开文件返回true，否则返回false
     */
    private static boolean openWithDefaultApp(File file) {
        if (!Desktop.isDesktopSupported()) {
            return false;
        }
        
        Desktop desktop = Desktop.getDesktop();
        
        try {
            if (!desktop.isSupported(Desktop.Action.OPEN)) {
                return false;
            }
            
            // Desktop.open throws for a missing file or one with no associated application; the
            // catch turns that into false so the browser is tried instead.
            desktop.open(file);
            
            return true;
        } catch (Exception e) {
			Logging.logError("Exception occurred", e, "");
            return false;
        }
    }
    
    /**
     * 使用浏览器打开本地文件
     */
    private static void openWithBrowser(String filePath) {
        if (!Desktop.isDesktopSupported()) {
            System.err.println("当前环境不支持Desktop API");
            return;
        }
        
        Desktop desktop = Desktop.getDesktop();
        
        try {
            // 将文件路径转换为file:// URL并用浏览器打开
            URI uri = new File(filePath).toURI();
            desktop.browse(uri);
        } catch (Exception e) {
			Logging.logError("Exception occurred", e, "");
        }
    }
}
