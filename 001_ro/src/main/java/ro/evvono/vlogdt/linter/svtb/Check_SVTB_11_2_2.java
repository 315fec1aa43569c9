/*
 * Reports changes to the array a foreach loop iterates over, and assignments to its implicit
 * iterator, inside modules, programs, functions and tasks. For each foreach action block, the
 * anonymous visitor in checkElement reads three things from the block's first loop expression: the
 * iterated list hid, the hid owning that list, and a count of loop variables. It then walks the
 * block's hids with CheckForListModifications. That walker files list changes into a map keyed by
 * scope; the map is shared with the caller and cleared for each block. Iterator changes are
 * reported at once. When allowBreakOrReturn is true, a scope is skipped if hasExitInScope finds a
 * break or return that reaches it; otherwise every filed change is reported.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion(value = "16.1.22")
@CheckID(value = "SVTB.11.2.2")
@CheckName(value = "SVTB.11.2.2")
@CheckLabel(labels = {RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.LOOP, RuleLabel.ARRAY})
@CheckTitle(value = "Underlying list modifications are forbidden in foreach loops")
@CheckDescription(value = "Do not modify underlying list or the iterator in foreach loops.\n\n"
		+ " Example: pkg_1::class_2.class_3.function_4,"
		+ "[fixed_size_array].delete, [dynamic_array].delete, [associative_array].delete, [queue].delete\n\n"
		+ "Check supports pre-waiving.")

public class Check_SVTB_11_2_2 extends OVMComplianceCheck {

	// Entries are compared verbatim against a called function's full name in the HID case of the
	// walker. Predefined methods are written in forms such as "[queue].delete".
	@CheckParameter(name = "bannedMethods", description = "Comma separated list of banned methods names.", defaultValue = "[fixed_size_array].sort, [fixed_size_array].rsort, [fixed_size_array].shuffle, [fixed_size_array].reverse, [dynamic_array].delete, [dynamic_array].sort, [dynamic_array].rsort, [dynamic_array].shuffle, [dynamic_array].reverse, [associative_array].delete, [associative_array].sort, [associative_array].rsort, [associative_array].shuffle, [associative_array].reverse, [queue].delete, [queue].sort, [queue].rsort, [queue].shuffle, [queue].reverse, [queue].pop_back, [queue].pop_front, [queue].push_back, [queue].push_front ", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL)
	private HashSet<String> bannedMethods;

	// Read only when reporting. It decides whether hasExitInScope may suppress the changes filed
	// for a scope.
	@CheckParameter(name = "allowModificationFollowedByBreakOrReturn", description = "When true, modifications followed by 'break' or 'return' are allowed.", defaultValue = "true", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL)
	private boolean allowBreakOrReturn;

	public Check_SVTB_11_2_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Modules, programs, functions and tasks are scanned in that order, each through the same
		// element visitor.
		for (RfNamedElement elem : project.getAllModules()) {
			checkElement(elem);
		}
		for (RfNamedElement elem : project.getAllPrograms()) {
			checkElement(elem);
		}
		for (RfNamedElement elem : project.getAllFunctions()) {
			checkElement(elem);
		}
		for (RfNamedElement elem : project.getAllTasks()) {
			checkElement(elem);
		}
	}

	private void checkElement(RfNamedElement elem) {
		// Predefined elements have no user code to check.
		if (elem.isPredefined()) {
			return;
		}
		elem.accept(null, new IRfNamedElementVisitor() {
			/** the couple of scope and occurrence where violation occurred **/
			private HashMap<RfNamedElement, ArrayList<DVTPair<HidOccurrence, String>>> occurrencesByElement = new HashMap<RfNamedElement, ArrayList<DVTPair<HidOccurrence, String>>>();

			// Always returns true, so the walk goes on into nested elements and inner foreach
			// loops are checked on their own.
			@Override
			public boolean visit(RfNamedElement elem) {
				if (!(elem instanceof RfActionBlock)) {
					return true;
				}

				RfActionBlock block = (RfActionBlock) elem;
				// The block qualifiers form a bit mask, and only blocks with the FOREACH bit set
				// go further.
				if ((block.getBlockQualifiers() & IRfActionBlockElement.BlockQualifier.FOREACH.value()) == 0) {
					return true;
				}
				// The excluded-file test runs after the timeout test and before any hids are
				// gathered.
				checkTimeout();
				// A waived file skips the whole block, so neither list nor iterator hits are
				// produced for it.
				if (isExcludedFile(elem.getFile())) {
					return true;
				}
				//only for loop expression (which is a Hid) is needed
				List<?> loopExpressions = block.getHidOperators(
						new HidOperatorQualifier[] { HidOperatorQualifier.IS_LOOP_EXPRESSION }, true, false);

				// A foreach block without a loop expression leaves nothing to compare against.
				if (loopExpressions == null || loopExpressions.isEmpty()) {
					return true;
				}
				//take the first loop expression
				IHidOperator loopExpr = (IHidOperator) loopExpressions.get(0);

				Hid listHid = null;
				Hid iteratorHid = null;
				// selectCount counts the loop variables. An operator select adds the size of its
				// right values, and any other select adds one. For example, one plain select plus
				// an operator select with two right values gives 3.
				int selectCount = 0;
				if (loopExpr instanceof RfHidOperator) {
					IHidObject lhs = ((RfHidOperator) loopExpr).getLHValue();
					if (lhs instanceof RfHidAccess) {
						listHid = ((RfHidAccess) lhs).getParentHid();
						if (listHid instanceof RfHid) {
							// An owner hid exists only when the list is reached through a parent
							// access. Otherwise iteratorHid stays null, and isSameList then
							// accepts only candidates with no owner.
							if (((RfHid) listHid).getParentAccess() != null)
								iteratorHid = ((RfHid) listHid).getParentAccess().getParentHid();
						}
						for (IHidObject select : ((RfHidAccess) lhs).getSelects()) {
							if (select instanceof RfHidOperator) {
								if (((RfHidOperator) select).getRHValues() != null)
									selectCount += ((RfHidOperator) select).getRHValues().size();
							} else {
								selectCount++;
							}
						}
					}
				}

				if (listHid == null)
					return true; //can't do anything if we don't have access Hid

				// the list must be resolved
				if (!HidUtils.isResolved(listHid)) {
					return true;
				}
				// The map belongs to this visitor and is reused for every foreach block. Without
				// the clear, changes from an earlier block would be reported again.
				occurrencesByElement.clear();
				//search exit from the block containing objects.
				//If element is in a subprogram and a return exists, than check does not warn
				//if element is in a block statement and contains a break statement, then the check does not warn
				//else the detected objects are reported
				CheckForListModifications checkListModification = new CheckForListModifications(listHid.getElement(),
						iteratorHid, selectCount, occurrencesByElement);
				// The walk fills occurrencesByElement. The parser path used for reporting below is
				// whatever the walker last received through setParserPath.
				block.visitHidObject(null, checkListModification);

				//report violations
				for (Map.Entry<RfNamedElement, ArrayList<DVTPair<HidOccurrence, String>>> entrySet : occurrencesByElement
						.entrySet()) {
					RfNamedElement key = entrySet.getKey();
					ArrayList<DVTPair<HidOccurrence, String>> value = entrySet.getValue();
					if (allowBreakOrReturn) {
						//check for break or return exit statement
						Collections.sort(value, (object1, object2) -> {
							return (object1.getKey().getOffset() - object2.getKey().getOffset());
						});

						// elem here is the foreach block itself, since the visit parameter hides
						// the outer one, and key is the scope holding the changes.
						int containsExit = hasExitInScope(elem, key);
						// A result of 1 suppresses every change filed for this scope.
						if (containsExit == 1) {
							continue;
						} else {
							for (int i = 0; i < value.size(); i++) {
								//no break or return found for this scope, report all its modifications
								addHit(checkListModification.getParserPath(),
										value.get(i).getKey(), value.get(i).getValue());
							}
						}
					} else {

						// Without the allowance, changes are reported in the order they were
						// filed.
						for (DVTPair<HidOccurrence, String> pair : value) {
							addHit(checkListModification.getParserPath(),
									pair.getKey(), pair.getValue());
						}
					}

				}
				return true;
			}
		});

	}

	//returns 1 if a break or return statement lies in the given scope or in an action block enclosing it, else returns 0
	public int hasExitInScope(RfNamedElement elem, RfNamedElement scope) {
		// The one-element array lets the anonymous visitor write the result; it stays 0 unless a
		// match is found.
		int[] allowBreakOrReturn = new int[1];

		elem.visitHidObject(null, new IHidVisitor<IHidObject>() {
			//stores the scope of the holder
			RfNamedElement holderScope;

			@Override
			public boolean visit(IHidObject obj) {
				if (!(obj instanceof RfHidOperator)) {
					return true;
				}
				// Starting from the scope of the changes, the loop climbs through enclosing action
				// blocks. It matches when one of them is the scope holding the break or return.
				// For example, a change inside an if block nested in the loop, with a break
				// directly in the loop block, matches when the climb reaches the loop block.
				if (((RfHidOperator) obj).isReturnStatement() || ((RfHidOperator) obj).isBreakStatement()) {
					RfNamedElement objScope = scope;
					//check the object current scope
					while (objScope instanceof RfActionBlock) {
						if (objScope.equals(holderScope)) {
							allowBreakOrReturn[0] = 1;
							return false;
						}
						objScope = objScope.getEnclosingScope();
					}
				}
				return true;
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}

			@Override
			public void setHolder(IHidHolder holder) {
				//stored the scope of the holder
				holderScope = (RfNamedElement) ((RfHidHolder) holder).getScope();
			}

		});
		return allowBreakOrReturn[0];

	}

	// Hid visitor for a single foreach block. It compares each modifying operator and each
	// function reference against the iterated list, which is identified by its element, its owner
	// hid and the loop-variable count.
	class CheckForListModifications implements IHidVisitor<IHidObject> {

		/**
		 * The current holder.
		 */
		private IHidHolder holder;
		/**
		 * Supplied by the walk. It is used here for immediate iterator hits and is read by the
		 * caller for list hits.
		 */
		private ParserPath parserPath;

		/** The element of the iterated list **/
		private IRfNamedElement listElement;

		/** the couple of scope and occurrence where violation occurred **/
		private HashMap<RfNamedElement, ArrayList<DVTPair<HidOccurrence, String>>> occurrencesByElement;

		/** The hid owning the iterated list, if any **/
		private IHid listHid;

		/** SelectCount */
		private int selectCount;

		public CheckForListModifications(IRfNamedElement elem, IHid exprHid, int exprSelectCount,
				HashMap<RfNamedElement, ArrayList<DVTPair<HidOccurrence, String>>> occurrencesByElement) {
			super();
			listElement = elem;
			listHid = exprHid;
			this.occurrencesByElement = occurrencesByElement;
			selectCount = exprSelectCount;
		}

		@Override
		public boolean visit(IHidObject object) {
			// The scope of the current holder becomes the map key for any change found in this
			// object. This needs a holder to have been set before the first visit.
			RfNamedElement scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
			switch (object.getHidKind()) {
			case OPERATOR:
				HidOperator operator = (HidOperator) object;
				// Only the seven operator texts listed in isModifyingOperator count as changes.
				if (!isModifyingOperator(operator.getOperatorText())) {
					break;
				}
				IHidObject lhsObj = operator.getLHValue();

				// An access on the left must share the list's element and owner, and must use
				// fewer selects than the loop expression. For example, with selectCount 2, arr[x]
				// = v has 1 select and is filed, while arr[x][y] = v has 2 and is allowed.
				if (lhsObj instanceof RfHidAccess) {
					Hid lhsParentHid = ((RfHidAccess) lhsObj).getParentHid();

					if (lhsParentHid == null)
						break;
					if (!isSameList(lhsParentHid, listHid))
						break;
					if (!listElement.equals(lhsParentHid.getElement()))
						break;
					//check that the number of selects is less that selects from main access
					List<IHidObject> currSelects = ((RfHidAccess) lhsObj).getSelects();
					// A null or empty select list means the whole list is written, so it is always
					// filed.
					if (currSelects != null && !currSelects.isEmpty()) {
						if (currSelects.size() >= selectCount) {
							break;
						}
					}

					String dvp2 = "List '" + ((RfNamedElement) lhsParentHid.getElement()).getFullName() + "' is modified by assignment while iterating!";
					addOccurrence(occurrencesByElement, scope, operator.getOccurrence(), dvp2);
				} else if (lhsObj instanceof RfHid) {
					IRfNamedElement lhsHidElement = ((RfHid) lhsObj).getElement();
					if (!(lhsHidElement instanceof RfNamedElement)) {
						break;
					}
					// An implicit element on the left is taken as the iterator. It is reported at
					// once, so the break or return allowance never applies to it.
					if (lhsHidElement instanceof RfNamedElement && ((RfNamedElement) lhsHidElement).isImplicit()) {
						HidOperatorOccurrence occurrence = operator.getOccurrence();
						addHit(parserPath, occurrence, "Iterator '"
								+ ((RfNamedElement) lhsHidElement).getFullName() + "' is modified while iterating!");
						break;
					}
					// A plain hid on the left is filed only when it is the list element itself
					// with a matching owner.
					if (listElement.equals(lhsHidElement) && isSameList((RfHid) lhsObj, listHid)) {
						String dvp2 = "List '" + lhsHidElement + "' is modified by assignment while iterating!";
						addOccurrence(occurrencesByElement, scope, operator.getOccurrence(), dvp2);
					}
				}
				break;
			case HID: {
				RfHid hid = (RfHid) object;
				IRfNamedElement hidElement = hid.getElement();
				// Only references to functions are examined in this case.
				if (!(hidElement instanceof RfFunction)) {
					break;
				}

				String announcedElemFullyQualifiedCaseIndifferentName = ((RfNamedElement) hidElement).getFullName();

				// Calls outside an action-block scope are ignored.
				if (!(scope instanceof RfActionBlock)) {
					break;
				}

				// For a predefined method, the name must be banned and the call must go through an
				// access with fewer selects than the loop. The parent of that access must also
				// resolve to the list with the same owner.
				if (hidElement instanceof RfPredefinedFunction) {
					if (!bannedMethods.contains(announcedElemFullyQualifiedCaseIndifferentName)) {
						break;
					}

					HidAccess hAccess = ((RfHid) object).getParentAccess();
					if (hAccess == null)
						break;

					//check that the number of selects is less that selects from loop expression Access
					List<IHidObject> currSelects = hAccess.getSelects();
					if (currSelects != null && !currSelects.isEmpty()) {
						if (currSelects.size() >= selectCount) {
							break;
						}
					}
					Hid hidParent = hAccess.getParentHid();
					if (!HidUtils.isResolved(hidParent)) {
						break;
					}
					if (!listElement.equals(hidParent.getElement()))
						break;
					if (!isSameList(hidParent, listHid))
						break;
					HidOccurrence occurrence = ((RfHid) object).getOccurrence();
					if (occurrence == null) {
						break;
					}

					String dvp = "List '" + ((RfNamedElement) hidParent.getElement()).getFullName()
							+ "' is modified by '" + ((RfNamedElement) hidElement).getFullName()
							+ "' while iterating!";
					addOccurrence(occurrencesByElement, scope, occurrence, dvp);
					break;
				}

				// For a user function, the banned name is checked first, and then the arguments
				// bound to writable formals are examined.
				if (!bannedMethods.contains(announcedElemFullyQualifiedCaseIndifferentName)) {
					break;
				}

				List<MethodCall> methodCallList = MethodCallUtils.getMethodCalls((RfHid) object);

				// A reference with no method calls ends this object with true, which is the same
				// result as break.
				if (methodCallList.isEmpty()) {
					return true;
				}

				// search for methods for the one that modify the list
				for (MethodCall mc : methodCallList) {
					// Calls with no argument map are skipped.
					if (mc.argumentValuesMap == null) {
						continue;
					}
					Iterator<? extends Map.Entry<?, ?>> mcIterator = mc.argumentValuesMapRaw.entrySet()
							.iterator();
					while (mcIterator.hasNext()) {
						Map.Entry<?, ?> next = mcIterator.next();
						IRfNamedElement argNametype = (IRfNamedElement) next.getKey();
						// Only formals that are fields are examined. Input and const ref formals
						// are skipped, since the callee cannot write through them.
						if (!(argNametype instanceof RfField)) {
							continue;
						}
						if (((RfField) argNametype).isInput() || ((RfField) argNametype).isConstRef()) {
							continue;
						}

						IHidObject setParam = (IHidObject) next.getValue();

						if (setParam instanceof RfHidAccess) {
							Hid hidParent = ((RfHidAccess) setParam).getParentHid();
							// break here ends the scan of this call's remaining arguments, not
							// only the current one.
							if (hidParent == null)
								break;
							if (!listElement.equals(hidParent.getElement()))
								break;
							if (!isSameList(hidParent, listHid))
								break;
							List<IHidObject> currSelects = ((RfHidAccess) setParam).getSelects();
							if (currSelects != null && !currSelects.isEmpty()) {
								if (currSelects.size() >= selectCount) {
									break;
								}
							}

							String dvp = "List '" + ((RfNamedElement) hidParent.getElement()).getFullName()
									+ "' is modified by '" + ((RfNamedElement) hidElement).getFullName()
									+ "' while iterating!";
							addOccurrence(occurrencesByElement, scope, mc.occurrence, dvp);

						} else if (setParam instanceof RfHid) {
							if (setParam instanceof RfHid) {
								hidElement = ((RfHid) setParam).getElement();
								if (hidElement instanceof RfNamedElement) {
									if (hidElement instanceof RfNamedElement
											&& ((RfNamedElement) hidElement).isImplicit()) {
										// The iterator passed to a writable formal is reported at
										// once, like a direct assignment to it.
										HidOccurrence hidOccurrence = mc.occurrence;
										addHit(parserPath, hidOccurrence, "Iterator '"
												+ ((RfNamedElement) hidElement).getFullName()
												+ "' is modified while iterating!");
										continue;
									}
									if (!listElement.equals(hidElement)) {
										continue;
									}
									if (isSameList((RfHid) setParam, listHid)) {
										String dvp = "List '" + hidElement
												+ "' is modified by assignment while iterating!";
										addOccurrence(occurrencesByElement, scope, mc.occurrence, dvp);
									}
								}
							}
						}
					}
				}
				break;
			}

			default:
				break;
			}
			return true;
		}

		/**
		 * Checks if the specified operator has an "modifying assignments"
		 * operator.
		 *
		 * @param opName
		 *            the operator to be checked
		 * @return true if it the operator is a modifying one
		 */
		private boolean isModifyingOperator(String opName) {
			// Only these seven texts count. Any other operator, including the remaining compound
			// assignments, is treated as non-modifying.
			switch (opName) {
			case "=":
			case "/=":
			case "*=":
			case "+=":
			case "-=":
			case "++":
			case "--":
				return true;
			default:
				return false;
			}
		}

		/**
		 * Checks if the specified hidList is the same list as the one passed on
		 * run
		 *
		 * @param hidList,
		 *            the list to be checked
		 * @return true if it is the same list
		 */
		private boolean isSameList(Hid hidList, IHid listHid) {
			// The owners of both hids are compared. Both null gives true, exactly one null gives
			// false, and both present must be equal. An unresolved candidate always gives false.
			Hid otherHid = null;
			if (hidList.getParentAccess() != null) {
				otherHid = hidList.getParentAccess().getParentHid();
			}

			if (!HidUtils.isResolved(hidList)) {
				return false;
			}

			if (listHid == null && otherHid != null) {
				return false;
			}

			if (listHid != null && otherHid == null) {
				return false;
			}

			if (listHid != null && otherHid != null) {

				if (!listHid.equals(otherHid))
					return false;
			}
			return true;
		}

		/**
		 * Sets the holder.
		 *
		 * @param holder
		 *            the new holder
		 */
		@Override
		public void setHolder(IHidHolder holder) {
			// visit casts this holder to RfHidHolder to read the scope, so it must be set before
			// any object is visited.
			this.holder = holder;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		public ParserPath getParserPath() {
			return parserPath;
		}

		/**
		 * Gets the type.
		 *
		 * @return the type
		 */
		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

	}

	/**
	 * Add a couple of scope/occurrence to a map (scope/array of couple occurrence/String) where violation occurred
	 */
	private void addOccurrence(
			HashMap<RfNamedElement, ArrayList<DVTPair<HidOccurrence, String>>> occurrencesByElement, RfNamedElement scope,
			HidOccurrence occurrence, String violationString) {
		// A scope's list is created on its first change. Later changes are appended, so two
		// changes in one scope give one key with two pairs.
		ArrayList<DVTPair<HidOccurrence, String>> containerElement = occurrencesByElement.get(scope);
		if (containerElement == null) {
			containerElement = new ArrayList<DVTPair<HidOccurrence, String>>();
		}
		containerElement.add(new DVTPair<HidOccurrence, String>(occurrence, violationString));
		occurrencesByElement.put(scope, containerElement);

	}

	/**
	 * Check if the file is excluded from check
	 *
	 * @param rfFileDef
	 *            {@link RfFileDef}
	 * @return true if the file is excluding from check
	 */
	private boolean isExcludedFile(RfFileDef rfFileDef) {
		// A block with no file is never treated as waived.
		if (rfFileDef == null) {
			return false;
		}
		// Exclusion is decided by the project waivers for this check, matched on the file's parser
		// path.
		return project.getProjectWaivers().isPathWaived(rfFileDef.getParserPath(), this);
	}

}
