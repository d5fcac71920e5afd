/*
 * Holds the settings a project launch is set up from, each kept as a String with a default, so one
 * part of the program can fill it through setters and another can read each value back through its
 * getter. Flags are the text "true" or "false", and ports, timeouts and core counts are decimal
 * text. Nothing is parsed or checked here, so any string, including null or empty, is stored and
 * returned unchanged. There is no static state and no required call order: each getter returns the
 * field's default until its setter has run.
 */
package org.talvevan.ide.wizard.internal.launch;

public class ProjectLaunchModel
{
    /**
     * Default host when the setter is never called; kept as plain text, so a name or numeric
     * address is returned exactly as given.
     */
    private String ipAddress = "localhost";

    /**
     * The ${...} placeholders are stored literally; this class never expands them, so the getter
     * returns the placeholder text until a setter replaces it.
     */
    private String RVProfExecutable = "${rvprof_path}/${rvprof_executable}";
    /**
     * Timeout as decimal text, "20" by default; no unit or range is enforced, so a non-numeric
     * value is stored without complaint.
     */
    private String RVProfExecutableTimeOut = "20";

    /**
     * Empty by default; an empty string and a null set later are both distinct values here and
     * both are returned as stored.
     */
    private String RVProfLog = "";

    private String RVProfOther = "";

    /**
     * Port numbers are text, so "5000" and "05000" are different values to this class even though
     * they name the same port.
     */
    private String RVProfPortNumber = "5000";

    /**
     * The Tcl and telnet defaults here ("6666", "4444") are the same as the nuclei model ones
     * further down; the two sets of fields are independent, so changing one does not change the
     * other.
     */
    private String RVProfTclPortNumber = "6666";

    private String RVProfTelnetPortNumber = "4444";

    /**
     * Starts empty, unlike ipAddress, which starts at "localhost".
     */
    private String nucleiModelConnectionAddress = "";

    private String nucleiModelExecutable = "${nucleimodel_path}/${nucleimodel_executable}";

    /**
     * Core count as text, "4" by default; zero or negative values are not rejected.
     */
    private String nucleiModelExecutableProcessorCores = "4";

    private String nucleiModelExecutableTimeOut = "20";

    /**
     * GDB port "3333" by default, separate from the RVProf port "5000" above.
     */
    private String nucleiModelGdbPortNumber = "3333";

    private String nucleiModelLog = "";

    private String nucleiModelOther = "";

    private String nucleiModelTclPortNumber = "6666";

    private String nucleiModelTelnetPortNumber = "4444";

    /**
     * The do* and enable* fields below are flags held as "true" or "false" text; nothing restricts
     * them to those two strings.
     */
    private String doContinue = "true";

    private String doDebugInRam = "false";

    /**
     * By default the first reset is off and the second is on; the reset kinds that go with them
     * are firstResetType and secondResetType.
     */
    private String doFirstReset = "false";

    private String doRVProfAllocateConsole = "true";

    private String doRVProfAllocateTelnetConsole = "false";

    private String doSecondReset = "true";

    private String doStartNucleiModel = "true";

    private String doStartRVProf = "true";

    /**
     * The lower-case "n" after "do" is part of the field name and its accessor names, so any code
     * looking these up by name must match it exactly.
     */
    private String donucleiModelAllocateConsole = "true";

    private String donucleiModelAllocateTelnetConsole = "false";

    private String enableSemihosting = "true";

    /**
     * Reset kind paired with doFirstReset; "init" by default and kept even while that flag is
     * "false".
     */
    private String firstResetType = "init";

    private String otherInitCommands = "";

    private String otherRunCommands = "";

    /**
     * Reset kind paired with doSecondReset; "halt" by default.
     */
    private String secondResetType = "halt";

    /**
     * The upper-case fields below are ordinary instance fields despite constant-style names, and
     * each object has its own copy.
     */
    private String PROGRAM_NAME = "";
    /**
     * Has a getter but no setter, and no other code here assigns it, so it always reads "2".
     */
    private String ATTR_BUILD_BEFORE_LAUNCH_ATTR = "2";

    private String PROJECT_ATTR = "";

    /**
     * The build configuration is automatic ("true") by default; the ID field next to it starts
     * empty and is set separately.
     */
    private String PROJECT_BUILD_CONFIG_AUTO_ATTR = "true";
    private String PROJECT_BUILD_CONFIG_ID_ATTR = "";

    private String jtagDevice = "";
    /**
     * Both binary flags default to "true"; the image and the symbols flags are independent of each
     * other.
     */
    private String useProjBinaryForImage = "true";
    private String useProjBinaryForSymbols = "true";
    private String useRemoteTarget = "true";

