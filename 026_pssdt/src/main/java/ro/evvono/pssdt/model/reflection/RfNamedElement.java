/*
 * Base of the named elements in the PSS reflection model. Each element holds a name with any
 * escape marker stripped, a list of declaration layers kept in sorted order on demand, and a link
 * to its enclosing scope. Name resolution runs through getMember and internalGetMember, and prefix
 * completion through getElementsWithPrefix and internalGetMembers. Both walks go in three phases:
 * the element's own members (and parent classes), then its imports, then its enclosing scopes. A
 * shared VisitedCheck marks each phase per element, which stops cycles through imports,
 * inheritance and nesting. Many query methods return null, false or nothing here, so subclasses
 * that hold members or signals must override them.
 */
package ro.evvono.pssdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.msdldt.model.reflection.util.NoDuplicatesCollectionWrapper;
import ro.evvono.pssdt.model.reflection.util.VisitedCheck;

/**
 * Abstract root that subclasses extend. It implements the map-element contract by keying on
 * getName(), so two elements with the same unescaped name produce the same key.
 */
public abstract class RfNamedElement implements IDVTMapElement<String>, IRfNamedElement {
	public final static String ANONYMOUS_PREFIX = "[anonymous:";
	public final static String ANONYMOUS_SUFIX = "]";

	/**
	 * Unescaped name. isAnonymous, isInternal and printScope read it directly, so subclasses that
	 * change how names are shown still match on this stored value.
	 */
	private String name;
	/**
	 * True only when the constructor's stripMarker call shortened the given name.
	 */
	private boolean isEscaped;
	/**
	 * Declaration layers, created lazily by addLayer and set back to null by deepClean. The first
	 * element after sorting is the declaration that getDeclaration reports.
	 */
	private List<RfDefElement> layers;
	/**
	 * Set whenever layers are added or removed. getLayers sorts only while this is set, then
	 * clears it, so repeated reads cost no extra sorts.
	 */
	private boolean unsortedLayers;
	/**
	 * Parent in the element tree. getRfProject, printScope, getQualifiedName and the
	 * enclosing-scope search all walk this link upward.
	 */
	private RfNamedElement enclosingScope; // reference to Namespace
	/**
	 * Set by setConstraintUsed. Any call to removeLayer resets it, even when no layer is removed.
	 */
	private boolean isConstraintUsed;

	static {
		DVTRfUtils.MEMBERS_TYPES.add(RfPackage.class);
		DVTRfUtils.MEMBERS_TYPES.add(RfStruct.class);
		DVTRfUtils.MEMBERS_TYPES.add(RfTemplateStruct.class);
		DVTRfUtils.MEMBERS_TYPES.add(RfTemplateInstance.class);
		DVTRfUtils.MEMBERS_TYPES.add(RfEnumType.class);
		DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedEnumType.class);
		DVTRfUtils.MEMBERS_TYPES.add(RfTypeAlias.class);

