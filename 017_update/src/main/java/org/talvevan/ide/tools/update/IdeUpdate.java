/*
 * Checks for newer IDE builds, plugins and components, both automatically at workbench startup and
 * on demand from commands. The startup path runs three checks in order: network reachability, the
 * local interval check, and checkInit. checkInit loads the local info, fetches the server's
 * version list (falling back to a cached copy) and filters that list by OS; only after this does
 * checkIdeUpdate compare versions. Static fields carry state between calls: cloudInfo and
 * localInfo are set by checkInit and read by the two check methods, and err holds the message
 * shown when a check fails. Versions are padded to three numeric parts before Semver comparison,
 * and every dialog runs on the SWT UI thread through syncExec.
 */
package org.talvevan.ide.tools.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.update.dialog.IdeUpdateDialog;
import org.talvevan.ide.tools.update.dialog.UpdateSelectionDialog;
import org.talvevan.ide.tools.update.repository.Content;
import org.talvevan.ide.tools.update.repository.LocalInfo;
import org.talvevan.ide.tools.update.repository.VersionInfo2;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;
import org.semver4j.Semver;

@SuppressWarnings("all")
public class IdeUpdate implements IStartup {
	private static VersionInfo2 cloudInfo = null;
	private static LocalInfo localInfo = null; 
	private static String ideVer = "";
	private static String err;
	private static String localUrl;
	/**
	 * Any OS name that does not contain "linux", macOS included, is treated as "win" when server
	 * entries are filtered.
	 */
	private static String os = System.getProperty("os.name").toLowerCase().contains("linux")? "linux":"win";
	
	/**
	 * IDE每次启动时执行，在后台检查升级信息
	 */
	@Override
	public void earlyStartup() {
		try {
			URI local = Platform.getInstallLocation().getURL().toURI();
			// This is the same file that LocalInfoHandler reads and writes. Creating it empty
			// makes LocalInfoHandler fall back to its default settings, because it skips
			// zero-length files.
			localUrl = Paths.get(local).resolve("localVersion.json").toAbsolutePath().toString();
			File file = new File(localUrl);
			//本地数据文件不存在，创建
		    if(!file.exists()) {
		    	file.createNewFile();
		    }
		    
		    //1. 判断网络是否连接
		    if (!isNetworkAvailable()) {
		    	return; 
		    }
		    //2. 判断是否已到升级日期
		    if (!checkTime()) {
		    	return;
		    }
		    //3. 检查初始化
		    if (!checkInit()) {
		    	return;
		    }
		    // true selects the automatic path. The network and init checks just done are not
		    // repeated, no "latest version" message is shown, and a successful IDE update leads on
		    // to the component check.
		    checkIdeUpdate(true);
	    	} catch (Exception e) {
            	// Failures here are only logged, and startup continues without any update prompt.
            	Logging.sys(e);
				Logging.logError("Exception occurred", e, "");
		}
		
		
	}
	
	/*
    * 查找指定文件
    * 
    * @param startDir
    *            查找文件的父路径
    * @param targetFileName
    *            将要查找的文件名称
    * @return 查找到的第一个匹配文件路径
    * @throws IOException
    */
    public static Optional<Path> findZipFile(String startDir,String targetFileName) throws IOException {
        // Files.walk descends depth-first and is closed by the try block. findFirst returns the
        // first regular file with exactly that name in walk order, or an empty Optional if there
        // is none; a missing start directory raises an IOException.
        try (Stream<Path> stream = Files.walk(Paths.get(startDir))) {
        return stream
        	.filter(Files::isRegularFile) // 只检查文件
        	.filter(path -> path.getFileName().toString().equals(targetFileName)) // 文件名匹配
        	.findFirst(); // 找到第一个匹配的文件
        }
	}
    
    /*
     * 检查网络连接情况
     */
    public static Boolean isNetworkAvailable() { 
    	try {
			// Only an HTTP 200 from the update info URL counts as online; any other code, or an
			// exception, gives false. The 2-second limit applies only to connecting.
			URL url = new URL(Const.resource.getString("Ide_Update_Info_Url")); 
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(2000);// 设置超时的时间
			conn.connect();
			int code = conn.getResponseCode();
			conn.disconnect();
			if(code == 200){
		        return true;
		        }    
		    } catch (Exception ex) {
		    err = "Network connection failed!";
		    Logging.sys(ex);
		    return false;
		    }
		    return false;//连接不成功
    }
    
