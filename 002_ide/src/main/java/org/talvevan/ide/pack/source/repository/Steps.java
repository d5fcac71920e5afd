package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

/**
 * A pre- or post-build step: the command and its description. Both may be null.
 */
public class Steps implements Serializable {
	private static final long serialVersionUID = 1L;

	private String command;
	private String description;

	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
