/*
 * Models one bit field inside a register: its position (lsb, msb, size), its access rules and its
 * text attributes. Its live value and reset value are not stored but cut out of the parent node's
 * value by extractBits, which masks and shifts using getLsb and getMsb. When msb was never given,
 * getMsb derives it from lsb and size. When the reset value has to be inherited, the parent is
 * assumed to be a Register.
 */
package org.talvevan.ide.tools.liveperipheral.model;

public class BitField extends TreeNode
{
	/**
	 * Position fields start as NO_VALUE rather than null, so getMsb and extractBits can call
	 * isDefined on them before anything is set.
	 */
	private HexOrDecimal lsb = HexOrDecimal.NO_VALUE;
	private HexOrDecimal msb = HexOrDecimal.NO_VALUE;
	private HexOrDecimal size = HexOrDecimal.NO_VALUE;
	private String accessPermission;
	private HexOrDecimal resetValue;
	/**
	 * Text kept through getBitFieldValue and setBitFieldValue; it is separate from getValue, which
	 * always reads the parent.
	 */
	private String value;
	private String modifiedWriteValues;
	private String writeConstraint;
	private String readAction;

	public HexOrDecimal getMsb()
	{
		// An explicit msb wins; otherwise it is the last bit of the field, lsb plus size minus 1,
		// so lsb 4 and size 3 give 6, and with either one missing the undefined msb is returned.
		if (!msb.isDefined())
			if(lsb.isDefined() && size.isDefined())
				return HexOrDecimal.fromLong(lsb.longValue()+size.longValue()-1);
		return msb;
	}

	public String getModifiedWriteValues()
	{
		return modifiedWriteValues;
	}

	public void setModifiedWriteValues(String modifiedWriteValues)
	{
		this.modifiedWriteValues = modifiedWriteValues;
	}
	
	public String getBitFieldValue()
	{
		return value;
	}
	
	public void setBitFieldValue(String value)
	{
		 this.value = value;
	}
	
	public HexOrDecimal getResetValue()
	{
		// The field's own defined reset value wins; else the parent's reset value is narrowed to
		// this field's bits, and a field with no parent gets NO_VALUE.
		if(resetValue != null && resetValue.isDefined())
		{
			return resetValue;
		}
		else
		{
			TreeNode parent = getParent();
			if(parent != null)
			{
				// The cast assumes the parent is a Register; any other TreeNode parent throws
				// ClassCastException.
				return extractBits(((Register)parent).getResetValue());
			}
		}
		return HexOrDecimal.NO_VALUE;
	}

	/**
	 * Nothing is cached: each call re-reads the parent's current value, so the result follows
	 * register updates.
	 */
	@Override
	public HexOrDecimal getValue()
	{
		TreeNode parent = getParent();
		if(parent != null)
		{
			return extractBits(parent.getValue());
		}
		return HexOrDecimal.NO_VALUE;
	}
	
	public BitField(String name, String description, HexOrDecimal lsb, HexOrDecimal size, String accessPermission, HexOrDecimal resetValue, HexOrDecimal msb) {
		super(name, description, null);

		this.lsb = lsb;
		this.resetValue = resetValue;
		this.msb = msb;

		// Only RO, RW and WO are kept; null or any other text, such as W1, becomes RW.
		this.accessPermission = (accessPermission != null &&
				(accessPermission.equals(Register.ACCESS_PERM_RO) ||
				 accessPermission.equals(Register.ACCESS_PERM_RW) ||
				 accessPermission.equals(Register.ACCESS_PERM_WO))) ?
				accessPermission : Register.ACCESS_PERM_RW;

		// With no size given it is the inclusive width msb - lsb + 1, so msb 7 and lsb 4 give 4;
		// both must then be defined, or unboxing their null longs throws NullPointerException.
		this.size = (size == null) ? HexOrDecimal.fromLong(msb.longValue() - lsb.longValue() + 1) : size;
	}
	
	public BitField(String name, String description, RegisterModel model) {
		super(name, description, model);
	}

	/**
	 * @return The lsb value
	 */
	public HexOrDecimal getLsb()
	{
		return lsb;
	}

	/**
	 * @param lsb The new lsb value
	 */
	public void setLsb(HexOrDecimal lsb)
	{
		this.lsb = lsb;
	}

	/**
	 * @return The size value.
	 */
	public HexOrDecimal getSize()
	{
		return size;
	}

	/**
	 * @param size The new size value
	 */
	public void setSize(HexOrDecimal size)
	{
		this.size = size;
	}

	/**
	 * @return The name of the permission for bit field access 
	 */
	public String getAccessPermission()
	{
		return accessPermission;
	}

	/**
	 * @param accessPermission The new permission value
	 */
	public void setAccessPermission(String accessPermission)
	{
		this.accessPermission = accessPermission;
	}

	public void setWriteConstraint(String writeConstraint)
	{
		this.writeConstraint = writeConstraint;
	}

	public String getWriteConstraint()
	{
		return writeConstraint;
	}

	public void setReadAction(String readAction)
	{
		this.readAction = readAction;
	}

	public String getReadAction()
	{
		return readAction;
	}

	/**
	 * Prints the msb and the lsb, so lsb 4 and size 3 show as [6:4]; an undefined
	 * part prints as null.
	 */
	public String getRangeString() {
		return "[" + getMsb().intValue() + ":" + getLsb().intValue() + "]";
	}

	/**
	 * Returns a new bit field structure that copies this bit field.
	 */
	public BitField getCopy() {
		// The copy keeps name, description and model but not msb, reset value or value text, so
		// its msb is derived from lsb and size and its reset value falls back to its parent's.
		BitField copy = new BitField(getName(), getDescription(), getModel());
		copy.setAccessPermission(getAccessPermission());
		copy.setLsb(getLsb());
		copy.setModifiedWriteValues(getModifiedWriteValues());
		copy.setReadAction(getReadAction());
		copy.setSize(getSize());
		copy.setWriteConstraint(getWriteConstraint());

		return copy;
	}

	private HexOrDecimal extractBits(HexOrDecimal value){
		if(value == null)
		{
			return HexOrDecimal.NO_VALUE;
		}
		if(!value.isDefined())
		{
			return value;
		}
		HexOrDecimal msb = getMsb();
		HexOrDecimal lsb = getLsb();
		if(msb.isDefined() && lsb.isDefined())
		{
			int endBitPos = msb.intValue();
			int startBitPos = lsb.intValue();
			// The mask keeps bits startBitPos to endBitPos: start 4 and end 6 give 0x70, so the
			// value 0xF5 becomes (0xF5 & 0x70) >> 4 = 0x7. Shifting twice lets end 63 clear nothing.
			long mask = 0xFFFFFFFFFFFFFFFFl;
			mask = ~(mask << endBitPos << 1) & (mask << startBitPos);
			long bits = (value.longValue() & mask) >> startBitPos;
		
			return HexOrDecimal.fromLong(bits);
		}
		return HexOrDecimal.NO_VALUE;
	}
}
