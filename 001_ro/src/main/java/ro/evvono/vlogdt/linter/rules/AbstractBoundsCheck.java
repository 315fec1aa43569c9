package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Abstract check that enforces various known bounds for a type, against the used bounds.
 */
public abstract class AbstractBoundsCheck 
extends OVMComplianceCheck
{
	@CheckParameter(defaultValue = "false", description = "When true, selects guarded by conditionals on the select variable are skipped.",
			name = "skipGuardedSelects", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean skipGuardedSelects;
	
	@CheckParameter(defaultValue = "false", description = "When true, selects done with variables are skipped. " + 
			"Only parameters and literals used for selects will be checked.",
			name = "skipVariablesInSelects", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	protected boolean skipVariablesInSelects;
	
	@CheckParameter(defaultValue = "false", description = "When true, selects inside inactive generate blocks will be skipped.",
			name = "skipInactiveGenerateBlocks", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean skipInactiveGenerateBlocks;
	
	private static final Pattern SEPARATOR_PATTERN = Pattern.compile(", ");
	
	protected AbstractBoundsCheck(OVMProject project, OVMComplianceCategory category) {
		super(project,category);
	}

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		
		// prepare structure for checking selects
		// <Path, <Access HIDID, List of Guarded Selects>>
		final Map<ParserPath, Map<HidOccurrence, List<IHidObject>>> selectsByPath = new HashMap<>();
		// The guarded-select map is filled in a full first pass over the project, because the
		// bounds pass below looks it up by parser path and occurrence and needs every ternary
		// already seen.
		if(skipGuardedSelects) {
			rfProject.visitHidObject(rfProject, new HidOperatorVisitor(null, false) {
				@Override
				public boolean visit(HidOperator hid) {
					if(!hid.isConditionalTernary()) {
						return true;
					}
					
					// Waived paths are skipped before run3() so they record nothing and cost no
					// work.
					if(isIgnoredPath(parserPath)) {
						return true;
					}
					checkTimeout();
					
					// check cond expression
					if(selectsByPath.get(parserPath) == null) {
						selectsByPath.put(parserPath, new HashMap<>());
					}
					Map<HidOccurrence, List<IHidObject>> selectsByAccessId = selectsByPath.get(parserPath);
					
					// gather hid objects used in condition
					List<IHidObject> condObjects = new ArrayList<>();
					// Operator nodes are dropped so only the leaf objects of the condition are
					// kept; these are what a select is compared against.
					HidUtils.flattenToObjects(obj -> {
						if(!(obj instanceof RfHidOperator)) {
							condObjects.add(obj); 
						} return true; }, hid.getLHValue(),
							EnumSet.of(HidFlatteningOption.IGNORE_METHOD_CALLS, HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS));
					
					// check select expressions
					for(IHid select : hid.getRHHids(EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS))) {
						if(!(select instanceof RfHid)) {
							continue;
						}
						
						ListContainer<HidAccess> accessList = ((RfHid)select).getAccesses();
						if(accessList == null || accessList.isEmpty()) {
							continue;
						}
						
						// Only the first access is inspected, which matches the bounds pass that
						// also reads only accesses.get(0).
						List<IHidObject> hidObjects = accessList.get(0).getSelects();
						if(hidObjects == null) {
							continue;
						}
						
						// check if selects contain any hid that is in cond expression
						List<IHidObject> foundObjs = new ArrayList<>();
						for(IHidObject hidObj : hidObjects) {
							if(condObjects.contains(hidObj)) {
								foundObjs.add(hidObj);
							}
						}
						
						if(foundObjs.isEmpty()) {
							continue;
						}
						
						// store objects
						selectsByAccessId.put(select.getOccurrence(), foundObjs);
					}
					
					return true;
				}
			});
		}

		// check select's bounds
		final ELManager elManager = rfProject.getELManager();
		final Map<IRfNamedElement,Map<ELSpecializationWrapper,ELSpecializationWrapper>> linterElabSpecs = rfProject.getMixedLangProjectParent().getLinterElabSpecs();
		// Second pass: each hid is checked against its declared bounds, with currentScope tracking
		// the holder being visited.
		rfProject.visitHidObject(rfProject, new RfHidVisitor() {

			private IRfNamedElement currentScope;
			
			@Override
			public void setHolder(IHidHolder hidHolder) {
				if(hidHolder instanceof RfHidHolder) {
					currentScope = ((RfHidHolder)hidHolder).getScope();
				} 
			}

			public boolean checkHid(RfHid hid) {
				if(isIgnoredPath(parserPath)) {
					return true;
				}
				checkTimeout();
				
				ListContainer<HidAccess> accessList = hid.getAccesses();
				if(accessList == null || accessList.get(0) == null) {
					return true;
				}
				
				List<IHidObject> selects = accessList.get(0).getSelects();
				if(selects == null) {
					return true;
				} else {
					// Copied because guarded and covered objects are removed below, and the
					// model's own list must stay intact.
					selects = new ArrayList<>(selects);
				}
				if(selects.isEmpty()) {
					return true;
				}

				IRfNamedElement element = hid.getElement();
				if(element != null && element instanceof RfField) {
					// Only plain field references are checked; hierarchical paths and
					// interface-port or type-parameter references are left alone.
					if(hid.getElement() != null && !hid.hasHierarchyPathReferences() && !hid.hasInterfacePortOrTypeParameterReference()) {
						RfField rfField = (RfField) element;
						RfNamedElement type = LintUtils.resolveAssociatedElement(rfField);
						// Selects on string variables index characters, not declared bounds, so
						// they are never reported.
						if(type != null && "string".equals(type.getName())) {
							return true;
						}

						// handle guarded selects
						if(skipGuardedSelects) {
							Map<HidOccurrence, List<IHidObject>> selectList = selectsByPath.get(parserPath);
							// When guarding is on and the path had no recorded ternary, no select
							// is treated as guarded and the hid is still checked.
							List<IHidObject> guardedSelects = selectList != null ? selectList.get(hid.getOccurrence()) : null;
							
							// eliminate guarded selects from select's list
							if(guardedSelects != null && !guardedSelects.isEmpty()) {
								selects.removeAll(guardedSelects);
							}
							if(selects.isEmpty()) {
								return true;
							}
							
							// check asserts
							IRfNamedElement _scope = currentScope;
							while(_scope != null) {
								if(_scope instanceof RfAssertExpect) {
									if(removeCoveredObjects(((RfAssertExpect)_scope).getExpression(), selects)) {
										return true;
									}
								} else if(_scope instanceof RfAbstractBlock 
										&& ((RfAbstractBlock) _scope).isConditionalWithExpression()) {
									// Assumes the block's hid map holds an entry for this parser
									// path; a missing entry would throw here.
									if(removeCoveredObjects(((RfAbstractBlock) _scope).getHidHolder().
											getHidObjectsMap().get(parserPath).get(0), selects)) {
										return true;
									}
								}
								_scope = ((IRfNamedElement)_scope.getEnclosingScope());
							}
							
							// check if we are still having selects to check
							if(selects.isEmpty()) {
								return true;
							}
						}

						// handle generate block: collect specializations
						String[] hierarchyParts = null;
						if(currentScope != null && currentScope instanceof RfGenerateBlock) {
							RfGenerateBlock generateBlock = (RfGenerateBlock) currentScope;
							if(generateBlock.isIfGenerate() || generateBlock.isElseGenerate() 
									|| generateBlock.isCaseItemGenerate() || generateBlock.isCaseOthersGenerate()) {
								final Map<ELSpecializationWrapper,ELSpecializationWrapper> map = 
										linterElabSpecs.get(currentScope);
								if(map != null && !map.isEmpty()) {
									// Only the first specialization in the map is used, so at most
									// one hierarchy is reported even if several exist.
									final ELSpecializationWrapper specialization =
											map.entrySet().iterator().next().getKey();
									if(specialization != null) {
										hierarchyParts = SEPARATOR_PATTERN.split(specialization.pathsToString());
									}
								}
								
								// handle specialized generate block
								if(skipInactiveGenerateBlocks && hierarchyParts == null) {
									return true;
								}
							}
						}

						checkSelectBounds(hid, currentScope, selects, element, elManager, linterElabSpecs, 
								hierarchyParts, parserPath);
					}
				}

				return true;
			}

			@Override
			public boolean visit(IHidObject ihidObj) {
				return checkHid((RfHid) ihidObj);
			}
		});
	}
	
	/**
	 * Check the select bounds of a hid.
	 * 
	 * @param hid The hid to check.
	 * @param scope Scope of the hid to be checked.
	 * @param selects List of select for the hid.
	 * @param element The Hid element.
	 * @param elManager Reference to the Elaboration Manager.
	 * @param linterElabSpecs Map with Elaboration specialization wrappers
	 * @param hierarchyParts Part of hierarchy where current hid exists
	 */
	protected abstract void checkSelectBounds(RfHid hid, IRfNamedElement scope, List<IHidObject> selects, 
			IRfNamedElement element, ELManager elManager, Map<IRfNamedElement,Map<ELSpecializationWrapper,
			ELSpecializationWrapper>> linterElabSpecs, String[] hierarchyParts, ParserPath parserPath);

	/**
	 * Check a select range against the max allowed range.
	 *
	 * @param hid		Hid to check.
	 * @param scope		Scope of the hid.
	 * @param manager	ELManager for param value evaluation.
	 * @param evaluator	HidEvaluator for param value evaluation.
	 *
	 * @param dimension Index of the checked dimension
	 * @param expr select expression
	 * @param lowBound lower bound of the select
	 * @param upperBound upper bound of the select
	 */
	protected void checkIndexRange(RfHid hid, IRfNamedElement scope, ELManager manager, IHidEvaluator evaluator, 
			int dimension, IHidObject expr, int lowBound, int upperBound, ParserPath parserPath, String hierarchyPaths, IRfNamedElement currentScope) {

		// Bounds are normalized so lowBound <= upperBound; a [7:0] range and a [0:7] range are
		// checked alike.
		if (lowBound > upperBound) {
			// swap bounds
			int aux = lowBound;
			lowBound = upperBound;
			upperBound = aux;
		}
		
		if (expr instanceof RfHid) {
			RfHid selectHid = (RfHid) expr;

			// only field indexes are checked
			IRfNamedElement declariationElement = selectHid.getElement();
			// Only indexes that resolve to a field are checked; other element kinds yield no hit.
			if (declariationElement instanceof RfField == false) {
				return;
			}

			// For parameters, try to see exact values
			if (ELUtils.hasParameterFieldKind(declariationElement)) {

				IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, scope,
						null, false, manager);
				ELParamValueScope eval = ELUtils.evaluateHidObject(selectHid, evaluator, 
						BitVectorContext.forElement(currentScope, true), guardian);
				IELParamValue val = XUtils.getScopeValue(eval);
				if (ELUtils.isEmptyParamValue(val) == false && val instanceof ELParamValues.ParamValueNumber) {

					if (val.getLongValue() > upperBound || val.getLongValue() < lowBound) {
						addHits(parserPath, hid,
								"Size " + (dimension + 1) + " of array '" + ((RfNamedElement) scope).getName()
								+ "' has range " + lowBound + " : " + upperBound + ", but "
								+ declariationElement.getName() + " value is " + val.getLongValue() + "!"
								+ (hierarchyPaths != null ? "\nHierarchy Paths: " + hierarchyPaths : ""));
					}
					
					return;
				}
			}

			// For index operators, try to determine if the index can be out of bounds
			RfAssociatedType indexType = (RfAssociatedType) declariationElement;
			IRfNamedElement indexBaseType = LintUtils.resolveAssociatedElement(indexType);

			if (indexBaseType == null) {
				return;
			}
			
			// if enumerated we extract for the base type
			if(indexBaseType instanceof RfStruct && ((RfStruct)indexBaseType).isEnum()) {
				indexBaseType = ((RfStruct)indexBaseType).getEnumBaseType();
			}
			
			// if array type we extract for the base type
			if(indexBaseType instanceof RfListType ) {
				indexBaseType = ((RfListType)indexBaseType).getAssociatedBaseType();
			}
			
			// if it's a bit vector access, check max index value
			String indexTypeName = indexBaseType.getName();
			if (indexTypeName.equals("bit") || indexTypeName.equals("logic") || indexTypeName.equals("reg")) {
				
				// The index can hold 2^bits values, so its largest value is 2^bits - 1; a 4-bit
				// index gives 15. A width of -1 gives (int)0.5 - 1 = -1, which means unknown.
				int max_value = (int) Math.pow(2, getIndexMaxValue(selectHid, declariationElement,  manager, evaluator)) - 1;
				if(max_value == -1) {
					return;
				}
				
				// Reported when the index can exceed the upper bound or the range does not start
				// at 0; e.g. a 3-bit index on range 0 : 5 can reach 7.
				if (max_value > upperBound || lowBound > 0) {
					addHits(parserPath, hid, "Size " + (dimension + 1) + " of array '" + ((RfNamedElement) scope).getName()
					+ "' has range " + lowBound + " : " + upperBound + ", but index '"
					+ selectHid.getName() + "' can have " + (max_value + 1) + " values!"
					+ (hierarchyPaths != null ? "\nHierarchy Paths: " + hierarchyPaths : ""));
				}
			}
		} else if (expr instanceof RfHidImplicit && ((RfHidImplicit) expr).isNumber()) {

			// RfHidImplicit index case
			RfHidImplicit hidImplicit = (RfHidImplicit) expr;
			// A literal index is evaluated with no scope or parameter lookup.
			ELParamValueScope evalImplicitSize = ELUtils.evaluateHidObject(hidImplicit,
						new IHidEvaluator.NullHidEvaluator(), null, IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN);
			
			if(ELUtils.isEmptyScope(evalImplicitSize)) {
				return;
			} 
			
			// Evaluate the number
			DVTNumber number = evalImplicitSize.getNumber();
			if(number instanceof VlogBitVector == false) {
				return;
			}
			// Only VlogBitVector numbers are compared; other number kinds are left unchecked.
			int value = number.intValue2();
			
			if (value > upperBound || value < lowBound) {
				addHits(parserPath, hid, "Size " + (dimension + 1) + " of array '" + ((RfNamedElement) scope).getName()
				+ "' has range " + lowBound + " : " + upperBound + ", but the index is " 
				+ value +  "!" + (hierarchyPaths != null ? "\nHierarchy Paths: " + hierarchyPaths : ""));
			}
		} else if(expr instanceof RfHidAccess) {
			
			
			// RfHidAccess index case
			RfHidAccess hidAccess = (RfHidAccess) expr;
			RfHid parentHid = (RfHid) hidAccess.getParentHid();
			IRfNamedElement rfNE = parentHid.getElement();
			// Both fields and functions carry a declared type, so either can size a member or
			// call-result index.
			if(rfNE instanceof RfField == false && rfNE instanceof RfFunction == false) {
				return;
			}
			
			// For index operators, try to determine if the index can be out of bounds
			RfAssociatedType indexType = (rfNE instanceof RfField ? 
					(RfField)rfNE : (RfFunction)rfNE);
			RfNamedElement indexBaseType = LintUtils.resolveAssociatedElement(indexType);
			
			if (indexBaseType == null) {
				return;
			}

			// if it's a bit vector access, check max index value
			String indexTypeName = indexBaseType.getName();
			if (indexTypeName.equals("bit") || indexTypeName.equals("logic") || indexTypeName.equals("reg")) {
				
				int max_value = (int) Math.pow(2, getIndexMaxValue(hidAccess, null,  manager, evaluator)) - 1;
				if(max_value == -1) {
					return;
				}
				
				if (max_value > upperBound || lowBound > 0) {
					addHits(parserPath, hid, "Size " + (dimension + 1) + " of array '" + ((RfNamedElement) scope).getName()
					+ "' has range " + lowBound + " : " + upperBound + ", but index '"
					+ HidUtils.toNiceString(hidAccess) + "' can have " + (max_value + 1) + " values!"
					+ (hierarchyPaths != null ? "\nHierarchy Paths: " + hierarchyPaths : ""));
				}
			}
		}else if(expr instanceof RfHidOperator) {
			RfHidOperator hidOperator = (RfHidOperator)expr;
			
			IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, scope, null, false, manager);
			// An operator expression is only reported when it folds to a single number; unresolved
			// expressions are silently accepted.
			ELParamValueScope eval = ELUtils.evaluateHidObject(hidOperator, evaluator, null, guardian);
			IELParamValue val = XUtils.getScopeValue(eval);
			if (ELUtils.isEmptyParamValue(val) == false && val instanceof ELParamValues.ParamValueNumber) {

				if (val.getLongValue() > upperBound || val.getLongValue() < lowBound) {
					addHits(parserPath, hid,
							"Size " + (dimension + 1) + " of array '" + ((RfNamedElement) scope).getName()
							+ "' has range " + lowBound + " : " + upperBound + ", but "
							+ HidUtils.toNiceString(hidOperator) + " expression value is " + val.getLongValue() + "!"
							+ (hierarchyPaths != null ? "\nHierarchy Paths: " + hierarchyPaths : ""));
				}
			}
		}
	}
	
	/**
	 * Returns the number of bits the given select expression can use, or {@code -1} in case it can't be evaluated.
	 * 
	 * @param expr RfHid object
	 * @param referenceElement the element to use as scope reference
	 * @param manager the EL manager used to create parameter contexts
	 * @param evaluator the Hid evaluator used to evaluate parameters
	 * @return the bit count of the select expression or {@code -1}
	 */
	protected int getIndexMaxValue(IHidObject expr, IRfNamedElement referenceElement, ELManager manager, IHidEvaluator evaluator) {
		// The guardian is created with the flag true here, unlike the false used for value
		// evaluation in checkIndexRange.
		IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, referenceElement, null, true, manager);
		ELParamValueScope evalIndexSize = ELUtils.evaluateHidObjectForSize(expr, evaluator, referenceElement, guardian);
		
		if(ELUtils.isEmptyScope(evalIndexSize)) {
			return -1;
		} 
		DVTNumber number = evalIndexSize.getNumber();
		if(number instanceof VlogBitVector == false) {
			return -1;
		}
		
		// normalized numbers use one bit less than their width
		return number.isNormalized() ? number.width() - 1 : number.width();
	}

	/**
	 * True for parameter fields and for any implicit (literal) hid; false for every other object.
	 */
	protected boolean isParameterReference(IHidObject obj) {
		if (obj instanceof RfHid) {
			if (((RfHid) obj).getElement() instanceof RfField == false) {
				return false;
			}
			RfField field = (RfField) ((RfHid) obj).getElement();
			if (field.isAnyParameter() == false) {
				return false;
			}
		} else if (obj instanceof RfHidImplicit == false) {
			return false;
		}
		return true;
	}
	
	/**
	 * Removes all objects from the list that are expressed in the given condition hid. Returns true if the list is empty after
	 * removing the objects; false otherwise
	 * 
	 * @param condition given condition to check
	 * @param guardedObjects list of objects to check
	 * @return {@code true} the list is empty after removing objects
	 */
	private boolean removeCoveredObjects(IHidObject condition, List<IHidObject> guardedObjects) {
		List<IHidObject> condObjects = new ArrayList<>();
		HidUtils.flattenToObjects(obj -> {
			if(!(obj instanceof RfHidOperator)) {
				condObjects.add(obj); 
			} return true; }, condition,
				EnumSet.of(HidFlatteningOption.IGNORE_METHOD_CALLS, HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS));
		
		for(IHidObject obj : condObjects) {
			guardedObjects.remove(obj);
		}
		if(guardedObjects.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isIgnoredPath(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath,this);
	}
}
