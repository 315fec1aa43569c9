package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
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
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * Declares a missing signal, or a record field for hierarchical references, placing it after the
 * last suitable declaration before the use.
 */
public abstract class DeclareSignalQuickFixCommon extends AbstractVariableQuickFix {

	protected IRfDefElement declaration;
	protected boolean insertAfterLine;
	private RfNamedElement scopeElement;
	protected int insertionOffset;

	/**
	 * Orders elements by declaration start, descending, so the latest declaration comes first;
	 * elements without a declaration compare equal.
	 */
	static class NamedElementsComparator implements Comparator {
		/**
		 * Compare two named elements according to their position in source
		 */
		public int compareByStartOffset(RfNamedElement element1, RfNamedElement element2) {
			RfDefElement d1 = element1.getDeclaration();
			RfDefElement d2 = element2.getDeclaration();
			// sort in inverted order
			if (d1 != null && d2 != null) {
				// Subtraction cannot overflow because offsets are non-negative ints.
				return d2.getStartOffset() - d1.getStartOffset();
			} else {
				return 0;
			}
		}

		@Override
		public int compare(Object element1, Object element2) {
			return compareByStartOffset((RfNamedElement) element1, (RfNamedElement) element2);
		}
	}

	protected DeclareSignalQuickFixCommon(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public Image getImage() {
		if (scopeElement instanceof RfType) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_FIELD);
		} else {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_SIGNAL);
		}
	}

	@Override
	public String getDisplayString() {
		// getDisplayString also sets scopeElement, which getImage and prepareChange then rely on.
		if (marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false)) {
			RfElementPath rfPath = RfElementPath.fromString(marker.getAttribute("QUICKFIX_SCOPE_ELEMENT_PATH", null),
					DeclareSignalQuickFixCommon.class);
			IRfNamedElement namedEl = rfPath == null ? null : rfPath.toNamedElement(marker.getResource().getProject());
			scopeElement = namedEl instanceof RfNamedElement ? (RfNamedElement) namedEl : null;
		} else {
			// Non-hierarchical ids are declared in the enclosing architecture.
			scopeElement = VhdlQuickFixUtil.getInstance().findEnclosingScopeOfTypes((RfDefElement) defElement, RfArchitecture.class);
		}
		if (scopeElement instanceof RfType) {
			return "Declare field '" + sourcePath + "'";
		} else {
			return "Declare signal '" + sourcePath + "'";
		}
	}

	@Override
	public void initDocument(IDocument document) throws Exception {
		if (marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false)) {
			RfElementPath rfPath = RfElementPath.fromString(marker.getAttribute("QUICKFIX_SCOPE_ELEMENT_PATH", null),
					DeclareSignalQuickFixCommon.class);
			IRfNamedElement namedEl = rfPath == null ? null : rfPath.toNamedElement(marker.getResource().getProject());
			scopeElement = namedEl instanceof RfNamedElement ? (RfNamedElement) namedEl : null;
		} else {
			scopeElement = VhdlQuickFixUtil.getInstance().findEnclosingScopeOfTypes((RfDefElement) defElement, RfArchitecture.class);
		}

		if (scopeElement != null) {
			// get the last declared element
			List<RfVariable> localVariables = scopeElement.getLocalMembers(RfVariable.class);
			IRfDefElement updateDeclaration = null;
			if (localVariables != null && !localVariables.isEmpty()) {
				RfVariable last = localVariables.get(localVariables.size() - 1);
				// Sorting is skipped when the last variable is predefined, on the assumption that
				// then none has a usable declaration.
				if (!last.isPredefined()) {
					// sort the variables in the reverse order of their position
					// so when we will browse them we get the last declared object first
					Collections.sort(localVariables, new NamedElementsComparator());
					for (RfVariable var : localVariables) {
						if (!var.isPredefined()) { // predefined doesn't have declaration
							updateDeclaration = var.getDeclaration();
							// check that the declaration is before the offset
							if (updateDeclaration != null) {
								// Declarations in the same file that start after the marker are
								// skipped so the new signal is declared before its use; those in
								// other files are accepted.
								if (updateDeclaration.getDefFile().getAdapter(IResource.class) == marker.getResource()
										&& updateDeclaration.getStartOffset() > position.getOffset()) { // ignore offset
									updateDeclaration = null;
								} else {
									break;
								}
							}
						}
					}
				}
			}
			// try with functions and types if variables location was not found
			if (updateDeclaration == null) {
				Collection<RfNamedElement> funcOrTypes = scopeElement.getMembers();
				List<RfNamedElement> sortedElements = Collections.emptyList();
				if (funcOrTypes != null) {
					sortedElements = new ArrayList<RfNamedElement>(funcOrTypes);
				}
				if (sortedElements != null && !sortedElements.isEmpty()) {
					RfNamedElement last = sortedElements.get(sortedElements.size() - 1);
					if (!last.isPredefined()) {
						// sort the elements in the reverse order of their position
						// so when we will browse them we get the last declared object first
						Collections.sort(sortedElements, new NamedElementsComparator());
						for (RfNamedElement elem : sortedElements) {
							if (!elem.isPredefined()) { // predefined doesn't have declaration
								// Only types, functions and function holders serve as fallback
								// anchors.
								if (!(elem instanceof RfType || elem instanceof RfFunction || elem instanceof RfFunctionsHolder)) {
									continue; // ignore other types of objects
								}
								RfNamedElement element = elem;
								// if it's a function holder get the last defined function
								if (elem instanceof RfFunctionsHolder) {
									// For a dirty function holder, the holder's own declaration is
									// used instead of its last function.
									if (!elem.isDirtyElement()) {
										RfFunction function = ((RfFunctionsHolder) elem).getLastDefinedFunction();
										if (function == null) {
											continue;
										}
										element = function;
									}
								}

								updateDeclaration = element.getDeclaration();
								// check that the declaration is before the offset
								if (updateDeclaration != null) {
									if (updateDeclaration.getDefFile().getAdapter(IResource.class) == marker.getResource()
											&& updateDeclaration.getStartOffset() > position.getOffset()) { // ignore offset
										updateDeclaration = null;
									} else {
										break;
									}
								}
							}
						}
					}
				}
			}
			// if all fails, just declare the signal after the line
			if (updateDeclaration == null) {
				insertAfterLine = true;
				updateDeclaration = scopeElement.getDeclaration();
			}

			if (updateDeclaration != null && updateDeclaration.getDefFile() != null) {
				IResource update = (IResource) updateDeclaration.getDefFile().getAdapter(IResource.class);
				// The anchor may lie in another file; the edit is then applied to that file.
				if (update != marker.getResource()) {
					resource = update;
				}
				declaration = updateDeclaration;
			}
		}
	}

	@Override
	public void prepareChange(IDocument document, boolean preview) throws Exception {
		// Hierarchical fields inside a record type are written without the SIGNAL keyword.
		boolean forHierarchicalSignal = marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false)
				&& scopeElement instanceof RfType;

		if (declaration == null) {
			insertionOffset = -1;
			return;
		}

		// if we are trying to declare a signal in a variable declaration
		// then the insertion should be done after that variable ends, but before offset
		insertionOffset = declaration.getStartOffset();
		if (declaration.getNamedElement() instanceof RfVariable) {
			// After a variable anchor, insertion moves past its terminating ";" if one lies before
			// the marker offset: the offset right after it, on the anchor's last line (what follows
			// the ";" up to the line end, and the line end, are not stepped over, else the new line
			// would go after the next line, the architecture's "begin" for its last declaration).
			int nextSemicolonOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, ";", declaration.getStartOffset(), position.getOffset(), false);
			if (nextSemicolonOffset >= 0) {
				insertionOffset = nextSemicolonOffset;
			}
		}

		// find datatype of this signal
		RfNamedElement namedElement = VhdlQuickFixUtil.getInstance().findEnclosingScopeOfTypes((RfDefElement) defElement, RfFunction.class, RfProcess.class, RfBlock.class,
				RfArchitecture.class, RfPackageBody.class);
		String type = VhdlQuickFixUtil.getInstance().getTypeName((IRfNamedElement) namedElement, sourcePath);
		type = VhdlQuickFixUtil.getInstance().applyCapitalization(type, true);
		boolean isIdentifier = DVTStringUtil.isJavaIdentifier(type);

		String tokenHolderIndent = DVTDocumentUtils.getLineIndent(insertionOffset, document);
		if (tokenHolderIndent.isEmpty()) {
			// With no indentation on the anchor line, a default indent string is used.
			tokenHolderIndent = TextUtils.makeIndent(true, caretOffset);
		}

		IRegion lineRegInWhichTokenIsContained = document.getLineInformationOfOffset(insertionOffset);

		StringBuilder sb = new StringBuilder(); // will contain the text that perform the declaration
		Map<String, List<IRegion>> positionGroups = new HashMap<String, List<IRegion>>(); // positions for the type
		String signalMacro = VhdlQuickFixUtil.getInstance().applyCapitalization("SIGNAL ", false);

		// After a variable or the scope line the text goes on a new line after the current one;
		// otherwise a whole line is inserted before the anchor line.
		if (insertAfterLine || declaration.getNamedElement() instanceof RfVariable) {
			// insert the declaration on a new line after the current one
			insertionOffset = lineRegInWhichTokenIsContained.getOffset() + lineRegInWhichTokenIsContained.getLength();
			String newLines = "\n" + tokenHolderIndent; // the current line break must be added
			sb.append(newLines + (forHierarchicalSignal ? "" : signalMacro) + sourcePath + " : ");
			if (isIdentifier) {
				positionGroups.put("typeName", Collections.<IRegion>singletonList(new Region(sb.length(), type.length())));
			}
			sb.append(type + ";");
		} else {
			insertionOffset = lineRegInWhichTokenIsContained.getOffset();
			sb.append(tokenHolderIndent + (forHierarchicalSignal ? "" : signalMacro) + sourcePath + " : ");
			if (isIdentifier) {
				positionGroups.put("typeName", Collections.<IRegion>singletonList(new Region(sb.length(), type.length())));
			}
			sb.append(type + ";" + '\n');
		}

		textChange = new VhdlTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
		textChange.setEdit(new MultiTextEdit());
		InsertEdit insertEdit = new InsertEdit(insertionOffset, sb.toString());
		textChange.addEditRegions(insertEdit, positionGroups);
	}

	@Override
	public void finishChange(IDocument document, boolean preview) throws Exception {
		if (insertionOffset < 0) {
			return;
		}
		// Edits sourceDocument rather than the passed document, so linked positions attach to the
		// editor's document.
		DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);
		addLinkedPositions();
	}

	protected void addLinkedPositions() throws BadLocationException, BadPositionCategoryException {
		linkedPositions = new DVTLinkedPositionProvider(editor, editor, linkedModel, getCategoryId(), true, true, textChange);

		// typeName
		Collection<IRegion> regions = textChange.getRegionsForKey("typeName");
		if (regions != null && !regions.isEmpty()) {
			for (IRegion reg : regions) {
				linkedPositions.applyRegion(reg.getOffset(), reg.getLength(), document);
			}
			// The exit policy is installed only when a type position exists; with none the change
			// has no linked mode.
			linkedPositions.insertExitPolicy(document, null);
		}
	}

	public String getCategoryId() {
		return "QuickFixCategory" + '_' + toString();
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		if (declaration == null) {
			return null;
		}
		IResource targetResource = declaration.getFileAdapter();
		if (targetResource != null && targetResource instanceof IFile) {
			List<IFile> result = new ArrayList<IFile>();
			result.add((IFile) targetResource);
			return result.toArray(new IFile[1]);
		}
		return null;
	}
}
