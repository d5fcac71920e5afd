/*
 * An immutable long value that may be undefined, with text forms in hex, octal, decimal and
 * binary. Undefined values print as null, and equality compares both the number and a
 * disable-condition flag.
 */
package org.talvevan.ide.tools.liveperipheral.model;

import org.talvevan.ide.tools.liveperipheral.Common;

public class HexOrDecimal
{
	/**
	 * Neither marker holds a number, so isDefined is false for both, but their flags differ, so
	 * they are not equal to each other.
	 */
	public static final HexOrDecimal NO_VALUE = new HexOrDecimal(null, false);
	public static final HexOrDecimal DISABLE_CONDITION_VALUE = new HexOrDecimal(null, true);

	public static HexOrDecimal fromString(String val)
	{
		// If Common.parseHexOrDecimal returns null, the result is the shared NO_VALUE.
		Long l = Common.parseHexOrDecimal(val);

		return fromLong(l);
	}

	public static HexOrDecimal fromLong(Long val)
	{
		// Every defined value gets a new instance, while null always gives the shared NO_VALUE.
		if (val != null)
		{
			return new HexOrDecimal(val, false);
		}

		return NO_VALUE;
	}

	private final Long fValue;
	private final boolean fIsDisableCondition;

	private HexOrDecimal(Long val, boolean isDisableCondition)
	{
		fValue = val;
		fIsDisableCondition = isDisableCondition;
	}

	public String hexString()
	{
		if(fValue != null)
		{
			// Long.toHexString treats negatives as unsigned, so -1 prints as 0xffffffffffffffff.
			return "0x"+Long.toHexString(fValue);
		}

		return null;
	}

	public String octalString()
	{
		if (fValue != null)
		{
			return "0"+Long.toOctalString(fValue);
		}

		return null;
	}

	public String decString()
	{
		if (fValue != null)
		{
			return Long.toString(fValue);
		}

		return null;
	}

	public String binString()
	{
		if (fValue != null)
		{
			return Long.toBinaryString(fValue);
		}

		return null;
	}

	public Integer intValue()
	{
		if (fValue != null)
		{
			// Keeps only the low 32 bits, so 0x100000001 becomes 1.
			return fValue.intValue();
		}

		return null;
	}

	public Long longValue()
	{
		return fValue;
	}

	public boolean isDefined()
	{
		if (fValue != null)
		{
			return true;
		}

		return false;
	}

	@Override
	public String toString()
	{
		return hexString();
	}

	@Override
    public int hashCode()
	{
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the hash codes Boolean uses for true and false, which keeps hashCode
        // consistent with equals.
        result = prime * result + (fIsDisableCondition ? 1231 : 1237);
        result = prime * result + ((fValue == null) ? 0 : fValue.hashCode());

        return result;
    }

	@Override
    public boolean equals(Object obj)
	{
        if (this == obj)
            return true;
        
        if (obj == null)
            return false;
        
        if (getClass() != obj.getClass())
            return false;
       
        HexOrDecimal other = (HexOrDecimal) obj;
        
        if (fIsDisableCondition != other.fIsDisableCondition)
            return false;
        
        return (fValue == null) ? (other.fValue == null) : fValue.equals(other.fValue);
    }
}
