/*
 * A recorded, serializable sequence of key events stored under a register key; events are appended
 * in order and finish() drops the last one.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

import java.io.Serializable;
import java.util.Vector;

public class Macro implements Serializable
{
    private static final long serialVersionUID = 1349886225882333659L;

    private final Vector<ViKeyEvent> events = new Vector<>();
    private final String key;

    public Macro(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * Returns the macro's own vector, so changes made by callers change the macro.
     */
    public Vector<ViKeyEvent> getEvents()
    {
        return events;
    }

    public void add(ViKeyEvent event)
    {
        events.add(event);
    }

    /**
     * Needs at least one recorded event; on an empty vector remove(-1) throws
     * ArrayIndexOutOfBoundsException.
     */
    public void finish()
    {
        // remove last event
        events.remove(events.size() - 1);
    }
}
