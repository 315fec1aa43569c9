package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("23.1.9")
@CheckID("R.1203")
@CheckName("R.1203")
@CheckLabel(labels={RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.ARRAY, RuleLabel.SELECT, RuleLabel.FUNCTIONAL})
@CheckTitle("Check index value before access")
@CheckDescription("This rule requires indexes of dynamic array accesses to be checked before usage by an assertion, if statement, for loop, or ternary conditional operator.\nThe size checking has to be made with either one of the functions array.size() and $size(array). Signed indexes have to also be checked to be greater or equal to zero.\n\nExamples:\n\nx = array[index];  // NOT ALLOWED\nif (index < array.size() && index <= 0)\n  x = array[index]; // ALLOWED\n\nx = array[u_index];  // NOT ALLOWED\nassert(u_index < array.size());\nx = array[u_index];  // ALLOWED\n\nCheck supports pre-waiving.")
public class Check_R_1203 extends OVMComplianceCheck {

	enum ComparatorType {
		STRICT, EQUAL, INSIDE, ANY
	}

	private Map<ParserPath, List<RfHid>> illegalAccesses;

	private Map<ParserPath, Set<HidOccurrence>> checkedOccurrences;

	private Map<ParserPath, List<DVTPair<IHidObject, RfNamedElement>>> scopedExpressions;

	public Check_R_1203(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

		illegalAccesses = new HashMap<ParserPath, List<RfHid>>();
		checkedOccurrences = new HashMap<ParserPath, Set<HidOccurrence>>();
		scopedExpressions = new HashMap<ParserPath, List<DVTPair<IHidObject, RfNamedElement>>>();
	}

	@Override
	public void runCheck() {
		// Collect the assertion expressions together with their scopes; they may guard
		 //later accesses to a dynamic array.
		 for (RfNamedElement element : project.getAllAssertsExpects()) {
				 ParserPath parserPath = element.getFile().getParserPath();
			 if (isWaived(parserPath)) {
				 continue;
			 }
						checkTimeout();
			 RfAssertExpect expect  = (RfAssertExpect) element;
			 // Assertions that have action blocks are skipped.
			 List<RfActionBlock> actionBlocks = expect.getLocalMembers(RfActionBlock.class);
			 // Any non-null result, even an empty list, excludes the assertion from the guards.
			 if (actionBlocks != null) {
				 continue;
			 }
			 IHidObject expression = expect.getExpression();
			 // Every RfAssertExpect object has a scope, and we need to know it for later
			 //evaluation.
			 RfNamedElement enclosingScope = expect.getEnclosingScope();
			 // Guards are kept per file, so an assertion only ever guards accesses in the same
			 // file.
			 if (scopedExpressions.get(parserPath) == null) {
				 scopedExpressions.put(parserPath, new ArrayList<DVTPair<IHidObject, RfNamedElement>>());
			 }
			 scopedExpressions.get(parserPath).add(new DVTPair<IHidObject, RfNamedElement>(expression, enclosingScope));
		 }

		 // Visit the model in order to decide which accesses may be done with invalid indexes.
		 project.getRfProject().visitHidObject(project.getRfProject(), new LocalHidVisitor());

		 // Report a hit for every array access left without a valid index check.
		 for (Map.Entry<ParserPath, List<RfHid>> entry : illegalAccesses.entrySet()) {
			 ParserPath path = entry.getKey();
			 for (RfHid hid : entry.getValue()) {
				 addHits(path, hid, "Illegal array access without check at '" + hid.getName() + "'!");
			 }
		 }
	}

	/**
	 * This Hid visitor decides on which array accesses to add a hit because there is no check
	 * or assertion for an index variable.<br><br>
	 *
	 * To allowing a access to pass it must be checked by an expect, assertion, if statement,
	 * for loop or ternary conditional operator. The size checking has to be made with either
	 * one of the functions array.size() and $size(array). Signed indexes have to also be checked
	 * to be greater or equal to zero.
	 *
	 */
	private class LocalHidVisitor implements IHidVisitor<IHidObject> {

		private ParserPath currentPath;

		private IRfNamedElement currentScope;

