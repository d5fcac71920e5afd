/*
 * Holds the settings of a GDB-server debug launch as one mutable bean, with each value stored as a
 * String, including flags, port numbers, frequencies and masks. Every field starts from the
 * default in its initializer, so a freshly built instance is already a complete set of launch
 * values. Callers change values only through the paired getters and setters, which store and
 * return the given reference with no parsing, trimming or checks. No field is derived from
 * another, so related values such as the two 2331 port fields change only when a caller sets each
 * one. No method is synchronized, so sharing one instance across threads needs outside
 * coordination.
 */
package org.talvevan.ide.wizard.internal.launch;

/**
 * A caller needs to set only the values that differ from the defaults below, because each one is
 * already filled in when the instance is built.
 */
public class ProjectLaunchJlink {
	// General
	private String ATTR_BUILD_BEFORE_LAUNCH_ATTR = "2";
	/**
	 * Empty strings here and below are ordinary stored values, and the class treats them no
	 * differently from any other text a caller supplies.
	 */
	private String COREFILE_PATH = "";
	/**
	 * The ${cross_prefix} and ${cross_suffix} markers are kept literally, because this class
	 * performs no substitution, so the getter returns them still unexpanded.
	 */
	private String DEBUG_NAME = "${cross_prefix}gdb${cross_suffix}";
	private String MAPPED_RESOURCE_PATHS = "";
	/**
	 * The brackets are part of the stored text, not an array. A replacement is kept verbatim, so
	 * it must be written in the same textual form.
	 */
	private String MAPPED_RESOURCE_TYPES = "[4]";
	/**
	 * This XML is entity-escaped twice: "&amp;lt;" decodes once to "&lt;" and again to "<". A
	 * replacement value is stored exactly as given, so it has to arrive already escaped in the
	 * same way.
	 */
	private String MEMORY_BLOCKS = "&amp;lt;?xml version=&amp;quot;1.0&amp;quot; encoding=&amp;quot;UTF-8&amp;quot; standalone=&amp;quot;no&amp;quot;?&amp;gt;&amp;#13;&amp;#10;&amp;lt;memoryBlockExpressionList context=&amp;quot;Context string&amp;quot;/&amp;gt;&amp;#13;&amp;#10;";
	private String PROGRAM_NAME = "";
	private String PROJECT_ATTR = "";
	/**
	 * This flag and the build configuration id on the next line are separate fields, and setting
	 * either leaves the other as it was.
	 */
	private String PROJECT_BUILD_CONFIG_AUTO_ATTR = "true";
	/**
	 * A fixed identifier string that stays as written until a caller replaces it through its
	 * setter.
	 */
	private String PROJECT_BUILD_CONFIG_ID_ATTR = "ilg.gnumcueclipse.managedbuild.cross.riscv.config.elf.debug.527663655";
	private String UPDATE_THREADLIST_ON_SUSPEND = "false";
	// Debugger
	private String doConnectToRunning = "false";
	private String doContinue = "true";
	private String doDebugInRam = "true";
	/**
	 * First and second reset are independent switches. With these defaults only the second reset
	 * is on (false, then true).
	 */
	private String doFirstReset = "false";
	private String doGdbServerAllocateConsole = "true";
	private String doGdbServerAllocateSemihostingConsole = "true";
	private String doGdbServerInitRegs = "true";
	private String doGdbServerLocalOnly = "true";
	private String doGdbServerSilent = "false";
	private String doGdbServerVerifyDownload = "true";
	private String doSecondReset = "true";
	private String doStartGdbServer = "true";
	private String enableFlashBreakpoints = "true";
	private String enableSemihosting = "true";
	private String enableSemihostingIoclientGdbClient = "false";
	private String enableSemihostingIoclientTelnet = "true";
	private String enableSwo = "true";
	/**
	 * The speed is numeric text with no unit attached. The empty reset type on the next line is
	 * also kept as is.
	 */
	private String firstResetSpeed = "1000";
	private String firstResetType = "";
	/**
	 * A single GDB command held as one string. The class does not split or join several commands,
	 * so a caller adding more must build the combined text itself.
	 */
	private String gdbClientOtherCommands = "set mem inaccessible-by-default off";
	private String gdbClientOtherOptions = "";
	/**
	 * The connection mode defaults to "usb" while the address stays empty. The two fields are set
	 * separately and are not checked against each other.
	 */
	private String gdbServerConnection = "usb";
	private String gdbServerConnectionAddress = "";
	private String gdbServerDebugInterface = "jtag";
	private String gdbServerDeviceEndianness = "little";
	private String gdbServerDeviceName = "";
	private String gdbServerDeviceSpeed = "auto";
	private String gdbServerExecutable = "";
	/**
	 * The GDB, SWO and telnet ports default to three distinct values: 2331, 2332 and 2333. The
	 * setters check neither range nor overlap, so setting the SWO port to "2331" would be stored
	 * even though it then matches the GDB port.
	 */
	private String gdbServerGdbPortNumber = "2331";
	private String gdbServerLog = "";
	/**
	 * Four server options held verbatim as one space-separated string: -singlerun, -strict,
	 * -timeout 0 and -nogui. The class never tokenizes it.
	 */
	private String gdbServerOther = "-singlerun -strict -timeout 0 -nogui";
	private String gdbServerSwoPortNumber = "2332";
	private String gdbServerTelnetPortNumber = "2333";
	private String imageFileName = "";
	private String imageOffset = "";
	private String interfaceSpeed = "auto";
	/**
	 * The host and the port on the next lines belong to the remote-target group enabled by
	 * useRemoteTarget.
	 */
	private String ipAddress = "localhost";
	private String jtagDevice = "GNU MCU J-Link";
	private String loadImage = "true";
	private String loadSymbols = "true";
	private String otherInitCommands = "";
	private String otherRunCommands = "";
	private String pcRegister = "";
	/**
	 * Same default as gdbServerGdbPortNumber but a separate field. After
	 * setGdbServerGdbPortNumber("3333") this one still reads "2331" until it is set too.
	 */
	private String portNumber = "2331";
	private String secondResetType = "";
	private String setPcRegister = "false";
	private String setResume = "false";
	private String setStopAt = "true";
	/**
	 * The symbol name "main" sits next to the setStopAt flag above, which defaults to "true". The
	 * two are set through different setters.
	 */
	private String stopAt = "main";
	private String svdPath = "";
	/**
	 * SWO frequencies default to "0" and the port mask to "0x1", all as text. So "0x1" and "1" are
	 * different strings to this class even if they denote the same number.
	 */
	private String swoEnableTargetCpuFreq = "0";
	private String swoEnableTargetPortMask = "0x1";
	private String swoEnableTargetSwoFreq = "0";
	private String symbolsFileName = "";
	private String symbolsOffset = "";
	/**
	 * Image source and symbol source each have a file flag and a project-binary flag, stored
	 * independently. Switching a source means setting both flags of its pair, since neither setter
	 * touches the other.
	 */
	private String useFileForImage = "false";
	private String useFileForSymbols = "false";
	private String useProjBinaryForImage = "true";
	private String useProjBinaryForSymbols = "true";
	private String useRemoteTarget = "true";

