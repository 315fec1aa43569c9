/*
 * Quick fix that inserts an extern constraint prototype into the class enclosing the constraint
 * that holds defElement. initDocument records the document and editor. prepareChange checks each
 * precondition, chooses the insert line and builds one InsertEdit, and finishChange performs it
 * through DVTTextChangePerformer against that editor and document. The calls must come in that
 * order, because finishChange and getAffectedFiles read state set by the two earlier steps.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.editor.utils.VlogConstraintUtils;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class DeclareExternConstraintPrototypeQuickFix extends DeclareFieldQuickFix {

    /**
     * Passed unchanged to createConstraintPrototypeWithOptions to select the prototype form.
     */
    protected boolean prototypeFlag;

    public DeclareExternConstraintPrototypeQuickFix(IMarker marker, ITextViewer textViewer, RfNamedElement declaration,
	    boolean implicitQuickFix, boolean prototypeFlag) {
	super(marker, textViewer, declaration, implicitQuickFix);
	this.prototypeFlag = prototypeFlag;
    }

    /**
     * Stores the document and the editor before delegating; finishChange later performs the change
     * against this editor.
     */
    @Override
    public void initDocument(IDocument document) throws Exception {
    this.document = document;
    editor = getOrInitEditor(resource);
	super.initDocument(document);
    }

    /**
     * Any missing precondition throws CoreException with a cancel status: no source editor, a
     * defElement that is not an RfDefElement, no enclosing constraint, no enclosing class, or a
     * class without a declaration.
     */
    @Override
    public void prepareChange(IDocument document, boolean ignoreLocalChanges) throws Exception {
    sourceEditor = getOrInitEditor(resource);
	
	if (sourceEditor == null) {
	    throw new CoreException(Status.CANCEL_STATUS);
	}
	
	this.document = document;

	if (!(defElement instanceof RfDefElement)) {
	    throw new CoreException(Status.CANCEL_STATUS);
	}
	RfConstraint constraint = ((RfDefElement) defElement).getEnclosingScope(RfConstraint.class);

	if (constraint == null) {
	    throw new CoreException(Status.CANCEL_STATUS);
	}
	RfNamedElement enclosingClass = VlogQuickFixUtil.getInstance().findEnclosingScopeOfKinds((RfDefElement) defElement, RfClass.class);

	if (enclosingClass == null) {
	    throw new CoreException(Status.CANCEL_STATUS);
	}

	RfClass rfClass = (RfClass) enclosingClass;
	if (rfClass.getDeclaration() == null) {
	    throw new CoreException(Status.CANCEL_STATUS);
	}
	// The insert goes at the start of the line holding the class declaration's end offset, so the
	// prototype lands above that line; an end offset of -1 falls back to the constraint's start.
	int insertOffset = rfClass.getDeclaration().getEndOffset();
	if (insertOffset == -1) {
	    insertOffset = constraint.getStartOffset();
	}
	index = this.document.getLineInformationOfOffset(insertOffset).getOffset();
	label = buildPrototypeText(constraint, index);

	textChange = new VlogTextFileChange(fileResource.getProjectRelativePath().toOSString(), (IFile) fileResource);
	textChange.setEdit(new MultiTextEdit());

	InsertEdit insertEdit = new InsertEdit(index, label);
	textChange.addEdit(insertEdit);
    }

    @Override
    public void finishChange(IDocument document, boolean ignoreLocalChanges) throws Exception {
	DVTTextChangePerformer.getInstance().perform(editor, this.document, getDisplayString(), textChange);
    }

    @Override
    public Image getImage() {
	return DVTImages.imageCache.get(DVTImages.OUTLINE_CONSTRAINT);
    }

    /**
     * Each slot mirrors one affected object of textChange, and slots whose object is not an IFile
     * stay null; prepareChange must have run first.
     */
    @Override
    public IFile[] getAffectedFiles() throws Exception {
	Object[] objs = textChange.getAffectedObjects();
	IFile[] returnedFiles = new IFile[objs.length];

	for (int i = 0; i < objs.length; i++) {
	    Object obj = objs[i];
	    if (obj instanceof IFile) {
		returnedFiles[i] = (IFile) obj;
	    }
	}
	return returnedFiles;
    }

    @Override
    protected String getGroupName() {
	return "QuickFixCategory_" + toString();
    }

    /**
     * The indent is the line indent at posOffset plus one unit from the LSP preferences: a line
     * indented "  " with a "  " unit gives four spaces before the prototype.
     */
    private String buildPrototypeText(RfConstraint constraint, int posOffset) {
	StringBuilder text = new StringBuilder();

	String ancestorIndent = DVTDocumentUtils.getIndentUnit(sourceEditor, VlogPlugin.getInstance()
		.getLspPreferences());

	 String indent = DVTDocumentUtils.getLineIndent(posOffset, document);
	indent = indent + ancestorIndent;

	String prototypeFunction = VlogConstraintUtils.createConstraintPrototypeWithOptions(editor, this.document,
		constraint, posOffset, prototypeFlag, false, false, false);

	text.append(indent + prototypeFunction);

	return text.toString();
    }
}
