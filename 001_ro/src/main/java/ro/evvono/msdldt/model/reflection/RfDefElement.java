/*
 * Represents one declaration of a named element over a span of a file. It links the declaring
 * file, the parent declaration, any child declarations, the owning named element, an optional
 * comment and an optional syntax tree. Span queries first use the editor Position attached by
 * connectPositionToDocument and copy its current offsets back into the stored start and end
 * LineInfo; they fall back to the stored values when no usable position exists. Name and scope
 * queries are forwarded to the owning named element, which is set through setNamedElement, and
 * return null or do nothing until it is set. compareTo orders declarations by file index and then
 * by start offset.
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

/**
 * Keeps a declaration of an element in a file.
 * It can also contain children declarations.
 */
public class RfDefElement implements Comparable, IRfBreadcrumbElement, IRfDefElement, IFileDocumentListener, IRfScope {

	/**
	 * Owner of this declaration. It is set after construction and nulled by clearReferences, which
	 * is why every delegating method checks it for null first.
	 */
	private RfNamedElement namedElement;

	// file
	private RfFileDef file;
	// comment associated with def element
	private CommentBlock comment;
	// children elements
	private List<RfDefElement> children;
	// parent element
	private RfDefElement parent;
	// start line of the def element
	private LineInfo startInfo;
	// end line of the def element
	private LineInfo endInfo;
	// annotated position
	private Position position;
	private boolean exported;
	/**
	 * Interned name passed to the constructor and returned by getNormalizedName; getName reads the
	 * owner's name instead, so the two can differ.
	 */
	private String name;
	private AST ast;
	private Determinant determinant;

	/**
	 * Children start as null and the owner is unset. The name is interned, so equal names share
	 * one String instance. The parent reference is stored but this declaration is not added to the
	 * parent's children here.
	 */
	public RfDefElement(RfFileDef file, Determinant determinant, RfDefElement parent, String name, LineInfo startInfo,
			LineInfo endInfo, boolean isExported, CommentBlock comment) {
		this.file = file;
		this.startInfo = startInfo;
		this.endInfo = endInfo;
		this.comment = comment;
		this.exported = isExported;
		this.determinant = determinant;
		this.parent = parent;
		this.name = DVTStringUtil.intern(name);
	}

	public void setNamedElement(RfNamedElement namedElement) {
		this.namedElement = namedElement;
	}

	public String getNormalizedName() {
		return name;
	}

	public RfDefElement getParent() {
		return parent;
	}

	public boolean isExported() {
		return exported;
	}

	@Override
	public RfNamedElement getScopeOwner() {
		return namedElement;
	}

	public RfNamedElement getLastNamedOwner() {
		return getScopeOwner();
	}

	public RfNamedElement getEnclosingNamedOwner() {
		return getScopeOwner();
	}

