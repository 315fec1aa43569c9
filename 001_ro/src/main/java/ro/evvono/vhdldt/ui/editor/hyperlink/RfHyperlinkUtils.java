/*
 * Creates a hyperlink for a field declared directly in a design element, delegating to the shared
 * DVTHyperlinkUtils instance and returning the first hyperlink it adds.
 */
package ro.evvono.vhdldt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkUtils;
import ro.evvono.vhdldt.model.reflection.RfProject;

public class RfHyperlinkUtils extends DVTHyperlinkUtils {

    public static IDVTHyperlink createFieldHyperlink(RfNamedElementActionHyperlink openhlink, int endOffset, IFile file, ITextEditor textEditor,
                                                     RfProject project, IRfNamedElement targetElement) {
        // Null comes back for a missing project, a target that is not a field, or a field whose
        // enclosing scope is not a design element.
        if (project == null) {
            return null;
        }

        if (!(targetElement instanceof IRfFieldElement)) {
            return null;
        }
        if (!(targetElement.getEnclosingScope() instanceof IRfDesignElement)) {
            return null;
        }

        IRfFieldElement field = (IRfFieldElement) targetElement;

        List<IDVTHyperlink> noElements = new ArrayList<>();
        DVTHyperlinkUtils.getInstance().addHyperlink(textEditor, file, openhlink, endOffset, field, project, noElements);
        // When the delegate adds nothing the result is null; any hyperlinks beyond the first are
        // dropped.
        if ((noElements != null) && (!noElements.isEmpty())) {
            return noElements.get(0);
        }

        return null;
    }

}
