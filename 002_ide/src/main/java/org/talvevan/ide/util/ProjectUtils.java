/*
 * Static helpers used across the IDE: size formatting, URL and OS matching, SWT shell placement
 * across monitors, JSON and Java-serialization file I/O, workspace project checks, editing of
 * .project, MD5 hashing and small string utilities. The methods share no state and can be called
 * in any order. The serialized-file readers return null or an empty list when the target file is
 * missing or has zero length. The shell-placement methods query Display.getCurrent(), so they must
 * run on the UI thread.
 */
package org.talvevan.ide.util;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.ibm.icu.text.DecimalFormat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.talvevan.ide.pack.source.repository.PackageYmlTemplate;
import org.talvevan.ide.tools.logging.Logging;

/** 工程工具类(Util for project)
 */
public class ProjectUtils {

	/**
	 * 计算目录大小
	 * 
	 */
	public static String getDirSize(String path) {
		File file = new File(path);
		// sizeOfDirectory sums the sizes of all files below the directory recursively, and getSize
		// then formats the byte count.
		Long l = FileUtils.sizeOfDirectory(file);

		return getSize(l);
	}
	
	/**
	 * 格式化文件大小
	 */
	public static String getSize(long size) {
		StringBuffer bytes = new StringBuffer();
		DecimalFormat format = new DecimalFormat("###.0");
		// Thresholds are binary: 1536 bytes gives 1536/1024 = 1.5, shown as "1.5KB", and 3145728
		// bytes gives "3.0MB" through the "###.0" pattern, which always shows one decimal.
		if (size >= 1024 * 1024) {
			double i = (size / (1024.0 * 1024.0));
			bytes.append(format.format(i)).append("MB");
		} else if (size >= 1024) {
			double i = (size / 1024.0);
			bytes.append(format.format(i)).append("KB");
		} else if (size < 1024) {
			// Zero and negative sizes both print as "0B"; sizes from 1 to 1023 print as whole
			// bytes, such as "512B".
			if (size <= 0) {
				bytes.append("0B");
			} else {
				bytes.append((int) size).append("B");
			}
		} else {
			bytes.append("0B");
		}
		return bytes.toString();
	}
	
