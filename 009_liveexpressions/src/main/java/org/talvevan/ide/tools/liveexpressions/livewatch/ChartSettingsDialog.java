/*
 * Shows a non-modal Swing dialog that either edits an existing JFreeChart or collects settings for
 * a new one. Both constructors first gather the non-empty expression strings of Expression objects
 * into availableVariables, then build the same form in initComponents and show it. Entries picked
 * through VariableSelectionDialog reach listModel only if they contain an available variable.
 * Confirm checks the three titles and passes a copy of the list to updateChartSettings, which
 * fills a new LiveVariable when chart is null and otherwise rewrites the chart's title, axis
 * labels and series, taking TimeSeries from LineView's shared map. Delete chart removes the
 * matching ChartPanel from LineView's container.
 */
package org.talvevan.ide.tools.liveexpressions.livewatch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.eclipse.core.runtime.Platform;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;
import org.talvevan.ide.tools.liveexpressions.actions.ShowPlotAction;

public class ChartSettingsDialog extends JDialog {

    /**
     * Null in add mode; this choice selects the branch in updateChartSettings, and removeChart
     * matches panels by this exact reference.
     */
    private JFreeChart chart;
    private JTextField titleField;
    private JTextField xAxisField;
    private JTextField yAxisField;
    private JList<String> variableList;
    private DefaultListModel<String> listModel;
    private JButton addButton; // 添加按钮
    private JButton removeButton; // 移除按钮
    private JButton okButton; // 确定按钮
    private JButton cancelButton; // 取消按钮
    private JButton deleteButton;

    /**
     * Filled once in the constructor; it supplies the choices in addVariable and the test strings
     * in parseExpression.
     */
    private List<String> availableVariables = new ArrayList<>(); // 可用的变量列表
    List<Expression> list;

    /**
     * Edit mode: the title, axis titles and current variables come from the caller, and the
     * choices come from the viewer input of the view that ShowPlotAction.getView returns.
     */
    public ChartSettingsDialog(JFrame parent, String title, String xTitle, String yTitle, List<String> variables,
            JFreeChart chart) {
        // The false flag makes the dialog modeless, so the constructor returns while the dialog is
        // still open.
        super(parent, "Edit Live Watch", false);
        setAlwaysOnTop(true); // 设置对话框始终位于其他窗口之上
        // When the bundle has no such icon entry, getEntry yields null and the default window icon
        // stays.
        URL url = Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry("icons/addwatch.png");
        if (url != null) {
            Image icon = Toolkit.getDefaultToolkit().getImage(url);
            this.setIconImage(icon);
        }
        setTitle("Edit Live Watch");
        setSize(400, 300);
        setLocationRelativeTo(parent);

        // 获取实时表达式窗口的变量列表
        LiveExpressionsView view = ShowPlotAction.getView();
        List<Expression> list = new ArrayList<>();
        Object input = view.getExprViewerColumn().getViewer().getInput();

        // Any other input type leaves availableVariables empty, so addVariable offers no choices
        // and parseExpression rejects every entry.
        if (input instanceof Collection) {
            list = (List<Expression>) view.getExprViewerColumn().getViewer().getInput();
            this.list = list;

            if (list != null)
                for (Expression e : list) {
                    // Null and empty expression strings are skipped; duplicates are not filtered,
                    // so one expression can be offered twice.
                    if (e.getExpression() != null && !"".equals(e.getExpression())) {
                        availableVariables.add(e.getExpression()); // 添加变量到可用列表
                    }
                }
        }
        this.chart = chart;
        initComponents(title, xTitle, yTitle, variables);
        // Called last so the dialog appears fully built.
        setVisible(true);
    }

    /**
     * Add mode: no chart exists yet, so defaults stand in for the titles and the variable list
     * starts empty.
     */
    public ChartSettingsDialog(JFrame parent, List<Expression> list) {
        super(parent, "Add Live Watch", false);

        setAlwaysOnTop(true); // 设置对话框始终位于其他窗口之上
        URL url = Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry("icons/addwatch.png");
        if (url != null) {
            Image icon = Toolkit.getDefaultToolkit().getImage(url);
            this.setIconImage(icon);
        }
        setTitle("Add Live Watch");
        setSize(400, 300);
        setLocationRelativeTo(parent);
        // 获取实时表达式窗口的变量列表
        this.list = list;

        if (list != null) {
            for (Expression e : list) {
                if (e.getExpression() != null && !"".equals(e.getExpression())) {
                    availableVariables.add(e.getExpression()); // 添加变量到可用列表
                }
            }
        }
        this.chart = null;
        // The axis fields are read-only, so these default labels are exactly what applySettings
        // passes on.
        initComponents("Live Plot", "Time(H:M:S.MS)", "Value", new ArrayList<>());
        setVisible(true);
    }

