package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.Objects;

/**
 * A dependency on a package by name and owner, with a version range. Equal when name, owner and
 * version are equal.
 */
public class Dependencie implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String owner;
	private String version;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Dependencie)) {
			return false;
		}
		Dependencie other = (Dependencie) obj;
		return Objects.equals(name, other.name) && Objects.equals(owner, other.owner)
				&& Objects.equals(version, other.version);
	}
	@Override
	public int hashCode() {
		return Objects.hash(name, owner, version);
	}
}
