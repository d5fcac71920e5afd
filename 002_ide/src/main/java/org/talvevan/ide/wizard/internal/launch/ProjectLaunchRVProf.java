package org.talvevan.ide.wizard.internal.launch;

/**
 * A Model Class 
 */
public class ProjectLaunchRVProf {

	// ProjectLaunch parameters
	private String RVProfConnectionAddress = "localhost"; // Connection address
	/**
	 * Every field is a String, flags and numbers included. No getter or setter parses, trims or
	 * validates. A setter stores whatever it is given, null included, and the matching getter
	 * returns it unchanged. This default keeps its ${...} variables unexpanded, so whoever reads
	 * the value must resolve them before using it as a path.
	 */
	private String RVProfExecutable = "${rvprof_path}/${rvprof_executable}";// RV Prof
	// Executable
	private String RVProfExecutableTimeOut = "20"; // RV Prof Executable Timeout
	/**
	 * The unset default for this and the other free-text fields is the empty string, not null. An
	 * isEmpty() check covers a fresh instance, but not a field that a caller has set to null
	 * through its setter.
	 */
	private String RVProfLog = ""; // RV Prof Log
	private String RVProfOther = ""; // RV Prof Other
	/**
	 * The port is kept as text, so "5000" must be parsed by whoever reads it. A non-numeric value
	 * passed to the setter is stored as it is.
	 */
	private String RVProfPortNumber = "5000"; // RV Prof Port Number
	/**
	 * This default "6666" equals nucleiModelTclPortNumber, and the telnet default "4444" equals
	 * nucleiModelTelnetPortNumber. Each pair is stored independently, and the class never compares
	 * the two values.
	 */
	private String RVProfTclPortNumber = "6666"; // RV Prof Tcl Port Number
	private String RVProfTelnetPortNumber = "4444"; // RV Prof Telnet Port Number
	/**
	 * This default is empty, unlike RVProfConnectionAddress, which starts as "localhost".
	 */
	private String nucleiModelConnectionAddress = "";// nucleiModel Connection
	// address
	private String nucleiModelExecutable = "${nucleimodel_path}/${nucleimodel_executable}"; // nucleiModel Executable
	/**
	 * The core count is kept as the text "4". Nothing here bounds it or checks that it is a
	 * number.
	 */
	private String nucleiModelExecutableProcessorCores = "4"; // nucleiModel Executable
	// ProcessorCores
	private String nucleiModelExecutableTimeOut = "20"; // nucleiModel Executable
	// Timeout
	private String nucleiModelGdbPortNumber = "3333"; // nucleiModel Gdb Port Number
	/**
	 * The nucleiModel log and other fields follow the same empty-string default as their RVProf
	 * counterparts.
	 */
	private String nucleiModelLog = ""; // nucleiModel Model Log
	private String nucleiModelOther = ""; // nucleiModel Model Other
	private String nucleiModelTclPortNumber = "6666"; // nucleiModel Tcl Port Number
	private String nucleiModelTelnetPortNumber = "4444";// nucleiModel Telnet Port
	// Number
	private String doContinue = "true"; // Continue after first reset?
	/**
	 * Flags hold the literal strings "true" or "false". Boolean.parseBoolean reads any other
	 * value, null included, as false, so a misspelt flag silently means off.
	 */
	private String doDebugInRam = "false"; // Debug in RAM?
	/**
	 * The defaults leave the first reset off and the second reset on. The type fields
	 * firstResetType and secondResetType keep their values whichever flag is set.
	 */
	private String doFirstReset = "false"; // Do first reset?
	/**
	 * For both RVProf and nucleiModel, the plain console flag defaults to "true" and the telnet
	 * console flag defaults to "false".
	 */
	private String doRVProfAllocateConsole = "true";// Allocate RV Prof console?
	private String doRVProfAllocateTelnetConsole = "false";// Allocate RV Prof
	// Telnet console?
	private String doSecondReset = "true"; // Do second reset?
	/**
	 * Both start flags default to "true", and the model sets no rule between them.
	 */
	private String doStartNucleiModel = "true"; // Start nucleiModel?
	private String doStartRVProf = "true"; // Start RISCVProf Server?
	private String donucleiModelAllocateConsole = "true";// Allocate nucleiModel
	// console?
	private String donucleiModelAllocateTelnetConsole = "false";// Allocate
	// nucleiModel Telnet console?
	private String enableSemihosting = "true"; // Enable Semihosting
	/**
	 * Reset types are free text. "init" and "halt" are only defaults, and the setters accept any
	 * value without checking it against a list.
	 */
	private String firstResetType = "init"; // First Reset Type
	/**
	 * Extra commands are held as one string, which defaults to "". This class never splits it into
	 * separate commands.
	 */
	private String otherInitCommands = ""; // Other init commands
	private String otherRunCommands = ""; // Other run commands
	private String secondResetType = "halt"; // Second reset Type
	/**
	 * These two fields start empty. Nothing in this class fills them from a project, so they carry
	 * whatever a caller sets.
	 */
	private String PROGRAM_NAME = ""; // Program Name
	private String PROJECT_ATTR = ""; // Project Attribute

