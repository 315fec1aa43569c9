/*
 * Base for quick fixes that insert an extern function or task prototype into the class enclosing
 * the function that holds defElement. initDocument records the document and editor. prepareChange
 * checks the function, class and declaration, chooses the insert line, and builds one InsertEdit,
 * which finishChange performs through DVTTextChangePerformer. isTask only switches the display
 * string and icon.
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.editor.utils.VlogFunctionSignatureUtils;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public abstract class DeclareExternFunctionPrototypeQuickFixCommon extends DeclareFieldQuickFix {

	/**
	 * Selects task or function wording in the display string and the task or function icon.
	 */
	private boolean isTask;

	/**
	 * Set by prepareChange and then used to build the prototype text.
	 */
	private RfFunction enclosingFunction;

	protected DeclareExternFunctionPrototypeQuickFixCommon(IMarker marker, ITextViewer textViewer, RfNamedElement function, boolean isTask, boolean implicitQuickFix) {
		super(marker, textViewer, function, implicitQuickFix);
		this.isTask = isTask;
	}

	@Override
	public void initDocument(IDocument document) throws Exception {
		this.document = document;
		editor = getOrInitEditor(resource);
		super.initDocument(document);
	}

	@Override
	public void prepareChange(IDocument document, boolean linked) throws Exception {
		sourceEditor = getOrInitEditor(resource);
		if (sourceEditor == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		this.document = document;

		enclosingFunction = ((RfDefElement) defElement).getEnclosingScope(RfFunction.class);

		if (enclosingFunction == null) {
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

		// The insert goes at the start of the line holding the class declaration's end offset; -1
		// falls back to the function's start.
		int insertOffset = rfClass.getDeclaration().getEndOffset();
		if (insertOffset == -1) {
			insertOffset = enclosingFunction.getStartOffset();
		}
		index = this.document.getLineInformationOfOffset(insertOffset).getOffset();
		label = buildPrototypeText(enclosingFunction, index);

		textChange = new VlogTextFileChange(fileResource.getProjectRelativePath().toOSString(), (IFile) fileResource);
		textChange.setEdit(new MultiTextEdit());

		InsertEdit insertEdit = new InsertEdit(index, label);
		textChange.addEdit(insertEdit);
	}

	@Override
	public void finishChange(IDocument document, boolean linked) throws Exception {
		DVTTextChangePerformer.getInstance().perform(editor, this.document, getDisplayString(), textChange);
	}

	/**
	 * Returns an empty string unless the function's direct enclosing scope is a class, so the
	 * InsertEdit then adds nothing. Otherwise the indent is the line indent at posOffset plus one
	 * unit from the LSP preferences.
	 */
	private String buildPrototypeText(RfFunction function, int posOffset) {
		if (!(function.getEnclosingScope() instanceof RfClass)) {
			return "";
		}
		StringBuilder text = new StringBuilder();

		String ancestorIndent = DVTDocumentUtils.getIndentUnit(sourceEditor, VlogPlugin.getInstance().getLspPreferences());

		String indent = DVTDocumentUtils.getLineIndent(posOffset, document);
		indent = indent + ancestorIndent;

		String prototypeFunction = VlogFunctionSignatureUtils.createMethodPrototype(editor, function, posOffset, false);
		text.append(indent + prototypeFunction);

		return text.toString();
	}

	/**
	 * For sourcePath "run" this gives "Declare extern task prototype 'run'" when isTask is set,
	 * and the function wording otherwise.
	 */
	@Override
	public String getDisplayString() {
		if (isTask) {
			return "Declare extern task prototype '" + sourcePath + "'";
		}

		return "Declare extern function prototype '" + sourcePath + "'";
	}

	@Override
	public Image getImage() {
		if (isTask) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_TASK);
		}

		return DVTImages.imageCache.get(DVTImages.OUTLINE_FUNCTION);
	}

	/**
	 * Slots whose affected object is not an IFile stay null; textChange exists only after
	 * prepareChange.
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

}
