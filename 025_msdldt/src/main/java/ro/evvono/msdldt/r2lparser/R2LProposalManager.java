/*
 * Computes content-assist proposals for the text before a document offset, within a scope of the
 * reflection model. getProposals tokenizes and parses that text, then hands the AST and a scope
 * container to an R2LWalker built with this manager. If the walk yields no usable result, it falls
 * back to the expression members of the initial scope. If those are empty too, it returns a single
 * R2LNoProposalElement. The candidate methods share the match flags in fMatchType and the
 * inherited fDeterminant, select elements through an anonymous IRfElementFilter and sort what they
 * collect by the typed prefix.
 */
package ro.evvono.msdldt.r2lparser;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.IRfAssociatedType;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfAssociatedType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfEnumItem;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfMembersContainer;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;

public class R2LProposalManager extends R2LManager {

	/**
	 * Result cap that every element filter in this class reports through resultMaxSize.
	 */
	public static final int MAX_NOF_TOTAL_PROPOSALS = 50;
	/**
	 * Bit flags given to collectElements and findPorts to choose how names are matched against the
	 * prefix.
	 */
	private int fMatchType;

	public R2LProposalManager(final RfProject pRfProject, final IRfScope pInitialScope, final IResource pFile, final IDocument pDocument,
			final int pDocumentOffset) {
		super(pRfProject, pInitialScope, pFile, pDocument, pDocumentOffset, pDocumentOffset);
		// Preferences are read on each construction, so a change applies to the next manager
		// built.
		final boolean ignore_case = MSDLPlugin.getInstance().getPreferenceStore().getBoolean("ca.ignore_case");
		final boolean camel_case = MSDLPlugin.getInstance().getPreferenceStore().getBoolean("ca.camel_case");
		// Worked values: ignore case on, camel case on and prefix match off give 8|4|0 = 12. With
		// camel case off the prefix bit is set whatever prefix_match says, so ignore case off then
		// gives 0|0|2 = 2.
		final boolean prefix_match = MSDLPlugin.getInstance().getPreferenceStore().getBoolean("ca.prefix_match");
		// match type flags: 8 = ignore case, 4 = camel case, 2 = prefix
		fMatchType = (ignore_case ? 8 : 0) | (camel_case ? 4 : 0)
				| ((!prefix_match && camel_case) ? 0 : 2);
	}

	public R2LProposalManager(final RfProject pRfProject, final IRfScope pInitialScope, final IResource pFile, final IDocument pDocument,
			final int pDocumentOffset, final boolean type) {
		super(pRfProject, pInitialScope, pFile, pDocument, pDocumentOffset, pDocumentOffset);
		// This overload skips the preference store and fixes the match value.
		fMatchType = 48;
	}

