/*
 * Lets the user pick one of the package templates handed over by the first wizard page, shows its
 * details, lists the files in its folder as a tree and shows a selected file's text. createControl
 * only sets up an empty ten-column grid; the widgets are built in createContent each time
 * setVisible(true) runs, and rebuilt only when the first page's type has changed. Choosing a combo
 * entry stores it in template, fills the tree, completes the page and opens the third page's
 * shell. Hiding the page marks it incomplete and hides that shell.
 */
package org.talvevan.ide.wizard.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.managedbuilder.ui.wizards.NewMakeProjFromExistingPage;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.talvevan.ide.pack.source.repository.PackageTemplateInfo;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.LogsUtil;

public class PackageWizardPage2 extends NewMakeProjFromExistingPage {

    /**
     * The first page supplies the template list and the type; the third page is built once, in the
     * constructor, with this page.
     */
    private PackageWizardPage npkPage;
    private PackageWizardPage2 npkPage2;
    private PackageWizardPage3 npkPage3;
	private Composite container;
	
	private Tree tree;
	private Combo combo;
	private Text text;
	private List<PackageTemplateInfo> templates = new ArrayList<PackageTemplateInfo>();
	/**
	 * Starts empty, so the first showing builds the controls whenever the first page reports a
	 * non-empty type.
	 */
	private String oldType="";
	/**
	 * Starts as an empty info object, so the getPath check in createContent works before anything
	 * is picked.
	 */
	private PackageTemplateInfo template=new PackageTemplateInfo();
	public PackageWizardPage getNpkPage() {
		return npkPage;
	}

	public PackageTemplateInfo getTemplate() {
		return template;
	}

	public PackageWizardPage3 getNpkPage3() {
		return npkPage3;
	}
	
    @Override
    public void setPreviousPage(IWizardPage page) {
        super.setPreviousPage(page);
    }

    /**
     * The page stays incomplete until a template is chosen in the combo.
     */
    public PackageWizardPage2(PackageWizardPage page) {
        setPageComplete(false);
        setTitle("NPK package");
        setDescription("Create NPK package");
        npkPage = page;
        npkPage2=this;
        npkPage3=new PackageWizardPage3(npkPage2);
    }

    /**
     * Only the grid is made here, because the widgets depend on choices made on the first page and
     * are built later in createContent.
     */
    public void createControl(Composite parent)
    {   
       container = new Composite(parent, SWT.NONE);
       GridLayout layout = new GridLayout(10, true);
       layout.verticalSpacing = 10;
       layout.horizontalSpacing = 10;
       container.setLayout(layout);
       setControl(container);
    }

