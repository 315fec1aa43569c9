package com.welrirel.viplugineclipse.viimplementation.util;

/**
 * Offset and length of a piece of document text. The length may be negative (the end lies before
 * the offset) until the region is normalized.
 */
public class Region
{
    /**
     * The fields are final, so normalize builds a new region rather than changing this one.
     */
    private final int offset;
    private final int length;

    public Region(int offset, int length)
    {
        this.offset = offset;
        this.length = length;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getLength()
    {
        return length;
    }

    /**
     * Exclusive end: offset 10 and length 5 end at 15.
     */
    public int getOffsetEnd()
    {
        return offset + length;
    }

    /**
     * Returns a region covering the same text with a non-negative length: offset 10 and length -3
     * give offset 7 and length 3. A region that is already normal is returned as it is.
     */
    public static Region normalize(Region region)
    {
        if (region.getLength() < 0)
        {
            // offset + length is the smaller end when the length is negative.
            return new Region(region.getOffsetEnd(), -region.getLength());
        }
        return region;
    }
}
