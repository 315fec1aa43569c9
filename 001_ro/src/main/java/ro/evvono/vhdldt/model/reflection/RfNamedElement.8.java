package ro.evvono.vhdldt.model.reflection;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.runtime.OperationCanceledException;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.IDVTMapElement;

public abstract class RfNamedElement implements Serializable, IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {
	private transient ListContainer<RfDefElement> defs;
	
	// name, list of enum elements
	private transient Map<String, List<RfEnum>> enumsByName = null;
	
	private transient List<RfNamedElement> namedElements;
	
	private RfProject fRfProject;

	/**
	 * This method will cache the member into one of the lists.
	 * While doing this we also determine whether in the orderedMembers list elements are ordered (by offset)
	 */
	static final void cacheElement(
			RfNamedElement el, 
			List<RfVariable> args, 
			List<RfVariable> recElems, 
			List<RfNamedElement> valueMembers, 
			List<RfNamedElement> parameterMembers, 
			List<RfNamedElement> orderedMembers, 
			boolean[] orderedElements) {
		// Arguments and record elements go only to their own lists. Enum elements go only to
		// orderedMembers, parameters and generic types or functions go to all three remaining
		// lists, and constants go to valueMembers and orderedMembers. A non-generic non-variable
		// is ignored.
		if(el instanceof RfVariable) {
			RfVariable var = (RfVariable)el;
			if(var.isArgument()) {
				args.add(var);
			} else if(var.isRecordElement()) {
				recElems.add(var);
			} else {
				// isParameter, isConstant, isEnumName - set ordered members and value members
				
				if(var.isEnumElement()) {
					// check to see that ordered elements keeps their order true
					
					if(orderedElements[0] && !orderedMembers.isEmpty()) {
						// orderedElements is a one-slot array so the flag can be updated by the
						// caller's loop. Once it turns false it stays false, since every later
						// check is skipped. Each element is compared only with the last one added;
						// in the first call the list is empty and the flag is left as is.
						orderedElements[0] = orderedElements[0] & isDeclaredBefore2(orderedMembers.get(orderedMembers.size() - 1), el);
					}
					
					orderedMembers.add(el);
				} else if(var.isParameter()) {
					valueMembers.add(var);
					parameterMembers.add(var);
					
					// check to see that ordered elements keeps their order true
					
					if(orderedElements[0] && !orderedMembers.isEmpty()) {
						orderedElements[0] = orderedElements[0] & isDeclaredBefore2(orderedMembers.get(orderedMembers.size() - 1), el);
					}
					
					orderedMembers.add(el);
				} else if(var.isConstant()) {
					valueMembers.add(var);
					
					// check to see that ordered elements keeps their order true
					
					if(orderedElements[0] && !orderedMembers.isEmpty()) {
						orderedElements[0] = orderedElements[0] & isDeclaredBefore2(orderedMembers.get(orderedMembers.size() - 1), el);
					}
					
					orderedMembers.add(el);
				}
			}
		} else {
			if((el instanceof RfType && ((RfType)el).isGeneric()) || (el instanceof RfFunction && ((RfFunction)el).isGeneric())) {
				valueMembers.add(el);
				parameterMembers.add(el);
				
				// check to see that ordered elements keeps their order true
				
				if(orderedElements[0] && !orderedMembers.isEmpty()) {
					orderedElements[0] = orderedElements[0] & isDeclaredBefore2(orderedMembers.get(orderedMembers.size() - 1), el);
				}
				
				orderedMembers.add(el);
			}
		}
	}
	
	/**
	 * @param bef
	 * @param next
	 * @return true if next is still ordered according to the "bef" position
	 */
	private static boolean isDeclaredBefore2(RfNamedElement bef, RfNamedElement next) {
		final RfDefElement fdef = bef.getDeclaration();
		final RfDefElement sdef = next.getDeclaration();

		// Elements are comparable only when both declarations exist and share the same non-null
		// parser path; otherwise the result is false, which clears the ordered flag in
		// cacheElement. Equal offsets also count as unordered.
		if (fdef != null 
				&& sdef != null
				&& fdef.getParserPath() != null
				&& fdef.getParserPath().equals(sdef.getParserPath())
				&& fdef.getStartOffset() < sdef.getStartOffset()) {
			return true;
		}
		return false;
	}
	
	public IRfPortElement getPortWithPrefix(String prefix, int port_index){
		return getPortWithPrefix(prefix, port_index, true);
	}

