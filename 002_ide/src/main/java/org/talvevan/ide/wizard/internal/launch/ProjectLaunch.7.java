/*
 * Turns a flat key/value map of debug settings into an Eclipse launch configuration file stored in
 * the root of a project. createCustomLaunch first drops blank entries, then uses the remaining
 * keys to pick a GDB server executable and to build the server options and the GDB client command
 * strings, falling back to built-in defaults. It copies these values onto a ProjectLaunchCustom
 * object made from the same map. Only when the "type" key is "custom" does it write that object's
 * values into an XML document and save it as a .launch file, never replacing a file that already
 * exists.
 */
package org.talvevan.ide.wizard.internal.launch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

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
 * Holds no state; all work happens in the static method below, which reads the given map and
 * project handle.
 */
public class ProjectLaunch {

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


}
