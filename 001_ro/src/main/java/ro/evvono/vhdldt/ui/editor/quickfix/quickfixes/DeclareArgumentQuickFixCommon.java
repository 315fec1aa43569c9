/*
 * Adds a missing argument to the enclosing VHDL function or procedure declaration. prepareChange
 * builds the argument text and records where the direction and the type name sit in it. If
 * arguments exist, the text is "; name : direction type" placed after the last one; otherwise it
 * is a new "(name : direction type) " group. It goes before the "return" or "is" keyword, or at a
 * closing parenthesis in front of it. The recorded regions travel with the text change so that
 * addLinkedPositions can turn them into linked editing positions. getAffectedFiles reads
 * anchorDeclaration, which prepareChange sets.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public abstract class DeclareArgumentQuickFixCommon extends AbstractVariableQuickFix {

	/**
	 * Declaration the insertion is placed after: the last argument's declaration, or the routine
	 * declaration containing the marker; null when neither is found.
	 */
	private IRfDefElement anchorDeclaration;
	/**
	 * Stays -1 when no anchor or keyword is found, and no text change is built then.
	 */
	protected int insertionOffset;

	protected DeclareArgumentQuickFixCommon(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_ARGUMENT);
	}

	@Override
	public String getDisplayString() {
		return "Declare argument '" + sourcePath + "'";
	}

	@Override
	public void prepareChange(IDocument document, boolean preview) throws Exception {
		RfFunction scopeElement = ((RfDefElement) defElement).getEnclosingScope(RfFunction.class);

		StringBuilder sb = new StringBuilder();
		insertionOffset = -1;

		// find argument type
		String type = VhdlQuickFixUtil.getInstance().getTypeName((IRfNamedElement) scopeElement, sourcePath);
		type = VhdlQuickFixUtil.getInstance().applyCapitalization(type, true);
		// Only a plain identifier type is registered as the "typeName" linked region; other types
		// are inserted but not grouped for editing.
		boolean isIdentifier = DVTStringUtil.isJavaIdentifier(type);

		String direction = VhdlQuickFixUtil.getInstance().getPortDirection(scopeElement, sourcePath);
		direction = VhdlQuickFixUtil.getInstance().applyCapitalization(direction, false);

		anchorDeclaration = null;

		List<RfVariable> args = scopeElement.getArguments();
		// <<PositionGroupName, List<LinkedModePositions>>>
		Map<String, List<IRegion>> positionGroups = new HashMap<String, List<IRegion>>();

		if (args != null && !args.isEmpty()) {
			// there are some args, add the new one at the end
			RfVariable rfVariable = args.get(args.size() - 1);
			anchorDeclaration = rfVariable.getDeclaration();

			String argEnd = "; " + sourcePath + " : ";
			sb.append(argEnd);

			// CHECK direction keyword
			positionGroups.put("direction", Collections.<IRegion> singletonList(new Region(sb.length(), direction.length())));
			sb.append(direction + " ");
			// TYPE name
			if (isIdentifier) {
				positionGroups.put("typeName", Collections.<IRegion> singletonList(new Region(sb.length(), type.length())));
			}
			sb.append(type);
		} else {
			// add the first argument, anchored at the function declaration that contains the offset
			Collection<? extends IRfDefElement> declarations = scopeElement.getDeclarations();
			if (declarations != null) {
				for (IRfDefElement decl : declarations) {
					IResource declFile = (IResource) decl.getDefFile().getAdapter(IResource.class);
					if (declFile != null && declFile.equals(marker.getResource())) {
						// Strict bounds: a marker exactly at the declaration's start or end offset
						// does not select it.
						if (position.getOffset() > decl.getStartOffset() && position.getOffset() < decl.getEndOffset()) {
							anchorDeclaration = decl;
							break;
						}
					}
				}
			}

			// Gives, for example, "(x : in bit) ", inserted as a new argument group.
			sb.append("(" + sourcePath + " : ");
			// CHECK direction keyword
			positionGroups.put("direction", Collections.<IRegion> singletonList(new Region(sb.length(), direction.length())));
			sb.append(direction + " ");
			// TYPE name
			if (isIdentifier) {
				positionGroups.put("typeName", Collections.<IRegion> singletonList(new Region(sb.length(), type.length())));
			}
			sb.append(type + ") ");
		}

		if (anchorDeclaration == null) {
			return;
		}

		int returnKWOffset = -1;
		int isKWOffset = -1;
		int startOffset = anchorDeclaration.getStartOffset();
		// The window reaches 1000 characters past the anchor so the keyword that follows it can be
		// found; a keyword farther away is missed and nothing is inserted.
		int endOffset = anchorDeclaration.getEndOffset() + 1000;

		DataType dt = scopeElement.getDataType();
		// A routine with a return type is scanned for "return", otherwise for "is".
		if (dt != null && dt.getTypeName() != null) {
			String keyword = "return";
			returnKWOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, keyword, startOffset, endOffset, false);
			if (returnKWOffset < 0) {
				return;
			} else {
				// The scan returns the keyword's end, so subtracting its length gives where it
				// starts; an end of 130 for "return" gives 124.
				insertionOffset = returnKWOffset - keyword.length();
			}
		} else {
			String keyword = "is";
			isKWOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, keyword, startOffset, endOffset, false);
			if (isKWOffset < 0) {
				return;
			} else {
				insertionOffset = isKWOffset - keyword.length();
			}
		}
		// check for other argument group
		int closeArgGroup = VhdlQuickFixUtil.getInstance().scanForKeyword(document, ")", startOffset, insertionOffset, true, true);
		// A ")" found before the keyword moves the insertion there, so existing arguments become
		// "a : in bit; x : in bit)". A negative result means none was found.
		if (closeArgGroup > 0 && closeArgGroup < insertionOffset) {
			insertionOffset = closeArgGroup;
		}
		if (insertionOffset < 0) {
			return;
		}

		textChange = new VhdlTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
		textChange.setEdit(new MultiTextEdit());
		InsertEdit insertEdit = new InsertEdit(insertionOffset, sb.toString());
		// The position groups go with the edit so addLinkedPositions can read them back by key.
		textChange.addEditRegions(insertEdit, positionGroups);
	}

	/**
	 * Applies the "direction" regions and then the "typeName" ones from the prepared text change,
	 * then sets the exit policy; it needs the textChange that prepareChange built.
	 */
	protected void addLinkedPositions() throws BadLocationException, BadPositionCategoryException {
		linkedPositions = new DVTLinkedPositionProvider(editor, editor, linkedModel, getCategoryId(), true, true, textChange);

		// direction
		Collection<IRegion> regions = textChange.getRegionsForKey("direction");
		if (regions != null && !regions.isEmpty()) {
			for (IRegion reg : regions) {
				linkedPositions.applyRegion(reg.getOffset(), reg.getLength(), document);
			}
		}

		// typeName
		Collection<IRegion> regions2 = textChange.getRegionsForKey("typeName");
		if (regions2 != null && !regions2.isEmpty()) {
			for (IRegion reg : regions2) {
				linkedPositions.applyRegion(reg.getOffset(), reg.getLength(), document);
			}
		}

		linkedPositions.insertExitPolicy(document, null);
	}

	public String getCategoryId() {
		// Combines a fixed prefix with this object's toString.
		return "QuickFixCategory" + '_' + toString();
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// Uses the anchor chosen by prepareChange, so that must have run first.
		IResource targetResource = anchorDeclaration.getFileAdapter();
		if (targetResource != null && targetResource instanceof IFile) {
			List<IFile> result = new ArrayList<IFile>();
			result.add((IFile) targetResource);
			return result.toArray(new IFile[1]);
		}
		return null;
	}

}
