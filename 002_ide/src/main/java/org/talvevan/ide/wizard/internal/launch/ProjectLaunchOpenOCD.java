/*
 * Holds the settings for one debug launch as a set of text values, each preset in its field
 * initializer so that a newly built object already describes a full launch. Every value is kept as
 * a String, including on/off flags, which use the words "true" and "false", and port numbers,
 * which are decimal text. Paired getters and setters store and return each value exactly as given,
 * with no parsing, trimming or null check, so whatever reads this object must do any conversion or
 * validation. No accessor depends on another, so they may be called in any order.
 */
package org.talvevan.ide.wizard.internal.launch;

public class ProjectLaunchOpenOCD {

	/**
	 * Defaults to "2", a number held as text rather than one of the true/false words used by most
	 * other fields.
	 */
	private String	ATTR_BUILD_BEFORE_LAUNCH_ATTR = "2";
	/**
	 * An empty string is the "not set" default here and in the other empty-string fields; null is
	 * also accepted by the setter and is kept apart from empty.
	 */
	private String	COREFILE_PATH = "";
	/**
	 * The ${cross_prefix} and ${cross_suffix} placeholders are stored literally; nothing in this
	 * class expands them.
	 */
	private String	DEBUG_NAME = "${cross_prefix}gdb${cross_suffix}";
	private String	doContinue = "true";
	private String	doDebugInRam = "true";
	/**
	 * With the defaults only the second reset is switched on: doFirstReset is "false" and
	 * doSecondReset is "true".
	 */
	private String	doFirstReset = "false";
	private String	doGdbServerAllocateConsole = "true";
	private String	doGdbServerAllocateTelnetConsole = "false";
	private String	doSecondReset = "true";
	private String	doStartGdbCLient = "true";
	private String	doStartGdbServer = "true";
	private String	enableSemihosting = "false";
	/**
	 * Kept even while doFirstReset is "false"; this class never checks the flag before handing the
	 * value out.
	 */
	private String	firstResetType = "init";
	private String	gdbClientOtherCommands = "";
	private String	gdbClientOtherOptions = "";
	private String	gdbServerConnectionAddress = "";
	private String	gdbServerExecutable = "";
	/**
	 * Timeout as decimal text, default "10"; its accessors sit at the end of the class rather than
	 * beside the other gdbServer ones.
	 */
	private String	gdbServerGdbTimeout = "10";
	/**
	 * Shares the default "3333" with portNumber, but the two are separate fields, so changing one
	 * leaves the other at its old value.
	 */
	private String	gdbServerGdbPortNumber = "3333";
	private String	gdbServerLog = "";
	private String	gdbServerOther = "";
	/**
	 * Three distinct defaults, 3333, 6666 and 4444, so the gdb, Tcl and telnet ports do not clash
	 * out of the box; nothing here stops a caller from setting two of them to the same number.
	 */
	private String	gdbServerTclPortNumber = "6666";
	private String	gdbServerTelnetPortNumber = "4444";
	private String	imageFileName = "";
	private String	imageOffset = "";
	/**
	 * A host name by default; the setter takes any text, including an address or an empty string.
	 */
	private String	ipAddress = "localhost";
	private String	jtagDevice = "GNU MCU OpenOCD";
	/**
	 * loadImage and loadSymbols both default to "true", with the image and symbols each taken from
	 * the project binary (see useProjBinaryForImage and useProjBinaryForSymbols).
	 */
	private String	loadImage = "true";
	private String	loadSymbols = "true";
	private String	MAPPED_RESOURCE_PATHS = "";
	/**
	 * Bracketed text kept as one String; it is not parsed into a list here.
	 */
	private String	MAPPED_RESOURCE_TYPES = "[4]";
	private String	otherInitCommands = "";
	private String	otherRunCommands = "";
	private String	pcRegister = "";
	private String	portNumber = "3333";
	private String	PROGRAM_NAME = "";
	/**
	 * Default project name; a caller that targets another project must overwrite it.
	 */
	private String	PROJECT_ATTR = "test_rv";
	private String	PROJECT_BUILD_CONFIG_AUTO_ATTR = "true";
	/**
	 * Full build-configuration id stored verbatim; nothing here builds, splits or checks it.
	 */
	private String	PROJECT_BUILD_CONFIG_ID_ATTR = "ilg.gnumcueclipse.managedbuild.cross.riscv.config.elf.debug.2021520729";
	/**
	 * Default reset type for the second reset, which is the one switched on by default.
	 */
	private String	secondResetType = "halt";
	private String	setPcRegister = "false";
	private String	setResume = "false";
	/**
	 * With setStopAt "true" and stopAt "main", a launch using the defaults asks to stop at main.
	 */
	private String	setStopAt = "true";
	private String	stopAt = "main";
	private String	svdPath = "";
	private String	symbolsFileName = "";
	private String	symbolsOffset = "";
	private String	UPDATE_THREADLIST_ON_SUSPEND = "false";
	/**
	 * Each file/project-binary pair defaults to file "false" and binary "true"; the class does not
	 * stop both being "true" at once.
	 */
	private String	useFileForImage = "false";
	private String	useFileForSymbols = "false";
	private String	useProjBinaryForImage = "true";
	private String	useProjBinaryForSymbols = "true";
	private String	useRemoteTarget = "true";


