/*
 * Backs a form page of a multi-page editor that shows a package YAML file as two tabs of widgets.
 * init parses the file with SnakeYAML into a PackageYmlInfo and scans its raw lines to capture
 * five indented section blocks, then makes two independent copies through a JSON round trip:
 * oldPackageYml holds the file as read, and newPackageYml is what the widgets edit. creatContent
 * either shows an error label or builds the "Package Basic" and "Package Configuration" tabs.
 * Their listeners write each edit into newPackageYml and call packageYmlEditor.setDirty(2). A
 * focus listener compares the file's modification time with the recorded one and calls refresh,
 * which disposes the page body and runs init and creatContent again. Snippet templates are kept in
 * memory and, after each add, update or delete, are written back as JSON to
 * Const.TEMPLATE_DATA_PATH.
 */
package org.talvevan.ide.editor;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.talvevan.ide.pack.source.repository.Dependencie;
import org.talvevan.ide.pack.source.repository.Doc;
import org.talvevan.ide.pack.source.repository.ExtrakData;
import org.talvevan.ide.pack.source.repository.PackageYmlIndexDto;
import org.talvevan.ide.pack.source.repository.PackageYmlInfo;
import org.talvevan.ide.pack.source.repository.PackageYmlPackinfo;
import org.talvevan.ide.pack.source.repository.PackageYmlTemplate;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.LogsUtil;
import org.talvevan.ide.util.ProjectUtils;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * The constructor registers the page with its editor. All later state flows through the fields
 * below, which creatContent and init rebuild on every refresh.
 */
public class PackageYmlPage2 extends FormPage {
	/**
	 * Snippet templates read in createFormContent. They are filtered by matching their type
	 * against the section combo's text, and the snippet buttons change them and write them back.
	 * If the read fails, the list keeps its previous contents, which start empty.
	 */
	private List<PackageYmlTemplate> templates = new ArrayList<PackageYmlTemplate>();
	private FormToolkit toolkit;
	private ScrolledForm form;
	private Composite parent;
	private Composite composite1;
	private Composite composite2;
	/**
	 * State as read from disk, rebuilt by init on each load. Widgets never write to it.
	 */
	private PackageYmlDto oldPackageYml = new PackageYmlDto();
	/**
	 * Copy that the widgets edit. init replaces it on every load, so unsaved edits are dropped by
	 * refresh.
	 */
	private PackageYmlDto newPackageYml = new PackageYmlDto();
	private PackageYmlEditor packageYmlEditor;
	/**
	 * Last selection index of the snippet-name combo, or -1 when nothing is selected. Only the
	 * snippet combo's selection listener sets it.
	 */
	private int comboIndex = -1;
	/**
	 * Reusable result buffer for createList. It is cleared on each call and then holds the index
	 * entries shown in the dependency browse dialog.
	 */
	private java.util.List<PackageYmlIndexDto> list = new ArrayList<PackageYmlIndexDto>();
	/**
	 * Background color for the configuration tab groups, the error label and the browse dialog's
	 * filter text.
	 */
	private Color white = new Color(null, 255, 255, 255);
	/**
	 * Loaded once while the fields are initialized, before the constructor body runs. It is used
	 * for both tab icons, the page title and the DTO, and is released in dispose.
	 */
	private Image image = loadImage();
	/**
	 * Minimum height in pixels given to labels, spacers and input cells so that rows keep a common
	 * height.
	 */
	private int height = 25;
	/**
	 * Modification time of the file, taken right after a successful init. The focus listener
	 * compares the file's current time against it.
	 */
	private Long time;
	/**
	 * Empty after a successful init. Otherwise it holds the exception text, and creatContent then
	 * shows only an error label.
	 */
	private String errorMessage = "";
	/**
	 * Kept in a field so each rebuild can remove the previous listener. refresh disposes only the
	 * body's children, so the body itself outlives rebuilds and would otherwise collect one
	 * listener per refresh.
	 */
	private FocusListener focusListener;

	public PackageYmlDto getNewPackageYml() {
		return newPackageYml;
	}

	public PackageYmlDto getOldPackageYml() {
		return oldPackageYml;
	}

	/**
	 * The icon is an SWT resource this page created, so it is released here after the superclass
	 * has disposed the page.
	 */
	@Override
	public void dispose() {
		super.dispose();
		image.dispose();
	}

	/**
	 * Reads the tab icon from the classpath. The finally block closes the stream whether or not
	 * image creation succeeds, and a failure to close is passed to LogsUtil.sys instead of being
	 * thrown.
	 */
	private Image loadImage() {
		InputStream in = getClass().getResourceAsStream("/icons/npkManage.png");
		try {
			return new Image(null, in);
		} finally {
			IOUtils.closeQuietly(in, LogsUtil::sys);
		}
	}

	/**
	 * The page id is the PackageYmlEditor_Id resource text with "2" appended, and "Design" is the
	 * tab label. The last step hands this page to the editor so the editor can reach it.
	 */
	public PackageYmlPage2(PackageYmlEditor editor) {
		super(editor, Const.resource.getString("PackageYmlEditor_Id") + 2, "Design");
		this.packageYmlEditor = editor;
		this.packageYmlEditor.setPackageYmlPage2(this);
	}

	/**
	 * Called by the forms framework when the page is first shown. It sets the body to a
	 * single-column grid so the content of creatContent fills the width. A template read failure
	 * is only logged, leaving the snippet combos empty.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// 窗口对象
		toolkit = managedForm.getToolkit();
		form = managedForm.getForm();
		toolkit.decorateFormHeading(form.getForm());
		parent = form.getBody();
		parent.setLayout(new GridLayout(1, false));

		try {
			this.templates = ProjectUtils.readTemplate();
		} catch (Exception e) {
			LogsUtil.sys(e);
		}

		creatContent();
	}

	/**
	 * Builds the whole page body and is shared by createFormContent and refresh. init must run
	 * first, because both the error check and every widget below read the state it sets.
	 */
	private void creatContent() {

		init();

		// On a load failure only the error label is built: no tabs, no focus listener, and time
		// keeps its previous value.
		if (StringUtils.isNotBlank(errorMessage)) {
			final Composite composite = new Composite(parent, SWT.NONE);
			final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			composite.setLayoutData(gridData);
			composite.setLayout(new GridLayout(1, false));

			final CLabel label = new CLabel(composite, SWT.NONE);
			label.setImage(Display.getDefault().getSystemImage(SWT.ICON_ERROR));
			label.redraw();
			label.setText(Const.resource.getString("Err_Exceptions") + errorMessage);
			label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			label.setBackground(white);

			parent.layout();

			return;
		}

		// Recorded right after init read the file, so the focus check sees a change only for
		// writes made after this load.
		time = new File(packageYmlEditor.getPath()).lastModified();

		final CTabFolder tabFolder = new CTabFolder(parent, SWT.BORDER);

		// Drops the listener added by the previous build before a new one is created.
		if (focusListener != null) {
			parent.removeFocusListener(focusListener);
		}
		focusListener = new FocusListener() {
			public void focusLost(FocusEvent e) {
			}

			// An unchanged time means the file has not been written since the last load. Any other
			// value rebuilds the page from disk.
			public void focusGained(FocusEvent e) {
				if (new File(packageYmlEditor.getPath()).lastModified() == time) {
					return;
				}
				refresh();
			}
		};
		parent.addFocusListener(focusListener);

		final GridData gd_tabFolder = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A width hint of 1 keeps the folder's preferred width small, so the space grabbed from
		// the parent sets its width instead of the widest content.
		gd_tabFolder.widthHint = 1;
		tabFolder.setLayoutData(gd_tabFolder);
		tabFolder.setSimple(false);
		tabFolder.setUnselectedImageVisible(true);
		toolkit.adapt(tabFolder);
		toolkit.paintBordersFor(tabFolder);

		tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
		final CTabItem tabItem1 = new CTabItem(tabFolder, SWT.NONE);
		tabItem1.setImage(image);
		tabItem1.setText("Package Basic");

		composite1 = new Composite(tabFolder, SWT.NONE);
		composite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Twenty-one equal columns. The General and Package Information groups span all 21, and
		// Dependencies spans 10.
		composite1.setLayout(new GridLayout(21, true));
		tabItem1.setControl(composite1);
		tabFolder.setSelection(tabItem1);

		final CTabItem tabItem2 = new CTabItem(tabFolder, SWT.NONE);
		tabItem2.setImage(image);
		tabItem2.setText("Package Configuration");

		composite2 = new Composite(tabFolder, SWT.NONE);
		composite2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Twenty equal columns, split between the Configuration and Snippets groups at 10 each.
		composite2.setLayout(new GridLayout(20, true));
		tabItem2.setControl(composite2);

		// The order of these calls sets the order of the groups in composite1's grid. creatOther
		// fills the second tab.
		createGeneral();
		createPackinfo();
		createDependencie();
		creatOther();
		parent.layout();
	}

