/*
 * Test helper: installs the test package set (data/packages of this bundle, one folder per package)
 * under the user's package path as the package manager does: each package is copied to
 * NPKs/<owner>/<type folder>/<name>/<version>/, recorded in local_packages.json with its parsed
 * npk.yml files, and the package index the wizards read is rebuilt. It also publishes the set as
 * the package server serves it (publish). The application org.talvevan.ide.tests.installpackages
 * runs either for a manual try.
 */
package org.talvevan.ide.tests;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.talvevan.ide.handlers.PackageHandler;
import org.talvevan.ide.pack.source.repository.CloudPackageData;
import org.talvevan.ide.pack.source.repository.LocalPackageData;
import org.talvevan.ide.pack.source.repository.PackageYmlIndexDto;
import org.talvevan.ide.pack.source.repository.PackageYmlFile;
import org.talvevan.ide.pack.source.repository.ReturnMessage;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.PackageUtils;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.util.StudioUtils;

public class TestPackages implements IApplication {

	private static final String ROOT = "data/packages/";
	private static final Map<String, String> TYPE_FOLDERS = Map.of("sdk", Const.BASE_INSTALL_SDK_BATH, "ssp",
			Const.BASE_INSTALL_SSP_BATH, "bsp", Const.BASE_INSTALL_BSP_BATH, "app", Const.BASE_INSTALL_APP_BATH, "tool",
			Const.BASE_INSTALL_TOOL_BATH);

	/**
	 * Installs the packages of the set named (all when none is) that are not installed yet; returns
	 * the install folders.
	 */
	public static List<File> install(String... names) throws Exception {
		PackageUtils.initPackage();
		Bundle bundle = FrameworkUtil.getBundle(TestPackages.class);
		List<LocalPackageData> installed = PackageUtils.readFile(Const.LOCAL_JSON_DATA_PATH, LocalPackageData.class);
		installed = installed == null ? new ArrayList<>() : installed;
		List<File> folders = new ArrayList<>();
		PackageHandler<?> handler = new PackageHandler<>();
		for (String name : Collections.list(bundle.getEntryPaths(ROOT))) {
			String pack = name.substring(ROOT.length(), name.length() - 1);
			if (names.length > 0 && !List.of(names).contains(pack)) {
				continue;
			}
			// unpacked into the temporary folder first, then moved to the folder its npk.yml names
			File staged = new File(Const.UserPath + Const.RISCV_YML_TEMPORARY_BATH, pack);
			copy(bundle, name, staged);
			ReturnMessage messages = new ReturnMessage();
			PackageYmlFile ymlFile = handler.getPackageYmlIndexDtosOfOne(staged.getPath(), messages);
			if (ymlFile == null) {
				throw new IllegalStateException(pack + ": " + messages.getError());
			}
			var main = ymlFile.getMainPackageYmlIndex().getPackageYmlIndex();
			File folder = new File(Const.UserPath + Const.BASE_INSTALL_BATH + main.getOwner() + File.separator
					+ TYPE_FOLDERS.get(main.getType()) + main.getName() + File.separator + main.getVersion());
			folders.add(folder);
			if (installed.stream().anyMatch(p -> folder.getPath().equals(p.getUrl()))) {
				continue;
			}
			folder.getParentFile().mkdirs();
			Files.move(staged.toPath(), folder.toPath(), StandardCopyOption.REPLACE_EXISTING);
			ymlFile = handler.getPackageYmlIndexDtosOfOne(folder.getPath(), messages);
			LocalPackageData data = new LocalPackageData(ymlFile.getMainPackageYmlIndex());
			data.setUrl(folder.getPath());
			data.setSize(ProjectUtils.getDirSize(folder.getPath()));
			data.setPackageYmlFile(ymlFile);
			installed.add(data);
		}
		ProjectUtils.writeFileByJson(installed, Const.LOCAL_JSON_DATA_PATH);
		handler.initData();
		return folders;
	}

	/**
	 * Publishes the set as the package server serves it: each package zipped, in one top folder as
	 * package archives hold it, into DIR/packages/NAME-VERSION.zip and listed in DIR/packages/index.json
	 * with its MD5, its download URL (under SERVER), its dependencies and its npk.yml entries.
	 */
	public static List<CloudPackageData> publish(File dir, String server) throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(TestPackages.class);
		File packages = new File(dir, "packages");
		File staging = Files.createTempDirectory("packages").toFile();
		packages.mkdirs();
		List<CloudPackageData> index = new ArrayList<>();
		for (String name : Collections.list(bundle.getEntryPaths(ROOT))) {
			String pack = name.substring(ROOT.length(), name.length() - 1);
			File staged = new File(staging, pack);
			copy(bundle, name, staged);
			PackageYmlFile ymlFile = new PackageHandler<>().getPackageYmlIndexDtosOfOne(staged.getPath(), new ReturnMessage());
			var main = ymlFile.getMainPackageYmlIndex().getPackageYmlIndex();
			File zip = new File(packages, main.getName() + "-" + main.getVersion() + ".zip");
			try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()));
					Stream<Path> files = Files.walk(staged.toPath())) {
				for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					out.putNextEntry(new ZipEntry(pack + "/" + staged.toPath().relativize(file).toString().replace('\\', '/')));
					Files.copy(file, (OutputStream) out);
				}
			}
			// the fields an index entry shares with the package's main npk.yml
			CloudPackageData entry = new LocalPackageData(ymlFile.getMainPackageYmlIndex());
			entry.setSize(ProjectUtils.getSize(zip.length()));
			entry.setMd5(ProjectUtils.getMD5(zip.getPath()));
			entry.setUrl(server + "/packages/" + zip.getName());
			entry.setIde_version(List.of(StudioUtils.getStudioVersion().toString()));
			entry.setYmlList(ymlFile.getPackageYmlList().stream().map(PackageYmlIndexDto::getPackageYmlIndex).toList());
			index.add(entry);
		}
		ProjectUtils.writeFileByJson(index, new File(packages, "index.json").getPath());
		FileUtils.deleteDirectory(staging);
		return index;
	}

	private static void copy(Bundle bundle, String path, File target) throws Exception {
		target.mkdirs();
		for (String entry : Collections.list(bundle.getEntryPaths(path))) {
			File file = new File(target, entry.substring(path.length()));
			if (entry.endsWith("/")) {
				copy(bundle, entry, file);
			} else {
				URL url = bundle.getEntry(entry);
				try (InputStream in = url.openStream()) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		if (args.length == 3 && args[0].equals("--publish")) {
			for (CloudPackageData data : publish(new File(args[1]), args[2])) {
				System.out.println("published " + data.getUrl() + " md5 " + data.getMd5());
			}
			return EXIT_OK;
		}
		for (File folder : install(args)) {
			System.out.println("installed " + folder);
		}
		return EXIT_OK;
	}

	@Override
	public void stop() {
	}
}