	/**
	 * Field initializers run once super() returns, so every new instance begins with the defaults
	 * above. All fields are instance fields, so no state is shared between instances.
	 */
	public ProjectLaunchJlink() {
		super();
	}

	/**
	 * Returns the stored reference itself. If a caller stored null, null comes back, because the
	 * setter does not reject it.
	 */
	public String getATTR_BUILD_BEFORE_LAUNCH_ATTR() {
		return this.ATTR_BUILD_BEFORE_LAUNCH_ATTR;
	}

	/**
	 * Replaces the value with no validation, so the text must already be in the form the reader of
	 * these settings expects.
	 */
	public void setATTR_BUILD_BEFORE_LAUNCH_ATTR(String aTTR_BUILD_BEFORE_LAUNCH_ATTR) {
		this.ATTR_BUILD_BEFORE_LAUNCH_ATTR = aTTR_BUILD_BEFORE_LAUNCH_ATTR;
	}

	public String getCOREFILE_PATH() {
		return this.COREFILE_PATH;
	}

	public void setCOREFILE_PATH(String cOREFILE_PATH) {
		this.COREFILE_PATH = cOREFILE_PATH;
	}

	/**
	 * Returns the name with its placeholders still unexpanded, exactly as stored.
	 */
	public String getDEBUG_NAME() {
		return this.DEBUG_NAME;
	}

	public void setDEBUG_NAME(String dEBUG_NAME) {
		this.DEBUG_NAME = dEBUG_NAME;
	}

