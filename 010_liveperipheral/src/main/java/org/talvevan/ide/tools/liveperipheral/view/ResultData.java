/*
 * One read of a register, as LiveDate keeps it for the CSV export: the request id, the value as
 * decimal text, the bytes read as hex text, when the read ended and the register read.
 */
package org.talvevan.ide.tools.liveperipheral.view;

import org.talvevan.ide.tools.liveperipheral.model.Register;

public class ResultData {
	private int requestId;
	private String value;
	private String hexdata;
	private long endTime;
	private Register expr;

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getHexdata() {
		return hexdata;
	}

	public void setHexdata(String hexdata) {
		this.hexdata = hexdata;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public Register getExpr() {
		return expr;
	}

	public void setExpr(Register expr) {
		this.expr = expr;
	}
}
