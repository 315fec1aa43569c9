/*
 * Resolves and evaluates one access step of a hierarchical identifier: the parent hid, the selects
 * applied to it, an optional data type carrying parameter values, and the child hids reached
 * through it. resolve first derives associatedType from the element the parent hid resolved to,
 * walking each select over list, struct and bit-vector types or specializing type-like elements
 * with dataType, then resolves every child hid against that type and reports semantic errors to
 * the RfProject. evaluate and evaluateForSize compute values from an IHidEvaluator scope and
 * re-resolve under a lock on the ancestor hid, because resolving writes associatedType and hid
 * elements. collectConstraints turns the access into solver values in an XCModel, expanding array
 * items into a mux chain when selects collect constant values. parametricDependencyValue is a
 * lazily computed bit set that resolve ORs into and that deepClean and incremental resolves reset
 * to 0.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.SkippedHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IncrementalDeltaContainer;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.IndexTypeWithOffsets;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfCoverbin;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfGeneratesContainer;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.RfSpecializedVirtualInterface;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;

/**
 * Adds a data type and a parametric dependency bit set to HidAccess; accessKind, selectsContainer,
 * hidsContainer, parentHid and associatedType are inherited and are read and written directly
 * throughout.
 */
public class RfHidAccess extends HidAccess {

	private static final long serialVersionUID = 6;
	/**
	 * The data type of the access, if indicated
	 */
	protected IDataType dataType;

	/**
	 * Bit set where 0 means not yet computed: getParametricDependencyValue fills it lazily,
	 * resolve ORs masked bits into it, and deepClean or an incremental resolve clears it back to
	 * 0.
	 */
	protected int parametricDependencyValue;
	
	/**
	 * Transient, so it is null after deserialization; getElabContext returns it without any
	 * computation.
	 */
	protected transient ELWidthCheckContext elabContext;
		
	/**
	 * Both constructors hand the selects to the superclass and keep dataType as given; it may be
	 * null, which resolve treats as sign 0, and it takes part in equals and hashCode.
	 */
	public RfHidAccess(int accessKind,
			List<IHidObject> selectsContainer, IDataType dataType) {
		super(accessKind, selectsContainer);
		this.dataType = dataType;
	}
	
	public RfHidAccess(int accessKind,
			ListContainer<IHidObject> selectsContainer, IDataType dataType) {
		super(accessKind, selectsContainer);
		this.dataType = dataType;
	}
	
	@Override
	public ELWidthCheckContext getElabContext() {
		return elabContext;
	}

	/**
	 * @return the dataType
	 */
	@Override
	public IDataType getDataType() {
		return dataType;
	}

	@Override
	public int getParametricDependencyValue() {
		// Lazy initialisation keyed on 0: the value becomes 15 when the parent hid's induced value
		// is exactly 15 and 1 for anything else, e.g. an induced 7 gives 1. Once nonzero it is
		// returned unchanged until deepClean or an incremental resolve resets it.
		if (parametricDependencyValue == 0) {
			if (getParentHid().getInducedParametricDependencyValue() == 15) {
				parametricDependencyValue = 15;
			} else {
				parametricDependencyValue = 1;
			}
		}
		return parametricDependencyValue;
	}
	

	@Override
	public int getInducedParametricDependencyValue() {
		// No associated type means nothing is induced, so 0. Otherwise the field is read directly
		// rather than through the lazy getter, so an unset value adds nothing: own 1 with a type
		// inducing 2 gives 3, own 0 with the same type gives 2.
		if (associatedType == null) {
			return 0;
		}
		return parametricDependencyValue | associatedType.getInducedParametricDependencyValue() ;
	}

	@Override
	public boolean hasHierarchyPathReferences() {
		// The parent hid is checked first, then each select in order, stopping at the first hit;
		// child hids in hidsContainer are not consulted.
		if (parentHid.hasHierarchyPathReferences())
			return true;
		
		if (selectsContainer!=null && !selectsContainer.isEmpty()) {
			Iterator it = selectsContainer.iterator();
			while (it.hasNext()) {
				if (((IHidObject)it.next()).hasHierarchyPathReferences())
					return true;
			}
		}
		return false;
	}


	/**
	 * Resolves the access and all the hids it contains to the types they
	 * represent.
	 * 
	 * @param configInfo
	 *            config info
	 * @param contextsFromResolve
	 *            contexts collected while resolving
	 * @param referringElement
	 *            the element in which the access occurs
	 * @param preResolvedElement
	 *            the element the parent hid resolved to
	 * @param parserPath
	 *            the parserPath to use
	 * @param resolver
	 *            the resolver to use
	 * @param parentHidObject
	 *            the hid object from which resolving started
	 * @param accessType
	 *            the evaluation level of the resolve
	 * @param isNested
	 *            true if the resolve is nested inside another resolve
	 * @param reportErrors
	 *            true if errors should be reported
	 * @param isDeepRecheck
	 *            true to resolve even when there are no hids to resolve
	 * 
	 * @return true if an error was reported or if the access resolved
	 * 
	 * @throws BuildCancelException
	 */

	public boolean resolve(ConfigInfo configInfo,
			Object2ObjectMap<IHidObject, RfHidHolder.HidContextInfo> contextsFromResolve,
			IRfNamedElement referringElement, IRfNamedElement preResolvedElement,
			ParserPath parserPath, RfTypesResolver resolver,
			IHidObject parentHidObject, byte accessType, boolean isNested,
			boolean reportErrors, boolean isDeepRecheck)
					throws BuildCancelException {
		// fromDesignResolvingScope is true when the parent hid's element is a design element that
		// is not a type, or is an instance element; with no parent hid it stays false. The flag
		// decides later whether unresolved hierarchical names are reported and is handed to every
		// child resolve.
		boolean fromDesignResolvingScope = false;
		if (parentHid != null) {
			IRfNamedElement previousElement = parentHid.getElement();
			if (previousElement instanceof IRfDesignElement && !(previousElement instanceof IRfTypeElement)
					|| parentHid.getElement() instanceof IRfInstanceElement) {
				fromDesignResolvingScope = true;
			}
		}

		return resolve(configInfo, contextsFromResolve, referringElement,
				preResolvedElement, parserPath, resolver, parentHidObject,
				accessType, isNested, reportErrors, isDeepRecheck,
				fromDesignResolvingScope);
	}

