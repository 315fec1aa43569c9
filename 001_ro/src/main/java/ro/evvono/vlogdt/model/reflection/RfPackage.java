/*
 * Models a SystemVerilog package scope: its signature, "::" scope printing, qualified names,
 * `timescale directives and symbol lookup through imports. Its main job is elaborating
 * package-level constants. elaborateConstants evaluates the package's own constants and those of
 * nested scopes into value maps registered with the ELManager. Then, only during elaboration at
 * evaluation level 3, it elaborates every package reached through imports and resolves identifiers
 * and operators. A per-package lock serializes this work, and semanticEnable, which only grows
 * until cleanElaborationInfo resets it, stops a package being elaborated twice. The list of local
 * elaboration constants is built lazily once and cached.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.r2lparser.R2LFilters;

/**
 * Represents a scope for type declarations, parameters, etc.<br>
 * Packages can have references to other packages via import declarations.
 *
 */
public class RfPackage extends RfOuterConstantsHolder implements IRfPackageElement {

	private static final long serialVersionUID = 1L;

	/**
	 * Lock guarding the elaboration of the constants of this package.
	 */
	private final ReentrantLock fElabConstantsLock = new ReentrantLock(false);

	/**
	 * Top-level compilation units that contains this package as part of their elaboration or containment.
	 */
	private Set<String> vunitNames;

	/**
	 * Representation of <code>`timescale 1ps/1ps</code> semantics at package level.
	 */
	private HidImplicit[] localTimescale;

    /**
     * This value is changed during {@link IRfSemanticElement#elaborateConstants(ELManager)} and
     * used by {@link IRfSemanticElement#elaborateImportedPackages(ELManager)} to prevent a double elaboration of
     * packages which would cause duplicated warnings and unresolved references warnings to appear the second time.
     */
    private transient byte semanticEnable;

	/**
	 * The cached values of the params of {@link RfPackage#getLocalElabConstants()}
	 */
	private transient ListContainer<RfField> localElabConstants3;

	public RfPackage(String name, boolean caseSensitive) {
		super(name, caseSensitive);
	}

	@Override
	public String getSignature(RfTypesResolver reflector) {
		// For example a package named p gives "package p".
		return new StringBuilder("package ").append(getName()).toString(); //$NON-NLS-1$
	}

	@Override
	public boolean isStaticLikeAccessible() {
		return true;
	}

	@Override
	public boolean canStaticAccess() {
		// packages are accessed using scope resolution operator (::) - not really static by nature
		// but makes more sense from a technical point of view to be interpreted this way
		return true;
	}

	@Override
	public void printScope(StringBuilder sb, boolean withLast) {
		// print enclosing scope, add "::" at the end if "withLast" is true
		RfNamedElement enc = getEnclosingScope();
		// Recursing through the enclosing scope's printScope with true puts outer scopes first,
		// before this package's own name.
		if(enc != null) {
			enc.printScope(sb, true);
		}
		if(withLast) {
			sb.append(getName()).append("::");
		}
	}

	@Override
	public byte getSemanticEnableRaw() {
		return semanticEnable;
	}

	@Override
	public void setSemanticEnable(byte semanticEnable) {
		// Only raises the level: setting 3 and then 1 leaves 3, and cleanElaborationInfo is the
		// only reset to 0 here.
		if (semanticEnable > this.semanticEnable) {
			this.semanticEnable = semanticEnable;
		}
	}

	@Override
	public void setVunitNames(Set<String> unitNames) {
		// Keeps the given set reference as is, including null.
		this.vunitNames = unitNames;
	}

	@Override
	public Set<String> getVunitNames() {
		return vunitNames;
	}
	
	@Override
	public String getContextType() {
	    return "ro.evvono.vlogdt.templates.contextType.member"; //$NON-NLS-1$
	}

	// -----------------------------------------
	// elabconstants lookup functionality
	// -----------------------------------------

	@Override
	@NotNull
	public List<RfField> getLocalElabConstants() {
		// Double-checked lazy build under the instance monitor; buildLocalElabConstants always
		// assigns the cache, so the wrap below never sees an unset field after the build.
		if(localElabConstants3 == null) {
			synchronized(this) {
				if (localElabConstants3 == null) {
					buildLocalElabConstants();
				}
			}
		}
		return OptimizedUtils.listContainerToUnmodifiableList(localElabConstants3);
	}

	@Override
	public IELParamValue getLocalElabConstantValue(String name) {
		ELManager elManager = getRfProject().getELManager();
		// Returns null both when the project has no ELManager and when no values were registered
		// for this package yet.
		if(elManager == null) {
			return null;
		}
		ELParamValues paramValues = elManager.getParamValues(this);
		return paramValues != null ? paramValues.getSingle(name) : null;
	}

