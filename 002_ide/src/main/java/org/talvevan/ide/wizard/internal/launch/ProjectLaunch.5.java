/*
 * Writes an Eclipse launch configuration file for debugging a project's aarch64 program under QEMU
 * through a GDB server. It takes a map of string settings and drops entries whose value is empty.
 * It fills a ProjectLaunchQEMUAarch64 object from the map and from the project's name, and turns
 * that object into an XML document with one attribute element per setting. The document is written
 * out with indentation into an in-memory buffer. That buffer becomes a .launch file at the top of
 * the project, but only if no file of that name exists yet. All settings must be on the object
 * before the DOM is built, because the DOM reads them only through the object's getters.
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
 * Holds the launch-file generation; the only generator here is the QEMU aarch64 one, which does
 * all its work in a single static call.
 */
public class ProjectLaunch {
	/**
	 * Builds and saves one launch file for projectHandle from LaunchConfig; the map is modified in
	 * place by the empty-value filter, and any parser, transformer or workspace failure propagates
	 * as the declared Exception with no file created.
	 */
	private static void createQEMUAarch64Launch(IProject projectHandle, Map<String, String> LaunchConfig)
			throws Exception {
		// Drop settings without a value so they fall back to the defaults
		LaunchConfig.entrySet().removeIf(entry -> StringUtils.isEmpty(entry.getValue()));
		// Used only to build the launchConfiguration type id; the architecture attribute further
		// down writes its own literal "aarch64".
		String LaunchOStype = "aarch64";
		// Default middle segment of the file name when the map has no "launch" entry, or had one
		// that was empty and so was removed above.
		String luanchNameType = "debug";
		// Common prefix of the plugin-specific attribute keys and of the configuration type id.
		String Pname = "ilg.gnumcueclipse";
		if (LaunchConfig.containsKey("launch")) {
			luanchNameType = LaunchConfig.get("launch");
		}
		// Stays null when "type" is absent, and string concatenation then writes the word null
		// into the file name.
		String LaunchType = null;
		if (LaunchConfig.containsKey("type")) {
			LaunchType = LaunchConfig.get("type");
		}
		String projectName = projectHandle.getProject().getName();
		// Example: project "demo" with launch "run" and type "qemu" gives "demo_run_qemu.launch";
		// with neither key present, it gives "demo_debug_null.launch".
		String luanchname = projectName + "_" + luanchNameType + "_" + LaunchType + ".launch";
		// The settings object is built from the same cleaned map; the explicit setters below then
		// assign values by key.
		ProjectLaunchQEMUAarch64 proLaunch = mapToObj(LaunchConfig, ProjectLaunchQEMUAarch64.class);
		// Derived from the project name rather than the map, so project "demo" always gets program
		// "Debug/demo.elf" and project attribute "demo".
		proLaunch.setPROGRAM_NAME("Debug/" + projectName + ".elf");
		proLaunch.setPROJECT_ATTR(projectName);
		// The leading slash makes the mapped path project-rooted, for example "/demo"; it is
		// written below as the only entry of the mapped-resource list.
		proLaunch.setMAPPED_RESOURCE_PATHS("/" + projectName);
		// Each block copies one map value onto the object only when its key is present; absent or
		// emptied keys leave the object's field as mapToObj and the class left it.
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
		// Port and delay values arrive as strings here and are handed to getIntAttribute when the
		// XML is built, so their text must be something that method accepts.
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

		// Address and port of the remote GDB target; they become the CDT gdbjtag ipAddress and
		// portNumber attributes.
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

		// The symbol and image groups work in pairs: a load flag, a choice between the project
		// binary and an explicit file, and that file's name and offset.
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

		// Each PC and stop-at value is paired with a set flag; both are copied independently, so a
		// value can be written while its flag stays false.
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

		// The upper-case keys map to CDT launch and DSF GDB attribute names; the map must use
		// exactly these spellings.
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
		
		// A fresh, empty DOM document holds the configuration; a single root element is added to
		// it only after all children are attached.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = factory.newDocumentBuilder();
		Document document = db.newDocument();
		// Marks the document standalone, which controls the standalone part of the XML declaration
		// the transformer writes.
		document.setXmlStandalone(true);
		Element launchConfiguration = document.createElement("launchConfiguration");
		// Example type id: "ilg.gnumcueclipse.debug.gdbjtag.qemu.aarch64.launchConfigurationType".
		launchConfiguration.setAttribute("type",
				Pname + ".debug.gdbjtag.qemu." + LaunchOStype + ".launchConfigurationType");
		// Children are appended in this fixed order, grouped by key prefix: plugin-specific QEMU
		// keys first, then CDT gdbjtag, DSF GDB, CDT launch, and debug-core keys.
		launchConfiguration.appendChild(getStringAttribute(document, Pname+".debug.gdbjtag.qemu.architecture", "aarch64"));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname+".debug.gdbjtag.qemu.disableGraphics", proLaunch.getDisableGraphics()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname+".debug.gdbjtag.qemu.doContinue", proLaunch.getDoContinue()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname+".debug.gdbjtag.qemu.doDebugInRam", proLaunch.getDoDebugInRam()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname+".debug.gdbjtag.qemu.doFirstReset", proLaunch.getDoFirstReset()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname+".debug.gdbjtag.qemu.doGdbServerAllocateConsole", proLaunch.getDoGdbServerAllocateConsole()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname+".debug.gdbjtag.qemu.doGdbServerPreferXpacksBin", proLaunch.getDoGdbServerPreferXpacksBin()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname+".debug.gdbjtag.qemu.doSecondReset", proLaunch.getDoSecondReset()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname+".debug.gdbjtag.qemu.doStartGdbServer", proLaunch.getDoStartGdbServer()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname+".debug.gdbjtag.qemu.enableSemihosting", proLaunch.getEnableSemihosting()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname+".debug.gdbjtag.qemu.gdbClientOtherCommands", proLaunch.getGdbClientOtherCommands()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname+".debug.gdbjtag.qemu.gdbClientOtherOptions", proLaunch.getGdbClientOtherOptions()));
		// Integer-typed attributes go through getIntAttribute; booleans and strings use their own
		// helpers, so a key's helper must match how the launch framework reads that key.
		launchConfiguration.appendChild(getIntAttribute(document, Pname+".debug.gdbjtag.qemu.gdbServerDelaySeconds", proLaunch.getGdbServerDelaySeconds()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname+".debug.gdbjtag.qemu.gdbServerExecutable", proLaunch.getGdbServerExecutable()));
		launchConfiguration.appendChild(getIntAttribute(document, Pname+".debug.gdbjtag.qemu.gdbServerGdbPortNumber", proLaunch.getGdbServerGdbPortNumber()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname+".debug.gdbjtag.qemu.gdbServerOther", proLaunch.getGdbServerOther()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname+".debug.gdbjtag.qemu.gdbServerQemuCpuName", proLaunch.getGdbServerQemuCpuName()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname+".debug.gdbjtag.qemu.gdbServerQemuMachineName", proLaunch.getGdbServerQemuMachineName()));
		launchConfiguration.appendChild(getBooleanAttribute(document, Pname+".debug.gdbjtag.qemu.isGdbServerVerbose", proLaunch.getIsGdbServerVerbose()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname+".debug.gdbjtag.qemu.otherInitCommands", proLaunch.getOtherInitCommands()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname+".debug.gdbjtag.qemu.otherRunCommands", proLaunch.getOtherRunCommands()));
		launchConfiguration.appendChild(getStringAttribute(document, Pname+".debug.gdbjtag.qemu.semihosting.cmdline", proLaunch.getSemihosting_cmdline()));
		// Uses the shorter plugin prefix without ".qemu", unlike the other plugin keys.
		launchConfiguration.appendChild(getStringAttribute(document, Pname+".debug.gdbjtag.svdPath", proLaunch.getSvdPath()));
		// From here on the keys belong to the CDT hardware-debug and launch frameworks rather than
		// to the plugin prefix.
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
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.dsf.gdb.DEBUG_NAME", proLaunch.getDEBUG_NAME()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND", proLaunch.getUPDATE_THREADLIST_ON_SUSPEND()));
		launchConfiguration.appendChild(getIntAttribute(document, "org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR", proLaunch.getATTR_BUILD_BEFORE_LAUNCH_ATTR()));
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.COREFILE_PATH", proLaunch.getCOREFILE_PATH()));
		// Receives the "Debug/<project>.elf" value set earlier from the project name.
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROGRAM_NAME", proLaunch.getPROGRAM_NAME()));
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROJECT_ATTR", proLaunch.getPROJECT_ATTR()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR", proLaunch.getPROJECT_BUILD_CONFIG_AUTO_ATTR()));
		launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", proLaunch.getPROJECT_BUILD_CONFIG_ID_ATTR()));
		launchConfiguration.appendChild(getBooleanAttribute(document, "org.eclipse.debug.core.ATTR_FORCE_SYSTEM_CONSOLE_ENCODING", proLaunch.getATTR_FORCE_SYSTEM_CONSOLE_ENCODING()));
		// A list attribute with a single entry, the "/<project>" path set near the top.
		launchConfiguration.appendChild(getListAttribute(document, "org.eclipse.debug.core.MAPPED_RESOURCE_PATHS", new String[] {proLaunch.getMAPPED_RESOURCE_PATHS()}));
		// Resource type 4 marks the mapped path as a project
		launchConfiguration.appendChild(getListAttribute(document, "org.eclipse.debug.core.MAPPED_RESOURCE_TYPES", new String[] {"4"}));

		// The root is attached last, so the transform below sees the complete element tree.
		document.appendChild(launchConfiguration);
		// The XML is serialized into memory first because the workspace file is created from an
		// InputStream.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		Source xmlSource = new DOMSource(document);
		Result outputTarget = new StreamResult(outputStream);
		TransformerFactory tff = TransformerFactory.newInstance();
		Transformer tf = tff.newTransformer();
		// Indentation only affects layout, so the file is human-readable; the attribute content is
		// the same either way.
		tf.setOutputProperty(OutputKeys.INDENT, "yes");
		tf.transform(xmlSource, outputTarget);
		// Wraps the finished bytes so they can be passed directly to IFile.create.
		InputStream input = new ByteArrayInputStream(outputStream.toByteArray());
		// A root parent puts the name at the top of the project; on a Unix-like system the path
		// is, for example, "/demo_debug_qemu.launch".
		File concat = new File("/", luanchname);
		// The path is resolved relative to the project, so the launch file sits beside the
		// project's top-level files.
		IFile iFile = projectHandle.getFile(concat.getPath());
		// An existing launch file is left untouched
		if (!iFile.exists()) {
			// Creates the file with force set and no progress monitor; running the generator again
			// with the same name keeps the earlier file and its settings.
			iFile.create(input, true, null);
			// Refreshes the new file and its direct children so the workspace reflects it right
			// away.
			iFile.refreshLocal(IResource.DEPTH_ONE, null);
		}

	}

}