		/** {@inheritDoc} */
		@Override
		public void setParserPath(ParserPath parserPath) {
			currentPath = parserPath;
		}

		/** {@inheritDoc} */
		@Override
		public void setHolder(IHidHolder holder) {
			if (holder instanceof RfHidHolder) {
				currentScope = ((RfHidHolder) holder).getScope();
			}
		}

		/** {@inheritDoc} */
		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		/** {@inheritDoc} */
		@Override
		public boolean visit(IHidObject hidObject) {
			// If the path is waived, return immediately
			if (isWaived(currentPath)) {
				return true;
			}

			checkTimeout();

			// We decide if an HID access is legal or not.
			if (hidObject instanceof RfHid) {
				RfHid hid = (RfHid) hidObject;

				ListContainer<HidAccess> accesses = hid.getAccesses();

				if (accesses == null) {
					return true;
				}

				// Only accesses with a select (index) are processed.
				List<IHidObject> selects = HidUtils.getSelects(accesses.get(0));
				if (selects == null || selects.isEmpty()) {
					return true;
				}

				// Verify if the access is made for a dynamic array.
				IRfNamedElement element = hid.getElement();
				if (element == null || !(element instanceof RfField)) {
					return true;
				}

				IRfNamedElement associatedType = ((RfField) element).getAssociatedType();
				if (!(associatedType instanceof RfListType) ||
					!((RfListType) associatedType).isDynamicArray()) {
					return true;
				}

				// Among operator indexes, only a unary operator applied to a literal is processed.
				IHidObject firstSelect = selects.get(0);
				if (firstSelect instanceof RfHidOperator) {
					RfHidOperator hidOperator = (RfHidOperator) firstSelect;

					// Any other operator index, such as 'i+1', is left unreported, not flagged.
					if (hidOperator.getOperatorType() != 467) {
						return true;
					}

					ListContainer<IHidObject> rhValues = hidOperator.getRHValues();
					// With 467, a non-null right-hand list means the operator is binary, which is
					// skipped.
					if (rhValues != null) {
						return true;
					}

					IHidObject lhValue = hidOperator.getLHValue();
					if (!(lhValue instanceof RfHidImplicit)) {
						return true;
					}
				}

				// We search among expects to see a scoped one that checks this access.
				List<DVTPair<IHidObject, RfNamedElement>> list =
					scopedExpressions.get(currentPath);
				if (list != null && !list.isEmpty()) {
					for (DVTPair<IHidObject, RfNamedElement> pair : list) {
						IHidObject key = pair.getKey();
						RfNamedElement value = pair.getValue();

						// Search for the expect's scope in the hierarchy of the current scope.
						boolean isValid = false;
						IRfNamedElement scope = currentScope;
						while (scope != null) {
							// Scopes are compared by identity, so the assertion must sit in this
							// scope or one of its enclosing scopes.
							if (scope == value) {
								isValid = true;
								break;
							}

							scope = (IRfNamedElement) scope.getEnclosingScope();
						}
						if (!isValid) {
							continue;
						}

						// Only an operator expression can hold the comparison.
						if (!(key instanceof RfHidOperator)) {
							continue;
						}

						// For avoiding false positive, must check if the assertion happens
						// before the access.
						RfHidOperator keyOperator = (RfHidOperator) key;
						// Only line numbers are compared: an assertion on the same line as the
						// access does not guard it.
						if (keyOperator.getLine() >= hid.getLine()) {
							continue;
						}

						// See if the index is checked in this assertion. This will result in
						//the array access being legal.
						boolean isGuarded = isIndexGuarded(key, firstSelect, hid, true);
						if (isGuarded) {
							// We add the occurence, because this is an access that was checked
							//before use.
							checkedOccurrences.computeIfAbsent(currentPath, path -> new HashSet<HidOccurrence>())
								.add(hid.getOccurrence());
						}
					}
				}

				// Skip the occurrences already recorded for this path.
				Set<HidOccurrence> checkedHids = checkedOccurrences.get(currentPath);
				// An occurrence recorded here is either guarded or already reported, so a second
				// visit adds no duplicate hit.
				if (checkedHids != null && checkedHids.contains(hid.getOccurrence())) {
					return true;
				}

				// We look up for conditional blocks that might contain such access
				//checks.
				boolean isGuarded = false;
				IRfNamedElement scope = currentScope;
				// The walk stops at the first guarding block; any enclosing if, ternary or loop
				// may supply the guard.
				while (scope != null && !isGuarded) {
					if (scope instanceof RfActionBlock) {
						RfActionBlock actionBlock = (RfActionBlock) scope;

						// If the current scope of the HID is within an if statement
						// or a conditional expression.
						if (actionBlock.isConditionalWithExpression()) {
							ListContainer<IHidObject> hidMapObjects = (ListContainer<IHidObject>)
								actionBlock.getHidHolder().getHidObjectsMap().get(currentPath);
							// The first HID object stored for the block in this file is taken as
							// its condition.
							IHidObject hidMapObject = hidMapObjects.get(0);

							// Strict mode: a signed index needs both the size bound and '>= 0'.
							isGuarded = isIndexGuarded(hidMapObject, firstSelect, hid, true);
						}

						// If the current scope of the HID is within a for or a foreach statement.
						if (actionBlock.isForOrForeach()) {
							ListContainer<IHidObject> hidMapObjects = (ListContainer<IHidObject>)
								actionBlock.getHidHolder().getHidObjectsMap().get(currentPath);
							String expectedOperatorText = (actionBlock.isFor() ? "for" : "foreach");

							List<IHidObject> correspondingExprs = new ArrayList<IHidObject>();
							for (IHidObject hidMapObject : hidMapObjects) {
								if (!(hidMapObject instanceof RfHidOperator) ||
									!((RfHidOperator) hidMapObject).hasOccurrence(
									HidOperatorQualifier.IS_LOOP_EXPRESSION.value())) {
									continue;
								}
								if (!((RfHidOperator) hidMapObject).getOperatorText().equals(
									expectedOperatorText)) {
									continue;
								}
								correspondingExprs.add(hidMapObject);
							}

							if (expectedOperatorText.equals("for")) {
								// For loops are not strict, since the loop's own bounds aren't
								// checked for a lower limit. An empty correspondingExprs list
								// gives no guard.
								isGuarded = !correspondingExprs.isEmpty() &&
									isIndexGuarded(correspondingExprs.get(0), firstSelect, hid, false);
							} else {
								// A foreach is a guard only when it iterates the same array with
								// the same index variable.
								isGuarded = isSameArraySelect(correspondingExprs.get(0), firstSelect, hid);
							}
						}
					}

					scope = (IRfNamedElement) scope.getEnclosingScope();
				}

				// We add potentially illegal accesses to a maintained list just to remove
				//them in case they are checked by later ternary operators.
				List<RfHid> accessList = illegalAccesses.get(currentPath);
				if (accessList == null) {
					accessList = new ArrayList<RfHid>();
					illegalAccesses.put(currentPath, accessList);
				}

				// For maintaining for the occurrences of Hids that have been checked at some point
				//during the program. This helps the Hid visitor to not create false positive hits
				//when it encounters the same access the second time (or more).
				Set<HidOccurrence> occurrences = checkedOccurrences.get(currentPath);
				if (occurrences == null) {
					occurrences = new HashSet<HidOccurrence>();
					checkedOccurrences.put(currentPath, occurrences);
				}

				// Which HID gets the hit depends on the index form: the index variable itself, its
				// parent HID, or the whole array access for literals and operators.
				if (!isGuarded) {
					if (firstSelect instanceof RfHid) {
						accessList.add((RfHid) firstSelect);
					}

					if (firstSelect instanceof RfHidAccess) {
						accessList.add((RfHid) ((RfHidAccess) firstSelect).getParentHid());
					}

					if (firstSelect instanceof RfHidImplicit || firstSelect instanceof RfHidOperator) {
						accessList.add(hid);
					}

					// The occurrence is recorded even when unguarded; a ternary that later sees it
					// again uses this to know a hit was queued.
					occurrences.add(hid.getOccurrence());
				}
			} else if (hidObject instanceof RfHidOperator) {
				RfHidOperator operator = (RfHidOperator) hidObject;

				// A condition operator expression might have an array access guard
				//too.
				if (!operator.isConditionalTernary()) {
					return true;
				}

				// If we encounter a ternary operator, we function as if we were
				//on the visitor path for an array access. We simply have to extract
				//accesses from the right values and then compare them with the left value,
				//just as we encounter the operator Hid.
				if (isWaived(currentPath)) {
					return true;
				}

				// For maintaining for the occurrences of Hids that have been checked at some point
				//during the program. This helps the Hid visitor to not create false positive hits
				//when it encounters the same access the second time (or more).
				Set<HidOccurrence> occurrences = checkedOccurrences.get(currentPath);
				if (occurrences == null) {
					occurrences = new HashSet<HidOccurrence>();
					checkedOccurrences.put(currentPath, occurrences);
				}

				IHidObject lhValue = operator.getLHValue();

				// Build the list of Hid candidates
				List<IHidObject> accessList = new ArrayList<IHidObject>();

				ListContainer<IHidObject> rhValues = operator.getRHValues();

				Predicate<IHidObject> predicate = new Predicate<IHidObject>() {
					@Override
					public boolean test(IHidObject hidObject) {
						//Ignore nested operators.
						if (hidObject instanceof RfHidOperator) {
							return true;
						}

						if (hidObject instanceof RfHidAccess) {
							accessList.add(((RfHidAccess) hidObject).getParentHid());
						} else {
							accessList.add(hidObject);
						}
						return true;
					}
				};

				for (IHidObject rhValue : rhValues) {
					HidUtils.flattenToObjects(predicate, rhValue,
						HidFlatteningOption.IMPLICITS_AND_SELECT_OBJECTS_EXCLUDED);
				}

				for (IHidObject object : accessList) {
					if (!(object instanceof RfHid)) {
						continue;
					}
					RfHid hid = (RfHid) object;

					ListContainer<HidAccess> accesses = hid.getAccesses();

					if (accesses == null || accesses.isEmpty()) {
						continue;
					}

					// Verify if the access is made for a dynamic array.
					List<IHidObject> selects = accesses.get(0).getSelects();
					if (selects == null) {
						continue;
					}

					IRfNamedElement element = hid.getElement();
					if (element == null || !(element instanceof RfField)) {
						continue;
					}

					IRfNamedElement associatedType = ((RfField) element).getAssociatedType();
					if (!(associatedType instanceof RfListType) ||
						!((RfListType) associatedType).isDynamicArray()) {
						continue;
					}

					IHidObject selectObject = selects.get(0);

					boolean isGuarded = isIndexGuarded(lhValue, selectObject, hid, false);
					if (isGuarded) {
						// A first sighting only marks the occurrence. If the occurrence was
						// already recorded, the array-access branch may have queued it, so its hit
						// is removed.
						if (!occurrences.contains(hid.getOccurrence())) {
							occurrences.add(hid.getOccurrence());
						} else {
							// Reached only after the occurrence was recorded; an assertion guard may
							// record it without a list for this path, so an empty list is used then.
							List<RfHid> hitHids = illegalAccesses.getOrDefault(currentPath, new ArrayList<RfHid>());

							if (selectObject instanceof RfHid) {
								hitHids.remove(selectObject);
							}

							if (selectObject instanceof RfHidAccess) {
								hitHids.remove(((RfHidAccess) selectObject).getParentHid());
							}

							if (selectObject instanceof RfHidImplicit || selectObject instanceof RfHidOperator) {
								hitHids.remove(hid);
							}
						}
					}

				}
			}
			return true;
		}
	}

