/*
 * Carries one parsed reply: batch number, signed status, hex payload and accumulated error text,
 * all set by the telnet reader. After the reply arrives, the requester adds the expression
 * details, decoded value and timing. Getters and setters only, with no checks or conversion.
 */
package org.talvevan.ide.tools.liveservice.telnet;

public class TelnetData {
	/**
	 * Hex digits without a prefix, as captured from the reply line; null when the reply had no
	 * payload.
	 */
	private String hexdata;
	/**
	 * Kept as text. Callers run Integer.parseInt on it, so a null or non-numeric status makes that
	 * call throw.
	 */
	private String status;
	private String value;
	private String batchNumber;
	private String errormsg;
	private String expression;
	/**
	 * These three start empty rather than null, unlike the other text fields.
	 */
	private String gdbVarName = "";
	private String type = "";
	private String gdbPathExpression;
	private String address = "";
	/**
	 * Wall-clock milliseconds, set by the requester around its exchange with the server.
	 */
	private long startTime;
	private long endTime;
	/** The caller's expression the reply belongs to. */
	private Object expr;

	public String getHexdata() {
		return hexdata;
	}

	public void setHexdata(String hexdata) {
		this.hexdata = hexdata;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getGdbVarName() {
		return gdbVarName;
	}

	public void setGdbVarName(String gdbVarName) {
		this.gdbVarName = gdbVarName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGdbPathExpression() {
		return this.gdbPathExpression;
	}

	public void setGdbPathExpression(String gdbPathExpression) {
		this.gdbPathExpression = gdbPathExpression;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public Object getExpr() {
		return expr;
	}

	public void setExpr(Object expr) {
		this.expr = expr;
	}
}
