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
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/*
	 * Builds an Eclipse launch configuration XML file for a project and writes it at the project root.
	 * The work is done by one static method, which runs in three stages. First it cleans the incoming
	 * key/value map and loads it into a ProjectLaunchNucleiModel. Next it fills gaps in that model
	 * from the project's active build configuration, its managed project type and fixed gdb defaults.
	 * Last it serializes every model field as a typed attribute under a launchConfiguration root and
	 * replaces any earlier file with the same name. Input map entries usually override computed
	 * defaults, but several fields are set from the project name no matter what the map holds.
	 */
	/**
	 * The map is changed in place: empty and null entries are removed. Nothing is written unless
	 * both nuclei_core and download_mode end up set. Exceptions thrown before the XML stage
	 * (workspace lookups, substring, build info) reach the caller, while exceptions during XML
	 * building or file writing are only logged.
	 */
	private static void createNucleiModelLaunch(IProject projectHandle, Map<String, String> LaunchConfig)
			throws Exception {

		// Removes entries whose value is the empty string, so a later containsKey check counts
		// only keys that carry real text.
		LaunchConfig.entrySet().removeIf(entry -> "".equals(entry.getValue()));
		// Null values need a separate pass, because "".equals(null) is false and the pass above
		// keeps them. After both passes, every get behind a containsKey check returns a non-empty
		// string.
		LaunchConfig.entrySet().removeIf(entry -> entry.getValue() == null);

		String LaunchArch = "";
		String LaunchExecutable = "";
		// Becomes the middle part of the file name when the map has no launch key.
		String luanchNameType = "debug";

		String Pname = "org.talvevan";
		String otherExtensions = "";

		if (LaunchConfig.containsKey("launch")) {
			luanchNameType = LaunchConfig.get("launch");
		}

		String LaunchType = null;
		if (LaunchConfig.containsKey("type")) {
			LaunchType = LaunchConfig.get("type");
		}

		String projectName = projectHandle.getProject().getName();
		// Gives a name of the form project_launch_type.launch; for example project blink, launch
		// debug and type openocd give blink_debug_openocd.launch.
		String luanchname = projectName + "_" + luanchNameType + "_" + LaunchType + ".launch";

		// The model built from the cleaned map supplies every attribute written below; the later
		// steps only override or fill in selected fields.
		ProjectLaunchNucleiModel proLaunch = mapToObj(LaunchConfig, ProjectLaunchNucleiModel.class);

		// An explicit nuclei_archext always replaces whatever the model got from the map, and it
		// also takes priority over the build configuration's extensions below, which are used only
		// when this field is still empty.
		if (LaunchConfig.containsKey("nuclei_archext")) {
			proLaunch.setOtherExtensions(LaunchConfig.get("nuclei_archext"));
		}

		if (LaunchConfig.containsKey("riscv_arch")) {
			// Keeps the first four characters, so rv32imac gives rv32. The value must be at least
			// four characters long, or substring throws and the exception reaches the caller.
			LaunchArch = LaunchConfig.get("riscv_arch").substring(0, 4);
		}

		// The ISA extension option is read from the project's active build configuration, not from
		// the map.
		String ConfigurationActive = GetConfiguration.getConfigurationActive(projectName).getName().toString();
		otherExtensions = new GetStringOptionByID(projectName, ConfigurationActive).getOptionTargetIsaExtensions();
		if (otherExtensions != null) {
			// The build configuration value is used only when no extensions came from the map or
			// nuclei_archext. It is trimmed before it is stored.
			if (proLaunch.getOtherExtensions().length() == 0) {
				proLaunch.setOtherExtensions(otherExtensions.trim());
			}
		}
		
		// Get vector_length from otherExtensions
		String vector_length = extractVectorLength(proLaunch.getOtherExtensions());

		// The gdb client commands are built from up to three parts (pre, main, post) joined by
		// single spaces. A missing part adds nothing.
		String gdbClientOtherCommands = "";
		String gdbExtraprecmds = null;
		String gdbExtracmds = null;

		final IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(projectHandle);
		final IProjectType projectType = buildInfo.getManagedProject().getProjectType();

		// The set arch line is added only for managed project types whose id contains riscv, and
		// only when riscv_arch was supplied. Otherwise the default holds just the memory and
		// timeout settings. Inside this default the lines are joined with the platform line
		// separator.
		if (projectType.getId().contains("riscv") && LaunchArch.length() > 0) {
			gdbExtracmds = "set mem inaccessible-by-default off" + System.getProperty("line.separator")
					+ "set remotetimeout 250" + System.getProperty("line.separator") + "set arch riscv:" + LaunchArch;
		} else {
			gdbExtracmds = "set mem inaccessible-by-default off" + System.getProperty("line.separator")
					+ "set remotetimeout 250";
		}

		String gdbExtrapostcmds = null;

		if (LaunchConfig.containsKey("gdb_extraprecmds")) {
			gdbExtraprecmds = LaunchConfig.get("gdb_extraprecmds");
		}

		if (LaunchConfig.containsKey("gdb_extracmds")) {
			// A gdb_extracmds entry replaces the whole default built above, including the set arch
			// line. It is not appended to it.
			gdbExtracmds = LaunchConfig.get("gdb_extracmds");
		}

		if (LaunchConfig.containsKey("gdb_extrapostcmds")) {
			gdbExtrapostcmds = LaunchConfig.get("gdb_extrapostcmds");
		}

		// When there is no pre part the text starts empty, so the join below gives a leading
		// space, which the later trim removes.
		if (gdbExtraprecmds != null) {
			gdbClientOtherCommands = gdbExtraprecmds;
		}

		if (gdbExtracmds != null) {
			gdbClientOtherCommands = gdbClientOtherCommands + " " + gdbExtracmds;
		}

		if (gdbExtrapostcmds != null) {
			gdbClientOtherCommands = gdbClientOtherCommands + " " + gdbExtrapostcmds;
		}

		// Built the same way as the gdb client commands. Here the main part defaults to an empty
		// string rather than null, so a space is always added; for example pre absent, main -a and
		// post -b give " -a -b", and the trim turns that into "-a -b".
		String gdbServerOther = "";
		String toolExtrapreopts = null;
		String toolExtraopts = "";
		String toolExtrapostopts = null;

		if (LaunchConfig.containsKey("tool_extrapreopts")) {
			toolExtrapreopts = LaunchConfig.get("tool_extrapreopts");
		}

		if (LaunchConfig.containsKey("tool_extraopts")) {
			toolExtraopts = LaunchConfig.get("tool_extraopts");
		}

		if (LaunchConfig.containsKey("tool_extrapostopts")) {
			toolExtrapostopts = LaunchConfig.get("tool_extrapostopts");
		}

		if (toolExtrapreopts != null) {
			gdbServerOther = toolExtrapreopts;
		}

		if (toolExtraopts != null) {
			gdbServerOther = gdbServerOther + " " + toolExtraopts;
		}

		if (toolExtrapostopts != null) {
			gdbServerOther = gdbServerOther + " " + toolExtrapostopts;
		}

		// The computed commands are used only when the model has none of its own, so a value that
		// came through the map wins over the pieces assembled above.
		if (proLaunch.getGdbClientOtherCommands().length() == 0) {
			proLaunch.setGdbClientOtherCommands(gdbClientOtherCommands.trim());
		}

		if (proLaunch.getGdbServerOther().length() == 0) {
			proLaunch.setGdbServerOther(gdbServerOther.trim());
		}

		// LaunchExecutable is never reassigned after it is set to "", so this only places an empty
		// executable into a model that had none.
		if (proLaunch.getGdbServerExecutable().length() == 0) {
			proLaunch.setGdbServerExecutable(LaunchExecutable);
		}

		// Unlike the fill-if-empty fields above, the entries from here on overwrite the model
		// field whenever their key is present.
		if (LaunchConfig.containsKey("svdpath")){
			proLaunch.setSvdPath(LaunchConfig.get("svdpath"));
		}

		if (LaunchConfig.containsKey("smp")) {
			proLaunch.setGdbServerSMPCount(LaunchConfig.get("smp"));
		}

		if (LaunchConfig.containsKey("nuclei_core")) {
			proLaunch.setGdbCoreName(LaunchConfig.get("nuclei_core"));
		}

		if (LaunchConfig.containsKey("download_mode")) {
			proLaunch.setGdbDownloadName(LaunchConfig.get("download_mode"));
		}
		if (LaunchConfig.containsKey("DEBUG_NAME")) {
			proLaunch.setDEBUG_NAME(LaunchConfig.get("DEBUG_NAME"));
		}

		// These four fields always come from the project name and ignore any map value, e.g.
		// project blink gives Debug/blink.elf, /blink and Debug/blink.rvtrace.
		proLaunch.setPROGRAM_NAME("Debug/" + projectName + ".elf");
		proLaunch.setPROJECT_ATTR(projectName);
		proLaunch.setMAPPED_RESOURCE_PATHS("/" + projectName);
		proLaunch.setNucleiModelTracePath("Debug/" + projectName + ".rvtrace");

		// If either the core name or the download name is missing, the method returns without
		// writing or logging anything, and any launch file already on disk is left unchanged.
		if ((proLaunch.getGdbCoreName() != null) && (proLaunch.getGdbDownloadName() != null)) {
			try {

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = factory.newDocumentBuilder();
				Document document = db.newDocument();
				// The standalone flag is set on the document so the serializer writes
				// standalone="yes" in the XML declaration.
				document.setXmlStandalone(true);
				Element launchConfiguration = document.createElement("launchConfiguration");
				launchConfiguration.setAttribute("type",
						"org.talvevan.debug.gdbjtag.model.riscv.launchConfigurationType");

				// Each model field becomes one child element of the root, added through the
				// attribute helpers that pick the boolean, string, int or list form. The child
				// order is the order of these calls, so adding a field means adding a call with
				// its key.
				launchConfiguration.appendChild(getBooleanAttribute(document,
						Pname + ".debug.gdbjtag.model.disableGraphics", proLaunch.getDisableGraphics()));
				launchConfiguration.appendChild(getBooleanAttribute(document, Pname + ".debug.gdbjtag.model.doContinue",
						proLaunch.getDoContinue()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						Pname + ".debug.gdbjtag.model.doDebugInRam", proLaunch.getDoDebugInRam()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						Pname + ".debug.gdbjtag.model.doFirstReset", proLaunch.getDoFirstReset()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						Pname + ".debug.gdbjtag.model.doGdbServerAllocateConsole", proLaunch.getDoGdbServerAllocateConsole()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						Pname + ".debug.gdbjtag.model.doSecondReset", proLaunch.getDoSecondReset()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						Pname + ".debug.gdbjtag.model.doStartGdbServer", proLaunch.getDoStartGdbServer()));
				launchConfiguration.appendChild(getStringAttribute(document,
						Pname + ".debug.gdbjtag.model.other.extensions", proLaunch.getOtherExtensions()));
				// The vector length comes from extractVectorLength applied to the final other
				// extensions value, after the map, nuclei_archext and the build configuration have
				// all been considered.
				launchConfiguration.appendChild(getStringAttribute(document,
						Pname + ".debug.gdbjtag.model.extension.vector.length", vector_length));
				launchConfiguration.appendChild(getStringAttribute(document,
						Pname + ".debug.gdbjtag.model.gdbClientOtherCommands", proLaunch.getGdbClientOtherCommands()));
				launchConfiguration.appendChild(getStringAttribute(document,
						Pname + ".debug.gdbjtag.model.gdbClientOtherOptions", proLaunch.getGdbClientOtherOptions()));
				launchConfiguration.appendChild(getStringAttribute(document,
						Pname + ".debug.gdbjtag.model.gdbServerSMPCount", proLaunch.getGdbServerSMPCount()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						Pname + ".debug.gdbjtag.model.doGdbServerPreferXpacksBin",
						proLaunch.getDoGdbServerPreferXpacksBin()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						Pname + ".debug.gdbjtag.model.donucleiModelAllowTrace", proLaunch.getDonucleiModelAllowTrace()));
				launchConfiguration.appendChild(getIntAttribute(document,
						Pname + ".debug.gdbjtag.model.gdbServerDelaySeconds", proLaunch.getGdbServerDelaySeconds()));
				launchConfiguration.appendChild(getStringAttribute(document,
						Pname + ".debug.gdbjtag.model.nucleiModelExecutableTimeOut",
						proLaunch.getNucleiModelExecutableTimeOut()));
				launchConfiguration.appendChild(getStringAttribute(document,
						Pname + ".debug.gdbjtag.model.nucleiModelTracePath", proLaunch.getNucleiModelTracePath()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						Pname + ".debug.gdbjtag.model.useNucleiProperty", proLaunch.getUseNucleiProperty()));
				launchConfiguration.appendChild(getStringAttribute(document, Pname + ".debug.gdbjtag.model.gdbCoreName",
						proLaunch.getGdbCoreName()));
				launchConfiguration.appendChild(getStringAttribute(document,
						Pname + ".debug.gdbjtag.model.gdbDownloadName", proLaunch.getGdbDownloadName()));
				launchConfiguration.appendChild(getStringAttribute(document,
						Pname + ".debug.gdbjtag.model.gdbServerExecutable", proLaunch.getGdbServerExecutable()));
				launchConfiguration.appendChild(getIntAttribute(document,
						Pname + ".debug.gdbjtag.model.gdbServerGdbPortNumber", proLaunch.getGdbServerGdbPortNumber()));
				launchConfiguration.appendChild(getStringAttribute(document,
						Pname + ".debug.gdbjtag.model.gdbServerOther", proLaunch.getGdbServerOther()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						Pname + ".debug.gdbjtag.model.isGdbServerVerbose", proLaunch.getIsGdbServerVerbose()));
				launchConfiguration.appendChild(getStringAttribute(document,
						Pname + ".debug.gdbjtag.model.otherInitCommands", proLaunch.getOtherInitCommands()));
				launchConfiguration.appendChild(getStringAttribute(document,
						Pname + ".debug.gdbjtag.model.otherRunCommands", proLaunch.getOtherRunCommands()));
				// This key has its own prefix and does not use Pname, unlike the other model keys
				// around it.
				launchConfiguration.appendChild(getStringAttribute(document, "ilg.gnumcueclipse.debug.gdbjtag.svdPath",
						proLaunch.getSvdPath()));

				// The keys from here down use the CDT gdbjtag, DSF and launch namespaces instead
				// of the Pname prefix.
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.imageFileName", proLaunch.getImageFileName()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.imageOffset", proLaunch.getImageOffset()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.ipAddress", proLaunch.getIpAddress()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", proLaunch.getJtagDevice()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.loadImage", proLaunch.getLoadImage()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.loadSymbols", proLaunch.getLoadSymbols()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.pcRegister", proLaunch.getPcRegister()));
				launchConfiguration.appendChild(getIntAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.portNumber", proLaunch.getPortNumber()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.setPcRegister", proLaunch.getSetPcRegister()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.setResume", proLaunch.getSetResume()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.setStopAt", proLaunch.getSetStopAt()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.stopAt", proLaunch.getStopAt()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", proLaunch.getSymbolsFileName()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset", proLaunch.getSymbolsOffset()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.useFileForImage", proLaunch.getUseFileForImage()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols", proLaunch.getUseFileForSymbols()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage", proLaunch.getUseProjBinaryForImage()));
				launchConfiguration.appendChild(
						getBooleanAttribute(document, "org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols",
								proLaunch.getUseProjBinaryForSymbols()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", proLaunch.getUseRemoteTarget()));
				launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.dsf.gdb.DEBUG_NAME",
						proLaunch.getDEBUG_NAME()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND",
						proLaunch.getUPDATE_THREADLIST_ON_SUSPEND()));
				launchConfiguration.appendChild(getIntAttribute(document,
						"org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR",
						proLaunch.getATTR_BUILD_BEFORE_LAUNCH_ATTR()));
				launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.COREFILE_PATH",
						proLaunch.getCOREFILE_PATH()));
				launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROGRAM_NAME",
						proLaunch.getPROGRAM_NAME()));
				launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.cdt.launch.PROJECT_ATTR",
						proLaunch.getPROJECT_ATTR()));
				launchConfiguration.appendChild(getBooleanAttribute(document,
						"org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR",
						proLaunch.getPROJECT_BUILD_CONFIG_AUTO_ATTR()));
				launchConfiguration.appendChild(getStringAttribute(document,
						"org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR",
						proLaunch.getPROJECT_BUILD_CONFIG_ID_ATTR()));
				launchConfiguration.appendChild(getStringAttribute(document, "org.eclipse.dsf.launch.MEMORY_BLOCKS",
						proLaunch.getMEMORY_BLOCKS()));
				// The process factory id is a fixed value and does not come from the model.
				launchConfiguration.appendChild(getStringAttribute(document, "process_factory_id",
						"org.eclipse.cdt.dsf.gdb.GdbProcessFactory"));
				// The list attributes get arrays with one entry each: the project path set above,
				// and a fixed type value.
				launchConfiguration.appendChild(getListAttribute(document,
						"org.eclipse.debug.core.MAPPED_RESOURCE_PATHS",
						new String[] { proLaunch.getMAPPED_RESOURCE_PATHS() }));
				launchConfiguration.appendChild(
						getListAttribute(document, "org.eclipse.debug.core.MAPPED_RESOURCE_TYPES", new String[] { "4" }));

				// The root is attached to the document only after all its children have been
				// added, which gives a document with a single root element.
				document.appendChild(launchConfiguration);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				Source xmlSource = new DOMSource(document);
				Result outputTarget = new StreamResult(outputStream);
				TransformerFactory tff = TransformerFactory.newInstance();
				Transformer tf = tff.newTransformer();
				// Indentation is turned on so the written file has one element per line.
				tf.setOutputProperty(OutputKeys.INDENT, "yes");
				tf.transform(xmlSource, outputTarget);
				// The transformed bytes are held in memory and then wrapped as an InputStream,
				// because IFile.create needs a stream to read from.
				InputStream input = new ByteArrayInputStream(outputStream.toByteArray());

				// On a platform whose path separator is a slash, this gives
				// /blink_debug_openocd.launch, and getFile resolves it relative to the project, so
				// the file sits at the project root.
				File concat = new File("/", luanchname);
				IFile iFile = projectHandle.getFile(concat.getPath());
				// An existing file of the same name is deleted first, because create fails when
				// the resource already exists. The false argument means the delete does not force
				// past a file that is out of sync with the workspace.
				if (iFile.exists()) {
					iFile.delete(false, null);
				}
				iFile.create(input, true, null);
				// A depth of 1 refreshes the file and its direct children, so the workspace sees
				// the new file right away.
				iFile.refreshLocal(1, null);

			} catch (Exception e) {
				// Any failure in building, transforming, deleting or creating is logged and
				// swallowed. The caller gets no sign of it, and after a failed delete or create
				// the old file may or may not remain.
				Logging.logError("Exception occurred", e, "");
			}
		}
	}

	/*
	 * Builds and writes a QEMU debug launch file into a project's root from a flat map of string
	 * settings. The map is first stripped of empty and null values, then bound to a ProjectLaunchQEMU
	 * object. Values derived from the project (architecture, ISA extensions, QEMU binary, GDB and QEMU
	 * option strings) fill only the fields the map left empty. The populated object is turned into a
	 * DOM tree of attribute elements, serialized as indented XML and stored as
	 * <project>_<launch>_<type>.launch, replacing any earlier file. Nothing is written unless both a
	 * core name and a download mode are known.
	 */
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
		    	launchConfiguration.appendChild(getBooleanAttribute(document,Pname +".debug.gdbjtag.qemu.doContinue",proLaunch.getDoContinue()));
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

	/*
	 * Generates a debug launch configuration for running a project under QEMU for an Arm target, and
	 * stores it in the project as an XML file. The method filters the caller's settings map and copies
	 * it into a ProjectLaunchQEMUArm bean. It then overrides the fields that come from the project and
	 * emits each bean value as a typed attribute element of a launchConfiguration DOM. Finally it
	 * serializes the DOM to indented XML in memory and creates the file only when it is not already
	 * there. The bean must be fully populated before the DOM is built, because each getter is read
	 * once, when its element is appended.
	 */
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

	/*
	 * Writes an Eclipse launch configuration file for debugging a project's aarch64 program under QEMU
	 * through a GDB server. It takes a map of string settings and drops entries whose value is empty.
	 * It fills a ProjectLaunchQEMUAarch64 object from the map and from the project's name, and turns
	 * that object into an XML document with one attribute element per setting. The document is written
	 * out with indentation into an in-memory buffer. That buffer becomes a .launch file at the top of
	 * the project, but only if no file of that name exists yet. All settings must be on the object
	 * before the DOM is built, because the DOM reads them only through the object's getters.
	 */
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

	/*
	 * Turns a map of debug settings into an Eclipse launch configuration file for an OpenOCD GDB
	 * session inside a managed-build project. The single method first strips empty and null entries
	 * from the map, then derives the launch file name, the GDB server executable, the server's extra
	 * options and the GDB client commands, where each explicit map key overrides a built-in default.
	 * These values, plus project-derived paths, are set on a ProjectLaunchOpenOCD object. Only when
	 * the map's type is "openocd" is that object serialized to XML and created as a file at the
	 * project root.
	 */
	/*
	 * Builds an OpenOCD launch configuration from a map of settings, filling in
	 * defaults for the GDB client and server, and writes it as an XML .launch
	 * file into the project.
	 */
	private static void createOpenOCDLaunch(IProject projectHandle, Map<String,String> LaunchConfig) throws Exception {

		// The map must be mutable because entries are removed in place, so the caller's map also
		// loses them. After these two passes every containsKey check below means the key has a
		// real, non-empty value.
		LaunchConfig.entrySet().removeIf(entry -> "".equals(entry.getValue()));
		LaunchConfig.entrySet().removeIf(entry -> (entry.getValue() == null) );
		
		// Empty defaults let the option and command strings be built by plain concatenation even
		// when no parts are present.
		String LaunchgdbServerOther ="";
		String LaunchArch ="";
		String LaunchExecutable ="";
		String luanchNameType="debug";
		if (LaunchConfig.containsKey("launch"))
			luanchNameType = LaunchConfig.get("launch");
		
		String LaunchType =null;
		if (LaunchConfig.containsKey("type"))
			LaunchType = LaunchConfig.get("type");
		
		
		// IProject.toString gives the type prefix plus the full path, so "P/demo" becomes "demo";
		// that name feeds the file name, program path and mapped resource path.
		String  projectName =  projectHandle.toString().replace("P/", "");
		// For example, project "demo" with no "launch" key and type "openocd" gives
		// "demo_debug_openocd.launch".
		String luanchname=projectName+"_"+luanchNameType+"_"+LaunchType+".launch";
		
		// proLaunch is filled from the cleaned map first; the setters further down then override
		// or complete what it holds.
		ProjectLaunchOpenOCD proLaunch   = mapToObj(  LaunchConfig, ProjectLaunchOpenOCD.class);
		
		//Target
		if (LaunchConfig.containsKey("arch"))
			LaunchArch = LaunchConfig.get("arch").substring(0, 4);
		
		// The "${...}" variables are written literally into the launch file; an "executable" of
		// "openocd" becomes "${openocd_path}/openocd".
		if (LaunchConfig.containsKey("executable"))
			LaunchExecutable = "${openocd_path}/"+LaunchConfig.get("executable");
		else
			 LaunchExecutable = "${openocd_path}/${openocd_executable}";
		
		if (LaunchConfig.containsKey("openocd_path"))
			LaunchExecutable = LaunchConfig.get("openocd_path");

				
		// These three parts make up the GDB server's extra command line, in pre, main, post order.
		String toolExtrapreopts = null,
				toolExtraopts = null,
				   toolExtrapostopts = null;
		
		// "config_cfg" only supplies the main options; if "tool_extraopts" is also present it
		// replaces this value.
		if (LaunchConfig.containsKey("config_cfg"))
			toolExtraopts = LaunchConfig.get("config_cfg");
		
		if (LaunchConfig.containsKey("tool_extrapreopts"))
			toolExtrapreopts = LaunchConfig.get("tool_extrapreopts");
		
		if (LaunchConfig.containsKey("tool_extraopts"))
			toolExtraopts = LaunchConfig.get("tool_extraopts");
			
		
		if (LaunchConfig.containsKey("tool_extrapostopts"))
			toolExtrapostopts = LaunchConfig.get("tool_extrapostopts");
			
	
		
		
		// Parts are joined with single spaces. Pre "-c a" and main "-f b.cfg" give "-c a -f
		// b.cfg". A missing pre part leaves a leading space, which is trimmed when the result is
		// stored.
		if (toolExtrapreopts!=null)
			LaunchgdbServerOther = toolExtrapreopts;
		
		if (toolExtraopts!=null)
			LaunchgdbServerOther=LaunchgdbServerOther+" "+toolExtraopts;
		
		if (toolExtrapostopts!=null)
			LaunchgdbServerOther=LaunchgdbServerOther+" "+toolExtrapostopts;
		
	
		// The client commands are assembled the same way as the server options, from pre, main and
		// post parts.
		String gdbClientOtherCommands="";


		String gdbExtraprecmds = null,
			    gdbExtracmds = null,
				gdbExtrapostcmds = null;
		
		// The project's managed build info supplies the project type, whose id decides whether a
		// RISC-V architecture line is added.
		IManagedBuildInfo info;
		info = ManagedBuildManager.getBuildInfo(projectHandle);
	    IProjectType projectType = info.getManagedProject().getProjectType();
	    

		 // Default GDB commands, with the RISC-V architecture when known
	     if(projectType.getId().contains("riscv") && StringUtils.isNotBlank(LaunchArch) && LaunchArch.length()>0) {
	    	 // Lines are joined with the platform line separator. An "arch" of "rv32imac" was cut
	    	 // to its first four characters, "rv32", so the last line reads "set arch riscv:rv32".
	    	 gdbExtracmds = "set mem inaccessible-by-default off"+System.getProperty("line.separator")+"set remotetimeout 250"+System.getProperty("line.separator")+"set arch riscv:"+LaunchArch;
	     }else {
	    	 
	    	 gdbExtracmds = "set mem inaccessible-by-default off"+System.getProperty("line.separator")+"set remotetimeout 250";
	     }
			
		
		
		
		// A "gdb_extracmds" key replaces the whole default block above, including the architecture
		// line.
		if (LaunchConfig.containsKey("gdb_extraprecmds"))
			gdbExtraprecmds = LaunchConfig.get("gdb_extraprecmds");
		
		if (LaunchConfig.containsKey("gdb_extracmds"))
			gdbExtracmds = LaunchConfig.get("gdb_extracmds");
		
		
		if (LaunchConfig.containsKey("gdb_extrapostcmds"))
			gdbExtrapostcmds = LaunchConfig.get("gdb_extrapostcmds");
		
		
		if (gdbExtraprecmds!=null)
			gdbClientOtherCommands = gdbExtraprecmds;
		
		// The separate parts are joined with a space, while the default block keeps its own line
		// separators inside.
		if (gdbExtracmds!=null)
			gdbClientOtherCommands=gdbClientOtherCommands+" "+gdbExtracmds;
		
		if (gdbExtrapostcmds!=null)
			gdbClientOtherCommands=gdbClientOtherCommands+" "+gdbExtrapostcmds;
		
		
			// A value already held by proLaunch wins. The assembled string is used only when
			// proLaunch's own value is empty, and it is trimmed first.
			if (proLaunch.getGdbClientOtherCommands().length() == 0)
				proLaunch.setGdbClientOtherCommands(gdbClientOtherCommands.trim());

			if (proLaunch.getGdbServerOther().length() == 0)
				proLaunch.setGdbServerOther(LaunchgdbServerOther.trim());
			
		
		
		if (LaunchConfig.containsKey("svdpath"))
			proLaunch.setSvdPath(LaunchConfig.get("svdpath"));
		
		if (LaunchConfig.containsKey("DEBUG_NAME"))
			proLaunch.setDEBUG_NAME(LaunchConfig.get("DEBUG_NAME"));
		
		// These four values are always set from the derived data, overwriting whatever proLaunch
		// held for them.
		proLaunch.setGdbServerExecutable(LaunchExecutable);
		// The program path assumes the image is built in the project's Debug folder, e.g.
		// "Debug/demo.elf".
		proLaunch.setPROGRAM_NAME( "Debug/"+projectName+".elf");
		proLaunch.setPROJECT_ATTR(projectName);
		proLaunch.setMAPPED_RESOURCE_PATHS("/"+projectName);
		
		// Any other type, or no type at all, computes everything above but writes no file.
		if("openocd".equals(LaunchType)) {
			
			try {
					// The XML is built in memory as a DOM tree: one launchConfiguration root with
					// one child per attribute.
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		            DocumentBuilder db = factory.newDocumentBuilder();
		            Document document = db.newDocument();
	
	
		            // Marking the document standalone keeps the serializer from writing
		            // standalone="no" in the XML declaration.
		            document.setXmlStandalone(true);
		            Element launchConfiguration = document.createElement("launchConfiguration");
		            // The root's type attribute names the launch configuration type that the
		            // children's keys belong to.
		            launchConfiguration.setAttribute("type", "ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType");
		            
		            // Each child is made by a helper chosen by the value's kind (boolean, string,
		            // int or list) and keyed by a fully qualified attribute name. Children are
		            // appended in the order of these calls.
		            launchConfiguration.appendChild(getBooleanAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.doContinue",proLaunch.getDoContinue()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.doDebugInRam",proLaunch.getDoDebugInRam()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.doFirstReset",proLaunch.getDoFirstReset()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.doGdbServerAllocateConsole",proLaunch.getDoGdbServerAllocateConsole()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.doGdbServerAllocateTelnetConsole",proLaunch.getDoGdbServerAllocateTelnetConsole()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.doSecondReset",proLaunch.getDoSecondReset()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.doStartGdbCLient",proLaunch.getDoStartGdbCLient()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.doStartGdbServer",proLaunch.getDoStartGdbServer()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.enableSemihosting",proLaunch.getEnableSemihosting()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.firstResetType",proLaunch.getFirstResetType()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbClientOtherCommands",proLaunch.getGdbClientOtherCommands()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbClientOtherOptions",proLaunch.getGdbClientOtherOptions()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbServerConnectionAddress",proLaunch.getGdbServerConnectionAddress()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbServerExecutable",proLaunch.getGdbServerExecutable()));
	            	launchConfiguration.appendChild(getIntAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbServerGdbTimeout",proLaunch.getGdbServerGdbTimeout()));
	            	launchConfiguration.appendChild(getIntAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbServerGdbPortNumber",proLaunch.getGdbServerGdbPortNumber()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbServerLog",proLaunch.getGdbServerLog()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbServerOther",proLaunch.getGdbServerOther()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbServerTclPortNumber",proLaunch.getGdbServerTclPortNumber()));
	            	launchConfiguration.appendChild(getIntAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbServerTelnetPortNumber",proLaunch.getGdbServerTelnetPortNumber()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.otherInitCommands",proLaunch.getOtherInitCommands()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.otherRunCommands",proLaunch.getOtherRunCommands()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"ilg.gnumcueclipse.debug.gdbjtag.openocd.secondResetType",proLaunch.getSecondResetType()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"ilg.gnumcueclipse.debug.gdbjtag.svdPath",proLaunch.getSvdPath()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.debug.gdbjtag.core.imageFileName",proLaunch.getImageFileName()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.debug.gdbjtag.core.imageOffset",proLaunch.getImageOffset()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.debug.gdbjtag.core.ipAddress",proLaunch.getIpAddress()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.debug.gdbjtag.core.jtagDevice",proLaunch.getJtagDevice()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.loadImage",proLaunch.getLoadImage()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.loadSymbols",proLaunch.getLoadSymbols()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.debug.gdbjtag.core.pcRegister",proLaunch.getPcRegister()));
	            	launchConfiguration.appendChild(getIntAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.portNumber",proLaunch.getPortNumber()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.setPcRegister",proLaunch.getSetPcRegister()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.setResume",proLaunch.getSetResume()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.setStopAt",proLaunch.getSetStopAt()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.debug.gdbjtag.core.stopAt",proLaunch.getStopAt()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName",proLaunch.getSymbolsFileName()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset",proLaunch.getSymbolsOffset()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useFileForImage",proLaunch.getUseFileForImage()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols",proLaunch.getUseFileForSymbols()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage",proLaunch.getUseProjBinaryForImage()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols",proLaunch.getUseProjBinaryForSymbols()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget",proLaunch.getUseRemoteTarget()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.dsf.gdb.DEBUG_NAME",proLaunch.getDEBUG_NAME()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND",proLaunch.getUPDATE_THREADLIST_ON_SUSPEND()));
	            	launchConfiguration.appendChild(getIntAttribute(document,"org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR",proLaunch.getATTR_BUILD_BEFORE_LAUNCH_ATTR()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.launch.COREFILE_PATH",proLaunch.getCOREFILE_PATH()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.launch.PROGRAM_NAME",proLaunch.getPROGRAM_NAME()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.launch.PROJECT_ATTR",proLaunch.getPROJECT_ATTR()));
	            	launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR",proLaunch.getPROJECT_BUILD_CONFIG_AUTO_ATTR()));
	            	launchConfiguration.appendChild(getStringAttribute( document,"org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR",proLaunch.getPROJECT_BUILD_CONFIG_ID_ATTR()));
	            	// List attributes take an array; here each list has exactly one entry, the
	            	// project path "/demo".
	            	launchConfiguration.appendChild(getListAttribute(document,"org.eclipse.debug.core.MAPPED_RESOURCE_PATHS",new String[]{proLaunch.getMAPPED_RESOURCE_PATHS()}));
	            	// The type list lines up entry by entry with the path list. 4 is the value of
	            	// IResource.PROJECT, which matches the project path given above.
	            	launchConfiguration.appendChild(getListAttribute(document,"org.eclipse.debug.core.MAPPED_RESOURCE_TYPES",new String[]{"4"}));
	            	
		            // The root must be attached before serializing, or the transform would output
		            // an empty document.
		            document.appendChild(launchConfiguration);
		
		            
		            // The serialized bytes are buffered in memory because IFile.create needs an
		            // InputStream rather than a DOM tree.
		            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		            Source xmlSource = new DOMSource(document);
		            Result outputTarget = new StreamResult(outputStream);
		            TransformerFactory tff = TransformerFactory.newInstance();
		            Transformer tf = tff.newTransformer();
		            // Indentation makes the written launch file readable and easier to diff.
		            tf.setOutputProperty(OutputKeys.INDENT, "yes");
		            tf.transform(xmlSource, outputTarget);
		            
		            
		            InputStream input = new ByteArrayInputStream(outputStream.toByteArray());
					// The path is resolved relative to the project, so the file lands at the
					// project root under the derived name.
					File concat = new File( "/", luanchname );
					IFile iFile = projectHandle.getFile( concat.getPath() );
					
					// An existing launch file with the same name is left untouched; the new
					// content is then discarded.
					if(!iFile.exists()) {
						// Passing true as the force flag lets creation go ahead even when the
						// workspace and file system are out of sync. The refresh afterwards makes
						// the new file visible to the workspace.
						iFile.create( input, true, null );
						iFile.refreshLocal( IResource.DEPTH_ONE, null );
					}
			            
			}
			 
			 catch (Exception e) {
				   // Failures while building or writing the XML are logged and swallowed, so the
				   // caller sees success. Failures earlier in the method, such as a project
				   // without build info, still propagate through the throws clause.
				   Logging.logError("Exception occurred", e, "");
			     }
		}
		
		
	}

	/*
	 * Turns a flat key/value map of debug settings into an Eclipse launch configuration file stored in
	 * the root of a project. createCustomLaunch first drops blank entries, then uses the remaining
	 * keys to pick a GDB server executable and to build the server options and the GDB client command
	 * strings, falling back to built-in defaults. It copies these values onto a ProjectLaunchCustom
	 * object made from the same map. Only when the "type" key is "custom" does it write that object's
	 * values into an XML document and save it as a .launch file, never replacing a file that already
	 * exists.
	 */
	/**
	 * Keys that are missing, null or empty all count as unset, because the first step removes null
	 * and empty values before any containsKey check. Exceptions thrown before the try block, such
	 * as from mapToObj, reach the caller; failures while writing the XML are only logged.
	 */
	private static void createCustomLaunch(IProject projectHandle, Map<String, String> LaunchConfig) throws Exception{

		// The entry set is a view of the map, so the removals below delete entries from the
		// caller's map itself; the map must therefore allow removal.
		Set<Map.Entry<String, String>> entrySets = LaunchConfig.entrySet();
		{
			// Removing empty values means every later containsKey test is true only for keys with
			// real content, so an empty value never replaces a default.
			entrySets.removeIf(entry -> Objects.equals(entry.getValue(), ""));
		}
		{
			entrySets.removeIf(entry -> Objects.equals(entry.getValue(), null));
		}

		String   LaunchExecutable       = ""; //$NON-NLS-1$
		// This server option string is used when no "gdbserver_tool_opts" or "tool_extrapreopts"
		// key is present; its two parts are joined with the platform line separator.
		String   LaunchgdbServerOther   = "-c telnet_port 4444" + System.getProperty("line.separator") + "-c tcl_port 6666"; //$NON-NLS-1$
		String   luanchNameType         = "debug"; //$NON-NLS-1$
		if (LaunchConfig.containsKey("launch"))              //$NON-NLS-1$
		{
			luanchNameType           = LaunchConfig.get("launch"); //$NON-NLS-1$
		}

		String   LaunchType           = null;
		if (LaunchConfig.containsKey("type"))              //$NON-NLS-1$
		{
			LaunchType                = LaunchConfig.get("type"); //$NON-NLS-1$
		}


		// Strips every "P/" from the handle's string form to get the bare name, for example
		// "P/demo" becomes "demo".
		final String  projectName       = projectHandle.toString().replace("P/", ""); //$NON-NLS-1$ //$NON-NLS-2$ 
		// With launch="debug" and type="custom" this gives "demo_debug_custom.launch"; a missing
		// type gives "_null", but such a name is never written because only the "custom" type
		// saves a file.
		final String  luanchname        = projectName +"_"+ luanchNameType + "_"+LaunchType+".launch"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// Builds the bean from the filtered map; the setters below then override particular fields
		// with values derived from several keys.
		ProjectLaunchCustom  proLaunch = mapToObj(LaunchConfig,ProjectLaunchCustom.class);

		// Picks the server executable from the mode. For mode "dlink", an explicit dlink_path
		// wins; otherwise it becomes "${dlink_path}/" plus the executable key or
		// "${dlink_executable}". For example, executable "ocd" gives "${dlink_path}/ocd". Any
		// other mode, or no mode, leaves it empty.
		if(LaunchConfig.containsKey("mode"))   //$NON-NLS-1$
		{
			if("dlink".equalsIgnoreCase(LaunchConfig.get("mode"))) //$NON-NLS-1$ //$NON-NLS-2$
			{
				if (LaunchConfig.containsKey("dlink_path")) //$NON-NLS-1$
				{
					LaunchExecutable = LaunchConfig.get("dlink_path"); //$NON-NLS-1$
				}
				else
				{
					LaunchExecutable = "${dlink_path}/"+(LaunchConfig.containsKey("executable")?LaunchConfig.get("executable"):"${dlink_executable}");                //$NON-NLS-1$  //$NON-NLS-2$
				}
			}
			else if("commands".equalsIgnoreCase(LaunchConfig.get("mode"))) //$NON-NLS-1$ //$NON-NLS-2$
			{
				if(LaunchConfig.containsKey("custom_path")) //$NON-NLS-1$
				{
					LaunchExecutable = LaunchConfig.get("custom_path"); //$NON-NLS-1$
				}
				else
				{
					LaunchExecutable = "${custom_path}/"+(LaunchConfig.containsKey("executable")?LaunchConfig.get("executable"):"${custom_executable}");               //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		}



		// Replaces the default options, but a "tool_extrapreopts" key below replaces this value in
		// turn.
		if(LaunchConfig.containsKey("gdbserver_tool_opts")) //$NON-NLS-1$
		{
			LaunchgdbServerOther = LaunchConfig.get("gdbserver_tool_opts"); //$NON-NLS-1$
		}


		String   toolExtrapreopts   = null;
		String   toolExtraopts      = null;
		String   toolExtrapostopts  = null;
		// "config_cfg" fills the middle slot only when "tool_extraopts" is absent, since the check
		// for "tool_extraopts" comes later and overwrites it.
		if (LaunchConfig.containsKey("config_cfg")) //$NON-NLS-1$
		{
			toolExtraopts = LaunchConfig.get("config_cfg"); //$NON-NLS-1$
		}
		if(LaunchConfig.containsKey("tool_extrapreopts")) //$NON-NLS-1$
		{
			toolExtrapreopts = LaunchConfig.get("tool_extrapreopts"); //$NON-NLS-1$
		}
		if(LaunchConfig.containsKey("tool_extraopts")) //$NON-NLS-1$
		{
			toolExtraopts = LaunchConfig.get("tool_extraopts"); //$NON-NLS-1$
		}
		if(LaunchConfig.containsKey("tool_extrapostopts")) //$NON-NLS-1$
		{
			toolExtrapostopts = LaunchConfig.get("tool_extrapostopts");     //$NON-NLS-1$
		}

		// Builds pre, then middle, then post, joined by single spaces. With no pre key, the
		// default options followed by config_cfg "-f a.cfg" give the default text plus " -f
		// a.cfg".
		if(toolExtrapreopts != null) 
		{ 
			LaunchgdbServerOther =  toolExtrapreopts;
		} 
		if(toolExtraopts != null) 
		{ 
			LaunchgdbServerOther =  LaunchgdbServerOther + " "+toolExtraopts;  
		}
		if(toolExtrapostopts != null) 
		{ 
			LaunchgdbServerOther =  LaunchgdbServerOther + " "+toolExtrapostopts;  
		}


		// Starts empty, so when no pre-commands are given the joined string begins with a space,
		// which the trim below removes.
		String   gdbClientOtherCommands = "";  //$NON-NLS-1$
		String   gdbExtraprecmds   = null;
		// This default is never null, because null values were removed from the map, so the middle
		// slot is always appended unless "gdb_extracmds" replaces it.
		String   gdbExtracmds      = "set mem inaccessible-by-default off";           //$NON-NLS-1$
		String   gdbExtrapostcmds  = null;
		if (LaunchConfig.containsKey("gdb_extraprecmds")) //$NON-NLS-1$
		{
			gdbExtraprecmds = LaunchConfig.get("gdb_extraprecmds"); //$NON-NLS-1$
		} 
		if (LaunchConfig.containsKey("gdb_extracmds"))   //$NON-NLS-1$
		{ 
			gdbExtracmds = LaunchConfig.get("gdb_extracmds"); //$NON-NLS-1$
		}		
		if(LaunchConfig.containsKey("gdb_extrapostcmds")) //$NON-NLS-1$
		{ 
			gdbExtrapostcmds = LaunchConfig.get("gdb_extrapostcmds"); //$NON-NLS-1$
		}

		// With no keys set, the result is " set mem inaccessible-by-default off", trimmed to "set
		// mem inaccessible-by-default off".
		if(gdbExtraprecmds != null) 
		{ 
			gdbClientOtherCommands =  gdbExtraprecmds;
		} 
		if(gdbExtracmds != null) 
		{ 
			gdbClientOtherCommands =  gdbClientOtherCommands + " "+gdbExtracmds;  
		}
		if(gdbExtrapostcmds != null) 
		{ 
			gdbClientOtherCommands =  gdbClientOtherCommands + " "+gdbExtrapostcmds;  
		}

		// Fills the fields only when the mapped bean left them empty, so a value set directly
		// through mapToObj wins over the joined strings. Both getters must return non-null here,
		// because length() is called on them.
		if (proLaunch.getGdbClientOtherCommands().length() == 0)
			proLaunch.setGdbClientOtherCommands(gdbClientOtherCommands.trim());
		if (proLaunch.getGdbServerOther().length() == 0)            
			proLaunch.setGdbServerOther(LaunchgdbServerOther.trim()); 

		// "server_mode" is applied after "mode", so it wins when both are present.
		if(LaunchConfig.containsKey("mode")) //$NON-NLS-1$
		{
			proLaunch.setGdbMode(LaunchConfig.get("mode")); //$NON-NLS-1$
		}
		if(LaunchConfig.containsKey("server_mode")) //$NON-NLS-1$
		{
			proLaunch.setGdbMode(LaunchConfig.get("server_mode")); //$NON-NLS-1$
		}
		if(LaunchConfig.containsKey("init_commands")) //$NON-NLS-1$
		{
			proLaunch.setOtherInitCommands(LaunchConfig.get("init_commands")); //$NON-NLS-1$
		}
		if(LaunchConfig.containsKey("run_commands")) //$NON-NLS-1$
		{
			proLaunch.setOtherRunCommands(LaunchConfig.get("run_commands")); //$NON-NLS-1$
		}
		if(LaunchConfig.containsKey("svdpath")) //$NON-NLS-1$
		{
			proLaunch.setSvdPath(LaunchConfig.get("svdpath")); //$NON-NLS-1$
		}
		if(LaunchConfig.containsKey("gdbserver_comport")) //$NON-NLS-1$
		{
			proLaunch.setConnection(LaunchConfig.get("gdbserver_comport")); //$NON-NLS-1$
		}
		if(LaunchConfig.containsKey("DEBUG_NAME")) //$NON-NLS-1$
		{
			proLaunch.setDEBUG_NAME(LaunchConfig.get("DEBUG_NAME")); //$NON-NLS-1$
		}	
		// "gdbserver_tool_path" is applied after "executable", and both are then replaced by the
		// unconditional call below.
		if(LaunchConfig.containsKey("executable")) //$NON-NLS-1$
		{
			proLaunch.setGdbServerExecutable(LaunchConfig.get("executable")); //$NON-NLS-1$
		}
		if(LaunchConfig.containsKey("gdbserver_tool_path")) //$NON-NLS-1$
		{
			proLaunch.setGdbServerExecutable(LaunchConfig.get("gdbserver_tool_path")); //$NON-NLS-1$
		}
		if(LaunchConfig.containsKey("server_check_flag")) //$NON-NLS-1$
		{
			proLaunch.setServerCheckFlag(LaunchConfig.get("server_check_flag")); //$NON-NLS-1$
		}

		// Always overwrites the executable chosen above with the value picked from the mode,
		// including the empty string when no mode matched.
		proLaunch.setGdbServerExecutable(LaunchExecutable);
		// Points at the Debug build output, for example "Debug/demo.elf" for project "demo".
		proLaunch.setPROGRAM_NAME("Debug/"+projectName+".elf");   //$NON-NLS-1$ //$NON-NLS-2$
		
		proLaunch.setPROJECT_ATTR(projectName); 
		// Gives a project-rooted path such as "/demo", which is written as the single mapped
		// resource path.
		proLaunch.setMAPPED_RESOURCE_PATHS("/"+projectName);  //$NON-NLS-1$

		// Only the "custom" type writes a file; any other type, or none, builds proLaunch and then
		// discards it.
		if("custom".equals(LaunchType)){ //$NON-NLS-1$
			try  
			{  
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder db  = factory.newDocumentBuilder();  
				Document document   = db.newDocument();    
				document.setXmlStandalone(true);   
				Element launchConfiguration = document.createElement("launchConfiguration"); //$NON-NLS-1$ 
				// The root's "type" attribute names the launch configuration type that the written
				// file is tied to.
				launchConfiguration.setAttribute("type", "ilg.gnumcueclipse.debug.gdbjtag.custom.launchConfigurationType");    
				{  
					// Each helper returns a node for one key/value pair, and the nodes are
					// appended to the root in this fixed order. The values come only from
					// proLaunch, so everything decided above must already be on the bean.
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.gdbMode",proLaunch.getGdbMode())); //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"ilg.gnumcueclipse.debug.gdbjtag.svdPath",proLaunch.getSvdPath())); //$NON-NLS-1$
					
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.connection",proLaunch.getConnection())); //$NON-NLS-1$
					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.doContinue",proLaunch.getDoContinue()));  //$NON-NLS-1$

					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.doDebugInRam",proLaunch.getDoDebugInRam()));  //$NON-NLS-1$
					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.doFirstReset",proLaunch.getDoFirstReset()));  //$NON-NLS-1$

					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.doGdbServerAllocateConsole",proLaunch.getDoGdbServerAllocateConsole()));  //$NON-NLS-1$ 
					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.doGdbServerAllocateTelnetConsole",proLaunch.getDoGdbServerAllocateTelnetConsole()));  //$NON-NLS-1$
					
					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.doSecondReset",proLaunch.getDoSecondReset()));  //$NON-NLS-1$
					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.doStartGdbCLient",proLaunch.getDoStartGdbCLient()));  //$NON-NLS-1$

					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.doStartGdbServer",proLaunch.getDoStartGdbServer()));  //$NON-NLS-1$
					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.enableSemihosting",proLaunch.getEnableSemihosting()));  //$NON-NLS-1$
					
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.firstResetType",proLaunch.getFirstResetType())); //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.gdbClientOtherCommands",proLaunch.getGdbClientOtherCommands())); //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.gdbClientOtherOptions",proLaunch.getGdbClientOtherOptions())); //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.gdbServerConnectionAddress",proLaunch.getGdbServerConnectionAddress())); //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.gdbServerExecutable",proLaunch.getGdbServerExecutable())); //$NON-NLS-1$
					// The port number and the build-before-launch value go through the int helper,
					// and the on/off flags go through the boolean helper; the rest are written as
					// strings.
					launchConfiguration.appendChild(getIntAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.gdbServerGdbPortNumber",proLaunch.getGdbServerGdbPortNumber())); //$NON-NLS-1$
					
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.serverCheckFlag",proLaunch.getServerCheckFlag())); //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.gdbServerLog",proLaunch.getGdbServerLog())); //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.gdbServerOther",proLaunch.getGdbServerOther())); //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.imageFileName",proLaunch.getImageFileName())); //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.imageOffset",proLaunch.getImageOffset())); //$NON-NLS-1$
					
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.ipAddress",proLaunch.getIpAddress())); //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.jtagDevice",proLaunch.getJtagDevice())); //$NON-NLS-1$

					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.loadImage",proLaunch.getLoadImage()));  //$NON-NLS-1$
					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.loadSymbols",proLaunch.getLoadSymbols()));  //$NON-NLS-1$

					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.otherInitCommands",proLaunch.getOtherInitCommands()));  //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.otherRunCommands",proLaunch.getOtherRunCommands()));  //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.pcRegister",proLaunch.getPcRegister()));  //$NON-NLS-1$
					
					launchConfiguration.appendChild(getIntAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.portNumber",proLaunch.getPortNumber()));  //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.secondResetType",proLaunch.getSecondResetType()));  //$NON-NLS-1$

					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.setPcRegister",proLaunch.getSetPcRegister()));  //$NON-NLS-1$ 
					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.setResume",proLaunch.getSetResume()));  //$NON-NLS-1$ 

					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.setStopAt",proLaunch.getSetStopAt()));  //$NON-NLS-1$ 
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.stopAt",proLaunch.getStopAt()));  //$NON-NLS-1$ 

					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName",proLaunch.getSymbolsFileName()));  //$NON-NLS-1$ 
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset",proLaunch.getSymbolsOffset())); //$NON-NLS-1$ 
					
					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useFileForImage",proLaunch.getUseFileForImage()));  //$NON-NLS-1$
					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols",proLaunch.getUseFileForSymbols()));  //$NON-NLS-1$

					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage",proLaunch.getUseProjBinaryForImage()));  //$NON-NLS-1$
					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols",proLaunch.getUseProjBinaryForSymbols()));  //$NON-NLS-1$

					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget",proLaunch.getUseRemoteTarget()));  //$NON-NLS-1$

					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.dsf.gdb.DEBUG_NAME",proLaunch.getDEBUG_NAME())); //$NON-NLS-1$

					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND",proLaunch.getUPDATE_THREADLIST_ON_SUSPEND()));  //$NON-NLS-1$

					launchConfiguration.appendChild(getIntAttribute(document,"org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR",proLaunch.getATTR_BUILD_BEFORE_LAUNCH_ATTR())); //$NON-NLS-1$

					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.launch.COREFILE_PATH",proLaunch.getCOREFILE_PATH())); //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.launch.PROGRAM_NAME",proLaunch.getPROGRAM_NAME()));  //$NON-NLS-1$
					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.launch.PROJECT_ATTR",proLaunch.getPROJECT_ATTR())); //$NON-NLS-1$

					launchConfiguration.appendChild(getBooleanAttribute(document,"org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR",proLaunch.getPROJECT_BUILD_CONFIG_AUTO_ATTR()));  //$NON-NLS-1$

					launchConfiguration.appendChild(getStringAttribute(document,"org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR",proLaunch.getPROJECT_BUILD_CONFIG_ID_ATTR()));//$NON-NLS-1$

					// Both list attributes hold exactly one entry, so the single resource path and
					// the single type value pair up by position.
					launchConfiguration.appendChild(getListAttribute(document,"org.eclipse.debug.core.MAPPED_RESOURCE_PATHS",new String[]{proLaunch.getMAPPED_RESOURCE_PATHS()})); //$NON-NLS-1$
					launchConfiguration.appendChild(getListAttribute(document,"org.eclipse.debug.core.MAPPED_RESOURCE_TYPES",new String[]{"4"}));                                 //$NON-NLS-1$ //$NON-NLS-2$
				}   
				// The root is attached only after all of its children are built, which gives a
				// document with a single root element.
				document.appendChild(launchConfiguration);   
   
				// DOMXML转字节输出流
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
				Source xmlSource   = new DOMSource(document);  
				Result outputTarget = new StreamResult(outputStream);  
				TransformerFactory tff = TransformerFactory.newInstance();  
				Transformer tf = tff.newTransformer();  
				// Indented output keeps each attribute element on its own line in the saved file.
				tf.setOutputProperty(OutputKeys.INDENT, "yes");  
				tf.transform(xmlSource, outputTarget);  
	
				// 输出流转字节数组输入流
				InputStream input = new ByteArrayInputStream(outputStream.toByteArray());

				// 字节输入流输出到文件
				File concat = new File("/",luanchname);  //$NON-NLS-1$
				
				IFile iFile = projectHandle.getFile(concat.getPath()); 
				// An existing file is left unchanged, so running this again with different
				// settings does not update a launch file that is already there.
				if (!iFile.exists())
				{
					// Writes the serialized bytes with force set to true, then refreshes one level
					// so the workspace sees the new file.
					iFile.create(input, true, null);
					iFile.refreshLocal(IResource.DEPTH_ONE, null);
				}	

			}  
			catch(Exception e)  
			{  
				// Any failure while building, serializing or creating the file is logged and
				// swallowed, so the caller gets no signal that no file was written.
				Logging.logError("Exception occurred", e, ""); //$NON-NLS-1$
			} 
		}



	}

	/*
	 * Turns a map of string settings into a J-Link GDB debug launch configuration and saves it as an
	 * indented XML .launch file at the top of an Eclipse project. First the map loses its empty and
	 * null values. What remains goes through mapToObj into a ProjectLaunchJlink object, and the method
	 * then sets server options, client commands, device name, executable and project-derived paths on
	 * that object. The object's getters then feed one child element per launch attribute under a
	 * launchConfiguration root. The XML is serialized in memory and written only if no file of that
	 * name exists, so an existing launch file is never replaced.
	 */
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

	/*
	 * Builds Eclipse external-tool launch configuration files for a project. createProgramLaunch
	 * copies a flat key/value map by field name into a ProjectLaunchProgram through mapToObj, turns
	 * each non-empty setting into a typed attribute element with the get*Attribute helpers, and writes
	 * the serialized XML as a .launch file in the project root. Environment variables arrive as one
	 * bracketed string; mkStringToMap splits it, and getMapAttribute nests the pairs as mapEntry
	 * children. The element builders only create nodes, so the caller must append them to the
	 * document. extractVectorLength is a separate helper that pulls a vector length out of a string.
	 */
    /**
     * Keys of launchConfig must match ProjectLaunchProgram field names, and the "launch" and
     * "type" keys also form the file name. Only type "program" produces a file; for any other type
     * the method returns after the object is built. Errors while building or writing the XML are
     * logged and swallowed, but reflection errors from mapToObj propagate to the caller. The
     * caller's map is modified in place by the removals below.
     */
    private static void createProgramLaunch(
        IProject projectHandle,
        Map<String, String> launchConfig
    ) throws Exception {
        // create program runner launch file in the project
        launchConfig.entrySet().removeIf(entry -> "".equals(entry.getValue()));
        launchConfig.entrySet().removeIf(entry -> entry.getValue() == null);
        // Used in the file name; it defaults to "exttool" when the map has no "launch" key.
        String luanchNameType = "exttool";
        if (launchConfig.containsKey("launch")) {
            luanchNameType = launchConfig.get("launch");
        }
        // Stays null without a "type" key; the file name then contains "null" and the "program"
        // check below skips writing.
        String LaunchType = null;
        if (launchConfig.containsKey("type")) {
            LaunchType = launchConfig.get("type");
        }
        // The handle's string form carries a "P/" prefix before the project name, so stripping it
        // leaves the bare name used in paths and variables.
        String projectName = projectHandle.toString().replace("P/", "");
        // Example: project "demo", no "launch" key and type "program" give
        // "demo_exttool_program.launch".
        String luanchname =
            projectName +
            "_" +
            luanchNameType +
            "_" +
            LaunchType +
            ".launch";
        ProjectLaunchProgram proLaunch =
            mapToObj(launchConfig, ProjectLaunchProgram.class);
        // Always set after the copy, so any working-directory value in the map is replaced; the
        // variable resolves to the project's folder in the workspace.
        proLaunch.setATTR_WORKING_DIRECTORY(
            "${workspace_loc:/" + projectName + "}"
        );
        if ("program".equals(LaunchType)) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = factory.newDocumentBuilder();
                Document document = db.newDocument();
                document.setXmlStandalone(true);
                Element launchConfiguration =
                    document.createElement("launchConfiguration");
                launchConfiguration.setAttribute(
                    "type",
                    "org.eclipse.ui.externaltools.ProgramLaunchConfigurationType"
                );
                // Each block appends one attribute only when its getter passes the empty-string
                // check. The order of the blocks fixes the order of child elements in the written
                // file.
                if (proLaunch.getEditedByExternalToolsMainTab() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "editedByExternalToolsMainTab",
                            proLaunch.getEditedByExternalToolsMainTab()
                        )
                    );
                }
                if (proLaunch.getATTR_MERGE_OUTPUT() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_MERGE_OUTPUT",
                            proLaunch.getATTR_MERGE_OUTPUT()
                        )
                    );
                }
                if (proLaunch.getATTR_REFRESH_SCOPE() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_REFRESH_SCOPE",
                            proLaunch.getATTR_REFRESH_SCOPE()
                        )
                    );
                }
                if (proLaunch.getAppendEnvironmentVariables() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.appendEnvironmentVariables",
                            proLaunch.getAppendEnvironmentVariables()
                        )
                    );
                }
                if (proLaunch.getATTR_APPEND_TO_FILE() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_APPEND_TO_FILE",
                            proLaunch.getATTR_APPEND_TO_FILE()
                        )
                    );
                }
                if (proLaunch.getATTR_CAPTURE_IN_FILE() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_CAPTURE_IN_FILE",
                            proLaunch.getATTR_CAPTURE_IN_FILE()
                        )
                    );
                }
                // Paths, arguments and scopes go out as stringAttribute elements; the flags above
                // use booleanAttribute. The element tag tells the launch framework how to type the
                // value.
                if (proLaunch.getATTR_CAPTURE_STDIN_FILE() != "") {
                    launchConfiguration.appendChild(
                        getStringAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_CAPTURE_STDIN_FILE",
                            proLaunch.getATTR_CAPTURE_STDIN_FILE()
                        )
                    );
                }
                if (proLaunch.getATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE() != "") {
                    launchConfiguration.appendChild(
                        getStringAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE",
                            proLaunch.getATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE()
                        )
                    );
                }
                if (proLaunch.getATTR_LOCATION() != "") {
                    launchConfiguration.appendChild(
                        getStringAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_LOCATION",
                            proLaunch.getATTR_LOCATION()
                        )
                    );
                }
                if (proLaunch.getATTR_TOOL_ARGUMENTS() != "") {
                    launchConfiguration.appendChild(
                        getStringAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_TOOL_ARGUMENTS",
                            proLaunch.getATTR_TOOL_ARGUMENTS()
                        )
                    );
                }
                if (proLaunch.getATTR_WORKING_DIRECTORY() != "") {
                    launchConfiguration.appendChild(
                        getStringAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_WORKING_DIRECTORY",
                            proLaunch.getATTR_WORKING_DIRECTORY()
                        )
                    );
                }
                if (proLaunch.getATTR_CONSOLE_OUTPUT_ON() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_CONSOLE_OUTPUT_ON",
                            proLaunch.getATTR_CONSOLE_OUTPUT_ON()
                        )
                    );
                }
                if (proLaunch.getATTR_LAUNCH_IN_BACKGROUND() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_LAUNCH_IN_BACKGROUND",
                            proLaunch.getATTR_LAUNCH_IN_BACKGROUND()
                        )
                    );
                }
                // Example: "[PATH,/opt/bin][MODE,debug]" becomes a mapAttribute with two mapEntry
                // children.
                if (proLaunch.getEnvironmentVariables() != "") {
                    // convert proLaunch.getEnvironmentVariables() to a key/value map
                    Map<String, String> mapEnv =
                        mkStringToMap(proLaunch.getEnvironmentVariables());
                    launchConfiguration.appendChild(
                        getMapAttribute(
                            document,
                            "org.eclipse.debug.core.environmentVariables",
                            mapEnv
                        )
                    );
                }

                // The root is attached only after all its children exist; a Document accepts a
                // single root element.
                document.appendChild(launchConfiguration);
                // Serializing to memory first turns the XML into the InputStream that IFile.create
                // needs.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                Source xmlSource = new DOMSource(document);
                Result outputTarget = new StreamResult(outputStream);
                TransformerFactory tff = TransformerFactory.newInstance();
                Transformer tf = tff.newTransformer();
                tf.setOutputProperty(OutputKeys.INDENT, "yes");
                tf.transform(xmlSource, outputTarget);
                InputStream input = new ByteArrayInputStream(
                    outputStream.toByteArray()
                );
                // Yields a path like "/demo_exttool_program.launch", which getFile resolves
                // against the project, placing the file in the project root.
                File concat = new File("/", luanchname);
                IFile iFile = projectHandle.getFile(concat.getPath());
                // A rerun never overwrites an existing launch file with the same name.
                if (!iFile.exists()) {
                    iFile.create(input, true, null);
                    // The refresh makes the workspace pick up the new file right away.
                    iFile.refreshLocal(IResource.DEPTH_ONE, null);
                }
            } catch (Exception e) {
                Logging.logError("Exception occurred", e, "");
            }
        }
    }

    /**
     * Creates a detached key/value element for a boolean setting. The value is written as given,
     * with no check that it is "true" or "false".
     */
    public static Element getBooleanAttribute(
        Document doc,
        String key,
        String value
    ) {
        Element childNode = doc.createElement("booleanAttribute");
        childNode.setAttribute("key", key);
        childNode.setAttribute("value", value);
        return childNode;
    }

    public static Element getStringAttribute(
        Document doc,
        String key,
        String value
    ) {
        Element childNode = doc.createElement("stringAttribute");
        childNode.setAttribute("key", key);
        childNode.setAttribute("value", value);
        return childNode;
    }

    public static Element getIntAttribute(
        Document doc,
        String key,
        String value
    ) {
        Element childNode = doc.createElement("intAttribute");
        childNode.setAttribute("key", key);
        childNode.setAttribute("value", value);
        return childNode;
    }

    /**
     * Adds one listEntry child per array element, keeping array order. An empty array gives a
     * listAttribute with no children.
     */
    public static Element getListAttribute(
        Document doc,
        String key,
        String[] value
    ) {
        Element childNode = doc.createElement("listAttribute");
        childNode.setAttribute("key", key);

        for (int i = 0; i < value.length; i++) {
            childNode.appendChild(getListEntry(doc, value[i]));
        }
        return childNode;
    }

    public static Element getListEntry(Document doc, String value) {
        Element childNode = doc.createElement("listEntry");
        childNode.setAttribute("value", value);
        return childNode;
    }

    /**
     * Reads each "[KEY,VALUE]" group in turn. The non-greedy pattern stops at the first closing
     * bracket, so groups cannot nest, and text outside brackets is ignored.
     */
    public static Map<String, String> mkStringToMap(String str) {
        Map<String, String> map = new HashMap<String, String>();
        String regStr = "\\[(.*?)\\]";
        Pattern p = Pattern.compile(regStr);
        Matcher m = p.matcher(str);
        while (m.find()) {
            // The trim applies to the whole group and not to each piece. For example, "[ A , 1 ]"
            // gives the key "A " and the value " 1".
            String contentstr = m.group(1).toString().trim();
            String[] MapEntry = contentstr.split(",");
            // Only the first two comma-separated pieces are used, so "[A,1,2]" yields A=1. A later
            // group with the same key replaces the earlier one.
            if (MapEntry.length > 1 && !"".equals(MapEntry[0]) && !"".equals(MapEntry[1])) map.put(
                MapEntry[0],
                MapEntry[1]
            );
        }
        return map;
    }

    public static Element getMapAttribute(
        Document doc,
        String key,
        Map<String, String> map
    ) {
        Element childNode = doc.createElement("mapAttribute");
        childNode.setAttribute("key", key);
        // Entries follow HashMap iteration order, so the file may list variables in a different
        // order from the source string.
        map.forEach(
            (mpkey, mpvalue) ->
            childNode.appendChild(getMapEntry(doc, mpkey, mpvalue))
        );
        return childNode;
    }

    public static Element getMapEntry(Document doc, String key, String value) {
        Element childNode = doc.createElement("mapEntry");
        childNode.setAttribute("key", key);
        childNode.setAttribute("value", value);
        return childNode;
    }

    /**
     * Creates the target through its no-argument constructor, then fills each field declared
     * directly on the class whose name is a key in the map. Inherited fields and unmatched fields
     * keep their defaults. Field.set throws if a value's type does not fit the field.
     */
    public static <T> T mapToObj(Map<?, ?> source, Class<T> target)
        throws Exception {
        Field[] fields = target.getDeclaredFields();
        T o = target.newInstance();
        Object val = null;
        for (Field field : fields) {
            if ((val = source.get(field.getName())) != null) {
                // Needed because the fields are normally private.
                field.setAccessible(true);
                field.set(o, val);
            }
        }
        return o;
    }

    /**
     * Returns the first matching width, for example "512" from "rv64gc_zv512b". Null, empty or
     * non-matching input falls back to "128". Only the four listed widths are recognized.
     */
    public static String extractVectorLength(String input) {
        Pattern PATTERN = Pattern.compile("zv(128|256|512|1024)b");
        if (input != null && !input.isEmpty()) {
            Matcher matcher = PATTERN.matcher(input);
            if (matcher.find()) {
                return matcher.group(1);
            }
            return "128";
        }
        return "128";
    }
}
