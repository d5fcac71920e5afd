/*
 * Collects directory paths under a source folder whose path matches a glob, into one static list
 * that each public entry point clears first. getFolders tests the root itself, then doGetFolders
 * descends depth-first adding matching subdirectories. Callers get the shared list back, so its
 * contents change on the next call and must be copied if kept.
 */
package org.talvevan.ide.processes;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

@SuppressWarnings("restriction")
public class ConditionalGetFiles {
	
	static ArrayList<String> folders  = new ArrayList<String>() ;
	
	/**
	 * Returns the path only when the project holds a folder there, else null, and also empties the
	 * shared list.
	 */
	public static String iFolderExists(IProject projectHandle, String folderTargetPath, String pattern) 
			throws ProcessFailureException{
		
		folders.clear();
	    IFolder iFolder= projectHandle.getFolder(folderTargetPath);  
	    if (iFolder.exists()) {  
	    	return folderTargetPath;
	    }	
		return null;
	}

	public static ArrayList<String> getFolders(String folderSourcePath, String pattern) 
			throws ProcessFailureException 
			{
		folders.clear();
		// The "**" prefix lets the glob match across directories, e.g. "inc" becomes "glob:**inc"
		// and matches any path ending in inc, such as src/inc or src/zinc; after prefixing the
		// string is never empty.
		pattern = "glob:**" + pattern.trim();

		if(pattern.length() > 0){
			  final PathMatcher matcher = FileSystems.getDefault().getPathMatcher(pattern);
			  final boolean matches = matcher.matches(Paths.get(folderSourcePath));
			  if(matches){
				  folders.add(folderSourcePath);
			  }
		}
		
		doGetFolders(folderSourcePath,pattern);
		
		return folders;
	}
	
	public static void doGetFolders(String folderSourcePath, String pattern) 
			throws ProcessFailureException 
	{
			File dir = new File(folderSourcePath);
			try {
				if(!dir.isAbsolute()){
					URL folderURL = new File(folderSourcePath).toURI().toURL();
					if(folderURL == null){
						throw new ProcessFailureException("ConditionalCopyFolders: folderURL is null"); //$NON-NLS-1$
					}
					dir = new File(folderURL.getFile());
				}
			} catch (final IOException e) {
				
			}

			if(dir.isDirectory()){
				boolean matches;
				for(final File child : dir.listFiles()){

					String fileName = child.getName();

					// Only directories are tested, and recursion continues into every subdirectory
					// whether or not it matched, so a parent is listed before its children.
					if(child.isDirectory()){
						String child_dir = folderSourcePath+File.separator+fileName;
						if(pattern.length() > 0){
							  final PathMatcher matcher = FileSystems.getDefault().getPathMatcher(pattern);
							  matches = matcher.matches(Paths.get(child_dir));
							  if(matches){
								  folders.add(child_dir);
							  }
						}
						doGetFolders(child_dir,pattern);
					}
				}
			}
		}

}
