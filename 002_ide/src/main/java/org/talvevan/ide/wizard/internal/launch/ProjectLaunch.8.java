/*
 * Turns a map of string settings into a J-Link GDB debug launch configuration and saves it as an
 * indented XML .launch file at the top of an Eclipse project. First the map loses its empty and
 * null values. What remains goes through mapToObj into a ProjectLaunchJlink object, and the method
 * then sets server options, client commands, device name, executable and project-derived paths on
 * that object. The object's getters then feed one child element per launch attribute under a
 * launchConfiguration root. The XML is serialized in memory and written only if no file of that
 * name exists, so an existing launch file is never replaced.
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
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.talvevan.ide.tools.logging.Logging;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds no fields, so calls share no state; everything comes from the project handle and the
 * settings map passed in.
 */
public class ProjectLaunch {
	// Builds a J-Link debug launch configuration from the settings map and writes it
	// into the project as an XML .launch file, unless that file already exists.
	private static void createJLinkLaunch(IProject projectHandle, Map<String, String> LaunchConfig) throws Exception {

		// This changes the caller's map: entries whose value is the empty string are dropped, so
		// each later containsKey check means a non-empty value is present. "".equals does not
		// throw on a null value, and the next line removes those.
		LaunchConfig.entrySet().removeIf(map -> "".equals(map.getValue()));
		LaunchConfig.entrySet().removeIf(map -> map.getValue() == null);

		// Collects the GDB server's extra command-line options, assembled from pre, main and post
		// parts further down.
		String gdbServerOther = "";

		String LaunchArch = "";
		String LaunchDeviceName = "";
		String LaunchExecutable = "";
		// Middle part of the launch file name; it stays debug when the map has no launch key.
		String luanchNameType = "debug";
		if (LaunchConfig.containsKey("launch")) {
			luanchNameType = LaunchConfig.get("launch");
		}

		// Stays null when the map has no type key; that null then shows up as the text null in the
		// file name, and only the value jlink leads to a file being written.
		String LaunchType = null;
		if (LaunchConfig.containsKey("type")) {
			LaunchType = LaunchConfig.get("type");
		}

		// The code expects the handle's string form to start with P/ before the project name, e.g.
		// P/demo gives demo; replace removes every P/ in the string, not just the leading one.
		String projectName = projectHandle.toString().replace("P/", "");
		// Example: project demo with no launch key and type jlink gives demo_debug_jlink.launch.
		String luanchname = projectName + "_" + luanchNameType + "_" + LaunchType + ".launch";

		// The object is built from the cleaned map before the derived values below are set, so
		// later setters fill in or replace what the map supplied.
		ProjectLaunchJlink proLaunch = mapToObj(LaunchConfig, ProjectLaunchJlink.class);

		if (LaunchConfig.containsKey("arch")) {
			// Only the first four characters of arch are kept, e.g. rv32imac becomes rv32. A value
			// shorter than four characters makes substring throw, and that exception leaves the
			// method because it is outside the try block.
			LaunchArch = LaunchConfig.get("arch").substring(0, 4);
		}

		if (LaunchConfig.containsKey("device_name")) {
			LaunchDeviceName = LaunchConfig.get("device_name");
		}

		// Uses the architecture prefix as device name when none is given, e.g. no device_name and
		// arch rv32imac gives rv32.
		if ((LaunchDeviceName.length() == 0) && (LaunchArch.length() > 0)) {
			LaunchDeviceName = LaunchArch;
		}

		// The default executable joins the ${jlink_path} variable with either the given executable
		// name or the ${jlink_gdbserver} variable; the variables are written into the file
		// unexpanded.
		if (LaunchConfig.containsKey("executable")) {

			LaunchExecutable = "${jlink_path}/" + LaunchConfig.get("executable");
		} else {

			LaunchExecutable = "${jlink_path}/${jlink_gdbserver}";
		}

		// A jlink_path entry replaces the whole executable path rather than serving as its
		// directory, so any executable entry is then ignored.
		if (LaunchConfig.containsKey("jlink_path")) {
			LaunchExecutable = LaunchConfig.get("jlink_path");
		}

		String toolExtrapreopts = null;
		// Server options default to this flag string. config_cfg replaces it, and tool_extraopts,
		// checked afterwards, wins over both.
		String toolExtraopts = "-singlerun -strict -timeout 0 -nogui";
		String toolExtrapostopts = null;

		if (LaunchConfig.containsKey("config_cfg")) {
			toolExtraopts = LaunchConfig.get("config_cfg");
		}

		if (LaunchConfig.containsKey("tool_extrapreopts")) {
			toolExtrapreopts = LaunchConfig.get("tool_extrapreopts");
		}

		if (LaunchConfig.containsKey("tool_extraopts")) {
			toolExtraopts = LaunchConfig.get("tool_extraopts");
		}

		if (LaunchConfig.containsKey("tool_extrapostopts")) {
			toolExtrapostopts = LaunchConfig.get("tool_extrapostopts");
		}

		// Joins pre, main and post options with single spaces in that order. A missing pre part
		// leaves a leading space, which the trim on storing removes. Example: no pre part, the
		// default main part and post part -x give -singlerun -strict -timeout 0 -nogui -x.
		if (toolExtrapreopts != null) {
			gdbServerOther = toolExtrapreopts;
		}
		if (toolExtraopts != null) {
			gdbServerOther = gdbServerOther + " " + toolExtraopts;
		}
		if (toolExtrapostopts != null) {
			gdbServerOther = gdbServerOther + " " + toolExtrapostopts;
		}

		String gdbClientOtherCommands = "";
		String gdbExtraprecmds = null;
		// Client commands follow the same pre, main and post scheme, with this command as the main
		// default that gdb_extracmds replaces.
		String gdbExtracmds = "set mem inaccessible-by-default off";
		String gdbExtrapostcmds = null;

		if (LaunchConfig.containsKey("gdb_extraprecmds")) {
			gdbExtraprecmds = LaunchConfig.get("gdb_extraprecmds");
		}

		if (LaunchConfig.containsKey("gdb_extracmds")) {
			gdbExtracmds = LaunchConfig.get("gdb_extracmds");
		}

		if (LaunchConfig.containsKey("gdb_extrapostcmds")) {
			gdbExtrapostcmds = LaunchConfig.get("gdb_extrapostcmds");
		}

		if (gdbExtraprecmds != null) {
			gdbClientOtherCommands = gdbExtraprecmds;
		}

		if (gdbExtracmds != null) {
			gdbClientOtherCommands += " " + gdbExtracmds;
		}

		if (gdbExtrapostcmds != null) {
			gdbClientOtherCommands += " " + gdbExtrapostcmds;
		}

		// Computed values are used only where the object from mapToObj holds an empty value, so a
		// non-empty value already there is kept. These getters must not return null here, or
		// length() throws.
		if (proLaunch.getGdbServerOther().length() == 0) {
			proLaunch.setGdbServerOther(gdbServerOther.trim());
		}

		if (proLaunch.getGdbClientOtherCommands().length() == 0) {
			proLaunch.setGdbClientOtherCommands(gdbClientOtherCommands.trim());
		}

		// The device name resolved above, from device_name or the arch fallback, is used only if
		// the object has none.
		if (proLaunch.getGdbServerDeviceName().length() == 0) {
			proLaunch.setGdbServerDeviceName(LaunchDeviceName);
		}

		// These four keys are applied whenever present, so they replace whatever the object
		// already held for svd path, debug name, speed and interface.
		if (LaunchConfig.containsKey("svdpath")) {
			proLaunch.setSvdPath(LaunchConfig.get("svdpath"));
		}

		if (LaunchConfig.containsKey("DEBUG_NAME")) {
			proLaunch.setDEBUG_NAME(LaunchConfig.get("DEBUG_NAME"));
		}

		if (LaunchConfig.containsKey("speed")) {
			proLaunch.setGdbServerDeviceSpeed(LaunchConfig.get("speed"));
		}

		if (LaunchConfig.containsKey("interface")) {
			proLaunch.setGdbServerDebugInterface(LaunchConfig.get("interface"));
		}

		// Always set and not taken from the map; for project demo this gives program
		// Debug/demo.elf, project attribute demo and resource path /demo.
		proLaunch.setGdbServerExecutable(LaunchExecutable);
		proLaunch.setPROGRAM_NAME("Debug/" + projectName + ".elf");
		proLaunch.setPROJECT_ATTR(projectName);
		proLaunch.setMAPPED_RESOURCE_PATHS("/" + projectName);

		// Only type jlink produces a file; any other type returns after filling the object,
		// without writing anything.
		if (LaunchType.equals("jlink")) {

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = factory.newDocumentBuilder();
				Document document = db.newDocument();

				document.setXmlStandalone(true);
				// The root's type attribute names the launch configuration type that all the
				// following children configure.
				Element launchConfiguration = document.createElement("launchConfiguration");
				launchConfiguration.setAttribute("type", "ilg.gnumcueclipse.debug.gdbjtag.jlink.launchConfigurationType");

				// Each call appends one child built by a helper from an attribute key and the
				// object's value. The append order is the order in which the entries appear in the
				// file.
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"ilg.gnumcueclipse.debug.gdbjtag.jlink.doConnectToRunning", proLaunch.getDoConnectToRunning()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"ilg.gnumcueclipse.debug.gdbjtag.jlink.doContinue", proLaunch.getDoContinue()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"ilg.gnumcueclipse.debug.gdbjtag.jlink.doDebugInRam", proLaunch.getDoDebugInRam()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"ilg.gnumcueclipse.debug.gdbjtag.jlink.doFirstReset", proLaunch.getDoFirstReset()));
				launchConfiguration.appendChild(
						getBooleanAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.doGdbServerAllocateConsole",
								proLaunch.getDoGdbServerAllocateConsole()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"ilg.gnumcueclipse.debug.gdbjtag.jlink.doGdbServerAllocateSemihostingConsole",
						proLaunch.getDoGdbServerAllocateSemihostingConsole()));
				launchConfiguration.appendChild(
						getBooleanAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.doGdbServerInitRegs",
								proLaunch.getDoGdbServerInitRegs()));
				launchConfiguration.appendChild(
						getBooleanAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.doGdbServerLocalOnly",
								proLaunch.getDoGdbServerLocalOnly()));
				launchConfiguration.appendChild(
						getBooleanAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.doGdbServerSilent",
								proLaunch.getDoGdbServerSilent()));
				launchConfiguration.appendChild(
						getBooleanAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.doGdbServerVerifyDownload",
								proLaunch.getDoGdbServerVerifyDownload()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"ilg.gnumcueclipse.debug.gdbjtag.jlink.doSecondReset", proLaunch.getDoSecondReset()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"ilg.gnumcueclipse.debug.gdbjtag.jlink.doStartGdbServer", proLaunch.getDoStartGdbServer()));
				launchConfiguration
						.appendChild(
								getBooleanAttribute(document,
										"ilg.gnumcueclipse.debug.gdbjtag.jlink.enableFlashBreakpoints",
										proLaunch.getEnableFlashBreakpoints()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"ilg.gnumcueclipse.debug.gdbjtag.jlink.enableSemihosting", proLaunch.getEnableSemihosting()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"ilg.gnumcueclipse.debug.gdbjtag.jlink.enableSemihostingIoclientGdbClient",
						proLaunch.getEnableSemihostingIoclientGdbClient()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"ilg.gnumcueclipse.debug.gdbjtag.jlink.enableSemihostingIoclientTelnet",
						proLaunch.getEnableSemihostingIoclientTelnet()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"ilg.gnumcueclipse.debug.gdbjtag.jlink.enableSwo", proLaunch.getEnableSwo()));

				// Integer, string, boolean and list values each go through their own helper, so a
				// new entry must use the helper that matches its getter's type.
				launchConfiguration
						.appendChild(getIntAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.firstResetSpeed",
								proLaunch.getFirstResetSpeed()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.firstResetType",
								proLaunch.getFirstResetType()));
				launchConfiguration.appendChild(
						getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbClientOtherCommands",
								proLaunch.getGdbClientOtherCommands()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbClientOtherOptions",
								proLaunch.getGdbClientOtherOptions()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbServerConnection",
								proLaunch.getGdbServerConnection()));
				launchConfiguration.appendChild(
						getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbServerConnectionAddress",
								proLaunch.getGdbServerConnectionAddress()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbServerDebugInterface",
								proLaunch.getGdbServerDebugInterface()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbServerDeviceEndianness",
								proLaunch.getGdbServerDeviceEndianness()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbServerDeviceName",
								proLaunch.getGdbServerDeviceName()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbServerDeviceSpeed",
								proLaunch.getGdbServerDeviceSpeed()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbServerExecutable",
								proLaunch.getGdbServerExecutable()));
				launchConfiguration
						.appendChild(getIntAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbServerGdbPortNumber",
								proLaunch.getGdbServerGdbPortNumber()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbServerLog",
								proLaunch.getGdbServerLog()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbServerOther",
								proLaunch.getGdbServerOther()));
				launchConfiguration
						.appendChild(getIntAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbServerSwoPortNumber",
								proLaunch.getGdbServerSwoPortNumber()));
				launchConfiguration.appendChild(
						getIntAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.gdbServerTelnetPortNumber",
								proLaunch.getGdbServerTelnetPortNumber()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.interfaceSpeed",
								proLaunch.getInterfaceSpeed()));
				launchConfiguration.appendChild(
						getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.otherInitCommands",
								proLaunch.getOtherInitCommands()));
				launchConfiguration.appendChild(
						getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.otherRunCommands",
								proLaunch.getOtherRunCommands()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.secondResetType",
								proLaunch.getSecondResetType()));
				launchConfiguration
						.appendChild(getIntAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.swoEnableTargetCpuFreq",
								proLaunch.getSwoEnableTargetCpuFreq()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.swoEnableTargetPortMask",
								proLaunch.getSwoEnableTargetPortMask()));
				launchConfiguration
						.appendChild(getIntAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.jlink.swoEnableTargetSwoFreq",
								proLaunch.getSwoEnableTargetSwoFreq()));
				launchConfiguration.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.svdPath",
						proLaunch.getSvdPath()));
			
				// Keys from here on carry CDT and platform debug prefixes instead of the J-Link
				// prefix, but they sit under the same root.
				launchConfiguration.appendChild(
					getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.imageFileName", proLaunch.getImageFileName()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.imageOffset",
								proLaunch.getImageOffset()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.ipAddress",
								proLaunch.getIpAddress()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.jtagDevice",
								proLaunch.getJtagDevice()));
				launchConfiguration
						.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.loadImage",
								proLaunch.getLoadImage()));
				launchConfiguration
						.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.loadSymbols",
								proLaunch.getLoadSymbols()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.pcRegister",
								proLaunch.getPcRegister()));
				launchConfiguration
						.appendChild(getIntAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.portNumber",
								proLaunch.getPortNumber()));
				launchConfiguration
						.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.setPcRegister",
								proLaunch.getSetPcRegister()));
				launchConfiguration
						.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.setResume",
								proLaunch.getSetResume()));
				launchConfiguration
						.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.setStopAt",
								proLaunch.getSetStopAt()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.stopAt",
								proLaunch.getStopAt()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName",
								proLaunch.getSymbolsFileName()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset",
								proLaunch.getSymbolsOffset()));
				launchConfiguration
						.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.useFileForImage",
								proLaunch.getUseFileForImage()));
				launchConfiguration
						.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols",
								proLaunch.getUseFileForSymbols()));
				launchConfiguration
						.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage",
								proLaunch.getUseProjBinaryForImage()));
				launchConfiguration.appendChild(
						getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols",
								proLaunch.getUseProjBinaryForSymbols()));
				launchConfiguration
						.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget",
								proLaunch.getUseRemoteTarget()));
				launchConfiguration.appendChild(
						getStringAttribute(document, "org.eclipse.cdt.dsf.gdb.DEBUG_NAME",
								proLaunch.getDEBUG_NAME()));
						launchConfiguration.appendChild(
							getBooleanAttribute(document, "org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND",
									proLaunch.getUPDATE_THREADLIST_ON_SUSPEND()));
						launchConfiguration.appendChild(
							getIntAttribute(document, "org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR",
									proLaunch.getATTR_BUILD_BEFORE_LAUNCH_ATTR()));							
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.COREFILE_PATH",
								proLaunch.getCOREFILE_PATH()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROGRAM_NAME",
								proLaunch.getPROGRAM_NAME()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROJECT_ATTR",
								proLaunch.getPROJECT_ATTR()));
				launchConfiguration
						.appendChild(getBooleanAttribute(document, "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR",
								proLaunch.getPROJECT_BUILD_CONFIG_AUTO_ATTR()));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR",
								proLaunch.getPROJECT_BUILD_CONFIG_ID_ATTR()));
				// Resource paths and types are written as one-element lists: the project path,
				// e.g. /demo, and a single type entry to go with it.
				launchConfiguration
						.appendChild(getListAttribute(document, "org.eclipse.debug.core.MAPPED_RESOURCE_PATHS",
								new String[] { proLaunch.getMAPPED_RESOURCE_PATHS() }));
				launchConfiguration
						.appendChild(getListAttribute(document, "org.eclipse.debug.core.MAPPED_RESOURCE_TYPES",
								new String[] { "4" }));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.dsf.launch.MEMORY_BLOCKS",
								proLaunch.getMEMORY_BLOCKS()));
				// The root is attached after all its children are built; it is the document's only
				// top-level element.
				document.appendChild(launchConfiguration);

				// Serializes the DOM into memory so the bytes can be handed to IFile.create as an
				// InputStream; INDENT adds line breaks and indentation only.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				Source xmlSource = new DOMSource(document);
				Result outputTarget = new StreamResult(outputStream);

				TransformerFactory tff = TransformerFactory.newInstance();
				Transformer tf = tff.newTransformer();
				tf.setOutputProperty(OutputKeys.INDENT, "yes");

				tf.transform(xmlSource, outputTarget);
				InputStream input = new ByteArrayInputStream(outputStream.toByteArray());
				// A leading separator before the file name requests the launch file at the
				// project's top level, e.g. /demo_debug_jlink.launch.
				File concat = new File("/", luanchname);

				IFile iFile = projectHandle.getFile(concat.getPath());
				// An existing launch file is left as it is, so changed settings never overwrite
				// it. Otherwise the file is created with force true and a null progress monitor,
				// then refreshed one level deep.
				if (!iFile.exists()) {
					iFile.create(input, true, null);
					iFile.refreshLocal(IResource.DEPTH_ONE, null);
				}
			} catch (Exception e) {
				// Failures while building the XML or creating the file are only logged, not
				// rethrown, so the caller cannot tell whether a file was written. Errors raised
				// before the try block still propagate through throws Exception.
				Logging.logError("Exception occurred", e, "");
			}
		}

	}
}
