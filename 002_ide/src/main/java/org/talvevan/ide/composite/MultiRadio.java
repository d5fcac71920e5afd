/*
 * Builds a grid of SWT radio buttons for one wizard setting and keeps the wizard page's data map
 * in step with the chosen button. The constructor reads choice names and labels from a Conf,
 * parses any default and sizes the grid, and then init creates one button per name. Each button
 * stores its name as widget data, so getText and setText work on names while the labels are what
 * is shown. Selecting a button sends the new name to the page through changeConfig and re-lays out
 * the page's main container.
 */
package org.talvevan.ide.composite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talvevan.ide.pack.source.repository.Choices;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.util.LogsUtil;
import org.talvevan.ide.wizard.ui.ProjectWizardPage2;

public class MultiRadio extends Composite {
	ProjectWizardPage2 projectPage2;

	String name = null;
	/**
	 * Holds the choice names to preselect; it stays null when no default is configured, and then
	 * every button starts unselected.
	 */
	String[] default_valueArr = null;

	List<String> nameList = new ArrayList<String>();
	List<String> descriptionList = new ArrayList<String>();

	int count = 5;

	public MultiRadio(WizardPage page, Composite parent, String name, Conf conf) {
		super(parent, SWT.None);
		this.projectPage2 = (ProjectWizardPage2) page;
		this.name = name;

		try {
			if (CollectionUtils.isNotEmpty(conf.getChoices())) {
				List<Choices> choices = conf.getChoices();
				for (int i = 0; i < choices.size(); i++) {
					nameList.add(choices.get(i).getName());
					descriptionList.add(choices.get(i).getDescription());
				}
			} else {
				// Without a choices list, names and labels come from the param as two parallel
				// lists that are matched by index.
				nameList = conf.getParam().getName();
				descriptionList = conf.getParam().getDescription();
			}

			if (StringUtils.isNotBlank(conf.getDefault_value())) {
				// A default such as ["a", "b"] loses its brackets and quotes, is split on commas
				// and has each part stripped, which gives a and b.
				this.default_valueArr = StringUtils.stripAll(conf.getDefault_value().trim().replace("[", "").replace("]", "").replace("\"",
						"").split(","));
			}

			int length = 0;
			for (int i = 0; i < descriptionList.size(); i++) {
				// Replaces ${name} in each label with the choice name at the same index, and
				// tracks the longest label to size the grid.
				descriptionList.set(i, descriptionList.get(i).replace("${name}", nameList.get(i)));
				if (descriptionList.get(i).length() > length) {
					length = descriptionList.get(i).length();
				}
			}

			// Wider labels get fewer columns. A longest label of 12 characters gives 55 / (12 + 3)
			// = 3 columns, while labels of up to 7 characters keep the default of 5.
			if (length > 7) {
				count = 55 / (length + 3);
			}

		} catch (Exception e) {
			LogsUtil.sys(e);
		}finally {
			// init runs even when reading the configuration fails, so the composite is still built
			// from whatever lists were filled.
			init();
		}
	}

	private void init() {
		GridLayout layout = new GridLayout(count, true);
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		this.setLayout(layout);

		for (int i = 0; i < nameList.size(); i++) {
			Button button = new Button(this, SWT.RADIO);
			GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
			layoutData.minimumWidth = 70;
			button.setLayoutData(layoutData);
			button.setText(descriptionList.get(i));
			button.setData(nameList.get(i));
			if (default_valueArr != null && Arrays.asList(default_valueArr).contains(nameList.get(i))) {
				button.setSelection(true);
			} else {
				button.setSelection(false);
			}
			button.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					projectPage2.changeConfig(name, getText());
					projectPage2.getMainContainer().layout();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent arg0) {
				}
			});
		}
		// Seeds the page's data map with the initial selection under this setting's name before
		// the user does anything.
		projectPage2.getData().put(name, getText());
	}

	/**
	 * Returns the name of the first selected button, or an empty string if that button has no
	 * data, or null when no button is selected.
	 */
	public String getText() {
		for (Control control : this.getChildren()) {
			Button button = (Button) control;
			if (button.getSelection()) {
				return button.getData() == null?"":button.getData().toString();
			}
		}
		return null;
	}

	/**
	 * Takes the same bracketed, quoted, comma-separated form as the default value. Every button is
	 * cleared first and is then selected if its name matches a trimmed token.
	 */
	public void setText(String str) {
		List<String> selectList = Arrays.asList(str.replace("[", "").replace("]", "").replace("\"", "").split(","));
		for (int i = 0; i < selectList.size(); i++) {
			if (selectList.get(i) != null) {
				selectList.set(i, selectList.get(i).trim());
			} else {
				selectList.set(i, "");
			}
		}
		for (Control control : this.getChildren()) {
			if (control instanceof Button) {
				Button button = (Button) control;
				button.setSelection(false);
				if (selectList.contains(button.getData())) {
					button.setSelection(true);
				}
			}
		}
	}

	public void setToolTipText(String string) {
		for (Control control : this.getChildren()) {
			control.setToolTipText(string);
		}
	}

}
