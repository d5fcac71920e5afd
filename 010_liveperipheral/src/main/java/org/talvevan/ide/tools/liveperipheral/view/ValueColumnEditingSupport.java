/*
 * Makes the value column of the peripheral tree editable in place for registers and bit fields
 * while a debug session is active. getValue renders the value as text in the view's current
 * format. setValue parses the edit back with ViewUtil.toDecimal in the same format, checks it
 * against the register or field width, and skips the write when the value is unchanged. A
 * bit-field edit is merged into its parent register's value, so every write reaches
 * LivePeripheralView.requestWriteRegister as a whole-register value.
 */
package org.talvevan.ide.tools.liveperipheral.view;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.talvevan.ide.tools.liveperipheral.model.BitField;
import org.talvevan.ide.tools.liveperipheral.model.Register;
import org.talvevan.ide.tools.liveperipheral.model.ViewUtil;

/**
 * Represents an editor for the value column.
 * The value of a {@link BitField} can be edited and updates the value of the underlying {@link Register} if values are legal.
 * The value of a {@link Register} can also be edited.
 *
 */

public class ValueColumnEditingSupport extends EditingSupport {

	private TextCellEditor editor;
	private LivePeripheralView livePeripheralView;
	
	public ValueColumnEditingSupport(TreeViewer viewer, LivePeripheralView livePeripheralView) {
		super(viewer);
		// One text editor, bound to the tree, is shared by every editable row.
		this.editor = new TextCellEditor(viewer.getTree());
		this.livePeripheralView = livePeripheralView;
	}
	
	@Override
	protected boolean canEdit(Object element) {

		if (!this.livePeripheralView.inDebugContext()) {
			return false;
		}
		
		if (element instanceof Register) {
			Register reg = (Register) element;

			// Any permission other than RO allows editing, but only while the value reports itself
			// as defined.
			if (!reg.getAccessPermission().equals("RO")) {
				return reg.getValue().isDefined() ? true : false;
			} else {
				return false;
			}
		} else if (element instanceof BitField) {
			BitField bf = (BitField) element;

			if (!bf.getAccessPermission().equals("RO")) {
				return bf.getValue().isDefined() ? true : false;
			} else {
				return false;
			}
		}

		return false;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return editor;
	}

	@Override
	protected Object getValue(Object element) {
		String value = "";
		if (element instanceof Register) {
			Register reg = (Register) element;
			value = ViewUtil.format(reg.getValue(),
					livePeripheralView.getValueFormat());
			// A null formatted result is shown as empty text in the editor.
			value = value == null ? "" : value;
		} else if (element instanceof BitField) {
			BitField bf = (BitField) element;
			value = ViewUtil.format(bf.getValue(),
					livePeripheralView.getValueFormat());
			value = value == null ? "" : value;
		}
		return value;
	}

