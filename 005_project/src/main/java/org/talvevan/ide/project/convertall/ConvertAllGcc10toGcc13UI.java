/*
 * Opens a modal window that lists every workspace project, shows whether each is a GCC 10 project
 * and whether it is open, and converts the checked ones to GCC 13. openChooseProjectShell builds
 * the shell and fills the table once, then wires two buttons. One button checks or unchecks every
 * row, and the other runs the converter's steps on each checked row. The shell, table and toggle
 * flag are static, so the listeners always act on the window opened last. The convert button
 * trusts the row text captured when the window opened rather than querying each project again. The
 * page overrides below return null or do nothing.
 */
package org.talvevan.ide.project.convertall;

import java.net.URL;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.talvevan.ide.project.convert.ConvertGcc10toGcc13;
import org.talvevan.ide.tools.logging.Logging;

public class ConvertAllGcc10toGcc13UI extends PreferencePage implements IWorkbenchPropertyPage {
	
	/**
	 * Replaced on every call to openChooseProjectShell.
	 */
	private static Shell shell;
	
	/**
	 * Decides whether the next Select All click checks or unchecks every row; clicking single
	 * check boxes does not change it.
	 */
	private static boolean selectallstatus = false;
	

	/**
	 * Read by both button listeners; its column order is fixed at creation.
	 */
	private static Table table;
	
