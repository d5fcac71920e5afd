/*
 * main sets linker_script to "123" in the static npkMap and prints a label carrying the expected
 * value before each case. Comparisons, contains, startswith and endswith go through
 * verificationCondition, which returns a boolean from PackageString. The arithop expressions go
 * through verficationVariable, which returns the expanded string. Together the cases cover string
 * functions and the arithmetic operators +, -, *, /, %, the ternary and double negation applied to
 * 123 and 22.
 */
package org.talvevan.ide.test;

import java.util.HashMap;
import java.util.Map;

import org.talvevan.ide.common.PackageString;

public class testString {

static Map<String, Object> npkMap;


public static void main(String[] args) throws Exception {
	// The map must exist before either helper runs, because both helpers read the static field
	// directly.
	npkMap = new HashMap<String, Object>();
	String mapKey = "linker_script";
	String mapVal = "123";
	npkMap.put(mapKey, mapVal);
	
	
	System.out.println("${linker_script} = " +  mapVal);
	
	String string = "$('strip(${linker_script})' == \"\" )";
	System.out.println("去两端空格    $( strip(${linker_script}) == \"\" )====> true");
	System.out.println(verificationCondition(string));
	
	
	System.out.println("包含  $(contains(${linker_script}, nmsis) )====> false");
	System.out.println(verificationCondition("$(contains('${linker_script}', nmsis))"));
	
	
	System.out.println("包含 $(contains([${linker_script},v], v)====>true)");
	System.out.println(verificationCondition("$(contains([${linker_script},v], v))"));
	
	
	System.out.println("大写 $(upper(\"${linker_script}CD\") == \"CD\"====> true)");
	System.out.println(verificationCondition("$(upper(\"${linker_script}CD\") == \"CD\")"));
	
	
	System.out.println("小写 $(lower(\"${linker_script}CD\") == \"cd\"====>true)");
	System.out.println(verificationCondition("$(lower(\"${linker_script}CD\") == \"cd\")"));
	
	
	System.out.println("连接 $(concat(${linker_script}, v) == \"v\"====>)");
	System.out.println(verificationCondition("$(concat(${linker_script}, v)== \"v\")"));
	
	
	System.out.println("用“”连接数组 $(join([${linker_script},v], '') == \"v\")====>");
	System.out.println(verificationCondition("$(join([${linker_script},v], '') == \"v\")"));
	
	
	System.out.println("以X开头 $(startswith(${linker_script}, test))====>");
	System.out.println(verificationCondition("$(startswith(${linker_script}, test))"));
	
	
	System.out.println("以X结尾 $(endswith(${linker_script}, 123))====>");
	System.out.println(verificationCondition("$(endswith(${linker_script}, 123))"));
	
	
	System.out.println("连接 $(join(, ${linker_script}) == \"test\")====>");
	System.out.println(verificationCondition("$(join(, ${linker_script})== \"test\")"));
	
	
	System.out.println("连接  $(join(${linker_script}, '')) == \"test\"====>");
	System.out.println(verificationCondition("$(join(${linker_script}, '') == \"test\")"));
	
	
	// This is the only arithop case evaluated as a condition; the ones after it print the computed
	// value instead.
	System.out.println("数学运算  $(arithop(${linker_script}+22) > 1000)====>");
	System.out.println(verificationCondition("$(arithop(${linker_script}+22) > 1000)"));
	
	
	System.out.println("加  $(arithop(${linker_script}+22))====>");
	// From here on, verficationVariable returns the expanded text, so the printed line shows the
	// arithmetic result rather than true or false.
	System.out.println(verficationVariable("$(arithop(${linker_script}+22))"));
	
	
	System.out.println("减  $(arithop(${linker_script}-22))====>");
	System.out.println(verficationVariable("$(arithop(${linker_script}-22))"));
	
	
	System.out.println("乘  $(arithop(${linker_script}*22))====>");
	System.out.println(verficationVariable("$(arithop(${linker_script}*22))"));
	
	
	System.out.println("除  $(arithop(${linker_script}/22))====>");
	System.out.println(verficationVariable("$(arithop(${linker_script}/22))"));
	
	
	System.out.println("除  $(arithop(${linker_script}>22?1:0))====>");
	System.out.println(verficationVariable("$(arithop(${linker_script}>22?1:0))"));
	
	
	System.out.println("除  $(arithop(${linker_script}%22))====>");
	System.out.println(verficationVariable("$(arithop(${linker_script}%22))"));
	
	
	System.out.println("除  $(arithop(!!${linker_script}))====>");
	System.out.println(verficationVariable("$(arithop(!!${linker_script}))"));
}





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


/**
 * A null or empty condition counts as satisfied and returns true without calling PackageString.
 */
public static boolean verificationCondition(String condition) throws Exception {		
	// 开始转换
	if (condition != null && !condition.isEmpty()) {
		return PackageString.toTranslationVariableToBoolean(condition, npkMap);
	}else {
		// Treating an empty condition as true means an entry with no condition always passes.
		return true;
	}
}

}
