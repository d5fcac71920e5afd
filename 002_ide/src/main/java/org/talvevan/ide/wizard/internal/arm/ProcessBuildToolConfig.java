/*
 * Copies a BuildToolConfig (compiler and linker flags, defines, linker scripts, group-library
 * switch, pre- and post-build steps) into the managed build options of one configuration of an
 * Eclipse CDT project that uses the GNU Arm cross tools. setBuildToolConfig stores the project and
 * configuration in static fields, then starts four tasks that each write one group of settings,
 * waits for them, applies the collected runtime-library commands and saves the build info. Each
 * free-form flag string goes through getToolByCommand, which calls doToolByCommand to move every
 * recognised flag into its own option and returns the rest as extra flags. The static fields hold
 * the state of one call at a time, so a second call overwrites them.
 */
package org.talvevan.ide.wizard.internal.arm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.common.RuntimeLibrary;
import org.talvevan.ide.pack.source.repository.BuildToolConfig;
import org.talvevan.ide.processes.ConditionalAppendToMBSStringListOptionValues;
import org.talvevan.ide.util.LogsUtil;
import org.talvevan.ide.util.SetCIStringByID;
import org.talvevan.ide.util.arm.SetBooleanOptionByID;
import org.talvevan.ide.util.arm.SetStringListOptionByID;
import org.talvevan.ide.util.arm.SetStringOptionByID;

public class ProcessBuildToolConfig{
	/**
	 * Name of the project being configured, set by setBuildToolConfig and read by doToolByCommand
	 * to build its option setters, so it must be set before any flag string is processed.
	 */
	static String ProjectName;
	/**
	 * Name of the configuration to change; setDefs and getToolByCommand pass it to String.matches,
	 * so it acts as a regular expression against each configuration name.
	 */
	static String ConfigurationActive;
	/**
	 * Project whose build info is read and saved; setDefs and getToolByCommand read it, so they
	 * depend on setBuildToolConfig having run first.
	 */
	static IProject projectHandle;
	/**
	 * Runtime-library commands taken out of flag strings by handleRuntimeLibrary; cleared at the
	 * start of each setBuildToolConfig and passed to setRuntimeLibrary after all four tasks have
	 * finished.
	 */
	private static ArrayList<String> arrRuntimeLibrary = new ArrayList<String>();

