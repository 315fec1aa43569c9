/*
 * Computes content-assist proposals for R2L text at a document offset. getProposals tokenizes and
 * parses the document, then walks the resulting AST with an R2LWalker that is given this manager,
 * so the walker can call back into the candidate methods here for enums, types, expressions,
 * covergroup mappings, options and match-block enums. Each candidate method first checks its scope
 * container. It then collects matches from the reflection model through getElementsWithPrefix with
 * an element filter and sorts them. When the container is unusable it returns a one-element array
 * holding an R2LNoProposalElement. The match type built in the constructor and the proposal cap
 * are shared by the lookups.
 */
package ro.evvono.pssdt.r2lparser;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.IRfAssociatedType;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.RfAssociatedType;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfClassType;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMembersContainer;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfPredefinedField;
import ro.evvono.pssdt.model.reflection.RfPredefinedMethod;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;

/**
 * Specific manager for R2L content assist.
 */
public class R2LProposalManager extends R2LManager {

	/**
	 * Cap returned by resultMaxSize in each element filter below.
	 */
	public static final int MAX_NOF_TOTAL_PROPOSALS = 50;
	/**
	 * Match-type bit set handed to every prefix lookup; it is set once in a constructor and not
	 * changed afterwards.
	 */
	private int fMatchType;

	/**
	 * Create a new code completion manager.
	 * 
	 * @param rfProject
	 *            the project model associated with this completion.
	 * @param initialScope
	 *            the initial scope where the completion will take place.
	 */
	public R2LProposalManager(RfProject rfProject, RfDefElement initialScope, IResource file, IDocument document, int documentOffset) {
		super(rfProject, initialScope, file, document, documentOffset, documentOffset);

		// The three content-assist matching preferences are read from the plugin store each time a
		// manager is created.
		boolean ignoreCase = PSSPlugin.getDefault().getPreferenceStore().getBoolean("ca.ignore_case");
		boolean camelCase = PSSPlugin.getDefault().getPreferenceStore().getBoolean("ca.camel_case");
		boolean prefix = PSSPlugin.getDefault().getPreferenceStore().getBoolean("ca.prefix_match");

		// Bit 8 follows ignore_case and bit 4 follows camel_case. Bit 2 is set when prefix_match
		// is on or camel case is off, so without camel case bit 2 is always present. Example:
		// ignore case on, camel case on, prefix off gives 8|4|0 = 12; all three off gives 0|0|2 =
		// 2.
		fMatchType = ((ignoreCase) ? 8 : 0)
				| ((camelCase) ? 4 : 0)
				| ((prefix || !camelCase) ? 2 : 0);
	}

	/**
	 * Variant whose match type does not come from the preferences; both offsets passed to the
	 * superclass are the given offset.
	 */
	public R2LProposalManager(RfProject rfProject, RfDefElement initialScope, IResource file, IDocument document, int offset, boolean wordDistanceSearch) {
		super(rfProject, initialScope, file, document, offset, offset);

		// Fixed value 48, made of bits 32 and 16, which no preference-based value above can
		// produce, since those use only bits 8, 4 and 2.
		fMatchType = 48;
	}

