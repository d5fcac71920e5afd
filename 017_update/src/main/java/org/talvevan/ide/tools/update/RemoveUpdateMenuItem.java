/*
 * Adds no items of its own; when its menu is filled it walks the items already there and hides the
 * handled contribution with the p2 SDK update id, so that standard update entry does not appear.
 */
package org.talvevan.ide.tools.update;

import org.eclipse.e4.ui.workbench.renderers.swt.HandledContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class RemoveUpdateMenuItem extends ContributionItem {

    @Override
    public void fill(Menu menu, int index) {
        for (MenuItem item : menu.getItems()) {
            Object data = item.getData();
            if (data instanceof HandledContributionItem) {
                HandledContributionItem contribution= (HandledContributionItem)data;
                if("org.eclipse.equinox.p2.ui.sdk.update".equals(contribution.getId())) {
                    // The item is hidden, not disposed, and only items present when fill runs are
                    // affected.
                    contribution.setVisible(false);
                }
            }
        }        
    }
}
