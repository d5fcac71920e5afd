/*
 * One addressBlock of an SVD peripheral: offset, size and usage (registers, buffer or reserved)
 * as written in the file.
 */
package org.talvevan.ide.tools.liveperipheral.model;

public class AddressBlock
{
    private final String offset;
    private final String size;
    private final String usage;

    public AddressBlock(String offset, String size, String usage)
    {
        this.offset = offset;
        this.size = size;
        this.usage = usage;
    }

    public String getOffset()
    {
        return offset;
    }

    public String getSize()
    {
        return size;
    }

    public String getUsage()
    {
        return usage;
    }
}
