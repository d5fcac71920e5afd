/*
 * Toggles the plot pane of the view's sash form. When the pane is hidden, run gathers every
 * expression in the data model, including nested children flattened by extractAllExpressions. It
 * keeps those with non-empty text that are marked for live plot, passes their full paths to the
 * line view and then shows the pane; otherwise it hides the pane again.
 */
package org.talvevan.ide.tools.liveexpressions.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.talvevan.ide.tools.liveexpressions.Common;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;

public class ShowPlotAction extends Action
{
	public static LiveExpressionsView view;
	
	
	
	public static LiveExpressionsView getView()
	{
		return view;
	}

	/**
	 * The field initializer runs before the constructor body, so the icon is ready when the
	 * descriptors are set.
	 */
	Image image_icon = ImageDescriptor
			.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry("icons/plot.png")).createImage();
	public ShowPlotAction(LiveExpressionsView view)
	{
		setText("Show Live Plot"); //$NON-NLS-1$
		setToolTipText("Show Live Plot based on the status of variables"); //$NON-NLS-1$
		setDisabledImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		setImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		image_icon.dispose();
		this.view = view;

	}
	
	

	@Override
	public void run()
	{
		SashForm sashForm = LiveExpressionsView.getSashForm();
		// A first weight of 999 means the plot pane is hidden: show it, otherwise hide it
		if (sashForm.getWeights()[0] == 999)
		{
			List<String> availableVariables = new ArrayList<String>();
			List<Expression> list = new ArrayList<Expression>();
			Object input = view.getExprViewerColumn().getViewer().getInput();
			// Variables are collected only when the viewer's input is a Collection; otherwise an
			// empty list is passed to the line view, and the pane is still shown.
			if (input != null && input instanceof Collection)
			{
				List<Expression> list2 = view.getDataModel().getExpressions();
				if (!list2.isEmpty()) 
					{
						list = extractAllExpressions(list2);
					}
				if (!list.isEmpty())
				{
					for (Expression expression : list)
					{
						if (expression.getExpression() != null && !"".equals(expression.getExpression())) //$NON-NLS-1$
						{
							if (expression.isLiveplot())
							{
								availableVariables.add(Common.getFullExpressionPath(expression));
							}
						}
					}
				}
			}
			this.view.getLineView().setVariable(availableVariables);
			// Weights 400 and 600 show the plot pane; 999 and 1 collapse it, which is the state
			// the check above tests for.
			sashForm.setWeights(new int[]
			{ 400, 600 });
			sashForm.layout(true);
		} else {
			sashForm.setWeights(new int[]
			{ 999, 1 });
			sashForm.layout(true);
		}
	}

    /**
     * Returns the roots first, then their descendants depth-first. Example: roots A and B, where A
     * has children A1 and A2 and A1 has child A3, give A, B, A1, A2, A3.
     */
    public static List<Expression> extractAllExpressions(List<Expression> expressions) {
        List<Expression> allExpressions = new ArrayList<>();
        allExpressions.addAll(expressions); // 添加根表达式

        // 遍历每个表达式并递归提取子表达式
        for (Expression expr : expressions) {
            if (expr.getNumChildren() > 0) {
                extractRecursive(expr, allExpressions);
            }
        }

        return allExpressions;
    }

    public static void extractRecursive(Expression expression, List<Expression> allExpressions) {
        // 获取子表达式列表
        List<Expression> subExpressions = expression.getExpressions();
        // A node's whole child list is appended before any grandchildren.
        allExpressions.addAll(subExpressions);

        // 递归处理每个子表达式
        for (Expression subExpr : subExpressions) {
            if (subExpr.getNumChildren() > 0) {
                extractRecursive(subExpr, allExpressions);
            }
        }
    }
}