    /*
     * 判断是否已到升级提醒日期
     */
    public static Boolean checkTime() {
    	// LocalInfoHandler.getUpdateTime hands back its cached object, so the last check time
    	// changed here is the same object checkInit later reads.
    	if (localInfo == null) {
    	    localInfo = LocalInfoHandler.getUpdateTime();
    	}
    	if (localInfo == null) return false;
		String update_interval_time = localInfo.getUpdate_interval_time();
		LinkedHashMap<String, Long> comboMap = LocalInfoHandler.getComboMap();
		long timeMillis = System.currentTimeMillis();
		// "Never" always fails. "Every Start" adds 0, so it always passes. With "Every Week" and a
		// last check at T, the result is false until the clock reaches T + 604800000 ms. A value
		// missing from the combo map skips the test and passes. Whenever the check passes, the
		// current time is stored and saved.
		if ("Never".equals(update_interval_time)) {
			return false;
		} else if (comboMap.containsKey(update_interval_time)){
			if (comboMap.get(update_interval_time) + localInfo.getUpdate_last_time() > timeMillis) {
				return false;
			}
		}
		localInfo.setUpdate_last_time(timeMillis);
		LocalInfoHandler.save(localInfo);
		return true;
    }
    
    /*
     * 检查初始化
     * 	1. 获取本地数据
     *  2. 获取云端数据
     */
    public static Boolean checkInit() {
    	// 1. 获取本地数据
    	try {
    		if (localInfo == null) {
    	    	localInfo = LocalInfoHandler.getUpdateTime();
    		}
    		if (localInfo == null) {
				err = "Local data exception!";
    	    	Logging.info(err);
			    return false;
    		}
    		
			// ideVer is used only in the request. The checks below read localInfo.getIdeVer()
			// directly, where a null value normalizes to 0.0.0.
			ideVer = StringUtils.defaultString(localInfo.getIdeVer());
			// 2.调用接口获取云端数据
    		String ip = ProjectUtils.getIp();
			String mac = ProjectUtils.getMac();
			String t = System.currentTimeMillis()+"";
			// t is the first 10 digits of the millisecond clock, which for today's 13-digit values
			// is whole seconds since the epoch. The parameters are appended without URL encoding.
			HttpGet request = new HttpGet(Const.resource.getString("Ide_Update_Info_Url")+"?ip="+ip+"&mac="+mac+"&t="+t.substring(0, 10)+"&version="+ideVer);
			try (CloseableHttpClient client = HttpClients.createDefault();
					CloseableHttpResponse response = client.execute(request)) {
			// On a 200 reply the body is parsed and cached in CLOUD_VERSION_FILE, and any other
			// status loads the last cached copy. If the request itself throws, the outer catch
			// returns false without reading the cache.
			if (response.getStatusLine().getStatusCode() == 200) {
				// 将返回的json实体转换为VersionInfo2对象
				String result = EntityUtils.toString(response.getEntity());
				cloudInfo = JSONObject.parseObject(result, VersionInfo2.class);
				ProjectUtils.writeFileByJson(cloudInfo, Const.CLOUD_VERSION_FILE);
			} else {
				// 接口调取失败, 加载上一个缓存的文件
				String json = ProjectUtils.readFileByJson(Const.CLOUD_VERSION_FILE);
				cloudInfo = JSON.parseObject(json, VersionInfo2.class);
			}
			}
			
			// cloudInfo is null here when the cached copy is missing or parses to nothing.
			if (cloudInfo == null) {
				err = "云端数据异常！";
    	    	Logging.info(err);
			    return false;
			}
				
    		// Filtering replaces the lists inside cloudInfo itself, so every later check sees only
    		// the entries for this OS.
    		cloudInfo.setComponents(filterContentByOs(cloudInfo.getComponents()));
			cloudInfo.setIdes(filterContentByOs(cloudInfo.getIdes()));
			cloudInfo.setPlugins(filterContentByOs(cloudInfo.getPlugins()));

    	} catch (Exception ex) {
    		err = "数据处理异常！具体原因请查看日志。";
    	    Logging.info(ex);
    		return false;
    	}
    	return true;
    }
    
    /**
     * A null list is returned as null. An entry with a blank os is kept on every platform;
     * otherwise the match ignores case, so "Linux" matches "linux".
     */
    public static List<Content> filterContentByOs(List<Content> contents) {
        if (contents == null) {
            return null;
        }
        return contents.stream()
            .filter(content -> {
                // 如果os字段为空，则保留此元素
                // 如果os字段不为空，则只保留与当前操作系统匹配的元素
                return org.apache.commons.lang.StringUtils.isBlank(content.getOs()) || 
                       os.equalsIgnoreCase(content.getOs());
            })
            .collect(Collectors.toList());
    }
    
