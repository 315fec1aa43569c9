package ro.evvono.pssdt.model.reflection;

import antlr.collections.AST;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTEditorCommon;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.parser.EAST;
import ro.evvono.pssdt.utils.Utils;

/**
 * A PSS source file in the reflection model; it is its own def file and the root of every lexical
 * scope opened while it is parsed.
 */
public class RfFileDef extends RfScopeDefElement implements IRfFileDef {
	public int index = -1;
	private ParserPath parserPath;
	private String name;
	private boolean predefined;
	private IBuildConfigParserConstants.LanguageSyntax languageSyntax;

	// physical scopes of def file; this file will contain the elements directly in itself, but declarations can be directly in classes, blocks, etc., all of these
	// nodes will form a path, and every new scope will be pushed on the top of the stack
	private Deque<RfDefElement> lexicalScopes;

	private String libraryName;
	transient private RfLibrary library;

	private Map<String, List<IdentifierPosition>> identifiers = new HashMap<>();

	// last scope lookup result and the offset it was computed for
	transient private RfDefElement cachedScope;
	transient private int cachedScopeOffset;

	/**
	 * The file itself is pushed as the bottom lexical scope, so addChildDef has a target before
	 * any scope is pushed.
	 */
	public RfFileDef(String name, int index, ParserPath parserPath, RfLibrary enclosingLibrary, IBuildConfigParserConstants.LanguageSyntax languageSyntax) {
		super(null, null, null, null, null, true, null);
		this.name = name;
		this.index = index;
		this.parserPath = parserPath;
		this.languageSyntax = languageSyntax;
		this.library = enclosingLibrary;
		// Only the library name is kept apart from the transient library reference, so
		// restoreLibraryFromName can rebind it later.
		this.libraryName = enclosingLibrary == null ? null: enclosingLibrary.getName();
		lexicalScopes = new ArrayDeque<RfDefElement>();
		lexicalScopes.push(this);
	}

	@Override
	public RfFileDef getDefFile() {
		return this;
	}

	@Override
	public RfProject getRfProject() {
		return library.getRfProject();
	}


	//---------------------------------------
	// Unloading
	//---------------------------------------

	/** cleanup file */
	public void cleanUpFile() {
		// After cleanup the scope stack holds only this file again and the cached scope lookup is
		// dropped, so a reparse starts from a state like the constructor's.
		cleanChildren();
		cachedScope = null;
		lexicalScopes.clear();
		lexicalScopes.push(this);

		identifiers.clear();
	}

	//---------------------------------------
	// Getters & setters
	//---------------------------------------

	@Override
	public ParserPath getParserPath() {
		return parserPath;
	}

	public RfProject.FileReference getFileReference() {
		return new RfProject.FileReference(parserPath, index);
	}


	@Override
	public void addNamedElement(RfNamedElement namedElem) {
		// RF files do not retain NamedElements
	}

	@Override
	public RfNamedElement getNamedElement_2() {
		// RF files do not have NamedElements attached
		return null;
	}

	public IDocument getDocument() {
		RfProject rfProject = library.getRfProject();
		if (rfProject == null) {
			return null;
		}
		DVTEditor editor = rfProject.getEditor(parserPath);
		if (editor == null) {
			return null;
		}
		return editor.getDocument();
	}



