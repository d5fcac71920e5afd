/*
 * Builds a two-list picker in which unchosen options sit in the left list and chosen ones in the
 * right, and clicking an entry moves it across. The ">>" and "<<" buttons move everything at once.
 * The constructor collects parallel option names and descriptions from the configuration, seeds
 * the chosen names from the default value, then calls init to lay out the widgets and attach
 * listeners. Every user change goes through listSort, which rebuilds both lists from selectList
 * and reports a bracketed, comma-joined name string to the wizard page. setText replaces the
 * chosen set without reporting.
 */
package org.talvevan.ide.composite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talvevan.ide.pack.source.repository.Choices;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.pack.source.repository.Param;
import org.talvevan.ide.wizard.ui.ProjectWizardPage2;

public class Multicheckbox extends Composite {
	ProjectWizardPage2 projectPage2;
	String name = null;
	Conf conf = null;
	List<Choices> list = null;
	/**
	 * Holds names, not descriptions, of the chosen options; the right list shows the descriptions
	 * of these names.
	 */
	List<String> selectList = new ArrayList<>();
	String text = null;
	Param param = null;
	/**
	 * nameList and descriptionList are parallel by index. List items are mapped back to names by
	 * description text, so if two descriptions are equal, the first index wins.
	 */
	List<String> nameList = new ArrayList<>();
	List<String> descriptionList = new ArrayList<>();
	org.eclipse.swt.widgets.List list_left;
	org.eclipse.swt.widgets.List list_right;

	public Multicheckbox(WizardPage page, Composite parent, String name, Conf conf) {
		super(parent, SWT.NONE);
		projectPage2 = (ProjectWizardPage2) page;
		this.conf = conf;
		this.name = name;
		// For example, a default of ["a", "b"] loses its brackets and quotes, is split on commas
		// and stripped, giving [a, b].
		if (StringUtils.isNotBlank(conf.getDefault_value())) {
			String[] select = StringUtils.stripAll(conf.getDefault_value().trim().replace("[", "").replace("]", "").replace("\"", "")
					.split(","));
			selectList = new ArrayList<>(Arrays.asList(select));
		}
		this.list = conf.getChoices();
		if (list == null || list.size() == 0) {
			param = conf.getParam();
			// These assignments share the Param's own lists, so the ${name} substitution below
			// writes into the Param's description list.
			nameList = param.getName();
			descriptionList = param.getDescription();
		} else {
			for (int i = 0; i < list.size(); i++) {
				nameList.add(list.get(i).getName());
				descriptionList.add(list.get(i).getDescription());
			}
		}
		// Each "${name}" becomes that entry's name; for example, "Enable ${name}" with name "log"
		// becomes "Enable log". This needs nameList to be at least as long as descriptionList.
		for (int i = 0; i < descriptionList.size(); i++) {
			descriptionList.set(i, descriptionList.get(i).replace("${name}", nameList.get(i)));
		}
		init();
	}

