/*
 * Builds and writes a QEMU debug launch file into a project's root from a flat map of string
 * settings. The map is first stripped of empty and null values, then bound to a ProjectLaunchQEMU
 * object. Values derived from the project (architecture, ISA extensions, QEMU binary, GDB and QEMU
 * option strings) fill only the fields the map left empty. The populated object is turned into a
 * DOM tree of attribute elements, serialized as indented XML and stored as
 * <project>_<launch>_<type>.launch, replacing any earlier file. Nothing is written unless both a
 * core name and a download mode are known.
 */
package org.talvevan.ide.wizard.internal.launch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.talvevan.ide.processes.GetConfiguration;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.riscv.GetStringOptionByID;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stateless holder for the launch-file generator; all work happens in the static method below, and
 * nothing is kept between calls.
 */
public class ProjectLaunch {
	/**
	 * 创建Qemu Launch launch lauchname type启动类型。debug or run
	 */
	private static void createQemuLaunch(IProject project_handle, Map<String, String> LaunchConfig) throws Exception {
		// The caller's map is modified in place, so blank and null entries are gone for the caller
		// too. Dropping them here lets every later containsKey check mean "has a usable value".
		LaunchConfig.entrySet().removeIf(entry -> "".equals(entry.getValue()));
		// Kept as a separate pass because "".equals(null) is false, so null values survive the
		// previous filter and are removed only here.
		LaunchConfig.entrySet().removeIf(entry -> entry.getValue() == null);
		String launcharch="";
		String LaunchMachineBitName="";//riscv bit
		String LaunchExecutable="";
		// Defaults to "debug" when the map has no "launch" entry; the value becomes the middle
		// part of the file name.
		String luanchNameType = "debug";
		String Pname = "org.talvevan";
		String otherExtensions="";
		if(LaunchConfig.containsKey("launch")) {
			luanchNameType=LaunchConfig.get("launch");
		}
		String LaunchType=null;
		if (LaunchConfig.containsKey("type")) {
			LaunchType = LaunchConfig.get("type");
		}
		String projectName = project_handle.getProject().getName();//获取项目名字
		// For project "demo" with launch "debug" and type "qemu", the file is named
		// demo_debug_qemu.launch; this name is used only when writing the file.
		String luanchname = projectName+"_"+luanchNameType+"_"+LaunchType + ".launch";
		// Binding the whole map first means the explicit setters below override or complete
		// whatever the binding produced.
		ProjectLaunchQEMU proLaunch = mapToObj(LaunchConfig, ProjectLaunchQEMU.class);
		if(LaunchConfig.containsKey("nuclei_archext")) {
			proLaunch.setOtherExtensions(LaunchConfig.get("nuclei_archext"));
		}
		if (LaunchConfig.containsKey("extra_board")) {
			proLaunch.setGdbServeExtraBoard(LaunchConfig.get("extra_board"));
		}
		if (LaunchConfig.containsKey("extra_cpu")) {
			proLaunch.setGdbServerExtraCpu(LaunchConfig.get("extra_cpu"));
		}
		// Only the first four characters are kept, so "rv64imac" yields "rv64", which picks the
		// QEMU binary and the GDB "set arch" target.
		if(LaunchConfig.containsKey("riscv_arch"))
			launcharch=LaunchConfig.get("riscv_arch").substring(0, 4);
		// The active build configuration's name is needed to read that configuration's target ISA
		// extensions option.
		String ConfigurationActive = GetConfiguration.getConfigurationActive(projectName).getName().toString();
		otherExtensions = new GetStringOptionByID(projectName,
				ConfigurationActive).getOptionTargetIsaExtensions();
		// Extensions from the build settings are a fallback only: a value already set from
		// "nuclei_archext" or the binding is kept.
		if (otherExtensions!=null) {
			if((proLaunch.getOtherExtensions().length()==0))
				proLaunch.setOtherExtensions(otherExtensions.trim());
		}
		// Computed after the fallback above, so the vector length reflects whichever extension
		// string was finally chosen.
		String vector_length = extractVectorLength(proLaunch.getOtherExtensions());
		// Any prefix other than "rv32" or "rv64", including the empty string when "riscv_arch" is
		// absent, falls through to the 32-bit defaults.
		if(launcharch.equals("rv32")) {
			LaunchMachineBitName="qemu-system-riscv32";
			// Stored as variable references, not a resolved path, so they are expanded when the
			// launch runs.
			LaunchExecutable="${qemu_riscv32_path}/${qemu_riscv32_executable}";
		}else if(launcharch.equals("rv64")) {
			LaunchMachineBitName="qemu-system-riscv64";
			LaunchExecutable="${qemu_riscv64_path}/${qemu_riscv64_executable}";
		}else {
			//默认32位
			LaunchMachineBitName="qemu-system-riscv32";
			LaunchExecutable="${qemu_riscv32_path}/${qemu_riscv32_executable}";
		}
		//qemu可执行文件
		if(LaunchConfig.containsKey("qemu_path")) {
			// An explicit "qemu_path" replaces the variable-based executable for either bit width.
			LaunchExecutable=LaunchConfig.get("qemu_path");
		}
		String gdbClientOtherCommands="";
		String gdbExtraprecmds = null;
		String gdbExtracmds = null;
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project_handle);
		IProjectType projectType = buildInfo.getManagedProject().getProjectType();
		// The "set arch" line is added only for project types whose id contains "riscv" and only
		// when an architecture prefix was found; otherwise GDB gets just the memory and timeout
		// commands.
		if(projectType.getId().contains("riscv") && launcharch.length()>0) 
		{
			// The default commands are joined with the platform line separator, so for "rv32" this
			// is three lines ending in "set arch riscv:rv32".
			gdbExtracmds="set mem inaccessible-by-default off"
					+System.getProperty("line.separator")
					+"set remotetimeout 250"
					+System.getProperty("line.separator")
					+"set arch riscv:"+launcharch;
		}else {
			gdbExtracmds="set mem inaccessible-by-default off"
					+System.getProperty("line.separator")
					+"set remotetimeout 250";
		}
		String gdbExtrapostcmds=null;
		if(LaunchConfig.containsKey("gdb_extraprecmds")) {
			gdbExtraprecmds=LaunchConfig.get("gdb_extraprecmds");
		}
		if(LaunchConfig.containsKey("gdb_extracmds")) {
			// A "gdb_extracmds" entry replaces the default commands entirely, including the "set
			// arch" line.
			gdbExtracmds=LaunchConfig.get("gdb_extracmds");
		}
		if(LaunchConfig.containsKey("gdb_extrapostcmds")) {
			gdbExtrapostcmds=LaunchConfig.get("gdb_extrapostcmds");
		}
		// Pre, main and post command groups are joined with single spaces in that order; any
		// missing group is skipped.
		if(gdbExtraprecmds!=null) 
		{
			gdbClientOtherCommands=gdbExtraprecmds;
		}
		if(gdbExtracmds!=null) 
		{
			// When there are no pre-commands this starts with a space, which the trim before
			// storing removes.
			gdbClientOtherCommands=gdbClientOtherCommands+" "+gdbExtracmds;
		}
		if(gdbExtrapostcmds!=null) 
		{
			gdbClientOtherCommands=gdbClientOtherCommands+" "+gdbExtrapostcmds;
		}
		String gdbServerOther="";
		String toolExtrapreopts=null;
		// These QEMU options apply unless "tool_extraopts" replaces them; pre and post options
		// only add to them.
		String toolExtraopts = "-serial stdio -nodefaults -S";
		String toolExtrapostopts = null;
		if(LaunchConfig.containsKey("tool_extrapreopts")) {
			toolExtrapreopts=LaunchConfig.get("tool_extrapreopts");
		}
		if(LaunchConfig.containsKey("tool_extraopts")) {
			toolExtraopts=LaunchConfig.get("tool_extraopts");
		}
		if(LaunchConfig.containsKey("tool_extrapostopts")) {
			toolExtrapostopts=LaunchConfig.get("tool_extrapostopts");
		}
		// Built the same way as the GDB commands: with only the default, the result is " -serial
		// stdio -nodefaults -S", trimmed to drop the leading space.
		if(toolExtrapreopts!=null) 
		{
			gdbServerOther=toolExtrapreopts;
		}
		if(toolExtraopts!=null) 
		{
			gdbServerOther=gdbServerOther+" "+toolExtraopts;
		}
		if(toolExtrapostopts!=null) 
		{
			gdbServerOther=gdbServerOther+" "+toolExtrapostopts;
		}
		// Each of these four derived values is used only when the bound object left the field
		// empty, so map-supplied values win.
		if((proLaunch.getGdbClientOtherCommands().length()==0))
			proLaunch.setGdbClientOtherCommands(gdbClientOtherCommands.trim());
		if((proLaunch.getGdbServerOther().length()==0))
			proLaunch.setGdbServerOther(gdbServerOther.trim());
		if((proLaunch.getGdbMachineBit().length()==0))
			proLaunch.setGdbMachineBit(LaunchMachineBitName);
		if((proLaunch.getGdbServerExecutable().length()==0))
			proLaunch.setGdbServerExecutable(LaunchExecutable);
		//svd文件路径
		if(LaunchConfig.containsKey("svdpath")) {
			proLaunch.setSvdPath(LaunchConfig.get("svdpath"));
		}
		
