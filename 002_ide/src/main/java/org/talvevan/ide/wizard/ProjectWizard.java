/*
 * Creates a CDT C/C++ project for the toolchain chosen on the second wizard page. performFinish
 * reads the project and toolchain names from the page's final YAML map and resolves the
 * IToolChain. A background operation then maps the toolchain to a managed-build project type and
 * creates the CDT project with a single configuration. The page converts the project and
 * ProcessArgument applies the YAML build settings. Build info is saved with auto-building switched
 * off, then the project is reindexed, reopened and revealed, and a C file containing "main(" is
 * opened. Failures inside the operation are logged and reported through ProjectUtils.setMessage
 * instead of being thrown.
 */
package org.talvevan.ide.wizard;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.ui.wizards.CfgHolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.talvevan.ide.common.PackageUrl;
import org.talvevan.ide.processes.OpenFiles;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.util.StudioUtils;
import org.talvevan.ide.wizard.internal.ProcessArgument;
import org.talvevan.ide.wizard.internal.ProcessToolChain;
import org.talvevan.ide.wizard.internal.ProjectFiles;
import org.talvevan.ide.wizard.ui.ProjectWizardPage;
import org.talvevan.ide.wizard.ui.ProjectWizardPage2;

/**
 * Custom project wizard
 */
public class ProjectWizard extends BasicNewResourceWizard {
  // select file
  private ISelection selection;
  // Project Wizard Page
  private ProjectWizardPage displayPage;
  // Project WizardPage2 yml Info
  private ProjectWizardPage2 projectWizardPage2;

