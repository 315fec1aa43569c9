/*
 * Resolves one VHDL identifier reference to the declaration it names in the reflection model, then
 * resolves its accesses, such as selections, indexes and calls, against that result. `resolveHids`
 * is the entry point. It first returns early for some qualifiers. It then keeps or clears the
 * earlier resolution, depending on whether the build is incremental. Next it builds the list of
 * scopes to search and tries a chain of lookup strategies in each scope. After that it merges
 * matching function holders and tries other-language fallbacks. It finishes by reporting an error
 * or elaborating package constants, checking configuration rules, and calling `resolveAccesses`.
 * The other methods report undeclared identifiers, find design signals through instance prefixes,
 * copy hids with or without their resolution, and hook into persistence so that a cancelled save
 * or restore throws.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidExpressionBuilder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vhdldt.model.reflection.ConfigInfo;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.IncrementalDeltaContainer;
import ro.evvono.vhdldt.model.reflection.RfActionBlock;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfConfigurationRule;
import ro.evvono.vhdldt.model.reflection.RfDummyElement;
import ro.evvono.vhdldt.model.reflection.RfDummyPredefinedAttribute;
import ro.evvono.vhdldt.model.reflection.RfDummyVariable;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfGeneratesContainer;
import ro.evvono.vhdldt.model.reflection.RfImplicitDef;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfRecordType;
import ro.evvono.vhdldt.model.reflection.RfScalarType;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vhdldt.parser.VhdlCompileInfo;

public class RfHid extends Hid {

	private static final long serialVersionUID = 11L;
	/**
	 * Source of the usage index and invocation number; when it is null, both getters return -1.
	 */
	private VhdlCompileInfo compileInfo;
	/**
	 * Set during resolution when same-named function holders were found but a different element
	 * was kept; once set, errors are not reported while resolving the accesses.
	 */
	private boolean isAmbiguousElement;
	/**
	 * Stored in lower case, and `isPredefinedAttribute` lower-cases its argument, so matching
	 * ignores case: "LAST_VALUE" and "last_value" both match.
	 */
	private static final Set<String> predefinedAttributeNames = new HashSet<String>();
	static {
		predefinedAttributeNames.add("base");
		predefinedAttributeNames.add("left");
		predefinedAttributeNames.add("right");
		predefinedAttributeNames.add("high");
		predefinedAttributeNames.add("low");
		predefinedAttributeNames.add("ascending");
		predefinedAttributeNames.add("image");
		predefinedAttributeNames.add("value");
		predefinedAttributeNames.add("pos");
		predefinedAttributeNames.add("val");
		predefinedAttributeNames.add("succ");
		predefinedAttributeNames.add("pred");
		predefinedAttributeNames.add("leftof");
		predefinedAttributeNames.add("rightof");
		predefinedAttributeNames.add("subtype");
		predefinedAttributeNames.add("length");
		predefinedAttributeNames.add("range");
		predefinedAttributeNames.add("reverse_range");
		predefinedAttributeNames.add("element");
		predefinedAttributeNames.add("delayed");
		predefinedAttributeNames.add("stable");
		predefinedAttributeNames.add("quiet");
		predefinedAttributeNames.add("transaction");
		predefinedAttributeNames.add("event");
		predefinedAttributeNames.add("active");
		predefinedAttributeNames.add("last_event");
		predefinedAttributeNames.add("last_active");
		predefinedAttributeNames.add("last_value");
		predefinedAttributeNames.add("driving");
		predefinedAttributeNames.add("driving_value");
		predefinedAttributeNames.add("simple_name");
		predefinedAttributeNames.add("instance_name");
		predefinedAttributeNames.add("path_name");
	}

	/**
	 * Delegates with a null element and only then assigns `secondaryScope` and `element`, because
	 * the delegated constructor passes its element to the superclass. `resolveHids` searches
	 * `secondaryScope` after the current scope.
	 */
	public RfHid(String name, IRfNamedElement secondaryScope, IRfNamedElement element, HidOccurrence hOccurrence,
			VhdlCompileInfo compileInfo) {
		this(name, null, hOccurrence, compileInfo);
		this.secondaryScope = secondaryScope;
		this.element = element;
	}

	/**
	 * Copies the offset, line and qualifiers out of `hOccurrence`, so it must not be null.
	 */
	public RfHid(String name, IRfNamedElement element, HidOccurrence hOccurrence, VhdlCompileInfo compileInfo) {
		super(name, element, hOccurrence.getOffset(), hOccurrence.getLine(), hOccurrence.getQualifiers());
		this.compileInfo = compileInfo;
	}

	/**
	 * Sets `element` to the declaration this name refers to, reports an error when that fails and
	 * `reportErrors` is set, and then resolves the accesses. `isResolveHid` switches on the lookup
	 * of formal parts and pattern keys, and lets overloads from several scopes add up.
	 */
	public void resolveHids(ConfigInfo configInfo, boolean isStaticContext, boolean reportErrors,
			IRfNamedElement enclosingAccessType, IRfNamedElement currentScope,
			Map<String, IRfNamedElement> genericMapParam, ParserPath currentParserPath, boolean isResolveHid) throws BuildCancelException {
		// The cast assumes the configuration's project for the VHDL nature is an `RfProject`.
		RfProject actualProject = (RfProject) configInfo.getRfProject("ro.evvono.vhdldt.VhdlNature");
		actualProject.checkBuildCanceled();
		RfProject.debugDelay();
		// The name is recorded as referenced before any early return, so even skipped hids count
		// as references.
		configInfo.addReferenceToIdentifierName(name);
		// This qualifier is added further down when the name resolves as the argument of 'POS.
		// Returning here keeps the enum literal found then instead of looking it up again.
		if (hasQualifier(HidQualifierCache.POS_ATTRIBUTE_ARGUMENT_HID)) {
			return;
		}
		if (hasQualifier(HidQualifierCache.EXTERNAL_PATH_NAME)) {
			return;
		}
		boolean isFormalPartHid = hasOccurrence(HidQualifierCache.FORMAL_PART_QUALIFIER);
		// Formal parts and pattern keys are resolved only when `isResolveHid` is true; otherwise
		// they keep their current state.
		if (!isResolveHid && isFormalPartHid) {
			return;
		}
		if (!isResolveHid && hasQualifier(HidExpressionBuilder.PATTERN_KEY_QUALIFIER)) {
			return;
		}
		boolean isAttribute = hasQualifier(HidQualifierCache.ATTRIBUTE_QUALIFIER);

		// In a non-static incremental pass, an earlier resolution is kept unless it is one of the
		// kinds below that must be looked up again. In any other pass it is cleared, and the rest
		// of the method treats the context as static.
		if (!isStaticContext && configInfo.incremental) {
			if (element != null) {
				// Functions, function holders, aliases and generate containers are always looked
				// up again, since overload sets and mappings can change between passes.
				if (element instanceof RfFunction || element instanceof RfFunctionsHolder
					|| element instanceof RfAlias || element instanceof RfGeneratesContainer) {
					element = null;
				} else if (element.hasNoDefs(false) && !element.isPredefined()) {
					element = null;
				} else if (element instanceof RfVariable && !((RfVariable) element).isVariable()
					&& currentScope instanceof RfFunction) {
					element = null;
				} else if (element instanceof RfPort && (currentScope instanceof RfInstance
					|| currentScope != ((RfPort) element).getEnclosingScope())) {
					// ignore port actual part references in incremental
					element = null;
				} else if (element instanceof RfInstance
					|| element instanceof IRfDesignElement && currentScope instanceof RfInstance) {
					// ignore instance references in incremental
					element = null;
				}
			}
		} else {
			// reset the resolution and treat the context as static
			element = null;
			// This flag is passed on to every access in `resolveAccesses`.
			isStaticContext = true;
		}

		// For the "all" keyword (case ignored), an anonymous variable is made whose type, and
		// enclosing scope, is the parent access's associated type.
		if (isAllKeyword()) {
			if (parentAccess != null && parentAccess.getAssociatedType() instanceof RfNamedElement) {
				IRfNamedElement aType = parentAccess.getAssociatedType();
				element = new RfVariable("anonymous", 1, 8192, aType);
				((RfVariable) element).setEnclosingScope((RfNamedElement) aType, false);
			}
		}

		// Predefined attributes are never looked up. On an enumeration type, for example 'POS of a
		// colour enum, a dummy holder tied to that enum is created so the attribute's argument can
		// later match its literals. On any other scope, the shared attribute element is used.
		if (isAttribute && isPredefinedAttribute(name)) {
			if (currentScope instanceof RfScalarType && ((RfScalarType) currentScope).isEnumType()) {
				// for predefined attributes which have as a parent an enumeration
				// we will create a dummy predefined attribute holder
				element = new RfDummyPredefinedAttribute(name, (RfScalarType) currentScope);
			} else {
				element = RfDummyElement.ATTRIBUTE_ELEMENT;
			}
		}

		// Scopes are searched in order: the current scope first, then the secondary scope if it
		// differs.
		IRfNamedElement[] elements = new IRfNamedElement[] { currentScope };
		if (secondaryScope != null && secondaryScope != currentScope) {
			elements = new IRfNamedElement[] { currentScope, secondaryScope };
		}
		List<IRfNamedElement> holderTypes = null;
		// This runs only while `element` is unresolved. It replaces each function holder by its
		// local functions. For example, a holder with overloads f1 and f2 plus secondary scope X
		// becomes [f1, f2, X]. A holder with no functions is dropped; if nothing is collected, the
		// original array is kept.
		for (int i = 0; element == null && i < elements.length; i++) {
			IRfNamedElement crtElement = elements[i];
			if (crtElement instanceof RfFunctionsHolder) {
				Collection<RfFunction> rfFunctions = ((RfFunctionsHolder) crtElement).getLocalMembers(RfFunction.class);
				if (rfFunctions != null && !rfFunctions.isEmpty()) {
					if (holderTypes == null) {
						holderTypes = new ArrayList<IRfNamedElement>(rfFunctions.size());
					}
					holderTypes.addAll(rfFunctions);
				}
			} else {
				if (holderTypes == null) {
					holderTypes = new ArrayList<IRfNamedElement>(elements.length);
				}
				holderTypes.add(crtElement);
			}
		}
		boolean isAliasTarget = parentAccess != null && parentAccess.getAccessKind() == 4;
		if (holderTypes != null) {
			elements = holderTypes.toArray(new IRfNamedElement[holderTypes.size()]);
		}
		// Without `isResolveHid`, the loop stops at the first element found. With it, the loop
		// also continues while the result is a function holder, so overloads visible from later
		// scopes can be merged in.
		for (int i = 0; i < elements.length && (isResolveHid || element == null)
				&& (!isResolveHid || element == null || element instanceof RfFunctionsHolder); i++) {
			IRfNamedElement crtElement = elements[i];
			// Inherited members are searched when there is no prefix, or for entries after the
			// first when a secondary scope exists. The index counts the expanded array, so a
			// second overload also counts.
			boolean inheritedMembers = (secondaryScope != null && i != 0) || parentAccess == null;
			// A subprogram instantiation alias is searched through its target.
			if (crtElement instanceof RfAlias && ((RfAlias) crtElement).isSubprogramInstantiation()) {
				IRfNamedElement target = ((RfAlias) crtElement).getAssociatedType();
				if (target != null) {
					crtElement = target;
				}
			}
			// Type aliases that are not model elements are searched through their translated type,
			// if it has one.
			if (crtElement instanceof IRfTypeAliasElement && !(crtElement instanceof RfNamedElement)) {
				IRfNamedElement translated = ((IRfTypeAliasElement) crtElement).getTranslatedType();
				if (translated != null) {
					crtElement = translated;
				}
			}
			// for a non-block configuration rule resolve against the mapped design
			if (parentAccess == null && isFormalPartHid && crtElement instanceof RfConfigurationRule) {
				if (!((RfConfigurationRule) crtElement).isBlockRule()) {
					// The mapped design replaces the rule as the search scope only when the
					// mapping resolves.
					IRfNamedElement targetArchitecture = ((RfConfigurationRule) crtElement).getResolvedDesignMapping(null);
					if (targetArchitecture != null) {
						crtElement = targetArchitecture;
					}
				}
			}
			RfNamedElement originalType = null;
			if (crtElement instanceof RfNamedElement) {
				// When a function is searched from a holder scope, a prefix access of kind 0 turns
				// off error reporting for the rest of this call, including in the accesses.
				if (crtElement instanceof RfFunction && currentScope instanceof RfFunctionsHolder) {
					if (parentAccess != null && parentAccess.getAccessKind() == 0) {
						reportErrors = false;
					}
					// Outside alias targets and formal parts, the search moves to the function's
					// associated type; otherwise the name is matched against the function's own
					// local variables.
					if (!isAliasTarget && !isFormalPartHid) {
						IRfNamedElement alias = ((RfFunction) crtElement).getAssociatedType();
						if (alias != null) {
							crtElement = alias;
						}
					} else if (element == null) {
						element = ((RfNamedElement) crtElement).getLocalMember(RfVariable.class, name);
					}
				}
				// walk up to the base of a subtype chain
				Set<IRfNamedElement> visitedTypes = new HashSet<IRfNamedElement>();
				while (crtElement instanceof RfType && ((RfType) crtElement).isSubtype()
					&& !visitedTypes.contains(crtElement)) {
					visitedTypes.add(crtElement);
					crtElement = ((RfType) crtElement).getAssociatedType();
				}
				// `originalType` is the final scope after these translations. It drives the
				// function-holder search and the generic map update below.
				originalType = (RfNamedElement) crtElement;
			}
			if (element == null) {
				// Only the first branch whose condition holds is tried.
				if (isExternalName()) {
					// External names, written "<<", resolve to a placeholder variable instead of
					// being looked up.
					element = new RfDummyVariable("", new DataType(""), 1, 32768, null, null);
				} else if (currentScope instanceof RfGeneratesContainer && isFormalPartHid) {
					element = ((RfGeneratesContainer) currentScope).getGenerateBlockAlternative(name);
				} else if (isAttribute && enclosingAccessType != null) {
					element =
						enclosingAccessType.semanticGetMember(name, this, currentParserPath, null, null, true,
							false, false);
				} else if (hasQualifier(HidQualifierCache.LOOP_LABEL)
					&& crtElement instanceof RfNamedElement) {
					// A loop label is matched against labelled statements. If the match is not a
					// loop, an error is reported but the match is kept as the element.
					element =
						((RfNamedElement) crtElement).getSequentialStatementWithPrefix(name, 9);
					if (element instanceof RfActionBlock && !((RfActionBlock) element).isLoop()) {
						HidOccurrence occurrence = this.getOccurrence();
						if (occurrence != null) {
							int line = occurrence.getLine();
							int start = occurrence.getOffset();
							int end = start + name.length();
							actualProject.addSemanticError(1,
								"UNEXPECTED_LOOP_LABEL: Expecting loop label ''{0}'' but actual "
									+ "target is not a loop",
								enclosingAccessType != null ? enclosingAccessType.getLibPkgScope() : null, start, end, null,
								line, currentParserPath, crtElement.getName(), name);
						}
					}
				} else if (parentAccess != null && parentAccess.getAccessKind() == 0 && originalType == currentScope
					&& currentScope instanceof RfScalarType && ((RfScalarType) currentScope).isEnumType()) {
					// an enum type name used as prefix of a selected name is reported,
					// then the name is looked up in the type's scope
					HidOccurrence occurrence = this.getOccurrence();
					// An error is reported, and the lookup still continues in the type's
					// container, filtered by the prefix hid's name.
					if (occurrence != null) {
						int line = occurrence.getLine();
						int start = occurrence.getOffset();
						int end = start + name.length();
						actualProject.addSemanticError(1,
							"INVALID_ACCESS: Type name ''{0}'' cannot be prefix of selected " + "name ''{1}''",
							enclosingAccessType != null ? enclosingAccessType.getLibPkgScope() : null, start, end, null,
								line, currentParserPath, crtElement.getName(), name);
					}
					RfNamedElement typeContainer = ((RfScalarType) currentScope).getEnclosingScope();
					// The visited set compares by identity, so distinct elements that are equal
					// are still each visited.
					Set<IRfNamedElement> visited = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());
					String hierarchicalId = getParentHid().getName();
					element = typeContainer.semanticGetLocalMember(name, this, currentParserPath, null,
						visited, Collections.singletonList(hierarchicalId), false, true, false);
					// If nothing is found, the method returns here: no undeclared error is
					// reported and the accesses are not resolved.
					if (element == null) {
						return;
					}
				} else if (originalType instanceof RfInstance && parentAccess != null
					&& parentAccess.getParentHid() != null && originalType == parentAccess.getParentHid().getElement()) {
					// When the prefix is an instance that its parent hid resolved to, the name is
					// searched in the instance's design. If that fails, and this hid is an actual
					// part or has accesses, it is searched in the instance's enclosing scope.
					IRfDesignElement instanceElement = ((RfInstance) originalType).getVHDLPreElaborationDesign();
					if (instanceElement instanceof RfNamedElement) {
						element =
							((RfNamedElement) instanceElement).semanticGetMember(name, this, currentParserPath,
								null, null, false, false, false);
					}
					RfNamedElement typeContainer = originalType.getEnclosingScope();
					if (element == null
						&& typeContainer != null
						&& (hasOccurrence(HidQualifier.HID_IS_ACTUAL_PART) || hasAccesses())) {
						element =
							typeContainer.semanticGetMember(name, this, currentParserPath, null, null,
								true, false, false);
					}
				} else {
					// In port map and generic map formal parts, the name is matched only among the
					// design's ports or its generics.
					if (hasQualifier(HidQualifierCache.PORT_MAP_FORMAL_PART) && crtElement instanceof IRfDesignElement) {
						element =
							((IRfDesignElement) crtElement).getPortWithPrefix(name, 9);
					} else if (hasQualifier(HidQualifierCache.GENERIC_MAP_FORMAL_PART)
						&& crtElement instanceof IRfDesignElement) {
						element =
							((IRfDesignElement) crtElement).getParameterWithPrefix(name, 9);
					}
					if (element == null && crtElement != null) {
						if (crtElement instanceof RfDummyPredefinedAttribute
							&& "POS".equalsIgnoreCase(((RfDummyPredefinedAttribute) crtElement).getName())) {
							// resolve the argument of 'POS among the literals of the enum type
							this.addQualifier(HidQualifierCache.POS_ATTRIBUTE_ARGUMENT_HID);
							// The qualifier is added before matching, so later calls return early
							// at the top of the method. Literals are compared case-sensitively:
							// for an enum (RED, GREEN), "GREEN" resolves to that literal but
							// "green" does not.
							RfScalarType positionType = ((RfDummyPredefinedAttribute) crtElement).getParentEnumType();
							for (Map.Entry<String, RfEnum> enumName : positionType.getEnumNames().entrySet()) {
								if (name.equals(enumName.getKey())) {
									element = enumName.getValue();
								}
							}
						} else {
							// The lookup is restricted unless inherited members are searched and
							// this is not the last qualifier. For example, inherited members with
							// the last qualifier present still give a restricted lookup.
							boolean restrictedLookup = !(inheritedMembers && !hasQualifier(HidQualifierCache.LAST_QUALIFIER));
							// A restricted lookup of a type qualifier that is not an alias target
							// considers only types.
							if (hasOccurrence(HidQualifierCache.TYPE_QUALIFIER)
								&& !hasOccurrence(HidQualifierCache.ALIAS_TARGET) && restrictedLookup) {
								// restrict the lookup to types
								element =
									crtElement.getMember(name, DVTRfUtils.MEMBERS_TYPES,
										null, inheritedMembers, false, false, true, false);
							} else {
								element =
									crtElement.semanticGetMember(name, this, currentParserPath,
										null, null, inheritedMembers, false, false);
							}
							// Pattern keys that fail the normal lookup fall back to record
							// elements used by the scope. This is tried only for the first scope,
							// and only when the secondary scope is not a record type.
							if (element == null && hasQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER) && i == 0 &&
								(!(secondaryScope instanceof RfRecordType) && crtElement instanceof RfNamedElement)) {
								element = ((RfNamedElement) crtElement).semanticGetUsedRecordElement(new HashSet<IRfNamedElement>(), name);
							}
						}
					}
				}
			}
			
			// search for function holders that contains functions matching the name and
			// associate it to the element...
			if (originalType != null) {
				// The function-holder search is recursive only under a prefix access of kind 0
				// whose enclosing type is not the current scope.
				boolean searchRecursive = (parentAccess != null && parentAccess.getAccessKind() == 0)
					&& (enclosingAccessType != currentScope);
				List<RfFunctionsHolder> foundHolders =
					originalType.getFunctionHoldersWithPrefix(name, 1, searchRecursive);
				// When function holders match the name: a holder element absorbs them; a null
				// element becomes a new holder; any other element is replaced only if it has a
				// select access and is neither a call nor list-typed, and otherwise is kept but
				// marked ambiguous.
				if (foundHolders != null && !foundHolders.isEmpty()) {
					if (element instanceof RfFunctionsHolder) {
						((RfFunctionsHolder) element).addFromFunctionsHolders(foundHolders);
					} else if (element != null) {
						// An element that is a call, has no accesses, or has a list base type
						// keeps its resolution and is only marked ambiguous.
						if (hasAccesses() && !isMethodCall(false)
							&& !(STransformer.INSTANCE.getBaseType(element, true) instanceof RfListType)) {
							ListContainer<HidAccess> accesses = getAccesses();
							boolean selectAccess = false;
							for (HidAccess hidAccess : accesses) {
								if (hidAccess.isSelect()) {
									selectAccess = true;
									break;
								}
							}
							if (selectAccess) {
								element = RfFunctionsHolder.of(name, foundHolders);
							} else {
								isAmbiguousElement = true;
							}
						} else {
							isAmbiguousElement = true;
						}
					} else {
						element = RfFunctionsHolder.of(name, foundHolders);
					}
				}
			}

			// In mixed-language projects the search moves on to declarations from the other
			// language. It tries the scope's members first, then designs, configurations and
			// packages when the scope is a library.
			if (element == null && actualProject.getMixedLangProjectParent().isMixed()) {
				if (originalType != null) {
					element = originalType.getOtherLangMemberWithPrefix(name, 1);
				}
				// maybe it was not possible to get by the type
				if (element == null && currentScope instanceof IRfLibraryElement) {
					element = actualProject.getMixedLangProjectParent().getDesignWithPrefix(actualProject, name, 9);
					if (element == null) {
						IRfLibraryElement lib =
							actualProject.getMixedLangProjectParent().getLibraryWithPrefix(actualProject, currentScope.getName(),
								9);
						if (lib != null) {
							element = lib.getConfigurationWithPrefix(name, 9);
							if (element == null) {
								element = lib.getPackageWithPrefix(name, 9);
							}
						}
					}
				}
				// Libraries are searched by name only for names without a prefix.
				if (element == null && parentAccess == null) {
					// try to find libraries outside of VHDL
					element = actualProject.getMixedLangProjectParent().getLibraryWithPrefix(actualProject, name, 9);
				}
			}
			// The generic map is updated for each scope searched, and the last value is the one
			// passed to the accesses.
			genericMapParam = RfNamedElement.updateGenericMap(originalType, genericMapParam, configInfo.keepGenericMap);
		}
		// An entity or library whose declaration is implicit counts as not found, so a placeholder
		// created for an unresolved name still triggers the undeclared error.
		boolean foundElem = (element != null
				&& (!(element instanceof RfEntity) && !(element instanceof RfLibrary)
				|| !(element.getDeclaration() instanceof RfImplicitDef)));
		if (reportErrors && !foundElem) {
			reportErrors(actualProject, currentParserPath, enclosingAccessType, currentScope);
		} else {
			// When a package resolves and the elaborator's evaluation level is 3, its constants
			// are elaborated right away.
			if (element instanceof IRfPackageElement) {
				// try to see if we can calculate instantly this element
				ELManager elaborator = configInfo.getElabContext() != null ? configInfo.getElabContext().getManager() : null;
				if (elaborator != null && elaborator.getHidEvalLevel() == 3) {
					((IRfPackageElement) element).elaborateConstants(elaborator);
				}
			}
		}
		// Inside a non-block configuration rule, an architecture must match the rule's binding. A
		// different architecture is cleared and reported as a mismatch.
		if (currentScope instanceof RfConfigurationRule && !((RfConfigurationRule) currentScope).isBlockRule()) {
			if (element instanceof RfArchitecture) {
				IRfNamedElement targetArchitecture = ((RfConfigurationRule) currentScope).getResolvedDesignMapping(null);
				if (targetArchitecture instanceof RfArchitecture && targetArchitecture != element) {
					element = null;
					HidOccurrence occurrence = this.getOccurrence();
					if (occurrence != null) {
						int line = occurrence.getLine();
						int start = occurrence.getOffset();
						int end = start + name.length();
						actualProject.addSemanticError(1, "DIFFERENT_BLOCK_SPECIFICATION: Block specification ''{0}'' " +
							"is different from binding block ''{1}'' of entity ''{2}''",
							enclosingAccessType != null ? enclosingAccessType.getLibPkgScope() : null, start, end, null, line, currentParserPath,
							name, targetArchitecture.getName(), ((RfArchitecture) targetArchitecture).getEntityName());
					}
				}
			}
		}
		// Inside a block rule, a generate container with no accesses is reported, because it names
		// no alternative.
		if (currentScope instanceof RfConfigurationRule && ((RfConfigurationRule) currentScope).isBlockRule()) {
			if (element instanceof RfGeneratesContainer) {
				if (!hasAccesses()) {
					HidOccurrence occurrence = this.getOccurrence();
					if (occurrence != null) {
						int line = occurrence.getLine();
						int start = occurrence.getOffset();
						int end = start + name.length();
						actualProject.addSemanticError(1, "MISSING_BLOCK_ALTERNATIVE: Conditional block " +
							"specification ''{0}'' must specify an alternative",
							enclosingAccessType != null ? enclosingAccessType.getLibPkgScope() : null, start, end, null, line, currentParserPath,
							name);
					}
				}
			}
		}
		
		// The name of the element's closest type container is recorded as referenced as well.
		if (element instanceof RfNamedElement) {
			IRfScopeElement typeContainer =
				((RfNamedElement) element).getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);
			if (typeContainer != null) {
				configInfo.addReference(typeContainer.getName());
			}
		}
		// Errors in the accesses are reported only when the element is not marked ambiguous and
		// this call still reports errors.
		resolveAccesses(configInfo, isStaticContext, !isAmbiguousElement() && reportErrors, enclosingAccessType,
			genericMapParam, currentParserPath, currentScope, isResolveHid);
	}

	/**
	 * Resolves each access in turn, with this hid's element as the prefix and the generic map
	 * built by `resolveHids`.
	 */
	private void resolveAccesses(ConfigInfo configInfo, boolean isStaticContext, boolean reportErrors,
			IRfNamedElement enclosingAccessType, Map<String, IRfNamedElement> genericMap,
			ParserPath currentParserPath, IRfNamedElement currentScope, boolean isResolveHid) throws BuildCancelException {
		((RfProject) configInfo.getRfProject("ro.evvono.vhdldt.VhdlNature")).checkBuildCanceled();
		if (!hasAccesses()) {
			return;
		}
		// Uses the same rule as `resolveHids`: an entity or library with an implicit declaration
		// counts as unresolved.
		boolean foundElement = (element != null && (!(element instanceof RfEntity) && !(element instanceof RfLibrary) ||
				(!(element.getDeclaration() instanceof RfImplicitDef))));
		
		List<HidAccess> accesses = OptimizedUtils.listContainerToList(accessesContainer, true);
		for (Iterator<HidAccess> iterator = accesses.iterator(); iterator.hasNext();) {
			HidAccess crtAccess = iterator.next();
			RfHidAccess crtHidAccess = (RfHidAccess) crtAccess;
			// when the element is unresolved, accesses of kind 0 and 5 are skipped
			if (!foundElement && (crtHidAccess.getAccessKind() == 0 ||
					crtHidAccess.getAccessKind() == 5)) {
				continue;
			}
			IRfNamedElement context = enclosingAccessType;
			crtHidAccess.resolveType(configInfo, isStaticContext, reportErrors, context, this.element, genericMap, false,
				false, isResolveHid, currentParserPath);
		}
		// The container is dropped if no accesses remain once resolution is done.
		if (!hasAccesses()) {
			accessesContainer = null;
		}
	}

	/**
	 * Adds an undeclared-identifier error at this hid's occurrence, unless one of the checks below
	 * decides the miss should not be reported.
	 */
	public void reportErrors(RfProject actualProject, ParserPath currentParserPath,
			IRfNamedElement enclosingAccessType, IRfNamedElement currentScope) {
		HidOccurrence occurrence = this.getOccurrence();
		if (occurrence == null) {
			return;
		}
		boolean functionCall = this.isPotentialMethodCall();
		boolean signatureType = hasQualifier(HidQualifierCache.SIGNATURE_TYPE_QUALIFIER); 
		// Type references stay silent unless they could be function calls or are signature types.
		if (hasOccurrence(HidQualifierCache.TYPE_QUALIFIER) && !functionCall && !signatureType) {
			return;
		}
		if (hasQualifier(HidQualifierCache.PATTERN_KEY_QUALIFIER)) {
			// pattern key qualifiers will not be reported as issues
			return;
		}
		if (hasQualifier(HidQualifierCache.FORMAL_PART_QUALIFIER)
			&& (currentScope instanceof RfConfigurationRule)
			&& ((RfConfigurationRule) currentScope).isIncrementalConfiguration()) {
			// a formal part inside an incremental configuration rule is not reported
			return;
		}
		// In a configuration whose entity is missing or implicit, nothing is reported while the
		// entity itself is unresolved, since that error is reported elsewhere.
		if (currentScope instanceof RfConfiguration) {
			RfNamedElement configurationParent = ((RfConfiguration) currentScope).getEnclosingScope();
			if (configurationParent == null
				|| (configurationParent instanceof RfEntity && configurationParent.isImplicit())) {
				// if the entity of the configuration is unresolved then this hid
				// will not be reported
				IRfNamedElement entityOfConfiguration = ((RfConfiguration) currentScope).getAssociatedType();
				if (entityOfConfiguration == null
					|| entityOfConfiguration instanceof RfAssociatedType.RfUnresolvedInfo) {
					return;
				}
			}
		}
		// Inside a configuration rule, nothing is reported unless the rule's design mapping
		// resolves.
		if (currentScope instanceof RfConfigurationRule) {
			IRfNamedElement resolvedRule = ((RfConfigurationRule) currentScope).getResolvedDesignMapping(null);
			if (resolvedRule == null || resolvedRule instanceof RfAssociatedType.RfUnresolvedInfo) {
				// if the resolved rule is unresolved then this hid
				// will not be reported
				return;
			}
		}

		boolean isAttribute = hasQualifier(HidQualifierCache.ATTRIBUTE_QUALIFIER);
		int line = occurrence.getLine();
		int start = occurrence.getOffset();
		// The error span covers the name exactly: offset 120 with name "clk" gives end 123.
		int end = start + name.length();
		String issueMessage = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared";
		Map<String, Object> fixProperties = new HashMap<String, Object>(4);
		fixProperties.put("QUICKFIX_ELEMENT_NAME", name);
		// These properties travel with the error for a quick fix; function calls are marked with a
		// different kind from plain identifiers.
		fixProperties.put("QUICKFIX_KIND", functionCall ? 14 : 1);
		IRfNamedElement resolvedParent;
		// When a resolved prefix exists and the name is not an attribute, the message names the
		// prefix as the owner, or says the target is not a function when a call was expected.
		if (parentAccess != null && (parentAccess.getParentHid() != null)
			&& (resolvedParent = parentAccess.getParentHid().getElement()) != null && !isAttribute) {
			fixProperties.put("QUICKFIX_HIERARCHICAL_ID", true);
			fixProperties.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(currentScope).toString());
			if (functionCall) {
				issueMessage =
					"UNEXPECTED_IDENTIFIER: Expecting function ''{0}'' but actual target is not a function";
				actualProject.addSemanticError(1, issueMessage,
					enclosingAccessType != null ? enclosingAccessType.getLibPkgScope() : null, start, end, fixProperties, line,
					currentParserPath, name);
			} else {
				issueMessage = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''";
				actualProject.addSemanticError(1, issueMessage,
					enclosingAccessType != null ? enclosingAccessType.getLibPkgScope() : null, start, end, fixProperties, line,
					currentParserPath, name, resolvedParent);
			}
		} else {
			// Names qualified as component types get a component-specific message.
			if (hasQualifier(HidQualifierCache.COMPONENT_TYPE)) {
				issueMessage = "UNDECLARED_COMPONENT: Component ''{0}'' is not declared";
			}
			actualProject.addSemanticError(1, issueMessage,
				enclosingAccessType != null ? enclosingAccessType.getLibPkgScope() : null, start, end, fixProperties, line,
				currentParserPath, name);
		}
	}

	/**
	 * Lower-cases the name before looking it up, so any capitalisation of a listed name matches.
	 */
	public static boolean isPredefinedAttribute(String name) {
		if (name == null) {
			return true;
		}
		return predefinedAttributeNames.contains(name.toLowerCase());
	}

	/**
	 * The superclass's decision wins when it accepts. When it refuses, a non-select access is
	 * still reused and only a select access is not.
	 */
	@Override
	protected boolean useExistingAccess(HidAccess existingAccess) {
		if (!super.useExistingAccess(existingAccess)) {
			if (existingAccess.isSelect()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds the design-level object for this name. Without a dot access, an unresolved port alias
	 * or formal part is looked up as a port by name, and a component port is swapped for the
	 * matching design port if there is one. With a dot access, the search goes upwards from the
	 * prefix.
	 */
	@Override
	public IRfNamedElement getDesignSignal(DesignUtils.DesignRequest designObject, ELInstance prefixInstance,
		Map<IRfInstanceElement, Set<DummyPort>> intermediarInstanceMap) {
		final IRfNamedElement element2 = HidUtils.getResolvedElement(this);
		HidAccess selectAccess = getFirstDotHidAccess();
		if (selectAccess == null) {
			// no dot access
			if (element2 == null && intermediarInstanceMap != null) {
				if (parentAccess != null && parentAccess.getAccessKind() == 4 ||
						hasOccurrence(HidQualifierCache.FORMAL_PART_QUALIFIER)) {
					// this case is for port alias or for formal part of association elements
					return DesignUtils.getPortByName(this.name, designObject, intermediarInstanceMap);
				}
			} else if (element2 instanceof IRfPortElement
				&& element2.getEnclosingScope() instanceof RfComponent) {
				// If no design port matches, the method falls through and returns the component
				// port itself, since a port is an associated-type element.
				IRfPortElement cPort = DesignUtils.getPortByName(this.name, designObject, intermediarInstanceMap);
				if (cPort != null) {
					return cPort;
				}
			}
			if (element2 instanceof IRfAssociatedTypeElement) {
				return element2;
			}
			return null;
		}

		RfHid partToSearch = this;
		HidAccess access = selectAccess;
		Hid prefix = access.getParentHid();
		IRfNamedElement prefixBaseObject = HidUtils.getResolvedElement(prefix);
		Map<String, IRfNamedElement> genericMapList =
			prefixInstance != null ? prefixInstance.getElement()
				.getLocalResolvedGenericMap(false) : null;
		//some of the HIDs may not be resolved so let's try to copy them upwards and try to resolve them again
		boolean resolveUpwardsInstance = prefixBaseObject instanceof RfPort
			&& HidUtils.getResolvedElement(this) == null && genericMapList != null;
		if (resolveUpwardsInstance) {
			RfHid copyOfPart = resolvePrefixCopy(this, (RfHidAccess) access, prefixInstance, genericMapList);
			if (copyOfPart != null) {
				partToSearch = copyOfPart;
			}
		}
		return HierarchicalElement.upwardsOf(partToSearch, prefix, true, 1);
	}

	/**
	 * Copies the hid and its parent chain without any resolution, binds the copy's prefix to the
	 * original prefix's element, and resolves the access with a fresh configuration. Returns null
	 * when an input is missing or the copy still fails to resolve.
	 */
	private static final RfHid resolvePrefixCopy(RfHid toSearch, RfHidAccess select, ELInstance prefixInstance,
			Map<String, IRfNamedElement> genericMap) {
		if (select == null || select.getParentHid() == null || prefixInstance == null || genericMap == null) {
			return null;
		}
		RfHid partToSearch = toSearch.upwardsCopy(false);
		RfHidAccess access = (RfHidAccess) partToSearch.getFirstDotHidAccess();
		IRfNamedElement prefixBaseObject = HidUtils.getResolvedElement(select.getParentHid());
		if (!(prefixBaseObject instanceof RfNamedElement)) {
			return null;
		}
		Hid prefix = access.getParentHid();
		if (prefix == null) {
			return null;
		}
		prefix.setElement(prefixBaseObject);
		try {
			ConfigInfo ci = new ConfigInfo(true,
				((RfNamedElement) prefixBaseObject).getRfProject(), null, true, null);
			access.resolveType(ci, false, false, null, prefixBaseObject, genericMap, false, true, false, null);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		if (!HidUtils.isHid(partToSearch) || !HidUtils.isResolved(partToSearch)) {
			partToSearch = null;
		}
		return partToSearch;
	}

	@Override
	public boolean isMethodCall(boolean alias) {
		// When `alias` is false, a type alias is judged by its translated type; when it is true,
		// the alias itself is judged.
		IRfNamedElement crtElement = this.element;
		if (!alias && (crtElement instanceof IRfTypeAliasElement)) {
			crtElement = ((IRfTypeAliasElement) crtElement).getTranslatedType();
		}
		return (crtElement instanceof RfFunctionsHolder) || crtElement instanceof IRfMethodElement;
	}

	public boolean isAllKeyword() {
		// Matches "all" in any capitalisation.
		return "all".equalsIgnoreCase(getName());
	}

	@Override
	public boolean isExternalName() {
		// An external name is recognised only by the exact opening token "<<".
		return "<<".equals(this.name);
	}

	@Override
	public int getUsageIndex() {
		return compileInfo == null ? -1 : compileInfo.getCompileIndex();
	}

	@Override
	public int getInvocNumber() {
		return compileInfo == null ? -1 : compileInfo.getInvocNumber();
	}

	@Override
	public Map<IRfNamedElement, List<? extends IRfFieldElement>> getMethodsWithArguments() {
		if (!this.isMethodCall(false)) {
			return null;
		}
		IRfNamedElement methodElement = this.element;
		if (methodElement instanceof IRfTypeAliasElement) {
			methodElement = ((IRfTypeAliasElement) methodElement).getTranslatedType();
		}
		if (methodElement instanceof IRfMethodElement) {
			Map<IRfNamedElement, List<? extends IRfFieldElement>> methodMap =
				new LinkedHashMap<IRfNamedElement, List<? extends IRfFieldElement>>(2);
			methodMap.put(methodElement, ((IRfMethodElement) methodElement).getArguments());
			return methodMap;
		}
		if (!(methodElement instanceof RfFunctionsHolder)) {
			return null;
		}
		List<RfFunction> methods = ((RfFunctionsHolder) methodElement).getLocalMembers(RfFunction.class);
		if (methods != null && !methods.isEmpty()) {
			Map<IRfNamedElement, List<? extends IRfFieldElement>> methodMap =
				new LinkedHashMap<IRfNamedElement, List<? extends IRfFieldElement>>(4);
			for (RfFunction method : methods) {
				methodMap.put(method, method.getArguments());
			}
			return methodMap;
		}
		return null;
	}
	
	@Override
	protected ELParamValueScope evaluateFunctionCall(IRfMethodElement method, IHidEvaluator parentEvaluator,
			IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		// The body of an `RfFunction` is what gets evaluated, while the evaluator is updated from
		// the method as it was passed in.
		IRfMethodElement methodElement = method;
		if (methodElement instanceof RfFunction) {
			methodElement = ((RfFunction) methodElement).getImplementation();
		}
		IHidEvaluator funcEvaluator = RfHidAccess.internalUpdateMethodEvaluator(method, parentEvaluator);
		return super.evaluateFunctionCall(methodElement, funcEvaluator, evaluator, guardian);
	}
	
	public boolean isAmbiguousElement() {
		return isAmbiguousElement;
	}
	
	/**
	 * The copy shares the same qualifier set object and secondary scope. It carries the element
	 * only when `copyResolution` is true, and it gets neither accesses nor a parent access.
	 */
	@Override
	public RfHid shallowCopy(boolean copyResolution) {
		RfHid copy = new RfHid(name, secondaryScope, null, this.getOccurrence(), compileInfo);
		copy.qualifierSet = qualifierSet;
		if (copyResolution) {
			copy.element = element;
		}
		return copy;
	}
	
	/**
	 * Each access is deep-copied onto a copy that has no resolution; the parent access is not
	 * copied.
	 */
	@Override
	public RfHid deepCopy() {
		RfHid copy = shallowCopy(false);
		if (hasAccesses()) {
			for (HidAccess access : this.getAccesses()) {
				copy.addAccess(access.deepCopy());
			}
		}
		return copy;
	}
	
	@Override
	public RfHid upwardsCopy(boolean copyResolution) {
		// The parent access chain is copied upwards, and the copy is registered as a hid of its
		// new parent access, so navigation from the copy reaches the copied prefix.
		RfHid copy = shallowCopy(copyResolution);
		if (parentAccess != null) {
			copy.parentAccess = parentAccess.upwardsCopy(copyResolution);
			copy.parentAccess.addHid(copy);
		}
		return copy;
	}

	@Override
	public IHidBuilders getHidBuilders() {
		return STransformer.BUILDERS;
	}
	
	private void writeObject(java.io.ObjectOutputStream stream)
		throws IOException {
		if (!(stream instanceof PersistenceOutputStream)) {
			return;
		}
		// A cancelled save is checked before any field is written, and it aborts by throwing.
		PersistenceBase persistence = ((PersistenceOutputStream) stream).getPersistence();
		if (persistence != null && persistence.isSaveCancelled()) {
			// let's cancel save operation
			throw new PersistenceCancelException();
		}
		stream.defaultWriteObject();
	}
	
	private void readObject(java.io.ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		if (!(stream instanceof PersistenceInputStream)) {
			return;
		}
		// Reading a field is timed by the persistence benchmark, and a cancelled restore aborts by
		// throwing before the fields are read.
		PersistenceBase persistence = ((PersistenceInputStream) stream).getPersistence();
		if (persistence != null) {
			persistence.getBenchmark(((PersistenceInputStream) stream).getModeWrapper()).start(
				this);
		}
		if (persistence != null && persistence.isRestoreCancelled()) {
			// let's cancel read operation
			throw new PersistenceCancelException();
		}
		stream.defaultReadObject();
		if (persistence != null) {
			persistence.getBenchmark(((PersistenceInputStream) stream).getModeWrapper()).stop(
				this);
		}
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}
}