    /**
     * Builds the title form in NORTH, the variable list with its buttons in CENTER and
     * Confirm/Cancel in SOUTH; listModel, seeded here from variables, is later changed by
     * addVariable and removeVariable and read by applySettings.
     */
    private void initComponents(String title, String xTitle, String yTitle, List<String> variables) {
        setLayout(new BorderLayout());

        // 主要内容面板
        JPanel settingsPanel = new JPanel();
        // Zero rows means the grid grows as needed, giving one label and one field per row.
        settingsPanel.setLayout(new GridLayout(0, 2));

        settingsPanel.add(new JLabel("Title:"));
        titleField = new JTextField(title);
        settingsPanel.add(titleField);

        settingsPanel.add(new JLabel("X-axis title:"));
        xAxisField = new JTextField(xTitle);
        // Because this field cannot be edited, the empty check in applySettings only fails when an
        // empty title was passed in.
        xAxisField.setEditable(false);
        settingsPanel.add(xAxisField);

        settingsPanel.add(new JLabel("Y-axis title:"));
        yAxisField = new JTextField(yTitle);
        yAxisField.setEditable(false);
        settingsPanel.add(yAxisField);

        add(settingsPanel, BorderLayout.NORTH);

        // 变量面板，包含列表和按钮
        JPanel variablePanel = new JPanel();
        variablePanel.setLayout(new BorderLayout());

        // 变量列表显示
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout());
        leftPanel.add(new JLabel("Selection Variable:"), BorderLayout.NORTH);

        // 初始化变量列表
        listModel = new DefaultListModel<>();
        for (String var : variables) {
            listModel.addElement(var);
        }
        variableList = new JList<>(listModel);
        JScrollPane listScrollPane = new JScrollPane(variableList);
        leftPanel.add(listScrollPane, BorderLayout.CENTER);

