/*
 * Reports each illegal_bins declaration found inside a coverpoint of a covergroup whose file is
 * not waived. runCheck walks the project's covergroups and skips waived files through
 * isFileIgnored. It hands a HidOperatorVisitor to each covergroup's visitHidObject. The visitor
 * reads the scope it inherits to confirm that an operator sits in a coverpoint. It then reports a
 * hit at the operator's occurrence, with a message naming the bins value, the element kind and the
 * covergroup.coverpoint pair.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;

@CheckVersion("17.1.25")
@CheckID("SVTB.16.4")
@CheckName("SVTB.16.4")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERPOINT, RuleLabel.COVERGROUP,
		RuleLabel.VERIFICATION })
@CheckTitle("Do not use illegal_bins")
@CheckDescription("When designing coverpoints, specify any illegal values or values to be excluded for coverage as ignore_bins. Do not use illegal_bins.\n"
		+ "Covergroups should be confined to collecting functional coverage information and not linked directly to error reporting. "
		+ "Illegal values should be trapped either using assertions or using the UVM report handler.\n\n"
		+ "Examples:\n" + "covergroup cg1;\n" + "\tcoverpoint cp {\n" + "\t\tillegal_bins bad = {10, 11, 12}; // not allowed\n"
		+ "\t\tbins good = {1, 2, 3}; // not allowed\n" + "\t}\n" + "endgroup;\n\n"
		+ "Check supports pre-waiving.")


public class Check_SVTB_16_4 extends OVMComplianceCheck {

	public Check_SVTB_16_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (final RfNamedElement covergroup : project.getAllCovergroups()) {
			
			// The timeout is checked once per covergroup, before the waiver test, so a long
			// project loop can stop between covergroups.
			checkTimeout();
			
			if (isFileIgnored(covergroup.getFile())) {
				continue;
			}

			// The visitor is built with no qualifiers and false; scope and parserPath are visitor
			// fields filled in during the walk and are read here to place and describe each hit.
			covergroup.visitHidObject(null, new HidOperatorVisitor(null, false) {
				@Override
				public boolean visit(HidOperator obj) {
					// Only operators whose current scope is a coverpoint count, so bins written
					// elsewhere in the covergroup are not reported.
					if (scope instanceof RfCoverpoint) {
						if (obj instanceof IRfHidOperatorLayer) {
							IRfHidOperatorLayer tmpOpLayer = (IRfHidOperatorLayer) obj;
							if (tmpOpLayer.isIllegalBins()) {
								// The value text is added to the message only when lhValue is
								// non-null.
								IHidObject lhValue = obj.getLHValue();
								Check_SVTB_16_4.this.addHit(parserPath, obj.getOccurrence(),
										"illegal_bins"
												+ (lhValue == null ? "" : " '" + lhValue.toString()) + "'"
												+ " used in " + LintUtils.describeElementKind((RfNamedElement) scope) + " '"
												+ covergroup.getName() + "."
												+ ((RfNamedElement) scope).getName() + "'!");
							}
						}
					}
					// Returning true keeps the walk going, so every illegal_bins in every
					// coverpoint of the covergroup is reported, not just the first.
					return true;
				}
			});

		}
	}

	private boolean isFileIgnored(RfFileDef file) {
		// A covergroup with no file is never treated as waived and is still checked.
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);

	}

}
