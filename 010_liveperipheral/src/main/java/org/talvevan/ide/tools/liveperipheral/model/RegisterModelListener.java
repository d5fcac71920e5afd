/*
 * Callback for register model changes, with one method that takes no arguments and one that
 * receives the affected Register.
 */
package org.talvevan.ide.tools.liveperipheral.model;

public interface RegisterModelListener
{
    public void svdModelChanged();

    public void expressionUpdate(Register register);
}
