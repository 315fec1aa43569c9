/*
 * Offers a quick fix that declares a missing argument by inserting a template at a computed offset
 * inside an existing declaration. prepareChange starts from the end of fDeclaration. It moves the
 * insert point back to the ")" that PSSQuickFixUtil.getBackwardOffsetFor returns within the
 * declaration's range. finishChange then applies a TemplateProposal at that offset. It relies on
 * prepareChange having run first, because it reads only the fields that prepareChange set.
 * getAffectedFiles reports the declaration's file, so the edit is tied to that resource.
 */
package ro.evvono.pssdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.ui.editor.quickfix.util.PSSQuickFixUtil;

/**
 * Quick fix that declares a missing argument, inserting through a template proposal so that
 * template variables can be edited after insertion.
 */
public class DeclareArgumentQuickFix extends AbstractVariableQuickFix {

	/**
	 * Template pattern handed to finishChange; prepareChange resets it to null on every call.
	 */
	private String fReplacementString;
	/**
	 * Insert position in the document; -1 marks that there is no usable position.
	 */
	private int fInsertOffset;
	/**
	 * Element whose start and end offsets bound the search for ")" and whose file is reported as
	 * affected.
	 */
	private IRfDefElement fDeclaration;

	public DeclareArgumentQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Declare argument '").append(sourcePath).append("'").toString();
	}

	@Override
	public void prepareChange(IDocument document, boolean editorChanged) throws Exception {
		// Reset both results first so that an early return leaves finishChange with nothing to
		// insert.
		fReplacementString = null;

		fInsertOffset = -1;

		if (fDeclaration == null)
			return;

		// Example: a declaration spanning 10 to 40 whose search returns 35 gives an insert offset
		// of 35, while a result of 0, -1 or 40 keeps 40.
		int declOffset = fDeclaration.getStartOffset();
		fInsertOffset = fDeclaration.getEndOffset();

		// now try to find the interface of the declaration
		int rparenOffset =
				PSSQuickFixUtil.getBackwardOffsetFor(document, ")", declOffset, fInsertOffset, true, true);

		// only accept it if it lies before the insert offset
		if (rparenOffset > 0 && rparenOffset < fInsertOffset) {
			// The ")" closing the declaration's parameter list becomes the insert point only when
			// it lies strictly before the current insert offset.
			fInsertOffset = rparenOffset;
		}

		// While fInsertOffset is still -1, nothing can be inserted and finishChange returns
		// without changes.
		if (fInsertOffset < 0)
			return;
	}

	@Override
	public void finishChange(IDocument document, boolean editorChanged) throws Exception {
		if (fInsertOffset < 0)
			return; // cannot insert
		Region region = new Region(fInsertOffset, 0);

		// build the template context for parameter completion
		TemplateContext context = createTemplateContext(document, region);
		// The pattern becomes the inserted text, and its template variables become the linked
		// fields the user can edit after insertion; the empty name and the false auto-insert flag
		// keep the template out of normal completion.
		Template template =
				new Template("", getDisplayString(), "ro.evvono.pssdt.templates.contextType.unknown", fReplacementString, false); //$NON-NLS-1$ //$NON-NLS-2$
		// The relevance of 1 does not matter here, because the proposal is applied directly
		// instead of being listed.
		TemplateProposal templateProposal = new TemplateProposal(template, context, region, getImage(), 1);
		// The template is applied at fInsertOffset with a zero-length region, so it inserts
		// without replacing any text.
		templateProposal.apply(viewer, '\0', 0, fInsertOffset);

	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// Returns null rather than an empty array when there is nothing to edit.
		if (fDeclaration == null)
			return null;
		IResource elementResource = fDeclaration.getFileAdapter();
		if (elementResource != null && elementResource instanceof IFile) {
			List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) elementResource);
			// The one-element array exactly fits the single file, so toArray fills it and returns
			// it.
			return affectedFiles.toArray(new IFile[1]);
		}
		return null;
	}

}
