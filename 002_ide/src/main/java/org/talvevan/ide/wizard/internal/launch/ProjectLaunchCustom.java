/*
 * Holds the settings of a custom debug launch as plain strings with preset defaults: connection,
 * gdb server and client, reset, image and symbol loading, and stop-at values. Each property is a
 * private String with a getter that returns it and a setter that overwrites it. There is no
 * validation, parsing or cross-field logic, so values written through the setters come back
 * exactly as stored, including null.
 */
package org.talvevan.ide.wizard.internal.launch;

/**
 * Flags hold the text "true" or "false" and ports hold decimal text. Because nothing is parsed, a
 * setter accepts "yes" or "33x" just as readily and returns it unchanged.
 */
public class ProjectLaunchCustom {
	private String custom = "custom default";
	/**
	 * Unlike the flag fields, this default is the digit text "2" rather than "true" or "false".
	 */
	private String ATTR_BUILD_BEFORE_LAUNCH_ATTR = "2";
	/**
	 * Kept in host:port shape with placeholder words. Setting ipAddress or portNumber does not
	 * change it, since this class never combines fields.
	 */
	private String connection = "unspecified-ip-address:unspecified-port-number";
	private String COREFILE_PATH = "";
	/**
	 * The ${cross_prefix} and ${cross_suffix} markers are stored literally; nothing here expands
	 * them, so the getter returns them verbatim.
	 */
	private String DEBUG_NAME = "${cross_prefix}gdb${cross_suffix}";
	private String doContinue = "true";
	private String doDebugInRam = "true";
	/**
	 * By default the first reset is off and the second is on, with firstResetType empty and
	 * secondResetType "halt".
	 */
	private String doFirstReset = "false";
	private String doGdbServerAllocateConsole = "true";
	private String doGdbServerAllocateTelnetConsole = "false";
	private String doSecondReset = "true";
	private String doStartGdbCLient = "true";
	private String doStartGdbServer = "true";
	private String enableSemihosting = "true";
	private String firstResetType = "";
	private String gdbClientOtherCommands = "";
	private String gdbClientOtherOptions = "";
	private String gdbMode = "Commands";
	private String gdbServerConnectionAddress = "";
	private String gdbServerExecutable = "";
	/**
	 * This and portNumber both default to "3333" but are independent; changing one leaves the
	 * other at its own value.
	 */
	private String gdbServerGdbPortNumber = "3333";
	private String gdbServerLog = "";
	private String gdbServerOther = "";
	/**
	 * Image and symbol file names and offsets default to empty, paired with useFileForImage and
	 * useFileForSymbols "false" and the project-binary flags "true".
	 */
	private String imageFileName = "";
	private String imageOffset = "";
	private String ipAddress = "localhost";
	private String jtagDevice = "GNU MCU Custom";
	private String loadImage = "true";
	private String loadSymbols = "true";
	private String MAPPED_RESOURCE_PATHS = "";
	/**
	 * Bracketed text stored as-is, not a parsed list.
	 */
	private String MAPPED_RESOURCE_TYPES = "[4]";
	/**
	 * The default is XML markup already written as character entities: &lt; and &gt; for angle
	 * brackets, &quot; for quotes, and &#13;&#10; for each line break. A replacement value should
	 * be supplied in the same escaped form.
	 */
	private String MEMORY_BLOCKS = "&lt;?xml version=&quot;1.0&quot; encoding=&quot;UTF-8&quot; standalone=&quot;no&quot;?&gt;&#13;&#10;&lt;memoryBlockExpressionList context=&quot;Context string&quot;/&gt;&#13;&#10;";
	private String otherInitCommands = "";
	private String otherRunCommands = "";
	private String pcRegister = "";
	private String portNumber = "3333";
	private String PROGRAM_NAME = "";
	private String PROJECT_ATTR = "";
	private String PROJECT_BUILD_CONFIG_AUTO_ATTR = "true";
	/**
	 * A fixed literal identifier, not derived from any project. Whoever builds a launch for a
	 * specific project has to replace it through the setter.
	 */
	private String PROJECT_BUILD_CONFIG_ID_ATTR = "ilg.gnumcueclipse.managedbuild.cross.riscv.config.elf.debug.1140795664";
	private String secondResetType = "halt";
	private String serverCheckFlag = "Started by GNU MCU Eclipse";
	private String setPcRegister = "false";
	private String setResume = "false";
	private String setStopAt = "true";
	/**
	 * Paired by default with setStopAt "true"; both are independent strings.
	 */
	private String stopAt = "main";
	private String svdPath = "";
	private String symbolsFileName = "";
	private String symbolsOffset = "";
	private String UPDATE_THREADLIST_ON_SUSPEND = "false";
	private String useFileForImage = "false";
	private String useFileForSymbols = "false";
	private String useProjBinaryForImage = "true";
	private String useProjBinaryForSymbols = "true";
	private String useRemoteTarget = "true";

