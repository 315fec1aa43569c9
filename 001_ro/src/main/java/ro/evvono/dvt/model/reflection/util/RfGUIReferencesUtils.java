package ro.evvono.dvt.model.reflection.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.GroupCategory;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

public class RfGUIReferencesUtils {

    /** The category of the edits a refactoring makes inside macro calls (a comment above the call). */
    public static final GroupCategory INSIDE_MACRO_CALL_MATCH = new GroupCategory(
            "ro.evvono.dvt.ui.refactor.INSIDE_MACRO_CALL_MATCH", "Inside Macro", "Inside Macro");

    /**
     * The macro occurrence text is ignored; the edit (a comment above the call) is added as a child
     * of the change's root edit.
     */
    public static void handleHitInsideMacroCall(DVTTextFileChange change, InsertEdit edit, String method_name_occurrence) {
        change.addEdit(edit);
    }

    public static IDocument getDocument(IFile file) throws CoreException {
        IDocument document = null;
        // A null file gives a null document. A file with no local location makes getLocation
        // return null and throws here.
        if (file != null) {
           String location = file.getLocation().toOSString();
      	   document = LSDocumentManager.INSTANCE.getDocument(location);
        }
        return document;
    }

    public static IProject getSelectedProject() {
        return LSManager.INSTANCE.getIProject();
    }

    public static void logDebug(String text) {
        DVTLogger.INSTANCE.logDebug(text);
    }
}