	/**
	 * Builds the configuration tab. A section combo picks which of five raw text blocks of
	 * newPackageYml the shared text area edits. Below it, a snippet area lists templates of that
	 * section type and can insert, add, rename or delete them.
	 */
	private void creatOther() {
		composite2.setBackground(white);

		// 最外层容器
		Group c1 = new Group(composite2, SWT.NONE);
		c1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		c1.setLayout(new GridLayout(10, true));
		c1.setBackground(white);
		c1.setText("Configuration");

		// 上1容器--------------------------------------------------------------
		Label label = new Label(c1, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 4, 1));
		label.setText("Select " + "configuration section :");
		label.setBackground(white);

		// These five labels are matched literally by the switch statements in the listeners and by
		// each template's type, so renaming an entry means changing all of them.
		Combo combo = new Combo(c1, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		combo.add("Configuration");
		combo.add("SetInfo");
		combo.add("CodeManage");
		combo.add("DebugTools");
		combo.add("BuildTools");

		Button button = new Button(c1, 16778240);
		button.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 3, 1));
		button.setText("    Save    ");

		// 上2容器--------------------------------------------------------------
		Group group = new Group(c1, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		group.setLayout(new GridLayout(10, true));
		group.setBackground(white);

		// One text area serves all five sections. The section combo's listener replaces its
		// content on each selection.
		Text text = new Text(group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));

		// 下1容器--------------------------------------------------------------
		Group c2 = new Group(composite2, SWT.NONE);
		c2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		c2.setLayout(new GridLayout(16, true));
		c2.setBackground(white);
		c2.setText("Snippets");

		Label label2 = new Label(c2, SWT.NONE);
		label2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1));
		label2.setText(" Snippets name :");
		label2.setBackground(white);

		// Lists the names of the templates whose type equals the selected section.
		Combo combo2 = new Combo(c2, SWT.READ_ONLY);
		combo2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 8, 1));

		Button button1 = new Button(c2, 16778240);
		button1.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 4, 1));
		button1.setText("    Insert    ");

		// 下2容器--------------------------------------------------------------
		Group c3 = new Group(c2, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 12, 1);
		gridData.heightHint = 120;
		c3.setLayoutData(gridData);
		c3.setLayout(new GridLayout(10, true));
		c3.setText("Snippet Dsecription");
		c3.setBackground(white);

		// 下3容器--------------------------------------------------------------
		Composite composite = new Composite(c2, SWT.NONE);
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		gridData2.heightHint = 120;
		gridData2.verticalIndent = 15;
		composite.setLayoutData(gridData2);
		composite.setLayout(new RowLayout(3));
		composite.setBackground(white);

		Button button2 = new Button(composite, 16778240);
		button2.setLayoutData(new RowData(80, 25));
		button2.setText("New");

		Button button3 = new Button(composite, 1024);
		button3.setLayoutData(new RowData(80, 25));
		button3.setText("Save");

		Button button5 = new Button(composite, 1024);
		button5.setLayoutData(new RowData(80, 25));
		button5.setText("Delete");

		// 下4容器--------------------------------------------------------------
		Text text2 = new Text(c3, SWT.MULTI);
		// text2 holds the snippet description and text3 the snippet body. Insert appends text3,
		// and snippet Save stores both.
		text2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));

		// 下5容器--------------------------------------------------------------
		Group c4 = new Group(c2, SWT.NONE);
		c4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 16, 1));
		c4.setLayout(new GridLayout(10, true));
		c4.setText("Snippet preview");
		c4.setBackground(white);

		Text text3 = new Text(c4, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		text3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));

		// Copies the text area into the selected section's field. Trimming removes leading and
		// trailing whitespace of the whole block, and two spaces are then put back so the first
		// line gets the indentation init captures under a section key. Inner lines keep their own
		// indentation. For example, "a: 1\n  b: 2" is stored as "  a: 1\n  b: 2".
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				switch (combo.getText()) {
				case "Configuration":
					// Skips an empty area over an empty or null section, so clearing an unset
					// section does not mark the editor dirty.
					if ((newPackageYml.getConfStr() == null || newPackageYml.getConfStr().equals("")) && "".equals(text.getText())) {
						return;
					}
					// setText in the section combo's listener fires this listener with the stored
					// text. Equal text therefore returns early, and merely switching sections does
					// not dirty the editor.
					if (newPackageYml.getConfStr() != null && text.getText() != null && newPackageYml.getConfStr().equals(text.getText())) {
						return;
					}
					newPackageYml.setConfStr("  " + text.getText().trim());
					break;

				case "SetInfo":
					text.getText();
					if ((newPackageYml.getSetStr() == null || newPackageYml.getSetStr().equals("")) && "".equals(text.getText())) {
						return;
					}
					if (newPackageYml.getSetStr() != null && text.getText() != null && newPackageYml.getSetStr().equals(text.getText())) {
						return;
					}
					newPackageYml.setSetStr("  " + text.getText().trim());
					break;

				case "CodeManage":
					if ((newPackageYml.getCodeStr() == null || newPackageYml.getCodeStr().equals("")) && "".equals(text.getText())) {
						return;
					}
					if (newPackageYml.getCodeStr() != null && text.getText() != null && newPackageYml.getCodeStr().equals(text.getText())) {
						return;
					}
					newPackageYml.setCodeStr("  " + text.getText().trim());
					break;

				case "DebugTools":
					if ((newPackageYml.getDebugStr() == null || newPackageYml.getDebugStr().equals("")) && "".equals(text.getText())) {
						return;
					}
					if (newPackageYml.getDebugStr() != null && text.getText() != null && newPackageYml.getDebugStr().equals(text.getText())) {
						return;
					}
					newPackageYml.setDebugStr("  " + text.getText().trim());
					break;

				case "BuildTools":
					if ((newPackageYml.getBuildStr() == null || newPackageYml.getBuildStr().equals("")) && "".equals(text.getText())) {
						return;
					}
					if (newPackageYml.getBuildStr() != null && text.getText() != null && newPackageYml.getBuildStr().equals(text.getText())) {
						return;
					}
					newPackageYml.setBuildStr("  " + text.getText().trim());
					break;
				}
				packageYmlEditor.setDirty(2);
			}
		});

		// On a section change, the snippet combo is refilled with that type's templates, the first
		// one is selected and its description and body are shown. With no templates, the snippet
		// fields are cleared.
		combo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				String sel = combo.getText();

				combo2.removeAll();
				List<PackageYmlTemplate> list = templates.stream().filter(m -> m.getType().equals(sel)).collect(Collectors.toList());

				if (!CollectionUtils.isEmpty(list)) {
					for (PackageYmlTemplate riscvYmlTemplate : list) {
						combo2.add(riscvYmlTemplate.getName());
					}
					combo2.select(0);
					text2.setText(list.get(0).getDsecription());
					text3.setText(list.get(0).getData());
				} else {
					combo2.removeAll();
					combo2.deselectAll();
					text2.setText("");
					text3.setText("");
				}

				// Loads the stored block of the new section into the shared area. Blank blocks
				// show as empty.
				switch (sel) {
				case "Configuration":
					if (StringUtils.isNotBlank(newPackageYml.getConfStr())) {
						text.setText(newPackageYml.getConfStr());
					} else {
						text.setText("");
					}
					break;

				case "SetInfo":
					if (StringUtils.isNotBlank(newPackageYml.getSetStr())) {
						text.setText(newPackageYml.getSetStr());
					} else {
						text.setText("");
					}
					break;

				case "CodeManage":
					if (StringUtils.isNotBlank(newPackageYml.getCodeStr())) {
						text.setText(newPackageYml.getCodeStr());
					} else {
						text.setText("");
					}
					break;

				case "DebugTools":
					if (StringUtils.isNotBlank(newPackageYml.getDebugStr())) {
						text.setText(newPackageYml.getDebugStr());
					} else {
						text.setText("");
					}
					break;

				case "BuildTools":
					if (StringUtils.isNotBlank(newPackageYml.getBuildStr())) {
						text.setText(newPackageYml.getBuildStr());
					} else {
						text.setText("");
					}
					break;
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		combo2.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// A selection index of -1 means nothing is selected, and the snippet fields are
				// left as they are.
				comboIndex = combo2.getSelectionIndex();

				if (comboIndex == -1) {
					return;
				}

				// The template is looked up by name and type, taking the first match in the list.
				Optional<PackageYmlTemplate> optional = templates.stream().filter(m -> m.getName().equals(combo2.getText()) && m.getType().equals(combo.getText())).findFirst();
				if (optional.isPresent()) {
					PackageYmlTemplate riscvYmlTemplate = optional.get();

					if (StringUtils.isNotBlank(riscvYmlTemplate.getDsecription())) {
						text2.setText(riscvYmlTemplate.getDsecription());
					} else {
						text2.setText("");
					}

					if (StringUtils.isNotBlank(riscvYmlTemplate.getData())) {
						text3.setText(riscvYmlTemplate.getData());
					} else {
						text3.setText("");
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Acts on mouse down rather than on widget selection. A blank area stores null for the
		// section, and other text is stored with the same trim-and-indent rule as the modify
		// listener. The editor then saves with a null progress monitor.
		button.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				switch (combo.getText()) {
				case "Configuration":
					if (StringUtils.isBlank(text.getText())) {
						newPackageYml.setConfStr(null);
					} else {
						newPackageYml.setConfStr("  " + text.getText().trim());
					}
					break;

				case "SetInfo":
					if (StringUtils.isBlank(text.getText())) {
						newPackageYml.setSetStr(null);
					} else {
						newPackageYml.setSetStr("  " + text.getText().trim());
					}
					break;

				case "CodeManage":
					if (StringUtils.isBlank(text.getText())) {
						newPackageYml.setCodeStr(null);
					} else {
						newPackageYml.setCodeStr("  " + text.getText().trim());
					}
					break;

				case "DebugTools":
					if (StringUtils.isBlank(text.getText())) {
						newPackageYml.setDebugStr(null);
					} else {
						newPackageYml.setDebugStr("  " + text.getText().trim());
					}
					break;

				case "BuildTools":
					if (StringUtils.isBlank(text.getText())) {
						newPackageYml.setBuildStr(null);
					} else {
						newPackageYml.setBuildStr("  " + text.getText().trim());
					}
					break;
				}

				packageYmlEditor.doSave(null);
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		// Appends the snippet preview after a line feed. setText fires the area's modify listener,
		// so the section field is updated and the editor is marked dirty.
		button1.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				String end = text.getText() + Const.LINE_FEED + text3.getText();
				text.setText(end);

			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		// Clears the snippet selection, which leaves the read-only combo with empty text. The
		// snippet Save handler reads that empty text as a new snippet.
		button2.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				combo2.deselectAll();
				text2.setText("");
				text3.setText("");
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		// Saves the snippet fields as a template. Empty combo text means a new snippet; otherwise
		// the selected one is updated. Name and type together act as the key: both branches refuse
		// a name that already exists under the same type and show the Snippets_Exists message.
		button3.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				Boolean isNew = StringUtils.isBlank(combo2.getText());

				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

				PackageDialog riscvDialog;

				if (isNew) {
					map.put("Snippets name", "");
					riscvDialog = new PackageDialog(button1.getShell(), "Add Snippets", map);
				} else {
					map.put("Snippets name", combo2.getText());
					riscvDialog = new PackageDialog(button1.getShell(), "Update Snippets", map);
				}

				// The dialog returns the edited map, and a null or empty map is taken as a cancel.
				map = riscvDialog.get();

				if (map == null || map.isEmpty()) {
					return;
				}

				String name = map.get("Snippets name");
				String type = combo.getText();

				PackageYmlTemplate riscvYmlTemplate = new PackageYmlTemplate();
				riscvYmlTemplate.setName(name);
				riscvYmlTemplate.setType(type);
				// The id is the current time in milliseconds as text. Description and body come
				// from the two snippet text fields.
				riscvYmlTemplate.setId(System.currentTimeMillis() + "");
				riscvYmlTemplate.setDsecription(text2.getText());
				riscvYmlTemplate.setData(text3.getText());

				if (!isNew) {
					// A rename is checked for a clash only when the name actually changed, so
					// saving an unchanged name passes.
					if (!name.equals(combo2.getText())) {
						for (int i = 0; i < templates.size(); i++) {
							if (templates.get(i).getName().equals(name) && templates.get(i).getType().equals(type)) {
								MessageBox dialog = new MessageBox(button3.getShell(), 64);
								dialog.setText(Const.resource.getString("Tips"));
								dialog.setMessage(Const.resource.getString("Snippets_Exists"));
								dialog.open();
								return;
							}
						}
					}

					// Every template with the old name and the current type is replaced. The combo
					// item at the selected index is swapped for the new name so the selection
					// stays on it.
					for (int i = 0; i < templates.size(); i++) {
						if (templates.get(i).getName().equals(combo2.getText()) && templates.get(i).getType().equals(type)) {
							templates.set(i, riscvYmlTemplate);
							int index = combo2.getSelectionIndex();
							combo2.remove(index);
							combo2.add(name, index);
							combo2.select(index);

							try {
								ProjectUtils.writeObject(JSON.toJSONString(templates), Const.TEMPLATE_DATA_PATH);
							} catch (IOException e1) {
								LogsUtil.sys(e1);
							}
						}
					}
				} else {
					// For a new snippet, any existing template with the same name and type stops
					// the save.
					Optional<PackageYmlTemplate> optional = templates.stream().filter(m -> m.getName().equals(name) && m.getType().equals(type)).findFirst();
					if (optional.isPresent()) {
						MessageBox dialog = new MessageBox(button3.getShell(), 64);
						dialog.setText(Const.resource.getString("Tips"));
						dialog.setMessage(Const.resource.getString("Snippets_Exists"));
						dialog.open();
						return;
					}

					combo2.add(name);
					templates.add(riscvYmlTemplate);
					// Setting the text of the read-only combo selects the item just added.
					combo2.setText(name);

					try {
						ProjectUtils.writeObject(JSON.toJSONString(templates), Const.TEMPLATE_DATA_PATH);
					} catch (IOException e1) {
						LogsUtil.sys(e1);
					}
				}

				composite2.layout();
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		// Deletes every template whose type is the selected section and whose name is the selected
		// snippet. It then removes the combo item, clears the fields and rewrites the template
		// file.
		button5.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				int index = combo2.getSelectionIndex();
				if (index == -1) {
					return;
				}
				templates.removeIf(m -> (m.getType().equals(combo.getText()) && m.getName().equals(combo2.getText())) ? true : false);
				combo2.remove(index);

				combo2.deselectAll();
				text2.setText("");
				text3.setText("");

				try {
					ProjectUtils.writeObject(JSON.toJSONString(templates), Const.TEMPLATE_DATA_PATH);
				} catch (IOException e1) {
					LogsUtil.sys(e1);
				}
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});
	}

	/**
	 * Builds the Dependencies group: a three-column table that mirrors newPackageYml's dependency
	 * list, plus Add, Browse and Del buttons. Double-click edits a row. Browse opens a separate
	 * window that picks a dependency from the package index.
	 */
	private void createDependencie() {
		Group group = new Group(composite1, SWT.NONE);
		group.setText("Dependencies");
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		group.setLayout(new GridLayout(10, true));

		final Composite c = new Composite(group, SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 3));
		c.setLayout(new GridLayout(10, true));

		Label label = new Label(c, SWT.NONE);
		label.setForeground(new Color(null, 77, 77, 77));
		label.setText("Other npk relied on.");
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 10, 1);
		gridData.minimumHeight = height;
		label.setLayoutData(gridData);

		final Composite com = new Composite(c, SWT.NONE);
		// The table area takes 8 of the 10 columns and the button column takes the other 2.
		com.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 3));
		com.setLayout(GridLayoutFactory.fillDefaults().create());

		final Composite com1 = new Composite(c, SWT.NONE);
		com1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3));
		com1.setLayout(new RowLayout(3));

		final Button button1 = new Button(com1, SWT.CENTER);
		button1.pack();
		button1.setText("Add");
		button1.setLayoutData(new RowData(80, 30));

		final Button button2 = new Button(com1, SWT.CENTER);
		button2.pack();
		button2.setText("Browse");
		button2.setLayoutData(new RowData(80, 30));

		final Button button3 = new Button(com1, SWT.CENTER);
		button3.pack();
		button3.setText("Del");
		button3.setLayoutData(new RowData(80, 30));

		final ScrolledComposite sc = new ScrolledComposite(com, SWT.V_SCROLL);
		sc.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).create());
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// The scroll minimum is computed once, from com's preferred size at creation time.
		sc.setMinHeight(com.computeSize(com.getSize().x, SWT.DEFAULT).y);

		final Table table = new Table(sc, SWT.FULL_SELECTION | SWT.BORDER);
		TableColumn tColumn1 = new TableColumn(table, SWT.NONE);
		tColumn1.setWidth(150);
		tColumn1.setText("NAME");
		TableColumn tColumn2 = new TableColumn(table, SWT.NONE);
		tColumn2.setWidth(150);
		tColumn2.setText("OWNER");
		TableColumn tColumn3 = new TableColumn(table, SWT.NONE);
		tColumn3.setWidth(150);
		tColumn3.setText("VERSION");

		if (CollectionUtils.isNotEmpty(newPackageYml.getInfo().getDependencies())) {
			for (Dependencie d : newPackageYml.getInfo().getDependencies()) {
				// Null entries in the list get no row.
				if (d != null) {
					TableItem tItem = new TableItem(table, SWT.NONE);
					tItem.setText(new String[] { d.getName(), d.getOwner(), d.getVersion() });
				}
			}
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		sc.setContent(table);

		table.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			// The selected row index is also used as the index into the dependency list. The
			// edited values replace that list entry and the row text, and a null map from the
			// dialog means cancel.
			public void mouseDoubleClick(MouseEvent e) {
				int i = table.getSelectionIndex();
				if (i == -1) {
					return;
				}
				TableItem tItem = table.getSelection()[0];

				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("name", tItem.getText(0));
				map.put("owner", tItem.getText(1));
				map.put("version", tItem.getText(2));

				PackageDialog riscvDialog = new PackageDialog(button1.getShell(), "Update Dependencie", map);
				map = riscvDialog.get();

				if (map != null) {
					List<Dependencie> list = newPackageYml.getInfo().getDependencies();
					Dependencie d = new Dependencie();
					d.setName(map.get("name"));
					d.setOwner(map.get("owner"));
					d.setVersion(map.get("version"));

					list.set(i, d);

					tItem.setText(new String[] { map.get("name"), map.get("owner"), map.get("version") });

					packageYmlEditor.setDirty(2);
				}
			}
		});

		button1.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			// The dialog starts with three empty fields. Its result adds both a row and a list
			// entry, and the list is created when it is missing or empty.
			public void mouseDown(MouseEvent e) {
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("name", null);
				map.put("owner", null);
				map.put("version", null);

				PackageDialog riscvDialog = new PackageDialog(button1.getShell(), "Add Dependencie", map);
				map = riscvDialog.get();

				if (map != null) {
					TableItem tItem = new TableItem(table, SWT.NONE);
					tItem.setText(new String[] { map.get("name"), map.get("owner"), map.get("version") });
					Dependencie d = new Dependencie();
					d.setName(map.get("name"));
					d.setOwner(map.get("owner"));
					d.setVersion(map.get("version"));

					if (CollectionUtils.isEmpty(newPackageYml.getInfo().getDependencies())) {
						List<Dependencie> list = new ArrayList<Dependencie>();
						list.add(d);
						newPackageYml.getInfo().setDependencies(list);
					} else {
						newPackageYml.getInfo().getDependencies().add(d);
					}

					packageYmlEditor.setDirty(2);
				}
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		button2.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			// Opens a window listing index entries. The "This project" radio runs createList in
			// mode 1, the other in mode 2, and every change to the filter text reruns the mode
			// that is checked.
			public void mouseDown(MouseEvent e) {
				Shell shell = new Shell(66800);
				shell.setText("Dependent Selection");
				shell.setSize(600, 800);

				final Composite com = new Composite(shell, 4);
				com.setBounds(10, 10, 580, 780);

				final Button button1 = new Button(com, SWT.RADIO);
				button1.setText("This project");
				button1.setBounds(0, 0, 200, 25);
				button1.setSelection(true);

				final Button button2 = new Button(com, SWT.RADIO);
				button2.setText("All project");
				button2.setBounds(200, 0, 200, 25);

				Label label = new Label(com, SWT.NONE);
				label.setText("Screening conditions(name or owner):");
				label.setBounds(0, 30, 560, 25);

				final Text text = new Text(com, SWT.BORDER);
				text.setBackground(white);
				text.setBounds(0, 60, 560, 25);

				Label label1 = new Label(com, SWT.NONE);
				label1.setText("Matching items:");
				label1.setBounds(0, 90, 560, 25);

				final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(com, SWT.V_SCROLL | SWT.BORDER);
				list.setBounds(0, 120, 560, 600);
				createList(1, null, list);

				list.addMouseListener(new MouseListener() {
					public void mouseUp(MouseEvent e) {
					}

					public void mouseDown(MouseEvent e) {
					}

					public void mouseDoubleClick(MouseEvent e) {
						// Parses the item text back from the "name (owner @version)" form that
						// createList writes. For example, "uart (acme @1.0.2)" gives name "uart",
						// owner "acme" and version "1.0.2". An empty version after "@" becomes
						// null.
						String selectYml = list.getSelection()[0];
						String name = selectYml.substring(0, selectYml.indexOf(" ("));
						String owner = selectYml.substring(selectYml.indexOf(" (") + 2, selectYml.indexOf(" @"));
						String version = selectYml.substring(selectYml.indexOf(" @") + 2, selectYml.indexOf(")"));

						if (StringUtils.isBlank(version)) {
							version = null;
						}

						Dependencie d = new Dependencie();
						d.setName(name);
						d.setOwner(owner);
						d.setVersion(version);

						TableItem tItem = new TableItem(table, SWT.NONE);
						tItem.setText(new String[] { name, owner, version });

						// Creates the dependency list on first use so the new entry is attached to
						// the model. The window then closes.
						List<Dependencie> list = newPackageYml.getInfo().getDependencies();
						if (list == null) {
							list = new ArrayList<Dependencie>();
							newPackageYml.getInfo().setDependencies(list);
						}
						list.add(d);

						packageYmlEditor.setDirty(2);

						shell.close();
					}
				});

				button1.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						if (button1.getSelection()) {
							createList(1, text.getText(), list);
						}
					}

					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});

				button2.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						if (button2.getSelection()) {
							createList(2, text.getText(), list);
						}
					}

					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});

				text.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						if (button1.getSelection()) {
							createList(1, text.getText(), list);
						} else if (button2.getSelection()) {
							createList(2, text.getText(), list);
						}
					}
				});

				ProjectUtils.centerByParentShell(shell);
				shell.open();
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		button3.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			// Finds the first list entry whose name, owner and version equal the selected row's
			// cells. Blank or null owner and version count as "", so a null field still matches an
			// empty cell. Row and entry are removed only when a match is found.
			public void mouseDown(MouseEvent e) {
				int index = table.getSelectionIndex();
				if (index < 0) {
					return;
				}

				TableItem tItem = table.getSelection()[0];
				List<Dependencie> list = newPackageYml.getInfo().getDependencies();

				int i = -1;
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getName().equals(tItem.getText(0))
							&& (StringUtils.isNotBlank(list.get(j).getOwner()) ? list.get(j).getOwner() : "")
									.equals(StringUtils.isNotBlank(tItem.getText(1)) ? tItem.getText(1) : "")
							&& (StringUtils.isNotBlank(list.get(j).getVersion()) ? list.get(j).getVersion() : "")
									.equals(StringUtils.isNotBlank(tItem.getText(2)) ? tItem.getText(2) : "")) {
						i = j;
						break;
					}
				}

				if (i != -1) {
					table.remove(index);
					list.remove(i);
					packageYmlEditor.setDirty(2);
				}
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});
	}

	private void createList(int i, String conditions, org.eclipse.swt.widgets.List listCom) {
		Map<String, Object> dataMap;
		List<PackageYmlIndexDto> allList, listDto;
		String path = "";
		try {
			dataMap = (Map<String, Object>) ProjectUtils.readObject();
			if (dataMap == null) {
				dataMap = new HashMap<String, Object>();
			}
			// A missing map or a missing "allList" entry is treated as an empty index.
			allList = (List<PackageYmlIndexDto>) dataMap.get("allList");
			if (allList == null) {
				allList = new ArrayList<PackageYmlIndexDto>();
			}

			listDto = new ArrayList<PackageYmlIndexDto>();

			if (i == 1) {
				listDto = allList.stream()
						.filter(m -> m.getPath()
								.startsWith(packageYmlEditor.getPath().replace(Const.resource.getString("Yml_Package_Name"), "")))
						.collect(Collectors.toList());
			} else if (i == 2) {
				listDto = allList;
			}

			list.clear();

			if (CollectionUtils.isNotEmpty(listDto)) {
				// A non-blank filter keeps entries whose name or owner contains it as a
				// case-sensitive substring. For example, "ac" matches owner "acme".
				if (StringUtils.isNotBlank(conditions)) {
					for (PackageYmlIndexDto n : listDto) {
						if (n.getPackageYmlIndex().getName().contains(conditions) || n.getPackageYmlIndex().getOwner().contains(conditions)) {
							list.add(n);
						}
					}
				} else {
					list.addAll(listDto);
				}
			}

			listCom.removeAll();
			for (PackageYmlIndexDto riscvYml : list) {
				String owner = riscvYml.getPackageYmlIndex().getOwner();
				String version = riscvYml.getPackageYmlIndex().getVersion();
				listCom.add(riscvYml.getPackageYmlIndex().getName() + " (" + owner + " @" + version + ")");
			}
		} catch (ClassNotFoundException e) {
			LogsUtil.sys(e);
		} catch (IOException e) {
			LogsUtil.sys(e);
		}
	}

	/**
	 * Builds the Package Information group: text fields for packinfo and its doc links, and a
	 * table for the extra doc entries. The packinfo and doc objects ensured here are the ones the
	 * listeners and extras handlers keep editing.
	 */
	private void createPackinfo() {
		Group group = new Group(composite1, SWT.NONE);
		group.setText("Package Information");
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 21, 1));
		group.setLayout(new GridLayout(21, true));

		Label label = new Label(group, SWT.NONE);
		label.setForeground(new Color(null, 77, 77, 77));
		label.setText("Describe Package Information.");
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 21, 1);
		gridData.minimumHeight = height;
		label.setLayoutData(gridData);

		PackageYmlPackinfo packinfo = newPackageYml.getInfo().getPackinfo();
		// A missing packinfo is replaced by a default that is attached to the model at once, so the
		// text listeners and the extras table below edit the same packinfo.
		if (packinfo == null) {
			packinfo = new PackageYmlPackinfo();
			newPackageYml.getInfo().setPackinfo(packinfo);
		}

		// Attaching a Doc up front means the extras table below adds to the doc that is stored in
		// the model.
		if (packinfo.getDoc() == null) {
			packinfo.setDoc(new Doc());
		}

		// Each control pair spans 2 label columns plus 8 input columns. Core_vendor (10) + spacer
		// (1) + Vendor (10) fills the 21-column row, and Name then starts the next row.
		createMinPackInfoControl(group, "Core_vendor", StringUtils.isNotBlank(packinfo.getCore_vendor()) ? packinfo.getCore_vendor() : "");
		spiltCom(group);

		createMinPackInfoControl(group, "Vendor", StringUtils.isNotBlank(packinfo.getVendor()) ? packinfo.getVendor() : "");
		createMinPackInfoControl(group, "Name", StringUtils.isNotBlank(packinfo.getName()) ? packinfo.getName() : "");

		Label label1 = new Label(group, SWT.NONE);
		label1.setForeground(new Color(null, 77, 77, 77));
		label1.setText("Reference documents and web sites.");
		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, true, 21, 1);
		gridData1.minimumHeight = height;
		label1.setLayoutData(gridData1);

		Doc doc = packinfo.getDoc();

		// Website (10) + spacer (1) + Sch (10) makes one 21-column row, and Datasheet, spacer and
		// Usermanual make the next.
		createMinPackInfoControl(group, "Website", StringUtils.isNotBlank(doc.getWebsite()) ? doc.getWebsite() : "");
		spiltCom(group);

		createMinPackInfoControl(group, "Sch", StringUtils.isNotBlank(doc.getSch()) ? doc.getSch() : "");
		createMinPackInfoControl(group, "Datasheet", StringUtils.isNotBlank(doc.getDatasheet()) ? doc.getDatasheet() : "");
		spiltCom(group);

		createMinPackInfoControl(group, "Usermanual", StringUtils.isNotBlank(doc.getUsermanual()) ? doc.getUsermanual() : "");

		Label label2 = new Label(group, SWT.NONE);
		label2.setForeground(new Color(null, 77, 77, 77));
		label2.setText("Extra related documents or links.");
		GridData gridData2 = new GridData(SWT.LEFT, SWT.FILL, true, true, 21, 1);
		gridData2.minimumHeight = height;
		label2.setLayoutData(gridData2);

		final Composite com = new Composite(group, SWT.NONE);
		com.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 3));
		com.setLayout(GridLayoutFactory.fillDefaults().create());

		final Composite com1 = new Composite(group, SWT.NONE);
		com1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3));
		com1.setLayout(new RowLayout(3));

		final Button button1 = new Button(com1, SWT.CENTER);
		button1.pack();
		button1.setText("Add");
		button1.setLayoutData(new RowData(80, 30));

		final Button button2 = new Button(com1, SWT.CENTER);
		button2.pack();
		button2.setText("Del");
		button2.setLayoutData(new RowData(80, 30));

		final ScrolledComposite sc = new ScrolledComposite(com, SWT.V_SCROLL);
		sc.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).create());
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setMinHeight(com.computeSize(com.getSize().x, SWT.DEFAULT).y);

		final Table table = new Table(sc, SWT.FULL_SELECTION | SWT.BORDER);
		TableColumn tColumn1 = new TableColumn(table, SWT.NONE);
		tColumn1.setWidth(250);
		tColumn1.setText("URI(URL or file related path)");
		TableColumn tColumn2 = new TableColumn(table, SWT.NONE);
		tColumn2.setWidth(200);
		tColumn2.setText("Description");

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		sc.setContent(table);

		// Rows are created in list order, so a row's table index equals its position in doc's
		// extra list. The Del and edit handlers rely on that.
		if (CollectionUtils.isNotEmpty(doc.getExtra())) {
			for (ExtrakData extrakData : doc.getExtra()) {
				TableItem tItem = new TableItem(table, SWT.NONE);
				tItem.setText(new String[] { extrakData.getUri(), extrakData.getDescription() });
			}
		}

		button1.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("uri", null);
				map.put("description", null);

				PackageDialog riscvDialog = new PackageDialog(button1.getShell(), "Add ExtrakData", map);
				map = riscvDialog.get();

				if (map != null) {
					ExtrakData extrakData = new ExtrakData();
					extrakData.setUri(map.get("uri"));
					extrakData.setDescription(map.get("description"));

					TableItem tItem = new TableItem(table, SWT.NONE);
					tItem.setText(new String[] { extrakData.getUri(), extrakData.getDescription() });

					// An empty or missing extra list is replaced by a new one holding the entry.
					if (CollectionUtils.isNotEmpty(doc.getExtra())) {
						doc.getExtra().add(extrakData);
					} else {
						List<ExtrakData> lDatas = new ArrayList<ExtrakData>();
						lDatas.add(extrakData);
						doc.setExtra(lDatas);
					}

					packageYmlEditor.setDirty(2);
				}
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		button2.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			// Removes the same index from the table and from the extra list.
			public void mouseDown(MouseEvent e) {
				int selIndex = table.getSelectionIndex();
				if (selIndex < 0) {
					return;
				}
				table.remove(selIndex);
				doc.getExtra().remove(selIndex);

				packageYmlEditor.setDirty(2);
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		table.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			// The dialog starts from the row's cells. Its result replaces the list entry at that
			// index and the row text, and a null map means cancel.
			public void mouseDoubleClick(MouseEvent e) {
				if (table.getSelectionIndex() < 0) {
					return;
				}

				int selIndex = table.getSelectionIndex();
				TableItem tItem = table.getSelection()[0];

				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("uri", tItem.getText(0));
				map.put("description", tItem.getText(1));
				PackageDialog riscvDialog = new PackageDialog(button1.getShell(), "Update ExtrakData", map);
				map = riscvDialog.get();

				if (map != null) {
					ExtrakData extrakData = new ExtrakData();
					extrakData.setUri(map.get("uri"));
					extrakData.setDescription(map.get("description"));

					tItem.setText(new String[] { extrakData.getUri(), extrakData.getDescription() });

					doc.getExtra().set(selIndex, extrakData);

					packageYmlEditor.setDirty(2);
				}
			}
		});
	}

	/**
	 * Adds an empty label that fills one grid cell, padding a row so the next control pair starts
	 * where the layout expects it.
	 */
	public void spiltCom(Composite com) {
		Label label0_2 = new Label(com, SWT.NONE);
		label0_2.setVisible(true);

		GridData grod0_2 = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		grod0_2.minimumHeight = height;
		label0_2.setLayoutData(grod0_2);
	}

	/**
	 * Creates one row of controls per recognised PackageYmlInfo field, found by reflection in
	 * whatever order getDeclaredFields returns. Fields not named below are skipped.
	 */
	private void createGeneral() {
		Group group = new Group(composite1, SWT.NONE);
		group.setText("General");
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 21, 1));
		group.setLayout(new GridLayout(21, true));

		Label label = new Label(group, SWT.NONE);
		label.setForeground(new Color(null, 77, 77, 77));
		label.setText("This section describes general information about this file.");
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 21, 1);
		gridData.minimumHeight = height;
		label.setLayoutData(gridData);

		if (newPackageYml == null) {
			return;
		}

		PackageYmlInfo riscvYmlInfo = newPackageYml.getInfo();
		// When info is missing, a fresh PackageYmlInfo supplies empty values for display.
		if (riscvYmlInfo == null) {
			riscvYmlInfo = new PackageYmlInfo();
		}

		Field[] fields = riscvYmlInfo.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			f.setAccessible(true);
			char[] cs = f.getName().toCharArray();
			// Upper-cases the first letter by shifting its char code down by 32, which maps a
			// lowercase ASCII letter to its capital. For example, "name" becomes "Name", the form
			// the key checks in createMinGeneralControl expect.
			cs[0] -= 32;
			String key = String.valueOf(cs);
			String value = null;

			try {
				if (f.getName().equals("contributors") || f.getName().equals("keywords")) {
					// List fields are joined with commas. The Keywords and Contributors controls,
					// however, read the lists straight from the model rather than from this value.
					value = StringUtils.isNotBlank(StringUtils.join((List) f.get(riscvYmlInfo), ",")) ? StringUtils.join((List) f.get(riscvYmlInfo), ",")
							: "";
				} else if (f.getName().equals("name") || f.getName().equals("description") || f.getName().equals("version")
						|| f.getName().equals("owner") || f.getName().equals("category") || f.getName().equals("license") || f.getName().equals("type")
						|| f.getName().equals("homepage")) {
					value = StringUtils.isNotBlank((String) f.get(riscvYmlInfo)) ? (String) f.get(riscvYmlInfo) : "";
				} else {
					continue;
				}
			} catch (Exception e) {
				LogsUtil.sys(e);
			}

			createMinGeneralControl(group, key, value);
		}
	}

	/**
	 * Builds the label and input for one general field and wires its edits into
	 * newPackageYml.getInfo(). The label takes 2 columns and the input 8, except for the list
	 * fields. Each widget gets its initial value before its listener is attached, so building the
	 * page does not mark the editor dirty.
	 */
	public void createMinGeneralControl(Composite composite, String key, String value) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(key + ":");
		label.setVisible(true);

		GridData gridData3;
		if (key.equals("Keywords") || key.equals("Contributors")) {
			// The list-valued keys get a label that spans three rows, matching the taller list and
			// button block beside them.
			gridData3 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3);
		} else {
			gridData3 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		}
		gridData3.minimumHeight = height;
		label.setLayoutData(gridData3);

		if (key.equals("Type")) {
			// Read-only, so only the eight listed types can be chosen.
			Combo combo = new Combo(composite, SWT.READ_ONLY);
			combo.add("sdk: Software Development Kit");
			combo.add("csp: Core Support Package");
			combo.add("ssp: SoC Support Package");
			combo.add("bsp: Board Support Package");
			combo.add("osp: RTOS Support Package");
			combo.add("mwp: Middleware Package");
			combo.add("app: Application Package");
			combo.add("bdp: Bundle Package");

			if (StringUtils.isNotBlank(value)) {
				// Each stored code selects the item at the position it was added. Any other value
				// leaves nothing selected.
				switch (value) {
				case "sdk":
					combo.select(0);
					break;
				case "csp":
					combo.select(1);
					break;
				case "ssp":
					combo.select(2);
					break;
				case "bsp":
					combo.select(3);
					break;
				case "osp":
					combo.select(4);
					break;
				case "mwp":
					combo.select(5);
					break;
				case "app":
					combo.select(6);
					break;
				case "bdp":
					combo.select(7);
					break;
				}
			}

			combo.setVisible(true);
			GridData gridData4 = new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1);
			gridData4.minimumHeight = height;
			combo.setLayoutData(gridData4);

			combo.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// Stores only the three-letter code before the colon. For example, "bsp: Board
					// Support Package" is stored as "bsp".
					newPackageYml.getInfo().setType(combo.getText().substring(0, 3));
					packageYmlEditor.setDirty(2);
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		} else if (key.equals("License")) {
			// Editable combo: the license list offers choices, and any typed text is stored as
			// well.
			Combo combo = new Combo(composite, SWT.NONE);

			if (Const.LICENSE_LIST != null && Const.LICENSE_LIST.length > 0) {
				for (String license : Const.LICENSE_LIST) {
					combo.add(license);
				}
			}
			if (StringUtils.isNotBlank(value)) {
				combo.setText(value);
			}

			combo.setVisible(true);
			GridData gridData4 = new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1);
			gridData4.minimumHeight = height;
			combo.setLayoutData(gridData4);

			combo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					newPackageYml.getInfo().setLicense(combo.getText());
					packageYmlEditor.setDirty(2);
				}
			});
		} else if (key.equals("Keywords") || key.equals("Contributors")) {
			// The list takes 6 columns across 2 rows. With the label's 2 columns and the buttons'
			// 2, the row is 10 columns wide.
			final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(composite, SWT.V_SCROLL | SWT.BORDER);
			GridData gridData4 = new GridData(SWT.FILL, SWT.FILL, true, false, 6, 2);
			gridData4.heightHint = 60;
			list.setLayoutData(gridData4);

			switch (key) {
			case "Keywords":
				if (CollectionUtils.isNotEmpty(newPackageYml.getInfo().getKeywords())) {
					newPackageYml.getInfo().getKeywords().forEach(m -> list.add(m));
				}
				break;
			case "Contributors":
				if (CollectionUtils.isNotEmpty(newPackageYml.getInfo().getContributors())) {
					newPackageYml.getInfo().getContributors().forEach(m -> list.add(m));
				}
				break;
			}

			Composite composite2 = new Composite(composite, SWT.NONE);
			composite2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2));
			composite2.setLayout(new RowLayout(2));

			Button button1 = new Button(composite2, 128);
			button1.setText("Add");
			button1.setLayoutData(new RowData(80, 30));

			Button button2 = new Button(composite2, 1024);
			button2.setText("Del ");
			button2.setLayoutData(new RowData(80, 30));

			button1.addMouseListener(new MouseListener() {
				public void mouseUp(MouseEvent e) {
				}

				public void mouseDown(MouseEvent e) {
					String title = null;
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put(key, null);

					switch (key) {
					case "Keywords":
						title = "Add keyword";
						break;
					case "Contributors":
						title = "Add Contributor";
						break;
					}

					PackageDialog riscvDialog = new PackageDialog(button1.getShell(), title, map);
					map = riscvDialog.get();

					// A cancelled dialog or a blank value adds nothing.
					if (map == null || StringUtils.isBlank(map.get(key))) {
						return;
					}

					list.add(map.get(key));

					switch (key) {
					case "Keywords":
						// After each change the model list is rebuilt from the widget's items. The
						// widget order is therefore authoritative, and the model holds the
						// fixed-size list that Arrays.asList returns.
						newPackageYml.getInfo().setKeywords(Arrays.asList(list.getItems()));
						break;
					case "Contributors":
						newPackageYml.getInfo().setContributors(Arrays.asList(list.getItems()));
						break;
					}

					packageYmlEditor.setDirty(2);
				}

				public void mouseDoubleClick(MouseEvent e) {
				}
			});

			button2.addMouseListener(new MouseListener() {
				public void mouseUp(MouseEvent e) {
				}

				public void mouseDown(MouseEvent e) {
					if (list.getSelectionIndex() < 0) {
						return;
					}
					list.remove(list.getSelectionIndex());

					switch (key) {
					case "Keywords":
						newPackageYml.getInfo().setKeywords(Arrays.asList(list.getItems()));
						break;
					case "Contributors":
						newPackageYml.getInfo().setContributors(Arrays.asList(list.getItems()));
						break;
					}

					packageYmlEditor.setDirty(2);
				}

				public void mouseDoubleClick(MouseEvent e) {
				}
			});

			list.addMouseListener(new MouseListener() {
				public void mouseUp(MouseEvent e) {
				}

				public void mouseDown(MouseEvent e) {
				}

				public void mouseDoubleClick(MouseEvent e) {
					if (list.getSelectionIndex() < 0) {
						return;
					}

					String title = null;
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put(key, list.getSelection()[0]);

					switch (key) {
					case "Keywords":
						title = "Update keyword";
						break;
					case "Contributors":
						title = "Update Contributor";
						break;
					}

					PackageDialog riscvDialog = new PackageDialog(button1.getShell(), title, map);
					map = riscvDialog.get();

					if (map == null) {
						return;
					}
					// Replaces the selected item in place, keeping its position, before the model
					// list is rebuilt.
					int num = list.getSelectionIndex();
					list.remove(num);
					list.add(map.get(key), num);

					switch (key) {
					case "Keywords":
						newPackageYml.getInfo().setKeywords(Arrays.asList(list.getItems()));
						break;
					case "Contributors":
						newPackageYml.getInfo().setContributors(Arrays.asList(list.getItems()));
						break;
					}

					packageYmlEditor.setDirty(2);
				}
			});
		} else {
			Text text = new Text(composite, SWT.BORDER);
			if (StringUtils.isNotBlank(value)) {
				text.setText(value);
			}
			if (key.equals("Version")) {
				text.setMessage("Start with a number, For example 1.2.3");
			}

			text.setVisible(true);
			GridData gridData4 = new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1);
			gridData4.minimumHeight = height;
			text.setLayoutData(gridData4);

			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Only these six keys reach the text branch. Type, License and the two list
					// keys are handled by the branches above.
					switch (key) {
					case "Name":
						newPackageYml.getInfo().setName(text.getText());
						break;
					case "Description":
						newPackageYml.getInfo().setDescription(text.getText());
						break;
					case "Version":
						newPackageYml.getInfo().setVersion(text.getText());
						break;
					case "Owner":
						newPackageYml.getInfo().setOwner(text.getText());
						break;
					case "Category":
						newPackageYml.getInfo().setCategory(text.getText());
						break;
					case "Homepage":
						newPackageYml.getInfo().setHomepage(text.getText());
						break;
					}
					packageYmlEditor.setDirty(2);
				}
			});
		}

		// A spacer follows these keys so that, for example, Name (10) + spacer (1) + the next
		// field (10) fills the 21-column row.
		if (key.equals("Name") || key.equals("Version") || key.equals("Type") || key.equals("Category") || key.equals("Keywords")) {
			spiltCom(composite);
		}
	}

	/**
	 * Builds the label and input for one packinfo or doc field. Each listener fetches the current
	 * packinfo from the model, or makes a new one when it is missing, writes the value and sets
	 * the packinfo back on the model.
	 */
	public void createMinPackInfoControl(Composite composite, String key, String value) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(key + ":");
		label.setVisible(true);

		GridData gridData3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData3.minimumHeight = height;
		label.setLayoutData(gridData3);

		if (key.equals("Core_vendor")) {
			Combo combo = new Combo(composite, SWT.NONE);
			// The only suggestion is the Core_Vendor resource text. The combo is not read-only, so
			// typed text is stored too.
			combo.add(Const.resource.getString("Core_Vendor"));
			if (StringUtils.isNotBlank(value)) {
				combo.setText(value);
			}

			GridData gridData4 = new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1);
			gridData4.minimumHeight = height;
			combo.setLayoutData(gridData4);

			combo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					PackageYmlPackinfo packinfo = new PackageYmlPackinfo();
					if (newPackageYml.getInfo().getPackinfo() != null) {
						packinfo = newPackageYml.getInfo().getPackinfo();
					}

					Doc doc = new Doc();
					if (packinfo != null && packinfo.getDoc() != null) {
						doc = packinfo.getDoc();
					}

					packinfo.setCore_vendor(combo.getText());

					newPackageYml.getInfo().setPackinfo(packinfo);
					packageYmlEditor.setDirty(2);
				}
			});
		} else {
			Text text = new Text(composite, SWT.BORDER);
			if (StringUtils.isNotBlank(value)) {
				text.setText(value);
			}

			text.setVisible(true);
			GridData gridData4 = new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1);
			gridData4.minimumHeight = height;
			text.setLayoutData(gridData4);

			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {

					PackageYmlPackinfo packinfo = new PackageYmlPackinfo();
					if (newPackageYml.getInfo().getPackinfo() != null) {
						packinfo = newPackageYml.getInfo().getPackinfo();
					}

					// Reuses the existing doc when there is one. The doc cases set it back on
					// packinfo, so a Doc created here becomes part of the model.
					Doc doc = new Doc();
					if (packinfo != null && packinfo.getDoc() != null) {
						doc = packinfo.getDoc();
					}

					switch (key) {
					case "Vendor":
						packinfo.setVendor(text.getText());
						break;
					case "Name":
						packinfo.setName(text.getText());
						break;
					case "Website":
						doc.setWebsite(text.getText());
						packinfo.setDoc(doc);
						break;
					case "Sch":
						doc.setSch(text.getText());
						packinfo.setDoc(doc);
						break;
					case "Datasheet":
						doc.setDatasheet(text.getText());
						packinfo.setDoc(doc);
						break;
					case "Usermanual":
						doc.setUsermanual(text.getText());
						packinfo.setDoc(doc);
						break;
					}
					newPackageYml.getInfo().setPackinfo(packinfo);
					packageYmlEditor.setDirty(2);
				}
			});
		}
	}

	/**
	 * Disposes every child of the form body and rebuilds it. The body itself survives, which is
	 * why creatContent removes the old focus listener.
	 */
	public void refresh() {
		for (Control control : parent.getChildren()) {
			control.dispose();
		}
		creatContent();
	}

	/**
	 * Loads the file twice. SnakeYAML with a SafeConstructor produces plain maps, lists and
	 * scalars for the header fields, and a line scan captures the raw text of five indented
	 * sections. The results then become the two PackageYmlDto copies.
	 */
	public void init() {
		Yaml yaml = new Yaml(new SafeConstructor());

		FileInputStream f = null;
		FileReader fr = null;
		try {
			f = new FileInputStream(packageYmlEditor.getPath());
			// An empty file loads as null. That and any other failure in this method land in the
			// catch, which logs it and keeps its text for the error label of the page.
			Map<String, Object> map = (Map<String, Object>) yaml.load(f);

			PackageYmlInfo info = new PackageYmlInfo();

			// Scalars are copied with toString, so YAML numbers become text. For example, version
			// 1.2 parses as a number and is stored as "1.2", while 1.2.3 is already a string.
			if (map.containsKey("name") && map.get("name") != null) {
				info.setName(map.get("name").toString());
			}
			if (map.containsKey("description") && map.get("description") != null) {
				info.setDescription(map.get("description").toString());
			}
			if (map.containsKey("version") && map.get("version") != null) {
				info.setVersion(map.get("version").toString());
			}
			if (map.containsKey("owner") && map.get("owner") != null) {
				info.setOwner(map.get("owner").toString());
			}
			if (map.containsKey("type") && map.get("type") != null) {
				info.setType(map.get("type").toString());
			}
			if (map.containsKey("license") && map.get("license") != null) {
				info.setLicense(map.get("license").toString());
			}
			if (map.containsKey("category") && map.get("category") != null) {
				info.setCategory(map.get("category").toString());
			}
			if (map.containsKey("homepage") && map.get("homepage") != null) {
				info.setHomepage(map.get("homepage").toString());
			}
			if (map.containsKey("keywords") && map.get("keywords") != null) {
				info.setKeywords((List<String>) map.get("keywords"));
			}
			if (map.containsKey("contributors") && map.get("contributors") != null) {
				info.setContributors((List<String>) map.get("contributors"));
			}

			if (map.containsKey("packinfo") && map.get("packinfo") != null) {
				// packinfo is turned from a raw map into a PackageYmlPackinfo by serializing it to
				// JSON and parsing it back.
				PackageYmlPackinfo riscvYmlPackinfo = JSON.parseObject(JSON.toJSONString(map.get("packinfo")), PackageYmlPackinfo.class);
				info.setPackinfo(riscvYmlPackinfo);
			}

			if (map.containsKey("dependencies") && map.get("dependencies") != null) {
				info.setDependencies((List<Dependencie>) map.get("dependencies"));
			}

			// A fresh DTO, so a section absent from the file stays null and nothing is left over
			// from an earlier load.
			oldPackageYml = new PackageYmlDto();
			fr = new FileReader(packageYmlEditor.getPath());
			BufferedReader bf = new BufferedReader(fr);
			String str = "";
			String id = "";
			String st;
			// bo marks that a section is being captured, id names that section and str accumulates
			// its lines. A new section key opens a capture only while no section is open.
			Boolean bo = false;

			while ((st = bf.readLine()) != null) {
				// Lines starting with "##" are skipped everywhere, even inside a section.
				if (st.startsWith("##")) {
					continue;
				} else if (st.startsWith("configuration") && !bo) {
					id = "configuration";
					bo = true;
					continue;
				} else if (st.startsWith("setconfig") && !bo) {
					id = "setconfig";
					bo = true;
					continue;
				} else if (st.startsWith("codemanage") && !bo) {
					id = "codemanage";
					bo = true;
					continue;
				} else if (st.startsWith("debugconfig") && !bo) {
					id = "debugconfig";
					bo = true;
					continue;
				} else if (st.startsWith("buildconfig") && !bo) {
					id = "buildconfig";
					bo = true;
					continue;
				}

				if (!bo) {
					continue;
				}

				// an unindented, non-blank line ends the current section
				if (!st.startsWith("  ") && !StringUtils.isBlank(st)) {
					// Stores the text collected so far under the open section and closes it. The
					// same line may then open the next section. For example, "configuration:", "
					// a: 1", "name: x" stores "  a: 1" plus a line feed as the configuration text,
					// and "name: x" opens nothing.
					switch (id) {
					case "configuration":
						oldPackageYml.setConfStr(str);
						break;
					case "setconfig":
						oldPackageYml.setSetStr(str);
						break;
					case "codemanage":
						oldPackageYml.setCodeStr(str);
						break;
					case "debugconfig":
						oldPackageYml.setDebugStr(str);
						break;
					case "buildconfig":
						oldPackageYml.setBuildStr(str);
						break;
					}
					str = "";
					bo = false;
					id = "";

					if (st.startsWith("configuration") && !bo) {
						id = "configuration";
						bo = true;
						continue;
					} else if (st.startsWith("setconfig") && !bo) {
						id = "setconfig";
						bo = true;
						continue;
					} else if (st.startsWith("codemanage") && !bo) {
						id = "codemanage";
						bo = true;
						continue;
					} else if (st.startsWith("debugconfig") && !bo) {
						id = "debugconfig";
						bo = true;
						continue;
					} else if (st.startsWith("buildconfig") && !bo) {
						id = "buildconfig";
						bo = true;
						continue;
					}
				} else {
					// Indented or blank lines are kept verbatim, each followed by Const.LINE_FEED.
					str = str + st + Const.LINE_FEED;
				}
			}

			// Stores a section that was still open at end of file. When an unindented line already
			// closed it, id is empty and nothing is stored.
			switch (id) {
			case "configuration":
				oldPackageYml.setConfStr(str);
				break;
			case "setconfig":
				oldPackageYml.setSetStr(str);
				break;
			case "codemanage":
				oldPackageYml.setCodeStr(str);
				break;
			case "debugconfig":
				oldPackageYml.setDebugStr(str);
				break;
			case "buildconfig":
				oldPackageYml.setBuildStr(str);
				break;
			}
			str = "";
			bo = false;

			// These explicit closes cover the normal path. The quiet closes in finally cover paths
			// where an exception skipped them.
			bf.close();
			fr.close();
			f.close();

			oldPackageYml.setInfo(info);

			oldPackageYml.setTitle(packageYmlEditor.getLdFile().getName());
			oldPackageYml.setImage(image);

			// Two JSON round trips give the edited copy and the disk copy no shared objects, so
			// edits through the widgets leave oldPackageYml untouched.
			newPackageYml = JSON.parseObject(JSON.toJSONString(oldPackageYml), PackageYmlDto.class);
			oldPackageYml = JSON.parseObject(JSON.toJSONString(newPackageYml), PackageYmlDto.class);

			setTitle(packageYmlEditor.getLdFile().getName());
			setTitleImage(image);
			// Cleared on success so that a refresh after the file has been fixed shows the tabs
			// again.
			this.errorMessage = "";
		} catch (Exception e) {
			LogsUtil.sys(e);
			// Keeps the exception's class and message text for the error label that creatContent
			// shows.
			this.errorMessage = e.toString();
		} finally {
			IOUtils.closeQuietly(f, LogsUtil::sys);
			IOUtils.closeQuietly(fr, LogsUtil::sys);
		}
	}

}