	public String getDoConnectToRunning() {
		return this.doConnectToRunning;
	}

	public void setDoConnectToRunning(String doConnectToRunning) {
		this.doConnectToRunning = doConnectToRunning;
	}

	public String getDoContinue() {
		return this.doContinue;
	}

	public void setDoContinue(String doContinue) {
		this.doContinue = doContinue;
	}

	public String getDoDebugInRam() {
		return this.doDebugInRam;
	}

	public void setDoDebugInRam(String doDebugInRam) {
		this.doDebugInRam = doDebugInRam;
	}

	/**
	 * Reads only the first-reset switch. The reset type and speed are kept in their own fields and
	 * returned by their own getters.
	 */
	public String getDoFirstReset() {
		return this.doFirstReset;
	}

	public void setDoFirstReset(String doFirstReset) {
		this.doFirstReset = doFirstReset;
	}

	public String getDoGdbServerAllocateConsole() {
		return this.doGdbServerAllocateConsole;
	}

	public void setDoGdbServerAllocateConsole(String doGdbServerAllocateConsole) {
		this.doGdbServerAllocateConsole = doGdbServerAllocateConsole;
	}

	public String getDoGdbServerInitRegs() {
		return this.doGdbServerInitRegs;
	}

	public void setDoGdbServerInitRegs(String doGdbServerInitRegs) {
		this.doGdbServerInitRegs = doGdbServerInitRegs;
	}

	public String getDoGdbServerLocalOnly() {
		return this.doGdbServerLocalOnly;
	}

	public void setDoGdbServerLocalOnly(String doGdbServerLocalOnly) {
		this.doGdbServerLocalOnly = doGdbServerLocalOnly;
	}

	public String getDoGdbServerSilent() {
		return this.doGdbServerSilent;
	}

	public void setDoGdbServerSilent(String doGdbServerSilent) {
		this.doGdbServerSilent = doGdbServerSilent;
	}

	public String getDoGdbServerVerifyDownload() {
		return this.doGdbServerVerifyDownload;
	}

	public void setDoGdbServerVerifyDownload(String doGdbServerVerifyDownload) {
		this.doGdbServerVerifyDownload = doGdbServerVerifyDownload;
	}

	public String getDoSecondReset() {
		return this.doSecondReset;
	}

	public void setDoSecondReset(String doSecondReset) {
		this.doSecondReset = doSecondReset;
	}

	public String getDoStartGdbServer() {
		return this.doStartGdbServer;
	}

	public void setDoStartGdbServer(String doStartGdbServer) {
		this.doStartGdbServer = doStartGdbServer;
	}

	public String getEnableFlashBreakpoints() {
		return this.enableFlashBreakpoints;
	}

	public void setEnableFlashBreakpoints(String enableFlashBreakpoints) {
		this.enableFlashBreakpoints = enableFlashBreakpoints;
	}

	public String getEnableSemihosting() {
		return this.enableSemihosting;
	}

	public void setEnableSemihosting(String enableSemihosting) {
		this.enableSemihosting = enableSemihosting;
	}

	public String getEnableSemihostingIoclientGdbClient() {
		return this.enableSemihostingIoclientGdbClient;
	}

	public void setEnableSemihostingIoclientGdbClient(String enableSemihostingIoclientGdbClient) {
		this.enableSemihostingIoclientGdbClient = enableSemihostingIoclientGdbClient;
	}

	public String getEnableSemihostingIoclientTelnet() {
		return this.enableSemihostingIoclientTelnet;
	}

	public void setEnableSemihostingIoclientTelnet(String enableSemihostingIoclientTelnet) {
		this.enableSemihostingIoclientTelnet = enableSemihostingIoclientTelnet;
	}

	public String getEnableSwo() {
		return this.enableSwo;
	}

	public void setEnableSwo(String enableSwo) {
		this.enableSwo = enableSwo;
	}

	public String getFirstResetSpeed() {
		return this.firstResetSpeed;
	}

	public void setFirstResetSpeed(String firstResetSpeed) {
		this.firstResetSpeed = firstResetSpeed;
	}

	public String getFirstResetType() {
		return this.firstResetType;
	}

	public void setFirstResetType(String firstResetType) {
		this.firstResetType = firstResetType;
	}

	/**
	 * The returned string may hold whatever a caller stored, including text with several commands.
	 * Nothing here separates them.
	 */
	public String getGdbClientOtherCommands() {
		return this.gdbClientOtherCommands;
	}