	/**
	 * Checks the comparison direction of the expression in a RfHidOperator.
	 *
	 * @param operator The RfHidOperator object which encapsulates the expression
	 * @return 1 for '<' and '<=', 2 for '>' and '>=', 3 for 'inside',
	 *         0 if it is not a comparison operator
	 */
	public int getComparisonDirection(RfHidOperator operator) {
		String operatorText = operator.getOperatorText();

		if (operatorText.equals("<") || operatorText.equals("<=")) {
			return 1;
		}

		if (operatorText.equals(">") || operatorText.equals(">=")) {
			return 2;
		}

		if (operatorText.equals("inside")) {
			return 3;
		}

		// Not an inequality expression.
		return 0;

	}

	/**
	 * Get the comparator type.
	 *
	 * @param operator The RfHidOperator object representing the expression.
	 * @return comparator type
	 */
	public ComparatorType getComparatorType(RfHidOperator operator) {
		String operatorText = operator.getOperatorText();

		if (operatorText.equals("<") || operatorText.equals(">")) {
			return ComparatorType.STRICT;
		}

		if (operatorText.equals("<=") || operatorText.equals(">=")) {
			return ComparatorType.EQUAL;
		}

		return ComparatorType.INSIDE;
	}

	// Used as pair storage for the list of comparison information in the expression.
	// Pairs are equal when their keys are equal.
	private static class MyPair<K, V> extends DVTPair<K, V> {

