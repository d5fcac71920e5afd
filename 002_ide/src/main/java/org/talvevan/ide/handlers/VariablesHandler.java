/*
 * String variables of the installed tool packages. A tool package named N whose package.yml sits
 * in folder P gets N_path, the folder of its programs (P/bin when it exists, else P), and
 * N_executable, its program N, when that program is there; launch configurations refer to them as
 * ${N_path}/${N_executable}. After each change the value variables are stored in
 * Const.VARIABLES_DATA, from which VariableInit restores them in any workspace.
 */
package org.talvevan.ide.handlers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.variables.IValueVariable;
import org.eclipse.embedcdt.core.EclipseUtils;
import org.talvevan.ide.pack.source.repository.PackageYmlIndex;
import org.talvevan.ide.pack.source.repository.PackageYmlIndexDto;
import org.talvevan.ide.pack.source.repository.VariableDto;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;

public class VariablesHandler {

	/**
	 * Sets the variables of every tool package in the package data file.
	 */
	@SuppressWarnings("unchecked")
	public static void setAllVariables() {
		try {
			Map<String, Object> map = (Map<String, Object>) ProjectUtils.readObject();
			if (map != null && map.get("tools") != null) {
				for (PackageYmlIndexDto tool : (List<PackageYmlIndexDto>) map.get("tools")) {
					setToolVariables(tool);
				}
			}
		} catch (Exception e) {
			Logging.sys(e);
		}
		save();
	}

	/**
	 * Sets the variables of the tool packages installed in the given folder.
	 */
	public static void setVariables(String path) {
		List<PackageYmlIndexDto> list = new PackageHandler<Object>().getPackageYmlIndexs(path).getPackageYmlList();
		for (PackageYmlIndexDto dto : list) {
			if ("tool".equals(dto.getPackageYmlIndex().getType())) {
				setToolVariables(dto);
			}
		}
		save();
	}

	/**
	 * Removes the variables whose value lies in the given folder of a removed tool package, and the
	 * N_executable variable of each N_path among them, whose value is a bare program name.
	 */
	public static void removeVariable(String url) {
		VariableManager man = new VariableManager();
		List<IValueVariable> list = new ArrayList<IValueVariable>();
		IValueVariable[] variables = man.getValueVariables();
		for (IValueVariable variable : variables) {
			// A slash is appended so that a value naming the folder itself matches too.
			if (variable.getValue() != null && url != null
					&& (variable.getValue().replace("\\", "/") + "/").startsWith(url.replace("\\", "/"))) {
				list.add(variable);
				if (variable.getName().endsWith("_path")) {
					String executable = variable.getName().replaceFirst("_path$", "_executable");
					Arrays.stream(variables).filter(v -> v.getName().equals(executable)).forEach(list::add);
				}
			}
		}
		man.removeVariables(list.toArray(new IValueVariable[0]));
		save();
	}

	private static void setToolVariables(PackageYmlIndexDto dto) {
		PackageYmlIndex index = dto.getPackageYmlIndex();
		File bin = new File(dto.getPath(), "bin");
		File dir = bin.isDirectory() ? bin : new File(dto.getPath());
		String description = "Tool package " + index.getOwner() + "/" + index.getName() + " " + index.getVersion();
		String executable = index.getName() + (Const.ISWINDOWS ? ".exe" : "");
		try {
			EclipseUtils.setVariableValue(index.getName() + "_path", description, dir.getPath());
			if (new File(dir, executable).isFile()) {
				EclipseUtils.setVariableValue(index.getName() + "_executable", description, executable);
			}
		} catch (Exception e) {
			Logging.sys(e);
		}
	}

	/**
	 * Stores the value variables that are not contributed by a plug-in as a list of VariableDto.
	 */
	private static void save() {
		List<VariableDto> list = new ArrayList<VariableDto>();
		for (IValueVariable variable : new VariableManager().getValueVariables()) {
			if (!variable.isContributed()) {
				VariableDto dto = new VariableDto();
				dto.setName(variable.getName());
				dto.setDescription(variable.getDescription());
				dto.setValue(variable.getValue());
				list.add(dto);
			}
		}
		try {
			ProjectUtils.writeObject(list, Const.VARIABLES_DATA);
		} catch (Exception e) {
			Logging.sys(e);
		}
	}
}
