/*
 * For each class matched by the configurationObjectClassNamePattern parameter, finds its do_copy
 * method and member fields, splits the fields through the inherited splitFields, and passes both
 * to checkDoCopy. A class is skipped when it has no do_copy or no fields. The inherited
 * checkRegisteredFields setting is forwarded unchanged.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;

@CheckDate("2013-05-30")
@CheckID("XVM.4.7.1.1")
@CheckName("XVM.4.7.1.1")
@CheckTitle("Deep Copy must include all members variables")
@CheckDescription("The deep copy method must include all member variables. A missing member will lead to unnecessary of runtime debugging. Static variables should not be included.\n"
		+ "When <checkRegisteredFields> is set to true, the check will flag the following fields: unregistered fields, fields registered with XVM_COPY, fields registered without XVM_COPY.")
@CheckParameterOverride(name = "configurationObjectClassNamePattern", isVisible = true)
public class Check_4_7_1_1 extends AbstractMembersCheck {

	public Check_4_7_1_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		
		// No matching class means there is nothing to check.
		if (getClassesByParam("configurationObjectClassNamePattern").isEmpty()) {
			return;
		}
		
		// check
		for (RfClass configObj : getClassesByParam("configurationObjectClassNamePattern").values()) {

			// get functions (do_copy)
			List<RfFunction> candidates = configObj.getFunctionsWithPrefix( //
					"do_copy", 1, 1, //
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			// A configuration class without do_copy is skipped, so it produces no hits from this
			// check.
			if ((candidates == null) || (candidates.isEmpty() == true)) {
				continue;
			}

			// get variables
			List<RfField> fields = configObj.getFieldsWithPrefix("", //
					2, 1, //
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			// A class without fields has nothing do_copy could miss, so it is skipped.
			if ((fields == null) || (fields.isEmpty() == true)) {
				continue;
			}

			// splitFields returns regular and flagged fields for this class with respect to
			// do_copy. A null result skips the class.
			FieldsInfo info = splitFields(configObj, fields, "do_copy");
			if (info != null) {
				// Only the first do_copy candidate is checked, even if the lookup returns several.
				checkDoCopy(candidates.get(0), info.getRegularFields(), //
						info.getFlaggedFields(), checkRegisteredFields);
			}
		}
	}
}
