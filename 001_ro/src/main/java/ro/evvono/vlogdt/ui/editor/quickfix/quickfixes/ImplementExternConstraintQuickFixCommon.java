/*
 * Inserts an implementation of an extern constraint after the enclosing class by expanding a
 * constraint template and indenting each line like the line where it is inserted. initDocument
 * first switches resource to the file declaring the element when that differs from the marker's
 * file, and remembers that it did. prepareChange locates the constraint and class from defElement,
 * takes the end of the line holding the class end as the insertion point and records one insert
 * edit. finishChange applies it and, for another file, moves the caret into the new text.
 * getAffectedFiles reads the constraint found by prepareChange, so it needs that call first.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.views.templates.VlogConstraintTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogConstraintTemplateInserter;

public abstract class ImplementExternConstraintQuickFixCommon extends AbstractVariableQuickFix {

    /**
     * Used both to split the expanded template into lines and to end each indented line.
     */
    private static final String lineSeparator = System.lineSeparator();

    private RfConstraint constraint;
    private String insertedText;
    private int insertionOffset;
    private RfNamedElement element;
    /**
     * Set only when initDocument switched resource to the declaring file; finishChange then moves
     * the caret.
     */
    private boolean inOtherFile;

    protected ImplementExternConstraintQuickFixCommon(IMarker marker, ITextViewer editor, RfNamedElement element) {
        super(marker, editor);
        this.element = element;
    }

    @Override
    public void initDocument(IDocument doc) throws Exception
    {                
        // Without an element, or a declaration with a defining file, resource stays as it was.
        if(element == null )
        {
            return ;
        }
        
        // Get the defElement from referenced element
        RfDefElement defElement = element.getDeclaration();
        if( defElement == null ||  defElement.getDefFile() == null)
            return;
        
        // Now get the IResource from defElement
        IResource defFileResource = (IResource) defElement.getDefFile().getAdapter(IResource.class);
        // Comparing with the marker's resource decides whether the edit goes into another file.
        if (!defFileResource.equals(marker.getResource()))
        {
            resource = defFileResource;
            inOtherFile = true;
        }
    }

    @Override
    public void prepareChange(IDocument doc, boolean isPreview) throws Exception {
        // The editor is opened or reused for resource, which may be the declaring file chosen in
        // initDocument; each failed lookup below cancels with CANCEL_STATUS.
        editor = getOrInitEditor(resource);
        if (editor == null)
            throw new CoreException(Status.CANCEL_STATUS);

        constraint = ((RfDefElement) defElement).getEnclosingScope(RfConstraint.class);
        if (constraint == null)
            throw new CoreException(Status.CANCEL_STATUS);

        RfNamedElement classNamedElement = VlogQuickFixUtil.getInstance().findEnclosingScopeOfKinds((RfDefElement) defElement, RfClass.class);
        if (classNamedElement == null)
            throw new CoreException(Status.CANCEL_STATUS);

        RfClass classElement = (RfClass) classNamedElement;
        if (classElement.getDeclaration() == null)
        {
            throw new CoreException(Status.CANCEL_STATUS);
        }
        // When the class has no end offset (-1), the constraint's start offset is used instead.
        int classEndOffset = classElement.getDeclaration().getEndOffset();
        if (classEndOffset == -1)
            classEndOffset = constraint.getStartOffset();
        IRegion lineInfo = doc.getLineInformationOfOffset(classEndOffset);

        // Line offset plus length marks the line's end before its delimiter: a line starting at
        // 100 with length 8 gives an insertion offset of 108.
        insertionOffset = lineInfo.getOffset() + lineInfo.getLength();
        StringBuilder insertText = buildInsertText(classElement, doc, constraint, insertionOffset);
        
        insertedText = insertText.toString();
        textChange = new VlogTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
        textChange.setEdit(new MultiTextEdit());
        InsertEdit newEdit = new InsertEdit(insertionOffset, insertedText);
        textChange.addEdit(newEdit);
    }

    private StringBuilder buildInsertText(RfClass classElement, IDocument doc, RfConstraint constraint, int offset) {
        // The template is rendered at offset 0 and indented here. Each line gets the indent of the
        // line at the insertion offset plus a trailing separator, so lines "a" and "b" under
        // indent "  " give a separator, "  a", a separator, "  b" and a separator.
        String expandedTemplate = renderTemplate(classElement, constraint, 0, editor);
        String[] parts = DVTStringUtil.splitLiteral(lineSeparator, expandedTemplate);
        StringBuilder contentsBld = new StringBuilder();
        String initialIndent = DVTDocumentUtils.getLineIndent(offset, doc);
        // add one empty line before
        contentsBld.append(lineSeparator);
        for (final String part : parts) {
            contentsBld.append(initialIndent).append(part).append(lineSeparator);
        }
        return contentsBld;
    }

    /**
     * Returns "" unless ed is a DVTEditor with a document. Otherwise it expands the
     * constraint_implementation template for ctr, using the class as scope and
     * setQualifyWithScope(true).
     */
    private String renderTemplate(RfNamedElement currentElement, RfConstraint ctr, int offset, IEditorPart ed) {
        String content = "";
        if (ed != null && ed instanceof DVTEditor) {
            IDocument document = ((DVTEditor) ed).getDocument();
            if (document == null) {
                return content;
            }
            VlogConstraintTemplateConfig config = new VlogConstraintTemplateConfig().setPrefix("constraint_implementation").setEditor(ed)
                    .setDocument(document).setOffset(offset).setScope(currentElement).setQualifyWithScope(true).setConstraint(ctr, false)
                    .setLineText("");
            VlogConstraintTemplateInserter inserter = new VlogConstraintTemplateInserter(config);
            return inserter.expand();
        }
        return content;
    }

    @Override
    public void finishChange(IDocument doc, boolean isPreview) throws Exception {
        // The textChange built in prepareChange is applied with the display string as its label.
        DVTTextChangePerformer.getInstance().perform(editor, doc, getDisplayString(), textChange);
        if(inOtherFile) {
            // "-+1" evaluates as minus one, so the caret lands one character before the first '{'
            // of the inserted text, with an empty selection.
            editor.selectAndReveal(insertionOffset+insertedText.indexOf("{")-+1, 0);
        }
    }

    @Override
    public String getDisplayString() {
        return "Implement extern constraint '" + sourcePath + "'";
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
    }

    @Override
    public IFile[] getAffectedFiles() throws Exception {
        // constraint is set in prepareChange; a file adapter that is not an IFile cancels.
        IResource res = constraint.getFileAdapter();
        if(!(res instanceof IFile)) {
            throw new CoreException(Status.CANCEL_STATUS);
        }
        return new IFile[] {((IFile)res)};
    }
}
