/*
 * At workbench startup, when updates are enabled, records the installed IDE and plugin versions in
 * a local update file, then queries an update-info URL and compares the versions it offers with
 * the installed ones and with any offer stored earlier. If a newer IDE or plugin is offered, a
 * modal dialog is built and shown through a synchronous run on the display thread. Update either
 * launches the download link or opens the help page in a workbench browser, then posts a Ctrl+M
 * key sequence to the workbench window. Cancel writes the offered versions to the update file, so
 * that offer is skipped on later starts. earlyStartup sets the fields info, localInfo and type,
 * and the dialog's listeners read them.
 */
package org.talvevan.ide.startup;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.osgi.framework.Version;
import org.talvevan.ide.pack.source.repository.VersionInfo;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.LogsUtil;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.util.StudioUtils;

public class IdeUpdate implements IStartup {

	/**
	 * Server response parsed into a VersionInfo; set before the dialog is built and read by both
	 * button listeners.
	 */
	private VersionInfo info;
	/**
	 * Starts empty and is replaced by the stored object when the update file already exists; its
	 * local fields hold installed versions, its other fields the last offer written on Cancel.
	 */
	private VersionInfo localInfo=new VersionInfo();
	/**
	 * 0 means nothing to offer, 1 a newer IDE, 2 a newer plugin only; the IDE check runs first, so
	 * it wins when both are newer.
	 */
	private int type = 0;

