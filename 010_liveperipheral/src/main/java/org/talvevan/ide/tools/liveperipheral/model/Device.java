/*
 * Holds device-level attributes such as version, default register size, width, size, access and
 * reset settings, as plain getters and setters. Values that may be undefined use HexOrDecimal and
 * start as NO_VALUE; text values start as null.
 */
package org.talvevan.ide.tools.liveperipheral.model;

public class Device extends TreeNode
{
	private String version;
	/**
	 * Set only through the four-argument constructor; the two-argument one leaves it NO_VALUE, and
	 * there is no setter.
	 */
	private HexOrDecimal registerSize = HexOrDecimal.NO_VALUE;
	private String addressUnitBits;
	private HexOrDecimal width = HexOrDecimal.NO_VALUE;
	private HexOrDecimal size = HexOrDecimal.NO_VALUE;
	private String access;
	private HexOrDecimal resetValue = HexOrDecimal.NO_VALUE;
	private String resetMask;

	/**
	 * Constructor.
	 *
	 * @param name
	 * @param description
	 */
	public Device(String name, String description)
	{
		super(name, description, null);
	}

	/**
	 * The register size is stored as passed, so a null argument replaces the NO_VALUE default with
	 * null.
	 */
	public Device(String name, String description, String version, HexOrDecimal registerSize)
	{
		super(name, description, null);
		this.version = version;
		this.registerSize = registerSize;
	}

	public HexOrDecimal getRegisterSize()
	{
		return this.registerSize;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setAddrUnitBits(String addressUnitBits)
	{
		this.addressUnitBits = addressUnitBits;
	}

	public String getAddrUnitBits()
	{
		return addressUnitBits;
	}

	public void setWidth(HexOrDecimal width)
	{
		this.width = width;
	}

	public HexOrDecimal getWidth()
	{
		return width;
	}

	public void setSize(HexOrDecimal size)
	{
		this.size = size;
	}

	public HexOrDecimal getSize()
	{
		return size;
	}

	public void setAccess(String access)
	{
		this.access = access;
	}

	public String getAccess()
	{
		return access;
	}

	public void setResetValue(HexOrDecimal resetValue)
	{
		this.resetValue = resetValue;
	}

	public HexOrDecimal getResetValue()
	{
		return resetValue;
	}

	public void setResetMask(String resetMask)
	{
		this.resetMask = resetMask;
	}

	public String getResetMask()
	{
		return resetMask;
	}
}