    private void createContent() {
    	
    	// The list is re-read on every showing, before the type check.
    	templates=npkPage.getSelTemplates();
    	
    	// Controls are rebuilt only when the type chosen on the first page changes; with the same
    	// type the existing tree and combo stay as they are, the page is complete once a template
    	// was picked, and the third-page shell is shown again.
    	if(npkPage.getType().equals(oldType)){
       		setPageComplete(StringUtils.isNotBlank(template.getPath()));
       		setPage3Visible(true);
       		return;
    	}
    	oldType=npkPage.getType();
    	
    	/*清除原来的UI*/
        for (Control c : container.getChildren()) {
			c.dispose();
		}
    	
       // The label's 3 columns plus the combo's 7 fill one ten-column row; below it, the tree (3)
       // and the file view (7) share a row.
       Label label = new Label(container, SWT.NONE);
       label.setText("Select a Template: ");
       label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false,3,1));
        
       combo=new Combo(container,SWT.READ_ONLY);
       combo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false,7,1));
       for(int i=0;i<templates.size();i++){
    	   // Inserting at index i keeps combo positions equal to list positions, so
    	   // getSelectionIndex maps straight back into templates.
    	   combo.add(templates.get(i).getDescription(), i);
       }

       text=new Text(container,SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
       text.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
       text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,10,10));
       
       tree=new Tree(container, SWT.BORDER);
       tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,3,15));
    	
       final Text contentText=new Text(container,SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
       contentText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
       contentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,7,15));
       
       
      
       tree.addSelectionListener(new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			// The tree has no SWT.MULTI, so the selection holds a single item.
			TreeItem treeItem=tree.getSelection()[0];
			if(treeItem.getData("path")==null)
				return;
			File file=new File(treeItem.getData("path")+"");
			if(!file.exists())
				return;
			// Folders toggle their expansion instead of showing content.
			if(file.isDirectory()){
				treeItem.setExpanded(!treeItem.getExpanded());
			}else{
				try {
					FileReader fr = new FileReader(file);
					BufferedReader bf = new BufferedReader(fr);
					String str ="";
					String id="";
					String st;
					// readLine drops line ends, so each line gets Const.LINE_FEED appended; a file
					// "a\nb" shows as "a", LINE_FEED, "b", LINE_FEED.
					while((st = bf.readLine()) != null) {
						id = st.replace("\r\n", "\n").replace("\n", Const.LINE_FEED);
						str += id + Const.LINE_FEED;
					}
					bf.close();
					fr.close();
					contentText.setText(str);
				} catch (IOException e1) {
					// On a read error the failure is logged and the previously shown text stays.
					LogsUtil.sys(e1);
				}
			}
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
       });
      
       // Lays out the newly created children, which were added after createControl.
       container.layout();
       /*监听Combo变化，更新UI*/
       
       combo.addSelectionListener(new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			Shell shell=getShell();
			// Cleared first, so a template with a blank or missing path leaves an empty tree.
			tree.removeAll();
			template=templates.get(combo.getSelectionIndex());
			if (template==null || StringUtils.isBlank(template.getPath())) {
				return;
			}
			// The tree lists the template's folder, the one that holds the template file.
			File file=new File(template.getPath());
			if (!file.exists()) {
				return;
			}
			if(StringUtils.isBlank(template.getDetails())){
				text.setText("");
			}else{
				text.setText(template.getDetails());
			}
			// The Yml_Template_Name file is skipped only at the top level; getFileList lists
			// nested files without that filter.
			for (File pFile:file.listFiles()) {
				if(pFile.getName().equals(Const.resource.getString("Yml_Template_Name"))){
					continue;
				}
				TreeItem pTree=new TreeItem(tree, SWT.NONE);
				pTree.setText(pFile.getName());
				pTree.setData("path",pFile.getPath());
				if(pFile.isDirectory()){
					getFileList(pFile.getPath(),pTree);
				}
			}
			// Each new pick completes the page and opens the third page's shell again.
			setPageComplete(true);
			npkPage3.open(shell);
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}
       });
      

      
    }

    @Override
    public void setVisible(boolean visible){
        if (visible) {
        	// Content is built before super.setVisible, so the page appears with its widgets in
        	// place.
        	createContent();
        }else{
       		setPageComplete(false);
       		setPage3Visible(false);
        }
        super.setVisible(visible);
    }

    /**
     * Shows or hides the third-page shell, which exists only once a template was picked and until
     * the user closes it.
     */
    private void setPage3Visible(boolean visible) {
    	Shell shell = npkPage3.getShell();
    	if (shell != null && !shell.isDisposed()) {
    		shell.setVisible(visible);
    	}
    }
    
    
    /**
     * Adds one child item per entry of dir under pTree, each storing its path for the tree's
     * selection listener, and recurses into subfolders, so the tree mirrors the folder's full
     * depth. A dir that does not exist adds nothing.
     */
    public void getFileList(String dir,TreeItem pTree) {  
    	if(!new File(dir).exists())
    		return ;
        File[] files=new File(dir).listFiles();  
        for (File file:files) {  
            TreeItem cTree=new TreeItem(pTree, SWT.NONE);
            cTree.setText(file.getName());
            cTree.setData("path",file.getPath());
            if(file.isDirectory()){
            	getFileList(file.getPath(),cTree);
            }
        }  
    }  
    
    
    
}
