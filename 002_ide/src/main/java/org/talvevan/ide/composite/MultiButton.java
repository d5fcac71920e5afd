/*
 * Shows one check box per choice of a wizard configuration entry in an equal-width grid and keeps
 * the checked set in the project wizard page as bracketed text such as "[a,c]". The constructor
 * reads names and labels from conf and the preselected names from its default value. init then
 * builds the boxes and stores the initial value in the page's data map under name. Each click
 * sends the new value to changeConfig, and getText and setText convert between the boxes and the
 * bracketed text.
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
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.wizard.ui.ProjectWizardPage2;

public class MultiButton extends Composite {
	String name = null;
	ProjectWizardPage2 projectPage2 = null;
	/**
	 * Preselected item names; when empty, nothing starts checked.
	 */
	List<String> default_valueList = new ArrayList<>();
	List<String> nameList = new ArrayList<>();
	List<String> descriptionList = new ArrayList<>();
	/**
	 * Grid column count; five unless the longest label is longer than seven characters.
	 */
	int count = 5;

	public MultiButton(WizardPage projectPage, Composite parent, String name, Conf conf) {
		super(parent, SWT.NONE);
		this.name = name;
		// The page must be a ProjectWizardPage2, or this cast fails.
		this.projectPage2 = (ProjectWizardPage2) projectPage;
		try {
			if (CollectionUtils.isNotEmpty(conf.getChoices())) {
				List<Choices> choices = conf.getChoices();
				for (int i = 0; i < choices.size(); i++) {
					nameList.add(choices.get(i).getName());
					descriptionList.add(choices.get(i).getDescription());
				}
			} else {
				// Without choices, names and labels come from the param instead.
				nameList = conf.getParam().getName();
				descriptionList = conf.getParam().getDescription();
			}

			if (StringUtils.isNotBlank(conf.getDefault_value())) {
				// A default such as ["a", "b"] loses its brackets and quotes and is split on
				// commas; trimming each part gives a and b.
				default_valueList = Arrays
						.asList(conf.getDefault_value().trim().replace("[", "").replace("]", "").replace("\"", "")
								.split(","));
				for (int i = 0; i < default_valueList.size(); i++) {
					default_valueList.set(i, default_valueList.get(i).trim());
				}
			}
			int length = 0;
			for (int i = 0; i < descriptionList.size(); i++) {
				// Each ${name} placeholder becomes that item's name, and the longest resulting
				// label sets the column count.
				descriptionList.set(i, descriptionList.get(i).replace("${name}", nameList.get(i)));
				if (descriptionList.get(i).length() > length) {
					length = descriptionList.get(i).length();
				}
			}

			// Fewer columns for longer labels
			if (length > 7) {
				// A longest label of 12 characters gives 55/(12+3)=3 columns.
				count = 55 / (length + 3);
			}
		} catch (Exception e) {
			Logging.sys(e);
		} finally {
			// Errors are only logged; init still runs and builds boxes from whatever lists were
			// filled.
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
			Button button = new Button(this, SWT.CHECK | SWT.WRAP);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			gridData.minimumWidth = 70;
			button.setLayoutData(gridData);
			button.setText(descriptionList.get(i));
			// The item name is stored as the button's data; getText and setText match on it, not
			// on the label.
			button.setData(nameList.get(i));
			if (default_valueList.contains(nameList.get(i))) {
				button.setSelection(true);
			} else {
				button.setSelection(false);
			}

			button.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Each toggle pushes the whole current value to the page, then lays out the
					// page's main container again.
					projectPage2.changeConfig(name, getText());
					projectPage2.getMainContainer().layout();
				};

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

		}

		// Records the initial value before any click.
		projectPage2.getData().put(name, this.getText());

	}

	public String getText() {
		StringBuilder sBuilder = new StringBuilder();
		Control[] children = this.getChildren();
		for (int i = 0; i < children.length; i++) {
			// Every child is cast to Button, since init adds only buttons.
			Button button = (Button) children[i];
			if (button.getSelection()) {
				sBuilder.append("," + button.getData());
			}
		}
		if (StringUtils.isNotEmpty(sBuilder.toString())) {
			// Drops the leading comma, so ",a,c" becomes "[a,c]".
			String result = "[" + sBuilder.toString().substring(1) + "]";
			return result.replace("\"", "");
		} else {
			return "[]";
		}
	}

	public void setText(String text) {
		List<String> selectList = Arrays
				.asList(text.replace("[", "").replace("]", "").replace("\"", "").split(","));
		for (int i = 0; i < selectList.size(); i++) {
			if (selectList.get(i) != null) {
				selectList.set(i, selectList.get(i).trim());
			} else {
				selectList.set(i, "");
			}
		}

		for (Control control : this.getChildren()) {
			if (control instanceof Button button) {
				button.setSelection(false);
				if (selectList.contains(button.getData())) {
					button.setSelection(true);
				}
			}
		}
	}

	@Override
	public void setToolTipText(String string) {
		// Logs the tip and sets it on each child box; the composite's own tooltip is not set.
		Logging.logInfo("[LOG] " + string, "");
		for (Control control : this.getChildren()) {
			control.setToolTipText(string);
		}
	}
}
