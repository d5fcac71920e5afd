/*
 * Test helper: the native message box the code has open, and its answer. A message box is a
 * native GTK dialog that no SWT event reaches: it is answered by emitting its "response" signal
 * with the button's id, which is what its open() returns.
 */
package org.talvevan.ide.tests;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

public class MessageBoxes {

	/** The message box open on the display, or null. */
	public static MessageBox open(Display display) {
		return display.getData("org.eclipse.swt.internal.gtk.getModalDialog") instanceof MessageBox box ? box : null;
	}

	/** Closes the box as a click on the button with this id (SWT.OK, SWT.YES, ...) does. */
	public static void answer(MessageBox box, int id) {
		try {
			Field handle = MessageBox.class.getDeclaredField("handle");
			handle.setAccessible(true);
			MessageBox.class.getClassLoader().loadClass("org.eclipse.swt.internal.gtk.OS")
					.getMethod("g_signal_emit_by_name", long.class, byte[].class, long.class)
					.invoke(null, handle.getLong(box), "response\0".getBytes(StandardCharsets.US_ASCII), (long) id);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
