/*
 * Shows a read-only text field with a fixed-width arrow button, and on demand a borderless,
 * always-on-top child shell holding a single-selection list. Clicking the text, pressing the
 * arrow, or pressing down-arrow in the text opens the popup. Choosing an entry by click or Enter
 * copies it into the text and fires an SWT.Selection event on this composite, which
 * addSelectionListener turns into SelectionEvent callbacks. The stored items are copied into the
 * list each time the popup opens, and the popupVisible flag keeps show, hide and toggle from
 * acting twice.
 */
package org.talvevan.ide.tools.riscv.reference;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 只读下拉选择器。
 *
 * <p>组成为：只读 {@link Text} 显示所选值，右侧箭头 {@link Button}，以及弹出 {@link Shell}
 * 中的 {@link List} 实现下拉；点击箭头、点击文本或在文本框按下方向键向下均可展开下拉，
 * 选择后触发 {@link SelectionListener}。</p>
 */
public class ReadOnlyDropDown extends Composite {

	/**
	 * Caps how many rows calculateHeight sizes the popup for; further items scroll.
	 */
	private static final int MAX_VISIBLE_ITEMS = 14;
	private static final int MIN_POPUP_WIDTH = 240;

	private final Text textField;
	private final Button arrowButton;
	private final List itemList;
	private final Shell popup;
	private final ArrayList<String> items = new ArrayList<String>();
	/**
	 * Set true only by showPopup and false only by hidePopup.
	 */
	private boolean popupVisible;

	public ReadOnlyDropDown(Composite parent, int style) {
		super(parent, SWT.NONE);

		// Two columns with zero margins and spacing keep the arrow flush against the text field.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);

		// 只读文本框，仅沿用调用方的边框样式
		textField = new Text(this, SWT.READ_ONLY | (style & SWT.BORDER));
		textField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// 向下箭头按钮
		arrowButton = new Button(this, SWT.ARROW | SWT.DOWN);
		GridData arrowData = new GridData(SWT.FILL, SWT.FILL, false, true);
		// The arrow keeps this fixed width while the text field takes the remaining horizontal
		// space.
		arrowData.widthHint = 28;
		arrowButton.setLayoutData(arrowData);

		// 下拉面板：无边框、置顶的子 Shell
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		itemList = new List(popup, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);

		registerListeners();
	}

