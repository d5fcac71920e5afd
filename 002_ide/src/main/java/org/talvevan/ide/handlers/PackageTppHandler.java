package org.talvevan.ide.handlers;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.talvevan.ide.pack.source.repository.PackageTemplateInfo;
import org.talvevan.ide.pack.source.repository.PackageYmlFile;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.LogsUtil;
import org.yaml.snakeyaml.Yaml;

/**
 * Resolve all package template files to generate a packageYml
 * 
 */
public class PackageTppHandler extends PackageHandler {
	
	/**
	 * Parse the package templates found under the path
	 * 
	 * @param path
	 * @return
	 */
	public PackageYmlFile getPackageTemplate(String path) {
		// Loads every template file found under the path. The one with the shortest file path
		// becomes the main template.
		PackageYmlFile packageYmlFile = new PackageYmlFile();
		List<PackageTemplateInfo> dto = new ArrayList<>();
		List<String> list = new ArrayList<>();
		findFilesByName(Const.resource.getString("Yml_Template_Name"), path, list);
		// Take the shortest template path as the main one
		String mainPath = null;
		for (String filePath : list) {

			// Input
			Yaml yaml = new Yaml();
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(filePath);
				// If there is an error, inputStream will also be turned off, and the configuration file will be warned
				PackageTemplateInfo templateInfo = yaml.loadAs(inputStream, PackageTemplateInfo.class);
				if (templateInfo != null) {
					// Removes the template file name from the path, which leaves its directory
					// prefix.
					templateInfo.setPath(filePath.replace(Const.resource.getString("Yml_Template_Name"), ""));
					dto.add(templateInfo);
					if (mainPath == null) {
						mainPath = filePath;
						packageYmlFile.setMainPackageTemplateInfo(templateInfo);
					} else if (mainPath.length() > filePath.length()) {
						mainPath = filePath;
						packageYmlFile.setMainPackageTemplateInfo(templateInfo);
					}
				}
			} catch (FileNotFoundException e) {
				LogsUtil.sys(e);
			} catch (Exception e) {
				LogsUtil.info("error: " + filePath.substring(filePath.indexOf("temporary") + 24) + "    " + "Parsing exception");
				LogsUtil.sys(e);
				return null;
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					LogsUtil.sys(e);
				}
			}
		}
		// Number of abnormal files
		int num = list.size() - dto.size();
		packageYmlFile.setBrokenFileNum(num > 0 ? num : 0);
		packageYmlFile.setPackageTemplateInfos(dto);
		return packageYmlFile;
	}
}