	@Override
	public R2LResultContainer getProposals() {
		// Any exception during tokenizing, parsing or walking is logged, and the method then
		// returns null instead of a result.
		try {

			// Without an initial scope no lookup can be made, so there is nothing to propose.
			if (fInitialScope == null) {
				return null;
			}

			R2LResultContainer result = null;

			R2LScopeContainer scopeContainer = new R2LScopeContainer(fInitialScope);

			R2LWalker walker = new R2LWalker(this);
			R2LTokenizer lexer = new R2LTokenizer(fDocument, fDocumentOffset, false);

			// field declarations are not allowed inside constraint blocks
			RfNamedElement namedElement = fInitialScope.getNamedElement();
			// Any element other than an RfBlock, or a block that is not a constraint, keeps field
			// declarations enabled for the parser.
			boolean allowFieldDecl = !(namedElement instanceof RfBlock) || !((RfBlock) namedElement).isConstraint();
			
			R2LParser parser = new R2LParser(lexer, allowFieldDecl, false);
			// rules() must run before getAST(), which returns the tree it built; a null tree skips
			// the walk and leaves result null.
			parser.rules();
			AST pAST = parser.getAST();

			// -------------------
			// Find scope
			if (pAST != null) {
				// The walker may call back into this manager's candidate methods, and it returns a
				// container describing what was found, or null.
				result = walker.rules(pAST, scopeContainer);
			}
			// we can have different kinds of proposals in the same place
			if (result == null || (!result.isNumber && !result.hasProposals() && result.allowProposals())) {
				// maybe this is a new expression?
				scopeContainer.accessKind = 0;
				// Reached when the walk returned null, or found no candidates at an empty path
				// outside a number. accessKind was reset to 0 just above, so the expression filter
				// treats the lookup as non-static access. The earlier path and prefix survive into
				// the new result, and a missing prefix becomes an empty string.
				List<String> path = result == null ? null : result.path;
				String prefix = result == null || result.prefix == null ? "" : result.prefix;

				// parse expression
				result = new R2LResultContainer();
				// Expression members of the initial scope with no left-hand side, so the enum
				// shortcut in getExprCandidates is not taken.
				result.candidates = getExprCandidates(scopeContainer, null, prefix);
				result.prefix = prefix;
				result.path = path;
			}

			// -------------------
			// Nothing found: return a single "no proposal" element

			if (!result.isNumber && !result.hasProposals()) {
				// Still empty, for example a non-empty path with no candidates, which skips the
				// fallback. The result becomes a single no-proposal entry that keeps the path and
				// clears the prefix. Number results pass through even without candidates.
				List<String> path = result.path;
				result = new R2LResultContainer();
				result.candidates = new RfNamedElement[] { new R2LNoProposalElement() };
				result.prefix = "";
				result.path = path;
			}
			// Every non-null result carries the scope the completion started from.
			result.initialScope = fInitialScope;
			return result;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	@Override
	public List<RfWNamedElementAndScope> getElements() {
		// This manager offers no element list; callers receive null.
		return null;
	}

	/**
	 * Returns the items of the enum type in scopeContainer.scope that match prefix, minus any
	 * whose name is in enums, sorted by the lexical sorter for prefix. A null container, a null
	 * scope, a non-enum scope or no matching items yields the single no-proposal entry. If every
	 * match is listed in enums, the result is an empty array rather than that entry. Example:
	 * items A, B and C with enums = [B] give [A, C].
	 */
	@Override
	public RfNamedElement[] getEnumCandidates(R2LScopeContainer scopeContainer, List<String> enums, String prefix) {

		if (scopeContainer == null || scopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		IRfScopeElement scope = scopeContainer.scope;

		if (!(scope instanceof RfEnumType)) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		List<IRfNamedElement> candidates = new ArrayList<>();

		// Accepts only enum items and permits enum elements, up to the shared cap.
		IRfElementFilter elementFilter = new IRfElementFilter() {

			@Override
			public boolean validElement(IRfNamedElement candidate) {
				if (candidate instanceof RfEnumItem) {
					return true;
				}
				return false;
			}

			@Override
			public boolean allowEnumElement() {
				return true;
			}

			@Override
			public int resultMaxSize() {
				return MAX_NOF_TOTAL_PROPOSALS;
			}
		};

		((RfEnumType) scope).getElementsWithPrefix(candidates, fInitialScope, fDeterminant, prefix, fMatchType,
				1, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);

		if (candidates.isEmpty()) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		if (enums != null && !enums.isEmpty()) {
			// Removing through the iterator drops already listed names while walking the list; a
			// null or empty enums list keeps all candidates.
			for (Iterator<IRfNamedElement> i = candidates.iterator(); i.hasNext();) {
				IRfNamedElement candidate = i.next();
				if (enums.contains(candidate.getName())) {
					i.remove();
				}
			}
		}

		RfNamedElement[] sortedCandidates = candidates.toArray(new RfNamedElement[candidates.size()]);
		Arrays.sort(sortedCandidates, R2LUtils.getLexicalSorter(prefix));

		return sortedCandidates;
	}

	@Override
	public RfNamedElement[] getEnumCandidates(R2LScopeContainer scopeContainer, String prefix) {
		// Same lookup with nothing excluded.
		return getEnumCandidates(scopeContainer, null, prefix);
	}

	/**
	 * Collects type names visible from the scope in scopeContainer, filtered by typeKind and, when
	 * likeContainer gives a class type, by isLike against it. A null typeKind also admits
	 * package-level methods and fields, static constants and enum items. When the scope has no
	 * named element, the project's main package is used instead; if that is also null, or the
	 * container is unusable, the single no-proposal entry is returned. Results go into a set, so
	 * duplicates appear once, and are sorted with the context sorter.
	 */
	@Override
	public RfNamedElement[] getTypeCandidates(R2LScopeContainer scopeContainer, String prefix, boolean showCompAndPkg,
			final String typeKind, R2LScopeContainer likeContainer) {

		if (scopeContainer == null || scopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		IRfScopeElement scopeElement = scopeContainer.scope;

		if (!(scopeElement instanceof IRfScope)) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		RfNamedElement scope = ((IRfScope) scopeElement).getNamedElement_2();
		if (scope == null) {
			scope = fRfProject.getMainPackage();
		}

		if (scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		RfNamedElement likeStruct = getLikeStruct(likeContainer);

		Set<IRfNamedElement> candidates = new HashSet<>();

		IRfElementFilter elementFilter = new IRfElementFilter() {

			@Override
			public boolean validElement(IRfNamedElement candidate) {
				// filter template candidates
				if (candidate instanceof RfTemplateInstance) {
					return false;
				}
				
				// The three null-typeKind cases come before the non-standard check, so they are
				// admitted even when marked non-standard.
				if (typeKind == null && (candidate instanceof RfMethod || candidate instanceof RfField) && candidate.getEnclosingScope() instanceof RfPackage) {
					// top level methods and fields are allowed when no type kind is required
					return true;
				}

				if (typeKind == null && candidate instanceof RfField && ((RfField)candidate).getFieldModifier() == FieldModifier.STATIC_CONST) {
					// static constants are allowed when no type kind is required
					return true;
				}
				
				if (typeKind == null && candidate instanceof RfEnumItem) {
					// enum items are allowed when no type kind is required
					return true;
				}
				
				// Each check returns at once, so a later rule only sees candidates that passed
				// every earlier one.
				if (candidate instanceof RfNamedElement && ((RfNamedElement) candidate).isNonStandard()) {
					return false;
				}

				// components and packages are shown only when requested
				if (!showCompAndPkg && (candidate instanceof RfPackage || (candidate instanceof RfStruct && ((RfStruct) candidate).getStructKind() == StructKind.COMPONENT))) {
					return false;
				}

				// input/output and lock/share end the filter here with a direct answer, so the
				// alias, like-struct and kind checks below never apply to them.
				if ("input".equals(typeKind) || "output".equals(typeKind)) {
					// for input and output only data flow and state types are allowed
					
					return candidate instanceof RfStruct
							&& (((RfStruct) candidate).getStructKind() == StructKind.STATE
									|| ((RfStruct) candidate).getStructKind() == StructKind.BUFFER
									|| ((RfStruct) candidate).getStructKind() == StructKind.STREAM);
				}

				if ("lock".equals(typeKind) || "share".equals(typeKind)) {
					// for "lock" and "share" only resources are allowed
					
					return candidate instanceof RfStruct
							&& (((RfStruct) candidate).getStructKind() == StructKind.RESOURCE);
				}

				// Passes any type-like candidate when typeKind is null or not one of the listed
				// kinds, for example "component". Packages and components have already been
				// rejected above unless showCompAndPkg is set.
				if (!(typeKind != null
						&& ("enum".equals(typeKind) || "action".equals(typeKind) || "struct".equals(typeKind)
								|| "buffer".equals(typeKind) || "stream".equals(typeKind) || "state".equals(typeKind)
								|| "resource".equals(typeKind)))
						&& (candidate instanceof RfStruct || candidate instanceof RfEnumType
								|| candidate instanceof RfCovergroup || candidate instanceof RfTypeAlias
								|| candidate instanceof RfPackage || candidate instanceof RfPredefinedType)) {
					// without a specific type kind any type is allowed
					return true;
				}

				// From here on an alias is judged by the type it stands for, so an alias of an
				// action passes the "action" kind check.
				if (candidate instanceof RfTypeAlias) {
					candidate = ((RfTypeAlias) candidate).getAssociatedType();
				}

				// components are allowed once a prefix is typed
				if (prefix.length() > 0 && candidate instanceof RfStruct
						&& ((RfStruct) candidate).getStructKind() == StructKind.COMPONENT) {
					return true;
				}
				// packages are allowed once a prefix is typed, unless a component is required
				if (prefix.length() > 0 && !"component".equals(typeKind) && candidate instanceof RfPackage) {
					return true;
				}

				// With a like struct of class type, only class types that are like it pass, and
				// the kind checks below are skipped.
				if (likeStruct instanceof RfClassType) {
					if (!(candidate instanceof RfClassType)) {
						return false;
					}
					return ((RfClassType) candidate).isLike((RfClassType) likeStruct);
				}

				if ("enum".equals(typeKind) && (candidate instanceof RfEnumType)) {
					return true;
				}

				if ("action".equals(typeKind) && candidate instanceof RfStruct
						&& (((RfStruct) candidate).getStructKind() == StructKind.ACTION
								|| ((RfStruct) candidate).getStructKind() == StructKind.ACTION_ABSTRACT)) {
					return true;
				}
				if ("struct".equals(typeKind) && candidate instanceof RfStruct
						&& (((RfStruct) candidate).getStructKind() == StructKind.STRUCT)) {
					return true;
				}
				if ("buffer".equals(typeKind) && candidate instanceof RfStruct
						&& (((RfStruct) candidate).getStructKind() == StructKind.BUFFER)) {
					return true;
				}
				if ("stream".equals(typeKind) && candidate instanceof RfStruct
						&& (((RfStruct) candidate).getStructKind() == StructKind.STREAM)) {
					return true;
				}
				if ("state".equals(typeKind) && candidate instanceof RfStruct
						&& (((RfStruct) candidate).getStructKind() == StructKind.STATE)) {
					return true;
				}
				if ("resource".equals(typeKind) && candidate instanceof RfStruct
						&& (((RfStruct) candidate).getStructKind() == StructKind.RESOURCE)) {
					return true;
				}

				return false;
			}

			@Override
			public boolean allowEnumElement() {
				return false;
			}

			@Override
			public int resultMaxSize() {
				return MAX_NOF_TOTAL_PROPOSALS;
			}
		};

		// The two branches differ only in the sixth argument, 4 versus 2; the same filter applies
		// in both.
		if (showCompAndPkg) {
			scope.getElementsWithPrefix(candidates, fInitialScope, fDeterminant, prefix, fMatchType, 4,
					true, IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);
		} else {
			scope.getElementsWithPrefix(candidates, fInitialScope, fDeterminant, prefix, fMatchType,
					2, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);
		}

		RfNamedElement[] sortedCandidates = candidates.toArray(new RfNamedElement[candidates.size()]);

		Arrays.sort(sortedCandidates, R2LUtils.getContextSorter(prefix));

		return sortedCandidates;
	}

	/**
	 * Gives the associated type of an RfAssociatedType scope, or the struct itself for an RfStruct
	 * scope. Otherwise it returns null, which leaves the like-struct rule in the type filter
	 * unused.
	 */
	private RfNamedElement getLikeStruct(R2LScopeContainer likeContainer) {
		if (likeContainer != null && likeContainer.scope instanceof RfAssociatedType) {
			return ((RfAssociatedType) likeContainer.scope).getAssociatedType();
		} else if (likeContainer != null && likeContainer.scope instanceof RfStruct) {
			return (RfNamedElement) likeContainer.scope;
		}
		return null;
	}

	/**
	 * Proposes methods, fields and named blocks of the scope in rightScopeContainer, after
	 * resolving an alias scope to its type. When the left side is an enum type and this is the
	 * first path element, matching enum items are returned if there are any. Otherwise candidates
	 * are filtered by static or non-static access, by the previous path element, and, for an enum
	 * left side, by the member's type. A scope that is not a members container yields the single
	 * no-proposal entry.
	 */
	@Override
	public IRfNamedElement[] getExprCandidates(R2LScopeContainer rightScopeContainer,
			final R2LScopeContainer leftScopeContainer, String prefix) {

		if (rightScopeContainer == null || rightScopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		IRfScopeElement scopeElement = rightScopeContainer.scope;

		if (!(scopeElement instanceof IRfScope)) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		RfNamedElement scope = ((IRfScope) scopeElement).getNamedElement_2();
		if (scope instanceof RfTypeAlias) {
			scope = ((RfTypeAlias) scope).getAssociatedType();
		}
		if (scope == null || !(scope instanceof RfMembersContainer)) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		// leftScope is null when there is no left container or it has no scope; otherwise that
		// scope is cast to IRfScope.
		final IRfNamedElement leftScope = leftScopeContainer != null && leftScopeContainer.scope != null
				? ((IRfScope) leftScopeContainer.scope).getNamedElement_2() : null;

		// A null or empty path marks the first element of an access chain. That element uses 4
		// instead of 2 in the lookup and is exempt from the 'comp' rule and the non-static rule.
		final boolean isFirstElement = (rightScopeContainer.path == null || rightScopeContainer.path.isEmpty());

		if (leftScope instanceof RfEnumType && isFirstElement) {
			RfNamedElement[] result = getEnumCandidates(leftScopeContainer, prefix);
			// The method falls through to member lookup when the enum lookup gives only the
			// no-proposal entry.
			if (result != null && result.length > 0 && !(result[0] instanceof R2LNoProposalElement)) {
				return result;
			}
		}

		Set<IRfNamedElement> candidates = new HashSet<>();

		IRfElementFilter elementFilter = new IRfElementFilter() {

			@Override
			public boolean validElement(IRfNamedElement candidate) {
				// filters for PSS grammar
				if (SemanticUtils.isPrevStateField(candidate)) {
					// previous state cannot be reached through a previous state or an input field
					if (SemanticUtils.isPrevStateField(rightScopeContainer.prevElement)) {
						return false;
					}
					if (rightScopeContainer.prevElement instanceof RfField && ((RfField)rightScopeContainer.prevElement).isInput()) {
							return false;
					}
				}
				// 'comp' allowed only at beginning
				if (!isFirstElement && candidate instanceof RfPredefinedField && "comp".equals(candidate.getName())) {
					return false;
				}
				// 'sum' or 'size' not allowed
				if (candidate instanceof RfPredefinedField && candidate.getEnclosingScope() instanceof RfCollectionType &&
						("sum".equals(candidate.getName()) || "size".equals(candidate.getName()))) {
					return false;
				}
				// after a static access, predefined methods must belong to the accessed scope
				if (!isFirstElement && rightScopeContainer.accessKind == 1 && candidate instanceof RfPredefinedMethod
						&& candidate.getEnclosingScope() != rightScopeContainer.scope) {
					return false;
				}
				// static access is allowed only if the element is static
				if (rightScopeContainer.accessKind == 1
						&& !SemanticUtils.hasStaticAccess((RfNamedElement) candidate)) {
					// With the next check: when accessKind is 1, only static elements are kept.
					// Any later element reached another way keeps only non-static ones. The first
					// element accepts both unless accessKind is 1.
					return false;
				}
				// other access is allowed only if the element is NOT static
				if (!isFirstElement && rightScopeContainer.accessKind != 1
						&& SemanticUtils.hasStaticAccess((RfNamedElement) candidate)) {
					return false;
				}

				// Only methods, fields and named blocks remain; anonymous blocks and other
				// elements are dropped.
				if (!(candidate instanceof RfMethod || candidate instanceof RfField
						|| (candidate instanceof RfBlock && !((RfBlock) candidate).isAnonymous()))) {
					return false;
				}

				// constraints on enumerated types
				if (leftScope instanceof RfEnumType && candidate instanceof IRfAssociatedType) {
					IRfNamedElement assocType = ((IRfAssociatedType) candidate).getAssociatedType();
					// Follows chains of aliases, so an alias of an alias of an enum counts as an
					// enum type.
					while (assocType instanceof RfTypeAlias) {
						assocType = ((RfTypeAlias)assocType).getAssociatedType();
					}
					// With an enum left side, members whose type is not a struct or enum type are
					// dropped; candidates without an associated type are not affected.
					if (!(assocType instanceof RfStruct || assocType instanceof RfEnumType)) {
						return false;
					}
				}

				return true;
			}

			@Override
			public boolean allowEnumElement() {
				return false;
			}

			@Override
			public int resultMaxSize() {
				return MAX_NOF_TOTAL_PROPOSALS;
			}
		};
		// The sixth argument is 4 for the first element and 2 after it.
		scope.getElementsWithPrefix(candidates, fInitialScope, fDeterminant, prefix, fMatchType,
				isFirstElement ? 4 : 2, true,
				IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);

		RfNamedElement[] sortedCandidates = candidates.toArray(new RfNamedElement[candidates.size()]);

		Arrays.sort(sortedCandidates, R2LUtils.getContextSorter(prefix));

		return sortedCandidates;
	}
	
	/**
	 * Proposes the covergroup ports of the covergroup in scopeContainer whose names are not yet in
	 * ports, each wrapped in an R2LCoverpointArg. Any other scope gives the single no-proposal
	 * entry. ports must not be null, because the filter calls contains on it.
	 */
	@Override
	public IRfNamedElement[] getMappingCandidates(R2LScopeContainer scopeContainer,
			String prefix, String covergroupName, Set<String> ports) {

		if (scopeContainer == null || scopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		IRfScopeElement scopeElement = scopeContainer.scope;

		if (!(scopeElement instanceof IRfScope)) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		RfNamedElement scope = ((IRfScope) scopeElement).getNamedElement_2();
		
		if (scope == null || !(scope instanceof RfMembersContainer)) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		
		if (!(scope instanceof RfCovergroup)) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		
		List<IRfNamedElement> candidates = new ArrayList<>();
		
		IRfElementFilter elementFilter = new IRfElementFilter() {
			
			@Override
			public boolean validElement(IRfNamedElement candidate) {
				if (candidate instanceof RfField && ((RfField) candidate).getFieldModifier() == FieldModifier.COVERGROUP_PORT) {
					if (ports.contains(candidate.getName())) {
						return false;
					}
					return true;
				}
				return false;
			}

			@Override
			public boolean allowEnumElement() {
				return false;
			}

			@Override
			public int resultMaxSize() {
				return MAX_NOF_TOTAL_PROPOSALS;
			}
		};

		scope.getElementsWithPrefix(candidates, fInitialScope, fDeterminant, prefix, fMatchType,
				1, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);

		// wrap for R2L
		IRfNamedElement[] sortedCandidates = candidates.toArray(new IRfNamedElement[candidates.size()]);
		// The array is sized from the list, and each slot is overwritten with the wrapped field,
		// so list and array indices line up.
		for (int i = 0; i < candidates.size(); i++) {
			IRfNamedElement candidate = candidates.get(i);
			sortedCandidates[i] = new R2LCoverpointArg((RfField) candidate);
		}

		// The project parent receives the array first; the context sorter then sets the final
		// order.
		fRfProject.getMixedLangProjectParent().getSortCandidatesForContentAssist(fRfProject, sortedCandidates, prefix);

		Arrays.sort(sortedCandidates, R2LUtils.getContextSorter(prefix));

		return sortedCandidates;
	}

	/**
	 * Proposes covergroup options matching prefix across the project, wrapped in R2LCoverpointArg.
	 * The scope is only checked to be an IRfScope and does not narrow the lookup.
	 */
	@Override
	public IRfNamedElement[] getOptionCandidates(R2LScopeContainer scopeContainer,
			String prefix) {

		if (scopeContainer == null || scopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		IRfScopeElement scopeElement = scopeContainer.scope;

		if (!(scopeElement instanceof IRfScope)) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		List<RfField> candidates = RfCovergroup.getOptionsWithPrefix(fRfProject, prefix, fMatchType);

		// wrap for R2L
		IRfNamedElement[] sortedCandidates = candidates.toArray(new IRfNamedElement[candidates.size()]);
		for (int i = 0; i < candidates.size(); i++) {
			IRfNamedElement candidate = candidates.get(i);
			sortedCandidates[i] = new R2LCoverpointArg((RfField) candidate);
		}

		fRfProject.getMixedLangProjectParent().getSortCandidatesForContentAssist(fRfProject, sortedCandidates, prefix);

		Arrays.sort(sortedCandidates, R2LUtils.getContextSorter(prefix));

		return sortedCandidates;
	}

	/**
	 * Inside a block with a match scope, proposes that scope's enum items; otherwise falls back to
	 * expression candidates of the scope. The caller's container is changed to point at the match
	 * scope afterwards.
	 */
	@Override
	public IRfNamedElement[] getMatchBlockEnumCandidates(R2LScopeContainer scopeContainer, String prefix) {

		if (scopeContainer == null || scopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		IRfScopeElement scopeElement = scopeContainer.scope;

		if (!(scopeElement instanceof IRfScope)) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}

		RfNamedElement scope = ((IRfScope) scopeElement).getNamedElement_2();

		if (scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		RfNamedElement enumType = null;
		if (scope instanceof RfBlock) {
			enumType = ((RfBlock) scope).getMatchScope();
		}
		if (enumType == null) {
			return getExprCandidates(scopeContainer, null, prefix);
		}
			
		// Overwrites the shared container's scope so getEnumCandidates can read it; a match scope
		// that is not an RfEnumType gives the no-proposal entry.
		scopeContainer.scope = enumType;
		return getEnumCandidates(scopeContainer, prefix);
	}
}