	// Build config parameters
	private String PROJECT_BUILD_CONFIG_AUTO_ATTR = "true"; // Project Build Config
	// Attribute
	private String PROJECT_BUILD_CONFIG_ID_ATTR = ""; // Project Build Config ID
	// Attribute
	private String MAPPED_RESOURCE_PATHS = ""; // Mapped Resource Paths
	/**
	 * The default "4" is stored as text like every other field and is not interpreted here.
	 */
	private String MAPPED_RESOURCE_TYPES = "4"; // Mapped Resource Types

	/**
	 * Get the RVProf Connection Address
	 * 
	 * @return the RVProf Connection Address
	 */
	public String getRVProfConnectionAddress() {
		return RVProfConnectionAddress;
	}

	/**
	 * Set the RVProf Connection Address
	 * 
	 * @param RVProfConnectionAddress
	 *            the RVProf Connection Address to set
	 */
	public void setRVProfConnectionAddress(String RVProfConnectionAddress) {
		this.RVProfConnectionAddress = RVProfConnectionAddress;
	}

	/**
	 * Get the RVProf Executable
	 * 
	 * @return the RVProf Executable
	 */
	public String getRVProfExecutable() {
		return RVProfExecutable;
	}

	/**
	 * Set the RVProf Executable
	 * 
	 * @param RVProfExecutable
	 *            the RVProf Executable to set
	 */
	public void setRVProfExecutable(String RVProfExecutable) {
		this.RVProfExecutable = RVProfExecutable;
	}

	/**
	 * Get the RVProf Executable Time Out
	 * 
	 * @return the RVProf Executable Time Out
	 */
	public String getRVProfExecutableTimeOut() {
		return RVProfExecutableTimeOut;
	}

	/**
	 * Set the RVProf Executable Time Out
	 * 
	 * @param RVProfExecutableTimeOut
	 *            the RVProf Executable Time Out to set
	 */
	public void setRVProfExecutableTimeOut(String RVProfExecutableTimeOut) {
		this.RVProfExecutableTimeOut = RVProfExecutableTimeOut;
	}

	/**
	 * Get the RVProf Log
	 * 
	 * @return the RVProf Log
	 */
	public String getRVProfLog() {
		return RVProfLog;
	}

	/**
	 * Set the RVProf Log
	 * 
	 * @param RVProfLog
	 *            the RVProf Log to set
	 */
	public void setRVProfLog(String RVProfLog) {
		this.RVProfLog = RVProfLog;
	}

	/**
	 * Get the RVProf Other
	 * 
	 * @return the RVProf Other
	 */
	public String getRVProfOther() {
		return RVProfOther;
	}

	/**
	 * Set the RVProf Other
	 * 
	 * @param RVProfOther
	 *            the RVProf Other to set
	 */
	public void setRVProfOther(String RVProfOther) {
		this.RVProfOther = RVProfOther;
	}

	/**
	 * Get the RVProf Port Number
	 * 
	 * @return the RVProf Port Number
	 */
	public String getRVProfPortNumber() {
		return RVProfPortNumber;
	}

	/**
	 * Set the RVProf Port Number
	 * 
	 * @param RVProfPortNumber
	 *            the RVProf Port Number to set
	 */
	public void setRVProfPortNumber(String RVProfPortNumber) {
		this.RVProfPortNumber = RVProfPortNumber;
	}

	/**
	 * Get the RVProf Tcl Port Number
	 * 
	 * @return the RVProf Tcl Port Number
	 */
	public String getRVProfTclPortNumber() {
		return RVProfTclPortNumber;
	}

