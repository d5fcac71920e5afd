/*
 * Prepares the application's on-disk package layout at startup and reads JSON arrays from files.
 * initPackage may first refresh cloud package data, then creates the install, zip and config
 * directories, a notice file and an empty local JSON file, and finally purges zip-folder entries
 * older than thirty days. readFile works on its own: it joins a file's trimmed lines into one
 * string and parses that string as a typed list.
 */
package org.talvevan.ide.util;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.talvevan.ide.tools.logging.Logging;

public class PackageUtils {
	
	/** 初始化包
	 */
	public static void initPackage(){
		try {
			File UserInstallDir = new File(Const.UserPath + Const.BASE_INSTALL_BATH);
			File GlobalInstallDir = new File(Const.GlobalPath + Const.BASE_INSTALL_BATH);
			File baseZipDir = new File(Const.BASE_ZIP_BATH);
			File ymlCfgDir = new File(Const.RISCV_YML_CFGs_BATH);
			File readMeFile = new File(Const.READ_ME_BATH);
			// 确定安装源
			if ("true".equals(Const.resource.getString("Support_Refresh_Download"))) {
				if (!(new File(Const.JSON_DATA_PATH).exists())) {
					//存在架构信息文件，后续启动就不从云端请求数据了；如果要更新数据，需要把这个文件删除再重启软件
					StudioUtils.updateCouldPackageFile();
				}
			}

			if (!UserInstallDir.exists()) {
				UserInstallDir.mkdirs();
			}

			if (!GlobalInstallDir.exists()) {
				GlobalInstallDir.mkdirs();
			}
			if (!baseZipDir.exists())
				baseZipDir.mkdirs();

			if (!ymlCfgDir.exists())
				ymlCfgDir.mkdirs();

			// The notice is rewritten when it is missing or when the path is not a regular file;
			// an existing notice is left as it is.
			if (!readMeFile.exists() || !readMeFile.isFile()) {
				PrintStream printStream = new PrintStream(new FileOutputStream(Const.READ_ME_BATH));
				printStream.println(
						"这是应用自动管理的文件夹，请不要手动修改该文件夹下面任何文件，后果自负！！！" + "\r\n" + "\r\n"
								+ "This is a folder managed by application, please DON'T modify any files insided it, CAUTION!!!");
				printStream.close();
			}

			File local_json_file = new File(Const.LOCAL_JSON_DATA_PATH);
			if (!local_json_file.exists())
				local_json_file.createNewFile();
			
			// Captured once, so every entry in the zip folder is compared against the same moment.
			Long time = System.currentTimeMillis();
			File zipDir = new File(Const.BASE_ZIP_BATH);
			if (!zipDir.exists() && !zipDir.isDirectory()) {
				return;
			}
			for (File zip : zipDir.listFiles()) {
				// Thirty days is 2,592,000,000 ms, which is larger than the int range of about
				// 2.1e9; the L suffix keeps the product in long arithmetic so it cannot overflow.
				if (time > zip.lastModified() + 30 * 24 * 60 * 60 * 1000L) {
					try {
						// forceDelete also removes directories recursively; a failure is logged
						// and the loop goes on to the next entry.
						FileUtils.forceDelete(zip);
						Logging.info("Automatically clean up expired files: " + zip.getPath());
					} catch (IOException e) {
						Logging.logError("Exception occurred", e, "");
					}
				}
			}
		} catch (Exception e) {
			// Any earlier failure skips the remaining steps and is only logged, so startup is not
			// interrupted.
			Logging.sys(e);
		}
	}
	
    /** 读取文件内容
     */
	public static <T> List<T> readFile(String path,Class<T> clazz){
		try {
			FileInputStream fis = new FileInputStream(path);
			InputStreamReader isr = new InputStreamReader(fis,"UTF-8");
			BufferedReader bf = new BufferedReader(isr);
			String content = "";
			StringBuilder sb = new StringBuilder();
			while (content!=null) {
				content = bf.readLine();
				if (content==null) {
					break;
				}
				// Lines are trimmed and joined with no separator, which also removes the line
				// breaks inside multi-line string values.
				sb.append(content.trim());
			}
			bf.close();
			return JSON.parseArray(sb.toString(), clazz);
		} catch (Exception e) {
			Logging.sys(e);
			Logging.logError("Exception occurred", e, "");
		}
		
		// After any read or parse failure, callers get an empty mutable list rather than null.
		return new ArrayList<>();
	}

}