		if(LaunchConfig.containsKey("smp")) {
			// The SMP count is passed through as text; no numeric check is made here.
			proLaunch.setGdbServerSMPCount(LaunchConfig.get("smp"));		
		}
		//机器名设置
		if(LaunchConfig.containsKey("machine")) {
			proLaunch.setGdbServerBoardName(LaunchConfig.get("machine"));
		}
		//core 名字
		if(LaunchConfig.containsKey("nuclei_core")) {
			proLaunch.setGdbCoreName(LaunchConfig.get("nuclei_core"));
		}
		if(LaunchConfig.containsKey("download_mode")) {
			proLaunch.setGdbDownloadName(LaunchConfig.get("download_mode"));
		}
		if(LaunchConfig.containsKey("DEBUG_NAME")) {
			proLaunch.setDEBUG_NAME(LaunchConfig.get("DEBUG_NAME"));
		}
		//enableSemihosting
		if(LaunchConfig.containsKey("enableSemihosting")) {
			proLaunch.setEnableSemihosting(LaunchConfig.get("enableSemihosting"));
		}
		
		//program name
		proLaunch.setPROGRAM_NAME("Debug/"+projectName+".elf");
		//project
		proLaunch.setPROJECT_ATTR(projectName);
		//resource paths
		proLaunch.setMAPPED_RESOURCE_PATHS("/"+projectName);
				
