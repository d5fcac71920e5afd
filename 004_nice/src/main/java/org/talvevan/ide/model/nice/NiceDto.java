/*
 * Serializable wrapper holding one map from string keys to NiceData entries; the map stays null
 * until setNiceDto stores one, and the getter returns it as is.
 */
package org.talvevan.ide.model.nice;

import java.io.Serializable;
import java.util.Map;

public class NiceDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Map<String, NiceData> niceDto;
	
	public NiceDto() {
		super();
	}

	public Map<String, NiceData> getNiceDto() {
		return niceDto;
	}

	public void setNiceDto(Map<String, NiceData> niceDto) {
		this.niceDto = niceDto;
	}
}
