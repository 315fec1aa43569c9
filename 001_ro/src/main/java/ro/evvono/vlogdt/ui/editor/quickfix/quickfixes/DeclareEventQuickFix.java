/*
 * Quick fix that declares a missing event as "event <name>;" next to the element recorded in
 * defElement2, reusing the DeclareFieldQuickFix state. prepareChange works out the insert point
 * and text and wraps one InsertEdit in a VlogTextFileChange for fileResource.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class DeclareEventQuickFix extends DeclareFieldQuickFix {

	public DeclareEventQuickFix(IMarker marker, ITextViewer textViewer, RfNamedElement declaration) {
		super(marker, textViewer, declaration, false);
	}

	@Override
	public String getDisplayString() {
		return "Declare event '" + sourcePath + "'";
	}

	/**
	 * When pending is set or the element is a field, the declaration goes after its line with a
	 * leading line break; otherwise it goes at the start of its line with a trailing line break,
	 * so it sits above. Both copy that line's indent. For sourcePath "done" and indent "  " after
	 * a field this inserts "\n  event done;". When ignoreLocalChanges is true, "${}" follows the
	 * semicolon.
	 */
	@Override
	public void prepareChange(IDocument document, boolean ignoreLocalChanges) throws Exception {
		index = defElement2.getStartOffset();
		String indent = DVTDocumentUtils.getLineIndent(index, document);
		IRegion line = document.getLineInformationOfOffset(index);
		String linkedMode = (ignoreLocalChanges ? "${}" : "");
		label = null;

		if (pending || (defElement2.getNamedElement() instanceof RfField)) {
			index = line.getOffset() + line.getLength();
			label = "\n" + indent + "event " + sourcePath + ";" + linkedMode;
		} else {
			index = line.getOffset();
			label = indent + "event " + sourcePath + ";" + linkedMode + "\n";
		}

		textChange = new VlogTextFileChange(fileResource.getProjectRelativePath().toOSString(), (IFile) fileResource);
		textChange.setEdit(new MultiTextEdit());
		InsertEdit insertEdit = new InsertEdit(index, label);
		textChange.addEdit(insertEdit);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_EVENT);
	}

	@Override
	protected String getGroupName() {
		return "QuickFixCategory_" + toString();
	}
}