		//core与download都有值时才生成launch文件
		if(proLaunch.getGdbCoreName()!=null && proLaunch.getGdbDownloadName()!=null)
		{
			// Failures from here on are logged and swallowed, while failures in the preparation
			// above propagate to the caller through the throws clause.
			try {
		    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    	DocumentBuilder db = factory.newDocumentBuilder();
		    	Document document = db.newDocument();
		    	// Marks the document as standalone for the XML declaration the transformer writes.
		    	document.setXmlStandalone(true);
		    	//launchConfiguration
		    	Element launchConfiguration = document.createElement("launchConfiguration");
		    	// The type id ties the file to the QEMU RISC-V launch configuration type; elements
		    	// are appended in a fixed order, which sets their order in the file.
		    	launchConfiguration.setAttribute("type", "org.talvevan.debug.gdbjtag.qemu.riscv.launchConfigurationType");
		    	launchConfiguration.appendChild(getBooleanAttribute(document,Pname +".debug.gdbjtag.qemu.disableGraphics",proLaunch.getDisableGraphics()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,Pname +".debug.gdbjtag.q.model.Continue",proLaunch.getDoContinue()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,Pname +".debug.gdbjtag.qemu.doDebugInRam",proLaunch.getDoDebugInRam()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,Pname +".debug.gdbjtag.qemu.doFirstReset",proLaunch.getDoFirstReset()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,Pname +".debug.gdbjtag.qemu.doGdbServerAllocateConsole",proLaunch.getDoGdbServerAllocateConsole()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,Pname +".debug.gdbjtag.qemu.doSecondReset",proLaunch.getDoSecondReset()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,Pname +".debug.gdbjtag.qemu.doStartGdbServer",proLaunch.getDoStartGdbServer()));
		    	//enableSemihosting
		    	launchConfiguration.appendChild(getBooleanAttribute(document,Pname +".debug.gdbjtag.qemu.enableSemihosting",proLaunch.getEnableSemihosting()));
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.other.extensions",proLaunch.getOtherExtensions()));
		    	launchConfiguration.appendChild(getStringAttribute(document, Pname +".debug.gdbjtag.qemu.extra.board", proLaunch.getGdbServeExtraBoard()));
				launchConfiguration.appendChild(getStringAttribute(document, Pname +".debug.gdbjtag.qemu.extra.cpu", proLaunch.getGdbServerExtraCpu()));

		    	// Uses the local vector length computed earlier rather than a field of the launch
		    	// object.
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.extension.vector.length",vector_length));
		    	//gdbClientOtherCommands
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.gdbClientOtherCommands",proLaunch.getGdbClientOtherCommands()));
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.gdbClientOtherOptions",proLaunch.getGdbClientOtherOptions()));
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.gdbMachineBit",proLaunch.getGdbMachineBit()));
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.gdbServerSMPCount",proLaunch.getGdbServerSMPCount()));
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.gdbServerBoardName",proLaunch.getGdbServerBoardName()));
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.gdbCoreName",proLaunch.getGdbCoreName()));
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.gdbDownloadName",proLaunch.getGdbDownloadName()));
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.gdbServerDeviceName",proLaunch.getGdbServerDeviceName()));
		    	//qemu可执行文件
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.gdbServerExecutable",proLaunch.getGdbServerExecutable()));
		    	// Port numbers and the build-before-launch flag go through the integer helper; the
		    	// rest use the string, boolean or list helper.
		    	launchConfiguration.appendChild(getIntAttribute(document,Pname +".debug.gdbjtag.qemu.gdbServerGdbPortNumber",proLaunch.getGdbServerGdbPortNumber()));
		    	//cmdline
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.gdbServerOther",proLaunch.getGdbServerOther()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,Pname +".debug.gdbjtag.qemu.isGdbServerVerbose",proLaunch.getIsGdbServerVerbose()));
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.otherInitCommands",proLaunch.getOtherInitCommands()));
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.otherRunCommands",proLaunch.getOtherRunCommands()));
		    	//semihosting 
		    	launchConfiguration.appendChild(getStringAttribute(document,Pname +".debug.gdbjtag.qemu.semihosting.cmdline",""));
		    	launchConfiguration.appendChild(getStringAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.svdPath",proLaunch.getSvdPath()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.imageFileName",proLaunch.getImageFileName()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.imageOffset",proLaunch.getImageOffset()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.ipAddress",proLaunch.getIpAddress()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.jtagDevice",proLaunch.getJtagDevice()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.loadImage",proLaunch.getLoadImage()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.loadSymbols",proLaunch.getLoadSymbols()));

		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.pcRegister",proLaunch.getPcRegister()));
		    	launchConfiguration.appendChild(getIntAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.portNumber",proLaunch.getPortNumber()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.setPcRegister",proLaunch.getSetPcRegister()));
		    	//继续运行
		    	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.setResume",proLaunch.getSetResume()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.setStopAt",proLaunch.getSetStopAt()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.stopAt",proLaunch.getStopAt()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName",proLaunch.getSymbolsFileName()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset",proLaunch.getSymbolsOffset()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useFileForImage",proLaunch.getUseFileForImage()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols",proLaunch.getUseFileForSymbols()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage",proLaunch.getUseProjBinaryForImage()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols",proLaunch.getUseProjBinaryForSymbols()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget",proLaunch.getUseRemoteTarget()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.dsf.gdb.DEBUG_NAME",proLaunch.getDEBUG_NAME()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND",proLaunch.getUPDATE_THREADLIST_ON_SUSPEND()));
		    	launchConfiguration.appendChild(getIntAttribute(document,"org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR",proLaunch.getATTR_BUILD_BEFORE_LAUNCH_ATTR()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.launch.COREFILE_PATH",proLaunch.getCOREFILE_PATH()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.launch.PROGRAM_NAME",proLaunch.getPROGRAM_NAME()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.launch.PROJECT_ATTR",proLaunch.getPROJECT_ATTR()));
		    	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR",proLaunch.getPROJECT_BUILD_CONFIG_AUTO_ATTR()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR",proLaunch.getPROJECT_BUILD_CONFIG_ID_ATTR()));
		    	launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.dsf.launch.MEMORY_BLOCKS",proLaunch.getMEMORY_BLOCKS()));
		    	// The process factory is fixed here, not taken from the launch object.
		    	launchConfiguration.appendChild(getStringAttribute(document,"process_factory_id","org.eclipse.cdt.dsf.gdb.GdbProcessFactory"));
		    	launchConfiguration.appendChild(getListAttribute(document,"org.eclipse.debug.core.MAPPED_RESOURCE_PATHS", new String[]{proLaunch.getMAPPED_RESOURCE_PATHS()}));
		    	// The resource type list always holds the single value "4", paired with the single
		    	// path in the preceding list.
		    	launchConfiguration.appendChild(getListAttribute(document,"org.eclipse.debug.core.MAPPED_RESOURCE_TYPES", new String[]{"4"}));
		    	// The root element is attached only after all children are added, so the document
		    	// has exactly one root.
		    	document.appendChild(launchConfiguration);
		    	// 转换XML 文件以字符流的形式保存
		    	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		    	Source xmlSource = new DOMSource(document);
		    	Result outputTarget = new StreamResult(outputStream);
			
