/*
 * Finds package manifest YAML files under directories, turns each directory into a validated
 * package group with one main entry, and resolves dependencies between entries by name, owner and
 * npm-style semver range. getPackageYmlIndexs parses the files that findFilesByName collects;
 * getPackageYmlIndexDtosOfOne then picks the main entry through getPackageType and fills in
 * missing owners. getDependenciePackageYml and getDependencieDownload3 grow their result sets
 * recursively until no new package is added. initData fills the static lists shared by every
 * instance and persists lookup maps. matchSspBsp and matchPackage read the static allList, so
 * initData or setAllList must run before them.
 */
package org.talvevan.ide.handlers;

import com.vdurmont.semver4j.Semver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.talvevan.ide.pack.source.repository.BuildTools;
import org.talvevan.ide.pack.source.repository.CloudPackageData;
import org.talvevan.ide.pack.source.repository.Dependencie;
import org.talvevan.ide.pack.source.repository.LocalPackageData;
import org.talvevan.ide.pack.source.repository.MatchSspBsp;
import org.talvevan.ide.pack.source.repository.PackageTemplateInfo;
import org.talvevan.ide.pack.source.repository.PackageYmlFile;
import org.talvevan.ide.pack.source.repository.PackageYmlIndex;
import org.talvevan.ide.pack.source.repository.PackageYmlIndexDto;
import org.talvevan.ide.pack.source.repository.ReturnMessage;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.PackageUtils;
import org.talvevan.ide.util.ProjectUtils;
import org.yaml.snakeyaml.Yaml;

public class PackageHandler<E> {

	/**
	 * Flattened manifest entries of all local packages. Tool entries for another OS are filtered
	 * out. Being static, it is shared by every instance and replaced wholesale by initData or
	 * setAllList.
	 */
	private static List<PackageYmlIndexDto> allList = new ArrayList<PackageYmlIndexDto>();
	/**
	 * Local package records read by initData from LOCAL_JSON_DATA_PATH; it becomes an empty list
	 * when that read yields null.
	 */
	private static List<LocalPackageData> allLocalPackageList = new ArrayList<LocalPackageData>();
	/**
	 * Subset of allList whose manifest type is "tool"; recomputed by initData.
	 */
	private static List<PackageYmlIndexDto> tools = new ArrayList<PackageYmlIndexDto>();
	/**
	 * Per-instance template list. initData builds templates in a local variable and puts them in
	 * the persisted map, not into this field.
	 */
	private List<PackageTemplateInfo> templates = new ArrayList<PackageTemplateInfo>();

	public static void setAllList(List<PackageYmlIndexDto> allList) {
		// Replaces the list that matchSspBsp and matchPackage read for every instance, not only
		// this one.
		PackageHandler.allList = allList;
	}
	public static List<PackageYmlIndexDto> getAllList() {
		return allList;
	}

	public static void setTools(List<PackageYmlIndexDto> tools) {
		PackageHandler.tools = tools;
	}
	public void setTemplates(List<PackageTemplateInfo> templates) {
		this.templates = templates;
	}

