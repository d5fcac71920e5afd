/*
 * Creates a workspace project from a package template chosen on two wizard pages. On finish,
 * initHandle reads the form data and the template's source-to-target table, expands FreeMarker
 * expressions in target paths, and sorts each entry into dirMap or fileMap by whether its source
 * is a directory. A background operation then creates and opens the project and makes the install
 * folder. It copies directories without their .ftl files, renders each listed .ftl file with the
 * form data, and copies other files byte for byte. The project is refreshed at the end because all
 * files are written through java.io.
 */
package org.talvevan.ide.wizard;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.ui.properties.ManagedBuilderUIPlugin;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.talvevan.ide.pack.source.repository.PackageTemplateInfo;
import org.talvevan.ide.pack.source.repository.TemplateManage;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.wizard.ui.PackageWizardPage;
import org.talvevan.ide.wizard.ui.PackageWizardPage2;

public class PackageWizard extends BasicNewResourceWizard {

  /**
   * Stored by init and handed to the first page when the pages are built.
   */
  private ISelection selection;
  private PackageWizardPage page;
  private PackageWizardPage2 page2;
  private PackageTemplateInfo template;
  /**
   * Form values from the first page; used as the FreeMarker data model for both path strings and
   * template files.
   */
  private Map<String, Object> data;
  private Map<String, String> map;
  /**
   * Filled only by initHandle: keys are source paths relative to the template folder, values are
   * target paths relative to the install folder.
   */
  private Map<String, String> dirMap = new HashMap<String, String>();
  private Map<String, String> fileMap = new HashMap<String, String>();
  /**
   * Install folder inside the project, taken from the template and possibly expanded against data.
   */
  private String dirName;

  public PackageWizard() {
    super();
    setNeedsProgressMonitor(true); // 允许进度条显示
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.selection = selection;
  }

  public boolean needsPreviousAndNextButtons() {
    return true;
  }

  public void addPages() {
    page = new PackageWizardPage(selection);
    this.addPage(page);

    // The first page must exist first because the second page is given it in its constructor.
    page2 = new PackageWizardPage2(page);
    this.addPage(page2);
  }

