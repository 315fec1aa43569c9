package ro.evvono.vhdldt.r2lparser;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.RfElementFilterAndList;
import ro.evvono.dvt.model.reflection.util.MaxNofItemsReached;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfPropertySequence;
import ro.evvono.vhdldt.model.reflection.RfScalarType;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVUnit;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * Perform stored reference requests to find the proposed elements based on the
 * list of VHDL language references.
 * 
 * 
 * @see R2LManager
 */
public class R2LProposalManager extends R2LManager {

	public static final int MAX_ITEMS = 50;

	private int matchFlags;

	// whether variables of the scope are proposed unfiltered when nothing else was found
	private boolean proposeVariables;

	/**
	 * Constructor
	 * 
	 * @param project
	 * @param scope
	 * @param resource
	 * @param document
	 * @param codeCompletionMode
	 */
	public R2LProposalManager(RfProject project, IRfScope scope, IResource resource, IDocument document,
			int codeCompletionMode) {
		// The code completion mode is passed twice, filling both mode arguments of the superclass
		// constructor with the same value.
		super(project, scope, resource, document, codeCompletionMode, codeCompletionMode);

		boolean ignoreCase = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getBoolean("ca.ignore_case");
		boolean camelCase = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getBoolean("ca.camel_case");

		// 8: ignore case, 4: camel case, 2: prefix match
		this.matchFlags = (ignoreCase ? 8 : 0)
				| (camelCase ? 4 : 0)
				| (VhdlPlugin.getInstance().getLsPreferenceStore()
						.getBoolean("ca.prefix_match")
						|| !camelCase ? 2 : 0);

	}

	/**
	 * Constructor.
	 * 
	 * @param project
	 * @param scope
	 * @param resource
	 * @param document
	 * @param codeCompletionMode
	 * @param asistanceManager
	 */
	public R2LProposalManager(RfProject project, IRfScope scope, IResource resource, IDocument document,
			int codeCompletionMode, boolean asistanceManager) {
		super(project, scope, resource, document, codeCompletionMode, codeCompletionMode);

		// This constructor ignores the content assist preferences and uses the fixed mask 48 (bits
		// 32 and 16). None of the ignore case, camel case or prefix bits set by the other
		// constructor are included.
		this.matchFlags = 48;
		this.proposeVariables = asistanceManager;

	}