	/**
	 * Both enclosing-scope searches are handed to the owner and yield null while no owner is set.
	 */
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> scopeClass) {
		if (namedElement == null)
			return null;
		return namedElement.getEnclosingScope(scopeClass);
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> includes) {
		if (namedElement == null)
			return null;
		return namedElement.getEnclosingScope(includes);
	}

	public RfFileDef getFileDefinition() {
		return file;
	}

	@Override
	public ParserPath getParserPath() {
		// This and the next three file-derived getters return null when the declaration has no
		// file.
		if (file == null)
			return null;
		return file.getParserPath();
	}

	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		if (file == null)
			return null;
		return file.getLanguageSyntax();
	}

	@Override
	public LanguageKind getLanguageKind() {
		if (file == null)
			return null;
		return file.getLanguageKind();
	}

	@Override
	public IResource getFileAdapter() {
		if (file == null)
			return null;
		return file.getFileAdapter();
	}

	@Override
	public void setDefComment(CommentBlock comment) {
		this.comment = comment;
	}

	/**
	 * Returns an empty string rather than null when no comment is attached; this uses
	 * CommentBlock.toString, while getRawCommentText uses toRawString.
	 */
	public String getCommentText() {
		return comment == null ? "" : comment.toString();
	}

	public String getRawCommentText() {
		return comment == null ? "" : comment.toRawString();
	}

	@Override
	public CommentBlock getCommentBlock() {
		return comment;
	}

	/**
	 * Attaches an editor Position covering the stored span so that later edits can move it.
	 * Positions are shared through interningMap, so equal spans reuse one object, and only a newly
	 * created one is added to searchTree. Returns true once a position is attached; any exception
	 * is logged and gives false.
	 */
	@Override
	public boolean connectPositionToDocument(IDocument document, Map<Position, Position> interningMap, List<Position> searchTree) {
		try {
			if (document == null)
				return false;
			// A range is usable only with a non-negative start, an end not before the start, and
			// an end within the document; otherwise no position is tracked and false is returned.
			if (startInfo.realOffset < 0 || endInfo.realOffset < startInfo.realOffset
					|| Utils.getDocumentLength(document) < endInfo.realOffset)
				return false;

			// The length counts both ends: a start of 10 and an end of 14 give offset 10 and
			// length 5.
			Position oldPos = new DVTPosition(startInfo.realOffset, endInfo.realOffset - startInfo.realOffset + 1);

			// The lookup matches on position equality, so an existing position with the same
			// offset and length is reused.
			Position newPos = interningMap.get(oldPos);

			if (newPos == null) {
				newPos = oldPos;
				position = newPos;

				// Clamps a span that runs past the document end: offset 95 with length 10 in a
				// 100-character document becomes length 5. No clamping happens when the offset
				// itself is at or beyond the end.
				if (position.offset + position.length > document.getLength() && position.offset < document.getLength())
					position.length = document.getLength() - position.offset;

				searchTree.add(newPos);
				interningMap.put(newPos, newPos);

			} else {
				// The shared instance is already in searchTree, so it is only referenced here and
				// not added again.
				position = newPos;
			}
			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	@Override
	public void removePosition() {
		// After this call the offset and line getters return the last stored LineInfo values.
		position = null;
	}

	/**
	 * An offset of -1 matches every declaration. A stored end of -1 is treated as open-ended, so
	 * any offset from the start onward matches. Only the stored offsets are used, not the tracked
	 * position.
	 */
	@Override
	public boolean containsOffset(int offset) {
		if (offset == -1)
			return true;
		if ((startInfo.realOffset <= offset) && (endInfo.realOffset == -1 || offset <= endInfo.realOffset))
			return true;
		return false;
	}

	@Override
	public int getStartLine() {
		// When a position is attached, not deleted and non-empty, and a file exists, its offset is
		// copied into startInfo and the line is recomputed from the file's document. The stored
		// LineInfo therefore follows edits; otherwise the last stored line is returned.
		if (position != null) {
			if (!Utils.isPositionDeleted(position)) {
				if (Utils.getPositionLength(position) > 0) {
					if (file != null) {
						int offset = Utils.getPositionOffset(position);
						if (offset >= 0) {
							startInfo.realOffset = offset;
							startInfo.line = Utils.getLineOfOffset2(file.getDocument(), startInfo.realOffset);
						}
					}
				}
			}
		}
		return startInfo.line;
	}

	@Override
	public int getEndLine() {
		if (position != null) {
			if (!Utils.isPositionDeleted(position)) {
				if (Utils.getPositionLength(position) > 0) {
					if (file != null) {
						// The end is inclusive: offset 10 with length 5 gives 14.
						int val = Utils.getPositionOffset(position) + Utils.getPositionLength(position) - 1;
						if (val >= 0) {
							endInfo.realOffset = val;
							endInfo.line = Utils.getLineOfOffset2(file.getDocument(), endInfo.realOffset);
						}
					}
				}
			}
		}
		return endInfo.line;
	}

	@Override
	public int getStartOffset() {
		// Applies the same refresh as getStartLine and returns the offset.
		if (position != null) {
			if (!Utils.isPositionDeleted(position)) {
				if (Utils.getPositionLength(position) > 0) {
					if (file != null) {
						int offset = Utils.getPositionOffset(position);
						if (offset >= 0) {
							startInfo.realOffset = offset;
							startInfo.line = Utils.getLineOfOffset2(file.getDocument(), startInfo.realOffset);
						}
					}
				}
			}
		}
		return startInfo.realOffset;
	}

	/**
	 * Returns the mutable LineInfo that the start getters overwrite, so its values are only as
	 * current as the last call to one of them.
	 */
	public LineInfo getStartInfo() {
		return startInfo;
	}

	public LineInfo getEndInfo() {
		return endInfo;
	}

	@Override
	public int getEndOffset() {
		// Applies the same refresh as getEndLine and returns the inclusive end offset.
		if (position != null) {
			if (!Utils.isPositionDeleted(position)) {
				if (Utils.getPositionLength(position) > 0) {
					if (file != null) {
						int val = Utils.getPositionOffset(position) + Utils.getPositionLength(position) - 1;
						if (val >= 0) {
							endInfo.realOffset = val;
							endInfo.line = Utils.getLineOfOffset2(file.getDocument(), endInfo.realOffset);
						}
					}
				}
			}
		}
		return endInfo.realOffset;
	}

	public RfProject findProject() {
		if (namedElement == null)
			return null;
		return namedElement.getProject4();
	}

	/**
	 * The list is created on the first call. The same child can be added twice, and no parent link
	 * is set on the child.
	 */
	public void addChild(RfDefElement child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}

	public void removeChild(RfDefElement child) {
		if (children == null) {
			return;
		}
		children.remove(child);
	}

	/**
	 * Returns null before the first addChild and after clearReferences, not an empty collection.
	 */
	@Override
	public Collection<RfDefElement> getChildren() {
		return children;
	}

	@Override
	public String getName() {
		if (namedElement == null)
			return null;
		return namedElement.getName();
	}

	/**
	 * Removes this declaration from its owner, then detaches each child recursively and empties
	 * the list. A child that holds this very list object is skipped, which keeps the recursion
	 * from looping on itself.
	 */
	protected void detach() {
		if (namedElement != null) {
			namedElement.removeDeclaration(this);
		}
		if (children == null) {
			return;
		}
		for (RfDefElement l : children) {
			if (l.children == children) { // children equals parent def
				continue;
			}
			l.detach();
		}
		children.clear();
	}

	@Override
	public String getScopeName() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}

	public boolean isFileBacked() {
		if (file != null)
			return file.isFileBacked();
		return false;
	}

	/**
	 * True when def is in an equal file and this declaration's stored span lies within def's span.
	 * For example, this at 20..30 and def at 10..40 gives true. Stored offsets are used, with no
	 * position refresh.
	 */
	public boolean containsDef(RfDefElement def) {
		if (file == null || !file.equals(def.getFileDefinition()))
			return false;
		if (startInfo.realOffset >= def.startInfo.realOffset && endInfo.realOffset <= def.endInfo.realOffset)
			return true;
		return false;
	}

	public RfDefElement asDefElement() {
		return this;
	}

	/**
	 * Drops the comment, the position, the owner link and the children. Before emptying the list,
	 * each child whose owner differs from this declaration's owner has that owner deep-cleaned, so
	 * an owner shared with this declaration is left untouched. The children are not detached or
	 * cleared themselves.
	 */
	public void clearReferences() {
		comment = null;
		if (children != null && !children.isEmpty()) {
			for (RfDefElement l : children) {
				if (l.getChildren() == children) { // children equals parent def
					continue;
				}
				RfNamedElement sc = l.getScopeOwner();
				if (sc != null && sc != namedElement) // check only associated scopes
					sc.deepClean();
			}
			children.clear();
		}
		children = null;
		namedElement = null;
		position = null;
	}

	/**
	 * This and the following prefix lookups forward to the owner and return null while no owner is
	 * set.
	 */
	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int flags) {
		if (namedElement == null)
			return null;
		return namedElement.getSignalWithPrefix(prefix, flags);
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int flags) {
		if (namedElement == null)
			return null;
		return namedElement.getSignalsWithPrefix(prefix, flags);
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int flags) {
		if (namedElement == null)
			return null;
		return namedElement.getInstanceWithPrefix(prefix, flags);
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int flags) {
		if (namedElement == null)
			return null;
		return namedElement.getDesignsWithPrefix(prefix, flags);
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int flags) {
		if (namedElement == null)
			return null;
		return namedElement.getDesignWithPrefix(prefix, flags);
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int flags) {
		if (namedElement == null)
			return null;
		return namedElement.getConfigurationWithPrefix(prefix, flags);
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int flags) {
		if (namedElement == null)
			return null;
		return namedElement.getTypesWithPrefix(prefix, flags);
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int flags) {
		if (namedElement == null)
			return null;
		return namedElement.getTypeWithPrefix(prefix, flags);
	}

	/**
	 * Walks depth-first: visitEntering, then the children in list order, then visitLeaving. Any
	 * false result stops the whole walk and propagates upward, so visitLeaving is skipped for this
	 * node and all of its ancestors.
	 */
	public boolean accept(RfDefElementVisitorAdapter visitor) throws Exception {
		if (!visitor.visitEntering(this))
			return false;
		if (children != null) {
			for (RfDefElement c : children) {
				if (!c.accept(visitor))
					return false;
			}
		}
		if (!visitor.visitLeaving(this))
			return false;
		return true;
	}

	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> components, String prefix, int flags,
			int startingIndex, boolean rootWith, IRfNamedElement.AccessModifier access, IRfElementFilter accept) {
		// not used
		DVTLogger.INSTANCE.logError("Unused API");
	}

	/**
	 * Adds nothing when no owner is set.
	 */
	public void collectElements(Collection<IRfNamedElement> result, Determinant atTimeDet, String name, int flags,
			int maxSize, boolean includeParents, IRfNamedElement.AccessModifier access, IRfElementFilter filter) {
		if (namedElement == null) {
			return;
		}
		namedElement.collectElements(result, atTimeDet, name, flags, maxSize, includeParents, access, filter);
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

	/**
	 * Package lookups return null here whatever the prefix.
	 */
	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int flags) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int flags) {
		return null;
	}

	/**
	 * Within one file instance, declarations are ordered by refreshed start offset. Otherwise they
	 * are ordered by file index, where a null file counts as index 0 and a negative index sorts
	 * after any non-negative one; if both indices are negative, -1 is returned. For example,
	 * indices 2 and 5 give -3, and indices 3 and -1 give -1.
	 */
	public int compareOffsets(RfDefElement def) {
		RfFileDef f1 = getFileDefinition();
		RfFileDef f2 = def.getFileDefinition();
		if (f1 != null) {
			if (f1 == f2) {
				return getStartOffset() - def.getStartOffset();
			}
		}
		int s1 = f1 == null ? 0 : f1.getIndex();
		int s2 = f2 == null ? 0 : f2.getIndex();
		if (s1 < 0 || s2 < 0) {
			if (s2 < 0) {
				return -1;
			}
			return 1;
		}
		return s1 - s2;
	}

	/**
	 * Requires the same file instance, and that this declaration's refreshed span covers elem's
	 * span with both ends inclusive.
	 */
	public boolean encloses(RfDefElement elem) {
		if (elem == null)
			return false;
		if (elem.getFileDefinition() != getFileDefinition())
			return false;
		if (getStartOffset() > elem.getStartOffset())
			return false;
		if (getEndOffset() < elem.getEndOffset())
			return false;
		return true;
	}

	public RfNamedElement findElement(Determinant atTimeDet, String elemName, boolean doPrefixLookup, boolean local,
			Set<Class<? extends IRfNamedElement>> targetClass, IRfElementFilter filter) {
		if (namedElement == null) {
			return null;
		}
		return namedElement.lookupElement(atTimeDet, elemName, doPrefixLookup, local, targetClass, filter);
	}

	/**
	 * Only when this declaration's owner is a block and the given element is an enum type does the
	 * block take that element as its owner; all other combinations are ignored.
	 */
	public void registerInBlock(RfNamedElement block) {
		if (namedElement instanceof RfBlock) {
			if (block instanceof RfEnumType) {
				((RfBlock) namedElement).setOwner(block);
			}
		}
	}

	public void setAst(AST ast) {
		this.ast = ast;
	}

	public AST getAst() {
		return ast;
	}

	public boolean isExternal() {
		return false;
	}

	public Determinant getDeterminant() {
		return determinant;
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return getEnclosingNamedOwner();
	}

	@Override
	public IRfFileDef getDefFile() {
		return getFileDefinition();
	}

	@Override
	public IRfNamedElement getLastNamedElement() {
		return getLastNamedOwner();
	}

	/**
	 * The argument is cast to RfDefElement, so any other type throws ClassCastException.
	 */
	@Override
	public int compareTo(Object obj) {
		return compareOffsets((RfDefElement) obj);
	}

	@Override
	public IRfNamedElement getNamedElement() {
		return getScopeOwner();
	}

	@Override
	public RfProject getRfProject() {
		return findProject();
	}

}
