/*
 * Finds files under a project's location by file-name pattern and returns one of them as a path
 * relative to the project. getFileByName gathers candidates with getFileByPattern. It then picks
 * the first file with a line containing the key, or the shortest path when no key is given.
 * Finally it strips the project location from the chosen path.
 */
package org.talvevan.ide.wizard.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.common.PackageUrl;
import org.talvevan.ide.tools.logging.Logging;

public class ProjectFiles {
    //获取需要的文件
    public static String getFileByName( IProject projectHandle,String pattern, String key) throws Exception {
    	String relativePath = PackageUrl.formatUrl(projectHandle.getLocation().toString());//项目路径
    	
    	String mainFile = null;
    	List<String> mainFileList = getFileByPattern(relativePath, pattern);
    	if(key != null) {
	    	// lock stops further files from being opened once a match is found. Which file wins
	    	// therefore follows the listing order of getFileByPattern. A file that cannot be read
	    	// is logged and skipped.
	    	boolean lock = false;
	    	for (String fileURL : mainFileList) {
	    		if (!lock) {
					File file = new File(fileURL);
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new FileReader(file));
						String tempString = null;
						while ((tempString = reader.readLine()) != null) {
							if (tempString.contains(key)) {
								mainFile = fileURL;
								lock = true;
								break;
							}
						}
						reader.close();
					} catch (IOException e) {
						Logging.sys(e);
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e1) {
							}
						}
					}
				}
	       }
    	}else {
    		// With no key, the shortest non-blank path wins, and a tie keeps the earlier one. For
    		// example, /p/src/main.c beats /p/src/app/main.c.
    		if(CollectionUtils.isNotEmpty(mainFileList)) {
    			for(String str: mainFileList) {
    				if(StringUtils.isNotBlank(str)) {
    					if(mainFile == null) {
    						mainFile = str;
    					}else {
    						if(mainFile.length() > str.length()) {
    							mainFile = str;
    						}
    					}
    				}
    			}
    		}
    	}
    	if(mainFile != null) {
    		// Removes the formatted project location so the result is relative. For example, with
    		// location /ws/proj, the path /ws/proj/src/main.c becomes /src/main.c. The method
    		// returns null when nothing was chosen.
    		mainFile = PackageUrl.formatUrl(mainFile).replace(PackageUrl.formatUrl(relativePath), "");
    	}
    	return mainFile;
	}
    /**
     * 获取指定目录下指定模式的所有（子）文件
     *
     * @param folderSourcePath 所在目录
     * @param pattern          文件名称模式（正则），开头的通配符*会被替换，eg:*.c
     * @return 所有文件路径
     * @throws ProcessFailureException
     */
    public static List<String> getFileByPattern(String folderSourcePath, String pattern) throws ProcessFailureException {
        // Only a leading * triggers the rewrite, but then every * becomes (.*). The dot stays a
        // regex any-character, so *.c becomes (.*).c.
        pattern = pattern.startsWith("*")?pattern.replace("*", "(.*)"):pattern;
        List<String> result = new ArrayList<String>();
        File dir = new File(folderSourcePath);
        try {
            // A relative path is resolved through a file URL before the directory check.
            if (!dir.isAbsolute()) {
                URL folderURL = new File(folderSourcePath).toURI().toURL();
                if (folderURL == null) {
                    throw new ProcessFailureException("ConditionalCopyFolders: folderURL is null");
                }
                dir = new File(URI.create(folderURL.toString()));
            }
        } catch (IOException e) {
        }
        // A missing path, or one that is not a directory, yields an empty list rather than an
        // error.
        if (!dir.isDirectory()) {
            return result;
        } else {
            File[] files = dir.listFiles();
            if (files == null) {
                return result;
            }
            for (File child : files) {
                String fileName = child.getName();
                if (child.isDirectory()) {
                    // Recurses with a path built from the original argument, so every result keeps
                    // that prefix.
                    result.addAll(getFileByPattern(folderSourcePath + File.separator +  fileName, pattern));
                } else if (pattern.length() > 0) {
                    // Matches the whole file name, not the path, ignoring case. An empty pattern
                    // matches nothing.
                    if (fileName.toLowerCase().matches(pattern.toLowerCase())) {
                        result.add(child.getPath());
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
            return result;
        }
    }
}
