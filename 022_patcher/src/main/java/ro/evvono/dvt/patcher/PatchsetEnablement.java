package ro.evvono.dvt.patcher;

public enum PatchsetEnablement
    {
    FALSE, TRUE, NA;

    /**
     * Reads the property "ro.evvono.dvt.patcher.enable.<name>", case-insensitive; anything but true
     * or false means no user choice.
     */
    public static PatchsetEnablement isEnabled(String name)
        {
        String value = System.getProperty(ro.evvono.dvt.patcher.Constants.ID + ".enable." + name);
        if (value == null)
            {
            return NA;
            }
        if (value.equalsIgnoreCase("true"))
            {
            return TRUE;
            }
        else if (value.equalsIgnoreCase("false"))
            {
            return FALSE;
            }
        else
            {
            return NA;
            }
        }
    }
