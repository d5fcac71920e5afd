/*
 * Keeps the list of watched debugger expressions, builds each one's tree of child values from GDB
 * variable objects, and refreshes leaf values on a shared poll thread, either through a GDB
 * live-data service or by reading target memory over a Telnet connection. Expressions are created
 * by evaluate, which creates a GDB variable and fills in type, size, editability, address and
 * stack frame; fetchChildren or updateChildren then expand aggregates and split large arrays into
 * 100-element blocks. Leaves that fit under the live-watch limit are registered with the poll
 * thread, which calls back pollItem; each read is recorded through LiveDate, and a listener
 * notification is scheduled through GlobalUIUpdater. The data source, the GDB age check, the
 * number format and the global-variable map are shared state consulted on every poll. The
 * expression list and number format are saved by dispose and loaded again by the constructor.
 */
package org.talvevan.ide.tools.liveexpressions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIFrame;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResultRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIStackListFramesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVar;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarChange;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarInfoPathExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.tools.liveexpressions.dialog.LiveWatchPreferenceStore;
import org.talvevan.ide.tools.liveexpressions.livewatch.LiveDate;
import org.talvevan.ide.tools.liveservice.PollThread;
import org.talvevan.ide.tools.liveservice.Pollable;
import org.talvevan.ide.tools.liveservice.debug.launch.livedata.IGDBLiveDataService;
import org.talvevan.ide.tools.liveservice.debug.ui.views.GlobalUIUpdater;
import org.talvevan.ide.tools.liveservice.debug.utils.MISymbolInfoVariablesInfo;
import org.talvevan.ide.tools.liveservice.telnet.EndianConverter;
import org.talvevan.ide.tools.liveservice.telnet.Telnet;
import org.talvevan.ide.tools.liveservice.telnet.TelnetData;
import org.talvevan.ide.tools.logging.Logging;

/**
 * A model for LiveExpressions.
 */
public class LiveExpressions implements Pollable {
	
	// --- Constants
	//
	public static final int FORMAT_DEFAULT = 0;
	/**
	 * Format ids are turned into GDB format strings by getGdbFmt; FORMAT_STRING maps to the same
	 * string as FORMAT_DEFAULT, and an id outside 0..5 falls through to a lowercase fallback.
	 */
	public static final int FORMAT_HEX = 1;
	public static final int FORMAT_DEC = 2;
	public static final int FORMAT_OCTAL = 3;
	public static final int FORMAT_BINARY = 4;
	public static final int FORMAT_STRING = 5;
	
	public static final int CLASS_ARRAY = 0;
	public static final int CLASS_ARRAY_BLOCK = 1;
	public static final int CLASS_PTR = 2;
	public static final int CLASS_OTHER = 3;
	
	/**
	 * Key of the persisted parameter string; dispose writes it as NUMBER_FORMAT=<id> and the
	 * constructor parses it back.
	 */
	public static final String PARAM_ID_NUMBER_FORMAT = "NUMBER_FORMAT";
	
	// --- Instance data
	//
	enum ModelState {
		RESET, 
		READY
	}
	
	// the LiveWatch speed
	private int liveWatchSpeed = 100;

	// the (max) LiveWatch nr
	private int liveWatchNumLimit = 100;
	
	// the current LiveWatch nr
	private int liveWatchNum = 0;
	
	// the (max) LivePlot nr
	private int livePlotNumLimit = 100;
	
	// the current LivePlot nr
	private int livePlotNum = 0;
	
	// the (max) LivePlot preview nr
	private int livePlotPreviewSize = 1000;
	
	// the LiveWatch data source
	private String dataSource = null;
	
	// the LiveWatch pause state
	private boolean liveWatchPause = false;
	
	// nr of telnet error
	private int counttelneterror = 0;
	
	// CPU platform (32 or 64 bit)
	private int cpuPlatform = 32;

	// check GDB is old version
	private boolean checkedGDB = false;
	/**
	 * Set by checkGDBIsOld once a live service answers; when true, pollItem skips the GDB path,
	 * and resolveAddress allows Telnet reads for any expression with an address and a positive
	 * size.
	 */
	private boolean isOldGDB = false;

	// the project that is being debugged -> get debug preference
	private IProject project = null;
	
	// poll type
	public static final int POLLTHREAD_DISPOSED = 1;
	public static final int POLLTHREAD_DORMANT = 2;
	public static final int POLLTHREAD_AUTOUPDATE = 3;
	
	// poll type the view runs in, one of the POLLTHREAD_* values
	private int autoUpdate = POLLTHREAD_DORMANT;
	
	// number format
	private int numberFormat = FORMAT_DEFAULT;
	
	/**
	 * Maps an expression's address string to the number format last applied to it by
	 * changeNumberFormat; expressions that share an address therefore share one entry, and
	 * getNumberFormat(Expression) returns FORMAT_DEFAULT for unknown addresses.
	 */
	Map<String, Integer> numberFormatMap = new HashMap<>();

	// Remote connection
	private IGDBLiveDataService liveService;
	/**
	 * Used only when dataSource is "Telnet"; getLiveTelnet hides it unless it reports a
	 * connection.
	 */
	private Telnet telnetService;
	
	/**
	 * When false, checkGDBIsOld switches the data source to Telnet without asking GDB.
	 */
	private boolean isNonStop = false;
	
	// poll thread
	private PollThread pollThread = null;
	
	// expressions
	private ArrayList<Expression> expressions;

	// listeners for this view
	private ArrayList<ILiveExpressionsListener> listeners;

	ModelState modelState = ModelState.RESET;
	
	// List global variable
	Map<String, MISymbolInfoVariablesInfo.GlobalVariable> globalVariableMap = new LinkedHashMap<>();
	
	/**
	 * Constructor
	 */
	public LiveExpressions() {
		// The list must exist before loadExpressions fills it from the persistent store.
		expressions = new ArrayList<Expression>();
		
		// load expressions & folders from the persistent store.
		ExpressionState.loadExpressions(expressions);
		
		// load any parameters
		List<String> params = ExpressionState.loadParams();
		// Each parameter is a key=value string and only NUMBER_FORMAT is recognised; e.g.
		// "NUMBER_FORMAT=1" splits into two segments and selects hex, while a value that is
		// missing or not a number leaves FORMAT_DEFAULT in place.
		for (String param : params) {
			if (param.startsWith(PARAM_ID_NUMBER_FORMAT)) {
				String[] seg = param.split("=");
				if (seg.length == 2) {
					try {
						numberFormat = Integer.parseInt(seg[1]);
					} catch (NumberFormatException nfe) {
						// ignore -> error
					}
				}
			}
		}

		// create the listeners
		listeners = new ArrayList<ILiveExpressionsListener>();

		// get the poll thread
		pollThread = PollThread.getInstance();
		
		// Both dataSource and project are still null at this point, so getDataSourceDefault yields
		// "GDB" until setProject is called and a later default lookup reads the project
		// preference.
		if (dataSource == null) {
			dataSource = getDataSourceDefault();
		}
	}
	
