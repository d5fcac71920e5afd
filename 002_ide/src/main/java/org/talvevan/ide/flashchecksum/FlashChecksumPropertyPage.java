/*
 * Builds an Eclipse project property page that edits the flash fill and checksum options held in a
 * ChecksumSettings object bound to the project, and writes them back when the user presses OK.
 * createContents builds the widget tree, then loadFromSettings fills it while the updating flag is
 * set, so that modify listeners do not record loaded values as user edits. Listeners drive three
 * helpers: updateEnablement nests the checksum controls under the fill checkbox,
 * applyAlgorithmDefaults copies per-algorithm defaults into fields the user has not touched, and
 * checkValidity reports the first invalid field. applyUiToSettings is the only path from widgets
 * to settings, and both Preview and performOk use it.
 */
package org.talvevan.ide.flashchecksum;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Project properties: "Flash Checksum" page.
 *
 * <p>Offers the settings of the IAR "Checksum" dialog. The range used for filling and the range used
 * for the checksum are always the same (as in IAR):</p>
 * <ul>
 *   <li>fill unused code memory + fill pattern</li>
 *   <li>range start / end address (used for filling and for the checksum)</li>
 *   <li>generate checksum + size + alignment + algorithm (incl. Custom) + complement + initial
 *       value (or use as input) + bit order + reverse byte order + checksum unit size</li>
 *   <li>output byte order (LITTLE/BIG)</li>
 *   <li>checksum symbol for ELF patching</li>
 * </ul>
 * <p>In addition a "Preview" button performs a dry-run calculation and shows the resulting report
 * in a message dialog.</p>
 */
public class FlashChecksumPropertyPage extends PropertyPage
{
	/**
	 * SIZE_ITEMS and SIZE_VALUES are parallel arrays, and a combo index is also the array index:
	 * index 2 ("4 bytes") stores 4. Both arrays must keep the same length and order.
	 */
	private static final String[] SIZE_ITEMS = { "1 byte", "2 bytes", "4 bytes", "8 bytes" };
	private static final int[] SIZE_VALUES = { 1, 2, 4, 8 };

	/**
	 * Parallel to UNIT_SIZE_VALUES in the same way, so combo index 3 ("64-bit") stores 64 bits.
	 */
	private static final String[] UNIT_SIZE_ITEMS = { "8-bit", "16-bit", "32-bit", "64-bit" };
	private static final int[] UNIT_SIZE_VALUES = { 8, 16, 32, 64 };

	/**
	 * Horizontal indent in pixels. Nested containers and the preview button use it so that
	 * subordinate options sit under the checkbox that controls them.
	 */
	private static final int INDENT = 16;

	/**
	 * Assigned only when the page element resolves to a project and null otherwise. checkValidity,
	 * performOk and performDefaults test for null before they use it.
	 */
	private ChecksumSettings settings;

	/**
	 * Root of the page. It is relaid out after enablement or visibility changes, and it is null
	 * until createContents reaches it, which is why those helpers check it.
	 */
	private Composite composite;

	/* fill */
	private Button fillButton;
	private Text fillPatternText;
	private Text startAddressText;
	private Text endAddressText;

	/* generate checksum */
	private Button generateButton;
	private Composite checksumContainer;
	private Combo sizeCombo;
	private Text alignmentText;
	private Combo algorithmCombo;
	/**
	 * Read-only display of the active polynomial. For the custom algorithm it mirrors the parsed
	 * polynomialText; for the other algorithms it shows their fixed polynomial.
	 */
	private Text polyText;
	private Button resultInFullSizeButton;
	private Combo complementCombo;
	/**
	 * The group holds both the initial value field and the "use as input" checkbox, so
	 * updateEnablement can enable or disable them as one unit.
	 */
	private Group initialValueGroup;
	private Text initialValueText;
	private Button useAsInputButton;
	private Combo bitOrderCombo;
	private Button reverseByteOrderButton;
	private Combo unitSizeCombo;
	private Combo byteOrderCombo;
	private Text checksumSymbolText;
	/**
	 * Hidden and excluded from the layout unless the custom algorithm is selected; see
	 * updateAlgorithmSpecificVisibility.
	 */
	private Group customGroup;
	private Text polynomialText;
	private Button refinButton;
	private Button refoutButton;
	private Text xorOutText;
	private Button previewButton;

	/** True while programmatically updating widgets (so listeners do not re-trigger). */
	private boolean updating;

	/** Fields the user edited by hand – these are not auto-updated by algorithm selection. */
	private final Set<String> userModified = new HashSet<String>();

