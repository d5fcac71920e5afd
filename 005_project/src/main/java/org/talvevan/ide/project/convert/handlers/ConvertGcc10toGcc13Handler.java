/*
 * Runs the GCC 10 to GCC 13 conversion on one project, picked from the first element selected in
 * the Project Explorer. execute reads that view's selection and maps the first tree node back to
 * the IProject that owns it. It handles plain resources, C containers, include reference nodes and
 * translation units. It then passes the project to ConvertGcc10toGcc13.doConvert. Conversion
 * exceptions are only logged; the user sees a dialog only when the selection leads to no project.
 */
package org.talvevan.ide.project.convert.handlers;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.internal.core.model.CContainer;
import org.eclipse.cdt.internal.core.model.TranslationUnit;
import org.eclipse.cdt.internal.ui.cview.IncludeRefContainer;
import org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.talvevan.ide.project.convert.ConvertGcc10toGcc13;
import org.talvevan.ide.tools.logging.Logging;

public class ConvertGcc10toGcc13Handler extends AbstractHandler {
    
	@Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        
		ISelectionService service = window.getSelectionService();
        // The selection is asked for by the Project Explorer's part ID rather than from the active
        // part, so the command acts on the explorer's selection even when another view has focus.
        ISelection selection = service.getSelection("org.eclipse.ui.navigator.ProjectExplorer");
        // Any other kind of selection, including null when no such view is open, makes the command
        // return without doing anything or showing a message.
        if(selection instanceof TreeSelection) 
        {
            TreeSelection btSelection = (TreeSelection)selection;
            // Only the first element counts; when several nodes are selected, the rest are
            // ignored.
            Object obj =btSelection.getFirstElement();
            if(obj == null) return null;
            IProject selectproject = null;
            // Each branch reduces one node type to its project; a node of any other type leaves
            // selectproject null, which leads to the prompt below.
            if(obj instanceof IProject) 
            {
            	selectproject = (IProject)obj;
            }
            else if(obj instanceof File) 
            {
	        	File file = (File) obj;
	        	selectproject = file.getProject();
            }
            else if(obj instanceof CContainer) 
            {
	        	CContainer container = (CContainer) obj;
	        	selectproject = container.getCProject().getProject();
            }
            else if(obj instanceof IncludeRefContainer)
            {
	        	IncludeRefContainer includeref = (IncludeRefContainer)obj;
	        	selectproject = includeref.getCProject().getProject();
            }
            else if(obj instanceof IncludeReferenceProxy)
            {
            	// An include proxy has no C project of its own, so the project is reached through
            	// its parent include container.
            	IncludeReferenceProxy include = (IncludeReferenceProxy)obj;
	        	selectproject = include.getIncludeRefContainer().getCProject().getProject();
            }
            else if(obj instanceof TranslationUnit)
            {
            	TranslationUnit tunit = (TranslationUnit)obj;
            	selectproject = tunit.getCProject().getProject();
            }
            
            if(selectproject != null) 
            {
            	ConvertGcc10toGcc13 converter = new ConvertGcc10toGcc13();
	        	// A failed conversion is logged with an empty third argument and execute still
	        	// returns null, so the command ends the same way whether or not it succeeded.
	        	try {
					converter.doConvert(selectproject);
				} catch (ProcessFailureException e) {
					Logging.logError("Exception occurred", e, "");
				} catch (BuildException e) {
					Logging.logError("Exception occurred", e, "");
				}
            }
            else
            {
            	// Reached when the first selected node is of a type not handled above.
            	MessageDialog.openInformation(window.getShell(), "Tips", "Please select the project");
            }
        }
        return null;
    }
}
