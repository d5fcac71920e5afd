/*
 * Builds a side window of template parameters next to the wizard's parent shell and records each
 * value the user picks into the page data map obtained from the first wizard page. open closes
 * existing child shells, reads the template configuration from the second page, sizes and docks
 * the new shell, then calls createComponent, which makes one labelled control per configuration
 * entry and stores its initial value. Listeners on each control rewrite the map as the user edits.
 * dataByConfnNew then adds per-choice flag and info keys; it must run after open, since it reads
 * the configuration map open sets and the values createComponent stored.
 */
package org.talvevan.ide.wizard.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talvevan.ide.pack.source.repository.Choices;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.pack.source.repository.ConfigInfo2;
import org.talvevan.ide.pack.source.repository.PackageTemplateInfo;

public class PackageWizardPage3 {
	/**
	 * Static and shared by every instance: the window width used both when it is placed and when
	 * it follows the parent on a move.
	 */
	public static int WIDTH = 800;
    /**
     * Also static; open overwrites it with the height from setShellPoint, which is the parent
     * shell's height, so the last opened window sets it for all instances.
     */
    public static int HEIGHT = 800;
	
	/**
	 * Replaced in the constructor by the map from getPageData, and every parameter key is written
	 * there, so this initial empty map is not used once an instance exists.
	 */
	private Map<String, Object> data = new HashMap<String, Object>();
    private Shell shell;
	private Composite composite;
	/**
	 * Content of the scrolled composite; it holds the group that wraps composite, which carries
	 * the generated controls.
	 */
	private Composite com;
	
	public Shell getShell() {
		return shell;
	}
	 
	private static Color white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	/**
	 * Configuration entries keyed by parameter name; null until open runs.
	 */
	private Map<String, Conf> map;
	private PackageWizardPage npkPage;
	private PackageWizardPage2 npkPage2;
	
	/**
	 * Needs the second page for the template and reaches the first page through it for the data
	 * map.
	 */
	public PackageWizardPage3(PackageWizardPage2 npkPage2) {
		this.npkPage2 = npkPage2;
		this.npkPage = npkPage2.getNpkPage();
		this.data = this.npkPage.getPageData();
	}

	/**
	 * Closes every child shell of the parent, including any window an earlier open call created,
	 * so a repeated open replaces the earlier window instead of adding a second one. A null parent
	 * does nothing.
	 */
	public void close(Shell parentShell) {
		if(parentShell!=null) {
			Shell[] childShells = parentShell.getShells();
			for (Shell childShell : childShells) {
				childShell.close();
			}
		}else {
			return;
		}

	}

