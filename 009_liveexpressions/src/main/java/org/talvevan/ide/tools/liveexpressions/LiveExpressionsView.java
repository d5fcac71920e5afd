/*
 * Shows a debugger "live watch" table of expressions in an Eclipse view, with a live plot panel
 * underneath in an embedded AWT frame. The tree's cells are drawn and edited by the two inner
 * classes, which read the shared LiveExpressions model and the current ViewState. Debug-session
 * callbacks (suspend, resume, exit, new context) bind the GDB live-data service and an optional
 * Telnet connection to the model and move the view between NO_DEBUG, DEBUG and DEBUG_LIVE. Several
 * flags are static, so they are shared by every instance of the view: launch configuration,
 * non-stop mode, live-watch availability, the CSV writer and the start flag. Drops, typed edits
 * and model callbacks all end in a table refresh on the UI thread.
 */
package org.talvevan.ide.tools.liveexpressions;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.mi.service.command.output.MIFrame;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.talvevan.ide.tools.liveexpressions.actions.NumberFormatMenu;
import org.talvevan.ide.tools.liveexpressions.actions.RemoveAction;
import org.talvevan.ide.tools.liveexpressions.actions.RemoveAllAction;
import org.talvevan.ide.tools.liveexpressions.actions.SaveAllCSVAction;
import org.talvevan.ide.tools.liveexpressions.actions.SaveCSVAction;
import org.talvevan.ide.tools.liveexpressions.actions.SettingLiveWatchAction;
import org.talvevan.ide.tools.liveexpressions.actions.ShowPlotAction;
import org.talvevan.ide.tools.liveexpressions.actions.StartWatchAction;
import org.talvevan.ide.tools.liveexpressions.actions.ViewPlotAction;
import org.talvevan.ide.tools.liveexpressions.actions.WatchAction;
import org.talvevan.ide.tools.liveexpressions.livewatch.LineView;
import org.talvevan.ide.tools.liveservice.debug.launch.livedata.IGDBLiveDataService;
import org.talvevan.ide.tools.liveservice.debug.ui.views.AbstractDebugView;
import org.talvevan.ide.tools.liveservice.debug.utils.MISymbolInfoVariablesInfo;
import org.talvevan.ide.tools.liveservice.telnet.Telnet;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Listens to its own LiveExpressions model through ILiveExpressionsListener, so every model change
 * comes back through expressionUpdate.
 */
public class LiveExpressionsView extends AbstractDebugView implements ILiveExpressionsListener {
	private Tree tree;
	/**
	 * Static, so getSashForm returns the sash of the most recently created view, not of a
	 * particular instance.
	 */
	static SashForm sashForm;
	private TreeViewer fTreeView;
	private Composite inputComposite;
	private Frame frame;

	private TreeColumn typeColumn, valueColumn, addressColumn, sizeColumn,
			exprColumn, plotColumn;
	private TreeViewerColumn exprViewerColumn, plotViewerColumn;
	private TreeColumn locationColumn;
	private TreeViewerColumn locationViewerColumn;

	private RemoveAction					removeAction;
	private RemoveAllAction					removeAllAction;
	private WatchAction						watchAction;
	private ViewPlotAction					viewPlotAction;
	private SaveCSVAction					saveCSVAction;
	private StartWatchAction				startWatchAction;
	private SaveAllCSVAction				saveAllCSVAction;
	private ShowPlotAction					showPlotAction;
	private SettingLiveWatchAction			settingLiveWatchAction;
	private NumberFormatMenu				numberFormatMenu;

	/**
	 * The single model behind the tree, the plot panel and the actions; it is created in the
	 * constructor and disposed in dispose.
	 */
	private LiveExpressions fExpressions;

	/**
	 * Starts as NO_DEBUG in createPartControl. The debug callbacks change it, and the label
	 * provider reads it to choose between real values, the not-in-context message and the
	 * feature-not-available message.
	 */
	private ViewState viewState; // DEBUG_LIVE, DEBUG, NO_DEBUG
	/**
	 * Static cache of the launch's project attribute; when it changes, getDebugConfiguration
	 * fetches the CPU information again.
	 */
	private static String projectName;

	private enum ColumnId {
		COLUMN_EXPRESSION, COLUMN_TYPE, COLUMN_VALUE, COLUMN_ADDRESS, COLUMN_SIZE, COLUMN_LIVEWATCH, COLUMN_LOCATION
	};

	public static SashForm getSashForm() {
		return sashForm;
	}

	/**
	 * Marks that a debug session has started the CSV writer. handleDebugContext sets it once per
	 * session, and handleExited and restLiveWatchtData clear it.
	 */
	private static boolean isstart = false;
	/**
	 * False when the launch type does not support live watch. It then turns every cell red and
	 * replaces the placeholder text with the OnlyOpenOCD message.
	 */
	private static boolean livewatchcanbeuse = true;
	/**
	 * Copied from the launch configuration in getDebugConfiguration; it controls whether
	 * expressions can be typed in and whether the global symbol list is loaded.
	 */
	private static boolean isNonStop = false;
	private static ILaunchConfiguration launchConfiguration = null;
	/**
	 * Created anew each time handleDebugContext starts a session and stopped in
	 * restLiveWatchtData, which runs on exit and on dispose.
	 */
	private static PeriodicMapToFileWriter writercsv = null;
	private GlobalActionListener globalActionExecutionListener;
	private ICommandService commandService;

	/**
	 * Static colours created with a null device, so they are shared by all view instances rather
	 * than owned by one tree.
	 */
	private static Color redcolor = new Color(null, new RGB(255, 0, 0));
	private static Color disabledGray = new Color(null, new RGB(170, 170, 170));

	LineView lineView = null;