    /**
     * IDE升级检查方法:   
     *  1.检查网络情况
     *  2.检查更新IDE
     * @param iscallback
     */
    public static void checkIdeUpdate(Boolean iscallback) {
		// false means a manual command. The network and server data are checked again here, and a
		// failure is reported in a message box that shows err.
		if (!iscallback) {
			// 自动检查忽略这2步检查
			if (!isNetworkAvailable() || !checkInit()) {
				// syncExec runs the block on the UI thread and holds this thread until the box is
				// closed. The shell falls back from the workbench window's shell to the display's
				// active shell, then to a new Shell.
				Display.getDefault().syncExec(() -> {
    				Shell shell =
                			PlatformUI
                                .getWorkbench()
                                .getActiveWorkbenchWindow()
                                .getShell();
    				if (shell == null) {
    					shell = Display.getDefault().getActiveShell();
    				}
    				if(shell ==null) {
    					shell = new Shell();
    				}
                	MessageBox dialog = new MessageBox(shell, SWT.OK);
                	dialog.setText(Const.resource.getString("Tips"));
                	dialog.setMessage(err);
                	dialog.open();
                });
                return;
			}
		}
		
		
		// Every IDE entry newer than the local IDE version is offered, in server order; a missing
		// list is treated as empty.
		List<Content> contentList = CollectionUtils.emptyIfNull(cloudInfo.getIdes()).stream().filter(m-> isGreaterThan(m.getVersion(),localInfo.getIdeVer())).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(contentList)) {
			Display.getDefault().syncExec(new Runnable() {
	    		@Override
	    		public void run() {
	    			IWorkbenchWindow window =
	            			PlatformUI
	                            .getWorkbench()
	                            .getActiveWorkbenchWindow();
	    			Shell shell = window == null ? null : window.getShell();
	    			if (shell == null) {
    					shell = Display.getDefault().getActiveShell();
    				}
    				if(shell ==null) {
    					shell = new Shell();
    				}
	            	// Only the automatic path chains on: when the dialog reports success,
	            	// components are checked next with isContinue set to true.
	            	if (iscallback) {
	            		IdeUpdateDialog.open(shell, contentList, success -> {
	    					if (success) {
	    						checkComponentUpdate(true);
	    					}
	    				});
	            	} else {
		            	IdeUpdateDialog.open(shell, contentList, null);
	            	}
	    		}
	    	});
		} else {
			// On a manual check with nothing newer, the user is told so.
			if (!iscallback) {
				Display.getDefault().syncExec(() -> {
	    			Shell shell =
	            			PlatformUI
	                            .getWorkbench()
	                            .getActiveWorkbenchWindow()
	                            .getShell();
	    			if (shell == null) {
    					shell = Display.getDefault().getActiveShell();
    				}
    				if(shell ==null) {
    					shell = new Shell();
    				}
	            	MessageBox dialog = new MessageBox(shell, SWT.OK);
	            	dialog.setText(Const.resource.getString("Tips"));
	            	dialog.setMessage("It is already the latest version.");
	            	dialog.open();
	    		});
			} else if (iscallback) {
				// The automatic path goes straight on to components, and does so inside syncExec,
				// so that whole check runs on the UI thread.
				Display.getDefault().syncExec(() -> {
	                checkComponentUpdate(true);
				});
			}
		}
	}
    
    
    /**
     * 组件升级检查方法:   
     *  1.检查网络情况
     *  2.检查更新组件
     * @param isContinue
     */
    public static void checkComponentUpdate(Boolean isContinue) {
		// false means a manual command, and it repeats the network and init checks as
		// checkIdeUpdate does.
		if (!isContinue) {
			if (!isNetworkAvailable() || !checkInit()) {
				Display.getDefault().syncExec(() -> {
    				Shell shell =
                			PlatformUI
                                .getWorkbench()
                                .getActiveWorkbenchWindow()
                                .getShell();
    				if (shell == null) {
    					shell = Display.getDefault().getActiveShell();
    				}
    				if(shell ==null) {
    					shell = new Shell();
    				}
                	MessageBox dialog = new MessageBox(shell, SWT.OK);
                	dialog.setText(Const.resource.getString("Tips"));
                	dialog.setMessage(err);
                	dialog.open();
                });
                return;
			}
		}

		// 获取到可更新的插件列表
		List<Content> pluginList = cloudInfo.getPlugins().stream()
				.filter(m -> isGreaterThan(m.getVersion(), localInfo.getPluginVer()) && isContain(m.getDependencies(), localInfo.getIdeVer())).collect(Collectors.toList());
		
		// A plugin qualifies when it is newer than the local plugin version and its dependencies
		// accept the local IDE version. Qualifying plugins are sorted newest first, for example
		// 2.0, 1.10, 1.9. They are stored under the name of the first plugin in the server list,
		// so pluginMap holds at most one key.
		Map<String, List<Content>> pluginMap = new HashMap<>();
		if (CollectionUtils.isNotEmpty(pluginList)) {
			// 云端存在可升级的插件
			List<Content> sortedPlugins = pluginList.stream()
					.sorted((m1, m2) -> compareVersions(m2.getVersion(), m1.getVersion())).collect(Collectors.toList());
			// 存最大版本
			pluginMap.put(cloudInfo.getPlugins().get(0).getName(), sortedPlugins);
		}
		
		// Components fall into two groups. A name missing locally gets every server entry with
		// that name, with no version or dependency filtering. A name installed locally gets only
		// the entries that are newer than the installed version and whose dependencies accept the
		// local IDE version.
		Map<String, String> localComponents = localInfo.getComponents();
		Map<String, List<Content>> componentMap = new HashMap<>();
		
		List<Content> components = cloudInfo.getComponents();

		// 检查cloudInfo.getComponents()是否为null，如果不为空则处理组件
		// 要安装的组件
		if (components != null) {
			// 按名称分组
			Map<String, List<Content>> groupedComponents = components.stream()
					.collect(Collectors.groupingBy(Content::getName));
			// 遍历分组后的组件
			for (String name : groupedComponents.keySet()) {
				// 跳过本地已安装的组件
				// 需要安装的组件
				if (localComponents != null && localComponents.containsKey(name))
					continue;
					// For example, server entries A 1.0 and A 2.0 with no local A give
					// componentMap A -> [1.0, 2.0].
					componentMap.put(name, groupedComponents.get(name));
				}
			}
		
			// 如果本地已安装，看云端是否有更新
			if (localComponents != null) {
				// 对本地有的, 期望符合版本更新的、支持的ide版本
				for (String name : localComponents.keySet()) {
					// 当前数据未按版本排序
					// 最新组件升级列表
					List<Content> list = CollectionUtils.emptyIfNull(cloudInfo.getComponents()).stream().filter(m -> m.getName().equals(name) && isGreaterThan(m.getVersion(), localComponents.get(name)) && isContain(m.getDependencies(), localInfo.getIdeVer())).collect(Collectors.toList());
					// 如果列表非空
					if (CollectionUtils.isNotEmpty(list)) {
						// 以最新组件名称为key，最新组件为value，存入map
						// 之后更新组件的时候，可以直接将原来版本删除即可
						componentMap.put(name, list);
					}
				}
			}

			// With nothing to offer, the manual path says so and the automatic path ends silently.
			if (pluginMap.size() == 0 && componentMap.size() == 0) {
				if (!isContinue) {
					Display.getDefault().syncExec(() -> {
						Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
						if (shell == null) {
							shell = Display.getDefault().getActiveShell();
						}
						if (shell == null) {
							shell = new Shell();
						}
						MessageBox dialog = new MessageBox(shell, SWT.OK);
						dialog.setText(Const.resource.getString("Tips"));
						dialog.setMessage("It is already the latest version.");
						dialog.open();
					});
				}
			} else {
				// The selection dialog receives both maps and opens on the UI thread. Unlike the
				// other dialogs here, its shell comes only from the display's active shell.
				Runnable r = new Runnable() {
					public void run() {
						Shell shell = null;
						shell = Display.getDefault().getActiveShell();
						UpdateSelectionDialog dialog = new UpdateSelectionDialog(shell, pluginMap, componentMap);
						dialog.open();
					}
				};
				Display.getDefault().syncExec(r);
			}

		}