	public static void openChooseProjectShell(Shell brwShell) 
	{
		// APPLICATION_MODAL blocks input to the other workbench windows until this shell is
		// closed.
		shell = new Shell(brwShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		selectallstatus = false;
		shell.setText("Convert Gcc 10 Projec to GCC 13 ");
		final URL imageURL = Platform.getBundle("org.talvevan.ide.project.convert").getEntry("icons/synced.png");
		final Image img = ImageDescriptor.createFromURL(imageURL).createImage();
		shell.setImage(img);
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				img.dispose();
			}
		});
		
		shell.setSize(600, 400);
		
		FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
		shell.setLayout(fillLayout);
		
		// Center the dialog over the parent shell
		Rectangle brwShellRect = brwShell.getBounds();
		Rectangle shellRect = shell.getBounds();
	
		// Centers the shell over the parent, e.g. a parent at x=100 and 1200 wide with this
		// 600-wide shell gives x = 100 + (1200 - 600) / 2 = 400.
		int x = brwShellRect.x + (brwShellRect.width  - shellRect.width)/2;
		int y = brwShellRect.y + (brwShellRect.height - shellRect.height)/2;
		
		shell.setLocation(x, y);
		
		final Composite composite = new Composite(shell, SWT.BORDER);
		final GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 10, 12);
		composite.setLayoutData(layoutData);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		final Composite composite_1 = new Composite(composite, SWT.NONE);
		GridData layoutData_1 = new GridData(SWT.FILL, SWT.FILL, true, true, 9, 12);
		layoutData_1.heightHint = 375;
		composite_1.setLayoutData(layoutData_1);
		GridLayout layout_1 = new GridLayout(1, false);
		composite_1.setLayout(layout_1);
        
        table = new Table(composite_1, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        table.setLinesVisible(true);
        table.setSize(composite.getClientArea().width,composite.getClientArea().height);

        // Column indexes used by the convert listener: 0 project name, 1 GCC 10 flag, 2 open flag,
        // 3 result.
        TableColumn ProjecName = new TableColumn(table,SWT.CHECK);
        ProjecName.setText("Project Name");
        ProjecName.setWidth(145);
        TableColumn ProjectGCC10 = new TableColumn(table,SWT.CHECK);
        ProjectGCC10.setText("Project is GCC 10");
        ProjectGCC10.setWidth(115);
        
        TableColumn ProjectOpen = new TableColumn(table,SWT.CHECK);
        ProjectOpen.setText("Project is Open");
        ProjectOpen.setWidth(125);
        
        TableColumn Result = new TableColumn(table,SWT.CHECK);
        Result.setText("Result");
        Result.setWidth(160);
        
		
	     table.setHeaderVisible(true);
	     
	     IWorkspace workspace = ResourcesPlugin.getWorkspace();
	     // The workspace root lists closed projects as well, so they get rows with "false" in
	     // column 2.
	     IProject[] pros = workspace.getRoot().getProjects();
	     
		 ConvertGcc10toGcc13 converter = new ConvertGcc10toGcc13();

	     for(IProject pro : pros) 
	     {
	    	 if (null != pro) 
	    	 {
   		        String[] colstr = new String[4];
   		        colstr[0] = pro.getName();
   		        // The placeholder stays when isGCC10Project throws; Boolean.parseBoolean("-") is
   		        // false, so the convert button later reports such a row as not a GCC 10 project.
   		        colstr[1] = "-";
   		        try {
   		        	colstr[1] = converter.isGCC10Project(pro) ? "true":"false";
   				} catch (BuildException e) {
   					Logging.logError("Exception occurred", e, "");
   				} catch (ProcessFailureException e) {
   					Logging.logError("Exception occurred", e, "");
   				}
   		        // Captured once; opening or closing the project after the window appears does not
   		        // update this row.
   		        colstr[2] = pro.isOpen()?"true":"false";
   		        colstr[3] = "";
   		       
	    		 TableItem item = new TableItem(table, SWT.NONE);
	    		 item.setText(colstr);
	    		 item.setChecked(false);
	    	 }
	     }
	   
		final Composite composite_2 = new Composite(composite, SWT.NONE);
		final GridData layoutData_2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 12);
		layoutData_2.heightHint = 25;
		composite_2.setLayoutData(layoutData_2);
		GridLayout layout_2 = new GridLayout(2, false);
		composite_2.setLayout(layout_2);
        
		final GridData layoutData_3 = new GridData(SWT.CENTER, SWT.END, true, false, 1, 1);
		final GridData layoutData_4 = new GridData(SWT.CENTER, SWT.BEGINNING, true, false, 1, 1);
		

		
		final Button selectall = new Button(composite_2, SWT.PUSH);
		selectall.setText("    Select All    ");

		
		final Button converttogcc13 = new Button(composite_2, SWT.PUSH);
		converttogcc13.setText("Convert To GCC13");

		
		selectall.setLayoutData(layoutData_3);
		converttogcc13.setLayoutData(layoutData_4);
		

		selectall.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				// Every row is set to the same state, overwriting any check marks the user set one
				// by one.
				if(selectallstatus) 
				{
					for (TableItem item : table.getItems()) {
						item.setChecked(false);
					}
					selectallstatus = false;
					selectall.setText("Select All");
				}
				else 
				{
					for (TableItem item : table.getItems()) {
						item.setChecked(true);
					}
					selectallstatus = true;
					selectall.setText("Not Select All");
				}
			}
		});
		
		converttogcc13.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
			     // A fresh converter is made for each click; only rows checked at the moment of
			     // the click are processed.
			     IWorkspace workspace = ResourcesPlugin.getWorkspace();
				 ConvertGcc10toGcc13 converter = new ConvertGcc10toGcc13();
				 for (TableItem item : table.getItems()) {
						if(item.getChecked()) 
						{
						    String projecname = item.getText(0);
							// The project is found again from the name text in column 0.
							IProject project = workspace.getRoot().getProject(projecname);
							if(project == null) 
							{
								item.setText(3,"project does not exist");
								item.setForeground(3, new Color(255, 0, 0));
								continue;
							}
							
							// The open and GCC 10 checks read the table text, which parseBoolean
							// treats as true only for "true" in any letter case.
							if(!Boolean.parseBoolean(item.getText(2))) 
							{
								item.setText(3,"project is closed");
								item.setForeground(3, new Color(255, 0, 0));
								continue;
							}
							
							if(!Boolean.parseBoolean(item.getText(1))) 
							{
								item.setText(3,"project is not a GCC 10 project");
								item.setForeground(3, new Color(255, 0, 0));
								continue;
							}
							
							// The five steps always run in this order: toolchain, build config,
							// link warning, QEMU config and Linux tools path. Each step has its
							// own try block, so a step that throws is logged and the later steps
							// still run; a step that threw marks the row as failed.
							boolean failed = false;
							try {
								converter.convertToolchain(project);
							} catch (BuildException e) {
								Logging.logError("Exception occurred", e, "");
								failed = true;
							}
							
							try {
								converter.convertBuildConfig(project);
							} catch (BuildException e) {
								Logging.logError("Exception occurred", e, "");
								failed = true;
							} catch (ProcessFailureException e) {
								Logging.logError("Exception occurred", e, "");
								failed = true;
							}
							
							try {
								converter.convertLinkWarning(project);
							} catch (Exception e) {
								Logging.logError("Exception occurred", e, "");
								failed = true;
							}
							
							try {
								converter.convertQemuConfig(project);
							} catch (Exception e) {
								Logging.logError("Exception occurred", e, "");
								failed = true;
							}
							
							
							try {
								converter.convertLinuxToolsPath(project);
							} catch (Exception e) {
								Logging.logError("Exception occurred", e, "");
								failed = true;
							}
							
							if (failed)
							{
								item.setText(3,"convert failed");
								item.setForeground(3, new Color(255, 0, 0));
								continue;
							}
							// Once the steps have succeeded, column 1 is set to "false". A second
							// click on the convert button then reports the row as not a GCC 10
							// project instead of converting it again.
							item.setText(1,"false");
							item.setText(3,"success");
							item.setForeground(3, new Color(0, 255, 0));
						}
				 }
			}
		});
		
		shell.open();
	}

	/**
	 * The page is never built through the preference page mechanism; the window is shown only by
	 * openChooseProjectShell.
	 */
	@Override
	protected Control createContents(Composite parent) {
		return null;
	}

	/**
	 * No element is kept, so this always returns null and setElement below ignores its argument.
	 */
	@Override
	public IAdaptable getElement() {
		
		return null;
	}

	@Override
	public void setElement(IAdaptable element) {
		
		
	}
}