	public FlashChecksumPropertyPage()
	{
		setTitle("Flash Checksum");
		setDescription("Fill unused memory and/or append a checksum to the generated flash image after each build.");
	}

	@Override
	protected Control createContents(Composite parent)
	{
		// If the element neither is nor adapts to a project, only a label is shown. settings then
		// stays null, so validation, OK and defaults do nothing.
		IProject project = getProject();
		if (project == null)
		{
			Label none = new Label(parent, SWT.NONE);
			none.setText("Flash Checksum is only available for projects.");
			return none;
		}
		settings = new ChecksumSettings(project);

		composite = new Composite(parent, SWT.NONE);
		// The root grid has two columns. The fill checkbox spans both of them, and the fill
		// container below takes both cells.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.horizontalSpacing = 8;
		layout.verticalSpacing = 6;
		composite.setLayout(layout);

		// ------------------------------------------------------------------ fill
		fillButton = new Button(composite, SWT.CHECK);
		fillButton.setText("Fill unused code memory");
		fillButton.setToolTipText("Fill the gaps inside the address range below with the fill pattern. " //
				+ "Unfilled gaps contribute 0x00.");
		fillButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fillButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				updateEnablement();
			}
		});

		// The fill options, the generate checkbox and the checksum container all live inside this
		// container. The layout therefore mirrors updateEnablement, where generating a checksum
		// also requires filling to be on.
		Composite fillContainer = createIndentedContainer(composite, 2);

		fillPatternText = createTextRow(fillContainer, "Fill pattern (hex):", //
				"Byte value used to fill gaps inside the address range, e.g. 0xFF.");
		// The key string must match the one applyAlgorithmDefaults checks for the same field. Only
		// the size, initialValue and complement keys stop defaults from being applied.
		trackModification(fillPatternText, "flashChecksum.fillPattern");

		String rangeTooltip = "Range used both for filling and for the checksum (as in IAR). " //
				+ "For .hex this is an absolute memory address; for .bin a file offset (base 0). " //
				+ "May be a hex literal (e.g. 0x80000240) or a linker symbol (e.g. _text, _eilm - 1).";
		startAddressText = createTextRow(fillContainer, "Start address:", rangeTooltip);
		// The message is hint text shown while the field is empty. An empty range bound is
		// accepted by checkValidity.
		startAddressText.setMessage("empty = image start (.hex) / file begin (.bin); or e.g. _text");
		trackModification(startAddressText, "flashChecksum.startAddress");

		endAddressText = createTextRow(fillContainer, "End address:", rangeTooltip);
		endAddressText.setMessage("empty = image end (.hex) / file end (.bin); or e.g. _eilm - 1");
		trackModification(endAddressText, "flashChecksum.endAddress");

		// ------------------------------------------------------ generate checksum
		generateButton = new Button(fillContainer, SWT.CHECK);
		generateButton.setText("Generate checksum");
		generateButton.setToolTipText("Generate a checksum over the range above and append/patch it into the image.");
		generateButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		generateButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				updateEnablement();
			}
		});

		// The checksum grid has four columns laid out as label, field, label, field. Widgets
		// created with span(n) take n cells, so each row must add up to four cells.
		checksumContainer = createIndentedContainer(fillContainer, 4);

		createLabel(checksumContainer, "Checksum size:", "Size of the appended checksum value in bytes.");
		sizeCombo = newCombo(checksumContainer, 1);
		for (String item : SIZE_ITEMS)
		{
			sizeCombo.add(item);
		}
		sizeCombo.setToolTipText("Size of the appended checksum value in bytes.");
		trackModification(sizeCombo, "flashChecksum.size");

		createLabel(checksumContainer, "Alignment:", //
				"The checksum is placed at the next address aligned to this value after the range end.");
		alignmentText = new Text(checksumContainer, SWT.SINGLE | SWT.BORDER);
		alignmentText.setLayoutData(field());
		alignmentText.setToolTipText(
				"The checksum is placed at the next address aligned to this value after the range end.");
		trackModification(alignmentText, "flashChecksum.alignment");

		createLabel(checksumContainer, "Algorithm:", "Checksum algorithm applied to the selected address range.");
		// Entries are added in enum declaration order, so a selection index equals the ordinal.
		// loadFromSettings selects by ordinal(), and other methods index values() by the selection
		// index.
		algorithmCombo = newCombo(checksumContainer, 1);
		for (ChecksumAlgorithm algorithm : ChecksumAlgorithm.values())
		{
			algorithmCombo.add(algorithm.getDisplayName());
		}
		algorithmCombo.setToolTipText("Checksum algorithm applied to the selected address range.");
		algorithmCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The updating flag makes this handler skip programmatic changes, so defaults are
				// reapplied only when the user picks an algorithm.
				if (updating)
				{
					return;
				}
				// Defaults are applied first so that the later steps see the new combo values.
				// Visibility then shows or hides the custom group, enablement recomputes the
				// "result in full size" state for sum algorithms, and validation runs last because
				// the custom fields are required only for the custom algorithm.
				applyAlgorithmDefaults();
				updatePolynomialDisplay();
				updateAlgorithmSpecificVisibility();
				updateEnablement();
				checkValidity();
			}
		});

		// This field is read-only and gets no modify tracking; updatePolynomialDisplay is the only
		// code that writes it.
		polyText = new Text(checksumContainer, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		polyText.setLayoutData(span(2));
		polyText.setToolTipText("Generator polynomial of the selected algorithm.");

		// An empty label fills the first cell, so the checkbox starts in the second column and
		// spans the remaining three.
		new Label(checksumContainer, SWT.NONE);
		resultInFullSizeButton = new Button(checksumContainer, SWT.CHECK);
		resultInFullSizeButton.setText("Result in full size");
		resultInFullSizeButton.setLayoutData(span(3));
		resultInFullSizeButton.setToolTipText("Report the arithmetic sum at the configured checksum size instead of " //
				+ "truncating it to one byte. Only applies to the sum algorithms.");
		// Checkboxes only trigger revalidation. They are never recorded in userModified and never
		// changed by applyAlgorithmDefaults.
		resultInFullSizeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				checkValidity();
			}
		});

		createLabel(checksumContainer, "Complement:", "Final transformation applied to the checksum value.");
		complementCombo = newCombo(checksumContainer, 1);
		complementCombo.add("As is (none)");
		complementCombo.add("1's complement");
		complementCombo.add("2's complement");
		complementCombo.setToolTipText("Final transformation applied to the checksum value.");
		trackModification(complementCombo, "flashChecksum.complement");

		// The group spans two columns and two rows, so it sits to the right of both the complement
		// row and the bit order row. Each of those rows holds only a label and a one-cell combo.
		initialValueGroup = new Group(checksumContainer, SWT.NONE);
		initialValueGroup.setText("Initial value");
		GridData initData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 2);
		initialValueGroup.setLayoutData(initData);
		GridLayout initLayout = new GridLayout(1, false);
		initLayout.marginWidth = 6;
		initLayout.marginHeight = 6;
		initLayout.verticalSpacing = 4;
		initialValueGroup.setLayout(initLayout);

		initialValueText = new Text(initialValueGroup, SWT.SINGLE | SWT.BORDER);
		initialValueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		initialValueText.setToolTipText("Initial CRC register value, e.g. 0xFFFFFFFF.");
		trackModification(initialValueText, "flashChecksum.initialValue");

		useAsInputButton = new Button(initialValueGroup, SWT.CHECK);
		useAsInputButton.setText("Use as input");
		useAsInputButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		useAsInputButton.setToolTipText("Instead of seeding the register with the initial value, that value is " //
				+ "fed to the algorithm as a leading data word of the checksum unit size.");
		useAsInputButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				checkValidity();
			}
		});

		createLabel(checksumContainer, "Bit order:", //
				"CRC bit order: MSB first (normal) or LSB first (reflected). Fixed by the selected algorithm.");
		bitOrderCombo = newCombo(checksumContainer, 1);
		bitOrderCombo.add("MSB first");
		bitOrderCombo.add("LSB first");
		bitOrderCombo.setToolTipText("CRC bit order: MSB first (normal) or LSB first (reflected). " //
				+ "Fixed by the selected algorithm.");
		trackModification(bitOrderCombo, "flashChecksum.bitOrder");

		// Placeholder cell, as for the "result in full size" checkbox, so the checkbox aligns with
		// the field column.
		new Label(checksumContainer, SWT.NONE);
		reverseByteOrderButton = new Button(checksumContainer, SWT.CHECK);
		reverseByteOrderButton.setText("Reverse byte order within word");
		reverseByteOrderButton.setLayoutData(span(3));
		reverseByteOrderButton.setToolTipText("Reverses the byte order of the input data within each word of the " //
				+ "selected checksum unit size.");
		reverseByteOrderButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				checkValidity();
			}
		});

		createLabel(checksumContainer, "Checksum unit size:", //
				"Number of input bits consumed per iteration. 8-bit (byte-wise) is the classic behaviour; " //
						+ "16/32/64-bit match hardware CRC peripherals that process a whole word per iteration.");
		// Spans three columns, so the label plus the combo fill one full row of four cells.
		unitSizeCombo = newCombo(checksumContainer, 3);
		for (String item : UNIT_SIZE_ITEMS)
		{
			unitSizeCombo.add(item);
		}
		unitSizeCombo.setToolTipText(
				"Number of input bits consumed per iteration. 8-bit (byte-wise) is the classic behaviour; " //
						+ "16/32/64-bit match hardware CRC peripherals that process a whole word per iteration.");
		trackModification(unitSizeCombo, "flashChecksum.unitSize");

		createLabel(checksumContainer, "Output byte order:", "Byte order of the appended checksum value.");
		byteOrderCombo = newCombo(checksumContainer, 3);
		byteOrderCombo.add("Little endian");
		byteOrderCombo.add("Big endian");
		byteOrderCombo.setToolTipText("Byte order of the appended checksum value.");
		trackModification(byteOrderCombo, "flashChecksum.byteOrder");

		createLabel(checksumContainer, "Checksum symbol (ELF):", //
				"Name of the symbol reserved in the firmware for the checksum (IAR-style __checksum). " //
						+ "Used when patching .elf/.axf files; the value is written in place at that symbol's address.");
		checksumSymbolText = new Text(checksumContainer, SWT.SINGLE | SWT.BORDER);
		checksumSymbolText.setLayoutData(span(3));
		checksumSymbolText.setToolTipText("Name of the symbol reserved in the firmware for the checksum (IAR-style "
				+ "__checksum). Used when patching .elf/.axf files; the value is written in place at that "
				+ "symbol's address.");
		// The hint shows a typical symbol name, but it never becomes the value. checkValidity
		// rejects an empty symbol.
		checksumSymbolText.setMessage("__checksum");
		trackModification(checksumSymbolText, "flashChecksum.checksumSymbol");

		// -------------------------------------------------------- custom CRC group
		customGroup = new Group(checksumContainer, SWT.NONE);
		customGroup.setText("Custom CRC parameters (used only when 'Custom CRC' is selected)");
		customGroup.setLayoutData(span(4));
		GridLayout customLayout = new GridLayout(2, false);
		customLayout.marginWidth = 8;
		customLayout.horizontalSpacing = 8;
		customGroup.setLayout(customLayout);

		Label polyLabel = new Label(customGroup, SWT.NONE);
		polyLabel.setText("Polynomial (hex):");
		polyLabel.setToolTipText("CRC generator polynomial in normal form, e.g. 0x1021 or 0x8005.");
		polynomialText = new Text(customGroup, SWT.SINGLE | SWT.BORDER);
		polynomialText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		polynomialText.setToolTipText("CRC generator polynomial in normal form, e.g. 0x1021 or 0x8005.");
		polynomialText.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				// This field has its own listener instead of trackModification because every edit
				// must also refresh the read-only polynomial display. Outside of loading, an edit
				// is recorded under the custom polynomial key.
				if (!updating)
				{
					userModified.add("flashChecksum.customPolynomial");
				}
				updatePolynomialDisplay();
				checkValidity();
			}
		});

		refinButton = new Button(customGroup, SWT.CHECK);
		refinButton.setText("Reflect input (refin)");
		refinButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		refinButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				checkValidity();
			}
		});

		refoutButton = new Button(customGroup, SWT.CHECK);
		refoutButton.setText("Reflect output (refout)");
		refoutButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		refoutButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				checkValidity();
			}
		});

		Label xorLabel = new Label(customGroup, SWT.NONE);
		xorLabel.setText("XOR-out (hex):");
		xorLabel.setToolTipText("Value XOR-ed with the register after the final reflection, e.g. 0xFFFFFFFF.");
		xorOutText = new Text(customGroup, SWT.SINGLE | SWT.BORDER);
		xorOutText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		xorOutText.setToolTipText("Value XOR-ed with the register after the final reflection, e.g. 0xFFFFFFFF.");
		xorOutText.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				if (!updating)
				{
					userModified.add("flashChecksum.customXorOut");
				}
				checkValidity();
			}
		});

		// --------------------------------------------------------------- preview
		previewButton = new Button(checksumContainer, SWT.PUSH);
		previewButton.setText("Preview (dry run, no write)");
		GridData previewData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		previewData.horizontalIndent = INDENT;
		previewButton.setLayoutData(previewData);
		previewButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				runPreview();
			}
		});

		// While loading, each modify listener also calls checkValidity on partly filled widgets.
		// This final call replaces those intermediate results with the verdict for the complete
		// state.
		loadFromSettings();
		checkValidity();

		return composite;
	}

	// ----------------------------------------------------------------------- UI

	private static Composite createIndentedContainer(Composite parent, int columns)
	{
		// The container spans two cells of a two-column parent and has zero margins, so its
		// columns start exactly at the indent.
		Composite child = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		data.horizontalIndent = INDENT;
		child.setLayoutData(data);
		GridLayout childLayout = new GridLayout(columns, false);
		childLayout.marginWidth = 0;
		childLayout.marginHeight = 0;
		childLayout.horizontalSpacing = 8;
		childLayout.verticalSpacing = 6;
		child.setLayout(childLayout);
		return child;
	}

	/**
	 * Layout for a single cell that stretches horizontally.
	 */
	private static GridData field()
	{
		return new GridData(SWT.FILL, SWT.CENTER, true, false);
	}

	/**
	 * Same as field() but spans the given number of columns in one row.
	 */
	private static GridData span(int columns)
	{
		return new GridData(SWT.FILL, SWT.CENTER, true, false, columns, 1);
	}

	private Combo newCombo(Composite parent, int columns)
	{
		// Read-only, so the user can choose only the listed entries. The combo takes a single cell
		// when columns is 1.
		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(columns > 1 ? span(columns) : field());
		return combo;
	}

	private static void createLabel(Composite parent, String labelText, String tooltip)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		label.setToolTipText(tooltip);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
	}

	/**
	 * Adds a label and a text as two consecutive cells, so the parent must be a two-column grid.
	 */
	private Text createTextRow(Composite parent, String labelText, String tooltip)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		label.setToolTipText(tooltip);
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setToolTipText(tooltip);
		return text;
	}

	/** Tracks manual edits so algorithm defaults do not override user-provided values, and re-validates. */
	private void trackModification(final Control control, final String key)
	{
		// Every edit triggers revalidation, but the key is recorded only when updating is false,
		// that is, when the user typed or picked the value.
		ModifyListener listener = new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				if (!updating)
				{
					userModified.add(key);
				}
				checkValidity();
			}
		};
		// Only Text and Combo are handled. Any other control silently gets no listener.
		if (control instanceof Text)
		{
			((Text) control).addModifyListener(listener);
		}
		else if (control instanceof Combo)
		{
			((Combo) control).addModifyListener(listener);
		}
	}

	// --------------------------------------------------------------- data logic

	private void loadFromSettings()
	{
		// The flag is set for the whole load. The finally block clears it even if a settings
		// getter throws, which would otherwise leave edit tracking disabled for good.
		updating = true;
		try
		{
			fillButton.setSelection(settings.isFillEnabled());
			fillPatternText.setText(settings.getFillPattern());
			startAddressText.setText(settings.getStartAddress());
			endAddressText.setText(settings.getEndAddress());

			generateButton.setSelection(settings.isEnabled());
			// A stored size that is not in SIZE_VALUES, for example 3, falls back to index 0 ("1
			// byte").
			sizeCombo.select(indexOfSize(settings.getSize()));
			alignmentText.setText(Integer.toString(settings.getAlignment()));
			algorithmCombo.select(settings.getAlgorithm().ordinal());
			resultInFullSizeButton.setSelection(settings.isResultInFullSize());
			complementCombo.select(complementIndex(settings.getComplement()));
			initialValueText.setText(settings.getInitialValue());
			useAsInputButton.setSelection(settings.isUseAsInput());
			// Any stored value other than "LSB", including null, selects "MSB first".
			bitOrderCombo.select("LSB".equals(settings.getBitOrder()) ? 1 : 0);
			reverseByteOrderButton.setSelection(settings.isReverseByteOrderInWord());
			unitSizeCombo.select(indexOfUnitSize(settings.getUnitSize()));
			// Any stored value other than "BIG" selects little endian.
			byteOrderCombo.select("BIG".equals(settings.getByteOrder()) ? 1 : 0);
			checksumSymbolText.setText(settings.getChecksumSymbol());

			polynomialText.setText(settings.getCustomPolynomial());
			refinButton.setSelection(settings.isCustomRefin());
			refoutButton.setSelection(settings.isCustomRefout());
			xorOutText.setText(settings.getCustomXorOut());
		}
		finally
		{
			updating = false;
		}
		// The set is cleared after loading so that stored values do not count as user edits. After
		// Restore Defaults, the next algorithm change overwrites size, initial value and
		// complement again.
		userModified.clear();

		updatePolynomialDisplay();
		updateAlgorithmSpecificVisibility();
		// Last, as in the algorithm listener: the visibility step enables the bit order combo by
		// algorithm alone, and enablement then disables it again while no checksum is generated.
		updateEnablement();
	}

	/** Shows the polynomial of the selected algorithm (custom: from the editable field). */
	private void updatePolynomialDisplay()
	{
		// An index of -1 means nothing is selected, and the display is cleared.
		int index = algorithmCombo.getSelectionIndex();
		if (index < 0)
		{
			polyText.setText("");
			return;
		}
		ChecksumAlgorithm algorithm = ChecksumAlgorithm.values()[index];
		if (algorithm.isCustom())
		{
			// An unparseable custom polynomial shows nothing. A parsed value of 4129 shows as
			// "0x1021", and hex letters are upper-cased.
			Long parsed = ChecksumSettings.parseHex(polynomialText.getText());
			polyText.setText(parsed == null ? "" : "0x" + Long.toHexString(parsed).toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			long poly = algorithm.getPolynomial();
			polyText.setText("0x" + Long.toHexString(poly).toUpperCase()); //$NON-NLS-1$
		}
		// Replaces the static tooltip with the selected algorithm's parameter summary.
		polyText.setToolTipText(algorithm.getParametersSummary());
	}

	/** Shows the custom CRC parameters group only when the "Custom CRC" entry is selected. */
	private void updateAlgorithmSpecificVisibility()
	{
		boolean custom = isCustomAlgorithmSelected();
		customGroup.setVisible(custom);
		// Hiding the group alone would leave an empty gap. Setting exclude removes its cell from
		// the grid, and layout(true, true) flushes cached sizes in all descendants so the change
		// takes effect.
		GridData data = (GridData) customGroup.getLayoutData();
		if (data != null)
		{
			data.exclude = !custom;
		}
		bitOrderCombo.setEnabled(!custom);
		if (composite != null)
		{
			composite.layout(true, true);
		}
	}

	private boolean isCustomAlgorithmSelected()
	{
		int index = algorithmCombo.getSelectionIndex();
		// Returns false when nothing is selected.
		return index >= 0 && ChecksumAlgorithm.values()[index].isCustom();
	}

	/** True for the arithmetic-sum algorithms (i.e. everything except a CRC). */
	private boolean isSumAlgorithmSelected()
	{
		int index = algorithmCombo.getSelectionIndex();
		// Every algorithm that is not a CRC counts as a sum. With no selection the result is
		// false, which keeps "result in full size" disabled.
		return index >= 0 && !ChecksumAlgorithm.values()[index].isCrc();
	}

	/**
	 * Copies the algorithm's defaults into the UI without overriding manually edited fields; the bit
	 * order always follows the algorithm.
	 */
	private void applyAlgorithmDefaults()
	{
		int index = algorithmCombo.getSelectionIndex();
		if (index < 0)
		{
			return;
		}
		ChecksumAlgorithm algorithm = ChecksumAlgorithm.values()[index];
		// Without the flag, these programmatic writes would fire the modify listeners and mark the
		// fields as user-modified, which would lock them after the first algorithm switch.
		updating = true;
		try
		{
			if (!userModified.contains("flashChecksum.size"))
			{
				sizeCombo.select(indexOfSize(algorithm.getDefaultSize()));
			}
			if (!userModified.contains("flashChecksum.initialValue"))
			{
				initialValueText.setText(algorithm.getDefaultInitialValue());
			}
			// Bit order is not guarded by userModified, so it always follows the algorithm.
			bitOrderCombo.select("LSB".equals(algorithm.getDefaultBitOrder()) ? 1 : 0);
			if (!userModified.contains("flashChecksum.complement"))
			{
				complementCombo.select(complementIndex(algorithm.getDefaultComplement()));
			}
		}
		finally
		{
			updating = false;
		}
	}

	/** Copies the current UI state into {@code target} (used by Preview and performOk). */
	private void applyUiToSettings(ChecksumSettings target)
	{
		target.setFillEnabled(fillButton.getSelection());
		target.setFillPattern(fillPatternText.getText().trim());
		target.setStartAddress(startAddressText.getText().trim());
		target.setEndAddress(endAddressText.getText().trim());
		target.setEnabled(generateButton.getSelection());
		// When no size is selected, the target keeps whatever size it already held.
		int sizeIndex = sizeCombo.getSelectionIndex();
		if (sizeIndex >= 0 && sizeIndex < SIZE_VALUES.length)
		{
			target.setSize(SIZE_VALUES[sizeIndex]);
		}
		try
		{
			// Unparseable alignment becomes 1. Preview does not depend on page validity, so it can
			// run with this fallback, whereas OK is blocked by checkValidity.
			target.setAlignment(Integer.parseInt(alignmentText.getText().trim()));
		}
		catch (NumberFormatException e)
		{
			target.setAlignment(ChecksumSettings.DEFAULT_ALIGNMENT);
		}
		int algorithmIndex = algorithmCombo.getSelectionIndex();
		// When no algorithm is selected, the target keeps its previous algorithm.
		if (algorithmIndex >= 0)
		{
			target.setAlgorithm(ChecksumAlgorithm.values()[algorithmIndex]);
		}
		target.setResultInFullSize(resultInFullSizeButton.getSelection());
		// With no selection (-1), complementValue returns "NONE"; likewise unitSizeBits maps -1 to
		// 8.
		target.setComplement(complementValue(complementCombo.getSelectionIndex()));
		target.setInitialValue(initialValueText.getText().trim());
		target.setUseAsInput(useAsInputButton.getSelection());
		target.setBitOrder(bitOrderCombo.getSelectionIndex() == 1 ? "LSB" : "MSB");
		target.setReverseByteOrderInWord(reverseByteOrderButton.getSelection());
		target.setUnitSize(unitSizeBits(unitSizeCombo.getSelectionIndex()));
		target.setByteOrder(byteOrderCombo.getSelectionIndex() == 1 ? "BIG" : "LITTLE");
		target.setChecksumSymbol(checksumSymbolText.getText().trim());
		// The custom CRC fields are copied even when a predefined algorithm is selected, so they
		// are kept for later.
		target.setCustomPolynomial(polynomialText.getText().trim());
		target.setCustomRefin(refinButton.getSelection());
		target.setCustomRefout(refoutButton.getSelection());
		target.setCustomXorOut(xorOutText.getText().trim());
	}

	/** Dry-run: compute the checksum for all flash images of the project and show the result. */
	private void runPreview()
	{
		IProject project = getProject();
		if (project == null)
		{
			return;
		}
		// A separate settings object receives the current, possibly unsaved, UI values. The page's
		// own settings stay untouched until OK.
		ChecksumSettings previewSettings = new ChecksumSettings(project);
		applyUiToSettings(previewSettings);

		List<IFile> images = FlashChecksumPostBuildListener.findFlashImages(project);
		if (images.isEmpty())
		{
			MessageDialog.openWarning(getShell(), "Flash Checksum Preview",
					"No .hex or .bin file was found in the project to preview.");
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("Flash Checksum preview (dry run - files were NOT modified):\n\n");
		// Each image is processed on its own. A thrown exception becomes an error line and the
		// loop goes on, and a null report adds nothing.
		for (IFile image : images)
		{
			try
			{
				String report = FlashChecksumPostBuildListener.processFile(image, previewSettings, true);
				if (report != null)
				{
					sb.append(report).append("\n");
				}
			}
			catch (Exception e)
			{
				sb.append("[ERROR] ").append(image.getFullPath()).append(": ").append(e.getMessage()).append("\n");
			}
		}
		MessageDialog.openInformation(getShell(), "Flash Checksum Preview", sb.toString());
	}

	private void updateEnablement()
	{
		// Checksum controls depend on both checkboxes. For example, with fill off and generate
		// checked, generating is false and every checksum control is disabled.
		boolean filling = fillButton.getSelection();
		boolean generating = filling && generateButton.getSelection();

		fillPatternText.setEnabled(filling);
		startAddressText.setEnabled(filling);
		endAddressText.setEnabled(filling);
		generateButton.setEnabled(filling);

		// Every checksum control is first set to the same state; the two exceptions are refined
		// below.
		for (Control control : new Control[] { sizeCombo, alignmentText, algorithmCombo, polyText,
				resultInFullSizeButton, complementCombo, initialValueGroup, bitOrderCombo, reverseByteOrderButton,
				unitSizeCombo, byteOrderCombo, checksumSymbolText, customGroup, previewButton })
		{
			control.setEnabled(generating);
		}

		// The refinements apply only while generating, so they never re-enable controls that the
		// bulk step just disabled.
		if (generating)
		{
			// bit order is not editable for the custom algorithm
			bitOrderCombo.setEnabled(!isCustomAlgorithmSelected());
			// only meaningful for the sum algorithms
			resultInFullSizeButton.setEnabled(isSumAlgorithmSelected());
		}
		if (composite != null)
		{
			composite.layout(true, true);
		}
	}

	private void checkValidity()
	{
		// No project means no page content, so there is nothing to validate.
		if (settings == null)
		{
			return;
		}
		// Checks run in a fixed order and the first failure wins. They ignore enablement, so an
		// empty checksum symbol blocks OK even when filling is off.
		String error = null;
		if (ChecksumSettings.parseHex(fillPatternText.getText()) == null)
		{
			error = "Fill pattern must be a hex value, e.g. 0xFF.";
		}
		else if (!startAddressText.getText().trim().isEmpty()
				&& !ChecksumSettings.isValidAddressExpression(startAddressText.getText()))
		{
			// A blank start address is allowed and means the image or file start. Only non-blank
			// text is passed to isValidAddressExpression.
			error = "Start address must be a hex value (e.g. 0x80000240) or a linker symbol (e.g. _text), or empty.";
		}
		else if (!endAddressText.getText().trim().isEmpty()
				&& !ChecksumSettings.isValidAddressExpression(endAddressText.getText()))
		{
			error = "End address must be a hex value (e.g. 0x80001DDB) or a linker symbol (e.g. _eilm - 1), or empty.";
		}
		else if (sizeCombo.getSelectionIndex() < 0)
		{
			error = "Please select a checksum size.";
		}
		else if (!isPositiveInteger(alignmentText.getText()))
		{
			error = "Alignment must be a positive integer, e.g. 4.";
		}
		else if (ChecksumSettings.parseHex(initialValueText.getText()) == null)
		{
			error = "Initial value must be a hex value, e.g. 0xFFFFFFFF.";
		}
		else if (checksumSymbolText.getText().trim().isEmpty())
		{
			error = "Checksum symbol must not be empty, e.g. __checksum.";
		}
		else if (isCustomAlgorithmSelected())
		{
			// The polynomial and XOR-out fields are required only while the custom algorithm is
			// selected.
			if (ChecksumSettings.parseHex(polynomialText.getText()) == null)
			{
				error = "Custom CRC requires a polynomial (hex), e.g. 0x1021.";
			}
			else if (ChecksumSettings.parseHex(xorOutText.getText()) == null)
			{
				error = "Custom CRC XOR-out must be a hex value, e.g. 0xFFFFFFFF.";
			}
		}
		// A null error clears the message, and setValid(false) keeps the user from applying the
		// page.
		setErrorMessage(error);
		setValid(error == null);
	}

	private static boolean isPositiveInteger(String text)
	{
		try
		{
			// After trimming, " 8 " passes, while "0", "-4" and numbers beyond the int range fail.
			// Out-of-range input throws NumberFormatException, which is caught and yields false.
			return Integer.parseInt(text.trim()) > 0;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	private static int indexOfSize(int size)
	{
		for (int i = 0; i < SIZE_VALUES.length; i++)
		{
			if (SIZE_VALUES[i] == size)
			{
				return i;
			}
		}
		// An unknown size maps to the first entry instead of leaving the combo unselected.
		return 0;
	}

	private static int indexOfUnitSize(int unitSizeBits)
	{
		for (int i = 0; i < UNIT_SIZE_VALUES.length; i++)
		{
			if (UNIT_SIZE_VALUES[i] == unitSizeBits)
			{
				return i;
			}
		}
		// An unknown bit width maps to index 0 ("8-bit").
		return 0;
	}

	private static int unitSizeBits(int index)
	{
		if (index < 0 || index >= UNIT_SIZE_VALUES.length)
		{
			// An out-of-range index, including -1 for no selection, yields 8 bits.
			return 8;
		}
		return UNIT_SIZE_VALUES[index];
	}

	private static int complementIndex(String complement)
	{
		if ("ONES".equals(complement))
		{
			return 1;
		}
		if ("TWOS".equals(complement))
		{
			return 2;
		}
		// Any other string, including null, maps to "As is (none)".
		return 0;
	}

	private static String complementValue(int index)
	{
		// Inverse of complementIndex. The indices must match the order of the entries added to
		// complementCombo.
		switch (index)
		{
		case 1:
			return "ONES";
		case 2:
			return "TWOS";
		default:
			return "NONE";
		}
	}

	private IProject getProject()
	{
		// Uses the element directly if it is a project, otherwise asks it to adapt. Returns null
		// when there is no element.
		IAdaptable element = getElement();
		if (element instanceof IProject)
		{
			return (IProject) element;
		}
		if (element != null)
		{
			return element.getAdapter(IProject.class);
		}
		return null;
	}

	@Override
	public boolean performOk()
	{
		// With no project nothing is saved, but returning true still lets the dialog close.
		if (settings == null)
		{
			return true;
		}
		// Validation has already gated this through setValid, so the UI state is copied into the
		// page's settings and persisted.
		applyUiToSettings(settings);
		settings.save();
		return true;
	}

	@Override
	protected void performDefaults()
	{
		if (settings != null)
		{
			// Resets the settings object in memory, then reloads every widget from it, clears
			// userModified and revalidates. Nothing is persisted until performOk.
			settings.loadDefaults();
			loadFromSettings();
			checkValidity();
		}
		super.performDefaults();
	}
}
