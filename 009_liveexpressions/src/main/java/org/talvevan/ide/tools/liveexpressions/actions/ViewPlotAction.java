/*
 * Toggles live plotting for the expression selected in the Live Expressions view. It keeps the
 * data model's plot counter within its limit, and it only flips the flag on leaf expressions that
 * are in context or are array blocks. When the first sash weight equals 999 and a variable has
 * just been turned on, it gathers every plotted expression's full path into LineView and resizes
 * the sash to 400/600. It always finishes by queuing a per-variable plot update on the Swing event
 * thread.
 */
package org.talvevan.ide.tools.liveexpressions.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.liveexpressions.ArrayBlock;
import org.talvevan.ide.tools.liveexpressions.Common;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;
import org.talvevan.ide.tools.liveexpressions.livewatch.LineView;

public class ViewPlotAction extends Action{
	private LiveExpressionsView view;
	
	Image  image_icon = StartWatchAction.getSharedImage("icons/plot.png");
	
	/**
	 * The same shared icon serves as both the enabled and the disabled image.
	 */
	public ViewPlotAction( LiveExpressionsView view) {
		setText("Toggle Live Plot");
		setToolTipText("Toggle the status of Live Plot for this variable");
		setDisabledImageDescriptor(ImageDescriptor.createFromImage(image_icon));
		setImageDescriptor(ImageDescriptor.createFromImage(image_icon));
		this.view = view;
	}

	@Override
	public void run() {		
		ITreeSelection selection = view.getSelection();

		if (selection != null) {
			Object element = selection.getFirstElement();
			if (element instanceof Expression) {
				Expression expr = (Expression) element;
				// The counter is adjusted ahead of time as if the toggle will happen; it is
				// written back only when the toggle really occurs.
				int lpNum = view.getDataModel().getLivePlotNum();
				int lpNumLimit = view.getDataModel().getLivePlotNumLimit();
				if (expr.isLiveplot()) {
					lpNum -= 1;
				} else {
					lpNum += 1;
				}
				// Only switching plotting on can exceed the limit. For example, with a limit of 4
				// and 4 already plotted, turning one more on gives 5 > 4, so the warning shows and
				// nothing is stored.
				if (expr.isLiveplot() == false && lpNum > lpNumLimit){
					Display.getDefault().syncExec(() -> {
		                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		                Shell shell = window.getShell();
		                MessageDialog.openWarning(shell, "Warning", "Only " + lpNumLimit + " variables are allowed on Live Plot at the same time.");
		            });
					return;
				}
				// Expressions with children, or ones neither in context nor array blocks, are
				// silently ignored, and the counter stays untouched.
				if (expr.inContext() || expr instanceof ArrayBlock){
					if (expr.getNumChildren() == 0){
						expr.setLiveplot(!expr.isLiveplot());
						view.getDataModel().setLivePlotNum(lpNum);
						view.refreshTable();

						SashForm sashForm = LiveExpressionsView.getSashForm();
						// The flag was already flipped above, so isLiveplot() here reports the new
						// state.
						if (sashForm.getWeights()[0] == 999 && expr.isLiveplot() == true) {
							// get all plot variables

							List<String> avaliableVariables = new ArrayList<String>();
							List<Expression> list_all = new ArrayList<Expression>();

							Object input = view.getExprViewerColumn().getViewer().getInput();

							if (input != null) {
								if (input instanceof Collection){
									// The full list comes from the data model rather than from the
									// viewer input, which is only checked for being a non-null
									// Collection.
									ArrayList<Expression> list = view.getDataModel().getExpressions();
									if (!list.isEmpty()){
										list_all = ShowPlotAction.extractAllExpressions(list);
									}
									if (!list_all.isEmpty()){
										for (Expression expression : list_all){
											// Entries with null or empty expression text are
											// skipped; the just-toggled expression is included
											// because its flag is already set.
											if (expression.getExpression() != null && !"".equals(expression.getExpression()) && expression.isLiveplot()){
												avaliableVariables.add(Common.getFullExpressionPath(expression));
											}
										}
									}
								}
							}

							LineView.setVariable(avaliableVariables);

							// show weight
							sashForm.setWeights(new int[] { 400, 600 });
							sashForm.layout(true);	
						}
						// Runs after the pane is opened so the plot adds or removes this variable
						// in both cases, on the event thread after setVariable.
						boolean plotted = expr.isLiveplot();
						// The flag is captured into a local before the lambda runs, so the Swing
						// thread sees the state from this toggle.
						SwingUtilities.invokeLater(() -> LineView.updateVariable(Common.getFullExpressionPath(expr), plotted));
					}
				}
			}
		}
	}
}
