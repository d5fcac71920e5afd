/*
 * Carries the debug-launch settings for the simulator target as plain mutable strings. A caller
 * fills it through the setters, and a launch writer reads it back through the getters. No method
 * checks, converts or links values: flags stay text such as "true" or "false", numbers stay text
 * such as "1234", and a setter stores whatever it is given, null included. Fields that belong
 * together, like a use-flag and its file name, are set independently, so keeping them consistent
 * is up to the caller.
 */
package org.talvevan.ide.wizard.internal.launch;

/**
 * Holds the settings of a debug launch on the simulator model, every value a String as the launch
 * file writes it. Defaults are those of ProjectLaunchModel, else those of the QEMU launches, except
 * that the values derived from the project start empty.
 */
public class ProjectLaunchNucleiModel {
	private String otherExtensions = "";
	private String gdbClientOtherCommands = "";
	private String gdbServerOther = "";
	private String gdbServerExecutable = "";
	private String svdPath = "";
	private String gdbServerSMPCount = "";
	/**
	 * Starts null, unlike every other field, which starts as a string; callers reading it, or
	 * gdbDownloadName below, must check for null before using the text.
	 */
	private String gdbCoreName = null;
	private String gdbDownloadName = null;
	/**
	 * Kept with the ${cross_prefix} and ${cross_suffix} references unexpanded; nothing in this
	 * class substitutes them.
	 */
	private String DEBUG_NAME = "${cross_prefix}gdb${cross_suffix}";
	/**
	 * Program, project and mapped-path values start empty and are returned as "" until set, never
	 * null, so an unset value reads as an empty string.
	 */
	private String PROGRAM_NAME = "";
	private String PROJECT_ATTR = "";
	private String MAPPED_RESOURCE_PATHS = "";
	private String nucleiModelTracePath = "";
	/**
	 * Boolean settings here and below are the lowercase strings "true" and "false". Getters return
	 * the text itself, so a reader compares it or uses Boolean.parseBoolean. Under that call, any
	 * stored text other than "true" in some letter case counts as false.
	 */
	private String disableGraphics = "true";
	private String doContinue = "true";
	private String doDebugInRam = "false";
	private String doFirstReset = "false";
	private String doGdbServerAllocateConsole = "true";
	private String doSecondReset = "true";
	private String doStartGdbServer = "true";
	private String gdbClientOtherOptions = "";
	private String doGdbServerPreferXpacksBin = "true";
	/**
	 * Defaults to "true" while nucleiModelTracePath starts empty; the model does not link the two,
	 * so allowing trace does not supply a trace path.
	 */
	private String donucleiModelAllowTrace = "true";
	/**
	 * Numbers are text too: "0" here and "20" below are stored and returned as strings and never
	 * parsed, so a setter also accepts values that are not numbers.
	 */
	private String gdbServerDelaySeconds = "0";
	private String nucleiModelExecutableTimeOut = "20";
	private String useNucleiProperty = "";
	/**
	 * Same default as portNumber, but a separate field; setting either leaves the other at "1234",
	 * so a caller that moves the port sets both.
	 */
	private String gdbServerGdbPortNumber = "1234";
	private String isGdbServerVerbose = "false";
	private String otherInitCommands = "";
	private String otherRunCommands = "";
	private String imageFileName = "";
	private String imageOffset = "";
	private String ipAddress = "localhost";
	private String jtagDevice = "";
	private String loadImage = "true";
	private String loadSymbols = "true";
	private String pcRegister = "";
	private String portNumber = "1234";
	/**
	 * Flag and value pair: the flag starts "false" and pcRegister starts empty, and setting one
	 * never sets the other.
	 */
	private String setPcRegister = "false";
	private String setResume = "false";
	/**
	 * Together with stopAt, defaults to stopping at main; clearing stopAt leaves this flag "true"
	 * with an empty location, since neither setter checks the other.
	 */
	private String setStopAt = "true";
	private String stopAt = "main";
	private String symbolsFileName = "";
	private String symbolsOffset = "";
	/**
	 * Image and symbols each have two source flags: a file (here "false") and the project binary
	 * ("true" below). The flags are independent, so switching to a file means setting the file
	 * flag to "true" and the project-binary flag to "false", then setting the file name and
	 * offset.
	 */
	private String useFileForImage = "false";
	private String useFileForSymbols = "false";
	private String useProjBinaryForImage = "true";
	private String useProjBinaryForSymbols = "true";
	private String useRemoteTarget = "true";
	private String UPDATE_THREADLIST_ON_SUSPEND = "false";
	/**
	 * Held as the text "2" rather than a number, like every other value here.
	 */
	private String ATTR_BUILD_BEFORE_LAUNCH_ATTR = "2";
	private String COREFILE_PATH = "";
	private String PROJECT_BUILD_CONFIG_AUTO_ATTR = "true";
	/**
	 * Starts empty next to the auto flag "true"; the model never fills in a configuration ID on
	 * its own.
	 */
	private String PROJECT_BUILD_CONFIG_ID_ATTR = "";
	private String MEMORY_BLOCKS = "";