	/**
	 * Does no work: the field initializers above run as part of construction, so every value
	 * already holds its default when this body runs.
	 */
	public ProjectLaunchOpenOCD() {
	}

	/**
	 * Returns whatever was last stored, the default "2" if the setter was never called.
	 */
	public String getATTR_BUILD_BEFORE_LAUNCH_ATTR() {
		return ATTR_BUILD_BEFORE_LAUNCH_ATTR;
	}

	/**
	 * The parameter is the field name with its first letter lower-cased; the assignment needs no
	 * this. because the names differ.
	 */
	public void setATTR_BUILD_BEFORE_LAUNCH_ATTR(String aTTR_BUILD_BEFORE_LAUNCH_ATTR) {
		ATTR_BUILD_BEFORE_LAUNCH_ATTR = aTTR_BUILD_BEFORE_LAUNCH_ATTR;
	}

	public String getCOREFILE_PATH() {
		return COREFILE_PATH;
	}

	public void setCOREFILE_PATH(String cOREFILE_PATH) {
		COREFILE_PATH = cOREFILE_PATH;
	}

	public String getDEBUG_NAME() {
		return DEBUG_NAME;
	}

	public void setDEBUG_NAME(String dEBUG_NAME) {
		// Any String is accepted, including one without the placeholders, and replaces the default
		// completely.
		DEBUG_NAME = dEBUG_NAME;
	}

	public String getDoContinue() {
		return doContinue;
	}

	public void setDoContinue(String doContinue) {
		this.doContinue = doContinue;
	}

	public String getDoDebugInRam() {
		return doDebugInRam;
	}

	public void setDoDebugInRam(String doDebugInRam) {
		this.doDebugInRam = doDebugInRam;
	}

	public String getDoFirstReset() {
		return doFirstReset;
	}

	public void setDoFirstReset(String doFirstReset) {
		this.doFirstReset = doFirstReset;
	}

	public String getDoGdbServerAllocateConsole() {
		return doGdbServerAllocateConsole;
	}

	public void setDoGdbServerAllocateConsole(String doGdbServerAllocateConsole) {
		this.doGdbServerAllocateConsole = doGdbServerAllocateConsole;
	}

	public String getDoGdbServerAllocateTelnetConsole() {
		return doGdbServerAllocateTelnetConsole;
	}

	public void setDoGdbServerAllocateTelnetConsole(String doGdbServerAllocateTelnetConsole) {
		this.doGdbServerAllocateTelnetConsole = doGdbServerAllocateTelnetConsole;
	}

	public String getDoSecondReset() {
		return doSecondReset;
	}

	public void setDoSecondReset(String doSecondReset) {
		this.doSecondReset = doSecondReset;
	}

	public String getDoStartGdbCLient() {
		return doStartGdbCLient;
	}

	public void setDoStartGdbCLient(String doStartGdbCLient) {
		// The accessor names keep the field's spelling with capital L, so renaming the field means
		// renaming both methods.
		this.doStartGdbCLient = doStartGdbCLient;
	}

	public String getDoStartGdbServer() {
		return doStartGdbServer;
	}

	public void setDoStartGdbServer(String doStartGdbServer) {
		this.doStartGdbServer = doStartGdbServer;
	}

	public String getEnableSemihosting() {
		return enableSemihosting;
	}

	public void setEnableSemihosting(String enableSemihosting) {
		this.enableSemihosting = enableSemihosting;
	}

	public String getFirstResetType() {
		return firstResetType;
	}

	public void setFirstResetType(String firstResetType) {
		this.firstResetType = firstResetType;
	}

	public String getGdbClientOtherCommands() {
		return gdbClientOtherCommands;
	}

