package org.talvevan.ide.processes;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;

@SuppressWarnings("restriction")
public class ConditionalCopyFiles {
	static IProject projectHandle;
	static String pattern = null;

	public static void doCopyFolders(IProject projectHandle, String folderSourcePath, String folderTargetPath, String pattern)
	{
		try{
			pattern =pattern.trim();
			folderTargetPath = folderTargetPath.replace("../", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if(projectHandle == null){
				throw new Exception("ConditionalCopyFolders: projectHandle is null");
			}
			File dir = new File(folderSourcePath);
			if(!dir.isAbsolute()){
				URL folderURL = new File(folderSourcePath).toURI().toURL();
				if(folderURL == null){
					throw new Exception("ConditionalCopyFolders: folderURL is null");
				}
				dir = new File(folderURL.getFile());
			}
			if(dir.isDirectory()){

				for(final File child : dir.listFiles()){
					String fileName = child.getName();
					if(((pattern.length() <= 0) || (fileName.matches(pattern)))){
						if(child.isDirectory()){
							doCopyFolders(projectHandle, folderSourcePath+File.separator+fileName,folderTargetPath+File.separator+fileName, pattern);
						} else {							
							if ((fileName != null) && (fileName.equals(Const.resource.getString("Yml_Package_Name")))) {
								continue;
							}
							File concat =new File(folderTargetPath,fileName);
							List<String> listExcludeFiles= Common.getExcludeFiles();
							
							if (listExcludeFiles.contains(concat.toString())) {
								continue;
							}
							IFile iFile=projectHandle.getFile(concat.getPath());
							
							File destDir= new File(iFile.getLocation().toPath().getParent().toString());	
							if (!destDir.exists()) {
							  destDir.mkdirs();
							}
							Files.copy( child.toPath(), iFile.getLocation().toPath(), StandardCopyOption.REPLACE_EXISTING);
							
						}
					}
				}
			}
		} catch (final Exception e){
			
			Logging.sys(e);
		}
	}

}
