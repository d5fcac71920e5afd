/*
 * Pushes a new value for one named configuration setting into its widget on an SWT form and
 * records the value in a shared map. updateControlValue scans the container's direct children for
 * a Composite whose "key" data equals the config name and whose "value" data is a Conf. It then
 * offers each child of that composite to a chain of handlers in a fixed order. The first handler
 * that claims the control updates the widget, writes to dataDto and ends the search. For
 * choice-backed combos, the chosen Choices' attributes are also spread into dataDto under dotted
 * keys.
 */
package org.talvevan.ide.wizard.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.talvevan.ide.composite.MultiButton;
import org.talvevan.ide.composite.MultiChoice;
import org.talvevan.ide.composite.MultiSpinner;
import org.talvevan.ide.composite.Multicheckbox;
import org.talvevan.ide.pack.source.repository.Choices;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.pack.source.repository.ConfigInfo2;

public class ControlValueUpdater {

	public static boolean updateControlValue(Composite container, String config, Object value,
			Map<String, Object> dataDto) {
		if (container == null) {
			return false;
		}
		for (Control c1 : container.getChildren()) {
			// A missing key becomes the text "null" through String.valueOf, so the comparison
			// never throws.
			if (c1 instanceof Composite && ("" + String.valueOf(c1.getData("key"))).equals(config)) {
				if (c1.getData("value") == null) {
					continue;
				}
				if (!(c1.getData("value") instanceof Conf)) {
					continue;
				}
				Composite composite = (Composite) c1;
				for (Control c2 : composite.getChildren()) {
					// Only the combo handler receives the Conf. The order matters because any
					// Combo is claimed here even when no entry matches, so a combo never reaches
					// the later handlers.
					if (handleComboSelection(c2, config, value, dataDto, (Conf) c1.getData("value"))) {
						return true;
					}
					if (handleButtonSelection(c2, value, config, dataDto)) {
						return true;
					}
					if (handleControlText(c2, value, config, dataDto)) {
						return true;
					}
					if (handleSliderOrSpinner(c2, value, config, dataDto)) {
						return true;
					}
					if (handleCustomControl(c2, value, config, dataDto)) {
						return true;
					}
				}
			}
		}

		// Reached when no composite matches the config, or when no child of a matching composite
		// is claimed by a handler.
		return false;
	}

