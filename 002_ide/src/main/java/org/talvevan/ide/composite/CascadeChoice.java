/*
 * Read-only text box whose click opens a borderless popup tree; double-clicking a leaf selects the
 * path from the root to that leaf. The tree is rebuilt from the conf's cascader parameter on every
 * click. Each Map key becomes a node whose list value holds its children, and each String becomes
 * a leaf. The chosen path is kept in selet, root first. The box shows only the path's last
 * element, and the wizard page receives the whole path as a bracketed, comma-joined string through
 * changeConfig.
 */
package org.talvevan.ide.composite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.wizard.ui.ProjectWizardPage2;

/**
 * 级联选择控件：只读文本框，点击后弹出选择树
 */
public class CascadeChoice extends Composite {
	String name = null;
	ProjectWizardPage2 projectWizardPage2;
	Text _text = null;
	List<Object> list = null;
	/**
	 * Selected path, root first; null until a default value is given or a leaf is double-clicked.
	 */
	String[] selet = null;
	Shell _floatShell = null;
	/**
	 * Created only by initFloatShell, so it is null until the popup has been opened once.
	 */
	Tree _tree = null;

	/**
	 * [初始化控件]
	 * 
	 * @param page
	 * @param parent
	 * @param name
	 * @param conf
	 */
	public CascadeChoice(WizardPage page,final Composite parent, String name, Conf conf) {

		super(parent, SWT.NONE);
		this.name = name;
		this.projectWizardPage2 = (ProjectWizardPage2) page;
		this.list = conf.getCascader_param();
		// A default such as ["a","b"] is stripped of its brackets and quotes, then split on commas
		// into {a, b}.
		if(StringUtils.isNotBlank(conf.getDefault_value())){
			this.selet = StringUtils.stripAll(conf.getDefault_value().trim().replace("[", "").replace("]", "").replace("\"", "").split(","));
		}
		init();
	}

