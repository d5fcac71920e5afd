package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

/**
 * The packinfo section of a package.yml: the SoC or board name, its vendor, the core vendor and
 * the documents. No getter supplies a default, so doc may be null.
 */
public class PackageYmlPackinfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String vendor;
	private String core_vendor;
	private Doc doc;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public String getCore_vendor() {
		return core_vendor;
	}
	public void setCore_vendor(String core_vendor) {
		this.core_vendor = core_vendor;
	}
	public Doc getDoc() {
		return doc;
	}
	public void setDoc(Doc doc) {
		this.doc = doc;
	}
}
