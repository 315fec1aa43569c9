package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * 
 * Removes an illegal access qualifier from a reference.
 * 
 */
public class ChangeIllegalAccessIdentifierQuickFix extends BaseAbstractQuickFix {

	private String qualifier; // the qualifier to remove.
	private RfDefElement element; // the element for which the declaration is offending
	private int qualifierOffset; // the file offset for the start of the expanded text to be
									// modified
	private int qualifierLength; // the length of the expanded text
	private String replacement; // the new text to be used
	
	/**
	 * Constructor for single file reference changer.
	 */
	public ChangeIllegalAccessIdentifierQuickFix(IMarker marker, ITextViewer viewer, RfDefElement element, String qualifier) {
		super(marker, viewer);
		this.element = element;
		this.qualifier = qualifier;
	}

	@Override
	public void initDocument(IDocument document) throws Exception {
		IResource resource = element.getDefFile().getFileAdapter();
		// The resource is compared by identity. fileResource is changed only when the element is
		// defined in a file other than the marker's.
		if (resource != marker.getResource()) {
			fileResource = resource;
		}
	}
	
	@Override
	public void finishChange(IDocument document, boolean destructive) throws Exception {
		DVTTextChangePerformer.getInstance().perform(editor, this.document,
				getDisplayString(), textChange);
		editor.selectAndReveal(qualifierOffset, 0);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Remove '").append(qualifier).append("' qualifier").toString();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
	}

	@Override
	public void prepareChange(IDocument document, boolean destructive) throws Exception {
		if (qualifier == null) {
			return;
		}

		if (document == null) {
			return;
		}
		editor = getOrInitEditor(fileResource);
		
		// reference scope
		RfNamedElement scope = element.getEnclosingScope();
		if (scope == null) {
			return;
		}

		// there must be a class scope
		RfNamedElement classScope = scope.getClosestTypeContainer();
		if (classScope == null) {
			return;
		}
		int classStart = classScope.getStartOffset();
		int accessStart = element.getStartOffset();

		// extend the text from the start of the class scope to the start of the reference
		// to find out the qualification name of the reference
		qualifierOffset = VlogQuickFixUtil.getInstance().findOffset(document, qualifier,
				classStart, accessStart, false, false);
		// A result equal to classStart is treated as the qualifier not having been found, so no
		// change is prepared.
		if (qualifierOffset == classStart) {
			return;
		}

		// The prefix runs from the qualifier through the reference start, inclusive of the
		// character at accessStart.
		String prefix = document.get(qualifierOffset, accessStart - qualifierOffset + 1);

		qualifierLength = prefix.length();
		// The qualifier is removed only at the start of the prefix or after whitespace, together
		// with the whitespace that follows it. For example, "local  x" becomes "x". Only the first
		// occurrence is removed.
		replacement = prefix.replaceFirst(new StringBuilder("(^|(?<=\\s))").append(
				qualifier.concat("\\s+")).toString(), "");

		// the qualifier and the whitespace after it are dropped, the rest is kept
		textChange = new VlogTextFileChange(fileResource.getProjectRelativePath().toOSString(),
				(IFile) fileResource);
		textChange.setEdit(new MultiTextEdit());
		
		ReplaceEdit edit = new ReplaceEdit(qualifierOffset, qualifierLength, replacement);
		textChange.addEdit(edit);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IFile[] files = new IFile[1];
		files[0] = (IFile)element.getDefFile().getFileAdapter();
		return files;
	}
}