private static String normalizeVersion(String version) {
    if (org.apache.commons.lang.StringUtils.isBlank(version)) {
        return "0.0.0";
    }
    
    // 分割版本号
    String[] parts = version.split("\\.");
    
    if (parts.length == 1) {
        return parts[0].replaceFirst("^0+(?!$)", "") + ".0.0";
    } else if (parts.length == 2) {
        return parts[0].replaceFirst("^0+(?!$)", "") + "." + 
               parts[1].replaceFirst("^0+(?!$)", "") + ".0";
    } else if (parts.length >= 3) {
        return parts[0].replaceFirst("^0+(?!$)", "") + "." + 
               parts[1].replaceFirst("^0+(?!$)", "") + "." + 
               parts[2].replaceFirst("^0+(?!$)", "");
    }
    
    // Reached when splitting leaves no parts at all, as with "...", because split drops trailing
    // empty strings.
    return "0.0.0";
}

/**
 * 使用 Semver 比较两个版本
 * @param version1 第一个版本
 * @param version2 第二个版本
 * @return 如果 version1 大于 version2 返回 true，否则返回 false
 *         如果版本号无效，视为不满足
 */
public static boolean isGreaterThan(String version1, String version2) {
    // A blank local version counts as 0.0.0, so any valid server version above that is newer. An
    // unparseable version gives false, so such entries are never offered.
    try {
        Semver v1 = new Semver(normalizeVersion(version1));
        Semver v2 = new Semver(normalizeVersion(version2));
        return v1.isGreaterThan(v2);
    } catch (Exception e) {
    	Logging.sys("Version comparison error: " + version1 + " vs " + version2);
        Logging.sys(e);
        return false;
    }
}

