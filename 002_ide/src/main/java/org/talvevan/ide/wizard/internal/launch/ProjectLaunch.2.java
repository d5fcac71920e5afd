/*
 * Builds an Eclipse launch configuration XML file for a project and writes it at the project root.
 * The work is done by one static method, which runs in three stages. First it cleans the incoming
 * key/value map and loads it into a ProjectLaunchNucleiModel. Next it fills gaps in that model
 * from the project's active build configuration, its managed project type and fixed gdb defaults.
 * Last it serializes every model field as a typed attribute under a launchConfiguration root and
 * replaces any earlier file with the same name. Input map entries usually override computed
 * defaults, but several fields are set from the project name no matter what the map holds.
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
import org.talvevan.ide.processes.GetConfiguration;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.riscv.GetStringOptionByID;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds no instance state; the only member is the static method below, so each call works only on
 * its arguments and the workspace.
 */
public class ProjectLaunch {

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

}