	/**
	 * Handles selection logic for a Combo control.
	 */
	private static boolean handleComboSelection(final Control c2, final String config, final Object value,
			final Map<String, Object> dataDto, final Conf conf) {
		if (!(c2 instanceof Combo)) return false;

		final Combo combo = (Combo) c2;
		final List<Choices> list = conf.getChoices();

		// With a choices list, the value's text is matched against each choice name. On a hit at
		// index i, that index is selected and the choice's description is shown. For example, a
		// value matching the third choice selects index 2. With no hit, the combo and dataDto are
		// left untouched but true is still returned.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				final Choices choices = list.get(i);
				if (choices.getName().equals(value.toString())) {
					if (combo.getSelectionIndex() != i) {
						combo.select(i);
					}
					combo.setText(choices.getDescription());
					putChoicesData(dataDto, config, choices);
					return true;
				}
			}
			return true;
		}

		// Without choices, the Conf value is read as a bracketed comma list. The index selected is
		// that of the entry equal to the Conf's default value, not the passed value. For
		// "[8,16,32]" with default "16", index 1 is selected, while the combo text and dataDto get
		// the passed value. Entries are not trimmed, so "[a, b]" yields " b".
		final String valueStr = conf.getValue();
		if (StringUtils.isNotBlank(valueStr)) {
			final String val = valueStr.trim();
			if (StringUtils.startsWith(val, "[") && StringUtils.endsWith(val, "]")) {
				final String val1 = val.substring(1, val.length() - 1);
				final List<String> listVal = Arrays.asList(val1.split(","));
				for (int i = 0; i < listVal.size(); i++) {
					if (listVal.get(i).equals(conf.getDefault_value())) {
						if (combo.getSelectionIndex() != i) {
							combo.select(i);
						}
						combo.setText(value.toString());
						dataDto.put(config, value);
						return true;
					}
				}
				return true;
			}

		}
		// Any Combo is claimed, even when the Conf value is blank or not bracketed.
		return true;
	}

	/**
	 * Handles check button selection logic.
	 */
	private static boolean handleButtonSelection(final Control c2, final Object value, final String config,
			final Map<String, Object> dataDto) {
		if (!(c2 instanceof Button)) return false;
		final Button button = (Button) c2;
		// Only check-style buttons are handled. Push and radio buttons fall through to later
		// handlers.
		if ((button.getStyle() & SWT.CHECK) == 0) return false;

		// Only "1" and "0" change the check state. Any other value leaves the button as it is but
		// is still stored.
		if ("1".equals(value.toString())) {
			if (!button.getSelection()) {
				button.setSelection(true);
			}
		} else if ("0".equals(value.toString())) {
			if (button.getSelection()) {
				button.setSelection(false);
			}
		}
		dataDto.put(config, value);
		return true;
	}

	/**
	 * Handles updating a Text widget to match a given value.
	 */
	private static boolean handleControlText(final Control c2, Object value, final String config,
			final Map<String, Object> dataDto) {
		if (!(c2 instanceof Text)) {
			return false;
		}
		final Text text = (Text) c2;
		// A null value is shown and stored as the empty string.
		if (value == null) {
			value = "";
		}
		if (!text.getText().equals(value.toString())) {
			text.setText(value.toString());
		}
		dataDto.put(config, value);
		return true;
	}

	/**
	 * Handles selection logic for a Slider or Spinner control.
	 */
	private static boolean handleSliderOrSpinner(final Control c2, final Object value, final String config,
			final Map<String, Object> dataDto) {
		try {
			if (c2 instanceof Slider) {
				final Slider slider = (Slider) c2;
				// Text that is not an integer throws NumberFormatException, which is caught below.
				// The handler then returns false and the search moves on.
				final int intValue = value == null ? slider.getSelection() : Integer.parseInt(value.toString());
				if (value != null) {
					// Bounds are inclusive here, so with minimum 0 and maximum 100, the values 0
					// and 100 are applied. The stored value is the slider's
					// actual selection.
					if (slider.getSelection() != intValue && intValue >= slider.getMinimum()
							&& intValue <= slider.getMaximum()) {
						slider.setSelection(intValue);
					}
				}
				dataDto.put(config, slider.getSelection());
				return true;
			}

			if (c2 instanceof Spinner) {
				final Spinner spinner = (Spinner) c2;
				final int intValue = value == null ? spinner.getSelection() : Integer.parseInt(value.toString());
				if (value != null) {
					// Bounds are inclusive for spinners, and the parsed value is stored even when
					// it is not applied. With maximum 10, a value of 15 leaves the spinner
					// unchanged but stores 15.
					if (spinner.getSelection() != intValue && intValue >= spinner.getMinimum()
							&& intValue <= spinner.getMaximum()) {
						spinner.setSelection(intValue);
					}
				}
				dataDto.put(config, intValue);
				return true;
			}
		} catch (final NumberFormatException e) {
			return false;
		}
		return false;
	}

	/**
	 * Handles updates for custom control types such as MultiChoice, MultiSpinner, MultiButton and Multicheckbox.
	 */
	private static boolean handleCustomControl(final Control c2, Object value, final String config,
			final Map<String, Object> dataDto) {
		// MultiChoice, MultiSpinner and Multicheckbox only record the value; the widget itself is
		// not changed.
		if (c2 instanceof MultiChoice) {
			dataDto.put(config, value);
			return true;
		} else if (c2 instanceof MultiSpinner) {
			dataDto.put(config, value);
			return true;
		} else if (c2 instanceof MultiButton) {
			final MultiButton multiButton = (MultiButton) c2;
			// A null value becomes "[]". The text read back from the button, not the passed value,
			// is stored.
			if (value == null) {
				value = "[]";
			}

			if (!multiButton.getText().equals(value.toString())) {
				multiButton.setText(value.toString());
			}
			dataDto.put(config, multiButton.getText());
			return true;
		} else if (c2 instanceof Multicheckbox) {
			dataDto.put(config, value);
			return true;
		}

		return false;
	}

	/**
	 * Stores related data fields from Choices into dataDTO with structured keys.
	 */
	private static void putChoicesData(final Map<String, Object> dataDto, final String key, final Choices choices) {
		// The bare key always gets the choice name. Dotted keys are added only for non-blank
		// fields, for example "core.arch" or "core.info.<name>" for key "core".
		dataDto.put(key, choices.getName());

		if (StringUtils.isNotBlank(choices.getName())) {
			dataDto.put(key + ".name", choices.getName());
		}

		putChoicesAttributeIfPresent(dataDto, key, choices.getAbi(), ".abi");
		putChoicesAttributeIfPresent(dataDto, key, choices.getArch(), ".arch");
		putChoicesAttributeIfPresent(dataDto, key, choices.getTune(), ".tune");
		putChoicesAttributeIfPresent(dataDto, key, choices.getCmodel(), ".cmodel");

		if (CollectionUtils.isNotEmpty(choices.getInfo())) {
			for (final ConfigInfo2 configInfo : choices.getInfo()) {
				if (isValidConfigInfo(configInfo)) {
					dataDto.put(key + ".info." + configInfo.getName(), configInfo.getValue());
				}
			}
		}
	}

	/**
	 * Helper to put a choice attribute only if it's non-blank.
	 */
	private static void putChoicesAttributeIfPresent(final Map<String, Object> dataDto, final String key,
			final String value, final String suffix) {
		if (StringUtils.isNotBlank(value)) {
			dataDto.put(key + suffix, value);
			// core_flag holds the config key of the latest choice with any non-blank abi, arch,
			// tune or cmodel, overwriting earlier keys.
			dataDto.put("core_flag", key);
		}
	}

	/**
	 * Validates if a ConfigInfo2 object has required fields.
	 */
	private static boolean isValidConfigInfo(final ConfigInfo2 configInfo) {
		// Info entries that are null, or whose name or value is blank, are skipped.
		return configInfo != null && StringUtils.isNotBlank(configInfo.getName())
				&& StringUtils.isNotBlank(configInfo.getValue());
	}

}
