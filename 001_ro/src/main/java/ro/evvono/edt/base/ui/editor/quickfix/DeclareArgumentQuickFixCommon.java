/*
 * Declares a missing argument in a subprogram's parameter list. resolveInsertOffset finds the
 * opening parenthesis and records whether arguments already exist. buildInsertText uses that flag
 * to add a leading comma, so the two must run in that order, as prepareChange does. createEdit
 * records the type as a linked region, which enterLinkedMode later turns into editable linked
 * positions.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.ui.editor.quickfix.util.EQuickFixUtil;
import ro.evvono.edt.base.ui.refactor.ETextFileChange;

/**
 * Quick fix for declaring an argument. This declares an argument in a subprogram.
 * 
 */
public abstract class DeclareArgumentQuickFixCommon extends AbstractVariableQuickFix {

	/** true if there are already arguments in the subprogram */
	private boolean hasArguments;

	/** subprogram layer where the argument is declared */
	private RfMethodLayer subprogLayer;
	
	protected DeclareArgumentQuickFixCommon(IMarker marker, ITextViewer editor, RfDefElement subprogLayer) {
		super(marker, editor);
		
		// A def element that is not an RfMethodLayer fails here with a ClassCastException at
		// construction.
		this.subprogLayer = (RfMethodLayer) subprogLayer;
	}

	@Override
	protected void resolveInsertOffset() throws Exception {
		int startOffset = subprogLayer.getStartOffset();
		List<?> existingArguments =
				subprogLayer.getArgumentsWithPrefix(2, "");
		int parenthesisOffset = DVTDocumentUtils.scanForChar('(', startOffset, true, 100,
				document, "__e_partitioning");
		// No opening parenthesis near the subprogram start cancels the fix.
		if(parenthesisOffset < 0)
			throw new CoreException(Status.CANCEL_STATUS);

		if(existingArguments != null && !existingArguments.isEmpty()) {
			hasArguments = true;
			// With existing arguments, the text goes one before the match end that getMatchEnd
			// reports for '(' so it follows the last argument. Without arguments, it goes right
			// after '('.
			insertOffset = DVTDocumentUtils.getMatchEnd(parenthesisOffset, editor, document) - 1;
		} else {
			insertOffset = parenthesisOffset + 1;
		}

		if(insertOffset < 0)
			throw new CoreException(Status.CANCEL_STATUS);
	}

	@Override
	protected void buildInsertText() {
		String type = EQuickFixUtil.getAssociatedTypeName(sourcePath, (RfDefElement) defElement, kind);
		// Example: sourcePath "x", type "integer", no arguments gives "x : integer" with
		// nameOffset 4 and nameLength 7. With arguments it gives ", x : integer" with nameOffset
		// 6.
		nameLength = type.length();

		String firstPart = "";
		if(hasArguments){
			firstPart = ", ";
		}

		firstPart += sourcePath + " : ";
		nameOffset = firstPart.length();
		insertText = firstPart + type;
	}
	
	@Override
	protected void createEdit() throws Exception {
		RfModule subprogModule = subprogLayer.getLayerModule();
		if (subprogModule == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		// The edit targets the subprogram's own module file, which can differ from the file
		// holding the marker.
		textChange = new ETextFileChange(subprogModule.getFileAdapter().getProjectRelativePath().toOSString(),
				(IFile) subprogModule.getFileAdapter());
		textChange.setEdit(new MultiTextEdit());
		InsertEdit insertEdit = new InsertEdit(insertOffset, insertText);
		// The region is relative to insertText and marks the type name as the linked region.
		textChange.addEditRegion(insertEdit, new Region(nameOffset, nameLength));
	}
	
	protected void enterLinkedMode() throws BadLocationException, BadPositionCategoryException {
		Collection<IRegion> linkedModeRegions = textChange.getAllRegions();
		// With no recorded regions, linked mode is skipped.
		if(linkedModeRegions == null)
			return;
		linkedPositions = new DVTLinkedPositionProvider
				(editor, linkedModel, getLinkedModeCategory(), true, textChange);
		for(IRegion region : linkedModeRegions)
			linkedPositions.applyRegion(region.getOffset(), region.getLength(), document);
		// Each region becomes a linked position before the exit policy is installed.
		linkedPositions.insertExitPolicy(document, null);
	}
	
	private String getLinkedModeCategory() {
		// toString makes the category unique to each fix instance.
		return "QuickFixCategory_" + toString();
	}
	
	@Override
	public String getDisplayString() {
		return "Declare argument '" + sourcePath + "'";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);
	}
		
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		Object[] objects = textChange.getAffectedObjects();
		IFile[] iFiles = new IFile[objects.length];
		for(int i = 0 ; i < objects.length; i++){
			Object object = objects[i];
			// Objects that are not IFile instances leave a null entry, so the array always matches
			// the length of the affected objects.
			if(object instanceof IFile)
				iFiles[i] = (IFile) object;
		}
		
		return iFiles;
	}

}