	/**
	 * Applies every part of buildtoolconfig to configuration ConfActive of project. Any null field
	 * of the config is skipped. An exception inside a task is logged and that task stops, but the
	 * other tasks still run and the save at the end still happens.
	 */
	public static void setBuildToolConfig(IProject project, String ConfActive, BuildToolConfig buildtoolconfig) throws Exception
	{
		projectHandle = project;
		ProjectName = projectHandle.getProject().getName();
		ConfigurationActive =ConfActive;
		// These three setters are shared by all four tasks, so several threads can use them at
		// once.
		final SetStringOptionByID setStringOptionByID = new SetStringOptionByID(ProjectName, ConfActive); 
		final SetCIStringByID setCIStringByID = new SetCIStringByID(ProjectName, ConfActive);
		final SetStringListOptionByID setStringListOptionByID = new SetStringListOptionByID(ProjectName, ConfActive);
		
        // Clearing first keeps commands collected by an earlier call from being applied to this
        // project.
        arrRuntimeLibrary.clear();
        ExecutorService taskExecutor = Executors.newCachedThreadPool();
		// The count of 4 matches the four tasks below. Each task counts down in its finally block,
		// so a task that throws still releases the wait.
		final CountDownLatch latch = new CountDownLatch(4);
		
		// Task 1 handles the compiler command, linker scripts, common flags, the group-library
		// switch and linker flags.
		Runnable run1 = new Runnable()
        {
            public void run()
            {
            	try {
	        		if(buildtoolconfig.getType() != null) setStringOptionByID.setOptionCommandC(buildtoolconfig.getType());
	        		if(buildtoolconfig.getLinkscript() != null) {
	        			// The linker-script list is copied to an array, and the option is written
	        			// only when the list has at least one entry.
	        			String[] linkscripts = new String[buildtoolconfig.getLinkscript().size()];
	        			buildtoolconfig.getLinkscript().toArray(linkscripts);
	        			if(linkscripts.length>0) setStringListOptionByID.SetLinkerScriptfile(linkscripts);
	        		}
	        		if(buildtoolconfig.getCommon_flags() != null) {
	        			String defines_getCommon_flags = String.join(" ", buildtoolconfig.getCommon_flags());
	        			// Common flags are joined with spaces, and line separators become spaces
	        			// so each flag stays a separate token. A null tool name makes
	        			// doToolByCommand match against the toolchain-level options, and -D, -U,
	        			// -I, -isystem and -include values go to all three compiler and assembler
	        			// options. Whatever is left is stored as extra common flags.
	        			setStringOptionByID.setExtraCommonFlags(getToolByCommand(defines_getCommon_flags.replaceAll(System.getProperty("line.separator"), " "),null));
	        		}
                	// The linker tool name depends on the project natures. If any nature id
                	// contains "ccnature", the C++ linker is used, for example for a project that
                	// has both the C and C++ natures.
                	String toolName = "GNU Arm Cross C Linker";
	                for (final String id : projectHandle.getDescription().getNatureIds()) {
                        if (id.contains("ccnature")) {
                        	toolName = "GNU Arm Cross C++ Linker";
	                    }
	                }
	                // Only the exact text "true" turns group libraries on. "TRUE" or "yes" leave
	                // the option unchanged.
	                if(StringUtils.isNotBlank(buildtoolconfig.getGrouplibrary()) && buildtoolconfig.getGrouplibrary().equals("true")) {

						SetBooleanOptionByID setBooleanOptionByID = new SetBooleanOptionByID(ProjectName, ConfActive);
						String optionId = "ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.grouplibs";
						// The option id has to follow the linker chosen above, because the C and
						// C++ linkers keep separate group-library options.
						if(toolName.equals("GNU Arm Cross C++ Linker")) optionId = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.grouplibs";
						setBooleanOptionByID.setOptionTarget(optionId, "true");
					}
				
					if(buildtoolconfig.getLdflags() != null) {
						String defines_getLdflags = String.join(" ", buildtoolconfig.getLdflags());
						// Linker flags are matched against the chosen linker's options, so -T, -l,
						// -L and -Xlinker go to that linker's own lists and the rest become extra
						// link flags.
						setStringOptionByID.setExtraLinkFlags(getToolByCommand(defines_getLdflags.replaceAll(System.getProperty("line.separator"), " "), toolName));
					}
            	} catch (Exception e) {LogsUtil.sys(e);} finally {latch.countDown();}
            }
        };
        taskExecutor.execute(run1);
        
        // Task 2 sends the C, assembler and C++ flag strings each to its own tool, so -D, -I and
        // similar flags land only in that tool's lists.
        Runnable run2 = new Runnable()
        {
            public void run()
            {
            	try {
		            if(buildtoolconfig.getCflags() != null) {
		            	String defines_getCflags = String.join(" ", buildtoolconfig.getCflags());
		            	setStringOptionByID.setExtraCFlags(getToolByCommand(defines_getCflags.replaceAll(System.getProperty("line.separator"), " "),"GNU Arm Cross C Compiler"));
		            }
					if(buildtoolconfig.getAsmflags() != null) {
						String defines_getAsmflags = String.join(" ", buildtoolconfig.getAsmflags());
						setStringOptionByID.setExtraASMFlags(getToolByCommand(defines_getAsmflags.replaceAll(System.getProperty("line.separator"), " "),"GNU Arm Cross Assembler"));	
					}
					
					if(buildtoolconfig.getCxxflags() != null) {	
						String defines_getCxxflags = String.join(" ", buildtoolconfig.getCxxflags());
						setStringOptionByID.setExtraCppFlags(getToolByCommand(defines_getCxxflags.replaceAll(System.getProperty("line.separator"), " "),"GNU Arm Cross C++ Compiler"));
		            }
                } catch (Exception e) {LogsUtil.sys(e);}finally {latch.countDown();}
            }
        };
        taskExecutor.execute(run2);
        
        // Task 3 writes defines while holding the class lock. Task 4 and the -D step of
        // doToolByCommand write define options under the same lock, so these writes never run at
        // the same time.
        Runnable run3 = new Runnable()
        {
            public void run()
            {
            	try {
	                
	                synchronized (ProcessBuildToolConfig.class) {
	                if(buildtoolconfig.getCommon_defines() != null) {
	                	String[] commondefines = new String[buildtoolconfig.getCommon_defines().size()];
	                	buildtoolconfig.getCommon_defines().toArray(commondefines);
	                	if(commondefines.length>0) {
	                		String optionId = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.defs";
	                		// Common defines go to the C compiler, assembler and C++ compiler
	                		// define options alike.
	                		setStringListOptionByID.setOptionTarget(optionId, commondefines);
	                		optionId = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.defs";
	                		setStringListOptionByID.setOptionTarget(optionId, commondefines);
	                		optionId = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.defs";
	                		synchronized (ProcessBuildToolConfig.class) {
	                			setStringListOptionByID.setOptionTarget(optionId, commondefines);
	                		}
	                	}
		            }

	                // C-only defines are written after the common ones within the same locked
	                // block, so both writes reach the C define option one after the other.
	                if(buildtoolconfig.getCdefines() != null) {
	                	String[] cdefines = new String[buildtoolconfig.getCdefines().size()];
	                	buildtoolconfig.getCdefines().toArray(cdefines);
	                	if(cdefines.length>0) {
	                		String optionId = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.defs";
	                		setStringListOptionByID.setOptionTarget(optionId, cdefines);
	                	}
	                }
	                
	                if(buildtoolconfig.getAsmdefines() != null) {
	                	String[] asmdefines = new String[buildtoolconfig.getAsmdefines().size()];
	                	buildtoolconfig.getAsmdefines().toArray(asmdefines);
	                	if(asmdefines.length>0) {
	                		String optionId = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.defs";
	                		setStringListOptionByID.setOptionTarget(optionId, asmdefines);
	                	}
	                }
	                }
	                
                } catch (Exception e) {LogsUtil.sys(e);}finally {latch.countDown();}
            }
        };
        taskExecutor.execute(run3);
        
        Runnable run4 = new Runnable()
        {
            public void run()
            {
            	try {
	                // Task 4 writes the C++ defines and the pre-build and post-build steps.
	                if(buildtoolconfig.getCxxdefines() != null) {
	                	String[] cxxdefines = new String[buildtoolconfig.getCxxdefines().size()];
	                	buildtoolconfig.getCxxdefines().toArray(cxxdefines);
	                	if(cxxdefines.length>0) {
	                		String optionId = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.defs";
	                		// This lock is the one Task 3 takes, because both tasks write the C++
	                		// define option.
	                		synchronized (ProcessBuildToolConfig.class) {
	                			setStringListOptionByID.setOptionTarget(optionId, cxxdefines);
	                		}
	                	}
	                }
					// The command and the description of a step are set separately, and each only
					// when it is non-null, so a step can have a command and no description.
					if(buildtoolconfig.getPrebuild_steps() !=null ){
						String prestepscommand = buildtoolconfig.getPrebuild_steps().getCommand();
						String prestepsdescription = buildtoolconfig.getPrebuild_steps().getDescription();
						
						if(prestepscommand != null) setCIStringByID.setPrebuildStep(prestepscommand);
						if(prestepsdescription != null) setCIStringByID.setPreannouncebuildStep(prestepsdescription);
					}

					if(buildtoolconfig.getPostbuild_steps() != null) {
						String poststepscommand = buildtoolconfig.getPostbuild_steps().getCommand();
						String poststepsdescription = buildtoolconfig.getPostbuild_steps().getDescription();
						
						if(poststepscommand != null) setCIStringByID.setPostbuildStep(poststepscommand);
						if(poststepsdescription != null) setCIStringByID.setPostannouncebuildStep(poststepsdescription);
					}
                } catch (Exception e) {LogsUtil.sys(e);}finally {latch.countDown();}
            }
        };
        
        taskExecutor.execute(run4);

		try {
			// Blocks until all four tasks have counted down. On interruption the trace is printed
			// and the code goes on to the save without waiting any longer.
			latch.await();
		} catch (InterruptedException e) {
				e.printStackTrace();
		}
        
        // The pool is shut down only after the wait, so running tasks are not refused. Its threads
        // end once they are idle.
        taskExecutor.shutdown();
        // Runs after the wait, so runtime-library commands from every task are in the list.
        setRuntimeLibrary(ProjectName, ConfActive, arrRuntimeLibrary);
	
		// Writes all option changes made above to the project's build info.
		ManagedBuildManager.saveBuildInfo(projectHandle, true);
	}
	
