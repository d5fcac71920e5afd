/*
 * Generates Eclipse launch configuration files for a project from a map of named debug
 * configurations. createLaunch copies the keys of an optional "common" configuration into every
 * other configuration without overwriting them, then dispatches on each configuration's "type"
 * value to a per-type builder. The rvprof and model builders drop blank entries, bind the
 * remaining map onto a bean with mapToObj, and override the paths that depend on the project name.
 * They then add one attribute element per setting to a DOM, serialize it with indentation, and
 * create the file at the project root only when no file of that name exists.
 */
package org.talvevan.ide.wizard.internal.launch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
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
 * Project Launch managment.
 *
 */
public class ProjectLaunch {

	/**
	 * Create Launch.
	 * 
	 */

	public static void createLaunch(IProject projectHandle, Map<String, Map<String, String>> debugLaunchConfig)
			throws Exception {
		// Starts empty so that, when there is no "common" entry or its value is null, the merge
		// loop below copies nothing.
		Map<String, String> map = new HashMap<>();
		/*
		 * First create a temporary Map through which the debug configuration common part
		 * is moved to all the debug configurations.
		 * 
		 */
		if (debugLaunchConfig.containsKey("common") && debugLaunchConfig.get("common") != null)
			map = debugLaunchConfig.get("common");

		// Iterates over every value, including the "common" map itself. That map is skipped only
		// because its own "type" is "common"; the map key is not checked. Every configuration must
		// carry a non-null "type", since type.equals is called on it directly.
		for (Map<String, String> debugconfig : debugLaunchConfig.values()) {
			String type = debugconfig.get("type");
			if (!type.equals("common")) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					// Common values only fill keys the configuration lacks, so its own values win.
					// For example, with common {"rvprof_timeout":"5"}, a config {"type":"rvprof"}
					// gains timeout "5", while one already holding "10" keeps "10". The caller's
					// maps are modified in place.
					if (!debugconfig.containsKey(entry.getKey())) {
						debugconfig.put(entry.getKey(), entry.getValue());
					}
				}
				// Types with no case fall to default and produce no file, although the common keys
				// have already been merged into their maps.
				switch (type) {
					case "rvprof":
						createRVProfLaunch(projectHandle, debugconfig);
						break;
					case "model":
						createModelLaunch(projectHandle, debugconfig);
						break;
					case "custom":
						createCustomLaunch(projectHandle, debugconfig);
						break;
					case "openocd":
						createOpenOCDLaunch(projectHandle, debugconfig);
						break;
					case "qemuAarch64":
						createQEMUAarch64Launch(projectHandle, debugconfig);
						break;
					case "program":
						createProgramLaunch(projectHandle, debugconfig);
						break;
					case "qemu":
						createQemuLaunch(projectHandle, debugconfig);
						break;
					case "jlink":
						createJLinkLaunch(projectHandle, debugconfig);
						break;
					case "qemuArm":
						createQEMUArmLaunch(projectHandle, debugconfig);
						break;
					case "nucleimodel":
						createNucleiModelLaunch(projectHandle, debugconfig);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Writes an rvprof launch file for one merged configuration. It combines values from the map,
	 * project-derived paths and fixed CDT/GDB JTAG defaults.
	 */
	private static void createRVProfLaunch(IProject projectHandle, Map<String, String> LaunchConfig) throws Exception {

		// Empty-string and null values are removed before mapToObj and the containsKey checks
		// below. A key set to "" is therefore treated exactly like a missing key. This edits the
		// map the caller passed in.
		LaunchConfig.entrySet().removeIf(entry -> ("".equals(entry.getValue())));
		LaunchConfig.entrySet().removeIf(entry -> (entry.getValue() == null));

		ProjectLaunchRVProf proLaunch = mapToObj(LaunchConfig, ProjectLaunchRVProf.class);

		String luanchNameType = "debug";
		if (LaunchConfig.containsKey("launch"))
			luanchNameType = LaunchConfig.get("launch");

		String LaunchType = null;
		if (LaunchConfig.containsKey("type"))
			LaunchType = LaunchConfig.get("type");
		/*
		 * Build Launch name
		 */

		String projectName = projectHandle.getProject().getName();
		// For example, project "demo" with no "launch" key and type "rvprof" gives
		// "demo_debug_rvprof.launch". A "launch" value of "run" would give
		// "demo_run_rvprof.launch".
		String luanchname = projectName + "_" + luanchNameType + "_" + LaunchType + ".launch";

		// These keys have names that differ from the bean's properties, so they are copied across
		// by hand after mapToObj and replace whatever it set for those fields.
		if (LaunchConfig.containsKey("rvprof_path"))
			proLaunch.setRVProfExecutable(LaunchConfig.get("rvprof_path"));
				
		if (LaunchConfig.containsKey("rvprof_timeout"))
			proLaunch.setRVProfExecutableTimeOut(LaunchConfig.get("rvprof_timeout"));

		if (LaunchConfig.containsKey("ncycm_path"))
			proLaunch.setNucleiModelExecutable(LaunchConfig.get("ncycm_path"));
				
		if (LaunchConfig.containsKey("ncycm_timeout"))
			proLaunch.setNucleiModelExecutableTimeOut(LaunchConfig.get("ncycm_timeout"));

		// The program, project and resource-path values are always derived from the project name
		// and replace anything mapToObj set. For project "demo" these are "Debug/demo.elf", "demo"
		// and "/demo".
		proLaunch.setPROGRAM_NAME("Debug/" + projectName + ".elf");
		proLaunch.setPROJECT_ATTR(projectName);
		proLaunch.setMAPPED_RESOURCE_PATHS("/" + projectName);

		// When reached from createLaunch's "rvprof" case this always holds. It repeats the
		// dispatch check, and with any other type no file is written.
		if (LaunchType.equals("rvprof")) {

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = factory.newDocumentBuilder();
				Document document = db.newDocument();
				// create xml root node
				document.setXmlStandalone(true);
				Element launchConfiguration = document.createElement("launchConfiguration");
				// The root's type attribute names the launch configuration type that will read
				// this file.
				launchConfiguration.setAttribute("type", "org.talvevan.ide.tools.rvprof.launchConfigurationType");
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.RVProfConnectionAddress",
						proLaunch.getRVProfConnectionAddress()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.RVProfExecutable", proLaunch.getRVProfExecutable()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.RVProfExecutableTimeOut",
						proLaunch.getRVProfExecutableTimeOut()));
				launchConfiguration.appendChild(
						getStringAttribute(document, "org.talvevan.ide.tools.rvprof.RVProfLog", proLaunch.getRVProfLog()));
				launchConfiguration.appendChild(getStringAttribute(document, "org.talvevan.ide.tools.rvprof.RVProfOther",
						proLaunch.getRVProfOther()));
				// Port numbers go through getIntAttribute and flags through getBooleanAttribute.
				// Every value passed is still the bean's String, so its text must suit the
				// attribute kind it is written as.
				launchConfiguration.appendChild(getIntAttribute(document, "org.talvevan.ide.tools.rvprof.RVProfPortNumber",
						proLaunch.getRVProfPortNumber()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.RVProfTclPortNumber", proLaunch.getRVProfTclPortNumber()));
				launchConfiguration.appendChild(getIntAttribute(document,
						"org.talvevan.ide.tools.rvprof.RVProfTelnetPortNumber", proLaunch.getRVProfTelnetPortNumber()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.nucleiModelConnectionAddress",
						proLaunch.getNucleiModelConnectionAddress()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.nucleiModelExecutable", proLaunch.getNucleiModelExecutable()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.nucleiModelExecutableTimeOut",
						proLaunch.getNucleiModelExecutableTimeOut()));
				launchConfiguration.appendChild(getIntAttribute(document,
						"org.talvevan.ide.tools.rvprof.nucleiModelGdbPortNumber", proLaunch.getNucleiModelGdbPortNumber()));
				launchConfiguration.appendChild(
						getStringAttribute(document, "org.talvevan.ide.tools.rvprof.nucleiModelLog", proLaunch.getNucleiModelLog()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.nucleiModelOther", proLaunch.getNucleiModelOther()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.nucleiModelTclPortNumber", proLaunch.getNucleiModelTclPortNumber()));
				launchConfiguration.appendChild(getIntAttribute(document,
						"org.talvevan.ide.tools.rvprof.nucleiModelTelnetPortNumber", proLaunch.getNucleiModelTelnetPortNumber()));
				launchConfiguration.appendChild(
						getBooleanAttribute(document, "org.talvevan.ide.tools.rvprof.doContinue", proLaunch.getDoContinue()));
				launchConfiguration.appendChild(getBooleanAttribute(document, "org.talvevan.ide.tools.rvprof.doDebugInRam",
						proLaunch.getDoDebugInRam()));
				launchConfiguration.appendChild(getBooleanAttribute(document, "org.talvevan.ide.tools.rvprof.doFirstReset",
						proLaunch.getDoFirstReset()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.talvevan.ide.tools.rvprof.doRVProfAllocateConsole", proLaunch.getDoRVProfAllocateConsole()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.talvevan.ide.tools.rvprof.doRVProfAllocateTelnetConsole", proLaunch.getDoRVProfAllocateTelnetConsole()));
				launchConfiguration.appendChild(getBooleanAttribute(document, "org.talvevan.ide.tools.rvprof.doSecondReset",
						proLaunch.getDoSecondReset()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.talvevan.ide.tools.rvprof.doStartNucleiModel", proLaunch.getDoStartNucleiModel()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.talvevan.ide.tools.rvprof.doStartRVProf", proLaunch.getDoStartRVProf()));
				launchConfiguration.appendChild(
						getBooleanAttribute(document, "org.talvevan.ide.tools.rvprof.donucleiModelAllocateConsole",
								proLaunch.getDonucleiModelAllocateConsole()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.talvevan.ide.tools.rvprof.donucleiModelAllocateTelnetConsole",
						proLaunch.getDonucleiModelAllocateTelnetConsole()));
				launchConfiguration.appendChild(getBooleanAttribute(document, "org.talvevan.ide.tools.rvprof.enableSemihosting",
						proLaunch.getEnableSemihosting()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.firstResetType", proLaunch.getFirstResetType()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.otherInitCommands", proLaunch.getOtherInitCommands()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.otherRunCommands", proLaunch.getOtherRunCommands()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.rvprof.secondResetType", proLaunch.getSecondResetType()));
				// From here on, the CDT and GDB JTAG attributes are fixed values rather than bean
				// values. These include an empty SVD and image path, address "localhost", device
				// "GNU MCU OpenOCD" and port "5000".
				launchConfiguration.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.svdPath", ""));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.imageFileName", ""));
				launchConfiguration
						.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.imageOffset", ""));
				launchConfiguration.appendChild(
						getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost"));
				launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.jtagDevice",
						"GNU MCU OpenOCD"));
				launchConfiguration
						.appendChild(getIntAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.portNumber", "5000"));
				launchConfiguration.appendChild(
						getBooleanAttribute(document, "org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND", "false"));
				launchConfiguration.appendChild(
						getIntAttribute(document, "org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR", "2"));
				launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.COREFILE_PATH", ""));
				launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROGRAM_NAME",
						proLaunch.getPROGRAM_NAME()));
				launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROJECT_ATTR",
						proLaunch.getPROJECT_ATTR()));
				launchConfiguration.appendChild(
						getBooleanAttribute(document, "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR", "true"));
				launchConfiguration.appendChild(
						getStringAttribute(document, "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", ""));
				// List attributes take an array. Here the array holds a single entry, the
				// "/<project>" path set above.
				launchConfiguration.appendChild(
						getListAttribute(document, "org.eclipse.debug.core.MAPPED_RESOURCE_PATHS",
								new String[] { proLaunch.getMAPPED_RESOURCE_PATHS() }));
				launchConfiguration.appendChild(getListAttribute(document, "org.eclipse.debug.core.MAPPED_RESOURCE_TYPES",
						new String[] { "4" }));

				// The root is attached only after all of its children are added, leaving the
				// document with exactly one element at top level.
				document.appendChild(launchConfiguration);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				Source xmlSource = new DOMSource(document);
				Result outputTarget = new StreamResult(outputStream);
				TransformerFactory tff = TransformerFactory.newInstance();

				Transformer tf = tff.newTransformer();
				// Indentation only affects layout, which keeps the generated file readable when
				// opened by hand.
				tf.setOutputProperty(OutputKeys.INDENT, "yes");
				tf.transform(xmlSource, outputTarget);
				// The serialized bytes are wrapped as an InputStream because IFile.create reads
				// its contents from a stream.
				InputStream input = new ByteArrayInputStream(outputStream.toByteArray());

				// new File("/", name).getPath() prefixes the name with the root, for example
				// "/demo_debug_rvprof.launch". getFile resolves this against the project, placing
				// the file at its top level.
				File concat = new File("/", luanchname);
				IFile iFile = projectHandle.getFile(concat.getPath());
				// An existing launch file is never overwritten, so rerunning keeps earlier edits.
				// The refresh after creation makes the workspace see the new file.
				if (!iFile.exists()) {
					iFile.create(input, true, null);
					iFile.refreshLocal(IResource.DEPTH_ONE, null);
				}

			} catch (Exception e) {
				// Any failure while building or writing the XML is logged and swallowed. The
				// method then returns normally, and createLaunch goes on to the next
				// configuration.
				Logging.logError("Exception occurred", e, "");
			}
		}
	}

	/**
	 * Writes a model launch file for one merged configuration. Unlike the rvprof builder, it reads
	 * the CDT attributes from the bean rather than fixing them, and it adds a trace file path.
	 */
	private static void createModelLaunch(IProject projectHandle, Map<String, String> LaunchConfig) throws Exception {

		// As in the rvprof builder, blank and null values are removed in place so that they count
		// as absent for mapToObj and the checks below.
		LaunchConfig.entrySet().removeIf(entry -> ("".equals(entry.getValue())));
		LaunchConfig.entrySet().removeIf(entry -> (entry.getValue() == null));

		ProjectLaunchModel proLaunch = mapToObj(LaunchConfig, ProjectLaunchModel.class);

		String luanchNameType = "debug";
		if (LaunchConfig.containsKey("launch"))
			luanchNameType = LaunchConfig.get("launch");

		String LaunchType = null;
		if (LaunchConfig.containsKey("type"))
			LaunchType = LaunchConfig.get("type");
		/*
		 * Build Launch name
		 */

		String projectName = projectHandle.getProject().getName();
		// For example, project "demo" with type "model" and no "launch" key gives
		// "demo_debug_model.launch".
		String luanchname = projectName + "_" + luanchNameType + "_" + LaunchType + ".launch";


		// The ncycm keys are copied onto the bean's nuclei model executable and timeout
		// properties, replacing whatever mapToObj set for them.
		if (LaunchConfig.containsKey("ncycm_path"))
			proLaunch.setNucleiModelExecutable(LaunchConfig.get("ncycm_path"));
				
		if (LaunchConfig.containsKey("ncycm_timeout"))
			proLaunch.setNucleiModelExecutableTimeOut(LaunchConfig.get("ncycm_timeout"));

		proLaunch.setPROGRAM_NAME("Debug/" + projectName + ".elf");
		proLaunch.setPROJECT_ATTR(projectName);
		proLaunch.setMAPPED_RESOURCE_PATHS("/" + projectName);
		// The trace path always sits beside the program image: for project "demo",
		// "Debug/demo.rvtrace" next to "Debug/demo.elf".
		proLaunch.setNucleiModelTracePath("Debug/" + projectName + ".rvtrace");

		// This always holds when called from createLaunch's "model" case; with any other type
		// nothing is written.
		if (LaunchType.equals("model")) {

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = factory.newDocumentBuilder();
				Document document = db.newDocument();
				// create xml root node
				document.setXmlStandalone(true);
				Element launchConfiguration = document.createElement("launchConfiguration");
				launchConfiguration.setAttribute("type", "org.talvevan.ide.tools.model.launchConfigurationType");
				// These CDT values come from the bean, so each one is either a value from the
				// configuration map or whatever the bean holds by default.
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", proLaunch.getJtagDevice()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND", proLaunch.getUPDATE_THREADLIST_ON_SUSPEND()));
				launchConfiguration.appendChild(getIntAttribute(document,
						"org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR", proLaunch.getATTR_BUILD_BEFORE_LAUNCH_ATTR()));
				launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.COREFILE_PATH",
						proLaunch.getCOREFILE_PATH()));
				launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROGRAM_NAME",
						proLaunch.getPROGRAM_NAME()));
				launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROJECT_ATTR",
						proLaunch.getPROJECT_ATTR()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR", proLaunch.getPROJECT_BUILD_CONFIG_AUTO_ATTR()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", proLaunch.getPROJECT_BUILD_CONFIG_ID_ATTR()));
				launchConfiguration.appendChild(
						getListAttribute(document, "org.eclipse.debug.core.MAPPED_RESOURCE_PATHS",
								new String[] { proLaunch.getMAPPED_RESOURCE_PATHS() }));
				// Unlike the rvprof file, the resource type list also comes from the bean, as a
				// single-entry array.
				launchConfiguration.appendChild(
						getListAttribute(document, "org.eclipse.debug.core.MAPPED_RESOURCE_TYPES",
								new String[] { proLaunch.getMAPPED_RESOURCE_TYPES() }));

				// The model-specific settings use the "org.talvevan.ide.tools.model." key
				// prefix, which matches the root's type attribute.
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.talvevan.ide.tools.model.doStartNucleiModel", proLaunch.getDoStartNucleiModel()));
				launchConfiguration.appendChild(
						getBooleanAttribute(document, "org.talvevan.ide.tools.model.donucleiModelAllocateConsole",
								proLaunch.getDonucleiModelAllocateConsole()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.talvevan.ide.tools.model.donucleiModelAllocateTelnetConsole", proLaunch.getDonucleiModelAllocateTelnetConsole()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.talvevan.ide.tools.model.donucleiModelAllowTrace", proLaunch.getDonucleiModelAllowTrace()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.model.nucleiModelConnectionAddress", proLaunch.getNucleiModelConnectionAddress()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.model.nucleiModelExecutable", proLaunch.getNucleiModelExecutable()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.model.nucleiModelExecutableTimeOut", proLaunch.getNucleiModelExecutableTimeOut()));
				launchConfiguration.appendChild(
						getStringAttribute(document, "org.talvevan.ide.tools.model.nucleiModelLog", proLaunch.getNucleiModelLog()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.model.nucleiModelOther", proLaunch.getNucleiModelOther()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.talvevan.ide.tools.model.nucleiModelTracePath", proLaunch.getNucleiModelTracePath()));
				// The root element is attached to the document only after all of its attribute
				// children are in place.
				document.appendChild(launchConfiguration);

				// The document is serialized into memory first, so the file is created in one call
				// with complete contents.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				Source xmlSource = new DOMSource(document);
				Result outputTarget = new StreamResult(outputStream);
				TransformerFactory tff = TransformerFactory.newInstance();

				Transformer tf = tff.newTransformer();
				tf.setOutputProperty(OutputKeys.INDENT, "yes");
				tf.transform(xmlSource, outputTarget);
				InputStream input = new ByteArrayInputStream(outputStream.toByteArray());

				// The same root-relative naming as the rvprof builder places the file at the
				// project's top level.
				File concat = new File("/", luanchname);
				IFile iFile = projectHandle.getFile(concat.getPath());
				// A file that already exists is left untouched, and the new contents are then
				// discarded.
				if (!iFile.exists()) {
					iFile.create(input, true, null);
					iFile.refreshLocal(IResource.DEPTH_ONE, null);
				}

			} catch (Exception e) {
				// Errors are logged rather than rethrown, so one failing configuration does not
				// stop the others in createLaunch.
				Logging.logError("Exception occurred", e, "");
			}
		}
	}
}
