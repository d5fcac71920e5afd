/*
 * Listens to command executions and, just before the restart command runs, calls
 * restLiveWatchtData on the registered live expressions view. The other three callbacks do
 * nothing. A view must be registered through setLiveExpressionsView first, otherwise restarts pass
 * unnoticed.
 */
package org.talvevan.ide.tools.liveexpressions;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;

public class GlobalActionListener implements IExecutionListener
{
  /**
   * Static, so all listener instances share one view; it stays null until setLiveExpressionsView
   * is called.
   */
  private static LiveExpressionsView liveExpressionsView = null;

  @Override
  public void notHandled(String commandId, NotHandledException exception)
  {
  }

  @Override
  public void postExecuteSuccess(String commandId, Object returnValue)
  {
  }

  @Override
  public void preExecute(String commandId, ExecutionEvent event)
  {
    if (commandId.equals("org.eclipse.embedcdt.debug.gdbjtag.restart.ui.commands.Restart"))
    {
      if (liveExpressionsView != null)
      {
    	liveExpressionsView.restLiveWatchtData();
      }
    }
  }

  @Override
  public void postExecuteFailure(String commandId, ExecutionException exception)
  {
  }

  public static void setLiveExpressionsView(LiveExpressionsView view)
  {
    liveExpressionsView = view;
  }
}
