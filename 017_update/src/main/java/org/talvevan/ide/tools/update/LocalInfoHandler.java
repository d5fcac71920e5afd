/*
 * Reads and writes the update settings kept as JSON in localVersion.json under the Eclipse install
 * location, and supplies the choices for the check interval. getUpdateTime caches its first result
 * in a static field. getUpdateTimeInfo rereads the file and refreshes that cache when parsing
 * succeeds, while save leaves the cache as it is.
 */
package org.talvevan.ide.tools.update;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;

import org.eclipse.core.runtime.Platform;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.update.repository.LocalInfo;

/*
 * 封装本地的过程文件操作
 */
public class LocalInfoHandler {
	private static LocalInfo updateTime;
	
	/**
	 * 获取本地信息，首次读取后缓存，注意使用场景
	 */
	public static LocalInfo getUpdateTime()
	{
		// A missing, empty or unparseable file yields the default "Every Start" with a last time
		// of 0. This default is cached too, so later changes to the file are not seen here.
		if (updateTime == null)
		{
			updateTime = getUpdateTimeInfo();
		}
		return updateTime;
	}
	
	/**
	 * 从本地文件中读取流程信息
	 */
	public static LocalInfo getUpdateTimeInfo(){
		try {
			URI local = Platform.getInstallLocation().getURL().toURI();
			String path = Paths.get(local).resolve("localVersion.json").toAbsolutePath().toString();
			
			File file = new File(path);
			if (file.exists() && file.length() > 0) {
				try {
					String content = new String(Files.readAllBytes(Paths.get(path)));
		            updateTime = JSON.parseObject(content, LocalInfo.class);
		            return updateTime;
		        } catch (IOException e) {
		            Logging.sys(e);
		        }
			}
		} catch (Exception e) {
			Logging.sys(e);
		}

		// A last time of 0 lets the first interval check pass at once.
		return new LocalInfo("Every Start", 0L);
	}
	
	/**
	 * 保存本地配置
	 */
	public static void save(LocalInfo localInfo){
		try {
			URI local = Platform.getInstallLocation().getURL().toURI();
			String path = Paths.get(local).resolve("localVersion.json").toAbsolutePath().toString();
			
			String jsonString = JSON.toJSONString(localInfo);
			File file = new File(path);
	        file.getParentFile().mkdirs();
	        
	        Files.write(Paths.get(path), jsonString.getBytes(StandardCharsets.UTF_8));
			}catch (Exception e) {
				Logging.sys(e);
			}
	}
	
	public static LinkedHashMap<String, Long> getComboMap(){
		LinkedHashMap<String, Long> map = new LinkedHashMap<>();
		map.put("Every Start", 0L);
		// Values are in milliseconds, and a week is 604800000. The trailing L makes the last
		// multiplication long: the month's 2592000 seconds times 1000L gives 2592000000, which is
		// beyond int range.
		map.put("Every Week", 7 * 24 * 60 * 60 * 1000L);
		map.put("Every Month", 30 * 24 * 60 * 60 * 1000L);
		map.put("Never", -1L);
		return map;
	}
}