	public void setGdbClientOtherCommands(String gdbClientOtherCommands) {
		this.gdbClientOtherCommands = gdbClientOtherCommands;
	}

	public String getGdbClientOtherOptions() {
		return this.gdbClientOtherOptions;
	}

	public void setGdbClientOtherOptions(String gdbClientOtherOptions) {
		this.gdbClientOtherOptions = gdbClientOtherOptions;
	}

	public String getGdbServerConnection() {
		return this.gdbServerConnection;
	}

	public void setGdbServerConnection(String gdbServerConnection) {
		this.gdbServerConnection = gdbServerConnection;
	}

	public String getGdbServerConnectionAddress() {
		return this.gdbServerConnectionAddress;
	}

	public void setGdbServerConnectionAddress(String gdbServerConnectionAddress) {
		this.gdbServerConnectionAddress = gdbServerConnectionAddress;
	}

	public String getGdbServerDebugInterface() {
		return this.gdbServerDebugInterface;
	}

	public void setGdbServerDebugInterface(String gdbServerDebugInterface) {
		this.gdbServerDebugInterface = gdbServerDebugInterface;
	}

	public String getGdbServerDeviceEndianness() {
		return this.gdbServerDeviceEndianness;
	}

	public void setGdbServerDeviceEndianness(String gdbServerDeviceEndianness) {
		this.gdbServerDeviceEndianness = gdbServerDeviceEndianness;
	}

	public String getGdbServerDeviceName() {
		return this.gdbServerDeviceName;
	}

	public void setGdbServerDeviceName(String gdbServerDeviceName) {
		this.gdbServerDeviceName = gdbServerDeviceName;
	}

	public String getGdbServerDeviceSpeed() {
		return this.gdbServerDeviceSpeed;
	}

	public void setGdbServerDeviceSpeed(String gdbServerDeviceSpeed) {
		this.gdbServerDeviceSpeed = gdbServerDeviceSpeed;
	}

	public String getGdbServerExecutable() {
		return this.gdbServerExecutable;
	}

	public void setGdbServerExecutable(String gdbServerExecutable) {
		this.gdbServerExecutable = gdbServerExecutable;
	}

	/**
	 * Reads the GDB port of the server settings only. getPortNumber returns the other port field,
	 * which may differ once either one is set.
	 */
	public String getGdbServerGdbPortNumber() {
		return this.gdbServerGdbPortNumber;
	}

	public void setGdbServerGdbPortNumber(String gdbServerGdbPortNumber) {
		this.gdbServerGdbPortNumber = gdbServerGdbPortNumber;
	}

	public String getGdbServerLog() {
		return this.gdbServerLog;
	}

	public void setGdbServerLog(String gdbServerLog) {
		this.gdbServerLog = gdbServerLog;
	}

	/**
	 * Returns the whole option string in one piece, with the same spacing the caller or the
	 * default supplied.
	 */
	public String getGdbServerOther() {
		return this.gdbServerOther;
	}

	public void setGdbServerOther(String gdbServerOther) {
		this.gdbServerOther = gdbServerOther;
	}

	public String getGdbServerSwoPortNumber() {
		return this.gdbServerSwoPortNumber;
	}

	public void setGdbServerSwoPortNumber(String gdbServerSwoPortNumber) {
		this.gdbServerSwoPortNumber = gdbServerSwoPortNumber;
	}

	public String getGdbServerTelnetPortNumber() {
		return this.gdbServerTelnetPortNumber;
	}

	public void setGdbServerTelnetPortNumber(String gdbServerTelnetPortNumber) {
		this.gdbServerTelnetPortNumber = gdbServerTelnetPortNumber;
	}