	public void setGdbClientOtherCommands(String gdbClientOtherCommands) {
		this.gdbClientOtherCommands = gdbClientOtherCommands;
	}

	public String getGdbClientOtherOptions() {
		return gdbClientOtherOptions;
	}

	public void setGdbClientOtherOptions(String gdbClientOtherOptions) {
		this.gdbClientOtherOptions = gdbClientOtherOptions;
	}

	public String getGdbServerConnectionAddress() {
		return gdbServerConnectionAddress;
	}

	public void setGdbServerConnectionAddress(String gdbServerConnectionAddress) {
		this.gdbServerConnectionAddress = gdbServerConnectionAddress;
	}

	public String getGdbServerExecutable() {
		return gdbServerExecutable;
	}

	public void setGdbServerExecutable(String gdbServerExecutable) {
		this.gdbServerExecutable = gdbServerExecutable;
	}

	public String getGdbServerGdbPortNumber() {
		return gdbServerGdbPortNumber;
	}

	public void setGdbServerGdbPortNumber(String gdbServerGdbPortNumber) {
		// Stores text, so a value such as "abc" or "70000" is accepted here and only fails, if at
		// all, where it is read as a port.
		this.gdbServerGdbPortNumber = gdbServerGdbPortNumber;
	}

	public String getGdbServerLog() {
		return gdbServerLog;
	}

	public void setGdbServerLog(String gdbServerLog) {
		this.gdbServerLog = gdbServerLog;
	}

	public String getGdbServerOther() {
		return gdbServerOther;
	}

	public void setGdbServerOther(String gdbServerOther) {
		this.gdbServerOther = gdbServerOther;
	}

	public String getGdbServerTclPortNumber() {
		return gdbServerTclPortNumber;
	}

	public void setGdbServerTclPortNumber(String gdbServerTclPortNumber) {
		this.gdbServerTclPortNumber = gdbServerTclPortNumber;
	}

	public String getGdbServerTelnetPortNumber() {
		return gdbServerTelnetPortNumber;
	}