	private void registerListeners() {
		// 文本框单击：打开/收起下拉
		textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				togglePopup();
			}
		});

		// 箭头按钮：打开/收起下拉
		arrowButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				togglePopup();
			}
		});

		// 列表选中项并收起
		// A click picks the item; arrow keys only move the list's selection, and Enter picks it
		itemList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The index is -1 when nothing is selected; the popup then closes without changing
				// the text or firing an event.
				int index = itemList.getSelectionIndex();
				if (index >= 0) {
					setText(itemList.getItem(index));
					// Raised on this composite, so it reaches the wrappers registered by
					// addSelectionListener.
					notifyListeners(SWT.Selection, new Event());
				}
				hidePopup();
			}
		});

		// 列表失去焦点后稍作延迟再检查，焦点未转到文本框或箭头按钮时才收起
		itemList.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Waiting 100 ms lets a click on the text or arrow run togglePopup while
				// popupVisible is still true, so that click closes the popup rather than reopening
				// it; the timer then finds focus on that control and leaves things alone.
				Display.getCurrent().timerExec(100, () -> {
					// The timer can fire after the widget has been disposed.
					if (isDisposed() || textField.isDisposed() || arrowButton.isDisposed()) {
						return;
					}
					if (textField.isFocusControl() || arrowButton.isFocusControl()) {
						return;
					}
					hidePopup();
				});
			}
		});

		itemList.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ESC) {
					hidePopup();
					// Returning focus to the text lets the user reopen the list with down-arrow.
					textField.setFocus();
				} else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					int index = itemList.getSelectionIndex();
					if (index >= 0) {
						setText(itemList.getItem(index));
						notifyListeners(SWT.Selection, new Event());
					}
					hidePopup();
				}
			}
		});

		// 文本框按下 ARROW_DOWN 时打开下拉列表
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_DOWN) {
					showPopup();
					// Cancels the key's default handling in the text field.
					e.doit = false;
				}
			}
		});

		getShell().addControlListener(new ControlAdapter() {
			@Override
			public void controlMoved(ControlEvent e) {
				// The popup is placed in display coordinates, so it would drift away from the
				// field when the window moves.
				hidePopup();
			}
		});
	}

	private void togglePopup() {
		if (popupVisible) {
			hidePopup();
		} else {
			showPopup();
		}
	}

	private void showPopup() {
		if (popupVisible || isDisposed() || popup.isDisposed()) {
			return;
		}
		// Rebuilt from items on every opening, so add and removeAll take effect the next time the
		// popup opens.
		itemList.removeAll();
		for (String item : items) {
			itemList.add(item);
		}
		// Preselects the first entry equal to the current text; -1 leaves the list without a
		// selection.
		int selected = items.indexOf(getText());
		if (selected >= 0) {
			itemList.setSelection(selected);
		}

		Rectangle bounds = getBounds();
		Point origin = toDisplay(0, 0);
		int height = calculateHeight();
		Rectangle displayBounds = getDisplay().getBounds();

		// 优先向下展开；放不下则放到本控件上方，并保持在屏幕之内
		int bottom = displayBounds.y + displayBounds.height;
		int right = displayBounds.x + displayBounds.width;
		int y = origin.y + bounds.height;
		// Example: origin.y 900, field height 24, popup 284, screen bottom 1080; 924 + 284
		// overflows, so y becomes max(0, 900 − 284) = 616.
		if (y + height > bottom) {
			y = Math.max(displayBounds.y, origin.y - height);
		}
		int width = Math.max(bounds.width, MIN_POPUP_WIDTH);
		// Example: screen 1920 wide, origin.x 1800, width 240; right − width is 1680, so x is 1680
		// and the right edge stays on screen.
		int x = Math.min(origin.x, Math.max(displayBounds.x, right - width));

		popup.setBounds(x, y, width, height);
		popup.setVisible(true);
		popupVisible = true;
		// With focus in the list, the key and focus-loss handlers above apply.
		itemList.setFocus();
	}

	private int calculateHeight() {
		int count = itemList.getItemCount();
		if (count == 0) {
			// An empty list still gets a fixed 100-pixel popup.
			return 100;
		}
		int itemHeight = itemList.getItemHeight();
		if (itemHeight <= 0) {
			itemHeight = 20;
		}
		int visible = Math.min(count, MAX_VISIBLE_ITEMS);
		// Example: 20 items of height 18 show 14 rows, 14 × 18 + 4 = 256, then capped at half the
		// screen height.
		int height = visible * itemHeight + 4;
		return Math.min(height, getDisplay().getBounds().height / 2);
	}

	private void hidePopup() {
		if (!popupVisible || popup.isDisposed()) {
			return;
		}
		popup.setVisible(false);
		popupVisible = false;
	}

	public void add(String item) {
		// Only stored; the list shows it the next time the popup opens.
		items.add(item);
	}

	public void removeAll() {
		items.clear();
	}

	public void setText(String text) {
		textField.setText(text);
	}

	public String getText() {
		return textField.getText();
	}

	public void addSelectionListener(SelectionListener listener) {
		// Each raised SWT.Selection event is wrapped in a SelectionEvent and passed to this
		// listener.
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
	}

	@Override
	public void dispose() {
		// The popup belongs to the parent's shell, not to this composite, so disposing the
		// composite does not remove it.
		if (popup != null && !popup.isDisposed()) {
			popup.dispose();
		}
		super.dispose();
	}

	/** 转交给主文本框接管焦点。 */
	@Override
	public boolean setFocus() {
		return textField.setFocus();
	}
}
