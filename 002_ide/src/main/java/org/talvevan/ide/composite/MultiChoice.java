/*
 * A list of a wizard configuration entry's options in which several can be selected. Entries
 * show descriptions, while the value kept in the project wizard page holds the selected names as
 * bracketed text such as "[a,c]". The options come from the entry's choices, or from its param
 * name and description lists when it has no choices; the default value preselects names.
 */
package org.talvevan.ide.composite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talvevan.ide.pack.source.repository.Choices;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.wizard.ui.ProjectWizardPage2;

public class MultiChoice extends Composite {
	ProjectWizardPage2 projectPage2;
	String name = null;
	List<String> nameList = new ArrayList<>();
	List<String> descriptionList = new ArrayList<>();
	org.eclipse.swt.widgets.List list;
	String text = null;

	public MultiChoice(WizardPage page, Composite parent, String name, Conf conf) {
		super(parent, SWT.NONE);
		this.projectPage2 = (ProjectWizardPage2) page;
		this.name = name;
		if (conf.getChoices() != null && conf.getChoices().size() > 0) {
			for (Choices choices : conf.getChoices()) {
				nameList.add(choices.getName());
				descriptionList.add(choices.getDescription());
			}
		} else {
			nameList = conf.getParam().getName();
			descriptionList = conf.getParam().getDescription();
		}
		List<String> selectList = new ArrayList<>();
		if (StringUtils.isNotBlank(conf.getDefault_value())) {
			// The default is a bracketed, comma-separated list with quotes removed, e.g. ["a","b"].
			for (String select : conf.getDefault_value().trim().replace("[", "").replace("]", "").replace("\"", "")
					.split(",")) {
				selectList.add(select.trim());
			}
		}
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		list = new org.eclipse.swt.widgets.List(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		for (int i = 0; i < nameList.size(); i++) {
			list.add(descriptionList.get(i).replace("${name}", nameList.get(i)));
			if (selectList.contains(nameList.get(i))) {
				list.select(i);
			}
		}
		text = selectedText();
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				text = selectedText();
				projectPage2.changeConfig(MultiChoice.this.name, getText());
			}
		});
	}

	/**
	 * The selected names in option order, e.g. "[b,c]", or "[]" when nothing is selected.
	 */
	private String selectedText() {
		// SWT leaves the order of the selection indices unspecified, so they are sorted first.
		int[] indices = list.getSelectionIndices();
		Arrays.sort(indices);
		List<String> selected = new ArrayList<>();
		for (int index : indices) {
			selected.add(nameList.get(index));
		}
		return "[" + StringUtils.join(selected, ",") + "]";
	}

	public String getText() {
		return StringUtils.isEmpty(text) ? "" : text;
	}

	/**
	 * 设置悬浮框的内容
	 */
	@Override
	public void setToolTipText(String string) {
		// The tip goes to the direct children instead of this composite.
		for (Control control : getChildren()) {
			control.setToolTipText(string);
		}
	}
}