	@Override
	public R2LResultContainer getProposals() {
		try {
			if (fInitialScope == null) {
				return null;
			}
			R2LResultContainer result = null;
			final R2LScopeContainer scopeContainer = new R2LScopeContainer(fInitialScope);
			final R2LWalker walker = new R2LWalker(this);
			final R2LTokenizer lexer = new R2LTokenizer(fDocument, fDocumentOffset, false);
			final RfNamedElement namedElement = fInitialScope.getScopeOwner();
			// Field declarations are parsed everywhere except when the scope owner is a block of
			// kind CONSTRAINT; a null owner also enables them.
			final boolean enableFieldDecl = !(namedElement instanceof RfBlock) || ((RfBlock) namedElement).getKind() != BlockKind.CONSTRAINT;
			final R2LParser parser = new R2LParser(lexer, enableFieldDecl, false);
			parser.rules();
			final AST pAST = parser.getAST();
			// With no AST, result stays null and the fallback below runs.
			if (pAST != null) {
				result = walker.rules(pAST, scopeContainer);
			}
			// The fallback fires when the walk gave nothing, or gave a non-number result with no
			// candidates and no member path. For example, a bare prefix "ad" with no candidates is
			// replaced by the initial scope's members matching "ad", keeping the prefix.
			if (result == null || ((!result.isNumber) && (!result.hasProposals()) && result.allowProposals()
					&& (result.path == null || result.path.isEmpty()))) {
				// The container was handed to the walker, so its access kind is reset to 0 before
				// it serves the fallback lookup.
				scopeContainer.accessKind = 0;
				final List<String> path = result == null ? null : result.path;
				final String prefix = result == null || result.prefix == null ? "" : result.prefix;
				result = new R2LResultContainer();
				result.candidates = getExprCandidates(scopeContainer, null, prefix);
				result.prefix = prefix;
				result.path = path;
			}
			// Number results skip this; any other empty result becomes one R2LNoProposalElement
			// with an empty prefix, keeping its path.
			if ((!result.isNumber) && (!result.hasProposals())) {
				final List<String> path = result.path;
				result = new R2LResultContainer();
				result.candidates = new RfNamedElement[] { new R2LNoProposalElement() };
				result.prefix = "";
				result.path = path;
			}
			result.initialScope = fInitialScope;
			return result;
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@Override
	public List<RfWNamedElementAndScope> getElements() {
		return null;
	}

	@Override
	public RfNamedElement[] getEnumCandidates(final R2LScopeContainer scopeContainer, final List<String> enums, final String prefix) {
		if (scopeContainer == null || scopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final IRfScopeElement scope = scopeContainer.scope;
		// The scope itself must be the enum type; an IRfScope owner is not unwrapped here.
		if (scope instanceof RfEnumType == false) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
		final IRfElementFilter elementFilter = new IRfElementFilter() {
			@Override
			public boolean validElement(final IRfNamedElement element) {
				if (element instanceof RfEnumItem) {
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
		((RfEnumType) scope).collectElements(candidates, fDeterminant, prefix, fMatchType, 1, true,
				IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);
		// The placeholder is used only when collection finds nothing; if the exclusion below
		// removes every item, an empty array is returned.
		if (candidates.isEmpty()) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		if (enums != null && !enums.isEmpty()) {
			for (final Iterator<IRfNamedElement> iterator = candidates.iterator(); iterator.hasNext();) {
				final IRfNamedElement candidate = iterator.next();
				if (enums.contains(candidate.getName())) {
					iterator.remove();
				}
			}
		}
		final RfNamedElement[] sortedCandidates = candidates.toArray(new RfNamedElement[candidates.size()]);
		Arrays.sort(sortedCandidates, R2LUtils.getLexicalSorter(prefix));
		return sortedCandidates;
	}

	@Override
	public RfNamedElement[] getEnumCandidates(final R2LScopeContainer scopeContainer, final String prefix) {
		return getEnumCandidates(scopeContainer, null, prefix);
	}

	@Override
	public RfNamedElement[] getTypeCandidates(final R2LScopeContainer scopeContainer, final String prefix, final boolean showCompAndPkg,
			final String typeKind, final R2LScopeContainer likeContainer) {
		if (scopeContainer == null || scopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final IRfScopeElement scopeElement = scopeContainer.scope;
		if (scopeElement instanceof IRfScope == false) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		RfNamedElement scope = ((IRfScope) scopeElement).getScopeOwner();
		if (scope == null) {
			scope = fRfProject.getMainPackage();
		}
		if (scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final Set<IRfNamedElement> candidates = new HashSet<IRfNamedElement>();
		final IRfElementFilter elementFilter = new IRfElementFilter() {
			@Override
			public boolean validElement(final IRfNamedElement element) {
				// Only structs of kind SCENARIO pass, and enum elements are refused.
				if (element instanceof RfStruct && ((RfStruct) element).getStructKind() == StructKind.SCENARIO) {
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
		scope.collectElements(candidates, fDeterminant, prefix, fMatchType, 4, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC,
				elementFilter);
		// Scenarios reached through the top actor go into the same set through the same filter.
		getTopActorMembers(candidates, fRfProject.getTopActor(), prefix, elementFilter);
		final RfNamedElement[] sortedCandidates = candidates.toArray(new RfNamedElement[candidates.size()]);
		Arrays.sort(sortedCandidates, R2LUtils.getContextSorter(prefix));
		return sortedCandidates;
	}

	/**
	 * For each in-actor field of the top actor, collects matching elements from the field's
	 * associated type with no determinant; a null actor, a null member list or a field with no
	 * associated type adds nothing.
	 */
	private void getTopActorMembers(final Collection<IRfNamedElement> candidates, final RfStruct topActor, final String prefix, final IRfElementFilter pElementFilter) {
		if (topActor == null) {
			return;
		}
		final Collection<RfNamedElement> members = topActor.getChildMembers();
		if (members == null) {
			return;
		}
		for (final RfNamedElement member : members) {
			if (member instanceof RfField && ((RfField) member).isInActor()) {
				final RfNamedElement assocType = ((RfField) member).getAssociatedType();
				if (assocType == null) {
					continue;
				}
				assocType.collectElements(candidates, null, prefix, fMatchType, 4, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC,
						pElementFilter);
			}
		}
	}

	/**
	 * Resolves a like-container scope to a struct: an associated type yields its associated type,
	 * a struct yields itself, and anything else or null yields null.
	 */
	private RfNamedElement getLikeStruct(final R2LScopeContainer likeContainer) {
		if (likeContainer != null && likeContainer.scope instanceof RfAssociatedType) {
			return ((RfAssociatedType) likeContainer.scope).getAssociatedType();
		} else if (likeContainer != null && likeContainer.scope instanceof RfStruct) {
			return (RfNamedElement) likeContainer.scope;
		}
		return null;
	}

	@Override
	public IRfNamedElement[] getExprCandidates(final R2LScopeContainer rightScopeContainer, final R2LScopeContainer leftScopeContainer, final String prefix) {
		if (rightScopeContainer == null || rightScopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final IRfScopeElement scopeElement = rightScopeContainer.scope;
		if (scopeElement instanceof IRfScope == false) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		RfNamedElement scope = ((IRfScope) scopeElement).getScopeOwner();
		// Only one alias level is resolved here; the owner must then be a members container or the
		// placeholder is returned.
		if (scope instanceof RfTypeAlias) {
			scope = ((RfTypeAlias) scope).getAssociatedType();
		}
		if (scope == null || scope instanceof RfMembersContainer == false) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final IRfNamedElement leftScope = leftScopeContainer == null || leftScopeContainer.scope == null ? null : ((IRfScope) leftScopeContainer.scope).getScopeOwner();
		// With an enum on the left and no member path on the right, for example after "color ==",
		// the enum's items are offered first. The member listing runs only when that lookup gives
		// the placeholder.
		if (leftScope instanceof RfEnumType && (rightScopeContainer.path == null || rightScopeContainer.path.isEmpty())) {
			final RfNamedElement[] result = getEnumCandidates(leftScopeContainer, prefix);
			if (result != null && result.length > 0 && !(result[0] instanceof R2LNoProposalElement)) {
				return result;
			}
		}
		final Set<IRfNamedElement> candidates = new HashSet<IRfNamedElement>();
		final IRfElementFilter elementFilter = new IRfElementFilter() {
			@Override
			public boolean validElement(final IRfNamedElement element) {
				if (element instanceof RfMethod || element instanceof RfField || (element instanceof RfBlock) && !((RfBlock) element).isAnonymous()) {
					// When the left side is an enum, members whose type does not resolve, through
					// any chain of aliases, to a struct or enum type are dropped.
					if (leftScope instanceof RfEnumType && element instanceof IRfAssociatedType) {
						IRfNamedElement assocType = ((IRfAssociatedType) element).getAssociatedType();
						while (assocType instanceof RfTypeAlias) {
							assocType = ((RfTypeAlias) assocType).getAssociatedType();
						}
						if (assocType instanceof RfStruct == false && assocType instanceof RfEnumType == false) {
							return false;
						}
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
		scope.collectElements(candidates, fDeterminant, prefix, fMatchType, 4, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC,
				elementFilter);
		final RfNamedElement[] sortedCandidates = candidates.toArray(new RfNamedElement[candidates.size()]);
		Arrays.sort(sortedCandidates, R2LUtils.getContextSorter(prefix));
		return sortedCandidates;
	}

	@Override
	public IRfNamedElement[] getMappingCandidates(final R2LScopeContainer scopeContainer, final String prefix, final String covergroupName, final Set<String> ports) {
		if (scopeContainer == null || scopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final IRfScopeElement scopeElement = scopeContainer.scope;
		if (scopeElement instanceof IRfScope == false) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final RfNamedElement scope = ((IRfScope) scopeElement).getScopeOwner();
		if (scope == null || scope instanceof RfMembersContainer == false) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		if (!(scope instanceof RfCovergroup)) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
		final IRfElementFilter elementFilter = new IRfElementFilter() {
			@Override
			public boolean validElement(final IRfNamedElement element) {
				if (element instanceof RfField && ((RfField) element).getModifier() == FieldModifier.COVERGROUP_PORT) {
					if (ports.contains(element.getName())) {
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
		scope.collectElements(candidates, fDeterminant, prefix, fMatchType, 1, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC,
				elementFilter);
		final IRfNamedElement[] sortedCandidates = candidates.toArray(new IRfNamedElement[candidates.size()]);
		// The array is reused: each slot is overwritten by a wrapper for the field at the same
		// index.
		for (int i = 0; i < candidates.size(); i++) {
			final IRfNamedElement candidate = candidates.get(i);
			sortedCandidates[i] = new R2LCoverpointArg((RfField) candidate);
		}
		// The mixed-language project parent gets the wrapped array before the final context sort.
		fRfProject.getMixedLangProjectParent().getSortCandidatesForContentAssist(fRfProject, sortedCandidates, prefix);
		Arrays.sort(sortedCandidates, R2LUtils.getContextSorter(prefix));
		return sortedCandidates;
	}

	@Override
	public IRfNamedElement[] getOptionCandidates(final R2LScopeContainer scopeContainer, final String prefix) {
		if (scopeContainer == null || scopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final IRfScopeElement scopeElement = scopeContainer.scope;
		if (scopeElement instanceof IRfScope == false) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final List<RfField> candidates = RfCovergroup.findPorts(fRfProject, prefix, fMatchType);
		final IRfNamedElement[] sortedCandidates = candidates.toArray(new IRfNamedElement[candidates.size()]);
		for (int i = 0; i < candidates.size(); i++) {
			final IRfNamedElement candidate = candidates.get(i);
			sortedCandidates[i] = new R2LCoverpointArg((RfField) candidate);
		}
		fRfProject.getMixedLangProjectParent().getSortCandidatesForContentAssist(fRfProject, sortedCandidates, prefix);
		Arrays.sort(sortedCandidates, R2LUtils.getContextSorter(prefix));
		return sortedCandidates;
	}

	@Override
	public IRfNamedElement[] getMatchBlockEnumCandidates(final R2LScopeContainer scopeContainer, final String prefix) {
		if (scopeContainer == null || scopeContainer.scope == null) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final IRfScopeElement scopeElement = scopeContainer.scope;
		if (scopeElement instanceof IRfScope == false) {
			return new RfNamedElement[] { new R2LNoProposalElement() };
		}
		final RfNamedElement scope = ((IRfScope) scopeElement).getScopeOwner();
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
		// This overwrites the caller's container scope; if the match scope is not an enum type,
		// getEnumCandidates returns the placeholder.
		scopeContainer.scope = enumType;
		return getEnumCandidates(scopeContainer, prefix);
	}

}
