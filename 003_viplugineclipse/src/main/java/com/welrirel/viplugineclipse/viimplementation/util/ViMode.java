/*
 * A fixed set of vi editor modes held as shared constants, each with a display description. The
 * private constructor limits instances to the six constants, so modes can be compared by identity.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

public class ViMode
{
    private final String description;

    public static final ViMode VISUAL_MODE = new ViMode("Visual mode");
    public static final ViMode VISUAL_LINE_MODE = new ViMode("Visual Line mode");
    public static final ViMode VISUAL_BLOCK_MODE = new ViMode("Visual Block mode");
    public static final ViMode INSERT_MODE = new ViMode("Insert mode");
    public static final ViMode COMMAND_MODE = new ViMode("Command mode");
    public static final ViMode REPLACE_MODE = new ViMode("Replace mode");

    private ViMode(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