	public String getImageFileName() {
		return this.imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public String getImageOffset() {
		return this.imageOffset;
	}

	public void setImageOffset(String imageOffset) {
		this.imageOffset = imageOffset;
	}

	public String getInterfaceSpeed() {
		return this.interfaceSpeed;
	}

	public void setInterfaceSpeed(String interfaceSpeed) {
		this.interfaceSpeed = interfaceSpeed;
	}

	public String getIpAddress() {
		return this.ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getJtagDevice() {
		return this.jtagDevice;
	}

	public void setJtagDevice(String jtagDevice) {
		this.jtagDevice = jtagDevice;
	}

	public String getLoadImage() {
		return this.loadImage;
	}

	public void setLoadImage(String loadImage) {
		this.loadImage = loadImage;
	}

	public String getLoadSymbols() {
		return this.loadSymbols;
	}

	public void setLoadSymbols(String loadSymbols) {
		this.loadSymbols = loadSymbols;
	}

	public String getMAPPED_RESOURCE_PATHS() {
		return this.MAPPED_RESOURCE_PATHS;
	}

	public void setMAPPED_RESOURCE_PATHS(String mAPPED_RESOURCE_PATHS) {
		this.MAPPED_RESOURCE_PATHS = mAPPED_RESOURCE_PATHS;
	}

	public String getMAPPED_RESOURCE_TYPES() {
		return this.MAPPED_RESOURCE_TYPES;
	}

	public void setMAPPED_RESOURCE_TYPES(String mAPPED_RESOURCE_TYPES) {
		this.MAPPED_RESOURCE_TYPES = mAPPED_RESOURCE_TYPES;
	}

	/**
	 * Returns the text still in its escaped form, because nothing in this class decodes it.
	 */
	public String getMEMORY_BLOCKS() {
		return this.MEMORY_BLOCKS;
	}

	public void setMEMORY_BLOCKS(String mEMORY_BLOCKS) {
		this.MEMORY_BLOCKS = mEMORY_BLOCKS;
	}

	public String getOtherInitCommands() {
		return this.otherInitCommands;
	}

	public void setOtherInitCommands(String otherInitCommands) {
		this.otherInitCommands = otherInitCommands;
	}

	public String getOtherRunCommands() {
		return this.otherRunCommands;
	}

	public void setOtherRunCommands(String otherRunCommands) {
		this.otherRunCommands = otherRunCommands;
	}

	public String getPcRegister() {
		return this.pcRegister;
	}

	public void setPcRegister(String pcRegister) {
		this.pcRegister = pcRegister;
	}

	/**
	 * Reads the remote-target port, which is independent of gdbServerGdbPortNumber even though
	 * both start at "2331".
	 */
	public String getPortNumber() {
		return this.portNumber;
	}

	public void setPortNumber(String portNumber) {
		this.portNumber = portNumber;
	}

	public String getPROGRAM_NAME() {
		return this.PROGRAM_NAME;
	}

	public void setPROGRAM_NAME(String pROGRAM_NAME) {
		this.PROGRAM_NAME = pROGRAM_NAME;
	}

	public String getPROJECT_ATTR() {
		return this.PROJECT_ATTR;
	}

	public void setPROJECT_ATTR(String pROJECT_ATTR) {
		this.PROJECT_ATTR = pROJECT_ATTR;
	}

	public String getPROJECT_BUILD_CONFIG_AUTO_ATTR() {
		return this.PROJECT_BUILD_CONFIG_AUTO_ATTR;
	}

	public void setPROJECT_BUILD_CONFIG_AUTO_ATTR(String pROJECT_BUILD_CONFIG_AUTO_ATTR) {
		this.PROJECT_BUILD_CONFIG_AUTO_ATTR = pROJECT_BUILD_CONFIG_AUTO_ATTR;
	}

	public String getPROJECT_BUILD_CONFIG_ID_ATTR() {
		return this.PROJECT_BUILD_CONFIG_ID_ATTR;
	}

	public void setPROJECT_BUILD_CONFIG_ID_ATTR(String pROJECT_BUILD_CONFIG_ID_ATTR) {
		this.PROJECT_BUILD_CONFIG_ID_ATTR = pROJECT_BUILD_CONFIG_ID_ATTR;
	}

	public String getSecondResetType() {
		return this.secondResetType;
	}

	public void setSecondResetType(String secondResetType) {
		this.secondResetType = secondResetType;
	}

	/**
	 * The name repeats "set" because the field is itself called setPcRegister. This reads the
	 * flag, while getPcRegister returns the register value.
	 */
	public String getSetPcRegister() {
		return this.setPcRegister;
	}

	public void setSetPcRegister(String setPcRegister) {
		this.setPcRegister = setPcRegister;
	}

	public String getSetResume() {
		return this.setResume;
	}

	public void setSetResume(String setResume) {
		this.setResume = setResume;
	}

	public String getSetStopAt() {
		return this.setStopAt;
	}

	/**
	 * Changes the flag that switches stopping on or off. setStopAt below changes the symbol text,
	 * so mixing up the two stores a symbol name in the flag or a flag in the symbol.
	 */
	public void setSetStopAt(String setStopAt) {
		this.setStopAt = setStopAt;
	}

	public String getStopAt() {
		return this.stopAt;
	}

	/**
	 * Stores the symbol to stop at, for example "main". It does not turn stopping on, which is the
	 * job of setSetStopAt.
	 */
	public void setStopAt(String stopAt) {
		this.stopAt = stopAt;
	}

	public String getSvdPath() {
		return this.svdPath;
	}

	public void setSvdPath(String svdPath) {
		this.svdPath = svdPath;
	}

	public String getSwoEnableTargetCpuFreq() {
		return this.swoEnableTargetCpuFreq;
	}

	public void setSwoEnableTargetCpuFreq(String swoEnableTargetCpuFreq) {
		this.swoEnableTargetCpuFreq = swoEnableTargetCpuFreq;
	}

	/**
	 * Returns the mask exactly as written, for instance "0x1". No conversion to a number happens
	 * here.
	 */
	public String getSwoEnableTargetPortMask() {
		return this.swoEnableTargetPortMask;
	}

	public void setSwoEnableTargetPortMask(String swoEnableTargetPortMask) {
		this.swoEnableTargetPortMask = swoEnableTargetPortMask;
	}

	public String getSwoEnableTargetSwoFreq() {
		return this.swoEnableTargetSwoFreq;
	}

	public void setSwoEnableTargetSwoFreq(String swoEnableTargetSwoFreq) {
		this.swoEnableTargetSwoFreq = swoEnableTargetSwoFreq;
	}

	public String getSymbolsFileName() {
		return this.symbolsFileName;
	}

	public void setSymbolsFileName(String symbolsFileName) {
		this.symbolsFileName = symbolsFileName;
	}

	public String getSymbolsOffset() {
		return this.symbolsOffset;
	}

	public void setSymbolsOffset(String symbolsOffset) {
		this.symbolsOffset = symbolsOffset;
	}

	public String getUPDATE_THREADLIST_ON_SUSPEND() {
		return this.UPDATE_THREADLIST_ON_SUSPEND;
	}

	public void setUPDATE_THREADLIST_ON_SUSPEND(String uPDATE_THREADLIST_ON_SUSPEND) {
		this.UPDATE_THREADLIST_ON_SUSPEND = uPDATE_THREADLIST_ON_SUSPEND;
	}

	public String getUseFileForImage() {
		return this.useFileForImage;
	}

	/**
	 * Sets only the file flag for the image. useProjBinaryForImage keeps its own value, so with
	 * defaults both would read "true" after this is set to "true".
	 */
	public void setUseFileForImage(String useFileForImage) {
		this.useFileForImage = useFileForImage;
	}

	public String getUseFileForSymbols() {
		return this.useFileForSymbols;
	}

	public void setUseFileForSymbols(String useFileForSymbols) {
		this.useFileForSymbols = useFileForSymbols;
	}

	public String getUseProjBinaryForImage() {
		return this.useProjBinaryForImage;
	}

	/**
	 * The project-binary counterpart of setUseFileForImage, stored in its own field with no link
	 * to that flag.
	 */
	public void setUseProjBinaryForImage(String useProjBinaryForImage) {
		this.useProjBinaryForImage = useProjBinaryForImage;
	}

	public String getUseProjBinaryForSymbols() {
		return this.useProjBinaryForSymbols;
	}

	public void setUseProjBinaryForSymbols(String useProjBinaryForSymbols) {
		this.useProjBinaryForSymbols = useProjBinaryForSymbols;
	}

	public String getUseRemoteTarget() {
		return this.useRemoteTarget;
	}

	public void setUseRemoteTarget(String useRemoteTarget) {
		this.useRemoteTarget = useRemoteTarget;
	}

	/**
	 * Reads the semihosting-console flag declared with the other debugger flags. It is independent
	 * of doGdbServerAllocateConsole, and both default to "true".
	 */
	public String getDoGdbServerAllocateSemihostingConsole() {
		return this.doGdbServerAllocateSemihostingConsole;
	}

	public void setDoGdbServerAllocateSemihostingConsole(String doGdbServerAllocateSemihostingConsole) {
		this.doGdbServerAllocateSemihostingConsole = doGdbServerAllocateSemihostingConsole;
	}

}
