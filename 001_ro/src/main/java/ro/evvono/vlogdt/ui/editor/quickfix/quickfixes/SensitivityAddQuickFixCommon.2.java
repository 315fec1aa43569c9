/*
 * Adds the marked signal name to the sensitivity list of the action block that encloses the marked
 * element. prepareChange finds that block and the declaration of it in the same file whose span
 * contains the offset held in kind. It then finds the closing parenthesis and stores one insert
 * edit in textChange. getFilesToSave reads the declaration that prepareChange stored, so
 * prepareChange has to run first.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.QuickFixException;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public abstract class SensitivityAddQuickFixCommon extends BaseAbstractQuickFix {
	
	protected SensitivityAddQuickFixCommon(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}
	
	protected RfNamedElement actionBlock;
	private int insertOffset;
	private IRfDefElement sensitiveDecl;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayString() {
		return "Add signal '" + sourcePath	+ "' to sensitivity list";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCESS);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepareChange(IDocument document, boolean oneResult)
			throws Exception {
		// find the sensitivity list that we need to alter
		actionBlock = VlogQuickFixUtil.getInstance().getEnclosingActionBlock(
				(RfNamedElement) defElement.getNamedElement());
		// A null result or a block of another kind fails instanceof, so the method returns without
		// creating textChange.
		if (!(actionBlock instanceof RfActionBlock)) {
			return;
		}
		
		RfNamedElement parent = actionBlock.getEnclosingScope();
		// for this file, find signal that is declared locally
		// and which is contained inside parent block
		sensitiveDecl = null;
		Iterator<IRfDefElement> decls =  actionBlock.getDeclarations().iterator();
		while (decls.hasNext()) {
			IRfDefElement nextDecl = decls.next();
			// Only a declaration in the marked element's def file whose span strictly contains
			// kind qualifies; the first one found wins.
			if (nextDecl.getDefFile() == defElement.getDefFile()
					&& kind > nextDecl.getStartOffset() && kind < nextDecl.getEndOffset()) {
				sensitiveDecl = nextDecl;
				break;
			}
		}
		
		// No declaration qualified, so there is no list to edit and the fix fails with
		// QuickFixException.
		if (sensitiveDecl == null) {
			throw new QuickFixException();
		}
		
		int afterAt = VlogQuickFixUtil.getInstance().findSensitivityListOffset(actionBlock, document, parent, sensitiveDecl);
		// The search for ")" starts at the sensitivity-list offset and is bounded by the end of
		// the chosen declaration.
		insertOffset = VlogQuickFixUtil.getInstance().findForward(document, ")", afterAt, sensitiveDecl.getEndOffset(), false);

		textChange = new VlogTextFileChange(fileResource.getProjectRelativePath().toOSString(), (IFile) fileResource);

		textChange.setEdit(new MultiTextEdit());

		// The text is inserted one character before the offset findForward returned, and a ", "
		// prefix separates it from the existing elements.
		InsertEdit fixEdit = new InsertEdit(insertOffset - 1, ", " + sourcePath);
		textChange.addEdit(fixEdit);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IFile[] getFilesToSave() throws Exception {
		// Returns a one-element array holding the declaration's file, or null when the adapter is
		// not an IFile.
		IResource res = sensitiveDecl.getFileAdapter();
		if (res != null && res instanceof IFile) {
			List<IFile> resList = new ArrayList<IFile>();
			resList.add((IFile) res);
			return resList.toArray(new IFile[1]);
		}
		return null;
	}
}
