/*
 * Builds a row of SWT spinners for one numeric wizard setting, one spinner per configured range,
 * and reports their values as a bracketed list. The constructor parses the range text and any
 * defaults, and then init creates each spinner and tags it with its index. getText and setText use
 * that index to match spinners with list positions. A change in any spinner sends the whole list
 * to the page through changeConfig and re-lays out the page's main container.
 */
package org.talvevan.ide.composite;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.util.LogsUtil;
import org.talvevan.ide.wizard.ui.ProjectWizardPage2;

public class MultiSpinner extends Composite{
	
	ProjectWizardPage2 projectPage2;
	String name = null;
	
	String[] arr=null;
	
	int[] valueArr=null;
	
	public MultiSpinner(WizardPage page,Composite parent, String name,Conf conf) {
		super(parent, SWT.None);
		this.projectPage2 = (ProjectWizardPage2) page;
		this.name = name;
		
		try {
			String rangeText = conf.getParam().getRange();
			rangeText.length();
			rangeText.replace("[","").length();
			
			String range = conf.getParam().getRange().replace(" ","");
			// Once spaces are removed, "[0,10],[1,20,2]" loses its outer brackets and splits on
			// "],[" into "0,10" and "1,20,2". A single "[0,100,5]" becomes the one entry
			// "0,100,5".
			if(range.indexOf("],[") != -1) {
				arr=range.substring(1, range.length()-1).split("],\\[");
				valueArr=new int[arr.length];
			}else {
				arr=new String[1];
				valueArr=new int[1];
				arr[0]=range.substring(1, range.length()-1);
			}
			
			if(StringUtils.isNotBlank(conf.getDefault_value())) {
				String[] strArr = conf.getDefault_value().trim()
						.replace("[", "")
						.replace("]", "")
						.replace("\"", "")
						.split(",");
				for (int i = 0; i < strArr.length; i++) {
					// A default such as "[3, 7]" fills valueArr in range order, giving 3 and then
					// 7.
					valueArr[i]=Integer.valueOf(strArr[i].trim());
				}
			}
		} catch (Exception e) {
			LogsUtil.sys(e);
		}finally {
			init();
		}

	}
	private void init() {
		GridLayout layout = new GridLayout(5, true);
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		this.setLayout(layout);
		
		for (int i = 0; i < arr.length; i++) {
			String[] str=arr[i].split(",");
			Spinner spinner=new Spinner(this, SWT.BORDER);
			GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
			layoutData.minimumWidth = 70;
			spinner.setLayoutData(layoutData);
			// Each range lists the minimum, the maximum and an optional step, and the step
			// defaults to 1 when it is absent.
			if(str.length<3) {
				spinner.setIncrement(1);
			}else {
				spinner.setIncrement(Integer.parseInt(str[2].trim()));
			}
			// The maximum is set first because SWT ignores a minimum above the current maximum, so
			// a range from 200 to 300 would otherwise keep the default lower bound.
			spinner.setMaximum(Integer.parseInt(str[1].trim()));
			spinner.setMinimum(Integer.parseInt(str[0].trim()));
			
			if(valueArr!=null&&valueArr.length>i) {
				spinner.setSelection(valueArr[i]);
			}
			// The index ties this spinner to slot i of valueArr and to token i in setText.
			spinner.setData(i);

			spinner.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					projectPage2.changeConfig(name,getText());
					projectPage2.getMainContainer().layout();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent arg0) {
				}
			});
		}
		// Seeds the page's data map with the starting values under this setting's name.
		projectPage2.getData().put(name,getText());
	}
	/**
	 * Joins the spinner values in child order and copies each into valueArr, so spinners holding 3
	 * and 7 give "[3,7]".
	 */
	public String getText() {
		StringBuilder sBuilder = new StringBuilder();
		
		for (Control c : this.getChildren()) {
			if(c instanceof Spinner) {
				Spinner spinner =(Spinner)c;
				int i=(int)spinner.getData();
				valueArr[i]=spinner.getSelection();
				sBuilder.append(","+spinner.getSelection());
			}
		}
		String str = "["+sBuilder.toString().substring(1)+"]";
		return str.replace("\"", "");
	}
	/**
	 * Takes the same bracketed list form and sets each spinner from the trimmed token at its
	 * stored index.
	 */
	public void setText(String str) {

		List<String> selectList = Arrays.asList(str.replace("[", "").replace("]", "").replace("\"", "").split(","));
		for (int i = 0; i < selectList.size(); i++) {
			if (selectList.get(i) != null) {
				selectList.set(i, selectList.get(i).trim());
			} else {
				selectList.set(i, "");
			}
		}
		
		for (Control control : this.getChildren()) {
			if(control instanceof Spinner) {
				Spinner spinner =(Spinner)control;
				spinner.setSelection(spinner.getIncrement());
				spinner.setSelection(Integer.valueOf(selectList.get((int)spinner.getData())));
			}
		}
	}
	//设置鼠标悬停文字提示
	public void setToolTipText(String string) {
		for (Control control : this.getChildren()) {
			control.setToolTipText(string);
		}
	}
	
}
