/*
 * Imports a package into the project selected in the Project Explorer. It reads that view's
 * selection, takes the project of the first selected resource, and passes the project's location
 * to PackManage.importPackage. Any exception, including an empty selection or a first element that
 * is not an IResource, is passed to Logging.sys, and the handler returns null.
 */
package org.talvevan.ide.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.internal.Workbench;
import org.talvevan.ide.pack.ui.PackManage;
import org.talvevan.ide.tools.logging.Logging;

public class ImportPackageHandler extends AbstractHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// PackManage is built on the default display before the selection is checked, so it is
		// created even when nothing gets imported.
		PackManage manage=new PackManage(Display.getDefault());
		try {
			ISelectionService selectionService = Workbench.getInstance().getActiveWorkbenchWindow().getSelectionService();
	        // Only a StructuredSelection leads to an import; a null selection or any other kind
	        // does nothing.
	        ISelection selection = selectionService.getSelection("org.eclipse.ui.navigator.ProjectExplorer");
	        if (selection instanceof StructuredSelection) {

	            StructuredSelection structuredSelection = (StructuredSelection) selection;
	            IResource res = (IResource) structuredSelection.getFirstElement();
	            IProject project = res.getProject();
	            // import type 3: package import into the selected project
	            manage.importPackage(3, project.getLocation());
	        }
	    } catch (Exception e) {
	    	Logging.sys(e);
	    }
		return null;
	}

}