	/**
	 * 获得这个目录下的所有 package.yml
	 */
	public PackageYmlFile getPackageYmlIndexs(String path) {
		// Collects every file under path whose name equals the configured manifest name, parses
		// each one, and counts failures. A failure is a file that was neither skipped nor parsed
		// into an entry.
		List<PackageYmlIndexDto> dto = new ArrayList<PackageYmlIndexDto>();
		List<String> list = new ArrayList<String>();
		findFilesByName(Const.resource.getString("Yml_Package_Name"), path, list);
		int skipped = 0;
		for (String filePath : list) {
			// Files under the installed third-party base path are counted as skipped, so they are
			// not reported as broken.
			if (filePath.contains(Const.BASE_INSTALL_TPP_BATH)) {
				skipped++;
				continue;
			}
			Yaml yaml = new Yaml();
			InputStream inputStream = null;
			try {
				// If opening fails, the error is logged and inputStream stays null. The file is
				// then skipped and later counted as broken.
				inputStream = new FileInputStream(filePath);
			} catch (FileNotFoundException e) {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e1) {
					Logging.sys(e1);
				}
				Logging.sys(e);
			}
			if (inputStream == null) {
				continue;
			}
			try {
				// An empty YAML document gives null and a parse exception is caught. Either way no
				// entry is added, so the file counts as broken.
				PackageYmlIndex npkIndex = yaml.loadAs(inputStream, PackageYmlIndex.class);
				if (npkIndex == null) {
					continue;
				}
				PackageYmlIndexDto npkIndexDto = new PackageYmlIndexDto();
				npkIndexDto.setPackageYmlIndex(setToolchainNameByOldNpk(npkIndex));
				// Each occurrence of the manifest file name is removed from the path, leaving the
				// containing directory with a trailing separator. For example, "/a/b/<name>"
				// becomes "/a/b/".
				npkIndexDto.setPath(filePath.replace(Const.resource.getString("Yml_Package_Name"), ""));
				dto.add(npkIndexDto);
			} catch (Exception e) {
				Logging.info("error: " + filePath + " Parsing exception");
				Logging.sys(e);
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					Logging.sys(e);
				}
			}
		}
		PackageYmlFile packageYmlFile = new PackageYmlFile();
		// Example: 5 files found, 1 skipped, 3 parsed gives 1 broken. The value is clamped so it
		// never goes below zero.
		int num = list.size() - skipped - dto.size();
		packageYmlFile.setBrokenFileNum(num > 0 ? num : 0);
		packageYmlFile.setPackageYmlList(dto);
		return packageYmlFile;
	}

	/**
	 * 获得校验过后package.yml文件集合
	 */
	public PackageYmlFile getPackageYmlIndexDtosOfOne(String path, ReturnMessage returnMessage) {
		// A single unparseable manifest rejects the whole directory. It returns null and leaves an
		// error in returnMessage for the caller.
		PackageYmlFile packageYmlFile = getPackageYmlIndexs(path);
		if (packageYmlFile.getBrokenFileNum() > 0) {
			returnMessage.addError("There are file parsing exceptions.");
			Logging.info("There are file parsing exceptions.");
			return null;
		}
		List<PackageYmlIndexDto> list = packageYmlFile.getPackageYmlList();
		List<PackageYmlIndexDto> endList = new ArrayList<PackageYmlIndexDto>();
		if (CollectionUtils.isEmpty(list)) {
			returnMessage.addError("This package does not have an NPK file or there is an incorrect NPK causing parsing failure.");
			Logging.info("This package does not have an NPK file or there is an incorrect NPK causing parsing failure.");
			return null;
		}

		// getPackageType returns null both when the highest-priority type present occurs more than
		// once and when no entry has a recognised type. Both cases end here.
		PackageYmlIndexDto mainNpk = getPackageType(path, list);
		if (mainNpk == null) {
			returnMessage.addError("There are multiple main files in this package:  " + path);
			Logging.info("There are multiple main files in this package:  " + path);
			return null;
		}

		if (StringUtils.isBlank(mainNpk.getPackageYmlIndex().getOwner())
				|| StringUtils.isBlank(mainNpk.getPackageYmlIndex().getName())) {
			returnMessage.addError("The package's main file name or owner is illegal: " + path);
			Logging.info("The package's main file name or owner is illegal: " + path);
			return null;
		}

		// Entries with a blank name are warned about and dropped from the result. Blank owners
		// inherit the main entry's owner. The entry owner is fixed first so that dependencies with
		// a blank owner then inherit it.
		for (PackageYmlIndexDto npkIndexDto : list) {
			PackageYmlIndex npkIndex = npkIndexDto.getPackageYmlIndex();
			if (StringUtils.isBlank(npkIndex.getName())) {
				Logging.info("The file name is null and illegal: " + npkIndexDto.getPath()
						+ Const.resource.getString("Yml_Package_Name"));
				returnMessage.addWarning("The file name is null and illegal: " + npkIndexDto.getPath()
						+ Const.resource.getString("Yml_Package_Name"));
				continue;
			}
			if (StringUtils.isBlank(npkIndex.getOwner())) {
				npkIndex.setOwner(mainNpk.getPackageYmlIndex().getOwner());
			}
			if (CollectionUtils.isNotEmpty(npkIndex.getDependencies())) {
				for (Dependencie d : npkIndex.getDependencies()) {
					if (StringUtils.isBlank(d.getOwner())) {
						d.setOwner(npkIndex.getOwner());
					}
				}
			}

			npkIndexDto.setPackageYmlIndex(npkIndex);
			// The main entry is recognised by equal directory path and gets its directory size.
			// Every other entry is linked to the main entry, and the same-package checks in
			// getDependenciePackageYml and matchPackage rely on that link.
			if (npkIndexDto.getPath().equals(mainNpk.getPath())) {
				// 设置这个pack包的大小
				Long size = FileUtils.sizeOfDirectory(new File(npkIndexDto.getPath()));
				npkIndexDto.setSize(ProjectUtils.getSize(size));
			} else {
				npkIndexDto.setMainPackageYmlIndex(mainNpk);
			}
			endList.add(npkIndexDto);
		}
		// The returned object keeps brokenFileNum of zero, checked above, and now holds only the
		// validated entries.
		packageYmlFile.setPackageYmlList(endList);
		packageYmlFile.setMainPackageYmlIndex(mainNpk);

		return packageYmlFile;
	}

	/**
	 * isSatisfyDependencie
	 * 
	 * @param list1
	 *            依赖项
	 * @param list
	 *            需要匹配包
	 * @return 依赖项都被满足时返回true
	 */
	public Boolean isSatisfyDependencie(List<PackageYmlIndexDto> list1, List<PackageYmlIndexDto> list) {
		// The candidate pool is list1 plus list. Each dependency of each entry in list1 must be
		// met by some pool entry, and the first match is taken. Matched entries that were not
		// already in list1 are then checked the same way by the recursive call. Example: A needs B
		// and B needs C, so the first call finds B and the second checks B's needs against {B}
		// plus list.
		List<PackageYmlIndexDto> list_of = new ArrayList<PackageYmlIndexDto>();
		List<PackageYmlIndexDto> new_list1 = new ArrayList<PackageYmlIndexDto>();
		list_of.addAll(list1);
		list_of.addAll(list);

		for (PackageYmlIndexDto npk1 : list1) {
			for (Dependencie dependencie : npk1.getPackageYmlIndex().getDependencies()) {
				Boolean boo = false;
				for (PackageYmlIndexDto npk : list_of) {
					if (isSatisfyDependencie(dependencie, npk)) {
						boo = true;
						new_list1.add(npk);
						break;
					}
				}
				if (boo) {
					continue;
				}
				// One unmet dependency ends the whole check with false; the remaining entries are
				// not examined.
				return false;
			}
		}
		new_list1.removeAll(list1);
		if (CollectionUtils.isNotEmpty(new_list1)) {
			return isSatisfyDependencie(new_list1, list);
		}
		return true;
	}

	/**
	 * 判断一个包完全满足依赖关系
	 */
	public Boolean isSatisfyDependencie(Dependencie dependencie, PackageYmlIndexDto npk) {
		// True only when name and owner are equal and npk's version, parsed as npm semver,
		// satisfies the dependency's range string. Example: version 1.4.0 satisfies "^1.2.0" but
		// 2.0.0 does not.
		Boolean boolean_ = false;
		if (dependencie.getName().equals(npk.getPackageYmlIndex().getName())
				&& dependencie.getOwner().equals(npk.getPackageYmlIndex().getOwner())) {
			Boolean boo = false;
			Semver semver = new Semver(npk.getPackageYmlIndex().getVersion(), Semver.SemverType.NPM);
			if (semver.satisfies(dependencie.getVersion())) {
				boo = true;
				boolean_ = boo;
				return boolean_;
			}
		}
		return boolean_;
	}

	/**
	 * 加入依赖项
	 */
	public List<PackageYmlIndexDto> getDependenciePackageYml(List<PackageYmlIndexDto> list2,
			List<PackageYmlIndexDto> list, List<PackageYmlIndexDto> endList, Shell shell) {
		// list2 is the current level to resolve and list is the candidate pool, which grows with
		// each level. endList accumulates everything chosen. removeRepeat drops pool duplicates
		// per PackageYmlIndexDto equality.
		List<PackageYmlIndexDto> list_of = new ArrayList<PackageYmlIndexDto>();
		List<PackageYmlIndexDto> new_list2 = new ArrayList<PackageYmlIndexDto>();
		list_of.addAll(list2);
		list_of.addAll(list);
		removeRepeat(list_of);
		// The current level goes into the result before its dependencies are resolved, so the
		// requesting packages are always part of the output.
		endList.addAll(list2);
		for (PackageYmlIndexDto npk1 : list2) {
			for (Dependencie dependencie : npk1.getPackageYmlIndex().getDependencies()) {
				// 同一个包内满足依赖的优先，否则取满足依赖的最高版本
				PackageYmlIndexDto nDto = null;
				boolean isSamePackage = false;
				// The first satisfying candidate from the same package wins immediately. A
				// candidate is in the same package when it is npk1's main entry, npk1 is its main
				// entry, or both share a non-null main entry. Otherwise the highest satisfying
				// version is kept. Example: 1.2.0 and 1.5.0 from other packages gives 1.5.0.
				for (PackageYmlIndexDto npk : list_of) {
					if (isSatisfyDependencie(dependencie, npk)) {
						if (npk.equals(npk1.getMainPackageYmlIndex())
								|| npk1.equals(npk.getMainPackageYmlIndex())
								|| (npk.getMainPackageYmlIndex() != null
										&& npk.getMainPackageYmlIndex().equals(npk1.getMainPackageYmlIndex()))) {
							new_list2.add(npk);
							endList.add(npk);
							isSamePackage = true;
							break;
						}
						if (nDto == null) {
							nDto = npk;
							continue;
						}
						Semver oldSemver = new Semver(nDto.getPackageYmlIndex().getVersion(), Semver.SemverType.NPM);
						Semver newSemver = new Semver(npk.getPackageYmlIndex().getVersion(), Semver.SemverType.NPM);
						if (newSemver.isGreaterThan(oldSemver)) {
							nDto = npk;
						}
					}
				}
				if (isSamePackage) {
					continue;
				}
				if (nDto != null) {
					new_list2.add(nDto);
					endList.add(nDto);
				} else if (shell != null) {
					MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
					dialog.setText(Const.resource.getString("Tips"));
					String mString = Const.resource.getString("Err_Resource") + dependencie.getName() + "("
							+ dependencie.getVersion() + ")";
					dialog.setMessage(mString);
					dialog.open();
					Logging.info(mString);
					return null;
				}
			}
		}
		// Only newly chosen entries form the next level. They are also added to the caller's list,
		// so that list is modified as a side effect.
		new_list2.removeAll(list2);
		list.addAll(new_list2);
		if (CollectionUtils.isNotEmpty(new_list2)) {
			// A null from a deeper level means a dialog already reported a missing dependency, and
			// it is passed upward.
			if (getDependenciePackageYml(new_list2, list, endList, shell) == null) {
				return null;
			}
		}
		// removeRepeat deduplicates endList in place, so the caller's endList and the returned
		// list are the same object.
		return removeRepeat(endList);
	}

	/**
	 * 
	 * @param cloudDataList 在线数据
	 * @param localDataList  本地数据
	 * @param lackCloudPackage 缺少的在线数据
	 * @param lackLocalPackage 缺少的本地数据
	 * @param endLackDependencie 找不到的依赖
	 * @throws Exception
	 */
	public void getDependencieDownload3(List<CloudPackageData> cloudDataList, List<LocalPackageData> localDataList,
											Set<CloudPackageData> lackCloudPackage, Set<LocalPackageData> lackLocalPackage, Set<Dependencie> endLackDependencie) throws Exception {
		// Nothing is pending in either lack set, so there are no dependencies to resolve.
		if (CollectionUtils.isEmpty(lackCloudPackage) && CollectionUtils.isEmpty(lackLocalPackage)) {
			return;
		}

		//需要安装的总依赖
		List<Dependencie> dependencies = new ArrayList<>();
		//需要安装的总包
		List<PackageYmlIndex> packageYmlIndexs = new ArrayList<>();

		if (CollectionUtils.isNotEmpty(lackCloudPackage)) {
			// The dependencies of all cloud packages already queued form the work list, and their
			// manifest entries join the set of packages about to be installed.
			List<Dependencie> lackDependencies = lackCloudPackage.stream().flatMap(cpData -> cpData.getDependencies().stream()).collect(Collectors.toList());
			if (CollectionUtils.isNotEmpty(lackDependencies)) {
				dependencies.addAll(lackDependencies);
			}

			List<PackageYmlIndex> lackPackageYmlIndexs = lackCloudPackage.stream().flatMap(cpData -> cpData.getYmlList().stream()).collect(Collectors.toList());
			if (CollectionUtils.isNotEmpty(lackPackageYmlIndexs)) {
				packageYmlIndexs.addAll(lackPackageYmlIndexs);
			}
		}

		if (CollectionUtils.isNotEmpty(lackLocalPackage)) {
			List<Dependencie> lackDependencies = lackLocalPackage.stream().flatMap(cpData -> cpData.getDependencies().stream()).collect(Collectors.toList());
			if (CollectionUtils.isNotEmpty(lackDependencies)) {
				dependencies.addAll(lackDependencies);
			}

			// Local records carry full parsed manifests, so their entries are unwrapped to
			// PackageYmlIndex to match the cloud form.
			List<PackageYmlIndexDto> dto = lackLocalPackage.stream().flatMap(cpData -> cpData.getPackageYmlFile().getPackageYmlList().stream()).collect(Collectors.toList());
			List<PackageYmlIndex> lackPackageYmlIndexs = dto.stream().map(PackageYmlIndexDto::getPackageYmlIndex).collect(Collectors.toList());
			if (CollectionUtils.isNotEmpty(lackPackageYmlIndexs)) {
				packageYmlIndexs.addAll(lackPackageYmlIndexs);
			}
		}

		//没有依赖项的话，下载结束
		if (CollectionUtils.isEmpty(dependencies)) {
			return;
		}

		//依赖项在本次已安装的包中有值，并符合版本的话，则跳过安装
		Boolean isAddPackage = false;
		// A dependency that some package in the install set already satisfies is skipped.
		// Otherwise a provider is searched among local records first and then cloud records.
		for (Dependencie dependencie : dependencies) {

			//如果无法从本次将要安装的包中找到满足依赖项的包的话，则从在线或本地库中找
			List<PackageYmlIndex> list = packageYmlIndexs.stream().filter(m -> m.getName().equals(dependencie.getName())
					&& m.getOwner().equals(dependencie.getOwner())
					&& new Semver(m.getVersion(), Semver.SemverType.NPM).satisfies(dependencie.getVersion())).collect(Collectors.toList());
			LocalPackageData localPackageData = null;
			CloudPackageData cloudPackageData = null;
			Semver version3 = null;
			if (CollectionUtils.isEmpty(list)) {
				//需要安装的版本号
				Semver version = null;

				//排除掉将要安装的本地库中的包
				for (LocalPackageData data : localDataList) {
					// Records of type "tpp" are never candidates. Local records whose main entry
					// path equals that of a record already queued are also excluded, so a queued
					// package is not picked again.
					if ("tpp".equals(data.getType())) {
						continue;
					}
					Iterator iterator = lackLocalPackage.iterator();
					boolean isLack = false;
					while (iterator.hasNext()) {
						LocalPackageData data2 = (LocalPackageData) iterator.next();
						if (!"tpp".equals(data2.getType())) {
							if (data2.getPackageYmlFile().getMainPackageYmlIndex().getPath().equals(data.getPackageYmlFile().getMainPackageYmlIndex().getPath())) {
								isLack = true;
								break;
							}
						}
					}
					if (isLack) {
						continue;
					}
					List<PackageYmlIndexDto> packageYmlList = data.getPackageYmlFile().getPackageYmlList();
					if (packageYmlList != null) {
						for (PackageYmlIndexDto dto : packageYmlList) {
							PackageYmlIndex yml = dto.getPackageYmlIndex();
							// The highest satisfying entry version wins. On a tie, the record
							// whose main entry has the higher version wins. Example: two records
							// both offering x 1.0.0 with main versions 2.0.0 and 2.1.0 gives the
							// second.
							version3 = new Semver(yml.getVersion(), Semver.SemverType.NPM);
							if (yml.getName().equals(dependencie.getName())
									&& yml.getOwner().equals(dependencie.getOwner())
									&& version3.satisfies(dependencie.getVersion())) {
								if (version == null) {
									version = version3;
									localPackageData = data;
									continue;
								}
								//取出所有满足条件的安装包中版本号最高的
								if (version3.isGreaterThan(version)) {
									version = version3;
									localPackageData = data;
								} else if (version3.isEqualTo(version)) {
									Semver oldYmlVersion = new Semver(localPackageData.getPackageYmlFile().getMainPackageYmlIndex().getPackageYmlIndex().getVersion(), Semver.SemverType.NPM);
									Semver newYmlVersion = new Semver(data.getPackageYmlFile().getMainPackageYmlIndex().getPackageYmlIndex().getVersion(), Semver.SemverType.NPM);
									if (newYmlVersion.isGreaterThan(oldYmlVersion)) {
										version = version3;
										localPackageData = data;
									}
								}
							}
						}
					}
				}
				if (localPackageData == null) {
					// Cloud records are searched only when no local record satisfies the
					// dependency. A cloud record is treated as already queued when its md5 equals
					// that of a queued record.
					for (CloudPackageData data : cloudDataList) {
						if ("tpp".equals(data.getType())) {
							continue;
						}
						Iterator iterator = lackCloudPackage.iterator();
						boolean isLack = false;
						while (iterator.hasNext()) {
							CloudPackageData data2 = (CloudPackageData) iterator.next();
							if (!"tpp".equals(data.getType())) {
								if (data2.getMd5().equals(data.getMd5())) {
									isLack = true;
									break;
								}
							}
						}
						if (isLack) {
							continue;
						}

						List<PackageYmlIndex> packageYmlList = data.getYmlList();
						if (CollectionUtils.isEmpty(packageYmlList)) {
							continue;
						}
						for (PackageYmlIndex yml : packageYmlList) {
							version3 = new Semver(yml.getVersion(), Semver.SemverType.NPM);
							if (yml.getName().equals(dependencie.getName())
									&& yml.getOwner().equals(dependencie.getOwner())
									&& version3.satisfies(dependencie.getVersion())) {
								if (version == null) {
									version = version3;
									cloudPackageData = data;
									continue;
								}
								//取出所有满足条件的安装包中版本号最高的
								if (version3.isGreaterThan(version)) {
									version = version3;
									cloudPackageData = data;
								} else if (version3.isEqualTo(version)) {
									// For a tie, the cloud record versions are parsed with
									// semver4j's default strict type rather than NPM, so they must
									// be full x.y.z versions.
									Semver oldYmlVersion = new Semver(cloudPackageData.getVersion());
									Semver newYmlVersion = new Semver(data.getVersion());
									if (newYmlVersion.isGreaterThan(oldYmlVersion)) {
										version = version3;
										cloudPackageData = data;
									}
								}
							}
						}
					}
					// Unresolvable dependencies are collected in endLackDependencie for the caller
					// instead of raising an error, and the loop moves on.
					if (cloudPackageData == null) {
						endLackDependencie.add(dependencie);
					} else {
						isAddPackage = true;
						lackCloudPackage.add(cloudPackageData);
					}
				} else {
					isAddPackage = true;
					lackLocalPackage.add(localPackageData);
				}
			}

			//有新增需要安装的包时，再去寻找新增包的依赖项
			if (isAddPackage) {
				getDependencieDownload3(cloudDataList, localDataList, lackCloudPackage, lackLocalPackage,
						endLackDependencie);
				return;
			}
		}
	}

	/**
	 * 去重
	 */
	public List<PackageYmlIndexDto> removeRepeat(List<PackageYmlIndexDto> list) {
		// Duplicates are judged by PackageYmlIndexDto's equals and hashCode. The list is rewritten
		// in place in HashSet iteration order, so the original order is lost.
		Set<PackageYmlIndexDto> set = new HashSet<>();
		set.addAll(list);

		list.clear();
		list.addAll(set);
		return list;
	}

	// 初始化数据
	public void initData() {
		// Starts from the previously persisted object, so keys not rewritten below survive. A read
		// or cast failure is only logged and leaves an empty map.
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			Object object = ProjectUtils.readObject();
			if (object != null) {
				map = (Map<String, Object>) object;
			}
		} catch (Exception e2) {
			Logging.sys(e2);
		}

		// Reassigns the static list, so every instance sees the new local package data.
		allLocalPackageList = (List<LocalPackageData>) PackageUtils.readFile(Const.LOCAL_JSON_DATA_PATH,
				LocalPackageData.class);
		if (allLocalPackageList == null) {
			allLocalPackageList = new ArrayList<LocalPackageData>();
		}
		map.put("allLocalPackageList", allLocalPackageList);

		// Templates are gathered only when the resource flag is the string "true". Records without
		// a parsed manifest contribute nothing.
		if("true".equals(Const.resource.getString("Support_Template"))){
			List<PackageTemplateInfo> templates = allLocalPackageList.stream().map(m -> Optional.ofNullable(m.getPackageYmlFile())
					.map(PackageYmlFile::getPackageTemplateInfos).orElse(Collections.emptyList()))
					.flatMap(Collection::stream)
					.collect(Collectors.toList());
			map.put("templates", templates);
		}

		allList = allLocalPackageList.stream()
				.map(m -> Optional.ofNullable(m.getPackageYmlFile()).map(PackageYmlFile::getPackageYmlList)
						.orElse(Collections.emptyList()))
				.flatMap(Collection::stream).collect(Collectors.toList());
		/********** 过滤掉不同操作系统下的包 *********/
		allList = allList.stream().filter(m -> {
			return !"tool".equals(m.getPackageYmlIndex().getType()) || ProjectUtils.isSameOs(m.getPackageYmlIndex().getOs());
		}).collect(Collectors.toList());
		map.put("allList", allList);
		tools = allList.stream().filter(m -> {
			return "tool".equals(m.getPackageYmlIndex().getType());
		}).collect(Collectors.toList());
		map.put("tools", tools);

		// 获取list中包厂商分类
		Set<String> vendorSet = new HashSet<String>();
		// Only non-blank vendor values from entries that have packinfo are collected; the set
		// removes repeats.
		allList.stream().forEach(m -> {
			if (m.getPackageYmlIndex().getPackinfo() != null) {
				if(StringUtils.isNotBlank(m.getPackageYmlIndex().getPackinfo().getVendor())){
					vendorSet.add(m.getPackageYmlIndex().getPackinfo().getVendor());	
				}
			}
		});
		map.put("vendorSet", vendorSet);

		// 获取所有ssp,bsp
		List<PackageYmlIndexDto> sspList = allList.stream()
				.filter(m -> "ssp".equals(m.getPackageYmlIndex().getType())).collect(Collectors.toList());
		List<PackageYmlIndexDto> bspList = allList.stream()
				.filter(m -> "bsp".equals(m.getPackageYmlIndex().getType())).collect(Collectors.toList());

		// Maps each vendor to the packinfo names of its ssp entries. For example, vendor V with
		// ssp entries named s1 and s2 gives V → {s1, s2}.
		Map<String, Set<String>> vendorSspMap = new HashMap<String, Set<String>>();
		for (String vendor : vendorSet) {
			Set<String> sspSet = new HashSet<String>();
			for (PackageYmlIndexDto ssp : sspList) {
				if (vendor.equals(ssp.getPackageYmlIndex().getPackinfo().getVendor())) {
					sspSet.add(ssp.getPackageYmlIndex().getPackinfo().getName());
				}
			}
			vendorSspMap.put(vendor, sspSet);
		}
		map.put("vendorSspMap", vendorSspMap);

		// Maps each ssp packinfo name to the packinfo names of bsp entries that have a dependency
		// whose name, owner and semver range all match an ssp entry carrying that packinfo name.
		Map<String, Set<String>> sspBspMap = new HashMap<String, Set<String>>();
		for (Map.Entry<String, Set<String>> entry : vendorSspMap.entrySet()) {
			for (String ssp : entry.getValue()) {
				Set<String> bspSet = new HashSet<String>();
				List<PackageYmlIndexDto> sspDtoList = sspList.stream()
						.filter(m -> m.getPackageYmlIndex().getPackinfo().getName().equals(ssp))
						.collect(Collectors.toList());
				for (PackageYmlIndexDto sspDto : sspDtoList) {
					String owner1 = sspDto.getPackageYmlIndex().getOwner();
					for (PackageYmlIndexDto bsp : bspList) {
						for (Dependencie dependencie : bsp.getPackageYmlIndex().getDependencies()) {
							if (dependencie.getName().equals(sspDto.getPackageYmlIndex().getName())) {
								String owner2 = dependencie.getOwner();
								if (owner1.equals(owner2)) {
									Semver semver = new Semver(sspDto.getPackageYmlIndex().getVersion(),
											Semver.SemverType.NPM);
									if (semver.satisfies(dependencie.getVersion())) {
										bspSet.add(bsp.getPackageYmlIndex().getPackinfo().getName());
									}
								}
							}
						}
					}
				}
				sspBspMap.put(ssp, bspSet);
			}
		}
		map.put("sspBspMap", sspBspMap);

		// 匹配bsp, ssp
		Map<String, List<MatchSspBsp>> sspBspPackMap = new HashMap<String, List<MatchSspBsp>>();
		for (Map.Entry<String, Set<String>> entry : sspBspMap.entrySet()) {
			String ssp = entry.getKey();
			for (String bsp : entry.getValue()) {
				List<MatchSspBsp> list = matchPackage(ssp, bsp);
				if (CollectionUtils.isNotEmpty(list)) {
					sspBspPackMap.put(ssp + bsp, list);
				}
			}
		}
		map.put("sspBspPackMap", sspBspPackMap);

		// The whole map, including keys kept from the earlier read, is serialised to
		// RISCVYML_DATA_BATH. A write failure is only logged.
		try {
			ProjectUtils.writeObject(map, Const.RISCVYML_DATA_BATH);
		} catch (IOException e) {
			Logging.sys(e);
		}
	}

	private List<MatchSspBsp> matchPackage(String sspName, String bspName) {
		// Selects ssp and bsp entries from allList by packinfo name. For each bsp it gathers every
		// ssp satisfying any of its dependencies, so an ssp matching two dependencies appears
		// twice.
		List<MatchSspBsp> endList = new ArrayList<MatchSspBsp>();
		List<PackageYmlIndexDto> sspDto = allList.stream().filter(
				m1 -> "ssp".equals(m1.getPackageYmlIndex().getType()) && sspName.equals(m1.getPackageYmlIndex().getPackinfo().getName()))
				.collect(Collectors.toList());
		List<PackageYmlIndexDto> bspDto = allList.stream().filter(
				m1 -> "bsp".equals(m1.getPackageYmlIndex().getType()) && bspName.equals(m1.getPackageYmlIndex().getPackinfo().getName()))
				.collect(Collectors.toList());
		for (PackageYmlIndexDto bsp : bspDto) {
			List<PackageYmlIndexDto> list = new ArrayList<PackageYmlIndexDto>();
			for (Dependencie dependencie : bsp.getPackageYmlIndex().getDependencies()) {
				for (PackageYmlIndexDto ssp : sspDto) {
					if (isSatisfyDependencie(dependencie, ssp)) {
						list.add(ssp);
					}
				}
			}

			if (CollectionUtils.isEmpty(list)) {
				continue;
			}
			// 同一个包内的ssp优先，否则取版本最高的ssp
			MatchSspBsp matchSspBsp = new MatchSspBsp();
			matchSspBsp.setBsp(bsp);
			for (PackageYmlIndexDto ssp : list) {
				// An ssp in the same package as the bsp wins immediately. That means the ssp is
				// the bsp's main entry, or both share a main entry that is not null. Otherwise the
				// highest version is kept.
				if ((ssp.getMainPackageYmlIndex() != null || bsp.getMainPackageYmlIndex() != null)
						&& (ssp.equals(bsp.getMainPackageYmlIndex())
								|| (ssp.getMainPackageYmlIndex() != null
										&& ssp.getMainPackageYmlIndex().equals(bsp.getMainPackageYmlIndex())))) {
					matchSspBsp.setSsp(ssp);
					break;
				}
				if (matchSspBsp.getSsp() == null) {
					matchSspBsp.setSsp(ssp);
					continue;
				}

				Semver newSemver = new Semver(ssp.getPackageYmlIndex().getVersion(), Semver.SemverType.NPM);
				Semver oldSemver = new Semver(matchSspBsp.getSsp().getPackageYmlIndex().getVersion(), Semver.SemverType.NPM);
				if (newSemver.isGreaterThan(oldSemver)) {
					matchSspBsp.setSsp(ssp);
				}
			}
			endList.add(matchSspBsp);
		}
		
		Set<MatchSspBsp> endSet = new HashSet<MatchSspBsp>();
		for(MatchSspBsp matchSspBsp : endList){
			// Stripping the global and user roots gives a root-relative path. All matches whose
			// bsp and ssp paths end with those relative paths form one group, for example the same
			// pair installed under both roots.
			String bsp = matchSspBsp.getBsp().getPath().replace(Const.GlobalPath, "").replace(Const.UserPath, "");
			String ssp = matchSspBsp.getSsp().getPath().replace(Const.GlobalPath, "").replace(Const.UserPath, "");
			List<MatchSspBsp> dto = endList.stream()
					.filter(m1 -> m1.getBsp().getPath().endsWith(bsp) && m1.getSsp().getPath().endsWith(ssp))
					.collect(Collectors.toList());
			
			if(dto.size() == 1){
				endSet.add(matchSspBsp);
				continue;
			}
			MatchSspBsp mSspBsp = null;
			int j = 0;
			// Score +1 for each of bsp and ssp lying under UserPath; a path containing both roots
			// counts only when UserPath is at least as long as GlobalPath. While the best score is
			// 0 any later member replaces it. After that, only a strictly higher score replaces
			// it. Example: scores 0, 2, 1 pick the second.
			for(MatchSspBsp m : dto){
				int i = 0;
				if(m.getBsp().getPath().contains(Const.UserPath)){
					if(m.getBsp().getPath().contains(Const.GlobalPath)){
						if(Const.UserPath.length() >= Const.GlobalPath.length()){
							i += 1;
						}
					}else{
						i += 1;
					}
				}
				if(m.getSsp().getPath().contains(Const.UserPath)){
					if(m.getSsp().getPath().contains(Const.GlobalPath)){
						if(Const.UserPath.length() >= Const.GlobalPath.length()){
							i += 1;
						}
					}else{
						i += 1;
					}
				}
				if(j == 0 || j < i){
					mSspBsp = m;
					j = i;
				}
			}
			// Every member of a group reaches this step and adds the same winner, and the set
			// keeps one copy per MatchSspBsp equality.
			endSet.add(mSspBsp);
		}
		endList.clear();
		endList.addAll(endSet);
		return endList;
	}

	/**
	 * ssp,bsp匹配
	 */
	public List<MatchSspBsp> matchSspBsp(List<PackageYmlIndexDto> sspDto, List<PackageYmlIndexDto> bspDto) {
		List<MatchSspBsp> list = new ArrayList<MatchSspBsp>();
		// For each bsp, the first ssp satisfying one of its dependencies by name, owner and semver
		// range is recorded; later ones replace it only when their version is greater. A
		// same-package pair, where the bsp's main entry is the ssp or the ssp's main entry, is
		// taken at once and ends this bsp through the label.
		lab: for (PackageYmlIndexDto bsp : bspDto) {
			MatchSspBsp matchSspBsp = new MatchSspBsp();
			for (PackageYmlIndexDto ssp : sspDto) {
				for (Dependencie de : bsp.getPackageYmlIndex().getDependencies()) {
					String name = de.getName();
					String version = de.getVersion();
					if (!ssp.getPackageYmlIndex().getName().equals(name)) {
						continue;
					}

					if (ssp.getPackageYmlIndex().getOwner().equals(de.getOwner())) {
						Boolean boo = false;
						Semver semStrict = new Semver(ssp.getPackageYmlIndex().getVersion(), Semver.SemverType.NPM);
						if (semStrict.satisfies(version)) {
							boo = true;
						} else {
							continue;
						}

						if (boo) {// 已经确定bsp包与ssp包的版本满足依赖条件,判断ssp这个包是否符合要求(主包相等)
							if ((bsp.getMainPackageYmlIndex() != null)
									&& (bsp.getMainPackageYmlIndex().equals(ssp)
											|| bsp.getMainPackageYmlIndex().equals(ssp.getMainPackageYmlIndex()))) {
								matchSspBsp.setBsp(bsp);
								matchSspBsp.setSsp(ssp);
								List<PackageYmlIndexDto> lDtos = new ArrayList<PackageYmlIndexDto>();
								lDtos.add(matchSspBsp.getBsp());
								lDtos.add(matchSspBsp.getSsp());
								// The same-package pair is kept only if both entries' own
								// dependencies can be met, recursively, from the pair plus
								// allList. Either way the scan moves to the next bsp.
								if (isSatisfyDependencie(lDtos, allList)) {// 这两个包的本身的依赖必须已经存在
									list.add(matchSspBsp);
								}
								continue lab;
							} else {
								if (matchSspBsp.getBsp() == null) {
									matchSspBsp.setBsp(bsp);
									matchSspBsp.setSsp(ssp);
								} else {
									if (semStrict.isGreaterThan(new Semver(matchSspBsp.getSsp().getPackageYmlIndex().getVersion(), Semver.SemverType.NPM))) {
										matchSspBsp.setSsp(ssp);
									}
									continue;
								}
							}
						}
					}
				}
			}

			// The fallback pair found by version goes through the same recursive dependency check
			// before it is added.
			List<PackageYmlIndexDto> lDtos = new ArrayList<PackageYmlIndexDto>();
			lDtos.add(matchSspBsp.getBsp());
			lDtos.add(matchSspBsp.getSsp());
			if (isSatisfyDependencie(lDtos, allList)) {
				list.add(matchSspBsp);
			}
		}
		return list;
	}

	// 递归查找目录下指定文件名的文件
	public void findFilesByName(String filter, String path, List<String> list) {
		// Depth-first walk. A path that is missing or is not a directory adds nothing. Names are
		// compared exactly and are case-sensitive. Absolute paths are appended to the caller's
		// list.
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				findFilesByName(filter, file.getAbsolutePath(), list);
			} else if (file.isFile() && file.getName().equals(filter)) {
				list.add(file.getAbsolutePath());
			}
		}
	}

	/** 获得主Package */
	public PackageYmlIndexDto getPackageType(String path, List<PackageYmlIndexDto> list) {
		// Types are tried in the priority order tool, sdk, ssp, bsp, osp, mwp, csp, bdp, app. The
		// first type present decides the result: exactly one entry is returned, and more than one
		// gives null. Example: one sdk plus two bsp entries returns the sdk.
		List<PackageYmlIndexDto> list0 = list.stream().filter(m -> {
			return "tool".equals(m.getPackageYmlIndex().getType());
		}).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(list0)) {
			if (list0.size() == 1) {
				return list0.get(0);
			} else {
				Logging.info(path + ": There is more than one " + Const.resource.getString("Yml_Package_Name")
						+ " of tool type.");
				return null;
			}
		}

		List<PackageYmlIndexDto> list1 = list.stream().filter(m -> {
			return "sdk".equals(m.getPackageYmlIndex().getType());
		}).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(list1)) {
			if (list1.size() == 1) {
				return list1.get(0);
			} else {
				Logging.info(path + ": There is more than one " + Const.resource.getString("Yml_Package_Name")
						+ " of sdk type.");
				return null;
			}
		}

		List<PackageYmlIndexDto> list2 = list.stream().filter(m -> {
			return "ssp".equals(m.getPackageYmlIndex().getType());
		}).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(list2)) {
			if (list2.size() == 1) {
				return list2.get(0);
			} else {
				Logging.info(path + ": There is more than one " + Const.resource.getString("Yml_Package_Name")
						+ " of ssp type.");
				return null;
			}
		}
		
		List<PackageYmlIndexDto> list3 = list.stream().filter(m -> {
			return "bsp".equals(m.getPackageYmlIndex().getType());
		}).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(list3)) {
			if (list3.size() == 1) {
				return list3.get(0);
			} else {
				Logging.info(path + ": There is more than one " + Const.resource.getString("Yml_Package_Name")
						+ " of bsp type.");
				return null;
			}
		}
		
		List<PackageYmlIndexDto> list4 = list.stream().filter(m -> {
			return "osp".equals(m.getPackageYmlIndex().getType());
		}).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(list4)) {
			if (list4.size() == 1) {
				return list4.get(0);
			} else {
				Logging.info(path + ": There is more than one " + Const.resource.getString("Yml_Package_Name")
						+ " of osp type.");
				return null;
			}
		}
		
		List<PackageYmlIndexDto> list5 = list.stream().filter(m -> {
			return "mwp".equals(m.getPackageYmlIndex().getType());
		}).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(list5)) {
			if (list5.size() == 1) {
				return list5.get(0);
			} else {
				Logging.info(path + ": There is more than one " + Const.resource.getString("Yml_Package_Name")
						+ " of mwp type.");
				return null;
			}
		}
		
		List<PackageYmlIndexDto> list6 = list.stream().filter(m -> {
			return "csp".equals(m.getPackageYmlIndex().getType());
		}).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(list6)) {
			if (list6.size() == 1) {
				return list6.get(0);
			} else {
				Logging.info(path + ": There is more than one " + Const.resource.getString("Yml_Package_Name")
						+ " of csp type.");
				return null;
			}
		}
		
		List<PackageYmlIndexDto> list8 = list.stream().filter(m -> {
			return "bdp".equals(m.getPackageYmlIndex().getType());
		}).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(list8)) {
			if (list8.size() == 1) {
				return list8.get(0);
			} else {
				Logging.info(path + ": There is more than one " + Const.resource.getString("Yml_Package_Name")
				+ " of bdp type.");
				return null;
			}
		}
		
		List<PackageYmlIndexDto> list7 = list.stream().filter(m -> {
			return "app".equals(m.getPackageYmlIndex().getType());
		}).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(list7)) {
			if (list7.size() == 1) {
				return list7.get(0);
			} else {
				Logging.info(path + ": There is more than one " + Const.resource.getString("Yml_Package_Name")
						+ " of app type.");
				return null;
			}
		}
		// No entry has one of the recognised types, so there is no main entry.
		return null;
	}
	
	public PackageYmlIndex setToolchainNameByOldNpk(PackageYmlIndex npk) {
		// Build configs that have one fixed cross prefix, after trimming, and a blank toolchain
		// name get a fixed toolchain name. The object is changed in place and returned, also when
		// it has no build configs.
		List<BuildTools> buildconfig = npk.getBuildconfig();
		if (CollectionUtils.isNotEmpty(buildconfig)) {
			for (BuildTools buildTools : buildconfig) {
				if(StringUtils.isNotBlank(buildTools.getCross_prefix())){
					if(StringUtils.isBlank(buildTools.getToolchain_name()) && buildTools.getCross_prefix().trim().equals("riscv-nuclei-elf-")){
						buildTools.setToolchain_name("RISC-V Nuclei GCC");
					}
				}
			}
			return npk;
		}
		return npk;
	}
}
