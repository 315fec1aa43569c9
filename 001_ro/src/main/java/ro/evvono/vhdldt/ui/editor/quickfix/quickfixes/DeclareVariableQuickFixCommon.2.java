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
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * Common base for quick fixes that insert a variable declaration with a type and an
 * initial value placeholder, both offered as linked positions.
 */
public abstract class DeclareVariableQuickFixCommon extends AbstractVariableQuickFix {

	// The element where the current name is declared, so we know where to insert the declare variable code
	private IRfDefElement defElement;

	// Set to true if resolution failed for current element name
	private boolean unresolved;

	/**
	 * Set by prepareChange. Left at -1 when no matching 'begin' is found, in which case
	 * prepareChange returns without building textFileChange.
	 */
	protected int insertOffset;

	/**
	 * Inserted as the initial value and linked for editing; its length sets the length of the
	 * "initialValue" region.
	 */
	private final static String initialValuePlaceholder="INITIAL_VALUE";
	
	protected DeclareVariableQuickFixCommon(IMarker marker, ITextViewer sourceViewer) {
		super(marker, sourceViewer);
	}

	@Override
	public String getDisplayString() {
		return "Declare variable '" + name + "'";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_VARIABLE);
	}

	@Override
	public void prepareChange(IDocument iDoc, boolean unused) throws Exception {
		
		RfDefElement el = (RfDefElement) markedElement;
		if(markedElement != null && markedElement.getNamedElement() instanceof RfNamedElement) {
			
			// Try to find enclosing scope
			RfNamedElement namedElement = VhdlQuickFixUtil.getInstance().findEnclosing(el, RfProcess.class, RfFunction.class);

			// Find the define element where the local variable declaration should be placed
			resolveDeclaration(namedElement);
	
			// Compute indentation for insert position, using defElement start as baseline
			String baseIndent = DVTDocumentUtils.getLineIndent(defElement.getStartOffset(), iDoc);
	
			// Build type String. Check if we can get the type from the definition file
			String type = VhdlQuickFixUtil.getInstance().getTypeString(VhdlQuickFixUtil.getInstance().findDeclaration((IRfNamedElement) namedElement, name), true);
			// The type is linked for editing only when it is a plain identifier. Otherwise the
			// text is still inserted, but without a "typeName" region.
			boolean typeFound = DVTStringUtil.isJavaIdentifier(type);
	
			// Indentation unit taken from the preferences
			String singleIndent = TextUtils.getIndentation(category.getPreferences(VhdlPlugin.getInstance().getLsStore()), indent);
	
			// Default insert point is defElement's start, or its end for variables
			insertOffset = defElement.getStartOffset();
			
			// When the declaration is itself a variable, the new declaration goes after it rather
			// than before it.
			if(defElement.getNamedElement() instanceof RfVariable) {
				insertOffset = defElement.getEndOffset();
			}
			
			// The line is taken from the default offset before any branch moves insertOffset, so
			// all branches below work from the same line.
			IRegion region = iDoc.getLineInformationOfOffset(insertOffset);
			String declareKeyword = VhdlQuickFixUtil.getInstance().formatKeyword("VARIABLE ", false);
	
			Map<Object, Collection<IRegion>> regions = new HashMap<Object, Collection<IRegion>>();
			StringBuilder eolSeparator = new StringBuilder();
			if (!unresolved && defElement.getNamedElement() instanceof RfVariable) {
				// Variable declared and assigned
				// Check whether the caret lies between defElement's start and its ';'
				int semiOffset = VhdlQuickFixUtil.getInstance().findTokenOffset(iDoc, ";", defElement.getStartOffset(), markedElement.getEndOffset(), false);
				// The caret is inside the existing declaration statement, so the new declaration
				// goes at the start of that line, ahead of it. Region offsets count from the start
				// of the inserted text. For example, with empty indent, a 9-char keyword, name "x"
				// and type "integer", "typeName" is (13,7) and "initialValue" is (24,13).
				if (caretOffset >= defElement.getStartOffset() && caretOffset <= semiOffset) {

					insertOffset = region.getOffset();

					// Check whether only whitespace precedes the insert offset on its line
					int lineStartOffset = iDoc.getLineOffset(iDoc.getLineOfOffset(insertOffset));
					Region precedingLineSpace = new Region(lineStartOffset, insertOffset - lineStartOffset);
					boolean containsOnlyWS = iDoc.get(precedingLineSpace.getOffset(), precedingLineSpace.getLength())
							.trim().isEmpty();
					// If code precedes the insert point on its line, the declaration starts on a
					// new line with one extra indent unit.
					eolSeparator.append(containsOnlyWS ?"":(VhdlQuickFixUtil.lineSeparator+singleIndent)).append(baseIndent)
							.append(declareKeyword).append(name).append(" : ");
					if (typeFound) {
						regions.put("typeName", Collections.singletonList(new Region(eolSeparator.length(),
								type.length())));
					}
					eolSeparator.append(type).append(" := ");
					regions.put("initialValue", Collections.singletonList(new Region(eolSeparator.length(),
							initialValuePlaceholder.length())));

					// The trailing separator pushes the existing line content onto the next line.
					eolSeparator.append(initialValuePlaceholder+";").append(VhdlQuickFixUtil.lineSeparator);
				} else {

					// Insert at the end of defElement's line
					insertOffset = region.getOffset() + region.getLength();
					// This text is appended at the end of the line, so the separator leads and
					// nothing trails.
					eolSeparator.append(
							VhdlQuickFixUtil.lineSeparator + baseIndent + declareKeyword + name + " : ");
					// Add linked region for type if declare code contained this information
					if (typeFound) {
						regions.put("typeName", Collections.singletonList(new Region(eolSeparator.length(),
								type.length())));
					}
					eolSeparator.append(type + " := ");

					// Add another linked region for the variable's new value
					regions.put("initialValue", Collections.singletonList(new Region(eolSeparator.length(),
							initialValuePlaceholder.length())));
					eolSeparator.append(initialValuePlaceholder+";");
				}
			} else if (unresolved || defElement.getNamedElement() instanceof RfVariable) {
				// Variable was not declared
				insertOffset = VhdlQuickFixUtil.getInstance().findTokenOffset(iDoc, "begin", defElement.getStartOffset(), markedElement.getEndOffset(), false);
				// Scope at the first 'begin' found between the declaration and the end of the
				// marked element.
				IRfScope rfScope = RfUtils.getRfScope(editorPart, sourceDocument, insertOffset);
				
				// If there are nested blocks, we cannot just insert code at the first 'begin', as it might not be the right one...
				// if unresolved parent is already not contained in the 'begin', we must try finding another one that is the right one
				while (namedElement.getDeclaration() != null && !namedElement.getDeclaration().equals(rfScope)) {
					insertOffset = VhdlQuickFixUtil.getInstance().findTokenOffset(iDoc, "begin", insertOffset, markedElement.getEndOffset(), false);
					
					// The search never goes past the end of the marked element. Running out of
					// 'begin' tokens leaves insertOffset at -1 and builds no change.
					if(insertOffset < 0 || insertOffset >= markedElement.getEndOffset()) {
						// We exausted all BEGIN's available thus not found
						insertOffset = -1;
						return;
					}
					rfScope = RfUtils.getRfScope(editorPart, sourceDocument, insertOffset);
					
					if(rfScope == null) {
						break;
					}
				}
				
				// If all nested BEGIN's were exausted without luck
				if(insertOffset < 0) {
					return;
				}
				
				// Moves the insert point back five characters, the length of "begin". For an
				// offset just past the keyword, this places the declaration in front of 'begin'.
				insertOffset -= "begin".length();
				
				int lineStartOffset = iDoc.getLineOffset(iDoc.getLineOfOffset(insertOffset));
				Region precedingLineSpace = new Region(lineStartOffset, insertOffset - lineStartOffset);
				boolean containsOnlyWS = iDoc.get(precedingLineSpace.getOffset(), precedingLineSpace.getLength())
							.trim().isEmpty();

					eolSeparator.append((containsOnlyWS ?"":(VhdlQuickFixUtil.lineSeparator+singleIndent)))
							.append(baseIndent).append(declareKeyword).append(name)
							.append(" : ");
					// Add linked region for type if declare code contained this information
					if (typeFound) {
						regions.put("typeName", Collections.singletonList(new Region(eolSeparator.length(),
								type.length())));
					}
					eolSeparator.append(type + " := ");

					// Add another linked region for the variable's new value
					regions.put("initialValue", Collections.singletonList(new Region(eolSeparator.length(),
							initialValuePlaceholder.length())));
					// The trailing base indent re-indents 'begin', which now follows on a new
					// line.
					eolSeparator.append(initialValuePlaceholder+";").append(VhdlQuickFixUtil.lineSeparator).append(baseIndent);
			} else {
				// The element is resolved and is not a variable, so the declaration goes at the
				// start of defElement's line.
				insertOffset = region.getOffset();
				// Check whether only whitespace precedes the insert offset on its line
				int lineStartOffset = iDoc.getLineOffset(iDoc.getLineOfOffset(insertOffset));
				Region precedingLineSpace = new Region(lineStartOffset, insertOffset - lineStartOffset);
				boolean containsOnlyWS = iDoc.get(precedingLineSpace.getOffset(), precedingLineSpace.getLength())
						.trim().isEmpty();

				eolSeparator.append((containsOnlyWS ?"":(VhdlQuickFixUtil.lineSeparator+singleIndent)))
						.append(baseIndent).append(declareKeyword).append(name)
						.append(" : ");
				// Add linked region for type if declare code contained this information
				if (typeFound) {
					regions.put("typeName", Collections.singletonList(new Region(eolSeparator.length(),
							type.length())));
				}
				eolSeparator.append(type + " := ");

				// Add another linked region for the variable's new value
				regions.put("initialValue", Collections.singletonList(new Region(eolSeparator.length(),
						initialValuePlaceholder.length())));
				eolSeparator.append(initialValuePlaceholder+";").append(VhdlQuickFixUtil.lineSeparator);
			}
	
			// Create the TextFileChange passing an InsertEdit
			textFileChange = new VhdlTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
			textFileChange.setEdit(new MultiTextEdit());
	
			// Region offsets recorded above are relative to the start of this inserted text.
			InsertEdit declareEdit = new InsertEdit(insertOffset, eolSeparator.toString());
			textFileChange.addEditWithPositions(declareEdit, regions);
		}
	}

	/**
	 * Determines where the initial declaration for the variable should be made
	 */
	private void resolveDeclaration(RfNamedElement namedElement) {
		// If nothing encloses the caret, the declaration of the enclosing element is used and
		// unresolved is set. That flag sends prepareChange into the 'begin' search.
		IRfDefElement elEnc = VhdlQuickFixUtil.getInstance().findEnclosingElement(namedElement, -1, caretOffset);
		if (elEnc == null) {
			// Element not resolved, get definition element instead
			unresolved = true;
			defElement = namedElement.getDeclaration();
		} else {
			// Element was resolved, proceed with the result
			if (elEnc.getDefFile() != null) {
				IResource file = (IResource) elEnc.getDefFile().getAdapter(IResource.class);
				// A declaration in another file redirects the change to that file.
				if (file != lintContext.getResource()) {
					resource = file;
				}
			}
			defElement = elEnc;
		}
	}

	/**
	 * Type regions are added first, then initial value regions, and the exit edit last.
	 */
	protected void createLinkedPositions() throws BadLocationException, BadPositionCategoryException {

		// Setup the linked positions provider
		positionProvider = new DVTLinkedPositionProvider(category, editorPart, editor, getCategory(), true, true,
				textFileChange);
		// Add all 'type' type occurrences
		Collection<IRegion> regions = textFileChange
				.getRegions("typeName");
		if ((regions != null) && (!regions.isEmpty())) {
			for (IRegion region : regions) {
				positionProvider.addRegion(region.getOffset(), region.getLength(), sourceDocument);
			}
		}
		// Add 'value' type occurrences
		Collection<IRegion> regions2 = textFileChange
				.getRegions("initialValue");
		if ((regions2 != null) && (!regions2.isEmpty())) {
			for (IRegion region : regions2) {
				positionProvider.addRegion(region.getOffset(), region.getLength(), sourceDocument);
			}
		}
		// exit positions
		positionProvider.addExitEdit(sourceDocument, null);

	}

	/**
	 * Category id used for the linked positions of this quick fix
	 */
	public String getCategory() {
		// Including toString() makes the category distinct for each quick fix instance.
		return "QuickFixCategory_" + this.toString();
	}

	/**
	 * Returns the file of the marked element as the file affected by this quick fix
	 * @return array containing the affected file, or <code>null</code> if the marked element has no file
	 */
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// Returns null rather than an empty array when the marked element has no file.
		IResource elementFile = markedElement.getFileAdapter();
		if (elementFile != null && elementFile instanceof IFile) {
			List<IFile> list = new ArrayList<IFile>();
			list.add((IFile) elementFile);

			return list.toArray(new IFile[1]);
		}
		return null;
	}

}
