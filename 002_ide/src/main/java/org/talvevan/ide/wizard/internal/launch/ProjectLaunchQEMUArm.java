/*
 * Holds the settings of a QEMU Arm debug launch as plain strings, with every field given a default
 * by the no-argument constructor and then read or replaced one at a time through getter and setter
 * pairs. Flags are the text "true" or "false" rather than booleans, numbers such as ports and
 * delays are also text, and some values keep ${...} placeholders unexpanded. No method checks,
 * converts or links values, so a caller that needs a consistent set, such as matching ports or a
 * single symbols source, must set the related fields together. Beyond construction, no call order
 * is required.
 */
package org.talvevan.ide.wizard.internal.launch;

/**
 * Instances are mutable and have no synchronization, so sharing one between threads gets no
 * ordering of setter changes from this class.
 */
public class ProjectLaunchQEMUArm {
	/**
	 * Flag fields like this one hold the text "true" or "false"; nothing here parses them, so any
	 * other text, or null, is stored and returned unchanged.
	 */
	private String doStartGdbServer;
	private String doGdbServerPreferXpacksBin;
	private String gdbServerExecutable;
	private String gdbServerBoardName;
	private String gdbServerDeviceName;
	private String gdbServerQemuMachineName;
	private String gdbServerQemuCpuName;
	/**
	 * The server port and the client portNumber are separate fields that both start at "1234";
	 * changing one leaves the other as it was.
	 */
	private String gdbServerGdbPortNumber;
	private String gdbServerOther;
	private String enableSemihosting;
	/**
	 * Field names mix styles, with underscores and upper case here and below, and the accessors
	 * follow each name as written, for example getSemihosting_cmdline.
	 */
	private String semihosting_cmdline;
	private String disableGraphics;
	private String doGdbServerAllocateConsole;
	private String isGdbServerVerbose;
	/**
	 * The delay is numeric text, "0" by default, and is never checked to be a number or
	 * non-negative.
	 */
	private String gdbServerDelaySeconds;
	private String gdbClientOtherOptions;
	private String gdbClientOtherCommands;
	private String ipAddress;
	private String portNumber;
	private String updateThreadList;
	/**
	 * Upper-case names such as this one are ordinary per-instance fields, not static constants,
	 * and their setters replace them like any other field.
	 */
	private String PROGRAM_NAME;
	private String doFirstReset;
	private String otherInitCommands;
	private String loadSymbols;
	/**
	 * The symbols source is chosen by two flags that default to the project binary ("true") rather
	 * than a file ("false"); symbolsFileName and symbolsOffset start empty, matching that choice.
	 */
	private String useProjBinaryForSymbols;
	private String useFileForSymbols;
	private String symbolsFileName;
	private String symbolsOffset;
	private String loadImage;
	/**
	 * The image source follows the same two-flag pattern as symbols, with the same defaults, and
	 * nothing here forces exactly one of the two to be "true".
	 */
	private String useProjBinaryForImage;
	private String useFileForImage;
	private String imageFileName;
	private String imageOffset;
	private String doDebugInRam;
	private String doSecondReset;
	private String otherRunCommands;
	/**
	 * Paired with setPcRegister, which defaults to "false" while pcRegister starts empty; the two
	 * are set independently.
	 */
	private String setPcRegister;
	private String pcRegister;
	/**
	 * The defaults pair setStopAt "true" with stopAt "main", so a fresh instance already carries a
	 * stop location.
	 */
	private String setStopAt;
	private String stopAt;
	private String doContinue;
	private String useRemoteTarget;
	private String DEBUG_NAME;
	private String UPDATE_THREADLIST_ON_SUSPEND;
	private String ATTR_BUILD_BEFORE_LAUNCH_ATTR;
	private String PROJECT_BUILD_CONFIG_ID_ATTR;
	private String COREFILE_PATH;
	private String svdPath;
	private String setResume;
	private String jtagDevice;
	private String PROJECT_ATTR;
	private String MAPPED_RESOURCE_PATHS;
	private String PROJECT_BUILD_CONFIG_AUTO_ATTR;
	private String ATTR_FORCE_SYSTEM_CONSOLE_ENCODING;

