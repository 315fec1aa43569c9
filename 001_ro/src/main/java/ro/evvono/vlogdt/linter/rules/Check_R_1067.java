/*
 * Walks every HID in the project and looks only at method calls. For each call it climbs the
 * enclosing scopes. If no initial block and no skip-listed function encloses the call, and the
 * call resolves to a predefined function whose name starts with either plusargs name, it reports a
 * hit at the call's occurrence. The waiver test and the scope walk read the visitor's own
 * parserPath and holder, so both reflect the HID being visited.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("21.1.42")
@CheckID("R.1067")
@CheckName("R.1067")
@CheckLabel(labels = { RuleLabel.PREDEFINED_METHOD, RuleLabel.PERFORMANCE, RuleLabel.INITIAL })
@CheckTitle("Use plusargs only in initial blocks")
@CheckDescription("$value$plusargs and $test$plusargs should only be used inside an initial block, "
		+ "as plusargs inside an always or forever block would be time consuming and the return value cannot change during simulation.\n"
		+ "\nCheck supports pre-waiving.")
public class Check_R_1067 extends OVMComplianceCheck {

	// Matched by exact string equality against RfFunction.getFullName(), so each entry must be the
	// function's full name, not its short name.
	@CheckParameter(defaultValue = "", description = "Comma separated list of full names of methods where plusargs can be used.", name = "skipMethods", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> skipMethods;

	// Both names are matched with startsWith, so any predefined function name that begins with one
	// of these strings counts.
	private final static String VALUE_PLUSARGS = "$value$plusargs";
	private final static String TEST_PLUSARGS = "$test$plusargs";

	public Check_R_1067(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		project.getRfProject().visitHidObject(null, new RfHidVisitor() {

			@Override
			public boolean visit(IHidObject object) {
				// The cast assumes every visited object is an RfHid; any other IHidObject would
				// throw ClassCastException here.
				return checkHid((RfHid) object);
			}

			public boolean checkHid(RfHid hid) {
				// Called for each HID before any filtering, so the time limit is checked even for
				// HIDs that are skipped.
				checkTimeout();
				if (isWaived(parserPath)) {
					return true;
				}
				// Without a holder there is no scope to climb, so nothing can be decided and the
				// HID is skipped.
				if (holder == null) {
					return true;
				}

				if (!hid.isMethodCall(false)) {
					return true;
				}

				IRfScopeElement scope = ((HidHolder) holder).getScope();

				// Any enclosing initial block or skip-listed function exempts the call, at any
				// depth. For example, a call inside a skip-listed task that sits in a module is
				// exempt, because the task is found before the walk leaves it.
				while (scope != null) {

					if (scope instanceof RfActionBlock) {
						if (((RfActionBlock) scope).isInitial()) {
							return true;
						}
					}
					if (scope instanceof RfFunction) {
						if (skipMethods.contains(((RfFunction) scope).getFullName())) {
							return true;
						}
					}

					// The walk ends once the outermost scope returns a null enclosing scope;
					// reaching that point means no exemption was found.
					scope = scope.getEnclosingScope();
				}

				// Only calls that resolve to predefined functions are flagged, so a user function
				// with a similar name never produces a hit.
				if (hid.getElement() instanceof RfPredefinedFunction) {
					if (hid.getName().startsWith(TEST_PLUSARGS) || hid.getName().startsWith(VALUE_PLUSARGS)) {
						HidOccurrence occurrence = hid.getOccurrence();
						addHit(parserPath, occurrence, hid.getName() + " is used outside of initial block!");
					}
				}

				// Every path returns true, whether or not a hit was added.
				return true;
			}
		});
	}

	// A null path counts as waived, so HIDs without a parser path are never reported.
	public boolean isWaived(ParserPath path) {

		if (path == null)
			return true;

		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
