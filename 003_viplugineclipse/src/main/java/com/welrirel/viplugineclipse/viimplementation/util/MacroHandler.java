/*
 * Holds macros keyed by a single letter in one lazily created shared instance and persists them in
 * the plugin's preference store. The first getInstance() call builds the instance and loads every
 * stored macro. Each add() replaces the entry for its key and then writes every macro back. Macros
 * are kept as Java-serialized bytes, Base64 encoded, under the key "MACRO_" followed by the
 * letter.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

import com.welrirel.viplugineclipse.Activator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.startup.core.DVTLogger;

public class MacroHandler
{
    private static MacroHandler instance = null;

    private final Map<String, Macro> macros = new HashMap<>();
    /**
     * Only these 52 letters are saved and loaded, so a macro added under any other key lives only
     * in memory.
     */
    private final String allPossibleMacros = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static MacroHandler getInstance()
    {
        if (instance == null)
        {
            instance = new MacroHandler();
            // Loading runs once, when the instance is first created; later changes to the
            // preference store are not read again.
            instance.loadMacrosFromPreferences();
        }
        return instance;
    }

    private void saveMacrosToPreferences()
    {
        IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
        Base64.Encoder encoder = Base64.getEncoder();

        for (int i = 0; i < allPossibleMacros.length(); i++)
        {
            String key = allPossibleMacros.substring(i, i + 1);
            Macro macro = macros.get(key);
            if (macro != null)
            {
                try
                {
                    try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            ObjectOutputStream oos = new ObjectOutputStream(bos))
                    {
                        oos.writeObject(macro);
                        preferenceStore.putValue("MACRO_" + key, encoder.encodeToString(bos.toByteArray()));
                    }
                }
                catch (IOException e)
                {
                    // A macro that fails to serialize is logged and skipped, and the remaining
                    // letters are still written.
                    DVTLogger.INSTANCE.logError(e);
                }

            }
        }
    }

    private void loadMacrosFromPreferences()
    {
        IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
        Base64.Decoder decoder = Base64.getDecoder();

        for (int i = 0; i < allPossibleMacros.length(); i++)
        {
            String key = allPossibleMacros.substring(i, i + 1);
            String value = ips.getString("MACRO_" + key);
            // getString yields an empty string for a key that was never stored, so absent letters
            // are skipped.
            if (!value.isEmpty())
            {
              try(ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(decoder.decode(value))))
                {
                    macros.put(key, (Macro)ois.readObject());
                }
              catch (Exception e)
              {
                    // A value that cannot be decoded or deserialized is cleared, so later loads
                    // skip it instead of failing on it again.
                    ips.putValue("MACRO_" + key, "");
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }
    }

    public void add(Macro macro)
    {
        macros.put(macro.getKey(), macro);
        saveMacrosToPreferences();
    }

    public Macro get(String key)
    {
        // Returns null when no macro is stored under the key.
        return macros.get(key);
    }
}
