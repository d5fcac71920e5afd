/*
 * Opens a trace file chosen from the workbench after the user confirms. It finds the matching
 * workspace file, adds the nature named by NatureID to its project and refreshes the project. It
 * then copies the file into the project's Traces folder under a .json name and finds the trace
 * element with that name. That element gets the trace type named by TraceTypeID and is opened, and
 * statistics and flame chart outputs are requested for the call stack analysis. open drives this
 * flow and calls the static helpers addNature and then copyGtefFileToJson before it queries the
 * TMF project model.
 */
package org.talvevan.ide.tools.flamegraph;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.tracecompass.tmf.core.project.model.TmfTraceType;
import org.eclipse.tracecompass.tmf.core.project.model.TraceTypeHelper;
import org.eclipse.tracecompass.tmf.ui.analysis.TmfAnalysisViewOutput;
import org.eclipse.tracecompass.tmf.ui.project.model.TmfOpenTraceHelper;
import org.eclipse.tracecompass.tmf.ui.project.model.TmfProjectElement;
import org.eclipse.tracecompass.tmf.ui.project.model.TmfProjectRegistry;
import org.eclipse.tracecompass.tmf.ui.project.model.TmfTraceElement;
import org.eclipse.tracecompass.tmf.ui.project.model.TmfTraceFolder;
import org.eclipse.tracecompass.tmf.ui.project.model.TmfTraceTypeUIUtils;
import org.eclipse.ui.IEditorLauncher;
import org.talvevan.ide.common.Common;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Used as an external editor launcher, so the workbench hands it only a file path and all the work
 * happens in open.
 */
public class OpenEventTraceAction implements IEditorLauncher {

	/**
	 * These identifiers are passed to the TMF and workspace APIs and must match the IDs that the
	 * installed trace, analysis and view contributions register.
	 */
	public static final String NatureID = "org.eclipse.linuxtools.tmf.project.nature";
	public static final String TraceTypeID="org.eclipse.tracecompass.incubator.traceevent.core.trace";
	public static final String StatisticsID="org.eclipse.tracecompass.analysis.timing.ui.segstore.statistics";
	public static final String FlamechartID="org.eclipse.tracecompass.analysis.profiling.ui.flamechart";
	public static final String CallstackID="org.eclipse.tracecompass.incubator.traceevent.analysis.callstack";
	
    @Override
    public void open(IPath file) {
    	// A null path does nothing, and cancelling the confirmation returns before the workspace
    	// is changed.
    	if(file!=null) {
    		boolean confirm = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Message", "This will import the trace file into the Traces directory and display the Flame Chart. Do you want to continue?");
    		if (confirm==false) {
    			return;
    		}
    		// Work continues only when the path resolves to an existing workspace file; otherwise
    		// the action returns with no message.
    		IFile f = Common.findFileFromPath(file.toString());
    		if (f==null || f.exists() == false) {
    			return;
    		}
    		IProject Project = f.getProject();
    		try {
    			// A nature or refresh failure is only logged, and the import is still attempted.
    			addNature(Project, NatureID);
    			Project.refreshLocal(IResource.DEPTH_INFINITE, null);    			
    		} catch (CoreException e) {
    			Logging.logError("Exception occurred", e, "");
    		}
    		String tracejsonname = null;
    		// If the copy fails, tracejsonname stays null, and the user is then shown a message
    		// instead of a trace being opened.
    		try {
    			 tracejsonname = copyGtefFileToJson(file, Project);
    		} catch (CoreException e) {
    			Logging.logError("Exception occurred", e, "");
    		}
    		TmfProjectElement tmfProject = TmfProjectRegistry.getProject(Project, true);
    		TraceTypeHelper helper = TmfTraceType.getTraceType(TraceTypeID);

    		TmfTraceFolder tracesFolder = tmfProject.getTracesFolder();
			// Trace elements are matched by name against the copied file's name, so "trace.abc" is
			// looked up as "trace.json".
			List<TmfTraceElement> traces = tracesFolder.getTraces();
			if (tracejsonname==null) {
				MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Message", "Failed to put the trace file into the Traces directory,please try again.");;
			} else {
				// Because of the break, only the first element with a matching name is typed and
				// opened.
				for (TmfTraceElement child : traces) {
				    if (child.getName().equals(tracejsonname)) {
				    	try {
							// The trace type is set on the underlying resource before the
							// element's cached type and viewer are refreshed, so the trace opens
							// with that type.
							TmfTraceTypeUIUtils.setTraceType(child.getResource(), helper);
							child.refreshTraceType();
						} catch (CoreException e) {
							Logging.logError("Exception occurred", e, "");
						}       
				    	child.refreshTraceType();
						child.refreshViewer();
						child.refresh();

						TmfOpenTraceHelper.openFromElement(child);
						TmfOpenTraceHelper.openFromElement(child.getElementUnderTraceFolder());
				        break;
				    }
				}
				// After the project model refresh, statistics and flame chart outputs are both
				// requested against the call stack analysis ID.
				tmfProject.refresh();
				TmfAnalysisViewOutput tmfStatisticsViewOutput = new TmfAnalysisViewOutput(StatisticsID,CallstackID);
				tmfStatisticsViewOutput.requestOutput();
				TmfAnalysisViewOutput tmfAnalysisViewOutput = new TmfAnalysisViewOutput(FlamechartID,CallstackID);
				tmfAnalysisViewOutput.requestOutput();
			}
    	}
    }
    
