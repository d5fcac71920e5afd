/*
 * Plots live expression values as time-series lines in a Swing chart inside an AWT frame.
 * createLiveVariables must run first: it builds the chart, axes and panel that every other method
 * uses. A DataFetcher then polls a shared queue of ready request ids on a background scheduler and
 * looks each id up in the shared result map. It appends numeric values to a TimeSeries keyed by
 * expression path, shifting result end times onto a chart clock that starts at starttime. The
 * chart, axes, dataset, series map and time bookkeeping are static, so all instances share them
 * and each createLiveVariables call replaces them, the DataFetcher too.
 */
package org.talvevan.ide.tools.liveexpressions.livewatch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.embedcdt.core.EclipseUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.talvevan.ide.tools.liveexpressions.Common;
import org.talvevan.ide.tools.liveexpressions.LiveExpressions;
import org.talvevan.ide.tools.liveexpressions.ResultData;
import org.talvevan.ide.tools.logging.Logging;

public class LineView {

	private Frame frame;
	/**
	 * Holds only the series currently drawn; map keeps every series created so far.
	 */
	private static TimeSeriesCollection dataset;
	private static JFreeChart chart;
	private static ChartPanel chartPanel;
	/**
	 * Chart-clock bookkeeping: starttime is the origin, difftime is the offset from result end
	 * time to chart time (fixed by the first sample after a reset, 0 meaning unset), cleartime is
	 * the chart time of the last Clear Screen (0 if never), and currenttime is the chart time of
	 * the newest sample.
	 */
	private static long starttime = 0;
	private static long difftime = 0;
	private static long cleartime = 0;
	private static long currenttime = 0;
	private static JPanel chartContainer;
	private static double showNodeTime = 2000; // Axis span (ms) below which data points are drawn
	/**
	 * Also the width of the sliding window in setRange, and the x-axis cap while no series is
	 * shown.
	 */
	private static int initShowTime = 1000 * 30;// Initial display time width, unit milliseconds use sampling period*points = time span
	private static DateAxis xAxis;
	private static NumberAxis yAxis;

	private static DataFetcher dataFetcher;
	private LiveExpressions expression;
	/**
	 * Keyed by full expression path. A series stays here after it leaves the dataset, so adding
	 * the name back restores its earlier points.
	 */
	private static HashMap<String, TimeSeries> map = new HashMap<String, TimeSeries>();
	/**
	 * Icons are loaded once, when the class loads, from the plugin bundle.
	 */
	private static Icon iconSuspend = new ImageIcon(Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry("icons/suspend_co.png"));
	private static Icon iconContinue = new ImageIcon(Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry("icons/resume_co.png"));
	private static Icon iconClear = new ImageIcon(Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry("icons/clear_results.gif"));
	private static Icon iconPreview = new ImageIcon(Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry("icons/show_all.gif"));
	private static Icon iconSave = new ImageIcon(Platform.getBundle("org.talvevan.ide.tools.liveexpressions").getEntry("icons/save.png"));

	/**
	 * @return the map
	 */
	public static HashMap<String, TimeSeries> getMap() {
		return map;
	}

	public static JPanel getChartContainer() {
		return chartContainer;
	}