	public void setGdbServerTelnetPortNumber(String gdbServerTelnetPortNumber) {
		this.gdbServerTelnetPortNumber = gdbServerTelnetPortNumber;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public String getImageOffset() {
		return imageOffset;
	}

	public void setImageOffset(String imageOffset) {
		this.imageOffset = imageOffset;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getJtagDevice() {
		return jtagDevice;
	}

	public void setJtagDevice(String jtagDevice) {
		this.jtagDevice = jtagDevice;
	}

	public String getLoadImage() {
		return loadImage;
	}

	public void setLoadImage(String loadImage) {
		this.loadImage = loadImage;
	}

	public String getLoadSymbols() {
		return loadSymbols;
	}

	public void setLoadSymbols(String loadSymbols) {
		this.loadSymbols = loadSymbols;
	}

	public String getMAPPED_RESOURCE_PATHS() {
		return MAPPED_RESOURCE_PATHS;
	}

	public void setMAPPED_RESOURCE_PATHS(String mAPPED_RESOURCE_PATHS) {
		MAPPED_RESOURCE_PATHS = mAPPED_RESOURCE_PATHS;
	}

	public String getMAPPED_RESOURCE_TYPES() {
		return MAPPED_RESOURCE_TYPES;
	}

	public void setMAPPED_RESOURCE_TYPES(String mAPPED_RESOURCE_TYPES) {
		MAPPED_RESOURCE_TYPES = mAPPED_RESOURCE_TYPES;
	}

	public String getOtherInitCommands() {
		return otherInitCommands;
	}

	public void setOtherInitCommands(String otherInitCommands) {
		this.otherInitCommands = otherInitCommands;
	}

	public String getOtherRunCommands() {
		return otherRunCommands;
	}

	public void setOtherRunCommands(String otherRunCommands) {
		this.otherRunCommands = otherRunCommands;
	}

	public String getPcRegister() {
		return pcRegister;
	}

	public void setPcRegister(String pcRegister) {
		this.pcRegister = pcRegister;
	}

	public String getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(String portNumber) {
		// Separate from setGdbServerGdbPortNumber; callers that want both ports to agree must set
		// both.
		this.portNumber = portNumber;
	}

	public String getPROGRAM_NAME() {
		return PROGRAM_NAME;
	}

	public void setPROGRAM_NAME(String pROGRAM_NAME) {
		PROGRAM_NAME = pROGRAM_NAME;
	}

	public String getPROJECT_ATTR() {
		return PROJECT_ATTR;
	}

	public void setPROJECT_ATTR(String pROJECT_ATTR) {
		// Overwrites the "test_rv" default; empty or null are stored as given.
		PROJECT_ATTR = pROJECT_ATTR;
	}

	public String getPROJECT_BUILD_CONFIG_AUTO_ATTR() {
		return PROJECT_BUILD_CONFIG_AUTO_ATTR;
	}

	public void setPROJECT_BUILD_CONFIG_AUTO_ATTR(String pROJECT_BUILD_CONFIG_AUTO_ATTR) {
		PROJECT_BUILD_CONFIG_AUTO_ATTR = pROJECT_BUILD_CONFIG_AUTO_ATTR;
	}

	public String getPROJECT_BUILD_CONFIG_ID_ATTR() {
		return PROJECT_BUILD_CONFIG_ID_ATTR;
	}

	public void setPROJECT_BUILD_CONFIG_ID_ATTR(String pROJECT_BUILD_CONFIG_ID_ATTR) {
		PROJECT_BUILD_CONFIG_ID_ATTR = pROJECT_BUILD_CONFIG_ID_ATTR;
	}

	public String getSecondResetType() {
		return secondResetType;
	}

	public void setSecondResetType(String secondResetType) {
		this.secondResetType = secondResetType;
	}

	public String getSetPcRegister() {
		return setPcRegister;
	}

	public void setSetPcRegister(String setPcRegister) {
		this.setPcRegister = setPcRegister;
	}

	public String getSetResume() {
		return setResume;
	}

	public void setSetResume(String setResume) {
		this.setResume = setResume;
	}

	public String getSetStopAt() {
		return setStopAt;
	}

	public void setSetStopAt(String setStopAt) {
		this.setStopAt = setStopAt;
	}

	public String getStopAt() {
		return stopAt;
	}

	public void setStopAt(String stopAt) {
		// Only the text is stored; whether it is used depends on setStopAt, which this setter does
		// not touch.
		this.stopAt = stopAt;
	}

	public String getSvdPath() {
		return svdPath;
	}

	public void setSvdPath(String svdPath) {
		this.svdPath = svdPath;
	}

	public String getSymbolsFileName() {
		return symbolsFileName;
	}

	public void setSymbolsFileName(String symbolsFileName) {
		this.symbolsFileName = symbolsFileName;
	}

	public String getSymbolsOffset() {
		return symbolsOffset;
	}

	public void setSymbolsOffset(String symbolsOffset) {
		this.symbolsOffset = symbolsOffset;
	}

	public String getUPDATE_THREADLIST_ON_SUSPEND() {
		return UPDATE_THREADLIST_ON_SUSPEND;
	}

	public void setUPDATE_THREADLIST_ON_SUSPEND(String uPDATE_THREADLIST_ON_SUSPEND) {
		UPDATE_THREADLIST_ON_SUSPEND = uPDATE_THREADLIST_ON_SUSPEND;
	}

	public String getUseFileForImage() {
		return useFileForImage;
	}

	public void setUseFileForImage(String useFileForImage) {
		this.useFileForImage = useFileForImage;
	}

	public String getUseFileForSymbols() {
		return useFileForSymbols;
	}

	public void setUseFileForSymbols(String useFileForSymbols) {
		this.useFileForSymbols = useFileForSymbols;
	}

	public String getUseProjBinaryForImage() {
		return useProjBinaryForImage;
	}

	public void setUseProjBinaryForImage(String useProjBinaryForImage) {
		this.useProjBinaryForImage = useProjBinaryForImage;
	}

	public String getUseProjBinaryForSymbols() {
		return useProjBinaryForSymbols;
	}

	public void setUseProjBinaryForSymbols(String useProjBinaryForSymbols) {
		this.useProjBinaryForSymbols = useProjBinaryForSymbols;
	}

	public String getUseRemoteTarget() {
		return useRemoteTarget;
	}

	public void setUseRemoteTarget(String useRemoteTarget) {
		this.useRemoteTarget = useRemoteTarget;
	}
	
	/**
	 * Returns "10" unless changed; no unit is attached to the value here.
	 */
	public String getGdbServerGdbTimeout() {
		return gdbServerGdbTimeout;
	}

	/**
	 * Takes any text, including a non-number, with no range check.
	 */
	public void setGdbServerGdbTimeout(String gdbServerGdbTimeout) {
		this.gdbServerGdbTimeout = gdbServerGdbTimeout;
	}
}
