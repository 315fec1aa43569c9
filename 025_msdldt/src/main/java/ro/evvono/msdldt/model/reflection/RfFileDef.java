package ro.evvono.msdldt.model.reflection;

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
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTEditorCommon;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;
import ro.evvono.msdldt.parser.EAST;
import ro.evvono.msdldt.utils.Utils;

public class RfFileDef extends RfDefElement implements IRfFileDef {

	/**
	 * The index in the files array.
	 */
	public int index = -1;
	
	/**
	 * Systems path in the FS.
	 */
	private ParserPath parserPath;
	
	/**
	 * File name.
	 */
	private String name;
	
	/**
	 * Whether the file is predefined.
	 */
	private boolean predefined;
	
	/**
	 * Syntax version of the file.
	 */
	private IBuildConfigParserConstants.LanguageSyntax languageSyntax;
	
	/**
	 * Stack containing physical scopes.
	 * Starts with this file, then the elements put on the stack
	 * by the parser.
	 */
	private Deque<RfDefElement> physicalScopes;
		
	/**
	 * The name of the library of this file.
	 */
	private String libraryName;
	
	/**
	 * The library that encloses the file.
	 */
	private transient RfLibrary library;
	
	/*
	 * Identifier positions in the file, grouped by identifier text.
	 */
	private Map<String, List<IdentifierPosition>> identifiers = new HashMap<>();
	
	/*
	 * Cached scope for faster lookup
	 */
	private transient RfDefElement cachedScope;
	private transient int cachedScopeOffset;
	
	/**
	 * The file pushes itself as the bottom physical scope, so addChildDef always has a target
	 * until popPhysicalScope removes it; cleanUpFile restores this invariant.
	 */
	public RfFileDef(String name, int index, ParserPath parserPath, RfLibrary enclosingLibrary, IBuildConfigParserConstants.LanguageSyntax languageSyntax) {
		super(null, null, null, null, 
				null, null, true, null);
		this.name = name;
		this.index = index;
		this.parserPath = parserPath;
		this.languageSyntax = languageSyntax;
		library = enclosingLibrary;
		libraryName = (enclosingLibrary == null) ? null : enclosingLibrary.getName();
		physicalScopes = new ArrayDeque<RfDefElement>();
		physicalScopes.push(this);
	}
	
	@Override
	public RfFileDef getDefFile() {
		return this;
	}
	
	@Override
	public RfProject getRfProject() {
		return library.getRfProject();
	}
	
	/**
	 * Removes all the contents of this file.
	 */
	public void cleanUpFile() {
		// clean children
		cleanChildren();
		cachedScope = null;
		// reset scopes
		physicalScopes.clear();
		physicalScopes.push(this);
		// clear identifier positions
		identifiers.clear();
	}
	
	/**
	 * @return system path in the FS.
	 */
	@Override
	public ParserPath getParserPath() {
		return parserPath;
	}
	
	/**
	 * @return a reference to this file. 
	 */
	public RfProject.FileReference getFileReference() {
		return new RfProject.FileReference(parserPath, index);
	}
	
	/*
	 * Do nothing.
	 */
	@Override
	public void addNamedElement(RfNamedElement namedElem) {
	}
	
	/**
	 * @return null
	 * Do nothing.
	 */
	@Override
	public RfNamedElement getNamedElement() {
		return null;
	}
	
	/**
	 * @return the document this file refers to or null if not opened in an editor.
	 */
	public IDocument getDocument() {
		RfProject rfProject = library.getRfProject();
		if(rfProject == null) {
			return null;
		}
		DVTEditor editor = rfProject.getEditor(parserPath);
		return (editor == null) ? null : editor.getDocument();
	}

