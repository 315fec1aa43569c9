/*
 * Reports `report_info` calls whose verbosity argument is not an element of the methodology's
 * verbosity enum. `runCheck` walks every hid object in the project with one `LocalHidVisitor`. For
 * each call to a registered report-info function, the visitor looks up the argument whose name
 * starts with "verbosity". It adds a hit when that value is not a hid, or when the hid's element
 * is not enclosed by an `RfStruct` whose alias equals `verbosityEnumName`. The visitor reads
 * `parserPath` and `scope` in `visit`, so the walker must call `setParserPath` and `setHolder`
 * before visiting.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

@CheckVersion("18.1.20")
@CheckID("XVM.5.1.3.8")
@CheckName("XVM.5.1.3.8")
@CheckLabel(labels = {RuleLabel.MESSAGING, RuleLabel.ENUM, RuleLabel.ARGUMENT, RuleLabel.REPORTING_MACRO, RuleLabel.VERIFICATION})
@CheckTitle("Use xvm_verbosity enum elements as verbosity arguments for xvm_report_info method calls")
@CheckDescription("Only xvm_verbosity enum elements should be used as verbosity arguments for xvm_report_info method calls.\n"
        + "This prevents common mistakes such as using xvm_severity type enum as verbosity argument.\n\nCheck supports pre-waiving.")
public class Check_5_1_3_8 extends OVMComplianceCheck {

	// `{0}` appears twice and both are filled with the same argument: the prefix that
	// `addMethodologyPrefix` returns for an empty suffix.
	private final static String noVerbosityMessage = "No {0}_verbosity enum type argument for {0}_report_info method call!";

	// Instance field initializers run after the `super(project, category)` call, so the inherited
	// `project` is already set when this is read.
	private final String verbosityEnumName = OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_verbosity");
	// Full names compared with `RfFunction.getFullName()`. When the library kind is neither 2 nor
	// 1, the set stays empty, no call matches and the check reports nothing.
	private Set<String> reportInfoMethods = new HashSet<String>();

	public Check_5_1_3_8(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		// Kind 2 registers the `uvm_pkg` names and kind 1 the `ovm_pkg` names, each as
		// package-qualified and class-qualified variants.
		if (project.getLibraryKind() == 2) {
			reportInfoMethods.add("uvm_pkg::uvm_report_info");
			reportInfoMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_info");
			reportInfoMethods.add("uvm_pkg::uvm_report_object.uvm_report_info");
			reportInfoMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_info");
		} else if (project.getLibraryKind() == 1) {
			reportInfoMethods.add("ovm_pkg::ovm_report_info");
			reportInfoMethods.add("ovm_pkg::ovm_report_object.ovm_report_info");
		}
	}

	public class LocalHidVisitor implements IHidVisitor<IHidObject> {
		RfNamedElement scope;
		ParserPath parserPath;
		private static final String verbosityArgName = "verbosity";

		@Override
		public boolean visit(IHidObject hid) {
			// Waived paths are skipped before any other work, so pre-waived files are never
			// examined.
			if (isWaived(parserPath)) {
				return true;
			}

			// `scope` comes from `setHolder`; hids held by predefined elements are ignored.
			if (scope.isPredefined()) {
				return true;
			}

			// Only argument-access hids carry a `MethodCall`; every other hid falls through to the
			// final return and visiting continues.
			if (hid instanceof RfHidAccessArgs) {
				RfHidAccessArgs paa = (RfHidAccessArgs) hid;
				MethodCall call = paa.getMethodCall();
				if (call != null && call.method instanceof RfFunction) {
					RfFunction rfFunc = (RfFunction) call.method;
					if (!reportInfoMethods.contains(rfFunc.getFullName())) {
						return true;
					}

					// The timeout is checked only after a call has matched, so non-matching hids
					// are filtered cheaply.
					checkTimeout();

					if (call.argumentValuesMapRaw == null || call.argumentValuesMapRaw.isEmpty()) {
						return true;
					}
					// The formal argument is found by its "verbosity" name prefix. A matched
					// function that has no such argument is skipped without a hit.
					RfField field = ((RfFunction) call.method).getArgumentWithPrefix(verbosityArgName, 1);
					if (field == null) {
						return true;
					}
					// The raw map is keyed by formal argument; null means no actual value is
					// mapped to the verbosity argument.
					IHidObject hid2 = call.argumentValuesMapRaw.get(field);
					if (hid2 == null) {
						return true;
					}
					// Any value that `HidUtils.isHid` rejects is flagged immediately, since there
					// is no element whose scope could be inspected.
					if (!HidUtils.isHid(hid2)) {
						addHit(parserPath, paa.getOccurrence().getLine(),
								MessageFormat.format(noVerbosityMessage, OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "")), null, false);
					} else {
						IRfScopeElement se = ((RfHid) hid2).getElement().getEnclosingScope();
						// Only elements of the <methodology>_verbosity enum are accepted
						if (!(se instanceof RfStruct && ((RfStruct) se).getAliasName().equals(verbosityEnumName))) {
							addHit(parserPath, paa.getOccurrence().getLine(),
									MessageFormat.format(noVerbosityMessage, OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "")), null, false);
						}
					}
				}
			}
			// Returning true on every path keeps the walk going, so all calls in the project are
			// checked in one pass.
			return true;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// This assumes the holder is an `RfHidHolder` whose scope is an `RfNamedElement`; any
			// other holder type throws `ClassCastException`.
			scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

	}

	@Override
	public void runCheck() {
		LocalHidVisitor v = new LocalHidVisitor();
		project.getRfProject().visitHidObject(null, v);
	}

	// Waivers are resolved per parser path against this check instance.
	private boolean isWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}
