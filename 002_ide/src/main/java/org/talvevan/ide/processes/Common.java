/*
 * Keeps process-wide static collections: a list of excluded file entries, a list of dependency
 * package entries, and a map from a key to an install directory. Each has clear, add or put, and
 * get methods. The getters return the live collections, so callers see later changes and can
 * modify them. The set methods append rather than replace, so callers clear first to start over.
 */
package org.talvevan.ide.processes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared lists of excluded files and dependency packages.
 * 
 */
public class Common {
	private static List<String> listExcludeFiles = new ArrayList<>();
	private static List<String> listDependenciesPackage = new ArrayList<>();
	private static Map<String, String> listDependenciesPackageInstallDir = new HashMap<>();

	public static void clearExcludeFiles() {
		listExcludeFiles.clear();
	}
	
	public static void setExcludeFiles(String excludeFiles) {
		// Appends to the list; adding the same string twice stores it twice.
		listExcludeFiles.add(excludeFiles);
	}
	
	public static List<String> getExcludeFiles() {
		return listExcludeFiles;
	}
	
	public static void clearDependenciesPackages() {
		listDependenciesPackage.clear();
	}
	
	public static void setDependenciesPackages(String excludeFiles) {
		listDependenciesPackage.add(excludeFiles);
	}
	
	public static List<String> getDependenciesPackages() {
		return listDependenciesPackage;
	}
	
	public static void clearDependenciesPackagesInstallDir() {
		listDependenciesPackageInstallDir.clear();
	}
	
	public static void setDependenciesPackagesInstallDir(String mapKey, String mapVal) {
		// A repeated key replaces the directory stored earlier.
		listDependenciesPackageInstallDir.put(mapKey, mapVal);
	}
	
	public static Map<String, String> getDependenciesPackagesInstallDir() {
		return listDependenciesPackageInstallDir;
	}
}
