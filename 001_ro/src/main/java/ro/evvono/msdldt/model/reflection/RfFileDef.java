/*
 * Represents one parsed source file as the root RfDefElement of its element tree, tied to an
 * RfLibrary and a ParserPath, and acts as builder, locator and dependency recorder for that tree.
 * While parsing, pushScope and popScope keep a stack whose top receives children through
 * addChildToScope, and addIdentifier indexes each EAST identifier by its text for local
 * find-references. Afterwards refreshPositions and refreshDocument rebuild the "REFLECTION"
 * position category of the open editor document, findElementAt maps an offset to the innermost
 * element and caches the answer, and addUsage and notifyUsage record cross-file dependencies in
 * the RfProject. reset returns the stack, cache and identifier index to their starting state.
 */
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
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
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

/** File representation. */
public class RfFileDef extends RfDefElement implements IRfFileDef {

    /**
     * Orders files for dependency recording: addUsage and notifyUsage only record a dependency
     * when this index is greater than or equal to the defining file's index.
     */
    public int index = -1;
    private ParserPath parserPath;
    private String name2;
    private boolean readOnly;
    private IBuildConfigParserConstants.LanguageSyntax syntax;

    /**
     * Used through push, peek and pop at the deque head; the constructor and reset seed it with
     * this file, so currentScope is the file itself until a scope is pushed.
     */
    private Deque<RfDefElement> elementStack; // last element is at the top

    /**
     * Kept apart from the transient library reference, which Java serialization skips, so
     * resolveLibrary can look the library up again by name.
     */
    private String libraryName;

    private transient RfLibrary library;

    /**
     * Maps identifier text to every recorded occurrence; all access is guarded by synchronizing on
     * this map.
     */
    private Map<String, List<IdentifierPosition>> identifiers = new HashMap<String, List<IdentifierPosition>>();



    public RfFileDef(String _name, int _index, ParserPath _parserPath,
            RfLibrary _library, IBuildConfigParserConstants.LanguageSyntax syntax) {
        super(null, null, null, null, null, null, true,null);

        name2 = _name;
        index = _index;
        parserPath = _parserPath;
        this.syntax = syntax;
        
        library = _library;
        // Captured null-safely so a file built without a library still constructs, with a null
        // name that makes resolveLibrary return null.
        libraryName = (_library == null ? null : _library.getName());
        elementStack = new ArrayDeque<RfDefElement>();
        elementStack.push(this);

    }

    @Override
    public RfFileDef getFileDefinition() {
        return this;
    }

    /**
     * Dereferences library directly, so it needs a non-null library: after clearReferences or
     * construction with null this throws NullPointerException.
     */
    @Override
    public RfProject findProject() {
        return library.getProject4();
    }

    /**
     * Dropping cachedElement keeps findElementAt(offset, type) from returning an element of the
     * discarded tree; the stack is reseeded with this file as in the constructor.
     */
    public void reset() {
        detach();
        cachedElement = null;

        elementStack.clear();
        elementStack.push(this);
        
        identifiers.clear();
    }



    @Override
    public ParserPath getParserPath() {
        return parserPath;
    }

    /**
     * A new FileReference is built on each call from the current path and index.
     */
    public RfProject.FileReference getFileReference() {
        return new RfProject.FileReference(parserPath, index);
    }


    /**
     * Ignoring the element means a file never has a named element, matching getScopeOwner
     * returning null.
     */
    @Override
    public void setNamedElement(RfNamedElement _namedElement) {
        // do nothing
    }

    @Override
    public RfNamedElement getScopeOwner() {
        return null;
    }

    /**
     * Gets the document associated to this file reference.
     * 
     * @return associated document; may be null if the project or its editor is not available
     */
    @Override
    public IDocument getDocument() {
    	// No project or no open editor for this path both yield null, which every
    	// document-refreshing caller treats as nothing to do.
    	RfProject _project = library.getProject4();
    	if (_project == null){
    		return null;
    	}
    	DVTEditor _editor = _project.getEditor(parserPath);
    	if (_editor == null) {
    		return null;
    	}
        return _editor.getDocument();
    }

