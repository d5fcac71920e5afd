/*
 * Rebuilds binary files from a text log in which a device dumped them as hex.
 * generateBinaryFromLog reads the log line by line through a small state machine: a "Dump ...
 * start" line opens a block, the lines after it are collected as hex, and a "CREATE:" line names
 * the file that the collected hex is written to. Collection then restarts for the next file until
 * a "Dump ... finish" line. Each target path is resolved against the project, checked to lie
 * inside the project location and written, and the written paths are returned keyed by path
 * string.
 */
package org.talvevan.ide.tools.riscv.gcov.operation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.logging.Logging;

public class BinaryGenerator {
	
    /**
     * Returns null for an empty log or a read failure, and otherwise a map that may be empty; a
     * path that falls outside the project stops parsing and returns only the files written before
     * it.
     */
    public static Map<String, Path> generateBinaryFromLog(String logfile, IProject project) {
    	Map<String, Path> pathgroup = new HashMap<String, Path>();
    	if(logfile.length() <= 0) {
    		Logging.logInfo("[LOG] " + logfile + "file is empty!", "");
    		return null;
    	}
    	
        byte[] byteArray = logfile.getBytes(StandardCharsets.UTF_8);   
        ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
        
        Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        
        String dataStartPattern = "Dump\\s+.+?\\s+start"; // match dump binary start tag
        String dataEndPattern = "Dump\\s+.+?\\s+finish";  // match dump binary finish tag
        String filePathPattern = "CREATE:";               // match file path line

        Pattern dataStart = Pattern.compile(dataStartPattern);
        Pattern dataEnd = Pattern.compile(dataEndPattern);

        // 0 means outside a dump block, 1 means collecting hex lines, and 2 means a CREATE line
        // has supplied a file name.
        int state = 0;
        StringBuilder hexStr = new StringBuilder();
        String genFilename = "";
        byte[] binaryData = null;
        
        try (BufferedReader br = new BufferedReader(reader)) {
        	String line;
        	while ((line = br.readLine()) != null) {
	            line = line.trim();
	            if (line.isEmpty()) {
	                continue;
	            }
	            
	            // check data-start
	            Matcher matcherStart = dataStart.matcher(line);
	            Matcher matcherEnd = dataEnd.matcher(line);
	            
	            if (matcherStart.find()) {
	            	// start to receive binary hex code
	                state = 1;
	                hexStr.setLength(0);
	                genFilename = "";
	                continue;
	            }
	            
	            // check data-finish
	            if (matcherEnd.find()) {
	            	// stop receiving binary hex code
	                state = 0;
	                continue;
	            }
	            
	            // check file path and start receiving file path
	            if (line.startsWith("CREATE") && state == 1) {
	                state = 2;
	                genFilename = line.substring(filePathPattern.length()).trim();
	            }
	            
	            // start receiving binary hex data
	            if (state == 1) {
	            	hexStr.append(line);
	            }
	            
	            // check file path line, and generate target file
	            if (state == 2 && !genFilename.isEmpty()) {
                    // handle windows path
                    genFilename = genFilename.replace('\\', '/');
                    
                    // Fewer than two hex characters cannot form a single byte, so nothing is
                    // written and collection resumes for the next file.
                    if (hexStr.length() < 2) {
                        Logging.logInfo("[LOG] No data captured for " + genFilename + ", file not generated.", "");
                        // reset all temperate variables
                        hexStr.setLength(0);
                        genFilename = "";
                        state = 1;
                        continue;
                    }
                    
	                // convert hex to binary values
	                binaryData = hexStringToByteArray(hexStr.toString());
	                
	                IFile iFile = project.getFile(genFilename);
					File destDir = new File(genFilename);
					// A bare name with no separator that does not exist, such as gmon.out, is
					// resolved to the project location, giving <project>/gmon.out; names
					// containing a separator are used as given.
					if (!BinaryGenerator.isFilePath(genFilename) && !destDir.exists()) {
						genFilename = iFile.getLocation().toPath().toString();
					}
					if (!BinaryGenerator.isPathBelongsProject(project, genFilename)) {
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		                Shell shell = window.getShell();
						MessageDialog.openError(shell, "Message", "File \'" + genFilename +  "\' does not belong to project \'" + project.getName() + "\', please confirm and check it.");
		                break;
					}
					Path path = Paths.get(genFilename);
					try {
						// Deleting first matters because writing with only CREATE does not
						// truncate, so a longer old file would keep its stale tail bytes.
						if(Files.exists(path)) {
							Files.delete(path);
						}
						Files.createDirectories(path.getParent());
						Files.write(path,  binaryData, StandardOpenOption.CREATE);
						// Only files confirmed on disk are reported, and a repeated path replaces
						// its earlier entry.
						if(Files.exists(path)) {
							pathgroup.put(genFilename, path);
						}
					} catch (IOException e) {
						Logging.logError("Exception occurred", e, "");
					}
	                
	                // reset all temperate variables
	                hexStr.setLength(0);
	                genFilename = "";
	                // Returning to state 1 lets one dump block hold several groups of hex lines,
	                // each followed by its own CREATE line.
	                state = 1;
	            }
	        }
        } catch (IOException e) {
			Logging.logError("Exception occurred", e, "");
			return null;
        }
        
        return pathgroup;
    }
    
    /**
     * Expects an even count of hex digits and pairs them high nibble first: "4a0F" gives 4*16+10 =
     * 0x4A and 0*16+15 = 0x0F.
     */
    private static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        
        return data;
    }
    
    private static boolean isPathBelongsProject(IProject project, String genFilename) {
    	// Both paths are normalized so that .. segments cannot step outside, and Path.startsWith
    	// compares whole name elements, so /work/proj2/x is not inside /work/proj.
    	Path projectPath = Paths.get(project.getLocation().toPath().toString()).normalize();
    	Path path = Paths.get(genFilename).normalize();
    	if (projectPath != null && path.startsWith(projectPath)) {
            return true;
        }
    	return false;
    }
    
    /**
     * Only looks for a '/' or '\' separator; it does not check the file system.
     */
    public static boolean isFilePath(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        // check '/' or '\' to judge weather the given string is file path
        if (str.contains("/") || str.contains("\\")) { 
            return true;
        }
        return false;
    }
}
