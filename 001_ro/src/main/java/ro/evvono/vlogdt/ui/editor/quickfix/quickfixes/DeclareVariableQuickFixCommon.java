package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.QuickFixException;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * Class that implements the quick fix for declaring a non-existent variable by the user As the common part between
 * field & local variable quickfix implementation
 * 
 */
public abstract class DeclareVariableQuickFixCommon extends AbstractVariableQuickFix {
    /**
     * Offset where the declaration text is inserted; starts from kind and is overwritten by
     * buildDeclaration depending on the chosen scope.
     */
    protected int insertOffset;
    protected static final String lineSeparator = System.lineSeparator();
    //variable type
    private String declaredType;
    /**
     * Accumulated declaration text; reset to empty at the start of every prepareChange so repeated
     * calls do not append twice.
     */
    private String declarationText;

    protected DeclareVariableQuickFixCommon(IMarker marker, ITextViewer editor) {
        super(marker, editor);
        linkedModel = new LinkedModeModel();
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.get(DVTImages.OUTLINE_VARIABLE);
    }

    @Override
    public String getDisplayString() {
        return "Declare variable '" + sourcePath + "'";
    }

    @Override
    public void prepareChange(IDocument document, boolean isPreview) throws Exception {
        // get the scope and position to insert declaration
        insertOffset = kind;

        // offsets[0] and offsets[1] bound the marked content; the scope walk below needs an
        // element that contains both.
        DeclareVariableOffsetInfo offsetInfo = findDeclareVariableOffsetInfo((RfDefElement) defElement, sourcePath);
        int[] offsets = offsetInfo.getOffsets();
        boolean loopExpr = offsetInfo.isInLoop();

        // Filled by getScope with the nested scopes at insertOffset; popped from the head, so the
        // order getScope pushes in decides which scope is tried first.
        Deque scope = new ArrayDeque<>();
        ((RfFileDef) defElement.getDefFile()).getScope(insertOffset, true, scope);

        RfDefElement intermediate = null;
        RfDefElement element = null;
        if (!scope.isEmpty()) {
            // Keeps popping while the element does not contain both offsets, or while it is an
            // action block with no begin/fork and no always qualifier, but never pops past the
            // last scope. intermediate always holds the element visited just before the current
            // one.
            do {
                intermediate = element;
                element = (RfDefElement) scope.pop();

                // we continue until we find an element that contains the
                // offsets of the marked content, but we stop if we reach the last
                // element
            } while ((element.containsOffset(offsets[0]) == false || element.containsOffset(offsets[1]) == false)
                    && scope.isEmpty() == false
                    || scope.isEmpty() == false && element instanceof RfActionBlockDef
                            && !((RfActionBlock) element.getNamedElement()).hasBeginOrFork()
                            && !((RfActionBlock) element.getNamedElement())
                                    .hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS));
        }

