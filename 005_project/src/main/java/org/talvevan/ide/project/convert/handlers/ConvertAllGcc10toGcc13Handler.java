/*
 * Eclipse command handler that opens the project-choosing shell of ConvertAllGcc10toGcc13UI,
 * parented to the active workbench window's shell.
 */
package org.talvevan.ide.project.convert.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.talvevan.ide.project.convertall.ConvertAllGcc10toGcc13UI;

public class ConvertAllGcc10toGcc13Handler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// The checked variant throws ExecutionException when no window is active, so the next line
		// never gets a null window.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
      
        ConvertAllGcc10toGcc13UI.openChooseProjectShell(window.getShell());
		// The handler yields no result value.
		return null;
	}

}