	/**
	 * Fills in every field so that no getter returns null on a fresh instance; empty strings stand
	 * for settings with no default.
	 */
	public ProjectLaunchQEMUArm() {
		this.doStartGdbServer = "true";
		this.doGdbServerPreferXpacksBin = "true";
		// The ${...} parts are kept as literal text; this class does no variable substitution, so
		// whatever reads the value has to expand them.
		this.gdbServerExecutable = "${qemu_arm_path}/${qemu_arm_executable}";
		this.gdbServerBoardName = "";
		this.gdbServerDeviceName = "";
		this.gdbServerQemuMachineName = "";
		this.gdbServerQemuCpuName = "";
		// Same value as portNumber below but set separately; a caller changing the port must
		// update both to keep them equal.
		this.gdbServerGdbPortNumber = "1234";
		this.gdbServerOther = "";
		this.enableSemihosting = "true";
		this.semihosting_cmdline = "";
		this.disableGraphics = "true";
		this.doGdbServerAllocateConsole = "true";
		this.isGdbServerVerbose = "false";
		this.gdbServerDelaySeconds = "0";
		this.gdbClientOtherOptions = "";
		this.gdbClientOtherCommands = "";
		this.ipAddress = "localhost";
		this.portNumber = "1234";
		this.updateThreadList = "";
		this.PROGRAM_NAME = "";
		this.doFirstReset = "false";
		this.otherInitCommands = "";
		this.loadSymbols = "true";
		this.useProjBinaryForSymbols = "true";
		this.useFileForSymbols = "false";
		this.symbolsFileName = "";
		this.symbolsOffset = "";
		this.loadImage = "true";
		this.useProjBinaryForImage = "true";
		this.useFileForImage = "false";
		this.imageFileName = "";
		this.imageOffset = "";
		this.doDebugInRam = "false";
		this.doSecondReset = "true";
		this.otherRunCommands = "";
		this.setPcRegister = "false";
		this.pcRegister = "";
		this.setStopAt = "true";
		this.stopAt  = "main";
		this.doContinue = "true";
		this.useRemoteTarget = "true";
		// Also holds unexpanded ${...} placeholders around the literal gdb.
		this.DEBUG_NAME = "${cross_prefix}gdb${cross_suffix}";
		this.UPDATE_THREADLIST_ON_SUSPEND = "false";
		// Stored as the text "2", not a number; any parsing happens outside this class.
		this.ATTR_BUILD_BEFORE_LAUNCH_ATTR = "2";
		this.PROJECT_BUILD_CONFIG_ID_ATTR = "";
		this.COREFILE_PATH = "";
		this.svdPath = "";
		this.setResume = "false";
		this.jtagDevice = "GNU MCU QEMU";
		this.PROJECT_ATTR = "";
		this.MAPPED_RESOURCE_PATHS = "";
		// Last default; a new field needs its default added here too, or its getter returns null.
		this.PROJECT_BUILD_CONFIG_AUTO_ATTR = "true";
		this.ATTR_FORCE_SYSTEM_CONSOLE_ENCODING = "false";
	}

	public String getUseRemoteTarget() {
		return useRemoteTarget;
	}

	public void setUseRemoteTarget(String useRemoteTarget) {
		this.useRemoteTarget = useRemoteTarget;
	}

	public String getDEBUG_NAME() {
		return DEBUG_NAME;
	}

	/**
	 * Upper-case fields are assigned without this, since the lower-case parameter name does not
	 * shadow them.
	 */
	public void setDEBUG_NAME(String debug_name) {
		DEBUG_NAME = debug_name;
	}

