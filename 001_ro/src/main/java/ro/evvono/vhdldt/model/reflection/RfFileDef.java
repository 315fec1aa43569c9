/*
 * Models one parsed source file as the root of a tree of definition elements and links it to its
 * library, project, editor document and workspace resource. A builder adds nested elements through
 * a stack of physical scopes: addChildDef, removeChildDef and findDefElement act on the top entry,
 * so a scope is pushed before its contents are added and popped afterwards. The stack starts with
 * the file itself as its only entry after construction, cleanUpFile and deserialization. Offset
 * lookups descend the children through findEnclosingElement behind a single-entry cache. The
 * library reference is transient, so after deserialization restoreLibraryFromName must run before
 * getRfProject, getDocument or getFileAdapter can return anything but null.
 */
package ro.evvono.vhdldt.model.reflection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.vhdldt.utils.Utils;

public class RfFileDef extends RfDefElement implements IRfFileDef {

	private static final long serialVersionUID = 1L;
	/**
	 * Index given by the constructor; -1 only until the constructor assigns it.
	 */
	public int fIndex = -1;
	private ParserPath fParserPath;
	private String fName;
	private boolean fPredefined;
	private IBuildConfigParserConstants.LanguageSyntax fLanguageSyntax;

	/**
	 * Holds a stack of the current DefElements used for inserting elements in the model.
	 */
	private Deque<RfDefElement> fPhysicalScopes;

	private String fLibraryName;
	/**
	 * While this is null, getRfProject, getDocument and getFileAdapter return null; fLibraryName
	 * is kept so the link can be resolved again by name.
	 */
	private transient RfLibrary library;

	/**
	 * Offset, result and requested type of the last scope lookup; a null cachedScopeType marks a
	 * result found without a type filter.
	 */
	private transient RfDefElement cachedScope;
	private transient int cachedScopeOffset;
	private transient Class<? extends RfNamedElement> cachedScopeType;

	public RfFileDef(String name, int index, ParserPath path, RfLibrary library,
			IBuildConfigParserConstants.LanguageSyntax languageSyntax) {
		super(null, name, null, null, null);
		fName = name;
		if (RfProject.isPredefined(path)) {
			fPredefined = true;
		}

		this.fIndex = index;
		this.fParserPath = path;
		this.fLanguageSyntax = languageSyntax;
		this.library = library;
		// Registers the file as a declaration of its library only when a library is given.
		if (this.library != null)
			this.library.addDeclaration(this);
		this.fLibraryName = library == null ? null : library.getName();

		fPhysicalScopes = new java.util.ArrayDeque<RfDefElement>();
		// With the file at the bottom, peekPhysicalScope returns the file until a nested scope is
		// pushed.
		fPhysicalScopes.push(this);
	}

	/**
	 * Besides the children, the scope cache and the stack are reset, so no later lookup returns an
	 * element from before the cleanup.
	 */
	public void cleanUpFile(IncrementalDeltaContainer deltaContainer) {
		cleanChildren(deltaContainer, false);
		cachedScope = null;
		fPhysicalScopes.clear();
		fPhysicalScopes.push(this);
	}

	@Override
	public ParserPath getParserPath() {
		return fParserPath;
	}

	@Override
	public void addNamedElement(RfNamedElement namedElement) { // NO NEED TO A NAMES ELEMENT TO FILE DEFS
	}

	@Override
	public RfNamedElement getNamedElement() {
		return null;
	}

	/**
	 * Resolves project, then the editor open on this path, then its document; null whenever the
	 * file has no project or no open editor.
	 */
	@Override
	public IDocument getDocument() {
		RfProject rfProject = getRfProject();
		if (rfProject == null) {
			return null;
		}
		DVTEditor editor = rfProject.getEditor(fParserPath);
		if (editor == null) {
			return null;
		}
		return editor.getDocument();
	}

	@Override
	public RfProject getRfProject() {
		if (library == null)
			return null;
		return library.getRfProject();
	}

	public void connectPositionToDocument(Set<DVTSemanticFoldingPosition> existingPositons, boolean addNamePositions,
			boolean addProblems, List<Position> oldPositions) {
		Utils.getInstance().updatePositions(getDocument(), this, existingPositons, addNamePositions,
				addProblems, oldPositions);
		// The objection is raised only after the positions have been updated.
		ObjectionManager.getInstance().raise(Objection.OVERRIDE_INDICATION);
	}

