/*
 * Expands template text in two stages. First, ${key} placeholders are replaced with values from a
 * caller-supplied map. Then $(...) function expressions such as upper, contains, list_get, obj and
 * arithop are rewritten into literal text by a fixed chain of regex handlers that toTranslationStr
 * runs. The two public entry points set the shared static fields allMap and map before anything
 * else runs, and the defined, obj, obj_end and glob handlers read those fields. A handler called
 * directly therefore sees whatever the last entry-point call stored. The Boolean entry point also
 * types each substituted value and evaluates the final text with a JavaScript script engine.
 */
package org.talvevan.ide.common;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.talvevan.ide.pack.source.repository.Choices;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.pack.source.repository.Param;
import org.talvevan.ide.processes.Common;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Every member is static. allMap and map are overwritten by each call to either entry point, so
 * all callers share them.
 */
public class PackageString {

	// 定义公共参数
	static String ICMP="icmp";
	/**
	 * toTranslationStr tests these names as plain substrings to decide whether to run a handler.
	 * For example, "contains" also occurs inside "regexcontains", so one name can trigger several
	 * handlers, and the regexes decide what is rewritten.
	 */
	static String REGEXCONTAINS="regexcontains";	
	static String OBJ="obj";
	static String OBJ_END="obj_end";	
	static String GLOB="glob";		
	static String LIST_GET="list_get";
	static String LIST_SET="list_set";			
	static String LIST_ADD="list_add";	
	static String LIST_DEL="list_del";	
	static String LIST_SIZE="list_size";			
	static String LIST_SUB="list_sub";	
	static String SUBST="subst";		
	static String UPPER="upper";
	static String LOWER="lower";	
	static String CONTAINS="contains";  
	static String JOIN="join";
	static String CONCAT="concat";
	static String STRIP="strip";
	static String STARTSWITH="startswith";
	static String ENDWITH="endswith";
	static String ARITHOP="arithop";  
	static String NPACK="npack";
	static String NPACKINSTALLDIR="npack_installdir";
	static String DEFINED="defined";

	// 定义公共正则表达式
	static String regStr = "\\$\\{(.*?)\\}";
	/**
	 * Used with String.matches, so the whole text must start with $( and end with ). The lazy
	 * group is then forced to span everything in between.
	 */
	static String regIsVariable = "^\\$\\((.*?)\\)";
	/**
	 * Matches a complete double-quoted token of letters, digits, underscore and hyphen; an empty
	 * "" also matches because of {0,}.
	 */
	static String regIsString = "^\"[a-zA-Z0-9_-]{0,}\"$";
	static String regCondition = "\\$\\((.*?)\\)";

	/**
	 * These inner-function patterns do not include the $( ) wrapper, so after rewriting, text such
	 * as $(true) or $("ABC") remains for toTranslationCondition to unwrap. The lazy groups stop at
	 * the first ')', so an argument cannot contain a closing parenthesis.
	 */
	static String regUpper = UPPER + "\\((.*?)\\)";
	static String regArithop = ARITHOP + "\\((.*?)\\)";
	static String regNpack = NPACK + "\\((.*?)\\)";
	static String regNpackInstallDir = NPACKINSTALLDIR + "\\((.*?)\\)";
	static String regLower = LOWER + "\\((.*?)\\)";
	/**
	 * The list form needs the first argument in square brackets, and its lazy group stops at the
	 * first ']'. The string form splits at the first comma, so its first argument cannot contain a
	 * comma.
	 */
	static String regContainsForList = CONTAINS + "\\(\\[(.*?)\\]\\,(.*?)\\)";
	static String regContainsForStr = CONTAINS + "\\((.*?)\\,(.*?)\\)";
	static String regJoinForList = JOIN + "\\(\\[(.*?)\\]\\,(.*?)\\)";
	static String regJoinForStr = JOIN + "\\((.*?)\\,(.*?)\\)";
	static String regConcat = CONCAT + "\\((.*?)\\)";
	static String regStrip = STRIP + "\\((.*?)\\)";
	static String regStartswith = STARTSWITH + "\\((.*?)\\,(.*?)\\)";
	static String regEndwith = ENDWITH + "\\((.*?)\\,(.*?)\\)";

	/**
	 * The first two arguments end at the first and second commas; the third runs to the first ')',
	 * so only the third may contain commas.
	 */
	static String regSubst = SUBST + "\\((.*?)\\,(.*?)\\,(.*?)\\)";
	/*
	 * 匹配列表的
	 */
	static String regInt = "^[-\\+]?[\\d]*$"; 
	/**
	 * regInt also matches an empty string and a lone sign such as "-". Callers that parse the
	 * value therefore need a separate digit check, as the Boolean path has. regList only requires
	 * the whole value to start with '[' and end with ']'.
	 */
	static String regList = "^\\[.*?\\]$";
	/**
	 * The list patterns include the $( ) wrapper, so their result replaces the whole expression.
	 * Group 1 may contain commas because the lazy match extends until a comma followed by digits
	 * and "))". An empty index still matches, and Integer.parseInt("") then throws
	 * NumberFormatException in the get, set, add and del handlers.
	 */
	static String regListGet = "\\$\\("+LIST_GET+"\\((.*?)\\,(\\d*)\\)\\)";
	static String regListSet = "\\$\\("+LIST_SET+"\\((.*?)\\,(\\d*),(.*?)\\)\\)";
	static String regListAdd = "\\$\\("+LIST_ADD+"\\((.*?)\\,(\\d*),(.*?)\\)\\)";
	static String regListDel = "\\$\\("+LIST_DEL+"\\((.*?)\\,(\\d*)\\)\\)";
	static String regListSize = "\\$\\("+LIST_SIZE+"\\((.*?)\\)\\)";
	/**
	 * Both bounds may be empty here; the sub handler defaults an empty start to 0 and an empty end
	 * to the list length.
	 */
	static String regListSub = "\\$\\("+LIST_SUB+"\\((.*?)\\,(\\d*),(.*?)\\)\\)";

	
	static String regIcmp="\\$\\("+ICMP+"\\((.*?)\\,(.*?)\\)\\)";
	static String regRegexcontains="\\$\\("+REGEXCONTAINS+"\\((.*?)\\,(.*?)\\)\\)";
	/**
	 * Group 2 captures the whole trailing chain of .name segments, for example ".bb.cc" in
	 * $(obj(aa).bb.cc).
	 */
	static String regObj="\\$\\("+OBJ+"\\((.*?)\\)\\)((\\.\\w+)*)";
	static String regObjEnd="\\$\\("+OBJ_END+"\\((.*?)\\)\\)((\\.\\w+)*)";	
	static String regGlob="\\$\\("+GLOB+"\\((.*?)\\)\\)";	
	/**
	 * Whitespace is allowed around $, the parentheses and the name, unlike the other patterns.
	 */
	static String regDefined="\\$\\s*\\(\\s*"+DEFINED+"\\s*\\((.*?)\\s*\\)\\s*\\)";
	
