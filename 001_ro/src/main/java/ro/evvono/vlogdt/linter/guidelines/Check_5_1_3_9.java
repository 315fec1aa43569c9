/*
 * Flags string-building assignments that run before an `xvm_report_info` call uses the string as
 * its message, unless a verbosity check guards them. `runCheck` first calls `onElement`. That pass
 * finds each report-info call, flattens its message argument, and records in `stringAssignments`
 * the call occurrence for every `string`-typed field it uses, grouped by declaring scope and
 * variable name. The second pass revisits only those recorded scopes and examines assignments to
 * the recorded names. It skips assignments inside a verbosity-guarded conditional, and, when
 * `checkUsageAfter` is set, those whose string is used again after the calls. Otherwise it reports
 * an assignment placed at or before a recorded call. `unregisterCache` clears the shared map
 * between runs.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("18.1.23")
@CheckID("XVM.5.1.3.9")
@CheckName("XVM.5.1.3.9")
@CheckLabel(labels = {RuleLabel.MESSAGING, RuleLabel.REPORTING_MACRO, RuleLabel.ARGUMENT, RuleLabel.VERIFICATION})
@CheckTitle("Always guard with a verbosity check the message computation for xvm_report_info method calls and `xvm_info macro calls")
@CheckDescription("When the message parameter of a xvm_report_info and `xvm_info is generated before the method/macro call,\n"
        + "it should be guarded with a verbosity check (xvm_report_enabled). Consequently, the string generation (which can be time consuming) is avoided when the string is never going to be used due to verbosity settings.\n\n"
        + "Example:\n" + "if (uvm_report_enabled(UVM_HIGH, \"check_xxxx\"))\n"
        + "    string my_string = $sformatf(\"my_message_computation\");\n" + "xvm_report_info(\"check_xxxx\", my_string, UVM_HIGH)\n"
        + "`uvm_info(\"check_xxxx\", my_string, UVM_HIGH)\n\n" + "Implementation notes:\n"
        + "The rule checks for assignments to the variable used in the message parameter of an xvm_report_info method call in the first enclosing scope which is not an if block and fails only for the assignments before the method call.\n"
        + "The right-hand side of the assignment must be $psprintf, $sformatf, concatenation, replication, toupper(), tolower(), substr() or anything if <checkAnyAssignment> is true.\n\n"
        + "Check supports pre-waiving.")
public class Check_5_1_3_9 extends OVMComplianceCheck {

	// Package-qualified full names matched exactly against `RfFunction.getFullName()`.
	private Set<String> reportInfoMethods;
	// Function names that make an enclosing conditional count as a verbosity check.
	// `get_report_verbosity_level` is always present; the `report_enabled` name is added according
	// to the library kind.
	private Set<String> verbosityGuards;
	// Predefined function names treated as string computation. Concatenation and replication
	// operators are recognised separately in `isStringComputation`.
	private Set<String> stringFormatFunctions;
	// Maps declaring scope, then string variable name, to the occurrences of report-info calls
	// that pass that variable in their message. `onElement` writes it; the second pass and
	// `hasInterveningAssignment` read it.
	private Map<RfNamedElement, Map<String, Set<HidOccurrence>>> stringAssignments = new HashMap<>();

	@CheckParameter(defaultValue = "false", description = "When true any assignment to the variable used as message parameter is checked.", name = "checkAnyAssignment", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean checkAnyAssignment;

	@CheckParameter(defaultValue = "false", description = "When true any usage of string after the message context will not flag the string processing.", name = "checkUsageAfter", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean checkUsageAfter;

	public Check_5_1_3_9(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

		verbosityGuards = new HashSet<String>();
		verbosityGuards.add("get_report_verbosity_level");

		reportInfoMethods = new HashSet<String>();

		if (project.getLibraryKind() == 2) {
			reportInfoMethods.add("uvm_pkg::uvm_report_info");
			reportInfoMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_info");
			reportInfoMethods.add("uvm_pkg::uvm_report_object.uvm_report_info");
			reportInfoMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_info");

			verbosityGuards.add("uvm_report_enabled");
		} else if (project.getLibraryKind() == 1) {
			reportInfoMethods.add("ovm_pkg::ovm_report_info");
			reportInfoMethods.add("ovm_pkg::ovm_report_object.ovm_report_info");
			verbosityGuards.add("ovm_report_enabled");
		}

		stringFormatFunctions = new HashSet<String>();
		stringFormatFunctions.add("$psprintf");
		stringFormatFunctions.add("$sformatf");
		stringFormatFunctions.add("tolower");
		stringFormatFunctions.add("toupper");
		stringFormatFunctions.add("substr");
	}

	@Override
	public void runCheck() {
		// The recording pass must finish first, because the loop below iterates only the scopes it
		// stored.
		onElement();

		// If no call used a string field in its message, there are no assignments to inspect.
		if (stringAssignments == null || stringAssignments.isEmpty()) {
			return;
		}

		for (RfNamedElement ne : stringAssignments.keySet()) {
			// Only scopes recorded by `onElement` are walked again. The anonymous visitor gets
			// `scope` and `parserPath` through `setHolder` and `setParserPath` before each
			// `visit`.
			ne.visitHidObject(null, new IHidVisitor<IHidObject>() {
				RfNamedElement scope;
				ParserPath parserPath;

				@Override
				public boolean visit(IHidObject hid) {
					if (!HidUtils.isOperator(hid)) {
						return true;
					}

					HidOperator op = (HidOperator) hid;
					if (!op.isAssignment()) {
						return true;
					}

					String targetName;
					IHidObject lhValue = op.getLHValue();
					// The assignment target name is taken only from implicit or plain hids; every
					// other left-hand kind is skipped.
					if (lhValue.getHidKind() == IHidObject.HidKind.IMPLICIT) {
						targetName = ((RfHidImplicit) lhValue).getName();
					} else if (lhValue.getHidKind() == IHidObject.HidKind.HID) {
						targetName = ((RfHid) lhValue).getName();
					} else {
						return true;
					}

					// Never null here, because `ne` comes from this map's key set. Matching below
					// is by name only, not by resolved element.
					Map<String, Set<HidOccurrence>> map = stringAssignments.get(ne);

					if (!map.containsKey(targetName)) {
						return true;
					}

					checkTimeout();

					ListContainer rhValues = op.getRHValues();
					// Only assignments with exactly one right-hand value are examined.
					if (rhValues == null || rhValues.size() != 1) {
						return true;
					}
					IHidObject rhHid = (IHidObject) rhValues.get(0);

					// With `checkAnyAssignment` true, every assignment to a recorded name is
					// examined, not only string-computing ones.
					if (!checkAnyAssignment && !isStringComputation(rhHid)) {
						// Not an assignment of interest
						return true;
					}

					if (checkUsageAfter) {
						if (hasInterveningAssignment(targetName, ne)) {
							return true;
						}
					}

					// Walks from the assignment's holder scope through all enclosing scopes. Any
					// conditional ancestor with a guard call suppresses the hit, not just the
					// nearest one.
					if (isInsideVerbosityGuard(scope)) {
						return true;
					}

					Set<HidOccurrence> set = map.get(targetName);
					if (set == null || set.isEmpty()) {
						return true;
					}

					// Example: an assignment at offset 40 with recorded calls at 30 and 80 fails
					// `40<=30`, then passes `40<=80`. One hit is added and the return ensures at
					// most one hit per assignment.
					for (HidOccurrence hidOccurrence : set) {
						if (op.getOccurrence().getOffset() <= hidOccurrence.getOffset()) {
							addHit(parserPath, op.getOccurrence(),
							        "Computation of string '" + targetName + "' is not guarded by a verbosity check!");
							return true;
						}
					}

					return true;
				}

				@Override
				public void setParserPath(ParserPath parserPath) {
					this.parserPath = parserPath;
				}

				@Override
				public void setHolder(IHidHolder holder) {
					scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
				}

				@Override
				public Class<IHidObject> getType() {
					return IHidObject.class;
				}

			});
		}
	}

	private void onElement() {
		project.getRfProject().visitHidObject(null, new IHidVisitor<IHidObject>() {
			RfNamedElement scope;
			ParserPath parserPath;

			@Override
			public boolean visit(IHidObject hid) {
				// Predefined scopes are filtered first, so waivers are never looked up for them.
				if (scope.isPredefined()) {
					return true;
				}

				if (isWaived(parserPath)) {
					return true;
				}

				if (!(hid instanceof RfHidAccessArgs)) {
					return true;
				}

				RfHidAccessArgs paa = (RfHidAccessArgs) hid;
				MethodCall mc = paa.getMethodCall();

				if (mc == null || !(mc.method instanceof RfFunction)) {
					return true;
				}

				checkTimeout();

				RfFunction func = (RfFunction) mc.method;
				// A null full name is rejected explicitly before the set lookup.
				if (func.getFullName() == null || !reportInfoMethods.contains(func.getFullName())) {
					return true;
				}

				if (mc.argumentValuesMapRaw == null || mc.argumentValuesMapRaw.isEmpty()) {
					return true;
				}

				// The message is located by the "message" name prefix; calls whose function lacks
				// such an argument, or whose call maps no value to it, are skipped.
				RfField field = func.getArgumentWithPrefix("message", 1);
				if (field == null) {
					return true;
				}

				IHidObject hid2 = mc.argumentValuesMapRaw.get(field);
				if (hid2 == null) {
					return true;
				}

				// The call's own occurrence is what gets recorded, and later offset comparisons
				// measure assignments against the call position.
				HidOccurrence occurrence = paa.getOccurrence();

				// Collects every distinct hid inside the message expression, so each string
				// variable in, for example, a concatenation is recorded.
				Set<IHid> uniqueHids = HidUtils.flattenToUniqueHids(hid2, HidFlatteningOption.NONE_EXCLUDED);

				Hid hid3 = null;

				// For an argument-access message, the hid the arguments are applied to and each
				// hid above it through `getParentAccess` are added as well. The loop stops when a
				// hid has no parent access.
				if (hid2 instanceof RfHidAccessArgs) {
					RfHidAccessArgs argsHid = (RfHidAccessArgs) hid2;
					hid3 = argsHid.getParentHid();
				}

				while (hid3 != null) {
					uniqueHids.add(hid3);

					HidAccess p = hid3.getParentAccess();
					if (p != null) {
						hid3 = p.getParentHid();
					} else {
						break;
					}
				}

				// Entries are keyed by the declaring scope derived from the call's holder scope,
				// not by the field's own declaration.
				recordStringAssignments(uniqueHids, scope, occurrence);

				return true;
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
			}

			@Override
			public void setHolder(IHidHolder holder) {
				scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}

		});
	}

	// Climbs out of action blocks that are conditional, or whose declaration has reparse info. It
	// stops at the first other action block, at one without a declaration, or at any element that
	// is not an `RfActionBlock`. A null result makes the caller skip recording.
	private RfNamedElement findDeclaringScope(RfNamedElement ne) {
		while (ne instanceof RfActionBlock) {
			if (((RfActionBlock) ne).isConditional()) {
				ne = ne.getEnclosingScope();
			} else {
				RfDefElement defElement = ne.getDeclaration();
				if (defElement == null) {
					break;
				}
				if (defElement.getReparseInfo() != null) {
					ne = ne.getEnclosingScope();
				} else {
					break;
				}
			}
		}
		return ne;
	}

	// Returns true if any conditional ancestor's condition mentions a guard. Without a parsed
	// condition expression, the raw text is searched by substring; otherwise flattened hid names
	// must match a guard name exactly.
	private boolean isInsideVerbosityGuard(RfNamedElement ne) {
		while (ne != null) {
			if (!(ne instanceof RfActionBlock)) {
				ne = ne.getEnclosingScope();
			} else if (!((RfActionBlock) ne).isConditional()) {
				ne = ne.getEnclosingScope();
			} else {
				IHidObject cbe = ((RfActionBlock) ne).getConditionalBlockExpression();
				if (cbe == null) {
					String expression = ((RfActionBlock) ne).getExpression();
					for (String candidate : verbosityGuards) {
						if (expression.contains(candidate)) {
							return true;
						}
					}
				} else {
					for (IHid h : HidUtils.flattenToUniqueHids(cbe, HidFlatteningOption.NONE_EXCLUDED)) {
						if (verbosityGuards.contains(h.getName())) {
							return true;
						}
					}
				}
				ne = ne.getEnclosingScope();
			}
		}

		return false;
	}

	// Recognises three shapes: a concatenation operator; an argument-access hid whose parent
	// resolves to a predefined function in `stringFormatFunctions`; or such a predefined function
	// hid on its own.
	private boolean isStringComputation(IHidObject hid) {
		if (hid instanceof RfHidOperator) {
			return ((RfHidOperator) hid).isVLOGConcatenation(true);
		}

		if (hid instanceof RfHidAccessArgs) {
			Hid parent = ((RfHidAccessArgs) hid).getParentHid();
			if (!(parent instanceof RfHid)) {
				return false;
			}
			if (!(((RfHid) parent).getElement() instanceof RfPredefinedFunction)) {
				return false;
			}
			return stringFormatFunctions.contains(((RfHid) parent).getName());
		}

		if (hid instanceof RfHid) {
			if (!(((RfHid) hid).getElement() instanceof RfPredefinedFunction)) {
				return false;
			}
			return stringFormatFunctions.contains(((RfHid) hid).getName());
		}

		return false;
	}

	// Only plain `RfHid` references that are not method calls and resolve to an `RfField` of the
	// predefined `string` type are recorded. Occurrences go into a set, so the same call recorded
	// twice is stored once.
	private void recordStringAssignments(Set<IHid> uniqueHids, RfNamedElement scope, HidOccurrence occurrence) {
		if (uniqueHids == null || uniqueHids.isEmpty()) {
			return;
		}

		for (IHid hid : uniqueHids) {
			if (!(hid instanceof RfHid)) {
				continue;
			}

			if (hid.isMethodCall(false)) {
				continue;
			}

			IRfNamedElement ne = ((RfHid) hid).getElement();

			if (!(ne instanceof RfField)) {
				continue;
			}

			RfField field = (RfField) ne;

			RfNamedElement declaration = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) field);
			if (declaration != null && (declaration instanceof RfStringType) && "string".equals(declaration.getName())) {
				String targetName = field.getName();

				// Computed inside the loop, but it depends only on `scope`, so every field from
				// one call lands under the same key.
				RfNamedElement prevScopeElement = findDeclaringScope(scope);
				if (prevScopeElement == null) {
					continue;
				}

				if (!stringAssignments.containsKey(prevScopeElement)) {
					stringAssignments.put(prevScopeElement, new HashMap<String, Set<HidOccurrence>>());
				}

				Map<String, Set<HidOccurrence>> map = stringAssignments.get(prevScopeElement);

				if (!map.containsKey(targetName)) {
					map.put(targetName, new HashSet<HidOccurrence>());
				}

				Set<HidOccurrence> set = map.get(targetName);
				set.add(occurrence);
			}
		}
	}

	// Walks `ne` looking for argument-access hids or assignments, other than assignments to the
	// string itself, that mention `stringName`. It returns true once such a use sits at or after
	// every recorded call apart from the visited hid's own. Example: calls recorded at 100 only,
	// use at 150: `150<100` fails, the visitor returns false, and this method returns true.
	private boolean hasInterveningAssignment(final String stringName, final RfNamedElement ne) {
		if (!stringAssignments.containsKey(ne)) {
			return false;
		}

		IHidVisitor<IHidObject> shv = new IHidVisitor<IHidObject>() {

			@Override
			public boolean visit(IHidObject hid) {
				Set<IHid> uniqueHids = null;
				HidOccurrence ownOccurrence = null;

				if (hid instanceof RfHidAccessArgs) {
					RfHidAccessArgs paa = (RfHidAccessArgs) hid;
					ownOccurrence = paa.getOccurrence();
					uniqueHids = HidUtils.flattenToUniqueHids(paa, HidFlatteningOption.NONE_EXCLUDED);
				} else if (HidUtils.isOperator(hid)) {
					HidOperator op = (HidOperator) hid;
					if (!op.isAssignment()) {
						return true;
					}
					IHidObject lhValue = op.getLHValue();
					// Assignments to the string itself are not uses, so they never end the walk.
					if ((lhValue.getHidKind() == IHidObject.HidKind.IMPLICIT) && ((RfHidImplicit) lhValue).getName().equals(stringName)) {
						return true;
					}
					if ((lhValue.getHidKind() == IHidObject.HidKind.HID) && ((RfHid) lhValue).getName().equals(stringName)) {
						return true;
					}

					uniqueHids = op.getRHHids(HidFlatteningOption.NONE_EXCLUDED);
				} else {
					return true;
				}

				HidOccurrence paaOccurrence = null;

				// If the name appears several times, the last matching hid's occurrence is the one
				// compared.
				for (IHid h : uniqueHids) {
					if (h.getName().equals(stringName)) {
						paaOccurrence = h.getOccurrence();
					}
				}

				if (paaOccurrence == null) {
					return true;
				}

				Set<HidOccurrence> set = stringAssignments.get(ne).get(stringName);
				if (set == null || set.isEmpty()) {
					return true;
				}

				for (HidOccurrence hidOccurrence : set) {
					// The recorded call's own use of the string is skipped by matching the call offset.
					if (ownOccurrence != null && ownOccurrence.getOffset() == hidOccurrence.getOffset()) {
						continue;
					}

					if (paaOccurrence.getOffset() < hidOccurrence.getOffset()) {
						return true;
					}
				}

				// The string is used after every recorded message call: stop visiting
				return false;
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		};

		// The result is negated: the visitor returns false only for a qualifying later use, and
		// that is the case reported as true.
		boolean ret = ne.visitHidObject(null, shv);

		return !ret;
	}

	private boolean isWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	@Override
	public void unregisterCache() {
		// Clearing the map prevents scopes and occurrences from a previous run being revisited by
		// the next `runCheck`.
		super.unregisterCache();
		stringAssignments.clear();
	}

}
