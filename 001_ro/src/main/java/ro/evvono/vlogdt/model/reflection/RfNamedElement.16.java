package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.OperationCanceledException;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ElementFromCursorDetectionException;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IndexInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

public abstract class RfNamedElement extends RfElement implements
		IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {

	private static final Set<Class<? extends IRfNamedElement>> namedElementClasses = new HashSet<>();

	@Override
	public boolean xVisitDesign(IRfSingleLangProject startingProject,
			IHidVisitor<?> visitor) {
		boolean cont = true;
		try {
			visitor.setScope(this);
			// A false result from the visitor ends the whole walk; of the members, only generate
			// blocks are walked below.
			if (hasHidObjects() && !getHidHolder().visitHidObject(startingProject, visitor)) {
				return false;
			}
			@SuppressWarnings("unchecked")
			Collection<RfNamedElement> members = (Collection<RfNamedElement>) getMembers();
			if (members == null)
				return true;

			for (RfNamedElement member : members) {
				if (!(member instanceof RfGenerateBlock))
					continue;
				member.xVisitDesign(startingProject, visitor);
			}
		} catch (BuildCancelException | OperationCanceledException | ElementFromCursorDetectionException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// endScope runs even after an exception, so the visitor's scope stays balanced with
			// setScope.
			visitor.endScope(this);
		}
		return cont;
	}

	@Override
	public void xCollectDrivers(Set<IRfNamedElement> scopesVisited, Set<IHidObject> drivers, Set<IHidObject> rhsHidObjs,
			final boolean expandFuncDrivers, final HidOperator ignoreAssignTo, IHidEvaluator evaluator,
			IHidEvaluationGuardian evaluatedHidParents) {
		// uniquify access to scopes to prevent infinite recursion
		if (scopesVisited.contains(this)) {
			return;
		}
		// Marking the scope before recursing lets function bodies that call each other stop
		// instead of recursing forever.
		scopesVisited.add(this);

		Set<IHid> statementHids = new LinkedHashSet<>();
		Set<IHidObject> rhHidObjs = new LinkedHashSet<>();
		Set<IHidObject> assertionExprs = new LinkedHashSet<>();

		IHidVisitor<IHidObject> driverCollector = new IHidVisitor<IHidObject>() {
			private IRfNamedElement scope;

			@Override
			public void setScope(IRfNamedElement scope) {
				// Only immediate and deferred assertions contribute their expressions as roots for
				// driver collection.
				if (scope instanceof RfAssertExpect && (((RfAssertExpect) scope).isImmediate() || ((RfAssertExpect) scope).isDeferred())) {
					IHidObject expr = ((RfAssertExpect) scope).getExpression();
					if (expr != null) {
						assertionExprs.add(expr);
					}
				}
				this.scope = scope;
			};

			@Override
			public boolean visit(IHidObject hidObject) {
				if (ignoreAssignTo == hidObject)
					return true;

				if (scope instanceof RfActionBlock) {
					IRfScopeElement outerScope = scope.getEnclosingScope();
					if (outerScope instanceof RfActionBlock && outerScope.getEnclosingScope() instanceof RfAssertExpect) {
						// statements in action blocks nested in an assertion are ignored
						return true;
					}
				}

				RfAssertExpect assertion = null;
				if (scope instanceof RfAssertExpect) {
					assertion = (RfAssertExpect) scope;
				}
				if (scope.getEnclosingScope() instanceof RfAssertExpect) {
					assertion = (RfAssertExpect) scope.getEnclosingScope();
				}
				// Deferred and concurrent assertions are skipped, so statements in them or
				// directly nested in them add nothing.
				if (assertion != null && (assertion.isDeferred() || assertion.isConcurrent())) {
					// only immediate assertions are collected here
					return true;
				}

				XUtils.collectStatementRefs(hidObject, (Set) statementHids, rhHidObjs, assertionExprs);
				return true;
			}

			@Override
			@SuppressWarnings("unchecked")
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		};

		visitHidObject(null, driverCollector);

		// Hids accessed by the right-hand objects and by the assertion expressions themselves are
		// added to the assertion set, so the loop below also walks them.
		XUtils.collectAccessedHids(assertionExprs, OptimizedUtils.listContainerCreate(rhHidObjs, true));

		XUtils.collectAccessedHids(assertionExprs, OptimizedUtils.listContainerCreate(assertionExprs, true));

		for (IHidObject assertionExpr : assertionExprs) {
			collectDrivers(scopesVisited, drivers, assertionExpr, statementHids, expandFuncDrivers, evaluator, evaluatedHidParents);
		}

		XUtils.replaceAccessesWithHids(drivers);
		evaluateHidsInPlace(drivers, evaluator, evaluatedHidParents);

		// An empty result is replaced by the skip marker so callers can tell that the scope was
		// processed but yielded nothing.
		if (drivers.isEmpty()) {
			drivers.add(Hid.EVALUATE_SKIP_HID);
		}

		if (rhsHidObjs != null) {
			for (IHidObject rhHidObj : rhHidObjs) {
				collectDrivers(scopesVisited, rhsHidObjs, rhHidObj, statementHids, expandFuncDrivers, evaluator, evaluatedHidParents);
			}
			XUtils.replaceAccessesWithHids(rhsHidObjs);
		}
	}

	/**
	 * The set is emptied and then refilled with the evaluated and flattened drivers, so the result
	 * replaces its contents rather than adding to them.
	 */
	private void evaluateHidsInPlace(Set<IHidObject> foundDrivers, IHidEvaluator evaluator, IHidEvaluationGuardian evaluatedHidParents) {
		IHidObject[] nodes = foundDrivers.toArray(new IHidObject[foundDrivers.size()]);
		foundDrivers.clear();

		for (IHidObject xDriverHid : nodes) {
			IELParamValue newDriverVal = ELUtils.evaluateHidObject(xDriverHid, evaluator, (BitVectorContext) null, evaluatedHidParents.copy());
			newDriverVal = XUtils.getSelectProxy(newDriverVal);
			collectEvaluatedHids(foundDrivers, xDriverHid, newDriverVal, false, evaluatedHidParents);
		}
	}

	/**
	 * Replaces a driver that evaluates to an array or struct/union with one access per element or
	 * member, recursing so nested aggregates are flattened down to leaf drivers; anything else is
	 * added unchanged.
	 */
	private void collectEvaluatedHids(Set<IHidObject> foundDrivers, IHidObject xDriverHid, IELParamValue xNewDriverVal, boolean arrayExpansion,
			IHidEvaluationGuardian evaluatedHidParents) {
		// Arrays are only split during recursion: the top-level call from evaluateHidsInPlace
		// passes false, so an array at the top level is kept whole while arrays nested in structs
		// are expanded.
		if (arrayExpansion && xNewDriverVal instanceof XArrayValueHolder) {
			((XArrayValueHolder) xNewDriverVal).forEach((i, vh) -> {
				List<? extends IHidObject> selects = HidUtils.isHidAccess(xDriverHid) ? ((HidAccess) xDriverHid).getSelects() : null;
				Hid handle = HidUtils.isHidAccess(xDriverHid) ? ((HidAccess) xDriverHid).getParentHid() : (Hid) xDriverHid;

				List<IHidObject> newSelectsList = new ArrayList<>();
				if (selects != null)
					newSelectsList.addAll(selects);
				RfHidImplicit indexSelectObj = RfHidImplicit.makeImplicit(i.getNumber(10), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
				newSelectsList.add(indexSelectObj);

				// Integer.MIN_VALUE is used as the access kind for these generated accesses.
				RfHidAccess newAccess = new RfHidAccess(Integer.MIN_VALUE, newSelectsList, null);
				newAccess.setParentHid(handle);

				collectEvaluatedHids(foundDrivers, newAccess, vh, true, evaluatedHidParents);
				return true;
			});
		} else if (xNewDriverVal instanceof XValueHolder && xNewDriverVal.isStructOrUnion(true)) {
			for (IRfNamedElement member : ((XValueHolder) xNewDriverVal).getNamedElement().xGetLocalMembers()) {
				List<? extends IHidObject> selects = HidUtils.isHidAccess(xDriverHid) ? ((HidAccess) xDriverHid).getSelects() : null;
				Hid handle = HidUtils.isHidAccess(xDriverHid) ? ((HidAccess) xDriverHid).getParentHid() : (Hid) xDriverHid;

				IELParamValue memberVal = ((XValueHolder) xNewDriverVal).resolveMember(member.getName(), member, false, false, true, evaluatedHidParents);
				memberVal = XUtils.getSelectProxy(memberVal);
				RfHid newHid = RfHid.create(member.getName(), null, member, HidOccurrence.DUMMY_OCCURRENCE, null);
				RfHidAccess newAccess = new RfHidAccess(0, selects, null);
				newAccess.setParentHid(handle);
				newHid.addParentAccess(newAccess);

				collectEvaluatedHids(foundDrivers, newHid, memberVal, true, evaluatedHidParents);
			}
		} else {
			XUtils.addObjectTo(foundDrivers, xDriverHid);
		}
	}

	/**
	 * Walks an expression tree and adds the leaf drivers it finds; implicit constants add nothing
	 * and operators recurse into both sides.
	 */
	private void collectDrivers(Set<IRfNamedElement> visitedScopes, Set<IHidObject> drivers, IHidObject hidObject, Set<IHid> statementHids,
			boolean expandFuncDrivers, IHidEvaluator evaluator, IHidEvaluationGuardian evaluatedHidParents) {

		if (HidUtils.isHidImplicit(hidObject)) {
			return;
		}

		if (HidUtils.isHid(hidObject)) {
			IRfNamedElement decl = ((Hid) hidObject).getElement();
			collectFunctionDrivers(visitedScopes, drivers, expandFuncDrivers, evaluator, evaluatedHidParents, decl);
			// A call to a function contributes only the drivers found inside its body, not the
			// function hid itself.
			if (decl instanceof RfFunction) {
				return;
			}
			drivers.addAll(expandHid((Hid)hidObject, statementHids, evaluator, evaluatedHidParents));
			return;
		}

		if (HidUtils.isHidAccessArgs(hidObject)) {
			Hid handle = ((HidAccess) hidObject).getParentHid();
			if (handle == null)
				return;
			List<IHidObject> args = ((IHidAccessArgs) hidObject).getArgumentValues();
			if (args != null && !args.isEmpty()) {
				for (IHidObject argHid : args) {
					collectDrivers(visitedScopes, drivers, argHid, statementHids, expandFuncDrivers, evaluator, evaluatedHidParents);
				}
			}

			IRfNamedElement decl = handle.getElement();
			collectFunctionDrivers(visitedScopes, drivers, expandFuncDrivers, evaluator, evaluatedHidParents, decl);
			return;
		}

		if (HidUtils.isHidAccess(hidObject)) {
			drivers.addAll(expandHidAccess((HidAccess) hidObject, statementHids, true, evaluator, evaluatedHidParents));
			return;
		}

		if (HidUtils.isOperator(hidObject)) {
			collectDrivers(visitedScopes, drivers, ((HidOperator) hidObject).getLHValue(), statementHids, expandFuncDrivers, evaluator,
					evaluatedHidParents);

			ListContainer<IHidObject> rhValues = ((HidOperator) hidObject).getRHValues();
			if (rhValues != null && !rhValues.isEmpty()) {
				for (IHidObject rhVal : rhValues) {
					// In an assignment pattern an association element is replaced by its first
					// right-hand value, so the value side is walked rather than the key.
					if (((IHidOperator) hidObject).isAssignmentPattern() && HidUtils.isOperator(rhVal) && (((IHidOperator) rhVal).getOperatorType() == IHidOperatorConstants.OperatorType.ASSOCIATION.id)) {
						rhVal = ((IHidOperator) rhVal).getFirstRHValue();
					}

					collectDrivers(visitedScopes, drivers, rhVal, statementHids, expandFuncDrivers, evaluator, evaluatedHidParents);
				}
			}
			return;
		}

		XUtils.addObjectTo(drivers, hidObject);
	}

	private void collectFunctionDrivers(Set<IRfNamedElement> scopesVisited, Set<IHidObject> drivers, final boolean expandFuncDrivers,
			IHidEvaluator evaluator, IHidEvaluationGuardian evaluatedHidParents, IRfNamedElement decl) {
		// Only user-defined functions are expanded; tasks and predefined functions are never
		// walked, and the shared scopesVisited set stops repeated visits.
		if (expandFuncDrivers && decl instanceof RfFunction && ! decl.isPredefined() && ! ((RfFunction) decl).isTask()) {
			Set<IHidObject> funcDrivers = new LinkedHashSet<>();
			((RfFunction)decl).xCollectDrivers(scopesVisited, funcDrivers, null, expandFuncDrivers, null, evaluator, evaluatedHidParents);
			drivers.addAll(funcDrivers);
		}
	}

	/**
	 * Returns nothing for hids local to the statements, one hid when there is no parent access, or
	 * one shallow copy per concrete parent access otherwise.
	 */
	private List<Hid> expandHid(Hid hid, Set<IHid> statementHids, IHidEvaluator evaluator, IHidEvaluationGuardian evaluatedHidParents) {
		if (hid == null) {
			return Collections.emptyList();
		}
		if (referencesHid(hid, statementHids, false)) {
			return Collections.emptyList();
		}
		HidAccess parentAccessTwo = hid.getParentAccess();
		if (parentAccessTwo == null) {
			// no reason to expand below
			return Collections.singletonList(hid);
		}
		List<HidAccess> specificAccesses = expandHidAccess(parentAccessTwo, statementHids, false, evaluator, evaluatedHidParents);
		// If the parent access expands to nothing, the hid is dropped as well instead of being
		// kept unexpanded.
		if (specificAccesses == null || specificAccesses.isEmpty()) {
			return Collections.emptyList();
		} else {
			List<Hid> nhids = new ArrayList<>();
			for (HidAccess ha : specificAccesses) {
				Hid copy = hid.shallowCopy(true);
				copy.addParentAccess(ha);
				nhids.add(copy);
			}
			return nhids;
		}
	}

	private List<HidAccess> expandHidAccess(HidAccess access, Set<IHid> statementHids, boolean advanced, IHidEvaluator evaluator,
			IHidEvaluationGuardian evaluatedHidParents) {
		if (access == null) {
			return Collections.emptyList();
		}

		Hid parentHid = access.getParentHid();
		if (referencesHid(parentHid, statementHids, false)) {
			return Collections.emptyList();
		}
		List<Hid> specificHids = expandHid(parentHid, statementHids, evaluator, evaluatedHidParents);

		List<HidAccess> nhidas = new ArrayList<>();
		for (Hid handle : specificHids) {
			RfHidAccess nhida = new RfHidAccess(access.getAccessKind(), (ListContainer<? extends IHidObject>) null, access.getDataType());
			nhida.setParentHid(handle);

			ListContainer<IHidObject> selects = access.getSelectsContainer();
			if (selects == null || selects.isEmpty()) {
				nhidas.add(nhida);
			} else {
				expandSelects(nhidas, nhida, selects, 0, new ArrayList<>(), statementHids, advanced, evaluator, evaluatedHidParents);
			}
		}
		return nhidas;
	}

	/**
	 * Recursively expands each select that references a statement-local hid into one concrete
	 * index per element or range position, producing the cross product of indices; e.g. two such
	 * selects over sizes 2 and 3 yield 6 accesses, and selects that need no expansion are copied
	 * as they are.
	 */
	private void expandSelects(List<HidAccess> specificAccesses, HidAccess nhida, ListContainer<IHidObject> selects, int currentIndex,
			List<IHidObject> newSeles, Set<IHid> statementHids, boolean advanced, IHidEvaluator evaluator, IHidEvaluationGuardian evaluatedHidParents) {
		for (int i = currentIndex; i < selects.size(); i++) {
			IHidObject seleHid = selects.get(i);
			if (referencesHid(seleHid, statementHids, true)) {
				IHidObject subsoil;
				// With no selects gathered yet, the parent hid alone is evaluated to find the
				// dimension being indexed; otherwise the partial access built so far is evaluated.
				if (newSeles.isEmpty()) {
					subsoil = nhida.getParentHid();
				} else {
					subsoil = new RfHidAccess(Integer.MIN_VALUE, newSeles, nhida.getDataType());
					((RfHidAccess) subsoil).setParentHid(nhida.getParentHid());
				}
				// The guardian is copied for every evaluation so that one evaluation's bookkeeping
				// does not leak into the next.
				IELParamValue evalVal = ELUtils.evaluateHidObject(subsoil, evaluator, (BitVectorContext) null, evaluatedHidParents.copy());
				evalVal = XUtils.getSelectProxy(evalVal);
				if (evalVal instanceof XArrayValueHolder) {
					int indexSelectCount = ((XArrayValueHolder) evalVal).getSize2();
					IELParamValue remoteRHS = ((XArrayValueHolder) evalVal).isRootNamed();
					// In advanced mode, expansion stops for arrays whose root value is not a named
					// value holder or that have more than 100000 elements; the loop then ends and
					// one access is still built from the selects gathered so far.
					if (advanced && (!(remoteRHS instanceof XValueHolder) || indexSelectCount > 100000)) {
						break;
					}
					final int index = i;
					((XArrayValueHolder) evalVal).forEach((j, vh) -> {
						List<IHidObject> newSelectsNew = new ArrayList<>(newSeles);
						newSelectsNew.add(RfHidImplicit.makeImplicit(j.getNumber(10), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id));
						expandSelects(specificAccesses, nhida, selects, (index + 1), newSelectsNew, statementHids, advanced, evaluator, evaluatedHidParents);
						return true;
					});
					// The recursive calls have already handled every later select and added their
					// own accesses, so returning here keeps the access built below from being
					// added a second time.
					return;
				} else if (evalVal.toNumber() instanceof IDVTRangeSelectable) {
					int indexSelectCount = ((IDVTRangeSelectable) evalVal.toNumber()).getRangeSize();

					for (int j = 0; j < indexSelectCount; j++) {
						List<IHidObject> newSelectsNew = new ArrayList<>(newSeles);
						newSelectsNew.add(RfHidImplicit.makeImplicit(Integer.toString(j), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id));
						expandSelects(specificAccesses, nhida, selects, (i + 1), newSelectsNew, statementHids, advanced, evaluator, evaluatedHidParents);
					}
					return;
				}
			} else {
				newSeles.add(seleHid);
			}
		}
		RfHidAccess specificAccess = new RfHidAccess(nhida.getAccessKind(), newSeles, nhida.getDataType());
		specificAccess.setParentHid(nhida.getParentHid());
		specificAccesses.add(specificAccess);
	}

	@Override
	public IndexInfo getIndexInfo() {
		return new IndexInfo(getDeclarationIndex(), getInvocNumber(), getOffset());
	}

	/**
	 * Reports whether an expression refers to a statement-local hid or to a top-level declaration
	 * made inside a function or action block; these values are not driven from outside and are not
	 * expanded as design drivers.
	 */
	private boolean referencesHid(IHidObject hidObject, Set<IHid> statementHids, boolean expandAccesses) {
		if (HidUtils.isHidImplicit(hidObject)) {
			return false;
		}
		
		if (HidUtils.isHid(hidObject)) {
			Hid previous = (Hid) hidObject;
			IRfNamedElement decl = previous.getElement();
			// A hid with no declaration is never treated as local.
			if (decl == null) {
				return false;
			}
			if (statementHids.contains(previous)) {
				return true;
			}
			if (previous.getParentHid() == null && decl.getEnclosingScope() instanceof RfFunction) {
				return true;
			}
			if (previous.getParentHid() == null && decl.getEnclosingScope() instanceof RfActionBlock) {
				return true;
			}
			// Without expandAccesses only the hid itself is checked, not the access chain above
			// it.
			if (!expandAccesses) {
				return false;
			}
			HidAccess access = previous.getParentAccess();
			if (access == null) {
				return false;
			}
			return referencesHid(access, statementHids, expandAccesses);
		}

		if (HidUtils.isHidAccessArgs(hidObject)) {
			List<IHidObject> args = ((IHidAccessArgs) hidObject).getArgumentValues();
			if (args == null || args.isEmpty()) {
				return false;
			}
			for (IHidObject arg : args) {
				if (referencesHid(arg, statementHids, expandAccesses)) {
					return true;
				}
			}
			return false;
		}
		
		if (HidUtils.isHidAccess(hidObject)) {
			HidAccess access = (HidAccess) hidObject;
			Hid parentHid = access.getParentHid();
			if (referencesHid(parentHid, statementHids, expandAccesses)) {
				return true;
			}
			ListContainer<IHidObject> selects = access.getSelectsContainer();
			if (selects == null || selects.isEmpty()) {
				return false;
			}
			for (IHidObject select : selects) {
				if (referencesHid(select, statementHids, expandAccesses)) {
					return true;
				}
			}
			
			if (! expandAccesses) {
				return false;
			}
			// parentHid is not null-checked here; a null parent returns false in the first test
			// above and then this line would be reached.
			HidAccess parentAccess = parentHid.getParentAccess();
			if (parentAccess == null) {
				return false;
			}
			return referencesHid(parentAccess, statementHids, expandAccesses);
		}
		
		if (HidUtils.isOperator(hidObject)) {
			HidOperator operator = (HidOperator) hidObject;
			if (referencesHid(operator.getLHValue(), statementHids, expandAccesses)) {
				return true;
			}
			ListContainer<IHidObject> rhValues = operator.getRHValues();
			if (rhValues == null || rhValues.isEmpty()) {
				return false;
			}
			for (IHidObject rhVal : rhValues) {
				if (referencesHid(rhVal, statementHids, expandAccesses)) {
					return true;
				}
			}
			return false;
		}
		
		return false;
	}

	public RfFunction getLocalFunctionWithCIdentifier(String cIdentifier) {
		List<RfFunction> localMatchingFuncs = getLocalMembers(RfFunction.class);
		if (localMatchingFuncs == null || localMatchingFuncs.isEmpty()) {
			return null;
		}

		for (RfFunction fn : localMatchingFuncs) {
			if (cIdentifier.equals(fn.getCIdentifier())) {
				return fn;
			}
		}
		return null;
	}

	@Override
	public boolean isPrecompiledDB() {
		// Bit value 2 of the qualifiers marks the element as coming from a precompiled database.
		if ((getQualifiers() & 2) == 2) {
			return true;
		}
		return false;
	}

	@Override
	public void resolveHidsAndOperators(ELManager elManager) {
		byte evalInfo = elManager.getHidEvalLevel();
		IRfSingleLangProject project = elManager.getVlogProject();
		ConfigInfo ci = new ConfigInfo(false, project, this.getEnclosingLibrary(), false, project.getToolCompat());
		// The width-check context uses this element's own parameter values from the elaboration
		// manager.
		ci.setWidthCheckContext(ELWidthCheckContext.ofCommon(ELUtils.normalizeValues(elManager.getParamValues(this)), Collections.emptyList(), elManager));
		ci.setUnusedTracking(elManager.isHidEvaluationEnabled());
		ci.setForceRebuild(elManager.isOperatorEvaluationEnabled());
		
		// Hids are resolved before operators, because operator resolution works on the hids
		// already resolved.
		resolveHids(ci, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS, evalInfo, true, true, false);
		resolveHidOperators(ci, true, evalInfo, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
	}

	/**
	 * Appends every enum element declared in the struct, through type aliases, nested structs and
	 * duplicate groups, to the accumulator in declaration order; it returns whether the values
	 * stay in order, and a null member map counts as in order.
	 */
	static final boolean cacheEnumElements(ArrayList<RfField> valsAccumulator, RfStruct x) {
		DVTLinkedHashMap<String, RfNamedElement> localMembers = x.getLocalMembers(true);
		if (localMembers == null)
			return true;

		boolean valOrderCorrect = true;
		for (RfNamedElement mnee : localMembers) {
			RfNamedElement subForMnee = mnee;
			if (subForMnee instanceof RfTypeAlias) {
				subForMnee = ((RfTypeAlias) subForMnee).getAssociatedTypeNoParams2();
			}

			if (subForMnee instanceof RfStruct) {
				// The result of a nested struct overwrites the flag, so a disorder found earlier
				// can be reset to true by a later nested struct.
				valOrderCorrect = cacheEnumElements(valsAccumulator, (RfStruct) subForMnee);
				continue;
			}

			List<RfNamedElement> simulElements;
			if (subForMnee instanceof RfDuplicate) {
				simulElements = ((RfDuplicate)subForMnee).getMembers();
			} else {
				simulElements = List.of(subForMnee);
			}
			
			for (RfNamedElement subForMnee2 : simulElements) {
				if (!(subForMnee2 instanceof RfField))
					continue;
				RfField rfSubForMnee = (RfField) subForMnee2;
				if (!rfSubForMnee.isEnumElement())
					continue;
				// Each value is checked only against the one added just before it, and checking
				// stops once a value is found out of order.
				if (valOrderCorrect && !valsAccumulator.isEmpty()) {
					valOrderCorrect = RfUtils.checkEnumValueOrder(valsAccumulator.get(valsAccumulator.size() - 1), rfSubForMnee);
				}
				valsAccumulator.add(rfSubForMnee);
			}
		}
		return valOrderCorrect;
	}

}