	/**
	 * Return the proposals resulted from a content assist request, packed into a
	 * R2LResultContainer object.
	 * 
	 * @see R2LResultContainer
	 */
	@Override
	public R2LResultContainer computeProposals() {
		try {
			if (scope == null)
				return null;

			R2LScopeContainer firstScopeItem = new R2LScopeContainer(scope);

			R2LWalker fw = new R2LWalker(this);

			R2LTokenizer tokenizer = new R2LTokenizer(document, offset, false);
			R2LParser parser = new R2LParser(tokenizer, false);

			parser.parse();
			R2LResultContainer result = null;
			AST t = parser.getAST();
			if (t != null)
				result = fw.walk(t, firstScopeItem);

			// Falls back to the plain candidates of the starting scope when nothing was parsed, or
			// when the walk produced neither a resolution nor proposals and still allows default
			// proposals. The typed prefix and the identifiers are kept from the walk so the
			// fallback filters on the same text.
			if (result == null || (!result.complete && !result.hasResults() && result.hasNoParts())) {
				List<String> identifiers = (result == null ? null : result.parts);
				String prefix = (result != null && result.prefix != null ? result.prefix : "");
				result = new R2LResultContainer();

				result.elements = findElementInScope(firstScopeItem, null, 0, prefix, true);
				result.prefix = prefix;
				result.parts = identifiers;
			}

			// The fallback can also come back empty. A single placeholder element then stands in,
			// so callers receive one entry rather than an empty array.
			if (!result.complete && !result.hasResults()) {
				List<String> identifiers = result.parts;
				result = new R2LResultContainer();
				result.elements = new RfNamedElement[] { new R2LNoProposalElement() };
				result.prefix = "";
				result.parts = identifiers;
			}

			// Runs on every path that reaches here, so the returned container always carries the
			// requesting scope.
			result.scope = scope;

			return result;

		} catch (Exception e) {
			// Any failure while tokenizing, parsing or walking is logged and the request yields
			// null instead of propagating.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@Override
	public List<RfWNamedElementAndScope> findTooltipElements() {
		return null;
	}

	// -----------------------------------------------------
	// Proposal Methods
	// ------------------------------------------------------

	/**
	 * Search for a list of enumerator elements corresponding to an enumerator type
	 * visible in the current scope.
	 * 
	 * @param scopeContainer
	 *            Holds container scope level.
	 * @param filter
	 *            Excluded name list.
	 * @param prefix
	 *            Holds the entered prefix/suffix of the searched identifier
	 * @return an array of enumerator elements
	 */

	public RfNamedElement[] getFilteredEnumProposals(R2LScopeContainer scopeContainer, List<String> filter,
			String prefix) {

		if (scopeContainer == null || scopeContainer.scope == null)
			return new RfNamedElement[] { new R2LNoProposalElement() };

		IRfScopeElement scopeElem = scopeContainer.scope;
		if (!(scopeElem instanceof IRfScope))
			return null;

		IRfScope assocScope = (IRfScope) scopeElem;

		// Enumerators come from everything visible in the scope that matches the prefix under the
		// current match flags.
		List<RfEnum> enumList = assocScope.getEnumsWithPrefix(prefix, matchFlags);

		if (enumList == null || enumList.isEmpty())
			return new RfNamedElement[] { new R2LNoProposalElement() };
		else {
			// Names already in the filter list are dropped by an exact, case-sensitive comparison.
			// The filter must not be null. The list returned by the scope is modified in place.
			Iterator<RfEnum> iterator = enumList.iterator();
			while (iterator.hasNext()) {
				RfEnum element = iterator.next();
				if (filter.contains(element.getName())) {
					iterator.remove();
				}
			}
			// If filtering removes every enumerator, the result is an empty array rather than the
			// placeholder element.
			RfNamedElement[] prefixedEnumerators = enumList.toArray(new RfNamedElement[enumList.size()]);
			Arrays.sort(prefixedEnumerators, R2LUtils.getComparator(prefix));
			return prefixedEnumerators;
		}
	}

	public RfNamedElement[] getTypeEnumProposals(R2LScopeContainer scopeContainer, String prefix) {

		if (scopeContainer == null || scopeContainer.scope == null)
			return null;

		IRfScopeElement scopeElem = scopeContainer.scope;
		if (!(scopeElem instanceof RfType))
			return null;

		RfType assocType = (RfType) scopeElem;

		@SuppressWarnings("unchecked")
		List<RfEnum> enumList = assocType.getEnumsWithPrefix(prefix, matchFlags);

		RfNamedElement[] prefixedEnumerators = enumList.toArray(new RfNamedElement[enumList.size()]);
		Arrays.sort(prefixedEnumerators, R2LUtils.getComparator(prefix));

		return prefixedEnumerators;
	}

	/**
	 * Return a filtered set of elements of interest.
	 * 
	 * @param kind
	 *            - elements filter ('entity','configuration',...)
	 */
	public RfNamedElement[] getProposalsByKind(R2LScopeContainer scopeContainer, String prefix, String kind) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;

		if (!(scopeContainer.scope instanceof IRfScope))
			return null;

		IRfScope sc = (IRfScope) scopeContainer.scope;
		R2LFilteredList<RfNamedElement> result = new R2LFilteredList<RfNamedElement>();
		// Every kind branch shares the MAX_ITEMS cap. Once the cap is reached the list throws
		// MaxNofItemsReached, which ends the remaining adds early but keeps what was already
		// collected.
		result.setMaxNofItems(MAX_ITEMS);

		try {
			if ("entity".equals(kind)) {

				result.addAll(sc.getEntitiesWithPrefix(prefix, matchFlags));
				result.addAll(sc.getComponentsWithPrefix(prefix, matchFlags, false));

			} else if ("configuration".equals(kind)) {

				result.addAll(sc.getConfigurationsWithPrefix(prefix, matchFlags));

			} else if ("architecture".equals(kind)) {

				result.addAll(sc.getArchitecturesWithPrefix(prefix, matchFlags));

			} else if ("type".equals(kind)) {

				result.addAll(sc.getTypesWithPrefix(prefix, matchFlags, false), R2LFilters.notGeneratedNameFilter);
				result.addAll(sc.getVariablesWithPrefix(prefix, matchFlags, false));

			} else if ("component".equals(kind)) {

				result.addAll(sc.getComponentsWithPrefix(prefix, matchFlags, false));

			} else if ("package".equals(kind)) {

				result.addAll(sc.getPackagesWithPrefix(prefix, matchFlags));
				result.addAll(sc.getPackageBodiesWithPrefix(prefix, matchFlags));

			} else {

				// An unknown or null kind proposes all declaration kinds except package bodies.
				result.addAll(sc.getTypesWithPrefix(prefix, matchFlags, false), R2LFilters.notGeneratedNameFilter);
				result.addAll(sc.getVariablesWithPrefix(prefix, matchFlags, false));
				result.addAll(sc.getEntitiesWithPrefix(prefix, matchFlags));
				result.addAll(sc.getComponentsWithPrefix(prefix, matchFlags, false));
				result.addAll(sc.getConfigurationsWithPrefix(prefix, matchFlags));
				result.addAll(sc.getArchitecturesWithPrefix(prefix, matchFlags));
				result.addAll(sc.getPackagesWithPrefix(prefix, matchFlags));
			}

		} catch (MaxNofItemsReached e) {
			// skip
		}

		// Variables are gathered only so that aliases come along. Plain variables and non-alias
		// RfAlias objects are removed, and an alias survives only when it translates to an RfType.
		Iterator<RfNamedElement> it = result.iterator();
		while (it.hasNext()) {
			RfNamedElement element = it.next();
			if (element instanceof RfVariable && (!(element instanceof RfAlias) || !((RfAlias) element).isAlias()))
				it.remove();

			// keep the alias types
			if (element instanceof RfAlias && ((RfAlias) element).isAlias()) {
				IRfNamedElement innerTypeElement = ((RfAlias) element).getTranslatedType();
				if (!(innerTypeElement instanceof RfType))
					it.remove();
			}

		}

		RfNamedElement[] nd = result.toArray(new RfNamedElement[result.size()]);
		// The mixed-language project gets the array first, then the prefix-aware comparator fixes
		// the final order.
		project.getMixedLangProjectParent().getSortCandidatesForContentAssist(project, nd,
				prefix);
		Arrays.sort(nd, R2LUtils.getSortedComparator(prefix));

		return nd;
	}

	/**
	 * Search for a list of elements corresponding to elements matching current
	 * context and prefix: used for null parent elements
	 * 
	 * @param scopeContainer
	 *            Holds container scope level.
	 * @param subScopeContainer
	 *            Holds information corresponding to next lower level than the
	 *            parent divided by the dot operator.
	 * @param kind
	 *            Is the request an instantiation or a reference.
	 * @param prefix
	 *            Holds the entered prefix/suffix of the searched identifier
	 * @return an array of elements corresponding to a VHDL layer.
	 */
	@Override
	public IRfNamedElement[] findElementInScope(R2LScopeContainer scopeContainer, R2LScopeContainer subScopeContainer,
			int kind, String prefix, boolean forScopeOperator) {

		// For kind 4 a missing scope yields null instead of the placeholder element.
		if (scopeContainer == null || scopeContainer.scope == null)
			return (kind == 4 ? null : new RfNamedElement[] { new R2LNoProposalElement() });
		// A scope flagged as ignored yields no candidates.
		if (scopeContainer.terminal) {
			scopeContainer.terminal = true;
			return null;
		}

		boolean currentLevel = scopeContainer.flag;

		IRfScopeElement scopeElem = scopeContainer.scope;

		NullProtectedList<IRfNamedElement> proposals = new NullProtectedList<IRfNamedElement>();
		proposals.setMaxNofItems(MAX_ITEMS);

		R2LFilteredList<IRfNamedElement> scopeCandidates = new R2LFilteredList<IRfNamedElement>();
		scopeCandidates.setMaxNofItems(MAX_ITEMS);

		try {
			IRfScopeElement scopeElementSubType = subScopeContainer == null ? null : subScopeContainer.scope;
			// An empty or null path means the name was typed without a qualifier. A qualified name
			// whose scope is an enumeration type is treated as an enum context.
			boolean isSlashedContext = scopeContainer.names == null || scopeContainer.names.isEmpty();
			boolean isEnumTypeContext = false;
			if (!isSlashedContext)
				if (scopeContainer.scope instanceof RfScalarType
						&& ((RfScalarType) scopeContainer.scope).isEnumType())
					isEnumTypeContext = true;

			// The enumerators of the subscope type come first, for a scope operator or an
			// unqualified name. They are skipped in an enum-type context. For a type equal to the
			// standard CHARACTER type they are added only at case-choice level, which keeps its
			// long list of literals out of ordinary proposals.
			if (scopeElementSubType != null && scopeElementSubType instanceof RfType
					&& (forScopeOperator || isSlashedContext) && !isEnumTypeContext && (currentLevel || !scopeElementSubType
							.equals(project.getStandardType(IRfVhdlTypeElement.VhdlStdType.CHARACTER)))) {
				// add the enum elements of the parent type
				@SuppressWarnings("unchecked")
				List<RfEnum> enumList = ((RfNamedElement) scopeElementSubType).getEnumsWithPrefix(prefix, matchFlags);
				// At case-choice level each enumerator is wrapped as a case-when choice. Otherwise
				// the enumerators are added as they are.
				proposals.addAll(toCaseWhenChoices(enumList, currentLevel));
			}

			IRfElementFilter packageFilter = R2LFilters
					.toElementFilter(elem -> (elem instanceof IRfPackageElement));
			// Scopes that are not IRfScope get a narrower set. Libraries offer their package
			// elements, designs offer instances and signals, packages offer public elements, and
			// anything else offers signals.
			if (!(scopeElem instanceof IRfScope)) {
				if (scopeElem instanceof IRfLibraryElement)
					scopeElem.getElementsWithPrefix(proposals, prefix, matchFlags, 1, false,
							IRfNamedElement.AccessModifier.SHOW_PUBLIC, packageFilter);
				else if (scopeElem instanceof IRfDesignElement) {
					proposals.addAll(((IRfDesignElement) scopeElem).getLocalInstancesWithPrefix(prefix, matchFlags));
					proposals.addAll(scopeElem.getSignalsWithPrefix(prefix, matchFlags));
				} else if (scopeElem instanceof IRfPackageElement)
					scopeElem.getElementsWithPrefix(proposals, prefix, matchFlags, 1, false,
							IRfNamedElement.AccessModifier.SHOW_PUBLIC, new RfElementFilterAndList());

				else if (scopeElem != null) {
					proposals.addAll(scopeElem.getSignalsWithPrefix(prefix, matchFlags));
				}

			} else {
				IRfScope scopeNamedElement = (IRfScope) scopeElem;

				RfNamedElement namedEl = scopeNamedElement.getNamedElement();
				// For a package or subprogram instantiation alias, members are looked up in the
				// instantiated element instead of in the alias.
				if (namedEl instanceof RfAlias)
					if (((RfAlias) namedEl).isPackageInstatiation() || ((RfAlias) namedEl).isSubprogramInstantiation()) {
						IRfNamedElement assocFrontendModel = ((RfAlias) namedEl).getAssociatedType();
						if (assocFrontendModel instanceof RfNamedElement)
							scopeNamedElement = (RfNamedElement) assocFrontendModel;
					}

				boolean qualified = ((scopeContainer.names == null || scopeContainer.names.isEmpty()) ? false : true);

				try {

					if (forScopeOperator) {
						if (namedEl instanceof RfVUnit) {
							scopeCandidates.addAll(scopeNamedElement.getSignalsWithPrefix(prefix, matchFlags));
							scopeCandidates.addAll(scopeNamedElement.getDesignsWithPrefix(prefix, matchFlags));
						} else {

							scopeCandidates
									.addAll(scopeNamedElement.getVariablesWithPrefix(prefix, matchFlags, qualified));
							scopeCandidates.addAll(scopeNamedElement.getPortsWithPrefix(prefix, matchFlags, qualified));
							scopeCandidates.addAll(scopeNamedElement.getTypesWithPrefix(prefix, matchFlags, qualified),
									R2LFilters.notGeneratedNameFilter);

							// A qualified type scope offers only its own variables, ports and
							// types, without design units.
							if (!((scopeNamedElement instanceof RfType) && qualified)) {

								scopeCandidates.addAll(
										scopeNamedElement.getComponentsWithPrefix(prefix, matchFlags, false));
								scopeCandidates.addAll(scopeNamedElement.getEntitiesWithPrefix(prefix, matchFlags));
								scopeCandidates.addAll(scopeNamedElement.getArchitecturesWithPrefix(prefix, matchFlags));
								scopeCandidates.addAll(scopeNamedElement.getConfigurationsWithPrefix(prefix, matchFlags));

								// no elements directly in package
								// (only in package instantiation though):
								if (!((scopeNamedElement instanceof RfPackage) && !(namedEl instanceof RfAlias
										&& ((RfAlias) namedEl).isPackageInstatiation()))) {
									// Libraries and packages are offered only for unqualified
									// names or inside a library. When the scope is a library, the
									// same-named library found through the project, matched with
									// flags 9, also contributes its package elements.
									if (isSlashedContext || scopeNamedElement instanceof RfLibrary) {
										if (!(scopeNamedElement instanceof RfLibrary)) {
											scopeCandidates.addAll(scopeNamedElement.getLibrariesWithPrefix(prefix, matchFlags));
											scopeCandidates.addAll(project.getMixedLangProjectParent()
													.getLibrariesWithPrefix(project, prefix, matchFlags));
										}
										scopeCandidates.addAll(scopeNamedElement.getPackagesWithPrefix(prefix, matchFlags));

										if (scopeNamedElement instanceof RfLibrary) {
											IRfLibraryElement workLib = project.getMixedLangProjectParent()
													.getLibraryWithPrefix(project,
															scopeNamedElement.getName(), 9);
											if (workLib != null) {
												workLib.getElementsWithPrefix(scopeCandidates, prefix, matchFlags, 1,
														false, IRfNamedElement.AccessModifier.SHOW_PUBLIC, packageFilter);
											}
										}

									}
								}
							}

							scopeCandidates
									.addAll(scopeNamedElement.getOtherLangMembersWithPrefix(prefix, matchFlags));
						}

					}

					if (forScopeOperator) {

						scopeCandidates.addAll(
								scopeNamedElement.getFunctionsWithPrefix(prefix, matchFlags, qualified),
								R2LFilters.notQuotedNameFilter);
						scopeCandidates.addAll(scopeNamedElement.getVUnitsWithPrefix(prefix, matchFlags));
						scopeCandidates.addAll(
								scopeNamedElement.getPropertiesSequencesWithPrefix(prefix, matchFlags, false));
					}

				} catch (MaxNofItemsReached e) {
					// skip
				}
			}

			// Checked once, before the loop. If enum choices or scope-specific items were already
			// found, variables from the scope no longer bypass the filtering below.
			boolean existsResults = !proposals.isEmpty();
			for (IRfNamedElement pNamedElem : scopeCandidates) {
				if (!existsResults && proposeVariables && (pNamedElem instanceof RfVariable)) {
					proposals.add(pNamedElem);
					continue;
				}

				// Elements that are not design units and not user libraries are kept only when
				// they are types, associated types, property sequences or vunits. All other
				// elements are dropped here.
				if (!(pNamedElem instanceof RfEntity) && !(pNamedElem instanceof RfArchitecture)
						&& !(pNamedElem instanceof RfComponent) && !(pNamedElem instanceof RfConfiguration)
						&& (!(pNamedElem instanceof RfLibrary) || pNamedElem.isPredefined())
						&& pNamedElem instanceof RfNamedElement) {

					if (pNamedElem instanceof RfAssociatedType || pNamedElem instanceof RfType
							|| pNamedElem instanceof RfPropertySequence || pNamedElem instanceof RfVUnit) {
						proposals.add(pNamedElem);
					}

					continue;
				}

				// A library and a non-RfNamedElement with the same name are treated as duplicates,
				// and only the first one seen is kept. Same-named elements of other kinds are all
				// kept.
				boolean elementExists = false;
				for (IRfNamedElement pNamed : proposals) {
					if (pNamedElem.getName().equals(pNamed.getName())) {
						if ((pNamedElem instanceof RfLibrary && !(pNamed instanceof RfNamedElement))
								|| (pNamed instanceof RfLibrary && !(pNamedElem instanceof RfNamedElement))) {
							elementExists = true;
							break;
						}
					}
				}
				if (!elementExists) {
					proposals.add(pNamedElem);
				}
			}
		} catch (MaxNofItemsReached e) {
			// skip
		}

		IRfNamedElement[] nd = proposals.toArray(new IRfNamedElement[proposals.size()]);
		project.getMixedLangProjectParent().getSortCandidatesForContentAssist(project, nd,
				prefix);
		Arrays.sort(nd, R2LUtils.getSortedComparator(prefix));

		return nd;
	}

	private List<RfEnum> toCaseWhenChoices(List<RfEnum> enumList, boolean currentLevel) {

		// Returns the list unchanged when not at case-choice level, including when the list is
		// null or empty.
		if (enumList == null || enumList.isEmpty() || !currentLevel) {
			return enumList;
		}

		List<RfEnum> result = new ArrayList<>(enumList.size());

		for (RfEnum rfEnum : enumList) {

			result.add(new R2LCaseWhenChoice(rfEnum));
		}

		return result;
	}

	/**
	 * Collects the candidates visible in the selected scope.
	 * 
	 * @param scopeContainer
	 * @param prefix
	 * @param libraryLevel
	 * @param isNotDVEntity
	 * @return
	 */
	@Override
	public IRfNamedElement[] findLibraryMember(R2LScopeContainer scopeContainer, String prefix,
			boolean libraryLevel, boolean isNotDVEntity) {

		if (scopeContainer == null || scopeContainer.scope == null)
			return new RfNamedElement[] { new R2LNoProposalElement() };

		R2LFilteredList<IRfNamedElement> scopeCandidates = new R2LFilteredList<IRfNamedElement>();
		scopeCandidates.setMaxNofItems(MAX_ITEMS);
		try {
			IRfScopeElement scopeElem = scopeContainer.scope;

			if (scopeElem instanceof IRfScope) {
				IRfScope scopeNamedElement = (IRfScope) scopeElem;

				boolean qualified = ((scopeContainer.names == null || scopeContainer.names.isEmpty()) ? false : true);

				// The unqualified level offers libraries plus package instantiation aliases. Every
				// other variable is removed again right after it is added.
				if (!qualified) {

					scopeCandidates.addAll(scopeNamedElement.getLibrariesWithPrefix(prefix, matchFlags));

					scopeCandidates.addAll(scopeNamedElement.getVariablesWithPrefix(prefix, matchFlags, false));
					if (!scopeCandidates.isEmpty()) {
						Iterator<IRfNamedElement> it = scopeCandidates.iterator();
						while (it.hasNext()) {
							IRfNamedElement element = it.next();
							if (element instanceof RfVariable
									&& (!(element instanceof RfAlias) || !((RfAlias) element).isPackageInstatiation()))
								it.remove();
						}
					}
				}

				if (scopeNamedElement instanceof RfLibrary) {
					scopeCandidates.addAll(
							this.collectLibraryMembers((RfLibrary) scopeNamedElement, prefix, libraryLevel, isNotDVEntity));
				} else if (scopeNamedElement instanceof RfPackage) {
					scopeCandidates.addAll(scopeNamedElement.getVariablesWithPrefix(prefix, matchFlags, true));
					scopeCandidates.addAll(scopeNamedElement.getTypesWithPrefix(prefix, matchFlags, true),
							R2LFilters.notGeneratedNameFilter);
					scopeCandidates.addAll(scopeNamedElement.getComponentsWithPrefix(prefix, matchFlags, true));
					scopeCandidates.addAll(scopeNamedElement.getFunctionsWithPrefix(prefix, matchFlags, true),
							R2LFilters.notQuotedNameFilter);
				} else if (scopeNamedElement instanceof RfEntity)
					scopeCandidates.addAll(scopeNamedElement.getArchitecturesWithPrefix(prefix, matchFlags));
				else if (scopeNamedElement instanceof RfType)
					scopeCandidates.addAll(scopeNamedElement.getVariablesWithPrefix(prefix, matchFlags, true));
				else if (scopeNamedElement instanceof RfEntity || scopeNamedElement instanceof RfConfiguration) {
					IRfScope parentScopeNamedElement = ((RfNamedElement) scopeNamedElement).getEnclosingScope();
					scopeCandidates.addAll(parentScopeNamedElement.getEntitiesWithPrefix(prefix, matchFlags));
					scopeCandidates.addAll(parentScopeNamedElement.getConfigurationsWithPrefix(prefix, matchFlags));
				}
			}

			R2LScopeContainer parentElem = scopeContainer;

			if (scopeElem instanceof IRfScope) {
				IRfScope scopeNamedElement = (IRfScope) scopeElem;
				RfNamedElement namedElementTmp = scopeNamedElement.getNamedElement();
				if (namedElementTmp != null) {
					String parentScopePath = namedElementTmp.getName();
					// Resolves the scope's own name to find its parent container. A null result
					// skips the library and package lookup that follows.
					parentElem = resolveLibrary(parentElem, parentScopePath, (String[]) null);
				}
			}

			if (parentElem != null) {
				if (!(parentElem.scope instanceof IRfScope)) {
					if (parentElem.scope instanceof IRfLibraryElement) {

						if (libraryLevel)
							scopeCandidates.addAll(((IRfLibraryElement) parentElem.scope).getPackagesWithPrefix(prefix,
									matchFlags | 8));

						scopeCandidates.addAll(((IRfLibraryElement) parentElem.scope).getDesignsWithPrefix(prefix,
								matchFlags | 8));
					} else if (scopeElem instanceof IRfPackageElement) {

						Map<String, RfNamedElement> classList = new HashMap<String, RfNamedElement>(1);
						((IRfPackageElement) scopeElem).getMembersWithPrefix(classList, prefix, false,
								matchFlags | 8);

						scopeCandidates.addAll(classList.values());
					}
				}
			}

			String workLibName = "work";
			R2LScopeContainer previous = scopeContainer;
			// For a path starting with "work" (any case) that resolved to a library with another
			// name, members of the work library seen from that library are also proposed.
			if (previous.names != null && !previous.names.isEmpty()
					&& workLibName.equalsIgnoreCase(previous.names.get(0))
					&& scopeElem instanceof RfLibrary
					&& !workLibName.equalsIgnoreCase(scopeElem.getName())) {

				RfLibrary work = ((RfLibrary) scopeElem).getLibraryWithPrefix(workLibName, 9);
				scopeCandidates.addAll(this.collectLibraryMembers(work, prefix, libraryLevel, isNotDVEntity));

			}

		} catch (MaxNofItemsReached e) {
			// skip
		}

		IRfNamedElement[] nd = scopeCandidates.toArray(new IRfNamedElement[scopeCandidates.size()]);
		project.getMixedLangProjectParent().getSortCandidatesForContentAssist(project, nd,
				prefix);
		Arrays.sort(nd, R2LUtils.getSortedComparator(prefix));

		return nd;
	}

	private List<IRfNamedElement> collectLibraryMembers(RfLibrary libElement, String prefix, boolean libraryLevel,
			boolean isNotDVEntity) {

		if (libElement == null)
			return null;

		NullProtectedList<IRfNamedElement> scopeCandidates = new NullProtectedList<IRfNamedElement>();
		scopeCandidates.setMaxNofItems(MAX_ITEMS);
		try {

			if (isNotDVEntity) {

				scopeCandidates.addAll(libElement.getContextsWithPrefix(prefix, matchFlags));

			} else {

				scopeCandidates.addAll(libElement.getPackagesWithPrefix(prefix, matchFlags));

				scopeCandidates.addAll(libElement.getVariablesWithPrefix(prefix, matchFlags, false));
				if (!scopeCandidates.isEmpty()) {
					Iterator<IRfNamedElement> it = scopeCandidates.iterator();
					while (it.hasNext()) {
						IRfNamedElement element = it.next();
						if (element instanceof RfVariable
								&& (!(element instanceof RfAlias) || !((RfAlias) element).isPackageInstatiation()))
							it.remove();
					}
				}

				if (!libraryLevel) {
					scopeCandidates.addAll(libElement.getEntitiesWithPrefix(prefix, matchFlags));
					scopeCandidates.addAll(libElement.getConfigurationsWithPrefix(prefix, matchFlags));
				}

			}

		} catch (MaxNofItemsReached e) {
			// skip
		}

		return scopeCandidates;

	}

	/**
	 * Return the severity level enumerators and the elements of severity level
	 * type.
	 */
	@Override
	public RfNamedElement[] findVariableOrFunction(R2LScopeContainer abfContainer, String prefix) {
		if (abfContainer == null || abfContainer.scope == null)
			return new RfNamedElement[] { new R2LNoProposalElement() };

		NullProtectedList<RfNamedElement> prefixedCandElements = new NullProtectedList<RfNamedElement>();
		prefixedCandElements.setMaxNofItems(MAX_ITEMS);
		try {
			IRfScopeElement scopeElement = abfContainer.scope;

			if (!(scopeElement instanceof IRfScope))
				return null;

			IRfScope scopeNamedElement = (IRfScope) scopeElement;
			R2LFilteredList<RfNamedElement> candidates = new R2LFilteredList<RfNamedElement>();
			candidates.setMaxNofItems(MAX_ITEMS);
			try {
				candidates.addAll(
						scopeNamedElement.getTypesWithPrefix("severity_level", matchFlags, false),
						R2LFilters.notGeneratedNameFilter);
				candidates.addAll(scopeNamedElement.getVariablesWithPrefix(prefix, matchFlags, false));
				candidates.addAll(scopeNamedElement.getFunctionsWithPrefix(prefix, matchFlags, false),
						R2LFilters.notQuotedNameFilter);
			} catch (MaxNofItemsReached e) {
				// skip
			}
			// iterate through the candidates and search for enumerators
			for (RfNamedElement candidate : candidates) {
				if (candidate instanceof RfType) {
					@SuppressWarnings("unchecked")
					List<RfEnum> enumList = ((RfType) candidate).getEnumsWithPrefix(prefix, matchFlags);
					prefixedCandElements.addAll(enumList);
				}
				if (candidate instanceof RfAssociatedType) {
					RfAssociatedType refType = (RfAssociatedType) candidate;
					if ("severity_level".equalsIgnoreCase(refType.getAssociatedTypeName()))
						prefixedCandElements.add(candidate);
				}

			}
		} catch (MaxNofItemsReached e) {
			// skip
		}
		RfNamedElement[] nd = prefixedCandElements.toArray(new RfNamedElement[prefixedCandElements.size()]);
		project.getMixedLangProjectParent().getSortCandidatesForContentAssist(project, nd,
				prefix);
		Arrays.sort(nd, R2LUtils.getSortedComparator(prefix));
		return nd;
	}

	/**
	 * Return the lists of VHDL attributes.
	 * 
	 * @param prefix
	 *            Holds the entered prefix of the searched identifier
	 * @return an array of distinct VHDL attributes.
	 */
	@Override
	public RfNamedElement[] findAttributeByPrefix(String prefix) {
		NullProtectedList<R2LAttribute> proposals = new NullProtectedList<R2LAttribute>();

		// A prefix made only of digits produces no attribute proposals. A null prefix would fail
		// here before the null check on the next line is reached.
		if (Pattern.matches("\\d+", prefix))
			return null;

		String[] attributeList = PrefConst.getAttributes();
		int prefixSize = (prefix == null ? 0 : prefix.length());

		for (int i = 0; i < attributeList.length; i++) {
			// Each attribute name has its first character dropped and is upper-cased. It then
			// matches the prefix case-insensitively over the prefix length.
			String attName = attributeList[i].substring(1).toUpperCase();
			if (prefixSize == 0) {
				proposals.add(new R2LAttribute(attName));
				continue;
			}
			if (attName.regionMatches(true, 0, prefix, 0, prefixSize))
				proposals.add(new R2LAttribute(attName));
		}
		if (proposals.isEmpty())
			return new RfNamedElement[] { new R2LNoProposalElement() };
		else {
			RfNamedElement[] prefixedSignal = proposals.toArray(new RfNamedElement[proposals.size()]);
			Arrays.sort(prefixedSignal, R2LUtils.getComparator(prefix));
			return prefixedSignal;
		}
	}

	/**
	 * Search for the blocks whose end label contains the current offset, else
	 * for the named element of the current scope.
	 * 
	 * @param abfContainer
	 *            Holds the object element that solve the lowest proposal level
	 *            unit of the parsed expression.
	 * @param prefix
	 *            Holds the entered prefix/suffix of the searched identifier
	 * @return an array of block elements
	 */
	@Override
	public RfNamedElement[] findNamedDefElement(R2LScopeContainer abfContainer, String prefix) {

		if (abfContainer == null || abfContainer.scope == null)
			return new RfNamedElement[] { new R2LNoProposalElement() };

		NullProtectedList<RfNamedElement> proposals = new NullProtectedList<RfNamedElement>();

		IRfScopeElement scopeElem = abfContainer.scope;
		if (!(scopeElem instanceof IRfScope))
			return null;

		IRfScope scopeContextElem = (IRfScope) scopeElem;

		RfNamedElement namedElement = null;

		if (scopeContextElem instanceof RfNamedElement)
			namedElement = (RfNamedElement) scopeContextElem;
		else
			namedElement = scopeContextElem.getNamedElement();

		if (namedElement == null || namedElement.getName() == null || namedElement.isAnonymous()) // anonymous label
			return new RfNamedElement[] { new R2LNoProposalElement() };

		if (proposals.isEmpty() && ((namedElement instanceof RfBlock) || (namedElement instanceof RfVUnit))) {
			// Blocks are looked up with plain prefix matching (2), not the user's match flags.
			List<RfBlock> localBlocks = scopeContextElem.getBlocksWithPrefix(prefix, 2, true);

			if (localBlocks != null && !localBlocks.isEmpty()) {
				for (RfBlock block : localBlocks) {
					RfDefElement declaration = block.getDeclaration();
					if (declaration.hasEndLabel() && block.getName() != null) {
						final int labelOffset = declaration.getEndLabelOffset();
						final int end = labelOffset + block.getName().length();

						// A block is proposed only when the cursor offset lies within its end
						// label, including both ends. Example: a label at offset 100 named "blk"
						// covers offsets 100 to 103.
						if (offset >= labelOffset && offset <= end)
							proposals.add(block);
					}
				}
			}
		}

		// When no end label encloses the cursor, the scope's own named element is offered if its
		// name matches the prefix.
		if (proposals.isEmpty() && DVTStringUtil.matchesWithFlags(namedElement.getName(), prefix, matchFlags)) {
			proposals.add(namedElement);
		}

		if (proposals.isEmpty())
			return new RfNamedElement[] { new R2LNoProposalElement() };
		else {
			RfNamedElement[] prefixedBlocks = proposals.toArray(new RfNamedElement[proposals.size()]);
			project.getMixedLangProjectParent().getSortCandidatesForContentAssist(project,
					prefixedBlocks, prefix);
			Arrays.sort(prefixedBlocks, R2LUtils.getSortedComparator(prefix));
			return prefixedBlocks;
		}

	}

	/**
	 * Search for the ports, variables and types that may be connected to the
	 * formals of an instantiation.
	 * 
	 * @param scopeContainer
	 *            Holds the object element that solve the lowest proposal level
	 *            unit of the parsed expression.
	 * @param prefix
	 *            Holds the entered prefix/suffix of the searched identifier
	 * @return an array of port elements which is suitable to be connected to the
	 *         Formal
	 */
	@Override
	public IRfNamedElement[] findSignalOrVariable(R2LScopeContainer scopeContainer, String prefix, String instantiation,
			List<String> existingFormals, boolean hierarchicalTree) {

		if (scopeContainer == null || scopeContainer.scope == null)
			return null;

		if (prefix == null)
			return null;

		IRfScopeElement scopeElem = scopeContainer.scope;
		if (!(scopeElem instanceof IRfScope))
			return null;

		IRfScope scopeContextElem = (IRfScope) scopeElem;
		IRfDesignElement designElement = null;

		RfNamedElement namedEl = scopeContextElem.getNamedElement();
		if (namedEl instanceof RfInstance) {
			// For an instance, the ports of its pre-elaboration design are proposed instead of the
			// names visible in the scope.
			IRfDesignElement implDesignElement = ((RfInstance) namedEl).getVHDLPreElaborationDesign();
			if (implDesignElement != null) {
				if (implDesignElement instanceof IRfDesignElement)
					designElement = implDesignElement;
				else if (implDesignElement instanceof IRfScope)
					scopeContextElem = (IRfScope) implDesignElement;
			}

		} else if (namedEl instanceof RfAlias)
			if (((RfAlias) namedEl).isPackageInstatiation() || ((RfAlias) namedEl).isSubprogramInstantiation()) {
				IRfNamedElement assocFrontendModel = ((RfAlias) namedEl).getAssociatedType();
				if (assocFrontendModel instanceof RfNamedElement)
					scopeContextElem = (RfNamedElement) assocFrontendModel;
			}

		R2LFilteredList<IRfNamedElement> proposals = new R2LFilteredList<IRfNamedElement>();
		proposals.setMaxNofItems(MAX_ITEMS);

		try {
			if (designElement != null) {
				proposals.addAll(designElement.getPortsWithPrefix(prefix, matchFlags));
			} else {

				proposals.addAll(scopeContextElem.getPortsWithPrefix(prefix, matchFlags, true));
				proposals.addAll(scopeContextElem.getVariablesWithPrefix(prefix, matchFlags, true));
				proposals.addAll(scopeContextElem.getTypesWithPrefix(prefix, matchFlags, true),
						R2LFilters.notGeneratedNameFilter);
			}

		} catch (MaxNofItemsReached e) {
			// skip
		}
		Iterator<IRfNamedElement> it = proposals.iterator();
		while (it.hasNext()) {
			IRfNamedElement element = it.next();
			// Formals already connected are excluded. The existing formals are compared in lower
			// case, so they must be stored lower-cased.
			if (existingFormals.contains(element.getName().toLowerCase()))
				it.remove();
		}

		IRfNamedElement[] prefixedSignal = proposals.toArray(new IRfNamedElement[proposals.size()]);
		project.getMixedLangProjectParent().getSortCandidatesForContentAssist(project,
				prefixedSignal, prefix);
		Arrays.sort(prefixedSignal, R2LUtils.getSortedComparator(prefix));

		return prefixedSignal;
	}

	/**
	 * No candidates are proposed.
	 * 
	 * @param scopeContainer
	 *            Holds the object element that solve the lowest proposal level
	 *            unit of the parsed expression.
	 * @param prefix
	 *            Holds the entered prefix of the searched identifier
	 * @return no suggestion.
	 */
	@Override
	public IRfNamedElement[] findVariableInFunctions(R2LScopeContainer scopeContainer, String prefix,
			String instantiation) {
		return null;
	}

	/**
	 * For function candidates we also look for packages and libraries with prefix
	 * for regular content assist.
	 * 
	 * @param scopeContainer
	 *            Holds the object element that solve the lowest proposal level
	 *            unit of the parsed expression.
	 * @param kind
	 *            0 for packages, 1 for functions, 2 for tasks.
	 * @param prefix
	 *            Holds the entered prefix of the searched identifier
	 * @return an array of function elements.
	 */
	@Override
	public IRfNamedElement[] findFunctionOrPackage(R2LScopeContainer scopeContainer, int kind, String prefix) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;

		if (prefix == null)
			return null;

		IRfScopeElement scopeElem = scopeContainer.scope;
		if (!(scopeElem instanceof IRfScope))
			return null;

		IRfScope scopeContextElem = (IRfScope) scopeElem;

		boolean qualified = ((scopeContainer.names == null || scopeContainer.names.isEmpty()) ? false : true);

		NullProtectedList<IRfNamedElement> prefixedFuncCandElements = new NullProtectedList<IRfNamedElement>();
		prefixedFuncCandElements.setMaxNofItems(MAX_ITEMS);

		try {
			R2LFilteredList<IRfNamedElement> scopeCandidates = new R2LFilteredList<IRfNamedElement>();
			scopeCandidates.setMaxNofItems(MAX_ITEMS);

			try {
				// Kind 1 keeps only uninstantiated functions, kind 2 keeps only uninstantiated
				// tasks, and kind 0 keeps only uninstantiated packages. Candidates of any other
				// class pass through unchanged for each of these kinds.
				if (kind == 1 || kind == 2)
					scopeCandidates.addAll(
							scopeContextElem.getFunctionsWithPrefix(prefix, matchFlags, qualified),
							R2LFilters.notQuotedNameFilter);

				if (kind == 0 || !qualified || scopeContextElem instanceof IRfLibraryElement)
					scopeCandidates.addAll(scopeContextElem.getPackagesWithPrefix(prefix, matchFlags));

				// libraries in scope
				if (!qualified) {
					scopeCandidates.addAll(scopeContextElem.getLibrariesWithPrefix(prefix, matchFlags));
					scopeCandidates.addAll(project.getMixedLangProjectParent()
							.getLibrariesWithPrefix(project, prefix, matchFlags));
				}

				for (IRfNamedElement pNamedElem : scopeCandidates) {
					if (kind == 1)
						if (pNamedElem instanceof RfFunction) {
							RfFunction function = (RfFunction) pNamedElem;
							if (function.isFunction() && function.isUninstantiated())
								prefixedFuncCandElements.add(pNamedElem);
						} else
							prefixedFuncCandElements.add(pNamedElem);

					if (kind == 2)
						if (pNamedElem instanceof RfFunction) {
							RfFunction function = (RfFunction) pNamedElem;
							if (function.isTask() && function.isUninstantiated())
								prefixedFuncCandElements.add(pNamedElem);
						} else
							prefixedFuncCandElements.add(pNamedElem);

					if (kind == 0)
						if (pNamedElem instanceof RfPackage) {
							RfPackage package_ = (RfPackage) pNamedElem;
							if (package_.isUninstantiated())
								prefixedFuncCandElements.add(package_);
						} else
							prefixedFuncCandElements.add(pNamedElem);
				}
			} catch (MaxNofItemsReached e) {
				// skip
			}
		} catch (MaxNofItemsReached e) {
			// skip
		}
		IRfNamedElement[] nd = prefixedFuncCandElements.toArray(new IRfNamedElement[prefixedFuncCandElements.size()]);
		project.getMixedLangProjectParent().getSortCandidatesForContentAssist(project, nd,
				prefix);
		Arrays.sort(nd, R2LUtils.getSortedComparator(prefix));
		return nd;
	}

