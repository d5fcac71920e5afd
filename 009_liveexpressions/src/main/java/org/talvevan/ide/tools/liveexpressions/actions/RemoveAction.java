/*
 * Removes the selected top-level expressions from the view's data model. It lowers the model's
 * live-watch and live-plot counts for each removed expression that had those flags, and refreshes
 * the table after each removal.
 */
package org.talvevan.ide.tools.liveexpressions.actions;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.graphics.Image;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;

public class RemoveAction extends Action {

	private LiveExpressionsView view;
	/**
	 * Loaded while the field initializes, before the constructor body. The constructor copies its
	 * pixel data into two descriptors and then disposes it, so the descriptors no longer depend on
	 * it.
	 */
	Image image_icon = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions")
			.getEntry("icons/dlcl16/rem_co.gif")).createImage();

	public RemoveAction(LiveExpressionsView view) {
		this.setText(Messages.RemoveAction_remove);
		this.setDisabledImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		this.setImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		image_icon.dispose();
		this.view = view;
	}
	
	public void run() {
		ITreeSelection selection = this.view.getSelection();
		if (selection != null) {
			for(Object element : selection.toList()) {
				if (element instanceof Expression) {
					Expression exprToRem = (Expression)element;
					// remove only "top level"
					if (exprToRem.getParent() == null && exprToRem.getExpression() != null) {
						this.view.getDataModel().removeExpression(exprToRem);
						if(exprToRem.isLivewatched()) {
							// Kept in step so the model's count matches the expressions still
							// live-watched; the same holds for plots below.
							this.view.getDataModel().setLiveWatchNum(this.view.getDataModel().getLiveWatchNum() - 1);
						}
						if(exprToRem.isLiveplot()) {
							this.view.getDataModel().setLivePlotNum(this.view.getDataModel().getLivePlotNum() - 1);
						}
						// Runs once per removed expression, so a multi-selection refreshes the
						// table several times.
						this.view.refreshTable();
					}
				}
			}
		}
	}

	/**
	 * Only delegates to Action.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

}
