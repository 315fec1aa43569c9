/*
 * Flags variables that are assigned in a for loop's initialization or step but are absent from one
 * of its three parts. matchesHids splits the loop's hid objects into initialization, condition and
 * step sets, unions the initialization and step variables, and records in three fields which part
 * each of them is missing from. It reports a match when any of those fields is non-empty.
 * reportViolation then turns the fields into one hit per variable and part, so it relies on
 * matchesHids having just run for the same loop; the fields are cleared at the start of each match
 * and in unregisterCache.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("25.1.8")
@CheckID("R.1389")
@CheckName("R.1389")
@CheckLabel(labels = { RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.FOR })
@CheckTitle("Use the same variable for initialization, step and condition")
@CheckDescription(
        "This check flags all variables used in initialization / step that are not also used in initialization / condition / step.\n"
        + "\n"
        + "Examples:\n"
        + "\n"
        + "for (i = 0; i < N; i++); // allowed\n"
        + "for (i = 0; j < N; i++); // not allowed\n"
        + "\n"
        + "Check supports pre-waiving.")
public class Check_R_1389 extends AbstractForLoopCheck {
	
	// Variables missing from the initialization, condition and step respectively; filled by
	// classifyHids and read by reportViolation.
	private Set<IHidObject> initVars = new HashSet<>();
	private Set<IHidObject> condVars = new HashSet<>();
	private Set<IHidObject> stepVars = new HashSet<>();

	public Check_R_1389(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		reportUnmatched = false;
	}

	@Override
	protected boolean matchesHids(ListContainer<IHidObject> objs) {
		initVars.clear();
		condVars.clear();
		stepVars.clear();

		Set<IHidObject> initSet = new HashSet<>();
		Set<IHidObject> condSet = new HashSet<>();
		Set<IHidObject> stepSet = new HashSet<>();

		for (IHidObject obj : objs) {
			if (!(obj instanceof RfHidOperator)) {
				continue;
			}
			RfHidOperator ho = (RfHidOperator) obj;

			Set<IHidObject> tmp = new HashSet<>();
			// Initialization and step collect only assigned targets, while the condition collects
			// every variable it reads.
			if (ho.isForInit()) {
				collectHids(ho, tmp, true);
				initSet.addAll(tmp);
			} else if (ho.isForCondition()) {
				collectHids(ho, tmp, false);
				condSet.addAll(tmp);
			} else if (ho.isForStep()) {
				collectHids(ho, tmp, true);
				stepSet.addAll(tmp);
			}
		}

		// Only variables assigned in the initialization or step are candidates, so a variable read
		// only in the condition is never reported.
		Set<IHidObject> forStmtUnmatched = new HashSet<>();
		if (initSet != null && !initSet.isEmpty()) {
			// addUnmatched skips items that matchesAny already finds in the destination, so one
			// variable seen both as a hid and as an implicit name is kept once.
			addUnmatched(forStmtUnmatched, initSet);
		}

		if (stepSet != null && !stepSet.isEmpty()) {
			addUnmatched(forStmtUnmatched, stepSet);
		}

		classifyHids(forStmtUnmatched, initSet, condSet, stepSet);

		return (initVars != null && !initVars.isEmpty()) || (condVars != null && !condVars.isEmpty()) || (stepVars != null && !stepVars.isEmpty());
	}

	private void addUnmatched(Set<IHidObject> dest, Set<IHidObject> source) {
		for (IHidObject obj : source) {
			if (!matchesAny(obj, dest)) {
				dest.add(obj);
			}
		}
	}

	// With ignoreAssignments true only assignment operators are used, and their left value is
	// collected with ignoreAssignments false; compound assignments and increments or decrements
	// supply a target only while nothing has been collected yet.
	private void collectHids(IHidObject root, final Set<IHidObject> result, boolean ignoreAssignments) {
		HidUtils.flattenToObjects(obj -> {
			if (!ignoreAssignments && obj instanceof RfHid) {
				IRfNamedElement element = ((RfHid) obj).getElement();
				// Parameters are excluded unless they are genvars, so a parameter bound such as N
				// is not collected.
				if (element != null && (!ELUtils.hasParameterFieldKind(element) || ((IRfFieldElement)element).isGenvar())) {
					result.add(obj);
				}
			} else if (!ignoreAssignments && obj instanceof RfHidAccessArgs) {
				RfHidAccessArgs argsHid = (RfHidAccessArgs)obj;
				if (argsHid.isMethodCall(false) && argsHid.getParentHid() != null) {
					// For a method call, the hid two levels above the argument list is collected
					// instead of the call itself.
					collectHids(argsHid.getParentHid().getParentHid(), result, ignoreAssignments);
				}
			} else if (!ignoreAssignments && obj instanceof RfHidAccess) {
				Hid parent = ((RfHidAccess) obj).getParentHid();
				if (parent != null) {
					IRfNamedElement element = parent.getElement();
					if (element == null) {
						return true;
					}

					// Accesses whose base is a const field or a parameter are skipped; other
					// accesses are kept whole.
					if ((element instanceof RfField && ((RfField)element).isConst()) ||
					    ELUtils.hasParameterFieldKind(element)) {
						return true;
					}

					result.add(obj);
				}
			} else if (ignoreAssignments && obj instanceof RfHidOperator && (((RfHidOperator) obj).isAssignment() ||
					(result.isEmpty() && (((RfHidOperator) obj).isCompoundAssignment() || ((RfHidOperator) obj).isIncrementOrDecrement())))) {
				collectHids(((RfHidOperator)obj).getLHValue(), result, false);
				return false;
			} else if (!ignoreAssignments && !(obj instanceof RfHidOperator)) {
				// Any other non-operator object is kept as it is.
				result.add(obj);
			}
			return true;
		}, root, EnumSet.of(HidFlatteningOption.IGNORE_CONSTANTS, HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS));
	}

	// An empty part set counts as missing every candidate. For (i = 0; j < N; i++) the candidates
	// are {i}; i is in the init and step sets but not in the condition set {j}, so only condVars
	// gets i.
	private void classifyHids(Set<IHidObject> forStmtUnmatched, Set<IHidObject> initSet, Set<IHidObject> condSet, Set<IHidObject> stepSet) {
		for (IHidObject obj : forStmtUnmatched) {
			if (initSet == null || initSet.isEmpty() || !matchesAny(obj, initSet)) {
				initVars.add(obj);
			}
			if (condSet == null || condSet.isEmpty() || !matchesAny(obj, condSet)) {
				condVars.add(obj);
			}
			if (stepSet == null || stepSet.isEmpty() || !matchesAny(obj, stepSet)) {
				stepVars.add(obj);
			}
		}
	}

	// Implicit names are compared by text, and accesses are reduced to their parent hid on both
	// sides, so a.b matches a or a.c; other hids match only by equality.
	private boolean matchesAny(IHidObject hid, Set<IHidObject> candidates) {
		if (hid instanceof RfHidImplicit) {
			return matchesImplicit((RfHidImplicit) hid, candidates);
		}
		if (hid instanceof RfHidAccess) {
			hid = ((RfHidAccess) hid).getParentHid();
		}
		if (!(hid instanceof RfHid)) {
			return false;
		}
		for (IHidObject candidate : candidates) {
			if (candidate instanceof RfHidImplicit) {
				String hidNameS = HidUtils.toNiceString(hid);
				String candidateNameS = ((RfHidImplicit) candidate).getName();
				if (hidNameS == null || candidateNameS == null) {
					continue;
				}
				if (candidateNameS.equals(hidNameS)) {
					return true;
				}
			}
			if (candidate instanceof RfHidAccess) {
				candidate = ((RfHidAccess) candidate).getParentHid();
			}
			if (candidate instanceof RfHid && candidate.equals(hid)) {
				return true;
			}
		}
		return false;
	}

	// Matches when a candidate's printed form equals the implicit name; a null on either side
	// never matches.
	private boolean matchesImplicit(RfHidImplicit impl, Set<IHidObject> candidates) {
		String implName = impl.getName();
		for (IHidObject cand : candidates) {
			String candName = HidUtils.toNiceString(cand);
			if (implName != null && candName != null && candName.equals(implName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void reportViolation(RfNamedElement node) {
		reportAll(node, initVars, "initialization");
		reportAll(node, condVars, "condition");
		reportAll(node, stepVars, "step");
	}

	private void reportAll(RfNamedElement node, Set<IHidObject> set, String phase) {
		for (IHidObject obj : set) {
			addHit(node, buildMessage(obj, phase));
		}
	}

	// The initialization gives "For loop initialization does not initialize variable 'i'!", and
	// the other parts give, for example, "For loop condition is missing variable 'i'!".
	protected String buildMessage(IHidObject obj, String section) {
		StringBuilder sb = new StringBuilder();
		sb.append("For loop ").append(section);
		if ("initialization".equals(section)) {
			sb.append(" does not initialize");
		} else {
			sb.append(" is missing");
		}
		sb.append(" variable '").append(HidUtils.toNiceString(obj)).append("'!");
		return sb.toString();
	}

	@Override
	protected String onElement() {
		return null;
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		initVars.clear();
		condVars.clear();
		stepVars.clear();
	}
}