    private String UPDATE_THREADLIST_ON_SUSPEND = "false";
    private String COREFILE_PATH = "";

    private String donucleiModelAllowTrace = "true";
    private String nucleiModelTracePath = "";

    /**
     * Paths start empty while the type text starts at "4"; the two are set by separate setters and
     * nothing keeps them consistent.
     */
    private String MAPPED_RESOURCE_PATHS = "";
    private String MAPPED_RESOURCE_TYPES = "4";

    /**
     * Does nothing itself: every default comes from the field initializers, which run before this
     * body.
     */
    public ProjectLaunchModel()
    {
    }

    public String getRVProfExecutable()
    {
        return RVProfExecutable;
    }

    /**
     * The parameter name lowers only the first letter because the field starts upper-case, so the
     * bare assignment is unambiguous without "this.".
     */
    public void setRVProfExecutable(String rVProfExecutable)
    {
        RVProfExecutable = rVProfExecutable;
    }

    public String getRVProfExecutableTimeOut()
    {
        return RVProfExecutableTimeOut;
    }

    /**
     * Any string, including "0" or an empty one, replaces the default; no number is parsed.
     */
    public void setRVProfExecutableTimeOut(String rVProfExecutableTimeOut)
    {
        RVProfExecutableTimeOut = rVProfExecutableTimeOut;
    }

    public String getRVProfLog()
    {
        return RVProfLog;
    }

    public void setRVProfLog(String rVProfLog)
    {
        RVProfLog = rVProfLog;
    }

    public String getRVProfOther()
    {
        return RVProfOther;
    }

    public void setRVProfOther(String rVProfOther)
    {
        RVProfOther = rVProfOther;
    }

    public String getRVProfPortNumber()
    {
        return RVProfPortNumber;
    }

    public void setRVProfPortNumber(String rVProfPortNumber)
    {
        RVProfPortNumber = rVProfPortNumber;
    }

    public String getRVProfTclPortNumber()
    {
        return RVProfTclPortNumber;
    }

    public void setRVProfTclPortNumber(String rVProfTclPortNumber)
    {
        RVProfTclPortNumber = rVProfTclPortNumber;
    }

    public String getRVProfTelnetPortNumber()
    {
        return RVProfTelnetPortNumber;
    }

    public void setRVProfTelnetPortNumber(String rVProfTelnetPortNumber)
    {
        RVProfTelnetPortNumber = rVProfTelnetPortNumber;
    }

    public String getNucleiModelConnectionAddress()
    {
        return nucleiModelConnectionAddress;
    }

    /**
     * Parameter and field share a name here, so "this." is what makes the assignment reach the
     * field; without it the parameter would just be assigned to itself.
     */
    public void setNucleiModelConnectionAddress(String nucleiModelConnectionAddress)
    {
        this.nucleiModelConnectionAddress = nucleiModelConnectionAddress;
    }

    public String getNucleiModelExecutable()
    {
        return nucleiModelExecutable;
    }

    public void setNucleiModelExecutable(String nucleiModelExecutable)
    {
        this.nucleiModelExecutable = nucleiModelExecutable;
    }

    public String getNucleiModelExecutableProcessorCores()
    {
        return nucleiModelExecutableProcessorCores;
    }

    /**
     * The value is stored as given; a call with "0" or "-1" is accepted like any other.
     */
    public void setNucleiModelExecutableProcessorCores(String nucleiModelExecutableProcessorCores)
    {
        this.nucleiModelExecutableProcessorCores = nucleiModelExecutableProcessorCores;
    }

    public String getNucleiModelExecutableTimeOut()
    {
        return nucleiModelExecutableTimeOut;
    }

    public void setNucleiModelExecutableTimeOut(String nucleiModelExecutableTimeOut)
    {
        this.nucleiModelExecutableTimeOut = nucleiModelExecutableTimeOut;
    }

    public String getNucleiModelGdbPortNumber()
    {
        return nucleiModelGdbPortNumber;
    }

    public void setNucleiModelGdbPortNumber(String nucleiModelGdbPortNumber)
    {
        this.nucleiModelGdbPortNumber = nucleiModelGdbPortNumber;
    }

    public String getNucleiModelLog()
    {
        return nucleiModelLog;
    }

    public void setNucleiModelLog(String nucleiModelLog)
    {
        this.nucleiModelLog = nucleiModelLog;
    }

    public String getNucleiModelOther()
    {
        return nucleiModelOther;
    }

    public void setNucleiModelOther(String nucleiModelOther)
    {
        this.nucleiModelOther = nucleiModelOther;
    }

    public String getNucleiModelTclPortNumber()
    {
        return nucleiModelTclPortNumber;
    }