	/**
	 * Rewrites one flag string for config and returns what is left. First it turns group markers
	 * into plain library flags. Then it sets boolean and enumerated options whose command appears
	 * as a whole token. Finally it moves -D, -U, -I, -isystem, -include, -Xassembler, -T, -l, -L
	 * and -Xlinker values into list options. A null or blank toolName means the toolchain-level
	 * options and all matching tools. A named tool limits every step to that tool.
	 */
	public static String doToolByCommand(IConfiguration config, String defines, String toolName) throws Exception {
		SetStringOptionByID setStringOptionByID = new SetStringOptionByID(ProjectName, ConfigurationActive); 
		SetStringListOptionByID setStringListOptionByID = new SetStringListOptionByID(ProjectName, ConfigurationActive);
		SetBooleanOptionByID setBooleanOptionByID = new SetBooleanOptionByID(ProjectName, ConfigurationActive);

		/* Deal with "-Wl,--gc-sections" */
		defines = defines.replace("-Wl,--gc-sections", "-Xlinker --gc-sections");
		/* Deal with "-Wl,--start-group and --end-group" */
		Pattern pattern = Pattern.compile("-Wl,--start-group(\\s|,)((-?l|-?L).*?(\\s|,))?(--end-group|-Wl,--end-group)");
		// The pattern matches a start-group marker, an optional run of library tokens that starts
		// with l or L, and an end-group marker.
		Matcher matcher=pattern.matcher(defines);
		StringBuilder resBuilder = new StringBuilder();
		// Maps each option command found in the chosen options to its option. It is also used when
		// pairing tokens below, so an option command is never taken as another flag's argument.
		Map<String, IOption> map = new HashMap<String, IOption>();
		
        Boolean grouplibs = false;
        HashMap<String, String>  hashMap = new HashMap<String, String> ();
        // For example "-Wl,--start-group -lc -lm -Wl,--end-group" is mapped to "-lc -lm". Tokens
        // without a leading dash get "-l" put in front. A group with no library tokens is mapped
        // to an empty string.
        while (matcher.find()) {
        	grouplibs = true;
        	String group = matcher.group();
        	String group2 = matcher.group(2);
        	if(group2 != null) {
        		String[] split = group2.split("[,\\s]+");
        		for(int i=0; i<split.length; i++) {
        			if(!split[i].startsWith("-")) split[i] = "-l"+split[i];
        		}
        		hashMap.put(group, String.join(" ", split));
        	}else {
        		hashMap.put(group, "");
        	}
        }
        
        // When any group marker is found, group libraries are turned on for both the C and the C++
        // linker, whichever tool this call is for. Each matched text is then replaced by its
        // library list.
        if(grouplibs) {
        	String optionId = "ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.grouplibs";
			setBooleanOptionByID.setOptionTarget(optionId, "true");
			optionId = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.grouplibs";
			setBooleanOptionByID.setOptionTarget(optionId, "true");
        	for (Map.Entry<String,String> entry : hashMap.entrySet()) {
        		defines = defines.replace(entry.getKey(), entry.getValue());
        	}
        }

		IOption[] options = null;
		// The tool is found by exact name. If no tool has that name, options stays null and the
		// string is returned after only the group rewriting.
		if(toolName != null) {
			ITool[] tools = config.getToolChain().getTools();
			for(ITool tool: tools) {
				if(tool.getName().equals(toolName)) {
					options = tool.getOptions();
					break;
				}
			}
		}else {
			options = config.getToolChain().getOptions();
		}
		
		if(options == null) return defines;
		// Boolean options add their single command. Enumerated options add one command per allowed
		// value. If two options share a command, the later one replaces the earlier in the map.
		for(IOption option: options) {
			if(option == null) continue;
					
			if(option.getValueType() == IOption.BOOLEAN) {
				String command = option.getCommand();
				if(StringUtils.isNotBlank(command)) {
					map.put(command,option);
				}
			}else if(option.getValueType() == IOption.ENUMERATED) {
				for(String optionName: option.getApplicableValues()) {
					String id = option.getId(optionName);
					String command = option.getCommand(id);
					if(StringUtils.isNotBlank(command)) {
						map.put(command,option);
					}
				}
			}
		}
		
		/* Longer commands first, so they are matched before their prefixes */
		Map<String, IOption> treeMap = new TreeMap<String, IOption> (
				new Comparator<String>() {
					@Override
					public int compare(String s1, String s2) {
						// Ties are broken alphabetically, because a TreeMap keeps only one of two
						// keys that compare as equal, and two different commands of the same
						// length must both stay.
						if(s1.length()>s2.length()) {
							return -1;
						}else if(s1.length()<s2.length()){
							return 1;
						}else {
							return s1.compareTo(s2);
						}
					}
		});
		treeMap.putAll(map);	
		treeMap.keySet();
		
		// Padding with spaces makes only whole tokens match. For example "-mthumb" matches in
		// "-mcpu=x -mthumb" but not in "-mthumb-interwork". A matched token is removed only when
		// the setter reports success.
		for (Map.Entry<String, IOption> entry : treeMap.entrySet()) {
			String cmd = entry.getKey();
			if((" "+defines+" ").contains(" "+cmd+" ")) {
				IOption option = entry.getValue();
				
				if(option.getValueType() == IOption.BOOLEAN) {
					if(setBooleanOptionByID.setOptionTarget(option.getId(), "true")) 	
						defines = (" "+defines+" ").replace(" "+cmd+" ", " ").trim();
				}else if(option.getValueType() == IOption.ENUMERATED) {
					// For an enumerated option, the value whose command equals the matched token
					// is the one selected.
					for(String optionName: option.getApplicableValues()) {
						String id = option.getId(optionName);
						if(cmd.equals(option.getCommand(id))) {
							if(setStringOptionByID.setOptionTarget(option.getId(), id)) {
								defines = (" "+defines+" ").replace(" "+cmd+" ", " ").trim();
							}
							
						}
						
					}
				}
			}			
		}
		
		// Runs of spaces produce empty tokens, and the loop below skips them.
		String[] flags_arr = defines.split(" ");
		List<String> flagsList = new ArrayList();
		List<String> list1 = new ArrayList();
		// These flags can take their argument as the next token, so a pair such as "-T mem.ld" or
		// "-Xlinker --gc-sections" becomes one entry.
		list1.add("-T");
		list1.add("-Xlinker");
		list1.add("-isystem");
        list1.add("-Xassembler");
        list1.add("-include");
		// These are the tokens that can never be taken as an argument. "-T -L" stays as two
		// entries, for example.
		List<String> list2 = new ArrayList();
		list2.add("-D");
		list2.add("-U");
		list2.add("-I");
		list2.add("-include");
		list2.add("-l");
        list2.add("-L");
				
		for(int i=0;i < flags_arr.length;i++)
		{
			if(StringUtils.isBlank(flags_arr[i]) ) continue;
	
			// A token is joined with the next one only when the next is non-blank, is not an
			// option command, and is not itself a flag from either list.
			if(i < flags_arr.length - 1 && 
					list1.contains(flags_arr[i]) &&
					StringUtils.isNotBlank(flags_arr[i+1]) && 
					!map.containsKey(flags_arr[i+1]) &&
					!list1.contains(flags_arr[i+1]) &&
					!list2.contains(flags_arr[i+1])) {				
				flagsList.add(flags_arr[i]+" "+flags_arr[i+1]);
				i = i+1;
			}else {
				flagsList.add(flags_arr[i]);
			}
		}
		
		// The index order of these names is the same as opIdArr below: 0 assembler, 1 C compiler,
		// 2 C++ compiler. Entries 3 and 4 are the linkers.
		String[] toolArr = {"GNU Arm Cross Assembler",
                "GNU Arm Cross C Compiler",
                "GNU Arm Cross C++ Compiler",
                "GNU Arm Cross C Linker",
                "GNU Arm Cross C++ Linker"};

		String optionId = null;
        String[] opIdArr = new String[3];
		/* Extract -D for defs */	
        opIdArr[0] = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.defs";
        opIdArr[1] = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.defs";
        opIdArr[2] = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.defs";
        // Entries starting with "-D" lose the two-character prefix, so "-DDEBUG=1" becomes
        // "DEBUG=1".
        List<String> D_List = flagsList.stream().filter(m-> m.startsWith("-D")).collect(Collectors.toList());
		// This is the class lock that Tasks 3 and 4 hold while writing define options.
		synchronized (ProcessBuildToolConfig.class) {
		if(CollectionUtils.isNotEmpty(D_List))
		{
			String[] D_arr = D_List.toArray(new String[D_List.size()]);
			for(int i=0; i < D_arr.length; i++) D_arr[i] = D_arr[i].substring(2);
			optionId = null;
			// With no tool name the values go to all three tools and are always removed. With a
			// named tool they go only to the matching one and are removed only if the setter
			// succeeds. A linker name matches none, so the -D entries stay in the returned string.
			if(StringUtils.isBlank(toolName)) {
				setStringListOptionByID.setOptionTarget(opIdArr[0], D_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[1], D_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[2], D_arr);
				flagsList.removeAll(D_List);
			}else{
				if(toolName.equals(toolArr[0])) {
					optionId = opIdArr[0];
				}else if(toolName.equals(toolArr[1])) {
					optionId = opIdArr[1];
				}else if(toolName.equals(toolArr[2])) {
					optionId = opIdArr[2];
				}
				if(optionId != null) {
					if(setStringListOptionByID.setOptionTarget(optionId, D_arr))
						flagsList.removeAll(D_List);
				}
			}
		}
		}
		
		/* Extract -U for undefs */
        opIdArr[0] = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.undefs";
        opIdArr[1] = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.undef";
        opIdArr[2] = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.undef";
        // Undefines follow the same rules as the defines above. The C and C++ option ids end in
        // "undef", not "undefs".
        List<String> U_List = flagsList.stream().filter(m-> m.startsWith("-U")).collect(Collectors.toList());
		if(CollectionUtils.isNotEmpty(U_List))
		{
			String[] U_arr = U_List.toArray(new String[U_List.size()]);
			for(int i=0; i < U_arr.length; i++) U_arr[i] = U_arr[i].substring(2);
			
			optionId = null;
			if(StringUtils.isBlank(toolName)) {
				setStringListOptionByID.setOptionTarget(opIdArr[0], U_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[1], U_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[2], U_arr);
				flagsList.removeAll(U_List);
			}else {
				if(toolName.equals(toolArr[0])) {
					optionId = opIdArr[0];
				}else if(toolName.equals(toolArr[1])) {
					optionId = opIdArr[1];
				}else if(toolName.equals(toolArr[2])) {
					optionId = opIdArr[2];
				}
				if(optionId != null) {
					if(setStringListOptionByID.setOptionTarget(optionId, U_arr))
						flagsList.removeAll(U_List);
				}
			}
		}
		
		/* Extract -I for include-paths */
        opIdArr[0] = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.include.paths";
        opIdArr[1] = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.include.paths";
        opIdArr[2] = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.include.paths";
        // Include paths lose the "-I" prefix, so "-Iinc" becomes "inc". Entries such as "-include"
        // and "-isystem" begin with a lowercase i, so they are not picked up here.
        List<String> I_List = flagsList.stream().filter(m-> m.startsWith("-I")).collect(Collectors.toList());
		if(CollectionUtils.isNotEmpty(I_List))
		{
			String[] I_arr = I_List.toArray(new String[I_List.size()]);
			for(int i=0; i < I_arr.length; i++) I_arr[i] = I_arr[i].substring(2);
			
			optionId = null;
			if(StringUtils.isBlank(toolName)) {
				setStringListOptionByID.setOptionTarget(opIdArr[0], I_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[1], I_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[2], I_arr);
				flagsList.removeAll(I_List);
			}else {
				if(toolName.equals(toolArr[0])) {
					optionId = opIdArr[0];
				}else if(toolName.equals(toolArr[1])) {
					optionId = opIdArr[1];
				}else if(toolName.equals(toolArr[2])) {
					optionId = opIdArr[2];
				}
				if(optionId != null) {
					if(setStringListOptionByID.setOptionTarget(optionId, I_arr))
						flagsList.removeAll(I_List);
				}
			}
		}
		
		/* Extract -isystem for include-system-paths */
        opIdArr[0] = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.include.systempaths";
        opIdArr[1] = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.include.systempaths";
        opIdArr[2] = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.include.systempaths";
        List<String> isystem_List = flagsList.stream().filter(m-> m.startsWith("-isystem")).collect(Collectors.toList());
		if(CollectionUtils.isNotEmpty(isystem_List))
		{
			String[] isystem_arr = isystem_List.toArray(new String[isystem_List.size()]);
			// A paired entry "-isystem dir" drops nine characters. A joined one such as
			// "-isystemdir" drops eight. Both give "dir".
			for(int i=0; i < isystem_arr.length; i++) {
				
				if(isystem_arr[i].startsWith("-isystem ")) {
					isystem_arr[i] = isystem_arr[i].substring(9);
				}else {
					isystem_arr[i] = isystem_arr[i].substring(8);
				}
			}
			
			optionId = null;
			if(StringUtils.isBlank(toolName)) {
				setStringListOptionByID.setOptionTarget(opIdArr[0], isystem_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[1], isystem_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[2], isystem_arr);
				flagsList.removeAll(isystem_List);
			}else {
				if(toolName.equals(toolArr[0])) {
					optionId = opIdArr[0];
				}else if(toolName.equals(toolArr[1])) {
					optionId = opIdArr[1];
				}else if(toolName.equals(toolArr[2])) {
					optionId = opIdArr[2];
				}
				if(optionId != null) {
					if(setStringListOptionByID.setOptionTarget(optionId, isystem_arr))
						flagsList.removeAll(isystem_List);
				}
			}
		}
		
		/* Extract -include for include-files */
        opIdArr[0] = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.include.files";
        opIdArr[1] = "ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.include.files";
        opIdArr[2] = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.include.files";
        List<String> include_List = flagsList.stream().filter(m-> m.startsWith("-include")).collect(Collectors.toList());
		if(CollectionUtils.isNotEmpty(include_List))
		{
			String[] include_arr = include_List.toArray(new String[include_List.size()]);
			for(int i=0; i < include_arr.length; i++) {
				// Dropping eight characters and then trimming handles both "-include cfg.h" and
				// "-includecfg.h", which both give "cfg.h".
				include_arr[i] = include_arr[i].substring(8).trim();
			}
			
			optionId = null;
			if(StringUtils.isBlank(toolName)) {
				setStringListOptionByID.setOptionTarget(opIdArr[0], include_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[1], include_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[2], include_arr);
				flagsList.removeAll(include_List);
			}else {
				if(toolName.equals(toolArr[0])) {
					optionId = opIdArr[0];
				}else if(toolName.equals(toolArr[1])) {
					optionId = opIdArr[1];
				}else if(toolName.equals(toolArr[2])) {
					optionId = opIdArr[2];
				}
				if(optionId != null) {
					if(setStringListOptionByID.setOptionTarget(optionId, include_arr))
						flagsList.removeAll(include_List);
				}
			}
		}
		
		/* Extract -Xassembler for other-flags of Assembler */
        if(StringUtils.isBlank(toolName) || toolName.equals(toolArr[0])) {
        	List<String> XassemblerList = new ArrayList<String>();
			for(int i=0; i<flagsList.size();i++) {
				// Eleven characters are dropped, so "-Xassembler -g" gives "-g". A lone
				// "-Xassembler" is not collected, but it is still removed along with the others
				// when the write succeeds.
				if(flagsList.get(i).startsWith("-Xassembler") && StringUtils.isNotBlank(flagsList.get(i).substring(11).trim())) 
				XassemblerList.add(flagsList.get(i).substring(11).trim());
			}
			
			if(XassemblerList.size()>0) {
				optionId = "ilg.gnuarmeclipse.managedbuild.cross.option.assembler.flags";
				if(setStringListOptionByID.setOptionTarget(optionId, XassemblerList.toArray(new String[XassemblerList.size()]))) {
					XassemblerList = flagsList.stream().filter(m-> m.startsWith("-Xassembler")).collect(Collectors.toList());
					flagsList.removeAll(XassemblerList);
				}
			}
        }
		
		/* Extract -T -l -L -Xlinker for the linker options */
        if(StringUtils.isBlank(toolName) || toolName.equals(toolArr[3]) || toolName.equals(toolArr[4])) {
        	String T_id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.scriptfile";
        	String l_id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.libs";
        	String L_id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.paths";
        	String Xlinker_id = "ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.flags";
        	if(StringUtils.isNotBlank(toolName) && toolName.equals(toolArr[3])) {
            	T_id = "ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.scriptfile";
            	l_id = "ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.libs";
            	L_id = "ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.paths";
            	Xlinker_id = "ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.flags";
            }
        	
				List<String> T_List = new ArrayList<String>();
				for(int i=0; i<flagsList.size();i++) {
					// Both "-Tmem.ld" and a paired "-T mem.ld" give "mem.ld". A bare "-T" is
					// skipped.
					if(flagsList.get(i).startsWith("-T") && StringUtils.isNotBlank(flagsList.get(i).substring(2).trim())) {
						T_List.add(flagsList.get(i).substring(2).trim());
					}
				}
				if(T_List.size()>0) {
					Boolean status = true;
					// With no tool name the script list is written to both linkers, status stays
					// true, and the entries are always removed.
					if(StringUtils.isBlank(toolName)) {
						setStringListOptionByID.setOptionTarget("ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.scriptfile", T_List.toArray(new String[T_List.size()]));
						setStringListOptionByID.setOptionTarget("ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.scriptfile", T_List.toArray(new String[T_List.size()]));
					}else {
						status = setStringListOptionByID.setOptionTarget(T_id, T_List.toArray(new String[T_List.size()]));
					}

					if(status) {
						T_List = flagsList.stream().filter(m-> m.startsWith("-T")).collect(Collectors.toList());
						flagsList.removeAll(T_List);
					}
				}
        	
				// Runs after the group rewriting, so libraries taken from a group are picked up
				// here. "-lm" gives "m".
				List<String> l_List = flagsList.stream().filter(m-> m.startsWith("-l")).collect(Collectors.toList());
				if(CollectionUtils.isNotEmpty(l_List)) {
					String[] l_arr = l_List.toArray(new String[l_List.size()]);
					for(int i=0; i < l_arr.length; i++) l_arr[i] = l_arr[i].substring(2);
					
					Boolean status = true;
					if(StringUtils.isBlank(toolName)) {
						setStringListOptionByID.setOptionTarget("ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.libs", l_arr);
						setStringListOptionByID.setOptionTarget("ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.libs", l_arr);
					}else {
						status = setStringListOptionByID.setOptionTarget(l_id, l_arr);
					}
					if(status) flagsList.removeAll(l_List);
				}
			
				// Library paths lose the "-L" prefix, for example "-Llib" gives "lib", and they
				// follow the same no-tool and named-tool rules as the libraries.
				List<String> L_List = flagsList.stream().filter(m-> m.startsWith("-L")).collect(Collectors.toList());
				if(CollectionUtils.isNotEmpty(L_List)) {
					String[] L_arr = L_List.toArray(new String[L_List.size()]);
					for(int i=0; i < L_arr.length; i++) 
						L_arr[i] = L_arr[i].substring(2);
					
					Boolean status = true;
					if(StringUtils.isBlank(toolName)) {
						setStringListOptionByID.setOptionTarget("ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.paths", L_arr);
						setStringListOptionByID.setOptionTarget("ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.paths", L_arr);
					}else{
						status = setStringListOptionByID.setOptionTarget(L_id, L_arr);
					}
					
					if(status) flagsList.removeAll(L_List);
				}
			
				List<String> XlinkerList = new ArrayList<String>();
				for(int i=0; i<flagsList.size();i++) {
					// The "-Xlinker --gc-sections" pair made from "-Wl,--gc-sections" at the top
					// ends up here as "--gc-sections".
					if(flagsList.get(i).startsWith("-Xlinker") && StringUtils.isNotBlank(flagsList.get(i).substring(8).trim())) 
					XlinkerList.add(flagsList.get(i).substring(8).trim());
				}
				
				if(XlinkerList.size()>0) {
					Boolean status = true;
					if(StringUtils.isBlank(toolName)) {
						setStringListOptionByID.setOptionTarget("ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.flags", XlinkerList.toArray(new String[XlinkerList.size()]));
						setStringListOptionByID.setOptionTarget("ilg.gnuarmeclipse.managedbuild.cross.option.c.linker.flags", XlinkerList.toArray(new String[XlinkerList.size()]));
					}else {
						status = setStringListOptionByID.setOptionTarget(Xlinker_id, XlinkerList.toArray(new String[XlinkerList.size()]));
					}
					
					if(status){
						XlinkerList = flagsList.stream().filter(m-> m.startsWith("-Xlinker")).collect(Collectors.toList());
						flagsList.removeAll(XlinkerList);
					}
				}
        }
		
		// Whatever flags were not placed into an option are returned joined by single spaces.
		return StringUtils.join(flagsList, " ").trim();
	}