	public String getUPDATE_THREADLIST_ON_SUSPEND() {
		return UPDATE_THREADLIST_ON_SUSPEND;
	}

	public void setUPDATE_THREADLIST_ON_SUSPEND(String update_threadlist_on_suspend) {
		UPDATE_THREADLIST_ON_SUSPEND = update_threadlist_on_suspend;
	}

	public String getATTR_BUILD_BEFORE_LAUNCH_ATTR() {
		return ATTR_BUILD_BEFORE_LAUNCH_ATTR;
	}

	public void setATTR_BUILD_BEFORE_LAUNCH_ATTR(String attr_build_before_launch_attr) {
		ATTR_BUILD_BEFORE_LAUNCH_ATTR = attr_build_before_launch_attr;
	}

	public String getPROJECT_BUILD_CONFIG_ID_ATTR() {
		return PROJECT_BUILD_CONFIG_ID_ATTR;
	}

	public void setPROJECT_BUILD_CONFIG_ID_ATTR(String project_build_config_id_attr) {
		PROJECT_BUILD_CONFIG_ID_ATTR = project_build_config_id_attr;
	}

	public String getCOREFILE_PATH() {
		return COREFILE_PATH;
	}

	public void setCOREFILE_PATH(String corefile_path) {
		COREFILE_PATH = corefile_path;
	}

	public String getDoStartGdbServer() {
		return doStartGdbServer;
	}

	public void setDoStartGdbServer(String doStartGdbServer) {
		this.doStartGdbServer = doStartGdbServer;
	}

	public String getDoGdbServerPreferXpacksBin() {
		return doGdbServerPreferXpacksBin;
	}

	public void setDoGdbServerPreferXpacksBin(String doGdbServerPreferXpacksBin) {
		this.doGdbServerPreferXpacksBin = doGdbServerPreferXpacksBin;
	}

	public String getGdbServerExecutable() {
		return gdbServerExecutable;
	}

	public void setGdbServerExecutable(String gdbServerExecutable) {
		this.gdbServerExecutable = gdbServerExecutable;
	}

	public String getGdbServerBoardName() {
		return gdbServerBoardName;
	}

	public void setGdbServerBoardName(String gdbServerBoardName) {
		this.gdbServerBoardName = gdbServerBoardName;
	}

	public String getGdbServerDeviceName() {
		return gdbServerDeviceName;
	}

	public void setGdbServerDeviceName(String gdbServerDeviceName) {
		this.gdbServerDeviceName = gdbServerDeviceName;
	}

	public String getGdbServerQemuMachineName() {
		return gdbServerQemuMachineName;
	}

	public void setGdbServerQemuMachineName(String gdbServerQemuMachineName) {
		this.gdbServerQemuMachineName = gdbServerQemuMachineName;
	}

	public String getGdbServerQemuCpuName() {
		return gdbServerQemuCpuName;
	}

	public void setGdbServerQemuCpuName(String gdbServerQemuCpuName) {
		this.gdbServerQemuCpuName = gdbServerQemuCpuName;
	}

	public String getGdbServerGdbPortNumber() {
		return gdbServerGdbPortNumber;
	}

	/**
	 * Updates only the server port; portNumber keeps its old value.
	 */
	public void setGdbServerGdbPortNumber(String gdbServerGdbPortNumber) {
		this.gdbServerGdbPortNumber = gdbServerGdbPortNumber;
	}

	public String getGdbServerOther() {
		return gdbServerOther;
	}

	public void setGdbServerOther(String gdbServerOther) {
		this.gdbServerOther = gdbServerOther;
	}

	public String getEnableSemihosting() {
		return enableSemihosting;
	}

	public void setEnableSemihosting(String enableSemihosting) {
		this.enableSemihosting = enableSemihosting;
	}

	public String getSemihosting_cmdline() {
		return semihosting_cmdline;
	}

	public void setSemihosting_cmdline(String semihosting_cmdline) {
		this.semihosting_cmdline = semihosting_cmdline;
	}