	public List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int port_index){
		return getPortsWithPrefix(prefix, port_index, true);
	}
	
	/**
	 * @return a collection of signal elements that could potentially represent interface ports.
	 */
	public Collection<? extends IRfPortElement> getLocalInterfacePorts() {
		// Returns null here, not an empty collection; subclasses may override this.
		return null;
	}
	
	public void addEnumElement(RfEnum aListToProcess){
		if(enumsByName == null){
			enumsByName = new LinkedHashMap<String, List<RfEnum>>();
		}
		String name = aListToProcess.getKey();
		List<RfEnum> names = enumsByName.get(name);
		if(names == null){
			names = new ArrayList<RfEnum>();
			enumsByName.put(name, names);
		}
		names.add(aListToProcess);
	}
	
	/**
	 * Locate (recursively) a list of possible enum candidates (visible from this scope)
	 * <p>
	 * If stopOnFirst is true, then this method will stop as soon as an enum candidate is found.
	 *
	 * @see RfContext#internalGetEnumTypeCandidates(String, List, boolean, boolean)
	 */
	@NotNull
	public Collection<IRfNamedElement> getEnumTypeCandidates(String name, boolean stopOnFirst) {
		List<IRfNamedElement> vec = new ArrayList<IRfNamedElement>();
		
		// literals are kept as they are, names are lowercased
		if(!name.startsWith("\'")){
			// a name
			name = name.toLowerCase();
		} 
		
		internalGetEnumTypeCandidates(name, vec, true, stopOnFirst);
		
		return vec;
	}
	
	/**
	 * Recursively locate a list of possible enum candidates.
	 * <p>
	 * If <code>stopOnFirst</code> is true, the search stops as soon as a matching item is found
	 * (after the local scope, or after the imports), so other candidates from enclosing scopes stay hidden.
	 * 
	 * @param name an enum type name that locates all it's elements
	 * @param vec
	 * @param searchEnclosing
	 * @see RfContext#internalGetEnumTypeCandidates(String, List, boolean, boolean)
	 */
	protected void internalGetEnumTypeCandidates(String name, List<IRfNamedElement> vec, boolean searchEnclosing, boolean stopOnFirst) {
		internalGetLocalEnumCandidates(name, vec);
		
		// With stopOnFirst, a local match hides every import and enclosing scope.
		if(stopOnFirst && !vec.isEmpty()) {
			return;
		}
		
		List<ImportInfo> imports = getWildcardUse();
		if (imports != null) {
			for (ImportInfo importInfo : imports) {
				IRfNamedElement element = importInfo.getElement();
				if (element instanceof RfNamedElement) {
					((RfNamedElement)element).internalGetLocalEnumCandidates(name, vec);
				}
			}
		}	
		
		imports = getExplicitUse();
		if (imports != null) {
			Set<RfNamedElement> contextList = Collections.newSetFromMap(new IdentityHashMap<RfNamedElement, Boolean>());

			for (ImportInfo importInfo : imports) {
				IRfNamedElement element = importInfo.getElement();
				if ((element instanceof RfScalarType && (((RfScalarType) element).isEnumType() || ((RfScalarType) element).hasPhysicalUnits()))) {
					// An imported enum or physical type brings its literals with the whole
					// declaring scope, so that scope is collected instead of the type. The
					// identity set searches each scope once even when several of its types are
					// imported.
					contextList.add((RfNamedElement)element.getEnclosingScope());// add the entire enclosing context
				} else if (element instanceof RfContext) {
					//recurse - this is a context and it may import other elements...
					((RfContext)element).internalGetEnumTypeCandidates(name, vec, searchEnclosing, stopOnFirst);
				} else if (element instanceof RfNamedElement) {
					contextList.add((RfNamedElement)element);
				}
			}
			
			for (RfNamedElement rfContext : contextList) {
				rfContext.internalGetLocalEnumCandidates(name, vec);
			}
		}
		
		// Matches from the wildcard and explicit imports are checked only here, so with
		// stopOnFirst both import kinds are always searched together and one never hides the
		// other.
		if(stopOnFirst && !vec.isEmpty()) {
			return;
		}
		
		if(searchEnclosing) {
			final RfNamedElement enclosingScope = getEnclosingScope();
			if (enclosingScope != null) {
				enclosingScope.internalGetEnumTypeCandidates(name, vec, searchEnclosing, stopOnFirst);
			}
		}
	}

	/**
	 * Locate the enum candidates declared in this scope
	 * 
	 * @param mixedCaseName
	 * @param vec
	 */
	protected void internalGetLocalEnumCandidates(String mixedCaseName, List<IRfNamedElement> vec) {
		// locate the enum candidates by name
		if (enumsByName != null && enumsByName.containsKey(mixedCaseName)) {
			vec.addAll(enumsByName.get(mixedCaseName));
		}
	}

	
	/**
	 * Get the candidates by type (in this order) from the local members of this scope.
	 * 
	 * @param scalarType
	 * @return map from enum element name to enum element ***(note: name is original, no lowercase)***
	 */
	@ro.evvono.dvt.model.reflection.NotNull
	public Map<String, IRfNamedElement> getLocalEnumCandidatesByType(RfScalarType scalarType) {
		if(scalarType == null) {
			return Collections.emptyMap();
		}
		
		final Map<String, IRfNamedElement> enumMap = new LinkedHashMap<String,IRfNamedElement>();
		
		for (RfEnum ree : getLocalMembers(RfEnum.class)) {
			if(scalarType.equals(ree.getParentEnumType())) {
				enumMap.put(ree.getName() /*key*/,  ree);
			}
		}
		return enumMap;
	}

	protected RfProject getCachedRfProject(IRfNamedElement first, IRfNamedElement second) {
		
		// The project is looked up once and then cached. A null result is not cached, so the
		// lookup runs again on the next call.
		if(fRfProject != null) {
			return fRfProject;
		}
		
		RfProject pp = null;
		pp = first instanceof RfNamedElement ? ((RfNamedElement)first).getRfProject() : null;
		
		if(pp == null) {
			pp = (second instanceof RfNamedElement && ((RfNamedElement)second).getRfProject() != null) ? 
					((RfNamedElement)second).getRfProject() : null;
		}
		
		if(pp == null) {
			return null;
		}
		
		fRfProject = pp;
		
		return fRfProject;
	}
	
	/**
	 * Compute constants from the scope data.
	 * <p> 
	 * The semantic membership should be computed in parent invocation
	 */
	protected void computeConstants(ELManager manager, ELParamValues paramValues) {
		final ELParamValuesHidEvaluator evaluator = paramValues.createHidEvaluator(this, null, manager);
		final IHidEvaluationGuardian guard = ELUtils.createGuardian(ELConstants.EvalExceptionZone.DEFAULT_VALUE_PARAM /* this is a default value */, this, 
				null, 
				false, manager);

		final List<HidOperatorWrapper> sortedAssigns = getSortedAssignsToComputeConstants();
		
		if(sortedAssigns == null || sortedAssigns.isEmpty()) {
			return;
		}
		

		// The flag is sampled once before the loop, so a change made during evaluation does not
		// alter how the remaining operators are treated.
		final boolean isHiddenResolutionDisableOnEntry = manager.isHidResolutionDisabled();
		
		// Operators run in source order, so a constant whose value uses a constant declared
		// earlier finds that value already in paramValues.
		for (HidOperatorWrapper ww : sortedAssigns) {
			final HidOperator op = ww.hidObject;
			if(isHiddenResolutionDisableOnEntry) {
				/* will force resolution for this operator */
				op.addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
			}
			final IHidObject opi = op.getLHValue();
			if(!(opi instanceof IHid)) {
				// should not be expected to reach this point
				continue;
			}
			final IHid hid = (IHid)opi;
			final String name = hid.getName();
			
			IRfNamedElement field = null;
			/* if there is an operator hidden type on this op */
			if(op.hasQualifier(HidQualifierCache.IS_HIDDEN_QUALIFIER)) {
				final ISDataAbstract opResolvedType = op.getOperatorResolvedType();
				if(opResolvedType != null) {
					/* locate the enum parent in it's rfproject context */
					final IRfNamedElement elemT = SDataUtils.getDataType(opResolvedType).getType();
					if(elemT instanceof RfScalarType && ((RfScalarType)elemT).isEnumType()) {
						/* do a fast location in the enclosing scope of the enum type */
						field = ((RfScalarType)elemT).getEnclosingScope().getLocalEnum(name, elemT.getName(), false);
					}
				}
			} else {
				/* we have to locate the field in this context */
				field = semanticGetMember(name, null, null, this, this, true, true, false);
			}
			
			if(!(field instanceof IRfFieldElement)) {
				continue;
			}
			
			final IRfFieldElement fe = (IRfFieldElement)field;
			
			if(ELUtils.isComputableConstant(fe)) {
				final String key = fe.getElabName(false); // DO NOT ADD INDEX this is not an array element
				// The first value stored for a key wins; a later assignment to the same constant
				// is logged and ignored.
				if(paramValues.hasParamValue(key)){
					manager.logger.logElementError(ElaborationDebugZone.EVAL, "Found existing constant:", field.getNameAndEnclosing());
					continue;
				}

				final IHidObject rightHand = op.getFirstRHValue();
				
				if(rightHand == null) {
					continue;
				}
				
				final IELParamValue pv;
				
				// Fields with interface kind 2 are stored as UNEVALUATED without evaluating the
				// right-hand side.
				if(fe.getInterfaceKind() == 2) {
					pv = IELParamValue.UNEVALUATED;
				} else {
					final Object param = ELUtils.createEvaluationContext(evaluator, fe, null, manager);
					final IHidObject elabed = ELUtils.evaluateHid(rightHand, evaluator, param, guard);
					
					pv = XUtils.getSelectProxy(elabed);
					
					// A value that cannot be evaluated is still stored as null after the error is
					// logged, so the key counts as present later and is not computed again.
					if(pv == null) {
						IRfDefElement defd = fe.getDeclaration();
						
						if(defd != null) {
							String msg = ELUtils.isEnumName(fe) ? "UNRESOLVED_ENUM_NAME_VALUE: Cannot determine value of enum name ''{1}'' from expression: {2}" : 
								"UNRESOLVED_CONSTANT_VALUE: Cannot determine {0} value of constant ''{1}'' from expression: {2}";
							
							final int startOff = defd.getStartOffset();
							// The error range covers only the name, counted from the start of the
							// declaration; for example a name of 5 characters declared at offset
							// 120 gives the range 120 to 125.
							final int endOff = startOff + name.length();
							final int startLine = defd.getStartLine();
							
							manager.logDeclarationError(ElaborationDebugZone.SECOND_PASS, true, msg, fe, 
									defd, startOff, endOff, startLine, null, 
									null, "default", name, HidUtils.toNiceStringVHDL(rightHand));
						}
					}
				}
			
				paramValues.put2(key, pv);
			}
		}
	}


	/**
	 * Gets the sorted list of operators that compute the constant values.
	 */
	protected List<HidOperatorWrapper> getSortedAssignsToComputeConstants() {

		// collect the assigns to evaluate
		final HidOperatorVisitorWithPaths visitor = new HidOperatorVisitorWithPaths(ELConstants.declarationQualifiers,
				false);
		((RfNamedElement) this).visitHidObjectsLocalAndEnums(visitor);

		final List<HidOperatorWrapper> ops = visitor.getObjectsWithPaths();

		if (ops == null || ops.isEmpty()) {
			// Returns null, not an empty list, when nothing is found; callers must check for both.
			return null;
		}

		// sort the operators by the position within the hid-holder:
		{
			// The sort is skipped when the visitor reports its results as already ordered.
			if (!visitor.hasSortedResults()) {
				Collections.sort(ops, HidOperatorVisitorWithPaths.OPERATOR_WRAPPER_COMPARATOR);
			}
		}

		return ops;
	}

	
	protected final boolean visitHidObjectsLocalAndEnums(IHidVisitor<?> visitor) {
		try {
			// The element's own hid objects are visited first. Aliases and enum types among the
			// members are visited next, since their hid objects are not reached through this
			// holder.
			if(((RfNamedElement)this).hasHidObjects()){
				// A false result from the holder stops the walk; the members are not visited and
				// false is returned.
				if(!((RfNamedElement)this).getHidHolder().visitHidObject(null, visitor)) {
					return false;
				}
			}

			Collection<?> members = getMembers();
			// finally - scan the aliases and enum types among the members
			if(members != null) {
				for (RfNamedElement rfNamedElement : (Collection<RfNamedElement>)members) {
					if(rfNamedElement instanceof RfAlias || (rfNamedElement instanceof RfScalarType && ((RfScalarType)rfNamedElement).isEnumType())) {
						rfNamedElement.visitHidObject(null, visitor);
					}
				}
			}
		} catch (BuildCancelException | OperationCanceledException e){
			// do not swallow exceptions
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}
}
