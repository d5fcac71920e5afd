/*
 * Callback that is handed an Expression when it is updated.
 */
package org.talvevan.ide.tools.liveexpressions;

public interface ILiveExpressionsListener
{
  public void expressionUpdate(Expression expr);
}
