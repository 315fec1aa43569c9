/*
 * Keeps entered commands without duplicates, newest last, with a cursor: up() moves it toward
 * older entries and down() toward newer ones, and add and resetIndex put it one past the newest so
 * that the next up() returns the newest entry.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

import java.util.LinkedList;

public class History
{
    private final LinkedList<String> list = new LinkedList<>();
    private int index = 0;

    public void add(String command)
    {
        // Re-entering a command moves it to the end instead of storing it twice.
        if (list.contains(command))
        {
            list.remove(list.indexOf(command));
        }

        list.add(command);
        index = list.size();
    }

    public String up()
    {
        if (list.size() == 0)
        {
            return ("");
        }

        index--;
        if (index < 0)
        {
            index = 0;
        }

        return list.get(index);
    }

    public String down()
    {
        if (list.size() == 0)
        {
            return "";
        }

        index++;
        // The cursor stops at the newest entry, so repeated down() calls keep returning it.
        if (index > list.size() - 1)
        {
            index = list.size() - 1;
        }

        return list.get(index);
    }

    public void resetIndex()
    {
        index = list.size();
    }
}
