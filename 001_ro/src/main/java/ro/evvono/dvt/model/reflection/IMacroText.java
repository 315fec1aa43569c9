/*
 * Supplies macro text as a list of StringReplace entries.
 */
package ro.evvono.dvt.model.reflection;

import java.util.List;

public interface IMacroText
{
    List<StringReplace> getReplacement();
}
