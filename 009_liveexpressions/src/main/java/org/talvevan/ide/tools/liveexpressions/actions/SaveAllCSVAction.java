/*
 * Exports every recorded live-watch result to a CSV file the user picks. run proceeds only when
 * the view's first selected element is an Expression; it then suggests a file name from the
 * current project and opens a save dialog. saveTableToCSV walks the shared result map from
 * LiveDate and writes one row per result that has an expression. formatDuration turns millisecond
 * timestamps into seconds relative to the first written row.
 */
package org.talvevan.ide.tools.liveexpressions.actions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.tools.liveexpressions.Common;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;
import org.talvevan.ide.tools.liveexpressions.PeriodicMapToFileWriter;
import org.talvevan.ide.tools.liveexpressions.ResultData;
import org.talvevan.ide.tools.liveexpressions.livewatch.LiveDate;
import org.talvevan.ide.tools.logging.Logging;

public class SaveAllCSVAction extends Action
{

	Image image_icon;

	private LiveExpressionsView view;

	public SaveAllCSVAction(LiveExpressionsView view)
	{
		image_icon = ImageDescriptor
				.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry("icons/download.png")).createImage();
		setText("Save All as CSV");
		setToolTipText("Save all results of live watch as a CSV file");
		setDisabledImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		setImageDescriptor(ImageDescriptor.createFromImageData(image_icon.getImageData()));
		image_icon.dispose();
		this.view = view;
	}

	@Override
	public void run()
	{
		// A selected Expression is required even though every result is exported; with no
		// selection or a non-Expression element the action does nothing.
		ITreeSelection selection = view.getSelection();
		if (selection != null)
		{
			Object element = selection.getFirstElement();
			if (element instanceof Expression)
			{
				Expression selectedExpr = (Expression) element;

				// Retrieve the parentShell of the current windows :
				Shell parentShell = null;
				IWorkbenchWindow workwindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (workwindow != null)
					parentShell = workwindow.getShell();

				// Retrieve the current selected project
				IProject project = Common.getCurrentProject();
				// The suggested name gets the project name and an underscore in front when a
				// project is current, otherwise it stays live_watch_data.csv.
				String file_name = "live_watch_data.csv"; //$NON-NLS-1$
				if (project != null)
				{
					file_name = project.getName() + "_" + file_name; //$NON-NLS-1$
				}

				FileDialog filedlg = new FileDialog(parentShell, SWT.SAVE);
				filedlg.setText("Save all results of live watch as a CSV file"); //$NON-NLS-1$
				filedlg.setFilterExtensions(new String[]
				{ "*.csv" }); //$NON-NLS-1$

				// Create a suggested file name :
				filedlg.setFileName(file_name);

				// let's the user select :
				String selected = filedlg.open();
				// A null result means the dialog was cancelled, so nothing is written.
				if (selected == null)
					return;

				try
				{
					saveTableToCSV(selectedExpr, selected);
				}
				catch (IOException e)
				{
					Logging.logError("Exception occurred", e, ""); //$NON-NLS-1$
				}
			}
		}

	}

	public static void saveTableToCSV(Expression selectedExpr, String csvpath) throws IOException
	{

		// FileWriter for writing to the file
		File file = new File(csvpath);
		FileWriter fileWriter = null;
		try
		{
			fileWriter = new FileWriter(file);
		}
		catch (IOException e)
		{
			Logging.logError("Exception occurred", e, "");
			throw e;
		}

		BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

		// Write headers
		String[] headers =
		{ "requestId", "Expression", "Value", "Hexdata", "Address", "Time (s)" };
		try
		{
			bufferedWriter.write(String.join(",", headers) + "\n");
		}
		catch (IOException e)
		{
			Logging.logError("Exception occurred", e, "");
		}

		Map<Integer, ResultData> resultMap = LiveDate.getResultMap();

		// Zero marks the baseline as unset; the first row's end time then becomes the zero point
		// for all later Time (s) values.
		long starttime = 0;
		try
		{
		// Rows appear in the iteration order of the map returned by getResultMap, and results with
		// a null value or a null expression are skipped.
		for (Map.Entry<Integer, ResultData> entry : resultMap.entrySet())
		{

			ResultData data = entry.getValue();
			if (data != null)
			{

				if (data.getExpr() != null)
				{

					Expression expr = data.getExpr();

					String requestId = String.valueOf(data.getRequestId());
					String expression = Common.getFullExpressionPath(expr);
					String value = data.getValue();
					// The hex data and the elapsed time are each written with a leading space.
					String hexdata = " " + data.getHexdata();
					String address = expr.getAddress();
					String endtime = "";
					long endTime = data.getEndTime();
					if (starttime <= 0)
					{
						starttime = endTime;
					}
					// A negative end time leaves the Time (s) column empty. Example: baseline 5000
					// and end time 6250 give " 01.250".
					if (endTime >= 0)
					{
						endtime = " " + formatDuration(starttime, endTime);
					}

					// Write each row to the CSV file
					bufferedWriter.write(String.join(",", PeriodicMapToFileWriter.csvField(requestId), PeriodicMapToFileWriter.csvField(expression), PeriodicMapToFileWriter.csvField(value), PeriodicMapToFileWriter.csvField(hexdata), PeriodicMapToFileWriter.csvField(address), PeriodicMapToFileWriter.csvField(endtime)));
					bufferedWriter.newLine(); // Move to the next line
				}
			}
		}
		}
		finally
		{
		// Close resources
		try
		{
			bufferedWriter.close();
			fileWriter.close();
		}
		catch (IOException e)
		{
			Logging.logError("Exception occurred", e, "");
		}
		}
	}

	/**
	 * Splits the millisecond difference into whole seconds and leftover milliseconds and pads the
	 * seconds to at least two digits: 1250 ms gives 01.250, 65000 ms gives 65.000.
	 */
	public static String formatDuration(long startTime, long endTime)
	{
		Duration duration = Duration.ofMillis(endTime - startTime);

		long seconds = duration.getSeconds();
		int nanoAdjustment = duration.getNano();

		// 将秒和纳秒转换为 "秒.毫秒" 的形式
		long secs = seconds;
		int millis = nanoAdjustment / 1_000_000; // 纳秒转毫秒

		return String.format("%02d.%03d", secs, millis); // 格式化输出
	}
}
