/*
 * Builds a quick fix that inserts a field declaration for an unresolved name. initDocument picks
 * the declaration that anchors the insertion and sets the shared pending flag, which records
 * whether no existing field declaration was found. prepareChange then resolves a sized type,
 * composes the declaration text and gets an insertion point from that anchor and flag. It calls
 * the subclass hook adjustInsertOffset and finally wraps one insert edit in a text change for the
 * file resource.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.utils.Utils;

public abstract class DeclareFieldQuickFixCommon extends BaseDeclareEnumAndFieldQuickFix {

	/**
	 * When true, the declaration text gets a "static " prefix.
	 */
	protected boolean isStatic;

	protected DeclareFieldQuickFixCommon(IMarker marker, ITextViewer trigger,
			RfNamedElement target, boolean isStatic) {
		super(marker, trigger,  target);
		this.isStatic = isStatic;
	}

	@Override
	public void initDocument(IDocument triggerDocument) throws Exception {
		// Defaults the anchor to the target's own declaration; it is replaced below only when an
		// existing field declaration is found.
		defElement2 = targetElement.getDeclaration();

		pending = true;
		// Structs skip the lookup, so pending stays true and the struct declaration remains the
		// anchor.
		if ((targetElement != null) && !(targetElement instanceof RfStruct)) {
			// The marker's start offset is preferred; a missing attribute yields -1, which falls
			// back to the caret offset.
			int idStart = marker.getAttribute(IMarker.CHAR_START, -1);
			IRfDefElement def = VlogQuickFixUtil.getInstance()
					.findFieldDeclaration(targetElement, marker.getResource(),
							idStart >= 0 ? idStart : caretOffset);
			if (def != null) {
				pending = false;
				defElement2 = def;
			}
		}
		// The superclass runs only after defElement2 and pending are settled.
		super.initDocument(triggerDocument);
	}

	@Override
	public void prepareChange(IDocument triggerDocument, boolean isPreview)
			throws Exception {

		RfDefElement def = (RfDefElement) defElement;
		String typeName = "";
		String range = "";

		RfNamedElement contextElement = def.getNamedElement();
		TypeName typeDescriptor = VlogQuickFixUtil.getInstance().resolveSizedTypeName(
				contextElement, sourcePath, position.offset, true,true);
		typeName = typeDescriptor.getName();
		range = typeDescriptor.getRange();
		// Every "$" is doubled, so "a$b" becomes "a$$b"; a null range becomes empty so the
		// declaration text never contains "null".
		if (range != null) {
			range = range.replace("$", "$$");
		} else {
			range = "";
		}

		// For example, isStatic true, type "int", name "count" and range "[3:0]" give "static int
		// count[3:0];".
		String text = (isStatic?"static ":"") + typeName + " " + sourcePath + range
				+ ";";

		Object[] ret = VlogQuickAssistUtil.computeInsertionPoint(defElement2, text,
				pending, editor, document);

		// ret[0] is the offset and ret[1] the final label; a null result cancels the proposal.
		if (ret != null) {

			int offset = (Integer) ret[0];
			int computedLine = Utils.getInstance().adjustForPreprocessor(
					document, offset, targetElement.getDeclaration());
			// The preprocessor adjustment can only move the insertion forward: offset 120 adjusted
			// to 140 gives 140, but adjusted to 100 it stays 120.
			index = computedLine > offset ? computedLine : offset;
			label = (String) ret[1];

			// The hook runs after index and label are set and before the edit is built, so it may
			// still change both.
			adjustInsertOffset(triggerDocument, computedLine);
			
		} else {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		// add edit
		textChange = new VlogTextFileChange(fileResource.getProjectRelativePath().toOSString(), (IFile) fileResource);
		textChange.setEdit(new MultiTextEdit());

		InsertEdit insertEdit = new InsertEdit(index, label);
		// The linked region covers the first occurrence of the type name inside the label.
		textChange.addRegionEdit(insertEdit, new Region(label.indexOf(typeName),typeName.length()));

	}
	
	@Override
	public Image getImage() {
		if (targetElement instanceof IRfDesignElement) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SIGNAL);
		}
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
	}

	@Override
	public String getDisplayString() {
		return "Declare field '" + sourcePath + "'";
	}
	
	@Override
	protected String getGroupName() {
		return "QuickFixCategory_" + this.toString();
	};
	
	protected abstract void adjustInsertOffset(IDocument document,int insertOffset) throws BadLocationException;
}
