package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;
import java.util.List;

/**
 * The sign-in answer of the server: status 1 is signed in, -1 is not yet a certified developer;
 * data lists the owners. No getter supplies a default.
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	private int status;
	private List<MessageData> data;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<MessageData> getData() {
		return data;
	}
	public void setData(List<MessageData> data) {
		this.data = data;
	}
}
