/*
 * Reports covergroups declared inside a class that the class never instantiates. `runCheck` works
 * in two passes. The first groups every unwaived covergroup by its enclosing class into a map of
 * sets. The second visits each class's hid objects and removes any covergroup that is the target
 * of a `new`, then reports whatever is left in that class's set.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("26.1.7")
@CheckID("R.1422")
@CheckName("R.1422")
@CheckLabel(labels = { RuleLabel.COVERGROUP, RuleLabel.COVERAGE, RuleLabel.CLASS, RuleLabel.VERIFICATION, RuleLabel.INSTANTIATION })
@CheckTitle("Covergroups should be instantiated")
@CheckDescription("All covergroups defined in a coverage collector class must be instantiated.\n"
		+ "\n" + "Examples:\n" + "\n"
		+ "class my_class;\n"
		+ "  covergroup cg1;  // ALLOWED\n"
		+ "  endgroup\n"
		+ "\n"
		+ "  covergroup cg2;  // NOT ALLOWED\n"
		+ "  endgroup\n"
		+ "\n"
		+ "  function foo();\n"
		+ "    cg1 = new();\n"
		+ "  endfunction\n"
		+ "endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1422 extends OVMComplianceCheck {
	
	public Check_R_1422(OVMProject ovmProject, OVMComplianceCategory ovmRuleCategory) {
		super(ovmProject, ovmRuleCategory);
	}
	
	@Override
	public void runCheck() {
		// Keyed by the enclosing class. A `HashMap` gives no defined iteration order, so the order
		// of hits across classes is not fixed.
		Map<RfClass, Set<RfCovergroup>> covergroupsMap = new HashMap<RfClass, Set<RfCovergroup>>();
		for(RfNamedElement element : project.getAllCovergroups()) {
			// `isInExcludedFile` returns false for a null file, so covergroups without a file are
			// still grouped and checked.
			if(isInExcludedFile(element.getFile())) {
				continue;
			}

			checkTimeout();
			if(!(element instanceof RfCovergroup)) {
				continue;
			}
			
			RfCovergroup covergroup = (RfCovergroup) element;
			RfNamedElement scopeElement = covergroup.getEnclosingScope(RfClass.class);
			// Covergroups with no enclosing class are outside the rule and are never added to the
			// map.
			if((!(scopeElement instanceof RfClass))) {
				continue;
			}
			
			RfClass scopeClass = (RfClass) scopeElement;
			
			Set<RfCovergroup> covergroupSet = covergroupsMap.get(scopeClass);
			if(covergroupSet == null) {
				covergroupSet = new HashSet<RfCovergroup>();
				covergroupsMap.put(scopeClass, covergroupSet);
			}
			
			covergroupSet.add(covergroup);
		}
		
		for(Map.Entry<RfClass, Set<RfCovergroup>> entry : covergroupsMap.entrySet()) {
			checkTimeout();
			RfClass rfClass = entry.getKey();
			// Only hids inside this class are visited. A `new` that refers to this class's
			// covergroup from elsewhere does not clear it, and a `new` here only removes entries
			// from this class's set.
			rfClass.visitHidObject(null, new IHidVisitor<IHidObject>() {
				@Override
				public boolean visit(IHidObject hidObject) {
					checkTimeout();
					if (hidObject.getHidKind() == IHidObject.HidKind.HID) {
						Hid hid = (Hid) hidObject;

						IRfNamedElement associatedType = (hid.getParentAccess() == null)?null:hid.getParentAccess().getAssociatedType();

						if (hid.getName().equals("new")) {
							if((associatedType instanceof RfCovergroup)) {
								RfCovergroup covergroup = (RfCovergroup) associatedType;
								// The set holds covergroups as returned by `getAllCovergroups`, so
								// `getOriginal()` is removed to match them. If cg1 and cg2 are
								// grouped and a qualifying `new` on cg1 is seen, only cg2 remains
								// and is reported.
								entry.getValue().remove(covergroup.getOriginal());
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

			for(RfCovergroup covergroup : entry.getValue()) {
				addHit(
						covergroup,
						"Covergroup '" + covergroup.getName() + "' is not instantiated inside class '" + entry.getKey().getName() + "'!"
				);
			}
		}
	}
	
	private boolean isInExcludedFile(RfFileDef fd){
		if (fd == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(fd.getParserPath(), this);
	}
	
}
