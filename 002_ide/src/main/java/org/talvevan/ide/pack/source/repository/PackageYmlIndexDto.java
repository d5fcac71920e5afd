package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.Objects;

/**
 * A package.yml as found on disk: the parsed index, the folder that holds the file, the package
 * size (set on the main entry only) and, for the other entries of a package, its main entry. Two
 * entries are equal when their folders are equal.
 */
public class PackageYmlIndexDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private PackageYmlIndex packageYmlIndex;
	private String path;
	private String size;
	private PackageYmlIndexDto mainPackageYmlIndex;

	public PackageYmlIndex getPackageYmlIndex() {
		return packageYmlIndex;
	}
	public void setPackageYmlIndex(PackageYmlIndex packageYmlIndex) {
		this.packageYmlIndex = packageYmlIndex;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	/**
	 * Null for the main entry of a package.
	 */
	public PackageYmlIndexDto getMainPackageYmlIndex() {
		return mainPackageYmlIndex;
	}
	public void setMainPackageYmlIndex(PackageYmlIndexDto mainPackageYmlIndex) {
		this.mainPackageYmlIndex = mainPackageYmlIndex;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PackageYmlIndexDto)) {
			return false;
		}
		return Objects.equals(path, ((PackageYmlIndexDto) obj).path);
	}
	@Override
	public int hashCode() {
		return Objects.hashCode(path);
	}
}
