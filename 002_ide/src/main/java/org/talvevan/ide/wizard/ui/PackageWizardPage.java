/*
 * Builds and validates the first page of a wizard that collects metadata for a new NPK package:
 * project name, type, owner, version, description, license, homepage and a contributor table. The
 * constructor loads a serialized store map whose "templates" entry lists known package templates.
 * Choosing a type filters those templates by subtype, keeps one per name, owner and version, and
 * exposes the result through getSelTemplates. Input listeners funnel into getCompleteStatus, which
 * sets the error message and the completion flag. The owner list is filled from a login check when
 * the page is shown, and entered values are copied into the getPageData map when it is hidden.
 */
package org.talvevan.ide.wizard.ui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.managedbuilder.ui.wizards.NewMakeProjFromExistingPage;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.talvevan.ide.editor.PackageDialog;
import org.talvevan.ide.handlers.LoginHandler;
import org.talvevan.ide.handlers.PackageHandler;
import org.talvevan.ide.pack.source.repository.Message;
import org.talvevan.ide.pack.source.repository.MessageData;
import org.talvevan.ide.pack.source.repository.PackageTemplateInfo;
import org.talvevan.ide.pack.ui.PackManage;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.LogsUtil;
import org.talvevan.ide.util.PackageUtils;
import org.talvevan.ide.util.ProjectUtils;

/**
 * Wizard page collecting the metadata of a new NPK package.
 */

public class PackageWizardPage extends NewMakeProjFromExistingPage {

	private ISelection selection;


	/**
	 * Every template read from the store's "templates" entry; reloaded from dataDb on each type
	 * selection, and null if the store has no such key.
	 */
	private List<PackageTemplateInfo> templates = new ArrayList<PackageTemplateInfo>();
	
	
	
	/**
	 * Templates whose subtype equals the three-letter prefix of the chosen type, reduced to one
	 * per name, owner and version; read by the wizard through getSelTemplates.
	 */
	private List<PackageTemplateInfo> selTemplates = new ArrayList<PackageTemplateInfo>();
	/**
	 * Contributor rows as "name, email" strings; this one instance is cleared and refilled on
	 * every hide and stored in data, so the map always sees the latest contents.
	 */
	private List<String> list =new ArrayList<String>();


	private Text name_text;

	private Combo type_combo;

	private Combo owner_combo;

	private Text version_text;

	private Text description_text;

	private Combo license_combo;

	private Text homepage_text;

	private Button login_button;

	private Table table;
	
	/**
	 * Full text of the chosen type entry, such as "bsp: Board Support Package", set on each
	 * selection.
	 */
	private String type;
	public String getType() {
		return type;
	}
	
	private int count=0;
	/**
	 * True once the owner combo has been filled from a login check; setVisible skips the check
	 * while it holds, and the login button resets it.
	 */
	private Boolean isLogin =false;
	private Message message=new Message();
	/**
	 * Map deserialized by ProjectUtils.readObject, of which only the "templates" entry is read. It
	 * starts empty, so a null read leaves templates null instead of throwing.
	 */
	private Map<String, Object> dataDb=new HashMap<String, Object>();
	
	public List<PackageTemplateInfo> getSelTemplates() {
		return selTemplates;
	}
	
