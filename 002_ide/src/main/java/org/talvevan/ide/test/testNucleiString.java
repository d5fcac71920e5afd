/*
 * main fills the static npkMap with four keys and prints each test expression twice: once as a
 * label carrying the expected result, and once as the result of expanding it through PackageString
 * with that map. The cases cover strip, contains, upper, lower, concat, join, startswith and
 * endswith. They end with a compiler-flag string that combines several placeholders.
 */
package org.talvevan.ide.test;

import java.util.HashMap;
import java.util.Map;

import org.talvevan.ide.common.PackageString;

public class testNucleiString {

static Map<String, Object> npkMap;


public static void main(String[] args) throws Exception {

	
	// npkMap is static and must be filled before verficationVariable runs, because the helper
	// reads it directly.
	npkMap = new HashMap<String, Object>();
	String mapKey = "linker_script";
	String mapVal = "test";
	npkMap.put(mapKey, mapVal);
	
	// Dotted names such as "nuclei_core.arch" are stored as plain map keys, just like
	// "linker_script".
	mapKey = "nuclei_core.arch";
	mapVal = "ttttt";
	npkMap.put(mapKey, mapVal);
	
	mapKey = "nuclei_archext";
	mapVal = "ggggg";
	npkMap.put(mapKey, mapVal);
	
	mapKey = "nuclei_core.abi";
	mapVal = "ffff";
	npkMap.put(mapKey, mapVal);
	
	
	// mapVal holds the last value put into the map, "ffff".
	System.out.println("${linker_script} = " +  mapVal);
	
	String string = "$('strip(${linker_script})')";
	System.out.println("去两端空格    $( strip(${linker_script}))====> true");
	System.out.println(verficationVariable(string));
	
	
	System.out.println("包含  $(contains(${linker_script}, nmsis) )====> false");
	System.out.println(verficationVariable("$(contains('${linker_script}', nmsis))"));
	
	
	System.out.println("包含 $(contains([${linker_script},v], v)====>true)");
	System.out.println(verficationVariable("$(contains([${linker_script},v], v))"));
	
	
	System.out.println("大写 $(upper(\"${linker_script}CD\")====> TESTCD)");
	System.out.println(verficationVariable("$(upper(\"${linker_script}CD\"))"));
	
	
	System.out.println("小写 $(lower(\"${linker_script}CD\")====>testcd)");
	System.out.println(verficationVariable("$(lower(\"${linker_script}CD\"))"));
	
	
	System.out.println("连接 $(concat(${linker_script}, v)====>)");
	System.out.println(verficationVariable("$(concat(${linker_script}, v)== \"v\")"));
	
	
	System.out.println("用“”连接数组 $(join([${linker_script},v], ''))====>");
	System.out.println(verficationVariable("$(join([${linker_script},v], ''))"));
	
	
	System.out.println("以X开头 $(startswith(${linker_script}, test))====>");
	System.out.println(verficationVariable("$(startswith(${linker_script}, test))"));
	
	
	System.out.println("以X结尾 $(endswith(${linker_script}, 123))====>");
	System.out.println(verficationVariable("$(endswith(${linker_script}, 123))"));
	
	
	System.out.println("连接 $(join(, ${linker_script}) )====>");
	System.out.println(verficationVariable("$(join(, ${linker_script}))"));
	
	
	System.out.println("连接  $(join(${linker_script}, ''))====>");
	System.out.println(verficationVariable("$(join(${linker_script}, ''))"));
	
	// This single line mixes plain ${ } placeholders with a $(join(...)) call, so substitution and
	// function evaluation are tested together.
	System.out.println("-march=${nuclei_core.arch}$(join(${nuclei_archext},'')) -mabi=${nuclei_core.abi}");
	System.out.println(verficationVariable("-march=${nuclei_core.arch}$(join(${nuclei_archext},'')) -mabi=${nuclei_core.abi}"));
	
}





/**
 * This repeats the helper in test: null or empty input gives "", and otherwise line separators in
 * the expansion become single spaces.
 */
public static String verficationVariable(String variableStr) throws Exception {
	String ret = "";
	
	// 开始转换
	if (variableStr != null && !variableStr.isEmpty()) {
		ret = PackageString.toTranslationVariableToString(variableStr, npkMap);
		ret = ret.replaceAll(System.getProperty("line.separator"), " ");
	}else {
		ret = "";
	}
	return ret;
}

	
}