	/**
	 * The debug UI's changed-value preference colour; getBackground uses it to highlight the value
	 * cell of an expression that is not pristine.
	 */
	private static Color changedValueColor = DebugUIPlugin.getPreferenceColor("org.eclipse.debug.ui.PREF_CHANGED_VALUE_BACKGROUND");
	/**
	 * Icons are loaded from this plug-in's bundle once, when the class is loaded, and are shared
	 * by every instance.
	 */
	private static Image arraypartition_obj = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions")
			.getEntry("icons/arraypartition_obj.gif")).createImage();
	private static Image var_aggr = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions")
			.getEntry("icons/var_aggr.gif")).createImage();
	private static Image variable_view = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions")
			.getEntry("icons/variable_view.gif")).createImage();
	private static Image watch_exp = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions")
			.getEntry("icons/watch_exp.gif")).createImage();
	private static Image monitorexpression_tsk = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions")
			.getEntry("icons/monitorexpression_tsk.gif")).createImage();
	private static Image plot = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions")
			.getEntry("icons/plot.png")).createImage();
	private static Image box_checked = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions")
			.getEntry("icons/box_checked.png")).createImage();
	private static Image box_unchecked = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions")
			.getEntry("icons/box_unchecked.png")).createImage();
	private static Image box_stop = ImageDescriptor.createFromURL(Platform.getBundle("org.talvevan.ide.tools.liveexpressions")
			.getEntry("icons/redx.png")).createImage();

	public TreeViewerColumn getExprViewerColumn() {
		return exprViewerColumn;
	}

	public LineView getLineView() {
		return lineView;
	}

	/**
	 * One instance per editable column; columnId decides what each callback reads or writes for an
	 * Expression row.
	 */
	private class ViewerEditingSupport extends EditingSupport {
		private ColumnId columnId;
		private TextCellEditor editor;
		/**
		 * Value captured by getValue when the editor opens, so setValue can skip an assignment
		 * when the text was not changed.
		 */
		private Object fEditorOriginalValue;

		public ViewerEditingSupport(TreeViewer viewer, ColumnId columnId) {
			super(viewer);
			this.columnId = columnId;
			this.editor = new TextCellEditor(viewer.getTree());
		}

		protected CellEditor getCellEditor(Object element) {
			return this.editor;
		}

		/**
		 * Besides answering whether a cell may be edited, this method can show warnings and, for
		 * the live-watch column, toggles the row as a side effect.
		 */
		protected boolean canEdit(Object element) {
			boolean ret = false;
			if (element instanceof Expression) {
				Expression expr = (Expression) element;
				switch (columnId) {
				case COLUMN_EXPRESSION:
					// Only top-level rows qualify; children of structs or arrays keep ret false.
					if (expr.getParent() == null)
						ret = true;
					// In non-stop mode, typing is allowed unless the launch type cannot use live
					// watch, in which case a warning is shown and editing is refused.
					if (LiveExpressionsView.isNonStop) {
						if (!livewatchcanbeuse) {
							ret = false;
							Display.getDefault().syncExec(() -> {
								IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
								Shell shell = window.getShell();
								MessageDialog.openWarning(shell, "Warning",
										Messages.LiveExpressionsView_Message_OnlyOpenOCD);
							});
						}
					} else {
						// In all-stop mode expression cells are never editable. Clicking the
						// placeholder row, whose expression is null, explains why in a warning.
						if (expr.getExpression() == null) {
							Display.getDefault().syncExec(() -> {
								IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
								Shell shell = window.getShell();
								MessageDialog.openWarning(shell, "Warning",
										Messages.LiveExpressionsView_Message_AddIsNotAllowed);
							});
						}
						return false;
					}
					break;
				case COLUMN_VALUE:
					ret = expr.isEditable();
					break;

				case COLUMN_LIVEWATCH:
					// The live-watch cell acts as a checkbox: the click is handled here and no
					// cell editor ever opens, because ret stays false. Example with a limit of 4:
					// three watched rows plus one more click gives lwNum 4, which is not above 4,
					// so the row is toggled; a fifth click gives 5 and only shows the warning.
					if (expr.getExpression() == null || expr.getNumChildren() != 0 || getViewState() != ViewState.DEBUG_LIVE) {
						break;
					}
					int lwNum = fExpressions.getLiveWatchNum();
					int lwNumLimit = fExpressions.getLiveWatchNumLimit();
					if(expr.isLivewatched()) {
						lwNum--;
					}else {
						lwNum++;
					}
					// Unchecking a watched row always passes, because it only lowers the count.
					if(!expr.isLivewatched() && lwNum > lwNumLimit) {
						
						Display.getDefault().syncExec(() -> {
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							Shell shell = window.getShell();
							MessageDialog.openWarning(shell, "Warning", "Only " + lwNumLimit + " variables are allowed on Live Watch at the same time.");
						});

					}else {
					

						// The counter is stored before the flag flips, so the model's count and
						// the rows stay in step, and refreshTable repaints the checkbox icon.
						fExpressions.setLiveWatchNum(lwNum);
						expr.setLivewatched(!expr.isLivewatched());
						refreshTable();
						
					}

					ret = false;
					
					break;
				}
			}
			return ret;
		}

		protected Object getValue(Object element) {
			Object ret = null;
			if (element instanceof Expression) {
				Expression expr = (Expression) element;
				switch (columnId) {
				case COLUMN_ADDRESS:
					ret = expr.getAddress();
					break;
				case COLUMN_VALUE:
					ret = expr.getValue();
					break;
				case COLUMN_EXPRESSION:
					// The placeholder row has no expression, so the editor opens empty instead of
					// showing null.
					String gdbExpression = expr.getExpression();
					ret = (gdbExpression == null) ? "" : gdbExpression;
					break;
				case COLUMN_LIVEWATCH:
					ret = Boolean.toString(expr.isLivewatched());
					break;
				default:
					ret = null;
				}
			}
			// An empty string stands in for null here, so setValue compares the edited text
			// against an empty string.
			this.fEditorOriginalValue = (ret == null) ? "" : ret;
			return ret;
		}

		protected void setValue(Object element, Object value) {
			if (element instanceof Expression && value instanceof String) {
				Expression expr = (Expression) element;
				switch (this.columnId) {
				case COLUMN_EXPRESSION:
					// Blank input is ignored. Editing an existing row re-evaluates it only when
					// the text changed; typing into the placeholder goes through
					// handleDroppedVariable, which skips duplicates.
					String newExpression = ((String) value).trim();
					if (!newExpression.isEmpty()) {
						if (expr.getExpression() != null) {
							// Expression is being edited
							if (!newExpression.equals(expr.getExpression())) {
								fExpressions.reevaluate(expr, newExpression);
								refreshTable();
							}
						}else {
							//New expression is added
							handleDroppedVariable(newExpression.trim());
						}
					}
					break;
				case COLUMN_VALUE:
					// The value is assigned to the target only when the trimmed text differs from
					// what the editor opened with.
					String newValue = ((String) value).trim();
					if (!newValue.equals(this.fEditorOriginalValue)) {
						fExpressions.assignExpression(expr, newValue);
					}
					break;
				default: // do nothing
				}
			}
		}
	}

	/**
	 * One instance per column; the same expression row is rendered differently depending on
	 * columnId and the view state.
	 */
	private class ViewerLabelProvider extends ColumnLabelProvider {
		private final String EXPR_NOT_IN_CONTEXT_MSG = Messages.ValueColumnLabelProvider_failedToEvaluateExpression;
		private final String FEATURE_NOT_AVAIL_MSG = Messages.ValueColumnLabelProvider_featureNotAvailable;
		private ColumnId columnId;

		public ViewerLabelProvider(ColumnId columnId) {
			this.columnId = columnId;
		}

		public Font getFont(Object element) {
			Font ret = null;
			if (element instanceof Expression) {
				Expression expr = (Expression) element;
				switch (this.columnId) {
				case COLUMN_EXPRESSION:
					if (expr.getExpression() == null) {
						// Italicize non-editable "<add new expression here>"
						// placeholder in the same manner as Eclipse Debug Expressions view
						FontRegistry fontReg = JFaceResources.getFontRegistry();
						ret = fontReg.getItalic(JFaceResources.DEFAULT_FONT);
					}
					break;
				default: // do nothing
				}
			}
			return ret;
		}

		/**
		 * Marks a cell red in DEBUG_LIVE when its expression is not in the current execution
		 * context. ArrayBlock rows are exempt and always count as valid.
		 */
		public Color getForeground(Object element) {
			Color bgColor = null;
			if (element instanceof Expression) {
				Expression expr = (Expression) element;
				String expression = expr.getExpression();
				switch (this.columnId) {
				case COLUMN_EXPRESSION:
					if (expression != null && getViewState() == ViewState.DEBUG_LIVE) {
						if (expr.inContext() || expr instanceof ArrayBlock) {
							// everything ok
						} else {
							bgColor = redcolor;
						}
					}
					break;
				case COLUMN_ADDRESS:
					if (expression != null && getViewState() == ViewState.DEBUG_LIVE) {
						if (expr.inContext() || expr instanceof ArrayBlock) {
							// everything ok
						} else {
							bgColor = redcolor;
						}
					}
					break;
				case COLUMN_VALUE:
					if (expression != null && getViewState() == ViewState.DEBUG_LIVE) {
						if (expr.inContext() || expr instanceof ArrayBlock) {
							// everything ok
						} else {
							bgColor = redcolor;
						}
					}
					break;
				case COLUMN_SIZE:
					if (expression != null && getViewState() == ViewState.DEBUG_LIVE) {
						if (expr.inContext() || expr instanceof ArrayBlock) {
							// everything ok
						} else {
							bgColor = redcolor;
						}
					}
					break;

				default: // do nothing
				}
			}
			// When live watch cannot be used, every column of every row turns red, whatever the
			// checks above decided.
			if(! livewatchcanbeuse) {
				bgColor = redcolor;
			}			
			return bgColor;
		}

		/**
		 * Chooses the expression icon by state: a new-expression icon for the placeholder, a watch
		 * icon outside live debugging, and a variable, aggregate or array-partition icon for rows
		 * in context.
		 */
		public Image getImage(Object element) {
			Image ret = null;
			if (element instanceof Expression) {
				Expression expr = (Expression) element;
				switch (this.columnId) {
				case COLUMN_EXPRESSION:
					if (expr.getExpression() != null) {
						if (getViewState() == ViewState.DEBUG_LIVE) {
							if (expr.inContext() || expr instanceof ArrayBlock) {
								if (expr.isComplex()) {
									if (expr instanceof ArrayBlock) {
										ret = arraypartition_obj;
									} else
										ret = var_aggr;
								} else {
									ret = variable_view;
								}
							} else {
								// DO NOTHING
							}
						} else { // DEBUG or NO_DEBUG
							ret = watch_exp; // WATCH_EXPRESSION icon
						}
					} else { // add new watch expression
						ret = monitorexpression_tsk; // NEW_EXPRESSION icon
					}
					break;
				case COLUMN_VALUE:
					if (expr.getExpression() != null
							&& getViewState() == ViewState.DEBUG_LIVE) {
						if (expr.inContext() || expr instanceof ArrayBlock) {
							// A plot icon appears only on leaf rows, those with no children, that
							// are being live-plotted.
							if (expr.getNumChildren() == 0 && expr.isLiveplot()) {
								ret = plot;
							} else {
								// There are children, do nothing
							}
						}
					}
					break;
				case COLUMN_LIVEWATCH:
					if (expr.getExpression() != null) {
						boolean canwatch = true;
						if (fExpressions.getDataSource().equals("GDB")) {
							canwatch = expr.isCanGDBWatch();
						}
						if (fExpressions.getDataSource().equals("Telnet")) {
							canwatch = expr.isCanTelnetWatch();
						}
						// The checkbox icon appears only on in-context leaf rows during live
						// debugging. Rendering a row that has children, or is out of context,
						// clears its live-watched flag, so such rows drop out of live watch on the
						// next repaint.
						if (getViewState() == ViewState.DEBUG_LIVE) {
							
							if (expr.inContext() || expr instanceof ArrayBlock) {
								if (expr.getNumChildren() == 0 ) {
									if(expr.isLivewatched()) {
										ret = box_checked;
										if (!canwatch) {
											ret = box_stop;
										}
									}else {
										ret = box_unchecked;
										if (!canwatch) {
											ret = box_stop;
										}
									}
								}	
								
								else {
									if (expr.isLivewatched()) {
										fExpressions.setLiveWatchNum(fExpressions.getLiveWatchNum() - 1);
									}
									expr.setLivewatched(false);
								}
							}else {
								if (expr.isLivewatched()) {
									fExpressions.setLiveWatchNum(fExpressions.getLiveWatchNum() - 1);
								}
								expr.setLivewatched(false);
							}
							
							
						}
					}
					break;

				default: // do nothing
				}
			}

			return ret;
		}

		public String getText(Object element) {
			String ret = null;
			if (element instanceof Expression) {
				Expression expr = (Expression) element;
				String expression = expr.getExpression();
				switch (this.columnId) {
				case COLUMN_EXPRESSION:
					if (expression != null) {
						ret = expression;
					} else {
						// blank new expression
						if (!livewatchcanbeuse) {
							ret = Messages.LiveExpressionsView_Message_OnlyOpenOCD;
						} else {
							ret = Messages.ExprColumnLabelProvider_addNewExpression;
						}
					}
					break;
				case COLUMN_TYPE:
					if (expression != null) {
						ret = expr.getType();
					}
					break;
				case COLUMN_VALUE:
					// Value, address and size share one pattern: real data in DEBUG_LIVE for rows
					// in context, an explanatory message otherwise, a not-available message in
					// DEBUG, and an empty cell in NO_DEBUG.
					if (expression != null) {
						if (getViewState() == ViewState.DEBUG_LIVE) {
							if (expr.inContext() || expr instanceof ArrayBlock) {
								ret = expr.getValue();
							} else {
								// show custom message about expression not
								// belonging to execution context
								ret = EXPR_NOT_IN_CONTEXT_MSG;
							}
						} else if (getViewState() == ViewState.DEBUG) {
							// feature not available
							ret = FEATURE_NOT_AVAIL_MSG;
						}
					}
					break;
				case COLUMN_ADDRESS:
					if (expression != null) {
						if (getViewState() == ViewState.DEBUG_LIVE) {
							if (expr.inContext() || expr instanceof ArrayBlock) {
								ret = expr.getAddress();
							} else {
								// show custom message about expression not
								// belonging to execution context
								ret = EXPR_NOT_IN_CONTEXT_MSG;
							}
						} else if (getViewState() == ViewState.DEBUG) {
							// feature not available
							ret = FEATURE_NOT_AVAIL_MSG;
						}
					}
					break;
				case COLUMN_SIZE:
					if (expression != null) {
						if (getViewState() == ViewState.DEBUG_LIVE) {
							if (expr.inContext() || expr instanceof ArrayBlock) {
								ret = String.valueOf(expr.getSize());
							} else {
								// show custom message about expression not
								// belonging to execution context
								ret = EXPR_NOT_IN_CONTEXT_MSG;
							}
						} else if (getViewState() == ViewState.DEBUG) {
							// feature not available
							ret = FEATURE_NOT_AVAIL_MSG;
						}
					}
					break;
				case COLUMN_LOCATION:
					if (expression != null) {
						if (getViewState() == ViewState.DEBUG_LIVE) {
							if (expr.inContext() || expr instanceof ArrayBlock) {
								// Formatted as "function() at file:line", for example "main() at
								// app.c:42"; the cell stays empty when the frame is unknown.
								MIFrame location = expr.getLocation();
								if (location != null)
									ret = location.getFunction() + "() at "
											+ location.getFile() + ":"
											+ location.getLine();
							}
						}
					}
					break;
				default: // do nothing
				}
			}
			return ret;
		}
		
		/**
		 * Highlights rows whose value changed (not pristine). Only the value column gets the
		 * changed-value colour, and the gray colour replaces it when canwatch is false.
		 */
		public Color getBackground(Object element) {
			Color bgColor = null;
			if(element instanceof Expression) {
				Expression expr = (Expression) element;
			    boolean canwatch = true;

				if(!expr.isPristine()) {
					if(fExpressions.getDataSource().equals("GDB")) {
					   canwatch = expr.isCanGDBWatch();
					}
					if(fExpressions.getDataSource().equals("Telnet")) {
					   canwatch = expr.isCanTelnetWatch();
					}
					
					switch(this.columnId) {
						case COLUMN_VALUE:
							bgColor = changedValueColor;
							break;
						default:
							break;
					}
					
					if(!canwatch)
						bgColor = disabledGray;
					
				}
			}
			return bgColor;
		}

	}

	/**
	 * Registers with the model before any UI exists, and hands this instance to
	 * GlobalActionListener through its static setter.
	 */
	public LiveExpressionsView() {
		this.fExpressions = new LiveExpressions();
		this.fExpressions.addExpressionListener(this);
		GlobalActionListener.setLiveExpressionsView(this);
		// Register command execution listener
		IWorkbench workbench = PlatformUI.getWorkbench();
		// The command listener is added only when a live workbench window exists; dispose removes
		// it through the same commandService reference.
		if (workbench != null && !workbench.isClosing()) {
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window != null) {
				this.commandService = window.getService(ICommandService.class);
			    if (this.commandService != null && this.globalActionExecutionListener == null) {
			        this.globalActionExecutionListener = new GlobalActionListener();
			        this.commandService.addExecutionListener(this.globalActionExecutionListener);
			    }
			}
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		// The vertical sash holds the tree on top and the embedded plot panel below.
		sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 1, 1));

		Composite composite = new Composite(sashForm, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 1, 1));
		composite.setLayout(new GridLayout(1, false));
		fTreeView = new TreeViewer(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		tree = fTreeView.getTree();
		// Every selection change re-runs evaluateActions, so the toolbar buttons follow the
		// selected row.
		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				evaluateActions();
			}
		});
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		tree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 1, 1));

		// Column order fixes the cell index of each ColumnId: expression, type, value, address,
		// size, live watch, location. Only the expression, value and live-watch columns react to
		// edits; the location column's editing support leaves canEdit false.
		exprViewerColumn = new TreeViewerColumn(fTreeView, SWT.NONE);
		exprColumn = exprViewerColumn.getColumn();
		exprColumn.setWidth(250);
		exprColumn.setText(Messages.LiveExpressionsView_expression);
		exprViewerColumn.setEditingSupport(new ViewerEditingSupport(fTreeView,
				ColumnId.COLUMN_EXPRESSION));
		exprViewerColumn.setLabelProvider(new ViewerLabelProvider(
				ColumnId.COLUMN_EXPRESSION));

		TreeViewerColumn typeViewerColumn = new TreeViewerColumn(fTreeView,
				SWT.NONE);
		typeColumn = typeViewerColumn.getColumn();
		typeColumn.setWidth(180);
		typeColumn.setText(Messages.LiveExpressionsView_type);
		typeViewerColumn.setLabelProvider(new ViewerLabelProvider(
				ColumnId.COLUMN_TYPE));

		TreeViewerColumn valueViewerColumn = new TreeViewerColumn(fTreeView,SWT.NONE);
		valueColumn = valueViewerColumn.getColumn();
		valueColumn.setWidth(280);
		valueColumn.setText(Messages.LiveExpressionsView_value);
		valueViewerColumn.setLabelProvider(new ViewerLabelProvider(ColumnId.COLUMN_VALUE));
		valueViewerColumn.setEditingSupport(new ViewerEditingSupport(fTreeView, ColumnId.COLUMN_VALUE));

		TreeViewerColumn addressViewerColumn = new TreeViewerColumn(fTreeView, SWT.NONE);
		addressColumn = addressViewerColumn.getColumn();
		addressColumn.setWidth(280);
		addressColumn.setText(Messages.LiveExpressionsView_address);
		addressViewerColumn.setLabelProvider(new ViewerLabelProvider(ColumnId.COLUMN_ADDRESS));

		TreeViewerColumn sizeViewerColumn = new TreeViewerColumn(fTreeView,SWT.NONE);
		sizeColumn = sizeViewerColumn.getColumn();
		sizeColumn.setWidth(50);
		sizeColumn.setText(Messages.LiveExpressionsView_size);
		sizeViewerColumn.setLabelProvider(new ViewerLabelProvider(ColumnId.COLUMN_SIZE));
		
		plotViewerColumn = new TreeViewerColumn(fTreeView, SWT.NONE);
		plotColumn = plotViewerColumn.getColumn();
		plotColumn.setWidth(100);
		plotColumn.setText(Messages.LiveExpressionsView_livewatch);
		plotViewerColumn.setEditingSupport(new ViewerEditingSupport(fTreeView, ColumnId.COLUMN_LIVEWATCH));
		plotViewerColumn.setLabelProvider(new ViewerLabelProvider(ColumnId.COLUMN_LIVEWATCH));
		
		locationViewerColumn = new TreeViewerColumn(fTreeView, SWT.NONE);
		locationColumn = locationViewerColumn.getColumn();
		locationColumn.setWidth(300);
		locationColumn.setText(Messages.LiveExpressionsView_location);
		locationViewerColumn.setEditingSupport(new ViewerEditingSupport(fTreeView, ColumnId.COLUMN_LOCATION));
		locationViewerColumn.setLabelProvider(new ViewerLabelProvider(ColumnId.COLUMN_LOCATION));
		// A double-click passes the selected rows to Common.setAttributeByLine.
		fTreeView.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Common.setAttributeByLine(selection);
			}
		});
		
		
		// The content provider must be set before setInput, because the viewer asks it for the
		// elements of the expression list.
		fTreeView.setContentProvider(new LiveExpressionsContentProvider(this));
		fTreeView.setInput(fExpressions.getExpressions());

		MenuManager menuMgr = new MenuManager();
		// The context menu is emptied and rebuilt by fillContextMenu every time it opens, so the
		// enablement reflects the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(fTreeView.getControl());
		fTreeView.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, fTreeView);
		// Set before createActions and the plot panel, so the first render shows the not-debugging
		// state.
		this.viewState = ViewState.NO_DEBUG;

		createActions();

		// SWT.EMBEDDED is required for SWT_AWT.new_Frame to host the AWT plot panel inside this
		// composite.
		inputComposite = new Composite(sashForm, SWT.EMBEDDED | SWT.BORDER);
		inputComposite.setLayout(new GridLayout(1, false));

		inputComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 1, 1));
		frame = SWT_AWT.new_Frame(inputComposite);
		frame.setLayout(new BorderLayout());

		lineView = (new LineView()).createLiveVariables(frame, fExpressions);
		// With weights 999 and 1 the tree gets 999/1000 of the height, leaving the plot panel
		// nearly collapsed until the user drags the sash.
		sashForm.setWeights(new int[] { 999, 1 });
		 
		super.createPartControl(parent);
		sashForm.layout(true);
		
		// Reads any launch configuration already stored, so non-stop mode and live-watch
		// availability are known before the first refresh.
		getDebugConfiguration();
		
		// Fetches the CPU information when no project is known yet or the model has no valid
		// platform (a value of zero or below).
		if (projectName == null || fExpressions.getCPUPlatform() <= 0) {
			fExpressions.getCPUMisa();
		}
		// Expanding a row applies the current number format to its children, which may not have
		// been formatted while hidden.
		fTreeView.getTree().addTreeListener(new TreeAdapter() {
			@Override
			public void treeExpanded(TreeEvent e) {
				if (e.getSource() instanceof Tree) {
					Object node = e.item.getData();
					if (node instanceof Expression) {
						Expression expr = (Expression) node;
						fExpressions.changeNumberFormat(expr.getExpressions());
					}
				}
			}

			@Override
			public void treeCollapsed(TreeEvent e) {
			}
		});
		
		tree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Typing SWT.DEL (character 127) in the tree runs the remove action directly, even though
				// the action's enablement is not checked here.
				if(e.character == SWT.DEL) {
					
					removeAction.run();
				}
			}
		});
		installDropTarget();
	}

	/**
	 * Remove All needs more than one row, because the placeholder row always counts. Remove is
	 * enabled only for a top-level row that has an expression, so the placeholder and child rows
	 * cannot be removed.
	 */
	public void evaluateActions() {
		removeAllAction.setEnabled(this.fExpressions.getSize() > 1);
		
		removeAction.setEnabled(false);// disabled by default, enabled below for a removable selection
		watchAction.setEnabled(true);
	    startWatchAction.setEnabled(this.fExpressions.getSize() > 0);
	    
		ITreeSelection selection = (ITreeSelection) fTreeView.getSelection();
		if (selection != null) {
			Object element = selection.getFirstElement();
			if (element instanceof Expression) {
				Expression expr = (Expression) element;
				// remove is only allowed for the top level children
				// remove all is only allowed if there are some
				// expressions
				if (expr.getExpression() != null && expr.getParent() == null) {
					removeAction.setEnabled(true);
					
				}
			}
		}
	}

	/**
	 * Enablement set here is only the initial state; evaluateActions and fillContextMenu recompute
	 * it later.
	 */
	private void createActions() {
		removeAction = new RemoveAction(this);
		removeAllAction = new RemoveAllAction(this);
		watchAction = new WatchAction(this);
		viewPlotAction = new ViewPlotAction(this);
		showPlotAction = new ShowPlotAction(this);
		saveCSVAction = new SaveCSVAction(this);
		startWatchAction = new StartWatchAction(this);
		saveAllCSVAction = new SaveAllCSVAction(this);
		settingLiveWatchAction = new SettingLiveWatchAction(this);
		// here is to decide whether the button is default to be blue or grey
		removeAction.setEnabled(false);
		removeAllAction.setEnabled(false);
		startWatchAction.setEnabled(false);
		
		// The toolbar carries the table-wide actions, and the view menu carries the live-watch
		// settings and the number-format submenu.
		IActionBars bars = getViewSite().getActionBars();
		
		IToolBarManager toolbar = bars.getToolBarManager();
		toolbar.add(removeAction);
		toolbar.add(removeAllAction);
		toolbar.add(startWatchAction);
		toolbar.add(showPlotAction);
		toolbar.add(saveAllCSVAction);
		IMenuManager menuMan = bars.getMenuManager();
		this.numberFormatMenu = new NumberFormatMenu(this);
		menuMan.add(settingLiveWatchAction);
		menuMan.add(numberFormatMenu);
	}

	/**
	 * Mirrors evaluateActions, but only when more than one row exists, so with just the
	 * placeholder both remove actions stay disabled.
	 */
	protected void fillContextMenu(IMenuManager manager) {
		removeAction.setEnabled(false);
		removeAllAction.setEnabled(false);
		int nrExpressions = this.fExpressions.getSize();
		if (nrExpressions > 1) { // should always have one
									// ("<add new watch expression>")
			removeAllAction.setEnabled(true);
			ITreeSelection selection = (ITreeSelection) fTreeView.getSelection();
			if (selection != null) {
				Object element = selection.getFirstElement();
				if (element instanceof Expression) {
					Expression expr = (Expression) element;
					// remove is only allowed for top level if they have an expression
					if (expr.getExpression() != null && expr.getParent() == null) {
						removeAction.setEnabled(true);
					}
				}
			}
		}
		manager.add(removeAction);
		manager.add(watchAction);
		manager.add(viewPlotAction);
		manager.add(saveCSVAction);
		// A new NumberFormatMenu is built for each opening and replaces the field, so
		// expressionUpdate and the enable calls act on the newest menu.
		this.numberFormatMenu = new NumberFormatMenu(this);
		manager.add(numberFormatMenu);
	}

	/** Refresh LiveExpressionsView */
	public void refreshTable() {
		// syncExec lets model threads call this safely, but the caller blocks until the tree has
		// repainted and the actions have been re-evaluated.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				fTreeView.refresh();
				evaluateActions();
			}
		});
	}

	/**
	 * Binds the live service lazily if no earlier callback did, then restarts the plot. For
	 * example, two top-level expressions marked for live plot set the plot count to 2 and start
	 * the line view with their full paths.
	 */
	public void handleResume() {

		getDebugConfiguration();
		if (this.fExpressions.getLiveService() == null) {

			DsfServicesTracker tracker = getContextManager().getServicesTracker();
			IGDBLiveDataService liveService = tracker
					.getService(IGDBLiveDataService.class);
			if (liveService != null) {
				this.fExpressions.setLiveService(liveService);
				viewState = ViewState.DEBUG_LIVE;
				// Telnet is attached to the model only if its shared instance reports a
				// connection; otherwise data stays on the GDB path.
				Telnet telnetService = new Telnet();
				if (telnetService != null) {
					telnetService.getInstance();
					if (telnetService.isConnect()) {
						this.fExpressions.setLiveTelnet(telnetService);
					}
				}
				getInfosymbolInfoVariables();

			}
		}
		ArrayList<Expression> list = this.fExpressions.getExpressions();
		if (list != null) {
			List<String> availableVariables = new ArrayList<>();
			for (Expression expression : list) {
				// Only rows with a non-empty expression are considered, so the placeholder never
				// reaches the plot.
				if (expression.getExpression() != null && !"".equals(expression.getExpression()) ) {
					if (expression.isLiveplot()) {
						availableVariables.add(Common.getFullExpressionPath(expression));
					}
				}
			}
			
			if (availableVariables.size() > 0 ) {
				this.fExpressions.setLivePlotNum(availableVariables.size());
				this.getLineView().setVariable(availableVariables);
				lineView.start();
			}
		}
	}

	/**
	 * Uses the same lazy binding as handleResume, then lets the base class run before the model
	 * reads the values from the halted target.
	 */
	@Override
	public void handleSuspend() {
		if (this.fExpressions.getLiveService() == null) {

			DsfServicesTracker tracker = getContextManager().getServicesTracker();
			IGDBLiveDataService liveService = tracker
					.getService(IGDBLiveDataService.class);
			if (liveService != null) {
				this.fExpressions.setLiveService(liveService);
				viewState = ViewState.DEBUG_LIVE;
				Telnet telnetService = new Telnet();
				if (telnetService != null) {
					telnetService.getInstance();
					if (telnetService.isConnect()) {
						this.fExpressions.setLiveTelnet(telnetService);
					}
				}
				getInfosymbolInfoVariables();
			}
		}
		super.handleSuspend();
		fExpressions.getSuspendedData();
	}

	/**
	 * Dropping the live service and returning to NO_DEBUG makes the labels show empty cells and
	 * disables number formatting.
	 */
	public void handleUnsupportedContext() {
		this.fExpressions.setLiveService(null);
		viewState = ViewState.NO_DEBUG;
		refreshTable();

		numberFormatMenu.setEnabled(false);
	}

	public void handleOther() {
	}

	/**
	 * Stored in the static field, so the change reaches every view instance and shows on the next
	 * label refresh.
	 */
	public void handleLivewatchCanBeUse(boolean canBeUse) {
		LiveExpressionsView.livewatchcanbeuse = canBeUse;
	}
	
	/**
	 * Keeps the configuration for getDebugConfiguration and resolves its project into the model. A
	 * CoreException is only logged, and the model's project is left unchanged.
	 */
	public void handleSetLaunchConfiguration(ILaunchConfiguration configuration) {
		LiveExpressionsView.launchConfiguration = configuration;
		try {
			fExpressions.setProject(Common.resolveProject(configuration));
		} catch (CoreException e) {
			Logging.logError("Exception occurred",e,"");
		}
	}

	/**
	 * Ends the session: clears the start flag, stops the CSV writer, zeroes the counters and shuts
	 * down the plot panel.
	 */
	public void handleExited() {
		isstart = false;
		this.fExpressions.setCheckedGDB(false);
		restLiveWatchtData();
		lineView.shutdown();
	}

	public void handleDebugContext() {

        // Starts in DEBUG and upgrades to DEBUG_LIVE only when the tracker has a live-data
        // service, and number formatting is enabled only in that case.
        this.viewState = ViewState.DEBUG;
        this.numberFormatMenu.setEnabled(false);
		DsfServicesTracker tracker = getContextManager().getServicesTracker();
		IGDBLiveDataService liveService = tracker
				.getService(IGDBLiveDataService.class);
		if (liveService != null) {
			this.fExpressions.setLiveService(liveService);
			viewState = ViewState.DEBUG_LIVE;
			this.numberFormatMenu.setEnabled(true);
			Telnet telnetService = new Telnet();
			if (telnetService != null) {
				telnetService.getInstance();
				if (telnetService.isConnect()) {
					this.fExpressions.setLiveTelnet(telnetService);
				}
			}
			getInfosymbolInfoVariables();
		} else {
			this.fExpressions.setLiveService(null);
		}
		// Runs once per session because isstart stays true until exit: it resets the counters,
		// starts a new CSV writer and, with a live service, resets all expressions.
		if (!isstart) {
			restLiveWatchtData();
			isstart = true;
			writercsv = new PeriodicMapToFileWriter();
			writercsv.startWritingContent();
			if (this.fExpressions.getLiveService() != null) {
					this.fExpressions.resetAllExpressions();
				}
			}
		getDebugConfiguration();
		refreshTable();
	}

	/**
	 * Safe to call when no writer was ever created; it also resets the start flag, so the next
	 * debug context starts a new session.
	 */
	public void restLiveWatchtData() {
		isstart = false;
		if (writercsv != null) {
			writercsv.stop();
		}
		this.fExpressions.setLiveWatchNum(0);
		this.fExpressions.setLivePlotNum(0);
	}

	public List<Expression> getExpressions() {
		return this.fExpressions.getExpressions();
	}

	public ITreeSelection getSelection() {
		return (ITreeSelection) fTreeView.getSelection();
	}

	public TreeViewer getViewer() {
		return fTreeView;
	}

	public LiveExpressions getDataModel() {
		return this.fExpressions;
	}

	public ViewState getViewState() {
		return viewState;
	}

	@Override
	public void dispose() {
		// The writer and the plot panel are stopped before the model is emptied, so neither reads
		// expressions that are being removed.
		restLiveWatchtData();
		
		if(lineView != null) {
			lineView.shutdown();
		}
		
		if (this.commandService != null) {
			this.commandService.removeExecutionListener(globalActionExecutionListener);
		}

		// Dispose listeners
		this.fExpressions.removeAllExpressions();
		this.fExpressions.dispose();
		super.dispose();
	}

	@Override
	public void expressionUpdate(final Expression expr) {
		// Runs asynchronously on the UI thread, because model updates can arrive from other
		// threads and must not block them.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if(expr != null) {
					// A format starting with "Q" unchecks the top-level actions of the
					// number-format menu; any other format unchecks the actions inside its
					// submenus.
					if(expr.getFormat().startsWith("Q")) {
						for (IContributionItem item : numberFormatMenu.getItems()) {
							if (item instanceof ActionContributionItem) {
								ActionContributionItem iAction = (ActionContributionItem) item;
								iAction.getAction().setChecked(false);
							}
						}
					}
					else {
						for (IContributionItem item : numberFormatMenu.getItems()) {
							if (item instanceof MenuManager) {
								MenuManager menuItem = (MenuManager) item;
								for (IContributionItem menuContributionItem : menuItem.getItems()) {
									if (menuContributionItem instanceof ActionContributionItem) {
										ActionContributionItem menuAction = (ActionContributionItem) menuContributionItem;
										menuAction.getAction().setChecked(false);
									}
								}
							}
						}
					}
					// Both the row update and the full refresh are skipped once the tree is
					// disposed, because a late update can arrive after the view closes.
					if (fTreeView != null && !fTreeView.getControl().isDisposed()) {
						fTreeView.update(expr, null);
					}
				}
				// A refresh cancels the cell the user is typing in, so it waits for the next update.
				if (fTreeView != null && !fTreeView.getControl().isDisposed() && !fTreeView.isCellEditorActive()) {
					fTreeView.refresh();
				}
			}
		});
	}

	/**
	 * Check if the expression exists in Expressions View
	 * 
	 * @param expressionText the expression text to check
	 * @return {@code true} if the expression exists, {@code false} - otherwise
	 */
	private boolean isExpressionAlreadyExists(String expressionText) {
		// Compares against the model's in-context list rather than the tree rows, and a null text
		// or missing tree counts as not present.
		if (expressionText == null || fTreeView == null)
			return false;

		List<Expression> listExpressions = fExpressions.getInContext();
		for (Expression expr : listExpressions) {
			if (expr.getExpression().equals(expressionText))
				return true;
		}
		fTreeView.setSelection(getSelection());
		return false;
	}

	/**
	 * Select expression in tree.
	 * 
	 * @param expressionText the expression text to select
	 * @return {@code true} if expression is selected, {@code false} - otherwise
	 */
	public boolean selectExpressionInTree(String expressionText) {
		// Searches only the top-level input, which may be a List or an array, and selects and
		// reveals the first row with exactly matching text.
		if (expressionText == null || fTreeView == null || fTreeView.getControl().isDisposed())
			return false;

		Object input = fTreeView.getInput();
		if (input == null)
			return false;

		Object[] items;
		if (input instanceof List<?>) {
			items = ((List<?>) input).toArray();
		} else if (input instanceof Object[]) {
			items = (Object[]) input;
		} else {
			return false;
		}

		for (Object item : items) {
			Expression expr = (Expression) item;
			if (expr.getExpression() != null && expr.getExpression().equals(expressionText)) {
				fTreeView.setSelection(new StructuredSelection(item), true);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does nothing until handleSetLaunchConfiguration has stored a configuration. It then
	 * refreshes non-stop mode and live-watch availability, and fetches the CPU information when
	 * the project changes.
	 */
	public void getDebugConfiguration() {

		if(LiveExpressionsView.launchConfiguration != null) {
			LiveExpressionsView.isNonStop = Common.isNonStopModeEnabled(LiveExpressionsView.launchConfiguration);
			this.fExpressions.setNonStop(isNonStop); 
			try {
				
				// Live watch is enabled only for the launch type with this exact identifier; every
				// other type sets the static flag to false.
				if (LiveExpressionsView.launchConfiguration.getType().getIdentifier().equals("ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType")) {
					LiveExpressionsView.livewatchcanbeuse = true;
				}
				else {
					LiveExpressionsView.livewatchcanbeuse = false;
				}

			} catch (CoreException e) {
				Logging.logError("Exception occurred",e,"");
			}
			 
			try {
				String proName = LiveExpressionsView.launchConfiguration.
						getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
						// For example, switching from project A to project B, or still having no
						// valid platform, triggers a new CPU fetch; a repeated call with the same
						// project does not.
						if(LiveExpressionsView.projectName == null || ! LiveExpressionsView.projectName.equals(proName) ||fExpressions.getCPUPlatform() <= 0) {
							LiveExpressionsView.projectName = proName;
							fExpressions.getCPUMisa();
						}
			} catch (CoreException e) {
				Logging.logError("Exception occurred",e,"");
			}

		}
		
	}
	
	 private void installDropTarget() {
	        Transfer[] types = new Transfer[] { TextTransfer.getInstance(), LocalSelectionTransfer.getTransfer() };
	        // Accepts text and local-selection transfers; dragEnter and dragOver always turn the
	        // operation into a copy, so the drag source keeps its data.
	        DropTarget target = new DropTarget(fTreeView.getControl(), DND.DROP_MOVE | DND.DROP_COPY);
	        target.setTransfer(types);
	        target.addDropListener(new DropTargetAdapter() {
	            @Override
	            public void dragEnter(DropTargetEvent event) {
	                if (isSupported(event)) {
	                    event.detail = DND.DROP_COPY;
	                } else {
	                    event.detail = DND.DROP_NONE;
	                }
	            }

	            @Override
	            public void dragOver(DropTargetEvent event) {
	                event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
	                if (isSupported(event)) {
	                	event.detail = DND.DROP_COPY;
		            } else {
		                event.detail = DND.DROP_NONE;
		            }
	            }

	            @Override
	            public void drop(DropTargetEvent event) {
	                if (!isSupported(event)) {
	                    event.detail = DND.DROP_NONE;
	                    return;
	                }
	                
	                // Only String payloads are used. Any other payload, or blank text, ends the
	                // drop with DROP_NONE and adds nothing.
	                String variableName = null;
	                if (event.data instanceof String) {
	                	variableName = (String) event.data;
	                } 
	                
	                if (variableName == null || variableName.trim().isEmpty()) {
	                    event.detail = DND.DROP_NONE;
	                    return;
	                }
	                
	                handleDroppedVariable(variableName.trim());
	            }
	        });
	 }
	 
	 /**
	  * True if any offered data type is text or a local selection; the actual payload is checked
	  * later, in drop.
	  */
	 private boolean isSupported(DropTargetEvent event) {
	        for (TransferData data : event.dataTypes) {
	            if (TextTransfer.getInstance().isSupportedType(data) || LocalSelectionTransfer.getTransfer().isSupportedType(data)) {
	                return true;
	            }
	        }
	        return false;
	    }

	/**
	 * Handle case when new expression (variable name) is dropped to Live Watch table.
	 * 
	 * @param variableName the dropped variable name
	 */
	private void handleDroppedVariable(String variableName) {
		// Adds the name only if it is not already present. Either way it refreshes and selects the
		// row, so a duplicate drop just highlights the existing expression.
		if (!isExpressionAlreadyExists(variableName))
			fExpressions.createExpression(variableName);

		refreshTable();
		selectExpressionInTree(variableName);
	}


	/**
	 * Keyed by variable name in insertion order; getInfosymbolInfoVariables only adds to it, and
	 * the whole map is passed on to the model.
	 */
	Map<String, MISymbolInfoVariablesInfo.GlobalVariable> globalVariableMap = new LinkedHashMap<>();

	public void getInfosymbolInfoVariables() {
		// Runs only in non-stop mode. putIfAbsent keeps the first variable seen for each name, so
		// repeated calls add only new globals, and the map is handed over even when no live
		// service is bound.
		if (this.fExpressions != null && isNonStop) {
			IGDBLiveDataService liveService = this.fExpressions.getLiveService();
			if (liveService != null) {
				MISymbolInfoVariablesInfo symbolInfo = liveService.gdbInfosymbolInfoVariables();
				if (symbolInfo != null) {
					for (MISymbolInfoVariablesInfo.GlobalVariable globalVariable: symbolInfo.getVariables()) {
						if (globalVariable != null && globalVariable.getName() != null) {
							globalVariableMap.putIfAbsent(globalVariable.getName(), globalVariable);
						}
					}
				}
			}
			this.fExpressions.setListGlobalVariable(globalVariableMap);
		}
	}
}
