/*
 * Represents one textual definition of a named element in a parsed file: its start and end
 * LineInfo, comment, AST node, child definitions and the RfNamedElement it declares. Most scope
 * and prefix queries are forwarded to that named element and return null while none is set. Once
 * addPosition registers a tracked document Position, the offset and line getters read it again and
 * write the result back into the cached LineInfo objects, so offsets follow later edits. Without a
 * live position they return the values given at construction. detachChildren and dispose tear the
 * definition tree down, and compareLocation orders definitions by file index, then start offset.
 */
package ro.evvono.msdldt.model.reflection;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Collection;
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
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.utils.Utils;

public class RfDefElement implements Comparable, IRfBreadcrumbElement,
		IRfDefElement, IFileDocumentListener, IRfScope {

	private String normalizedName;
	/**
	 * The constructor stores these LineInfo objects by reference, and the offset and line getters
	 * overwrite their realOffset and line fields in place, so any other holder of the same objects
	 * sees the refreshed values.
	 */
	private LineInfo startInfo;
	private LineInfo endInfo;
	private RfFileDef defFile;

	private CommentBlock comment;

	private RfNamedElement namedElement;
	/**
	 * Created on the first addChild; null before that and after dispose.
	 */
	private List<RfDefElement> children;

	/**
	 * Set by addPosition, possibly shared with other definitions of the same range through the
	 * map, and cleared by clearPosition and dispose. While it is null, deleted or empty, the
	 * offset getters return the cached LineInfo values.
	 */
	private Position position;
	private boolean primary;
	private RfDefElement parentDef;
	private AST astNode;
	private Determinant determinant;

	public RfDefElement(RfFileDef defFile, Determinant determinant,
			RfDefElement parentDef, String name, LineInfo startInfo,
			LineInfo endInfo, boolean primary, CommentBlock comment) {
		this.defFile = defFile;
		this.startInfo = startInfo;
		this.endInfo = endInfo;
		this.comment = comment;
		this.primary = primary;
		this.determinant = determinant;

		this.parentDef = parentDef;
		this.normalizedName = DVTStringUtil.i(name);
	}

	/**
	 * @param namedElement
	 *            the namedElement to set
	 */
	public void setNamedElement(RfNamedElement namedElement) {
		this.namedElement = namedElement;
	}

	/**
	 * @return the normalizedName
	 */
	public String getNormalizedName() {
		return normalizedName;
	}

	public RfDefElement getParentDef() {
		return parentDef;
	}

	public boolean isPrimary() {
		return primary;
	}

	@Override
	public RfNamedElement getOwnNamedElement() {
		return namedElement;
	}

	public RfNamedElement getFirstNamedElement() {

		return getOwnNamedElement();
	}

	public RfNamedElement getEnclosingNamedElement() {
		return getOwnNamedElement();
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> type) {
		// This method and the other forwarding queries below return null, or do nothing, while no
		// named element is set, for example after dispose.
		if (namedElement == null) {
			return null;
		}
		return namedElement.getEnclosingScope(type);
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> types) {
		if (namedElement == null) {
			return null;
		}
		return namedElement.getEnclosingScope(types);
	}

	public RfFileDef getDefFile2() {
		return defFile;
	}

	@Override
	public ParserPath getParserPath() {
		// Each file-derived property returns null when the definition has no file.
		if (defFile == null) {
			return null;
		}
		return defFile.getParserPath();
	}

	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		if (defFile == null) {
			return null;
		}
		return defFile.getLanguageSyntax();
	}

	@Override
	public LanguageKind getLanguageKind() {
		if (defFile == null) {
			return null;
		}

		return defFile.getLanguageKind();
	}

	@Override
	public IResource getFileAdapter() {
		if (defFile == null) {
			return null;
		}
		return defFile.getFileAdapter();
	}

	@Override
	public void setDefComment(CommentBlock comment) {
		this.comment = comment;
	}

	/**
	 * @return Returns the comment associated with this element
	 */
	public String getCommentText() {
		// A null comment yields an empty string, never null.
		return comment == null ? "" : comment.toString();
	}

	public String getRawComment() {
		return comment == null ? "" : comment.toRawString();
	}

	@Override
	public CommentBlock getCommentBlock() {
		return comment;
	}

	@Override
	public boolean addPosition(IDocument document, Map<Position, Position> existingPositions,
			List<Position> newPositions) {
		try {
			if (document == null)
				return false;

			// Rejects a start offset of zero or below and an end before the start, so such
			// definitions get no position.
			if (startInfo.realOffset <= 0 || endInfo.realOffset < startInfo.realOffset) {
				return false;
			}

			if (Utils.getDocumentLength(document) < endInfo.realOffset) {
				return false;
			}

			// The length covers both ends: start 10 and end 19 give offset 10 and length 10.
			Position newPosition = new DVTPosition(startInfo.realOffset, endInfo.realOffset
					- startInfo.realOffset + 1);
			// Equal ranges share one Position object through the map, so each range is added to
			// newPositions only once.
			Position savedPosition = existingPositions.get(newPosition);

			if (savedPosition == null) {
				// never seen before, create new position
				position = newPosition;

				// clamp the position to the end of the document
				if (position.offset + position.length > document.getLength()
						&& position.offset < document.getLength()) {

					// Example: with a document length of 100, start 90 and end 100 pass the check
					// above, giving length 11, which is cut to 10.
					position.length = document.getLength() - position.offset;
				}
				newPositions.add(position);
				existingPositions.put(position, position);
			} else {
				// position has been already created, use the existing one
				position = savedPosition;
			}

			return true;
		} catch (Exception e) {
			// Any exception during registration is logged and reported as false.
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	@Override
	public void clearPosition() {
		position = null;
	}

	@Override
	public boolean containsOffset(int offset) {
		// An offset of -1 always counts as contained, and an end offset of -1 removes the upper
		// bound. With start 10 and end 20, offsets 5 and 25 are outside, while 10 and 20 are
		// inside.
		if (offset != -1 &&
				(startInfo.realOffset > offset || endInfo.realOffset != -1 && offset > endInfo.realOffset)) {
			return false;
		}

		return true;
	}

	@Override
	public int getStartLine() {
		if (position == null || Utils.isPositionDeleted(position)
				|| Utils.getPositionLength(position) <= 0) {
			// no position or deleted or empty position
		} else if (defFile == null) {
			// no file to compute the line from
		} else {
			// valid position
			int offset = Utils.getPositionOffset(position);
			// Refreshes both the offset and the line in startInfo as a side effect, even though
			// only the line is returned.
			if (offset >= 0) {
				startInfo.realOffset = offset;
				startInfo.line = Utils.getLineOfOffset2(defFile.getDocument(),
						startInfo.realOffset);
			}
		}
		return startInfo.line;
	}

	@Override
	public int getEndLine() {
		if (position == null || Utils.isPositionDeleted(position)
				|| Utils.getPositionLength(position) <= 0) {
			// no position or deleted or empty position
		} else if (defFile == null) {
			// no file to compute the line from
		} else {
			// valid position
			int offset = Utils.getPositionOffset(position) + Utils.getPositionLength(position) - 1;
			// The end is the last character covered: offset 10 with length 5 gives 14.
			if (offset >= 0) {
				endInfo.realOffset = offset;
				endInfo.line = Utils.getLineOfOffset2(defFile.getDocument(),
						endInfo.realOffset);
			}
		}
		return endInfo.line;
	}

	@Override
	public int getStartOffset() {
		if (position == null || Utils.isPositionDeleted(position)
				|| Utils.getPositionLength(position) <= 0) {
			// no position or deleted or empty position
		} else if (defFile == null) {
			// no file to compute the line from
		} else {
			// valid position
			int offset = Utils.getPositionOffset(position);
			// Same refresh as getStartLine, so calling either method updates both fields of
			// startInfo.
			if (offset >= 0) {
				startInfo.realOffset = offset;
				startInfo.line = Utils.getLineOfOffset2(defFile.getDocument(),
						startInfo.realOffset);
			}
		}
		return startInfo.realOffset;
	}

	/**
	 * @return {@link LineInfo} object cached for this element. It is not refreshed
	 *         from the {@link #position}; use {@link #getStartOffset()} for that.
	 */
	public LineInfo getStartInfo() {
		return startInfo;
	}

	public LineInfo getEndInfo() {
		return endInfo;
	}

	@Override
	public int getEndOffset() {
		if (position == null || Utils.isPositionDeleted(position)
				|| Utils.getPositionLength(position) <= 0) {
			// no position or deleted or empty position
		} else if (defFile == null) {
			// no file to compute the line from
		} else {
			// valid position
			int offset = Utils.getPositionOffset(position) + Utils.getPositionLength(position) - 1;
			// Same refresh as getEndLine, so calling either method updates both fields of endInfo.
			if (offset >= 0) {
				endInfo.realOffset = offset;
				endInfo.line = Utils.getLineOfOffset2(defFile.getDocument(),
						endInfo.realOffset);
			}
		}
		return endInfo.realOffset;
	}

	public RfProject getProject() {
		if (namedElement == null) {
			return null;
		}
		return namedElement.getRfProject();
	}

	public void addChild(RfDefElement defElem) {

		if (children == null) {
			children = new ArrayList<RfDefElement>();
		}

		children.add(defElem);
	}

	public void removeChild(RfDefElement child) {
		if (children == null) {
			return;
		}

		children.remove(child);
	}

	@Override
	public Collection<RfDefElement> getChildren() {
		return children;
	}

	@Override
	public String getName() {
		if (namedElement == null) {
			return null;
		}

		return namedElement.getName();
	}

	protected void detachChildren() {

		// Clears the named element's link to this definition before recursing, so every definition
		// in the subtree is detached from its element. The list is then emptied, but the list
		// object is kept.
		if (namedElement != null) {
			namedElement.clearDefinition(this);
		}

		if (children == null)
			return;

		for (RfDefElement child : children) {
			// A child whose children field is this very list is skipped, since recursing into it
			// would iterate and clear the list being walked.
			if (child.children == children) {
				continue;
			}
			child.detachChildren();
		}

		children.clear();

	}

	@Override
	public String getContextType() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}

	public boolean isFromLibrary() {
		if (defFile != null) {
			return defFile.isFromLibrary();
		}

		return false;
	}

	public boolean isWithin(RfDefElement other) {
		// Unlike encloses, this compares files with equals and uses the cached LineInfo offsets
		// without refreshing them from the position.
		if (defFile == null || !defFile.equals(other.getDefFile2())) {
			return false;
		}

		return startInfo.realOffset >= other.startInfo.realOffset
				&& endInfo.realOffset <= other.endInfo.realOffset;
	}

	public RfDefElement asDefElement() {
		return this;
	}

	public void dispose() {
		comment = null;

		// Unlike detachChildren, this does not recurse into child definitions. It deep-cleans each
		// child's named element, except one shared with this definition, then drops the list,
		// comment, element and position.
		if (children == null || children.isEmpty()) {
			children = null;
		} else {
			for (RfDefElement child : children) {
				if (child.getChildren() == children) {
					continue;
				}
				RfNamedElement namedEl = child.getOwnNamedElement();
				if ((namedEl != null) && (namedEl != this.namedElement)) {
					namedEl.deepClean();
				}
			}

			children.clear();
			children = null;
		}

		namedElement = null;
		position = null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int maxBreadCrumbSize) {
		if (namedElement == null) {
			return null;
		}
		return namedElement.getSignalWithPrefix(prefix, maxBreadCrumbSize);
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int maxBreadCrumbSize) {
		if (namedElement == null) {
			return null;
		}
		return namedElement.getSignalsWithPrefix(prefix, maxBreadCrumbSize);
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int maxBreadCrumbSize) {
		if (namedElement == null) {
			return null;
		}

		return namedElement.getInstanceWithPrefix(prefix, maxBreadCrumbSize);
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int maxBreadCrumbSize) {
		if (namedElement == null) {
			return null;
		}

		return namedElement.getDesignsWithPrefix(prefix, maxBreadCrumbSize);
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int maxBreadCrumbSize) {
		if (namedElement == null) {
			return null;
		}
		return namedElement.getDesignWithPrefix(prefix, maxBreadCrumbSize);
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int maxBreadCrumbSize) {
		if (namedElement == null) {
			return null;
		}

		return namedElement.getConfigurationWithPrefix(prefix, maxBreadCrumbSize);
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int maxBreadCrumbSize) {
		if (namedElement == null) {
			return null;
		}
		return namedElement.getTypesWithPrefix(prefix, maxBreadCrumbSize);
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int maxBreadCrumbSize) {
		if (namedElement == null) {
			return null;
		}
		return namedElement.getTypeWithPrefix(prefix, maxBreadCrumbSize);
	}

	public boolean accept(RfDefElementVisitorAdapter visitor) throws Exception {
		// Pre-order walk. The first false result stops the whole traversal, and visitLeave runs
		// only if this node and all its children were accepted.
		if (!visitor.visitEnter(this))
			return false;

		if (children != null) {
			for (RfDefElement child : children) {
				if (!child.accept(visitor)) {
					return false;
				}
			}
		}

		return visitor.visitLeave(this);

	}

	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefixes, int minBreadCrumbSize,
			int maxSize, boolean matchCase, IRfNamedElement.AccessModifier minVisibility, IRfElementFilter filter) {
		DVTLogger.INSTANCE.logError("Unused API");
	}

	public void collectElements(Collection<IRfNamedElement> result, Determinant determinant,
			String prefix, int minBreadCrumbSize, int maxSize, boolean matchCase,
			IRfNamedElement.AccessModifier minVisibility, IRfElementFilter filter) {
		if (namedElement == null) {
			return;
		}

		namedElement.collectElements(result, determinant, prefix, minBreadCrumbSize, maxSize, matchCase,
				minVisibility, filter);

	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		if (namedElement == null) {
			return null;
		}

		return namedElement.getEnclosingLibrary();
	}

	@Override
	public boolean isPredefinedDef() {
		return false;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix,
			int previousPossibleBreadCrumbs) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int maxPossibleBreadcrumbs) {
		return null;
	}

	public int compareLocation(RfDefElement other) {
		RfFileDef myFile = this.getDefFile2();
		RfFileDef otherFile = other.getDefFile2();
		// In the same file, order is by start offset, refreshed from the position. Otherwise order
		// is by file index, with a missing file counted as index 0.
		if (myFile != null && myFile == otherFile) {
			return this.getStartOffset() - other.getStartOffset();
		} else {
			int myFileIndex = myFile == null ? 0 : myFile.getIndex();
			int otherFileIndex = otherFile == null ? 0 : otherFile.getIndex();
			// A negative index sorts after non-negative ones: indexes 2 and -1 give -1, and
			// indexes -1 and 3 give 1.
			if (myFileIndex < 0 || otherFileIndex < 0) {
				if (otherFileIndex < 0) {
					return -1;
				} else {
					return 1;
				}
			}
			return myFileIndex - otherFileIndex;
		}
	}

	/**
	 * Returns true only if element e is placed inside the same
	 * file as this and its offsets are included in the offsets of this.
	 * 
	 * @param e The searched element
	 * @return true if element e is enclosed by this
	 */
	public boolean encloses(RfDefElement e) {
		if (e == null)
			return false;

		// Files are compared by identity here, and getStartOffset and getEndOffset refresh both
		// elements' cached offsets from their positions.
		if (e.getDefFile2() != this.getDefFile2())
			return false;

		if (this.getStartOffset() > e.getStartOffset())
			return false;

		if (this.getEndOffset() < e.getEndOffset())
			return false;
		return true;
	}

	/**
	 * Looks up a named element through the named element of this definition.
	 * 
	 * @param determinant
	 * @param name The name of the searched element
	 * @param matchCase
	 * @param startsWithMatch
	 * @param allowedTypes
	 * @param filter
	 * @return an element, if found
	 */
	public RfNamedElement lookupNamedElement(Determinant determinant, String name, boolean matchCase,
			boolean startsWithMatch, Set<Class<? extends IRfNamedElement>> allowedTypes, IRfElementFilter filter) {
		if (namedElement == null) {
			return null;
		}

		return namedElement.lookupNamedElement(determinant, name, matchCase, startsWithMatch, allowedTypes,
				filter);
	}

	public void linkEnumType(RfNamedElement owner) {
		// Links only when this definition declares an RfBlock and the owner is an RfEnumType;
		// otherwise nothing changes.
		if ((namedElement instanceof RfBlock) && (owner instanceof RfEnumType)) {
			((RfBlock) namedElement).setOwner(owner);
		}
	}

	public void setAstNode(AST astNode) {
		this.astNode = astNode;
	}

	public AST getAstNode() {
		return astNode;
	}

	public boolean isSynthetic() {
		return false;
	}

	public Determinant getDeterminant() {
		return determinant;
	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException for any argument that is not an RfDefElement; the order
		// follows compareLocation.
		return compareLocation((RfDefElement) o);
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		// Returns the element declared here, not one around it, because getEnclosingNamedElement
		// returns the own element.
		return getEnclosingNamedElement();
	}

	@Override
	public IRfFileDef getDefFile() {
		return getDefFile2();
	}

	@Override
	public IRfNamedElement getLastNamedElement() {
		// The first and last named element are both the own element.
		return getFirstNamedElement();
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return getOwnNamedElement();
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		return getProject();
	}

}
