package org.talvevan.ide.tests.packages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.talvevan.ide.handlers.PackageHandler;
import org.talvevan.ide.pack.source.repository.CloudPackageData;
import org.talvevan.ide.pack.source.repository.Dependencie;
import org.talvevan.ide.pack.source.repository.LocalPackageData;
import org.talvevan.ide.pack.source.repository.PackageYmlFile;
import org.talvevan.ide.pack.source.repository.PackageYmlIndex;
import org.talvevan.ide.pack.source.repository.PackageYmlIndexDto;
import org.talvevan.ide.stubs.server.StaticFileServer;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.PackageUtils;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.util.StudioUtils;

import com.sun.net.httpserver.HttpServer;

/** The dependency and version rules of PackageHandler by which the package manager installs. */
public class PackageHandlerTest {

	private final PackageHandler<?> handler = new PackageHandler<>();

	private static Dependencie dependency(String name, String owner, String version) {
		Dependencie dependency = new Dependencie();
		dependency.setName(name);
		dependency.setOwner(owner);
		dependency.setVersion(version);
		return dependency;
	}

	private static PackageYmlIndexDto yml(String name, String version, Dependencie... dependencies) {
		PackageYmlIndex yml = new PackageYmlIndex();
		yml.setName(name);
		yml.setOwner("talvevan");
		yml.setVersion(version);
		yml.setDependencies(List.of(dependencies));
		PackageYmlIndexDto dto = new PackageYmlIndexDto();
		dto.setPackageYmlIndex(yml);
		dto.setPath("/npk/" + name + "/" + version + "/");
		return dto;
	}

	private static CloudPackageData cloud(PackageYmlIndexDto dto) {
		CloudPackageData data = new LocalPackageData(dto);
		data.setMd5(dto.getPath());
		data.setYmlList(List.of(dto.getPackageYmlIndex()));
		return data;
	}

	private static LocalPackageData local(PackageYmlIndexDto dto) {
		LocalPackageData data = new LocalPackageData(dto);
		PackageYmlFile file = new PackageYmlFile();
		file.setMainPackageYmlIndex(dto);
		file.setPackageYmlList(List.of(dto));
		data.setPackageYmlFile(file);
		return data;
	}

	private static Set<String> names(Set<? extends CloudPackageData> packages) {
		return packages.stream().map(p -> p.getName() + " " + p.getVersion()).collect(Collectors.toSet());
	}

	@Test
	void aDependencyIsMetByNameOwnerAndAnNpmVersionRange() {
		PackageYmlIndexDto sdk = yml("sdk", "1.4.2");
		assertTrue(handler.isSatisfyDependencie(dependency("sdk", "talvevan", "^1.0.0"), sdk));
		assertFalse(handler.isSatisfyDependencie(dependency("sdk", "talvevan", "^2.0.0"), sdk), "caret keeps the major");
		assertFalse(handler.isSatisfyDependencie(dependency("sdk", "talvevan", "~1.3.0"), sdk), "tilde keeps the minor");
		assertTrue(handler.isSatisfyDependencie(dependency("sdk", "talvevan", "*"), sdk));
		assertTrue(handler.isSatisfyDependencie(dependency("sdk", "talvevan", ">=1.4.0 <1.5.0"), sdk));
		assertFalse(handler.isSatisfyDependencie(dependency("sdk", "other", "*"), sdk), "another owner's package");
		assertFalse(handler.isSatisfyDependencie(dependency("sdk2", "talvevan", "*"), sdk));

		// every dependency of the packages is met by one of them or of the others
		PackageYmlIndexDto bsp = yml("bsp", "1.0.0", dependency("ssp", "talvevan", "^1.0.0"));
		assertTrue(handler.isSatisfyDependencie(List.of(bsp), List.of(yml("ssp", "1.2.0"))));
		assertFalse(handler.isSatisfyDependencie(List.of(bsp), List.of(yml("ssp", "2.0.0"), sdk)));
	}

	@Test
	void theDependenciesOfADependencyMustBeMetToo() {
		PackageYmlIndexDto bsp = yml("bsp", "1.0.0", dependency("ssp", "talvevan", "^1.0.0"));
		PackageYmlIndexDto ssp = yml("ssp", "1.1.0", dependency("sdk", "talvevan", "^1.0.0"));
		assertFalse(handler.isSatisfyDependencie(List.of(bsp), List.of(ssp)), "the ssp's sdk is missing");
		assertTrue(handler.isSatisfyDependencie(List.of(bsp), List.of(ssp, yml("sdk", "1.2.0"))));
	}