        // 右侧按钮面板
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(3, 1));
        addButton = new JButton("Add...");
        removeButton = new JButton("Remove");
        deleteButton = new JButton("Delete chart");
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object[] options = { "Yes", "No" };

                // showOptionDialog returns the index of the chosen option, so "Yes" gives 0, which
                // equals YES_OPTION; "No" is the default, and closing the box returns -1, so
                // nothing is deleted.
                int result = JOptionPane.showOptionDialog(ChartSettingsDialog.this,
                        "Are you sure you want to delete this chart? This action cannot be undone.", "Confirm Deletion",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);

                if (result == JOptionPane.YES_OPTION) {
                    removeChart();
                    ChartSettingsDialog.this.dispose();
                }
            }
        });
        addButton.addActionListener(e -> addVariable());
        removeButton.addActionListener(e -> removeVariable());
        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(deleteButton);

        variablePanel.add(leftPanel, BorderLayout.CENTER);
        variablePanel.add(buttonPanel, BorderLayout.EAST);
        add(variablePanel, BorderLayout.CENTER);

        // 底部按钮面板
        JPanel buttonPane = new JPanel();
        okButton = new JButton("Confirm");
        cancelButton = new JButton("Cancel");
        okButton.addActionListener(e -> applySettings());
        cancelButton.addActionListener(e -> dispose());
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);
        add(buttonPane, BorderLayout.SOUTH);
    }

    /**
     * Example: with availableVariables ["counter"], the input "counter*2" is added because it
     * contains "counter", while "speed" shows the error. An input that is already listed is
     * ignored silently.
     */
    private void addVariable() {
        VariableSelectionDialog dialog = new VariableSelectionDialog(this, "Add variables",
                availableVariables.toArray(new String[0]));
        if (dialog.isConfirmed()) {
            String input = dialog.getInputExpression();
            if (!listModel.contains(input)) { // 防止重复添加
                if (parseExpression(input)) {
                    listModel.addElement(input);
                } else {
                    JOptionPane.showMessageDialog(this, "Invalid expression", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    private void removeVariable() {
        // Only the first selected row is removed; with no selection the index is -1 and the list
        // is unchanged.
        int selectedIndex = variableList.getSelectedIndex();
        if (selectedIndex != -1) {
            listModel.remove(selectedIndex);
        }
    }

    /**
     * Stops at the first ChartPanel whose chart is this same object; when none matches, the
     * container is left as it was.
     */
    public void removeChart() {
        JPanel chartContainer = LineView.getChartContainer(); // 获取包含图表的容器面板
        for (Component component : chartContainer.getComponents()) {
            if (component instanceof ChartPanel) {
                ChartPanel chartPanel = (ChartPanel) component;
                if (chartPanel.getChart() == chart) { // 检查是否是要删除的图表
                    chartContainer.remove(chartPanel); // 移除ChartPanel
                    // Revalidate and repaint are needed so the remaining charts are laid out again
                    // and the gap is redrawn.
                    chartContainer.revalidate(); // 重新验证容器布局
                    chartContainer.repaint(); // 重绘容器
                    break;
                }
            }
        }
    }

    private void applySettings() {
        String newTitle = titleField.getText();
        String newXAxisTitle = xAxisField.getText();
        String newYAxisTitle = yAxisField.getText();

        // The titles are checked in order; the first empty one shows an error and returns, leaving
        // the dialog open for correction.
        if (newTitle == null || "".equals(newTitle)) {
            JOptionPane.showMessageDialog(this, "Title cannot be empty", "error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (newXAxisTitle == null || "".equals(newXAxisTitle)) {
            JOptionPane.showMessageDialog(this, "X-axis title cannot be empty", "error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (newYAxisTitle == null || "".equals(newYAxisTitle)) {
            JOptionPane.showMessageDialog(this, "Y-axis title cannot be empty", "error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Copies the model into a plain list so updateChartSettings gets the current entries in
        // display order.
        List<String> newVariables = new ArrayList<>();
        // 获取所有变量以应用更改
        for (int i = 0; i < listModel.getSize(); i++) {
            newVariables.add(listModel.get(i));
        }

        updateChartSettings(newTitle, newXAxisTitle, newYAxisTitle, newVariables);
        dispose();
    }

    private void updateChartSettings(String title, String xAxisTitle, String yAxisTitle, List<String> variables) {

        // New-chart path: a LiveVariable is filled with the settings and the method returns at
        // once, so none of the chart updates below run.
        if (this.chart == null) {
            LiveVariable v = new LiveVariable();
            v.setTitle(title);
            v.setxTitle(xAxisTitle);
            v.setyTitle(yAxisTitle);
            v.setVariables(variables);
            return;
        }

        // 更新图表标题
        TextTitle chartTitle = chart.getTitle();
        chartTitle.setText(title);
        chart.setTitle(chartTitle);

        // 获取图表的绘图区
        XYPlot plot = (XYPlot) chart.getPlot();
        if (plot != null) {
            // 更新X轴标题
            ValueAxis domainAxis = plot.getDomainAxis();
            if (domainAxis != null) {
                domainAxis.setLabel(xAxisTitle);
            }

            // 更新Y轴标题
            ValueAxis rangeAxis = plot.getRangeAxis();
            if (rangeAxis != null) {
                rangeAxis.setLabel(yAxisTitle);
            }
        }

        // 更新变量
        TimeSeriesCollection dataset = (TimeSeriesCollection) plot.getDataset();
        if (dataset != null) {
            // 清除现有的变量并更新为新的
            HashMap<String, TimeSeries> map = LineView.getMap();
            dataset.removeAllSeries(); // 移除所有旧的变量
            for (String var : variables) {
                TimeSeries series;
                // 检查变量是否已存在，如果存在则复用，否则创建新的
                if (map.containsKey(var)) {
                    series = map.get(var);
                } else {
                    series = new TimeSeries(var);
                    map.put(var, series);
                }
                dataset.addSeries(series); // 添加变量到数据集
                System.out.println("Adding variable: " + var); // 用于调试
            }
        }

        // 请求对图表进行重新绘制以应用所有的更改
        chart.fireChartChanged();
    }

    // 检查表达式是否包含至少一个可用变量
    private boolean parseExpression(String expression) {
        for (String var : availableVariables) {
            if (expression.contains(var)) {
                return true; // 表达式包含至少一个可用变量
            }
        }
        return false;
    }
}
