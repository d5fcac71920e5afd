/*
 * Clears every live expression from the view after a confirmation dialog. It first switches each
 * in-context expression off in the line plot, then resets the view's live-watch data, empties the
 * data model and refreshes the table.
 */
package org.talvevan.ide.tools.liveexpressions.actions;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.talvevan.ide.tools.liveexpressions.Common;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.LiveExpressions;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;

public class RemoveAllAction extends Action
{
	/**
	 * Icon loaded from the bundle once in the constructor and reused for both the enabled and
	 * disabled descriptors.
	 */
	Image image_icon;

	private LiveExpressionsView view;

	public RemoveAllAction(LiveExpressionsView view)
	{
		image_icon = ImageDescriptor.createFromURL(
				Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry("icons/dlcl16/rem_all_co.gif")).createImage();
		setText(Messages.RemoveAllAction_removeAll);
		setDisabledImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		setImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		image_icon.dispose();
		this.view = view;
		setEnabled(true);
	}

	@Override
	public void run()
	{
		/*
		 * Let's confirm this destructive action first :
		 */
		boolean confirm = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), "Remove All Expressions", //$NON-NLS-1$
				"Remove All Expressions?"); //$NON-NLS-1$
		if (confirm)
		{
			LiveExpressions expressions = view.getDataModel();
			// Removal proceeds only when the model reports more than one entry; with zero or one
			// entry nothing is changed.
			if (expressions.getSize() > 1)
			{
				// Plot variables are switched off before the model is cleared, because
				// removeAllPlot walks the model's in-context list to find them.
				removeAllPlot();
				view.restLiveWatchtData();
				expressions.removeAllExpressions();
				view.refreshTable();
			}
		}
	}

	public synchronized void removeAllPlot()
	{
		List<Expression> listExpressions = view.getDataModel().getInContext();
		for (Expression expression : listExpressions)
		{
			view.getLineView().updateVariable(Common.getFullExpressionPath(expression), false);
		}
	}
}