	@Override
	public Map<String, IELParamValue> getLocalElabConstantValues() {
		final ELParamValues i = getRfProject().getELManager().getParamValues(this);
		// Null until this package has registered values, that is, until elaborateConstants has run
		// for it.
		return i != null ? i.getValueMap() : null;
	}

	// -----------------------------------------
	// `timescale related functionality
	// -----------------------------------------

	public void setLocalTimeunit(HidImplicit tu) {
		// The array is created by whichever setter runs first; slot 0 holds the unit and slot 1
		// the precision, so setting one leaves the other null.
		if(localTimescale == null) {
			localTimescale = new HidImplicit[2];
		}
		localTimescale[0] = tu;
	}

	public void setLocalTimeprecision(HidImplicit tp) {
		if(localTimescale == null) {
			localTimescale = new HidImplicit[2];
		}
		localTimescale[1] = tp;
	}

	public boolean hasDirectiveTimeunit() {
		// True only when the array exists and its unit slot is set; the precision check below
		// works the same way on slot 1.
		return localTimescale != null && localTimescale[0] != null;
	}

	public boolean hasDirectiveTimeprecision() {
		return localTimescale != null && localTimescale[1] != null;
	}

	@Override
	public HidImplicit getLocalTimeunit() {
		return localTimescale != null ? localTimescale[0] : null;
	}

	@Override
	public HidImplicit getLocalTimeprecision() {
		return localTimescale != null ? localTimescale[1] : null;
	}

	@Override
	public void removeDef(IncrementalDeltaContainer cont, RfDefElement toRemove) {
		super.removeDef(cont, toRemove);
		// Removing a definition drops both timescale entries together with the array.
		localTimescale = null;
	}

	// -----------------------------------------
	// elaboration
	// -----------------------------------------

	/**
	 * Internal helper for getting the all imported packages(excluding circular dependencies) recursively of a set of packages.<br>
	 *
	 */
	public static Set<IRfNamedElement> internalGetAllImportedPackagesRecursive(final Collection<IRfNamedElement> packages) {

		// Null or empty input gives an immutable empty set.
		if (packages == null || packages.isEmpty()) {
			return Collections.emptySet();
		}

		// Breadth-first walk. The insertion-ordered set lists the given packages first, then
		// imports in discovery order, and it also marks what was queued so cycles end. If A
		// imports B, and B imports A and C, input {A} yields A, B, C.
		final Set<IRfNamedElement> allPackages = new LinkedHashSet<>();
		allPackages.addAll(packages);

		Queue<IRfNamedElement> toElab = new LinkedList<>();
		toElab.addAll(packages);

		// parse packages to find if these have any other packages imported
		while (!toElab.isEmpty()) {
			IRfNamedElement pkg = toElab.poll();
			Set<IRfNamedElement> imported = pkg.elabGetAllImportedPackages();
			if (imported == null || imported.isEmpty()) {
				continue;
			}
			for (IRfNamedElement singleImported : imported) {
				if (allPackages.contains(singleImported)) {
					// we handled that package already
					continue;
				}
				allPackages.add(singleImported);
				toElab.offer(singleImported);
			}
		}
		return allPackages;
	}

	@Override
	public void elaborateImportedPackages(final ELManager elMan) {
		// Imported packages are elaborated only at evaluation level 3; any other level returns at
		// once.
		if (elMan.getHidEvalLevel() != 3) {
			// package level elaboration of constants is only allowed in full
			return; 
		}

		// The result contains the directly imported packages as well as their transitive imports,
		// and may lead back to this package.
		final Set<IRfNamedElement> elaboratedImports = internalGetAllImportedPackagesRecursive(
				getAllImportDeclarations().stream().map((element) -> element.getPackage()).collect(Collectors.toList()));
		if (elaboratedImports == null || elaboratedImports.isEmpty()) {
			return;
		}

		for (IRfNamedElement importedPackage : elaboratedImports) {
			// Only elements that hold constants are elaborated; the others are skipped.
			if (importedPackage instanceof IRfConstantsHolderElement) {
				((IRfConstantsHolderElement) importedPackage).elaborateConstants(elMan);
			}
		}
	}

