/*
 * main runs three external commands in sequence. The first two use the p2 director to install a
 * feature group from a repository and then uninstall it, and the third starts the IDE with -clean
 * on a given workspace. The output of each command is printed before the next one starts, and then
 * the JVM exits. test1 checks a glob path match, and test2 expands a ${linker_script} placeholder
 * through verficationVariable using the static npkMap.
 */
package org.talvevan.ide.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.talvevan.ide.common.PackageString;
import org.talvevan.ide.common.PackageUrl;

public class test {
	

static Map<String, Object> npkMap;
/**
 * Matches a ${name} placeholder and captures name lazily, so "${a}${b}" gives two matches instead
 * of one.
 */
static String regStr = "\\$\\{(.*?)\\}";


public static void main(String[] args) throws Exception {

	String[] command = {"C:/Users/sampleuser/Documents/test/NucleiStudio_IDE_202502-win64/NucleiStudio/NucleiStudio.exe",
            "-application", "org.eclipse.equinox.p2.director",
            "-noSplash",
            "-repository", "file:/C:/Users/sampleuser/Documents/nuclei-studio-ci/feature/org.eclipse.embedcdt.repository_bak",
            "-installIU", "org.talvevan.ide.tools.nice.feature.group"};

    // readLine blocks until the process closes its standard output, which keeps the three commands
    // strictly in order; standard error is merged into standard output.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    InputStreamReader rd = new InputStreamReader(process.getInputStream());
    BufferedReader input = new BufferedReader (rd);
    String line;
    while ((line = input.readLine()) != null) {
		System.out.println(line);
	}
    
    
    String[] command1 = {"C:/Users/sampleuser/Documents/test/NucleiStudio_IDE_202502-win64/NucleiStudio/NucleiStudio.exe",
            "-application", "org.eclipse.equinox.p2.director",
            "-noSplash",
            "-uninstallIU", "org.talvevan.ide.tools.nice.feature.group"};

    Process process1 = new ProcessBuilder(command1).redirectErrorStream(true).start();
    InputStreamReader rd1 = new InputStreamReader(process1.getInputStream());
    BufferedReader input1 = new BufferedReader (rd1);
    while ((line = input1.readLine()) != null) {
		System.out.println(line);
	}
    
    // The runtime MXBean name usually has the form pid@host, so the part before "@" is printed as
    // the process ID.
    String processId = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
    System.out.println("当前进程ID: " + processId);
    String path = "C:\\Users\\sampleuser\\NucleiStudio_workspace0303-2";
    String[] command2 = {"C:/Users/sampleuser/Documents/test/NucleiStudio_IDE_202502-win64/NucleiStudio/NucleiStudio.exe",
    		"-clean", 
    		"-data", 
    		path};

    Process process2 = new ProcessBuilder(command2).redirectErrorStream(true).start();
    InputStreamReader rd2 = new InputStreamReader(process2.getInputStream());
    BufferedReader input2 = new BufferedReader (rd2);
    while ((line = input2.readLine()) != null) {
		System.out.println(line);
	}
    // System.exit ends the JVM even if other non-daemon threads are still running.
    System.exit(0);
}


public static void test1() {
	String child_dir = "C:/Users/otheruser/nuclei-pack-npk/NPKs/nuclei/Software_Development_Kit/sdk-nuclei_sdk/0.3.2/nuclei-sdk-sampledev-npk_qemu_pext/NMSIS/Core/Include";
	String pattern = "glob:**Core/Include";
    // In a glob, "**" crosses directory separators, so the pattern matches any path ending in
    // "Core/Include", and this check prints true for child_dir.
    PathMatcher matcher = FileSystems.getDefault().getPathMatcher(pattern);
    boolean matches = matcher.matches(Paths.get(child_dir));
    System.out.println(matches);
    System.out.println(PackageUrl.checkPattern("fadfadf*.h"));
}

public static void test2() throws Exception {
	npkMap = new HashMap<String, Object>();
	String mapKey = "linker_script";
	String mapVal = "gcc_256K.ld";
	npkMap.put(mapKey, mapVal);
	
	
	// The string mixes a $( ) expression with a ${linker_script} placeholder, which npkMap maps to
	// "gcc_256K.ld".
	String content = "$( \"x${linker_script}\" == \"x\" )";
	
	
	System.out.println(verficationVariable(content));
	
}

/**
 * A null or empty input returns "" without calling PackageString, and npkMap must be filled before
 * any other call.
 */
public static String verficationVariable(String variableStr) throws Exception {
	String ret = "";
	
	// 开始转换
	if (variableStr != null && !variableStr.isEmpty()) {
		ret = PackageString.toTranslationVariableToString(variableStr, npkMap);
		// The line separator is used as a regular expression, so on Windows a result of "a\r\nb"
		// becomes "a b".
		ret = ret.replaceAll(System.getProperty("line.separator"), " ");
	}else {
		ret = "";
	}
	return ret;
}

	
}
