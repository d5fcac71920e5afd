/*
 * Models one register: its address, offset, size in bits, access permission, allowed access widths
 * and reset value, plus dim, write and read attributes, with BitField nodes as children. The full
 * constructor normalises permission, size and access widths. It falls back to RW, to the device
 * register size or 32 bits, and to a width derived from the size. getCopy duplicates the
 * attributes through setters and copies each bit field, and two flags record whether GDB or telnet
 * watching is allowed.
 */
package org.talvevan.ide.tools.liveperipheral.model;

public class Register extends TreeNode
{
    /**
     * Only RO, WO and RW survive the full constructor's check; any other permission becomes RW
     * there.
     */
    public static final String ACCESS_PERM_RO = "RO";
    public static final String ACCESS_PERM_WO = "WO";
    public static final String ACCESS_PERM_RW = "RW";

    /**
     * Access widths in bytes, kept as strings because accessTypes may hold a comma-separated list
     * such as "1,4".
     */
    public static final String ACCESS_TYPE_BYTE = "1";
    public static final String ACCESS_TYPE_HALF_WORD = "2";
    public static final String ACCESS_TYPE_WORD = "4";
    public static final String ACCESS_TYPE_DOUBLE_WORD = "8";

    private HexOrDecimal address = HexOrDecimal.NO_VALUE;
    private HexOrDecimal offset = HexOrDecimal.NO_VALUE;
    private HexOrDecimal size = HexOrDecimal.NO_VALUE;
    private String accessPermission;
    private String accessTypes;
    private HexOrDecimal resetValue = HexOrDecimal.NO_VALUE;
    /**
     * W1 and RW1 can be stored through setAccessPermission but not through the full constructor,
     * which turns them into RW.
     */
    public static final String ACCESS_PERM_W1 = "W1";
    public static final String ACCESS_PERM_RW1 = "RW1";

    /**
     * Separate from offset: offset is set only by the full constructor, addressOffset only by its
     * setter, and getCopy carries only addressOffset.
     */
    private HexOrDecimal addressOffset = HexOrDecimal.NO_VALUE;
    private String resetMask;
    private HexOrDecimal dim = HexOrDecimal.NO_VALUE;
    private HexOrDecimal dimIncrement = HexOrDecimal.NO_VALUE;
    private String dimIndex;
    private String displayName;
    private String alternateGroup;
    private String modWriteValues;
    private String writeConstraints;
    private String readAction;
    /**
     * A Boolean rather than a boolean, so it can be null as well as true or false; it stays null
     * until setReadActionFlag is called.
     */
    private Boolean readActionFlag;
    private boolean cangdbwatch = false;
    private boolean cantelnetwatch = false;

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public HexOrDecimal getAddress()
    {
        return address;
    }

    public void setAddress(HexOrDecimal address)
    {
        this.address = address;
    }

    public HexOrDecimal getSize()
    {
        return size;
    }

    public String getAccessPermission()
    {
        return accessPermission;
    }

    public String getAccessTypes()
    {
        return accessTypes;
    }

    public HexOrDecimal getResetValue()
    {
        return resetValue;
    }

    public void setResetValue(HexOrDecimal resetValue)
    {
        this.resetValue = resetValue;
    }

    public HexOrDecimal getOffset()
    {
        return offset;
    }

    /**
     * Constructor.
     * 
     * @param name
     * @param description
     * @param address
     * @param size
     * @param accessPermission
     * @param accessTypes
     * @param resetValue
     * @param offset
     * @param deviceRegisterSize
     * @param model
     */
    public Register(String name, String description, HexOrDecimal address, HexOrDecimal size,
            String accessPermission, String accessTypes,
            HexOrDecimal resetValue, HexOrDecimal offset,
            HexOrDecimal deviceRegisterSize, RegisterModel model)
    {
        super(name, description, model);

        this.address = address;
        // Only a null argument triggers the fallback to the device register size and then to 32
        // bits; a NO_VALUE size is kept as given.
        this.size = (size != null) ? size : (deviceRegisterSize != null) ? deviceRegisterSize : HexOrDecimal.fromLong(32L);

        this.accessPermission = (accessPermission != null &&
                (accessPermission.equals(ACCESS_PERM_RO)
                        || accessPermission.equals(ACCESS_PERM_RW)
                        || accessPermission.equals(ACCESS_PERM_WO))) ? accessPermission : ACCESS_PERM_RW;

        // A valid list such as "1, 4" is kept as given; "3" or null falls through to a width
        // derived from the size.
        if (accessTypes != null && validAccessTypesExpr(accessTypes))
            this.accessTypes = accessTypes;
        else
        {
            // Derive the access width in bytes from the register size in bits
            try
            {
                // Size in bits over 8 with integer division, so 32 gives "4" and 12 gives "1"; an
                // undefined size makes intValue return null, the unboxing throws, and the catch
                // picks "4".
                this.accessTypes = Integer.toString(this.size.intValue() / 8);
            } catch (Exception e)
            {
                this.accessTypes = Register.ACCESS_TYPE_WORD;
            }
        }

        // Stored with no default, so a null reset value overrides the NO_VALUE field default.
        this.resetValue = resetValue;
        this.offset = offset;
    }

