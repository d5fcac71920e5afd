/*
 * Provides a two-state toggle button labelled "OFF" or "ON " with a matching icon and background.
 * Its value, "0" or "1", is read from the label rather than from a stored field. The constructor
 * takes the initial state from the configured default, then init builds the button and records the
 * value with the wizard page. Each mouse release flips the state, reports it to the page and
 * re-fires MouseUp on this composite. setText changes the state silently.
 */
package org.talvevan.ide.composite;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.util.LogsUtil;
import org.talvevan.ide.wizard.ui.ProjectWizardPage2;

public class SwitchButton extends Composite {
	ProjectWizardPage2 projectPage2;
	String name = null;
	/**
	 * Read only in init; any non-zero value starts the button as ON.
	 */
	int status = 0;
	Button button = null;

	public SwitchButton(WizardPage page, Composite parent, String name, Conf conf) {
		super(parent, SWT.NONE);
		projectPage2 = (ProjectWizardPage2) page;
		this.name = name;
		try {
			if (StringUtils.isNotBlank(conf.getDefault_value())) {
				// For example, "\"1\"" gives 1. An unparsable value such as "abc" is logged and
				// status stays 0, and finally makes init run either way.
				status = Integer.parseInt(conf.getDefault_value().trim().replace("\"", ""));
			}
		} catch (Exception e) {
			LogsUtil.sys(e);
		} finally {
			init();
		}
	}

	private void init() {
		GridLayout layout = new GridLayout(5, true);
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		button = new Button(this, SWT.PUSH);
		GridData gridData = new GridData(SWT.FILL, SWT.LEFT, false, false, 1, 1);
		gridData.minimumWidth = 70;
		button.setLayoutData(gridData);
		if (status == 0) {
			button.setSelection(false);
			button.setText("OFF");
			button.setImage(new Image(null, this.getClass().getResourceAsStream("/icons/noinstalled.png")));
			button.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		} else {
			button.setSelection(true);
			// The trailing space is harmless because state checks compare only against "OFF".
			button.setText("ON ");
			button.setImage(new Image(null, this.getClass().getResourceAsStream("/icons/installed.png")));
			button.setBackground(button.getParent().getBackground());
		}
		// The page reference can be null, so it is guarded here and in the listener.
		if (projectPage2 != null) {
			projectPage2.getData().put(name, this.getText());
		}
		button.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The current label decides the new state, keeping the label as the single source
				// of truth for getText.
				if (button.getText().equals("OFF")) {
					button.setSelection(true);
					button.setText("ON ");
					button.setImage(new Image(null, this.getClass().getResourceAsStream("/icons/installed.png")));
					button.setBackground(button.getParent().getBackground());
				} else {
					button.setSelection(false);
					button.setText("OFF");
					button.setImage(new Image(null, this.getClass().getResourceAsStream("/icons/noinstalled.png")));
					button.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
				}
				if (projectPage2 != null) {
					projectPage2.changeConfig(name, getText());
					projectPage2.getMainContainer().layout();
				}
				// MouseUp is re-sent to this composite so listeners registered on it also see the
				// toggle.
				button.getParent().notifyListeners(SWT.MouseUp, null);
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
	}

	public String getText() {
		return button.getText().equals("OFF") ? "0" : "1";
	}

	public Boolean getSelection() {
		return button.getSelection();
	}

	public void setText(String str) {
		// Strings other than "0" and "1" leave the state unchanged, and the page is not notified.
		if (str.equals("0")) {
			button.setSelection(false);
			button.setText("OFF");
			button.setImage(new Image(null, this.getClass().getResourceAsStream("/icons/noinstalled.png")));
			button.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		} else if (str.equals("1")) {
			button.setSelection(true);
			button.setText("ON ");
			button.setImage(new Image(null, this.getClass().getResourceAsStream("/icons/installed.png")));
			button.setBackground(button.getParent().getBackground());
		}
	}

	/**
	 * 设置悬浮框的内容
	 */
	@Override
	public void setToolTipText(String string) {
		// The tooltip is set on the inner button only, since that is the composite's only child.
		button.setToolTipText(string);
	}
}