	/** If document exists, add the positions to the document, so that it knows how to update these positions each line (that is, in which line is this element) */
	public void connectPositionToDocument(Map<Annotation, Position> aditions, boolean connectPositionsAfterEditorFocus, Set<DVTSemanticFoldingPosition> foldingPositions, List<Position> reflectionPositions) {
		try {

			IDocument document = getDocument();
			if (document == null)
				return;
			if (!document.containsPositionCategory("REFLECTION"))
				return;

			// if the annotations had been removed from the document when closing, add again the positions category and reconnect positions
			if (!connectPositionsAfterEditorFocus) {
				document.removePositionCategory("REFLECTION");
				document.addPositionCategory("REFLECTION");
			}

			connectRecursive(getChildren(), document, new HashMap<Position, Position>(), aditions, connectPositionsAfterEditorFocus, reflectionPositions);
			Utils.connectPragmaCodePositions(document, this, foldingPositions);

			if (!connectPositionsAfterEditorFocus) {
				connectIdentifiers(identifiers, document, reflectionPositions);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/** connect the positions of the defs attached inside this file from top to bottom using a recursive technique, so that every position will know if it is above or below
	 * current line and each
	 * position recalculate the corresponding line when document gets some events */
	private static void connectRecursive(Collection<RfDefElement> children, IDocument document, Map<Position, Position> cachedPositions, Map<Annotation, Position> aditions, boolean connectPositionsAfterEditorFocus, List<Position> reflectionPositions) {
		try {

			if (children == null)
				return;

			for (RfDefElement child : children.toArray(new RfDefElement[children.size()])) {

				if (!connectPositionsAfterEditorFocus) {
					child.connectPositionToDocument(document, cachedPositions, reflectionPositions);
				}

				if (child.getDefFile() != null && child.getParserPath() != null) {
					RfNamedElement element = child.getNamedElement_2();
					// Override markers are only added for exec blocks, named constraint blocks and
					// methods.
					if (element instanceof RfExecBlock || (element instanceof RfBlock && !element.isAnonymous() && ((RfBlock)element).isConstraint()) || element instanceof RfMethod) {
						String message = "";
						int kind = 0;
						// search for elements in superclasses, to find definitons
						// TRICK : if there is a parent, then is not an extension, so this is necessary only in this case
						RfDefElement layerInLikeParent = element.getLayerInLikeParent();
						if (layerInLikeParent != null) {
							message = "overrides " + layerInLikeParent.getNamedElement_2().getEnclosingScope(RfClassType.class).getName() + "." + element.getName();
						}
						// The marker needs the overridden def's file and start line to jump to.
						// Without a file or parser path no marker is added, though the message may
						// already be built.
						if (layerInLikeParent != null && layerInLikeParent.getDefFile() != null && layerInLikeParent.getParserPath() != null)
							aditions.put(new DVTEditorCommon.OverrideIndicator(kind, message, layerInLikeParent.getDefFile(), layerInLikeParent.getStartLine(), "ro.evvono.pssdt.ui.editor.PSSEditor"),
									new DVTPosition(child.getStartOffset(), 0));
					}
				}

				// if the child defs are the same with the current list of defs , then do not continue. TRICK : this condition is good when child is the same with the parent, so to avoid
				// resursive call with the same elements
				if (child.getChildren() == children)
					continue;

				// Depth first, so children are connected right after their parent, in file order.
				connectRecursive(child.getChildren(), document, cachedPositions, aditions, connectPositionsAfterEditorFocus, reflectionPositions);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/** Collect the identifier positions that fit inside the document into reflectionPositions */
	private static void connectIdentifiers(Map<String, List<IdentifierPosition>> identifiers, IDocument document, List<Position> reflectionPositions) {
		try {
			if (identifiers == null)
				return;

			int documentLength = document.getLength();
			synchronized (identifiers) {

				Collection<List<IdentifierPosition>> idPositionsListOfList = identifiers.values();
				for (List<IdentifierPosition> idPositionsList : idPositionsListOfList) {
					if (idPositionsList == null || idPositionsList.isEmpty())
						continue;

					for (IdentifierPosition idPosition : idPositionsList) {
						if (idPosition.offset < 0 || idPosition.length < 0 || (idPosition.offset + idPosition.length > documentLength))
							continue;
						reflectionPositions.add(idPosition);
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * While a cloned editor shares the same document, positions are kept, because the other editor
	 * still uses them.
	 */
	public void disconnectPositionFromDocument() {
		try {
			IDocument document = getDocument();
			if (document == null)
				return;
			if (!document.containsPositionCategory("REFLECTION"))
				return;

			boolean isCloned = DVTUtilsCommon.INSTANCE.isOpenClonedEditorSharingSameDocument(document);
			if (isCloned)
				return;

			document.removePositionCategory("REFLECTION");
			document.addPositionCategory("REFLECTION");
			disconnectRecursive(getChildren());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void disconnectRecursive(Collection<RfDefElement> children) {
		if (children == null)
			return;

		for (RfDefElement child : children) {
			child.removePosition();
			// do not allow inner looping
			if (child.getChildren() == children)
				continue;
			disconnectRecursive(child.getChildren());
		}
	}

	@Override
	public RfNamedElement getEnclosingScope() {
		return getEnclosingLibrary();
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IResource.class) {
			return getFileAdapter();
		}
		return null;
	}

	@Override
	public IResource getFileAdapter() {
		if (library == null || library.getRfProject() == null) {
			return null;
		}
		if (parserPath == null) {
			return null;
		}
		return Utils.getFileAdapter(library.getRfProject(), parserPath.path);
	}

	@Override
	public String getName() {
		return name;
	}


	/**
	 * Adds and removes act on the innermost open scope, so a parser must push and pop scopes in
	 * matching pairs around nested declarations.
	 */
	public void removeChildDef(RfDefElement elem) {
		lexicalScopes.peek().removeChild(elem);
	}

	public RfDefElement addChildDef(RfDefElement child) {
		lexicalScopes.peek().addChild(child);
		return child;
	}
	
	public void pushPhysicalScope(RfDefElement scope) {
		lexicalScopes.push(scope);
	}

	public RfDefElement popPhysicalScope() {
		return lexicalScopes.pop();
	}

	public RfDefElement peekPhysicalScope() {
		return lexicalScopes.peek();
	}

	public boolean stackContains(RfDefElement elem) {
		for (RfDefElement defElem : lexicalScopes)
			if (elem == defElem)
				return true;
		return false;
	}


	@Override
	public RfDefElement getScope(int line, int offset) {
		return getScope(offset);
	}
	

	/**
	 * Always recomputes, then stores the result and offset for the class-filtered overload. When
	 * no child encloses the offset, the file itself is returned, so the result is never null.
	 */
	public RfDefElement getScope(int offset) {
		cachedScopeOffset = offset;
		cachedScope = getScopeRecursive(offset, null, getChildren(), null);
		if (cachedScope == null)
			cachedScope = this;
		return cachedScope;
	}
	
	public RfDefElement getScope(int offset, Set<Class<? extends RfNamedElement>> clazzSet) {
		// A cached hit is reused only if there is no class filter or the cached scope's named
		// element has a class in the filter.
		if (offset == cachedScopeOffset && cachedScope!=null) {
			if ((clazzSet==null || (cachedScope.getNamedElement_2() != null && clazzSet.contains(cachedScope.getNamedElement_2().getClass())))) {
				return cachedScope;
			}
		}
		cachedScopeOffset = offset;
		cachedScope = getScopeRecursive(offset, null, getChildren(), clazzSet);
		if (cachedScope == null) {
			cachedScope = this;
		}
		return cachedScope;
	}

	/** return the defElement that defines the scope where is the offset, recursive way */
	private RfDefElement getScopeRecursive(int offset, RfDefElement result, Collection<RfDefElement> childList, Set<Class<? extends RfNamedElement>> clazzSet) {
		try {

			if (childList == null)
				return result;
			RfDefElement step;

			RfDefElement layers[] = childList.toArray(new RfDefElement[childList.size()]);
			// jump back over whole blocks of children that start after the offset, so that long lists are not scanned one by one
			int adaptiveStep = Math.max(100, layers.length / 100);

			for (int i = layers.length - 1; i >= 0; i--) {
				step = null;

				if (i - adaptiveStep >= 0) {
					step = layers[i - adaptiveStep];
					if (step.getChildren() == childList)
						continue;
					if (step.getStartOffset() > offset) {
						i -= adaptiveStep;
						continue;
					}
				}
				step = layers[i];

				if (step.isNonScopeLayer())
					continue;

				// a child sharing the same list would recurse on the same elements
				if (step.getChildren() == childList)
					continue;

				// do not intersect the intervals ; because of the recursive call, it must start from top
				if (step.getEndOffset() < offset)
					return result;

				// A nested child must lie fully inside the current result. Checking both endpoints
				// with containsOffset also handles zero-length layers.
				if (step.getStartOffset() <= offset) { // start offset must be before this offset

					// second condition to be satisfied is that the def is included in current result scope
					// TRICK : the condition was result.getStartOffset() <= step.getStartOffset() && result.getEndOffset() >= step.getEndOffset() which is similar to the one below, but has a
					// problem, because sometimes a layer it can have a length of 0

					// if result scope does not exist
					if (result == null) {
						result = step;

						RfNamedElement namedElement = result.getNamedElement_2();
						// With a class filter, the descent stops at the first enclosing scope
						// whose named element's class is in the filter. Otherwise it goes to the
						// innermost scope.
						if (namedElement!=null && clazzSet!=null && clazzSet.contains(namedElement.getClass())) {
							return result;
						}
						
						result = getScopeRecursive(offset, result, result.getChildren(), clazzSet);
						
						namedElement = result.getNamedElement_2();
						if (namedElement!=null && clazzSet!=null && clazzSet.contains(namedElement.getClass())) {
							return result;
						}
						return result;
					} else if (result.containsOffset(step.getStartOffset()) && result.containsOffset(step.getEndOffset())) {
						result = step;

						RfNamedElement namedElement = result.getNamedElement_2();
						if (namedElement!=null && clazzSet!=null && clazzSet.contains(namedElement.getClass())) {
							return result;
						}
						
						result = getScopeRecursive(offset, result, result.getChildren(), clazzSet);
						
						namedElement = result.getNamedElement_2();
						if (namedElement!=null && clazzSet!=null && clazzSet.contains(namedElement.getClass())) {
							return result;
						}
						return result;
					}
				}
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return result;

	}

	public int getIndex() {
		return index;
	}
	
	@Override
	public RfLibrary getEnclosingLibrary() {
		return library;
	}

	@Override
	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		return languageSyntax;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.pssdt.templates.contextType.file_content";
	}

	@Override
	public boolean isPredefined() {
		return predefined;
	}

	@Override
	public void deepClean() {
		super.deepClean();
		this.parserPath = null;
		this.name = null;
		this.library = null;
		this.libraryName = null;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}


	public RfLibrary restoreLibraryFromName(RfProject rfProject) {
		if (libraryName == null) {
			return null;
		}
		library = rfProject.getLocalLibrary(libraryName);
		return library;
	}
	
	public String getLibraryName() {
		return libraryName;
	}
	
	//---------
	// Identifiers found in this file, mapped by their text
	//---------


	public void addIdentifier(AST id) {
		// Only EAST nodes carry offsets, so any other AST is ignored.
		if (id == null || (id instanceof EAST == false)) {
			return;
		}
		synchronized (identifiers) {

			// see the identifiers map
			List<IdentifierPosition> list = identifiers.get(id.getText());
			if (list == null) {
				list = new ArrayList<>();
				identifiers.put(id.getText(), list);
			}

			IdentifierPosition idPosition = new IdentifierPosition((EAST)id);
			list.add(idPosition);
		}
	}

	/**
	 * Returns the live list held in the map, not a copy, and an immutable empty list for unknown
	 * names.
	 */
	public List<IdentifierPosition> getIdentifiers(String name) {
		synchronized (identifiers) {
			List<IdentifierPosition> result = identifiers.get(name);
			if (result == null) {
				return Collections.emptyList();
			}
			return result;
		}
	}

	public IdentifierPosition getIdentifier(String name, int offset) {
		synchronized (identifiers) {
			List<IdentifierPosition> candidates = getIdentifiers(name);
			for (IdentifierPosition candidate : candidates) {
				// Both ends are inclusive, so an offset just after the last character still
				// matches. For "abc" at offset 10, offsets 10 to 13 hit.
				if ( (candidate.getOffset() <= offset) && (candidate.getOffset() + name.length() >= offset)) {
					return candidate;
				}
			}
		}
		return null;
	}
	
	public boolean isInternalModule() {
		return false;
	}

	public void createVariableDependency (RfProject project, RfNamedElement element, String elementName) {
		if (element == null) {
			if (elementName != null) {
				project.addUndeclaredVarNameReference(getFileReference(), elementName);
			}
			return;
		}
		if (element.hasNoDefs(false) || element.isPredefined() || element.isAnonymous()) {
			return;
		}
		RfDefElement declaration = element.getDeclaration();
		if (declaration == null) {
			return;
		}
		RfFileDef fileDef = declaration.getDefFile();
		if (fileDef == null || fileDef == this) {
			return;
		}
		// A dependency is recorded only when the declaring file's index is not greater than this
		// file's. For a variable, its associated base type is then also recorded as a dependency.
		if (this.index >= fileDef.index) {
			fileDef.addDependentFileReference(project, getFileReference());
			if (element instanceof IRfAssociatedType) {
				createTypeDependency(project, (RfNamedElement)((IRfAssociatedType)element).getAssociatedBaseType(), null);
			}
		}
	}
	
	/**
	 * A null element with a name is recorded as an unresolved type reference, so the project can
	 * link this file to it later.
	 */
	public void createTypeDependency (RfProject project, RfNamedElement element, String elementName) {
		if (element == null) {
			if (elementName != null) {
				project.addUndeclaredTypeNameReference(getFileReference(), elementName);
			}
			return;
		}
		
		if (element.hasNoDefs(false) || element.isPredefined() || element.isAnonymous()) {
			return;
		}
		RfDefElement declarationObject = element.getDeclaration();
		if (null == declarationObject) {
			return;
		}
		RfFileDef fileDef = declarationObject.getDefFile();
		if (fileDef == null || fileDef == this) {
			return;
		}
		if (this.index >= fileDef.index) {
			fileDef.addDependentFileReference(project, getFileReference());
		}
	}
	
	private void addDependentFileReference(RfProject project, RfProject.FileReference reference) {
		project.addDependentFileReference(getFileReference(), reference);
	}
	
	public List<AST> getTemplateInstanceASTs() {
		List<AST> result = new ArrayList<>();
		collectTemplateInstancesRecursive(result, getChildren());
		return result;
	}

	private void collectTemplateInstancesRecursive(List<AST> result,Collection<RfDefElement> childList) {
		try {
			if (childList == null)
				return;
			
			for (RfDefElement rfDefElement: childList) {
				if (rfDefElement instanceof RfTemplateInstanceDef) {
					RfTemplateInstanceDef templateInstanceDef = (RfTemplateInstanceDef) rfDefElement;
					result.addAll(templateInstanceDef.getNodesAST());
				}
				collectTemplateInstancesRecursive(result, rfDefElement.getChildren());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	// outside lexical scope mode, the imports of all project files up to and including this one are visible
	@Override
	public List<RfImportElement> getImportedElements() {
		if (RfProject.ImportMode.LEXICAL_SCOPE==RfProject.IMPORT_MODE) {
			return importedElements;
		} else {
			RfProject project = library.getEnclosingScope(RfProject.class);
			Collection<RfFileDef> fileDefs = project.getFiles();
			if (fileDefs==null) {
				return importedElements;
			}
			List<RfImportElement> result = new ArrayList<RfImportElement>();
			for (RfFileDef fileDef: fileDefs) {
				if (fileDef.importedElements!=null) {
					result.addAll(fileDef.importedElements);
				}
				if (fileDef==this) {
					break;
				}
			}
			return result;
		}
	}

	@Override
	public RfNamedElement getNamedElement() {
		return getNamedElement_2();
	}
	
	//---------------------------------------
	// Nested classes
	//---------------------------------------

	public static class IdentifierPosition extends DVTPosition {
		private AST idAST;

		/**
		 * The length is taken from the identifier text, and the position starts out without a
		 * document attached.
		 */
		public IdentifierPosition(EAST id) {
			super(0,0);
			offset = id.getOffset();
			length = id.getText().length();
			this.idAST = id;
		}

		public RfNamedElement getNamedElement() {
			return SemanticUtils.getTransientResult(RfNamedElement.class, idAST);
		}

		public RfDefElement getDefElement() {
			return SemanticUtils.getTransientScope(RfDefElement.class, idAST);
		}

		public String getText() {
			return idAST.getText();
		}

		public AST getIdAst() {
			return idAST;
		}

	}
}
