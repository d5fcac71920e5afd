package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.List;

/**
 * One choice of a configuration entry: its name and description, the arch, abi, tune and cmodel it
 * selects, and extra info pairs. No getter supplies a default.
 */
public class Choices implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String arch;
	private String abi;
	private String tune;
	private String cmodel;
	private List<ConfigInfo2> info;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getArch() {
		return arch;
	}
	public void setArch(String arch) {
		this.arch = arch;
	}
	public String getAbi() {
		return abi;
	}
	public void setAbi(String abi) {
		this.abi = abi;
	}
	public String getTune() {
		return tune;
	}
	public void setTune(String tune) {
		this.tune = tune;
	}
	public String getCmodel() {
		return cmodel;
	}
	public void setCmodel(String cmodel) {
		this.cmodel = cmodel;
	}
	public List<ConfigInfo2> getInfo() {
		return info;
	}
	public void setInfo(List<ConfigInfo2> info) {
		this.info = info;
	}
}
