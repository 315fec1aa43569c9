package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Set;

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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("16.1.30")
@CheckID("SVTB.7.31")
@CheckName("SVTB.7.31")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.RANDOMIZATION, RuleLabel.FIELD, RuleLabel.VERIFICATION })
@CheckTitle("Only randomizable members should be declared public")
@CheckDescription("Do not declare non-randomizable members as public.\n\nExamples:\n\nclass c1;\n	rand int a; // allowed\n	protected int b; // allowed\n	int d; // not allowed\nendclass")
public class Check_SVTB_7_31 extends OVMComplianceCheck {
	/**
	 * All the non-randomizable fields need to be declared as non-public.
	 * Traverse through the list of local members of the classes with isField
	 * For all the fields check if they are randomizable or not
	 * Report all the non-randomizable public fields
	 */
	@CheckParameter(description = "Comma separated list of full class names. If a field has a class type that inherints from a class specified in the list, it will be skipped.", name = "skipFieldsOfInheritedClasses", required = CheckParameterRequired.OPTIONAL, defaultValue = "", type = CheckParameterType.CSL_STRING)
	private Set<String> skippedClassNames;

	public Check_SVTB_7_31(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfClass rc : project.getAllClasses()) {

			checkTimeout();

			List<RfField> vl = rc.getLocalMembers(RfField.class);
			if (vl == null) {
				continue;
			}

			// The label lets the hierarchy walk below skip to the next field as soon as a match is
			// found.
			field: for (RfField esi : vl) {
				// Fields that come from embedded covergroup definitions are never reported,
				// whatever their visibility.
				if (esi != null && esi.isField() && !esi.isFromEmbeddedCovergroupDef()) {
					if (esi.isPublic()) {
						// check if we should skip this class
						if (!skippedClassNames.isEmpty()) {

							// get the class of the field
							RfClass ownerClass = LintUtils.getClassOfField(esi);

							// check for skipped classes in the field's class
							// hierarchy
							while (ownerClass != null) {
								// Matching uses full names, so the settings must list fully
								// qualified class names; the walk covers the owner and every
								// ancestor.
								String ownerClassFullName = ownerClass.getFullName();
								if (skippedClassNames.contains(ownerClassFullName)) {
									continue field;
								}

								ownerClass = ownerClass.getParent();
							}
						}

						// Only public fields reach here, so a public field that is neither rand
						// nor randc is the only thing reported.
						if (!esi.isRand() && !esi.isRandc()) {
							addHit(esi, "Field '" + ((RfNamedElement) esi).getName() + "' is public and not randomizable!");
						}
					}
				}
			}
		}
	}

}
