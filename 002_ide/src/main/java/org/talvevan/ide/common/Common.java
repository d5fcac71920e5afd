/*
 * The workspace and launch-bar lookups that several parts share (flame graph, gcov, live watch):
 * the project a command works on, the project of a launch's console, and the workspace file at a
 * file system location.
 */
package org.talvevan.ide.common;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.embedcdt.core.EclipseUtils;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.launchbar.core.ILaunchDescriptor;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;

/**
 * Static helpers for workspace and launch-bar lookups.
 */
public class Common
{
  /**
   * Finds the project a command works on. It tries the project of the launch bar's active launch
   * configuration first, then falls back to the project of the first element selected in the
   * Project Explorer. It returns null when neither source gives one.
   */
  public static IProject getCurrentProject()
  {
    IProject project = null;

    if(project == null)
    {
      ILaunchBarManager launchBarManager = CDebugCorePlugin.getService(ILaunchBarManager.class);
      try
      {
        ILaunchConfiguration configDesc = launchBarManager.getActiveLaunchConfiguration();
        if (configDesc != null)
        {
          project = EclipseUtils.getProjectByLaunchConfiguration(configDesc);
        }
      }
      catch (CoreException e)
      {
        // A failed lookup of the active configuration is only printed, and the Project Explorer
        // selection is tried next.
        e.printStackTrace();
      }
    }

    if(project == null)
    {
      IWorkbenchWindow activeWorkbench = Workbench.getInstance().getActiveWorkbenchWindow();

      // Without an active workbench window there is no selection to read, so the result stays
      // null.
      if (activeWorkbench != null)
      {
        ISelectionService selectionService = activeWorkbench.getSelectionService();

        ISelection selection = selectionService.getSelection("org.eclipse.ui.navigator.ProjectExplorer");

        if (selection instanceof TreeSelection)
        {
          TreeSelection treeSelection = (TreeSelection) selection;

          Object element = treeSelection.getFirstElement();

          // A selected resource is adapted to its C element. A resource without a C element fails
          // the next check, so only elements of C projects yield a project here.
          if (element instanceof IResource)
          {
            element = ((IResource) element).getAdapter(ICElement.class);
          }

          if (element instanceof ICElement)
          {
            ICElement cele = (ICElement) element;

            ICProject cproj = cele.getCProject();

            project = cproj.getProject();
          }
        }
      }
    }

    return project;
  }

  /**
   * Maps a console name to the project of the launch it belongs to. The whole name must match the
   * pattern, so it has to end in a bracketed part and one whitespace, e.g. "blink [GDB] ". Then
   * "blink" is compared with each launch descriptor's name; any other shape returns null.
   */
  public static IProject getProjectByConsoleName(String Name)
  {
    IProject project = null;

    ILaunchBarManager launchBarManager = CDebugCorePlugin.getService(ILaunchBarManager.class);

    // The first space-separated token of the console name is the launch name
    String patternStr = ".*\\s\\[.*\\]\\s";
    if(Name == null || !Name.matches(patternStr))
    {
      return project;
    }

    String[] names = Name.split(" ");
    String launchname = names[0];
    if(launchname == null || launchname.length() <= 0)
    {
      return project;
    }

    try
    {
      for (ILaunchDescriptor iLaunchDescriptor : launchBarManager.getLaunchDescriptors())
      {
        // The loop does not stop at a match, so when several descriptors share the name, the
        // project of the last one is returned.
        if(iLaunchDescriptor.getName().equals(launchname))
        {
          ILaunchConfiguration configDesc = launchBarManager.getLaunchConfiguration(iLaunchDescriptor, null);
          project = EclipseUtils.getProjectByLaunchConfiguration(configDesc);
        }
      }
    }
    catch (CoreException e1)
    {
      e1.printStackTrace();
    }

    return project;
  }

  /**
   * Returns the workspace file at a file system path. It returns null for an empty path, for the
   * text "??", and for a location that no workspace file, or more than one, maps to.
   */
  public static IFile findFileFromPath(String textfile)
  {
    Path file = new Path(textfile);

    if ((file == null) || (file.isEmpty()) || (textfile.equals("??")))
    {
      return null;
    }

    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

    IFile[] files = root.findFilesForLocationURI(URIUtil.toURI(file));
    // A location linked into several projects gives several files; rather than choose among them,
    // null is returned.
    if ((files.length == 0) || (files.length > 1))
    {
      return null;
    }

    return files[0];
  }
}