        // for an always block outside a loop expression, use the previously visited scope
        if (intermediate != null && element instanceof RfActionBlockDef) {
            // An always block is not used as the target unless inside a loop expression; the
            // declaration goes into the scope visited just before it.
            if (((RfActionBlock) element.getNamedElement()).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.ALWAYS) && !loopExpr) {
                element = intermediate;
            }
        }

        // Empty scope leaves element null, so no place to declare exists.
        if (element == null) {
            throw new QuickFixException();
        }
        declarationText = "";
        // Must run before the InsertEdit is built: it sets both insertOffset and declaredType,
        // which the two lines below read.
        buildDeclaration(element.getNamedElement(), document, element, isPreview, loopExpr);
        // create the text change
        textChange = new VlogTextFileChange(fileResource.getProjectRelativePath().toOSString(), (IFile) fileResource);
        textChange.setEdit(new MultiTextEdit());

        // The linked region is relative to the inserted text, e.g. "  int x;" with type "int"
        // gives region (2, 3), so editing it renames the type in place.
        InsertEdit insertEdit = new InsertEdit(insertOffset, declarationText);
        // the linked region covers the declared type
        textChange.addRegionEdit(insertEdit, new Region(declarationText.indexOf(declaredType), declaredType.length()));
    }

    /**
     * Returns without entering linked mode when the change has no regions to link.
     */
    protected void enterLinkedMode() throws Exception {
        Collection<IRegion> allPositions = textChange.getAllRegions();
        if (allPositions == null || allPositions.isEmpty()) {
            return;
        }

        // get the positions in the current document
        linkedPositions = new DVTLinkedPositionProvider(editor, linkedModel, getCategoryId(), true, textChange);
        linkedPositions.addSortedRegions(allPositions, document, sourceEditor.getCursor());

        // Adds the exit point of linked mode, with no explicit target.
        linkedPositions.addExitEdit(document, null);
    }

    // the category ID for the linked group (group of positions
    // that will be change simultaneously)
    protected String getCategoryId() {
        // toString makes the id distinct per quick fix instance, so separate fixes do not share a
        // linked group.
        return "QuickFixCategory_" + toString();
    }

    @Override
    public IFile[] getAffectedFiles() throws Exception {
        IResource res = defElement.getFileAdapter();

        // Returns null, not an empty array, when the element has no file resource.
        if (res != null && res instanceof IFile) {

            List<IFile> files = new ArrayList<IFile>();
            files.add((IFile) res);
            return files.toArray(new IFile[1]);
        }
        return null;
    }

    /**
     * Builds the declaration text and sets the insertion offset.
     */
    private void buildDeclaration(RfNamedElement namedElement, IDocument document, RfDefElement defElement, boolean isPreview, boolean inGenFor) throws Exception {
        // Paths: a bare action block without begin/fork gets the declaration on its own line
        // before the block and returns early; otherwise the offset depends on function, named or
        // unnamed block, and finally an existing inline field declaration overrides it.
        VlogQuickFixUtil quickFixUtil = VlogQuickFixUtil.getInstance();

        TypeName matchedTypeName = quickFixUtil.resolveSizedTypeName(defElement.getNamedElement(), sourcePath, position.offset, true, true);
        declaredType = matchedTypeName.getName();
        String brackets = matchedTypeName.getRange() == null ? "" : matchedTypeName.getRange();
        String spaceBefore = "";
        String spaceAfter = "";

        if (defElement instanceof RfActionBlockDef
                && !(((RfActionBlock) defElement.getNamedElement()).hasBeginOrFork()) && !inGenFor) {
            // Inserts at the start of the block's line, copying that line's leading whitespace so
            // the new line matches its indentation.
            IRegion lineInfo = document.getLineInformationOfOffset(defElement.getStartOffset());
            insertOffset = lineInfo.getOffset();

            String lineStart = document.get(lineInfo.getOffset(), lineInfo.getLength());
            // For a blank line trim() is empty, indexOf returns 0 and the indent is empty.
            String indentStr = lineStart.substring(0, lineStart.indexOf(lineStart.trim()));

            declarationText += indentStr + declaredType + " " + sourcePath + brackets + ";" + lineSeparator;
            return;
        }

        String startLine = DVTDocumentUtils.getLineIndent(defElement.getStartOffset(), document);
        startLine += quickFixUtil.getEditorText(sourceEditor, document);

        RfActionBlock block = null;

        if (defElement instanceof RfFunctionDef) {
            // In a function the declaration follows the first ';' inside the function.
            insertOffset = quickFixUtil.findTokenEnd(document, ";", defElement.getStartOffset(),
                    defElement.getEndOffset(), true);
            spaceAfter += lineSeparator;
        } else {
            block = defElement instanceof RfActionBlockDef ? (RfActionBlock) defElement.getNamedElement() : null;

            // Only functions and action blocks can hold the declaration; any other scope aborts
            // the fix.
            if (block == null)
                throw new QuickFixException();

            // Simple begin/end or fork/join: after the label when named, otherwise where the
            // subclass decides, from the block start.
            if (block.isSimpleBeginEnd() || block.isSimpleForkJoin()) {
                if (block.isNamedBlock()) {
                    insertOffset = findBlockInsertOffset(document, defElement, block, false);
                    spaceAfter += lineSeparator;
                } else {
                    insertOffset = findInsertOffset(document, defElement.getStartOffset());
                }
                spaceBefore = getPrefix();
                spaceAfter += getSuffix();
            } else if (block.hasBeginEnd() || block.hasForkJoin()) {
                spaceAfter += lineSeparator;
                // 1. if begin has a label we add our declaration just after it.
                if (block.isNamedBlock()) {
                    insertOffset = findBlockInsertOffset(document, defElement, block, false);
                    spaceBefore = getPrefix();
                    spaceAfter += getSuffix();
                } // 2. otherwise we add it after the begin / fork keyword
                else {
                    // Unnamed blocks take the declaration right after the begin or fork keyword
                    // inside the block range.
                    insertOffset = quickFixUtil.findTokenEnd(document, block.hasBeginEnd() ? "begin" : "fork", defElement.getStartOffset(), defElement.getEndOffset(), true);
                }
            }
        }

        // Uses the marker start when a marker exists, else the position; a negative marker
        // attribute falls back to kind.
        int scopeOffset = marker != null ? marker.getAttribute(IMarker.CHAR_START, -1) : position.getOffset();
        IRfDefElement variableDef = quickFixUtil.findFieldDeclaration(namedElement,
                marker != null ? marker.getResource() : null, scopeOffset >= 0 ? scopeOffset : kind);
        // search for inline declaration
        if (variableDef instanceof RfFieldDef) {
            // When the variable already has a field declaration, the new one goes after it,
            // replacing all previous spacing with the subclass prefix and suffix.
            insertOffset = findInsertOffset(document, variableDef.getEndOffset());
            spaceBefore = getPrefix();
            spaceAfter = getSuffix();
        }

        // Prefix goes before the indentation, e.g. a newline prefix then indent then "int x;".
        startLine = spaceBefore + startLine;
        declarationText += startLine + declaredType
                + " " + sourcePath + brackets + ";" + spaceAfter;
    }

    /**
     * Finds the insert offset, searching for the label of the block. If the label is not found inside the block, the
     * 1000 characters before the block are searched.
     * 
     * @param document
     *            the vlog document
     * @param defElement
     *            the definition element
     * @param block
     *            the action block of the definition element
     * @param backwards
     *            passed to the label search
     * @return the insert offset where the declaration will be added
     * @throws BadLocationException
     */
    private int findBlockInsertOffset(IDocument document, RfDefElement defElement, RfActionBlock block, boolean backwards) throws BadLocationException {
        // find the block label
        VlogQuickFixUtil quickFixUtil = VlogQuickFixUtil.getInstance();

        // findTokenEnd returning the block end offset means the label was not found inside the
        // block.
        int blockLabelOffset = quickFixUtil.findTokenEnd(document, block.getName(),
                defElement.getStartOffset(), defElement.getEndOffset(), backwards);
        // if the label could not be found, search before the block
        if (blockLabelOffset == defElement.getEndOffset()) {
            // Searches at most 1000 characters before the block, clamped at document start.
            blockLabelOffset = quickFixUtil.findTokenEnd(document, block.getName(),
                    Math.max(0, defElement.getStartOffset() - 1000), defElement.getStartOffset(), backwards);
        }
        return findInsertOffset(document, blockLabelOffset);
    }

    /**
     * Returns the insertion offset for the declaration.
     * 
     * @param document the IDocument in which insert point is searched
     * @param offset the offset after which to begin the search
     * @return the insert offset 
     * @throws BadLocationException 
     */
    protected abstract int findInsertOffset(IDocument document, int offset) throws BadLocationException;

    /**
     * Get the suffix to add after the declaration
     */
    protected abstract String getSuffix();

    /**
     * Get the prefix to add before the declaration
     */
    protected abstract String getPrefix();
}