	/**
	 * An empty array returns false without touching the project. Otherwise the first configuration
	 * whose name matches hands the values to the append helper and returns its result. If none
	 * matches, the result is false.
	 */
	public static boolean setDefs(String id, String[] defines) throws Exception {
		if(defines.length<=0) return false;
		IConfiguration[] projectConfigs = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject().getConfigurations();
		for(IConfiguration config:projectConfigs) {
			if(config.getName().toString().matches(ConfigurationActive)){								
				return ConditionalAppendToMBSStringListOptionValues.setOptionValue(projectHandle,ConfigurationActive,id,defines,"","");
			}
		}
		return false;
	}
	
	/**
	 * Runs doToolByCommand for every configuration whose name matches and passes the result of one
	 * to the next. Each of those configurations also gets the parallel-build default set. If none
	 * matches, the input is returned unchanged.
	 */
	public static String getToolByCommand(String defines, String toolName) throws Exception {
		IConfiguration[] projectConfigs = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject().getConfigurations();
        for(IConfiguration config:projectConfigs) {
            if(config.getName().toString().matches(ConfigurationActive)) {
            	defines = doToolByCommand(config, defines, toolName);
            	setBehaviorParallelDef(config, true);
            }
        }
        return defines;
	}
	
	/**
	 * Asks RuntimeLibrary which commands in defines belong to the runtime library. Each one found
	 * is removed from the string as a plain substring and added to the shared list for
	 * setRuntimeLibrary.
	 */
	public static String handleRuntimeLibrary(IConfiguration config, String defines) throws Exception {
		ArrayList<String> arrRL = RuntimeLibrary.handleRuntimeLibrary(defines);
		for(String command : arrRL) {
			if(defines.contains(command)) {
				defines = defines.replace(command, "");
				arrRuntimeLibrary.add(command);
			}
		}
		return defines;
	}
	
