/*
 * Shows the 32 bits of the active register as toggle buttons under a row of bit numbers, ordered
 * MSB 31 on the left to LSB 0 on the right, in four groups of eight. showBitButtons sets the
 * register, refreshes the button text and selection from the register's value, and enables only
 * bits that belong to writable bit fields. Clicking an enabled bit computes a whole-register value
 * and hands it to LivePeripheralView.requestWriteRegister. The button labels are not changed on
 * click; they change only when showBitButtons runs again.
 */
package org.talvevan.ide.tools.liveperipheral.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.talvevan.ide.tools.liveperipheral.model.BitField;
import org.talvevan.ide.tools.liveperipheral.model.HexOrDecimal;
import org.talvevan.ide.tools.liveperipheral.model.Register;
import org.talvevan.ide.tools.liveperipheral.model.TreeNode;

/**
 * Composite widget that displays a horizontal series of toggle buttons, one per bit
 * of a MCU register, and allows interactive toggling of individual bits.
 *
 */
public class RegisterBitWidget extends Composite {

	/* Width in bit */
	private static final int REGISTER_WIDTH_BITS = 32;

	/**
	 * Indexed by bit number, not by screen position: element 0 is bit 0, the rightmost button, so
	 * index i matches the mask 1 << i.
	 */
	private List<Button> bitButtons; // button list
	private Register activeRegister = null; // register to show

	private LivePeripheralView view;

	/**
	 * Owned by this widget and released in dispose.
	 */
	private Font smallFont; // font to format bit numbers

	/**
	 * The six children fill the three-column grid row by row. The first row holds the MSB label,
	 * the ruler and the LSB label; the second holds the VAL label, the buttons and an empty
	 * filler, so the buttons line up under the ruler.
	 */
	public RegisterBitWidget(Composite parent, int style, LivePeripheralView view) {
		super(parent, style);

		this.view = view;
		// initialize array list
		bitButtons = new ArrayList<>(REGISTER_WIDTH_BITS);

		// setup small font
		smallFont = new Font(this.getDisplay(), "Segoe UI", 7, SWT.NORMAL);

		// total layout with three columns [label] [bit panel] [label]
		GridLayoutFactory.swtDefaults().numColumns(3).margins(5, 5).spacing(10, 3).applyTo(this);

		// MSB label
		Label msbLabel = new Label(this, SWT.NONE);
		msbLabel.setText(Messages.MSB);

		// bit number ruler
		Composite ruler = new Composite(this, SWT.NONE);
		createBitNumberRuler(ruler);

		// LSB labels
		Label lsbLabel = new Label(this, SWT.NONE);
		lsbLabel.setText(Messages.LSB);

		// VAL labels
		Label valLabel = new Label(this, SWT.NONE);
		valLabel.setText(Messages.VAL);

		// bit button panel
		Composite buttons = new Composite(this, SWT.NONE);
		createBitButtons(buttons);

		// empty filler label
		Label usLabel = new Label(this, SWT.NONE);
		usLabel.setText("");


	}

	private void createBitNumberRuler(Composite parent) {
		// GridLayout for bit numbers
		GridLayoutFactory.fillDefaults().numColumns(4).margins(0, 0).spacing(8, 0).applyTo(parent);

		// Create 4 composites for groups
		Composite[] groups = new Composite[4];
		for (int i = 0; i < 4; i++) {
			groups[i] = new Composite(parent, SWT.NONE);
			// GridLayout for 8 bits per group with minimal margins
			GridLayoutFactory.fillDefaults().numColumns(8).margins(0, 0).spacing(1, 0).applyTo(groups[i]);
		}

		// Add bit numbers in MSB to LSB order (31 to 0)
		for (int bit = 31; bit >= 0; bit--) {
			// Example: bits 31 to 24 fall in group 0, bit 23 in group 1, and bit 0 in group 3.
			int groupIndex = (31 - bit) / 8; // Determine group (0-3)
			Composite group = groups[groupIndex];
			Label l = new Label(group, SWT.CENTER);
			l.setText(String.valueOf(bit));
			// The 18-pixel width hint below matches the button width, keeping each number above
			// its button.
			l.setFont(smallFont);
			// Fixed size to ensure alignment without using filling
			GridDataFactory.swtDefaults().hint(18, 14).applyTo(l);
		}
	}

