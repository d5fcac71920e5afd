/* Stand-in for CDT's GDB JTAG UI plug-in (org.eclipse.cdt.debug.gdbjtag.ui), which no reachable registry serves. */
package org.eclipse.cdt.debug.gdbjtag.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/** The images of the GDB JTAG launch tabs: here the workbench's shared ones. */
public class GDBJtagImages {
	public static Image getDebuggerTabImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
	}
}