  public boolean performFinish() {
    // Must run first: it sets template, data and the two maps that everything below reads.
    initHandle();
    // 获取安装目录
    TemplateManage manage = template.getTemplatemanage();
    this.dirName = manage.getInstalldir();
    // Only strings containing "$" go through FreeMarker; for example "${name}_pkg" with name
    // "demo" becomes "demo_pkg", while a plain "pkg" is kept as is.
    if (dirName.contains("$")) {
      dirName = templateProcessingString(data, dirName);
      if (dirName == null) {
        return false;
      }
    }
    // 获取用户输入的工程名字
    final String name = (String) data.get("name");
    // 获取用户选择的依赖项
    List list = (List) data.get("dependencie");
    IRunnableWithProgress op = new IRunnableWithProgress() {
      public void run(IProgressMonitor monitor) throws InvocationTargetException {
        monitor.beginTask("ee", 10); // 进度条
        try {
          // 创建工程
          IWorkspace workspace = ResourcesPlugin.getWorkspace();
          IProject project = workspace.getRoot().getProject(name);
          // An existing project with this name is reused, so the template files are written into
          // it rather than into a new project.
          if (!project.exists()) {
              project.create(null);
          }
          if (!project.isOpen()) {
            project.open(null);
          }
          workspace.newProjectDescription(name);
          // 创建安装目录
          IFolder dirFolder = project.getFolder(dirName);
          if (!dirFolder.exists())
            dirFolder.create(0, true, null);
          // Absolute disk path of the install folder, built from the workspace location, the
          // project name and dirName. The map values are appended to it directly.
          String newPrefixPath =
              workspace.getRoot().getLocation().toFile().getPath() + Const.SEPARATOR + name
                  + Const.SEPARATOR + dirName;
          // 循环复制目录到dirName
          for (Map.Entry<String, String> entry : dirMap.entrySet()) {
            // 复制目录时跳过freemarker模板文件
            copy(templateFile(entry.getKey()).getPath(), newPrefixPath + entry.getValue(), ".ftl");
          }
          // 循环复制文件到各个目录
          for (Map.Entry<String, String> entry : fileMap.entrySet()) {
            // 判断是否freemarker模板 是则填入到目标文件
            if (entry.getKey().endsWith(".ftl")) {
              File file = new File(newPrefixPath + entry.getValue()); // 文件类
              // The target file and its folders must exist before templateProcessing opens an
              // output stream on the path.
              if (!file.getParentFile().exists()) {
                // 如果文件所在的目录不存在，则创建目录
                file.getParentFile().mkdirs();
              }
              if (!file.exists()) {
                // 如果文件不存在，则创建新的文件
                try {
                  // 先创建文件所在的目录
                  if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                  }
                  // 创建文件
                  file.createNewFile();
                } catch (Exception e) {
                  Logging.logError("Exception occurred", e, "");
                }
              }
              // Renders the source template with data and overwrites the target file with the
              // result.
              templateProcessing(data, templateFile(entry.getKey()),
                  newPrefixPath + entry.getValue());
            } else {// 否则使用文件流
              fileCopy(templateFile(entry.getKey()).getPath(), newPrefixPath + entry.getValue());
            }
          }
          monitor.done();
          // Files written through java.io are unknown to the workspace until this deep refresh.
          project.refreshLocal(IResource.DEPTH_INFINITE, null);// 刷新解决没有文件夹或文件
        } catch (Throwable e) {
          ManagedBuilderUIPlugin.log(e);
          throw new InvocationTargetException(e);
        }
      }
    };
    try {
      // Forked and cancelable. false is returned only when the run itself throws, which keeps the
      // wizard open.
      getContainer().run(true, true, op);
    } catch (InvocationTargetException e) {
      Logging.logError("Exception occurred", e, "");
      return false;
    } catch (InterruptedException e) {
      Logging.logError("Exception occurred", e, "");
      return false;
    }
    return true;
  }

  /**
   * 此方法描述的是：复制文件夹
   * 
   * @param src 原文件路径
   * @param des 目标文件路径
   * @param filter 不复制以此结尾的文件
   */
  public void copy(String src, String des, String filter) {
    try {
      File srcFile = new File(src);
      // A single file is copied straight to des, or skipped if its name ends with filter.
      if (srcFile.isFile()) {// 如果是文件
        // 仅复制不是filter结尾的文件
        if (!srcFile.getName().endsWith(filter))
          fileCopy(src, des);
      } else {
        // A missing source is created as an empty directory, so listFiles yields nothing and only
        // the destination folder results.
        if (!srcFile.exists())
          srcFile.mkdirs();
        File[] children = srcFile.listFiles();// 得到目录下的所有文件和文件夹
        File desFile = new File(des);// 目标文件夹不存在时，创建文件夹
        if (!desFile.exists())
          desFile.mkdirs();
        for (File f : children) { // 循环遍历目录下的文件和文件夹
          if (f.isFile()) {
            if (!f.getName().endsWith(filter))
              // 文件拷贝
              fileCopy(f.getPath(), des + Const.SEPARATOR + f.getName());
          } else if (f.isDirectory()) {// 文件夹
            // 如果最后一个字符不是路径分割符 加/ 否则直接拼接
            if (des.endsWith("\\") || des.endsWith("/"))
              copy(f.getPath(), des + f.getName(), filter);
            else
              copy(f.getPath(), des + Const.SEPARATOR + f.getName(), filter);
          }
        }
      }
    } catch (Exception e) {
      // Errors end the copy at the failing entry and are only logged, so a partial tree can
      // remain.
      Logging.sys(e);
    }
  }

  /**
   * 此方法描述的是：文件拷贝
   * 
   * @param src 原文件地址
   * @param des 目标文件地址
   */
  public void fileCopy(String src, String des) {
    try {
      File file = new File(des);
      // 如果目标文件不存在，则新建
      if (!file.exists()) {
        if (!file.getParentFile().exists()) {
          file.getParentFile().mkdirs();
        }
        file.createNewFile();
      }
      try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(src));
          BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(des))) {
        int i = -1;
        byte[] bt = new byte[2014];
        // Copies in fixed-size chunks, writing only the i bytes actually read each time, until read
        // returns -1.
        while ((i = bis.read(bt)) != -1) {
          bos.write(bt, 0, i);
        }
      }
    } catch (Exception e) {
      Logging.sys(e);
    }
  }

  /**
   * 此方法描述的是：获取用户填入数据，已经选择的模板
   */
  public void initHandle() {
    try {
      template = page2.getTemplate();
      data = page.getPageData();
      // Adds the per-choice flags of the template parameters that the third page collected.
      page2.getNpkPage3().dataByConfnNew();
      map = template.getTemplatemanage().getFiles();
      for (Map.Entry<String, String> entry : map.entrySet()) {
        String value = entry.getValue();
        // Target paths containing "$" are expanded with the form data. Keys are always used
        // unchanged.
        if (value.contains("$")) {
          value = templateProcessingString(data, entry.getValue());
          if (value == null) {
            continue;
          }
        }
        File file = templateFile(entry.getKey());
        // A source path that does not exist is not a directory, so it ends up in fileMap.
        if (file.isDirectory())
          dirMap.put(entry.getKey(), value);
        else
          fileMap.put(entry.getKey(), value);
      }
    } catch (Exception e) {
      Logging.sys(e);
    }
  }

  /**
   * The source of a templatemanage key: the key, with the platform's separators, below the
   * template folder (the path that PackageTppHandler gives each template).
   */
  private File templateFile(String key) {
    if (Const.ISWINDOWS) {
      key = key.replace("/", Const.SEPARATOR);
    } else {
      key = key.replace("\\", Const.SEPARATOR);
    }
    return new File(template.getPath(), key);
  }

  /**
   * 此方法描述的是：freemarker模板引擎填充文件并保存
   * 
   * @param data
   * @param in
   * @param outPath
   */
  public void templateProcessing(Map<String, Object> data, File in, String outPath) {
    try {
      // 创建模板Configuration实例 主要用于填充数据到模板
      Configuration cfg = new Configuration(Configuration.VERSION_2_3_30);
      // 设置编码
      cfg.setDefaultEncoding("utf-8");
      // 设置模板加载目录
      cfg.setDirectoryForTemplateLoading(in.getParentFile());
      // 获取模板
      Template tpl = cfg.getTemplate(in.getName());
      // 下面填充数据到模板并输出结果
      File docFile = new File(outPath);
      try (FileOutputStream fos = new FileOutputStream(docFile);
          Writer out = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"), 10240)) {
        // Every value in data is visible to the template by its map key, for example ${name}.
        tpl.process(data, out); // 这个也可以是其它Writer，如FileWriter
      }
      System.out.println("生成文件：" + docFile.getAbsolutePath());
    } catch (Exception e) {
      Logging.sys(e);
    }

  }

  /**
   * 此方法描述的是：输入一个模板字符 填入数据
   * 
   * @param data
   * @param fileName
   * @return
   */
  public String templateProcessingString(Map<String, Object> data, String fileName) {
    try {
      Configuration cfg = new Configuration(Configuration.VERSION_2_3_30);
      StringTemplateLoader stringLoader = new StringTemplateLoader();
      // 设置字符串模板加载器
      cfg.setTemplateLoader(stringLoader);
      // 设置编码
      cfg.setDefaultEncoding("UTF-8");
      StringWriter stringWriter = new StringWriter();
      // 用模板字符串创建模板
      Template template = new Template("233223", fileName, cfg);
      template.process(data, stringWriter);
      return stringWriter.toString();
    } catch (Exception e) {
      Logging.sys(e);
    }
    // null comes back on any parse or rendering error, for example a variable missing from data.
    return null;
  }
}
