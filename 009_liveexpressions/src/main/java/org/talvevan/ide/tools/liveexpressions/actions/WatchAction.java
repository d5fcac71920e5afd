/*
 * Toggles live watching for the expression selected in the Live Expressions view. It enforces the
 * data model's watch limit with a counter kept alongside the per-expression flag. The flag and
 * counter only change for leaf expressions that are in context or are array blocks, and the table
 * is then refreshed.
 */
package org.talvevan.ide.tools.liveexpressions.actions;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.liveexpressions.ArrayBlock;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;

public class WatchAction extends Action{
	private LiveExpressionsView view;
	
	/**
	 * Loaded from the plugin bundle's icon entry; the Image lives only until the constructor
	 * copies its pixel data.
	 */
	Image  image_icon = ImageDescriptor.createFromURL(
			Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry("icons/addwatch.png")
			).createImage();
	
	public WatchAction( LiveExpressionsView view) {
		setText("Toggle Live Watch");
		setToolTipText("Toggle the status of Live Watch for this variable");
		// Both descriptors are built from ImageData rather than the Image, which is why the image
		// can be disposed on the next lines.
		setDisabledImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		setImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		image_icon.dispose();
		this.view = view;
	}

	@Override
	public void run() {		
		ITreeSelection selection = view.getSelection();

		if (selection != null) {
			Object element = selection.getFirstElement();
			if (element instanceof Expression) {
				Expression expr = (Expression) element;
				// The new count is computed before the limit check and saved only if the toggle
				// goes ahead.
				int lwNum = view.getDataModel().getLiveWatchNum();
				int lwNumLimit = view.getDataModel().getLiveWatchNumLimit();
				if (expr.isLivewatched()) {
					lwNum -= 1;
				} else {
					lwNum += 1;
				}
				// Only turning watching on is limited. For example, with a limit of 3 and 3
				// watched, the count becomes 4 > 3, the warning appears and nothing changes.
				if (expr.isLivewatched() == false && lwNum > lwNumLimit){
					Display.getDefault().syncExec(() -> {
		                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		                Shell shell = window.getShell();
		                MessageDialog.openWarning(shell, "Warning", "Only " + lwNumLimit + " variables are allowed on Live Watch at the same time.");
		            });
					return;
				}
				// Parent expressions, or ones not in context and not array blocks, are left
				// unchanged, and no count is written.
				if (expr.inContext() || expr instanceof ArrayBlock){
					if (expr.getNumChildren() == 0){
						expr.setLivewatched(!expr.isLivewatched());
						view.getDataModel().setLiveWatchNum(lwNum);
						view.refreshTable();
					}
				}
			}
		}
	}
}
