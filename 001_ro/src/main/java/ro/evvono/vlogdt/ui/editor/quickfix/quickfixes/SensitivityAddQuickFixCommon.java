/*
 * Builds a quick fix that appends the signal held in sourcePath to the sensitivity list of the
 * action block that declares the flagged element. prepareChange finds that block and the
 * declaration around the marker offset, then finds the ')' that closes the list and queues one
 * insert edit in a fresh MultiTextEdit. getAffectedFiles reads the declaration that prepareChange
 * stored, so prepareChange has to run first.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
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

//################################################################
//# Class SensitivityAddQuickFixCommon
//################################################################

public abstract class SensitivityAddQuickFixCommon extends BaseAbstractQuickFix {

	//################################################################
	//# VARIABLES
	//################################################################

	protected RfNamedElement	target;
	private int					insertPosition;
	private IRfDefElement		declaration;

	//################################################################
	//# CONSTRUCTORS
	//################################################################

	protected SensitivityAddQuickFixCommon(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	//################################################################
	//# METHODS
	//################################################################

	@Override
	public String getDisplayString() {
		return "Add signal '" + sourcePath + "' to sensitivity list";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCESS);
	}

	@Override
	public void prepareChange(IDocument document, boolean undo) throws Exception {
		target = VlogQuickFixUtil.getInstance().findDeclaringBlock((RfNamedElement) defElement.getNamedElement());
		// Only an action block has a sensitivity list to extend. For any other declaring block the
		// method returns without building an edit.
		if (!(target instanceof RfActionBlock)) {
			return;
		}
		RfNamedElement targetScope = target.getEnclosingScope();
		declaration = null;
		// The marker offset in kind must lie strictly inside a declaration in the same file. For a
		// declaration spanning 100 to 150, kind 101 matches, but 100 and 150 do not.
		for (IRfDefElement defElem : target.getDeclarations()) {
			// find the declaration that contains the marker offset
			if (defElem.getDefFile() == defElement.getDefFile() && kind > defElem.getStartOffset()
					&& kind < defElem.getEndOffset()) {
				declaration = defElem;
				break;
			}
		}
		// With no enclosing declaration there is nowhere to insert, so the fix fails with
		// QuickFixException rather than editing at an unknown offset.
		if (declaration == null) {
			throw new QuickFixException();
		}
		int howLong = VlogQuickFixUtil.getInstance().findAlwaysBlockKeywordOffset(target, document, targetScope, declaration);
		// The search for ')' starts at the always-block keyword offset, not at the declaration
		// start, and is bounded by the declaration end.
		insertPosition = VlogQuickFixUtil.getInstance().findTokenEnd(document, ")", howLong, declaration.getEndOffset(), false);

		textChange = new VlogTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
		textChange.setEdit(new MultiTextEdit());
		// The text goes in one character before the offset returned for ')'. If that offset lies
		// just past the parenthesis, '@(a)' becomes '@(a, b)'.
		InsertEdit inserter = new InsertEdit(insertPosition - 1, ", " + sourcePath);
		textChange.addEdit(inserter);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IResource affectedFile = declaration.getFileAdapter();

		// Returns a one-element array when the declaration's file adapter is a workspace file, and
		// null otherwise.
		if (affectedFile != null && affectedFile instanceof IFile) {
			List<IFile> listR = new ArrayList<IFile>();
			listR.add((IFile) affectedFile);
			return listR.toArray(new IFile[1]);
		}

		return null;
	}
}//class end
