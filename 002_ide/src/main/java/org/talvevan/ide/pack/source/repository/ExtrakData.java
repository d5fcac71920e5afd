package org.talvevan.ide.pack.source.repository;

import java.io.Serializable;

/**
 * An extra document of a package: a description and a uri, which is a URL or a path inside the
 * package. Both may be null.
 */
public class ExtrakData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String description;
	private String uri;

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
}