	/**
	 * Core resolve. Non-type elements take their type from the resolver or from their associated
	 * type, then each select consumes one level of that type; type aliases, type parameters,
	 * interfaces and other type elements are instead specialized with dataType. The result is
	 * stored in associatedType and used to resolve each child hid. Returns true when an error was
	 * reported, when there are no child hids, when the parent must be rechecked, when resolving
	 * reaches parentHidObject, or when the type resolved and every child resolve returned true.
	 */
	protected boolean resolve(ConfigInfo configInfo,
			Object2ObjectMap<IHidObject, RfHidHolder.HidContextInfo> contextsFromResolve,
			IRfNamedElement referringElement, IRfNamedElement preResolvedElement,
			ParserPath parserPath, RfTypesResolver resolver,
			IHidObject parentHidObject, byte accessType, boolean isNested,
			boolean reportErrors, boolean isDeepRecheck,
			boolean fromDesignResolvingScope) throws BuildCancelException {
		// The Verilog project is looked up by its nature id and cast to RfProject; all semantic
		// errors below are added to it.
		RfProject currentProject = (RfProject) configInfo
				.getRfProject("ro.evvono.vlogdt.VlogNature");
		// Only top-level resolves poll for cancellation, which throws BuildCancelException; nested
		// resolves skip the check.
		if (!isNested) {
			currentProject.checkBuildCanceled();
		}
		RfProject.debugDelay();

		// Without child hids, a deep recheck or linting, the method returns true at once and
		// leaves associatedType and parametricDependencyValue as they were.
		if (!isDeepRecheck && isHidObjectsEmpty()
				&& !currentProject.isLintingEnabled()) {
			return true;
		}
		// reset the parametric dependency value on incremental updates
		if (configInfo.incremental) {
			// Clearing to 0 makes the getParametricDependencyValue call below recompute the value
			// from the parent hid instead of keeping bits from an earlier build.
			parametricDependencyValue = 0;
		}
		if (!isNested) {
			// A top-level resolve starts with no type; a nested one keeps a type already set, and
			// the else-if chain below then leaves it in place unless a modport, clocking block,
			// local, coverpoint or function case overwrites it.
			this.associatedType = null;
		}
		long beginningTime = System.currentTimeMillis();
		boolean invalidSelect = false;
		boolean reportedError = false;
		RfProject.debugIncrement1();


		// Type aliases and type-parameter fields are sent, with interfaces and every type element,
		// to the type branch at the end instead of the select walk.
		boolean isResolveTypeParameter = preResolvedElement instanceof RfTypeAlias
				|| (preResolvedElement instanceof RfField && ((RfField) preResolvedElement)
						.isTypeParameter());
		boolean isInterface = preResolvedElement instanceof RfInterface;

		IRfNamedElement dummyElem;
		// One-slot out array filled by resolveAssociatedType; after any call a non-null slot 0
		// sets unresolvedHierarchy and turns reportErrors off. The slot is never cleared, so once
		// set it stays set for every later call in this resolve.
		RfField typeParamToResolve[] = new RfField[1];
		// Bit 1 is always set: a lazy value of 15 stays 15 and an unset one becomes 1. Resolver
		// calls OR more bits into parameterDependency.value, which is merged into the field after
		// the type is known.
		ParametricDependency parameterDependency = new ParametricDependency(
				getParametricDependencyValue() | 1);
		boolean unresolvedHierarchy = false;

		if (!isResolveTypeParameter && !isInterface
				&& !(preResolvedElement instanceof IRfTypeElement)) {

			// Modports and clocking blocks are their own type; when the parent hid's parent access
			// resolved to a specialized virtual interface, a virtual modport or clocking block is
			// built from the referring element so it carries that specialization.
			if (preResolvedElement instanceof RfModport
					|| preResolvedElement instanceof RfClockingBlock) {
				this.associatedType = preResolvedElement;
				if (parentHid.getParentAccess() != null
						&& parentHid.getParentAccess().getAssociatedType() instanceof RfSpecializedVirtualInterface) {
					this.associatedType = preResolvedElement instanceof RfModport
							? resolver.virtualModportOf((RfModport) preResolvedElement,
									(RfNamedElement) referringElement, null, parameterDependency)
							: resolver.virtualClockingBlockOf((RfClockingBlock) preResolvedElement,
									(RfNamedElement) referringElement, null, parameterDependency);
				}
			} else if (preResolvedElement instanceof RfDummyElement
					&& preResolvedElement.getName().equals("local")) {
				// For a dummy element named local, the access continues from the element's
				// enclosing scope.
				this.associatedType = (IRfNamedElement) preResolvedElement
						.getEnclosingScope();
			} else if (preResolvedElement instanceof RfCoverpoint) {
				// set it to the coverpoint when we have hierarchical start,
				// like cp_coverpoint.isXmax
				this.associatedType = preResolvedElement;
			} else if (preResolvedElement instanceof RfFunction
					&& !(this instanceof RfHidAccessArgs)
					&& ((((RfFunction) preResolvedElement).isVoid()) || (((RfFunction) preResolvedElement)
						.isObjectStatic()))
						&& !((RfFunction) preResolvedElement).isPredefined()) {
				// Void or object-static functions that are not predefined, when this is not an
				// RfHidAccessArgs, keep the function itself as the type and register this access
				// with the resolver.
				this.associatedType = preResolvedElement;
				resolver.resolveAccess(this);
			} else if (preResolvedElement instanceof RfFunction
					&& ((RfFunction) preResolvedElement).isTask()) {
				// Tasks give no type; a null associatedType later sends each child hid through the
				// recheck branches.
				this.associatedType = null;
			} else if (this.associatedType == null) {

				// Port kind 3 combined with the non-ANSI port reference qualifier disables the
				// select walk further down.
				boolean isGoingNonANSIPort = preResolvedElement instanceof RfPort
						&& ((RfPort) preResolvedElement).getPortKind() == 3
						&& parentHid.hasQualifier(HidQualifierCache.NON_ANSI_PORT_REFERENCE);

				// canContainRangeOrBitSelect makes a range select invalid without an error while
				// suppressing the error for other invalid selects; resolvedToGenericDesign lets
				// selects be walked after an instance falls back to its generic design;
				// isIgnoreRHSide comes from the resolver's update info.
				boolean canContainRangeOrBitSelect = false;
				boolean resolvedToGenericDesign = false;
				boolean isIgnoreRHSide = false;

				IRfNamedElement rfNamedElement_ = preResolvedElement;
				dummyElem = null;
				// Library elements do not count as design. The labeled block lets the
				// unresolved-design case break straight to the assignment of associatedType below
				// it.
				boolean fromDesign = rfNamedElement_ instanceof IRfDesignElement
						&& !(rfNamedElement_ instanceof IRfLibraryElement);
				resolveSelects: {
					// Non-design elements are taken by their type here, and instance elements too
					// when not in a design resolving scope while the parent hid has a parent
					// access. Design elements and the remaining instances go to the else branch,
					// where the resolver steps through the hierarchy.
					if (!fromDesign
							&& (!(rfNamedElement_ instanceof IRfInstanceElement) || (!fromDesignResolvingScope && parentHid
									.getParentAccess() != null))) {
						if (rfNamedElement_ instanceof RfThisImplicitVariable
								|| rfNamedElement_ instanceof RfSuperImplicitVariable) {
							// this and super implicit variables take their class directly from
							// their associated type.
							dummyElem = ((RfAssociatedType) rfNamedElement_)
									.getAssociatedType(resolver);
						} else if (rfNamedElement_ instanceof RfAssociatedType) {
							// The last flag tells the resolver whether the parent hid is the first
							// segment, i.e. has no parent access.
							dummyElem = resolver
									.resolveAssociatedType((RfAssociatedType) rfNamedElement_,
											parameterDependency, referringElement,
											null, typeParamToResolve,
											parentHid.getParentAccess() == null,
											false, false);
							unresolvedHierarchy |= typeParamToResolve[0] != null;
							reportErrors &= !unresolvedHierarchy;
							// An interface (or modport) port read in an elaborated instance: the rest
							// resolves in the interface instance connected to it, found from the
							// instance of the port's design, so its type parameters take their actual
							// types (and the default ones when not overridden).
							for (ElementPath path = resolver.getCurrentPath(); rfNamedElement_ instanceof RfPort
									&& ((RfPort) rfNamedElement_).isInterfacePort() && (dummyElem instanceof RfInterface
											|| dummyElem instanceof RfModport) && resolver.getManager() != null
									&& path != null && !path.isEmpty(); path = ElementPath.upperPathOf(path)) {
								// The loop climbs from the resolver's current path until it meets
								// the instance whose element is the port's enclosing design; it
								// breaks there whether or not a port instance is found, so only
								// that instance is consulted. With a connected port instance the
								// resolver is replaced by one positioned at the connected
								// interface instance's path.
								ELInstance portScope = resolver.getManager().getInstanceOrLookup(path);
								if (portScope != null && portScope.getNamedElement(false) == rfNamedElement_.getEnclosingScope()) {
									ELInterfacePortInstance portInstance = portScope.getPortInstance(rfNamedElement_.getName());
									if (portInstance != null) {
										resolver = RfTypesResolver.forPath(dummyElem, portInstance.getInstance().getPath(),
												resolver.getManager(), resolver.getResolveOptions());
									}
									break;
								}
							}
						} else if (rfNamedElement_ instanceof IRfBlockElement
								&& ((IRfBlockElement) rfNamedElement_).getKind() == IRfNamedElement.ElementKind.VHDL_BLOCK) {
							// A VHDL block is its own scope; the resolver is moved into it so
							// child hids are looked up inside the block.
							dummyElem = rfNamedElement_;
							resolver.setCurrentElement(dummyElem, null, true, false);
						} else if (rfNamedElement_ instanceof IRfAssociatedTypeElement
								&& !(rfNamedElement_ instanceof IRfPackageElement)) {
							// structs,interfaces,modports, port type references and
							// so on
							canContainRangeOrBitSelect = true;
							dummyElem = ((IRfAssociatedTypeElement) rfNamedElement_)
									.getAssociatedType();
							// The resolver now points at the associated type, so child hids are
							// looked up among its members.
							resolver.setCurrentElement(dummyElem, null, false, false);
						} else {
							// dummyElem was reset to null above, so this only tests that the
							// element exists; the element itself becomes the scope.
							if (dummyElem == null && rfNamedElement_ != null) {
								dummyElem = rfNamedElement_;
								resolver.setCurrentElement(dummyElem, null, true, false);
							}
						}
					} else {
						// The hierarchy path is captured before resolveAccess moves the resolver,
						// so a relative path from the update info can be joined onto it for the
						// unresolved-name error.
						ElementPath pathToparent = resolver.getHierarchyPath();
						RfTypesResolver.HidAccessUpdateInfo updateInfo = resolver.resolveAccess(this);

						if (updateInfo != null && updateInfo.ignoreRightHandSide) {
							isIgnoreRHSide = true;
						}
						ElementPath path = null;
						if (updateInfo != null && updateInfo.relativePath != null) {
							path = ElementPath.join(pathToparent, updateInfo.relativePath);
						}
						// After resolveAccess the resolver's current element is where this access
						// leads; a generates container on the parent hid is replaced by it.
						dummyElem = resolver.getNamedElement();
						if (dummyElem != null) {
							if (parentHid.getElement() instanceof RfGeneratesContainer)
								parentHid.setElement(dummyElem);
						}

						// if the object does not resolve but we could still be
						// trying to access a modport
						if (!fromDesign & !isNested & !isIgnoreRHSide && dummyElem == null
								&& parentHid.hasQualifier(HidQualifierCache.IS_IN_PORT_CONNECTION_RH_SIDE)) {
							IRfNamedElement currentDummyElem = rfNamedElement_;

							/*
							 * An array of interfaces accessed through a modport:
							 * the generic design of the instance array is used.
							 */
							if (currentDummyElem instanceof RfInstance) {
								RfInstance rfInstance = (RfInstance)currentDummyElem;
								if (rfInstance.isArray()) {
									dummyElem = rfInstance.getGenericDesign(null);
									if (hidsContainer != null) {
										// Only the first child hid is checked: if the generic
										// instance list has a modport of that name the child is
										// bound to it, otherwise the access stays unresolved. The
										// cast assumes the generic design of an array instance is
										// an RfInstanceList.
										Hid hid = hidsContainer.get(0);
										RfInstance.RfInstanceList rfInstanceList = (RfInstance.RfInstanceList) dummyElem;
										RfModport rfModport = rfInstanceList
												.getLocalMember(
														RfModport.class,
														hid.getName(), true);
										if (rfModport != null)
											hid.setElement(rfModport);
										else
											dummyElem = null;
									}
								}
							}
						}
						// Both UNRESOLVED_TYPE and null count as failures, but UNRESOLVED_TYPE is
						// never reported here and leaves reportErrors as it was, while null always
						// ends with reportErrors false, either after reporting or directly.
						boolean didNotFindResolution = dummyElem == ErrorDesignElement.UNRESOLVED_TYPE;
						if (didNotFindResolution | dummyElem == null) {

							// checkParamRefs holds when the manager's hid evaluation level is 3;
							// checkSize needs a width check context with a value container.
							boolean checkParamRefs = (resolver.getManager()
									.getHidEvalLevel() == 3);
							boolean checkSize = configInfo.getWidthCheckContext() != null && configInfo
									.getWidthCheckContext().getValueContainer(false) != null;
							boolean widthCheckEnabled = resolver.getManager().isHidEvaluationEnabled();
							// Reporting needs every condition: errors on, a joined path, level 3,
							// a design resolving scope, a non-ignored right-hand side outside a
							// parameter assignment right-hand side, a null result, and size or
							// width checking. The non-short-circuit operators evaluate every
							// operand, qualifier lookups included.
							if (reportErrors & (path != null) & checkParamRefs
									& fromDesignResolvingScope
									& !(isIgnoreRHSide
											| parentHid.hasQualifier(HidQualifierCache.IS_IN_PARAM_ASSIGNMENT_RH_SIDE) | didNotFindResolution)
									& (checkSize | widthCheckEnabled)) {
								HidOccurrence occurrence = parentHid.getOccurrence();
								String hidMacroName = HidUtils.toString(this, false, true);
								int line = occurrence.getLine();
								int offset = occurrence.getOffsetOutsideMacro();
								// The error span covers the parent name and the access text, minus
								// a trailing dot: at offset 100, a parent name of length 3 and a
								// dotted access text of length 3 give 100 + 3 + 3 - 1 = 105.
								int endOffset = offset
										+ parentHid.getName().length()
										+ hidMacroName.length()
										- (hidMacroName.endsWith(".") ? 1 : 0);
								// Element paths from the width check context are attached only
								// when non-empty; otherwise null is passed as extended data.
								String elementPathAttribute = configInfo.getWidthCheckContext() != null
										? configInfo.getWidthCheckContext().describePaths() : null;
								Map<String, Object> extendedData = new HashMap<String, Object>(4);
								if (elementPathAttribute != null && ! elementPathAttribute.isEmpty() ) {
									extendedData.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", elementPathAttribute);
								}

								// The segment named in the message is the last segment of the path
								// built for this access.
								ElementPath hidElementPath = HidUtils.getElementPathForHid(this,path);

								currentProject.addSemanticError(
										1,
										"UNRESOLVED_HIERARCHICAL_NAME: Segment ''{0}'' of hierarchical name ''{1}'' is not "
												+ "resolved",
												referringElement != null ? referringElement.getLibPkgScope(): null, 
														offset, endOffset, 
														! extendedData.isEmpty() ? extendedData : null,line, parserPath, hidElementPath.lastSegment(),hidElementPath.toString());
								reportedError = true;
								reportErrors = false;
							} else if (!didNotFindResolution) {
								reportErrors = false;
							}

							// Outside nested resolves, unless the right-hand side is ignored,
							// resolution stops here and associatedType becomes null or
							// UNRESOLVED_TYPE. For design elements the parent hid's element is
							// cleared as well, except when level 3 is on and neither size nor
							// width checking is enabled.
							if (!(isNested | isIgnoreRHSide)) {
								if (fromDesign & (!checkParamRefs | checkSize | widthCheckEnabled)) {
									parentHid.setElement(null);
								}
								break resolveSelects;
							}
							// Nested or ignored right-hand-side resolves continue, from the design
							// itself or from an instance's generic design, so selects can still be
							// walked.
							if (fromDesign) {
								// from design we continue resolving
								dummyElem = rfNamedElement_;
							} else { // from design instances we continue resolving
								// to the generic design
								resolvedToGenericDesign = true;
								dummyElem = ((IRfInstanceElement) rfNamedElement_)
										.getGenericDesign(null);
								if (dummyElem instanceof IRfDesignElement) {
									IRfDesignElement componentToResolve = (IRfDesignElement) dummyElem;
									if (componentToResolve.getKind() == IRfNamedElement.ElementKind.VHDL_COMPONENT) {
										IRfNamedElement resolvedElement = componentToResolve
												.getResolvedElement();
										if (resolvedElement != null) {
											// a component is mapped directly to the
											// design behind it
											dummyElem = resolvedElement;
										}
									}
								}
							}
						}
						// A null step adds bit 1, otherwise the element's induced bits: a value of
						// 1 with an element inducing 2 becomes 3.
						parameterDependency.value |= dummyElem != null ? dummyElem
								.getInducedParametricDependencyValue()
								: 1;
						rfNamedElement_ = dummyElem;
					}

					// A port typed by the predefined generic interface class takes the concrete
					// element the resolver holds, when it has one that is not UNRESOLVED_TYPE.
					if (rfNamedElement_ instanceof RfPort
							&& ((RfPort) rfNamedElement_).isInterfacePort()
							&& dummyElem instanceof RfPredefinedClass
							&& "interface".equals(dummyElem.getName())) {

						IRfNamedElement iface = resolver.getNamedElement();
						if (iface != null
								&& iface != ErrorDesignElement.UNRESOLVED_TYPE) {
							dummyElem = iface;
						}
					}

					/*
					 * If types are access types, subtypes or aliases then resolve further
					 */
					if (dummyElem != null && !(dummyElem instanceof RfNamedElement)) {
						// Only elements that are not RfNamedElement are unwrapped through access,
						// subtype and alias links; resolveSet detects a cycle and turns the result
						// into null. Each step moves the resolver to the new element.
						Set<IRfNamedElement> resolveSet = new HashSet<IRfNamedElement>();

						while ((dummyElem instanceof IRfVhdlTypeElement && (((IRfVhdlTypeElement) dummyElem)
										.isAccess() || ((IRfVhdlTypeElement) dummyElem)
										.isSubtype())) || (dummyElem instanceof IRfTypeAliasElement)) {
							if (resolveSet.contains(dummyElem)) {
								dummyElem = null;
								break;
							}
							resolveSet.add(dummyElem);
							if (dummyElem instanceof IRfVhdlTypeElement
									&& (((IRfVhdlTypeElement) dummyElem)
											.isAccess() || ((IRfVhdlTypeElement) dummyElem)
											.isSubtype())) {
								dummyElem = ((IRfVhdlTypeElement) dummyElem)
										.getAssociatedType();
							} else if ((dummyElem instanceof IRfTypeAliasElement)) {
								dummyElem = ((IRfTypeAliasElement) dummyElem)
										.getTranslatedType();
							}
							resolver.setCurrentElement(dummyElem, null, false, false);
						}
					}

					// If we have selects, like arrays, check what is the type
					// result by combining them
					if (!isGoingNonANSIPort && selectsContainer != null
							&& (rfNamedElement_ instanceof IRfAssociatedTypeElement || resolvedToGenericDesign)) {

						if (!(rfNamedElement_ instanceof RfCoverbin)
								|| (!((RfCoverbin) rfNamedElement_).isArray())) {

							// Select errors are suppressed when the parent hid is a method call;
							// that case is reported separately as a non-standard select further
							// down.
							boolean fromBodyOfMethodCall = parentHid instanceof RfHid
									&& parentHid.isMethodCall(false);
							
							for (int index = 0; index < selectsContainer.size(); index++) {
								IHidObject ro = selectsContainer.get(index);

								// Bit-vector scalars and bit-vector-backed structs are replaced by
								// their simple bit-vector type before the select is applied.
								if (dummyElem instanceof RfBitVectorScalarType) {
									dummyElem = ((RfBitVectorScalarType) dummyElem)
											.getSimpleBitVectorType();

								} else if (dummyElem instanceof RfStruct) {
									IRfNamedElement simpleBitVector = ((RfStruct) dummyElem)
											.getSimpleBitVectorType();
									if (simpleBitVector != null) {
										/*
										 * if is a bitvector we work with variable
										 * selects as if we are working directly with
										 * a bit vector
										 */
										dummyElem = simpleBitVector;
									} else if (((RfStruct) dummyElem).isEnum()) {
										// Enum base types with dependency bits of 7 or more mark
										// the hierarchy unresolved and stop error reporting: a
										// base of 7 does, a base of 3 only adds its bits.
										int parDependency = ((RfStruct) dummyElem)
												.getEnumBaseDataType()
												.getParametricDependencyValue();
										parameterDependency.value |= parDependency;
										unresolvedHierarchy |= parDependency >= 7;
										reportErrors &= !unresolvedHierarchy;
									}
								}

								// An unresolved type info ends the walk as an invalid select;
								// range selects still get their constant check first, which tags
								// their leaf hids IS_IN_CONSTANT_EXPRESSION.
								if (dummyElem instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
									if (ro instanceof RfHidOperator && ((RfHidOperator)ro).isRangeOrPartSelect()) {
										RfHidOperator indexPart = (RfHidOperator)ro;
										/*
										 * Only for the X in X -: Y, X +: Y we check to see 
										 * if X is constant.
										 */
										boolean alreadyInConstantExpression = parentHid.hasQualifier(HidQualifierCache.IS_IN_CONSTANT_EXPRESSION);

										IHidObject toCheckIfConstant = ro;
										if (!alreadyInConstantExpression && (indexPart.isMinusIndexPartSelect() || indexPart.isPlusIndexPartSelect()))
											toCheckIfConstant = indexPart.getFirstRHValue();

										boolean isConstant = true;
										for (IHid leaf : HidUtils.flattenToHids(toCheckIfConstant, HidFlatteningOption.RANGE_CONSTANT_HIDS)) {
											if (leaf instanceof RfHid) {
												((RfHid) leaf).addQualifier(HidQualifierCache.IS_IN_CONSTANT_EXPRESSION);
												isConstant &= ((RfHid) leaf)
														.checkConstantPrimary(reportErrors, referringElement, parserPath, isNested, false, currentProject, configInfo);
											}
										}
									}
									invalidSelect = true;
									break;
								}


								// A range or part select on a type flagged
								// canContainRangeOrBitSelect ends the walk as invalid without
								// reporting anything.
								if (ro instanceof RfHidOperator && ((RfHidOperator)ro).isRangeOrPartSelect()) {
									if (canContainRangeOrBitSelect) {
										invalidSelect = true;
										break;
									}

									RfHidOperator indexPart = (RfHidOperator)ro;

									/*
									 * Only for the X in X -: Y, X +: Y we check to see 
									 * if X is constant.
									 */
									boolean alreadyInConstantExpression = parentHid.hasQualifier(HidQualifierCache.IS_IN_CONSTANT_EXPRESSION);

									// The constant check runs for list types that are not
									// associative arrays, and for queues only when already inside
									// a constant expression.
									if ((dummyElem instanceof RfListType) && (alreadyInConstantExpression || !((RfListType)dummyElem).isQueue()) && !((RfListType)dummyElem).isAssociativeArray()) {

										IHidObject toCheckIfConstant = ro;
										if (!alreadyInConstantExpression && (indexPart.isMinusIndexPartSelect() || indexPart.isPlusIndexPartSelect()))
											toCheckIfConstant = indexPart.getFirstRHValue();

										boolean isConstant = true;
										for (IHid leaf : HidUtils.flattenToHids(toCheckIfConstant, HidFlatteningOption.RANGE_CONSTANT_HIDS)) {
											if (leaf instanceof RfHid) {
												((RfHid) leaf).addQualifier(HidQualifierCache.IS_IN_CONSTANT_EXPRESSION);
												isConstant &= ((RfHid) leaf)
														.checkConstantPrimary(reportErrors, referringElement, parserPath, isNested, false, currentProject, configInfo);
											}
										}
									}

									// On non-list types a range select inside a property or
									// sequence on an untyped value is accepted and ends the walk.
									// Otherwise it is invalid, except for a parameter without data
									// type whose type is null while errors are on, which moves on
									// to the next select.
									if (!(dummyElem instanceof RfListType)) {
										if (referringElement instanceof RfPropertySequence
												&& dummyElem == RfPredefinedScalarType.UNTYPED) {
											break;
										}
										if (!reportErrors || !(preResolvedElement instanceof RfField)
												|| !((RfField) preResolvedElement).isParameterNoDataType()
												|| dummyElem != null) {
											if (!fromBodyOfMethodCall && reportErrors) {

												String name = parentHid.getName() != null ? parentHid.getName() : "";
												HidOccurrence occurrence = getOccurrence();
												int line = occurrence.getLine();
												int offset = occurrence.getOffsetOutsideMacro();
												int endOffset = offset
														+ name.length();

												currentProject
												.addSemanticError(
														1,
														"SELECT_NOT_ALLOWED: Select expression for variable ''{0}'' not allowed",
														referringElement != null ? referringElement.getLibPkgScope(): null, 
																offset, endOffset, null,line, parserPath,name );

												reportedError = true;
											}
											invalidSelect = true;
											break;
										}
									} else if (dummyElem instanceof RfComputedListType) {

										// Computed list types let the resolver slice the range,
										// yielding the new element or null. A null result is
										// reported only for associative arrays, a $ left bound on
										// a non-queue or a $ right bound; dummyElem then becomes
										// null and the walk goes on.
										IRfNamedElement virtualElem = resolver
												.selectRangeOfList((RfComputedListType) dummyElem,
														indexPart,
														parentHid.getElement(),
														parameterDependency);

										if (!fromBodyOfMethodCall
												&& reportErrors
												&& virtualElem == null) {

											IHidObject lhValue = indexPart.getLHValue();
											IHidObject rhValue = indexPart.getFirstRHValue();
											RfComputedListType typeToUse = (RfComputedListType) dummyElem;
											if (typeToUse.isAssociativeArray()
													|| (!typeToUse.isQueue() && lhValue instanceof RfHidImplicit && ((RfHidImplicit) lhValue).isDollar())
													|| (rhValue instanceof RfHidImplicit
													&& ((RfHidImplicit) rhValue).isDollar())) {

												String name = parentHid.getName() != null ? parentHid.getName() : "";
												HidOccurrence occurrence = getOccurrence();
												int line = occurrence.getLine();
												int offset = occurrence.getOffsetOutsideMacro();
												int endOffset = offset
														+ name.length();

												currentProject
												.addSemanticError(
														1,
														"SELECT_NOT_ALLOWED: Select expression for variable ''{0}'' not allowed",
														referringElement != null ? referringElement.getLibPkgScope(): null, 
																offset, endOffset, null,line, parserPath,name );

												reportedError = true;
											}
										}
										dummyElem = virtualElem;

									} else {
										// Fixed list types keep dummyElem and rewrite its data
										// type: the select text with brackets removed, e.g. "[7 :
										// 0]" becoming "7:0", replaces the last unpacked
										// dimension, or the last packed one when there is none, in
										// a copy that is set back on the list type.
										HidOperatorOccurrence occurrence = indexPart.getOccurrence();
										DataType retDataType = ((RfListType) dummyElem).getDataType().copy();

										String sb = HidUtils.toStringBuilder(ro,
												true, true, false,
												true, true, true).toString();
										// we reconstruct range, by
										// removing [] from sb
										IndexTypeWithOffsets lastElementInTheUnpackedDimension = new IndexTypeWithOffsets(
												sb.substring(1, sb.length() - 1).replace(" : ", ":"),
												occurrence.getOpenBoundary(),
												occurrence.getCloseBoundary());
										// and add it as a resolvable rangeObject 
										lastElementInTheUnpackedDimension
										.setRangeObject(ro);
										if (retDataType.hasUnpackedDimension()) {
											retDataType
											.decreaseUnpackedDimension();
											retDataType.increaseUnpackedDimension(lastElementInTheUnpackedDimension);
										} else if (retDataType.hasPackedDimension()) {
											retDataType.decreasePackedDimension();
											retDataType.increasePackedDimension(lastElementInTheUnpackedDimension);
										}
										((RfListType) dummyElem)
										.setDataType(retDataType);
									}

								} else if (dummyElem instanceof IRfListType) { // array check that out
									// An index select steps into the element type, through the
									// resolver for associated types and getAssociatedType
									// otherwise; any list that is not an RfListType sets
									// canContainRangeOrBitSelect.
									canContainRangeOrBitSelect |= dummyElem instanceof RfListType ? false
											: true;
									dummyElem = dummyElem instanceof RfAssociatedType ? resolver
											.resolveAssociatedType((RfAssociatedType) dummyElem,
													parameterDependency,
													referringElement,
													null,
													typeParamToResolve,
													parentHid.getParentAccess() == null,
													false, false)
											: ((IRfListType) dummyElem)
											.getAssociatedType();
									unresolvedHierarchy |= typeParamToResolve[0] != null;

									reportErrors &= !unresolvedHierarchy;

									// On the last select, an unbounded array that is not an
									// RfNamedElement is unwrapped once more to its element type.
									boolean exhausted = index == selectsContainer.size() - 1;

									if (dummyElem instanceof IRfListType
											&& !(dummyElem instanceof RfNamedElement)
											&& ((IRfListType) dummyElem)
											.isUnboundedArray() && exhausted) {
										dummyElem = ((IRfListType) dummyElem)
												.getAssociatedType();
									}
								} else {
									if (referringElement instanceof RfPropertySequence
											&& dummyElem == RfPredefinedScalarType.UNTYPED) {
										// this is correct e.g.
										// prop[3:-1:$] or prop [*1]
										break;
									}

									// Any other select on a non-list type is invalid, except for a
									// parameter without data type whose type is null, or a first
									// select on a loop generate block. The error needs
									// canContainRangeOrBitSelect to be false as well.
									if ((!(preResolvedElement instanceof RfField)
											|| !((RfField) preResolvedElement).isParameterNoDataType()
											|| dummyElem != null)
											&& (index != 0 || !(dummyElem instanceof IRfBlockElement)
													|| !((IRfBlockElement) dummyElem).isLoopGenerate())) {

										if (!fromBodyOfMethodCall && reportErrors && !canContainRangeOrBitSelect) {

											String name = parentHid.getName() != null ? parentHid.getName() : "";
											HidOccurrence occurrence = getOccurrence();
											int line = occurrence.getLine();
											int offset = occurrence.getOffsetOutsideMacro();
											int endOffset = offset
													+ name.length();

											currentProject
											.addSemanticError(
													1,
													"SELECT_NOT_ALLOWED: Select expression for variable ''{0}'' not allowed",
													referringElement != null ? referringElement.getLibPkgScope(): null, 
															offset, endOffset, null,line,parserPath,name);

											reportedError = true;
										}
										invalidSelect = true;
										break;
									}
								}
							} 
						}
					}
				}

				// An invalid select leaves associatedType null, since this branch is only entered
				// while it is null.
				if (!invalidSelect) {
					this.associatedType = dummyElem;
				}
			}
		} else { // from isType parameter
			// Selects with no child hids apply to the type itself, so computeListType wraps the
			// type into the list type they describe.
			boolean allSelectsConsumed = selectsContainer != null
					&& (hidsContainer == null || hidsContainer.isEmpty());

			// Sign is 0 without a dataType; a nonzero sign on a bit-vector scalar selects the
			// scalar variant for that sign.
			byte signDataType = dataType == null ? 0 : this.dataType.getSign();
			IRfNamedElement type;
			if (isResolveTypeParameter) {
				// Type aliases and type parameters are resolved with dataType passed along, so
				// parameter values in the access reach the resolver.
				dummyElem = resolver
						.resolveAssociatedType((RfAssociatedType) preResolvedElement,
								parameterDependency, referringElement,
								(DataType) dataType, typeParamToResolve,
								parentHid.getParentAccess() == null, true,
								true);
				unresolvedHierarchy |= typeParamToResolve[0] != null;
				reportErrors &= !unresolvedHierarchy;
				type = dummyElem;
			} else if (isInterface) {

				type = resolver.specializeVirtualInterface((RfInterface) preResolvedElement,
						(RfNamedElement) referringElement, (DataType) dataType,
						parameterDependency);
			} else if (preResolvedElement instanceof RfClass) {
				RfClass rfClass = (RfClass) preResolvedElement;
				// Classes are specialized with dataType; accessKind 2 and whether the parent hid
				// sits in the class's own parameter list are passed to the resolver.
				type = resolver.specializeClass(rfClass,
						(RfNamedElement) referringElement, (DataType) dataType,
						parameterDependency, accessKind == 2, false,
						((RfHid) parentHid).isInClassParameterListDefinition(referringElement));
				// With accessKind 2, no dataType and a class whose port list has parameters,
				// INVALID_CLASS_STATIC_ACCESS is reported at the parent hid unless the resolver
				// skips parameter checks.
				if (reportErrors && accessKind == 2
						&& !resolver.isSkippingParameterChecks()
						&& dataType == null
						&& rfClass.hasPortListParameters()) {
					String name = parentHid.getName() != null ? parentHid.getName()
							: "";
					HidOccurrence occurrence = parentHid.getOccurrence();
					int line = occurrence.getLine();
					int offset = occurrence.getOffsetOutsideMacro();
					int endOffset = offset
							+ name.length();
					currentProject
					.addSemanticError(
							2,
							"INVALID_CLASS_STATIC_ACCESS: Cannot omit parameter list in static access for class ''{0}'' outside its definition scope",
							referringElement != null ? referringElement.getLibPkgScope():null,
									offset, endOffset, null,line,parserPath,name);

					reportedError = true;
				}
			} else if (preResolvedElement instanceof RfCovergroup) {
				type = resolver.resolveCovergroup((RfCovergroup) preResolvedElement,
						parameterDependency);
			} else {
				type = preResolvedElement;
			}

			// Non-type results become null, except unresolved type infos, which are kept so the
			// child loop can fall back to their source element.
			if (!(type instanceof IRfTypeElement)) {
				if (type instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
					dummyElem = type;
				} else {
					// we do not resolve further if not a type
					dummyElem = null;
				}
			} else {
				if (allSelectsConsumed) {
					type = resolver.computeListType((IRfTypeElement) type,
							(RfNamedElement) referringElement, parentHid,
							signDataType, selectsContainer,
							parameterDependency);

				} else if (preResolvedElement instanceof RfBitVectorScalarType
						&& signDataType != 0) {
					type = ((RfBitVectorScalarType) preResolvedElement)
							.getScalarWithSign(signDataType);
				}
				dummyElem = type;

			}
			this.associatedType = dummyElem;
		}
		// we combine what we found
		this.parametricDependencyValue |= parameterDependency.value
				& (unresolvedHierarchy ? 15 : 3);

		// The bits merged just above are masked with 3 normally and 15 for an unresolved
		// hierarchy: 7 gives 3 or 7. recheckParent holds for an invalid select, or for an
		// unresolved hierarchy in a top-level resolve whose options lack option 2; it makes the
		// method return before resolving children.
		boolean recheckParent = invalidSelect | (unresolvedHierarchy && !isNested
				&& !RfTypesResolver.ResolveOptions.hasOption(2, resolver.getResolveOptions()));

		// The flag handed to child resolves stays set only when the new type is a design element
		// other than a specialized virtual interface.
		fromDesignResolvingScope = fromDesignResolvingScope
				& (((this.associatedType instanceof IRfDesignElement) && (!(this.associatedType instanceof RfSpecializedVirtualInterface))));

		if (reportErrors) {
			// Class parameter values are checked on each reporting resolve of a class; with no
			// dataType the parent hid's occurrence locates any error.
			if (preResolvedElement instanceof RfClass) {
				if (!(resolver.isSkippingParameterChecks())) {
					RfClass rfClass = (RfClass)preResolvedElement;
					DataType paramDataType = (DataType) dataType;
					HidOccurrence occurrence = paramDataType == null && parentHid != null
							? parentHid.getOccurrence()
									: null;

							RfAssociatedType.checkParamValues(paramDataType,
									rfClass, referringElement,
									occurrence, true,
									rfClass.getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses),
									rfClass.getLibPkgScope(),
									rfClass.getFile(), null,
									currentProject, configInfo);
				}
			}
			// Selects right after a method call other than new are flagged as non-standard, only
			// in top-level resolves and only when this access has an occurrence.
			if (!isNested && getOccurrence() != null 
					&& parentHid instanceof RfHid && parentHid.isMethodCall(false)
					&& !"new".equals(parentHid.getName()) && selectsContainer != null 
					&& !selectsContainer.isEmpty()) {

				String name = parentHid.getName() != null ? parentHid.getName() : "";
				HidOccurrence occurrence = getOccurrence();
				int line = occurrence.getLine();
				int offset = occurrence.getOffsetOutsideMacro();
				int endOffset = offset + name.length();

				currentProject.addSemanticError(
						RfSemanticError.getNonStandardSeverity(),
						RfSemanticError.NON_STANDARD_SELECT_METHOD_CALL,
						referringElement != null ? referringElement.getLibPkgScope() : null,
								offset, endOffset, null, line, parserPath,name);

				reportedError = true;
			}	
		}
		// Only the type computation is timed into the project counter; child resolves below are
		// not included.
		RfProject.incrementTime1((int) (System.currentTimeMillis() - beginningTime));
		// Without child hids the type computation is the whole job.
		if (isHidObjectsEmpty()) {
			return true;
		}