	/**
	 * Add an ExpressionListener.
	 * @param listener
	 */
	public void addExpressionListener(ILiveExpressionsListener listener) {
		// Duplicates are ignored so that each listener is notified once per update.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Remove an ExpressionListener.
	 * @param listener
	 */
	public void removeExpressionListener(ILiveExpressionsListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Add an item to the watch thread.
	 * @param item
	 */
	public void addWatchItem(Expression item) {
		if (item == null) {
			return;
		}
		// The key joins this model's name with the expression text and address, so two expressions
		// with the same text but different addresses get separate poll entries; removeWatchItem
		// must rebuild exactly the same key.
		String key = getName() + "-" + item.getExpression() + "-" + item.getAddress();
		pollThread.addWatchItem(key, item, this);
	}
	
	/**
	 * Remove an item from the watch thread
	 * @param item
	 */
	public void removeWatchItem(Expression item) {
		if (item == null) {
			return;
		}
		// Must match the key built in addWatchItem; if the expression's address has changed since
		// registration, this key differs from the registered one.
		String key = getName() + "-" + item.getExpression() + "-" + item.getAddress();
		pollThread.removeWatchItem(key, item);
	}
	
	/**
	 * Poll an item for changes.
	 */
	public void pollItem(Object itemOb) {
		// Called back by the poll thread with the object registered in addWatchItem; it is cast to
		// Expression without a type check.
		if (itemOb == null) {
			return;
		}
		// Polling stops once the Telnet error count, which is copied from the Telnet service after
		// each Telnet read, reaches 100; nothing in this class lowers it again.
		if (counttelneterror >= 100) {
			return;
		}
		if (getLiveWatchPause()) {
			return;
		}
		Expression expr = (Expression)itemOb;
		
		// The GDB age check runs lazily on the first poll after checkedGDB is cleared. It may
		// switch dataSource to Telnet, so it must run before the source is chosen below.
		if (!this.checkedGDB) {
			checkGDBIsOld();
		}
		
		if (dataSource == null) {
			dataSource = getDataSourceDefault();
		}
		// Using GDB interface
		if ("GDB".equals(dataSource) && !this.isOldGDB) {
			// If dataSource is "GDB" but isOldGDB is true, neither branch runs, and only the UI
			// notification after the branches takes place.
			IGDBLiveDataService tmpService = getLiveService();
			if (tmpService == null) {
				return;
			}
			// --- Recursively update the expression.
			updateExpressionRecursivelyByGDB(tmpService, expr, false);
		} 
		// Using Telnet interface
		else if ("Telnet".equals(dataSource)) {
			// A Telnet object that reports no connection is returned as null, so the poll ends
			// without reading and without notifying the UI.
			Telnet tmpTelnet = getLiveTelnet();
			if (tmpTelnet == null) {
				return;
			}
			updateExpressionRecursivelyByTelnet(tmpTelnet, expr, false);
		}
		
		// --- Notify the UI of an update.
		GlobalUIUpdater.getInstance().schedule(expr.getExpression(), () -> notifyExpressionUpdate(expr));
	}
	
	/**
	 * Update the expressions
	 */
	public void getSuspendedData() {
		// Runs after the target halts. It waits 500 ms, then re-reads every live-watched top-level
		// expression through GDB with halted set, and schedules one UI notification per
		// expression, keyed by its text.
		if (getLiveWatchPause()) {
			return;
		}
		try {
			// The sleep blocks the calling thread; an interruption is logged and the update
			// continues.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Logging.logError("Exception occurred", e, "");
		}
		IGDBLiveDataService tmpService = getLiveService();
		if (tmpService == null) {
			return;
		}
		// Recursively update the expression.
		synchronized (this) {
			for (Expression expr : expressions) {
				// A root that is not flagged live-watched is skipped together with its whole child
				// tree, because the recursive update is only reached through the root.
				if (!expr.isLivewatched()) {
					continue;
				}
				// --- Recursively update the expression.
				updateExpressionRecursivelyByGDB(tmpService, expr, true);
				GlobalUIUpdater.getInstance().schedule(expr.getExpression(), () -> notifyExpressionUpdate(expr));
			}
		}
	}
	
	/**
	 * Convert LNA number format to GDB 
	 * @param fmtId
	 * @return
	 */
	private String getGdbFmt(int fmtId) {
		// Maps a FORMAT_* id to the string passed to setFormatVar and stored on the expression;
		// e.g. FORMAT_HEX gives "HEX.Format", and FORMAT_STRING reuses the natural format string.
		switch (fmtId) {
			case FORMAT_DEFAULT : {
				return "NATURAL.Format";
			}
			case FORMAT_HEX : {
				return "HEX.Format";
			}
			case FORMAT_DEC : {
				return "DECIMAL.Format";
			}
			case FORMAT_OCTAL : {
				return "OCTAL.Format";
			}
			case FORMAT_BINARY : {
				return "BINARY.Format";
			}
			case FORMAT_STRING : {
				return "NATURAL.Format";
			}
		}
		// Reached only for ids outside 0..5, which get a lowercase string unlike every case above.
		return "natural";
	}
	
	
	/**
	 * Get the expressions as an array.
	 * @return
	 */
	public ArrayList<Expression> getExpressions() {
		// Returns the live list itself, so callers that modify it change the model directly,
		// outside the synchronized methods.
		return expressions;
	}

	public int getSize() {
		return expressions.size();
	}

	/**
	 * Add an expression.
	 * @param exprStr
	 */
	public synchronized void createExpression(String exprStr) {
		// Null or empty text is ignored. If GDB cannot create a variable or no live service is
		// registered, the text is still kept as a placeholder Expression that has no GDB data.
		if (exprStr == null || exprStr.isEmpty()) {
			return;
		}
		// --- Get the expression object.
		Expression expr = evaluate(exprStr);
		if (expr != null) {
			// --- Okay.
			addExpression(expr);
		}
		else {
			// --- Add empty.
			addExpression(new Expression(exprStr, null));
		}
	}

	/**
	 * Get the CPU Platform.
	 * @return cpuPlatform 
	 */
	public int getCPUPlatform() {
		return cpuPlatform;
	}

	/**
	 * Read the CPU MISA and set the CPU Platform from it.
	 */
	public synchronized void getCPUMisa() {
		// cpuPlatform keeps its previous value, 32 by default, whenever the service, the reply or
		// a matching console line is missing.
		IGDBLiveDataService tmpService = getLiveService();
		if (tmpService == null) {
			return;
		}
		
		// --- Call to GDB to get CPU MISA value.
        MIInfo cpumisa = tmpService.infoCPUMisa();

        if (cpumisa == null || cpumisa.isError()) {
			return;
		}
		
		// The MISA text arrives in console stream records next to the result record. A line is
		// split on whitespace and its third token decides the width; e.g. "misa x RV64IMAC" has
		// three tokens and sets 64.
		MIResultRecord resultRecord = cpumisa.getMIOutput().getMIResultRecord();
		if (resultRecord != null) {
			for (MIOOBRecord record : cpumisa.getMIOutput().getMIOOBRecords()) {
				if (record instanceof MIConsoleStreamOutput out) {
					String text = out.getString();
					if (text != null && text.startsWith("misa")) {
						String[] parts = text.trim().split("\\s+");
						if (parts.length >= 3) {
							// Access the third part (information)
							String msgValue = parts[2];
							// A token containing neither RV32 nor RV64 leaves cpuPlatform
							// unchanged; when several lines match, the last one wins.
							if (msgValue.contains("RV32")) {
								cpuPlatform = 32;
							}
							else if (msgValue.contains("RV64")) {
								cpuPlatform = 64;
							}
						}
					}
				}
			}
		}
		
	}

	/**
	 * Adds a new expression
	 * @param expr
	 */
	private synchronized void addExpression(Expression expr) {
		// --- Add to the expression array, before the last entry.
		expressions.add(expressions.size() - 1, expr);
		// Child fetching is skipped when the expression has an empty GDB variable name, so
		// placeholders get no child tree.
		if ( expr != null && expr.getGdbVarName().length() > 0) {
			fetchChildren(expr);
		}
		// --- Update, send message to UI.
		notifyExpressionUpdate(null);
	}

	/**
	 * Assigns a new expression to the given expression
	 * @param expr
	 * @param gdbExpression
	 */
	public synchronized boolean assignExpression(Expression expr, String gdbExpression) {
		// Returns true only when the expression is editable, a live service is registered and GDB
		// accepted the assignment; the value then shown is the one GDB reports back, not
		// gdbExpression itself.
		boolean ret = false;
		// exit if not editable 
		if (!expr.isEditable()) {
			return ret;
		}
		IGDBLiveDataService tmpService = getLiveService();
		if (tmpService == null) {
			return ret;
		}
		// assign new value to the expression, if possible
		MIVarAssignInfo info = tmpService.assignVar(expr.getGdbVarName(), gdbExpression);

		// is assigning possible
		if (info == null || info.isError()) {
			return ret;
		}
		
		// store new value, notify the UI
		expr.setValue(info.getValue());
		notifyExpressionUpdate(expr);
		ret = true;
		return ret;
	}
	
	/**
	 * Remove the given expression.
	 * @param expr
	 */
	public synchronized void removeExpression(Expression expr) {
		// --- Exit on error.
		if (expr == null || expr.getExpression() == null) {
			return;
		}
		// --- Remove from the expression array list.
		expressions.remove(expr);
		// --- Remove from the watch queue.
		removeWatchItem(expr);
		// --- Associated GDB Variable must be deleted.
		if (expr.inContext()) {
			// GDB variables are deleted only for in-context expressions, the temporary variable
			// made by resolveAddress first when one exists. If the service is gone, the expression
			// still leaves the list but its GDB variables stay.
			IGDBLiveDataService tmpService = getLiveService();
			if (tmpService == null) {
				return;
			}
			// --- Okay.
			if (!expr.getGdbTempVarName().isEmpty()) {
				tmpService.deleteVar(expr.getGdbTempVarName());
			}
			tmpService.deleteVar(expr.getGdbVarName());
		}
	}
	
	/**
	 * Removes all expressions.
	 */
	public synchronized void removeAllExpressions() {
		// --- Remove from the expressions array.
		Iterator<Expression> it = expressions.iterator();
		// Entries with null text stay in the list and are skipped. Every other entry loses its GDB
		// variables (when it is in context and a service exists), then its poll-thread
		// registration, then its place in the list.
		while (it.hasNext()) {
			Expression expr = it.next();
			if (expr.getExpression() == null) {
				continue;
			}
			// --- Associated GDB Variable must be deleted.
			if (expr.inContext()) {
				IGDBLiveDataService tmpService = getLiveService();
				if (tmpService != null) {
					// --- Delete.
					if (!expr.getGdbTempVarName().isEmpty()) {
						tmpService.deleteVar(expr.getGdbTempVarName());
					}
					tmpService.deleteVar(expr.getGdbVarName());
				}
			}
			// --- Remove from the watch queue.
			removeWatchItem(expr);
			// Removing through the iterator keeps the loop valid; calling expressions.remove here
			// would throw ConcurrentModificationException on the next step.
			it.remove();
		}
	}
	
	/**
	 * Reset all expressions
	 */
	public synchronized void resetAllExpressions() {
		// --- Reset all.
		Iterator<Expression> it = expressions.iterator();
		// Re-creates the GDB variable of each in-context expression with non-null text through
		// updateExpression; expressions out of context are left untouched, and so is every
		// expression when no service is registered.
		while (it.hasNext()) {
			Expression expr = it.next();
			if (expr.getExpression() == null) {
				continue;
			}
			// --- if the associated GDB expression is active, we must reset
			//	   this expression to update any of the chained information
			//	   (such as when the expression ceases being in context).
			if (expr.inContext()) {
				// --- Update (in halted mode).
				IGDBLiveDataService tmpService = getLiveService();
				if (tmpService == null) {
					continue;
				}
				updateExpression(tmpService, expr, true);
			}
		}
	}

	/**
	 * Update a single expression.
	 * @param expression
	 * @param halted
	 */
	private void updateExpression(IGDBLiveDataService liveGDBService, Expression expression, boolean halted) {
		// --- Check object.
		if (expression == null) {
			return;
		}
		// Works like evaluate but refills an existing Expression in place: a new GDB variable
		// replaces the stored name, a leaf may claim a live-watch slot, and the child tree is
		// rebuilt by updateChildren.
		String varname = expression.getExpression();
		// The liveGDBService parameter is only checked for null; the calls below fetch the service
		// again through getLiveService.
		if (liveGDBService != null 
				&& varname != null 
				&& !varname.isEmpty()) {
			// --- Create a GDB variable.
			MIVarCreateInfo varInfo = null;
			
			IGDBLiveDataService tmpService = getLiveService();
			if (tmpService != null) {
				// create a GDB variable
				varInfo = tmpService.createVar(varname);
				
				if (varInfo != null && !varInfo.isError()) {
					// --- Okay. Using returned obj to fill in Expression obj
					expression.setValue(varInfo.getValue());
					
					// mark as live-watched if it is a leaf and the limit allows it
					int lwnum = this.getLiveWatchNum();
					// A leaf claims a slot only while liveWatchNum is below the limit; e.g. with a
					// limit of 100 and 99 slots in use, the next leaf becomes live-watched and the
					// count reaches 100, so later leaves stay unwatched.
					if (varInfo.getNumChildren() == 0 && lwnum < this.liveWatchNumLimit ) {
						expression.setLivewatched(true);
						this.setLiveWatchNum(lwnum + 1);
					}
					
					expression.setType(varInfo.getType());
					expression.setGdbVarName(varInfo.getName());
					expression.setNumChildren(varInfo.getNumChildren());
					// The path expression is the user's text; addressLookup later puts & in front
					// of it to find the address.
					expression.setGdbPathExpression(varname);
					expression.setCanGDBWatch(true);
					// get the editable attribute
					MIVarShowAttributesInfo varAttributes = tmpService.showVarAttributes(varInfo.getName());
					boolean editable = false;
					if (varAttributes != null) {
						editable = varAttributes.isEditable();
					}
					expression.setEditable(editable);

					// change number format
					if (numberFormat != FORMAT_DEFAULT) {
						// changeNumberFormat runs before resolveAddress, so numberFormatMap
						// records the format under whatever address the expression holds at this
						// moment.
						changeNumberFormat(expression);
					}
					// add size
					MIVarCreateInfo sizeInfo = tmpService.infoVarSizeExpression(varname);
					// The size reply's value is parsed as a decimal int; without a size, the
					// expression can be read neither through GDB nor through Telnet.
					if (sizeInfo != null && !sizeInfo.isError()) {
						expression.setSize(Integer.parseInt(sizeInfo.getValue()));
					} else {
						expression.setCanGDBWatch(false);
						expression.setCanTelnetWatch(false);
					}
					// resolveAddress needs the path expression and type set above, and it derives
					// Telnet readability from the size and the editable flag already stored.
					resolveAddress(expression);
					// Only the level-0 frame, the innermost one, is stored as the expression's
					// location.
					MIStackListFramesInfo location = tmpService.gdbWhereLocation();
					
					if (location != null) {
						for (MIFrame frame : location.getMIFrames()) {
							if (frame.getLevel() == 0) {
								expression.setLocation(frame);
							}
						}
					}

				} else {
					// A failed variable creation disables both read paths but still falls through
					// to the child update, the poll registration and the notification below.
					expression.setCanGDBWatch(false);
					expression.setCanTelnetWatch(false);
				}
			}
		}

		// Children are rebuilt only when numChildren is positive; it comes from the new variable
		// or, if creation failed, from the value stored earlier.
		if (expression != null && expression.getNumChildren() > 0) {
			updateChildren(expression);
		}
		
		// The expression is registered with the poll thread whatever its live-watched flag; the
		// recursive update methods skip nodes that are not watched.
		addWatchItem(expression);
		
		// --- Send message to the UI to update
		notifyExpressionUpdate(expression);
	}
	
	/**
	 * Updates the children of an expression.
	 * 
	 * @param parent
	 */
	public synchronized void updateChildren(Expression parent) {
		// Builds a fresh child list and replaces the parent's children at the end, whereas
		// fetchChildren appends to the existing list; otherwise both expand the tree the same way.
		ArrayList<Expression> children =  new ArrayList<Expression>();
		int pagesize = 100;	// 显示 & 更新 grid 的数据块大小
		
		// Arrays with more than 100 elements get ArrayBlock children instead of one child per
		// element; e.g. 250 elements give blocks [0..99] and [100..199] from the loop and
		// [200..249] from the remainder of 50.
		if (parent instanceof ArrayExpression && parent.getNumChildren()>pagesize) {
			int nrChildren = parent.getNumChildren();
			int nrBlocks = nrChildren / pagesize;
			
			int blockCtr;
			for (blockCtr = 0; blockCtr < nrBlocks; blockCtr++) {
				int from = blockCtr * pagesize;
				int to = from + pagesize - 1;
				String blockExpr = "*((" + parent.getExpression() + ")+" + from + ")@100";
				// Each block reuses the parent's GDB variable and covers indices from..to
				// inclusive; its elements are listed later by that index range.
				ArrayBlock arrBlock = createArrayBlock(blockExpr, parent, from, to);
				children.add(arrBlock);
			}
			// --- need to get the rest (if >=1).
			int rest = nrChildren % pagesize;
			if (rest > 0) {
				int from = blockCtr * pagesize;
				int to = from + rest - 1;
				String blockExpr = "*((" + parent.getExpression() + ")+" + from + ")@" + rest;
				ArrayBlock arrBlock = createArrayBlock(blockExpr, parent, from, to);
				children.add(arrBlock);
			}
		} else {
			MIVarListChildrenInfo childInfo = null;
			// An ArrayBlock lists the array's children from fromIndex to toIndex + 1 because the
			// MI end index is exclusive; any other parent passes 0, 0 as the range.
			if (parent instanceof ArrayBlock) {
				IGDBLiveDataService tmpService = getLiveService();
				if (tmpService != null) {
					childInfo = tmpService.listVarChildren(parent.getGdbVarName(), ((ArrayBlock) parent).getFromIndex(), ((ArrayBlock) parent).getToIndex() + 1);
				}
			} else {
				IGDBLiveDataService tmpService = getLiveService();
				if (tmpService != null) {
					childInfo = tmpService.listVarChildren(parent.getGdbVarName(), 0, 0);
				}
			}
			// add children (if any)
			if (childInfo != null) {
				for (MIVar miVar : childInfo.getMIVars()) {
					
					String name = "";
					// name the new expression
					if (parent instanceof ArrayExpression) {
						name = parent.getExpression() + "[" + miVar.getExp() + "]";
					} else if (parent instanceof ArrayBlock) {
						name = parent.getParent().getExpression() + "[" + miVar.getExp() + "]";
					} else {
						name = miVar.getExp();
					}
					// create a new expression
					Expression childExpression = miVar.getType().endsWith("]") ? new ArrayExpression(name, parent) : new Expression(name, parent);
					
					// mark as live-watched if it is a leaf and the limit allows it
					int lwnum = this.getLiveWatchNum();
					// Same slot rule as for top-level leaves: only a leaf child claims a
					// live-watch slot, and only while the count is below the limit.
					if (miVar.getNumChild() == 0  && lwnum < this.liveWatchNumLimit) {
						childExpression.setLivewatched(true);
						this.setLiveWatchNum(lwnum + 1);
					} 
					String val = null;

					// The value is read through the child's GDB variable. A null reply leaves the
					// value empty and marks the child not GDB-readable, and an aggregate's value
					// is then replaced by "{...}" whatever was returned.
					IGDBLiveDataService tmpService = getLiveService();
					if (tmpService != null) {
						val = tmpService.evaluateVarExpression(miVar.getVarName());
						if (val != null) {
							childExpression.setValue(val);
							MIVarShowAttributesInfo varAttributes = tmpService.showVarAttributes(miVar.getVarName());
							boolean editable = false;
							if (varAttributes != null) {
								editable = varAttributes.isEditable();
							}
							childExpression.setEditable(editable);
							childExpression.setCanGDBWatch(true);
						} else {
							childExpression.setValue("");
							childExpression.setCanGDBWatch(false);
						}
						if (miVar.getNumChild() > 0) {
							// Put simple data in the expression
							childExpression.setValue("{...}"); // remove pretty print of the object
						}
						// Get and set path expression of the variable
						MIVarInfoPathExpressionInfo pathInfo = tmpService.infoVarPathExpression(miVar.getVarName());
						// A missing path or size reply stores an empty address, which
						// resolveAddress treats as a request to look the address up from the path
						// expression.
						if (pathInfo != null) {
							childExpression.setGdbPathExpression(pathInfo.getFullExpression());
						}
						else {
							childExpression.setAddress("");
						}
						MIVarCreateInfo sizeInfo = tmpService.infoVarSizeExpression(childExpression.getGdbPathExpression());
						if (sizeInfo != null && !sizeInfo.isError()) {
							childExpression.setSize(Integer.parseInt(sizeInfo.getValue()));
						}
						else {
							childExpression.setAddress("");
						}
						MIStackListFramesInfo location = tmpService.gdbWhereLocation();
						if (location != null) {
							for (MIFrame frame : location.getMIFrames()) {
								if (frame.getLevel() == 0) {
									childExpression.setLocation(frame);
								}
							}
						}
					}
					// change number format
					if (numberFormat != FORMAT_DEFAULT) {
						changeNumberFormat(childExpression);
					}
					childExpression.setType(miVar.getType());
					childExpression.setGdbVarName(miVar.getVarName());
					childExpression.setNumChildren(miVar.getNumChild());

					// check children for additional children
					if (childExpression != null && childExpression.getNumChildren() > 0) {
						updateChildren(childExpression);
					}
					// resolveAddress recurses into the child's children, so grandchildren already
					// resolved in the nested call are visited again here.
					resolveAddress(childExpression);
					children.add(childExpression);
					// Only leaves that won a live-watch slot are registered for polling.
					if (childExpression.isLivewatched()) {
						addWatchItem(childExpression);
					}
				}
			}
		}
		parent.setChildrens(children);
	}
	
	/**
	 * Returns all in context expressions as a list. If there's no
	 * GDB variable object for the expression, it'll be recreated here.
	 * @return
	 */
	public ArrayList<Expression> getInContext() {
		// In-context expressions are returned as stored. Others with text and GDB readability are
		// re-evaluated into new Expression objects that go only into the returned list, not back
		// into expressions, and a failed evaluation adds null.
		ArrayList<Expression> inContextList = new ArrayList<Expression>();
		Iterator<Expression> it = expressions.iterator();
		
		while (it.hasNext()) {
			Expression expr = it.next();
			if (expr.inContext()) {
				inContextList.add(expr);
				continue;
			}
			if (expr.getExpression() == null || !expr.isCanGDBWatch()) {
				continue;
			}
			expr = this.evaluate(expr.getExpression());
			inContextList.add(expr);
		}
		return inContextList;
	}
	
	/**
	 * Reevaluate an existing expression.
	 * @param expr
	 * @param newExprStr
	 */
	public synchronized void reevaluate(Expression expr, String newExprStr) {
		// create the new expression
		Expression newExpr = this.evaluate(newExprStr);
		// A failed evaluation still replaces the entry, with a placeholder holding the new text.
		if (newExpr == null) {
			newExpr = new Expression(newExprStr, null);
		}
		
		// replace the old expression with the new expression
		int index = expressions.indexOf(expr);
		// expr must be in the list; otherwise indexOf gives -1 and set throws
		// IndexOutOfBoundsException.
		expressions.set(index, newExpr);
		// --- remove GDB variable object, since it now represents a different
		//     expression.
		if (expr.inContext()) {
			// The old GDB variable is deleted only when the old expression was in context and a
			// service is registered.
			IGDBLiveDataService tmpService = getLiveService();
			if (tmpService == null) {
				return;
			}
			// --- remove old expression.
			tmpService.deleteVar(expr.getGdbVarName());
		}
	}
	
	/************************************************************************
	 * Private methods.
	 ************************************************************************/
	private synchronized ArrayBlock createArrayBlock(String blockExpr, Expression parent, int from, int to) {
		// The label is the inclusive range; e.g. from 100 to 199 gives "[100..199]" with 100
		// children.
		String blockName = "[" + from + ".." + to + "]";
		ArrayBlock arrBlock = new ArrayBlock(blockName, parent, from, to);
		arrBlock.setGdbVarName(parent.getGdbVarName());
		arrBlock.setNumChildren(to - from + 1);
		return arrBlock;
	}
	
	/**
	 * Fetches the children for one expression.
	 * @param parent
	 */
	public synchronized void fetchChildren(Expression parent) {
		// Appends children through addChildExpression, so it expects a parent with no children yet, such
		// as the freshly evaluated expression that addExpression passes in.
		int pagesize = 100;	// 显示 & 更新 grid 的数据块大小
		
		// The split starts only above 100 elements; e.g. exactly 100 elements are listed one by
		// one, while 101 give the blocks [0..99] and [100..100].
		if (parent instanceof ArrayExpression && parent.getNumChildren()>pagesize) {
			int nrChildren = parent.getNumChildren();
			int nrBlocks = nrChildren / pagesize;
			
			int blockCtr;
			for (blockCtr = 0; blockCtr < nrBlocks; blockCtr++) {
				int from = blockCtr * pagesize;
				int to = from + pagesize - 1;
				String blockExpr = "*((" + parent.getExpression() + ")+" + from + ")@100";
				ArrayBlock arrBlock = createArrayBlock(blockExpr, parent, from, to);
				parent.addChildExpression(arrBlock);
			}
			
			// --- need to get the rest (if >=1).
			int rest = nrChildren % pagesize;
			if (rest > 0) {
				int from = blockCtr * pagesize;
				int to = from + rest - 1;
				String blockExpr = "*((" + parent.getExpression() + ")+" + from + ")@" + rest;
				ArrayBlock arrBlock = createArrayBlock(blockExpr, parent, from, to);
				parent.addChildExpression(arrBlock);
			}
		} else {
			MIVarListChildrenInfo childInfo = null;
			// Same range rule as in updateChildren: a block lists its own slice with an exclusive
			// end, and other parents pass 0, 0.
			if (parent instanceof ArrayBlock) {
				IGDBLiveDataService tmpService = getLiveService();
				if (tmpService != null) {
					childInfo = tmpService.listVarChildren(parent.getGdbVarName(), ((ArrayBlock) parent).getFromIndex(), ((ArrayBlock) parent).getToIndex() + 1);
				}
			} else {
				IGDBLiveDataService tmpService = getLiveService();
				if (tmpService != null) {
					childInfo = tmpService.listVarChildren(parent.getGdbVarName(), 0, 0);
				}
			}
			// add children (if any)
			if (childInfo != null) {
				for (MIVar miVar : childInfo.getMIVars()) {
					
					String name = "";
					// name the new expression
					if (parent instanceof ArrayExpression) {
						// Array and block elements are named after the array text with the GDB
						// index in brackets; struct members keep GDB's expression.
						name = parent.getExpression() + "[" + miVar.getExp() + "]";
					} else if (parent instanceof ArrayBlock) {
						name = parent.getParent().getExpression() + "[" + miVar.getExp() + "]";
					} else {
						name = miVar.getExp();
					}
					// create a new expression
					Expression childExpression = miVar.getType().endsWith("]") ? new ArrayExpression(name, parent) : new Expression(name, parent);
					
					// mark as live-watched if it is a leaf and the limit allows it
					int lwnum = this.getLiveWatchNum();
					// A leaf claims a live-watch slot only while the shared count is below the
					// limit; aggregates never claim one.
					if (miVar.getNumChild() == 0 && lwnum < this.liveWatchNumLimit) {
						childExpression.setLivewatched(true);
						this.setLiveWatchNum(lwnum + 1);
					} 
					String val = null;

					IGDBLiveDataService tmpService = getLiveService();
					if (tmpService != null) {
						// A null value marks the child not GDB-readable with an empty value, and
						// aggregates always show "{...}" in place of the value.
						val = tmpService.evaluateVarExpression(miVar.getVarName());
						if (val != null) {
							childExpression.setValue(val);
							MIVarShowAttributesInfo varAttributes = tmpService.showVarAttributes(miVar.getVarName());
							boolean editable = false;
							if (varAttributes != null) {
								editable = varAttributes.isEditable();
							}
							childExpression.setEditable(editable);
							childExpression.setCanGDBWatch(true);
						} else {
							childExpression.setValue("");
							childExpression.setCanGDBWatch(false);
						}
						if (miVar.getNumChild() > 0) {
							// Put simple data in the expression
							childExpression.setValue("{...}"); // remove pretty print of the object
						}
						// Get and set path expression of the variable
						MIVarInfoPathExpressionInfo pathInfo = tmpService.infoVarPathExpression(miVar.getVarName());
						// Empty addresses stored on a failed path or size reply make
						// resolveAddress look the address up later.
						if (pathInfo != null) {
							childExpression.setGdbPathExpression(pathInfo.getFullExpression());
						}
						else {
							childExpression.setAddress("");
						}
						MIVarCreateInfo sizeInfo = tmpService.infoVarSizeExpression(childExpression.getGdbPathExpression());
						if (sizeInfo != null && !sizeInfo.isError()) {
							childExpression.setSize(Integer.parseInt(sizeInfo.getValue()));
						}
						else {
							childExpression.setAddress("");
						}

						MIStackListFramesInfo location = tmpService.gdbWhereLocation();
						if (location != null) {
							for (MIFrame frame : location.getMIFrames()) {
								if (frame.getLevel() == 0) {
									childExpression.setLocation(frame);
								}
							}
						}
					}
					// change number format
					if (numberFormat != FORMAT_DEFAULT) {
						changeNumberFormat(childExpression);
					}
					childExpression.setType(miVar.getType());
					childExpression.setGdbVarName(miVar.getVarName());
					childExpression.setNumChildren(miVar.getNumChild());

					// check children for additional children
					if (childExpression != null && childExpression.getNumChildren() > 0) {
						// Recursion uses fetchChildren, so nested children are appended to the
						// fresh child's own empty list.
						fetchChildren(childExpression);
					}
					// The address is resolved after the child's subtree exists, so resolveAddress
					// also walks the grandchildren again.
					resolveAddress(childExpression);
					parent.addChildExpression(childExpression);
					// Only leaves that won a live-watch slot are registered with the poll thread.
					if (childExpression.isLivewatched()) {
						addWatchItem(childExpression);
					}
				}
			}
		}
		
	}
	
	/**
	 * Fills in the address from GDB when it is empty, creates a temporary GDB variable that
	 * dereferences that address for plain non-global names, sets Telnet readability, notifies
	 * listeners, and then recurses through the children.
	 */
	private void resolveAddress(Expression expr) {
		// --- Get the associated GDB path expression and evaluate
		//     it as an address (&xxx).
		if (expr.getAddress().isEmpty()) {
			// addressLookup asks GDB for (unsigned long)&path; e.g. a reply of "4096" or "0x1000"
			// is decoded to 4096 and stored as "0x1000".
			Long address = this.addressLookup(expr.getGdbPathExpression());
			if (address != null) {
				String addressStr = "0x" + Long.toHexString(address.longValue());
				expr.setAddress(addressStr);
			}
		}
		//     If we have an address, create a variable out of the 
		//     object.
		if (expr.getAddress() != null) {
			// The temporary variable is created only for legal C identifiers that are not in the
			// global-variable map and have a known type; e.g. a local int at 0x1000 becomes the
			// variable for *(int *)0x1000, which later updates read in place of the main variable.
			if (Common.isLegalCVariableName(expr.getExpression())
					&& !isGlobalVariable(expr.getExpression())
					&& expr.getType().length() > 0) {
				MIVarCreateInfo varInfo = null;
				IGDBLiveDataService tmpService = getLiveService();
				String createCommand = "*(" + expr.getType() + " *)" + expr.getAddress();
				if (tmpService != null) {
					varInfo = tmpService.createVar(createCommand);
					if (varInfo != null) {
						expr.setGdbTempVarName(varInfo.getName());
					}
				}
			}
			// Global names clear any temporary name, so updates and format changes use the main
			// GDB variable.
			if (isGlobalVariable(expr.getExpression())) {
				expr.setGdbTempVarName("");
			}
			// --- Now, for watching the memory directly, okay.
			if (isOldGDB && expr.getAddress().length() > 0 && expr.getSize() > 0) {
				expr.setCanTelnetWatch(true);
			}
			else {
				expr.setCanTelnetWatch(expr.isEditable());
			}
			// Listeners are notified once per node, including every node reached by the recursion
			// below.
			notifyExpressionUpdate(expr);
			// --- Recurse.
			for (Expression e : expr.getExpressions()) {
				resolveAddress(e);
			}	
		}
	}
	
	/**
	 * check name is global variable
	 * @param var
	 * @return
	 */
	private boolean isGlobalVariable(String var) {
		// A null name or a null map counts as not global.
		if (var == null || globalVariableMap == null) {
			return false;
		}
		return globalVariableMap.containsKey(var);
	}
	
	/**
	 * 通过GDB获取变量地址
	 * @param expression
	 * @return
	 */
	private Long addressLookup(String expression) {
		// --- Use GDB "evaluate" command to return the "&expression".
		IGDBLiveDataService tmpService = getLiveService();
		// Returns null when no service is registered, the reply is empty, or the reply is not a
		// number Long.decode accepts (decimal, 0x hex or octal with a leading zero).
		if (tmpService != null) {
			String address = tmpService.evaluateExpression("(unsigned long)&" + expression);
			if (address != null && !address.isEmpty()) {
				try {
					long expVal = Long.decode(address).longValue();
					return Long.valueOf(expVal);
				} catch (NumberFormatException ex) {
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Updates an expression recursively
	 * @param expr
	 */
	private void updateExpressionRecursivelyByGDB(IGDBLiveDataService liveGDBService, Expression expr, boolean halted) {
		// --- Exit on error.
		if (expr == null) {
			return;
		}
		// --- Do my children first.
		if (expr.getNumChildren() > 0) {
			// Children are visited before the node itself; only live-watched leaves send an
			// update, so an aggregate node never sends a request.
			for (Expression child : expr.getExpressions()) {
				updateExpressionRecursivelyByGDB(liveGDBService, child, halted);
			}
		}
		// --- Update myself.
		// Only update the last node
		if ((expr.getNumChildren() > 0) || (!expr.isLivewatched())) {
			return;
		}
		// A request id is taken before the read, and the reply is handed to LiveDate with it,
		// including null or error replies, before the error check below.
		int requestId = LiveDate.getRequestId();
		
		// The temporary variable made by resolveAddress is preferred over the main variable when
		// present.
		String varname = expr.getGdbTempVarName().isEmpty() ? 
				expr.getGdbVarName() : expr.getGdbTempVarName();
		
		MIVarUpdateInfo updateInfo = liveGDBService.updateVar(varname);
		LiveDate.saveData(requestId, updateInfo, expr, cpuPlatform);
		
		if (updateInfo == null || updateInfo.isError()) {
			return;
		}
		// Loop through variables that have been updated
		for (MIVarChange change : updateInfo.getMIVarChanges()) {
			// A change applies to this node if it names either of the node's variables; changes
			// for other variables in the reply are ignored.
			if (change.getVarName().equals(expr.getGdbVarName())
					|| change.getVarName().equals(expr.getGdbTempVarName())) {
				expr.setValue(change.getValue());
				expr.setPristine(false);
			}
		}
	}

	/**
	 * Updates an expression recursively
	 * @param expr
	 */
	private void updateExpressionRecursivelyByTelnet(Telnet telnetService, Expression expr, boolean halted) {
		
		// --- Exit on error, handle whole tree.
		if (expr == null) {
			return;
		}
		// Unlike the GDB path, children are walked without checking numChildren first.
		for (Expression child : expr.getExpressions()) {
			updateExpressionRecursivelyByTelnet(telnetService, child, halted);
		}
		// --- Update myself.
		if (!expr.isLivewatched() 
				|| !expr.isCanTelnetWatch() 
				|| expr.getNumChildren() > 0) {
			return;
		}
		// Reads the expression's size at its stored address, passing the CPU width along, under a
		// fresh request id that LiveDate records together with the reply.
		if (telnetService != null) {
			int requestId = LiveDate.getRequestId();
			TelnetData updateInfo = telnetService.getTelnet(requestId, expr.getAddress(), expr.getSize(), cpuPlatform);
			
			LiveDate.saveData(requestId, updateInfo, expr, cpuPlatform);
			
			if (updateInfo != null) {
				//update countError
				counttelneterror = telnetService.getCountError();
				String val = updateInfo.getValue();
				if (val != null) {
					// decode value
					val = String.valueOf(EndianConverter.hexToCVariable(val, expr.getType(), expr.getFormat(), cpuPlatform));
					expr.setValue(val);
					expr.setPristine(false);
				}
			}
			// pollItem passes false, so this re-resolution happens only for callers that pass
			// true.
			if (halted) {
				resolveAddress(expr);
			}		
		}
	}
	
	
	/******************************************************************************
	 * Event handling: send an Expression object to the listeners.
	 ******************************************************************************/
	
	/**
	 * Dispose: store the expressions and parameters.
	 */
	public void dispose() {
		// store the expressions in a persistent way
		ExpressionState.saveExpressions(expressions);
		
		// store parameters (like the current number format)
		ArrayList<String> params = new ArrayList<String>();
		// The saved string has the form NUMBER_FORMAT=<id>, e.g. NUMBER_FORMAT=1 for hex, which
		// the constructor parses back; per-address formats in numberFormatMap are not saved.
		params.add(PARAM_ID_NUMBER_FORMAT + "=" + numberFormat);
		ExpressionState.saveParams(params);
	}
	
	/**
	 * Notify listeners of a change in expression.
	 * @param expr
	 */
	private void notifyExpressionUpdate(Expression expr) {
		// addExpression passes null to signal a list change instead of a single expression;
		// listeners run on the caller's thread.
		for (ILiveExpressionsListener listener : listeners) {
			listener.expressionUpdate(expr);
		}
	}
	
	/************************************************************************
	 * Private methods.
	 ************************************************************************/
	
	/**
	 * Evaluate an expression.
	 * @param expr
	 * @return
	 */
	private synchronized Expression evaluate(String expr) {
		// --- Exit on error.
		if (expr == null || expr.isEmpty()) {
			// Returns null when the text is empty, no service is registered or the service gives
			// no reply; a GDB error still returns an Expression, marked not GDB-readable.
			return null;
		}
		// --- Create a GDB variable.
		MIVarCreateInfo varInfo = null;
		
		IGDBLiveDataService tmpService = getLiveService();
		if (tmpService != null) {
			// create a GDB variable
			varInfo = tmpService.createVar(expr);
			if (varInfo != null) {
				// create the expressions (an array, such as "int [4]", splits into blocks)
				Expression expression = varInfo.getType().endsWith("]") ? new ArrayExpression(expr, null) : new Expression(expr, null);
				if (!varInfo.isError()) {
					expression.setValue(varInfo.getValue());
					
					// mark as live-watched if it is a leaf and the limit allows it
					int lwnum = this.getLiveWatchNum();
					// A leaf claims a live-watch slot only while the shared count is below the
					// limit.
					if (varInfo.getNumChildren() == 0 && lwnum < this.liveWatchNumLimit) {
						expression.setLivewatched(true);
						this.setLiveWatchNum(lwnum + 1);
					} 
					
					expression.setType(varInfo.getType());
					expression.setGdbVarName(varInfo.getName());
					expression.setNumChildren(varInfo.getNumChildren());
					expression.setGdbPathExpression(expr);
					expression.setCanGDBWatch(true);
					// get the editable attribute
					MIVarShowAttributesInfo varAttributes = tmpService.showVarAttributes(varInfo.getName());
					boolean editable = false;
					if (varAttributes != null) {
						editable = varAttributes.isEditable();
					}
					expression.setEditable(editable);

					// change number format
					if (numberFormat != FORMAT_DEFAULT) {
						changeNumberFormat(expression);
					}
					// add size
					MIVarCreateInfo sizeInfo = tmpService.infoVarSizeExpression(expr);
					// Without a usable size reply, both read paths are disabled for this
					// expression.
					if (sizeInfo != null && !sizeInfo.isError()) {
						expression.setSize(Integer.parseInt(sizeInfo.getValue()));
					} else {
						expression.setCanGDBWatch(false);
						expression.setCanTelnetWatch(false);
					}
					resolveAddress(expression);
					MIStackListFramesInfo location = tmpService.gdbWhereLocation();
					if (location != null) {
						for (MIFrame frame : location.getMIFrames()) {
							if (frame.getLevel() == 0) {
								expression.setLocation(frame);
							}
						}
					}
				} else {
					expression.setCanGDBWatch(false);
				}
				
				// An error result is never live-watched, because the flag is set only on success,
				// so only successful leaves are registered.
				if (expression.isLivewatched()) {
					this.addWatchItem(expression);
				}
				return expression;
			}
		}
		return null;
	}

	// Remote connection
	/**
	 * Set a service used for live data retrieval.
	 * @param liveService
	 */
	public synchronized void setLiveService(IGDBLiveDataService liveService) {
		this.liveService = liveService;
	}

	/**
	 * Get the service, if it is still registered.
	 * @return
	 */
	public IGDBLiveDataService getLiveService() {
		// An unregistered service is treated like a missing one, so every caller must handle null.
		if (liveService == null || !liveService.isRegistered()) {
			return null;
		}
		// ---
		return liveService;
	}

	/**
	 * Set a telnet connection
	 * @param telnetService
	 */
	public synchronized void setLiveTelnet(Telnet telnetService) {
		this.telnetService = telnetService;
	}
	
	/**
	 * Set is nonstop debugging
	 * @param isNonStop
	 */
	public synchronized void setNonStop(boolean isNonStop) {
		this.isNonStop = isNonStop;
	}

	/**
	 * Get the telnet connection, if it is connected.
	 * @return
	 */
	public Telnet getLiveTelnet() {
		//check null
		if (telnetService == null || !telnetService.isConnect()) {
			// A Telnet object that reports no connection is treated as absent.
			return null;
		}
		// ---
		return telnetService;
	}
	
	/**
	 * Set the LiveWatch speed
	 * @param liveWatchSpeed
	 */
	public void setLiveWatchSpeed(int liveWatchSpeed) {
		this.liveWatchSpeed = liveWatchSpeed;
	}
	
	/**
	 * Set the LiveWatch Data Source
	 * @param dataSource
	 */
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Get the LiveWatch Data Source
	 * @return
	 */
	public String getDataSource() {
		return dataSource;
	}

	/**
	 * Set the project being debugged
	 * @param project
	 */
	public void setProject(IProject project) {
		this.project = project;
	}

	/**
	 * Get the Data Source Default
	 * @return
	 */
	private String getDataSourceDefault() {
		// Also writes the field, so calling it overrides any source set by setDataSource; with a
		// project set, the project's LiveWatch preference decides.
		dataSource = "GDB";
		if (project != null) {
			LiveWatchPreferenceStore liveWatchStore = new LiveWatchPreferenceStore(project);
			dataSource = liveWatchStore.getDataSourcePreferenceStore();
		}
		return dataSource;
	}

	/**
	 * Set the LiveWatch State
	 * @param liveWatchPause
	 */
	public synchronized void setLiveWatchPause(boolean liveWatchPause) {
		this.liveWatchPause = liveWatchPause;
	}
	
	/**
	 * Get the LiveWatch State
	 * @return
	 */
	public boolean getLiveWatchPause() {
		return liveWatchPause;
	}

	
	/**
	 * Get the LiveWatch speed
	 * @return
	 */
	public int getLiveWatchSpeed() {
		return liveWatchSpeed;
	}
	
	/**
	 * Set the number format.
	 * @param format
	 */
	public synchronized void setNumberFormat(int format) {
		// Applies the new format to top-level expressions only; changeNumberFormat(Expression)
		// does not descend into children.
		numberFormat = format;
		changeNumberFormat(expressions);
	}

	/**
	 * Set the number format and the poll type.
	 * @param format
	 * @param state
	 */
	public synchronized void setNumberFormat(int format, int state) {
		autoUpdate = state;
		setNumberFormat(format);
	}

	/**
	 * Make the format the current one and apply it to the expression.
	 * @param format
	 * @param state
	 * @param expr
	 */
	public synchronized void updateNumberFormat(int format, int state, Expression expr) {
		autoUpdate = state;
		numberFormat = format;
		changeNumberFormat(expr);
	}

	/**
	 * Get the poll type.
	 * @return
	 */
	public int getAutoUpdate() {
		return autoUpdate;
	}

	/**
	 * Update the number format of an array of expression objects.
	 * @param list
	 */
	public void changeNumberFormat(ArrayList<Expression> list) {
		Iterator<Expression> it = list.iterator();
		while (it.hasNext()) {
			Expression expr = it.next();
			if (expr == null || expr.getExpression() == null) {
				continue;
			}
			changeNumberFormat(expr);
		}
	}

	/**
	 * Get the number format of the expression
	 * @return
	 */
	public int getNumberFormat(Expression exp) {
		// Looks up by the current address, so a format stored while the expression held a
		// different address is not found here.
		if (numberFormatMap.containsKey(exp.getAddress())) {
			return numberFormatMap.get(exp.getAddress());
		}
		else {
			return FORMAT_DEFAULT;
		}
	}

	/**
	 * Get the current number format
	 * @return
	 */
	public int getNumberFormat() {
		return numberFormat;
	}
	
	/**
	 * Change the number format of the expression.
	 * @param expr
	 */
	private void changeNumberFormat(Expression expr) {
		// first convert to MI number format
		String gdbFmt = getGdbFmt(numberFormat);
		
		// The format string is stored on the expression even when no service is registered; Telnet
		// reads decode with it.
		expr.setFormat(gdbFmt);
		
		// Update the variable format object
		IGDBLiveDataService tmpService = getLiveService();
		if (tmpService != null) {
			// The temporary variable is preferred, which is the same variable that
			// updateExpressionRecursivelyByGDB polls.
			String varname = expr.getGdbTempVarName().isEmpty() ? expr.getGdbVarName() : expr.getGdbTempVarName();
			MIVarSetFormatInfo formatInfo = tmpService.setFormatVar(varname, gdbFmt);
			// A non-null reply records the format under the expression's address and shows the
			// reformatted value that GDB returns.
			if (formatInfo != null) {
				numberFormatMap.put(expr.getAddress(), numberFormat);
				expr.setValue(formatInfo.getValue());
				notifyExpressionUpdate(expr);
			}
		}
	}

	/**
	 * Check the mcfg_info records of a GDB output.
	 * @param output
	 */
	public void getLocationFromMIResult(MIOutput output) {
		// Looks at console lines starting with mcfg_info, but only when the output has a result
		// record, and logs lines that have fewer than three whitespace-separated tokens.
		MIResultRecord resultRecord = output.getMIResultRecord();
		if (resultRecord != null) {
			for (MIOOBRecord record : output.getMIOOBRecords()) {
				if (record instanceof MIConsoleStreamOutput out) {
					String text = out.getString();
					if (text != null && text.startsWith("mcfg_info")) {
						String[] parts = text.trim().split("\\s+");
						// Check if the string has at least three parts
						if (parts.length < 3) {
							Logging.logInfo("[LOG] Input string does not match expected format.", "");
						}
					}
				}
			}
		}
	}

	public int getLiveWatchNum() {
		return liveWatchNum;
	}
	
	public void setLiveWatchNum(int lwNum) {
		// Clamps the count into 0..limit; e.g. with a limit of 100, -3 becomes 0 and 120 becomes
		// 100.
		lwNum = (lwNum <= 0) ? 0 : lwNum;
		lwNum = (lwNum >= this.liveWatchNumLimit) ? this.liveWatchNumLimit : lwNum;
		this.liveWatchNum = lwNum;
	}
	
	public void setLiveWatchNumDown() {
		// Unlike setLiveWatchNum, no clamping is applied here.
		liveWatchNum--;
	}
	
	/**
	 * Get the LiveWatch limit 
	 * @return
	 */
	public int getLiveWatchNumLimit() {
		return liveWatchNumLimit;
	}

	/**
	 * Set the LiveWatch limit 
	 * @param liveWatchNumLimit
	 */
	public void setLiveWatchNumLimit(int liveWatchNumLimit) {
		// Lowering the limit neither reduces liveWatchNum nor unmarks watched expressions; it only
		// stops new leaves from claiming slots while the count is at or above the limit.
		this.liveWatchNumLimit = liveWatchNumLimit;
	}

	/**
	 * Get the LivePlot preview size
	 * @return
	 */
	public int getLivePlotPreviewSize() {
		return livePlotPreviewSize;
	}
	
	/**
	 * Get the LivePlot limit
	 * @return
	 */
	public int getLivePlotNumLimit() {
		return livePlotNumLimit;
	}

	/**
	 * Set the LivePlot preview size
	 * @param livePlotPreviewSize
	 */
	public void setLivePlotPreviewSize(int livePlotPreviewSize) {
		this.livePlotPreviewSize = livePlotPreviewSize;
	}
	
	/**
	 * Set the LivePlot limit
	 * @param livePlotNumLimit
	 */
	public void setLivePlotNumLimit(int livePlotNumLimit) {
		this.livePlotNumLimit = livePlotNumLimit;
	}
	
	/**
	 * Get the LivePlot nr
	 * @return
	 */
	public int getLivePlotNum() {
		return livePlotNum;
	}

	/**
	 * Set the LivePlot nr
	 * 
	 * @param livePlotNum
	 */
	public void setLivePlotNum(int livePlotNum) {
		this.livePlotNum = livePlotNum;
	}
	
	/**
	 * Change the LivePlot nr
	 */
	public void setLivePlotNumDown() {
		livePlotNum--;
	}
	
	/**
	 * Set the list of global variables
	 * 
	 * @param variableMap
	 */
	public void setListGlobalVariable(Map<String, MISymbolInfoVariablesInfo.GlobalVariable> variableMap) {
		// The map reference is stored as given, and isGlobalVariable treats a null map as having
		// no globals.
		globalVariableMap = variableMap;
	}
	
	public Map<String, MISymbolInfoVariablesInfo.GlobalVariable> getListGlobalVariable() {
		return globalVariableMap;
	}
	
	/**
	 * check gdb is old version
	 */
	private void checkGDBIsOld() {
		// In all-stop mode the source is forced to Telnet and the check counts as done without
		// contacting GDB. In non-stop mode the service decides, and with no service registered
		// checkedGDB stays false, so the next poll tries again.
		if (!this.isNonStop) {
			this.setDataSource("Telnet");
			// check GDB
			checkedGDB = true;
			return;
		}
		IGDBLiveDataService tmpService = getLiveService();
		if (tmpService != null) {
			isOldGDB = tmpService.checkGDBIsOld();
			if (isOldGDB) {
				this.setDataSource("Telnet");
			} 
			else {
				// set default data source
				dataSource = getDataSourceDefault();
			}
			// check GDB
			checkedGDB = true;
		}
	}

	/**
	 * set check gdb flag
	 * @param booleanValue
	 */
	public void setCheckedGDB(boolean booleanValue) {
		// Clearing the flag makes the next pollItem repeat the check, which may change dataSource
		// again.
		this.checkedGDB = booleanValue;
	}

	public String getName() {
		// Fixed name used as the prefix of the poll-thread keys in addWatchItem and
		// removeWatchItem.
		return "LiveExpressions";
	}
}