	public String getOtherExtensions() {
		return otherExtensions;
	}

	public void setOtherExtensions(String otherExtensions) {
		this.otherExtensions = otherExtensions;
	}

	public String getGdbClientOtherCommands() {
		return gdbClientOtherCommands;
	}

	public void setGdbClientOtherCommands(String gdbClientOtherCommands) {
		this.gdbClientOtherCommands = gdbClientOtherCommands;
	}

	public String getGdbServerOther() {
		return gdbServerOther;
	}

	public void setGdbServerOther(String gdbServerOther) {
		this.gdbServerOther = gdbServerOther;
	}

	public String getGdbServerExecutable() {
		return gdbServerExecutable;
	}

	public void setGdbServerExecutable(String gdbServerExecutable) {
		this.gdbServerExecutable = gdbServerExecutable;
	}

	public String getSvdPath() {
		return svdPath;
	}

	public void setSvdPath(String svdPath) {
		this.svdPath = svdPath;
	}

	public String getGdbServerSMPCount() {
		return gdbServerSMPCount;
	}

	public void setGdbServerSMPCount(String gdbServerSMPCount) {
		this.gdbServerSMPCount = gdbServerSMPCount;
	}

	/**
	 * Returns null until setGdbCoreName runs; getGdbDownloadName behaves the same way.
	 */
	public String getGdbCoreName() {
		return gdbCoreName;
	}

	public void setGdbCoreName(String gdbCoreName) {
		this.gdbCoreName = gdbCoreName;
	}

	public String getGdbDownloadName() {
		return gdbDownloadName;
	}

	public void setGdbDownloadName(String gdbDownloadName) {
		this.gdbDownloadName = gdbDownloadName;
	}

	public String getDEBUG_NAME() {
		return DEBUG_NAME;
	}

	/**
	 * Replaces the whole template, so a caller that wants the prefix and suffix references kept
	 * must include them in the new value.
	 */
	public void setDEBUG_NAME(String DEBUG_NAME) {
		this.DEBUG_NAME = DEBUG_NAME;
	}

	public String getPROGRAM_NAME() {
		return PROGRAM_NAME;
	}

	public void setPROGRAM_NAME(String PROGRAM_NAME) {
		this.PROGRAM_NAME = PROGRAM_NAME;
	}

	public String getPROJECT_ATTR() {
		return PROJECT_ATTR;
	}

	public void setPROJECT_ATTR(String PROJECT_ATTR) {
		this.PROJECT_ATTR = PROJECT_ATTR;
	}

	public String getMAPPED_RESOURCE_PATHS() {
		return MAPPED_RESOURCE_PATHS;
	}

	public void setMAPPED_RESOURCE_PATHS(String MAPPED_RESOURCE_PATHS) {
		this.MAPPED_RESOURCE_PATHS = MAPPED_RESOURCE_PATHS;
	}

	public String getNucleiModelTracePath() {
		return nucleiModelTracePath;
	}

	/**
	 * Stored as given, with no path check or normalisation.
	 */
	public void setNucleiModelTracePath(String nucleiModelTracePath) {
		this.nucleiModelTracePath = nucleiModelTracePath;
	}

	public String getDisableGraphics() {
		return disableGraphics;
	}

