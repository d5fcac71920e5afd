/*
 * Read-only holder for a tab's id, label text and tree viewer control, built by
 * LivePeripheralTabFolder.getTabInfo so that callers can reach the viewer without handling
 * CTabItem.
 */
package org.talvevan.ide.tools.liveperipheral.view;

import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralView.LivePeripheralTreeViewer;

public class LivePeripheralTabInfo {

	private String fId;
	private String fLabel;
	private LivePeripheralTreeViewer fViewer;
	
	public LivePeripheralTabInfo(String id, String label, LivePeripheralTreeViewer viewer) {
		fId = id;
		fLabel = label;
		fViewer = viewer;
	}
	
	public String getId() {
		return fId;
	}
	
	public String getLabel() {
		return fLabel;
	}
	
	public LivePeripheralTreeViewer getViewer() {
		return fViewer;
	}
}
