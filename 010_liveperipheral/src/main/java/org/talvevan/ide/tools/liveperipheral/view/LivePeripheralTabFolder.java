/*
 * Tab folder in which each tab holds a LivePeripheralTreeViewer control and is identified by a
 * string id kept as the item's data. Callers create tabs by id, then refresh, update, select or
 * dispose them by the same id. getTabInfo is the shared lookup that turns an id, or null for the
 * selected tab, into the viewer. The tab with id main_tab survives disposeFavorites, so every
 * other tab is treated as a favorites tab.
 */
package org.talvevan.ide.tools.liveperipheral.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.talvevan.ide.tools.liveperipheral.model.Register;
import org.talvevan.ide.tools.liveperipheral.model.TreeNode;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralView.LivePeripheralTreeViewer;

public class LivePeripheralTabFolder extends CTabFolder {

	public LivePeripheralTabFolder(Composite parent) {
		super(parent, SWT.NONE);
	}

	/**
	 * Returns false and creates nothing if a tab with the same id exists; closeable tabs get
	 * SWT.CLOSE so the user can close them.
	 */
	public boolean createTab(String tabId, String tabLabel, Image img,LivePeripheralView.LivePeripheralTreeViewer tabContent, boolean closeable) {
		for(CTabItem item : this.getItems()) {
			if(((String)item.getData()).equals(tabId)) {
				return false;
			}
		}
		CTabItem newTab = closeable ? new CTabItem(this,SWT.CLOSE) : new CTabItem(this, SWT.NONE);
		newTab.setText(tabLabel);
		newTab.setImage(img);
		newTab.setData(tabId);
		newTab.setControl(tabContent);
		return true;
	}
	
	public void disposeFavorites() {
		for(CTabItem item : this.getItems()) {
			if(!"main_tab".equals((String)item.getData()))
			item.dispose();
		}		
	}
	
	public void activateTab(String tabId) {
		for(CTabItem item : this.getItems()) {
			if(((String)item.getData()).equals(tabId)) {
				setSelection(item);
			}
		}
	}

	public void disposeTab(String tabId) {
		for (CTabItem tab : this.getItems()) {
			if(tabId.equals((String)tab.getData())) {
				tab.dispose();
			}
		}		
	}

	/**
	 * If several tabs share an id, the last one wins. The control is cast to
	 * LivePeripheralTreeViewer, so every tab must hold one.
	 */
	public LivePeripheralTabInfo getTabInfo(String tabId) {
		LivePeripheralTabInfo info = null; 
		CTabItem tabItem = null;
		if(tabId != null) {			
			for(CTabItem item : this.getItems()) {
				if(((String)item.getData()).equals(tabId)) {
					tabItem = item;
				}
			}
		}
		else {
			tabItem = this.getSelection();
		}
		if(tabItem != null) {
			info = new LivePeripheralTabInfo((String)tabItem.getData(), tabItem.getText(), (LivePeripheralTreeViewer)tabItem.getControl());
		}		
		return info;
	}

	public void refreshTab(String tabId) {
		LivePeripheralTabInfo info = getTabInfo(tabId);		
		if(info != null) {
			LivePeripheralTreeViewer viewer = info.getViewer();		
			if(viewer != null) {
				viewer.getViewer().refresh();
			}
		}
		
	}
	public void updateNode(String tabId, TreeNode node) {
		LivePeripheralTabInfo tabInfo = getTabInfo(tabId);
		if(tabInfo != null) {
			LivePeripheralTreeViewer viewer = tabInfo.getViewer();
			if(viewer != null) {
				// update with null properties relabels just this element without querying the
				// content provider again, unlike refreshTab.
				viewer.getViewer().update(node, null);
			}
		}
	}
	
	public void updateRegisters(String tabId, List<Register> nodes) {
		LivePeripheralTabInfo tabInfo = getTabInfo(tabId);
		if(tabInfo != null) {
			LivePeripheralTreeViewer viewer = tabInfo.getViewer();
			if(viewer != null) {
				ArrayList <Object> regsAndBitfields = new ArrayList<>();
				// Each register's direct children are added so that its bitfields are relabelled
				// in the same single update call.
				for(Register reg : nodes) {
					regsAndBitfields.add(reg);
					reg.getChildren().forEach(child -> regsAndBitfields.add(child));
				}				
				viewer.getViewer().update(regsAndBitfields.toArray(), null);
			}
		}	
	}
}
