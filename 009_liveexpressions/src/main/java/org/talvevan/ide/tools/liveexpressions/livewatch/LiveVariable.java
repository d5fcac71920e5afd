package org.talvevan.ide.tools.liveexpressions.livewatch;

import java.util.List;

/**
 * The settings of a new live plot that ChartSettingsDialog collects: its title, axis titles and
 * plotted variables.
 */
public class LiveVariable {
	private String title;
	private String xTitle;
	private String yTitle;
	private List<String> variables;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setxTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public void setyTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public void setVariables(List<String> variables) {
		this.variables = variables;
	}
}
