/*
 * Reports cross items of a covercross that do not refer to an explicit coverpoint of the same
 * covergroup. runCheck walks every covergroup of the project and skips those whose file
 * checkPreWaivers finds waived. For the rest it gathers the names of the local non-predefined,
 * non-cross coverpoints, then flattens each cross expression into HIDs and tests each resolved
 * item against those names. Hits are reported on the covercross itself.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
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
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("18.1.21")
@CheckID("SVTB.16.12")
@CheckName("SVTB.16.12")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERPOINT, RuleLabel.VERIFICATION })
@CheckTitle("Do not use implicit coverpoints")
@CheckDescription( //
		"Do not use implicit coverpoints.\n"
		+ "Example:\n"
		+ "bit a, b;\n"
		+ "covergroup ccov @(posedge clk);\n"
		+ "  a_b : cross a, b; // not allowed\n"
		+ "endgroup\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_16_12 extends OVMComplianceCheck {

	public Check_SVTB_16_12(OVMProject ovmProject, OVMComplianceCategory ovmComplianceCategory) {
		super(ovmProject, ovmComplianceCategory);
	}
	

	@Override
	public void runCheck() {
		
		for (RfNamedElement covergroup : project.getAllCovergroups()) {
			// A waived file skips the whole covergroup, including all of its crosses.
			if (checkPreWaivers(covergroup.getFile()))
				continue;
			// get local coverpoints 
			List<RfCoverpoint> coverpoints = covergroup.getCoverpointsWithPrefix("", 2, 1);
			// A covergroup with no coverpoints of any kind has no cross to test.
			if (coverpoints == null || coverpoints.isEmpty())
				continue;
			checkTimeout();
			// Crosses and predefined entries are left out, so the name of a cross never makes an
			// item count as explicit.
			Set<String> localCoverpointsNames = coverpoints.stream().filter(cp -> !cp.isPredefined() && !
																		(cp instanceof RfCovercross)).
																		map(cp -> cp.getName()).collect(Collectors.toSet());
			for (RfCoverpoint coverpoint : coverpoints) {
				if (!(coverpoint instanceof RfCovercross))
					continue;
				RfCovercross covercross = (RfCovercross)coverpoint;
				IHidObject expr = covercross.getExpression();
				if (expr == null)
					continue;
				// collect the items referenced by the cross expression
				Set<IHid> flattenToHids = HidUtils.flattenToHids(expr,
						EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS, HidFlatteningOption.IGNORE_METHOD_CALLS));	
				for (final IHid crossItemHid: flattenToHids) {
					// extract cross item
					if (!HidUtils.isHid(crossItemHid))
						continue;
					IRfNamedElement crossItem = ((RfHid)crossItemHid).getElement();
					// Unresolved references are skipped rather than reported.
					if (crossItem == null)
						continue;
					// An item is explicit if it resolves to a coverpoint or else shares a name
					// with a local coverpoint. Example: with a : coverpoint a; and a_b : cross a,
					// b;, item a matches the name a and is skipped, while b has no coverpoint and
					// gives one hit on a_b.
					if (crossItem instanceof RfCoverpoint) // explicit CP
						continue;
					if (localCoverpointsNames.contains(crossItem.getName())) // explicit CP
						continue;
					addHit(covercross, "Implicit coverpoint '" + 
									((RfNamedElement)crossItem).getFullName() + "' used in covercross '" +
									covercross.getFullName() + "'!");
				}
				
			} // end for all coverpoints
		}
	
	}

	
	// Returns false for a null file, so a covergroup without a file is still checked; otherwise
	// the project's waivers decide by the file's parser path.
	private boolean checkPreWaivers(RfFileDef fileOfCovergroup) {
		if (fileOfCovergroup == null)
			return false; // can't pre-waive
		return project.getProjectWaivers().isPathWaived(fileOfCovergroup.getParserPath(), this); 					
	}
	
}