	/**
	 * Look for entities or libraries suitable for an entity with prefix for regular
	 * content assist.
	 * 
	 * @param scopeContainer
	 *            Holds the object element that solve the lowest proposal level
	 *            unit of the parsed expression.
	 * @param prefix
	 *            Holds the entered prefix of the searched identifier
	 * @return an array of entity/library elements.
	 */
	@Override
	public IRfNamedElement[] findEntityOrLibrary(R2LScopeContainer scopeContainer, String prefix) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;

		IRfScopeElement scopeElem = scopeContainer.scope;
		if (!(scopeElem instanceof IRfScope))
			return null;

		IRfScope scopeContextElem = (IRfScope) scopeElem;

		NullProtectedList<IRfNamedElement> prefixedEntityCandElements = new NullProtectedList<IRfNamedElement>();
		prefixedEntityCandElements.setMaxNofItems(MAX_ITEMS);

		NullProtectedList<IRfNamedElement> scopeCandidates = new NullProtectedList<IRfNamedElement>();
		scopeCandidates.setMaxNofItems(MAX_ITEMS);
		try {

			// libraries (not after a library name) and entities in scope
			if (scopeContainer.names == null || scopeContainer.names.isEmpty())
				scopeCandidates.addAll(scopeContextElem.getLibrariesWithPrefix(prefix, matchFlags));
			scopeCandidates.addAll(scopeContextElem.getEntitiesWithPrefix(prefix, matchFlags));

			for (IRfNamedElement pNamedElem : scopeCandidates) {
				// Predefined libraries are excluded here, unlike in the general candidate
				// collection.
				if (pNamedElem instanceof RfEntity || (pNamedElem instanceof RfLibrary && !pNamedElem.isPredefined()))
					prefixedEntityCandElements.add(pNamedElem);
			}

		} catch (MaxNofItemsReached e) {
			// skip
		}

