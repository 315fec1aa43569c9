package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Reports queues, dynamic arrays and associative arrays from which no element is read or removed.
 */
@CheckVersion("18.1.26")
@CheckID("SVTB.6.10.1")
@CheckName("SVTB.6.10.1")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.ARRAY, RuleLabel.PERFORMANCE})
@CheckTitle("Always read or remove elements from queues, dynamic arrays and associative arrays")
@CheckDescription("Always read or remove elements from queues, dynamic arrays and associative arrays "
	+ "because if there are only insertions and assignments, it means that"
	+ " the arrays are not used for anything beside storing elements.\n\n"
	+ "Check supports pre-waiving."
)
public class Check_SVTB_6_10_1 extends Check_SVTB_6_10 {
	// Compared with the name of a predefined function under an RfHidAccessArgs; only consulted
	// when allowExistsAsElementReading is on and allowNewAsElementRemoval is off.
	private static final String EXISTS_NAME = "exists";
	// Text of a single right-hand value that marks an empty instantiation; any other single value
	// makes the left side count as being created rather than read.
	private static final String EMPTY_BRACES2 = "{}"; 
	
	// Method name sets are built once in the static block and only read afterwards; membership is
	// by exact, case-sensitive name.
	private static final Set<String> AGGREGATE_METHODS = new HashSet<String>();
	private static final Set<String> QUEUE_REMOVAL_METHODS = new HashSet<String>();
	private static final Set<String> DYNAMIC_ARRAY_REMOVAL_METHODS = new HashSet<String>();
	private static final Set<String> ASSOCIATIVE_REMOVAL_METHODS = new HashSet<String>();
	private static final Set<String> ORDERING_METHODS = new HashSet<String>();
	private static final Set<String> ARRAY_MUTATOR_METHODS = new HashSet<String>();
	private static final Set<String> ARRAY_CONSTRUCTION_METHODS = new HashSet<String>();
	private static final Set<String> ASSOCIATIVE_ACCESS_METHODS = new HashSet<String>();

	
	static {
		
		// Set of methods used for aggregating elements from an array
		AGGREGATE_METHODS.add("find");
		AGGREGATE_METHODS.add("find_first");
		AGGREGATE_METHODS.add("find_last");
		AGGREGATE_METHODS.add("find_index");
		AGGREGATE_METHODS.add("find_first_index");
		AGGREGATE_METHODS.add("find_last_index");
		AGGREGATE_METHODS.add("max");
		AGGREGATE_METHODS.add("min");
		AGGREGATE_METHODS.add("unique");
		AGGREGATE_METHODS.add("unique_index");
		AGGREGATE_METHODS.add("sum");
		AGGREGATE_METHODS.add("product");
		AGGREGATE_METHODS.add("and");
		AGGREGATE_METHODS.add("or");
		AGGREGATE_METHODS.add("xor");
		
		// Set of methods used to read, pick or delete elements from queues
		QUEUE_REMOVAL_METHODS.addAll(AGGREGATE_METHODS);
		QUEUE_REMOVAL_METHODS.add("delete");
		QUEUE_REMOVAL_METHODS.add("pop_back");
		QUEUE_REMOVAL_METHODS.add("pop_front");
		QUEUE_REMOVAL_METHODS.add("pick");
		
		// Set of methods used to read elements from dynamic arrays, without necessarily assigning their value
		DYNAMIC_ARRAY_REMOVAL_METHODS.addAll(AGGREGATE_METHODS);
		DYNAMIC_ARRAY_REMOVAL_METHODS.add("delete");
		
		// Associative arrays start from the aggregate methods plus delete; the ordering methods
		// are also added to this set further down.
		ASSOCIATIVE_REMOVAL_METHODS.addAll(AGGREGATE_METHODS);
		ASSOCIATIVE_REMOVAL_METHODS.add("delete");
		
		// Set of built-in array ordering methods
		ORDERING_METHODS.add("reverse");
		ORDERING_METHODS.add("sort");
		ORDERING_METHODS.add("rsort");
		ORDERING_METHODS.add("shuffle");
		
		// Set of queue methods that neither read nor remove elements
		ARRAY_MUTATOR_METHODS.addAll(ORDERING_METHODS);
		ARRAY_MUTATOR_METHODS.add("size");
		ARRAY_MUTATOR_METHODS.add("insert");
		ARRAY_MUTATOR_METHODS.add("push_front");
		ARRAY_MUTATOR_METHODS.add("push_back");
		ARRAY_MUTATOR_METHODS.add("empty");
		
		// Set of dynamic array methods that neither read nor remove elements
		ARRAY_CONSTRUCTION_METHODS.addAll(ORDERING_METHODS);
		ARRAY_CONSTRUCTION_METHODS.add("new");
		ARRAY_CONSTRUCTION_METHODS.add("size");
		
		// Set of methods related to associative array manipulation
		ASSOCIATIVE_REMOVAL_METHODS.addAll(ORDERING_METHODS);
		// Names here stop collectObjectAccess for associative arrays before the removal check, so
		// exists counts as a read only through the allowExistsAsElementReading path.
		ASSOCIATIVE_ACCESS_METHODS.add("num");
		ASSOCIATIVE_ACCESS_METHODS.add("size");
		ASSOCIATIVE_ACCESS_METHODS.add("exists");
		ASSOCIATIVE_ACCESS_METHODS.add("first");
		ASSOCIATIVE_ACCESS_METHODS.add("last");
		ASSOCIATIVE_ACCESS_METHODS.add("next");
		ASSOCIATIVE_ACCESS_METHODS.add("prev");
	}
	