	private void init() {
		GridLayout layout = new GridLayout();
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		_text = new Text(this,SWT.BORDER | SWT.READ_ONLY);
		_text.setLayoutData(new GridData(GridData.FILL_BOTH));
		_text.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		// Showing the default also reports it to the wizard page during construction.
		if(selet != null){
			displayText();
		}
		_text.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				super.mouseDown(event);
				initFloatShell();// 下拉框创建树结构
			}
		});
		_text.setToolTipText(_text.getText());
	}

	/**
	 * [点击 显示tree 上的具体内容]
	 */
	private void initFloatShell() {
		// The popup is placed in display coordinates just below the text box, as wide as the box
		// and 100 pixels high.
		Point p = _text.getParent().toDisplay(_text.getLocation());// 以_text字段的x，y为基准生成_shell
		Point size = _text.getSize();
		Rectangle shellRect = new Rectangle(p.x, p.y + size.y, size.x, 0);
		_floatShell = new Shell(this.getShell(), SWT.NO_TRIM);
		GridLayout gl=new GridLayout();
		gl.marginBottom=2;
		gl.marginTop=2;
		gl.marginRight=2;
		gl.marginLeft=2;
		gl.marginWidth=0;
		gl.marginHeight=0;
		_floatShell.setLayout(gl);
		_tree = new Tree(_floatShell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		// Entries that are neither a Map nor a String are skipped.
		for (Object object : list) {
			if(object instanceof Map){
				Map<String,List<Object>> map = (Map<String,List<Object>>)object;
				for (String key : map.keySet()) {
					TreeItem item = new TreeItem(_tree, SWT.NONE);
					item.setText(key);
					createTree(item,map.get(key));
				}
			} else if(object instanceof String){
				TreeItem item = new TreeItem(_tree, SWT.NONE);
				item.setText(object.toString());
			}
		}
		// Reselects the stored path: first the top-level item matching selet[0], then at each
		// level the child matching the next element. num is shared across passes of the outer
		// loop, so the descent runs once. An element with no match leaves the current item
		// selected.
		if(selet != null){
			int num = 1;
			TreeItem treeItem = null;
			
			for (TreeItem item : _tree.getItems()) {
				if(item.getText().equals(selet[0])){
					treeItem = item;
					break;
				}
			}
			for (Object object : list) {
				for (;treeItem != null && num < selet.length; num ++) {
					for (TreeItem item : treeItem.getItems()) {
						if(item.getText().equals(selet[num])){
							treeItem = item;
							break;
						}
					}
				}
			}
			if(treeItem != null){
				_tree.select(treeItem);
			}
		}
		GridData gd = new GridData(GridData.FILL_BOTH);
		_tree.setLayoutData(gd);

		_floatShell.setSize(shellRect.width, 100);// 设置页面上的显示区域的长宽
		_floatShell.setLocation(shellRect.x, shellRect.y);
		// Listener de tree
		_tree.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			// event bouton de souris
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (_tree.getSelection().length == 0) {
					return;
				}
				TreeItem item = _tree.getSelection()[0];
				// Only leaves can be chosen; double-clicking a node with children does nothing.
				if (item.getItemCount() != 0) {
					return;
				}
				List<String> list = new ArrayList<String>();
				list.add(item.getText());
				// Collects names from the leaf upward and then reverses them: leaf c under b under
				// a gives list [c, b, a] and selet {a, b, c}.
				while (item.getParentItem() != null) {
					TreeItem item2 = item.getParentItem();
					list.add(item2.getText());
					item = item2;
				}
				selet = new String[list.size()];
				for(int i = 0; i < list.size(); i ++){//反转
					selet[i] = list.get(list.size() - 1 - i);
				}
				_floatShell.dispose();
				
				displayText();
				_text.setToolTipText(_text.getText());
				// Laid out again because the new text can change the preferred width.
				projectWizardPage2.getMainContainer().layout();
			}

		});
		// Listener de la fenetre
		_floatShell.addShellListener(new ShellListener() {
			@Override
			public void shellIconified(ShellEvent e) {
			}

			@Override
			public void shellDeiconified(ShellEvent e) {
			}

			@Override
			public void shellDeactivated(ShellEvent e) { // Judge focus loss
				_floatShell.dispose();
			}

			@Override
			public void shellClosed(ShellEvent e) {
			}

			@Override
			public void shellActivated(ShellEvent e) {
			}
		});
		_floatShell.open();

	}

	/**
	 * [显示所选路径的最后一项并通知向导页]
	 */
	private void displayText() {
		// Shows only the leaf, for example c for {a, b, c}, and passes the full path to the wizard
		// page.
		_text.setText(selet[selet.length - 1]);
		projectWizardPage2.changeConfig(name, getText());
	}
	
	/**
	 * [递归创建树节点]
	 * @param tree
	 * @param children
	 */
	private void createTree(TreeItem tree, List<Object> children) {
		for (Object object : children) {
			if(object instanceof Map){
				Map<String,List<Object>> map = (Map<String,List<Object>>)object;
				for (String key : map.keySet()) {
					TreeItem item = new TreeItem(tree, SWT.NONE);
					item.setText(key);
					createTree(item, map.get(key));
				}
			} else if(object instanceof String){
				TreeItem item = new TreeItem(tree, SWT.NONE);
				item.setText(object.toString());
			}
		}
	}

	public String getText() {
		// Example: {a, b, c} gives [a,b,c] and a top-level leaf {a} gives [a]. selet must be set
		// before this is called.
		if (selet.length > 0) {
			String str = "[" + StringUtils.join(selet, ",") + "]";
			return str.replace("\"", "");
		}
		return "[]";

	}

	public void setText(String str) {
		// Parses the same format as the default value. Only the tree selection changes; neither
		// the text box nor the wizard page is updated, and the popup tree must already exist.
		selet = str.replace("[", "").replace("]", "").replace("\"", "").split(",");
		int num = 1;
		TreeItem treeItem = null;
		
		for (TreeItem item : _tree.getItems()) {
			if(item.getText().equals(selet[0])){
				treeItem = item;
				break;
			}
		}
		for (Object object : list) {
			for (;treeItem != null && num < selet.length; num ++) {
				for (TreeItem item : treeItem.getItems()) {
					if(item.getText().equals(selet[num])){
						treeItem = item;
						break;
					}
				}
			}
		}
		if(treeItem != null){
			_tree.select(treeItem);
		}
	}

	@Override
	public void setToolTipText(String string) {
		_text.setToolTipText(string);
	}

	public void setMessage(String string) {
		// Sets the hint the text box shows while it is empty.
		_text.setMessage(string);
	}
}
