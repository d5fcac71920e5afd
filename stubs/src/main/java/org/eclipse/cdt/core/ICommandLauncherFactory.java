/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core;

import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.core.resources.IProject;

public interface ICommandLauncherFactory {
	ICommandLauncher getCommandLauncher(IProject project);

	ICommandLauncher getCommandLauncher(ICConfigurationDescription cfgd);

	void registerLanguageSettingEntries(IProject project, List<? extends ICLanguageSettingEntry> entries);

	List<ICLanguageSettingEntry> verifyLanguageSettingEntries(IProject project, List<ICLanguageSettingEntry> entries);
}
