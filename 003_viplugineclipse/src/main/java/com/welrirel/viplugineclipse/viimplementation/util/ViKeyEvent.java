/*
 * A serializable record of one key press whose character, key code and modifier mask are fixed at
 * construction, plus a consumed flag that starts false and can only be set.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

import java.io.Serializable;

public class ViKeyEvent implements Serializable
{
    private static final long serialVersionUID = 6282620493131158711L;

    private final char _ch;
    private final int _code;
    private final int _mask;
    /**
     * Not transient, so a consumed flag is serialized along with the event, for example inside a
     * stored macro.
     */
    private boolean _consumed;

    public ViKeyEvent(char ch, int code, int mask)
    {
        _ch = ch;
        _code = code;
        _mask = mask;
        _consumed = false;
    }

    public char getKeyChar()
    {
        return _ch;
    }

    public int getKeyCode()
    {
        return _code;
    }

    public int getModifiers()
    {
        return _mask;
    }

    public void consume()
    {
        _consumed = true;
    }

    public boolean isConsumed()
    {
        return _consumed;
    }
}