		// Children are skipped when the parent must be rechecked; with an unresolved hierarchy
		// their identifiers are still recorded through addReferenceToIdentifierName.
		if (recheckParent) {
			if (unresolvedHierarchy)
				addReferenceToIdentifierName(configInfo);
			return true;
		}
		// Resolution stops at the object where it was asked to stop, as getHierarchicalPath and
		// resolveInContext request.
		if (this == parentHidObject) {
			return true;
		}
		// if we had a null type / could not resolve the parent
		boolean recheckImpliedObject = (this.associatedType == null || (this.associatedType instanceof RfAssociatedType.RfUnresolvedTypeInfo)
				|| this.associatedType == ErrorDesignElement.UNRESOLVED_TYPE);
		boolean resolveOk = true;
		// Children resolve in order; each one but the last gets a copy of the resolver so that one
		// child's resolve cannot move the resolver seen by the next, and the last uses the
		// original.
		Iterator iter = OptimizedUtils.listContainerToList(hidsContainer, true).iterator();
		while (iter.hasNext()) {
			RfHid iHid = (RfHid) iter.next();
			boolean isNotLast = iter.hasNext();
			// Unresolved instances, unresolved array method items and the generic interface class
			// have no members to resolve into, so those children are left alone.
			if (recheckImpliedObject && preResolvedElement instanceof RfInstance) {
				// nothing to resolve further
			} else if (recheckImpliedObject
					&& preResolvedElement instanceof RfPredefinedField
					&& ((RfPredefinedField) preResolvedElement).isArrayMethodItem()) {
				// nothing to resolve further
			} else if (this.associatedType instanceof RfPredefinedClass
					&& "interface".equals(this.associatedType.getName())) {
				// the generic interface class is not resolved further
			} else if (recheckImpliedObject
					&& preResolvedElement instanceof RfFunction
					&& (((RfFunction) preResolvedElement).isTask() || !(this instanceof RfHidAccessArgs))) {
				// Unresolved tasks, or functions when this is not an RfHidAccessArgs: with
				// accessKind 4 the child resolves against the function itself, otherwise with no
				// pre-resolved element.
				if (accessKind == 4) {
					iHid.resolve(configInfo, contextsFromResolve,
							referringElement, preResolvedElement,
							parserPath, (isNotLast) ? RfTypesResolver
									.copyOf(resolver) : resolver,
									parentHidObject, accessType,
									isNested, reportErrors,
									fromDesignResolvingScope);
				} else {
					iHid.resolve(configInfo, contextsFromResolve,
							referringElement, null, parserPath,
							(isNotLast) ? RfTypesResolver.copyOf(resolver)
									: resolver, parentHidObject,
									accessType, isNested, reportErrors,
									fromDesignResolvingScope);
				}
			} else if (recheckImpliedObject
					&& (preResolvedElement == null || preResolvedElement instanceof RfNamedElement
							&& !(preResolvedElement instanceof RfPropertySequence ) && ((RfNamedElement) preResolvedElement).getActionBlockNames() == null)) {
				// resolve again, this time linked to the element
				// that declared the identifier
				IRfNamedElement preResolved = (this.associatedType instanceof RfAssociatedType.RfUnresolvedTypeInfo) ? ((RfAssociatedType.RfUnresolvedTypeInfo) this.associatedType)
						.getSourceElement()
						: null;
						// An unresolved type info's source element becomes the type; its name is
						// recorded as identifier and library reference before the child resolves
						// against it. Without one, the child reports itself undeclared, kind 2 for
						// a null type and kind 1 otherwise, and its own name is recorded.
						if (preResolved != null) {
							this.associatedType = preResolved;

							configInfo.addIdentifierReference(this.associatedType
									.getName());
							configInfo.addLibraryReference(this.associatedType.getName());
							iHid.resolve(configInfo,
									contextsFromResolve, referringElement,
									this.associatedType, parserPath,
									(isNotLast) ? RfTypesResolver
											.copyOf(resolver) : resolver,
											parentHidObject, accessType,
											isNested, reportErrors,
											fromDesignResolvingScope);
						} else {
							if (reportErrors) {
								// the parent did not resolve, the error is
								// reported here
								iHid.reportErrors(
										currentProject,
										parserPath,
										referringElement,
										isNested,
										preResolvedElement,
										this.associatedType == null ? Hid.UndeclaredKind.UNDECLARED_TYPE_2
												: Hid.UndeclaredKind.UNDECLARED_TYPE_1,
												configInfo.getEncryptedCodeFilter(), configInfo, resolver,
												fromDesignResolvingScope);
								reportedError = true;
							}
							configInfo.addIdentifierReference(iHid.getName());
						}

			} else if (this.associatedType instanceof RfField
					&& !(this.associatedType instanceof RfCoverpoint)) {
				// unresolved errors are not reported for fields
				continue;
			} else if (recheckImpliedObject) {
				// Remaining unresolved cases only report; the child is not resolved and resolveOk
				// is unchanged.
				if (reportErrors) {
					iHid.reportErrors(
							currentProject,
							parserPath,
							referringElement,
							isNested,
							preResolvedElement,
							this.associatedType == null ? Hid.UndeclaredKind.UNDECLARED_TYPE_2
									: Hid.UndeclaredKind.UNDECLARED_TYPE_1,
									configInfo.getEncryptedCodeFilter(), configInfo, resolver,
									fromDesignResolvingScope);
					reportedError = true;
				}

			} else {
				// Normal case: the type's name is recorded as identifier and library reference,
				// and resolveOk becomes the AND of all child results.
				configInfo
				.addIdentifierReference(this.associatedType.getName());
				configInfo.addLibraryReference(this.associatedType.getName());

				resolveOk&= iHid.resolve(configInfo,
						contextsFromResolve, referringElement,
						this.associatedType, parserPath,
						(isNotLast) ? RfTypesResolver.copyOf(
								resolver) : resolver,
								parentHidObject, accessType,
								isNested, reportErrors,
								fromDesignResolvingScope);
			}
		}