    /**
     * Runs the runnable inline on the calling thread with a null monitor. The method is
     * idempotent: a nature that is already present leaves the description untouched. A
     * CoreException is wrapped in InvocationTargetException to fit run's signature and is then
     * logged, so no CoreException actually escapes this method.
     */
    public static void addNature(IProject project, String natureId) throws CoreException {
        IRunnableWithProgress runnable = (iRunnableMonitor) -> {
            try {
            	IProjectDescription description = project.getDescription();
            	String[] prevNatures= description.getNatureIds();
            	for (String prevNature : prevNatures) {
            		if (natureId.equals(prevNature)) {
            			return;
                    }
            	}
            	// The new nature is appended after the existing ones, so [a, b] becomes [a, b,
            	// natureId].
            	String[] newNatures= new String[prevNatures.length + 1];
            	System.arraycopy(prevNatures, 0, newNatures, 0, prevNatures.length);
            	newNatures[prevNatures.length] = natureId;
            	description.setNatureIds(newNatures);
            	project.setDescription(description, iRunnableMonitor);
            }catch (CoreException e) {
                throw new InvocationTargetException(e);
            }
        };
        try {
            runnable.run(null);
        } catch (InvocationTargetException e) {
			Logging.logError("Exception occurred", e, "");
        } catch (InterruptedException e) {
			Logging.logError("Exception occurred", e, "");
        }
    }
    
    /**
     * Returns the name of the created file inside Traces. A missing project raises
     * IllegalArgumentException, and a missing Traces folder is created first.
     */
    public static String copyGtefFileToJson(IPath file, IProject project) throws CoreException {
    	if (!project.exists()) {
            throw new IllegalArgumentException("The project does not exist: " + project.getName());
        }
    	IFolder tracesFolder = project.getFolder("Traces");
        if (!tracesFolder.exists()) {
        	tracesFolder.create(true, true, null);
        }	
        String fileName = file.lastSegment();
        // Only the part after the last dot is replaced, so "my.run.trace" becomes "my.run.json".
        String baseName = fileName.substring(0, fileName.lastIndexOf("."));
        String jsonFileName = baseName + ".json";
        IFile targetFile = tracesFolder.getFile(jsonFileName);
        // The source is read straight from the file system path, not through the workspace
        // resource.
        Path sourcePath = Paths.get(file.toOSString());
        try (InputStream inputStream = Files.newInputStream(sourcePath)) {
        	// Any earlier copy is deleted first because IFile.create fails when the target already
        	// exists, so importing again replaces the old file.
        	if (targetFile.exists()) {
				targetFile.delete(true, null);
			}
        	targetFile.create(inputStream, true, null);
        	return jsonFileName;
        } catch (IOException e) {
            // I/O errors are rethrown as a CoreException that carries the original cause.
            throw new CoreException(Status.error("Unable to copy file: " + e.getMessage(), e));
        }
    }
}