	public void connectPositionToDocument(Map<Annotation, Position> aditions, boolean connectPositionsAfterEditorFocus, Set<DVTSemanticFoldingPosition> foldingPositions, List<Position> reflectionPositions) {
		try {
			// connect positions of elements to document
			IDocument document = getDocument();
			if(document == null) {
				return;
			}
			if(!document.containsPositionCategory("REFLECTION")) {
				return;
			}
			if(!connectPositionsAfterEditorFocus) {
				// refresh position category to remove probably left positions
				document.removePositionCategory("REFLECTION");
				document.addPositionCategory("REFLECTION");
			}
			connectRecursive(getChildren(), document, new HashMap<>(), aditions, connectPositionsAfterEditorFocus, reflectionPositions);
			Utils.connectPragmaCodePositions(document, this, foldingPositions);
			// connect identifier positions
			if(!connectPositionsAfterEditorFocus) {
				connectIdentifiers(identifiers, document, reflectionPositions);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private static void connectRecursive(Collection<RfDefElement> children, 
			IDocument document, Map<Position, Position> cachedPositions, 
			Map<Annotation, Position> aditions, boolean connectPositionsAfterEditorFocus, List<Position> reflectionPositions) {
		try {
			if(children == null) {
				return;
			}
			// Iterating over a copy keeps the loop valid if connecting a child changes the
			// children collection.
			RfDefElement[] childrenCopy = children.toArray(new RfDefElement[children.size()]);
			for(RfDefElement child : childrenCopy) {
				if(!connectPositionsAfterEditorFocus) {
					child.connectPositionToDocument(document, cachedPositions, reflectionPositions);
				}
				// override indicators only for elements with a file and path
				if(child.getDefFile() != null && child.getParserPath() != null) {
					RfNamedElement element = child.getNamedElement();
					// connect overrides indicator
					if(element instanceof RfExecBlock || 
							(element instanceof RfBlock && !element.isAnonymous() && ((RfBlock)element).getBlockKind() == BlockKind.CONSTRAINT)) {
						String message = "";
						int kind = 0;
						RfDefElement layerInLikeParent = element.getLayerInLikeParent();
						if(layerInLikeParent != null) {
							kind = 0;
							message = "overrides " + 
									layerInLikeParent.getNamedElement().getEnclosingScope(RfClassType.class).getName() + 
									"." + element.getName();
						}
						// An indicator is only added when the overridden element has a file and
						// path to navigate to; kind stays 0 in every case.
						if(layerInLikeParent != null && layerInLikeParent.getDefFile() != null && 
								layerInLikeParent.getParserPath() != null) {
							aditions.put(new DVTEditorCommon.OverrideIndicator(kind, message, layerInLikeParent.getDefFile(), layerInLikeParent.getStartLine(), "ro.evvono.msdldt.ui.editor.MSDLEditor"), 
									new DVTPosition(child.getStartOffset(), 0));
						}
					}
				}
				if(child.getChildren() != children) {
					connectRecursive(child.getChildren(), document, cachedPositions, aditions, connectPositionsAfterEditorFocus, reflectionPositions);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private static void connectIdentifiers(Map<String, List<IdentifierPosition>> identifiers, 
			IDocument document, List<Position> reflectionPositions) {
		try {
			if(identifiers == null) {
				return;
			}
			int documentLength = document.getLength();
			synchronized(identifiers) {
				Collection<List<IdentifierPosition>> idPositionsListOfList = identifiers.values();
				for(List<IdentifierPosition> idPositionsList : idPositionsListOfList) {
					if(idPositionsList == null || idPositionsList.isEmpty()) {
						continue;
					}
					for(IdentifierPosition idPosition : idPositionsList) {
						// Identifiers from an older parse may lie beyond the current text, so only
						// ranges ending at or before the document length are kept.
						if(idPosition.offset >= 0 && idPosition.length >= 0 && (idPosition.offset + idPosition.length) <= documentLength) {
							// only positions that lie inside the document
							reflectionPositions.add(idPosition);
						}
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}	
	
	public void disconnectPositionFromDocument() {
		try {
			// disconnect positions of elements from document
			IDocument document = getDocument();
			if(document == null) {
				return;
			}
			if(!document.containsPositionCategory("REFLECTION")) {
				return;
			}
			// A cloned editor shares this document, so removing the category would drop positions
			// it still shows.
			boolean isCloned = DVTUtilsCommon.INSTANCE.isOpenClonedEditorSharingSameDocument(document);
			if(isCloned) {
				// ignore disconnect if cloned editor of same file is sharing this document instance
				return;
			}
			// refresh position category to remove probably left positions
			document.removePositionCategory("REFLECTION");
			document.addPositionCategory("REFLECTION");
			disconnectRecursive(getChildren());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
		
	private void disconnectRecursive(Collection<RfDefElement> children) {
		if(children == null) {
			return;
		}
		for(RfDefElement child : children) {
			child.removePosition();
			if(child.getChildren() == children) {
				continue;
			}
			disconnectRecursive(child.getChildren());
		}
	}
	
	@Override
	public RfNamedElement getEnclosingScope() {
		return getEnclosingLibrary();
	}	
	
	@Override
	public Object getAdapter(Class adapter) {
		if(adapter == IResource.class) {
			return getFileAdapter();
		}
		return null;
	}
	
	@Override
	public IResource getFileAdapter() {
		if(library == null || library.getRfProject() == null || parserPath == null) {
			return null;
		}
		return Utils.getFileAdapter(library.getRfProject(), this.parserPath.path);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public void removeChildDef(RfDefElement elem) {
		physicalScopes.peek().removeChild(elem);
	}
	
	public RfDefElement addChildDef(RfDefElement child) {
		physicalScopes.peek().addChild(child);
		return child;
	}
	
	public void pushPhysicalScope(RfDefElement scope) {
		this.physicalScopes.push(scope);
	}
	
	public RfDefElement popPhysicalScope() {
		return physicalScopes.pop();
	}
	
	public RfDefElement peekPhysicalScope() {
		return physicalScopes.peek();
	}
	
	public boolean stackContains(RfDefElement elem) {
		for(RfDefElement defElem : physicalScopes) {
			if(elem == defElem) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public RfDefElement getScope(int line, int offset) {
		return getScope(offset);
	}	
	
	/**
	 * Search an enclosing definition element owning the given position
	 * starting with this file.
	 * 
	 * @param offset
	 * @return RfElement on the given pos or this if not
	 * found inside anything.
	 */
	public RfDefElement getScope(int offset) {
		// The offset-only lookup always recomputes but refreshes the cache so a following
		// class-filtered lookup at the same offset can reuse it.
		cachedScopeOffset = offset;
		RfDefElement resultDef = getScopeRecursive(offset, null, getChildren(), null);
		if(resultDef == null) {
			resultDef = this;
		}
		cachedScope = resultDef;
		return resultDef;
	}
	
	/**
	 * Search an enclosing definition element owning the given position
	 * starting with this file. Stop search if found an occurrence of element
	 * of the given type.
	 * 
	 * @param offset
	 * @param clazz
	 * @return RfElement on the given pos or this if not
	 * found inside anything.
	 */
	public RfDefElement getScope(int offset, Class<? extends RfNamedElement> clazz) {
		// The cache is only hit for the same offset and a class filter matching a named element
		// of exactly that class; subclasses do not match.
		if(offset == cachedScopeOffset && cachedScope != null && clazz != null && cachedScope.getNamedElement() != null && clazz == cachedScope.getNamedElement().getClass()) {
			// return a cached scope
			return cachedScope;
		}
		cachedScopeOffset = offset;
		RfDefElement resultDef = getScopeRecursive(offset, null, getChildren(), clazz);
		if(resultDef == null) {
			resultDef = this;
		}
		cachedScope = resultDef;
		return resultDef;
	}
	
	private RfDefElement getScopeRecursive(int offset, RfDefElement result, Collection<RfDefElement> childList, Class<? extends RfNamedElement> clazz) {
		try {
			if(childList == null) {
				return result;
			}
			/*
			 * Children are scanned backwards, skipping ahead by an adaptive step
			 * (at least 100, growing with the length of the list).
			 */
			RfDefElement[] layers = childList.toArray(new RfDefElement[childList.size()]);
			// With 50000 children the step is 500; with fewer than 10000 it stays at 100. Probing
			// i - step lets the backward scan jump over whole blocks that start after the offset.
			int adaptiveStep = Math.max(100, layers.length / 100);
			for(int i = layers.length -1; i >= 0; i --) {
				RfDefElement child = null;
				if(i - adaptiveStep >= 0) {
					child = layers[i - adaptiveStep];
					// A child whose children list is the list being scanned would recurse into
					// itself, so it is skipped both here and below.
					if(child.getChildren() == childList) {
						continue;
					}
					if(child.getStartOffset() > offset) {
						// the offset was not yet reached so we advance the adaptive step
						i -= adaptiveStep;
						continue;
					}
				}
				child = layers[i];
				if(child.isNonScopeLayer() || child.getChildren() == childList) {
					continue;
				}
				// Children are assumed ordered by offset, so once a child ends before the offset
				// no earlier sibling can contain it and the search stops.
				if(child.getEndOffset() < offset) {
					return result;
				}
				if(child.getStartOffset() > offset) {
					continue;
				}
				// here the child contains the offset
				if(result == null) {
					// found first result
					result = child;
					// check stopping condition
					RfNamedElement namedElement = result.getNamedElement();
					// The check runs before and after descending so a match on the given class
					// stops the search at the outermost such element; with clazz null no named
					// element matches and the deepest scope is returned.
					if(namedElement != null && namedElement.getClass() == clazz) {
						return result;
					}
					result = getScopeRecursive(offset, result, result.getChildren(), clazz);
					// check stopping condition
					namedElement = result.getNamedElement();
					if(namedElement != null && namedElement.getClass() == clazz) {
						return result;
					}
					return result;
				}
				// Only a child lying fully inside the current result can refine it, so the deepest
				// enclosing element wins.
				if(!result.containsOffset(child.getStartOffset()) || !result.containsOffset(child.getEndOffset())) {
					// this child is not nested in the result
					continue;
				}
				// here the child is nested in the result
				result = child;
				// check stopping condition
				RfNamedElement namedElement = result.getNamedElement();
				if(namedElement != null && namedElement.getClass() == clazz) {
					return result;
				}
				result = getScopeRecursive(offset, result, result.getChildren(), clazz);
				// check stopping condition
				namedElement = result.getNamedElement();
				if(namedElement != null && namedElement.getClass() == clazz) {
					return result;
				}
				return result;
			}
			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return result;
		}
	}
	
	/**
	 * @return the index.
	 */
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
		return "ro.evvono.msdldt.templates.contextType.file_content";
	}
	
	@Override
	public boolean isPredefined() {
		return predefined;
	}
	
	@Override
	public void deepClean() {
		super.deepClean();
		parserPath = null;
		name = null;
		library = null;
		libraryName = null;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.MSDL;
	}
	
	/**
	 * Restores a library from a library name.
	 * @param rfProject 
	 * 
	 * @return null if library not found.
	 */
	public RfLibrary restoreLibraryFromName(RfProject rfProject) {
		if(libraryName == null) {
			return null;
		}
		library = rfProject.getLocalLibrary(libraryName);
		return library;
	}
	
	public String getLibraryName() {
		return libraryName;
	}
	
	public void addIdentifier(AST id) {
		if(id == null || !(id instanceof EAST)) {
			return;
		}
		synchronized(identifiers) {
			// Identifiers are grouped by text; each list keeps the order of addIdentifier calls.
			List<IdentifierPosition> list = identifiers.get(id.getText());
			if(list == null) {
				list = new ArrayList<IdentifierPosition>();
				identifiers.put(id.getText(), list);
			}
			IdentifierPosition idPosition = new IdentifierPosition((EAST) id);
			list.add(idPosition);
		}
	}

	public List<IdentifierPosition> getIdentifiers(String name) {
		synchronized(identifiers) {
			List<IdentifierPosition> result = identifiers.get(name);
			if(result == null) {
				return Collections.emptyList();
			}
			return result;
		}
	}
	
	public IdentifierPosition getIdentifier(String name, int offset) {
		synchronized(identifiers) {
			List<IdentifierPosition> candidates = getIdentifiers(name);
			for(IdentifierPosition candidate : candidates) {
				// The end bound is inclusive, so an offset just after the last character still
				// matches, e.g. name "abc" at 10 matches offsets 10 through 13.
				if(candidate.getOffset() <= offset && (candidate.getOffset() + name.length()) >= offset) {
					return candidate;
				}
			}
			return null;
		}
	}
	
	public boolean isInternalModule() {
		return false;
	}

	/**
	 * A variable or field was found that is declared globally 
	 */
	public void createVariableDependency(RfProject project, RfNamedElement element, String elementName) {
		if(element == null) {
			if(elementName != null) {
				project.addUndeclaredVarNameReference(getFileReference(), elementName);
			}
			return;
		}
		if(element.hasNoDefs(false) || element.isPredefined() || element.isAnonymous()) {
			return;
		}
		RfDefElement declaration = element.getDeclaration();
		if(declaration == null) {
			return;
		}
		RfFileDef fileDef = declaration.getDefFile();
		if(fileDef == null || fileDef == this) {
			return;
		}
		// only when the declaration file does not come after this one
		if(this.index >= fileDef.index) {
			fileDef.addDependentFileReference(project, getFileReference());
			if(element instanceof IRfAssociatedType) {
				// create a dependency also to the associated type.
				createTypeDependency(project, (RfNamedElement) ((IRfAssociatedType)element).getAssociatedBaseType(), null);
			}
		}
	}

	/**
	 * A type was found that is declared globally 
	 */
	public void createTypeDependency(RfProject project, RfNamedElement element, String elementName) {
		if(element == null) {
			if(elementName != null) {
				project.addUndeclaredTypeNameReference(getFileReference(), elementName);
			}
			return;
		}
		if(element.hasNoDefs(false) || element.isPredefined() || element.isAnonymous()) {
			return;
		}
		RfDefElement declaration = element.getDeclaration();
		if(declaration == null) {
			return;
		}
		RfFileDef fileDef = declaration.getDefFile();
		if(fileDef == null || fileDef == this) {
			return;
		}
		// only when the declaration file does not come after this one
		if(this.index >= fileDef.index) {
			fileDef.addDependentFileReference(project, getFileReference());
		}
	}	
	
	private void addDependentFileReference(RfProject project, RfProject.FileReference reference) {
		project.addDependentFileReference(getFileReference(), reference);
	}
	
	/**
	 * File identifier position.
	 */
	public static class IdentifierPosition extends DVTPosition {
		
		private AST idAST;
		
		public IdentifierPosition(EAST id) {
			super(0, 0);
			// Offset comes from the AST node and length from its text, not from the node's extent.
			offset = id.getOffset();
			length = id.getText().length();
			this.idAST = id;
		}
		
		/**
		 * @return the {@link RfNamedElement} that is a transient result of resolving this identifier.
		 */
		public RfNamedElement getNamedElement() {
			return SemanticUtils.getTransientResult(RfNamedElement.class, idAST);
		}
		
		/**
		 * @return the {@link RfDefElement} that is an enclosing scope of this identifier.
		 */
		public RfDefElement getDefElement() {
			return SemanticUtils.getTransientScope(RfDefElement.class, idAST);
		}
		
		/**
		 * @return the text of the identifier.
		 */
		public String getText() {
			return idAST.getText();
		}
		
		/**
		 * @return the identifier AST.
		 */
		public AST getIdAst() {
			return idAST;
		}
	}
	
}