	/**
	 * 判断指定的字符串是否是URL
	 */
	public static Boolean isUrl(String input){
		// A URL needs an http, https, ftp or file scheme followed by ://, and its last character
		// cannot be ? ! : , . or ;, so a URL at the end of a sentence does not include the full
		// stop.
		String regex = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		if(matcher.find()||matcher.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 让shell居中
	 */
	public static void centerShell(Display display,Shell shell){
		Rectangle d = display.getPrimaryMonitor().getBounds();
		Rectangle s = shell.getBounds();
		int displayX = d.x;
		int displayWidth  = d.width;
		int shellWidth  = s.width;
		// Addition binds tighter than the shift, so y = (d.y + d.height - s.height) / 2; a
		// 1080-high monitor at y=0 with a 400-high shell gives 340.
		int y = ((d.y +(d.height - s.height) >> 1));
		Monitor monitor = null;
		Monitor[] monitors = Display.getCurrent().getMonitors();
		Point point = Display.getCurrent().getCursorLocation();
		// Picks the monitor whose bounds strictly contain the cursor; a cursor exactly on an edge
		// matches no monitor, and the shell then stays where it is.
		for (Monitor m : monitors) {
			if (m.getBounds().x < point.x && point.x < m.getBounds().x + m.getBounds().width) {
				if (m.getBounds().y < point.y && point.y < m.getBounds().y + m.getBounds().height) {
					monitor = m;
				}
			}
		}
		if (monitor != null) {
			// Horizontally the shell is centred on the chosen monitor; the vertical offset is taken
			// from the primary monitor and added to the chosen monitor's origin.
			shell.setBounds(monitor.getBounds().x + ((monitor.getBounds().width - shellWidth) >> 1), y + monitor.getBounds().y,
					shell.getBounds().width, shell.getBounds().height);
		}
	}

	
	/**
	 * 让shell居中父对话框
	 */
	public static void centerByParentShell(Shell shell) {
		// Centres on the active workbench window, not on the shell's own parent; a window at
		// x=100, 1000 wide, with a 400-wide shell gives x = 100 + 300 = 400.
		Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Rectangle parentBounds = parentShell.getBounds();
		Rectangle shellBounds = shell.getBounds();

		// 设置 shell 的位置为父窗口的中心位置
		shell.setLocation(parentBounds.x + (parentBounds.width - shellBounds.width) / 2,
				parentBounds.y + (parentBounds.height - shellBounds.height) / 2);
	}
	
	/**
	 * 让shell居中或者偏移
	 */
	public static void centerShellAllOrDeviation(Display display,Shell shell,int width){
		Rectangle d = display.getPrimaryMonitor().getBounds();
		Rectangle s = shell.getBounds();
		// As with y, x = (d.x + d.width - s.width) >> 1; a 1920-wide primary monitor at x=0 with
		// an 800-wide shell gives 560.
		int x = ((d.x +(d.width - s.width) >> 1));
		int y = ((d.y +(d.height - s.height) >> 1));
		Monitor monitor = null;
		Monitor[] monitors = Display.getCurrent().getMonitors();
		Point point = Display.getCurrent().getCursorLocation();
		for (Monitor m : monitors) {
			if (m.getBounds().x < point.x && point.x < m.getBounds().x + m.getBounds().width) {
				if (m.getBounds().y < point.y && point.y < m.getBounds().y + m.getBounds().height) {
					monitor = m;
				}
			}
		}
		if (monitor != null) {
			// The centred offset is moved onto the monitor under the cursor and shifted left by
			// width; with the monitor at x=1920, x=560 and width=100 the shell lands at 2380.
			shell.setBounds(monitor.getBounds().x +x - width, monitor.getBounds().y +y ,
					shell.getBounds().width, shell.getBounds().height);
		}
	}
	
	
	/**
	 * 写入Json对象
	 */
	public static void writeFileByJson(Object object, String path) throws IOException {
		// Serializes with Hutool's JSONUtil, while the readers in this class parse with fastjson.
		String Json = JSONUtil.toJsonStr(object);
		File file = new File(path);
		FileOutputStream fileOutputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter bw = null;
		try {

			// Opening the stream truncates any existing file before the JSON is written.
			fileOutputStream = new FileOutputStream(file);
			outputStreamWriter = new OutputStreamWriter(fileOutputStream, "utf-8");
			bw = new BufferedWriter(outputStreamWriter);
			bw.write(Json);

		} catch (IOException ex) {
			// Write errors are logged and swallowed here, so callers get no exception from a
			// failed write.
			Logging.sys(ex);
		} finally {
			try {
				// Closing the BufferedWriter first flushes the buffered JSON to disk.
				if (bw != null)
					bw.close();
				if (outputStreamWriter != null)
					outputStreamWriter.close();
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (IOException ex) {
				Logging.sys(ex);
			}
		}
	}
	
	/**
	 * 序列化写入对象
	 */
	public static void writeObject(Object object, String path) throws IOException{
		// Uses standard Java serialization, so the object and everything it references must be
		// Serializable; the file is overwritten, and readObject(String) reads it back.
		File f = new File(path );
		FileOutputStream out = new FileOutputStream(f);
		ObjectOutputStream objwrite = new ObjectOutputStream(out);
		objwrite.writeObject(object);
		objwrite.flush();
		objwrite.close();
		out.close();
	}

	
	/**
	 * Json文件读取成字符串 
	 */
	public static String readFileByJson(String path) {
		File file = new File(path);
		FileInputStream fileInputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try {
			fileInputStream = new FileInputStream(file);
			inputStreamReader = new InputStreamReader(fileInputStream, "utf-8");
			br = new BufferedReader(inputStreamReader);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Every line, including the last one, is given a CRLF ending, so the result ends
				// with a line break even when the file does not.
				sb.append(line + "\r\n");
			}

		} catch (IOException ex) {
			Logging.sys(ex);
		} finally {
			try {
				if (br != null)
					br.close();
				if (inputStreamReader != null)
					inputStreamReader.close();
				if (fileInputStream != null)
					fileInputStream.close();
			} catch (IOException ex) {
				Logging.sys(ex);
			}
		}
		// After an I/O error, the text read up to that point (possibly empty) is returned instead
		// of an exception.
		return sb.toString();
	}
	
	/** 读取序列化文件成Object
	 */
	public static Object readObject() throws IOException, ClassNotFoundException {
		File file = new File(Const.RISCVYML_DATA_BATH);
		// length() is 0 for a missing file as well, so an absent file and an empty file both
		// return null before any stream is opened.
		if (file == null || 0 == file.length() || !file.exists())
			return null;
		FileInputStream In = new FileInputStream(Const.RISCVYML_DATA_BATH);
		ObjectInputStream Objread = new ObjectInputStream(In);
		// Returns the deserialized object graph as it was stored; the caller must cast it to the
		// expected type.
		Object map = Objread.readObject();
		Objread.close();
		In.close();
		return map;
	}
	
	/** 读取序列化文件成Object
	 */
	public static Object readObject(String path) throws IOException, ClassNotFoundException {
		File file = new File(path);
		// Same as the no-argument form but for any path, and the counterpart of writeObject.
		if (file == null || 0 == file.length() || !file.exists())
			return null;
		FileInputStream In = new FileInputStream(path);
		ObjectInputStream Objread = null;
		try {
			Objread = new ObjectInputStream(In);
			return Objread.readObject();
		} finally {
			if (Objread != null)
				Objread.close();
			In.close();
		}
	}
	
	/** 读取更新文件内容
	 */
	public static Object readUpdate() throws IOException, ClassNotFoundException {
		File file = new File(Const.UPDATE_BATH);
		if (file == null || 0 == file.length() || !file.exists())
			return null;
		FileInputStream In = new FileInputStream(Const.UPDATE_BATH);
		ObjectInputStream Objread = new ObjectInputStream(In);
		Object map = Objread.readObject();
		Objread.close();
		In.close();
		return map;
	}
	
	
	/** 读取本地模板文件内容
	 */
	public static List<PackageYmlTemplate> readTemplate() throws IOException, ClassNotFoundException {
		File file = new File(Const.TEMPLATE_DATA_PATH);
		List<PackageYmlTemplate> list = new ArrayList<>();
		// A missing or empty template file gives an empty mutable list rather than null.
		if (file == null || 0 == file.length() || !file.exists())
			return list;
		FileInputStream In = new FileInputStream(Const.TEMPLATE_DATA_PATH);
		ObjectInputStream Objread = new ObjectInputStream(In);
		// The stored object's toString() must be a JSON array, which fastjson parses into
		// PackageYmlTemplate entries.
		list =  JSON.parseArray(Objread.readObject().toString(),PackageYmlTemplate.class);
		Objread.close();
		In.close();
		return list;
	}
	/** 比较两个Object表示是否相等
	 */
	public static Boolean equalsPackageYml(Object n1, Object n2) {
		// Equality is decided by comparing the fastjson serializations, not by equals() on the
		// objects.
		String str1 = JSON.toJSONString(n1);
		String str2 = JSON.toJSONString(n2);
		// The patterns are the escaped sequences \r\n and \n as they appear inside JSON string
		// values, so values that differ only in line endings compare equal; \r\n is removed first
		// so that no stray \r is left behind.
		str1 = str1.replace("\\r\\n", "");
		str1 =  str1.replace("\\n", "");
		str2 = str2.replace("\\r\\n", "");
		str2 =  str2.replace("\\n", "");
		if (str1.equals(str2))
			return true;
		else
			return false;

	}
	
	
	
	
	/** 判断该工程是否存在
	 */
	public static Boolean isNotExistProject(String name){
		//判断该工程是否存在
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		 
		// 返回的是在工作空间内的所有的工程的信息
		IProject[] projects = root.getProjects();
		for (IProject iProject : projects) {
			// The match ignores case, so an existing project "Demo" makes "demo" return false;
			// true means the name is free.
			if (iProject.getName().equalsIgnoreCase(name)) {
				return false;
			}
		}
		return true;
	}
	

	
	/** 面板宽度自适应最长字符
	 */
	public static int getControWidth(Combo combo, String[] arr) {
		// Precondition: arr must hold at least one element, otherwise arr[0] throws.
		String str = arr[0];
		for (int i = 1; i < arr.length; i++) {
			// The longest string is chosen by character count, and the first one wins a tie; with
			// a proportional font it is not always the widest when drawn.
			if (arr[i].length() > str.length()) {
				str = arr[i];
			}
		}
		int width = 0;
		// The GC measures with the combo's font and holds native resources, so it is disposed
		// before returning.
		GC gc = new GC(combo);

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// The width is the sum of each character's advance width, in pixels.
			width = width + gc.getAdvanceWidth(c);
		}

		gc.dispose();
		return width;
	}
	
	/**
	 * 获取当前系统的IP地址
	 * 
	 */
	public static String getIp() {
		try {
			// Resolves the local host name, so the result can be a loopback address, depending on
			// name resolution; on failure the error is logged and null is returned.
			return InetAddress.getLocalHost().getHostAddress().toString();
		} catch (Exception e) {
			Logging.logError("Exception occurred", e, "");
			return null;
		}
	}
	/**
	 * 获取当前系统的MAC地址
	 * 
	 */
	public static String getMac(){
		String [] windowsCommand={"ipconfig","/all"};
		String [] linuxCommand={"/sbin/ifconfig","-a"};
		// Group 1 captures six hex pairs separated by - or :, as in 00-1A-2B-3C-4D-5E from
		// ipconfig or 00:1a:2b:3c:4d:5e from ifconfig; matches() needs the whole line, which is
		// why the pattern starts and ends with .*.
		String macPatternStr=".*((:?[0-9a-f]{2}[-:]){5}[0-9a-f]{2}).*";
		Pattern macPattern=Pattern.compile(macPatternStr,Pattern.CASE_INSENSITIVE);
		try{
			ArrayList<String> macAddressList=new ArrayList<String>();
			String[] command=null;
			String os=System.getProperty(("os.name"));
			// Only Windows and Linux are handled; any other system throws and ends in the catch
			// block.
			if(os.startsWith("Windows"))
				command=windowsCommand;
			else if(os.startsWith("Linux"))
				command=linuxCommand;
			else
				throw new IOException("Unknow operating system:"+os);
			Process process=Runtime.getRuntime().exec(command);
			BufferedReader bufReader=new BufferedReader( new InputStreamReader(process.getInputStream()));
			String line=null;
			while((line=bufReader.readLine())!=null){
				Matcher matcher=macPattern.matcher(line);
				if(matcher.matches())
					macAddressList.add(matcher.group(1));
			}
			process.destroy();
			bufReader.close();
			StringBuffer sb=new StringBuffer();
			// Keeps the first captured address that differs from the sentinel; if none is found
			// the result is an empty string.
			for (Iterator<String> iter = macAddressList.iterator(); iter.hasNext();) {
				String amac = iter.next();
				if (!"0000000000E0".equals(amac)) {
					sb.append(amac);
					break;
				}
			}
			return sb.toString();
		}catch(Exception e){
			// Any failure, including an unsupported OS, returns the same sentinel string that the
			// loop skips.
			return "0000000000E0";
		}
	}
	
	/**
	 * 设置Monitor
	 */
	public static void setMonitor(Shell shell) {
		Monitor monitor = null;
		Monitor[] monitors = Display.getCurrent().getMonitors();
		Point point = Display.getCurrent().getCursorLocation();
		for (Monitor m : monitors) {
			if (m.getBounds().x < point.x && point.x < m.getBounds().x + m.getBounds().width) {
				if (m.getBounds().y < point.y && point.y < m.getBounds().y + m.getBounds().height) {
					monitor = m;
				}
			}
		}
		if (monitor != null) {
			// The shell's current position is treated as relative to the chosen monitor and that
			// monitor's origin is added, so each further call moves the shell again.
			shell.setBounds(monitor.getBounds().x + shell.getBounds().x, monitor.getBounds().y + shell.getBounds().y,
					shell.getBounds().width, shell.getBounds().height);
		}
	}
	

    /** 判断是否是同一个系统
     */
	public static Boolean isSameOs(String askOs) {

		// A blank request matches every system.
		if (StringUtils.isBlank(askOs)) {
			return true;
		}

		// Any os.arch value containing "64", such as amd64 or aarch64, counts as 64-bit; every
		// other value counts as 32-bit.
		String arch = System.getProperty("os.arch").indexOf("64") != -1 ? "64" : "32";

		// 排除平台架构不同的版本
		if ((askOs.contains("64") && arch.equals("32")) || (askOs.contains("32") && arch.equals("64")))
			return false;

		String os = System.getProperty("os.name");

		if (StringUtils.isBlank(os)) {
			return true;
		}

		// Both strings are lower-cased before matching; on a 64-bit JVM, os "Windows 10" with
		// askOs "Win64" passes the arch check and matches on "win".
		os = os.toLowerCase();
		askOs = askOs.toLowerCase();

		if (os.contains("win") && askOs.contains("win"))
			return true;
		else if (os.contains("linux") && askOs.contains("lin"))
			return true;
		else if (os.contains("mac") && askOs.contains("mac"))
			return true;
		else if(os.contains(askOs) || askOs.contains(os)) {
			// Last resort: a substring match in either direction, so askOs "freebsd" matches os
			// "FreeBSD".
			return true;
		}

		return false;

	}

	
	/**获取指定路径下的某种类型的文件
	 */
	public static File getFile(File file, String nameEndStr) {
		// Returns the first regular file whose name ends with nameEndStr; listFiles has no defined
		// order, so with several matches the one returned is arbitrary.
		if (!file.exists() || !file.isDirectory()) {
			return null;
		}
		for (File file2 : file.listFiles()) {
			if (file2.isFile() && file2.getName().endsWith(nameEndStr)) {
				return file2;
			}
		}
		return null;
	}
	
	/**获取工程的类型
	 */
	public static String getType(IProject project) {
		// Null for projects without CDT managed build information; otherwise the name of the
		// managed project.
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if(info == null) {
			return null;
		}
		IManagedProject managedProject = info.getManagedProject();
		return managedProject.getName();
	}
	
	
	/**修改工程文件配置
	 */
	public static void modifyFile(IProject project) {
		File file = project.getFile(".project").getLocation().toFile();

		String oldStr = "</projectDescription>";
		// The inserted block goes just before the closing tag, and its matcher argument ends with
		// * followed by the Project_Settings_File_type resource value.
		String newStr = "	<filteredResources>\r\n" + "		<filter>\r\n" + "			<id>0</id>\r\n"
				+ "			<name></name>\r\n" + "			<type>6</type>\r\n" + "			<matcher>\r\n"
				+ "				<id>org.eclipse.ui.ide.multiFilter</id>\r\n"
				+ "				<arguments>1.0-name-matches-false-false-*"+Const.resource.getString("Project_Settings_File_type")+"</arguments>\r\n"
				+ "			</matcher>\r\n" + "		</filter>\r\n" + "	</filteredResources>\r\n"
				+ "</projectDescription>";

		// write in file
		FileInputStream in = null;
		PrintWriter out = null;
		try {
			Long filelength = file.length();
			// The whole file is read into one buffer sized by length(), so the file must fit in an
			// int-sized array.
			byte[] filecontext = new byte[filelength.intValue()];
			in = new FileInputStream(file);
			in.read(filecontext);
			String str = new String(filecontext, "utf-8");
			// 替换旧数据
			str = str.replace(oldStr, newStr);
			// 重新写入文件
			out = new PrintWriter(file, "utf-8");
			// Every closing tag found is replaced, so each call adds one more filteredResources
			// block.
			out.write(str);
			out.flush();
		} catch (Exception e) {
			Logging.sys(e);
		} finally {
			try {
				out.close();
				in.close();
				// refreshLocal makes the workspace take up the edited .project file from disk.
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (Exception e) {
				Logging.sys(e);
			}
		}
	}
	
	/**设置提示框信息
	 */
	public static void setMessage(final String message) {
		final Display display = Display.getDefault();

		// syncExec blocks the calling thread until the user closes the dialog; when called on the
		// UI thread it runs at once.
		if (!display.isDisposed()) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// 在UI线程中弹出MessageBox
					Shell parent = new Shell();
					MessageBox dialog = new MessageBox(parent, SWT.YES);
					// Each message opens its dialog on a new Shell that has no parent.
					dialog.setText(Const.resource.getString("Tips"));
					dialog.setMessage(message);
					// 打开MessageBox
					try {
						dialog.open();
					} finally {
						parent.dispose();
					}
				}
			};
			display.syncExec(runnable);
		}
	}
	
	
	/**获取文件的md5码
	 */
	public static String getMD5(String filePath) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			try (FileInputStream fis = new FileInputStream(filePath);
					DigestInputStream dis = new DigestInputStream(fis, md)) {
				byte[] buffer = new byte[8192];
				// The loop only drains the stream; DigestInputStream feeds every byte read into
				// md.
				while (dis.read(buffer) != -1) {
				}
			}
			byte[] digest = md.digest();
			return bytesToHex(digest);
		} catch (Exception e) {
			// Any error, such as a missing file, returns "-1" instead of a hash.
			return "-1";
		}

	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// %02x keeps leading zeros, so a 16-byte MD5 digest always becomes 32 lowercase hex
			// characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
	
	
	/**缩放Image 
	 */
	public static Image imageZoom(Image image) {
		final Display display = Display.getDefault();
		// 定义缩放后的宽度和高度
		int newWidth = image.getBounds().width / 2;
		// Integer halving, so a 33×21 image becomes 16×10.
		int newHeight = image.getBounds().height / 2;

		// 创建缩放后的图像数据
		ImageData imageData = image.getImageData();
		// The source image is not changed; the returned Image is a new SWT resource that the
		// caller must dispose.
		ImageData scaledImageData = imageData.scaledTo(newWidth, newHeight);

		// 创建新的图像对象
		return new Image(display, scaledImageData);
	}
	
	/**转义正则表达式特殊字符
	 */
	public static String escapeRegexSpecialChars(String input) {
		if (input == null) {
			return null;
		}

		// Each of these characters gets a backslash in front, so "a.b*" becomes "a\.b\*"; null
		// input returns null.
		String specialChars = "\\.^$*+?{}[]|()";
		StringBuilder sb = new StringBuilder();

		for (char c : input.toCharArray()) {
			if (specialChars.indexOf(c) != -1) {
				sb.append("\\").append(c);
			} else {
				sb.append(c);
			}
		}

		return sb.toString();
	}
	
 	
    /**规范化路径斜杠
     */
	public static String normalizePathSeparator(String path) {
		// Paths.get parses the path with the platform's rules before File.separator is replaced,
		// so on Windows C:\work\demo becomes C:/work/demo.
		return Paths.get(path).toString().replace(File.separator, "/");
	}

}
