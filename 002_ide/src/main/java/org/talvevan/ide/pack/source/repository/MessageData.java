package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

/**
 * One owner the signed-in user may publish packages under.
 */
public class MessageData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String owner;

	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
}