	/**
	 * Set the RVProf Tcl Port Number
	 * 
	 * @param RVProfTclPortNumber
	 *            the RVProf Tcl Port Number to set
	 */
	public void setRVProfTclPortNumber(String RVProfTclPortNumber) {
		this.RVProfTclPortNumber = RVProfTclPortNumber;
	}

	/**
	 * Get the RVProf Telnet Port Number
	 * 
	 * @return the RVProf Telnet Port Number
	 */
	public String getRVProfTelnetPortNumber() {
		return RVProfTelnetPortNumber;
	}

	/**
	 * Set the RVProf Telnet Port Number
	 * 
	 * @param RVProfTelnetPortNumber
	 *            the RVProf Telnet Port Number to set
	 */
	public void setRVProfTelnetPortNumber(String RVProfTelnetPortNumber) {
		this.RVProfTelnetPortNumber = RVProfTelnetPortNumber;
	}

	/**
	 * Get the nucleiModel Connection Address
	 * 
	 * @return the nucleiModel Connection Address
	 */
	public String getNucleiModelConnectionAddress() {
		return nucleiModelConnectionAddress;
	}

	/**
	 * Set the nucleiModel Connection Address
	 * 
	 * @param nucleiModelConnectionAddress
	 *            the nucleiModel Connection Address to set
	 */
	public void setNucleiModelConnectionAddress(String nucleiModelConnectionAddress) {
		this.nucleiModelConnectionAddress = nucleiModelConnectionAddress;
	}

	/**
	 * Get the nucleiModel Executable
	 * 
	 * @return the nucleiModel Executable
	 */
	public String getNucleiModelExecutable() {
		return nucleiModelExecutable;
	}

	/**
	 * Set the nucleiModel Executable
	 * 
	 * @param nucleiModelExecutable
	 *            the nucleiModel Executable to set
	 */
	public void setNucleiModelExecutable(String nucleiModelExecutable) {
		this.nucleiModelExecutable = nucleiModelExecutable;
	}

	/**
	 * Get the nucleiModel Executable Processor Cores
	 * 
	 * @return the nucleiModel Executable Processor Cores
	 */
	public String getNucleiModelExecutableProcessorCores() {
		return nucleiModelExecutableProcessorCores;
	}

	/**
	 * Set the nucleiModel Executable Processor Cores
	 * 
	 * @param nucleiModelExecutableProcessorCores
	 *            the nucleiModel Executable Processor Cores to set
	 */
	public void setNucleiModelExecutableProcessorCores(String nucleiModelExecutableProcessorCores) {
		this.nucleiModelExecutableProcessorCores = nucleiModelExecutableProcessorCores;
	}

	/**
	 * Get the nucleiModel Executable Time Out
	 * 
	 * @return the nucleiModel Executable Time Out
	 */
	public String getNucleiModelExecutableTimeOut() {
		return nucleiModelExecutableTimeOut;
	}

	/**
	 * Set the nucleiModel Executable Time Out
	 * 
	 * @param nucleiModelExecutableTimeOut
	 *            the nucleiModel Executable Time Out to set
	 */
	public void setNucleiModelExecutableTimeOut(String nucleiModelExecutableTimeOut) {
		this.nucleiModelExecutableTimeOut = nucleiModelExecutableTimeOut;
	}

	/**
	 * Get the nucleiModel Gdb Port Number
	 * 
	 * @return the nucleiModel Gdb Port Number
	 */
	public String getNucleiModelGdbPortNumber() {
		return nucleiModelGdbPortNumber;
	}

	/**
	 * Set the nucleiModel Gdb Port Number
	 * 
	 * @param nucleiModelGdbPortNumber
	 *            the nucleiModel Gdb Port Number to set
	 */
	public void setNucleiModelGdbPortNumber(String nucleiModelGdbPortNumber) {
		this.nucleiModelGdbPortNumber = nucleiModelGdbPortNumber;
	}

	/**
	 * Get the nucleiModel Log
	 * 
	 * @return the nucleiModel Log
	 */
	public String getNucleiModelLog() {
		return nucleiModelLog;
	}

	/**
	 * Set the nucleiModel Log
	 * 
	 * @param nucleiModelLog
	 *            the nucleiModel Log to set
	 */
	public void setNucleiModelLog(String nucleiModelLog) {
		this.nucleiModelLog = nucleiModelLog;
	}

