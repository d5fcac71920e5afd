/*
 * Hands CDT a launcher set up with the charset child processes write and the workspace charset.
 * The source charset is resolved only on Windows; elsewhere it is null, so every launcher falls
 * back to the plain inherited output copying. Language setting entries are neither recorded nor
 * changed.
 */
package org.talvevan.ide.build;

import java.nio.charset.Charset;
import java.util.List;

import org.eclipse.cdt.core.ICommandLauncher;
import org.eclipse.cdt.core.ICommandLauncherFactory;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.embedcdt.core.ConsoleEncodingUtils;

/**
 * Supplies {@link EncodingAwareCommandLauncher} instances.
 */
public class EncodingAwareCommandLauncherFactory implements ICommandLauncherFactory {

	@Override
	public ICommandLauncher getCommandLauncher(IProject project) {
		return new EncodingAwareCommandLauncher(getSourceCharset(), getTargetCharset());
	}

	@Override
	public ICommandLauncher getCommandLauncher(ICConfigurationDescription cfgd) {
		return new EncodingAwareCommandLauncher(getSourceCharset(), getTargetCharset());
	}

	@Override
	public void registerLanguageSettingEntries(IProject project, List<? extends ICLanguageSettingEntry> entries) {
	}

	@Override
	public List<ICLanguageSettingEntry> verifyLanguageSettingEntries(IProject project,
			List<ICLanguageSettingEntry> entries) {
		return entries;
	}

	private static Charset getSourceCharset() {
		// Platform.getOS() returns "win32" on Windows.
		if (!"win32".equals(Platform.getOS())) {
			return null;
		}
		String name = ConsoleEncodingUtils.getProcessOutputEncoding();
		// Charset.forName throws for an unknown or unsupported name, so a bad encoding setting
		// makes launcher creation fail.
		return name == null ? null : Charset.forName(name);
	}

	private static Charset getTargetCharset() {
		String name = ResourcesPlugin.getEncoding();
		return name == null ? null : Charset.forName(name);
	}
}