	public Check_SVTB_6_10_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		
	}

	@Override
	public void runCheck() {
		super.runCheck();
	}
		
	// Parameter fields are set from the check configuration; the defaults listed in the
	// annotations apply when nothing is configured.
	@CheckParameter(name = "allowNewAsElementRemoval", type = CheckParameterType.BOOLEAN, 
			defaultValue = "false", description = "When true, the constructor is accepted as element removal of method argument arrays.",
			required = CheckParameterRequired.OPTIONAL)
	private boolean allowNewAsElementRemoval;
	
	@CheckParameter(name = "allowReturnAsElementReading", type = CheckParameterType.BOOLEAN, 
			defaultValue = "false", description = "When true, returning an array is considered array reading.",
			required = CheckParameterRequired.OPTIONAL)
	private boolean allowReturnAsElementReading;
	
	@CheckParameter(name = "allowAssignmentsAsElementReading", type = CheckParameterType.BOOLEAN, 
			defaultValue = "false", description = "When true, assignments of arrays are considered array reading.",
			required = CheckParameterRequired.OPTIONAL)
	private boolean allowAssignmentsAsElementReading;
	
	@CheckParameter(name = "allowExistsAsElementReading", type = CheckParameterType.BOOLEAN, 
			defaultValue = "false", description = "When true, associative array exists method calls are"
					+ " considered array reading.",
			required = CheckParameterRequired.OPTIONAL)
	private boolean allowExistsAsElementReading;
	
	@CheckParameter(name = "checkUsageAsInputMethodArguments", type = CheckParameterType.BOOLEAN, 
			defaultValue = "true", description = "When true, usage of arrays as input method arguments is considered array reading.",
			required = CheckParameterRequired.OPTIONAL)
	private boolean checkUsageAsInputMethodArguments;


	// Returns the subset of arrayVars, plus arrays passed to qualifying method arguments, seen
	// being read or having elements removed anywhere in the project. The set starts empty and only
	// grows, so an element is never un-marked once found.
	@Override
	protected Set<RfNamedElement> findElementsWithRemoval(RfProject rfProject, final Set<RfNamedElement> arrayVars) {
		/* Find out which tracked elements are used in methods or operators that read or remove elements of the array */
		
		final Set<RfNamedElement> resultSet = new HashSet<RfNamedElement>();
		rfProject.visitHidObject(rfProject, new IHidVisitor<IHidObject>() {
			
			/**
			 * Return true if the given method name reads or removes elements of the given array type,
			 * or, for a select, if the type is any non-fixed array
			 */
			private boolean isTrackedArrayCall(IRfNamedElement method, String methodName, boolean isFirstSelect) {
				if (method instanceof RfListType == false) {
					return false;
				}

				RfListType listType = (RfListType)method;
				
				if (isFirstSelect) {
					// Interested in any arrays regardless of their type
					if (listType.isDynamicArray() || listType.isQueue() || listType.isAssociativeArray()) {
						return true;
					}
					else {
						return false;
					}
				}

				// Otherwise only array methods that read or remove elements count
				
				if (listType.isDynamicArray() && DYNAMIC_ARRAY_REMOVAL_METHODS.contains(methodName) ||
						listType.isQueue() && QUEUE_REMOVAL_METHODS.contains(methodName) ||
						listType.isAssociativeArray() && ASSOCIATIVE_REMOVAL_METHODS.contains(methodName)) {
					return true;
				}
				
				return false;
			}
			
			@Override
			public boolean visit(IHidObject element) {
				// In case a method call on a field is found, see whether an array specific method is called instead of a regular one, or no method at all
				if (element instanceof RfHid) {
					RfHid hid = (RfHid)element;
					
					
					IRfNamedElement hidElement = hid.getElement();

					/* Arrays passed to input, inout or ref arguments of a method call count as read */
					if (checkUsageAsInputMethodArguments) {
						if (hidElement instanceof RfFunction) {
							List<MethodCall> meths = MethodCallUtils.getMethodCalls(hid);
							for (MethodCall mc : meths) {
								if (mc.argumentValuesMap == null || mc.argumentValuesMap.isEmpty()) {
									continue;
								}

								for (Map.Entry<IRfFieldElement, Set<IHid>> argEntry : mc.argumentValuesMap.entrySet()) {
									IRfNamedElement formal = argEntry.getKey();
									if (formal instanceof RfField == false) {
										continue;
									}

									RfField field = (RfField)formal;
									// Output arguments are skipped: passing an array only to an
									// output argument never counts as reading it.
									if (!field.isInout() && !field.isInput() && !field.isConstRef() &&
											!field.isRef()) {
										continue;
									}
									// For arguments of input, inout, ref or constant ref types, check if corresponding actual argument is a non-fixed array field
									
									for (IHid actualArg : argEntry.getValue()) {
										if (actualArg instanceof RfHid == false) {
											continue;
										}
										IRfNamedElement actualArgIRNE = actualArg.getElement();
										if (actualArgIRNE instanceof RfField == false) {
											continue;
										}
										
										RfField actualArgField = (RfField)actualArgIRNE;
										
										IRfNamedElement baseType = resolveBaseType(actualArgField);
										// Actual arguments are added even if they are not in
										// arrayVars, so the result may hold fields that are not
										// tracked.
										if (RfListType.isNotFixedArray(baseType)) {
											// This array is passed as an argument
											resultSet.add(actualArgField);
											
											
										}
										
									}
								}
							}
						}
					}


					// A hid with a select parent access is a member reached through a dot, for
					// example a class member reached through an array element; otherwise only
					// predefined method calls are of interest.
					boolean interestedInSelects = hid.getParentAccess() != null ? hid.getParentAccess().isSelect() : false;
					
					if (!interestedInSelects) {
						if (!(hidElement instanceof RfPredefinedFunction)) {
							// Only interested in method calls on arrays
							return true;
						}
					}
					else if (!(hidElement instanceof RfFunction || hidElement instanceof RfField)) {
						// This is not a select of a function or field
						return true;
					}

					// Find the field this method is called on.
					
					if (interestedInSelects) {
						// Selects are only followed when the select type is a class; selects on
						// structs or other types are ignored.
						if (!(hid.getParentAccess().getAssociatedType() instanceof RfClass)) {
							// Not interested in selects on anything but classes
							return true;
						}
					}

					Hid parentHid = hid.getParentHid();

					if (!(parentHid instanceof RfHid)) {
						// Parent hid must refer to an actual field
						return true;
					}

					IRfNamedElement parentIne = parentHid.getElement();

					if (!(parentIne instanceof RfNamedElement)) {
						return true; 
					}

					// Only the direct parent of the call is checked; a method call on a member of
					// an array element is counted through the select path, not here.
					if (!arrayVars.contains(parentIne)) {
						return true;
					}

					if (isTrackedArrayCall(resolveBaseType((RfNamedElement)parentIne), hidElement.getName(), interestedInSelects)) {
						resultSet.add((RfNamedElement)parentIne);
					}
				}
				else if (element instanceof RfHidOperator) {
					
					RfHidOperator operator = (RfHidOperator)element;
					
					// Check whether an array is used on the lhs or rhs of an operator
					boolean methodCallCreatingField = false;
					// isInside is used as the comparison flag, so membership tests mark both sides
					// as whole-array uses.
					boolean isAssignment = operator.isAssignment();
					boolean isComparison = operator.isInside();
					boolean isStreamConcatenation = operator.isStreamConcatenation();
					
					
					if (isAssignment || isComparison || isStreamConcatenation) {
						
						ListContainer<? extends IHidObject> objList = operator.getRHValues();
						// With exactly one right-hand value that is not an empty instantiation,
						// the left side is treated as being created and is not inspected. An empty
						// instantiation, or more than one value, lets the left side be checked as
						// well.
						if (objList != null && objList.size() == 1) {
							
							IHidObject rhsValue = objList.get(0);
							
							String rhsText = "";
							if (rhsValue instanceof RfHidImplicit) {
								 rhsText = ((RfHidImplicit)rhsValue).getName();
							}
							else if (rhsValue instanceof RfHid) {
								rhsText = ((RfHid)rhsValue).getName();
							}
							
							if (!EMPTY_BRACES2.equals(rhsText)) {
								// The single rhs value is not an empty instantiation
								methodCallCreatingField = true;
							}
						}
						
					}
					
					// Check both sides of the operator
					collectOperatorAccess(operator, methodCallCreatingField, isAssignment, isComparison, isStreamConcatenation, resultSet, arrayVars);
					
					return true;
					
				}
				else if (element instanceof RfHidAccessArgs) {
					// Arguments can carry operator expressions which should also be taken under consideration
					RfHidAccessArgs args = (RfHidAccessArgs)element;
					
					List<? extends IHidObject> fnArgs = args.getArgumentValues();
					if (fnArgs == null || fnArgs.isEmpty()) {
						return true;
					}
					
					for (IHidObject fnArg : fnArgs) {
						if (fnArg instanceof RfHidOperator) {
							// Operators inside call arguments are passed with
							// methodCallCreatingField true, so their left side is skipped. Their
							// own isAssignment value is passed in the stream concatenation
							// position, so assignments inside arguments mark tracked arrays used
							// whole on the right side.
							collectOperatorAccess((RfHidOperator)fnArg, true, false, false, ((RfHidOperator)fnArg).isAssignment(), resultSet, arrayVars);
						}
					}
					
				}
				return true;
			}
			
			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		});
		return resultSet;
	}
	
	/**
	 * Collect tracked arrays that are read through the left and right hand values of the given operator.
	 */
	private void collectOperatorAccess(RfHidOperator operator, boolean methodCallCreatingField, boolean isAssignment, boolean isComparison, boolean isStreamConcatenation, Set<RfNamedElement> resultSet, Set<RfNamedElement> arrayVars) {
		IHidObject lhVal = operator.getLHValue();
		ListContainer<? extends IHidObject> rhList = operator.getRHValues();
		
		// Skipping the left side keeps the target of a creating assignment from counting as a read
		// of that array.
		if (!methodCallCreatingField) {
			collectObjectAccess(lhVal, resultSet, arrayVars, isAssignment, false, isStreamConcatenation);
		}
		
		if (rhList == null || rhList.isEmpty()) {
			// No checking to be performed in this situation
			return;
		}
		
		for (IHidObject rhe : rhList) {
			
			collectObjectAccess(rhe, resultSet, arrayVars, false, isComparison, isStreamConcatenation);
		}
		
		// Only the first right-hand value is registered, and it need not be a tracked array; both
		// options default to false.
		if (allowReturnAsElementReading && operator.isReturnStatement() ||
				allowAssignmentsAsElementReading && isAssignment) {
			// The element of the first rhs value counts as read
			
			IHidObject source = rhList.get(0);
			
			if (source instanceof RfHid == false) {
				return;
			}
			IRfNamedElement ine = ((RfHid)source).getElement();
			if (ine instanceof RfNamedElement == false) {
				return;
			}
			
			resultSet.add((RfNamedElement)ine);
			
		}
		
	}
	
	/**
	 * Add the given object's reference to the array of elements, if the object refers to a tracked array variable
	 * Identify method calls or operators in which this variable is found and mark the appropriate elements as read.
	 * 
	 * Values are returned through a reference, i.e. a set, as a convenience
	 */
	private void collectObjectAccess(IHidObject hidObject, Set<RfNamedElement> resultSet, Set<RfNamedElement> arrayVars, boolean isAssignment, boolean isComparison, boolean isStreamConcatenation) { 
		
		
		if (hidObject instanceof RfHid) {
			
			RfHid currentHid = (RfHid)hidObject;
			IRfNamedElement currentINE = currentHid.getElement();
			if (currentINE instanceof RfNamedElement == false) {
				return;
			}
			
			IRfNamedElement elementToBeRegistered = null;
			
			// Whole-array use in an assignment, comparison or stream concatenation counts as a
			// read only for tracked elements; for the left side of an assignment this is the write
			// target.
			if (arrayVars.contains(currentINE) && (isAssignment || isComparison || isStreamConcatenation)) {
				// The tracked field is used as a whole in an assignment, comparison or stream concatenation
				elementToBeRegistered = currentINE;
			}
			else if (!isAssignment) {
				// Figure out whether this field is accessed inside the hid of a parent method call but not in this one
				HidAccess currentAccess = currentHid.getParentAccess();
				
				Hid parentOfCurrentAccess = currentHid.getParentHid();
				
				if (currentAccess == null || parentOfCurrentAccess == null) {
					return;
				}
				
				// When the access has selects, the nearest tracked ancestor is taken without
				// checking which method is applied; for example, a.b on a tracked queue a marks a.
				if (currentAccess.getSelects() != null) {
					// Walk up the parent chain to the nearest tracked element
					while (currentAccess != null && parentOfCurrentAccess != null) {
						IRfNamedElement sel = parentOfCurrentAccess.getElement();
						if (arrayVars.contains(sel)) {
							// Nearest tracked element found
							elementToBeRegistered = sel;
							break;
						}
						
						currentAccess = parentOfCurrentAccess.getParentAccess();
						parentOfCurrentAccess = parentOfCurrentAccess.getParentHid();
					}
					
				}
				else {
					IRfNamedElement sel = parentOfCurrentAccess.getElement();
					if (arrayVars.contains(sel)) {
						IRfNamedElement baseListType = resolveBaseType((RfNamedElement)sel);
						String selName = currentINE.getName();
						
						if (baseListType instanceof RfListType) {
							// Methods that neither read nor remove elements are not relevant
							if ((((RfListType)baseListType).isQueue() && ARRAY_MUTATOR_METHODS.contains(selName)) ||
									(((RfListType)baseListType).isDynamicArray() && ARRAY_CONSTRUCTION_METHODS.contains(selName)) ||
									(((RfListType)baseListType).isAssociativeArray() && ASSOCIATIVE_ACCESS_METHODS.contains(selName))) {
								return;
							}
							
							if (((RfListType)baseListType).isQueue() && QUEUE_REMOVAL_METHODS.contains(selName) ||
									(((RfListType)baseListType).isDynamicArray() && DYNAMIC_ARRAY_REMOVAL_METHODS.contains(selName)) ||
									(((RfListType)baseListType).isAssociativeArray() && ASSOCIATIVE_REMOVAL_METHODS.contains(selName))) {
								elementToBeRegistered = (RfNamedElement)sel;
							}
							
						}
					}
				}
				
			}
			
			
			if (elementToBeRegistered == null) {
				return;
			}
			resultSet.add((RfNamedElement)elementToBeRegistered);
			
			
		}
		else if (hidObject instanceof RfHidOperator) {
			// Operators and accesses reached from the assignment target are not walked, so
			// compound left sides never count as reads.
			if (isAssignment) {
				return;
			}
			// A nested operator is found. Look for array reads in both of its sides
			IHidObject operatorLHValue = ((RfHidOperator)hidObject).getLHValue();
			
			ListContainer<? extends IHidObject> operatorRHValues = ((RfHidOperator)hidObject).getRHValues();
			// The nested left side is passed with isAssignment false, so a tracked array used as a
			// whole inside the expression still counts when the outer operator is a comparison or
			// stream concatenation.
			collectObjectAccess(operatorLHValue, resultSet, arrayVars, false, isComparison, isStreamConcatenation);
			if (operatorRHValues != null && !operatorRHValues.isEmpty()) {
				for (IHidObject operatorRHVal : operatorRHValues) {
					collectObjectAccess(operatorRHVal, resultSet, arrayVars, false, isComparison, isStreamConcatenation);
				}
			}
		}
		else if (hidObject instanceof RfHidAccess) {
			if (isAssignment) {
				return;
			}
			Hid parentOfAccess = ((RfHidAccess)hidObject).getParentHid();
			if (!(parentOfAccess instanceof RfHid)) {
				return;
			}
			
			IRfNamedElement parentElement = parentOfAccess.getElement();
			if (!(parentElement instanceof RfNamedElement)) {
				return;
			}
			
			
			IRfNamedElement elementToBeSaved = null;
			
			// Is this an access with call arguments?
			if (hidObject instanceof RfHidAccessArgs) {
				// allowNewAsElementRemoval takes priority: when it is on, the exists option below
				// is never consulted. Only a constructor call on a field that is a method
				// argument, such as arg = new[...], is registered.
				if (allowNewAsElementRemoval) {
					if (!(parentElement instanceof RfPredefinedFunction)) {
						return;
					}
					if (!((RfPredefinedFunction)parentElement).isConstructor()) {
						return;
					}
					
					HidAccess accessOfParent = parentOfAccess.getParentAccess();
					if (!(accessOfParent instanceof RfHidAccess)) {
						return;
					}
					
					parentOfAccess = accessOfParent.getParentHid();
					if (parentOfAccess == null) {
						return;
					}
					
					IRfNamedElement grandParentIRNE = parentOfAccess.getElement();
					if (!(grandParentIRNE instanceof RfField)) {
						return;
					}
					
					if (!((RfField)grandParentIRNE).isArgument()) {
						return;
					}
					
					elementToBeSaved = grandParentIRNE;

				}
				else if (allowExistsAsElementReading) {
					if (!(parentElement instanceof RfPredefinedFunction)) {
						return;
					}
					
					// The element holding the exists call is registered even if it is not in
					// arrayVars or is not an associative array.
					if (parentElement.getName().equals(EXISTS_NAME)) {
						HidAccess accessOfParent = parentOfAccess.getParentAccess();
						if (accessOfParent == null) {
							return;
						}
						
						parentOfAccess = accessOfParent.getParentHid();
						if (parentOfAccess == null) {
							return;
						}
						elementToBeSaved = parentOfAccess.getElement();
					}
				}
				else {
					// With both options off, accesses that carry call arguments never mark
					// anything.
					return;
				}
			}
			else {
				// Regular select: register the parent if tracked, otherwise the nearest tracked ancestor
				
				if (!arrayVars.contains(parentElement)) {
					// The accessed parent is not tracked, keep looking for parents
					HidAccess ancestorAccess = parentOfAccess.getParentAccess();
					Hid ancestorHid = parentOfAccess.getParentHid();
					
					// The walk stops at the first tracked ancestor or when either link is null, so
					// untracked roots add nothing.
					while (ancestorAccess != null && ancestorHid != null) {
						IRfNamedElement sel = ancestorHid.getElement();
						if (arrayVars.contains(sel)) {
							// Nearest tracked element found
							elementToBeSaved = sel;
							break;
						}
						
						ancestorAccess = ancestorHid.getParentAccess();
						ancestorHid = ancestorHid.getParentHid();
					}
				}
				else {
					elementToBeSaved = parentElement;
				} 
			}
			

			if (elementToBeSaved == null) {
				return;
			}
			resultSet.add((RfNamedElement)elementToBeSaved);
			
		}
	}
	
	@Override
	protected String buildMessage(RfNamedElement element) {
		return new StringBuilder("No element is removed or read from '")
			.append(element.getName()).append("'!").toString();
	}
}