		// A container left empty is replaced by null.
		if (isHidObjectsEmpty()) {
			hidsContainer = null;
		}

		// Non-short-circuit: an error with an unresolved type gives true, while a resolved type
		// with one failing child and no error gives false.
		return (reportedError | (!recheckImpliedObject & resolveOk));
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public RfHidAccess deepCopy() {
		// The selects and dataType are passed as they are, the dependency bits are carried over
		// and each child hid is deep-copied and re-added; associatedType and parentHid are left
		// unset.
		RfHidAccess other = new RfHidAccess(this.accessKind,
				this.selectsContainer, this.dataType);

		other.parametricDependencyValue = parametricDependencyValue;
		
		if (!isHidObjectsEmpty()) {
			Iterator it = this.hidsContainer.iterator();
			while (it.hasNext()) {
				Hid next = ((Hid)it.next());
				other.addHid(next.deepCopy());
			}
		}
		return other;
	}

	@Override
	public RfHidAccess upwardsCopy(boolean resolveParent) {
		// Copies towards the root: no child hids, associatedType only when resolveParent, and the
		// parent hid chain copied recursively with the copy registered as its access.
		RfHidAccess other = new RfHidAccess(this.accessKind,
				this.selectsContainer, this.dataType);
		other.parametricDependencyValue = parametricDependencyValue;
		if (resolveParent) {
			other.associatedType = this.associatedType;
		}

		if (this.parentHid != null) {
			other.parentHid = this.parentHid.upwardsCopy(resolveParent);
			other.parentHid.addAccess(other);
		}
		return other;
	}

