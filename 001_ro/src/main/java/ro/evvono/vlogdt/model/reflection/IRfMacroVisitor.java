package ro.evvono.vlogdt.model.reflection;

import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Visits macros; continueVisiting lets the visitor ask to stop early.
 */
public interface IRfMacroVisitor {

  boolean visitMacro(VlogMacroInfo macroinfo);

  boolean continueVisiting();
}
