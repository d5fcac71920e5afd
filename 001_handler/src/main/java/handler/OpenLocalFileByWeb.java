/*
 * Shows a local file in the system browser, resolving the path given in the url parameter against
 * the product's install directory. Nothing happens unless the named welcome bundle is installed.
 * The resolved path is turned into a file URI and handed to the Desktop browse action; failures
 * are logged and no exception leaves run.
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

public class OpenLocalFileByWeb implements IIntroAction {

    @Override
    public void run(IIntroSite site, Properties params) {
        // 从params中获取文件路径
        String url = params.getProperty("url");
        
        Bundle bundle = Platform.getBundle("org.talvevan.ide.tools.welcome");
        // The bundle is only checked for presence; when it is missing the action ends without
        // opening anything.
        if (bundle != null) {
        	// 构建文件的绝对路径（相对于安装目录）
        	String installDir = "";
			try {
				// The scheme-specific part of the install URL is the decoded path, e.g.
				// file:/opt/ide/ becomes /opt/ide/.
				installDir = Platform.getInstallLocation().getURL().toURI().getSchemeSpecificPart();
			} catch (Exception e) {
				Logging.logError("Exception occurred", e, "");
			}
             
            // url is relative to the install directory, so /opt/ide/ and docs/index.html give
            // /opt/ide/docs/index.html.
            File file = new File(installDir, url);
            String filePath = file.getAbsolutePath();
            openWithBrowser(filePath);
        }
    }
    
    /**
     * 使用操作系统默认应用程序打开文件
     * @return 如果成功打开文件返回true，否则返回false
     */
    @SuppressWarnings("unused")
	private static boolean openWithDefaultApp(File file) {
        if (!Desktop.isDesktopSupported()) {
            return false;
        }
        
        Desktop desktop = Desktop.getDesktop();
        
        try {
            if (!desktop.isSupported(Desktop.Action.OPEN)) {
                return false;
            }
            
            // Desktop.open throws for a missing file or one without an associated application,
            // which the catch reports as false.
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
        // Without Desktop support no browser is opened; only a message goes to stderr.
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