	public String getDisableGraphics() {
		return disableGraphics;
	}

	public void setDisableGraphics(String disableGraphics) {
		this.disableGraphics = disableGraphics;
	}

	public String getDoGdbServerAllocateConsole() {
		return doGdbServerAllocateConsole;
	}

	public void setDoGdbServerAllocateConsole(String doGdbServerAllocateConsole) {
		this.doGdbServerAllocateConsole = doGdbServerAllocateConsole;
	}

	public String getIsGdbServerVerbose() {
		return isGdbServerVerbose;
	}

	public void setIsGdbServerVerbose(String isGdbServerVerbose) {
		this.isGdbServerVerbose = isGdbServerVerbose;
	}

	public String getGdbServerDelaySeconds() {
		return gdbServerDelaySeconds;
	}

	/**
	 * Accepts any text, including null or a non-number, and stores it as given.
	 */
	public void setGdbServerDelaySeconds(String gdbServerDelaySeconds) {
		this.gdbServerDelaySeconds = gdbServerDelaySeconds;
	}

	public String getGdbClientOtherOptions() {
		return gdbClientOtherOptions;
	}

	public void setGdbClientOtherOptions(String gdbClientOtherOptions) {
		this.gdbClientOtherOptions = gdbClientOtherOptions;
	}

	public String getGdbClientOtherCommands() {
		return gdbClientOtherCommands;
	}