  public ProjectWizard() {}

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.selection = selection;
    setWindowTitle(Const.resource.getString("Creating_Project"));
  }

  public void addPages() {
    displayPage = new ProjectWizardPage(selection);
    this.addPage(displayPage);
    projectWizardPage2 = new ProjectWizardPage2(displayPage);
    this.addPage(projectWizardPage2);
  }

  /**
   * Creates and configures the CDT project
   */
  public boolean performFinish() {
    // Start time for the elapsed-milliseconds line printed after the operation.
    Long time = System.currentTimeMillis();
    final String projectName =
        (String) projectWizardPage2.getFinalProjectPackageYml().getMap().get("projectName");
    String rawToolchainName = null;
    try {
      // The string concatenation turns a missing value into the text "null". rawToolchainName
      // stays null only when the lookup throws.
      rawToolchainName =
          "" + projectWizardPage2.getFinalProjectPackageYml().getMap().get("buildconfig.toolchain_name");
    } catch (Exception e) {
      Logging.logError("Exception occurred", e, "");
    }

    final String toolchainName = rawToolchainName;
    final boolean isCPP = projectWizardPage2.isCPP();
    IToolChain tmpToolChain = null;
    // With no name, the page's default toolchain is used; otherwise the page looks it up by name.
    if (toolchainName == null) {
      tmpToolChain = projectWizardPage2.getToolChain();
    } else {
      tmpToolChain = projectWizardPage2.getToolChain(rawToolchainName);
    }
    final IToolChain toolChain = tmpToolChain;

    IRunnableWithProgress op = new IRunnableWithProgress() {
      public void run(IProgressMonitor monitor) throws InvocationTargetException {

        Logging.info("---Start creating project: " + projectName);
        monitor.beginTask(Const.resource.getString("Creating_Project"), 10);

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject project = workspace.getRoot().getProject(projectName);
        IProjectType projectType = null;
        try {
          // Each of the three checks throws into the catch below, so no project is created without
          // a known project type.
          if (toolchainName == null) {
            throw new Exception("toolchain Exception");
          }
          String id = ProcessToolChain.getprojectTypeID(toolchainName);
          if (StringUtils.isNotBlank(id)) {
            projectType = ManagedBuildManager.getExtensionProjectType(id);
          } else {
            throw new Exception("toolchain Exception");
          }

          if (projectType == null) {
            throw new Exception("toolchain Exception");
          }

          IProjectDescription description = workspace.newProjectDescription(projectName);
          // Creates the project resource as a CDT project from the description. A C++ project then
          // also gets the C++ nature.
          CCorePlugin.getDefault().createCDTProject(description, project, monitor);
          if (isCPP) {
            CCProjectNature.addCCNature(project, new SubProgressMonitor(monitor, 1));
          }
          ICProjectDescriptionManager mngr =
              CoreModel.getDefault().getProjectDescriptionManager();
          // false asks for a fresh description instead of loading any stored settings for the
          // project.
          ICProjectDescription des = mngr.createProjectDescription(project, false);
          ManagedBuildInfo info = ManagedBuildManager.createBuildInfo(project);
          ManagedProject mProj = new ManagedProject(des);

          info.setManagedProject(mProj);
          monitor.worked(1);
          // Do default configuration for the specified toolchain
          CfgHolder cfgHolder =
              new CfgHolder(toolChain, null);
  
          // With no toolchain, "0" is used as the base id. calculateChildId derives a new unique
          // configuration id from it.
          String toolChainId = (toolChain == null) ? "0" : (((ToolChain) toolChain).getId());
          // create configuration based on choosed toolchain
          Configuration config = new Configuration(mProj, (ToolChain) toolChain,
              ManagedBuildManager.calculateChildId(toolChainId, null), cfgHolder.getName());
          IBuilder bld = config.getEditableBuilder();
          // Turning managed build off means CDT does not generate makefiles for this
          // configuration.
          bld.setManagedBuildOn(false);
          CConfigurationData data = config.getConfigurationData();
          // The configuration is registered under the managed-build data provider id and takes
          // effect only once setProjectDescription stores the description.
          des.createConfiguration("org.eclipse.cdt.managedbuilder.core.configurationDataProvider",
              data);
          mngr.setProjectDescription(project, des);
          monitor.worked(1);
          // Runs after the configuration is stored so the conversion and the YAML build settings
          // apply to an existing configuration.
          projectWizardPage2.convertProject(project, monitor, projectName, id, projectType);
          // Set build settings
          ProcessArgument.makeProject(project, projectWizardPage2.getFinalProjectPackageYml());
          monitor.worked(1);
          // Disable auto building while saving
          IWorkspaceDescription workspaceDesc = workspace.getDescription();
          // The user's auto-build flag is saved here and restored after saveBuildInfo, so saving
          // the build info does not start a build.
          boolean isAutoBuilding = workspaceDesc.isAutoBuilding();
          workspaceDesc.setAutoBuilding(false);
          workspace.setDescription(workspaceDesc);

          // Save project
          ManagedBuildManager.saveBuildInfo(project, true);

          // Restore auto building
          workspaceDesc.setAutoBuilding(isAutoBuilding);
          workspace.setDescription(workspaceDesc);

          // Refresh project to ensure .project gets updated
          project.refreshLocal(IResource.DEPTH_INFINITE, null);
          monitor.worked(1);
          monitor.done();

          if (!project.isOpen()) {
            project.open(monitor);
          }
          // Reindex the project
          ICProject cProject = CoreModel.getDefault().create(project);
          CCorePlugin.getIndexManager().reindex(cProject);
          // Blocks this background thread for 2000 ms before the project is closed and reopened.
          Thread.sleep(2000);
          project.close(monitor);
          project.open(monitor);
          // 自动展开工程结构
          OpenFiles.selectProject(project);
          // 自动打开一个c 文件
          String mainfile = ProjectFiles.getFileByName(project, "*.c", "main(");
          if (StringUtils.isNotBlank(mainfile)) {
            String path = PackageUrl.formatPathBySystem(mainfile);
            if (path != null) {
              OpenFiles.doOpenFiles(project, path);
            }
          }
          Logging.info("---Project creation completed: " + projectName);
        } catch (Exception e) {
          Logging.info(Const.resource.getString("Err_create_Project"));
          Logging.sys(e);
          ProjectUtils.setMessage(Const.resource.getString("Err_create_Project"));
        }
      }
    };

    try {
      // false is returned only if the container run throws, which keeps the wizard open.
      getContainer().run(true, true, op);
    } catch (InvocationTargetException e) {
      return false;
    } catch (InterruptedException e) {
      return false;
    }
    System.out.println(StudioUtils.getTraceInfo() + "---------------"
        + (System.currentTimeMillis() - time));
    return true;
  }
}
