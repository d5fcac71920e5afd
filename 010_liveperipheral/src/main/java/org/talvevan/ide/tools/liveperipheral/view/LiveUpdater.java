/*
 * Reads the live values of peripheral registers from a debug target and pushes them into the
 * register view. A shared PollThread calls pollItem for each watched Register, and
 * readRegisterData does a one-off read of a given list. Each read goes either through a GDB memory
 * read or through a Telnet request, depending on dataSource and on whether GDB is old. The result
 * is written back into the Register and a view refresh follows. getInContext picks the registers
 * marked "autoupdate", and updateLiveRegister and delLiveRegister add them to or remove them from
 * the poll thread.
 */
package org.talvevan.ide.tools.liveperipheral.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResultRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MITargetStreamOutput;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.swt.widgets.Display;
import org.talvevan.ide.tools.liveexpressions.dialog.LiveWatchPreferenceStore;
import org.talvevan.ide.tools.liveperipheral.Common;
import org.talvevan.ide.tools.liveperipheral.model.HexOrDecimal;
import org.talvevan.ide.tools.liveperipheral.model.Register;
import org.talvevan.ide.tools.liveperipheral.model.RegisterModel;
import org.talvevan.ide.tools.liveperipheral.model.TreeNode;
import org.talvevan.ide.tools.liveperipheral.state.Expression;
import org.talvevan.ide.tools.liveperipheral.state.ITargetDataProvider;
import org.talvevan.ide.tools.liveperipheral.state.NodeProperties;
import org.talvevan.ide.tools.liveperipheral.state.Properties;
import org.talvevan.ide.tools.liveservice.PollThread;
import org.talvevan.ide.tools.liveservice.Pollable;
import org.talvevan.ide.tools.liveservice.debug.launch.livedata.IGDBLiveDataService;
import org.talvevan.ide.tools.liveservice.debug.ui.views.GlobalUIUpdater;
import org.talvevan.ide.tools.liveservice.telnet.Telnet;
import org.talvevan.ide.tools.liveservice.telnet.TelnetData;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Acts as the Pollable callback for its watch items, which PollThread stores under keys of the
 * form "LiveUpdater-<name>-<path>".
 */
public class LiveUpdater implements Pollable {
	public static final int FORMAT_DEFAULT = 0;
	public static final int FORMAT_HEX = 1;
	public static final int FORMAT_DEC = 2;
	public static final int FORMAT_OCTAL = 3;
	public static final int FORMAT_BINARY = 4;
	public static final int FORMAT_STRING = 5;
	public static final int CLASS_ARRAY = 0;
	public static final int CLASS_ARRAY_BLOCK = 1;
	public static final int CLASS_PTR = 2;
	public static final int CLASS_OTHER = 3;

	public static final String PARAM_ID_NUMBER_FORMAT = "NUMBER_FORMAT";

	enum ModelState {
		RESET,
		READY,
	}

	private int liveWatchSpeed = 100;
	private int liveWatchNumLimit = 100;
	/**
	 * setLiveWatchNum keeps this within 0..liveWatchNumLimit, while setLiveWatchNumDown decrements
	 * it without that clamp.
	 */
	private int liveWatchNum = 0;
	private int livePlotNumLimit = 100;
	private int livePlotNum = 0;
	private int livePlotPreviewSize = 1000;
	/**
	 * Null means no source has been chosen yet, and the first read fills it in; only the values
	 * "GDB" and "Telnet" lead to a read.
	 */
	private String dataSource = null;
	private boolean liveWatchPause = false;
	/**
	 * Copied from the Telnet service after each Telnet read; once it reaches 100, pollItem stops
	 * reading.
	 */
	private int counttelneterror = 0;
	private int cpuPlatform = 32;
	private boolean isOldGDB = false;
	/**
	 * Set once checkGDBIsOld has decided the data source; it stays false while the GDB service is
	 * unavailable, so the check is retried on the next read.
	 */
	private boolean checkedGDB = false;
	LivePeripheralView lpView;
	Map<String, Expression.ResType> disableConditionResultCache = new HashMap<>();
	Map<String, Integer> numberFormatMap = new HashMap<>();
	private IGDBLiveDataService liveService;
	private Telnet telnetService;
	private boolean isNonStop = false;
	private PollThread pollThread = null;

