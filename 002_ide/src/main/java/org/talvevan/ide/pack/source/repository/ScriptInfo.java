package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

/**
 * One linker script entry with an optional condition. Both may be null.
 */
public class ScriptInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String script;
	private String condition;

	public String getScript() {
		return script;
	}
	public void setScript(String script) {
		this.script = script;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
}