	@Override
	protected void setValue(Object element, Object value) {

		String newVal = (String) value;

		if (element instanceof Register) {

			Register reg = (Register) element;
			// Empty input on a write-only register is ignored instead of being parsed.
			if (reg.getAccessPermission().equals("WO") && newVal.equals("")) {
				return;
			}

			long newValInDec = 0;
			// The outer catch reports any failure in the range check or value comparison as
			// illegal input.
			try {
				try {
					newValInDec = ViewUtil.toDecimal(newVal, livePeripheralView.getValueFormat());
				} catch (Exception e) {
					livePeripheralView.showErrorDialog("Illegal input", Messages.ValueColumnEditingSupport_ERROR_ILLEGAL_INPUT);
					return;
				}
				
				if (registerValueInRange(reg, newValInDec)) {
					// With no current value there is nothing to compare against, so the input is
					// written directly.
					if (reg.getValue() == null) {
						commitChange(reg, newValInDec);
						return;
					}

					long regValue = reg.getValue().longValue();
					// Input equal to the current value causes no write.
					if (newValInDec == regValue)
						return;
					commitChange(reg, newValInDec);
				} else {
					livePeripheralView.showErrorDialog("New value out of range", Messages.ValueColumnEditingSupport_ERROR_NEW_VALUE_OUT_OF_RANGE);
				}
			} catch (Exception e) {
				livePeripheralView.showErrorDialog("Error", Messages.ValueColumnEditingSupport_ERROR_ILLEGAL_INPUT);
			}
		} else if (element instanceof BitField) {

			BitField bitField = (BitField) element;

			if (bitField.getAccessPermission().equals("WO") && newVal.equals(""))
				return;

			long newValInDec = 0;
			try {
				try {
					newValInDec = ViewUtil.toDecimal(newVal, livePeripheralView.getValueFormat());
				} catch (Exception e) {
					livePeripheralView.showErrorDialog("Error", Messages.ValueColumnEditingSupport_ERROR_ILLEGAL_INPUT);
					return;
				}

				if (bitFieldValueInRange(bitField, newValInDec)) {

					if (bitField.getValue() == null) {
						commitChange(bitField, newValInDec);
						return;
					}

					long bfValue = bitField.getValue().longValue();
					if (newValInDec == bfValue)
						return;
					commitChange(bitField, newValInDec);

				} else {
					livePeripheralView.showErrorDialog("Error",
							Messages.ValueColumnEditingSupport_ERROR_NEW_VALUE_OUT_OF_RANGE);
				}
			} catch (Exception e) {
				livePeripheralView.showErrorDialog("Error", Messages.ValueColumnEditingSupport_ERROR_ILLEGAL_INPUT);
			}
		}
	}

	private boolean bitFieldValueInRange(BitField bitField, long value) {
		// Example: a 3-bit field accepts 0 to 7, and 8 is rejected.
		long maxSize = (long) Math.pow(2, bitField.getSize().longValue()) - 1;
		long minSize = 0;
		if (value >= minSize && value <= maxSize) {
			return true;
		}
		return false;
	}

	private boolean registerValueInRange(Register reg, long value) {

		try {
			int bitWidth = reg.getSize().intValue();
			// Only widths 32, 16 and 8 are handled; a register of any other width rejects every
			// value.
			switch (bitWidth) {
			case 32:
				if (value >= ViewUtil.BIT_WIDTH32_MIN_VALUE && value <= ViewUtil.BIT_WIDTH32_MAX_VALUE) {
					return true;
				}
				break;
			case 16:
				if (value >= ViewUtil.BIT_WIDTH16_MIN_VALUE && value <= ViewUtil.BIT_WIDTH16_MAX_VALUE) {
					return true;
				}
				break;

			case 8:
				if (value >= ViewUtil.BIT_WIDTH8_MIN_VALUE && value <= ViewUtil.BIT_WIDTH8_MAX_VALUE) {
					return true;
				}
				break;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * Requests writing a new value to a {@link Register} through the view.
	 * 
	 * @param reg The {@link Register} to update.
	 * @param newValInDec The new value in decimal.
	 */
	private void commitChange(Register reg, long newValInDec) {
		this.livePeripheralView.requestWriteRegister(reg, newValInDec);
	}

	/**
	 * Merges a new {@link BitField} value into its parent {@link Register} and requests the write.
	 * 
	 * @param bf The {@link BitField} that has been edited.
	 * @param newValInDec The new value in decimal.
	 */
	private void commitChange(BitField bf, long newValInDec) {
		Register reg = (Register) bf.getParent();
		int lsb = bf.getLsb().intValue();
		int bitWidth = bf.getSize().intValue();
		// Example: register 0x5A, lsb 4, width 2, new value 2. The shifted value is 0x20 and the
		// mask is 0x30. 0x5A & ~0x30 = 0x4A, and 0x4A | 0x20 = 0x6A.
		long bitValShifted = newValInDec << lsb;
		long value = 0;

		// A write-only field has no readable register value to merge with, so the field's bits are
		// written and all other bits are written as 0.
		if (bf.getAccessPermission().equals("WO")) {
			value = bitValShifted;
		} else {
			value = reg.getValue().longValue();
			// Clears the field's bits in the value.
			long mask = (long) Math.pow(2, bitWidth) - 1;
			value &= ~(mask << lsb);
			value |= bitValShifted;
		}
		
		commitChange(reg, value);
	}
}