		    	// 格式化输出
		    	TransformerFactory tff = TransformerFactory.newInstance();
		    	Transformer tf = tff.newTransformer();
		    	// Only indentation is configured; encoding and declaration use the transformer
		    	// defaults.
		    	tf.setOutputProperty(OutputKeys.INDENT, "yes");
		    	tf.transform(xmlSource, outputTarget);
			
		    	InputStream input = new ByteArrayInputStream(outputStream.toByteArray());
		    	// Joining with "/" yields a path naming the file directly under the project root.
		    	File concat = new File("/", luanchname);
		    	IFile iFile = project_handle.getFile(concat.getPath());
		    	// An existing file is deleted first so that creating the new one replaces it
		    	// rather than failing on an existing resource.
		    	if (iFile.exists())
		    	{
		    		iFile.delete(false, null);
		    	}
		    	// The force flag is true and no progress monitor is passed.
		    	iFile.create(input, true, null);
		    	// Refreshing at depth one lets the workspace pick up the new file right away.
		    	iFile.refreshLocal(IResource.DEPTH_ONE, null);
		    } catch (Exception e) {
		    	// The error is only logged, so the caller cannot tell that the launch file was not
		    	// written.
		    	Logging.logError("Exception occurred", e, "");
		    }
		}
	}
}
