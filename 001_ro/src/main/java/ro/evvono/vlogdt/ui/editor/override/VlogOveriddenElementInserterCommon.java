/*
 * Builds a CompositeChange that inserts the override signatures described by a
 * VlogSignaturesInsertConfigurationProvider. insertSignatures works out the offset and
 * indentation, joins the argument lines with DVTStringUtil.buildList, and asks the subclass for
 * one change at the insertion point. When arguments are enabled it also asks for a second change
 * at the original offset. Subclasses decide how createChange and formatText behave. A missing
 * editor, document or lines, or a negative offset, gives an InsertSignaturesInfo with a null
 * change.
 */
package ro.evvono.vlogdt.ui.editor.override;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogContentAssistUtilCommon;
import ro.evvono.vlogdt.ui.editor.utils.VlogSignaturesInsertConfigurationProvider;

/**
 * Provides methods class factory to insert methods signatures in SV classes
 */
public abstract class VlogOveriddenElementInserterCommon {

    /**
     * Every return wraps linkedPositionGroup, which starts empty here and is never filled.
     */
    public InsertSignaturesInfo insertSignatures(VlogSignaturesInsertConfigurationProvider signaturesProvider) {
        VlogContentAssistUtilCommon.LinkedPositionResult linkedPositionGroup = new VlogContentAssistUtilCommon.LinkedPositionResult();
        CompositeChange change = new CompositeChange("_insert_signatures_");
        DVTEditor editor = signaturesProvider.getEditor();
        IDocument document = signaturesProvider.getDocument();
        List argumentLines = signaturesProvider.getArgumentLines();
        if (editor == null || document == null || argumentLines == null || argumentLines.isEmpty()) {
            return new InsertSignaturesInfo(null, linkedPositionGroup);
        }
        int insertOffset = signaturesProvider.getOffset();
        String indent = signaturesProvider.getPrefix();
        RfClass enclosingClass = signaturesProvider.getRfClass();
        String parentIndent = "";
        if (enclosingClass != null) {
            // parentIndent is the indentation of the line where the class declaration begins.
            parentIndent = DVTDocumentUtils.getLineIndent(enclosingClass.getDeclaration().getStartOffset(), document);
        }
        String originalIndent = indent;
        String lineDelimiter = signaturesProvider.getLineSeparator();
        int prefixLength = signaturesProvider.getIndentLevel();
        int actualPrefixLength = prefixLength;
        boolean selectAppended = signaturesProvider.isAppendMode();
        boolean computeOffsetFromText = signaturesProvider.isComputedOffset();
        // Keeps the provider's value, because argument mode forces computeOffsetFromText to true
        // below.
        boolean initialComputeOffsetFromText = computeOffsetFromText;
        boolean caretBeforeSignature = signaturesProvider.isInsertAtEnd();
        boolean insertActualParameters = signaturesProvider.isArgumentsEnabled();
        boolean leadingDelimiter = false;
        int argumentOffset = signaturesProvider.getOffset();
        List prefixLines = signaturesProvider.getPrefixLines();
        String prefixStr = "";
        // In argument mode the signatures move to the end of the line holding the class
        // declaration end and replace nothing, while prefixStr, built from prefixLines, replaces
        // actualPrefixLength characters at argumentOffset.
        if (insertActualParameters) {
            if (prefixLines == null || prefixLines.isEmpty() || argumentOffset < 0) {
                return new InsertSignaturesInfo(null, linkedPositionGroup);
            }
            computeOffsetFromText = true;
            try {
                if (enclosingClass == null) {
                    return new InsertSignaturesInfo(null, linkedPositionGroup);
                }
                // insert at the end of the line holding the end of the class declaration
                IRegion region = document.getLineInformationOfOffset(enclosingClass.getDeclaration().getEndOffset());
                insertOffset = region.getOffset() + region.getLength();
                indent = DVTDocumentUtils.getLineIndent(insertOffset, document);
                leadingDelimiter = true;
                prefixLength = 0;
                // The existing text after the line prefix is kept only when the provider did not
                // ask for computed offsets.
                if (!initialComputeOffsetFromText) {
                    prefixStr = DVTFileUtils.getInstance().getTextAfterLinePrefix(document, originalIndent, argumentOffset);
                }
                prefixStr += DVTStringUtil.buildList(prefixLines, parentIndent, originalIndent, lineDelimiter, initialComputeOffsetFromText, caretBeforeSignature);
            } catch (BadLocationException e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
        if (insertOffset < 0) {
            return new InsertSignaturesInfo(null, linkedPositionGroup);
        }
        String linkedText = "";
        // Same rule for the main text: existing text after the prefix is kept only when offsets
        // are not computed.
        if (!computeOffsetFromText) {
            linkedText = DVTFileUtils.getInstance().getTextAfterLinePrefix(document, indent, insertOffset);
        }
        // The caret flag is forced on whenever actual parameters are inserted.
        linkedText += DVTStringUtil.buildList(argumentLines, parentIndent, indent, lineDelimiter, computeOffsetFromText, caretBeforeSignature || insertActualParameters);
        if (leadingDelimiter) {
            // Prepends the platform line separator so the signatures start on a new line after the
            // class declaration.
            linkedText = System.lineSeparator() + linkedText;
        }

        // The editor's resource adapter is cast to IFile; a result that is not a
        // DVTTextFileChange, such as null, is dropped.
        Change firstChange = createChange(document, insertOffset, prefixLength, formatText(linkedText), (IFile) editor.getAdapter(IResource.class));
        if (firstChange instanceof DVTTextFileChange) {
            change.add((DVTTextFileChange) firstChange);
        }

        if (insertActualParameters) {
            Change secondChange = createChange(document, argumentOffset, actualPrefixLength, prefixStr, (IFile) editor.getAdapter(IResource.class));
            if (secondChange instanceof DVTTextFileChange) {
                change.add((DVTTextFileChange) secondChange);
            }
        }

        if (selectAppended) {
            try {
                int insertAreaEndLine = document.getLineOfOffset(insertOffset);
                int selectionStartLine = insertAreaEndLine + 2;
                if (selectionStartLine < document.getNumberOfLines())
                {
                    int selectionStartOffset = document.getLineOffset(selectionStartLine);
                    editor.selectAndReveal(selectionStartOffset, 0);
                }
            } catch (BadLocationException e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }

        return new InsertSignaturesInfo(change, linkedPositionGroup);
    }

    /**
     * Subclasses supply linked editing positions for the inserted text, or null when there are
     * none.
     */
    abstract VlogContentAssistUtilCommon.LinkedPositionResult createLinkedPositions(DVTLinkedPositionProvider groupProvider, DVTEditor editor, int offset, int len, String stringToInsert, String prefixToInsert) throws BadLocationException, TemplateException, BadPositionCategoryException;

    /**
     * Creates the change for the method signature to be inserted
     */
    abstract Change createChange(IDocument document, int argumentOffset, int prefixLength, String insertText, IResource file);

    /**
     * Formats the text before it is inserted
     */
    protected abstract String formatText(String text);
}
