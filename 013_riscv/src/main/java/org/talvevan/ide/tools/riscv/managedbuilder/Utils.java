/*
 * Static helpers for the managed builder. The selection path runs extractExecutable, then either
 * activePageLaunch for a workspace file or extractFirstExecutable for a C element's project; both
 * act only on open projects and hand the work to LaunchSelection. The class also looks up the
 * workbench page, converts between drive-letter and cygdrive paths, and provides small text
 * formatting helpers.
 */
package org.talvevan.ide.tools.riscv.managedbuilder;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.riscv.binaryanalyzer.Activator;

public class Utils {
    /**
     * Turns a one-based number into a zero-based index, so 3 gives 2 and 0 gives -1.
     */
    public static int getUpdateColumnsIndex(int analysis) {
        return 0 + analysis - 1;
    }

    public static void setToolbarActiveAnalysis(int actionId) {
        Activator.getDefault().getPreferenceStore().setValue("recordActiveAnalysis", actionId);
    }
    public static boolean isExecutable(Object obj) {
        // Get an elf file
        if (obj instanceof IResource) {
            obj = ((IResource) obj).getAdapter(ICElement.class);
        }
        if (obj instanceof IBinary) {
            IBinary bin = (IBinary) obj;
            obj = bin.getAdapter(IBinaryParser.IBinaryObject.class);
        }
        return false;
    }

    /**
     * Returns null on every path, including after a launch switch, so callers use it only for its
     * effect on the launch bar.
     */
    public static IResource extractExecutable(Object obj) {
        //Judge the project launch configuration has been modified
        if (obj instanceof File) {
            File file = (File) obj;
            return activePageLaunch(file);
        }

        // Get ICElement
        if (obj instanceof IResource) {
            obj = ((IResource) obj).getAdapter(ICElement.class);
        }

        // Automatically switch to launch configuration of the element's project
        if (obj instanceof ICElement) {
            ICElement cele = (ICElement) obj;
            ICProject cproj = cele.getCProject();
            return extractFirstExecutable(cproj);
        }
        return null;
    }

    /**
     * Judge launch file modifying
     * 
     * @param file
     *            a monitored object corresponding to an modifying resource
     * @return IResource
     *  
     */
    private static IResource activePageLaunch(File file) {
        if(file == null) {
            return null;
        }
        String fileName = file.getName();
        // For example, "Foo Debug.launch" gives extension "launch" and base "Foo Debug", the
        // descriptor name passed on, while "a.b.launch" keeps "a.b". A name without a dot returns
        // at once, and a trailing dot gives an empty extension that does not match.
        int indexOf = fileName.lastIndexOf('.');
        if(indexOf == -1) {
            return null;
        }
        String ext = fileName.substring(indexOf + 1);
        if (ext != null && ext.equals("launch")) {
            IProject cproj = file.getProject();
            try {
                // Closed projects are skipped; an ExecutionException is logged rather than thrown.
                if (cproj.isOpen()) {
                    LaunchSelection.doLaunchSelection(fileName.substring(0,indexOf));
                }
            } catch (ExecutionException e) {
                Activator.log(e);
            }
        }
        return null;
    }

    /**
     * Update current selected project launch configuration
     * 
     * @param cproj
     *            the selected C/C++ project
     * @return IResource
     */
    private static IResource extractFirstExecutable(ICProject cproj) {
        try {
            // Only an open project's launch selection is updated; failures are logged and the
            // caller still gets null.
            if (cproj.getProject().isOpen()) {
                LaunchSelection.doLaunchSelection(cproj);
            }
        } catch (ExecutionException e) {
            Activator.log(e);
        }
        return null;
    }

    /**
     * Return the page of the current active window or if none then of any window.
     * 
     * @return the active page, maybe <code>null</code>.
     */
    public static IWorkbenchPage getActivePage() {
        try {
            IWorkbenchWindow window = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow();
            // getActiveWorkbenchWindow returns null off the UI thread or when no window is active,
            // and both cases fall back to the first window.
            if (window == null) {
                return getOtherWindowPage();
            }
            return window.getActivePage();
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Return the active page of the first workbench window
     * 
     * @return the active page, maybe <code>null</code>.
     */
    private static IWorkbenchPage getOtherWindowPage() {
        IWorkbenchWindow window;
        IWorkbenchWindow[] windowsCopy = PlatformUI.getWorkbench()
                .getWorkbenchWindows();
        // With no workbench windows open the result is null.
        if (0 != windowsCopy.length) {
            window = windowsCopy[0];
            return window.getActivePage();
        }
        return null;
    }

    public static String toCygPath(String pth) {
        // Matches an optional double quote and slash before a drive letter and colon. For example,
        // "C:/work/a" becomes "/cygdrive/C/work/a", and a leading quote stays in front of
        // "/cygdrive/". Backslashes are not converted and the drive letter keeps its case.
        return pth.matches("^[\"]?[/]?[a-zA-Z]:.*[\"]?$")
                ? pth.replaceFirst("^([\"]?)([/]?[a-zA-Z]):(.*[\"]?)$",
                        "$1\\/cygdrive/$2$3")
                : pth;
    }

    public static String toWinPath(String pth) {
        // The greedy first group makes the last "/cygdrive/" plus letter the one replaced, keeping
        // any prefix. For example, "/cygdrive/c/work" becomes "c:/work", and separators stay
        // forward slashes.
        return pth.matches("(^.*)/cygdrive/[a-zA-Z].*")
                ? pth.replaceFirst("(^.*)/cygdrive/([a-zA-Z])(.*)", "$1$2:$3")
                : pth;
    }

    public static String getLevelAlignEmpty(int level) {
        // range(1, level) yields level - 1 items, so level 3 gives eight spaces and level 1 or
        // less gives an empty string.
        return IntStream.range(1, level).mapToObj(o -> "    ")
                .collect(Collectors.joining());
    }

    public static String isRecursive(int num) {
        // -1 marks the recursive case; any other value, including other negatives, is printed as a
        // number.
        return num == -1 ? "Recursive" : String.valueOf(num);
    }

    public static String isExtLib(boolean val) {
        return val ? "1" : "0";
    }

    public static boolean isExtLib(String val) {
        // Accepts "lib" or the "1" written by the boolean overload; any other text is false, and a
        // null argument throws NullPointerException.
        return val.equals("lib") || val.equals("1");
    }
}
