/*
 * Collects an expression string from the user in a modal dialog built entirely in the constructor,
 * which blocks until the dialog closes. The Variables button opens a chooser whose pick is
 * inserted into the text field at the caret. Callers read isConfirmed and getInputExpression after
 * the constructor returns.
 */
package org.talvevan.ide.tools.liveexpressions.livewatch;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 变量选择弹窗
 */
public class VariableSelectionDialog extends JDialog {
	private JTextField expressionField;
	private JButton variablesButton;
	/**
	 * Set only by Confirm; Cancel or closing the window leaves it false.
	 */
	private boolean confirmed = false;

	public VariableSelectionDialog(ChartSettingsDialog chartSettingsDialog, String title, String[] variables) {
		super(chartSettingsDialog, title, true); // 模态对话框
		// 设置对话框布局
		setLayout(new BorderLayout());

		// 创建输入面板
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// 添加表达式标签
		topPanel.add(new JLabel("Expression:"));

		// 创建表达式输入框
		expressionField = new JTextField(20); // 设置合适的列数
		topPanel.add(expressionField);

		// 创建变量按钮
		variablesButton = new JButton("Variables...");
		variablesButton.addActionListener(e -> showVariableSelectionDialog(variables));
		topPanel.add(variablesButton);

		// 添加表达式面板到主面板
		add(topPanel, BorderLayout.CENTER);

		// 创建按钮面板
		JPanel buttonPanel = new JPanel();

		JButton okButton = new JButton("Confirm");
		JButton cancelButton = new JButton("Cancel");

		okButton.addActionListener(e -> onOk());
		cancelButton.addActionListener(e -> onCancel());

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// 添加按钮面板到主面板
		add(buttonPanel, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(chartSettingsDialog); // 居中对齐
		// The dialog is modal, so this call blocks until dispose or hide, and the constructor
		// returns only after the user has finished.
		setVisible(true);
	}

	private void showVariableSelectionDialog(String[] variables) {
		Object selectedValue = JOptionPane.showInputDialog(
				this,
				"Please select the variables to add:",
				"Selection Variable",
				JOptionPane.PLAIN_MESSAGE,
				null,
				variables,
				variables.length > 0 ? variables[0] : null
		);

		// A null result means the chooser was cancelled, so the expression is left unchanged.
		if (selectedValue != null) {
			appendToExpression(selectedValue.toString());
		}
	}

	// 添加文本到表达式
	private void appendToExpression(String textToAdd) {
		int caretPosition = expressionField.getCaretPosition(); // 获取当前插入点
		String currentText = expressionField.getText();
		StringBuilder sb = new StringBuilder(currentText);
		// The caret always lies between 0 and the text length, so the insert is in range; for
		// example "a+" with the caret at 2 plus "x" gives "a+x", and the caret moves to 3.
		sb.insert(caretPosition, textToAdd);
		expressionField.setText(sb.toString());

		// 可选：将光标移动到插入文本的末尾
		expressionField.setCaretPosition(caretPosition + textToAdd.length());
	}

	private void onOk() {
		confirmed = true;
		dispose();
	}

	private void onCancel() {
		dispose();
	}

	// 获取是否确认输入
	public boolean isConfirmed() {
		return confirmed;
	}

	// 获取输入的表达式
	public String getInputExpression() {
		// Trimming means whitespace-only input yields an empty string.
		return expressionField.getText().trim();
	}
}
