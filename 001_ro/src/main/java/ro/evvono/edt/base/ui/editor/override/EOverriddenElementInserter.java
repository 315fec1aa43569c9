/*
 * Turns the signatures prepared by an ESignaturesInsertConfigurationProvider into one text edit on
 * the editor's file, replacing the characters just before the insertion offset with the joined
 * signature text. It yields null when the editor or document is missing, when the signature list
 * is null or empty, or when the offset is negative.
 */
package ro.evvono.edt.base.ui.editor.override;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.ui.refactor.ETextFileChange;

public class EOverriddenElementInserter {
    public static Change createChange(ESignaturesInsertConfigurationProvider sigConfigProvider) {
        DVTEditor editor = sigConfigProvider.getEditor();
        IDocument doc = sigConfigProvider.getDocument();
        List<String> signatures = sigConfigProvider.getSignatures();
        if (editor == null || doc == null || signatures == null || signatures.isEmpty()) {
            return null;
        }
        int offset = sigConfigProvider.getOffset();
        String document = sigConfigProvider.getHeader();
        String newline = sigConfigProvider.getNewline();
        int indent = sigConfigProvider.getIndent();
        boolean atEnd = sigConfigProvider.isAtEnd();
        boolean wrap = sigConfigProvider.isWrapBody();
        boolean hasInsert = false;
        if (offset < 0) {
            return null;
        }

        String text = "";
        if (!atEnd) {
            // Outside end-of-layer mode, the result of getTextAfterLinePrefix for the header at
            // the offset is placed before the signatures.
            text = DVTFileUtils.getInstance().getTextAfterLinePrefix(doc, document, offset);
        }

        text = text + DVTStringUtil.buildList(signatures, "", document, newline, atEnd, wrap);
        if (hasInsert) {
            text = System.lineSeparator() + text;
        }

        ETextFileChange textChange = new ETextFileChange("_insert_signature",
                (IFile) editor.getAdapter(IResource.class));
        // The edit starts indent characters before the offset and replaces exactly those
        // characters; for offset 120 and indent 3 it replaces characters 117 to 119 with the new
        // text.
        textChange.setEdit(new ReplaceEdit(offset - indent, indent, text));
        return textChange;
    }
}
