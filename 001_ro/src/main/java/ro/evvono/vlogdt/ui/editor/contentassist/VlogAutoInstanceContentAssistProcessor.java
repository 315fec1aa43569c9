/*
 * Offers automatic instance completion only when the typed word is non-empty, or always in test
 * runs, and looks up a module by name in the library enclosing a scope.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfLibrary;

public class VlogAutoInstanceContentAssistProcessor extends VlogAutoInstanceContentAssistProcessorCommon {
    public VlogAutoInstanceContentAssistProcessor(VlogContentAssistProcessorManager manager) {
        super(manager);
    }

    @Override
    protected boolean matchesPrefix(String word) {
        if (TestHelper.isPluginPathSet()) {
            // ignore prefix when running tests
            return true;
        }

        // A null or empty word gets no proposals.
        if (word != null && !word.isEmpty()) {

            return true;
        }
        return false;
    }

    public static IRfDesignElement findModule(String moduleName, IRfScopeElement scope) {
        // The scope must be an RfDefElement, or this cast fails; a scope with no enclosing library
        // gives null.
        RfLibrary library = ((RfDefElement)scope).getEnclosingLibrary();

        if (library == null) return null;

        return library.getModule(moduleName);
    }
}
