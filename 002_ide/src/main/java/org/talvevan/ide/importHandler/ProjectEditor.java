/*
 * Eclipse editor part that opens a project's YAML settings file and binds it to the workspace
 * project in the same directory, importing that project when the workspace does not have it yet.
 * It shows that project's managed-build options as SWT controls. At creation it decides whether
 * the toolchain is RISC-V (projectType 1) or the Arm-style toolchain (projectType 2), loads the
 * selected build configuration's values, builds the matching widgets and records each control's
 * starting value in init_map. Listeners copy every edit into end_map, and the editor is dirty
 * while the two maps differ. Saving writes changed values into build options, launch
 * configurations and the SDK_CONFIG section of the YAML file, then makes init_map equal to end_map
 * again.
 */
package org.talvevan.ide.importHandler;

import com.alibaba.fastjson.JSONObject;
import com.esotericsoftware.yamlbeans.YamlConfig;
import com.esotericsoftware.yamlbeans.YamlReader;
import com.esotericsoftware.yamlbeans.YamlWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.talvevan.ide.debug.qemu.ModelLaunch;
import org.talvevan.ide.debug.qemu.QemuLaunch;
import org.talvevan.ide.pack.source.repository.Dependencie;
import org.talvevan.ide.pack.source.repository.SdkSettingInfo;
import org.talvevan.ide.processes.GetConfiguration;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.BaseProperties;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.util.StudioUtils;
import org.talvevan.ide.util.riscv.GetBooleanOptionByID;
import org.talvevan.ide.util.riscv.GetStringListOptionByID;
import org.talvevan.ide.util.riscv.GetStringOptionByID;
import org.talvevan.ide.util.riscv.SetBooleanOptionByID;
import org.talvevan.ide.util.riscv.SetStringListOptionByID;
import org.talvevan.ide.util.riscv.SetStringOptionByID;

/**
 * Each instance edits one settings file. Most fields are filled in a fixed order by init,
 * getProjectType, InitialProperties and createControl. The widget fields are replaced whenever the
 * content groups are rebuilt, either for another configuration or on Refresh.
 */
public class ProjectEditor extends EditorPart {
	// Save the initialized data and the data at the time of saving
	Map<String, String> init_map = new HashMap<>();
	/**
	 * Both maps are keyed by each control's data value. For RISC-V these are display keys such as
	 * "Core" or "ARCH"; for the Arm content they are option ids with the numeric suffix stripped.
	 * The listeners update end_map on every edit, and a successful save copies it into init_map.
	 */
	Map<String, String> end_map = new HashMap<>();
	/**
	 * Holds the toolchain options followed by the options of every tool in the current
	 * configuration, as collected by getOptions. getOption and the Arm content builder search this
	 * array, so it has to be reloaded whenever config changes.
	 */
	private IOption[] options;
	/**
	 * 0 until getProjectType runs, and it stays 0 when no configuration is found. It is 1 when the
	 * toolchain has the RISC-V isa.base option and 2 otherwise. The builders and save paths branch
	 * on it and do nothing for 0.
	 */
	private int projectType = 0;
	/**
	 * Set by getConfig when the toolchain's architecture option selects aarch64. createArmContent
	 * then builds the AArch64 controls instead of the 32-bit Arm ones.
	 */
	private Boolean isARM64 = false;
	private IConfiguration config = null;
	/**
	 * Backs isDirty. Listeners set it to whether end_map differs from init_map, and successful
	 * saves, configuration switches and Refresh clear it. Each change is followed by PROP_DIRTY so
	 * the workbench updates its save state.
	 */
	private boolean dirty = false;
	/**
	 * File-system path of the edited YAML file, taken from the editor input's URI. Its parent
	 * directory is treated as the project location, and saves rewrite this same path.
	 */
	private String path;
	private String projectName;
	private IProject project;
	/**
	 * Non-blank only when the input file does not exist. createPartControl then shows this text in
	 * an error label and builds nothing else.
	 */
	private String errorMessage = "";
	/**
	 * Root value that YamlReader read from the file, used as a Map. Its SDK_CONFIG entry maps
	 * configuration names to saved settings, and its NPK_PACKS entry lists packages. It is null
	 * when reading failed, in which case saving starts a fresh root map.
	 */
	private Object object;
	/**
	 * Loaded from BaseProperties.getProDownLoad in setConfigurationList. When true, the download
	 * combo lists linker scripts from linkArr and is labelled Linker Script. Otherwise it lists
	 * download modes from downLoadArr.
	 */
	private Boolean isLinkerScript;

	/**
	 * Path of the edited file, set by init.
	 */
	public String getPath() {
		return path;
	}

	public String getProjectName() {
		return projectName;
	}