	@Override
	public IHidObject hidObjectCopy() {
		// Each select is copied through hidObjectCopy into a new container; associatedType and a
		// copied parent hid are carried over, but the dependency bits and child hids are not.
		ListContainer<IHidObject> selectsClone = null;
		if (this.selectsContainer != null) {
			Iterator<IHidObject> selIter = this.selectsContainer.iterator();

			selectsClone = new ArrayListContainer<IHidObject>(this.selectsContainer.size());
			while (selIter.hasNext()) {
				selectsClone = OptimizedUtils.listHolderAdd(selectsClone, selIter.next().hidObjectCopy());
			}
		}
		RfHidAccess other = new RfHidAccess(this.accessKind, selectsClone,
				this.dataType);

		other.associatedType = this.associatedType;

		if (this.parentHid != null) {
			other.parentHid = (Hid) this.parentHid.hidObjectCopy();
			other.parentHid.addAccess(other);
		}

		return other;
	}
	@Override 
	public void deepClean() {
		// Resetting to 0 makes the next getParametricDependencyValue call recompute from the
		// parent hid.
		parametricDependencyValue = 0;
		super.deepClean();
	}

	@NotNull
	@Override
	public ElementPath getHierarchicalPath(IRfNamedElement instance, ElementPath instancePath, ELManager lmgr) {
		// The whole hid is resolved from its root ancestor in a resolver bound to the instance
		// path; passing this access makes resolve stop once it is reached, and the path the
		// resolver got to is returned.
		RfTypesResolver resolver = RfTypesResolver.forPath(instance, instancePath, lmgr, 0);
		IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, instance, instancePath, false, lmgr);
		/*
		 * Resolve starting from the ancestor of the parent hid.
		 */
		getParentHid().getAncestorHid().resolveInContext(resolver, guardian, instance.getParserPath(), this, false);
		return resolver.getHierarchyPath();
	}

	@Override
	public ELParamValueScope evaluateForSize(IHidEvaluator scope, IRfNamedElement scopeElement,
			IHidEvaluationGuardian guardian) {
		// Skipping and a missing parent hid are signalled by exceptions rather than by an empty
		// result.
		if (guardian.shouldSkip(this)) {
			throw new SkippedHidObjectEvaluationException(this);
		}
		if (parentHid == null) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		// A context cached for this access and the holder's element short-circuits the work, but
		// only when it holds a number.
		if (scope instanceof XValueHolder) {
			/*
			 * We might have evaluated this hid already.
			 */  
			XValueHolder xvh = (XValueHolder) scope;
			BitVectorContext bvc = xvh.getFactory().getCachedContext(xvh.getXElement(), this);
			if (bvc != null && bvc.getNumber() != null) {
				return ELParamValueScope.create(ELParamValues.ParamValueNumber.ofNumber(bvc.getNumber()), scope);
			}
			
		}

		RfTypesResolver resolver = RfTypesResolver.fromEvaluator(scope, null, null, 0, true);
		resolver.setSizeEvaluation(true);
		IHidEvaluator actualScope;
		/*
		 * The parentHid is synchronized since it may be used from multiple
		 * threads during static evaluation.
		 */
		IRfNamedElement dataTypeSource = null;
		IRfNamedElement source = null;
		IHidEvaluator sourceScope = null;
		// Resolving writes associatedType and the parent hid's element, so both are read inside
		// the same lock. For a parameter without data type reached through a parent access, that
		// access is resolved and the resolver itself becomes the evaluation scope.
		synchronized (HidUtils.getAncestorHidFrom(parentHid)) {
			resolver.resolveHidInContext(this, guardian, RfTypesResolver.getScopeParserPath(scopeElement, guardian, sourceScope), false);
			dataTypeSource = this.associatedType;
			source = parentHid.getElement();				
			if (source instanceof IRfFieldElement && ((IRfFieldElement) source).isParameterNoDataType() && parentHid.getParentAccess() != null) {
				resolver.resolveAccess((RfHidAccess) parentHid.getParentAccess());
				actualScope = resolver;	
			}
			else {
				actualScope = scope;
			}
		}
		// A type result yields its bit-vector context number as the size, cached for the holder's
		// element when the scope is an XValueHolder; a context without a number gives EMPTY.
		if (dataTypeSource instanceof IRfTypeElement) {
			IRfTypeElement type=(IRfTypeElement)dataTypeSource;
			BitVectorContext target = type.getBitVectorContext(scope, guardian, scopeElement);
			if (target != null && (target.getNumber() != null) ) {

				/*
				 * Store the value in the value container of the scope.
				 */
				IHidEvaluator sc=scope;
				if (sc instanceof XValueHolder) {
					XValueHolder	xvh = (XValueHolder) sc;
					xvh.getFactory().cacheContext(xvh.getXElement(), this, target);
				}

				return ELParamValueScope.create(ELParamValues.ParamValueNumber.ofNumber(target.getNumber()), scope);
			}
			return ELParamValueScope.EMPTY; // Not resolved
		}
		
		// Parameters without data type and methods: outside the interpreter a parameter's value is
		// read by name, otherwise the parent hid is evaluated for size. Without selects that value
		// is returned, else the selects are applied to it.
		if (source instanceof IRfFieldElement && ((IRfFieldElement) source).isParameterNoDataType() || source instanceof IRfMethodElement) {

			ELParamValueScope value;
			if (!actualScope.isInterpreter() && !(source instanceof IRfMethodElement)) {
				value = ELParamValueScope.of(actualScope.getValueDirectly(parentHid.getName()));
			} else {
				value = ELUtils.evaluateHidObjectForSize(parentHid, actualScope, scopeElement, guardian);					
			}

			if (ELUtils.isEmptyScope(value)) {
				return ELParamValueScope.EMPTY;
			}
			if (selectsContainer==null ) {
				return value;
			}
			IELParamValue hidValue = XUtils.getScopeValue(value);
			IELParamValue packedOpt = XValueHolderFactory.evaluateSelect(this, hidValue, BitVectorContext.forElement(scopeElement, false), scope, true, false, guardian, LanguageKind.VLOG);				
			value = ELParamValueScope.create(packedOpt, XUtils.getScopeEvaluator(value));
			return value;
		}

		return ELParamValueScope.EMPTY;
	}

	@Override
	public ELParamValueScope evaluate(IHidEvaluator scope,
			BitVectorContext rangeUtil, IHidEvaluationGuardian eg)
	{
		// Outside the interpreter only accessKind 0 or Integer.MIN_VALUE can be evaluated; others
		// throw.
		if (eg.shouldSkip(this)) {
			throw new SkippedHidObjectEvaluationException(this);
		}

		if (!scope.isInterpreter() && getAccessKind() != 0 && getAccessKind() != Integer.MIN_VALUE) {

			throw new UnknownHidObjectEvaluationException(this);
		}
		if (parentHid == null) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		// Void functions and static accesses are evaluated by asking the parent access's value, or
		// the scope when there is none, for the parent hid's value.
		if (scope.isInterpreter() && parentHid.getElement() instanceof RfFunction 
				&& (((RfFunction)parentHid.getElement()).isVoid() || parentHid.hasQualifier(HidQualifierCache.INTR_FUNC_VAR_STATIC_ACCESS))) {
			IHidEvaluator aScope = scope;
			if (parentHid.getParentAccess() != null) {
				ELParamValueScope scope1 = ELUtils.evaluateHidObject(parentHid.getParentAccess(), scope, rangeUtil, eg);
				aScope = XUtils.getScopeValue(scope1);				
			}
			return aScope.getValue(parentHid, null,null,true, eg);
		}


		BitVectorContext nestedBvc = BitVectorContext.forElement(rangeUtil!=null?rangeUtil.getScopeElement():null, true);
		boolean isVlogInstance = parentHid.getElement() instanceof IRfInstanceElement;
		boolean isVHDLBlock = parentHid.getElement() instanceof IRfBlockElement;

		/*
		 * Evaluate instance array indexed by constant number.
		 */
		if (scope.isInterpreter() && (isVlogInstance || isVHDLBlock ) && selectsContainer!=null 
				&& selectsContainer.size() == 1 && (!(selectsContainer.get(0) instanceof RfHidOperator) 
				|| ! ((RfHidOperator)selectsContainer.get(0)).isRangeOrPartSelect()) 
				) {

			ELParamValueScope indexScope = ELUtils.evaluateHidObject(selectsContainer.get(0), scope, (BitVectorContext)null, eg);
			IELParamValue indexResult = XUtils.getScopeValue(indexScope);

			if (ELUtils.isEmptyParamValue(indexResult)) {
				eg.logError(LazyString.create(() -> 
				DVTStringUtil.concat("Fail to evaluate '",selectsContainer,"' in scope of '",XUtils.skipActionBlocks(scope),"' (id:0010)")));
				return ELParamValueScope.EMPTY;
			}


			String arrayElementName = DVTStringUtil.concat(parentHid.getName(), "[", indexResult.getIntValue(), "]");

			// The scope is cast to a value and later to XValueHolder; with a parent access the
			// holder is its evaluated value instead.
			IELParamValue instanceValue = (IELParamValue) scope;
			if (parentHid.getParentAccess() != null) {
				ELParamValueScope scope1 = ELUtils.evaluateHidObject(parentHid.getParentAccess(), scope, nestedBvc, eg);
				instanceValue = XUtils.getScopeValue(scope1);
				if (ELUtils.isEmptyParamValue(instanceValue)) {
					eg.logError(LazyString.create(() -> 
					DVTStringUtil.concat("Fail to evaluate '",arrayElementName,"' in scope of '",XUtils.skipActionBlocks(scope),"' (id:0007)")));
					return ELParamValueScope.EMPTY;
				}
			}

			XValueHolder xvh = (XValueHolder) instanceValue;

			/*
			 * `xvh` can be design unit instance or block.
			 */
			IELParamValue denseArrInstance = xvh.getValueFromInstance(arrayElementName);
			if (ELUtils.isEmptyParamValue(denseArrInstance)) {
				eg.logError(LazyString.create(() -> 
				DVTStringUtil.concat("Fail to evaluate '",arrayElementName,"' in scope of '",XUtils.skipActionBlocks(scope),"' (id:0007)")));
				return ELParamValueScope.EMPTY;
			}
			return ELParamValueScope.of(denseArrInstance);
		}

		// General path: the parent hid is evaluated first and the selects are applied to its
		// value.
		ELParamValueScope scopeValue = parentHid.evaluate(scope, nestedBvc, eg);
		if (ELUtils.isEmptyScope(scopeValue)) {	
			eg.logError(LazyString.create(() ->DVTStringUtil.concat("Fail to evaluate '",parentHid.getName(),"' in scope of '"
					,XUtils.skipActionBlocks(scope),"' (id:0009)")));
			return ELParamValueScope.EMPTY;
		}
		
		IELParamValue result = XUtils.getScopeValue(scopeValue);

		// A type value with accessKind Integer.MIN_VALUE or a select is re-resolved under the
		// ancestor lock, and the resulting type's bit-vector context supplies the number; other
		// type values are returned unchanged.
		if (result instanceof ELParamValues.ParamValueType) {
			if (this.accessKind == Integer.MIN_VALUE || isSelect()) {
				IRfNamedElement typeElement =null;				
				synchronized (HidUtils.getAncestorHidFrom(parentHid)) {
					IRfNamedElement scopeElement = RfTypesResolver.getContextElement(rangeUtil, eg, scope);
					resolveInContext(scope, eg, scopeElement!=null?scopeElement.getParserPath():null, this, false);
					typeElement = this.associatedType;
				}
				if ( typeElement instanceof IRfTypeElement) {
					IRfTypeElement type=(IRfTypeElement) typeElement;
					BitVectorContext target = type.getBitVectorContext(scope, eg, nestedBvc.getScopeElement());
					if (target != null) {
						return ELParamValueScope.create(ELParamValues.ParamValueType.of(typeElement, target.getNumber()), XUtils.getScopeEvaluator(scopeValue));
					}
				}
				return ELParamValueScope.EMPTY;
			}
			else {
				return scopeValue;
			}
		}

		// Without selects, value holders pass through, undefined numbers give EMPTY and defined
		// ones are converted into the caller's range context when one is given.
		if (selectsContainer == null) {
			if (result instanceof XValueHolder) {
				return scopeValue;
			}
			DVTNumber number = result.getNumber();
			if (DVTNumber.isNullOrUndefined(number)) {
				return ELParamValueScope.EMPTY;
			}
			if (rangeUtil!=null) {
				return rangeUtil.convertScope(scopeValue);
			}
			return scopeValue;
		}
		
		// The factory applies the selects; an array result becomes its own evaluator, other
		// results keep the parent's.
		return ELParamValueScope.create(XValueHolderFactory.evaluateSelect(this, result, rangeUtil, scope, false, false, eg, LanguageKind.VLOG),
				result instanceof XArrayValueHolder?result:XUtils.getScopeEvaluator(scopeValue));
	}

	@Override
	public void resolveInContext(IHidEvaluator scope, IHidEvaluationGuardian eg, ParserPath lastVlogParserPath,
			IHidObject obj, boolean incremental)
	{
		// A fresh ConfigInfo carries the project, the scope element enclosing the current one and
		// a width check context over the scope's hierarchy path. The protected resolve then runs
		// as a top-level deep recheck, with the incremental argument used as reportErrors.
		RfTypesResolver resolver = RfTypesResolver.fromEvaluator(scope, null, null, 0, false);	
		ELManager lmgr = resolver.getManager();
		IRfSingleLangProject project = lmgr.getVlogProject();
		IRfNamedElement currentScopeElement = scope.getNamedElement();
		if (project==null) {
			return;
		}
		ConfigInfo configInfo = new ConfigInfo(false, project, null, true, null);
		configInfo.scopeElement=(IRfNamedElement) currentScopeElement.getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);		
		configInfo.setWidthCheckContext(ELWidthCheckContext.ofCommon(scope.getLastValueContainer(), Arrays.asList(new ElementPath[]{scope.getHierarchyPath()}),lmgr));

		/*
		 * Inject the parent access in the resolver so that generate blocks
		 * are resolved correctly.
		 */
		RfHidAccess ownerBitVec = (RfHidAccess) parentHid.getParentAccess();
		if (ownerBitVec != null) {
			resolver.resolveAccess(ownerBitVec);
		} 

		// Unlike the public resolve, any design element, types included, sets the design-scope
		// flag.
		IRfNamedElement previousElement = parentHid.getElement();
		boolean fromDesignResolvingScope = false;
		if (previousElement instanceof IRfDesignElement)  {
			fromDesignResolvingScope = true;
		} 
		else if (previousElement instanceof IRfInstanceElement){
			fromDesignResolvingScope = true;
		}
		resolve(configInfo, new Object2ObjectOpenHashMap<IHidObject, RfHidHolder.HidContextInfo>(), currentScopeElement, previousElement, lastVlogParserPath, resolver, obj, lmgr.getHidEvalLevel(), false, incremental, true, fromDesignResolvingScope);
	}

	@Override
	public int hashCode() {
		// Combines the superclass hash with dataType's, 0 for null, matching equals, which
		// compares dataType the same way.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((dataType == null) ? 0 : dataType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when the superclass fields match, the other object is an RfHidAccess and the
		// data types are equal or both null.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof RfHidAccess)) {
			return false;
		}
		RfHidAccess other = (RfHidAccess) obj;
		if (dataType == null) {
			if (other.dataType != null) {
				return false;
			}
		} else if (!dataType.equals(other.dataType)) {
			return false;
		}
		return true;
	}

	@Override
	public XCValue collectConstraints(XCModel cm, XCModel.VariableName name, IHidEvaluator scope, BitVectorContext rangeUtil, IHidEvaluationGuardian eg) {
		// Any exception is logged and turns into null, as does a parent hid or accessed object
		// that cannot be evaluated.
		try {
			if (parentHid == null) {
				return null;
			}

			BitVectorContext ctxNested = BitVectorContext.forElement(null, true);
			ELParamValueScope parentValScope = ELUtils.evaluateHidObject(parentHid, scope, ctxNested, eg);
			if (ELUtils.isEmptyScope(parentValScope)) {
				eg.logError(DVTStringUtil.concat("Fail to evaluate '",parentHid.getName() ,"' in scope of '",XUtils.skipActionBlocks(scope),"' (id:0018)"));
				return null;
			}

			IELParamValue hidValue = XUtils.getScopeValue(parentValScope);
			boolean isVarRegistered =  cm.isRegistered(hidValue);

			ListContainer<IHidObject> selContainerTrueConstraints = null;
			ListContainer<IHidObject> selContainerFalseConstraints = null;
			// Selects before the first one passing isConstraintTrue go to neither list; after it,
			// each goes to the true or false list. With selects [a][2][b] where only [2] passes,
			// true holds [2], false holds [b], and [a] is dropped.
			for (IHidObject selectHid: selectsContainer) {

				if (selContainerTrueConstraints !=null) {
					if (isConstraintTrue(cm, name, selectHid, scope, eg)) {
						selContainerTrueConstraints = OptimizedUtils.listHolderAdd(selContainerTrueConstraints, selectHid);
					} else {
						selContainerFalseConstraints = OptimizedUtils.listHolderAdd(selContainerFalseConstraints, selectHid);
					}
				} else { 
					if (isConstraintTrue(cm, name, selectHid, scope, eg)) {
						selContainerTrueConstraints = OptimizedUtils.listHolderAdd(selContainerTrueConstraints, selectHid);
					}
				}

			}

			if (selContainerTrueConstraints != null ) {
				final ListContainer<IHidObject> selContainerTrueConstraints2 = selContainerTrueConstraints;
				// The count of selects in neither list, 1 in that example, is passed to
				// getAccessedHidObject.
				IHidObject lastSelectHid = getAccessedHidObject(selectsContainer.size()-selContainerTrueConstraints.size() - (selContainerFalseConstraints ==null?0:selContainerFalseConstraints.size()));	
				final ELParamValueScope lastValueScope = ELUtils.evaluateHidObject(lastSelectHid, scope, ctxNested, eg);
				if (ELUtils.isEmptyScope(lastValueScope)) {
					eg.logError("Fail to evaluate '" + lastSelectHid + "' in scope of '"+ scope+"' (id:0019)");
					return null;
				}

				// A registered variable reached through another access is registered and bound to
				// the requested name before its name is looked up.
				if (lastSelectHid instanceof HidAccess && isVarRegistered) {
					cm.registerValue(lastValueScope.value);
					cm.bindName(lastValueScope.value, name, eg.getFactory());				
				}
				final XCModel.VariableName currentAccessRoot1 = isVarRegistered?cm.lookupName(lastValueScope.value, true, eg.getFactory()):null;

				final boolean isVarRegistered1 = isVarRegistered;
				final XCValue xcv;
				if  (isVarRegistered && lastValueScope.value instanceof XArrayValueHolder) {
					xcv = cm.getArraySize( (XArrayValueHolder) lastValueScope.value, eg);
				} else {
					xcv = null;
				}	
				final XArrayValueHolder arrDefAux = lastValueScope.value instanceof XArrayValueHolder?(XArrayValueHolder) lastValueScope.value:null;
				final List<IntVariable> variables = new ArrayList<>();
				// One solver variable per true-list select with a constant value;
				// lastDimensionIndex is the recursion depth for expandItemEntries, so two selects
				// give depth 1.
				for (int i=0; i < selContainerTrueConstraints2.size() ;i++) {
					IHidObject sel = selContainerTrueConstraints2.get(i);
					XCValue selectValue =  sel.collectConstraints(cm, name,  scope, null,  eg);
					if (selectValue!=null && selectValue.isConstant()) {
						variables.add(selectValue.getVariable());
					}
				}

				final int lastDimensionIndex = selContainerTrueConstraints2.size() - 1;
				final ListContainer<XComputedSelect> allSelectsFalseConstraints;
				if (selContainerFalseConstraints!=null) {
					// False-list selects are computed once and applied to every leaf value during
					// expansion.
					allSelectsFalseConstraints = XValueHolderFactory.computeSelects( OptimizedUtils.listContainerToList(selContainerFalseConstraints, false), rangeUtil, scope, false, eg, arrDefAux);		
				} else {
					allSelectsFalseConstraints = null;
				}

				// result is the 32-bit variable with an unbounded domain that the mux chain is
				// constrained to equal.
				final IntVariable result = cm.intVar(null, true, 32, IntDomain.UNBOUNDED_DOMAIN);
				Model.IForeachExpander fe = new Model.IForeachExpander() {						
					@Override
					public void expand() {
						List<XUtils.ItemEntry> allItems = new ArrayList<XUtils.ItemEntry>();
						expandItemEntries(allItems, null, lastValueScope.value, lastDimensionIndex , currentAccessRoot1, allSelectsFalseConstraints, eg);
						setDomains(variables, allItems);
						IntVariable assertion = null;
						for (int idx=0;idx <allItems.size();idx++) {
							XUtils.ItemEntry itemEntry = allItems.get(idx);	
							XCValue	valM5 = null;										
							if (isVarRegistered1) {
								XCModel.VariableName nameM5 = itemEntry.toSelectProxy(null, ctxNested, eg).appendSelects(currentAccessRoot1);
								valM5 = cm.getOrCreateValue(nameM5, ELParamValueScope.of(itemEntry.value), true, eg);
							} else {
								valM5 =cm.wrapValue(itemEntry.value,eg);
							}			
							IntVariable assertionM2 = buildIndexMatch(cm, variables, itemEntry.values, eg); 																												
							
							if (assertion == null ) {
								int nofBits = valM5.getVariable().nofBits()+2;											
								assertion = cm.getCachedConstant(false, nofBits, VlogBitVector.lowBitsMask(nofBits));
							}
							if (assertionM2!=null) {
								assertion=assertionM2.mux(valM5.getVariable(), assertion);
							}
						}
						if (assertion!=null) {
							assertion.eq(result);
						}

					}

					// Variable i collects the i-th index of every item: items at [0][1] and [1][1]
					// append 0 and 1 to the first domain, and 1 twice to the second.
					private void setDomains(List<IntVariable> variables, List<XUtils.ItemEntry> allItems) {
						for (int i=0; i<variables.size();i++) {
							IntDomain iDomain = new IntDomain();
							for (XUtils.ItemEntry itemEntry : allItems) {
								iDomain.append(itemEntry.values.get(i).getBigValue());
							}
							variables.get(i).setDomain(iDomain);
						}						
					}
					// The array size variable, when known, is what the postponed expander depends
					// on.
					public Variable getVariable() { return xcv!=null?xcv.getVariable():null; };
					public boolean isPostponed() { return true; };	
				};
				// With an array size the expansion is deferred to the model; without one it runs
				// immediately.
				if (xcv == null) {
					fe.expand();
				} else {
					cm.addForeachExpander(fe);
				}
				return cm.wrapVariable(result, true, null);
			} else {
				// No select passed isConstraintTrue: the access is applied as one select proxy
				// over the accessed value.
				IHidObject lastSelectHid = getAccessedHidObject();	
				ELParamValueScope lastValueScope = ELUtils.evaluateHidObject(lastSelectHid, scope, ctxNested, eg);
				if (ELUtils.isEmptyScope(lastValueScope)) {
					eg.logError("Fail to evaluate '" + lastSelectHid + "' in scope of '"+ scope+"' (id:0019)");
					return null;
				}					

				if (lastSelectHid instanceof HidAccess && isVarRegistered) {
					cm.registerValue(lastValueScope.value);	
					cm.bindName(lastValueScope.value, name, eg.getFactory());					
				}

				IHidObject packedHid = getSelectInAccessedHidObject();
				RfHidAccess xRange = this;
				// With more than one select, a new access built from getSelectInAccessedHidObject
				// is used instead of this one for the proxy.
				if (selectsContainer.size()>1) {
					xRange = new RfHidAccess(this.accessKind,packedHid, this.dataType);
				}
				XSelectProxy packed = XValueHolderFactory.createSelectProxy(xRange, lastValueScope.value, rangeUtil, scope, false, eg, LanguageKind.VLOG);
				IELParamValue packedValue = XValueHolderFactory.applySelect(lastValueScope.value, packed, false, true, LanguageKind.VLOG);
				// A parent value without a backend variable needs no select variable; the selected
				// value is wrapped directly.
				if ((!cm.isRegistered(hidValue))) {					
					/* const-member.select, no backend variable */
					return cm.wrapValue(packedValue, eg);
				}

				// The wrapped value is preferred; the value itself is used when nothing is
				// wrapped.
				IELParamValue hidValue1 = hidValue.getWrapped();
				if (hidValue1==null) {
					hidValue1 = hidValue;
				}
				XSelectProxy hidProxy = XValueHolderFactory.createSelectProxy(this, hidValue, rangeUtil, scope, false, eg, LanguageKind.VLOG);

				if (hidValue1 != null && hidValue1 instanceof ELParamValues.ParamValueNumber.PackedStructMember &&
						((ELParamValues.ParamValueNumber.PackedStructMember)hidValue1).getMemberProxy() != null) {
					/*
					  packed struct member with a select, e.g.
					  s.u [1] += 1;
					 */
					XSelectProxy packProxy =((ELParamValues.ParamValueNumber.PackedStructMember)hidValue1).getMemberProxy();
					/* s.u */
					IELParamValue uField = packProxy.getResolvedValue();

					/* s.u[1] */								
					XSelectProxy mergeProxy = packProxy.concat(hidProxy);
					XSelectProxy xdp = mergeProxy.dropLast(uField); /*   [1]  */
					IELParamValue fieldAccess = uField;
					if (xdp != null) {
						fieldAccess = XValueHolderFactory.applySelect(uField,xdp, false , true,  LanguageKind.VLOG);
					}
					// The whole access is evaluated with a copy of the guardian; it becomes the
					// value of the select variable named from the merged proxy.
					ELParamValueScope xEval = evaluate(scope, rangeUtil, eg.copy());

					/* s.u*/
					XCModel.VariableName base = new XCModel.VariableName(uField.getElement().getName());
					
					/* s.u[1] */ 
					XCModel.VariableName xName = mergeProxy.appendSelects(base);

					// Offset 1 leaves out the last select: the name of the value it selects from.
					XCModel.VariableName xNameBackend =  mergeProxy.appendSelects(base, 1);

					return cm.getOrCreateSelectValue(xNameBackend,
							ELParamValueScope.create(fieldAccess, lastValueScope.evaluator),
							xName,
							xEval,
							true, eg);
				} 				

				/* m.i  or referred_field.select or backend_only.select */
				final XCModel.VariableName varName = cm.lookupName(hidValue1, true, eg.getFactory());
				// Value holders act as their own evaluator; other values use the accessed object's
				// evaluator.
				IHidEvaluator evalValueScope = hidValue instanceof XValueHolder?hidValue:lastValueScope.evaluator;
				XCModel.VariableName xName = hidProxy.appendSelects(varName);
				XCModel.VariableName xNameBackend =  hidProxy.appendSelects(varName, 1);

				return cm.getOrCreateSelectValue(xNameBackend,
						lastValueScope,
						xName,
						ELParamValueScope.create(packedValue, evalValueScope),
						true, eg);
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		}		
	}

	/**
	 * 
	 * @param cm
	 * @param name
	 * @param selectHid 
	 * @param scope
	 * @param eg
	 * @return TRUE if selectHid is not a range operator and is evaluated to a constant
	 */
	private boolean isConstraintTrue(XCModel cm, XCModel.VariableName name, IHidObject selectHid, IHidEvaluator scope,
			IHidEvaluationGuardian eg) {

		// Range and part selects never qualify and are not collected; other selects are collected
		// and qualify only when the collected value exists and is constant.
		if (selectHid instanceof RfHidOperator && ((RfHidOperator)selectHid).isRangeOrPartSelect()) {
			return false;
		}
		XCValue selectValue =  selectHid.collectConstraints(cm, name,  scope, null,  eg);
		if (selectValue==null) {
			return false;
		}
		if (selectValue.isConstant()) {
			return true;
		}
		return false;
	}

	/**
	 * AND of reified equalities between each index variable and the item's index at the same
	 * position; with no variables it returns null and the caller keeps the chain unchanged.
	 */
	private IntVariable buildIndexMatch(XCModel cm, List<IntVariable> variables, List<IELParamValue> values, IHidEvaluationGuardian eg) {
		IntVariable result = null;	
		for (int idx=0; idx < variables.size() ; idx++) {
			if (result == null) {
				result = variables.get(idx).eq(cm.wrapValue(values.get(idx), eg).getVariable()).reify();
			} else {
				result = result.and(variables.get(idx).eq(cm.wrapValue(values.get(idx), eg).getVariable()).reify());
			}
		}	
		return result;
	}

	private void expandItemEntries(List<XUtils.ItemEntry> result, List<IELParamValue> rvis, final IELParamValue hidValue1, int dimensionIndex, 
			final XCModel.VariableName currentAccessRoot1, ListContainer<XComputedSelect> allSelectsFalseConstraints, IHidEvaluationGuardian eg) {
		// Depth-first walk: arrays iterate their items, range-selectable numbers iterate bits 0 to
		// length - 1, and other values add nothing. The index path is pushed before and popped in
		// finally so it stays balanced; a 2x3 array at depth 1 yields six leaves with paths [0,0]
		// to [1,2], each storing a copy of its path and the value after the false-list selects.
		IELParamValue hidValue = hidValue1;
		if (hidValue instanceof XArrayValueHolder) {
			XArrayValueHolder arrayValueHolder = (XArrayValueHolder)hidValue;
			List<IELParamValue> rvis2 = rvis != null?rvis:new ArrayList<IELParamValue>();
			arrayValueHolder.forEachItem((index,item)-> {
				try {
					rvis2.add(index);
					if (dimensionIndex == 0 ) { /* create leaf */ 							

						IELParamValue leafValue = item;
						if (allSelectsFalseConstraints!=null) {
							for (XComputedSelect select : allSelectsFalseConstraints) {													
								leafValue = XValueHolderFactory.applySelect(leafValue, new XSelectProxy(leafValue, select, null, eg), false, true, LanguageKind.VLOG);
							}
						}														
						result.add(new XUtils.ItemEntry(new ArrayList<>(rvis2),leafValue));								
						return true;
					}					
					expandItemEntries(result, rvis2, item, dimensionIndex-1, currentAccessRoot1, allSelectsFalseConstraints, eg);									
					return true;
				} finally {
					rvis2.remove(rvis2.size()-1);
				}							
			});	
		}
		else {
			DVTNumber val1 =  hidValue.getNumber();
			if (val1 instanceof IDVTRangeSelectable) {
				IDVTRangeSelectable select= (IDVTRangeSelectable)val1;
				List<IELParamValue> rvis2 = rvis != null?rvis:new ArrayList<IELParamValue>();
				int size = select.getRangeLength();
				for (int i=0;i<size;i++) {
					IELParamValue idx = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(i));
					DVTNumber selectValue =select.selectPart(new XComputedSelect(null,idx),
							false, LanguageKind.VLOG);
					IELParamValue selectValue2 = ELParamValues.ParamValueNumber.ofNumber(selectValue);
					try {
						rvis2.add(idx);
						if (dimensionIndex == 0 ) { /* create leaf */
							IELParamValue leafValue = selectValue2;
							if (allSelectsFalseConstraints!=null) {
								for (XComputedSelect cselect :allSelectsFalseConstraints) {												
									leafValue = XValueHolderFactory.applySelect(leafValue, new XSelectProxy(leafValue, cselect, null, eg), false, true, LanguageKind.VLOG);
								}
							}														
							result.add(new XUtils.ItemEntry(new ArrayList<>(rvis2),leafValue));
						}					
						else {
							expandItemEntries(result, rvis2, selectValue2, dimensionIndex-1, currentAccessRoot1, allSelectsFalseConstraints, eg);
						}
					}finally {
						rvis2.remove(rvis2.size() -1 );
					}
				}
			}
		}
	}

	@Override
	public IRfNamedElement xRecomputeAssociatedType(final IHidEvaluator scope) {
		IHidEvaluator hidEvaluator = scope;
		
		// A cached context type for this access and the holder's element is returned without
		// recomputation.
		if (hidEvaluator instanceof XValueHolder) {
			XValueHolder hv = (XValueHolder) hidEvaluator;
			BitVectorContext bvc = hv.getFactory().getCachedContext(hv.getXElement(), this);
		
			if (bvc!=null) {
				if (bvc.getContextType() != null) {
					return bvc.getContextType();				
				}
			}
		}

		
		IRfNamedElement typeDefinition = parentHid.getElement();
		boolean isClass = typeDefinition instanceof RfClass ;
		boolean isCov = typeDefinition instanceof RfCovergroup;
		boolean isInterface = typeDefinition instanceof RfInterface;
		boolean isModport = typeDefinition instanceof RfModport;
		boolean isClockingBlock = typeDefinition instanceof RfClockingBlock;  

		boolean isResolveTypeParameter = typeDefinition instanceof RfTypeAlias
				|| (typeDefinition instanceof RfField && ((RfField) typeDefinition).isTypeParameter());

		/*
		 * Recompute if not resolved yet, if the class or covergroup is not
		 * complete, or for interfaces, modports, clocking blocks and type
		 * parameters.
		 */
		boolean needResolve = (associatedType ==null);
		// Recompute when there is no type yet, while a class or covergroup is incomplete, and
		// always for interfaces, modports, clocking blocks and type parameters; other resolved
		// elements keep their type.
		boolean requiresRecompute = ((needResolve == true) 
				||(isClass|isCov
						?!((IRfTypeElement)typeDefinition).isComplete():(isInterface|isModport|isClockingBlock|isResolveTypeParameter)));

		if (!requiresRecompute) {
			return associatedType;
		} 
		
		RfNamedElement scopeElement = (RfNamedElement) (scope.getElement() instanceof RfNamedElement?scope.getElement():scope.getNamedElement());

		// The parent access is resolved first so the resolver sits in the right scope before
		// specializing.
		RfHidAccess rfHidAccess = (RfHidAccess) parentHid.getParentAccess();
	
		RfTypesResolver resolver = RfTypesResolver.fromEvaluator(scope, null, null, 0, true);
		if (rfHidAccess != null) {
			resolver.resolveAccess(rfHidAccess);
		}

		ParametricDependency parameterDependency = new ParametricDependency(1);


		// Dispatches on the parent hid's element kind to the matching resolver call; the last
		// fallback uses the parent's element when unresolved and the current type otherwise.
		IRfNamedElement designElement = isClass ? resolver.specializeClass((RfClass) typeDefinition,
				scopeElement, (DataType) dataType,
				parameterDependency, true, false, ((RfHid) parentHid).isInClassParameterListDefinition(scopeElement))
				: (isCov ? resolver.resolveCovergroup((RfCovergroup)typeDefinition,parameterDependency)
				: (isInterface ? resolver.specializeVirtualInterface((RfInterface) typeDefinition, scopeElement,null,parameterDependency) 
						:(isModport ? resolver.virtualModportOf((RfModport) typeDefinition, scopeElement,null,parameterDependency)
								:(isClockingBlock ? resolver.virtualClockingBlockOf((RfClockingBlock) typeDefinition, scopeElement,(DataType)dataType,parameterDependency)
										:(isResolveTypeParameter ? resolver.resolveAssociatedType((RfAssociatedType) typeDefinition, parameterDependency, scopeElement, null,null,false,true,true)
												:(needResolve?(parentHid.getElement()!=null?parentHid.getElement():null):associatedType))))));

		IRfNamedElement r = designElement;
	
		if (r instanceof IRfTypeElement) { 
			
			IRfTypeElement dElement = (IRfTypeElement)designElement;
			// A changed type with selects and no child hids is wrapped into its list type;
			// otherwise the specialized element is kept as is.
			if ( (dElement != associatedType && (selectsContainer!=null && (hidsContainer==null || hidsContainer.isEmpty()))) ) {
				associatedType = resolver.computeListType(dElement, scopeElement , parentHid,(dataType==null?0:dataType.getSign()),selectsContainer, parameterDependency);			
			} else {
				associatedType = designElement;
			}
		} else {
			associatedType = designElement;
		}
		

		// A non-null result is cached as a context for this access and the holder's element, so
		// later calls return it at once.
		if (associatedType!=null) {
			IHidEvaluator hidEvaluator1 = scope;
			if (hidEvaluator1 instanceof XValueHolder ) {										
				XValueHolder hv = (XValueHolder)hidEvaluator1; 
				hv.getFactory().cacheContext(hv.getXElement(), this, BitVectorContext.forNumberWithType(null, associatedType,null));
			}
		}
		return associatedType;
	}
	
	@Override
	public IHidObject xGetRangeObject() {
		// Only the first unpacked dimension of a DataType is consulted; its range object is
		// returned, and null in every other case.
		IDataType selectType = getDataType();
		if (selectType instanceof DataType) {
			List<IndexType> unpackedDimension = ((DataType)selectType).getUnpackedDimension();
			if (unpackedDimension!=null && !unpackedDimension.isEmpty()) {
				IndexType indexType = unpackedDimension.get(0);
				return indexType.getRangeObject();

			}
		}
		return null;
	}
	
	/**
	 * Adds references for the identifiers of the hids in this access.
	 * 
	 * @param configInfo
	 */

	public void addReferenceToIdentifierName(ConfigInfo configInfo){
		// Delegates to each child hid, so nothing is recorded when there are no child hids.
		if (isHidObjectsEmpty()) {
			return;
		}
		Iterator iter = OptimizedUtils.listContainerToList(hidsContainer,true).iterator();
		while (iter.hasNext()) {
			RfHid iHid = (RfHid)iter.next();
			iHid.addReferenceToIdentifierName(configInfo);
		}
	}
	

}
