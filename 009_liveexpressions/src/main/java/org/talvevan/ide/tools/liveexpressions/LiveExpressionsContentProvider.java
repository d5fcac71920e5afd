/*
 * Supplies the live expressions tree. The input list gives the top-level rows, and each complex
 * expression (one with a positive child count) gives its child list. Children are fetched through
 * the view's data model when an empty complex node is first expanded. In poll-thread auto-update
 * mode the fetch is skipped, so the node shows nothing until its list is filled.
 */
package org.talvevan.ide.tools.liveexpressions;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class LiveExpressionsContentProvider implements ITreeContentProvider
{
  private LiveExpressionsView view;

  public LiveExpressionsContentProvider(LiveExpressionsView view)
  {
    this.view = view;
  }

  @Override
  public void dispose()
  {
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    return getChildren(inputElement);
  }

  @Override
  public Object[] getChildren(Object parentElement)
  {
    if (parentElement instanceof ArrayList<?>)
    {
      return ((ArrayList<?>) parentElement).toArray();
    }
    // A complex expression shows its children
    else if (parentElement instanceof Expression)
    {
      Expression expr = (Expression) parentElement;

      if (expr.isComplex())
      {
        // Children that were not queried yet are fetched now,
        // unless the auto-update mode is POLLTHREAD_AUTOUPDATE
        if (expr.getExpressions().size() == 0 && view.getDataModel().getAutoUpdate() != LiveExpressions.POLLTHREAD_AUTOUPDATE)
        {
          view.getDataModel().fetchChildren(expr);
        }

        return expr.getExpressions().toArray();
      }
    }

    // Non-complex expressions and any other element give null, which hasChildren already reports
    // as having no children.
    return null;
  }

  @Override
  public Object getParent(Object element)
  {
    // Returns the parent of a complex expression, otherwise null
    if (element instanceof Expression && ((Expression) element).isComplex())
    {
      // Only complex nodes report a parent, so the viewer cannot walk up from a leaf.
      return ((Expression) element).getParent();
    }

    return null;
  }

  @Override
  public boolean hasChildren(Object element)
  {
    if (element instanceof Expression && ((Expression) element).isComplex())
    {
      return true;
    }

    return false;
  }
}
