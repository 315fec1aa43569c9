/*
 * Reports reads and delete calls on associative-array fields whose index is not shown to exist, by
 * running two visitors over the project's HID objects. The first visitor scans ?: operators and
 * records, per parser path, the printed text of each associative-array access in a right-hand
 * value that has an allowed literal index or a matching exists call in the condition. The second
 * visitor records arrays given an assignment pattern with a default entry. It then tests each
 * access and delete against those records, the allowed and excluded literals, and exists calls in
 * enclosing assert/expect, if/else-if/else and foreach scopes. The maps built in runCheck are
 * shared by both visitors, so the collector must finish before the checking visitor starts.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;

@CheckVersion("23.1.8")
@CheckID("R.1206")
@CheckName("R.1206")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.ARRAY, RuleLabel.SELECT, RuleLabel.FUNCTIONAL})
@CheckTitle("Check index value before access for associative arrays")
@CheckDescription("This rule ensures that there are no accesses or deletions of indexes that might not exist in the associative array.\n" +
		"\n" +
		"Examples:\n" +
		"function f;\n" +
		"  int h1[string] = '{default:1};\n" +
		"  int h2[string];\n" +
		"  int x = h1[\"a\"]; // allowed because of the array default value\n" +
		"  int y = h2[\"a\"]; // not allowed\n" +
		"  h1.delete(\"a\"); // not allowed\n" +
		"  if (h2.exists(\"a\") begin\n" +
		"    h2.delete(\"a\"); // allowed\n" +
		"    y = h2[\"a\"]; // allowed\n" +
		"  end\n" +
		"  y = (h2.exists(\"a\")) ? h2[\"a\"] : 0; // allowed\n" +
		"endfunction\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_R_1206 extends OVMComplianceCheck {

	// When true, the checking visitor returns early for every object whose current holder scope
	// lies inside a constraint, so neither reads nor deletes there are reported.
	@CheckParameter(name = "skipAccessesInConstraints", description = "When true, accesses and deletions from constraints will be skipped.", required = CheckParameterRequired.OPTIONAL, defaultValue = "false", type = CheckParameterType.BOOLEAN)
	private boolean skipAccessesInConstraints;

	// Plain entries are compared as whole strings with the toString of a non-operator index.
	// Entries that start with EXCLUDE_PREFIX are also copied, without the prefix, into the name
	// list used for unary-minus indexes.
	@CheckParameter(name = "allowedLiterals", description = "Comma separated list of literal index values which are allowed to be accessed without checking their existance beforehand.",
	required = CheckParameterRequired.OPTIONAL, defaultValue = "", type = CheckParameterType.CSL_STRING)
	private Set<String> allowedLiterals;

	// For example, an entry "-FOO" lets an index written as -FOO pass when FOO is an implicit
	// object; such an index is a unary-minus operator, so the plain whole-string comparison never
	// applies to it.
	private static final String EXCLUDE_PREFIX = "-";

	public Check_R_1206(OVMProject ovmProject, OVMComplianceCategory ovmComplianceCategory) {
		super(ovmProject, ovmComplianceCategory);
	}

	@Override
	public void runCheck() {

		//set of hid expressions that are already guarded by "exists" checks
		Map<ParserPath, Set<String>> hitsByPath = new HashMap<>();
		//per scope, map of else blocks to their corresponding if block
		Map<IRfNamedElement, Map<RfActionBlock, RfActionBlock>> elseBlockMaps = new HashMap<>();
		//map of unique keys to a set of scopes where there are possible associations for that pattern
		Map<DVTPair<ParserPath, String>, Set<IRfNamedElement>> assignedElementsByKey = new HashMap<>();

		//collect the allowed literals given with a "-" prefix (negated index values)
		List<String> excludedNames = new ArrayList<>();
		// substring(1) drops the prefix and trim removes surrounding blanks, so "-FOO " becomes
		// "FOO". The prefixed entry also remains in allowedLiterals.
		for (var literal : allowedLiterals) {
			if (literal.startsWith(EXCLUDE_PREFIX)) {
				excludedNames.add(literal.substring(1).trim());
			}
		}

		//visitor which collects accesses guarded by "exists" calls in ?: operators
		HidOperatorVisitor existsCollector = new HidOperatorVisitor(null, false) {
			@Override
			public boolean visit(HidOperator op) {
				// only visit ?: operators
				if (!op.isConditionalTernary()) {
					return true;
				}
				// A waived path records nothing, and the checking visitor skips the same paths.
				if (isPathExcluded(this.parserPath)) {
					return true;
				}
				checkTimeout();
				// initialize the set of guarded accesses for the visited path
				if (hitsByPath.get(this.parserPath) == null) {
					hitsByPath.put(this.parserPath, new HashSet<>());
				}
				var hitsSet = hitsByPath.get(this.parserPath);
				//collect possible "exists" calls inside the LHS
				List<IHidObject> lhsExistsCalls = new ArrayList<>();
				// Every argument-carrying access in the condition is gathered and implicit objects
				// are ignored. For (h2.exists("a")) ? h2["a"] : 0 this collects the argument list
				// of the exists call, and isExistsCheckOf later keeps only exists calls on the
				// same array and index.
				HidUtils.flattenToObjects(obj -> {
					if (obj instanceof RfHidAccessArgs) {
						lhsExistsCalls.add(obj);
					}
					return true;
				}, op.getLHValue(), EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));
				//check for accesses in the select and see if they make correct use of "exists"
				for (IHidObject rhVal : op.getRHValues()) {
					if (!(rhVal instanceof RfHidAccess tmpHidAccess)) {
						continue;
					}
					Hid parentHid = tmpHidAccess.getParentHid();
					if (parentHid == null || !(parentHid instanceof RfHid)) {
						continue;
					}
					IRfNamedElement assocElement = parentHid.getElement();
					if (!(assocElement instanceof RfField)) {
						continue;
					}
					IRfNamedElement assocElementType = ((RfField) assocElement).getAssociatedType();
					if (!(assocElementType instanceof RfListType) || !((RfListType) assocElementType).isAssociativeArray()) {
						continue;
					}
					ListContainer<HidAccess> accesses = parentHid.getAccesses();
					if (accesses == null || accesses.isEmpty()) {
						continue;
					}
					// Only the first access and its first select are used, so for h[a][b] the
					// guarded index is a.
					HidAccess accessFirst = accesses.get(0);
					if (accessFirst == null) {
						continue;
					}
					var selectsList = accessFirst.getSelects();
					if (selectsList == null || selectsList.isEmpty()) {
						continue;
					}
					IHidObject sel = selectsList.get(0);
					if (sel == null) {
						continue;
					}
					// An allowed literal index needs no exists call, but the hid is still recorded
					// so the checking visitor skips it.
					if (allowedLiterals.contains(sel.toString())) {
						hitsSet.add(parentHid.toString());
						continue;
					}
					// One matching candidate is enough. The stored key is the hid's printed form,
					// which the checking visitor compares exactly with hid.toString().
					for (IHidObject possibleExistsCall : lhsExistsCalls) {
						if (isExistsCheckOf(possibleExistsCall, parentHid, sel)) {
							hitsSet.add(parentHid.toString());
							break;
						}
					}
				}
				return true;
			}
		};

		//visitor which goes through all hid objects and verifies if appropriate "exists" call exist when checking associative array access/delete
		IHidVisitor<IHidObject> v = new IHidVisitor<IHidObject>() {
			ParserPath parserPath;
			private IRfNamedElement scope;
			// This flag is set by a default association and cleared only when the next pattern
			// assignment is recorded. It is not reset per scope or per path.
			boolean defaultSeen;
			// This is null when the collector recorded nothing for the current path, so visit
			// tests it before use.
			Set<String> pathHits;

			@Override
			public void setHolder(IHidHolder holder) {
				// If the holder is not an RfHidHolder, scope keeps its previous value and that
				// scope's else map is replaced with an empty one.
				if (holder instanceof RfHidHolder) {
					scope = ((RfHidHolder) holder).getScope();
				}
				elseBlockMaps.put(scope, new HashMap<>());
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
				// The set is fetched from hitsByPath at this point, which is why the collector
				// pass must have completed first.
				this.pathHits = hitsByPath.get(this.parserPath);
			}

			@Override
			public void endScope(IRfNamedElement scope) {
				// Dropping the map when the scope ends means a later scope with the same key
				// starts with a fresh else-to-if mapping.
				elseBlockMaps.remove(scope);
				IHidVisitor.super.endScope(scope);
			}

			@Override
			public boolean visit(IHidObject obj) {
				if (isPathExcluded(this.parserPath)) {
					return true;
				}
				checkTimeout();
				// The constraint test uses the holder scope set in setHolder, not the visited
				// object.
				if (skipAccessesInConstraints && scope.getEnclosingScope(RfConstraint.class) != null) {
					return true;
				}

				// An assignment is recorded only if a default association was visited earlier, so
				// recording depends on the pattern's default:1 entry being visited before the
				// assignment that holds the pattern.
				if (obj instanceof RfHidOperator op) {
					// operator - check for assigned associative arrays
					if (op.isAssociation()) {
						var lhVal = op.getLHValue();
						if (lhVal == null) {
							return true;
						}
						// collect if an association has the default value
						if (lhVal.toString().equals("default")) {
							this.defaultSeen = true;
						}
					} else if (this.defaultSeen && op.isAssignment()) {
						var rhVals = op.getRHValues();
						if (rhVals == null || rhVals.isEmpty()) {
							return true;
						}

						// collect if an associative array is assigned (pattern assignment)
						if (!(rhVals.get(0) instanceof RfHidOperator)) {
							return true;
						}

						if (!((RfHidOperator) rhVals.get(0)).isAssignmentPattern()) {
							return true;
						}
						// The flag is cleared before the left side is checked for null, so a
						// default entry is used up by the first pattern assignment even when that
						// assignment records nothing.
						this.defaultSeen = false;

						var lhVal = op.getLHValue();
						if (lhVal == null) {
							return true;
						}

						// The access lookup builds its key from hid.getName(), so a match needs
						// the left side to print exactly as the bare array name.
						DVTPair<ParserPath, String> key = new DVTPair<>(parserPath, lhVal.toString());
						Set<IRfNamedElement> assignedScopes = assignedElementsByKey.get(key);
						if (assignedScopes == null) {
							assignedScopes = new HashSet<>();
							assignedElementsByKey.put(key, assignedScopes);
						}
						assignedScopes.add(scope);
					}
				} else if (obj instanceof RfHidAccessArgs hidArgs) {
					//check if we are in a "delete" call

					Hid parentHid = hidArgs.getParentHid();
					if (parentHid == null) {
						return true;
					}
					IRfNamedElement hidElem = parentHid.getElement();
					if (!(hidElem instanceof RfPredefinedFunction) || !hidElem.getName().equals("delete")) {
						return true;
					}

					HidAccess parentAccess = parentHid.getParentAccess();
					if (parentAccess == null) {
						return true;
					}
					IRfNamedElement assocElementType = parentAccess.getAssociatedType();
					if (!(assocElementType instanceof RfListType) || !((RfListType) assocElementType).isAssociativeArray()) {
						return true;
					}

					Hid parentHid2 = parentAccess.getParentHid();
					if (parentHid2 == null) {
						return true;
					}

					List<IHidObject> argumentValues = hidArgs.getArgumentValues();
					// Only calls with exactly one argument are checked, so delete() with no index,
					// which removes all entries in SystemVerilog, is never reported.
					if (argumentValues == null || argumentValues.size() != 1) {
						return true;
					}
					// The single argument is cast to an operator, and its first right-hand value
					// is taken as the index expression.
					RfHidOperator setExpr = (RfHidOperator) argumentValues.get(0);
					if (setExpr == null) {
						return true;
					}

					ListContainer<IHidObject> rhVals = setExpr.getRHValues();
					if (rhVals == null || rhVals.isEmpty()) {
						return true;
					}

					// get the index passed to the "delete" call
					IHidObject selectValue = rhVals.get(0);

					if (selectValue == null) {
						return true;
					}

					String bracketsValue = selectValue.toString();

					// A unary-minus index is checked only against excludedNames, while any other
					// index is checked against the whole-string allowedLiterals entries.
					if (selectValue instanceof RfHidOperator) {
						if (((RfHidOperator) selectValue).getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR && ((RfHidOperator) selectValue).isMinus()) {
							IHidObject valLHS = ((RfHidOperator) selectValue).getLHValue();
							if (valLHS instanceof RfHidImplicit) {
								String implicitName = ((RfHidImplicit) valLHS).getName();
								//if the name is one of the ignored index values, skip checking it
								if (excludedNames.contains(implicitName)) {
									return true;
								}
							}
						}
					} else {
						if (allowedLiterals.contains(bracketsValue)) {
							return true;
						}
					}
					//check for guards in the enclosing scopes
					if (isGuardedInScope(parentHid2, selectValue, scope)) {
						return true;
					}

					// For a variable index the message shows the variable's name instead of its
					// printed form.
					if (selectValue instanceof RfHid) {
						bracketsValue = ((RfHid) selectValue).getName();
					}
					// The hit is placed at the occurrence of the argument expression, while reads
					// are reported on the hid itself.
					addHit(parserPath, setExpr.getOccurrence(), "You must check if the value '" + parentHid2.getName() + "" + "[" + bracketsValue + "]' exists before trying to delete it!");
				} else if (obj instanceof RfHid) {

					// get the hid and check if it's an associative array access

					var hid = (RfHid) obj;

					// Only hids that resolve to a field of associative-array type are checked
					// here, and for each one only the first select of the first access is
					// examined.
					IRfNamedElement assocElement = hid.getElement();
					if (!(assocElement instanceof RfField)) {
						return true;
					}
					IRfNamedElement assocElementType = ((RfField) assocElement).getAssociatedType();
					if (!(assocElementType instanceof RfListType) || !((RfListType) assocElementType).isAssociativeArray()) {
						return true;
					}

					ListContainer<HidAccess> accesses = hid.getAccesses();
					if (accesses == null) {
						return true;
					}
					HidAccess accessFirst = accesses.get(0);
					if (accessFirst == null) {
						return true;
					}
					List<IHidObject> selectsList = accessFirst.getSelects();
					if (selectsList == null) {
						return true;
					}
					IHidObject sel = selectsList.get(0);
					if (sel == null) {
						return true;
					}
					String selStr = sel.toString();

					// An access the collector found guarded by a ternary on this path is skipped,
					// but only on an exact printed-text match.
					if (pathHits != null && pathHits.contains(hid.toString())) {
						return true;
					}

					if (sel instanceof RfHidOperator) {
						if (((RfHidOperator) sel).getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR && ((RfHidOperator) sel).isMinus()) {
							IHidObject valLHS = ((RfHidOperator) sel).getLHValue();
							if (valLHS instanceof RfHidImplicit) {
								String implicitName = ((RfHidImplicit) valLHS).getName();
								//if the name is one of the ignored index values, skip checking it
								if (excludedNames.contains(implicitName)) {
									return true;
								}
							}
						}
					} else {
						if (allowedLiterals.contains(selStr)) {
							return true;
						}
					}

					String accessName = hid.getName();
					DVTPair<ParserPath, String> key = new DVTPair<>(parserPath, accessName);
					var matchingScopes = assignedElementsByKey.get(key);
					// The access counts as pre-initialized if any scope recorded for this path and
					// array name resolves the name to the current holder scope. The loop keeps
					// running after a match, but the result does not change.
					boolean preInitialized = false;
					if (matchingScopes != null && !matchingScopes.isEmpty()) {
						// This loop variable hides the field, so this.scope is used to refer to
						// the holder scope.
						for (var scope : matchingScopes) {
							if (VlogRfReferencesUtils.resolvesToScope(scope, (RfNamedElement) this.scope, accessName)) {
								preInitialized = true;
							}
						}
					}
					if (preInitialized) {
						return true;
					}

					//check for guards in the enclosing scopes
					if (isGuardedInScope(hid, sel, scope)) {
						return true;
					}

					if (sel instanceof RfHid) {
						selStr = ((RfHid) sel).getName();
					}

					addHits(parserPath, hid, "You must check if the value '" + assocElement + "[" + selStr + "]' exists before trying to access it!");
				}
				return true;
			}

			/**
			 * Checks if there is a guard that grants safe access of the associative array.
			 * @param hid The access that is checked.
			 * @param selectValue The select query for the assoc array.
			 * @param enclosingScope The enclosing scope for the access.
			 * @return True if there is a guard, false otherwise.
			 */
			private boolean isGuardedInScope(Hid hid, IHidObject selectValue, IRfNamedElement enclosingScope) {
				// The walk moves outward through getEnclosingScope until null and returns true at
				// the first scope that provides a matching guard.
				IRfNamedElement scope = enclosingScope;
				//check all the enclosing scopes if they prevent the illegal access of the value
				while (scope != null) {
					// An access nested in an assert or expect is guarded if any non-operator
					// object in its expression is a matching exists call.
					if (scope instanceof RfAssertExpect) {
						IHidObject assertExpr = ((RfAssertExpect) scope).getExpression();

						List<IHidObject> assertExistsCalls = new ArrayList<>();
						HidUtils.flattenToObjects(obj -> {
							if (!(obj instanceof RfHidOperator)) {
								assertExistsCalls.add(obj);
							}
							return true;
						}, assertExpr, EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));

						for (IHidObject obj : assertExistsCalls) {
							if (obj instanceof RfHidAccessArgs && isExistsCheckOf(obj, hid, selectValue)) {
								return true;
							}
						}
					} else if (scope instanceof RfActionBlock) {
						RfActionBlock block = (RfActionBlock) scope;

						// The else map is fetched with the else block as its key, so it exists
						// only if setHolder registered that block as a holder scope; otherwise the
						// walk moves on to the next enclosing scope.
						if (((RfActionBlock) scope).isElse()) {
							var currentBlocksMapping = elseBlockMaps.get(scope);
							if (currentBlocksMapping == null) {
								scope = (IRfNamedElement) scope.getEnclosingScope();
								continue;
							}
							// The map is filled once from all sibling blocks when it is first
							// found empty, and later lookups reuse it until endScope removes it.
							if (currentBlocksMapping.isEmpty()) {
								linkElseToIf(scope, currentBlocksMapping);
							}

							// the condition of an else block is the one of its if block
							block = currentBlocksMapping.get(scope);
							if (block == null) {
								scope = (IRfNamedElement) scope.getEnclosingScope();
								continue;
							}
						}
						if (block.isConditionalWithExpression()) {

							RfHidHolder hidHolder = block.getHidHolder();
							if (hidHolder == null) {
								scope = (IRfNamedElement) scope.getEnclosingScope();
								continue;
							}
							Map<ParserPath, ListContainer<IHidObject>> hidObjectsMap = hidHolder.getHidObjectsMap();
							if (hidObjectsMap == null) {
								scope = (IRfNamedElement) scope.getEnclosingScope();
								continue;
							}
							// Only the current parser path is consulted, and the first HID object
							// the block holds on that path is taken as its condition.
							ListContainer<IHidObject> hidObjList = hidObjectsMap.get(this.parserPath);

							if (hidObjList == null) {
								scope = (IRfNamedElement) scope.getEnclosingScope();
								continue;
							}

							IHidObject firstHidObject = hidObjList.get(0);

							if (firstHidObject == null) {
								scope = (IRfNamedElement) scope.getEnclosingScope();
								continue;
							}

							List<IHidObject> blockExistsCalls = new ArrayList<>();
							HidUtils.flattenToObjects(obj -> {
								if (!(obj instanceof RfHidOperator)) {
									blockExistsCalls.add(obj);
								}
								return true;
							}, firstHidObject, EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));

							for (IHidObject obj : blockExistsCalls) {
								if (obj instanceof RfHidAccessArgs && isExistsCheckOf(obj, hid, selectValue)) {
									return true;
								}
							}
						} else if (((RfActionBlock) scope).isForEach()) {

							RfHidHolder hidHolder = block.getHidHolder();
							if (hidHolder == null) {
								scope = (IRfNamedElement) scope.getEnclosingScope();
								continue;
							}
							Map<ParserPath, ListContainer<IHidObject>> hidObjectsMap = hidHolder.getHidObjectsMap();
							if (hidObjectsMap == null) {
								scope = (IRfNamedElement) scope.getEnclosingScope();
								continue;
							}
							ListContainer<IHidObject> hidObjList = hidObjectsMap.get(this.parserPath);

							if (hidObjList == null) {
								scope = (IRfNamedElement) scope.getEnclosingScope();
								continue;
							}

							IHidObject firstHidObject = hidObjList.get(0);

							if (firstHidObject == null) {
								scope = (IRfNamedElement) scope.getEnclosingScope();
								continue;
							}

							List<IHidObject> blockExistsCalls = new ArrayList<>();
							HidUtils.flattenToObjects(obj -> {
								if (!(obj instanceof RfHidOperator)) {
									blockExistsCalls.add(obj);
								}
								return true;
							}, firstHidObject, EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));

							for (IHidObject obj : blockExistsCalls) {
								if (!(obj instanceof RfHid)) {
									continue;
								}

								IRfNamedElement assocElement = ((RfHid) obj).getElement();
								if (!(assocElement instanceof RfField)) {
									continue;
								}
								IRfNamedElement assocElementType = ((RfField) assocElement).getAssociatedType();
								if (!(assocElementType instanceof RfListType) || !((RfListType) assocElementType).isAssociativeArray()) {
									continue;
								}

								ListContainer<HidAccess> accesses = ((RfHid) obj).getAccesses();
								if (accesses == null) {
									continue;
								}
								HidAccess accessFirst = accesses.get(0);
								if (accessFirst == null) {
									continue;
								}
								List<IHidObject> selectsList = accessFirst.getSelects();
								if (selectsList == null) {
									continue;
								}
								IHidObject sel = selectsList.get(0);
								IRfNamedElement hidElem = hid.getElement();
								IRfNamedElement objElem = ((RfHid) obj).getElement();
								if (hidElem == null || objElem == null) {
									continue;
								}
								String hidSelStr = selectValue.toString();
								String objSelStr = sel.toString();
								// When both indexes are hids they are compared by name; otherwise
								// their printed text is compared.
								if (selectValue instanceof RfHid && sel instanceof RfHid) {
									hidSelStr = ((RfHid) selectValue).getName();
									objSelStr = ((RfHid) sel).getName();
								}
								if (!objSelStr.equals(hidSelStr)) {
									continue;
								}
								// The elements are compared by identity, so the header must refer
								// to the same field object as the checked access.
								if (objElem == hidElem) {
									return true;
								}
							}
						}
					}
					scope = (IRfNamedElement) scope.getEnclosingScope();
				}
				return false;
			}

			/**
			 * Links the else block with the correct if.
			 * @param elseBlock The else block whose siblings are searched.
			 * @param elseBlockMap The map that receives the else to if links.
			 */
			private void linkElseToIf(IRfNamedElement elseBlock, Map<RfActionBlock, RfActionBlock> elseBlockMap) {
				Object potentialParent = elseBlock.getEnclosingScope();

				if (!(potentialParent instanceof RfNamedElement)) {
					return;
				}

				RfNamedElement parent = (RfNamedElement) potentialParent;

				List<RfActionBlock> parentActionBlocks = parent.getLocalMembers(RfActionBlock.class);

				if (parentActionBlocks == null || parentActionBlocks.isEmpty()) {
					return;
				}

				// For siblings in the order if A, else B, if C, else-if D, else E, the stack
				// yields B→A and E→D. An else met with an empty stack is left unmapped.
				Deque<RfActionBlock> lastStack = new ArrayDeque<>(); // used only for if and elseIf

				for (var block : parentActionBlocks) {

					if (block.isIf()) {
						lastStack.push(block);
					}

					if (block.isElsIf()) {
						// An else-if replaces the top of the stack, so a later else is linked to
						// the last branch of the chain.
						lastStack.pop();
						lastStack.push(block);
					}

					if (block.isElse() && !lastStack.isEmpty()) {
						elseBlockMap.put(block, lastStack.pop());
					}
				}
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		};

		// The collector has to run first, because the checking visitor reads hitsByPath when each
		// parser path is set.
		project.getRfProject().visitHidObject(project.getRfProject(), existsCollector);
		project.getRfProject().visitHidObject(project.getRfProject(), v);
	}

	/**
	 * Function which checks that the provided potential "exists" HID object is performing an "exists" check for the select value and the hid.
	 * @param existsCandidate Potential "exists" hid object.
	 * @param hid Hid that is being checked for its access.
	 * @param selectValue Select value inside "exists" check.
	 * @return True if the candidate is such an "exists" check, false otherwise.
	 */
	private boolean isExistsCheckOf(IHidObject existsCandidate, Hid hid, IHidObject selectValue) {
		// Callers pass only RfHidAccessArgs, either by collecting that type alone or by testing
		// instanceof before the call.
		RfHidAccessArgs hidArgs = (RfHidAccessArgs) existsCandidate;
		Hid parentHid = hidArgs.getParentHid();
		if (parentHid == null) {
			return false;
		}
		IRfNamedElement hidElem = parentHid.getElement();
		// The call must be the predefined function named exists.
		if (!(hidElem instanceof RfPredefinedFunction) || !hidElem.getName().equals("exists")) {
			return false;
		}

		HidAccess parentAccess = parentHid.getParentAccess();
		if (parentAccess == null) {
			return false;
		}
		// The exists call is made on an access whose parent hid is the array, and that hid's
		// element must be the same object as the checked hid's element.
		Hid parentHid2 = parentAccess.getParentHid();
		if (parentHid2 == null) {
			return false;
		}

		IRfNamedElement hidVar = hid.getElement();
		IRfNamedElement existsHidVar = parentHid2.getElement();
		if (hidVar == null || existsHidVar == null) {
			return false;
		}
		if (existsHidVar != hidVar) {
			return false;
		}

		List<IHidObject> argumentValues = hidArgs.getArgumentValues();
		// Only calls with exactly one argument are accepted, and that argument's first right-hand
		// value is compared with the select.
		if (argumentValues == null || argumentValues.size() != 1) {
			return false;
		}

		RfHidOperator setExpr = (RfHidOperator) argumentValues.get(0);
		if (setExpr == null) {
			return false;
		}

		ListContainer<IHidObject> rhVals = setExpr.getRHValues();
		if (rhVals == null || rhVals.isEmpty()) {
			return false;
		}

		IHidObject rhVal = rhVals.get(0);
		if (rhVal == null) {
			return false;
		}

		// For h2.exists("a") and h2["a"] the two printed literals are equal. When both indexes are
		// hids their names decide the result, so h.exists(k) matches h[k].
		boolean ret = rhVal.toString().equals(selectValue.toString());
		if (selectValue instanceof RfHid && rhVal instanceof RfHid) {
			String selHidElName = ((RfHid) selectValue).getName();
			String rhHidElname = ((RfHid) rhVal).getName();
			ret = selHidElName.equals(rhHidElname);
		}

		return ret;
	}

	// Both visitors call this to skip paths waived for this check, which is how pre-waiving takes
	// effect.
	public boolean isPathExcluded(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
