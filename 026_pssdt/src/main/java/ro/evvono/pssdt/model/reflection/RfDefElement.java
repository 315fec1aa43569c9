/*
 * Records one lexical layer of a definition: its start and end offsets, defining file, comment,
 * the named element it defines and a tree of child layers linked back to their parents. The
 * layer's offsets can follow later edits. connectPositionToDocument attaches a document Position
 * to the layer, and the offset and line getters then write the position's current values back into
 * the stored LineInfo objects. Name lookups, member and scope queries delegate to the named
 * element, passing this layer as context. File-level attributes delegate to the defining file.
 * Parent links feed scope walks, ordering and equality, and cleanChildren or deepClean tear a
 * subtree down.
 */
package ro.evvono.pssdt.model.reflection;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.pssdt.utils.Utils;

/**
 * Container for the definition of a object.
 * 
 */
public class RfDefElement implements IFileDocumentListener, IRfScope, IRfDefElement, Comparable<RfDefElement>,
		IRfBreadcrumbElement {

	// The start offset of the package/struct/verification unit
	private LineInfo startLine;

	// The end offset of the package/struct/verification unit
	private LineInfo endLine;

	// Defining file
	private RfFileDef fileDef;

	// Comment block
	private CommentBlock comment;

	// Element for the defined object
	private RfNamedElement namedElement;

	// Children of the layer
	private List<RfDefElement> childrenDefs;

	/**
	 * A position in the document that covers the declaration
	 */
	private Position position;

	// True if this is a 'is' layer
	private boolean isIsLayer;

	// Parent of this def layer
	private RfDefElement parentDef;

	// The package name if it is the case
	private String packageName;

	// The component name if it is the case
	private String componentName;

	// The node AST ...
	private AST nodeAST;

	/**
	 * Creates a <code>RfDefElement</code>.
	 */
	public RfDefElement(final RfFileDef fileDef, final String packageName, final String componentName,
			final LineInfo startInfo, final LineInfo endInfo, final boolean isIsLayer, final CommentBlock comment) {
		// The package and component names are interned. Either may be null, and
		// computeDeterminantForContentAssist then treats that name as absent.
		this.fileDef = fileDef;
		this.startLine = startInfo;
		this.endLine = endInfo;
		this.comment = comment;
		this.isIsLayer = isIsLayer;
		this.packageName = DVTStringUtil.intern(packageName);
		this.componentName = DVTStringUtil.intern(componentName);
	}

	/**
	 * Puts a parent layer for this layer.
	 * 
	 * @param parentDef
	 */
	public void setParentDef(final RfDefElement parentDef) {
		// addChild calls this. The parent chain is walked by getEnclosingStructDef,
		// getLexicalScope, extendDeterminant and getImportedElements, and it also feeds equals and
		// hashCode.
		this.parentDef = parentDef;
	}

	public void addNamedElement(RfNamedElement namedElem) {
		// Replaces any earlier value: a layer holds at most one named element, and every
		// delegating query returns null while it is unset.
		namedElement = namedElem;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getComponentName() {
		return componentName;
	}

	public void addPackageAlias(RfPackageAlias packageAlias) {
		throw new UnsupportedOperationException();
	}

	public RfPackageAlias getPackageAlias(String name) {
		throw new UnsupportedOperationException();
	}

	public RfDefElement getEnclosingStructDef() {
		// The walk starts at the parent, not at this layer, and returns the nearest ancestor whose
		// named element is an RfStruct, or null when no ancestor qualifies.
		for (RfDefElement parentDefElement = parentDef; parentDefElement != null; parentDefElement = parentDefElement.parentDef) {
			if (parentDefElement.getNamedElement() instanceof RfStruct)
				return parentDefElement;
		}

		return null;
	}

	/**
	 * Returns the parent of this layer.
	 */
	public RfDefElement getParentLexicalScope() {
		return parentDef;
	}

	/**
	 * Return true if this is a 'is' layer
	 */
	public boolean isIs() {
		return isIsLayer;
	}

	/**
	 * Return the named element for the content of this def layer.
	 */
	@Override
	public RfNamedElement getNamedElement() {
		return namedElement;
	}

	@Override
	public RfNamedElement getNamedElement_2() {
		return namedElement;
	}

	@Override
	public RfNamedElement getLastNamedElement() {
		return getNamedElement();
	}

	@Override
	public RfNamedElement getEnclosingScope() {
		return getNamedElement();
	}

	/**
	 * When no named element is attached yet, the scope lookups return null instead of failing.
	 */
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
		if (namedElement == null)
			return null;

		return namedElement.getEnclosingScope(clazz);
	}

	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		if (namedElement == null)
			return null;

		return namedElement.getEnclosingScope(classes);
	}

	@Override
	public RfFileDef getDefFile() {
		return fileDef;
	}

	public ParserPath getParserPath() {
		// Each file-level attribute is read from the defining file and is null when the layer has
		// no file.
		if (fileDef == null)
			return null;

		return fileDef.getParserPath();
	}

	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		if (fileDef == null)
			return null;

		return fileDef.getLanguageSyntax();
	}

	public LanguageKind getLanguageKind() {
		if (fileDef == null)
			return null;

		return fileDef.getLanguageKind();
	}

	@Override
	public IResource getFileAdapter() {
		if (fileDef == null)
			return null;

		return fileDef.getFileAdapter();
	}

	/**
	 * Sets the comment for the def block
	 * 
	 * @param comment
	 */
	public void setDefComment(CommentBlock comment) {
		this.comment = comment;
	}

	public String getDefComment() {
		// Both comment getters return an empty string rather than null when no comment block is
		// set.
		return comment == null ? "" : comment.toString();
	}

	public String getRawDefComment() {
		return comment == null ? "" : comment.toRawString();
	}

	public CommentBlock getCommentBlock() {
		return comment;
	}

	/**
	 * Links a position with this declaration and adds the position to the cache.
	 */
	@Override
	public boolean connectPositionToDocument(IDocument document, Map<Position, Position> cachedPositions,
			List<Position> reflectionPositions) {
		// The position covers start through end inclusive, so its length gets +1; for example,
		// start 10 and end 24 give a DVTPosition at 10 with length 15. Any exception is logged,
		// and the method then reports false.
		try {
			if (document == null)
				return false;
			// A position is only registered for a non-empty range that starts at or after offset 0 and
			// ends within the document; otherwise nothing is linked and false is returned.
			if ((startLine.realOffset >= 0) && (endLine.realOffset >= startLine.realOffset)
					&& (Utils.documentLength(document) >= endLine.realOffset)) {
				// try to create and register position
				Position position = new DVTPosition(startLine.realOffset, endLine.realOffset - startLine.realOffset + 1);
				// reuse an equal position if one is already cached
				Position existingPosition = cachedPositions.get(position);

				// The cache is keyed by position equality, so layers with identical ranges share
				// one Position object. Only the first such layer adds it to reflectionPositions,
				// so each distinct range is listed there once.
				if (existingPosition == null) {
					this.position = position;
					reflectionPositions.add(this.position);
					// cache the position
					cachedPositions.put(position, position);
				} else {
					// use existing position
					this.position = existingPosition;
				}

				return true;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return false;
	}

	@Override
	public void removePosition() {
		// Without a position, the offset and line getters stop tracking edits and return the last
		// values stored in startLine and endLine.
		position = null;
	}

	/**
	 * Check if the offset belongs to this object's offset
	 * 
	 * @param offset
	 */
	public boolean containsOffset(int offset) {
		// An offset of -1 matches every layer, and an end offset of -1 means the range is
		// open-ended. Bounds are inclusive: with start 100 and end -1, offset 500 gives true and
		// 99 gives false.
		return (offset == -1)
				|| ((startLine.realOffset <= offset) && ((endLine.realOffset == -1) || (offset <= endLine.realOffset)));
	}

	@Override
	public int getStartLine() {

		// treat dynamic offset
		if ((position != null) && !Utils.positionDeleted(position) && (Utils.positionLength(position) > 0)
				&& (fileDef != null)) {
			// Runs only for a live position (not deleted, non-empty, file known). The position's
			// offset is written back into startLine, so reading a line also updates the stored
			// offset. If the line conversion returns a negative value, the previous line number is
			// kept.
			int result = Utils.positionOffset(position);

			if (result >= 0) {
				startLine.realOffset = result;
				int lineFromOffset = Utils.convertPositionToLine(fileDef.getDocument(), startLine.realOffset);
				startLine.line = (lineFromOffset < 0) ? startLine.line : lineFromOffset;
			}
		}

		return (startLine == null) ? -1 : startLine.line;
	}

	public int getEndLine() {
		// treat dynamic offset
		if ((position != null) && !Utils.positionDeleted(position) && (Utils.positionLength(position) > 0)
				&& (fileDef != null)) {
			// Offset plus length minus one undoes the +1 in connectPositionToDocument: a position
			// at 10 with length 15 gives end offset 24.
			int result = Utils.positionOffset(position) + Utils.positionLength(position) - 1;

			if (result >= 0) {
				endLine.realOffset = result;
				int lineFromOffset = Utils.convertPositionToLine(fileDef.getDocument(), endLine.realOffset);
				endLine.line = (lineFromOffset < 0) ? endLine.line : lineFromOffset;
			}
		}

		return (endLine == null) ? -1 : endLine.line;
	}

	@Override
	public int getStartOffset() {
		// treat dynamic offset
		if ((position != null) && !Utils.positionDeleted(position) && (Utils.positionLength(position) > 0)
				&& (fileDef != null)) {
			// Applies the same write-back as getStartLine but returns the offset. compareTo and
			// contains rely on this refreshed value.
			int result = Utils.positionOffset(position);

			if (result >= 0) {
				startLine.realOffset = result;
				int lineFromOffset = Utils.convertPositionToLine(fileDef.getDocument(), startLine.realOffset);
				startLine.line = (lineFromOffset < 0) ? startLine.line : lineFromOffset;
			}
		}

		return (startLine == null) ? -1 : startLine.realOffset;
	}

	/**
	 * Returns the start line info of the element.
	 */
	public LineInfo getStartInfo() {
		return startLine;
	}

	/**
	 * Returns the end line info of the element.
	 */
	public LineInfo getEndInfo() {
		return endLine;
	}

	@Override
	public int getEndOffset() {
		// treat dynamic offset
		if ((position != null) && !Utils.positionDeleted(position) && (Utils.positionLength(position) > 0)
				&& (fileDef != null)) {
			// Applies the same write-back as getEndLine but returns the offset rather than the
			// line.
			int result = Utils.positionOffset(position) + Utils.positionLength(position) - 1;

			if (result >= 0) {
				endLine.realOffset = result;
				int lineFromOffset = Utils.convertPositionToLine(fileDef.getDocument(), endLine.realOffset);
				endLine.line = (lineFromOffset < 0) ? endLine.line : lineFromOffset;
			}
		}

		return (endLine == null) ? -1 : endLine.realOffset;
	}

	@Override
	public RfProject getRfProject() {
		if (namedElement == null)
			return null;

		return namedElement.getRfProject();
	}

	/**
	 * Adds a children layer
	 * 
	 * @param child
	 */
	public void addChild(final RfDefElement child) {
		// The list is created on first use, so getChildren returns null for a layer that never had
		// a child.
		if (childrenDefs == null) {
			childrenDefs = new ArrayList<RfDefElement>();
		}
		childrenDefs.add(child);
		// Setting the parent here keeps the two links consistent. The child is not removed from
		// any earlier parent's list.
		child.setParentDef(this);
	}

	/**
	 * Removes a child
	 * 
	 * @param child
	 */
	public void removeChild(final RfDefElement child) {
		if (childrenDefs == null)
			return;

		// The removed child keeps its parentDef link.
		childrenDefs.remove(child);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<RfDefElement> getChildren() {
		// Returns the live list, or null when there are no children, so changes made through it
		// alter this layer.
		return childrenDefs;
	}

	@Override
	public String getName() {
		if (namedElement == null)
			return null;

		return namedElement.getName();
	}

	/**
	 * Detaches this layer from its named element and cleans the children recursively
	 */
	protected void cleanChildren() {
		if (namedElement != null) {
			// Unlinks this layer from its named element before descending, so the element no
			// longer refers to layers that are being discarded.
			namedElement.removeLayer(this);
		}

		if (childrenDefs == null)
			return;

		for (RfDefElement elem : childrenDefs) {
			// skip children that share this layer's children list
			if (elem.childrenDefs == childrenDefs) {
				// Recursing into a child that shares this list would iterate and clear the very
				// list this loop is walking.
				continue;
			}
			elem.cleanChildren();
		}

		// The list object is emptied but kept, unlike deepClean, which drops it.
		childrenDefs.clear();
	}

	@Override
	public String getContextType() {
		return "ro.evvono.pssdt.templates.contextType.unknown"; //$NON-NLS-1$
	}

	/**
	 * Predefined definitions are definitions that are in predefined files.
	 */
	public boolean isPredefined() {
		if (fileDef != null)
			return fileDef.isPredefined();

		return false;
	}

	/**
	 * Checks if this definition is inside the other definition & files.
	 * 
	 * @param otherDef
	 */
	public boolean isInsideOtherDef(RfDefElement otherDef) {
		if ((fileDef != null) && fileDef.equals(otherDef.getDefFile())) {
			// Uses the stored offsets without refreshing them from the position, with inclusive
			// bounds: a layer spanning 20–30 is inside one spanning 10–40. Files are compared with
			// equals, and otherDef must be non-null when this layer has a file.
			if ((startLine.realOffset >= otherDef.startLine.realOffset)
					&& (endLine.realOffset <= otherDef.endLine.realOffset))
				return true;
		} else {
			return false;
		}

		return false;
	}

	public RfDefElement getKey() {
		return this;
	}

	/**
	 * Deep-clean this element's children and the named elements (declarations) for the <b>children</b> defs.
	 */
	public void deepClean() {
		// Child layers are not visited recursively. Only their named elements are deep-cleaned,
		// and an element is skipped when it is this layer's own named element.
		this.comment = null;

		if ((childrenDefs != null) && !childrenDefs.isEmpty()) {
			for (RfDefElement layer : childrenDefs) {
				// skip children that share this layer's children list
				if (layer.getChildren() == childrenDefs) {
					continue;
				}

				// skip the named element of this layer itself
				RfNamedElement namedElement = layer.getNamedElement();
				if ((namedElement != null) && (namedElement != this.namedElement)) {
					namedElement.deepClean();
				}
			}

			childrenDefs.clear();
		}

		// Dropping the list means a later addChild starts a fresh one. Clearing the named element
		// and position makes later lookups return null and offsets stop tracking.
		childrenDefs = null;
		this.namedElement = null;
		this.position = null;
	}

	public IRfNamedElement getSignalWithPrefix(String prefix, int matchType) {
		if (namedElement == null)
			return null;

		return namedElement.getSignalWithPrefix(prefix, matchType);
	}

	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int matchType) {
		if (namedElement == null)
			return null;

		return namedElement.getSignalsWithPrefix(prefix, matchType);
	}

	public IRfInstanceElement getInstanceWithPrefix(String prefix, int matchType) {
		if (namedElement == null)
			return null;

		return namedElement.getInstanceWithPrefix(prefix, matchType);
	}

	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int matchType) {
		if (namedElement == null)
			return null;

		return namedElement.getDesignsWithPrefix(prefix, matchType);
	}

	public IRfDesignElement getDesignWithPrefix(String prefix, int matchType) {
		if (namedElement == null)
			return null;

		return namedElement.getDesignWithPrefix(prefix, matchType);
	}

	public IRfConfiguration getConfigurationWithPrefix(String prefix, int matchType) {
		if (namedElement == null)
			return null;

		return namedElement.getConfigurationWithPrefix(prefix, matchType);
	}

	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int matchType) {
		//TODO: implement this
		return null;
	}

	public IRfPackageElement getPackageWithPrefix(String prefix, int matchType) {
		//TODO: implement this
		return null;
	}

	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int matchType) {
		if (namedElement == null)
			return null;

		return namedElement.getTypesWithPrefix(prefix, matchType);
	}

	public IRfNamedElement getTypeWithPrefix(String prefix, int matchType) {
		if (namedElement == null)
			return null;

		return namedElement.getTypeWithPrefix(prefix, matchType);
	}

	public boolean visit(RfDefElementVisitorAdapter visitor) throws Exception {
		// Traverses depth-first, entering before the children and leaving after them. Any false
		// stops the whole traversal: if a child's visit returns false, its later siblings and this
		// layer's visitLeaving are skipped, and false propagates to the root.
		if (!visitor.visitEntering(this))
			return false;

		if (childrenDefs != null) {
			for (RfDefElement def : childrenDefs) {
				if (!def.visit(visitor))
					return false;
			}
		}

		if (!visitor.visitLeaving(this))
			return false;

		return true;
	}

	public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, int matchType, int local,
			boolean isFirst, IRfNamedElement.AccessModifier accessModifier, IRfElementFilter elementFilter) {

		DVTLogger.INSTANCE.logError("Unused API");

	}

	public void getElementsWithPrefix(Collection<IRfNamedElement> result, Determinant determinant, String prefix,
			int matchType, int local, boolean isFirst, IRfNamedElement.AccessModifier accessModifier,
			IRfElementFilter elementFilter) {

		if (namedElement == null)
			return;

		// This layer is handed to the named element as the lookup context.
		namedElement.getElementsWithPrefix(result, this, determinant, prefix, matchType, local, isFirst, accessModifier,
				elementFilter);

	}

	public IRfLibraryElement getEnclosingLibrary() {
		if (namedElement == null)
			return null;

		return namedElement.getEnclosingLibrary();
	}

	public boolean isPredefinedDef() {
		return false;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(RfDefElement candidate) {
		// Layers in the same file instance are ordered by refreshed start offset: offsets 120 and
		// 40 give 80, so this layer sorts after. Otherwise the order follows file index, with a
		// missing file counted as 0.
		RfFileDef module1 = this.getDefFile();
		RfFileDef module2 = candidate.getDefFile();
		if ((module1 != null) && (module1 == module2)) {
			return getStartOffset() - candidate.getStartOffset();
		}

		int index1 = (module1 == null) ? 0 : module1.getIndex();
		int index2 = (module2 == null) ? 0 : module2.getIndex();
		// Two non-negative indices compare by difference: 3 against 5 gives -2. If the candidate's
		// index is negative this layer sorts first; if only this layer's index is negative it
		// sorts after.
		if ((index1 >= 0) && (index2 >= 0))
			return index1 - index2;
		else if (index2 < 0)
			return -1;
		else
			return 1;
	}

	public boolean contains(RfDefElement declaration) {
		if (declaration == null)
			return false;

		// Files are compared by identity here, unlike the equals check in isInsideOtherDef, and
		// offsets are refreshed through the getters. Bounds are inclusive, so a layer contains
		// itself.
		if (declaration.getDefFile() != getDefFile())
			return false;

		if (getStartOffset() > declaration.getStartOffset())
			return false;

		if (getEndOffset() < declaration.getEndOffset())
			return false;

		return true;
	}

	public RfNamedElement getMember(Determinant determinant, String name, boolean isAmbiguousCheck, boolean isFirst,
			Set<Class<? extends IRfNamedElement>> classes, IRfElementFilter filter) {

		if (namedElement == null)
			return null;

		// Passes this layer as the lookup context, the same way getElementsWithPrefix does.
		return namedElement.getMember(this, determinant, name, isAmbiguousCheck, isFirst, classes, filter);
	}

	public void addImportedElement(RfImportElement importedElement) {
		throw new UnsupportedOperationException();
	}

	public void setMatchScope(RfNamedElement assocType) {
		// Acts only for an RfBlock named element paired with an RfEnumType argument; every other
		// combination is ignored.
		if ((namedElement instanceof RfBlock) && (assocType instanceof RfEnumType)) {
			((RfBlock) namedElement).setMatchScope(assocType);
		}
	}

	public Determinant computeDeterminantForContentAssist() {
		// A package name takes priority over a component name. Each is resolved through getMember,
		// restricted to RfPackage or RfStruct respectively, taking the first match with no filter.
		// An unresolved name falls back to ANY_DETERMINANT.
		if ((packageName == null) && (componentName == null)) {
			return RfPackage.ANY_DETERMINANT;
		}
		if (packageName != null) {
			RfPackage enclosingPackage = (RfPackage) getMember(RfPackage.ANY_DETERMINANT, packageName, false, true,
					Collections.singleton(RfPackage.class), null);
			if (enclosingPackage == null)
				return RfPackage.ANY_DETERMINANT;

			// The resolved element builds its determinant relative to the nearest enclosing
			// RfScopeDefElement layer, which may be null.
			return enclosingPackage.getDeterminant(getLexicalScope(RfScopeDefElement.class));
		} else if (componentName != null) {
			RfStruct enclosingComponent = (RfStruct) getMember(RfPackage.ANY_DETERMINANT, componentName, false, true,
					Collections.singleton(RfStruct.class), null);
			if (enclosingComponent == null)
				return RfPackage.ANY_DETERMINANT;
			return enclosingComponent.getDeterminant(getLexicalScope(RfScopeDefElement.class));
		}
		return RfPackage.ANY_DETERMINANT;
	}

	public RfScopeDefElement getLexicalScope(Class<RfScopeDefElement> clazz) {
		// The check starts with this layer itself, unlike getEnclosingStructDef, which starts at
		// the parent.
		if (clazz.isInstance(this))
			return (RfScopeDefElement) this;

		if (parentDef == null)
			return null;

		return parentDef.getLexicalScope(clazz);
	}

	/**
	 * @param nodeAST
	 */
	public void setNodeAST(AST nodeAST) {
		// hold the root of the derivation, as it was produced by the parser
		this.nodeAST = nodeAST;
	}

	public AST getNodeAST() {
		return nodeAST;
	}

	public boolean isNonScopeLayer() {
		return false;
	}

	/**
	 * Structure used for handling forward definitions.
	 * 
	 */
	public static class RfForwardDefElement extends RfDefElement {

		/**
		 * Constructs a forward definition element.
		 */
		public RfForwardDefElement(RfFileDef fileDef, String packageName, String componentName, LineInfo startInfo,
				LineInfo endInfo, boolean isIsLayer, CommentBlock comment) {
			// Adds no state or behaviour. Because equals compares getClass, a forward definition
			// never equals a plain RfDefElement with the same fields.
			super(fileDef, packageName, componentName, startInfo, endInfo, isIsLayer, comment);
		}
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash covers the named element and, recursively, the whole parent chain up to the
		// root. It therefore changes after setParentDef or addNamedElement.
		result = prime * result + ((componentName == null) ? 0 : componentName.hashCode());
		result = prime * result + ((parentDef == null) ? 0 : parentDef.hashCode());
		result = prime * result + ((endLine == null) ? 0 : endLine.hashCode());
		result = prime * result + ((fileDef == null) ? 0 : fileDef.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (isIsLayer ? 1231 : 1237);
		result = prime * result + ((namedElement == null) ? 0 : namedElement.hashCode());
		result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
		result = prime * result + ((startLine == null) ? 0 : startLine.hashCode());
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so instances of subclasses never equal instances of the
		// base class.
		if (getClass() != obj.getClass())
			return false;
		RfDefElement other = (RfDefElement) obj;
		if (componentName == null) {
			if (other.componentName != null)
				return false;
		} else if (!componentName.equals(other.componentName))
			return false;
		if (parentDef == null) {
			if (other.parentDef != null)
				return false;
		} else if (!parentDef.equals(other.parentDef))
			return false;
		if (endLine == null) {
			if (other.endLine != null)
				return false;
		} else if (!endLine.equals(other.endLine))
			return false;
		if (fileDef == null) {
			if (other.fileDef != null)
				return false;
		} else if (!fileDef.equals(other.fileDef))
			return false;
		if (isIsLayer != other.isIsLayer)
			return false;
		if (namedElement == null) {
			if (other.namedElement != null)
				return false;
		} else if (!namedElement.equals(other.namedElement))
			return false;
		if (packageName == null) {
			if (other.packageName != null)
				return false;
		} else if (!packageName.equals(other.packageName))
			return false;
		if (startLine == null) {
			if (other.startLine != null)
				return false;
		} else if (!startLine.equals(other.startLine))
			return false;
		return true;
	}

	public Determinant extendDeterminant(Determinant determinant) {
		// At this level the call only forwards up the parent chain; the root returns the given
		// determinant unchanged.
		return (parentDef == null) ? determinant : parentDef.extendDeterminant(determinant);
	}

	public List<RfImportElement> getImportedElements() {
		// Forwards up the parent chain; a layer without a parent yields null.
		return parentDef == null ? null : parentDef.getImportedElements();
	}

}
