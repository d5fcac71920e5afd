/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.MbsXml;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Project types come from projectTypes.xml beside the model classes; a project's build info lives
 * in its .cproject file (written by saveBuildInfo, read back by getBuildInfo).
 */
public class ManagedBuildManager {
	private static final String FILE = ".cproject";
	private static final Map<IProject, ManagedBuildInfo> infos = new java.util.HashMap<>();

	public static synchronized IManagedBuildInfo getBuildInfo(IProject project) {
		ManagedBuildInfo info = infos.get(project);
		if (info == null && project.getFile(FILE).exists()) {
			try (InputStream in = project.getFile(FILE).getContents(true)) {
				info = MbsXml.readBuildInfo(project, in);
				infos.put(project, info);
			} catch (Exception e) {
				return null;
			}
		}
		return info;
	}

	public static synchronized ManagedBuildInfo createBuildInfo(IProject project) {
		ManagedBuildInfo info = new ManagedBuildInfo(project);
		infos.put(project, info);
		return info;
	}

	/** The project also gets the managed build nature, and through it the managed makefile builder. */
	public static IManagedProject createManagedProject(IProject project, IProjectType type) throws CoreException {
		ManagedCProjectNature.addManagedNature(project, null);
		return MbsXml.newManagedProject((ManagedBuildInfo) getOrCreate(project), (ProjectType) type);
	}

	private static IManagedBuildInfo getOrCreate(IProject project) {
		IManagedBuildInfo info = getBuildInfo(project);
		return info != null ? info : createBuildInfo(project);
	}

	public static IProjectType getExtensionProjectType(String id) {
		return MbsXml.projectTypes().get(id);
	}

	public static int getRandomNumber() {
		return new java.util.Random().nextInt(Integer.MAX_VALUE);
	}

	public static String calculateChildId(String superId, String suffix) {
		return superId + "." + (suffix != null ? suffix : String.valueOf(getRandomNumber()));
	}

	public static void setDefaultConfiguration(IProject project, IConfiguration configuration) {
		((ManagedBuildInfo) getOrCreate(project)).setDefaultConfiguration(configuration);
	}

	public static void setSelectedConfiguration(IProject project, IConfiguration configuration) {
		((ManagedBuildInfo) getOrCreate(project)).setSelectedConfiguration(configuration);
	}

	/** The stand-in's .cproject form has no version to record. */
	public static void setNewProjectVersion(IProject project) {
	}

	public static synchronized boolean saveBuildInfo(IProject project, boolean force) {
		ManagedBuildInfo info = infos.get(project);
		if (info == null) {
			return false;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			MbsXml.writeBuildInfo(info, out);
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			if (project.getFile(FILE).exists()) {
				project.getFile(FILE).setContents(in, true, false, null);
			} else {
				project.getFile(FILE).create(in, true, null);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The generator that writes a configuration's makefile. */
	public static IManagedBuilderMakefileGenerator getBuildfileGenerator(IConfiguration configuration) {
		// The configuration is ignored and the generator is always a GNU makefile one, while CDT
		// asks the configuration's builder, which can name another generator.
		return new GnuMakefileGenerator();
	}
}