	@Override
	public void elaborateConstants(ELManager elMan) {
		// Early exits run before the lock: predefined packages, post-elaboration, a package
		// already marked during this elaboration, and disabled parameter evaluation.
		if (isPredefined()) {
			return;
		}

	    if (elMan.isPostElaboration()) {
	        return;
	    }

	    if (elMan.isElaborating() && this.getSemanticEnableRaw() != 0) {
	        // the scope was already elaborated
	        return;
	    }

	    if(elMan.isParamEvalDisabled()) {
	        return;
	    }

	    // The lock is reentrant: if imports lead back here on the same thread, the nested call
	    // gets the lock again and returns at the check below.
	    fElabConstantsLock.lock(); //NOPMD: the unlock call is made
	    try {
	        // Checked after acquiring the lock, so a thread that waited returns here once the
	        // first one has registered values.
	        if (elMan.getParamValues(this) != null) {
	            // we already performed the elaboration here
	            return;
	        }

	        List<IRfInnerConstantsHolder> constantsLeafs = getInnerScopesWithConstants();

	        // Keys are compared by identity; the capacity is the number of leaves plus one for
	        // this package.
	        IdentityHashMap<IRfConstantsHolder, ELParamValues> k = new IdentityHashMap<>(constantsLeafs.size() + 1); // +1 for the curents package
	        k.put(this, ELParamValues.createEmpty(true));
	        // The empty map is registered before evaluation starts, so a nested call for this
	        // package finds non-null values and stops.
	        elMan.addParamValues(this, k.get(this));

	        // collect current package
	        evaluateLocalConstants(null, elMan, k);

			// collect inner scopes (enums in classes)
	        for (IRfInnerConstantsHolder constantsLeaf : constantsLeafs) {
	            // Each nested scope follows the same pattern and receives the shared map k.
	            k.put(constantsLeaf, ELParamValues.createEmpty(true));
	            // registered with its own values while its constants are evaluated
	            elMan.addParamValues(constantsLeaf, k.get(constantsLeaf));
	            constantsLeaf.evaluateLocalConstants(null, elMan, k);
	        }

	        // normalize the values's map
	        for(Map.Entry<IRfConstantsHolder, ELParamValues> e : k.entrySet()) {
	            // Normalization runs only after every scope was evaluated, replacing each
	            // registered map with its normalized form.
	            elMan.addParamValues(e.getKey(), ELUtils.normalizeValues(e.getValue()));
	        }

	        byte evalLevel = elMan.getHidEvalLevel();
	        if (elMan.isElaborating() && evalLevel == 3) {
				// The level is raised to 3 before imports are elaborated, so a re-entry through an
				// import cycle stops at the semanticEnable check.
				setSemanticEnable(evalLevel);

                elaborateImportedPackages(elMan);

	        	IRfSingleLangProject rfProject = elMan.getVlogProject();

				// Unused tracking and forced rebuild follow the manager's flags, and width checks
				// use this package's normalized values.
				ConfigInfo config = new ConfigInfo(false, rfProject, getEnclosingLibrary(), false, rfProject.getToolCompat());
	            config.setUnusedTracking(elMan.isHidEvaluationEnabled());
                config.setForceRebuild(elMan.isOperatorEvaluationEnabled());
                config.setWidthCheckContext(ELWidthCheckContext.ofCommon(ELUtils.normalizeValues(elMan.getParamValues(this)), null, elMan));

	    		// Identifiers are resolved before operators, and both skip the same member set.
	    		resolveHids(config, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS, evalLevel, true, true, false);
	        	resolveHidOperators(config, true, evalLevel, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);

	        	// inner scopes
	        	elaborateInnerClasses(elMan);
	        }
	    } finally {
	        // In finally, so the early return above also releases the lock.
	        fElabConstantsLock.unlock();
	    }
	}

	/**
	 * Resetting to 0 is needed because setSemanticEnable can only raise the level.
	 */
	@Override
	public void cleanElaborationInfo() {
		// reset the elaboration level
		semanticEnable = 0;
	}

	// -----------------------------------------
	// symbol lookup and scope-related helpers
	// -----------------------------------------

	@Override
	public IRfNamedElement getImportedSymbol(String name) {
	    // Lookup order: a package matched by prefix, then getMember with its fourth argument
	    // false, then with it true. Only a hit from the last call is wrapped as unresolved type
	    // info.
	    RfPackage pkg = getPackageWithPrefix(name, 1);
	    if (pkg != null) {
	        return pkg;
	    }
	    IRfNamedElement rfElement = getMember(name, null, null, false, true, true, false, false);
	    if (rfElement != null) {
	        return rfElement;
	    }
	    rfElement = getMember(name, null, null, true, true, true, false, false);
	    if (rfElement != null) {
	        rfElement = RfAssociatedType.RfUnresolvedTypeInfo.of(rfElement, false, false);
	    }
	    return rfElement;
	}