	// caching
	private Map<String, Register> currentRegPathMap = null; // path -> Register
	private TreeNode lastKnownRoot = null;

	ModelState modelState = ModelState.RESET;

	public LiveUpdater(LivePeripheralView lpView) {
		this.lpView = lpView;
		setLiveService(this.liveService);
		new ITargetDataProvider() {

			@Override
			public MemoryByte[] readMemory(String address, int nrBytes) {
				return liveService.readMemory(address, nrBytes);
			}

			@Override
			public void readMemory(String address, int nrBytes, DataRequestMonitor<MIDataReadMemoryInfo> rm) {
				liveService.readMemory(address, nrBytes, rm);
			}

		};

		pollThread = PollThread.getInstance();
	}

	/**
	 * Reads Common.getWordSize(expr) bytes at the register's address. It returns without changing
	 * the register if the address, size, service or result is null. If the full length comes back,
	 * the value is taken from the raw bytes. A short read sets NO_VALUE, and an error result
	 * clears the register's GDB-watch flag.
	 */
	private void updateExpressionRecursivelyByGDB(IGDBLiveDataService liveGDBService, Register expr, boolean halted) {

		if (expr == null)
			return;

		if (expr.getAddress() == null || expr.getSize() == null) {
			return;
		}
		String address = expr.getAddress().hexString();
		int bytesToRead = Common.getWordSize(expr);

		if (liveGDBService == null) {
			return;
		}
		MIDataReadMemoryInfo dataReadInfo = liveGDBService.readMemoryByAddress(address, bytesToRead);
		if (dataReadInfo == null) {
			return;
		}
		if (!dataReadInfo.isError()) {
			MemoryByte[] miMem = dataReadInfo.getMIMemoryBlock();

			int requestId = LiveDate.getRequestId();

			// The bytes are stored under a fresh request id before the length check, so short
			// reads are recorded too.
			LiveDate.saveData(requestId, miMem, expr, cpuPlatform);

			// For example, if 4 bytes are requested and only 2 come back, the register shows
			// NO_VALUE instead of a partial number.
			if (miMem.length == bytesToRead) {
				String retVal = org.talvevan.ide.tools.liveperipheral.Common.rawToValueString(miMem);
				if (retVal != null) {
					expr.setValue(HexOrDecimal.fromString(retVal));
				}
			} else {
				expr.setValue(HexOrDecimal.NO_VALUE);
			}

		} else {
			expr.setCanGDBWatch(false);
		}

	}

	/**
	 * Reads only registers flagged as Telnet-watchable. It asks for Common.getWordSize(expr) bytes at
	 * the register's address and turns the returned bytes, whatever the register's width, into its
	 * value. The reply is saved to LiveDate even when it is null.
	 */
	private void updateExpressionRecursivelyByTelnet(Telnet telnetService, Register expr, boolean halted) {
		if (expr == null)
			return;

		if (expr.isCanTelnetWatch() && telnetService != null && expr.getAddress() != null && expr.getAddress().isDefined()) {
			int requestId = LiveDate.getRequestId();
			TelnetData updateInfo = telnetService.getTelnet(requestId, expr.getAddress().hexString(),
					Common.getWordSize(expr), cpuPlatform);

			LiveDate.saveData(requestId, updateInfo, expr, cpuPlatform);

			if (updateInfo != null) {
				counttelneterror = telnetService.getCountError();
				String val = updateInfo.getValue();
				if (val != null) {
					expr.setValue(HexOrDecimal.fromString(Common.rawToValueString(val)));
				}

			}
		}

	}

	public synchronized void setLiveService(IGDBLiveDataService liveService) {
		this.liveService = liveService;
	}