	public static void setRuntimeLibrary(String projName, String confActive, ArrayList<String> arrRuntimeLibrary) throws Exception
	{
		RuntimeLibrary.setRuntimeLibrary(projName, confActive, arrRuntimeLibrary);
	}

	/**
	 * Only the internal Configuration class offers this setting, so any other IConfiguration is
	 * left as it is.
	 */
	public static void setBehaviorParallelDef(IConfiguration config, boolean def) {
		if(config instanceof Configuration) {
			((Configuration)config).setParallelDef(def);
		}
	}

	
	/**
	 * Fills map from command text to target. A boolean option maps to its id, and each enumerated
	 * value maps to "optionId==valueId". If the toolchain has no option with that superclass id,
	 * the id is printed and map is left unchanged.
	 */
	public static void setOptionMap(Map<String, String> map, IConfiguration config, String optionId) throws Exception {	
		IOption option = config.getToolChain().getOptionBySuperClassId(optionId);
		if(option == null) {
			System.out.println("----------"+optionId);
			return;
		}
		
		if(option.getValueType() == IOption.BOOLEAN) {
			String command = option.getCommand();
			map.put(command,optionId);
		}else if(option.getValueType() == IOption.ENUMERATED) {
			for(String optionName: option.getApplicableValues()) {
				String id = option.getId(optionName);
				String command = option.getCommand(id);
				map.put(command,optionId+"=="+id);
			}
		}
	}
    /**
     * Orders strings by length, shortest first, and orders strings of equal length alphabetically.
     */
    class StringComparator implements Comparator {
        @SuppressWarnings("unchecked")
		public int compare(Object o1,Object o2) {
            String s1 = (String)o1;
            String s2 = (String)o2;
            int num = new Integer(s1.length()).compareTo(new Integer(s2.length()));
            if(num == 0) {
                return s1.compareTo(s2);
            }
            return num;
        }
    }
}
