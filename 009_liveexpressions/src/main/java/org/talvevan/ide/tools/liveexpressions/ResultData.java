package org.talvevan.ide.tools.liveexpressions;

/**
 * One sample of a live-watched expression, kept under its request id: the value in natural format,
 * the value's bytes as hex, and when the read ended. The plot, the CSV export and the auto-save
 * read these.
 */
public class ResultData
{
  private int requestId;
  private String value;
  private String hexdata;
  private String batchNumber;
  private long startTime;
  private long endTime;
  private Expression expr;

  public int getRequestId()
  {
    return requestId;
  }

  public void setRequestId(int requestId)
  {
    this.requestId = requestId;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public String getHexdata()
  {
    return hexdata;
  }

  public void setHexdata(String hexdata)
  {
    this.hexdata = hexdata;
  }

  public void setBatchNumber(String batchNumber)
  {
    this.batchNumber = batchNumber;
  }

  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }

  public long getEndTime()
  {
    return endTime;
  }

  public void setEndTime(long endTime)
  {
    this.endTime = endTime;
  }

  public Expression getExpr()
  {
    return expr;
  }

  public void setExpr(Expression expr)
  {
    this.expr = expr;
  }
}
