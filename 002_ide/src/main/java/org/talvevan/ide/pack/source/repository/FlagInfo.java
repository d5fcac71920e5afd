package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

/**
 * One entry of flags and unflags with an optional condition. No getter supplies a default, so any
 * of the three may be null.
 */
public class FlagInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String flags;
	private String condition;
	private String unflags;

	public String getFlags() {
		return flags;
	}
	public void setFlags(String flags) {
		this.flags = flags;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getUnflags() {
		return unflags;
	}
	public void setUnflags(String unflags) {
		this.unflags = unflags;
	}
}