	public void setDisableGraphics(String disableGraphics) {
		this.disableGraphics = disableGraphics;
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

	public String getDoSecondReset() {
		return doSecondReset;
	}

	public void setDoSecondReset(String doSecondReset) {
		this.doSecondReset = doSecondReset;
	}

	public String getDoStartGdbServer() {
		return doStartGdbServer;
	}

	public void setDoStartGdbServer(String doStartGdbServer) {
		this.doStartGdbServer = doStartGdbServer;
	}

	public String getGdbClientOtherOptions() {
		return gdbClientOtherOptions;
	}

	public void setGdbClientOtherOptions(String gdbClientOtherOptions) {
		this.gdbClientOtherOptions = gdbClientOtherOptions;
	}

	public String getDoGdbServerPreferXpacksBin() {
		return doGdbServerPreferXpacksBin;
	}

	public void setDoGdbServerPreferXpacksBin(String doGdbServerPreferXpacksBin) {
		this.doGdbServerPreferXpacksBin = doGdbServerPreferXpacksBin;
	}

	public String getDonucleiModelAllowTrace() {
		return donucleiModelAllowTrace;
	}

	/**
	 * Does not touch nucleiModelTracePath; enabling trace and choosing its path are separate
	 * calls.
	 */
	public void setDonucleiModelAllowTrace(String donucleiModelAllowTrace) {
		this.donucleiModelAllowTrace = donucleiModelAllowTrace;
	}

	public String getGdbServerDelaySeconds() {
		return gdbServerDelaySeconds;
	}

	public void setGdbServerDelaySeconds(String gdbServerDelaySeconds) {
		this.gdbServerDelaySeconds = gdbServerDelaySeconds;
	}

	public String getNucleiModelExecutableTimeOut() {
		return nucleiModelExecutableTimeOut;
	}

	public void setNucleiModelExecutableTimeOut(String nucleiModelExecutableTimeOut) {
		this.nucleiModelExecutableTimeOut = nucleiModelExecutableTimeOut;
	}

	public String getUseNucleiProperty() {
		return useNucleiProperty;
	}

	public void setUseNucleiProperty(String useNucleiProperty) {
		this.useNucleiProperty = useNucleiProperty;
	}

	public String getGdbServerGdbPortNumber() {
		return gdbServerGdbPortNumber;
	}

	/**
	 * Leaves portNumber unchanged.
	 */
	public void setGdbServerGdbPortNumber(String gdbServerGdbPortNumber) {
		this.gdbServerGdbPortNumber = gdbServerGdbPortNumber;
	}

	public String getIsGdbServerVerbose() {
		return isGdbServerVerbose;
	}

	public void setIsGdbServerVerbose(String isGdbServerVerbose) {
		this.isGdbServerVerbose = isGdbServerVerbose;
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

	public String getPcRegister() {
		return pcRegister;
	}

	public void setPcRegister(String pcRegister) {
		this.pcRegister = pcRegister;
	}

	public String getPortNumber() {
		return portNumber;
	}

	/**
	 * Leaves gdbServerGdbPortNumber unchanged, so the two defaults agree only until one of them is
	 * set.
	 */
	public void setPortNumber(String portNumber) {
		this.portNumber = portNumber;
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

	/**
	 * Sets the stop location text; the on/off flag is set through setSetStopAt, a separate call.
	 */
	public void setStopAt(String stopAt) {
		this.stopAt = stopAt;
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

	public String getUseFileForImage() {
		return useFileForImage;
	}

	/**
	 * Does not clear useProjBinaryForImage; the caller sets both flags when changing the image
	 * source.
	 */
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

	/**
	 * Independent of useFileForSymbols, in the same way the two image flags are independent of
	 * each other.
	 */
	public void setUseProjBinaryForSymbols(String useProjBinaryForSymbols) {
		this.useProjBinaryForSymbols = useProjBinaryForSymbols;
	}

	public String getUseRemoteTarget() {
		return useRemoteTarget;
	}

	public void setUseRemoteTarget(String useRemoteTarget) {
		this.useRemoteTarget = useRemoteTarget;
	}

	public String getUPDATE_THREADLIST_ON_SUSPEND() {
		return UPDATE_THREADLIST_ON_SUSPEND;
	}

	public void setUPDATE_THREADLIST_ON_SUSPEND(String UPDATE_THREADLIST_ON_SUSPEND) {
		this.UPDATE_THREADLIST_ON_SUSPEND = UPDATE_THREADLIST_ON_SUSPEND;
	}

	public String getATTR_BUILD_BEFORE_LAUNCH_ATTR() {
		return ATTR_BUILD_BEFORE_LAUNCH_ATTR;
	}

	/**
	 * Stores any text, with no check that it is a number.
	 */
	public void setATTR_BUILD_BEFORE_LAUNCH_ATTR(String ATTR_BUILD_BEFORE_LAUNCH_ATTR) {
		this.ATTR_BUILD_BEFORE_LAUNCH_ATTR = ATTR_BUILD_BEFORE_LAUNCH_ATTR;
	}

	public String getCOREFILE_PATH() {
		return COREFILE_PATH;
	}

	public void setCOREFILE_PATH(String COREFILE_PATH) {
		this.COREFILE_PATH = COREFILE_PATH;
	}

	public String getPROJECT_BUILD_CONFIG_AUTO_ATTR() {
		return PROJECT_BUILD_CONFIG_AUTO_ATTR;
	}

	public void setPROJECT_BUILD_CONFIG_AUTO_ATTR(String PROJECT_BUILD_CONFIG_AUTO_ATTR) {
		this.PROJECT_BUILD_CONFIG_AUTO_ATTR = PROJECT_BUILD_CONFIG_AUTO_ATTR;
	}

	public String getPROJECT_BUILD_CONFIG_ID_ATTR() {
		return PROJECT_BUILD_CONFIG_ID_ATTR;
	}

	public void setPROJECT_BUILD_CONFIG_ID_ATTR(String PROJECT_BUILD_CONFIG_ID_ATTR) {
		this.PROJECT_BUILD_CONFIG_ID_ATTR = PROJECT_BUILD_CONFIG_ID_ATTR;
	}

	public String getMEMORY_BLOCKS() {
		return MEMORY_BLOCKS;
	}

	/**
	 * Stored as one string, with no splitting or checks on its content.
	 */
	public void setMEMORY_BLOCKS(String MEMORY_BLOCKS) {
		this.MEMORY_BLOCKS = MEMORY_BLOCKS;
	}
}
