/*
 * Static entry points for creating and listing projects without a UI, all handed to
 * CreateProjectApplication.
 */
package org.talvevan.ide.cli;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public final class ProjectCreator {

	private ProjectCreator() {
	}

	public static IProject create(String projectName, String board, String example, String toolchain,
			Map<String, String> config) throws Exception {
		// Leaves sdk, version and core null for callers that pick only board, example and
		// toolchain.
		return create(projectName, board, example, toolchain, null, null, null, config);
	}

	public static IProject create(String projectName, String board, String example, String toolchain,
			String sdk, String version, String core, Map<String, String> config) throws Exception {
		CreateProjectApplication app = new CreateProjectApplication();
		app.createHeadless(projectName, board, example, toolchain, sdk, version, core, config);
		// The returned project is looked up by name in the workspace root after createHeadless
		// returns.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}

	public static void listAvailable() throws Exception {
		new CreateProjectApplication().listHeadless();
	}
}
