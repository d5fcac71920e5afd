/*
 * Describes one peripheral: its address range and size, address blocks, interrupts, disable
 * condition and reset settings, with Register nodes as children. getCopy builds a new peripheral
 * with the same attributes and a copy of each child register. Changes to the copied registers
 * therefore do not reach the original, while the block and IRQ lists stay shared.
 */
package org.talvevan.ide.tools.liveperipheral.model;

import java.util.List;

public class Peripheral extends TreeNode implements Cloneable
{
    /**
     * Addresses and size start as NO_VALUE, but the five-argument constructor stores whatever it
     * is given, null included.
     */
    private HexOrDecimal baseAddress = HexOrDecimal.NO_VALUE;
    private HexOrDecimal endAddress = HexOrDecimal.NO_VALUE;
    private HexOrDecimal size = HexOrDecimal.NO_VALUE;
    private List<AddressBlock> blockList;
    private List<IRQ> irqList;
    private String version;
    private String disableCondition;
    private String access;
    private HexOrDecimal resetValue = HexOrDecimal.NO_VALUE;
    private String resetMask;

    /**
     * Constructor.
     * 
     * @param name
     * @param description
     * @param baseAddress
     * @param endAddress
     * @param size
     */
    public Peripheral(String name, String description, HexOrDecimal baseAddress, HexOrDecimal endAddress, HexOrDecimal size)
    {
        super(name, description, null);
        this.baseAddress = baseAddress;
        this.endAddress = endAddress;
        this.size = size;
    }

    public Peripheral(String name, String description)
    {
        super(name, description, null);
    }

    public HexOrDecimal getSize()
    {
        return size;
    }

    public void setSize(HexOrDecimal size)
    {
        this.size = size;
    }

    public HexOrDecimal getBaseAddress()
    {
        return baseAddress;
    }

    public HexOrDecimal getEndAddress()
    {
        return endAddress;
    }

    public void setBaseAddress(HexOrDecimal baseAddr)
    {
        this.baseAddress = baseAddr;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setAddressBlockList(List<AddressBlock> blockList)
    {
        this.blockList = blockList;
    }

    public List<AddressBlock> getAddressBlockList()
    {
        return this.blockList;
    }

    public List<IRQ> getIrqList()
    {
        return irqList;
    }

    public void setIrqList(List<IRQ> irqList)
    {
        this.irqList = irqList;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getVersion()
    {
        return this.version;
    }

    public void setDisableCondition(String disableCondition)
    {
        this.disableCondition = disableCondition;
    }

    public String getDisableCondition()
    {
        return disableCondition;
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

    /**
     * Returns a new peripheral.
     * 
     * @return A new cloned instance of peripheral.
     */
    public Peripheral getCopy()
    {
        // The two-argument constructor leaves endAddress at NO_VALUE, so it is copied below.
        Peripheral copy = new Peripheral(getName(), getDescription());
        copy.setAccess(getAccess());
        // The lists are passed by reference, so the copy and the original share the same
        // AddressBlock and IRQ list objects.
        copy.setAddressBlockList(getAddressBlockList());
        copy.setIrqList(getIrqList());
        copy.setBaseAddress(getBaseAddress());
        copy.endAddress = getEndAddress();
        copy.setDisableCondition(getDisableCondition());
        copy.setResetMask(getResetMask());
        copy.setResetValue(getResetValue());
        copy.setSize(getSize());
        copy.setVersion(getVersion());

        // Every child is cast to Register; a child of any other type makes the copy throw
        // ClassCastException.
        for (TreeNode child : getChildren())
            copy.addChild(((Register) child).getCopy());

        return copy;
    }
}