	public void open(Shell parentShell) {
		this.close(parentShell);
		 // The template's configuration drives every control, and the map's own iteration order
		 // sets the order of the rows.
		 PackageTemplateInfo templateInfo = npkPage2.getTemplate();
		 map = templateInfo.getConfiguration();
		shell = new Shell(parentShell, SWT.CLOSE);
		shell.setText("Template extension parameters");
		// setShellPoint checks the new shell, so it must run after the shell is created. It
		// returns a rectangle WIDTH wide at the parent's height, placed right of the parent when
		// that fits on the monitor and otherwise to its left.
		Rectangle sRectangle = setShellPoint(parentShell); 
		HEIGHT = sRectangle.height;
		shell.setBounds(sRectangle);
		shell.setImage(Display.getDefault().getSystemImage(SWT.ICON_WORKING));
		FillLayout fillLayout = new FillLayout();
		shell.setLayout(fillLayout);
		final GridData layoutData = new GridData(GridData.FILL_VERTICAL);
		shell.setLayoutData(layoutData);		shell.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		ScrolledComposite sc=new ScrolledComposite(shell, SWT.V_SCROLL);
		sc.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT,150).create());
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		 // With vertical expansion on, the content is never laid out shorter than the parent's
		 // height, and a scroll bar appears when the visible area is smaller than that.
		 sc.setMinHeight(HEIGHT);
		com = new Composite(sc,SWT.NONE);
		// Every grid here has seven equal columns: a simple row uses two for the label and five
		// for its control, and a multi-select row uses two, two, one and two.
		GridLayout layout = new GridLayout(7,true);
		layout.marginWidth = 20;
		layout.marginHeight = 20;
		com.setLayout(layout);
		Group group = new Group(com, SWT.NONE);
	    group.setText("Extension parameters");
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true,7,1));
		group.setLayout(new GridLayout(7, true));
		this.composite = new Composite(group, SWT.NONE);
		this.composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,7,3));
		final GridLayout gridLayout = new GridLayout(7, true);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 5;
		this.composite.setLayout(gridLayout);
		// Must come after composite and its layout exist, because createComponent disposes and
		// refills composite's children.
		this.createComponent(map);
		// The content is set only after it is filled, so the scrolled composite sizes to the
		// finished controls.
		sc.setContent(com);
		sc.setMinHeight(Math.max(HEIGHT, com.computeSize(SWT.DEFAULT, SWT.DEFAULT).y));
		shell.layout();
		shell.open();
		// keep this shell docked to the right of the parent when it moves
		final Listener moveListener = new Listener() {
			public void handleEvent(Event event) {
				// The listener is removed from the parent when this window is disposed, and the
				// disposed check skips a closed shell, while the live one
				// moves its shell to the parent's right edge, WIDTH wide at the parent's height.
				// Example: a parent at x=100 with width 900 puts this window at x=1000.
				Rectangle r = parentShell.getBounds();
		        if (shell!=null && !shell.isDisposed()) {
		        	 
		        	shell.setBounds(new Rectangle(r.x+r.width,r.y,PackageWizardPage3.WIDTH,r.height));
		         
				}
							}
		};
		parentShell.addListener(SWT.Move, moveListener);
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				if (!parentShell.isDisposed()) {
					parentShell.removeListener(SWT.Move, moveListener);
				}
			}
		});
	}
	
	/**
	 * Disposing old children first lets the method rebuild the rows without duplicating them.
	 */
	private void createComponent(Map<String, Conf> map) {
		for (Control c : this.composite.getChildren()) {
			c.dispose();
		}
		int count=0;
		Set<Map.Entry<String, Conf>> entrySet = map.entrySet();
		// Every entry gets a label. The type string then picks at most one control block among
		// choice/list, multicheckbox, checkbox and text, and an unknown type leaves only the
		// label.
		for (final  Map.Entry<String, Conf>  entry : entrySet) {
			final Conf conf = entry.getValue();
			Label lbl = new Label(this.composite, SWT.NONE);
			lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true, true,2,1));
			lbl.setText(conf.getDescription()+":");
		    count++;
			// A read-only combo shows descriptions for choice entries and raw strings for list
			// entries.
			if (conf.getType().equals("choice")||conf.getType().equals("list")) {
				final Combo combo = new Combo(this.composite, SWT.READ_ONLY);
				combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,5,1));
				// An entry whose global flag is false still gets its controls and still writes its
				// value into data. Its exclude flag, false on a new GridData, is flipped to true
				// and the widgets are hidden, so the row takes no grid space. A null flag keeps
				// the row visible.
				if (conf.getGlobal()!=null&&!conf.getGlobal()) {
					GridData gd = (GridData) lbl.getLayoutData();
					gd.exclude = !gd.exclude;
					GridData gd1 = (GridData) combo.getLayoutData();		
					gd1.exclude = !gd1.exclude;
					lbl.setVisible(false);
					combo.setVisible(false);
				}
				// When choices exist, the item whose name equals default_value is selected; with
				// no match nothing is selected and the combo text stays empty.
				if (conf.getChoices()!=null&&conf.getChoices().size()>0) {
					 List<Choices> choList = conf.getChoices();
					 for (int i = 0; i < choList.size(); i++) {
						 combo.add(choList.get(i).getDescription());
						 if (choList.get(i).getName().equals(conf.getDefault_value())) {
								combo.select(i);
							}
					}
				}else {
					 // Without choices the value string supplies the items. Example: "[a,b,c]"
					 // loses its brackets and splits into a, b and c, and a default of "b" selects
					 // index 1. Parts are not trimmed, so "[a, b]" yields " b", which a default of
					 // "b" does not match. A value without brackets becomes a single item.
					 if (StringUtils.isNotBlank(conf.getValue())) {
						 String  val = conf.getValue().trim();
						 if (StringUtils.startsWith(val, "[") && StringUtils.endsWith(val, "]")) {
							   val = val.substring(1,val.length()-1);
							   List<String> listVal = Arrays.asList(val.split(","));
							   for (int j = 0; j < listVal.size(); j++) {
								   combo.add(listVal.get(j));
								   if (listVal.get(j).equals(conf.getDefault_value())) {
										combo.select(j);
									}
								}
							 }else {
								 combo.add(val);
								 if (val.equals(conf.getDefault_value())) {
										combo.select(0);
									}
							 }
						 
					}
				  
				}
				// For a choice the stored parameter is the name of the choice whose description
				// matches the combo text. Suffixed keys are added for each non-blank attribute and
				// for every info entry with a non-blank name and value.
				if (conf.getType().equals("choice")) {
					List<Choices> chList = conf.getChoices().stream().filter(m -> combo.getText().equals(m.getDescription())).collect(Collectors.toList());
					// When no choice matches, nothing is stored for this key until the user selects
					// one.
					if (CollectionUtils.isNotEmpty(chList)) {
					Choices choices = chList.get(0);
					data.put(entry.getKey(), choices.getName());   //参数
					if (StringUtils.isNotBlank(choices.getName())) {
						data.put(entry.getKey()+".name", choices.getName());
					}
					if (StringUtils.isNotBlank(choices.getAbi())) {
						data.put(entry.getKey()+".abi", choices.getAbi());
					}
					if (StringUtils.isNotBlank(choices.getArch())) {
						data.put(entry.getKey()+".arch", choices.getArch());
					}
					if (StringUtils.isNotBlank(choices.getTune())) {
						data.put(entry.getKey()+".tune", choices.getTune());
					}
					if (StringUtils.isNotBlank(choices.getCmodel())) {
						data.put(entry.getKey()+".cmodel", choices.getCmodel());
					}
					if (CollectionUtils.isNotEmpty(choices.getInfo())) {
						for (ConfigInfo2 configInfo : choices.getInfo()) {
							if (configInfo!=null && StringUtils.isNotBlank(configInfo.getName())
									&&StringUtils.isNotBlank(configInfo.getValue())) {
								data.put(entry.getKey()+".info."+configInfo.getName(), configInfo.getValue());
							}
						}
					}
					}
				}else {
					// For a list the stored value is the displayed text itself.
					data.put(entry.getKey(), combo.getText());   //参数
				}
				combo.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// Repeats the initial write for the new selection, after removing the
						// suffixed keys that an earlier choice set.
						if (conf.getType().equals("choice")) {
							Choices choices = conf.getChoices().stream().filter(m -> combo.getText().equals(m.getDescription())).findFirst().get();
							data.keySet().removeIf(k -> k.startsWith(entry.getKey()+".info."));
							for (String suffix : new String[] {".name", ".abi", ".arch", ".tune", ".cmodel"}) {
								data.remove(entry.getKey()+suffix);
							}
							data.put(entry.getKey(), choices.getName());   //参数
							if (StringUtils.isNotBlank(choices.getName())) {
								data.put(entry.getKey()+".name", choices.getName());
							}
							if (StringUtils.isNotBlank(choices.getAbi())) {
								data.put(entry.getKey()+".abi", choices.getAbi());
							}
							if (StringUtils.isNotBlank(choices.getArch())) {
								data.put(entry.getKey()+".arch", choices.getArch());
							}
							if (StringUtils.isNotBlank(choices.getTune())) {
								data.put(entry.getKey()+".tune", choices.getTune());
							}
							if (StringUtils.isNotBlank(choices.getCmodel())) {
								data.put(entry.getKey()+".cmodel", choices.getCmodel());
							}
							if (CollectionUtils.isNotEmpty(choices.getInfo())) {
								for (ConfigInfo2 configInfo : choices.getInfo()) {
									if (configInfo!=null && StringUtils.isNotBlank(configInfo.getName())
											&&StringUtils.isNotBlank(configInfo.getValue())) {
										data.put(entry.getKey()+".info."+configInfo.getName(), configInfo.getValue());
									}
								}
							}
						}else {
							data.put(entry.getKey(), combo.getText());   //参数
						}
						
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						
					}
				});
			}if (conf.getType().equals("multicheckbox")) {
				// The label is widened to two rows so it sits beside the two-row lists.
				lbl.setLayoutData(new GridData(SWT.LEFT | SWT.FILL, SWT.FILL, true, true,2,2));
				// The left list holds unselected choices and the right list the selected ones,
				// both showing descriptions. The stored value is the list of names on the right in
				// choice order, built by listSortToList.
				final org.eclipse.swt.widgets.List list_left = new org.eclipse.swt.widgets.List(this.composite, SWT.BORDER|SWT.V_SCROLL);
				list_left.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,2,2));
				
				//按钮  处理
				Composite buttonCom = new Composite(this.composite, SWT.NONE);
				buttonCom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,1,2));
				buttonCom.setLayout(new GridLayout(1, true));
				Button bt1 = new Button(buttonCom, SWT.NONE);
				bt1.setText(">>");
				bt1.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,true,1,1));
				Button bt2 = new Button(buttonCom, SWT.NONE);
				bt2.setText("<<");
				bt2.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,true,1,1));
				//list_right 处理
				final org.eclipse.swt.widgets.List list_right = new org.eclipse.swt.widgets.List(this.composite, SWT.BORDER|SWT.V_SCROLL);
				list_right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,2,2));
				
				if (conf.getGlobal()!=null&&!conf.getGlobal()) {
					GridData gd = (GridData) lbl.getLayoutData();
					gd.exclude = !gd.exclude;
					GridData gd1 = (GridData) list_left.getLayoutData();		
					gd1.exclude = !gd1.exclude;
					GridData gd2 = (GridData) list_right.getLayoutData();		
					gd2.exclude = !gd2.exclude;
					GridData gd3 = (GridData) buttonCom.getLayoutData();		
					gd3.exclude = !gd3.exclude;
					lbl.setVisible(false);
					list_left.setVisible(false);
					list_right.setVisible(false);
					buttonCom.setVisible(false);
				}
				   
			    bt1.addMouseListener(new MouseListener() {
					
					@Override
					public void mouseUp(MouseEvent e) {
						
					}
					
					@Override
					public void mouseDown(MouseEvent e) {
						// Only a left-button press moves every item from left to right; the
						// re-sort then restores choice order.
						if (e.button==1) {
							for(String s: list_left.getItems()){
								list_left.remove(s);
								list_right.add(s);
								}
							data.put(entry.getKey(), list_right.getItems()==null?null:listSortToList(list_left, list_right,conf));
						}
					}
					
					@Override
					public void mouseDoubleClick(MouseEvent e) {
						
					}
				});
				
				bt2.addMouseListener(new MouseListener() {
					
					@Override
					public void mouseUp(MouseEvent e) {
						
					}
					
					@Override
					public void mouseDown(MouseEvent e) {
						// Same as the >> button, moving everything back to the left list.
						if (e.button==1) {
							for(String s: list_right.getItems()){
								list_right.remove(s);
								list_left.add(s);
								}
							data.put(entry.getKey(), list_right.getItems()==null?null:listSortToList(list_left, list_right,conf));
						}
					}
					
					@Override
					public void mouseDoubleClick(MouseEvent e) {
						
					}
				});
				 
				// default_value is split like list values, so "[x,y]" becomes x and y. A choice
				// whose non-blank name is among those starts on the right; parts are compared
				// without trimming.
				String defaultVal = StringUtils.trimToEmpty(conf.getDefault_value());
				
				if (StringUtils.startsWith(defaultVal, "[") && StringUtils.endsWith(defaultVal, "]")) {
					  defaultVal = defaultVal.substring(1,defaultVal.length()-1);
				  }
				List<String> listDefVal = Arrays.asList(defaultVal.split(",")) ;
				for (int i = 0; i < conf.getChoices().size(); i++) {
					if (StringUtils.isNotBlank(conf.getChoices().get(i).getName()) 
							&& listDefVal.contains(conf.getChoices().get(i).getName())) {
						list_right.add(conf.getChoices().get(i).getDescription());
					}else {
						list_left.add(conf.getChoices().get(i).getDescription());
					}
				}
				// Stores the initial selection before any listener fires, so a form the user never
				// touches still has this key.
				data.put(entry.getKey(), list_right.getItems()==null?null:listSortToList(list_left, list_right,conf));
				
				list_left.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						// A single click moves the selected items straight to the other list, so
						// selecting an item is itself the transfer.
						for(String s: list_left.getSelection()){
							list_left.remove(s);
							list_right.add(s);
							}
						 
						data.put(entry.getKey(), list_right.getItems()==null?null:listSortToList(list_left, list_right,conf));
					}
					
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						
					}
				});
				
				list_right.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						for(String s: list_right.getSelection()){
							list_right.remove(s);
							list_left.add(s);
							}
						data.put(entry.getKey(), list_right.getItems()==null?null:listSortToList(list_left, list_right,conf));
					}
					
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						 
					}
				});
				  
				
			 
			}if (conf.getType().equals("checkbox")) {
				// The stored value is "1" when checked and "0" otherwise, both at creation and on
				// each toggle.
				final Button checkboxButton = new Button(this.composite, SWT.CHECK);
				checkboxButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,5,1));
				if (StringUtils.isNotBlank(conf.getDefault_value()) && conf.getDefault_value().equals("1")) {
					checkboxButton.setSelection(true);
				}
				if (conf.getGlobal()!=null&&!conf.getGlobal()) {
					GridData gd = (GridData) lbl.getLayoutData();
					gd.exclude = !gd.exclude;
					GridData gd1 = (GridData) checkboxButton.getLayoutData();		
					gd1.exclude = !gd1.exclude;
					lbl.setVisible(false);
					checkboxButton.setVisible(false);
				}
				 
				data.put(entry.getKey(), checkboxButton.getSelection() ? "1":"0"); //参数
				checkboxButton.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						 data.put(entry.getKey(), checkboxButton.getSelection() ? "1":"0"); //参数
						
					}
					
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						
					}
				});
				 
			}if (conf.getType().equals("text")) {
				final Text text = new Text(this.composite, SWT.BORDER);
				text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,5,1));
				// A non-blank default_value wins over value; the field stays empty when both are
				// blank.
				if (StringUtils.isNotBlank(conf.getDefault_value())) {
					text.setText(conf.getDefault_value());
				}else {
					if (StringUtils.isNotBlank(conf.getValue())) {
						text.setText(conf.getValue());
					}
				}
				if (conf.getGlobal()!=null&&!conf.getGlobal()) {
					GridData gd = (GridData) lbl.getLayoutData();
					gd.exclude = !gd.exclude;
					GridData gd1 = (GridData) text.getLayoutData();		
					gd1.exclude = !gd1.exclude;
					lbl.setVisible(false);
					text.setVisible(false);
				}
				 
				data.put(entry.getKey(), text.getText());   //参数
				// Every edit rewrites the key with the whole text.
				text.addModifyListener(new ModifyListener() {
					
					@Override
					public void modifyText(ModifyEvent e) {
						data.put(entry.getKey(), text.getText()); //参数
					}
				});
			}
		}
		// The composite spans all seven columns and as many rows as there were entries.
		this.composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,7,count));
		for (Control c : this.composite.getChildren()) {
			if (c.getData()!=null&&(""+c.getData()).contains("lbl")) {
			}
		}
		this.composite.layout();
	}
	
	 /**
	  * Reorders both lists to the order of conf's choices and returns the names of the choices
	  * whose descriptions are in list2. Example: choices A "Alpha", B "Beta", C "Gamma", with
	  * list2 showing Gamma then Alpha, leave list2 as Alpha, Gamma and return [A, C]. Items
	  * matching no choice description drop out of both lists, and an empty list2 gives an empty
	  * result.
	  */
	 public List<String> listSortToList(org.eclipse.swt.widgets.List list1, org.eclipse.swt.widgets.List list2,Conf conf) {
		    List<String> list = new ArrayList<String>();
			List<String> listDto1 = new ArrayList<String>();
			List<String> listDto2 = new ArrayList<String>();
			for (int i = 0; i < conf.getChoices().size(); i++) {
				
				if (StringUtils.isNotBlank(conf.getChoices().get(i).getDescription())
						&&Arrays.asList(list1.getItems()).contains(conf.getChoices().get(i).getDescription())) {
					listDto1.add(conf.getChoices().get(i).getDescription());
				}
				if (StringUtils.isNotBlank(conf.getChoices().get(i).getDescription())
						&&Arrays.asList(list2.getItems()).contains(conf.getChoices().get(i).getDescription())) {
					listDto2.add(conf.getChoices().get(i).getDescription());
				}
			}
			// Both lists are cleared and refilled from the collected descriptions, so the name
			// lookup below sees the reordered items.
			list1.removeAll();
			for (int i = 0; i < listDto1.size(); i++) {
				list1.add(listDto1.get(i));
			}
			list2.removeAll();
			for (int i = 0; i < listDto2.size(); i++) {
				list2.add(listDto2.get(i));
			}
			if (list2.getItems()!=null&&list2.getItems().length>0) {
				List<String> listDto = Arrays.asList(list2.getItems());
				for (int i = 0; i < conf.getChoices().size(); i++) {
					if (listDto.contains(conf.getChoices().get(i).getDescription())) {
						list.add(conf.getChoices().get(i).getName());
					}
				}
				 
			}
			return list;
		}

	 /**
	  * Adds derived keys for choice and multicheckbox entries. key.choices holds the
	  * ArrayUtils.toString form of all choice names, key.choices.<name> is "1" for a selected name
	  * and "0" otherwise, and key.choices.<name>.info.<info name> holds every choice's info
	  * values, selected or not.
	  */
	 public void dataByConfnNew() {
			for (Map.Entry< String, Conf>  entry : map.entrySet()) {
				if (entry.getValue().getType().equals("choice")) {
					  
					List<String> nameList = entry.getValue().getChoices().stream().map(Choices::getName).collect(Collectors.toList());
					data.put(entry.getKey()+".choices", ArrayUtils.toString(nameList));
					for (String choiceName : nameList) {
						data.put(entry.getKey()+".choices."+choiceName, "0");
						// Compares against the stored parameter, which createComponent set to the
						// chosen name; a key with no stored value leaves every flag at "0".
						if (data.containsKey(entry.getKey())&&data.get(entry.getKey()).equals(choiceName)) {
							data.put(entry.getKey()+".choices."+choiceName, "1");
						}
					}
					if (CollectionUtils.isNotEmpty(entry.getValue().getChoices())) {
						 for (Choices choices : entry.getValue().getChoices()) {
					    	 if (CollectionUtils.isNotEmpty(choices.getInfo())) {
					    		 for (ConfigInfo2 configInfo : choices.getInfo()) {
									 data.put(entry.getKey()+".choices."+choices.getName()+".info."+configInfo.getName(), configInfo.getValue());
								} 
					    	}
						}
					 }
				}
				if (entry.getValue().getType().equals("multicheckbox")) {
					  
					List<String> nameList = entry.getValue().getChoices().stream().map(Choices::getName).collect(Collectors.toList());
					data.put(entry.getKey()+".choices", ArrayUtils.toString(nameList));
					if (data.containsKey(entry.getKey())&&data.get(entry.getKey())!=null) {
						// The stored value is the list from listSortToList. Its string form, such
						// as "[A, C]", is stripped of brackets and split on commas, and trimming
						// each part lets " C" match C. Flags are written only when a value is
						// stored for the key.
						String[] arr = data.get(entry.getKey()).toString().replace("[", "").replace("]", "").split(",");
						for (String choiceName : nameList) {
							data.put(entry.getKey()+".choices."+choiceName, "0");
							for (int i = 0; i < arr.length; i++) {
								if (choiceName.equals(arr[i].trim())) {
									data.put(entry.getKey()+".choices."+choiceName, "1");
								}
							}
						}
					}
					if (CollectionUtils.isNotEmpty(entry.getValue().getChoices())) {
						 for (Choices choices : entry.getValue().getChoices()) {
					    	 if (CollectionUtils.isNotEmpty(choices.getInfo())) {
					    		 for (ConfigInfo2 configInfo : choices.getInfo()) {
									 data.put(entry.getKey()+".choices."+choices.getName()+".info."+configInfo.getName(), configInfo.getValue());
								} 
					    	}
						}
					 }
				} 
			}
		}
	 /**
	  * Uses the primary monitor, or the parent shell's own monitor when the parent shell has a
	  * parent.
	  */
	 private Rectangle setShellPoint(Shell parentShell) {
			Composite parent = parentShell.getParent();
			Monitor monitor = parentShell.getDisplay().getPrimaryMonitor();
			if (parent != null) {
				monitor = parentShell.getMonitor();
			}
			Rectangle monitorBounds = monitor.getClientArea();
			int monitorWidth = monitorBounds.width;
			Rectangle bounds = parentShell.getBounds();
			int superWidth = bounds.width;
			int superHeight = bounds.height;
			int superX = bounds.x;
			int superY = bounds.y;
			Rectangle newRectangle = null;
	        // A rectangle is computed only while shell exists and is not disposed; otherwise the
	        // result is null. open creates shell before calling this, so it gets a rectangle.
	        if (shell!=null && !shell.isDisposed()) {
	        	
				// prefer the right side of the parent, then the left side
				if (monitorWidth - (superX + superWidth) > WIDTH) {
					// Example with a 1920-wide client area: a parent at x=100, width 900 leaves
					// 920 > 800 on the right, so x=1000. A parent at x=1100, width 700 leaves only
					// 120, and 1100 > 800 places it at x=300. If neither side is wide enough it
					// still goes to the right.
					newRectangle = new Rectangle(superX + superWidth, superY,WIDTH, superHeight);
				} else {
					if (superX > WIDTH) {
						newRectangle = new Rectangle(superX - WIDTH, superY,WIDTH, superHeight);
					} else {
						newRectangle = new Rectangle(superX + superWidth, superY,WIDTH, superHeight);
					}
				}
			}
			return newRectangle;
		}
}
