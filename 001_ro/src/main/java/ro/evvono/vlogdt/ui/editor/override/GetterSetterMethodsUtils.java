/*
 * Finds, for the class around a caret offset in a language-server document, which get_/set_
 * accessor functions could still be generated. It turns the document's path into a workspace file
 * and an editor, looks up the named element and scope at the offset in the VLOG project, and
 * passes a class scope on to the inherited accessor search. Each failing step returns null, and a
 * scope that is not a class also shows an error popup to the client.
 */
package ro.evvono.vlogdt.ui.editor.override;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

public class GetterSetterMethodsUtils extends GetterSetterMethodsUtilsCommon {

    /**
     * Shared instance, created on the first call to getInstance and read and written only under
     * the class lock.
     */
    private static GetterSetterMethodsUtils instance;

    /**
     * Lazily creates the shared {@link GetterSetterMethodsUtils} instance
     */
    public static GetterSetterMethodsUtils getInstance() {
        // Locking on the class object makes the null check and the creation one step, so
        // concurrent first calls all get the same instance.
        synchronized (GetterSetterMethodsUtils.class) {
            if (instance == null) {
                instance = new GetterSetterMethodsUtils();
            }
            return instance;
        }

    }

    public Map<RfField, List<String>> collectAccessorsAtPosition(IDocument document, int offset) {
        // Only an LSDocument carries a file path; any other document yields null rather than an
        // empty map, so callers must check for null.
        if (!(document instanceof LSDocument)) {
            return null;
        }

        String filePath = ((LSDocument) document).getFilePath();
        IFile file = LSManager.INSTANCE.getIProject().getFile(filePath);
        DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath);
        IRfNamedElementAndScope eAndS = RfUtils
                .getNamedElementAndScope(LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG), file, document, offset, editor);

        if (eAndS == null) {
            return null;

        }

        IRfScopeElement crt = eAndS.getScope();
        if (crt == null) {
            return null;
        }

        // The cast assumes the scope is an RfDefElement; any other scope type would throw
        // ClassCastException here.
        RfNamedElement namedElem = ((RfDefElement) crt).getNamedElement();

        if (!(namedElem instanceof RfClass)) {
            // Null is still returned after the popup, so the caller gets no map when the caret is
            // outside a class.
            LClient.INSTANCE.showPopupMessage(MessageType.Error, "Cannot generate getters and setters outside of a class!");

            return null;
        }
        // only classes are supported
        return findMissingAccessors((RfClass) namedElem);

    }

}