	private void init() {
		// The five equal columns are split as 2 for the left list, 1 for the button column and 2
		// for the right list.
		GridLayout layout = new GridLayout(5, true);
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		list_left = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2);
		list_left.setLayoutData(gd);
		Composite buttonCom = new Composite(this, SWT.NONE);
		GridData gd_btnCom = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
		buttonCom.setLayoutData(gd_btnCom);
		buttonCom.setLayout(new GridLayout(1, true));
		Button bt1 = new Button(buttonCom, SWT.NONE);
		bt1.setText(">>");
		bt1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		Button bt2 = new Button(buttonCom, SWT.NONE);
		bt2.setText("<<");
		bt2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		list_right = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.V_SCROLL);
		list_right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2));
		// Only an explicit false hides the control and removes it from layout; null leaves it
		// shown. The exclude flags are toggled, so running this twice would undo it.
		if (conf.getGlobal() != null && !conf.getGlobal()) {
			gd = (GridData) getLayoutData();
			if (gd != null) {
				gd.exclude = gd.exclude ? false : true;
			}
			gd = (GridData) list_left.getLayoutData();
			gd.exclude = gd.exclude ? false : true;
			gd = (GridData) list_right.getLayoutData();
			gd.exclude = gd.exclude ? false : true;
			gd = (GridData) buttonCom.getLayoutData();
			gd.exclude = gd.exclude ? false : true;
			this.setVisible(false);
			list_left.setVisible(false);
			list_right.setVisible(false);
			buttonCom.setVisible(false);
		}
		// This is the same split as listSort, but the page is not notified here.
		for (int i = 0; i < nameList.size(); i++) {
			if (selectList.contains(nameList.get(i))) {
				list_right.add(descriptionList.get(i));
			} else {
				list_left.add(descriptionList.get(i));
			}
		}
		// text is still null at this point, so the page records "" regardless of the default,
		// until the first listSort.
		projectPage2.getData().put(name, this.getText());
		bt1.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Button 1 is the primary mouse button.
				if (e.button == 1) {
					selectList.clear();
					selectList.addAll(nameList);
					listSort(list_left, list_right);
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		bt2.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
					selectList.clear();
					listSort(list_left, list_right);
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		list_left.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The first selected item is matched by its description to find its name; listSort
				// then rebuilds both lists, which drops the selection.
				for (int j = 0; j < descriptionList.size(); j++) {
					if (list_left.getSelection().length > 0
							&& descriptionList.get(j).equals(list_left.getSelection()[0])) {
						selectList.add(nameList.get(j));
						listSort(list_left, list_right);
						return;
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		list_right.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (int j = 0; j < descriptionList.size(); j++) {
					if (list_right.getSelection().length > 0
							&& descriptionList.get(j).equals(list_right.getSelection()[0])) {
						String name = nameList.get(j);
						// This removes every occurrence of the name, including duplicates.
						selectList.removeIf(m -> name.equals(m));
						listSort(list_left, list_right);
						return;
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * 改变列表后列表重排
	 */
	public void listSort(org.eclipse.swt.widgets.List list_left, org.eclipse.swt.widgets.List list_right) {
		// The parameters shadow the fields of the same name; callers pass those fields.
		list_left.removeAll();
		list_right.removeAll();
		for (int i = 0; i < nameList.size(); i++) {
			if (selectList.contains(nameList.get(i))) {
				list_right.add(descriptionList.get(i));
			} else {
				list_left.add(descriptionList.get(i));
			}
		}
		this.layout();
		StringBuilder str = new StringBuilder();
		List<String> listDto;
		// Names are joined in nameList order, not display order. For example, right items "Enable
		// log" and "Enable db" give ",log,db", which becomes "[log,db]". An empty right list gives
		// "[]".
		if (list_right.getItems() != null && list_right.getItems().length > 0) {
			listDto = Arrays.asList(list_right.getItems());
			for (int i = 0; i < descriptionList.size(); i++) {
				if (listDto.contains(descriptionList.get(i))) {
					str.append(new StringBuilder(",").append(nameList.get(i)).toString());
				}
			}
		}
		if (StringUtils.isNotEmpty(str.toString())) {
			String s = new StringBuilder("[").append(str.toString().substring(1)).append("]").toString();
			text = s.replace("\"", "");
		} else {
			text = "[]";
		}
		// The page is told the new value, then its main container is laid out again.
		this.projectPage2.changeConfig(name, this.getText());
		this.projectPage2.getMainContainer().layout();
	}

	public String getText() {
		// Returns "" until listSort has run at least once.
		return StringUtils.isEmpty(text) ? "" : text;
	}

	public void setText(String str) {
		// For example, "[a, b]" gives [a, b] after trimming. "[]" gives [""], which matches no
		// name unless some name is empty. str must be non-null, and neither text nor the page is
		// updated.
		selectList = new ArrayList<>(Arrays
				.asList(str.replace("[", "").replace("]", "").replace("\"", "").split(",")));
		for (int i = 0; i < selectList.size(); i++) {
			if (selectList.get(i) != null) {
				selectList.set(i, selectList.get(i).trim());
			} else {
				selectList.set(i, "");
			}
		}
		list_left.removeAll();
		list_right.removeAll();
		for (int i = 0; i < nameList.size(); i++) {
			if (selectList.contains(nameList.get(i))) {
				list_right.add(descriptionList.get(i));
			} else {
				list_left.add(descriptionList.get(i));
			}
		}
	}

	/**
	 * 设置悬浮框的内容
	 */
	@Override
	public void setToolTipText(String string) {
		// Only direct children get the tooltip: the two lists and the button column, not the
		// buttons inside it.
		for (Control control : getChildren()) {
			control.setToolTipText(string);
		}
	}
}
