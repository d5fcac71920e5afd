/*
 * Walks a source directory recursively and passes the path of each file whose name matches a
 * regular expression, rebuilt under a target directory, to Common.setExcludeFiles. Source and
 * target paths grow in step, so each reported path mirrors the file's place below the source
 * folder.
 */
package org.talvevan.ide.processes;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.core.resources.IProject;

@SuppressWarnings({"restriction", "unused"})
public class ConditionalExcludeFiles {
	static IProject projectHandle;
	static String pattern = null;
	

	public static void getExcludeFiles(IProject projectHandle, String folderSourcePath, String folderTargetPath, String pattern) 
			throws ProcessFailureException 
			{
		pattern =pattern.trim();

		if(projectHandle == null){
			throw new ProcessFailureException("ConditionalCopyFolders: projectHandle is null"); //$NON-NLS-1$
		}
		File dir = new File(folderSourcePath);
		try {
			// A relative source path is resolved against the working directory through a file URL;
			// if that fails the path is used as given.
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

			for(final File child : dir.listFiles()){
				String fileName = child.getName();
				// An empty pattern accepts every entry; otherwise the whole name must match, and a
				// directory must match too before it is descended, e.g. pattern ".*\.c" skips a
				// folder named src.
				if(((pattern.length() <= 0) || (fileName.matches(pattern)))){
					if(child.isDirectory()){
						getExcludeFiles(projectHandle, folderSourcePath+File.separator+fileName,folderTargetPath+File.separator+fileName, pattern);
					} else {
						File file =new File(folderTargetPath,fileName);
						Common.setExcludeFiles(file.toString());						
						}
				}
			}
		}
	}

}
