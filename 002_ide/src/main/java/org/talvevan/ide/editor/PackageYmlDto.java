/*
 * Holds a package description record with text for its configuration, code, settings, debug and
 * build sections, plus a title and image, for handing to the package editor.
 */
package org.talvevan.ide.editor;

import org.eclipse.swt.graphics.Image;
import org.talvevan.ide.pack.source.repository.PackageYmlInfo;

public class PackageYmlDto {
	private PackageYmlInfo info;
	private String confStr;
	private String codeStr;
	private String setStr;
	private String debugStr;
	private String buildStr;
	private String title; 
	private Image image;
	public PackageYmlInfo getInfo() {
		return info;
	}
	public void setInfo(PackageYmlInfo info) {
		this.info = info;
	}
	
	/**
	 * Title and image accessors are package-private, so only classes in org.talvevan.ide.editor
	 * can read or set them; all fields start null until set.
	 */
	String getTitle() {
		return title;
	}
	void setTitle(String title) {
		this.title = title;
	}
	Image getImage() {
		return image;
	}
	void setImage(Image image) {
		this.image = image;
	}
	public String getConfStr() {
		return confStr;
	}
	public void setConfStr(String confStr) {
		this.confStr = confStr;
	}
	public String getCodeStr() {
		return codeStr;
	}
	public void setCodeStr(String codeStr) {
		this.codeStr = codeStr;
	}
	public String getSetStr() {
		return setStr;
	}
	public void setSetStr(String setStr) {
		this.setStr = setStr;
	}
	public String getDebugStr() {
		return debugStr;
	}
	public void setDebugStr(String debugStr) {
		this.debugStr = debugStr;
	}
	public String getBuildStr() {
		return buildStr;
	}
	public void setBuildStr(String buildStr) {
		this.buildStr = buildStr;
	}
}