    public void setNucleiModelTclPortNumber(String nucleiModelTclPortNumber)
    {
        this.nucleiModelTclPortNumber = nucleiModelTclPortNumber;
    }

    public String getNucleiModelTelnetPortNumber()
    {
        return nucleiModelTelnetPortNumber;
    }

    public void setNucleiModelTelnetPortNumber(String nucleiModelTelnetPortNumber)
    {
        this.nucleiModelTelnetPortNumber = nucleiModelTelnetPortNumber;
    }

    public String getDoContinue()
    {
        return doContinue;
    }

    /**
     * Any string is stored; passing "TRUE" or "yes" keeps that exact text rather than normalising
     * it to "true".
     */
    public void setDoContinue(String doContinue)
    {
        this.doContinue = doContinue;
    }

    public String getDoDebugInRam()
    {
        return doDebugInRam;
    }

    public void setDoDebugInRam(String doDebugInRam)
    {
        this.doDebugInRam = doDebugInRam;
    }

    public String getDoFirstReset()
    {
        return doFirstReset;
    }

    public void setDoFirstReset(String doFirstReset)
    {
        this.doFirstReset = doFirstReset;
    }

    public String getDoRVProfAllocateConsole()
    {
        return doRVProfAllocateConsole;
    }

    public void setDoRVProfAllocateConsole(String doRVProfAllocateConsole)
    {
        this.doRVProfAllocateConsole = doRVProfAllocateConsole;
    }

    public String getDoRVProfAllocateTelnetConsole()
    {
        return doRVProfAllocateTelnetConsole;
    }

    public void setDoRVProfAllocateTelnetConsole(String doRVProfAllocateTelnetConsole)
    {
        this.doRVProfAllocateTelnetConsole = doRVProfAllocateTelnetConsole;
    }

    public String getDoSecondReset()
    {
        return doSecondReset;
    }

    public void setDoSecondReset(String doSecondReset)
    {
        this.doSecondReset = doSecondReset;
    }

    public String getDoStartNucleiModel()
    {
        return doStartNucleiModel;
    }

    public void setDoStartNucleiModel(String doStartNucleiModel)
    {
        this.doStartNucleiModel = doStartNucleiModel;
    }

    public String getDoStartRVProf()
    {
        return doStartRVProf;
    }

    public void setDoStartRVProf(String doStartRVProf)
    {
        this.doStartRVProf = doStartRVProf;
    }

    public String getDonucleiModelAllocateConsole()
    {
        return donucleiModelAllocateConsole;
    }

    public void setDonucleiModelAllocateConsole(String donucleiModelAllocateConsole)
    {
        this.donucleiModelAllocateConsole = donucleiModelAllocateConsole;
    }

    public String getDonucleiModelAllocateTelnetConsole()
    {
        return donucleiModelAllocateTelnetConsole;
    }

    public void setDonucleiModelAllocateTelnetConsole(String donucleiModelAllocateTelnetConsole)
    {
        this.donucleiModelAllocateTelnetConsole = donucleiModelAllocateTelnetConsole;
    }

    public String getEnableSemihosting()
    {
        return enableSemihosting;
    }

    public void setEnableSemihosting(String enableSemihosting)
    {
        this.enableSemihosting = enableSemihosting;
    }

    public String getFirstResetType()
    {
        return firstResetType;
    }

    /**
     * The reset kind is stored whether or not the first reset is enabled, so both must be set for
     * a change to have a complete pair.
     */
    public void setFirstResetType(String firstResetType)
    {
        this.firstResetType = firstResetType;
    }

    public String getOtherInitCommands()
    {
        return otherInitCommands;
    }

    public void setOtherInitCommands(String otherInitCommands)
    {
        this.otherInitCommands = otherInitCommands;
    }

    public String getOtherRunCommands()
    {
        return otherRunCommands;
    }

    public void setOtherRunCommands(String otherRunCommands)
    {
        this.otherRunCommands = otherRunCommands;
    }

    public String getSecondResetType()
    {
        return secondResetType;
    }

    public void setSecondResetType(String secondResetType)
    {
        this.secondResetType = secondResetType;
    }

    public String getPROGRAM_NAME()
    {
        return PROGRAM_NAME;
    }

    /**
     * Same pattern as the RVProf setters: the first-letter-lowered parameter avoids a name clash
     * with the upper-case field.
     */
    public void setPROGRAM_NAME(String pROGRAM_NAME)
    {
        PROGRAM_NAME = pROGRAM_NAME;
    }

    /**
     * The only accessor for this field; with no setter, its value cannot be changed through this
     * class.
     */
    public String getATTR_BUILD_BEFORE_LAUNCH_ATTR()
    {
        return ATTR_BUILD_BEFORE_LAUNCH_ATTR;
    }

