/*
 * The Startup tab of an RVProf configuration: the target's initialization and run settings that
 * the project wizard writes with the configuration (resets, extra commands, semihosting, RAM
 * debugging, continue), shown and edited under their rvprof.* names.
 */
package org.talvevan.ide.tools.rvprof.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talvevan.ide.tools.rvprof.Activator;

/**
 * Each widget is registered under an attribute name as it is made; initializeFrom and performApply
 * join PREFIX with those names, while setDefaults writes the names in the two default maps.
 */
public class TabStartup extends AbstractLaunchConfigurationTab {

	/**
	 * Joined with a short name, so "doFirstReset" becomes the attribute
	 * "org.talvevan.ide.tools.rvprof.doFirstReset".
	 */
	private static final String PREFIX = "org.talvevan.ide.tools.rvprof.";

	/** The values of a new configuration, by attribute name (as the project wizard writes them). */
	private static final Map<String, Boolean> CHECK_DEFAULTS = Map.of("doFirstReset", false, "enableSemihosting", true,
			"doDebugInRam", false, "doSecondReset", true, "doContinue", true);
	/**
	 * Every name passed to check needs an entry in CHECK_DEFAULTS and every name passed to text
	 * one here, because initializeFrom passes the looked-up value as the attribute's fallback.
	 */
	private static final Map<String, String> TEXT_DEFAULTS = Map.of("firstResetType", "init", "otherInitCommands", "",
			"secondResetType", "halt", "otherRunCommands", "");

	/** The check boxes and texts, by attribute name. */
	private final Map<String, Button> fChecks = new LinkedHashMap<>();
	/**
	 * Insertion-ordered, so fields are read and written in the order createControl adds them.
	 */
	private final Map<String, Text> fTexts = new LinkedHashMap<>();

	@Override
	public String getName() {
		return "Startup";
	}

	@Override
	public String getId() {
		return "org.talvevan.ide.tools.rvprof.ui.startuptab";
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		// A single-column grid stacks the two groups vertically.
		comp.setLayout(new GridLayout());

		Group init = group(comp, "Initialization Commands");
		check(init, "doFirstReset", "Initial Reset and Halt");
		text(init, "firstResetType", "Type:", false);
		check(init, "enableSemihosting", "Enable semihosting");
		text(init, "otherInitCommands", "Other commands:", true);

		Group run = group(comp, "Run/Restart Commands");
		check(run, "doDebugInRam", "Debug in RAM");
		check(run, "doSecondReset", "Pre-run/Restart reset");
		text(run, "secondResetType", "Type:", false);
		text(run, "otherRunCommands", "Other commands:", true);
		check(run, "doContinue", "Continue");
	}

	private static Group group(Composite parent, String title) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		// Two columns let a text's label and field share one row, while check boxes span both
		// columns.
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	private void check(Composite parent, String name, String label) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(label);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		button.setLayoutData(data);
		// Any change schedules the tab's update job, so the launch dialog refreshes after each
		// edit.
		button.addListener(SWT.Selection, e -> scheduleUpdateJob());
		fChecks.put(name, button);
	}

	private void text(Composite parent, String name, String label, boolean multi) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, multi ? SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL : SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		if (multi) {
			// Multi-line fields get a fixed height hint of 60 so several command lines show at
			// once.
			data.heightHint = 60;
		}
		text.setLayoutData(data);
		text.addModifyListener(e -> scheduleUpdateJob());
		fTexts.put(name, text);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// A CoreException from any attribute is logged and leaves the remaining widgets as they
		// were.
		try {
			for (Map.Entry<String, Button> check : fChecks.entrySet()) {
				check.getValue().setSelection(configuration.getAttribute(PREFIX + check.getKey(), CHECK_DEFAULTS.get(check.getKey())));
			}
			for (Map.Entry<String, Text> text : fTexts.entrySet()) {
				text.getValue().setText(configuration.getAttribute(PREFIX + text.getKey(), TEXT_DEFAULTS.get(text.getKey())));
			}
		} catch (CoreException e) {
			Activator.log(e.getStatus());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		fChecks.forEach((name, button) -> configuration.setAttribute(PREFIX + name, button.getSelection()));
		// Text is trimmed before it is stored, so leading or trailing blanks and newlines in the
		// command fields are dropped.
		fTexts.forEach((name, text) -> configuration.setAttribute(PREFIX + name, text.getText().trim()));
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Writes from the maps, not the widgets, so it works before createControl has built any
		// control.
		CHECK_DEFAULTS.forEach((name, value) -> configuration.setAttribute(PREFIX + name, value));
		TEXT_DEFAULTS.forEach((name, value) -> configuration.setAttribute(PREFIX + name, value));
	}
}