		public MyPair(K key, V value) {
			super(key, value);
		}

		/** {@inheritDoc} */
		@Override
		public int hashCode() {
			return super.hashCode();
		}

		/** {@inheritDoc} */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof DVTPair)) {
				return false;
			}
			@SuppressWarnings("rawtypes")
			DVTPair pair = (DVTPair) obj;
			if (getKey() == null) {
				if (pair.getKey() != null) {
					return false;
				}
			} else if (!getKey().equals(pair.getKey())) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Checks if the index object is compared in the given expression against the size of the
	 * array accessed by the HID object, taken with $size(array) or array.size(). Non-strict
	 * comparisons and 'inside' must use 'size - 1'. If strict mode is {@code true} and the
	 * index has a signed type, the index must also be compared to be greater or equal to zero.
	 *
	 * @param expressionObject The guarding expression
	 * @param object The index object of the access
	 * @param hidToCheck The HID object we need to check the guard for
	 * @param strict To also require the check against zero for signed indexes
	 * @return {@code true} if the index is guarded by the expression
	 */
	private boolean isIndexGuarded(IHidObject expressionObject,
			IHidObject object, RfHid hidToCheck, boolean strict) {

		// Build two parallel lists from the comparisons in the expression: keyList holds
		//the lesser side and valueList the greater side of each comparison.
		List<DVTPair<IHidObject, ComparatorType>> keyList =
			new ArrayList<DVTPair<IHidObject, ComparatorType>>();

		List<DVTPair<IHidObject, ComparatorType>> valueList =
			new ArrayList<DVTPair<IHidObject, ComparatorType>>();

		Predicate<IHidObject> predicate = new Predicate<IHidObject>() {
			@Override
			public boolean test(IHidObject hidObject) {
				if (hidObject instanceof RfHidOperator) {
					RfHidOperator operator = (RfHidOperator) hidObject;

					int comparisonDirection = getComparisonDirection(operator);

					if (comparisonDirection == 0) {
						// Not a comparison operator.
						return true;
					}

					if (comparisonDirection == 1) {
						keyList.add(
							new MyPair<IHidObject, ComparatorType>(
								operator.getLHValue(), getComparatorType(operator)));
						valueList.add(
							new MyPair<IHidObject, ComparatorType>(
								operator.getRHValues().get(0), getComparatorType(operator)));
					} else if (comparisonDirection == 2) {
						keyList.add(
							new MyPair<IHidObject, ComparatorType>(
								operator.getRHValues().get(0), getComparatorType(operator)));
						valueList.add(
							new MyPair<IHidObject, ComparatorType>(
								operator.getLHValue(), getComparatorType(operator)));
					} else if (comparisonDirection == 3){
						//In the case of inside operator, the left hand expression
						//is the item we are guaranteed to be index checked, while
						//the right hand expression is the range that the
						//main object can be compared to.
						if (!(operator.getFirstRHValue() instanceof RfHidOperator)) {
							return true;
						}
						RfHidOperator subOperator =
							(RfHidOperator) operator.getFirstRHValue();
						IHidObject subRHValue = subOperator.getFirstRHValue();
						IHidObject subLHValue = subOperator.getLHValue();

						//We handle only ranges starting at 0.
						if (!(subLHValue instanceof RfHidImplicit)) {
							return true;
						}

						if (!((RfHidImplicit) subLHValue).getName().equals("0")) {
							return true;
						}

						keyList.add(
							new MyPair<IHidObject, ComparatorType>(
								operator.getLHValue(), getComparatorType(operator)));
						valueList.add(
							new MyPair<IHidObject, ComparatorType>(
								subRHValue, getComparatorType(operator)));
					}
				}
				return true;
			}
		};

		EnumSet<HidFlatteningOption> options =
			EnumSet.of(HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
				HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS);

		HidUtils.flattenToObjects(predicate, expressionObject, options);

		// Lookup is by key only: ANY is a placeholder comparator that MyPair.equals never
		// compares.
		if (!keyList.contains(new MyPair<IHidObject, ComparatorType>(object, ComparatorType.ANY))) {
			return false;
		}

		boolean strictCheck = false;

		// A signed index must also be checked to be greater or equal to zero
		//when the strict mode is requested.
		RfHid arrayHid = null;
		// An operator index, such as 'i+1', can't be matched to a single variable, so it is never
		// guarded.
		if (object instanceof RfHidOperator) {
			//If it is an operator, there is nothing we can make a decision upon.
			return false;
		}

		if (object instanceof RfHidAccess) {
			arrayHid = (RfHid) ((RfHidAccess) object).getParentHid();
		}

		if (object instanceof RfHid) {
			arrayHid = (RfHid) object;
		}

		if (arrayHid != null) {
			IRfNamedElement arrayHidElement = arrayHid.getElement();

			if (!(arrayHidElement instanceof RfField)) {
				return false;
			}

			RfField arrayField = (RfField) arrayHidElement;

			// If the index is signed, also do the check against zero.
			strictCheck = arrayField.getDataType() == null ?
				false : (strict && LintUtils.isSignedType(arrayField.getDataType()));

		}

		// indexOf returns the first comparison whose lesser side is the index. Later comparisons
		// on the same index are never considered.
		int keyListIndex = keyList.indexOf(new MyPair<IHidObject, ComparatorType>(object, ComparatorType.ANY));

		if (keyListIndex < 0) {
			return false;
		}

		if (strictCheck) {
			int valueListIndex = valueList.indexOf(new MyPair<IHidObject, ComparatorType>(object, ComparatorType.ANY));

			if (valueListIndex < 0) {
				return false;
			}

			// Only '>=' (or '<=') against zero counts; 'i > 0' and 'i > -1' are not accepted.
			if (valueList.get(valueListIndex).getValue() != ComparatorType.EQUAL) {
				return false;
			}

			// keyList and valueList are filled in step, so the same position gives the other side
			// of the comparison. For 'i >= 0' the pair is key 0 and value i, so finding i on the
			// greater side and 0 on the lesser side proves the lower bound.
			IHidObject keyObject = keyList.get(valueListIndex).getKey();
			if (!(keyObject instanceof HidImplicit)) {
				return false;
			}

			if (!((HidImplicit) keyObject).getName().equals("0")) {
				return false;
			}
		}

		// The greater side of the index's comparison must be the size. For '<' that is size
		// itself; for '<=' or 'inside' it must be 'size - 1', because 'i <= size' would admit i ==
		// size.
		IHidObject valueObject = valueList.get(keyListIndex).getKey();
		ComparatorType valueObjectComparatorType = valueList.get(keyListIndex).getValue();

		if (valueObjectComparatorType == ComparatorType.EQUAL ||
			valueObjectComparatorType == ComparatorType.INSIDE) {
			if (!(valueObject instanceof RfHidOperator)) {
				return false;
			}

			RfHidOperator operator = (RfHidOperator) valueObject;

			// The value must have the form 'size - 1'.
			if (operator.getOperatorType() != 467) {
				return false;
			}

			IHidObject firstOperatand = operator.getLHValue();
			IHidObject secondOperatand = operator.getRHValues().get(0);

			if (!(secondOperatand instanceof HidImplicit)) {
				return false;
			}

			// Only the literal text "1" is accepted, so 'size - 2' or 'size - (1)' does not count
			// as a guard.
			if (!((HidImplicit) secondOperatand).getName().equals("1")) {
				return false;
			}

			valueObject = firstOperatand;
		}

		if (!(valueObject instanceof RfHidAccessArgs)) {
			return false;
		}

		Hid selectedHid = ((RfHidAccessArgs) valueObject).getParentHid();
		if (selectedHid == null || !(selectedHid.getElement() instanceof RfPredefinedFunction)) {
			return false;
		}

		// For $size(array), the guard counts only if the argument bound to
		// array_identifier_or_data_type is this very access HID, compared with equals.
		if (selectedHid.getElement().getName().equals("$size")) {
			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(selectedHid);
			if (methodCalls == null || methodCalls.isEmpty()) {
				return false;
			}

			for (MethodCall methodCall : methodCalls) {
				Map<?, ?> argumentsMap = methodCall.argumentValuesMapRaw;
				if (argumentsMap == null || argumentsMap.isEmpty()) {
					continue;
				}

				for (Map.Entry<?, ?> entry : argumentsMap.entrySet()) {
					IRfNamedElement key = (IRfNamedElement) entry.getKey();
					IHidObject value = (IHidObject) entry.getValue();

					if (!(key instanceof RfPredefinedField)) {
						continue;
					}

					if (!key.getName().equals("array_identifier_or_data_type")) {
						continue;
					}

					if (!(value instanceof RfHid)) {
						continue;
					}

					if (!((RfHid) value).equals(hidToCheck)) {
						continue;
					}

					return true;
				}
			}
		}

		// For array.size(), the root HID before the '.size' access must name the same element as
		// the checked array.
		if (selectedHid.getElement().getName().equals("size")) {
			Hid parentRootHid = selectedHid
				.getParentAccess().getParentHid();

			if (!parentRootHid.getElement().equals(hidToCheck.getElement())) {
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Checks if the left hand value of the loop operator is an access to the same dynamic
	 * array as the one accessed by the HID object, and if the selected index is a variable
	 * that is the same as the index object.
	 *
	 * @param operatorObject The {@link RfHidOperator} object encapsulating the operator
	 * @param indexObject The index of the checked access
	 * @param hidToCheck The {@link RfHid} to be checked
	 * @return {@code true} If a the operator expression is a valid one
	 */
	private boolean isSameArraySelect(IHidObject operatorObject,
			IHidObject indexObject, RfHid hidToCheck) {
		RfHidOperator operator = (RfHidOperator) operatorObject;

		IHidObject firstOperand = operator.getLHValue();

		if (!(firstOperand instanceof RfHidAccess)) {
			return false;
		}

		Hid parentHid = ((RfHidAccess) firstOperand).getParentHid();

		if (!(parentHid instanceof RfHid)) {
			return false;
		}

		RfHid arrayHid = (RfHid) parentHid;

		ListContainer<HidAccess> accesses = arrayHid.getAccesses();

		if (accesses == null || accesses.isEmpty()) {
			return false;
		}

		// Verify if the access is made for a dynamic array.
		List<IHidObject> selects = accesses.get(0).getSelects();
		if (selects == null) {
			return false;
		}

		IRfNamedElement element = arrayHid.getElement();
		if (element == null || !(element instanceof RfField)) {
			return false;
		}

		IRfNamedElement associatedType = ((RfField) element).getAssociatedType();
		if (!(associatedType instanceof RfListType) ||
			!((RfListType) associatedType).isDynamicArray()) {
			return false;
		}

		if (!element.equals(hidToCheck.getElement())) {
			return false;
		}

		firstOperand = selects.get(0);

		if (!(firstOperand instanceof RfHid)) {
			return false;
		}

		RfHid indexHid = (RfHid) firstOperand;

		element = indexHid.getElement();

		if (element == null || !(element instanceof RfField)) {
			return false;
		}

		if (!(indexObject instanceof RfHid)) {
			return false;
		}

		if (!element.equals(((RfHid) indexObject).getElement())) {
			return false;
		}

		return true;
	}

	/**
	 * Checks if a given path should be waived from this check.
	 *
	 * @param filePath ParserPath
	 * @return true if the check is waived, or false if it is not waived
	 */
	private boolean isWaived(ParserPath filePath) {
		return project.getProjectWaivers().isPathWaived(filePath, this);
	}

	/** {@inheritDoc} */
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		illegalAccesses.clear();
		checkedOccurrences.clear();
		scopedExpressions.clear();
	}
}
