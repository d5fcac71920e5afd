/*
 * Generates a debug launch configuration for running a project under QEMU for an Arm target, and
 * stores it in the project as an XML file. The method filters the caller's settings map and copies
 * it into a ProjectLaunchQEMUArm bean. It then overrides the fields that come from the project and
 * emits each bean value as a typed attribute element of a launchConfiguration DOM. Finally it
 * serializes the DOM to indented XML in memory and creates the file only when it is not already
 * there. The bean must be fully populated before the DOM is built, because each getter is read
 * once, when its element is appended.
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

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Has no fields, so all state lives in the method's locals. The method is private, so it is
 * reached only from inside this class.
 */
public class ProjectLaunch {

	// Builds a QEMU Arm debug launch configuration from the given settings and
	// writes it into the project as a .launch file, unless that file already exists.
	private static void createQEMUArmLaunch(IProject projectHandle, Map<String,String> LaunchConfig) throws Exception {
	    // Drops every entry whose value is null or empty, so later containsKey checks only match
	    // real values and a blank setting never overwrites the bean. This changes the caller's map
	    // in place, so an unmodifiable map makes this line throw UnsupportedOperationException.
	    LaunchConfig.entrySet().removeIf(entry -> StringUtils.isEmpty(entry.getValue()));
		// Fixed segment of the launchConfiguration type string; it is not read from the map.
		String LaunchOStype = "arm";
		// Default middle part of the file name; a non-empty "launch" entry replaces it.
		String luanchNameType = "debug";
		// Common key prefix for the QEMU-specific attributes and for the type string below.
		String Pname = "ilg.gnumcueclipse"; 
		
		if (LaunchConfig.containsKey("launch")) {
			luanchNameType = LaunchConfig.get("launch");
		}
    	// Stays null when "type" is absent, and string concatenation then writes the literal text
    	// "null" into the file name.
    	String LaunchType = null;
    	if (LaunchConfig.containsKey("type")) {
    		LaunchType = LaunchConfig.get("type");
    	}
    	
		String projectName = projectHandle.getProject().getName();
		// Example: project "blinky" with "launch" absent and "type" = "qemu" gives
		// "blinky_debug_qemu.launch".
		String luanchname = projectName + "_" + luanchNameType + "_" + LaunchType + ".launch";
		
		// Builds the bean from the already-filtered map. The three setters that follow run
		// afterwards, so program, project and mapped path always come from the project name,
		// whatever the map holds for them.
		ProjectLaunchQEMUArm proLaunch = ProjectLaunch.mapToObj(LaunchConfig, ProjectLaunchQEMUArm.class);
		// For project "blinky" this is "Debug/blinky.elf", a path relative to the project.
		proLaunch.setPROGRAM_NAME("Debug/" + projectName + ".elf");
		proLaunch.setPROJECT_ATTR(projectName);
		// For project "blinky" this is "/blinky". It becomes the single entry of the mapped
		// resource path list near the end.
		proLaunch.setMAPPED_RESOURCE_PATHS("/" + projectName);
		
		// Each block from here on copies one map key, matched exactly and case-sensitively, into
		// the bean. A key that is absent leaves the bean's value as it was after mapToObj. Adding
		// a new setting takes a block here and a matching appendChild below.
		if (LaunchConfig.containsKey("disableGraphics")) {
			proLaunch.setDisableGraphics(LaunchConfig.get("disableGraphics"));
		}
		
		if (LaunchConfig.containsKey("doStartGdbServer")) {
			proLaunch.setDoStartGdbServer(LaunchConfig.get("doStartGdbServer"));
		}
		
		if (LaunchConfig.containsKey("doGdbServerPreferXpacksBin")) {
			proLaunch.setDoGdbServerPreferXpacksBin(LaunchConfig.get("doGdbServerPreferXpacksBin"));
		}
		
		if (LaunchConfig.containsKey("gdbServerExecutable")) {
			proLaunch.setGdbServerExecutable(LaunchConfig.get("gdbServerExecutable"));
		}

		
		if (LaunchConfig.containsKey("gdbServerBoardName")) {
			proLaunch.setGdbServerBoardName(LaunchConfig.get("gdbServerBoardName"));
		}
		
		if (LaunchConfig.containsKey("gdbServerDeviceName")) {
			proLaunch.setGdbServerDeviceName(LaunchConfig.get("gdbServerDeviceName"));
		}
		
		if (LaunchConfig.containsKey("gdbServerQemuMachineName")) {
			proLaunch.setGdbServerQemuMachineName(LaunchConfig.get("gdbServerQemuMachineName"));
		}
		
		if (LaunchConfig.containsKey("gdbServerQemuCpuName")) {
			proLaunch.setGdbServerQemuCpuName(LaunchConfig.get("gdbServerQemuCpuName"));
		}
		
		if (LaunchConfig.containsKey("gdbServerGdbPortNumber")) {
			proLaunch.setGdbServerGdbPortNumber(LaunchConfig.get("gdbServerGdbPortNumber"));
		}
		
		if (LaunchConfig.containsKey("gdbServerOther")) {
			proLaunch.setGdbServerOther(LaunchConfig.get("gdbServerOther"));
		}
		
		if (LaunchConfig.containsKey("enableSemihosting")) {
			proLaunch.setEnableSemihosting(LaunchConfig.get("enableSemihosting"));
		}
		
		if (LaunchConfig.containsKey("semihosting_cmdline")) {
			proLaunch.setSemihosting_cmdline(LaunchConfig.get("semihosting_cmdline"));
		}
		
		if (LaunchConfig.containsKey("disableGraphics")) {
			proLaunch.setDisableGraphics(LaunchConfig.get("disableGraphics"));
		}
		
		if (LaunchConfig.containsKey("doGdbServerAllocateConsole")) {
			proLaunch.setDoGdbServerAllocateConsole(LaunchConfig.get("doGdbServerAllocateConsole"));
		}
		
		if (LaunchConfig.containsKey("isGdbServerVerbose")) {
			proLaunch.setIsGdbServerVerbose(LaunchConfig.get("isGdbServerVerbose"));
		}
		
		if (LaunchConfig.containsKey("gdbServerDelaySeconds")) {
			proLaunch.setGdbServerDelaySeconds(LaunchConfig.get("gdbServerDelaySeconds"));
		}
		
		if (LaunchConfig.containsKey("gdbClientOtherOptions")) {
			proLaunch.setGdbClientOtherOptions(LaunchConfig.get("gdbClientOtherOptions"));
		}
		
		if (LaunchConfig.containsKey("gdbClientOtherCommands")) {
			proLaunch.setGdbClientOtherCommands(LaunchConfig.get("gdbClientOtherCommands"));
		}
		
		if (LaunchConfig.containsKey("ipAddress")) {
			proLaunch.setIpAddress(LaunchConfig.get("ipAddress"));
		}
		
		if (LaunchConfig.containsKey("portNumber")) {
			proLaunch.setPortNumber(LaunchConfig.get("portNumber"));
		}
		
		if (LaunchConfig.containsKey("updateThreadList")) {
			proLaunch.setUpdateThreadList(LaunchConfig.get("updateThreadList"));
		}
		
		if (LaunchConfig.containsKey("portNumber")) {
			proLaunch.setPortNumber(LaunchConfig.get("portNumber"));
		}
		
		if (LaunchConfig.containsKey("doFirstReset")) {
			proLaunch.setDoFirstReset(LaunchConfig.get("doFirstReset"));
		}
		
		if (LaunchConfig.containsKey("otherInitCommands")) {
			proLaunch.setOtherInitCommands(LaunchConfig.get("otherInitCommands"));
		}
		
		if (LaunchConfig.containsKey("loadSymbols")) {
			proLaunch.setLoadSymbols(LaunchConfig.get("loadSymbols"));
		}
		
		if (LaunchConfig.containsKey("useProjBinaryForSymbols")) {
			proLaunch.setUseProjBinaryForSymbols(LaunchConfig.get("useProjBinaryForSymbols"));
		}
		
		if (LaunchConfig.containsKey("useFileForSymbols")) {
			proLaunch.setUseFileForSymbols(LaunchConfig.get("useFileForSymbols"));
		}
		
		if (LaunchConfig.containsKey("symbolsFileName")) {
			proLaunch.setSymbolsFileName(LaunchConfig.get("symbolsFileName"));
		}
		
		if (LaunchConfig.containsKey("symbolsOffset")) {
			proLaunch.setSymbolsOffset(LaunchConfig.get("symbolsOffset"));
		}
		
		if (LaunchConfig.containsKey("loadImage")) {
			proLaunch.setLoadImage(LaunchConfig.get("loadImage"));
		}
		
		if (LaunchConfig.containsKey("useProjBinaryForImage")) {
			proLaunch.setUseProjBinaryForImage(LaunchConfig.get("useProjBinaryForImage"));
		}
		
		if (LaunchConfig.containsKey("useFileForImage")) {
			proLaunch.setUseFileForImage(LaunchConfig.get("useFileForImage"));
		}
		
		if (LaunchConfig.containsKey("imageFileName")) {
			proLaunch.setImageFileName(LaunchConfig.get("imageFileName"));
		}
		
		if (LaunchConfig.containsKey("imageOffset")) {
			proLaunch.setImageOffset(LaunchConfig.get("imageOffset"));
		}
		
		if (LaunchConfig.containsKey("doDebugInRam")) {
			proLaunch.setDoDebugInRam(LaunchConfig.get("doDebugInRam"));
		}
		
		if (LaunchConfig.containsKey("doSecondReset")) {
			proLaunch.setDoSecondReset(LaunchConfig.get("doSecondReset"));
		}
		
		if (LaunchConfig.containsKey("otherRunCommands")) {
			proLaunch.setOtherRunCommands(LaunchConfig.get("otherRunCommands"));
		}
		
		if (LaunchConfig.containsKey("setPcRegister")) {
			proLaunch.setSetPcRegister(LaunchConfig.get("setPcRegister"));
		}
		
		if (LaunchConfig.containsKey("pcRegister")) {
			proLaunch.setPcRegister(LaunchConfig.get("pcRegister"));
		}
		
		if (LaunchConfig.containsKey("setStopAt")) {
			proLaunch.setSetStopAt(LaunchConfig.get("setStopAt"));
		}
		
		if (LaunchConfig.containsKey("stopAt")) {
			proLaunch.setStopAt(LaunchConfig.get("stopAt"));
		}
		
		if (LaunchConfig.containsKey("doContinue")) {
			proLaunch.setDoContinue(LaunchConfig.get("doContinue"));
		}
		
		if (LaunchConfig.containsKey("useRemoteTarget")) {
			proLaunch.setUseRemoteTarget(LaunchConfig.get("useRemoteTarget"));
		}
		
		// The keys from here on use the spelling of the attribute names they feed, not camel case,
		// so the map must use these exact upper-case forms.
		if (LaunchConfig.containsKey("DEBUG_NAME")) {
			proLaunch.setDEBUG_NAME(LaunchConfig.get("DEBUG_NAME"));
		}
		
		if (LaunchConfig.containsKey("UPDATE_THREADLIST_ON_SUSPEND")) {
			proLaunch.setUPDATE_THREADLIST_ON_SUSPEND(LaunchConfig.get("UPDATE_THREADLIST_ON_SUSPEND"));
		}
		
		if (LaunchConfig.containsKey("ATTR_BUILD_BEFORE_LAUNCH_ATTR")) {
			proLaunch.setATTR_BUILD_BEFORE_LAUNCH_ATTR(LaunchConfig.get("ATTR_BUILD_BEFORE_LAUNCH_ATTR"));
		}
		
		if (LaunchConfig.containsKey("PROJECT_BUILD_CONFIG_ID_ATTR")) {
			proLaunch.setPROJECT_BUILD_CONFIG_ID_ATTR(LaunchConfig.get("PROJECT_BUILD_CONFIG_ID_ATTR"));
		}
		
		if (LaunchConfig.containsKey("COREFILE_PATH")) {
			proLaunch.setCOREFILE_PATH(LaunchConfig.get("COREFILE_PATH"));
		}
		
		if (LaunchConfig.containsKey("svdPath")) {
			proLaunch.setSvdPath(LaunchConfig.get("svdPath"));
		}
		
		if (LaunchConfig.containsKey("setResume")) {
			proLaunch.setSetResume(LaunchConfig.get("setResume"));
		}
		
		if (LaunchConfig.containsKey("jtagDevice")) {
			proLaunch.setJtagDevice(LaunchConfig.get("jtagDevice"));
		}
		
		if (LaunchConfig.containsKey("PROJECT_BUILD_CONFIG_AUTO_ATTR")) {
			proLaunch.setPROJECT_BUILD_CONFIG_AUTO_ATTR(LaunchConfig.get("PROJECT_BUILD_CONFIG_AUTO_ATTR"));
		}
		
		if (LaunchConfig.containsKey("ATTR_FORCE_SYSTEM_CONSOLE_ENCODING")) {
			proLaunch.setATTR_FORCE_SYSTEM_CONSOLE_ENCODING(LaunchConfig.get("ATTR_FORCE_SYSTEM_CONSOLE_ENCODING"));
		}
		
		// From here on the bean is only read. Every value written to the XML comes from a getter,
		// except the type string, architecture, process factory and resource type entries, which
		// are fixed.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		DocumentBuilder db = factory.newDocumentBuilder();
		Document document = db.newDocument();
		// Marks the document standalone. This affects the XML declaration the transformer writes
		// at the top of the file.
		document.setXmlStandalone(true);
		Element launchConfiguration = document.createElement("launchConfiguration");
		// With the constants above this gives
		// "ilg.gnumcueclipse.debug.gdbjtag.qemu.arm.launchConfigurationType".
		launchConfiguration.setAttribute("type", Pname + ".debug.gdbjtag.qemu."
												+ LaunchOStype + ".launchConfigurationType");
		
		// Architecture is always written as "arm", independent of any map entry.
		launchConfiguration.appendChild(getStringAttribute(document, Pname + ".debug.gdbjtag.qemu.architecture", "arm"));
		// Boolean-typed entries go through getBooleanAttribute, which is passed the bean's string
		// value as it stands. Elements are appended in source order, and that order is the order
		// in the written file.
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname + ".debug.gdbjtag.qemu.disableGraphics", proLaunch.getDisableGraphics()));
		
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname + ".debug.gdbjtag.qemu.doContinue", proLaunch.getDoContinue()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname + ".debug.gdbjtag.qemu.doDebugInRam", proLaunch.getDoDebugInRam()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname + ".debug.gdbjtag.qemu.doFirstReset", proLaunch.getDoFirstReset()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname + ".debug.gdbjtag.qemu.doGdbServerAllocateConsole", proLaunch.getDoGdbServerAllocateConsole()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname + ".debug.gdbjtag.qemu.doGdbServerPreferXpacksBin", proLaunch.getDoGdbServerPreferXpacksBin()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname + ".debug.gdbjtag.qemu.doSecondReset", proLaunch.getDoSecondReset()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname + ".debug.gdbjtag.qemu.doStartGdbServer", proLaunch.getDoStartGdbServer()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname + ".debug.gdbjtag.qemu.enableSemihosting", proLaunch.getEnableSemihosting()));
		

		// String entries under the Pname QEMU prefix. Free-text command and option values pass
		// through unchanged from the map.
		launchConfiguration.appendChild(getStringAttribute(document, Pname + ".debug.gdbjtag.qemu.gdbClientOtherCommands", proLaunch.getGdbClientOtherCommands()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname + ".debug.gdbjtag.qemu.gdbClientOtherOptions", proLaunch.getGdbClientOtherOptions()));
		// Delay and port are sent through getIntAttribute even though the bean holds what was
		// copied from the string map.
		launchConfiguration.appendChild(getIntAttribute   (document, Pname + ".debug.gdbjtag.qemu.gdbServerDelaySeconds", proLaunch.getGdbServerDelaySeconds()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname + ".debug.gdbjtag.qemu.gdbServerExecutable", proLaunch.getGdbServerExecutable()));
		launchConfiguration.appendChild(getIntAttribute   (document, Pname + ".debug.gdbjtag.qemu.gdbServerGdbPortNumber", proLaunch.getGdbServerGdbPortNumber()));
		
		launchConfiguration.appendChild(getStringAttribute(document, Pname + ".debug.gdbjtag.qemu.gdbServerOther", proLaunch.getGdbServerOther()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname + ".debug.gdbjtag.qemu.gdbServerQemuCpuName", proLaunch.getGdbServerQemuCpuName()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname + ".debug.gdbjtag.qemu.gdbServerQemuMachineName", proLaunch.getGdbServerQemuMachineName()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname + ".debug.gdbjtag.qemu.isGdbServerVerbose", proLaunch.getIsGdbServerVerbose()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname + ".debug.gdbjtag.qemu.otherInitCommands", proLaunch.getOtherInitCommands()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname + ".debug.gdbjtag.qemu.otherRunCommands", proLaunch.getOtherRunCommands()));
		
		launchConfiguration.appendChild(getStringAttribute(document, Pname + ".debug.gdbjtag.qemu.semihosting.cmdline", proLaunch.getSemihosting_cmdline()));
		
		// This key is Pname followed directly by ".debug.gdbjtag.svdPath", without the ".qemu"
		// segment used by the keys above.
		launchConfiguration.appendChild(getStringAttribute(document, Pname +".debug.gdbjtag.svdPath", proLaunch.getSvdPath()));
		// Keys from here to the DSF block use the fixed "org.eclipse.cdt.debug.gdbjtag.core"
		// prefix rather than Pname, so changing Pname does not rename them.
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.imageFileName", proLaunch.getImageFileName()));
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.imageOffset", proLaunch.getImageOffset()));
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.ipAddress", proLaunch.getIpAddress()));
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", proLaunch.getJtagDevice())); 		
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.loadImage", proLaunch.getLoadImage())); 		
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.loadSymbols", proLaunch.getLoadSymbols())); 		
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.pcRegister", proLaunch.getPcRegister()));
		launchConfiguration.appendChild(getIntAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.portNumber", proLaunch.getPortNumber())); 		
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.setPcRegister", proLaunch.getSetPcRegister()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.setResume", proLaunch.getSetResume()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.setStopAt", proLaunch.getSetStopAt()));
		
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.stopAt", proLaunch.getStopAt()));
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", proLaunch.getSymbolsFileName()));
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset", proLaunch.getSymbolsOffset()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.useFileForImage", proLaunch.getUseFileForImage()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols", proLaunch.getUseFileForSymbols()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage", proLaunch.getUseProjBinaryForImage()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols", proLaunch.getUseProjBinaryForSymbols()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", proLaunch.getUseRemoteTarget()));     
		
		// DSF, CDT launch and debug-core keys follow. PROGRAM_NAME and PROJECT_ATTR here always
		// carry the project-derived values set right after mapToObj.
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.dsf.gdb.DEBUG_NAME", proLaunch.getDEBUG_NAME()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND", proLaunch.getUPDATE_THREADLIST_ON_SUSPEND()));
		launchConfiguration.appendChild(getIntAttribute(document, "org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR", proLaunch.getATTR_BUILD_BEFORE_LAUNCH_ATTR()));
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.COREFILE_PATH", proLaunch.getCOREFILE_PATH()));
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROGRAM_NAME", proLaunch.getPROGRAM_NAME()));
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROJECT_ATTR", proLaunch.getPROJECT_ATTR()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR", proLaunch.getPROJECT_BUILD_CONFIG_AUTO_ATTR()));
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", proLaunch.getPROJECT_BUILD_CONFIG_ID_ATTR()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.debug.core.ATTR_FORCE_SYSTEM_CONSOLE_ENCODING", proLaunch.getATTR_FORCE_SYSTEM_CONSOLE_ENCODING()));
		
		// Process factory id is fixed and does not depend on the map.
		launchConfiguration.appendChild(getStringAttribute(document, "process_factory_id", "org.eclipse.cdt.dsf.gdb.GdbProcessFactory"));
		
		
		// List attributes get a one-element array. The path list and the type list at the next
		// line each hold exactly one entry, so the two line up position by position.
		launchConfiguration.appendChild(getListAttribute(document, "org.eclipse.debug.core.MAPPED_RESOURCE_PATHS", new String[] { proLaunch.getMAPPED_RESOURCE_PATHS() } ));
		launchConfiguration.appendChild(getListAttribute(document, "org.eclipse.debug.core.MAPPED_RESOURCE_TYPES", new String[] { "4" } ));
		// The root is attached after all its children are built, and it is the document's only
		// top-level element.
		document.appendChild(launchConfiguration);		
		
		// Serializes the whole DOM into memory first, so the workspace file is created from a
		// complete byte stream in one call rather than written piece by piece.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		Source xmlSource = new DOMSource(document);
		Result outputTarget = new StreamResult(outputStream);
		TransformerFactory tff = TransformerFactory.newInstance();
		Transformer tf = tff.newTransformer();
		// Asks the transformer to indent nested elements, so each attribute element sits on its
		// own line.
		tf.setOutputProperty(OutputKeys.INDENT, "yes");
		tf.transform(xmlSource, outputTarget);
		// Wraps the serialized bytes for IFile.create. If the file already exists below, this
		// stream is never read.
		InputStream is = new ByteArrayInputStream(outputStream.toByteArray());
		
		// The path is built with java.io.File and so uses the platform separator. After the
		// leading separator comes only the file name, so no subfolder is involved.
		File concat = new File("/", luanchname);
		IFile iFile = projectHandle.getFile(concat.getPath());
		// An existing launch file is left untouched, so running this again never overwrites
		// settings a user has edited. New map values take effect only when no file of that name
		// exists yet.
		if(!iFile.exists()) {
			// Force is true and no progress monitor is passed. Any CoreException from the
			// workspace propagates through the method's throws Exception clause.
			iFile.create(is, true, null);		
			// Refreshes the new file's local state one level deep, so its resource in the
			// workspace matches the file just written.
			iFile.refreshLocal(IResource.DEPTH_ONE, null);
		}
	}
}
