package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.Map;

/**
 * The templatemanage section of a template package: the install folder inside the project and the
 * files map, whose keys are source paths relative to the template folder and whose values are
 * target paths relative to the install folder.
 */
public class TemplateManage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String installdir;
	private Map<String,String> files;

	public String getInstalldir() {
		return installdir;
	}
	public void setInstalldir(String installdir) {
		this.installdir = installdir;
	}
	public Map<String,String> getFiles() {
		return files;
	}
	public void setFiles(Map<String,String> files) {
		this.files = files;
	}
}