	public void disconnectPositionFromDocument() {
		Utils.resetPositions(getDocument(), this);
	}

	/**
	 * The enclosing scope is the library, not a parent element.
	 */
	@Override
	public RfNamedElement getEnclosingScope() {
		return this.library;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IResource.class)
			return getFileAdapter();
		return null;
	}

	@Override
	public IResource getFileAdapter() {
		if (library == null || library.getRfProject() == null || fParserPath == null)
			return null;

		return Utils.findResource(library.getRfProject(), fParserPath.path);
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public RfDefElement findDefElement(RfDefElement def) {
		// When the file is on top, calling this override on it again would recurse without end, so
		// the inherited lookup is used instead.
		if(peekPhysicalScope() instanceof RfFileDef) {
			return super.findDefElement(def);
		}
		return peekPhysicalScope().findDefElement(def);
	}
	
	public void removeChildDef(RfDefElement child) {
		peekPhysicalScope().removeChild(child);
	}
	
	/**
	 * An equal element already in the current scope is returned instead of adding a duplicate;
	 * callers must continue with the returned element.
	 */
	public RfDefElement addChildDef(RfDefElement child) {
		RfDefElement child1 = peekPhysicalScope().findDefElement(child);
		if(child1 != null)
			return child1;
		peekPhysicalScope().addChild(child);
		return child;
	}
	
	public void pushPhysicalScope(final RfDefElement def) {
		fPhysicalScopes.push(def);
	}
	
	public RfDefElement popPhysicalScope() {
		// ArrayDeque.pop throws NoSuchElementException if the stack is empty, while peek returns
		// null.
		return fPhysicalScopes.pop();
	}
	
	public RfDefElement peekPhysicalScope() {
		return fPhysicalScopes.peek();
	}
	
	public boolean stackContains(final RfDefElement rfDefElement) {
		// Compares by identity, not equals.
		for (RfDefElement elem : fPhysicalScopes) {
			if (rfDefElement == elem) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public RfDefElement getScope(int start, int end) {
		// Only the end offset decides the scope.
		return getScope(end);
	}

	public RfDefElement getScope(int offset) {
		// This is a single-entry cache keyed by offset; an entry left by the typed lookup is not
		// reused here. cleanUpFile clears it when the file's children are rebuilt.
		if (offset == cachedScopeOffset && cachedScope != null && cachedScopeType == null) {
			return cachedScope;
		}
		cachedScopeOffset = offset;
		cachedScopeType = null;
		cachedScope = findEnclosingElement(offset, null, getChildren(), null);
		if (cachedScope == null) {
			cachedScope = this;
		}
		return cachedScope;
	}

	/**
	 * 
	 * @param offset
	 * @param type
	 *            means the named element class we expect to find
	 * @return
	 */
	public RfDefElement getScope(int offset, @SuppressWarnings("rawtypes") Class<? extends RfNamedElement> type) {
		// A hit needs the same offset and either no type or a named element whose class is exactly
		// type, not a subclass; an entry left by the untyped lookup can be reused here.
		if (offset == cachedScopeOffset && cachedScope != null && (type == null
				|| (cachedScope.getNamedElement() != null && type == cachedScope.getNamedElement().getClass()))) {
			return cachedScope;
		}
		cachedScopeOffset = offset;
		cachedScopeType = type;
		cachedScope = findEnclosingElement(offset, null, getChildren(), type);
		if (cachedScope == null) {
			// When no child encloses the offset, the file itself is the scope.
			cachedScope = this;
		}
		return cachedScope;
	}

	/**
	 * NOT TO BE CALLED OUTSIDE
	 */
	private RfDefElement findEnclosingElement(int offset, RfDefElement parent, @SuppressWarnings("hiding") Collection<RfDefElement> children,
			Class<? extends RfNamedElement> type) {
		// Walks children from last to first and descends into the element that encloses offset,
		// returning the deepest one found, or the first on the path whose named element class
		// equals type. Returns parent when nothing matches.
		try {
			// TODO: assume everything is sorted for now
			if (children == null)
				return parent;
			RfDefElement[] childrenArray = children.toArray(new RfDefElement[children.size()]);
			// Jump width is at least 100, or one hundredth of the list for lists over 10000
			// elements; with 250 children and a small offset, i goes 249, jumps past 149 to 148,
			// jumps past 48 to 47, then steps one by one.
			int divide = Math.max(100, childrenArray.length / 100);
			for (int i = childrenArray.length - 1; i >= 0; i--) {
				// skip a lot of elements at a time
				if (i - divide >= 0) {
					// Elements whose children collection is the very list being scanned are passed
					// over here and below, so the search never descends into the list it is
					// already walking.
					if (childrenArray[i - divide].getChildren() == children) {
						continue;
					}
					if (childrenArray[i - divide].getStartOffset() > offset) {
						// go back divide elements
						i = i - divide;
						continue;
					}
				}
				if (childrenArray[i].getChildren() != children) {
					// With children sorted by start, an element ending before offset means no
					// earlier element can contain it.
					if (childrenArray[i].getEndOffset() < offset)
						return parent;
					if (childrenArray[i].getStartOffset() <= offset) {
						// At the top level any element starting at or before offset is taken;
						// deeper levels also require it to lie inside the parent's range.
						if (parent == null) {
							parent = childrenArray[i];
							if (parent.getNamedElement() != null && parent.getNamedElement().getClass() ==  type) {
								return parent;
							}
							parent = findEnclosingElement(offset, parent, parent.getChildren(), type);
							if (parent.getNamedElement() != null && parent.getNamedElement().getClass() ==  type) {
								return parent;
							}
							return parent;
						}
						if (parent.containsOffset(childrenArray[i].getStartOffset())
								&& parent.containsOffset(childrenArray[i].getEndOffset())) {
							parent = childrenArray[i];
							if (parent.getNamedElement() != null && parent.getNamedElement().getClass() ==  type) {
								return parent;
							}
							parent = findEnclosingElement(offset, parent, parent.getChildren(), type);
							if (parent.getNamedElement() != null && parent.getNamedElement().getClass() ==  type) {
								return parent;
							}
							return parent;
						}
					}
				}
			}
			return parent;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return parent;
		}
	}

	@Override
	public int getIndex() {
		return fIndex;
	}

	@Override
	public RfLibrary getEnclosingLibrary() {
		return library;
	}

	@Override
	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		return fLanguageSyntax;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vhdldt.templates.contextType.unit";
	}

	@Override
	public boolean isPredefined() {
		return fPredefined;
	}

	@Override
	public List<RfLibrary> getLibrariesWithPrefix(String prefix, int maxNumberOfResults) {
		// Both prefix queries delegate to the enclosing library.
		return getEnclosingLibrary().getLibrariesWithPrefix(prefix, maxNumberOfResults);
	}

	@Override
	public RfLibrary getLibraryWithPrefix(String prefix, int maxDepth) {
		return getEnclosingLibrary().getLibraryWithPrefix(prefix, maxDepth);
	}

	@Override
	public void deepClean() {
		super.deepClean();
		// Drops the path, name and library links; the physical scope stack is left as is.
		fParserPath = null;
		fName = null;
		library = null;
		fLibraryName = null;
	}

	@Override
	public LanguageKind getLanguageKind() {
		// Reports VHDL regardless of fLanguageSyntax.
		return LanguageKind.VHDL;
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();

		// The scope stack is recreated with the file at the bottom because it is not restored by default
		// deserialization. Children get their back-reference to this file reset.
		fPhysicalScopes = new java.util.ArrayDeque<RfDefElement>();
		fPhysicalScopes.push(this);
		Collection<RfDefElement> children = getChildren();
		if (children == null || children.isEmpty()) {
			return;
		}
		for (RfDefElement child : children) {
			// Each child resets this file as its defining file recursively.
			child.recursiveSetDefFile(this);
		}
	}
	
	protected RfLibrary restoreLibraryFromName(RfProject project) {
		if (fLibraryName == null) {
			return null;
		}
		// Looks up a local library of the project by the saved name; unlike the constructor, it
		// does not register the file with that library.
		library = project.getLocalLibrary(fLibraryName);
		return library;
	}
	
	public String getLibraryName() {
		return fLibraryName;
	}
}