	@SuppressWarnings("restriction")
	@Override
	public void earlyStartup() {
		// Only the exact string "true" enables the check; any other value returns at once.
		if(!"true".equals(Const.resource.getString("Support_Update")))
			return;
		try {
			// On first run an empty file is created and localInfo stays empty; stored data is read
			// only when the file already existed.
			File file = new File(Const.UPDATE_BATH);
			if(!file.exists()){
				if(!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				file.createNewFile();
			}else{
				Object object=ProjectUtils.readUpdate();
				if(object!=null&&object instanceof VersionInfo)
					localInfo=(VersionInfo) object;
			}
			Version ideVersion = StudioUtils.getStudioVersion();
			Version pluginVer =  Platform.getBundle("org.talvevan.ide").getVersion();
			// Runs when the installed IDE or plugin differs from what was recorded, including
			// first run where the recorded values are null; it deletes the data file and records
			// the current versions while keeping any stored offer fields.
			if(!ideVersion.toString().equals(localInfo.getLocalIdeVersion()) || !pluginVer.toString().equals(localInfo.getLocalPluginVersion()) ){
				deleteFile(Const.RISCVYML_DATA_BATH);
				localInfo.setLocalIdeVersion(ideVersion.toString());
				localInfo.setLocalPluginVersion(pluginVer.toString());
				ProjectUtils.writeObject(localInfo , Const.UPDATE_BATH);
			}
			String ip = ProjectUtils.getIp();
			String mac = ProjectUtils.getMac();
			String t = System.currentTimeMillis() + "";
			// A current millisecond timestamp has 13 digits, so the first ten are whole seconds.
			HttpGet request = new HttpGet(Const.resource.getString("Ide_Update_Info_Url") + "?ip=" + ip + "&mac=" + mac + "&t=" + t.substring(0, 10));
			CloseableHttpClient client = HttpClients.createDefault();
			String result;
			try {
			HttpResponse response = client.execute(request);
			// On a non-200 status the request URL is logged and no dialog appears; the finally
			// block still closes the client.
			if(response.getStatusLine().getStatusCode() != 200){
				LogsUtil.info("The URL interface call failed: "
						+ Const.resource.getString("Ide_Update_Info_Url") + "?ip=" + ip + "&mac=" + mac + "&t=" + t.substring(0, 10));
				return;
			}
			result = EntityUtils.toString(response.getEntity());
			} finally {
				client.close();
			}
			// A missing response object or blank URL means nothing can be offered.
			info = JSONObject.parseObject(result, VersionInfo.class);
			if(info == null || StringUtils.isBlank(info.getUrl()))
				return;
			// Hyphens become dots so an IDE version like 1.2.3-4 parses as an OSGi Version with
			// qualifier 4; the plugin version is checked only when the IDE is not newer.
			if(new Version(info.getIdeVersion().replace("-", ".")).compareTo(ideVersion) > 0)
				type = 1;
			else if(new Version(info.getPluginVersion()).compareTo(pluginVer) > 0)
				type = 2;
			else
				return;
			// Skips the dialog when either offered version is older than the stored offer or both
			// equal it; for example, stored 2.0/1.5 and offered 2.0/1.6 still shows the dialog.
			if(localInfo!=null&&localInfo.getIdeVersion()!=null&&localInfo.getPluginVersion()!=null){
				if(new Version(info.getIdeVersion().replace("-", ".")).compareTo(new Version(localInfo.getIdeVersion().replace("-", "."))) < 0 || new Version(info.getPluginVersion()).compareTo(new Version(localInfo.getPluginVersion())) < 0)
					return;
				else if(new Version(info.getIdeVersion().replace("-", ".")).compareTo(new Version(localInfo.getIdeVersion().replace("-", "."))) == 0 && new Version(info.getPluginVersion()).compareTo(new Version(localInfo.getPluginVersion())) == 0)
					return;
			}
			Runnable dialog = new Runnable() {
				@Override
				public void run() {
					final Shell shell = new Shell(SWT.APPLICATION_MODAL);
					shell.setText("Tips:");
					shell.setBackgroundMode(SWT.INHERIT_FORCE);
					final Composite com = new Composite(shell,4);
					com.setBounds(0, 0, 600, 100);
					Label lable=new Label(com,SWT.NONE);
			        // Label font is the default with height 20; disposeOnClose ties its lifetime
			        // to the shell.
			        final FontData[] fD=lable.getFont().getFontData();
			        fD[0].setHeight(20);
			        lable.setFont(disposeOnClose(shell, new Font(Display.getDefault(),fD[0])));
					lable.setText("New version found !");
					lable.setBounds(50, 40, 380, 40);
					final Composite com1 = new Composite(shell,4);
					com1.setBounds(0, 100, 600, 680);
					if(CollectionUtils.isNotEmpty(info.getDescription())){
						Label lable1=new Label(com1,SWT.LEFT);
				        final FontData[] fD1=lable1.getFont().getFontData();
				        fD1[0].setHeight(14);
				        lable1.setFont(disposeOnClose(shell, new Font(Display.getDefault(),fD1[0])));
						lable1.setText("#Update content#");
						lable1.setBounds(50, 20, 500, 30);
						final Text text=new Text(com1, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
				        final FontData[] fD2=text.getFont().getFontData();
				        fD2[0].setHeight(14);
				        text.setFont(disposeOnClose(shell, new Font(Display.getDefault(),fD2[0])));
				        // Items are numbered from 1 with the platform line separator, so ["Fix
				        // A","Add B"] on Linux gives "1.Fix A\n2.Add B\n".
				        String con = "";
						for(int i = 0; i < info.getDescription().size(); i++)
							con += (i+1) + "." + info.getDescription().get(i) + (Const.ISWINDOWS?"\r\n":"\n");
				        text.setText(con);
				        text.setBounds(50, 60, 500, 150);
					}
					final Button button1=new Button(com1, SWT.NONE);
					button1.setBounds(120, 240, 140, 30);
					button1.setText("Update");
					button1.addMouseListener(new MouseListener() {
						public void mouseUp(MouseEvent e) {}
						// For type 1 only an http or https link is handed to the system launcher,
						// and the method returns before the key sequence; type 2 opens the help
						// URL in a workbench browser.
						public void mouseDown(MouseEvent e) {
							if(type == 1){
								if(isWebUrl(info.getUrl()))
									Program.launch(info.getUrl());
								else
									LogsUtil.info("Unsupported update URL: " + info.getUrl());
								shell.dispose();
								return;
							}else if(type == 2){
								 try {
									 IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
									 IWebBrowser browser = support.createBrowser(" Some_ID ");
									 URL	url = new URL(Const.resource.getString("Ide_Help_Url"));
									 browser.openURL(url);
								 } catch (Exception e2) {
									LogsUtil.sys(e2);
								 }
							}
							shell.dispose();
							// The new thread hands the key posting back to the display thread with
							// syncExec, after this shell is gone.
							Thread t = new Thread() {
								public void run() {
									Display.getDefault().syncExec(new Runnable() {
										public void run() {
											PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setFocus();
											Display display = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay();
											// Post a Ctrl+M key press and release to the workbench window
											Event event = new Event();
											event.type = SWT.KeyDown;
											event.keyCode = SWT.CTRL;
											display.post(event);
											Event event1 = new Event();
											event1.type = SWT.KeyDown;
											event1.character = 'm';
											display.post(event1);
											try {
												// The 'm' key stays down for 100 ms; event1 is then
												// reused as its key-up, and Ctrl is released last.
												Thread.sleep(100);
											} catch (InterruptedException e) {
												LogsUtil.sys(e);
											}
											 
											event1.type = SWT.KeyUp;
											display.post(event1);
											event.type = SWT.KeyUp;
											display.post(event);
										}
									});
								}
							};
							t.start();
						}
						public void mouseDoubleClick(MouseEvent e) {}
					});
					final Button button2=new Button(com1, SWT.NONE);
					button2.setBounds(360, 240, 140, 30);
					button2.setText("Cancel");
					button2.addMouseListener(new MouseListener() {
						public void mouseUp(MouseEvent e) {}
						public void mouseDown(MouseEvent e) {
							try {
								// Copies the installed versions onto info so the written object
								// holds both the installed versions and the dismissed offer.
								info.setLocalIdeVersion(localInfo.getLocalIdeVersion());
								info.setLocalPluginVersion(localInfo.getLocalPluginVersion());
								ProjectUtils.writeObject(info , Const.UPDATE_BATH);
							} catch (IOException e1) {
								LogsUtil.sys(e1);
							}
							shell.dispose();
						}
						public void mouseDoubleClick(MouseEvent e) {}
					});
					shell.setSize(600, 420);
	     		    // The bundled image is scaled onto a 600x420 image matching the shell size;
	     		    // the original is disposed after drawing, the scaled one when the shell
	     		    // closes.
	     		    InputStream in = this.getClass().getResourceAsStream("/icons/update.png");
	     		    Image image = new Image(null, in);
	     		    IOUtils.closeQuietly(in);
		    	    Image newImage = disposeOnClose(shell, new Image(shell.getDisplay(), 600, 420));
		    	    GC gc = new GC(newImage);
		    	    gc.setAntialias(SWT.ON);
		    	    gc.setInterpolation(SWT.HIGH);
		    	    gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0, newImage.getBounds().width, newImage.getBounds().height);
		    	    gc.dispose();
		    	    image.dispose();
		    	    shell.setBackgroundImage(newImage);	
		    	    // The lower area grows 40 pixels per description item, so three items give a
		    	    // height of 180 + 120 = 300.
		    	    com1.setBounds(0, 100, 600, 180 + (40 * CollectionUtils.size(info.getDescription())));
		    	    com1.layout();
		            ProjectUtils.centerByParentShell(shell);
					shell.open();
				}
			};
			Display.getDefault().syncExec(dialog);
		} catch (Exception e) {
			// Any failure in the check or dialog setup is logged and startup carries on.
			LogsUtil.sys(e);
		}
	}
	
	/**
	 * Disposes the given resource when the shell is disposed and returns it.
	 */
	private static <T extends Resource> T disposeOnClose(Shell shell, final T resource) {
		// The listener holds the resource until the shell's Dispose event, so the caller must not
		// dispose it separately.
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				resource.dispose();
			}
		});
		return resource;
	}

	/**
	 * Returns false for malformed text and for any protocol other than http or https, for example
	 * "file:/x".
	 */
	private static boolean isWebUrl(String value) {
		try {
			String protocol = new URL(value).getProtocol();
			return "http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol);
		} catch (MalformedURLException e) {
			return false;
		}
	}

	public void deleteFile(String path) {
		File file = new File(path);
		// Makes up to ten attempts while the file exists, calling System.gc before each; failures
		// are only logged, so the file may remain afterwards.
		for(int i = 0; file.exists() && i < 10; i++){
			System.gc();
			try {
				FileUtils.forceDelete(file);
			} catch (IOException e) {
				LogsUtil.sys(e);
			}
		}
	}
}
