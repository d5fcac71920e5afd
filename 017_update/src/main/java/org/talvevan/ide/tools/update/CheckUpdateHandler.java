/*
 * Eclipse command handler that dispatches on the command id. The IDE id starts a manual IDE update
 * check and the Components id starts a manual component check. Any other id does nothing, and the
 * handler always returns null.
 */
package org.talvevan.ide.tools.update;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

@SuppressWarnings("all")
public class CheckUpdateHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		String id = event.getCommand().getId();
		switch(id) {
		case "org.talvevan.ide.tools.update.CheckUpdateHandler.IDE":
			IdeUpdate.checkIdeUpdate(false);
			break;
		case "org.talvevan.ide.tools.update.CheckUpdateHandler.Components":
			IdeUpdate.checkComponentUpdate(false);
			break;
		}
		return null;
	}

}