    /**
     * Constructor.
     * 
     * @param name
     * @param description
     * @param model
     */
    public Register(String name, String description, RegisterModel model)
    {
        super(name, description, model);
    }

    /**
     * @param accessPermission The accessPermission to set
     */
    public void setAccessPermission(String accessPermission)
    {
        // Stores any text, unlike the full constructor, which accepts only RO, RW and WO.
        this.accessPermission = accessPermission;
    }

    private boolean validAccessTypesExpr(String expr)
    {
        // Accepts one or more of the digits 1, 2, 4 or 8 separated by commas, with spaces allowed
        // around each, so " 2 ,8" matches and "2;8" or "" do not.
        return expr.matches("(\\s)*[1248](\\s)*(,(\\s)*[1248](\\s)*)*");
    }

    public void setSize(HexOrDecimal size) {
        this.size = size;
    }
    
    public void setAddressOffset(HexOrDecimal addressOffset)
    {
        this.addressOffset = addressOffset;
    }

    public HexOrDecimal getAddressOffset()
    {
        return addressOffset;
    }

    public void setDim(HexOrDecimal dim)
    {
        this.dim = dim;
    }

    public HexOrDecimal getDim()
    {
        return dim;
    }

    public void setDimIncrement(HexOrDecimal dimIncrement)
    {
        this.dimIncrement = dimIncrement;
    }

    public HexOrDecimal getDimIncrement()
    {
        return dimIncrement;
    }

    public void setDimIndex(String dimIndex)
    {
        this.dimIndex = dimIndex;
    }

    public String getDimIndex()
    {
        return dimIndex;
    }

    public void setAlternateGroup(String alternateGroup)
    {
        this.alternateGroup = alternateGroup;
    }

    public String getAlternateGroup()
    {
        return alternateGroup;
    }

    public void setModWriteValues(String modWriteValues)
    {
        this.modWriteValues = modWriteValues;
    }

    public String getModWriteValues()
    {
        return modWriteValues;
    }

    public void setWriteConstraints(String writeConstraints)
    {
        this.writeConstraints = writeConstraints;
    }

    public String getWriteConstraints()
    {
        return writeConstraints;
    }

    public void setReadAction(String readAction)
    {
        this.readAction = readAction;
    }

    public String getReadAction()
    {
        return readAction;
    }

    public void setReadActionFlag(Boolean flag)
    {
        this.readActionFlag = flag;
    }

    public Boolean getReadActionFlag()
    {
        return readActionFlag;
    }

    public void setResetMask(String resetMask)
    {
        this.resetMask = resetMask;
    }

    public String getResetMask()
    {
        return resetMask;
    }

    /**
     * Returns a copy of this register; the copy shares this register's address value
     * and gets copies of its bit fields.
     * 
     * @return A new cloned instance of register.
     */
    public Register getCopy()
    {
        // The minimal constructor leaves offset NO_VALUE, accessTypes null and both watch flags
        // false, so these are copied below.
        Register copy = new Register(getName(), getDescription(), getModel());
        copy.setAddressOffset(getAddressOffset());
        copy.setAlternateGroup(getAlternateGroup());
        copy.setDim(getDim());
        copy.setDimIncrement(getDimIncrement());
        copy.setDimIndex(getDimIndex());
        copy.setDisplayName(getDisplayName());
        copy.setModWriteValues(getModWriteValues());
        copy.setReadAction(getReadAction());
        copy.setReadActionFlag(getReadActionFlag());
        copy.setResetMask(getResetMask());
        // The reset value is shared, but HexOrDecimal has only final fields, so neither register
        // can change it for the other.
        copy.setResetValue(getResetValue());
        copy.setSize(getSize());
        copy.setWriteConstraints(getWriteConstraints());
        copy.setAddress(getAddress());
        copy.setAccessPermission(getAccessPermission());
        copy.accessTypes = accessTypes;
        copy.offset = offset;
        copy.setCanGDBWatch(isCanGDBWatch());
        copy.setCanTelnetWatch(isCanTelnetWatch());

        // Each child is cast to BitField and copied; a child of any other type makes this throw
        // ClassCastException.
        for (TreeNode child : getChildren())
            copy.addChild(((BitField) child).getCopy());

        return copy;
    }

    public boolean isCanGDBWatch()
    {
        return cangdbwatch;
    }

    public void setCanGDBWatch(boolean cangdbwatch)
    {
        this.cangdbwatch = cangdbwatch;
    }

    public boolean isCanTelnetWatch()
    {
        return cantelnetwatch;
    }

    public void setCanTelnetWatch(boolean cantelnetwatch)
    {
        this.cantelnetwatch = cantelnetwatch;
    }
}
