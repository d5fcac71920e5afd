/*
 * Provides an editable combo box built from a text field, an arrow button and a borderless on-top
 * popup shell holding a list. Typing filters the popup, and closing the popup checks the text.
 * originalItems is the master item list, and the popup list is only refilled from it by
 * showAllItems or filterList. Every path that closes the popup goes through hideList, which
 * accepts the text only when it equals an item and otherwise restores the last accepted item or
 * the first item. The programmaticSelection flag must wrap each internal setText so the modify
 * listener does not refilter and reopen the popup.
 */
package org.talvevan.ide.composite;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class ComboSearch extends Composite {
	private Text textField;
	private Button dropdownButton;
	private Shell listShell;
	private List list;
	/**
	 * Master item list that all the Combo-style methods read and change; the popup list is a
	 * filtered copy rebuilt from it, so edits here appear only the next time the popup is filled.
	 */
	private ArrayList<String> originalItems;
	/**
	 * Mirrors whether listShell is shown; showList and hideList return early on it, so it must
	 * always change together with setVisible.
	 */
	private boolean listVisible = false;
	/**
	 * Set around internal textField.setText calls so the modify listener skips filtering and does
	 * not reopen the popup.
	 */
	private boolean programmaticSelection = false;
	/**
	 * Last text accepted as an item; hideList falls back to it when the text in the field is not
	 * an item.
	 */
	private String lastValidSelection = "";
	/**
	 * Checked before the Selection notice in validateAndProcessSelection; the fallback branches
	 * raise it while they rewrite the text.
	 */
	private boolean suppressSelectionEvent = false;

	/**
	 * Controls, popup and listeners are built in this order because addListeners refers to the
	 * list and the button created before it.
	 */
	public ComboSearch(Composite parent, int style) {
		super(parent, SWT.NONE);
		originalItems = new ArrayList<>();
		createControls(style);
		createDropDownList();
		addListeners();
	}

	private void createControls(int style) {
		// Two columns with no margins or gap, so the text field and the arrow button sit flush
		// like one control.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);

		// Search text field
		textField = new Text(this, SWT.BORDER | (style & SWT.READ_ONLY));
		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textField.setLayoutData(textData);

		// Dropdown button
		dropdownButton = new Button(this, SWT.ARROW | SWT.DOWN);
		GridData buttonData = new GridData(SWT.FILL, SWT.FILL, false, true);
		// The button stays 28 pixels wide while the text field takes the remaining width.
		buttonData.widthHint = 28;
		dropdownButton.setLayoutData(buttonData);
	}

	private void createDropDownList() {
		// The popup is a separate shell parented to the window's shell, not to this composite, so
		// it floats above other controls, is placed in display coordinates and must be disposed
		// explicitly.
		listShell = new Shell(getShell(), SWT.ON_TOP | SWT.NO_TRIM);
		listShell.setLayout(new FillLayout());

		// List for dropdown content
		list = new List(listShell, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);

		// A click picks the item; arrow keys only move the list's selection, and Enter picks it
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Copies the chosen item into the field without triggering filtering and always
				// closes the popup; the close then validates the text and sends Selection because
				// it is an item.
				int selectionIndex = list.getSelectionIndex();
				if (selectionIndex >= 0) {
					String selectedText = list.getItem(selectionIndex);
					programmaticSelection = true;
					textField.setText(selectedText);
					programmaticSelection = false;
				}
				// Всегда закрываем список при любом выборе
				hideList();
			}
		});

		// Handle focus lost from list control
		list.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Deferred by 100 ms because the new focus owner is not yet known when focus is
				// lost; the popup stays open if focus went to the text field or the arrow button,
				// and the isDisposed check covers the composite being gone when the timer fires.
				Display.getCurrent().timerExec(100, () -> {
					if (!isDisposed() && !textField.isFocusControl() && !dropdownButton.isFocusControl()) {
						hideList();
					}
				});
			}
		});

		// Handle keyboard events in the list
		list.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Escape closes the popup, which still validates the text, and returns focus to
				// the text field; Enter acts like picking the highlighted row.
				if (e.keyCode == SWT.ESC) {
					hideList();
					textField.setFocus();
				} else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					// Handle Enter key - select current item
					int selectionIndex = list.getSelectionIndex();
					if (selectionIndex >= 0) {
						String selectedText = list.getItem(selectionIndex);
						programmaticSelection = true;
						textField.setText(selectedText);
						programmaticSelection = false;
					}
					hideList();
				}
			}
		});
	}

	private void addListeners() {
		// Text field modify listener for filtering
		textField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Не фильтруем список при программной установке текста
				if (!programmaticSelection) {
					// Only user edits get here: they refilter the list from the new text and open
					// the popup if it is hidden, so typing always shows the matching items.
					filterList();
					if (!listVisible) {
						showList();
					}
				}
			}
		});

		// Mouse listener for text field to open dropdown on click
		textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				handleMouseDown();
			}
		});

		// Dropdown button listener
		dropdownButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleMouseDown();
			}
		});

		// Text field focus listener
		textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Same 100 ms deferral as the list's focus listener, here keeping the popup open
				// when focus moved into the list or the arrow button.
				Display.getCurrent().timerExec(100, () -> {
					if (!isDisposed() && !list.isFocusControl() && !dropdownButton.isFocusControl()) {
						hideList();
					}
				});
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Runs after the platform has applied its own focus selection: if the whole text
				// ended up selected, the selection collapses to a caret at the end so typing
				// appends instead of replacing; for text "riscv" a selection of (0,5) becomes
				// (5,5).
				Display.getCurrent().timerExec(1, () -> {
					if (!textField.isDisposed()) {
						Point selection = textField.getSelection();
						if (selection.x == 0 && selection.y == textField.getText().length()) {
							textField.setSelection(
									new Point(textField.getText().length(), textField.getText().length()));
						}
					}
				});
			}
		});

		// Keyboard navigation in text field
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Down opens the popup with the full unfiltered list when hidden; when it is
				// already open it moves focus into the list and highlights the first row. doit is
				// cleared so the caret does not move.
				if (e.keyCode == SWT.ARROW_DOWN) {
					if (!listVisible) {
						showAllItems();
						showList();
					} else {
						// Move focus to list for keyboard navigation
						list.setFocus();
						if (list.getItemCount() > 0) {
							list.setSelection(0);
						}
					}
					e.doit = false;
				} else if (e.keyCode == SWT.ARROW_UP && listVisible) {
					// Up moves into the open list at its last row.
					list.setFocus();
					if (list.getItemCount() > 0) {
						list.setSelection(list.getItemCount() - 1);
					}
					e.doit = false;
				} else if (e.keyCode == SWT.ESC && listVisible) {
					hideList();
					e.doit = false;
				} else if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && listVisible) {
					// Select first item if list is visible
					if (list.getItemCount() > 0) {
						// Enter keeps text that is an item and otherwise takes the top row of the
						// current filtered list: with items "gcc" and "gdb", typing "gd" leaves
						// only "gdb", and Enter puts "gdb" into the field.
						String selectedText = list.indexOf(textField.getText()) >= 0 ? textField.getText() : list.getItem(0);
						programmaticSelection = true;
						textField.setText(selectedText);
						programmaticSelection = false;
					}
					// With an empty filtered list the typed text is left as is, and hideList keeps
					// it only if it is an item.
					hideList();
					e.doit = false;
				}
			}
		});

		// Add parent listeners to handle window movement
		addParentMoveListener();
	}

	/**
	 * Single exit point for the popup; it acts only while the popup is shown, so repeated calls do
	 * not validate or notify twice.
	 */
	private void hideList() {
		if (!listVisible)
			return;

		listShell.setVisible(false);
		listVisible = false;

		// Валидируем выбор и решаем что делать с событием
		validateAndProcessSelection();
	}

	private void validateAndProcessSelection() {
		// Items are compared exactly and case-sensitively against the trimmed text, so "gcc " is
		// accepted as gcc and lastValidSelection stores "gcc" while the field keeps the space.
		String currentText = textField.getText().trim();

		// Проверяем, является ли текст валидным
		if (!currentText.isEmpty() && originalItems.contains(currentText)) {
			// Текст валиден - запоминаем его и уведомляем, если не подавлено
			lastValidSelection = currentText;
			// A valid text sends an untyped Selection event on every close, even when it equals
			// the text accepted before.
			if (!suppressSelectionEvent) {
				notifyListeners(SWT.Selection, new Event());
			}
		} else {
			// Текст невалиден - восстанавливаем последний валидный или первый из списка
			if (!lastValidSelection.isEmpty() && originalItems.contains(lastValidSelection)) {
				// Подавляем событие при автоматическом восстановлении
				suppressSelectionEvent = true;
				programmaticSelection = true;
				textField.setText(lastValidSelection);
				programmaticSelection = false;
				suppressSelectionEvent = false;
			} else if (!originalItems.isEmpty()) {
				// Если нет сохраненного варианта, устанавливаем первый из списка
				String firstItem = originalItems.get(0);
				// Подавляем событие при автоматической установке первого элемента
				suppressSelectionEvent = true;
				programmaticSelection = true;
				textField.setText(firstItem);
				programmaticSelection = false;
				// The first item also becomes lastValidSelection, so later invalid input reverts
				// to it; with no items at all the invalid text stays in the field.
				lastValidSelection = firstItem;
				suppressSelectionEvent = false;
			}
		}
	}

	public String getLastValidSelection() {
		return lastValidSelection;
	}

	public void setLastValidSelection(String selection) {
		// Values that are not current items are ignored.
		if (originalItems.contains(selection)) {
			this.lastValidSelection = selection;
		}
	}

	/**
	 * Обрабатывает клик мыши и переключает видимость списка
	 */
	private void handleMouseDown() {
		if (listVisible) {
			hideList();
		} else {
			// Opening always resets the list to every item, dropping any filter left from earlier
			// typing.
			showAllItems();
			showList();
		}
	}

	/**
	 * Добавляет слушатели для отслеживания перемещения родительских окон
	 */
	private void addParentMoveListener() {
		// Добавляем слушатель для основного диалогового окна
		Shell shell = getShell();
		// Moving the window drags the popup along with it.
		shell.addControlListener(new ControlAdapter() {
			@Override
			public void controlMoved(ControlEvent e) {
				if (listVisible) {
					updateListPosition();
				}
			}
		});

		// Добавляем слушатели для всех родительских Composite
		Composite parent = getParent();
		// Walks from the parent up to the nearest Shell and adds a move listener to each level,
		// since an ancestor can move this composite without the window moving. The loop also
		// reaches the Shell itself, which so gets two listeners that both recompute the same
		// bounds.
		while (parent != null) {
			parent.addControlListener(new ControlAdapter() {
				@Override
				public void controlMoved(ControlEvent e) {
					if (listVisible) {
						updateListPosition();
					}
				}
			});

			if (parent instanceof Shell) {
				break; // Дальше искать не нужно
			}
			parent = parent.getParent();
		}
	}

	/**
	 * Обновляет позицию dropdown списка при перемещении окна
	 */
	private void updateListPosition() {
		if (!listVisible || listShell == null || listShell.isDisposed()) {
			return;
		}

		Rectangle componentBounds = this.getBounds();
		// Display coordinates of the composite's top-left corner; getBounds is used only for its
		// width and height.
		Point componentLocation = this.toDisplay(0, 0);

		// Сохраняем текущую высоту списка (не пересчитываем)
		Rectangle currentBounds = listShell.getBounds();
		// Keeps the current height so a move never resizes the popup.
		int listHeight = currentBounds.height;

		Rectangle displayBounds = getDisplay().getBounds();

		// Рассчитываем новую позицию
		int listY = componentLocation.y + componentBounds.height;

		// Если список не помещается ниже, размещаем выше
		if (listY + listHeight > displayBounds.height) {
			// Flips above when the bottom edge would pass the display height: component at y 900
			// with height 24 and a popup of 148 on a display 1000 high gives 924+148=1072>1000, so
			// the popup goes to 900-148=752.
			listY = componentLocation.y - listHeight;
		}

		// Обновляем только позицию, сохраняя размеры
		listShell.setBounds(componentLocation.x, listY, componentBounds.width, listHeight);
	}

	/**
	 * Height for up to eight rows: 20 items of 18 pixels give min(20,8)=8 rows, 8*18+4=148, then
	 * capped at a third of the display height (360 on a display 1080 high). An empty list gets a
	 * fixed 100 pixels.
	 */
	private int calculateOptimalHeight() {
		int itemCount = list.getItemCount();
		if (itemCount == 0) {
			return 100; // минимальная высота для пустого списка
		}

		int itemHeight = list.getItemHeight();
		int borderHeight = 4; // границы списка
		int maxVisibleItems = 8; // максимальное количество видимых элементов
		int minVisibleItems = 1; // минимальное количество видимых элементов

		// Ограничиваем высоту минимальным и максимальным значениями
		int optimalHeight = Math.min(itemCount, maxVisibleItems);
		optimalHeight = Math.max(optimalHeight, minVisibleItems);
		optimalHeight = (optimalHeight * itemHeight) + borderHeight;

		// Дополнительно ограничиваем максимальной высотой экрана (1/3 высоты экрана)
		Rectangle displayBounds = getDisplay().getBounds();
		int maxScreenHeight = displayBounds.height / 3;

		return Math.min(optimalHeight, maxScreenHeight);
	}

	/**
	 * The height comes from the list's current items, so callers fill the list with showAllItems
	 * or filterList first; the popup always takes the composite's full width.
	 */
	private void showList() {
		if (listVisible)
			return;

		Rectangle componentBounds = this.getBounds();
		Point componentLocation = this.toDisplay(0, 0);

		// Calculate optimal list height
		int listHeight = calculateOptimalHeight();

		// Position list below the component, full width
		Rectangle displayBounds = getDisplay().getBounds();
		int listY = componentLocation.y + componentBounds.height;

		// If there's not enough space below, position above
		if (listY + listHeight > displayBounds.height) {
			listY = componentLocation.y - listHeight;
		}

		listShell.setBounds(componentLocation.x, listY, componentBounds.width, listHeight);
		listShell.setVisible(true);
		listVisible = true;
	}

	/**
	 * Refills the popup with every master item in order; it resizes only an open popup, since
	 * showList sizes a hidden popup itself.
	 */
	private void showAllItems() {
		list.removeAll();
		for (String item : originalItems) {
			list.add(item);
		}
		// Обновляем высоту списка, если список уже видим
		if (listVisible) {
			updateListHeight();
		}
	}

	/**
	 * Case-insensitive substring filter, except that a text equal to an item (case-sensitive)
	 * shows the full list so another item can be picked. With items "gcc" and "GDB", typing "g"
	 * lists both, "db" lists "GDB", and "gcc" lists everything; empty text also lists everything.
	 */
	private void filterList() {
		String filterText = textField.getText();
		list.removeAll();

		if (!filterText.isEmpty()) {
			// Проверяем, есть ли точное совпадение с каким-либо элементом
			boolean exactMatch = false;
			for (String item : originalItems) {
				if (item.equals(filterText)) {
					exactMatch = true;
					break;
				}
			}

			// Если есть точное совпадение, показываем все элементы
			// Если точного совпадения нет, фильтруем элементы
			if (exactMatch) {
				showAllItems();
			} else {
				for (String item : originalItems) {
					if (item.toLowerCase().contains(filterText.toLowerCase())) {
						list.add(item);
					}
				}
			}
		} else {
			showAllItems();
		}

		// Обновляем высоту списка после фильтрации, если список уже видим
		if (listVisible) {
			updateListHeight();
		}
	}

	/**
	 * Unlike showList, it flips the popup above only when the popup would then start at or below
	 * the display top (y >= 0).
	 */
	private void updateListHeight() {
		if (!listVisible || listShell == null || listShell.isDisposed()) {
			return;
		}

		int newHeight = calculateOptimalHeight();
		Rectangle componentBounds = this.getBounds();
		Point componentLocation = this.toDisplay(0, 0);
		Rectangle displayBounds = getDisplay().getBounds();

		// Пересчитываем позицию с учетом новой высоты
		int newY = componentLocation.y + componentBounds.height;

		// Если новый список не помещается ниже, размещаем выше
		if (newY + newHeight > displayBounds.height) {
			int upperY = componentLocation.y - newHeight;
			if (upperY >= 0) {
				newY = upperY;
			}
		}

		// Обновляем размеры и позицию списка
		listShell.setBounds(componentLocation.x, newY, componentBounds.width, newHeight);
	}

	// Implement methods to mimic Combo behavior
	public void add(String string) {
		// Item edits change only the master list; an open popup does not show them until it is
		// refilled by typing or reopening.
		originalItems.add(string);
	}

	public void add(String string, int index) {
		// Indexes outside 0..size make ArrayList throw IndexOutOfBoundsException.
		originalItems.add(index, string);
	}

	public void setItems(String[] items) {
		originalItems.clear();
		// Replaces all items; the text and lastValidSelection are left as they are, and the next
		// close rejects them if they are no longer items.
		originalItems.addAll(Arrays.asList(items));
	}

	public String[] getItems() {
		return originalItems.toArray(new String[0]);
	}

	public void remove(int index) {
		// Out-of-range indexes are ignored.
		if (index >= 0 && index < originalItems.size()) {
			originalItems.remove(index);
		}
	}

	public void remove(String string) {
		// Removes only the first equal entry.
		originalItems.remove(string);
	}

	public void removeAll() {
		originalItems.clear();
	}

	public int getItemCount() {
		return originalItems.size();
	}

	public String getItem(int index) {
		// Out-of-range indexes yield an empty string instead of an exception.
		if (index >= 0 && index < originalItems.size()) {
			return originalItems.get(index);
		}
		return "";
	}

	public String getText() {
		return textField.getText();
	}

	/**
	 * Sets the text without filtering, opening the popup or sending Selection; lastValidSelection
	 * moves only when the text is an item.
	 */
	public void setText(String text) {
		// Установка текста считается программной
		programmaticSelection = true;
		textField.setText(text);
		programmaticSelection = false;

		// Обновляем lastValidSelection если текст валиден
		if (originalItems.contains(text)) {
			lastValidSelection = text;
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		// Add listener to handle Selection event
		addListener(SWT.Selection, e -> {
			SelectionEvent se = new SelectionEvent(e);
			listener.widgetSelected(se);
		});
	}

	@Override
	public void dispose() {
		// listShell belongs to the window's shell, not to this composite, so it is disposed here,
		// or it would outlive the combo.
		if (listShell != null && !listShell.isDisposed()) {
			listShell.dispose();
		}
		super.dispose();
	}

	@Override
	public boolean setFocus() {
		// Focus goes to the text field, which triggers the caret adjustment in its focusGained
		// listener.
		return textField.setFocus();
	}

	public int getOriginalSelectionIndex() {
		// Matches the raw text exactly, so untrimmed text or text in a different case gives -1.
		String currentText = textField.getText();
		return originalItems.indexOf(currentText);
	}

	// Метод для восстановления оригинального выбора
	public void setOriginalSelection(int index) {
		if (index >= 0 && index < originalItems.size()) {
			// Goes through setText, so no Selection event is sent.
			setText(originalItems.get(index));
		}
	}

	// Method to select an item by index
	public void select(int index) {
		if (index >= 0 && index < originalItems.size()) {
			String selectedText = originalItems.get(index);
			programmaticSelection = true;
			// Unlike setText, select always records lastValidSelection and raises Selection, even
			// when the text does not change.
			textField.setText(selectedText);
			programmaticSelection = false;

			// Обновляем lastValidSelection
			lastValidSelection = selectedText;

			// Fire Selection event
			notifyListeners(SWT.Selection, new Event());
		}
	}

	// Method to get selected index
	public int getSelectionIndex() {
		String currentText = textField.getText();
		return originalItems.indexOf(currentText);
	}

	// Метод для очистки текста
	public void clearSelection() {
		// Empties the field without filtering; lastValidSelection is kept, so closing the popup
		// afterwards restores it.
		programmaticSelection = true;
		textField.setText("");
		programmaticSelection = false;
	}

	// Метод для установки текста с уведомлением слушателей
	public void setSelection(String text) {
		// Texts that are not items are ignored; for items it sends Selection and leaves
		// lastValidSelection unchanged until the popup next closes with this text.
		if (originalItems.contains(text)) {
			programmaticSelection = true;
			textField.setText(text);
			programmaticSelection = false;
			notifyListeners(SWT.Selection, new Event());
		}
	}

	// Method to get text limit
	public int getTextLimit() {
		return textField.getTextLimit();
	}

	// Method to set text limit
	public void setTextLimit(int limit) {
		textField.setTextLimit(limit);
	}

	// Method to get selection range
	public Point getSelection() {
		return textField.getSelection();
	}

	// Method to get list visibility state
	public boolean getListVisible() {
		return listVisible;
	}

	// Method to set list visibility
	public void setListVisible(boolean visible) {
		// Showing always resets the filter to all items; hiding validates the text like any other
		// close.
		if (visible) {
			showAllItems();
			showList();
		} else {
			hideList();
		}
	}

	// Method to add modify listener
	public void addModifyListener(ModifyListener listener) {
		// The listener sits on the inner text field, so it also fires for internal text changes
		// made while programmaticSelection is set.
		textField.addModifyListener(listener);
	}

	// Method to remove modify listener
	public void removeModifyListener(ModifyListener listener) {
		textField.removeModifyListener(listener);
	}

	// Method to get index of specific item
	public int indexOf(String string) {
		return originalItems.indexOf(string);
	}

	// Method to set selection text
	public void setSelectionText(String text) {
		if (originalItems.contains(text)) {
			programmaticSelection = true;
			textField.setText(text);
			programmaticSelection = false;
			notifyListeners(SWT.Selection, new Event());
		}
	}

	// Method to set text selection range
	public void setSelection(Point selection) {
		textField.setSelection(selection);
	}

	// Method to set selection range with start and end positions
	public void setSelection(int start, int end) {
		textField.setSelection(new Point(start, end));
	}

	// Method to get index of item starting from a specific index
	public int indexOf(String string, int start) {
		// Exact, case-sensitive scan from start; a start at or past the end returns -1.
		for (int i = start; i < originalItems.size(); i++) {
			if (originalItems.get(i).equals(string)) {
				return i;
			}
		}
		return -1;
	}

	// Method to set editable state
	public void setEditable(boolean editable) {
		textField.setEditable(editable);
	}

	// Method to get editable state
	public boolean getEditable() {
		return textField.getEditable();
	}

	// Method to enable/disable the composite
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The children are set directly as well, so their own enabled state matches the composite.
		textField.setEnabled(enabled);
		dropdownButton.setEnabled(enabled);
	}

	// Method to get the text field for advanced operations if needed
	public Text getTextControl() {
		// Text set directly on this field bypasses the programmaticSelection guard, so it
		// refilters and opens the popup.
		return textField;
	}

	// Method to get the dropdown button for advanced operations if needed
	public Button getDropdownButton() {
		return dropdownButton;
	}
}