		DVTRfUtils.MEMBERS_OTHERS.add(RfField.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfTemplateParam.RfTemplateTypeParam.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfTemplateParam.RfTemplateValueParam.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfField.RfIteratorField.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfField.RfIndexField.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedField.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfLibrary.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfPackage.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfBlock.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfEnumItem.class);
		DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedEnumItem.class);
	}

	/**
	 * stripMarker removes the escape marker before the name is stored. isEscaped compares the two
	 * lengths; for example, an input two characters longer than its stripped form marks the
	 * element as escaped.
	 */
	public RfNamedElement(String name) {
		final String unescapedName = DVTStringUtil.stripMarker(name, true);

		this.name = unescapedName;
		this.isEscaped = unescapedName != null && name.length() > unescapedName.length();
	}

	public boolean isPublic() {
		return true;
	}

	public boolean isProtected() {
		return false;
	}

	public boolean isPrivate() {
		return false;
	}

	/**
	 * Reports duplicate declarations, but only for layers whose isIs() is true. Index and iterator
	 * fields are checked against fields of the same name declared directly in enclosing blocks.
	 * Every other element is checked against its own earlier layers.
	 */
	public void performAdditionalSemanticChecks(RfProject project, RfDefElement currentLayer) {
		if (currentLayer == null || !currentLayer.isIs()) {
			return;
		}

		// Index and iterator fields may share a name only with their own declaration. The walk
		// starts at the scope above the field's immediate enclosing scope and climbs while each
		// scope is an RfBlock. It reports a clash for each block that directly declares another
		// field with this name.
		if (this instanceof RfField && (((RfField) this).isIndex() || ((RfField) this).isIterator())) {
			RfNamedElement enclosingBlock = enclosingScope;
			while ((enclosingBlock = enclosingBlock.getEnclosingScope()) instanceof RfBlock) {
				final RfNamedElement existing = enclosingBlock.getLocalMember(null, RfProject.FIELD_CLASSES, name, false, null);
				if (existing != null && existing != this && existing.getEnclosingScope() == enclosingBlock) {
					final RfDefElement layer = existing.getDeclaration();
					// A clashing field with no declaration gives no line to point at, so the whole
					// check stops here rather than moving on to outer blocks.
					if (layer == null) {
						return;
					}
					// The error span covers the name only: from the layer's start offset up to
					// that offset plus the name length.
					final int startOffset = currentLayer.getStartOffset();
					final int endOffset = startOffset + getName().length();
					final int startLine = currentLayer.getStartLine();
					final ParserPath parserPath = currentLayer.getParserPath();
					final int prevStartLine = layer.getStartLine();
					final ParserPath prevParserPath = layer.getParserPath();

					project.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null, startOffset, endOffset, null,
							startLine, parserPath, getName(), prevStartLine, prevParserPath);
				}
			}
			return;
		}

		final List<RfDefElement> layers = getLayers();

		// Layers are sorted, so the loop reports one duplicate for each layer before currentLayer
		// and stops when it reaches it. For example, with layers [A, B, C] and currentLayer C, two
		// errors are reported, pointing at A and B. If currentLayer is A, nothing is reported.
		if (layers.size() > 1) {
			for (RfDefElement layer : layers) {
				if (layer == currentLayer) {
					return;
				}

				final int startOffset = currentLayer.getStartOffset();
				final int endOffset = startOffset + getName().length();
				final int startLine = currentLayer.getStartLine();
				final ParserPath parserPath = currentLayer.getParserPath();
				final int prevStartLine = layer.getStartLine();
				final ParserPath prevParserPath = layer.getParserPath();

				project.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null, startOffset, endOffset, null,
						startLine, parserPath, getName(), prevStartLine, prevParserPath);
			}
		}
	}

	/**
	 * Old lookup signature. It logs an error and returns null without searching; callers must use
	 * getMember with a lexical scope and a determinant.
	 */
	@Deprecated
	final public IRfNamedElement semanticGetMember(String name, IHid hid, ParserPath parserPath, IRfNamedElement initialScope,
			IRfNamedElement prevScope, boolean isFirst, boolean isLast, boolean recursiveCall) {
		DVTLogger.INSTANCE.logError("Unused API");
		return null;
	}

	/**
	 * Old local lookup. It logs an error and returns null.
	 */
	@Deprecated
	final public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath parserPath,
			IRfNamedElement prevScope, Set<IRfNamedElement> visited, List<String> enumNameProposals, boolean isFirst,
			boolean isLast, boolean recursiveCall) {
		DVTLogger.INSTANCE.logError("Unused API");
		return null;
	}

	/**
	 * Clean all the links between the elements of the AST, in order to avoid
	 * memory leak.
	 */
	public void deepClean() {
		// The scope link is dropped first, so this element no longer reaches its parent even when
		// it has no layers to clean.
		this.enclosingScope = null;
		if (layers == null || layers.isEmpty()) {
			/*
			 * clean only if they contain elements, in order to be efficient
			 */
			layers = null;
			return;
		}
		// Each layer is cleaned in turn, then the list is emptied and dropped. A later addLayer
		// creates a new list.
		for (RfDefElement layer : layers) {
			layer.deepClean();
		}
		layers.clear();
		layers = null;
	}

	/**
	 * Marks a search as limited to inner scopes. internalGetMember and internalGetMembers stop
	 * before the enclosing-scope phase when the filter is of this type. Apart from that, it passes
	 * every decision to the wrapped filter.
	 */
	public static class InnerScopeElementFileter implements IRfElementFilter {

		private IRfElementFilter prevFilter;

		/**
		 * Reuses a filter that already has this type, so repeated wrapping never stacks layers.
		 */
		public static IRfElementFilter create(IRfElementFilter prevFilter) {
			if (prevFilter instanceof InnerScopeElementFileter) {
				return prevFilter;
			}
			return new InnerScopeElementFileter(prevFilter);
		}

		private InnerScopeElementFileter(IRfElementFilter prevFilter) {
			this.prevFilter = prevFilter;
		}

		@Override
		public boolean validElement(final IRfNamedElement candidate) {
			if (prevFilter != null && !prevFilter.validElement(candidate)) {
				return false;
			}
			return true;
		}

		/**
		 * Without a wrapped filter the limit is 0. The completion walk throws
		 * MaxSizeReachedException only when the result size equals the limit, and an added element
		 * always makes the size at least 1, so 0 means no limit.
		 */
		@Override
		public int resultMaxSize() {
			return prevFilter == null ? 0 : prevFilter.resultMaxSize();
		}

		@Override
		public boolean allowEnumElement() {
			return prevFilter == null ? true : prevFilter.allowEnumElement();
		}

	}

	/**
	 * Applied when the search moves from a class type into an enclosing class type, or out of a
	 * non-inline covergroup. It keeps only names that make sense from an outer scope: types,
	 * template parameters, const fields, pss_top and methods. Each kept candidate must still pass
	 * the wrapped filter.
	 */
	public static class EnclosingScopeElementFileter implements IRfElementFilter {

		private IRfElementFilter prevFilter;

		/**
		 * Throws UnsupportedOperationException when asked to wrap an inner-scope filter, because
		 * the enclosing-scope phase never runs under one. It reuses an existing filter of the same
		 * type.
		 */
		public static IRfElementFilter create(IRfElementFilter prevFilter) {
			if (prevFilter instanceof InnerScopeElementFileter) {
				throw new UnsupportedOperationException();
			}

			if (prevFilter instanceof EnclosingScopeElementFileter) {
				return prevFilter;
			}
			return new EnclosingScopeElementFileter(prevFilter);
		}

		private EnclosingScopeElementFileter(IRfElementFilter prevFilter) {
			this.prevFilter = prevFilter;
		}

		@Override
		public boolean validElement(final IRfNamedElement candidate) {
			// Type-like candidates, including template type parameters, are allowed when the
			// wrapped filter (if any) also allows them.
			if (candidate instanceof RfPackage
					|| candidate instanceof RfStruct
					|| candidate instanceof RfEnumType
					|| candidate instanceof RfTypeAlias
					|| candidate instanceof RfPredefinedType
					|| candidate instanceof RfCovergroup
					|| candidate instanceof RfTemplateParam.RfTemplateTypeParam) {
				if (prevFilter != null && !prevFilter.validElement(candidate)) {
					return false;
				}
				return true;
			}

			if (candidate instanceof RfTemplateParam.RfTemplateValueParam) {
				if (prevFilter != null && !prevFilter.validElement(candidate)) {
					return false;
				}
				return true;
			}

			// Fields pass only when their modifier is CONST or STATIC_CONST. Other fields fall
			// through and may still match the pss_top case below.
			if (candidate instanceof RfField) {
				final FieldModifier fieldModifier = ((RfField) candidate).getFieldModifier();
				if (fieldModifier == FieldModifier.CONST || fieldModifier == FieldModifier.STATIC_CONST) {
					if (prevFilter != null && !prevFilter.validElement(candidate)) {
						return false;
					}
					return true;
				}
			}

			// A predefined field passes this case only when it is named pss_top and is an
			// instance. The cast to RfField holds because the same field is first checked to be an
			// RfPredefinedField.
			if (candidate instanceof RfPredefinedField && "pss_top".equals(candidate.getName())
					&& ((RfField) candidate).isInstance()) {
				if (prevFilter != null && !prevFilter.validElement(candidate)) {
					return false;
				}
				return true;
			}

			if (candidate instanceof RfMethod) {
				if (prevFilter != null && !prevFilter.validElement(candidate)) {
					return false;
				}
				return true;
			}

			// Any candidate that matched none of the cases above is rejected, whatever the wrapped
			// filter would say.
			return false;
		}

		@Override
		public int resultMaxSize() {
			return prevFilter == null ? 0 : prevFilter.resultMaxSize();
		}

		@Override
		public boolean allowEnumElement() {
			return prevFilter == null ? true : prevFilter.allowEnumElement();
		}

	}

	/**
	 * Resolves one name from this element's point of view. The result is null when nothing
	 * matches, the single match otherwise, or an AmbiguousAccessError holding two matches when
	 * isAmbiguousCheck is set.
	 */
	public final RfNamedElement getMember(RfDefElement lexicalScope, Determinant determinant, String name,
			boolean isAmbiguousCheck, boolean isFirst, Set<Class<? extends IRfNamedElement>> classes,
			IRfElementFilter filter) {
		// A library searches with the any-match determinant. A package works out its own
		// determinant from the lexical scope. Any other element keeps the caller's determinant.
		if (this instanceof RfLibrary) {
			determinant = RfPackage.ANY_DETERMINANT;
		} else if (this instanceof RfPackage) {
			determinant = ((RfPackage) this).getDeterminant(SemanticUtils.getLexicalScope(lexicalScope));
		}

		// The set keeps matches in the order they were found, so when the result is not ambiguous,
		// the first match from the nearest phase is returned.
		final Set<RfNamedElement> result = new LinkedHashSet<RfNamedElement>();
		// The first pass ignores transitive imports. The second pass runs only when the first
		// found nothing, and it uses a fresh VisitedCheck so elements visited in the first pass
		// can be searched again.
		internalGetMember(result, lexicalScope, determinant, new VisitedCheck(), name, isAmbiguousCheck, false, isFirst,
				classes, filter);

		if (result.isEmpty()) {
			// retry, accepting transitively imported elements
			internalGetMember(result, lexicalScope, determinant, new VisitedCheck(), name, isAmbiguousCheck, true,
					isFirst, classes, filter);
		}

		if (result.isEmpty()) {
			return null;
		}

		final Iterator<RfNamedElement> iterator = result.iterator();
		// Two results mean the search stopped once the set grew past one entry during an ambiguity
		// check. Without that check, the first match is returned.
		if (result.size() == 2) {
			return isAmbiguousCheck ? new AmbiguousAccessError(iterator.next(), iterator.next()) : iterator.next();
		}

		return iterator.next();
	}

	/**
	 * Recursive worker behind getMember. Each phase marks this element in the VisitedCheck with
	 * its own bit: 1 for local, 2 for imports, 4 for enclosing scope. A phase that is already
	 * marked is skipped, so cycles end. Mask 7 combines all three bits.
	 */
	protected void internalGetMember(Set<RfNamedElement> result, RfDefElement lexicalScope, Determinant determinant,
			VisitedCheck visited, String name, boolean isAmbiguousCheck, boolean isTransitiveImport, boolean isFirst,
			Set<Class<? extends IRfNamedElement>> classes, IRfElementFilter elementFilter) {

		if (visited.isVisited(this, 7)) {
			// visited
			return;
		}

		boolean isResultEmpty = result.isEmpty();

		if (!visited.isVisited(this, 1)) {
			// local search
			visited.visit(this, 1);

			// For class types, a miss in this element's own members climbs the parent chain. Each
			// parent is marked with bit 1 before it is searched, so a cycle in inheritance ends
			// the loop, and a parent already searched elsewhere is not searched again.
			RfNamedElement candidate = getLocalMember(determinant, classes, name, isAmbiguousCheck, elementFilter);

			if (candidate == null && this instanceof RfClassType) {
				RfClassType parent = (RfClassType) this;

				while (!(candidate != null) && (parent = (RfClassType) parent.getParent()) != null
						&& !visited.isVisited(parent, 1)) {
					visited.visit(parent, 1);

					candidate = parent.getLocalMember(determinant, classes, name, isAmbiguousCheck, elementFilter);
				}
			}

			if (candidate != null) {
				internalAddMember(result, candidate, isTransitiveImport);

				// The search stops at the first match unless it is checking for ambiguity. In that
				// case it stops once two distinct matches exist.
				if (!isAmbiguousCheck && !result.isEmpty() || result.size() > 1) {
					// one result obtained, no ambiguous access check
					return;
				}
			}
		}
		// local search

		boolean hasLocalElements = !result.isEmpty() && isResultEmpty;

		if (hasLocalElements) {
			return;
		}

		// search in import elements
		if (!visited.isVisited(this, 2)) {
			// import search
			visited.visit(this, 2);

			// The base getImportedElements returns null, so this phase does nothing unless a
			// subclass supplies imports.
			Collection<RfImportElement> importedElements = getImportedElements(SemanticUtils.getLexicalScope(lexicalScope));

			// Imports are followed only for the first part of a path or on the transitive retry. A
			// nested call made into an imported scope passes isFirst false, so that scope's own
			// imports are not followed on the first pass.
			if ((isFirst || isTransitiveImport) && importedElements != null && !importedElements.isEmpty()) {
				RfMembersContainer importedScope;
				boolean isRelevantImportLayer = false;

				for (RfImportElement importedElement : importedElements) {
					if (importedElement == null) {
						continue;
					}

					if (visited.isVisited(importedElement, 2)) {
						// import search
						continue;
					}

					importedScope = importedElement.getElement();
					// A wildcard import of a scope that already encloses this element is skipped,
					// because that scope is reached by the enclosing-scope phase anyway.
					if (importedElement.isWildcard()) {
						// wildcard import
						if (importedScope.isEnclosingOf(this)) {
							continue;
						}

						// The imported scope itself can match: for example, a name equal to the
						// imported package's own name.
						if ((classes == null || classes.contains(importedScope.getClass()))
								&& name.equals(importedScope.getName())) {
							internalAddMember(result, importedScope, isTransitiveImport);
							isRelevantImportLayer = true;

							if (!isAmbiguousCheck && !result.isEmpty() || result.size() > 1) {
								// one result obtained, no ambiguous access
								// check
								return;
							}
						}

						// The imported scope is searched with its own determinant and no lexical
						// scope. Bit 4 is set on it only for the length of the nested call. The
						// call passes isFirst false, so the nested search stays within that
						// scope's local members.
						Determinant tempDeterminant = importedScope.getDeterminant(SemanticUtils.getLexicalScope(lexicalScope));

						visited.visit(importedScope, 4);

						final int beforeSize = result.size();
						importedScope.internalGetMember(result, null, tempDeterminant, visited, name, isAmbiguousCheck,
								isTransitiveImport, false, classes, elementFilter);
						// Whether this import added results is judged by growth in the result size
						// across the nested call.
						isRelevantImportLayer = result.size() > beforeSize;

						visited.remove(importedScope, 4);

						if (!isAmbiguousCheck && !result.isEmpty() || result.size() > 1) {
							// one result obtained, no ambiguous access check
							return;
						}
					} else if (classes == null || classes.contains(importedScope.getClass())) {
						if (name.equals(importedScope.getName())) {
							internalAddMember(result, importedScope, isTransitiveImport);
							isRelevantImportLayer = true;

							if (
							// one result obtained, no ambiguous access check
							!isAmbiguousCheck && !result.isEmpty() || result.size() > 1) {
								return;
							}
						}

						// A non-wildcard import whose class matches is marked with bit 2, so later
						// import loops skip it.
						visited.visit(importedScope, 2);
					}

					// When an import contributed a match, is not an enclosing lexical scope, and
					// the filter rejects it as an import, the filter records that import layer.
					final boolean isEnclosingScopeImport = isEnclosingElement(lexicalScope, importedElement.getElement());
					if (isRelevantImportLayer && elementFilter != null && !isEnclosingScopeImport
							&& !elementFilter.validImport(importedElement)) {
						elementFilter.setImportLayer(importedElement);
					}
				}
			}
		}
		// import search

		if (!result.isEmpty()) {
			// The enclosing-scope phase runs only when nothing was found yet, only for the first
			// part of a path, not from predefined types, and not under an inner-scope filter.
			return;
		}
		if (!isFirst) {
			return;
		}
		if (this instanceof RfPredefinedType) {
			return;
		}
		if (elementFilter instanceof InnerScopeElementFileter) {
			return;
		}

		if (!visited.isVisited(this, 4)) {
			// enclosing scope search
			visited.visit(this, 4);

			RfNamedElement enclosing = null;

			// The outer scope is normally the element behind the parent lexical scope. At file
			// level, or with no lexical scope, a package climbs to its enclosing scope and any
			// other element climbs to its nearest enclosing package.
			RfDefElement enclosingLexicalScope = lexicalScope == null ? null : lexicalScope.getParentLexicalScope();
			if (enclosingLexicalScope != null && !(enclosingLexicalScope instanceof RfFileDef)) {
				enclosing = enclosingLexicalScope.getNamedElement();
			} else if (this instanceof RfPackage) {
				enclosing = getEnclosingScope();
			} else {
				enclosing = getEnclosingScope(RfPackage.class);
			}

			// The climb stops at the project, so project-level members are reached only through
			// the steps above.
			if (enclosing == null || enclosing instanceof RfProject || this instanceof RfPredefinedType) {
				return;
			}

			// Entering a non-main package appends its name to the determinant (a null one, as a
			// do's constraint scope is searched with, stays null), while a library resets it to
			// match any determinant.
			if (enclosing instanceof RfLibrary) {
				determinant = RfPackage.ANY_DETERMINANT;
			} else if (determinant != null && enclosing instanceof RfPackage && !((RfPackage) enclosing).isMainPackage()) {
				determinant = Determinant.extend(determinant, enclosing.getName());
			}

			// Moving from a class type into an enclosing class type, or out of a non-inline
			// covergroup, narrows the candidates to what EnclosingScopeElementFileter accepts.
			if (this instanceof RfClassType && enclosing instanceof RfClassType) {
				elementFilter = EnclosingScopeElementFileter.create(elementFilter);
			} else if (this instanceof RfCovergroup && !((RfCovergroup) this).isInline()) {
				elementFilter = EnclosingScopeElementFileter.create(elementFilter);
			}

			enclosing.internalGetMember(result, enclosingLexicalScope, determinant, visited, name, isAmbiguousCheck,
					isTransitiveImport, isFirst, classes, elementFilter);
		}
	}

	/**
	 * True when namedElement is the element behind lexicalScope or behind any lexical scope above
	 * it. A null lexical scope never matches.
	 */
	private boolean isEnclosingElement(RfDefElement lexicalScope, RfMembersContainer namedElement) {
		if (lexicalScope == null) {
			return false;
		}

		RfDefElement tempLexicalScope = lexicalScope;
		do {
			if (tempLexicalScope.getNamedElement() == namedElement) {
				return true;
			}
		} while ((tempLexicalScope = tempLexicalScope.getParentLexicalScope()) != null);

		return false;
	}

	/**
	 * @pre rfNamedElement != null
	 */
	protected boolean isEnclosingOf(final RfNamedElement rfNamedElement) {
		// The walk starts at the argument itself, so an element encloses itself. For example, with
		// package P holding struct S, both P.isEnclosingOf(S) and S.isEnclosingOf(S) are true.
		RfNamedElement enclosingScope = rfNamedElement;
		do {
			if (enclosingScope == this) {
				return true;
			}
		} while ((enclosingScope = enclosingScope.getEnclosingScope()) != null);

		return false;
	}

	/**
	 * Adds a match to the result set. On a transitive-import pass it first wraps the match in a
	 * TransitiveAccessError. Every branch below adds the candidate; the set drops one already
	 * present under its equality.
	 */
	protected void internalAddMember(Set<RfNamedElement> result, RfNamedElement candidate, boolean isTransitiveImport) {
		candidate = isTransitiveImport ? new TransitiveAccessError(candidate) : candidate;

		if (result.isEmpty()) {
			result.add(candidate);
		} else {
			RfNamedElement candidateEnclosingScope = candidate.getEnclosingScope();
			if (!(candidateEnclosingScope instanceof RfTemplateInstance)) {
				// this case is handled in generic way
				result.add(candidate);
				return;
			}

			// candidate is enclosed by a RfTemplateInstance

			final RfNamedElement existing = result.iterator().next();
			RfNamedElement existingEnclosingScope = existing.getEnclosingScope();
			if (!(existingEnclosingScope instanceof RfTemplateInstance)) {
				// existing is not enclosed by a RfTemplateInstance
				// this case is handled in generic way
				result.add(candidate);
				return;
			}

			result.add(candidate);
		}
	}

	/**
	 * No imports by default. Scopes that can import override this.
	 */
	public List<RfImportElement> getImportedElements(RfScopeDefElement lexicalScope) {
		return null;
	}

	@Override
	public RfNamedElement getEnclosingScope() {
		return this.enclosingScope;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
		// The search starts at this element, so it is returned when it is already an instance of
		// clazz. Null comes back when no scope in the chain matches.
		RfNamedElement scope = this;
		do {
			if (clazz.isInstance(scope)) {
				return (T) scope;
			}
		} while ((scope = scope.getEnclosingScope()) != null);
		return null;
	}

	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		return null;
	}

	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int matchType) {
		return null;
	}

	public IRfNamedElement getSignalWithPrefix(String prefix, int matchType) {
		return null;
	}

	public IRfInstanceElement getInstanceWithPrefix(String prefix, int matchType) {
		return null;
	}

	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int matchType) {
		return null;
	}

	public IRfPackageElement getPackageWithPrefix(String prefix, int matchType) {
		return null;
	}

	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int matchType) {
		return null;
	}

	public IRfDesignElement getDesignWithPrefix(String prefix, int matchType) {
		return null;
	}

	public IRfConfiguration getConfigurationWithPrefix(String prefix, int matchType) {
		return null;
	}

	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int matchType) {
		return null;
	}

	public IRfNamedElement getTypeWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public RfProject getRfProject() {
		// Climbs the scope chain. A detached element, with no enclosing scope, reports no project.
		if (enclosingScope == null) {
			return null;
		}
		return enclosingScope.getRfProject();
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Returns the name needed for elaboration.
	 */
	public String getElabName() {
		return getName();
	}

	public String getLowerCaseName() {
		return name == null ? null : name.toLowerCase();
	}

	public String getNameForNoDuplicateList() {
		return getName();
	}

	public boolean isEscaped() {
		return isEscaped;
	}

	@Override
	public RfDefElement getDeclaration() {
		// The earliest layer in sorted order is taken as the declaration. Elements with no layers
		// have none.
		final List<RfDefElement> sortedLayers = getLayers();
		return sortedLayers != null && !sortedLayers.isEmpty() ? sortedLayers.get(0) : null;
	}

	/**
	 * @return the tooltip
	 */
	public String getTooltipSignature(IRfScopeElement scope, ElementPath hierarchyPath, Hid hid, boolean useCharLimit) {
		return null;
	}

	@Override
	public String getComment() {
		final RfDefElement declaration = getDeclaration();
		// Returns the empty string, never null, when there is no declaration or no comment.
		if (declaration == null) {
			return "";
		}

		final String comment = declaration.getDefComment();
		return comment == null ? "" : comment;
	}

	@Override
	public String getRawUntrimmedComment(String inlineAboveDelimiter) {
		// Same empty-string result when there is no declaration or no comment block.
		final RfDefElement declaration = getDeclaration();
		if (declaration == null) {
			return "";
		}

		final CommentBlock declarationCommentBlock = declaration.getCommentBlock();
		if (declarationCommentBlock == null) {
			return "";
		}

		return declarationCommentBlock.toRawUntrimmedString(inlineAboveDelimiter);
	}

	@Override
	public boolean checkEquals(Object obj) {
		// Only identity counts as equal here.
		if (obj == this) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isPredefined() {
		return false;
	}

	@Override
	public Image testGetImage(String imageName) {
		return null;
	}

	@Override
	public List<RfDefElement> getDeclarations() {
		return getLayers();
	}

	public IResource getFileAdapter() {
		return null;
	}

	/**
	 * The rawDefs flag is not read. The result depends only on whether any layer exists.
	 */
	public boolean hasNoDefs(boolean rawDefs) {
		if (layers == null || layers.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns 0 when the element has no declaration.
	 */
	public int getLine() {
		final RfDefElement declaration = getDeclaration();
		if (declaration != null) {
			return declaration.getStartLine();
		}

		return 0;
	}

	public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}

	public List<? extends IRfInstanceElement> getBindInstances(long useCacheTimestamp) {
		return null;
	}

	public List<Hid> getHids(HidQualifier[] qualifiers, boolean local) {
		// to be implemented by derivates
		return null;
	}

	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean local,
			boolean enterEncryptedCode) {
		// to be implemented by derivates
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
		return false;
	}

	public IHidHolder getHidHolder() {
		return null;
	}

	public String getNameForDiagram() {
		return getName();
	}

	public LibraryPackageScope getLibPkgScope() {
		return null;
	}

	public boolean isDirtyElement() {
		return false;
	}

	/**
	 * Raw member collection. removeDirtyElements walks it and removes entries through its
	 * iterator.
	 */
	public Collection<RfNamedElement> internalGetRawLocalMembers() {
		return null;
	}

	public Collection<RfNamedElement> getLocalMembers() {
		return null;
	}

	/**
	 * Single-level lookup that internalGetMember relies on. The base class holds no members, so it
	 * never finds one.
	 */
	public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> classes,
			String name, boolean isAmbiguousCheck, IRfElementFilter filter) {
		return null;
	}

	/**
	 * Old completion signature. It logs an error and adds nothing to result.
	 */
	@Deprecated
	final public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, int matchType,
			int local, boolean isFirst, AccessModifier accessModifier, IRfElementFilter elementFilter) {
		DVTLogger.INSTANCE.logError("Unused API");
	}

	/**
	 * Collects elements whose names match prefix into result. Writes go through a wrapper that
	 * refuses duplicates. Reaching the filter's size limit raises MaxSizeReachedException, which
	 * is caught here and simply ends the search early.
	 */
	public final void getElementsWithPrefix(Collection<IRfNamedElement> result, RfDefElement lexicalScope,
			Determinant determinant, String prefix, int matchType, int local, boolean isFirst,
			AccessModifier accessModifier, IRfElementFilter elementFilter) {
		try {
			final Collection<IRfNamedElement> noDuplicatesResultWrapper = NoDuplicatesCollectionWrapper.wrap(result);

			internalGetMembers(new VisitedCheck(), lexicalScope, noDuplicatesResultWrapper, determinant, null, prefix,
					matchType, local, isFirst, accessModifier, elementFilter);
		} catch (MaxSizeReachedException e) {
		}
	}

	/**
	 * Recursive worker for completion. local sets the depth: 1 means own members only, 2 adds
	 * parent classes, 3 adds imports, and 4 or more adds enclosing scopes. The same VisitedCheck
	 * bits as in internalGetMember stop repeat visits.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends IRfNamedElement> void internalGetMembers(VisitedCheck visited, RfDefElement lexicalScope,
			Collection<T> result, Determinant determinant, Class<T> clazz, String prefix, int matchType, int local,
			boolean isFirst, AccessModifier accessModifier, IRfElementFilter elementFilter)
			throws MaxSizeReachedException {

		// Unlike internalGetMember, this walk requires a filter. Callers that want no restriction
		// pass a filter that accepts everything.
		Assert.isNotNull(elementFilter);

		if (visited.isVisited(this, 7)) {
			// visited
			return;
		}

		if (!visited.isVisited(this, 1)) {
			// local search
			visited.visit(this, 1);

			getLocalMembers(result, determinant, clazz, prefix, matchType, isFirst, elementFilter);

			if (local == 1) {
				return;
			}

			// Parent classes are searched with local 2, so they add their own members and their
			// parents but never imports or outer scopes. SHOW_PRIVATE becomes SHOW_PROTECTED, so a
			// subclass does not see its parents' private members.
			if (this instanceof RfClassType) {
				IRfClassType parentClass = ((RfClassType) this).getParent();

				accessModifier = accessModifier == AccessModifier.SHOW_PRIVATE ? AccessModifier.SHOW_PROTECTED
						: accessModifier;

				if (parentClass != null) {
					((RfNamedElement) parentClass).internalGetMembers(visited, null, result, determinant, null, prefix,
							matchType, 2, isFirst, accessModifier, elementFilter);
				}
			}
		}
		// local search

		if (local == 1) {
			return;
		}

		if (local == 2) {
			return;
		}

		if (!visited.isVisited(this, 2)) {
			// import search
			visited.visit(this, 2);

			// Imports are listed without a lexical scope, and only for the first part of a path at
			// depth 3 or more.
			if (isFirst && local > 2) {
				Collection<RfImportElement> importedElements = getImportedElements(null);

				if (importedElements != null && !importedElements.isEmpty()) {
					for (RfImportElement importedElement : importedElements) {
						if (importedElement == null) {
							// NPE protection
							continue;
						}

						if (visited.isVisited(importedElement, 2)) {
							// import search
							continue;
						}

						// An import the filter rejects is skipped, unless it imports this
						// element's own enclosing scope.
						if (elementFilter != null && importedElement.getElement() != this.enclosingScope
								&& !elementFilter.validImport(importedElement)) {
							continue;
						}

						RfMembersContainer importedScope = importedElement.getElement();
						if (importedElement.isWildcard()) {
							// wildcard import
							if (importedScope.isEnclosingOf(this)) {
								// avoid cycles
								continue;
							}

							// An empty or null prefix matches every name. Otherwise the name must
							// match under matchType.
							if ((clazz == null || clazz.isInstance(importedScope))
									&& elementFilter.validElement(importedScope)
									&& (prefix == null || prefix.isEmpty()
											|| DVTStringUtil.matchesWithFlags(importedScope.getName(), prefix, matchType))) {
								result.add((T) importedScope);

								// The size is checked after each addition. For example, with a
								// limit of 50, the 50th addition throws and ends the whole walk.
								if (result.size() == elementFilter.resultMaxSize()) {
									throw new MaxSizeReachedException();
								}
							}

							Determinant tempDeterminant = importedScope.getDeterminant(SemanticUtils
									.getLexicalScope(lexicalScope));

							visited.visit(importedScope, 4);

							// Searched with depth 1, so only the wildcard scope's direct members
							// are offered, never its parents, imports or outer scopes.
							importedScope.internalGetMembers(visited, null, result, tempDeterminant, null, prefix,
									matchType, 1, isFirst, accessModifier, elementFilter);

							visited.remove(importedScope, 4);
						} else if (clazz == null || clazz.isInstance(importedScope)) {
							visited.visit(importedScope, 2);

							if (elementFilter.validElement(importedScope)
									&& (prefix == null || prefix.isEmpty()
											|| DVTStringUtil.matchesWithFlags(importedScope.getName(), prefix, matchType))) {
								result.add((T) importedScope);

								if (result.size() == elementFilter.resultMaxSize()) {
									throw new MaxSizeReachedException();
								}
							}
						}
					}
				}
			}
		}
		// import search

		if (local <= 3) {
			return;
		}
		if (elementFilter instanceof InnerScopeElementFileter) {
			return;
		}
		if (!isFirst) {
			return;
		}
		if (this instanceof RfPredefinedType) {
			return;
		}
		if (elementFilter instanceof InnerScopeElementFileter) {
			return;
		}

		if (!visited.isVisited(this, 4)) {
			// enclosing scope search
			visited.visit(this, 4);

			RfNamedElement enclosing = null;

			RfDefElement enclosingLexicalScope = lexicalScope == null ? null : lexicalScope.getParentLexicalScope();
			// At file level the search climbs to the package, and the lexical scope is dropped for
			// the rest of the climb.
			if (enclosingLexicalScope == null || enclosingLexicalScope instanceof RfFileDef) {
				if (this instanceof RfPackage) {
					enclosing = getEnclosingScope();
				} else {
					enclosing = getEnclosingScope(RfPackage.class);
				}

				enclosingLexicalScope = null;
			} else {
				enclosing = enclosingLexicalScope.getNamedElement();
			}

			if (enclosing == null || enclosing instanceof RfProject || this instanceof RfPredefinedType) {
				return;
			}

			if (enclosing instanceof RfLibrary) {
				determinant = RfPackage.ANY_DETERMINANT;
			} else if (enclosing instanceof RfPackage && !((RfPackage) enclosing).isMainPackage()) {
				determinant = Determinant.extend(determinant, enclosing.getName());
			}

			if (this instanceof RfClassType && enclosing instanceof RfClassType) {
				elementFilter = EnclosingScopeElementFileter.create(elementFilter);
			} else if (this instanceof RfCovergroup && !((RfCovergroup) this).isInline()) {
				elementFilter = EnclosingScopeElementFileter.create(elementFilter);
			}

			// The same depth is passed on, so each outer scope also runs its import and enclosing
			// phases.
			enclosing.internalGetMembers(visited, enclosingLexicalScope, result, determinant, clazz, prefix, matchType,
					local, isFirst, accessModifier, elementFilter);
		}
	}

	public boolean hasLocalMembers() {
		return false;
	}

	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> classes,
			IRfNamedElement exclude, Set<IRfNamedElement> visited, List<String> enumNameProposals, boolean isFirst,
			boolean isLast, boolean isOnlyType, boolean skipParents) {
		return null;
	}

	/**
	 * Runtime class of the element. Subclasses can report a different class for class-based
	 * queries.
	 */
	public Class<? extends IRfNamedElement> getCustomClass() {
		return (Class<? extends IRfNamedElement>) getClass();
	}

	@Deprecated
	final public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> clazz, String prefix,
			List<String> enumPrefixProposals, int matchType, boolean isFirst, AccessModifier accessModifier, IRfElementFilter elementFilter) throws MaxSizeReachedException {
		DVTLogger.INSTANCE.logError("Unused API");
	}

	/**
	 * Completion counterpart of getLocalMember. It adds nothing here.
	 */
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Determinant determinant, Class<T> clazz, String prefix,
			int matchType, boolean isFirst, IRfElementFilter elementFilter) throws MaxSizeReachedException {
		return;
	}

	public boolean hasReferenceToIdentifierName(String name) {
		return false;
	}

	@Override
	public String getKindName() {
		// The kind label comes from the RfKind entry chosen for this element's runtime type.
		return RfKind.of(this).getName();
	}

	public boolean isNonStandard() {
		return false;
	}

	public String elementPathName() {
		return getName();
	}

	/**
	 * Resolves a path segment as a direct member with the any-match determinant. It reads only
	 * name and classes.
	 */
	public IRfNamedElement elementPathMember(String name, boolean isFirst, boolean isLast, boolean includeEnums,
			boolean isOnlyType, IRfNamedElement bindInstanceScope, Set<Class<? extends IRfNamedElement>> classes,
			IRfNamedElement exclude, ParserPath parserPath, int line) {
		return getLocalMember(RfPackage.ANY_DETERMINANT, classes, name, false, null);
	}

	@Override
	public String getKey() {
		return getName();
	}

	protected void addMember(String packageName, boolean isExtendLayer, RfNamedElement element) {
	}

	/**
	 * Removes members left with no declarations after a reparse, working bottom-up. Children of
	 * containers and parameters of template structs are cleaned before their owner is checked, so
	 * an owner whose last child was removed can itself go in the same pass. isRemoveImports,
	 * parserPath and project are only passed down. Collections walked here must allow removal
	 * through their iterators.
	 */
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> iterator, boolean isRemoveImports,
			ParserPath parserPath, RfProject project) {
		while (iterator.hasNext()) {
			final RfNamedElement member = iterator.next();
			if (member instanceof RfMembersContainer) {
				Collection<RfNamedElement> children = member.internalGetRawLocalMembers();
				if (children != null && !children.isEmpty()) {
					removeDirtyElements(children.iterator(), isRemoveImports, parserPath, project);
				}
			}
			if (member instanceof RfTemplateStruct) {
				Collection<RfTemplateParam> parameters = ((RfTemplateStruct) member).getParameters();
				if (parameters != null && !parameters.isEmpty()) {
					removeDirtyElements(parameters.iterator(), isRemoveImports, parserPath, project);
				}
			}
			// An extend duplicate is judged only by its children. It is removed when its child
			// collection exists and is empty after cleaning, and it skips the declaration check
			// below.
			if (member instanceof RfExtendDuplicate) {
				Collection<RfNamedElement> children = member.internalGetRawLocalMembers();
				if (children != null && !children.isEmpty()) {
					removeDirtyElements(children.iterator(), isRemoveImports, parserPath, project);
				}
				if (children != null && children.isEmpty()) {
					iterator.remove();
				}
				continue;
			}

			// Predefined members are kept even though they have no layers.
			if (!member.isPredefined() && member.hasNoDefs(false)) {
				iterator.remove();
			}
		}
	}

	protected void removeDirtyElements(ParserPath parserPath, boolean isRemoveImports, RfProject project) {
		Collection<RfNamedElement> members;
		if ((members = getLocalMembers()) != null && !members.isEmpty()) {
			removeDirtyElements(members.iterator(), isRemoveImports, parserPath, project);
		}
	}

	protected boolean internalCheckExisting(RfNamedElement existing, RfNamedElement element) {
		return false;
	}

	public abstract String getContextType();

	public abstract String getSemanticErrorCodeForDuplicate();

	public void setEnclosingScope(RfNamedElement enclosingScope) {
		this.enclosingScope = enclosingScope;
	}

	/**
	 * Registers this element with the layer first, then appends the layer. The list is only marked
	 * unsorted here, so the cost of sorting is paid once at the next getLayers call.
	 */
	public void addLayer(RfProject project, RfDefElement layer) {
		layer.addNamedElement(this);

		if (this.layers == null) {
			this.layers = new ArrayList<RfDefElement>();
		}
		this.layers.add(layer);
		unsortedLayers = true;
	}

	private void sortLayers() {
		if (this.layers == null) {
			return;
		}

		// Sorts by the layers' natural order, which decides which layer getDeclaration returns and
		// the order of duplicate reports.
		Collections.sort(layers);
	}

	protected void reorderLayers() {
		sortLayers();
	}

	/**
	 * A null layer, or a layer list that is empty or missing, leaves the list unchanged.
	 */
	protected void removeLayer(RfDefElement layer) {
		isConstraintUsed = false;
		if (this.layers == null || layers.isEmpty() || layer == null) {
			return;
		}

		unsortedLayers = true;
		layers.remove(layer);
	}

	/**
	 * Returns an immutable empty list when no layer was ever added. Otherwise it returns the
	 * internal list, so callers must not change it.
	 */
	public List<RfDefElement> getLayers() {
		if (this.layers == null) {
			return Collections.emptyList();
		}

		if (unsortedLayers) {
			sortLayers();
		}

		unsortedLayers = false;
		return this.layers;
	}

	public List<RfNamedElement> getLocalMembers(Determinant determinant, Set<Class<? extends IRfNamedElement>> classes) {
		return null;
	}

	/**
	 * Keyed by string in insertion order. The base collectMembersForElab adds nothing, so the
	 * returned collection is empty unless a subclass fills the map.
	 */
	public Collection<RfNamedElement> getMembersForElab(Determinant determinant,
			Set<Class<? extends IRfNamedElement>> classes, IRfElementFilter elementFilter) {
		Map<String, RfNamedElement> result = new LinkedHashMap<String, RfNamedElement>();
		collectMembersForElab(result, determinant, classes, true, elementFilter);
		return result.values();
	}

	public void collectMembersForElab(Map<String, RfNamedElement> result, Determinant determinant,
			Set<Class<? extends IRfNamedElement>> classes, boolean collectPredefinedAndActionQualifiedFields,
			IRfElementFilter elementFilter) {
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}

	public boolean isAnonymous() {
		// Anonymous names carry both markers: for example "[anonymous:3]" qualifies, while
		// "anonymous" does not.
		if (name.startsWith(ANONYMOUS_PREFIX) && name.endsWith(ANONYMOUS_SUFIX)) {
			return true;
		}

		return false;
	}

	/**
	 * Looks for a member of the exact same runtime class and name in the parents of the enclosing
	 * struct, nearest parent first. If this element is itself a struct, its own parents are
	 * searched. It returns the first match's declaration, or null.
	 */
	public RfDefElement getLayerInLikeParent() {
		final String name = getName();

		IRfClassType parent = getEnclosingScope(RfStruct.class);

		while (parent != null && (parent = parent.getParent()) != null) {
			final RfNamedElement parentConstraint = parent.getLocalMember(null,
					Collections.<Class<? extends IRfNamedElement>> singleton(getClass()), name, false, null);

			if (parentConstraint != null) {
				return parentConstraint.getDeclaration();
			}
		}

		return null;
	}

	/**
	 * @return the package name where the reference is defined
	 */
	public String getPackageName() {
		// Only a declaration whose isIs() is true supplies a package. Any other element is
		// reported as belonging to main.
		RfDefElement declaration = getDeclaration();
		if (declaration != null && declaration.isIs()) {
			return declaration.getPackageName();
		}

		return "main";
	}

	@Override
	public String toString() {
		return getName() + " : " + super.toString();
	}

	@Deprecated
	final public Collection<? extends IRfNamedElement> getMembers(final boolean rawMembers,
			final boolean unpackDuplicates) {
		DVTLogger.INSTANCE.logError("Unused API");
		return null;
	}

	@Deprecated
	final public IRfNamedElement getLocalMember(final Set<Class<? extends IRfNamedElement>> classes, final String name,
			IRfNamedElement exclude) {
		DVTLogger.INSTANCE.logError("Unused API");
		return null;
	}

	final public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classes,
			IRfNamedElement exclude, boolean isFirst, boolean isLast, boolean includeEnums, boolean isOnlyType,
			boolean skipParents) {
		DVTLogger.INSTANCE.logError("Unused API");
		return null;
	}

	public void setConstraintUsed() {
		this.isConstraintUsed = true;
	}

	public boolean isConstraintUsed() {
		return isConstraintUsed;
	}

	public String printScope() {
		final StringBuilder result = new StringBuilder();
		printScope(result, false);
		return result.toString();
	}

	/**
	 * Builds a dotted prefix from the outermost scope inward, leaving out the starting element.
	 * The scope directly under the project is not printed either: for field f in struct S in a
	 * package under the project, the prefix is "S." and getFullNameLabel gives "S.f". Names that
	 * are empty or null add nothing.
	 */
	public void printScope(StringBuilder result, boolean appendThis) {
		RfNamedElement scope = getEnclosingScope();

		if (scope instanceof RfProject) {
			return;
		}

		if (scope != null) {
			scope.printScope(result, true);
		}

		if (appendThis && this.name != null && !this.name.isEmpty()) {
			result.append(name).append('.');
		}
	}

	@Override
	public String getFullNameLabel() {
		return printScope() + getName();
	}

	public boolean isAction(boolean includeAbstract) {
		return false;
	}

	public boolean isComponent() {
		return false;
	}

	/**
	 * There is no size for a general element, so the base class throws.
	 */
	public int sizeof() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Members of the std_pkg, addr_reg_pkg and executor_pkg packages count as core library
	 * members. So do members of a template instance whose template struct counts, checked
	 * recursively.
	 */
	public boolean isCoreLibMember() {
		String packageName = getPackageName();
		if ("std_pkg".equals(packageName)) {
			return true;
		}

		if ("addr_reg_pkg".equals(packageName)) {
			return true;
		}

		if ("executor_pkg".equals(packageName)) {
			return true;
		}

		if (enclosingScope instanceof RfTemplateInstance
				&& ((RfTemplateInstance) enclosingScope).getTemplateStruct().isCoreLibMember()) {
			return true;
		}

		return false;
	}

	/**
	 * Compares against getPackageName, so elements without an isIs declaration match only "main".
	 * Members of template instances take their template struct's answer.
	 */
	public boolean isPackageMember(String packageName) {
		final String candidateName = getPackageName();

		if (packageName.equals(candidateName)) {
			return true;
		}

		if (enclosingScope instanceof RfTemplateInstance
				&& ((RfTemplateInstance) enclosingScope).getTemplateStruct().isPackageMember(packageName)) {
			return true;
		}

		return false;
	}

	public boolean isExecutorPkgMember() {
		return isPackageMember("executor_pkg");
	}

	public boolean isAddrRegPkgMember() {
		return isPackageMember("addr_reg_pkg");
	}

	public boolean isCoreLibInstanceOf(String... names) {
		return false;
	}

	public boolean isNumericType() {
		return false;
	}

	public boolean isFloatType() {
		return false;
	}

	public boolean isInternal() {
		return name.startsWith("___internal_");
	}

	/**
	 * Joins scope names with "::". Elements with no scope, or whose scope is a main package, start
	 * the name with no prefix: field f in struct S declared in a main package gives "S::f".
	 */
	public void getQualifiedName(StringBuilder name) {
		if (enclosingScope == null) {
			name.append(getName());
		} else if (enclosingScope instanceof RfPackage && ((RfPackage) enclosingScope).isMainPackage()) {
			name.append(getName());
		} else {
			enclosingScope.getQualifiedName(name);
			name.append("::").append(getName());
		}
	}

	public boolean isStatic() {
		return false;
	}

	public IHidBuilders getHidBuilders() {
		return HidUtils.DEFAULT_BUILDERS;
	}
}
