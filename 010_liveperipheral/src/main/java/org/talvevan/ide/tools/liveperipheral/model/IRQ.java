/*
 * A tree node for one interrupt, recording the name of the peripheral it belongs to and its value
 * as a HexOrDecimal.
 */
package org.talvevan.ide.tools.liveperipheral.model;

public class IRQ extends TreeNode
{
    /**
     * Shadows the name kept by TreeNode; getName and setName use only this copy, so later renames
     * leave the name passed to super unchanged.
     */
    private String name;
    private HexOrDecimal value = HexOrDecimal.NO_VALUE;
    private String peripheral;

    public IRQ(String peripheral, String name, HexOrDecimal value)
    {
        super(name, "", null);
        this.peripheral = peripheral;
        this.name = name;
        this.value = value;
    }

    public String getPeripheral()
    {
        return peripheral;
    }

    public void setPeripheral(String peripheral)
    {
        this.peripheral = peripheral;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public HexOrDecimal getValue()
    {
        return value;
    }

    @Override
    public void setValue(HexOrDecimal value)
    {
        this.value = value;
    }
}