	/**
	 * Get the nucleiModel Other
	 * 
	 * @return the nucleiModel Other
	 */
	public String getNucleiModelOther() {
		return nucleiModelOther;
	}

	/**
	 * Set the nucleiModel Other
	 * 
	 * @param nucleiModelOther
	 *            the nucleiModel Other to set
	 */
	public void setNucleiModelOther(String nucleiModelOther) {
		this.nucleiModelOther = nucleiModelOther;
	}

	/**
	 * Get the nucleiModel Tcl Port Number
	 * 
	 * @return the nucleiModel Tcl Port Number
	 */
	public String getNucleiModelTclPortNumber() {
		return nucleiModelTclPortNumber;
	}

	/**
	 * Set the nucleiModel Tcl Port Number
	 * 
	 * @param nucleiModelTclPortNumber
	 *            the nucleiModel Tcl Port Number to set
	 */
	public void setNucleiModelTclPortNumber(String nucleiModelTclPortNumber) {
		this.nucleiModelTclPortNumber = nucleiModelTclPortNumber;
	}

	/**
	 * Get the nucleiModel Telnet Port Number
	 * 
	 * @return the nucleiModel Telnet Port Number
	 */
	public String getNucleiModelTelnetPortNumber() {
		return nucleiModelTelnetPortNumber;
	}

	/**
	 * Set the nucleiModel Telnet Port Number
	 * 
	 * @param nucleiModelTelnetPortNumber
	 *            the nucleiModel Telnet Port Number to set
	 */
	public void setNucleiModelTelnetPortNumber(String nucleiModelTelnetPortNumber) {
		this.nucleiModelTelnetPortNumber = nucleiModelTelnetPortNumber;
	}

	/**
	 * Get the do Continue
	 * 
	 * @return the do Continue
	 */
	public String getDoContinue() {
		return doContinue;
	}

	/**
	 * Set the do Continue
	 * 
	 * @param doContinue
	 *            the do Continue to set
	 */
	public void setDoContinue(String doContinue) {
		this.doContinue = doContinue;
	}

	/**
	 * Get the do Debug In Ram
	 * 
	 * @return the do Debug In Ram
	 */
	public String getDoDebugInRam() {
		return doDebugInRam;
	}

	/**
	 * Set the do Debug In Ram
	 * 
	 * @param doDebugInRam
	 *            the do Debug In Ram to set
	 */
	public void setDoDebugInRam(String doDebugInRam) {
		this.doDebugInRam = doDebugInRam;
	}

	/**
	 * Get the do First Reset
	 * 
	 * @return the do First Reset
	 */
	public String getDoFirstReset() {
		return doFirstReset;
	}

	/**
	 * Set the do First Reset
	 * 
	 * @param doFirstReset
	 *            the do First Reset to set
	 */
	public void setDoFirstReset(String doFirstReset) {
		this.doFirstReset = doFirstReset;
	}

	/**
	 * Get the do RVProf Allocate Console
	 * 
	 * @return the do RVProf Allocate Console
	 */
	public String getDoRVProfAllocateConsole() {
		return doRVProfAllocateConsole;
	}

	/**
	 * Set the do RVProf Allocate Console
	 * 
	 * @param doRVProfAllocateConsole
	 *            the do RVProf Allocate Console to set
	 */
	public void setDoRVProfAllocateConsole(String doRVProfAllocateConsole) {
		this.doRVProfAllocateConsole = doRVProfAllocateConsole;
	}

	/**
	 * Get the do RVProf Allocate Telnet Console
	 * 
	 * @return the do RVProf Allocate Telnet Console
	 */
	public String getDoRVProfAllocateTelnetConsole() {
		return doRVProfAllocateTelnetConsole;
	}

	/**
	 * Set the do RVProf Allocate Telnet Console
	 * 
	 * @param doRVProfAllocateTelnetConsole
	 *            the do RVProf Allocate Telnet Console to set
	 */
	public void setDoRVProfAllocateTelnetConsole(String doRVProfAllocateTelnetConsole) {
		this.doRVProfAllocateTelnetConsole = doRVProfAllocateTelnetConsole;
	}

	/**
	 * Get the do Second Reset
	 * 
	 * @return the do Second Reset
	 */
	public String getDoSecondReset() {
		return doSecondReset;
	}

