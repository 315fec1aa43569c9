/*
 * Represents one layer of a named element's definition: the line, real-offset and virtual-offset
 * range it spans, the module it belongs to, its comment block, and the child layers nested inside
 * it. Each layer registers itself with its parent when it is constructed.
 * connectPositionToDocument can attach a live document Position, after which the line and offset
 * getters recompute their cached values from that position as the document is edited. Layers sort
 * by module and offset through compareTo. detachChildren, deepClean and collectActionVariablesRec
 * walk the child layers recursively to unlink them, release them, or gather action-block
 * variables.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedModule;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.utils.Utils;
import ro.evvono.etools.eparser.ReparseElement;

/**
 * Represents a part of the definition of an element (either a package or a
 * design unit). An element can have multiple definition layers. For example:
 * 
 * <pre>
 * struct s {
 *    f1();
 * };
 *         
 * extend s {
 *    f2();
 * };
 * </pre>
 * 
 * In this case designUnit s has two def layers: one from lines 1-3 and another
 * from 5-7.
 */
public abstract class RfDefElement
		implements Comparable<RfDefElement>, IAdaptable, IRfDefElement, IRfVHBreadcrumbElement, ListContainer<RfDefElement>, IModuleDocumentListener, IRfLayersParent {

	public static final LineInfo MAX_LINE_INFO = new LineInfo(Integer.MAX_VALUE,
			Integer.MAX_VALUE, -1);

	/**
	 * Layer kind codes kept in layerKind: isIs, isExtend, isWhen and isLike test the first three,
	 * and getKindAsString turns the SM_ codes into keyword text.
	 */
	public static final int IS_LAYER = 0;
	public static final int EXTEND_LAYER = 1;
	public static final int WHEN_LAYER = 2;
	public static final int SM_ON_EVENT_LAYER = 74;
	public static final int SM_IS_EMPTY_LAYER = 371;
	public static final int SM_IS_UNDEFINED_LAYER = 372;
	public static final int SM_IS_INLINE_LAYER = 373;
	public static final int SM_IS_INLINE_ONLY_LAYER = 374;
	public static final int SM_IS_FIRST_LAYER = 375;
	public static final int SM_IS_ALSO_LAYER = 376;
	public static final int SM_IS_ONLY_LAYER = 377;
	public static final int SM_IS_LAYER = 378;
	public static final int ALL_OF_ACTION = 172;
	public static final int FIRST_OF_ACTION = 173;
	public static final int START_ACTION = 141;

	/**
	 * All six range fields are -1 when the matching LineInfo is missing; while a live position is
	 * attached, the getters overwrite the cached real offsets and lines.
	 */
	private int startLine, endLine;
	private int startOffset, startVirtualOffset, endOffset, endVirtualOffset;
	private int layerKind;
	private CommentBlock layerCommentBlock;

	private boolean implicit;

	private RfNamedElement namedElement;

	/**
	 * Set only by connectPositionToDocument and cleared by removePosition and deepClean; the line
	 * and offset getters read it whenever it is non-null, not deleted and non-empty.
	 */
	private Position position;

	private RfModule layerModule;

	/**
	 * Stays null until the first addChild; it is managed through OptimizedUtils, which may hand
	 * back a new container on add or clear.
	 */
	private ListContainer<RfDefElement> children;

	private ReparseElement[] reparseStack;

	/**
	 * Super constructors run first, so parent.addChild receives this layer before any subclass
	 * fields are initialised.
	 */
	public RfDefElement(RfModule rfModule, IRfLayersParent parent,
			int layerKind, LineInfo startInfo, LineInfo endInfo,
			CommentBlock layerCommentBlock, ReparseElement[] reparseStack) {
		this.layerModule = rfModule;
		this.startLine = startInfo == null ? -1 : startInfo.line;
		this.endLine = endInfo == null ? -1 : endInfo.line;
		this.startOffset = startInfo == null ? -1 : startInfo.realOffset;
		this.startVirtualOffset = startInfo == null ? -1 : startInfo.virtOffset;
		this.endOffset = endInfo == null ? -1 : endInfo.realOffset;
		this.endVirtualOffset = endInfo == null ? -1 : endInfo.virtOffset;
		this.layerKind = layerKind;
		this.layerCommentBlock = layerCommentBlock;
		this.reparseStack = reparseStack;
		if (parent != null) {
			parent.addChild(this);
		}
	}

	/**
	 * Releases the references held by this layer and deep-cleans the named
	 * elements of its children.
	 */
	public void deepClean() {
		// Releases only this layer's own references and the named elements of its direct children;
		// the child layers themselves are not recursed into, and the child list is kept.
		layerModule = null;
		layerCommentBlock = null;
		namedElement = null;
		position = null;
		reparseStack = null;
		if (children != null && !children.isEmpty()) {
			for (RfDefElement childLayer : children) {
				// Skips a child whose getChildren() yields the very container object this layer
				// holds, so the loop never acts on a child that shares this layer's container.
				if (childLayer.getChildren() == children) {
					continue;
				}
				final RfNamedElement namedElement = childLayer.getNamedElement();
				if (namedElement != null) {
					namedElement.deepClean();
				}
			}
			return;
		} else {
			return;
		}
	}

	/**
	 * Returns the module owning this layer.
	 * 
	 * @return A {@link RfModule} object.
	 */
	public RfModule getLayerModule() {
		return layerModule;
	}

	@Override
	public IRfFileDef getDefFile() {
		return layerModule;
	}

	@Override
	public IRfScope getEnclosingScope() {
		return null;
	}

	@Override
	public ParserPath getParserPath() {
		// Once deepClean has dropped the module, the parser path and language kind both come back
		// null.
		if (layerModule == null) {
			return null;
		}
		return layerModule.getParserPath();
	}

	@Override
	public LanguageKind getLanguageKind() {
		if (layerModule == null) {
			return null;
		}
		return layerModule.getLanguageKind();
	}

	public ReparseElement[] getReparseStack() {
		return reparseStack;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return null;
	}

	public LibraryPackageScope getLibPkgScope() {
		// Builds the scope from the fixed library name "work" and this layer's package name, which
		// is "main" when there is no module.
		return new LibraryPackageScope("work", getPackageName(), null);
	}

	@SuppressWarnings("rawtypes")
	public Object getInternalAdapter(Class adapter) {
		// Only the IResource adapter is resolved, and only through the owning module; getAdapter
		// on the layer itself returns null.
		if (adapter == IResource.class && layerModule != null) {
			return layerModule.getAdapter(adapter);
		}
		return null;
	}

	public void setLayerComment(CommentBlock layerCommentBlock) {
		this.layerCommentBlock = layerCommentBlock;
	}

	public String getLayerComment() {
		return getLayerComment(true);
	}

	public CommentBlock getLayerCommentBlock() {
		return layerCommentBlock;
	}

	public String getLayerComment(boolean clean) {
		// Returns "" when there is no comment block; with clean=true, HTML tags are removed before
		// the entity unescaping below.
		String comment = layerCommentBlock == null ? null : layerCommentBlock
				.toRawString();
		if (comment == null) {
			return "";
		}
		if (clean) {
			// Cleaning strips HTML tags first and only then unescapes &lt; and &gt;, so escaped
			// angle brackets in the text survive as literal characters instead of being removed as
			// tags.
			comment = DVTStringUtil.replaceAll(RfUtils.HTML_TAGS_PATTERN, (CharSequence) comment, "");
			comment = comment.replace("&lt;", "<");
			comment = comment.replace("&gt;", ">");
		}
		return comment;
	}

	public void setNamedElement(RfNamedElement namedElement) {
		this.namedElement = namedElement;
		// The "@non_standard" marker is checked on the raw comment only at this call, so a comment
		// set later through setLayerComment does not mark the element.
		if (this.namedElement != null && getLayerComment(false).contains("@non_standard")) {
			this.namedElement.setNonStandard(true);
		}
	}

	@Override
	public RfNamedElement getNamedElement() {
		return namedElement;
	}

	@Override
	public void addChild(RfDefElement child) {
		// The result is reassigned because listHolderAdd may return a different container than the
		// one passed in.
		children = OptimizedUtils.listHolderAdd(children, child);
	}

	@Override
	public @NotNull List<RfDefElement> getChildren() {
		if (children == null) {
			// Never returns null: a layer without children gives an immutable empty list.
			return Collections.emptyList();
		}
		return OptimizedUtils.listContainerToList(children, false);
	}

	/**
	 * Removes the children from their named elements, recursively, and clears
	 * the child list.
	 */
	protected void detachChildren() {
		// For each child, removes that child's layer from its named element, recurses into its own
		// children, and then clears this layer's list.
		if (children != null && !children.isEmpty()) {
			for (RfDefElement childLayer : children) {
				if (childLayer.getChildren() == children) {
					continue;
				}
				final RfNamedElement containingNamedElement = childLayer.getNamedElement();
				if (containingNamedElement != null) {
					containingNamedElement.removeLayer(childLayer);
				}
				
				childLayer.detachChildren();
			}
			// Reassigned because listContainerClear returns the container to keep.
			children = OptimizedUtils.listContainerClear(children);
			return;
		} else {
			return;
		}
	}

	@Override
	public void connectPositionToDocument(IDocument doc, List<Position> targetList) {
		try {
			if (doc == null) {
				return;
			}
			if (startVirtualOffset > 0) {
				// virtual offsets are used instead of a document position
				return;
			}
			// A start of 0 or -1 and an end at or beyond the document length both leave the layer
			// without a position, so the cached fields stay in use.
			if (startOffset > 0 && endOffset >= startOffset && 
					doc.getLength() > endOffset) {
				position = new DVTPosition(startOffset, endOffset - startOffset + 1);
				targetList.add(position);
			}
		} catch (Exception e) {
			// Any failure is logged, and the position keeps its previous value.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void removePosition() {
		position = null;
	}

	public boolean isUsingOffsets() {
		// True only after a position was connected and not removed; a position the document has
		// deleted still counts.
		if (position != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean containsOffset(int offset) {
		// Both ends are inclusive, and the getters may first refresh the offsets from the live
		// position.
		if (getStartOffset() <= offset && offset <= getEndOffset()) {
			return true;
		}
		return false;
	}

	@Override
	public int getStartLine() {
		// recompute from the tracked position while it is still valid
		if (position != null && !position.isDeleted &&
				position.length > 0 && layerModule != null) {
			int offset = position.offset;
			if (offset >= 0) {
				startOffset = offset;
				startLine = Utils.getLineNumber(layerModule.getDocument(),
						startOffset);
			}
		}
		return startLine;
	}

	@Override
	public int getEndLine() {
		// recompute from the tracked position while it is still valid
		if (position != null && !position.isDeleted &&
				position.length > 0 && layerModule != null) {
			// The stored end is inclusive: offset 10 with length 10 gives endOffset 19.
			int offset = position.offset + position.length - 1; 
			// -1 to get the last offset of the position
			if (offset >= 0) {
				endOffset = offset;
				endLine = Utils.getLineNumber(layerModule.getDocument(),
						endOffset);
			}
		}
		return endLine;
	}

	@Override
	public int getStartOffset() {
		// recompute from the tracked position while it is still valid
		if (position != null && !position.isDeleted &&
				position.length > 0 && layerModule != null) {
			int offset = position.offset;
			if (offset >= 0) {
				startOffset = offset;
				startLine = Utils.getLineNumber(layerModule.getDocument(),
						startOffset);
			}
		}
		return startOffset;
	}

	public LineInfo getStartInfo() {
		// Uses the cached fields directly, without refreshing them, so call getStartLine or
		// getStartOffset first to pick up edits.
		return new LineInfo(startLine, startOffset, startVirtualOffset);
	}

	public LineInfo getEndInfo() {
		return new LineInfo(endLine, endOffset, endVirtualOffset);
	}

	@Override
	public int getEndOffset() {
		// recompute from the tracked position while it is still valid
		if (position != null && !position.isDeleted &&
				position.length > 0 && layerModule != null) {
			int offset = position.offset + position.length - 1; 
			// -1 to get the last offset of the position
			if (offset >= 0) {
				endOffset = offset;
				endLine = Utils.getLineNumber(layerModule.getDocument(),
						endOffset);
			}
		}
		return endOffset;
	}

	public String getKindAsString() {
		// Only the SM_ codes have text; IS_LAYER, EXTEND_LAYER, WHEN_LAYER and any other code give
		// "".
		switch (getLayerKind()) {
		case SM_ON_EVENT_LAYER:
			return "on";
		case SM_IS_EMPTY_LAYER:
			return "is empty";
		case SM_IS_UNDEFINED_LAYER:
			return "is undefined";
		case SM_IS_INLINE_LAYER:
			return "is inline";
		case SM_IS_INLINE_ONLY_LAYER:
			return "is inline only";
		case SM_IS_FIRST_LAYER:
			return "is first";
		case SM_IS_ALSO_LAYER:
			return "is also";
		case SM_IS_ONLY_LAYER:
			return "is only";
		case SM_IS_LAYER:
			return "is";
		default:
			break;
		}
		return "";
	}

	public RfProject getRfProject_2() {
		// The project comes from the named element first, then from the module; it is null when
		// neither exists.
		RfNamedElement namedElement = getNamedElement();
		if (namedElement != null) {
			return namedElement.getRfProject_2();
		}
		if (layerModule != null) {
			return layerModule.getRfProject_2();
		}
		return null;
	}

	public RfProject getEdtRfProject() {
		return getRfProject_2();
	}

	@Override
	public String getName() {
		if (getNamedElement() != null) {
			return getNamedElement().getName();
		}
		return null;
	}

	public void overwriteLayerEnd(LineInfo end) {
		this.endLine = end == null ? -1 : Math.max(startLine, end.line);
		this.endOffset = end == null ? -1 : Math.max(startOffset, end.realOffset); 
	}

	public boolean isImplicit() {
		return implicit;
	}

	public void setImplicit(boolean implicit) {
		this.implicit = implicit;
	}

	public void setLayerKind(int layerKind) {
		this.layerKind = layerKind;
	}

	public int getLayerKind() {
		return layerKind;
	}

	public boolean isWhen() {
		if (getLayerKind() == WHEN_LAYER) {
			return true;
		}
		return false;
	}

	public boolean isExtend() {
		if (getLayerKind() == EXTEND_LAYER) {
			return true;
		}
		return false;
	}

	public boolean isIs() {
		if (getLayerKind() == IS_LAYER) {
			return true;
		}
		return false;
	}

	public boolean isLike() {
		// True for both IS_LAYER and EXTEND_LAYER.
		if (getLayerKind() == EXTEND_LAYER ||
				getLayerKind() == IS_LAYER) {
			return true;
		}
		return false;
	}

	public boolean isEmptyLayer() {
		if (getLayerKind() == SM_IS_EMPTY_LAYER) {
			return true;
		}
		return false;
	}

	public String getPackageName() {
		if (layerModule == null) {
			return "main";
		}
		return layerModule.getPackageName();
	}

	public String getQualifiedPackageName() {
		return null;
	}

	public boolean isEnumType() {
		return false;
	}

	protected void setLayerModule(RfModule layerModule) {
		this.layerModule = layerModule;
	}

	public RfStructLayer getStructLayer() {
		return null;
	}

	public boolean isPredefined() {
		return false;
	}

	public boolean hasQualifiedName() {
		return false;
	}

	@Override
	public int compareTo(RfDefElement o) {
		// Predefined modules sort first; layers in the same non-null module sort by start offset;
		// otherwise they sort by module index, where a null module counts as 0. For example,
		// indexes 3 and 7 give -4.
		RfModule thisModule = getLayerModule();
		RfModule thatModule = o.getLayerModule();
		/*
		 * put predefined modules before all others
		 */
		if (thisModule instanceof RfPredefinedModule &&
				!(thatModule instanceof RfPredefinedModule)) {
			return -1;
		}
		if (thatModule instanceof RfPredefinedModule &&
				!(thisModule instanceof RfPredefinedModule)) {
			return 1;
		}

		if (thisModule != null && thisModule == thatModule) {
			return getStartOffset() - o.getStartOffset();
		}

		int thisModuleIndex = thisModule == null ? 0 : thisModule
				.getModuleIndex();
		int thatModuleIndex = thatModule == null ? 0 : thatModule
				.getModuleIndex();

		// A negative index on only this side falls through to return 1, placing this layer after
		// the other.
		if (thisModuleIndex >= 0 && thatModuleIndex >= 0) {
			return thisModuleIndex - thatModuleIndex;
		}
		if (thatModuleIndex < 0) {// elements with a negative module index
			// go after the others
			return -1;
		} else {
			return 1;
		}
	}

	@Override
	public IResource getFileAdapter() {
		return (IResource) getInternalAdapter(IResource.class);
	}

	/**
	 * Checks if it is defined in the same package as element.
	 */
	public boolean isSamePackageDefAs(RfDefElement element) {
		RfStructLayer l1 = this.getStructLayer();
		RfStructLayer l2 = element.getStructLayer();
		// Layers without a struct layer or a struct are treated as being in the same package, so
		// the result is true.
		if (l1 == null || l2 == null) {
			// defs which are not struct layers are treated as being in the same package
			return true;
		}
		RfStruct s1 = l1.getStruct();
		RfStruct s2 = l2.getStruct();
		if (s1 == null || s2 == null) {
			return true;
		}
		// it is in the same library, if the package name is the same
		return s1.getPackageName().equals(s2.getPackageName());
	}

	public int getModuleIndex() {
		// Returns -1 when the layer has no module.
		RfModule layerModule = getLayerModule();
		if (layerModule == null) {
			return -1;
		}
		return layerModule.getModuleIndex();
	}

	public int getMaxModuleIndex() {
		RfModule layerModule = getLayerModule();
		if (layerModule == null) {
			return -1;
		}
		return layerModule.getMaxModuleIndex();
	}

	public String getUnderlineStartAliasName(String originalName) {
		// Only names starting with '_' get an alias, built from the module name up to its last '.'
		// plus "__" plus the name; for example, module "top.e" and "_x" give "top___x".
		if (originalName == null || originalName.length() == 0 ||
				originalName.charAt(0) != '_') {
			return null;
		}
		RfModule module = getLayerModule();
		if (module == null) {
			return null;
		}
		String moduleName = module.getName();
		if (moduleName == null) {
			return null;
		}
		int index = moduleName.lastIndexOf('.');
		if (index == -1) {
			return moduleName + "__" + originalName;
		} else {
			return moduleName.substring(0, index) + "__" + originalName;
		}
	}

	/**
	 * The lookups by name prefix return null here.
	 */
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String packageName,
			int position) {
		return null;
	}

	public IRfPackageElement getPackageWithPrefix(String packageName,
			int position) {
		return null;
	}

	public List<? extends IRfDesignElement> getDesignsWithPrefix(String designName,
			int position) {
		return null;
	}

	public IRfDesignElement getDesignWithPrefix(String designName,
			int position) {
		return null;
	}

	public IRfConfiguration getConfigurationWithPrefix(String configName,
			int position) {
		return null;
	}

	public List<? extends IRfNamedElement> getTypesWithPrefix(String typeName,
			int position) {
		return null;
	}

	public IRfNamedElement getTypeWithPrefix(String typeName,
			int position) {
		return null;
	}

	@Override
	public IRfNamedElement getLastNamedElement() {
		return getNamedElement();
	}

	public RfNamedElement semanticGetMember(RfProject project, String memberName,
			String owner, EnumSet<IRfNamedElement.ElementKind> kinds, LineInfo cursor,
			int severity, ParserPath parserPath, RfNamedElement caller) {
		return null;
	}

	public void performAdditionalSemanticChecks(RfProject project, RfDefElement caller,
			LineInfo position, ParserPath parserPath) {
	}

	@Override
	public void setDefComment(CommentBlock commentBlock) {
	}

	public RfModule get_module() {
		return getLayerModule();
	}

	/**
	 * Used only to unwind the recursive walk; fillInStackTrace returns null, so throwing it
	 * captures no stack.
	 */
	protected static class StopDueToExcludeException extends Exception {
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	protected void collectActionVariables(List<RfVarLayer> varLayers, Set<RfDefElement> visitedDefs,
			RfActionBlockLayer.ActionKind actionKind, String namePrefix, LineInfo position, RfActionBlockLayer exclude, int maxNoOfVars) {
		// Catching the exception here ends the whole walk once exclude is reached, and the
		// variables gathered so far stay in varLayers.
		try {
			collectActionVariablesRec(varLayers, visitedDefs, actionKind, namePrefix, position, exclude, maxNoOfVars);
		} catch (StopDueToExcludeException e) {}
	}

	protected void collectActionVariablesRec(List<RfVarLayer> varLayers, Set<RfDefElement> visitedDefs,
			RfActionBlockLayer.ActionKind actionKind, String namePrefix, LineInfo position, RfActionBlockLayer exclude, int maxNoOfVars)
			throws StopDueToExcludeException {
		// Each layer is visited once; running into exclude again also stops the walk.
		if (visitedDefs.contains(this)) {
			if (exclude == this) {
				throw new StopDueToExcludeException();
			} else {
				return;
			}
		}
		visitedDefs.add(this);

		final List<RfDefElement> children = getChildren();
		if (children == null || children.isEmpty()) {
			return;
		} else {
			for (RfDefElement childLayer : children) {
				// The class is compared exactly, so subclasses of RfActionBlockLayer are skipped.
				if (childLayer.getClass() != RfActionBlockLayer.class) {
					continue;
				}
				// Stops before exclude contributes anything, so only action blocks reached before
				// it supply variables.
				if (exclude == childLayer) {
					throw new StopDueToExcludeException();
				}
				// Local variables are taken only from blocks of the requested kind, but the walk
				// recurses into every action block whatever its kind.
				if (((RfActionBlockLayer) childLayer).getActionKind() == actionKind) {
					((RfActionBlockLayer) childLayer).collectLocalVariables(varLayers, namePrefix, position, null, maxNoOfVars);
					// The walk stops as soon as the list holds maxNoOfVars or more entries.
					if (varLayers.size() >= maxNoOfVars) {
						return;
					}
				}
				((RfActionBlockLayer) childLayer).collectActionVariablesRec(varLayers, visitedDefs, actionKind, namePrefix,
						position, exclude, maxNoOfVars);
				if (varLayers.size() >= maxNoOfVars) {
					return;
				}
			}
		}
	}

	@Override
	public boolean isPredefinedDef() {
		// A layer without a module counts as predefined.
		return getLayerModule() == null || getLayerModule().isPredefined();
	}

	@Override
	public int getStartVirtualOffset() {
		return startVirtualOffset;
	}

	public int getEndVirtualOffset() {
		return endVirtualOffset;
	}
	
	@Override
	public RfDefElement internalThis() {
		return this;
	}

	@Override
	public RfProject getRfProject() {
		return getRfProject_2();
	}
}
