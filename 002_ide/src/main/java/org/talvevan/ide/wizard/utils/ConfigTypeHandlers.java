/*
 * Builds the SWT controls for one wizard configuration entry, picking the builder by the entry's
 * type string, and records each control's starting value in a shared data map. Each builder adds a
 * wrapping label spanning two grid columns and a control spanning five, then stores a row-height
 * hint under "height" on the composite unless the entry's global flag is false. Listeners added
 * afterwards report user edits to the page through changeConfig and lay out its main container
 * again. Choice entries also copy the chosen option's name, tool attributes and info pairs into
 * sub-keys of the data map, and may set "core_flag".
 */
package org.talvevan.ide.wizard.utils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.talvevan.ide.composite.CascadeChoice;
import org.talvevan.ide.composite.MultiButton;
import org.talvevan.ide.composite.MultiChoice;
import org.talvevan.ide.composite.MultiRadio;
import org.talvevan.ide.composite.MultiSpinner;
import org.talvevan.ide.composite.Multicheckbox;
import org.talvevan.ide.composite.SwitchButton;
import org.talvevan.ide.pack.source.repository.Choices;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.pack.source.repository.ConfigInfo2;
import org.talvevan.ide.wizard.ui.ProjectWizardPage2;

/**
 * 配置类型处理器映射 将各种配置类型的处理逻辑拆分为独立的方法
 */
public class ConfigTypeHandlers {

	/**
	 * 配置类型处理器接口
	 */
	@FunctionalInterface
	public interface ConfigTypeHandler {
		/**
		 * The prefix is written into the data tag "prefix,type,key" of combo, checkbox and text
		 * controls, and into "lbl"+prefix on the labels of spinner, checkbox and text entries; the
		 * other builders ignore it.
		 */
		void handle(Composite composite, Map.Entry<String, Conf> entry, String prefix);
	}

	/**
	 * 创建配置类型处理器映射
	 */
	public static Map<String, ConfigTypeHandler> createHandlerMap(final ProjectWizardPage2 page,
			final Map<String, Object> data) {
		// Keys are exact type strings, so a type not listed here finds no handler in the returned
		// map.
		final Map<String, ConfigTypeHandler> handlers = new LinkedHashMap<>();

		// 下拉选择类型
		handlers.put("choice", (composite, entry, prefix) -> handleChoiceOrListType(page, composite, entry, prefix, data));
		// Choice and list share one builder: choice stores the chosen option's name and its extra
		// attributes, while list stores the visible combo text.
		handlers.put("list", (composite, entry, prefix) -> handleChoiceOrListType(page, composite, entry, prefix, data));

		// 多选类型
		handlers.put("multichoice", (composite, entry, prefix) -> handleMultiChoiceType(page, composite, entry, prefix, data));

		// 级联下拉选择类型
		handlers.put("cascaderchoice", (composite, entry, prefix) -> handleCascadeChoiceType(page, composite, entry, prefix, data));

		// 开关按钮类型
		handlers.put("switchbutton", (composite, entry, prefix) -> handleSwitchButtonType(page, composite, entry, prefix, data));

		// 多微调按钮类型
		handlers.put("multispinner", (composite, entry, prefix) -> handleMultiSpinnerType(page, composite, entry, prefix, data));

		// 多选框类型
		handlers.put("multicheckbox_v2", (composite, entry, prefix) -> handleMultiButtonType(page, composite, entry, prefix, data));

		// 多单选框类型
		handlers.put("multiradio", (composite, entry, prefix) -> handleMultiRadioType(page, composite, entry, prefix, data));

		// 多复选框类型
		handlers.put("multicheckbox", (composite, entry, prefix) -> handleMultiCheckboxType(page, composite, entry, prefix, data));

		// 滑块类型
		handlers.put("slider", (composite, entry, prefix) -> handleSliderType(page, composite, entry, prefix, data));

		// 微调按钮类型
		handlers.put("spinner", (composite, entry, prefix) -> handleSpinnerType(page, composite, entry, prefix, data));

		// 复选框类型
		handlers.put("checkbox", (composite, entry, prefix) -> handleCheckboxType(page, composite, entry, prefix, data));

		// 多文本类型
		handlers.put("multitext", (composite, entry, prefix) -> handleMultiTextType(page, composite, entry, prefix, data));

		// 文本类型
		handlers.put("text", (composite, entry, prefix) -> handleTextType(page, composite, entry, prefix, data));

		// Every lambda captures the same page and data map, so all handlers write their initial
		// values into one shared map.
		return handlers;
	}