	/**
	 * Set the do Second Reset
	 * 
	 * @param doSecondReset
	 *            the do Second Reset to set
	 */
	public void setDoSecondReset(String doSecondReset) {
		this.doSecondReset = doSecondReset;
	}

	/**
	 * Get the do Start nucleiModel
	 * 
	 * @return the do Start nucleiModel
	 */
	public String getDoStartNucleiModel() {
		return doStartNucleiModel;
	}

	/**
	 * Set the do Start nucleiModel
	 * 
	 * @param doStartNucleiModel
	 *            the do Start nucleiModel to set
	 */
	public void setDoStartNucleiModel(String doStartNucleiModel) {
		this.doStartNucleiModel = doStartNucleiModel;
	}

	/**
	 * Get the do Start RVProf
	 * 
	 * @return the do Start RVProf
	 */
	public String getDoStartRVProf() {
		return doStartRVProf;
	}

	/**
	 * Set the do Start RVProf
	 * 
	 * @param doStartRVProf
	 *            the do Start RVProf to set
	 */
	public void setDoStartRVProf(String doStartRVProf) {
		this.doStartRVProf = doStartRVProf;
	}

	/**
	 * Get the do nucleiModel Allocate Console
	 * 
	 * @return the do nucleiModel Allocate Console
	 */
	public String getDonucleiModelAllocateConsole() {
		return donucleiModelAllocateConsole;
	}

	/**
	 * Set the do nucleiModel Allocate Console
	 * 
	 * @param donucleiModelAllocateConsole
	 *            the do nucleiModel Allocate Console to set
	 */
	public void setDonucleiModelAllocateConsole(String donucleiModelAllocateConsole) {
		this.donucleiModelAllocateConsole = donucleiModelAllocateConsole;
	}

	/**
	 * Get the do Allocate nucleiModel Telnet Console
	 * 
	 * @return the do Allocate nucleiModel Telnet Console
	 */
	public String getDonucleiModelAllocateTelnetConsole() {
		return donucleiModelAllocateTelnetConsole;
	}

	/**
	 * Set the do Allocate nucleiModel Telnet Console
	 * 
	 * @param donucleiModelAllocateTelnetConsole
	 *            the do Allocate nucleiModel Telnet Console to set
	 */
	public void setDonucleiModelAllocateTelnetConsole(String donucleiModelAllocateTelnetConsole) {
		this.donucleiModelAllocateTelnetConsole = donucleiModelAllocateTelnetConsole;
	}

	/**
	 * Get the Enable Semihosting
	 * 
	 * @return the Enable Semihosting
	 */
	public String getEnableSemihosting() {
		return enableSemihosting;
	}

	/**
	 * Set the Enable Semihosting
	 * 
	 * @param enableSemihosting
	 *            the Enable Semihosting to set
	 */
	public void setEnableSemihosting(String enableSemihosting) {
		this.enableSemihosting = enableSemihosting;
	}

	/**
	 * Get the First Reset Type
	 * 
	 * @return the First Reset Type
	 */
	public String getFirstResetType() {
		return firstResetType;
	}

	/**
	 * Set the First Reset Type
	 * 
	 * @param firstResetType
	 *            the First Reset Type to set
	 */
	public void setFirstResetType(String firstResetType) {
		this.firstResetType = firstResetType;
	}

	/**
	 * Get the Other Init Commands
	 * 
	 * @return the Other Init Commands
	 */
	public String getOtherInitCommands() {
		return otherInitCommands;
	}

	/**
	 * Set the Other Init Commands
	 * 
	 * @param otherInitCommands
	 *            the Other Init Commands to set
	 */
	public void setOtherInitCommands(String otherInitCommands) {
		this.otherInitCommands = otherInitCommands;
	}

	/**
	 * Get the Other Run Commands
	 * 
	 * @return the Other Run Commands
	 */
	public String getOtherRunCommands() {
		return otherRunCommands;
	}

	/**
	 * Set the Other Run Commands
	 * 
	 * @param otherRunCommands
	 *            the Other Run Commands to set
	 */
	public void setOtherRunCommands(String otherRunCommands) {
		this.otherRunCommands = otherRunCommands;
	}

	/**
	 * Get the Second Reset Type
	 * 
	 * @return the Second Reset Type
	 */
	public String getSecondResetType() {
		return secondResetType;
	}

	/**
	 * Set the Second Reset Type
	 * 
	 * @param secondResetType
	 *            the Second Reset Type to set
	 */
	public void setSecondResetType(String secondResetType) {
		this.secondResetType = secondResetType;
	}

