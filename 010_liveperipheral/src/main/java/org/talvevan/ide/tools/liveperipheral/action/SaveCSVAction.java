/*
 * Exports the recorded value history of the selected register to a CSV file the user picks. run
 * accepts only Register nodes, proposes a file name built from the project and register names, and
 * opens a save dialog. saveRegisterHistoryToCSV then scans LiveDate's shared result map and writes
 * one row per matching entry, timing each row relative to the first matched one. Write failures
 * are logged, not shown to the user.
 */
package org.talvevan.ide.tools.liveperipheral.action;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.liveperipheral.model.Register;
import org.talvevan.ide.tools.liveperipheral.model.TreeNode;
import org.talvevan.ide.tools.liveperipheral.view.LiveDate;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralTabInfo;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralView;
import org.talvevan.ide.tools.liveperipheral.view.ResultData;
import org.talvevan.ide.tools.logging.Logging;

public class SaveCSVAction extends Action {

	private LivePeripheralView view;
	private Image image_icon;

	public SaveCSVAction(final LivePeripheralView view) {
		super("Save as CSV");
		this.view = view;

		// A missing bundle or icon only logs a warning; the action then shows text alone and
		// image_icon stays null.
		try {
			URL iconUrl = Platform.getBundle("org.talvevan.ide.tools.liveperipheral").getEntry("icons/download.png");
			image_icon = ImageDescriptor.createFromURL(iconUrl).createImage();
			setImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
			image_icon.dispose();
		} catch (Exception e) {
			Logging.logWarning("Download icon not found, using text only", e,
					"org.talvevan.ide.tools.liveperipheral");
		}

		setToolTipText("Save the selected register's value as a CSV file");
	}

	@Override
	public void run() {
		TreeNode selectedNode = null;

		LivePeripheralTabInfo tabInfo = view.getRegisterTabs().getTabInfo(null);
		if (tabInfo != null) {
			selectedNode = tabInfo.getViewer().getActiveNode();

			// Nothing is exported without a selection, and a node that is not a Register ends the
			// action silently.
			if (selectedNode == null) {
				return;
			}

			Register selectedRegister;

			if (selectedNode instanceof Register)
				selectedRegister = (Register) selectedNode;
			else
				return;

			IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			Shell parentShell = null;
			// With no active workbench window, the file dialog gets a null parent shell.
			if (workbenchWindow != null) {
				parentShell = workbenchWindow.getShell();
			}

			IProject project = view.getProjectState().getProject();

			String defaultFileName;
			// For a project named demo and a register named CTRL, the proposed name is
			// demo_CTRL_register.csv.
			if (project != null) {
				defaultFileName = project.getName() + "_" + selectedRegister.getName() + "_register.csv";
			} else {
				defaultFileName = "register_data.csv";
			}

			FileDialog fileDialog = new FileDialog(parentShell, SWT.SAVE);
			fileDialog.setText("Save register " + selectedRegister.getName() + " as CSV");
			fileDialog.setFilterExtensions(new String[] { "*.csv" });
			fileDialog.setFileName(defaultFileName);

			// open returns null when the user cancels, so no file is written.
			String selectedPath = fileDialog.open();

			if (selectedPath != null && !selectedPath.isEmpty()) {
				try {
					// 保存寄存器历史记录到CSV文件
					saveRegisterHistoryToCSV(selectedRegister, selectedPath);
				} catch (IOException e) {
					Logging.logError("Failed to save CSV file: " + selectedPath, e,
							"org.talvevan.ide.tools.liveperipheral");
				}
			}
		}
	}

	/**
	 * 保存寄存器的历史数据到CSV文件
	 * 
	 * @param register 要保存数据的寄存器
	 * @param csvPath  CSV文件保存路径
	 * @throws IOException 文件操作异常
	 */
	private void saveRegisterHistoryToCSV(Register register, String csvPath) throws IOException {
		File file = new File(csvPath);
		// try-with-resources closes the writer even if a write fails; the IOException then reaches
		// run, which logs it.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			// 写入CSV标题行
			String[] headers = { "requestId", "Register Name", "Address", "Value", "Hexdata", "Time (s)" };
			writer.write(String.join(",", headers));
			writer.newLine();

			// 遍历resultMap，查找并保存与该寄存器相关的所有数据
			Map<Integer, ResultData> resultMap = LiveDate.getResultMap();
			// Rows follow the map's iteration order; entries with no data or no register are
			// skipped.
			long startTime = 0;
			for (Map.Entry<Integer, ResultData> entry : resultMap.entrySet()) {
				ResultData data = entry.getValue();
				if (data != null && data.getExpr() != null) {
					Register expr = data.getExpr();

					// 检查当前记录是否与要保存的寄存器匹配
					// 匹配条件：名称和地址都相同（如果地址不为null）
					// 或者直接用 equals 比较
					boolean isMatch = expr.equals(register) || (expr.getName() != null
							&& expr.getName().equals(register.getName()) && expr.getAddress() != null
							&& expr.getAddress().equals(register.getAddress()));
							
					if (isMatch) {
						// 准备每行的数据
						String requestId = String.valueOf(data.getRequestId());
						String registerName = escapeCsvField(expr.getName());
						String address = (expr.getAddress() != null) ? expr.getAddress().hexString() : "N/A";
						String value = (data.getValue() != null) ? data.getValue() : "N/A";
						// Hex data and the time get a leading space, and missing values are
						// written as N/A.
						String hexdata = (data.getHexdata() != null) ? " " + data.getHexdata() : "N/A";
						long endTime = data.getEndTime();
						String timeStr = "";

						// The first matched row with a positive end time sets the base, so its
						// time is 00.000. While the base is not positive, each row resets it to
						// its own end time.
						if (startTime <= 0)
							startTime = endTime;					
						// A negative end time leaves the time column empty.
						if (endTime >= 0) {
							timeStr = " " + formatDuration(startTime, endTime);
						}
						// 写入CSV行
						String[] rowData = { requestId, registerName, address, value, hexdata, timeStr };
						writer.write(String.join(",", rowData));
						writer.newLine();
					}
				}
			}

			writer.flush();
		}
		Logging.logInfo("Register CSV saved to: " + csvPath, "org.talvevan.ide.tools.liveperipheral");
	}

	/**
	 * 转义CSV字段中的特殊字符
	 * 
	 * @param field 需要转义的字段
	 * @return 转义后的字段
	 */
	private String escapeCsvField(String field) {
		// A null value becomes an empty field.
		if (field == null) {
			return "";
		}
		// 如果字段包含逗号、引号或换行符，则需要用引号包围并转义内部的引号
		if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
			field = field.replace("\"", "\"\""); // 将单个引号替换为两个引号
			return "\"" + field + "\"";
		}
		return field;
	}

	private static String formatDuration(long startTime, long endTime) {
		// The milliseconds are split into whole seconds and a remainder: 61250 ms gives "61.250",
		// and 5040 ms gives "05.040" because of the two-digit padding.
		long durationMillis = endTime - startTime;
		long seconds = durationMillis / 1000;
		long millis = durationMillis % 1000;
		return String.format("%02d.%03d", seconds, millis);
	}

	/**
	 * 释放资源
	 */
	public void dispose() {
		// The constructor already released the image, so this does nothing more; the image is
		// null when loading failed.
		if (image_icon != null) {
			image_icon.dispose();
		}
	}
}