	/**
	 * Returns null unless the service is registered, so callers can treat null as "GDB not
	 * available".
	 */
	public IGDBLiveDataService getLiveService() {
		if (liveService != null && liveService.isRegistered()) {
			return liveService;
		} else {
			return null;
		}
	}

	public synchronized void setLiveTelnet(Telnet telnetService) {
		this.telnetService = telnetService;
	}

	public synchronized void setNonStop(boolean isNonStop) {
		this.isNonStop = isNonStop;
	}

	/**
	 * Returns null unless the Telnet session is connected.
	 */
	public Telnet getLiveTelnet() {
		if (telnetService != null && telnetService.isConnect()) {
			return telnetService;
		} else {
			return null;
		}
	}

	public void setLiveWatchSpeed(int liveWatchSpeed) {
		this.liveWatchSpeed = liveWatchSpeed;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getDataSource() {
		return dataSource;
	}

	/**
	 * Assigns the dataSource field as a side effect. It uses "Telnet" when the view has no
	 * project, and otherwise the project's live-watch preference.
	 */
	private String getDataSourceDefault() {
		dataSource = "Telnet";

		IProject project = lpView.getProjectState().getProject();
		if (project != null) {
			LiveWatchPreferenceStore liveWatchStore = new LiveWatchPreferenceStore(project);
			dataSource = liveWatchStore.getDataSourcePreferenceStore();
		}

		return dataSource;
	}

	public synchronized void setLiveWatchPause(boolean liveWatchPause) {
		this.liveWatchPause = liveWatchPause;

	}

	public boolean getLiveWatchPause() {
		return liveWatchPause;
	}

	public int getLiveWatchSpeed() {
		return liveWatchSpeed;
	}

	/**
	 * Only when a result record is present, scans the console stream records that start with
	 * "mcfg_info" and logs when they have fewer than three whitespace-separated fields; nothing is
	 * stored.
	 */
	public void getLocationFromMIResult(MIOutput locals) {

		MIResultRecord rr = locals.getMIResultRecord();

		if (rr != null) {
			MIOOBRecord[] records = locals.getMIOOBRecords();
			for (MIOOBRecord r : records) {

				if (r instanceof MIConsoleStreamOutput) {
					MIConsoleStreamOutput out = (MIConsoleStreamOutput) r;

					String str = out.getString();
					if (str == null) {
						continue;
					}
					if (str.startsWith("mcfg_info")) {
						String[] parts = str.trim().split("\\s+"); // Split by one or more spaces
						if (parts.length < 3) {
							Logging.logInfo("[LOG] Input string does not match expected format.", "");
						}
					}

				}

			}
		}

	}

	/**
	 * Takes the first non-blank target stream line that contains a colon and returns the first
	 * word after that colon. For example, "x: 0x10 ok" gives "0x10", while "x:" throws
	 * IllegalArgumentException. Returns null when no record matches.
	 */
	public static String parseFirstWord(MIOOBRecord[] oobRecords) {
		for (MIOOBRecord record : oobRecords) {
			if (record instanceof MITargetStreamOutput) {
				MITargetStreamOutput output = (MITargetStreamOutput) record;
				String outputLine = output.getString(); // Assign the string value to outputLine
				// Check if outputLine is not null or blank and contains ':'
				if (outputLine != null && !outputLine.trim().isEmpty() && outputLine.contains(":")) {

					int colonIndex = outputLine.indexOf(':');
					String dataPart = outputLine.substring(colonIndex + 1).trim(); // Get part after ':' and trim

					// Split by whitespace and extract the first word
					String[] words = dataPart.split("\\s+"); // Split by one or more spaces
					if (words.length > 0 && !words[0].isEmpty()) {
						return words[0]; // Return the first word
					} else {
						throw new IllegalArgumentException("No data found");
					}
				}
			}
		}
		return null;
	}

	public int getLiveWatchNum() {
		return liveWatchNum;
	}

	public void setLiveWatchNum(int lwNum) {
		// Make sure the number is not negative
		lwNum = lwNum <= 0 ? 0 : lwNum;
		// Make sure the number does not exceed MAX
		lwNum = lwNum >= liveWatchNumLimit ? liveWatchNumLimit : lwNum;

		liveWatchNum = lwNum;
	}

	public void setLiveWatchNumDown() {
		liveWatchNum--;
	}

	public int getLiveWatchNumLimit() {
		return liveWatchNumLimit;
	}

	public void setLiveWatchNumLimit(int liveWatchNumLimit) {
		this.liveWatchNumLimit = liveWatchNumLimit;
	}

	public int getLivePlotPreviewSize() {
		return livePlotPreviewSize;
	}

	public int getLivePlotNumLimit() {
		return livePlotNumLimit;
	}

	public void setLivePlotPreviewSize(int livePlotPreviewSize) {
		this.livePlotPreviewSize = livePlotPreviewSize;
	}

	public void setLivePlotNumLimit(int livePlotNumLimit) {
		this.livePlotNumLimit = livePlotNumLimit;
	}

	public int getLivePlotNum() {
		return livePlotNum;
	}

	public void setLivePlotNum(int livePlotNum) {
		this.livePlotNum = livePlotNum;
	}

	public void setLivePlotNumDown() {
		livePlotNum--;
	}

	/**
	 * In all-stop mode, Telnet is always used. In non-stop mode, GDB is asked whether it is old:
	 * if so, Telnet is used, and otherwise the project preference applies. If no GDB service is
	 * registered yet, nothing is decided and checkedGDB stays false.
	 */
	private void checkGDBIsOld() {
		if (isNonStop == false) {
			setDataSource("Telnet");
			checkedGDB = true;
			return;
		}

		IGDBLiveDataService tmpService = getLiveService();
		if (tmpService != null) {
			isOldGDB = tmpService.checkGDBIsOld();
			if (isOldGDB == true) {
				setDataSource("Telnet");
			} else {
				dataSource = getDataSourceDefault();
			}

			checkedGDB = true;
		}

	}

	public void setCheckedGDB(boolean checked) {
		checkedGDB = checked;
	}

	public void addWatchItem(Register item) {
		if (item == null)
			return;

		// The key must be built the same way as in removeWatchItem, or the item cannot be removed
		// from the poll thread.
		String key = getName() + "-" + item.getName() + "-" + item.getPath();
		pollThread.addWatchItem(key, item, this);
	}

	public void removeWatchItem(Register item) {
		if (item == null)
			return;

		String key = getName() + "-" + item.getName() + "-" + item.getPath();
		pollThread.removeWatchItem(key, item);
	}

	/**
	 * The guards run in this order: null item, Telnet error cap, pause, then non-Register items.
	 * If dataSource is "GDB" while isOldGDB is set, or is any other value, no read happens but the
	 * refresh below is still scheduled.
	 */
	public void pollItem(Object item) {
		if (item == null)
			return;

		if (counttelneterror >= 100)
			return;

		if (getLiveWatchPause() == true)
			return;

		if (!(item instanceof Register))
			return;

		Register reg = (Register) item;

		if (checkedGDB == false)
			checkGDBIsOld();

		if (dataSource == null) {
			dataSource = getDataSourceDefault();
		}

		if (("GDB".equals(dataSource) == true) && (isOldGDB == false)) {
			IGDBLiveDataService tmpService = getLiveService();
			if (tmpService == null) {
				return;
			}
			updateExpressionRecursivelyByGDB(tmpService, reg, false);

		} else if ("Telnet".equals(dataSource) == true) {
			Telnet tmpTelnet = getLiveTelnet();
			if (tmpTelnet == null) {
				return;
			}

			updateExpressionRecursivelyByTelnet(tmpTelnet, reg, false);
		}

		// The refresh is handed to GlobalUIUpdater under the register's name and updates only this
		// one register in the tabs.
		GlobalUIUpdater.getInstance().schedule(reg.getName(), () -> {
			List<Register> nodes = new ArrayList<>();
			nodes.add(reg);
			lpView.getRegisterTabs().updateRegisters(null, nodes);
		});

	}

	public String getName() {
		return "LiveUpdater";
	}

	/**
	 * Gathers the paths of every Register node whose "autoupdate" property is true; the set drops
	 * duplicates. Each path is then matched to a Register in the current tree, and paths no longer
	 * in the tree are skipped. The result follows HashSet order, not tree order.
	 */
	public List<Register> getInContext() {
		// What array we should return for update
		Properties properties = lpView.getProjectState().getProperties();
		RegisterModel model = RegisterModel.getInstance();

		TreeNode currentRoot = (model != null) ? model.getInvisibleRoot() : null;
		// Compares by reference, so a rebuilt model with a new root object forces the path map to
		// be rebuilt.
		if (currentRegPathMap == null || currentRoot != lastKnownRoot) {
			// cache currentRegPathMap
			Map<String, Register> newMap = new HashMap<>();
			if (currentRoot != null) {
				collectAllRegisters(newMap, currentRoot);
			}
			currentRegPathMap = newMap;
			lastKnownRoot = currentRoot;
		}

		Set<String> autoUpdatePaths = new HashSet<>();

		for (NodeProperties prop : properties.getProperties().values()) {
			TreeNode node = prop.getNode();
			if (node instanceof Register && properties.getProperty(node, "autoupdate", false)) {
				String path = node.getPath();
				if (path != null)
					autoUpdatePaths.add(path);
			}
		}

		List<Register> result = new ArrayList<Register>();
		for (String path : autoUpdatePaths) {
			Register reg = currentRegPathMap.get(path);
			if (reg == null)
				continue;
			result.add(reg);
		}

		return result;
	}

	/**
	 * Walks the tree depth first and sets each register's Telnet-watch flag, which ends up true
	 * unless GDB is old and the register has no address. Registers are indexed by path, and a
	 * later node with the same path replaces an
	 * earlier one.
	 */
	private void collectAllRegisters(Map<String, Register> out, TreeNode node) {
		if (node == null)
			return;

		if (node instanceof Register) {
			Register expr = (Register) node;
			if (isOldGDB && expr.getAddress() != null && expr.getAddress().isDefined()) {
				expr.setCanTelnetWatch(true);
			} else {
				expr.setCanTelnetWatch(false);
			}
			expr.setCanTelnetWatch(!isOldGDB || expr.isCanTelnetWatch());
			out.put(node.getPath(), expr);
		}

		for (TreeNode child : node.getChildren()) {
			collectAllRegisters(out, child);
		}
	}

	public void updateLiveRegister() {
		List<Register> inContextRegs = getInContext();
		for (Register reg : inContextRegs) {
			addWatchItem(reg);
		}
	}

	public void delLiveRegister() {
		List<Register> inContextRegs = getInContext();
		for (Register reg : inContextRegs) {
			removeWatchItem(reg);
		}
	}

	/**
	 * Reads every listed register once through the chosen data source and then refreshes them all
	 * together. If the needed service is unavailable, it returns at once and the view is not
	 * refreshed for any of them.
	 */
	public void readRegisterData(List<Register> registers, ITargetDataProvider dataProvider) {

		if (checkedGDB == false)
			checkGDBIsOld();

		if (dataSource == null) {
			dataSource = getDataSourceDefault();
		}
		List<Register> nodes = new ArrayList<>();

		for (Register reg : registers) {

			if (("GDB".equals(dataSource) == true) && (isOldGDB == false)) {
				IGDBLiveDataService tmpService = getLiveService();
				if (tmpService == null) {
					return;
				}
				updateExpressionRecursivelyByGDB(tmpService, reg, false);

			} else if ("Telnet".equals(dataSource) == true) {
				Telnet tmpTelnet = getLiveTelnet();
				if (tmpTelnet == null) {
					return;
				}

				updateExpressionRecursivelyByTelnet(tmpTelnet, reg, false);
			}
			nodes.add(reg);
		}

		// syncExec blocks the calling thread until the UI thread has applied the update.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				lpView.getRegisterTabs().updateRegisters(null, nodes);
			}
		});
	}

}
