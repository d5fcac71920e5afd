package org.talvevan.ide.tests.project;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.resource.RenameResourceDescriptor;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.cli.ProjectCreator;
import org.talvevan.ide.tests.TestPackages;

/** I12: renaming a project made from the packages renames its .launch files and points them at the new name. */
public class RenameProjectTest {

	@Test
	void renamingTheProjectRewritesItsLaunchFiles() throws Exception {
		TestPackages.install();
		IProject project = ProjectCreator.create("oldcount", "qemu-virt-rv", "app-counter", null, null);
		assertTrue(project.getFile("oldcount_debug_qemu.launch").exists());

		RenameResourceDescriptor descriptor = (RenameResourceDescriptor) RefactoringCore
				.getRefactoringContribution(RenameResourceDescriptor.ID).createDescriptor();
		descriptor.setResourcePath(project.getFullPath());
		descriptor.setNewName("newcount");
		new PerformRefactoringOperation(descriptor.createRefactoring(new RefactoringStatus()),
				CheckConditionsOperation.ALL_CONDITIONS).run(null);

		IProject renamed = ResourcesPlugin.getWorkspace().getRoot().getProject("newcount");
		assertFalse(renamed.getFile("oldcount_debug_qemu.launch").exists());
		IFile launch = renamed.getFile("newcount_debug_qemu.launch");
		String text = Files.readString(launch.getLocation().toFile().toPath());
		assertTrue(text.contains("key=\"org.eclipse.cdt.launch.PROJECT_ATTR\" value=\"newcount\"")
				&& text.contains("key=\"org.eclipse.cdt.launch.PROGRAM_NAME\" value=\"Debug/newcount.elf\"")
				&& text.contains("value=\"/newcount\"") && !text.contains("oldcount"), text);
	}
}
