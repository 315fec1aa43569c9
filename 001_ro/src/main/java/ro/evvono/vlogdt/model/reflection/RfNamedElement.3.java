package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

/**
 * Base class for all the named elements of the semantic structure
 * 
 */
public abstract class RfNamedElement extends RfElement implements IRfNamedElement, IHidHolder, IDVTMapElement<String>,
		IRfScope {

	private String fName;
	private boolean fEscaped;

	private static final Set<Class<? extends IRfNamedElement>> namedElementClasses = new HashSet<Class<? extends IRfNamedElement>>();

	/** Identifiers referenced by this element, not counting nested scope elements */
	protected transient Set<String> fReferencedIdentifierNames;

	@Override
	public void addReferenceToIdentifierName(final String name) {
		// Predefined elements never record referenced names, and null names are dropped.
		if (name != null && !isPredefined()) {
			synchronized (this) {
				// The set is replaced rather than mutated in place, and the write is done under
				// the element lock that readers also take.
				fReferencedIdentifierNames = OptimizedUtils.setAdd(fReferencedIdentifierNames, name);
			}
		}
	}

	/**
	 * Adds the <code>name</code> as a reference to the closest enclosing incremental container
	 * scope, if there is one
	 * 
	 * @param name
	 */
	@Override
	public void addReferenceToIdentifierNameInClosestContainer(final String name) {
		// References are recorded on the nearest incremental container, not on this element, so a
		// change to the name can trigger re-processing of that container.
		IRfNamedElement enclosingContainer = getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);
		if (enclosingContainer != null) {
			enclosingContainer.addReferenceToIdentifierName(name);
		}
	}

	public void addReferenceToIdentifierName(DataType dataType) {
		if (isPredefined() || dataType == null) {
			return;
		}

		// reference the package used by the data type
		DataType packageScope = dataType.getPackageScope();
		// The package of a scoped type is referenced too, so the element also depends on that
		// package.
		if (packageScope != null && packageScope.getType() != null) {
			addReferenceToIdentifierName(packageScope.getType());
		}

		String type = dataType.getType();
		if (type != null) {
			// Names prefixed "enum/", "struct/" or "union/" are kept whole even if they contain a
			// dot; any other dotted name such as "pkg.T" is referenced as both "pkg" and "T".
			int dotPos = !type.startsWith("enum/") && !type.startsWith("struct/") && !type.startsWith("union/") ? type
					.indexOf('.') : -1;
			// A trailing dot, as in "pkg.", fails the bound check and the whole string is
			// referenced instead of an empty suffix.
			if (dotPos != -1 && dotPos + 1 < type.length()) {
				addReferenceToIdentifierName(type.substring(0, dotPos));
				addReferenceToIdentifierName(type.substring(dotPos + 1));
			} else {
				addReferenceToIdentifierName(type);
			}
		}

		List<DataType> innerTypes = dataType.getInnerClassesInfo();
		if (innerTypes == null || innerTypes.isEmpty()) {
			return;
		}
		// Each inner type name is referenced as is, without the dot splitting applied to the outer
		// type.
		for (DataType innerType : innerTypes) {
			if (innerType.getType() != null) {
				addReferenceToIdentifierName(innerType.getType());
			}
		}
	}

	/**
	 * Check if this scope refered a declaration with a given name
	 * 
	 * @param name
	 *            the name to search for
	 * @return true if the name was found in the scope
	 */
	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		// The null check runs outside the lock as a fast path for elements that never recorded a
		// reference.
		if (fReferencedIdentifierNames == null) {
			return false;
		}

		synchronized (this) {
			return fReferencedIdentifierNames.contains(name);
		}
	}



	/**
	 * @return the members (based on the class)
	 */
	public Collection<RfNamedElement> getMembers() {
		return getMembers(false, false);
	}

	@Override
	public Collection<RfNamedElement> getMembers(boolean includeEvaluables, boolean ignoreDuplicates) {

		// Null is returned when there are no local members, never an empty collection.
		DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(includeEvaluables);
		if (members == null) {
			return null;
		}

		if (!ignoreDuplicates) {
			// Without expansion, RfDuplicate wrappers are returned as single entries.
			return members.values();
		}

		List<RfNamedElement> expandedMembers = new ArrayList<RfNamedElement>(members.size());
		for (RfNamedElement m : members.values()) {
			// A duplicate is replaced by its own expanded members, so the result may contain
			// several elements with the same name.
			if (m instanceof RfDuplicate) {
				Collection<RfNamedElement> duplicates = ((RfDuplicate) m).getMembers(includeEvaluables, true);
				if (duplicates != null) {
					expandedMembers.addAll(duplicates);
				}
				continue;
			}

			expandedMembers.add(m);
		}
		return expandedMembers;
	}

	/**
	 * Get the elements matching a given name. If the name is <code>null</code> then all members will
	 * be returned.
	 * 
	 * @param name
	 *            the name to look for or <code>null</code>. If <code>null</code> all members will be
	 *            considered
	 * @param includeEvaluables
	 *            if set to <code>true</code> all evaluable elements are included when all members
	 *            are returned
	 * @return the element that match the name or <code>null</code> if there was no match
	 */
	protected Collection<RfNamedElement> getMembers(String name, boolean includeEvaluables) {
		if (name == null) {
			return getMembers(includeEvaluables, false);
		}

		// Name lookup uses internalGetMembers, which may differ from the member set used when no
		// name is given.
		DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();
		RfNamedElement el = members != null ? members.get(name) : null;
		if (el == null) {
			return null;
		}

		// At most one element is returned; a duplicate stays wrapped as an RfDuplicate.
		return Arrays.asList(el);
	}

	public String getDefaultNetType(IRfNamedElement scopeElement) {
		// Each of these settings is inherited through the enclosing scope chain; only the
		// outermost scope supplies the default.
		RfNamedElement scope = getEnclosingScope();
		if (scope != null) {
			return scope.getDefaultNetType(scopeElement);
		}

		/* return "wire" as default value for net type */
		return "wire";
	}

	/**
	 * Implementation of the interface method.
	 */
	public HidImplicit getLocalTimeunit() {
		RfNamedElement scope = getEnclosingScope();
		if (scope != null) {
			return scope.getLocalTimeunit();
		}

		return null;
	}

	/**
	 * Implementation of the interface method.
	 */
	public HidImplicit getLocalTimeprecision() {
		RfNamedElement scope = getEnclosingScope();
		if (scope != null) {
			return scope.getLocalTimeprecision();
		}

		return null;
	}

	/**
	 * Implementation of the interface method.
	 */
	public HidImplicit[] getTimescale(IRfNamedElement scopeElement) {
		RfNamedElement scope = getEnclosingScope();
		if (scope != null) {
			return scope.getTimescale(scopeElement);
		}

		return RfInstanceHolder.DEFAULT_TIMESCALE;
	}

	/**
	 * Implementation of the interface method.
	 */
	@Override
	@NotNull
	public HidImplicit[] getEffectiveTimescale() {

		HidImplicit timeunit = getLocalTimeunit();
		if (timeunit == null) {
			HidImplicit[] timeops = getTimescale(this);
			// The default timescale array is compared by identity, so a scope that explicitly
			// returns equal values in a different array still counts as set.
			if (timeops != RfInstanceHolder.DEFAULT_TIMESCALE) {
				timeunit = timeops[0];
			}
		}

		if (timeunit == null) {
			RfLibrary lib = getEnclosingLibrary();
			if (lib != null) {
				timeunit = lib.getLocalTimeunit();
			}
		}

		// Fallback order for the unit is the local value, then the enclosing scope chain, then the
		// enclosing library, then the built-in default; precision below follows the same order.
		timeunit = timeunit != null ? timeunit : RfInstanceHolder.DEFAULT_TIMESCALE[0];

		HidImplicit timeprec = getLocalTimeprecision();
		if (timeprec == null) {
			HidImplicit[] timeops = getTimescale(this);
			if (timeops != RfInstanceHolder.DEFAULT_TIMESCALE) {
				timeprec = timeops[1];
			}
		}

		if (timeprec == null) {
			RfLibrary lib = getEnclosingLibrary();
			if (lib != null) {
				timeprec = lib.getLocalTimeprecision();
			}
		}
		timeprec = timeprec != null ? timeprec : RfInstanceHolder.DEFAULT_TIMESCALE[1];

		// A new array is returned on every call, so callers may change it without affecting the
		// default timescale.
		HidImplicit[] timeops = { timeunit, timeprec };
		return timeops;
	}

	/*
	 * Implementation of the HID interface
	 */

	/**
	 * The object represents a holder
	 */
	@Override
	public IHidObject.HidKind getHidKind() {
		return IHidObject.HidKind.HOLDER;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean includeAnnotations) {
		HidVisitor visitor = new HidVisitor(qualifiers);
		// Without annotations this element is visited directly; with them, a null holder yields
		// null rather than an empty list.
		IHidHolder hidHolder = includeAnnotations ? getHidHolder() : this;
		if (hidHolder == null) {
			return null;
		} else {
			hidHolder.visitHidObject(null, visitor);
			return visitor.getObjects();
		}
	}

	/**
	 * Get the operators inside the element
	 */
	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean includeAnnotations,
			boolean recursive) {
		return getHidOperators(qualifiers, null, includeAnnotations, recursive);
	}

	/**
	 * Get hid operators from certain sources and qualifiers
	 * 
	 * @param qualifiers
	 *            the set of all qualifiers (can be null)
	 * @param sourcefiles
	 *            the set of all files to matched against hid files (can be null)
	 * @param includeAnnotations
	 *            if set to <code>true</code> then include annotations for the search
	 * @param recursive
	 *            if set to <code>true</code> all objects from the nested scopes is returned as well
	 * @return the list of object that match the criteria, or <code>null</code> if there is no holder
	 */
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, Set<ParserPath> sourcefiles,
			boolean includeAnnotations, boolean recursive) {

		IHidHolder holder = includeAnnotations ? getHidHolder() : this;
		if (holder == null) {
			return null;
		} else {
			HidOperatorVisitor visitor = new HidOperatorVisitor(qualifiers, sourcefiles, recursive);
			holder.visitHidObject(null, visitor);
			return visitor.getObjects();
		}
	}

	/**
	 * Implementation of the interface methods
	 */
	@Override
	public boolean isRegisterHid(boolean recursive, int cycle, IDVTFileInstance sourceFile) {
		return false;
	}

	@Override
	public HidOperator addOperator(IHidHolderConstants.OperatorRequest request) {
		// These mutators create the holder lazily and always store it back before delegating.
		RfHidHolder hidHolder = internalGetHidHolder();
		if (hidHolder == null) {
			hidHolder = new RfHidHolder(this);
		}

		internalSetHidHolder(hidHolder);
		return hidHolder.addOperator(request);
	}

	@Override
	public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess access) {
		RfHidHolder hidHolder = internalGetHidHolder();
		if (hidHolder == null) {
			hidHolder = new RfHidHolder(this);
		}

		internalSetHidHolder(hidHolder);
		return hidHolder.addIdentifier(request, access);
	}

	/**
	 * Update the current holder with the mirror in the argument
	 */
	@Override
	public void updateHolder(IHidHolder mirror) {
		// A null mirror leaves the element untouched and no holder is created.
		if (mirror == null) {
			return;
		}

		RfHidHolder hidHolder = internalGetHidHolder();
		if (hidHolder == null) {
			hidHolder = new RfHidHolder(this);
		}

		internalSetHidHolder(hidHolder);
		hidHolder.updateHolder(mirror);
	}

	/**
	 * Copies the identifiers from the specified holder into this one.
	 */
	@Override
	public void addIdentifiers(IHidHolder source) {

		/* Nothing to do if the source is null */
		if (source == null) {
			return;
		}

		RfHidHolder hidHolder = internalGetHidHolder();
		if (hidHolder == null) {
			hidHolder = new RfHidHolder(this);
		}

		internalSetHidHolder(hidHolder);
		hidHolder.addIdentifiers(source);
	}

	/**
	 * Copies the operators from the specified holder
	 */
	@Override
	public void addOperators(IHidHolder source) {

		/* Nothing to do if the source is null */
		if (source == null) {
			return;
		}

		RfHidHolder hidHolder = internalGetHidHolder();
		if (hidHolder == null) {
			hidHolder = new RfHidHolder(this);
		}

		internalSetHidHolder(hidHolder);
		hidHolder.addOperators(source);
	}

	/**
	 * Removes the identifier with the given name from the hid holder of the element.
	 * 
	 * @param name
	 *            the name of the identifier
	 * @return <code>true</code> if the identifier was removed, <code>false</code> if there is no hid
	 *         holder or nothing was removed
	 */
	@Override
	public boolean removeIdentifier(String name) {
		RfHidHolder hidHolder = internalGetHidHolder();
		// Without a holder nothing can be removed, so false is returned instead of creating one.
		return hidHolder != null ? hidHolder.removeIdentifier(name) : false;
	}

	/**
	 * Resolve the hids and the hid operators of the element in the given width check context
	 */
	private void resolveHidsAndOperators(ELWidthCheckContext context, ELManager manager) {
		IRfSingleLangProject project = manager.getSingleLangProject();
		// Each call builds a fresh configuration bound to the given width check context and the
		// manager's elaboration settings.
		ConfigInfo info = new ConfigInfo(false, project, getEnclosingLibrary(), false, project.getToolCompat());
		info.setWidthCheckContext(context);
		info.setElaborationRoots(manager.getElaborationRoots());
		info.setElaborationConfig(manager.getElaborationConfig());
		byte hidEvalLevel = manager.getHidEvalLevel();
		resolveHids(info, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS, hidEvalLevel, true, true, false);
		resolveHidOperators(info, true, hidEvalLevel, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
	}

	@Override
	public void resolveHidsAndOperatorsAtIncremental(ELManager manager, IRfNamedElement element,
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specializations) {
		// With specializations, resolution runs once per specialization key; otherwise it runs
		// once over all instance paths of the element.
		if (specializations != null && !specializations.isEmpty()) {
			/* Resolve once for each specialization */
			for (ELSpecializationWrapper wrapper : specializations.keySet()) {
				resolveHidsAndOperators(wrapper.createWidthCheckContext(manager), manager);
			}
			return;
		}
		resolveHidsAndOperators(ELWidthCheckContext.create(ELUtils.toInstancePaths(manager.getInstancesOf(element)),
				Collections.emptyList(), manager), manager);
	}

	/**
	 * Resolve the hids local to the HID holder
	 */
	protected void resolveLocalHids(ConfigInfo cfg, boolean force) throws BuildCancelException {
		RfProject project = (RfProject) cfg.getRfProject("ro.evvono.vlogdt.VlogNature");
		// Cancellation is checked before work starts; a BuildCancelException is rethrown while
		// other exceptions are only logged, so one failing element does not stop the build.
		project.checkBuildCanceled();
		try {
			/* Create the new configuration with the new scope */
			ConfigInfo innerCfg = new ConfigInfo(cfg);
			// The inner configuration is scoped to the nearest incremental container so resolution
			// is tied to that scope.
			innerCfg.scopeElement = getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);

			// Resolved types of members are cleared before hids are resolved again so stale types
			// are not reused.
			resetLocalAssociatedTypes(project);

			if (hasHidObjects()) {
				RfHidHolder hidHolder = getHidHolder();

				ELWidthCheckContext wctx = innerCfg.getWidthCheckContext();
				ELManager manager = wctx != null ? wctx.getManager() : null;
				/* Resolve the hids of the holder */
				hidHolder.resolveHids(innerCfg, this, manager != null ? manager.getHidEvalLevel() : (byte) 3, force,
						false);
			}

			// Clocking blocks are the only members whose local hids are resolved here.
			List<RfClockingBlock> cblocks = getLocalMembers(RfClockingBlock.class);
			if (cblocks != null) {
				for (RfClockingBlock cb : cblocks) {
					cb.resolveLocalHids(innerCfg, force);
				}
			}
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			/* Log the error */
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Resolve the hid operators local to the HID holder
	 */
	protected void resolveLocalHidOperators(ConfigInfo cfg, boolean recursive) throws BuildCancelException {
		RfProject project = (RfProject) cfg.getRfProject("ro.evvono.vlogdt.VlogNature");
		project.checkBuildCanceled();
		try {
			/* Create the new configuration with the new scope */
			ConfigInfo innerCfg = new ConfigInfo(cfg);
			innerCfg.scopeElement = getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);

			if (hasHidObjects()) {
				SEvaluator.INSTANCE.calculate(innerCfg, getHidHolder(), recursive);
			}

		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			/* Log the error */
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public IHidBuilders getHidBuilders() {

		return STransformer.BUILDERS;
	}

	/* -------------- Functions used to check the resolved type of all the members -------------- */

	/**
	 * Resolve the HIDs locally and in the members
	 * 
	 * @param cfg
	 *            the elaboration configuration
	 * @param ignore
	 *            the collections of classes to be ignored from processing
	 * @param hidEvalLevel
	 *            the hid evaluation level
	 * @param checkTypes
	 *            if set if <code>true</code> then the associated types are checked
	 * @param checkImports
	 *            if set to <code>true</code> the imported members are resolved too
	 * @param forceResolve
	 *            passed on to the hid holder resolution
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	protected void resolveHids(ConfigInfo cfg, Set<Class<? extends IRfScopeElement>> ignore, byte hidEvalLevel,
			boolean checkTypes, boolean checkImports, boolean forceResolve) throws BuildCancelException {
		RfProject project = (RfProject) cfg.getRfProject("ro.evvono.vlogdt.VlogNature");
		project.checkBuildCanceled();
		try {
			/* Create the new configuration with the new scope */
			ConfigInfo innerCfg = new ConfigInfo(cfg);
			innerCfg.scopeElement = getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);

			/* Enums with a base data type are checked through that base type */
			RfNamedElement el = this;

			/* First the associated types are checked */
			if (el instanceof RfStruct) {
				RfStruct str = (RfStruct) el;
				if (str != null && str.isEnum() && str.getEnumBaseDataType() != null) {
					RfAssociatedTypeWrapper wrapper = new RfAssociatedTypeWrapper(str.getEnumBaseDataType(), str, str
							.getEnclosingScope());
					checkAssociatedType(innerCfg, wrapper, true, checkImports, checkTypes);
				} else {
					checkMemberAssociatedTypes(innerCfg, checkTypes, checkImports);
				}
			} else {
				checkMemberAssociatedTypes(innerCfg, checkTypes, checkImports);
			}

			// When the holder cannot resolve every hid and an elaboration manager exists, the
			// element is queued on the manager and the member pass below is skipped; a new attempt
			// is made once parameter values are known.
			if (hasHidObjects() && !getHidHolder().resolveHids(innerCfg, this, hidEvalLevel, checkTypes, forceResolve)) {
				ELManager manager = innerCfg.getWidthCheckContext() != null ? innerCfg.getWidthCheckContext()
						.getManager() : null;
				if (manager != null) {
					/*
					 * Cannot resolve HIDs completely now, wait until params are calculated and a new
					 * attempt will occur
					 */
					manager.addElementToResolve(this);
					// Returning here means members are resolved only on that later attempt, not
					// twice.
					return;
				}
			}

			// Evaluable members are included, and duplicates are left wrapped so they recurse
			// through their own resolveHids.
			resolveMemberHids(innerCfg, getMembers(true, false), checkTypes, checkImports, hidEvalLevel, ignore,
					forceResolve);
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			/* Log the error */
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Resolve the HID operators locally and in the members
	 * 
	 * @param cfg
	 *            the elaboration configuration
	 * @param recursive
	 *            passed on to the operators evaluation
	 * @param hidEvalLevel
	 *            the hid evaluation level
	 * @param ignore
	 *            the collections of classes to be ignored from processing
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	protected void resolveHidOperators(ConfigInfo cfg, boolean recursive, byte hidEvalLevel,
			Set<Class<? extends IRfScopeElement>> ignore) throws BuildCancelException {
		RfProject project = (RfProject) cfg.getRfProject("ro.evvono.vlogdt.VlogNature");
		project.checkBuildCanceled();
		try {
			/* Create the new configuration with the new scope */
			ConfigInfo innerCfg = new ConfigInfo(cfg);
			innerCfg.scopeElement = getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);

			if (hasHidObjects()) {
				SEvaluator.INSTANCE.calculate(innerCfg, getHidHolder(), recursive);
			}

			// Operators of the element are computed before those of its members.
			resolveMemberHidOperators(innerCfg, getMembers(true, false), recursive, hidEvalLevel, ignore);
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			/* Log the error */
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Resolve the hid operators of the members of the element
	 * 
	 * @param cfg
	 *            the elaboration configuration
	 * @param members
	 *            the member of the element
	 * @param ignore
	 *            the class of the elements to ignore
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	private final void resolveMemberHidOperators(ConfigInfo cfg, Collection<? extends RfNamedElement> members,
			boolean recursive, byte hidEvalLevel, Set<Class<? extends IRfScopeElement>> ignore)
			throws BuildCancelException {
		if (members == null) {
			return;
		}

		for (RfNamedElement member : members) {
			// Null members, primitives, packages, ignored classes and function calls without a
			// with clause carry no operators to evaluate.
			if (member == null
					|| (ignore != null && ignore.contains(member.getClass()))
					|| member instanceof RfPrimitive
					|| member instanceof RfPackage
					|| (member instanceof RfFunctionCall && !((RfFunctionCall) member).hasWith())) {
				continue;
			}

			if (member instanceof RfDuplicate) {
				member.resolveHidOperators(cfg, recursive, hidEvalLevel, ignore);
			} else {
				// The width check context is dereferenced without a null test, so callers must set
				// one on the configuration before operators of members are resolved.
				ELManager manager = cfg.getWidthCheckContext().getManager();
				// Members queued by resolveHids are skipped unless the manager is sanitizing, so
				// operators are not evaluated against hids that are still unresolved.
				if (manager != null && manager.getElementsToResolve().contains(member) && !manager.isSanitizing()) {
					/* will be resolved at next attempt */
					continue;
				}
				if (member instanceof RfFunction) {

					/* the predefined non-function are to be ignored in the */
					/* analysis */
					if (member instanceof RfPredefinedFunction && member.hasNoDefs(false)) {
					} else {
						member.resolveHidOperators(cfg, recursive, hidEvalLevel, ignore);
					}
				} else if (member instanceof RfInstance) {
					/* Nothing to be done here */
				} else {
					member.resolveHidOperators(cfg, recursive, hidEvalLevel, ignore);
				}
			}
		}
	}

	/**
	 * Set the resolved type of all the members to null
	 * 
	 * @param project
	 *            project which is built incrementally
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	protected void resetLocalAssociatedTypes(RfProject project) throws BuildCancelException {
		try {
			resetMemberResolvedTypes(getMembers(), project);
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			/* Log the error */
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Reset the resolved type of the field and type alias members, going into duplicates
	 * 
	 * @param members
	 *            members of the current member
	 * @param project
	 *            root project
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	private void resetMemberResolvedTypes(Collection<? extends RfNamedElement> members, RfProject project)
			throws BuildCancelException {
		if (members == null || project == null) {
			return;
		}

		for (RfNamedElement member : members) {
			// Cancellation is checked for every member because this loop can be long.
			project.checkBuildCanceled();

			if (member instanceof RfDuplicate) {
				member.resetLocalAssociatedTypes(project);
			} else if (member instanceof RfField && !(member instanceof RfCoverpoint)
					&& !(member instanceof RfInstance)) {
				((RfField) member).resetResolvedType();
			} else if (member instanceof RfTypeAlias) {
				((RfTypeAlias) member).resetResolvedType();
			}
		}
	}

	/**
	 * Checks the associated types of all the members of the current scope
	 * 
	 * @param innerCfg
	 *            the current configuration
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	private void checkMemberAssociatedTypes(ConfigInfo innerCfg, boolean forceResolve, boolean checkImports)
			throws BuildCancelException {
		RfProject project = (RfProject) innerCfg.getRfProject("ro.evvono.vlogdt.VlogNature");
		project.checkBuildCanceled();
		try {
			checkAssociatedTypes(innerCfg, getMembers(), forceResolve, checkImports);
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			/* Log the error */
			DVTLogger.INSTANCE.logError(e);
		}
	}

	protected boolean hasChangedImports() {
		RfNamedElement.ImportsExports importExports = internalGetImportsExports();
		if (importExports == null) {
			return false;
		}

		// Only explicit and wildcard imports are examined; with no imports the answer is false.
		return containsChangedImport(importExports.fExplicitImports)
				|| containsChangedImport(importExports.fWildcardImports);
	}

	private boolean containsChangedImport(List<? extends ImportInfo> importInfos) {
		if (importInfos == null || importInfos.isEmpty()) {
			return false;
		}
		for (ImportInfo importInfo : importInfos) {
			if (importInfo.isChangedImport()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolve the hids of the members of the element
	 * 
	 * @param cfg
	 *            the elaboration configuration
	 * @param members
	 *            the member of the element
	 * @param checkTypes
	 *            if the associated types should be resolved
	 * @param checkImports
	 *            if the imports should be checked
	 * @param ignore
	 *            the class of the elements that should be ignored
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	private final void resolveMemberHids(ConfigInfo cfg, Collection<? extends RfNamedElement> members,
			boolean checkTypes, boolean checkImports, byte hidEvalLevel, Set<Class<? extends IRfScopeElement>> ignore,
			boolean forceResolve) throws BuildCancelException {
		if (members == null) {
			return;
		}

		/* If any of the imports have changed then the imported members are checked */
		if (cfg.incremental && hasChangedImports()) {
			checkImports = true;
		}

		for (RfNamedElement member : members) {
			// Unlike the operator pass, this loop does not test for null members.
			if ((ignore != null && ignore.contains(member.getClass()))) {
				continue;
			}

			if (member instanceof RfPrimitive || member instanceof RfPackage) {
				continue;
			}

			/* Then is resolving hids */
			if (member instanceof RfDuplicate) {
				member.resolveHids(cfg, ignore, hidEvalLevel, checkTypes, checkImports, forceResolve);
			} else if (member instanceof RfFunction) {

				/* Non-predefined are handled as functions which will resolve their own hids */
				if (member instanceof RfPredefinedFunction && member.hasNoDefs(false)) {
				} else {
					member.resolveHids(cfg, ignore, hidEvalLevel, checkTypes, checkImports, forceResolve);
				}
			} else if (member instanceof RfInstance) {
				/* Nothing to be done here */
			} else {
				member.resolveHids(cfg, ignore, hidEvalLevel, checkTypes, checkImports, forceResolve);
			}

			/* Check also all the params associated to the current associated type */
			if (!checkTypes || member.isInsideEncrypted()) {
				continue;
			}

			if (member instanceof RfAssociatedType && !(member instanceof RfInstance)) {
				RfTypesResolver resolver = RfTypesResolver.create(cfg.scopeElement, cfg, 0);
				IRfNamedElement base = ((RfAssociatedType) member).getAssociatedTypeNoLastLevelParams(resolver);
				// For list types the parameters are checked against the base element type rather
				// than the list itself.
				if (base instanceof RfListType) {
					base = ((RfListType) base).getAssociatedBaseTypeNoLastLevelParams(resolver, false);
				}
				// Unresolved type information is skipped, so parameter values are checked only
				// against a resolved type.
				if (base instanceof RfNamedElement && !(base instanceof RfAssociatedType.RfUnresolvedTypeInfo)) {
					((RfAssociatedType) member).checkParamValues(base, cfg);
				}

			}
		}
	}

}