	public void setGdbClientOtherCommands(String gdbClientOtherCommands) {
		this.gdbClientOtherCommands = gdbClientOtherCommands;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPortNumber() {
		return portNumber;
	}

	/**
	 * Updates only the client port; gdbServerGdbPortNumber keeps its old value.
	 */
	public void setPortNumber(String portNumber) {
		this.portNumber = portNumber;
	}

	public String getUpdateThreadList() {
		return updateThreadList;
	}

	public void setUpdateThreadList(String updateThreadList) {
		this.updateThreadList = updateThreadList;
	}

	public String getDoFirstReset() {
		return doFirstReset;
	}

	public void setDoFirstReset(String doFirstReset) {
		this.doFirstReset = doFirstReset;
	}

	public String getOtherInitCommands() {
		return otherInitCommands;
	}

	public void setOtherInitCommands(String otherInitCommands) {
		this.otherInitCommands = otherInitCommands;
	}

	public String getLoadSymbols() {
		return loadSymbols;
	}

	public void setLoadSymbols(String loadSymbols) {
		this.loadSymbols = loadSymbols;
	}

	public String getUseProjBinaryForSymbols() {
		return useProjBinaryForSymbols;
	}

	public void setUseProjBinaryForSymbols(String useProjBinaryForSymbols) {
		this.useProjBinaryForSymbols = useProjBinaryForSymbols;
	}

	public String getUseFileForSymbols() {
		return useFileForSymbols;
	}

	/**
	 * Setting this to "true" does not reset useProjBinaryForSymbols, so callers switching sources
	 * should set both.
	 */
	public void setUseFileForSymbols(String useFileForSymbols) {
		this.useFileForSymbols = useFileForSymbols;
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

	public String getLoadImage() {
		return loadImage;
	}

	public void setLoadImage(String loadImage) {
		this.loadImage = loadImage;
	}

	public String getUseProjBinaryForImage() {
		return useProjBinaryForImage;
	}

	public void setUseProjBinaryForImage(String useProjBinaryForImage) {
		this.useProjBinaryForImage = useProjBinaryForImage;
	}

	public String getUseFileForImage() {
		return useFileForImage;
	}

	/**
	 * As with symbols, useProjBinaryForImage is left untouched.
	 */
	public void setUseFileForImage(String useFileForImage) {
		this.useFileForImage = useFileForImage;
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

	public String getDoDebugInRam() {
		return doDebugInRam;
	}

	public void setDoDebugInRam(String doDebugInRam) {
		this.doDebugInRam = doDebugInRam;
	}

	public String getDoSecondReset() {
		return doSecondReset;
	}

	public void setDoSecondReset(String doSecondReset) {
		this.doSecondReset = doSecondReset;
	}

	public String getOtherRunCommands() {
		return otherRunCommands;
	}

	public void setOtherRunCommands(String otherRunCommands) {
		this.otherRunCommands = otherRunCommands;
	}

	public String getSetPcRegister() {
		return setPcRegister;
	}

	public void setSetPcRegister(String setPcRegister) {
		this.setPcRegister = setPcRegister;
	}

	public String getPcRegister() {
		return pcRegister;
	}

	/**
	 * Despite the name, this stores the register value itself; setSetPcRegister is the one that
	 * changes the flag.
	 */
	public void setPcRegister(String pcRegister) {
		this.pcRegister = pcRegister;
	}

	public String getSetStopAt() {
		return setStopAt;
	}

	/**
	 * Changes only the flag; setStopAt below changes the location text.
	 */
	public void setSetStopAt(String setStopAt) {
		this.setStopAt = setStopAt;
	}

	public String getStopAt() {
		return stopAt;
	}

	public void setStopAt(String stopAt) {
		this.stopAt = stopAt;
	}

	public String getDoContinue() {
		return doContinue;
	}

	public void setDoContinue(String doContinue) {
		this.doContinue = doContinue;
	}

	public String getPROGRAM_NAME() {
		return PROGRAM_NAME;
	}

	/**
	 * The parameter pROGRAM_NAME differs from the field in case, so the plain assignment writes
	 * the field.
	 */
	public void setPROGRAM_NAME(String pROGRAM_NAME) {
		PROGRAM_NAME = pROGRAM_NAME;
	}

	public String getSetResume() {
		return setResume;
	}

	public void setSetResume(String setResume) {
		this.setResume = setResume;
	}

	public String getJtagDevice() {
		return jtagDevice;
	}

	public void setJtagDevice(String jtagDevice) {
		this.jtagDevice = jtagDevice;
	}

	public String getPROJECT_ATTR() {
		return PROJECT_ATTR;
	}

	public void setPROJECT_ATTR(String pROJECT_ATTR) {
		PROJECT_ATTR = pROJECT_ATTR;
	}

	public String getMAPPED_RESOURCE_PATHS() {
		return MAPPED_RESOURCE_PATHS;
	}

	public void setMAPPED_RESOURCE_PATHS(String mAPPED_RESOURCE_PATHS) {
		MAPPED_RESOURCE_PATHS = mAPPED_RESOURCE_PATHS;
	}

	public String getPROJECT_BUILD_CONFIG_AUTO_ATTR() {
		return PROJECT_BUILD_CONFIG_AUTO_ATTR;
	}

	public void setPROJECT_BUILD_CONFIG_AUTO_ATTR(String pROJECT_BUILD_CONFIG_AUTO_ATTR) {
		PROJECT_BUILD_CONFIG_AUTO_ATTR = pROJECT_BUILD_CONFIG_AUTO_ATTR;
	}

	public String getATTR_FORCE_SYSTEM_CONSOLE_ENCODING() {
		return ATTR_FORCE_SYSTEM_CONSOLE_ENCODING;
	}

	public void setATTR_FORCE_SYSTEM_CONSOLE_ENCODING(String aTTR_FORCE_SYSTEM_CONSOLE_ENCODING) {
		ATTR_FORCE_SYSTEM_CONSOLE_ENCODING = aTTR_FORCE_SYSTEM_CONSOLE_ENCODING;
	}

	public String getSvdPath() {
		return svdPath;
	}

	/**
	 * Stored as given; it starts empty, and no check that the path exists is made here.
	 */
	public void setSvdPath(String svdPath) {
		this.svdPath = svdPath;
	}
}