	private void createBitButtons(Composite parent) {
		// GridLayout for bit buttons: 4 groups, each with 8 columns
		GridLayoutFactory.fillDefaults().numColumns(4).margins(0, 0).spacing(8, 0).applyTo(parent);

		// Create 4 composites for groups
		Composite[] groups = new Composite[4];
		for (int i = 0; i < 4; i++) {
			groups[i] = new Composite(parent, SWT.NONE);
			// GridLayout for 8 bits per group with minimal margins
			GridLayoutFactory.fillDefaults().numColumns(8).margins(0, 0).spacing(1, 0).applyTo(groups[i]);
		}

		// Add bit buttons in MSB to LSB order (31 to 0)
		for (int bitIndex = 31; bitIndex >= 0; bitIndex--) {
			int groupIndex = (31 - bitIndex) / 8; // Determine group (0-3)
			Composite group = groups[groupIndex];

			Button btn = new Button(group, SWT.TOGGLE | SWT.CENTER);
			btn.setText("0");
			// The bit number is stored on the button so the listener can recover which bit was
			// clicked.
			btn.setData("bitIndex", bitIndex);
			// Fixed size to ensure alignment without using filling
			GridDataFactory.swtDefaults().hint(18, 18).applyTo(btn);
			btn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Integer idx = (Integer) ((Button) e.widget).getData("bitIndex");
					if (idx != null) bitButtonPressed(idx.intValue());
				}
			});

			// ensure capacity and assign
			ensureCapacity(bitIndex);
			// Buttons are created from bit 31 down, so the first pass pads the list with 32 nulls,
			// and each later set fills its own slot.
			bitButtons.set(bitIndex, btn);
		}
	}

	private void ensureCapacity(int index) {
		while (bitButtons.size() <= index) {
			bitButtons.add(null);
		}
	}

	/**
	 * Called when the user toggles a bit button. Requests a write of the
	 * active {@link Register} through the view.
	 *
	 * @param bitIndex zero-based index of the toggled bit (0..WIDTH-1)
	 */
	private void bitButtonPressed(int bitIndex) {
		if ((bitIndex < 0) || (bitIndex >= REGISTER_WIDTH_BITS) || activeRegister == null) {
			return;
		}

		String access = activeRegister.getAccessPermission();
		// The 1 is cast to long before the shift, so bit 31 gives the positive 0x80000000 rather
		// than a negative int.
		long mask = (long) 1 << bitIndex;                        // actually toggled bit

		// For a write-only register, only the clicked bit is sent as 1 and every other bit is sent
		// as 0. Permissions other than WO and RW do nothing.
		if ("WO".equals(access)) {
		    // if the entire register is WO, write back the mask of this clicked bit
		    commitChange(activeRegister, mask);
		} else if ("RW".equals(access)) {
		    // read-write

			Long currentValue = (activeRegister.getValue() != null) ? activeRegister.getValue().longValue() : null;

			// With no current value there is no base to flip, so the click is ignored.
			if (currentValue != null) {
			    // base value is current mirror value
			    long newValue = currentValue ^ mask;
			    // Example: current value 0x05 and bit 1 give 0x05 ^ 0x02 = 0x07.
			    commitChange(activeRegister, newValue);
			}
		}

	}

	/**
	 * All buttons are disabled first, so a null register leaves them disabled and blank. A
	 * non-null bitField limits enabling to that field alone.
	 */
	public void showBitButtons(BitField bitField, Register register) {
		this.activeRegister = register;

		// Disable all bit buttons by default
		enableAllBits(false);

		if (register == null) {
			clearBitValues();
			return;
		}

		// Update the bit buttons WITHOUT triggering action listeners
		updateBitValues();

		// Enable writable bits only
		enableWritableBits(bitField, register);
	}

	private void updateBitValues() {
		// Update bit button values without triggering listeners
		Long value = (activeRegister.getValue() != null) ? activeRegister.getValue().longValue() : null;

		for (int i = 0; i < bitButtons.size(); i++) {
			Button btn = bitButtons.get(i);
			if (btn == null) continue;

			if (value == null) {
				// Wipe display when register has no mirror value
				btn.setText(" ");
			} else {
				// Example: a value of 0x0A shows "1" on bits 1 and 3. setSelection set from code
				// does not fire the selection listener, so no write is triggered.
				boolean isSet = (value & ((long) 1 << i)) != 0;
				// Update visual state without triggering toggle event
				btn.setSelection(isSet);
				btn.setText(isSet ? "1" : "0");
			}
		}
	}

	private void clearBitValues() {
		for (Button btn : bitButtons) {
			if (btn != null) btn.setText(" ");
		}
	}

	private Integer getBitIndex(HexOrDecimal hexOrDec) {
		if (hexOrDec == null) return null;

		Long val = hexOrDec.longValue();
		// Positions outside 0..31 yield null, and callers then skip the field instead of indexing
		// past the list.
		if (val != null && val >= 0 && val < REGISTER_WIDTH_BITS) {
			return val.intValue();
		}
		return null;
	}

	private void enableWritableBits(BitField specificField, Register reg) {
		if (specificField == null) {
	        // Enable all writable bitfields:
	        // any child that is RW or WO (WO is treated as fully writable)
	        for (TreeNode child : reg.getChildren()) {
	            // Only RW and WO fields are enabled; bits of RO fields and gaps between fields
	            // stay disabled.
	            if (child instanceof BitField bf) {
	                String perm = bf.getAccessPermission();
	                if ("RW".equals(perm) || "WO".equals(perm)) {
	                    Integer lsb = getBitIndex(bf.getLsb());
	                    Integer msb = getBitIndex(bf.getMsb());
	                    if (lsb != null && msb != null) {
	                        enableRange(lsb, msb, true);
	                    }
	                }
	            }
	        }

		} else {
			// Enable only the specific field
		    Integer lsb = getBitIndex(specificField.getLsb());
		    Integer msb = getBitIndex(specificField.getMsb());
		    if (lsb != null && msb != null) {
		        // When a single field is selected, it is enabled only if it is RW. A WO field
		        // shown on its own stays disabled, unlike in the whole-register path.
		        enableRange(lsb, msb, "RW".equals(specificField.getAccessPermission()));
		    }
		}
	}

	private void enableRange(int lsb, int msb, boolean enable) {
		// The field may give msb and lsb in either order; the range is normalised here.
		int start = Math.min(lsb, msb);
		int end = Math.max(lsb, msb);

		for (int i = start; i <= end && i < bitButtons.size(); i++) {
			Button btn = bitButtons.get(i);
			if (btn != null) {
				btn.setEnabled(enable);
			}
		}
	}

	private void enableAllBits(boolean enabled) {
		for (Button btn : bitButtons) {
			if (btn != null) {
				btn.setEnabled(enabled);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Override to properly handle buttons state
		enableAllBits(enabled);
		// Because every button is enabled here, re-enabling the widget also enables bits that
		// showBitButtons had left disabled.
		super.setEnabled(enabled);
	}

	private void commitChange(Register reg, long newValue) {
	   this.view.requestWriteRegister(reg, newValue);
	}

	@Override
	public void dispose() {
		// Dispose custom resources
		if (smallFont != null && !smallFont.isDisposed()) {
			// Only the font is released here; the child widgets are disposed by super.dispose.
			smallFont.dispose();
		}
		super.dispose();
	}
}
