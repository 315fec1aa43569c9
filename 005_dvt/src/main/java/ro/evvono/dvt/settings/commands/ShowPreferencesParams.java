/*
 * Supplies the Eclipse command framework with the three allowed values of the show-preferences
 * parameter. Each display label maps to the value that ShowPreferencesCommand compares against.
 * The map is built once in a static initializer and shared by every call.
 */
package ro.evvono.dvt.settings.commands;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.commands.IParameterValues;

/**
 * Possible values for the command.
 */
public class ShowPreferencesParams implements IParameterValues {

    /** parameter ID. */
    public static final String PARAMETER_ID = "ro.evvono.dvt.settings.commands.ShowPreferencesParams";

    private static final Map<String, String> VALUES;

    static {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("Unsaved", "unsaved");
        values.put("User", "user");
        values.put("Common", "common");
        // The unmodifiable wrapper keeps callers of getParameterValues from altering the one
        // shared map.
        VALUES = Collections.unmodifiableMap(values);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.commands.IParameterValues#getParameterValues()
     */
    @Override
    public Map<String, String> getParameterValues() {
        return VALUES;
    }

}