	@Test
	void missingDependenciesComeFromTheInstalledPackagesElseTheHighestFittingCloudVersion() throws Exception {
		Dependencie lib = dependency("lib", "talvevan", "^3.0.0");
		PackageYmlIndexDto bsp = yml("bsp", "1.0.0", dependency("ssp", "talvevan", "^1.0.0"), lib);
		List<CloudPackageData> cloud = new ArrayList<>();
		for (PackageYmlIndexDto dto : List.of(bsp, yml("ssp", "1.0.0"), yml("ssp", "1.1.0", dependency("sdk", "talvevan", "^1.0.0")),
				yml("ssp", "2.0.0"), yml("sdk", "1.0.0"), yml("sdk", "1.2.0"), yml("sdk", "2.0.0"))) {
			cloud.add(cloud(dto));
		}

		// nothing installed: the dependencies, and theirs, are downloaded; lib is nowhere
		Set<CloudPackageData> download = new HashSet<>(List.of(cloud.get(0)));
		Set<LocalPackageData> installed = new HashSet<>();
		Set<Dependencie> missing = new HashSet<>();
		handler.getDependencieDownload3(cloud, new ArrayList<>(), download, installed, missing);
		assertEquals(Set.of("bsp 1.0.0", "ssp 1.1.0", "sdk 1.2.0"), names(download));
		assertEquals(Set.of(lib), missing);

		// an installed sdk that fits is used rather than a download of a higher one
		LocalPackageData sdk = local(yml("sdk", "1.1.0"));
		download = new HashSet<>(List.of(cloud.get(0)));
		missing.clear();
		handler.getDependencieDownload3(cloud, List.of(sdk), download, installed, missing);
		assertEquals(Set.of("bsp 1.0.0", "ssp 1.1.0"), names(download));
		assertEquals(Set.of("sdk 1.1.0"), names(installed));
	}

	@Test
	void aPackageYmlOfTheTemplateFolderIsSkippedNotCountedBroken() throws Exception {
		Path dir = Files.createTempDirectory("npk");
		Files.writeString(dir.resolve("npk.yml"), "name: sdk\nowner: talvevan\nversion: 1.0.0\n");
		Path template = Files.createDirectories(dir.resolve(Const.BASE_INSTALL_TPP_BATH + "tpl"));
		Files.writeString(template.resolve("npk.yml"), "name: tpl\n");
		PackageYmlFile file = handler.getPackageYmlIndexs(dir.toString());
		assertEquals(List.of("sdk"), file.getPackageYmlList().stream().map(dto -> dto.getPackageYmlIndex().getName()).toList());
		assertEquals(0, file.getBrokenFileNum());
	}

	@Test
	void theCloudIndexKeepsOneOfADependencyListedTwiceWithAnyVersion() throws Exception {
		File index = new File(Const.JSON_DATA_PATH);
		byte[] kept = index.exists() ? Files.readAllBytes(index.toPath()) : null;
		File served = Files.createTempDirectory("served").toFile();
		new File(served, "packages").mkdirs();
		HttpServer server = StaticFileServer.start(served, 0);
		String before = System.getProperty("talvevan.server");
		try {
			Dependencie ssp = dependency("ssp", "talvevan", "*");
			CloudPackageData bsp = cloud(yml("bsp", "1.0.0"));
			bsp.setDependencies(List.of(ssp, ssp, dependency("sdk", "talvevan", "*"), dependency("sdk", "talvevan", "^1.0.0")));
			ProjectUtils.writeFileByJson(List.of(bsp), new File(served, "packages/index.json").getPath());
			System.setProperty("talvevan.server", "http://127.0.0.1:" + server.getAddress().getPort());
			StudioUtils.updateCouldPackageFile();
			List<Dependencie> dependencies = PackageUtils.readFile(Const.JSON_DATA_PATH, CloudPackageData.class).get(0).getDependencies();
			assertEquals(List.of("sdk ^1.0.0", "ssp *"), dependencies.stream().map(d -> d.getName() + " " + d.getVersion()).sorted().toList());
		} finally {
			server.stop(0);
			if (before == null) {
				System.clearProperty("talvevan.server");
			} else {
				System.setProperty("talvevan.server", before);
			}
			if (kept == null) {
				index.delete();
			} else {
				Files.write(index.toPath(), kept);
			}
		}
	}
}
