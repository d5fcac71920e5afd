/*
 * String helpers that turn package paths into build-setting values. They normalise slashes, split
 * a path from a file-name pattern, take the folder name after a SoC segment, and wrap directories
 * in Eclipse variables or an -f option.
 */
package org.talvevan.ide.common;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageUrl {
	
	/**
	 * [url 格式化]
	 */
	public static String formatUrl(String url){
		// Example: a\b\. becomes a/b/., then a/b/, then a/b. The dot is stripped before the slash,
		// so both are removed.
		url=url.replaceAll("\\\\", "/");
		url=url.replaceAll("//", "/");
		if(url.endsWith(".")) {
			url = url.substring(0, url.length() - 1);
		}
		if(url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}
	
	/**
	 * [根据系统动态格式化url]
	 */
	public static String formatPathBySystem(String url){
		url=url.replaceAll("\\\\", "/");
		url=url.replaceAll("//", "/");
		if(url.endsWith(".")) {
			url = url.substring(0, url.length() - 1);
		}
		if(url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		// The separator is quoted because a Windows backslash would otherwise be read as an escape
		// in the replacement string.
		url=url.replaceAll("/", Matcher.quoteReplacement(File.separator));
		return url;
	}
	
	public static Map<String, String> checkPattern(String dir) {
		final String REGEX = "(.*?)[A-z|*]*?\\.[A-z|*]*?"; // 定义验证规则
		
		if(dir.endsWith(".")) {
			dir = dir.substring(0, dir.length() - 1);
		}
		if(dir.startsWith("/")) {
			dir = dir.substring(1);
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("path", dir);
		map.put("pattern", "(.*).*");
		
		// 为String定义一个Pattern对象
		Pattern pattern = Pattern.compile(REGEX);
		
		// 通过pattern对象的matcher()方法来匹配字符串
		Matcher matcher = pattern.matcher(dir);
		
		// 得到一个true或false
		boolean matches = matcher.matches();
		
		if(matches) {
			String[] dirs = dir.split("/");
			String dirsFileName = dirs[dirs.length - 1];
			map.put("path", dir.replace(dirsFileName, ""));
			map.put("pattern", dirsFileName.contains("*") ? dirsFileName.replace("*", "(.*)") : dirsFileName);
		}
		return map;
	}
	
	/**
	 * 从文件路径中取出SoC的名称
	 */
	public static String getSoCNameByDir(String dir) {
		String SoCname = "";
		if(dir.contains("SoC")) {
			// The split treats the separator as a regex, and the quoting makes a Windows backslash
			// match literally. The last SoC segment that has a segment after it wins, so
			// x/SoC/abc/y gives abc; no match gives an empty string.
			String[] SoCArr = dir.split(Matcher.quoteReplacement(File.separator));
			
			for(int i = 0; i < SoCArr.length; i ++) {
				if(SoCArr[i].equals("SoC") && (i + 1) < SoCArr.length) {
					SoCname = SoCArr[i + 1];
				}
			}
			
			return SoCname;
		} else {
			return SoCname;
		}
	}
	
	public static String incDirToString(String dir) {
		dir=formatUrl(dir);
		// Example: inc/ becomes "${workspace_loc:/${ProjName}/inc}", with the quotes included.
		String dirstr="\"${workspace_loc:/${ProjName}/"+dir+"}\"";
		return formatUrl(dirstr);
	}
	
	public static String configDirToString(String dir) {
		dir=formatUrl(dir);
		String dirstr="${project_loc}/"+dir;
		return formatUrl(dirstr);
	}
	
	public static String getConfigCFG(String dir) {
		// An empty dir yields no option at all rather than an empty -f.
		if(dir.length()>0) {
			dir=formatUrl(dir);
			return "-f \""+dir+"\"";
		}
		else {
			return "";
		}
	}
}
