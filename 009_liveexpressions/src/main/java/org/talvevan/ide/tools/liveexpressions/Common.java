package org.talvevan.ide.tools.liveexpressions;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.dsf.mi.service.command.output.MIFrame;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Static helpers for workspace, launch-bar and path lookups used by the live expressions view. The
 * lookups that other parts share (getCurrentProject, getProjectByConsoleName, findFileFromPath)
 * stand in the IDE core's Common and are reached through this class too.
 */
public class Common extends org.talvevan.ide.common.Common
{
  /**
   * Returns true only when the path names a workspace member below the root whose project is open.
   * A path with no member, or the root itself, gives false.
   */
  public static boolean isPathInCurrentProject(String pathString)
  {
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    IWorkspaceRoot root = workspace.getRoot();
    IPath path = new Path(pathString);

    IResource resource = root.findMember(path);

    if(resource == null)
    {
      return false;
    }

    if(resource.getType() == IResource.ROOT)
    {
      return false;
    }

    if(resource.getProject() == null)
    {
      return false;
    }

    IProject project = resource.getProject();

    return project.isOpen();
  }

  /**
   * Returns the OS location of the first binary CDT lists for the project. Returns "" when there
   * is no project, no C project, no binary, or a model error.
   */
  public static String getDefaultBinary(IProject project)
  {
    if (project == null)
    {
      return "";
    }

    if(project.exists() == false)
    {
      return "";
    }

    ICProject cproject = CoreModel.getDefault().create(project);

    if (cproject == null)
    {
      return "";
    }

    IBinary[] b = null;
    try
    {
      b = cproject.getBinaryContainer().getBinaries();
    }
    catch (CModelException e)
    {
      return "";
    }
    if ((b != null) && (b.length > 0))
    {
      if (b[0] == null)
      {
        return "";
      }

      IResource r = b[0].getResource();
      return r.getLocation().toOSString();
    }

    return "";
  }

  /**
   * Example: "C:\proj\src\." becomes "C:/proj/src/.", then "C:/proj/src", then "C:\proj\src" on
   * Windows. Each "//" pair collapses once, so "///" leaves "//".
   */
  public static String formatPathBySystem(String url)
  {
    url = url.replaceAll("\\\\", "/");
    url = url.replaceAll("//", "/");

    if (url.endsWith("."))
    {
      url = url.substring(0, url.length() - 1);
    }
    if (url.endsWith("/"))
    {
      url = url.substring(0, url.length() - 1);
    }

    // quoteReplacement is needed because a backslash separator would otherwise be read as an
    // escape in the replacement.
    url = url.replaceAll("/", Matcher.quoteReplacement(File.separator));

    return url;
  }

  /**
   * Opens the editor at the source line stored in the first selected expression's location. Does
   * nothing if there is no location or the file lies in no workspace project.
   */
  public static void setAttributeByLine(IStructuredSelection selection)
  {
    Expression p = (Expression) selection.getFirstElement();

    IProject project = null;
    MIFrame location = p.getLocation();

    if(location == null)
    {
      return;
    }

    int lineNumber = location.getLine();
    String filePath = Common.formatPathBySystem(location.getFile());

    IPath path = new Path(filePath);
    IFile f = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
    if (f != null)
    {
      project = f.getProject();
    }

    if(project == null)
    {
      return;
    }

    // Stripping the project's absolute directory leaves a project-relative path for
    // project.getFile.
    String baseProjectFileString = project.getWorkspace().getRoot().getLocation().append(project.getFullPath()).toString();
    baseProjectFileString = Common.formatPathBySystem(baseProjectFileString);
    if (filePath.contains(baseProjectFileString))
    {
      filePath = filePath.replace(baseProjectFileString, "");
    }

    if (filePath == null || filePath.isEmpty())
    {
      return;
    }

    try
    {
      IFile file = project.getFile(filePath);
      if (file.exists())
      {
        // A temporary text marker carries the line number to IDE.openEditor. It is deleted once
        // the editor has opened.
        IMarker marker = file.createMarker(IMarker.TEXT);
        marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IDE.openEditor(page, marker);
        marker.delete();
      }
    }
    catch (CoreException e1)
    {
      e1.printStackTrace();
    }
  }

  /**
   * Keyed by identity, since Expression does not override equals or hashCode.
   */
  private static final ConcurrentHashMap<Expression, String> expressionCache = new ConcurrentHashMap<Expression, String>();

  public static String getFullExpressionPath(Expression expr)
  {
    if(expr == null)
      return "";
    // The path is computed outside of the map, since computing it recurses into the cache for the parents
    String cached = expressionCache.get(expr);
    if (cached != null)
    {
      return cached;
    }
    // A null result is not cached, because ConcurrentHashMap rejects null values.
    String fullPath = computeFullPath(expr);
    if (fullPath == null)
    {
      return null;
    }
    // If two threads compute the same path, putIfAbsent makes both return the first stored value.
    String previous = expressionCache.putIfAbsent(expr, fullPath);
    return previous != null ? previous : fullPath;
  }

  /**
   * Example: child "b" under a parent whose path is "a" gives "a.b". A parent with an empty path
   * adds nothing.
   */
  private static String computeFullPath(Expression expr)
  {
    String parentPath = (expr.getParent() != null) ? getFullExpressionPath(expr.getParent()) : "";
    String currentExpression = expr.getExpression();
    return parentPath.isEmpty() ? currentExpression : parentPath + "." +currentExpression;
  }

  /**
   * Whether the configuration runs gdb in non-stop mode, the mode in which the view reads
   * expressions through gdb while the target runs. A null or unreadable configuration gives false.
   */
  public static boolean isNonStopModeEnabled(ILaunchConfiguration configuration)
  {
    try
    {
      return configuration != null && LaunchUtils.getIsNonStopMode(configuration);
    }
    catch (CoreException e)
    {
      return false;
    }
  }

  /**
   * Non-stop mode of the active launch-bar configuration.
   */
  public static boolean isNonStopModeEnabled()
  {
    ILaunchBarManager launchBarManager = CDebugCorePlugin.getService(ILaunchBarManager.class);
    try
    {
      return isNonStopModeEnabled(launchBarManager.getActiveLaunchConfiguration());
    }
    catch (CoreException e)
    {
      return false;
    }
  }

  /**
   * The workspace project the configuration's project attribute names, or null when it names
   * none.
   */
  public static IProject resolveProject(ILaunchConfiguration configuration) throws CoreException
  {
    String projectName = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
    if (projectName.isEmpty())
    {
      return null;
    }
    return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
  }

  /**
   * True for a C identifier: a letter or underscore, then letters, digits or underscores. "a.b",
   * "a[1]" and "1a" are not.
   */
  public static boolean isLegalCVariableName(String name)
  {
    return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
  }

  /**
   * The epoch milliseconds of today's midnight in the local time zone.
   */
  public static long getTodayMidnightMillis()
  {
    return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }
}