	/**
	 * Runs PackageUtils.initPackage, then loads the template store; the page starts incomplete
	 * until getCompleteStatus passes.
	 */
	public PackageWizardPage(ISelection selection) {
		PackageUtils.initPackage();
		setTitle("Create NPK package");
		setDescription("Create NPK package");
		setPageComplete(false);
		this.selection = selection;
		 try {
			 Object object=ProjectUtils.readObject();
			 if(object!=null) {
				 dataDb =(Map<String, Object>) object;
			 }
			// A null readObject result leaves dataDb empty, so templates becomes null without
			// reaching the catch.
			templates=(List<PackageTemplateInfo>) dataDb.get("templates");
		} catch (Exception e) {
			// Any failure of the first read, a failed cast included, triggers a rebuild through
			// PackageHandler.initData followed by a second read.
			try{
				//加载或更新templates
				PackageHandler<String> packhandler=new PackageHandler<String>();
				packhandler.initData();
				dataDb=(Map<String, Object>) ProjectUtils.readObject();
				templates=(List<PackageTemplateInfo>) dataDb.get("templates");
			}catch (Exception e2) {
				Shell tipShell = new Shell(Display.getDefault());
				MessageBox dialog =
						new MessageBox(tipShell, SWT.OK| SWT.ICON_INFORMATION);
				dialog.setText(Const.resource.getString("Tips"));
				dialog.setMessage(Const.resource.getString("Err_Package_Corrupt"));
				dialog.open();
				tipShell.dispose();
				LogsUtil.sys(e2);
				// Returning here leaves templates and dataDb as the failed attempts left them; the
				// page is still built, and each type selection reads dataDb again.
				return;
			}
		}
	}
	/**
	 * Page values written by setVisible(false) under the keys name, type, owner, version,
	 * description, license, homepage and contributors; empty until the page is first hidden.
	 */
	Map<String, Object> data=new HashMap<String, Object>();
	public Map<String,Object> getPageData(){
		return data;
	}
	
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// Lays out a ten-column equal-width grid in which each label spans two columns and most
		// inputs eight, while the owner combo takes five beside the two-column login button.
		// Listeners on name, type, owner, version and, for app packages, description re-run
		// getCompleteStatus so the page's completion state follows the input.
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(10,  true);
		layout.verticalSpacing=20;
		composite.setLayout(layout);
		setControl(composite);

	    Label label = new Label(composite, SWT.NULL);
	    label.setText("Project name:");
	    label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
	    