	/**
	 * 处理下拉选择类型和列表类型
	 */
	public static void handleChoiceOrListType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());

		// A read-only combo only ever shows one of its own items, which lets the choice code find
		// the matching option by its description.
		final Combo combo = new Combo(composite, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		// For example prefix "p", type "choice" and key "core" give the tag "p,choice,core".
		combo.setData(prefix + "," + conf.getType() + "," + entry.getKey());

		populateComboItems(combo, conf);
		// When no item matched the default, the first item is shown; on an empty combo SWT ignores
		// the out-of-range index and the text stays empty.
		if (combo.getSelectionIndex() == -1) {
			combo.select(0);
		}

		// An exact match is needed here, while the listener below tests contains("choice"); on
		// these combos only a "choice" type passes either test.
		if (conf.getType().equals("choice")) {
			handleChoiceSelection(combo, conf, entry.getKey(), data);
		} else {
			// For list entries the stored value is the displayed item text itself.
			data.put(entry.getKey(), combo.getText());
		}

		setComponentHeight(composite, conf, 1);
		addComboSelectionListener(page, combo, conf, entry, data);
	}

	/**
	 * 填充下拉框选项
	 */
	private static void populateComboItems(final Combo combo, final Conf conf) {
		// Items show the option descriptions but the default is compared with option names; if
		// several names match, the last one stays selected.
		if (conf.getChoices() != null && conf.getChoices().size() > 0) {
			for (final Choices choice : conf.getChoices()) {
				combo.add(choice.getDescription());
				if (choice.getName().equals(conf.getDefault_value())) {
					combo.select(combo.getItemCount() - 1);
				}
			}
		} else if (StringUtils.isNotBlank(conf.getValue())) {
			populateComboFromValue(combo, conf);
		}
	}

	/**
	 * 从配置值填充下拉框
	 */
	private static void populateComboFromValue(final Combo combo, final Conf conf) {
		String val = conf.getValue().trim();
		// A bracketed value is read as a comma list, e.g. "[a,b,c]" gives the items "a", "b" and
		// "c"; parts are not trimmed, so "[a, b]" yields " b", which does not equal a default of
		// "b".
		if (StringUtils.startsWith(val, "[") && StringUtils.endsWith(val, "]")) {
			val = val.substring(1, val.length() - 1);
			final List<String> listVal = Arrays.asList(val.split(","));
			for (int i = 0; i < listVal.size(); i++) {
				combo.add(listVal.get(i));
				if (listVal.get(i).equals(conf.getDefault_value())) {
					// The combo starts empty here, so the list index equals the item index.
					combo.select(i);
				}
			}
		} else {
			// A value without brackets becomes a single item, selected only if it equals the
			// default.
			combo.add(val);
			if (val.equals(conf.getDefault_value())) {
				combo.select(0);
			}
		}
	}

	/**
	 * 处理下拉选择类型的选择逻辑
	 */
	private static void handleChoiceSelection(final Combo combo, final Conf conf, final String key,
			final Map<String, Object> data) {
		// The combo shows descriptions, so the option is found by description; with duplicate
		// descriptions the first option wins.
		final List<Choices> chList = conf.getChoices().stream()
				.filter(m -> combo.getText().equals(m.getDescription()))
				.collect(Collectors.toList());

		// When no option matches, for example on an empty combo, nothing is written for this key.
		if (CollectionUtils.isEmpty(chList)) {
			return;
		}
		putChoicesData(data, key, chList.get(0));
	}

	/**
	 * 添加下拉框选择事件监听器
	 */
	private static void addComboSelectionListener(final ProjectWizardPage2 page, final Combo combo, final Conf conf,
			final Map.Entry<String, Conf> entry, final Map<String, Object> data) {
		combo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (conf.getType().contains("choice")) {
					// The option is looked up again from the current text so that
					// page.changeConfig receives the option name rather than the description
					// shown.
					final Choices choices = conf.getChoices().stream()
							.filter(m -> combo.getText().equals(m.getDescription()))
							.findFirst()
							.get();
					page.changeConfig(entry.getKey(), choices.getName());
					// Rewrites the key and its sub-keys for the new option; sub-keys of the
					// previous option that the new one lacks are not removed.
					putChoicesData(data, entry.getKey(), choices);
				} else {
					// List entries pass the raw item text and leave the data map as it was at
					// build time.
					page.changeConfig(entry.getKey(), combo.getText());
				}
				// Runs after changeConfig so the layout reflects whatever the page changed in
				// response.
				page.getMainContainer().layout();
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});
	}

	/**
	 * 处理多选类型
	 */
	public static void handleMultiChoiceType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());

		// The custom control builds itself from the page, key and conf; its getText supplies the
		// initial value recorded below.
		final MultiChoice multiChoice = new MultiChoice(page, composite, entry.getKey(), conf);
		multiChoice.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		setComponentHeight(composite, conf, 1);
		data.put(entry.getKey(), multiChoice.getText());
	}

	/**
	 * 处理级联下拉选择类型
	 */
	public static void handleCascadeChoiceType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());

		final CascadeChoice cascadeChoice = new CascadeChoice(page, composite, entry.getKey(), conf);
		cascadeChoice.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		setComponentHeight(composite, conf, 1);
		data.put(entry.getKey(), cascadeChoice.getText());
	}

	/**
	 * 处理开关按钮类型
	 */
	public static void handleSwitchButtonType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());

		final SwitchButton switchButton = new SwitchButton(page, composite, entry.getKey(), conf);
		switchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		setComponentHeight(composite, conf, 1);
		data.put(entry.getKey(), switchButton.getText());
	}

	/**
	 * 处理多微调按钮类型
	 */
	public static void handleMultiSpinnerType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());

		final MultiSpinner multiSpinner = new MultiSpinner(page, composite, entry.getKey(), conf);
		multiSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));

		// The height is the number of rows of five spinners, e.g. a default "1,2,3,4,5,6,7" has 7
		// parts and gives ceil(7 / 5.0) = 2.0, stored as a Double, unlike the Integer hints of
		// other types.
		if (conf.getGlobal() == null || conf.getGlobal()) {
			if (conf.getDefault_value() != null) {
				composite.setData("height",
						Double.valueOf(Math.ceil(conf.getDefault_value().split(",").length / 5.0)));
			} else {
				composite.setData("height", Integer.valueOf(1));
			}
		}
		data.put(entry.getKey(), multiSpinner.getText());
	}

	/**
	 * 处理多选框类型
	 */
	public static void handleMultiButtonType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());

		final MultiButton multiButton = new MultiButton(page, composite, entry.getKey(), conf);
		multiButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		// The row count is derived from the column count found in the control's toString text; see
		// extractNumColumns.
		setMultiComponentHeight(composite, conf, multiButton.toString());
		data.put(entry.getKey(), multiButton.getText());
	}

	/**
	 * 处理多单选框类型
	 */
	public static void handleMultiRadioType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());

		final MultiRadio multiRadio = new MultiRadio(page, composite, entry.getKey(), conf);
		multiRadio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		setMultiComponentHeight(composite, conf, multiRadio.toString());
		data.put(entry.getKey(), multiRadio.getText());
	}

	/**
	 * 处理多复选框类型
	 */
	public static void handleMultiCheckboxType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());

		final Multicheckbox multicheckbox = new Multicheckbox(page, composite, entry.getKey(), conf);
		multicheckbox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		// Multi-checkbox rows always get a fixed hint of three rows.
		setComponentHeight(composite, conf, 3);
		data.put(entry.getKey(), multicheckbox.getText());
	}

	/**
	 * 处理滑块类型
	 */
	public static void handleSliderType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());

		final Slider slider = new Slider(composite, SWT.HORIZONTAL);
		initializeSlider(slider, conf);
		slider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		slider.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The slider reports an int to changeConfig, whereas checkbox and text entries
				// report strings.
				page.changeConfig(entry.getKey(), slider.getSelection());
				slider.setToolTipText("" + slider.getSelection());
				page.getMainContainer().layout();
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});
		setComponentHeight(composite, conf, 1);
		// The data map receives an Integer for sliders and spinners.
		data.put(entry.getKey(), slider.getSelection());
	}

	/**
	 * 初始化滑块
	 */
	private static void initializeSlider(final Slider slider, final Conf conf) {
		// SWT limits a slider's selection to maximum minus thumb, so the thumb is added to make
		// the top of the range reachable; the maximum is set before the minimum because SWT
		// ignores a minimum that is not below the current maximum.
		slider.setMaximum(128 + slider.getThumb());
		slider.setMinimum(-128);
		if (conf.getParam() != null) {
			final String range = conf.getParam().getRange();
			// The range is "[min,max]" or "[min,max,step]", e.g. "[0,100,5]" with thumb t gives
			// maximum 100 + t, minimum 0 and increment 5.
			final String[] arr = range.replace("[", "").replace("]", "").split(",");
			slider.setMaximum(Integer.valueOf(arr[1].trim()) + slider.getThumb());
			slider.setMinimum(Integer.valueOf(arr[0].trim()));
			if (arr.length > 2 && StringUtils.isNotBlank(arr[2])) {
				slider.setIncrement(Integer.valueOf(arr[2].trim()));
			}
		}

		if (StringUtils.isNotBlank(conf.getDefault_value())) {
			final int num = Integer.valueOf(conf.getDefault_value());
			// The upper bound is strict, so a default equal to the thumb-extended maximum is not
			// applied and the slider keeps its current selection.
			if (num >= slider.getMinimum() && num < slider.getMaximum()) {
				slider.setSelection(num);
			}
		}
		// The tooltip shows the numeric value and is refreshed by the listener on each move.
		slider.setToolTipText("" + slider.getSelection());
	}

	/**
	 * 处理微调按钮类型
	 */
	public static void handleSpinnerType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());
		// Labels of spinner, checkbox and text entries carry "lbl"+prefix so they can be told
		// apart from other labels.
		lbl.setData("lbl" + prefix);

		final Spinner spinner = new Spinner(composite, SWT.HORIZONTAL);
		initializeSpinner(spinner, conf);
		spinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		spinner.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				page.changeConfig(entry.getKey(), spinner.getSelection());
				spinner.setToolTipText("" + spinner.getSelection());
				page.getMainContainer().layout();
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});
		setComponentHeight(composite, conf, 1);
		data.put(entry.getKey(), spinner.getSelection());
	}

	/**
	 * 初始化微调按钮
	 */
	private static void initializeSpinner(final Spinner spinner, final Conf conf) {
		// Unlike the slider, a spinner has no thumb, so the range maximum is used as given.
		spinner.setMaximum(128);
		spinner.setMinimum(-128);
		if (conf.getParam() != null) {
			final String range = conf.getParam().getRange();
			final String[] arr = range.replace("[", "").replace("]", "").split(",");
			spinner.setMaximum(Integer.valueOf(arr[1].trim()));
			spinner.setMinimum(Integer.valueOf(arr[0].trim()));
			if (arr.length > 2 && StringUtils.isNotBlank(arr[2])) {
				spinner.setIncrement(Integer.valueOf(arr[2].trim()));
			}
		}

		if (StringUtils.isNotBlank(conf.getDefault_value())) {
			final int num = Integer.valueOf(conf.getDefault_value());
			// A default on either bound is applied, e.g. range "[0,10]" with default "10" selects
			// 10; a default outside the range leaves the spinner at its current value.
			if (num >= spinner.getMinimum() && num <= spinner.getMaximum()) {
				spinner.setSelection(num);
			}
		}
		spinner.setToolTipText("" + spinner.getSelection());
	}

	/**
	 * 处理复选框类型
	 */
	public static void handleCheckboxType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());
		lbl.setData("lbl" + prefix);

		final Button checkboxButton = new Button(composite, SWT.CHECK);
		checkboxButton.setData(prefix + "," + conf.getType() + "," + entry.getKey());
		checkboxButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));

		// Only the exact string "1" checks the box; any other default leaves it unchecked.
		if (StringUtils.isNotBlank(conf.getDefault_value()) && conf.getDefault_value().equals("1")) {
			checkboxButton.setSelection(true);
		}

		// The initial state is stored as "1" or "0" before the listener exists, so building the
		// control sends no changeConfig call.
		data.put(entry.getKey(), checkboxButton.getSelection() ? "1" : "0");
		checkboxButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				page.changeConfig(entry.getKey(), checkboxButton.getSelection() ? "1" : "0");
				page.getMainContainer().layout();
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});
		setComponentHeight(composite, conf, 1);
	}

	/**
	 * 处理多文本类型
	 */
	public static void handleMultiTextType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());
		lbl.setData("lbl" + prefix);

		// WRAP lets long text break across lines, the only difference from the plain text type.
		final Text text = new Text(composite, SWT.BORDER | SWT.WRAP);
		text.setData(prefix + "," + conf.getType() + "," + entry.getKey());
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		// The initial text is set before the modify listener is added, so filling it in does not
		// call changeConfig.
		initializeTextControl(text, conf, entry.getKey(), data);
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				// Fires on every edit, including each keystroke; only the page is told, and the
				// data map keeps the initial text.
				page.changeConfig(entry.getKey(), text.getText());
				page.getMainContainer().layout();
			}
		});
		setComponentHeight(composite, conf, 1);
	}

	/**
	 * 处理文本类型
	 */
	public static void handleTextType(final ProjectWizardPage2 page, final Composite composite,
			final Map.Entry<String, Conf> entry, final String prefix, final Map<String, Object> data) {
		final Conf conf = entry.getValue();
		final Label lbl = createLabel(composite, conf.getDescription(), 2);
		lbl.setToolTipText(conf.getDescription());
		lbl.setData("lbl" + prefix);

		final Text text = new Text(composite, SWT.BORDER);
		text.setData(prefix + "," + conf.getType() + "," + entry.getKey());
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		initializeTextControl(text, conf, entry.getKey(), data);
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				page.changeConfig(entry.getKey(), text.getText());
				page.getMainContainer().layout();
			}
		});
		setComponentHeight(composite, conf, 1);
	}

	/**
	 * 初始化文本控件
	 */
	private static void initializeTextControl(final Text text, final Conf conf, final String key,
			final Map<String, Object> data) {
		// A non-blank default takes precedence over value; with both blank the field stays empty
		// and an empty string is stored.
		if (StringUtils.isNotBlank(conf.getDefault_value())) {
			text.setText(conf.getDefault_value());
		} else if (StringUtils.isNotBlank(conf.getValue())) {
			text.setText(conf.getValue());
		}
		data.put(key, text.getText());
	}

	/**
	 * 创建标签
	 */
	private static Label createLabel(final Composite composite, final String text, final int columnSpan) {
		final Label lbl = new Label(composite, SWT.WRAP);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, columnSpan, 1));
		// A colon is always appended, so a null description shows as "null:".
		lbl.setText(text + ":");
		return lbl;
	}

	/**
	 * 设置组件高度
	 */
	private static void setComponentHeight(final Composite composite, final Conf conf, final int defaultHeight) {
		// A missing global flag counts as true; with global false the composite's height hint is
		// left as it was.
		if (conf.getGlobal() == null || conf.getGlobal()) {
			composite.setData("height", Integer.valueOf(defaultHeight));
		}
	}

	/**
	 * 设置多组件高度
	 */
	private static void setMultiComponentHeight(final Composite composite, final Conf conf, final String componentStr) {
		if (conf.getGlobal() == null || conf.getGlobal()) {
			final String numStr = extractNumColumns(componentStr);
			final int numColumns = Integer.parseInt(numStr);
			// Rows are the item count divided by the column count, rounded up, e.g. 7 parameter
			// names in 3 columns give ceil(2.33) = 3.0; parameter names take precedence over
			// choices.
			if (conf.getParam() != null && conf.getParam().getName() != null) {
				composite.setData("height", Double.valueOf(
						Math.ceil((double) conf.getParam().getName().size() / numColumns)));
			} else if (conf.getChoices() != null && conf.getChoices().size() != 0) {
				composite.setData("height", Double.valueOf(
						Math.ceil((double) conf.getChoices().size() / numColumns)));
			} else {
				composite.setData("height", Integer.valueOf(1));
			}
		}
	}

	/**
	 * 提取列数
	 */
	private static String extractNumColumns(final String componentStr) {
		// Reads exactly the two characters after the 11-character marker "numColumns=" and trims
		// them, so "numColumns=3 " yields "3" and "numColumns=12" yields "12"; a one-digit count
		// must be followed by whitespace for parseInt to succeed.
		final String numStr = componentStr
				.substring(componentStr.indexOf("numColumns=") + 11,
						componentStr.indexOf("numColumns=") + 13)
				.trim();
		return numStr;
	}

	/**
	 * 将选择项数据放入数据集合
	 */
	private static void putChoicesData(final Map<String, Object> data, final String key, final Choices choices) {
		// The plain key always holds the option name, even when it is null or blank.
		data.put(key, choices.getName());

		// 辅助数据使用与原始 key 的子路径
		if (choices.getName() != null && !choices.getName().trim().isEmpty()) {
			// Sub-keys are dotted paths under the entry key, e.g. "core.name".
			data.put(key + ".name", choices.getName());
		}

		// Each non-blank attribute lands under its suffix, e.g. key "core" with abi "x" stores
		// "core.abi" = "x".
		putChoicesAttributeIfPresent(data, key, choices.getAbi(), ".abi");
		putChoicesAttributeIfPresent(data, key, choices.getArch(), ".arch");
		putChoicesAttributeIfPresent(data, key, choices.getTune(), ".tune");
		putChoicesAttributeIfPresent(data, key, choices.getCmodel(), ".cmodel");

		if (CollectionUtils.isNotEmpty(choices.getInfo())) {
			for (final ConfigInfo2 configInfo : choices.getInfo()) {
				if (isValidConfigInfo(configInfo)) {
					// Info pairs land under "key.info.name", e.g. name "freq" and value "50" on
					// key "core" give "core.info.freq" = "50".
					data.put(key + ".info." + configInfo.getName(), configInfo.getValue());
				}
			}
		}
	}

	/**
	 * 如果属性值存在，放入数据集合
	 */
	private static void putChoicesAttributeIfPresent(final Map<String, Object> data, final String key,
			final String value, final String suffix) {
		if (value != null && !value.trim().isEmpty()) {
			data.put(key + suffix, value);
			// "core_flag" names the entry that last supplied any non-blank attribute; a later
			// entry with attributes overwrites it.
			data.put("core_flag", key);
		}
	}

	/**
	 * 检查配置信息是否有效
	 */
	private static boolean isValidConfigInfo(final ConfigInfo2 configInfo) {
		// Entries with a blank name or value are skipped rather than stored as empty strings.
		if (configInfo != null && StringUtils.isNotBlank(configInfo.getName())
				&& StringUtils.isNotBlank(configInfo.getValue())) {
			return true;
		}
		return false;
	}
}