	@Override
	public <T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> elements, String prefix,
			boolean caseSensitive, int booleanAPI_contentAssistUseCase) {
		// Accepts an element that passes any of the three filters: type aliases, parameter fields
		// or type parameter fields.
		IRfElementFilter lookupFilter = R2LFilters.anyOfFilters(
				R2LFilters.typeAliasElementFilter(true),
				R2LFilters.rfFieldParameterFilter(true),
				R2LFilters.rfFieldTypeParameterFilter(true)
				);

		Set<IRfNamedElement> addCandidates = new HashSet<>();
		// Passes 3 as the template scope types and restricts results to public access.
		getElementsWithPrefix(addCandidates, prefix, booleanAPI_contentAssistUseCase, 3, caseSensitive, AccessModifier.SHOW_PUBLIC, lookupFilter);
		// Keyed by name, so elements that share a name end up as a single map entry.
		for (IRfNamedElement element : addCandidates) {
			// we use the mapping name-element to filter properly this information
			elements.put(element.getName(), (T) element);
		}
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// MessageFormat pattern: ''{0}'' prints the name in single quotes, and the ####### pattern
		// prints the line number without grouping separators.
		return "DUPLICATE_PACKAGE: Duplicate package ''{0}'', already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}

	@Override
	public int getSemanticErrorSeverityForDuplicate() {
		return 2;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_PACKAGE);
	}

	@Override
	public IRfPackageElement getPackage() {
		return this;
	}

	// -----------------------------------------
	// qualified names and scope-related helpers
	// -----------------------------------------

	@Override
	protected void getQualifiedName(StringBuilder sb, RfTypesResolver refl, IRfScopeElement originScope, int options, RfNamedElement target) {

		// A non-null target means this package is printed as a prefix; option 16 omits it, and
		// option 32 omits it when findScope locates this package from originScope.
		if(target != null) {
			if( QualifiedNameOptions.contains(16, options) ) {
				return;
			}
			if ( QualifiedNameOptions.contains(32, options)
					&& DVTRfUtils.findScope(originScope, this, false) != null) {
				return;
			}
		}

		// Option 1 prepends the enclosing scopes except a project; passing this as target makes
		// the outer scope add its own "::".
		if(QualifiedNameOptions.contains(1, options)) {
			RfNamedElement enclosingScope = getEnclosingScope();
			if(enclosingScope != null && ! (enclosingScope instanceof RfProject)) {
				enclosingScope.getQualifiedName(sb, refl, originScope, options, this);
			}
		}
		sb.append(getName());
		// As a prefix, package p contributes "p::", and on its own it contributes just "p".
		if(target != null) {
			sb.append("::");
		}
	}

	@Override
	public ELParamValues xGetLocalElabConstantValues() {
		// The raw value map behind getLocalElabConstantValues, without extracting the Map.
		return getRfProject().getELManager().getParamValues(this);
	}

	// -----------------------------------------
	// miscellaneous and helpers
	// -----------------------------------------

	private void buildLocalElabConstants() {
		// The initial capacity is the count of parameter and enum names.
		ArrayList<RfField> collect = new ArrayList<RfField>(getParamNames().size() + getEnumNames().size());
		// Stays true while each added field is declared after the previous one, so sorting is
		// skipped for input already in declaration order.
		boolean alreadyOrdered = true;
		try {
			DVTLinkedHashMap<String, RfNamedElement> localMembers = getLocalMembers(true);
			// The early return still goes through finally, which caches the empty container.
			if (localMembers == null) {
				return;
			}
			for (RfNamedElement member : localMembers) {
				// A duplicate is expanded so that every declaration under that name is examined.
				for(RfNamedElement elem: member instanceof RfDuplicate ? ((RfDuplicate) member).getMembers() : Collections.singletonList(member)) {

					if(elem instanceof RfField && ((RfField) elem).isElabConstant()) {
						if(alreadyOrdered && ! collect.isEmpty()) {
							alreadyOrdered = RfUtils.isDeclaredBefore(collect.get(collect.size()-1), elem);
						}

						collect.add((RfField) elem);
				    	continue;
				    } else if(elem instanceof RfTypeAlias){
						// A type alias is replaced by its associated type, so aliased structs
						// reach the struct branch below.
						elem = ((RfTypeAlias) elem).getAssociatedTypeNoParams2();
					}
					if(elem instanceof RfStruct) {
				    	RfStruct structType = (RfStruct) elem;
				    	// The struct's enum elements are appended, and the helper's result
				    	// replaces the ordering flag.
				    	alreadyOrdered = cacheEnumElements(collect, structType);
				    	continue;
				    }
				}
			}
		} finally {
			// Runs on normal exit, early return or exception, so the cache is always assigned,
			// even if only with the empty container.
			if(collect.isEmpty()) {
				localElabConstants3 = ListContainer.emptyContainer();
			} else {
				if(! alreadyOrdered) {
					// The same element compares as 0; otherwise declaration order decides.
					Collections.sort(collect, (p1, p2) -> p1 == p2 ? 0
							: p1.isDeclaredBefore(getRfProject(), p2) ? -1 : 1);
				}
				localElabConstants3 = OptimizedUtils.listContainerCreate(collect, true);
			}
		}
	}
}
