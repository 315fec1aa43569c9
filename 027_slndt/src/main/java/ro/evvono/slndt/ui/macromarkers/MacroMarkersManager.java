/*
 * Supplies one shared macro-call marker manager; the inherited base logic gets its marker type
 * from getMacroMarkerID.
 */
package ro.evvono.slndt.ui.macromarkers;

import ro.evvono.edt.base.ui.macromarkers.AbstractMacroMarkersManager;

public class MacroMarkersManager extends AbstractMacroMarkersManager
{
    public static final String MACRO_MARKER_ID = "ro.evvono.slndt.MacroCallMarker";
    private static volatile MacroMarkersManager fInstance;
    private static final Object fSyncInstance = new Object();

    public static MacroMarkersManager getInstance()
    {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check keeps two racing threads from both creating one.
        if (fInstance == null)
        {
            synchronized (fSyncInstance)
            {
                if (fInstance == null)
                {
                    fInstance = new MacroMarkersManager();
                }
            }
        }
        return fInstance;
    }

    @Override
    public String getMacroMarkerID()
    {
        return MACRO_MARKER_ID;
    }
}