	/**
	 * Sets starttime before calling addVariableView, because the chart's initial x range is read
	 * from it. Returns this so construction can be chained.
	 */
	public LineView createLiveVariables(Frame frame, LiveExpressions expression) {
		this.frame = frame;
		this.expression = expression;
		dataFetcher = new DataFetcher();
		this.frame.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
                // Keeps the point-marker threshold in step with the frame width.
                setShowNodeTime();
            }
		});
		// Set start time starttime
		starttime = Common.getTodayMidnightMillis();
		// 创建一个 JPanel 容器来包装 ChartPanel
		chartContainer = new JPanel();
		chartContainer.setLayout(new BoxLayout(chartContainer, BoxLayout.Y_AXIS));
		addVariableView();
		this.frame.add(chartContainer, BorderLayout.CENTER);
		this.frame.validate();
		return this;
	}

	public Frame getFrame() {
		return frame;
	}

	public LiveExpressions getLiveExpressions() {
		return expression;
	}


	public static DataFetcher getDataFetcher() {
		return dataFetcher;
	}

	/**
	 * Estimates the span that fits about one point per 30 pixels: interval 100 ms gives
	 * samplesPerSecond 10, width 900 gives pointSlots 30, so showNodeTime = 30 / 10 * 1000 = 3000
	 * ms. Both divisions on the right are integer divisions before widening.
	 */
	public void setShowNodeTime() {
		double samplesPerSecond = 1000 / getLiveExpressions().getLiveWatchSpeed();
		double pointSlots = getFrame().getSize().width / 30;
		showNodeTime = (pointSlots / samplesPerSecond) * 1000;
	}

	public void setFetchInterval(int intervalInMillis) {
		getDataFetcher().setFetchInterval(intervalInMillis);
	}

	/**
	 * showtime is a number of samples: 300 samples at a 100 ms interval gives a 30000 ms window.
	 */
	public void setShowTime(int showtime) {
//		初始显示时间宽度
		initShowTime = showtime * getLiveExpressions().getLiveWatchSpeed();
	}


	/**
	 * Enabling the mouse wheel lets the user zoom the frozen chart; resumeUpdates turns it off
	 * again.
	 */
	private void pauseUpdates() {
		if (dataFetcher != null) {
			dataFetcher.pauseFetching();
		}
		chartPanel.setMouseWheelEnabled(true);
	}

	/**
	 * Unlike pauseUpdates, this drops every series from the chart and the map, and resets the time
	 * mapping so the next sample starts again at starttime.
	 */
	public void shutdown() {
		if (dataFetcher != null) {
			dataFetcher.pauseFetching();
		}
		chartPanel.setMouseWheelEnabled(false);
		dataset.removeAllSeries();// 一次性清除所有系列
		map.clear();
		currenttime = 0;
		difftime = 0;
		cleartime = 0;
	}

	public void start() {
		if (dataFetcher != null) {
			dataFetcher.resumeFetching();
		}
	}


	public void saveaspng() {
		if (dataFetcher != null) {
			dataFetcher.pauseFetching();
		}

		chartPanel.setMouseWheelEnabled(true);
		// Shows everything since the last clear, or since the origin if the chart was never
		// cleared.
		long stime = cleartime == 0 ? starttime : cleartime;
		if (currenttime > stime) {
			xAxis.setRange(stime, currenttime);
		}
		yAxis.setAutoRange(true);
		if (EclipseUtils.isWindows()) {
			FileDialog fileDialog = new FileDialog((Frame) null, "Save Chart", FileDialog.SAVE);
			String pngname = "livewatch.png";
			IProject project = Common.getCurrentProject();
			if (project != null) {
				pngname = project.getName()+"-"+ pngname;
			}
			// 设置对话框中的默认文件名
			fileDialog.setFile(pngname);
			fileDialog.setVisible(true);
			String filename = fileDialog.getFile();
			String directory = fileDialog.getDirectory();
			if (filename != null && directory != null) {
				File png = new File(directory, filename);
				try {
					Dimension size = chartPanel.getPreferredSize(); // 获取图表的首选大小
					// The image is four times as wide as the panel's preferred height and as tall
					// as that height.
					ChartUtils.saveChartAsPNG(png, chart, (int) size.getHeight() * 4, (int) size.getHeight());
				} catch (IOException e) {
					Logging.logError("Exception occurred", e, "");
				}
			}
		} else {
			try {
				chartPanel.doSaveAs();
			} catch (IOException e) {
				Logging.logError("Exception occurred", e, "");
			}
		}
		// Fetching resumes after the save even if it was paused beforehand.
		if (dataFetcher != null) {
			dataFetcher.resumeFetching();
		}
		chartPanel.setMouseWheelEnabled(false);
	}


	private void resumeUpdates() {
		if (dataFetcher != null) {
			dataFetcher.resumeFetching();
		}
		chartPanel.setMouseWheelEnabled(false);
	}

	private void previewLine() {
		if (dataFetcher != null) {
			dataFetcher.pauseFetching();
		}
		chartPanel.setMouseWheelEnabled(true);
		long stime = cleartime == 0 ? starttime : cleartime;
		if (currenttime > stime) {
			xAxis.setRange(stime, currenttime);
		}
		yAxis.setAutoRange(true);
	}

	/**
	 * Empties the points but keeps the series in the dataset and the map. The clear point is
	 * recorded for Preview All and Save. difftime is untouched, so the chart clock keeps running.
	 */
	private static void clearLine() {
		// 在EDT中清空数据
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < dataset.getSeriesCount(); i++) {
				// 获取指定索引的TimeSeries
				TimeSeries series = dataset.getSeries(i);
				// 清空数据点
				series.clear();
			}
		});
		cleartime = currenttime;
	}

	/**
	 * Removes the first series whose key equals seriesName; nothing is removed if none matches.
	 */
	public static void removeSeriesFromChart(String seriesName, JFreeChart chart) {
		TimeSeriesCollection dataset = (TimeSeriesCollection) chart.getXYPlot().getDataset();
		// 查找系列的索引
		int seriesIndex = -1;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			if (dataset.getSeries(i).getKey().equals(seriesName)) {
				seriesIndex = i;
				break;
			}
		}
		if (seriesIndex != -1) {
			dataset.removeSeries(dataset.getSeries(seriesIndex));
		}
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setDataset(dataset);
	}

	/**
	 * Re-adds a previously created series with its stored points; unknown names are ignored.
	 */
	public static void addSeriesFromChart(String seriesName, JFreeChart chart) {
		if (map.containsKey(seriesName)) {
			TimeSeriesCollection dataset = (TimeSeriesCollection) chart.getXYPlot().getDataset();
			dataset.addSeries(map.get(seriesName));
		}
	}

	/**
	 * Once more than initShowTime of chart time has passed, the view slides to show only the
	 * latest window. With initShowTime 30000 and 45000 ms elapsed, the range becomes [currenttime
	 * - 30000, currenttime].
	 */
	private static void setRange() {
		if (chart == null) {
			return;
		}
		if ((currenttime - starttime) > initShowTime) {
			try {
				xAxis.setRange(currenttime - initShowTime, currenttime);
			} catch (Exception e) {
				Logging.logError("Exception occurred", e, "");
			}
		} else {
			xAxis.setAutoRange(true);
		}
	}

	/**
	 * Builds a new dataset, chart, axes, tooltip, axis listener and panel, and adds the panel to
	 * chartContainer, which must already exist.
	 */
	public void addVariableView() {
		String title = "Live Plot"; // 图表标题
		String xTitle = "Time(H:M:S.MS)"; // X轴标签
		String yTitle = "Value"; // Y轴标签
		dataset = new TimeSeriesCollection();
		chart = ChartFactory.createTimeSeriesChart(title, xTitle, yTitle, dataset, true, true, false);

		chart.getLegend().setFrame(BlockBorder.NONE);
		chart.getLegend().setPosition(RectangleEdge.RIGHT);
		XYPlot plot = (XYPlot) chart.getPlot();
		xAxis = (DateAxis) plot.getDomainAxis();
		xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
		xAxis.setTimeZone(TimeZone.getDefault());
		//初始显示时间宽度
		try {
			// Starts with an empty window of initShowTime beginning at the origin.
			xAxis.setRange(starttime, starttime + initShowTime);
		} catch (Exception e) {
			Logging.logError("Exception occurred", e, "");
		}
		yAxis = (NumberAxis) plot.getRangeAxis();
		yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 12));
		plot.setBackgroundPaint(java.awt.Color.white);
		plot.setDomainGridlinePaint(java.awt.Color.lightGray);

		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
				renderer.setDefaultToolTipGenerator(new XYToolTipGenerator() {
					@Override
					public String generateToolTip(XYDataset dataset, int series, int item) {
						try {
							// Tooltips show elapsed time since the origin: an x of starttime +
							// 3723045 ms reads 01:02:03.045, prefixed by the series key.
							long x = (long) dataset.getX(series, item).doubleValue() - starttime;
							double y = dataset.getY(series, item).doubleValue();
							long hours = x / (1000 * 60 * 60);
							x %= (1000 * 60 * 60);
							long minutes = x / (1000 * 60);
							x %= (1000 * 60);
							long seconds = x / 1000;
							long milliseconds = x % 1000;
							String str = String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, milliseconds) + " : " + y;
							if (dataset.getSeriesKey(series) != null) {
								str = dataset.getSeriesKey(series).toString() + ":(" + str + ")";
							}
							return str;
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}
						return "";
					}
				});

		// Clamps the x range after every change. boundMoved records whether this listener moved an
		// axis bound, so the y axis can be re-fitted. Each bound it sets raises another change
		// event, which finds the bound already in range.
		xAxis.addChangeListener(new AxisChangeListener() {
			@Override
			public void axisChanged(AxisChangeEvent event) {
				try {
					Boolean boundMoved = false;
					if (xAxis.getMinimumDate().getTime() < 0) {
						xAxis.setMinimumDate(new java.util.Date(starttime));
						boundMoved = true;
					}
					if (dataset.getSeriesCount() < 1) {
						// Caps the maximum at initShowTime past starttime.
						if (xAxis.getMaximumDate().getTime() > starttime + initShowTime) {
							xAxis.setMaximumDate(new java.util.Date(starttime + initShowTime));
							boundMoved = true;
						}
						if (boundMoved) {
							yAxis.setAutoRange(true);
						}
						return;//无曲线时不需要处理
					}
					if (starttime == 0) {
						if (boundMoved) {
							yAxis.setAutoRange(true);
						}
						return;
					}
					// 暂停时将X轴上限限制在已有数据范围内
					if (!getDataFetcher().isFetching.get()) {
						if (xAxis.getMaximumDate().getTime() > currenttime && starttime != 0) {
							xAxis.setMaximumDate(new java.util.Date(currenttime));
							boundMoved = true;
						}
						if (boundMoved) {
							yAxis.setAutoRange(true);
						}
						// A zero-length range is widened by one fetch interval so the axis still
						// has a span.
						if (xAxis.getMaximumDate().getTime() == xAxis.getMinimumDate().getTime()) {
							xAxis.setMaximumDate(new java.util.Date(xAxis.getMinimumDate().getTime() + getLiveExpressions().getLiveWatchSpeed()));
							boundMoved = true;
						}
					}
					// Point markers are drawn only when the visible span is short enough for them
					// to stay apart.
					if (xAxis.getRange().getLength() < showNodeTime) {
						renderer.setDefaultShapesVisible(true);
						renderer.setDefaultShapesFilled(true);
					} else {
						renderer.setDefaultShapesVisible(false);
						renderer.setDefaultShapesFilled(false);
					}

				} catch (Exception e) {
					Logging.logError("Exception occurred", e, "");
				}
			}
		});
		// The anonymous subclass replaces the panel's context menu and disables printing.
		chartPanel = new ChartPanel(chart) {
			private static final long serialVersionUID = 1L;

			// 禁用默认的右键菜单
			@Override
			protected JPopupMenu createPopupMenu(boolean properties, boolean save, boolean print, boolean zoom) {
				return null;
			}

			@Override
			public void createChartPrintJob() {
				// 禁用打印
			}

			// 添加自定义的右键菜单
			protected JPopupMenu createPopupMenu(boolean properties, boolean copy, boolean save, boolean print, boolean zoom) {
				// 获取默认的右键菜单
				JPopupMenu popupMenu = super.createPopupMenu(false, false, false, false, false);
				// 创建自定义的菜单项
				JMenuItem pauseItem = new JMenuItem("Suspend");
				pauseItem.setIcon(iconSuspend);
				JMenuItem resumeItem = new JMenuItem("Continue");
				resumeItem.setIcon(iconContinue);
				JMenuItem previewItem = new JMenuItem("Preview All");
				previewItem.setIcon(iconPreview);
				JMenuItem clearItem = new JMenuItem("Clear Screen");
				clearItem.setIcon(iconClear);
				JMenuItem saveaspngItem = new JMenuItem("Save as Image");
				saveaspngItem.setIcon(iconSave);

				// 为菜单项添加动作监听器
				pauseItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						pauseUpdates();
					}
				});
				resumeItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						resumeUpdates();
					}
				});
				previewItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						previewLine();
					}
				});
				clearItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						clearLine();
					}
				});
				saveaspngItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						saveaspng();
					}
				});
				// 将自定义的菜单项添加到菜单中
				popupMenu.add(pauseItem);
				popupMenu.add(resumeItem);
				popupMenu.add(previewItem);
				popupMenu.add(clearItem);
				popupMenu.add(saveaspngItem);
				return popupMenu;
			}
		};

		// Zoom stays off while data is live; pauseFetching turns it on when at least one series is
		// shown.
		chartPanel.setDomainZoomable(false); // 禁用X轴缩放
		chartPanel.setRangeZoomable(false); // 禁用Y轴缩放
		chartPanel.setMouseWheelEnabled(false); // 禁用鼠标滚轮缩放
		// Draws crosshair lines that follow the mouse.
		chartPanel.setHorizontalAxisTrace(true);
		chartPanel.setVerticalAxisTrace(true);
		chartPanel.setDoubleBuffered(true);
		chartContainer.add(chartPanel);
		chartContainer.revalidate();
	}

	/**
	 * Only stops fetching; series and points stay on the chart.
	 */
	public void removeAllVariable() {
		getDataFetcher().pauseFetching();
	}

	/**
	 * Runs on the event thread. It replaces the shown series with exactly the given names, reusing
	 * stored series so their history returns.
	 */
	public static void setVariable(List<String> variables) {
		SwingUtilities.invokeLater(() -> {
			if (dataset.getSeriesCount() > 0) {
				dataset.removeAllSeries();
			}
			for (String name : variables) {
				TimeSeries series = map.computeIfAbsent(name, k -> new TimeSeries(k));
				dataset.addSeries(series);
			}
			if (dataset.getSeriesCount() > 0) {
				// Pausing then resuming forces a new scheduler at the current live watch interval.
				getDataFetcher().pauseFetching();
				getDataFetcher().resumeFetching();
			}
		});
	}

	/**
	 * Adds or removes one series by name. Empty or null names do nothing, and a series is created
	 * in map even when isAdd is false.
	 */
	public static void updateVariable(String name, boolean isAdd) {
		if (name == null || "".equals(name)) {
			return;
		}
		// 如果系列不存在，则添加它
		TimeSeries series = map.computeIfAbsent(name, k -> new TimeSeries(k));
		int num = -1;
		int seriesCount = dataset.getSeriesCount();
		// With duplicate keys the last matching index wins, since the loop does not break.
		for (int i = 0; i < seriesCount; i++) {
			if (name.equals(dataset.getSeries(i).getKey().toString())) {
				num = i;
			}
		}

		if (num == -1 && isAdd) {
			// Adding the first series starts fetching, and removing the last one stops it.
			if (seriesCount == 0) {
				getDataFetcher().resumeFetching();
			}
			dataset.addSeries(series);
		} else if (num != -1 && !isAdd) {
			if (seriesCount == 1) {
				getDataFetcher().pauseFetching();
			}
			dataset.removeSeries(num);
		}
	}

	/**
	 * Pulls finished results on its own single-thread scheduler. isFetching gates starts and
	 * stops, and it is read by the axis listener to detect the paused state.
	 */
	public class DataFetcher {
		private final AtomicBoolean isFetching = new AtomicBoolean(false);
		/**
		 * Pausing shuts the executor down, so every start after a pause creates a new one.
		 */
		private ScheduledExecutorService executor;
		private int fetchIntervalMillis = 100;
		/**
		 * Shared with LiveDate, which fills both. This class only reads results and drains ids.
		 */
		Map<Integer, ResultData> resultMap = LiveDate.getResultMap();
		BlockingQueue<Integer> resultReadyQueue = LiveDate.getResultReadyQueue();

		/**
		 * 设置数据拉取间隔，单位毫秒
		 *
		 * @param intervalInMillis 拉取间隔
		 */
		public void setFetchInterval(int intervalInMillis) {
			// Zero or negative values are rejected with an exception.
			if (intervalInMillis <= 0) {
				throw new IllegalArgumentException("Interval must be positive.");
			}
			this.fetchIntervalMillis = intervalInMillis;
			resetScheduler(); // 更新调度器
		}

		/**
		 * Stops the current scheduler, waiting up to a second, and starts a new one only if
		 * fetching is on.
		 */
		private void resetScheduler() {
			if (executor != null && !executor.isShutdown()) {
				// 立即中止调度器
				executor.shutdownNow();
				try {
					// 等待调度器完全终止
					if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
						// 强制关闭，如果尚未终止
						executor.shutdownNow();
					}
				} catch (InterruptedException e) {
					// 中断时的处理
					Thread.currentThread().interrupt();
				}
			}
			if (isFetching.get()) {
				startFetching();
			}
		}

		public void resumeFetching() {
			// The interval is replaced by the live watch speed on every resume, overriding any
			// value from setFetchInterval.
			fetchIntervalMillis = getLiveExpressions().getLiveWatchSpeed();
			chartPanel.setDomainZoomable(false); // 禁用X轴缩放
			chartPanel.setRangeZoomable(false); // 禁用Y轴缩放
			// Only the caller that flips false to true starts the scheduler, so repeated resumes
			// never stack tasks.
			if (isFetching.compareAndSet(false, true)) {
				startFetching();
			}
		}

		private void startFetching() {
			if (executor == null || executor.isShutdown()) {
				executor = Executors.newSingleThreadScheduledExecutor();
				// The first fetch runs at once, then each run waits the interval after the
				// previous one ends.
				executor.scheduleWithFixedDelay(this::fetchData, 0, fetchIntervalMillis, TimeUnit.MILLISECONDS);
			}
			yAxis.setAutoRange(true);
		}

		/**
		 * Zooming is enabled only when there is something to inspect.
		 */
		public void pauseFetching() {
			if (dataset.getSeriesCount() > 0) {
				chartPanel.setDomainZoomable(true); // 启用X轴缩放
				chartPanel.setRangeZoomable(true); // 启用Y轴缩放
			}
			// 使用CAS确保只有一个线程可以执行暂停操作
			if (isFetching.compareAndSet(true, false) && executor != null && !executor.isShutdown()) {
				// Shutting down cancels the periodic task; a fetch already running may still
				// finish.
				executor.shutdown();
			}
		}

		/**
		 * Runs on the scheduler thread and drains every ready id in one pass on the event thread.
		 */
		private void fetchData() {
			if (!isFetching.get()) {
				return; // 如果不再拉取数据，则不执行任何操作
			}
			if (resultReadyQueue.isEmpty()) {
				return;
			}
			// Change events are held until the whole batch is added, so the chart updates once per
			// pass.
			try {
				SwingUtilities.invokeAndWait(() -> {
			dataset.setNotify(false);
			while (!resultReadyQueue.isEmpty()) {
				Integer requestId = resultReadyQueue.poll();
				// Null or non-positive ids, ids without a stored result, and values that are not
				// numbers are skipped silently.
				if (requestId == null || requestId <= 0) {
					continue;
				}
				ResultData data = resultMap.get(requestId);
				if (data == null) {
					continue;
				}
				String exprPath = data.getExpr() != null ? Common.getFullExpressionPath(data.getExpr()) : null;
				String valueStr = data.getValue();
				if (exprPath == null || valueStr == null || !canParseDoubleTryCatch(valueStr)) {
					continue;
				}

				TimeSeries series = map.computeIfAbsent(exprPath,k -> new TimeSeries(k));
				double val = Double.parseDouble(valueStr);
				// The first sample after a reset sets the offset so it lands on the origin: an end
				// time E gives difftime E - starttime, so E maps to starttime and E + 100 maps to
				// starttime + 100.
				if (difftime == 0) {
					difftime = data.getEndTime() - starttime;
				}
				// 将结果的结束时间换算到图表时间轴上
				currenttime = data.getEndTime() - difftime;
				// A second value at the same millisecond replaces the first.
				series.addOrUpdate(new FixedMillisecond(currenttime), val);
			}
			dataset.setNotify(true);
			if (dataset.getSeriesCount() > 0) {
				setRange();
			}
				});
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				Logging.logError("Exception occurred", e, "");
			}
		}

		public boolean canParseDoubleTryCatch(String value) {
	        try {
	            Double.parseDouble(value);
	            return true;
	        } catch (NumberFormatException e) {
	            return false;
	        }
	    }

		// 不再需要的时候调用此方法来释放资源
		public void shutdown() {
			chartPanel.setDomainZoomable(false); // 禁用X轴缩放
			chartPanel.setRangeZoomable(false); // 禁用Y轴缩放
			isFetching.set(false);
			if (executor != null && !executor.isShutdown()) {
				executor.shutdownNow();
			}
		}
	}

	/**
	 * Empties every stored series, including ones not shown, and resets the time mapping so the
	 * next sample starts at the origin. Fetching then resumes whether or not it was running
	 * before.
	 */
	public static void clearData() {
		getDataFetcher().pauseFetching();
		for (TimeSeries series : map.values()) {
			series.clear();
		}
		currenttime = 0;
		difftime = 0;
		cleartime = 0;
		getDataFetcher().resumeFetching();
	}
}
