/*
 * Supplies a tree viewer with content for a project and opens the project's settings file when its
 * node is double-clicked. getElements returns the input as the only root. getChildren gives a
 * project one SettingModel child when it is a shared or static library, or when its .cproject text
 * names one of two managed-build ELF configurations. inputChanged attaches a double-click listener
 * to the viewer's Tree. That listener passes the SettingModel's project to openSettings, which
 * creates the settings file if needed and then opens it or brings its existing editor forward.
 */
package org.talvevan.ide.importHandler;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;

public class DebugInfoContentProvider implements ITreeContentProvider{

	private Tree mouseTree;
	private MouseListener mouseListener;

	public DebugInfoContentProvider() {
		
	}

	public void dispose() {
	
	}

	/**
	 * The listener reads the Tree selection at event time; the old and new inputs passed here are
	 * not used.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// No viewer.getSelection() here: this runs when the Project Explorer first expands a
		// project, which may be in the middle of setting a selection, and the call loses it.
		Tree tree = (Tree) viewer.getControl();
		if (mouseTree != null && mouseListener != null && !mouseTree.isDisposed()) {
			mouseTree.removeMouseListener(mouseListener);
		}
		mouseTree = tree;
		mouseListener = new MouseListener() {
			public void mouseUp(MouseEvent e) {

			}
			public void mouseDown(MouseEvent e) {

			}
			public void mouseDoubleClick(MouseEvent event) {
				Object element=event.getSource();
				Tree tree=(Tree)element;
				// Only the first selected item is considered.
				TreeItem[] selection=tree.getSelection();
				if(selection.length==0) {
					return;
				}
				TreeItem treeItem=selection[0];
				Object data=treeItem.getData();
				// Other nodes, such as the project root itself, are ignored on double-click.
				if(data!=null&&data instanceof SettingModel) {
					IProject project=((SettingModel)data).getProject();
					openSettings(project);
				}

			}
		};
		tree.addMouseListener(mouseListener);


	}
	/**
	 * Closed projects are skipped silently, and any exception along the way is logged through
	 * Logging.sys instead of being thrown.
	 */
	public static void openSettings(IProject project) {
		try {
			if (!project.isOpen()) {
				return;
			}
			// A null result means no file of the settings type was found under the project's
			// folder.
			File settingsFile = ProjectUtils.getFile(project.getLocation().toFile(),
					Const.resource.getString("Project_Settings_File_type"));
			// Create the settings file when the project has none yet
			if(settingsFile==null) {
				String projectPath=project.getLocation().toFile().getPath();
				// The new file sits directly in the project folder and is named from the project
				// name plus the settings suffix.
				settingsFile=new File(projectPath+Const.SEPARATOR+ project.getName()+ 
						Const.resource.getString("Project_Settings_File_type"));
				settingsFile.createNewFile();
				ProjectUtils.modifyFile(project);
			}
			String fileName = settingsFile.getName();
			// The workspace handle is resolved from the bare file name, relative to the project
			// root.
			IFile file = project.getFile(fileName);
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorReference[] editorReferences = activePage.getEditorReferences();
			// Reuse an editor that already shows the settings file
			for (IEditorReference iEditorReference : editorReferences) {
				IEditorInput editorInput = iEditorReference.getEditorInput();

				if (editorInput instanceof FileEditorInput) {
					FileEditorInput input = (FileEditorInput) editorInput;
					// Open editors are matched by full workspace path, so only a file editor on
					// this exact file is reused.
					if (input.getFile().getFullPath().equals(file.getFullPath())) {
						activePage.activate(iEditorReference.getPart(true));
						ProjectEditor.setComFocus();
						return;
					}
				}
			}
			IDE.openEditor(activePage, file);
			// Focus is set the same way in both the reuse branch and the new-editor branch.
			ProjectEditor.setComFocus();
		} catch (Exception e) {
			Logging.sys(e);
		}
	}
	/**
	 * The input object itself becomes the single top-level node.
	 */
	public Object[] getElements(Object inputElement) {
		return new Object[] { inputElement };
	}
	public Object[] getChildren(Object parentElement) {
		// Only projects have children, and each project yields at most one SettingModel.
		if(parentElement instanceof IProject) {
			IProject project=(IProject) parentElement;
			// Library projects get the settings node without the .cproject check.
			String type=ProjectUtils.getType(project);
			if("Shared Library".equals(type)||
					"Static Library".equals(type)) {
				SettingModel model=new SettingModel(project);
				return new Object[] {model};
			}
			
			// The .cproject file is read as plain text and searched for either configuration id.
			File cprojectFile=ProjectUtils.getFile(project.getLocation().toFile(), ".cproject");
			String content;
			try {		
				content = FileUtils.readFileToString(cprojectFile);

				if(content.contains("ilg.gnuarmeclipse.managedbuild.cross.config.elf")||
						content.contains("ilg.gnumcueclipse.managedbuild.cross.riscv.config.elf")) {
			
					SettingModel model=new SettingModel(project);
					return new Object[] {model};
				
					
				}
				
			} catch (Exception e) {
				// Any read failure, including a missing .cproject, yields no children.
				return new Object[0];
			}
		}
		return new Object[0]; 
	}

	public Object getParent(Object element) {
	
		return null;
	}
	/**
	 * Every project reports children here, even one for which getChildren later returns an empty
	 * array.
	 */
	public boolean hasChildren(Object element) {
		if(element instanceof IProject) {
			return true;
		}
		if(element instanceof SettingModel) {
			return false;
		}
		if(element instanceof PropertiesContainer){
			return true;
		}
		if(element instanceof List) {
			List list=(List) element;
			if(list.size()>0) {
				return true;
			}
			return false;
		}
		return false;
	}

}