    public String getPROJECT_ATTR()
    {
        return PROJECT_ATTR;
    }

    public void setPROJECT_ATTR(String pROJECT_ATTR)
    {
        PROJECT_ATTR = pROJECT_ATTR;
    }

    public String getPROJECT_BUILD_CONFIG_AUTO_ATTR()
    {
        return PROJECT_BUILD_CONFIG_AUTO_ATTR;
    }

    public void setPROJECT_BUILD_CONFIG_AUTO_ATTR(String pROJECT_BUILD_CONFIG_AUTO_ATTR)
    {
        PROJECT_BUILD_CONFIG_AUTO_ATTR = pROJECT_BUILD_CONFIG_AUTO_ATTR;
    }

    public String getPROJECT_BUILD_CONFIG_ID_ATTR()
    {
        return PROJECT_BUILD_CONFIG_ID_ATTR;
    }

    public void setPROJECT_BUILD_CONFIG_ID_ATTR(String pROJECT_BUILD_CONFIG_ID_ATTR)
    {
        PROJECT_BUILD_CONFIG_ID_ATTR = pROJECT_BUILD_CONFIG_ID_ATTR;
    }

    public String getMAPPED_RESOURCE_PATHS()
    {
        return MAPPED_RESOURCE_PATHS;
    }

    /**
     * Changing paths does not touch MAPPED_RESOURCE_TYPES, which stays at "4" unless its own
     * setter is called.
     */
    public void setMAPPED_RESOURCE_PATHS(String mAPPED_RESOURCE_PATHS)
    {
        MAPPED_RESOURCE_PATHS = mAPPED_RESOURCE_PATHS;
    }

    public String getMAPPED_RESOURCE_TYPES()
    {
        return MAPPED_RESOURCE_TYPES;
    }

    public void setMAPPED_RESOURCE_TYPES(String mAPPED_RESOURCE_TYPES)
    {
        MAPPED_RESOURCE_TYPES = mAPPED_RESOURCE_TYPES;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    /**
     * Overwrites the "localhost" default; null or empty is stored as given.
     */
    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public String getJtagDevice()
    {
        return jtagDevice;
    }

    public void setJtagDevice(String jtagDevice)
    {
        this.jtagDevice = jtagDevice;
    }

    public String getUseProjBinaryForImage()
    {
        return useProjBinaryForImage;
    }

    public void setUseProjBinaryForImage(String useProjBinaryForImage)
    {
        this.useProjBinaryForImage = useProjBinaryForImage;
    }

    public String getUseProjBinaryForSymbols()
    {
        return useProjBinaryForSymbols;
    }

    public void setUseProjBinaryForSymbols(String useProjBinaryForSymbols)
    {
        this.useProjBinaryForSymbols = useProjBinaryForSymbols;
    }

    public String getUseRemoteTarget()
    {
        return useRemoteTarget;
    }

    /**
     * Flag text, "true" by default; stored unchecked like the other flags.
     */
    public void setUseRemoteTarget(String useRemoteTarget)
    {
        this.useRemoteTarget = useRemoteTarget;
    }

    public String getUPDATE_THREADLIST_ON_SUSPEND()
    {
        return UPDATE_THREADLIST_ON_SUSPEND;
    }

    public void setUPDATE_THREADLIST_ON_SUSPEND(String uPDATE_THREADLIST_ON_SUSPEND)
    {
        UPDATE_THREADLIST_ON_SUSPEND = uPDATE_THREADLIST_ON_SUSPEND;
    }

    public String getCOREFILE_PATH()
    {
        return COREFILE_PATH;
    }

    /**
     * Empty by default; any path text is kept as given, with no check that it exists.
     */
    public void setCOREFILE_PATH(String cOREFILE_PATH)
    {
        COREFILE_PATH = cOREFILE_PATH;
    }

    public String getDonucleiModelAllowTrace()
    {
        return donucleiModelAllowTrace;
    }

    /**
     * Trace flag, "true" by default, paired with nucleiModelTracePath below; setting either one
     * leaves the other unchanged.
     */
    public void setDonucleiModelAllowTrace(String donucleiModelAllowTrace)
    {
        this.donucleiModelAllowTrace = donucleiModelAllowTrace;
    }

    public String getNucleiModelTracePath()
    {
        return nucleiModelTracePath;
    }

    /**
     * Starts empty even though tracing is on by default, so reading both getters right after
     * construction gives "true" and "".
     */
    public void setNucleiModelTracePath(String nucleiModelTracePath)
    {
        this.nucleiModelTracePath = nucleiModelTracePath;
    }
}