	/**
	 * The source map passed to the last entry-point call. toTranslationDefined checks keys in it,
	 * and toTranslationRegObjEnd reads the currently selected values from it.
	 */
	static Map<String,Object> allMap;
	/**
	 * The "yml_conf_data" entry of the source map, or a new empty map when that key is absent. The
	 * obj, obj_end and glob handlers look up Conf entries here.
	 */
	static Map<String,Conf> map;
	/***
	 * 功能：
	 * 将字符串中的 ${key} 替换成 sourceMap 中对应的值，再进行函数转义
	 * @param variableStr
	 * @param sourceMap
	 * @return 如果有多个字符串使逗号"," 隔开
	 */
	public static String toTranslationVariableToString(String variableStr, Map<String, Object> sourceMap) throws Exception {
		// Replaces each ${key} whose value is present and non-null with that value, trimming
		// spaces around commas. For example, with a = "x , y", "dir=${a}" becomes "dir=x,y".
		// Unknown keys and null values leave the placeholder text in place. The result then goes
		// through toTranslationStr. A null input returns "" only after the static maps have
		// already been reset.
		allMap = sourceMap;
		if(sourceMap.containsKey("yml_conf_data"))
			map = (Map<String,Conf>) sourceMap.get("yml_conf_data");
		else
			map = new HashMap<String,Conf>();
		
		if(variableStr == null)return "";
		Pattern p = Pattern.compile(regStr);
		Matcher m = p.matcher(variableStr);
		// The matcher scans the original string while replacements go into variableStr.
		// String.replace swaps every occurrence, so a repeated placeholder is handled by its first
		// match, and later matches find nothing left to replace.
		while (m.find()) {
			String oldStr = m.group(0).toString().replace("\"","").trim();		
			String newStrKey = m.group(1).toString().replace("\"","").trim();		
			String newStr = "";	
			if( sourceMap.containsKey(newStrKey) && sourceMap.get(newStrKey) != null){
				newStr = sourceMap.get(newStrKey).toString();
				// Splitting on commas and rejoining removes spaces around list items, so "a, b" is
				// inserted as "a,b".
				if(newStr.length() > 0){
					String[] cstrs = newStr.split(",");
					for(int i = 0; i < cstrs.length; i++){cstrs[i] = cstrs[i].trim();}
					newStr = String.join(",",cstrs);
				}
				//替换字符串
				variableStr = variableStr.replace(oldStr, newStr);
			}
		}
		//变量转化
		variableStr = toTranslationStr(variableStr);
		return variableStr;
	}
	/**
	 * 功能：
	 * 确定text文件的 匹配项为布尔值 或 数值（整型、浮点数) 或列表 的值    condition 
	 * 1.text文本变量替换 
	 * 2....... 
	 * 3.布尔、数字转换转义 
	 * 3.1 如果是字符串需要 收尾添加双引号 " " 
	 * 3.2 如果是 布尔和数字 就需要确定取值 
	 * 3.3 如果是列表 不用处理
	 * 
	 * @param content
	 * @param sourceMap   字符串转化成逻辑状态
	 * @return
	 */
	public static boolean toTranslationVariableToBoolean(String content, Map<String, Object> sourceMap) throws Exception{		
		// Builds a JavaScript expression: each ${key} becomes a typed literal, the function
		// expressions are rewritten by toTranslationStr, and the engine evaluates the text. The
		// result is true only when the evaluated text equals "true", ignoring case. Unlike the
		// string entry point, a missing or null value is inserted as an empty string literal.
		allMap = sourceMap;
		if(sourceMap.containsKey("yml_conf_data"))
			map = (Map<String,Conf>) sourceMap.get("yml_conf_data");
		else
			map = new HashMap<String,Conf>();	
		Matcher con = Pattern.compile(regStr).matcher(content);
		while (con.find() ) {
			String oldStr = con.group(0).toString().replace("\"","").trim();		
			String newStrKey = con.group(1).toString().replace("\"","").trim();		
			String newStr = "";	
			// A missing key and a null value both leave newStr empty, which the next branch turns
			// into "".
			if(sourceMap.get(newStrKey) != null){
				newStr = sourceMap.get(newStrKey).toString();
				if(newStr.length() > 0){
					String[] cstrs = newStr.split(",");
					for(int i = 0; i < cstrs.length; i++){cstrs[i] = cstrs[i].trim();}
					newStr = String.join(",",cstrs);
				}
			}
			// For an empty value, a quoted placeholder "${v}" first becomes four quotes.
			// Collapsing the first three to one leaves "", so both quoted and bare placeholders
			// end up as one empty JS string.
			if(newStr.equals("")) {
				content = content.replace(oldStr,"\"\"");
				content = content.replace("\"\"\"","\"");
			}
			else
			{
				//数字字符串不需要 转义
				Pattern p = Pattern.compile(regInt);
				Matcher m = p.matcher(newStr);
				// The digit check excludes an empty value and a lone sign, which regInt accepts.
				// BigInteger allows any length without overflow and normalises the text: "+007" is
				// inserted as 7.
				if(m.matches()==true && newStr.matches(".*\\d.*"))
				{
					content = content.replace(oldStr,new BigInteger(newStr).toString());
				}else if( Pattern.compile(regList).matcher(newStr).matches() == true ) {
					content = content.replace(oldStr,newStr);
				}
				else
				{
					// A quote or backslash in the value is escaped, so the value stays inside its string literal
					newStr = newStr.replace("\\", "\\\\").replace("\"", "\\\"");
					// Any other value is wrapped in double quotes so it becomes a JS string
					// literal.
					content = content.replace(oldStr,"\"" +  newStr + "\""); 
					// 防止字符串连续替换 添加了双引号
					if(content.matches("(.*?)\"[a-zA-Z0-9]{0,}\"" + newStr + "\"[a-zA-Z0-9]{0,}\"(.*?)") == true){
						// This runs when the placeholder was already written in quotes, so
						// wrapping gave ""abc""; the check finds the quoted value flanked by quote
						// pairs, and replacing "abc" with abc leaves "abc". newStr is placed into
						// the regex unescaped, so regex metacharacters in the value are read as
						// pattern syntax.
						content = content.replace("\"" +  newStr + "\"",newStr);
					}
				}					
			}
		}
		//变量转化
		content = toTranslationStr(content);
		// If no engine is registered under "JavaScript", getEngineByName returns null and the eval
		// call throws NullPointerException. A ScriptException is only logged, and the unevaluated
		// text is parsed instead.
		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName("JavaScript");
		try {  
		    content = engine.eval(content).toString();  
		} catch (ScriptException e) {  
		    Logging.sys(e);
		}
		// The Boolean(String) constructor yields true only for "true" in any letter case, so any
		// other result, including the unevaluated text left by a ScriptException, gives false.
		return  new Boolean(content); 
	}	
	//模拟ENDWITH
	//$(endwith("ab","a"))
	public static String toTranslationEndwith(String content) throws Exception{
		// Both arguments have every double quote removed and are trimmed before comparing; for
		// example, endwith("ab","b") becomes true. The surrounding $( ) is left for
		// toTranslationCondition.
		Pattern p = Pattern.compile(regEndwith);
		Matcher m = p.matcher(content);
		while (m.find()) {
			boolean		contentstr = m.group(1).toString().replace("\"","").trim().
					 endsWith(m.group(2).toString().replace("\"","").trim());			
			content = content.replace(m.group(0).toString(),
					String.valueOf(contentstr));
		}	
		return content;	
	}
	//模拟STARTSWITH
	//$(startswith("ab","a"))
	public static String toTranslationStartswith(String content) throws Exception{
		// Same steps as toTranslationEndwith, using startsWith.
		Pattern p = Pattern.compile(regStartswith);
		Matcher m = p.matcher(content);
		while (m.find()) {
			boolean		contentstr = m.group(1).toString().replace("\"","").trim().
					 startsWith(m.group(2).toString().replace("\"","").trim());			
			content = content.replace(m.group(0).toString(),
					String.valueOf(contentstr));
		}	
		return content;	
	}
	//$(subst("ab","a","b"))
	public static String toTranslationSubst(String content) throws Exception{
		// Replaces every occurrence of the second argument in the first; for example,
		// subst("a.b",".","_") becomes a_b. The result is inserted without quotes.
		Pattern p = Pattern.compile(regSubst);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String str = m.group(0);
			String arg1 = m.group(1).replace("\"","").trim();
			String arg2 = m.group(2).replace("\"","").trim();
			String arg3 = m.group(3).replace("\"","").trim();			
			String contentstr = arg1.replace(arg2, arg3).replace("\"","").trim();
			contentstr = arg1.replace(arg2, arg3);
			content = content.replace(str,contentstr);			
		}
		return content;
	}
	// $(list_get("a,b,c",1))
	public static String toTranslationGet(String content) throws Exception {
		// Drops the first and last character of the list argument, which are the quotes in
		// "a,b,c". For example, $(list_get("a,b,c",1)) gives b. An index past the end throws
		// ArrayIndexOutOfBoundsException.
		Pattern p = Pattern.compile(regListGet);
		Matcher m = p.matcher(content);

		while (m.find()) {
			String str = m.group(0);
			String arg1 = m.group(1);
			arg1 = arg1.substring(1, arg1.length() - 1);
			String arg2 = m.group(2);
			int i = Integer.parseInt(arg2);
			// A list of lists is written as "[1,2],[3,4]": after the quotes go, the outer brackets
			// are trimmed and the text is split on "],[". Each piece then gets its brackets back,
			// so index 1 yields [3,4].
			if (arg1.contains("],[")) {
				String substring = arg1.substring(1, arg1.length() - 1);
				String[] split = substring.split("\\],\\[");
				String contentstr = "[" + split[i] + "]";
				content = content.replace(str, contentstr);
			} else {
				String[] split = arg1.split(",");
				String contentstr = split[i];
				content = content.replace(str, contentstr);
			}
		}
		return content;
	}
	/**
	 * Rebuilds the list without the element at the index; for example, "a,b,c" with index 1 gives
	 * [a,c]. An index past the end removes nothing, and the result is always bracketed. list is
	 * cleared for each match because it is reused.
	 */
	public static String toTranslationDel(String content) throws Exception {
		List<String> list = new ArrayList<String>();
		Pattern p = Pattern.compile(regListDel);
		Matcher m = p.matcher(content);

		while (m.find()) {
			list.clear();
			String str = m.group(0);
			String arg1 = m.group(1);
			arg1 = arg1.substring(1, arg1.length() - 1);
			String arg2 = m.group(2);
			int i = Integer.parseInt(arg2);
			if (arg1.contains("],[")) {
				String substring = arg1.substring(1, arg1.length() - 1);
				String[] split = substring.split("\\],\\[");
				for (int j = 0; j < split.length; j++) {
					if (j != i) list.add("[" + split[j] + "]");
				}
			} else {
				String[] split = arg1.split(",");			
				for (int j = 0; j < split.length; j++) {
					if (j != i) list.add(split[j]);
				}
			}
			String join = "[" + StringUtils.join(list, ",") + "]";
			content = content.replace(str, join);
		}
		return content;
	}
	/**
	 * Counts items after the same unwrapping as list_get; for example, "a,b,c" gives 3. An empty
	 * list "" still gives 1, because splitting an empty string yields one empty item.
	 */
	public static String toTranslationSize(String content) throws Exception {
		Pattern p = Pattern.compile(regListSize);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String str = m.group(0);
			String arg1 = m.group(1);
			arg1 = arg1.substring(1, arg1.length() - 1);
			String[] split;
			if (arg1.contains("],[")) {
				String substring = arg1.substring(1, arg1.length() - 1);
				split = substring.split("\\],\\[");				
			} else {
				split = arg1.split(",");
			}
			String size = split == null ? "" : ("" + split.length);

			content = content.replace(str, size);
		}
		return content;
	}
	/**
	 * Returns the items from start up to end, with end exclusive; for example, "a,b,c,d" with 1
	 * and 3 gives [b,c]. Nested lists keep their brackets on each item.
	 */
	public static String toTranslationSub(String content) throws Exception {
		Pattern p = Pattern.compile(regListSub);
		Matcher m = p.matcher(content);
		while (m.find()) {
				String str = m.group(0);
				String arg1 = m.group(1);
				String join;
				arg1 = arg1.substring(1, arg1.length() - 1);
				String[] split;
				if (arg1.contains("],[")) {
					String substring = arg1.substring(1, arg1.length() - 1);
					split = substring.split("\\],\\[");
					for (int i = 0; i < split.length; i++) {
						split[i] = "[" + split[i] + "]";
					}
				} else {
					split = arg1.split(",");
				}
				String arg2 = m.group(2);
				// An empty start defaults to 0 and an empty end to the item count;
				// StringUtils.join returns an empty string when end is not greater than start,
				// giving [].
				int start = StringUtils.isEmpty(arg2) ? 0 : Integer.parseInt(arg2);
				String arg3 = m.group(3);
				int end = StringUtils.isEmpty(arg3) ? split.length : Integer.parseInt(arg3);
				join = "[" + StringUtils.join(split, ",", start, end) + "]";
				content = content.replace(str, join);			
		}
		return content;
	}

	/**
	 * Trims both arguments and compares them ignoring case, without removing quotes. So
	 * icmp("A","a") gives true, but "A" compared with an unquoted a gives false. The pattern
	 * covers the $( ) wrapper, so the bare true or false replaces it.
	 */
	public static String toTranslationRegIcmp(String content) throws Exception{
		Pattern p = Pattern.compile(regIcmp);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String str = m.group(0);
			String arg1 = m.group(1);
			String arg2 = m.group(2);
			
			if(StringUtils.isNotBlank(arg1))
				arg1 = arg1.trim();
			if(StringUtils.isNotBlank(arg2))
				arg2 = arg2.trim();
			
			content = content.replace(str, String.valueOf(StringUtils.equalsIgnoreCase(arg1, arg2)));
		}
		return content;
	}	
	
	//$(regexcontains("192.168.0.1","\d.\d.\d.\d"))
	public static String toTranslationRegExcontains(String content) throws Exception{
		Pattern p = Pattern.compile(regRegexcontains);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String str = m.group(0);
			String arg1 = m.group(1);
			String arg2 = m.group(2);
			
			if(StringUtils.isNotBlank(arg1))
				arg1 = StringUtils.strip(arg1.trim(), "\"");
			if(StringUtils.isNotBlank(arg2))
				arg2 = StringUtils.strip(arg2.trim(), "\"");
			Pattern pattern = Pattern.compile(arg2);
			Matcher matcher = pattern.matcher(arg1);
			boolean b = matcher.find();			
			if(b)
				content = content.replace(str, "true");
			else
				content = content.replace(str, "false");
		}
		return content;
	}	
	//检索一个yml文件中的对象
	//$(obj("aa").bb.cc.dd)
	public static String toTranslationRegObj(String content) throws Exception{
		Pattern p = Pattern.compile(regObj);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String str = m.group(0);
			String arg1 = m.group(1);
			String arg2 = m.group(2);
			// A blank or unknown key skips the match and leaves its text unchanged.
			if (StringUtils.isBlank(arg1) || !map.containsKey(arg1)) {
				continue;
			}
			Object conf = map.get(arg1.trim());
			if(conf != null) {
				String[] arr = arg2.trim().split("\\.");
				for (String part : arr) {
					if(StringUtils.isBlank(part)) continue;
					conf = toMethod(conf, part);
				}
			}
			// String concatenation turns a null end of the chain into the text "null".
			content = content.replace(str, "" + conf);
		}
		return content;
	}	
	/**
	 * Applies one chain segment by calling the getter named "get" plus the capitalised segment;
	 * for example, segment cc calls getCc(). A missing getter throws NoSuchMethodException.
	 */
	public static Object toMethod(Object obj, String methodName) throws Exception {
		if(obj == null) return obj;
		// A String or Boolean ends the walk: it comes back as text, and any further segments leave
		// it as is.
		if(obj instanceof String || obj instanceof Boolean) {
			return "" + obj;
		}else if(obj instanceof ArrayList) {
			List<Object> list = (ArrayList<Object>) obj;
			List<Object> result = new ArrayList<>();
			Boolean isEnd = false;
			for (Object object : list) {
				Object str = toMethod(object, methodName);
				if(str == null) continue;
				if(str instanceof String || str instanceof Boolean) {
					result.add("" + str);
					isEnd = true;
				}else if(str instanceof ArrayList) {
					result.addAll((ArrayList) str);
				}else {
					result.add(str);
				}
			}
			// If any element produced text, the whole result becomes one bracketed string such as
			// [x,y]; otherwise it stays a list of objects for the next segment.
			if(isEnd) {
				obj = "[" + StringUtils.join(result, ",") + "]";
			}else {
				obj = result;
			}
		}else {
			Method method = obj.getClass().getMethod("get" + StringUtils.capitalise(methodName));
			obj = method.invoke(obj);
			Logging.logInfo("[LOG] "+obj, "");
		}
		return obj;
	}	
	
	//检索一个yml文件中的choices对象
	//$(obj_end("aa").bb.cc.dd)
	public static String toTranslationRegObjEnd(String content) throws Exception{
		Pattern p = Pattern.compile(regObjEnd);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String str = m.group(0);
			String arg1 = m.group(1);
			String arg2 = m.group(2);
			if (StringUtils.isBlank(arg1) || !map.containsKey(arg1)) {
				continue;
			}
			Object conf = map.get(arg1.trim());
			Object object = allMap.get(arg1.trim());
			// When no selection is stored, this match is removed and the method returns
			// immediately, so later obj_end expressions in the same text stay unprocessed.
			if(object==null){
				return content.replace(str, "");
			}
			String confValue = object.toString().trim();
			if(confValue.startsWith("[") && confValue.endsWith("]")) {
				confValue = confValue.substring(1, confValue.length()-1);		
			}

			// Items are split on commas without trimming, so "[x, z]" gives " z", which matches no
			// choice name.
			List<String> confValueList = Arrays.asList(
					confValue.split(",")
			);

			// When the Conf has no choices, they are built from the parallel name and description
			// lists of its Param. A description list shorter than the name list throws
			// IndexOutOfBoundsException.
			List<Choices> choices = ((Conf) conf).getChoices();
			if (CollectionUtils.isEmpty(choices)) {
				choices = new ArrayList<Choices>();
				Param param = ((Conf) conf).getParam();
				List<String> name = param.getName();
				List<String> description = param.getDescription();
				for (int i = 0; i < name.size(); i++) {
					Choices c = new Choices();
					c.setName(name.get(i));
					c.setDescription(description.get(i));
					choices.add(c);
				}
			}
			// Collectors.toList never yields null, so the chain is always applied to the matching
			// choices, even when none match.
			if((conf = choices.stream()
					.filter(choice -> confValueList.contains(choice.getName()))
					.collect(Collectors.toList())) != null)
			{
				String[] arr = arg2.trim().split("\\.");
				for (String part : arr) {
					if(StringUtils.isBlank(part)) continue;
					conf = toMethodEnd(conf, part);
				}
			}
			content = content.replace(str, "" + conf);
		}
		return content;
	}	
	
	/**
	 * Follows the same steps as toMethod, applied to the Choices list from toTranslationRegObjEnd.
	 */
	public static Object toMethodEnd(Object obj, String methodName) throws Exception {
		if(obj == null) return obj;
		if(obj instanceof String || obj instanceof Boolean) {
			return "" + obj;
		}else if(obj instanceof ArrayList) {
			List<Object> list = (ArrayList<Object>) obj;
			List<Object> result = new ArrayList<>();
			Boolean isEnd = false;
			for (Object object : list) {
				Object str = toMethodEnd(object, methodName);
				if(str == null) continue;
				if(str instanceof String || str instanceof Boolean) {
					result.add("" + str);
					isEnd = true;
				}else if(str instanceof ArrayList) {
					result.addAll((ArrayList) str);
				}else {
					result.add(str);
				}
			}
			if(isEnd) {
				obj = "[" + StringUtils.join(result, ",") + "]";
			}else {
				obj = result;
			}
		}else {
			Method method = obj.getClass().getMethod("get" + StringUtils.capitalise(methodName));
			obj = method.invoke(obj);
			Logging.logInfo("[LOG] "+obj, "");
		}
		return obj;
	}
	
	//支持glob函数  
	//$(glob(project_id))
	public static String toTranslationGlob(String content) throws Exception{
		Pattern p = Pattern.compile(regGlob);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String str = m.group(0);
			String arg1 = m.group(1);
			if (StringUtils.isBlank(arg1) || !map.containsKey(arg1)) {
				continue;
			}
			Object conf = map.get(arg1.trim());
			content = content.replace(str, "" + conf);
		}	
		return content;
	}

	//设置列表项
	//$(list_set("[a,b,c]",1,"cc"))
	public static String toTranslationSet(String content) throws Exception {
		List<String> list = new ArrayList<String>();
		Pattern p = Pattern.compile(regListSet);
		Matcher m = p.matcher(content);
		while (m.find()) {
			list.clear();
			String str = m.group(0);
			String arg1 = m.group(1);
			arg1 = arg1.substring(1, arg1.length() - 1);
			String arg2 = m.group(2);
			String arg3 = m.group(3);
			int i = Integer.parseInt(arg2);
			if (arg1.contains("],[")) {
				String substring = arg1.substring(1, arg1.length() - 1);
				String[] split = substring.split("\\],\\[");
				for (int j = 0; j < split.length; j++) {
					if (j != i) {
						list.add("[" + split[j] + "]");
					} else {
						list.add(arg3);
					}
				}
			} else {
				String[] split = arg1.split(",");	
				for (int j = 0; j < split.length; j++) {
					if (j != i) {
						list.add(split[j]);
					} else {
						list.add(arg3);
					}
				}
			}
			String join = "[" + StringUtils.join(list, ",") + "]";
			content = content.replace(str, join);
		}
		return content;
	}
	/**
	 * Inserts the third argument before the element at the index; for example, "a,b,c" with index
	 * 1 and x gives [a,x,b,c]. Because insertion happens only when the loop reaches that index, an
	 * index equal to or past the size adds nothing.
	 */
	public static String toTranslationAdd(String content) throws Exception {
		List<String> list = new ArrayList<String>();
		Pattern p = Pattern.compile(regListAdd);
		Matcher m = p.matcher(content);
		while (m.find()) {
			list.clear();
			String str = m.group(0);
			String arg1 = m.group(1);
			arg1 = arg1.substring(1, arg1.length() - 1);
			String arg2 = m.group(2);
			String arg3 = m.group(3);
			int i = Integer.parseInt(arg2);
			if (arg1.contains("],[")) {
				String substring = arg1.substring(1, arg1.length() - 1);
				String[] split = substring.split("\\],\\[");
				for (int j = 0; j < split.length; j++) {
					if (j != i) {
						list.add("[" + split[j] + "]");
					} else {
						list.add(arg3);
						list.add("[" + split[j] + "]");
					}
				}
			} else {
				String[] split = arg1.split(",");	
				for (int j = 0; j < split.length; j++) {
					if (j != i) {
						list.add(split[j]);
					} else {
						list.add(arg3);
						list.add(split[j]);
					}
				}
			}
			String join = "[" + StringUtils.join(list, ",") + "]";
			content = content.replace(str, join);
		}
		return content;
	}		

	/**
	 * Removes every double quote in the argument and trims it; the result is inserted without
	 * quotes.
	 */
	public static String toTranslationStrip (String content) throws Exception {
		Pattern p = Pattern.compile(regStrip);
		Matcher m = p.matcher(content);
		while(m.find()) {
			String str = m.group(1).toString().replace("\"", "").trim();
			content = content.replace(m.group(0).toString(), str);	
		}
		return content;
	}
	
	/**
	 * Removes quotes, splits on commas and joins the trimmed parts; for example, concat("a", "b")
	 * gives ab. The result is then inserted by type: empty as "", an integer bare, a bracketed
	 * value as written, and anything else quoted. concat(1,2) gives 12, while a lone "-" or a
	 * value outside int range makes Integer.parseInt throw NumberFormatException.
	 */
	public static String toTranslationConcat (String content) throws Exception {
		Pattern p = Pattern.compile(regConcat);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String[] cstr=m.group(1).toString().replace("\"","").trim().split(",");
			String contentstr=null; 
			for(int i=0;i<cstr.length;i++) {
						contentstr=contentstr==null?cstr[i].trim():contentstr.concat(cstr[i].trim());	
				}
			String oldStr = m.group(0).toString();
			String newStr = contentstr;
			if(newStr.equals("")) {
				content = content.replace(oldStr,"\"\"");
				content = content.replace("\"\"\"","\"");
			}
			else
			{
				//数字字符串不需要 转义
				Pattern p2 = Pattern.compile(regInt);
				Matcher m2 = p2.matcher(newStr);
				if(m2.matches()==true)
				{
					content = content.replace(oldStr,Integer.toString(Integer.parseInt(newStr)));
				}else if( Pattern.compile(regList).matcher(newStr).matches() == true ) {
					content = content.replace(oldStr,newStr);
				}
				else
				{
					// The check that follows removes the added quotes when the expression was
					// already quoted, as in toTranslationVariableToBoolean.
					content = content.replace(oldStr,"\"" +  newStr + "\""); 
					// 防止字符串连续替换 添加了双引号
					if(content.matches("(.*?)\"[a-zA-Z0-9]{0,}\"" + newStr + "\"[a-zA-Z0-9]{0,}\"(.*?)") == true){
						content = content.replace("\"" +  newStr + "\"",newStr);
					}
				}
			}
		}
		return content;
	}		
	
	/**
	 * 
	 * 功能描述: 字符串的小写
	 *
	 * @param:
	 * @return:
	 */
	public static String toTranslationLower(String content) throws Exception {
		Pattern p = Pattern.compile(regLower);	
		Matcher m = p.matcher(content);		
		while (m.find()) {
			String str = m.group(1).toString().replace("\"","").trim().toLowerCase();	
	// 处理变量字符串出来到 List 外
			String oldStr = m.group(0).toString();
			String newStr = str;
			if(newStr.equals("")) {
				content = content.replace(oldStr,"\"\"");
				content = content.replace("\"\"\"","\"");
			}
			else
			{
				Pattern p2 = Pattern.compile(regInt);
				Matcher m2 = p2.matcher(newStr);
				if(m2.matches()==true) {
					content = content.replace(oldStr,Integer.toString(Integer.parseInt(newStr)));
				}else if( Pattern.compile(regList).matcher(newStr).matches() == true ) {
					content = content.replace(oldStr,newStr);
				}else
				{
					content = content.replace(oldStr,"\"" +  newStr + "\""); 
					// 防止字符串连续替换 添加了双引号
					if(content.matches("(.*?)\"[a-zA-Z0-9]{0,}\"" + newStr + "\"[a-zA-Z0-9]{0,}\"(.*?)") == true){
						content = content.replace("\"" +  newStr + "\"",newStr);
					}
				}
			}
		}	
		return content;	
	}

	/**
	 * 
	 * 功能描述: 字符串的大写
	 *
	 * @param:
	 * @return:
	 */
	public static String toTranslationUpper(String content) throws Exception {
		// Uppercases the unquoted argument and inserts it by type, as in toTranslationConcat.
		Pattern p = Pattern.compile(regUpper);	
		Matcher m = p.matcher(content);		
		while (m.find()) {
			String contentstr = m.group(1).toString().replace("\"","").trim().toUpperCase();	
			// 处理变量字符串出来到 List 外
			String oldStr = m.group(0).toString();
			String newStr = contentstr;
				if(newStr.equals("")) {
					content = content.replace(oldStr,"\"\"");
					content = content.replace("\"\"\"","\"");
				}
				else
				{
					Pattern p2 = Pattern.compile(regInt);
					Matcher m2 = p2.matcher(newStr);
					if(m2.matches()==true)
					{
						content = content.replace(oldStr,Integer.toString(Integer.parseInt(newStr)));
					}else if( Pattern.compile(regList).matcher(newStr).matches() == true ) {
						content = content.replace(oldStr,newStr);
					}
					else
					{
						content = content.replace(oldStr,"\"" +  newStr + "\""); 
						// 防止字符串连续替换 添加了双引号
						if(content.matches("(.*?)\"[a-zA-Z0-9]{0,}\"" + newStr + "\"[a-zA-Z0-9]{0,}\"(.*?)") == true){
							content = content.replace("\"" +  newStr + "\"",newStr);
						}
					}
				}
		}	
		return content;	
	}

	/**
	 * 
	 * 功能描述: 与依赖包列表做比较，如果已存在当前字符串，返回true ，不存在返回false
	 *
	 * @param:
	 * @return:
	 */
	public static String toTranslationNpack(String content){
		// Produces true or false depending on whether the unquoted name is in
		// Common.getDependenciesPackages(); the list is fetched again for each match. The result
		// goes through the typed insertion and is therefore quoted, as "true", and the quotes are
		// removed later when toTranslationCondition unwraps it.
		Pattern p = Pattern.compile(regNpack);	
		Matcher m = p.matcher(content);	
		while (m.find()) {
			String contentstr = m.group(1).toString().replace("\"","").trim();	
			List<String> listDependenciesPackage = Common.getDependenciesPackages();
			if (listDependenciesPackage.contains(contentstr)) {
				contentstr = "true";
			} else {
				contentstr = "false";
			}
			String oldStr = m.group(0).toString();
			String newStr = contentstr;
			if(newStr.equals("")) {
				content = content.replace(oldStr,"\"\"");
				content = content.replace("\"\"\"","\"");
			}else{
				Pattern p2 = Pattern.compile(regInt);
				Matcher m2 = p2.matcher(newStr);
				if(m2.matches()==true){
					content = content.replace(oldStr,Integer.toString(Integer.parseInt(newStr)));
				}else if( Pattern.compile(regList).matcher(newStr).matches() == true ) {
					content = content.replace(oldStr,newStr);
				}else{
					content = content.replace(oldStr,"\"" +  newStr + "\""); 
					// 防止字符串连续替换 添加了双引号
					if(content.matches("(.*?)\"[a-zA-Z0-9]{0,}\"" + newStr + "\"[a-zA-Z0-9]{0,}\"(.*?)") == true){
						content = content.replace("\"" +  newStr + "\"",newStr);
					}
				}
			}
		}	
		return content;		
	}
	/**
	 * 功能描述: 与已选工程包依赖安装路径做比较，如果已存在当前字符串，返回干根路径 ，不存在返回空
	 *
	 * @param:
	 * @return:
	 */
	public static String toTranslationNpackInstallDir(String content){
		// Replaces the expression with the install directory mapped to the unquoted package name.
		// A directory is inserted without quotes, and an all-digit value is parsed as an int.
		Pattern p = Pattern.compile(regNpackInstallDir);	
		Matcher m = p.matcher(content);	
		while (m.find()) {
			String contentstr = m.group(1).toString().replace("\"","").trim();						
			Map<String,String> listDependenciesPackageInstallDir = Common.getDependenciesPackagesInstallDir();
			String oldStr = m.group(0).toString();
			String newStr = listDependenciesPackageInstallDir.get(contentstr);
			// An unknown package leaves the expression text unchanged.
			if(newStr == null) continue;
			if(newStr.equals("")) {
				content = content.replace(oldStr,"\"\"");
				content = content.replace("\"\"\"","\"");
			}else{
				Pattern p2 = Pattern.compile(regInt);
				Matcher m2 = p2.matcher(newStr);
				if(m2.matches()==true){
					content = content.replace(oldStr,Integer.toString(Integer.parseInt(newStr)));
				}else{
					content = content.replace(oldStr,newStr);
				}
			}
		}	
		return content;		
	}	
   /*
	判断列表或字符串 value1 是否包含 value2
   */
	public static String toTranslationContains(String content)    {
		// The string form runs only when the list form found no match. For example,
		// contains([a,b],"b") gives true by exact item comparison, and contains("abc","b") gives
		// true by substring search.
		boolean forlist=false;  
		if(forlist==false) {
			Pattern p = Pattern.compile(regContainsForList);      
			Matcher m = p.matcher(content);
			while (m.find()) {
				forlist=true;
				String[] list = m.group(1).toString().replace("\"","").trim().split(",");
				String cstr=m.group(2).toString().replace("\"","").trim();	
				boolean contains=false;
				for(int i=0;i<list.length;i++) {
					if(list[i].equals(cstr)) {contains = true;}
				}
				content = content.replace(m.group(0).toString(),
										String.valueOf(contains));
			}
		}          
		if(forlist==false)
		{
			Pattern p = Pattern.compile(regContainsForStr);      
			Matcher m = p.matcher(content);
			while (m.find()) {
				forlist=true;
				String str = m.group(1).toString().replace("\"","").trim();		
				String cstr=m.group(2).toString().replace("\"","").trim();	
				boolean contains=false;

				contains = str.contains(cstr);

				content = content.replace(m.group(0).toString(),
										String.valueOf(contains));
			}
		}      
		return content;
    }
	/**
	 * 功能描述: 指定连接符合拼接字符串  转义类型
	 *
	 * @param: 
	 * @return: 
	 */
	public static String toTranslationJoin(String content){
		// The list form replaces each comma in the bracketed items with the separator after
		// removing single quotes from it; for example, join([a,b],'-') gives a-b. A double-quoted
		// separator keeps its quotes. forlist stays false, so the string-form pass also runs on
		// the remaining text.
		boolean forlist=false;  
		if(forlist==false) {
		Pattern p = Pattern.compile(regJoinForList);	
		Matcher m = p.matcher(content);	
		while (m.find()) {
			String contentstr=null;
			contentstr = m.group(1).toString().replace("\"","").trim().
			replace(",", m.group(2).toString().replace("'","").trim());	
				String oldStr = m.group(0).toString();
				String newStr = contentstr;
				if(newStr.equals("")) {
					content = content.replace(oldStr,"\"\"");
					content = content.replace("\"\"\"","\"");
				}
				else
				{  
					Pattern p2 = Pattern.compile(regInt);
					Matcher m2 = p2.matcher(newStr);
					if(m2.matches()==true) {
						content = content.replace(oldStr,Integer.toString(Integer.parseInt(newStr)));
					}else if( Pattern.compile(regList).matcher(newStr).matches() == true ) {
						content = content.replace(oldStr,newStr);
					}else	{				
						content = content.replace(oldStr,"\"" +  newStr + "\""); 
						// 防止字符串连续替换 添加了双引号
						if(content.matches("(.*?)\"[a-zA-Z0-9]{0,}\"" + newStr + "\"[a-zA-Z0-9]{0,}\"(.*?)") == true){
							content = content.replace("\"" +  newStr + "\"",newStr);
						}
					}
				}
		}
		}	
		if(forlist==false) {
		Pattern p = Pattern.compile(regJoinForStr);	
		Matcher m = p.matcher(content);	
		while (m.find()) {
			String contentstr=null;
			contentstr = m.group(1).toString().replace("\"","").trim().
			replace(",", m.group(2).toString().replace("'","").trim());	
				String oldStr = m.group(0).toString();
				String newStr = contentstr;
				if(newStr.equals("")) {
					content = content.replace(oldStr,"\"\"");
					content = content.replace("\"\"\"","\"");
				}
				else
				{  
					Pattern p2 = Pattern.compile(regInt);
					Matcher m2 = p2.matcher(newStr);
					if(m2.matches()==true) {
						content = content.replace(oldStr,Integer.toString(Integer.parseInt(newStr)));
					}else if( Pattern.compile(regList).matcher(newStr).matches() == true ) {
						content = content.replace(oldStr,newStr);
					}else	{				
						content = content.replace(oldStr,"\"" +  newStr + "\""); 
						// 防止字符串连续替换 添加了双引号
						if(content.matches("(.*?)\"[a-zA-Z0-9]{0,}\"" + newStr + "\"[a-zA-Z0-9]{0,}\"(.*?)") == true){
							content = content.replace("\"" +  newStr + "\"",newStr);
						}
					}
				}
		}
		}	
		return content;
	}	
	/*
	去掉 $( ) 包裹，简单字符串同时去掉双引号
   */
	public static String toTranslationCondition(String content)  {
		// When the whole text is a single $(...), only the wrapper is removed and quotes are kept,
		// so $("abc") gives "abc". Otherwise each $( and its first ')' are removed, and a quoted
		// simple token loses its quotes, so $("abc") == x gives abc == x.
		if(content.matches(regIsVariable)) {
			Pattern p = Pattern.compile(regCondition);     
			Matcher m = p.matcher(content);
			while (m.find()) {
				content = content.replace(m.group(0).toString(),
				m.group(1).toString());
			}
			return content;
		}else {
			Pattern p = Pattern.compile(regCondition);     
			Matcher m = p.matcher(content);
			while (m.find()) {
				String str = m.group(1).toString().trim();	
				if(str.matches(regIsString)) str = str.replace("\"", "");
				content = content.replace(m.group(0).toString(), str);
			}
			return content;
		}
	}

	/**
	 * Gives true when the unquoted name is a key of allMap, even if the value is null, and false
	 * otherwise.
	 */
	private static String toTranslationDefined(String content) {
		
		Pattern p = Pattern.compile(regDefined);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String contentstr = m.group(1).toString().replace("\"","").trim();
			String oldStr = m.group(0).toString();
			if (allMap.containsKey(contentstr)){
				content = content.replace(oldStr,"true");
			}else {
				content = content.replace(oldStr,"false");
			}
		}
		return content;
	}
	
	
	/**
	 * 
	 * 功能描述: 公共转义字符串	不支持深度引用的长字符串
	 *
	 * @param:
	 * @return:
	 */
	public static String toTranslationStr(String content) throws Exception {
		// Runs each handler only if its name occurs in the text, in a fixed order, and finishes by
		// unwrapping the remaining $( ). An expression can use the output of a handler that runs
		// earlier, but not of one that runs later. Nested calls are therefore not resolved from
		// the inside out.
		if (content.contains(DEFINED)) {
			content = PackageString.toTranslationDefined(content);
		}
		if (content.contains(UPPER)) {
			content = PackageString.toTranslationUpper(content);
		}
		if (content.contains(LOWER)) {
			content = PackageString.toTranslationLower(content);
		}
		if (content.contains(REGEXCONTAINS)) // $(regexcontains("192.168.0.1","\d.\d.\d.\d"))
		{
			content = PackageString.toTranslationRegExcontains(content);
		}
		if (content.contains(CONTAINS)) {
			content = PackageString.toTranslationContains(content);
		}
		if (content.contains(JOIN)) {
			content = PackageString.toTranslationJoin(content);
		}
		if (content.contains(CONCAT)) {
			content = PackageString.toTranslationConcat(content);
		}
		if (content.contains(STRIP)) {
			content = PackageString.toTranslationStrip(content);
		}
		if (content.contains(STARTSWITH)) // 模拟STARTSWITH $(startswith("ab","a"))
		{
			content = PackageString.toTranslationStartswith(content);
		}
		if (content.contains(ENDWITH)) // 模拟ENDWITH $(endwith("ab","a"))
		{
			content = PackageString.toTranslationEndwith(content);
		}
		if (content.contains(NPACK)) {
			content = PackageString.toTranslationNpack(content);
		}
		if (content.contains(ARITHOP)) { // $(arithop("1+2"))
			content = PackageString.toTranslationArithop(content);
		}
		if (content.contains(NPACKINSTALLDIR)) {
			content = PackageString.toTranslationNpackInstallDir(content);
		}

		if (content.contains(SUBST)) {
			content = PackageString.toTranslationSubst(content);
		}
		// 操作列表
		if (content.contains(LIST_GET)) {
			content = PackageString.toTranslationGet(content);
		}
		if (content.contains(LIST_SET)) {
			content = PackageString.toTranslationSet(content);
		}
		if (content.contains(LIST_ADD)) {
			content = PackageString.toTranslationAdd(content);
		}
		if (content.contains(LIST_DEL)) {
			content = PackageString.toTranslationDel(content);
		}
		if (content.contains(LIST_SIZE)) {
			content = PackageString.toTranslationSize(content);
		}
		if (content.contains(LIST_SUB)) {
			content = PackageString.toTranslationSub(content);
		}
		// 判断2个字符串是否相等
		if (content.contains(ICMP)) {
			content = PackageString.toTranslationRegIcmp(content);
		}
		if(content.contains(OBJ_END)) { //检索一个yml文件中的对象 $(obj_end("aa").bb.cc.dd) 获取cc.dd
			content = PackageString.toTranslationRegObjEnd(content);
		}		
		if(content.contains(OBJ)) { //检索一个yml文件中的对象
			content = PackageString.toTranslationRegObj(content);
		}
		
		// Always runs, even when no function name was found, so any $(...) wrapper is removed.
		content = PackageString.toTranslationCondition(content);
		return content;
	}
	
	/**
	 * Removes quotes and evaluates the argument with the JavaScript engine; for example,
	 * arithop("1+2") yields text that is inserted bare when regInt matches it, such as 3. On a
	 * ScriptException, the expression text itself continues as the result.
	 */
	public static String toTranslationArithop(String content) {
		Pattern p = Pattern.compile(regArithop);	
		Matcher m = p.matcher(content);	
		while (m.find()) {
			String contentstr = m.group(1).toString().replace("\"","").trim();	
			ScriptEngineManager manager = new ScriptEngineManager();
			ScriptEngine engine = manager.getEngineByName("JavaScript");
			try {  
			    contentstr = engine.eval(contentstr).toString();  
			} catch (ScriptException e) {  
			    Logging.sys(e);
			}
			String oldStr = m.group(0).toString();
			String newStr = contentstr;
			if(newStr.equals("")) {
				content = content.replace(oldStr,"\"\"");
				content = content.replace("\"\"\"","\"");
			}
			else
			{
				//数字字符串不需要 转义
				Pattern p2 = Pattern.compile(regInt);
				Matcher m2 = p2.matcher(newStr);
				if(m2.matches()==true)
				{
					content = content.replace(oldStr,Integer.toString(Integer.parseInt(newStr)));
				}else if( Pattern.compile(regList).matcher(newStr).matches() == true ) {
					content = content.replace(oldStr,newStr);
				}
				else
				{
					// A non-numeric, non-list result containing "$" is not inserted, so the
					// arithop expression stays in the text.
					if(!newStr.contains("$")) {
						content = content.replace(oldStr,"\"" +  newStr + "\""); 
						// 防止字符串连续替换 添加了双引号
						if(content.matches("(.*?)\"[a-zA-Z0-9]{0,}\"" + newStr + "\"[a-zA-Z0-9]{0,}\"(.*?)") == true){
							// 用当前计算结果正则里面的值 替换掉 前面有双引号的双引号中的字符串
							 content = content.replace("\"" +  newStr + "\"",newStr);
						}
					}
				}
				
			}
		}	
		return content;	
	}
}