	/**
	 * Get the PROGRAM NAME
	 * 
	 * @return the PROGRAM NAME
	 */
	public String getPROGRAM_NAME() {
		return PROGRAM_NAME;
	}

	/**
	 * Set the PROGRAM NAME
	 * 
	 * @param pROGRAM_NAME
	 *            the PROGRAM NAME to set
	 */
	public void setPROGRAM_NAME(String pROGRAM_NAME) {
		// No "this." is needed here because the parameter pROGRAM_NAME differs in case from the
		// field, and Java names are case-sensitive. The same holds for the other upper-case
		// setters below.
		PROGRAM_NAME = pROGRAM_NAME;
	}

	/**
	 * Get the PROJECT ATTR
	 * 
	 * @return the PROJECT ATTR
	 */
	public String getPROJECT_ATTR() {
		return PROJECT_ATTR;
	}

	/**
	 * Set the PROJECT ATTR
	 * 
	 * @param pROJECT_ATTR
	 *            the PROJECT ATTR to set
	 */
	public void setPROJECT_ATTR(String pROJECT_ATTR) {
		PROJECT_ATTR = pROJECT_ATTR;
	}

	/**
	 * Get the PROJECT BUILD CONFIG AUTO ATTR
	 * 
	 * @return the PROJECT BUILD CONFIG AUTO ATTR
	 */
	public String getPROJECT_BUILD_CONFIG_AUTO_ATTR() {
		return PROJECT_BUILD_CONFIG_AUTO_ATTR;
	}

	/**
	 * Set the PROJECT BUILD CONFIG AUTO ATTR
	 * 
	 * @param pROJECT_BUILD_CONFIG_AUTO_ATTR
	 *            the PROJECT BUILD CONFIG AUTO ATTR to set
	 */
	public void setPROJECT_BUILD_CONFIG_AUTO_ATTR(String pROJECT_BUILD_CONFIG_AUTO_ATTR) {
		PROJECT_BUILD_CONFIG_AUTO_ATTR = pROJECT_BUILD_CONFIG_AUTO_ATTR;
	}

	/**
	 * Get the PROJECT BUILD CONFIG ID ATTR
	 * 
	 * @return the PROJECT BUILD CONFIG ID ATTR
	 */
	public String getPROJECT_BUILD_CONFIG_ID_ATTR() {
		return PROJECT_BUILD_CONFIG_ID_ATTR;
	}

	/**
	 * Set the PROJECT BUILD CONFIG ID ATTR
	 * 
	 * @param pROJECT_BUILD_CONFIG_ID_ATTR
	 *            the PROJECT BUILD CONFIG ID ATTR to set
	 */
	public void setPROJECT_BUILD_CONFIG_ID_ATTR(String pROJECT_BUILD_CONFIG_ID_ATTR) {
		PROJECT_BUILD_CONFIG_ID_ATTR = pROJECT_BUILD_CONFIG_ID_ATTR;
	}

	/**
	 * Get the MAPPED RESOURCE PATHS
	 * 
	 * @return the MAPPED RESOURCE PATHS
	 */
	public String getMAPPED_RESOURCE_PATHS() {
		return MAPPED_RESOURCE_PATHS;
	}

	/**
	 * Set the MAPPED RESOURCE PATHS
	 * 
	 * @param mAPPED_RESOURCE_PATHS
	 *            the MAPPED RESOURCE PATHS to set
	 */
	public void setMAPPED_RESOURCE_PATHS(String mAPPED_RESOURCE_PATHS) {
		MAPPED_RESOURCE_PATHS = mAPPED_RESOURCE_PATHS;
	}

	/**
	 * Get the MAPPED RESOURCE TYPES
	 * 
	 * @return the MAPPED RESOURCE TYPES
	 */
	public String getMAPPED_RESOURCE_TYPES() {
		return MAPPED_RESOURCE_TYPES;
	}

	/**
	 * Set the MAPPED RESOURCE TYPES
	 * 
	 * @param mAPPED_RESOURCE_TYPES
	 *            the MAPPED RESOURCE TYPES to set
	 */
	public void setMAPPED_RESOURCE_TYPES(String mAPPED_RESOURCE_TYPES) {
		MAPPED_RESOURCE_TYPES = mAPPED_RESOURCE_TYPES;
	}

}
