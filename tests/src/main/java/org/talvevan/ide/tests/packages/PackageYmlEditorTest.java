/*
 * Opens an npk.yml file in the package editor through the workbench, changes a field found by
 * walking the Design page's widget tree, saves, and reads the file from disk to check what was
 * written. All tests share the project "npkEditor": npk creates it once and overwrites npk.yml on
 * every call, so the tests do not depend on their order. cleanUp closes every editor without
 * saving and deletes the project after the last test. The helpers field and errorShown search the
 * control tree depth-first, so they find widgets however deeply the pages nest them.
 */
package org.talvevan.ide.tests.packages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.editor.PackageYmlEditor;
import org.talvevan.ide.util.Const;

/** The npk.yml editor saves a field changed on its Design page; the Source page shows the saved YAML. */
public class PackageYmlEditorTest {

	/**
	 * Taken once when the class loads, so the class can only run inside a started workbench that
	 * has an active window.
	 */
	private static final IWorkbenchPage PAGE = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	@AfterAll
	static void cleanUp() throws Exception {
		// Passing false discards unsaved changes, so an editor left dirty by a failed test cannot
		// stop teardown with a save prompt.
		PAGE.closeAllEditors(false);
		// The first true also deletes the project's files on disk, and the second forces the
		// delete even if the workspace is out of sync.
		ResourcesPlugin.getWorkspace().getRoot().getProject("npkEditor").delete(true, true, null);
	}

	private static IFile npk(String content) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("npkEditor");
		// A project that IProject.create makes is closed, so open runs on every call, whether or
		// not the project is new.
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile("npk.yml");
		// setContents is used when the file already exists because create fails on an existing
		// file. History is not kept.
		if (file.exists()) {
			// getBytes uses the platform default charset; every content given here is ASCII.
			file.setContents(new ByteArrayInputStream(content.getBytes()), true, false, null);
		} else {
			file.create(new ByteArrayInputStream(content.getBytes()), true, null);
		}
		return file;
	}

	private static String read(IFile file) throws Exception {
		// Reads through the file-system location rather than the workspace, so the test sees the
		// bytes the save actually wrote, decoded as UTF-8.
		return Files.readString(file.getLocation().toFile().toPath());
	}

	/** The Design page's text field beside the label. */
	private static Text field(Composite parent, String label) {
		// Depth-first over the children in creation order. A label only matches when the control
		// directly after it is a Text, so this relies on the page creating each label just before
		// its field. Returns null when no label matches.
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Label && label.equals(((Label) children[i]).getText()) && children[i + 1] instanceof Text) {
				return (Text) children[i + 1];
			}
			Text found = children[i] instanceof Composite ? field((Composite) children[i], label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean errorShown(Composite parent) {
		for (Control child : parent.getChildren()) {
			// && binds tighter than ||, so a child counts either as a CLabel whose text starts
			// with the localized Err_Exceptions message, or as a composite with such a label
			// somewhere below it.
			if (child instanceof CLabel && ((CLabel) child).getText().startsWith(Const.resource.getString("Err_Exceptions"))
					|| child instanceof Composite && errorShown((Composite) child)) {
				return true;
			}
		}
		return false;
	}

	@Test
	void aDesignChangeIsSavedAndTheFileReopensWithIt() throws Exception {
		// The section comments and the blank line are part of the input so that the startsWith and
		// endsWith checks can prove the save keeps them in place.
		IFile file = npk("## Package Base Information\nname: blinky\nowner: talvevan\nversion: 1.0.0\ndescription: Blinks a LED\n"
				+ "type: app\nlicense: MIT\n\n## Package Configurations\nconfiguration:\n  led:\n    type: text\n    default_value: LED0\n");
		PackageYmlEditor editor = assertInstanceOf(PackageYmlEditor.class, IDE.openEditor(PAGE, file));
		// Page 2 is the Design page; its part control is the root searched for the field.
		Text version = field((Composite) editor.getPackageYmlPage2().getPartControl(), "Version:");
		assertEquals("1.0.0", version.getText());
		version.setText("1.1.0");
		// Changing the field's text alone must mark the editor dirty; no save happens in between.
		assertTrue(editor.isDirty());
		// false saves without asking for confirmation.
		PAGE.saveEditor(editor, false);
		assertFalse(editor.isDirty());
		String saved = read(file);
		// Only the version line may change, and the lines before it must keep their order and
		// comments.
		assertTrue(saved.startsWith("## Package Base Information\nname: blinky\nowner: talvevan\nversion: 1.1.0\n"), saved);
		assertTrue(saved.endsWith("\n## Package Configurations\nconfiguration:\n  led:\n    type: text\n    default_value: LED0\n"), saved);
		PAGE.closeEditor(editor, false);

		// Reopening reads the file from disk again, so the Design field must show the saved 1.1.0.
		// The cast is safe because the first open already asserted the editor's type.
		editor = (PackageYmlEditor) IDE.openEditor(PAGE, file);
		assertEquals("1.1.0", field((Composite) editor.getPackageYmlPage2().getPartControl(), "Version:").getText());
		// The Source page is made active before its text is read. Its text must match the saved
		// file byte for byte.
		editor.setActivePage(editor.getPackageYmlPage3().getId());
		assertEquals(saved, editor.getPackageYmlPage3().getEndStr());
		PAGE.closeEditor(editor, false);
	}

	@Test
	void aSectionFollowedByAnotherKeyIsKeptOnSave() throws Exception {
		// Here the configuration section is followed by a plain key. After the save, license must
		// still be present and the section must end the file.
		IFile file = npk("name: blinky\nversion: 1.0.0\nconfiguration:\n  led:\n    type: text\n    default_value: LED0\nlicense: MIT\n");
		PackageYmlEditor editor = assertInstanceOf(PackageYmlEditor.class, IDE.openEditor(PAGE, file));
		field((Composite) editor.getPackageYmlPage2().getPartControl(), "Version:").setText("1.1.0");
		PAGE.saveEditor(editor, false);
		PAGE.closeEditor(editor, false);
		String saved = read(file);
		assertTrue(saved.contains("license: MIT\n"), saved);
		assertTrue(saved.endsWith("\nconfiguration:\n  led:\n    type: text\n    default_value: LED0\n"), saved);
	}

	@Test
	void savingAFileTheDesignPageCannotReadLeavesItAsItIs() throws Exception {
		// An unclosed flow sequence, which a YAML parser cannot read.
		IFile file = npk("name: [unclosed\n");
		PackageYmlEditor editor = assertInstanceOf(PackageYmlEditor.class, IDE.openEditor(PAGE, file));
		assertTrue(errorShown((Composite) editor.getPackageYmlPage2().getPartControl()), "the Design page shows the read error");
		// dirty as after an edit on the Source page, saved from the Design page
		editor.setDirty(1);
		PAGE.saveEditor(editor, false);
		// The save must leave the unreadable content exactly as it was, not replace it with
		// whatever the Design page holds.
		assertEquals("name: [unclosed\n", read(file));
		PAGE.closeEditor(editor, false);
	}
}