		IRfNamedElement[] nd = prefixedEntityCandElements.toArray(new RfNamedElement[prefixedEntityCandElements.size()]);
		project.getMixedLangProjectParent().getSortCandidatesForContentAssist(project, nd,
				prefix);
		Arrays.sort(nd, R2LUtils.getSortedComparator(prefix));
		return nd;
	}

	/**
	 * For content assist no item is suggested to be filled in after the selected
	 * language construct.
	 * 
	 * @param scopeContainer
	 *            Holds the object element that solve the lowest proposal level
	 *            unit of the parsed expression.
	 * @param prefix
	 *            Holds the entered prefix/suffix of the searched identifier
	 * @param instantiation
	 *            Is the request an instantiation or a reference.
	 * @return no suggestion.
	 */
	@Override
	public IRfNamedElement[] findNamedEntity(R2LScopeContainer scopeContainer, String prefix, boolean instantiation) {
		return null;
	}

	/**
	 * Returns a list of suggested expressions for a Case Item.
	 * 
	 * @param scopeContainer
	 *            Holds the object element that solve the lowest proposal level
	 *            unit of the parsed expression.
	 * @param kind
	 *            Is the request an instantiation or a reference.
	 * @param prefix
	 *            Holds the entered prefix/suffix of the searched identifier
	 * @return an array of suggested expressions. e.g. for enums returns the case
	 *         statements
	 */
	@Override
	public IRfNamedElement[] findElementByKind(R2LScopeContainer scopeContainer, int kind, String prefix) {
		// all the identifiers from scope
		IRfNamedElement[] candidates = findElementInScope(scopeContainer, null, kind, prefix, true);
		if (candidates == null)
			return null;

		List<IRfNamedElement> caseForCandidates = new ArrayList<IRfNamedElement>();
		for (IRfNamedElement candidate : candidates) {
			if (candidate instanceof RfVariable && (((RfVariable) candidate).getAssociatedType() instanceof RfType)) {

				IRfNamedElement type = ((RfVariable) candidate).getAssociatedType();
				if (type instanceof RfType) {

					// Every enumerator of the type is listed, using an empty prefix and flag 2.
					// This lets the case template cover all choices whatever has been typed.
					List<RfEnum> enumList = (((RfType) type).getEnumsWithPrefix("", 2));

					if (enumList != null && !enumList.isEmpty())
						caseForCandidates
								.add(new R2LCaseForEnumElement(enumList, candidate.getName(), type.getName()));
				}

			}
		}

		// all candidates
		caseForCandidates.addAll(Arrays.asList(candidates));

		return caseForCandidates.toArray(new IRfNamedElement[caseForCandidates.size()]);
	}

	/**
	 * @param abfContainer
	 * Holds the object element that solve the lowest proposal level unit of the
	 *            parsed expression.
	 * @param prefix
	 *            Holds the entered prefix/suffix of the searched identifier
	 * @param kind
	 *            Is the request and instantiation or a reference.
	 * @return the elements of the requested kind.
	 */
	@Override
	public IRfNamedElement[] findMemberElement(R2LScopeContainer abfContainer, String prefix, String kind) {
		return getProposalsByKind(abfContainer, prefix, kind);
	}

	/**
	 * @param abfContainer
	 * Holds the object element that solve the lowest proposal level unit of the
	 *            parsed expression.
	 * @param prefix
	 *            Holds the entered prefix/suffix of the searched identifier
	 * @return the enumerators of the type.
	 */
	@Override
	public IRfNamedElement[] findEnumByName(R2LScopeContainer abfContainer, String prefix) {
		return getTypeEnumProposals(abfContainer, prefix);
	}

	/**
	 * @param abfContainer
	 *            Holds the object element that solve the lowest proposal level
	 *            unit of the parsed expression.
	 * @param filter
	 *            Excluded name list.
	 * @param prefix
	 *            Holds the entered prefix/suffix of the searched identifier
	 * @return a list of prefix matching enumerators.
	 */
	@Override
	public IRfNamedElement[] findEnumInList(R2LScopeContainer abfContainer, List<String> filter, String prefix) {
		return getFilteredEnumProposals(abfContainer, filter, prefix);
	}

}