    /**
     * Does nothing unless an editor document exists with the "REFLECTION" category. A non-exported
     * refresh clears and recreates the category, reconnects element positions and appends
     * identifier positions; an exported refresh keeps existing positions and only adds override
     * annotations and folding. Exceptions are logged, never thrown.
     */
    public void refreshPositions(Map<Annotation, Position> annotationMap,
            boolean isExported, Set<DVTSemanticFoldingPosition> visibleHiddenAst,
            List<Position> visiblePositions) {
        
        try {
            IDocument doc = getDocument();
            if (doc == null) {
                return;
            }

            // check if we have document position support in this document
            if (!doc.containsPositionCategory("REFLECTION")) {
                return;
            }

            // initialize position category
            if (!isExported) {
                doc.removePositionCategory("REFLECTION");
                doc.addPositionCategory("REFLECTION");
            }

            // One fresh map is shared through the whole recursive walk as its index argument.
            addElementPositions(getChildren(), doc, new HashMap<Position, Position>(), annotationMap, isExported, visiblePositions);
            Utils.applyFoldingPositions(doc, this, visibleHiddenAst);

            if (!isExported) {
                // add identifiers
                addIdentifierPositions(identifiers, doc, visiblePositions);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    // resolves the element positions and adds the override annotations
    private static void addElementPositions(
            Collection<RfDefElement> currentElements, IDocument doc,
            Map<Position, Position> index, Map<Annotation, Position> annotationMap, 
            boolean isExported, List<Position> visiblePositions) {
        // Walks the tree depth-first, connecting positions for non-exported refreshes and adding
        // an override indicator for elements owned by an exec block or a named constraint block.
        try {
            if (currentElements == null) {
                return;
            }

            // Iterating an array snapshot keeps later changes to the collection out of this loop.
            RfDefElement[] elements = currentElements
                    .toArray(new RfDefElement[currentElements.size()]);
            for (RfDefElement element : elements) {
                if (!isExported) {
                    element.connectPositionToDocument(doc, index, visiblePositions);
                }

                // adds the override position annotations
                if (element.getFileDefinition() == null ||
                        element.getParserPath() == null) {
                    // do nothing
                } else {
                    RfNamedElement scopeOwner = element.getScopeOwner();
                    // check if the scope owner of the element is an exec block or a non-anonymous constraint block
                    if (scopeOwner instanceof RfExecBlock
                            || (scopeOwner instanceof RfBlock
                                    && !scopeOwner.isAnonymous() 
                                    && ((RfBlock)scopeOwner).getKind() == BlockKind.CONSTRAINT)){
                        String indicatorText = "";
                        int indicatorType = 0;
                        RfDefElement overridden = scopeOwner
                                .findInheritedDeclaration();

                        if (overridden != null) {
                            indicatorType = 0;
                            // Names the class enclosing the overridden declaration's owner plus
                            // this owner's name, e.g. "overrides base_t.check"; the annotation
                            // sits at the element's start offset with zero length.
                            indicatorText = "overrides "
                                    + (overridden.getScopeOwner()
                                            .getEnclosingScope(RfClassType.class))
                                            .getName() + "." + scopeOwner.getName();
                        }
                        
                        if (overridden != null 
                                && overridden.getFileDefinition() != null
                                && overridden.getParserPath() != null) {
                            annotationMap
                                    .put(new DVTEditorCommon.OverrideIndicator(
                                            indicatorType,
                                            indicatorText,
                                            overridden.getFileDefinition(),
                                            overridden.getStartLine(),
                                            "ro.evvono.msdldt.ui.editor.MSDLEditor"),
                                            new DVTPosition(element.getStartOffset(), 0));
                        }
                    }
                }

                // Skipping an element whose children are the collection being walked avoids
                // endless recursion on self-referencing children.
                if (element.getChildren() == currentElements) {
                    // do nothing
                } else {
                    addElementPositions(element.getChildren(), doc, index,
                            annotationMap, isExported, visiblePositions);
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    private static void addIdentifierPositions(
            Map<String, List<IdentifierPosition>> identifiers,
            IDocument doc, List<Position> visiblePositions) {
        try {
            if (identifiers == null) {
                return;
            }

            // Positions recorded during parsing may be stale; with document length 100, an
            // identifier at offset 95 of length 8 ends at 103 and is skipped.
            int failSafeMax = doc.getLength();

            // Locks the same monitor as addIdentifier so the index is not mutated while it is
            // read.
            synchronized (identifiers) {
                for (List<IdentifierPosition> decl : identifiers.values()) {
                    if (decl != null && !decl.isEmpty()) {
                        for (IdentifierPosition dp : decl) {
                            // check if still in document
                            if (dp.offset < 0 || dp.length < 0 || dp.offset + dp.length > failSafeMax) {
                                // the document changed
                                continue;
                            }
                            
                            visiblePositions.add(dp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Clears the "REFLECTION" category and then removes each element's position; documents shared
     * with an open cloned editor are left untouched.
     */
    public void refreshDocument() {
        try {
            IDocument doc = getDocument();
            if (doc == null) {
                return;
            }
            
            // check if we have document position support in this document
            if (!doc.containsPositionCategory("REFLECTION")) {
                return;
            }
            
            // skip documents shared with an open cloned editor
            if (DVTUtilsCommon.INSTANCE.isOpenClonedEditorSharingSameDocument(doc)) {
                return;
            }

            // initialize position category
            doc.removePositionCategory("REFLECTION");
            doc.addPositionCategory("REFLECTION");

            refreshElements(getChildren());
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }       
    }

    /**
     * Unlike addElementPositions this walks the live collection, not a snapshot, with the same
     * self-reference guard.
     */
    private void refreshElements(Collection<RfDefElement> currentElements) {
        if (currentElements == null) {
            return;
        }

        for (RfDefElement element : currentElements) {
            element.removePosition();
            if (element.getChildren() == currentElements) {
                // do nothing
            } else {
                refreshElements(element.getChildren());
            }
        }
    }

    @Override
    public RfNamedElement getEnclosingNamedOwner() {
        return getLibrary();
    }

    @Override
    public Object getAdapter(Class adapter) {
        // IResource is the only adapter supported; any other class yields null.
        if (adapter == IResource.class) {
            return getFileAdapter();
        }
        
        return null;
    }

    @Override
    public IResource getFileAdapter() {
        // Needs library, project and path all present; otherwise there is no resource to look up.
        if (library != null && library.getProject4() != null && parserPath != null) {
            return Utils.findResource(library
                    .getProject4(),
                    parserPath.path);
        }
        return null;
    }


    @Override
    public String getName() {
        return name2;
    }

    /**
     * Removes the element from the children of the scope on top of the stack; it adds nothing.
     */
    public void addToScope(RfDefElement element) {
        RfDefElement currentParent = elementStack.peek();
        currentParent.removeChild(element);
    }

    /**
     * Attaches to the innermost pushed scope, so the order of pushScope calls decides where an
     * element lands in the tree.
     */
    public RfDefElement addChildToScope(RfDefElement _element) {
        RfDefElement currentParent = elementStack.peek();
        currentParent.addChild(_element);
        return _element;
    }

    public void pushScope(RfDefElement _scopeOwner) {
        elementStack.push(_scopeOwner);
    }

    /**
     * ArrayDeque.pop throws NoSuchElementException on an empty stack; popping the seeded file
     * leaves peek returning null, and addChildToScope then throws NullPointerException.
     */
    public RfDefElement popScope() {
        return elementStack.pop();
    }

    public RfDefElement currentScope() {
        return elementStack.peek();
    }

    /**
     * Compares by identity, not equals.
     */
    public boolean containsScope(RfDefElement _element) {
        for (RfDefElement element : elementStack) {
            if (_element == element) {
                return true;
            }
        }
        return false;
    }

    /**
     * contextId is ignored; the lookup depends on offset alone.
     */
    public RfDefElement findElementAt(final int contextId, final int offset) {
        return findElementAt(offset);
    }

    private transient RfDefElement cachedElement;
    private transient int lastOffset;

    /**
     * Always searches again and replaces the cache; when no child contains the offset the file
     * itself is returned, so the result is never null.
     */
    public RfDefElement findElementAt(final int offset) {
        lastOffset = offset;
        cachedElement = findElementIn(offset, null, getChildren(), null);
        if (cachedElement == null) {
            cachedElement = this;
        }
        return cachedElement;
    }

    /**
     * Returns the cached element when the offset and the wanted owner class match the last lookup.
     * A cached element without a scope owner matches only when ownerType is null.
     */
    public RfDefElement findElementAt(final int offset, Class<? extends RfNamedElement> ownerType) {
        // Example: after a lookup at offset 40 for RfMethod, a repeat call at 40 for RfMethod
        // returns the cache without searching; the owner must match by exact class, so a subclass
        // does not hit.
        if (offset == lastOffset && cachedElement != null
                && (ownerType == null || (cachedElement.getScopeOwner() != null
                        && ownerType == cachedElement.getScopeOwner().getClass()))) {
            return cachedElement;
        }
        lastOffset = offset;
        cachedElement = findElementIn(offset, null, getChildren(), ownerType);
        if (cachedElement == null) {
            cachedElement = this;
        }
        return cachedElement;
    }

    // warn:recursive
    private RfDefElement findElementIn(int offset, RfDefElement element,
            Collection<RfDefElement> declarations, Class<? extends RfNamedElement> ownerType) {
        // Scans siblings backwards from the last, relying on them being in start-offset order, and
        // descends into the first one whose range covers the offset.
        try {

            if (declarations == null) {
                return element;
            }

            RfDefElement[] currentElements = declarations
                    .toArray(new RfDefElement[declarations.size()]);
            // The jump is at least 100: with 250 siblings, i = 249 peeks at 149, and if 149 starts
            // after the offset, i becomes 149 and the loop's decrement resumes at 148; 20000
            // siblings give a jump of 200.
            int step = Math.max(100, currentElements.length / 100);

            for (int i = currentElements.length - 1; i >= 0; i--) {
                RfDefElement currentElement = null;
                // check if specific offset could help
                if (i - step >= 0) {
                    currentElement = currentElements[i - step];

                    if (currentElement.getChildren() == declarations) {
                        // self-referencing children, skip this position
                        continue;
                    } else if (currentElement.getStartOffset() > offset) {
                        // position was exceeded
                        i = i - step;
                        continue;
                    }
                }

                currentElement = currentElements[i];

                // if the element is external it's position is not valid
                if (currentElement.isExternal() || currentElement.getChildren() == declarations) {
                    continue;
                }

                // Scanning backwards, a sibling ending before the offset means no earlier sibling
                // can contain it, so the best match so far is returned.
                if (currentElement.getEndOffset() < offset) {
                    return element;
                } else if (currentElement.getStartOffset() <= offset) {
                    // At the top level element is null, so the first covering sibling is taken and
                    // searched inside; either branch then returns, so later siblings are never
                    // examined.
                    if (element == null) {
                        element = currentElement;
                        
                        // found the match exit before the deep traversal
                        RfNamedElement scopeOwner = element.getScopeOwner();
                        // A null ownerType never equals a non-null owner class, so plain lookups
                        // always descend to the innermost element.
                        if (scopeOwner != null && scopeOwner.getClass() == ownerType) {
                            return element;
                        }
                        element = findElementIn(offset, element, 
                                element.getChildren(), ownerType);
                        
                        // found the match exit after the deep traversal
                        scopeOwner = element.getScopeOwner();
                        if (scopeOwner != null && scopeOwner.getClass() == ownerType) {
                            return element;                            
                        }
                        else {
                            return element;
                        }
                        
                    } else if (element.containsOffset(currentElement
                            .getStartOffset())
                            && element.containsOffset(currentElement
                                    .getEndOffset())) {
                        element = currentElement;

                        // found the match exit before the deep traversal
                        RfNamedElement scopeOwner = element.getScopeOwner();
                        if (scopeOwner != null && scopeOwner.getClass() == ownerType) {
                            return element;
                        }
                        element = findElementIn(offset, element, 
                                element.getChildren(), ownerType);
                        
                        // found the match exit after the deep traversal
                        scopeOwner = element.getScopeOwner();
                        if (scopeOwner != null && scopeOwner.getClass() == ownerType) {
                            return element;
                        }
                        else {
                            return element;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        // Reached when nothing covers the offset: the parent passed in is returned, or null at the
        // top level, which callers replace with the file.
        return element;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public RfLibrary getLibrary() {
        return library;
    }

    @Override
    public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
        return syntax;
    }

    @Override
    public String getScopeName() {
        return "ro.evvono.msdldt.templates.contextType.file_content";
    }

    @Override
    public boolean isFileBacked() {
        return readOnly;
    }

    /**
     * After this, findProject and getDocument throw, getFileAdapter returns null and
     * resolveLibrary returns null, since both library and its name are gone.
     */
    @Override
    public void clearReferences() {
        super.clearReferences();
        parserPath = null;
        name2 = null;
        library = null;
        libraryName = null;
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.MSDL;
    }

    
    /**
     * The field is overwritten with the lookup result even when the project has no library of that
     * name.
     */
    public RfLibrary resolveLibrary(RfProject project) {
        if (libraryName == null) {
            return null;
        }

        // resolve the library
        library = project.getLocalLibrary(libraryName);
        return library;
    }

    /**
     * Gets the library name used by this file.
     * 
     * @return library name
     */
    public String getLibraryName() {
        return libraryName;
    }
    
    // ///////////////////////////////////////////////////////////////////////////
    // API to support implementation of local find references
    // ///////////////////////////////////////////////////////////////////////////
    public void addIdentifier(AST ast) {
        // Only EAST nodes are kept, since IdentifierPosition reads its offset from an EAST.
        if (ast == null || ! (ast instanceof EAST)) {
            return;
        }
        
        synchronized (identifiers) {
            List<IdentifierPosition> positions = identifiers.get(ast.getText());
            if (positions == null) {
                positions = new ArrayList<IdentifierPosition> ();
                
                identifiers.put(ast.getText(), positions);
            }

            // Every occurrence is appended in call order; repeated text shares one list.
            positions.add(new IdentifierPosition((EAST)ast));
        }
    }

    /**
     * Gets the (local) identifiers matching the ident's image.
     * This method does not consider any scope definitions and 
     * a followup validation of the positions is needed.
     */
    public List<IdentifierPosition> getIdentifiers(String ident) {
        // The map's own list is returned, so later addIdentifier calls append to it; unknown text
        // gets the immutable empty list.
        synchronized (identifiers) {
            List<IdentifierPosition> result = identifiers.get(ident);
            if (result == null) {
                return Collections.emptyList();
            } else {
                return result;
            }
        }        
    }
    
    /**
     * Inclusive at both ends: "foo" recorded at 10 matches offsets 10 through 13. The first match
     * in insertion order wins; the nested lock is the same monitor, which Java allows to be
     * reentered.
     */
    public IdentifierPosition findIdentifier(String ident, int offset) {
        synchronized (identifiers) {
            for (IdentifierPosition pos : getIdentifiers(ident)) {
                if (pos.getOffset() > offset) {
                    continue;
                } else if (pos.getOffset() + ident.length() < offset) {
                    continue;
                } else {
                    return pos;
                }
            }
        }
        
        return null;
    }

    public boolean isExternal2() {
        return false;
    }

    /**
     * Offset and length are fixed from the EAST node at construction and do not follow edits,
     * hence the bounds check in addIdentifierPositions.
     */
    public static class IdentifierPosition extends DVTPosition {
        private AST node;
        
        public IdentifierPosition(EAST node) {
            super(0, 0);
            
            this.offset = node.getOffset();
            this.length = node.getText().length();
            this.node = node;
        }
        
        /**
         * Reads the transient semantic result SemanticUtils attached to this node.
         */
        public RfNamedElement getNamedElement3() {
            return SemanticUtils.getTransientResult(RfNamedElement.class, node);
        }

        public RfDefElement getDefElement() {
            return SemanticUtils.getTransientScope(RfDefElement.class, node);
        }
        
        public String getText() {
            return node.getText();
        }

        public AST getAst() {
            return node;
        }
    }

    /**
     * Records that the file defining the element's first declaration is depended on by this file;
     * an unresolved name with ambiguous text is reported as an undeclared variable name instead.
     * Example: file 5 using an element from file 2 adds a reference to file 5 in file 2's
     * dependencies; file 2 using one from file 5 records nothing.
     */
    public void addUsage(RfProject project, RfNamedElement element, String ambiguous) {
    	if (element == null) {
    		if (ambiguous != null) {
    			project.addUndeclaredVarNameReference(this.getFileReference(), ambiguous);
    		}
    		return;
    	}
        if (element.hasNoDefs(false) || element.isPredefined() || element.isAnonymous()) {
        	return;
        }

        // get the first declaration because of scopes
        RfDefElement first = element.getFirstDeclaration();
        if (first == null) {
            return;
        }

        RfFileDef otherFile = first.getFileDefinition();
        if (otherFile == null || otherFile == this) {
            return;
        }
        
        if (index >= otherFile.index) {
            // notify the definition file to add a new dependency
            otherFile.addReference(project, getFileReference());
            
            // resolve the implicit associated type usage
            if (element instanceof IRfAssociatedType) {
            	RfNamedElement _type = (RfNamedElement)((IRfAssociatedType)element).getAssociatedBaseType();
            	this.notifyUsage(project, _type, null);
            }
        }
    }

    /**
     * Same rules as addUsage, but unresolved text is reported as an undeclared type name and the
     * associated type is not followed.
     */
    public void notifyUsage(RfProject project, RfNamedElement element, String ambiguous) {
    	if (element == null) {
    		if (ambiguous != null) {
    			project.addUndeclaredTypeNameReference(this.getFileReference(), ambiguous);
    		}
    		return;
    	}
        if (element.hasNoDefs(false) || element.isPredefined() || element.isAnonymous()) {
        	return;
        }

        // get the first declaration because of scopes
        RfDefElement first = element.getFirstDeclaration();
        if (first == null) {
            return;
        }

        RfFileDef otherFile = first.getFileDefinition();
        if (otherFile == null || otherFile == this) {
            return;
        }

        if (index >= otherFile.index) {
            // notify the definition file to add a new dependency
            otherFile.addReference(project, getFileReference());
         }
    }

    /**
     * Runs on the defining file: its own reference comes first, the using file's second.
     */
    private void addReference(RfProject project, RfProject.FileReference fileRef) {
        project.addDependentFileReference(this.getFileReference(), fileRef);        
    }

	@Override
	public IRfScopeElement getEnclosingScope() {
		return this.getEnclosingNamedOwner();
	}

	@Override
	public IRfFileDef getDefFile() {
		return this.getFileDefinition();
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return this.getLibrary();
	}


	/**
	 * Goes through the caching findElementAt, so it also replaces the cached element and last
	 * offset.
	 */
	@Override
	public IRfScopeElement getScope(int offset, int length) {
		// The length is not used by the lookup.
		return this.findElementAt(offset);
	}

	/**
	 * Always null, since a file has no scope owner.
	 */
	@Override
	public IRfNamedElement getNamedElement() {
		return this.getScopeOwner();
	}

	@Override
	public RfProject getRfProject() {
		return this.findProject();
	}
}