	public String getCustom() {
		return custom;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public String getATTR_BUILD_BEFORE_LAUNCH_ATTR() {
		return ATTR_BUILD_BEFORE_LAUNCH_ATTR;
	}

	/**
	 * The parameter name differs from the field name, so no this-qualifier is needed; the value is
	 * assigned without checks.
	 */
	public void setATTR_BUILD_BEFORE_LAUNCH_ATTR(String attrBuildBeforeLaunchAttr) {
		ATTR_BUILD_BEFORE_LAUNCH_ATTR = attrBuildBeforeLaunchAttr;
	}

	public String getConnection() {
		return connection;
	}

	public void setConnection(String connection) {
		this.connection = connection;
	}

	public String getCOREFILE_PATH() {
		return COREFILE_PATH;
	}

	/**
	 * An empty default and a null set here are both kept as given; callers must tell them apart
	 * themselves.
	 */
	public void setCOREFILE_PATH(String corefilePath) {
		COREFILE_PATH = corefilePath;
	}

	public String getDEBUG_NAME() {
		return DEBUG_NAME;
	}

	public void setDEBUG_NAME(String debugName) {
		// Replacing this value drops the prefix and suffix markers unless the new text contains
		// them too.
		DEBUG_NAME = debugName;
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

	/**
	 * Storing "false" here leaves firstResetType untouched, so its old text is still returned.
	 */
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

	public String getGdbMode() {
		return gdbMode;
	}

	public void setGdbMode(String gdbMode) {
		this.gdbMode = gdbMode;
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
		// Only this field changes; portNumber keeps its own value.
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
		// connection keeps its old text after this call.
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

	public void setMAPPED_RESOURCE_PATHS(String mappedResourcePaths) {
		MAPPED_RESOURCE_PATHS = mappedResourcePaths;
	}

	public String getMAPPED_RESOURCE_TYPES() {
		return MAPPED_RESOURCE_TYPES;
	}

	public void setMAPPED_RESOURCE_TYPES(String mappedResourceTypes) {
		MAPPED_RESOURCE_TYPES = mappedResourceTypes;
	}

	public String getMEMORY_BLOCKS() {
		return MEMORY_BLOCKS;
	}

	/**
	 * The setter neither escapes nor unescapes, so the getter returns exactly the text that was
	 * stored.
	 */
	public void setMEMORY_BLOCKS(String memoryBlocks) {
		MEMORY_BLOCKS = memoryBlocks;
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
		this.portNumber = portNumber;
	}

	public String getPROGRAM_NAME() {
		return PROGRAM_NAME;
	}

	public void setPROGRAM_NAME(String programName) {
		PROGRAM_NAME = programName;
	}

	public String getPROJECT_ATTR() {
		return PROJECT_ATTR;
	}

	public void setPROJECT_ATTR(String projectAttr) {
		PROJECT_ATTR = projectAttr;
	}

	public String getPROJECT_BUILD_CONFIG_AUTO_ATTR() {
		return PROJECT_BUILD_CONFIG_AUTO_ATTR;
	}

	public void setPROJECT_BUILD_CONFIG_AUTO_ATTR(String projectBuildConfigAutoAttr) {
		PROJECT_BUILD_CONFIG_AUTO_ATTR = projectBuildConfigAutoAttr;
	}

	public String getPROJECT_BUILD_CONFIG_ID_ATTR() {
		return PROJECT_BUILD_CONFIG_ID_ATTR;
	}

	public void setPROJECT_BUILD_CONFIG_ID_ATTR(String projectBuildConfigIdAttr) {
		// The replacement is stored verbatim, with no check that it names a real configuration.
		PROJECT_BUILD_CONFIG_ID_ATTR = projectBuildConfigIdAttr;
	}

	public String getSecondResetType() {
		return secondResetType;
	}

	public void setSecondResetType(String secondResetType) {
		this.secondResetType = secondResetType;
	}

	public String getServerCheckFlag() {
		return serverCheckFlag;
	}

	public void setServerCheckFlag(String serverCheckFlag) {
		this.serverCheckFlag = serverCheckFlag;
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
		// setStopAt and stopAt are separate fields; turning this flag off does not clear stopAt.
		this.setStopAt = setStopAt;
	}

	public String getStopAt() {
		return stopAt;
	}

	public void setStopAt(String stopAt) {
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

	public void setUPDATE_THREADLIST_ON_SUSPEND(String updateThreadlistOnSuspend) {
		UPDATE_THREADLIST_ON_SUSPEND = updateThreadlistOnSuspend;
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

	/**
	 * Setting this does not change useFileForImage, so both flags can end up "true" at once.
	 */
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

	/**
	 * Like every setter here, this stores the text unchecked, so a value like "True" stays
	 * distinct from "true".
	 */
	public void setUseRemoteTarget(String useRemoteTarget) {
		this.useRemoteTarget = useRemoteTarget;
	}

}
