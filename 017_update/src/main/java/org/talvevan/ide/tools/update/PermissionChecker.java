/*
 * Checks whether paths can be read and written, and tells the user in an information dialog when
 * they cannot. The two overloads of checkPathInUserHome test one or two paths through
 * hasReadWritePermission and name the failing path or paths in the message. hasReadWritePermission
 * creates a missing path as an empty directory and then checks readability and writability. For a
 * directory it also proves writability by creating and deleting a probe file inside it. A check
 * can therefore leave new directories on disk.
 */
package org.talvevan.ide.tools.update;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talvevan.ide.util.Const;

/**
 * Tool class for checking file/directory permissions
 */
public class PermissionChecker {
    
    /**
     * Check if the specified path has sufficient read/write permissions,
     * showing a message to the user otherwise
     * @param path Path to check
     * @param shell Parent shell of the message dialog
     * @return True if has read/write permissions, False otherwise
     */
    public static boolean checkPathInUserHome(String path, Shell shell) {
        if(hasReadWritePermission(path)) {
            return true;
        }
        // syncExec runs the modal dialog on the UI thread and waits until it closes, so a
        // background caller returns false only after the user has dismissed the message.
        Display.getDefault()
        .syncExec(
        ()->{
            MessageDialog.openInformation(
                    shell,
                    Const.resource.getString("Tips"),
                    "Access denied: Insufficient read/write permissions. ("+path+")");
        });
        return false;
    }

    /**
     * Both paths always go through hasReadWritePermission, so both may be created as directories. The
     * message lists only the paths that failed: if path fails and pathdir passes it shows
     * "(path)", and if both fail it shows "(path;pathdir)".
     */
    public static boolean checkPathInUserHome(String path, String pathdir, Shell shell) {
        if(hasReadWritePermission(path)) {
            if(hasReadWritePermission(pathdir)) {
                return true;
            }else {
                Display.getDefault()
                .syncExec(
                ()->{
                    MessageDialog.openInformation(
                            shell,
                            Const.resource.getString("Tips"),
                            "Access denied: Insufficient read/write permissions. ("+pathdir+")");
                });
                return false;
            }
        }else{
            if(hasReadWritePermission(pathdir)) {
                Display.getDefault()
                .syncExec(
                ()->{
                    MessageDialog.openInformation(
                            shell,
                            Const.resource.getString("Tips"),
                            "Access denied: Insufficient read/write permissions. ("+path+")");
                });
            }else {
                Display.getDefault()
                .syncExec(
                ()->{
                    MessageDialog.openInformation(
                            shell,
                            Const.resource.getString("Tips"),
                            "Access denied: Insufficient read/write permissions. ("+path+";"+pathdir+")");
                });
            }
            return false;
        }
    }

    /**
     * Check if the path exists (creating it as a directory if missing) and has
     * sufficient read/write permissions
     * 
     * @param absolutePath Absolute path of the file/directory
     * @return True if the path has sufficient read/write permissions, False otherwise
     */
    public static boolean hasReadWritePermission(String absolutePath) {
        Path path;
        try {
            path = Paths.get(absolutePath);
            // With NOFOLLOW_LINKS a dangling symbolic link counts as existing, so nothing is
            // created for it, and the following isReadable, which follows links, then returns
            // false.
            if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)){
                try {
                    // Every caller checks a directory, so the missing path is created as an
                    // empty directory. Creation throws, giving false, when the parent is missing
                    // or cannot be written.
                    Files.createDirectory(path);
                } catch (Exception e) {
                    return false;
                }
            }        
            if (!Files.isReadable(path)) {
                return false;
            }        
            if (!Files.isWritable(path)) {
                return false;
            }
            // Regular files and symbolic links, including links to directories since links are not
            // followed here, pass at this point without the probe.
            if (!Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        
        try {
            // The attributes are discarded; only a failure to read them matters, and that counts
            // as no permission.
            Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (Exception e) {
            return false;
        }        
        // A directory is only writable if a file can actually be created in it
        Path testFile = path.resolve(".temp_permission_test");
        try {
            // A probe file left over from an earlier run makes createFile throw, so the directory
            // is reported as not writable. If delete fails the result is also false.
            Files.createFile(testFile);
            Files.delete(testFile);
            return true;
        } catch (Exception e) {
        }        
        return false;
    }
}
