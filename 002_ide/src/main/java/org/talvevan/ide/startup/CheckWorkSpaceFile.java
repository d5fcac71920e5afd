/*
 * Runs at workbench start-up. It first makes sure the workspace root directory holds at least one
 * file ending in the suffix stored under "WorkSpace_Settings_File_type", creating "work" plus that
 * suffix if none exists. It then registers a resource listener for the rest of the session. When a
 * project of type "Shared Library" or "Static Library" is added and "Support_Settings_Project" is
 * "true", the listener creates that project's settings file and has a job pass the project to
 * ProjectUtils.modifyFile.
 */
package org.talvevan.ide.startup;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;

/**
 * 检查工作区配置文件，并为新增的库项目创建项目配置文件
 */
public class CheckWorkSpaceFile implements IStartup {
    private int type = 0;
    @Override
    public void earlyStartup() {
        // Only the top level of the workspace directory is scanned; settings files inside
        // subdirectories do not count.
        File workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
        Boolean found = false;
        for (File file : workspace.listFiles()) {
            if (file.isFile() && file.getName().endsWith(Const.resource.getString("WorkSpace_Settings_File_type"))) {
                found = true;
                break;
            }
        }
        if (!found){
            // 创建工作区配置文件
            File file = new File(workspace.getPath() + Const.SEPARATOR + "work" + Const.resource.getString("WorkSpace_Settings_File_type"));
            try {
                // createNewFile returns false if the file already exists, so content is written
                // only to a file created just now, and that content is a single space.
                if (file.createNewFile()) {
                    //写入文本
                    FileWriter fw = new FileWriter(file);
                    //缓冲流
                    BufferedWriter bw = new BufferedWriter(fw);
                    //写入文本
                    bw.write(" ");
                    //关闭资源
                    bw.close();
                }
            } catch (IOException e) {
               // An I/O failure is only logged, and the listener below is still registered.
               Logging.sys(e);
            }

        }

        IWorkspace iWorkspace = ResourcesPlugin.getWorkspace();
        // The listener is registered whether or not the file was found or created.
        iWorkspace.addResourceChangeListener(new IResourceChangeListener() {
            @Override
            public void resourceChanged(IResourceChangeEvent event) {
                try {
                    // The support flag is read again on every POST_CHANGE event rather than once
                    // at start-up.
                    if (event.getType() == IResourceChangeEvent.POST_CHANGE && "true".equals(Const.resource.getString("Support_Settings_Project"))) {
                        IResourceDelta rootDelta = event.getDelta();
                        // The children of the root delta are the resources directly under the
                        // workspace root, which are the projects.
                        IResourceDelta[] affectedChildren = rootDelta.getAffectedChildren();
                        if (affectedChildren != null && affectedChildren.length != 0) {
                            for (IResourceDelta iResourceDelta : affectedChildren) {
                                // Only newly added projects are handled, not projects that were
                                // merely changed or removed.
                                if (iResourceDelta.getKind() == IResourceDelta.ADDED) {
                                    IResource resource = iResourceDelta.getResource();
                                    IProject project = resource.getProject();
                                    String type = ProjectUtils.getType(project);

                                    if ("Shared Library".equals(type) || "Static Library".equals(type)) {
                                        File file = new File(project.getLocation().toFile(), project.getName() + Const.resource.getString("Project_Settings_File_type"));
                                        // An existing settings file is never recreated, and
                                        // modifyFile runs only right after a new file is created.
                                        if (!file.exists()) {
                                            file.createNewFile();
                                            // The workspace is locked while listeners run, so the
                                            // filter is written and refreshed by a job.
                                            Job.create(file.getName(), monitor -> {
                                                ProjectUtils.modifyFile(project);
                                            }).schedule();
                                        }
                                    }
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    // An exception stops processing of the remaining children in this event; it is
                    // logged, and the listener stays active for later events.
                    Logging.sys(e);
                }

            }
        });
    }
}