	/**
	 * Saves only when dirty. It compares the .cproject file's local timestamp with initTime, which
	 * is set when the editor opens, after each save and on Refresh. A newer timestamp means the
	 * build settings were changed elsewhere, so the user must confirm before the editor's values
	 * overwrite them. In that case fileIsSync is left false, which makes doRiscvSave write every
	 * tracked value instead of only the changed ones.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		if (!dirty) {
			return;
		}
		IFile file = project.getFile(".cproject");
		// Both values are milliseconds, so any write to .cproject after initTime makes this
		// comparison true.
		if (file.getLocalTimeStamp() > initTime) {
			fileIsSync = false;
		} else {
			fileIsSync = true;
		}
		if (!fileIsSync) {
			// syncExec runs the question on the UI thread and blocks until it is answered.
			// Choosing No writes nothing and leaves the editor dirty.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageBox dialog = new MessageBox(Display.getDefault().getShells()[0], SWT.YES | SWT.NO);
					dialog.setText(Const.resource.getString("Tips"));
					dialog.setMessage(Const.resource.getString("Tip_modified_settings"));
					int returnCode = dialog.open();
					if (returnCode == SWT.YES) {
						if (projectType == 1) {
							doRiscvSave(0);
						} else if (projectType == 2) {
							try {
								doArmSave();
							} catch (Exception e) {
								Logging.sys(e);
							}
						}
						// Moving initTime to the timestamp taken after the write makes the next
						// save treat .cproject as in sync. Without this, the editor's own write
						// would look like an outside change.
						initTime = file.getLocalTimeStamp();
					}
				}
			});
		} else {
			// For projectType 0 nothing is saved here, but initTime is still advanced.
			if (projectType == 1) {
				doRiscvSave(0);
			} else if (projectType == 2) {
				try {
					doArmSave();
				} catch (Exception e) {
					Logging.sys(e);
				}
			}
			initTime = file.getLocalTimeStamp();
		}
	}

	/**
	 * Writes the RISC-V settings for ConfigurationActive. It walks end_map and handles each key
	 * that differs from init_map, or every key when fileIsSync is false, updating the matching
	 * build options, launch configurations and defines. It then stores a snapshot of all fields
	 * under SDK_CONFIG in the YAML file and saves the build info. type 0 is an interactive save
	 * that shows result dialogs; other values only log errors.
	 */
	public void doRiscvSave(int type) {
		// Nothing is written while dirty is false, whatever type is passed.
		if (!dirty) {
			return;
		}
		try {
			// The combo shows a display string. getCoreBycoreName maps it back through the core
			// table the combo was filled from (the linker script files' table, extended by the
			// project's __IDE_RV_CORE core), and element 0 of the result is used as the core name
			// from here on.
			String coreName = styleCoreList.getText();
			String[][] CoreList = BaseProperties.getCoreListByExtend(LinkerScriptfile,
					BaseProperties.getIDERVCORE(DownLoadActive), defaultARCH.replace(defaultOtherExtensions, ""), defaultABI);
			String[] realcore = BaseProperties.getCoreBycoreName(CoreList, coreName);
			coreName = realcore[0];
			// Initialize get and set properties
			GetStringListOptionByID getStringListOptionByID = new GetStringListOptionByID(projectName, ConfigurationActive);
			// These helpers are bound to projectName and ConfigurationActive. All reads and writes
			// in this call therefore target the configuration that was loaded when the content was
			// built.
			SetStringListOptionByID setStringListOptionByID = new SetStringListOptionByID(projectName, ConfigurationActive);
			SetBooleanOptionByID setBooleanOptionByID = new SetBooleanOptionByID(projectName, ConfigurationActive);
			SetStringOptionByID setStringOptionByID = new SetStringOptionByID(projectName, ConfigurationActive);
			//Deal with the changes and modify and compare the actual data of the save.
			for (Map.Entry<String, String> entry : end_map.entrySet()) {
				// Recomputed for each entry from the ARCH text. Any value starting with rv64
				// selects the 64-bit machine, executable and gdb arch strings below.
				boolean is64 = textARCHName.getText().startsWith("rv64") ? true : false;
				String key = entry.getKey();
				String value = entry.getValue();
				// init_value is null for keys that were never recorded. In sync mode such keys are
				// skipped; out of sync they are still applied.
				String init_value = init_map.get(key);
				// If the settings file changed outside the editor, everything is saved
				if (fileIsSync) {
					// If the value is the same as the initialized value, there is no need to modify it
					if (null == init_value || init_value.equals(value)) {
						continue;
					}
				}
				// Each branch matches a data string set in createRiscvContent. Renaming a setData
				// value therefore requires renaming the matching branch here.
				if (key.equals("Core")) {
					// Modify the core also need to modify the qemu and model launch
					List<ILaunchConfiguration> launchList = StudioUtils.getLaunch(project);
					// Every launch configuration of the project is visited, but only attributes it
					// already contains are overwritten. Configurations without these keys are
					// saved unchanged.
					for (ILaunchConfiguration configuration : launchList) {
						ILaunchConfigurationWorkingCopy config = configuration.getWorkingCopy();
						if (config != null) {
							Map<String, Object> attributes = config.getAttributes();
							// Core name
							if (attributes.containsKey("org.talvevan.debug.gdbjtag.qemu.gdbCoreName")) {
								config.setAttribute("org.talvevan.debug.gdbjtag.qemu.gdbCoreName", coreName);
							}
							// 32 bits or 64 bits
							if (attributes.containsKey("org.talvevan.debug.gdbjtag.qemu.gdbMachineBit")) {
								// The machine and server executable attributes switch between
								// their 32-bit and 64-bit variants according to the ARCH prefix.
								if (textARCHName.getText().startsWith("rv64")) {
									config.setAttribute("org.talvevan.debug.gdbjtag.qemu.gdbMachineBit", "qemu-system-riscv64");
								} else {
									config.setAttribute("org.talvevan.debug.gdbjtag.qemu.gdbMachineBit", "qemu-system-riscv32");
								}
							}
							// change the value of gdbServerExecutable
							if (attributes.containsKey("org.talvevan.debug.gdbjtag.qemu.gdbServerExecutable")) {
								if (textARCHName.getText().startsWith("rv64")) {
									config.setAttribute("org.talvevan.debug.gdbjtag.qemu.gdbServerExecutable",
											"${qemu_riscv64_path}/${qemu_riscv64_executable}");
								} else {
									config.setAttribute("org.talvevan.debug.gdbjtag.qemu.gdbServerExecutable",
											"${qemu_riscv32_path}/${qemu_riscv32_executable}");
								}
							}
							// Attributes whose key contains gdbClientOtherCommands hold gdb
							// startup text, and their set arch line is switched to the current
							// width. Example: with is64 true, "set arch riscv:rv32" becomes "set
							// arch riscv:rv64". Text that already matches is written back
							// unchanged.
							for (Map.Entry<String, Object> entry2 : attributes.entrySet()) {
								String key2 = entry2.getKey();
								Object value2 = entry2.getValue();
								if (key2.contains("gdbClientOtherCommands") && value2 != null) {
									String commands = value2.toString();
									if (commands.contains("set arch riscv:rv32") && is64) {
										commands = commands.replace("set arch riscv:rv32", "set arch riscv:rv64");
									} else if (commands.contains("set arch riscv:rv64") && !is64) {
										commands = commands.replace("set arch riscv:rv64", "set arch riscv:rv32");
									}
									config.setAttribute(key2, commands);
								}
							}
							// doSave on the working copy persists the attribute changes to the
							// stored launch configuration.
							config.doSave();
						}
					}
					// makeIDERVCORE combines the new core name with each existing define list. The
					// result replaces the assembler, C and C++ defines, so all three carry the
					// same core entry.
					setStringListOptionByID.SetAssemblerDefs(
							BaseProperties.makeIDERVCORE(coreName, getStringListOptionByID.getAssemblerDefs()));
					setStringListOptionByID.SetCCompilerDefs(
							BaseProperties.makeIDERVCORE(coreName, getStringListOptionByID.getCCompilerDefs()));
					setStringListOptionByID.SetCppCompilerDefs(
							BaseProperties.makeIDERVCORE(coreName, getStringListOptionByID.getCppCompilerDefs()));
					// Core name set in the model launch
					ModelLaunch.setStringValue(projectName, "org.talvevan.debug.gdbjtag.model.gdbCoreName", coreName);
				} else if (key.equals("Other extensions")) {
					// getOption matches either the full id or the base id. That lets the
					// unsuffixed id find this configuration's own option instance.
					IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extensions");
					setStringOptionByID.setOptionTarget(option, value);
					// Other extensions values saved to qemu and model
					QemuLaunch.setStringValue(projectName, "org.talvevan.debug.gdbjtag.qemu.other.extensions", value);
					ModelLaunch.setStringValue(projectName, "org.talvevan.debug.gdbjtag.model.other.extensions", value);
				} else if (key.equals("ARCH")) {
					//Split base data
					IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.base");
					String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.default";
					// The entry value is not used here. value is rebuilt from the ARCH text by
					// cutting off as many trailing characters as the Other extensions text has.
					// Example: ARCH "rv32imac_zba" (12 characters) with extensions "_zba" (4
					// characters) gives "rv32imac".
					value = textARCHName.getText()
							.substring(0, textARCHName.getText().length() - textOtherExtensions.getText().length());
					// Bases are tested in this order, and the matched base is removed from value,
					// so later steps see only the extension letters. Trace for "rv32imafdc":
					// rv64g, rv32g, rv32e and rv64i do not match, so rv32i is chosen and "mafdc"
					// remains. The fp step finds "fd" (double) and leaves "mac". Then m, a and c
					// each set their flag true and are removed, ending with an empty string.
					if (value.contains("rv64g")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.rv64g";
						value = value.replaceFirst("rv64g", "");
					} else if (value.contains("rv32g")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.rv32g";
						value = value.replaceFirst("rv32g", "");
					} else if (value.contains("rv32e")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.rv32e";
						value = value.replaceFirst("rv32e", "");
					} else if (value.contains("rv64i")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.rv64i";
						value = value.replaceFirst("rv64i", "");
					} else if (value.contains("rv32i")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.rv32i";
						value = value.replaceFirst("rv32i", "");
					} else {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.default";
					}
					setStringOptionByID.setOptionTarget(option, id);

					option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.fp");
					// fdq is tested before fd, and fd before f, because each shorter pattern is
					// contained in the longer one. Removing the match keeps those letters from
					// reaching the later single-letter tests.
					if (value.contains("fdq")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.isa.fp.quad";
						value = value.replaceFirst("fdq", "");
					} else if (value.contains("fd")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.isa.fp.double";
						value = value.replaceFirst("fd", "");
					} else if (value.contains("f")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.isa.fp.single";
						value = value.replaceFirst("f", "");
					} else {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.isa.fp.none";
					}
					setStringOptionByID.setOptionTarget(option, id);

					option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.multiply");
					if (value.contains("m")) {
						setBooleanOptionByID.setOptionTarget(option, "true");
						value = value.replaceFirst("m", "");
					} else {
						setBooleanOptionByID.setOptionTarget(option, "false");
					}

					option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.atomic");
					if (value.contains("a")) {
						setBooleanOptionByID.setOptionTarget(option, "true");
						value = value.replaceFirst("a", "");
					} else {
						setBooleanOptionByID.setOptionTarget(option, "false");
					}

					option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.compressed");
					if (value.contains("c")) {
						setBooleanOptionByID.setOptionTarget(option, "true");
						value = value.replaceFirst("c", "");
					} else {
						setBooleanOptionByID.setOptionTarget(option, "false");
					}
					//Handling libs
					String[] LinkerLibs = new GetStringListOptionByID(projectName, ConfigurationActive).getLinkerLibs();
					// The linker libraries are regenerated from three inputs: the current library
					// list, the arch list belonging to the linker script files, and the full ARCH
					// value as entered, with extensions included.
					String[] listARCH = BaseProperties
							.getProARCHList(new GetStringListOptionByID(projectName, ConfigurationActive).getLinkerScriptfile());
					String[] NewLinkerLibs = BaseProperties.makeLinkerLibs(LinkerLibs, listARCH, entry.getValue());
					new SetStringListOptionByID(projectName, ConfigurationActive).SetLinkerLibs(NewLinkerLibs);
				} else if (key.equals("ABI")) {
					IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.abi.integer");
					String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.integer.default";
					// ilp32e is tested before ilp32 because "ilp32e" contains "ilp32". The float
					// ABI is then chosen from an f or d anywhere in the value, with f checked
					// first. Examples: "ilp32d" gives ilp32 and double; "lp64f" gives lp64 and
					// single; "ilp32" gives ilp32 and none.
					if (value.contains("ilp32e")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.integer.ilp32e";
					} else if (value.contains("ilp32")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.integer.ilp32";
					} else if (value.contains("lp64")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.integer.lp64";
					} else {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.integer.default";
					}
					setStringOptionByID.setOptionTarget(option, id);
					option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.abi.fp");
					id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.fp.none";
					if (value.contains("f")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.fp.single";
					} else if (value.contains("d")) {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.fp.double";
					} else {
						id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.fp.none";
					}
					setStringOptionByID.setOptionTarget(option, id);
				} else if (key.equals("Tuning")) {
					// Maps each tuning combo text to its option value id, looked up by the combo's
					// current text. The keys must equal the combo items exactly; a missing text
					// makes map.get return null, and that null is what setOptionTarget receives.
					HashMap<String, String> map = new HashMap<>();
					map.put("Toolchain default",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune.default");
					map.put("Nuclei 100 series (-mtune=nuclei-100-series)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune.n100series");
					map.put("Nuclei 200 series (-mtune=nuclei-200-series)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune.n200series");
					map.put("Nuclei 300 series (-mtune=nuclei-300-series)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune.n300series");
					map.put("Nuclei 600 series (-mtune=nuclei-600-series)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune.n600series");
					map.put("Nuclei 900 series (-mtune=nuclei-900-series)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune.n900series");
					map.put("Nuclei 1000 series (-mtune=nuclei-1000-series)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune.n1000series");
					map.put("Nuclei 1000-3w series (-mtune=nuclei-1000-3w-series)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune.n1000-3wseries");
					map.put("Nuclei 1000-4w series (-mtune=nuclei-1000-4w-series)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune.n1000-4wseries");
					map.put("Rocket (-mtune=rocket)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune.rocket");
					map.put("Generic (-mtune=generic) DEPRECATED",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune.generic");
					map.put("Size (-mtune=size)", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune.size");
					IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune");
					setStringOptionByID.setOptionTarget(option, map.get(textTuneName.getText()));
				} else if (key.equals("Code model")) {
					// Code model display texts mapped to option value ids, looked up by the
					// combo's current text in the same way as Tuning.
					HashMap<String, String> map = new HashMap<>();
					map.put("Toolchain default",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.codemodel.default");
					map.put("Medium Any (-mcmodel=medany)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.codemodel.any");
					map.put("Medium Low (-mcmodel=medlow)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.codemodel.low");
					IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.codemodel");
					setStringOptionByID.setOptionTarget(option, map.get(textCodeModelName.getText()));
				} else if (key.equals("DownLoad")) {
					// Processing downloads requires synchronizing linkerScript
					String[] DownLoadList = BaseProperties.doSaveDownLoad(projectName, textDownLoadName.getSelectionIndex());
					// doSaveDownLoad receives the selected index. A null or empty result disables
					// the combo and leaves defines, linker script and launches untouched.
					if (null != DownLoadList && DownLoadList.length > 0) {
						// The download list is merged into all three define lists and into the
						// linker script option. The downLoadArr entry at the selected index is
						// then stored in both launch types.
						setStringListOptionByID.SetAssemblerDefs(BaseProperties.makeAssemblerDefs(DownLoadList,
								getStringListOptionByID.getAssemblerDefs()));
						setStringListOptionByID.SetCCompilerDefs(BaseProperties.makeCCompilerDefs(DownLoadList,
								getStringListOptionByID.getCCompilerDefs()));
						setStringListOptionByID.SetCppCompilerDefs(BaseProperties.makeCppCompilerDefs(DownLoadList,
								getStringListOptionByID.getCppCompilerDefs()));
						// linkerScript file processing
						setStringListOptionByID.SetLinkerScriptfile(
								BaseProperties.getLinkerScriptfile(projectName, DownLoadList, getStringListOptionByID.getLinkerScriptfile()));
						// Save download name to qemu and model
						QemuLaunch.setStringValue(projectName, "org.talvevan.debug.gdbjtag.qemu.gdbDownloadName",
								downLoadArr[textDownLoadName.getSelectionIndex()]);
						ModelLaunch.setStringValue(projectName, "org.talvevan.debug.gdbjtag.model.gdbDownloadName",
								downLoadArr[textDownLoadName.getSelectionIndex()]);
					} else {
						textDownLoadName.setEnabled(false);
					}
				} else if (key.equals("Select C Runtime Library")) {
					// nothing to save for the runtime library
				} else if (key.equals("Optimization Level")) {
					// Optimization display texts mapped to option value ids, looked up by the
					// combo text like the Tuning map.
					HashMap<String, String> map = new HashMap<>();
					map.put("None (-O0)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.level.none");
					map.put("Optimize (-O1)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.level.optimize");
					map.put("Optimize more (-O2)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.level.more");
					map.put("Optimize most (-O3)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.level.most");
					map.put("Optimize size (-Os)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.level.size");
					map.put("Optimize fast (-Ofast)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.level.fast");
					map.put("Optimize for debug (-Og)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.level.debug");
					map.put("Optimize aggressively for size (-Oz)",
							"ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.level.size.aggressive");
					IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.level");
					setStringOptionByID.setOptionTarget(option, map.get(textOptimizationName.getText()));
				} else if (key.equals("Extra Common Flags")) {
					IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.other");
					setStringOptionByID.setOptionTarget(option, textExtraCommonFlagsName.getText());
				} else if (key.equals("Extra C Flags")) {
					IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.other");
					setStringOptionByID.setOptionTarget(option, textExtraCFlagsName.getText());
				} else if (key.equals("Extra C++ Flags")) {
					IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.other");
					setStringOptionByID.setOptionTarget(option, textExtraCppFlagsName.getText());
				} else if (key.equals("Extra ASM Flags")) {
					IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.other");
					setStringOptionByID.setOptionTarget(option, textExtraASMFlagsName.getText());
				} else if (key.equals("Extra Link Flags")) {
					IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.other");
					// makeExtraLinkFlags converts the text before it is stored.
					// setConfigurationList reads it back through clearExtraLinkFlags, so the two
					// transforms form a pair.
					setStringOptionByID.setOptionTarget(option, BaseProperties.makeExtraLinkFlags(textExtraLinkFlagsName.getText()));
				}
			}
			// reset initialization data
			init_map.clear();
			// From here on, the dirty check compares against the values just saved, so the next
			// save only writes later edits.
			init_map.putAll(end_map);
			// Update Save button status
			dirty = false;
			firePropertyChange(IEditorPart.PROP_DIRTY);

			// A snapshot of all current fields is written to the YAML file under the configuration
			// named in the combo, regardless of which keys changed.
			SdkSettingInfo sdkSettingInfo = new SdkSettingInfo();
			sdkSettingInfo.setToolchain("gnu");
			sdkSettingInfo.setArch(textARCHName.getText());
			sdkSettingInfo.setAbi(textABIName.getText());
			sdkSettingInfo.setCore(coreName);
			// archext is always written as an empty string.
			String archext = "";
			sdkSettingInfo.setArchext(archext);
			// The download combo is disposed when the project uses several linker scripts
			// (defaultSelectDownLoad -2), and its index can be -1. The download field is therefore
			// set only for a live combo whose index lies inside downLoadArr.
			if (!textDownLoadName.isDisposed() && textDownLoadName.getSelectionIndex() > -1 && textDownLoadName.getSelectionIndex() < downLoadArr.length) {
				sdkSettingInfo.setDownload(downLoadArr[textDownLoadName.getSelectionIndex()]);
			}
			sdkSettingInfo.setExtra_commonflags(textExtraCommonFlagsName.getText());
			sdkSettingInfo.setExtra_asmflags(textExtraASMFlagsName.getText());
			sdkSettingInfo.setExtra_cflags(textExtraCFlagsName.getText());
			sdkSettingInfo.setExtra_cxxflags(textExtraCppFlagsName.getText());
			sdkSettingInfo.setExtra_ldflags(textExtraLinkFlagsName.getText());
			sdkSettingInfo.setCmodel(BaseProperties.codeModelDetailToId(textCodeModelName.getText()));
			sdkSettingInfo.setOptlevel(BaseProperties.optimizationDetailToId(textOptimizationName.getText()));
			sdkSettingInfo.setMtune(BaseProperties.tuneDetailToId(textTuneName.getText()));
			Map<String, String> sdkSettingMap = new HashMap<>();
			// The round trip through fastjson turns the bean into a plain map of its properties,
			// which YamlWriter can then write without class tags.
			sdkSettingMap = JSONObject.parseObject(JSONObject.toJSONString(sdkSettingInfo), Map.class);
			Map<String, Object> root = new HashMap<>();
			Map<String, Object> sdkConfig = new HashMap<>();
			// The root read in init is reused, so top-level keys other than SDK_CONFIG, such as
			// NPK_PACKS, survive the rewrite. All four branches end with this configuration's map
			// stored under SDK_CONFIG, replacing any earlier entry with the same name.
			if (object != null) {
				root = (Map<String, Object>) object;
				if (root.containsKey("SDK_CONFIG")) {
					Object sdkConfigObject = root.get("SDK_CONFIG");
					if (sdkConfigObject != null) {
						sdkConfig = (Map<String, Object>) sdkConfigObject;
						sdkConfig.put(styleConfigurationList.getText(), sdkSettingMap);
					} else {
						sdkConfig.put(styleConfigurationList.getText(), sdkSettingMap);
						root.put("SDK_CONFIG", sdkConfig);
					}
				} else {
					sdkConfig.put(styleConfigurationList.getText(), sdkSettingMap);
					root.put("SDK_CONFIG", sdkConfig);
				}
			} else {
				sdkConfig.put(styleConfigurationList.getText(), sdkSettingMap);
				root.put("SDK_CONFIG", sdkConfig);
			}
			// object now points at the updated root, so later saves and rebuilds see the new
			// SDK_CONFIG.
			object = root;
			FileWriter fileWriter = null;
			YamlWriter writer = null;
			try {
				// Passing false opens the file for overwrite, so the written YAML replaces the
				// whole previous content.
				fileWriter = new FileWriter(path, false);
				writer = new YamlWriter(fileWriter);
				YamlConfig config = writer.getConfig();
				// These write options leave out class names and tags, so the output is plain YAML
				// maps and lists.
				config.writeConfig.setAlwaysWriteClassname(false);
				config.writeConfig.setWriteRootTags(false);
				config.writeConfig.setWriteRootElementTags(false);
				config.writeConfig.setUseVerbatimTags(false);
				config.writeConfig.setEscapeUnicode(false);
				writer.write(root);
			} catch (Exception e) {
				Logging.sys(e);
			} finally {
				if (writer != null) {
					writer.close();
				}
				if (fileWriter != null) {
					fileWriter.close();
				}
			}
			// Persists the option changes made above to the project's build info.
			ManagedBuildManager.saveBuildInfo(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName), true);
			// Update Save button status
			dirty = false;
			firePropertyChange(IEditorPart.PROP_DIRTY);
		} catch (Exception e) {
			Logging.sys(e);
			// Only interactive saves show the error box; type 1 saves just log the exception.
			if (type == 0) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageBox dialog = new MessageBox(Display.getDefault().getShells()[0], SWT.OK);
						dialog.setText(Const.resource.getString("Tips"));
						dialog.setMessage(Const.resource.getString("Err_Save"));
						dialog.open();
					}
				});
			}
			Logging.logError("Exception occurred", e, "");
			return;
		}
		// asyncExec queues the message on the UI thread without blocking the caller.
		if (type == 0) {
			display.asyncExec(new Runnable() {
				public void run() {
					MessageBox dialog = new MessageBox(btnSAVE.getShell(), SWT.OK);
					dialog.setText(Const.resource.getString("Tips"));
					dialog.setMessage(Const.resource.getString("Success_Save"));
					dialog.open();
				}
			});
		}
	}

	/**
	 * Saves the Arm-style options. It visits every control in group2 and group4 and compares its
	 * current value with init_map, using the option id stored as the control's data. Changed
	 * values are written through the arm Set*OptionByID helpers. Only when every write succeeds
	 * are init_map, the build info and the YAML file updated and dirty cleared; otherwise an error
	 * box is shown and the editor stays dirty.
	 */
	public void doArmSave() throws Exception {
		if (!dirty) {
			return;
		}
		int errnum = 0;
		// Gets all the children whose first parent is group2 and the second
		// parent is group4
		Control[] controls = (Control[]) ArrayUtils.addAll(group2.getChildren(), group4.getChildren());
		// Labels and other widgets match none of the three branches, so only Combo, Button and
		// Text instances take part.
		for (Control control : controls) {
			if (control instanceof Combo) {
				Combo combo = (Combo) control;
				// Each Combo, Button and Text here needs an option id as data and an entry in
				// init_map. createArmContent sets both for every control it fills.
				String id = combo.getData().toString();
				if (!init_map.get(id).equals(combo.getText())) {
					IOption option = config.getToolChain().getOptionBySuperClassId(id);
					// The combo text is a display name. The loop finds it among the applicable
					// values, and getId converts it into the value id that setOptionTarget stores.
					for (String value : option.getApplicableValues()) {
						if (value.equals(combo.getText())) {
							boolean setOptionTarget = new org.talvevan.ide.util.arm.SetStringOptionByID(projectName, ConfigurationActive)
									.setOptionTarget(id, option.getId(value));
							if (!setOptionTarget) {
								Logging.info(id + " Save failed");
								errnum++;
							}
						}
					}
				}
			} else if (control instanceof Button) {
				Button button = (Button) control;
				String id = button.getData().toString();
				// Check boxes are compared and stored as the strings "true" or "false".
				if (!init_map.get(id).equals("" + button.getSelection())) {
					boolean setOptionTarget = new org.talvevan.ide.util.arm.SetBooleanOptionByID(projectName, ConfigurationActive)
							.setOptionTarget(id, "" + button.getSelection());
					if (!setOptionTarget) {
						Logging.info(id + " Save failed");
						errnum++;
					}
				}
			} else if (control instanceof Text) {
				Text text = (Text) control;
				String id = text.getData().toString();
				if (!init_map.get(id).equals((text.getText()))) {
					boolean setOptionTarget = new org.talvevan.ide.util.arm.SetStringOptionByID(projectName, ConfigurationActive)
							.setOptionTarget(id, text.getText());
					if (!setOptionTarget) {
						Logging.info(id + " Save failed");
						errnum++;
					}
				}
			}
		}
		// errnum counts failed option writes. Any failure skips the YAML write and leaves init_map
		// as it was, so the same values still count as changes on the next save.
		if (errnum == 0) {
			init_map.clear();
			init_map.putAll(end_map);
			ManagedBuildManager.saveBuildInfo(project, true);
			saveArmFile();
			dirty = false;
			firePropertyChange(IEditorPart.PROP_DIRTY);
			display.asyncExec(new Runnable() {
				public void run() {
					MessageBox dialog = new MessageBox(btnSAVE.getShell(), SWT.OK);
					dialog.setText(Const.resource.getString("Tips"));
					dialog.setMessage(Const.resource.getString("Success_Save"));
					dialog.open();
				}
			});
		} else {
			// The error box runs on the UI thread. The editor remains dirty, and the next save
			// attempts the same changes again.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageBox dialog = new MessageBox(Display.getDefault().getShells()[0], SWT.OK);
					dialog.setText(Const.resource.getString("Tips"));
					dialog.setMessage(Const.resource.getString("Err_Save"));
					dialog.open();
				}
			});
		}
	}

	/**
	 * Save As is not offered; isSaveAsAllowed returns false.
	 */
	@Override
	public void doSaveAs() {
	}

	/**
	 * Resolves the editor input to a file path, then finds or imports the workspace project that
	 * sits in that file's directory and opens it. It then sets the title and reads the YAML file
	 * into object. Failures are logged and leave fields unset. A missing file only sets
	 * errorMessage, which createPartControl displays.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		// Initial reference time for doSave's check of outside changes to .cproject.
		initTime = System.currentTimeMillis();
		try {
			// Both input kinds expose a URI. An input of any other kind leaves path null.
			if (input instanceof FileStoreEditorInput) {
				FileStoreEditorInput fileStoreEditorInput = (FileStoreEditorInput) input;
				URI uri = fileStoreEditorInput.getURI();
				path = uri.getPath();
			} else if (input instanceof FileEditorInput) {
				FileEditorInput fileEditorInput = (FileEditorInput) input;
				URI uri = fileEditorInput.getURI();
				path = uri.getPath();
			}
			// The project is looked up by location: it is the workspace project whose location
			// equals this file's parent directory.
			if (new File(path).exists()) {
				String importPath = new File(path).getParent();
				IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
				// found starts true and becomes false once a matching project is located. A true
				// value after the loop therefore means no project matched.
				Boolean found = true;
				for (IProject iProject : projects) {
					// This local variable shadows the path field and holds the project's location.
					// Separators are normalized to / on both sides, so Windows-style and
					// Unix-style paths compare equal.
					String path = iProject.getLocation().toString();
					if (!StringUtils.isNotBlank(path) || !path.replace("\\", "/").equals(importPath.replace("\\", "/"))) {
						continue;
					}
					project = iProject;
					projectName = project.getName();
					project.getLocation().toString();
					// A closed project is opened and refreshed from disk so its build info can be
					// read afterwards.
					if (!project.isOpen()) {
						project.open(null);
						project.refreshLocal(IResource.DEPTH_INFINITE, null);
					}
					found = false;
					break;
				}
				if (found) {
					// When no workspace project matched, the .project file next to the edited file
					// is loaded as a description and imported.
					String proPath = new File(path).getParent() + Const.SEPARATOR + ".project";
					File projectFile = new File(proPath);
					if (projectFile.exists()) {
						IWorkspace workspace = ResourcesPlugin.getWorkspace();
						IProjectDescription description = workspace.loadProjectDescription(new Path(projectFile.toString()));
						IProject[] workspaceProjects = workspace.getRoot().getProjects();
						for (IProject iProject : workspaceProjects) {
							if (iProject.getLocation().toFile().getPath().equals(new File(path).getParent())) {
								project = iProject;
								break;
							}
						}
						if (project != null) {
							// If a project found here has a location string different from
							// importPath, a new project is created under the description name plus
							// a numbered suffix. Example: name demo with demo(1) already present
							// tries demo(1), then demo(2), and creates demo(2).
							if (!project.getLocation().toString().equals(importPath)) {
								int width = 1;
								project = workspace.getRoot().getProject(description.getName() + "(" + width + ")");
								while (project.exists()) {
									width++;
									project = workspace.getRoot().getProject(description.getName() + "(" + width + ")");
								}
								project.create(description, null);
								project.open(null);
								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										MessageBox dialog = new MessageBox(Display.getDefault().getShells()[0], SWT.YES);
										dialog.setText(Const.resource.getString("Tips"));
										dialog.setMessage(Const.resource.getString("Tip_Same_Name") + projectName);
										dialog.open();
									}
								});
							} else {
								if (!project.isOpen()) {
									project.open(null);
								}
								project.refreshLocal(IResource.DEPTH_INFINITE, null);
							}
						} else {
							project = workspace.getRoot().getProject(description.getName());
							// A workspace project with the description's name may already exist at
							// another location. The same numbered-suffix search then picks the
							// first free name.
							if (project.exists()) {
								// Exists but the corresponding workspace project could not be found
								int width = 1;
								project = workspace.getRoot().getProject(description.getName() + "(" + width + ")");
								while (project.exists()) {
									width++;
									project = workspace.getRoot().getProject(description.getName() + "(" + width + ")");
								}
							}
							project.create(description, null);
							project.open(null);
						}
						projectName = project.getName();
						project.getLocation().toString();
					} else {
						// Without a .project file, the user is told and project stays unresolved.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								MessageBox dialog = new MessageBox(Display.getDefault().getShells()[0], SWT.YES);
								dialog.setText(Const.resource.getString("Tips"));
								dialog.setMessage(Const.resource.getString("Err_Cproject"));
								dialog.open();
							}
						});
					}
				}
				// The title combines the project name with the localized settings label.
				setTitle(projectName + "/" + Const.resource.getString("Project_Settings"));
			} else {
				errorMessage = Const.resource.getString("Err_Illegal_Projects");
			}
		} catch (Exception e) {
			Logging.sys(e);
		}
		
		// Get YamlBeans object
		FileReader fileReader = null;
		YamlReader reader = null;
		try {
			// The YAML file is read whether or not a project was resolved. A read error leaves
			// object null, which the builders treat as having no saved SDK_CONFIG or NPK_PACKS.
			fileReader = new FileReader(path);
			reader = new YamlReader(fileReader);
			object = reader.read();
		} catch (Exception e) {
			Logging.sys(e);
		} finally {
			try {
				fileReader.close();
				reader.close();
			} catch (Exception e) {
				Logging.sys(e);
			}
		}
	}

	/**
	 * Builds either an error label or the settings UI. The order matters: getProjectType picks the
	 * toolchain and loads config, InitialProperties fills the configuration list and, for RISC-V,
	 * the default values, and createControl builds the widgets that need both.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// The error view replaces all other content, so no groups or listeners exist afterwards.
		if (StringUtils.isNotBlank(errorMessage)) {
			Logging.info(errorMessage);
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			composite.setLayout(new GridLayout(1, false));
			CLabel label = new CLabel(composite, SWT.NONE);
			label.setImage(Display.getDefault().getSystemImage(SWT.ICON_ERROR));
			label.redraw();
			label.setText(Const.resource.getString("Tip_Err_Porject") + errorMessage);
			label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			label.setBackground(new Color(null, 255, 255, 255));
			parent.layout();
			return;
		}
		try {
			getProjectType();
			InitialProperties();
			createControl(parent);
			// Without a saved SDK configuration, save every RISC-V build configuration once
			if (projectType == 1 && (object == null || !((Map) object).containsKey("SDK_CONFIG"))) {
				// When the file has no SDK_CONFIG yet, doRiscvSave(1) runs once per build
				// configuration. Each one is selected first, and the combo's selection listener
				// loads its values, because doRiscvSave keys its SDK_CONFIG entry by the combo
				// text and saves what the widgets show. doRiscvSave writes only a dirty editor, so
				// dirty is set before each call. type 1 keeps these saves silent, and the original
				// selection is shown again afterwards.
				int index = styleConfigurationList.getSelectionIndex();
				for (int i = 0; i < listConfiguration.length; i++) {
					styleConfigurationList.select(i);
					styleConfigurationList.notifyListeners(SWT.Selection, new Event());
					dirty = true;
					doRiscvSave(1);
				}
				styleConfigurationList.select(index);
				styleConfigurationList.notifyListeners(SWT.Selection, new Event());
				// These saves wrote .cproject, which is no change made outside the editor.
				initTime = project.getFile(".cproject").getLocalTimeStamp();
			}
		} catch (Exception e) {
			Logging.sys(e);
			e.printStackTrace();
		}
	}

	/**
	 * Lays out a vertically scrolling composite with several groups. group1 holds the project
	 * name, configuration combo, Save and Refresh; group2 holds core settings; group3 holds tuning
	 * (RISC-V only); group4 holds runtime settings. It then fills the groups with the content for
	 * projectType. Every group uses a 21-column grid in which each row's spans add up to 21.
	 */
	private void createControl(Composite parent) throws Exception {
		parent.setLayout(new FillLayout());
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL);
		composite = new Composite(sc, SWT.NONE);
		// The fixed height of 500 is raised to 740 by the content builders when they add the
		// package table.
		composite.setSize(0, 500);
		composite.setLayout(new GridLayout(1, false));
		sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setContent(composite);
		sc.setExpandHorizontal(true);
		sc.setAlwaysShowScrollBars(true);

		// General
		group1 = new Group(composite, SWT.NONE);
		group1.setText("General");
		group1.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		// Row spans here are label 3, name 3, spacer 1, label 3, configuration combo 2, spacer 1,
		// Save 5, spacer 1 and Refresh 2, totalling 21. The description label above takes all 21
		// columns.
		group1.setLayout(new GridLayout(21, true));
		Label label = new Label(group1, SWT.NONE);
		label.setForeground(new Color(null, 77, 77, 77));
		label.setText(Const.resource.getString("Tip_Describes_File"));
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 21, 1));
		Label labelProjectName = new Label(group1, SWT.NONE);
		labelProjectName.setForeground(new Color(null, 77, 77, 77));
		labelProjectName.setText("project name:");
		labelProjectName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
		Text textProjectName = new Text(group1, SWT.BORDER | SWT.READ_ONLY);
		textProjectName.setVisible(true);
		textProjectName.setText(projectName);
		textProjectName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
		Label spacerProject = new Label(group1, SWT.NONE);
		spacerProject.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		Label labelConfig = new Label(group1, SWT.NONE);
		labelConfig.setForeground(new Color(null, 77, 77, 77));
		labelConfig.setText("Configuration:");
		labelConfig.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
		styleConfigurationList = new Combo(group1, SWT.READ_ONLY);
		styleConfigurationList.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		styleConfigurationList.setItems(listConfiguration);
		styleConfigurationList.select(defaultSelectConfiguration);
		// Switching configuration rebuilds the content groups from the newly selected
		// configuration. With no unsaved edits (init_map equals end_map) it rebuilds at once.
		// Otherwise it asks first and, on No, restores the previous selection from
		// oldConfiguration.
		if (projectType == 1) {
			styleConfigurationList.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The groups' children are disposed but the groups themselves stay. group5,
					// the package table, is disposed whole because the builder creates it anew.
					if (init_map.equals(end_map)) {
						oldConfiguration = styleConfigurationList.getSelectionIndex();
						for (Control c : group2.getChildren()) {
							c.dispose();
						}
						for (Control c : group3.getChildren()) {
							c.dispose();
						}
						for (Control c : group4.getChildren()) {
							c.dispose();
						}
						if (group5 != null && !group5.isDisposed()) {
							group5.dispose();
						}
						try {
							getConfig();
							// getConfig reads the new combo text into ConfigurationActive and
							// config. setConfigurationList then reloads the defaults that
							// createRiscvContent builds from.
							setConfigurationList(styleConfigurationList.getText());
							createRiscvContent();
							dirty = false;
							firePropertyChange(IEditorPart.PROP_DIRTY);
						} catch (Exception e1) {
							Logging.logError("Exception occurred", e1, "");
						}
						return;
					}
					// Unsaved changes: ask before switching the build configuration
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageBox dialog = new MessageBox(Display.getDefault().getShells()[0], SWT.YES | SWT.NO);
							dialog.setText(Const.resource.getString("Tips"));
							dialog.setMessage(Const.resource.getString("Tip_switch_build"));
							if (dialog.open() != SWT.YES) {
								styleConfigurationList.select(oldConfiguration);
								return;
							}
							// Recording the accepted index lets a later refusal return to this
							// configuration.
							oldConfiguration = styleConfigurationList.getSelectionIndex();
							for (Control c : group2.getChildren()) {
								c.dispose();
							}
							for (Control c : group3.getChildren()) {
								c.dispose();
							}
							for (Control c : group4.getChildren()) {
								c.dispose();
							}
							if (group5 != null && !group5.isDisposed()) {
								group5.dispose();
							}
							try {
								getConfig();
								setConfigurationList(styleConfigurationList.getText());
								createRiscvContent();
								dirty = false;
								firePropertyChange(IEditorPart.PROP_DIRTY);
							} catch (Exception e1) {
								Logging.logError("Exception occurred", e1, "");
							}
						}
					});
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		} else if (projectType == 2) {
			styleConfigurationList.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The Arm branch has no group3 and does not call setConfigurationList;
					// createArmContent reads values directly from the refreshed options array.
					if (init_map.equals(end_map)) {
						oldConfiguration = styleConfigurationList.getSelectionIndex();
						for (Control c : group2.getChildren()) {
							c.dispose();
						}
						for (Control c : group4.getChildren()) {
							c.dispose();
						}
						if (group5 != null && !group5.isDisposed()) {
							group5.dispose();
						}
						try {
							getConfig();
							createArmContent();
						} catch (Exception e1) {
							Logging.logError("Exception occurred", e1, "");
						}
						return;
					}
					// Unsaved changes: ask before switching the build configuration
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageBox dialog = new MessageBox(Display.getDefault().getShells()[0], SWT.YES | SWT.NO);
							dialog.setText(Const.resource.getString("Tips"));
							dialog.setMessage(Const.resource.getString("Tip_switch_build"));
							if (dialog.open() != SWT.YES) {
								styleConfigurationList.select(oldConfiguration);
								return;
							}
							oldConfiguration = styleConfigurationList.getSelectionIndex();
							for (Control c : group2.getChildren()) {
								c.dispose();
							}
							for (Control c : group4.getChildren()) {
								c.dispose();
							}
							if (group5 != null && !group5.isDisposed()) {
								group5.dispose();
							}
							try {
								getConfig();
								createArmContent();
								dirty = false;
								firePropertyChange(IEditorPart.PROP_DIRTY);
							} catch (Exception e1) {
								Logging.logError("Exception occurred", e1, "");
							}
						}
					});
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		}
		Label spacerSave = new Label(group1, SWT.NONE);
		spacerSave.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		// btnSAVE is kept as a field because its shell is the parent of the success message boxes.
		btnSAVE = new Button(group1, SWT.CENTER);
		btnSAVE.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 5, 1));
		btnSAVE.setText("Save settings (ctrl+s)");
		btnSAVE.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			// Saving starts on mouse down and goes through doSave, so the timestamp check and
			// confirmation apply just as for ctrl+s.
			public void mouseDown(MouseEvent e) {
				doSave(null);
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		Label spacerRefresh = new Label(group1, SWT.NONE);
		spacerRefresh.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		Button btnRefresh = new Button(group1, SWT.CENTER);
		btnRefresh.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		btnRefresh.setText("Refresh");
		btnRefresh.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			// Refresh discards unsaved edits. It disposes the content, rereads the configuration,
			// rebuilds the widgets and clears dirty. It also resets initTime so later saves treat
			// the current .cproject as the baseline.
			public void mouseDown(MouseEvent e) {
				try {
					for (Control c : group2.getChildren()) {
						c.dispose();
					}
					if (projectType == 1) {
						for (Control c : group3.getChildren()) {
							c.dispose();
						}
					}
					for (Control c : group4.getChildren()) {
						c.dispose();
					}
					if (group5 != null && !group5.isDisposed()) {
						group5.dispose();
					}
					getConfig();
					if (projectType == 1) {
						setConfigurationList(styleConfigurationList.getText());
						createRiscvContent();
					} else if (projectType == 2) {
						createArmContent();
					}
					dirty = false;
					firePropertyChange(IEditorPart.PROP_DIRTY);
					composite.layout();
					initTime = System.currentTimeMillis();
				} catch (Exception ex) {
					Logging.sys(ex);
					display.asyncExec(new Runnable() {
						public void run() {
							MessageBox dialog = new MessageBox(btnRefresh.getShell(), SWT.OK);
							dialog.setText(Const.resource.getString("Tips"));
							dialog.setMessage("Failed to refresh page data");
							dialog.open();
						}
					});
				}
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		// Core
		group2 = new Group(composite, SWT.NONE);
		group2.setText("Core Info");
		group2.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		// Rows in the content groups also total 21 columns, for example label 3, combo 7, spacer
		// 1, label 3 and field 7.
		GridLayout group2Layout = new GridLayout(21, false);
		group2Layout.marginWidth = 5;
		group2Layout.horizontalSpacing = 2;
		group2.setLayout(group2Layout);
		// Tuning
		if (projectType == 1) {
			group3 = new Group(composite, SWT.NONE);
			group3.setText("Tuning Info");
			group3.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
			GridLayout group3Layout = new GridLayout(21, false);
			group3Layout.marginWidth = 5;
			group3Layout.horizontalSpacing = 2;
			group3.setLayout(group3Layout);
		}
		// Runtime
		group4 = new Group(composite, SWT.NONE);
		group4.setText("Runtime Info");
		group4.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		GridLayout group4Layout = new GridLayout(21, false);
		group4Layout.marginWidth = 5;
		group4Layout.horizontalSpacing = 2;
		group4.setLayout(group4Layout);
		// Options have to be loaded before the builders run, because they look options up by id in
		// this array.
		getOptions();
		if (projectType == 1) {
			createRiscvContent();
		} else if (projectType == 2) {
			createArmContent();
		}
		composite.layout();
		composite.setFocus();
	}

	/**
	 * Each editor has its own groups. The static setComFocus reaches group1 of the active editor.
	 */
	private Group group1;
	private Group group2;
	private Group group3;
	private Group group4;
	private Group group5;
	private Combo styleConfigurationList;
	private Combo styleCoreList;
	private Combo textTuneName;
	private Combo textDownLoadName;
	private Combo textOptimizationName;
	/**
	 * Linker script file list of the current configuration, used as the key into the core tables
	 * in BaseProperties.
	 */
	private String[] LinkerScriptfile;
	private Label labelDownload;
	
	private Text textExtraCommonFlagsName;
	private Text textExtraCFlagsName;
	private Text textExtraCppFlagsName;
	private Text textExtraASMFlagsName;
	private Text textExtraLinkFlagsName;
	private Text textARCHName;
	private Text textABIName;
	private Text textOtherExtensions;
	private Button btnSAVE;
	// Lists of riscv data for interface initialization
	String[] downLoadArr;
	/**
	 * linkArr holds linker script entries and downLoadArr holds download mode names, both taken
	 * from getProDownLoad. listDownLoad is set to one of them.
	 */
	String[] linkArr;
	/**
	 * Names of all build configurations, in the order shown in the configuration combo.
	 */
	private String[] listConfiguration;
	private int defaultSelectConfiguration;
	/**
	 * Name of the configuration that all option reads and writes target. It comes from the
	 * project's active configuration at start and from the combo text afterwards.
	 */
	private String ConfigurationActive;
	private String[] listCore;
	private String defaultOtherExtensions;
	private String defaultARCH;
	private String defaultABI;
	private String defaultExtraCommonFlags;
	private String defaultExtraCFlags;
	private String defaultExtraCppFlags;
	private String defaultExtraASMFlags;
	private String defaultExtraLinkFlags;
	// The last selected configuration of value;
	private int oldConfiguration = 0;
	private String[] listOptimization;
	private String defaultSelectOptimization;
	private String[] listTune;
	private int defaultSelectTune;
	private Combo textCodeModelName;
	private String[] listCodeModel;
	private String defaultSelectCodeModel;
	private String[] listDownLoad;
	/**
	 * Assembler defines of the configuration, from which getIDERVCORE extracts the core-related
	 * entry.
	 */
	private String[] DownLoadActive;
	/**
	 * Index into listDownLoad to select, -1 by default. -2 means the linker script option holds
	 * more than one file, which makes setConfigurationToBox dispose the download combo and its
	 * label.
	 */
	private int defaultSelectDownLoad = -1;
	/**
	 * Millisecond time against which doSave compares .cproject's local timestamp.
	 */
	private Long initTime;
	/**
	 * Set false when doSave sees an outside change to .cproject. doRiscvSave then applies every
	 * end_map entry rather than only those that differ from init_map.
	 */
	private Boolean fileIsSync = true;
	private Composite composite;
	/**
	 * -1 means the loaded settings match no listed core. setConfigurationToBox then appends an
	 * Unknown Core entry and selects it.
	 */
	private int defaultSelectCore;
	/**
	 * Display captured when the editor object is constructed, used to queue the success messages.
	 */
	private Display display = Display.getDefault();

	/**
	 * Focus is left to the workbench; setComFocus is a separate static entry point.
	 */
	@Override
	public void setFocus() {
	}

	/**
	 * Detects the toolchain by whether the RISC-V isa.base option exists in the loaded
	 * configuration. Any other toolchain is handled by the Arm content.
	 */
	public void getProjectType() {
		try {
			getConfig();
			if (config == null) {
				return;
			}
			if (config.getToolChain().getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.base") != null) {
				this.projectType = 1;
			} else {
				this.projectType = 2;
			}
		} catch (Exception e) {
			Logging.sys(e);
		}
	}

	/**
	 * Chooses the configuration name: the project's active configuration before the combo exists,
	 * the combo text after. It then finds the IConfiguration with that name, reloads options, and
	 * sets isARM64 from the toolchain's architecture option.
	 */
	public void getConfig() throws BuildException {
		// isARM64 is reset first, so switching away from an AArch64 configuration does not keep
		// the flag.
		isARM64 = false;
		if (styleConfigurationList == null) {
			try {
				ConfigurationActive = GetConfiguration.getConfigurationActive(projectName).getName().toString();
			} catch (Exception e) {
				Logging.logError("Exception occurred", e, "");
			}
		} else {
			ConfigurationActive = styleConfigurationList.getText();
		}
		// When no configuration has that name, config keeps its previous value and options are not
		// reloaded.
		for (IConfiguration c : ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()) {
			if (c.getName().equals(ConfigurationActive)) {
				config = c;
				getOptions();
				break;
			}
		}
		for (IOption option : config.getToolChain().getOptions()) {
			String id = option.getId();
			// Strip the numeric suffix of the option id
			Pattern pattern = Pattern.compile("\\.(\\d)*$");
			// Option ids carry a numeric instance suffix, and the pattern removes a trailing dot
			// and its digits. Example:
			// "ilg.gnuarmeclipse.managedbuild.cross.option.architecture.123" becomes
			// "ilg.gnuarmeclipse.managedbuild.cross.option.architecture".
			Matcher matcher = pattern.matcher(id);
			if (matcher.find()) {
				id = id.replace(matcher.group(), "");
			}
			if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.architecture")
					&& option.getStringValue().equals("ilg.gnuarmeclipse.managedbuild.cross.option.architecture.aarch64")) {
				isARM64 = true;
			}
			if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.architecture")
					&& option.getStringValue().equals("ilg.gnuarmeclipse.managedbuild.cross.option.architecture.aarch64")) {
				isARM64 = true;
			}
		}
	}

	/**
	 * Builds the base ISA string for the selected core from BaseProperties. The inputs are the
	 * linker scripts, the core define, the default ARCH without its extensions, and the default
	 * ABI. For g bases the letters m, a, f and d are removed, since g already includes them; for
	 * example "rv64gmafdc" becomes "rv64gc".
	 */
	protected String mkARCH() {
		String arch = BaseProperties.getProARCH(styleCoreList.getText(), LinkerScriptfile,
				BaseProperties.getIDERVCORE(DownLoadActive), defaultARCH.replace(defaultOtherExtensions, ""),
				defaultABI);
		if (StringUtils.isNotBlank(arch) && (arch.startsWith("rv64g") || arch.startsWith("rv32g"))) {
			arch = arch.replace("m", "").replace("a", "")
					.replace("f", "").replace("d", "");
		}
		return arch;
	}

	/**
	 * Copies the defaults loaded by setConfigurationList into the widgets built by
	 * createRiscvContent. It runs before the dirty-tracking listeners are attached, so these
	 * values become the init_map baseline.
	 */
	protected void setConfigurationToBox() {
		styleCoreList.setItems(listCore);
		if (defaultSelectCore == -1) {
			String[] items = styleCoreList.getItems();
			String[] newArray = new String[items.length + 1];
			System.arraycopy(items, 0, newArray, 0, items.length);
			newArray[newArray.length - 1] = "Unknown Core";
			styleCoreList.setItems(newArray);
			styleCoreList.select(newArray.length - 1);
		} else {
			styleCoreList.select(defaultSelectCore);
		}
		// Other extensions is set before ARCH because its modify listener recomputes the ARCH
		// text. The next step then overwrites that result with the stored defaultARCH.
		if (StringUtils.isNotBlank(defaultOtherExtensions)) {
			textOtherExtensions.setText(defaultOtherExtensions);
		}
		if (StringUtils.isNotBlank(defaultARCH)) {
			textARCHName.setText(defaultARCH);
		}
		if (StringUtils.isNotBlank(defaultABI)) {
			textABIName.setText(defaultABI);
		}
		setComboSize(textTuneName, listTune);
		textTuneName.select(defaultSelectTune);
		setComboSize(textCodeModelName, listCodeModel);
		if (StringUtils.isNotBlank(defaultSelectCodeModel)) {
			textCodeModelName.setText(defaultSelectCodeModel);
		}
		// Project-relative linker script entries are shown without the workspace prefix. The
		// prefix ${workspace_loc:/${ProjName}/ is 29 characters, so
		// "${workspace_loc:/${ProjName}/ld/a.ld}" becomes "ld/a.ld" once the closing brace is also
		// dropped.
		if (isLinkerScript) {
			for (int i = 0; i < listDownLoad.length; i++) {
				String str = listDownLoad[i];
				if (str.startsWith("${workspace_loc:/${ProjName}/") && str.endsWith("}")) {
					str = str.substring(29, str.length() - 1);
				}
				listDownLoad[i] = str;
			}
		}
		setComboSize(textDownLoadName, listDownLoad);
		// select(-1) leaves the combo without a selection when no default was found.
		textDownLoadName.select(defaultSelectDownLoad);
		if (textDownLoadName.getItemCount() == 0) {
			textDownLoadName.setEnabled(false);
		}
		// Several linker scripts cannot be shown in one combo, so the combo and its label are
		// removed. doRiscvSave checks isDisposed before reading the combo.
		if (defaultSelectDownLoad == -2) {
			textDownLoadName.dispose();
			labelDownload.dispose();
		}
		setComboSize(textOptimizationName, listOptimization);
		if (StringUtils.isNotBlank(defaultSelectOptimization)) {
			textOptimizationName.setText(defaultSelectOptimization);
		}
		if (defaultExtraCommonFlags != null) {
			textExtraCommonFlagsName.setText(defaultExtraCommonFlags);
		}
		if (defaultExtraCFlags != null) {
			textExtraCFlagsName.setText(defaultExtraCFlags);
		}
		if (defaultExtraCppFlags != null) {
			textExtraCppFlagsName.setText(defaultExtraCppFlags);
		}
		if (defaultExtraASMFlags != null) {
			textExtraASMFlagsName.setText(defaultExtraASMFlags);
		}
		if (defaultExtraLinkFlags != null) {
			textExtraLinkFlagsName.setText(defaultExtraLinkFlags);
		}
	}

	/**
	 * Loads the configuration names and the active configuration, remembering the active
	 * configuration's index as both the initial selection and oldConfiguration. For RISC-V
	 * projects it also loads all default values, which requires getProjectType to have run first.
	 */
	public void InitialProperties() throws Exception {
		listConfiguration = GetConfiguration.getConfiguration(projectName);
		ConfigurationActive = GetConfiguration.getConfigurationActive(projectName).getName().toString();
		for (int i = 0; i < listConfiguration.length; i++) {
			if (listConfiguration[i].equals(ConfigurationActive)) {
				defaultSelectConfiguration = i;
				oldConfiguration = i;
			}
		}
		if (projectType == 1) {
			setConfigurationList(ConfigurationActive);
		}
	}

	/**
	 * Sets the combo items. When ceil(1.1 × the computed text width) exceeds the combo's current
	 * width, the combo is widened to that size while the items are set and then restored to its
	 * old width. An empty array leaves the combo unchanged.
	 */
	public void setComboSize(Combo combo, String[] arr) {
		try {
			if (arr.length > 0) {
				// For the linker-script combo, an array longer than linkArr means
				// setConfigurationList appended the project's own unknown script. The last item
				// then gets a "(non-existent) " prefix.
				if ("DownLoad".equals(combo.getData()) && isLinkerScript && linkArr != null && arr.length > linkArr.length) {
					arr[arr.length - 1] = "(non-existent) " + arr[arr.length - 1];
				}
				// Example: a computed width of 200 becomes 220.0, so w is 220.
				Double width = ProjectUtils.getControWidth(combo, arr) * 1.1;
				int w = (int) Math.ceil(width);
				int old = combo.getBounds().width;
				if (w > combo.getBounds().width) {
					combo.setSize(w, combo.getTextHeight());
					combo.setItems(arr);
					combo.setSize(old, combo.getTextHeight());
				} else {
					combo.setItems(arr);
				}
			}
		} catch (Exception e) {
			Logging.sys(e);
		}
	}

	/**
	 * Layout for the extra-flags text fields: 17 of the 21 columns after a 4-column label, with a
	 * width hint of 150.
	 */
	private static GridData extraFlagsTextLayoutData() {
		GridData g = new GridData(SWT.FILL, SWT.CENTER, true, false, 17, 1);
		g.widthHint = 150;
		return g;
	}

	/**
	 * Label layout spanning 4 columns with a minimum width of 130. Paired with
	 * extraFlagsTextLayoutData, it fills a 21-column row.
	 */
	private static GridData flagsLabelLayoutData() {
		GridData g = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		g.minimumWidth = 130;
		return g;
	}

	/**
	 * Loads every RISC-V default for the given configuration into fields: linker scripts, defines,
	 * ARCH and extensions, ABI, extra flags, optimization, tuning, code model, the download or
	 * linker-script list with its selection, and the core list with its default index.
	 * setConfigurationToBox later copies these fields into the widgets.
	 */
	public void setConfigurationList(String ConfActive) throws Exception {
		ConfigurationActive = ConfActive;
		GetStringOptionByID getStringOptionByID = new GetStringOptionByID(projectName, ConfigurationActive);
		GetStringListOptionByID getStringListOptionByID = new GetStringListOptionByID(projectName, ConfigurationActive);
		LinkerScriptfile = getStringListOptionByID.getLinkerScriptfile();
		DownLoadActive = getStringListOptionByID.getAssemblerDefs();
		defaultOtherExtensions = getStringOptionByID
				.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extensions");
		// getARCH rebuilds the march string from the separate ISA options plus the extensions
		// text.
		defaultARCH = getARCH();
		// The ABI is the integer ABI target without -mabi=, followed by the float ABI target
		// string. The float part is added only when the integer part is non-blank.
		defaultABI = getStringOptionByID.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.abi.integer")
				.replace("-mabi=", "");
		if (StringUtils.isNotBlank(defaultABI)) {
			String optionTarget = getStringOptionByID.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.abi.fp");
			if (StringUtils.isNotBlank(optionTarget)) {
				defaultABI = defaultABI + optionTarget;
			}
		}
		defaultExtraCommonFlags = getStringOptionByID.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.other");
		defaultExtraCFlags = getStringOptionByID.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.other");
		defaultExtraCppFlags = getStringOptionByID.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.other");
		defaultExtraASMFlags = getStringOptionByID.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.other");
		// clearExtraLinkFlags is the read-side counterpart of makeExtraLinkFlags in doRiscvSave.
		defaultExtraLinkFlags = BaseProperties.clearExtraLinkFlags(getStringOptionByID.getExtraLinkFlags());
		String id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.level";
		// getEnumName(getSelectedEnum()) turns the stored value id back into the display text that
		// the combo lists.
		IOption option = config.getToolChain().getOptionBySuperClassId(id);
		listOptimization = option.getApplicableValues();
		defaultSelectOptimization = option.getEnumName(option.getSelectedEnum());
		listTune = BaseProperties.getProTune(projectName);
		defaultSelectTune = BaseProperties.getDefaultSelectTune(getStringOptionByID.getOptionTargetTuneActive(),
				projectName);
		id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.codemodel";
		option = config.getToolChain().getOptionBySuperClassId(id);
		listCodeModel = option.getApplicableValues();
		defaultSelectCodeModel = option.getEnumName(option.getSelectedEnum());
		HashMap<String, Object> map = BaseProperties.getProDownLoad(projectName);
		if (map.get("isLinkerScript") != null) {
			isLinkerScript = (Boolean) map.get("isLinkerScript");
		}
		if (map.get("downLoadArr") != null) {
			downLoadArr = (String[]) map.get("downLoadArr");
		}
		if (map.get("linkArr") != null) {
			linkArr = (String[]) map.get("linkArr");
		}
		// The choice depends on isLinkerScript, which keeps its previous value when the map has no
		// isLinkerScript entry.
		listDownLoad = linkArr;
		if (isLinkerScript) {
			listDownLoad = linkArr;
		} else {
			listDownLoad = downLoadArr;
		}
		// The linker script option is read from the C++ linker first and from the C linker when
		// that returns null.
		String[] optionTarget = getStringListOptionByID
				.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.scriptfile");
		if (optionTarget == null) {
			optionTarget = getStringListOptionByID
					.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.scriptfile");
		}
		if (optionTarget != null && optionTarget.length != 0) {
			if (optionTarget.length == 1) {
				defaultSelectDownLoad = BaseProperties.getDefaultSelectDownLoad(optionTarget, projectName);
				// Example: the option holds "\"ld/own.ld\"", which is not among the known entries.
				// The quotes are stripped, "ld/own.ld" is appended and its index becomes the
				// default, and setComboSize later prefixes that item with "(non-existent) ".
				if (defaultSelectDownLoad == -1) {
					// Unknown linker script: append it to the list and select it
					isLinkerScript = true;
					listDownLoad = linkArr;
					String[] arr = new String[listDownLoad.length + 1];
					for (int i = 0; i < listDownLoad.length; i++) {
						arr[i] = listDownLoad[i];
					}
					String str = optionTarget[0];
					// Quotes are stripped only when the value is longer than two characters and
					// both starts and ends with a double quote.
					if (str.length() > 2 && str.startsWith("\"") && str.endsWith("\"")) {
						str = str.substring(1, str.length() - 1);
					}
					arr[listDownLoad.length] = str;
					listDownLoad = arr;
					defaultSelectDownLoad = listDownLoad.length - 1;
				}
			} else {
				defaultSelectDownLoad = -2;
			}
		}
		// The core list depends on the linker scripts, the core define and ARCH without
		// extensions. The next step searches it for the core matching ARCH, ABI and the current
		// tuning.
		listCore = BaseProperties.getProCore(LinkerScriptfile, BaseProperties.getIDERVCORE(DownLoadActive),
				defaultARCH.replace(defaultOtherExtensions, ""), defaultABI);
		// defaultSelectTune has to be a valid index into listTune at this point.
		String core = BaseProperties.getCOREByArchAbiMtune(listCore, getARCH_NoEXT(), defaultABI,
				listTune[defaultSelectTune], BaseProperties.getIDERVCORE(DownLoadActive), LinkerScriptfile);
		// For matching, the extensions are removed, escaped so they match literally as a regex,
		// and a g base is expanded. Example: "rv32gc_zba" with extensions "_zba" becomes "rv32gc"
		// and then "rv32imafdc".
		defaultSelectCore = BaseProperties.getDefaultSelectCoreByName(LinkerScriptfile, core, defaultARCH
				.replaceFirst(ProjectUtils.escapeRegexSpecialChars(defaultOtherExtensions), "")
				.replaceFirst("rv32g", "rv32imafd").replaceFirst("rv64g", "rv64imafd"), defaultABI);
	}

	/**
	 * Read by the workbench to enable saving and to mark the editor tab.
	 */
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public String getTitle() {
		return super.getTitle();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/**
	 * Builds the RISC-V widgets in group2 to group4 and fills them via setConfigurationToBox. It
	 * then adds the package table from NPK_PACKS, and only after that attaches the dirty-tracking
	 * listeners and records each control's value in init_map. Each control's data string names its
	 * entry in both maps and selects its branch in doRiscvSave.
	 */
	public void createRiscvContent() {
		// Core
		Label labelCoreName = new Label(group2, SWT.NONE);
		labelCoreName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
		labelCoreName.setText("Core : ");
		styleCoreList = new Combo(group2, SWT.READ_ONLY);
		styleCoreList.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
		// Selecting a core recomputes ARCH, tuning, code model and ABI through BaseProperties.
		// These programmatic changes fire the modify listener, so picking a different core marks
		// the editor dirty.
		styleCoreList.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					if (styleCoreList.getText().length() > 0) {
						// get ARCH
						String str = mkARCH();
						if (StringUtils.isBlank(str)) {
							textARCHName.setText("");
						} else {
							// When the extensions contain _zcmp or _zcmt, a trailing c is dropped
							// before they are appended. Example: mkARCH "rv32imac" with extensions
							// "_zcmp" gives "rv32ima_zcmp".
							if (str.endsWith("c")
									&& (textOtherExtensions.getText().contains("_zcmp") || textOtherExtensions.getText().contains("_zcmt"))) {
								str = str.substring(0, str.length() - 1);
							}
							str = str + textOtherExtensions.getText();
							textARCHName.setText(str);
						}
						int newSelectTune = 0;
						// Get the default Tuning options
						newSelectTune = BaseProperties.getDefaultSelectTuneByCore(styleCoreList.getText(),
								projectName, LinkerScriptfile);
						// Tuning is not changed for the Clang toolchain
						if (!"RISC-V Clang/Newlib".equals(StudioUtils.getToolchain(project))) {
							// Tuning is not changed for the Clang toolchain, whose tuning combo is
							// disabled. A negative index means no default was found and keeps the
							// current choice.
							if (newSelectTune >= 0) {
								textTuneName.select(newSelectTune);
							}
						}
						int newSelectCodeModel = 0;
						// get Code model
						newSelectCodeModel = BaseProperties.getDefaultSelectCodeModelByCore(mkARCH(),
								projectName);
						// A negative code model index likewise keeps the current selection.
						if (newSelectCodeModel >= 0) {
							textCodeModelName.select(newSelectCodeModel);
						}
						// get ABI
						textABIName.setText(BaseProperties.getProABI(styleCoreList.getText(), LinkerScriptfile,
								BaseProperties.getIDERVCORE(DownLoadActive), defaultARCH, defaultABI));
					}
				} catch (Exception e2) {
					Logging.sys(e2);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// This data string is the map key used throughout saving.
		styleCoreList.setData("Core");
		Label spacerCore = new Label(group2, SWT.NONE);
		spacerCore.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		Label labelOtherExtensions = new Label(group2, SWT.NONE);
		labelOtherExtensions.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
		labelOtherExtensions.setText("Other extensions : ");
		textOtherExtensions = new Text(group2, SWT.BORDER);
		textOtherExtensions.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 6, 1));
		textOtherExtensions.setData("Other extensions");
		textOtherExtensions.setMessage("_zba_zbb_zbc_zbs_xxldsp");
		textOtherExtensions.setToolTipText(
				"Possible other ISA extensions, seperated by underscores, like ' zba zbb zbc zbs xxldspn1x");
		Button btnSelectExtensions = new Button(group2, SWT.PUSH);
		btnSelectExtensions.setText("Select...");
		btnSelectExtensions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelectExtensions.setToolTipText("Open extension selector dialog");
		btnSelectExtensions.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openExtensionSelectorDialog();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Label labelARCHName = new Label(group2, SWT.NONE);
		labelARCHName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
		labelARCHName.setText("ARCH : ");
		// ARCH is read-only. It changes only through the core selection, the extensions field and
		// the extension dialog.
		textARCHName = new Text(group2, SWT.BORDER | SWT.READ_ONLY);
		textARCHName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
		textARCHName.setData("ARCH");
		textARCHName.setToolTipText("ARCH is controlled by Core choice and Other Extensions input");
		Label spacerArch = new Label(group2, SWT.NONE);
		spacerArch.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		Label labelABIName = new Label(group2, SWT.NONE);
		labelABIName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
		labelABIName.setText("ABI : ");
		textABIName = new Text(group2, SWT.BORDER | SWT.READ_ONLY);
		textABIName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
		textABIName.setData("ABI");
		textABIName.setToolTipText("ABI is controlled by Core choice");
		// tuning
		{
			Label labelTuning = new Label(group3, SWT.NONE);
			labelTuning.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelTuning.setText("Tuning : ");
			textTuneName = new Combo(group3, SWT.READ_ONLY);
			textTuneName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			textTuneName.setData("Tuning");

			// The same toolchain-name test as in the core listener disables the tuning combo for
			// Clang projects.
			if ("RISC-V Clang/Newlib".equals(StudioUtils.getToolchain(project))) {
				textTuneName.setEnabled(false);
			}

			Label spacerTuning = new Label(group3, SWT.NONE);
			spacerTuning.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
			Label labelCodeModel = new Label(group3, SWT.NONE);
			labelCodeModel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelCodeModel.setText("Code model : ");
			textCodeModelName = new Combo(group3, SWT.READ_ONLY);
			textCodeModelName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			textCodeModelName.setData("Code model");
			labelDownload = new Label(group3, SWT.NONE);
			labelDownload.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			// isLinkerScript must already be loaded by setConfigurationList, because it decides
			// this label text and, later, the item list.
			if (isLinkerScript) {
				labelDownload.setText("Linker Script :");
			} else {
				labelDownload.setText("DownLoad : ");
			}
			textDownLoadName = new Combo(group3, SWT.READ_ONLY);
			textDownLoadName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			textDownLoadName.setData("DownLoad");
		}

		// Runtime
		{
			Label labelOptimizationName = new Label(group4, SWT.NONE);
			labelOptimizationName.setLayoutData(flagsLabelLayoutData());
			labelOptimizationName.setText("Optimization Level : ");
			textOptimizationName = new Combo(group4, SWT.READ_ONLY);
			textOptimizationName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 6, 1));
			textOptimizationName.setData("Optimization Level");
			Label spacerRuntime = new Label(group4, SWT.NONE);
			spacerRuntime.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 11, 1));
			Label labelExtraCommonFlagsName = new Label(group4, SWT.NONE);
			labelExtraCommonFlagsName.setLayoutData(flagsLabelLayoutData());
			labelExtraCommonFlagsName.setText("Extra Common Flags : ");
			textExtraCommonFlagsName = new Text(group4, SWT.BORDER);
			textExtraCommonFlagsName.setLayoutData(extraFlagsTextLayoutData());
			textExtraCommonFlagsName.setData("Extra Common Flags");
			Label labelExtraCFlagsName = new Label(group4, SWT.NONE);
			labelExtraCFlagsName.setLayoutData(flagsLabelLayoutData());
			labelExtraCFlagsName.setText("Extra C Flags : ");
			textExtraCFlagsName = new Text(group4, SWT.BORDER);
			textExtraCFlagsName.setLayoutData(extraFlagsTextLayoutData());
			textExtraCFlagsName.setData("Extra C Flags");
			Label labelExtraCppFlagsName = new Label(group4, SWT.NONE);
			labelExtraCppFlagsName.setLayoutData(flagsLabelLayoutData());
			labelExtraCppFlagsName.setText("Extra C++ Flags : ");
			textExtraCppFlagsName = new Text(group4, SWT.BORDER);
			textExtraCppFlagsName.setLayoutData(extraFlagsTextLayoutData());
			textExtraCppFlagsName.setData("Extra C++ Flags");
			Label labelExtraASMFlagsName = new Label(group4, SWT.NONE);
			labelExtraASMFlagsName.setLayoutData(flagsLabelLayoutData());
			labelExtraASMFlagsName.setText("Extra ASM Flags : ");
			textExtraASMFlagsName = new Text(group4, SWT.BORDER);
			textExtraASMFlagsName.setLayoutData(extraFlagsTextLayoutData());
			textExtraASMFlagsName.setData("Extra ASM Flags");
			Label labelExtraLinkFlagsName = new Label(group4, SWT.NONE);
			labelExtraLinkFlagsName.setLayoutData(flagsLabelLayoutData());
			labelExtraLinkFlagsName.setText("Extra Link Flags : ");
			textExtraLinkFlagsName = new Text(group4, SWT.BORDER);
			textExtraLinkFlagsName.setLayoutData(extraFlagsTextLayoutData());
			textExtraLinkFlagsName.setData("Extra Link Flags");
			// When typing in other extensions, Automatically change arch
			textOtherExtensions.addModifyListener(new ModifyListener() {
				// Recomputes ARCH from the selected core and the typed extensions on every change,
				// with the same trailing-c rule as the core listener. A blank mkARCH result leaves
				// ARCH unchanged.
				public void modifyText(ModifyEvent e) {
					String str = "";
					try {
						str = mkARCH();
						if (StringUtils.isNotBlank(str)) {
							if (str.endsWith("c")
									&& (textOtherExtensions.getText().contains("_zcmp") || textOtherExtensions.getText().contains("_zcmt"))) {
								str = str.substring(0, str.length() - 1);
							}
							str = str + textOtherExtensions.getText();
							textARCHName.setText(str);
						}
					} catch (Exception e1) {
						Logging.sys(e1);
					}
				}
			});
			// For shared and static library projects, the link flags label and field are disabled.
			String type = ProjectUtils.getType(project);
			if ("Shared Library".equals(type) || "Static Library".equals(type)) {
				labelExtraLinkFlagsName.setEnabled(false);
				textExtraLinkFlagsName.setEnabled(false);
			}
		}
		//set tabs value
		setConfigurationToBox();

		// settings package
		Map<String, Object> root = new HashMap<>();
		List<Map<String, String>> packageList = new ArrayList<>();
		// The package table appears only when the YAML root has a non-empty NPK_PACKS list. Each
		// entry is converted through fastjson into a Dependencie to read its name, owner and
		// version.
		if (object != null) {
			root = (Map<String, Object>) object;
			if (root.containsKey("NPK_PACKS")) {
				Object packsObject = root.get("NPK_PACKS");
				if (packsObject != null) {
					packageList = (List<Map<String, String>>) packsObject;
					if (CollectionUtils.isNotEmpty(packageList)) {
						group5 = new Group(composite, SWT.NONE);
						group5.setText("NPK component package information");
						group5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
						group5.setLayout(new GridLayout(21, true));
						Composite com1 = new Composite(group5, SWT.NONE);
						com1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 3));
						com1.setLayout(GridLayoutFactory.fillDefaults().create());
						ScrolledComposite scComposite = new ScrolledComposite(com1, SWT.V_SCROLL);
						scComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).create());
						scComposite.setExpandHorizontal(true);
						scComposite.setExpandVertical(true);
						scComposite.setMinHeight(150);
						Table table = new Table(scComposite, SWT.FULL_SELECTION | SWT.BORDER);
						TableColumn tColumn1 = new TableColumn(table, SWT.NONE);
						tColumn1.setWidth(150);
						tColumn1.setText("NAME");
						TableColumn tColumn2 = new TableColumn(table, SWT.NONE);
						tColumn2.setWidth(150);
						tColumn2.setText("OWNER");
						TableColumn tColumn3 = new TableColumn(table, SWT.NONE);
						tColumn3.setWidth(150);
						tColumn3.setText("VERSION");
						scComposite.setContent(table);
						for (Map<String, String> m : packageList) {
							Dependencie d = JSONObject.parseObject(JSONObject.toJSONString(m), Dependencie.class);
							if (d != null) {
								TableItem tItem = new TableItem(table, SWT.NONE);
								tItem.setText(new String[] { d.getName(), d.getOwner(), d.getVersion() });
							}
						}
						table.setHeaderVisible(true);
						table.setLinesVisible(true);
						// The scroll content grows from 500 to 740 so the table fits.
						composite.setSize(0, 740);
					}
				}
			}
		}
		// Add a listener to all the controls in group2, group3, and group4
		SelectionListener selectionListener = new SelectionListener() {
			// Buttons record their state as "true" or "false". PROP_DIRTY fires on every event,
			// whether or not dirty actually changed.
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object control = e.getSource();
				if (control instanceof Button) {
					Button button = (Button) control;
					end_map.put("" + button.getData(), "" + button.getSelection());
					dirty = !end_map.equals(init_map) ? true : false;
				}
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};

		// Text and Combo changes store the current text under the control's data key. dirty is
		// recomputed by comparing the whole maps, so typing an edit back to its original value
		// clears it again.
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Object control = e.getSource();
				if (control instanceof Text) {
					Text text = (Text) control;
					end_map.put("" + text.getData(), text.getText());
					dirty = !end_map.equals(init_map) ? true : false;
				} else if (control instanceof Combo) {
					Combo combo = (Combo) control;
					end_map.put("" + combo.getData(), combo.getText());
					dirty = !end_map.equals(init_map) ? true : false;
				}
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
		};
		// Listeners are attached and baselines recorded only now, after setConfigurationToBox
		// filled in the values, so loading does not mark the editor dirty.
		Control[] controls = (Control[]) ArrayUtils.addAll(group2.getChildren(), group3.getChildren());
		controls = (Control[]) ArrayUtils.addAll(controls, group4.getChildren());

		for (Control control : controls) {
			if (control instanceof Combo) {
				Combo combo = (Combo) control;
				combo.addModifyListener(modifyListener);
				init_map.put("" + combo.getData(), combo.getText());
			} else if (control instanceof Button) {
				Button button = (Button) control;
				button.addSelectionListener(selectionListener);
				init_map.put("" + button.getData(), "" + button.getSelection());
			} else if (control instanceof Text) {
				Text text = (Text) control;
				text.addModifyListener(modifyListener);
				init_map.put("" + text.getData(), "" + text.getText());
			}
		}

		// end_map starts equal to init_map, so dirty stays false until a control changes.
		end_map.putAll(init_map);
		group2.layout();
		group3.layout();
		group4.layout();
		if (group5 != null && !group5.isDisposed()) {
			group5.layout();
		}
		composite.layout();
	}

	/**
	 * Opens the extension selector for the current width: RV64 when ARCH starts with rv64,
	 * otherwise RV32. The dialog receives the current extensions, the full ARCH and the core name.
	 * On OK it applies the extensions, then the chosen core, then the dialog's march, in that
	 * order, so the dialog's march is the final ARCH text when it is not blank.
	 */
	private void openExtensionSelectorDialog() {
		Architecture arch = Architecture.RV32;
		String currentArch = textARCHName.getText();
		if (currentArch != null) {
			String archLower = currentArch.toLowerCase();
			if (archLower.startsWith("rv64")) {
				arch = Architecture.RV64;
			} else if (archLower.startsWith("rv32")) {
				arch = Architecture.RV32;
			}
		}

		String fullArch = textARCHName.getText();
		ExtensionSelectorDialog dialog = new ExtensionSelectorDialog(btnSAVE.getShell(), textOtherExtensions.getText(), arch, fullArch);
		String currentCoreName = extractCoreName(styleCoreList.getText());
		if (currentCoreName != null) {
			dialog.setPreselectCore(currentCoreName);
		}

		if (dialog.open() == Window.OK) {
			String result = dialog.getSelectedExtensions();
			if (result != null) {
				// Setting the extensions fires the modify listener, which recomputes ARCH from the
				// current core.
				textOtherExtensions.setText(result);
			}

			String selectedCoreName = dialog.getSelectedCoreName();
			if (selectedCoreName != null) {
				String[] items = styleCoreList.getItems();
				for (int i = 0; i < items.length; i++) {
					// Core items are compared by their first word, ignoring case. The Selection
					// event is fired by hand so that the core listener runs, because select()
					// alone sends no event.
					if (selectedCoreName.equalsIgnoreCase(extractCoreName(items[i]))) {
						if (styleCoreList.getSelectionIndex() != i) {
							styleCoreList.select(i);
							styleCoreList.notifyListeners(SWT.Selection, new Event());
						}
						break;
					}
				}
			}
			// Use the full march from dialog
			String march = dialog.getMarchString();
			// A blank march keeps the ARCH that the listeners computed.
			if (StringUtils.isNotBlank(march)) {
				textARCHName.setText(march);
			}
		}
	}

	/**
	 * Returns the first space-separated word of a core item, or null for null, blank or Unknown.
	 * Example: "Unknown Core" gives null, and "abc (x)" gives "abc".
	 */
	private String extractCoreName(String coreItemText) {
		if (coreItemText == null) {
			return null;
		}
		String trimmed = coreItemText.trim();
		int space = trimmed.indexOf(' ');
		String name = space > 0 ? trimmed.substring(0, space) : trimmed;
		return name.isEmpty() || "Unknown".equalsIgnoreCase(name) ? null : name;
	}

	/**
	 * Builds the Arm-style controls. With isARM64 it adds family, features, code model and strict
	 * align; otherwise it adds the 32-bit family, architecture, instruction set, endianness, float
	 * ABI, FPU, unaligned access, interwork and TrustZone controls. Both variants add optimization
	 * and extra flag fields to group4. Each control gets its suffix-free option id as data and its
	 * display value as the init_map baseline before listeners are attached.
	 */
	public void createArmContent() throws Exception {
		if (isARM64) {
			Label labelMcpu = new Label(group2, SWT.NONE);
			labelMcpu.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelMcpu.setText("AArch64 family : ");
			Combo comboMcpu = new Combo(group2, SWT.READ_ONLY);
			comboMcpu.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			// The items are the option's applicable values, which are display names. The current
			// value is set in the loop below.
			IOption option1 = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.family"); // Target
			comboMcpu.setItems(option1.getApplicableValues());
			Label spacerMcpu = new Label(group2, SWT.NONE);
			spacerMcpu.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));

			Label labelCrc = new Label(group2, SWT.NONE);
			labelCrc.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelCrc.setText("Feature crc : ");
			Combo comboCrc = new Combo(group2, SWT.READ_ONLY);
			comboCrc.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			IOption option2 = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.feature.crc"); // crc
			comboCrc.setItems(option2.getApplicableValues());
			Label labelCrypto = new Label(group2, SWT.NONE);
			labelCrypto.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelCrypto.setText("Feature crypto : ");
			Combo comboCrypto = new Combo(group2, SWT.READ_ONLY);
			comboCrypto.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			IOption option3 = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.feature.crypto"); // crypto
			comboCrypto.setItems(option3.getApplicableValues());
			Label spacerCrypto = new Label(group2, SWT.NONE);
			spacerCrypto.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));

			Label labelFp = new Label(group2, SWT.NONE);
			labelFp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelFp.setText("Feature fp : ");
			Combo comboFp = new Combo(group2, SWT.READ_ONLY);
			comboFp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			IOption option4 = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.feature.fp"); // fp
			comboFp.setItems(option4.getApplicableValues());
			Label labelSimd = new Label(group2, SWT.NONE);
			labelSimd.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelSimd.setText("Feature simd : ");
			Combo comboSimd = new Combo(group2, SWT.READ_ONLY);
			comboSimd.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			IOption option5 = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.feature.simd"); // simd
			comboSimd.setItems(option5.getApplicableValues());
			Label spacerSimd = new Label(group2, SWT.NONE);
			spacerSimd.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));

			Label labelCM = new Label(group2, SWT.NONE);
			labelCM.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelCM.setText("Code model : ");
			Combo comboCM = new Combo(group2, SWT.READ_ONLY);
			comboCM.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			IOption option6 = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.cmodel"); // cmodel
			comboCM.setItems(option6.getApplicableValues());
			Button buttonStrAlign = new Button(group2, SWT.LEFT | SWT.CHECK);
			buttonStrAlign.setText("Strict align (-mstrict-align)");
			buttonStrAlign.setToolTipText("Strict align (-mstrict-align)");
			buttonStrAlign.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 10, 1));
			//CPU
			for (IOption option : this.options) {
				// Walks all collected options and compares ids without the numeric suffix, so the
				// option instance in this configuration supplies each value.
				String id = option.getId();
				Pattern pattern = Pattern.compile("\\.(\\d)*$"); // Pattern match rules
				Matcher matcher = pattern.matcher(id);
				// id is arm.target.family.255989321
				if (matcher.find()) {
					id = id.replace(matcher.group(), "");
				}
				if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.family")) {
					// getEnumName converts the stored value id to the display name that the combo
					// lists.
					comboMcpu.setText(option.getEnumName(option.getStringValue()));
					comboMcpu.setData(id);
					init_map.put(id, "" + comboMcpu.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.feature.crc")) {
					comboCrc.setText(option.getEnumName(option.getStringValue()));
					comboCrc.setData(id);
					init_map.put(id, "" + comboCrc.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.feature.crypto")) {
					comboCrypto.setText(option.getEnumName(option.getStringValue()));
					comboCrypto.setData(id);
					init_map.put(id, "" + comboCrypto.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.feature.fp")) {
					comboFp.setText(option.getEnumName(option.getStringValue()));
					comboFp.setData(id);
					init_map.put(id, "" + comboFp.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.feature.simd")) {
					comboSimd.setText(option.getEnumName(option.getStringValue()));
					comboSimd.setData(id);
					init_map.put(id, "" + comboSimd.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.cmodel")) {
					comboCM.setText(option.getEnumName(option.getStringValue()));
					comboCM.setData(id);
					init_map.put(id, "" + comboCM.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.aarch64.target.strictalign")) {
					buttonStrAlign.setSelection(option.getBooleanValue());
					buttonStrAlign.setData(id);
					init_map.put(id, buttonStrAlign.getSelection() + "");
				}
			}
		} else {
			Label labelMcpu = new Label(group2, SWT.NONE);
			labelMcpu.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelMcpu.setText("Arm family : ");
			Combo comboMcpu = new Combo(group2, SWT.READ_ONLY);
			comboMcpu.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			Label spacerMcpu = new Label(group2, SWT.NONE);
			spacerMcpu.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
			Label labelMarch = new Label(group2, SWT.NONE);
			labelMarch.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelMarch.setText("Architecture : ");
			Combo comboMarch = new Combo(group2, SWT.READ_ONLY);
			comboMarch.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			Label labelInstru = new Label(group2, SWT.NONE);
			labelInstru.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelInstru.setText("Instruction set : ");
			Combo comboInstru = new Combo(group2, SWT.READ_ONLY);
			comboInstru.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			Label spacerInstru = new Label(group2, SWT.NONE);
			spacerInstru.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
			Label labelEndianness = new Label(group2, SWT.NONE);
			labelEndianness.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelEndianness.setText("Endianness : ");
			Combo comboEndianness = new Combo(group2, SWT.READ_ONLY);
			comboEndianness.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			Label labelAbi = new Label(group2, SWT.NONE);
			labelAbi.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelAbi.setText("Float ABI : ");
			Combo comboAbi = new Combo(group2, SWT.READ_ONLY);
			comboAbi.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			Label spacerAbi = new Label(group2, SWT.NONE);
			spacerAbi.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
			Label labelfpuType = new Label(group2, SWT.NONE);
			labelfpuType.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelfpuType.setText("FPU Type : ");
			Combo combofpuType = new Combo(group2, SWT.READ_ONLY);
			combofpuType.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			Label labelUnaligned = new Label(group2, SWT.NONE);
			labelUnaligned.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
			labelUnaligned.setText("Unaligned access : ");
			Combo comboUnaligned = new Combo(group2, SWT.READ_ONLY);
			comboUnaligned.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 7, 1));
			Label spacerUnaligned = new Label(group2, SWT.NONE);
			spacerUnaligned.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 11, 1));
			Button buttonThumb = new Button(group2, SWT.LEFT | SWT.CHECK);
			buttonThumb.setText("Thumb interwork(-mthumb-interwork)");
			buttonThumb.setToolTipText("Thumb interwork(-mthumb-interwork)");
			buttonThumb.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 10, 1));
			Label labelMcmse = new Label(group2, SWT.NONE);
			labelMcmse.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
			Button buttonMcmse = new Button(group2, SWT.LEFT | SWT.CHECK);
			buttonMcmse.setText("TrustZone(-mcmse)");
			buttonMcmse.setToolTipText("TrustZone(-mcmse)");
			buttonMcmse.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 10, 1));
			
			// The toolchain is queried with unsuffixed ids only to obtain each option's applicable
			// display names.
			IOption option = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.family");
			comboMcpu.setItems(option.getApplicableValues());
			option = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.architecture");
			comboMarch.setItems(option.getApplicableValues());
			option = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.instructionset");
			comboInstru.setItems(option.getApplicableValues());
			option = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.endianness");
			comboEndianness.setItems(option.getApplicableValues());
			option = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.fpu.abi");
			comboAbi.setItems(option.getApplicableValues());
			option = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.fpu.unit");
			combofpuType.setItems(option.getApplicableValues());
			option = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.unalignedaccess");
			comboUnaligned.setItems(option.getApplicableValues());
			
			//CPU
			for (IOption option2 : this.options) {
				String id = option2.getId();
				Pattern pattern = Pattern.compile("\\.(\\d)*$"); // Pattern match rules
				Matcher matcher = pattern.matcher(id);
				// id is arm.target.family.255989321
				if (matcher.find()) {
					id = id.replace(matcher.group(), "");
				}
				if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.family")) {
					comboMcpu.setText(option2.getEnumName(option2.getStringValue()));
					comboMcpu.setData(id);
					init_map.put(id, "" + comboMcpu.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.architecture")) {
					comboMarch.setText(option2.getEnumName(option2.getStringValue()));
					comboMarch.setData(id);
					init_map.put(id, "" + comboMarch.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.instructionset")) {
					comboInstru.setText(option2.getEnumName(option2.getStringValue()));
					comboInstru.setData(id);
					init_map.put(id, "" + comboInstru.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.thumbinterwork")) {
					buttonThumb.setSelection(option2.getBooleanValue());
					buttonThumb.setData(id);
					init_map.put(id, "" + buttonThumb.getSelection());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.endianness")) {
					comboEndianness.setText(option2.getEnumName(option2.getStringValue()));
					comboEndianness.setData(id);
					init_map.put(id, "" + comboEndianness.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.fpu.abi")) {
					comboAbi.setText(option2.getEnumName(option2.getStringValue()));
					comboAbi.setData(id);
					init_map.put(id, "" + comboAbi.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.fpu.unit")) {
					combofpuType.setText(option2.getEnumName(option2.getStringValue()));
					combofpuType.setData(id);
					init_map.put(id, "" + combofpuType.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.unalignedaccess")) {
					comboUnaligned.setText(option2.getEnumName(option2.getStringValue()));
					comboUnaligned.setData(id);
					init_map.put(id, "" + comboUnaligned.getText());
				} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.arm.target.mcmse")) {
					buttonMcmse.setSelection(option2.getBooleanValue());
					buttonMcmse.setData(id);
					init_map.put(id, "" + buttonMcmse.getSelection());
				}
			}
		}

		Label labelOpt = new Label(group4, SWT.NONE);
		labelOpt.setLayoutData(flagsLabelLayoutData());
		labelOpt.setText("Optimization Level : ");
		Combo comboOpt = new Combo(group4, SWT.READ_ONLY);
		comboOpt.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 6, 1));
		Label spacerRuntime = new Label(group4, SWT.NONE);
		spacerRuntime.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 11, 1));

		Label labelExtraCommonFlagsName = new Label(group4, SWT.NONE);
		labelExtraCommonFlagsName.setLayoutData(flagsLabelLayoutData());
		labelExtraCommonFlagsName.setText("Extra Common Flags : ");
		Text textExtraCommonFlagsName = new Text(group4, SWT.BORDER);
		textExtraCommonFlagsName.setLayoutData(extraFlagsTextLayoutData());

		Label labelExtraCFlagsName = new Label(group4, SWT.NONE);
		labelExtraCFlagsName.setLayoutData(flagsLabelLayoutData());
		labelExtraCFlagsName.setText("Extra C Flags : ");
		Text textExtraCFlagsName = new Text(group4, SWT.BORDER);
		textExtraCFlagsName.setLayoutData(extraFlagsTextLayoutData());

		Label labelExtraCppFlagsName = new Label(group4, SWT.NONE);
		labelExtraCppFlagsName.setLayoutData(flagsLabelLayoutData());
		labelExtraCppFlagsName.setText("Extra C++ Flags : ");
		Text textExtraCppFlagsName = new Text(group4, SWT.BORDER);
		textExtraCppFlagsName.setLayoutData(extraFlagsTextLayoutData());

		Label labelExtraASMFlagsName = new Label(group4, SWT.NONE);
		labelExtraASMFlagsName.setLayoutData(flagsLabelLayoutData());
		labelExtraASMFlagsName.setText("Extra ASM Flags : ");
		Text textExtraASMFlagsName = new Text(group4, SWT.BORDER);
		textExtraASMFlagsName.setLayoutData(extraFlagsTextLayoutData());

		Label labelExtraLinkFlagsName = new Label(group4, SWT.NONE);
		labelExtraLinkFlagsName.setLayoutData(flagsLabelLayoutData());
		labelExtraLinkFlagsName.setText("Extra Link Flags : ");
		Text textExtraLinkFlagsName = new Text(group4, SWT.BORDER);
		textExtraLinkFlagsName.setLayoutData(extraFlagsTextLayoutData());

		String type = ProjectUtils.getType(project);
		if ("Shared Library".equals(type) || "Static Library".equals(type)) {
			labelExtraLinkFlagsName.setEnabled(false);
			textExtraLinkFlagsName.setEnabled(false);
		}
		// Updates the optimization value
		IOption option = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.optimization.level");
		// The optimization items come from the toolchain option, and its value is taken from the
		// same toolchain lookup rather than from the matched instance.
		comboOpt.setItems(option.getApplicableValues());

		for (IOption iOption : this.options) {
			String id = iOption.getId();
			Pattern pattern = Pattern.compile("\\.(\\d)*$");
			Matcher matcher = pattern.matcher(id);
			if (matcher.find()) {
				id = id.replace(matcher.group(), "");
			}
			if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.optimization.level")) {
				iOption = config.getToolChain().getOption("ilg.gnuarmeclipse.managedbuild.cross.option.optimization.level");
				comboOpt.setText(iOption.getEnumName(iOption.getStringValue()));
				comboOpt.setData(id);
				init_map.put(id, "" + comboOpt.getText());
			}
		}
		// The extra flag fields show the raw string values of their options.
		for (IOption iOption : this.options) {
			String id = iOption.getId();
			Pattern pattern = Pattern.compile("\\.(\\d)*$");
			Matcher matcher = pattern.matcher(id);
			if (matcher.find()) {
				id = id.replace(matcher.group(), "");
			}
			if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.target.other")) {
				textExtraCommonFlagsName.setText(iOption.getStringValue());
				textExtraCommonFlagsName.setData(id);
				init_map.put(id, "" + textExtraCommonFlagsName.getText());
			} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.c.compiler.other")) {
				textExtraCFlagsName.setText(iOption.getStringValue());
				textExtraCFlagsName.setData(id);
				init_map.put(id, "" + textExtraCFlagsName.getText());
			} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.cpp.compiler.other")) {
				textExtraCppFlagsName.setText(iOption.getStringValue());
				textExtraCppFlagsName.setData(id);
				init_map.put(id, "" + textExtraCppFlagsName.getText());
			} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.assembler.other")) {
				textExtraASMFlagsName.setText(iOption.getStringValue());
				textExtraASMFlagsName.setData(id);
				init_map.put(id, "" + textExtraASMFlagsName.getText());
			} else if (id.equals("ilg.gnuarmeclipse.managedbuild.cross.option.cpp.linker.other")) {
				textExtraLinkFlagsName.setText(iOption.getStringValue());
				textExtraLinkFlagsName.setData(id);
				init_map.put(id, "" + textExtraLinkFlagsName.getText());
			}
		}
		// Baselines are copied before the listeners are added, so end_map matches init_map at the
		// start.
		end_map.putAll(init_map);
		// Add a listener to all the controls in group2 and group4
		SelectionListener selectionListener = new SelectionListener() {
			// Unlike the RISC-V content, combos here are tracked through selection events and
			// texts through modify events. Both record the current value under the option id and
			// recompute dirty.
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object control = e.getSource();
				if (control instanceof Combo) {
					Combo combo = (Combo) control;
					end_map.put("" + combo.getData(), combo.getText());
					dirty = !end_map.equals(init_map) ? true : false;
				} else if (control instanceof Button) {
					Button button = (Button) control;
					end_map.put("" + button.getData(), "" + button.getSelection());
					dirty = !end_map.equals(init_map) ? true : false;
				}
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Object control = e.getSource();
				if (control instanceof Text) {
					Text text = (Text) control;
					end_map.put("" + text.getData(), text.getText());
					dirty = !end_map.equals(init_map) ? true : false;
				}
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
		};
		// Only controls in group2 and group4 are tracked; labels match no branch.
		Control[] controls = (Control[]) ArrayUtils.addAll(group2.getChildren(), group4.getChildren());
		for (Control control : controls) {
			if (control instanceof Combo) {
				Combo combo = (Combo) control;
				combo.addSelectionListener(selectionListener);
			} else if (control instanceof Button) {
				Button button = (Button) control;
				button.addSelectionListener(selectionListener);
			} else if (control instanceof Text) {
				Text text = (Text) control;
				text.addModifyListener(modifyListener);
			}
		}
		// The same package table as in createRiscvContent, built from the YAML root's NPK_PACKS.
		Map<String, Object> root = new HashMap<>();
		List<Map<String, String>> packageList = new ArrayList<>();
		if (object != null) {
			root = (Map<String, Object>) object;
			if (root.containsKey("NPK_PACKS")) {
				Object packsObject = root.get("NPK_PACKS");
				if (packsObject != null) {
					packageList = (List<Map<String, String>>) packsObject;
					if (CollectionUtils.isNotEmpty(packageList)) {
						group5 = new Group(composite, SWT.NONE);
						group5.setText("NPK component package information");
						group5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
						group5.setLayout(new GridLayout(21, true));
						Composite com1 = new Composite(group5, SWT.NONE);
						com1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 3));
						com1.setLayout(GridLayoutFactory.fillDefaults().create());
						ScrolledComposite scComposite = new ScrolledComposite(com1, SWT.V_SCROLL);
						scComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).create());
						scComposite.setExpandHorizontal(true);
						scComposite.setExpandVertical(true);
						scComposite.setMinHeight(150);
						Table table = new Table(scComposite, SWT.FULL_SELECTION | SWT.BORDER);
						TableColumn tColumn1 = new TableColumn(table, SWT.NONE);
						tColumn1.setWidth(150);
						tColumn1.setText("NAME");
						TableColumn tColumn2 = new TableColumn(table, SWT.NONE);
						tColumn2.setWidth(150);
						tColumn2.setText("OWNER");
						TableColumn tColumn3 = new TableColumn(table, SWT.NONE);
						tColumn3.setWidth(150);
						tColumn3.setText("VERSION");
						scComposite.setContent(table);
						for (Map<String, String> m : packageList) {
							Dependencie d = JSONObject.parseObject(JSONObject.toJSONString(m), Dependencie.class);
							if (d != null) {
								TableItem tItem = new TableItem(table, SWT.NONE);
								tItem.setText(new String[] { d.getName(), d.getOwner(), d.getVersion() });
							}
						}
						table.setHeaderVisible(true);
						table.setLinesVisible(true);
						composite.setSize(0, 740);
					}
				}
			}
		}
		
		group2.layout();
		group4.layout();
		if (group5 != null && !group5.isDisposed()) {
			group5.layout();
		}
		composite.layout();
	}

	/**
	 * Collects the current value of every Combo, Button and Text in group2 and group4 under its
	 * option id. It writes that map into SDK_CONFIG under the configuration name and keeps the
	 * rest of the YAML root. Unlike doRiscvSave, I/O errors propagate to the caller.
	 */
	public void saveArmFile() throws Exception {
		Map<String, String> map3 = new HashMap<>();
		// Every Combo, Button and Text must carry data here, which createArmContent provides.
		Control[] controls = (Control[]) ArrayUtils.addAll(group2.getChildren(), group4.getChildren());
		for (Control control : controls) {
			if (control instanceof Combo) {
				Combo combo = (Combo) control;
				map3.put(combo.getData().toString(), combo.getText());
			} else if (control instanceof Button) {
				Button button = (Button) control;
				map3.put(button.getData().toString(), button.getSelection() + "");
			} else if (control instanceof Text) {
				Text text = (Text) control;
				map3.put(text.getData().toString(), text.getText());
			}
		}
		Map<String, Object> root = new HashMap<>();
		Map<String, Object> sdkConfig = new HashMap<>();
		// The same merge as in doRiscvSave: whichever branch runs, the configuration's entry ends
		// up under SDK_CONFIG in the root read at init.
		if (object != null) {
			root = (Map<String, Object>) object;
			if (root.containsKey("SDK_CONFIG")) {
				Object sdkConfigObject = root.get("SDK_CONFIG");
				if (sdkConfigObject != null) {
					sdkConfig = (Map<String, Object>) sdkConfigObject;
					sdkConfig.put(styleConfigurationList.getText(), map3);
				} else {
					sdkConfig.put(styleConfigurationList.getText(), map3);
					root.put("SDK_CONFIG", sdkConfig);
				}
			} else {
				sdkConfig.put(styleConfigurationList.getText(), map3);
				root.put("SDK_CONFIG", sdkConfig);
			}
		} else {
			sdkConfig.put(styleConfigurationList.getText(), map3);
			root.put("SDK_CONFIG", sdkConfig);
		}
		object = root;
		
		FileWriter fileWriter = null;
		YamlWriter writer = null;
		// The file is opened for overwrite and rewritten with the whole root.
		fileWriter = new FileWriter(path, false);
		writer = new YamlWriter(fileWriter);
		try {
			YamlConfig config = writer.getConfig();
			config.writeConfig.setAlwaysWriteClassname(false);
			config.writeConfig.setWriteRootTags(false);
			config.writeConfig.setWriteRootElementTags(false);
			config.writeConfig.setUseVerbatimTags(false);
			config.writeConfig.setEscapeUnicode(false);
			writer.write(root);
		} finally {
			try {
				writer.close();
			} finally {
				fileWriter.close();
			}
		}
	}

	/**
	 * Maps a command-line fragment back to an option value id. It collects command-to-id pairs
	 * from the option's applicable values and sorts the commands longest first. It returns the id
	 * of the first command contained in cmd, or the option's default value as a string when none
	 * matches.
	 */
	public String getValueId(String optionId, String cmd) throws Exception {
		Map<String, String> map = new HashMap<>();
		IOption option = this.config.getToolChain().getOptionBySuperClassId(optionId);
		String[] applicableValues = option.getApplicableValues();
		// Values with a blank command are skipped. When two values share a command, the later one
		// overwrites the earlier in the map.
		for (String optionName : applicableValues) {
			String id = option.getId(optionName);
			String command = option.getCommand(id);
			if (StringUtils.isNotBlank(command)) {
				map.put(command, id);
			}
		}
		// Longest commands first, so the most specific one matches
		Map<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
			// Sorting by descending length and then alphabetically tries a longer command before
			// any shorter one it contains. Example: with commands "-x=ab" and "-x=abc", the cmd
			// "-x=abc" matches "-x=abc" first. Distinct strings never compare equal, so no entry
			// is lost.
			@Override
			public int compare(String s1, String s2) {
				if (s1.length() > s2.length()) {
					return -1;
				} else if (s1.length() < s2.length()) {
					return 1;
				} else {
					return (s1.compareTo(s2));
				}
			}
		});
		treeMap.putAll(map);
		for (Map.Entry<String, String> entry : treeMap.entrySet()) {
			if (cmd.contains(entry.getKey())) {
				return entry.getValue();
			}
		}
		return option.getDefaultValue() + "";
	}

	/**
	 * Removes the base and the standard extension fragments from the first underscore-separated
	 * part and keeps the remaining parts. Example: "rv32imac_zba_zbb" reduces "rv32imac" to "" and
	 * returns "_zba_zbb". String.replace removes every occurrence of each listed fragment, not
	 * just the first.
	 */
	public String getOtherExStr(String str) {
		String[] split = str.split("_");
		String arg = split[0];
		arg = arg.replace("rv64g", "").replace("rv32g", "")
				.replace("rv32e", "").replace("rv64i", "")
				.replace("rv32i", "").replace("fdq", "").replace("fd", "")
				.replace("f", "").replace("m", "").replace("a", "")
				.replace("c", "");
		for (int i = 0; i < split.length; i++) {
			if (i > 0) {
				arg = arg + "_" + split[i];
			}
		}
		return arg;
	}

	/**
	 * Full march string: getARCH_NoEXT plus the extensions option text. It is blank when no base
	 * is set, whatever the extensions hold.
	 */
	public String getARCH() throws Exception {
		GetStringOptionByID getStringOptionByID = new GetStringOptionByID(projectName, ConfigurationActive);
		String extensions = getStringOptionByID
				.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extensions");
		String archNoExt = getARCH_NoEXT();
		if (StringUtils.isBlank(archNoExt)) {
			return "";
		} else {
			return getARCH_NoEXT() + extensions;
		}
	}

	/**
	 * Reassembles the march string without extensions from the separate build options. It starts
	 * with the base, with -march= removed. For non-g bases it appends the strings returned for
	 * multiply, atomic and fp, and finally the compressed string unless the extensions contain
	 * _zcmp or _zcmt. Returns an empty string when the base option is blank.
	 */
	public String getARCH_NoEXT() throws Exception {
		GetStringOptionByID getStringOptionByID = new GetStringOptionByID(projectName, ConfigurationActive);
		GetBooleanOptionByID getBooleanOptionByID = new GetBooleanOptionByID(projectName, ConfigurationActive);
		new GetStringListOptionByID(projectName, ConfigurationActive);
		String arch = getStringOptionByID.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.base")
				.replace("-march=", "");
		if (StringUtils.isBlank(arch)) {
			return "";
		}
		// A g base already covers multiply, atomic and float, so those options are not appended
		// for rv64g or rv32g.
		if (!arch.startsWith("rv64g") && !arch.startsWith("rv32g")) {
			arch = arch + getBooleanOptionByID.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.multiply")
					+ getBooleanOptionByID.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.atomic")
					+ getStringOptionByID.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.fp");
		}
		String extensions = getStringOptionByID.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extensions");
		// The compressed flag is dropped when zcmp/zcmt extensions are present
		String compressed = (!extensions.contains("_zcmp") && !extensions.contains("_zcmt"))
				? getBooleanOptionByID.getOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.compressed")
				: "";
		// Example: with the _zcmp extension present, compressed is empty and the base string is
		// returned without it.
		arch = arch + compressed;
		return arch;
	}

	/**
	 * Gathers the toolchain options and then every tool's options into one array. getConfig calls
	 * this after choosing config, and createControl calls it again before building content.
	 */
	public void getOptions() {
		this.options = this.config.getToolChain().getOptions();
		for (ITool iTool : this.config.getTools()) {
			this.options = (IOption[]) ArrayUtils.addAll(this.options, iTool.getOptions());
		}
	}

	/**
	 * Returns the first option whose id or base id equals the given id. When none matches, get(0)
	 * on the empty list throws IndexOutOfBoundsException.
	 */
	public IOption getOption(String id) {
		return Arrays.asList(this.options).stream().filter(m -> m.getId().equals(id) || m.getBaseId().equals(id))
				.collect(Collectors.toList()).get(0);
	}

	/**
	 * Static; it focuses group1 of the active editor, the one openSettings has just opened or
	 * brought forward.
	 */
	static public void setComFocus() {
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editor instanceof ProjectEditor) {
			((ProjectEditor) editor).group1.setFocus();
		}
	}
	
}
