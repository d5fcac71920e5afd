/*
 * Reacts to post-build workspace deltas by collecting changed hex, bin and ELF-type image files
 * and running FlashChecksumProcessor on each, echoing its messages and report to the project's
 * build console. resourceChanged gathers every candidate first and only then processes them, so
 * the delta walk is complete before any file is rewritten. processFile and findFlashImages are
 * static and take their inputs directly, so they work without a listener instance. The static
 * fWriting set is shared by every path and pairs each write with the one change delta that write
 * causes.
 */
package org.talvevan.ide.flashchecksum;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Workspace listener that drives the flash-checksum post-build step.
 *
 * <p>Each pass works in two phases:
 * <ol>
 *   <li><b>Find files</b> — walk the changed resources of the build and collect the hex/bin/elf
 *       image files that changed. A file is a <em>candidate</em> when its delta is ADDED, or
 *       CHANGED with {@code IResourceDelta.CONTENT} set.</li>
 *   <li><b>Process</b> — for each candidate run {@link FlashChecksumProcessor} and echo its
 *       messages and report to the build console as {@code [Flash Checksum] ...}. The delta caused
 *       by our own write is skipped via the {@link #fWriting} re-entrancy guard.</li>
 * </ol>
 */
public class FlashChecksumPostBuildListener implements IResourceChangeListener {

	/**
	 * Extensions are compared case-insensitively, so FW.HEX matches as well.
	 */
	private static final String EXT_HEX = "hex";   //$NON-NLS-1$
	private static final String EXT_BIN = "bin";   //$NON-NLS-1$
	private static final String EXT_ELF = "elf";   //$NON-NLS-1$
	private static final String EXT_AXF = "axf";   //$NON-NLS-1$

	/**
	 * File system locations currently being rewritten by this listener. A location is marked just
	 * before the processor writes it, so the resource delta caused by that write is skipped once.
	 */
	private static final Set<IPath> fWriting = Collections.newSetFromMap(new ConcurrentHashMap<IPath, Boolean>());

	public FlashChecksumPostBuildListener() {
	}

	@Override
	public void resourceChanged(final IResourceChangeEvent event) {
		// Other event types are ignored, so only changes reported at the end of a build start
		// processing.
		if (event.getType() != IResourceChangeEvent.POST_BUILD) {
			return;
		}
		final IResourceDelta delta = event.getDelta();
		if (delta == null) {
			return;
		}

		// Phase 1 — find the changed image files.
		final Set<IFile> candidates = new LinkedHashSet<IFile>();
		try {
			delta.accept(new IResourceDeltaVisitor() {
				@Override
				public boolean visit(final IResourceDelta d) {
					final IResource res = d.getResource();
					// Returning true for projects and folders lets the walk descend to the files
					// below them.
					if (res.getType() != IResource.FILE) {
						return true;
					}
					final int kind = d.getKind();
					// A CHANGED delta counts only with the CONTENT flag, so marker or property
					// changes do not trigger a rewrite.
					final boolean contentChanged = (kind == IResourceDelta.ADDED)
							|| ((kind == IResourceDelta.CHANGED)
									&& ((d.getFlags() & IResourceDelta.CONTENT) != 0));
					if (contentChanged && isImage(res)) {
						candidates.add((IFile) res);
					}
					// Files have no children, so there is nothing further to visit.
					return false;
				}
			});
		} catch (CoreException e) {
			// A failed walk ends the pass before any file is touched.
			logError("Flash Checksum: failed to walk the build delta", e); //$NON-NLS-1$
			return;
		}

		// Phase 2 — process each image file.
		for (final IFile file : candidates) {
			try {
				// Settings are read fresh from the file's project each time; one file's failure is
				// reported to its project console and the log without stopping the remaining
				// candidates.
				processFile(file, new ChecksumSettings(file.getProject()), false);
			} catch (Exception e) {
				// Falls back to the exception's class name when it carries no message.
				final String msg = (e.getMessage() != null) ? e.getMessage() : e.getClass().getSimpleName();
				printToConsole(file.getProject(),
						"[Flash Checksum] ERROR " + file.getFullPath() + ": " + msg); //$NON-NLS-1$ //$NON-NLS-2$
				logError("Flash Checksum: failed to process " + file.getFullPath(), e); //$NON-NLS-1$
			}
		}
	}

	/** Walks the whole project and collects every {@code .hex}/{@code .bin}/elf image file. */
	public static List<IFile> findFlashImages(final IProject project) {
		final List<IFile> result = new ArrayList<IFile>();
		if ((project == null) || !project.exists()) {
			return result;
		}
		try {
			// Unlike the delta walk, every image file is included whether or not it changed.
			project.accept(new IResourceVisitor() {
				@Override
				public boolean visit(final IResource res) {
					if (res.getType() == IResource.FILE && isImage(res)) {
						result.add((IFile) res);
					}
					return true;
				}
			});
		} catch (CoreException e) {
			// Best effort: the images found so far are returned.
		}
		return result;
	}

	/** True when the resource is one of the image types the checksum applies to. */
	private static boolean isImage(final IResource res) {
		// A file without an extension is never an image.
		final String ext = res.getFileExtension();
		return (ext != null) && (ext.equalsIgnoreCase(EXT_HEX) || ext.equalsIgnoreCase(EXT_BIN) || isElf(ext));
	}

	/**
	 * Runs the checksum processor on one image file and echoes its messages and report to the
	 * build console. Returns the report, or {@code null} when checksumming is disabled (and this
	 * is not a dry run) or when the call is the re-delta of our own write.
	 *
	 * <p>Re-entrancy: writing the image re-fires the workspace delta. Before a write the file's
	 * location is marked in {@link #fWriting}; the early return below consumes that mark and skips
	 * exactly that re-delta. If nothing was written, the mark is removed again.
	 *
	 * @param dryRun when true, report only without writing
	 */
	static String processFile(final IFile file, final ChecksumSettings settings, final boolean dryRun)
			throws IOException, CoreException {
		// A real run needs both checksumming and fill enabled; a dry run goes ahead regardless so
		// it can still report.
		if (!(settings.isEnabled() && settings.isFillEnabled()) && !dryRun) {
			return null;
		}
		final IProject project = file.getProject();
		final IPath location = file.getLocation();
		if (location == null) {
			throw new IOException("cannot resolve the file system location"); //$NON-NLS-1$
		}
		final Path path = location.toFile().toPath();
		if (!Files.exists(path)) {
			throw new IOException("file does not exist on disk"); //$NON-NLS-1$
		}
		// Skip only the re-delta of a file we ourselves just wrote. Consume (remove) the key so
		// later runs process normally.
		if (fWriting.remove(location)) {
			// The mark comes from an earlier write to this location; because this check comes
			// before the dry-run branch, a dry run consumes it too.
			return null;
		}

		FlashChecksumProcessor.Result result = null;
		try {
			if (!dryRun) {
				// Marked before process runs, so the delta from the write is recognised when it
				// arrives.
				fWriting.add(location); // guard the change-delta caused by our own write
			}
			result = FlashChecksumProcessor.process(path, settings, dryRun);
		} finally {
			// Runs even if process throws, so a failed or skipped run never leaves a stale mark
			// that would hide the next real change.
			if (!dryRun && ((result == null) || result.isSkipped())) {
				fWriting.remove(location); // nothing was written, so no self-delta to suppress
			}
		}

		// Echo every message to the build console.
		for (final FlashChecksumProcessor.Message msg : result.getMessages()) {
			// Every message goes to the console; a verification failure is also written to the
			// error log.
			printToConsole(project, formatMessage(msg, file));
			if (msg.getSeverity() == FlashChecksumProcessor.Severity.VERIFY_FAILED) {
				logError("Flash Checksum: verification failed for " + file.getFullPath(), null); //$NON-NLS-1$
			}
		}
		if (!dryRun && !result.isSkipped()) {
			// Refreshing makes the workspace pick up the rewritten bytes; the change delta this
			// produces is the one the fWriting mark absorbs.
			file.refreshLocal(IResource.DEPTH_ZERO, null);
		}
		final String report = result.getReport();
		// A null report prints nothing and is returned as is.
		if (report != null) {
			printToConsole(project, "[Flash Checksum] " + report); //$NON-NLS-1$
		}
		return report;
	}

	/** Renders one message for the Eclipse console. */
	private static String formatMessage(final FlashChecksumProcessor.Message msg, final IFile file) {
		final FlashChecksumProcessor.Severity sev = msg.getSeverity();
		final String head = "[Flash Checksum] " + sev; //$NON-NLS-1$
		// A passed verification prints just the severity and path; every other severity appends
		// the message text.
		if (sev == FlashChecksumProcessor.Severity.VERIFY_OK) {
			return head + " " + file.getFullPath(); //$NON-NLS-1$
		}
		return head + " " + file.getFullPath() + ": " + msg.getText(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes one line to the project's CDT build console (via CUIPlugin). Any failure is logged
	 * with a stack trace rather than swallowed.
	 */
	private static void printToConsole(final IProject project, final String message) {
		try {
			// Any failure here is caught and logged, so console output never interrupts
			// processing.
			final IConsole console = CUIPlugin.getDefault().getConsoleManager().getConsole(project);
			final ConsoleOutputStream stream = console.getInfoStream();
			stream.write(message + "\n"); //$NON-NLS-1$
		} catch (Exception e) {
			logError("Flash Checksum: failed to write to the build console", e); //$NON-NLS-1$
		}
	}

	/** Logs through this plugin's Eclipse log with the throwable, so nothing is swallowed. */
	private static void logError(final String message, final Throwable t) {
		// t may be null, as the verification-failure call passes.
		Logging.logError(message, t, "org.talvevan.ide"); //$NON-NLS-1$
	}

	/** True for the ELF image extensions. */
	private static boolean isElf(final String ext) {
		// axf is handled as an ELF image alongside elf.
		return (ext != null) && (ext.equalsIgnoreCase(EXT_ELF) || ext.equalsIgnoreCase(EXT_AXF));
	}

}