/**
 * 使用 Semver 检查版本是否满足依赖条件
 * @param dependencie 依赖条件表达式
 * @param version 当前版本
 * @return 是否满足依赖条件，如果依赖或版本无效则返回 false
 */
public static boolean isContain(String dependencie, String version) {
    // 如果依赖为空，直接返回 true
    if (org.apache.commons.lang.StringUtils.isBlank(dependencie)) {
        return true;
    }
    
    // 如果版本号为空，该依赖失败
    if (org.apache.commons.lang.StringUtils.isBlank(version)) {
        return false;
    }
    
    try {
        // 规范化依赖版本和当前版本: each version in a range such as ">=1.2 <2.0" is normalized on its own
        String normalizedDep = Pattern.compile("\\d+(\\.\\d+)*(?!\\.)").matcher(dependencie)
                .replaceAll(match -> normalizeVersion(match.group()));
        // For example, the dependency ">=1.2 <2" becomes ">=1.2.0 <2.0.0", and the version "1.5"
        // becomes "1.5.0", which satisfies it.
        String normalizedVer = normalizeVersion(version);
        
        // 解析当前版本
        Semver v = new Semver(normalizedVer);
        
        // 检查版本是否满足依赖条件
        return v.satisfies(normalizedDep);
    } catch (Exception e) {
        Logging.sys("Version satisfy check error: " + dependencie + " vs " + version);
        Logging.sys(e);
        return false;
    }
}

/**
 * 比较两个版本号字符串
 * @param version1 版本1
 * @param version2 版本2
 * @return 1:版本1大，-1:版本2大，0:相等
 */
public static int compareVersions(String version1, String version2) {
    // checkComponentUpdate calls this with its arguments swapped to sort plugins newest first.
    try {
        Semver v1 = new Semver(normalizeVersion(version1));
        Semver v2 = new Semver(normalizeVersion(version2));        
        // 判断是否 v1 大于 v2
        if (v1.isGreaterThan(v2)) {
            return 1;
        } 
        // 判断是否 v1 小于 v2
        else if (v1.isLowerThan(v2)) {
            return -1;
        } 
        // 版本号相等
        else {
            return 0;
        }
    } catch (Exception e) {
    	Logging.sys("Version comparison error: " + version1 + " vs " + version2);
        Logging.sys(e);
        // 默认返回 0，表示版本相等
        return 0;
    }
}
    
    //删除文件或目录，最多重试10次
    public void deleteFile(String path) {
    	// Tries up to 10 times while the path still exists, calling System.gc() before each
    	// attempt. Failures are logged and retried; after the tenth attempt the method returns
    	// without error even if the file remains.
    	File file = new File(path);
    	int i=0;
	    while(file.exists()&&i<10)
	    {
	    	System.gc();
			try {
				FileUtils.forceDelete(file);
			} catch (IOException e1) {
				Logging.sys(e1);
			}
	        i++;
	    }
    }
    
    //运行cmd命令
    public String cmd(String[] command) {
    	Process process;
		try {
			// Returns only the first line of standard output, or "" when there is none or on any
			// exception. It does not wait for the process to finish and does not read standard
			// error.
			process = Runtime.getRuntime().exec(command);
			try (InputStreamReader  error=new InputStreamReader(process.getInputStream());     
	        BufferedReader  input = new BufferedReader(error)) {
	        String line = input.readLine();
	        if(line== null)
	        {
	        	 return "";
	        }
	        return line;
			} finally {
				// Closes the process's stdin and stderr streams once the first output line has
				// been read.
				process.getOutputStream().close();
				process.getErrorStream().close();
			}
		} catch (Exception e) {
			Logging.sys(e);
		}
		return "";
    }
}
