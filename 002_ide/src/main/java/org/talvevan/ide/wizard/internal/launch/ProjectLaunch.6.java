/*
 * Turns a map of debug settings into an Eclipse launch configuration file for an OpenOCD GDB
 * session inside a managed-build project. The single method first strips empty and null entries
 * from the map, then derives the launch file name, the GDB server executable, the server's extra
 * options and the GDB client commands, where each explicit map key overrides a built-in default.
 * These values, plus project-derived paths, are set on a ProjectLaunchOpenOCD object. Only when
 * the map's type is "openocd" is that object serialized to XML and created as a file at the
 * project root.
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
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.talvevan.ide.tools.logging.Logging;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds no state; everything happens in one static method that works on the caller's map and
 * project handle.
 */
public class ProjectLaunch { 
	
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
	


}