	    name_text = new Text(composite, SWT.BORDER);
	    name_text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 8, 1));
	    name_text.setMessage("");
	    name_text.addModifyListener(new ModifyListener() {
	        public void modifyText(ModifyEvent e) {
	          // The message set here is overwritten right after by getCompleteStatus, which clears
	          // it and applies its own ordered checks.
	          if (StringUtils.isBlank(name_text.getText())) {
		          setErrorMessage(Const.resource.getString("Project_Name"));
	          } else {
	        	  setErrorMessage(null);
	          }
	          setPageComplete(getCompleteStatus());
	        }
	      });

	    Label label1 = new Label(composite, SWT.NULL);
	    label1.setText("Type:");
	    label1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

	    type_combo = new Combo(composite, SWT.READ_ONLY);
	    type_combo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 8, 1));
	    type_combo.add("app: Application Package");
		type_combo.add("bsp: Board Support Package");
		type_combo.add("csp: Core Support Package");
		type_combo.add("osp: RTOS Support Package");
		type_combo.add("sdk: Software Development Kit");
		type_combo.add("ssp: SoC Support Package");
		type_combo.add("mwp: Middleware Package");
		type_combo.add("bdp: Bundle Package");
	    type_combo.addSelectionListener(new SelectionListener() {
			// Looks up templates for the chosen type. When none match, it shows a tip, opens
			// PackManage and reads the store again so templates fetched there are picked up. The
			// result is then reduced to one template per name, owner and version.
			@Override
			public void widgetSelected(SelectionEvent e) {
				type=type_combo.getText();
				setPageComplete(getCompleteStatus());
				try {
					templates=(List<PackageTemplateInfo>) dataDb.get("templates");
					// The first three characters are the subtype code; for example "mwp:
					// Middleware Package" gives "mwp", which must equal a template's subtype
					// exactly.
					String type0=type_combo.getText().substring(0,3);
					if(CollectionUtils.isNotEmpty(templates)) {
						selTemplates = templates.stream().filter(m -> type0.equals(m.getSubtype())).collect(Collectors.toList());
						if(CollectionUtils.isEmpty(selTemplates)) {
							//消息提示必须要先去PackManage界面拉取类型包
							MessageBox messageBox =
									new MessageBox(getShell(), SWT.YES);
							messageBox.setText(Const.resource.getString("Tips"));
							messageBox.setMessage(Const.resource.getString("Tip_Available_Package_List"));
							messageBox.open();
							LogsUtil.info(Const.resource.getString("Tip_Available_Package_List"));
							PackManage.show();
							// Re-read after PackManage.show so the filter uses what the store
							// holds now; if it is still empty, selTemplates keeps the empty list
							// from the first filter.
							Object object=ProjectUtils.readObject();
							 if(object!=null) {
								 dataDb =(Map<String, Object>) object;
							 }
							templates=(List<PackageTemplateInfo>) dataDb.get("templates");
							if(CollectionUtils.isNotEmpty(templates)) {
								selTemplates = templates.stream().filter(m -> type0.equals(m.getSubtype())).collect(Collectors.toList());
							}
						}
					}else {
						MessageBox messageBox =
								new MessageBox(getShell(), SWT.YES);
						messageBox.setText(Const.resource.getString("Tips"));
						messageBox.setMessage(Const.resource.getString("Tip_Available_Package_List"));
						messageBox.open();
						LogsUtil.info(Const.resource.getString("Tip_Available_Package_List"));
						
						
						PackManage.show();
						Object object=ProjectUtils.readObject();
						 if(object!=null) {
							 dataDb =(Map<String, Object>) object;
						 }
						templates=(List<PackageTemplateInfo>) dataDb.get("templates");
						if(CollectionUtils.isNotEmpty(templates)) {
							selTemplates = templates.stream().filter(m -> type0.equals(m.getSubtype())).collect(Collectors.toList());
						}
					}
					if(CollectionUtils.isNotEmpty(selTemplates)) {
						// 同名、同owner、同版本的模板只保留一个，按路径优先选取
						Map<String,List<PackageTemplateInfo>> map = selTemplates.stream().collect(Collectors.groupingBy(m->m.getName()+"_"+m.getOwner()+"_"+m.getVersion()));
						List<PackageTemplateInfo> list=new ArrayList<>();
						for (Map.Entry<String, List<PackageTemplateInfo>> ym : map.entrySet()) {
							if(ym.getValue().size()==1) {
								list.add(ym.getValue().get(0));
							}else {
								// Starts from the group's first entry and compares each later one
								// against the current pick, by whether its path starts with
								// Const.UserPath or Const.GlobalPath, with the shorter path as
								// tiebreak.
								PackageTemplateInfo template=ym.getValue().get(0);
								for (int i = 1; i < ym.getValue().size(); i++) {
									String path=ym.getValue().get(i).getPath();
									// Current pick is under the user prefix only: it is replaced
									// only by another user-only path that is strictly shorter.
									if(template.getPath().startsWith(Const.UserPath) && !template.getPath().startsWith(Const.GlobalPath)){
										if(path.startsWith(Const.UserPath) && !path.startsWith(Const.GlobalPath)) {
											if(path.length()<template.getPath().length()) {
												template=ym.getValue().get(i);
											}
										}
									}else if (!template.getPath().startsWith(Const.UserPath) && template.getPath().startsWith(Const.GlobalPath)) {
										if((path.startsWith(Const.UserPath) && !path.startsWith(Const.GlobalPath)) || path.length()<template.getPath().length()) {
											template=ym.getValue().get(i);
										}
									}else if (template.getPath().startsWith(Const.UserPath) && template.getPath().startsWith(Const.GlobalPath)){
										if(Const.UserPath.length()>Const.GlobalPath.length()) {
											if(path.startsWith(Const.UserPath)&&path.length()<template.getPath().length()) {
												template=ym.getValue().get(i);
											}
										}else {
											if(!path.startsWith(Const.GlobalPath) || path.length()<template.getPath().length()) {
												template=ym.getValue().get(i);
											}
										}
									}
								}
								list.add(template);
							}
						}
						selTemplates=list;
					}
					
				} catch (ClassNotFoundException e1) {
					// Read failures are only logged; selTemplates keeps whatever it held at the
					// failed step.
					LogsUtil.sys(e1);
				} catch (IOException e1) {
					LogsUtil.sys(e1);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
	    });
	    Label label2 = new Label(composite, SWT.NULL);
	    label2.setText("Owner:");
	    label2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
	    
	    owner_combo = new Combo(composite, SWT.READ_ONLY);
	    owner_combo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 5, 1));
	    owner_combo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setPageComplete(getCompleteStatus());
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
	    });

	    login_button = new Button(composite, SWT.NONE);
	    login_button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
	    login_button.setText("Login again");
	    login_button.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			// Forgets the current login: clears the owner choices and the cached message, deletes
			// the saved login file, then hands the emptied owner combo to
			// LoginHandler.isLoginSuccess.
			@Override
			public void mouseDown(MouseEvent e) {
				isLogin=false;
				owner_combo.clearSelection();
				owner_combo.removeAll();
				message=null;
				
				// 删除保存的登录信息，删除失败时最多重试10次
				File file=new File(Const.LOGIN_DATA);
				// Stops once the file no longer exists or after ten attempts. Each attempt calls
				// System.gc first, and a failed delete is only printed to standard error, so the
				// login step still runs if the file survives.
				for (int i = 0; file.exists()&&i < 10; i++) {
					System.gc();
					try {
						FileUtils.forceDelete(file);
					} catch (IOException e1) {
						System.err.println(e1.getMessage());
					}
				}
				LoginHandler.isLoginSuccess(owner_combo);
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
	    Label label3 = new Label(composite, SWT.NULL);
	    label3.setText("Version:");
	    label3.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
	    
	    version_text = new Text(composite, SWT.BORDER);
	    version_text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 8, 1));
	    version_text.setMessage("Example: 1.2.3, 1.2.4, 1.2.5-beta");
	    version_text.addModifyListener(new ModifyListener() {
	        public void modifyText(ModifyEvent e) {
	          setPageComplete(getCompleteStatus());
	        }
	      });

	    Label label4 = new Label(composite, SWT.NULL);
	    label4.setText("Description:");
	    label4.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
	    
	    description_text = new Text(composite, SWT.BORDER);
	    description_text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 8, 1));
	    description_text.addModifyListener(new ModifyListener() {
	        public void modifyText(ModifyEvent e) {

				// Description is required only for app packages, so for other types an edit here
				// does not re-run the checks.
				if (StringUtils.isNotBlank(type_combo.getText())&&type_combo.getText().substring(0,3).equals("app")) {
				setPageComplete(getCompleteStatus());
				}
	        }
	      });
	    Label label5 = new Label(composite, SWT.NULL);
	    label5.setText("License:");
	    label5.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
	    
	    license_combo = new Combo(composite, SWT.READ_ONLY);
	    license_combo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 8, 1));
	    // License choices come from Const.LICENSE_LIST; a null or empty list leaves the combo
	    // empty, and completion does not depend on a license.
	    if(Const.LICENSE_LIST!=null && Const.LICENSE_LIST.length>0) {
	    	for (String license : Const.LICENSE_LIST) {
	    		license_combo.add(license);
			}
	    }
	    
	    Label label6 = new Label(composite, SWT.NULL);
	    label6.setText("Homepage:");
	    label6.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
	    
	    homepage_text = new Text(composite, SWT.BORDER);
	    homepage_text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 8, 1));
	    Label label7 = new Label(composite, SWT.NULL);
	    label7.setText("Contributors:");
	    label7.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 10, 1));
	    
	    // com0 (eight columns, three rows) holds the scrollable contributor table; com1 (two
	    // columns) holds the Add and Del buttons.
	    Composite com0=new Composite(composite, SWT.NULL);
	    com0.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 3));
	    com0.setLayout(GridLayoutFactory.fillDefaults().create());
	    
	    Composite com1=new Composite(composite, SWT.NULL);
	    com1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3));
	    com1.setLayout(new RowLayout(3));
		final Button button1 = new Button(com1, SWT.CENTER);
		button1.pack();
		button1.setText("Add");
		button1.setLayoutData(new RowData(80, 30));
			Button button2 = new Button(com1, SWT.CENTER);
			button2.pack();
			button2.setText("Del");
			
			button2.setLayoutData(new RowData(80, 30));
			
			ScrolledComposite sc = new ScrolledComposite(com0, SWT.V_SCROLL);
			// A preferred height of 150 pixels with a vertical scroll bar keeps a long contributor
			// list from growing the page.
			sc.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).create());
			sc.setExpandHorizontal(true);
			sc.setExpandVertical(true);
			sc.setMinHeight(com0.computeSize(com0.getSize().x, SWT.DEFAULT).y);
			
			table = new Table(sc, SWT.BORDER | SWT.FULL_SELECTION);
			TableColumn tColumn1 = new TableColumn(table, SWT.NONE);
			tColumn1.setWidth(150);
			tColumn1.setText("Name");
			TableColumn tColumn2 = new TableColumn(table, SWT.NONE);
			tColumn2.setWidth(250);
			tColumn2.setText("Email");
			table.addMouseListener(new MouseListener() {
				
				@Override
				public void mouseUp(MouseEvent e) {
				}
				
				@Override
				public void mouseDown(MouseEvent e) {
				}
				
				// Edits the selected row in a PackageDialog prefilled with its name and email; a
				// null result from the dialog leaves the row unchanged.
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					// 编辑
					int i = table.getSelectionIndex();
					if(i==-1) {
						return;
					}
					TableItem tItem = table.getSelection()[0];
					LinkedHashMap<String, String> map = new LinkedHashMap<>();
					map.put("name", tItem.getText(0));
					map.put("email", tItem.getText(1));
					PackageDialog dialog = new PackageDialog(button1.getShell(), "Update Contributors", map);
					map = dialog.get();
					if (map != null) {
						tItem.setText(new String[] {map.get("name"),map.get("email") });
					}
				}
			});
			button1.addMouseListener(new MouseListener() {
		 		
				@Override
				public void mouseUp(MouseEvent e) {
				}
				
				// Opens a PackageDialog with empty fields and appends a row only when it returns a
				// map; rows are not checked for duplicates or blank values.
				@Override
				public void mouseDown(MouseEvent e) {
					LinkedHashMap<String, String> map = new LinkedHashMap<>();
					map.put("name", null);
					map.put("email", null);
			 		PackageDialog dialog = new PackageDialog(button1.getShell(), "Add Contributors", map);
			 		 map = dialog.get();
					 if(map!=null) {
						 TableItem tItem = new TableItem(table, SWT.NONE);
		 				tItem.setText(new String[] {map.get("name"),map.get("email") });
					 }
				}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
				}
			});
			
			button2.addMouseListener(new MouseListener() {
				
				@Override
				public void mouseUp(MouseEvent e) {
				}
				
				// Removes the selected row; getSelectionIndex gives -1 when nothing is selected,
				// so the click then does nothing.
				@Override
				public void mouseDown(MouseEvent e) {
					// 删除
					int index = table.getSelectionIndex();
					if(index<0) {
						return;
					}
					table.remove(index);
				}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
				}
			});
			
			
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			
			
			sc.setContent(table);
	}
	
	
	/**
	 * Runs checks in a fixed order and stops at the first failure: name present, no workspace
	 * project with that name, type chosen, owner chosen, description for app types, version
	 * present. Each failure sets its message and returns false; callers pass the result to
	 * setPageComplete.
	 */
	public Boolean getCompleteStatus() {
		// Cleared first so a message from an earlier failed check does not linger once the input
		// is fixed.
		setErrorMessage(null);
		if (StringUtils.isBlank(name_text.getText())) {
	          setErrorMessage(Const.resource.getString("Project_Name"));
	          return false;
	          
	        } else {
	        	if(!ProjectUtils.isNotExistProject(name_text.getText())) {
	        		setErrorMessage(Const.resource.getString("Err_Project_Name"));
	        		return false;
	        	}
	        }
		
	    if (StringUtils.isBlank(type_combo.getText())) {
	          setErrorMessage(Const.resource.getString("Select_Type"));
	          return false;
	        }
	    
	    
	    if (StringUtils.isBlank(owner_combo.getText())) {
	          setErrorMessage(Const.resource.getString("Enter_Owner"));
	          return false;
	        }

		// Only the app type needs a description; "app: Application Package" yields the prefix
		// "app".
		if (StringUtils.isNotBlank(type_combo.getText())&&type_combo.getText().substring(0,3).equals("app")&&(StringUtils.isBlank(description_text.getText()) )) {
			setErrorMessage(Const.resource.getString("Enter_Description"));
			  return false;
			}
		
		if (StringUtils.isBlank(version_text.getText())) {
	          setErrorMessage(Const.resource.getString("Enter_Version"));
	          return false;
	        }else {
	        	// A leading v or V is dropped before matching, so "v1.2.3" is checked as "1.2.3".
	        	String v=version_text.getText().trim();
	        	if(v.startsWith("v")||v.startsWith("V")) {
	        		v=v.substring(1);
	        	}
	        	// 正则表达式模式，用于匹配版本号
	            String pattern = "^[0-9]\\d*\\.\\d+\\.\\d+(?:-[a-zA-Z0-9]+)?$";

	            // Accepts three dot-separated digit groups with an optional hyphen and
	            // alphanumeric suffix: "1.2.5-beta" matches, while "1.2" and "1.2.3-rc.1" do not.
	            Pattern vPattern = Pattern.compile(pattern);
	            Matcher matcher = vPattern.matcher(v);
	            // 非法版本号只提示，不阻止完成
	            if(!matcher.matches()) {
	            	setErrorMessage("Illegal version number!");
	            }
	        }
		
		// With the name checks above passed, this gives true, and an illegal-version message set
		// above stays on screen.
		if (StringUtils.isNotBlank(name_text.getText()) && ProjectUtils.isNotExistProject(name_text.getText())) {
			return true;
		}
		if (StringUtils.isBlank(name_text.getText())) {
		          setErrorMessage(Const.resource.getString("Project_Name"));
		        }else {
		        	if(!ProjectUtils.isNotExistProject(name_text.getText())) {
		        		setErrorMessage("A project with that name already exists in the workspace.");
		        	}
		        }
		return false;
	}
	
    /**
     * On hide, copies every field into data, with contributors flattened to "name, email" strings.
     * On show, fills the owner combo from LoginHandler.check unless isLogin is set. Both
     * directions then size the shell to 600 by 800, center it on its parent and shift it 400
     * pixels left before delegating to the superclass.
     */
    @Override
    public void setVisible(boolean visible) {
       Shell shell= getShell();
      
        if(!visible) {
        	data.put("name",name_text.getText());
        	data.put("type",type_combo.getText());
        	data.put("owner",owner_combo.getText());
        	data.put("version", version_text.getText());
        	data.put("description",description_text.getText());
        	data.put("license",license_combo.getText());
        	data.put("homepage",homepage_text.getText());
        	list.clear();
        	for (TableItem item : table.getItems()) {
        		list.add(item.getText(0)+", "+item.getText(1));
			}
        	data.put("contributors", list);	
        	
        }else {
        	
		if(!isLogin) {
			message = LoginHandler.check();
	        // A null check result hands the owner combo to LoginHandler.isLoginSuccess; isLogin
	        // stays false, so the next show repeats the check.
	        if (message == null) {
	        	LoginHandler.isLoginSuccess(owner_combo);
	        } else {
	        	// An empty owner list leaves the combo and isLogin untouched.
	        	if(CollectionUtils.isNotEmpty(message.getData())) {
	        		// An owner chosen before the page was left (after a sign-in through the
	        		// dialog) stays chosen.
	        		String owner=owner_combo.getText();
		        	owner_combo.removeAll();
	        		for (MessageData data : message.getData()) {
	        			owner_combo.add(data.getOwner());
					}
	        		owner_combo.setText(owner);
		        	isLogin=true;
	        	}
	        }
        }
        }
     // 设置向导框的大小
        shell.setSize(600, 800);
        ProjectUtils.centerByParentShell(shell);
        shell.setLocation(shell.getLocation().x - 400, shell.getLocation().y);
        super.setVisible(visible);
    }
	/**
	 * Both overrides only delegate to the superclass.
	 */
	@Override
	public IWizard getWizard() {
		 return super.getWizard();
	}
	@Override
	public IWizardPage getNextPage() {
		return super.getNextPage();
	}
	
}
